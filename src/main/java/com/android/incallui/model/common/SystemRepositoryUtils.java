/*
 * Wraps a SystemDataSource to fetch resource strings and to decide from the current notification
 * interruption filter whether Do Not Disturb is in effect.
 */
package com.android.incallui.model.common;

import android.app.NotificationManager;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.notificationmanager.NotificationManagerModel;

import java.util.Optional;

public class SystemRepositoryUtils {
    private static final String TAG = "SystemRepositoryUtils";

    private SystemRepositoryUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static String getString(SystemDataSource dataSource, int resId) {
        // 0 is the null resource id, so it short-circuits to null without touching the data
        // source; a null data source also yields null.
        if (resId == 0) return null;
        return Optional.ofNullable(dataSource)
                .map(d -> d.getString(resId))
                .orElse(null);
    }

    public static boolean isDoNotDisturbMode(SystemDataSource systemDataSource) {
        // With no notification manager model, the filter falls back to UNKNOWN, which maps to
        // false.
        int interruptionFilter = systemDataSource.getNotificationManagerModel()
                .map(NotificationManagerModel::getCurrentInterruptionFilter)
                .orElse(NotificationManager.INTERRUPTION_FILTER_UNKNOWN);

        Logger.dbg(TAG, "isDoNotDisturbMode"
                + " - getCurrentInterruptionFilter - " + interruptionFilter);

        // NONE, PRIORITY and ALARMS all restrict interruptions and count as Do Not Disturb; ALL
        // and UNKNOWN do not.
        return interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE
                || interruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY
                || interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS;
    }
}
