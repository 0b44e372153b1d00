/*
 * Wraps one call's telecom video session and forwards camera, surface, rotation, pause-image and
 * session-modify requests to InCallService.VideoCall, and most of them do so only when the call
 * reports it is video-ready; otherwise they log and drop the request. Three static fields
 * (media-running flag, last rotation, last camera id) are shared by every adapter, so one call's
 * foreground or background change decides whether another call must start or stop media.
 * onForeground and onBackgound drive enterVideoCall and exitVideoCall, which open or close the
 * camera and keep the per-adapter session flag in step. Recording and DTMF go as comma-joined
 * command strings through TelecomAdapter instead of the VideoCall API.
 */
package com.android.incallui.vt;

import android.net.Uri;
import android.telecom.InCallService;
import android.telecom.VideoProfile;
import android.view.Surface;
import android.widget.Toast;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.VideoPauseController;
import com.android.incallui.VideoUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.PrivatePolicy;
import com.android.incallui.vt.manager.VideoCallManager;

/**
 * This class is for calling Video API from InCallUI  
 */
public class VideoCallAdapter {
    /**
     * Command names sent as the first comma-separated token to requestOfSecVideoProvider;
     * SEND_DTMF and START_RECORD are followed by arguments, STOP_RECORD is sent alone.
     */
    public static class SecVideoApi {
        public static final String START_RECORD = "startRecord";
        public static final String STOP_RECORD = "stopRecord";
        public static final String SEND_DTMF = "sendDTMF";
    }

    /**
     * Shared by all adapters: set by enterVideoCall and cleared by exitVideoCall of any call, so a
     * call coming to the foreground can tell whether media is already running for another call.
     */
    private static boolean sIsMediaRunning = false;
    /**
     * Last rotation actually passed to setDeviceOrientation by any adapter; stays -1 until the
     * first successful call.
     */
    private static int sDeviceRotation = -1;
    /**
     * Last camera id other than -1 sent through setCamera by any adapter; switchCamera toggles
     * from it, and the constructor and onPause copy it into mCameraId. -1 means nothing set or
     * cleared.
     */
    private static int sLatestCameraId = -1;

    private Call mCall;
    /**
     * Per-call camera choice; -1 means none yet, which getCameraId turns into 1.
     */
    private int mCameraId = -1;
    private String mCallId;
    /**
     * True only after enterVideoCall succeeded for this call; cleared when the call is swapped
     * out, paused or its media stops.
     */
    private boolean mIsSessionReady = false;
    private Surface mPreviewSurface = null;
    private Surface mDisplaySurface = null;
    private android.telecom.Call mTelecommCall;

    /* for far end record */
    private boolean mRecordFarEnd = false;
    /**
     * Wall-clock milliseconds at startRecord, read by getRecordingDuration; resetRecordInfo does
     * not clear it.
     */
    private long mRecordTime = 0;
    private String mRecordingFileName = null;
    /**
     * Joins a command and its arguments in provider request strings, and also builds the "effect"
     * camera string.
     */
    public static final String SEPERATOR = ",";

    public VideoCallAdapter(Call call) {
        mCall = call;
        mCallId = mCall.getId();
        mTelecommCall = call.getTelecomCall();

        // mCameraId always starts at -1 here, so a video conference parent adopts the shared
        // latest id and keeps the camera its participants were using; other calls keep -1 until a
        // camera is set.
        if (call.isConferenceCall() && call.isVideoCall()) {
            if (mCameraId != sLatestCameraId) {
                VideoCallLog.video(mCallId + " : resetCamera, " + mCameraId + " -> " + sLatestCameraId + ", parent of conference");
                mCameraId = sLatestCameraId;
            }
        }
    }

