/*
 * Receives video-call callbacks from InCallVideoCallCallbackNotifier, which it joins through setUp
 * on three listener lists and leaves through tearDown. Telecom session events are mapped to
 * VideoCallConstants.SessionEvent codes in onCallSessionEvent. For calls that are alive and not
 * conferenced, they pass to handleSessionEvent, which updates the call's VideoDetails, routes hold
 * and resume to VideoPauseController and camera ready or failure to PrivatePolicy, then notifies
 * InCallNotifier. Dimension and quality callbacks write VideoDetails and notify only when the
 * setter returns true. Modify requests are answered at once through ModifyCallUtils or stored on
 * the call as its requested video state.
 */
package com.android.incallui.vt.manager;

import android.telecom.Connection;
import android.telecom.VideoProfile;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallVideoCallCallbackNotifier;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.VideoPauseController;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallFlowMessage;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDetails;
import com.android.incallui.vt.config.VideoCallFeature;

public class VideoCallCallbackManager implements
        InCallVideoCallCallbackNotifier.SessionModificationListener,
        InCallVideoCallCallbackNotifier.SurfaceChangeListener,
        InCallVideoCallCallbackNotifier.VideoEventListener {

    private static final String TAG = " VideoCallCallbackManager - ";

    @Override
    public void onCallDataUsageChange(long dataUsage) {
        VideoCallLog.debug(TAG + "onCallDataUsageChange : dataUsage=" + dataUsage);
    }

    /**
     * The overload without a call does nothing; session events are handled by the overload that
     * receives the Call.
     */
    @Override
    public void onCallSessionEvent(int event) {
    }

    /**
     * Translates a telecom session event into an internal code, logs it, and forwards it to
     * handleSessionEvent only for a live call that is not merged into a conference.
     */
    @Override
    public void onCallSessionEvent(Call call, int event) {
        StringBuilder callbackLog = new StringBuilder();
        int sessionEvent = 0;
        switch(event) {
            case Connection.VideoProvider.SESSION_EVENT_RX_PAUSE:
                sessionEvent = VideoCallConstants.SessionEvent.RX_PAUSE;
                // With RX_HELD, a remote pause becomes VIDEO_HELD. handleSessionEvent then sends it
                // to VideoPauseController instead of the notifier.
                if (VideoCallFeature.Config.RX_HELD) {
                    sessionEvent = VideoCallConstants.SessionEvent.VIDEO_HELD;
                }
                callbackLog.append(String.format("rx_pause(%s)", VideoCallConstants.SessionEvent.toString(sessionEvent)));
                break;
            case Connection.VideoProvider.SESSION_EVENT_RX_RESUME:
                sessionEvent = VideoCallConstants.SessionEvent.RX_RESUME;
                callbackLog.append(String.format("rx_resume(%s)", VideoCallConstants.SessionEvent.toString(sessionEvent)));
                break;
            case Connection.VideoProvider.SESSION_EVENT_TX_START:
                sessionEvent = VideoCallConstants.SessionEvent.CAMERA_START;
                callbackLog.append(String.format("tx_start(%s)", VideoCallConstants.SessionEvent.toString(sessionEvent)));
                break;
            case Connection.VideoProvider.SESSION_EVENT_TX_STOP:
                sessionEvent = VideoCallConstants.SessionEvent.CAMERA_STOP;
                callbackLog.append(String.format("tx_stop(%s)", VideoCallConstants.SessionEvent.toString(sessionEvent)));
                break;
            case Connection.VideoProvider.SESSION_EVENT_CAMERA_FAILURE:
                sessionEvent = VideoCallConstants.SessionEvent.CAMERA_FAILURE;
                callbackLog.append(String.format("camera_failure(%s)", VideoCallConstants.SessionEvent.toString(sessionEvent)));
                break;
            case Connection.VideoProvider.SESSION_EVENT_CAMERA_READY:
                sessionEvent = VideoCallConstants.SessionEvent.CAMERA_PREVIEW_READY;
                callbackLog.append(String.format("camera_ready(%s)", VideoCallConstants.SessionEvent.toString(sessionEvent)));
                break;
            case 1000:
                sessionEvent = 0;
                // Becomes VIDEO_RESUMED only when RX_HELD is on and the call has a pause state.
                // Otherwise it becomes 0, which handleSessionEvent does not notify.
                if (VideoCallFeature.Config.RX_HELD && VideoPauseController.hasVideoPauseState(call)) {
                    sessionEvent = VideoCallConstants.SessionEvent.VIDEO_RESUMED;
                }
                callbackLog.append(String.format("video_resume(%s)", VideoCallConstants.SessionEvent.toString(sessionEvent)));
                break;
            // Unmapped values pass through unchanged; handleSessionEvent notifies them only if
            // they equal one of its listed constants and otherwise drops them after updating
            // VideoDetails.
            default:
                callbackLog.append("unknown event = ");
                callbackLog.append(event);
                sessionEvent = event;
                break;
        }

        // Events for calls missing from CallList or already conferenced are logged as ignored and
        // never reach VideoDetails or the notifier.
        if (CallList.getInstance().isAlive(call) && call.getState() != Call.State.CONFERENCED) {
            VideoCallLog.video(TAG + " onCallSessionEvent : " + callbackLog.toString() + VideoCallLog.toString(call));
            handleSessionEvent(call, sessionEvent);

        } else {
            VideoCallLog.video(TAG + " onCallSessionEvent - ignored : " + callbackLog.toString() + VideoCallLog.toString(call));
        }
    }

    /**
     * Marks the camera-dimension callback as enabled on the first report, then notifies listeners
     * only when setPreviewDimension returns true; dead or conferenced calls are skipped entirely.
     */
    @Override
    public void onCameraDimensionsChange(Call call, int width, int height) {
        if (CallList.getInstance().isAlive(call) && call.getState() != Call.State.CONFERENCED) {
            VideoDetails videoDetails = call.getVideoDetails();
            if (!videoDetails.ENABLED_CAMERA_DIMENSION_CALLBACK) {
                videoDetails.ENABLED_CAMERA_DIMENSION_CALLBACK = true;
                VideoCallLog.video(TAG + "VideoDetails : ENABLED_CAMERA_DIMENSION_CALLBACK is true");
            }

            VideoCallLog.video(TAG + "onCameraDimensionsChange :  " + width + " X " + height + VideoCallLog.toString(call));
            if (videoDetails.setPreviewDimension(width, height)) {
                InCallNotifier.getInstance().notifyVideoDetailsChange(call);
            }
        }
    }

    /**
     * When ModifyCallUtils allows an automatic answer, the response keeps the current video state
     * during a call swap and grants the requested state otherwise; when it does not, the request
     * is stored on the call instead of answered.
     */
    @Override
    public void onChangeToVideoRequest(Call call, int requestedVideoState) {
        VideoCallLog.modify(call.getId() + " <-- onChangeToVideoRequest" + "  : VideoState=" + VideoProfile.videoStateToString(requestedVideoState) + VideoCallLog.toString(call));
        boolean acceptRequest = ModifyCallUtils.shouldAcceptRequest(call.getVideoState(), requestedVideoState);
        if (acceptRequest) {
            if (InCallSharedData.getInstance().isProgressingSwapCall() || UiAdapter.getInstance().isSwapProcessing()) {
                ModifyCallUtils.sendSessionModifyResponse(call, call.getVideoState());
            } else {
                ModifyCallUtils.sendSessionModifyResponse(call, requestedVideoState);
            }
        } else {
            call.setRequestedVideoState(requestedVideoState);
        }
    }

    @Override
    public void onDowngradeToAudio(Call call) {
        VideoCallLog.modify(call.getId() + " --> <-- onDowngradeToAudio : " + VideoCallLog.toString(call));
    }

    /**
     * Same decision as onChangeToVideoRequest but without the swap check, so an accepted downgrade
     * always grants the requested state.
     */
    @Override
    public void onDowngradeToAudioRequest(Call call, int requestedVideoState) {
        VideoCallLog.modify(call.getId() + " <-- onDowngradeToAudioRequest" + "  : VideoState=" + VideoProfile.videoStateToString(requestedVideoState) + VideoCallLog.toString(call));
        boolean acceptRequest = ModifyCallUtils.shouldAcceptRequest(call.getVideoState(), requestedVideoState);
        if (acceptRequest) {
            ModifyCallUtils.sendSessionModifyResponse(call, requestedVideoState);
        } else {
            call.setRequestedVideoState(requestedVideoState);
        }
    }

    @Override
    public void onPeerPauseStateChanged(Call call, boolean peerPaused) {
        VideoCallLog.video(TAG + "onPeerPauseStateChanged : paused=" + peerPaused + VideoCallLog.toString(call));
    }

    /**
     * The peer-dimension flag is set even when the reported size is invalid; a width or height of
     * zero is logged and dropped, and a valid size notifies only when setPeerDimension returns
     * true.
     */
    @Override
    public void onUpdatePeerDimensions(Call call, int width, int height) {
        if (CallList.getInstance().isAlive(call) && call.getState() != Call.State.CONFERENCED) {
            VideoDetails videoDetails = call.getVideoDetails();
            if (!videoDetails.ENABLED_PEER_DIMENSION_CALLBACK) {
                videoDetails.ENABLED_PEER_DIMENSION_CALLBACK = true;
                VideoCallLog.video(TAG + "VideoDetails : ENABLED_PEER_DIMENSION_CALLBACK is true");
            }

            if (width != 0 && height != 0) {
                VideoCallLog.video(TAG + "onUpdatePeerDimensions :  " + width + " X " + height + VideoCallLog.toString(call));
                if (videoDetails.setPeerDimension(width, height)) {
                    InCallNotifier.getInstance().notifyVideoDetailsChange(call);
                }
            } else {
                VideoCallLog.video(TAG + "onUpdatePeerDimensions  Invalid dimension : " + width + " X " + height + VideoCallLog.toString(call));
            }
        } else {
            VideoCallLog.video(TAG + "onUpdatePeerDimensions -  ignored : " + width + " X " + height + VideoCallLog.toString(call));
        }
    }

    @Override
    public void onUpgradeToVideoFail(int status, Call call) {
        VideoCallLog.modify(call.getId() + " --> <-- onUpgradeToVideoFail" + " : status=" + status + VideoCallLog.toString(call));
    }

    /**
     * The check here is for rejection: a rejected upgrade is answered with the unchanged current
     * state, while any other request is stored on the call and, with the att_volte_ui feature,
     * also triggers the handover-fail notification.
     */
    @Override
    public void onUpgradeToVideoRequest(Call call, int requestedVideoState) {
        VideoCallLog.modify(call.getId() + " <-- onUpgradeToVideoRequest" + "  : VideoState=" + VideoProfile.videoStateToString(requestedVideoState) + VideoCallLog.toString(call));
        boolean rejectRequest = ModifyCallUtils.shouldRejectRequest(call.getVideoState(), requestedVideoState);
        if (rejectRequest) {
            ModifyCallUtils.sendSessionModifyResponse(call, call.getVideoState());
        } else {
            call.setRequestedVideoState(requestedVideoState);
            if (InCallUIFeature.hasFeature("att_volte_ui")) {
                VideoCallFlowMessage.handoverFailNotification(call);
            }
        }
    }

    @Override
    public void onUpgradeToVideoSuccess(Call call) {
        VideoCallLog.modify(call.getId() + " --> <-- onUpgradeToVideoSuccess" + "  : VideoState=" + VideoCallLog.toString(call));
    }

    /**
     * Logs and notifies only when setVideoQuality returns true, so a repeated quality value
     * produces no event.
     */
    @Override
    public void onVideoQualityChanged(Call call, int videoQuality) {
        if (call.getVideoDetails().setVideoQuality(videoQuality)) {
            VideoCallLog.video(TAG + "onVideoQualityChanged  :  videoQuality=" + videoQuality + VideoCallLog.toString(call));
            InCallNotifier.getInstance().notifyVideoDetailsChange(call);
        }
    }

    /**
     * Registers this instance for video events, surface changes and session modifications;
     * tearDown must be called on the same instance to unregister all three.
     */
    public void setUp() {
        InCallVideoCallCallbackNotifier.getInstance().addVideoEventListener(this);
        InCallVideoCallCallbackNotifier.getInstance().addSurfaceChangeListener(this);
        InCallVideoCallCallbackNotifier.getInstance().addSessionModificationListener(this);
    }

    public void tearDown() {
        InCallVideoCallCallbackNotifier.getInstance().removeVideoEventListener(this);
        InCallVideoCallCallbackNotifier.getInstance().removeSurfaceChangeListener(this);
        InCallVideoCallCallbackNotifier.getInstance().removeSessionModificationListener(this);
    }

    /**
     * VideoDetails is updated for every event, including 0 and unknown codes that are not
     * notified; notify starts true and each case may turn it off.
     */
    private void handleSessionEvent(Call call, int event) {
        boolean notify = true;

        if (call != null) {
            call.getVideoDetails().updateFormSessionEvent(event);
        }

        // These events need no extra handling and go straight to the notifier below.
        switch(event) {
            case VideoCallConstants.SessionEvent.RX_RESUME:
            case VideoCallConstants.SessionEvent.RX_PAUSE:
            case VideoCallConstants.SessionEvent.CAMERA_START:
            case VideoCallConstants.SessionEvent.CAMERA_STOP:
            case VideoCallConstants.SessionEvent.RECORD_START_FAILURE:
            case VideoCallConstants.SessionEvent.RECORD_START_SUCCESS:
            case VideoCallConstants.SessionEvent.RECORD_STOP_SUCCESS:
            case VideoCallConstants.SessionEvent.RECORD_MAX_TIMEOUT:
                break;
            // Resume and hold are reported to VideoPauseController instead of InCallNotifier.
            case VideoCallConstants.SessionEvent.VIDEO_RESUMED:
                notify = false;
                VideoPauseController.getInstance().onVideoPauseStateChanged(call, false);
                break;
            case VideoCallConstants.SessionEvent.VIDEO_HELD:
                notify = false;
                VideoPauseController.getInstance().onVideoPauseStateChanged(call, true);
                break;
            // The failure is still notified after the toast; with PROHIBIT_CANDID_SHOT the
            // PrivatePolicy mask is cleared, otherwise with still-image support the pause image is
            // reset.
            case VideoCallConstants.SessionEvent.CAMERA_FAILURE:
                InCallUtils.displayToastLong(R.string.camera_start_failed);
                if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
                    PrivatePolicy.getInstance().clearStatus();
                } else if (VideoCallFeature.Function.CAN_USE_SEND_STILL_IMAGE) {
                    VideoCallControl.setPauseImageDefault();
                }
                break;
            // Sets the ready bit in PrivatePolicy, which does nothing unless PROHIBIT_CANDID_SHOT
            // is on, and then notifies.
            case VideoCallConstants.SessionEvent.CAMERA_PREVIEW_READY:
                PrivatePolicy.getInstance().ready();
                break;
            // Code 0 from the unresumed case in onCallSessionEvent and any unlisted value end here
            // without notification.
            default:
                notify = false;
                break;
        }
        if (notify) {
            InCallNotifier.getInstance().notifyVideoSessionEvent(event, call);
        }
    }
}
