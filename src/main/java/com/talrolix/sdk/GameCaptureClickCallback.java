/*
 * Through this the game hands back the path of the screenshot it saved for the SDK.
 */
package com.talrolix.sdk;

public interface GameCaptureClickCallback {
    void screenCaptureCallback(String path);
}
