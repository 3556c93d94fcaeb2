/*
 * Lets the user search their chat history by text through a bound WebSocketService and lists the
 * matching messages. onCreate binds the service, and onServiceConnected registers one receiver
 * under TAG. A submitted query hides the keyboard, starts a 5-second watchdog and sends the search
 * request one second later, showing the progress bar. The receiver turns a search response into
 * MessageInfo rows on the UI thread and hides the progress bar, which is the signal the watchdog
 * checks. Tapping a row opens ChatHistoryActivity at that message's index and closes this screen;
 * onDestroy unregisters the receiver and unbinds.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.adapter.ChatHistoryAdapter;
import com.talrolix.sdk.chatui.enity.MessageInfo;
import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.websocket.IReceiveMessage;
import com.talrolix.sdk.chatui.websocket.WebSocketService;
import com.talrolix.sdk.chatui.websocket.entity.ChatDataResponse;
import com.talrolix.sdk.chatui.widget.CustSearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录搜索
 */
public class ChatHistorySearchActivity extends AppCompatActivity {

    private static final String TAG = "ChatHisSearchActivity";

    /**
     * Item type codes from the server, mapped to the adapter's file type strings in the receiver;
     * any other code leaves the file type unset.
     */
    private static final int MESSAGE_TYPE_TEXT = 1;
    private static final int MESSAGE_TYPE_IMG = 2;
    private static final int MESSAGE_TYPE_VIDEO = 3;

    /**
     * Milliseconds the watchdog waits before a still-visible progress bar counts as a failed
     * request: 5 * 1000 = 5000.
     */
    private static final long GET_HIS_DATA_TIMEOUT = 5 * 1000;
    /**
     * websocket
     */
    private WebSocketService.IConnecter iConnecter;
    /**
     * Kept so that onDestroy unbinds the same connection object that bindService received.
     */
    private MyServiceConn mconn;

    /*聊天页面布局*/
    private RecyclerView chatList;
    private TextView textNoHistoryData;
    private LinearLayoutManager layoutManager;
    private ChatHistoryAdapter chatAdapter;

    /**
     * Backing list handed to the adapter in initWidget.
     */
    private List<MessageInfo> messageInfos;

    private int languageType;
    private String accessToke;
    private long userId;

    /**
     * Set to true only when a request is actually sent, and back to false when a search response
     * arrives; goSearchx ignores new queries while it is true.
     */
    private boolean loading = false;
    /**
     * Counts the searches started, so a watchdog knows whether its search is still the latest.
     */
    private int searchCount;
    private ProgressBar progressBar;

    private InputMethodManager manager;

    private IReceiveMessage iReceiveMessage;

    /**
     * iConnecter stays null until onServiceConnected runs, so searchHistoryChatData skips sending
     * if the bind has not finished.
     */
    private class MyServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // 返回一个IConnecter对象
            iConnecter = (WebSocketService.IConnecter) iBinder;
            Log.d("WebSocketService", "onServiceConnected iConnecter = " + iConnecter.toString());

