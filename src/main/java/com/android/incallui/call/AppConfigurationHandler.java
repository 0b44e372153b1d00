/*
 * Keeps a registry of the app's live activities and passes configuration changes on to those of
 * them that implement AppConfigurationListener. The lifecycle callbacks add an activity when it is
 * created and drop it when it is destroyed. handleConfigurationChanged then reads that registry to
 * notify each listener.
 */
package com.android.incallui.call;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.incallui.common.logmodule.Logger;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class AppConfigurationHandler implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppConfigurationHandler";
    /**
     * Keyed by activity.hashCode() and holding weak references, so an entry does not keep its
     * activity alive. A second activity with an equal hash code replaces the earlier entry.
     */
    private ConcurrentHashMap<Integer, WeakReference<Activity>> mActivityHashMap;

    public AppConfigurationHandler() {
        mActivityHashMap = new ConcurrentHashMap<>();
    }

    public void handleConfigurationChanged(final Configuration newConfig) {
        // Entries whose activity has been collected give null and are skipped. Listeners are
        // notified in map iteration order, not creation order.
        mActivityHashMap.values().stream().map(WeakReference::get).filter(Objects::nonNull)
                .filter(AppConfigurationListener.class::isInstance)
                .map(AppConfigurationListener.class::cast)
                .forEach(listener -> Objects.requireNonNull(listener)
                        .onAppConfigurationChanged(newConfig));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.dbg(TAG, "onActivityCreated, activity: " + activity);
        mActivityHashMap.put(activity.hashCode(), new WeakReference<Activity>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
            Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.dbg(TAG, "onActivityDestroyed, activity: " + activity);
        // Removal is by hash code alone, so it drops whatever entry currently holds that key.
        mActivityHashMap.remove(activity.hashCode());
    }
}
