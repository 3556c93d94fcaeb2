/*
 * Holds a device ID, push token, user ID and game user ID as public fields, and toJson builds its
 * JSON string by passing this object to Gson's toJson method.
 */
package com.talrolix.sdk.data;

import com.google.gson.Gson;

public class RegsiterPushTokenRequest {
    public String deviceId;

    public String token;
    public long userId;
    public long gameUserId;

    public RegsiterPushTokenRequest(String deviceId, String token, long userId, long gameUserId) {
        this.deviceId = deviceId;
        this.token = token;
        this.userId = userId;
        this.gameUserId = gameUserId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
