/*
 * Reads typed values from a call's extras Bundle, falling back to defaults, and compares two
 * extras bundles. getCallExtra fetches the Bundle from a telecom Call or from the app's Call
 * wrapper, and each public accessor goes through getStringValue or getIntValue. Those helpers
 * return the given default when the bundle is null or the key is absent, so callers never need a
 * null check. Several flags are stored as the strings "true" and "false" rather than as booleans.
 */
package com.android.incallui.util;

import android.os.Bundle;
import android.telecom.Call;

import java.util.Iterator;
import java.util.Set;

public class CallExtraParser {
    public static final String TAG = "CallExtraParser";

    private static final String EXTRA_CONNECTION_ID = "connection_id";

    private static final String EXTRA_CVO_ENABLE = "cvoenable";
    private static final String EXTRA_RESOLUTION = "resolution";
    private static final String EXTRA_SESSION_ID = "sessionId";
    private static final String EXTRA_HD_ICON = "hdicon";
    private static final String EXTRA_PARTICIPANT = "mtconference";
    private static final String EXTRA_RADIO_TECH = "radiotech";
    private static final String EXTRA_VIDEO_CRBT = "videoCRBT";
    private static final String EXTRA_AUDIO_CODEC = "audio_codec";
    private static final String EXTRA_CALL_DOMAIN = "call_domain";
    private static final String EXTRA_CALL_TYPE = "call_type";
    private static final String EXTRA_LINEMSISDN = "linemsisdn";

    /**
     * Returned by getConnectionId when no connection id is present.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * Bundles are equal when both are null, or when they have the same size, the same keys and
     * equal values per key as judged by equals. Array values compare by identity, so two bundles
     * holding equal-content arrays count as different.
     */
    public static boolean areSame(Bundle b1, Bundle b2) {
        // both are null.
        if (b1 == null && b2 == null) {
            return true;
        }
        // one of them is null.
        if (b1 == null || b2 == null) {
            return false;
        }

        // both are not null. compare each other.
        if (b1.size() != b2.size()) {
            return false;
        }

        Set<String> keySet1 = b1.keySet();
        Set<String> keySet2 = b2.keySet();

        // With equal sizes, a one-way containsAll is enough to prove the key sets are equal.
        if (!keySet1.containsAll(keySet2)) {
            return false;
        }

        String key;
        Object o1;
        Object o2;
        Iterator<String> it = keySet1.iterator();

        while (it.hasNext()) {
            key = it.next();
            o1 = b1.get(key);
            // A present key mapped to null matches only a null in the other bundle.
            if (o1 != null) {
                o2 = b2.get(key);
                if (!o1.equals(o2)) {
                    return false;
                }
            } else {
                o2 = b2.get(key);
                if (o2 != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String getAudioCodec(Bundle b) {
        // Defaults to "AMR-NB" when the extra is absent.
        return getStringValue(b, EXTRA_AUDIO_CODEC, "AMR-NB");
    }

    /**
     * Bundle.getBoolean also returns the default when the stored value is not a boolean.
     */
    private static boolean getBooleanValue(Bundle b, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (b != null) {
            if (b.containsKey(key)) {
                value = b.getBoolean(key, defaultValue);
            }
        }
        return value;
    }

    /**
     * Returns null when the call, its details or its extras are missing.
     */
    public static Bundle getCallExtra(Call call) {
        Bundle b = null;
        if (call != null) {
            if (call.getDetails() != null) {
                b = call.getDetails().getExtras();
            }
        }
        return b;
    }

    /**
     * Delegates to the telecom overload using the wrapped call.
     */
    public static Bundle getCallExtra(com.android.incallui.Call call) {
        Bundle b = null;
        if (call != null) {
            b = getCallExtra(call.getTelecomCall());
        }
        return b;
    }

    public static int getCallType(Bundle bundle) {
        // A value of 0 stands for both "absent" and a stored 0.
        return getIntValue(bundle, EXTRA_CALL_TYPE, 0);
    }

    public static String getConnectionId(Bundle b) {
        return getStringValue(b, EXTRA_CONNECTION_ID, UNKNOWN);
    }

    public static int getDomain(Bundle bundle) {
        return getIntValue(bundle, EXTRA_CALL_DOMAIN, 0);
    }

    private static int getIntValue(Bundle b, String key, int defaultValue) {
        int value = defaultValue;
        if (b != null) {
            if (b.containsKey(key)) {
                value = b.getInt(key, defaultValue);
            }
        }
        return value;
    }

    public static String getLineMSISDN(Bundle b) {
        return getStringValue(b, EXTRA_LINEMSISDN, null);
    }

    public static String getRadioTech(Bundle b) {
        return getStringValue(b, EXTRA_RADIO_TECH, null);
    }

    /**
     * Returns -1 when the id is absent or empty; "12" gives 12. Non-numeric text throws
     * NumberFormatException to the caller.
     */
    public static int getSessionId(Bundle b) {
        int sessionId = -1;
        String strSesId = getStringValue(b, EXTRA_SESSION_ID, "");
        if (strSesId != null && strSesId.length() > 0) {
            sessionId = Integer.parseInt(strSesId);
        }
        return sessionId;
    }

    /**
     * Bundle.getString with a default returns that default when the stored value is null or is not
     * a String.
     */
    private static String getStringValue(Bundle b, String key, String defaultValue) {
        String value = defaultValue;
        if (b != null) {
            if (b.containsKey(key)) {
                value = b.getString(key, defaultValue);
            }
        }
        return value;
    }

    /**
     * @return the video CRBT extra, or null if it is absent or empty.
     */
    public static String getVideoCrbt(Bundle b) {
        String value = null;
        // An empty default lets absent and empty values both collapse to null below.
        String videoCRBT = getStringValue(b, EXTRA_VIDEO_CRBT, "");
        if (videoCRBT != null && videoCRBT.length() > 0) {
            value = videoCRBT;
        }
        return value;
    }

    public static String getVideoResolution(Bundle b) {
        return getStringValue(b, EXTRA_RESOLUTION, "hd");
    }

    public static boolean hasDomainExtra(Bundle b) {
        // A stored domain of 0 counts as having no domain extra.
        return getDomain(b) != 0;
    }

    public static boolean hasHDIcon(Bundle b) {
        // Only the exact, case-sensitive string "true" counts.
        return "true".equals(getStringValue(b, EXTRA_HD_ICON, "false"));
    }

    public static boolean isCVOEnabled(Bundle b) {
        // Unlike the other flags, this one defaults to enabled, and any stored value other than
        // "true" disables it.
        return "true".equals(getStringValue(b, EXTRA_CVO_ENABLE, "true"));
    }

    public static boolean isParticipant(Bundle b) {
        return "true".equals(getStringValue(b, EXTRA_PARTICIPANT, "false"));
    }

}
