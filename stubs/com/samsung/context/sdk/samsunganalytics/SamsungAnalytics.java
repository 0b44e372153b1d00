/*
 * Stand-in for the analytics SDK's com.samsung.context.sdk.samsunganalytics.SamsungAnalytics:
 * an analytics service is not rebuilt here. Logs sent after setConfiguration are written to the
 * device log only.
 */
package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/**
 * getInstance throws until setConfiguration has run; each configuration replaces the shared
 * instance, and sendLog logs the tracking id and fields, then returns 0.
 */
public class SamsungAnalytics {
    private static final String TAG = "SamsungAnalytics";
    private static SamsungAnalytics sInstance;

    private final Configuration mConfiguration;

    private SamsungAnalytics(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static synchronized SamsungAnalytics setConfiguration(Application application,
            Configuration configuration) {
        if (application == null || configuration == null) {
            throw new IllegalArgumentException("application and configuration are needed");
        }
        sInstance = new SamsungAnalytics(configuration);
        return sInstance;
    }

    public static synchronized SamsungAnalytics getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SamsungAnalytics is not configured");
        }
        return sInstance;
    }

    public int sendLog(Map<String, String> log) {
        Log.i(TAG, mConfiguration.getTrackingId() + " " + log);
        return 0;
    }
}
