/*
 * Converts android.telecom.Call data into app-level values and log strings: the technology type
 * from the call extras, the disconnect cause, the video state, the ending-screen decision, and
 * text names for call states and supplementary service failure codes. Each method that takes a
 * Call accepts null and falls back to a default instead of throwing. findEndingCallState is the
 * main decision path, and each of its private helpers tests one DisconnectCause code together with
 * a reason substring.
 */
package com.android.incallui.model.common;

import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.VideoProfile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.model.call.EndingCallState;

import java.util.Optional;

public class TelecomCallUtils {
    private TelecomCallUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static CallTechnologyType parseCallTechnologyType(Call call) {
        // A null call, details or extras gives NONE, as does a lookup that returns null, because
        // Optional.map turns null into empty. A missing extras key reads as 0 through
        // Bundle.getInt and is passed on to findCallTechnologyType.
        return Optional.ofNullable(call)
                .map(Call::getDetails)
                .map(Call.Details::getExtras)
                .map(extras -> extras.getInt("android.telecom.extra.CALL_TECHNOLOGY_TYPE"))
                .map(CallTechnologyType::findCallTechnologyType)
                .orElse(CallTechnologyType.NONE);
    }

    public static DisconnectCause getDisconnectCause(Call call) {
        // Returns a cause only once the call is in STATE_DISCONNECTED; earlier states yield null
        // even if the details carry a cause.
        return Optional.ofNullable(call)
                .filter(c -> c.getState() == Call.STATE_DISCONNECTED)
                .map(Call::getDetails)
                .map(Call.Details::getDisconnectCause)
                .orElse(null);
    }

    public static int getVideoState(Call call) {
        return Optional.ofNullable(call)
                .map(Call::getDetails)
                .map(Call.Details::getVideoState)
                .orElse(VideoProfile.STATE_AUDIO_ONLY);
    }

    /**
     * Order matters: a call in any state other than DISCONNECTED is INVALID, which is distinct
     * from a null call. The suppression rules follow. For example, code ERROR with reason "x
     * POWER_OFF" gives NO_ENDING_SCREEN, and so do REJECTED and MISSED. REMOTE with reason
     * "NO_END_SCREEN" falls through to NORMAL, because that reason only counts with ERROR or
     * RESTRICTED.
     */
    public static EndingCallState findEndingCallState(@Nullable Call call) {
        if (call == null) return EndingCallState.NO_ENDING_SCREEN;
        if (call.getState() != Call.STATE_DISCONNECTED) return EndingCallState.INVALID;
        if (call.getDetails() == null) return EndingCallState.NO_ENDING_SCREEN;

        @Nullable final DisconnectCause cause = call.getDetails().getDisconnectCause();
        if (cause == null
                || isPowerOff(cause)
                || isNoEndScreenInWatch(cause)) {
            return EndingCallState.NO_ENDING_SCREEN;
        }

        return isFinished(cause.getCode())
                ? EndingCallState.NO_ENDING_SCREEN : EndingCallState.NORMAL;
    }

    private static boolean isPowerOff(@NonNull DisconnectCause cause) {
        int code = cause.getCode();
        String reason = cause.getReason();
        return code == DisconnectCause.ERROR
                && reason != null && reason.contains("POWER_OFF");
    }

    private static boolean isFinished(int disconnectCode) {
        return disconnectCode == DisconnectCause.REJECTED
                || disconnectCode == DisconnectCause.MISSED
                || disconnectCode == DisconnectCause.CANCELED
                || disconnectCode == DisconnectCause.ANSWERED_ELSEWHERE
                || disconnectCode == DisconnectCause.CALL_PULLED;
    }

    private static boolean isNoEndScreenInWatch(@NonNull DisconnectCause cause) {
        return isReasonNoEndScreen(cause) || isReasonConnectUsingBlueTooth(cause);
    }

