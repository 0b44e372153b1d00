/*
 * Builds a new ActivityManagerModel around the given platform ActivityManager on every call;
 * unlike the block-number factory, it caches no instance.
 */
package com.android.incallui.modelimpl.system.activitymanager;

import android.app.ActivityManager;

import com.android.incallui.model.system.activitymanager.ActivityManagerModel;
import com.android.incallui.model.system.activitymanager.ActivityManagerModelFactory;

/** Factory of Model for ActivityManager. */
public class ActivityManagerModelFactoryImpl implements ActivityManagerModelFactory {
    @Override
    public ActivityManagerModel createActivityManagerModel(ActivityManager activityManager) {
        return new ActivityManagerModelImpl(activityManager);
    }
}
