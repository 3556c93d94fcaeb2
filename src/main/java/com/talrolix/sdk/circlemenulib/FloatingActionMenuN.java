/*
 * The circular menu of a floating button. Its items are spread over an arc from startAngle to
 * endAngle (degrees, 0 pointing right and 90 down, values above 360 allowed) at action_menu_radius
 * around the centre of the main view. Opening adds one window through the WindowManager that just
 * covers the items and places them in it; closing removes that window. The main view's own window
 * params give its place on the screen: with RIGHT or BOTTOM gravity, x or y count from the right
 * or bottom edge.
 */
package com.talrolix.sdk.circlemenulib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talrolix.sdk.circlemenulib.animation.MenuAnimationHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Each open builds a new container and window, and close hands that container to its finish step
 * and clears the field, so the window removed at the end of a closing animation is always the one
 * that close took, even if open runs again meanwhile.
 */
public class FloatingActionMenuN {

    private Context context;
    private View mainActionView;
    private int startAngle;
    private int endAngle;
    private int radius;
    private List<Item> subActionItems;
    /**
     * Moves the items; its isAnimating() is what toggle checks, and the end of its closing
     * animation is when the items' window is removed.
     */
    private MenuAnimationHandler animationHandler;
    /**
     * Runs alongside the item animation; close never waits for its end.
     */
    private MenuAnimationHandler animationHandlerBg;
    private MenuStateChangeListener stateChangeListener;
    private WindowManager windowManager;
    /**
     * Not null only between open and the start of close.
     */
    private FrameLayout overlayContainer;
    /**
     * Screen position of the items' window, kept so close can turn the main view's centre into the
     * window's own coordinates.
     */
    private int containerX;
    private int containerY;
    /**
     * Turns true once the window is added and false at the very start of close, so isOpen() is
     * already false while the closing animation runs.
     */
    private boolean open = false;
    /**
     * Read by ScaleInAnimationHandler to choose which side the background strip grows from.
     */
    private boolean isLeft = false;

    /**
     * The item list is kept as given, not copied, so the Builder's list and this menu share one
     * list.
     */
    public FloatingActionMenuN(Context context, View mainActionView, int startAngle, int endAngle,
                               int radius, List<Item> subActionItems, MenuAnimationHandler animationHandler,
                               MenuAnimationHandler animationHandlerBg, WindowManager windowManager) {
        this.context = context;
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionItems = subActionItems;
        this.animationHandler = animationHandler;
        this.animationHandlerBg = animationHandlerBg;
        this.windowManager = windowManager;
    }

    public View getMainActionView() {
        return mainActionView;
    }

