/*
 * Shows the call popup as a floating window added through WindowManager, and moves, fades, slides
 * out or hides it in response to touches and animations. The first onStartCommand builds the view
 * and window, collapses the status bar panels, makes the window focusable when TalkBack or an
 * accessory keyboard is active, then calls onCustomCreate; later starts only cancel a pending
 * hide. Drags move the window horizontally and fade it, a drag past 40% of the screen width or a
 * horizontal fling slides it out and stops the service, a downward drag past 256 px opens the
 * notification panel, and a tap that moves under 64 px calls launchFullScreen. The show and hide
 * animation flags make the touch listener ignore movement while they are set, and mIsPopupShowing
 * becomes true only when the show animation finishes. Empty protected hooks such as
 * onCreateCustomView, launchFullScreen and onShowPopup are called at fixed points in this flow.
 */
package com.android.incallui.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.SemStatusBarManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.R;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.wrapper.ReflectUtil;

public class HeadUpNotificationService extends Service {

    protected static final String LOG_TAG = "HeadUpNotificationService";

    /**
     * True only after the show animation ends; every hide path and onDestroy set it false, and
     * animateForHide relies on it to decide between animating and stopping directly.
     */
    protected boolean mIsPopupShowing;
    protected boolean mIsShowAnimationRunning;
    protected boolean mIsHideAnimationRunning;
    /**
     * Set on ACTION_DOWN and cleared once a move exceeds LAUNCH_FULL_SCREEN_THRESHOLD on either
     * axis, so ACTION_UP treats it as "was a tap".
     */
    protected boolean mDoLaunchFullScreen;
    /**
     * False while the show animation runs and true once it ends; it gates slide-out and whether a
     * panel-expanding drag stops the service.
     */
    protected boolean mCanSlideOut = true;
    protected Context mContext;
    /**
     * Movement in pixels beyond which a touch is no longer a tap, e.g. dx 70 clears
     * mDoLaunchFullScreen.
     */
    private static final int LAUNCH_FULL_SCREEN_THRESHOLD = 64;
    private static final float DEFAULT_PANEL_ALPHA = 1.0f;

    private WindowManager mWindowManager;
    private Window mWindow;
    private WindowManager.LayoutParams mWindowAttributes;

    private HeadUpNotificationView mHeadUpNotificationView;
    /**
     * Holds only the animateForHide animator so onStartCommand can end it if the service is
     * started again mid-hide.
     */
    private ObjectAnimator mMoveAnimator;

    private GestureDetector mGestureDetector;
    private boolean mIsFocused;

    private SemStatusBarManager mStatusBarManager;
    /**
     * Downward drag distance in pixels that opens the notification panel; alpha also fades
     * linearly over it, e.g. dy 128 gives alpha 0.5.
     */
    private static final int EXPAND_NOTIFICATIONS_PANEL_THRESHOLD = 256;

    /**
     * Minimum horizontal travel in pixels for a fling to dismiss the popup.
     */
    private static final int HORIZONTAL_FLING_THRESHOLD = 100;
    private int mMinFlingVelocity;

    /**
     * Raw screen coordinates of ACTION_DOWN and the window x at that moment; moves are measured
     * from these.
     */
    private float mStartPointX, mStartPointY;
    private int mViewPointX;
    /**
     * -1 means the popup has not been built; onStartCommand stores the first start id here and
     * stopSelfWithStartId resets it.
     */
    private int mStartId = -1;

    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(LOG_TAG, "onTouch " + event);

