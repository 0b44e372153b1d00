/*
 * Reads flags and values out of the String-to-String map that IncallUI call extras carry under the
 * "SecCallExtra" key. getSecCallExtra pulls the map out of a Bundle, or out of a Call through
 * CallExtraParser, and the public accessors take that map and read one entry each. The map is
 * passed in by the caller, so the class keeps no state of its own. A missing map or key gives a
 * fixed default: an empty string for text, or false for flags.
 */
package com.android.incallui.util;

import android.os.Bundle;

import com.android.incallui.Call;
import com.android.incallui.Log;

import java.util.HashMap;

/**
 * Parse the SecCallExtra map carried in the call extras passed to IncallUI.
 */
public class SecCallExtraParser {
    /**
     * Bundle key for the serialized map; getSecCallExtra(Bundle) reads it, and every public
     * accessor below reads one entry of the result.
     */
    private static final String KEY = "SecCallExtra";
    public static final String SEC_EXTRA_HOLD_ON_BY_OTHER_PARTY = "IsHoldedByTheOtherParty";
    public static final String IMS_CONFERENCE = "IMSConferenceCall";
    public static final String EXTRA_LINEMSISDN = "LineMSISDN";
    public static final String EXTRA_ISMULTIPARTY = "IsMultiparty";
    public static final String VOLTE_CONFERENCE = "IsVolteConference";
    public static final String TAG = "SecCallExtraParser";

    /**
     * Compares 2 hash maps for equality
     */
    private static boolean areSame(
            final HashMap<String, String> lhs, final HashMap<String, String> rhs) {

        // Two null maps count as equal and a null map never equals a non-null one; two non-null
        // maps are compared entry by entry through HashMap.equals.
        if ((lhs == null) && (rhs == null)) {
            return true;
        } else if ((lhs != null) && (rhs != null)) {
            return lhs.equals(rhs);
        }
        return false;
    }

    /**
     * Parses the entry as a decimal int and falls back to orgDefValue when the map or key is
     * missing or the text does not parse; for example "42" gives 42, while "4.2" is logged and
     * gives orgDefValue.
     */
    private static int getIntValue(HashMap<String, String> data, String key, int orgDefValue) {
        int intVal = orgDefValue;
        String strVal = getStringValue(data, key, String.valueOf(intVal));
        // strVal is null only when the map holds the key mapped to null, because a missing key
        // yields the stringified default instead.
        if (strVal != null) {
            try {
                intVal = Integer.valueOf(strVal);
            } catch (NumberFormatException ex) {
                Log.d(TAG, "NumberFormatException");
            }
        }
        return intVal;
    }

    /**
     * Gets the data for the key, or the default value if the key is not present.
     */
    private static String getStringValue(
            final HashMap<String, String> data, final String key, final String defValue) {

        // containsKey is checked first, so a key stored with a null value returns null rather than
        // defValue.
        if (data != null && data.containsKey(key)) {
            return data.get(key);
        }
        return defValue;
    }

    /**
     * Returns whether SEC_EXTRA_HOLD_ON_BY_OTHER_PARTY is set to "1".
     */
    public static boolean isHoldOnByTheOtherParty(final HashMap<String, String> data) {

        // Only the exact text "1" counts; "true", "01", a missing key and a null map all give
        // false.
        String getValue = getStringValue(data, SEC_EXTRA_HOLD_ON_BY_OTHER_PARTY, "");
        return "1".equals(getValue);
    }

    /**
     * Gets the Line MSISDN for the call, or an empty string if not present.
     */
    public static String getLineMSISDN(HashMap<String, String> data) {
        return getStringValue(data, EXTRA_LINEMSISDN, "");
    }

    /**
     * Gets the VOLTE_CONFERENCE flag for the call, false if not present.
     */
    public static boolean isVolteConferenceCall(HashMap<String, String> data) {
        boolean isLteConference = false;
        // Boolean.valueOf yields true only for "true" in any letter case, so "1", "yes" or a
        // missing entry (default "false") all give false.
        String strLteConference = getStringValue(data, VOLTE_CONFERENCE, String.valueOf(false));
        try {
            isLteConference = Boolean.valueOf(strLteConference);
        } catch (Exception e) {
            Log.e(TAG, "getBooleanValue call ", e);
        }
        return isLteConference;
    }

    /**
     * Gets the EXTRA_ISMULTIPARTY flag for the call, false if not present.
     */
    public static boolean isMultiparty(HashMap<String, String> data) {
        boolean isMultiparty = false;
        // Same parsing rule as isVolteConferenceCall: only "true" in any letter case gives true.
        String strMultiparty = getStringValue(data, EXTRA_ISMULTIPARTY, String.valueOf(false));
        try {
            isMultiparty = Boolean.valueOf(strMultiparty);
        } catch (Exception e) {
            Log.e(TAG, "isMultiparty getBooleanValue call ", e);
        }
        return isMultiparty;
    }

    /**
     * Gets the IMS_CONFERENCE flag for the call, false if not present.
     */
    public static boolean isIMSConferenceCall(HashMap<String, String> data) {
        boolean isImsConferenceCall = false;
        // Same rule again: a missing IMS_CONFERENCE entry falls back to "false".
        String strImsConferenceCall = getStringValue(data, IMS_CONFERENCE, String.valueOf(false));
        try {
            isImsConferenceCall = Boolean.valueOf(strImsConferenceCall);
        } catch (Exception e) {
            Log.e(TAG, "getBooleanValue call ", e);
        }
        return isImsConferenceCall;
    }

    /**
     * Returns null when the bundle is null or lacks the key. Otherwise the stored Serializable is
     * cast to HashMap; a value of another type throws ClassCastException, which the
     * RuntimeException handler logs before null is returned. Entry types are not checked by this
     * cast.
     */
    public static HashMap<String, String> getSecCallExtra(Bundle callExtra){
        if (callExtra != null && callExtra.containsKey(KEY)) {
            try {
                HashMap<String, String> secCallExtra =
                        (HashMap<String, String>) callExtra.getSerializable(KEY);
                return secCallExtra;
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "IllegalArgumentException getSecCallExtra ,", ex);
            } catch (RuntimeException ex) {
                Log.e(TAG, "RuntimeException getSecCallExtra ,", ex);
            }
        }
        return null;
    }

    /**
     * Resolves the Bundle through CallExtraParser and reuses the Bundle overload, so a null Bundle
     * from that step ends as null here too.
     */
    public static HashMap<String, String> getSecCallExtra(Call call) {
        Bundle extras = CallExtraParser.getCallExtra(call);
        return getSecCallExtra(extras);
    }
}
