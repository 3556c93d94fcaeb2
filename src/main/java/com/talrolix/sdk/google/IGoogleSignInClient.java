/*
 * Google account sign-in for the web login page: the page's bridge starts signIn, the host's
 * activity results are handed on to onActivityResult, and the page reports the backend's answer
 * through loginSuccess or loginFailed.
 */
package com.talrolix.sdk.google;

import android.content.Intent;

import com.talrolix.sdk.account.User;

public interface IGoogleSignInClient {
    void init();

    boolean isSigned();

    void loginFailed();

    void loginSuccess(User user);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void signIn();

    void signOut();
}
