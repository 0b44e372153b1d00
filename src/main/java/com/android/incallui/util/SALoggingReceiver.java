/*
 * Handles three broadcast actions and forwards each as an analytics event through
 * SALogging.sendSAEventLog. onReceive dispatches on the action. Each handler takes a fixed screen
 * id from a string resource and the event name from the extraFeatureId extra, and sends nothing
 * when that name is missing or empty. Only the report handler also reads extraDetail and
 * extraValue to choose among three sendSAEventLog overloads.
 */
package com.android.incallui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.R;

public class SALoggingReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "SALoggingReceiver";

    private static final String ACTION_REPORT_NUMBER_LOGGING =
            "com.samsung.android.incallui.ACTION_REPORT_NUMBER_LOGGING";
    private static final String ACTION_BLOCK_NUMBER_LOGGING =
            "com.samsung.android.incallui.ACTION_BLOCK_NUMBER_LOGGING";
    private static final String ACTION_MISSED_CALL_LOGGING =
            "com.samsung.android.incallui.ACTION_MISSED_CALL_LOGGING";

    /**
     * Keys read from the broadcast bundle; extraValue is read as a long, with -1 meaning absent.
     */
    private static final String extraFeatureId = "extraFeatureId";
    private static final String extraDetail = "extraDetail";
    private static final String extraValue = "extraValue";

    public static Context getContext() {
        return InCallApp.getInstance().getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        log("SALoggingReceiver#onReceive(). Intent: " + intent);

        String action = intent.getAction();

        // Unknown actions fall to default and are dropped.
        switch(action) {
            case ACTION_REPORT_NUMBER_LOGGING:
                reportNumberLogging(intent.getExtras());
                break;
            case ACTION_BLOCK_NUMBER_LOGGING:
                blockNumberLogging(intent.getExtras());
                break;
            case ACTION_MISSED_CALL_LOGGING:
                missedCallLogging(intent.getExtras());
                break;
            default:
                break;
        }
    }

    /**
     * get String from the application context
     */
    public static String getString(int id) {
        return getContext().getString(id);
    }

    private static void log(String string) {
        Log.d(LOG_TAG, string);
    }

    /**
     * Picks the overload by event name. The spam-type event carries extraDetail, and the report
     * event carries extraValue when it is not -1. Every other name, and a report without a value,
     * is sent with the name only.
     */
    private void reportNumberLogging(Bundle bundle) {
        String screenId = getString(R.string.Report_voice_number);
        String eventName = bundle.getString(extraFeatureId);
        long eventValue = bundle.getLong(extraValue, -1);
        String descriptionId = bundle.getString(extraDetail);

        if (!TextUtils.isEmpty(eventName)) {
            if (eventName.equals(getString(R.string.Select_spam_type))) {
                SALogging.sendSAEventLog(screenId, eventName, descriptionId);
            } else if (eventName.equals(getString(R.string.Report_number)) &&
                    eventValue != -1) {
                SALogging.sendSAEventLog(screenId, eventName, eventValue);
            } else {
                SALogging.sendSAEventLog(screenId, eventName);
            }
        }
    }

    /**
     * Sends the event under the block-number popup screen; no detail or value is read.
     */
    private void blockNumberLogging(Bundle bundle) {
        String screenId = getString(R.string.Block_number_popup);
        String eventName = bundle.getString(extraFeatureId);

        if (!TextUtils.isEmpty(eventName)) {
            SALogging.sendSAEventLog(screenId, eventName);
        }
    }

    /**
     * Same shape as blockNumberLogging, under the missed-call notification screen.
     */
    private void missedCallLogging(Bundle bundle) {
        String screenId = getString(R.string.Missed_call_notification);
        String eventName = bundle.getString(extraFeatureId);

        if (!TextUtils.isEmpty(eventName)) {
            SALogging.sendSAEventLog(screenId, eventName);
        }
    }
}
