/*
 * Holds the fragment managers of an in-call activity and serves as their FragmentInterface, giving
 * them the control-UI manager, the device-feature delegate and the external-screen flag. The
 * constructor builds all seven managers for a normal call, but only the non-UI, call-card and
 * call-button managers for an external screen. Fragments are released in two one-shot phases:
 * notifyOnEarlyReady lets the non-UI manager add its fragment, and notifyOnReady releases the
 * rest. Back, key and generic motion events from the activity are passed on to each
 * BaseCallFragment currently held by the activity's support fragment manager.
 */
package com.android.incallui.call;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.incallui.call.incallfragment.AnswerFragmentManager;
import com.android.incallui.call.incallfragment.BaseCallFragment;
import com.android.incallui.call.incallfragment.BaseFragmentManager;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.call.incallfragment.NonUiFragmentManager;
import com.android.incallui.call.incallfragment.OptionMenuFragmentManager;
import com.android.incallui.call.incallfragment.WatchCallButtonFragmentManager;
import com.android.incallui.call.incallfragment.WatchCallCardFragmentManager;
import com.android.incallui.call.incallfragment.WatchDialpadFragmentManager;
import com.android.incallui.call.incallfragment.WatchRttFragmentManager;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;
import com.android.incallui.viewmodel.ui.ControlUiManager;

public class InCallFragments implements FragmentInterface {

    private final FragmentActivity mFragmentActivity;

    private final ControlUiManager mControlUiManager;

    private final DeviceFeatureDelegate mDeviceFeatureDelegate;
    /**
     * Fixed at construction; it decides which managers exist and is reported to them through
     * isExternalScreen.
     */
    private final boolean mIsExternalScreen;

    /**
     * Depending on the screen type, some of these stay null; notifyReadyToAddingFragment skips the
     * null ones.
     */
    private NonUiFragmentManager mNonUiFragmentManager;
    private WatchRttFragmentManager mWatchRttFragmentManager;
    private AnswerFragmentManager mAnswerFragmentManager;
    private WatchCallCardFragmentManager mWatchCallCardFragmentManager;
    private WatchCallButtonFragmentManager mWatchCallButtonFragmentManager;
    private WatchDialpadFragmentManager mWatchDialpadFragmentManager;
    private OptionMenuFragmentManager mOptionMenuFragmentManager;

    /**
     * One-shot guards, so each ready phase notifies its managers at most once.
     */
    private boolean mIsReadyCompleted;
    private boolean mIsEarlyReadyCompleted;

    InCallFragments(
            FragmentActivity fragmentActivity,
            ControlUiManager controlUiManager,
            DeviceFeatureDelegate deviceFeatureDelegate,
            boolean isExternalScreen) {

        mFragmentActivity = fragmentActivity;
        // The two delegates are null-checked, but the activity is not.
        mControlUiManager = ViewUtils.checkNotNull(controlUiManager);
        mDeviceFeatureDelegate = ViewUtils.checkNotNull(deviceFeatureDelegate);
        mIsExternalScreen = isExternalScreen;

        if (isExternalScreen) {
            // On an external screen the answer, RTT, dialpad and option-menu managers are never
            // created and stay null.
            initMangersForExternalCall(fragmentActivity);
        } else {
            initManagersForNormalCall(fragmentActivity);
        }
    }

    void initManagersForNormalCall(FragmentActivity fragmentActivity) {
        // Each manager receives this object; the final fields are already assigned above, so a
        // manager that calls back through FragmentInterface during construction sees them set.
        mNonUiFragmentManager = new NonUiFragmentManager(fragmentActivity, this);
        mWatchRttFragmentManager = new WatchRttFragmentManager(fragmentActivity, this);
        mAnswerFragmentManager = new AnswerFragmentManager(fragmentActivity, this);
        mWatchCallCardFragmentManager = new WatchCallCardFragmentManager(fragmentActivity, this);
        mWatchCallButtonFragmentManager = new WatchCallButtonFragmentManager(fragmentActivity, this);
        mWatchDialpadFragmentManager = new WatchDialpadFragmentManager(fragmentActivity, this);
        mOptionMenuFragmentManager = new OptionMenuFragmentManager(fragmentActivity, this);
    }

    void initMangersForExternalCall(FragmentActivity fragmentActivity) {
        mNonUiFragmentManager = new NonUiFragmentManager(fragmentActivity, this);
        mWatchCallCardFragmentManager = new WatchCallCardFragmentManager(fragmentActivity, this);
        mWatchCallButtonFragmentManager = new WatchCallButtonFragmentManager(fragmentActivity, this);
    }

    void notifyOnEarlyReady() {
        // Repeated calls return without notifying again.
        if (mIsEarlyReadyCompleted) {
            return;
        }
        mIsEarlyReadyCompleted = true;
        notifyReadyToAddingFragment(mNonUiFragmentManager);
    }

    void notifyOnReady() {
        if (mIsReadyCompleted) {
            return;
        }
        mIsReadyCompleted = true;
        // Managers are notified in this order; on an external screen the last four are null and
        // are skipped.
        notifyReadyToAddingFragment(mWatchCallCardFragmentManager);
        notifyReadyToAddingFragment(mWatchCallButtonFragmentManager);
        notifyReadyToAddingFragment(mAnswerFragmentManager);
        notifyReadyToAddingFragment(mWatchRttFragmentManager);
        notifyReadyToAddingFragment(mWatchDialpadFragmentManager);
        notifyReadyToAddingFragment(mOptionMenuFragmentManager);
    }

    void notifyReadyToAddingFragment(BaseFragmentManager baseFragmentManager) {
        // Null-safe, so the same notifyOnReady sequence works for both the normal and the external
        // manager sets.
        if (baseFragmentManager != null) {
            baseFragmentManager.notifyReadyToAddingFragment();
        }
    }

    @Override
    public ControlUiManager getControlUiManager() {
        return mControlUiManager;
    }

    @Override
    public DeviceFeatureDelegate getDeviceFeatureDelegate() {
        return mDeviceFeatureDelegate;
    }

    @Override
    public boolean isExternalScreen() {
        return mIsExternalScreen;
    }

    public void dispatchOnBackPressed() {
        // Back press is delivered to every BaseCallFragment; no fragment can consume it or stop it
        // from reaching the others.
        for (Fragment fragment : mFragmentActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseCallFragment) {
                ((BaseCallFragment) fragment).onFullScreenBackPressed();
            }
        }
    }

    public boolean dispatchOnKeyUp(int keyCode, KeyEvent event) {
        // Every BaseCallFragment sees the key-up, even after one has handled it; the result is
        // true if any of them returned true.
        boolean result = false;
        for (Fragment fragment : mFragmentActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseCallFragment) {
                if (((BaseCallFragment) fragment).onFullScreenKeyUp(keyCode, event)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean dispatchOnKeyDown(int keyCode, KeyEvent event) {
        // Same as key-up: the event is delivered to all fragments, and the result is true if any
        // one of them handled it.
        boolean result = false;
        for (Fragment fragment : mFragmentActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseCallFragment) {
                if (((BaseCallFragment) fragment).onFullScreenKeyDown(keyCode, event)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        for (Fragment fragment : mFragmentActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseCallFragment) {
                // Unlike the key events, dispatch stops at the first fragment that handles the
                // event, so later fragments never see it.
                if (((BaseCallFragment) fragment).onFullScreeGenericMotionEvent(event)) {
                    return true;
                }
            }
        }
        return false;
    }
}
