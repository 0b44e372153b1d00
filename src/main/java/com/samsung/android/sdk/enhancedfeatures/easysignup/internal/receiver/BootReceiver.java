/*
 * Restarts the periodic heartbeat and policy tasks when a broadcast arrives. This happens only if
 * EnhancedFeatures can be obtained and an account id is stored for the current SIM's IMSI. The
 * heartbeat resumes at its stored due time while that time is still ahead; the policy fetch is
 * always requested at once. On Android O and later, any immediate start goes through an alarm set
 * for the current time instead of a direct service start.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

public class BootReceiver extends BroadcastReceiver {
    private final static String TAG = BootReceiver.class.getSimpleName();

    /**
     * Restarts heartbeat and policy updates when an account (DUID) is registered for the current SIM.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.i(" ######## onReceive ######## ", TAG);
        Context applicationContext = context.getApplicationContext();
        EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(applicationContext);
        if (enhancedFeatures != null) {
            ELog.i("enhancedFeatures was not null", TAG);
            // The account lookup is keyed by IMSI, so a SIM with no stored account leaves both
            // tasks unstarted.
            final String imsi = SimUtil.getIMSI();
            final String duid = AccountDBMgr.getDuid(imsi);
            if (!TextUtils.isEmpty(duid)) {
                startHeartbeat(applicationContext);
                startGetPolicy(applicationContext);
            }
        }
    }

    // Schedules the next heartbeat at its due time, or runs it now if it is overdue
    private void startHeartbeat(Context context) {
        long now = System.currentTimeMillis();
        long lastHeartbeatTime = EPref.getLong("last_heart_beat_time", 0);
        long interval = EPref.getLong("heart_beat_interval", 0);
        // A zero last time means no heartbeat was recorded, which forces an immediate run.
        // Example: last 1000, interval 500 and now 1200 give 1200 <= 1500, so the alarm is set for
        // 1500; with now 1600 the heartbeat is overdue and runs at once.
        if (lastHeartbeatTime != 0 && now <= lastHeartbeatTime + interval) {
            HeartBeatTransaction.registerAlarm(context, lastHeartbeatTime + interval);
        } else {
            // Android O and later restrict starting services from the background, so an alarm at
            // the current time replaces startService there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HeartBeatTransaction.registerAlarm(context, now);
            } else {
                context.startService(new Intent(context, HeartBeatTransaction.class));
            }
        }
    }

    /**
     * Unlike the heartbeat, no stored schedule is checked here; the policy fetch is requested
     * immediately every time.
     */
    private void startGetPolicy(Context context) {
        long now = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GetPolicyTransaction.registerAlarm(context, now);
        } else {
            context.startService(new Intent(context, GetPolicyTransaction.class));
        }
    }
}
