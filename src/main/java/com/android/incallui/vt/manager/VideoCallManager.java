/*
 * Single shared listener that follows the primary call and the in-call activity lifecycle for
 * video calling. Presenter, notifier and details events all feed setPrimaryCall, which compares
 * the call's current video context against the snapshot saved on the previous update. It reacts to
 * changes by showing a downgrade toast, logging call swaps or resetting the pause image, and it
 * clears shared data when the last call ends. Activity callbacks move mActivityState, which drives
 * the rotation listener, the pause controller's UI flag and PrivatePolicy's foreground flag. setUp
 * must run before any events arrive, and tearDown unregisters everything and then calls clear.
 */
package com.android.incallui.vt.manager;

import android.telecom.VideoProfile;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.VideoPauseController;
import com.android.incallui.service.VideoPipService;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallFlowMessage;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.VideoContext;

public class VideoCallManager implements InCallNotifier.VideoCallUiEventListener,
        InCallNotifier.VideoDetailsListener,
        InCallPresenter.InCallDetailsListener,
        InCallPresenter.InCallStateListener, InCallPresenter.IncomingCallListener,
        InCallSharedData.SharedDataListener {
    private static final String TAG = "VideoCallManager - ";
    /**
     * Created lazily by the synchronized getInstance, so every caller shares this one manager.
     */
    private static VideoCallManager sInstance = null;
    /**
     * Primary call from the last setPrimaryCall; null whenever the call passed in was not alive
     * according to CallList.
     */
    private Call mPrimaryCall = null;
    /**
     * Holds one ActivityState value; only RESUMED makes isUiShowing return true.
     */
    private int mActivityState = ActivityState.NONE;
    private VideoPipService mVideoPipService;

    /**
     * Snapshot of the primary call's video context from the previous update, used to detect what
     * changed; null after clear or while there is no alive primary call.
     */
    private VideoContext mVideoContext = null;

    /**
     * Activity whose lifecycle is tracked; pause, resume, stop and destroy callbacks from any
     * other instance are ignored, while onActivityStarted always replaces it.
     */
    private InCallActivity mInCallActivity = null;
    private FullScreenModeManager mFullScreenModeManager = new FullScreenModeManager();

    /**
     * Built lazily only while rotation is supported and an alive call has a video state; disabled
     * and set to null otherwise.
     */
    private InCallRotationEventListener mInCallRotationEventListener = null;

    private VideoCallCallbackManager mVideoCallCallbackManager = new VideoCallCallbackManager();

    /**
     * Lifecycle values kept in mActivityState; 1 is not used, and toString maps any unknown value
     * to NONE.
     */
    static public class ActivityState {
        public static final int NONE = 0;
        private static final int STARTED = 2;
        private static final int RESUMED = 3;
        private static final int PAUSED = 4;
        private static final int STOPPED = 5;

        public static String toString(int activityState) {
            if (activityState == STARTED) {
                return "STARTED";
            } else if (activityState == RESUMED) {
                return "RESUMED";
            } else if (activityState == PAUSED) {
                return "PAUSED";
            } else if (activityState == STOPPED) {
                return "STOPPED";
            } else {
                return "NONE";
            }
        }
    }

    private VideoCallManager() {
    }

    /**
     * Rotation listener is refreshed before the screen type is updated for the same call.
     */
    private void checkAndEnableUiRotation(Call call) {
        updateRoationEventListener(call);
        checkAndUpdateScreenType(call);
    }

    /**
     * Setting the field to null after disabling lets updateRoationEventListener build a new
     * listener the next time video rotation is needed.
     */
    private void disableRoationEventListener() {
        if (mInCallRotationEventListener != null) {
            mInCallRotationEventListener.disable();
            mInCallRotationEventListener = null;
        }
    }

    private static String getCallId(Call call) {
        return call != null ? call.getId() : "NULL";
    }

    public static synchronized VideoCallManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoCallManager();
        }

        return sInstance;
    }

    /**
     * Called from setPrimaryCall only when the same call's videoState changed, and before
     * mVideoContext is overwritten. Because && binds tighter than ||, the state test reads: call
     * is DIALING, or the saved state was DIALING and the call is now ACTIVE. Example: saved
     * BIDIRECTIONAL and DIALING, call now AUDIO_ONLY and ACTIVE, no toast shown yet, so a toast
     * appears.
     */
    private void onModified(Call call) {
        VideoCallLog.flow(TAG + "onModified - " + VideoCallLog.toString(call));

        if (InCallUIFeature.hasFeature("video_connected_as_voice")) {
            if ((call.getState() == Call.State.DIALING
                    || mVideoContext.state == Call.State.DIALING
                            && call.getState() == Call.State.ACTIVE)
                    && call.getShowToastAsConnectVoice() == false
                    && mVideoContext.videoState == VideoProfile.STATE_BIDIRECTIONAL
                    && call.getVideoState() == VideoProfile.STATE_AUDIO_ONLY) {

                // The first matching carrier feature picks the text; under att_volte_ui a
                // forwarded call gets no toast but is still marked as shown below.
                if (InCallUIFeature.hasFeature("canada_bmc_volte_ui")) {
                    NameNumberUtils.displayToastLongwithName(R.string.mt_vt_not_possible,
                            call);
                } else if (InCallUIFeature.hasFeature("tmo_volte_ui")) {
                    InCallUtils.displayToastLong(R.string.video_calls_temporarily_not_available_tmo);
                } else if (InCallUIFeature.hasFeature("att_volte_ui")) {
                    if (!SecCallExtraUtils.getIsForwardedCall(call)) {
                        InCallUtils.displayToastLong(R.string.usa_att_connected_as_voice);
                    }
                } else {
                    InCallUtils.displayToastLong(R.string.video_calls_temporarily_not_available);
                }

                // Marking the call stops the toast from repeating on later updates of the same
                // call.
                call.setShowToastAsConnectVoice(true);

                // Proximity mode is refreshed because the call has just become voice only.
                if (InCallPresenter.getInstance().getProximitySensor() != null) {
                    InCallPresenter.getInstance().getProximitySensor().forceUpdateProximitySensorMode();
                }
            }
        }

        // Once the call is no longer video, the saved surface image is cleared, which happens only
        // when RX_HELD is on.
        if (VideoCallFeature.Config.RX_HELD && !call.isVideoCall()) {
            VideoCallUtils.clearSavedSurfaceImage(call);
        }
    }

    /**
     * Refreshes the banner, the policy and the video session before the alive check, so those
     * three also see a call that is no longer alive.
     */
    private void setPrimaryCall(Call call) {
        VideoBanner.onCallChanged(call);
        PrivatePolicy.getInstance().onCallChanged(call);

        updateVideoSeeeion(call);

        // A call that is not alive counts as no primary call.
        mPrimaryCall = !CallList.getInstance().isAlive(call) ? null : call;

        if (mPrimaryCall != null) {
            VideoContext newVideoContext =
                    mPrimaryCall.getVideoDetails().getCloneVideoContext();

            // Three cases: no snapshot yet (new), a snapshot for another call id (swap, only
            // logged), or the same call, whose fields are compared below.
            if (mVideoContext == null) {
                VideoCallLog.flow(TAG + "setPrimaryCall : new " + newVideoContext.toString());
            } else if (!mVideoContext.isSameId(newVideoContext.callId)) {

                VideoCallLog.flow(TAG + "setPrimaryCall : swap " + newVideoContext.toString());

            } else {
                // onModified reads the old snapshot in mVideoContext, so it has to run before
                // setVideoContext replaces it.
                if (mVideoContext.videoState != newVideoContext.videoState) {
                    onModified(mPrimaryCall);
                }

                if (newVideoContext.isVideoSession) {
                    if (!mVideoContext.areSame(newVideoContext)) {

                        VideoCallLog.flow(TAG + "setPrimaryCall : update with videosession, "
                                + newVideoContext.toString());

                        // Info messages are checked only when the call state itself moved.
                        if (mVideoContext.state != newVideoContext.state) {
                            VideoCallFlowMessage.checkAndNotifyInfo(mVideoContext.state,
                                    newVideoContext.state);
                        }

                        // When the camera dimension type changes while the default preview image
                        // is the pause image, the pause image is set back to default.
                        if (mVideoContext.cameraDimenType != newVideoContext.cameraDimenType) {
                            if (FileManager.isPreviewDefaultImage(InCallSharedData.getInstance()
                                    .getPauseImageFile())) {
                                VideoCallControl.setPauseImageDefault();
                            }
                        }
                    }
                } else {
                    if (!mVideoContext.areSame(newVideoContext)) {
                        VideoCallLog.flow(TAG + "setPrimaryCall : update with voicesession, "
                                + newVideoContext.toString());
                    }
                }
            }
        }

        // Passes mPrimaryCall rather than call, so a dead call disables the rotation listener.
        checkAndEnableUiRotation(mPrimaryCall);

        // clear context
        if (mVideoContext != null && mPrimaryCall == null) {
            Call disconnectingCall =
                    CallList.getInstance().getDisconnectingOrDisconnectedCall();

            if (disconnectingCall != null) {
                VideoCallLog.flow(TAG + "setPrimaryCall : disconnect, "
                        + VideoCallLog.toString(disconnectingCall));
                disconnectingCall.getVideoAdapter().clearLatestCameraId();
                // getInstance() returns this same object.
                getInstance().checkAndUpdateScreenType(disconnectingCall);
                InCallSharedData.getInstance().clear();
            }
        }

        // Runs last, because every comparison above needs the previous snapshot.
        setVideoContext(mPrimaryCall);
    }

    /**
     * Reuses the existing context object and creates one keyed on the call id only when none
     * exists; copy then fills it from the call's current video details.
     */
    private void setVideoContext(Call call) {
        if (call == null) {
            mVideoContext = null;
        } else {
            if (mVideoContext == null) {
                mVideoContext = new VideoContext(call.getId());
            }

            mVideoContext.copy(call.getVideoDetails().getVideoContext());
        }
    }

    /**
     * Debug text with call id, state name and call details, or a NULL marker when call is null.
     */
    public static String toString(Call call) {
        return call != null ? String.format(
                " VideoCallManager Context{CallId=%s, State=%s} %s",
                call.getId(), Call.State.toString(call.getState()),
                call.getCallDetails().toString())
                : " VideoCallManager Context{NULL}";
    }

    /**
     * The listener exists only when SUPPORT_ROTATION is on and an alive call has a video state; in
     * every other case it is disabled and dropped.
     */
    private void updateRoationEventListener(Call call) {
        call = !CallList.getInstance().isAlive(call) ? null : call;

        if (VideoCallFeature.Floating.SUPPORT_ROTATION && call != null && call.hasVideoState()) {
            if (mInCallRotationEventListener == null) {
                mInCallRotationEventListener =
                        new InCallRotationEventListener(
                                InCallApp.getInstance().getApplicationContext()) {
                            @Override
                            public void onRotationChanged(int rotation) {
                                // Looks up the current first call to display rather than the call
                                // it was created for, so it keeps working after a call swap.
                                Call primaryCall =
                                        CallList.getInstance().getFirstCallToDisplay(null);
                                if (VideoCallUtils.hasAliveVideoState(primaryCall)) {
                                    primaryCall.getVideoAdapter().setDeviceRotation(rotation);
                                    // Display metrics are told about the rotation only when the
                                    // listener reports a display type.
                                    if (mInCallRotationEventListener.isDisplayType()) {
                                        onDisplayRotationChanged(rotation);
                                    }
                                }
                            }
                        };
            }
            // Called each time, including on an existing listener, so it always knows whether the
            // activity is currently resumed.
            mInCallRotationEventListener.onUiShowing(isUiShowing());
        } else {
            disableRoationEventListener();
        }
    }

    /**
     * Does nothing while no activity is attached.
     */
    public void checkAndUpdateScreenType(Call call) {
        if (mInCallActivity != null) {
            mInCallActivity.checkAndUpdateScreenType(call);
        }
    }

    /**
     * Leaves mPrimaryCall, mActivityState and mInCallActivity unchanged.
     */
    public void clear() {
        VideoCallLog.base(TAG + "clear");

        mVideoCallCallbackManager.tearDown();

        mFullScreenModeManager.clear();

        mVideoContext = null;

        disableRoationEventListener();
    }

    public void disableFullScreenMode() {
        mFullScreenModeManager.disable();
    }

    public void enableFullScreenMode() {
        mFullScreenModeManager.enable();
    }

    public void fireVideoCallChanged(Call call) {
        // Only an active video call fires the provider-changed session event; other calls are
        // skipped silently.
        if (call != null && call.isVideoCall() && call.getState() == Call.State.ACTIVE) {
            VideoCallLog.flow(TAG + getCallId(call) + " - fireVideoCallChanged ");
            InCallNotifier.getInstance().notifyVideoSessionEvent(VideoCallConstants.SessionEvent.ON_VIDEO_PROVIDER_CHANGED, call);
        }
    }

    /**
     * Falls back to the display rotation while no rotation listener exists.
     */
    public int getCurrentDeviceRoation() {
        int defaultRotation = VideoCallUtils.getDisplayRotation();
        return mInCallRotationEventListener != null ? mInCallRotationEventListener
                .getDeviceRotation() : defaultRotation;
    }

    /**
     * Asks CallList on every call, so the result can differ from mPrimaryCall and may not be
     * alive.
     */
    public Call getPrimaryCall() {
        return CallList.getInstance().getFirstCallToDisplay(null);
    }

    public VideoPipService getVideoPipService() {
        return mVideoPipService;
    }

    /**
     * Starts from a region or concept icon, then applies ePDG and carrier rules. Example: under
     * the softphone concept on neither WiFi nor LTE the result is 0, meaning no icon, unless the
     * call is ePDG, which then sets a WiFi video icon. For a non-ePDG call, VZW or CHA changes the
     * icon only while a modify is in progress.
     */
    public int getVideoTypeIcon(Call call) {
        int resId = R.drawable.video_type_icon_global;

        if (VideoCallFeature.isJpnUX()) {
            resId = InCallUtils.isHasEVSSWB(call) ? R.drawable.videocall_hd_dcm_plus
                    : R.drawable.videocall_hd_dcm;
        } else if (VideoCallFeature.UI.CONCEPT_FOR_SOFTPHONE) {
            if (SystemServiceUtils.isDeviceOnWiFi()) {
                resId = R.drawable.call_hd_icon_wifivideocall;
            } else if (!SystemServiceUtils.isDeviceOnLTE()) {
                resId = 0;
            }
        }

        // ePDG VT icon
        if (CallTypeUtils.isEpdgCall(call)) {
            if (VideoCallFeature.CONCEPT_USA_VZW()) {
                if (!call.isVideoCall() && call.isModifyProgressing()) {
                    resId = R.drawable.voicecall_wifi_vzw_white;
                } else {
                    resId = R.drawable.call_hd_icon_wifivideocall_vzw;
                }
            } else {
                resId = R.drawable.call_hd_icon_wifivideocall;
            }
        } else if (VideoCallFeature.CONCEPT_USA_VZW() || VideoCallFeature.CONCEPT_USA_CHA()) {
            if (call.isModifyProgressing()) {
                resId = R.drawable.volte_call_hd_white_ic;
            }
        }

        return resId;
    }

    public boolean isPipRunning() {
        return mVideoPipService != null && mVideoPipService.isRunning();
    }

    /**
     * True only between a RESUMED callback and the next state change.
     */
    public boolean isUiShowing() {
        return mActivityState == ActivityState.RESUMED;
    }

    public void notifyRotationChanged(int rotation) {
        if (mInCallRotationEventListener != null) {
            mInCallRotationEventListener.notifyRotationChanged(rotation);
        }
    }

    /**
     * State moves to NONE while the activity is still attached, so the NONE branch still runs
     * before the reference is dropped.
     */
    public void onActivityDestroyed(InCallActivity activity) {
        if (mInCallActivity == activity) {
            onActivityStateChanged(ActivityState.NONE);
            mInCallActivity = null;
        } else {
            VideoCallLog.flow("onActivityDestroyed - ignored this state");
        }
    }

    public void onActivityPaused(InCallActivity activity) {
        if (mInCallActivity == activity) {
            onActivityStateChanged(ActivityState.PAUSED);
        } else {
            VideoCallLog.flow("onActivityPaused - ignored this state");
        }
    }

    public void onActivityResumed(InCallActivity activity) {
        if (mInCallActivity == activity) {
            onActivityStateChanged(ActivityState.RESUMED);
        } else {
            VideoCallLog.flow("onActivityResumed - ignored this state");
        }
    }

    public void onActivityStarted(InCallActivity activity) {
        // A different instance is only logged; the new activity is accepted in every case.
        if (mInCallActivity != null && mInCallActivity != activity) {
            VideoCallLog.flow("onActivityStarted - changed activity instance ");
        }

        mInCallActivity = activity;

        onActivityStateChanged(ActivityState.STARTED);
    }

    /**
     * Repeated states are ignored. NONE and STOPPED refresh the rotation listener, lower the pause
     * controller's UI flag and leave the foreground. STARTED and RESUMED refresh the rotation
     * listener and screen type and raise the UI flag, but only RESUMED sets the foreground. PAUSED
     * only leaves the foreground and keeps the pause controller's UI flag as it is.
     */
    public void onActivityStateChanged(int state) {
        if (mActivityState != state) {
            int beforeState = mActivityState;

            mActivityState = state;

            VideoCallLog.flow(TAG + "onActivityStateChanged, AliveCall Id="
                    + getCallId(mPrimaryCall)
                    + ", " + ActivityState.toString(beforeState)
                    + " -> " + ActivityState.toString(mActivityState));

            boolean isUiShowing;

            switch (state) {
                case ActivityState.NONE:
                case ActivityState.STOPPED:
                    if (mPrimaryCall != null) {
                        updateRoationEventListener(mPrimaryCall);
                    }

                    if (VideoPauseController.getInstance().isUiShowing()) {
                        VideoPauseController.getInstance().onUiShowing(false);
                    }

                    PrivatePolicy.getInstance().setForegroundUi(false);
                    break;
                case ActivityState.STARTED:
                case ActivityState.RESUMED:

                    if (mPrimaryCall != null) {
                        updateRoationEventListener(mPrimaryCall);
                        checkAndUpdateScreenType(mPrimaryCall);
                    }

                    isUiShowing = VideoPauseController.getInstance().isUiShowing();

                    if (!isUiShowing) {
                        VideoPauseController.getInstance().onUiShowing(true);
                    }

                    if (state == ActivityState.RESUMED) {
                        PrivatePolicy.getInstance().setForegroundUi(true);
                    }
                    break;

                case ActivityState.PAUSED:
                    PrivatePolicy.getInstance().setForegroundUi(false);
                    break;
            }
        }
    }

    public void onActivityStopped(InCallActivity activity) {
        if (mInCallActivity == activity) {
            onActivityStateChanged(ActivityState.STOPPED);
        } else {
            VideoCallLog.flow("onActivityStopped - ignored this state");
        }
    }

    @Override
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        // Details of any other call are ignored; only the tracked primary call is re-evaluated.
        if (Call.areSame(call, mPrimaryCall)) {
            setPrimaryCall(call);
        }
    }

    public void onDisplayRotationChanged(int rotation) {
        if (mInCallActivity != null) {
            mInCallActivity.getVideoCallMetrics().onDisplayRotationChanged(rotation);
        }
    }

    /**
     * Only event 105 is handled: the camera is stopped while preview private mode is on and
     * started otherwise, and only for an alive primary call.
     */
    @Override
    public void onInCallSharedDataChanged(int event) {
        Call call = getPrimaryCall();
        call = !CallList.getInstance().isAlive(call) ? null : call;
        switch (event) {
            case 105:
                if (call != null) {
                    if (InCallSharedData.getInstance().isPreviewPrivateMode()) {
                        call.getVideoAdapter().stopCamera();
                    } else {
                        call.getVideoAdapter().startCamera();
                    }
                }
                break;
        }
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState,
            InCallPresenter.InCallState newState, Call call) {
        setPrimaryCall(call);
    }

    public void onReceivedMessageFromTelecom(String type) {
        // After an incoming call is answered, a default preview pause image is applied to the
        // tracked primary call.
        if ("onIncomingCallAnswered".equals(type)) {
            if (FileManager.isPreviewDefaultImage(InCallSharedData.getInstance()
                    .getPauseImageFile())) {
                VideoCallControl.setPauseImage(mPrimaryCall, FileManager.getPreviewDefaultImage());
            }
        }
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState,
            InCallPresenter.InCallState newState, CallList callList) {
        // The primary call is recomputed from CallList on every presenter state change.
        setPrimaryCall(callList.getFirstCallToDisplay(null));
    }

    @Override
    public void onVideoCallUiEvent(int uiEvent) {
        Call call = getPrimaryCall();
        call = !CallList.getInstance().isAlive(call) ? null : call;
        // Only accelerometer changes on an alive call are handled. Without PiP, the rotation
        // listener is refreshed and the device rotation reset; while PiP runs, only the
        // auto-rotation property is reapplied. canUseScreenTypeSensor is used only in the log.
        switch (uiEvent) {
            case VideoCallConstants.UiEvent.ACCELEROMETER_CHANGED:
                if (call != null) {
                    boolean canUseScreenTypeSensor =
                            VideoCallControl.canUseScreenTypeSensor(call);
                    if (!isPipRunning()) {
                        VideoCallLog.rotation(TAG + "ACCELEROMETER_CHANGED, canUseScreenTypeSensor="
                                + canUseScreenTypeSensor
                                + toString(call));

                        updateRoationEventListener(call);
                        resetDeviceRotatoin();
                    } else {
                        VideoCallLog.rotation(TAG
                                + "ACCELEROMETER_CHANGED : ignore, pip is running");
                        if (mInCallRotationEventListener != null) {
                            mInCallRotationEventListener.setAutoRotationSystemProperty();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onVideoDetailsChanged(Call call) {
        if (Call.areSame(call, mPrimaryCall)) {
            setPrimaryCall(call);
        }
    }

    /**
     * With no listener, getCurrentDeviceRoation falls back to the display rotation, which is
     * pushed to a call that has a video state.
     */
    public void resetDeviceRotatoin() {
        if (mInCallRotationEventListener != null) {
            VideoCallLog.rotation(TAG + "resetDeviceRotatoin - isEnabledAutoRotation="
                    + mInCallRotationEventListener.isEnabledAutoRotation());
            mInCallRotationEventListener.resetDeviceRotatoin();

        } else {
            Call primaryCall = CallList.getInstance().getFirstCallToDisplay(null);
            if (primaryCall != null && primaryCall.hasVideoState()) {
                primaryCall.getVideoAdapter().setDeviceRotation(getCurrentDeviceRoation());
            }
        }
    }

    public void resetFullScreenMode() {
        mFullScreenModeManager.reset();
    }

    /**
     * A resume request turns into a pause while the UI is not resumed. A pause is skipped when Tx
     * is already paused. Example: isResume true with the activity paused becomes false, and
     * nothing is sent if Tx is already paused.
     */
    public void sendEpdgRequest(boolean isResume) {
        if (mPrimaryCall != null) {
            VideoCallLog.epdg("sendEpdgRequest, isUiShowing=" + isUiShowing()
                    + ", resumeRequest=" + isResume);

            isResume = !isResume ? isResume
                    : !isUiShowing() ? false : isResume;

            if (!isResume

                    && VideoPauseController.VideoPauseState
                            .isPausedTx(mPrimaryCall.getVideoPauseState())) {

                VideoCallLog.epdg("sendEpdgRequest ignore. Tx is already pausd");

            } else {
                VideoPauseController.getInstance().sendRequest(mPrimaryCall, isResume);
            }
        }
    }

    public void setSmartAnswered(boolean smartAnsweredEffectEnabled) {
        // Preview private mode is set only when smart auto answering is enabled and a first alive
        // video call is on display; the change then reaches onInCallSharedDataChanged.
        if (InCallUIFeature.hasFeature("smart_auto_answering")
                && VideoCallUtils.hasFirstAliveVideoCallToDisplay()) {
            VideoCallLog.flow("smartAnswered, " + smartAnsweredEffectEnabled);
            InCallSharedData.getInstance().setPreviewPrivateMode(smartAnsweredEffectEnabled);
        }
    }

    public void setUp(InCallPresenter inCallPresenter) {
        VideoCallLog.base(TAG + "setUp");
        InCallPresenter.getInstance().addListener(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
        InCallPresenter.getInstance().addDetailsListener(this);

        InCallNotifier.getInstance().addVideoCallUiEventListener(this);
        InCallNotifier.getInstance().addVideoDetailsListener(this);

        VideoBanner.setUp();

        // Shared data is set up before this manager registers as its listener.
        InCallSharedData.getInstance().setUp();
        InCallSharedData.getInstance().addListener(this);

        mVideoCallCallbackManager.setUp();
    }

    public void setVideoPipService(VideoPipService service) {
        mVideoPipService = service;

        // Fires a call list change so that listeners, including this manager's onStateChange, run
        // again with the new PiP service.
        InCallPresenter.getInstance().sendCallListChangedEvent();
    }

    /**
     * Reverses setUp's registrations, then clears callbacks, full screen mode, the snapshot and
     * the rotation listener.
     */
    public void tearDown() {
        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeDetailsListener(this);

        InCallNotifier.getInstance().removeVideoCallUiEventListener(this);
        InCallNotifier.getInstance().removeVideoDetailsListener(this);

        InCallSharedData.getInstance().removeListener(this);

        VideoBanner.tearDown();

        InCallSharedData.getInstance().tearDown();

        clear();
    }

    /**
     * For an alive call, the first call to display found with call as the argument is sent
     * onBackgound(call), and then call is brought to the foreground; a dead call gets
     * onBackgound(null). A null call does nothing.
     */
    public void updateVideoSeeeion(Call call) {
        if (call != null) {
            if (CallList.getInstance().isAlive(call)) {
                Call primaryCall = CallList.getInstance().getFirstCallToDisplay(call);

                if (primaryCall != null) {
                    primaryCall.getVideoAdapter().onBackgound(call);
                }
                call.getVideoAdapter().onForeground();
            } else {
                call.getVideoAdapter().onBackgound(null);

            }
        }
    }
}
