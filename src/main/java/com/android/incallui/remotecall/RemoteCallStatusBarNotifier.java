/*
 * Posts and cancels one ongoing, high-priority status-bar notification under a fixed ID that
 * mirrors the current RemoteCallList. The presenter registers it as a listener: each state change
 * either reposts the notification from the list's active and hold calls or cancels it when no live
 * call remains, and a call end cancels it. Because the ID is fixed, each post replaces the
 * previous one and any instance can cancel one posted by another.
 */
package com.android.incallui.remotecall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.incallui.R;
import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.remotecall.widget.remoteviews.RemoteCallQuickPanel;

/**
 * This class adds Notifications to the status bar for the RemoteCall state.
 */
public class RemoteCallStatusBarNotifier implements RemoteCallPresenter.RemoteCallListener {
    private static final String LOG_TAG = "RemoteCallStatusBarNotifier";

    public static final int REMOTE_CALL_NOTIFICATION = 102;


    private final Context mContext;
    private NotificationManager mNotificationManager;

    /**
     * True only after this instance posted; cancelRemoteCall relies on it and
     * forceCancelRemoteCall ignores it.
     */
    private boolean mIsShowingNotification;

    public RemoteCallStatusBarNotifier(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only cancels what this instance posted; the flag is reset either way.
     */
    private void cancelRemoteCall() {
        if (mIsShowingNotification) {
            Log.d(LOG_TAG, "cancelRemoteCall()...");
            mNotificationManager.cancel(REMOTE_CALL_NOTIFICATION);
        }

        mIsShowingNotification = false;
    }

    /**
     * Static so the notification can be removed with just a context, without an instance.
     */
    static void clearRemoteCallNotification(Context context) {
        Log.i(RemoteCallStatusBarNotifier.class.getSimpleName(),
                "Something terrible happened. Clear all RemoteCall notifications");
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(REMOTE_CALL_NOTIFICATION);
    }


    private PendingIntent createLaunchPendingIntent() {
        final Intent intent = new Intent();
        intent.setClass(mContext, RemoteCallActivity.class);
        // Tapping the notification opens RemoteCallActivity; request code 0 and flags 0 mean calls
        // with the same intent reuse a matching PendingIntent.
        PendingIntent inCallPendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, 0);

        return inCallPendingIntent;
    }

    private Notification.Builder getNotificationBuilder() {
        Notification.Builder notificationBuilder = new Notification.Builder(mContext);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        return notificationBuilder;
    }

    private RemoteViews getRemoteCallQuickPanel(RemoteCallList remoteCallList) {

        RemoteCall activeCall = remoteCallList.getActiveCall();
        RemoteCall holdCall = remoteCallList.getHoldCall();

        final RemoteCallQuickPanel panel = new RemoteCallQuickPanel(mContext);
        panel.update(activeCall, holdCall);

        return panel;
    }

    /**
     * Creates a new ongoing RemoteCall notification.
     */
    public void addNotification(RemoteCallList remoteCallList) {
        final Notification.Builder builder = getNotificationBuilder();

        // Set up the pending intent and other configuration.
        builder.setContentIntent(createLaunchPendingIntent());
        builder.setContentText("Remote Call");

        builder.setSmallIcon(R.drawable.stat_notifi_multi_end_point_vzw);

        RemoteViews quickPanel = getRemoteCallQuickPanel(remoteCallList);

        final Notification notification = builder.build();
        notification.contentView = quickPanel;
        // The expanded view is set only when both an active and a held call exist; with one call
        // only the collapsed view is shown.
        if ((remoteCallList.getActiveCall() != null)
                && (remoteCallList.getHoldCall() != null)) {
            notification.bigContentView = quickPanel;
        }

        Log.d(LOG_TAG, "Notifying REMOTE_CALL_NOTIFICATION: " + notification);
        // Posting under the fixed ID replaces any earlier remote-call notification instead of
        // stacking a new one.
        mNotificationManager.notify(REMOTE_CALL_NOTIFICATION, notification);

        mIsShowingNotification = true;
    }

    @Override
    public void onRemoteCallEnded() {
        cancelRemoteCall();
    }

    @Override
    public void onRemoteCallAdded() {
    }

    @Override
    public void onRemoteCallRemoved() {
    }

    @Override
    public void onRemoteCallStateChanged(RemoteCallList remoteCallList) {
        // The show or cancel decision reads the shared RemoteCallList singleton, while the
        // notification content comes from the argument.
        if (!RemoteCallList.getInstance().hasLiveCallToDisplay()) {
            cancelRemoteCall();
        } else {
            addNotification(remoteCallList);
        }
    }

    /**
     * Cancels unconditionally, so it also removes a notification posted by a different instance.
     */
    public void forceCancelRemoteCall() {
        Log.d(LOG_TAG, "forceCancelRemoteCall()...");

        mNotificationManager.cancel(REMOTE_CALL_NOTIFICATION);

        mIsShowingNotification = false;
    }
}
