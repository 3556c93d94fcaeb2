package com.talrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.huawei.hms.adapter.AvailableAdapter;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.PurchaseInfoStorage;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.facebook.FacebookClient;
import com.talrolix.sdk.huawei.HuaWeiIAPClient;
import com.talrolix.sdk.huawei.account.ICallBack;
import com.talrolix.sdk.huawei.account.IDTokenParser;
import com.talrolix.sdk.web.WebViewFragment;
import com.talrolix.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.RecordedRequest;

import wendu.dsbridge.DWebView;

/**
 * Issue 6: Facebook login and share, Facebook app events, HUAWEI ID sign-in and Huawei in-app
 * purchases, driven as the game drives them (Unity messages to the host activity) and as a page
 * drives them (bridge calls on the page's DWebView); the sign-in, share and cashier screens answer
 * through the activity results the run hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookHuaweiTest {
    private static final String PRODUCT = "hw.25.coin_60";

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("talrolix.host", GameServer.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        GameServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // One Facebook client per process: start each test with the client of its own activity.
        Field client = FacebookClient.class.getDeclaredField("facebookClient");
        client.setAccessible(true);
        client.set(null, null);
        LoginManager.getInstance().logOut();
        UnityPlayer.messages.clear();
        AccountManager.getInstance().removeUserAccount();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        IapClient.PAID = false;
        IapClient iap = new IapClient();
        for (String purchase : iap.obtainOwnedPurchases(new OwnedPurchasesReq()).getResult().getInAppPurchaseDataList()) {
            ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
            req.setPurchaseToken(new JSONObject(purchase).optString("purchaseToken"));
            iap.consumeOwnedPurchase(req);
        }
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void facebookLoginOnTheLoginPageSendsTheTokenToThePage() throws Exception {
        WebViewFragment login = loginPage();
        call(login, "facebookLogin", "{}");
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));

        JSONObject reply = new JSONObject(lastReply(login));
        assertEquals(1, reply.getInt("code"));
        assertEquals("fb-token", reply.getJSONObject("data").getString("accessToken"));
    }

    @Test
    public void cancelledFacebookLoginSendsFailureToThePage() throws Exception {
        WebViewFragment login = loginPage();
        call(login, "facebookLogin", "{}");
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);

        assertEquals(0, new JSONObject(lastReply(login)).getInt("code"));
    }

    @Test
    public void facebookLinkShareLogsInFirstThenReportsSuccess() {
        activity.UnityMessage("{\"type\":\"Share\",\"title\":\"T\",\"content\":\"Play https://game.example\"}");
        idle();
        sheet().findViewById(R.id.share_facebook).performClick();
        idle();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        Intent share = started(ShareDialog.ACTION_SHARE);
        assertEquals("https://game.example", share.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));

        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("{\"type\":\"Share\",\"result\":\"success\"}", lastUnityMessage());
    }

    @Test
    public void cancelledFacebookPhotoShareReportsFail() throws Exception {
        File picture = new File(activity.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity.UnityMessage("{\"type\":\"ShareImage\",\"content\":\"C\",\"path\":\"" + picture + "\"}");
        idle();
        sheet().findViewById(R.id.share_facebook).performClick();
        idle();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        Intent share = started(ShareDialog.ACTION_SHARE);
        assertEquals(1, share.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));

        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("{\"type\":\"ShareImage\",\"result\":\"fail\"}", lastUnityMessage());
    }

    @Test
    public void gameEventsReachFacebookAppEventsInReleaseMode() {
        Constant.SDK_MODE = 1;
        activity.UnityMessage("{\"type\":\"GameEvent\",\"eventType\":\"level_up\",\"data\":{\"uid\":\"7\",\"lv\":\"3\"}}");
        idle();

        List<Bundle> events = AppEventsLogger.getRecordedEvents();
        Bundle event = events.get(events.size() - 1);
        assertEquals("level_up", event.getString(AppEventsLogger.EVENT_NAME));
        assertEquals("3", event.getString("lv"));
    }

    @Test
    public void huaweiSignInSendsTheIdTokenToThePage() throws Exception {
        WebViewFragment login = loginPage();
        call(login, "huaweiLogin", "{}");
        answer(HuaweiIdAuthService.ACTION_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(HuaweiIdAuthManager.EXTRA_ID_TOKEN, "hw-id-token"));

        JSONObject reply = new JSONObject(lastReply(login));
        assertEquals(1, reply.getInt("code"));
        assertEquals("hw-id-token", reply.getJSONObject("data").getString("tokenId"));
    }

    @Test
    public void huaweiSignInWithoutTokenSendsFailureToThePage() throws Exception {
        WebViewFragment login = loginPage();
        call(login, "huaweiLogin", "{}");
        answer(HuaweiIdAuthService.ACTION_SIGN_IN, Activity.RESULT_CANCELED, new Intent());

        assertEquals(0, new JSONObject(lastReply(login)).getInt("code"));
    }

    @Test
    public void unpaidHuaweiPurchaseEndsInCancelForThePageAndPayFailForTheGame() throws Exception {
        WebViewFragment pay = payPage("o-1");
        call(pay, "getProductPriceInfo", "{\"gameChannelProductId\":\"" + PRODUCT + "\"}");
        JSONObject price = new JSONObject(lastReply(pay));
        assertEquals(1, price.getInt("code"));
        assertEquals("NT$30.00", price.getJSONObject("data").getString("price"));
        assertEquals("TWD", price.getJSONObject("data").getString("currencyCode"));

        call(pay, "huaweiInAppPay", "{\"channelProductId\":\"" + PRODUCT + "\",\"orderNo\":\"o-1\"}");
        // The cashier's answer closes the page; its script answers the cancel before that runs.
        DWebView web = bridge(pay);
        shadowOf(activity).receiveResult(started(IapClient.ACTION_PAY), Activity.RESULT_OK, new Intent());
        assertEquals(2, new JSONObject(lastReply(web)).getInt("code"));
        web.call("huaweiInAppPayFailed", "{}");
        idle();
        assertEquals("error", lastUnityMessage());
    }

    @Test
    public void paidHuaweiPurchaseReachesThePageAndTheGameHearsPaySuccess() throws Exception {
        IapClient.PAID = true;
        WebViewFragment pay = payPage("o-2");
        call(pay, "huaweiInAppPay", "{\"channelProductId\":\"" + PRODUCT + "\",\"orderNo\":\"o-2\"}");
        answer(IapClient.ACTION_PAY, Activity.RESULT_OK, new Intent());

        JSONObject data = new JSONObject(lastReply(pay)).getJSONObject("data");
        JSONObject purchase = data.getJSONObject("inAppPurchaseDetails");
        assertEquals(PRODUCT, purchase.getString("productId"));
        assertFalse(data.getString("inAppDataSignature").isEmpty());
        String token = purchase.getString("purchaseToken");
        assertTrue(PurchaseInfoStorage.getInstance().getPurchaseOrderNos(7).contains("7|" + token + "|o-2"));
        // No app key verifies the store's signature, so the purchase is not consumed locally.
        assertEquals(1, new IapClient().obtainOwnedPurchases(new OwnedPurchasesReq()).getResult()
                .getInAppPurchaseDataList().size());

        call(pay, "huaweiInAppPaySuccess", "{\"orderNo\":\"o-2\",\"payToken\":\"" + token + "\"}");
        assertEquals(token, lastUnityMessage());
        Set<String> left = PurchaseInfoStorage.getInstance().getPurchaseOrderNos(7);
        assertTrue(left == null || !left.contains("7|" + token + "|o-2"));
    }

    @Test
    public void getSkusOnTheHuaweiChannelSendsTheStoreProducts() throws Exception {
        Constant.gameChannelId = 4;
        Constant.gameId = 25;
        WebViewFragment login = loginPage();
        call(login, "loginSuccess", loginJson("tok-h"));

        activity.UnityMessage("{\"type\":\"GetSKUS\"}");
        JSONObject sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            Thread.sleep(25);
            idle();
            String last = UnityPlayer.messages.isEmpty() ? "" : lastUnityMessage();
            if (last.contains("\"GetSKUS\"")) {
                sent = new JSONObject(last);
            }
        }
        assertNotNull(sent);
        JSONArray skus = sent.getJSONArray("skus");
        assertEquals(3, skus.length());
        assertEquals(PRODUCT, skus.getJSONObject(0).getString("productId"));
        assertEquals("coin_60", skus.getJSONObject(0).getString("productCode"));
        assertEquals("TWD", Constant.CHANNEL_CURRENCY_CODE);
    }

    @Test
    public void storedHuaweiPurchaseIsVerifiedAgainWhereHmsCoreIsInstalled() throws Exception {
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = AvailableAdapter.HMS_CORE_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(hmsCore);
        AccountManager.getInstance().saveUser(new User("Player", 7, "tok-r", "r"));
        PurchaseInfoStorage.getInstance().savePurchaseOrderNos("7|tok-x|o-9");

        new HuaWeiIAPClient(activity);
        RecordedRequest verify = null;
        for (int i = 0; i < 200 && verify == null; i++) {
            Thread.sleep(25);
            idle();
            verify = GameServer.lastRequest("/gameflaskapi/api/v1/payment/verifyHuaWeiIap");
        }
        assertNotNull(verify);
        JSONObject body = new JSONObject(verify.getBody().clone().readUtf8());
        assertEquals("o-9", body.getString("orderNo"));
        assertEquals("tok-x", body.getString("purchaseToken"));
        // The server refused it, so the record stays for the next check.
        assertTrue(PurchaseInfoStorage.getInstance().getPurchaseOrderNos(7).contains("7|tok-x|o-9"));
    }

    @Test
    public void idTokensWithForeignIssuerOrPastExpiryFail() {
        long future = System.currentTimeMillis() / 1000 + 3600;
        assertEquals("failed", verify(jwt("https://other.example", Constant.HW_CLIENT_ID, future)));
        assertEquals("failed", verify(jwt(Constant.ID_TOKEN_ISSUE, Constant.HW_CLIENT_ID, 1000)));
        assertEquals("failed", verify(jwt(Constant.ID_TOKEN_ISSUE, "another-app", future)));
        assertEquals("failed", verify("not-a-token"));
    }

    private static String verify(String idToken) {
        final String[] outcome = {"none"};
        new IDTokenParser().verify(idToken, new ICallBack() {
            @Override
            public void onFailed() {
                outcome[0] = "failed";
            }

            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onSuccess(String email) {
                outcome[0] = "success";
            }
        });
        return outcome[0];
    }

    private static String jwt(String issuer, String audience, long expiry) {
        String header = "{\"alg\":\"RS256\",\"kid\":\"k1\"}";
        String payload = "{\"iss\":\"" + issuer + "\",\"aud\":\"" + audience + "\",\"exp\":" + expiry + "}";
        return part(header) + "." + part(payload) + ".c2ln";
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Opens the SDK login page as the game does. */
    private WebViewFragment loginPage() {
        activity.UnityMessage("{\"type\":\"Login\"}");
        call(page(), "userInfoInspect", "{\"isPass\":false}");
        return page();
    }

    /** Signs in and opens the Huawei pay page for an order, as the game does. */
    private WebViewFragment payPage(String order) {
        Constant.gameChannelId = 4;
        User user = new User("Player", 7, "tok-p", "r");
        user.setSignInToken("sign-tok-p");
        AccountManager.getInstance().saveUser(user);
        activity.UnityMessage("{\"type\":\"Pay\",\"itemId\":\"coin_60\",\"order\":\"" + order + "\"}");
        return page();
    }

    private static String loginJson(String token) {
        return "{\"code\":1,\"result\":{\"loginType\":\"huawei\",\"account\":\"player1\",\"userInfo\":{"
                + "\"userName\":\"Player\",\"userId\":7,\"accessToken\":\"" + token + "\",\"refreshToken\":\"r\","
                + "\"signInToken\":\"sign-" + token + "\",\"defaultGameUserId\":70,\"gameUserIds\":[70],"
                + "\"avatar\":\"https://img.example/a.png\",\"isNewUserRegistration\":false,"
                + "\"isGuest\":false,\"accountScore\":0,\"languageType\":2}}}";
    }

    /** The screen started last with this action. */
    private Intent started(String action) {
        Intent found = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                found = next.intent;
            }
        }
        assertNotNull("no screen started for " + action, found);
        return found;
    }

    /** The screen started for this action answers with the given result. */
    private void answer(String action, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started(action), resultCode, data);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK web page shown last. */
    private WebViewFragment page() {
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof WebViewFragment && fragments.get(i).isAdded()) {
                return (WebViewFragment) fragments.get(i);
            }
        }
        throw new AssertionError("no SDK page open");
    }

    private static DWebView bridge(WebViewFragment page) {
        return page.getView().findViewById(R.id.web_view);
    }

    /** Calls a bridge method as the page's script does. */
    private static void call(WebViewFragment page, String method, String json) {
        bridge(page).call(method, json);
        idle();
    }

    /** The JSON of the last reply the page got. */
    private static String lastReply(WebViewFragment page) {
        return lastReply(bridge(page));
    }

    private static String lastReply(DWebView web) {
        List<String> scripts = web.getPageScripts();
        String script = scripts.get(scripts.size() - 1);
        return script.substring(script.indexOf(',') + 1, script.lastIndexOf(')')).trim();
    }

    private static Dialog sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static String lastUnityMessage() {
        String line = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        return line.substring("Root.SdkBroadcast: ".length());
    }
}
