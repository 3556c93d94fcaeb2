package com.talrolix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import bolts.AppLinks;

import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.event.EventConstant;
import com.talrolix.sdk.callback.LoginListener;
import com.talrolix.sdk.callback.LogoutListener;
import com.talrolix.sdk.callback.PayListener;
import com.talrolix.sdk.callback.ShareListener;
import com.talrolix.sdk.chatui.enity.MessageEvent;
import com.talrolix.sdk.chatui.ui.activity.IMNewActivity;
import com.talrolix.sdk.talrolix.GuideFragment;
import com.talrolix.sdk.talrolix.acemsg.AceMsg;
import com.talrolix.sdk.talrolix.acemsg.CubeMsg;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;
import com.talrolix.sdk.talrolix.mission.CubeFragment;
import com.talrolix.sdk.talrolix.mission.GetRateAwardFragment;
import com.talrolix.sdk.talrolix.notify.InotifyClient;
import com.talrolix.sdk.talrolix.notify.NotifyClientBroadcast;
import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.talrolix.sdk.data.CheckGuestResponse;
import com.talrolix.sdk.data.RegsiterPushTokenRequest;
import com.talrolix.sdk.data.UUIDResultData;
import com.talrolix.sdk.exception.MyException;
import com.talrolix.sdk.exception.UploadExceptionLog;
import com.talrolix.sdk.facebook.FacebookClient;
import com.talrolix.sdk.facebook.IFacebookClient;
import com.talrolix.sdk.google.billing.GooglePlayBillingClient;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.huawei.HuaWeiIAPClient;
import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.screencapture.FileUtil;
import com.talrolix.sdk.screencapture.GlobalScreenShot;
import com.talrolix.sdk.screencapture.ScreenCaptureClient;
import com.talrolix.sdk.service.NotificationMonitor;
import com.talrolix.sdk.share.BottomShareDialogView;
import com.talrolix.sdk.share.WxShareUtils;
import com.talrolix.sdk.storage.SharePreferenceCubeMessageStorage;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.IpUtils;
import com.talrolix.sdk.uitl.LanguageType;
import com.talrolix.sdk.uitl.PermissionUtils;
import com.talrolix.sdk.view.FloatingTipsView;
import com.talrolix.sdk.view.FloatingTipsViewNew;
import com.talrolix.sdk.view.IFloatingNotifyView;
import com.talrolix.sdk.view.TipsViewMsgDispatcher;
import com.talrolix.sdk.web.IWebViewActivity;
import com.talrolix.sdk.web.ResponseClient;
import com.talrolix.sdk.web.WebViewFragment;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements both the public ITalroLixSDK and the internal ITalroLixSDKInner view over one object,
 * so getInstance and getInstanceInternal return the same instance and state set through one view
 * is seen through the other.
 */
public class TalroLixSDKClient implements ITalroLixSDK, ITalroLixSDKInner {
    private static String TAG = TalroLixSDKClient.class.getSimpleName();

    /**
     * Game-supplied callbacks; each is replaced only when a non-null listener is passed to the
     * matching call, so passing null keeps whichever listener was stored before.
     */
    private LoginListener normalLoginListener;
    private LogoutListener normalLogoutListener;
    private PayListener normalPayListener;
    private ShareListener shareListener;
    /**
     * Host context; getActivity returns it only when it is an Activity, and every method that
     * shows a fragment casts it to AppCompatActivity, so those methods need an AppCompatActivity
     * here.
     */
    private Context activity;
    /**
     * References to open web dialogs, kept so that activity results, permission results and
     * onDestroy can be forwarded to them; each reference is cleared by the close listener of its
     * fragment.
     */
    private WebViewFragment webViewFragmentLogin;
    /**
     * Non-null while a payment page is open; buyItem opens no second payment page while it is set,
     * and onStop closes it.
     */
    private WebViewFragment webViewFragmenInap;
    private WebViewFragment webViewFragmenUserInfo;
    private DialogFragment cubeFragment;
    private BottomShareDialogView dialogView;
    private InotifyClient inotifyClient;
    private GuideFragment guideFragment;
    /**
     * Guards attachMenu so the overlay is attached only once; it is set on the UI thread by
     * attachFloatMenu and reset by detachFloatMenu.
     */
    private boolean isFloatMenuAttach = false;
    private IFacebookClient iFacebookClient;
    private ISystemOverlayMenu iSystemOverlayMenu;
    private WebViewFragment webViewFragmentUserInfoInspect;

    /**
     * Guest-check callback of the call that opened the pre-logout page; handler message 12 answers
     * it with the page's choice.
     */
    private ITalroLixSDK.CheckGustListener checkGustListener;
    private GameCaptureClickListener gameCaptureClickListener;
    private ScreenCaptureClient screenCaptureClient;
    private IHuaWeiIAPClient iHuaWeiIAPClient;

    /**
     * One builder per kind of operation, created fresh with the caller's request id at the start
     * of each call; outcomes set result and error on it and build the JSON handed to listeners, so
     * a second call of the same kind replaces the request id of one still pending.
     */
    private ResponseClient.Builder loginResponseBuilder;
    private ResponseClient.Builder logoutResponseBuilder;
    private ResponseClient.Builder payResponseBuilder;
    private ResponseClient.Builder shareResponseBuilder;
    private ResponseClient.Builder gameCaptureMsgResponseBuilder;
    private ResponseClient.Builder getSkusResponseBuilder;
    private ResponseClient.Builder getCubeMsgResponseBuilder;

    private IRateAndCommentClient iRateAndCommentClient;
    private TipsViewMsgDispatcher tipsViewMsgDispatcher;
    /**
     * Reset to false whenever a share dialog opens and set true by every success path; shareMsg's
     * dismiss listener reports shareFail only while it is still false.
     */
    private boolean isShared;
    /**
     * Arguments of a share held while the storage-permission request with code 1 is pending;
     * onRequestPermissionsResult replays shareImage with them when permission is granted.
     */
    private ShareListener shareListenerTemp;
    private String imgPathTemp;
    private String extraTextTemp;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Request code that onActivityResult matches for the screen-capture permission result.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 18;
    private ScreenCaptureClient.OnCaptureListener mOnCaptureListener;
    /**
     * Deep-link URI taken from the last intent seen by onNewIntent; the login-success handler
     * opens customer-service chat when its host is customer.service and then clears it.
     */
    private Uri data;
    /**
     * Set by login(requestId, listener) so repeat calls are dropped while a sign-in is underway;
     * cleared when a login outcome arrives, listener or not, and in onDestroy.
     */
    private boolean isLoginIng = false;

    /**
     * Holder idiom: the nested class, and with it the single instance, is initialised on the first
     * access from getInstance or getInstanceInternal, and JVM class initialisation makes that
     * creation thread-safe.
     */
    protected static class TalroLixSDKClientInternal {
        private static TalroLixSDKClient talroLixSDK = new TalroLixSDKClient();
    }

    /**
     * Private so the holder's instance is the only one that exists.
     */
    private TalroLixSDKClient() {

    }

    public static ITalroLixSDK getInstance() {
        return TalroLixSDKClientInternal.talroLixSDK;
    }

