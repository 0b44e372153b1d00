/*
 * Reads single entries from the String-to-String map stored under "SecCallExtra" in a call's
 * telecom extras and turns them into strings, booleans or ints for the in-call UI. Every getter
 * fetches the map again. A Call is first reduced to its telecom call. The details extras of that
 * call are read, or its intent extras when the details extras are null, and the Serializable found
 * there is cast to HashMap. A missing call, bundle, map or key yields null, false or a per-method
 * default, and each lookup logs the key and the value found.
 */
package com.android.incallui.util;

import android.os.Bundle;

import com.android.incallui.Call;
import com.android.incallui.Log;

import java.util.HashMap;

public class SecCallExtraUtils {
    public static final String TAG = "SecCallExtraUtils";

    /**
     * Reads "Assisted" as an int, giving 0 when the entry is absent or not numeric.
     */
    public static int getAssisted(Call call) {
        return getIntValue(call, "Assisted");
    }

    /**
     * Telecom-call variant: true only when the entry reads "true" in any letter case; a missing
     * call, map or entry gives false.
     */
    public static boolean getBooleanValue(android.telecom.Call telecomCall, String key) {
        String value = getStringValue(telecomCall, key);
        if (value != null) {
            try {
                return Boolean.valueOf(value).booleanValue();
            }
            catch (Exception e){
                Log.e(TAG, "getBooleanValue telecomCall ", e);
            }
        }
        return false;
    }

    /**
     * Same rule as the telecom overload, but the map is resolved through the Call wrapper.
     */
    private static boolean getBooleanValue(Call call, String key) {
        String value = getStringValue(call, key);
        if (value != null) {
            try {
                return Boolean.valueOf(value).booleanValue();
            }
            catch (Exception e){
                Log.e(TAG, "getBooleanValue call ", e);
            }
        }
        return false;
    }

    /**
     * Defaults to -1 rather than 0 when the entry is missing or does not parse.
     */
    public static int getCallDirection(Call call) {
        return getIntValue(call, "CallDirection", -1);
    }

    public static String getForwardingNumber(Call call) {
        return getStringValue(call, "ForwardingNumber");
    }

    public static String getForwardingPresentation(Call call) {
        return getStringValue(call, "ForwardingPresentation");
    }

    public static String getGetAliveParticipantNumber(Call call) {
        return getStringValue(call, "GetAliveParticipantNumber");
    }

    public static boolean getHasBeenVideoCall(Call call) {
        return getBooleanValue(call, "HasBeenVideoCall");
    }

    public static boolean getIMSConferenceCall(Call call) {
        return getBooleanValue(call, "IMSConferenceCall");
    }

    /**
     * Indexed entries append the index to the key, so index 2 reads
     * "IMSConferenceCallParticipantNumber2"; the other indexed participant getters below use the
     * same scheme.
     */
    public static String getIMSConferenceCallParticipantNumber(Call call, int index) {
        return getStringValue(call, "IMSConferenceCallParticipantNumber" + index);
    }

    /**
     * The count comes back as raw text, null when absent, so callers must parse it themselves.
     */
    public static String getIMSConferenceParticipantCount(Call call) {
        return getStringValue(call, "IMSConferenceParticipantCount");
    }

    public static String getIMSConferenceParticipantCreateTime(Call call, int index) {
        return getStringValue(call, "IMSConferenceParticipantCreateTime" + index);
    }

    public static String getIMSConferenceParticipantDuration(Call call, int index) {
        return getStringValue(call, "IMSConferenceParticipantDuration" + index);
    }

    public static String getIMSConferenceParticipantLookupKey(Call call, int index) {
        return getStringValue(call, "IMSConferenceParticipantLookupKey" + index);
    }

    public static String getIMSConferenceParticipantName(Call call, int index) {
        return getStringValue(call, "IMSConferenceParticipantName" + index);
    }

    public static String getIMSConferenceParticipantPhotoUri(Call call, int index) {
        return getStringValue(call, "IMSConferenceParticipantPhotoUri" + index);
    }

