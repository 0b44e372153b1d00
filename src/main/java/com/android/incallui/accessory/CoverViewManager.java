/*
 * Shows an in-call screen sized for a closed phone cover and adapts the activity window while the
 * cover is closed. onCoverStateChanged is the main entry: it lazily inflates the cover layout from
 * a view stub, shows or hides it, switches the window's cover mode and input flags, and then
 * recomputes the screen timeout and keep-screen-on flag through updateCoverScreenTimeOut.
 * dismissView undoes the window changes and drops the activity reference, after which the methods
 * that touch the window do nothing. The three state-changing public methods are synchronized, so
 * they share the cover screen and activity fields one at a time.
 */
package com.android.incallui.accessory;

import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;

import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.wrapper.WindowManagerWrapper;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.sdk.cover.ScoverState;

public class CoverViewManager {

    public static final int COVER_CALL_SCREEN_DIM_DELAY = 0;
    /**
     * Screen timeout in milliseconds used while the cover is closed, no call is dialing and
     * desktop mode is off; its dim duration is the zero delay above.
     */
    public static final int COVER_CALL_SCREEN_TIMEOUT = 6000;
    /**
     * Timeout used with the in-call timeout feature, paired with a dim duration 10000 ms shorter
     * (20000 ms); it is also the default when the system timeout setting is not found.
     */
    public static final int FALLBACK_SCREEN_TIMEOUT_VALUE = 30000;
    /**
     * Dim duration passed alongside the user's own system timeout.
     */
    public static final int COVER_CALL_SCREEN_DIM_DELAY_DEFAULT = -1;

    private InCallActivity mActivity;

    private CoverScreen mCoverScreen;

    public CoverViewManager(InCallActivity activity) {
        mActivity = activity;
    }