    /**
     * Needs isVideoCallReady; if not ready nothing changes, so a later onForeground can retry.
     * When still images are supported and live preview is off, the pause image is set before the
     * camera starts; both flags are set only after startCamera.
     */
    private void enterVideoCall() {
        // Ready to use video api
        if (isVideoCallReady()) {
            if (VideoCallFeature.Function.CAN_USE_SEND_STILL_IMAGE) {
                if (!InCallSharedData.getInstance().isLivePreview()) {
                    VideoCallControl.setPauseImage();
                }
            }
            startCamera();
            sIsMediaRunning = true;
            mIsSessionReady = true;
        } else {
            // should not be happened
            VideoCallLog.video(mCallId + " : enterVideoCall - VideoCall is not ready, "+ Call.State.toString(mCall.getState()));
        }
    }

    /**
     * stopCamera only logs when the call is not ready, but both flags are cleared anyway, so the
     * next onForeground of any video call takes the initialize-media path.
     */
    private void exitVideoCall() {
        stopCamera();
        sIsMediaRunning = false;
        mIsSessionReady = false;
    }

    private boolean isVideoCallReady() {
        return mCall.isVideoCallReady();
    }

    /**
     * Recurses through each child's own adapter, so every video participant of a conference and
     * its descendants take the parent's id; children that are not video, or not found in CallList,
     * are skipped.
     */
    private void setCameraId(int id) {
        mCameraId = id;
        // Set child call if exist
        if (mCall.getChildCallIds().size() > 0) {
            Call childCall;
            for (String childId : mCall.getChildCallIds()) {
                childCall = CallList.getInstance().getCallById(childId);
                if (childCall != null && childCall.isVideoCall()) {
                    childCall.getVideoAdapter().setCameraId(id);
                }
            }
        }
    }

    public void checkAndDestroyDisplaySurface(Surface surface) {
        // Reference comparison: only a destroyed surface that is the one currently handed to the
        // provider is detached; a stale surface is ignored.
        if (mDisplaySurface == surface) {
            setDisplaySurface(null);
        }
    }

    public void checkAndDestroyPreviewSurface(Surface surface) {
        if (mPreviewSurface == surface) {
            setPreviewSurface(null);
        }
    }

    public void clearCameraEffect() {
        // Reset camera effect
        int effect = mCall.getCameraEffect();
        VideoCallLog.video(mCallId + " : getCameraEffect - effect=" + effect);

        // Effect 0 is sent only when another effect is recorded on the call, avoiding a redundant
        // setCamera("effect,0").
        if (effect != 0) {
            setCameraEffect(0);
        }
    }

    /**
     * Reset the latest camera id
     */
    public void clearLatestCameraId() {
        if (sLatestCameraId != -1) {
            sLatestCameraId = -1;
        }
    }

    public int getCameraId() {
        int id = mCameraId;
        
        // For these three carrier concepts, a call that has never transmitted video and is now
        // audio-only ignores mCameraId: id 0 while a one-way modify request is pending, otherwise
        // 1. Example: mCameraId 0, no transmission in history, audio-only, no request, so the
        // result is 1.
        if (VideoCallFeature.CONCEPT_USA_VZW() || VideoCallFeature.CONCEPT_USA_CCT() || VideoCallFeature.CONCEPT_USA_CHA()) {
            boolean hasTransmission = VideoProfile.isTransmissionEnabled(mCall.getVideoStateHistory());
            boolean isAudioOnly = VideoProfile.isAudioOnly(mCall.getVideoState());
            if (!hasTransmission && isAudioOnly) {
                int secVideoState = mCall.getSecVideoState();
                if (SecVideoState.isModifyRequest(secVideoState) && SecVideoState.toOneWay(secVideoState)) {
                    id = 0;
                } else {
                    id = 1;
                }
            }
        }

        // No camera selected yet, default to camera id 1
        if (id == -1) {
            id = 1;
        }

        return id;
    }

    public Surface getDisplaySurface() {
        return mDisplaySurface;
    }

    public String getFarEndRecordFileName() {
        return mRecordingFileName;
    }