    public static String getIMSConferenceParticipantStartDuration(Call call, int index) {
        return getStringValue(call, "IMSConferenceParticipantStartDuration" + index);
    }

    /**
     * This overload reads the unsuffixed key, which is a separate entry from indexed ones such as
     * "IMSConferenceParticipantState0".
     */
    public static String getIMSConferenceParticipantState(Call call) {
        return getStringValue(call, "IMSConferenceParticipantState");
    }

    public static String getIMSConferenceParticipantState(Call call, int index) {
        return getStringValue(call, "IMSConferenceParticipantState" + index);
    }

    public static boolean getIMSConferenceStateChanged(Call call) {
        return getBooleanValue(call, "IMSConferenceStateChanged");
    }

    /**
     * Parses a decimal int from the telecom call's map; for example "7" gives 7, while a missing
     * entry or "7a" leaves orgDefValue.
     */
    public static int getIntValue(android.telecom.Call telecomCall, String key, int orgDefValue) {
        int intVal = orgDefValue;
        String value = getStringValue(telecomCall, key);
        if (value != null) {
            try {
                intVal = Integer.valueOf(value).intValue();
            }
            catch (NumberFormatException ex) {
                Log.d(TAG, "NumberFormatException");
            }
        }
        return intVal;
    }

    /**
     * Shorthand with 0 as the default, used by getAssisted, getSubNumberId and getTtyType(Call).
     */
    private static int getIntValue(Call call, String key) {
        return getIntValue(call, key, 0);
    }

    /**
     * value is null when the call, its map or the key is missing, and then orgDefValue stands;
     * text that fails to parse is logged and also leaves orgDefValue.
     */
    private static int getIntValue(Call call, String key, int orgDefValue) {
        int intVal = orgDefValue;
        String value = getStringValue(call, key);
        if (value != null) {
            try {
                intVal = Integer.valueOf(value).intValue();
            }
            catch (NumberFormatException ex) {
                Log.d(TAG, "NumberFormatException");
            }
        }
        return intVal;
    }

    /**
     * Works on a map the caller already holds, so no extras lookup happens; a null map, a missing
     * key or unparseable text all give 0.
     */
    public static int getIntValue(HashMap<String, String> secCallExtra, String key) {
        int intVal = 0;
        String value = getStringValue(secCallExtra, key);
        if (value != null) {
            try {
                intVal = Integer.valueOf(value).intValue();
            }
            catch (NumberFormatException ex) {
                Log.d(TAG, "NumberFormatException");
            }
        }
        return intVal;
    }

    public static boolean getIsConfParticipant(Call call) {
        return getBooleanValue(call, "IsConfParticipant");
    }

    public static boolean getIsDialToKoreaForRAD(Call call) {
        return getBooleanValue(call, "IsDialToKoreaForRAD");
    }

    /**
     * Overloads that take android.telecom.Call skip the Call wrapper and read the same key
     * straight from the telecom details.
     */
    public static boolean getIsEpdgCall(android.telecom.Call telecomCall) {
        return getBooleanValue(telecomCall, "IsEpdgCall");
    }

    public static boolean getIsEpdgCall(Call call) {
        return getBooleanValue(call, "IsEpdgCall");
    }

    public static boolean getIsForwardedCall(Call call) {
        return getBooleanValue(call, "IsForwardedCall");
    }

    public static boolean getIsOneSimMultiNumber(Call call) {
        return getBooleanValue(call, "IsOneSimMultiNumber");
    }

    public static boolean getIsRadNumberConverted(android.telecom.Call telecomCall) {
        return getBooleanValue(telecomCall, "IsRadNumberConverted");
    }

    public static boolean getIsRadNumberConverted(Call call) {
        return getBooleanValue(call, "IsRadNumberConverted");
    }

    public static boolean getIsRedialCall(android.telecom.Call telecomCall) {
        return getBooleanValue(telecomCall, "IsRedialCall");
    }

