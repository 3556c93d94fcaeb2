/*
 * Plays a staged on-screen notification. A white circle grows and drops into place, widens into a
 * rounded pill showing a logo and the message, and shrinks back. It then either slides
 * horizontally or flies toward the position reported by SystemOverlayMenu, and removes itself.
 * Progress is kept in boolean mode flags plus the width and height fields: each stage's animator
 * end listener or postDelayed runnable updates them and calls invalidate, and onDraw picks a
 * branch and starts that stage's animator when the matching current-point field is null. Builder
 * constructs the view, which attaches itself at once, and showLoginMessage or showNormalMessage
 * starts the sequence.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.SystemOverlayMenu;
import com.talrolix.sdk.uitl.CrzyLog;

/**
 * The view is both the drawing surface and the holder of all animation state, so every stage runs
 * on the UI thread through invalidate, animators and postDelayed on this same instance.
 */
public class FloatingTipsView extends FrameLayout implements IFloatingNotifyView {

    /**
     * Sets fontScale to 1 on the passed Configuration, which mutates the caller's object, and
     * pushes it into this view's Resources, so sp-based dimensions read afterwards ignore the
     * system font size setting.
     */
    public Resources updateConfig(Configuration configuration) {
        Resources resources = getResources();
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Starting width in pixels for the pill animator; init sets it to the final circle diameter,
     * and each shrink stage overwrites it with the width the previous stage reached.
     */
    private int endW = 200;

    /**
     * Width delta added to endW by the pill animator; it is positive while widening to fit the
     * message and negated by shrinkTopView so the same animator code runs back.
     */
    private int extraW = 500;

    /**
     * Starting height and height delta for the pill animator; both stay 0 until
     * shrinkTopViewSmaller, so only that stage changes height and top margin.
     */
    private int endH = 0;

    private int extraH = 0;

    /**
     * Callback of the login message; the translate end listener calls it whenever it is non-null,
     * whatever isLogin is at that moment.
     */
    private IFloatingNotifyView.ITipShow iTipShow;

    /**
     * Callback of the normal message, called only on the non-login ending, just before removal.
     */
    private IFloatingNotifyView.ITipShow iTipShowNorMsg;

    /**
     * Placeholder radii; init replaces both with dimension resources before any drawing.
     */
    private float startR = 5.0F;

    private float endR = 90.0F;

    private boolean drawRoundRect = false;

    private boolean drawFloatCircleMenuWithBg = false;

    private boolean drawFloatCircleTranslate = false;

    private static final long animDuraion100L = 100L;

    /**
     * Duration the next animator started from onDraw will use; every stage writes it before
     * calling invalidate.
     */
    private long animDuraion = animDuraion100L;

    /**
     * Base delay between stages, e.g. the pill appears animGap * 2 = 2000 ms after the circle
     * finishes growing.
     */
    private long animGap = 1000L;

    /**
     * Selects the ending: true leads to the horizontal slide, false to the path flight and
     * self-removal.
     */
    private boolean isLogin = false;

    /**
     * The first collapse of a normal message goes through shrinkTopViewSmaller and clears this, so
     * the next collapse end goes to translateViewPath.
     */
    private boolean isSmaller = true;

    private String tipsMsg = "-";

    /**
     * Read once in displayInfo; at DENSITY_XHIGH every title size computation adds 4 to the size.
     */
    private int densityDPI;

    /**
     * Set by showTipsCircle; with it the title becomes visible after widening, and the horizontal
     * stage skips the logo bitmap.
     */
    private boolean isNewAnim = false;

    /**
     * Width target worked through: with endR 89 and a measured text of 300 px, getTextWidth
     * returns 300 + 44.5, plus 2/3 of 89 gives extraW 403.
     */
    @Override
    public void showLoginMessage(String msg, ITipShow iTipShow) {
        isLogin = true;
        this.iTipShow = iTipShow;
        this.tipsMsg = msg;
        float tipsViewTitle = getResources().getDimensionPixelSize(R.dimen.tips_view_title);
        if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
            tipsViewTitle += 4f;
        }
        extraW = (int) (getTextWidth(this.tipsMsg, (int) tipsViewTitle)+ endR/3*2);
        // Keeps the gap between stages larger than one animation, so a delayed stage change does
        // not land while the previous animator is still running; it compares against the duration
        // in force before showTipsCircle sets 500.
        if (animGap <= animDuraion) {
            animGap = animDuraion * 2;
        }

        showTipsCircle(500);
    }

