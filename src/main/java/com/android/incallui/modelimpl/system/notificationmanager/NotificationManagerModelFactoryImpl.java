/*
 * Builds the notification wrapper below around a given system NotificationManager, so callers
 * obtain the wrapper through the factory interface rather than by calling its package-private
 * constructor.
 */
package com.android.incallui.modelimpl.system.notificationmanager;

import android.app.NotificationManager;

import com.android.incallui.model.system.notificationmanager.NotificationManagerModel;
import com.android.incallui.model.system.notificationmanager.NotificationManagerModelFactory;

public class NotificationManagerModelFactoryImpl implements NotificationManagerModelFactory {
    public NotificationManagerModel createNotificationManagerModel(NotificationManager manager) {
        return new NotificationManagerModelImpl(manager);
    }
}