    public List<Item> getSubActionItems() {
        return subActionItems;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isLeft() {
        return isLeft;
    }

    /**
     * Tells the menu whether its button sits at the left side of the screen.
     */
    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * The new arc is used the next time the menu opens.
     */
    public void updateAngle(int startAngle, int endAngle) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    /**
     * Shows or hides the red dot of the item at index, counted in the order the items were added.
     */
    public void addRedSpots(int index, boolean show) {
        // An index past the end is ignored; with three items, index 3 does nothing.
        if (index < 0 || index >= subActionItems.size()) {
            return;
        }
        View view = subActionItems.get(index).view;
        // Only SubActionButton items have a dot; other item views are left alone.
        if (view instanceof SubActionButton) {
            ((SubActionButton) view).setRedDot(show);
        }
    }

    /**
     * Applies to every SubActionButton item, whether the menu is open or closed.
     */
    public void switchRedSpotPosition(boolean isRight) {
        for (Item item : subActionItems) {
            if (item.view instanceof SubActionButton) {
                ((SubActionButton) item.view).switchRedSpotPosition(isRight);
            }
        }
    }

    /**
     * Does nothing while an opening or closing animation still runs.
     */
    public void toggle(boolean animated) {
        // Only the item handler's state is checked; a running background animation does not block
        // a toggle.
        if (animationHandler != null && animationHandler.isAnimating()) {
            return;
        }
        if (open) {
            close(animated);
        } else {
            open(animated);
        }
    }

    public void open(boolean animated) {
        // A second open while open does nothing, so no second window is added.
        if (open) {
            return;
        }
        Point center = getMainCenter();
        int count = subActionItems.size();
        // A full circle would put the last item on the first, so it is split into count parts.
        int parts = (Math.abs(endAngle - startAngle) % 360 == 0 || count == 1) ? count : count - 1;
        // Bounding box of all items on the screen; the extreme start values let the first item set
        // it.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        int[][] places = new int[count][2];
        for (int i = 0; i < count; i++) {
            Item item = subActionItems.get(i);
            // Angles step evenly from startAngle to endAngle; with 180 to 270 and three items,
            // parts is 2 and the angles are 180, 225 and 270, while 0 to 360 with four items gives
            // parts 4 and angles 0, 90, 180 and 270.
            double angle = Math.toRadians(startAngle + (endAngle - startAngle) * (double) i / parts);
            // Subtracting half the item's size puts the item's centre on the circle; with centre
            // (500, 800), radius 200 and angle 270, sin is -1, so the centre lands at (500, 600),
            // above the button, because screen y grows downward.
            places[i][0] = (int) Math.round(center.x + radius * Math.cos(angle)) - item.width / 2;
            places[i][1] = (int) Math.round(center.y + radius * Math.sin(angle)) - item.height / 2;
            left = Math.min(left, places[i][0]);
            top = Math.min(top, places[i][1]);
            right = Math.max(right, places[i][0] + item.width);
            bottom = Math.max(bottom, places[i][1] + item.height);
        }

        overlayContainer = new FrameLayout(context);
        for (int i = 0; i < count; i++) {
            Item item = subActionItems.get(i);
            // Item positions become relative to the window; with left 240 and a place at 300, x is
            // 60. SlideInAnimationHandler reads these values.
            item.x = places[i][0] - left;
            item.y = places[i][1] - top;
            // A view can have only one parent, so an item still held by an earlier container is
            // detached before it is added here.
            if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height,
                    Gravity.LEFT | Gravity.TOP);
            params.leftMargin = item.x;
            params.topMargin = item.y;
            // The closing slide leaves items moved onto the centre and at alpha 0; without this
            // reset, an open without animation would show them invisible at the centre.
            item.view.setTranslationX(0);
            item.view.setTranslationY(0);
            item.view.setAlpha(1f);
            overlayContainer.addView(item.view, params);
        }
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        // The window never takes key focus, lets touches outside its bounds pass to the windows
        // behind it, and may extend past the screen edges when the arc reaches beyond them.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // A format with alpha, so the parts of the box between the items show what lies behind.
        windowParams.format = PixelFormat.RGBA_8888;
        // Left-top gravity makes x and y plain screen offsets, matching the coordinates
        // getMainCenter returns.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.x = left;
        windowParams.y = top;
        // The window covers only the items' bounding box, not the main button.
        windowParams.width = right - left;
        windowParams.height = bottom - top;
        windowManager.addView(overlayContainer, windowParams);
        containerX = left;
        containerY = top;
        open = true;

        // The animations move items inside the window, so they need the main view's centre in the
        // window's coordinates.
        Point centerInContainer = new Point(center.x - left, center.y - top);
        if (animated && animationHandler != null) {
            animationHandler.animateMenuOpening(this, centerInContainer);
        }
        if (animated && animationHandlerBg != null) {
            animationHandlerBg.animateMenuOpening(this, centerInContainer);
        }
        // The listener is told at once, before any opening animation ends; close, in contrast,
        // tells it only after the window is gone.
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    /**
     * Removes the items' window, after the closing animation when animated, and then tells the
     * listener.
     */
    public void close(boolean animated) {
        if (!open) {
            return;
        }
        open = false;
        // The container is kept in a local variable so that finish removes this window even if a
        // later open has set a new container.
        final FrameLayout container = overlayContainer;
        overlayContainer = null;
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                windowManager.removeView(container);
                if (stateChangeListener != null) {
                    stateChangeListener.onMenuClosed(FloatingActionMenuN.this);
                }
            }
        };
        // The centre is read again, so if the button has moved since opening, the items slide
        // toward its new place; the window's stored position is still used for the conversion.
        Point center = getMainCenter();
        if (animated && animationHandlerBg != null) {
            animationHandlerBg.animateMenuClosing(this, center, null);
        }
        if (animated && animationHandler != null) {
            Point centerInContainer = new Point(center.x - containerX, center.y - containerY);
            // finish runs from the handler once its animator ends, so the window stays until the
            // items have slid back.
            animationHandler.animateMenuClosing(this, centerInContainer, finish);
        } else {
            // Without an animation, the window goes away and onMenuClosed is called before close
            // returns.
            finish.run();
        }
    }

    /**
     * The main view's centre on the screen.
     */
    private Point getMainCenter() {
        ViewGroup.LayoutParams params = mainActionView.getLayoutParams();
        // Before the view has been measured, its width and height are 0, so the layout params give
        // the size instead.
        int w = mainActionView.getWidth() > 0 ? mainActionView.getWidth() : params.width;
        int h = mainActionView.getHeight() > 0 ? mainActionView.getHeight() : params.height;
        // A button shown in its own window is placed from that window's params; with RIGHT
        // gravity, a 1080 px wide screen, x 20 and width 150, left is 910 and the centre x is 985.
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int horizontal = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int left = horizontal == Gravity.RIGHT ? dm.widthPixels - lp.x - w : lp.x;
            int top = vertical == Gravity.BOTTOM ? dm.heightPixels - lp.y - h : lp.y;
            return new Point(left + w / 2, top + h / 2);
        }
        int[] location = new int[2];
        // Any other main view is placed from its actual location on the screen.
        mainActionView.getLocationOnScreen(location);
        return new Point(location[0] + w / 2, location[1] + h / 2);
    }

    /**
     * A menu item with its size and, while the menu is open, its place in the items' window.
     */
    public static class Item {
        public View view;
        public int width;
        public int height;
        /**
         * x and y are written by each open and are relative to the items' window, not to the
         * screen.
         */
        public int x;
        public int y;

        public Item(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenuN menu);

        void onMenuClosed(FloatingActionMenuN menu);
    }

    /**
     * open uses the window manager and the main view without checks, so setWindowManager and
     * attachTo must be called before the menu opens.
     */
    public static class Builder {
        private Context context;
        /**
         * With these default angles, the items spread from the left of the button up to above it.
         */
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private View mainActionView;
        private List<Item> subActionItems = new ArrayList<>();
        private MenuAnimationHandler animationHandler;
        private MenuAnimationHandler animationHandlerBg;
        private WindowManager windowManager;

        /**
         * The items always get their own window, as a system overlay.
         */
        public Builder(Context context, boolean systemOverlay) {
            this.context = context;
            // The radius comes only from action_menu_radius; the Builder has no setter for it.
            this.radius = context.getResources().getDimensionPixelSize(R.dimen.action_menu_radius);
        }

        public Builder addSubActionView(View subActionView, int width, int height) {
            subActionItems.add(new Item(subActionView, width, height));
            return this;
        }

        public Builder setAnimationHandler(MenuAnimationHandler animationHandler) {
            this.animationHandler = animationHandler;
            return this;
        }

        public Builder setAnimationHandlerBg(MenuAnimationHandler animationHandlerBg) {
            this.animationHandlerBg = animationHandlerBg;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }

        public Builder attachTo(View mainActionView) {
            this.mainActionView = mainActionView;
            return this;
        }

        public FloatingActionMenuN build() {
            return new FloatingActionMenuN(context, mainActionView, startAngle, endAngle, radius,
                    subActionItems, animationHandler, animationHandlerBg, windowManager);
        }
    }
}
