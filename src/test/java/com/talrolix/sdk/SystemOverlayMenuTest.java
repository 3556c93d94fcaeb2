/*
 * Robolectric tests that drive the SDK's floating overlay button and its fan of six items on a 400
 * by 800 px screen (w400dp-h800dp at mdpi). Sign-in attaches the button to the window manager, and
 * the game's Logout message hides it and removes it. Raw touches drag it, snap it to a side and
 * open the fan, and a click on each item is checked for the page, activity or Unity message it
 * produces. Each test starts the test server and launches the game activity first, then ends the
 * game and stops the server afterwards. The helpers build MotionEvents, open the fan only when no
 * item is attached, and read the end state of the button's idle animation by asking for it at a
 * far later time.
 */
package com.talrolix.sdk;

import com.talrolix.sdk.uitl.LanguageType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talrolix.sdk.SdkTestSupport.endGame;
import static com.talrolix.sdk.SdkTestSupport.game;
import static com.talrolix.sdk.SdkTestSupport.idleFor;
import static com.talrolix.sdk.SdkTestSupport.launchGame;
import static com.talrolix.sdk.SdkTestSupport.path;
import static com.talrolix.sdk.SdkTestSupport.startServer;
import static com.talrolix.sdk.SdkTestSupport.stopServer;
import static com.talrolix.sdk.OverlayTestSupport.findWindowView;
import static com.talrolix.sdk.OverlayTestSupport.findWindowViews;
import static com.talrolix.sdk.OverlayTestSupport.login;
import static com.talrolix.sdk.OverlayTestSupport.sleep;
import static com.talrolix.sdk.OverlayTestSupport.waitFor;
import static com.talrolix.sdk.OverlayTestSupport.windowViews;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrolix.mahjongtycoontw.app.UnityPlayerActivity;
import com.talrolix.sdk.circlemenulib.FloatingActionButtonN;
import com.talrolix.sdk.circlemenulib.SubActionButton;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The floating menu of issue 8, driven the way the SDK drives it: a sign-in outcome on the
 * application's handler, the game's Logout message, touches on the button and taps on its items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class SystemOverlayMenuTest {

    /**
     * The game's host activity, launched fresh for each test; tests send it Unity messages and
     * read its fragments and started activities.
     */
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        startServer();
        // The host is set before launchGame, so the game starts against it.
        TalroLixApplication.getApplication().setHost(Constant.RELEASE_ENV);
        activity = launchGame();
    }

    @After
    public void tearDown() throws Exception {
        endGame();
        idleFor(1000);
        stopServer();
    }

    @Test
    public void loginAttachesAndShowsTheButton_logoutHidesAndDetachesIt_resumeStillWorks() {
        FloatingActionButtonN button = login();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(windowViews().contains(button));

        // The same JSON form the game sends; hiding and detaching are checked separately, since
        // the view is both set GONE and removed from the window manager.
        activity.UnityMessage("{\"type\":\"Logout\"}");
        idleFor(100);
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(windowViews().contains(button));

        // A pause and resume must not add the button back once the player has signed out.
        game().pause().resume();
        idleFor(500);
        assertNull(findWindowView(FloatingActionButtonN.class));
    }

    @Test
    public void dragMovesAndSnaps_tapAtASideTogglesTheFan_idleFadesAndTouchRestores() {
        FloatingActionButtonN button = login();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // The starting window y is kept so every later touch and check is measured from it.
        int y = params.y;
        // The button starts at the right edge (x counts from the right); the finger drags it
        // 250 px to the left and 100 px down.
        touch(button, MotionEvent.ACTION_DOWN, 380, y + 20);
        touch(button, MotionEvent.ACTION_MOVE, 300, y + 70);
        touch(button, MotionEvent.ACTION_MOVE, 130, y + 120);
        // During the drag, x and y follow the finger. x grows by the 250 px the finger moved left
        // (380 to 130) because x counts from the right, and y grows by the 100 px it moved down
        // (y+20 to y+120).
        assertEquals(250, params.x);
        assertEquals(y + 100, params.y);
        touch(button, MotionEvent.ACTION_UP, 130, y + 120);
        idleFor(600);
        // 250 is past the middle, so the release sends it to the left edge: 400 - 52.
        assertEquals(348, params.x);
        assertEquals(y + 100, params.y);

        // Raw x 30 falls inside the button, which now spans 0 to 52 at the left edge; a tap there
        // opens the fan as separate window views.
        tap(button, 30, y + 120);
        idleFor(600);
        List<SubActionButton> items = findWindowViews(SubActionButton.class);
        assertEquals(6, items.size());
        // At the left edge the fan opens to the right of the 52 px button.
        View fan = (View) items.get(0).getParent();
        assertTrue(((WindowManager.LayoutParams) fan.getLayoutParams()).x > 52);
        // Waits past the 700 ms in which a second tap is dropped, so the next tap closes the fan.
        sleep(800);
        tap(button, 30, y + 120);
        idleFor(600);
        assertTrue(findWindowViews(SubActionButton.class).isEmpty());

        // Ten idle seconds: half transparent and shifted half its size off the left edge.
        View content = button.getFloatContentViewContainer();
        // Polls for up to 25 s until a fade animation is set; the 0.6 threshold tells the
        // half-transparent fade apart from an animation ending at full alpha.
        waitFor(() -> content.getAnimation() != null && endAlpha(content) < 0.6f, 25000);
        assertEquals(0.5f, endAlpha(content), 0.01f);
        // -26 is half of the 52 px width, moving the content toward the left edge the button rests
        // at.
        assertEquals(-26f, endTranslationX(content), 0.5f);

        // A down touch alone replaces the idle animation with one that ends at full alpha and no
        // shift.
        touch(button, MotionEvent.ACTION_DOWN, 30, y + 120);
        assertEquals(1f, endAlpha(content), 0.01f);
        assertEquals(0f, endTranslationX(content), 0.5f);
    }

    @Test
    public void eachItemOpensItsPageCustomerServiceOrTheScreenshotShare() {
        login();
        // This call opens the fan. Inside the loop, openMenu reuses items that are still attached
        // and taps the button only when the fan has closed.
        List<SubActionButton> items = openMenu();
        // Items in the order added: info, tasks, news, account, support, share.
        String[] pages = {"/userinfo_wv", "/taskcenter_wv", "/newslist_wv", "/accountsetting_wv"};
        for (int i = 0; i < pages.length; i++) {
            items = openMenu();
            items.get(i).performClick();
            idleFor(500);
            // Commits the fragment transaction posted by the click, so the new page is in the list
            // read next.
            activity.getSupportFragmentManager().executePendingTransactions();
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // The page the item opened is taken as the last fragment in the manager's list.
            Fragment page = fragments.get(fragments.size() - 1);
            assertEquals(pages[i], path(page));
        }

        items = openMenu();
        items.get(4).performClick();
        idleFor(500);
        // The item at index 4 starts an activity instead of a page, and its intent carries the
        // chat socket address.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // The customer-service chat, connected to the server's chat socket.
        assertTrue(chat.getStringExtra("web_socket_url").endsWith("/customerserviceapi/ws"));

        items = openMenu();
        // Cleared so the check below sees only what the share item sent.
        UnityPlayer.messages.clear();
        SubActionButton share = items.get(5);
        long now = SystemClock.uptimeMillis();
        // The share item gets a down event and an up event 50 ms later rather than performClick.
        share.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        share.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // 1.5 s lets the posted capture request reach UnityPlayer.messages.
        idleFor(1500);
        assertTrue(UnityPlayer.messages.toString().contains("SDKCapture"));
    }

    @Test
    public void redDotsFollowTheNotice_andALanguageChangeRelabelsTheItems() {
        FloatingActionButtonN button = login();
        List<SubActionButton> items = openMenu();
        // There is one flag per item, in the order the items were added. The leading true puts the
        // _30 dot on the main button, flags 1 and 5 put the _10 dot on those items, and false
        // items show a transparent circle.
        TalroLixSDKClient.getInstanceInternal().getSystemOverlayMenu()
                .setRedSpotNotice(true, Arrays.asList(false, true, false, false, false, true));
        assertShows(R.drawable.button_red_dot_30, button.getFloatDotViewImageIcon());
        assertShows(R.drawable.button_red_dot_10, dot(items.get(1)));
        assertShows(R.drawable.button_red_dot_10, dot(items.get(5)));
        assertShows(R.drawable.circle_transparent, dot(items.get(0)));

        // A list shorter than the six items is accepted; its false at index 1 clears that item's
        // dot.
        TalroLixSDKClient.getInstanceInternal().getSystemOverlayMenu()
                .setRedSpotNotice(false, Arrays.asList(false, false));
        assertShows(R.drawable.circle_transparent, button.getFloatDotViewImageIcon());
        assertShows(R.drawable.circle_transparent, dot(items.get(1)));

        // The proxy sets the SDK language, and refreshMenuButton relabels the attached items in
        // place, so the same item views are read again.
        TalroLixSDKInnerProxy proxy = new TalroLixSDKInnerProxy();
        proxy.setLanguage(LanguageType.CHINESE_TRADITIONAL.getLanguage());
        proxy.refreshMenuButton();
        assertEquals("個人資料", title(items.get(0)));
        proxy.setLanguage(LanguageType.ENGLISH.getLanguage());
        proxy.refreshMenuButton();
        assertEquals("Profile", title(items.get(0)));
        assertEquals("Share", title(items.get(5)));
    }

    @Test
    public void aButtonBuiltWithoutContentParamsTakesItsPositionAgain() {
        // The test keeps this params object, and setPosition writes its gravity back into it.
        WindowManager.LayoutParams params = FloatingActionButtonN.Builder.getDefaultSystemWindowParams(activity);
        FloatingActionButtonN button = new FloatingActionButtonN.Builder(activity)
                .setContentView(new ImageView(activity)).setSystemOverlay(true).setLayoutParams(params)
                .setPosition(FloatingActionButtonN.POSITION_TOP_RIGHT)
                .setWindowManager(activity.getWindowManager()).build();
        // Clears the gravity so the assert proves setPosition sets it again from
        // POSITION_TOP_RIGHT.
        params.gravity = Gravity.NO_GRAVITY;
        button.setPosition();
        assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
        // Removes the window view so it does not outlive the test.
        button.detach();
    }

    /**
     * Returns the six attached fan items, opening the fan first when none is attached; fails
     * unless exactly six are found.
     */
    private List<SubActionButton> openMenu() {
        List<SubActionButton> items = findWindowViews(SubActionButton.class);
        if (items.isEmpty()) {
            FloatingActionButtonN button = findWindowView(FloatingActionButtonN.class);
            // With params.x = 0 the tap lands at raw x 400 - 0 - 26 = 374 and at y + 26, the
            // middle of the 52 px button.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
            // Taps closer than 700 ms apart are dropped.
            sleep(800);
            // A tap is taken only at a side: the button sits at the right edge (x = 0).
            tap(button, 400 - params.x - 26, params.y + 26);
            idleFor(600);
            items = findWindowViews(SubActionButton.class);
        }
        assertEquals(6, items.size());
        return items;
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so comparing the states by
     * identity tells which drawable the view shows.
     */
    private void assertShows(int drawableId, ImageView view) {
        assertNotNull(view.getDrawable());
        assertTrue(view.getDrawable().getConstantState()
                == activity.getResources().getDrawable(drawableId).getConstantState());
    }

    private ImageView dot(SubActionButton item) {
        return (ImageView) item.findViewById(R.id.dot_view_sub_image);
    }

    private String title(SubActionButton item) {
        return ((TextView) item.findViewById(R.id.circle_sub_view_image_text)).getText().toString();
    }

    private static float endAlpha(View view) {
        return endOf(view).getAlpha();
    }

    /**
     * Index 2 of the 3x3 matrix values is the x translation.
     */
    private static float endTranslationX(View view) {
        float[] values = new float[9];
        endOf(view).getMatrix().getValues(values);
        return values[2];
    }

    /** The transformation the view's animation holds at its end (it fills after). */
    private static Transformation endOf(View view) {
        Animation animation = view.getAnimation();
        // Sizes the animation to the view and a 400 by 800 parent, so relative values resolve
        // against them.
        animation.initialize(view.getWidth(), view.getHeight(), 400, 800);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        // Asks for the state 60 s after a start at 0, taken to be past the animation's end, where
        // the last transformation is kept.
        animation.getTransformation(60000, transformation);
        return transformation;
    }

    /**
     * A down and an up at the same point, which the button takes as a tap rather than a drag.
     */
    private void tap(View view, int rawX, int rawY) {
        touch(view, MotionEvent.ACTION_DOWN, rawX, rawY);
        touch(view, MotionEvent.ACTION_UP, rawX, rawY);
    }

    private static void touch(View view, int action, int rawX, int rawY) {
        long now = SystemClock.uptimeMillis();
        // The event is built without any offset, so rawX and rawY are also its raw screen
        // coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
    }
}
