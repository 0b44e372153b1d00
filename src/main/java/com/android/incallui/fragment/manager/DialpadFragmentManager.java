/*
 * Shows, hides and rebuilds the in-call dialpad, choosing a voice or a video dialpad fragment from
 * the current call type. showDialpad and hideDialpad set the mIsShowing flag and broadcast the
 * dialpad state. Configuration, multi-window and mobile-keyboard events use that flag to decide
 * whether to re-show, rebuild or drop the fragment. Removing the fragment sets mFragmentType to
 * EMPTY, and checkAndSet never picks EMPTY, so the next checkAndSet always builds a new fragment
 * even without forcing. The processed-time value is carried from a hide to the next show through
 * mPreviouslyProcessedTime.
 */
package com.android.incallui.fragment.manager;

import android.app.FragmentTransaction;
import android.provider.Settings;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.fragment.DialpadFragment;
import com.android.incallui.fragment.VideoCallDialpadFragment;
import com.android.incallui.fragment.VoiceCallDialpadFragment;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.VideoCallManager;

import java.util.ArrayList;

public class DialpadFragmentManager extends BaseFragmentManager<DialpadFragment> implements
        InCallPresenter.ConfigurationListener,
        InCallPresenter.IncomingCallListener,
        InCallPresenter.MobileKeyboardListener {

    /**
     * EMPTY marks a removed fragment; checkAndSet never selects it and setFragment builds nothing
     * for it.
     */
    private enum FragmentMode {
        DEFAULT, EMPTY, VIDEO,
    }

    private static final String LOG_TAG = "DialpadFragmentManager";
    private DialpadFragment mCurrentFragment;
    private boolean mIsHidden;
    /**
     * True between showDialpad and hideDialpad; the other handlers read it to decide whether to
     * rebuild or drop the fragment.
     */
    private boolean mIsShowing;
    /**
     * Copied from the fragment on hide and handed back to the new fragment on show; starts at 0.
     */
    private long mPreviouslyProcessedTime = 0;

    public DialpadFragmentManager(InCallActivity activity) {
        super(activity);
        Log.d(LOG_TAG, "DialpadFragmentManager...");
        InCallPresenter.getInstance().addIncomingCallListener(this);
        InCallPresenter.getInstance().addConfigurationListener(this);
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().addMobileKeyboardListener(this);
        }
    }

    private void removeCurrentDialpadFragment() {
        // mFragmentType is set to EMPTY before removal so that a later checkAndSet sees a mode
        // change and builds a new fragment.
        mFragmentType = FragmentMode.EMPTY;
        super.removeCurrentFragment();
    }

    /**
     * Rebuilds the dialpad fragment while it is shown, or drops it while hidden.
     * A shown dialpad of a video call in state 9 or 10 is dropped as well.
     */
    private void updateFragment() {
        // Nothing changes if the activity is finishing or destroyed, or if there is no call to
        // display.
        if (mInCallActivity != null && !mInCallActivity.isFinishing() && !mInCallActivity.isDestroyed()) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                boolean isVideo = call.isVideoCall();
                boolean isDisconnect = call.getState() == Call.State.DISCONNECTED
                        || call.getState() == Call.State.DISCONNECTING;
                if (mIsShowing) {
                    // hide if necessary when showing itself
                    if (isVideo && isDisconnect) {
                        // While showing, a video call that is disconnecting or disconnected loses
                        // its fragment but mIsShowing stays true. Any other shown case is rebuilt
                        // with forceSet.
                        if (mCurrentFragment != null) {
                            removeCurrentDialpadFragment();
                        }
                    } else {
                        checkAndSet(true);
                    }
                } else {
                    // just remove fragment when not show itself
                    if (mCurrentFragment != null) {
                        removeCurrentDialpadFragment();
                    }
                }
            }
        }
    }

    @Override
    public DialpadFragment checkAndSet(boolean forceSet) {
        if (mInCallActivity != null && (mInCallActivity.isFinishing()
                || mInCallActivity.isDestroyed())) {
            return null;
        }
        FragmentMode newFragmentMode = FragmentMode.DEFAULT;
        // The mode follows CallTypeUtils.isVideoCall rather than the displayed call, and it is
        // never EMPTY.
        if (CallTypeUtils.isVideoCall()) {
            newFragmentMode = FragmentMode.VIDEO;
        }

        // Example: the dialpad is shown as DEFAULT and the call becomes video. VIDEO then differs
        // from DEFAULT, so a VideoCallDialpadFragment replaces the voice one even with forceSet
        // false.
        if (forceSet || mFragmentType != newFragmentMode) {
            setFragment(newFragmentMode, forceSet);
            mFragmentType = newFragmentMode;
        }
        return mCurrentFragment;
    }

    @Override
    public DialpadFragment getFragment() {
        return mCurrentFragment;
    }

    public void hideDialpad() {
        if (getFragment() != null) {
            // The soft input is hidden and the processed time is copied while the fragment is
            // still current; showDialpad restores that time into the next fragment.
            getFragment().hideSoftInput();
            mPreviouslyProcessedTime = getFragment().getPreviouslyProcessedTime();
            removeCurrentDialpadFragment();
        }
        // The flag is cleared even when no fragment existed.
        mIsShowing = false;

        // The false broadcast and the full-screen reset run on every call, matching the true
        // broadcast and disableFullScreenMode in showDialpad.
        InCallUtils.sendBroadcastDiapadStateforUWA(InCallApp.getInstance(), false);
        VideoCallManager.getInstance().resetFullScreenMode();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    protected void makeTestList() {
        mTestFragmentList = new ArrayList<>();
        for (FragmentMode dialpadFragmentMode : FragmentMode.values()) {
            mTestFragmentList.add(dialpadFragmentMode);
        }
    }

    @Override
    public void onConfigurationChanged(int newConfig) {
        if (isShowing()) {
            // After a configuration change, a showing dialpad is hidden and shown again through
            // the activity; a hidden one is left alone.
            mInCallActivity.displayDialpad(false, false);
            Log.d(LOG_TAG, "Hide dialpad and show again when rotate device", true);
            mInCallActivity.displayDialpad(true, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeConfigurationListener(this);
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().removeMobileKeyboardListener(this);
        }
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call call) {
        if (mInCallActivity != null && !mInCallActivity.isFinishing() && !mInCallActivity.isDestroyed()) {
            // Any incoming call hides the dialpad through the activity, unless the activity is
            // finishing or destroyed.
            mInCallActivity.displayDialpad(false, false);
        }
    }

    /**
     * Called when mobile keyboard status change
     */
    @Override
    public void onMobileKeyboardChanged() {
        // The system setting interactionarea_switch defaults to 0 when absent. Only the value 1
        // triggers updateFragment followed by hideDialpad. That leaves mIsShowing false, so the
        // check below then takes the else path.
        int imsDkSetMode = Settings.System
                .getInt(InCallApp.getInstance().getContentResolver(),
                "interactionarea_switch", 0);
        if (imsDkSetMode == 1) {
            updateFragment();
            hideDialpad();
        }
        Log.d(LOG_TAG, "DialpadFragmentManager...onMobileKeyboardChanged isShow()  "
                + isShowing(), true);
        if (isShowing()) {
            if (mInCallActivity != null) {
                // With the dialpad still showing, the activity is told to hide it and the current
                // fragment's layout is set up again.
                mInCallActivity.displayDialpad(false, false);
            }
            //Dialpad main layout reset.
            if (getFragment() != null) {
                getFragment().setupLayout();
            }
        } else {
            if (getFragment() != null) {
                getFragment().hideSoftInput();
            }
        }
    }

    /**
     * Called when entering and exit the multi window mode.
     */
    public void onSMultiWindowOnChanged() {
        Log.d(LOG_TAG, "DialpadFragmentManager - onSMultiWindowOnChanged " + mIsShowing, true);
        // updateFragment runs first; then a showing dialpad is hidden and shown again through the
        // activity.
        updateFragment();
        if (isShowing()) {
            mInCallActivity.displayDialpad(false, false);
            Log.d(LOG_TAG, "Hide dialpad and show again when MultiWindow mode change", true);
            mInCallActivity.displayDialpad(true, false);
        }
    }

    @Override
    protected void setCurrentFragment(DialpadFragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    protected void setFragment(Enum fragment, boolean forceSet) {
        DialpadFragment newFragment = null;
        switch ((FragmentMode) fragment) {
            case DEFAULT:
                newFragment = new VoiceCallDialpadFragment();
                break;
            case VIDEO:
                newFragment = new VideoCallDialpadFragment();
                break;
            default:
                break;
        }
        if (newFragment != null) {
            setFragmentInternal(R.id.dialpad_container, newFragment, forceSet);
        }
    }

    public void showDialpad() {
        // Nothing happens, not even the flag update, for a video call while
        // VideoCallFeature.isJpnUX is true. Otherwise checkAndSet(false) reuses the fragment if
        // the mode is unchanged, or builds a new one after a hide.
        if (!CallTypeUtils.isVideoCall() || !VideoCallFeature.isJpnUX()) {
            checkAndSet(false);
            FragmentTransaction transaction =
                    mInCallActivity.getFragmentManager().beginTransaction();
            if (getFragment() != null) {
                // The show transaction is committed allowing state loss, so it can run even after
                // the activity state was saved. The DTMF text and processed time are restored
                // after the commit.
                transaction.show(getFragment());
                transaction.commitAllowingStateLoss();
                getFragment().restoreDtmfText();
                getFragment().restorePreviouslyProcessedTime(mPreviouslyProcessedTime);
            }
            mIsShowing = true;
            InCallUtils.sendBroadcastDiapadStateforUWA(InCallApp.getInstance(), true);
            VideoCallManager.getInstance().disableFullScreenMode();
        }
    }
}
