/*
 * Chooses and keeps the video call fragment shown in the in-call activity's video container.
 * checkAndSet picks the call to show from CallList and removes the fragment when there is no call
 * to show. For a video call it maps the active UX feature to a FragmentMode and installs a
 * fragment for it through setFragment. It runs once from the constructor and again on every
 * presenter state change, incoming call, mobile keyboard change or multi-window change, and the
 * last two force a reinstall. onDestroy unregisters the listeners that the constructor added.
 */
package com.android.incallui.vt.ui;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.fragment.manager.BaseFragmentManager;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

import java.util.ArrayList;

public class VideoCallFragmentManager extends BaseFragmentManager<VideoCallFragment>
        implements InCallPresenter.InCallStateListener, InCallPresenter.IncomingCallListener,
        InCallPresenter.MobileKeyboardListener {
    private static final String LOG_TAG = "VideoCallFragmentManager";

    /**
     * Region modes. setFragment creates a USA or JPN fragment and falls back to the global
     * fragment for GLOBAL, KOR and CHN.
     */
    private enum FragmentMode {
        GLOBAL, KOR, USA, CHN, JPN
    }

    /**
     * Fragment currently installed. In this class it is assigned only through setCurrentFragment
     * and returned by getFragment.
     */
    VideoCallFragment mCurrentFragment;
    /**
     * True while the current call has a video state. checkAndSet uses it to log when a voice call
     * keeps the fragment that video requested.
     */
    private boolean mHasRequestedFragment = false;

    public VideoCallFragmentManager(InCallActivity inCallActivity) {
        super(inCallActivity);

        VideoCallLog.base("VideoCallFragmentManager - constructor");

        // Evaluates the current call once before any listener is registered, so a fragment can
        // exist before the first state callback.
        checkAndSet(false);

        InCallPresenter.getInstance().addListenerOfManager(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);

        // Registration uses the same feature check as onDestroy, so the add and the remove stay
        // paired.
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().addMobileKeyboardListener(this);
        }
    }

    /**
     * Returns true exactly when currentCall is null. In that case it also removes any installed
     * fragment and clears mFragmentType, so a later video call counts as a mode change and
     * installs again.
     */
    private boolean checkAndRemoveFragment(Call currentCall) {
        boolean needToRemove = false;

        if (currentCall == null) {
            needToRemove = true;
        }

        if (needToRemove && getFragment() != null) {
            VideoCallLog.base("VideoCallFragmentManager - removeCurrentFragment");

            removeCurrentFragment();
            mFragmentType = null;
        }

        return needToRemove;
    }

    @Override
    protected VideoCallFragment checkAndSet(boolean forceOperation) {
        VideoCallFragment fragment = null;

        Call currentCall = VideoCallUtils.getCallForVT(CallList.getInstance(), null,
                false);
        boolean hasLiveCalls = CallList.getInstance().hasLiveCallToDisplay();

        // A finishing or destroyed activity gets no fragment change, and null is returned.
        if (mInCallActivity.isFinishing() || mInCallActivity.isDestroyed()) {
            return fragment;
        }

        // state 10: the call has ended
        if (currentCall != null && currentCall.getState() == Call.State.DISCONNECTED) {
            boolean isNewIncomingRejectedMissedCall =
                    CallList.getInstance().isIncomingRejectedCall()
                            || CallList.getInstance().isIncomingMissedCall();

            // While another live call exists, or a new incoming call was rejected or missed, the
            // ended call keeps the current fragment. Otherwise the call is treated as absent and
            // the fragment is removed below.
            if (hasLiveCalls || isNewIncomingRejectedMissedCall) {
                return mCurrentFragment;
            }

            currentCall = null;
        }

        if (checkAndRemoveFragment(currentCall)) {
            return fragment;
        }

        // Past the removal check currentCall is non-null, because checkAndRemoveFragment returns
        // true for null.
        if (currentCall.hasVideoState()) {
            mHasRequestedFragment = true;

            // The UX checks run in the order KOR, USA, JPN, CHN and the first one that holds wins.
            // When none holds, the mode stays GLOBAL.
            FragmentMode requestedMode = FragmentMode.GLOBAL;
            if (VideoCallFeature.isKorUX()) {
                requestedMode = FragmentMode.KOR;
            } else if (VideoCallFeature.isUsaUX()) {
                requestedMode = FragmentMode.USA;
            } else if (VideoCallFeature.isJpnUX()) {
                requestedMode = FragmentMode.JPN;
            } else if (VideoCallFeature.isChnUX()) {
                requestedMode = FragmentMode.CHN;
            }

            // Installs only on a mode change unless forced. For example, a USA UX with
            // mFragmentType already USA and forceOperation false keeps the existing fragment.
            if (forceOperation || mFragmentType != requestedMode) {
                VideoCallLog.base("VideoCallFragmentManager - setFragment, requestedMode="
                        + requestedMode
                        + ", " + VideoCallFeature.UXType.getInfo() + ", state: " + currentCall.getState());

                setFragment(requestedMode, forceOperation);
                mFragmentType = requestedMode;
            }

            fragment = mCurrentFragment;
        } else {
            // A call without a video state leaves any installed fragment in place instead of
            // removing it.
            if (mHasRequestedFragment && mCurrentFragment != null) {
                VideoCallLog.base("VideoCallFragmentManager - keep VideoCallFragment during VoiceCall");
            }

            mHasRequestedFragment = false;
            fragment = mCurrentFragment;
        }

        return fragment;
    }

    @Override
    public VideoCallFragment getFragment() {
        return mCurrentFragment;
    }

    @Override
    protected void makeTestList() {
        mTestFragmentList = new ArrayList<>();
        // Every FragmentMode value goes into the test list.
        for (FragmentMode type : FragmentMode.values()) {
            mTestFragmentList.add(type);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VideoCallLog.base("VideoCallFragmentManager - onDestroy");

        InCallPresenter.getInstance().removeListenerOfManager(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().removeMobileKeyboardListener(this);
        }
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            Call call) {
        // An incoming call is handled like any other state change.
        onStateChange(oldState, newState, CallList.getInstance());
    }

    @Override
    public void onMobileKeyboardChanged() {
        // Forced, so the fragment is reinstalled even though the mode has not changed.
        checkAndSet(true);
    }

    public void onSMultiWindowOnChanged() {
        // Same forced reinstall as a keyboard change.
        checkAndSet(true);
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            CallList callList) {
        // Not forced, so only a change of call, video state or mode alters the fragment.
        checkAndSet(false);
    }

    @Override
    protected void setCurrentFragment(VideoCallFragment videoCallFragment) {
        mCurrentFragment = videoCallFragment;
    }

    @Override
    protected void setFragment(Enum requestedMode, boolean forceOperation) {
        VideoCallBaseFragment fragment = null;

        // The cast holds because checkAndSet passes only FragmentMode values. Any other enum type
        // would throw ClassCastException.
        FragmentMode modeEnum = (FragmentMode) requestedMode;
        switch (modeEnum) {
            case KOR:
                break;
            case USA:
                fragment = new VideoCallVideoUsaFragment();
                break;
            case JPN:
                fragment = new VideoCallVideoJpnFragment();
                break;
            default:
                break;
        }

        // KOR, CHN and GLOBAL reach here with null and get the global fragment.
        if (fragment == null) {
            fragment = new VideoCallVideoGlobalFragment();
        }

        if (fragment != null) {
            setFragmentInternal(R.id.videocall_container, fragment, forceOperation);
        }
    }
}
