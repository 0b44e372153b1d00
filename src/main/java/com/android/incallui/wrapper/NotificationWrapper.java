/*
 * Supplies the SEM_FLAG_HIDE_NOTIFICATION_ICON flag value, read once by reflection from a public
 * static field of Notification when the class loads; if that read fails, the default of 2 stays.
 */
package com.android.incallui.wrapper;

import android.app.Notification;
import android.util.Log;

public class NotificationWrapper {

    private static final String TAG = "NotificationWrapper";

    public static int SEM_FLAG_HIDE_NOTIFICATION_ICON = 2;
    static {
        try {
            SEM_FLAG_HIDE_NOTIFICATION_ICON = (Integer) Notification.class.getField(
                    "SEM_FLAG_HIDE_NOTIFICATION_ICON").get(null);
        } catch (Exception e) {
            Log.e(TAG, "SEM_FLAG_HIDE_NOTIFICATION_ICON: " + e);
        }
    }
}
