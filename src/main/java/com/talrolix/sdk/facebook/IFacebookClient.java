package com.talrolix.sdk.facebook;

import android.content.Intent;

import com.talrolix.sdk.account.User;
import com.talrolix.sdk.web.IJsApi;

import java.util.List;

/**
 * Facebook login and share for the SDK's web pages and the game's share sheet.
 */
public interface IFacebookClient {

    void clickPostPhoto(List<String> conentUrls, ShareListener shareListener);

    void login();

    void loginFailed();

    void loginSuccess(User user);

    void logout();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setiJsApi(IJsApi iJsApi);

    void shareLinkContent(String uri, ShareListener shareListener);

    /**
     * Hears how a Facebook share ended.
     */
    interface ShareListener {
        void shareSuccess();

        void shareFail();
    }
}
