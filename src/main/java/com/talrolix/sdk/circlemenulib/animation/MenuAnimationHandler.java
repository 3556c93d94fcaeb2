/*
 * Base of the animations a FloatingActionMenuN runs when it opens and closes. While an animation
 * runs, isAnimating() is true and the menu ignores toggles.
 */
package com.talrolix.sdk.circlemenulib.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;

import com.talrolix.sdk.circlemenulib.FloatingActionMenuN;

public abstract class MenuAnimationHandler {

    private static final int DURATION = 300;

    private boolean animating = false;

    /**
     * center is the main button's centre in the coordinates of the items' container.
     */
    public abstract void animateMenuOpening(FloatingActionMenuN menu, Point center);

    /**
     * Runs onEnd, when it is not null, once the closing animation has finished.
     */
    public abstract void animateMenuClosing(FloatingActionMenuN menu, Point center, Runnable onEnd);

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Runs the animator for DURATION ms; when it ends, isAnimating() turns false and onEnd, when
     * it is not null, runs.
     */
    protected void start(ValueAnimator animator, final Runnable onEnd) {
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animating = true;
        animator.start();
    }
}
