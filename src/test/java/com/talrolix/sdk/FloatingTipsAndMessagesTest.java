/*
 * Drives the launched game under Robolectric to check the floating tips on screen and the message
 * lookup through getCubeMsg. The test server starts before each test, and the game ends before the
 * server stops after it. The first test saves a user after launch, posts message 4 to the
 * application handler, and then follows the window views: the welcome tip, the menu button, and
 * the event tip fetched from the server until its overlay leaves. The second test saves the user
 * before launch and polls getCubeMsg until the synced message arrives.
 */
package com.talrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talrolix.sdk.SdkTestSupport.endGame;
import static com.talrolix.sdk.SdkTestSupport.idleFor;
import static com.talrolix.sdk.SdkTestSupport.launchGame;
import static com.talrolix.sdk.SdkTestSupport.startServer;
import static com.talrolix.sdk.SdkTestSupport.stopServer;
import static com.talrolix.sdk.OverlayTestSupport.findWindowView;
import static com.talrolix.sdk.OverlayTestSupport.findWindowViews;
import static com.talrolix.sdk.OverlayTestSupport.waitFor;
import static com.talrolix.sdk.OverlayTestSupport.windowViews;

import android.view.View;
import android.widget.TextView;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.circlemenulib.FloatingActionButtonN;
import com.talrolix.sdk.talrolix.acemsg.CubeMsg;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgData;
import com.talrolix.sdk.view.FloatingTipsViewNew;
import com.talrolix.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tips of issue 8 (the welcome tip after sign-in, the server's event messages as normal tips)
 * and the game messages read through getCubeMsg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class FloatingTipsAndMessagesTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        TalroLixApplication.getApplication().setHost(Constant.RELEASE_ENV);
    }

    @After
    public void tearDown() throws Exception {
        endGame();
        // Idles for a second between ending the game and stopping the server, so work still queued
        // by the ending game runs while the server is up.
        idleFor(1000);
        stopServer();
    }

    @Test
    public void welcomeTipPlaysAndGoes_thenAnEventMessagePlaysAsATipThatFliesIntoTheButton() {
        UnityPlayerActivity activity = launchGame();
        AccountManager.getInstance().saveUser(new User("Tester", 7L, "token-7", "refresh-7"));
        // Message 4 is posted only after the user is saved, so whatever handles it finds the
        // signed-in user whose name the tip then shows.
        TalroLixApplication.getApplication().getHandler().sendEmptyMessage(4);

        waitFor(() -> tipText().contains("Tester"), 5000);
        // The title is the welcome string, one space, then the saved user's name, for example the
        // welcome text followed by " Tester".
        assertEquals(activity.getString(R.string.tips_login_success_welcome_back) + " Tester", tipText());
        // The welcome tip ends by attaching the menu button and removing itself.
        waitFor(() -> !tipText().contains("Tester"), 15000);
        FloatingActionButtonN button = findWindowView(FloatingActionButtonN.class);
        assertNotNull(button);

        // The message loop then fetches the server's event message and plays it as a normal tip.
        waitFor(() -> tipText().equals("Double coins this weekend!"), 15000);
        // The event tip follows a recorded request to the event message list, so the text comes
        // from the server.
        assertNotNull(GameServer.lastRequest("/gameflaskapi/api/v1/EventMessage/ListEventMessage"));
        FloatingTipsViewNew tip = findWindowView(FloatingTipsViewNew.class);
        View overlay = (View) tip.getParent();
        // The overlay is captured while the tip still shows and its removal is checked by
        // identity, because tipText alone also reads "" when no tip shows.
        waitFor(() -> !windowViews().contains(overlay), 15000);
        assertTrue(windowViews().contains(button));
        // tipText now reads "" or another tip's title, so the event text must be gone.
        assertFalse(tipText().equals("Double coins this weekend!"));
    }

    @Test
    public void getCubeMsgReturnsASyncedMessageById_andTheErrorForAnUnknownId() {
        AccountManager.getInstance().saveUser(new User("Tester", 7L, "token-7", "refresh-7"));
        launchGame();
        // Single-element arrays let the lambdas write results back, since captured locals must be
        // effectively final.
        final CubeMsgData[] got = new CubeMsgData[1];
        final JSONObject[] extra = new JSONObject[1];
        ITalroLixSDK sdk = TalroLixSDKClient.getInstance();
        // getCubeMsg is called again on every poll until the callback delivers message 2, since
        // the messages sync from the server some time after launch.
        waitFor(() -> {
            sdk.getCubeMsg("2", "req-1", (data, json) -> {
                got[0] = data;
                extra[0] = json;
            });
            return got[0] != null && "2".equals(got[0].id);
        }, 10000);
        assertEquals("The server is serviced on Monday at 02:00.", got[0].content);

        // There is no wait here: the checks read the result right away, so an unknown id must be
        // answered before getCubeMsg returns, or got still holds message 2 and the id check fails.
        sdk.getCubeMsg("99", "req-2", (data, json) -> {
            got[0] = data;
            extra[0] = json;
        });
        assertNull(got[0].id);
        assertEquals(CubeMsg.ERROR_NO_MESSAGE, got[0].errorCode);
        assertNotNull(extra[0]);
    }

    /** The title of the tip on screen, or "" when none shows one. */
    private static String tipText() {
        // Returns the first tip in the window views that has a title view, and "" rather than
        // null, so the contains and equals calls in the waits never throw.
        for (FloatingTipsViewNew tip : findWindowViews(FloatingTipsViewNew.class)) {
            TextView title = (TextView) tip.findViewById(R.id.tips_view_text_title);
            if (title != null) {
                return title.getText().toString();
            }
        }
        return "";
    }
}
