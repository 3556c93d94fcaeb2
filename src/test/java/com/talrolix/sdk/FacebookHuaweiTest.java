/*
 * Exercises the Facebook and Huawei paths through the same entry points the app uses: Unity
 * messages to the game activity and bridge calls on an SDK page. setUp clears process-wide state
 * (the static Facebook client, any Facebook session, the Unity message record and the saved user)
 * and launches the game. tearDown resets IapClient.PAID and consumes every owned purchase, so no
 * test inherits another's store state. The helpers chain together: a call or message starts a
 * screen for a result, started finds its intent by action, and answer returns a chosen result and
 * idles so replies land before the asserts.
 */
package com.talrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;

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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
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
public class FacebookHuaweiTest extends SdkTestSupport {
    /**
     * Product id used for every Huawei purchase; the tests expect the store to price it at
     * NT$30.00 in TWD and to list it first.
     */
    private static final String PRODUCT = "hw.25.coin_60";

    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // One Facebook client per process: start each test with the client of its own activity.
        Field client = FacebookClient.class.getDeclaredField("facebookClient");
        // The static field is private, so reflection makes it writable; nulling it lets this
        // test's activity build a new client.
        client.setAccessible(true);
        client.set(null, null);
        // Logs out, so no Facebook access token from an earlier test is present.
        LoginManager.getInstance().logOut();
        UnityPlayer.messages.clear();
        AccountManager.getInstance().removeUserAccount();
        activity = launchGame();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        IapClient.PAID = false;
        IapClient iap = new IapClient();
        // Consumes each owned purchase by its purchaseToken; the paid test relies on this because
        // it expects exactly one owned purchase after its own buy.
        for (String purchase : iap.obtainOwnedPurchases(new OwnedPurchasesReq()).getResult().getInAppPurchaseDataList()) {
            ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
            req.setPurchaseToken(new JSONObject(purchase).optString("purchaseToken"));
            iap.consumeOwnedPurchase(req);
        }
    }

    @Test
    public void facebookLoginOnTheLoginPageSendsTheTokenToThePage() throws Exception {
        // The login page's facebookLogin is answered with RESULT_OK and a token; the page is
        // expected to get code 1 and that token as data.accessToken.
        JSONObject reply = signInReply("facebookLogin", LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        assertEquals(1, reply.getInt("code"));
        assertEquals("fb-token", reply.getJSONObject("data").getString("accessToken"));
    }

    @Test
    public void cancelledFacebookLoginSendsFailureToThePage() throws Exception {
        // A cancelled login screen gives the page code 0.
        assertEquals(0, signInReply("facebookLogin", LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null).getInt("code"));
    }

    @Test
    public void facebookLinkShareLogsInFirstThenReportsSuccess() {
        Intent share = shareOnFacebook("{\"type\":\"Share\",\"title\":\"T\",\"content\":\"Play https://game.example\"}");
        // The link inside the share content becomes the share screen's content URL.
        assertEquals("https://game.example", share.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));

        // Answering the share screen with RESULT_OK is what makes the game hear success.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("{\"type\":\"Share\",\"result\":\"success\"}", lastUnityMessage());
    }

    @Test
    public void cancelledFacebookLoginForAShareReportsFail() {
        activity.UnityMessage("{\"type\":\"Share\",\"title\":\"T\",\"content\":\"Play https://game.example\"}");
        idle();
        sheet().findViewById(R.id.share_facebook).performClick();
        idle();
        // The share is reported as fail as soon as the login before it is cancelled.
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("{\"type\":\"Share\",\"result\":\"fail\"}", lastUnityMessage());
    }

    @Test
    public void cancelledFacebookPhotoShareReportsFail() throws Exception {
        File picture = picture(activity, "shot.png");
        Intent share = shareOnFacebook("{\"type\":\"ShareImage\",\"content\":\"C\",\"path\":\"" + picture + "\"}");
        // One photo is shared, taken from the path in the ShareImage message.
        assertEquals(1, share.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));

        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("{\"type\":\"ShareImage\",\"result\":\"fail\"}", lastUnityMessage());
    }

    @Test
    public void gameEventsReachFacebookAppEventsInReleaseMode() {
        // Sets the static SDK_MODE to 1, the mode in which game events are expected to reach
        // AppEventsLogger.
        Constant.SDK_MODE = 1;
        activity.UnityMessage("{\"type\":\"GameEvent\",\"eventType\":\"level_up\",\"data\":{\"uid\":\"7\",\"lv\":\"3\"}}");
        idle();

        List<Bundle> events = AppEventsLogger.getRecordedEvents();
        // The newest recorded event: its name is the eventType, and the data fields become bundle
        // parameters, checked here with lv.
        Bundle event = events.get(events.size() - 1);
        assertEquals("level_up", event.getString(AppEventsLogger.EVENT_NAME));
        assertEquals("3", event.getString("lv"));
    }

    @Test
    public void huaweiSignInSendsTheIdTokenToThePage() throws Exception {
        // The Huawei token comes back to the page under data.tokenId.
        JSONObject reply = signInReply("huaweiLogin", HuaweiIdAuthService.ACTION_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(HuaweiIdAuthManager.EXTRA_ID_TOKEN, "hw-id-token"));
        assertEquals(1, reply.getInt("code"));
        assertEquals("hw-id-token", reply.getJSONObject("data").getString("tokenId"));
    }

    @Test
    public void huaweiSignInWithoutTokenSendsFailureToThePage() throws Exception {
        assertEquals(0, signInReply("huaweiLogin", HuaweiIdAuthService.ACTION_SIGN_IN, Activity.RESULT_CANCELED, new Intent())
                .getInt("code"));
    }

    @Test
    public void unpaidHuaweiPurchaseEndsInCancelForThePageAndPayFailForTheGame() throws Exception {
        // payPage sets the Huawei channel and saves a user with uid 7 before opening the page for
        // order o-1.
        WebViewFragment pay = payPage("o-1");
        JSONObject price = priceOf(pay, PRODUCT);
        assertEquals(1, price.getInt("code"));
        assertEquals("NT$30.00", price.getJSONObject("data").getString("price"));
        assertEquals("TWD", price.getJSONObject("data").getString("currencyCode"));

        call(pay, "huaweiInAppPay", "{\"channelProductId\":\"" + PRODUCT + "\",\"orderNo\":\"o-1\"}");
        // The cashier's answer closes the page; its script answers the cancel before that runs.
        DWebView web = bridge(pay);
        // The bridge is taken before the cashier is answered, and receiveResult is used without
        // idle(), so the reply with code 2 is read while the page still exists.
        shadowOf(activity).receiveResult(started(IapClient.ACTION_PAY), Activity.RESULT_OK, new Intent());
        assertEquals(2, new JSONObject(lastReply(web)).getInt("code"));
        // The page's script then reports the failure, and the game hears the plain text error.
        web.call("huaweiInAppPayFailed", "{}");
        idle();
        assertEquals("error", lastUnityMessage());
    }

    @Test
    public void paidHuaweiPurchaseReachesThePageAndTheGameHearsPaySuccess() throws Exception {
        // With PAID set to true, the cashier produces a purchase; tearDown resets it.
        IapClient.PAID = true;
        WebViewFragment pay = payPage("o-2");
        call(pay, "huaweiInAppPay", "{\"channelProductId\":\"" + PRODUCT + "\",\"orderNo\":\"o-2\"}");
        answer(IapClient.ACTION_PAY, Activity.RESULT_OK, new Intent());

        JSONObject data = new JSONObject(lastReply(pay)).getJSONObject("data");
        JSONObject purchase = data.getJSONObject("inAppPurchaseDetails");
        assertEquals(PRODUCT, purchase.getString("productId"));
        assertFalse(data.getString("inAppDataSignature").isEmpty());
        String token = purchase.getString("purchaseToken");
        // Records are stored per uid in the form "uid|purchaseToken|orderNo"; 7 is the uid saved
        // by payPage.
        assertTrue(PurchaseInfoStorage.getInstance().getPurchaseOrderNos(7).contains("7|" + token + "|o-2"));
        // No app key verifies the store's signature, so the purchase is not consumed locally.
        assertEquals(1, new IapClient().obtainOwnedPurchases(new OwnedPurchasesReq()).getResult()
                .getInAppPurchaseDataList().size());

        // Once the page reports success with the same order and token, the game hears the token
        // and the stored record is removed.
        call(pay, "huaweiInAppPaySuccess", "{\"orderNo\":\"o-2\",\"payToken\":\"" + token + "\"}");
        assertEquals(token, lastUnityMessage());
        Set<String> left = PurchaseInfoStorage.getInstance().getPurchaseOrderNos(7);
        // The set may be null once its last record is gone.
        assertTrue(left == null || !left.contains("7|" + token + "|o-2"));
    }

    @Test
    public void getSkusOnTheHuaweiChannelSendsTheStoreProducts() throws Exception {
        // Channel 4 and game 25 are set before a Huawei login through the page's loginSuccess
        // call.
        Constant.gameChannelId = 4;
        Constant.gameId = 25;
        call(openLoginPage(activity), "loginSuccess", loginJson("huawei", "tok-h"));

        activity.UnityMessage("{\"type\":\"GetSKUS\"}");
        // GetSKUS is answered asynchronously, so the test waits for a message that mentions it.
        assertTrue(await(() -> !UnityPlayer.messages.isEmpty() && lastUnityMessage().contains("\"GetSKUS\"")));
        JSONObject sent = new JSONObject(lastUnityMessage());
        JSONArray skus = sent.getJSONArray("skus");
        assertEquals(3, skus.length());
        assertEquals(PRODUCT, skus.getJSONObject(0).getString("productId"));
        assertEquals("coin_60", skus.getJSONObject(0).getString("productCode"));
        // Besides the SKU list, the request leaves Constant.CHANNEL_CURRENCY_CODE set to TWD.
        assertEquals("TWD", Constant.CHANNEL_CURRENCY_CODE);
    }

    @Test
    public void storedHuaweiPurchaseIsVerifiedAgainWhereHmsCoreIsInstalled() throws Exception {
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = AvailableAdapter.HMS_CORE_PACKAGE;
        // Installing a package under HMS Core's name makes HMS Core count as present on the
        // device.
        shadowOf(activity.getPackageManager()).installPackage(hmsCore);
        AccountManager.getInstance().saveUser(new User("Player", 7, "tok-r", "r"));
        // A stored record for uid 7, token tok-x and order o-9, in the same "uid|token|order" form
        // the paid test checks.
        PurchaseInfoStorage.getInstance().savePurchaseOrderNos("7|tok-x|o-9");

        // Creating the client is enough to start the check of stored records, so the test waits
        // until the game server has recorded the request.
        new HuaWeiIAPClient(activity);
        String path = "/gameflaskapi/api/v1/payment/verifyHuaWeiIap";
        assertTrue(await(() -> GameServer.lastRequest(path) != null));
        RecordedRequest verify = GameServer.lastRequest(path);
        // clone() reads a copy, so the recorded body stays readable.
        JSONObject body = new JSONObject(verify.getBody().clone().readUtf8());
        assertEquals("o-9", body.getString("orderNo"));
        assertEquals("tok-x", body.getString("purchaseToken"));
        // The server refused it, so the record stays for the next check.
        assertTrue(PurchaseInfoStorage.getInstance().getPurchaseOrderNos(7).contains("7|tok-x|o-9"));
    }

    @Test
    public void idTokensWithForeignIssuerOrPastExpiryFail() {
        // Seconds since the epoch, one hour ahead; the exp of 1000 below is long past.
        long future = System.currentTimeMillis() / 1000 + 3600;
        assertEquals("failed", verify(jwt("https://other.example", Constant.HW_CLIENT_ID, future)));
        assertEquals("failed", verify(jwt(Constant.ID_TOKEN_ISSUE, Constant.HW_CLIENT_ID, 1000)));
        // The four cases each differ in one part: issuer, expiry, audience, and a string that is
        // not three dot-separated parts.
        assertEquals("failed", verify(jwt(Constant.ID_TOKEN_ISSUE, "another-app", future)));
        assertEquals("failed", verify("not-a-token"));
    }

    private static String verify(String idToken) {
        // An array lets the anonymous callback write the outcome; "none" stays if no callback runs
        // before verify returns.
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
        // Header and payload are base64url without padding or line wraps, and the third segment is
        // a fixed string.
        return part(header) + "." + part(payload) + ".c2ln";
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Opens the login page, calls its sign-in method and answers the sign-in screen; the page's reply. */
    private JSONObject signInReply(String method, String action, int resultCode, Intent data) throws Exception {
        WebViewFragment login = openLoginPage(activity);
        call(login, method, "{}");
        answer(action, resultCode, data);
        return new JSONObject(lastReply(login));
    }

    /** Sends the game's share message, picks Facebook on the sheet and signs in; the share screen started. */
    private Intent shareOnFacebook(String message) {
        activity.UnityMessage(message);
        idle();
        sheet().findViewById(R.id.share_facebook).performClick();
        idle();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        // The share screen is looked up only after the login has been answered and idled.
        return started(ShareDialog.ACTION_SHARE);
    }

    /** Signs in and opens the Huawei pay page for an order, as the game does. */
    private WebViewFragment payPage(String order) {
        Constant.gameChannelId = 4;
        User user = new User("Player", 7, "tok-p", "r");
        user.setSignInToken("sign-tok-p");
        AccountManager.getInstance().saveUser(user);
        return openPayPage(activity, order);
    }

    /** The screen started last with this action. */
    private Intent started(String action) {
        Intent found = null;
        ShadowActivity.IntentForResult next;
        // Drains the whole queue of screens started for a result and keeps the last one with this
        // action. Earlier entries are consumed too, so a later lookup sees only screens started
        // after this call.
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
        // idle() runs the main looper, so the answer's callbacks and the replies they trigger
        // happen before the caller asserts.
        shadowOf(activity).receiveResult(started(action), resultCode, data);
        idle();
    }
}
