/*
 * Receives video-call events from the telecom framework for one Call and relays them, along with
 * that call, to the InCallVideoCallCallbackNotifier singleton. The Call given to the constructor
 * is the shared state. Incoming modify requests are compared against its current video state, and
 * modify responses read and write its session modification state. A peer's modify request is
 * either answered at once with the current state or handed to the notifier as a change, downgrade
 * or upgrade request. Responses to local requests become success, fail or downgrade notifications,
 * after which the pending state is normally reset to 0.
 */
package com.android.incallui;

import android.telecom.Connection.VideoProvider;
import android.telecom.InCallService;
import android.telecom.VideoProfile;

import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

public class InCallVideoCallCallback extends InCallService.VideoCall.Callback {

    private static final String TAG = "PSTNVT-InCallVideoCallCallback";
    /**
     * Call whose events this callback reports; set once in the constructor and dereferenced by
     * every callback except onCallDataUsageChanged, so it has to be non-null before events arrive.
     */
    private Call mCall;

    public InCallVideoCallCallback(Call call) {
        mCall = call;
    }

    /**
     * Returns true when a peer request should be answered with the unchanged state. That happens
     * for a TX-only request on a call that is not yet video, for any request while the session
     * modification state is 1, and in the held case described below.
     */
    private boolean ignoreRequest(int oldVideoState, int profileVideoState) {
        if (!VideoUtils.isVideoCall(oldVideoState) && CallTypeUtils.isTxVideoOnly(profileVideoState)) {
            return true;
        }
        if (mCall.getSessionModificationState() == 1) {
            return true;
        }
        // NA GSM: while held (by either side) only a change to audio-only is accepted
        return VideoCallFeature.CONCEPT_NA_GSM()
                && (mCall.getState() == Call.State.ONHOLD || mCall.isTheOtherPartyOnHold())
                && profileVideoState != 0;
    }

    @Override
    public void onCallDataUsageChanged(long dataUsage) {
        Log.d(TAG, "onCallDataUsageChanged: dataUsage = " + dataUsage);
        // Only the usage figure is forwarded here; unlike the other callbacks, no call is passed
        // along.
        InCallVideoCallCallbackNotifier.getInstance().callDataUsageChanged(dataUsage);
    }

    @Override
    public void onCallSessionEvent(int event) {
        Log.d(TAG, "onCallSessionEvent event=" + VideoCallConstants.SessionEvent.toString(event));

        InCallVideoCallCallbackNotifier.getInstance().callSessionEvent(mCall, event);
    }

    @Override
    public void onCameraCapabilitiesChanged(VideoProfile.CameraCapabilities cameraCapabilities) {
        // Null capabilities are dropped instead of being forwarded, so listeners only ever receive
        // reported dimensions.
        if (cameraCapabilities != null) {
            InCallVideoCallCallbackNotifier.getInstance().cameraDimensionsChanged(mCall,
                    cameraCapabilities.getWidth(), cameraCapabilities.getHeight());
        }
    }

    @Override
    public void onPeerDimensionsChanged(int width, int height) {
        InCallVideoCallCallbackNotifier.getInstance().peerDimensionsChanged(mCall, width, height);
    }

    @Override
    public void onSessionModifyRequestReceived(
            android.telecom.VideoProfile videoProfile) {
        // Both states pass through getUnPausedVideoState before any comparison, so the equality
        // test and the video checks below work on the unpaused values.
        int oldVideoState = VideoUtils.getUnPausedVideoState(mCall.getVideoState());
        int profileVideoState = VideoUtils.getUnPausedVideoState(videoProfile.getVideoState());

        // isUpgradeRequest is true when the call is already video, and isDowngradeRequest is true
        // when the requested state is video. The chain below routes video to video to
        // changeToVideoRequest, video to non-video to downgradeToAudioRequest, and any non-video
        // current state to upgradeToVideoRequest.
        boolean isUpgradeRequest = VideoUtils.isVideoCall(oldVideoState);
        final boolean isDowngradeRequest = VideoUtils.isVideoCall(profileVideoState);

        // An unchanged state is answered right away with the current state, so the peer gets a
        // reply and no notifier request is raised.
        if (oldVideoState == profileVideoState) {
            VideoCallLog.modify(mCall.getId() + " onSessionModifyRequestReceived, same : " +
                    VideoUtils.videoStateToString(oldVideoState) + " -> " +  VideoUtils.videoStateToString(profileVideoState));
            ModifyCallUtils.sendSessionModifyResponse(mCall, oldVideoState);
        } else if(ignoreRequest(oldVideoState, profileVideoState) == true){
            VideoCallLog.modify(mCall.getId() + " onSessionModifyRequestReceived, ignore : " +
                    VideoUtils.videoStateToString(oldVideoState) + " -> " +  VideoUtils.videoStateToString(profileVideoState));
            ModifyCallUtils.sendSessionModifyResponse(mCall, oldVideoState);
        } else if (isUpgradeRequest && isDowngradeRequest) {
            InCallVideoCallCallbackNotifier.getInstance().changeToVideoRequest(mCall,profileVideoState);
        } else if (isUpgradeRequest && !isDowngradeRequest) {
            InCallVideoCallCallbackNotifier.getInstance().downgradeToAudioRequest(mCall,profileVideoState);
        } else {
            InCallVideoCallCallbackNotifier.getInstance().upgradeToVideoRequest(mCall,profileVideoState);
        }
    }

