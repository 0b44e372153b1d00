/*
 * Turns in-call video button taps into session modify requests or responses, pause-image changes
 * and UI events, and answers whether the camera, hide/show-me and switch-camera buttons should be
 * checked or enabled. Most handlers look up the current video call through
 * VideoCallUtils.getCallForVT and tell InCallNotifier that the modify buttons are gone. They then
 * pick the target VideoProfile state from the call's current video state and the modify button
 * type kept in its video button context. Feature flags in VideoCallFeature, chiefly
 * PROHIBIT_CANDID_SHOT and CAMERA_ON_OFF_IN_BUTTON, switch between alternative paths. The
 * hide/show-me state lives either in PrivatePolicy or in the live-preview flag of
 * InCallSharedData.
 */
package com.android.incallui.vt;

import android.telecom.VideoProfile;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.PrivatePolicy;

public class VideoCallButtonControl {
    private static final String TAG = "SECVT:VideoCallButtonControl";

    /**
     * Hiding the local camera means showing the stored or default pause image through
     * VideoCallControl.setPauseImage; unlike show-me, no camera restriction check is made here.
     */
    private static void clickedHideMe() {
        VideoCallLog.button("Hide me clicked");
        VideoCallAppLogging.duringCallMenu_hideMe();
        VideoCallControl.setPauseImage();
    }

    private static void clickedShowMe() {
        VideoCallLog.button("Show me clicked");
        VideoCallAppLogging.duringCallMenu_showMe();
        // While camera use is restricted, show-me is refused with a toast and the pause image
        // stays in place.
        if (VideoCallUtils.isCameraRestricted()) {
            InCallUtils.displayToast(R.string.camera_security_enter);
        } else {
            VideoCallControl.removePauseImage();
        }
    }

