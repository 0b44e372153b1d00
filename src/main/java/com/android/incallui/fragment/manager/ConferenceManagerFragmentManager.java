/*
 * Keeps the conference manager container in step with the call shown on screen. The constructor
 * registers for state, incoming-call and configuration events with InCallPresenter, and onDestroy
 * unregisters all three. Each of these events ends in checkAndSet, and a configuration change
 * forces a rebuild. checkAndSet picks a mode from the displayed call and tears the fragment down
 * for NONE. For any other mode it asks setFragment to build the matching fragment, but only when
 * forced or when the mode changed. mCurrentFragment, stored through setCurrentFragment, is what
 * getFragment and checkAndSet return.
 */
package com.android.incallui.fragment.manager;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.R;
import com.android.incallui.fragment.ConferenceManagerCsFragment;
import com.android.incallui.fragment.ConferenceManagerFragment;
import com.android.incallui.fragment.ConferenceManagerVideoFragment;
import com.android.incallui.fragment.ConferenceManagerVoiceFragment;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;

import java.util.ArrayList;

public class ConferenceManagerFragmentManager extends BaseFragmentManager<ConferenceManagerFragment> implements
        InCallPresenter.ConfigurationListener,
        InCallPresenter.InCallStateListener,
        InCallPresenter.IncomingCallListener {

    protected static final String LOG_TAG = "ConferenceManagerFragmentManager";

    /**
     * Which fragment the container should hold; NONE means no conference manager, and setFragment
     * builds nothing for it.
     */
    private enum FragmentMode {
        NONE,
        DEFAULT,
        DEFAULT_VOICE,
        DEFAULT_VIDEO,
    }

    ConferenceManagerFragment mCurrentFragment;

    public ConferenceManagerFragmentManager(InCallActivity inCallActivity) {
        super(inCallActivity);
        log("ConferenceManagerFragmentManager...");
        InCallPresenter.getInstance().addListenerOfManager(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
        InCallPresenter.getInstance().addConfigurationListener(this);
    }

    @Override
    protected ConferenceManagerFragment checkAndSet(boolean forceSet) {
        // Nothing is changed for an activity that is finishing or destroyed, though a null
        // activity does not stop the method.
        if (mInCallActivity != null && (mInCallActivity.isFinishing()
                || mInCallActivity.isDestroyed())) {
            return null;
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        // Only a call in state 3 gets a conference manager.
        FragmentMode newFragmentMode = FragmentMode.NONE;
        if (call != null && call.getState() == Call.State.ACTIVE) {
            // A video call must also be a conference to get a mode, so an active non-conference
            // video call stays NONE.
            if (call.isVideoCall()) {
                if (call.isConferenceCall()) {
                    newFragmentMode = FragmentMode.DEFAULT_VIDEO;
                }
            } else {
                // For voice calls the new conference UI check is tried before isConferenceCall, so
                // a call that passes both gets DEFAULT_VOICE, not DEFAULT.
                if (MultiCallUtils.needToDisplayNewConferenceCallUI(call)) {
                    newFragmentMode = FragmentMode.DEFAULT_VOICE;
                } else if (call.isConferenceCall()) {
                    newFragmentMode = FragmentMode.DEFAULT;
                }
            }
        }

        // Teardown path: the in-call menu is dismissed and the fragment hidden only while it is
        // visible. The fragment is then removed and mFragmentType cleared to null, so the next
        // non-NONE mode always differs and builds a fresh fragment.
        if (newFragmentMode == FragmentMode.NONE) {
            if (mInCallActivity != null && getFragment() != null &&
                    getFragment().isVisible()) {
                mInCallActivity.dismissInCallMenu();
            }
            if (getFragment() != null && getFragment().isVisible()) {
                getFragment().setVisible(false);
            }
            removeCurrentFragment();
            mFragmentType = null;
            return null;
        }
        log("ConferenceManagerFragment:" + newFragmentMode);
        // Example: two state changes in a row for the same active voice conference both give
        // DEFAULT, so the second skips setFragment and returns the existing fragment. A
        // configuration change passes forceSet true and rebuilds it.
        if (forceSet || mFragmentType != newFragmentMode) {
            setFragment(newFragmentMode, forceSet);
            mFragmentType = newFragmentMode;
        }
        return mCurrentFragment;
    }

    @Override
    public ConferenceManagerFragment getFragment() {
        return mCurrentFragment;
    }

    @Override
    protected void makeTestList() {
        mTestFragmentList = new ArrayList<>();
        // Adds every mode in declaration order, NONE included.
        for (FragmentMode fragmentMode : FragmentMode.values()) {
            mTestFragmentList.add(fragmentMode);
        }
    }

    @Override
    public void onConfigurationChanged(int newConfig) {
        checkAndSet(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InCallPresenter.getInstance().removeListenerOfManager(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeConfigurationListener(this);
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call call) {
        // An incoming call is handled exactly like a state change, using the shared CallList
        // rather than the passed call.
        onStateChange(oldState, newState, CallList.getInstance());
    }

    /**
     * Called when entering and exit the multi window mode.
     */
    public void onSMultiWindowOnChanged() {
        if (mInCallActivity != null && !mInCallActivity.isFinishing() && !mInCallActivity.isDestroyed()) {
            // Only a fragment that is already visible gets setVisible(true) again; a hidden or
            // absent fragment is left as it is.
            if (getFragment() != null && getFragment().isVisible()) {
                getFragment().setVisible(true);
            }
        }
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            CallList callList) {
        checkAndSet(false);
    }

    @Override
    protected void setCurrentFragment(ConferenceManagerFragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    protected void setFragment(Enum fragment, boolean forceSet) {
        ConferenceManagerFragment newFragment = null;
        // The cast assumes callers pass this class's FragmentMode; NONE falls to default and
        // leaves the container untouched.
        switch ((FragmentMode) fragment) {
            case DEFAULT:
                newFragment = new ConferenceManagerCsFragment();
                break;
            case DEFAULT_VOICE:
                newFragment = new ConferenceManagerVoiceFragment();
                break;
            case DEFAULT_VIDEO:
                newFragment = new ConferenceManagerVideoFragment();
                break;
            default:
                break;
        }
        if (newFragment != null) {
            setFragmentInternal(R.id.conference_manager_container, newFragment, forceSet);
        }
    }
}