    public int getLastDeviceRotation() {
        return sDeviceRotation;
    }

    public int getLatestCameraId() {
        return sLatestCameraId;
    }

    public Surface getPreviewSurface() {
        return mPreviewSurface;
    }

    /**
     * Elapsed time since startRecord while the far-end flag is set, otherwise 0; e.g. started at
     * 10000 ms and now 25000 ms gives 15000.
     */
    public long getRecordingDuration() {
        long duration = 0;
        if (isFarEndRecord()) {
            long now = System.currentTimeMillis();
            duration = (now - mRecordTime);
        }

        VideoCallLog.video(mCallId + " : getRecordingDuration " + duration);
        return duration;
    }

    public InCallService.VideoCall getVideoCall() {
        // Fetched from the telecom call on each use; methods here check isVideoCallReady before
        // dereferencing it.
        return mTelecommCall.getVideoCall();
    }

    public boolean isFarEndRecord() {
        return mRecordFarEnd;
    }

    public boolean isSameDisplaySurface(Surface surface) {
        return surface == mDisplaySurface;
    }

    public boolean isSamePreviewSurface(Surface surface) {
        return surface == mPreviewSurface;
    }

    /**
     * When current call goes to the back ground
     *
     * @param other the call coming to the foreground, or null when disconnecting
     */
    public void onBackgound(Call other) {
        // Current active video call is going to back ground
        if (sIsMediaRunning) {
            // Only acts while media runs somewhere. Swapping to another video call keeps the
            // camera and shared flag alive but drops this session and its surfaces, so the other
            // call's onForeground sees media running with its own session not ready and enters it;
            // swapping to a non-video call or disconnecting (other is null) stops media entirely.
            if (other != null) {
                if (other.hasVideoState()) {
                    // Video to Video
                    if (mIsSessionReady) {
                        VideoCallLog.flow(mCallId + String.format(
                                "=%s : onBackgound - unReadySession, State, Swap[%s -> %s] to %s=%s } ", 
                                Call.State.toString(mCall.getState()), VideoUtils.videoStateToString(mCall.getVideoState()),
                                VideoUtils.videoStateToString(other.getVideoState()), other.getId(), Call.State.toString(other.getState())));

                        // Surfaces are dropped locally without telling the VideoCall; they must be
                        // set again after this call returns to the foreground.
                        mIsSessionReady = false;
                        mPreviewSurface = null;
                        mDisplaySurface = null;
                    }
                } else {
                    // Video to VoLTE
                    VideoCallLog.flow(mCallId + String.format(
                            "=%s : onBackgound - exitVideoCall, State, Swap[%s -> %s] to %s=%s } ", 
                            Call.State.toString(mCall.getState()), VideoUtils.videoStateToString(mCall.getVideoState()),
                            VideoUtils.videoStateToString(other.getVideoState()), other.getId(), Call.State.toString(other.getState())));

                    exitVideoCall();
                }
            } else {
                // Call is disconnecting
                VideoCallLog.flow(mCallId + " : onBackgound - onDisconnect, State=" + Call.State.toString(mCall.getState()));

                exitVideoCall();
            }
        }
    }