    /**
     * Same width computation as the login path but leaves animGap unchanged, and stores the
     * callback in the separate normal-message field.
     */
    @Override
    public void showNormalMessage(String msg, ITipShow iTipShow) {
        CrzyLog.d("FloatingNotifyView", "showNormalMessage");
        isLogin = false;
        this.iTipShowNorMsg = iTipShow;
        this.tipsMsg = msg;
        float tipsViewTitle = getResources().getDimensionPixelSize(R.dimen.tips_view_title);
        if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
            tipsViewTitle += 4f;
        }
        extraW = (int) (getTextWidth(this.tipsMsg, (int) tipsViewTitle)+ endR/3*2);
        showTipsCircle(500);
    }

    /**
     * Only arms the first stage; the growth animator starts in onDraw, and only if currentPoint is
     * still null, so a repeated call on the same view redraws without restarting it.
     */
    public void showTipsCircle(long duration) {
        drawFloatCircleTranslate = true;
        animDuraion = duration;
        isNewAnim = true;
        invalidate();
    }

    private Context context;
    private WindowManager windowManager;
    private ViewGroup contentViewRoot;

    private Paint mPaint;
    private RectF rectF;
    private PaintFlagsDrawFilter mSetfil;

    private float startX = 0;

    private float startY = 0;

    private FrameLayout.LayoutParams layoutParams;

    private FrameLayout frameLayout;

    private WindowManager.LayoutParams layoutParamsWm;

    /**
     * fontScale is normalized before init so the dimension reads there already use scale 1; a null
     * windowManager falls back to the context's window service before attaching.
     */
    private FloatingTipsView(Context context, WindowManager windowManager, ViewGroup contentViewRoot) {
        super(context);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.fontScale != 1) {//非默认值
            updateConfig(configuration);
        }
        this.context = context;
        if (windowManager == null) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            this.windowManager = windowManager;
        }
        this.contentViewRoot = contentViewRoot;
        init();
        attach2Window();
    }

    /**
     * endR is reduced by 1 before endW is derived, so the pill starts exactly as wide as the grown
     * circle's diameter, e.g. endR 89 gives endW 178.
     */
    private void init() {
        CrzyLog.d("FloatingNotifyView", "init");
        startR = getResources().getDimension(R.dimen.top_tips_start_radius);
        endR = getResources().getDimension(R.dimen.top_tips_end_radius);
        endR = endR - 1;
        endW = (int) (endR * 2);
        extraW = (int) getResources().getDimension(R.dimen.top_tips_width_extra);
        endH = 0;
        extraH = 0;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        // Adds bitmap filtering when the logo bitmap is scaled into rectF in drawRoundRectBg.
        mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        displayInfo();
    }

    private void displayInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        densityDPI = dm.densityDpi;
    }

    /**
     * startX and startY stay 0, so rectF always covers the whole view; it is null until the first
     * layout pass, and every draw routine reads it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rectF = new RectF(startX, startY, w, h);

    }

    /**
     * Branch order matters: the pill mode wins over the translate modes, which win over the logo
     * overlay, and the circle growth runs only when no other mode is set. A branch starts its
     * animator only when its point field is null; later invalidates from that animator just
     * redraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawRoundRect) {
            if (currentPointRoundRect == null) {
                drawRoundRect(canvas);
                // Login collapses keep the height fixed, so the width-only overload is used; the
                // normal path passes heights so shrinkTopViewSmaller can also shrink vertically.
                if (isLogin) {
                    startAnimationRoundRect(endW, extraW, animDuraion);
                } else {
                    startAnimationRoundRect(endW, extraW, endH, extraH, animDuraion);
                }
            } else {
                drawRoundRect(canvas);
            }
        } else if (tranlatehorizon || tranlateVh) {
            if (currentPointTranslate == null) {
                if (tranlatehorizon) {
                    // drawCircle(canvas) reads currentPoint, so the radius stays at the last value
                    // of the growth animation.
                    if (!isNewAnim) {
                        drawRoundRectBg(canvas);
                    } else {
                        drawCircle(canvas);
                    }
                    int width = this.getWidth();
                    // Distance that puts the view's right edge on the parent's right edge, e.g.
                    // parent 1080, x 400 and width 178 give 502, moving X from 400 to 902.
                    final int xTranslate = (int) (contentViewRoot.getWidth() - getX() - width);
                    startAnimationRoundRectTranslate((int) getX(), xTranslate, animDuraion);
                } else if (tranlateVh) {
                    drawCircle(canvas, startR);
                    int endX;
                    int endY;
                    // Target x: a menu at or left of 0 sends the view to the right side, a menu at
                    // the right edge sends it to 0, otherwise to the menu's absolute x. E.g.
                    // parent 1080, window width 150, posX 930 gives endX 0.
                    if (SystemOverlayMenu.getWindowPosX() <= 0) {
                        endX = contentViewRoot.getWidth() - SystemOverlayMenu.getWindowW();
                    } else if (SystemOverlayMenu.getWindowPosX() >= contentViewRoot.getWidth() - SystemOverlayMenu.getWindowW()) {
                        endX = 0;
                    } else {
                        endX = Math.abs(SystemOverlayMenu.getWindowPosX());
                    }
                    endY = SystemOverlayMenu.getWindowPosY();
                    int centerX = (int) (getX() + getWidth() / 2);
                    int centerY = (int) (getY() + getWidth() / 2);
                    // Nudges the target to the menu's center, 5 px inward or outward by side, e.g.
                    // endX 0 with window width 150 becomes 70; y is moved by half the width minus
                    // 20.
                    if (endX <= 0) {
                        endX += SystemOverlayMenu.getWindowW() / 2  - 5;
                    } else {
                        endX += SystemOverlayMenu.getWindowW() / 2 + 5;
                    }
                    endY += SystemOverlayMenu.getWindowW() / 2 - 20;

                    final int xTranslate = endX - centerX;
                    final int yTranslate = endY - centerY;
                    // The vertical flight runs twice the stage duration, e.g. 1000 ms for the 500
                    // ms set by translateViewPath.
                    startAnimationRoundRectTranslate((int) getX(), xTranslate, (int) getY(), yTranslate, animDuraion * 2);
                }
            } else {
                // While a translate animator runs, the horizontal mode redraws the logo only
                // without isNewAnim, and the path mode keeps a circle of radius startR.
                if (tranlatehorizon) {
                    if (!isNewAnim) {
                        drawRoundRectBg(canvas);
                    }
                } else {
                    drawCircle(canvas, startR);
                }
            }
        } else if (drawFloatCircleMenuWithBg) {
            drawCircle(canvas);
            drawRoundRectBg(canvas);
        } else {
            if (drawFloatCircleTranslate) {
                if (currentPoint == null) {
                    // currentPoint is seeded before drawCircle because that overload reads its x
                    // as the radius.
                    currentPoint = new Point(startR, startR, 0, 0);
                    drawCircle(canvas);
                    int tipsMargin = getContext().getResources().getDimensionPixelSize(R.dimen.top_tips_margin);
                    // The growth animator also moves the view down: top_tips_margin is its endY,
                    // which the update listener applies with setY.
                    startCircleScaleTranslateAnimation(startR, endR, 0, 0, 0, tipsMargin, animDuraion);
                } else {
                    drawCircle(canvas);
                }
            }
        }
    }

    /**
     * Radius comes from currentPoint, so callers must only use this after the growth stage has
     * seeded it.
     */
    private void drawCircle(Canvas canvas) {
        drawCircle(canvas, currentPoint.getX());
    }

    /**
     * The circle is centered in rectF; the growth animator sizes the view to twice the radius so
     * the circle fits exactly.
     */
    private void drawCircle(Canvas canvas, float rx) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(rectF.right / 2, rectF.bottom / 2, rx, paint);
    }

    private void drawRoundRect(Canvas canvas) {
        // Corner radii of 100 exceed half the height for small views, and Canvas clamps them,
        // giving fully rounded pill ends.
        canvas.drawRoundRect(rectF, 100, 100, mPaint);
    }

    private void drawRoundRectBg(Canvas canvas) {
        // The logo is stretched to fill rectF, with the draw filter adding bitmap filtering for
        // the scaling.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.talrolix_logo);
        canvas.setDrawFilter(mSetfil);
        canvas.drawBitmap(logo, null, rectF, mPaint);
    }

    /**
     * Each field is null while its stage is waiting to start and holds the latest animated value
     * after that; stage setters reset them to null to request a restart.
     */
    private Point currentPoint;
    private Point currentPointRoundRect;
    private Point currentPointTranslate;


    /**
     * 水平平移
     */
    private boolean tranlatehorizon = false;
    /**
     * 垂直向下降低路径进入收纳盒
     */
    private boolean tranlateVh = false;

    private void startCircleScaleTranslateAnimation(final float startR, final float endR, final float beginX, final float beginY, final float endX, final float endY, final long duraion) {
        // Radius grows from startR to endR while the layout size follows at twice the radius, e.g.
        // 10x10 up to 178x178 for radii 5 and 89.
        Point startPoint = new Point(startR, startR, beginX, beginY);
        Point endPoint = new Point(endR, endR, endX, endY);
        ValueAnimator valueAnimatorCircle = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimatorCircle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (Point) animation.getAnimatedValue();
                layoutParams.width = (int) currentPoint.getX() * 2;
                layoutParams.height = (int) currentPoint.getY() * 2;
                setLayoutParams(layoutParams);
                setY(currentPoint.getH());
                invalidate();
            }
        });
        valueAnimatorCircle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once grown, a RelativeLayout with the logo and a hidden title is added, then the
                // pill stage is scheduled after animGap * 2.
                RelativeLayout rl_tips_parent = new RelativeLayout(context);
                // Icon side endR * 2 - 50 with a 25 px left margin leaves 25 px on each side
                // inside the initial width of 2 * endR.
                RelativeLayout.LayoutParams lp_icon = new RelativeLayout.LayoutParams((int) (endR * 2 - 50), (int) (endR * 2 - 50));
                lp_icon.setMargins(25, 0, 0, 0);
                lp_icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp_icon.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView tips_iv_logo = new ImageView(context);
                tips_iv_logo.setId(R.id.tips_view_icon);
                Drawable talrolixLogo = getResources().getDrawable(R.drawable.talrolix_logo);
                talrolixLogo.setBounds(0, 0, (int) (endR * 2 - 10), (int) (endR * 2 - 10));
                tips_iv_logo.setImageDrawable(talrolixLogo);
                tips_iv_logo.setLayoutParams(lp_icon);
                rl_tips_parent.addView(tips_iv_logo);

                RelativeLayout.LayoutParams lp_tv_title = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp_tv_title.setMargins((int) (endR / 3), 0, (int) endR / 3, 0);
                lp_tv_title.addRule(RelativeLayout.CENTER_VERTICAL);
                lp_tv_title.addRule(RelativeLayout.RIGHT_OF, tips_iv_logo.getId());
                TextView tips_tv_title = new AppCompatTextView(context);
                tips_tv_title.setId(R.id.tips_view_text_title);
                tips_tv_title.setTextColor(Color.BLACK);
                // Hidden until the widening animator ends with isNewAnim set, so the text does not
                // show in a circle too narrow for it.
                tips_tv_title.setVisibility(View.GONE);
                tips_tv_title.setSingleLine(true);
                tips_tv_title.setEllipsize(TextUtils.TruncateAt.END);
                float tipsViewTitle = getResources().getDimension(R.dimen.tips_view_title);
                if (densityDPI == DisplayMetrics.DENSITY_XHIGH) {
                    tipsViewTitle += 4f;
                }
                tips_tv_title.setTextSize(tipsViewTitle);
                tips_tv_title.setGravity(Gravity.CENTER_VERTICAL);
                tips_tv_title.setText(tipsMsg);
                tips_tv_title.setLayoutParams(lp_tv_title);
                rl_tips_parent.addView(tips_tv_title);
                addView(rl_tips_parent);

                // Hands control to the pill stage with a 500 ms animation after the delay.
                showTopsView(tipsMsg, animGap * 2, 500);
            }
        });
        valueAnimatorCircle.setDuration(duraion);
        valueAnimatorCircle.start();

    }

    private void startAnimationRoundRect(final int endX, final int extraX, final long duraion) {
        CrzyLog.d("FloatingNotifyView", "startAnimationRoundRect 1 extraW = " + extraX);
        // Heights of 0 make the update listener skip height and margin changes.
        startAnimationRoundRect(endX, extraX, 0, 0, duraion);
    }

    /**
     * Width goes from endX to endX + extraX. Trace for a normal message with startR 5 and endR 89:
     * widen 178 to 581, shrink 581 to 178, then shrinkTopViewSmaller goes from 178x178 to 10x10,
     * then translateViewPath.
     */
    private void startAnimationRoundRect(final int endX, final int extraX, final int endY, final int extraY, final long duraion) {
        CrzyLog.d("FloatingNotifyView", "startAnimationRoundRect");
        Point startPoint = new Point(endX, endY);
        Point endPoint = new Point(endX + extraX, endY + extraY);
        ValueAnimator valueAnimatorCircle = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimatorCircle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPointRoundRect = (Point) animation.getAnimatedValue();
                int orinW = layoutParams.width;
                // orinH holds the previous height, used for the margin correction below.
                int orinH = layoutParams.height;
                layoutParams.width = (int) currentPointRoundRect.getX();
                // Height changes only when the target height is nonzero; the top margin moves by
                // half the height change, keeping the center still, e.g. height 178 to 170 raises
                // topMargin by 4.
                if (endY + extraY != 0) {
                    layoutParams.height = (int) currentPointRoundRect.getY();
                    layoutParams.topMargin = layoutParams.topMargin - ((layoutParams.height - orinH) / 2);
                }
                setLayoutParams(layoutParams);
                invalidate();
            }
        });
        valueAnimatorCircle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CrzyLog.d("FloatingNotifyView", "onAnimationEnd");
                // A positive delta means widening just finished; a zero or negative one means a
                // collapse finished.
                if (extraX > 0) {
                    shrinkTopView(animGap * 2, 500);
                    if (isNewAnim) {
                        findViewById(R.id.tips_view_text_title).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isLogin) {
                        if (!isNewAnim) {
                            drawRoundRect = false;
                            drawFloatCircleMenuWithBg = true;
                            invalidate();
                        }
                        // Login ending: the horizontal slide follows after animGap + 200 ms.
                        translateView(animGap + 200, 500);
                    } else {
                        if (isSmaller) {
                            shrinkTopViewSmaller(animGap, 500);
                            isSmaller = false;
                        } else {
                            translateViewPath(animGap, 500);
                        }
                    }
                }
            }
        });
        valueAnimatorCircle.setDuration(duraion);
        valueAnimatorCircle.start();

    }

    private void shrinkTopView(long delay, long animDuraion) {
        shrinkTopView(delay, animDuraion, 0);
    }

    /**
     * @param delay         延迟时间
     * @param animDuraion   动画持续时间
     */
    private void shrinkTopView(long delay, final long animDuraion, final int compatibility) {
        CrzyLog.d("FloatingNotifyView", "shrinkTopView ");
        // The title fades out over 250 ms and stays hidden through fillAfter, while the pill
        // animator restarts from the reached width with the delta negated, e.g. 581 and -403.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(250);
                alphaAnimation.setFillAfter(true);
                findViewById(R.id.tips_view_text_title).startAnimation(alphaAnimation);

                currentPointRoundRect = null;
                drawRoundRect = true;
                //先将起始宽度置为当前宽度
                endW = endW + extraW;
                extraW = -extraW;
                endH = 0;
                extraH = 0;
                FloatingTipsView.this.animDuraion = animDuraion;
                invalidate();
            }
        }, delay);
    }

    /**
     * 具备缩小功能的消息提示
     */
    private void shrinkTopViewSmaller(long delay, long duraion) {
        // The trailing 0 is passed unchanged to the three-argument overload.
        shrinkTopViewSmaller(delay, duraion, 0);
    }

    /**
     * @param delay         延迟时间
     * @param duraion       动画持续时间
     */
    private void shrinkTopViewSmaller(long delay, final long duraion, final int compatibility) {
        CrzyLog.d("FloatingNotifyView", "shrinkTopView ");
        // The icon is hidden and both dimensions target 2 * startR from a height of 2 * endR, e.g.
        // endW 178 and extraW -168 with startR 5 and endR 89.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.tips_view_icon).setVisibility(View.GONE);

                currentPointRoundRect = null;
                //先将起始宽度置为当前宽度
                endW = endW + extraW;
                extraW = -(int) (endW - startR * 2);
                endH = (int) (endR * 2);
                extraH = -(endH - (int) (startR * 2));
                drawRoundRect = true;
                animDuraion = duraion;
                invalidate();
            }
        }, delay);
    }

    /**
     * Clears the pill and overlay modes and enables the horizontal mode, so onDraw starts the
     * slide on the next draw.
     */
    private void translateView(long delay, final long animDuraion) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                drawRoundRect = false;
                drawFloatCircleMenuWithBg = false;
                tranlatehorizon = true;
                tranlateVh = false;
                FloatingTipsView.this.animDuraion = animDuraion;
                invalidate();
            }
        }, delay);
    }

    /**
     * Enables the path mode instead, which onDraw turns into the flight toward the menu.
     */
    private void translateViewPath(long delay, final long animDuraion) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                drawRoundRect = false;
                tranlatehorizon = false;
                tranlateVh = true;
                drawFloatCircleMenuWithBg = false;
                FloatingTipsView.this.animDuraion = animDuraion;
                invalidate();
            }
        }, delay);
    }

    /**
     * Zero vertical values make the update listener leave Y unchanged.
     */
    private void startAnimationRoundRectTranslate(final int beginX, final int xTranslate, final long duration) {
        startAnimationRoundRectTranslate(beginX, xTranslate, 0, 0, duration);
    }

    private void startAnimationRoundRectTranslate(final int beginX, final int xTranslate, final int beginY, final int yTranslate, final long duraion) {
        float rectW = rectF.right - rectF.left;
        float rectH = rectF.bottom - rectF.top;
        // Both points also carry the rect size, with the end 40 px smaller in each dimension.
        Point startPoint = new Point(beginX, beginY, rectW, rectH);
        int endX = beginX + xTranslate;
        int endY = beginY + yTranslate;
        Point endPoint = new Point(endX, endY, rectW - 40, rectH - 40);
        ValueAnimator valueAnimatorCircle = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        valueAnimatorCircle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPointTranslate = (Point) animation.getAnimatedValue();
                FloatingTipsView.this.setX(currentPointTranslate.getX());
                if (yTranslate != 0) {
                    FloatingTipsView.this.setY(currentPointTranslate.getY());
                }
                // Only the non-login ending redraws during the move, keeping the startR circle
                // painted.
                if (!isLogin) {
                    invalidate();
                }
            }
        });
        valueAnimatorCircle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (iTipShow != null) {
                    iTipShow.tipShowCallback();
                }
                // The non-login ending clears the path mode, notifies, and removes the view;
                // destroyViews(0) still posts, so removal happens after this listener returns.
                if (!isLogin) {
                    tranlateVh = false;
                    if (iTipShowNorMsg != null) {
                        iTipShowNorMsg.tipShowCallback();
                    }
                    destroyViews(0);
                }
            }
        });
        valueAnimatorCircle.setDuration(duraion);
        valueAnimatorCircle.start();
    }

    /**
     * Measures at most 20 characters in portrait and 50 in landscape, e.g. a 30-character message
     * in portrait is sized by its first 20. It scales fontSize by scaledDensity and adds endR / 2
     * of padding.
     */
    public float getTextWidth(String text, int fontSize) {
        float allIncomeWidth = 0;
        int orientation = getResources().getConfiguration().orientation;
        int maxLength = 20;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxLength = 50;
            if (text.length() < 50) {
                maxLength = text.length();
            }
        }
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        TextPaint paint = new TextPaint();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.scaledDensity;// 获取当前像素密度
        paint.setTextSize(fontSize * density);// 设置大小
        // 文本宽度
        allIncomeWidth = paint.measureText(text);
        return allIncomeWidth + endR/2;
    }

    public static void dispose() {
    }


    /**
     * Starts at 1x1 so a size change occurs and rectF exists before the first draw; it is centered
     * horizontally below the action_button_margin offset.
     */
    private void attach2Window() {
        if (context == null) {
            return;
        }
        this.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        layoutParams = new FrameLayout.LayoutParams(1, 1);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // 将view向下平移
        int margin_tips = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_margin);
        layoutParams.topMargin = margin_tips;
        if (windowManager == null) {
            contentViewRoot.addView(this, layoutParams);
        } else {
            frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            layoutParamsWm = FloatingTipsView.getDefaultSystemWindowParams(context, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            windowManager.addView(frameLayout, layoutParamsWm);
            frameLayout.addView(this, layoutParams);
            this.contentViewRoot = frameLayout;
        }
    }

    /**
     * Full-size overlay params anchored top-center with an alpha-capable RGBA_8888 format;
     * short-edges cutout mode is copied only when the host activity already uses it.
     */
    public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context, int w, int h) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = 134480952;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isCutoutScreen(context)) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = w;
        params.height = h;
        return params;
    }


    /**
     * After 50 ms the container is hidden and this view removed from it; the container itself is
     * removed from the WindowManager when one is held.
     */
    @Override
    public void destroyViews() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentViewRoot != null) {
                    contentViewRoot.setVisibility(INVISIBLE);
                    contentViewRoot.removeView(FloatingTipsView.this);
                }
                if (windowManager != null && contentViewRoot != null) {
                    windowManager.removeView(contentViewRoot);
                }
            }
        }, 50);
    }

    /**
     * Posts the public removal after the given delay, so it runs after the current callback
     * completes.
     */
    private void destroyViews(long delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyViews();
            }
        }, delay);
    }

    /**
     * Expects an Activity context, since it reads the cutout mode from that activity's window
     * attributes.
     */
    private static boolean isCutoutScreen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Activity mActivity = (Activity) context;
            return (WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    == mActivity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        }
        return false;
    }

    /**
     * 消息提示tip
     */
    private void showTopsView(final String msg, long delay, long duration) {
        CrzyLog.d("FloatingNotifyView", "showTopsView 1");
        // Ends the circle stage and enables the pill mode; onDraw then starts the widening
        // animator because currentPointRoundRect is null.
        postDelayed(new Runnable() {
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
     * build constructs and attaches the view immediately, so both setters must be called before
     * it; an unset WindowManager is resolved from the context.
     */
    public static class Builder {
        private ViewGroup contentViewRoot;
        private WindowManager windowManager;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public FloatingTipsView build() {
            return new FloatingTipsView(context, windowManager, contentViewRoot);
        }

        public Builder setContentViewRoot(ViewGroup contentViewRoot) {
            this.contentViewRoot = contentViewRoot;
            return this;
        }

        public Builder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }
    }
}
