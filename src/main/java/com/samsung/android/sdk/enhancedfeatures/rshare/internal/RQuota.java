package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQuotaDbHandler;

/**
 * The user's share quota (bytes used and total), kept in the quota table through the process-wide
 * RQuotaDbHandler.
 */
public class RQuota {
    private static RQuotaDbHandler sHandler;

    public static synchronized void init() {
        sHandler = RShareApplication.getRQuotaDbHandler();
    }

    private static synchronized RQuotaDbHandler handler() {
        if (sHandler == null) {
            init();
        }
        return sHandler;
    }

    /** byte_usage, quota, timestamp, last_reset_time and uploaded_file_count, or null. */
    public static Bundle get() {
        return handler().get();
    }

    /**
     * A null argument leaves that value as it is.
     */
    public static void putQuota(Long usage, Long quota) {
        Bundle values = new Bundle();
        if (usage != null) {
            values.putLong("byte_usage", usage);
        }
        if (quota != null) {
            values.putLong("quota", quota);
        }
        values.putLong("timestamp", System.currentTimeMillis());
        Bundle current = handler().get();
        if (current != null) {
            values.putInt("uploaded_file_count", current.getInt("uploaded_file_count", 0));
        }
        handler().put(values);
    }

    public static void resetDb() {
        handler().delete(RQuotaDbHandler.CONTENT_URI, null, null);
    }
}
