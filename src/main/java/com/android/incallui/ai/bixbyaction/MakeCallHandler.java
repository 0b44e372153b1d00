/*
 * Places an outgoing call for an assistant action and returns a JSON string. executeAction refuses
 * in T-phone mode; otherwise it records success and calls makeCall. makeCall picks one of three
 * paths from the mode: a video call through TelecomManager.placeCall with a "videocall" extra, a
 * speaker call through a call intent started as an activity, or a voice call through placeCall
 * with optional roaming and SIM extras. Failures inside these paths are caught and printed, so
 * they do not change the reply.
 */
package com.android.incallui.ai.bixbyaction;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.android.contacts.common.util.PermissionsUtil;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.ai.DeepLinkConstants;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.samsung.android.knox.SemPersonaManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeCallHandler {
    private static final String TAG = MakeCallHandler.class.getSimpleName();
    public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    public static final String SCHEME_SIP = "sip";
    public static final String SCHEME_TEL = "tel";

    public static String executeAction(final Context context , String number, String mode) {
        String response = null;
        try {
            JSONObject json = new JSONObject();
            if (InCallUISystemDB.isTPhoneMode()) {
                json.put("result", "failure");
                json.put("description", DeepLinkConstants.NOT_SUPPORT_3RD);
            } else {
                json.put("result", "success");
                // makeCall's boolean is ignored, so a null number or a failed placement still
                // yields "success".
                makeCall(context, number, mode);
            }
            response = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * A null mode, the optional callMode left out, places a normal call.
     */
    private static boolean makeCall(final Context context, final String number, final String mode) {
        // A null number returns false and places nothing. The constant is the receiver of
        // equalsIgnoreCase, so a null mode is safe and falls through to a voice call; "video" in
        // any case selects the video path.
        boolean result = false;
        if (number != null) {
            try {
                if (DeepLinkConstants.VIDEO_MODE.equalsIgnoreCase(mode)) {
                    Log.e(TAG, "videoCall is called");
                    placeVideoCall(context, number);
                } else if (DeepLinkConstants.SPEAKER_MODE.equalsIgnoreCase(mode)) {
                    Log.e(TAG, "Speaker call is called");
                    Uri uri = getCallUri(number);
                    // This path starts an activity instead of calling TelecomManager and makes no
                    // READ_PHONE_STATE check. An exception from startActivity is caught below.
                    final Intent intent = getCallIntent(uri, null, true, false);
                    context.startActivity(intent);
                } else {
                    Log.e(TAG, "Normal call is called");
                    voiceCall(context, number);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static void placeVideoCall(final Context context, final String number) {
        if (number != null) {
            // Without READ_PHONE_STATE nothing is placed and no error is reported. A
            // SecurityException from placeCall is only printed.
            if (PermissionsUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    final TelecomManager tm = (TelecomManager) context
                            .getSystemService(Context.TELECOM_SERVICE);
                    final Bundle extras = new Bundle();
                    extras.putBoolean("videocall", true);
                    // The number always goes into a tel URI here, even when it contains "@".
                    final Uri uri = Uri.fromParts("tel", number, null);
                    tm.placeCall(uri, extras);
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }
        }
    }

    private static void voiceCall(final Context context, final String number) {
        if (number != null) {
            if (PermissionsUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                try {
                    final TelecomManager tm = (TelecomManager) context
                            .getSystemService(Context.TELECOM_SERVICE);
                    final Bundle extras = new Bundle();
                    // The roaming dial option is added only when roaming_auto_dial is a feature,
                    // the device is in a roaming area, and feature_lgt is present. It is "korea"
                    // when isCallNumberConverted() is true, otherwise "abroad".
                    if (InCallUIFeature.hasFeature("roaming_auto_dial")) {
                        if (InCallUtils.isRoamingArea()) {
                            if(InCallUIFeature.hasFeature("feature_lgt")) {
                                String RADOption;
                                if (InCallUtils.isCallNumberConverted()) {
                                    RADOption = "korea";
                                } else {
                                    RADOption = "abroad";
                                }
                                extras.putString("RADDialOption", RADOption);
                            }
                        }
                    }

                    if (InCallUIFeature.hasFeature("feature_multisim")) {
                        // On multi-SIM builds the extras go through
                        // InCallUtilsMultiSIM.setAvailablePhoneAccountHandle, and the bundle it
                        // returns is passed to placeCall.
                        final Bundle bundle = InCallUtilsMultiSIM.setAvailablePhoneAccountHandle(context, extras);
                        tm.placeCall(Uri.fromParts("tel", number, null), bundle);
                    } else {
                        tm.placeCall(Uri.fromParts("tel", number, null), extras);
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }
        }
    }

    private static boolean isUriNumber(final String number) {
        // Matches a raw "@" or its URL-encoded form "%40". For example, "user@host" gives true and
        // "0101234" gives false.
        return number != null && (number.contains("@") || number.contains("%40"));
    }

    private static Uri getCallUri(final String number) {
        if (isUriNumber(number)) {
            // Numbers containing "@" or "%40" get a sip URI; all others get a tel URI.
            return Uri.fromParts("sip", number, null);
        }
        return Uri.fromParts("tel", number, null);
    }

    private static Intent getCallIntent(Uri uri, final String callOrigin,
                                        final boolean useSpeakerWhenDocked, final boolean startWithVideo) {
        // ACTION_CALL is used when the current user id is a Knox id, otherwise CALL_PRIVILEGED.
        // NEW_TASK is needed because the intent can be started from a non-activity Context.
        final Intent intent = new Intent(SemPersonaManager.isKnoxId(UserHandle.myUserId()) ? Intent.ACTION_CALL: ACTION_CALL_PRIVILEGED,uri);
        intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, useSpeakerWhenDocked);
        intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
                startWithVideo ? VideoProfile.STATE_BIDIRECTIONAL : VideoProfile.STATE_AUDIO_ONLY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The sole caller passes a null callOrigin, so this extra is left out; startWithVideo is
        // false there, so the video state is audio only.
        if (!TextUtils.isEmpty(callOrigin)) {
            intent.putExtra("com.android.phone.CALL_ORIGIN", callOrigin);
        }
        return intent;
    }
}
