package com.samsung.android.sdk.enhancedfeatures.internal.common.transaction;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

/**
 * Tells the SPP push client that a push ("notificationId" extra) arrived, so that it is not sent
 * again. Used before Android O; SppAckJob does the same from O on.
 */
public class SppAckService extends IntentService {
    private static final String TAG = SppAckService.class.getSimpleName();
    static final String SPP_PACKAGE = "com.sec.spp.push";
    static final String ACTION_SPP_ACK = "com.sec.spp.NotificationAckAction";
    static final String EXTRA_NOTIFICATION_ID = "notificationId";

    public SppAckService() {
        super(TAG);
    }

    static void sendAck(Context context, String notificationId) {
        SDKLog.i("send SPP ack " + notificationId, TAG);
        Intent ack = new Intent(ACTION_SPP_ACK);
        ack.setPackage(SPP_PACKAGE);
        ack.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        context.sendBroadcast(ack);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            sendAck(this, intent.getStringExtra(EXTRA_NOTIFICATION_ID));
        }
    }
}
