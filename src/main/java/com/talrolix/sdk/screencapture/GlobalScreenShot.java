/*
 * The constructor inflates the layout once, and every takeScreenshot reuses the same views and
 * window parameters. showing records whether the layout is attached to the window manager, so
 * closeScreenShotWindow can run any number of times. A call adds the window and calls onStartShot,
 * then plays a flash and a shrink that end in onFinishShot(true); a null bitmap only produces
 * onFinishShot(false). Views and animators are used directly, so calls belong on the main thread.
 */
package com.talrolix.sdk.screencapture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talrolix.sdk.R;

/**
 * The screenshot animation window: the captured picture is shown over the screen with a flash,
 * then shrinks and stays until the window is closed.
 */
public class GlobalScreenShot {
    private static final long FLASH_DURATION = 150;
    private static final long SHRINK_DURATION = 400;
    /**
     * Scale about the view's pivot (its centre by default): a 1080-pixel-wide picture ends 648
     * pixels wide.
     */
    private static final float SHRINK_SCALE = 0.6f;

    public interface OnScreenShotListener {
        void onStartShot();

        void onFinishShot(boolean success);
    }

    private final WindowManager windowManager;
    private final View screenshotLayout;
    private final ImageView screenshotView;
    private final View flashView;
    /**
     * True only between addView and removeView.
     */
    private boolean showing;

    public GlobalScreenShot(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenshotLayout = LayoutInflater.from(context).inflate(R.layout.global_screenshot, null);
        screenshotView = screenshotLayout.findViewById(R.id.global_screenshot);
        flashView = screenshotLayout.findViewById(R.id.global_screenshot_flash);
    }

    public void takeScreenshot(Bitmap bitmap, final OnScreenShotListener listener,
                               boolean statusBarVisible, boolean navBarVisible) {
        // With no bitmap, onStartShot is skipped and the window is left as it was.
        if (bitmap == null) {
            listener.onFinishShot(false);
            return;
        }
        screenshotView.setImageBitmap(bitmap);
        // NOT_FOCUSABLE and NOT_TOUCHABLE pass keys and touches to the app below. FLAG_FULLSCREEN
        // is set only when the status bar was hidden, so the overlay matches the captured picture.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | (statusBarVisible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN),
                PixelFormat.TRANSLUCENT);
        if (!navBarVisible) {
            screenshotLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Removes an earlier screenshot window first, because adding a view that is already
        // attached throws.
        closeScreenShotWindow();
        windowManager.addView(screenshotLayout, params);
        showing = true;
        listener.onStartShot();

        flashView.setVisibility(View.VISIBLE);
        ObjectAnimator flashIn = ObjectAnimator.ofFloat(flashView, View.ALPHA, 0f, 1f).setDuration(FLASH_DURATION);
        ObjectAnimator flashOut = ObjectAnimator.ofFloat(flashView, View.ALPHA, 1f, 0f).setDuration(FLASH_DURATION);
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(
                ObjectAnimator.ofFloat(screenshotView, View.SCALE_X, 1f, SHRINK_SCALE),
                ObjectAnimator.ofFloat(screenshotView, View.SCALE_Y, 1f, SHRINK_SCALE));
        shrink.setDuration(SHRINK_DURATION);
        AnimatorSet animation = new AnimatorSet();
        // Flash in 150 ms, out 150 ms, then shrink 400 ms: 700 ms in all before onFinishShot.
        animation.playSequentially(flashIn, flashOut, shrink);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the flash is hidden; the shrunken picture stays until
                // closeScreenShotWindow.
                flashView.setVisibility(View.GONE);
                listener.onFinishShot(true);
            }
        });
        animation.start();
    }

    public void closeScreenShotWindow() {
        // Guards removeView, which would throw for a view that isn't attached.
        if (showing) {
            windowManager.removeView(screenshotLayout);
            showing = false;
        }
    }
}
