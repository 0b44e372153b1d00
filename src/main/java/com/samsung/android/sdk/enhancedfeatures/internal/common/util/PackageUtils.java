/*
 * Reads the host app's package facts through one stored application context. It also finds
 * installed apps by the integer "coreapps_service_id" meta-data. getSDKServiceAppInfo looks up an
 * app by that id, and readString and readDrawable then load strings and drawables from that app's
 * own resources. enableComponents and disableComponents switch BootReceiver's enabled state.
 * Methods that use the stored context need init first; getServiceId and the component switches
 * take their own context.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.BootReceiver;

import java.util.List;
import java.util.Locale;

/**
 * Facts about the host app, read from its package, and the "coreapps_service_*" meta-data through
 * which an app names the SDK service it provides. init(context) must run first.
 */
public class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();
    public static final String META_SERVICE_ID = "coreapps_service_id";
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e("getPackageInfo: " + e.getMessage(), TAG);
            return null;
        }
    }

    public static String getAppPackageName() {
        return sContext.getPackageName();
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        // Never null: "" when the package info or its versionName is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** "1.2" of "1.2.3". */
    public static String getAppMajorMinorVersionName() {
        String[] parts = getAppVersionName().split("\\.");
        // Example: "1.2.3" splits on dots into three parts, giving "1.2". "5" gives "5", and ""
        // gives "" because split returns a single empty part.
        return parts.length >= 2 ? parts[0] + "." + parts[1] : parts[0];
    }

    public static String getAppName() {
        // loadLabel returns the label in the current locale, falling back to the package name when
        // the app has none.
        return sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()).toString();
    }

    public static String getAppNameInEnglish() {
        ApplicationInfo info = sContext.getApplicationInfo();
        // A labelRes of 0 means the label is a literal string, not a resource, so there is nothing
        // to translate and the current label is returned.
        if (info.labelRes == 0) {
            return getAppName();
        }
        // Copies the current configuration so the app's own resources stay untouched. It changes
        // only the locale to English and reads the label resource through a context built from
        // that copy.
        Configuration config = new Configuration(sContext.getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        return sContext.createConfigurationContext(config).getString(info.labelRes);
    }

    /** The service id this app declares in its meta-data, or -1. */
    public static int getServiceId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // getInt returns -1 when the key is missing. It also returns -1 when the value is not
            // an int, because Bundle.getInt falls back to the default on a type mismatch.
            return info.metaData == null ? -1 : info.metaData.getInt(META_SERVICE_ID, -1);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** The installed app that declares service id, or null. */
    public static ApplicationInfo getSDKServiceAppInfo(int id) {
        // Scans the meta-data of every installed app and returns the first match when several
        // declare the same id. An id of -1 matches the first app with meta-data that lacks the
        // key, since getInt gives -1 for it.
        List<ApplicationInfo> apps = sContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            Bundle metaData = app.metaData;
            if (metaData != null && metaData.getInt(META_SERVICE_ID, -1) == id) {
                return app;
            }
        }
        return null;
    }

    private static Resources getResources(ApplicationInfo appInfo) throws PackageManager.NameNotFoundException {
        return sContext.getPackageManager().getResourcesForApplication(appInfo);
    }

    /** The string whose resource id the app's meta-data gives under key. */
    public static String readString(ApplicationInfo appInfo, String key) {
        // A resource reference reads as a non-zero int. A literal string reads as 0 through
        // getInt, so it is returned as is through getString. A missing bundle gives null.
        if (appInfo.metaData == null || appInfo.metaData.getInt(key) == 0) {
            return appInfo.metaData == null ? null : appInfo.metaData.getString(key);
        }
        try {
            // Resolves the id in the other app's own resources, so a reference into that package
            // works from the host app; a missing package or resource gives null.
            return getResources(appInfo).getString(appInfo.metaData.getInt(key));
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }

    public static Drawable readDrawable(ApplicationInfo appInfo, String key) {
        // Only resource references are loaded here: a literal or missing value gives null.
        if (appInfo.metaData == null || appInfo.metaData.getInt(key) == 0) {
            return null;
        }
        try {
            return getResources(appInfo).getDrawable(appInfo.metaData.getInt(key), null);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }

    private static void setBootReceiverState(Context context, int state) {
        // DONT_KILL_APP changes the manifest state of the component without stopping the app's
        // process.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootReceiver.class),
                state, PackageManager.DONT_KILL_APP);
    }

    public static void enableBootReceiverComponent(Context context) {
        setBootReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableBootReceiverComponent(Context context) {
        setBootReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /** The boot receiver also restarts the heartbeat once the network is back. */
    public static void enableComponents(Context context) {
        // The boot receiver is the only component switched; disableComponents undoes exactly this.
        enableBootReceiverComponent(context);
    }

    public static void disableComponents(Context context) {
        disableBootReceiverComponent(context);
    }
}
