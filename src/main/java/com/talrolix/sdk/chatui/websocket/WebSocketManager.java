/*
 * The chat socket client on OkHttp's WebSocket, and the HTTP uploads that go with it. Frames
 * arrive on OkHttp's thread and go to the listener handed to the last sendMessage call. Only the
 * current socket reports; a socket closed here on purpose reports nothing.
 */
package com.talrolix.sdk.chatui.websocket;

import android.util.Log;

import com.talrolix.sdk.chatui.websocket.inf.IUploadFIleCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketManager {
    private static final String TAG = "WebSocketManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile WebSocketManager instance;

    /**
     * A read timeout of 0 means no timeout, so an idle socket with no frames is not dropped by the
     * client.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .build();
    private WebSocket webSocket;
    private String url;
    private IWebscoketConnect connectListener;
    private IReceiveMessage receiveMessage;
    /**
     * Both flags are volatile because OkHttp's thread writes them and other threads read them
     * without the lock.
     */
    private volatile boolean connected;
    private volatile boolean connecting;
    /**
     * Distinguishes the first open after init from later ones; guarded by this object's lock.
     */
    private boolean everConnected;

    private WebSocketManager() {
    }

    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every socket callback calls connectListener, so init must come before anything opens a
     * socket; it also sets the URL that adminLogin uses.
     */
    public synchronized void init(String url, IWebscoketConnect listener) {
        this.url = url;
        this.connectListener = listener;
        // Resetting here makes the first onOpen after init report isReConnect false.
        this.everConnected = false;
        connect();
    }

    public boolean isConnect() {
        return connected;
    }

    /**
     * Drops the current socket and opens a new one to the same URL.
     */
    public synchronized void reconnectX() {
        if (url == null) {
            return;
        }
        // close nulls webSocket first, so the old socket's later callbacks fail the identity check
        // and report nothing.
        close();
        connect();
    }

    /**
     * Timer-driven reconnect; skipped while an attempt is under way.
     */
    public void reconnect() {
        // The flag is read without the lock, so a second check happens only inside reconnectX.
        if (connecting) {
            return;
        }
        reconnectX();
    }

    public synchronized void close() {
        WebSocket old = webSocket;
        // Clearing the field before closing makes this socket stale to its own listener.
        webSocket = null;
        connected = false;
        connecting = false;
        if (old != null) {
            old.close(1000, "close");
        }
    }

    public void sendMessage(String json, IReceiveMessage listener) {
        // This listener then receives every later frame until another call replaces it.
        this.receiveMessage = listener;
        sendMessage(json);
    }

    public void sendMessage(String json) {
        WebSocket socket = webSocket;
        // send returns false when OkHttp refuses to queue the frame, for example on a closing
        // socket; with no socket or a refusal, the message is only logged and dropped.
        if (socket == null || !socket.send(json)) {
            Log.d(TAG, "not sent: " + json);
        }
    }

    /**
     * Posts the file at filePath, named fileName, as the multipart part "file" to uploadUrl.
     */
    public void uploadFile(String fileName, String filePath, String uploadUrl, final IUploadFIleCallback callback) {
        // The file is read when the request body is written; a missing file ends in
        // callback.onFail.
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        post(uploadUrl, body, callback);
    }

    /**
     * Posts key=keyValue as a form to the http(s) address of the chat server.
     */
    public void adminLogin(String key, String keyValue, IUploadFIleCallback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(key, keyValue)
                .build();
        post(url.replaceFirst("^ws", "http"), body, callback);
    }

    /**
     * Both callback methods run on OkHttp's thread, not the main thread.
     */
    private void post(String postUrl, RequestBody body, final IUploadFIleCallback callback) {
        client.newCall(new Request.Builder().url(postUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check and consumed even on failure; a body
                // error throws and ends the call.
                String text = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(text);
                } else {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Only called from synchronized init and reconnectX, so the listener's synchronized blocks
     * cannot run until webSocket holds the new socket.
     */
    private void connect() {
        connecting = true;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                boolean isReConnect;
                synchronized (WebSocketManager.this) {
                    // A socket that was replaced or closed on purpose opens silently.
                    if (socket != webSocket) {
                        return;
                    }
                    connected = true;
                    connecting = false;
                    isReConnect = everConnected;
                    everConnected = true;
                }
                // Called outside the lock, on OkHttp's thread.
                connectListener.onConnectSuccess(isReConnect);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                // Read once so a concurrent sendMessage cannot swap the listener between the check
                // and the call.
                IReceiveMessage listener = receiveMessage;
                if (socket == webSocket && listener != null) {
                    listener.onMessage(text);
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the server's close with a normal 1000 close before treating the socket
                // as gone.
                socket.close(1000, null);
                closed(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                Log.d(TAG, "onFailure " + t);
                closed(socket);
            }
        });
    }

    /**
     * Shared by onClosing and onFailure; only the current socket clears state and reports.
     */
    private void closed(WebSocket socket) {
        synchronized (this) {
            if (socket != webSocket) {
                return;
            }
            webSocket = null;
            connected = false;
            connecting = false;
        }
        // onClose is called outside the lock, like onConnectSuccess.
        connectListener.onClose();
    }
}
