/*
 * Reads and writes device-wide preferences and state for the in-call UI. Most values come from the
 * Android Settings.System, Settings.Secure and Settings.Global tables, and a few from system
 * properties, and are turned into booleans or ints, usually by testing an integer against an
 * explicit default. initialize stores the shared context that most methods read through. The
 * getSettingDB, getSecureSettingDB and setSettingDB helpers fall back to the default or skip the
 * write while that context is null, but many other methods use it directly. Some checks build on
 * others: isTPhoneMode decides whether the reject and relax modes are read at all, and it also
 * consults car mode, the kids launcher and emergency mode.
 */
package com.android.incallui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SemSystemProperties;
import android.provider.Settings;

import com.android.incallui.operator.usa.VoWifiSettingsDataBaseManager;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.wrapper.ReflectUtil;
import com.android.incallui.wrapper.SettingsWrapper;

import java.util.Objects;

/**
 * Every member is static, so the one stored context is shared by every caller in the process.
 */
public class InCallUISystemDB {
    public static final String PROXIMITY_SENSOR = "proximity_sensor";
    public static final int PROXIMITY_SENSOR_OFF = 0;
    public static final int PROXIMITY_SENSOR_ON = 1;
    /**
     * Because the default is ON, a device with no proximity_sensor key counts as having the sensor
     * enabled in both canUseProximitySensor and needToUseLockScreenDuringCall.
     */
    public static final int PROXIMITY_SENSOR_DEFAULT_VALUE = PROXIMITY_SENSOR_ON;
    public static final int SUB_ID_1 = 1;
    public static final int SUB_ID_2 = 2;
    public static final int SUB_ID_3 = 3;
    public static final int VOICECALL_TYPE_VoLTE = 0;
    public static final int VOICECALL_TYPE_CS = 1;
    public static final int VOICECALL_TYPE_HD_CS = 2;
    /**
     * The drivelink_mode values are ordered: isCarModeOn accepts any value of at least
     * DLIVELINK_ONLY, so both 1 and 2 count, while isCarModeNaviOn accepts only 2.
     */
    public static final int DLIVELINK_NONE = 0;
    public static final int DLIVELINK_ONLY = 1;
    public static final int DLIVELINK_NAVIGATION = 2;
    private static final String ALERTONCALL_VALUE = "alertoncall_mode";
    private static final String LOG_TAG = "InCallUISystemDB";
    private static final String ONEHAND_ANYSCREEN = "any_screen_running";
    /**
     * Null until initialize runs. The null-checking helpers below return their default or skip the
     * write in that state.
     */
    private static Context mContext = null;

    /**
     * A second call replaces the stored context for every later read and write.
     */
    public static void initialize(Context appcontext) {
        mContext = appcontext;
    }

    public static boolean isWiFiCallEnable() {
        // Only a stored value of exactly 1 counts as enabled. With the default 0, an unset key
        // means disabled.
        boolean enable = VoWifiSettingsDataBaseManager.getInt(mContext,
                "wifi_call_enable", 0) == 1 ? true : false;
        log("isWiFiCallEnable : " + enable);
        return enable;
    }

    public static String getNumber4startIMSConference() {
        // Settings.System.getString returns null when the key has never been written, so callers
        // must handle null.
        return Settings.System.getString(mContext.getContentResolver(), "number4startIMSConf");
    }

    public static String getName4startIMSConference() {
        return Settings.System.getString(mContext.getContentResolver(), "name4startIMSConf");
    }

