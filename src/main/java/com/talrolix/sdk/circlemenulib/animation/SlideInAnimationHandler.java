/*
 * Slides the menu items out of the main button to their places on the arc while they fade in, and
 * back into it while they fade out.
 */
package com.talrolix.sdk.circlemenulib.animation;

import android.animation.ValueAnimator;
import android.graphics.Point;

import com.talrolix.sdk.circlemenulib.FloatingActionMenuN;

import java.util.List;

public class SlideInAnimationHandler extends MenuAnimationHandler {

    @Override
    public void animateMenuOpening(FloatingActionMenuN menu, Point center) {
        animate(menu.getSubActionItems(), center, 1f, 0f, null);
    }

    @Override
    public void animateMenuClosing(FloatingActionMenuN menu, Point center, Runnable onEnd) {
        animate(menu.getSubActionItems(), center, 0f, 1f, onEnd);
    }

    /**
     * At a distance of 1 an item sits on the centre and is transparent; at 0 it sits at its place.
     */
    private void animate(final List<FloatingActionMenuN.Item> items, final Point center, float from,
                         float to, Runnable onEnd) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                for (FloatingActionMenuN.Item item : items) {
                    item.view.setTranslationX((center.x - item.x - item.width / 2f) * distance);
                    item.view.setTranslationY((center.y - item.y - item.height / 2f) * distance);
                    item.view.setAlpha(1f - distance);
                }
            }
        });
        start(animator, onEnd);
    }
}