    /**
     * Inflates the cover layout once; inflating removes the stub from the hierarchy, so a later
     * call finds no stub and only refreshes the timeout.
     */
    private void inflateCoverView() {
        if (mActivity != null) {
            ViewStub stub;
            // 8: clear cover type
            if (AccessoryEventHandler.getInstance().getCoverType() == 8) {
                stub = mActivity.findViewById(R.id.clear_cover_view_stub);
            } else {
                stub = mActivity.findViewById(R.id.cover_view_stub);
            }

            if (stub != null) {
                stub.inflate();
                mCoverScreen = mActivity.findViewById(R.id.cover_screen);
                if (mCoverScreen != null) {
                    View cover = mCoverScreen.findViewById(R.id.inner_cover_screen);
                    if (cover != null) {
                        ViewGroup.MarginLayoutParams lp =
                                (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
                        lp.width = AccessoryEventHandler.getInstance().getCoverWidth();
                        lp.height = AccessoryEventHandler.getInstance().getCoverHeight();
                        Log.d(this, "lp.width : " + lp.width + ", lp.height : " + lp.height, true);
                        DisplayMetrics dm = new DisplayMetrics();
                        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // The shorter display side is used so the centering holds in either
                        // orientation. Example: a 1080 x 2280 display with a 720 px cover gives
                        // left and right margins of (1080 - 720) / 2 = 180.
                        int width = (dm.widthPixels > dm.heightPixels)
                                ? dm.heightPixels
                                : dm.widthPixels;
                        lp.leftMargin = (width - lp.width) / 2;
                        lp.rightMargin = (width - lp.width) / 2;
                        cover.setLayoutParams(lp);
                    }
                    // Starts hidden; onCoverStateChanged sets the visibility right after
                    // inflating.
                    mCoverScreen.setVisibility(View.GONE);
                    mCoverScreen.setParentWindow(mActivity.getWindow());
                }
            }
            updateCoverScreenTimeOut();
        }
    }

    /**
     * Does nothing when the cover manager is unavailable; the window receives 1 to turn cover mode
     * on and 0 to turn it off.
     */
    private void setCoverMode(boolean toCoverMode) {
        if (mActivity != null
                && AccessoryEventHandler.getInstance().getScoverManager() != null) {
            AccessoryEventHandler.getInstance().getScoverManager().setCoverModeToWindow(
                    mActivity.getWindow(), toCoverMode ? 1 : 0);
        }
    }

    /**
     * Closing the cover adds the disable-user-activity input feature and private flag 64; opening
     * removes both. The changed parameters reach the window only once written back with
     * setAttributes.
     */
    private void setWindowAttributes(boolean isCoverClosed) {
        if (mActivity != null) {
            WindowManager.LayoutParams windowParams = mActivity.getWindow().getAttributes();
            if (isCoverClosed) {
                WindowManagerWrapper.LayoutParams.addFlag(windowParams, "inputFeatures",
                        WindowManagerWrapper.LayoutParams.INPUT_FEATURE_DISABLE_USER_ACTIVITY);
                ReflectUtil.invoke(windowParams, ReflectUtil.getMethod(
                        WindowManager.LayoutParams.class, "semAddPrivateFlags", int.class), 64);
            } else {
                WindowManagerWrapper.LayoutParams.removeFlag(windowParams, "inputFeatures",
                        WindowManagerWrapper.LayoutParams.INPUT_FEATURE_DISABLE_USER_ACTIVITY);
                ReflectUtil.invoke(windowParams, ReflectUtil.getMethod(
                        WindowManager.LayoutParams.class, "semClearPrivateFlags", int.class), 64);
            }
            mActivity.getWindow().setAttributes(windowParams);
        }
    }

    /**
     * Window attributes and timeout are restored before mActivity is cleared, because both methods
     * skip their work once it is null. Without a cover screen nothing was changed, so it returns
     * at once.
     */
    public synchronized void dismissView() {
        if (mCoverScreen == null) return;
        Log.d(this, "dismissView...", true);
        setWindowAttributes(false);
        updateCoverScreenTimeOut();
        mCoverScreen.attemptFinish(true);
        mActivity = null;
    }

    /*
     * Returns the cover screen view.
     */
    public CoverScreen getCoverScreen() {
        return this.mCoverScreen;
    }

    /*
     * Shows or hides the cover screen when the cover is closed or opened.
     */
    public synchronized void onCoverStateChanged(boolean isCoverClosed) {
        // When no calls remain the cover screen is torn down; otherwise the layout is inflated on
        // first need, except in multi-window mode, where no cover screen is created.
        InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();
        if (state == InCallPresenter.InCallState.NO_CALLS) {
            dismissView();
        } else {
            if (mCoverScreen == null && !mActivity.isInMultiWindowMode()) {
                Log.d(this, "onCoverStateChanged: inflateCoverView", true);
                inflateCoverView();
            }
            if (isCoverClosed) {
                InCallPresenter.getInstance().getProximitySensor().turnOffProximitySensor(false);
                Log.d(this, "onCoverStateChanged: turnOffProximitySensor", true);
            }
            if (mCoverScreen != null) {
                Log.d(this, "onCoverStateChanged: "
                        + "setVisibility(" + isCoverClosed + ")", true);
                // Opening the cover uses INVISIBLE rather than GONE, so the view keeps its place
                // in the layout.
                mCoverScreen.setVisibility(isCoverClosed ? View.VISIBLE : View.INVISIBLE);
                if (isCoverClosed) {
                    mCoverScreen.setUp();
                    // The current in-call state is passed as both old and new state so the screen
                    // renders from the present call list.
                    mCoverScreen.onStateChange(
                            state, state, CallList.getInstance());
                } else {
                    mCoverScreen.attemptFinish(false);
                }
            }
            ScoverState scoverState = AccessoryEventHandler.getInstance().getScoverManager().
                    getCoverState();
            boolean isAttachedToCover = (scoverState != null) && scoverState.attached;
            // Cover mode is on only when the cover reports being attached and is closed; a null
            // cover state counts as detached.
            setCoverMode(isAttachedToCover && isCoverClosed);
            setWindowAttributes(isCoverClosed);
            updateCoverScreenTimeOut();

            // A closed cover brings the in-call UI forward when it lacks focus, so the cover
            // screen is what shows.
            if (isCoverClosed && !InCallPresenter.getInstance().hasInCallUiFocus()) {
                Log.d(this, "onCoverStateChanged: bringToForeground", true);
                InCallPresenter.getInstance().bringToForeground(false);
            }
        }
    }

    /**
     * Chooses the timeout and dim duration by case: cover closed, not dialing and outside desktop
     * mode gives 6000 and 0 ms; otherwise the in-call timeout feature outside desktop mode gives
     * 30000 and 20000 ms; otherwise the user's system timeout with the -1 dim duration. Example: a
     * closed cover during an incoming call takes the first branch, while the same call in desktop
     * mode falls to the user setting.
     */
    public synchronized void updateCoverScreenTimeOut() {

        if (mActivity != null) {
            boolean isDialing = InCallPresenter.getInstance().getInCallState()
                == InCallPresenter.InCallState.OUTGOING;

            boolean isCoverClosed = false;
            if (AccessoryEventHandler.getInstance() != null) {
                isCoverClosed = AccessoryEventHandler.getInstance().isCoverClosed();
            }
            Log.d(this, "updateCoverScreenTimeOut : isDialing " + isDialing
                    + ", isClosed " + isCoverClosed);
            boolean isDex = DesktopModeManager.isDesktopMode();

            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            if (isCoverClosed && !isDialing && !isDex) {
                Log.d(this, "updateCoverScreenTimeOut : screen timeout 6000 ms");
                ReflectUtil.invoke(lp, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                        "semSetScreenTimeout", long.class), (long) (COVER_CALL_SCREEN_TIMEOUT));
                ReflectUtil.invoke(lp, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                        "semSetScreenDimDuration", long.class), (long) (COVER_CALL_SCREEN_DIM_DELAY));
            } else {
                if (InCallUIFeature.hasFeature("samsung_screen_timeout_incall")
                        && !isDex) {
                    Log.d(this, "updateCoverScreenTimeOut : screen timeout "
                            + FALLBACK_SCREEN_TIMEOUT_VALUE + " ms");
                    ReflectUtil.invoke(lp, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                        "semSetScreenTimeout", long.class), (long) (FALLBACK_SCREEN_TIMEOUT_VALUE));
                    ReflectUtil.invoke(lp, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                        "semSetScreenDimDuration", long.class), (long) (FALLBACK_SCREEN_TIMEOUT_VALUE - 10000));
                } else {
                    int userScreenTimeout = Settings.System.getInt(mActivity.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, FALLBACK_SCREEN_TIMEOUT_VALUE);
                    Log.d(this, "updateCoverScreenTimeOut : screen timeout " +
                            userScreenTimeout + " ms");
                    ReflectUtil.invoke(lp, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                        "semSetScreenTimeout", long.class), (long) (userScreenTimeout));
                    ReflectUtil.invoke(lp, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                        "semSetScreenDimDuration", long.class), (long) (COVER_CALL_SCREEN_DIM_DELAY_DEFAULT));
                }
            }

            // Keep-screen-on is decided apart from the timeout: it is set while a call is incoming
            // or the call is video and cleared otherwise, so every call re-evaluates it.
            final boolean isVideoCall = CallTypeUtils.isVideoCall();
            if (CallList.getInstance().getIncomingCall() != null || isVideoCall) {
                Log.d(this, "setCoverScreenTime: add FLAG_KEEP_SCREEN_ON", true);
                lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            } else {
                Log.d(this, "setCoverScreenTime: clear FLAG_KEEP_SCREEN_ON", true);
                lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            }
            // Writes the adjusted parameters back so the window applies both the timeout and the
            // keep-screen-on change.
            mActivity.getWindow().setAttributes(lp);
        }
    }
}
