/*
 * Answers yes/no questions about device modes the in-call screen reacts to, such as emergency,
 * power saving, one-handed use or right-to-left layout. Each method reads live state on every call
 * from the application context singleton, system properties or settings, and nothing is cached
 * between calls. Several results are logged. The safety-assistance check combines the emergency
 * and ultra power-saving checks.
 */
package com.android.incallui.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.UiAdapter;
import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.knox.SemPersonaManager;

public class PhoneModeUtils {
    private static final String LOG_TAG = "PhoneModeUtils";
    /**
     * Tested as a bit mask: isDesktopMode reports true whenever both bits of this value (2 and 8)
     * are set in uiMode.
     */
    private static final int UI_MODE_TYPE_KNOX_DESKTOP = 10;

    public static boolean isDesktopMode() {
        boolean desktopMode = true;
        if ((InCallApp.getInstance().getApplicationContext().getResources().getConfiguration().uiMode
                & UI_MODE_TYPE_KNOX_DESKTOP) != UI_MODE_TYPE_KNOX_DESKTOP) {
            desktopMode = false;
        }
        Log.d(LOG_TAG, "isUIMode " + desktopMode, true);
        return desktopMode;
    }

    /**
     * A null application context counts as not in emergency mode, and the manager is not called.
     */
    public static boolean isEmergencyMode() {
        Context context = InCallApp.getInstance().getApplicationContext();
        return context == null ? false : SemEmergencyManager.isEmergencyMode(context);
    }

    /**
     * True when the vold.decrypt system property reads either trigger_restart_min_framework or 1;
     * the property is read once for each comparison.
     */
    public static boolean isEncryptionMode() {
        boolean encryptionMode = "trigger_restart_min_framework".equals(SemSystemProperties.get("vold.decrypt"))
                || "1".equals(SemSystemProperties.get("vold.decrypt"));
        Log.d(LOG_TAG, "isEncryptionMode :" + encryptionMode);
        return encryptionMode;
    }

    public static boolean isKioskMode() {
        return SemPersonaManager.isKioskModeEnabled(InCallApp.getInstance().getApplicationContext());
    }

    /**
     * Needs the one-handed feature flag, the one-handed setting on, no multi-window mode, and the
     * any-screen setting not equal to 1. A missing UiAdapter counts as not in multi-window.
     */
    public static boolean isOneHandModeOn() {
        return !InCallUIFeature.hasFeature("support_onehand_operation") ? false
                : InCallUISystemDB.isOnehandModeOn()
                        && (UiAdapter.getInstance() == null || !UiAdapter.getInstance().isInMultiWindowMode())
                        && InCallUISystemDB.getOneHandAnyScreenEnabled() != 1;
    }

    public static boolean isOtaMode() {
        boolean otaMode = InCallUIFeature.hasFeature("ota_mode_disable_expand")
                && "true".equals(SemSystemProperties.get("ril.domesticOtaStart"));
        Log.d(LOG_TAG, "isOtaMode: " + otaMode);
        return otaMode;
    }

    /**
     * The service is looked up by its name string, which is the value of Context.POWER_SERVICE.
     */
    public static boolean isPowerSavingMode() {
        boolean isPowerSaveMode =
                ((PowerManager) InCallApp.getInstance().getApplicationContext().getSystemService("power"))
                        .isPowerSaveMode();
        Log.d(LOG_TAG, "isPowerSavingMode : " + isPowerSaveMode, true);
        return isPowerSaveMode;
    }

    public static boolean isRTLMode() {
        boolean rtlMode = InCallApp.getInstance().getApplicationContext().getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        Log.d(LOG_TAG, "isRTLMode " + rtlMode, true);
        return rtlMode;
    }

    /**
     * Returns true only when both the reserve-battery and max-mode settings are non-zero. With the
     * downloadable feature these come from secure settings, otherwise from system settings.
     * Missing keys default to 0, and a null context gives false.
     */
    public static boolean isReserveBatteryOn() {
        boolean reserveBatteryOn = true;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (context != null) {
            if (InCallUIFeature.hasFeature("downloadable_spowerplanning_support")) {
                if (Settings.Secure.getInt(context.getContentResolver(), "reserve_battery_on", 0) == 0) {
                    reserveBatteryOn = false;
                }
                boolean reserveMaxMode;
                if (Settings.Secure.getInt(context.getContentResolver(), "enable_reserve_max_mode", 0) != 0) {
                    reserveMaxMode = true;
                } else {
                    reserveMaxMode = false;
                }
                if (reserveBatteryOn && reserveMaxMode) {
                    return true;
                }
            } else {
                if (Settings.System.getInt(context.getContentResolver(), "reserve_battery_on", 0) == 0) {
                    reserveBatteryOn = false;
                }
                if (Settings.System.getInt(context.getContentResolver(), "enable_reserve_max_mode", 0) == 0) {
                    reserveBatteryOn = false;
                }
                if (reserveBatteryOn) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSafetyAssistanceMode() {
        boolean safetyAssistanceMode = isEmergencyMode() && !isUltraPowerSavingMode();
        Log.d(LOG_TAG, "isSafetyAssistanceMode: " + safetyAssistanceMode, true);
        return safetyAssistanceMode;
    }

    /**
     * Splits the colon-separated enabled-services setting into flattened component names. Returns
     * true at the first entry whose package is one of two screen-reader packages, provided the
     * full setting also names that package's service class. A null context falls back to the
     * application context, and an unset value is treated as empty, giving false.
     */
    public static boolean isTalkBackEnabled(Context context) {
        String enabledServices;
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (context == null) {
            context = InCallApp.getInstance().getApplicationContext();
        }
        String settingsValue = Settings.Secure.getString(context.getContentResolver(),
                "enabled_accessibility_services");
        if (settingsValue == null) {
            enabledServices = "";
        } else {
            enabledServices = settingsValue;
        }
        colonSplitter.setString(enabledServices);
        while (colonSplitter.hasNext()) {
            // Entries that do not parse as package/class names return null and are skipped.
            ComponentName enabledService = ComponentName.unflattenFromString(colonSplitter.next());
            if (enabledService != null) {
                if ("com.google.android.marvin.talkback".equals(enabledService.getPackageName())
                        && enabledServices.contains(
                                "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService")
                        || "com.samsung.android.app.talkback".equals(enabledService.getPackageName())
                                && enabledServices.contains(
                                        "com.samsung.android.app.talkback/com.samsung.android.app.talkback.TalkBackService")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any non-zero stored value counts as on; the default 0 is used when the setting is absent.
     */
    public static boolean isUltraPowerSavingMode() {
        boolean ultraPowerSaving;
        if (InCallUISystemDB.getSettingDB("ultra_powersaving_mode", 0) != 0) {
            ultraPowerSaving = true;
        } else {
            ultraPowerSaving = false;
        }
        Log.d(LOG_TAG, "isUltraPowerSavingMode: " + ultraPowerSaving, true);
        return ultraPowerSaving;
    }
}
