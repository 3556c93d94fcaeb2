/*
 * Shows a tip as a chain of animations, normally inside a transparent overlay window that passes
 * touches through. A small circle grows into an icon, then a pill widens to reveal the message and
 * narrows again. After that the view either slides to the right edge (login) or shrinks to a dot
 * and moves toward the window position reported by SystemOverlayMenu, then removes itself (normal
 * message). Boolean mode flags decide what onDraw draws. While a phase's animated Point is still
 * null, onDraw starts that phase's ValueAnimator, whose end listener sets the next flags and
 * invalidates, often after a postDelayed wait.
 */
package com.talrolix.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.SystemOverlayMenu;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * Instances come only from Builder, because the constructor is private and attaches the view as a
 * side effect.
 */
public class FloatingTipsViewNew extends FrameLayout implements IFloatingNotifyView {
    /**
     * Base phase duration in ms. Callers pass multiples of it (x2 = 200, x5 = 500), and onDraw
     * doubles several of those again.
     */
    private static final long animDuraion100L = 100L;
    /**
     * Starting width in px for the next round-rect animation. init sets it to the icon diameter
     * 2*endR, and each shrink step rewrites it to the width the previous animation ended at.
     */
    private int endW;
    /**
     * Starting height for the round-rect animation; layout height is only animated when endH +
     * extraH is non-zero.
     */
    private int endH;
    /**
     * Signed width delta for the round-rect animation: positive widens and negative narrows, and
     * its sign alone picks the branch in that animation's end listener.
     */
    private int extraW;
    /**
     * Signed height delta, non-zero only for the shrink-to-dot step of a normal message.
     */
    private int extraH;
    /**
     * Duration of the phase onDraw is about to start; every phase setter stores it before
     * invalidating.
     */
    private long animDuraion;
    /**
     * Latest value of the circle-scale animation. Null means that phase has not started, and its x
     * is later reused as the circle radius by drawCircle.
     */
    private Point currentPoint;
    /**
     * Latest value of the slide animation; null means the slide has not started yet.
     */
    private Point currentPointTranslate;
    /**
     * Latest value of the round-rect animation. Each shrink step resets it to null so that onDraw
     * starts a new animator.
     */
    private Point currentPointRoundRect;
    /**
     * Drawing bounds, rebuilt on every size change; every draw helper reads it and relies on
     * onSizeChanged having run.
     */
    private RectF rectF;
    /**
     * Left and top of rectF; these fields are only ever 0, and onDraw's locals of the same names
     * shadow them.
     */
    private float startX;
    private float startY;
    /**
     * Radius of the small dot and of the full icon circle, both loaded from dimensions in init.
     */
    private float startR;
    private float endR;
    /**
     * Paint shared by the round-rect and bitmap draws; drawRoundRect sets its colour.
     */
    private Paint mPaint;
    /**
     * Adds FILTER_BITMAP_FLAG so that the stretched icon bitmap is sampled smoothly.
     */
    private PaintFlagsDrawFilter mSetfil;
    /**
     * Parent this view is removed from in destroyViews, and whose width sets the slide targets. In
     * the window-manager path, attach2Window replaces it with the overlay frameLayout.
     */
    private ViewGroup contentViewRoot;
    /**
     * Mutated in place by every size animation, so widths, heights and margins carry over from one
     * phase to the next.
     */
    private LayoutParams layoutParams;  //动画 放大区域
    /**
     * Window parameters of the full-screen overlay that holds this view.
     */
    private WindowManager.LayoutParams layoutParamsWm;

    /**
     * Mode flags that onDraw checks in priority order (round rect, translate, menu with
     * background, circle translate, icon translate, circle); the first true one decides what is
     * drawn.
     */
    private boolean drawRoundRect;
    private boolean tranlatehorizon;
    private boolean tranlateVh;

    private boolean drawFloatCircleMenuWithBg;
    private boolean drawFloatCircleTranslate;
    private boolean drawFloatIconTranslate;
    /**
     * Final fallback mode set by changeTipsBg: only the translucent circle.
     */
    private boolean drawCircle;
    /**
     * Full-screen overlay created only on the window-manager path; it also hosts the transient
     * effect image.
     */
    private FrameLayout frameLayout;

    private Context context;
    private WindowManager windowManager;

    /**
     * Pause in ms between the end of the widening animation and the start of the shrink.
     */
    private long animGap;
    /**
     * Selects the login flow (width-only pill, slide right, stay attached) over the normal-message
     * flow (dot shrink, move to menu, destroy).
     */
    private boolean isLogin;
    /**
     * One-shot flag: the first narrowing of a normal message leads to the dot shrink, and the next
     * narrowing leads to the move.
     */
    private boolean isSmaller;
    /**
     * Display density, compared with DENSITY_XHIGH to raise the title size by 4.
     */
    private int densityDPI;
    private String tipsMsg;
    /**
     * Set by showTipsIcon. It makes the title appear after widening and gives the right-edge slide
     * a circle background instead of the icon bitmap.
     */
    private boolean isNewAnim;
    /**
     * Login callback, fired at the end of every slide once it is set.
     */
    private ITipShow iTipShow;
    /**
     * Normal-message callback, fired just before the views are destroyed.
     */
    private ITipShow iTipShowNorMsg;

