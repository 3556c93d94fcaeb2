/*
 * Stand-in for the Facebook SDK's AccessToken (the SDK can't be had here). The current token is
 * the one the last successful login carried; logging out clears it.
 */
package com.facebook;

import android.text.TextUtils;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        AccessToken accessToken = currentAccessToken;
        return accessToken != null && !TextUtils.isEmpty(accessToken.getToken());
    }
}
