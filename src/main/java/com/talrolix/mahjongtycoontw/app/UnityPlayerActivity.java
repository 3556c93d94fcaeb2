/*
 * Hosts the Unity player inside an SDK-aware activity and bridges the game to the TalroLix SDK.
 * Lifecycle, configuration and input events go to both the UnityPlayer and the SDK. The game calls
 * UnityMessage with a JSON string whose "type" picks an SDK action. Results come back
 * asynchronously through UnitySendMessage to the "SdkBroadcast" method of the "Root" object,
 * usually as JSON with a matching "type". Both mUnityPlayer and sdk are set in onCreate, and every
 * later callback assumes they exist.
 */
package com.talrolix.mahjongtycoontw.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.CrzyActivity;
import com.talrolix.sdk.TalroLixSDKClient;
import com.talrolix.sdk.GameCaptureClickCallback;
import com.talrolix.sdk.GameCaptureClickListener;
import com.talrolix.sdk.ITalroLixSDK;
import com.talrolix.sdk.IRateAndCommentClient;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.callback.LoginListener;
import com.talrolix.sdk.callback.LogoutListener;
import com.talrolix.sdk.callback.PayListener;
import com.talrolix.sdk.callback.ShareListener;
import com.talrolix.sdk.talrolix.notify.data.GoMarketNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.GoUrlNotificationAction;
import com.talrolix.sdk.talrolix.notify.data.NotificationAction;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The UnityPlayer is built with this activity as its lifecycle listener, so Unity's unload and
 * quit events arrive in the two IUnityPlayerLifecycleEvents methods below.
 */
public class UnityPlayerActivity extends CrzyActivity implements IUnityPlayerLifecycleEvents {
    /**
     * Used as the package_name of both market-style notification actions built in AddNotifi.
     */
    public static String PacketName = "com.talrolix.mahjongtycoontw.app";
    /**
     * Copied from Constant when the activity is constructed. GetENVType and GetSDKMode read
     * Constant directly rather than these fields.
     */
    public int ENVType = Constant.ENV_TYPE;
    public int SDKMode = Constant.SDK_MODE;
    protected UnityPlayer mUnityPlayer;
    protected ITalroLixSDK sdk;
    /**
     * Holds the callback from the most recent SDK screen-capture request. It is null until the
     * first request and replaced by each new one. It is never cleared after use, and
     * SDKCaptureHandle does nothing while it is null.
     */
    private GameCaptureClickCallback gameCaptureClickHandle = null;