    /**
     * Running left margin, adjusted while the pill narrows.
     */
    private int marginLeft;

    /**
     * Sets defaults and then attaches the view; init immediately overwrites most of the size
     * defaults from dimension resources. The font-scale reset runs first so that resource-based
     * text sizes ignore the user's font scale.
     */
    private FloatingTipsViewNew(Context context, WindowManager windowManager, ViewGroup contentViewRoot) {
        super(context);
        Configuration configuration = this.getResources().getConfiguration();
        if (configuration.fontScale != 1) {//非默认值
            updateConfig(configuration);
        }
        this.startX = 0;
        this.startY = 0;
        this.endW = 200;
        this.extraW = 500;
        this.endH = 0;
        this.extraH = 0;
        this.startR = 5;
        this.endR = 90;
        this.drawRoundRect = false;
        this.tranlatehorizon = false;
        this.tranlateVh = false;
        this.drawFloatCircleMenuWithBg = false;
        this.drawFloatCircleTranslate = false;
        this.drawFloatIconTranslate = false;
        this.drawCircle = false;
        this.animDuraion = animDuraion100L;
        this.animGap = 1000;
        this.isLogin = false;
        this.isSmaller = true;
        this.tipsMsg = "-";
        this.isNewAnim = false;
        this.marginLeft = 0;

        this.context = context;
        // A null manager falls back to the context's window service, so attach2Window takes the
        // overlay branch whenever that service is returned.
        if (windowManager == null) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            this.windowManager = windowManager;
        }
        this.contentViewRoot = contentViewRoot;

