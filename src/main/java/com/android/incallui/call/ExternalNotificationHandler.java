/*
 * Supplies NotificationHandler with the channel, notification id and tap intent for ongoing remote
 * calls. Construction creates the channel through the InCallApp application context, so InCallApp
 * must exist first. The channel id used there must match getChannelId.
 */
package com.android.incallui.call;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.android.incallui.R;
import com.android.incallui.call.launchhelper.InExternalCallActivityLaunchHelper;
import com.android.incallui.common.logmodule.Logger;

class ExternalNotificationHandler extends NotificationHandler {

    private static final String TAG = "ExternalNotificationHandler";

    ExternalNotificationHandler() {
        createExternalNotificationChannel(InCallApp.getInstance().getApplicationContext());
    }

    private void createExternalNotificationChannel(Context context) {
        Logger.dbg(TAG, "createExternalNotificationChannel");
        CharSequence name = context
                .getString(R.string.notification_channel_ongoing_external_call);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // This id literal must equal the value returned by getChannelId. Creating a channel whose
        // id already exists does not add a duplicate, so constructing this class more than once is
        // harmless.
        NotificationChannel channel = new NotificationChannel("Ongoing remote call",
                name, importance);

        NotificationManager notificationManager = context.getSystemService(
                NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        // Tapping the notification opens InExternalCallActivity through its launch helper.
        return new InExternalCallActivityLaunchHelper(InExternalCallActivity.class)
                .getPendingInCallIntent(context, false);
    }

    @Override
    String getChannelId() {
        return "Ongoing remote call";
    }

    @Override
    int getNotificationId() {
        // Fixed id for this notification. Posting again with the same id replaces the shown
        // notification instead of adding another.
        return 2;
    }
}
