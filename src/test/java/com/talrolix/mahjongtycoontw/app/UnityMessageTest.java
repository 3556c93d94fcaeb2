/*
 * Each test launches the game activity after emptying the static UnityPlayer.messages record and
 * sends one JSON string to UnityMessage. It then checks the clipboard, the finishing flag or the
 * last line recorded for Unity, which carries the "Root.SdkBroadcast: " prefix before the reply
 * body.
 */
package com.talrolix.mahjongtycoontw.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.SdkTestSupport;
import com.talrolix.sdk.web.WebViewFragment;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game's messages whose replies come from the host activity itself: the clipboard, the
 * environment and SDK mode, a sign-in given up and a line that is not JSON. The other message types
 * are tested with the SDK part they reach.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityMessageTest extends SdkTestSupport {
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        // The record is static and shared by all tests, so it is emptied before each launch.
        UnityPlayer.messages.clear();
        game = launchGame();
        idle();
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        game.UnityMessage("{\"type\":\"Copy\",\"content\":\"INVITE123\"}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void envTypeAndSdkModeReportTheSettings() {
        game.UnityMessage("{\"type\":\"ENVType\"}");
        assertEquals("Root.SdkBroadcast: {\"type\":\"ENVType\",\"result\":\"" + Constant.ENV_TYPE + "\"}", lastUnityLine());
        game.UnityMessage("{\"type\":\"SDKMode\"}");
        assertEquals("Root.SdkBroadcast: {\"type\":\"SDKMode\",\"result\":\"" + Constant.SDK_MODE + "\"}", lastUnityLine());
    }

    @Test
    public void quitFinishesTheGameAndStartsNoPurchase() {
        // Cleared again after launch, so no message sent during start-up can hide whether Quit
        // sends nothing.
        UnityPlayer.messages.clear();
        game.UnityMessage("{\"type\":\"Quit\"}");
        assertTrue(game.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void aCancelledSignInAndClosedLoginPageSendLoginErrorAndTheNextLoginInspectsAgain() {
        // The login page's Google sign-in is answered with RESULT_CANCELED, and the LoginError
        // line is checked only after the page is closed.
        WebViewFragment login = openLoginPage(game);
        call(login, "googleLogin", "{}");
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        call(login, "closeDialog", "{}");
        assertEquals("Root.SdkBroadcast: {\"type\":\"LoginError\",\"explain\":\"error\"}", lastUnityLine());

        // A new Login message still opens a web page, at the /userinfoinspect_wv path.
        game.UnityMessage("{\"type\":\"Login\"}");
        assertEquals("/userinfoinspect_wv", path(webPage(game)));
    }

    @Test
    public void aLineThatIsNotJsonOrLacksAFieldGetsTheParseFailureText() {
        game.UnityMessage("not json");
        assertEquals("Root.SdkBroadcast: 解析Unity传入数据失败", lastUnityLine());
        UnityPlayer.messages.clear();
        // A well-formed message that lacks the content field gets the same parse-failure line as
        // text that is not JSON.
        game.UnityMessage("{\"type\":\"Copy\"}");
        assertEquals("Root.SdkBroadcast: 解析Unity传入数据失败", lastUnityLine());
    }
}
