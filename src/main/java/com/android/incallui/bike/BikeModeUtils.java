/*
 * Stores and reads bike-mode state as 0/1 integers in the Android settings tables, so the values
 * persist outside this process. Every accessor does nothing, or returns false or 0, unless the
 * "bike_mode" feature is present. Reads default to 0 when a key is absent, and only the exact
 * value 1 counts as true. Some flags live in Settings.System (on, bike call, outgoing call, call
 * type) and others in Settings.Secure (bike mode, call answered, outgoing-call handled), so each
 * getter must read the same table its setter writes.
 */
package com.android.incallui.bike;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;

public class BikeModeUtils {
    public static final int BIKE_MODE_MISSED_CALL = 5;
    public static final int BIKE_MODE_URGENT_ANSWERED_REJECTED_CALL = 7;
    public static final int BIKE_MODE_URGENT_MISSED_CALL = 6;
    private static final String LOG_TAG = "BikeModeUtils";

    /**
     * The private constructor blocks instantiation, so the class holds only static helpers.
     */
    private BikeModeUtils() {
    }

    public static void setBikeModeOn(boolean onOff) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            Log.v(LOG_TAG, new StringBuilder("setBikeModeOn: ").append(onOff).toString());
            // The boolean is stored as 1 or 0. The putInt result is ignored, so a failed write
            // goes unreported.
            Settings.System.putInt(context.getContentResolver(), "isBikeModeOn", onOff ? 1 : 0);
        }
    }

    public static boolean isBikeModeOn() {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            boolean enabled;
            // An unset key reads as 0, meaning off. A stored value other than 1, such as 2, also
            // reads as false.
            int bikeModeOn = Settings.System.getInt(InCallApp.getInstance().getApplicationContext()
                    .getContentResolver(), "isBikeModeOn", 0);
            StringBuilder append = new StringBuilder("isBikeModeOn: ");
            if (bikeModeOn == 1) {
                enabled = true;
            } else {
                enabled = false;
            }
            Log.v(LOG_TAG, append.append(enabled).toString());
            if (bikeModeOn == 1) {
                return true;
            }
        }
        return false;
    }

    public static void setBikeModeCall(boolean onOff) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Log.v(LOG_TAG, new StringBuilder("setBikeModeCall: ").append(onOff).toString());
            // This takes the content resolver from InCallApp directly, whereas most other
            // accessors go through its application context.
            Settings.System.putInt(InCallApp.getInstance().getContentResolver(), "isBikeCall",
                    onOff ? 1 : 0);
        }
    }

    public static boolean isBikeCall() {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            boolean enabled;
            int bikeModeCall = Settings.System.getInt(InCallApp.getInstance().getApplicationContext()
                    .getContentResolver(), "isBikeCall", 0);
            StringBuilder append = new StringBuilder("isBikeCall: ");
            if (bikeModeCall == 1) {
                enabled = true;
            } else {
                enabled = false;
            }
            Log.v(LOG_TAG, append.append(enabled).toString());
            if (bikeModeCall == 1) {
                return true;
            }
        }
        return false;
    }

    public static void setBikeModeOutgoingCall(boolean onOff) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Log.v(LOG_TAG, new StringBuilder("setBikeModeOutgoingCall: ").append(onOff).toString());
            // The outgoing-call flag is stored in Settings.System, beside isBikeModeOn and
            // isBikeCall.
            Settings.System.putInt(InCallApp.getInstance().getContentResolver(), "isBikeModeOutgoingCall",
                    onOff ? 1 : 0);
        }
    }

    public static boolean isBikeModeOutgoingCall() {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            boolean enabled;
            int bikeModeOutgoingCall = Settings.System.getInt(InCallApp.getInstance()
                    .getApplicationContext().getContentResolver(), "isBikeModeOutgoingCall", 0);
            StringBuilder append = new StringBuilder("isBikeModeOutgoingCall: ");
            if (bikeModeOutgoingCall == 1) {
                enabled = true;
            } else {
                enabled = false;
            }
            Log.v(LOG_TAG, append.append(enabled).toString());
            if (bikeModeOutgoingCall == 1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBikeMode() {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            boolean enabled;
            // This flag lives in Settings.Secure, unlike isBikeModeOn in Settings.System. The two
            // are separate keys and can disagree.
            int bikeMode = Settings.Secure.getInt(InCallApp.getInstance().getApplicationContext()
                    .getContentResolver(), "isBikeMode", 0);
            StringBuilder append = new StringBuilder("isBikeMode: ");
            if (bikeMode == 1) {
                enabled = true;
            } else {
                enabled = false;
            }
            Log.v(LOG_TAG, append.append(enabled).toString());
            if (bikeMode == 1) {
                return true;
            }
        }
        return false;
    }

    public static void setBikeMode(boolean onOff) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            Log.v(LOG_TAG, new StringBuilder("setBikeMode: ").append(onOff).toString());
            Settings.Secure.putInt(context.getContentResolver(), "isBikeMode", onOff ? 1 : 0);
        }
    }

    public static boolean isBikeCallAnswered() {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            boolean enabled;
            // BikeModeTimer's mute expiry hangs up only while this reads false and isBikeModeOn
            // reads true.
            int bikeCallAnswered = Settings.Secure.getInt(InCallApp.getInstance().getApplicationContext()
                    .getContentResolver(), "isBikeCallAnswered", 0);
            StringBuilder append = new StringBuilder("isBikeCallAnswered: ");
            if (bikeCallAnswered == 1) {
                enabled = true;
            } else {
                enabled = false;
            }
            Log.v(LOG_TAG, append.append(enabled).toString());
            if (bikeCallAnswered == 1) {
                return true;
            }
        }
        return false;
    }

    public static void setBikeCallAnswered(boolean onOff) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Log.v(LOG_TAG, new StringBuilder("setBikeCallAnswered: ").append(onOff).toString());
            // The flag is written to Settings.Secure, the same table isBikeCallAnswered reads.
            Settings.Secure.putInt(InCallApp.getInstance().getContentResolver(), "isBikeCallAnswered",
                    onOff ? 1 : 0);
        }
    }

    public static void setBikeModeCallType(int type) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            Log.v(LOG_TAG, new StringBuilder("setBikeModeCallType: ").append(type).toString());
            // The type is stored exactly as given, with no range check.
            Settings.System.putInt(context.getContentResolver(), "bikeModeCallType", type);
        }
    }

    public static int getBikeModeCallType() {
        int callType = 0;
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            // The gate is the Secure isBikeMode flag, while the value itself is read from
            // Settings.System. Example: with 5 stored and isBikeMode at 0, the method returns 0.
            if (isBikeMode()) {
                callType = Settings.System.getInt(context.getContentResolver(), "bikeModeCallType", 0);
            }
            Log.v(LOG_TAG, new StringBuilder("getBikeModeCallType = ").append(callType).toString());
        }
        return callType;
    }

    public static void setIsBMOutCallHandled(int type) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            Log.v(LOG_TAG, new StringBuilder("setIsBMOutCallHandled: ").append(type).toString());
            // Unlike the boolean setters, this writes the given int unchanged into
            // Settings.Secure.
            Settings.Secure.putInt(context.getContentResolver(), "isBMOutCallHandled", type);
        }
    }
}