    @Override
    public void onSessionModifyResponseReceived(int status, android.telecom.VideoProfile requestedProfile,
            android.telecom.VideoProfile responseProfile) {
        // Set to false only when a different request is still pending; it decides whether the end
        // of the method resets the session modification state to 0.
        boolean sessionModifyStateClear = true;

        VideoCallLog.modify(mCall.getId() + " onSessionModifyResponseReceived status=" + status +
                " requestedProfile=" + requestedProfile +
                " responseProfile=" + responseProfile);

        // A non-success status maps to TIMED_OUT, REJECTED_BY_REMOTE or, for every other code,
        // FAIL. Listeners reached through upgradeToVideoFail see that state, and the step at the
        // end of the method then resets it to 0.
        if (status != VideoProvider.SESSION_MODIFY_REQUEST_SUCCESS) {
            ModifyCallUtils.showModifyCallException(status, mCall, requestedProfile);
            if (status == VideoProvider.SESSION_MODIFY_REQUEST_TIMED_OUT) {
                mCall.setSessionModificationState(
                        VideoProvider.SESSION_MODIFY_REQUEST_TIMED_OUT);
            } else if (status == VideoProvider.SESSION_MODIFY_REQUEST_REJECTED_BY_REMOTE) {
                mCall.setSessionModificationState(
                        VideoProvider.SESSION_MODIFY_REQUEST_REJECTED_BY_REMOTE);
            } else {
                mCall.setSessionModificationState(VideoProvider.SESSION_MODIFY_REQUEST_FAIL);
            }
            InCallVideoCallCallbackNotifier.getInstance().upgradeToVideoFail(status, mCall);
        } else {
            // With a missing profile nothing is notified, but the pending state is still reset at
            // the end.
            if (requestedProfile == null || responseProfile == null) {
                VideoCallLog.modify(mCall.getId() + " onSessionModifyResponseReceived request and response Profiles are null");
            } else {
                int responseVideoState = responseProfile.getVideoState();
                // Unlike in onSessionModifyRequestReceived, the current state is read without
                // getUnPausedVideoState and compared with the response to detect a peer pause or
                // resume.
                int oldVideoState = mCall.getVideoState();

                boolean isEnable = VideoUtils.isVideoCall(responseVideoState);

                // Only a response equal to the request counts as accepted. A video response that
                // differs from the request is reported through upgradeToVideoFail, with the
                // success status passed through.
                if(requestedProfile.getVideoState() == responseVideoState){
                    if(isEnable) {
                        if(VideoUtils.isPeerPausedState(oldVideoState, responseVideoState)) {
                            InCallVideoCallCallbackNotifier.getInstance().peerPausedStateChanged(mCall, true);
                        } else if(VideoUtils.isPeerResumedState(oldVideoState, responseVideoState)) {
                            InCallVideoCallCallbackNotifier.getInstance().peerPausedStateChanged(mCall, false);
                        }

                        // upgradeToVideoSuccess is sent for every accepted video response,
                        // including one that only changes the peer's pause state.
                        InCallVideoCallCallbackNotifier.getInstance().upgradeToVideoSuccess(mCall);
                    } else {
                        // a different request is still pending; keep its state until its response arrives
                        if(mCall.getSessionModificationState() == 1 &&
                                mCall.getRequestingVideoState() != responseVideoState){
                            sessionModifyStateClear = false;
                        } else {
                            InCallVideoCallCallbackNotifier.getInstance().downgradeToAudio(mCall);
                        }
                    }
                } else {
                    // A non-video response that differs from the request triggers no notification;
                    // only the pending state is reset.
                    if(isEnable) {
                        InCallVideoCallCallbackNotifier.getInstance().upgradeToVideoFail(status, mCall);
                    }
                }
            }
        }
        // Returning to 0 ends the pending request, which also lets ignoreRequest stop rejecting
        // new peer requests on the state-1 check.
        if(sessionModifyStateClear){
            mCall.setSessionModificationState(0);
        } else {
            VideoCallLog.modify(mCall.getId() + " onSessionModifyResponseReceived, abnormal : should wait next response");
        }
    }

    @Override
    public void onVideoQualityChanged(int videoQuality) {
        InCallVideoCallCallbackNotifier.getInstance().videoQualityChanged(mCall, videoQuality);
    }
}
