/*
 * Turns a failed IMS call's disconnect into one user-facing reaction: a toast, an error dialog, a
 * Wi-Fi dialog, a redial of the same number as a voice call, or nothing. handleDisconnectCause is
 * the entry point. It either consumes the static PS-barring flag or extracts a numeric code from
 * the call's DisconnectCause reason, then picks one of several variant builders by feature flags.
 * Each builder returns a Bundle keyed by the public string constants, holding a Notification type,
 * message text, number and divert flags. handleCallFailError reads that Bundle back to show UI and
 * possibly place a new call through TelecomManager. Under the T-phone feature, the same Bundle
 * also decides whether the video end screen is shown.
 */
package com.android.incallui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.incallui.Call;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.wrapper.DisconnectCauseWrapper;

public class IMSErrorUtils {

    /**
     * Keys of the action Bundle written by getPSBaringAction and the getDisconnectCauseAction_
     * builders, and read back by handleCallFailError and handleVideoEndScreen. Bundle getters
     * return 0, false or null for a missing key, so a key that differs between writer and reader
     * fails silently rather than throwing.
     */
    public static final String TOVOLTE = "toVoLTE";
    public static final String NOTI_TYPE = "noti_type";
    public static final String MESSAGE = "message";
    public static final String NUMBER = "number";
    /**
     * Set true by getPSBaringAction and by the KTT, SKT and LGT builders, and false by the ATT,
     * TMO, VZW, Open, CellC and DCM builders.
     */
    public static final String SHOW_ENDSCREEN = "show_endscreen";
    /**
     * Holds the raw reqEvent. A value of 415 under this key is what lets showIMSErrorDialogDivert
     * and divertToVoiceCall add their 415-specific extras when feature_lgt is on.
     */
    public static final String ERROR_CODE = "errorCode";

    private static final String TAG = "IMSErrorUtils";
    /**
     * Process-wide flag set through setPSBarringEventReceived and consumed by
     * handleDisconnectCause. That method builds the PS-barring action instead of decoding the
     * disconnect cause, then clears the flag, so one received event affects only the next handled
     * disconnect with a non-null call.
     */
    private static boolean mPSBarringEventReceived = false;

    /**
     * Shared by the TMO builder and getErrorCodeString so both match the same value. It is
     * compared against the integer parsed by getSIPErrorFromDisconnectCause, not against a
     * telephony disconnect cause id.
     */
    public static final int LINE_IN_USE_ON_OTHER_DEVICE = 2413;

    /**
     * Holder of the integer codes stored under NOTI_TYPE. They are plain ints, so any int can
     * reach handleCallFailError, where values outside 0 to 6 fall to the default branch and do
     * nothing. The private constructor keeps the holder from being instantiated.
     */
    public static class Notification {
        /**
         * Notification types stored as the noti_type value of an action bundle
         */
        public static final int NONE          = 0; // No Toast or Dialog
        public static final int TOAST         = 1; // Toast displayed
        public static final int TOAST_DIVERT  = 2; // Toast displayed and do VoiceCall Divert
        public static final int DIALOG        = 3; // Error Dialog
        public static final int DIALOG_DIVERT = 4; // Error Dialog and do VoiceCall Divert
        public static final int SILENT_DIVERT = 5; // No Toast or Dialog and do VoiceCall Divert
        public static final int DIALOG_WIFI   = 6; // Vowifi Popup displayed

        private Notification() {
        }

        /**
         * Maps a code to its constant name for logging. An unknown code such as 7 or -1 fails
         * every test and comes back as "NONE", the same as NONE itself, so a log line showing NONE
         * does not prove the stored value was 0.
         */
        public static String toString(int enumValue) {
            String value = "NONE";

            if (enumValue == TOAST) {
                value = "TOAST";
            } else if (enumValue == TOAST_DIVERT) {
                value = "TOAST_DIVERT";
            } else if (enumValue == DIALOG) {
                value = "DIALOG";
            } else if (enumValue == DIALOG_DIVERT) {
                value = "DIALOG_DIVERT";
            } else if (enumValue == SILENT_DIVERT) {
                value = "SILENT_DIVERT";
            } else if (enumValue == DIALOG_WIFI) {
                value = "DIALOG_WIFI";
            }
            return value;
        }
    }

    /**
     * Builds the action used when a PS-barring event was flagged, ignoring the disconnect cause
     * entirely. Video calls get a plain dialog when dcm_volte_popup_message is on. Otherwise they
     * get a toast plus redial when auto-divert is set, or a dialog offering the redial when it is
     * not. TOVOLTE is always false here, so a redial started by divertToVoiceCall from this action
     * carries the cs_voice_call_outgoing extra.
     */
    public static Bundle getPSBaringAction(Call call) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        Bundle action = new Bundle();

        // Reads videocall_settings with a default of 0, so a device that never wrote the setting
        // is treated as not auto-diverting and takes the DIALOG_DIVERT branch for video calls.
        final boolean autoDialing = autoDivertToVoice();

        final boolean isVideoCall = CallTypeUtils.isVideoCall(call);

        // dcm_volte_popup_message is tested first, so when it is on it overrides the auto-divert
        // setting and a video call gets a dialog with no redial.
        if (isVideoCall) {
            if (InCallUIFeature.hasFeature("dcm_volte_popup_message")) {
                notiType = Notification.DIALOG;
                errorMessage = R.string.dial_warning;
            } else if (autoDialing) {
                notiType = Notification.TOAST_DIVERT;
                errorMessage = R.string.kor_psvt_session_380_divert_auto;
            } else {
                notiType = Notification.DIALOG_DIVERT;
                errorMessage = R.string.kor_psvt_session_380_divert;
            }
        } else {
            // With feature_lgt, a voice call keeps NONE and an empty message, so nothing is shown
            // and no redial happens; without it the voice call is redialed silently.
            if (InCallUIFeature.hasFeature("feature_lgt")) {
                // Do Nothing
            } else {
                notiType = Notification.SILENT_DIVERT;
            }
        }

        // message is still empty at this point, so this only resolves the chosen string resource.
        // An errorMessage of -1, as on every voice path here, leaves an empty message in the
        // Bundle.
        if (message.length() == 0 && errorMessage != -1) {
            message = InCallApp.getInstance().getString(errorMessage);
        }

        // The call is dereferenced unconditionally; handleDisconnectCause only calls this with a
        // non-null call. The number is stored so a later divert can redial it.
        String number = call.getNumber();

