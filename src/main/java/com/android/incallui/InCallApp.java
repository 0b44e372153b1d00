/*
 * Application class that stores itself as a process-wide singleton when it is constructed. At
 * startup it sets up analytics and the app version, builds the feature table, then starts
 * subsystems gated by feature names, installs an uncaught-exception handler and registers Bixby
 * handlers. One SyncRoot object acts as the monitor guarding the version name and the UI-lock
 * flag. Releasing the UI lock also tells InCallPresenter to drop its pending lock-released event.
 * On low memory it clears Glide's in-memory caches.
 */
package com.android.incallui;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Trace;

import com.bumptech.glide.Glide;
import com.android.incallui.ai.deeplink.DeepLinkHandler;
import com.android.incallui.ia.IAStateListener;
import com.android.incallui.log.InCallUILog;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.operator.usa.InCallUIExtensionManager;
import com.android.incallui.secutils.YellowPageCallerid;
import com.android.incallui.util.SecUncaughtExceptionHandler;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VisualCallCenter;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.samsung.analytics.config.AnalyticsManager;
import com.samsung.analytics.config.Configuration2;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby2.Sbixby;
import com.galvanor.nameid.NameIdHelper;

/**
 * Top-level Application class for the InCall app.
 */
public class InCallApp extends Application {

    private static final String TAG = "InCallApp";

    // The singleton InCallApp instance.
    private static InCallApp sMe;

    /**
     * Anonymous instance of the empty marker interface, used only for its identity as a monitor.
     * getSyncRoot hands it out so other code can lock on the same object.
     */
    private final SyncRoot mSyncRoot = new SyncRoot() {};

    /**
     * Read and written only while holding mSyncRoot.
     */
    private boolean mIsLocked = false;

    /**
     * Empty until onCreate stores the version reported by SystemServiceUtils.
     */
    private String versionName = "";

    /**
     * Create InCallApp.
     */
    public InCallApp() {
        super();
        // Set in the constructor, so getInstance works as soon as the application object exists,
        // before onCreate finishes.
        sMe = this;
    }

    /**
     * Throws IllegalStateException instead of returning null when no instance has been
     * constructed.
     */
    public static InCallApp getInstance() {
        if (sMe == null) {
            throw new IllegalStateException("No InCallApp here!");
        }
        return sMe;
    }

    @Override
    public void onCreate() {
        // All of startup is one trace section, closed by endSection at the end of this method.
        Trace.beginSection("onCreate");
        super.onCreate();
        InCallUILog.i(TAG, "perf - onCreate.");
        setSAConfiguration();;

        setAppVerionName(SystemServiceUtils.getAppVersionName(getApplicationContext()));
        InCallUILog.i(TAG, "Version name : " + getAppVerionName());
        // The feature table must be built before any hasFeature check below, because each of those
        // checks reads it.
        InCallUIFeature.makeFeature(getApplicationContext());

        if (InCallUIFeature.hasFeature("enabled")){
            // Obtains the IMS manager only when the "enabled" feature is present; the returned
            // value is not kept.
            ImsManagerWrapper.getImsManager();
        }

        InCallUISystemDB.initialize(getApplicationContext());
        VideoCallFeature.makeFeature();

        if (InCallUIFeature.hasFeature("abbreviated_dialing_codes_enable")) {
            InCallUIExtension.checkCscChameleonFile();
        }

        if(InCallUIFeature.hasFeature("eri_info_label_enable")
                || InCallUIFeature.hasFeature("roaming_enhancement")) {
            InCallUIExtensionManager.getInstance().telephonyManager(getApplicationContext());
        }

        if (InCallUIFeature.hasFeature("visual_call_center_callerid_info") ||
                InCallUIFeature.hasFeature("smart_ivr_callerid_info")){
            Log.i(this, "onCreate ");
            VisualCallCenter vcc = VisualCallCenter.getInstance();
            vcc.VCC_init(getApplicationContext());
        }

        // Installs a new default handler, built with the handler that was the default until now.
        Thread.setDefaultUncaughtExceptionHandler(new SecUncaughtExceptionHandler(getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler()));

        if (InCallUIFeature.hasFeature("callprotect_enable")) {
            NameIdHelper.initialize();
        }

        if (InCallUIFeature.hasFeature("yellowpage_callerid_info")) {
            YellowPageCallerid.callIntent(this);
        }

        // Creates the Bixby instance under the name "InCall" and registers the IA state listener
        // for start-state changes.
        BixbyApi bixby = BixbyApi.createInstance(getApplicationContext(), "InCall");
        bixby.setStartStateListener(IAStateListener.getInstance());

        Sbixby.initialize(this);
        Sbixby bixby2 = Sbixby.getInstance();
        // One DeepLinkHandler instance serves all three action names.
        DeepLinkHandler dlHandler = new DeepLinkHandler();
        bixby2.addActionHandler("AcceptCall", dlHandler);
        bixby2.addActionHandler("RejectCall", dlHandler);
        bixby2.addActionHandler("MakeCall", dlHandler);

        Trace.endSection();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * @return the singleton SyncRoot instance.  (The global lock object for
     * synchronizing all UI state in this process.)
     */
    public Object getSyncRoot() {
        return mSyncRoot;
    }

    public String getAppVerionName() {
        // Reading under the same lock as the setter makes a value written on another thread
        // visible here.
        synchronized (mSyncRoot) {
            return versionName;
        }
    }

    public void setAppVerionName(String version) {
        synchronized (mSyncRoot) {
            versionName = version;
        }
    }

    /**
     * A lock used to synchronize all UI operations in this process.
     */
    public interface SyncRoot {
    }

    /**
     * Returns whether or not the in-call UI is locked.
     * @return Whether or not the in-call UI is locked.
     */
    public boolean isLocked() {
        synchronized (mSyncRoot) {
            return mIsLocked;
        }
    }
    /**
     * Acquires UI lock.
     */
    public void lock() {
        synchronized (mSyncRoot) {
            Log.i(this, "acquire UI lock", true);
            mIsLocked = true;
        }
    }

    /**
     * Releases UI lock.
     */
    public void unlock() {
        synchronized (mSyncRoot) {
            Log.i(this, "release UI lock", true);
            mIsLocked = false;
            // The presenter's pending lock-released event is removed while mSyncRoot is still
            // held, in the same step as clearing the flag.
            final InCallPresenter inCallPresenter = InCallPresenter.getInstance();
            inCallPresenter.removeUiLockReleasedEvent();
        }
    }

    @Override
    public void onLowMemory() {
        // Clears Glide's memory cache and its bitmap pool, then calls the superclass.
        Glide.get(this).clearMemory();
        Glide.get(this).getBitmapPool().clearMemory();
        super.onLowMemory();
    }

    /**
     * Called first in onCreate; configures analytics with the version and name below and turns
     * collection on.
     */
    public void setSAConfiguration() {
        AnalyticsManager.configure(this,
                new Configuration2()
                        .setVersion(SAMSUNG_ANALYTICS_VERSION)
                        .setName(SAMSUNG_ANALYTICS_TRACKING_ID)
                        .enableCollection());
    }
    /**
     * Instance fields with constant initializers, set during construction and so ready before
     * onCreate calls setSAConfiguration.
     */
    private final String SAMSUNG_ANALYTICS_VERSION = "8.1";
    private final String SAMSUNG_ANALYTICS_TRACKING_ID = "YOUR_TRACKING_ID";
}
