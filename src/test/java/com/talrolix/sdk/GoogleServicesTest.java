/*
 * Runs the SDK's Google-facing flows in the launched game under Robolectric: sign-in results
 * handed to the login page, prices and purchases on the pay page, purchase recovery at launch, the
 * GetSKUS reply to Unity, analytics, the review screen and dynamic links. Each test starts through
 * startGame, which clears Unity's messages and the saved account and can seed a signed-in user and
 * one stored purchase before launch. Activity results are fed back by hand through the shadow
 * activity. Replies are read as JSON from the page's last script or Unity's last message.
 * BillingClient.PAID and Constant.SDK_MODE are static switches that tests flip and tearDown puts
 * back.
 */
package com.talrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.PurchaseInfoStorage;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.callback.ShareListener;
import com.talrolix.sdk.web.WebViewFragment;
import com.talrolix.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;
import wendu.dsbridge.DWebView;

/**
 * Issue 5: Google sign-in and Play Games sign-in from the login page, Play billing on the pay page
 * and for Unity's GetSKUS, recovery of unverified purchases, analytics, the in-app review and
 * Firebase dynamic links, driven as the game and its pages drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest extends SdkTestSupport {
    /**
     * Stored purchases are keyed by this id; an entry joins user id, pay token and order number
     * with '|', as in 7|paid-token|o-3.
     */
    private static final int USER_ID = 7;
    private UnityPlayerActivity activity;

    @After
    public void tearDown() {
        // Both fields are static, so a test that sets PAID or debug mode would otherwise leave it
        // set for the tests that follow.
        BillingClient.PAID = false;
        Constant.SDK_MODE = Constant.SDK_MODE_RELEASE;
    }

    @Test
    public void googleLoginAnswersTheLoginPage() throws Exception {
        startGame(null, null);
        WebViewFragment login = openLoginPage(activity);

        call(login, "googleLogin", "{}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in screen is started for a result with request code 9001, and the result is
        // handed back under that same started intent.
        assertEquals(9001, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled sign-in answers the page with code 0; a chosen account answers code 1 with
        // its id token under data.tokenId.
        assertEquals(0, new JSONObject(lastReply(login)).getInt("code"));

        call(login, "googleLogin", "{}");
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, accountResult("id-token-1", null));
        idle();
        JSONObject reply = new JSONObject(lastReply(login));
        assertEquals(1, reply.getInt("code"));
        assertEquals("id-token-1", reply.getJSONObject("data").getString("tokenId"));
    }

    @Test
    public void googleLoginWithACachedAccountShowsTheSignInScreen() throws Exception {
        startGame(null, null);
        WebViewFragment login = openLoginPage(activity);
        call(login, "googleLogin", "{}");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, accountResult("id-token-1", null));
        idle();

        // After a successful sign-in, a second googleLogin still starts the sign-in screen with
        // the same request code instead of answering from the cached account.
        call(login, "googleLogin", "{}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(9001, started.requestCode);
    }

    @Test
    public void playGamesLoginAnswersTokenAndAuthCode() throws Exception {
        startGame(null, null);
        WebViewFragment login = openLoginPage(activity);
        // The page holds a Google sign-in client too, and both get the page's activity results.
        call(login, "googleLogin", "{}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();

        // Counting the page's scripts shows that one cancelled Play Games result yields exactly
        // one reply, though the Google sign-in client also receives it.
        int replies = bridge(login).getPageScripts().size();
        call(login, "googlePlayLogin", "{}");
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertEquals(replies + 1, bridge(login).getPageScripts().size());
        assertEquals(0, new JSONObject(lastReply(login)).getInt("code"));

        call(login, "googlePlayLogin", "{}");
        started = shadowOf(activity).getNextStartedActivityForResult();
        // The Play Games reply carries both the id token and the server auth code from the account
        // bundle.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, accountResult("id-token-2", "auth-code-2"));
        idle();
        JSONObject reply = new JSONObject(lastReply(login));
        assertEquals(1, reply.getInt("code"));
        assertEquals("id-token-2", reply.getJSONObject("data").getString("tokenId"));
        assertEquals("auth-code-2", reply.getJSONObject("data").getString("authCode"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndTheGameGetsPayFail() throws Exception {
        startGame("tok-g1", null);
        WebViewFragment pay = openPayPage(activity, "o-1");

        // priceOf answers from the store details with code 1, the formatted price and the currency
        // code.
        JSONObject price = priceOf(pay, sku("coin_60"));
        assertEquals(1, price.getInt("code"));
        assertEquals("NT$30.00", price.getJSONObject("data").getString("price"));
        assertEquals("TWD", price.getJSONObject("data").getString("currencyCode"));

        // The bridge is taken while the pay page is open, because the failed payment closes the
        // page, as the null webPage afterwards shows.
        DWebView web = bridge(pay);
        call(pay, "googleInAppPay", "{\"channelProductId\":\"" + sku("coin_60") + "\",\"orderNo\":\"o-1\"}");
        // With PAID false the page gets code 2, the page closes, Unity gets "error", and nothing
        // is stored for recovery.
        assertEquals(2, new JSONObject(lastReply(web)).getInt("code"));
        assertNull(webPage(activity));
        assertEquals("error", lastUnityMessage());
        assertTrue(PurchaseInfoStorage.getInstance().getPurchaseOrderNos(USER_ID).isEmpty());
    }

    @Test
    public void paidPurchaseReachesThePageAndAfterVerificationTheGame() throws Exception {
        BillingClient.PAID = true;
        startGame("tok-g2", null);
        WebViewFragment pay = openPayPage(activity, "o-2");
        assertEquals(1, priceOf(pay, sku("coin_300")).getInt("code"));

        call(pay, "googleInAppPay", "{\"channelProductId\":\"" + sku("coin_300") + "\",\"orderNo\":\"o-2\"}");
        JSONObject paid = new JSONObject(lastReply(pay));
        assertEquals(1, paid.getInt("code"));
        String token = paid.getJSONObject("data").getString("PayToken");
        // The paid purchase is stored before verification as 7|<PayToken>|o-2, the same form the
        // recovery test seeds and expects resent at launch.
        assertTrue(PurchaseInfoStorage.getInstance().getPurchaseOrderNos(USER_ID).contains(USER_ID + "|" + token + "|o-2"));

        // Once the page reports verification, Unity receives the pay token and the stored entry is
        // removed.
        call(pay, "googleInAppPaySuccess", "{\"orderNo\":\"o-2\",\"payToken\":\"" + token + "\"}");
        assertEquals(token, lastUnityMessage());
        assertTrue(PurchaseInfoStorage.getInstance().getPurchaseOrderNos(USER_ID).isEmpty());
    }

    @Test
    public void storedPurchaseIsResentAndKeptWhenTheServerRefuses() throws Exception {
        startGame("tok-g3", USER_ID + "|paid-token|o-3");
        // The seeded purchase is resent at launch; the wait ends on the checkOrders analytics
        // event carrying the desc the test expects.
        waitUntil(() -> {
            Pair<String, Bundle> last = lastFirebaseEvent();
            return last != null && last.first.equals("checkOrders") && last.second.getString("desc").equals("轮单失败");
        });
        RecordedRequest verify = GameServer.lastRequest("/gameflaskapi/api/v1/payment/VerifyGooglePlayIAP");
        assertNotNull(verify);
        // clone reads a copy of the recorded body and leaves the original buffer unread for any
        // later reader.
        String body = verify.getBody().clone().readUtf8();
        assertTrue(body.contains("paid-token") && body.contains("o-3"));
        // A refused verification keeps the entry, so the purchase stays available to resend.
        assertTrue(PurchaseInfoStorage.getInstance().getPurchaseOrderNos(USER_ID).contains(USER_ID + "|paid-token|o-3"));
    }

    @Test
    public void getSkusJoinsServerProductsWithStoreDetails() throws Exception {
        startGame("tok-g4", null);
        activity.UnityMessage("{\"type\":\"GetSKUS\"}");
        // The empty check comes first so lastUnityMessage is read only once something was sent;
        // the wait ends on the first message mentioning GetSKUS.
        waitUntil(() -> !UnityPlayer.messages.isEmpty() && lastUnityMessage().contains("GetSKUS"));
        JSONObject sent = new JSONObject(lastUnityMessage());
        assertEquals("GetSKUS", sent.getString("type"));
        JSONArray skus = sent.getJSONArray("skus");
        // The three entries join the server's product list with store details: productId is the
        // store id, productCode the bare code, and price the store's formatted price.
        assertEquals(3, skus.length());
        JSONObject first = skus.getJSONObject(0);
        assertEquals(sku("coin_60"), first.getString("productId"));
        assertEquals("coin_60", first.getString("productCode"));
        assertEquals("NT$30.00", first.getString("price"));
        assertEquals(1, first.getInt("code"));
        // Fetching the SKUs also leaves the store's currency in the static CHANNEL_CURRENCY_CODE.
        assertEquals("TWD", Constant.CHANNEL_CURRENCY_CODE);
    }

    @Test
    public void analyticsReachTheStandInsOnlyInReleaseMode() throws Exception {
        startGame("tok-g5", null);
        WebViewFragment news = TalroLixSDKClient.getInstanceInternal().newList();
        idle();
        // An event call logs the named event with its property map copied into the Bundle; a
        // property call sets one user property.
        call(news, "eventTracking", "{\"type\":\"event\",\"event\":\"level_up\",\"property\":{\"level\":\"3\"}}");
        Pair<String, Bundle> event = lastFirebaseEvent();
        assertEquals("level_up", event.first);
        assertEquals("3", event.second.getString("level"));
        call(news, "eventTracking", "{\"type\":\"property\",\"event\":\"vip\",\"property\":\"gold\"}");
        assertEquals("gold", firebase().getUserProperties().get("vip"));

        // In debug mode the same calls must reach nothing: the logged count and the vip property
        // stay as release mode left them.
        Constant.SDK_MODE = Constant.SDK_MODE_DEBUG;
        int logged = firebase().getLoggedEvents().size();
        call(news, "eventTracking", "{\"type\":\"event\",\"event\":\"level_down\",\"property\":{\"level\":\"2\"}}");
        call(news, "eventTracking", "{\"type\":\"property\",\"event\":\"vip\",\"property\":\"none\"}");
        assertEquals(logged, firebase().getLoggedEvents().size());
        assertEquals("gold", firebase().getUserProperties().get("vip"));
    }

    @Test
    public void appRaiseLaunchesTheInAppReview() {
        startGame(null, null);
        TalroLixSDKClient.getInstance().appRaise();
        idle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        // The review is launched as an activity addressed to the Play Store package, with the
        // app's own package passed as package_name.
        assertEquals("com.android.vending", review.getPackage());
        assertEquals(activity.getPackageName(), review.getStringExtra("package_name"));
    }

    @Test
    public void dynamicLinkInTheLaunchIntentReachesTheStoredShareListener() {
        startGame(null, null);
        final String[] link = new String[1];
        TalroLixSDKClient.getInstance().shareText("T", "C", null, new ShareListener() {
            @Override
            public void onDynamicLinkCallback(String dynamicLink, JSONObject extras) {
                link[0] = dynamicLink;
            }
        });
        idle();
        // Ending the game without a link must not call the listener; the listener is kept and
        // answers on the next launch.
        endGame();
        assertNull(link[0]);

        // The launch intent carries the target percent-encoded in its link query parameter, and
        // the listener receives it decoded.
        Intent launch = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://mahjong.page.link/?link=https%3A%2F%2Fgame.example%2Finvite%3Fcode%3DAB12"));
        activity = launchGame(launch);
        idle();
        assertEquals("https://game.example/invite?code=AB12", link[0]);
    }

    /** Starts the game, with a signed-in player when token is given and an unverified purchase when stored is. */
    private void startGame(String token, String stored) {
        // Unity messages and the saved account are static state left by earlier tests, so they are
        // cleared before seeding.
        UnityPlayer.messages.clear();
        AccountManager.getInstance().removeUserAccount();
        if (token != null) {
            AccountManager.getInstance().saveUser(new User("Player", USER_ID, token, "r"));
        }
        if (stored != null) {
            // Seeding comes before launch because the recovery test expects the stored purchase to
            // be picked up during launch.
            PurchaseInfoStorage.getInstance().savePurchaseOrderNos(stored);
        }
        activity = launchGame();
        idle();
    }

    /** The store id the server lists for this product on the Google channel. */
    private static String sku(String productCode) {
        // Joins gp, the game id and the product code with dots, for example gp.<gameId>.coin_60.
        return "gp." + Constant.gameId + "." + productCode;
    }

    /** The result Intent the sign-in screen hands back for a chosen account. */
    private static Intent accountResult(String idToken, String authCode) {
        Bundle account = new Bundle();
        account.putString("email", "player@example.com");
        account.putString("idToken", idToken);
        // authCode may be null, which stores a null serverAuthCode, as the plain Google sign-in
        // tests pass.
        account.putString("serverAuthCode", authCode);
        return new Intent().putExtra("googleSignInAccount", account);
    }

    private com.google.firebase.analytics.FirebaseAnalytics firebase() {
        return com.google.firebase.analytics.FirebaseAnalytics.getInstance(activity);
    }

    private Pair<String, Bundle> lastFirebaseEvent() {
        List<Pair<String, Bundle>> events = firebase().getLoggedEvents();
        // Returns null when nothing has been logged yet, which the recovery test's wait checks
        // first.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }
}
