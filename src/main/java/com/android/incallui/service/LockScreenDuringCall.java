/*
 * Puts a full-screen overlay window on top of everything during a call and takes it away when the
 * user double taps it. onCreate inflates the layout and adds it through WindowManager. Touches on
 * its two views reach onTouch, which either feeds a GestureDetector whose double-tap callback ends
 * the service, or, when touch exploration or universal switch is on, accepts a single ACTION_UP on
 * screen_lock instead. Ending sends a lock screen event through InCallPresenter and calls
 * stopSelf. onDestroy then removes the overlay and restores the magnification gesture setting if
 * showing the overlay had turned it off.
 */
package com.android.incallui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;

/**
 * call lockscreen during call
 */
public class LockScreenDuringCall extends Service
        implements View.OnTouchListener {
    /**
     * Fetched only at the end of showLockScreen; until then isTalkBackEnabled reports false.
     */
    private AccessibilityManager mAccessibilityManager;
    private WindowManager mWindowManager;
    /**
     * Root of the inflated overlay: set in showLockScreen and cleared to null once the view is
     * removed, so it is non-null while the overlay is attached.
     */
    private ViewGroup mViewGroupLockScreen;
    private LinearLayout mScreenLock;
    private LinearLayout mScreenLockContainer;

    /**
     * Built in showLockScreen; only its double-tap callback does anything.
     */
    private GestureDetector mDoubleTapGesture;
    /**
     * Display size in pixels, overwritten on each createLayoutParams call.
     */
    private Point mPoint;
    /**
     * True only if showLockScreen switched the magnification gesture off, so onDestroy turns it
     * back on just in that case and leaves a setting the user already had off untouched.
     */
    private boolean mIsMGestureEnabled = false;

    /**
     * Every callback reports the event as not consumed; onTouch ignores the detector's result and
     * consumes the touch itself.
     */
    private GestureDetector.OnGestureListener mNullListener =
            new GestureDetector.OnGestureListener() {
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }

                public void onLongPress(MotionEvent e) {
                }

                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                public void onShowPress(MotionEvent e) {
                }

                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }
            };

    private GestureDetector.OnDoubleTapListener mDoubleTapListener =
            new GestureDetector.OnDoubleTapListener() {
                public boolean onDoubleTap(MotionEvent e) {
                    // The return value is unused because onTouch discards what the detector
                    // returns.
                    sendNextLockEventAndStopNow("onDoubleTap event - stopSelf");
                    return false;
                }

                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when started.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the params from the current display size so the overlay still covers the whole
        // screen after a rotation swaps width and height, for example 1080x2340 becoming
        // 2340x1080.
        super.onConfigurationChanged(newConfig);
        if (mWindowManager == null)
            mWindowManager = (WindowManager) getSystemService("window");
        WindowManager.LayoutParams params = createLayoutParams();
        this.mWindowManager.updateViewLayout(mViewGroupLockScreen, params);
    }

    @Override
    public void onCreate() {
        Log.d(this, "onCreate()", true);
        super.onCreate();
        showLockScreen();
    }

    @Override
    public void onDestroy() {
        Log.d(this, "onDestroy()", true);
        super.onDestroy();
        // The null checks let onDestroy run even when the overlay was never added.
        if ((mViewGroupLockScreen != null) && (mWindowManager != null)) {
            mWindowManager.removeView(mViewGroupLockScreen);
            mViewGroupLockScreen = null;
        }
        if (mIsMGestureEnabled) {
            InCallUISystemDB.setMagnificationGestureEnable(1);
        }
    }

    /**
     * Once double tap, stop service
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(this, "onTouch(View " + v + ")...", true);
        int id = v.getId();
        // With neither touch exploration nor universal switch on, every touch on either view goes
        // to the detector, so only a double tap unlocks. With either one on, one ACTION_UP on
        // screen_lock unlocks, and touches on the container do nothing.
        if (!isTalkBackEnabled() && !InCallUISystemDB.isUniversalSwitchEnable()) {
            //! if talkback is not enabled otherwise event will be colledted by talkback
            if (mDoubleTapGesture != null) {
                Log.d(this, "event passed to DoubleTapGesture", true);
                mDoubleTapGesture.onTouchEvent(event);
            }
        } else if (id == R.id.screen_lock && event.getActionMasked() == MotionEvent.ACTION_UP) {
            //**************TalkBack ON**********************
            sendNextLockEventAndStopNow("TalkBalk-ON DoubleTap event");
        }
        // Returning true consumes every touch, so nothing under the overlay receives it.
        return true;
    }

    public void showLockScreen() {
        Log.d(this, "showLockScreen()", true);
        mWindowManager = (WindowManager) getSystemService("window");
        // Removing an earlier overlay first keeps a repeated call from stacking two windows.
        if (mViewGroupLockScreen != null) {
            mWindowManager.removeView(mViewGroupLockScreen);
            mViewGroupLockScreen = null;
        }
        if (InCallUISystemDB.isMagnificationGestureEnable()) {
            InCallUISystemDB.setMagnificationGestureEnable(0);
            mIsMGestureEnabled = true;
        }

        // Inflated without a parent; the window params come from createLayoutParams when the view
        // is added.
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        mViewGroupLockScreen = (ViewGroup) inflater.inflate(R.layout.lockscreen_during_call,
                null);
        mScreenLock = (LinearLayout) mViewGroupLockScreen.findViewById(R.id.screen_lock);
        mScreenLockContainer =
                (LinearLayout) mViewGroupLockScreen.findViewById(R.id.screen_lock_container);
        mScreenLock.setOnTouchListener(this);
        mScreenLockContainer.setOnTouchListener(this);
        //! used dummy gesture so that default gesture(broadcast event)will work
        //! onTouch evemt of its own-view will handle double tap event.
        mDoubleTapGesture = new GestureDetector(this, mNullListener);
        mDoubleTapGesture.setOnDoubleTapListener(mDoubleTapListener);

        WindowManager.LayoutParams params = createLayoutParams();
        mWindowManager.addView(mViewGroupLockScreen, params);
        if (mAccessibilityManager == null)
            mAccessibilityManager = (AccessibilityManager) this
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Sizes the window to the default display, e.g. 1080x2340 gives width 1080 and height 2340,
     * anchored at the top-left so it covers the screen. The flags assignment replaces the
     * FLAG_BLUR_BEHIND passed to the constructor, leaving FLAG_LAYOUT_IN_SCREEN as the only flag.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        if (mWindowManager == null)
            mWindowManager = (WindowManager) getSystemService("window");
        mPoint = new Point();
        Display screen = mWindowManager.getDefaultDisplay();
        screen.getSize(mPoint);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(mPoint.x, mPoint.y,
                WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND, PixelFormat.TRANSLUCENT);
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    /**
     * Needs accessibility to be enabled and touch exploration to be on; both must hold for true.
     */
    private boolean isTalkBackEnabled() {
        boolean enabled = false;
        if (mAccessibilityManager != null) {
            enabled = mAccessibilityManager.isEnabled() && mAccessibilityManager
                    .isTouchExplorationEnabled();
        }
        Log.d(this, "isTalkBackEnabled=" + enabled, true);
        return enabled;
    }

    /**
     * Notifies the presenter before stopSelf; stopping leads to onDestroy, which removes the
     * overlay.
     */
    private void sendNextLockEventAndStopNow(String reason) {
        Log.d(this, "sendNextLockEventAndStopNow reason=" + reason, true);
        InCallPresenter.getInstance().sendLockScreenEvent();
        stopSelf();
    }
}