            // The gesture detector sees every event, even during animations, so fling detection
            // keeps a complete event stream.
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }

            // While either animation runs, events are consumed without moving or fading the
            // window.
            if (mIsShowAnimationRunning || mIsHideAnimationRunning) {
                Log.d(LOG_TAG, "Animation is running...");
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartPointX = event.getRawX();
                    mStartPointY = event.getRawY();
                    mViewPointX = mWindowAttributes.x;
                    mDoLaunchFullScreen = true;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // In desktop mode the popup cannot be dragged, though the gesture detector
                    // above can still fling it away.
                    if (DesktopModeManager.isDesktopMode()) {
                        break;
                    }

                    // Only the window x follows the finger; dy drives fading and panel expansion
                    // but never moves the window vertically.
                    int dx = (int) (event.getRawX() - mStartPointX);
                    int dy = (int) (event.getRawY() - mStartPointY);
                    mWindowAttributes.x = mViewPointX + dx;
                    float panelAlpha = DEFAULT_PANEL_ALPHA;

                    if (mWindowManager != null && mHeadUpNotificationView != null) {
                        float maxWidth = getMaxX();
                        float absX = Math.abs(mWindowAttributes.x);
                        // Horizontal case: dy is signed, so upward drags also land here. With a
                        // 1080 px wide screen, x 216 gives ratio 0.2 and alpha 0.8, while x 540
                        // gives ratio 0.5, which is past 0.4 and triggers slide-out.
                        if (absX > dy && absX > 0 && absX < maxWidth) {
                            float alphaRatio = absX / maxWidth;
                            if (mCanSlideOut && alphaRatio > 0.4f) {
                                boolean isNegative = (mWindowAttributes.x < 0);
                                animateForSlideOut(isNegative);
                                // Leaves the switch without updateViewLayout, so the slide-out
                                // animation takes over from the current position.
                                break;
                            }
                            panelAlpha = DEFAULT_PANEL_ALPHA - alphaRatio;
                        } else if (mCanSlideOut && dy > absX && dy > 0) {
                            panelAlpha = DEFAULT_PANEL_ALPHA
                                    - (float) dy / EXPAND_NOTIFICATIONS_PANEL_THRESHOLD;
                            if (panelAlpha < 0) {
                                panelAlpha = 0.0f;
                            }
                        }
                        mHeadUpNotificationView.setAlpha(panelAlpha);

                        // Opens the notification panel only for a mostly vertical downward drag
                        // with little horizontal drift; it stops the service only once the show
                        // animation has finished.
                        if (Math.abs(dy) > Math.abs(dx)
                                && Math.abs(dx) < EXPAND_NOTIFICATIONS_PANEL_THRESHOLD
                                && dy > EXPAND_NOTIFICATIONS_PANEL_THRESHOLD
                                && mStatusBarManager != null) {
                            mStatusBarManager.expandNotificationsPanel();
                            if (mCanSlideOut) {
                                mIsPopupShowing = false;
                                stopSelf();
                            }
                        }

                        // Any move past 64 px on either axis turns the gesture into a drag, so the
                        // following ACTION_UP does not launch full screen.
                        if (Math.abs(dx) > LAUNCH_FULL_SCREEN_THRESHOLD
                                || Math.abs(dy) > LAUNCH_FULL_SCREEN_THRESHOLD) {
                            mDoLaunchFullScreen = false;
                        }
                    }

                    updateViewLayout();
                    break;
                }
                // A touch outside the window gives up focus so other windows can take input again.
                case MotionEvent.ACTION_OUTSIDE:
                    if (mIsFocused == true) {
                        onFocus(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap hands over to launchFullScreen; a drag that did not slide out snaps
                    // back to the default position and full alpha.
                    if (mDoLaunchFullScreen) {
                        launchFullScreen();
                        break;
                    }

                    resetViewLayout();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetViewLayout();
                    break;
            }
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                    if (e1 == null || e2 == null) {
                        return false;
                    }

                    int deltaX = Math.abs((int) e1.getRawX() - (int) e2.getRawX());
                    int deltaY = Math.abs((int) e1.getY() - (int) e2.getY());

                    if (deltaX >= HORIZONTAL_FLING_THRESHOLD && deltaX >= deltaY
                            && Math.abs(vX) > mMinFlingVelocity ) {
                        InCallUIAppLogging.insertLog(
                                getContext(), "PDVO", "Dismiss");
                        animateForSlideOut(vX < 0);
                    }
                    return false;
                }
            };

    /**
     * Requires mWindowAttributes to exist; resets both offsets to 0, except in desktop mode, where
     * x takes a margin from resources.
     */
    private void setDefaultPosition() {
        getLayoutParams().x = 0;
        getLayoutParams().y = 0;

        if (DesktopModeManager.isDesktopMode()) {
            getLayoutParams().x = (int) getResources().getDimension(
                    R.dimen.sec_call_popup_width_desktop_margin_end);
        }

        Log.i(LOG_TAG, "setDefaultPosition x = " + getLayoutParams().x + ", y = " + getLayoutParams().y);
    }

    /**
     * The layout params are created before onCreateCustomView and positioned before addView, so
     * the window first appears at its default place; the gesture detector is created last because
     * the touch listener skips it while null.
     */
    private void showHeadUpNotification() {
        Log.d(LOG_TAG, "showHeadUpNotification");
        mHeadUpNotificationView = new HeadUpNotificationView(this);
        mHeadUpNotificationView.setOnTouchListener(mViewTouchListener);
        mHeadUpNotificationView.setAlpha(DEFAULT_PANEL_ALPHA);
        mWindowAttributes = createLayoutParams();
        onCreateCustomView(mHeadUpNotificationView);
        setDefaultPosition();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mHeadUpNotificationView, mWindowAttributes);
        mGestureDetector = new GestureDetector(this, mGestureListener);
        showNotificationView(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(LOG_TAG, "onConfigurationChanged");
        // Rebuilds the whole window so it picks up resources for the new configuration.
        recreateNotification();
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate();
        mContext = this;
        // Needed by the fling listener; read once because it depends only on the context.
        mMinFlingVelocity = ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy ");
        removeHeadUpNotification();

        mIsPopupShowing = false;
        super.onDestroy();
    }

    /**
     * Does nothing until the window params exist. Focusing clears FLAG_NOT_FOCUSABLE and sets
     * FLAG_ALT_FOCUSABLE_IM; unfocusing sets FLAG_NOT_FOCUSABLE again but leaves the IME flag set.
     * Either way the change is applied through updateViewLayout.
     */
    public void onFocus(boolean focus) {
        if (mWindowAttributes == null) {
            return;
        }
        Log.i(LOG_TAG, "onFocus " + focus);
        if (focus) {
            mIsFocused = true;
            mWindowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        } else {
            mIsFocused = false;
            mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            clearFocus();
        }
        updateViewLayout();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "onStartCommand");

        // Listeners are removed before end() so the hide animation's end callback cannot stop the
        // service or reset the position; the state it would have cleared is reset here by hand.
        if (mMoveAnimator != null) {
            mMoveAnimator.removeAllListeners();
            mMoveAnimator.end();

            mIsHideAnimationRunning = false;
            mIsPopupShowing = false;
            mMoveAnimator = null;
        }

        // Only the first start builds the popup; repeated starts keep the existing window and
        // return the default result.
        if (mStartId == -1) {
            Log.i(LOG_TAG, "onStartCommand init");
            mStartId = startId;
            preShowingNotification();
            showHeadUpNotification();
            mStatusBarManager = (SemStatusBarManager) getSystemService("sem_statusbar");
            if (mStatusBarManager != null) {
                mStatusBarManager.collapsePanels();
            }
            setHeadUpNotificationWindowFocusable();
            onCustomCreate();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Order matters: the old view is removed before a new one is added, focusability is reapplied
     * to the fresh params, and subclasses restore their state last.
     */
    public void recreateNotification() {
        Log.d(LOG_TAG, "recreateNotification");

        removeHeadUpNotification();
        showHeadUpNotification();
        setHeadUpNotificationWindowFocusable();
        updateStateAfterRecreate();
    }

    /**
     * A second call finds the window manager and view already null and only logs.
     */
    protected void removeHeadUpNotification() {
        Log.d(LOG_TAG, "removeHeadUpNotification");
        if (mWindowManager != null) {
            mWindowManager.removeView(mHeadUpNotificationView);
        }
        mWindowManager = null;
        if (mHeadUpNotificationView != null) {
            mHeadUpNotificationView.setOnTouchListener(null);
            mHeadUpNotificationView.removeAllViews();
        }
        mHeadUpNotificationView = null;
        mGestureDetector = null;
    }

    protected void setHeadUpNotificationWindowFocusable() {
        // Calls the method through reflection; any result other than Boolean.TRUE, including null,
        // counts as no keyboard.
        boolean isAccessoryKeyboardAttached = Boolean.TRUE.equals(ReflectUtil.invoke(
                getSystemService(Context.INPUT_METHOD_SERVICE),
                ReflectUtil.getMethod(InputMethodManager.class, "semIsAccessoryKeyboard")));
        boolean isTalkbackEnabled = PhoneModeUtils.isTalkBackEnabled(mContext);
        if (isTalkbackEnabled || isAccessoryKeyboardAttached) {
            Log.d(LOG_TAG, "TalkbackEnabled = " + isTalkbackEnabled + " isAccessoryKeyboardAttached = " + isAccessoryKeyboardAttached);
            onFocus(true);
        }
    }

    protected void updateStateAfterRecreate() {
    }

    /**
     * WindowManager throws IllegalArgumentException when the view is not attached, for example
     * after removal; that case is only logged.
     */
    public void updateViewLayout() {
        try {
            if (mWindow != null) {
                mWindow.setAttributes(mWindowAttributes);
            }
            if (mWindowManager != null && mHeadUpNotificationView != null) {
                Log.d(LOG_TAG, "mWindowAttributes : " + mWindowAttributes);
                mWindowManager.updateViewLayout(mHeadUpNotificationView, mWindowAttributes);
            }
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "updateViewLayout() - IllegalArgumentException");
        }
    }

    public void clearFocus() {
    }

    protected void preShowingNotification() {
    }

    /**
     * INVISIBLE keeps the view's size in the window, unlike GONE.
     */
    public void showNotificationView(boolean show) {
        Log.i(LOG_TAG, "showNotificationView show : " + show);

        if (mHeadUpNotificationView == null) {
            Log.i(LOG_TAG, "mHeadUpNotificationView = null");
        } else {
            if (show) {
                mHeadUpNotificationView.setVisibility(View.VISIBLE);
            } else {
                mHeadUpNotificationView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void launchFullScreen() {
    }

    protected void onCreateCustomView(ViewGroup view) {
    }

    /**
     * Restores full alpha and the default position after a drag that neither slid out nor launched
     * full screen.
     */
    protected void resetViewLayout() {
        if (mHeadUpNotificationView != null) {
            mHeadUpNotificationView.setAlpha(DEFAULT_PANEL_ALPHA);
        }

        setDefaultPosition();
        updateViewLayout();
    }

    protected void onShowPopup() {
    }

    protected void onEndAnimation() {
        showNotificationView(false);
    }

    protected void onCustomCreate() {
    }

    protected void onCancelAnimation() {
    }

    //call popup state control //
    protected boolean isShowAnimationRunning() {
        return mIsShowAnimationRunning;
    }

    protected boolean isHideAnimationRunning() {
        return mIsHideAnimationRunning;
    }

    public Context getContext() {
        return mContext;
    }
    private void animateForSlideOut(final boolean isLeftStart) {
        // Ignored before the show animation finishes, after removal, or while another hide is
        // running.
        if (!mCanSlideOut || mHeadUpNotificationView == null || mIsHideAnimationRunning) {
            return;
        }

        mIsHideAnimationRunning = true;
        Log.d(LOG_TAG, "animateForSlideOut:" + isLeftStart);

        int duration = getResources()
                .getInteger(R.integer.head_up_notification_slide_out_animation_duration);
        // Moves one full screen width to the side the gesture came from while fading to 0, then
        // stops the service when both finish.
        float target = isLeftStart ? -getMaxX() : getMaxX();

        ObjectAnimator moveH = ObjectAnimator
                .ofFloat(mHeadUpNotificationView, View.TRANSLATION_X, target);

        ObjectAnimator alpha = ObjectAnimator
                .ofFloat(mHeadUpNotificationView, View.ALPHA, 0.0f);

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(moveH).with(alpha);
        animationSet.setInterpolator(new PathInterpolator(0f, 0f, 0.2f, 1f));
        animationSet.setDuration(duration).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHideAnimationRunning = false;
                mIsPopupShowing = false;
                HeadUpNotificationService.this.stopSelf();
                onEndAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });
        animationSet.start();

        // Silence ringer for incoming call
        CallList callList = CallList.getInstance();
        if (callList.hasIncomingCall()) {
            Log.i(LOG_TAG, "animateForSlideOut - call silenceRinger");
            InCallPresenter.getInstance().getTelecomManager().silenceRinger();
        }
        VoiceCallAppLogging.popupDuringCall_HideCallPopupBySwipeLeft();
    }

    public void animateForHide() {
        animateForHide(false);
    }

    /**
     * If the popup is not showing yet, no animation runs: the multi-endpoint case stops the
     * service at once, otherwise it stops only when there are no live calls.
     */
    public void animateForHide(boolean isMultiEndPointForOneScreen) {
        Log.i(LOG_TAG, "animateForHide: mIsPopupShowing " + mIsPopupShowing + ", isMultiEndPoint : " + isMultiEndPointForOneScreen);
        if (!mIsPopupShowing) {
            if (isMultiEndPointForOneScreen) {
                stopSelf();
            } else {
                CallList callList = CallList.getInstance();
                if (!callList.hasAllLiveCall()) {
                    Log.i(LOG_TAG, "animateForHide: there is no live call");
                    stopSelf();
                }
            }
            return;
        }
        if (mHeadUpNotificationView == null) {
            return;
        }
        mIsHideAnimationRunning = true;
        Log.d(LOG_TAG, "animateForHide");

        final boolean isMultiEndPointForHide = isMultiEndPointForOneScreen;
        int duration = getResources()
                .getInteger(R.integer.head_up_notification_exit_animation_duration);
        // Slides the view up by its own height, moving it fully above its top edge.
        float target = -(mHeadUpNotificationView.getHeight());

        mMoveAnimator = ObjectAnimator
                .ofFloat(mHeadUpNotificationView, View.TRANSLATION_Y, target);


        mMoveAnimator.setInterpolator(new PathInterpolator(0f, 0f, 0.2f, 1f));
        mMoveAnimator.setDuration(duration).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CallList callList;
                Log.i(LOG_TAG, "animateForHide - onAnimationEnd");
                mIsHideAnimationRunning = false;
                mIsPopupShowing = false;
                mMoveAnimator = null;
                onEndAnimation();
                // After the animation, a multi-endpoint hide always stops the service; otherwise
                // the service stays with the position reset while hasAllLiveCall is true, and
                // stops when it is false.
                if (isMultiEndPointForHide) {
                    stopSelfWithStartId();
                } else {
                    callList = CallList.getInstance();
                    if (callList.hasAllLiveCall()) {
                        Log.i(LOG_TAG, "animateForHide: there is no live call");
                        setDefaultPosition();
                    } else {
                        stopSelfWithStartId();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onCancelAnimation();
            }
        });
        mMoveAnimator.start();
    }

    /**
     * stopSelfResult only stops the service if mStartId is its most recent start id, but the
     * window is removed either way; resetting mStartId makes the next onStartCommand rebuild the
     * popup.
     */
    private void stopSelfWithStartId() {
        Log.i(LOG_TAG, "stopSelfWithStartId");
        showNotificationView(false);
        stopSelfResult(mStartId);
        removeHeadUpNotification();
        mStartId = -1;
    }

    /**
     * Hides the popup with the same upward slide but keeps the service and window alive.
     */
    public void animateForHideNotStopSelf() {
        animateForHideNotStopSelf(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsHideAnimationRunning = false;
                mIsPopupShowing = false;
                showNotificationView(false);
            }
        });
    }

    /**
     * Ignored when the popup is not showing; the caller's listener is responsible for clearing
     * mIsHideAnimationRunning.
     */
    public void animateForHideNotStopSelf(AnimatorListenerAdapter listenerAdapter) {
        if (mHeadUpNotificationView == null || !mIsPopupShowing) {
            return;
        }
        mIsHideAnimationRunning = true;
        Log.d(LOG_TAG, "animateForHideNotStopSelf");

        int duration = getResources()
                .getInteger(R.integer.head_up_notification_exit_animation_duration);
        float target = -(mHeadUpNotificationView.getHeight());

        ObjectAnimator moveWithoutStopSelf = ObjectAnimator
                .ofFloat(mHeadUpNotificationView, View.TRANSLATION_Y, target);
        moveWithoutStopSelf.setInterpolator(new PathInterpolator(0f, 0f, 0.2f, 1f));
        moveWithoutStopSelf.setDuration(duration).addListener(listenerAdapter);
        moveWithoutStopSelf.start();
    }

    /**
     * Jumps the view above the top without animating and without touching the hide flag.
     */
    public void hideImmediately() {
        if (mHeadUpNotificationView == null) {
            return;
        }
        Log.d(LOG_TAG, "hideImmediately");
        mIsPopupShowing = false;
        float target = -(mHeadUpNotificationView.getHeight());

        mHeadUpNotificationView.setTranslationY(target);
    }

    protected void animateForShow() {
        if (mHeadUpNotificationView == null) {
            return;
        }

        mIsShowAnimationRunning = true;
        showNotificationView(true);
        Log.d(LOG_TAG, "animateForShow");
        int duration = getResources()
                .getInteger(R.integer.head_up_notification_enter_animation_duration);
        // If the view has not been laid out yet its height is 0, so it starts at its final place
        // and the slide is not visible.
        float height = mHeadUpNotificationView.getHeight();
        float target = 0;

        mHeadUpNotificationView.setTranslationY(-height);
        ObjectAnimator moveY = ObjectAnimator
                .ofFloat(mHeadUpNotificationView, View.TRANSLATION_Y, target);
        moveY.setInterpolator(new PathInterpolator(0f, 0f, 0.2f, 1f));
        moveY.setDuration(duration).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(LOG_TAG, "animateForShow - animation end");
                if (mHeadUpNotificationView == null) {
                    return;
                }
                mCanSlideOut = true;
                mHeadUpNotificationView.setTranslationY(0);
                mIsShowAnimationRunning = false;
                mIsPopupShowing = true;
                onShowPopup();
            }
        });

        moveY.start();
        // Set after start() and cleared in onAnimationEnd, so slide-out stays blocked for the
        // whole entrance animation.
        mCanSlideOut = false;
    }

    protected WindowManager.LayoutParams createLayoutParams() {
        int layoutFlags = 25166632;

        // Desktop mode uses a different flag set for the window.
        if (DesktopModeManager.isDesktopMode()) {
            layoutFlags = 25428776;
        }

        final WindowManager.LayoutParams sParams = new WindowManager.LayoutParams(
                2014,
                layoutFlags,
                PixelFormat.TRANSLUCENT
        );
        // The window wraps its content and is anchored to the top of the screen.
        sParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        sParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sParams.gravity = Gravity.TOP;
        sParams.windowAnimations = R.style.CallPopUpAnimation;

        sParams.setTitle(getClass().getName());
        // Adds the extension flag through reflection, so it applies only where that method exists.
        ReflectUtil.invoke(sParams, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                "semAddExtensionFlags", int.class), 131072);

        return sParams;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return mWindowAttributes;
    }

    /**
     * Full display width in pixels; used as the denominator of the drag fade ratio and as the
     * slide-out distance.
     */
    public int getMaxX() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }
}
