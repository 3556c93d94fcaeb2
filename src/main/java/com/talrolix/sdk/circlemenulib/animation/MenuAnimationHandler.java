/*
 * Base of the animations a FloatingActionMenuN runs when it opens and closes. While an animation
 * runs, isAnimating() is true and the menu ignores toggles.
 */
package com.talrolix.sdk.circlemenulib.animation;

import android.graphics.Point;

import com.talrolix.sdk.circlemenulib.FloatingActionMenuN;

public abstract class MenuAnimationHandler {

    protected static final int DURATION = 300;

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

    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }
}