    public static ITalroLixSDKInner getInstanceInternal() {
        return TalroLixSDKClientInternal.talroLixSDK;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first touches the holder
     * class, normally the main thread, so all outcome handling below runs on that thread. Messages
     * reach it because initSDKx installs it on TalroLixApplication.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the outcome: 7 sign-out, 4 sign-in success, 5 sign-in failure, 8
            // and 9 payment success and failure, 10 and 11 token check passed or failed, 12 guest
            // check; any other code is ignored.
            switch (msg.what) {
                case Constant.HANDLER_MSG_WHAT_LOGOUT:
                    CrzyLog.d(TAG, "logout");
                    // The full logout runs first, clearing the stored account and hiding the menu,
                    // before the login listener hears hadLogout with a success JSON built from the
                    // current login builder.
                    logout();
                    if (null != loginResponseBuilder) {
                        loginResponseBuilder.setResult(true);
                        loginResponseBuilder.setError(null);
                    }

                    if (normalLoginListener != null) {
                        JSONObject jsonObject = (null == loginResponseBuilder) ? null
                                : loginResponseBuilder.build().getLoginResponse();
                        CrzyLog.d(TAG, "hadLogout " + jsonObject);
                        normalLoginListener.hadLogout(jsonObject);
                        isLoginIng = false;
                    }
                    break;
                // Sign-in finished: the listener gets loginSuccess with the new sign-in token,
                // then the welcome tip, message sync, login-time records, billing setup,
                // push-token registration and any deferred deep link follow in that order.
                case Constant.HANDLER_MSG_WHAT_LOGIN_SUCCESS:
                    CrzyLog.d(TAG, "login success");
                    if (null != loginResponseBuilder) {
                        loginResponseBuilder.setResult(true);
                        loginResponseBuilder.setError(null);
                    }

                    // Read from AccountManager, which by this point holds the newly signed-in
                    // user; the same object supplies the token for the listener and the name for
                    // the tip.
                    User user = AccountManager.getInstance().getUser();
                    if (normalLoginListener != null) {
                        JSONObject jsonObject = (null == loginResponseBuilder) ? null
                                : loginResponseBuilder.build().getLoginResponse();
                        CrzyLog.w(TAG, "loginSuccess " + jsonObject);
                        normalLoginListener.loginSuccess(user.getSignInToken(), jsonObject);
                    }
                    isLoginIng = false;

                    // The tip needs a WindowManager, so it is skipped when the context is not an
                    // Activity; the float menu is attached and shown, and the message loop
                    // started, only from the tip's callback once it has displayed.
                    if (null != getActivity()) {
                        final String tipText = getContext().getResources().getString(R.string.tips_login_success_welcome_back);
                        final IFloatingNotifyView iFloatingNotifyView = new FloatingTipsViewNew.Builder(getContext())
                                .setWindowManager(getActivity().getWindowManager())
                                .build();
                        iFloatingNotifyView.showLoginMessage(tipText + " " + user.getUserName(), new IFloatingNotifyView.ITipShow() {
                            @Override
                            public void tipShowCallback() {
                                CrzyLog.d(TAG, "tipShowCallback");
                                attachFloatMenu();
                                showFloatMenu();
                                iFloatingNotifyView.destroyViews();
                                // The message loop and the tip dispatcher start only when an
                                // access token is present; the dispatcher is created once and then
                                // reused, the same rule initSDK follows.
                                if (null != AccountManager.getInstance().getUser().getAccessToken()) {
                                    AceMsg.getInstance().startMessageLoop();
                                    if (null == tipsViewMsgDispatcher) {
                                        tipsViewMsgDispatcher = new TipsViewMsgDispatcher(getContext());
                                    }
                                }
                            }
                        });
                    }

                    // A failed message sync is only logged, so it never stops the rest of the
                    // sign-in handling.
                    try {
                        CubeMsg.getCubeMsgInstance().synCubeMsg();
                    } catch (MyException e) {
                        CrzyLog.d(TAG, e.getMessage());
                    }
                    // Saves a true flag under the key cube_msg_delay_time and commits the storage
                    // straight away, before the login time is recorded.
                    SharePreferenceCubeMessageStorage.getSpStorage().saveFirstDelayTime("cube_msg_delay_time", true);
                    SharePreferenceCubeMessageStorage.getSpStorage().commit();
                    // The login time is kept both persistently through AccountManager and in
                    // memory in Constant.last_login_time.
                    AccountManager.getInstance().saveLoginTime(System.currentTimeMillis());
                    Constant.last_login_time = System.currentTimeMillis();
                    // Billing setup and push-token registration both need the signed-in user, so
                    // they run here whenever initSDKx had no token to run billing setup itself.
                    initPayProcedure();

                    getFcmTokenAndSend();
                    // A customer.service link saved by switch2CSFromFCM while nobody was signed in
                    // is opened now that a user exists, then cleared so it opens only once.
                    if (null != data) {
                        if ("customer.service".equals(data.getHost())) {
                            customService(true);
                            data = null;
                        }
                    }
                    break;
                // Sign-in failed: the builder gets result false and error text "error", and
                // loginFail receives the same text with the built JSON.
                case Constant.HANDLER_MSG_WHAT_LOGIN_FAIL:
                    CrzyLog.d(TAG, "login fail");
                    if (null != loginResponseBuilder) {
                        loginResponseBuilder.setResult(false);
                        loginResponseBuilder.setError("error");
                    }
                    if (normalLoginListener != null) {
                        JSONObject jsonObject = (null == loginResponseBuilder) ? null
                                : loginResponseBuilder.build().getLoginResponse();
                        CrzyLog.d(TAG, "loginFail " + jsonObject);
                        normalLoginListener.loginFail("error", jsonObject);
                    }
                    isLoginIng = false;
                    break;
                // Payment succeeded: msg.obj carries the payment information string that is passed
                // to paySuccess alongside the JSON from the pay builder.
                case Constant.HANDLER_MSG_WHAT_PAY_SUCCESSED:
                    if (msg == null) {
                        return;
                    }
                    CrzyLog.d(TAG, "pay success 支付成功");
                    // The cast requires msg.obj to be a String or null; any other object type
                    // throws ClassCastException here.
                    String payInfo = (String) msg.obj;
                    CrzyLog.d(TAG, "pay token = " + payInfo);
                    if (null != payResponseBuilder) {
                        payResponseBuilder.setResult(true);
                        payResponseBuilder.setError(null);
                    }
                    if (normalPayListener != null) {
                        JSONObject jsonObject = (null == payResponseBuilder) ? null
                                : payResponseBuilder.build().getLoginResponse();
                        CrzyLog.d(TAG, "paySuccess " + jsonObject);
                        normalPayListener.paySuccess(payInfo, jsonObject);
                    }

                    break;
                // Payment failed: the pay builder gets result false with error "error", and
                // payFail receives the same text.
                case Constant.HANDLER_MSG_WHAT_PAY_FAILED:
                    CrzyLog.d(TAG, "pay fail 支付失败");
                    if (null != payResponseBuilder) {
                        payResponseBuilder.setResult(false);
                        payResponseBuilder.setError("error");
                    }

                    if (normalPayListener != null) {
                        JSONObject jsonObject = (null == payResponseBuilder) ? null
                                : payResponseBuilder.build().getLoginResponse();
                        CrzyLog.d(TAG, "payFail " + jsonObject);
                        normalPayListener.payFail("error", jsonObject);
                    }

                    break;
                // The stored token was confirmed: accountInspectSuccess is reported and the float
                // menu is attached and shown, though no welcome tip appears on this path.
                case Constant.HANDLER_MSG_WHAT_INSPECT_ACCOUNT_SUCCESSED:
                    CrzyLog.d(TAG, "inspect account success token 成功");

                    if (null != loginResponseBuilder) {
                        loginResponseBuilder.setResult(true);
                        loginResponseBuilder.setError(null);
                    }
                    if (normalLoginListener != null) {
                        JSONObject jsonObject = (null == loginResponseBuilder) ? null
                                : loginResponseBuilder.build().getLoginResponse();
                        CrzyLog.d(TAG, "accountInspectSuccess" + jsonObject);
                        normalLoginListener.accountInspectSuccess(jsonObject);
                    }
                    isLoginIng = false;
                    attachFloatMenu();
                    showFloatMenu();
                    break;

                // The stored token was rejected, so the account is cleared and the login page
                // opened; isLoginIng stays set until the new attempt reports an outcome.
                case Constant.HANDLER_MSG_WHAT_INSPECT_ACCOUNT_FAILED:
                    CrzyLog.d(TAG, "inspect account failed token失效");
                    logout();
                    login();
                    break;
                // Guest-check result: arg1 is passed unchanged to the stored guest listener, if
                // one is held.
                case Constant.HANDLER_MSG_WHAT_CHECK_GUEST:
                    CrzyLog.d(TAG, "check guest");
                    if (checkGustListener != null) {
                        checkGustListener.onCheckCallback(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only stores the reference; initSDK calls it, so before that every method sees a null context
     * and getActivity returns null.
     */
    @Override
    public void setContext(Context context) {
        this.activity = context;
    }

    /**
     * Asks the server for a device UUID when none is stored, even with a null context; with a
     * context it then registers this object with EventBus, reads the game configuration from
     * resources, runs initSDKx, and resumes the message loop for an existing session.
     */
    @Override
    public void initSDK(Context context) {
        CrzyLog.d(TAG, "initSDK");
        String uuid = AccountManager.getInstance().getUUid();
        if (TextUtils.isEmpty(uuid)) {
            getUUid();
        }
        if (null == context) {
            return;
        }
        EventBus.getDefault().register(this);
        setContext(context);

        // parseConfig throws when a resource name is missing; the exception is printed and
        // initialisation continues with whatever Constant fields were assigned before the failing
        // lookup.
        try {
            parseConfig(getContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        initSDKx(getContext());
        // A token surviving from an earlier session starts the message loop and the tip dispatcher
        // immediately, exactly as the login-success handler does after a fresh sign-in.
        if (null != AccountManager.getInstance().getUser().getAccessToken()) {
            AceMsg.getInstance().startMessageLoop();
            if (null == tipsViewMsgDispatcher) {
                tipsViewMsgDispatcher = new TipsViewMsgDispatcher(getContext());
            }
        }
    }

    /**
     * Second stage of initialisation: installs the handler, creates the overlay menu and rate
     * client, reads deep links, records analytics, uploads logs, measures the notch, stores
     * version codes, applies the language, creates the notification client, restores billing and
     * builds the Facebook client. It returns early, skipping everything after the handler step,
     * when there is neither an application object nor an Activity context.
     */
    private void initSDKx(Context context) {
        CrzyLog.d(TAG, "initSDKx");
        iSystemOverlayMenu = new SystemOverlayMenu();
        // The handler is the only route by which sign-in and payment outcomes reach this class;
        // the fallback casts the Activity's Application, which therefore must be a
        // TalroLixApplication.
        if (null != TalroLixApplication.getApplication()) {
            TalroLixApplication.getApplication().setHandler(handler);
        } else {
            if (getActivity() == null) {
                return;
            }
            ((TalroLixApplication) getActivity().getApplication())
                    .setHandler(handler);
        }

        iRateAndCommentClient = new RateAndCommentClient(context);
        registerDynamicLinkCallback();
        registerFacebookApplink();
        CrzyCubeAnalyticsProxy.getInstance(context).setProperties(
                EventConstant.KEY_IP, IpUtils.getIPAddress(context));
        CrzyCubeAnalyticsProxy.getInstance(context)
                .addCrzyCubeAnalyticsEvent(EventConstant.TRANSACTION_OPEN_APP);

        // Exception logs are uploaded at most once per Constant.ONE_SEC interval, measured from
        // the saved last-upload time; the current time is saved as soon as the upload has been
        // started.
        long currentTime = System.currentTimeMillis();
        if (currentTime > (AccountManager.getInstance().getLastLogUploadTime() + Constant.ONE_SEC)) {
            UploadExceptionLog.uploadLog(context);
            AccountManager.getInstance().saveLastLogUploadTime(currentTime);
        }
        
        // Measures the cutout inset for the current orientation; onConfigurationChanged and
        // iniShortEdge repeat this later.
        getNotchParams(context.getResources().getConfiguration().orientation);

        // The stored version code is moved into the previous-version slot before
        // Constant.VERSION_CODE is saved, so after an upgrade both the old and the new code are on
        // record.
        int SDKVersionCode = AccountManager.getInstance().getSDKVersionCode();
        AccountManager.getInstance().saveSDKPreVersionCode(SDKVersionCode);
        AccountManager.getInstance().saveSDKVersionCode(Constant.VERSION_CODE);
        initLanguage();
        inotifyClient = new NotifyClientBroadcast(context);
        // Billing setup only runs here with a non-empty token; otherwise handler message 4
        // performs it after sign-in.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getUser().getAccessToken())) {
            initPayProcedure();
        }
        try {
            CubeMsg.getCubeMsgInstance().synCubeMsg();
        } catch (MyException e) {
            CrzyLog.d(TAG, e.getMessage());
        }

        // The Facebook client needs an Activity; without one, shareFacebookContentLink,
        // shareFacebookImg and activity-result forwarding to it do nothing.
        if (null != getActivity()) {
            iFacebookClient = FacebookClient.getFacebookClient(getActivity());
        }
    }

    /**
     * Fetches the Firebase instance token asynchronously; success passes it to
     * sendRegistrationToServer, which applies its own sign-in checks, and failure is only logged.
     */
    private void getFcmTokenAndSend() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            CrzyLog.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult().getToken();
                        String msg = "firebase token = " + token;
                        CrzyLog.d(TAG, msg);
                        sendRegistrationToServer(token);
                    }
                });
    }


    /**
     * Requests a device UUID from the mission service; it is saved only for HTTP 200 with payload
     * code 1, and a null result object saves a null UUID. A network failure is only logged, so
     * initSDK will ask again on the next launch while none is stored.
     */
    private void getUUid() {
        TalroLixApplication.getApplication().getMissionService()
                .getDeviceUuid().enqueue(new retrofit2.Callback<UUIDResultData>() {
            @Override
            public void onFailure(Call<UUIDResultData> call, Throwable t) {
                CrzyLog.d(TAG, t.getMessage());
            }

            @Override
            public void onResponse(Call<UUIDResultData> call, Response<UUIDResultData> response) {
                if (null == response) {
                    return;
                }
                int code = response.code();
                if (code != 200) {
                    return;
                }
                UUIDResultData uuidResultData = response.body();
                if (uuidResultData == null) {
                    return;
                }
                if (uuidResultData.code == 1) {
                    String uuid = null;
                    if (null != uuidResultData.result) {
                        uuid = uuidResultData.result.uuid;
                    }
                    AccountManager.getInstance().saveUUid(uuid);
                    AccountManager.getInstance().getUUid();
                }

            }
        });
    }

    /**
     * Re-applies the saved SDK language through setLanguage, which also refreshes
     * Constant.language; it does nothing before a context is set.
     */
    private void initLanguage() {
        CrzyLog.w(TAG, "initLanguage");
        if (getContext() == null) {
            return;
        }
        String language = AccountManager.getInstance().getSDKLanguage();
        setLanguage(language);

    }

    /**
     * Sets Constant.safeInsect to the cutout inset on the relevant edge, only on API 28 and later;
     * on older versions the value is left unchanged. The read is posted to the decor view because
     * getRootWindowInsets returns null until the view is attached.
     */
    private void getNotchParams(final int orientation) {
        if (null == getActivity()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = getActivity().getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    int versionCode = Build.VERSION.SDK_INT;
                    if (versionCode < Build.VERSION_CODES.M) {

                    } else if (versionCode < Build.VERSION_CODES.P) {
                    } else {
                        // Portrait uses the top inset, or the bottom one when the top is 0: top 80
                        // and bottom 0 give 80, top 0 and bottom 60 give 60; no cutout rectangles
                        // give 0.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            WindowInsets windowInsets = decorView.getRootWindowInsets();
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout == null || displayCutout.getBoundingRects().size() == 0) {
                                Constant.safeInsect = 0;
                            } else {
                                Constant.safeInsect = (displayCutout.getSafeInsetTop() == 0) ? displayCutout.getSafeInsetBottom() : displayCutout.getSafeInsetTop();
                            }

                        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Landscape uses the left inset unless it is 0, then the right one:
                            // left 0 and right 96 give 96, left 72 gives 72; no cutout gives 0.
                            WindowInsets windowInsets = decorView.getRootWindowInsets();
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout == null || displayCutout.getBoundingRects().size() == 0) {
                                Constant.safeInsect = 0;
                            } else {
                                int left = displayCutout.getSafeInsetLeft();
                                int right = displayCutout.getSafeInsetRight();
                                Constant.safeInsect = (left == 0) ? right : left;
                            }
                        }
                    }

                }
            });
        }

    }

    /**
     * Opens the user-info inspection page and keeps it in webViewFragmentUserInfoInspect so
     * activity results and onDestroy reach it; the returned page path is only used for logging.
     */
    private String initUserInfoInspectFragment() {
        webViewFragmentUserInfoInspect = null;
        String page = "/userinfoinspect_wv";
        webViewFragmentUserInfoInspect = WebViewFragment.getInstance(page);
        webViewFragmentUserInfoInspect.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
            @Override
            public void onWebFragmentClose() {
                webViewFragmentUserInfoInspect = null;
                // Checked after the page's own outcome (message 10 or 11) is handled: a page closed
                // without one ends the login as failed (message 5).
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoginIng && webViewFragmentLogin == null) {
                            handler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
                        }
                    }
                });
            }
        });
        webViewFragmentUserInfoInspect.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");

        return page;
    }

    /**
     * Reached from login(requestId, listener) when no access token is stored.
     */
    private void inspectAccount() {
        CrzyLog.w(TAG, "inspectAccount");
        String url = initUserInfoInspectFragment();
        CrzyLog.d(TAG, url);
    }

    /**
     * Game-facing sign-in: calls made while a sign-in is already underway are dropped. With no
     * stored token it opens the inspection page and the outcome arrives later through the handler;
     * with a token it reports loginSuccess at once with the stored sign-in token, without opening
     * any page.
     */
    @Override
    public void login(String requestId, LoginListener loginListener) {
        CrzyLog.w(TAG, "login LoginListener requestId = " + requestId);
        if (isLoginIng) {
            return;
        }
        isLoginIng = true;
        if (loginListener != null) {
            this.normalLoginListener = loginListener;
        }
        // A new builder per call so the JSON handed back carries this call's request id.
        loginResponseBuilder = new ResponseClient.Builder();
        loginResponseBuilder.setRequestId(requestId);

        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            inspectAccount();
        } else {
            if (normalLoginListener != null) {
                loginResponseBuilder.setResult(true);
                loginResponseBuilder.setError(null);
                JSONObject jsonObject = (null == loginResponseBuilder) ? null
                        : loginResponseBuilder.build().getLoginResponse();
                CrzyLog.w(TAG, "loginSuccess " + jsonObject);
                normalLoginListener.loginSuccess(AccountManager.getInstance().getUser().getSignInToken(), jsonObject);
            }
            isLoginIng = false;
        }
    }

    /**
     * Opens the login page directly, leaving listeners and isLoginIng untouched; handler message
     * 11 uses it after a rejected token. A page that closes while that login is still in progress
     * ends it as failed (message 5).
     */
    @Override
    public void login() {
        CrzyLog.w(TAG, "login");
        webViewFragmentLogin = null;
        String page = "/login_wv_checkglobalnet";
        webViewFragmentLogin = WebViewFragment.getInstance(page);
        webViewFragmentLogin.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
            @Override
            public void onWebFragmentClose() {
                webViewFragmentLogin = null;
                if (isLoginIng) {
                    handler.sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
                }
            }
        });
        webViewFragmentLogin.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        CrzyLog.d(TAG, page);

    }

    /**
     * Returns null when no token is stored and also drops the logout listener. The page reuses the
     * webViewFragmentLogin field, so activity results and onDestroy reach it just as they reach
     * the login page.
     */
    @Override
    public WebViewFragment accountSetting() {
        CrzyLog.w(TAG, "accountSetting");
        closeLogingAndIapWebFragment();
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            normalLogoutListener = null;
            return null;
        }
        WebViewFragment webViewFragment = null;
        String page = "/accountsetting_wv";
        webViewFragmentLogin = WebViewFragment.getInstance(page);
        webViewFragmentLogin.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
            @Override
            public void onWebFragmentClose() {
                webViewFragmentLogin = null;
            }
        });
        webViewFragmentLogin.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        webViewFragment = webViewFragmentLogin;
        CrzyLog.d(TAG, page);
        return webViewFragment;
    }

    private void closeLogingAndIapWebFragment() {
    }

    /**
     * With no token it only drops the logout listener, so no logoutSuccess is sent. Otherwise it
     * records a logout analytics event, removes the stored account and login type, reports
     * logoutSuccess once and drops the listener, then hides and detaches the float menu.
     */
    @Override
    public void logout() {
        CrzyLog.w(TAG, "logout");
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            if (null == getActivity()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            normalLogoutListener = null;
            return;
        }
        // The user's ids and name are collected before removeUserAccount runs, so the analytics
        // event describes the user being signed out.
        Map<String, String> value = new HashMap<>();
        value.put("gameUserId", String.valueOf(AccountManager.getInstance().getUser().getDefaultGameUserId()));
        value.put("username", AccountManager.getInstance().getUser().getUserName());
        value.put("logoutDateTime ", CrzyUtils.getCurrentTime());
        CrzyCubeAnalyticsProxy.getInstance(getContext())
                .addCrzyCubeAnalyticsEventWithParameterVK(value,
                        EventConstant.TRANSACTION_LOGOUT, EventConstant.STATUS_CLICK);
        AccountManager.getInstance().removeUserAccount();
        AccountManager.getInstance().removeLoginType();

        if (normalLogoutListener != null) {
            if (null != logoutResponseBuilder) {
                logoutResponseBuilder.setResult(true);
                logoutResponseBuilder.setError(null);
            }
            JSONObject jsonObject = (null == logoutResponseBuilder) ? null
                    : logoutResponseBuilder.build().getLoginResponse();
            CrzyLog.w(TAG, "logoutSuccess " + jsonObject);
            normalLogoutListener.logoutSuccess(jsonObject);
            normalLogoutListener = null;
        }

        hideFloatMenu();
        detachFloatMenu();
    }

    /**
     * Stores the listener and a builder with the request id, then runs logout(), which uses and
     * clears that listener.
     */
    @Override
    public void logout(String requestId, LogoutListener logoutListener) {
        CrzyLog.w(TAG, "logout logoutListener requestId = " + requestId);
        if (logoutListener != null) {
            this.normalLogoutListener = logoutListener;
        }
        logoutResponseBuilder = new ResponseClient.Builder();
        logoutResponseBuilder.setRequestId(requestId);
        logout();
    }

    /**
     * Pages opened this way are shown without keeping a reference, so activity results, permission
     * results and onDestroy are not forwarded to them; returns null when no token is stored.
     */
    @Override
    public WebViewFragment newList() {
        CrzyLog.w(TAG, "newList");
        closeLogingAndIapWebFragment();
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return null;
        }
        WebViewFragment webViewFragment = null;
        String page = "/newslist_wv";
        webViewFragment = WebViewFragment.getInstance(page);
        webViewFragment.show(
                ((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        CrzyLog.d(TAG, page);
        return webViewFragment;
    }

    /**
     * Same pattern as newList: no token gives null, and the fragment is returned but not tracked.
     */
    @Override
    public WebViewFragment rankList() {
        CrzyLog.w(TAG, "rankList");
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return null;
        }
        WebViewFragment webViewFragment = null;
        String page = "/ranklist_wv";
        webViewFragment = WebViewFragment.getInstance(page);
        webViewFragment.show(
                ((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        CrzyLog.d(TAG, page);
        return webViewFragment;
    }

    /**
     * Unlike newList, a missing token also shows the sign-in toast before returning null.
     */
    @Override
    public WebViewFragment achievement() {
        CrzyLog.w(TAG, "achievement");
        closeLogingAndIapWebFragment();
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            String tipsViewMsg = getContext().getResources().getString(R.string.tips_login);
            Toast.makeText(getContext(), tipsViewMsg, Toast.LENGTH_SHORT).show();
            return null;
        }
        WebViewFragment webViewFragment = null;
        String page = "/achievement_wv";
        webViewFragment = WebViewFragment.getInstance(page);
        webViewFragment.show(
                ((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        CrzyLog.d(TAG, page);
        return webViewFragment;
    }

    /**
     * Kept in webViewFragmenUserInfo, unlike most pages, so permission and activity results are
     * forwarded to it until it closes.
     */
    @Override
    public WebViewFragment userInfo() {
        CrzyLog.w(TAG, "userInfo");
        closeLogingAndIapWebFragment();
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return null;
        }
        WebViewFragment webViewFragment = null;
        String page = "/userinfo_wv";
        webViewFragmenUserInfo = WebViewFragment.getInstance(page);
        webViewFragmenUserInfo.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
            @Override
            public void onWebFragmentClose() {
                webViewFragmenUserInfo = null;
            }
        });
        webViewFragmenUserInfo.show(
                ((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        webViewFragment = webViewFragmenUserInfo;
        CrzyLog.d(TAG, page);
        return webViewFragment;
    }

    /**
     * The game id becomes part of the path, so 42 opens /gamedetail/42; a missing token shows the
     * sign-in toast.
     */
    @Override
    public WebViewFragment gameDetail(final int gameId) {
        CrzyLog.w(TAG, "gameDetail");
        closeLogingAndIapWebFragment();
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            String tipsViewMsg = getContext().getResources().getString(R.string.tips_login);
            Toast.makeText(getContext(), tipsViewMsg, Toast.LENGTH_SHORT).show();
            return null;
        }
        WebViewFragment webViewFragment = null;
        String page = "/gamedetail/" + gameId;
        webViewFragment = WebViewFragment.getInstance(page);
        webViewFragment.show(
                ((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        CrzyLog.d(TAG, page);
        return webViewFragment;
    }

    /**
     * Needs an Activity; InAppReviewHelper then displays the review flow.
     */
    @Override
    public void appRaise() {
        if (null == getActivity()) {
            return;
        }
        InAppReviewHelper inAppReviewHelper = new InAppReviewHelper(getActivity());
        inAppReviewHelper.displayInAppReview();
    }

    /**
     * Ignored with no token or a null product code. Builds the pay page query from the arguments
     * and Constant values concatenated as they are: productCode gem_1, orderNum A100,
     * payGameChannelId 2, payGameId 7 and currency USD give
     * /pay_wv?productCode=gem_1&gameChannelId=2&gameOrderNo=A100&gameId=7&channelCurrencyCode=USD.
     */
    @Override
    public void buyItem(String productCode, final String orderNum, String requestId, PayListener payListener) {
        CrzyLog.w(TAG, "buyItem productCode = " + productCode + " orderNum = " + orderNum + " requestId=" + requestId);
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return;
        }
        if (null == productCode) {
            return;
        }
        if (payListener != null) {
            this.normalPayListener = payListener;
        }
        payResponseBuilder = new ResponseClient.Builder();
        payResponseBuilder.setRequestId(requestId);

        CrzyLog.w(TAG, "currencyCode = " + Constant.CHANNEL_CURRENCY_CODE);
        // While a payment page is open a new purchase opens nothing, but its listener and builder
        // have already replaced the earlier ones, so the open page's outcome is reported with the
        // newer request id.
        if (webViewFragmenInap == null) {
            String page = "/pay_wv?productCode=" + productCode
                    + "&gameChannelId=" + Constant.payGameChannelId
                    + "&gameOrderNo=" + orderNum + "&gameId=" + Constant.payGameId
                    + "&channelCurrencyCode=" + Constant.CHANNEL_CURRENCY_CODE;
            webViewFragmenInap = WebViewFragment.getInstance(page);
            webViewFragmenInap.setWebFragmentCloseListener(new WebViewFragment.WebFragmentCloseListener() {
                @Override
                public void onWebFragmentClose() {
                    webViewFragmenInap = null;
                }
            });
            webViewFragmenInap.show(
                    ((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
            CrzyLog.d(TAG, page);
        }
    }

    /**
     * Synchronous: reads the message from CubeMsg and calls the listener before returning. A
     * MyException yields a CubeMsgData built from its errorCode with a failure JSON, any other
     * exception yields null data with a failure JSON, and success yields the message with a
     * success JSON.
     */
    @Override
    public void getCubeMsg(String cubeMsgId, String reqId, ITalroLixSDK.OnGetCubeMsgListener cubeMsgListener) {
        CrzyLog.w(TAG, "getCubeMsg requestId = " + reqId);

        try {
            getCubeMsgResponseBuilder = new ResponseClient.Builder();
            getCubeMsgResponseBuilder.setRequestId(reqId);
            CubeMsgData cubeMsgData = CubeMsg.getCubeMsgInstance().getCubeMsg(cubeMsgId);
            if (cubeMsgListener != null) {
                if (null != getCubeMsgResponseBuilder) {
                    getCubeMsgResponseBuilder.setResult(true);
                    getCubeMsgResponseBuilder.setError(null);
                }

                JSONObject jsonObject = (null == getCubeMsgResponseBuilder) ? null
                        : getCubeMsgResponseBuilder.build().getLoginResponse();

                CrzyLog.w(TAG, "onCubeMsg " + jsonObject);
                cubeMsgListener.onCubeMsg(cubeMsgData, jsonObject);
            }
        } catch (MyException e) {
            if (cubeMsgListener != null) {
                if (null != getCubeMsgResponseBuilder) {
                    getCubeMsgResponseBuilder.setResult(false);
                    getCubeMsgResponseBuilder.setError("error");
                }

                JSONObject jsonObject = (null == getCubeMsgResponseBuilder) ? null
                        : getCubeMsgResponseBuilder.build().getLoginResponse();

                CrzyLog.w(TAG, "onCubeMsg " + jsonObject);
                CubeMsgData cubeMsgData = new CubeMsgData(e.errorCode);
                cubeMsgListener.onCubeMsg(cubeMsgData, jsonObject);
            }
        } catch (Exception e) {
            if (cubeMsgListener != null) {
                if (null != getCubeMsgResponseBuilder) {
                    getCubeMsgResponseBuilder.setResult(false);
                    getCubeMsgResponseBuilder.setError("error");
                }

                JSONObject jsonObject = (null == getCubeMsgResponseBuilder) ? null
                        : getCubeMsgResponseBuilder.build().getLoginResponse();

                CrzyLog.w(TAG, "onCubeMsg " + jsonObject);
                cubeMsgListener.onCubeMsg(null, jsonObject);
            }
        }
    }

    /**
     * No callback at all when no token is stored; otherwise GetSkusClient fills the shared
     * getSkusResponseBuilder and reports to the listener.
     */
    @Override
    public void getGoogleSkus(String reqId, OnGetSkuListener skuListener) {
        CrzyLog.w(TAG, "getGoogleSkus requestId = " + reqId);
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return;
        }
        getSkusResponseBuilder = new ResponseClient.Builder();
        getSkusResponseBuilder.setRequestId(reqId);
        GetSkusClient client = new GetSkusClient();
        client.getGoogleSkus(skuListener, getSkusResponseBuilder);
    }

    /**
     * Also requires iHuaWeiIAPClient, which initPayProcedure creates only for channel 4 with an
     * Activity context; without it nothing is called back.
     */
    @Override
    public void getHuaweiSkus(String reqId, OnGetHwSkuListener skuListener) {
        CrzyLog.w(TAG, "getHuaweiSkus requestId = " + reqId);
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return;
        }
        if (null == iHuaWeiIAPClient) {
            return;
        }
        getSkusResponseBuilder = new ResponseClient.Builder();
        getSkusResponseBuilder.setRequestId(reqId);
        GetSkusClient client = new GetSkusClient();
        client.getHuaweiSkus(iHuaWeiIAPClient, skuListener, getSkusResponseBuilder);
    }

    /**
     * Constant.gameChannelId, read from the game_channel_id resource, picks the store client: 2
     * creates a Google Play billing client that checks purchased items and orders, 4 creates the
     * HuaWeiIAPClient kept for getHuaweiSkus, and any other value does nothing.
     */
    private void initPayProcedure() {
        if (Constant.gameChannelId == 2) {
            new GooglePlayBillingClient(new IWebViewActivity.IGoolgePlayBillingInitListener() {
                @Override
                public void initSuccess(final IGooglePlayBillingClient iGooglePlayBillingClient) {
                    iGooglePlayBillingClient.checkPurchasedItem();
                    iGooglePlayBillingClient.checkPurchasedOrders();
                    // This Handler binds to the thread running initSuccess; the billing client is
                    // released 700 ms after the two checks have been started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iGooglePlayBillingClient.onDestroy();
                        }
                    }, 700L);
                }

                @Override
                public void dismissDialog() {

                }
            });
        } else if (Constant.gameChannelId == 4 && null != getActivity()) {
            iHuaWeiIAPClient = new HuaWeiIAPClient(getActivity());
        }
    }

    /**
     * Reads a Firebase dynamic link from the launching intent, with callbacks bound to the
     * Activity's lifecycle. A link is passed to onDynamicLinkCallback only when a share listener
     * is already stored; the JSON is null if no share has created a builder yet.
     */
    private void registerDynamicLinkCallback() {

        if (null == getActivity()) {
            return;
        }
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getActivity().getIntent())
                .addOnSuccessListener(getActivity(),
                        new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData
                                                          pendingDynamicLinkData) {
                                Uri url = null;
                                if (pendingDynamicLinkData != null) {

                                    url = pendingDynamicLinkData.getLink();
                                }
                                if (url != null) {
                                    if (shareListener != null) {
                                        if (null != shareResponseBuilder) {
                                            shareResponseBuilder.setResult(true);
                                            shareResponseBuilder.setError(null);
                                        }

                                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                                : shareResponseBuilder.build().getLoginResponse();

                                        CrzyLog.d(TAG, "onDynamicLinkCallback " + jsonObject);
                                        shareListener.onDynamicLinkCallback(url.toString(), jsonObject);
                                    }
                                }
                            }
                        })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        CrzyLog.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Only logs the target URL of an inbound app link; nothing else in this class reads it.
     */
    private void registerFacebookApplink() {
        if (null == getActivity()) {
            return;
        }
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(getContext(),
                getActivity().getIntent());
        if (null != targetUrl) {
            CrzyLog.d(TAG, "App Link Target URL: " + targetUrl.toString());
        }
    }

    /**
     * Launches IMNewActivity with the language code, the signed-in user's token, id and avatar,
     * the stored UUID, the socket URL and an optional image path. It needs an Activity and a
     * signed-in user, since getUser is null without a token, and the application must be a
     * TalroLixApplication.
     */
    private void start2CustomService(String imagePath) {
        Log.d(TAG, "start2CustomService");
        if (null == getActivity()) {
            return;
        }
        if (getUser() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), IMNewActivity.class);
        intent.putExtra("language_type", Constant.language);
        intent.putExtra("access_token", getUser().getAccessToken());
        intent.putExtra("user_id", getUser().getUserId());
        intent.putExtra("sdk_client_uuid", AccountManager.getInstance().getUUid());
        intent.putExtra("user_avatar_url", getUser().getAvatar());
        intent.putExtra("web_socket_url", ((TalroLixApplication) getActivity().getApplication()).getWebSocketUrl());
        intent.putExtra("image_file_path", imagePath);
        getContext().startActivity(intent);
    }

    /**
     * Passes the same extras as start2CustomService and opens the same IMNewActivity chat.
     */
    private void start2CustomServiceStandar(String imagePath) {
        Log.d(TAG, "start2CustomServiceStandar");
        if (null == getActivity()) {
            return;
        }
        if (getUser() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), IMNewActivity.class);
        intent.putExtra("language_type", Constant.language);
        intent.putExtra("access_token", getUser().getAccessToken());
        intent.putExtra("user_id", getUser().getUserId());
        intent.putExtra("sdk_client_uuid", AccountManager.getInstance().getUUid());
        intent.putExtra("user_avatar_url", getUser().getAvatar());
        intent.putExtra("web_socket_url", ((TalroLixApplication) getActivity().getApplication()).getWebSocketUrl());
        intent.putExtra("image_file_path", imagePath);
        getContext().startActivity(intent);
    }

    /**
     * Re-applies the language first so the Constant.language value sent as language_type is
     * current; returns true whenever a context exists, even if the launch is then skipped for lack
     * of a user or an Activity.
     */
    @Override
    public boolean customService(boolean isUsingIM) {
        if (getContext() == null) {
            return false;
        }
        initLanguage();
        if (isUsingIM) {
            start2CustomService(null);
        } else {
            start2CustomServiceStandar(null);
        }
        return true;
    }

    /**
     * Delegates to the NotifyClientBroadcast that initSDKx creates; before initialisation the call
     * is silently ignored, as are the two cancel methods below.
     */
    @Override
    public void addNotifyTask(String id, int smallIcon, String title, String text, String pictureUrl,
                              NotificationAction action, boolean forceShow,
                              int delaySeconds, int repeatIntervalSeconds) {
        CrzyLog.w(TAG, "addNotifyTask");
        if (null == inotifyClient) {
            return;
        }
        inotifyClient.addNotificationTask(id, smallIcon, title, text, pictureUrl, action, forceShow,
                delaySeconds, repeatIntervalSeconds);
    }

    @Override
    public void cancelAllNotify() {
        CrzyLog.w(TAG, "cancelAllNotify");
        if (null == inotifyClient) {
            return;
        }
        inotifyClient.cancelAllNotification();
    }

    @Override
    public void cancelNotify(String id) {
        CrzyLog.w(TAG, "cancelNotify id = " + id);
        if (null == inotifyClient) {
            return;
        }
        inotifyClient.cancelNotification(id);
    }

    /**
     * Posted to the decor view so the work runs on the UI thread. An empty path goes straight to
     * the permission request; http paths, paths containing the app's package name, or granted read
     * permission share at once, so /sdcard/a.png without permission asks first. A builder with the
     * request id is created only for a non-empty path.
     */
    @Override
    public void sharePhoto(final String imgPath, final String extraText, final String requestId, final ShareListener shareListener) {
        CrzyLog.d(TAG, "sharePhoto imgPath = " + imgPath + " extraText = " + extraText
                + " requestId = " + requestId);
        if (getActivity() == null) {
            return;
        }

        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(imgPath)) {
                    reqReadImgPermission(imgPath, extraText, shareListener);
                } else {
                    shareResponseBuilder = new ResponseClient.Builder();
                    shareResponseBuilder.setRequestId(requestId);
                    if (imgPath.contains("http") ||
                            PermissionUtils.isGrantExternalR(getActivity()) ||
                            imgPath.contains(getContext().getPackageName())) {
                        shareImage(imgPath, extraText, shareListener);
                    } else {
                        reqReadImgPermission(imgPath, extraText, shareListener);
                    }
                }
            }

        });
    }


    /**
     * Saves the share arguments and asks for storage permission with request code 1 so
     * onRequestPermissionsResult can resume; the request id is not saved, so the resumed share
     * reports through whichever shareResponseBuilder exists then.
     */
    private void reqReadImgPermission(String imgPath, String extraText, ShareListener shareListener) {
        if (getActivity() == null) {
            return;
        }
        imgPathTemp = imgPath;
        extraTextTemp = extraText;
        shareListenerTemp = shareListener;
        guideFragment = PermissionUtils
                .requestExternalWPermission(getActivity(), 1);
    }


    /**
     * Shows the bottom share dialog for an image. Closing it always reports shareWindowClose with
     * a success result, whatever happened inside, and then disposes the dialog; the listener is
     * stored after show so the WX, Facebook and activity-result paths can report success to it.
     */
    private void shareImage(String imgPath, String extraText, ShareListener shareListener) {

        CrzyLog.w(TAG, "sharePhoto imgPath = " + imgPath + " extraText = "
                + extraText);
        isShared = false;
        dialogView = null;
        dialogView = new BottomShareDialogView.Builder(getContext())
                .setBackCancelable(true)
                .setCancelable(true)
                .setExtra(false)
                .setContentType("image/*")
                .setShareText(extraText)
                .setImage(imgPath)
                .build();
        dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (shareListener != null) {
                    if (null != shareResponseBuilder) {
                        shareResponseBuilder.setResult(true);
                        shareResponseBuilder.setError(null);
                    }

                    JSONObject jsonObject = (null == shareResponseBuilder) ? null
                            :shareResponseBuilder.build().getLoginResponse();
                    CrzyLog.w(TAG, "shareWindowClose " + jsonObject);
                    shareListener.shareWindowClose(jsonObject);
                }
                dialogView.dispose();
            }

        });
        dialogView.show();
        if (null != shareListener) {
            this.shareListener = shareListener;
        }
    }

    /**
     * Delegates to the five-argument form with no thumbnail image.
     */
    @Override
    public void shareText(String title, String msg, String requestId,
                          ShareListener shareListener) {
        CrzyLog.w(TAG, "shareText title = " + title + " message = " + msg +
                " requestId = " + requestId);
        shareText(title, msg, null, requestId, shareListener);
    }

    /**
     * Needs an Activity; the dialog is built on the UI thread by posting to the decor view.
     */
    @Override
    public void shareText(final String title, final String msg, final String imgPath, final String requestId, final ShareListener shareListener) {
        CrzyLog.w(TAG, "shareText title = " + title + " message = " + msg +
                " thumb = " + imgPath + " requestId = " + requestId);
        if (getActivity() == null) {
            return;
        }

        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                shareMsg(title, msg, imgPath, requestId, shareListener);
            }
        });
    }

    /**
     * Text share: creates a fresh builder with the request id, shows the dialog with title, text
     * and optional thumbnail, and stores the listener for the success paths.
     */
    private void shareMsg(final String title, String msg, final String imgPath, final String requestId, final ShareListener shareListener) {
        CrzyLog.w(TAG, "shareText title = " + title + " message = " + msg +
                " thumb = " + imgPath + " requestId = " + requestId);
        isShared = false;
        shareResponseBuilder = new ResponseClient.Builder();
        shareResponseBuilder.setRequestId(requestId);
        dialogView = null;
        dialogView = new BottomShareDialogView.Builder(getContext())
                .setBackCancelable(true)
                .setCancelable(true)
                .setExtra(false)
                .setContentType("text/plain")
                .setImage(imgPath)
                .setShareText(msg)
                .setTitle(title)
                .build();
        dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (shareListener != null) {
                    // Success paths (WX shares, Facebook shares, activity results 100 to 102) set
                    // isShared before the dialog is dismissed, which suppresses this failure
                    // report; closing the dialog without sharing leaves it false and shareFail is
                    // sent.
                    if (!isShared) {
                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(false);
                            shareResponseBuilder.setError("error");
                        }
                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                :shareResponseBuilder.build().getLoginResponse();
                        CrzyLog.d(TAG, "shareFail " + jsonObject);
                        shareListener.shareFail(jsonObject);
                    }
                }
                dialogView.dispose();
            }

        });
        dialogView.show();
        if (null != shareListener) {
            this.shareListener = shareListener;
        }
    }

    /**
     * Asks the server whether the account is a guest; no callback at all without a token, on a
     * non-200 response, a null body or a payload code other than 1. With a dialog requested and a
     * guest it opens the pre-logout page, whose answer reaches this call's listener through handler
     * message 12; otherwise the listener gets 2 for a guest and 0 for a non-guest.
     */
    @Override
    public void checkGuest(boolean isShouldLaunchDialog, ITalroLixSDK.CheckGustListener checkGustListener) {
        CrzyLog.w(TAG, "checkGuest");
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return;
        }
        TalroLixApplication.getApplication().getMissionService()
                .checkGuest(CrzyUtils.createHeader(AccountManager.getInstance().getUser().
                        getAccessToken(), "")).enqueue(new retrofit2.Callback<CheckGuestResponse>() {
            @Override
            public void onResponse(Call<CheckGuestResponse> call, Response<CheckGuestResponse> response) {
                if (null == response) {
                    return;
                }

                int code = response.code();
                if (code != 200) {
                    return;
                }

                CheckGuestResponse checkGuestResponse = response.body();
                if (checkGuestResponse == null) {
                    return;
                }


                int codePayload = checkGuestResponse.code;
                if (codePayload != 1) {
                    return;
                }

                boolean isGuest = checkGuestResponse.result.isGuest;
                String info = isGuest ? "当前用户是游客" : "当前用户不是游客";
                CrzyLog.d(TAG, info);
                if (isShouldLaunchDialog && isGuest) {
                    String page = "/beforeguestlogout_wv";
                    WebViewFragment webViewFragmentStandard = WebViewFragment.getInstance(page);
                    webViewFragmentStandard.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
                    TalroLixSDKClient.this.checkGustListener = checkGustListener;
                    CrzyLog.d(TAG, page);

                } else if (!isShouldLaunchDialog && isGuest) {
                    if (checkGustListener != null) {
                        checkGustListener.onCheckCallback(2);
                    }
                } else if (!isShouldLaunchDialog && !isGuest) {
                    if (checkGustListener != null) {
                        checkGustListener.onCheckCallback(0);
                    }
                } else if (isShouldLaunchDialog && !isGuest) {
                    if (checkGustListener != null) {
                        checkGustListener.onCheckCallback(0);
                    }
                }

            }

            @Override
            public void onFailure(Call<CheckGuestResponse> call, Throwable t) {
                CrzyLog.d(TAG, "onFailure");
            }
        });

    }

    @Override
    public boolean isNetworkConnected() {
        if (CrzyUtils.isNetworkConnected(getContext())) {
            return true;
        }
        return false;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * Null for a non-Activity context, which makes most UI methods here return early without doing
     * anything.
     */
    @Override
    public Activity getActivity() {
        if (activity instanceof Activity)
            return (Activity) activity;
        return null;
    }

    /**
     * Recreates the overlay menu if closeMenu discarded it; attaching and showing still require a
     * signed-in user.
     */
    @Override
    public void openMenu() {
        if (iSystemOverlayMenu == null) {
            iSystemOverlayMenu = new SystemOverlayMenu();
        }
        attachFloatMenu();
        showFloatMenu();
    }

    /**
     * Also removes every pending message from the shared handler, so sign-in or payment outcomes
     * queued but not yet handled are discarded before the menu is closed.
     */
    @Override
    public void closeMenu() {
        CrzyLog.w(TAG, "closeMenu");
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        closeMenuInternal();
    }

    @Override
    public void refreshMenuButton() {
        if (iSystemOverlayMenu != null) {
            iSystemOverlayMenu.refreshButton();
        }
    }

    @Override
    public ISystemOverlayMenu getSystemOverlayMenu() {
        return iSystemOverlayMenu;
    }

    /**
     * Returns null when no access token is stored; methods across this class use a null user as
     * the signed-out test.
     */
    @Override
    public User getUser() {
        CrzyLog.w(TAG, "getUser");
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return null;
        }
        return AccountManager.getInstance().getUser();
    }

    @Override
    public User getUserFromDisk() {
        CrzyLog.w(TAG, "getUserFromDisk");
        return AccountManager.getInstance().getUserFromDisk();
    }

    /**
     * Null when no token is stored; otherwise the sign-in token of the stored user.
     */
    @Override
    public String getUserSignInToken() {
        CrzyLog.w(TAG, "getUserSignInToken");
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return null;
        }
        return getUser().getSignInToken();
    }

    /**
     * Sends the share, then 400 ms later on the dialog's view reports shareSuccess, sets isShared
     * and dismisses the dialog, so shareMsg's dismiss listener sends no failure. Without an open
     * dialog no callback is made at all.
     */
    @Override
    public void shareWeb2WXTimeLine(String url, String title, String description,
                                    Bitmap thumb) {
        WxShareUtils.shareWeb2TimeLine(url, title, description, thumb);
        if (null != dialogView) {
            dialogView.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != shareListener) {
                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(true);
                            shareResponseBuilder.setError(null);
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                :shareResponseBuilder.build().getLoginResponse();

                        CrzyLog.w(TAG, "shareSuccess " + jsonObject);
                        shareListener.shareSuccess(jsonObject);
                        isShared = true;
                    }
                    dialogView.dismiss();
                }
            }, 400L);
        }
    }

    /**
     * Same timing and reporting as shareWeb2WXTimeLine, for a plain text share.
     */
    @Override
    public void shareText2WXTimeLine(String text) {
        WxShareUtils.shareText2TimeLine(text);

        if (null != dialogView) {
            dialogView.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != shareListener) {
                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(true);
                            shareResponseBuilder.setError(null);
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                :shareResponseBuilder.build().getLoginResponse();

                        CrzyLog.w(TAG, "shareSuccess " + jsonObject);
                        shareListener.shareSuccess(jsonObject);
                        isShared = true;
                    }
                    dialogView.dismiss();
                }
            }, 400L);
        }
    }

    /**
     * Forwards to the RateAndCommentClient created in initSDKx, null-checking the caller's
     * listener on each callback; without a token nothing is called back.
     */
    @Override
    public void getRateAwardInfos(final IRateAndCommentClient.GetRateAwardInfosListener getRateAwardInfosListener) {
        CrzyLog.w(TAG, "getRateAwardInfos");
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return;
        }
        iRateAndCommentClient.getRateAwardInfos(new IRateAndCommentClient.GetRateAwardInfosListener() {
            @Override
            public void onSuccess(String description, int missionId) {
                if (null != getRateAwardInfosListener) {
                    getRateAwardInfosListener.onSuccess(description, missionId);
                }
            }

            @Override
            public void onFailed() {
                if (null != getRateAwardInfosListener) {
                    getRateAwardInfosListener.onFailed();
                }
            }
        });
    }

    /**
     * Shows the rate-award dialog on the host's fragment manager; needs a token and an
     * AppCompatActivity context.
     */
    @Override
    public void launchRateAndFeedback() {
        CrzyLog.w(TAG, "launchRateAndFeedback");
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return;
        }
        GetRateAwardFragment getRateAwardFragment = new GetRateAwardFragment();
        getRateAwardFragment.show(((AppCompatActivity) getContext())
                .getSupportFragmentManager(), "v");
    }

    /**
     * Requires a token and the rate client; results are forwarded unchanged to the caller's
     * listener when it is non-null.
     */
    @Override
    public void sendCommentAndRate(int missionId, float rate, String comment, String reqId, final IRateAndCommentClient.SendCommentAndRateListener sendCommentAndRateListener) {
        CrzyLog.w(TAG, "sendCommentAndRate requestId = " + reqId);
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return;
        }
        if (null == iRateAndCommentClient) {
            return;
        }
        iRateAndCommentClient.sendCommentAndRate(missionId, rate, comment, reqId, new IRateAndCommentClient.SendCommentAndRateListener() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                if (null != sendCommentAndRateListener) {
                    sendCommentAndRateListener.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailed(JSONObject jsonObject) {
                if (null != sendCommentAndRateListener) {
                    sendCommentAndRateListener.onFailed(jsonObject);
                }
            }
        });
    }

    @Override
    public void launchMissionPage() {
        cubeFragment = new CubeFragment();
        cubeFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "cube");
    }

    /**
     * Dismisses the held mission dialog when one exists.
     */
    @Override
    public void closeMissionPage() {
        CrzyLog.w(TAG, "closeMissionPage");
        if (null != cubeFragment) {
            cubeFragment.dismiss();
        }
    }

    /**
     * Hides and detaches the menu, then nulls it. runOnUiThread runs inline only on the UI thread;
     * from another thread the posted hide and detach run after the field is already null and do
     * nothing.
     */
    private void closeMenuInternal() {
        CrzyLog.w(TAG, "closeMenuInternal");
        if (iSystemOverlayMenu != null) {
            hideFloatMenu();
            detachFloatMenu();
            iSystemOverlayMenu = null;
        }
    }

    /**
     * Attaches on the UI thread, only for a signed-in user and only once until detachFloatMenu
     * resets the flag.
     */
    private void attachFloatMenu() {
        if (getActivity() == null) {
            return;
        }
        if (null != getUser() && getUser().getAccessToken() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iSystemOverlayMenu == null) {
                        return;
                    }
                    if (isFloatMenuAttach == false) {
                        CrzyLog.d(TAG, "SystemOverlayMenu attach");
                        iSystemOverlayMenu.attachMenu();
                        isFloatMenuAttach = true;
                    }
                }
            });
        }
    }

    /**
     * Detaches on the UI thread regardless of sign-in state and resets the attach flag so a later
     * attach works again.
     */
    private void detachFloatMenu() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (iSystemOverlayMenu == null) {
                    return;
                }
                iSystemOverlayMenu.detachMenu();
                isFloatMenuAttach = false;
            }
        });
    }

    /**
     * Hides the menu button on the UI thread; a null menu by then means nothing to hide.
     */
    private void hideFloatMenu() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (iSystemOverlayMenu == null) {
                    return;
                }
                iSystemOverlayMenu.hideMenuButton();
            }
        });
    }

    /**
     * Shows the button only for a signed-in user, on the UI thread, and only if the menu still
     * exists when the runnable runs.
     */
    private void showFloatMenu() {
        if (getActivity() == null) {
            return;
        }
        if (getUser() != null
                && getUser().getAccessToken() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iSystemOverlayMenu == null) {
                        return;
                    }
                    iSystemOverlayMenu.showMenuButton();
                }
            });
        }
    }

    /**
     * The host must forward its activity results here; they reach every open tracked web page, the
     * Facebook client and the share dialog. For REQUEST_MEDIA_PROJECTION, RESULT_CANCELED (0)
     * dismisses the guide, and RESULT_OK (-1) dismisses it and creates the ScreenCaptureClient
     * from the returned intent.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        CrzyLog.w(TAG, "onActivityResult requestCode = " + requestCode
                + " resultCode = " + resultCode);
        if (null != webViewFragmentLogin) {
            webViewFragmentLogin.onActivityResult(requestCode, resultCode, data);
        }
        if (null != webViewFragmenInap) {
            webViewFragmenInap.onActivityResult(requestCode, resultCode, data);
        }
        if (null != webViewFragmenUserInfo) {
            webViewFragmenUserInfo.onActivityResult(requestCode, resultCode, data);
        }
        if (null != webViewFragmentUserInfoInspect) {
            webViewFragmentUserInfoInspect.onActivityResult(requestCode, resultCode, data);
        }
        if (null != iFacebookClient) {
            iFacebookClient.onActivityResult(requestCode, resultCode, data);
        }
        onActivityResult2ShareDialog(requestCode, resultCode, data);

        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == Activity.RESULT_CANCELED) {
            if (guideFragment != null)
                guideFragment.dismiss();
        }

        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == Activity.RESULT_OK) {
            if (guideFragment != null)
                guideFragment.dismiss();
            screenCaptureClient = new ScreenCaptureClient(getContext(), data);
        }
    }

    /**
     * Runs 400 ms later on the dialog's view: a negative request code reports shareFail and skips
     * the dialog's own handling; 100, 101 and 102 report shareSuccess and set isShared; the dialog
     * then receives the result. Nothing happens when no share dialog exists.
     */
    @Override
    public void onActivityResult2ShareDialog(final int requestCode, final int resultCode, final Intent data) {
        if (dialogView != null)
            dialogView.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (requestCode < 0) {
                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(false);
                            shareResponseBuilder.setError("error");
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                : shareResponseBuilder.build().getLoginResponse();
                        CrzyLog.w(TAG, "shareFail = " + jsonObject);
                        if (shareListener != null) {
                            shareListener.shareFail(jsonObject);
                        }
                        return;
                    }

                    if (shareListener != null && requestCode == 100) {
                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(true);
                            shareResponseBuilder.setError(null);
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                : shareResponseBuilder.build().getLoginResponse();
                        CrzyLog.w(TAG, "shareSuccess = " + jsonObject);

                        shareListener.shareSuccess(jsonObject);
                        isShared = true;
                    }
                    if (shareListener != null && requestCode == 101) {
                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(true);
                            shareResponseBuilder.setError(null);
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                : shareResponseBuilder.build().getLoginResponse();
                        CrzyLog.w(TAG, "shareSuccess " + jsonObject);
                        shareListener.shareSuccess(jsonObject);
                        isShared = true;
                    }
                    if (shareListener != null && requestCode == 102) {
                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(true);
                            shareResponseBuilder.setError(null);
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                : shareResponseBuilder.build().getLoginResponse();
                        CrzyLog.w(TAG, "shareSuccess + " + jsonObject);
                        shareListener.shareSuccess(jsonObject);
                        isShared = true;

                    }
                    dialogView.onActivityResult(requestCode, resultCode, data);
                }
            }, 400L);
    }

    /**
     * The host forwards configuration changes here. For portrait or landscape it passes the
     * orientation to the overlay menu 500 ms later on the main thread, while language and notch
     * inset are re-applied immediately.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        CrzyLog.d(TAG, "onConfigurationChanged");
        Context context = getContext();
        if (context == null) {
            return;
        }
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> e) throws Exception {
                    e.onNext("");
                }
            }).delay(500L, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            int orientation = newConfig.orientation;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                if (null == iSystemOverlayMenu) {

                                } else {
                                    iSystemOverlayMenu.setOrientation(Configuration.ORIENTATION_PORTRAIT);
                                }
                            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                if (null == iSystemOverlayMenu) {

                                } else {
                                    iSystemOverlayMenu.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            CrzyLog.e(TAG, "", throwable);
                        }
                    });
            initLanguage();
            getNotchParams(newConfig.orientation);
        }

    }


    /**
     * Maps the language string to a locale and Constant.language code: traditional Chinese gives
     * 0, simplified Chinese 1, English 2, and any other value falls back to traditional Chinese
     * with 0. A null language throws at the first equals, and a context must be set.
     */
    @Override
    public void setLanguage(final String language) {
        CrzyLog.w(TAG, "setLanguage language = " + language);
        Resources resources = getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // API 24 and later also set a single-entry LocaleList, so resource lookup considers only
        // the chosen locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = Locale.TRADITIONAL_CHINESE;
            if (language.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {
                locale = Locale.TRADITIONAL_CHINESE;
                Constant.language = 0;
            } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
                locale = Locale.ENGLISH;
                Constant.language = 2;

            } else if (language.equals(LanguageType.CHINESE.getLanguage())) {
                locale = Locale.SIMPLIFIED_CHINESE;
                Constant.language = 1;
            } else {
                locale = Locale.TRADITIONAL_CHINESE;
                Constant.language = 0;
            }
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            config.setLocales(localeList);
            getContext().createConfigurationContext(config);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            if (language.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {
                config.setLocale(Locale.TRADITIONAL_CHINESE);
                Constant.language = 0;
                CrzyLog.w(TAG, "language = " + "繁体中文");
            } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
                config.setLocale(Locale.ENGLISH);
                Constant.language = 2;
                CrzyLog.w(TAG, "language = " + "英文");
            } else if (language.equals(LanguageType.CHINESE.getLanguage())) {
                config.setLocale(Locale.SIMPLIFIED_CHINESE);
                Constant.language = 1;
                CrzyLog.w(TAG, "language = " + "简体中文");
            } else {
                config.setLocale(Locale.TRADITIONAL_CHINESE);
                Constant.language = 0;
                CrzyLog.w(TAG, "language = " + "繁体中文");
            }


        } else {
            if (language.equals(LanguageType.CHINESE_TRADITIONAL.getLanguage())) {
                config.locale = Locale.TRADITIONAL_CHINESE;
                Constant.language = 0;
                CrzyLog.w(TAG, "language = " + "繁体中文");
            } else if (language.equals(LanguageType.ENGLISH.getLanguage())) {
                config.locale = Locale.ENGLISH;
                CrzyLog.w(TAG, "language = " + "英文");
                Constant.language = 2;
            } else if (language.equals(LanguageType.CHINESE.getLanguage())) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
                CrzyLog.w(TAG, "language = " + "简体中文");
                Constant.language = 1;
            } else {
                config.locale = Locale.TRADITIONAL_CHINESE;
                Constant.language = 0;
                CrzyLog.w(TAG, "language = " + "繁体中文");
            }

        }
        // Updates the context's shared Resources in place, so strings loaded from this context
        // afterwards, such as toast and tip texts, use the chosen locale.
        resources.updateConfiguration(config, dm);
    }

    /**
     * Reports through the listener and builder left by the most recent share dialog; does nothing
     * if initSDKx had no Activity to build the Facebook client.
     */
    @Override
    public void shareFacebookContentLink(String linkContentStr) {
        if (iFacebookClient != null) {
            iFacebookClient.shareLinkContent(linkContentStr, new IFacebookClient.ShareListener() {
                @Override
                public void shareSuccess() {
                    if (null != shareListener) {
                        isShared = true;
                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(true);
                            shareResponseBuilder.setError(null);
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                :shareResponseBuilder.build().getLoginResponse();
                        CrzyLog.w(TAG, "shareSuccess " + jsonObject);
                        shareListener.shareSuccess(jsonObject);
                    }
                }

                @Override
                public void shareFail() {
                    if (null != shareListener) {

                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(false);
                            shareResponseBuilder.setError("error");
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                :shareResponseBuilder.build().getLoginResponse();

                        CrzyLog.d(TAG, "shareFail " + jsonObject);
                        shareListener.shareFail(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Posts local images with the same reporting as shareFacebookContentLink, through the stored
     * share listener and builder.
     */
    @Override
    public void shareFacebookImg(List<String> localImagePathList) {
        if (iFacebookClient != null) {
            iFacebookClient.clickPostPhoto(localImagePathList, new IFacebookClient.ShareListener() {
                @Override
                public void shareSuccess() {
                    if (null != shareListener) {
                        isShared = true;

                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(true);
                            shareResponseBuilder.setError(null);
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                :shareResponseBuilder.build().getLoginResponse();

                        CrzyLog.w(TAG, "shareSuccess " + jsonObject);
                        shareListener.shareSuccess(jsonObject);
                    }
                }

                @Override
                public void shareFail() {
                    if (null != shareListener) {

                        if (null != shareResponseBuilder) {
                            shareResponseBuilder.setResult(false);
                            shareResponseBuilder.setError("error");
                        }

                        JSONObject jsonObject = (null == shareResponseBuilder) ? null
                                :shareResponseBuilder.build().getLoginResponse();

                        CrzyLog.w(TAG, "shareFail " + jsonObject);
                        shareListener.shareFail(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * Closes an open payment page when the host stops.
     */
    @Override
    public void onStop() {
        if (webViewFragmenInap != null) {
            webViewFragmenInap.close();
        }
    }

    /**
     * Lets the overlay menu react to the host pausing; onResume below is its counterpart.
     */
    @Override
    public void onPause() {
        if (iSystemOverlayMenu != null) {
            iSystemOverlayMenu.onActivityPause();
        }
    }

    /**
     * The host forwards new intents so a customer.service deep link can open chat or wait for
     * sign-in.
     */
    @Override
    public void onNewIntent(Intent intent) {
        switch2CSFromFCM(intent);
    }

    /**
     * Forwards permission results to the share dialog, the user-info page and the guide fragment.
     * Request code 1 is the storage request from reqReadImgPermission: a grant resumes shareImage
     * with the saved arguments, a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (dialogView != null) {
            dialogView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (webViewFragmenUserInfo != null) {
            webViewFragmenUserInfo.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (requestCode == 1) {
            //用户同意授权
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareImage(imgPathTemp, extraTextTemp, shareListenerTemp);

            } else {
                String tipsTips = getContext().getResources().getString(R.string.permission_get_fail_tips);
                Toast.makeText(getContext(), tipsTips, Toast.LENGTH_SHORT).show();
            }
        }
        if (guideFragment != null) {
            guideFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        if (iSystemOverlayMenu != null) {
            iSystemOverlayMenu.onActivityResume();
        }
    }

    /**
     * Asks the game's capture listener to take a screenshot, handing it the callback that animates
     * and shares the result; setGameCaptureClickListener must be called first, since it stores the
     * listener and creates the builder used here.
     */
    @Override
    public void screenCapture() {
        if (null != gameCaptureClickListener) {
            if (null != gameCaptureMsgResponseBuilder) {
                gameCaptureMsgResponseBuilder.setResult(true);
                gameCaptureMsgResponseBuilder.setError(null);
            }

            JSONObject jsonObject = (null == gameCaptureMsgResponseBuilder) ? null
                    :gameCaptureMsgResponseBuilder.build().getLoginResponse();

            Log.d(TAG, "screenCapture  " + jsonObject.toString());
            gameCaptureClickListener.screenCapture(getScreenShotCallBack(), jsonObject);
        }
    }

    /**
     * When the game reports the saved screenshot path, the bitmap is loaded and the
     * GlobalScreenShot animation runs on the UI thread; when it finishes, the capture listener
     * opens the share dialog for that file.
     */
    private GameCaptureClickCallback getScreenShotCallBack() {
        return new GameCaptureClickCallback() {
            @Override
            public void screenCaptureCallback(final String path) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap globalImage = CrzyUtils.getImageFromDisk(path);
                        final GlobalScreenShot screenshot = new GlobalScreenShot(getContext());
                        mOnCaptureListener = getOnCaptureListener(screenshot);
                        screenshot.takeScreenshot(globalImage,
                                new GlobalScreenShot.OnScreenShotListener() {
                                    @Override
                                    public void onFinishShot(boolean success) {
                                        Log.e("ryze", "onFinishShot");
                                        if (mOnCaptureListener != null) {
                                            mOnCaptureListener.onFinishCap(success, path, new ScreenCaptureClient.OnCaptureListener.CaptureListenerCallback() {
                                                @Override
                                                public void onCapSuccess() {

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onStartShot() {
                                        Log.e("ryze", "onSta`rtShot");
                                        if (mOnCaptureListener != null) {
                                            mOnCaptureListener.onStartCap();
                                        }
                                    }
                                }, true, true);
                    }
                });
            }
        };
    }

    /**
     * onFinishCap shares the image with empty text; shareImage stores this inner listener as the
     * current share listener, replacing the game's until the next share call. Any outcome closes
     * the screenshot window, and closing the dialog also deletes the file and signals
     * onCapSuccess; false is returned only without an Activity.
     */
    private ScreenCaptureClient.OnCaptureListener getOnCaptureListener(final GlobalScreenShot screenshot) {
        return new ScreenCaptureClient.OnCaptureListener() {
            @Override
            public void preStartCap() {

            }

            @Override
            public void onStartCap() {

            }

            @Override
            public boolean onFinishCap(boolean success, final String imagePath,
                                       final ScreenCaptureClient.OnCaptureListener.CaptureListenerCallback captureListenerCallback) {
                //截屏监听

                if (getActivity() == null) {
                    return false;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareImage(imagePath, "", new ShareListener() {

                            @Override
                            public void shareSuccess(JSONObject jsonObject) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        screenshot.closeScreenShotWindow();
                                    }
                                });
                            }

                            @Override
                            public void shareFail(JSONObject jsonObject) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        screenshot.closeScreenShotWindow();
                                    }
                                });
                            }

                            @Override
                            public void shareWindowClose(JSONObject jsonObject) {
                                CrzyLog.w(TAG, "shareWindowClose");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        screenshot.closeScreenShotWindow();
                                    }
                                });
                                FileUtil.deleteScreenShot(getContext(), imagePath);
                                if (null != captureListenerCallback) {
                                    captureListenerCallback.onCapSuccess();
                                }
                            }

                            @Override
                            public void onDynamicLinkCallback(String url, JSONObject jsonObject) {

                            }
                        });
                    }
                });

                return true;
            }
        };
    }

    /**
     * Stores the capture listener and a builder with the request id, both of which screenCapture
     * reads when the capture starts.
     */
    @Override
    public void setGameCaptureClickListener(String requestId, GameCaptureClickListener gameCaptureClickListener) {
        CrzyLog.w(TAG, "setGameCaptureClickListener requestId = " + requestId);
        gameCaptureMsgResponseBuilder = new ResponseClient.Builder();
        gameCaptureMsgResponseBuilder.setRequestId(requestId);
        this.gameCaptureClickListener = gameCaptureClickListener;
    }

    /**
     * Lets the window draw into the short-edge cutout on API 28 and later, sets
     * Constant.IS_SHORT_CUT_EDGE to 1 on every API level, and measures the inset again.
     */
    @Override
    public void iniShortEdge() {
        CrzyLog.w(TAG, "iniShortEdge");
        if (getActivity() == null) {
            return;
        }
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getActivity().getWindow().setAttributes(lp);
        Constant.IS_SHORT_CUT_EDGE = Constant.SHORT_CUT_EDGE;
        getNotchParams(getContext().getResources().getConfiguration().orientation);
    }

    /**
     * Same pattern as newList: null without a token, and the fragment is returned untracked.
     */
    @Override
    public WebViewFragment taskCenter() {
        CrzyLog.w(TAG, "taskCenter");
        closeLogingAndIapWebFragment();
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            return null;
        }
        WebViewFragment webViewFragment = null;
        String page = "/taskcenter_wv";
        webViewFragment = WebViewFragment.getInstance(page);
        webViewFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        CrzyLog.d(TAG, page);
        return webViewFragment;
    }

    /**
     * Like accountSetting, a missing token also drops the logout listener before returning null.
     */
    @Override
    public WebViewFragment referralPage() {
        CrzyLog.w(TAG, "referralPage");
        if (null == AccountManager.getInstance().getUser().getAccessToken()) {
            normalLogoutListener = null;
            return null;
        }
        WebViewFragment webViewFragment = null;
        String page = "/mydownline_wv";
        webViewFragment = WebViewFragment.getInstance(page);
        webViewFragment.show(
                ((AppCompatActivity) getContext()).getSupportFragmentManager(), "web");
        return webViewFragment;
    }

    /**
     * EventBus delivers these on the main thread while registered, from initSDK until onDestroy.
     * Type 2 opens the storage permission guide on the event's activity with request code 169;
     * type 3 dismisses the guide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MessageEventBus(MessageEvent messageEvent) {
        if (messageEvent.type == 2) {
            if (messageEvent.activity != null) {
                guideFragment = PermissionUtils.requestExternalWPermission(messageEvent.activity, 169);
            }
        }
        if (messageEvent.type == 3) {
            if (messageEvent.activity != null) {
                if (guideFragment != null)
                    guideFragment.dismiss();
            }
        }

    }

    /**
     * The host calls this when its activity ends: it destroys tracked pages, stops the message
     * loop and CubeMsg, removes the stored account, closes the menu (which also clears pending
     * handler messages), disposes tips and capture, and leaves EventBus. The singleton itself
     * survives, so the next activity must call initSDK again.
     */
    @Override
    public void onDestroy() {
        CrzyLog.w(TAG, "onDestroy");
        isLoginIng = false;
        if (null != webViewFragmentLogin) {
            webViewFragmentLogin.onDestroy();
        }
        if (null != webViewFragmentUserInfoInspect) {
            webViewFragmentUserInfoInspect.onDestroy();
        }

        if (null != webViewFragmenInap) {
            webViewFragmenInap.onDestroy();
        }
        if (null != webViewFragmenUserInfo) {
            webViewFragmenUserInfo.onDestroy();
        }
        AceMsg.getInstance().destroy();
        AccountManager.getInstance().removeUserAccount();

        CubeMsg.getCubeMsgInstance().destroy();
        closeMenu();
        if (null != tipsViewMsgDispatcher) {
            tipsViewMsgDispatcher.dispose();
            tipsViewMsgDispatcher = null;
        }
        FloatingTipsView.dispose();
        CubeMsg.getCubeMsgInstance().destroy();
        if (screenCaptureClient != null) {
            screenCaptureClient.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(this);
    }

    /**
     * With a null intent it falls back to the Activity's launch intent, so an Activity is
     * required. A customer.service link opens IM chat at once for a signed-in user; otherwise the
     * URI stays in data until the login-success handler opens it.
     */
    private void switch2CSFromFCM(Intent intent) {
        data = intent == null ? getActivity().getIntent().getData() : intent.getData();
        if (getUser() != null && !TextUtils.isEmpty(getUser().getAccessToken())) {
            if (null != data) {
                if ("customer.service".equals(data.getHost())) {
                    CrzyLog.d(TAG, "data host =" + data.getHost());
                    customService(true);
                }
            }
        }
    }

    /**
     * Runs only for a verified, signed-in user. The advertising ID is read on an IO thread, then
     * after 500 ms the push token, ad ID, user id and game user id are posted synchronously on a
     * background thread, and the reply is logged on the main thread. If the ad ID lookup throws,
     * nothing is emitted and no registration is sent.
     */
    private void sendRegistrationToServer(final String token) {
        CrzyLog.w(TAG, "sendRegistrationToServer, token = " + token);

        if (!AccountManager.getInstance().isVerifySuccessed()) {
            return;
        }
        if (getUser() == null || TextUtils.isEmpty(getUser().getAccessToken())) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                AdvertisingIdClient.Info adInfo;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                    e.onNext(adInfo.getId());
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e1) {
                    e1.printStackTrace();
                } catch (GooglePlayServicesRepairableException e1) {
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .delay(500L, TimeUnit.MILLISECONDS)
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String googleAdId) throws Exception {
                        long userId = getUser().getUserId();
                        long gameUserId = getUser().getDefaultGameUserId();
                        return TalroLixApplication.getApplication().getMissionService()
                                .registerPushTokenId(new RegsiterPushTokenRequest(googleAdId, token, userId, gameUserId),
                                        CrzyUtils.createHeaderUUid()).execute().body();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                               @Override
                               public void accept(JSONObject json) throws Exception {
                                   CrzyLog.d(TAG, "succesed ,notification token = " + json);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                CrzyLog.d(TAG, "failed,notification Throwable = " + t);
                            }
                        });
    }

    /**
     * Dropped unless a tips dispatcher exists, which is created only when a token is present at
     * initSDK or after sign-in.
     */
    @Override
    public void showNormalMessage(String text) {
        if (null != tipsViewMsgDispatcher) {
            tipsViewMsgDispatcher.addNormalMessage(text);
        }
    }

    /**
     * Looks up integer and string resources by name in the host app's package and copies them into
     * Constant; a missing name yields id 0, and getInteger or getString then throws
     * Resources.NotFoundException, ending the parse at that lookup.
     */
    private void parseConfig(Context context) throws Exception {
        CrzyLog.d(TAG, "parseConfig");
        int gameIdResourceId = context.getResources().getIdentifier("game_id",
                "integer", context.getPackageName());
        int gameChannelIdResourceId = context.getResources().getIdentifier("game_channel_id",
                "integer", context.getPackageName());
        Constant.gameId = context.getResources().getInteger(gameIdResourceId);
        Constant.gameChannelId = context.getResources().getInteger(gameChannelIdResourceId);
        int payGameIdResourceId = context.getResources().getIdentifier("pay_game_id",
                "integer", context.getPackageName());
        int payGameChannelIdResourceId = context.getResources().getIdentifier("pay_game_channel_id",
                "integer", context.getPackageName());
        Constant.payGameId = context.getResources().getInteger(payGameIdResourceId);
        Constant.payGameChannelId = context.getResources().getInteger(payGameChannelIdResourceId);
        int serverClientIdResourceId = context.getResources().getIdentifier("server_client_id",
                "string", context.getPackageName());
        Constant.serverClientId = context.getResources().getString(serverClientIdResourceId);
        int resourceId = context.getResources().getIdentifier("app_name",
                "string", context.getPackageName());
        Constant.APP_NAME = context.getResources().getString(resourceId);
    }

    /**
     * Resolves the app's launcher activity and asks a launcher content provider to set its badge
     * count, then passes the same number to the SDK's own content provider through setMsgNum.
     * Failures inside the try block, such as an absent provider, are printed and ignored.
     */
    @SuppressLint("WrongConstant")
    private void setBadgeNum(final int num) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setPackage(getContext().getPackageName());
            intent.addCategory("android.intent.category.LAUNCHER");
            ResolveInfo resolveInfo = getContext().getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_ALL);
            String className = resolveInfo.activityInfo.name;

            Bundle extra = new Bundle();
            extra.putString("package", getContext().getPackageName());
            extra.putString("class", className);
            extra.putInt("badgenumber", num);
            getContext().getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("content://com.talrolix.sdk.data.TalroLixContentProvider/fcm_msg");
                    Bundle bundle = new Bundle();
                    bundle.putInt("msg_num", num);
                    getContext().getContentResolver().call(uri, "setMsgNum", null, bundle);
                }
            }, 0L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the colon-separated secure setting of enabled listener components and returns true if
     * any component belongs to this package; for pkg.one/.Svc:pkg.two/.Mon the package pkg.two
     * matches. An empty setting gives false.
     */
    private boolean isNotificationListenersEnabled() {
        String pkgName = getContext().getPackageName();
        final String flat = Settings.Secure.getString(getContext().getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Disables and then re-enables NotificationMonitor, in that order, without killing the app
     * process.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getContext().getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(getContext(), NotificationMonitor.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(getContext(), NotificationMonitor.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Opens the notification-access settings screen. If no activity handles the standard action,
     * it targets the settings app's component directly, and if that also fails it shows a toast
     * and returns false.
     */
    private boolean gotoNotificationAccessSetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {//普通情况下找不到的时候需要再特殊处理找一次
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(context, "对不起，您的手机暂不支持", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return false;
            }
        }
    }
}
