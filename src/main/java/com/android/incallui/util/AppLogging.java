package com.android.incallui.util;

import android.content.Context;

import com.android.incallui.Call;

/**
 * Feature usage log: an app id, a four-character feature code and an optional extra and value,
 * recorded through InCallUIAppLogging.
 */
public class AppLogging {

    /**
     * Set when the call was ended from the mini call view (the notification), until the call's
     * disconnection is logged.
     */
    private static boolean sMiniCallEnd = false;

    public static void insertLog(Context context, String appId, String feature) {
        InCallUIAppLogging.insertLog(appId, feature, null, null);
    }

    public static void insertLog(Context context, String appId, String feature, String extra) {
        InCallUIAppLogging.insertLog(appId, feature, extra, null);
    }

    public static void insertLog(Context context, String appId, String feature, String extra,
            String value) {
        InCallUIAppLogging.insertLog(appId, feature, extra, value);
    }

    /**
     * The kind of the call on screen, as the extra of a call log entry.
     */
    public static String getCallTypeString() {
        if (CallTypeUtils.isVideoCall()) {
            return CallTypeUtils.isPSVideoCall() ? "PS_VIDEO" : "CS_VIDEO";
        }
        return CallTypeUtils.isPSVoiceCall() ? "PS_VOICE" : "CS_VOICE";
    }

    public static void setMiniCallEnd(boolean miniCallEnd) {
        sMiniCallEnd = miniCallEnd;
    }

    /**
     * A call that was ended from the mini call view is logged under the mini call feature.
     */
    public static void insertLogOnCallDisconnect(Context context, Call call) {
        if (sMiniCallEnd) {
            insertLog(context, InCallUIAppLogging.APPLOGGING_APP_ID,
                    CallTypeUtils.isVideoEnabled(call)
                            ? InCallUIAppLogging.Feature.MINI_DURING_VIDEO_CALL
                            : InCallUIAppLogging.Feature.MINI_DURING_VOICE_CALL,
                    "END");
            sMiniCallEnd = false;
        }
    }
}
