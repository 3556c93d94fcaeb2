package com.talrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.share.BottomShareDialogView;
import com.talrolix.sdk.web.WebViewFragment;
import com.talrolix.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import wendu.dsbridge.DWebView;

/**
 * What the SDK tests share: the server the SDK is pointed at (talrolix.host), the game's activity,
 * the main looper, the SDK web pages and their bridge, and the messages the game gets. A test class
 * that extends it runs against the GameServer stand-in, up for the class, and ends the game's
 * activity after each test.
 */
public class SdkTestSupport {
    /** The GameServer stand-in's address while it runs. */
    protected static String host;
    private static ActivityController<UnityPlayerActivity> game;

    protected SdkTestSupport() {
    }

    @BeforeClass
    public static void serverUp() throws IOException {
        startServer();
    }

    @AfterClass
    public static void serverDown() throws IOException {
        stopServer();
    }

    @After
    public void gameDown() {
        endGame();
    }

    /** Starts the GameServer stand-in with fresh state and points the SDK at it; returns its address. */
    public static String startServer() throws IOException {
        host = GameServer.start();
        System.setProperty("talrolix.host", host);
        return host;
    }

    public static void stopServer() throws IOException {
        GameServer.stop();
        System.clearProperty("talrolix.host");
    }

    /** A bare server on this machine that the SDK is pointed at, for tests that script its answers. */
    public static MockWebServer startScriptedServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("talrolix.host", "http://127.0.0.1:" + server.getPort());
        TalroLixApplication.getApplication().setHost(Constant.ENV_TYPE);
        return server;
    }

    public static void stopScriptedServer(MockWebServer server) throws IOException {
        System.clearProperty("talrolix.host");
        server.shutdown();
    }

    /** Starts the game's activity, with the launch intent when one is given. */
    public static UnityPlayerActivity launchGame(Intent launch) {
        game = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        return game.get();
    }

    public static UnityPlayerActivity launchGame() {
        return launchGame(null);
    }

    /** The controller of the game's activity started last. */
    public static ActivityController<UnityPlayerActivity> game() {
        return game;
    }

    /** Ends the game's activity, and with it the SDK's session. */
    public static void endGame() {
        if (game != null) {
            game.pause().stop().destroy();
            game = null;
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, for up to 15 seconds; a
     * condition that throws (a list still loading) counts as not yet met.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idleFor(100);
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // checked again below
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives other threads up to 200 turns of 25 ms, idling after each, until done; tells if it is. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        return done.getAsBoolean();
    }

    /** The SDK web page shown last, or null when none is open. */
    public static WebViewFragment webPage(FragmentActivity activity) {
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof WebViewFragment && fragments.get(i).isAdded()) {
                return (WebViewFragment) fragments.get(i);
            }
        }
        return null;
    }

    /** The address the page was opened with. */
    public static String path(Fragment page) {
        return page.getArguments().getString("url_extra_key");
    }

    public static DWebView bridge(WebViewFragment page) {
        return page.getView().findViewById(R.id.web_view);
    }

    /** Calls a bridge method as the page's script does. */
    public static void call(WebViewFragment page, String method, String json) {
        bridge(page).call(method, json);
        idle();
    }

    /** The JSON of the last reply the page got. */
    public static String lastReply(WebViewFragment page) {
        return lastReply(bridge(page));
    }

    public static String lastReply(DWebView web) {
        List<String> scripts = web.getPageScripts();
        String script = scripts.get(scripts.size() - 1);
        return script.substring(script.indexOf(',') + 1, script.lastIndexOf(')')).trim();
    }

    /** Waits for the page to hold this many replies, the answer of a call on another thread. */
    public static String awaitReply(WebViewFragment page, int count) throws InterruptedException {
        await(() -> bridge(page).getPageScripts().size() >= count);
        return lastReply(page);
    }

    /** Opens the SDK login page as the game does, past the check of stored sign-in data. */
    public static WebViewFragment openLoginPage(UnityPlayerActivity activity) {
        activity.UnityMessage("{\"type\":\"Login\"}");
        call(webPage(activity), "userInfoInspect", "{\"isPass\":false}");
        WebViewFragment login = webPage(activity);
        assertEquals("/login_wv_checkglobalnet", path(login));
        return login;
    }

    /** Opens the pay page for coin_60 and an order as the game does. */
    public static WebViewFragment openPayPage(UnityPlayerActivity activity, String order) {
        activity.UnityMessage("{\"type\":\"Pay\",\"itemId\":\"coin_60\",\"order\":\"" + order + "\"}");
        WebViewFragment pay = webPage(activity);
        assertTrue(path(pay).startsWith("/pay_wv"));
        return pay;
    }

    /** The pay page's answer to its price query for a store product. */
    public static JSONObject priceOf(WebViewFragment pay, String sku) throws Exception {
        call(pay, "getProductPriceInfo", "{\"gameChannelProductId\":\"" + sku + "\"}");
        return new JSONObject(lastReply(pay));
    }

    /** What the login page hands the bridge's loginSuccess when the player signs in. */
    public static String loginJson(String type, String token) {
        return "{\"code\":1,\"result\":{\"loginType\":\"" + type + "\",\"account\":\"player1\",\"userInfo\":{"
                + "\"userName\":\"Player\",\"userId\":7,\"accessToken\":\"" + token + "\",\"refreshToken\":\"r\","
                + "\"signInToken\":\"sign-" + token + "\",\"defaultGameUserId\":70,\"gameUserIds\":[70],"
                + "\"avatar\":\"https://img.example/a.png\",\"isNewUserRegistration\":false,"
                + "\"isGuest\":" + type.equals("guest") + ",\"accountScore\":0,\"languageType\":2}}}";
    }

    /** A small PNG in the app's files, as Unity saves a screenshot. */
    public static File picture(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The share sheet shown last. */
    public static BottomShareDialogView sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomShareDialogView);
        return (BottomShareDialogView) dialog;
    }

    /** The last line the game got, as UnityPlayer.UnitySendMessage passed it. */
    public static String lastUnityLine() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** The last message the SDK broadcast to the game. */
    public static String lastUnityMessage() {
        return lastUnityLine().substring("Root.SdkBroadcast: ".length());
    }
}
