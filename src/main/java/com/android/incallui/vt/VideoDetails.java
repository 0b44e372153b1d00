/*
 * Keeps the video state of one Call: a VideoContext with the SEC video state, camera dimension
 * type and preview and peer sizes, plus quality, pause, preview-ready, peer-timeout and CVO flags
 * and the button and card contexts. update pulls fresh state from the call, while the set methods
 * are fed by events. Setters store only real changes, most log them, and some return whether
 * anything changed. A new camera dimension type can derive the preview size and then asks
 * VideoCallFlowMessage for a quality notice. updateFloatingFeature writes global
 * VideoCallFeature.Floating flags that all calls share.
 */
package com.android.incallui.vt;

import android.telecom.VideoProfile;

import com.android.incallui.Call;
import com.android.incallui.InCallSharedData;
import com.android.incallui.VideoPauseController;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.context.VideoButtonContext;
import com.android.incallui.vt.context.VideoCardContext;
import com.android.incallui.vt.context.VideoContext;

public class VideoDetails {

    /**
     * When false, setCameraDimensionType derives the preview size from the type's table size. When
     * true, the preview size is left to setPreviewDimension callers.
     */
    public boolean ENABLED_CAMERA_DIMENSION_CALLBACK = false;

    /**
     * Only read by isEnabledPeerDimensionCallback and logged by setPeerDimension; it does not gate
     * the peer size update.
     */
    public boolean ENABLED_PEER_DIMENSION_CALLBACK = false;

    private Call mCall = null;

    private int mVideoQuality = VideoProfile.QUALITY_DEFAULT;

    private int mVideoPauseState = VideoPauseController.VideoPauseState.NONE;

    private boolean mPreviewState = false;

    private boolean mPeerVideoTimeout = false;

    private boolean mCVOEnabled = false;

    /**
     * Created in the constructor from the call id and mutated in place. getVideoContext hands out
     * this live object, while getCloneVideoContext returns getClone's result.
     */
    private VideoContext mVideoContext = null;

    /**
     * Refreshed only by update, and only while the cached call state is in-call; otherwise it
     * keeps its last value.
     */
    private boolean mIsModifyProgressing = false;

    private VideoButtonContext mVideoButtonContext = new VideoButtonContext();

    private VideoCardContext mVideoCardContext = new VideoCardContext();

    /**
     * Starts true and is only cleared, by disableAlertDataCharge, which the flow-message code
     * calls right before showing the data-charge dialog.
     */
    private boolean mCanAlertDataCharge = true;

    /**
     * The call must be non-null, since its id is read here and in every later log line.
     */
    public VideoDetails(Call call) {
        mCall = call;
        mVideoContext = new VideoContext(mCall.getId());
    }

    /**
     * For a null call the result is a new default VideoDimension of 480 x 640. Otherwise it is the
     * call's live dimension object, which the setters update in place.
     */
    public static VideoDimension getPeerDimension(Call call) {
        return (null == call)? new VideoDimension() : call.getVideoDetails().getPeerDimension();
    }

    public static VideoDimension getPreviewDimension(Call call) {
        return (null == call)? new VideoDimension() : call.getVideoDetails().getPreviewDimension();
    }

    public static int getSecVideoState(Call call) {
        return (null == call)? SecVideoState.NONE : call.getVideoDetails().getSecVideoState();
    }

    /**
     * Values other than the four VideoProfile quality constants are printed as their decimal
     * number.
     */
    public static String getStringForVideoQuality(int videoQuality) {
        return videoQuality == VideoProfile.QUALITY_DEFAULT ? "default"
                : videoQuality == VideoProfile.QUALITY_LOW ? "low"
                        : videoQuality == VideoProfile.QUALITY_MEDIUM ? "medium"
                                : videoQuality == VideoProfile.QUALITY_HIGH ? "high" : Integer
                                        .toString(videoQuality);
    }

