/*
 * Chooses which call-button fragment fills the button container of the in-call screen, and swaps
 * it as the call changes. checkAndSet reads the call to display from CallList and derives a
 * FragmentMode from video state, disconnect state, visual call center, calling-plus and feature
 * flags. It calls setFragment only when the mode changes or an update is forced, and setFragment
 * builds the instance through getDefaultFragment and hands it to setFragmentInternal. The
 * presenter's state, incoming-call, configuration and optional mobile-keyboard callbacks all lead
 * into checkAndSet; they are registered in the constructor and removed in onDestroy. mFragmentType
 * holds the last applied mode and is reset to null whenever the fragment is removed outright.
 */
package com.android.incallui.button;

import android.app.Fragment;
import android.content.res.Configuration;
import android.provider.Settings;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.fragment.manager.BaseFragmentManager;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.VisualCallCenter;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

import java.util.ArrayList;

/**
 * mFragmentType and mOrientationType come from BaseFragmentManager; this class writes the
 * orientation before each setFragment call and the mode right after it.
 */
public class CallButtonFragmentManager extends BaseFragmentManager<CallButtonFragment> implements
        InCallPresenter.InCallStateListener, InCallPresenter.IncomingCallListener,
        InCallPresenter.ConfigurationListener, InCallPresenter.MobileKeyboardListener {
    /**
     * Format argument passed to VCC_obtainIVR when asking whether the dialed number has IVR data.
     */
    private static final String IVR_FORMAT = "xml";

    protected static final String LOG_TAG = "CallButtonFragmentManager";

    /**
     * Hosting activity; checkAndSet leaves everything unchanged while it is finishing or
     * destroyed, and needToDisplayVccFragment reads and writes its IVR flag.
     */
    private InCallActivity mInCallActivity;
    /**
     * Fragment last installed through setCurrentFragment; getFragment returns it, and so does
     * every checkAndSet path that keeps the current UI.
     */
    private CallButtonFragment mCurrentFragment;
    /**
     * Whether a background call existed at the last needToDisplayVccFragment check; comparing
     * against it detects a background call appearing or vanishing.
     */
    private boolean mHasBgCall;

    /**
     * Button layouts this manager can show; checkAndSet stores the chosen value in mFragmentType,
     * so a repeat request for the same mode does nothing unless forced.
     */
    private enum FragmentMode {
        VOICE,
        VCC_VOICE,
        //normal ui and calling plus ui tab
        CALLPLUS_VOICE,
        VIDEO,
        ENDCALL,
        VIDEO_ENDCALL,
        /**
         * Used when an ending call should offer no actions, such as conference or number-less
         * calls, and for voice calls when the tphone mode setting is on.
         */
        EMPTY
    }

    /**
     * Runs checkAndSet(false) before registering listeners, so a call already in progress gets its
     * buttons at once; the mobile-keyboard listener is added only under the same feature flag that
     * onDestroy checks before removing it.
     */
    public CallButtonFragmentManager(InCallActivity inCallActivity) {
        super(inCallActivity);

        log("CallButtonFragmentManager...");
        mInCallActivity = inCallActivity;
        checkAndSet(false);
        InCallPresenter.getInstance().addListenerToFirst(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
        InCallPresenter.getInstance().addConfigurationListener(this);
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().addMobileKeyboardListener(this);
        }
    }

    /**
     * Lets onConfigurationChanged rebuild even when the call is not ending: true when the
     * installed fragment's call can use the screen type sensor and the video end-call mode is
     * shown, or on a tablet with no call but a pending error dialog. It returns false whenever no
     * fragment is installed.
     */
    private boolean forceUpdateFragment() {
        if (mCurrentFragment != null) {
            Call call = mCurrentFragment.getPresenter().getCall();

            if (VideoCallControl.canUseScreenTypeSensor(call) &&
                    mFragmentType == FragmentMode.VIDEO_ENDCALL) {
                VideoCallLog.button("CallButtonFragmentManager - force update fragment");
                return true;
            }

            if (InCallUIFeature.isTablet() && call == null &&
                    mInCallActivity != null && mInCallActivity.hasPendingErrorDialog()) {
                VideoCallLog.button(
                        "CallButtonFragmentManager - force update fragment - call is null");
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the ordinary display call and looks again with the third argument set to true only
     * when that call is no longer alive. Example: a voice call is disconnecting and the second
     * lookup finds a video call, so the video call is returned; if neither call has video state,
     * the first call is kept.
     */
    private Call getCallToDisplay() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null || CallList.getInstance().isAlive(call)) {
            return call;
        }
        // return call to display when disconnected call or disconnecting call is found.
        Call manageCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (manageCall != null && (manageCall.hasVideoState() || call.hasVideoState())) {
            return manageCall;
        }
        return call;
    }

    /**
     * Builds a new fragment instance for the mode and may return null (CALLPLUS_VOICE for a video
     * call, or a mode with no case), in which case setFragment installs nothing.
     */
    private Fragment getDefaultFragment(Enum mode) {
        CallButtonFragment fragment = null;

        Log.d(CallButtonFragmentManager.LOG_TAG, "getDefaultFragment mode " + mode, true);
        switch ((FragmentMode)mode) {
            case VOICE:
                Log.d(CallButtonFragmentManager.LOG_TAG,
                        "new VoiceCallButtonFragment() ", true);
                fragment = new VoiceCallButtonFragment();
                break;
            case CALLPLUS_VOICE:
                //normal ui and calling plus ui tab
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                // The calling-plus layout is voice-only; for a video call the fragment stays null
                // and the current fragment is left in place.
                boolean isVideoCall = call.hasVideoState();
                Log.d(CallButtonFragmentManager.LOG_TAG,
                        "getDefaultFragment isVideoCall " + isVideoCall, true);
                if (isVideoCall) {
                    fragment = null;
                } else {
                    Log.d(CallButtonFragmentManager.LOG_TAG,
                            "new VoiceCallButtonCallPlusFragment() ", true);
                    fragment = new VoiceCallButtonCallPlusFragment();
                }
                break;
            case VIDEO:
                // The USA video UX selects its own button layout; every other configuration gets
                // the global one.
                fragment = VideoCallFeature.isUsaUX() ? new VideoCallButtonUsaFragment()
                        : new VideoCallButtonGlobalFragment();
                break;
            case VIDEO_ENDCALL:
                fragment = new VideoCallEndCallButtonFragment();
                break;
            case ENDCALL:
                // The current fragment is removed before the end-call fragment is built only in
                // landscape.
                if (mOrientationType == Configuration.ORIENTATION_LANDSCAPE) {
                    removeCurrentFragment();
                }
                fragment = new EndCallButtonFragment();
                break;
            case EMPTY:
                fragment = new CallButtonEmptyFragment();
                break;
            case VCC_VOICE:
                Log.d(CallButtonFragmentManager.LOG_TAG,
                        "new VoiceCallButtonVCCFragment() ");
                fragment = new VoiceCallButtonVCCFragment();
                break;
            default:
                break;
        }

        return fragment;
    }

    /**
     * Decides whether the visual call center layout replaces the plain voice layout, and returns
     * false when neither VCC feature flag is set. For outgoing-direction calls it first creates
     * the VCC API for the number (always with smart IVR, otherwise only when dialing, in call, or
     * when background-call presence flipped) and then refreshes the activity's IVR flag from
     * VCC_obtainIVR. The layout then needs the visual_call_status setting, IVR present, no hold or
     * conference call, an outgoing call, no covering mobile keyboard, no plain multi-window
     * (desktop mode allowed), and one-hand mode off.
     */
    private boolean needToDisplayVccFragment(Call call) {
        boolean displayOrHideVCC = false;
        if ((InCallUIFeature.hasFeature("visual_call_center_callerid_info")
                || InCallUIFeature.hasFeature("smart_ivr_callerid_info"))) {

            boolean orginalHasIVR = mInCallActivity.hasIVR();//change status HasIVR by phone call
            boolean isShowIVR = orginalHasIVR;

            if (!call.isIncomingDirection()) {
                boolean newHasBgCall = false;
                if (CallList.getInstance().getBackgroundCall() != null) {
                    // True only when a background call has just appeared: mHasBgCall false and a
                    // background call found gives true, and the next check with that call still
                    // present gives false.
                    newHasBgCall = (mHasBgCall != true);
                    mHasBgCall = true;
                    Log.i(this, "have BackgroundCall() ");
                } else {
                    newHasBgCall = (mHasBgCall != false);
                    mHasBgCall = false;
                    Log.i(this, "no BackgroundCall() ");
                }

                if (InCallUIFeature.hasFeature("smart_ivr_callerid_info")) {
                    VisualCallCenter.VCC_createSrinIVRApi(call.getNumber());
                } else if ((InCallPresenter.getInstance().getInCallState()
                                == InCallPresenter.InCallState.OUTGOING
                        || InCallPresenter.getInstance().getInCallState()
                                == InCallPresenter.InCallState.PENDING_OUTGOING)
                        || InCallPresenter.getInstance().getInCallState()
                                == InCallPresenter.InCallState.INCALL
                        || newHasBgCall) {
                    VisualCallCenter.VCC_createVelrotoIVRApi(
                            InCallUtils.removePrefixDirect(call.getNumber()));
                    Log.i(this, "onCreate VCC api:");
                }

                // The number is stripped of its prefix before the IVR lookup, as it is for the API
                // creation above.
                orginalHasIVR = VisualCallCenter.VCC_obtainIVR(
                        InCallUtils.removePrefixDirect(call.getNumber()), IVR_FORMAT);

                mInCallActivity.setIVR(orginalHasIVR);
                isShowIVR = orginalHasIVR;
            }

            // A missing setting counts as enabled because getInt falls back to the default of 1.
            displayOrHideVCC = (1 == Settings.System.getInt(
                                    InCallApp.getInstance().getContentResolver(),
                                    "visual_call_status", 1))
                    && (isShowIVR == true)
                    && !CallList.getInstance().hasHoldCall()
                    && !CallList.getInstance().hasConferenceCall()
                    && call.isIncomingDirection() != true
                    && !InCallUtils.isMobileKeyboardCovered()
                    && !(UiAdapter.getInstance().isInMultiWindowMode()
                            && !DesktopModeManager.isDesktopMode())
                    && !InCallUISystemDB.isOnehandModeOn()
                    ;
        }
        return displayOrHideVCC;
    }

    /**
     * Central decision point that every listener callback reaches. It removes the fragment and
     * returns null when the incoming call was rejected or missed, or when an incoming-state call
     * would need a non-voice layout or is a bike call. forceUpdate reinstalls even when the mode
     * is unchanged. Otherwise it returns whatever fragment is current afterwards, which may be one
     * left untouched.
     */
    @Override
    public CallButtonFragment checkAndSet(boolean forceUpdate) {
        // Fragment changes are skipped once the activity is finishing or destroyed.
        if (mInCallActivity != null &&
            (mInCallActivity.isFinishing() || mInCallActivity.isDestroyed())) {
            return null;
        }

        Call call = getCallToDisplay();
        // With no call, only a forced update on a tablet with a pending error dialog installs
        // anything, and what it installs is the end-call layout.
        if (call == null) {
            if (InCallUIFeature.isTablet()
                    && mInCallActivity != null
                    && mInCallActivity.hasPendingErrorDialog()
                    && forceUpdate) {
                Log.d(CallButtonFragmentManager.LOG_TAG,
                        "checkAndSet: call is null but display error dialog",
                        true);
                FragmentMode requestedMode = FragmentMode.ENDCALL;
                mOrientationType = mInCallActivity.getResources().getConfiguration()
                        .orientation;
                setFragment(requestedMode, forceUpdate);
                mFragmentType = requestedMode;
            }
            return mCurrentFragment;
        }

        Log.i(this, "getInCallState " + InCallPresenter.getInstance().getInCallState());
        if (CallList.getInstance().isIncomingRejectedCall()) {
            removeCurrentFragment();
            // Clearing mFragmentType makes the next request, whatever its mode, pass the
            // mode-change test and install a fresh fragment.
            mFragmentType = null;
            return null;
        }

        if (CallList.getInstance().isIncomingMissedCall()) {
            removeCurrentFragment();
            mFragmentType = null;
            return null;
        }

        final boolean hasLiveCall = CallList.getInstance().hasLiveCallToDisplay();
        final boolean isVideo = call.hasVideoState();
        // End-call layouts are chosen only when the displayed call is ending and no other live
        // call is left. Example: one call disconnecting while another live call is present keeps
        // the ordinary layout.
        final boolean shouldShowEndCall = call != null &&
                CallList.getInstance().isCallDisconnectingOrDisconnected(call) &&
                !hasLiveCall;

        FragmentMode requestedMode = FragmentMode.VOICE;
        if (isVideo) {
            requestedMode = FragmentMode.VIDEO;

            if (shouldShowEndCall) {
                requestedMode = FragmentMode.VIDEO_ENDCALL;
                // Conference calls, group calls, available IMS conference info, or a call without
                // a number show the empty layout instead of the video end-call buttons.
                if (call.isConferenceCall() ||
                        CallTypeUtils.isVolteGroupCall(call) ||
                        ImsCommonUtils.isAvailableIMSConferenceInfo() ||
                        !NameNumberUtils.isNumberExists(call)) {
                    requestedMode = FragmentMode.EMPTY;
                }
            }

            // if the mode changes, we need to remove the view to force
            // the fragment view to be recreated.
            if (requestedMode != mFragmentType && getFragment() != null) {
                removeCurrentFragment();
            }
        } else {
            requestedMode = FragmentMode.VOICE;

            if (shouldShowEndCall) {
                // keep the current fragment while the call is in state 9
                if (call.getState() == Call.State.DISCONNECTING) {
                    // Returns before mFragmentType changes, so the end-call layout is picked by a
                    // later call to this method once the call has left DISCONNECTING.
                    return mCurrentFragment;
                }

                // Conference calls, calls without a number, an unfinished setup wizard, or a call
                // whose id is still in the conference list get the empty layout; every other ended
                // voice call gets the end-call buttons.
                if (CallList.getInstance().isConferenceCall(call)
                    || !NameNumberUtils.isNumberExists(call)
                    || !InCallUISystemDB.isSetupWizardComplete()
                    || CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                    requestedMode = FragmentMode.EMPTY;
                } else {
                    requestedMode = FragmentMode.ENDCALL;
                }
            } else if (needToDisplayVccFragment(call)) {
                requestedMode = FragmentMode.VCC_VOICE;
            } else if (RcsShareUI.getInstance().needToDisplayCallPlusFragment()) {
                //normal ui and calling plus ui tab
                Log.d(CallButtonFragmentManager.LOG_TAG,
                        "needToDisplayCallPlusFragment: "
                        + RcsShareUI.getInstance().needToDisplayCallPlusFragment(),
                        true);
                // On multi-SIM devices calling plus is used only when the default data
                // subscription equals the default voice subscription; otherwise the plain voice
                // layout is used. RcsShareUI.isDataAndVoiceSim records which branch was taken.
                if (InCallUIFeature.hasFeature("feature_multisim")) {
                    boolean isDataPreferredSim = InCallUtils.getDefaultDataSubId()
                                    == InCallUtils.getDefaultVoiceSubId();
                    Log.d(CallButtonFragmentManager.LOG_TAG,
                            "isDataPreferredSim: " + isDataPreferredSim,
                            true);
                    if (!isDataPreferredSim) {
                        requestedMode = FragmentMode.VOICE;
                        RcsShareUI.isDataAndVoiceSim = false;
                    } else {
                        requestedMode = FragmentMode.CALLPLUS_VOICE;
                        RcsShareUI.isDataAndVoiceSim = true;
                    }

                    // Removed on a mode change so that the voice and calling-plus layouts do not
                    // share one view.
                    if (requestedMode != mFragmentType && getFragment() != null) {
                        removeCurrentFragment();
                    }
                } else {
                    Log.d(CallButtonFragmentManager.LOG_TAG,
                            "Not multisim seting CALLPLUS: ",
                            true);
                    requestedMode = FragmentMode.CALLPLUS_VOICE;
                    RcsShareUI.isDataAndVoiceSim = true;
                }
            } else {
                requestedMode = FragmentMode.VOICE;

                // if we change from video mode to voice mode, we need
                // to remove the view to force the fragment view to be recreated.
                if (requestedMode != mFragmentType && getFragment() != null) {
                    removeCurrentFragment();
                }
            }
        }

        Log.d(CallButtonFragmentManager.LOG_TAG,
                "requestedMode: " + requestedMode,
                true);

        // With tphone mode on, voice calls and ending calls get the empty layout, overriding any
        // choice made above.
        if (InCallUIFeature.hasFeature("support_tphone"))
        {
            // T Phone
            if (InCallUISystemDB.isTPhoneMode()) {
                if (CallTypeUtils.isVoiceCall(call) || shouldShowEndCall) {
                    requestedMode = FragmentMode.EMPTY;
                    Log.d(CallButtonFragmentManager.LOG_TAG,
                            "requestedMode: TPhone",
                            true);
                }
            }
        }

        // While the presenter is in the incoming state, only the plain voice layout may stay, and
        // not for a bike call; anything else removes the fragment and returns null.
        if (InCallPresenter.getInstance().getInCallState() ==
                    InCallPresenter.InCallState.INCOMING) {
            if (requestedMode != FragmentMode.VOICE || BikeModeUtils.isBikeCall()) {
                removeCurrentFragment();
                mFragmentType = null;
                return null;
            }
        }

        // Orientation is captured before setFragment so that the landscape check in
        // getDefaultFragment sees the current value; mFragmentType is updated afterwards so the
        // next identical request is skipped.
        if (forceUpdate || mFragmentType != requestedMode) {
            Log.d(CallButtonFragmentManager.LOG_TAG,
                    "setFragment: " + requestedMode,
                    true);
            mOrientationType = mInCallActivity.getResources().getConfiguration()
                    .orientation;

            setFragment(requestedMode, forceUpdate);
            mFragmentType = requestedMode;
        }

        return mCurrentFragment;
    }

    @Override
    public CallButtonFragment getFragment() {
        return mCurrentFragment;
    }

    @Override
    public void onConfigurationChanged(int config) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (((CallList.getInstance().isCallDisconnectingOrDisconnected(call) &&
                !(UiAdapter.getInstance().isInMultiWindowMode()))
                || forceUpdateFragment())) {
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

    /**
     * Incoming-call events take the same path as state changes; the call argument is not used, and
     * onStateChange does not read the states.
     */
    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState,
            InCallPresenter.InCallState newState, Call call) {
        onStateChange(oldState, newState, CallList.getInstance());
    }

    /**
     * Each state change re-evaluates without forcing, so a fragment is reinstalled only when the
     * chosen mode differs.
     */
    @Override
    public void onStateChange(InCallPresenter.InCallState state,
            InCallPresenter.InCallState newState, CallList callList) {
        checkAndSet(false);
    }

    /**
     * Fills mTestFragmentList with every FragmentMode in declaration order.
     */
    @Override
    protected void makeTestList() {
        mTestFragmentList = new ArrayList<Enum>();
        for (FragmentMode fragment : FragmentMode.values()) {
            mTestFragmentList.add(fragment);
        }
    }

    @Override
    protected void setCurrentFragment(CallButtonFragment fragment) {
        mCurrentFragment = fragment;
    }

    /**
     * Every listed mode is built through getDefaultFragment. The two end-call modes first turn off
     * the VCC dialpad when that feature is present and then fall through. Only a non-null fragment
     * is passed to setFragmentInternal for the button container.
     */
    @Override
    protected void setFragment(Enum mode, boolean forceUpdate) {
        Fragment newFragment = null;
        switch ((FragmentMode)mode) {
            case VOICE:
            case CALLPLUS_VOICE://normal ui and calling plus ui tab
            case VIDEO:
                newFragment = getDefaultFragment(mode);
                break;
            case ENDCALL:
            case VIDEO_ENDCALL:
                //clear Dailpad when end call
                if (InCallUIFeature
                        .hasFeature("visual_call_center_callerid_info")) {
                    Log.d(CallButtonFragmentManager.LOG_TAG, "clear Dailpad when end call ");
                    VisualCallCenter.VCC_setDisplayDailpad(false);
                }
                // fall through

            case VCC_VOICE:
            case EMPTY:
                newFragment = getDefaultFragment(mode);
                break;
            default:
                break;
        }

        if (newFragment != null) {
            setFragmentInternal(R.id.in_call_button_container, newFragment, forceUpdate);
        }
    }

    /**
     * Forces a rebuild because the VCC layout check depends on whether the mobile keyboard covers
     * the screen.
     */
    @Override
    public void onMobileKeyboardChanged() {
        checkAndSet(true);
    }

    /**
     * Forces a rebuild because needToDisplayVccFragment rules out multi-window outside desktop
     * mode.
     */
    public void onSMultiWindowOnChanged() {
        log("CallButtonFragmentManager - onSMultiWindowOnChanged");
        checkAndSet(true);
    }
}
