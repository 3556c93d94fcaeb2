/*
 * Holds the SDK-wide settings that other classes read directly: environment and mode flags, API
 * hosts, intent extra keys, game and channel ids, handler message codes, login type codes,
 * JavaScript bridge command names, time spans and one shared executor. The non-final fields change
 * at run time: TalroLixApplication.onCreate rewrites SDK_MODE and ENV_TYPE, and GetSkusClient
 * writes CHANNEL_CURRENCY_CODE. Every reader therefore sees the latest assignment rather than the
 * initial value.
 */
package com.talrolix.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Constant {
    /**
     * Starts as SDK_MODE_RELEASE; TalroLixApplication.onCreate sets it to 2, the SDK_MODE_DEBUG
     * value, only when the host app's build config DEBUG field is true.
     */
    public static int SDK_MODE = 1;
    public static final int SDK_MODE_RELEASE = 1;
    public static final int SDK_MODE_DEBUG = 2;
    /**
     * Read by TalroLixApplication.setHost: 1 selects HOST_RELEASE, 2 selects HOST_DEVELOP, and
     * every other value, including DEBUG_ENV 0, selects HOST_DEBUG. onCreate switches it to
     * DEBUG_ENV when the build config ENV_TYPE is "uat".
     */
    public static int ENV_TYPE = 1;
    public static final int RELEASE_ENV = 1;
    public static final int DEBUG_ENV = 0;
    public static final int DEVELOP_ENV = 2;
    public static final String BROAD_CLASS_NAME = "com.talrolix.sdk.crazycude.mission.InstallUninstallBroadcastReceiver";
    public static final String HOST_RELEASE = "https://www.sdkhost.example";
    public static final String HOST_DEBUG = "https://uat.sdkhost.example";
    public static final String HOST_DEVELOP = "https://dev.sdkhost.example";
    public static final String FLAG_EXTRA_KEY = "flag_extra_key";
    public static final String URL_EXTRA_KEY = "url_extra_key";
    public static final String FLAG_EXTRA_VALUE_F_SDK = "accountSetting";
    public static final String FLAG_EXTRA_VALUE_IS_SDK = "isSdk";
    public static final String FLAG_EXTRA_VALUE_GAME_ID = "gameId";
    public static final String FLAG_EXTRA_VALUE_FIRST_TIME_CAME_IN = "firstTimeCameIn";
    /**
     * Starts empty; the map itself is shared and mutable even though the reference is final.
     */
    public static final Map<String, String> FLAG_VALUES = new HashMap<>();
    /**
     * gameId and gameChannelId are sent with the channel product id request in GetSkusClient, so
     * changing them changes which products are queried.
     */
    public static int gameChannelId = 1;
    public static int gameId = 25;
    public static int payGameChannelId = 1;
    public static int payGameId = 18;
    public static String serverClientId = "";
    /**
     * Each following code is the previous one plus 1, giving 0 for LOADING up to 13 for
     * GET_CUBE_MSG; inserting a new code in the middle shifts every later value.
     */
    public static final int HANDLER_MSG_WHAT_LOADING = 0;
    public static final int HANDLER_MSG_WHAT_DISS_LOADING = HANDLER_MSG_WHAT_LOADING + 1;
    public static final int HANDLER_MSG_WHAT_INIT = HANDLER_MSG_WHAT_DISS_LOADING + 1;
    public static final int HANDLER_MSG_WHAT_ADD_FLOAT_VIEW = HANDLER_MSG_WHAT_INIT + 1;
    public static final int HANDLER_MSG_WHAT_LOGIN_SUCCESS = HANDLER_MSG_WHAT_ADD_FLOAT_VIEW + 1;
    public static final int HANDLER_MSG_WHAT_LOGIN_FAIL = HANDLER_MSG_WHAT_LOGIN_SUCCESS + 1;
    public static final int HANDLER_MSG_WHAT_REINIT = HANDLER_MSG_WHAT_LOGIN_FAIL + 1;
    public static final int HANDLER_MSG_WHAT_LOGOUT = HANDLER_MSG_WHAT_REINIT + 1;
    public static final int HANDLER_MSG_WHAT_PAY_SUCCESSED = HANDLER_MSG_WHAT_LOGOUT + 1;
    public static final int HANDLER_MSG_WHAT_PAY_FAILED = HANDLER_MSG_WHAT_PAY_SUCCESSED + 1;
    public static final int HANDLER_MSG_WHAT_INSPECT_ACCOUNT_SUCCESSED = HANDLER_MSG_WHAT_PAY_FAILED + 1;
    public static final int HANDLER_MSG_WHAT_INSPECT_ACCOUNT_FAILED = HANDLER_MSG_WHAT_INSPECT_ACCOUNT_SUCCESSED + 1;
    public static final int HANDLER_MSG_WHAT_CHECK_GUEST = HANDLER_MSG_WHAT_INSPECT_ACCOUNT_FAILED + 1;
    public static final int HANDLER_MSG_WHAT_GET_CUBE_MSG = HANDLER_MSG_WHAT_CHECK_GUEST + 1;

    public static String VERSION_NAME = "1.0.13-SNAPSHOT";
    public static int VERSION_CODE = 15;

    public static final int SHORT_CUT_EDGE_NOT = 0;
    public static final int SHORT_CUT_EDGE = 1;
    public static int IS_SHORT_CUT_EDGE = SHORT_CUT_EDGE_NOT;

    public static String SHARE_DEFAULT_PIC_URL = "https://www.sdkhost.example/staticFile/game/preview00ace17969864259bc293a4eaf63d747.png";

    // time units in milliseconds
    public static long ONE_SEC = 1000;
    /**
     * Built by multiplication: ONE_MIN is 60,000, ONE_HOUR 3,600,000 and ONE_DAY 86,400,000
     * milliseconds. They are not final and were computed once at class load, so reassigning
     * ONE_MIN later does not update ONE_HOUR or ONE_DAY.
     */
    public static long ONE_MIN = 1000 * 60;
    public static long ONE_HOUR = ONE_MIN * 60;
    public static long ONE_DAY = ONE_HOUR * 24;

    public static int safeInsect = 0;

    public static String APP_NAME = "";

    /**
     * One worker thread shared by the whole SDK, so tasks submitted to it run one at a time in
     * submission order.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static String HW_CLIENT_ID = "YOUR_HW_CLIENT_ID";
    public static final int LOGIN_TYPE_DEFAULT = 0;
    public static final int LOGIN_TYPE_NORMAL = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;
    public static final int LOGIN_TYPE_GUEST = 4;
    public static final int LOGIN_TYPE_GOOGLEPLAY = 5;
    public static final int LOGIN_TYPE_HUAWEI = 6;
    public static int language = 0;

    public static final int IS_LOG = 1;
    public static final String CERT_URL = "https://oauth-login.cloud.huawei.com/oauth2/v3/certs";
    public static final String ID_TOKEN_ISSUE = "https://accounts.huawei.com";
    public static final int REQUEST_SIGN_IN_LOGIN = 1002;
    public static final int REQUEST_SIGN_IN_LOGIN_CODE = 1003;

    /**
     * Null until GetSkusClient copies price_currency_code from the first sku it receives.
     */
    public static String CHANNEL_CURRENCY_CODE;

    public static final String JS_CALL_GET_PRODUCT_PRICE_INFO = "js_call_get_product_price_info";
    public static final String JS_CALL_PAY_GOOGLEBILLING = "js_call_pay_googlebilling";
    public static final String JS_CALL_PAY_HUAWEIIAP = "js_call_pay_huaweiiap";
    public static final String JS_CALL_LOGIN_GOOGLE = "js_call_login_google";
    public static final String JS_CALL_GOOGLE_LOGIN_SUCCESS = "js_call_google_login_success";
    public static final String JS_CALL_LOGIN_FACEBOOK = "js_call_login_facebook";
    public static final String JS_CALL_FB_LOGIN_SUCCESS = "js_call_facebook_login_success";
    public static final String JS_CALL_LOGIN_HUAWEI = "js_call_login_huawei";
    public static final String JS_CALL_INSPECT_ACCOUNT_SUCCESS = "js_call_inspect_account_success";

    public static final String JS_CALL_NORMAL_LOGIN_SUCCESS = "js_call_normal_login_success";

    public static final String SELF_UPGRADE_ACTION = "crzy.intent.action.CRZY_PACKAGE_REPLACED";

    public static long last_login_time = 0;
}
