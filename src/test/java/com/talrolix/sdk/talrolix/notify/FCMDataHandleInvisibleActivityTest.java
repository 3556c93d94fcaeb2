/*
 * Starts FCMDataHandleInvisibleActivity with the extras of a tapped push and checks which activity
 * it starts. For game it starts UnityPlayerActivity with the referrer as action_referrer; for
 * market, the Play Store page; for cs, the talrolix customer-service link; for event, the given
 * link. With no action, no link, or no app able to open the link, nothing is started, and in every
 * case the activity is already finishing right after create.
 */
package com.talrolix.sdk.talrolix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 9: a tapped push notification opens the game, the store page, customer service or its
 * link by the "action" the server put in it, and the invisible activity finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMDataHandleInvisibleActivityTest {

    private static final String GAME = "com.talrolix.mahjongtycoontw.app";

    @Test
    public void aPushTapActsByItsActionAndFinishes() {
        Intent game = open(new Intent().putExtra("action", "game").putExtra("packageName", GAME)
                .putExtra("className", UnityPlayerActivity.class.getName()).putExtra("referrer", "push"));
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("push", game.getStringExtra("action_referrer"));

        Intent store = open(new Intent().putExtra("action", "market").putExtra("packageName", GAME));
        assertEquals(Uri.parse("market://details?id=" + GAME), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        Intent cs = open(new Intent().putExtra("action", "cs"));
        assertEquals(Intent.ACTION_VIEW, cs.getAction());
        assertEquals(Uri.parse("talrolix://customer.service"), cs.getData());

        Intent link = open(new Intent().putExtra("action", "event").putExtra("link", "https://event.example/push"));
        assertEquals(Uri.parse("https://event.example/push"), link.getData());
    }

    @Test
    public void aPushTapWithoutActionOrWithALinkNoAppOpensJustFinishes() {
        assertNull(open(new Intent().putExtra("title", "Plain")));
        assertNull(open(new Intent().putExtra("action", "event")));
        // From here Robolectric throws ActivityNotFoundException for an intent no activity
        // resolves, so this link finds no app, and the activity must still finish without starting
        // anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(open(new Intent().putExtra("action", "event").putExtra("link", "https://event.example/push")));
    }

    private static Intent open(Intent intent) {
        ActivityController<FCMDataHandleInvisibleActivity> controller =
                Robolectric.buildActivity(FCMDataHandleInvisibleActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        // getNextStartedActivity gives null when the activity started nothing, which the second
        // test relies on.
        return shadowOf(controller.get()).getNextStartedActivity();
    }
}
