/*
 * Shows a page of the chat history, oldest first. Opened from a search result it shows the page
 * around that message (extras is_from_search, is_from_search_index) and scrolls to it; opened
 * from the chat's history button it shows the latest page.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Binds to WebSocketService, sends one history request once connected, and shows the single
 * matching reply. The screen is filled only by the reply.
 */
public class ChatHistoryActivity extends AppCompatActivity {
    private static final String TAG = "ChatHistoryActivity";

    private WebSocketService.IConnecter iConnecter;
    private ServiceConnection mconn;
    private RecyclerView chatList;
    private ChatHistoryAdapter chatAdapter;
    /**
     * Shared with the adapter, which appends to it, so a second matching reply would be added
     * after the first.
     */
    private final List<MessageInfo> messageInfos = new ArrayList<>();
    /**
     * -1 means there is no message to find; the first row is then shown.
     */
    private int searchIndex = -1;
    private String requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        // The index extra is read only when is_from_search is true; otherwise searchIndex stays
        // -1.
        if (getIntent().getBooleanExtra("is_from_search", false)) {
            searchIndex = getIntent().getIntExtra("is_from_search_index", -1);
        }
        chatList = findViewById(R.id.chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatHistoryAdapter(messageInfos);
        chatList.setAdapter(chatAdapter);

        Intent intent = new Intent(this, WebSocketService.class);
        // The language, token and user id come from Constants static fields, so they must be set
        // before this screen opens.
        intent.putExtra("language_type", Constants.languageType);
        intent.putExtra("access_token", Constants.accessToke);
        intent.putExtra("role", ChatRequestClient.ROLE_USER);
        mconn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iConnecter = (WebSocketService.IConnecter) service;
                // Registered under TAG so that onDestroy can remove exactly this receiver.
                iConnecter.register(TAG, null, receiveMessage);
                // A new id for each connection. Replies that carry any other id, such as those to
                // other screens using the same service, are dropped in onMessage.
                requestId = UUID.randomUUID().toString();
                // Older messages than the start index come back, so the chosen one lies in the
                // middle of the page; start 0 asks for the latest page.
                int start = searchIndex < 0 ? 0 : searchIndex + ChatRequestClient.COUNT / 2;
                // The request goes out only after the binder arrives, because iConnecter is null
                // until then.
                iConnecter.getChatHistory(TAG, Constants.userId, start, -1, 0, requestId);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                iConnecter = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected is called
        // later, not from within bindService.
        bindService(intent, mconn, Service.BIND_AUTO_CREATE);
    }

    private final IReceiveMessage receiveMessage = new IReceiveMessage() {
        @Override
        public void onMessage(String message) {
            // With UPPER_CAMEL_CASE a Java field such as commandType is read from the JSON key
            // "CommandType".
            final ChatDataResponse response = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .create().fromJson(message, ChatDataResponse.class);
            // A reply of another command type, a reply to another request, or a reply with no list
            // is ignored.
            if (response == null || response.commandType != ChatDataResponse.CONTENT_TYPE_GET_HIS_MSG_LIST
                    || requestId == null || !requestId.equals(response.clientRequestId)
                    || response.result == null || response.result.list == null) {
                return;
            }
            // The list and the adapter are changed only on the UI thread; runOnUiThread runs the
            // code at once if that is already the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<MessageInfo> rows = new ArrayList<>();
                    int position = 0;
                    for (ChatDataResponse.ResultHisItemData item : response.result.list) {
                        MessageInfo info = new MessageInfo();
                        info.setContent(item.messageText);
                        // Message types other than image and video become "text".
                        info.setFileType(item.type == IMNewActivity.MESSAGE_TYPE_IMG ? "image" : item.type == IMNewActivity.MESSAGE_TYPE_VIDEO ? "video" : "text");
                        // Employee messages become left-hand service rows (1); every other role
                        // becomes an own row (2).
                        info.setType(item.role == ChatRequestClient.ROLE_EMPLOYEE ? 1 : 2);
                        info.setHeader(item.role == ChatRequestClient.ROLE_EMPLOYEE ? Constants.CS_AVATAR_URL : Constants.USER_AVATAR_URL);
                        info.setTime(item.dateTime);
                        info.setIndex(item.index);
                        info.setUserName(item.senderUserName);
                        info.setFilepath(item.messageFileUrlAlias);
                        // Inserting each item at 0 reverses the server's order: a reply [a, b, c]
                        // becomes rows [c, b, a].
                        rows.add(0, info);
                    }
                    // The last row whose index equals searchIndex wins. With no match, or with
                    // searchIndex -1 (server indices taken as never -1), position stays 0.
                    for (int i = 0; i < rows.size(); i++) {
                        if (rows.get(i).getIndex() == searchIndex) {
                            position = i;
                        }
                    }
                    // The adapter already holds the same list, so this appends to messageInfos and
                    // rebinds every row.
                    chatAdapter.addAll(rows);
                    // The position counts from the start of this reply's rows; it matches the
                    // adapter position only while the list was empty before the append.
                    chatList.scrollToPosition(position);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister first, so the service stops delivering to receiveMessage once the screen is
        // gone.
        if (iConnecter != null) {
            iConnecter.unRegister(TAG);
        }
        if (mconn != null) {
            // mconn is set in onCreate before bindService, so this unbinds the connection made
            // there.
            unbindService(mconn);
        }
    }
}
