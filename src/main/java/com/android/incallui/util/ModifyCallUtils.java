/*
 * Helpers for switching a call between voice and video. Modify requests go to the foreground video
 * call, and modify responses go to a given call. The toast shown depends on the session result
 * code and the requested video state. Two separate checks decide whether an incoming modify
 * request is rejected outright or accepted without asking. Both checks compare the call's current
 * video state with the requested one and consult feature flags, phone modes and regional UX
 * settings.
 */
package com.android.incallui.util;

import android.telecom.VideoProfile;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.VideoUtils;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.vt.config.VideoCallFeature;

public class ModifyCallUtils {
    private static final String TAG = "ModifyCallUtils";

    /**
     * Targets whatever VideoCallUtils.getForegroundCallForVT returns, and does nothing when there
     * is no such call.
     */
    public static void sendSessionModifyRequest(int videoState) {
        final Call call = VideoCallUtils.getForegroundCallForVT();
        if (call != null) {
            call.getVideoAdapter().sendSessionModifyRequest(videoState);
        }
    }

    /**
     * A null call is ignored; otherwise the response goes through the call's video adapter.
     */
    public static void sendSessionModifyResponse(Call call, int videoState) {
        if (call != null) {
            call.getVideoAdapter().sendSessionModifyResponse(videoState);
        }
    }

