/*
 * Draws text with an outline by pairing this TextView with a hidden second TextView whose paint
 * strokes the glyphs. During measure, the second view gets the same text and the same specs, and
 * it also receives the same bounds and layout params. It is drawn before the normal text, so the
 * fill sits on top of the outline.
 */
package com.talrolix.sdk.circlemenulib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {

    /**
     * Never attached to a parent; only this view measures, lays out and draws it.
     */
    private TextView strokeView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        configureStroke();
    }

    private void configureStroke() {
        TextPaint tp2 = strokeView.getPaint();
        // Uses a 3-pixel stroke in the black_50 colour. Gravity is copied only once here, so later
        // setGravity calls on this view do not reach the outline.
        tp2.setStrokeWidth(3);
        tp2.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(getContext().getResources().getColor(R.color.black_50));
        strokeView.setGravity(getGravity());
        // setLetterSpacing exists only on API 21 and later. The outline and the fill get the same
        // spacing, so the outline stays on the glyphs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            strokeView.setLetterSpacing(0.02f);
            setLetterSpacing(0.02f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence s = strokeView.getText();
        // Text is copied only when it differs. The outline is then measured with the same specs so
        // both views wrap identically, and postInvalidate schedules a redraw with the new outline
        // text.
        if (s == null || !s.equals(this.getText())) {
            strokeView.setText(this.getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    /**
     * The outline view is built with the same attributes, so text size and typeface from XML match
     * the fill.
     */
    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        configureStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        configureStroke();
    }
}
