/*
 * Socket state callbacks from WebSocketManager to WebSocketService; called on the socket's
 * thread.
 */
package com.talrolix.sdk.chatui.websocket;

public interface IWebscoketConnect {
    void onClose();

    void onConnectSuccess(boolean isReConnect);
}
