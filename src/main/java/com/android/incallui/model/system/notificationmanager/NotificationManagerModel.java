/*
 * Declares notification access: reading the interruption filter and suppressed visual effects as
 * ints, matching call extras against the call filter, creating channels, and posting notifications
 * by id.
 */
package com.android.incallui.model.system.notificationmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.os.Bundle;

public interface NotificationManagerModel {
  int getCurrentInterruptionFilter();

  boolean matchesCallFilter(Bundle extras);

  void createNotificationChannel(NotificationChannel channel);

  void notify(int id, Notification notification);

  int getSuppressedVisualEffects();
}
