/*
 * Receives a screen-capture request with a callback and extra JSON.
 */
package com.talrolix.sdk;

import org.json.JSONObject;

public interface GameCaptureClickListener {

    void screenCapture(GameCaptureClickCallback gameCaptureClickCallback, JSONObject extra);
}