    /**
     * When current call comes to the foreground
     */
    public void onForeground() {
        // Three outcomes: a video call with no VideoCall object only loses its session flag; a
        // video call with one enters media unless its session is already ready; a call without
        // video state stops media if any is running.
        if (mCall.hasVideoState()) {
            InCallService.VideoCall videoCall = mCall.getVideoCall();
            if (videoCall == null) {
                // Video call is not available
                if (sIsMediaRunning) {
                    if (mIsSessionReady) {
                        VideoCallLog.flow(mCallId + String.format(
                                "=%s : onForeground - unReadySession, VideoCall=NULL,  VideoState=%s",
                                Call.State.toString(mCall.getState()),
                                VideoUtils.videoStateToString(mCall.getVideoState())));

                        mIsSessionReady = false;
                    }
                }
            } else {
                // Media already running for another call: enter only if this session is not yet
                // ready; a ready session needs nothing.
                if (sIsMediaRunning) {
                    if (!mIsSessionReady) {
                        VideoCallLog.flow(mCallId + String.format(
                                "=%s : onForeground - enterVideoCall - ready session, VideoState=%s", 
                                Call.State.toString(mCall.getState()),
                                VideoUtils.videoStateToString(mCall.getVideoState())));

                        enterVideoCall();
                    }
                } else {
                    VideoCallLog.flow(mCallId + String.format(
                            "=%s : onForeground - enterVideoCall - Initialize media, VideoState=%s",
                            Call.State.toString(mCall.getState()), 
                            VideoUtils.videoStateToString(mCall.getVideoState())));

                    enterVideoCall();
                }
            }
        } else {
            // Call has lost its video state, so shared media is stopped even if another call
            // started it.
            if (sIsMediaRunning) {
                VideoCallLog.flow(mCallId + String.format("=%s : onForeground - exitVideoCall,  VideoState=%s", 
                        Call.State.toString(mCall.getState()),
                        VideoUtils.videoStateToString(mCall.getVideoState())));

                exitVideoCall();
            }
        }
    }

    public void onPause() {
        // Same reset as a video-to-video swap: session and surfaces dropped locally, then the
        // camera id is copied from the shared latest id so this call follows whatever camera was
        // last set.
        mIsSessionReady = false;
        mPreviewSurface = null;
        mDisplaySurface = null;

        if (mCameraId != sLatestCameraId) {
            VideoCallLog.video(mCallId + " : resetCamera, " + mCameraId + " -> " + sLatestCameraId + ", child of conference");

            mCameraId = sLatestCameraId;
        }
    }

    public void requestPauseVideo() {
        // Acts only with RX_HELD, on calls that may pause and are PS domain, and only if TX is not
        // already paused. The TX-paused state is stored on the call before the readiness check, so
        // it changes even when no request is sent.
        if (VideoCallFeature.Config.RX_HELD) {
            boolean canBe = VideoPauseController.canVideoPause(mCall) && mCall.isPSDomain();

            VideoCallLog.video(mCallId + " : requestPauseVideo " + VideoPauseController.VideoPauseState.toString(mCall));

            if (canBe) {
                int currState = mCall.getVideoPauseState();
                if (!VideoPauseController.VideoPauseState.isPausedTx(currState)) {
                    int nextState = VideoPauseController.VideoPauseState.pauseTx(currState);
                    mCall.setVideoPauseState(nextState);

                    if (isVideoCallReady()) {
                        VideoProfile pauseProfile = VideoUtils.makeVideoPauseProfile(mCall);
                        getVideoCall().sendSessionModifyRequest(pauseProfile);
                    } else {
                        VideoCallLog.video(mCallId + " : requestPauseVideo : ignore, VideoCall is not ready, " + 
                                                            Call.State.toString(mCall.getState()));
                    }
                }
            }
        }
    }

    public void requestResumeVideo() {
        // Sends the unpause profile whenever isPausedVideo reports the call paused, even if the TX
        // bit was not set; the TX bit is cleared only when present. The new pause state is stored
        // before the readiness check.
        if (VideoCallFeature.Config.RX_HELD) {
            boolean canBe = VideoPauseController.canVideoPause(mCall) && mCall.isPSDomain();

            VideoCallLog.video(mCallId + " : requestResumeVideo " + VideoPauseController.VideoPauseState.toString(mCall));

            if (canBe) {
                int currState = mCall.getVideoPauseState();
                if (VideoPauseController.VideoPauseState.isPausedVideo(mCall)) {
                    if (VideoPauseController.VideoPauseState.isPausedTx(currState)) {
                        int nextState = VideoPauseController.VideoPauseState.unPauseTx(currState);
                        mCall.setVideoPauseState(nextState);
                    }

                    if (isVideoCallReady()) {
                        VideoProfile resumeProfile = VideoUtils.makeVideoUnPauseProfile(mCall);
                        getVideoCall().sendSessionModifyRequest(resumeProfile);
                    } else {
                        VideoCallLog.video(mCallId + " : requestResumeVideo : ignore, VideoCall is not ready, " + 
                                                            Call.State.toString(mCall.getState()));
                    }
                }
            }
        }
    }