        // init reads the display through windowManager, so it needs the assignment above;
        // attach2Window then places the view.
        init();
        attach2Window();
    }

    /**
     * Measures the message at textSize scaled by scaledDensity, using at most 20 characters in
     * portrait or 50 in landscape, and pads the result by endR/2. For example, a 30-character
     * message in portrait is measured on its first 20 characters only.
     */
    private float getTextWidth(String tipsMsg, int textSize) {
        // Longer text is allowed in landscape before it is cut
        int cutWordCount = 20;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Takes min(length, 50), so a shorter landscape message is measured whole.
            cutWordCount = tipsMsg.length() < 50 ? tipsMsg.length() : 50;
        }
        tipsMsg = tipsMsg.length() > cutWordCount ? tipsMsg.substring(0, cutWordCount) : tipsMsg;
        TextPaint textPaintEndText = new TextPaint();
        textPaintEndText.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        float size = textPaintEndText.measureText(tipsMsg);
        // The caller adds a further two thirds of endR on top of this padding to get extraW.
        size = size + endR / 2;
        return size;
    }

    /**
     * Loads the radii and the extra width from dimensions, derives endW, prepares the paints and
     * records the display density. Example: an end-radius dimension of 40px gives endR 39 and endW
     * 78.
     */
    private void init() {
        CrzyLog.d("FloatingNotifyView", "init");
        startR = getResources().getDimension(R.dimen.top_tips_start_radius);
        endR = getResources().getDimension(R.dimen.top_tips_end_radius);
        // endW, the icon size and every circle derived from endR use this value reduced by 1.
        endR = endR - 1;

        endW = (int) (endR * 2);
        extraW = (int) getResources().getDimension(R.dimen.top_tips_width_extra);
        endH = 0;
        extraH = 0;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

        displayInfo();
    }

    /**
     * Reads the default display's metrics into densityDPI.
     */
    private void displayInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        densityDPI = metrics.densityDpi;
    }

    /**
     * Puts this view into a parent at 1x1 px, centred horizontally below the action-button margin;
     * the animations grow it later. With a window manager, it first adds a full-screen overlay
     * window and makes that overlay the contentViewRoot used for later width calculations and
     * removal.
     */
    private void attach2Window() {
        if (context == null) return;
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        layoutParams = new LayoutParams(1, 1);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin);
        layoutParams.topMargin = topMargin;
        if (windowManager == null) {
            // Without a window manager, the caller's content root must be non-null.
            contentViewRoot.addView(this, layoutParams);
        } else {
            frameLayout = new FrameLayout(context);
            frameLayout.setId(R.id.tips_view_content_layout);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // The overlay covers the whole display area of the window.
            layoutParamsWm = getDefaultSystemWindowParams(context, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            windowManager.addView(frameLayout, layoutParamsWm);
            frameLayout.addView(this, layoutParams);
            contentViewRoot = frameLayout;
        }
    }

    /**
     * Builds window parameters for an overlay that never takes focus or touches, lays out full
     * screen with a translucent navigation bar, and uses RGBA_8888 so that its background can be
     * transparent. On API 28+ it uses short-edges cutout mode only when the host Activity already
     * does, so the overlay reaches into the cutout just like the host. Width and height are passed
     * straight through.
     */
    public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context, int width, int height) {
        int flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
        winParams.flags = flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isCutoutScreen(context)) {
                winParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        winParams.format = PixelFormat.RGBA_8888;
        winParams.gravity = Gravity.CENTER | Gravity.TOP;
        winParams.width = width;
        winParams.height = height;
        return winParams;
    }

    /**
     * Returns true only on API 28+ when the host window uses short-edges cutout mode.
     * Precondition: on those versions the context must be an Activity, because the cast is
     * unconditional.
     */
    private static boolean isCutoutScreen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
            if (attrs.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Leaves the scale-translate modes and switches onDraw to the plain translucent circle, which
     * sits behind the pill container added right after.
     */
    private void changeTipsBg() {
        drawFloatCircleTranslate = false;
        drawFloatIconTranslate = false;
        drawCircle = true;
        invalidate();
    }

    /**
     * Dispatches on the mode flags. For an animated mode, a null phase Point means the phase has
     * just been entered: the frame is drawn and the matching animator starts, while later frames
     * only redraw. Because animations start here, each phase begins on the first frame after its
     * flags are set and invalidate is called.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawRoundRect) {
            if (currentPointRoundRect == null) {  //登录还是弹消息
                if (isLogin) {
                    drawRoundRect(canvas);
                    // Doubled duration: showTopsView passes 200ms, so the widening runs 400ms.
                    startAnimationRoundRect(endW, extraW, animDuraion * 2);
                } else {
                    // Colour 0 is fully transparent, so this rect adds nothing visible; the
                    // visible pill is the child container added after the circle phase.
                    drawRoundRect(canvas, 0);
                    // Both height values are 0 while widening; they matter only after
                    // shrinkTopViewSmaller sets them.
                    startAnimationRoundRect(endW, extraW, endH, extraH, animDuraion * 2);
                }
            } else {
                if (isLogin) {
                    drawRoundRect(canvas);
                } else {
                    drawRoundRect(canvas, 0);
                }
            }
        } else if (tranlatehorizon || tranlateVh) {
            if (currentPointTranslate == null) {
                if (tranlatehorizon) {
                    if (!isNewAnim) {
                        drawRoundRectBg(canvas);
                    } else {
                        // The new animation draws the translucent circle at the last circle-phase
                        // radius, so currentPoint must already be set.
                        drawCircle(canvas, context.getResources().getColor(R.color.black_20));
                    }
                    int w = getWidth();
                    int disYExtra = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin_5);
                    int startX = (int) getX();
                    int startY = (int) getY();
                    CrzyLog.d("FloatingTipsViewNew", "contentViewRoot w = " + contentViewRoot.getWidth() + " contentViewRoot.getHeight() = " + contentViewRoot.getHeight());
                    // Distance to slide right so that this view's right edge meets the root's
                    // right edge. Example: root 1080, x 400 and width 80 give disX 600.
                    int disX = contentViewRoot.getWidth() - startX - w;
                    // Horizontal only; a zero vertical delta also keeps the update listener from
                    // calling setY.
                    int disY = 0;
                    startAnimationRoundRectTranslate(startX, disX, startY, disY, animDuraion);
                    CrzyLog.d("FloatingTipsViewNew", "startX = " + startX + " startY = " + startY + " disX = " + disX + " disY = " + disY);
                } else if (tranlateVh) {
                    drawCircle(canvas, context.getResources().getColor(R.color.black_20), startR);
                    CrzyLog.d("FloatingNotifyView", "getWindowPosX = " + SystemOverlayMenu.getWindowPosX());
                    CrzyLog.d("FloatingNotifyView", "getWindowPosY = " + SystemOverlayMenu.getWindowPosY());

                    // Target x is the root width minus the menu window's x minus half its width.
                    // Example: root 1080, window x 20 and width 100 give 1010.
                    int floatMenuPositionX = contentViewRoot.getWidth() - SystemOverlayMenu.getWindowPosX() - SystemOverlayMenu.getWindowW() / 2;
                    // Half the window width is also used as the vertical offset from the window's
                    // y.
                    int floatMenuPositionY = SystemOverlayMenu.getWindowPosY() + SystemOverlayMenu.getWindowW() / 2;
                    CrzyLog.d("FloatingNotifyView", "floatMenuPositionX = " + floatMenuPositionX);
                    CrzyLog.d("FloatingNotifyView", "floatMenuPositionY = " + floatMenuPositionY);
                    int startX = (int) getX();
                    int startY = (int) getY();
                    // The deltas move this view's centre onto the target; getWidth()/2 is used for
                    // the vertical centre too, because the dot is about 2*startR on both sides
                    // after shrinkTopViewSmaller.
                    int disX = floatMenuPositionX - (startX + getWidth() / 2);
                    int disY = floatMenuPositionY - (startY + getWidth() / 2);
                    startAnimationRoundRectTranslate((int) getX(), disX, (int) getY(), disY, animDuraion * 2);
                }
            } else {
                // Redraw during a slide: a dot of radius startR for the move to the menu, or the
                // icon bitmap for a login slide when the new animation is off.
                if (!tranlatehorizon) {
                    drawCircle(canvas, context.getResources().getColor(R.color.black_20), startR);
                } else {
                    if (!isNewAnim) {
                        drawRoundRectBg(canvas);
                    }
                }
            }
        } else if (drawFloatCircleMenuWithBg) {
            // Static composite of circle and icon, used between the login shrink and the slide
            // when the new animation is off.
            drawCircle(canvas, getResources().getColor(R.color.black_20));
            drawRoundRectBg(canvas);
        } else if (drawFloatCircleTranslate) {
            if (currentPoint == null) {
                // Seeds the phase Point before starting so that frames drawn before the first
                // update take the redraw branch and do not start a second animator.
                currentPoint = new Point(startR, startR, 0, 0);
                drawCircle(canvas, getResources().getColor(R.color.black_20));
                // The view ends the growth this far below its starting position.
                int translateY = getContext().getResources().getDimensionPixelSize(R.dimen.top_tips_margin);
                startCircleScaleTranslateAnimation(startR, endR, 0, 0, 0, translateY, animDuraion);
            } else {
                drawCircle(canvas, getResources().getColor(R.color.black_20));
            }
        } else if (drawFloatIconTranslate) {
            if (currentPoint == null) {
                currentPoint = new Point(startR, startR, 0, 0);
                drawRoundRectBg(canvas);
                int translateY = getContext().getResources().getDimensionPixelSize(R.dimen.top_tips_margin);
                // Doubled: 200ms gives 400 for login and 500ms gives 1000 for a normal message.
                startCircleScaleTranslateNewAnimation(startR, endR, 0, 0, 0, translateY, animDuraion * 2);
            } else {
                drawRoundRectBg(canvas);
            }
        } else if (drawCircle) {
            drawCircle(canvas, context.getResources().getColor(R.color.black_20));
        }
    }

    /**
     * Rebuilds the drawing bounds from the new size, anchored at the zero startX and startY.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rectF = new RectF(startX, startY, w, h);
    }

    private void drawCircle(Canvas canvas) {
        drawCircle(canvas, currentPoint.getX());
    }

    private void drawCircle(Canvas canvas, int color) {
        drawCircle(canvas, color, currentPoint.getX());
    }

    /**
     * Allocates a paint on each call and centres the circle in rectF.
     */
    private void drawCircle(Canvas canvas, int color, float radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(rectF.right / 2, rectF.bottom / 2, radius, paint);
    }

    private void drawRoundRect(Canvas canvas) {
        drawRoundRect(canvas, 0);
    }

    private void drawCircle(Canvas canvas, float radius) {
        drawCircle(canvas, Color.WHITE, radius);
    }

    /**
     * Decodes the icon bitmap on every call and stretches it into rectF with bitmap filtering.
     */
    private void drawRoundRectBg(Canvas canvas) {
        Bitmap curr = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_crazy_bt);
        canvas.setDrawFilter(mSetfil);
        canvas.drawBitmap(curr, null, rectF, mPaint);
    }

    /**
     * Corner radius is 100px on both axes; radii larger than half the rect are clamped, so short
     * views get fully round ends.
     */
    private void drawRoundRect(Canvas canvas, int color) {
        mPaint.setColor(color);
        canvas.drawRoundRect(rectF, 100, 100, mPaint);
    }

    private void shrinkTopView(long delay, long duration) {
        shrinkTopView(delay, duration, 0);
    }

    private void shrinkTopViewSmaller(long delay, long duration) {
        shrinkTopViewSmaller(delay, duration, 0);
    }

    /**
     * Width-only variant: a zero height start and delta leave the layout height untouched.
     */
    private void startAnimationRoundRect(int endW, int extraW, long animDuraion) {
        CrzyLog.d("FloatingNotifyView", "startAnimationRoundRect 1 extraW = " + extraW);
        startAnimationRoundRect(endW, extraW, 0, 0, animDuraion);
    }

    private void startAnimationRoundRectTranslate(int beginX, int xTranslate, long animDuraion) {
        startAnimationRoundRectTranslate(beginX, xTranslate, 0, 0, animDuraion);
    }

    /**
     * Enters the round-rect phase after delay ms. drawRoundRect outranks every other mode in
     * onDraw, and currentPointRoundRect is still null, so the next frame starts the widening
     * animation.
     */
    private void showTopsView(final String tipsMsg, final long delay, final long duration) {
        CrzyLog.d("FloatingNotifyView", "showTopsView 1");
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                CrzyLog.d("FloatingNotifyView", "showTopsView 2");
                drawFloatCircleTranslate = false;
                drawRoundRect = true;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    /**
     * First phase for both public entry points. It sets the icon scale-translate mode and
     * isNewAnim, and the stored duration is doubled by onDraw.
     */
    private void showTipsIcon(long duration) {
        drawFloatIconTranslate = true;
        animDuraion = duration;
        isNewAnim = true;
        invalidate();
    }

    /**
     * Grows the view from a 2*startR square to 2*endR, resizing layoutParams every frame, while
     * setY follows the point's h value. When it ends, it switches to the plain circle and adds the
     * pill container (background, icon, hidden title) and an effect image on the overlay. After
     * the effect's frame time it removes the effect and starts the round-rect phase with no
     * further gap.
     */
    private void startCircleScaleTranslateNewAnimation(float startR, float endR, float startX, float startY, float translateX, float translateY, long animDuraion) {
        Point startPoint = new Point(startR, startR, startX, startY);
        Point endPoint = new Point(endR, endR, translateX, translateY);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (Point) animation.getAnimatedValue();
                // The cast binds before the multiply: a radius of 39.6 becomes 39 * 2 = 78.
                int w = (int) currentPoint.getX() * 2;
                int h = (int) currentPoint.getY() * 2;
                layoutParams.width = w;
                layoutParams.height = h;
                setLayoutParams(layoutParams);
                setY(currentPoint.getH());
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeTipsBg();

                // Container for the pill; its first child fills it with the round-rectangle
                // background.
                RelativeLayout circleContainer = new RelativeLayout(context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.setMargins(0, 0, 0, 0);

                LinearLayout circle = new LinearLayout(context);
                circle.setBackgroundResource(R.drawable.shape_round_rectangle);
                circle.setLayoutParams(lp);
                circleContainer.addView(circle);

                // The icon box is the full icon diameter at the pill's left edge, and the drawable
                // bounds are 10px smaller.
                int size = (int) (endR * 2);
                int marginH = 0;
                int marginV = 0;
                lp = new RelativeLayout.LayoutParams(size, size);
                lp.setMargins(marginH, marginV, marginH, marginV);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);

                ImageView fab_image = new ImageView(context);
                fab_image.setId(R.id.tips_view_icon);
                Drawable fab_image_d = getResources().getDrawable(R.drawable.ic_action_crazy_bt);
                fab_image_d.setBounds(0, 0, (int) (endR * 2 - 10), (int) (endR * 2 - 10));
                fab_image.setImageDrawable(fab_image_d);
                fab_image.setLayoutParams(lp);
                circleContainer.addView(fab_image);

                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The title sits right of the icon, with endR/3 margins on both sides.
                lp.setMargins((int) endR / 3, 0, (int) endR / 3, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.tips_view_icon);
                AppCompatTextView fab_text = new AppCompatTextView(context);
                fab_text.setId(R.id.tips_view_text_title);
                fab_text.setTextColor(Color.WHITE);
                // Hidden until the widening animation ends; startAnimationRoundRect shows it when
                // isNewAnim is set, and shrinkTopView fades it out.
                fab_text.setVisibility(View.GONE);

                fab_text.setSingleLine(true);
                fab_text.setEllipsize(TextUtils.TruncateAt.END);

                float textSize = getResources().getDimension(R.dimen.tips_view_title);
                // Only exactly DENSITY_XHIGH displays get the title size raised by 4.
                if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
                    fab_text.setTextSize(textSize + 4);
                } else {
                    fab_text.setTextSize(textSize);
                }

                fab_text.setGravity(Gravity.CENTER_VERTICAL);
                fab_text.setText(tipsMsg);
                fab_text.setLayoutParams(lp);
                circleContainer.addView(fab_text);


                final ImageView imageViewEffect = new ImageView(context);
                imageViewEffect.setId(R.id.tips_view_icon_effect);
                int margin = CrzyUtils.dip2px(context, 4f);
                // The effect square is 4*endR minus 4dp, about twice the icon diameter.
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams((int) (endR * 4) - margin, (int) (endR * 4) - margin);
                // Centres the effect horizontally on this view, 1dp further left, and puts its top
                // half this view's width above this view, lowered by 6dp.
                imageViewEffect.setX(getX() - layoutParams1.width / 2 + getWidth() / 2 - CrzyUtils.dip2px(context, 1));
                imageViewEffect.setY(getY() - getWidth() / 2 + CrzyUtils.dip2px(context, 6));
                imageViewEffect.setLayoutParams(layoutParams1);
                imageViewEffect.setImageResource(R.drawable.fat_po);
                // Added to the overlay frameLayout, which attach2Window creates only when a window
                // manager is present.
                frameLayout.addView(imageViewEffect);
                // R.drawable.fat_po must be an animation-list drawable, or this cast throws.
                AnimationDrawable anim = (AnimationDrawable) imageViewEffect.getDrawable();
                anim.start();
                int curAnimDuration = 0;
                // The wait is the frame count times the first frame's duration; for example, 12
                // frames with a 50ms first frame give 600ms.
                for (int i = 0; i < anim.getNumberOfFrames(); i++) {
                    curAnimDuration += anim.getDuration(0);
                }
                // Deferred step: after curAnimDuration ms, the consumer stops the effect, removes
                // it from the overlay and hands over to the round-rect phase.
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        e.onNext("");
                    }
                }
                ).delay(curAnimDuration, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object s) throws Exception {
                                anim.stop();
                                frameLayout.removeView(imageViewEffect);
                                // animGap * 0 makes widening follow immediately; the 200ms base is
                                // doubled in onDraw to 400ms.
                                showTopsView(tipsMsg, animGap * 0, animDuraion100L * 2);
                            }
                        });

                // Runs as soon as the growth ends, before the deferred step, so the pill contents
                // are already present while the effect plays.
                FloatingTipsViewNew.this.addView(circleContainer);
            }
        });
        valueAnimator.setDuration(animDuraion);
        valueAnimator.start();
    }

    /**
     * Same growth and pill construction as the method above, entered through the
     * drawFloatCircleTranslate mode. It differs in using a 360dp effect centred on this view and a
     * later, slower round-rect phase.
     */
    private void startCircleScaleTranslateAnimation(float startR, float endR, float startX, float startY, float translateX, float translateY, long animDuraion) {
        Point startPoint = new Point(startR, startR, startX, startY);
        Point endPoint = new Point(endR, endR, translateX, translateY);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (Point) animation.getAnimatedValue();
                int w = (int) currentPoint.getX() * 2;
                int h = (int) currentPoint.getY() * 2;
                layoutParams.width = w;
                layoutParams.height = h;
                setLayoutParams(layoutParams);
                setY(currentPoint.getH());
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeTipsBg();

                RelativeLayout circleContainer = new RelativeLayout(context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.setMargins(0, 0, 0, 0);

                LinearLayout circle = new LinearLayout(context);
                circle.setBackgroundResource(R.drawable.shape_round_rectangle);
                circle.setLayoutParams(lp);
                circleContainer.addView(circle);

                int size = (int) (endR * 2);
                int marginH = 0;
                int marginV = 0;
                lp = new RelativeLayout.LayoutParams(size, size);
                lp.setMargins(marginH, marginV, marginH, marginV);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);

                ImageView fab_image = new ImageView(context);
                fab_image.setId(R.id.tips_view_icon);
                Drawable fab_image_d = getResources().getDrawable(R.drawable.ic_action_crazy_bt);
                fab_image_d.setBounds(0, 0, (int) (endR * 2 - 10), (int) (endR * 2 - 10));
                fab_image.setImageDrawable(fab_image_d);
                fab_image.setLayoutParams(lp);
                circleContainer.addView(fab_image);

                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins((int) (endR / 3), 0, (int) endR / 3, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.tips_view_icon);
                AppCompatTextView fab_text = new AppCompatTextView(context);
                fab_text.setId(R.id.tips_view_text_title);
                fab_text.setTextColor(Color.WHITE);
                fab_text.setVisibility(View.GONE);

                fab_text.setSingleLine(true);
                fab_text.setEllipsize(TextUtils.TruncateAt.END);

                float textSize = getResources().getDimension(R.dimen.tips_view_title);
                if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
                    fab_text.setTextSize(textSize + 4);
                } else {
                    fab_text.setTextSize(textSize);
                }

                fab_text.setGravity(Gravity.CENTER_VERTICAL);
                fab_text.setText(tipsMsg);
                fab_text.setLayoutParams(lp);
                circleContainer.addView(fab_text);


                final ImageView imageViewEffect = new ImageView(context);
                imageViewEffect.setId(R.id.tips_view_icon_effect);
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(CrzyUtils.dip2px(context, 360), CrzyUtils.dip2px(context, 360));
                // Centres the 360dp effect on this view, offset 2dp left and 1dp up.
                imageViewEffect.setX(getX() - layoutParams1.width / 2 + getWidth() / 2 - CrzyUtils.dip2px(context, 2));
                imageViewEffect.setY(getY() - layoutParams1.height / 2 + getHeight() / 2 - CrzyUtils.dip2px(context, 1));
                imageViewEffect.setLayoutParams(layoutParams1);
                imageViewEffect.setImageResource(R.drawable.fat_po);
                frameLayout.addView(imageViewEffect);
                AnimationDrawable anim = (AnimationDrawable) imageViewEffect.getDrawable();
                anim.start();
                int curAnimDuration = 0;
                for (int i = 0; i < anim.getNumberOfFrames(); i++) {
                    curAnimDuration += anim.getDuration(0);
                }
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        e.onNext("");
                    }
                }
                ).delay(curAnimDuration, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object s) throws Exception {
                                anim.stop();
                                frameLayout.removeView(imageViewEffect);
                                // With the default animGap of 1000, this waits 2000ms and then
                                // widens over 1000ms (500 doubled in onDraw).
                                showTopsView(tipsMsg, animGap * 2, animDuraion100L * 5);
                            }
                        });

                FloatingTipsViewNew.this.addView(circleContainer);
            }
        });
        valueAnimator.setDuration(animDuraion);
        valueAnimator.start();
    }

    /**
     * After delay ms, fades the title out and runs the round-rect phase in reverse: endW
     * becomes the widened width and extraW its negation, so the next animation narrows back to the
     * icon width. Example: 78 widened by 300 gives endW 378 and extraW -300. Resetting
     * currentPointRoundRect to null is what lets onDraw start the new animator.
     */
    private void shrinkTopView(final long delay, final long duration, int compatibility) {
        CrzyLog.d("FloatingNotifyView", "shrinkTopView ");
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation alpha = new AlphaAnimation(1, 0);
                alpha.setDuration(100l);
                // fillAfter keeps the title transparent after the 100ms fade, so the text stays
                // hidden while the pill narrows.
                alpha.setFillAfter(true);
                // The title view exists because the growth phase's end listener added it to the
                // pill container.
                TextView textView = findViewById(R.id.tips_view_text_title);
                textView.startAnimation(alpha);
                currentPointRoundRect = null;
                drawRoundRect = true;
                endW = (endW + extraW);
                extraW = -extraW;
                endH = 0;
                extraH = 0;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    /**
     * Used for normal messages after the first narrowing: hides the icon and shrinks both width
     * and height from the icon circle to the small dot. Example with endR 39 and startR 10: endW
     * 378 + (-300) = 78, extraW -58, endH 78 and extraH -58, so the view ends at 20x20.
     */
    private void shrinkTopViewSmaller(final long delay, final long duration, int compatibility) {
        CrzyLog.d("FloatingNotifyView", "shrinkTopView ");
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                View iconView = findViewById(R.id.tips_view_icon);
                iconView.setVisibility(GONE);

                currentPointRoundRect = null;
                endW = (endW + extraW);
                // The delta to the dot diameter 2*startR is computed from the endW just updated
                // above.
                extraW = -((int) (endW - startR * 2));
                endH = (int) (endR * 2);
                extraH = (endH - (int) (startR * 2));
                extraH = -extraH;
                drawRoundRect = true;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    /**
     * Animates the layout width from w1 to w1+w2 and, when h1+h2 is non-zero, the height from h1
     * to h1+h2, rewriting layoutParams every frame. The sign of w2 picks the follow-up: widening
     * schedules the shrink, while narrowing leads to the login slide, the dot shrink or the move
     * to the menu.
     */
    private void startAnimationRoundRect(int w1, int w2, int h1, int h2, long animDuraion) {
        CrzyLog.d("FloatingNotifyView", "startAnimationRoundRect");
        Point startPoint = new Point(w1, h1);
        Point endPoint = new Point(w1 + w2, h1 + h2);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPointRoundRect = (Point) animation.getAnimatedValue();
                int oldWidth = layoutParams.width;
                int oldHeight = layoutParams.height;

                int w = (int) currentPointRoundRect.getX();
                layoutParams.width = w;
                // While narrowing, the left margin moves by half of each frame's width change; a
                // drop from 378 to 370 subtracts 4.
                if (w2 < 0) {
                    marginLeft = layoutParams.leftMargin;
                    marginLeft = marginLeft + (w - oldWidth) / 2;
                    layoutParams.leftMargin = marginLeft;
                }

                // Height changes only when the target is non-zero. topMargin moves by half of each
                // height drop to keep the vertical centre, so 78 to 70 adds 4.
                if (h1 + h2 != 0) {
                    int h = (int) currentPointRoundRect.getY();
                    layoutParams.height = h;
                    layoutParams.topMargin = layoutParams.topMargin - (layoutParams.height - oldHeight) / 2;
                }

                setLayoutParams(layoutParams);
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CrzyLog.d("FloatingNotifyView", "onAnimationEnd");
                // A widening has just finished: the pill holds at full width for animGap ms before
                // shrinking.
                if (w2 > 0) {
                    shrinkTopView(animGap, animDuraion100L * 2);

                    if (isNewAnim) {
                        TextView textView = findViewById(R.id.tips_view_text_title);
                        textView.setVisibility(VISIBLE);
                    }
                } else {
                    if (isLogin) {
                        if (!isNewAnim) {
                            FloatingTipsViewNew.this.drawRoundRect = false;
                            FloatingTipsViewNew.this.drawFloatCircleMenuWithBg = true;
                            FloatingTipsViewNew.this.invalidate();
                        }

                        // Login: after 600ms the view slides right over 500ms; onDraw does not
                        // double this phase.
                        translateView(600L, animDuraion100L * 5);
                    } else {
                        // The first narrowing of a normal message goes to the dot shrink. The flag
                        // then flips, so the end of the dot shrink (also a negative w2) leads to
                        // translateViewPath.
                        if (isSmaller) {
                            shrinkTopViewSmaller(600L, animDuraion100L * 2);
                            isSmaller = false;
                        } else {
                            // 500ms base, doubled in onDraw to 1000ms.
                            translateViewPath(600L, animDuraion100L * 5);
                        }
                    }
                }
            }
        });
        valueAnimator.setDuration(animDuraion);
        valueAnimator.start();
    }

    /**
     * Moves the view from (beginX, beginY) by (xTranslate, yTranslate) with setX, and with setY
     * only when yTranslate is non-zero; rectW and rectH hold rectF's width and height. At the end
     * it fires iTipShow if set. For a normal message it also clears tranlateVh, fires
     * iTipShowNorMsg and tears the views down.
     */
    private void startAnimationRoundRectTranslate(int beginX, int xTranslate, int beginY, int yTranslate, long animDuraion) {
        float rectW = rectF.right - rectF.left;
        float rectH = rectF.bottom - rectF.top;
        float endRectW = rectW - 40;
        float endRectH = rectH - 40;
        Point startPoint = new Point(beginX, beginY, rectW, rectH);
        Point endPoint = new Point(beginX + xTranslate, beginY + yTranslate, endRectW, endRectH);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPointTranslate = (Point) animation.getAnimatedValue();
                setX(currentPointTranslate.getX());

                if (yTranslate != 0) {
                    setY(currentPointTranslate.getY());
                }

                // A login slide does not redraw; a normal message redraws so that the dot stays
                // drawn at startR every frame.
                if (!isLogin) {
                    invalidate();
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (iTipShow != null) {
                    iTipShow.tipShowCallback();
                }

                if (!isLogin) {
                    tranlateVh = false;
                    if (iTipShowNorMsg != null) {
                        iTipShowNorMsg.tipShowCallback();
                    }
                    // Zero delay here, plus the 10ms post inside destroyViews().
                    destroyViews(0);
                }

            }
        });
        valueAnimator.setDuration(animDuraion);
        valueAnimator.start();
    }

    /**
     * After delay ms, enters the right-edge slide mode; drawRoundRect must be cleared because
     * it outranks the translate branch in onDraw.
     */
    private void translateView(long delay, final long duration) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawRoundRect = false;
                drawFloatCircleMenuWithBg = false;
                tranlatehorizon = true;
                tranlateVh = false;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    /**
     * After delay ms, enters the move-to-menu mode, clearing the higher-priority round-rect and
     * menu modes for the same reason.
     */
    private void translateViewPath(long delay, final long duration) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawRoundRect = false;
                tranlatehorizon = false;
                tranlateVh = true;
                drawFloatCircleMenuWithBg = false;
                animDuraion = duration;
                invalidate();
            }
        }, delay);
    }

    /**
     * Starts the login flow: derives the widened width from the message and starts the icon phase
     * with a 200ms base (400ms once onDraw doubles it). Example: a message measuring 150px with
     * endR 39 gives 150 + 19.5 + 26 = 195.5, stored as extraW 195.
     */
    @Override
    public void showLoginMessage(String tipsMsg, ITipShow iTipShow) {
        isLogin = true;
        this.iTipShow = iTipShow;
        this.tipsMsg = tipsMsg;
        // Title size in pixels, raised by 4 on DENSITY_XHIGH displays before measuring.
        float textTitle = getResources().getDimensionPixelSize(R.dimen.tips_view_title);
        if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
            textTitle = textTitle + 4;
        }
        this.extraW = (int) (getTextWidth(this.tipsMsg, (int) textTitle) + endR / 3 * 2);

        // Keeps the pause longer than the current phase duration; with the defaults (1000 vs 100)
        // nothing changes, but an animGap of 100 would become 200.
        if (animGap <= animDuraion) {
            animGap = animDuraion * 2;
        }

        showTipsIcon(animDuraion100L * 2);
    }

    /**
     * Same sizing as showLoginMessage, but it clears isLogin, stores the callback in
     * iTipShowNorMsg and uses a 500ms base, so the icon phase runs 1000ms. This flow ends in
     * destroyViews.
     */
    @Override
    public void showNormalMessage(String tipsMsg, ITipShow iTipShow) {
        CrzyLog.d("FloatingNotifyView", "showNormalMessage");
        isLogin = false;
        this.iTipShowNorMsg = iTipShow;
        this.tipsMsg = tipsMsg;
        float textTitle = getResources().getDimensionPixelSize(R.dimen.tips_view_title);
        if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
            textTitle = textTitle + 4;
        }
        this.extraW = (int) (getTextWidth(this.tipsMsg, (int) textTitle) + endR / 3 * 2);

        showTipsIcon(animDuraion100L * 5);
    }

    /**
     * Posts destroyViews() after the given delay in ms.
     */
    private void destroyViews(long delay) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyViews();
            }
        }, delay);
    }

    /**
     * After 10ms, hides the root, detaches this view and removes the root from the window manager.
     * In the overlay path the root is the frameLayout added in attach2Window, so this removes the
     * whole overlay window.
     */
    @Override
    public void destroyViews() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentViewRoot != null) {
                    contentViewRoot.setVisibility(INVISIBLE);
                    contentViewRoot.removeView(FloatingTipsViewNew.this);
                }

                if (windowManager != null && contentViewRoot != null) {
                    windowManager.removeView(contentViewRoot);
                }
            }
        }, 10L);
    }

    /**
     * Sets the passed configuration's font scale to 1 and applies it to this view's Resources, so
     * that dimension-based text sizes ignore the system font scale. The argument is mutated, and
     * the same Resources object is returned.
     */
    public Resources updateConfig(Configuration configuration) {
        Resources resources = this.getResources();
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public static void dispose() {

    }

    /**
     * Collects an optional window manager and content root; build() constructs the view, which
     * attaches itself at once.
     */
    public static class Builder {
        private Context context;
        private ViewGroup contentViewRoot;
        private WindowManager windowManager;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Building adds the view, and with a window manager an overlay window too, so call it only
         * when the tip should appear.
         */
        public FloatingTipsViewNew build() {
            return new FloatingTipsViewNew(context, windowManager, contentViewRoot);
        }

        /**
         * Used as the parent only when the constructor ends up without a window manager; otherwise
         * attach2Window replaces it with its own overlay.
         */
        public Builder setContentViewRoot(ViewGroup contentViewRoot) {
            this.contentViewRoot = contentViewRoot;
            return this;
        }

        /**
         * Optional; when it is null, the constructor uses the context's window service.
         */
        public Builder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }
    }
}
