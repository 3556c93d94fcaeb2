/*
 * Four animated values of a tip: x and y (a size or a position) and w and h (extra offsets).
 */
package com.talrolix.sdk.view;

public class Point {

    private float x;
    private float y;
    private float w;
    private float h;

    public Point(float x, float y) {
        this(x, y, 0, 0);
    }

    public Point(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }
}
