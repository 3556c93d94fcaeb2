/*
 * Starts the SDK when the host app's process starts. onCreate reads the app's build config to pick
 * SDK mode and environment, sets the API host, then initializes the Facebook SDK, the analytics
 * tracker, the crash handler and the WeChat API. The network stack is built lazily through
 * getMissionService, getRetrofit and okHttpClient, each caching its result; setHost clears all
 * three caches so the next call rebuilds them against the new host. The instance and its context
 * are kept in statics for code that has no context of its own.
 */
package com.talrolix.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.talrolix.sdk.chatui.base.ChatuiApplication;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.HttpLogger;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TalroLixApplication extends ChatuiApplication {

    private IMissionService missionService;
    private OkHttpClient mOkHttpClient;
    private Retrofit retrofit;
    private Handler handler = null;
    /**
     * Assigned in onCreate, so getApplication and getAppContext return null to any code that runs
     * before it.
     */
    private static TalroLixApplication application;
    private static Context context;
    private String accountHost;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private IWXAPI mWxApi;
    private String wxAppId;
    private Map<String, SkuDetails> skusWithSkuDetails;

    public static Context getAppContext() {
        return context;
    }

    public static TalroLixApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Object isDebug = CrzyUtils.getBuildConfigValue(this, "DEBUG");
        if (null != isDebug) {
            // A non-null DEBUG value is cast to Boolean; false or a null result leaves SDK_MODE at
            // its default release value.
            if ((Boolean) isDebug) {
                //1 release    2 debug
                Constant.SDK_MODE = Constant.SDK_MODE_DEBUG;
            }
        }
        Object envType = CrzyUtils.getBuildConfigValue(this, "ENV_TYPE");
        if (null != envType && envType.toString().equals("uat")) {
            Constant.ENV_TYPE = Constant.DEBUG_ENV;
        }

        application = this;
        context = getApplicationContext();
        // Runs after the build config checks so the host matches the final ENV_TYPE.
        setHost(Constant.ENV_TYPE);
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(CrzyUtils.isDebug());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.activateApp(this);
        initialGA();
        UnCatchHandler.getInstance().init(this.getApplicationContext());
        wxAppId = getWechatClientId();
        mWxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        CrzyLog.e("TalroLixApplication", "wechat client id = " + wxAppId);
        CrzyLog.e("TalroLixApplication", isWetSdkAvailable() ? "注册成功" : "注册失败");

        skusWithSkuDetails = new HashMap<>();
    }

    public Map<String, SkuDetails> getSkusWithSkuDetails() {
        return skusWithSkuDetails;
    }

    /**
     * getIdentifier yields 0 when the app defines no string named wechat_client_id; the empty
     * result then makes isWetSdkAvailable return false.
     */
    protected String getWechatClientId() {
        int wechatClientId = getResources().getIdentifier("wechat_client_id",
                "string", getPackageName());
        return wechatClientId == 0 ? "" : getResources().getString(wechatClientId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d("TalroLixApplication", "attachBaseContext");
    }

    public String getWebSocketUrl() {
        return getHost() + "/customerserviceapi/ws";
    }

    public IMissionService getMissionService() {
        // Created on first use from the cached Retrofit instance and kept until setHost resets it.
        if (null == missionService) {
            missionService = getRetrofit().create(IMissionService.class);
        }
        return missionService;
    }

    private Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(getHost())
                    .client(okHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Built once and cached; CrzyInterceptor is registered before the logging interceptor, and
     * setHost discards the cached client.
     */
    private OkHttpClient okHttpClient() {
        if (mOkHttpClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.addInterceptor(new CrzyInterceptor());
            builder.addInterceptor(logging);
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getHost() {
        return accountHost;
    }

    /**
     * Clearing the three cached objects first forces getMissionService to rebuild Retrofit and the
     * HTTP client with the new base URL. For example, setHost(2) selects HOST_DEVELOP, while
     * setHost(0) or any unknown value selects HOST_DEBUG.
     */
    public void setHost(int type) {
        mOkHttpClient = null;
        retrofit = null;
        missionService = null;
        if (type == Constant.RELEASE_ENV) {
            accountHost = Constant.HOST_RELEASE;
        } else if (type == Constant.DEVELOP_ENV) {
            accountHost = Constant.HOST_DEVELOP;
        } else {
            accountHost = Constant.HOST_DEBUG;
        }
        // The system property talrolix.host (e.g. http://127.0.0.1:PORT) replaces the host of
        // every environment, and the default share picture moves with it.
        String hostSetting = System.getProperty("talrolix.host");
        if (hostSetting != null) {
            accountHost = hostSetting;
            Constant.SHARE_DEFAULT_PIC_URL = accountHost + java.net.URI.create(Constant.SHARE_DEFAULT_PIC_URL).getPath();
        }
    }

    private void initialGA() {
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public GoogleAnalytics analytics() {
        return analytics;
    }

    public Tracker tracker() {
        return tracker;
    }

    public IWXAPI getmWxApi() {
        return mWxApi;
    }

    /**
     * True only when wxAppId is non-empty, which is decided once in onCreate.
     */
    public boolean isWetSdkAvailable() {
        return !TextUtils.isEmpty(wxAppId);
    }
}
