/*
 * Grows the main button's background strip out of the button's side when the menu opens and
 * shrinks it back, then hides it, when the menu closes. A main view without a strip is left as it
 * is.
 */
package com.talrolix.sdk.circlemenulib.animation;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;

import com.talrolix.sdk.circlemenulib.FloatingActionButtonN;
import com.talrolix.sdk.circlemenulib.FloatingActionMenuN;

public class ScaleInAnimationHandler extends MenuAnimationHandler {

    @Override
    public void animateMenuOpening(FloatingActionMenuN menu, Point center) {
        View bg = getBackgroundStrip(menu);
        if (bg == null) {
            return;
        }
        bg.setVisibility(View.VISIBLE);
        animate(bg, menu.isLeft(), 0f, 1f, null);
    }

    @Override
    public void animateMenuClosing(FloatingActionMenuN menu, Point center, final Runnable onEnd) {
        final View bg = getBackgroundStrip(menu);
        if (bg == null) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        animate(bg, menu.isLeft(), 1f, 0f, new Runnable() {
            @Override
            public void run() {
                bg.setVisibility(View.INVISIBLE);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
    }

    private View getBackgroundStrip(FloatingActionMenuN menu) {
        if (!(menu.getMainActionView() instanceof FloatingActionButtonN)) {
            return null;
        }
        return ((FloatingActionButtonN) menu.getMainActionView()).getActionButtonBgView();
    }

    /**
     * The strip grows from the side of the screen the button sits at.
     */
    private void animate(final View bg, boolean isLeft, float from, float to, Runnable onEnd) {
        bg.setPivotX(isLeft ? 0 : bg.getWidth());
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bg.setScaleX((Float) animation.getAnimatedValue());
            }
        });
        start(animator, onEnd);
    }
}
