/*
 * Wraps a platform ActivityManager service in an ActivityManagerModel.
 */
package com.android.incallui.model.system.activitymanager;

import android.app.ActivityManager;

public interface ActivityManagerModelFactory {
  ActivityManagerModel createActivityManagerModel(ActivityManager service);
}