    public void resetRecordInfo() {
        // Clears the flag and file name but leaves mRecordTime; getRecordingDuration returns 0
        // once the flag is false.
        mRecordFarEnd = false;
        mRecordingFileName = null;
    }

    public void sendDTMF(String value) {
        // Example: value "5" gives "sendDTMF,5".
        String requestString = SecVideoApi.SEND_DTMF + SEPERATOR + value;
        TelecomAdapter.getInstance().requestOfSecVideoProvider(mCall, requestString);
    }

    public void sendSessionModifyRequest(int secVideoState) {
        if (isVideoCallReady()) {
            VideoProfile reqProfile = new VideoProfile(secVideoState);
            // Duplicate filter: skipped only when a request is already marked outstanding (state
            // 1) for the same video state. After sending, state 1 and the requested state are
            // stored, so a second call with STATE_BIDIRECTIONAL is logged as duplicate while a
            // different target is still sent.
            if (mCall != null && (mCall.getSessionModificationState() != 1 || mCall.getRequestingVideoState() != secVideoState)) {
                VideoCallLog.modify(mCallId + " --> sendSessionModifyRequest  videoState : " + secVideoState);

                getVideoCall().sendSessionModifyRequest(reqProfile);
                mCall.setSessionModificationState(1);
                mCall.setRequestingVideoState(secVideoState);
                UiAdapter.getInstance().showCameraEffectLayout(false);

                // Under this feature flag, requests that turn on local transmission (bidirectional
                // or TX only) also trigger the handover-fail notification for the call.
                if (InCallUIFeature.hasFeature("att_volte_ui") && (secVideoState == VideoProfile.STATE_BIDIRECTIONAL || secVideoState == VideoProfile.STATE_TX_ENABLED)) {
                    VideoCallFlowMessage.handoverFailNotification(mCall);
                }

                // A downgrade to audio stores message code 403 on the call under the vzw flag when
                // the modify history never held bidirectional video, else 0; under the regional
                // flags a short toast is shown instead.
                if (secVideoState == VideoProfile.STATE_AUDIO_ONLY) {
                    if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                        if (!CallTypeUtils.isBidirectionalVideo(mCall.getVideoModifyHistory())) {
                            mCall.setMessageVoiceFromVideo(403);
                        } else {
                            mCall.setMessageVoiceFromVideo(0);
                        }
                    } else if (InCallUIFeature.hasFeature("feature_kor") || 
                            InCallUIFeature.hasFeature("feature_chn") ||
                            InCallUIFeature.hasFeature("feature_hktw") ||
                            InCallUIFeature.hasFeature("feature_dcm")) {
                        Toast.makeText(InCallApp.getInstance(), R.string.switched_to_voip_mo, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                VideoCallLog.modify(mCallId + " : sendSessionModifyRequest  The request for duplication");
            }
        } else {
            // should not be happened
            VideoCallLog.modify(mCallId + " : sendSessionModifyRequest - VideoCall is not ready, " + Call.State.toString(mCall.getState()));
        }
    }

    public void sendSessionModifyResponse(int secVideoState) {
        if (isVideoCallReady()) {
            VideoCallLog.modify(mCallId + " <-- --> sendSessionModifyResponse  videoState : " + secVideoState);

            VideoProfile respProfile = new VideoProfile(secVideoState);
            getVideoCall().sendSessionModifyResponse(respProfile);

            UiAdapter.getInstance().showCameraEffectLayout(false);

            int videoState = mCall.getVideoState();
            // After answering, the session state becomes -1 when the answered state equals the
            // call's current video state, and 0 when it differs.
            if (videoState == secVideoState) {
                mCall.setSessionModificationState(-1);
            } else {
                mCall.setSessionModificationState(0);
            }
        } else {
            // should not be happened
            VideoCallLog.modify(mCallId + " : sendSessionModifyResponse - VideoCall is not ready, " + Call.State.toString(mCall.getState()));
        }
    }

    public void setCamera(int cameraId) {
        if (isVideoCallReady()) {
            VideoCallLog.video(mCallId + " : setCamera, " + sLatestCameraId + " -> " + cameraId);

            // The id goes as a decimal string; -1 is sent as "-1" but not kept as the shared
            // latest id, while this call and its children still store -1.
            getVideoCall().setCamera(Integer.toString(cameraId));

            if (cameraId != -1) {
                sLatestCameraId = cameraId;
            }

            setCameraId(cameraId);
        } else {
            VideoCallLog.video(mCallId + " : setCamera, " + cameraId + ", failed. VideoCall is not ready, " + Call.State.toString(mCall.getState()));
        }
    }

    /**
     * Does nothing unless CAMERA_EFFECT is enabled. Reuses the setCamera channel with
     * "effect,<n>", e.g. effect 2 gives "effect,2"; the value is stored on the call so
     * clearCameraEffect can read it back.
     */
    public void setCameraEffect(int effect) {
        if (VideoCallFeature.Function.CAMERA_EFFECT) {
            if (isVideoCallReady()) {
                String cameraEffect = "effect" + SEPERATOR + effect;
                getVideoCall().setCamera(cameraEffect);

                mCall.setCameraEffect(effect);
                VideoCallLog.video(mCallId + " : setCameraEffect - effect=" + cameraEffect);
            } else {
                VideoCallLog.video(mCallId + " : setCameraEffect - VideoCall is not ready, " + Call.State.toString(mCall.getState()));
            }
        }
    }

    public void setDeviceRotation(int rotation) {
        if (isVideoCallReady()) {
            VideoCallLog.rotation(mCallId + " : setDeviceRotation " + sDeviceRotation + "->" + rotation);

            getVideoCall().setDeviceOrientation(rotation);
            // The shared rotation is updated only after it was actually sent.
            sDeviceRotation = rotation;
        } else {
            VideoCallLog.rotation(mCallId + " : setDeviceRotation - VideoCall is not ready, " + Call.State.toString(mCall.getState()));
        }
    }

    public void setDisplaySurface(Surface surface) {
        if (isVideoCallReady()) {
            boolean isSame = isSameDisplaySurface(surface);

            // Skipped only when both the current and new surface are null; the same non-null
            // surface is sent again. When not ready the local reference is dropped without telling
            // the provider, so a later call must set it again.
            if (isSame && mDisplaySurface == null) {
                VideoCallLog.surface(mCallId + " : setDisplaySurface - ignore, already set null");
            } else {
                VideoCallLog.surface(mCallId + " : setDisplaySurface - isSameSurface=" + isSame + ", " + surface);

                getVideoCall().setDisplaySurface(surface);
                mDisplaySurface = surface;
            }
        } else {
            VideoCallLog.surface(mCallId + " : setDisplaySurface - VideoCall is not ready, " + Call.State.toString(mCall.getState()));
            mDisplaySurface = null;
        }
    }

    public void setEarlyMediaSurface(Surface surface) {
        // Uses the same path and rules as setDisplaySurface.
        VideoCallLog.video("setEarlyMediaSurface : " + surface);
        setDisplaySurface(surface);
    }

    public void setPauseImage(String filepath) {
        Uri file_uri = null;

        // A null path sends a null Uri to the provider. The Uri is built before the readiness
        // check.
        if (filepath != null) {
            file_uri = VideoCallUtils.makeFileUri(filepath);
        }

        if (isVideoCallReady()) {
            VideoCallLog.video(mCallId + " : setPauseImage  file_uri : " + file_uri);
            getVideoCall().setPauseImage(file_uri);
        } else {
            VideoCallLog.video(mCallId + " : setPauseImage - VideoCall is not ready, " + Call.State.toString(mCall.getState()));
        }
    }

    public void setPreviewSurface(Surface surface) {
        if (isVideoCallReady()) {
            boolean isSame = isSamePreviewSurface(surface);

            // Same rules as setDisplaySurface: only a repeated null is skipped, and when not ready
            // the reference is dropped locally.
            if (isSame && mPreviewSurface == null) {
                VideoCallLog.surface(mCallId + " : setPreviewSurface - ignore, already set null");
            } else {
                VideoCallLog.surface(mCallId + " : setPreviewSurface - isSameSurface=" + isSame + ", " + surface);

                getVideoCall().setPreviewSurface(surface);
                mPreviewSurface = surface;
            }
        } else {
            VideoCallLog.surface(mCallId + " : setPreviewSurface - VideoCall is not ready, " + Call.State.toString(mCall.getState()));
            mPreviewSurface = null;
        }
    }

    public void startCamera() {
        // Skipped entirely while the policy prohibits the camera or relax mode is on. Otherwise
        // the camera opens only while a modify is in progress or TX video is enabled, so a
        // receive-only call leaves it closed; for a dummy modify -1 is sent before the real id.
        boolean skip = PrivatePolicy.getInstance().isProhibit() || InCallUISystemDB.isTPhoneRelaxMode();

        if (skip) {
            VideoCallLog.video(mCallId + " : startCamera - Skip");
        } else {
            int id = getCameraId();
            VideoCallManager.getInstance().resetDeviceRotatoin();
            if (mCall.isModifyProgressing() || CallTypeUtils.isTxVideoEnabled(mCall)) {
                if (mCall.isModifyDummy()) {
                    setCamera(-1);
                }
                setCamera(id);
            }
        }
    }
    
    public void startRecord(boolean isRecording) {
        // Start Record
        mRecordFarEnd = true;
        mRecordTime = System.currentTimeMillis();
        mRecordingFileName = VideoCallUtils.getValidFileName(true);

        String requestString = null;
        requestString = SecVideoApi.START_RECORD + SEPERATOR + mRecordingFileName + SEPERATOR + Boolean.toString(isRecording);
        TelecomAdapter.getInstance().requestOfSecVideoProvider(mCall, requestString);
    }

    public void stopCamera() {
        if (isVideoCallReady()) {
            VideoCallLog.video(mCallId + " : stopCamera ");
            // A null camera id tells the telecom VideoCall to close the camera.
            getVideoCall().setCamera(null);
        } else {
            VideoCallLog.video(mCallId + " : stopCamera - VideoCall is not ready, " + Call.State.toString(mCall.getState()));
        }
    }

    public void stopRecord() {
        String requestString = null;
        // Sends the bare command; the far-end flag and file name stay until resetRecordInfo.
        requestString = SecVideoApi.STOP_RECORD;
        TelecomAdapter.getInstance().requestOfSecVideoProvider(mCall, requestString);
    }

    public void switchCamera() {
        // Toggles from the shared latest id, not this call's mCameraId; setCamera checks readiness
        // again, so this check only selects the failure log.
        int cameraId = Call.VideoSettings.getToggledCameraId(sLatestCameraId);

        // Can set camera
        if (isVideoCallReady()) {
            setCamera(cameraId);
        } else {
            VideoCallLog.video(mCallId + " : switchCamera - failed, " + cameraId + ", failed. VideoCall is not ready, " + Call.State.toString(mCall.getState()));
        }
    }
}
