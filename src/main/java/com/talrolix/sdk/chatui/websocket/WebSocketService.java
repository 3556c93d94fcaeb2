/*
 * Runs as an Android bound service that owns the chat's WebSocket connection and routes every
 * client request through it. Binding reads language, token and role extras and returns a binder
 * whose methods delegate to ChatRequestClient, passing the shared WebSocketManager and one shared
 * incoming-message listener. That listener reads login and heartbeat replies to update heartbeat
 * state, then forwards every raw message to all registered listeners. A connectivity receiver
 * opens the connection on network-up. Two single-thread schedulers check heartbeat freshness and
 * send heartbeats, and dispose closes the connection and stops both.
 */
package com.talrolix.sdk.chatui.websocket;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.ui.activity.ChatRequestClient;
import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.websocket.entity.ChatDataResponse;
import com.talrolix.sdk.chatui.websocket.inf.IUploadFIleCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - <b>Description:</b>
 * WebSocket Connect WebSocketService
 */
public class WebSocketService extends Service
{

    private static final String TAG = "WebSocketService";

    /**
     * Read from the binding intent and used only by the automatic login in startConnect; the
     * binder's login takes its own language argument.
     */
    private int languageType = 0;

    private String accessToke = "";

    /**
     * Passed by the network listener to startConnect for the automatic login; the binder's login
     * uses its own role argument instead.
     */
    private int role;

    /**
     * Set by register with a non-null value, so the last such registration wins; unRegister does
     * not clear it, so close notifications still go to it.
     */
    private IConnect mIConnect;

    /**
     * Created lazily by createIReceiveMessage and then reused as the single dispatcher for every
     * request's responses.
     */
    private IReceiveMessage iReceiveMessage;

    /**
     * Keyed by the caller's chosen key, so registering an existing key replaces that listener.
     */
    private Map<String, IReceiveMessage> iReceiveMessageMap = new HashMap<>();

    private ChatRequestClient chatRequestClient;

    private WebSocketManager webSocketManager;

    private NetBroadcastReceiver receiver;

    //心跳最后一次收到的时间
    private long heartBeatReceiveTime = 0;

    /**
     * Runs the heartbeat-freshness check that triggers reconnects.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Runs the periodic heartbeat send.
     */
    private ScheduledExecutorService scheduledExecutorServiceSend;

    /**
     * In seconds. Both timers are scheduled in onCreate with the starting value 10, so a value
     * later read from a login reply changes only the timeout threshold and the log, not the timer
     * period.
     */
    private int heartBeatInterval = 10;

    /**
     * Stays false until the first login reply, which separates the first login from later ones
     * after reconnecting.
     */
    private boolean isReConnect = false;

    /**
     * Returned from onBind. Its methods ignore the uid argument, and every call uses whatever
     * webSocketManager holds at call time.
     */
    private class MyBinder extends Binder implements IConnecter
    {
        @Override
        public void sendMessage(String uid, String content, int msgType, long userId, String clientRequestId, int messageFileID, String
                extraInfo)
        {
            chatRequestClient.sendMessage(webSocketManager, content, msgType, userId, clientRequestId, messageFileID, extraInfo,
                    createIReceiveMessage());
        }

        @Override
        public void getChatHistory(String uid, long userId, int startIndex, int count, int direction, String clientRequestId)
        {
            // A negative count selects the overload that sends the default ChatRequestClient.COUNT.
            if(count < 0){
                chatRequestClient.getChatHistory(webSocketManager, userId, startIndex, direction, clientRequestId, createIReceiveMessage());
            } else {
                chatRequestClient.getChatHistory(webSocketManager, userId, startIndex, count, direction, clientRequestId, createIReceiveMessage());
            }
        }

        @Override
        public void login(String uid, int role, int language, String accessToken)
        {
            chatRequestClient.login(webSocketManager, role, language, accessToken, createIReceiveMessage());
        }

        @Override
        public void searchChatHistory(String uid, long userId, String key, int pageIndex)
        {
            chatRequestClient.searchChatHistory(webSocketManager, userId, key, pageIndex, createIReceiveMessage());
        }

        @Override
        public void getOnLineUsers(String uid, int pageIndex)
        {
            chatRequestClient.getOnLineUsers(webSocketManager, pageIndex, createIReceiveMessage());
        }

        @Override
        public void sendFile(String uid, int messageType, String clientRequestId)
        {
            chatRequestClient.sendFile(webSocketManager, messageType, clientRequestId, createIReceiveMessage());
        }

        @Override
        public void uploadFile(String fileName, String filePath, String uploadUrl, IUploadFIleCallback iUploadFIleCallback)
        {

            chatRequestClient.uploadFile(webSocketManager, fileName, filePath, uploadUrl, iUploadFIleCallback);
        }

        @Override
        public void updateMessageStatus(String uid, long userId)
        {
            chatRequestClient.updateMessageStatus(webSocketManager, userId, createIReceiveMessage());
        }

