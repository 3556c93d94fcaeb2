/*
 * Shows a draggable floating button in the host activity's window and a circular menu of
 * sub-buttons around it. initFloatView builds the button and the menu, regTouch turns drags into
 * window moves and short taps at a side into menu toggles, and MoveAnimator slides the button
 * towards a side when a drag ends. A one-second timer fades and shifts the button after ten idle
 * seconds, and showFloatButton restores it on the next touch. setAngle re-aims the menu's fan from
 * the button's position, and every layout update copies x, y and width into static fields that
 * other code can read.
 */
package com.talrolix.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.circlemenulib.FloatingActionButtonN;
import com.talrolix.sdk.circlemenulib.FloatingActionMenuN;
import com.talrolix.sdk.circlemenulib.SubActionButton;
import com.talrolix.sdk.circlemenulib.animation.ScaleInAnimationHandler;
import com.talrolix.sdk.circlemenulib.animation.SlideInAnimationHandler;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.view.ISystemOverlaymenuDocker;
import com.talrolix.sdk.view.SystemOverlaymenuDocker;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SystemOverlayMenu implements ISystemOverlayMenu {

    private String TAG = "SystemOverlayMenu";
    /**
     * Raw screen coordinates of the last ACTION_DOWN; ACTION_UP measures the total finger travel
     * from them to tell a tap from a drag.
     */
    private int downX;
    private int downY;
    private FloatingActionButtonN rightLowerButton;
    private FloatingActionMenuN rightLowerMenu;
    /**
     * Static, so every instance shares it; it is taken from the activity in initFloatView and used
     * by all later layout updates.
     */
    private static WindowManager wManager;
    /**
     * Screen size in pixels, read once in initFloatView; the clamping in move, the side test in
     * isNearestRight and the zones in setAngle are all measured against it.
     */
    private int widthPhone;
    private int heightPhone;
    /**
     * Set once a drag really moves the button; ACTION_UP only snaps the button to a side when it
     * is set.
     */
    private boolean isMove = false;
    // 后续的click事件仍然会执行到抬手处，需要屏蔽掉
    private boolean isMenuItemClick = false;
    /**
     * Created in attachMenu after initFloatView; only the touch listener of rlSub6 feeds it
     * events, so it is needed only when a touch reaches that sub-button.
     */
    private GestureDetector mGestureDetector;
    /**
     * The button's window layout params; move, MoveAnimator and the hide and show animations all
     * change this one object and push it to the WindowManager.
     */
    private WindowManager.LayoutParams paramsX;
    private MoveAnimator mMoveAnimator;
    /**
     * Kept as fields so that refreshButton can reload their titles later.
     */
    private SubActionButton rlSub1, rlSub2, rlSub3, rlSub4, rlSub5, rlSub6;

    private ITalroLixSDKInner iTalroLixSDK = TalroLixSDKClient.getInstanceInternal();

    /**
     * Gets every touch event on the floating button while the menu is closed, and is told to hide
     * in onActivityResume.
     */
    private ISystemOverlaymenuDocker iSystemOverlaymenuDocker = new SystemOverlaymenuDocker.Builder(
            iTalroLixSDK.getContext()).build();

    /**
     * Replaced in initFloatView with the current orientation, and can be set from outside;
     * landscape moves the navigation-bar inset from the bottom bound to the right bound.
     */
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * When true, moves go through WindowManager.updateViewLayout; when false, the button is
     * positioned with setX and setY.
     */
    private boolean systemOverlay = true;

    /**
     * Set by a single tap on rlSub6 and consumed by the menu-closed listener, which then requests
     * a screen capture.
     */
    private boolean isActionCapture = false;

    /**
     * Minimum gap in milliseconds between two accepted taps on the floating button in onClick.
     */
    private long TIME_CLICK_MENU_ITEM = 700;

    /**
     * Set at the end of attachMenu and cleared by detachMenu; onActivityResume does nothing until
     * it is set.
     */
    private boolean isInitFloatView = false;

    /**
     * Set by every drag step and cleared in onActivityResume after the button has been sent to a
     * side.
     */
    private boolean isLastMove = false;

    /**
     * Side codes. Both hide/show and moveToEdge store RIGHT when isNearestRight is true and LEFT
     * otherwise, and the menu is told setIsLeft(mHintLocation == LEFT).
     */
    private int LEFT = 0;
    private int RIGHT = 1;

    private int mHintLocation = RIGHT;
    /**
     * Ends up equal to the latest mHintLocation after each moveToEdge; nothing else in this class
     * reads it.
     */
    private int mHintLocationx = RIGHT;
    /**
     * True while the button shows its faded and shifted state; it keeps hide and show from running
     * twice in a row.
     */
    private boolean isHided = false;
    /**
     * Handle of the idle timer built in initTimer; detachMenu releases it and sets it to null.
     */
    private Disposable mDisposable;

    /**
     * Returns the height in pixels of the system navigation bar resource, or 0 without a context.
     * If the platform has no such resource, getIdentifier returns 0 and getDimensionPixelSize
     * throws.
     */
    private int getNavigationBarHeight() {
        if (iTalroLixSDK.getContext() == null) {
            return 0;
        }
        Resources resources = iTalroLixSDK.getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    // 临界时间（最后一次悬浮按钮抬手时间到当前时间的间隙）
    private static long MENU_CLAP_TIME_GAP = 10 * 1000;
    /**
     * Time of the last touch on the button, or of initTimer; the idle timer measures its
     * ten-second gap from this.
     */
    private long lastActionFinishTime = 0;
    /**
     * Set on every hide request and cleared by showFloatButton; onClick swallows one tap while it
     * is set.
     */
    private boolean isHiding = false;

    /**
     * Horizontal shift in pixels used by the hide animation: half the button height, taken in
     * initTimer after layout so the height is no longer 0.
     */
    private int length;
    /**
     * Timestamps of the tap being handled and of the last accepted tap, used by the 700 ms filter
     * in onClick.
     */
    private long currentClickTime;
    private long preClickTime;

    /**
     * Static copies of the button's last x, y and width, updated by setWindowPosXY after each
     * layout change.
     */
    private static int windowPosX = 0;
    private static int windowPosY = 0;
    private static int windowPosW = 0;

    /**
     * The three getters return the values last saved by setWindowPosXY, or 0 before any button has
     * been built.
     */
    public static int getWindowPosX() {
        return windowPosX;
    }

    public static int getWindowPosY() {
        return windowPosY;
    }

    public static int getWindowW() {
        return windowPosW;
    }

    /**
     * Fades the button to half opacity and pushes its content half its height outward, towards the
     * side matching the stored location code. It runs from the idle timer when the menu is closed,
     * and does nothing while the button is already hidden.
     */
    private void hideFloatButton() {
        Log.d(TAG, "hideFloatButton");
        isHiding = true;
        if (rightLowerButton == null)
            return;
        // The first hide request after a tap is used up here to clear isClicking, so the button
        // stays visible; the next timer tick can hide it.
        if (isClicking) {
            isClicking = false;
            return;
        }

        // paramsX.x counts from the right edge, so an x below the middle is near the right; that
        // case is stored as RIGHT, otherwise as LEFT.
        int initialLocation = isNearestRight(rightLowerButton) ? RIGHT : LEFT;
        mHintLocation = initialLocation;
        if (!isHided && initialLocation == LEFT) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);

            Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);

            // Start and end deltas are the same, so the content is simply shifted by -length, and
            // fillAfter keeps the shift once the animation ends; showFloatButton's zero translate
            // undoes it.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    -length, -length, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setFillAfter(true);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // With the red spot enabled the whole container is animated so the dot moves with the
            // icon; otherwise only the icon is.
            if (rightLowerButton.isRedSpot()) {
                rightLowerButton.getFloatContentViewContainer().startAnimation(
                        animationSet);
            } else {
                rightLowerButton.getFloatContentViewImageIcon()
                        .startAnimation(animationSet);
            }

            // paramsX itself is unchanged; the update pushes the current params again and
            // refreshes the static position copies.
            wManager.updateViewLayout(rightLowerButton, paramsX);
            setWindowPosXY(paramsX);
            isHided = true;
        } else if (!isHided && initialLocation == RIGHT) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);

            Animation alphaAnimation = new AlphaAnimation(1, 0.5f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setFillAfter(true);

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    length, length, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setFillAfter(true);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (rightLowerButton.isRedSpot()) {
                rightLowerButton.getFloatContentViewContainer().startAnimation(
                        animationSet);
            } else {
                rightLowerButton.getFloatContentViewImageIcon()
                        .startAnimation(animationSet);
            }
            wManager.updateViewLayout(rightLowerButton, paramsX);
            setWindowPosXY(paramsX);
            isHided = true;
        }
    }

    /**
     * Builds the floating button and its menu. Needs both a context and an activity; if either is
     * null it returns before building anything, so rightLowerButton keeps its previous value.
     */
    private void initFloatView() {
        if (iTalroLixSDK.getContext() == null) {
            return;
        }

        if (iTalroLixSDK.getActivity() == null) {
            return;
        }
        Configuration mConfiguration = iTalroLixSDK.getContext().getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation;
        // The menu fans over 180 to 270 degrees in portrait and 90 to 180 in landscape; setAngle
        // later replaces these once the button has a position.
        int startAngle = 180;
        int endAngle = 270;
        this.orientation = Configuration.ORIENTATION_PORTRAIT;
        boolean landscapeMode = false;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {// 判断屏幕方向为横向
            startAngle = 90;
            endAngle = 180;
            this.orientation = Configuration.ORIENTATION_LANDSCAPE;
            landscapeMode = true;
        }

        widthPhone = CrzyUtils.getScreenWidth(iTalroLixSDK.getContext());
        heightPhone = CrzyUtils.getScreenHeight(iTalroLixSDK.getContext());

        // Taken from the activity rather than from the system, so the button lives in the host
        // activity's window.
        wManager = iTalroLixSDK.getActivity().getWindowManager();

        paramsX = FloatingActionButtonN.Builder
                .getDefaultSystemWindowParams(iTalroLixSDK.getContext());
        // Fixes the button at 52 dp square; for example, at a density of 3 that is 156 px.
        paramsX.width = CrzyUtils.dp2px(iTalroLixSDK.getContext(), 52F);
        paramsX.height = CrzyUtils.dp2px(iTalroLixSDK.getContext(), 52F);

        ImageView fabIconNew = new ImageView(iTalroLixSDK.getContext());
        fabIconNew.setId(R.id.circle_view_image);
        fabIconNew
                .setImageDrawable(iTalroLixSDK.getContext().getResources()
                        .getDrawable(R.drawable.ic_action_crazy_bt));
        // The red spot is turned on here; hide and show check it to pick which child view to
        // animate.
        rightLowerButton = new FloatingActionButtonN.Builder(
                iTalroLixSDK.getContext()).setContentView(fabIconNew)
                .setBackgroundDrawable(R.drawable.rectangle_transparent)
                .setSystemOverlay(systemOverlay).setLayoutParams(paramsX)
                .setLandscape(landscapeMode)
                .setPosition(FloatingActionButtonN.POSITION_TOP_RIGHT)
                .setWindowManager(iTalroLixSDK.getActivity().getWindowManager())
                .setRedSpot(true).build();

        // Saves the initial x, y and width before any touch moves the button.
        setWindowPosXY(paramsX);

        // One builder makes all six sub-buttons; each chain sets the size, icon, red spot,
        // background and title again before build.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(
                iTalroLixSDK.getContext());
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                CrzyUtils.dip2px(iTalroLixSDK.getContext(), 30),
                CrzyUtils.dip2px(iTalroLixSDK.getContext(), 30));
        ImageView rlSubActionIcon1 = new ImageView(iTalroLixSDK.getContext());
        rlSubActionIcon1.setImageResource(R.drawable.ic_action_user);

        ImageView rlSubActionIcon2 = new ImageView(iTalroLixSDK.getContext());
        rlSubActionIcon2.setImageResource(R.drawable.ic_action_advisory);

        ImageView rlSubActionIcon3 = new ImageView(iTalroLixSDK.getContext());
        rlSubActionIcon3.setImageResource(R.drawable.ic_action_wallet);

        ImageView rlSubActionIcon4 = new ImageView(iTalroLixSDK.getContext());
        rlSubActionIcon4.setImageResource(R.drawable.ic_action_leaderboard);

        ImageView rlSubActionIcon5 = new ImageView(iTalroLixSDK.getContext());
        rlSubActionIcon5.setImageResource(R.drawable.ic_action_cs);

        ImageView rlSubActionIcon6 = new ImageView(iTalroLixSDK.getContext());
        rlSubActionIcon6.setImageResource(R.drawable.ic_action_ss);

        // Sub-buttons are 40 by 35 dip, with 30 by 30 dip icons inside.
        FrameLayout.LayoutParams buttonSize = new FrameLayout.LayoutParams(
                CrzyUtils.dip2px(iTalroLixSDK.getContext(), 40),
                CrzyUtils.dip2px(iTalroLixSDK.getContext(), 35));
        this.rlSub1 = itemBuilder
                .setLayoutParams(buttonSize)
                .setContentView(rlSubActionIcon1, contentParams)
                .setRedSpot(true)
                .setBackgroundDrawable(
                        iTalroLixSDK.getContext().getResources()
                                .getDrawable(R.drawable.rectangle_transparent))
                .setTitleText(
                        iTalroLixSDK.getContext().getResources()
                                .getString(R.string.menu_subaction_title_info))
                .build();
        this.rlSub2 = itemBuilder
                .setLayoutParams(buttonSize)
                .setContentView(rlSubActionIcon2, contentParams)
                .setRedSpot(true)
                .setBackgroundDrawable(
                        iTalroLixSDK.getContext().getResources()
                                .getDrawable(R.drawable.rectangle_transparent))
                .setTitleText(
                        iTalroLixSDK.getContext().getResources()
                                .getString(R.string.menu_subaction_title_game))
                .build();

        this.rlSub3 = itemBuilder
                .setLayoutParams(buttonSize)
                .setContentView(rlSubActionIcon3, contentParams)
                .setRedSpot(true)
                .setBackgroundDrawable(
                        iTalroLixSDK.getContext().getResources()
                                .getDrawable(R.drawable.rectangle_transparent))
                .setTitleText(
                        iTalroLixSDK.getContext().getResources()
                                .getString(R.string.menu_subaction_title_achive))
                .build();
        this.rlSub4 = itemBuilder
                .setLayoutParams(buttonSize)
                .setContentView(rlSubActionIcon4, contentParams)
                .setRedSpot(true)
                .setBackgroundDrawable(
                        iTalroLixSDK.getContext().getResources()
                                .getDrawable(R.drawable.rectangle_transparent))
                .setTitleText(
                        iTalroLixSDK.getContext().getResources()
                                .getString(R.string.menu_subaction_title_security))
                .build();
        this.rlSub5 = itemBuilder
                .setLayoutParams(buttonSize)
                .setContentView(rlSubActionIcon5, contentParams)
                .setRedSpot(true)
                .setBackgroundDrawable(
                        iTalroLixSDK.getContext().getResources()
                                .getDrawable(R.drawable.rectangle_transparent))
                .setTitleText(
                        iTalroLixSDK.getContext().getResources()
                                .getString(R.string.menu_subaction_title_customer_service))
                .build();
        this.rlSub6 = itemBuilder
                .setLayoutParams(buttonSize)
                .setContentView(rlSubActionIcon6, contentParams)
                .setRedSpot(true)
                .setBackgroundDrawable(
                        iTalroLixSDK.getContext().getResources()
                                .getDrawable(R.drawable.rectangle_transparent))
                .setTitleText(
                        iTalroLixSDK.getContext().getResources()
                                .getString(R.string.text_share))
                .build();

        // Each sub-button click sets isMenuItemClick so the next ACTION_MOVE on the floating
        // button is ignored, runs its SDK action, and toggles the menu to close it, telling it
        // first which side the button is on.
        this.rlSub1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMenuItemClick = true;
                iTalroLixSDK.userInfo();
                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
            }
        });

        this.rlSub2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMenuItemClick = true;
                iTalroLixSDK.newList();
                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
            }
        });

        // Unlike the other items, this one toggles the menu before calling taskCenter.
        this.rlSub3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMenuItemClick = true;

                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
                iTalroLixSDK.taskCenter();
            }
        });

        this.rlSub4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMenuItemClick = true;
                iTalroLixSDK.accountSetting();
                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
            }
        });

        this.rlSub5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMenuItemClick = true;
                iTalroLixSDK.customService(false);

                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
            }
        });

        // rlSub6 reacts to touches, not clicks: every event goes to mGestureDetector, and
        // FloatGestrueDoubleTouchListener decides on single taps.
        this.rlSub6.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // When the account asks to hide the capture button the menu holds five items without
        // rlSub6; otherwise it holds six. Items are added in the order rlSub1, rlSub3, rlSub2,
        // rlSub4, rlSub5, rlSub6, and setRedSpotNotice's indices follow this order.
        if (AccountManager.getInstance().getHideScreenCaptureBt()) {
            rightLowerMenu = new FloatingActionMenuN.Builder(
                    iTalroLixSDK.getContext(), true)
                    .addSubActionView(rlSub1,
                            rlSub1.getLayoutParams().width,
                            rlSub1.getLayoutParams().height)
                    .addSubActionView(rlSub3,
                            rlSub3.getLayoutParams().width,
                            rlSub3.getLayoutParams().height)
                    .addSubActionView(rlSub2,
                            rlSub2.getLayoutParams().width,
                            rlSub2.getLayoutParams().height)
                    .addSubActionView(rlSub4,
                            rlSub4.getLayoutParams().width,
                            rlSub4.getLayoutParams().height)
                    .addSubActionView(rlSub5,
                            rlSub5.getLayoutParams().width,
                            rlSub5.getLayoutParams().height)
                    .setAnimationHandler(new SlideInAnimationHandler())
                    .setAnimationHandlerBg(new ScaleInAnimationHandler())
                    .setStartAngle(startAngle).setEndAngle(endAngle)
                    .setWindowManager(rightLowerButton.getWindowManager())
                    .setStartAngle(Constant.safeInsect)
                    .attachTo(rightLowerButton).build();
        } else {
            rightLowerMenu = new FloatingActionMenuN.Builder(
                    iTalroLixSDK.getContext(), true)
                    .addSubActionView(rlSub1,
                            rlSub1.getLayoutParams().width,
                            rlSub1.getLayoutParams().height)
                    .addSubActionView(rlSub3,
                            rlSub3.getLayoutParams().width,
                            rlSub3.getLayoutParams().height)
                    .addSubActionView(rlSub2,
                            rlSub2.getLayoutParams().width,
                            rlSub2.getLayoutParams().height)
                    .addSubActionView(rlSub4,
                            rlSub4.getLayoutParams().width,
                            rlSub4.getLayoutParams().height)
                    .addSubActionView(rlSub5,
                            rlSub5.getLayoutParams().width,
                            rlSub5.getLayoutParams().height)
                    .addSubActionView(rlSub6,
                            rlSub6.getLayoutParams().width,
                            rlSub6.getLayoutParams().height)
                    .setAnimationHandler(new SlideInAnimationHandler())
                    .setAnimationHandlerBg(new ScaleInAnimationHandler())
                    .setStartAngle(startAngle).setEndAngle(endAngle)
                    .setWindowManager(rightLowerButton.getWindowManager())
                    .setStartAngle(Constant.safeInsect)
                    .attachTo(rightLowerButton).build();
        }
        // Take the pending screen capture once the menu has closed
        rightLowerMenu
                .setStateChangeListener(new FloatingActionMenuN.MenuStateChangeListener() {
                    @Override
                    public void onMenuOpened(FloatingActionMenuN menu) {
                    }

                    @Override
                    public void onMenuClosed(FloatingActionMenuN menu) {
                        // The capture starts only once the menu has closed, and a further 700 ms
                        // later, probably so the menu is off screen first; the flag is cleared so
                        // only one capture runs per tap.
                        if (isActionCapture) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    iTalroLixSDK.screenCapture();
                                }
                            }, 700);
                            isActionCapture = false;
                        }
                    }
                });
        CrzyLog.d(TAG, "Constant.safeInsect = " + Constant.safeInsect);
    }

    /**
     * Starts the idle check once the button has been laid out, and resets the idle clock so the
     * first hide comes ten seconds after attach at the earliest.
     */
    private void initTimer() {
        lastActionFinishTime = System.currentTimeMillis();

        // Read here and not in initFloatView because getHeight is 0 until the first layout; for a
        // 156 px button length is 78.
        length = rightLowerButton.getHeight() / 2;
        // The chain calls interval(1, 1, TimeUnit.SECONDS), maps each tick to a 0 or 1 flag, and
        // sends the flag to the consumer below, which does the hiding.
        mDisposable = Observable
                .interval(1, 1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long tick) throws Exception {
                        // 1 means at least MENU_CLAP_TIME_GAP ms have passed since the last touch
                        // and the button is not already hidden; for example, a touch at t = 0
                        // yields 1 from the tick at t >= 10000 ms.
                        if (System.currentTimeMillis() - lastActionFinishTime >= MENU_CLAP_TIME_GAP
                                && !isHided) {
                            return 1L;
                        }
                        return 0L;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        if (tick.longValue() == 0l)
                            return;

                        // An open menu keeps the button visible however long it has been idle.
                        if (!rightLowerMenu.isOpen()) {
                            hideFloatButton();
                        }
                    }
                });
    }

    /**
     * Gesture callbacks for rlSub6. A single tap closes the menu and marks a capture as pending,
     * with at most one accepted tap per second.
     */
    private class FloatGestrueDoubleTouchListener extends
            GestureDetector.SimpleOnGestureListener {
        private boolean isTaped = false;
        // 连续点击的间隔
        private long CD_TIME = 1000;
        private long lastClickTime = 0;
        private long currentClickTime = 0;

        @Override
        public boolean onDoubleTap(MotionEvent evt) {
            return true;
        }

        /**
         * Any tap on rlSub6 also sets isMenuItemClick, so the next move on the floating button is
         * ignored.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            isMenuItemClick = true;
            currentClickTime = System.currentTimeMillis();
            // Taps at t = 0, 600 and 1700 ms: 0 is accepted, 600 is within 1000 ms and is refused,
            // and 1700 is accepted because 1700 - 600 = 1100 > 1000.
            if (currentClickTime - lastClickTime > CD_TIME) {
                isTaped = false;
            } else {
                isTaped = true;
            }
            // Updated for refused taps too, so tapping repeatedly faster than once a second keeps
            // every tap after the first one refused.
            lastClickTime = currentClickTime;

            if (isTaped) {
                CrzyLog.d(TAG, "截图冷却");
                return false;
            } else {
                // The flag is set before the toggle, so the menu-closed listener sees it when the
                // menu closes.
                isActionCapture = true;
                if (rightLowerMenu != null) {
                    rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                    rightLowerMenu.toggle(true);
                }
                return true;
            }
        }

    }

    /**
     * Raw position of the previous ACTION_MOVE; each drag step moves the button by the change
     * since then.
     */
    private int lastX, lastY;

    /**
     * Moves the button by one drag step and keeps it on screen. x changes opposite to the finger:
     * a move of +30 px lowers paramsX.x by 30. y follows the finger.
     */
    private void move(View view, int deltaX, int deltaY, WindowManager wm) {
        int insectBottom = getNavigationBarHeight() + Constant.safeInsect;
        int insectRight = 0;

        // In portrait the navigation bar and safeInsect widen the lower bound for y; in landscape
        // they widen the upper bound for x instead.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            insectRight = getNavigationBarHeight() + Constant.safeInsect;
            insectBottom = 0;
        }

        // x is kept in [0, widthPhone - width + insectRight]: with a width of 1080, a 156 px
        // button and no inset the limit is 924, so x = 900 with deltaX = -50 gives 950 and is
        // clamped to 924.
        if (paramsX.x - deltaX <= 0) {
            paramsX.x = 0;
        } else if (paramsX.x - deltaX >= widthPhone - view.getWidth()
                + insectRight) {
            paramsX.x = widthPhone - view.getWidth() + insectRight;
        } else if (paramsX.x - deltaX > 0
                && paramsX.x - deltaX <= widthPhone - view.getWidth()
                + insectRight) {
            paramsX.x = paramsX.x - deltaX;
        }

        // y is kept in [0, heightPhone - height + insectBottom] the same way, and an out-of-range
        // step is clamped to the nearer end.
        if (paramsX.y + deltaY <= 0) {
            paramsX.y = 0;
        } else if (paramsX.y + deltaY >= heightPhone - view.getHeight()
                + insectBottom) {
            paramsX.y = heightPhone - view.getHeight() + insectBottom;
        } else if (paramsX.y + deltaY > 0
                && paramsX.y + deltaY < heightPhone - view.getHeight()
                + insectBottom) {
            paramsX.y = paramsX.y + deltaY;
        }

        // setWindowPosXY runs only on the WindowManager path, so the static position fields are
        // not updated in the setX/setY mode.
        if (systemOverlay) {
            wm.updateViewLayout(view, paramsX);
            setWindowPosXY(paramsX);
        } else {
            rightLowerButton.setX(paramsX.x);
            rightLowerButton.setY(paramsX.y);
        }
    }

    /**
     * Handles a tap at a side of the screen by toggling the menu 100 ms later. It can also refuse
     * the tap.
     */
    private void onClick() {
        isClicking = true;
        currentClickTime = System.currentTimeMillis();
        // Taps within 700 ms of the last accepted one are dropped, and preClickTime stays
        // unchanged, so the 700 ms counts from the last accepted tap.
        if (currentClickTime - preClickTime < TIME_CLICK_MENU_ITEM) {
            CrzyLog.d(TAG, "no toggle");
            return;
        } else {
            preClickTime = currentClickTime;

            CrzyLog.d(TAG, "toggle");

            CrzyLog.d(TAG, "isHiding = " + isHiding);

            // A hide request made since the last showFloatButton uses up this tap: the flag is
            // cleared and the menu is not toggled.
            if (isHiding) {
                isHiding = false;
                return;
            }

            // The delay leaves time for the touch sequence to finish first; exceptions from the
            // toggle are caught and printed, not thrown.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (rightLowerMenu != null) {
                            rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                            rightLowerMenu.toggle(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    /**
     * Installs the button's touch handler, which drives dragging, snapping to a side, tap
     * detection and closing the menu on outside touches. It returns true for every event, so the
     * button takes the whole stream.
     */
    private void regTouch() {
        rightLowerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The docker gets every event only while the menu is closed.
                if (!rightLowerMenu.isOpen()) {
                    iSystemOverlaymenuDocker.onFloatmenuTouchEvent(v, event);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastActionFinishTime = System.currentTimeMillis();

                        // downX/downY hold the gesture's start for the tap test; lastX/lastY are
                        // advanced by each move step.
                        downX = lastX = (int) event.getRawX();
                        downY = lastY = (int) event.getRawY();

                        // Any touch undoes the idle hide before the menu is re-aimed from the
                        // current position.
                        showFloatButton();
                        isMove = false;
                        setAngle(v, paramsX.x, paramsX.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!rightLowerMenu.isOpen()) {
                            // A single pending isMenuItemClick swallows exactly one move event and
                            // is cleared by it; later moves drag normally.
                            if (isMenuItemClick) {
                                isMenuItemClick = false;
                            } else {

                                lastActionFinishTime = System
                                        .currentTimeMillis();

                                isMove = true;
                                isLastMove = true;

                                int rawX = (int) event.getRawX();
                                int rawY = (int) event.getRawY();
                                // The delta is taken from the previous move event, not from the
                                // down position, so the steps add up to the real finger travel.
                                int deltaX = rawX - lastX;
                                int deltaY = rawY - lastY;

                                move(v, deltaX, deltaY, wManager);

                                lastX = (int) event.getRawX();
                                lastY = (int) event.getRawY();
                            }
                        }
                        break;
                    // A drag is snapped to a side by MoveAnimator; the menu angle is then updated
                    // for the position the button has at release.
                    case MotionEvent.ACTION_UP:
                        lastActionFinishTime = System.currentTimeMillis();

                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        int deltaX = rawX - downX;
                        int deltaY = rawY - downY;

                        int absDeltaX = Math.abs(deltaX);
                        int absDeltaY = Math.abs(deltaY);
                        // isMove is set only when a move step was applied, so a plain tap never
                        // starts the snap animation.
                        if (isMove && rightLowerButton != null) {
                            moveToEdge(v, wManager);
                        }
                        setAngle(v, paramsX.x, paramsX.y);
                        isMove = false;
                        CrzyLog.d(TAG, "paramsX.x = " + paramsX.x
                                + "view width = " + v.getWidth()
                                + " width = " + widthPhone);

                        // A tap counts only if the finger moved less than 20 px on both axes and
                        // the button is at x <= 0 or x >= widthPhone - width; for example, at x =
                        // 0 a release 5 px from the down point calls onClick, while at x = 400 it
                        // is ignored.
                        if (absDeltaX < 20
                                && absDeltaY < 20
                                && (paramsX.x <= 0 || paramsX.x >= (widthPhone - v
                                .getWidth()))) {
                            onClick();
                        }
                        break;
                    // A touch outside the button closes an open menu, after telling it which side
                    // the button is on.
                    case MotionEvent.ACTION_OUTSIDE:
                        lastActionFinishTime = System.currentTimeMillis();

                        if (rightLowerMenu != null && rightLowerMenu.isOpen()) {
                            rightLowerMenu.setIsLeft(mHintLocation == LEFT);
                            rightLowerMenu.toggle(true);
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Points the menu's fan away from the nearest screen corner or edge and moves the red spots to
     * match. Zones are measured from the largest allowed x (insectRight) and y (insectBottom),
     * with a 100 px corner margin; a position in no zone leaves the previous angles unchanged.
     */
    private void setAngle(View v, float x, float y) {
        if (rightLowerMenu == null)
            return;

        // In portrait the bottom bound includes the navigation bar and safeInsect; in landscape
        // those go to the right bound, the same insets move uses for clamping.
        int insectBottom = heightPhone - v.getHeight()
                + getNavigationBarHeight() + Constant.safeInsect;
        int insectRight = widthPhone - v.getWidth();

        // The orientation field is used, not the live configuration, so setOrientation changes
        // these bounds.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            insectBottom = heightPhone - v.getHeight();
            insectRight = widthPhone - v.getWidth() + getNavigationBarHeight()
                    + Constant.safeInsect;
        }

        // Corners are tested before edges: x = insectRight and y = 50 fall in the first zone,
        // giving 0 to 90 degrees, before the edge test at the third branch can match.
        if (x >= insectRight - 100 && x <= insectRight && y >= -100
                && y <= 100) {
            rightLowerMenu.updateAngle(0, 90);
            rightLowerButton.switchRedSpotPosition(true);
            rightLowerMenu.switchRedSpotPosition(true);
        } else if (x >= insectRight - 100 && x <= insectRight && y >= insectBottom - 100
                && y <= insectBottom) {
            rightLowerMenu.updateAngle(270, 360);
            rightLowerButton.switchRedSpotPosition(true);
            rightLowerMenu.switchRedSpotPosition(true);
        } else if (x >= insectRight - 2 && x <= insectRight + 2) {
            rightLowerMenu.updateAngle(315, 405);
            rightLowerButton.switchRedSpotPosition(true);
            rightLowerMenu.switchRedSpotPosition(true);
        } else if (x > -10 && x <= 100 && y >= insectBottom - 100
                && y <= insectBottom) {
            rightLowerMenu.updateAngle(180, 270);
            rightLowerButton.switchRedSpotPosition(false);
            rightLowerMenu.switchRedSpotPosition(false);
        } else if (x > -10 && x <= 100 && y > -10 && y <= 100) {
            rightLowerMenu.updateAngle(90, 180);
            rightLowerButton.switchRedSpotPosition(false);
            rightLowerMenu.switchRedSpotPosition(false);
        } else if (x >= -2 && x <= 2) {
            rightLowerMenu.updateAngle(135, 225);
            rightLowerButton.switchRedSpotPosition(false);
            rightLowerMenu.switchRedSpotPosition(false);
        }
    }

    /**
     * Reverses hideFloatButton when the button is hidden: opacity goes from 0.5 back to 1 in 100
     * ms and a zero translate clears the stored shift. It clears isHiding even when nothing was
     * hidden.
     */
    private void showFloatButton() {
        isHiding = false;

        if (rightLowerButton == null)
            return;

        int initialLocation = isNearestRight(rightLowerButton) ? RIGHT : LEFT;
        mHintLocation = initialLocation;
        if (isHided && initialLocation == LEFT) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);

            // The fade back takes 100 ms against 300 ms for the hide, so the button reacts quickly
            // to touch.
            Animation alphaAnimation = new AlphaAnimation(0.5f, 1);
            alphaAnimation.setDuration(100);
            alphaAnimation.setFillAfter(true);

            // Both branches are the same; each keeps the side check so mHintLocation is refreshed
            // for the menu.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0, 0, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setFillAfter(true);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);

            if (rightLowerButton.isRedSpot())
                rightLowerButton.getFloatContentViewContainer().startAnimation(
                        animationSet);
            else
                rightLowerButton.getFloatContentViewImageIcon().startAnimation(
                        animationSet);
            wManager.updateViewLayout(rightLowerButton, paramsX);
            setWindowPosXY(paramsX);
            isHided = false;
        } else if (isHided && initialLocation == RIGHT) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);

            Animation alphaAnimation = new AlphaAnimation(0.5f, 1);
            alphaAnimation.setDuration(100);
            alphaAnimation.setFillAfter(true);

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    0, 0, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setFillAfter(true);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);

            if (rightLowerButton.isRedSpot())
                rightLowerButton.getFloatContentViewContainer().startAnimation(
                        animationSet);
            else
                rightLowerButton.getFloatContentViewImageIcon().startAnimation(
                        animationSet);

            wManager.updateViewLayout(rightLowerButton, paramsX);
            setWindowPosXY(paramsX);
            isHided = false;
        }
    }

    /**
     * Builds the button and menu, then starts with the button GONE; showMenuButton has to make it
     * visible. The idle timer waits for the first global layout, because initTimer needs the
     * button's real height.
     */
    @Override
    public void attachMenu() {
        CrzyLog.d(TAG, "attachMenu");

        initFloatView();
        mMoveAnimator = new MoveAnimator();

        // The button is attached hidden; only showMenuButton makes it visible.
        rightLowerButton.setVisibility(View.GONE);
        // The listener removes itself on its first call, so initTimer runs once per attach; if
        // detachMenu ran first, the null check skips it.
        rightLowerButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (rightLowerButton == null) {
                            return;
                        }
                        rightLowerButton.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        initTimer();
                    }

                });
        // mGestureDetector is created after regTouch and after rlSub6's listener; those listeners
        // read it only when touched, by which time it exists.
        regTouch();
        mGestureDetector = new GestureDetector(iTalroLixSDK.getContext()
                .getApplicationContext(), new FloatGestrueDoubleTouchListener());

        isInitFloatView = true;
    }

    /**
     * Removes the button, closes the menu without animation and releases the idle timer. The
     * fields are then set to null, so later hide or show calls return early.
     */
    @Override
    public void detachMenu() {
        CrzyLog.d(TAG, "detachMenu");

        if (rightLowerButton != null)
            rightLowerButton.detach();
        if (rightLowerMenu != null) {
            if (rightLowerMenu.isOpen())
                rightLowerMenu.close(false);
        }

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        // Cleared after the timer is released, so a tick handled in between still finds the
        // button.
        rightLowerButton = null;

        rightLowerMenu = null;

        mDisposable = null;
        isInitFloatView = false;
    }

    /**
     * Only changes visibility; the timer, the position and the menu state are kept.
     */
    @Override
    public void hideMenuButton() {
        CrzyLog.d(TAG, "hideMenuButton");
        if (rightLowerButton == null)
            return;

        if (rightLowerButton.getVisibility() == View.VISIBLE) {
            CrzyLog.d(TAG, "rightLowerButton hide");
            rightLowerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Compares paramsX.x, counted from the right edge, with the middle position, (widthPhone -
     * width) / 2: with 1080 and 156 that is 540 - 78 = 462, so x = 300 is true and x = 700 is
     * false.
     */
    protected boolean isNearestRight(View view) {
        if (view == null) {
            return false;
        }
        int middle = widthPhone / 2 - view.getWidth() / 2;
        return paramsX.x < middle;
    }

    /**
     * Sends the button to a side after a drag and stores the side code used for the menu and for
     * hide/show. The animation aims at the view's current Y, so only x moves.
     */
    protected void moveToEdge(View view, WindowManager wm) {
        final int bound = 100;
        float destinationX;
        if (isNearestRight(view)) {
            // For a near-right x the target is 300; otherwise it is -(widthPhone - 100 - width),
            // for example -(1080 - 100 - 156) = -824.
            destinationX = bound * 3;
        } else {
            destinationX = -(widthPhone - bound - view.getWidth());
        }
        float destinationY = view.getY();

        // Same mapping as hide and show: near-right is stored as RIGHT, else LEFT.
        int currentHintLocation = isNearestRight(view) ? RIGHT : LEFT;
        mHintLocation = currentHintLocation;

        // The two checks together leave mHintLocationx equal to currentHintLocation whichever side
        // was chosen.
        if (mHintLocationx != currentHintLocation
                && currentHintLocation == RIGHT) {
            mHintLocationx = currentHintLocation;

        }

        if (mHintLocationx != currentHintLocation
                && currentHintLocation == LEFT) {
            mHintLocationx = currentHintLocation;
        }

        // Reuses one MoveAnimator, so a new start replaces the previous target and start time.
        mMoveAnimator.start(view, destinationX, destinationY, wm);

        return;
    }

    // Animates the float button towards a destination over 400 ms
    protected class MoveAnimator implements Runnable {

        /**
         * Bound to the main looper, so the steps run on the UI thread wherever start is called.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private WindowManager wm;
        private float destinationX;
        private float destinationY;
        private long startingTime;
        private View view;

        /**
         * Animation version of the outer move, with the same bounds. Its third x branch applies
         * the step only when the current x, not the moved x, is strictly inside the range.
         */
        private void move(View view, int deltaX, int deltaY) {

            int insectBottom = getNavigationBarHeight() + Constant.safeInsect;
            int insectRight = 0;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                insectRight = getNavigationBarHeight() + Constant.safeInsect;
                insectBottom = 0;
            }

            if (paramsX.x - deltaX <= 0) {
                paramsX.x = 0;
            } else if (paramsX.x - deltaX >= widthPhone - view.getWidth()
                    + insectRight) {
                paramsX.x = widthPhone - view.getWidth() + insectRight;
            } else if (paramsX.x > 0
                    && paramsX.x < widthPhone - view.getWidth()
                    + insectRight) {
                // For example, with a limit of 924, x = 924 and deltaX = 10: 914 is not <= 0 and
                // not >= 924, and x is not < 924, so x stays at 924.
                paramsX.x = paramsX.x - deltaX;
            }

            if (paramsX.y + deltaY <= 0) {
                paramsX.y = 0;
            } else if (paramsX.y + deltaY >= heightPhone - view.getHeight()
                    + insectBottom) {
                paramsX.y = heightPhone - view.getHeight() + insectBottom;
            } else if (paramsX.y + deltaY > 0
                    && paramsX.y + deltaY < heightPhone - view.getHeight()
                    + insectBottom) {
                paramsX.y = paramsX.y + deltaY;
            }

            if (systemOverlay) {
                wm.updateViewLayout(view, paramsX);
                setWindowPosXY(paramsX);
            } else {
                rightLowerButton.setX(paramsX.x);
                rightLowerButton.setY(paramsX.y);
            }
        }

        /**
         * Removes any pending step; nothing in this class calls it.
         */
        private void stop() {
            handler.removeCallbacks(this);
        }

        /**
         * One frame: it moves part of the remaining way towards the target, re-aims the menu, and
         * posts itself again until 400 ms have passed.
         */
        @Override
        public void run() {
            Log.d("MoveAnimator", "MoveAnimator run");
            // The fraction grows from 0 to 1 over 400 ms and is capped at 1; 100 ms after start it
            // is 0.25.
            float percentage = Math
                    .min(1.0f,
                            (System.currentTimeMillis() - startingTime) / 400.0F);

            // The remaining distance is taken from the view's current X each frame and scaled by
            // the fraction; with a target of 300, X = 0 and 0.25 that is 75, which move then
            // subtracts from paramsX.x.
            int deltaX = (int) ((destinationX - view.getX()) * percentage);
            int deltaY = (int) ((destinationY - view.getY()) * percentage);

            move(view, deltaX, deltaY);
            setAngle(view, paramsX.x, paramsX.y);

            // The final frame uses the full remaining distance and is not posted again.
            if (percentage < 1.0f) {
                handler.post(this);
            } else {
                Log.d("MoveAnimator", "MoveAnimator end");
            }

        }

        /**
         * Resets the start time and posts the first frame; a new call replaces the target of a run
         * still in progress.
         */
        void start(View view, float x, float y, WindowManager wm) {
            this.destinationX = x;
            this.destinationY = y;
            this.view = view;
            this.wm = wm;
            this.startingTime = System.currentTimeMillis();
            handler.post(this);
        }
    }

    /**
     * Sets isMenuItemClick so that, once the activity is back, the first drag move on the button
     * is ignored.
     */
    @Override
    public void onActivityPause() {
        CrzyLog.d(TAG, "onActivityPause");
        isMenuItemClick = true;
    }

    /**
     * Clears the pause flag, snaps a button left mid-drag back to a side, closes the menu without
     * animation and hides the docker. All this only after attachMenu has run.
     */
    @Override
    public void onActivityResume() {
        CrzyLog.d(TAG, "onActivityResume isInitFloatView " + isInitFloatView
                + " isLastMove = " + isLastMove);
        isMenuItemClick = false;
        if (isInitFloatView) {
            // isLastMove is cleared after the snap, so only one resume follows each drag.
            if (isLastMove) {
                moveToEdge(rightLowerButton, wManager);
                isLastMove = false;
            }

            if (rightLowerMenu.isOpen())
                rightLowerMenu.close(false);

            iSystemOverlaymenuDocker.hideDocker();
        }

    }

    /**
     * Reloads each sub-button's title from resources, for example after the locale changes;
     * buttons that were never built are skipped.
     */
    @Override
    public void refreshButton() {
        if (rlSub1 != null) {
            rlSub1.setButtonText(iTalroLixSDK.getContext().getResources()
                    .getString(R.string.menu_subaction_title_info));
        }

        if (rlSub2 != null) {
            rlSub2.setButtonText(iTalroLixSDK.getContext().getResources()
                    .getString(R.string.menu_subaction_title_game));
        }

        if (rlSub3 != null) {
            rlSub3.setButtonText(iTalroLixSDK.getContext().getResources()
                    .getString(R.string.menu_subaction_title_achive));
        }

        if (rlSub4 != null) {
            rlSub4.setButtonText(iTalroLixSDK.getContext().getResources()
                    .getString(R.string.menu_subaction_title_security));
        }

        if (rlSub5 != null) {
            rlSub5.setButtonText(iTalroLixSDK.getContext().getResources()
                    .getString(R.string.menu_subaction_title_customer_service));
        }

        if (rlSub6 != null) {
            rlSub6.setButtonText(iTalroLixSDK.getContext().getResources()
                    .getString(R.string.text_share));
        }

    }

    /**
     * Only stores the value; the bounds in move and setAngle use it on their next call.
     */
    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Sets the main button's dot, then the dot of each listed menu item. A null or empty list
     * changes only the main dot, and nothing happens before the button and menu are built.
     */
    @Override
    public void setRedSpotNotice(boolean isShowNoticeInRightMenu,
                                 List<Boolean> isShowNoticeInSubMenuList) {
        if (rightLowerButton != null && rightLowerMenu != null) {
            rightLowerButton.setRedDotImage(isShowNoticeInRightMenu);
            if (isShowNoticeInSubMenuList != null
                    && isShowNoticeInSubMenuList.size() > 0) {
                // Index i goes straight to addRedSpots and follows the order items were added: 0
                // is rlSub1, 1 is rlSub3, 2 is rlSub2, then rlSub4, rlSub5, rlSub6.
                for (int i = 0; i < isShowNoticeInSubMenuList.size(); i++) {
                    rightLowerMenu
                            .addRedSpots(i, isShowNoticeInSubMenuList.get(i));
                }
            }
        }
    }

    /**
     * Does nothing before attachMenu or after detachMenu; changing visibility does not reset the
     * idle timer.
     */
    @Override
    public void showMenuButton() {
        CrzyLog.d(TAG, "showMenuButton");
        if (rightLowerButton == null)
            return;

        if (rightLowerButton.getVisibility() != View.VISIBLE) {
            CrzyLog.d(TAG, "rightLowerButton show");
            rightLowerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set by onClick and cleared by the next hideFloatButton, which then skips that one hide.
     */
    private boolean isClicking = false;

    /**
     * Copies x, y and width into the static fields; called after each WindowManager update of the
     * button.
     */
    public void setWindowPosXY(WindowManager.LayoutParams lp) {
        windowPosX = lp.x;
        windowPosY = lp.y;
        windowPosW = lp.width;
    }
}
