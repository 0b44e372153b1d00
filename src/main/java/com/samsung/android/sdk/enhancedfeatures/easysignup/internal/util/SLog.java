/*
 * Sends feature-usage records as broadcasts to a fixed package, but only while FloatingFeatureRef
 * reports survey mode on. The enabled flag, the app id (this app's package name) and the context
 * are set at class load from CommonApplication, and init recomputes all three from another
 * context. Each single overload builds a ContentValues with app id and feature, plus an optional
 * extra and value, and sends it under the "data" extra. While disabled, no overload sends
 * anything.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.FloatingFeatureRef;

public class SLog {
    private static final String ACTION_SURVEY = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    private static final String ENABLE_SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_DATA = "data";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_FEATURE = "feature";
    public static final String KEY_VALUE = "value";
    public static final String PACKAGE_SURVEY = "com.samsung.android.providers.context";
    private static final String TAG = SLog.class.getSimpleName();
    private static String mAppId;
    private static Boolean mEnabled = Boolean.valueOf(false);
    /**
     * Static field initializers run in textual order before the static block, so this context is
     * already set when the block reads its package name.
     */
    private static Context mContext = CommonApplication.getContext();

    static {
        mEnabled = Boolean.valueOf(FloatingFeatureRef.isSurveyModeEnabled());
        mAppId = mContext.getPackageName();
    }

    /**
     * Recomputes the flag as well as the context, so survey mode is re-read each time init runs.
     */
    public static void init(Context context) {
        mContext = context;
        mEnabled = Boolean.valueOf(FloatingFeatureRef.isSurveyModeEnabled());
        mAppId = mContext.getPackageName();
    }

    private static void send(ContentValues values) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SURVEY);
        intent.setPackage(PACKAGE_SURVEY);
        intent.putExtra(KEY_DATA, values);
        // The explicit package limits delivery to that one package; no receiver permission is
        // required.
        mContext.sendBroadcast(intent);
    }

    public static void single(String feature) {
        if (mEnabled.booleanValue()) {
            ContentValues values = new ContentValues();
            values.put(KEY_APP_ID, mAppId);
            values.put(KEY_FEATURE, feature);
            send(values);
        }
    }

    /**
     * Only this overload logs, on both the sending and the disabled path.
     */
    public static void single(String feature, String extra) {
        if (mEnabled.booleanValue()) {
            SDKLog.d(TAG, "SLog.single(" + feature + ", " + extra + ")", "single2");
            ContentValues values = new ContentValues();
            values.put(KEY_APP_ID, mAppId);
            values.put(KEY_FEATURE, feature);
            values.put(KEY_EXTRA, extra);
            send(values);
            return;
        }
        SDKLog.d(TAG, "LOG disabled", "single2");
    }

    public static void single(String feature, String extra, long value) {
        if (mEnabled.booleanValue()) {
            ContentValues values = new ContentValues();
            values.put(KEY_APP_ID, mAppId);
            values.put(KEY_FEATURE, feature);
            values.put(KEY_EXTRA, extra);
            // The value is stored as a Long entry under "value".
            values.put(KEY_VALUE, Long.valueOf(value));
            send(values);
        }
    }
}