    private static boolean isReasonNoEndScreen(@NonNull DisconnectCause cause) {
        int code = cause.getCode();
        String reason = cause.getReason();
        return (code == DisconnectCause.ERROR || code == DisconnectCause.RESTRICTED)
                && reason != null && reason.contains("NO_END_SCREEN");
    }

    /**
     * Any reason containing CONNECT_USING_BLUETOOTH_WPC also contains CONNECT_USING_BLUETOOTH, so
     * the WPC variant is excluded first. An ERROR with reason CONNECT_USING_BLUETOOTH_WPC
     * therefore does not suppress the end screen through this check.
     */
    private static boolean isReasonConnectUsingBlueTooth(@NonNull DisconnectCause cause) {
        return !isReasonConnectUsingBlueToothWpc(cause)
                && cause.getCode() == DisconnectCause.ERROR
                && cause.getReason() != null
                && cause.getReason().contains("CONNECT_USING_BLUETOOTH");
    }

    private static boolean isReasonConnectUsingBlueToothWpc(@NonNull DisconnectCause cause) {
        return cause.getCode() == DisconnectCause.ERROR
                && cause.getReason() != null
                && cause.getReason().contains("CONNECT_USING_BLUETOOTH_WPC");
    }

    /**
     * Takes the text before the first ", " of the call's toString, drops its first 10 characters
     * when it is longer than 10, and keeps the result only if it starts with "TC". For example, a
     * first segment "0123456789TC@5" gives "TC@5"; a null call gives "", since "" does not start
     * with "TC".
     */
    public static String extractTelecomCallId(Call telecomCall) {
        String callId = telecomCall != null ? telecomCall.toString().split(", ")[0] : "";
        if (callId == null) return "";
        if (callId.length() > 10) {
            callId = callId.substring(10);
        }
        return callId.startsWith("TC") ? callId : "";
    }

    /**
     * Unmapped values come back as UNKNOWN(n), so 99 gives "UNKNOWN(99)" and the raw state stays
     * visible.
     */
    public static String telecomCallStateToString(int state) {
        if (state == Call.STATE_NEW) {
            return "NEW";
        } else if (state == Call.STATE_DIALING) {
            return "DIALING";
        } else if (state == Call.STATE_RINGING) {
            return "RINGING";
        } else if (state == Call.STATE_HOLDING) {
            return "HOLDING";
        } else if (state == Call.STATE_ACTIVE) {
            return "ACTIVE";
        } else if (state == Call.STATE_DISCONNECTED) {
            return "DISCONNECTED";
        } else if (state == Call.STATE_SELECT_PHONE_ACCOUNT) {
            return "SELECT_PHONE_ACCOUNT";
        } else if (state == Call.STATE_CONNECTING) {
            return "CONNECTING";
        } else if (state == Call.STATE_DISCONNECTING) {
            return "DISCONNECTING";
        } else if (state == Call.STATE_PULLING_CALL) {
            return "PULLING_CALL";
        } else {
            return "UNKNOWN(" + state + ")";
        }
    }

    /**
     * Values outside 0 to 7 come back as UNKNOWN(n); for example, 8 gives "UNKNOWN(8)".
     */
    public static String suppServiceFailedEventToString(int suppServiceResult) {
        switch (suppServiceResult) {
            case 0:
                return "SUPP_SERVICE_NONE";
            case 1:
                return "SUPP_SERVICE_CONFERENCE_FAILED";
            case 2:
                return "SUPP_SERVICE_RESUME_FAILED";
            case 3:
                return "SUPP_SERVICE_HOLD_FAILED";
            case 4:
                return "SUPP_SERVICE_TRANSFER_FAILED";
            case 5:
                return "SUPP_SERVICE_SEPARATE_FAILED";
            case 6:
                return "SUPP_SERVICE_SWITCH_FAILED";
            case 7:
                return "SUPP_SERVICE_REJECT_FAILED";
            default:
                return "UNKNOWN(" + suppServiceResult + ")";
        }
    }
}
