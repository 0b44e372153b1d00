/*
 * Pauses or resumes the periodic heartbeat and policy tasks when an emergency-state broadcast
 * arrives. It acts only while EnhancedFeatures is available and EasySignUpInterface reports the
 * app as authenticated. The reason extra decides what happens: the enabling value cancels both
 * tasks, the disabled value restarts them, and any other value changes nothing. On restart the
 * heartbeat resumes at its stored due time if that is still ahead, while the policy fetch is
 * requested at once.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.EmergencyConstantsRef;

public class EmEventListener extends BroadcastReceiver {
    private static final String TAG = "EmEventListener";

    @Override
    public void onReceive(Context context, Intent intent) {

        Context applicationContext = context.getApplicationContext();
        if (intent != null) {
            ELog.i("action : " + intent.getAction(), TAG);
            // Other actions reaching this receiver are logged and otherwise ignored.
            if (EmergencyConstantsRef.EMERGENCY_STATE_CHANGED.equals(intent.getAction())) {
                int reason = intent.getIntExtra("reason", -1);
                ELog.i("reason = " + reason, TAG);

                EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(applicationContext);
                if (enhancedFeatures != null) {
                    ELog.i("enhancedFeatures was not null", TAG);
                    // When not authenticated, both cancel and restart are skipped.
                    if (EasySignUpInterface.isAuth(applicationContext)) {
                        if (reason == EmergencyConstantsRef.MODE_ENABLING) {
                            // Both tasks are cancelled together, so neither is left scheduled
                            // while the mode is being enabled.
                            HeartBeatTransaction.cancel(context);
                            GetPolicyTransaction.cancel(context);
                            ELog.d("Cancel alarms for HeartBeat and Policy", TAG);
                        } else if (reason == EmergencyConstantsRef.MODE_DISABLED) {
                            // Restarts use the application context, while the cancel calls above
                            // use the receiver's context.
                            startHeartbeat(applicationContext);
                            startGetPolicy(applicationContext);
                        }
                    }
                }
            }
        }
    }

    // Schedules the next heartbeat at its due time, or runs it now if it is overdue
    private void startHeartbeat(Context context) {
        long now = System.currentTimeMillis();
        long lastHeartbeatTime = EPref.getLong("last_heart_beat_time", 0);
        long interval = EPref.getLong("heart_beat_interval", 0);
        // A zero last time means no heartbeat was recorded, which forces an immediate run.
        // Example: last 5000, interval 3000 and now 7000 give 7000 <= 8000, so the alarm is set
        // for 8000; with now 9000 the heartbeat is overdue and runs at once.
        if (lastHeartbeatTime != 0 && now <= lastHeartbeatTime + interval) {
            HeartBeatTransaction.registerAlarm(context, lastHeartbeatTime + interval);
        } else {
            // Android O and later restrict starting services from the background, so an alarm at
            // the current time is used instead of startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HeartBeatTransaction.registerAlarm(context, now);
            } else {
                context.startService(new Intent(context, HeartBeatTransaction.class));
            }
        }
    }

    /**
     * No stored schedule is consulted here; the policy fetch is always requested now, through an
     * alarm on Android O and later.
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
