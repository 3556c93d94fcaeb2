/*
 * Declares what the bridge and store clients may ask of a page host: screen controls (dialog,
 * close button, loading view, web view, language, closing), the host Activity, one getter per
 * sign-in client, and the billing client, which can be set, read directly or requested with a
 * listener.
 */
package com.talrolix.sdk.web;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.talrolix.sdk.facebook.IFacebookClient;
import com.talrolix.sdk.google.IGooglePlayGameClient;
import com.talrolix.sdk.google.IGoogleSignInClient;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.huawei.IHuaWeiLoginClient;
import com.talrolix.sdk.talrolix.ITalroLixLoginClient;
import com.talrolix.sdk.talrolix.mission.ICubeFragment;

/**
 * The host of one SDK web page, as seen by the bridge (JsApi) and the store clients.
 */
public interface IWebViewActivity {

    /**
     * A callback pair that is the parameter type of the listener-taking billing getter:
     * initSuccess receives a billing client, and dismissDialog is a separate hook.
     */
    interface IGoolgePlayBillingInitListener {
        void initSuccess(IGooglePlayBillingClient client);

        void dismissDialog();
    }

    void dismissDialog();

    void hideActionBarClose();

    void showActionBarClose();

    void changeLanguage(String lang);

    void showWebView();

    void hideLoading();

    Activity getContextx();

    void close();

    void showLogMsg(String msg);

    IGoogleSignInClient getGoogleSignInClient();

    IHuaWeiLoginClient getHuaweiSignInClient();

    IHuaWeiIAPClient getHuaWeiIapClient();

    IGooglePlayGameClient getGooglePlayGameSignInClient();

    IFacebookClient getFacebookClient();

    ITalroLixLoginClient getTalroLixLoginClient();

    void setGooglePlayBillingClient(IGooglePlayBillingClient client);

    IGooglePlayBillingClient getGooglePlayBillingClient(IGoolgePlayBillingInitListener listener);

    IGooglePlayBillingClient getGooglePlayBillingClient();

    FragmentManager getChildWebFragmentManager();

    ICubeFragment getICubeFragment();
}