    /**
     * Session codes 1 and 4, a null call or a null profile show nothing, and codes other than 2
     * and 5 fall through with nothing shown as well. Code 2 shows a switch-failed toast chosen by
     * the requested state; for example, an audio-only profile gives switch_to_voice_call_failed.
     */
    public static void showModifyCallException(int session, Call call, VideoProfile videoProfile) {
        if (session == 1) {
            // do nothing.
        } else if (call != null && videoProfile != null && session != 4) {
            if (session == 2) {
                if (VideoUtils.isVideoCall(videoProfile.getVideoState())) {
                    if (InCallUIFeature.hasFeature("tmo_volte_ui")) {
                        InCallUtils.displayToast(R.string.switch_to_video_call_failed_tmo);
                    } else {
                        InCallUtils.displayToast(R.string.switch_to_video_call_failed);
                    }
                } else {
                    InCallUtils.displayToast(R.string.switch_to_voice_call_failed);
                }
            } else if (session == 5) {
                // Under the vzw_volte_ui flag, the call is marked through setMessageVoiceFromVideo
                // instead of showing a toast, and the popup branch below is skipped.
                if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                    Log.d(TAG, "onResultModifyCallRequest - MESSAGE_FAREND_STAY_ON_VOICE ");
                    call.setMessageVoiceFromVideo(400);
                } else if (VideoCallFeature.UI.MODIFY_SWITCH_REJECT_POPUP) {
                    if (VideoCallFeature.isJpnUX() || VideoCallFeature.isChnUX()) {
                        InCallUtils.displayToastLong(R.string.switch_rejected_by_mt);

                    } else if (VideoCallFeature.CONCEPT_USA_ATT()) {
                        if (!VideoUtils.isVideoCall(call)) {
                            InCallUtils.displayToast(R.string.switch_rejected_by_mt_att);
                        }
                    } else {
                        if (VideoUtils.isVideoCall(videoProfile.getVideoState())) {
                            InCallUtils.displayToast(R.string.switch_rejected_by_mt);

                        } else {
                            InCallUtils.displayToast(R.string.switch_to_voice_call_rejected_by_mt);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a request that would enable receiving video (RX or bidirectional) on an audio-only call
     * can be rejected; any other pair returns false. Each check below only sets the flag and none
     * short-circuits, so checkAndNotifyDataUsageLimit still runs after an earlier check has
     * already rejected.
     */
    public static boolean shouldRejectRequest(int currentVideoState, int videoState) {
        boolean shouldReject = false;
        boolean isRxRequest = videoState == VideoProfile.STATE_BIDIRECTIONAL
                || videoState == VideoProfile.STATE_RX_ENABLED;
        if ((isRxRequest) && currentVideoState == VideoProfile.STATE_AUDIO_ONLY) {
            // Emergency mode rejects unless ultra power saving mode is on at the same time.
            if (PhoneModeUtils.isEmergencyMode() && !PhoneModeUtils.isUltraPowerSavingMode()) {
                shouldReject = true;
            }
            if (InCallUISystemDB.isCarModeOn() || InCallUISystemDB.isMirrorLinkModeOn()) {
                shouldReject = true;
            }

            // Reject video call requests while the answering machine memo is active.
            if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                if (AnswerMemoUtils.isAutoAnswered() && CallList.getInstance().hasLiveCall()) {
                    shouldReject = true;
                }
            }

            // A false result from the data-usage check rejects the request.
            if (VideoCallFeature.Flow.DATA_USAGE_LIMITED_GSM) {
                boolean flag = InCallUtils.checkAndNotifyDataUsageLimit();
                if (!flag) {
                    shouldReject = true;
                }
            }
            if (InCallUIFeature.hasFeature("power_planning_support")
                   && PhoneModeUtils.isReserveBatteryOn()) {
                shouldReject = true;
            }
            if (InCallUIFeature.hasFeature("bike_mode")) {
                if (BikeModeUtils.isBikeModeOn() || BikeModeUtils.isBikeModeOutgoingCall()
                        || BikeModeUtils.isBikeCall()) {
                    shouldReject = true;
                }
            }
        }

        return shouldReject;
    }

    /**
     * Audio-only requests are always accepted. Other requests are accepted only under the regional
     * or SIM conditions below. Anything else returns false, leaving the caller to handle the
     * request another way.
     */
    public static boolean shouldAcceptRequest(int currentVideoState, int videoState) {
        boolean shouldAccept = false;
        if (videoState == VideoProfile.STATE_AUDIO_ONLY) {
            shouldAccept = true;
        } else if (videoState == VideoProfile.STATE_TX_ENABLED) {
            // TX-only requests are accepted for USA UX, or with unidirectional_video_ctc when the
            // current call is bidirectional and the foreground call is on a CTC SIM.
            if (VideoCallFeature.isUsaUX()) {
                shouldAccept = true;
            } else if (InCallUIFeature.hasFeature("unidirectional_video_ctc")) {
                Call fgCall = VideoCallUtils.getForegroundCallForVT();
                if (CallTypeUtils.isBidirectionalVideo(currentVideoState) && fgCall != null
                        && InCallUtilsMultiSIM.isCTCSIM(fgCall)) {
                    shouldAccept = true;
                }
            }
        } else if (videoState == VideoProfile.STATE_RX_ENABLED
                || videoState == VideoProfile.STATE_BIDIRECTIONAL) {
            // Upgrading from TX-only is accepted for the listed concepts or a CTC SIM call. For
            // example, current TX_ENABLED with a requested BIDIRECTIONAL state under
            // CONCEPT_USA_VZW gives true.
            if (CallTypeUtils.isTxVideoOnly(currentVideoState)) {
                Call fgCall = VideoCallUtils.getForegroundCallForVT();

                if (VideoCallFeature.CONCEPT_USA_VZW()
                        || VideoCallFeature.CONCEPT_USA_CCT()
                        || VideoCallFeature.CONCEPT_USA_CHA()
                        || (InCallUIFeature.hasFeature("unidirectional_video_ctc")
                        && fgCall != null && InCallUtilsMultiSIM.isCTCSIM(fgCall))) {
                    shouldAccept = true;
                }
            } else if (currentVideoState == VideoProfile.STATE_RX_ENABLED
                    && VideoCallFeature.CONCEPT_HKTW_COMMON()) {
                shouldAccept = true;
            }
        }

        return shouldAccept;
    }
}
