/*
 * Shows and hides the RTT fragment in its container, and keeps an mIsShowing flag that decides
 * whether a multi-window change rebuilds or drops the fragment. DEFAULT is the only mode that
 * builds anything. Removing the fragment marks mFragmentType as EMPTY, so the next checkAndSet
 * builds a new one. showRTT always forces a fresh fragment, shows it and updates the activity's
 * navigation bar flag. hideRTT hides the soft input, removes the fragment and clears the flag.
 */
package com.android.incallui.fragment.manager;

import android.app.FragmentTransaction;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.R;
import com.android.incallui.fragment.RTTFragment;
import com.android.incallui.util.InCallUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class RTTFragmentManager extends BaseFragmentManager<RTTFragment> implements
        InCallPresenter.IncomingCallListener {

    private enum FragmentMode {
        DEFAULT, EMPTY,
    }

    protected static final String LOG_TAG = "RTTFragmentManager";
    private RTTFragment mCurrentFragment;
    /**
     * Set by showRTT and cleared by hideRTT and onDestroy.
     */
    private boolean mIsShowing = false;

    public RTTFragmentManager(InCallActivity activity) {
        super(activity);
        log("RTTFragmentManager...");
        InCallPresenter.getInstance().addIncomingCallListener(this);
    }

    private void removeCurrentRTTFragment() {
        mFragmentType = FragmentMode.EMPTY;
        super.removeCurrentFragment();
    }

    @Override
    public RTTFragment checkAndSet(boolean forceSet) {
        if (mInCallActivity != null && (mInCallActivity.isFinishing()
                || mInCallActivity.isDestroyed())) {
            return null;
        }

        // Only DEFAULT is ever chosen, so without forceSet a fragment is built only when
        // mFragmentType is not DEFAULT, such as after a removal.
        FragmentMode newFragmentMode = FragmentMode.DEFAULT;
        if (forceSet || mFragmentType != newFragmentMode) {
            setFragment(newFragmentMode, forceSet);
            mFragmentType = newFragmentMode;
        }
        return mCurrentFragment;
    }

    @Override
    public RTTFragment getFragment() {
        return mCurrentFragment;
    }

    public void hideRTT() {
        if (getFragment() != null) {
            // hideSoftInput is passed false, and the flag below is cleared even when there was no
            // fragment.
            getFragment().hideSoftInput(false);
            removeCurrentRTTFragment();
        }
        mIsShowing = false;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    protected void makeTestList() {
        mTestFragmentList = new ArrayList<>();
        // Adds both modes, EMPTY included.
        mTestFragmentList.addAll(Arrays.asList(FragmentMode.values()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsShowing = false;
        InCallPresenter.getInstance().removeIncomingCallListener(this);
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call call) {
        if (mInCallActivity != null && !mInCallActivity.isFinishing() && !mInCallActivity.isDestroyed()) {
            // An incoming call hides the dialpad through the activity; the RTT fragment and
            // mIsShowing are not touched here.
            mInCallActivity.displayDialpad(false, false);
        }
    }

    /**
     * Called when entering and exit the multi window mode.
     */
    public void onSMultiWindowOnChanged() {
        log("RTTFragmentManager - onSMultiWindowOnChanged " + mIsShowing);
        updateFragment();
    }

    @Override
    public void setCurrentFragment(RTTFragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    protected void setFragment(Enum fragment, boolean forceSet) {
        RTTFragment newFragment = null;
        switch ((FragmentMode) fragment) {
            case DEFAULT:
                newFragment = new RTTFragment();
                break;
            default:
                break;
        }
        if (newFragment != null) {
            setFragmentInternal(R.id.rtt_container, newFragment, forceSet);
        }
    }

    public void showRTT() {
        // forceSet true replaces any existing RTT fragment with a new one before it is shown.
        checkAndSet(true);
        FragmentTransaction transaction =
                mInCallActivity.getFragmentManager().beginTransaction();
        if (getFragment() != null) {
            transaction.show(getFragment());
            transaction.commitAllowingStateLoss();
        }
        mIsShowing = true;
        // Runs on every show, after mIsShowing is set; hideRTT does not call it.
        mInCallActivity.updateNavigationBarFlag();
    }

    public void updateFragment() {
        // With no call to display or a finishing or destroyed activity nothing changes. Otherwise
        // the fragment is rebuilt while showing and removed while hidden.
        if (mInCallActivity != null && !mInCallActivity.isFinishing() && !mInCallActivity.isDestroyed()) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                if (mIsShowing) {
                    // rebuild the fragment when showing itself
                    checkAndSet(true);
                } else {
                    // just remove fragment when not show itself
                    if (mCurrentFragment != null) {
                        removeCurrentRTTFragment();
                    }
                }
            }
        }
    }
}
