/*
 * One item of the circular menu: a FrameLayout inflated from menu_item that holds the caller's
 * icon, an outlined title under it and an optional red dot. The Builder can be reused; every
 * build() makes a new item with the builder's current settings.
 */
package com.talrolix.sdk.circlemenulib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SubActionButton extends FrameLayout {

    private TextView titleView;
    private ImageView dotView;
    private boolean redSpot;

    public SubActionButton(Context context, FrameLayout.LayoutParams layoutParams, Drawable backgroundDrawable,
                           View contentView, FrameLayout.LayoutParams contentParams, boolean redSpot, String title) {
        super(context);
        this.redSpot = redSpot;
        setLayoutParams(layoutParams);
        setBackground(backgroundDrawable);
        LayoutInflater.from(context).inflate(R.layout.menu_item, this, true);

        if (contentView != null) {
            FrameLayout container = findViewById(R.id.circle_sub_view_container_bg);
            // The item takes the touches, not its icon.
            contentView.setClickable(false);
            if (contentParams != null) {
                contentParams.gravity = Gravity.CENTER;
                container.addView(contentView, contentParams);
            } else {
                container.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
        titleView = findViewById(R.id.circle_sub_view_image_text);
        titleView.setText(title);
        dotView = findViewById(R.id.dot_view_sub_image);
        dotView.setVisibility(redSpot ? VISIBLE : GONE);
        setClickable(true);
    }

    public void setButtonText(String text) {
        titleView.setText(text);
    }

    /**
     * Shows the red image or the transparent one; an item built without a red spot has no dot.
     */
    public void setRedDot(boolean show) {
        if (!redSpot) {
            return;
        }
        dotView.setImageResource(show ? R.drawable.button_red_dot_10 : R.drawable.circle_transparent);
    }

    /**
     * Puts the dot at the top-right or the top-left corner of the item.
     */
    public void switchRedSpotPosition(boolean isRight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dotView.getLayoutParams();
        params.gravity = (isRight ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        dotView.setLayoutParams(params);
    }

    public static class Builder {
        private Context context;
        private FrameLayout.LayoutParams layoutParams;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;
        private Drawable backgroundDrawable;
        private boolean redSpot;
        private String titleText;

        /**
         * The default size is sub_action_button_size by sub_action_button_size_h.
         */
        public Builder(Context context) {
            this.context = context;
            layoutParams = new FrameLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.sub_action_button_size),
                    context.getResources().getDimensionPixelSize(R.dimen.sub_action_button_size_h));
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setRedSpot(boolean redSpot) {
            this.redSpot = redSpot;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public SubActionButton build() {
            return new SubActionButton(context, layoutParams, backgroundDrawable, contentView,
                    contentParams, redSpot, titleText);
        }
    }
}
