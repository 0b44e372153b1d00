/*
 * Picks the call card fragment for in_call_card_container from the call chosen by
 * getCallToDisplay. The card can be a voice card, a video card, a video end card for an ending
 * video call in landscape, a multiparty card, or an empty card in T-phone mode. checkAndSet runs
 * non-forced on each in-call state change and incoming call. It runs forced on mobile keyboard and
 * multi-window changes, and on rotations that forceUpdateFragment approves. Several paths keep the
 * current card instead of switching it while calls end, are rejected or leave a conference. The
 * chosen mode is stored in mFragmentType and the attached fragment in mCurrentFragment, which the
 * base class sets through setCurrentFragment.
 */
package com.android.incallui.fragment.manager;

import android.content.res.Configuration;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.fragment.CallCardEmptyFragment;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.MultiPartyCallCardFragment;
import com.android.incallui.fragment.VideoCallCardEndFragment;
import com.android.incallui.fragment.VideoCallCardExtendFragment;
import com.android.incallui.fragment.VoiceCallCardFragment;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

import java.util.ArrayList;

public class CallCardFragmentManager extends BaseFragmentManager<CallCardFragment>
        implements
        // from InCallPresenter
        InCallPresenter.ConfigurationListener,
        InCallPresenter.InCallStateListener,
        InCallPresenter.IncomingCallListener,
        InCallPresenter.MobileKeyboardListener {
    protected static final String LOG_TAG = "CallCardFragmentManager";

    /**
     * Set only through setCurrentFragment, which the base class calls after each replace, and with
     * null after a removal; forceUpdateFragment reads its presenter's primary call.
     */
    CallCardFragment mCurrentFragment;

    //=============================================================================================
    // override methods
    //=============================================================================================
    public CallCardFragmentManager(InCallActivity inCallActivity) {
        super(inCallActivity);
        log("CallCardFragmentManager...");
        checkAndSet(false);
        // This registration is undone in onDestroy by removeListener, not by
        // removeListenerOfManager as in the other managers.
        InCallPresenter.getInstance().addListenerToFirst(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
        InCallPresenter.getInstance().addConfigurationListener(this);
        // The keyboard listener depends on the feature flag, and onDestroy checks the same flag so
        // adding and removing match.
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().addMobileKeyboardListener(this);
        }
    }

    @Override
    public CallCardFragment checkAndSet(boolean forced) {
        CallCardFragment currentFragment = null;

        if (mInCallActivity.isFinishing() || mInCallActivity.isDestroyed()) {
            currentFragment = null;
        } else {
            boolean hasCallToDisplay = CallList.getInstance().hasLiveCallToDisplay();
            boolean isRejectedOrMissedWaitingCall = CallList.getInstance().isIncomingRejectedCall()
                    || CallList.getInstance().isIncomingMissedCall();

            // After an incoming waiting call is rejected or missed and no live call is left, the
            // card stays as it is.
            if (!hasCallToDisplay && isRejectedOrMissedWaitingCall) {//from rejecting incoming waiting call
                currentFragment = mCurrentFragment;
            } else {
                FragmentMode requestMode = FragmentMode.VOICE;

                boolean isVideoCall = false;
                boolean isEndCall = false;
                boolean isLandscape = false;
                boolean isCardRemoved = false;

                Call call = getCallToDisplay();
                if (call != null) {
                    isVideoCall = call.hasVideoState();
                    isEndCall = call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING;
                    isLandscape = mInCallActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

                    // Ending a voice call while another live call is still shown returns early,
                    // skipping mode changes and the forced flag, so the card is not rebuilt for
                    // the call that is going away.
                    if (isEndCall && hasCallToDisplay && !isRejectedOrMissedWaitingCall && !isVideoCall) {//from end current voice call
                        Log.d(LOG_TAG, "return currentfragment", true);
                        return mCurrentFragment;
                    } else {
                        // A non-video incoming call being answered while the VGA video card is
                        // shown keeps that card, again ignoring forced.
                        final boolean isBackToVoiceCall = (Call.State.isIncoming(call.getState()) && call.isProgressingAnswerCall())
                                && !call.isVideoCall()
                                && mFragmentType == FragmentMode.VGA_VIDEO;

                        if (isBackToVoiceCall) {
                            return mCurrentFragment;
                        } else {
                            if (isVideoCall) {
                                requestMode = FragmentMode.VGA_VIDEO;
                                // Example: a video call is disconnecting in landscape outside
                                // multi-window mode, so VGA_END is requested. In portrait or in
                                // multi-window mode the request falls back to VOICE, and so it
                                // does for an IMS conference when isKorUX() holds.
                                if (isEndCall) {
                                    if (isLandscape && !UiAdapter.getInstance().isInMultiWindowMode()) {
                                        requestMode = FragmentMode.VGA_END;
                                    } else {
                                        requestMode = FragmentMode.VOICE;
                                    }
                                    if (VideoCallFeature.isKorUX() && ImsCommonUtils.isIMSConferenceCall()) {
                                        requestMode = FragmentMode.VOICE;
                                    }
                                }
                                // When the video-related mode changes, the old card is removed
                                // first and isCardRemoved is set, which later stops the NO_CALLS
                                // rule from restoring the old mode. setFragmentInternal then finds
                                // no fragment and runs the pending transactions at once.
                                if (requestMode != mFragmentType) {
                                    if (getFragment() != null) {
                                        removeCurrentFragment();
                                        isCardRemoved = true;
                                    }
                                }
                            } else if (MultiCallUtils.needToShowMultiParty()) {
                                // Multiparty applies only to calls without video state.
                                requestMode = FragmentMode.MULTIPARTY;
                            }
                            // T-phone mode replaces whichever mode was chosen above with EMPTY for
                            // a voice call, or for an ending call when no live call is left.
                            if (InCallUIFeature.hasFeature("support_tphone")
                                    && InCallUISystemDB.isTPhoneMode()) {
                                // Hide call card fragment in T-phone mode
                                if (CallTypeUtils.isVoiceCall(call)
                                        || (!hasCallToDisplay && isEndCall)) {
                                    requestMode = FragmentMode.EMPTY;
                                }
                            }
                        }
                    }
                }

                // Falling from MULTIPARTY to VOICE while conference call ids remain and the call
                // is not INCOMING keeps the multiparty card.
                boolean isLeaveAConfCall = mFragmentType == FragmentMode.MULTIPARTY && requestMode == FragmentMode.VOICE
                        && CallList.getInstance().getConfCallList().hasConfCallIds()
                        && call != null && call.getState() != Call.State.INCOMING;

                if (isLeaveAConfCall) {
                    log("CallCardFragmentManager... do not change");
                    currentFragment = mCurrentFragment;
                } else {
                    // With no calls, the last mode is kept so the card does not switch while calls
                    // end, unless the card was just removed. If no mode was set, nothing changes.
                    if (InCallPresenter.getInstance().getInCallState() == InCallPresenter.InCallState.NO_CALLS
                            && !isCardRemoved) {
                        requestMode = (FragmentMode) mFragmentType;
                    }

                    // A null stored mode differs from any requested mode, so the first check after
                    // construction or removal sets a card, unless the NO_CALLS rule also made the
                    // request null.
                    if (forced || mFragmentType != requestMode) {
                        setFragment(requestMode, forced);
                        mFragmentType = requestMode;
                    }
                    currentFragment = mCurrentFragment;
                }
            }

        }

        return currentFragment;
    }

    /**
     * Decides whether a rotation must rebuild the card. The answer is yes when the screen type
     * sensor can be used for the shown primary call, and yes on a tablet with a primary call
     * during a voice or QCIF call; otherwise it depends only on whether an IMS conference call is
     * in progress. With no current fragment, the primary call is null.
     */
    protected boolean forceUpdateFragment() {
        boolean isUpdateNeeded = false;
        Call ongoingCall = mCurrentFragment != null ? mCurrentFragment.getPresenter().getPrimaryCall() : null;
        boolean isIMSConference = ImsCommonUtils.isIMSConferenceCall();

        if (VideoCallControl.canUseScreenTypeSensor(ongoingCall)) {
            VideoCallLog.callcard("CallCardFragmentManager - force update fragment");
            isUpdateNeeded = true;
        } else if (InCallUIFeature.isTablet() && ongoingCall != null && (CallTypeUtils.isVoiceCall() || VideoCallUtils.isQCIF())) {
            isUpdateNeeded = true;
        } else {
            isUpdateNeeded = isIMSConference;
        }
        return isUpdateNeeded;
    }

    /**
     * Prefers the call chosen with the false flag. When that call is no longer alive in CallList,
     * it asks again with the true flag and takes that second call if either call has video state.
     * Example: a dead video call first and a live voice call second returns the voice call; two
     * voice calls return the first.
     */
    public Call getCallToDisplay() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null && !CallList.getInstance().isAlive(call)) {
            Call call2 = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

            if (call2 != null && (call2.hasVideoState() || call.hasVideoState())) {
                return call2;
            }
        }

        return call;
    }

    @Override
    public CallCardFragment getFragment() {
        return mCurrentFragment;
    }

    @Override
    protected void makeTestList() {
        mTestFragmentList = new ArrayList<>();
        for (FragmentMode mode : FragmentMode.values()) {
            mTestFragmentList.add(mode);
        }
    }

    /**
     * This class is used to differentiate each fragment to
     * inflate different fragment in CallCardFragmentManager
     */
    private enum FragmentMode {
        //fragment mode
        VOICE,
        /**
         * checkAndSet does not request QCIF_VIDEO; setFragment maps it to the same extend card as
         * VGA_VIDEO.
         */
        QCIF_VIDEO,
        VGA_VIDEO,
        VGA_END,
        MULTIPARTY,
        EMPTY
    }

    //=============================================================================================
    // implements details
    //=============================================================================================
    @Override
    public void onConfigurationChanged(int currentRotation) {
        // A forced check replaces the card even when the mode is unchanged, because
        // setFragmentInternal skips its same-class test when forced.
        if (forceUpdateFragment()) {
            checkAndSet(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeConfigurationListener(this);
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().removeMobileKeyboardListener(this);
        }
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call call) {
        onStateChange(oldState, newState, CallList.getInstance());
    }

    @Override
    public void onMobileKeyboardChanged() {
        // Keyboard and multi-window changes force a rebuild of the card, for the same reason as
        // approved rotations.
        checkAndSet(true);
    }

    public void onSMultiWindowOnChanged() {
        checkAndSet(true);
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        // State changes are not forced, so the card is replaced only when the mode changes.
        checkAndSet(false);
    }

    @Override
    protected void setCurrentFragment(CallCardFragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    protected void setFragment(Enum mode, boolean forced) {
        CallCardFragment newFragment = null;
        switch ((FragmentMode) mode) {
            case VOICE:
                newFragment = new VoiceCallCardFragment();
                break;

            case QCIF_VIDEO:
            case VGA_VIDEO:
                newFragment = new VideoCallCardExtendFragment();
                break;

            case VGA_END:
                newFragment = new VideoCallCardEndFragment();
                break;

            case MULTIPARTY:
                newFragment = new MultiPartyCallCardFragment();
                break;

            case EMPTY:
                newFragment = new CallCardEmptyFragment();
                break;
        }

        // Each of the six modes has a case and yields a new card for in_call_card_container.
        if (newFragment != null)
            setFragmentInternal(R.id.in_call_card_container, newFragment, forced);
    }
}
