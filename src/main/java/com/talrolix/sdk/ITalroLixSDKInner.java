/*
 * Package-private contract for SDK internals: it holds the Context and Activity, runs login and
 * logout without listeners, controls the overlay menu and mission page, and opens the in-SDK web
 * pages, each returned as a WebViewFragment. It also has Facebook and WeChat share helpers and a
 * hook that forwards activity results to the share dialog.
 */
package com.talrolix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talrolix.sdk.web.WebViewFragment;

import java.util.List;

interface ITalroLixSDKInner {
    Context getContext();

    void setContext(Context context);

    void login();

    void logout();

    Activity getActivity();

    boolean customService(boolean isUsingIM);

    void setLanguage(String language);

    ISystemOverlayMenu getSystemOverlayMenu();

    void showNormalMessage(String message);

    void launchMissionPage();

    void closeMissionPage();

    void refreshMenuButton();

    void closeMenu();

    boolean isNetworkConnected();

    void screenCapture();

    void openMenu();

    WebViewFragment accountSetting();

    WebViewFragment userInfo();

    WebViewFragment newList();

    WebViewFragment rankList();

    WebViewFragment gameDetail(int gameId);

    WebViewFragment taskCenter();

    WebViewFragment achievement();

    WebViewFragment referralPage();

    void shareFacebookImg(List<String> imageUrls);

    void shareFacebookContentLink(String contentUrl);

    void shareWeb2WXTimeLine(String url, String title, String desc, Bitmap thumb);

    void shareText2WXTimeLine(String text);

    void onActivityResult2ShareDialog(int requestCode, int resultCode, Intent data);
}
