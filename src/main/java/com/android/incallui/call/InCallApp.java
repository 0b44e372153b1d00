/*
 * Application subclass that records itself as a process-wide singleton when the framework
 * constructs it, so other code can reach it through getInstance. onCreate configures analytics on
 * a background daemon thread and then, on the main thread, runs the BixbyHandler, ScreenLauncher
 * and NotificationHandler setup calls and registers the configuration handler for activity
 * lifecycle callbacks. Configuration changes are logged and forwarded to that same handler. The
 * models factory and the view-models manager are built lazily on first request, and the manager is
 * built on top of the factory.
 */
package com.android.incallui.call;

import android.app.Application;
import android.content.res.Configuration;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.modelimpl.ModelsFactoryImpl;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodelimpl.ViewModelsManagerImpl;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

public class InCallApp extends Application {

    private static final String TAG = "InCallApp";

    private final static String SAMSUNG_ANALYTICS_TRACKING_ID = "YOUR_TRACKING_ID";
    private final static String SAMSUNG_ANALYTICS_VERSION = "ONEUI_WATCH3.X";
    /**
     * Set in the constructor rather than in onCreate, so getInstance works as soon as the
     * Application object exists; before that it throws IllegalStateException.
     */
    private static InCallApp sInCallApp;

    private ModelsFactory mModelsFactory;

    private ViewModelsManager mViewModelsManager;

    /**
     * One handler instance serves two roles: it receives activity lifecycle callbacks and handles
     * application configuration changes.
     */
    private AppConfigurationHandler mAppConfigurationHandler = new AppConfigurationHandler();

    public InCallApp() {
        sInCallApp = this;
    }

    public static InCallApp getInstance() {
        if (sInCallApp == null) {
            throw new IllegalStateException("No InCallApp here!");
        }
        return sInCallApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long start = System.currentTimeMillis();
        // Started first but asynchronous, so the steps that follow do not wait for analytics to be
        // configured.
        setupSamsungAnalyticsConfiguration();
        BixbyHandler.startBixby2(getApplicationContext());
        ScreenLauncher.getInstance().setUp();
        NotificationHandler.initChannels(getApplicationContext());
        registerActivityLifecycleCallbacks(mAppConfigurationHandler);
        // Logs the time elapsed since the start timestamp taken above.
        Logger.perf(TAG, "CallUIPerf: onCreate", start);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.dbg(TAG, "CallUIPerf: onLowMemory", this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.dbg(TAG, "CallUIPerf: onTrimMemory, level: " + level, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.dbg(TAG, "CallUIPerf: onConfigurationChanged, newConfig: " + newConfig, this);
        mAppConfigurationHandler.handleConfigurationChanged(newConfig);
    }

    private void setupSamsungAnalyticsConfiguration() {
        // Analytics setup runs on a background daemon thread
        Runnable runnable = () -> {
            try {
                // Only IllegalArgumentException is caught; it is logged so the background thread
                // ends quietly instead of with an uncaught exception.
                SamsungAnalytics.setConfiguration(
                        this,
                        new com.samsung.context.sdk.samsunganalytics.Configuration()
                                .setVersion(SAMSUNG_ANALYTICS_VERSION)
                                .setTrackingId(SAMSUNG_ANALYTICS_TRACKING_ID)
                                .enableAutoDeviceId());
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "CallUIPerf: SetupSamsungAnalyticsConfiguration - failed");
            }
        };

        Thread thread = new Thread(runnable);
        // A daemon thread does not keep the process's JVM alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    public ModelsFactory getModelsFactory() {
        // Created on first call and reused afterwards; the version name is set once, at creation.
        if (mModelsFactory == null) {
            mModelsFactory = new ModelsFactoryImpl(this);
            mModelsFactory.setVersionName("1.0.00.204");
        }
        return mModelsFactory;
    }

    public ViewModelsManager getViewModelsManager() {
        if (mViewModelsManager == null) {
            // Goes through getModelsFactory, so asking for the manager first also creates the
            // factory.
            mViewModelsManager = new ViewModelsManagerImpl(getModelsFactory());
        }
        return mViewModelsManager;
    }
}
