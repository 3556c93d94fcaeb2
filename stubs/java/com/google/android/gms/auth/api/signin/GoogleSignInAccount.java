/*
 * Stand-in for Google Sign-In's account (play-services-auth), which can't be had here. An account
 * is read from the Bundle that the sign-in screen's result carries (see GoogleSignIn) and is kept
 * in the app's preferences as the last signed-in account; its id token lasts one hour.
 */
package com.google.android.gms.auth.api.signin;

import android.content.SharedPreferences;
import android.os.Bundle;

public class GoogleSignInAccount {

    static final String KEY_EMAIL = "email";
    static final String KEY_ID_TOKEN = "idToken";
    static final String KEY_SERVER_AUTH_CODE = "serverAuthCode";
    static final String KEY_EXPIRES_AT = "expiresAt";
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private final String email;
    private final String idToken;
    private final String serverAuthCode;
    private final long expiresAt;

    private GoogleSignInAccount(String email, String idToken, String serverAuthCode, long expiresAt) {
        this.email = email;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.expiresAt = expiresAt;
    }

    /** An account handed back by the sign-in screen, or null when the bundle names none. */
    static GoogleSignInAccount fromResult(Bundle account) {
        if (account == null || (account.getString(KEY_EMAIL) == null && account.getString(KEY_ID_TOKEN) == null)) {
            return null;
        }
        return new GoogleSignInAccount(account.getString(KEY_EMAIL), account.getString(KEY_ID_TOKEN),
                account.getString(KEY_SERVER_AUTH_CODE), System.currentTimeMillis() + TOKEN_LIFETIME_MS);
    }

    static GoogleSignInAccount load(SharedPreferences prefs) {
        if (!prefs.contains(KEY_EXPIRES_AT)) {
            return null;
        }
        return new GoogleSignInAccount(prefs.getString(KEY_EMAIL, null), prefs.getString(KEY_ID_TOKEN, null),
                prefs.getString(KEY_SERVER_AUTH_CODE, null), prefs.getLong(KEY_EXPIRES_AT, 0));
    }

    void save(SharedPreferences prefs) {
        prefs.edit().putString(KEY_EMAIL, email).putString(KEY_ID_TOKEN, idToken)
                .putString(KEY_SERVER_AUTH_CODE, serverAuthCode).putLong(KEY_EXPIRES_AT, expiresAt).apply();
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
