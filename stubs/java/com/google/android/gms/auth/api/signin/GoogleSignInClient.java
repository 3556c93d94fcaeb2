/*
 * Stand-in for Google Sign-In's client (play-services-auth), which can't be had here. Its sign-in
 * intent names what the options ask for; signOut forgets the last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    /** The application of the latest client, where a signed-in account is kept. */
    static Context appContext;

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
        appContext = activity.getApplicationContext();
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage("com.google.android.gms")
                .putExtra("games", options.games)
                .putExtra("idTokenClientId", options.idTokenClientId)
                .putExtra("serverAuthCodeClientId", options.serverAuthCodeClientId)
                .putExtra("email", options.email)
                .putExtra("callingPackage", activity.getPackageName());
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(activity).edit().clear().apply();
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
