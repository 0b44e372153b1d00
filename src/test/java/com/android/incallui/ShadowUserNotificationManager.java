package com.android.incallui;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Host fix: the platform's per-user notify/cancel (hidden API, called through ReflectUtil by
 * StatusBarNotifier) are recorded like notify/cancel, which Robolectric's shadow lacks.
 */
@Implements(NotificationManager.class)
public class ShadowUserNotificationManager extends ShadowNotificationManager {
    @Implementation
    protected void notifyAsUser(String tag, int id, Notification notification, UserHandle user) {
        notify(tag, id, notification);
    }

    @Implementation
    protected void cancelAsUser(String tag, int id, UserHandle user) {
        cancel(tag, id);
    }
}
