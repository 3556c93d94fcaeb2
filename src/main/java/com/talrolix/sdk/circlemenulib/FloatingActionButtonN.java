/*
 * A floating button view that is either added to an Activity's content FrameLayout or, in
 * system-overlay mode, added as its own window through a WindowManager. The nested Builder
 * collects settings, and build() runs the constructor, which maps the position code to a gravity
 * on the layout params, wraps the content view and attaches the button at once. With a red spot,
 * the content sits inside a wrapper FrameLayout that holds a hidden background strip, the content
 * and a dot image. Later calls find these children by id, so they only work when the wrapper
 * exists. The redSpot and isShowingRedDot flags record whether the dot view exists and whether it
 * currently shows the red image.
 */
package com.talrolix.sdk.circlemenulib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FloatingActionButtonN extends FrameLayout {

    private static final String TAG = FloatingActionButtonN.class.getSimpleName();
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    private WindowManager windowManager;
    /**
     * Chooses WindowManager attachment over Activity content-view attachment, and decides which
     * LayoutParams subclass setPosition expects.
     */
    private boolean systemOverlay;
    private Context context;
    private View contentView;
    private ViewGroup.LayoutParams layoutParams;
    private FrameLayout.LayoutParams contentParams;
    private FrameLayout container;
    /**
     * Position code from 1 to 8, taken from the POSITION_ constants; setPosition treats any other
     * value as bottom-right.
     */
    private int position;
    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_RIGHT_CENTER = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_BOTTOM_CENTER = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_LEFT_CENTER = 7;
    public static final int POSITION_TOP_LEFT = 8;

    private boolean redSpot;
    /**
     * Whether the dot currently shows the red image rather than the transparent one. It is kept
     * apart from redSpot so switchRedSpotPosition can rebuild the dot in the same state.
     */
    private boolean isShowingRedDot = false;
    private int safeInset = 0;
    /**
     * Holds the last gravity computed by setPosition.
     */
    private int floatButtonGravity = Gravity.CENTER_HORIZONTAL;
    private boolean isLandscape;

    /**
     * Builder.build() is the usual caller. The button is attached during construction, so the
     * caller must not call attach again after building.
     */
    public FloatingActionButtonN(Context context, ViewGroup.LayoutParams layoutParams, int theme,
                                 Drawable backgroundDrawable, int position, View contentView, FrameLayout.LayoutParams contentParams,
                                 boolean systemOverlay, boolean redSpot, WindowManager windowManager, int safeInset, boolean isLandscape) {
        super(context);

        this.context = context;
        this.systemOverlay = systemOverlay;
        this.layoutParams = layoutParams;
        this.contentParams = contentParams;
        this.position = position;
        this.safeInset = safeInset;
        this.isLandscape = isLandscape;
        setRedSpot(redSpot);

        // A non-overlay button is added to the Activity's content view, so an Activity context is
        // required; checking here fails before any view work is done.
        if (!systemOverlay && !(context instanceof Activity))
            throw new RuntimeException("Given context must be an instance of "
                    + "Activity, since this FAB is not a systemOverlay.");

        // Sets the gravity on the given params before attach passes the same params object to
        // addView.
        setPosition(position, layoutParams);
        if (contentView != null) {
            // Children are added in the order background, content, dot. A FrameLayout draws later
            // children on top, so the dot overlays the content and the strip sits underneath.
            if (redSpot) {
                FrameLayout xView = new FrameLayout(context);
                xView.setId(R.id.circle_x_view);
                FrameLayout.LayoutParams xViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                xView.setLayoutParams(xViewParams);

                addActionButtonBg(xView);

                ImageView viewBox = new ImageView(context);
                viewBox.setId(R.id.dot_view_image);
                // The dot starts transparent; setRedDotImage(true) swaps in the red image.
                viewBox.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_transparent));

                xView.addView(contentView);
                FrameLayout.LayoutParams redDotParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels, not density-scaled. With RIGHT gravity, FrameLayout
                // places the child by its right margin, so the dot sits at the right edge, 10px
                // below the top.
                redDotParams.leftMargin = 10;
                redDotParams.topMargin = 10;
                redDotParams.gravity = Gravity.RIGHT | Gravity.TOP;
                xView.addView(viewBox, redDotParams);

                // The wrapper becomes contentView, so later id lookups search inside it, and the
                // wrapper's own id matches circle_x_view.
                setContentView(xView, this.contentParams);
            } else {
                setContentView(contentView, this.contentParams);
            }

        }

        // use as default
        setClickable(true);
        // Set before attach, because attach gets the window manager through getWindowManager,
        // which prefers this injected instance.
        this.windowManager = windowManager;
        attach(layoutParams);
    }

    private void addActionButtonBg(FrameLayout xView) {
        // The height is 35dp converted to pixels and rounded. At densityDpi 480 the factor is 3.0,
        // so 105.5 truncates to 105; at 420 it is 2.625, so 92.375 truncates to 92. The strip
        // spans the wrapper's width and is centred vertically.
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (35 * (context.getResources().getDisplayMetrics().densityDpi / 160f) + 0.5f));
        bgParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView bgImageView = new ImageView(context);
        bgImageView.setId(R.id.action_button_container_bg);
        bgImageView.setBackgroundResource(R.drawable.shape_round_rectangle_solid_left);
        // Starts hidden; showActionButtonBg and hideActionButtonBg toggle it.
        bgImageView.setVisibility(View.INVISIBLE);
        bgImageView.setLayoutParams(bgParams);
        xView.addView(bgImageView);
    }

    public boolean isRedSpot() {
        return redSpot;
    }

    private WindowManager getWindowManagerN() {
        return windowManager;
    }

    private int getButtonGravity() {
        return floatButtonGravity;
    }

    /**
     * Reruns the position mapping with the stored position on the params given at construction.
     */
    public void setPosition() {
        setPosition(this.position, layoutParams);
    }

    /**
     * Does nothing when no dot view exists, for example when the button was built without a red
     * spot or after removeDot ran.
     */
    public void setRedDotImage(boolean isDot) {
        ImageView imageView = getFloatDotViewImageIcon();
        if (imageView != null) {
            if (isDot) {
                isShowingRedDot = true;
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_red_dot_30));
            } else {
                isShowingRedDot = false;
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.circle_transparent));
            }
        }
    }

    /**
     * Attach FloatingActionButtonN to current screen
     */
    public void attach(ViewGroup.LayoutParams layoutParams) {
        // Overlay mode sets the params on the view first and then adds the view as a window. The
        // rewrapped SecurityException tells the caller that the overlay permission is missing.
        if (systemOverlay) {
            try {
                setLayoutParams(layoutParams);
                getWindowManager().addView(this, layoutParams);
            } catch (SecurityException e) {
                throw new SecurityException("Your application must have SYSTEM_ALERT_WINDOW " +
                        "permission to create a system window.");
            }
        } else {
            ((ViewGroup) getActivityContentView()).addView(this, layoutParams);
        }
    }

    /**
     * Detach the Floating Action Button from window.
     */
    public void detach() {
        if (systemOverlay) {
            getWindowManager().removeView(this);
        } else {
            ((ViewGroup) getActivityContentView()).removeView(this);
        }
    }

    public View getActionButtonBgView() {
        return findViewById(R.id.action_button_container_bg);
    }

    /**
     * android.R.id.content is the FrameLayout that holds an Activity's layout. A non-Activity
     * context fails the cast and is reported with a clearer message.
     */
    public View getActivityContentView() {
        try {
            return ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (ClassCastException e) {
            throw new ClassCastException("Please provide an Activity context for this " +
                    "FloatingActionButtonN.");
        }
    }

    public FrameLayout getContainer() {
        return container;
    }

    /**
     * Finds the red-spot wrapper. findViewById also matches the view it is called on, so this
     * returns contentView itself when contentView is the wrapper.
     */
    public FrameLayout getFloatContentViewContainer() {
        return contentView.findViewById(R.id.circle_x_view);
    }

    public ImageView getFloatContentViewImageIcon() {
        return contentView.findViewById(R.id.circle_view_image);
    }

    public ImageView getFloatDotViewImageIcon() {
        return contentView.findViewById(R.id.dot_view_image);
    }

    /**
     * Rebuilds the wrapper around the current content. It removes the content from this view and
     * nests it with a visible right-rounded background and a dot that already shows the red image
     * at the top-left. The wrapper is then added back through setContentView.
     */
    @Deprecated
    public void addDot() {
        setRedSpot(true);

        View temp = contentView;
        removeView(temp);
        this.contentView = null;

        FrameLayout xView = new FrameLayout(context);
        xView.setId(R.id.circle_x_view);
        FrameLayout.LayoutParams xViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        xView.setLayoutParams(xViewParams);


        // Unlike the constructor's strip, this background wraps its content and is left visible.
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.action_button_container_bg);
        imageView.setBackgroundResource(R.drawable.shape_round_rectangle_solid_right);
        imageView.setLayoutParams(bgParams);
        xView.addView(imageView);

        xView.addView(temp);

        ImageView viewBox = new ImageView(context);
        viewBox.setId(R.id.dot_view_image);
        Resources resources = context.getResources();
        Drawable drawable1 = resources.getDrawable(R.drawable.button_red_dot_30);
        viewBox.setImageDrawable(drawable1);
        isShowingRedDot = true;
        FrameLayout.LayoutParams redDotParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        redDotParams.leftMargin = 10;
        redDotParams.topMargin = 10;
        redDotParams.gravity = Gravity.LEFT | Gravity.TOP;
        xView.addView(viewBox, redDotParams);

        this.contentView = xView;
        setContentView(xView, contentParams);
    }

    /**
     * Needs the background view, which only the red-spot wrapper and addDot create; without it,
     * getActionButtonBgView returns null.
     */
    public void hideActionButtonBg() {
        getActionButtonBgView().setVisibility(INVISIBLE);
    }

    public void removeActionButtonBg() {
        FrameLayout container = findViewById(R.id.circle_x_view);
        container.removeView(getActionButtonBgView());
    }

    /**
     * Remove redSpot
     */
    public void removeDot() {
        // The guard checks the redSpot flag rather than looking up the view, so the flag must
        // match whether a dot view exists.
        if (!isRedSpot())
            return;
        // Only the dot view is removed. isShowingRedDot keeps its value, and switchRedSpotPosition
        // reads it to restore the same image.
        setRedSpot(false);

        FrameLayout parent = getFloatContentViewContainer();
        parent.removeView(getFloatDotViewImageIcon());
    }

    public void setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
        this.contentView = contentView;
        // When no params are given, the content gets wrap-content size with equal margins from the
        // action_button_content_margin dimension.
        if (contentParams == null) {
            contentParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            int margin = getResources().getDimensionPixelSize(R.dimen.action_button_content_margin);
            contentParams.setMargins(margin, margin, margin, margin);
        }
        // Gravity is forced to centre even on params the caller supplied.
        contentParams.gravity = Gravity.CENTER;
        // The content is made non-clickable so touches reach this button, which is clickable,
        // instead of being consumed by the child.
        contentView.setClickable(false);
        addView(contentView, contentParams);
    }

    public void setFloatButtonGravity(int gravity) {
        this.floatButtonGravity = gravity;
    }

    /**
     * Uses setBackground on API 16 and later and the older setBackgroundDrawable below it.
     */
    private void setBackgroundResource(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * position from 1~8
     */
    public void setPosition(int position, ViewGroup.LayoutParams params) {
        // Maps the code to a gravity, writes it into params, applies the params to this view and
        // records the gravity. For example, position 2 gives RIGHT|TOP, and position 0 or 9 falls
        // through to the default RIGHT|BOTTOM.
        int gravity = Gravity.NO_GRAVITY;
        // True only for POSITION_TOP_RIGHT and POSITION_BOTTOM_LEFT; in overlay mode, those two
        // positions get the vertical offset below.
        boolean isNoLandCap = true;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.LEFT | Gravity.TOP;
                isNoLandCap = false;
                break;
            case POSITION_TOP_CENTER:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                isNoLandCap = false;
                break;
            case POSITION_TOP_RIGHT:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case POSITION_RIGHT_CENTER:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                isNoLandCap = false;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                isNoLandCap = false;
                break;
            case POSITION_BOTTOM_CENTER:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                isNoLandCap = false;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_LEFT_CENTER:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                isNoLandCap = false;
                break;
            default:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                isNoLandCap = false;
                break;
        }
        // A non-overlay button requires FrameLayout.LayoutParams (the inherited LayoutParams
        // here), and an overlay requires WindowManager.LayoutParams. A mismatch is rethrown as a
        // ClassCastException that names the expected type.
        if (!systemOverlay) {
            try {
                LayoutParams layoutParams = (LayoutParams) params;
                layoutParams.gravity = gravity;
                setLayoutParams(layoutParams);
            } catch (ClassCastException e) {
                throw new ClassCastException("layoutParams must be an instance of "
                        + "FrameLayout.LayoutParams, since this FAB is not a systemOverlay");
            }
        } else {
            try {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;
                layoutParams.gravity = gravity;

                if (isNoLandCap) {
                    int normal_margin_y = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin);
                    int margin_small_y = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin_5);
                    // A window's y is an offset from the vertical edge chosen by its gravity.
                    // TOP_RIGHT therefore moves down, and BOTTOM_LEFT moves up, by the
                    // action_button_margin size.
                    layoutParams.y = normal_margin_y;
                }

                setLayoutParams(layoutParams);
            } catch (ClassCastException e) {
                throw new ClassCastException("layoutParams must be an instance of "
                        + "WindowManager.LayoutParams, since this FAB is a systemOverlay");
            }
        }
        // Reached only after the params were applied, so a failed cast leaves the previous gravity
        // recorded.
        setFloatButtonGravity(gravity);
    }

    public void setSafeInset(int inset) {
        this.safeInset = inset;
    }

    public void setRedSpot(boolean redSpot) {
        this.redSpot = redSpot;
    }

    public void showActionButtonBg() {
        getActionButtonBgView().setVisibility(VISIBLE);
    }

    /**
     * Rebuilds the dot on the chosen side. removeDot drops the old view, and a new one gets the
     * image that matches isShowingRedDot. The new dot is added to the wrapper at the top-right or
     * top-left with 10px margins. The flag is set again afterwards because removeDot cleared it.
     */
    public void switchRedSpotPosition(boolean isRight) {
        // 有小红点的时候才能动
        if (!isRedSpot())
            return;
        removeDot();

        ImageView viewBox = new ImageView(context);
        viewBox.setId(R.id.dot_view_image);
        if (isShowingRedDot) {
            Resources resources = context.getResources();
            Drawable drawable1 = resources.getDrawable(R.drawable.button_red_dot_30);
            viewBox.setImageDrawable(drawable1);
        } else {
            Resources resources = context.getResources();
            Drawable drawable1 = resources.getDrawable(R.drawable.circle_transparent);
            viewBox.setImageDrawable(drawable1);
        }
        FrameLayout.LayoutParams redDotParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isRight) {
            redDotParams.gravity = Gravity.RIGHT | Gravity.TOP;
            redDotParams.rightMargin = 10;
            redDotParams.topMargin = 10;
        } else {
            redDotParams.gravity = Gravity.LEFT | Gravity.TOP;
            redDotParams.leftMargin = 10;
            redDotParams.topMargin = 10;
        }
        getFloatContentViewContainer().addView(viewBox, redDotParams);

        setRedSpot(true);
        updateActionViewBgParams(isRight);
    }

    /**
     * The strip's rounded side faces away from the dot: a right-side dot gets the left-rounded
     * shape, and a left-side dot gets the right-rounded one. Setting the same params object back
     * requests a new layout.
     */
    private void updateActionViewBgParams(boolean isRight) {
        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) getActionButtonBgView().getLayoutParams();
        if(isRight){
            getActionButtonBgView().setBackgroundResource(R.drawable.shape_round_rectangle_solid_left);
        }else {
            getActionButtonBgView().setBackgroundResource(R.drawable.shape_round_rectangle_solid_right);
        }
        getActionButtonBgView().setLayoutParams(bgParams);
    }

    /**
     * Pushes the construction params, including any gravity or y that setPosition wrote, to the
     * window. It only works for an overlay added through this same window manager, since both the
     * cast and updateViewLayout depend on that.
     */
    public void updateWindowParams() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.layoutParams;
        getWindowManager().updateViewLayout(this, layoutParams);
    }


    /**
     * Looks up the platform navigation_bar_height dimension by name. If the name is not found, the
     * id is 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    private int getNavigationBarHeight() {
        int navigationBarHeight;
        Resources rs = getContext().getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = rs.getDimensionPixelSize(id);

        return navigationBarHeight;

    }

    /**
     * An injected WindowManager takes precedence; otherwise the context's window service is used.
     */
    public WindowManager getWindowManager() {
        if (getWindowManagerN() != null)
            return getWindowManagerN();
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Collects the constructor's arguments; every setter returns the builder so calls can be
     * chained.
     */
    public static class Builder {
        private boolean systemOverlay;
        private Context context;
        private ViewGroup.LayoutParams layoutParams;
        private int theme;
        private int position;
        private FrameLayout.LayoutParams contentParams;
        private Drawable backgroundDrawable;
        private View contentView;
        private WindowManager windowManager;
        private boolean redSpot;
        private int safeInset = 0;
        private boolean isLandscape;

        /**
         * The defaults are a square of action_button_size pixels with action_button_margin on
         * every side at bottom-right, the light theme, and Activity attachment. For overlay mode,
         * the caller must also replace these FrameLayout params with WindowManager.LayoutParams,
         * such as getDefaultSystemWindowParams, because setPosition rejects them.
         */
        public Builder(Context context) {
            this.context = context;

            int spacing = context.getResources().getDimensionPixelSize(R.dimen.action_button_size);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.action_button_margin);


            LayoutParams layoutParams = new LayoutParams(spacing, spacing, Gravity.RIGHT |
                    Gravity.BOTTOM);
            layoutParams.setMargins(margin, margin, margin, margin);
            setLayoutParams(layoutParams);

            setTheme(THEME_LIGHT);
            setPosition(FloatingActionButtonN.POSITION_BOTTOM_RIGHT);
            setSystemOverlay(false);
        }

        /**
         * Builds window params for an overlay button. It is not focusable, so key input stays with
         * the app underneath, and not touch-modal, so touches outside it go to the windows behind.
         * It also watches outside touches so the view is told about them. Top-left gravity makes x
         * and y offsets from that corner, and RGBA_8888 keeps transparent pixels.
         */
        public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // On Android P and later, the overlay copies the short-edges cutout mode when the host
            // Activity uses it, so the button can extend into the cutout area just as the Activity
            // does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isCutoutScreen(context)) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            params.format = PixelFormat.RGBA_8888;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            return params;
        }

        /**
         * Casts the context to Activity, so on P and later a non-Activity context throws
         * ClassCastException. The SDK check is repeated so the method is correct when called on
         * its own.
         */
        private static boolean isCutoutScreen(Context context) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ((Activity) context).getWindow().getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        /**
         * Each call creates a new button and attaches it.
         */
        public FloatingActionButtonN build() {
            return new FloatingActionButtonN(context, layoutParams, theme, backgroundDrawable,
                    position, contentView, contentParams, systemOverlay, redSpot, windowManager, safeInset, isLandscape);
        }

        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        /**
         * The resource is resolved immediately through the builder's context.
         */
        public Builder setBackgroundDrawable(int resid) {
            return setBackgroundDrawable(context.getResources().getDrawable(resid));
        }

        /**
         * Null params make the constructor's setContentView apply its default centred,
         * wrap-content params.
         */
        public Builder setContentView(View contentView) {
            return setContentView(contentView, null);
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setLandscape(boolean landscape) {
            isLandscape = landscape;
            return this;
        }

        public Builder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setRedSpot(boolean redSpot) {
            this.redSpot = redSpot;
            return this;
        }

        public Builder setSafeInset(int inset) {
            this.safeInset = inset;
            return this;
        }

        public Builder setSystemOverlay(boolean overlay) {
            this.systemOverlay = overlay;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }
    }
}