    /**
     * Subclasses can override this to rewrite Unity's command line. The default returns the value
     * unchanged, including null when the intent has no "unity" extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d("UnityPlayerTwActivity", "onCreate");

        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        // Writes the possibly rewritten arguments back into the launch intent before the
        // UnityPlayer is created on the next line, so the player sees the new value.
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        // Gives the player focus so key events reach it from the start.
        mUnityPlayer.requestFocus();
        sdk = TalroLixSDKClient.getInstance();
        sdk.initSDK(this);
        // The capture listener is registered only after initSDK, so the SDK is already set up with
        // this activity when it receives the listener.
        sdk.setGameCaptureClickListener(null,getGameCaptureClickListener());
    }


    @Override
    public void onUnityPlayerUnloaded() {
        // When Unity unloads, the task moves to the background instead of the activity finishing,
        // so it can be brought back later.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    protected void onStop() {
        Log.d("UnityPlayerTwActivity", "onStop");
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        Log.d("UnityPlayerTwActivity", "onDestroy");
        // The Unity player is torn down before the activity's own destroy, and the SDK is notified
        // last.
        mUnityPlayer.destroy();
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.d("UnityPlayerTwActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Calling setIntent first means later getIntent calls see the newest intent, not the
        // launch one. The intent is then passed to both Unity and the SDK.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
        sdk.onNewIntent(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The SDK sees the result before the base class, so flows the SDK started, such as login
        // or purchase, receive their results.
        sdk.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    protected void onPause() {
        Log.d("UnityPlayerTwActivity", "onPause");
        super.onPause();
        // Pause runs in this order: base class, then the player, then the SDK. onResume uses the
        // same order, with the short-edge setup placed before sdk.onResume.
        mUnityPlayer.pause();
        sdk.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("UnityPlayerTwActivity", "onResume");
        super.onResume();
        mUnityPlayer.resume();
        // This runs on every resume, not only the first one.
        sdk.iniShortEdge();
        sdk.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("UnityPlayerTwActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("UnityPlayerTwActivity", "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("UnityPlayerTwActivity", "onTrimMemory");
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL is passed to Unity; other trim levels are ignored.
        // onLowMemory always passes the event on.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onLowMemory() {
        Log.d("UnityPlayerTwActivity", "onLowMemory");
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events would otherwise go to onKeyMultiple, which is not overridden, so
        // they are injected here. Other key events take normal dispatch and reach onKeyDown or
        // onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // super is never called, so the Activity's default key handling does not run. The return
        // value is whatever Unity reports.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Called from Unity with one JSON command, for example
     * {"type":"Share","title":"T","content":"C"}, which leads to Share("T","C"). Unknown types are
     * ignored without a reply. Bad JSON, a missing required field, or an exception thrown directly
     * by a helper all send a fixed plain-text string instead of JSON.
     */
    public void UnityMessage(final String jsonString) {
        try {
            final JSONObject dataObj = new JSONObject(jsonString);
            switch (dataObj.getString("type")) {
                case "Login":
                    Login();
                    break;
                case "Logout":
                    Logout();
                    break;
                case "Pay":
                    Pay(dataObj.getString("itemId"), dataObj.getString("order"));
                    break;
                case "Quit":
                    finish();
                    break;
                case "Bind":
                    Bind();
                    break;
                case "Rate":
                    // org.json's getInt also accepts numeric strings, so "rate":"5" and "rate":5
                    // both give 5.
                    Rate(dataObj.getInt("rate"), dataObj.getString("content"));
                    break;
                case "Share":
                    Share(dataObj.getString("title"), dataObj.getString("content"));
                    break;
                case "ShareImage":
                    ShareImage(dataObj.getString("content"), dataObj.getString("path"));
                    break;
                case "GameNotifi":
                    JSONObject temp = null;
                    // "content" may be missing or null, in which case temp stays null. Operate 0
                    // or 1 then fails inside SystemNotifi's own try blocks, while operate 2 does
                    // not need it.
                    if (!dataObj.isNull("content")) {
                        temp = dataObj.getJSONObject("content");
                    }
                    SystemNotifi(dataObj.getInt("operate"), temp);
                    break;
                case "GameEvent":
                    GameEvent(dataObj);
                    break;
                case "Copy":
                    Copy(dataObj.getString("content"));
                    break;
                case "ENVType":
                    GetENVType();
                    break;
                case "SDKMode":
                    GetSDKMode();
                    break;
                case "GetSKUS":
                    GetSKUS();
                    break;
                case "SDKCapture":
                    // The path is only handed to the pending capture callback; no reply is sent to
                    // Unity.
                    SDKCaptureHandle(dataObj.getString("path"));
                    break;
            }
        } catch (final Exception e) {
            UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "解析Unity传入数据失败");
        }
    }


    private void Login() {
        // A successful login sends the token plus the avatar, both read from sdk.getUser() at
        // callback time. If that lookup throws, Unity receives a LoginError JSON instead.
        sdk.login(null, new LoginListener() {
            @Override
            public void loginSuccess(final String token, final JSONObject resultCode) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("type", "Login");
                    params.put("accessToken", token);
                    params.put("accessAvatar", sdk.getUser().getAvatar());
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", params.toString());
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"LoginError\",\"explain\":\"数据转化失败\"}");
                }


            }

            @Override
            public void hadLogout(final JSONObject resultCode) {
                // A logout reported during the login flow sends the same message as an explicit
                // logout.
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Logout\"}");
            }

            @Override
            public void loginFail(final String msg, final JSONObject resultCode) {
                // build with JSONObject so quotes in msg are escaped
                JSONObject params = new JSONObject();
                try {
                    params.put("type", "LoginError");
                    // In org.json, putting a null value removes the key, so a null msg produces
                    // {"type":"LoginError"} with no "explain".
                    params.put("explain", msg);
                } catch (Exception e) {
                }
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", params.toString());
            }

            @Override
            public void accountInspectSuccess(final JSONObject resultCode) {
                // Account inspection also reports as type "Login", but it takes the token from
                // getUserSignInToken and sends no avatar.
                try {
                    JSONObject params = new JSONObject();
                    params.put("type", "Login");
                    params.put("accessToken", sdk.getUserSignInToken());
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", params.toString());
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"LoginError\",\"explain\":\"数据转化失败\"}");
                }
            }
        });
    }

    private void Logout() {
        // Success and failure send the same Logout message, so Unity treats logout as done either
        // way.
        sdk.logout(null, new LogoutListener() {
            @Override
            public void logoutSuccess(final JSONObject resultCode) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Logout\"}");
            }

            @Override
            public void logoutFail(final String msg, final JSONObject resultCode) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Logout\"}");
            }
        });
    }

    private void Pay(final String itemId, final String order) {
        sdk.buyItem(itemId, order, null, new PayListener() {

            @Override
            public void paySuccess(final String msg, final JSONObject resultCode) {
                // The SDK's msg is forwarded exactly as received; no "type" is added here, unlike
                // the other replies.
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", msg);
            }

            @Override
            public void payFail(final String msg, final JSONObject resultCode) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", msg);
            }
        });
    }

    private void Bind() {
        sdk.accountSetting();
    }

    /**
     * Rating takes two steps. The award info is fetched first, and its missionId is passed into
     * sendCommentAndRate. A failure at either step is silent, and nothing is ever sent back to
     * Unity.
     */
    private void Rate(final int rate, final String content) {
        sdk.getRateAwardInfos(new IRateAndCommentClient.GetRateAwardInfosListener() {
            @Override
            public void onSuccess(String description, int missionId) {
                sdk.sendCommentAndRate(missionId, rate, content, null, new IRateAndCommentClient.SendCommentAndRateListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                    }

                    @Override
                    public void onFailed(JSONObject data) {
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void Share(final String title, final String content) {
        // The dynamic-link callback is ignored; only success or failure is reported, as a fixed
        // JSON string.
        sdk.shareText(title, content, null, new ShareListener() {
            @Override
            public void shareSuccess(JSONObject data) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Share\",\"result\":\"success\"}");
            }

            @Override
            public void shareFail(JSONObject data) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"Share\",\"result\":\"fail\"}");
            }

            @Override
            public void onDynamicLinkCallback(String url, JSONObject data) {

            }
        });
    }

    private void ShareImage(final String content, final String path) {
        // The parameters arrive as (content, path) but sharePhoto receives them as (path,
        // content).
        sdk.sharePhoto(path, content, null, new ShareListener() {
            @Override
            public void shareSuccess(JSONObject data) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"ShareImage\",\"result\":\"success\"}");
            }

            @Override
            public void shareFail(JSONObject data) {
                UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", "{\"type\":\"ShareImage\",\"result\":\"fail\"}");
            }

            @Override
            public void onDynamicLinkCallback(String url, JSONObject data) {

            }
        });
    }

    /**
     * Operate 0 adds a notification, 1 cancels one by "noticeId", and 2 cancels all of them. Any
     * other value is ignored. Every exception is swallowed, so Unity gets no feedback.
     */
    private void SystemNotifi(final int operate, final JSONObject obj) {
        switch (operate) {
            case 0://add
                try {
                    AddNotifi(obj);
                } catch (Exception e) {
                }
                break;
            case 1://cancel
                try {
                    sdk.cancelNotify(obj.getString("noticeId"));
                } catch (Exception e) {
                }
                break;
            case 2://cancel all
                try {
                    sdk.cancelAllNotify();
                } catch (Exception e) {
                }
                break;
        }
    }

    void AddNotifi(final JSONObject data) {
        Log.d("-------------AddNotifi", "" + data);
        try {
            // noticeId, title, message, delayTime, repeats and actionType are all required. If any
            // is missing, the getter throws and no notification is scheduled.
            final String noticeId = data.getString("noticeId");
            final String title = data.getString("title");
            final String content = data.getString("message");
            final int stime = data.getInt("delayTime");
            final int loop = data.getInt("repeats");
            final int action = data.getInt("actionType");
            String AndroidPsname = "";
            String packageUrl = "";
            String webUrl = "";
            // Optional fields default to an empty string when they are missing or JSON null.
            String localImg = "";
            if (!data.isNull("urlSchemes")) AndroidPsname = data.getString("urlSchemes");
            if (!data.isNull("appStoreDownloadUrl")) packageUrl = data.getString("appStoreDownloadUrl");
            if (!data.isNull("openUrl")) webUrl = data.getString("openUrl");
            if (!data.isNull("img")) localImg = data.getString("img");
            NotificationAction notificationAction = null;

            // actionType 0 and 1 build market actions: 0 starts this activity, 1 opens its store
            // page. Type 2 builds a URL action from "openUrl". Any other value leaves
            // notificationAction null, and the task is still added without an action.
            switch (action) {
                case 0://运行Activity
                    GoMarketNotificationAction activityIntent = new GoMarketNotificationAction();
                    activityIntent.data = "" + 3;
                    activityIntent.package_name = PacketName;
                    activityIntent.class_name = UnityPlayerActivity.class.getName();
                    activityIntent.referrer = "twmahjongtycoon";
                    notificationAction = activityIntent;
                    break;
                case 1://前往Google Play
                    GoMarketNotificationAction googleIntent = new GoMarketNotificationAction();
                    googleIntent.data = "" + 2;
                    googleIntent.package_name = PacketName;
                    googleIntent.class_name = "com.crazycube.twmahjongtycoon.app." + "UnityPlayerActivity";
                    googleIntent.referrer = "twmahjongtycoon";
                    notificationAction = googleIntent;
                    break;
                case 2://前往网页链接
                    GoUrlNotificationAction webIntent = new GoUrlNotificationAction();
                    webIntent.data = "" + 1;
                    webIntent.url = webUrl;
                    notificationAction = webIntent;
                    break;
                default:
                    break;
            }
            // The icon always comes from the app's mipmap. delayTime and repeats are passed
            // through unchanged as the timing arguments.
            sdk.addNotifyTask(noticeId, R.mipmap.app_icon, title, content, localImg, notificationAction, true, stime, loop);
        } catch (Exception ex) {
        }
    }

    /**
     * Fields are read from "data", which may be either a nested object or a JSON-encoded string,
     * because optString returns an object's JSON text and both forms parse. If "data" is missing,
     * optString gives an empty string and parsing throws. The exception is only logged, and the
     * event is still sent with whatever values were filled before the failure.
     */
    private void GameEvent(final JSONObject obj) {
        String data = null;
        String EventType = null;
        Map<String, String> values = new HashMap<>();
        try {
            // optString returns "" for a missing key, so the event name may be empty. Missing
            // attribute fields below also become "".
            EventType = obj.optString("eventType");//事件名称
            data = obj.optString("data");
            JSONObject gameDataString = new JSONObject(data);
            values.put("uid", gameDataString.optString("uid"));
            values.put("name", gameDataString.optString("name"));
            values.put("lv", gameDataString.optString("lv"));
            values.put("gold", gameDataString.optString("gold"));
            values.put("diamond", gameDataString.optString("diamond"));
            values.put("cup", gameDataString.optString("cup"));
            values.put("honour", gameDataString.optString("honour"));
        } catch (Exception ex) {
            Log.d("GameEventMsg", "Fail Exception: " + ex.getMessage());
        }
        if (EventType != null) {
            CrzyCubeAnalyticsProxy.getInstance(this).addCrzyCubeAnalyticsEventWithParameterVK(values, EventType);
        }
    }

    /**
     * The new clip replaces whatever is on the clipboard, under a fixed label.
     */
    private void Copy(String value) {
        //获取系统剪切板
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //创建剪切数据
        ClipData clipData = ClipData.newPlainText("复制", value);
        //把剪切数据放到剪切板
        clipboard.setPrimaryClip(clipData);
    }

    void GetENVType() {
        try {
            JSONObject params = new JSONObject();
            params.put("type", "ENVType");
            // The constant is sent as a string. For example, an ENV_TYPE of 1 gives
            // {"type":"ENVType","result":"1"}.
            params.put("result", "" + Constant.ENV_TYPE);
            UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", params.toString());
        } catch (Exception e) {
        }
    }

    void GetSDKMode() {
        try {
            JSONObject params = new JSONObject();
            params.put("type", "SDKMode");
            params.put("result", "" + Constant.SDK_MODE);
            UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", params.toString());
        } catch (Exception e) {
        }
    }

    void GetSKUS() {
        // SKUs are queried only for channel ids 2 and 4. For any other channel, Unity gets no
        // reply.
        int channelId = Constant.gameChannelId;
        if (channelId == 2) {
            sdk.getGoogleSkus(null, new ITalroLixSDK.OnGetSkuListener() {
                @Override
                public void onCheckCallback(JSONObject resultCode, JSONObject data) {
                    try {
                        // The SDK's resultCode object is tagged with type "GetSKUS" and forwarded
                        // to Unity. The data argument is not sent.
                        resultCode.put("type", "GetSKUS");
                        UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", resultCode.toString());
                    } catch (Exception e) {
                    }
                }
            });
        } else if (channelId == 4) {
            sdk.getHuaweiSkus(null, new ITalroLixSDK.OnGetHwSkuListener() {
                @Override
                public void onCheckCallback(JSONObject resultCode, JSONObject data) {
                    try {
                        resultCode.put("type", "GetSKUS");
                        UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", resultCode.toString());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    void SDKCaptureHandle(String value) {
        try {
            // Unity's reply to a capture request. It is ignored when no request has been made yet.
            // Because the callback is kept, a repeated reply goes to the same callback again.
            if (gameCaptureClickHandle == null) return;
            gameCaptureClickHandle.screenCaptureCallback(value);
        } catch (Exception e) {
        }
    }


    protected GameCaptureClickListener getGameCaptureClickListener() {
        return new GameCaptureClickListener() {

            @Override
            public void screenCapture(GameCaptureClickCallback callback, JSONObject obj) {
                // The callback is stored before Unity is asked, so Unity's later "SDKCapture"
                // reply can find it in SDKCaptureHandle.
                gameCaptureClickHandle = callback;
                try {
                    JSONObject params = new JSONObject();
                    params.put("type", "SDKCapture");
                    UnityPlayer.UnitySendMessage("Root", "SdkBroadcast", params.toString());
                } catch (Exception e) {
                }
            }
        };
    }

    private String keystoreHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", "KeyHash:" + keyHash);
                return keyHash;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