    /**
     * Uses the passed context, not the stored one, so it works before initialize. Slot 0 reads the
     * base key and any other slot reads the _SIM2 key; for example, slot 1 with index 2 reads
     * SUB_NUMBER_PREFIX_TWO_SIM2. An index outside 1 to 3 gives null.
     */
    public static String getSubPrefix(int iSimSlot, int iIndex, Context context) {
        Log.d(LOG_TAG, " simId=" + iSimSlot + ";  subNumberId = " + iIndex);
        switch (iIndex) {
            case SUB_ID_1:
                return iSimSlot == 0 ? Settings.System.getString(context.getContentResolver(),
                        "SUB_NUMBER_PREFIX_ONE") : Settings.System.getString(
                        context.getContentResolver(),
                        "SUB_NUMBER_PREFIX_ONE_SIM2");

            case SUB_ID_2:
                return iSimSlot == 0 ? Settings.System.getString(context.getContentResolver(),
                        "SUB_NUMBER_PREFIX_TWO") : Settings.System.getString(
                        context.getContentResolver(),
                        "SUB_NUMBER_PREFIX_TWO_SIM2");

            case SUB_ID_3:
                return iSimSlot == 0 ? Settings.System.getString(context.getContentResolver(),
                        "SUB_NUMBER_PREFIX_THREE") : Settings.System.getString(
                        context.getContentResolver(),
                        "SUB_NUMBER_PREFIX_THREE_SIM2");
        }
        return null;
    }

    /**
     * Each setSettingDB overload silently drops the write while no context is stored, so nothing
     * is persisted before initialize.
     */
    public static void setSettingDB(String subject, String number) {
        if (mContext != null) {
            Settings.System.putString(mContext.getContentResolver(), subject, number);
        }
    }

    public static void setSettingDB(String subject, int value) {
        if (mContext != null) {
            Settings.System.putInt(mContext.getContentResolver(), subject, value);
        }
    }

    /**
     * Writes into the System table of the given user rather than the calling user.
     */
    public static void setSettingDB(String subject, int value, int userId) {
        if (mContext != null) {
            Settings.System.putIntForUser(mContext.getContentResolver(), subject, value, userId);
        }
    }

    public static void setSecureSettingDB(String subject, int value) {
        if (mContext != null) {
            Settings.Secure.putInt(mContext.getContentResolver(), subject, value);
        }
    }

    /**
     * Returns defVal when no context is stored. Settings.System.getInt also returns it when the
     * key is missing or not a valid integer.
     */
    public static int getSettingDB(String subject, int defVal) {
        if (mContext != null) {
            return Settings.System.getInt(mContext.getContentResolver(), subject, defVal);
        } else {
            return defVal;
        }
    }

    /**
     * Per-user read; isCallerInfoCardMode and isTPhoneEnabled pass user 0 here.
     */
    public static int getSettingDB(String subject, int defVal, int userId) {
        if (mContext != null) {
            return Settings.System.getIntForUser(
                    mContext.getContentResolver(), subject, defVal, userId);
        } else {
            return defVal;
        }
    }

    public static int getSecureSettingDB(String subject, int defVal) {
        if (mContext != null) {
            return Settings.Secure.getInt(mContext.getContentResolver(), subject, defVal);
        } else {
            return defVal;
        }
    }