        @Override
        public void register(String key, IConnect iconnect, IReceiveMessage iReceiveMessage)
        {
            if (WebSocketService.this.iReceiveMessageMap != null)
            {
                WebSocketService.this.iReceiveMessageMap.put(key, iReceiveMessage);
            }
            // A screen without close handling (null) leaves the chat screen's handler in place.
            if (iconnect != null) {
                mIConnect = iconnect;
            }
        }

        @Override
        public void unRegister(String key)
        {
            if (WebSocketService.this.iReceiveMessageMap != null)
            {
                WebSocketService.this.iReceiveMessageMap.remove(key);
            }
        }

        @Override
        public boolean isConnected()
        {
            // webSocketManager becomes null after dispose, which is reported as not connected.
            return webSocketManager == null ? false : webSocketManager.isConnect();
        }

        @Override
        public void reconnect()
        {
            if(webSocketManager == null){
                return;
            }
            webSocketManager.reconnectX();
        }

        @Override
        public void disposal(){
            Log.d(TAG, "disposal");
            // Closes the connection and stops both timers; the network receiver stays registered
            // until onDestroy.
            dispose();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(TAG, "onBind");
        // Read on every bind; getStringExtra gives null when the token extra is absent.
        languageType = intent.getIntExtra("language_type", 0);
        accessToke = intent.getStringExtra("access_token");
        role = intent.getIntExtra("role", 0);
        return new MyBinder();
    }

