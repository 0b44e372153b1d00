/*
 * Static helpers that query or drive Android system services for the in-call UI: power and screen
 * state, dreams, keyguard, network type, IMS registration, country codes, camera tasks and CPU
 * boosting. Most methods accept a null Context and then use the application context from
 * InCallApp. The screen helpers build on each other: forceWakeUpScreen asks needToWakeUpScreen,
 * which combines isScreenOn and isDreaming, and awaken also consults isScreenOn. The camera
 * helpers share sIsExecuteMoveTaskToBack: isCameraAppRunning sets it when a camera process is
 * visible, and moveCameraTaskToFront acts only while it is set, then clears it. boostCPU keeps its
 * two DVFS helpers in static fields and reuses them across calls.
 */
package com.android.incallui.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.ProximitySensor;
import com.android.incallui.service.SecServiceManager;
import com.android.incallui.wrapper.CountryDetectorWrapper;
import com.android.incallui.wrapper.CountryWrapper;
import com.android.incallui.wrapper.IDreamManagerWrapper;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.android.incallui.wrapper.PowerManagerWrapper;
import com.android.incallui.wrapper.TelephonyManagerWrapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.os.SemDvfsManager;
import com.sec.ims.ImsRegistration;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SystemServiceUtils {
    private static final int BOOSTING_TIMEOUT = 2000;
    private static final String LOG_TAG = "SystemServiceUtils";
    /**
     * Core-count DVFS helper created on first use by boostCPU and reused afterwards. It stays null
     * until createInstance succeeds, so creation is tried again on each call until then.
     */
    private static SemDvfsManager sCoreNumLockHelper = null;
    /**
     * CPU-frequency DVFS helper, created and reused by boostCPU in the same way as
     * sCoreNumLockHelper.
     */
    private static SemDvfsManager sCpuBooster = null;
    /**
     * Set to true only by isCameraAppRunning when a camera process is visible. Cleared by
     * moveCameraTaskToFront after it brings the camera task forward. Being public, other classes
     * can also read or reset it.
     */
    public static boolean sIsExecuteMoveTaskToBack = false;

    /**
     * Ends a running dream only while isScreenOn reports the display as on. If the dreams service
     * cannot be obtained, nothing happens.
     */
    public static void awaken() {
        IDreamManagerWrapper dayDreams = IDreamManagerWrapper.asInterface(SecServiceManager.getService("dreams"));
        if (dayDreams != null && dayDreams.isDreaming() && isScreenOn()) {
            Log.v(LOG_TAG, "daydreaming! awake!");
            dayDreams.awaken();
        }
    }

    /**
     * Applies two short boosts, a core-count lock and then a CPU-frequency lock, each acquired for
     * 2000 ms. Each helper is configured once, when it is created, with the first value in its
     * supported list. A null or empty list leaves the helper unconfigured, but it is still
     * acquired. A failed acquire is logged and does not stop the second boost.
     */
    public static void boostCPU(Context context) {
        if (context == null) {
            context = InCallApp.getInstance().getApplicationContext();
        }
        // Only the call that creates the helper sets its value; later calls go straight to
        // acquire.
        if (sCoreNumLockHelper == null) {
            sCoreNumLockHelper = SemDvfsManager.createInstance(context, 14);
            if (sCoreNumLockHelper != null) {
                int[] supportedCoreNum = sCoreNumLockHelper.getSupportedFrequency();
                if (supportedCoreNum != null && supportedCoreNum.length > 0) {
                    sCoreNumLockHelper.setDvfsValue(supportedCoreNum[0]);
                }
            }
        }
        // Exceptions from acquire are caught and logged here, so a boost failure never reaches the
        // caller.
        if (sCoreNumLockHelper != null) {
            try {
                Log.d(LOG_TAG, "CoreNumLockHelper.acquire()");
                sCoreNumLockHelper.acquire(2000);
            } catch (Exception e) {
                Log.d(LOG_TAG, "CoreNumLockHelper.acquire() is failed");
                Log.e(LOG_TAG, "boostCPU: " + e, true);
            }
        }
        if (sCpuBooster == null) {
            sCpuBooster = SemDvfsManager.createInstance(context, 12);
            if (sCpuBooster != null) {
                int[] supportedCpuFreq = sCpuBooster.getSupportedFrequency();
                if (supportedCpuFreq != null && supportedCpuFreq.length > 0) {
                    sCpuBooster.setDvfsValue(supportedCpuFreq[0]);
                }
            }
        }
        if (sCpuBooster != null) {
            try {
                Log.d(LOG_TAG, "CpuBooster.acquire()");
                sCpuBooster.acquire(2000);
            } catch (Exception e) {
                Log.d(LOG_TAG, "CpuBooster.acquire() is failed");
                Log.e(LOG_TAG, "boostCPU: " + e, true);
            }
        }
    }

    public static void forceWakeUpScreen() {
        forceWakeUpScreen(InCallApp.getInstance().getApplicationContext());
    }

    /**
     * Wakes the screen only when needToWakeUpScreen reports it off or dreaming, passing
     * SystemClock.uptimeMillis() as the wake time. A null context falls back to the application
     * context.
     */
    public static void forceWakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) (context == null ? InCallApp.getInstance().getApplicationContext() : context).getSystemService("power");
        if (needToWakeUpScreen()) {
            Log.d(LOG_TAG, "forceWakeUpScreen", true);
            PowerManagerWrapper.wakeUp(pm, SystemClock.uptimeMillis());
        }
    }

    /**
     * Returns the versionName of this app's own package. Returns the empty string when there is no
     * package manager or the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            context = InCallApp.getInstance().getApplicationContext();
        }
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (pInfo != null) {
                    versionName = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "Application Not Found.");
            }
        }
        return versionName;
    }

    /**
     * Walks the recent tasks returned for the arguments 2 and 3, in list order, and returns the
     * first task whose top activity package contains one of three camera package names. Returns
     * null when none matches. If reading a task's top activity package throws, its name stays
     * empty and never matches.
     */
    public static ActivityManager.RecentTaskInfo getCameraTask() {
        for (ActivityManager.RecentTaskInfo taskInfo : ((ActivityManager) InCallApp.getInstance().getApplicationContext().getSystemService("activity")).getRecentTasks(2, 3)) {
            if (taskInfo == null) {
                Log.d(LOG_TAG, "RecentTaskInfo taskInfo == null continue", true);
            } else {
                String topActivityName = "";
                try {
                    topActivityName = taskInfo.topActivity.getPackageName();
                    Log.d(LOG_TAG, "RecentTaskInfo  taskInfo " + taskInfo + "  topActivity " + topActivityName, true);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "RecentTaskInfo topActivity.getPackageName Exception " + e, true);
                }
                // Matching uses contains, so any package whose name includes one of these strings
                // also matches.
                if (topActivityName.contains("com.sec.android.app.camera") || topActivityName.contains("com.sec.android.app.magnifier") || topActivityName.contains("com.cyworld.camera")) {
                    return taskInfo;
                }
            }
        }
        return null;
    }

    /**
     * Asks the country detector service for the current country. Returns null when the detector or
     * its detected country is missing, and logs the second case.
     */
    public static String getCountryIso(Context context) {
        if (context == null) {
            context = InCallApp.getInstance().getApplicationContext();
        }
        String countryIso = null;
        CountryDetectorWrapper countryDetector = CountryDetectorWrapper.getSystemService(context);
        if (countryDetector != null) {
            CountryWrapper country = countryDetector.detectCountry();
            if (country != null) {
                countryIso = country.getCountryIso();
            } else {
                Log.e(LOG_TAG, "CountryDetector.detectCountry() returned null.");
            }
        }
        Log.d(LOG_TAG, "getCountryIso countryIso: " + countryIso);
        return countryIso;
    }

    /**
     * Same as getCountryIso(Context), but falls back to locale.getCountry() when no country is
     * detected, so locale must be non-null in that case. Example: no detected country and
     * Locale.US give "US".
     */
    public static String getCountryIso(Context context, Locale locale) {
        if (context == null) {
            context = InCallApp.getInstance().getApplicationContext();
        }
        String countryIso = getCountryIso(context);
        if (countryIso == null) {
            countryIso = locale.getCountry();
            Log.w(LOG_TAG, "No CountryDetector; falling back to countryIso based on locale: " + countryIso);
        }
        return countryIso;
    }

    /**
     * Returns false when the persona service is unavailable; otherwise reports whether the Knox
     * keyguard is shown.
     */
    public static boolean getKnoxKeyguardShowState() {
        SemPersonaManager personaManager = (SemPersonaManager) InCallApp.getInstance().getApplicationContext().getSystemService("persona");
        return personaManager != null && personaManager.isKnoxKeyguardShown();
    }

    /**
     * Reads the SIM country ISO from TelephonyManager and upper-cases it with Locale.ROOT, so "kr"
     * becomes "KR" whatever the device locale.
     */
    public static String getSimCountryCode(Context context, PhoneNumberUtil phoneUtil) {
        Context targetContext;
        if (context == null) {
            targetContext = InCallApp.getInstance().getApplicationContext();
        } else {
            targetContext = context;
        }
        String simCountryCode = ((TelephonyManager) targetContext.getSystemService("phone")).getSimCountryIso();
        String upperCountryCode = String.valueOf(simCountryCode).toUpperCase(Locale.ROOT);
        Log.d(LOG_TAG, "SIM locale = " + simCountryCode + " > Upper case = " + upperCountryCode);
        return upperCountryCode;
    }

    /**
     * Finds the first running process whose name contains one of the same three camera package
     * names that getCameraTask uses. Returns true only if that process's importance is 100 or 200.
     * A true result also sets sIsExecuteMoveTaskToBack, which enables a later
     * moveCameraTaskToFront.
     */
    public static boolean isCameraAppRunning() {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) InCallApp.getInstance().getApplicationContext().getSystemService("activity")).getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo cameraApp = null;
        if (runningAppProcesses != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo appProcessInfo = it.next();
                if (appProcessInfo.processName.contains("com.sec.android.app.camera") || appProcessInfo.processName.contains("com.sec.android.app.magnifier") || appProcessInfo.processName.contains("com.cyworld.camera")) {
                    cameraApp = appProcessInfo;
                    break;
                }
            }
        } else {
            Log.d(LOG_TAG, "RunningAppProcessInfo list is null", true);
        }
        // With no camera process, or with any other importance value, the camera counts as not
        // visible and the flag is left unchanged.
        if (cameraApp == null || (cameraApp.importance != 100 && cameraApp.importance != 200)) {
            Log.d(LOG_TAG, "Camera is not visible ");
            return false;
        }
        Log.d(LOG_TAG, "Camera Application is visible in background", true);
        sIsExecuteMoveTaskToBack = true;
        return true;
    }

    /**
     * Always false unless the disable_incoming_call_popup_during_camera feature is on. With the
     * feature on, returns true when either the camera package or the recorder package is the top
     * activity. This package pair differs from the one getCameraTask checks.
     */
    public static boolean isCameraForeground(Context context) {
        if (context == null) {
            context = InCallApp.getInstance().getApplicationContext();
        }
        boolean result = false;
        if (InCallUIFeature.hasFeature("disable_incoming_call_popup_during_camera")) {
            Log.d(LOG_TAG, "isCameraForeground: DISABLE_INCOMING_CALL_POPUP_DURING_CAMERA", true);
            if (PackageHelpers.isTopActivityRunningEx(context, "com.sec.android.app.camera") || PackageHelpers.isTopActivityRunningEx(context, "com.sec.android.app.ma.recorder")) {
                result = true;
            } else {
                result = false;
            }
        }
        Log.d(LOG_TAG, "isCameraForeground: " + result, true);
        return result;
    }

    /**
     * True only for the network types 3, 8, 9, 10 and 15 as reported by
     * TelephonyManager.getNetworkType.
     */
    public static boolean isDeviceOn3G() {
        int type = ((TelephonyManager) InCallApp.getInstance().getApplicationContext().getSystemService("phone")).getNetworkType();
        Log.d(LOG_TAG, "isDeviceOn3G() type = " + type);
        if (type == 3 || type == 8 || type == 9 || type == 10 || type == 15) {
            return true;
        }
        return false;
    }

    /**
     * True only when the reported network type equals 13.
     */
    public static boolean isDeviceOnLTE() {
        int type = ((TelephonyManager) InCallApp.getInstance().getApplicationContext().getSystemService("phone")).getNetworkType();
        Log.d(LOG_TAG, "isDeviceOnLTE() type = " + type);
        if (type == 13) {
            return true;
        }
        return false;
    }

    /**
     * Requires both conditions: Wi-Fi enabled on WifiManager, and the connectivity info for
     * network type 1 in the CONNECTED detailed state. Either condition alone gives false.
     */
    public static boolean isDeviceOnWiFi() {
        Context context = InCallApp.getInstance().getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService("wifi");
        boolean wifiConnected = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(1).getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        Log.d(LOG_TAG, "isDeviceOnWiFi - connected : " + wifiConnected + ", wifi enabled : " + wifi.isWifiEnabled());
        if (wifi.isWifiEnabled() && wifiConnected) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the dreams service cannot be obtained.
     */
    public static boolean isDreaming() {
        IDreamManagerWrapper dayDreams = IDreamManagerWrapper.asInterface(SecServiceManager.getService("dreams"));
        if (dayDreams == null || !dayDreams.isDreaming()) {
            return false;
        }
        Log.v(LOG_TAG, "isDreaming true");
        return true;
    }

    /**
     * Reports registered when the IMS manager returns at least one registration entry. Without the
     * "enabled" feature, or with a null or empty array, the result is false.
     */
    public static boolean isImsRegistered() {
        boolean bRegistered = false;
        if (InCallUIFeature.hasFeature("enabled")) {
            ImsRegistration[] registrationInfo = ImsManagerWrapper.getImsManager().getRegistrationInfo();
            if (registrationInfo != null) {
                if (registrationInfo.length > 0) {
                    bRegistered = true;
                }
                Log.d(LOG_TAG, "isRegistered : " + bRegistered, true);
            }
        }
        return bRegistered;
    }

    public static boolean isKeyguardLocked(Context context) {
        Context targetContext;
        if (context == null) {
            targetContext = InCallApp.getInstance().getApplicationContext();
        } else {
            targetContext = context;
        }
        KeyguardManager keyguardManager = (KeyguardManager) targetContext.getSystemService("keyguard");
        if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
            Log.d(LOG_TAG, "isKeyguardLocked - false", true);
            return false;
        }
        Log.d(LOG_TAG, "isKeyguardLocked - true", true);
        return true;
    }

    public static boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = ((TelephonyManager) InCallApp.getInstance().getApplicationContext().getSystemService("phone")).isDataEnabled();
        Log.d(LOG_TAG, "isMobileDataEnabled mMobileDataEnabled: " + mobileDataEnabled, true);
        return mobileDataEnabled;
    }

    /**
     * While the proximity sensor holds its wake lock, the sensor's own display state decides the
     * result. Otherwise, including when there is no sensor, PowerManager.isInteractive decides.
     */
    public static boolean isScreenOn() {
        ProximitySensor sensor = InCallPresenter.getInstance().getProximitySensor();
        if (sensor == null || !sensor.isHeldProximityWakeLock()) {
            return ((PowerManager) InCallApp.getInstance().getApplicationContext().getSystemService("power")).isInteractive();
        }
        boolean displayOn = sensor.isDisplayOn();
        Log.v(LOG_TAG, "proximitySensor.isDisplayOn : " + displayOn);
        return displayOn;
    }

    /**
     * Returns true when no TelephonyManager is available; otherwise asks it whether the device can
     * send SMS.
     */
    public static boolean isSmsCapable(Context context) {
        Context targetContext;
        if (context == null) {
            targetContext = InCallApp.getInstance().getApplicationContext();
        } else {
            targetContext = context;
        }
        TelephonyManager telephonyManager = (TelephonyManager) targetContext.getSystemService("phone");
        boolean capable = telephonyManager != null ? telephonyManager.isSmsCapable() : true;
        Log.e(LOG_TAG, "isSmsCapable : " + capable);
        return capable;
    }

    /**
     * Uses the InCallApp instance itself as the context. A null instance, or a
     * NullPointerException during the feature check, yields false.
     */
    public static boolean isSupportEdgeNotification() {
        boolean edgeSupport = false;
        Context context = InCallApp.getInstance();
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    edgeSupport = pm.hasSystemFeature("com.sec.feature.people_edge_notification");
                    Log.d(LOG_TAG, "isSupportEdgeNotification EdgeSupport" + edgeSupport);
                }
            } catch (NullPointerException e) {
            }
        }
        return edgeSupport;
    }

    /**
     * True only when the VoWiFi feature is on, the current network type is IWLAN and
     * isImsRegistered is also true.
     */
    public static boolean isVoWIFIRegistered() {
        boolean isNetworkTypeIWLAN = false;
        boolean bRegistered = false;
        if (InCallUIFeature.hasFeature("support_vowifi")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            if (context != null) {
                TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService("phone");
                if (telephonymanager != null) {
                    if (telephonymanager.getNetworkType() == TelephonyManagerWrapper.NETWORK_TYPE_IWLAN) {
                        isNetworkTypeIWLAN = true;
                    }
                    bRegistered = isImsRegistered();
                    Log.d(LOG_TAG, "isNetworkTypeIWLAN=" + isNetworkTypeIWLAN + " isImsRegistered=" + bRegistered);
                    // Clears the IWLAN result unless IMS is also registered. Example: IWLAN with
                    // no IMS registration returns false.
                    if (!(isNetworkTypeIWLAN && bRegistered)) {
                        isNetworkTypeIWLAN = false;
                    }
                }
            }
        }
        return isNetworkTypeIWLAN;
    }

    public static boolean isWiredHeadsetOn() {
        return ((AudioManager) InCallApp.getInstance().getApplicationContext().getSystemService("audio")).isWiredHeadsetOn();
    }

    public static void makeGoToSleepWithNoLockSound() {
        ((PowerManager) InCallApp.getInstance().getApplicationContext().getSystemService("power")).goToSleep(SystemClock.uptimeMillis());
    }

    /**
     * Brings the camera task found by getCameraTask to the front only if isCameraAppRunning has
     * set sIsExecuteMoveTaskToBack. The flag is cleared after the move, so a second call does
     * nothing until the flag is set again.
     */
    public static void moveCameraTaskToFront() {
        Context context = InCallApp.getInstance().getApplicationContext();
        ActivityManager.RecentTaskInfo recentTaskInfo = getCameraTask();
        if (recentTaskInfo != null && sIsExecuteMoveTaskToBack) {
            ((ActivityManager) context.getSystemService("activity")).moveTaskToFront(recentTaskInfo.id, 0, null);
            sIsExecuteMoveTaskToBack = false;
            Log.d(LOG_TAG, "Camera is move to front ");
        }
    }

    /**
     * A wake-up is needed when the screen is off or a dream is showing. Example: screen on while
     * dreaming gives true.
     */
    public static boolean needToWakeUpScreen() {
        if (isScreenOn() && !isDreaming()) {
            return false;
        }
        return true;
    }

    /**
     * Reports user activity at the current uptime through PowerManagerWrapper with a false flag. A
     * null context falls back to the application context.
     */
    public static void pokeUserActivity(Context context) {
        Context targetContext;
        PowerManager p;
        if (context == null) {
            targetContext = InCallApp.getInstance().getApplicationContext();
        } else {
            targetContext = context;
        }
        p = (PowerManager) targetContext.getSystemService("power");
        PowerManagerWrapper.userActivity(p, SystemClock.uptimeMillis(), false);
    }
}
