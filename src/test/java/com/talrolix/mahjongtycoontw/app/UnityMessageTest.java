package com.talrolix.mahjongtycoontw.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's messages whose replies come from the host activity itself: the clipboard, the
 * environment and SDK mode, a failed sign-in and a line that is not JSON. The other message types
 * are tested with the SDK part they reach.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityMessageTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("talrolix.host", GameServer.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        GameServer.stop();
    }

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastReply() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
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
        assertEquals("Root.SdkBroadcast: {\"type\":\"ENVType\",\"result\":\"" + Constant.ENV_TYPE + "\"}", lastReply());
        game.UnityMessage("{\"type\":\"SDKMode\"}");
        assertEquals("Root.SdkBroadcast: {\"type\":\"SDKMode\",\"result\":\"" + Constant.SDK_MODE + "\"}", lastReply());
    }

    @Test
    public void aFailedSignInSendsLoginError() {
        game.UnityMessage("{\"type\":\"Login\"}");
        shadowOf(Looper.getMainLooper()).idle();
        TalroLixApplication.getApplication().getHandler().sendEmptyMessage(Constant.HANDLER_MSG_WHAT_LOGIN_FAIL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Root.SdkBroadcast: {\"type\":\"LoginError\",\"explain\":\"error\"}", lastReply());
    }

    @Test
    public void aLineThatIsNotJsonOrLacksAFieldGetsTheParseFailureText() {
        game.UnityMessage("not json");
        assertEquals("Root.SdkBroadcast: 解析Unity传入数据失败", lastReply());
        UnityPlayer.messages.clear();
        game.UnityMessage("{\"type\":\"Copy\"}");
        assertEquals("Root.SdkBroadcast: 解析Unity传入数据失败", lastReply());
    }
}
