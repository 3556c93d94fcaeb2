package com.talrolix.sdk.huawei;

import android.content.Intent;

import com.talrolix.sdk.account.User;

/**
 * HUAWEI ID sign-in for the SDK's login page.
 */
public interface IHuaWeiLoginClient {

    void loginFailed();

    void loginSuccess(User user);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void signIn();

    void signOut();
}
