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
     * @param smallIcon Drawable id of the notification's small icon
     * @param notifyTitle The title of the notification
     * @param notifyText The text of the notification
     * @param pictureUrl URL of a picture that is downloaded and shown with the notification; empty for none
     * @param action When clicked, notification performs this action.
     * @param forceShow Whether a tap clears the notification
     * @param delaySeconds Value of how many seconds before showing the scheduled notification
     * @param repeatIntervalSeconds Interval in seconds between notification repeats after it has already been shown; 0 shows it once
     */
    void addNotifyTask(String taskId, int smallIcon, String notifyTitle, String notifyText, String pictureUrl, NotificationAction action, boolean forceShow, int delaySeconds, int repeatIntervalSeconds);

    /**
     * Cancel the notification with the specificed Tag
     * @param taskId Tag name that was used to schedule the notification
     */
    void cancelNotify(String taskId);

    /**
     * Cancel all notifications
     */
    void cancelAllNotify();

    void login(String requestId, LoginListener loginListener);

    /**
     * The check reports through CheckGustListener as a single int code, not a user object.
     */
    void checkGuest(boolean isShouldLaunchDialog, CheckGustListener checkGustListener);

    boolean customService(boolean isUsingIM);

    void iniShortEdge();

    User getUser();

    User getUserFromDisk();

    void logout(String requestId, LogoutListener logoutListener);

    void initSDK(Context context);

    WebViewFragment accountSetting();

    /**
     * The request id comes back in the JSON handed to PayListener with the outcome.
     */
    void buyItem(String productCode, String orderNum, String requestId, PayListener payListener);

    void onStop();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareText(String title, String msg, String requestId, ShareListener shareListener);

    /**
     * Same as the previous overload but with an extra imagePath, so callers pick the overload by
     * whether an image goes with the text.
     */
    void shareText(String title, String msg, String imgPath, String requestId, ShareListener shareListener);

    void sharePhoto(String imgPath, String extraText, String requestId, ShareListener shareListener);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * requestId is passed through with the listener; results arrive as two JSONObjects, the
     * object holding the skus and the response carrying the request id.
     */
    void getGoogleSkus(String requestId, OnGetSkuListener onGetSkuListener);

    /**
     * OnGetHwSkuListener has the same shape as OnGetSkuListener but is a separate type, so a
     * Google listener cannot be passed here by mistake.
     */
    void getHuaweiSkus(String requestId, OnGetHwSkuListener onGetSkuListener);

    String getUserSignInToken();

    void onResume();

    void setGameCaptureClickListener(String requestId, final GameCaptureClickListener gameCaptureClickListener);

    void getCubeMsg(String cubeMsgId, String requestId, OnGetCubeMsgListener onGetMsgListener);

    void appRaise();

    /**
     * Receives the fetched message as CubeMsgData plus the response JSONObject carrying the
     * request id.
     */
    interface OnGetCubeMsgListener {
        void onCubeMsg(CubeMsgData cubeMsgData, JSONObject response);
    }

    interface OnGetSkuListener {
        void onCheckCallback(JSONObject result, JSONObject response);
    }

    interface OnGetHwSkuListener {
        void onCheckCallback(JSONObject result, JSONObject response);
    }

    interface CheckGustListener {
        void onCheckCallback(int code);
    }
}
