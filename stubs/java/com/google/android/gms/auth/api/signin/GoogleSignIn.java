/*
 * Stand-in for Google Sign-In's entry point (play-services-auth), which can't be had here. The
 * sign-in screen is not rebuilt: the intent from GoogleSignInClient.getSignInIntent() is started
 * for a result like the real one, and whatever result Intent comes back is read here. A result that
 * carries an account (a Bundle extra "googleSignInAccount" with "email", "idToken" and optionally
 * "serverAuthCode") signs it in and becomes the last signed-in account; anything else fails with
 * status 12501 (sign-in cancelled).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.load(store(context));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        GoogleSignInAccount account = data == null ? null
                : GoogleSignInAccount.fromResult(data.getBundleExtra(EXTRA_ACCOUNT));
        if (account == null) {
            task.setException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        } else {
            account.save(store(GoogleSignInClient.appContext));
            task.setResult(account);
        }
        return task;
    }
}
