/*
 * Forwards notification calls to a system NotificationManager that is fixed at construction and
 * used for every call. matchesCallFilter reaches the platform method through reflection, and the
 * query methods turn failures into a result of false or 0.
 */
package com.android.incallui.modelimpl.system.notificationmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.model.system.notificationmanager.NotificationManagerModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public class NotificationManagerModelImpl implements NotificationManagerModel {

    private static final String TAG = "NotificationManagerModelImpl";
    private NotificationManager mNotificationManager;

    /**
     * Looked up once, when the class loads, and shared by every instance; matchesCallFilter tests
     * it for null before each use.
     */
    private static Method sMethodMatchesCallFilter = ReflectUtil.getMethod(
        NotificationManager.class, "matchesCallFilter", Bundle.class);

    NotificationManagerModelImpl(NotificationManager notificationManager) {
        mNotificationManager = notificationManager;
    }

    @Override
    public void createNotificationChannel(NotificationChannel notificationChannel) {
        mNotificationManager.createNotificationChannel(notificationChannel);
    }

    @Override
    public void notify(int id, Notification notification) {
        mNotificationManager.notify(id, notification);
    }

    @Override
    public boolean matchesCallFilter(Bundle extras) {
      // When the reflective lookup gave no method, the call is treated as not matching the filter,
      // so the caller sees false.
      if (sMethodMatchesCallFilter == null) {
            Logger.error(TAG, "sMethodMatchesCallFilter is null");
            Logger.error(TAG, "mNotificationManager:" + mNotificationManager);
            return false;
        }

        try {
            // Invoked on this instance's manager, and the result is unboxed into a boolean; an
            // invocation or access failure is logged and reported as false.
            return (boolean) sMethodMatchesCallFilter.invoke(mNotificationManager, extras);
        } catch (InvocationTargetException | IllegalAccessException err) {
            Logger.error(TAG, "Failed to invoke : " + err.getMessage());
            return false;
        }
    }

    @Override
    public int getSuppressedVisualEffects() {
        int suppressedVisualEffects = 0;
        try {
            // A null policy, or any exception while reading it, leaves the result at 0, which
            // reads as no suppressed visual effects.
            suppressedVisualEffects =
                    Optional.ofNullable(mNotificationManager.getNotificationPolicy())
                            .map(policy -> policy.suppressedVisualEffects).orElse(0);
        } catch (Exception e) {
            Logger.error(TAG, "Failed to get suppressedVisualEffects: " + e);
        }
        return suppressedVisualEffects;
    }

    @Override
    public int getCurrentInterruptionFilter() {
        // Stays 0 when the query throws, so callers get 0 in place of an exception.
        int filter = 0;
        try {
            filter = mNotificationManager.getCurrentInterruptionFilter();
        } catch (Exception e) {
            Logger.error(TAG, "Failed to get suppressedVisualEffects: " + e);
        }
        return filter;
    }
}
