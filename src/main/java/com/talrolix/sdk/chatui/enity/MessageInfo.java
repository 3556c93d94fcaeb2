/*
 * One row of the chat: a text, image or video message, the greeting or the loading row at the
 * top. type: 1 from the service, 2 own, 6 greeting, 8 loading row. sendState: 3 sending,
 * 4 failed, 5 sent. Also the EventBus event that sends a message.
 */
package com.talrolix.sdk.chatui.enity;

/**
 * A mutable bean with no validation. Unset numbers are 0, so a new MessageInfo has type 0, which
 * ChatAdapter draws as a service row, and send state 0, which shows neither the spinner nor the
 * failure mark.
 */
public class MessageInfo {
    private int type;
    private String content;
    private String filepath;
    private String fileName;
    /**
     * Compared as exact strings: ChatAdapter and ChatHistoryHolder treat only "image" and "video"
     * as media, and anything else as text.
     */
    private String fileType;
    private String mimeType;
    private String header;
    /**
     * Either digits of epoch milliseconds or a date text that is already formatted; ChatAdapter
     * tells the two apart by their digits.
     */
    private String time;
    private String userName;
    private String msgId;
    /**
     * Must be one of 3, 4 or 5 for ChatAdapter to show the matching mark.
     */
    private int sendState;
    private int msgType;
    private int fileRecordId;
    private String extraInfo;
    private Object object;
    /**
     * ChatHistoryActivity sets this to the server's message index and compares it with the
     * searched index to choose the row to scroll to.
     */
    public int index;

    /**
     * Gson and callers that set fields one by one start here, with every field null or 0.
     */
    public MessageInfo() {
    }

    /**
     * Sets only the row type, for example 8 for the loading row.
     */
    public MessageInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getFileRecordId() {
        return fileRecordId;
    }

    public void setFileRecordId(int fileRecordId) {
        this.fileRecordId = fileRecordId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Object getObject() {
        return object;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
