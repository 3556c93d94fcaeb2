/*
 * A reply of the chat server. Socket replies are read with upper-camel-case keys, the upload
 * reply with the field names as written.
 */
package com.talrolix.sdk.chatui.websocket.entity;

import java.util.List;

public class ChatDataResponse {
    /**
     * Command types; the requests carry the same numbers as commandType.
     */
    public static final int CONTENT_TYPE_LOGIN = 1;
    public static final int CONTENT_TYPE_GET_HIS_MSG_LIST = 2;
    public static final int CONTENT_TYPE_GET_SEND_FILE = 3;
    public static final int CONTENT_TYPE_GET_SEND_MSG = 4;
    /**
     * Pushed by the server when the agent writes to the user.
     */
    public static final int CONTENT_TYPE_GET_NEW_MSG = 5;
    public static final int CONTENT_TYPE_GET_SEARCH_MSG = 6;
    public static final int CONTENT_TYPE_UPDATE_MSG_STATUS = 9;
    /**
     * Made up on the client by WebSocketService after a re-login; no server command has it.
     */
    public static final int CONTENT_TYPE_RECONNECT_SUCCESS_STATUS = 1001;

    public int commandType;
    public String clientRequestId;
    public int messageType;
    public int code;
    public ResultData result;

    public static class ResultData {
        public List<ResultHisItemData> list;
        public String HelloMessage;
        public String AvatarUrl;
        public int index;
        public String messageText;
        public int type;
        public int role;
        public String extraInfo;
        public String messageFileUrlAlias;
        public String dateTime;
        public String senderUserName;
        public String token;
        public String uploadUrl;
        public int fileRecordId;
    }

    public static class ResultHisItemData {
        public String messageText;
        public int type;
        public int role;
        public String dateTime;
        public int index;
        public String senderUserName;
        public String messageFileUrlAlias;
        public String extraInfo;
    }
}
