/*
 * Builds a NotificationManagerModel from the platform NotificationManager through a single factory
 * method.
 */
package com.android.incallui.model.system.notificationmanager;

import android.app.NotificationManager;

public interface NotificationManagerModelFactory {
  NotificationManagerModel createNotificationManagerModel(
      NotificationManager sinkNotificationManager);
}
