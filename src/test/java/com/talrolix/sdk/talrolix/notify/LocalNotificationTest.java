/*
 * Drives local notifications through the game activity's UnityMessage using GameNotifi messages:
 * operate 0 adds a notice, 1 cancels one by noticeId, and 2 cancels all. Each alarm's
 * PendingIntent carries the notice as JSON under notify_content_all. Firing the alarm posts the
 * notification, with a picture fetched from GameServer when img is set. Sending the notification's
 * content intent performs the notice's action and drops the notice from NotifyManagement's cache.
 * The tests also cover re-adding, cancelling after the in-memory PendingIntent map is lost, a
 * notice without a title, a boot broadcast and a link no app opens.
 */
package com.talrolix.sdk.talrolix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.Constant;
import com.talrolix.sdk.SdkTestSupport;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;

/**
 * Issue 9: the game's GameNotifi message schedules and cancels local notifications, a fired alarm
 * posts the notification, a tap acts by its action, and boot posts the cached ones again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private UnityPlayerActivity activity;
    private String host;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.startServer();
        TalroLixApplication.getApplication().setHost(Constant.RELEASE_ENV);
        activity = SdkTestSupport.launchGame();
        Application app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels all alarms first, so nothing left from an earlier test is counted.
        activity.UnityMessage("{\"type\":\"GameNotifi\",\"operate\":2}");
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.endGame();
        SdkTestSupport.stopServer();
    }

    @Test
    public void gameNotifiSchedulesTwoAlarms_aFiredAlarmPostsTheNotice_aReAddReplaces_cancelOneThenAll() throws Exception {
        addNotice("n1", 2, "Daily bonus", "Your coins are ready", "/staticFile/game/n1.png");
        addNotice("n2", 0, "Come back", "The table is waiting", null);
        waitForAlarms(2);
        // The alarm's PendingIntent must be immutable, and so must the notification's content
        // intent below.
        assertTrue(shadowOf(alarmFor("Daily bonus").operation).isImmutable());

        alarms.fireAlarm(alarmFor("Daily bonus"));
        idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notice = posted("Daily bonus");
        assertEquals("Your coins are ready", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notice.getLargeIcon());
        // The large icon came from n1's picture URL, since GameServer saw that request.
        assertNotNull(GameServer.lastRequest("/staticFile/game/n1.png"));
        assertTrue(shadowOf(notice.contentIntent).isImmutable());

        // Both notices again: each replaces its earlier alarm, so cancelling the id reaches it.
        addNotice("n1", 2, "Daily bonus again", "Your coins are ready", null);
        addNotice("n2", 0, "Come back soon", "The table is waiting", null);
        SdkTestSupport.waitUntil(() -> alarmFor("Daily bonus again") != null && alarmFor("Come back soon") != null);
        // Still two: each re-add with the same id replaced its earlier alarm instead of adding
        // another.
        assertEquals(2, alarms.getScheduledAlarms().size());
        activity.UnityMessage("{\"type\":\"GameNotifi\",\"operate\":1,\"content\":{\"noticeId\":\"n1\"}}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        activity.UnityMessage("{\"type\":\"GameNotifi\",\"operate\":2}");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aRestartedClientKeepsEarlierAlarms_andCancelsThemByIdAndAll() throws Exception {
        addNotice("r1", 2, "Before restart", "one", null);
        addNotice("r2", 2, "Also before", "two", null);
        waitForAlarms(2);
        // Added directly rather than through UnityMessage; 60 and 0 match the delayTime and
        // repeats that notice() puts in each message.
        new NotifyClientBroadcast(activity).addNotificationTask("r3", 0, "After restart", "three", "", null, true, 60, 0);
        waitForAlarms(3);
        // A new process has no PendingIntents in memory.
        ReflectionHelpers.setStaticField(NotifyClientBroadcast.class, "pendingIntents", new HashMap<String, PendingIntent>());
        activity.UnityMessage("{\"type\":\"GameNotifi\",\"operate\":1,\"content\":{\"noticeId\":\"r1\"}}");
        // r1 is still found and cancelled though the map is empty, so cancelling by id works
        // without the stored PendingIntent; r2 and r3 remain.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNotNull(alarmFor("After restart"));
        activity.UnityMessage("{\"type\":\"GameNotifi\",\"operate\":2}");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aNoticeWithoutATitleSchedulesNothing() throws Exception {
        JSONObject notice = notice("n3", 2, "Lost title", "no title", null);
        notice.remove("title");
        activity.UnityMessage(new JSONObject().put("type", "GameNotifi").put("operate", 0)
                .put("content", notice).toString());
        // No alarm is expected, so there is nothing to wait for; a fixed pause gives a background
        // add time to finish before counting.
        Thread.sleep(300);
        idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The notice without a title isn't cached either.
        assertTrue(new NotifyManagement().getAll().isEmpty());
    }

    @Test
    public void aTapOpensTheUrlTheStoreOrTheGame_andDropsTheCachedNotice() throws Exception {
        addNotice("url", 2, "Event", "Open the event page", null);
        waitForAlarms(1);
        Intent opened = tap("Event");
        // actionType 2 opens the notice's openUrl in a view intent; below, 1 opens the store page
        // and 0 opens the game.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://event.example/today"), opened.getData());

        addNotice("store", 1, "Update", "A new version is out", null);
        // waitForAlarms(1) holds because tap cancelled all alarms before this add.
        waitForAlarms(1);
        opened = tap("Update");
        assertEquals(Uri.parse("market://details?id=com.talrolix.mahjongtycoontw.app"), opened.getData());
        assertEquals("com.android.vending", opened.getPackage());

        addNotice("game", 0, "Play", "Your table is ready", null);
        waitForAlarms(1);
        opened = tap("Play");
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("twmahjongtycoon", opened.getStringExtra("action_referrer"));

        // Each tap removed its own notice, so all three are gone from the cache.
        assertTrue(new NotifyManagement().getAll().isEmpty());
    }

    @Test
    public void bootPostsTheCachedNoticesAgain() throws Exception {
        addNotice("b1", 2, "First", "one", "/staticFile/game/b1.png");
        addNotice("b2", 0, "Second", "two", "/staticFile/game/b2.png");
        waitForAlarms(2);

        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to the app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        // Both cached notices are posted at once, with no alarm fired first.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        assertNotNull(posted("First"));
        assertNotNull(posted("Second"));
    }

    @Test
    public void aTapOnAUrlNoAppOpensDropsTheNoticeQuietly() throws Exception {
        // Robolectric now throws ActivityNotFoundException when no activity resolves, so the event
        // link opens nothing; the tap must still drop the notice from the cache without an
        // exception reaching the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        addNotice("url", 2, "Event", "Open the event page", null);
        waitForAlarms(1);
        alarms.fireAlarm(alarmFor("Event"));
        idle();
        posted("Event").contentIntent.send();
        idle();
        assertTrue(new NotifyManagement().getAll().isEmpty());
    }

    /** Fires the notice's alarm, taps its notification and returns the activity the tap started. */
    private Intent tap(String title) throws Exception {
        alarms.fireAlarm(alarmFor(title));
        // Cancels every alarm after firing, so the next notice's waitForAlarms(1) counts only its
        // own alarm; the posted notification stays.
        activity.UnityMessage("{\"type\":\"GameNotifi\",\"operate\":2}");
        idle();
        Notification notice = posted(title);
        int cached = new NotifyManagement().getAll().size();
        // Clears earlier starts, so the activity returned below is the one this tap started.
        shadowOf(activity).clearNextStartedActivities();
        notice.contentIntent.send();
        idle();
        // Exactly one cached notice, the tapped one, leaves the cache.
        assertEquals(cached - 1, new NotifyManagement().getAll().size());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        return opened;
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(String title) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches by the title inside the notice JSON carried in the alarm's intent; with no
            // match it throws rather than returning null.
            String notice = shadowOf(alarm.operation).getSavedIntent().getStringExtra("notify_content_all");
            if (notice.contains("\"title\":\"" + title + "\"")) {
                return alarm;
            }
        }
        throw new IllegalStateException("no alarm for " + title);
    }

    private Notification posted(String title) {
        for (Notification notice : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so the comparison can't throw.
            if (title.equals(String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notice;
            }
        }
        return null;
    }

    private void addNotice(String id, int actionType, String title, String message, String picture) throws Exception {
        activity.UnityMessage(new JSONObject().put("type", "GameNotifi").put("operate", 0)
                .put("content", notice(id, actionType, title, message, picture)).toString());
    }

    private JSONObject notice(String id, int actionType, String title, String message, String picture) throws Exception {
        JSONObject notice = new JSONObject().put("noticeId", id).put("title", title).put("message", message)
                .put("delayTime", 60).put("repeats", 0).put("actionType", actionType)
                .put("openUrl", "https://event.example/today");
        // img is set only when a picture is given, as a full URL on the test server.
        if (picture != null) {
            notice.put("img", host + picture);
        }
        return notice;
    }

    /** The picture download runs on its own thread; the alarm is set when it is done. */
    private void waitForAlarms(int count) throws Exception {
        // Polls up to 200 times, 20 ms apart, letting the main looper run between checks, so about
        // four seconds of sleep in all before the count is asserted.
        for (int i = 0; i < 200 && alarms.getScheduledAlarms().size() < count; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(count, alarms.getScheduledAlarms().size());
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 100 ms of Robolectric's clock,
        // which delivers work posted for alarms, taps and boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
