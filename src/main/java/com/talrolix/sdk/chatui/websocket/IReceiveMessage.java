/*
 * Receives every text frame that the chat socket delivers.
 */
package com.talrolix.sdk.chatui.websocket;

public interface IReceiveMessage {
    void onMessage(String message);
}