    /**
     * Builds the shared listener once. For CommandType 1, it records the heartbeat interval and
     * service name and marks later logins as reconnects. For CommandType 11, it stamps
     * heartBeatReceiveTime. It then forwards the message unchanged to every map entry.
     */
    private IReceiveMessage createIReceiveMessage()
    {
        if (iReceiveMessage != null)
        {
            return iReceiveMessage;
        }
        iReceiveMessage = new IReceiveMessage()
        {
            @Override
            public void onMessage(String message)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(message);
                    // optInt returns 0 when CommandType is missing, so such messages match neither
                    // branch and are only forwarded.
                    if (jsonObject.optInt("CommandType") == ChatDataResponse.CONTENT_TYPE_LOGIN)
                    {
                        Log.d(TAG, "登录成功 isReConnect " + isReConnect);

                        JSONObject jsonObjectResult = jsonObject.optJSONObject("Result");

                        // With no Result object the interval falls back to 10, but a Result
                        // without HeartbeatIntervalSecond yields 0, which makes the timeout
                        // threshold 0 ms.
                        heartBeatInterval = jsonObjectResult != null ? jsonObjectResult.optInt("HeartbeatIntervalSecond") : 10;
                        Constants.CUSTOM_SERVICE_NAME = jsonObjectResult != null ? jsonObjectResult.optString("CustomerServiceName") : "";
                        // A login counts as the first sign of life, so the heartbeat timers start.
                        heartBeatReceiveTime = System.currentTimeMillis();
                        // On each login after the first, a synthetic reconnect-success message
                        // goes through this same listener before the loop below forwards the login
                        // reply, so listeners see it first.
                        if (isReConnect)
                        {
                            JSONObject reconnectSuccess = new JSONObject();
                            try
                            {
                                reconnectSuccess.put("CommandType", ChatDataResponse.CONTENT_TYPE_RECONNECT_SUCCESS_STATUS);
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            createIReceiveMessage().onMessage(reconnectSuccess.toString());
                        }
                        if (!isReConnect)
                        {
                            isReConnect = true;
                        }
                    } else if (jsonObject.optInt("CommandType") == 11)
                    {
                        // heartbeat response
                        heartBeatReceiveTime = System.currentTimeMillis();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Runs even when parsing failed, so unparsable text still reaches every registered
                // listener.
                for (IReceiveMessage iReceiveMessage : iReceiveMessageMap.values())
                {
                    iReceiveMessage.onMessage(message);
                }
            }
        };
        return iReceiveMessage;
    }


    /**
     * Contract that bound clients cast the binder to; register must be called to receive any
     * responses.
     */
    public interface IConnecter
    {

        void sendMessage(String uid, String content, int msgType, long userId, String clientRequestId, int messageFileID, String extraInfo);

        void getChatHistory(String uid, long userId, int startIndex, int count, int direction, String clientRequestId);

        void login(String uid, int role, int language, String accessToken);

        void searchChatHistory(String uid, long userId, String key, int pageIndex);

        void getOnLineUsers(String uid, int pageIndex);

        void sendFile(String uid, int messageType, String clientRequestId);

        void uploadFile(String fileName, String filePath, String uploadUrl, IUploadFIleCallback iUploadFIleCallback);

        void updateMessageStatus(String uid, long userId);

        void register(String key, IConnect iconnect, IReceiveMessage iReceiveMessage);

        void unRegister(String key);

        boolean isConnected();

        void reconnect();

        void disposal();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate");
        chatRequestClient = new ChatRequestClient();
        webSocketManager = WebSocketManager.getInstance();
        receiver = new NetBroadcastReceiver();
        // Listens for the platform connectivity-change broadcast, which drives the first
        // connection.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
        receiver.setNetConnectedListener(new NetBroadcastReceiver.NetConnectedListener()
        {
            @Override
            public void netConnect(boolean isConnect)
            {
                if (isConnect)
                {
                    Log.d(TAG, "net Connect isReConnect " + isReConnect);
                    // Before any successful login, the old socket is closed and a fresh connection
                    // and auto-login start. After that, reconnectX on the existing manager is
                    // used.
                    if (!isReConnect)
                    {
                        if(webSocketManager != null){
                            webSocketManager.close();
                        }
                        startConnect(WebSocketService.this.role);
                    }else if (WebSocketService.this.webSocketManager != null)
                    {
                        WebSocketService.this.webSocketManager.reconnectX();
                    }
                } else
                {
                    Log.d(TAG, "net not Connect");
                }
            }
        });

        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorServiceSend = Executors.newSingleThreadScheduledExecutor();
        // Both timers first fire after 20 s, then every 10 s. Each returns early while
        // heartBeatReceiveTime is 0, that is, before the first login reply and after any
        // onClose.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                if(heartBeatReceiveTime <= 0){
                    Log.d(TAG, "连接已彻底关闭，停止重连");
                    return;
                }
                if (!WebSocketService.this.webSocketManager.isConnect())
                {
                    Log.d(TAG, "连接已关闭");
                    WebSocketService.this.webSocketManager.reconnect();
                }else if(System.currentTimeMillis() - heartBeatReceiveTime > heartBeatInterval * 1000L * 2L){
                    Log.d(TAG, "心跳响应超时 ,准备重连");
                    WebSocketService.this.webSocketManager.reconnect();
                } else {
                    Log.d(TAG, "心跳响应正常");
                }
            }
        }, heartBeatInterval * 2, heartBeatInterval, TimeUnit.SECONDS);

        // Sends a heartbeat only while connected; when disconnected it requests a reconnect
        // instead, like the checker.
        scheduledExecutorServiceSend.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                if(heartBeatReceiveTime <= 0){
                    Log.d(TAG, "连接已彻底关闭，停止发送心跳");
                    return;
                }
                if (!WebSocketService.this.webSocketManager.isConnect())
                {
                    Log.d(TAG, "连接已关闭，停止发送心跳");
                    WebSocketService.this.webSocketManager.reconnect();
                } else
                {
                    Log.d(TAG, "发送心跳 heartBeatInterval = " + heartBeatInterval);
                    WebSocketService.this.chatRequestClient.heartBeat(WebSocketService.this.webSocketManager);
                }
            }
        }, heartBeatInterval * 2, heartBeatInterval, TimeUnit.SECONDS);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand");
        // Returns the default start mode; the connection is started by the network listener, not
        // here.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Closes the socket and stops the timers before the receiver is unregistered, so no new
        // network-up event can start a connection.
        dispose();
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Shared by onDestroy and the binder's disposal. The manager is nulled so isConnected and
     * startConnect treat the service as stopped, and shutdownNow also interrupts a running timer
     * task.
     */
    private void dispose(){
        Log.d(TAG, "dispose");
        if(this.webSocketManager != null){
            this.webSocketManager.close();
            this.webSocketManager = null;
        }
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
        {
            scheduledExecutorService.shutdownNow();
        }
        if (scheduledExecutorServiceSend != null && !scheduledExecutorServiceSend.isShutdown())
        {
            scheduledExecutorServiceSend.shutdownNow();
        }
    }

    private void startConnect(final int role){
        Log.i(TAG, "startConnect");
        // Skips connecting once disposed or while a connection is already up, so repeated
        // network-up events do not open a second socket.
        if (this.webSocketManager == null || this.webSocketManager.isConnect())
        {
            return;
        }
        this.webSocketManager.init(Constants.URL, new IWebscoketConnect()
        {
            @Override
            public void onClose()
            {
                // Resetting to 0 makes both timers idle until a new login or heartbeat reply
                // arrives after reconnecting.
                heartBeatReceiveTime = 0;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onConnectSuccess(boolean isReConnect)
            {
                Log.d(TAG, "onConnectSuccess isReconnect = " + isReConnect);
                // Logs in with the values from the binding intent and the shared listener, so this
                // reply sets the heartbeat interval and isReConnect.
                chatRequestClient.login(webSocketManager, role, languageType, accessToke, createIReceiveMessage());
            }
        });
    }

    /**
     * Built during service construction with no explicit looper, so it binds to that thread;
     * posting from onClose moves the close notification and toast onto it.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(WebSocketService.this.mIConnect != null){
                WebSocketService.this.mIConnect.onClose();
            } else {
                // Shown only when no client has registered an IConnect.
                Toast.makeText(WebSocketService.this, getResources().getString(R.string.connection_close_warning_msg), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
