package com.talrolix.sdk;

import static com.talrolix.sdk.SdkTestSupport.idleFor;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.circlemenulib.FloatingActionButtonN;
import com.talrolix.sdk.view.FloatingTipsViewNew;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the overlay tests: the views in the host's windows, the main looper, and a sign-in
 * as the SDK's login page reports it.
 */
final class OverlayTestSupport {

    private OverlayTestSupport() {
    }

    /**
     * Saves the account and sends message 4 (sign-in succeeded), waits for the welcome tip and
     * returns the menu button it leaves shown.
     */
    static FloatingActionButtonN login() {
        AccountManager.getInstance().saveUser(new User("Tester", 7L, "token-7", "refresh-7"));
        TalroLixApplication.getApplication().getHandler().sendEmptyMessage(4);
        waitFor(() -> {
            FloatingActionButtonN button = findWindowView(FloatingActionButtonN.class);
            return button != null && button.getVisibility() == View.VISIBLE;
        }, 15000);
        return findWindowView(FloatingActionButtonN.class);
    }

    static List<View> windowViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(
                TalroLixSDKClient.getInstanceInternal().getActivity().getWindowManager());
        return windowManager.getViews();
    }

    static <T extends View> T findWindowView(Class<T> type) {
        List<T> found = findWindowViews(type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends View> List<T> findWindowViews(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View view : windowViews()) {
            collect(view, type, found);
        }
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Lets millis pass on the wall clock as well as on the looper's clock: the menu's tap filter
     * and idle timer read System.currentTimeMillis.
     */
    static void sleep(long millis) {
        idleFor(millis);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper in 50 ms steps, letting background threads (the server, RxJava) work
     * for 20 ms of real time between steps, until done or maxMillis of real time have passed.
     */
    static void waitFor(BooleanSupplier done, long maxMillis) {
        long end = System.nanoTime() / 1000000 + maxMillis;
        while (!done.getAsBoolean() && System.nanoTime() / 1000000 < end) {
            // The tips animate from onDraw; the host draws nothing here, so each step draws them.
            for (FloatingTipsViewNew tip : findWindowViews(FloatingTipsViewNew.class)) {
                tip.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
            }
            idleFor(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
