/*
 * Connects a WebView page to native login, payment, analytics and screen actions. Most
 * @JavascriptInterface methods take the page's message (usually a JSONObject) and a dsbridge
 * CompletionHandler, act through IWebViewActivity, AccountManager or CrzyCubeAnalyticsProxy, and
 * answer through successed, failed or failed2, which wrap status 1, 0 or 2 with
 * CrzyUtils.getCallback2H5Data. Calls whose result arrives later (third-party logins, purchases,
 * price queries) park their handler in maps under a fixed key; callback, also reached through
 * googleBiilingCallback, completes and removes that handler when invoked with the key. Login data
 * enters through loginSuccess and setLoginData, is kept in AccountManager, and is read back by
 * getLoginData, getLoginHistoryData and checkFlag. The static Constant.FLAG_VALUES map is filled
 * in the constructor, read by checkFlag and shrunk by removeFlag.
 */
package com.talrolix.sdk.web;

import androidx.collection.ArrayMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.event.EventConstant;
import com.talrolix.sdk.talrolix.mission.GetRateAwardFragment;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.net.NetDetection;
import com.talrolix.sdk.share.ShareUtil;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.IpUtils;
import com.talrolix.sdk.uitl.LanguageType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the object the page calls and also as the IJsApi and IGoogleBilllingJsApi sink, so
 * results passed to callback or googleBiilingCallback reach handlers that the bridge methods below
 * registered.
 */
public class JsApi implements IGoogleBilllingJsApi, IJsApi {
    private static String TAG = "JsApi";
    private IWebViewActivity iWebViewActivity;
    /**
     * Handlers waiting for a later reply, keyed by fixed strings such as
     * js_call_pay_googlebilling. A key holds one handler, so registering again under a key
     * replaces the earlier one, and callback removes the entry after completing it. ArrayMap does
     * no locking of its own.
     */
    private ArrayMap<String, wendu.dsbridge.CompletionHandler<JSONObject>> maps = new ArrayMap<>();



    /**
     * Fills the shared static FLAG_VALUES with three names that map to themselves. Because the map
     * is static, creating another JsApi puts back any of these entries that removeFlag had taken
     * out.
     */
    public JsApi(IWebViewActivity iWebViewActivity) {
        this.iWebViewActivity = iWebViewActivity;
        Constant.FLAG_VALUES.put("accountSetting", "accountSetting");
        Constant.FLAG_VALUES.put("isSdk", "isSdk");
        Constant.FLAG_VALUES.put("gameId", "gameId");
    }