    /**
     * Turns the camera off by dropping the transmit direction from the unpaused video state:
     * bidirectional becomes receive-only and transmit-only becomes audio-only. Any other state
     * sends no request but is still logged as a camera-off action.
     */
    public static void handleCameraOffButton(Call callForVT) {
        if (callForVT != null) {
            VideoCallLog.button("Camera Off");
            int videoState = callForVT.getUnPausedVideoState();
            if (videoState == VideoProfile.STATE_BIDIRECTIONAL) {
                ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_RX_ENABLED);
            } else if (videoState == VideoProfile.STATE_TX_ENABLED) {
                ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_AUDIO_ONLY);
            }
            VideoCallAppLogging.duringCallCdma_camera(true);
        } else {
            Log.i(TAG, "cameraOffButtonClicked - Call is null.", true);
        }
    }

    /**
     * Turns the camera on only from a receive-only call, by requesting bidirectional video; from
     * any other state nothing is requested, but the camera-on action is still logged.
     */
    public static void handleCameraOnButton(Call callForVT) {
        if (callForVT != null) {
            VideoCallLog.button("Camera On");
            if (CallTypeUtils.isRxVideoOnly(callForVT)) {
                // When the call's voice-from-video message is 402 or 104, the method returns
                // before sending a request and before logging; its log text says the call will be
                // downgraded.
                if (callForVT.getMessageVoiceFromVideo() == 402
                        || callForVT.getMessageVoiceFromVideo() == 104) {
                    Log.d(TAG, "cameraOnButtonClicked - Call will be downgraded.", true);
                    return;
                }
                ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
            }
            VideoCallAppLogging.duringCallCdma_camera(false);
        } else {
            Log.i(TAG, "cameraOnButtonClicked - Call is null.", true);
        }
    }

    /**
     * Accepts an incoming modify request as one-way video by always answering receive-only,
     * whatever state the request asked for.
     */
    public static void handleModifyAcceptVSButton() {
        VideoCallLog.button("Accept ModifyCall OneWay Clicked");
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        ModifyCallUtils.sendSessionModifyResponse(callForVT, VideoProfile.STATE_RX_ENABLED);
        VideoCallAppLogging.modify_change_to_oneway_video();
    }

    /**
     * Accepts a modify request as video; the response depends on the modify button type and on
     * secure call mode. Nothing happens when no video call is found.
     */
    public static void handleModifyAcceptVideoButton() {
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (callForVT != null) {
            int secVideoState = callForVT.getSecVideoState();
            VideoCallLog.button("Accept ModifyCall TwoWay Clicked");
            // The modify buttons are hidden before any request or response is sent, on every
            // branch below.
            InCallNotifier.getInstance().notifyVideoCallUiEvent(
                    VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE);

            // With button type 2 this side sends its own bidirectional request instead of a
            // response, but only when can(268435456) holds and the other party is not on hold.
            // Otherwise the pending request is cancelled through cancelModifyRequestDummy.
            if (callForVT.getVideoDetails().getVideoButtonContext().getModifyButtonsType() == 2) {
                if (callForVT.can(268435456)
                        && callForVT.isTheOtherPartyOnHold() == false) {
                    ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
                } else {
                    callForVT.cancelModifyRequestDummy();
                }
            } else if (InCallUIFeature.hasFeature("support_nsri_secure")
                    && InCallUISystemDB.isNsriSecureCallMode()) {
                // When the secure-call feature is present and secure call mode is on, the response
                // repeats the video state the call already has.
                ModifyCallUtils.sendSessionModifyResponse(callForVT, callForVT.getVideoState());
            } else {
                // Otherwise the answer follows the sec video state: receive-only if
                // SecVideoState.toOneWay reports a one-way change, else bidirectional.
                if (SecVideoState.toOneWay(secVideoState)) {
                    ModifyCallUtils.sendSessionModifyResponse(callForVT,
                            VideoProfile.STATE_RX_ENABLED);
                } else {
                    ModifyCallUtils.sendSessionModifyResponse(callForVT,
                            VideoProfile.STATE_BIDIRECTIONAL);
                }
            }
            // With the camera on/off button feature a plain change-to-video event is logged;
            // without it, an accept event carrying the call is logged.
            if (VideoCallFeature.UI.CAMERA_ON_OFF_IN_BUTTON) {
                VideoCallAppLogging.modify_change_to_video();
            } else {
                VideoCallAppLogging.modify_accept(callForVT);
            }
        }
    }

    /**
     * Declines a modify request. With CAMERA_ON_OFF_IN_BUTTON it marks the call with
     * voice-from-video message 401 and always answers audio-only. Without that feature, the action
     * depends on the modify button type.
     */
    public static void handleModifyDeclineButton() {
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        int modifyType;
        if (callForVT != null) {
            InCallNotifier.getInstance().notifyVideoCallUiEvent(
                    VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE);
            // The type is read before the feature check but is used only in the branch without the
            // camera button.
            modifyType = callForVT.getVideoDetails().getVideoButtonContext().getModifyButtonsType();
            if (VideoCallFeature.UI.CAMERA_ON_OFF_IN_BUTTON) {
                VideoCallLog.button("Stay on Voice Clicked");
                callForVT.setMessageVoiceFromVideo(401);
                ModifyCallUtils.sendSessionModifyResponse(callForVT, VideoProfile.STATE_AUDIO_ONLY);
                VideoCallAppLogging.modify_stay_on_voice();
            } else {
                VideoCallLog.button("Cancel ModifyCall Clicked");

                // Type 2 cancels the pending request, and type 1 only clears the video banner
                // without answering. Any other type answers with the call's current video state,
                // which leaves the call as it is.
                if (modifyType == 2) {
                    callForVT.cancelModifyRequestDummy();
                } else if (modifyType == 1) {
                    VideoBanner.clearVideoBanner();
                } else {
                    ModifyCallUtils.sendSessionModifyResponse(callForVT, callForVT
                            .getVideoState());
                }
                VideoCallAppLogging.modify_decline(callForVT);
            }
        }
    }

    /**
     * Hide-me in the modify prompt: type 4 answers the incoming request as receive-only, and type
     * 1 sends a new receive-only request. Other types only hide the buttons and log.
     */
    public static void handleModifyHideMeButton() {
        VideoCallLog.button("ModifyCall HideMe Clicked");
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        int modifyType;

        if (callForVT != null) {
            InCallNotifier.getInstance().notifyVideoCallUiEvent(
                    VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE);
            modifyType = callForVT.getVideoDetails().getVideoButtonContext().getModifyButtonsType();

            if (modifyType == 4) {
                ModifyCallUtils.sendSessionModifyResponse(callForVT, VideoProfile.STATE_RX_ENABLED);
            } else if (modifyType == 1) {
                ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_RX_ENABLED);
            }
            VideoCallAppLogging.duringCallCdma_hideMe(callForVT);
        }
    }

    /**
     * Show-me in the modify prompt has three outcomes. Type 4 answers bidirectional, and type 1 on
     * a receive-only call requests bidirectional. Anything else requests transmit-only when
     * can(268435456) holds and the other party is not on hold, and otherwise cancels the pending
     * request. For example, type 1 on a bidirectional call falls through to the last branch.
     */
    public static void handleModifyShowMeButton() {
        VideoCallLog.button("ModifyCall ShowMe Clicked");
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        int modifyType;

        if (callForVT != null) {
            InCallNotifier.getInstance().notifyVideoCallUiEvent(
                    VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE);
            modifyType = callForVT.getVideoDetails().getVideoButtonContext().getModifyButtonsType();
            if (modifyType == 4) {
                Log.i(TAG, "handleShowMeButton : Response as bidirectional", true);
                ModifyCallUtils.sendSessionModifyResponse(callForVT, VideoProfile.STATE_BIDIRECTIONAL);
            } else if (modifyType == 1
                    && CallTypeUtils.isRxVideoOnly(callForVT)) {
                Log.i(TAG, "handleShowMeButton : Request as bidirectional", true);
                ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
            } else {
                if (callForVT.can(268435456)
                        && callForVT.isTheOtherPartyOnHold() == false) {
                    Log.i(TAG, "handleShowMeButton : Request as tx only", true);
                    ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_TX_ENABLED);
                } else {
                    callForVT.cancelModifyRequestDummy();
                }
            }
            VideoCallAppLogging.duringCallCdma_showMe(callForVT);
        }
    }

    /**
     * Requests a downgrade to audio-only after showing video banner 205; the looked-up call is
     * used only for logging.
     */
    public static void handleModifyVoiceCallButton() {
        VideoCallLog.button("Request ModifyCall Voice Clicked");
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        InCallNotifier.getInstance().notifyVideoCallUiEvent(
                VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE);
        VideoBanner.setVideoBanner(205);
        ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_AUDIO_ONLY);
        VideoCallAppLogging.duringCallCdma_voice(callForVT);
    }

    /**
     * Toggles the local camera. With PROHIBIT_CANDID_SHOT the state is kept by PrivatePolicy: if
     * camera-off has not been clicked it records false (camera off), otherwise true (camera on).
     * Without that feature, a restricted camera shows a toast. Otherwise a CAMERA_ON_OFF_CLICKED
     * event is sent and the live-preview flag chooses between hide-me and show-me.
     */
    public static void hideShowMeButtonClicked() {
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
            if (!PrivatePolicy.getInstance().isCameraOffButtonClicked()) {
                VideoCallLog.button("Camera off clicked");
                PrivatePolicy.getInstance().setCameraButtonStatus(false);
            } else {
                VideoCallLog.button("Camera on clicked");
                PrivatePolicy.getInstance().setCameraButtonStatus(true);
            }
        } else {
            if (VideoCallUtils.isCameraRestricted()) {
                Log.d(TAG, "camera is not allowed, return");
                InCallUtils.displayToast(R.string.camera_security_enter);
            } else {
                InCallNotifier.getInstance().notifyVideoCallUiEvent(
                        VideoCallConstants.UiEvent.CAMERA_ON_OFF_CLICKED);
                // A live preview means the camera is being shown, so the tap hides it; no live
                // preview means the pause image is up, so the tap shows the camera.
                if (InCallSharedData.getInstance().isLivePreview()) {
                    clickedHideMe();
                } else {
                    clickedShowMe();
                }
            }
        }
    }

    /**
     * Returns false for a receive-only call, or for an in-video state that SecVideoState reports
     * as going one-way, and true otherwise. Because && binds tighter than ||, the test reads
     * isRxVideoOnly || (isInVideo && toOneWay). callForVT must be non-null.
     */
    public static boolean needToCheckCameraOnOffButton(Call callForVT) {
        int secVideoState = callForVT.getSecVideoState();

        if (CallTypeUtils.isRxVideoOnly(callForVT) || SecVideoState.isInVideo(secVideoState) && SecVideoState.toOneWay(secVideoState)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both paths report whether the local camera is shown. In PrivatePolicy mode that is the
     * inverse of the camera-off-clicked flag; otherwise it is the live-preview flag, the same
     * flags hideShowMeButtonClicked toggles.
     */
    public static boolean needToCheckHideShowMeButton() {
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
            return !PrivatePolicy.getInstance().isCameraOffButtonClicked(); // Return the button status.
        } else {
            return InCallSharedData.getInstance().isLivePreview();
        }
    }

    /**
     * The button is disabled while the call is connecting or dialing, while a call swap is in
     * progress, or while the sec video state shows a modify in progress. callForVT must be
     * non-null.
     */
    public static boolean needToEnableCameraOnOffButton(Call callForVT) {
        int secVideoState = callForVT.getSecVideoState();
        int callState = callForVT.getState();

        boolean bDisableForDisconnect = callState == Call.State.CONNECTING
                || callState == Call.State.DIALING;
        boolean bDisableForSwap = InCallSharedData.getInstance().isProgressingSwapCall();
        boolean bDisableForModify = SecVideoState.isModifyProgressing(secVideoState);

        if (bDisableForDisconnect || bDisableForModify || bDisableForSwap) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Enabled only when a video call exists. Without PROHIBIT_CANDID_SHOT the camera must be
     * unrestricted and the call must be either active with the other party not on hold, or
     * dialing. With that feature, PrivatePolicy decides.
     */
    public static boolean needToEnableHideShowMeButton() {
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        boolean enableShowMeButton = true;
        if (call != null) {
            int callState = call.getState();
            boolean canUseCamera;

            if (!VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
                // Precedence groups this as (ACTIVE && other party not on hold) || DIALING, so a
                // dialing call passes regardless of hold.
                canUseCamera = callState == Call.State.ACTIVE && call.isTheOtherPartyOnHold() == false
                        || callState == Call.State.DIALING;
                if (VideoCallUtils.isCameraRestricted() || canUseCamera == false) {
                    enableShowMeButton = false;
                } else {
                    enableShowMeButton = true;
                }
            } else {
                enableShowMeButton = PrivatePolicy.getInstance().needToEnableCameraButton();
            }
        } else {
            enableShowMeButton = false;
        }

        return enableShowMeButton;
    }

    /**
     * Enables switch-camera only when a preview is ready and video can be transmitted. It gives
     * false when no call is found or while a capture animation plays.
     */
    public static boolean needToEnableSwitchCameraButton() {
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        boolean result = false;

        if (callForVT == null) {
            Log.i(TAG, "needToEnableSwitchCameraButton - Call is null.", true);
        } else {
            boolean isPreviewReady = callForVT.getVideoDetails().isPreviewReady();
            // This starts from VideoCallControl.isAvailableVideoTx and may be replaced below by a
            // feature-specific source.
            boolean availableVideoTx = VideoCallControl.isAvailableVideoTx(callForVT);
            boolean bDisableForAnimation = callForVT.getVideoDetails().getVideoButtonContext()
                    .isCapturing();

            if (bDisableForAnimation) {
                Log.i(TAG, "needToEnableSwitchCameraButton - CaptureAnimation is playing.", true);
                result = false;
            } else {
                // When CONCEPT_USA_CDMA is off, hold on either side disables the button outright.
                // The transmit check then comes from PrivatePolicy or from the live-preview flag,
                // whichever feature is on first.
                if (!VideoCallFeature.CONCEPT_USA_CDMA()) {
                    boolean bDisableForHold = callForVT.getState() == Call.State.ONHOLD
                            || callForVT.isTheOtherPartyOnHold();

                    if (bDisableForHold) {
                        Log.d(TAG, "needToEnableSwitchCameraButton - Disable on hold.");
                        // result is still false at this point, so this returns false.
                        return result;
                    }

                    if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
                        availableVideoTx = !PrivatePolicy.getInstance().isProhibit();
                    } else if (VideoCallFeature.Function.CAN_USE_SEND_STILL_IMAGE) {
                        availableVideoTx = InCallSharedData.getInstance().isLivePreview();
                    }
                }

                result = isPreviewReady && availableVideoTx;
            }
        }
        return result;
    }
}