            // Registers under TAG, the same key that searchChatHistory sends with and onDestroy
            // unregisters.
            iConnecter.register(TAG, null,createIReceiveMsg());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("WebSocketService", "onServiceDisconnected");
        }

    }
    /**
     * Builds the receiver lazily and then reuses it, so a reconnect registers the same instance
     * again.
     */
    private IReceiveMessage createIReceiveMsg() {
        if (iReceiveMessage == null) {
            iReceiveMessage = new IReceiveMessage() {
                @Override
                public void onMessage(String msg) {
                    Log.d(TAG, "onMessage text = " + msg);
                    final GsonBuilder gson = new GsonBuilder();
                    gson.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
                    // Each raw message is parsed into a ChatDataResponse, and only the search
                    // command type is handled; every other response is ignored here.
                    ChatDataResponse chatDataResponse = gson.create().fromJson(msg, ChatDataResponse.class);

                    if (chatDataResponse.commandType == ChatDataResponse.CONTENT_TYPE_GET_SEARCH_MSG) {
                        // Views and the adapter are touched only inside runOnUiThread, because the
                        // callback thread is not guaranteed to be the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                // Hiding the progress bar here is what tells the watchdog in
                                // goSearchx that a reply came back in time.
                                if(progressBar!=null)
                                    progressBar.setVisibility(View.GONE);
                                // A null result and an empty list both mean no match: the adapter
                                // is cleared and the empty-state text is shown.
                                if (chatDataResponse.result == null
                                        || chatDataResponse.result.list.size() == 0) {
                                    // 没有结果
                                    chatAdapter.clear();
                                    textNoHistoryData.setVisibility(View.VISIBLE);
                                } else {
                                    List<ChatDataResponse.ResultHisItemData> resultHisItemDataList = chatDataResponse.result.list;
                                    List<MessageInfo> messageInfos = new ArrayList<>();
                                    for (ChatDataResponse.ResultHisItemData itemData: resultHisItemDataList) {
                                        MessageInfo messageInfo = new MessageInfo();
                                        messageInfo.setContent(itemData.messageText);
                                        if (itemData.type == MESSAGE_TYPE_TEXT) {
                                            messageInfo.setFileType("text");
                                        } else if (itemData.type == MESSAGE_TYPE_IMG) {
                                            messageInfo.setFileType("image");
                                        } else if (itemData.type == MESSAGE_TYPE_VIDEO) {
                                            messageInfo.setFileType("video");
                                        }
                                        // ROLE_EMPLOYEE (1) maps to adapter type 1 with the
                                        // service avatar, and ROLE_USER (2) maps to type 2 with
                                        // the user avatar; any other role leaves the type and
                                        // header unset.
                                        if (itemData.role == ChatRequestClient.ROLE_EMPLOYEE) {
                                            messageInfo.setType(1);
                                            messageInfo.setHeader(Constants.CS_AVATAR_URL);
                                        } else if (itemData.role == ChatRequestClient.ROLE_USER) {
                                            messageInfo.setType(2);
                                            messageInfo.setHeader(Constants.USER_AVATAR_URL);
                                        }
                                        messageInfo.setTime(itemData.dateTime);
                                        messageInfo.setIndex(itemData.index);
                                        messageInfo.setUserName(itemData.senderUserName);
                                        messageInfos.add(messageInfo);
                                    }
                                    // Replaces the rows of an earlier search: addAll clears
                                    // the adapter's list before adding.
                                    chatAdapter.addAll(messageInfos);
                                }
                            }
                        });
                    }
                }
            };
        }
        return iReceiveMessage;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history_search);

        findViewByIds();
        initWidget();

        // Session values are read from Constants, so they must be set before this activity starts.
        languageType = Constants.languageType;
        accessToke = Constants.accessToke;
        userId = Constants.userId;

        // 开启服务
        Intent intent = new Intent(this, WebSocketService.class);
        intent.putExtra("language_type", languageType);
        intent.putExtra("access_token", accessToke);
        // This screen always identifies itself to the service as ROLE_USER.
        intent.putExtra("role", ChatRequestClient.ROLE_USER);

        mconn = new MyServiceConn();
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives later,
        // asynchronously, in MyServiceConn.
        bindService(intent, mconn, Service.BIND_AUTO_CREATE);
    }

    private void findViewByIds() {
        chatList = findViewById(R.id.chat_list);
        textNoHistoryData = findViewById(R.id.text_no_history_data);
        progressBar = findViewById(R.id.progressBar);

    }
    private void initWidget() {
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        messageInfos = new ArrayList<>();

        chatAdapter = new ChatHistoryAdapter(messageInfos);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // 设置LinearLayoutManager水平方向分割线
        androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(this, RecyclerView.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.search_list_divider));
        chatList.addItemDecoration(divider);

        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(chatAdapter);
        chatAdapter.setOnItemClickListener(onItemClickListener);

        // Kept for goSearchx, which checks it for null before hiding the keyboard.
        manager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Passes the tapped message's index to ChatHistoryActivity along with is_from_search, then
     * sets result code 2 and finishes so this screen leaves the back stack.
     */
    private ChatHistoryAdapter.OnItemClickListener onItemClickListener = new ChatHistoryAdapter.OnItemClickListener<MessageInfo>() {
        @Override
        public void onHistoryItemClick(MessageInfo item) {
            Intent intent = new Intent(ChatHistorySearchActivity.this, ChatHistoryActivity.class);
            intent.putExtra("is_from_search", true);
            intent.putExtra("is_from_search_index", item.index);
            startActivity(intent);
            setResult(2, intent);
            finish();
        }
    };
    /**
     * 创建搜索框
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_share_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.search);
        CustSearchView searchView = (CustSearchView) searchViewItem.getActionView();

        // Submitting a query runs goSearchx, and closing the search view finishes the activity.
        searchView.setiCustSearchView(new CustSearchView.ICustSearchView() {
            @Override
            public void goSearch(String s) {
                goSearchx(s);
            }

            @Override
            public void close() {
                finish();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * An empty query, or a query sent while one is already loading, only hides the keyboard and
     * the empty-state text.
     */
    private void goSearchx(String s){
        if(manager != null)
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        if (textNoHistoryData != null && textNoHistoryData.getVisibility() == View.VISIBLE) {
            textNoHistoryData.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(s) && !loading) {
            // Example: a query at t=0 is sent at t=1s. If no reply has hidden the bar by t=5s, a
            // toast appears and the activity finishes at t=7s. If iConnecter was still null at
            // t=1s, the bar never shows, so the watchdog does nothing. Only the latest search's
            // watchdog checks the bar, which a later search shows again.
            final int search = ++searchCount;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (search == searchCount && progressBar.getVisibility() == View.VISIBLE) {
                        Toast toast = Toast.makeText(ChatHistorySearchActivity.this, "网络错误，请检查网络设置，稍后再试。",
                                Toast.LENGTH_SHORT);
                        toast.show();
                        progressBar.setVisibility(View.GONE);

                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                    }
                }
            }, GET_HIS_DATA_TIMEOUT);

            searchHistoryChatData(s);
        }
    }
    /**
     * Waits one second before sending, which gives a bind that has just started time to deliver
     * iConnecter; page 1 is always requested.
     */
    private void searchHistoryChatData(String str) {
        Log.d(TAG, "searchHistoryChatData");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (iConnecter != null) {
                    // The loading flag and the progress bar are set only when the request is
                    // really handed to the service.
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    iConnecter.searchChatHistory(TAG, userId, str,1);
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before unbinding, so the receiver stops getting messages before the
        // connection is dropped.
        if (iConnecter != null)
            iConnecter.unRegister(TAG);
        if (mconn != null)
            unbindService(mconn);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