    public static boolean isMobileDataOn() {
        boolean bEnable = false;
        // The default of 1 means mobile data counts as on when the global key is absent. Any value
        // other than 1, including 2, reads as off.
        int isEnableMobile = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.MOBILE_DATA, 1);
        if (isEnableMobile == 1) {
            bEnable = true;
        }
        return bEnable;
    }

    public static boolean isAllowPrivateforNotification() {
        boolean isShow = false;
        // Both secure flags must be non-zero, and the second is read only when the first is set.
        // For example, show=1 with allow_private=0 gives false, and show=0 gives false without
        // reading the second key.
        if (getSecureSettingDB("lock_screen_show_notifications", 0) != 0) {
            isShow = true;
        }
        if (isShow) {
            isShow = false;
            if (getSecureSettingDB("lock_screen_allow_private_notifications", 0) != 0) {
                isShow = true;
            }
        }
        return isShow;
    }

    public static boolean isSetupWizardComplete() {
        // Any non-zero value counts as complete; a missing key reads as 0 and gives false.
        int isSetupWizardEnabled = getSecureSettingDB("user_setup_complete", 0);
        log("isSetupWizardComplete: " + isSetupWizardEnabled);
        return isSetupWizardEnabled != 0;
    }

    /**
     * The accessibility setting that draws a shape behind the text of buttons.
     */
    public static boolean isEnabledShowButtonBackground() {
        // Only exactly 1 enables it; other non-zero values read as off.
        int showButtonBackground = getSettingDB(SettingsWrapper.System.SHOW_BUTTON_BACKGROUND, 0);
        log("isEnabledShowButtonBackground: " + showButtonBackground);
        return showButtonBackground == 1;
    }

    /**
     * Set while the phone is locked remotely because it was reported lost.
     */
    public static boolean isLostPhoneLock() {
        int lostPhoneLock = getSecureSettingDB("lost_phone_lock", 0);
        log("isLostPhoneLock: " + lostPhoneLock);
        return lostPhoneLock == 1;
    }

    /**
     * Whether the second number of the SIM in the given slot (one SIM, multiple numbers) is on.
     */
    public static boolean getOSMNState(int phoneId) {
        // The key is built by appending the slot number, so phoneId 1 reads osmn_state1.
        int osmnState = getSettingDB("osmn_state" + phoneId, 0);
        log("getOSMNState[" + phoneId + "]: " + osmnState);
        return osmnState == 1;
    }

    /**
     * The user's preference for HD voice over 3G.
     */
    public static boolean isHDVoicePrefered() {
        int hdVoicePrefered = getSettingDB("hd_voice_3g_prefered", 0);
        log("isHDVoicePrefered: " + hdVoicePrefered);
        return hdVoicePrefered == 1;
    }

    public static boolean isEasyInteraction() {
        int easyMode = getSettingDB("easy_interaction", 0);
        log("isEasyInteraction: " + easyMode);
        return easyMode == 1;
    }

    public static boolean isUniversalSwitchEnable() {
        // Requires exactly 1, unlike the magnification check below, which accepts any non-zero
        // value.
        int universalSwitchMode = getSecureSettingDB("universal_switch_enabled", 0);
        log("isUniversalSwitchEnable: " + universalSwitchMode);
        return universalSwitchMode == 1;
    }

    public static boolean isMagnificationGestureEnable() {
        int magnificationEnable = getSecureSettingDB(
                Settings.Secure.ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED, 0);
        log("isMagnificationGestureEnable: " + magnificationEnable);
        // Any non-zero value counts as enabled.
        return magnificationEnable != 0;
    }

    /**
     * Writes the raw int into the secure table; the write is dropped if no context is stored.
     */
    public static void setMagnificationGestureEnable(int value) {
        log("setMagnificationGestureEnable: " + value);
        setSecureSettingDB(Settings.Secure.ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED, value);
    }

    /**
     * Uses the caller's context, so it does not depend on initialize.
     */
    public static boolean isFlightMode(Context context) {
        boolean isEnable = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0)
                == 1;
        return isEnable;
    }

    public static boolean isHMTConnected() {
        // A missing property gives the default false.
        boolean isEnable = SemSystemProperties.getBoolean("sys.hmt.connected", false);
        log("isHMTConnected : " + isEnable);
        return isEnable;
    }

    public static boolean isConnectedMirrorLink() {
        // True only when the property text is exactly "1".
        String value = SemSystemProperties.get("net.mirrorlink.on");
        if (value.equals("1")) {
            return true;
        }
        return false;
    }

    public static boolean isDaydreamConnected() {
        boolean isConnected = false;
        try {
            String property = SemSystemProperties.get("sys.daydream.connected");
            log("isDaydreamConnected property : " + property);

            // The property is parsed as an integer and any positive value counts, so "2" gives
            // true and "0" gives false. Text that is not a number throws NumberFormatException,
            // which the catch below logs while the result stays false.
            if (property != null && !"".equals(property) && Integer.valueOf(property) > 0) {
                isConnected = true;
            }
        } catch (Exception e) {
            log("isDaydreamConnected Exception : " + e);
        }
        return isConnected;
    }

    public static boolean isVoiceControlOn() {
        int voiceControlOn = getSettingDB("voice_input_control_incomming_calls", 0);
        // The two-argument log overload passes true through to Log.i.
        log(
                "isVoiceControlOn : " + (voiceControlOn != 0), true);
        return voiceControlOn != 0;
    }

    public static boolean isRapidInputMode() {
        int rapidMode = getSettingDB("rapid_key_input", 0);
        log(
                "rapidInputMode : " + (rapidMode != 0), true);
        return rapidMode != 0;
    }

    public static boolean isCallerInfoCardMode() {
        // use Default Caller Info card mode if feature is enabled
        int cardMode = getSettingDB(
                "display_caller_info_card",
                InCallUIFeature.hasFeature("default_caller_information") ? 1
                        : 0, 0);
        log(
                        "isCallerInfoCardMode : " + (cardMode != 0), true);
        return cardMode != 0;
    }

    public static int getRTTFontSize() {
        // Callers get 4 when no RTT font size has been stored.
        return getSettingDB("preferred_rtt_font_setting", 4);
    }

    public static void setPIPVisiblity(int show) {
        // Writes through the stored context with no null check, so initialize must have run first.
        Settings.System.putInt(mContext.getContentResolver(), "show_pip_visibility", show);
        log("setPIPVisiblity() : show = " + show, true);
    }

    public static boolean getPIPVisiblity() {
        // The default of 1 keeps the PIP visible until the setting is explicitly changed to
        // something other than 1.
        int show = InCallUISystemDB.getSettingDB("show_pip_visibility", 1);
        log("getPIPVisiblity() : show = " + show, true);
        return show == 1;
    }

    public static boolean isTackBackModeOn() {
        // Any positive value counts as on.
        return getSecureSettingDB("enabled_accessibility_s_talkback", 0) > 0;
    }

    public static int getOneHandAnyScreenEnabled() {
        // Reads through the InCallApp application context instead of the stored one, so it does
        // not depend on initialize.
        int anyscreenMode = Settings.System.getInt(InCallApp.getInstance()
                .getApplicationContext().getContentResolver(), ONEHAND_ANYSCREEN, 0);
        return anyscreenMode;
    }

    public static boolean isKidsModeRunning() {
        int kidsModeMode = (Settings.System.getInt(InCallApp.getInstance()
                .getApplicationContext().getContentResolver(),
                "kids_home_mode", 0));
        return kidsModeMode == 1;
    }

    public static boolean isTPhoneEnabled() {
        boolean bEnable = false;
        // Without the support_tphone feature the result is always false and the setting is never
        // read. With the feature, only user 0's value of exactly 1 enables it.
        if (InCallUIFeature.hasFeature("support_tphone")) {
            int isTPenabledVal = getSettingDB("skt_phone20_settings", 0,
                    0);
            if (isTPenabledVal == 1) {
                bEnable = true;
            } else {
                bEnable = false;
            }
        }
        return bEnable;
    }

    public static boolean isTPhoneMode() {
        boolean bTPhoneMode = false;
        // The blocking conditions are tested in order, and the first that holds logs its reason
        // and gives false. True only when the feature is enabled and none of emergency mode, an
        // upgrade install, car mode or the kids launcher applies.
        if (isTPhoneEnabled()) {
            if (PhoneModeUtils.isEmergencyMode()) {
                log("isTPhoneMode : emergency mode", true);
                bTPhoneMode = false;
            } else if (isTPhoneUpgradeInstallingState()) {
                log("isTPhoneMode : TPhone istalling", true);
                bTPhoneMode = false;
            } else if (isCarModeOn()) {
                log("isTPhoneMode : drivelink mode", true);
                bTPhoneMode = false;
            } else if (isKidsModeCallApp()) {
                log("isTPhoneMode : kids mode", true);
                bTPhoneMode = false;
            } else {
                bTPhoneMode = true;
                log("isTPhoneMode : true", true);
            }
        } else {
            bTPhoneMode = false;
        }
        return bTPhoneMode;
    }

    public static boolean isTPhoneRejectMode() {
        boolean bRejectMode = false;
        // The stored reject mode is ignored outside TPhone mode, so a leftover non-zero value has
        // no effect then.
        if (isTPhoneMode()) {
            int tPhoneRejectMode = getSettingDB("skt_phone20_reject_mode", 0);
            bRejectMode = (tPhoneRejectMode != 0);
            log(
                    "isTPhoneRejectMode : " + bRejectMode, true);
        }
        return bRejectMode;
    }

    public static boolean isTPhoneRelaxMode() {
        boolean bRelaxMode = false;
        // Same gating as the reject mode: read only in TPhone mode, where any non-zero value means
        // on.
        if (isTPhoneMode()) {
            int TPhoneRelaxMode = getSettingDB("skt_phone20_relax_mode", 0);
            bRelaxMode = (TPhoneRelaxMode != 0);
            log(
                    "isTPhoneRelaxMode : " + bRelaxMode, true);
        }
        return bRelaxMode;
    }

    public static boolean isKidsModeCallApp() {
        boolean bCallApp = false;

        try {
            // Resolves the current default home activity and compares its package with the kids
            // home package. If nothing resolves, resolveActivity returns null, the field access
            // throws NullPointerException, and the catch below leaves the result false.
            PackageManager pm = mContext.getPackageManager();
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME);
            String currentLauncher = pm.resolveActivity(launcherIntent,
                    PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

            log("currentLauncher : " + currentLauncher, true);

            bCallApp = (currentLauncher != null && currentLauncher
                    .equals("com.sec.android.app.kidshome"));
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bCallApp;
    }

    public static boolean isTPhoneUpgradeInstallingState() {
        int TPhoneUpgradeMode = getSettingDB("skt_phone20_installing_mode", 0);
        return TPhoneUpgradeMode == 1;
    }

    public static boolean isVisualInteractionEnabled() {
        // Always returns true and reads no setting.
        return true;
    }

    public static boolean isOtaStarted() {
        String strOta = SemSystemProperties.get("ril.domesticOtaStart");
        // Objects.equals accepts a null property. Only the exact lowercase text "true" matches.
        boolean isOtaStarted = Objects.equals("true", strOta);
        log("isOtaStarted : " + isOtaStarted);
        return isOtaStarted;
    }

    public static boolean isPhoneNumberLocatorOn() {
        // use Dynamic Number Region Default mode if
        // feature is enabled
        boolean dynamicNumberRegionOn = InCallUISystemDB.getSettingDB(
                "number_region_activation_preference",
                InCallUIFeature.hasFeature("phone_number_locator_tencent") ? 0 : 1) == 1;
        log(
                "isPhoneNumberLocatorOn : " + dynamicNumberRegionOn, true);
        return dynamicNumberRegionOn;
    }

    public static boolean isCarModeOn() {
        // Values 1 and 2 both count as car mode on; 0 or an unset key counts as off.
        return InCallUISystemDB.getSettingDB("drivelink_mode",
                DLIVELINK_NONE) >= DLIVELINK_ONLY;
    }

    public static boolean isCarModeNaviOn() {
        return InCallUISystemDB.getSettingDB("drivelink_mode",
                DLIVELINK_NONE) == DLIVELINK_NAVIGATION;
    }

    public static boolean isCarAppRunning() {
        return InCallUISystemDB.getSettingDB("drive_link_on", 0) == 1;
    }

    public static boolean isCarmodeHome() {
        // Read from the secure table, and only exactly 1 counts.
        int car_mode = getSecureSettingDB("carmode_home", 0);
        boolean carModeFlag = car_mode == 1;
        Log.d(LOG_TAG, "carmode_home : " + carModeFlag);
        return carModeFlag;
    }

    public static boolean isMirrorLinkModeOn() {
        final String strMirrorLink = SemSystemProperties.get("net.mirrorlink.on");
        if (strMirrorLink.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMcidBlockedNumber() {
        // Read from the global table; only 1 marks the number as blocked.
        boolean isMcid = Settings.Global.getInt(mContext.getContentResolver(),"mcid_rejected_number", 0) == 1;
        return isMcid;
    }

    public static boolean getAddReminder() {
        boolean addreminder = true;
        boolean defaultval = true;
        // Under feature_vzw the reminder option defaults to off when the user never set it;
        // elsewhere it defaults to on.
        if (InCallUIFeature.hasFeature("feature_vzw")) {
            defaultval = false;
        }

        // When the feature is missing or the reminder app is disabled, the stored setting is not
        // read and the answer is false. Otherwise an unset key under feature_vzw gives 0 and
        // false, and elsewhere 1 and true.
        if (!InCallUIFeature.hasFeature("show_reminder_button")
                || !InCallUIFeature.isApplicationEnabled("com.samsung.android.app.reminder")) {
            addreminder = false;
        } else {
            int addReminderSetting = getSettingDB("call_add_reminder", defaultval ? 1 : 0);
            log("getAddReminder : " + addReminderSetting);
            addreminder = addReminderSetting == 1;
        }


        return addreminder;
    }

    public static boolean getTtyNotification() {
        int showNotiSetting = getSettingDB("show_tty_notification", 0);
        log(
                "getTtyNotification, show : "
                        + showNotiSetting, true);
        return showNotiSetting == 1;
    }

    public static int getTtySetting() {
        int ttSetting = InCallUISystemDB
                .getSecureSettingDB(Settings.Secure.PREFERRED_TTY_MODE, 0);
        log(
                "getTtySetting, setting: " + ttSetting, true);
        return ttSetting;
    }

    public static void resetTtyNotification() {
        // Writes only when the flag is exactly 1, so an already-cleared flag triggers no write.
        if (getTtyNotification()) {
            setTtyNotification(0);
        }
    }

    public static void setTtyNotification(int value) {
        // Writes without a null check; initialize must have run.
        Settings.System.putInt(mContext.getContentResolver(), "show_tty_notification", value);
        log("setTtyNotification : " + value, true);
    }

    public static void setLabsEnhancedVoiceRecording(int value) {
        // Paired with isLabsEnhancedVoiceRecording, which treats any non-zero value as enabled.
        Settings.System.putInt(mContext.getContentResolver(),
                "galaxylabs_enhanced_voice_recording", value);
        log("galaxylabs setLabsEnhancedVoiceRecording : " + value, true);
    }

    public static boolean isLabsEnhancedVoiceRecording() {
        return getSettingDB("galaxylabs_enhanced_voice_recording", 0) != 0;
    }

    public static void setLabsFloatingMinimodePopup(int value) {
        // Paired with isLabsFloatingMinimodePopup, which treats any non-zero value as enabled.
        Settings.System.putInt(mContext.getContentResolver(),
                "galaxylabs_floating_minimode_popup", value);
        log("galaxylabs setLabsFloatingMinimodePopup : " + value, true);
    }

    public static boolean isLabsFloatingMinimodePopup() {
        return getSettingDB("galaxylabs_floating_minimode_popup", 0) != 0;
    }

    public static void setAddReminder(boolean enable) {
        // Stores 1 or 0. getAddReminder reads it back only when the reminder feature and app are
        // both available.
        Settings.System.putInt(mContext.getContentResolver(), "call_add_reminder",
                enable ? 1 : 0);
        log("setAddReminder : " + enable, true);
    }

    public static boolean isNetworkPermissionAllowed() {
        boolean isNetworkPermissionAllowed = getSettingDB("agif_network_permission_status", 0) != 0;
        log("isNetworkPermissionAllowed : " + isNetworkPermissionAllowed);
        return isNetworkPermissionAllowed;
    }

    public static boolean getSuppService() {
        int on_suppline = Settings.System.getInt(mContext.getContentResolver(), "on_supp_service",
                    0);
        log("getSuppService: " + on_suppline);
        return on_suppline == 1;
    }

    public static boolean isShowCallStickersEnabled() {
        final boolean showCallStickersEnabled =
                getSettingDB("show_call_stickers", 1) != 0;
        log("isShowCallStickersEnabled : " + showCallStickersEnabled);
        return showCallStickersEnabled;
    }

    public static boolean isRADDialingToKorea() {
        int dialing_to_korea = Settings.System.getInt(mContext.getContentResolver(),
                    "rad_dial_korea_for_divert", 0);
        log("isRADDialingToKorea : " + dialing_to_korea, true);
        return dialing_to_korea != 0;
    }

    public static boolean isRADDialingPopupSkip() {
        int popup_skip = Settings.System.getInt(mContext.getContentResolver(),
                    "rad_dial_popup_skip_for_divert", 0);
        log("isRADDialingPopupSkip : " + popup_skip, true);
        return popup_skip != 0;
    }

    public static boolean getDataRoamingEnable() {
        return Settings.Global.getInt(InCallApp.getInstance()
                .getApplicationContext().getContentResolver(),
                Settings.Global.DATA_ROAMING, 0) == 1;
    }

    public static boolean isTwoPhoneRegistered() {
        // Both checks are evaluated into locals before the combination, so both always run and log
        // even when the first is false.
        boolean twoPhoneRegisteredForCall = isTwoPhoneRegisteredForCall();
        boolean twoPhoneAccount = isTwoPhoneAccount();
        return twoPhoneRegisteredForCall && twoPhoneAccount;
    }

    public static boolean isTwoPhoneRegisteredForCall() {
        int twoPhone = Settings.Global.getInt(mContext.getContentResolver(), "two_register", 0);
        log("isTwoPhoneRegistered: " + twoPhone, true);
        return twoPhone == 1;
    }

    public static boolean isTwoPhoneAccount() {
        int twoPhone = Settings.Global.getInt(mContext.getContentResolver(), "two_account", 0);
        log("isTwoPhoneAccount: " + twoPhone, true);
        return twoPhone == 1;
    }

    public static boolean isAlertOnCall() {
        // Default 1, so alert-on-call counts as enabled when the key is unset. Any positive value
        // means on.
        return getSettingDB(ALERTONCALL_VALUE, 1) > 0;
    }

    public static boolean isRTTOn() {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            int rttModeSetting =
                    getSecureSettingDB("preferred_rtt_mode", 0);
            Log.d(LOG_TAG, " isRTTOn=" + rttModeSetting);
            // Only mode 4 means RTT is on. An unset key (0) or any other mode gives false, and
            // without ims_support_rtt the result is always false.
            if (rttModeSetting == 4) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRTTAutomaticModeOn() {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            int rttAutoModeSetting = getSecureSettingDB("preferred_rtt_automatic_mode", 0);
            Log.d(LOG_TAG, " isRTTAutomaticModeOn=" + rttAutoModeSetting);
            return rttAutoModeSetting == 1;
        }
        return false;
    }

    public static void setAutomaticMode(int on) {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            // The write is skipped without ims_support_rtt, which matches isRTTAutomaticModeOn
            // returning false in that case.
            setSecureSettingDB("preferred_rtt_automatic_mode", on);
        }
    }

    public static boolean isRTTSystemFontOn() {
        int rttSystemfontmode =
                getSettingDB("rtt_system_font_setting", 1);
        return rttSystemfontmode == 1;
    }

    public static int getWideBandAMR() {
        final int WB_AMR_MODE =
                getSettingDB("wb_amr_mode", 0);
        return WB_AMR_MODE;
    }

    public static void setWideBandAMR(int on) {
        Settings.System.putInt(mContext.getContentResolver(), "wb_amr_mode", on);
        log("setWideBandAMR : " + on);
    }

    public static boolean isOnehandModeOn() {
        // All three conditions must hold: any-screen mode not running, no mobile keyboard cover
        // attached, and interactionarea_switch exactly 1. Because of short-circuiting, the
        // reflective keyboard check runs only when any-screen is off.
        boolean bAnyScreen = getSettingDB(ONEHAND_ANYSCREEN, 0) == 1;
        return !bAnyScreen
                && !isMobileKeyboardCovered()
                && getSettingDB("interactionarea_switch", 0) == 1;
    }

    public static boolean isMobileKeyboardCovered() {
        Configuration config = mContext.getResources().getConfiguration();
        if (config != null) {
            // The Configuration field is found by name through ReflectUtil, and its value is cast
            // to Integer and compared with 1.
            return ((Integer) ReflectUtil.getFieldValue(config, 0,
                    ReflectUtil.getField(Configuration.class, "semMobileKeyboardCovered")) == 1);
        }
        return false;
    }

    public static boolean isMcidDownloadble() {
        // Default 1, so downloading counts as allowed when the key is unset.
        return getSettingDB("mcid_downloadable", 1) != 0;
    }

    public static boolean isSystemSettingAllSoundOff() {
        // Reads System all_sound_off directly through the stored context; only 1 counts.
        int all_sound_off = Settings.System.getInt(mContext.getContentResolver(), "all_sound_off", 0);
        log("all_sound_off -  " + all_sound_off);

        return (all_sound_off == 1);
    }

    public static boolean isGameNoInterruption() {
        // Any non-zero value counts as enabled.
        int game_no_interruption = getSettingDB("game_no_interruption", 0);
        log("isGameNoInterruption: " + game_no_interruption);

        return game_no_interruption != 0;
    }

    /**
     * Both log helpers write at info level under LOG_TAG; the second forwards its flag to Log.i.
     */
    private static void log(String logMsg) {
        Log.i(LOG_TAG, logMsg);
    }
    private static void log(String logMsg, boolean checkPSRLOG) {
        Log.i(LOG_TAG, logMsg, checkPSRLOG);
    }

    /**
     * Decides whether the lock screen should be used during a call.
     *   If the proximity sensor option is off, the lock screen is used during a call.
     *   If the proximity sensor option is on, the lock screen is not used during a call,
     *   unless the lock_screen_during_call feature is enabled.
     */
    public static boolean needToUseLockScreenDuringCall() {
        // The result starts true and can only turn false when the feature is absent and the sensor
        // setting is not OFF. For example, an unset key reads as ON (1) and gives false, while 0
        // keeps true.
        boolean needToUseLockScreen = true;
        if (InCallUIFeature.hasFeature("lock_screen_during_call")) {
            needToUseLockScreen = true;
        } else {
            int isEnableSensor = Settings.System.getInt(mContext.getContentResolver(),
                    InCallUISystemDB.PROXIMITY_SENSOR, InCallUISystemDB.PROXIMITY_SENSOR_DEFAULT_VALUE);
            if (isEnableSensor == InCallUISystemDB.PROXIMITY_SENSOR_OFF) {
                InCallUISystemDB.log("needToUseLockScreenDuringCall: PROXIMITY_SENSOR_OFF", true);
            } else {
                needToUseLockScreen = false;
            }
        }
        return needToUseLockScreen;
    }

    /**
     * use this function when try to check to use proximity sensor
     */
    public static boolean canUseProximitySensor() {
        int isEnableSensor = Settings.System.getInt(mContext.getContentResolver(),
                InCallUISystemDB.PROXIMITY_SENSOR, InCallUISystemDB.PROXIMITY_SENSOR_DEFAULT_VALUE);
        // Requires exactly ON, while needToUseLockScreenDuringCall treats any value other than OFF
        // as on. A stored 2 therefore gives false here and also means no lock screen there.
        boolean canUseSensor = isEnableSensor == PROXIMITY_SENSOR_ON;
        log("canUseProximitySensor : " + canUseSensor, true);
        return canUseSensor;
    }

    public static boolean isVibrateWhenRinging() {
        boolean result;
        // Car mode always wins and gives false, as does a missing context. Otherwise the setting
        // of the current user decides.
        if (mContext == null || InCallUISystemDB.isCarModeOn()) {
            result = false;
        } else {
            // -2: current user
            result = Settings.System.getIntForUser(mContext.getContentResolver(), "vibrate_when_ringing", 0, -2) != 0;
        }
        return result;
    }

    public static boolean isNsriSecureCallMode() {
        int isEnabledNsriMode = getSettingDB("nsri_secure_call_mode", 0);
        // Any non-zero stored value turns the mode on.
        return isEnabledNsriMode != 0;
    }
}
