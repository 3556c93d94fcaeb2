/*
 * Builds JSON command objects for the chat socket and hands them to a WebSocketManager. Each
 * method sets a numeric commandType for its request, adds that request's fields and calls
 * sendMessage, usually with an IReceiveMessage for the reply. The class holds no state: all input
 * comes from the arguments and from Constants. A null client returns early in the JSON-building
 * methods, and a JSONException is caught and printed, so in either case nothing is sent.
 */
package com.talrolix.sdk.chatui.ui.activity;

import android.text.TextUtils;
import android.util.Log;

import com.talrolix.sdk.chatui.util.Constants;
import com.talrolix.sdk.chatui.websocket.IReceiveMessage;
import com.talrolix.sdk.chatui.websocket.WebSocketManager;
import com.talrolix.sdk.chatui.websocket.inf.IUploadFIleCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRequestClient {
    private static final String TAG = "ChatRequestClient";
    /**
     * Sent as deviceType on login.
     */
    private static final int DEVICE_TYPE = 1;
    /**
     * Role codes sent on login and compared with the role of history items in
     * ChatHistorySearchActivity.
     */
    public static final int ROLE_EMPLOYEE = 1;
    public static final int ROLE_USER = 2;
    /**
     * Default page size used by the shorter getChatHistory overload.
     */
    public static final int COUNT = 10;

    public ChatRequestClient() {
    }

    /**
     * Delegates straight to WebSocketManager.adminLogin; no JSON is built here.
     */
    public void adminLogin(WebSocketManager client, String key, String keyValue, IUploadFIleCallback multipartListener) {
        client.adminLogin(key, keyValue, multipartListener);
    }

    public void login(WebSocketManager client, int role, int languageType, String accessToken, IReceiveMessage iReceiveMessage) {
        if (client == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Login is commandType 1 and gets a fresh random clientRequestId on every call.
            jsonObject.put("commandType", 1);
            jsonObject.put("languageType", languageType);
            jsonObject.put("deviceType", DEVICE_TYPE);
            jsonObject.put("role", role);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("clientRequestId", UUID.randomUUID());
            // customerServiceMachineCode is added only when Constants.APP_DEVICE_ID is non-empty.
            if (!TextUtils.isEmpty(Constants.APP_DEVICE_ID)) {
                jsonObject.put("customerServiceMachineCode", Constants.APP_DEVICE_ID);
            }
            client.sendMessage(jsonObject.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getChatHistory(WebSocketManager client, long userId, int startIndex, int direction, String clientRequestId, IReceiveMessage iReceiveMessage) {
        // Convenience overload that fixes count at COUNT, which is 10.
        getChatHistory(client, userId, startIndex, COUNT, direction, clientRequestId, iReceiveMessage);
    }
    public void getChatHistory(WebSocketManager client, long userId, int startIndex, int count, int direction, String clientRequestId, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "getChatHistory");
        if (client == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // History is commandType 2; unlike login, the caller supplies the clientRequestId.
            jsonObject.put("commandType", 2);
            jsonObject.put("clientRequestId", clientRequestId);
            jsonObject.put("userId", userId);
            jsonObject.put("startIndex", startIndex);
            jsonObject.put("count", count);
            jsonObject.put("direction", direction);
            client.sendMessage(jsonObject.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void heartBeat(WebSocketManager client) {
        Log.d(TAG, "heartBeat");
        if (client == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The heartbeat is commandType 11 with no other fields and is sent without a reply
            // listener.
            jsonObject.put("commandType", 11);
            client.sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(WebSocketManager client, String content, int messageType, long userId,
                            String clientRequestId, int messageFileID, String extraInfo, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "sendMessage");
        if (client == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // A text message is commandType 4. Example: messageType 1 sends content as messageText
            // and ignores messageFileID, while messageType 2 with messageFileID 57 sends
            // messageFileId 57 and drops the content.
            jsonObject.put("commandType", 4);
            jsonObject.put("receiverUserId", userId);
            jsonObject.put("messageType", messageType);
            jsonObject.put("clientRequestId", clientRequestId);
            if (messageType == 1) {
                jsonObject.put("messageText", content);
            } else {
                jsonObject.put("messageFileId", messageFileID);
            }
            // A null extraInfo leaves the key out, because JSONObject.put with a null value
            // removes the mapping.
            jsonObject.put("extraInfo", extraInfo);
            if (!TextUtils.isEmpty(Constants.APP_DEVICE_ID)) {
                jsonObject.put("customerServiceMachineCode", Constants.APP_DEVICE_ID);
            }
            client.sendMessage(jsonObject.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取在线人员
    public void getOnLineUsers(WebSocketManager client, int pageIndex, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "getOnLineUsers");
        if (client == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The online-users request is commandType 7, with the page size fixed at 10 and only
            // pageIndex coming from the caller.
            jsonObject.put("commandType", 7);
            jsonObject.put("clientRequestId", UUID.randomUUID());
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", 10);
            client.sendMessage(jsonObject.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadFile(WebSocketManager client, String fileName, String filePath, String uploadUrl, IUploadFIleCallback multipartListener) {
        // Delegates straight to WebSocketManager.uploadFile; no JSON is built here.
        client.uploadFile(fileName, filePath, uploadUrl, multipartListener);
    }

    // 发送文件通知
    public void sendFile(WebSocketManager client, int messageType, String clientRequestId, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "sendFile");
        if (client == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The file notice is commandType 3 and carries only the request id and messageType.
            jsonObject.put("commandType", 3);
            jsonObject.put("clientRequestId", clientRequestId);
            jsonObject.put("messageType", messageType);
            client.sendMessage(jsonObject.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 更新消息查看状态
    public void updateMessageStatus(WebSocketManager client, long userId, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "UpdateMessageStatus");
        if (client == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The status update is commandType 9; messageStatus 1 and messageIndex 0 are fixed, so
            // only senderUserId changes between calls.
            jsonObject.put("commandType", 9);
            jsonObject.put("clientRequestId", UUID.randomUUID());
            jsonObject.put("messageStatus", 1);
            jsonObject.put("senderUserId", userId);
            jsonObject.put("messageIndex", 0);
            client.sendMessage(jsonObject.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找消息
     * @param client
     * @param userId
     * @param content
     * @param pageIndex
     * @param iReceiveMessage
     */
    public void searchChatHistory(WebSocketManager client, long userId, String content, int pageIndex, IReceiveMessage iReceiveMessage) {
        Log.d(TAG, "searchChatHistory");
        if (client == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Search is commandType 6, with a fixed pageSize of 1000 and a fresh random request
            // id; ChatHistorySearchActivity always asks for pageIndex 1.
            jsonObject.put("commandType", 6);
            jsonObject.put("clientRequestId", UUID.randomUUID());
            jsonObject.put("userId", userId);
            jsonObject.put("searchText", content);
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", 1000);
            client.sendMessage(jsonObject.toString(), iReceiveMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