    public static boolean isEnabledPeerDimensionCallback(Call call) {
        return (null != call && call.getVideoDetails().ENABLED_PEER_DIMENSION_CALLBACK);
    }

    /**
     * True only when the GSM data-charge feature is on, the alert has not been disabled, and the
     * cached SEC video state is either incoming or a modify in progress that started from voice.
     * It reads the cached state, so it reflects the last setSecVideoState or update rather than
     * the call as it is now.
     */
    public boolean canAlertDataCharge() {
        boolean alert = false;

        if (VideoCallFeature.Flow.DATA_CHARGE_ALERT_GSM && true == mCanAlertDataCharge &&
            (SecVideoState.isIncoming(mVideoContext.secVideoState) ||
            (SecVideoState.isModifyProgressing(mVideoContext.secVideoState) &&
            SecVideoState.fromVoice(mVideoContext.secVideoState)))) {
            alert = true;
            VideoCallLog.base(mCall.getId() + ", VideoDetails : canAlertDataCharge");
        }

        return alert;
    }

    public void disableAlertDataCharge() {
        mCanAlertDataCharge = false;
    }

    public int getCameraDimensionType() {
        return mVideoContext.cameraDimenType;
    }

    public VideoContext getCloneVideoContext() {
        return mVideoContext.getClone();
    }

    public VideoDimension getPeerDimension() {
        return mVideoContext.peerDimension;
    }

    public VideoDimension getPreviewDimension() {
        return mVideoContext.previewDimension;
    }

    public int getSecVideoState() {
        return mVideoContext.secVideoState;
    }

    public VideoButtonContext getVideoButtonContext() {
        return mVideoButtonContext;
    }

    public VideoCardContext getVideoCardContext() {
        return mVideoCardContext;
    }

    public VideoContext getVideoContext() {
        return mVideoContext;
    }

    public int getVideoPauseState() {
        return mVideoPauseState;
    }

    public int getVideoQuality() {
        return mVideoQuality;
    }

    public boolean hasModifyProgressing() {
        return mIsModifyProgressing;
    }

    public boolean isCVOEnabled() {
        return mCVOEnabled;
    }

    public boolean isPeerVideoTimeout() {
        return mPeerVideoTimeout;
    }

    public boolean isPreviewReady() {
        return mPreviewState;
    }

    /**
     * Recomputes and stores the SEC video state as a side effect, so a second call with no change
     * in between returns false.
     */
    public boolean isSecVideoStateChanged() {
        int before = mVideoContext.secVideoState;
        setSecVideoState();
        return (before != mVideoContext.secVideoState);
    }

    public void setCVOStatus(boolean enable) {
        if (mCVOEnabled != enable) {
            mCVOEnabled = enable;
            VideoCallLog.base(mCall.getId() + " , VideoDetails : setCVOStatus - " + mCVOEnabled);
        }
    }

    /**
     * Example: switching to QCIF with the camera callback off sets the preview to 176 x 144. The
     * type is stored before notifyQualityInfo runs because that method reads it back through
     * getCameraDimensionType.
     */
    public void setCameraDimensionType(int type) {
        if (mVideoContext.cameraDimenType != type) {
            VideoCallLog.flow(mCall.getId() + ", VideoDetails : setCameraDimensionType - "
                    + VideoDimension.Type.toString(mVideoContext.cameraDimenType) + " -> "
                    + VideoDimension.Type.toString(type));
            mVideoContext.cameraDimenType = type;

            if (!ENABLED_CAMERA_DIMENSION_CALLBACK) {
                VideoDimension cameraD = VideoDimension.getVideoDimension(mVideoContext.cameraDimenType);
                setPreviewDimension(cameraD.width, cameraD.height);
            }

            VideoCallFlowMessage.notifyQualityInfo(mCall);
        }
    }