    @JavascriptInterface
    public void guestLogoutConfirm(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native guestLogoutConfirm ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        // Without a handler no reply is possible; a null or non-object message also ends here
        // without a reply.
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            JSONObject msgJsonObject = (JSONObject) msg;
            //0 cancel
            //1 continue
            String event = msgJsonObject.optString("event");
            // optString yields an empty string, never null, for a missing event, so equals can be
            // called directly. An event other than confirm or cancel still gets a success reply
            // without telling the login client.
            if (event.equals("confirm")) {
                iWebViewActivity.getTalroLixLoginClient().guestLogoutComfirm(1);
            } else if (event.equals("cancel")) {
                // Cancel reports 0 and also closes the web view; confirm reports 1 and leaves it
                // open.
                iWebViewActivity.getTalroLixLoginClient().guestLogoutComfirm(0);
                iWebViewActivity.close();
            }
            successed(handler);
        }
    }

    /**
     * Turns the page's login result into a User, hands it to the client matching loginType,
     * records login type and account, and updates analytics user properties. Expected shape is
     * {code:1, result:{loginType, account, userInfo:{...}}}; a code other than 1, a missing result
     * or userInfo, or a non-object message replies with failed.
     */
    @JavascriptInterface
    public void loginSuccess(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native loginSuccess ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        if (msg instanceof JSONObject) {
            JSONObject msgJsonObject = (JSONObject) msg;
            int code = msgJsonObject.optInt("code");
            if (code != 1) {
                failed(handler);
                return;
            }
            JSONObject result = msgJsonObject.optJSONObject("result");
            if (result == null) {
                failed(handler);
                return;
            }
            String type = result.optString("loginType");
            // A missing loginType arrives as an empty string, which passes this check and then
            // matches none of the branches below.
            if (type == null) {
                failed(handler);
                return;
            }
            JSONObject userInfo = result.optJSONObject("userInfo");
            if (userInfo == null) {
                failed(handler);
                return;
            }
            String userName = userInfo.optString("userName");
            // userId is read as a long; a missing or non-numeric value becomes 0, as do the int
            // fields read below.
            long userId = userInfo.optLong("userId");
            String accessToken = userInfo.optString("accessToken");
            String refreshToken = userInfo.optString("refreshToken");
            User loginUser = new User(userName, userId, accessToken, refreshToken);
            String signInToken = userInfo.optString("signInToken");
            loginUser.setSignInToken(signInToken);
            int defaultGameUserId = userInfo.optInt("defaultGameUserId");
            loginUser.setDefaultGameUserId(defaultGameUserId);
            // Last login time is the device's local time in the pattern yyyy-MM-dd HH:mm:ss; the
            // same string is later sent as the last-login analytics property.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = sdf.format(curDate);
            loginUser.setLastLoginTime(str);
            // Game user ids are read as ints and kept as strings, e.g. [12, 34] becomes ["12",
            // "34"]; a missing array leaves the list empty and a non-numeric entry becomes "0".
            List<String> gameUserIdsList = new ArrayList<>();
            JSONArray gameUserIds = userInfo.optJSONArray("gameUserIds");
            for (int i = 0; gameUserIds != null && i < gameUserIds.length(); i++) {
                gameUserIdsList.add(String.valueOf(gameUserIds.optInt(i)));
            }
            loginUser.setGameUserIds(gameUserIdsList);
            String avatar = userInfo.optString("avatar");
            loginUser.setAvatar(avatar);
            boolean isNewUserRegistration = userInfo.optBoolean("isNewUserRegistration");
            loginUser.setNewUserRegistration(isNewUserRegistration);
            boolean isGuest = userInfo.optBoolean("isGuest");
            loginUser.setGuest(isGuest);
            int accountScore = userInfo.optInt("accountScore");
            loginUser.setAccountScore(accountScore);
            int languageType = userInfo.optInt("languageType");
            loginUser.setLanguageType(languageType);
            // The full userInfo JSON text is kept so getLoginData can later return it to the page
            // as it was received.
            loginUser.setOrgInfo(userInfo.toString());
            String account = result.optString("account");
            // The saved account name is only overwritten when the result carries a non-empty
            // account.
            if (!TextUtils.isEmpty(account)) {
                AccountManager.getInstance().saveAccountName(account);
            }

            // normal, guest and updateUser all go to the TalroLix login client, but only normal
            // and guest save a login type, so updateUser keeps the type stored before. Any other
            // loginType reaches no client, saves no type and sends no reply, while the steps after
            // this chain still run.
            if (type.equals("normal") || type.equals("guest") || type.equals("updateUser")) {
                normalLoginSuccess(loginUser, handler);
                if (type.equals("normal")) {
                    AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_NORMAL);
                }
                if (type.equals("guest")) {
                    AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_GUEST);
                }
            } else if (type.equals("facebook")) {
                facebookLoginSuccess(loginUser, handler);
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_FACEBOOK);
            } else if (type.equals("google")) {
                googleLoginSuccess(loginUser, handler);
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_GOOGLE);
            } else if (type.equals("googlePlay")) {
                googlePlayLoginSuccess(loginUser, handler);
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_GOOGLEPLAY);
            } else if (type.equals("huawei")) {
                huaweiLoginSuccess(loginUser, handler);
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_HUAWEI);
            }
            // Stores 2 under firstTimeCameIn, which is the value checkFlag later returns for
            // isFirstTimeComeIn.
            AccountManager.getInstance().saveSecondLoginTime("firstTimeCameIn", 2);
            CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperties(EventConstant.KEY_USER_NAME, String.valueOf(loginUser.getUserName()));
            // String.valueOf keeps the game account property as text, including when account is
            // empty.
            CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperties(EventConstant.KEY_GAME_ACCOUNT, String.valueOf(account));
            CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperties(EventConstant.KEY_LAST_LOGIN_DATE, loginUser.getLastLoginTime());
        }else{
            failed(handler);
        }
    }

    /**
     * The five login-success helpers differ only in which sign-in client receives the User; each
     * then replies status 1 with the payload {msg: "success"}.
     */
    private void huaweiLoginSuccess(User loginUser, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        //把用户数据保存起来
        iWebViewActivity.getHuaweiSignInClient().loginSuccess(loginUser);
        Map<String, Object> successMap = new HashMap<>();
        successMap.put("msg", "success");
        successed(handler, successMap);
    }


    private void googlePlayLoginSuccess(User loginUser, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        //把用户数据保存起来
        iWebViewActivity.getGooglePlayGameSignInClient().loginSuccess(loginUser);
        Map<String, Object> successMap = new HashMap<>();
        successMap.put("msg", "success");
        successed(handler, successMap);
    }


    private void normalLoginSuccess(User loginUser, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        //把用户数据保存起来

        iWebViewActivity.getTalroLixLoginClient().loginSuccess(loginUser);
        Map<String, Object> successMap = new HashMap<>();
        successMap.put("msg", "success");
        successed(handler, successMap);
    }

    private void googleLoginSuccess(User loginUser, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        //把用户数据保存起来
        iWebViewActivity.getGoogleSignInClient().loginSuccess(loginUser);
        Map<String, Object> successMap = new HashMap<>();
        successMap.put("msg", "success");
        successed(handler, successMap);
    }

    private void facebookLoginSuccess(User loginUser, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        //把用户数据保存起来
        iWebViewActivity.getFacebookClient().loginSuccess(loginUser);
        Map<String, Object> successMap = new HashMap<>();
        successMap.put("msg", "success");
        successed(handler, successMap);
    }


    /**
     * Forwards analytics from the page: type event records a named event, with the property object
     * as parameters when present, and type property sets one user property. No path in this method
     * replies to the page.
     */
    @JavascriptInterface
    public void eventTracking(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native eventTracking ,msg = " + msg;
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            JSONObject msgJson = (JSONObject) msg;
            String event = msgJson.optString("event");
            JSONObject property = msgJson.optJSONObject("property");
            String type = msgJson.optString("type");
            // Any type other than event or property, including a missing one, is ignored.
            if (!TextUtils.isEmpty(type) && type.equals("event")) {
                // event is never null because optString returns an empty string when absent, so
                // the real split is whether property is an object.
                if (event != null && property != null) {
                    Map<String, String> params = new HashMap<>();
                    Iterator<String> it = property.keys();
                    // Each property value becomes a string parameter; e.g. {"level":3,"IP":""}
                    // gives level="3" and IP set to the address from IpUtils.getIPAddress.
                    while (it.hasNext()) {
                        String key = it.next();
                        Object vo = property.opt(key);
                        // The IP key is filled in natively whatever the page sent, as long as a
                        // context is available; otherwise the page's value is kept.
                        if (key.equals("IP")) {
                            if (iWebViewActivity!=null&&iWebViewActivity.getContextx()!=null) {
                                vo = IpUtils.getIPAddress(iWebViewActivity.getContextx());
                            }
                        } else {
                            if (vo == null) {
                                vo = "";
                            }
                        }
                        params.put(key, String.valueOf(vo));
                    }
                    // On every event that has a property object, phone, email, fbId and googleId
                    // are set as user properties, each sent as an empty string when property lacks
                    // it; the event itself is sent after these four.
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperties(EventConstant.KEY_PHONE,property.has("phone")?property.optString("phone"):"");
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperties(EventConstant.KEY_EMAIL,property.has("email")?property.optString("email"):"");
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperties(EventConstant.KEY_FB_ID,property.has("fbId")?property.optString("fbId"):"");
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperties(EventConstant.KEY_GOOGLE_ID,property.has("googleId")?property.optString("googleId"):"");

                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).addCrzyCubeAnalyticsEventWithParameterVK(params, event);
                } else if (event != null) {
                    CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).addCrzyCubeAnalyticsEvent(event);
                }

            } else if ((!TextUtils.isEmpty(type) && type.equals("property"))) {
                // For type property the event field is the key and the property field the value;
                // if property is an object, optString gives its JSON text.
                String key = msgJson.optString("event");
                String value = msgJson.optString("property");
                CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).setProperties(key, value);
            }
        }
    }

    /**
     * Acknowledges the call; only a null message gets a failure reply.
     */
    @JavascriptInterface
    public void packFn(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native packFn";
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        successed(handler);
    }

    /**
     * Stores the login form's country code, account text and password for getLoginHistoryData to
     * return later. Missing fields are stored as empty strings, and no reply is sent.
     */
    @JavascriptInterface
    public void setLoginData(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native setLoginData ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (msg instanceof JSONObject) {
            JSONObject json = (JSONObject) msg;
            String code = json.optString("countryCode");
            String text = json.optString("text");
            String password = json.optString("password");
            AccountManager.getInstance().saveAccountName(text);
            AccountManager.getInstance().saveCountryCode(code);
            AccountManager.getInstance().savePassW(password);
            CrzyLog.d(TAG, AccountManager.getInstance().getAccountName());
            CrzyLog.d(TAG, AccountManager.getInstance().getCountryCode());
        }
    }

    /**
     * Replies with the account name last saved by loginSuccess or setLoginData under the key
     * account; a null message fails.
     */
    @JavascriptInterface
    public void getLoginAccount(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native getLoginAccount ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("account", AccountManager.getInstance().getAccountName());
        successed(handler, map);
    }

    /**
     * Returns the userInfo JSON saved by loginSuccess, parsed back into an object under userInfo.
     * If nothing was saved or msg is null it replies failed; text that will not parse is only
     * printed and the page gets no reply.
     */
    @JavascriptInterface
    public void getLoginData(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        // The saved info is read before the handler check, so AccountManager must already hold a
        // user when this is called.
        String loginUserInfo = AccountManager.getInstance().getUser().getOrgInfo();
        String logStr = "js call native getLoginData ,loginUserInfo = " + loginUserInfo;
        CrzyLog.d(TAG, logStr);
        CrzyLog.d(TAG, "msg = " + msg);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (loginUserInfo==null||msg == null) {
            failed(handler);
            return;
        }
        try {
            Map<String, Object> map = new HashMap<>();
            JSONObject loginData = new JSONObject(loginUserInfo);
            map.put("userInfo", loginData);
            successed(handler, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a price lookup for one product; the reply is not sent here but when callback is
     * invoked with js_call_get_product_price_info. msg must be a JSONObject because the cast below
     * is unchecked.
     */
    @JavascriptInterface
    public void getProductPriceInfo(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native getProductPriceInfo ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity != null && msg != null) {
            // A new query replaces any handler still waiting from an earlier one under the same
            // key.
            if (maps.containsKey("js_call_get_product_price_info")) {
                maps.remove("js_call_get_product_price_info");
            }
            maps.put("js_call_get_product_price_info", handler);
            JSONObject json = (JSONObject) msg;
            String productName = json.optString("gameChannelProductId");
            List<String> skus = new ArrayList<>();
            // The id is trimmed, so " sku1 " queries sku1; a missing gameChannelProductId queries
            // an empty string.
            skus.add(productName.trim());
            // A gameChannelId of 4 routes the query to the Huawei IAP client, any other value to
            // Google Play billing; both leave the stored handler waiting for callback.
            if (Constant.gameChannelId == 4) {
                huaweiGetProductPriceInfo(skus, null);
            } else {
                googleGetProductPriceInfo(skus, handler);
            }

        } else {
            failed(handler);
        }
    }

    /**
     * Obtains the billing client through IGoolgePlayBillingInitListener rather than directly. The
     * handler passed in is completed here only when initSuccess delivers no client; otherwise the
     * query result has to come back through callback.
     */
    private void googleGetProductPriceInfo(List<String> skus, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getGooglePlayBillingClient(new IWebViewActivity.IGoolgePlayBillingInitListener() {
            @Override
            public void initSuccess(IGooglePlayBillingClient iGooglePlayBillingClient) {
                if (iGooglePlayBillingClient == null) {
                    failed(handler);
                    return;
                }
                iGooglePlayBillingClient.querySkuList(skus);
            }

            @Override
            public void dismissDialog() {
                if (iWebViewActivity!=null) {
                    iWebViewActivity.setGooglePlayBillingClient(null);
                    iWebViewActivity.dismissDialog();
                }
            }
        });
    }

    /**
     * Passes null as the query listener and does not use its own handler parameter; the page's
     * answer can only come through callback with the stored key.
     */
    private void huaweiGetProductPriceInfo(List<String> skus, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        iWebViewActivity.getHuaWeiIapClient().queryProducts(skus, null);
    }

    /**
     * Returns what setLoginData last stored, as countryCode, text and password, so the page can
     * refill its login form.
     */
    @JavascriptInterface
    public void getLoginHistoryData(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native getLoginHistoryData ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (AccountManager.getInstance() != null) {
            CrzyLog.d(TAG, AccountManager.getInstance().getAccountName());
            CrzyLog.d(TAG, AccountManager.getInstance().getCountryCode());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("countryCode", AccountManager.getInstance().getCountryCode());
        map.put("text", AccountManager.getInstance().getAccountName());
        map.put("password", AccountManager.getInstance().getPassW());
        successed(handler, map);
    }


    /**
     * Only logs and replies success; the handler must be non-null because successed completes it
     * directly.
     */
    @JavascriptInterface
    public void showEnvDialog(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native showEnvDialog ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        successed(handler);
    }

    /**
     * Completes the handler waiting under key with obj as given, without status wrapping, then
     * removes it, so each registration gets at most one reply through this path. Unknown or
     * already answered keys are ignored.
     */
    @Override
    public void callback(String key, JSONObject obj) {
        CrzyLog.d(TAG, "native call js callback");
        iWebViewActivity.showLogMsg("native call js callback");
        if (maps.get(key) == null) {
            return;
        }
        String logStr = "key = " + key + " json = " + obj;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);

        //js使用的是异步回调,前面调用,后面回调,用key来标识对应的回调
        maps.get(key).complete(obj);
        maps.remove(key);
    }

    /**
     * Billing results use the same key table as every other deferred reply.
     */
    @Override
    public void googleBiilingCallback(String key, JSONObject obj) {
        callback(key, obj);
    }

    /**
     * Starts a Google Play purchase and defers the reply to callback under
     * js_call_pay_googlebilling. It fails at once if msg is null or the activity holds no billing
     * client.
     */
    @JavascriptInterface
    public void googleInAppPay(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native googleInAppPay ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity != null) {
            if (msg != null && iWebViewActivity.getGooglePlayBillingClient() != null) {
                if (maps.containsKey("js_call_pay_googlebilling")) {
                    maps.remove("js_call_pay_googlebilling");
                }
                maps.put("js_call_pay_googlebilling", handler);
                JSONObject json = (JSONObject) msg;
                // A missing channelProductId or orderNo is passed on as an empty string.
                String channelProductId = json.optString("channelProductId");
                String orderNo = json.optString("orderNo");
                iWebViewActivity.getGooglePlayBillingClient().pay(channelProductId, orderNo);
            } else {
                failed(handler);
            }
        } else {
            failed(handler);
        }

    }

    /**
     * Called after the page has checked a purchase: records a googleInAppPaySuccess analytics
     * event with token, order number and a fixed description, tells the billing client the order
     * passed, then replies success.
     */
    @JavascriptInterface
    public void googleInAppPaySuccess(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native googleInAppPaySuccess ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity != null) {
            if (msg != null) {
                JSONObject json = (JSONObject) msg;
                String orderNo = json.optString("orderNo");
                String payToken = json.optString("payToken");
                Map<String,String> map = new HashMap<>();
                map.put("token",payToken);
                map.put("orderNo",orderNo);
                map.put("desc","订单校验成功");
                CrzyCubeAnalyticsProxy.getInstance(iWebViewActivity.getContextx()).addCrzyCubeAnalyticsEventWithParameterVK(map, "googleInAppPaySuccess");
                iWebViewActivity.getGooglePlayBillingClient().verifyOrderSuccess(payToken, orderNo);
                successed(handler);
            } else {
                failed(handler);
            }
        } else {
            failed(handler);
        }
    }

    /**
     * Tells the Google billing client that order checking failed; no reply is sent to the page.
     */
    @JavascriptInterface
    public void googleInAppPayFailed(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native googleInAppPayFailed ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.getGooglePlayBillingClient().verifyOrderFailed();
    }

    /**
     * Asks the activity to show the web view; no reply is sent.
     */
    @JavascriptInterface
    public void showWebview(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native showWebview ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (iWebViewActivity != null) {
            iWebViewActivity.showWebView();
        }
    }

    /**
     * Only logs the call; no reply is sent.
     */
    @JavascriptInterface
    public void hideWebview(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native hideWebview ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
    }


    /**
     * Shows the billing client's alert only when a client exists, but replies success either way.
     */
    @JavascriptInterface
    public void showChargeFailDialog(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native showChargeFailDialog ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (iWebViewActivity.getGooglePlayBillingClient() != null) {
            iWebViewActivity.getGooglePlayBillingClient().showAlertDialog();
        }
        successed(handler);
    }


    /**
     * Huawei counterpart of googleInAppPay, deferring its reply under js_call_pay_huaweiiap;
     * unlike the Google path it does not require an existing client before storing the handler.
     */
    @JavascriptInterface
    public void huaweiInAppPay(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native huaweiInAppPay ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity != null) {
            if (msg != null) {
                if (maps.containsKey("js_call_pay_huaweiiap")) {
                    maps.remove("js_call_pay_huaweiiap");
                }
                maps.put("js_call_pay_huaweiiap", handler);
                JSONObject json = (JSONObject) msg;
                String channelProductId = json.optString("channelProductId");
                String orderNo = json.optString("orderNo");
                iWebViewActivity.getHuaWeiIapClient().buy(channelProductId, orderNo);
            } else {
                failed(handler);
            }
        } else {
            failed(handler);
        }
    }

    /**
     * Passes the checked token and order number to the Huawei IAP client and replies success;
     * unlike the Google path no analytics event is recorded.
     */
    @JavascriptInterface
    public void huaweiInAppPaySuccess(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native huaweiInAppPaySuccess ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (iWebViewActivity != null) {
            if (msg != null) {
                JSONObject json = (JSONObject) msg;
                String orderNo = json.optString("orderNo");
                String payToken = json.optString("payToken");
                iWebViewActivity.getHuaWeiIapClient().verifyOrderSuccess(payToken, orderNo);
                successed(handler);
            } else {
                failed(handler);
            }
        } else {
            failed(handler);
        }
    }

    /**
     * Tells the Huawei IAP client that order checking failed; no reply is sent to the page.
     */
    @JavascriptInterface
    public void huaweiInAppPayFailed(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native huaweiInAppPayFailed ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.getHuaWeiIapClient().verifyOrderFailed();
    }


    /**
     * Stores the handler under js_call_login_facebook and starts the Facebook login; the page
     * hears back only when callback is invoked with that key.
     */
    @JavascriptInterface
    public void facebookLogin(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native facebookLogin ,msg = " + msg);
        if (iWebViewActivity != null) {
            if (maps.containsKey("js_call_login_facebook")) {
                maps.remove("js_call_login_facebook");
            }
            maps.put("js_call_login_facebook", handler);
            iWebViewActivity.getFacebookClient().login();
        }
    }

    /**
     * Shares the key js_call_login_google with googlePlayLogin, so starting one while the other is
     * pending replaces the earlier handler and a single callback answers whichever was stored
     * last.
     */
    @JavascriptInterface
    public void googleLogin(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native googleLogin ,msg = " + msg);
        if (iWebViewActivity != null) {
            if (maps.containsKey("js_call_login_google")) {
                maps.remove("js_call_login_google");
            }
            maps.put("js_call_login_google", handler);
            iWebViewActivity.getGoogleSignInClient().signIn();
        }
    }

    @JavascriptInterface
    public void googlePlayLogin(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native googlePlayLogin ,msg = " + msg);
        if (iWebViewActivity != null) {
            if (maps.containsKey("js_call_login_google")) {
                maps.remove("js_call_login_google");
            }
            maps.put("js_call_login_google", handler);
            iWebViewActivity.getGooglePlayGameSignInClient().signIn();
        }
    }

    /**
     * Stores the handler under js_call_login_huawei and starts Huawei sign-in; the reply comes
     * only through callback with that key.
     */
    @JavascriptInterface
    public void huaweiLogin(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        CrzyLog.d(TAG, "js call native huaweiLogin ,msg = " + msg);
        if (iWebViewActivity != null) {
            if (maps.containsKey("js_call_login_huawei")) {
                maps.remove("js_call_login_huawei");
            }
            maps.put("js_call_login_huawei", handler);
            iWebViewActivity.getHuaweiSignInClient().signIn();
        }
    }

    /**
     * The success reply goes out before the login client's logout runs; a null message fails
     * without logging out.
     */
    @JavascriptInterface
    public void logout(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native logout ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (msg != null) {
            successed(handler);
            iWebViewActivity.getTalroLixLoginClient().logout();
        } else {
            failed(handler);
        }

    }

    /**
     * Shows the message in the activity's log view only; no reply is sent.
     */
    @JavascriptInterface
    public void writeLog(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native writeLog ,msg = " + msg;
        iWebViewActivity.showLogMsg(logStr);
    }

    /**
     * Answers a named flag query. isHuaWei, platformType, isFirstTimeComeIn and userAgent are
     * answered directly; other names are looked up in FLAG_VALUES. A non-object message gets no
     * reply.
     */
    @JavascriptInterface
    public void checkFlag(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native checkFlag ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (msg instanceof JSONObject) {
            String name = ((JSONObject) msg).optString("name");
            if (name.equals("isHuaWei")) {
                Map<String, Object> map = new HashMap<>();
                //0 非华为sdk
                //1 华为sdk
                map.put("value", "1");
                successed(handler, map);
                return;
            } else if (name.equals("platformType")) {
                Map<String, Object> map = new HashMap<>();
                // platformType is the fixed string "2".
                map.put("value", "2");
                successed(handler, map);
                return;
            }else if (name.equals("isFirstTimeComeIn")){
                Map<String, Object> map = new HashMap<>();
                // Returns what loginSuccess stored under firstTimeCameIn through
                // saveSecondLoginTime.
                map.put("value", AccountManager.getInstance().getSecondLoginTime("firstTimeCameIn"));
                successed(handler, map);
                return;
            }else if(name.equals("userAgent")){
                Map<String, Object> map = new HashMap<>();
                // System.getProperty returns null when http.agent is unset, in which case the
                // value is null.
                map.put("value", System.getProperty("http.agent"));
                successed(handler, map);
                return;
            }
            // Example: {"name":""} becomes accountSetting and, while that entry exists, replies
            // {value: "accountSetting"}; a name not in the map gets failed2, status 2.
            if (TextUtils.isEmpty(name)) {
                name = "accountSetting";
            }
            if (!Constant.FLAG_VALUES.containsKey(name)) {
                failed2(handler);
                return;
            }

            Map<String, Object> map = new HashMap<>();
            String originValue = Constant.FLAG_VALUES.get(name);
            map.put("value", originValue);
            // For gameId the map entry only marks presence; the value replied is Constant.gameId.
            if (name.equals("gameId")) {
                map.put("value", Constant.gameId);
            }
            successed(handler, map);
            return;
        }
    }

    /**
     * Answers device and build queries; unlike checkFlag there is no FLAG_VALUES lookup, so any
     * other name goes straight to failed2.
     */
    @JavascriptInterface
    public void checkFlagNew(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native checkFlagNew ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (msg instanceof JSONObject) {
            String name = ((JSONObject) msg).optString("name");
            if (name.equals("screenType")) {
                Map<String, Object> map = new HashMap<>();
                Configuration mConfiguration = iWebViewActivity.getContextx().getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向
                // Landscape maps to 1 and portrait to 2; any other orientation replies success
                // with no value.
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    map.put("value", 1);
                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    map.put("value", 2);
                }
                successed(handler, map);
                return;
            } else if (name.equals("gameVersion")) {
                Map<String, Object> map = new HashMap<>();
                map.put("value", CrzyUtils.getVersion(iWebViewActivity.getContextx()));
                successed(handler, map);
                return;
            } else if (name.equals("language")) {
                Map<String, Object> map = new HashMap<>();
                // The default Locale's language code such as en, not the language stored by
                // setLanguage.
                map.put("value", Locale.getDefault().getLanguage());
                successed(handler, map);
                return;
            } else if (name.equals("isHuaWei")) {
                Map<String, Object> map = new HashMap<>();
                //0 非华为sdk
                //1 华为sdk
                map.put("value", "1");
                successed(handler, map);
                return;
            } else if (name.equals("channelType")) {
                Map<String, Object> map = new HashMap<>();
                // Replies, as a number, the same gameChannelId that getProductPriceInfo uses to
                // pick the store.
                map.put("value", Constant.gameChannelId);
                successed(handler, map);
                return;
            }
            failed2(handler);
        }
    }


    /**
     * Status 0 reply with no payload. All three reply helpers complete the handler directly, so a
     * null handler throws; callers that return early on a null handler avoid that.
     */
    private void failed(wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        JSONObject transfroms = CrzyUtils.getCallback2H5Data(0, null);
        String logStr = "js call back failed parms = " + transfroms;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        handler.complete(transfroms);
    }

    /**
     * Status 2 reply, used by checkFlag and checkFlagNew for flag names they do not recognise.
     */
    private void failed2(wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        JSONObject transfroms = CrzyUtils.getCallback2H5Data(2, null);
        String logStr = "js call back failed parms = " + transfroms;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        handler.complete(transfroms);
    }

    private void successed(wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        successed(handler, null);
    }

    /**
     * params may be null, as in the one-argument overload; the log line shows the exact object
     * sent to the page.
     */
    private void successed(wendu.dsbridge.CompletionHandler<JSONObject> handler, Map<String, Object> params) {
        JSONObject transfroms = CrzyUtils.getCallback2H5Data(1, params);
        String logStr = "js call back success parms = " + transfroms;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        handler.complete(transfroms);
    }

    /**
     * Takes no handler, so the page gets no completion; the activity is closed when present.
     */
    @JavascriptInterface
    public void closeDialog(Object msg) {
        String logStr = "js call native closeDialog ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        //退出dialog
        if (iWebViewActivity != null) {
            iWebViewActivity.close();
        }
    }

    /**
     * Asks the activity to hide its loading view; no reply is sent.
     */
    @JavascriptInterface
    public void hideLoading(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native hideLoading ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (iWebViewActivity != null) {
            iWebViewActivity.hideLoading();
        }
    }


    /**
     * Probes url through NetDetection and replies from its listener, success or failed, once the
     * request ends. An empty or missing url or a non-object message fails at once.
     */
    @JavascriptInterface
    public void checkGlobalNet(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native checkGlobalNet ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);

        if (handler == null) {
            return;
        }
        if (msg == null) {
            failed(handler);
            return;
        }

        if (msg instanceof JSONObject) {
            String url = ((JSONObject) msg).optString("url");
            if (url.equals("")) {
                failed(handler);
                return;
            }
            NetDetection netDetection = new NetDetection();
            netDetection.httpCall(url, new NetDetection.IRequestListner() {
                @Override
                public void onSuccess() {
                    successed(handler);
                }

                @Override
                public void onFailed() {
                    failed(handler);
                }
            });
        } else {
            failed(handler);
        }
    }


    /**
     * Returns CrzyUtils.getDeviceID() under macCode; a null message or handler gets no reply.
     */
    @JavascriptInterface
    public void getMacCode(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native getMacCode ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (msg == null || handler == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("macCode", CrzyUtils.getDeviceID());
        successed(handler, map);
    }

    /**
     * Opens url through CrzyUtils.go2Web on the UI thread. The success reply is sent right away,
     * before the runnable runs, and also when the message is not an object.
     */
    @JavascriptInterface
    public void openDownloadPage(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native openDownloadPage ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject msgObj = (JSONObject) msg;
                    String url = msgObj.optString("url");
                    CrzyUtils.go2Web(iWebViewActivity.getContextx(), url);
                }
            });

        }
        successed(handler);
    }

    /**
     * Returns Constant.IS_SHORT_CUT_EDGE under isBangs; a null message gets no reply.
     */
    @JavascriptInterface
    public void checkIsBangs(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native checkIsBangs ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("isBangs", Constant.IS_SHORT_CUT_EDGE);
        successed(handler, map);
    }

    /**
     * isGuest 1 stores the guest login type; any other value, including a missing field read as 0,
     * stores the default type. A non-object message gets no reply.
     */
    @JavascriptInterface
    public void setIsGuest(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native setIsGuest ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            int isGuest = ((JSONObject) msg).optInt("isGuest");
            if (isGuest == 1) {
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_GUEST);
            } else {
                AccountManager.getInstance().saveLoginType(Constant.LOGIN_TYPE_DEFAULT);
            }
            successed(handler);
            return;
        }
    }

    /**
     * A null message replies failed; the handler must be non-null since both branches complete it.
     */
    @JavascriptInterface
    public void showBackBtn(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native showBackBtn";
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (iWebViewActivity != null && msg != null) {
            iWebViewActivity.showActionBarClose();
            successed(handler);
        } else {
            failed(handler);
        }
    }

    @JavascriptInterface
    public void hideBackBtn(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native hideBackBtn";
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (iWebViewActivity != null && msg != null) {
            iWebViewActivity.hideActionBarClose();
            successed(handler);
        } else {
            failed(handler);
        }

    }

    /**
     * Deletes a name from the shared FLAG_VALUES, after which checkFlag answers it with failed2
     * until a new JsApi is built. Every path with a handler replies success, including when the
     * name was absent.
     */
    @JavascriptInterface
    public void removeFlag(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native removeFlag ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            successed(handler);
            return;
        }
        if (msg instanceof JSONObject) {
            String name = ((JSONObject) msg).optString("name");
            if (Constant.FLAG_VALUES.containsKey(name)) {
                Constant.FLAG_VALUES.remove(name);
                CrzyLog.d(TAG, "remove " + name);
            }
            successed(handler);
            return;
        }
        successed(handler);
    }


    /**
     * Defaults to PAY_TYPE_GOOGLE and is exposed through setPayType and getPayType.
     */
    private int payType = PAY_TYPE_GOOGLE;
    public static final int PAY_TYPE_OTHER = 0;
    public static final int PAY_TYPE_HUAWEI = 1;
    public static final int PAY_TYPE_GOOGLE = 2;

    /**
     * Hands out this object as the billing sink, so results given to googleBiilingCallback reach
     * the same maps as other deferred replies.
     */
    public IGoogleBilllingJsApi getIGoogleBillingJsApi() {
        return this;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Replies success for a non-null message and does nothing else.
     */
    @JavascriptInterface
    public void screenshotAndShare(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native screenshotAndShare ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        successed(handler);
    }

    /**
     * Shares the image at Constant.SHARE_DEFAULT_PIC_URL when msg is an object; replies success
     * for any non-null message without waiting for the share.
     */
    @JavascriptInterface
    public void task4share(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native task4share ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            ShareUtil shareUtil = new ShareUtil(iWebViewActivity.getContextx());
            shareUtil.shareRemoteImage(Constant.SHARE_DEFAULT_PIC_URL);
        }
        successed(handler);
    }

    /**
     * Shows a GetRateAwardFragment for the given missionId on the UI thread, with the activity's
     * ICubeFragment, in the web fragment's child manager under tag v. A missing missionId becomes
     * 0, and the success reply goes out before the dialog appears.
     */
    @JavascriptInterface
    public void task4comment(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native task4comment ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject msgJson = (JSONObject) msg;
                    int missionId = msgJson.optInt("missionId");
                    GetRateAwardFragment dialogFragment = new GetRateAwardFragment();
                    dialogFragment.setiCubeFragment(iWebViewActivity.getICubeFragment());
                    Bundle bundle = new Bundle();
                    bundle.putInt(GetRateAwardFragment.ARGUMENT_LKEY, missionId);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(iWebViewActivity.getChildWebFragmentManager(), "v");
                }
            });
        }
        successed(handler);
    }

    /**
     * Reports the page's account check to the login client and closes the web view in every path.
     * isPass true gives inspectAccountSuccess and success; false or missing gives
     * inspectAccountFailed and failed; a non-object message closes without a reply.
     */
    @JavascriptInterface
    public void userInfoInspect(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native userInfoInspect ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        iWebViewActivity.showLogMsg(logStr);
        if (iWebViewActivity == null || msg == null) {
            failed(handler);
            //关闭
            iWebViewActivity.close();
            return;
        }
        //成功或失败要关闭
        if (msg instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) msg;
            if (jsonObject.optBoolean("isPass", false)) {
                iWebViewActivity.getTalroLixLoginClient().inspectAccountSuccess();
                successed(handler);
            } else {
                iWebViewActivity.getTalroLixLoginClient().inspectAccountFailed();
                failed(handler);
            }
        }
        iWebViewActivity.close();
    }

    /**
     * Maps language 0, 1 and 2 to LanguageType CHINESE_TRADITIONAL, CHINESE and ENGLISH. The
     * switch, the saved language type and Constant.language are updated on the UI thread after the
     * success reply has been sent; other codes change nothing but still reply success.
     */
    @JavascriptInterface
    public void setLanguage(Object msg, wendu.dsbridge.CompletionHandler<JSONObject> handler) {
        String logStr = "js call native setLanguage ,msg = " + msg;
        CrzyLog.d(TAG, logStr);
        if (handler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (msg instanceof JSONObject) {
            JSONObject msgJsonObject = (JSONObject) msg;
            int code = msgJsonObject.optInt("language");
            if (code == 0) {
                iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only this branch catches exceptions; if changeLanguage throws here, the
                        // save and the Constant update after it are skipped.
                        try {
                            iWebViewActivity.changeLanguage(LanguageType.CHINESE_TRADITIONAL.getLanguage());
                            AccountManager.getInstance().saveLanguageType(0);
                            Constant.language = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (code == 1) {
                iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iWebViewActivity.changeLanguage(LanguageType.CHINESE.getLanguage());
                        AccountManager.getInstance().saveLanguageType(1);
                        Constant.language = 1;
                    }
                });

            } else if (code == 2) {
                iWebViewActivity.getContextx().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iWebViewActivity.changeLanguage(LanguageType.ENGLISH.getLanguage());
                        AccountManager.getInstance().saveLanguageType(2);
                        Constant.language = 2;
                    }
                });

            }
            successed(handler);
        }
    }

}
