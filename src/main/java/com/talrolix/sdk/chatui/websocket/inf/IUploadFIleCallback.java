/*
 * Result of an HTTP upload: the response body on success.
 */
package com.talrolix.sdk.chatui.websocket.inf;

public interface IUploadFIleCallback {
    void onFail();

    void onSuccess(String text);
}