    /**
     * Returns true only when the size differs. The stored VideoDimension is updated in place, so
     * references obtained from getPeerDimension see the new size.
     */
    public boolean setPeerDimension(int w, int h) {
        if (mVideoContext.peerDimension.width == w && mVideoContext.peerDimension.height == h) {
            return false;
        } else {
            VideoCallLog.video(mCall.getId() + ", VideoDetails : setPeerDimension - " + w + " X " + h +
                    ", is callback enabled ? " + ENABLED_PEER_DIMENSION_CALLBACK);
            mVideoContext.peerDimension.update(w, h);
            return true;
        }
    }

    /**
     * After a real change the SEC video state is recomputed from the call; an unchanged value
     * skips both the log and the recompute.
     */
    public void setPeerVideoTimeout(boolean isTimeout) {
        if (mPeerVideoTimeout != isTimeout) {
            VideoCallLog.video(mCall.getId() + ", VideoDetails : setPeerVideoTimeout - " + isTimeout);
            mPeerVideoTimeout = isTimeout;
            setSecVideoState();
        }
    }

    /**
     * Same rule as setPeerDimension, applied to the preview size. It is also reached from
     * setCameraDimensionType when the camera callback is off.
     */
    public boolean setPreviewDimension(int w, int h) {
        if (mVideoContext.previewDimension.width == w && mVideoContext.previewDimension.height == h) {
            return false;
        } else {
            VideoCallLog.video(mCall.getId() + ", VideoDetails : setPreviewDimension - " + w + " X " + h +
                    ", is callback enabled ? " + ENABLED_CAMERA_DIMENSION_CALLBACK);
            mVideoContext.previewDimension.update(w, h);
            return true;
        }
    }

    public void setPreviewState(boolean ready) {
        if (mPreviewState != ready) {
            VideoCallLog.video(mCall.getId() + ", VideoDetails : setPreviewState=" + ready);
            mPreviewState = ready;
        }
    }

    /**
     * Derives the state with SecVideoState.generate from the call, and stores and logs the
     * transition only when it differs from the cached value.
     */
    public void setSecVideoState() {
        int secVideoState = SecVideoState.generate(mCall);
        if (mVideoContext.secVideoState != secVideoState) {
            VideoCallLog.flow(mCall.getId() + ", VideoDetails : setSecVideoState : "
                    + SecVideoState.toString(mVideoContext.secVideoState) + " -> "
                    + SecVideoState.toString(secVideoState));
            mVideoContext.secVideoState = secVideoState;
        }
    }

    /**
     * Unlike the other setters it logs nothing; the return value tells whether the pause state
     * changed.
     */
    public boolean setVideoPauseState(int pauseState) {
        if (pauseState != mVideoPauseState) {
            mVideoPauseState = pauseState;
            return true;
        }

        return false;
    }

