/*
 * Chooses which answer widget fills answer_widget_container for an incoming call: a
 * VideoCallAnswerFragment when the incoming call has video state, and an AnswerImageFragment
 * otherwise. checkAndSet runs at construction and again on every in-call state change and
 * incoming-call event. It drops the widget once the presenter leaves the INCOMING state, unless
 * the automatic answering machine feature has auto-answered the call. mFragmentType and
 * mCurrentFragment together record what is shown, and both are reset to null whenever the widget
 * is dropped, so the next check builds it again.
 */
package com.android.incallui.fragment.manager;

import android.view.View;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.fragment.AnswerFragment;
import com.android.incallui.fragment.AnswerImageFragment;
import com.android.incallui.fragment.VideoCallAnswerFragment;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.vt.VideoCallLog;

import java.util.ArrayList;

public class AnswerFragmentManager extends BaseFragmentManager<AnswerFragment>
        implements
        // from InCallPresenter
        InCallPresenter.ConfigurationListener,
        InCallPresenter.InCallStateListener,
        InCallPresenter.IncomingCallListener {
    /**
     * Not read by code here; the inherited log() writes under the base class tag.
     */
    protected static final String LOG_TAG = "AnswerFragmentManager";

    AnswerFragment mCurrentFragment;

    //=============================================================================================
    // override methods
    //=============================================================================================
    public AnswerFragmentManager(InCallActivity inCallActivity) {
        super(inCallActivity);
        log("AnswerFragmentManager...");
        checkAndSet(false);
        InCallPresenter.getInstance().addListenerOfManager(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
        InCallPresenter.getInstance().addConfigurationListener(this);
    }

    @Override
    protected AnswerFragment checkAndSet(boolean forced) {
        AnswerFragment currentFragment = null;

        if (!mInCallActivity.isFinishing() && !mInCallActivity.isDestroyed()) {
            final boolean isAnswerMemoFeatureSupported = InCallUIFeature
                    .hasFeature("automatic_answering_machine") && AnswerMemoUtils.isAutoAnswered();

            Call call = CallList.getInstance().getIncomingCall();
            boolean isVideoChangeProgressState = (call != null) && call.isProgressingAnswerCall();
            boolean isBackToVoiceCall = isVideoChangeProgressState
                    && !call.isVideoCall()
                    && mFragmentType == FragmentMode.VIDEO;

            // A call whose answer is in progress, has no video, and arrives while a VIDEO widget
            // is shown keeps that widget untouched, even when forced is true.
            if (isBackToVoiceCall) {
                currentFragment = mCurrentFragment;
            } else {
                boolean isIncomingCallVideo = call != null && call.hasVideoState();
                InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();
                // A shown video widget is hidden before any removal once it no longer matches. For
                // example, an incoming video call is answered and the state leaves INCOMING, so
                // the view goes GONE here and is removed just below.
                if ((mFragmentType == FragmentMode.VIDEO) &&
                        !isAnswerMemoFeatureSupported &&
                        (!isIncomingCallVideo || state != InCallPresenter.InCallState.INCOMING)) {
                    VideoCallLog.button(
                            "AnswerFragmentManager - fragment is gone. " + state + " " + isIncomingCallVideo);
                    View answerView = getFragment().getView();
                    if (answerView != null) {
                        answerView.setVisibility(View.GONE);
                    }
                }
                // The memo check lets an auto-answered call keep its widget outside the INCOMING
                // state.
                if (state != InCallPresenter.InCallState.INCOMING && !isAnswerMemoFeatureSupported) {
                    removeCurrentFragment();
                    mFragmentType = null;
                    mCurrentFragment = null;
                } else if (InCallPresenter.getInstance().isFromPopupForAnswer() && !isAnswerMemoFeatureSupported) {
                    mFragmentType = null;
                    mCurrentFragment = null;
                } else {
                    // Example: the state is INCOMING, the call has video state and the mode is
                    // null, so VIDEO is requested and a VideoCallAnswerFragment is set; a later
                    // non-forced check with the same call changes nothing. With the memo feature
                    // and no incoming call, call is null and DEFAULT is chosen.
                    FragmentMode requestMode = FragmentMode.DEFAULT;
                    if (isIncomingCallVideo) {
                        requestMode = FragmentMode.VIDEO;
                    }

                    if (forced || mFragmentType != requestMode) {
                        setFragment(requestMode, forced);
                        mFragmentType = requestMode;
                    }
                    currentFragment = mCurrentFragment;
                }
            }

        } else {
            // A finishing or destroyed activity leaves the tracked state as it is.
            currentFragment = null;
        }

        return currentFragment;
    }

    @Override
    public AnswerFragment getFragment() {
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
     * inflate different fragment in AnswerFragmentManager
     */
    private enum FragmentMode {
        //fragment mode
        VIDEO,
        DEFAULT
    }

    //=============================================================================================
    // implements details
    //=============================================================================================
    @Override
    public void onConfigurationChanged(int currentRotation) {
        //do nothing
    }

    @Override
    public void onDestroy() {
        // The base onDestroy removes the widget unless the activity is already finishing or
        // destroyed.
        super.onDestroy();
        InCallPresenter.getInstance().removeListenerOfManager(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeConfigurationListener(this);
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call call) {
        // The call passed in is ignored; checkAndSet reads the incoming call from CallList.
        onStateChange(oldState, newState, CallList.getInstance());
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        checkAndSet(false);
    }

    @Override
    protected void setCurrentFragment(AnswerFragment fragment) {
        mCurrentFragment = fragment;
    }

    @Override
    protected void setFragment(Enum mode, boolean forced) {
        AnswerFragment newFragment = null;
        switch ((FragmentMode) mode) {
            case VIDEO:
                newFragment = new VideoCallAnswerFragment();
                break;

            default:
                newFragment = new AnswerImageFragment();
                break;
        }

        if (newFragment != null)
            setFragmentInternal(R.id.answer_widget_container, newFragment, forced);
    }
}
