/*
 * Robolectric tests for the SDK's web pages, login client, share sheet and screenshot share.
 * Before each test, setUp clears FileProvider's path cache and Unity's message log, removes any
 * stored account and launches the game activity. A test then sends JSON Unity messages to the
 * activity or calls bridge methods on the shown page's DWebView. It checks the page path, the
 * stored account, the bridge reply, the started intent or the last message sent to Unity. signIn
 * stores an account directly, so tests that skip the login page still start signed in.
 */
package com.talrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import androidx.core.content.FileProvider;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.share.BottomShareDialogView;
import com.talrolix.sdk.web.WebViewFragment;
import com.talrolix.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import wendu.dsbridge.DWebView;

/**
 * Issue 7: the SDK web pages and their bridge, the SDK login client, the share sheet and the
 * screenshot share, driven as the game drives them (Unity messages to the host activity) and as a
 * page drives them (bridge calls on the page's DWebView).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesAndShareTest extends SdkTestSupport {
    /**
     * The game's host activity for this test; pages, sheets and started intents are read from it.
     */
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first app data folder it saw; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is opened by reflection; if the library renamed it,
        // getDeclaredField would throw and setUp would fail.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        UnityPlayer.messages.clear();
        // Each test starts signed out, and tests that need a token call signIn.
        AccountManager.getInstance().removeUserAccount();
        activity = launchGame();
        // Runs the launch's queued work so the activity is ready before the first message.
        idle();
    }

    @Test
    public void loginWithoutTokenInspectsThenLogsInThroughThePage() throws Exception {
        // With no stored token, the Login message opens an inspect page that stays hidden.
        activity.UnityMessage("{\"type\":\"Login\"}");
        WebViewFragment inspect = page();
        assertEquals("/userinfoinspect_wv", path(inspect));
        assertEquals(View.GONE, inspect.getView().getVisibility());

        // A failed inspection (isPass false) replaces it with the login page.
        call(inspect, "userInfoInspect", "{\"isPass\":false}");
        WebViewFragment login = page();
        assertEquals("/login_wv_checkglobalnet", path(login));

        // The payload stores the access token and account name. The Login message to Unity carries
        // "sign-" plus the token, the form signIn also builds, and the avatar, rather than the
        // access token.
        call(login, "loginSuccess", loginJson("normal", "tok-1"));
        assertEquals("tok-1", AccountManager.getInstance().getUser().getAccessToken());
        assertEquals("player1", AccountManager.getInstance().getAccountName());
        JSONObject sent = new JSONObject(lastUnityMessage());
        assertEquals("Login", sent.getString("type"));
        assertEquals("sign-tok-1", sent.getString("accessToken"));
        assertEquals("https://img.example/a.png", sent.getString("accessAvatar"));
        // The page closes after the sign-in: the game hears no LoginError.
        call(login, "closeDialog", "{}");
        assertEquals("Login", new JSONObject(lastUnityMessage()).getString("type"));
    }

    @Test
    public void loginEndsWhenItsPageClosesWithoutAnOutcomeOrNoListenerIsStored() throws Exception {
        activity.UnityMessage("{\"type\":\"Login\"}");
        // Dismissing the page with no outcome sends LoginError.
        page().dismiss();
        idle();
        assertEquals("{\"type\":\"LoginError\",\"explain\":\"error\"}", lastUnityMessage());

        // Clears the stored login listener by reflection, so the next Login message meets a client
        // holding none.
        Field listener = TalroLixSDKClient.class.getDeclaredField("normalLoginListener");
        listener.setAccessible(true);
        listener.set(TalroLixSDKClient.getInstance(), null);
        signIn("tok-11");
        // login is given a null listener, and the Login message after it is still answered with
        // the stored account's sign-in token.
        TalroLixSDKClient.getInstance().login("r", null);
        activity.UnityMessage("{\"type\":\"Login\"}");
        assertEquals("sign-tok-11", new JSONObject(lastUnityMessage()).getString("accessToken"));
    }

    @Test
    public void loginPayloadWithoutGameUserIdsSignsInAndWithoutUserInfoFails() throws Exception {
        WebViewFragment login = openLoginPage(activity);
        // Even with the gameUserIds entry removed, the page gets code 1 and the token is stored.
        call(login, "loginSuccess", loginJson("normal", "tok-12").replace("\"gameUserIds\":[70],", ""));
        assertEquals(1, new JSONObject(lastReply(login)).getInt("code"));
        assertEquals("tok-12", AccountManager.getInstance().getUser().getAccessToken());
        // A result holding only loginType and no user data is answered with code 0.
        call(login, "loginSuccess", "{\"code\":1,\"result\":{\"loginType\":\"normal\"}}");
        assertEquals(0, new JSONObject(lastReply(login)).getInt("code"));
    }

    @Test
    public void storedTokenAnswersLoginAtOnce() throws Exception {
        signIn("tok-2");
        activity.UnityMessage("{\"type\":\"Login\"}");
        idle();
        // A stored account answers at once, without opening any page.
        assertNull(page());
        JSONObject sent = new JSONObject(lastUnityMessage());
        assertEquals("sign-tok-2", sent.getString("accessToken"));
    }

    @Test
    public void unityLogoutSignsOut() {
        signIn("tok-3");
        // Logout is echoed back to Unity and the stored token is cleared.
        activity.UnityMessage("{\"type\":\"Logout\"}");
        idle();
        assertEquals("{\"type\":\"Logout\"}", lastUnityMessage());
        assertNull(AccountManager.getInstance().getUser().getAccessToken());
    }

    @Test
    public void pageGuestLoginThenLogoutSignsOut() {
        call(openLoginPage(activity), "loginSuccess", loginJson("guest", "tok-4"));
        assertEquals("tok-4", AccountManager.getInstance().getUser().getAccessToken());

        // Bind opens the account settings page for the signed-in guest.
        activity.UnityMessage("{\"type\":\"Bind\"}");
        WebViewFragment settings = page();
        call(settings, "setIsGuest", "{\"isGuest\":0}");
        assertTrue(lastReply(settings).contains("\"code\":1"));
        // Confirming from the settings page replies code 1 but keeps the page open; only the
        // logout call that follows signs out.
        call(settings, "guestLogoutConfirm", "{\"event\":\"confirm\"}");
        assertTrue(lastReply(settings).contains("\"code\":1"));
        assertEquals(settings, page());
        call(settings, "logout", "{}");
        assertEquals("{\"type\":\"Logout\"}", lastUnityMessage());
        assertNull(AccountManager.getInstance().getUser().getAccessToken());
    }

    @Test
    public void checkGuestAnswersEachCallAndThePageAnswersTheCallThatOpenedIt() {
        signIn("tok-10");
        // Marks the server's player as a guest, for which checkGuest answers 2.
        GameServer.player("tok-10").guest = true;
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        // Each call waits for its own answer before the next starts, and each callback gets
        // exactly one value.
        TalroLixSDKClient.getInstance().checkGuest(false, first::add);
        waitUntil(() -> !first.isEmpty());
        TalroLixSDKClient.getInstance().checkGuest(false, second::add);
        waitUntil(() -> !second.isEmpty());
        assertEquals(Arrays.asList(2), first);
        assertEquals(Arrays.asList(2), second);

        List<Integer> asked = new ArrayList<>();
        // Asking with true opens the before-logout page. Its confirm yields 1 and its cancel 0,
        // both to this callback, while the earlier callback keeps its single 2.
        TalroLixSDKClient.getInstance().checkGuest(true, asked::add);
        waitUntil(() -> "/beforeguestlogout_wv".equals(path(page())));
        WebViewFragment before = page();
        call(before, "guestLogoutConfirm", "{\"event\":\"confirm\"}");
        call(before, "guestLogoutConfirm", "{\"event\":\"cancel\"}");
        assertEquals(Arrays.asList(1, 0), asked);
        assertEquals(Arrays.asList(2), first);
        // After both answers, no page is left open.
        assertNull(page());
    }

    @Test
    public void bindAndMenuPagesOpenOnlyWithAToken() {
        activity.UnityMessage("{\"type\":\"Bind\"}");
        assertNull(page());
        // rankList also yields null without a token.
        assertNull(TalroLixSDKClient.getInstanceInternal().rankList());

        signIn("tok-5");
        activity.UnityMessage("{\"type\":\"Bind\"}");
        WebViewFragment settings = page();
        assertEquals("/accountsetting_wv", path(settings));
        assertEquals(View.VISIBLE, settings.getView().getVisibility());
        // The page loads host plus its path into its DWebView; host is inherited from
        // SdkTestSupport.
        assertEquals(host + "/accountsetting_wv", shadowOf(bridge(settings)).getLastLoadedUrl());
        call(settings, "closeDialog", "{}");
        assertNull(page());

        // newList returns the same fragment it shows.
        WebViewFragment news = TalroLixSDKClient.getInstanceInternal().newList();
        assertEquals(news, page());
        assertEquals("/newslist_wv", path(news));
    }

    @Test
    public void bridgeAnswersFromSavedDataFlagsAndLanguage() throws Exception {
        signIn("tok-6");
        WebViewFragment news = TalroLixSDKClient.getInstanceInternal().newList();
        idle();
        // The saved login fields come back unchanged under data from getLoginHistoryData.
        call(news, "setLoginData", "{\"countryCode\":\"886\",\"text\":\"0912\",\"password\":\"pw\"}");
        call(news, "getLoginHistoryData", "{}");
        JSONObject history = new JSONObject(lastReply(news)).getJSONObject("data");
        assertEquals("886", history.getString("countryCode"));
        assertEquals("0912", history.getString("text"));
        assertEquals("pw", history.getString("password"));

        // checkFlag answers with the flag's name as its value, and checkFlagNew with the game
        // version. After removeFlag, the same check replies code 2.
        call(news, "checkFlag", "{\"name\":\"isSdk\"}");
        assertEquals("isSdk", new JSONObject(lastReply(news)).getJSONObject("data").getString("value"));
        call(news, "checkFlagNew", "{\"name\":\"gameVersion\"}");
        assertEquals("1.0", new JSONObject(lastReply(news)).getJSONObject("data").getString("value"));
        call(news, "removeFlag", "{\"name\":\"isSdk\"}");
        call(news, "checkFlag", "{\"name\":\"isSdk\"}");
        assertEquals(2, new JSONObject(lastReply(news)).getInt("code"));

        // setLanguage updates both the global Constant.language and the account's saved language.
        call(news, "setLanguage", "{\"language\":2}");
        assertEquals(2, Constant.language);
        assertEquals(2, AccountManager.getInstance().getLanguageType());

        // eventTracking is called for its effect only; no reply is checked.
        call(news, "eventTracking", "{\"type\":\"property\",\"event\":\"level\",\"property\":\"3\"}");
        // openDownloadPage starts a VIEW intent for the given address.
        call(news, "openDownloadPage", "{\"url\":\"https://store.example/app\"}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/app", opened.getDataString());
    }

    @Test
    public void checkGlobalNetProbesTheServer() throws Exception {
        signIn("tok-7");
        WebViewFragment news = TalroLixSDKClient.getInstanceInternal().newList();
        idle();
        // Before the probe, the server has seen no /ping.
        assertNull(GameServer.lastRequest("/ping"));
        call(news, "checkGlobalNet", "{\"url\":\"" + host + "/ping\"}");
        // awaitReply is given 1 here and 2 for the second probe, one per checkGlobalNet call on
        // this page.
        assertEquals(1, new JSONObject(awaitReply(news, 1)).getInt("code"));
        assertNotNull(GameServer.lastRequest("/ping"));

        // Port 1 on the loopback address is taken to refuse connections, so the probe replies code
        // 0.
        call(news, "checkGlobalNet", "{\"url\":\"http://127.0.0.1:1/ping\"}");
        assertEquals(0, new JSONObject(awaitReply(news, 2)).getInt("code"));
    }

    @Test
    public void pageControlsLoadingWebviewAndBackButton() {
        signIn("tok-8");
        WebViewFragment news = TalroLixSDKClient.getInstanceInternal().newList();
        idle();
        DWebView webView = bridge(news);
        View progress = news.getView().findViewById(R.id.progress);
        // A new page starts with its web view hidden and the progress view shown, until the page
        // calls showWebview and hideLoading.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        call(news, "showWebview", "{}");
        call(news, "hideLoading", "{}");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // showBackBtn is called before the page finishes loading, and the close button is checked
        // after onPageFinished.
        call(news, "showBackBtn", "{}");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, host + "/newslist_wv");
        assertEquals(View.VISIBLE, news.getView().findViewById(R.id.action_bar_close).getVisibility());
    }

    @Test
    public void theDeniedFacebookLoginAddressGoesBackOneStep() {
        signIn("tok-14");
        TalroLixSDKClient.getInstanceInternal().newList();
        DWebView webView = bridge(page());
        // Lets the web view report a page to go back to.
        shadowOf(webView).setCanGoBack(true);
        // A Facebook login redirect carrying error=access_denied makes the client step back
        // exactly once.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView,
                request("https://sdkportal.example/en/login_wv?facebookLoginSuccess=1&error=access_denied"));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void aRequestWithABadPercentEscapeIsLeftToTheWebView() {
        signIn("tok-15");
        TalroLixSDKClient.getInstanceInternal().newList();
        DWebView webView = bridge(page());
        // The invalid %zz escape makes the client return null, leaving the request to the web
        // view.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("https://game.example/a?q=%zz")));
    }

    @Test
    public void closingThePayPageSendsPayFail() {
        signIn("tok-9");
        activity.UnityMessage("{\"type\":\"Pay\",\"itemId\":\"coin_60\",\"order\":\"o-1\"}");
        WebViewFragment pay = page();
        // Pay opens the pay page with the item id as productCode.
        assertTrue(path(pay).startsWith("/pay_wv?productCode=coin_60"));
        // Closing the page without paying sends the bare string error to Unity, not JSON.
        call(pay, "closeDialog", "{}");
        assertNull(page());
        assertEquals("error", lastUnityMessage());
    }

    @Test
    public void payBeforeTheStoreClientExistsAnswersFailed() throws Exception {
        signIn("tok-13");
        WebViewFragment pay = openPayPage(activity, "o-13");
        // googleInAppPay called before any store client exists replies code 0.
        call(pay, "googleInAppPay", "{\"channelProductId\":\"gp.25.coin_60\",\"orderNo\":\"o-13\"}");
        assertEquals(0, new JSONObject(lastReply(pay)).getInt("code"));
    }

    @Test
    public void shareSheetReportsFinishedSystemAndDismissedShares() {
        activity.UnityMessage("{\"type\":\"Share\",\"title\":\"T\",\"content\":\"Play https://game.example\"}");
        idle();
        BottomShareDialogView sheet = sheet();
        // LINE is reached with an intent aimed at its package that carries the shared text.
        sheet.findViewById(R.id.share_line).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("jp.naver.line.android", started.intent.getPackage());
        assertEquals("Play https://game.example", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        // An OK result on that intent reports success and dismisses the sheet.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleFor(500);
        assertEquals("{\"type\":\"Share\",\"result\":\"success\"}", lastUnityMessage());
        assertFalse(sheet.isShowing());

        // The system share: a chooser for request 102, whose result is a finished share.
        UnityPlayer.messages.clear();
        activity.UnityMessage("{\"type\":\"Share\",\"title\":\"T\",\"content\":\"C\"}");
        idle();
        View more = sheet().findViewById(R.id.share_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(102, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleFor(500);
        assertEquals("{\"type\":\"Share\",\"result\":\"success\"}", lastUnityMessage());

        activity.UnityMessage("{\"type\":\"Share\",\"title\":\"T\",\"content\":\"C\"}");
        idle();
        // Cancelling the sheet sends fail.
        sheet().findViewById(R.id.share_cancel).performClick();
        idle();
        assertEquals("{\"type\":\"Share\",\"result\":\"fail\"}", lastUnityMessage());
    }

    @Test
    public void weChatTimelineShareGoesThroughTheOpenSdkApiMadeAtStart() {
        // The WeChat open SDK API already exists when the test starts, having been made when the
        // application started.
        assertTrue(TalroLixApplication.getApplication().isWetSdkAvailable());
        activity.UnityMessage("{\"type\":\"Share\",\"title\":\"T\",\"content\":\"C\"}");
        idle();
        BottomShareDialogView sheet = sheet();
        // The WeChat item reports success right after the click, with no activity result fed back.
        sheet.findViewById(R.id.share_wechat).performClick();
        idleFor(500);
        assertEquals("{\"type\":\"Share\",\"result\":\"success\"}", lastUnityMessage());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void shareImageReportsFinishedShare() throws Exception {
        // picture creates the image file whose path the ShareImage message sends.
        File picture = picture(activity, "shot.png");
        activity.UnityMessage("{\"type\":\"ShareImage\",\"content\":\"C\",\"path\":\"" + picture + "\"}");
        idle();
        sheet().findViewById(R.id.share_whatsapp).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", started.intent.getType());
        assertNotNull(started.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleFor(500);
        assertEquals("{\"type\":\"ShareImage\",\"result\":\"success\"}", lastUnityMessage());
    }

    @Test
    public void anInterruptedStoragePermissionRequestCountsAsDenied() {
        // Android passes empty permission and result arrays when a request is interrupted. Request
        // code 1 with nothing granted gives the denied toast.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.permission_get_fail_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkCaptureSharesUnitysPictureAndDeletesIt() throws Exception {
        // screenCapture asks Unity for a capture.
        TalroLixSDKClient.getInstanceInternal().screenCapture();
        assertEquals("{\"type\":\"SDKCapture\"}", lastUnityMessage());

        File picture = picture(activity, "capture.png");
        // Unity's reply carries the saved file's path. After it, the share sheet shows, and the
        // file is kept until the sheet closes.
        activity.UnityMessage("{\"type\":\"SDKCapture\",\"path\":\"" + picture + "\"}");
        idleFor(2000);
        BottomShareDialogView sheet = sheet();
        assertTrue(sheet.isShowing());
        assertTrue(picture.exists());

        // Cancelling the sheet deletes the captured file.
        sheet.findViewById(R.id.share_cancel).performClick();
        idle();
        assertFalse(picture.exists());
    }

    /**
     * Stores an account as a finished sign-in would. The sign-in token is "sign-" plus the access
     * token, which the Login message checks above rely on.
     */
    private static void signIn(String token) {
        User user = new User("Player", 7, token, "r");
        user.setSignInToken("sign-" + token);
        user.setAvatar("https://img.example/a.png");
        AccountManager.getInstance().saveUser(user);
    }

    /** A page's request for the address, as the WebView hands it to shouldInterceptRequest. */
    private static WebResourceRequest request(String url) {
        // Every call on the proxy returns the parsed Uri, so callers may read only getUrl from it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /** The SDK web page shown last, or null when none is open. */
    private WebViewFragment page() {
        return webPage(activity);
    }
}