        action.putBoolean(TOVOLTE, false);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, true);

        return action;
    }

    /**
     * Maps a parsed event code to an action for the KTT variant. Most cases choose a toast, a
     * toast plus redial, or a dialog plus redial, with separate strings for video and voice calls.
     * Some cases set errorCode so the message gains a numeric prefix, and a few set only errorCode
     * and so produce no message. Codes without a case leave NONE and an empty message.
     */
    public static Bundle getDisconnectCauseAction_KTT(Call call, int reqEvent) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        int errorCode = -1;
        boolean toVoLTE = false;
        Bundle action = new Bundle();

        // Reads videocall_settings with default 0; only 415 and 2002 to 2005 on video calls
        // consult it.
        boolean autoDialing = autoDivertToVoice();

        final boolean isVideoCall = CallTypeUtils.isVideoCall(call);

        VideoCallLog.log(TAG, "getDisconnectCauseAction_KTT - SUPPORT_KTLTEPREFERRED="
                + InCallUIFeature.hasFeature("support_ktltepreferred"));

        // When reached through handleDisconnectCause, reqEvent is always positive, because that
        // method builds no action for 0 or negative values.
        switch (reqEvent) {
            case 404:
                errorCode = 404;
                if (isVideoCall) {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_psvt_session_404_divert_auto_ktt_uicc;
                }
                break;
            // Only errorCode is set, so errorMessage stays -1, the message stays empty, the prefix
            // step is skipped, and the action carries NONE.
            case 408:
                errorCode = 408;
                break;
            // No errorCode is set, so this message never gets a "(415)" prefix. A video 415 is
            // also the only case that keeps its divert type under support_ktltepreferred below.
            case 415:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_415_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_415_divert_lgt_uicc;
                    }
                } else {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_volte_session_415_ktt;
                }
                break;
            case 484:
                errorCode = 484;
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_484;
                } else {
                    errorMessage = R.string.kor_volte_session_484;
                }
                break;
            case 486:
                errorCode = 486;
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_486_ktt_uicc;
                } else {
                    errorMessage = R.string.kor_volte_session_486;
                }
                break;
            // Only video calls get a prefixed toast for 500, 503 and 504. Voice calls fall out
            // with NONE and errorCode -1.
            case 500:
                if (isVideoCall) {
                    errorCode = 500;
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_500_ktt_uicc;
                }
                break;
            case 503:
                if (isVideoCall) {
                    errorCode = 503;
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_503_ktt_uicc;
                }
                break;
            case 504:
                if (isVideoCall) {
                    errorCode = 504;
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_504_ktt_uicc;
                }
                break;
            case 603:
                errorCode = 603;
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_603_ktt_uicc;
                } else {
                    errorMessage = R.string.kor_volte_session_603;
                }
                break;
            // On a voice call this redials silently with no message. With support_ktltepreferred
            // on, that SILENT_DIVERT is reset to NONE below, so the voice call is not redialed.
            case 606:
                if (isVideoCall) {
                    errorCode = 606;
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_psvt_session_606_divert_auto_ktt_uicc;
                } else {
                    notiType = Notification.SILENT_DIVERT;
                }
                break;
            case 1103:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_timeout;
                } else {
                    errorMessage = R.string.kor_volte_session_timeout;
                }
                break;
            case 1107:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_network_handover_ktt;
                } else {
                    errorMessage = R.string.kor_volte_network_handover;
                }
                break;
            case 1114:
                notiType = Notification.TOAST_DIVERT;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_invite_timeout_ktt_uicc;
                } else {
                    errorMessage = R.string.kor_volte_invite_timeout_ktt;
                }
                break;
            case 1401:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_rtp_timeout;
                } else {
                    errorMessage = R.string.kor_volte_rtp_timeout;
                }
                break;
            case 1701:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_data_connection_lost_ktt;
                } else {
                    errorMessage = R.string.kor_volte_data_connection_lost;
                }
                break;
            // Stores 403 rather than 2001 as the display code. No message is chosen, so the prefix
            // is never applied and the action is NONE.
            case 2001:
                errorCode = 403;
                break;
            // Cases 2002 to 2005 are identical and share one pair of strings. Voice calls get
            // NONE.
            case 2002:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_auto_ktt;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_ktt;
                    }
                }
                break;
            case 2003:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_auto_ktt;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_ktt;
                    }
                }
                break;
            case 2004:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_auto_ktt;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_ktt;
                    }
                }
                break;
            case 2005:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_auto_ktt;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_ktt;
                    }
                }
                break;
            // A voice 380 records errorCode 380 but chooses no message, so nothing is shown.
            case 380:
                errorCode = 380;
                if (isVideoCall) {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_psvt_session_380_divert_auto_ktt_uicc;
                }
                break;
            // Stores 499 as the display code, so a video toast reads "(499)" followed by the
            // chosen text.
            case 2102:
                errorCode = 499;
                if (isVideoCall) {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_psvt_session_499_divert_auto_ktt_uicc;
                }
                break;
            default:
                break;
        }

        // Resolves the string resource only when a case selected one.
        if (errorMessage != -1) {
            message = InCallApp.getInstance().getString(errorMessage);
        }

        // Prefixes the code only to a non-empty message. Example: reqEvent 484 on a voice call
        // gives errorCode 484 and a message of "(484)" followed by the kor_volte_session_484 text.
        // reqEvent 1103 leaves errorCode -1, so its text stays unprefixed.
        if (message.length() > 0 && errorCode != -1) {
            message = getError(errorCode) + message;
        }

        // Under support_ktltepreferred, every divert type is cancelled to NONE except a video 415.
        // That case keeps its toast or dialog and asks canDivertToVoLTE whether the redial may
        // stay on VoLTE. Message text is kept, but with NONE nothing is shown. Example: reqEvent
        // 1114 on a voice call starts as TOAST_DIVERT and ends as NONE.
        if (InCallUIFeature.hasFeature("support_ktltepreferred")) {
            VideoCallLog.log(TAG, "getDisconnectCauseAction_KTT - noti_type = " + notiType
                    + ", isVideoCall =" + isVideoCall + ", toVoLTE =" + toVoLTE);

            if (notiType == Notification.TOAST_DIVERT || notiType == Notification.DIALOG_DIVERT
                    || notiType == Notification.SILENT_DIVERT) {
                if (reqEvent == 415 && isVideoCall) {
                    toVoLTE = canDivertToVoLTE();
                } else {
                    notiType = Notification.NONE;
                }
            }
        }

        String number = call.getNumber();

        // toVoLTE stays false unless the video 415 branch above set it, so other diverts from this
        // builder add cs_voice_call_outgoing.
        action.putBoolean(TOVOLTE, toVoLTE);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, true);

        return action;
    }

    /**
     * Formats a positive code as a parenthesised prefix, so 486 becomes "(486)". Zero or a
     * negative value yields an empty string, which callers can prepend without changing the
     * message.
     */
    private static String getError(int errCode) {
        String error = "";
        if (errCode > 0) {
            error = "(" + errCode + ")";
        }
        return error;
    }

    /**
     * Maps an event code to an action for the SKT variant; handleDisconnectCause also uses it for
     * feature_kor_open. Compared with KTT, it sets errorCode in more cases, so more messages carry
     * the numeric prefix, and it never cancels diverts afterwards. toVoLTE is decided once before
     * the switch and is the same for every code.
     */
    public static Bundle getDisconnectCauseAction_SKT(Call call, int reqEvent) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        int errorCode = -1;
        boolean toVoLTE = false;
        Bundle action = new Bundle();

        // Only feature_kor_open with an LGT SIM aims the redial at VoLTE. Outside roaming this is
        // always so, while in a roaming area canDivertToVoLTE decides. In every other case toVoLTE
        // stays false, and divertToVoiceCall adds cs_voice_call_outgoing.
        if (InCallUIFeature.hasFeature("feature_kor_open")) {
            if (InCallUtils.isLGTSIM()) {
                if (InCallUtils.isRoamingArea()) {
                    toVoLTE = canDivertToVoLTE();
                } else {
                    toVoLTE = true;
                }
            }
        }
        // videocall_settings defaults to 0 here, so an unset setting means video failures show a
        // dialog before any redial.
        final boolean autoDialing = autoDivertToVoice();
        final boolean isVideoCall = CallTypeUtils.isVideoCall(call);

        switch (reqEvent) {
            case 404:
                errorCode = 404;
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_404_divert_auto;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_404_divert;
                    }
                } else {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_volte_session_404;
                }
                break;
            case 408:
                errorCode = 408;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_408;
                } else {
                    errorMessage = R.string.kor_volte_session_408;
                }
                notiType = Notification.TOAST;
                break;
            case 415:
                errorCode = 415;
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_415_divert_auto;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_415_divert;
                    }
                } else {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_volte_session_415;
                }
                break;
            case 480:
                errorCode = 480;
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_480_divert_auto;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_480_divert;
                    }
                } else {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_volte_session_480_skt_uicc;
                }
                break;
            case 484:
                errorCode = 484;
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_484;
                } else {
                    errorMessage = R.string.kor_volte_session_484;
                }
                break;
            case 486:
                errorCode = 486;
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_486;
                } else {
                    errorMessage = R.string.kor_volte_session_486;
                }
                break;
            // Only the code is recorded and no message is chosen, so the action is NONE with an
            // empty message.
            case 487:
                errorCode = 487;
                break;
            // Unlike the video branch, the voice branch also redials after its toast.
            case 500:
                errorCode = 500;
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_500;
                } else {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_volte_session_500;
                }
                break;
            // 503 and 504 act only on video calls. A voice call records the code but gets NONE and
            // no message.
            case 503:
                errorCode = 503;
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_503;
                }
                break;
            case 504:
                errorCode = 504;
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_504;
                }
                break;
            case 603:
                errorCode = 603;
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_603;
                } else {
                    errorMessage = R.string.kor_volte_session_603;
                }
                break;
            case 606:
                errorCode = 606;
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_606_divert_auto;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_606_divert;
                    }
                } else {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_volte_session_606_divert_auto_skt_uicc;
                }
                break;
            case 1103:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_session_timeout;
                } else {
                    errorMessage = R.string.kor_volte_session_timeout;
                }
                break;
            case 1107:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_network_handover;
                } else {
                    errorMessage = R.string.kor_volte_network_handover;
                }
                break;
            // A voice call redials with no message at all. errorCode stays -1 because this case
            // sets none.
            case 1114:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_invite_timeout_skt_divert_auto_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_invite_timeout_skt_divert_uicc;
                    }
                } else {
                    notiType = Notification.SILENT_DIVERT;
                }
                break;

            case 1401:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_rtp_timeout;
                } else {
                    errorMessage = R.string.kor_volte_rtp_timeout;
                }
                break;
            case 1701:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_data_connection_lost;
                } else {
                    errorMessage = R.string.kor_volte_data_connection_lost;
                }
                break;
            // As in the KTT builder, 403 is recorded but no message is chosen, so nothing is
            // shown.
            case 2001:
                errorCode = 403;
                break;
            case 2002:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_auto_skt;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_skt;
                    }
                }
                break;
            case 2003:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_auto_skt;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_skt;
                    }
                }
                break;
            case 2004:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_auto_skt;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_skt;
                    }
                }
                break;
            case 2005:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_auto_skt;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_registration_failure_general_divert_skt;
                    }
                }
                break;
            case 380:
                errorCode = 380;
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_380_divert_auto;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_380_divert;
                    }
                }
                break;
           // Stores 499, so both the video and voice texts are shown as "(499)" followed by the
           // chosen string.
           case 2102:
                errorCode = 499;
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_499_divert_auto;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_499_divert;
                    }
                } else {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_volte_session_499;
                }
                break;

            default:
                break;
        }
        if (errorMessage != -1) {
            message = InCallApp.getInstance().getString(errorMessage);
        }

        // Same prefix rule as the KTT builder. Example: 606 on a voice call yields "(606)"
        // followed by the kor_volte_session_606_divert_auto_skt_uicc text, shown as a toast before
        // the redial.
        if (message.length() > 0 && errorCode != -1) {
            message = getError(errorCode) + message;
        }

        String number = call.getNumber();

        action.putBoolean(TOVOLTE, toVoLTE);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, true);

        return action;
    }

    /**
     * Maps an event code to an action for the LGT variant. Almost every case acts only on video
     * calls and leaves voice calls at NONE; 1107 and, under single_lte, 1701 are the voice
     * exceptions. No numeric prefix is added. Instead the raw reqEvent is stored under ERROR_CODE,
     * which later enables the 415-specific dialog and dial extras.
     */
    public static Bundle getDisconnectCauseAction_LGT(Call call, int reqEvent) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        // toVoLTE starts from canDivertToVoLTE for every code, unlike the SKT and KTT builders
        // where it starts false. Only the single_lte voice 1701 branch overrides it.
        boolean toVoLTE = canDivertToVoLTE();
        Bundle action = new Bundle();

        // Reads videocall_settings with default 1, so when the setting was never written, LGT
        // video failures redial automatically with a toast instead of asking in a dialog.
        final boolean autoDialing = autoDivertToVoiceForLGT();
        final boolean isVideoCall = CallTypeUtils.isVideoCall(call);

        switch (reqEvent) {
            // 380, 405 and 406 always use toast plus redial on video calls, whatever the
            // auto-divert setting.
            case 380:
                if (isVideoCall) {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_psvt_session_380_divert_auto_lgt_uicc;
                } else {
                    //Do Nothing
                }
                break;
            case 404:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_404_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_404_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 405:
                if (isVideoCall) {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_psvt_session_405_divert_auto_lgt_uicc;
                } else {
                    //Do Nothing
                }
                break;
            case 406:
                if (isVideoCall) {
                    notiType = Notification.TOAST_DIVERT;
                    errorMessage = R.string.kor_psvt_session_406_divert_auto_lgt_uicc;
                } else {
                    //Do Nothing
                }
                break;
            case 408:
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_408_lgt_uicc;
                } else {
                    //Do Nothing
                }
                break;
            case 415:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_415_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_415_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 416:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_416_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_416_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 420:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_420_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_420_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 480:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_480_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_480_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 484:
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_484;
                } else {
                    //Do Nothing
                }
                break;
            case 486:
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_486_lgt_uicc;
                } else {
                    //Do Nothing
                }
                break;
            case 487:
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_487_lgt_uicc;
                } else {
                    //Do Nothing
                }
                break;
            case 488:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_488_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_488_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 500:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_500_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_500_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 503:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_503_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_503_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 504:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_504_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_504_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 603:
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_603_lgt_uicc;
                } else {
                    //Do Nothing
                }
                break;
            case 604:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_604_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_604_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 606:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_606_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_606_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 1103:
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_session_timeout;
                } else {
                    //Do Nothing
                }
                break;
            // Both call types get a toast here, with a video-specific string or the shared voice
            // handover string.
            case 1107:
                notiType = Notification.TOAST;
                if (isVideoCall) {
                    errorMessage = R.string.kor_psvt_network_handover_lgt_uicc;
                } else {
                    errorMessage = R.string.kor_volte_network_handover;
                }
                break;
            // Explicitly produces NONE for both call types, while the KTT and SKT builders act on
            // 1114.
            case 1114:
                //Do Nothing
                break;
            case 1401:
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_rtp_timeout;
                } else {
                    //Do Nothing
                }
                break;
            case 1701:
                // With single_lte, a voice call gets a dialog offering a redial and forces toVoLTE
                // to true. Without single_lte, only video calls get a toast, and that toast uses a
                // different string from the single_lte video branch.
                if (InCallUIFeature.hasFeature("single_lte")) {
                    if (isVideoCall == true) {
                        notiType = Notification.TOAST;
                        errorMessage = R.string.kor_psvt_data_connection_lost_lgt_uicc;
                    } else {
                        toVoLTE = true;
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_volte_data_connection_lost_divert;
                    }
                } else if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.kor_psvt_data_connection_lost;
                }
                break;
            // Produces NONE with an empty message; ERROR_CODE still records 2001.
            case 2001:
                break;
            case 2102:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_499_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_499_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            // Cases 2302 to 2305 are identical and share the 403 strings on video calls.
            case 2302:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_403_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_403_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 2303:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_403_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_403_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 2304:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_403_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_403_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            case 2305:
                if (isVideoCall) {
                    if (autoDialing) {
                        notiType = Notification.TOAST_DIVERT;
                        errorMessage = R.string.kor_psvt_session_403_divert_auto_lgt_uicc;
                    } else {
                        notiType = Notification.DIALOG_DIVERT;
                        errorMessage = R.string.kor_psvt_session_403_divert_lgt_uicc;
                    }
                } else {
                    //Do Nothing
                }
                break;
            default:
                break;
        }
        // "1500-0000" is passed as a format argument to getString for every string chosen here.
        // Java formatting ignores surplus arguments, so strings without a matching placeholder are
        // unaffected.
        if (message.length() == 0 && errorMessage != -1) {
            message = InCallApp.getInstance().getString(errorMessage, "1500-0000");
        }

        String number = call.getNumber();

        action.putBoolean(TOVOLTE, toVoLTE);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, true);
        // reqEvent is stored raw, for example 415, so handleCallFailError can forward it to the
        // divert helpers.
        action.putInt(ERROR_CODE, reqEvent);
        return action;
    }

    /**
     * Maps codes 3001 to 3008 and 1703 to toasts, and 1107 to a Wi-Fi dialog. No case diverts, so
     * TOVOLTE is fixed false. 3001 and 3006 share a string, as do 3003 and 3004.
     */
    public static Bundle getDisconnectCauseAction_ATT(Call call, int reqEvent) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        Bundle action = new Bundle();

        switch (reqEvent) {
            case 3001:
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_already_in_use;
                break;
            case 3002:
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_transferred_to_another_device;
                break;
            case 3003:
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_service_not_allowed;
                break;
            case 3004:
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_service_not_allowed;
                break;
            case 3005:
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_simultaneous_call_limit;
                break;
            case 3006:
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_already_in_use;
                break;
            case 3007:
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_active_call_on_another_device;
                break;
            case 3008:
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_emergency_wifi_not_allow;
                break;
            case 1703:
                notiType = Notification.TOAST;
                errorMessage = R.string.usa_att_weak_wifi_call_drop_toast;
                break;
            case 1107:
                // 1107 acts only when isEpdgCall returns true; for other calls the action stays
                // NONE.
                if (call != null && call.isEpdgCall() == true) {
                    notiType = Notification.DIALOG_WIFI;
                    errorMessage = R.string.vowifi_call_dropped_noti_message;
                }
                break;
            default:
                break;
        }

        if (message.length() == 0 && errorMessage != -1) {
            message = InCallApp.getInstance().getString(errorMessage);
        }

        String number = call.getNumber();

        action.putBoolean(TOVOLTE, false);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, false);
        action.putInt(ERROR_CODE, reqEvent);

        return action;
    }

    /**
     * Handles only LINE_IN_USE_ON_OTHER_DEVICE, as a dialog. Every other code yields NONE with an
     * empty message but still records ERROR_CODE.
     */
    public static Bundle getDisconnectCauseAction_TMO(Call call, int reqEvent) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        Bundle action = new Bundle();

        switch (reqEvent) {
            case LINE_IN_USE_ON_OTHER_DEVICE:
                notiType = Notification.DIALOG;
                errorMessage = R.string.incall_decline_already_in_use;
                break;
            default:
                break;
        }

        if (message.length() == 0 && errorMessage != -1) {
            message = InCallApp.getInstance().getString(errorMessage);
        }

        String number = call.getNumber();

        action.putBoolean(TOVOLTE, false);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, false);
        action.putInt(ERROR_CODE, reqEvent);

        return action;
    }

    /**
     * Three codes produce toasts, and 2510 gets extra handling to include the device's own line
     * number. No case diverts.
     */
    public static Bundle getDisconnectCauseAction_VZW(Call call, int reqEvent) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        Bundle action = new Bundle();

        switch (reqEvent) {
            case 2506:
                errorMessage = R.string.another_device_pickup_message;
                notiType = Notification.TOAST;
                break;
            case 1703:
                notiType = Notification.TOAST;
                errorMessage = R.string.usa_vzw_vowifi_wifi_signal_lost_toast;
                break;
            case 2510: // MaxCalls limit reached.
                notiType = Notification.TOAST;
                errorMessage = R.string.incall_decline_simultaneous_call_limit_vzw;
                break;
            default:
                break;
        }

        if (message.length() == 0 && errorMessage != -1) {
            Context context = InCallApp.getInstance();
            message = context.getString(errorMessage);
            // Compares the chosen resource id, so only the 2510 case enters. If getLine1Number
            // returns null or an empty string, the generic text already loaded is kept.
            if (errorMessage == R.string.incall_decline_simultaneous_call_limit_vzw) {
                // Use the message with our MDN if we can get it.
                String mdn = InCallUIExtension.getLine1Number(context);
                if (!TextUtils.isEmpty(mdn)) {
                    message = context.getString(
                            R.string.incall_decline_simultaneous_call_limit_with_mdn_vzw, mdn);
                }
            }
        }

        String number = call.getNumber();

        action.putBoolean(TOVOLTE, false);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, false);
        action.putInt(ERROR_CODE, reqEvent);

        return action;
    }

    /**
     * Fallback builder used when no variant feature matches in handleDisconnectCause; it is
     * package-private. Only a 500 on a video call produces a toast. Everything else, including 500
     * on a voice call, yields NONE.
     */
    static Bundle getDisconnectCauseAction_Open(Call call, int reqEvent) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        Bundle action = new Bundle();

        final boolean isVideoCall = CallTypeUtils.isVideoCall(call);

        switch (reqEvent) {
            case 500:
                // 500 Server Internal Error on a video call
                if (isVideoCall) {
                    notiType = Notification.TOAST;
                    errorMessage = R.string.video_calls_temporarily_not_available_tmo;
                }
                break;
            default:
                break;
        }
        if (message.length() == 0 && errorMessage != -1) {
            message = InCallApp.getInstance().getString(errorMessage);
        }
        String number = call.getNumber();

        action.putBoolean(TOVOLTE, false);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, false);
        action.putInt(ERROR_CODE, reqEvent);

        return action;
    }
   /**
    * Codes 1100, 1401 and 1703 all yield DIALOG_WIFI with one shared message. This builder does
    * not check whether the call is video.
    */
   public static Bundle getDisconnectCauseAction_CellC(Call call, int reqEvent) {
      String message = "";
      int notiType = Notification.NONE;
      int errorMessage = -1;
      Bundle action = new Bundle();
      switch (reqEvent) {
             case 1100:
                   notiType = Notification.DIALOG_WIFI;
                   errorMessage= R.string.vowifi_call_dropped_noti_message;
                   break;
             case 1401:
                   notiType = Notification.DIALOG_WIFI;
                   errorMessage= R.string.vowifi_call_dropped_noti_message;
                   break;
            case 1703:
                   notiType = Notification.DIALOG_WIFI;
                   errorMessage= R.string.vowifi_call_dropped_noti_message;
                   break;
             default:
                    break;
          }
          if (message.length() == 0 && errorMessage != -1) {
           message = InCallApp.getInstance().getString(errorMessage);
          }
          String number = call.getNumber();

          action.putBoolean(TOVOLTE, false);
          action.putInt(NOTI_TYPE, notiType);
          action.putString(MESSAGE, message);
          action.putString(NUMBER, number);
          action.putBoolean(SHOW_ENDSCREEN, false);
          action.putInt(ERROR_CODE, reqEvent);

          return action;
    }

    /**
     * For codes 2001, 488, 487 and 480, a video call gets a dialog and a voice call returns null.
     * A null makes handleDisconnectCause skip handleCallFailError entirely. After the video
     * branch, control runs into default, which only breaks, so the Bundle is still built. Codes
     * outside this list give a NONE action.
     */
    public static Bundle getDisconnectCauseAction_DCM(Call call, int reqEvent) {
        String message = "";
        int notiType = Notification.NONE;
        int errorMessage = -1;
        Bundle action = new Bundle();

        final boolean isVideoCall = CallTypeUtils.isVideoCall(call);

        switch (reqEvent) {
            case 2001: // call forbidden
            case 488: // not acceptable here
            case 487: // Terminated
            case 480: // Temporarily unavailable
                if (isVideoCall) {
                    notiType = Notification.DIALOG;
                    errorMessage = R.string.dial_warning;
                } else {
                    return null;
                }
            default:
                break;
        }

        if (message.length() == 0 && errorMessage != -1) {
            message = InCallApp.getInstance().getString(errorMessage);
        }

        String number = call.getNumber();

        action.putBoolean(TOVOLTE, false);
        action.putInt(NOTI_TYPE, notiType);
        action.putString(MESSAGE, message);
        action.putString(NUMBER, number);
        action.putBoolean(SHOW_ENDSCREEN, false);
        action.putInt(ERROR_CODE, reqEvent);

        return action;
    }

    /**
     * Shows the message as a long toast; used for both TOAST and TOAST_DIVERT actions.
     */
    public static void showIMSErrorToast(String message) {
        InCallUtils.displayToast(message, Toast.LENGTH_LONG);
    }

    /**
     * Starts SecErrorDialogActivity with only the message extra. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work from a Context that is not an Activity, which Android otherwise rejects.
     */
    public static void showIMSErrorDialog(String message) {
        VideoCallLog.log(TAG, "showIMSErrorDialog ");

        Context context = InCallApp.getInstance();

        Intent intentService = new Intent(context, SecErrorDialogActivity.class);
        intentService.putExtra("error_message", message);
        intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intentService);
    }

    /**
     * Starts the same dialog activity with the number and to_volte extras, for DIALOG_DIVERT
     * actions; no call is placed here. errorCode is forwarded only when feature_lgt is on and it
     * equals 415. Among the Korean builders only LGT stores ERROR_CODE, so KTT and SKT bundles
     * pass 0 and never match.
     */
    public static void showIMSErrorDialogDivert(String message, String number,
            boolean toVoLTE, int errorCode) {
        VideoCallLog.log(TAG, "showIMSErrorDialogDivert - toVoLTE " + toVoLTE);

        Context context = InCallApp.getInstance();

        Intent intentService = new Intent(context, SecErrorDialogActivity.class);
        intentService.putExtra("error_message", message);
        intentService.putExtra("number", number);
        intentService.putExtra("to_volte", toVoLTE);
        intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (InCallUIFeature.hasFeature("feature_lgt") && errorCode == 415) {
            intentService.putExtra("errorCode", errorCode);
        }

        context.startActivity(intentService);
    }

    /**
     * Same activity with the wifi extra set true, used for DIALOG_WIFI actions. No number is
     * passed with it.
     */
    public static void showIMSErrorDialog_WiFi(String errorMessage) {
        VideoCallLog.log(TAG, "showIMSErrorDialog_WiFi ");

        Context context = InCallApp.getInstance();
        Intent intentService = new Intent(context, SecErrorDialogActivity.class);
        intentService.putExtra("error_message", errorMessage);
        intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentService.putExtra("wifi", true);
        context.startActivity(intentService);
    }

    /**
     * Rewrites the number before a redial, and returns null unchanged. The two-phone conversion
     * runs first and its result feeds the roaming conversion, so with both features active both
     * rewrites apply in that order.
     */
    public static String convertForDivertCall(String number) {
        String convertedNumber = number;
        if (convertedNumber != null) {
            if (InCallUIFeature.hasFeature("support_twophone")) {
                if (InCallUtils.isActiveTwoPhone() == true) {
                    convertedNumber = NameNumberUtils.getTwoPhoneDisplayNumber(convertedNumber);
                }
            }
            if (InCallUIFeature.hasFeature("roaming_auto_dial")) {
                if (InCallUtils.isRoamingArea() && InCallUISystemDB.isRADDialingPopupSkip()) {
                    convertedNumber = NameNumberUtils.getRadDisplayNumber(convertedNumber);
                }
            }
        }
        return convertedNumber;
    }

    /**
     * Redials the failed call's number through TelecomManager.placeCall with a tel: URI; a null
     * number does nothing. The extras depend on toVoLTE, on a 415 code under feature_lgt, and on
     * the two-phone and roaming auto dial features. It is called from TOAST_DIVERT and
     * SILENT_DIVERT handling.
     */
    public static void divertToVoiceCall(String number, boolean toVoLTE, int errorCode) {
        if (number != null) {
            VideoCallLog.log(TAG, "divertToVoiceCall - toVoLTE " + toVoLTE);

            // convert the number for two-phone and roaming auto dial
            String convertedNumber = convertForDivertCall(number);

            //store current speaker status
            TelecomAdapter.getInstance().storeSpeakerState(false);

            TelecomManager telecomMgr = (TelecomManager) InCallApp.getInstance().getSystemService(
                    Context.TELECOM_SERVICE);

            Bundle extras = new Bundle();
            // cs_voice_call_outgoing is set only when toVoLTE is false, so a VoLTE redial carries
            // no such extra.
            if (!toVoLTE) {
                extras.putBoolean("cs_voice_call_outgoing", true);
            }

            if (InCallUIFeature.hasFeature("feature_lgt") && errorCode == 415) {
                extras.putBoolean("getNumFromIntentIfResultDataIsNull", true);
            }

            // TwoPhoneDialOption is always set when support_twophone is on, to either twophone or
            // onephone. It uses the same isActiveTwoPhone test as convertForDivertCall, so the
            // dial option matches the converted number.
            if (InCallUIFeature.hasFeature("support_twophone")) {
                String dialOption;
                if (InCallUtils.isActiveTwoPhone()) {
                    dialOption = "twophone";
                } else {
                    dialOption = "onephone";
                }
                extras.putString("TwoPhoneDialOption", dialOption);
            }

            // Same roaming test as convertForDivertCall, so the RAD-converted number and these
            // extras always appear together.
            if (InCallUIFeature.hasFeature("roaming_auto_dial")) {
                if (InCallUtils.isRoamingArea() && InCallUISystemDB.isRADDialingPopupSkip()) {
                    extras.putBoolean("extra_rad_skip_popup", true);
                    extras.putBoolean("extra_rad_dial_to_korea",
                            InCallUISystemDB.isRADDialingToKorea());
                }
            }

            // Uri.fromParts places convertedNumber as the scheme-specific part of a tel: URI with
            // no fragment.
            telecomMgr.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, convertedNumber, null),
                                 extras);
        }
    }

    /**
     * Delegates to ImsCommonUtils.isVolteIconPossible. It is consulted by the LGT builder, by the
     * SKT builder when roaming with an LGT SIM, and by the KTT builder for a video 415.
     */
    private static boolean canDivertToVoLTE() {
        return ImsCommonUtils.isVolteIconPossible();
    }

    /**
     * Any nonzero videocall_settings value, such as 1 or 2, means auto-divert. A missing setting
     * reads as 0 and means ask first.
     */
    private static boolean autoDivertToVoice() {
        Context context = InCallApp.getInstance();

        int value = Settings.System.getInt(context.getContentResolver(),
                "videocall_settings", 0);

        return ((value == 0) ? false : true);
    }

    /**
     * Same test with default 1, so only an explicit 0 turns off auto-divert for the LGT builder.
     */
    private static boolean autoDivertToVoiceForLGT() {
        Context context = InCallApp.getInstance();

        int value = Settings.System.getInt(context.getContentResolver(),
                "videocall_settings", 1);

        return ((value == 0) ? false : true);
    }

    /**
     * Extracts an integer code from the DisconnectCause reason, read as ", "-separated parts with
     * the code first. It returns the first part only when there are at least two parts and
     * translateDisconnectCause gives 101; otherwise it returns 0. Example: reason "486, X" with
     * that translation yields 486, while "486" alone yields 0. The first part must be a decimal
     * integer, because Integer.parseInt throws NumberFormatException otherwise.
     */
    public static int getSIPErrorFromDisconnectCause(DisconnectCause cause) {
        String reason = cause.getReason();
        VideoCallLog.log(TAG, "DisconnectCause, reason = " + reason);

        String strSipErr = "0"; // 0 is not an SIP error
        if (reason != null) {
            // The pattern matches a comma followed by one space, so a reason such as "486,X" stays
            // one part and yields 0.
            String[] causes = reason.split("\\, ");
            // 101 is the translated IMS error cause
            if (causes.length > 1 && InCallUtils.translateDisconnectCause(cause) == 101) {
                strSipErr = causes[0];
            }
        }

        return Integer.parseInt(strSipErr);
    }

    /**
     * Builds a log label of the form "[code] NAME". Unknown codes keep only the bracketed number
     * and a trailing space: 0 becomes "[0] ", while 1107 becomes "[1107]
     * CALL_END_CALL_NW_HANDOVER". It is called only for logging in handleCallFailError.
     */
    private static String getErrorCodeString(int reqEvent) {
        String errorCodeString = "[" + reqEvent + "] ";
        switch (reqEvent) {
            case 380:
                errorCodeString += "ALTERNATIVE_SERVICES";
                break;
            case 404:
                errorCodeString += "NOT_FOUND";
                break;
            case 405:
                errorCodeString += "METHOD_NOT_ALLOWED";
                break;
            case 406:
                errorCodeString += "NOT_ACCEPTABLE";
                break;
            case 408:
                errorCodeString += "REQUEST_TIMEOUT";
                break;
            case 415:
                errorCodeString += "UNSUPPORTED_MEDIA_TYPE";
                break;
            case 416:
                errorCodeString += "UNSUPPORTED_URI_SCHEME";
                break;
            case 420:
                errorCodeString += "BAD_EXTENSION";
                break;
            case 480:
                errorCodeString += "TEMPORARILY_UNAVAILABLE";
                break;
            case 484:
                errorCodeString += "ADDRESS_INCOMPLETE";
                break;
            case 486:
                errorCodeString += "BUSY_HERE";
                break;
            case 487:
                errorCodeString += "REQUEST_TERMINATED";
                break;
            case 488:
                errorCodeString += "NOT_ACCEPTABLE_HERE";
                break;
            case 500:
                errorCodeString += "SERVER_INTERNAL_ERROR";
                break;
            case 503:
                errorCodeString += "SERVICE_UNAVAILABLE";
                break;
            case 504:
                errorCodeString += "SERVER_TIME_OUT";
                break;
            case 603:
                errorCodeString += "DECLINE";
                break;
            case 604:
                errorCodeString += "DOES_NOT_EXIST_ANYWHERE";
                break;
            case 606:
                errorCodeString += "NOT_ACCEPTABLE2";
                break;
            case 2102:
                errorCodeString += "NETWORK_UNREACHABLE";
                break;
            case 2101:
                errorCodeString += "CALL_NOT_ACCEPTABLE_DIVERT";
                break;
            case 2202:
                errorCodeString += "CALL_TEMP_UNAVAILABLE_WITH_380_CAUSE";
                break;
            case 2203:
                errorCodeString += "CALL_TEMP_UNAVAILABLE_WITH_415_CAUSE";
                break;
            case 1701:
                errorCodeString += "DATA_CONNECTION_LOST";
                break;
            case 1107:
                errorCodeString += "CALL_END_CALL_NW_HANDOVER";
                break;
            case 1103:
                errorCodeString += "CALL_SESSION_TIMEOUT";
                break;
            case 1401:
                errorCodeString += "RTP_TIME_OUT";
                break;
            case 1114:
                errorCodeString += "CALL_INVITE_TIMEOUT";
                break;
            case 2001:
                errorCodeString += "CALL_FORBIDDEN";
                break;
            case 2002:
                errorCodeString += "MAKECALL_REG_FAILURE_TIMER_F";
                break;
            case 2003:
                errorCodeString += "MAKECALL_REG_FAILURE_REG_403";
                break;
            case 2004:
                errorCodeString += "MAKECALL_REG_FAILURE_REG_423";
                break;
            case 2005:
                errorCodeString += "MAKECALL_REG_FAILURE_GENERAL";
                break;
            case LINE_IN_USE_ON_OTHER_DEVICE:
                errorCodeString += "LINE_IN_USE_ON_OTHER_DEVICE";
                break;
            default:
                break;
        }

        return errorCodeString;
    }

    /**
     * Read by handleDisconnectCause before any disconnect decoding.
     */
    public static boolean isPSBarringEventReceived() {
        return mPSBarringEventReceived;
    }

    /**
     * Executes an action Bundle from any builder: it reads the keys, logs, and dispatches on
     * NOTI_TYPE. A null action does nothing. Missing keys read as 0, false or null, so a Bundle
     * without NOTI_TYPE behaves as NONE.
     */
    public static void handleCallFailError(Bundle action) {
        if (action != null) {

            int notification = action.getInt(NOTI_TYPE);
            String message = action.getString(MESSAGE);
            String number = action.getString(NUMBER);
            boolean toVoLTE = action.getBoolean(TOVOLTE);
            // getInt returns 0 when a key is absent. Only the LGT, ATT, TMO, VZW, Open, CellC and
            // DCM builders store ERROR_CODE, so bundles from the other builders read 0 here and log as
            // "[0] ".
            int errorCode = action.getInt(ERROR_CODE);

            VideoCallLog.log(TAG,
                    "handleCallFailError - errorCode=" + getErrorCodeString(errorCode)
                            + ", " + "Notification="
                            + Notification.toString(notification) + ", toVoLTE=" + toVoLTE);

            switch (notification) {
                case Notification.TOAST: {
                    showIMSErrorToast(message);
                    break;
                }

                case Notification.TOAST_DIVERT: {
                    // TOAST_DIVERT is suppressed entirely, toast included, when feature_skt or
                    // feature_ktt runs with an LGT SIM. DIALOG_DIVERT uses the same guard, but
                    // SILENT_DIVERT does not and still redials.
                    if ((InCallUIFeature.hasFeature("feature_skt")
                          || InCallUIFeature.hasFeature("feature_ktt")) && InCallUtils.isLGTSIM()) {
                        VideoCallLog.log(TAG, "handleCallFailError - not handle this error");
                    } else {
                        showIMSErrorToast(message);
                        // When the current route equals CallAudioState.ROUTE_SPEAKER,
                        // setAudioMode(5) is called after the toast and before the redial.
                        // divertToVoiceCall then stores the speaker state as false.
                        if (AudioUtils.getAudioMode() == CallAudioState.ROUTE_SPEAKER) {
                            AudioUtils.setAudioMode(5);
                        }
                        divertToVoiceCall(number, toVoLTE, errorCode);
                    }
                    break;
                }

                case Notification.DIALOG: {
                    showIMSErrorDialog(message);
                    break;
                }

                case Notification.DIALOG_DIVERT: {
                    if ((InCallUIFeature.hasFeature("feature_skt")
                            || InCallUIFeature.hasFeature("feature_ktt")) && InCallUtils.isLGTSIM()) {
                        VideoCallLog.log(TAG, "handleCallFailError - not handle this error");
                    } else {
                        // No call is placed here; the number and toVoLTE only travel as extras to
                        // SecErrorDialogActivity.
                        showIMSErrorDialogDivert(message, number, toVoLTE, errorCode);
                    }
                    break;
                }

                // Redials without any UI, without an audio-route change, and without the LGT-SIM
                // guard applied to the other divert types.
                case Notification.SILENT_DIVERT: {
                    divertToVoiceCall(number, toVoLTE, errorCode);
                    break;
                }

                case Notification.DIALOG_WIFI: {
                    showIMSErrorDialog_WiFi(message);
                    break;
                }

                case Notification.NONE:
                default:
                    break;
            }
        }
    }

    /**
     * Setting true makes the next handleDisconnectCause with a non-null call use
     * getPSBaringAction, whatever the call's disconnect cause or domain. That call resets the flag
     * to false.
     */
    public static void setPSBarringEventReceived(boolean value) {
        mPSBarringEventReceived = value;
    }

    /**
     * Entry point for a disconnected call. It builds at most one action, executes it, and returns
     * whether the video end screen should show. It returns false for a null call, and whenever
     * support_tphone, T-phone mode and a video call are not all present.
     */
    public static boolean handleDisconnectCause(Call call) {
        boolean bShowVideoEndScreen = false;

        if (call != null) {
            Bundle action = null;
            // PS barring takes priority over decoding and is reset immediately, so it applies to
            // this one disconnect only.
            if (isPSBarringEventReceived() == true) {
                action = IMSErrorUtils.getPSBaringAction(call);
                setPSBarringEventReceived(false);
            } else {
                // Only PS-domain calls are decoded; other calls keep a null action and show
                // nothing.
                if (CallTypeUtils.isPSDomain(call)) {
                    DisconnectCause cause = call.getTelecomCall().getDetails()
                                                             .getDisconnectCause();
                    int reqEvent = getSIPErrorFromDisconnectCause(cause);
                    VideoCallLog.log(TAG, "handleDisconnectCause : cause = "
                                    + cause + ", sipError = " + reqEvent);

                    // A 0 means getSIPErrorFromDisconnectCause found no code, and such disconnects
                    // build no action. The chain below stops at its first match. A device with
                    // both feature_skt and feature_ktt uses the SKT builder, isCellC is checked
                    // before feature_att and feature_vzw, and Open is the fallback.
                    if (reqEvent > 0) {
                        if ((InCallUIFeature.hasFeature("feature_skt")
                                || InCallUIFeature.hasFeature("feature_kor_open"))) {
                            action = IMSErrorUtils
                                    .getDisconnectCauseAction_SKT(call, reqEvent);
                        } else if (InCallUIFeature.hasFeature("feature_ktt")) {
                            action = IMSErrorUtils
                                    .getDisconnectCauseAction_KTT(call, reqEvent);
                        } else if (InCallUIFeature.hasFeature("feature_lgt")) {
                            action = IMSErrorUtils
                                    .getDisconnectCauseAction_LGT(call, reqEvent);
                        } else if (InCallUIFeature.hasFeature("feature_dcm")) {
                            action = IMSErrorUtils
                                    .getDisconnectCauseAction_DCM(call, reqEvent);
                        } else if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
                            action = IMSErrorUtils.getDisconnectCauseAction_TMO(call, reqEvent);
                        } else if(InCallUtils.isCellC()){
                            action = IMSErrorUtils.getDisconnectCauseAction_CellC(call, reqEvent);
                        } else if (InCallUIFeature.hasFeature("feature_att")) {
                            action = IMSErrorUtils.getDisconnectCauseAction_ATT(call, reqEvent);
                        } else if (InCallUIFeature.hasFeature("feature_vzw")) {
                            action = IMSErrorUtils.getDisconnectCauseAction_VZW(call, reqEvent);
                        } else {
                            action = IMSErrorUtils.getDisconnectCauseAction_Open(call, reqEvent);
                        }
                    }
                }
            }

            // action may still be null here: for non-PS calls, for unparsed causes, or for a DCM
            // voice call. handleVideoEndScreen below treats null as show.
            if (action != null) {
                handleCallFailError(action);
            }

            // The end-screen decision reuses the same action, so it runs after handleCallFailError
            // and sees the notification type that was executed.
            if (InCallUIFeature.hasFeature("support_tphone")) {
                if (InCallUISystemDB.isTPhoneMode() && CallTypeUtils.isVideoCall(call)) {
                    // Check whether to show or not video end-screen
                    bShowVideoEndScreen = handleVideoEndScreen(call, action);
                }
            }
        }
        return bShowVideoEndScreen;
    }

    /**
     * Starts from true and clears it for any action that diverts or opens a plain dialog:
     * TOAST_DIVERT, DIALOG, DIALOG_DIVERT or SILENT_DIVERT. TOAST, DIALOG_WIFI, NONE and a null
     * action keep it. A matching telephony disconnect cause then forces false on its own, so
     * either check alone can hide the screen.
     */
    public static boolean handleVideoEndScreen(Call call, Bundle action) {
        // Check whether to show or not video end-screen
        boolean bShowVideoEndScreen = true;

        if (action != null) {
            int notification = action.getInt(NOTI_TYPE);
            switch (notification) {
                case Notification.TOAST_DIVERT:
                case Notification.DIALOG:
                case Notification.DIALOG_DIVERT:
                case Notification.SILENT_DIVERT:
                    bShowVideoEndScreen = false;
                    break;
            }
        }

        if (call != null) {
            // Uses the last ", "-separated part of call.getDisconnectCause()'s reason, while
            // getSIPErrorFromDisconnectCause takes the first part of the same kind of string.
            final int disconnectCause = getTelephonyDisconnectCause(call.getDisconnectCause());
            // No video end-screen for these telephony disconnect causes
            switch(disconnectCause) {
                case 16:
                case 17:
                case 18:
                case 37:
                case 40:
                case 43:
                case 200:
                    bShowVideoEndScreen = false;
                    break;
                default:
                    break;
            }
            VideoCallLog.log(TAG, "handleVideoEndScreen - " + bShowVideoEndScreen
                    + ", DisconnectCause=" + disconnectCause);
        }
        return bShowVideoEndScreen;
    }

    /**
     * Converts the last part of the reason string to an id through
     * DisconnectCauseWrapper.disconnectCauseId. cause must be non-null, because getReason is
     * called on it directly.
     */
    public static int getTelephonyDisconnectCause(DisconnectCause cause) {
        return DisconnectCauseWrapper.disconnectCauseId(
                getTelephonyDisconnectCause(cause.getReason()));
    }

    /**
     * Returns the last ", "-separated part, so "486, A, B" gives "B". A reason without the
     * separator comes back whole, and null or empty input is returned unchanged.
     */
    private static String getTelephonyDisconnectCause(String rawDisconnectCause) {
        String cause = rawDisconnectCause;

        if (!TextUtils.isEmpty(rawDisconnectCause)) {
            String[] causes = rawDisconnectCause.split("\\, ");

            if (causes.length > 0) {
                cause = causes[causes.length - 1];
            }
        }
        return cause;
    }
}
