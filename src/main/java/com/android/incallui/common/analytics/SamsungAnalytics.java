/*
 * Forwards in-call UI events to the SamsungAnalytics SDK singleton, each tagged with a screen ID
 * and an event name, and optionally a numeric value or a "det" detail dimension. Each overload
 * drops the event when either ID is empty. Otherwise it logs the event through Logger, then builds
 * and sends it inside a try block, so an SDK exception is logged rather than thrown to the caller.
 */
package com.android.incallui.common.analytics;

import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;

import java.util.HashMap;
import java.util.Map;

public class SamsungAnalytics {
    private static final String TAG = "SamsungAnalytics";

    public static void eventLog(String screenID, String eventName) {
        // Both IDs are required: a null or empty screen ID or event name sends nothing and logs
        // nothing.
        if (TextUtils.isEmpty(screenID) || TextUtils.isEmpty(eventName)) {
            return;
        }
        Logger.eng(TAG, "eventLog, screenID : " + screenID +
                ", eventName : " + eventName);
        // Any Exception from the builder, getInstance or sendLog is caught and logged here, so a
        // failed send does not propagate to the calling code.
        try {
            com.samsung.context.sdk.samsunganalytics.SamsungAnalytics.getInstance().sendLog(
                    new LogBuilders.EventBuilder()
                            .setScreenView(screenID)
                            .setEventName(eventName)
                            .build());
        } catch (Exception e) {
            Logger.e(TAG, "eventLog exception" + e);
        }
    }

    public static void eventLog(String screenID, String eventName, boolean value) {
        // Maps true to 1 and false to 0 and reuses the long overload, e.g. eventLog(s, e, true)
        // sends event value 1L.
        eventLog(screenID, eventName, (value) ? 1L : 0L);
    }

    public static void eventLog(String screenID, String eventName, long value) {
        if (TextUtils.isEmpty(screenID) || TextUtils.isEmpty(eventName)) {
            return;
        }
        Logger.eng(TAG, "eventLog, screenID : " + screenID +
                ", eventName : " + eventName + ", value : " + value);
        try {
            com.samsung.context.sdk.samsunganalytics.SamsungAnalytics.getInstance().sendLog(
                    new LogBuilders.EventBuilder()
                            .setScreenView(screenID)
                            .setEventName(eventName)
                            .setEventValue(value)
                            .build());
        } catch (Exception e) {
            Logger.e(TAG, "eventLog(value) exception" + e);
        }
    }

    public static void eventLog(String screenID, String eventName, String det) {
        if (TextUtils.isEmpty(screenID) || TextUtils.isEmpty(eventName)) {
            return;
        }
        // The detail travels as a one-entry dimension map under the key "det". Unlike the two IDs,
        // det itself is not checked for emptiness before sending.
        Map<String, String> dimension = new HashMap<String, String>();
        dimension.put("det", det);
        Logger.eng(TAG, "eventLog, screenID : " + screenID +
                ", eventName : " + eventName + ", detail : " + det);
        try {
            com.samsung.context.sdk.samsunganalytics.SamsungAnalytics.getInstance().sendLog(
                    new LogBuilders.EventBuilder()
                            .setScreenView(screenID)
                            .setEventName(eventName)
                            .setDimension(dimension)
                            .build());
        } catch (Exception e) {
            Logger.e(TAG, "eventLog(detail) exception" + e);
        }
    }
}
