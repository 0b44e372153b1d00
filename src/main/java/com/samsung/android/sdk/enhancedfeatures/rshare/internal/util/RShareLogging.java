/*
 * Reports usage events by broadcasting a survey intent whose "data" extra is a ContentValues
 * holding the app id, a feature name and optional extra and value fields. Nothing is sent unless
 * survey mode is reported enabled. The static initializer reads survey mode and the package name
 * from the RShareApplication context when the class first loads, and init can later swap in
 * another context and re-read both. The send helpers at the end all report under FEATURE, with a
 * fixed event name as extra.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.FloatingFeatureRef;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;

public class RShareLogging {
    private static final String TAG = RShareLogging.class.getSimpleName();

    public static final String FEATURE = "RSHR";

    private static final String CONTACT_GROUP = "Contacts_group";
    private static final String CONTACT_PERSONAL = "Contacts_personal";
    private static final String RECENT_PERSONAL = "Recent_personal";
    private static final String RECENT_GROUP = "Recent_group";
    private static final String CONFIRM_POPUP = "Confirm_popup";
    private static final String CHECK_WIFI = "Check_wifi";
    private static final String DISMISS_NOTIFICATION = "Dismiss_notification";
    private static final String RECEIVE_NOTIFICATION = "Receive_notification";
    private static final String ACTION_SERVEY
            = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";

    /**
     * Boxed flag, read on class load and again on each init; each public send checks it before
     * building values.
     */
    private static Boolean mEnabled = false;
    private static Context mContext = RShareApplication.getContext();

    private static String mAppId;

    static {
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = mContext.getPackageName();
    }

    public static void init(Context context) {
        RShareLogging.mContext = context;
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = RShareLogging.mContext.getPackageName();
    }

    /**
     * setPackage limits delivery to receivers in that one package.
     */
    private static void send(ContentValues values) {
        Intent it = new Intent();
        it.setAction(ACTION_SERVEY);
        it.putExtra("data", values);
        it.setPackage("com.samsung.android.providers.context");
        mContext.sendBroadcast(it);
    }

    public static void send(String feature) {
        if (mEnabled) {
            ContentValues values = new ContentValues();
            values.put("app_id", mAppId);
            values.put("feature", feature);
            send(values);
        }
    }

    /**
     * The only send variant that logs, covering both the payload and the disabled case.
     */
    public static void send(String feature, String extra) {
        if (mEnabled) {
            RLog.d("send(" + feature + ", " + extra + ")", TAG);
            ContentValues values = new ContentValues();
            values.put("app_id", mAppId);
            values.put("feature", feature);
            values.put("extra", extra);
            send(values);
        } else {
            RLog.d("LOG disabled", TAG);
        }
    }

    /**
     * Adds a numeric value, stored as a long, alongside the extra.
     */
    public static void send(String feature, String extra, long value) {
        if (mEnabled) {
            ContentValues values = new ContentValues();
            values.put("app_id", mAppId);
            values.put("feature", feature);
            values.put("extra", extra);
            values.put("value", value);
            send(values);
        }
    }

    public static void sendCheckWifi() {
        RShareLogging.send(FEATURE, CHECK_WIFI);
    }

    public static void sendConfirmPopup() {
        RShareLogging.send(FEATURE, CONFIRM_POPUP);
    }

    public static void sendContactGroup() {
        RShareLogging.send(FEATURE, CONTACT_GROUP);
    }

    public static void sendContactPersonal() {
        RShareLogging.send(FEATURE, CONTACT_PERSONAL);
    }

    public static void sendDismissNotification() {
        RShareLogging.send(FEATURE, DISMISS_NOTIFICATION);
    }

    public static void sendReceiveNotification() {
        RShareLogging.send(FEATURE, RECEIVE_NOTIFICATION);
    }

    public static void sendRecentGroup() {
        RShareLogging.send(FEATURE, RECENT_GROUP);
    }

    public static void sendRecentPersonal() {
        RShareLogging.send(FEATURE, RECENT_PERSONAL);
    }
}
