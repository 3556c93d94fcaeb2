/*
 * Connection state callbacks that a chat screen registers with WebSocketService.
 */
package com.talrolix.sdk.chatui.websocket;

public interface IConnect {
    void onConnectSuccess();

    void onClose();
}
