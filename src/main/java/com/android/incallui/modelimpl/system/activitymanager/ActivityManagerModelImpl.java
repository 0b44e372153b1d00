/*
 * Reports the class and package name of the foreground activity. Both getters share one private
 * lookup that asks the ActivityManager for the single most recent running task and reads that
 * task's top activity.
 */
package com.android.incallui.modelimpl.system.activitymanager;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.android.incallui.model.system.activitymanager.ActivityManagerModel;

import java.util.Optional;

/** ActivityManager Model for InCall. */
public class ActivityManagerModelImpl implements ActivityManagerModel {

    private final ActivityManager mActivityManager;

    ActivityManagerModelImpl(ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    @Override
    public String getTopActivityName() {
        return getTopActivity().map(ComponentName::getClassName).orElse(null);
    }

    @Override
    public String getTopActivityPackageName() {
        return getTopActivity().map(ComponentName::getPackageName).orElse(null);
    }

    /**
     * Any of three cases ends the chain with Optional.empty, which both getters turn into null: a
     * null manager, an empty task list, or a null topActivity.
     */
    private Optional<ComponentName> getTopActivity() {
        return Optional.ofNullable(mActivityManager)
                .map(activityManager -> activityManager.getRunningTasks(1))
                .filter(runningTaskInfos -> !runningTaskInfos.isEmpty())
                .map(runningTaskInfos -> runningTaskInfos.get(0))
                .map(runningTaskInfo -> runningTaskInfo.topActivity);
    }
}
