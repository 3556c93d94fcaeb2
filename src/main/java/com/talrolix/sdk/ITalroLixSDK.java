/*
 * Declares the public SDK surface a host game calls: account login, guest check, logout and user
 * lookup, local notification scheduling, purchases, sharing, SKU queries for Google and Huawei
 * stores, message fetching and web account pages. It extends IRateAndCommentClient, so
 * rate-and-comment requests go through the same handle. Several methods (onActivityResult,
 * onRequestPermissionsResult, onNewIntent, onConfigurationChanged, onPause, onResume, onStop,
 * onDestroy) have the signatures of Android Activity callbacks, so an implementation sees those
 * events only if the host forwards them. Results come back asynchronously through listener
 * interfaces, most of them carrying org.json JSONObject payloads.
 */
package com.talrolix.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.talrolix.sdk.account.User;
import com.talrolix.sdk.callback.LoginListener;
import com.talrolix.sdk.callback.LogoutListener;
import com.talrolix.sdk.callback.PayListener;
import com.talrolix.sdk.callback.ShareListener;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;
import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.web.WebViewFragment;

import org.json.JSONObject;

/**
 * The TalroLixSDK Interface
 *
 */
public interface ITalroLixSDK extends IRateAndCommentClient {
    /**
     * Launch rate and comment reward
     */
    void launchRateAndFeedback();

    /**
     * @param taskId Custom ID that can be used to retrieve the scheduled notification
     * @param notifyId ID of the notification. Passing in the same ID will override any notification already opened with that ID.
     * @param notifyTitle The title of the notification
     * @param notifyText The text of the notification
     * @param assetsIcon If you add an icon in a folder such as /resources/drawable, then pass in the name of the icon file NOT including the extension.
     * @param action When clicked, notification performs this action.
     * @param repeat Repeat scheduled notification should start repeating after it has already been shown.
     * @param triggerInMinutes Value of how many minutes before showing the scheduled notification
     * @param repeatIntervalInMinutes Interval between notification repeats after it has already been shown, if repeat is set to be true
     */
    void addNotifyTask(String taskId, int notifyId, String notifyTitle, String notifyText, String assetsIcon, NotificationAction action, boolean repeat, int triggerInMinutes, int repeatIntervalInMinutes);

    /**
     * Cancel the notification with the specificed Tag
     * @param taskId Tag name that was used to schedule the notification
     */
    void cancelNotify(String taskId);

    /**
     * Cancel all notifications
     */
    void cancelAllNotify();

    void login(String channelCode, LoginListener loginListener);

    /**
     * The check reports through CheckGustListener as a single int code, not a user object.
     */
    void checkGuest(boolean guestLogin, CheckGustListener checkGustListener);

    boolean customService(boolean isReturnFacebook);

    void iniShortEdge();

    User getUser();

    User getUserFromDisk();

    void logout(String userId, LogoutListener logoutListener);

    void initSDK(Context context);

    WebViewFragment accountSetting();

    /**
     * All price data crosses this boundary as the String hwDrawPrice, next to the product and
     * order IDs; the outcome goes to PayListener.
     */
    void buyItem(String productId, String orderId, String hwDrawPrice, PayListener payListener);

    void onStop();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareText(String description, String channel, String url, ShareListener shareListener);

    /**
     * Same as the previous overload but with an extra imagePath, so callers pick the overload by
     * whether an image goes with the text.
     */
    void shareText(String description, String channel, String url, String imagePath, ShareListener shareListener);

    void sharePhoto(String image, String description, String channel, ShareListener shareListener);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * callName is passed through with the listener; results arrive as two JSONObjects, a result
     * object and a map of SKU details.
     */
    void getGoogleSkus(String callName, OnGetSkuListener onGetSkuListener);

    /**
     * OnGetHwSkuListener has the same shape as OnGetSkuListener but is a separate type, so a
     * Google listener cannot be passed here by mistake.
     */
    void getHuaweiSkus(String callName, OnGetHwSkuListener onGetSkuListener);

    String getUserSignInToken();

    void onResume();

    void setGameCaptureClickListener(String gameCaptureGuideUrl, final GameCaptureClickListener gameCaptureClickListener);

    void getCubeMsg(String identifyId, String messageTypeList, OnGetCubeMsgListener onGetMsgListener);

    void appRaise();

    /**
     * Receives the fetched message as CubeMsgData plus a JSONObject of extra fields.
     */
    interface OnGetCubeMsgListener {
        void onCubeMsg(CubeMsgData cubeMsgData, JSONObject extra);
    }

    interface OnGetSkuListener {
        void onCheckCallback(JSONObject result, JSONObject skuDetailBeansMap);
    }

    interface OnGetHwSkuListener {
        void onCheckCallback(JSONObject result, JSONObject skuDetailBeansMap);
    }

    interface CheckGustListener {
        void onCheckCallback(int code);
    }
}