    public boolean setVideoQuality(int videoQuality) {
        if (mVideoQuality != videoQuality) {
            VideoCallLog.base(mCall.getId() + ", VideoDetails : setVideoQuality - New Quality="
                    + getStringForVideoQuality(videoQuality));
            mVideoQuality = videoQuality;
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return String
                .format(" VideoDetails {%s CVO=%s, Quality=%s, PauseState=%s }  ", mVideoContext.toString(), mCVOEnabled,
                        getStringForVideoQuality(mVideoQuality),
                        VideoPauseController.VideoPauseState.toString(mVideoPauseState));
    }

    /**
     * Order matters: the SEC video state and the context fields are refreshed first, so the
     * in-call check and the modify flag below use this round's values rather than last round's.
     */
    public void update() {
        setSecVideoState();
        updateVideoContext();
        updateFloatingFeature();
        if (Call.State.isInCall(mVideoContext.state)) {
            mIsModifyProgressing = SecVideoState.isModifyProgressing(mVideoContext.secVideoState);
        }
    }

    /**
     * Does nothing until the call has a video call object. Domain 1 turns CONCEPT_FOR_CSVT on,
     * domain 2 turns it off, and any other domain leaves it alone. BLOCKED_ROTATION follows
     * isQCIFPhoneUi. These flags are static, so the call updated last decides them for every call,
     * and Floating.update runs after each pass.
     */
    public void updateFloatingFeature() {
        if (null != mCall.getVideoCall()) {
            if (VideoCallFeature.Floating.CONCEPT_FOR_CSVT == false &&
                    mCall.getDomain() == 1) {
                VideoCallLog.base(mCall.getId() + ", VideoDetails : VideoCallFeature -  enabled, CONCEPT_FOR_CSVT");
                VideoCallFeature.Floating.CONCEPT_FOR_CSVT = true;
            } else if (VideoCallFeature.Floating.CONCEPT_FOR_CSVT == true &&
                    mCall.getDomain() == 2) {
                VideoCallLog.base(mCall.getId() + ", VideoDetails : VideoCallFeature - disable, CONCEPT_FOR_CSVT");
                VideoCallFeature.Floating.CONCEPT_FOR_CSVT = false;
            }

            if (VideoCallControl.isQCIFPhoneUi(mCall) == true) {
                if (VideoCallFeature.Floating.BLOCKED_ROTATION == false) {
                    VideoCallLog.base(mCall.getId() + ", VideoDetails : VideoCallFeature -  enabled, BLOCKED_ROTATION");
                    VideoCallFeature.Floating.BLOCKED_ROTATION = true;
                }
            } else if (VideoCallFeature.Floating.BLOCKED_ROTATION == true) {
                VideoCallLog.base(mCall.getId() + ", VideoDetails : VideoCallFeature -  disabled, BLOCKED_ROTATION");
                VideoCallFeature.Floating.BLOCKED_ROTATION = false;
            }

            VideoCallFeature.Floating.update();
        }
    }

    /**
     * RX_RESUME and RX_PAUSE change the timeout only with PROHIBIT_CANDID_SHOT.
     * CAMERA_PREVIEW_READY and CAMERA_START mark the preview ready, CAMERA_STOP and CAMERA_FAILURE
     * not ready. Other values are ignored.
     */
    public void updateFormSessionEvent(int evt) {
        switch (evt) {
        case VideoCallConstants.SessionEvent.RX_RESUME:
            if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
                setPeerVideoTimeout(false);
            }
            break;
        case VideoCallConstants.SessionEvent.RX_PAUSE:
            if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
                setPeerVideoTimeout(true);
            }
            break;
        case VideoCallConstants.SessionEvent.CAMERA_PREVIEW_READY:
            setPreviewState(true);
            break;
        case VideoCallConstants.SessionEvent.CAMERA_START:
            setPreviewState(true);
            break;
        case VideoCallConstants.SessionEvent.CAMERA_STOP:
            setPreviewState(false);
            break;
        case VideoCallConstants.SessionEvent.CAMERA_FAILURE:
            setPreviewState(false);
            break;
        }

        // CAMERA_START is left out here, so it sets preview ready without ending a camera switch.
        if (evt == VideoCallConstants.SessionEvent.CAMERA_PREVIEW_READY ||
            evt == VideoCallConstants.SessionEvent.CAMERA_STOP ||
            evt == VideoCallConstants.SessionEvent.CAMERA_FAILURE) {
            InCallSharedData.getInstance().endSwitchCamera();
        }
    }

    /**
     * Copies call fields into the shared context. videoState takes the unpaused video state, and
     * isReadyVideoProvider is true once the call has a video call object.
     */
    public void updateVideoContext() {
        mVideoContext.state = mCall.getState();
        mVideoContext.videoState = mCall.getUnPausedVideoState();
        mVideoContext.isConferecedVideoRx = mCall.getCallDetails().isConferencedCall();
        mVideoContext.isVideoSession = mCall.hasVideoState();
        mVideoContext.isReadyVideoProvider = (null != mCall.getVideoCall());
    }
}