    public static boolean getIsRttDialRequest(Call call) {
        return getBooleanValue(call, "RttDialRequest");
    }

    public static boolean getIsTwoPhoneMode(Call call) {
        return getBooleanValue(call, "IsTwoPhoneMode");
    }

    public static boolean getIsVirtualLine(Call call) {
        return getBooleanValue(call, "IsVirtualLine");
    }

    /**
     * Unlike the boolean getters, this entry is numeric. Only text that parses to 1 gives true, so
     * "1" is true, while "true", "2" or a missing entry are false. Parse failures return false
     * without logging.
     */
    public static boolean getIsVoicePartyCall(Call call) {
        String value = getStringValue(call, "IsVoicePartyCall");
        if (value != null) {
            try {
                if (Integer.valueOf(value).intValue() == 1) {
                    return true;
                }
                return false;
            }
            catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean getIsVolteConference(Call call) {
        return getBooleanValue(call, "IsVolteConference");
    }

    /**
     * Returns the raw entry text; it is not parsed into a boolean.
     */
    public static String getIsVolteGroupCall(Call call) {
        return getStringValue(call, "IsVolteGroupCall");
    }

    public static boolean getLineCtrl(Call call) {
        return getBooleanValue(call, "LineCtrl");
    }

    public static String getLineMSISDN(Call call) {
        return getStringValue(call, "LineMSISDN");
    }

    public static String getNameForIMSConference(Call call) {
        return getStringValue(call, "NameForIMSConference");
    }

    public static String getNumberForIMSConference(Call call) {
        return getStringValue(call, "NumberForIMSConference");
    }

    public static String getOutgoingCallMessage(android.telecom.Call telecomCall) {
        return getStringValue(telecomCall, "OutgoingCallMessage");
    }

    /**
     * The key is "OutgoingDialerAnimation", so the method name and the key differ.
     */
    public static boolean getOutgoingFromDialer(Call call) {
        return getBooleanValue(call, "OutgoingDialerAnimation");
    }

    public static String getPostDialString(Call call) {
        return getStringValue(call, "PostDialString");
    }

    public static String getRadOriginalNumber(android.telecom.Call telecomCall) {
        return getStringValue(telecomCall, "RadOriginalNumber");
    }

    public static String getRadOriginalNumber(Call call) {
        return getStringValue(call, "RadOriginalNumber");
    }

    /**
     * No containsKey check is made here: getSerializable returns null for an absent key, so the
     * result is null too. A value that is not a HashMap fails the cast with ClassCastException,
     * which the RuntimeException handler catches, giving null.
     */
    public static HashMap<String, String> getSecCallExtra(Bundle callExtra){
        if (callExtra != null) {
            try {
                HashMap<String, String> secCallExtra =
                        (HashMap<String, String>) callExtra.getSerializable("SecCallExtra");
                return secCallExtra;
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "IllegalArgumentException getSecCallExtra ,", ex);
            } catch (RuntimeException ex) {
                Log.e(TAG, "RuntimeException getSecCallExtra.", ex);
            }
        }
        return null;
    }

    public static HashMap<String, String> getSecCallExtra(android.telecom.Call telecomCall) {
        // Returns null for a null call, or when both the details extras and the intent extras are
        // null.
        if (telecomCall != null) {
            Bundle extras = telecomCall.getDetails().getExtras();
            // The intent extras are used only when the details extras are null, not when the
            // details extras exist but lack the map.
            if (extras == null) {
                Log.d(TAG, "getSecCallExtra: extras is null, so get intent extras...");
                extras = telecomCall.getDetails().getIntentExtras();
            }
            if (extras != null) {
                return getSecCallExtra(extras);
            }
        }
        return null;
    }

    /**
     * Reduces the wrapper to its telecom call; the map is looked up again on every getter call,
     * with no caching.
     */
    public static HashMap<String, String> getSecCallExtra(Call call) {
        if (call != null) {
            return getSecCallExtra(call.getTelecomCall());
        }
        return null;
    }

    public static String getSharedDevice(Call call) {
        return getStringValue(call, "SharedDevice");
    }

    /**
     * Reads the "SimReceiveSlot" entry and defaults to -1 when it is missing or not numeric.
     */
    public static int getSimReceiveId(Call call) {
        return getIntValue(call, "SimReceiveSlot", -1);
    }

    public static boolean getStartPopupServiceWhenMakeCallFromOtherApp(Call call) {
        return getBooleanValue(call, "StartPopupServiceWhenMakeCallFromOtherApp");
    }

    /**
     * Looks up one raw entry for a telecom call. It returns null when the call, the map or the key
     * is absent, logs which of the first two cases applied, and always logs the key with the final
     * value.
     */
    private static String getStringValue(android.telecom.Call telecomCall, String key) {
        String value = null;

        if (telecomCall != null) {
            HashMap<String, String> secCallExtra = getSecCallExtra(telecomCall);

            if (secCallExtra != null) {
                // Entries must be Strings. The implied cast is outside any try, so a value of
                // another type throws ClassCastException to the caller.
                value = secCallExtra.get(key);
            } else {
                Log.d(TAG, "secCallExtra is null");
            }
        } else {
            Log.d(TAG, "telecomCall is null");
        }

        Log.d(TAG, key + " : " + value);
        return value;
    }

    /**
     * Delegates with a null default, so every Call-based getter sees null for any missing piece.
     */
    private static String getStringValue(Call call, String key) {
        return getStringValue(call, key, null);
    }

    private static String getStringValue(Call call, String key, String defaultValue) {
        // defaultValue survives only when the call or its map is null. If the map exists but
        // lacks the key, get() returns null, not the default.
        String value = defaultValue;

        if (call != null) {
            HashMap<String, String> secCallExtra = getSecCallExtra(call);

            if (secCallExtra != null) {
                value = secCallExtra.get(key);
            } else {
                Log.d(TAG, "secCallExtra is null");
            }
        } else {
            Log.d(TAG, "call is null");
        }

        Log.d(TAG, key + " : " + value);
        return value;
    }

    /**
     * Map-based lookup behind getIntValue(HashMap, String); a null map or a missing key gives
     * null.
     */
    private static String getStringValue(HashMap<String, String> secCallExtra, String key) {
        String value = null;

        if (secCallExtra != null) {
            value = secCallExtra.get(key);
        } else {
            Log.d(TAG, "secCallExtra is null");
        }

        Log.d(TAG, key + " : " + value);
        return value;
    }

    public static int getSubNumberId(Call call) {
        return getIntValue(call, "SubNumberId");
    }

    public static String getTelecomCallId(Call call) {
        return getStringValue(call, "TelecomCallId");
    }

    public static String getTouchPoint(Call call) {
        return getStringValue(call, "TouchPoint");
    }

    public static int getTtyType(Call call) {
        return getIntValue(call, "TtyType");
    }

    /**
     * Reads the TTY type from a map the caller already holds, for example one from
     * getSecCallExtra, with 0 as the default.
     */
    public static int getTtyType(HashMap<String, String> secCallExtra) {
        return getIntValue(secCallExtra, "TtyType");
    }

    public static String getTwoPhoneOriginalNumber(Call call) {
        return getStringValue(call, "TwoPhoneOriginalNumber");
    }

    public static boolean getUpdateEmergencyCallstate(Call call) {
        return getBooleanValue(call, "UpdateEmergencyCallstate");
    }

    public static boolean getisDowngradeCall(Call call) {
        return getBooleanValue(call, "isDowngradeCall");
    }

    public static boolean wasVTSpeakerOn(Call call) {
        // The default of 1 means a missing call, map or entry, or unparseable text, counts as
        // speaker on; only a parsed value other than 1, such as "0", gives false.
        return (getIntValue(call, "VTSpeakerState", 1)) == 1;
    }
}
