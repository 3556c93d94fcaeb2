/*
 * Moves each of the four values of a Point linearly from the start to the end value.
 */
package com.talrolix.sdk.view;

import android.animation.TypeEvaluator;

public class PointEvaluator implements TypeEvaluator<Point> {

    @Override
    public Point evaluate(float fraction, Point startValue, Point endValue) {
        return new Point(startValue.getX() + fraction * (endValue.getX() - startValue.getX()),
                startValue.getY() + fraction * (endValue.getY() - startValue.getY()),
                startValue.getW() + fraction * (endValue.getW() - startValue.getW()),
                startValue.getH() + fraction * (endValue.getH() - startValue.getH()));
    }
}
