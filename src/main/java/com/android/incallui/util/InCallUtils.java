/*
 * Static helpers for the in-call UI. They choose which call the screen shows, pick the HD, Wi-Fi
 * and codec icons, and run operator and SIM checks on system properties. They also read settings
 * and content providers, show toasts, send broadcasts to companion apps, switch the locale and
 * test needToDisableForKnox bits. Most helpers start from getCallToDisplay, which walks CallList
 * in a fixed priority order, so the icon, number and capability answers all describe the same
 * call. A few static fields carry state between calls: the sub-number pair written by
 * needToRemoveThePrefixOSMN, the merge-after-answer flag consumed by checkAndMakeMergeAfterAnswer,
 * the last state passed to sendEcholocateUIState, and the full-screen flag.
 */
package com.android.incallui.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.contacts.common.util.TelephonyManagerUtils;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIConfig;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.operator.usa.InCallUIConstants;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.wrapper.DisconnectCauseWrapper;
import com.android.incallui.wrapper.LockPatternUtilsWrapper;
import com.android.incallui.wrapper.ReflectUtil;
import com.android.incallui.wrapper.TelephonyPropertiesWrapper;
import com.android.incallui.wrapper.UserInfoWrapper;
import com.android.incallui.wrapper.UserManagerWrapper;
import com.samsung.android.knox.SemPersonaManager;
import com.sec.ims.options.Capabilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;

public class InCallUtils {
    private static final String LOG_TAG = "InCallUtils";

    /**
     * Icon kinds returned by getIconType and read by getIconName and getSecondIconName; NO_ICON,
     * like any unlisted kind, leaves the drawable name without a suffix.
     */
    public static final int         NO_ICON                     = 0;
    public static final int         HD_TYPE                     = 1;
    public static final int         WIFI_TYPE                   = 2;
    public static final int         VIDEO_TYPE                  = 3;
    public static final int         WIFI_VIDEO_TYPE             = 4; // WiFi Video Call

    /**
     * Codec levels returned by getCallAudioCodec. They are ordered, so isHasNB tests <= AMR_NB and
     * isHasWBorSWB tests >= AMR_WB, which covers both AMR_WB and EVS_SWB.
     */
    public static final int         AMR_NB                     = 1;
    public static final int         AMR_WB                     = 2;
    public static final int         EVS_SWB                    = 3;

    public static final String      TWOPHONE_PREFIX             = "*77";

    /**
     * Written together with subNumberNo on every call to needToRemoveThePrefixOSMN; a number
     * without the prefix resets the pair to false and 0.
     */
    public static boolean mIsSubNumberCall = false;
    // MSISDN 12583 is prefix for multi number info will added after 6 char
    private static final int        MULTI_NUMBER_PREFIX_COUNT   = 6;
    /**
     * Only the first five characters are compared with this value; the sixth character is read as
     * the sub-number digit, which is why stripping removes MULTI_NUMBER_PREFIX_COUNT characters
     * rather than five.
     */
    private static final String     MULTI_NUMVER_PREFIX         = "12583";
    public static int subNumberNo   = 0;

    /**
     * Last state passed to sendEcholocateUIState, used to suppress repeated reports. It is
     * overwritten on every call, including states that send nothing.
     */
    private static int sOldCallState = 2;

    public static final String PLMN_TELKOMSEL_CODE_INDONESIA = "51010";
    private static final String    PHONEMOTION_PACKAGE_NAME         = "com.nttdocomo.android.phonemotion";
    public static final String     PERMISSION_GET_STATUS            = "com.nttdocomo.android.phonemotion.permission.GET_STATUS";
    private static final String    ACTION_PERMIT_USE_MIC            = "com.nttdocomo.android.phonemotion.intent.action.PERMIT_USE_MIC";
    private static final String    ACTION_REQUEST_RELEASE_MIC       = "com.nttdocomo.android.phonemotion.intent.action.REQUEST_RELEASE_MIC";
    /**
     * Read and written only through isFullScreenMode and setFullScreenMode; it is not derived from
     * needToShowAsFullScreen within this class.
     */
    private static boolean sIsFullScreen = false; //default setting.
    /**
     * isCheckNotShowIncall4SyncCall and needToShowAsFullScreen read rows from this provider with
     * the setting key in column 1 and an integer value in column 2.
     */
    private static final String SYNCCALL_SETTING_PROVIDER = "content://com.kddi.android.evc.SettingsProvider/system";
    private static final String SYNCCALL_SETTING_USE_SYNCCALL = "setting_use_synccall";
    private static final String SYNCCALL_SETTING_USE_INCOING_SHOW = "setting_use_incoming_show_pu";


    /* Enum values to disable the feature in Knox mode */
    public static final int DISABLE_MENU_FOR_KNOX           = 1;
    /**
     * Each item occupies one bit of the low byte, so several items can be OR-ed into one mask for
     * needToDisableForKnox. With all eight bits set, that method treats every item as disabled.
     */
    public static final int DISABLE_EXTRA_VOLUME_FOR_KNOX   = 1 << 1;
    public static final int DISABLE_ADD_CALL_FOR_KNOX       = 1 << 2;
    public static final int DISABLE_SPEAKER_FOR_KNOX        = 1 << 3;
    public static final int DISABLE_MUTE_FOR_KNOX           = 1 << 4;
    public static final int DISABLE_BLUETOOTH_FOR_KNOX      = 1 << 5;
    public static final int DISABLE_ENDCALL_CONTACTS_FOR_KNOX = (1 << 6);
    public static final int DISABLE_ENDCALL_BUTTONS_FOR_KNOX = (1 << 7);

    private static boolean sPrevHQTShowState = false;
    /** Save merge state before answering call */
    private static boolean sMakeMergeAfterAnswer = false;

    /**
     * Returns the call to display. Incoming, outgoing, active,
     * disconnecting and held calls are searched in that order.
     */
    public static Call getCallToDisplay() {
        // Searches the shared CallList, skips no call, and includes disconnecting and disconnected
        // calls.
        return getCallToDisplay(CallList.getInstance(), null, false);
    }

    /**
     * Check whether to display the last call or not.
     *
     * @param callList
     * @param skipCall
     * @param skipDisconnecting
     * @return call
     *            The call you wanna check.
     */
    public static Call getCallToDisplay(CallList callList, Call skipCall,
            boolean skipDisconnecting) {

        Call retVal = null;

        if (callList == null) {
            return null;
        }

        // Check if we have a pending incoming call or an outgoing
        retVal = callList.getIncomingCall();
        // A candidate is accepted only if it is not skipCall. Passing the call already found lets
        // a caller ask whether a second call exists, as needToShowCustomOutgoingAnimation does.
        if ((retVal != null) && (retVal != skipCall)) {
            return retVal;
        }

        retVal = callList.getOutgoingCall();
        if ((retVal != null) && (retVal != skipCall)) {
            return retVal;
        }

        // A pending outgoing call ranks after a placed outgoing call but ahead of the active call.
        retVal = callList.getPendingOutgoingCall();
        if ((retVal != null) && (retVal != skipCall)) {
            return retVal;
        }

        // Check if we are in a call or making a call
        retVal = callList.getActiveCall();
        // On a CDMA active call with china_cdma_call, the result comes from a CDMA lookup in
        // CallList rather than from getActiveCall. The lookup takes the latest call by id when
        // nothing is skipped, or the earliest call when skipCall is given. When the no-skip lookup
        // yields null, the search moves on to the next categories.
        if (InCallUIFeature.hasFeature("china_cdma_call") && (retVal != null)
                && (retVal.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)) {
            if (skipCall == null) {
                retVal = callList.getCdmaLatestCallFromId();
                if (retVal != null) {
                    return retVal;
                }
            } else {
                retVal = callList.getCdmaEarliestCall();
                if ((retVal != null) && (retVal != skipCall)) {
                    return retVal;
                }
            }
        }

        if ((retVal != null) && (retVal != skipCall)) {
            return retVal;
        }

        // With skipDisconnecting true, disconnecting and disconnected calls are both ignored and
        // the search goes straight to held calls. getTouchPoint, isDialToKoreaForRAD and the
        // outgoing-animation checks use that mode.
        if (!skipDisconnecting) {
            retVal = callList.getDisconnectingCall();
            if ((retVal != null) && (retVal != skipCall)) {
                return retVal;
            }

            retVal = callList.getDisconnectedCall();
            // Under the same CDMA feature, a disconnected CDMA call is swapped for the latest call
            // by id. If that lookup is null, retVal becomes null, so no disconnected call is
            // returned and held calls are checked next.
            if (InCallUIFeature.hasFeature("china_cdma_call") && (retVal != null)
                    && (retVal.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)) {
                retVal = callList.getCdmaLatestCallFromId();
                if (retVal != null) {
                    return retVal;
                }
            }
            if ((retVal != null) && (retVal != skipCall)) {
                return retVal;
            }
        }

        // Show the onHold call if there are no calls being made or on going
        retVal = callList.getBackgroundCall();
        if ((retVal != null) && (retVal != skipCall)) {
            return retVal;
        }

        // The second held call is the last fallback; null here means no category produced a call.
        retVal = callList.getSecondBackgroundCall();

        return retVal;
    }

    public static boolean CheckDisplayPLettrering() {
        boolean bEnableLettering = true;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (context == null) {
            return false;
        }
        // oneline_greeting defaults to 1 when unset and only matters on the branch without
        // multimedia caller id.
        int onelineGreeting = Settings.System.getInt(context.getContentResolver(),
                "oneline_greeting", 1);
        // With multimedia caller id, only the reject-all setting and the blocked-number check
        // decide. Otherwise lettering is turned off when the greeting setting is not 1 or
        // feature_ktt is absent, and also the call is an incoming video call or none of
        // feature_skt, feature_lgt and feature_kor_open is set. Example: a feature_ktt build with
        // oneline_greeting 1 always keeps lettering on; a build with none of those flags turns it
        // off.
        if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")) {
            int rejectAll = Settings.System.getInt(context.getContentResolver(),
                    "photoring_reject_all", 0);
            Log.d(LOG_TAG, "photoring reject all : " + (rejectAll == 0 ? "false" : "true"));
            if (rejectAll == 1) {
                bEnableLettering = false;
            } else {
                bEnableLettering = !InCallUISystemDB.isMcidBlockedNumber();
            }
        } else if ((onelineGreeting != 1 || !InCallUIFeature.hasFeature("feature_ktt"))
                && (CallTypeUtils.isIncomingVideoCall()
                        || (!InCallUIFeature.hasFeature("feature_skt")
                                && !InCallUIFeature.hasFeature("feature_lgt")
                                && !InCallUIFeature.hasFeature("feature_kor_open")))) {
            bEnableLettering = false;
        }
        Log.d(LOG_TAG, "CheckDisplayPLettrering, bEnableLettering : " + bEnableLettering);
        return bEnableLettering;
    }

    /**
     * Adding a call is refused in two cases: disable_add_call is on and the active or held call is
     * in the PS domain, or common_volte_hk is on and the active call is a PS video call. Every
     * other case allows it.
     */
    public static boolean canAddCallForVoLTE() {
        if (InCallUIFeature.hasFeature("disable_add_call")) {
            Call activeCall = CallList.getInstance().getActiveCall();
            Call backgroundCall = CallList.getInstance().getBackgroundCall();
            if (CallTypeUtils.isPSDomain(activeCall) || CallTypeUtils.isPSDomain(backgroundCall)) {
                return false;
            }
        }
        if (InCallUIFeature.hasFeature("common_volte_hk")) {
            Call activeCall = CallList.getInstance().getActiveCall();
            if (CallTypeUtils.isPSDomain(activeCall) && CallTypeUtils.isVideoCall(activeCall)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkAndNotifyDataUsageLimit() {
        boolean retVal = true;
        int dataReachToLimitSetting = Settings.System.getInt(InCallApp.getInstance()
                .getApplicationContext().getContentResolver(),
                "dataUsageReachToLimit", 0);
        VideoCallLog.button("checkAndNotifyDataUsageLimit "
                + dataReachToLimitSetting);
        // A value of 1 blocks the action. The alert toast appears only when an in-call activity
        // exists, but false is returned either way.
        if (dataReachToLimitSetting == 1) { // already reach limit.
            InCallActivity inCallActivity = InCallPresenter.getInstance()
                    .getActivity();
            if (inCallActivity != null) {
                inCallActivity.showDataChargeAlertToast();
            }
            retVal = false;
        }
        return retVal;
    }

    /**
     * Get number of SIM card to receive the call.
     */
    public static int getSimReceiveId() {
        // Takes the SIM id from the call waiting for an account choice, not from the displayed
        // call.
        return SecCallExtraUtils.getSimReceiveId(CallList.getInstance()
                .getWaitingForAccountCall());
    }

    public static int getSubNumberNo() {
        return subNumberNo;
    }

    /**
     * A null path or a file that does not exist is ignored, and the result of delete is not
     * checked.
     */
    public static void deleteFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The number needs more than six characters, so the prefix plus one digit alone is not a
     * sub-number call. Example: "1258321380000" has prefix "12583" and sixth character "2", so
     * subNumberNo becomes 2, mIsSubNumberCall becomes true and true is returned; any other number
     * resets both fields.
     */
    public static boolean needToRemoveThePrefixOSMN(final String number) {
        if ((number != null) && (number.length() > MULTI_NUMBER_PREFIX_COUNT)) {
            final String prefixNumber = number.substring(0, 5);
            Log.d(LOG_TAG, "needToRemoveThePrefixOSMN-prefixNumber: " + prefixNumber);
            if (MULTI_NUMVER_PREFIX.equals(prefixNumber)) {
                subNumberNo = Integer.parseInt(number.substring(5, 6));
                mIsSubNumberCall = true;
                return true;
            }
        }
        mIsSubNumberCall = false;
        subNumberNo = 0;
        return false;
    }

    /**
     * Acts only under multi_number_cmcc. When the OSMN state for the call's phone is on, a
     * prefixed number loses its first six characters and the sub-number fields are updated as a
     * side effect. When it is off, subNumberNo is cleared and mIsSubNumberCall keeps its last
     * value. Without the feature, neither the number nor the fields change.
     */
    public static String checkPrefixForOSMN(Call call , String realNumber) {
        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            if (InCallUISystemDB.getOSMNState(InCallUtilsMultiSIM.getPhoneId(call))) {
                // Check if the incoming number contains the 12583 prefix value.
                if (needToRemoveThePrefixOSMN(realNumber)) {
                    realNumber = removeThePrefixOSMN(realNumber);
                }
            } else {
                subNumberNo = 0;
            }
        }
        return realNumber;
    }

    /**
     * Strips the same six characters as removeThePrefixOSMN but checks the prefix itself first. It
     * leaves subNumberNo and mIsSubNumberCall untouched.
     */
    public static String removePrefixDirect(String number) {
        if ((number != null) && (number.length() > MULTI_NUMBER_PREFIX_COUNT)) {
            final String prefixNumber = number.substring(0, 5);
            Log.d(LOG_TAG, "needToRemoveThePrefixOSMN-prefixNumber: " + prefixNumber);
            if (MULTI_NUMVER_PREFIX.equals(prefixNumber)) {
                number = number.substring(MULTI_NUMBER_PREFIX_COUNT);
            }
        }
        return number;
    }

    public static boolean isSubNumberCall() {
        return mIsSubNumberCall;
    }

    /* Remove the 12583 prefix value from the incoming number */
    public static String removeThePrefixOSMN(final String number) {
        if (number != null && number.length() > MULTI_NUMBER_PREFIX_COUNT) {
            return number.substring(MULTI_NUMBER_PREFIX_COUNT);
        }
        return number;
    }

    /**
     * Show toast message in current screen.
     *
     * @param stringId
     */
    public static void displayToast(int stringId) {
        // Resolves the text from the application resources, then shows it for Toast.LENGTH_SHORT
        // through displayToast(String, int).
        String toastMessage = InCallApp.getInstance().getString(stringId);
        displayToast(toastMessage);
    }

    public static void displayToastLong(int stringId) {
        String toastMessage = InCallApp.getInstance().getString(stringId);
        displayToastLong(toastMessage);
    }

    public static void displayToast(String toastMessage) {
        displayToast(toastMessage, Toast.LENGTH_SHORT);
    }

    public static void displayToastLong(String toastMessage) {
        displayToast(toastMessage, Toast.LENGTH_LONG);
    }

    /**
     * The in-call activity is preferred as the toast context, with the application context as
     * fallback. Either one is wrapped in the light device-default theme, so the same theme applies
     * whichever context was chosen.
     */
    public static void displayToast(String toastMessage, int length) {
        Context context = InCallPresenter.getInstance().getActivity();
        if (context == null) {
            Log.d(LOG_TAG, "displayToast: context is null");
            context = InCallApp.getInstance().getApplicationContext();
        }
        context = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);

        final Toast t = Toast.makeText(context, toastMessage, length);
        if (t != null) {
            // The VIEW_ALWAYS_ON_TOP private flag is added through reflection: getWindowParams on
            // the toast gives its window params, and semAddPrivateFlags is invoked on them. If
            // reflection returns null params, the toast is shown without the flag.
            int VIEW_ALWAYS_ON_TOP = 0x00000010;
            java.lang.Class<?> clsToast = ReflectUtil.classForName(
                    "android.widget.Toast");
            java.lang.reflect.Method m = ReflectUtil.getMethod(
                    clsToast, "getWindowParams");
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) ReflectUtil
                    .invoke(t, m);
            if (params != null) {
                ReflectUtil.invoke(params, ReflectUtil.getMethod(
                        WindowManager.LayoutParams.class, "semAddPrivateFlags", int.class),
                        VIEW_ALWAYS_ON_TOP);
            }
            t.show();
        }
    }

    /**
     * Merge is hidden when exactly one call is on the native line, or when both are non-native
     * with differing line MSISDNs. Two native calls, matching lines, a null MSISDN or a missing
     * call all allow merge. Example: non-native lines A and B give false; two calls on line A give
     * true.
     */
    public static boolean checkIsShowMergeforJansky(Call call1, Call call2) {
        boolean result = false;
        if (call1 != null && call2 != null) {
            String lineMsisdn1 = CallTypeUtils.getLineMSISDN(call1);
            String lineMsisdn2 = CallTypeUtils.getLineMSISDN(call2);
            boolean isNative1 = JanskyCallerInfo.isNativeLine(lineMsisdn1, call1.getNumber());
            boolean isNative2 = JanskyCallerInfo.isNativeLine(lineMsisdn2, call2.getNumber());

            if ((isNative1 && !isNative2)
                    || (!isNative1 && isNative2)
                    || (!isNative1 && !isNative2
                        && lineMsisdn1 != null && lineMsisdn2 != null
                        && !lineMsisdn1.equals(lineMsisdn2))) {
                result = false;
            } else {
                result = true;
            }
            Log.d(LOG_TAG, "checkIsShowMergeforJansky : " + result);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Get Sub Number Id if multi number feature available
     *
     * @return
     *           return number id
     */
    public static int getSubNumberId() {
        // Reads the sub-number id from the call getCallToDisplay picks, disconnecting calls
        // included.
        return SecCallExtraUtils.getSubNumberId(InCallUtils.getCallToDisplay());
    }

    /**
     * Get forwarding presentation to display information depending on
     * presentation value
     *
     * @param call
     * @return
     *           return true if presentation value is forward.
     */
    public static boolean isForwardingPresentation(Call call) {
        boolean result = false;

        // The forwarding presentation is a string, and only exactly "0" counts; null or any other
        // text gives false.
        String presentation = SecCallExtraUtils.getForwardingPresentation(call);
        if (presentation != null && presentation.equals("0")) result = true;
        Log.d(LOG_TAG, "isForwardingPresentation : " + result, true);
        return result;
    }

    /**
     * Get touch point information
     *
     * @return
     *           return touch point value.
     */
    public static String getTouchPoint() {
        // Skips disconnecting and disconnected calls, so the touch point comes from a live or held
        // call.
        return SecCallExtraUtils.getTouchPoint(InCallUtils
                .getCallToDisplay(CallList.getInstance(), null, true));
    }

    public static String getSharedDeviceList() {
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            // Without jansky_info_for_tmo, null is returned.
            return SecCallExtraUtils.getSharedDevice(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
        }
        return null;
    }

    /**
     * Get calling phone number
     *
     * @return
     *           return calling number, it can be original number
     */
    public static String getNumber(Context context) {
        String number = null;
        // Starts from the number cached for the displayed call and may replace it with another
        // form. The branches below are tested in order and the first match wins.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null, false);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry contact = ContactInfoCache.getInstance(context)
                    .getInfo(call.getId());
            if (contact != null) {
                number = contact.number;
                // With emergency_find_lost_phone, any non-empty original number wins. Otherwise
                // the original number is used for emergency or voicemail entries. A roaming
                // feature_lgt build with roaming_auto_dial and a converted number gets the number
                // from NameNumberUtils.getOriginalNumber.
                if  (InCallUIFeature.hasFeature("emergency_find_lost_phone")
                        && !TextUtils.isEmpty(contact.originalNumber)) {
                    number = contact.originalNumber;
                } else if ((!TextUtils.isEmpty(contact.originalNumber))
                        && (contact.isEmergency || contact.isVoiceMail)) {
                    Log.d(LOG_TAG, "getNumber(), set original number", true);
                    number = contact.originalNumber;
                } else if (InCallUIFeature.hasFeature("roaming_auto_dial")
                        && isRoamingArea()
                        && InCallUIFeature.hasFeature("feature_lgt")
                        && isCallNumberConverted()) {
                    number = NameNumberUtils.getOriginalNumber();
                } else if (!TextUtils.isEmpty(contact.originalNumber)) {
                    // For other calls with an original number, that number is formatted for the
                    // current country ISO, falling back to the locale's country when the ISO is
                    // empty. It replaces the cached number only when the formatted text equals the
                    // cached display number and isKorIsoWithNationalNumber accepts it.
                    String countryIso = TelephonyManagerUtils.getCurrentCountryIso(
                            context, Locale.getDefault());
                    if (TextUtils.isEmpty(countryIso)) {
                        countryIso = context.getResources().getConfiguration().locale
                                .getCountry();
                    }
                    String formatedNumber = PhoneNumberUtils.formatNumber(
                            contact.originalNumber, countryIso);
                    if (!TextUtils.isEmpty(formatedNumber)
                            && formatedNumber.equals(contact.number)
                            && NameNumberUtils.isKorIsoWithNationalNumber(
                                    contact.originalNumber, context)) {
                        Log.d(LOG_TAG, "getNumber(), set original number for kor iso"
                                + contact.originalNumber);
                        number = contact.originalNumber;
                    }
                } else {
                    // With no original number, a cached number equal to the voicemail alpha tag is
                    // replaced by the voicemail number from TelephonyManager.
                    String voiceMailNumber = TelephonyManagerUtils.getVoiceMailAlphaTag(context);
                    if (!TextUtils.isEmpty(number) &&
                            number.equals(voiceMailNumber)) {
                        number = getVoiceMailNumber(context);
                    }
                }
            }
        }
        return number;

    }

    /**
     * A null call gives 0, so callers need no null check of their own.
     */
    public static int getCallState(Call call) {
        if (call != null) {
            return call.getState();
        } else {
            return 0;
        }
    }

    /**
     * Returns the user in the foreground, which can differ from the user this process runs as
     * (UserHandle.myUserId, used by getRejectModeLocked).
     */
    public static int getCurrentUserId(Context context) {
        int currentUserId = ActivityManager.getCurrentUser();
        Log.d(LOG_TAG, "getCurrentUser = " + currentUserId, true);
        return currentUserId;
    }

    /**
     * Walks the user list from UserManagerWrapper and returns the id of the first user with
     * isKnoxWorkspace set. The result is -1 when the list is null or has no such user.
     */
    public static int getKnoxId(Context context) {
        int knoxUserId = -1;
        List<UserInfoWrapper> userList = UserManagerWrapper.getSystemService(context)
                .getUsers(true);
        if (userList != null) {
            for (UserInfoWrapper userInfo : userList) {
                if (userInfo != null) {
                    boolean isKnox = userInfo.isKnoxWorkspace();
                    int id = userInfo.getId();
                    if (isKnox) {
                      knoxUserId = id;
                      break;
                    }
                }
            }
        }
        Log.d(LOG_TAG, "knoxUserId id : " + knoxUserId, true);

        return knoxUserId;
    }


    /**
     * The empty string set first is always replaced by what TelephonyManager reports, which may be
     * null when no voicemail number is known.
     */
    public static String getVoiceMailNumber(Context context) {
        String voiceNumber = "";
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        voiceNumber = telephonyManager.getVoiceMailNumber();

        return voiceNumber;
    }

    public static boolean isRtl() {
        boolean result = false;
        Locale locale = Locale.getDefault();
        result = (android.text.TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL);
        return result;
    }

    /**
     * Compares the device id with three fixed strings that the log calls the initial state. A null
     * device id matches none of them.
     */
    public static boolean isDefaultIMEI() {
        String imei = ((TelephonyManager) InCallApp.getInstance().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if ("357858010034783".equals(imei) || "000000000000000".equals(imei)
                || "004400152020002".equals(imei)) {
            Log.d(LOG_TAG, "International Mobile Equipment Identity is initial state", true);
            return true;
        }
        return false;
    }

    public static boolean isSimCardReady() {
        return "READY".equals(SemSystemProperties.get("gsm.sim.state"));
    }

    public static boolean isRoamingArea() {
        String current_plmn = SemSystemProperties.get("ril.currentplmn");
        Log.d(LOG_TAG, "isRoamingArea : current_plmn is "+ current_plmn);

        // An empty current PLMN, or a device id that isDefaultIMEI accepts, is never treated as
        // roaming.
        if (TextUtils.isEmpty(current_plmn) || isDefaultIMEI()) {
            Log.d(LOG_TAG, "isRoamingArea : DefaultIMEI", true);
            return false;
        }

        // The PLMN property value "oversea" together with a READY SIM marks roaming.
        boolean isOverseaNWArea = "oversea".equals(current_plmn);
        boolean isSimCardReady = InCallUtils.isSimCardReady();
        boolean bOverseaNetwork = (isOverseaNWArea && isSimCardReady) ? true : false;
        boolean bRoamingLGU = false;

        // On feature_lgt builds, an "unknown" PLMN also counts as roaming when three conditions
        // hold. A rejected PLMN is recorded, its first three characters are not "450", and
        // InCallUIConfig.SIM.LGU() is true.
        if ("unknown".equals(current_plmn)
                && bOverseaNetwork == false
                && InCallUIFeature.hasFeature("feature_lgt")) {
            String rejectedPlmn = SemSystemProperties
                    .get("ril.rejectedPlmn");
            Log.d(LOG_TAG, "rejected PLMN = " + rejectedPlmn);
            if (!TextUtils.isEmpty(rejectedPlmn)
                    && !"450".equals(rejectedPlmn.substring(0, 3))
                    && InCallUIConfig.SIM.LGU()) {
                bRoamingLGU = true;
            }
        }

        return bOverseaNetwork || bRoamingLGU;
    }

    /**
     * Needs a nonzero rad_dial_fake_operation setting and an "eng" build type, so on other build
     * types the setting has no effect.
     */
    public static boolean isFakeRAD() {
        int setting = Settings.System.getInt(InCallApp.getInstance().getApplicationContext().getContentResolver(),
                "rad_dial_fake_operation", 0);
        Log.d(LOG_TAG, "isFakeRad : " + setting);
        return setting != 0 && "eng".equals(Build.TYPE) ? true : false;
    }

    public static boolean isEasyMode() {
        Context context = InCallApp.getInstance();
        if (context != null) {
            int setting = Settings.System.getInt(
                    context.getContentResolver(),
                    "easy_mode_switch", 0);
            if (setting != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * SubscriptionManager returns INVALID_SUBSCRIPTION_ID when no default data subscription is
     * set.
     */
    public static int getDefaultDataSubId() {
        int subid = SubscriptionManager.getDefaultDataSubscriptionId();
        Log.d(LOG_TAG, "getDefaultDataSubId subId: " + subid);
        return subid;
    }

    public static int getDefaultVoiceSubId() {
        int subid = SubscriptionManager.getDefaultVoiceSubscriptionId();
        Log.d(LOG_TAG,"getDefaultVoiceSubId subId: " + subid);
        return subid;
    }

    /**
     * On feature_kor builds that are roaming, or faking it through isFakeRAD, the title switches
     * only when isDialToKoreaForRAD marks the displayed call.
     */
    public static String getCallCardDialingString() {
        Context context = InCallApp.getInstance().getApplicationContext();
        String string = context.getString(R.string.card_title_dialing);
        if (InCallUIFeature.hasFeature("feature_kor")
                && (isRoamingArea() || isFakeRAD())
                && isDialToKoreaForRAD()) {
            string = context.getString(R.string.card_title_dialing_to_korea);
        }
        return string;
    }

    public static boolean isCheckNotShowIncall4SyncCall() {
        boolean ret = false;
        // Returns true only under support_sync_call, with the screen on and not locked,
        // setting_use_synccall at 1 in the provider, and more than 250000 ms since boot. Every
        // other case returns false.
        if (InCallUIFeature.hasFeature("support_sync_call")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            if (context == null) {
                Log.d(LOG_TAG, "context is null");
                return ret;
            }
            boolean bScreenOn = SystemServiceUtils.isScreenOn();
            boolean bKeyguardLock = SystemServiceUtils.isKeyguardLocked(context);

            ret = false;
            boolean enableSyncCall = false;

            // The provider is queried only while an incoming call exists. Otherwise enableSyncCall
            // stays false and so does the result.
            if (CallList.getInstance().hasIncomingCall()) {
                Log.d(LOG_TAG, "Searching SyncCall settings...");
                Cursor cursor = null;
                try {
                    // Any failure of the query, including a missing provider, is caught as
                    // Throwable, logged and treated as the setting being off. The cursor is closed
                    // in finally either way.
                    cursor = context.getContentResolver().query(Uri.parse(SYNCCALL_SETTING_PROVIDER), null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                String key = cursor.getString(1);
                                int enable = cursor.getInt(2);

                                Log.d(LOG_TAG, "key " + key + " value " + enable);
                                if (SYNCCALL_SETTING_USE_SYNCCALL.equals(key) && enable == 1) {
                                    enableSyncCall = true;
                                }
                            } while (cursor.moveToNext());
                        }
                    } else {
                        Log.d(LOG_TAG, "Null cursor or no count from kddi evc query.");
                    }
                }
                catch(Throwable t) {
                    Log.d(LOG_TAG, "Problem getting content resolver or performing kddi evc query."+t);
                }
                finally {
                    if(cursor != null) cursor.close();
                }
            }
            // elapsedRealtime counts milliseconds since boot, deep sleep included, so the 250000
            // threshold is 250 seconds after start-up.
            long btTime = SystemClock.elapsedRealtime();
            Log.d(LOG_TAG, "isCheckNotShowIncall4SyncCall bScreenOn :" + bScreenOn
                    + " / bKeyguardLock :" + bKeyguardLock
                    + " / enableSyncCall :" + enableSyncCall
                    + " btTime :" + btTime, true);
            if (bScreenOn && !bKeyguardLock && enableSyncCall
                    && btTime > 250000) {
                Log.d(LOG_TAG, " not show Incall for SyncCall", true);
                return true;
            }
        }
        return ret;
    }

    /**
     * Takes the folder state from hardKeyboardHidden: HARDKEYBOARDHIDDEN_YES counts as closed, and
     * only on support_folder_hardkey builds.
     */
    public static boolean isFolerClosed() {
        boolean result = false;
        if (InCallUIFeature.hasFeature("support_folder_hardkey")) {
            Context context = InCallApp.getInstance().getApplicationContext();
            if (android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES ==
                    context.getResources().getConfiguration().hardKeyboardHidden) {
                result = true;
            }
        }
        Log.d(LOG_TAG, "isFolerClosed " + result, true);
        return result;

    }

    public static boolean isHasEVSSWB() {
        boolean result = false;
        Call call = getCallToDisplay(CallList.getInstance(), null, false);

        // For a conference, every child must report EVS_SWB, and the loop stops at the first child
        // that does not. Example: children with SWB, SWB, WB give false at the third. An empty
        // child list leaves the result false.
        if (call != null) {
            if(call.isConferenceCall()) {
                List<String> childCalls = call.getChildCallIds();
                boolean wbFlag = false;
                try {
                    for (String childCallId : childCalls) {

                        // A child id that CallList no longer knows gives a null call, which
                        // getCallAudioCodec treats as AMR_NB, so the conference is then not
                        // reported as SWB.
                        Call childCall = CallList.getInstance().getCallById(childCallId);
                        wbFlag = isHasEVSSWB(childCall);
                        if (wbFlag == false)
                        {
                            result = false;
                            break;
                        }
                        else {
                            result = true;
                        }
                    }
                }catch ( ConcurrentModificationException e ) {
                    // If the child id list changes while it is being walked, the answer falls back
                    // to false instead of the exception escaping.
                    Log.w( LOG_TAG, "ConcurrentModificationException " );
                    result = false;
                }
            } else {
                result = isHasEVSSWB(call);

            }
        }
        Log.d(LOG_TAG , "isHasEVSSWB : " + result, true);
        return result;
    }

    public static boolean isHasEVSSWB(Call call) {
        return getCallAudioCodec(call) == EVS_SWB;
    }

    /**
     * Uses the displayed call, disconnecting ones included; the Call overloads below test a given
     * call instead.
     */
    public static boolean isHasAMRWB() {
        return getCallAudioCodec() == AMR_WB;
    }

    public static boolean isHasAMRWB(Call call) {
         return getCallAudioCodec(call) == AMR_WB;
    }

    /**
     * getCallAudioCodec only returns 1, 2 or 3, so <= AMR_NB is true exactly for narrowband, which
     * includes the null-call case.
     */
    public static boolean isHasNB() {
        return getCallAudioCodec() <= AMR_NB;
    }

    public static boolean isHasNB(Call call) {
        return getCallAudioCodec(call) <= AMR_NB;
    }

    /**
     * True for both AMR_WB and EVS_SWB.
     */
    public static boolean isHasWBorSWB() {
        return getCallAudioCodec() >= AMR_WB;
    }

    public static boolean isHasWBorSWB(Call call) {
        return getCallAudioCodec(call) >= AMR_WB;
    }

    public static int getCallAudioCodec() {
        return getCallAudioCodec(
                getCallToDisplay(CallList.getInstance(), null, false));
    }
    /**
     * Property 16 is tested before 65536, so a call that has both is reported as AMR_WB, not
     * EVS_SWB. A null call counts as AMR_NB.
     */
    public static int getCallAudioCodec(Call call) {
        int codeType = AMR_NB;
        if (call == null) {
            Log.d(LOG_TAG, "getCallAudioCodec call is null ", true);
        } else {
            // 16 : high definition audio, 65536 : EVS super wideband audio
            if (call.hasProperty(16)) {
                codeType = AMR_WB;
            } else if (call.hasProperty(65536)) {
                codeType = EVS_SWB;
            } else {
                codeType = AMR_NB;
            }
            Log.d(LOG_TAG, "getCallAudioCodec getId :" + call.getId() + " / codeType :" + codeType, true);
        }
        return codeType;
    }

    /**
     * Builds a drawable name as prefix, then "voicecall", then suffixes, and resolves it in this
     * package; getIdentifier returns 0 when no drawable has that name. Example: prefix "x_" with
     * HD_TYPE and no operator flag gives "x_voicecall_hd_common". NO_ICON or VIDEO_TYPE leave just
     * "x_voicecall".
     */
    public static int getIconName(String prefix, int type) {
        Context context = InCallApp.getInstance().getApplicationContext();
        StringBuilder iconName = new StringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            iconName.append(prefix);
        }
        iconName.append("voicecall");
        if (type == HD_TYPE) {
            iconName.append("_hd");
            // The checks run from most to least specific, so display_hdplus_icon with an SWB call
            // beats every operator suffix. Under feature_dcm, only an AMR_WB or EVS_SWB call adds
            // a suffix, so a narrowband call keeps plain "_hd".
            if (InCallUIFeature.hasFeature("display_hdplus_icon") && isHasEVSSWB()) {
                iconName.append("_plus_common");
            } else if (InCallUIFeature.hasFeature("feature_kor")
                    && InCallUIFeature.hasFeature("display_uhd_voice_icon")
                    && isHasEVSSWB()) {
                iconName.append("_kor");
            } else if (InCallUIFeature.hasFeature("feature_skt")
                    || (InCallUIFeature.hasFeature("feature_kor_open") && isSKTSIM())) {
                iconName.append("_skt");
            } else if (InCallUIFeature.hasFeature("feature_lgt")
                    || (InCallUIFeature.hasFeature("feature_kor_open") && isLGTSIM())) {
                iconName.append("_lgt");
            } else if (InCallUIFeature.hasFeature("feature_dcm")) {
                if (isHasAMRWB()) {
                    iconName.append("_dcm");
                } else if (isHasEVSSWB()) {
                    iconName.append("_dcm_plus");
                }
            } else if (InCallUIFeature.hasFeature("spr_display_hd_icon")) {
                iconName.append("_spr");
            } else if (InCallUIFeature.hasFeature("support_chn_cu_hd_voice_call") && isChnCuSIM()) {
                iconName.append("_cu");
            } else {
                iconName.append("_common");
            }
        } else if (type == WIFI_TYPE) {
            iconName.append("_wifi");
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                iconName.append("_vzw");
            } else {
                iconName.append("_common");
            }
        } else if (type == WIFI_VIDEO_TYPE) {
            // A new builder throws away the prefix and "voicecall" already appended, so the Wi-Fi
            // video name ignores the prefix argument.
            iconName = new StringBuilder("call_hd_icon_wifivideocall");
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                iconName.append("_vzw");
            }
        }
        Log.d(LOG_TAG, "getIconName() iconName : " + iconName.toString(), true);
        return context.getResources().getIdentifier(iconName.toString(), "drawable",
                context.getPackageName());
    }

    /**
     * Works like getIconName without operator choices. HD and Wi-Fi names gain "_video" for a PS
     * video call, VIDEO_TYPE has its own fixed suffix, and the Wi-Fi video name adds "_vzw" only
     * for the three listed VideoCallFeature concepts. Example: prefix "x_", HD_TYPE and a PS video
     * call give "x_voicecall_hd_common_video".
     */
    public static int getSecondIconName(String prefix, int type, Call call) {
        Context context = InCallApp.getInstance().getApplicationContext();
        StringBuilder iconName = new StringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            iconName.append(prefix);
        }
        iconName.append("voicecall");
        if (type == HD_TYPE) {
            iconName.append("_hd_common");
            if (CallTypeUtils.isPSVideoCall(call)) {
                iconName.append("_video");
            }
        } else if (type == WIFI_TYPE) {
            iconName.append("_wifi_vzw");
            if (CallTypeUtils.isPSVideoCall(call)) {
                iconName.append("_video");
            }
        } else if (type == VIDEO_TYPE) {
            iconName.append("_hd_common_video");
        } else if (type == WIFI_VIDEO_TYPE) {
            iconName = new StringBuilder("call_hd_icon_wifivideocall");
            if (VideoCallFeature.CONCEPT_USA_VZW() || VideoCallFeature.CONCEPT_USA_CCT()
                    || VideoCallFeature.CONCEPT_USA_CHA()) {
                iconName.append("_vzw");
            }
        }
        Log.d(LOG_TAG, "getSecondIconName() iconName : " + iconName.toString(), true);
        return context.getResources().getIdentifier(iconName.toString(), "drawable",
                context.getPackageName());
    }

    public static int getIconType(Call call) {
        int iconType = NO_ICON;
        if (call == null) {
            Log.d(LOG_TAG, "getIconType() - call is null", true);
            return iconType;
        }
        // When any of these flags is set, an HD result is never replaced by a Wi-Fi one below.
        boolean preferHDIcon = InCallUIFeature.hasFeature("spr_display_hd_icon")
                || InCallUIFeature.hasFeature("tmo_volte_ui")
                || InCallUIFeature.hasFeature("display_prefer_hd_icon");
        // HD is decided first and a Wi-Fi result then overwrites it, so a call that is both shows
        // the Wi-Fi kind unless preferHDIcon is set. Conferences use the conference HD and EPDG
        // checks; single calls use the call-details check or isShowHDVoiceIcon, depending on
        // call_details_for_hd_icon. A video call gets WIFI_VIDEO_TYPE instead of WIFI_TYPE.
        if (call.isConferenceCall()) {
            if (InCallUIFeature.hasFeature("call_details_for_hd_icon")) {
                if (CallTypeUtils.isHDConferenceCall(call)) {
                    iconType = HD_TYPE;
                }
            } else if (CallTypeUtils.isCommonHDConfCall(call)) {
                iconType = HD_TYPE;
            }
            if (CallTypeUtils.isEpdgConferenceCall(call) && !preferHDIcon) {
                iconType = call.isVideoCall() ? WIFI_VIDEO_TYPE : WIFI_TYPE;
            }
        } else {
            if (InCallUIFeature.hasFeature("call_details_for_hd_icon")) {
                if (isShowCallDetailsHDIcon(call)) {
                    iconType = HD_TYPE;
                }
            } else if (isShowHDVoiceIcon(call)) {
                iconType = HD_TYPE;
            }
            if (isShowCallDetailsEpdgIcon(call) && !preferHDIcon) {
                iconType = call.isVideoCall() ? WIFI_VIDEO_TYPE : WIFI_TYPE;
            }
        }
        Log.d(LOG_TAG, "getIconType() preferHDIcon: " + preferHDIcon + " icon type : " + iconType, true);
        return iconType;
    }

    /**
     * The CTC style call time (duration labels) is shown for calls on a CTC SIM.
     */
    public static boolean displayCtcCallTimeDuration(Call call) {
        return InCallUIFeature.hasFeature("ctc_call_time_duration") && call != null
                && InCallUtilsMultiSIM.isCTCSIM(call);
    }

    /**
     * With the CTC call time, the name of the SIM the call is on is shown when there are two.
     */
    public static boolean displayCtcSubscriberName() {
        return InCallUIFeature.hasFeature("ctc_call_time_duration")
                && InCallUIFeature.hasFeature("feature_multisim");
    }

    public static boolean isSupportCallTransfer() {
        return InCallUIFeature.hasFeature("support_call_transfer");
    }

    /**
     * Returns 1 only when ctc_call_time_duration is on and the call's extras report line control;
     * otherwise 0.
     */
    public static byte getLineCtrlEvent(Call call) {
        byte lineCtrlEvent = 0;
        if (InCallUIFeature.hasFeature("ctc_call_time_duration")) {
            if (SecCallExtraUtils.getLineCtrl(call)) {
                lineCtrlEvent = 1;
            }
        }
        Log.d(LOG_TAG, "getLineCtrlEvent = " + lineCtrlEvent);
        return lineCtrlEvent;
    }

    public static boolean getRejectModeLocked() {
        // Both lock checks use the process's own user id rather than the foreground user from
        // getCurrentUserId.
        return LockPatternUtilsWrapper.getRejectModeLocked(InCallApp.getInstance(),
                UserHandle.myUserId());
    }

    public static boolean isFMMLockEnabled() {
        return LockPatternUtilsWrapper.isFMMLockEnabled(InCallApp.getInstance(),
                UserHandle.myUserId());
    }

    /**
     * A number counts as international when it starts with "00" or "+" and the network operator's
     * first three digits are "450". The operator string must be longer than three characters;
     * otherwise mcc stays null and the answer is false.
     */
    public static boolean isIntIncomingCall(String number) {
        Context instance = InCallApp.getInstance().getApplicationContext();
        String mcc = null;
        String operatorNumeric = ((TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        if(operatorNumeric != null && operatorNumeric.length() > 3 )
            mcc = operatorNumeric.substring(0, 3);

        return number != null && (number.startsWith("00") || number.startsWith("+"))
                && "450".equals(mcc);
    }

    /**
     * Either source is enough: ril.simtype equal to "2", or SIM operator numeric "45008". isLGTSIM
     * and isSKTSIM follow the same pattern with their own values.
     */
    public static boolean isKTSIM() {
        String currentMncMcc = SemSystemProperties.get("gsm.sim.operator.numeric");
        boolean result = false;
        if ("2".equals(SemSystemProperties.get("ril.simtype"))
                || "45008".equals(currentMncMcc)) {
            result = true;
        }
        return result;
    }

    public static boolean isLGTSIM() {
        String currentMncMcc = SemSystemProperties.get("gsm.sim.operator.numeric");
        boolean result = false;
        if ("3".equals(SemSystemProperties.get("ril.simtype"))
                || "45006".equals(currentMncMcc)) {
            result = true;
        }
        return result;
    }

    public static boolean isSKTSIM() {
        String currentMncMcc = SemSystemProperties.get("gsm.sim.operator.numeric");
        boolean result = false;
        if ("4".equals(SemSystemProperties.get("ril.simtype"))
                || "45005".equals(currentMncMcc)) {
            result = true;
        }
        return result;
    }

    /**
     * The SIM check runs only for sales codes XFV and XFA; any other sales code gives false
     * whatever the SIM.
     */
    public static boolean isCellC() {
        String salesCode = InCallUIFeature.getSalesCode();
        boolean result = false;
        if ("XFV".equals(salesCode) || "XFA".equals(salesCode)) {
            result = isCellCSIM();
        }
        return result;
    }
    public static boolean isCellCSIM() {
        String currentMncMcc = SemSystemProperties.get("gsm.sim.operator.numeric");
        Log.d(LOG_TAG, "simOperator : " + currentMncMcc);
        boolean result = false;
        if ("65507".equals(currentMncMcc)) {
            result = true;
        }
        return result;
    }

    public static boolean isHideCallerInfo() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean hide = false;
        if (call != null) {
            Context context = InCallApp.getInstance().getApplicationContext();
            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(context)
                    .getInfo(call.getId());
            // Hides only when isExistsSuguden holds and the call is in an auto-answer or incoming
            // situation. That covers auto-answered, auto-answering mode, still INCOMING, or a
            // rejected or missed incoming call. The cached contact must also have hide_status set,
            // so a missing cache entry keeps the info visible.
            if (isExistsSuguden() && (AnswerMemoUtils.isAutoAnswered()
                    || AnswerMemoUtils.isAutoAnsweringMode()
                    || call.getState() == Call.State.INCOMING
                    || CallList.getInstance().isIncomingRejectedCall()
                    || CallList.getInstance().isIncomingMissedCall())
                    && (contactCache != null && contactCache.hide_status)) {
                hide = true;
            }
        }
        Log.d(LOG_TAG, "isHideCallerInfo " + hide, true);
        return hide;
    }

    public static int getAssisted(Call call) {
        return SecCallExtraUtils.getAssisted(call);
    }

    public static boolean isMobileKeyboardCovered() {
        return isMobileKeyboardCovered(false);
    }

    /**
     * Prefers the configuration of a live, unfinished in-call activity and otherwise uses the
     * application's. The semMobileKeyboardCovered field is read by reflection with 0 as the
     * default, so only a value of exactly 1 counts as covered.
     */
    public static boolean isMobileKeyboardCovered(boolean logging) {
        boolean result = false;
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            boolean casting = false;
            InCallActivity ta = InCallPresenter.getInstance().getActivity();
            Configuration config = null;
            if (ta != null && !ta.isFinishing() && !ta.isDestroyed()) {
                config = ta.getResources().getConfiguration();
            } else {
                Context context = InCallApp.getInstance().getApplicationContext();
                config = context.getResources().getConfiguration();
            }
            casting = (Integer) ReflectUtil.getFieldValue(config, 0,
                    ReflectUtil.getField(Configuration.class, "semMobileKeyboardCovered")) == 1;
            if (casting) {
                result = true;
            }
            if (logging) {
                Log.d(LOG_TAG, "isMobileKeyboardCovered: " + result);
            }
        }
        return result;
    }

    public static boolean isInLockTaskMode() {
        boolean result = false;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (context == null) {
            Log.d(LOG_TAG, "LockTaskMode : context is null");
        } else {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Any lock task state other than LOCK_TASK_MODE_NONE counts, so both pinned and locked
            // modes return true.
            if (activityManager != null && activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
                Log.d(LOG_TAG, "LockTaskMode is active");
                result = true;
            }
        }
        return result;
    }

    /**
     * Compares the foreground user with the id returned by getTwoPhoneUserId.
     */
    public static boolean isTwoPhoneUser(Context context) {
        boolean retVal = false;
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        int currentUserId = ActivityManager.getCurrentUser();

        Log.d(LOG_TAG, "getCurrentUser = " + currentUserId, true);
        retVal = (currentUserId == getTwoPhoneUserId(context));
        return retVal;
    }

    public static boolean isActiveTwoPhone() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean a_isTwoPhone = false;

        // The displayed call's extras are consulted only when the system database says two-phone
        // is registered for calls; otherwise the answer is false.
        if (InCallUISystemDB.isTwoPhoneRegisteredForCall()) {
            a_isTwoPhone = SecCallExtraUtils.getIsTwoPhoneMode(call);
        }
        return a_isTwoPhone;
    }

    public static boolean isAvailableEpdg() {
        // The property must be exactly "true"; an empty or any other value gives false.
        return "true".equals(SemSystemProperties.get("ril.epdg.available"));
    }

    public static boolean isCallNumberConverted() {
        return SecCallExtraUtils.getIsRadNumberConverted(
                getCallToDisplay(CallList.getInstance(), null, false));
    }

    public static boolean isShowCallDetailsEpdgIcon() {
        return InCallUtils.isShowCallDetailsEpdgIcon(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * The answer is the call's EPDG flag. It passes through only when support_vowifi is on, or the
     * call is EPDG and has been a video call, and never on vzw_volte_ui builds while the call is
     * disconnecting or disconnected. Example: on a vzw_volte_ui build, an EPDG call in
     * DISCONNECTING gives false even with support_vowifi.
     */
    public static boolean isShowCallDetailsEpdgIcon(Call call) {
        boolean result = false;
        if (call != null) {
            boolean isEpdgCall = SecCallExtraUtils.getIsEpdgCall(call);
            boolean isEpdg = isEpdgCall && CallTypeUtils.isHasBeenVideoCall(call);
            // 10 : disconnected, 9 : disconnecting
            if ((InCallUIFeature.hasFeature("support_vowifi") || isEpdg)
                    && !(InCallUIFeature.hasFeature("vzw_volte_ui") &&
                    (call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING))) {
                result = isEpdgCall;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean isShowCallDetailsHDIcon() {
        return InCallUtils.isShowCallDetailsHDIcon(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Needs display_hd_icon or display_cshd_icon and call details that allow the HD icon. The call
     * must also be neither video, EPDG, disconnecting nor disconnected. A null call gives false
     * after the feature check.
     */
    public static boolean isShowCallDetailsHDIcon(Call call) {
        boolean result = false;

        if (!InCallUIFeature.hasFeature("display_hd_icon")
                && !InCallUIFeature.hasFeature("display_cshd_icon")) {
            Log.d(LOG_TAG, "isShowCallDetailsHDIcon() - Not support HD icon.", true);
            return result;
        }
        if(call == null) {
            Log.d(LOG_TAG, "isShowCallDetailsHDIcon() - Call is null.", true);
            return false;
        }

        boolean showHD = call.getCallDetails().canShowHDIcon();

        result = showHD
                && !CallTypeUtils.isVideoCall(call)
                && !SecCallExtraUtils.getIsEpdgCall(call)
                && (call.getState() != Call.State.DISCONNECTED && call.getState() != Call.State.DISCONNECTING);

        Log.d(LOG_TAG, "isShowCallDetailsHDIcon showHD : " + result, true);
        return result;
    }

    /**
     * True when the operator numeric passes any of the four InCallUIConfig.SIM checks; a null
     * operator gives false.
     */
    public static boolean isHdIconNotSupportUsim(String simoperator) {
        Log.d(LOG_TAG, "isHdIconNotSupportUsim simOperator :" + simoperator, true);
        boolean isTmo = false;
        if (simoperator != null) {
            isTmo = InCallUIConfig.SIM.TDC(simoperator)
                    || InCallUIConfig.SIM.SMART(simoperator)
                    || InCallUIConfig.SIM.TeliaDK(simoperator)
                    || InCallUIConfig.SIM.TMO(simoperator);
        }
        return isTmo;
    }

    public static boolean isIntentRegistered(Context context, Intent intent) {
        final PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is
            // what startActivity would resolve.
            List<ResolveInfo> apps = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            final int size = apps.size();
            Log.d(LOG_TAG, "isIntentRegistered: " + intent + ", result: "
                     + size, true);

            if (size > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            Log.d(LOG_TAG, "PackageManager is null.", true);
            return false;
        }
    }

    /**
     * Defaults to true, so a null context or a missing TelephonyManager leaves SMS treated as
     * available.
     */
    public static boolean isSmsCapable(Context context) {
        boolean ret =  true;
        if (context == null) {
            Log.d(LOG_TAG, "SmsCapable : passes context is null");
            return ret;
        }
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            ret =  tm.isSmsCapable();
        }
        Log.d(LOG_TAG, "SmsCapable : " + ret);
        return ret;
    }

    public static boolean isDialToKoreaForRAD() {
        // Skips disconnecting and disconnected calls.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        return SecCallExtraUtils.getIsDialToKoreaForRAD(call);
    }

    public static boolean isShowHDVoiceIcon(Call call) {
        Context context = InCallApp.getInstance().getApplicationContext();
        boolean showHD = false;
        // The op style is read only for the final log line; the decision itself uses feature flags
        // and the SIM operator.
        String strOperatorNumeric = InCallUIFeature.getOpStyleForHDIcon();

        if(call == null) {
            Log.d(LOG_TAG, "isShowHDVoiceIcon() - call is null", true);
            return showHD;
        }

        String simOperator = null;
        simOperator = InCallUIConfig.getSimOperatorNumeric(call);

        // General exclusions come first, in this order: operators accepted by
        // isHdIconNotSupportUsim, builds without either HD icon feature, att_volte_ui tablets
        // without SMS, and any call with a video state.
        if (isHdIconNotSupportUsim(simOperator)) {
            Log.d(LOG_TAG, "isShowHDVoiceIcon() - not supported by operator", true);
            return showHD;
        }

        if (!InCallUIFeature.hasFeature("display_hd_icon")
                && !InCallUIFeature.hasFeature("display_cshd_icon")) {
            Log.d(LOG_TAG, "isShowHDVoiceIcon() - HD icon not support : ", true);
            return showHD;
        }

        if (InCallUIFeature.hasFeature("att_volte_ui")
                && InCallUIFeature.hasFeature("tablet_device")
                && !isSmsCapable(context)) {
            Log.d(LOG_TAG, "isShowHDVoiceIcon() - HD icon not required for SoftPhone : ", true);
            return showHD;
        }

        if (CallTypeUtils.hasVideoState(call)) {
            Log.d(LOG_TAG, "isShowHDVoiceIcon() - HD icon not support during videocall : ", true);
            return showHD;
        }

        // Both values are computed once for all branches; isWBMode counts EVS_SWB as wideband too.
        boolean isPSDomain = CallTypeUtils.isPSDomain(call);
        boolean isWBMode = InCallUtils.isHasWBorSWB(call);

        // Exactly one branch runs, chosen by the first feature in this chain that matches. The
        // last fallback shows HD for any PS call with a wideband codec.
        if (InCallUIFeature.hasFeature("feature_skt")
                || (InCallUIFeature.hasFeature("feature_kor_open") && InCallUtils.isSKTSIM())) {
            // Incoming calls never show HD here. A connecting or connected call needs wideband and
            // PS, while a dialing voice call needs only PS, before the codec is known.
            if (!Call.State.isIncoming(call.getState()) && !CallTypeUtils.isVideoCall(call)) {
                showHD = (Call.State.isConnectingOrConnected(call.getState()) && isWBMode && isPSDomain)
                        || (Call.State.isDialing(call.getState()) && CallTypeUtils.isVoiceCall(call) && isPSDomain);
            }
        }
        else if (InCallUIFeature.hasFeature("feature_lgt")
                || (InCallUIFeature.hasFeature("feature_kor_open") && InCallUtils.isLGTSIM())){
            // Unlike the branch above, incoming calls may show HD here, but only with PS and
            // wideband, like connected calls.
            if (!CallTypeUtils.isVideoCall(call)) {
                showHD = (Call.State.isConnectingOrConnected(call.getState()) && isWBMode && isPSDomain)
                        || (Call.State.isIncoming(call.getState()) && isPSDomain && isWBMode);
            }
        }
        else if(InCallUIFeature.hasFeature("feature_chn")) {
            // Incoming, dialing and video calls never show HD. Active, held or conferenced PS
            // wideband calls do. With support_chn_cu_hd_voice_call or isCHC, an active or held
            // wideband call on a SIM accepted by isChnCuSIM also shows HD without the PS check.
            if (Call.State.isIncoming(call.getState())
                    || Call.State.isDialing(call.getState())
                    || CallTypeUtils.isVideoCall(call)) {
                showHD = false;
            } else if (((call.getState() == Call.State.ACTIVE) || (call.getState() == Call.State.ONHOLD)
                        || (call.getState() == Call.State.CONFERENCED))
                            && isWBMode && isPSDomain) {
                showHD = true;
            } else if (((InCallUIFeature.hasFeature("support_chn_cu_hd_voice_call")) || InCallUtils.isCHC())
                            && ((call.getState() == Call.State.ACTIVE) || (call.getState() == Call.State.ONHOLD))
                            && isWBMode && isChnCuSIM()) {
                showHD = true;
            } else {
                showHD = false;
            }
        }
        else if (InCallUIFeature.hasFeature("feature_dcm")) {
            // HD is considered only for PS wideband calls. It is then withheld from three calls: a
            // rejected call now disconnected, a voice call still dialing or connecting, and a
            // video call being disconnected.
            if (isWBMode && isPSDomain) {
                if (call != null
                        && (call.getDisconnectCause() != null)
                        && (call.getDisconnectCause().getCode() == DisconnectCause.REJECTED)
                        && (call.getState() == Call.State.DISCONNECTED)) {
                    showHD = false;
                    Log.d(LOG_TAG, "isShowHDVoiceIcon false during incoming reject ");
                } else if (CallTypeUtils.isVoiceCall(call) &&
                        (call.getState() == Call.State.DIALING
                        || call.getState() == Call.State.CONNECTING)) {
                    showHD = false;
                } else if (CallTypeUtils.isVideoCall(call)
                        && (call.getState() == Call.State.DISCONNECTED
                        || call.getState() == Call.State.DISCONNECTING)) {
                    showHD = false;
                    Log.d(LOG_TAG, "isShowHDVoiceIcon false during disconnecting video call");
                } else
                    showHD = true;
            }
        }
        else if (InCallUIFeature.hasFeature("singapore_volte_ui")) {
            // A call that ended with BUSY never shows HD. Otherwise HD needs a non-video PS
            // wideband call that passes isConnectingOrConnected but is neither dialing nor
            // CONNECTING.
            if(call != null
                    && (call.getDisconnectCause() != null)
                    && (call.getDisconnectCause().getCode() == DisconnectCause.BUSY)
                    && (call.getState() == Call.State.DISCONNECTED)) {
                showHD = false;
                Log.d(LOG_TAG, "isShowHDVoiceIcon is false in BUSY");
            } else if ((!CallTypeUtils.isVideoCall(call)) &&
                    (!Call.State.isDialing(call.getState())) &&
                    (!(call.getState() == Call.State.CONNECTING)) &&
                    ((Call.State.isConnectingOrConnected(call.getState())) && isWBMode && isPSDomain)) {
                showHD = true;
            } else {
                showHD = false;
            }
        }
        else if (InCallUIFeature.hasFeature("display_cshd_icon")) {
            // Wideband alone is enough here; there is no PS check.
            if (isWBMode) {
                showHD = true;
            } else {
                showHD = false;
            }
        }
        else if (InCallUIConfig.SIM.SEATEL(simOperator)) {
            // A dialing or connecting PS voice call shows HD before a codec is known; after that,
            // a connecting or connected call needs wideband.
            if (((Call.State.isDialing(call.getState())) || (call.getState() == Call.State.CONNECTING))
                    && (CallTypeUtils.isPSVoiceCall(call))) {
                showHD = true;
            } else if (((Call.State.isConnectingOrConnected(call.getState()))) && (isWBMode)) {
                showHD = true;
            } else {
                showHD = false;
            }
        }
        else if(isPSDomain && isWBMode) {
            showHD = true;
        }

        Log.d(LOG_TAG, "isShowHDVoiceIcon opStyleForHDIcon:" +  strOperatorNumeric + " isPSDomain : " + isPSDomain+ " isWBMode : " + isWBMode +  " ShowHDVoice : "+showHD, true);
        return showHD;
    }

    /**
     * Multi-SIM builds ask InCallUtilsMultiSIM about the displayed call's SIM. Single-SIM builds
     * compare the SIM operator numeric with four fixed codes.
     */
    public static boolean isChnCuSIM() {
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            return InCallUtilsMultiSIM.isCUSIM(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
        } else {
            String actualOperator = SemSystemProperties.get("gsm.sim.operator.numeric");
            if ("46001".equals(actualOperator)
                    || "46006".equals(actualOperator)
                    || "46009".equals(actualOperator)
                    || "45407".equals(actualOperator))
                return true;
            else
                return false;
        }
    }

    public static boolean isCHC() {
        String saleCode = InCallUIFeature.getSalesCode();
        boolean result=false;
        if("CHC".equals(saleCode)){
            result = true;
        }
        return result;

    }

    /**
     * Unlike isRoamingArea, this reads the standard roaming property, and only when the SIM is
     * READY.
     */
    public static boolean isRoaming() {
        String currentSim = SemSystemProperties.get("gsm.sim.state");
        if ("READY".equals(currentSim)) {
            String strRoaming = SemSystemProperties.get(TelephonyPropertiesWrapper.PROPERTY_OPERATOR_ISROAMING);

            if ("true".equals(strRoaming)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isEcholocateEnabled() {
        if (InCallUIFeature.hasFeature("tmo_echolocate_logger")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With tmo_echolocate_logger_setting, echo_setting is parsed as comma-separated name:flag
     * pairs, and the last pair whose name equals strIntent decides, with flag 1 meaning enabled.
     * Example: "a:1,b:0,a:0" with "a" gives false. Pairs without a colon are skipped, and a name
     * with no pair stays disabled. strIntent must not be null on this path. Without that flag,
     * tmo_echolocate_logger alone decides.
     */
    public static boolean isEcholocateEnabled (String strIntent) {
        boolean enabled = false;
        Log.d(LOG_TAG, "isEcholocateEnabled name = " +strIntent, true);
        if(InCallUIFeature.hasFeature("tmo_echolocate_logger_setting")) {
            String echoSetting = Settings.System.getString(InCallApp.getInstance().getApplicationContext()
                    .getContentResolver(), "echo_setting");
            String[] settings = (echoSetting != null) ? echoSetting.split(",") : new String[0];
            int len = settings.length;
            String[] nameValue;
            for (int i = 0; i < len; i++) {
                Log.d(LOG_TAG, "isEcholocateEnabled EchoIntent[" + i + "] = " + settings[i], true);
                nameValue = settings[i].split(":");
                if (nameValue.length < 2) {
                    continue;
                }
                int flag = Integer.parseInt(nameValue[1]);

                if (strIntent.equals(nameValue[0])) {
                    enabled = (flag == 1) ? true:false;
                }
            }
        } else if (InCallUIFeature.hasFeature("tmo_echolocate_logger")) {
            enabled = true;
        } else {
            enabled = false;
        }
        Log.d(LOG_TAG, "isEcholocateEnabled enabled = " + enabled, true);
        return enabled;
    }

    public static boolean isMicReleasedByMotionApp() {
        // Asks AudioManager, by reflection, which package holds audio focus. The answer is true
        // only when it is PHONEMOTION_PACKAGE_NAME, and a null reply gives false.
        AudioManager audioManager = (AudioManager) InCallApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        String audioPkgName;
        audioPkgName = (String) ReflectUtil.invoke(audioManager, ReflectUtil.getMethod(
                AudioManager.class, "semGetAudioFocusedPackageName"));
        Log.i(LOG_TAG, "isMicReleasedByMotionApp - " + audioPkgName);
        return PHONEMOTION_PACKAGE_NAME.equals(audioPkgName);
    }

    public static boolean getSugudenDisconnectVoiceSetting(Context context) {
        // Reads column 0 of the first row under the disconnect_voice path, and only an integer 1
        // counts as on. A null context, an empty or null cursor, or another column type leaves it
        // off, and the cursor is closed in finally.
        Uri disconnectVoiceUri = Uri.withAppendedPath( Uri.parse("content://com.nttdocomo.android.phonemotion"),
                "disconnect_voice");
        boolean isSetting = false;
        if (context != null) {
            Cursor disconnectVoiceCursor = null;
            try {
                disconnectVoiceCursor = context.getContentResolver()
                        .query(disconnectVoiceUri, null, null, null, null);
                if (disconnectVoiceCursor != null && disconnectVoiceCursor.getCount() != 0) {
                    disconnectVoiceCursor.moveToFirst();
                    if (disconnectVoiceCursor.getType(0) == Cursor.FIELD_TYPE_INTEGER
                            && disconnectVoiceCursor.getInt(0) == 1) {
                        isSetting = true;
                    }
                }
            } finally {
                if (disconnectVoiceCursor != null) {
                    disconnectVoiceCursor.close();
                }
            }
        }
        Log.d(LOG_TAG, "getSugudenDisconnectVoiceSetting : " + isSetting, true);
        return isSetting;
    }

    public static boolean getSugudenAnswerSetting(Context context) {
        // Same reading as getSugudenDisconnectVoiceSetting, under the answer path.
        Uri answerUri = Uri.withAppendedPath( Uri.parse("content://com.nttdocomo.android.phonemotion"),
                "answer");
        boolean isSetting = false;
        if (context != null) {
            Cursor answerCursor = null;
            try {
                answerCursor = context.getContentResolver()
                        .query(answerUri, null, null, null, null);
                if (answerCursor != null && answerCursor.getCount() != 0) {
                    answerCursor.moveToFirst();
                    if (answerCursor.getType(0) == Cursor.FIELD_TYPE_INTEGER
                            && answerCursor.getInt(0) == 1) {
                        isSetting = true;
                    }
                }
            } finally {
                if (answerCursor != null) {
                    answerCursor.close();
                }
            }
        }

        Log.d(LOG_TAG, "getSugudenAnswerSetting : " + isSetting, true);
        return isSetting;
    }

    /**
     * Here check applications like Suguden which uses Motion/Gesture etc
     *
     * @return isExistsSuguden
     */
    public static boolean isExistsSuguden() {
        /*
         * 1. check if feature is enabled/ disabled 2. If enabled get meta data
         * information 3. If meta data information is enabled then see if motion
         * is enabled/ disabled 4. If it is enabled then set exists as true;
         */
        boolean exists = false;
        // The meta-data key motion must equal "setting" exactly. A package that is not installed
        // throws NameNotFoundException, which is logged and leaves false. This check gates all
        // three mic broadcasts below.
        if (InCallUIFeature.hasFeature("feature_dcm")) {
           Context context = InCallApp.getInstance();
           PackageManager pm = context.getPackageManager();
           try {
               ApplicationInfo ai = pm.getApplicationInfo(PHONEMOTION_PACKAGE_NAME,
                       PackageManager.GET_META_DATA);

               if (ai != null && ai.enabled) {
                   Bundle bundle = ai.metaData;
                   if (bundle != null) {
                       String motion = bundle.getString("motion", null);
                       if ("setting".equals(motion)) {
                        exists = true;
                       }
                   }
               }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "NameNotFoundException", true);
            }
            Log.e(LOG_TAG, "suguden exists : " + exists, true);
        }
        return exists;
    }

    /**
     * Restricted to the motion package and delivered only to receivers that hold
     * PERMISSION_GET_STATUS. Nothing is sent when isExistsSuguden is false.
     */
    public static void sendBroadcastPermitMicUse(){
        if (!isExistsSuguden())
            return;
        Log.d(LOG_TAG, "sendBroadcastPermitMicUse");
        Context context = InCallApp.getInstance();
        Intent intent = new Intent(ACTION_PERMIT_USE_MIC);
        intent.setPackage(PHONEMOTION_PACKAGE_NAME);
        context.sendBroadcast(intent, PERMISSION_GET_STATUS);
    }

    /**
     * Adds this app's package name as the package_name extra and is sent under the same package
     * and permission limits.
     */
    public static void sendBroadcastReleaseMicUsage() {
        if (!isExistsSuguden())
            return;
        Log.d(LOG_TAG, "sendBroadcastPermitMicUse");
        Context context = InCallApp.getInstance();
        Intent intent = new Intent(ACTION_PERMIT_USE_MIC);
        intent.setPackage(PHONEMOTION_PACKAGE_NAME);
        intent.putExtra("package_name", InCallApp.getInstance().getPackageName());
        context.sendBroadcast(intent, PERMISSION_GET_STATUS);
    }

    /**
     * Send the connected call state broadcast on Korean models.
     * @param context
     */
    public static void sendBroadcastContactCallState(Context context) {
        // Sent only on feature_kor builds, and the state extra is always "connected".
        if (InCallUIFeature.hasFeature("feature_kor")){
            Bundle extra = new Bundle();
            extra.putString("state", "connected");
            final Intent intent = new Intent("com.samsung.incall.ACTION_CALL_CONNECTED", null);
            intent.putExtras(extra);
            intent.setAction("com.samsung.incall.ACTION_CALL_CONNECTED");
            context.sendBroadcast(intent);
            Log.d(LOG_TAG, "send broadcast intent action : com.samsung.incall.ACTION_CALL_CONNECTED"
                    + ", extra : " + extra.toString());
        }
    }

    /**
     * Send the dialpad state broadcast to the UWA agent for the owner user.
     * @param context
     * @param uwaFlag
     */
    public static void sendBroadcastDiapadStateforUWA(Context context, boolean uwaFlag) {
        // Sent only with support_uwa and only while user 0, the owner, is in the foreground. The
        // extra carries the uwaFlag passed in.
        if (InCallUIFeature.hasFeature("support_uwa") && (getCurrentUserId(context) == 0)){
            Bundle extra = new Bundle();
            extra.putBoolean("CallDialpadopen", uwaFlag);
            Intent intent = new Intent("com.uplus.agent.action.CalllDialpad", null);
            intent.putExtras(extra);
            context.sendBroadcast(intent);
            Log.d(LOG_TAG, "send broadcast UWA intent action : com.uplus.agent.action.CalllDialpad"
                    + ", extra : " + extra.toString());
        }
    }

    /**
     * Asks the motion app to release the mic, with this app's package name attached, under the
     * same package and permission limits.
     */
    public static void sendBroadcastRequestReleaseMicUsage() {
        if (!isExistsSuguden())
            return;
        Log.d(LOG_TAG, "sendBroadcastPermitMicUse");
        Context context = InCallApp.getInstance();
        Intent intent = new Intent(ACTION_REQUEST_RELEASE_MIC);
        intent.setPackage(PHONEMOTION_PACKAGE_NAME);
        intent.putExtra("package_name", InCallApp.getInstance().getPackageName());
        context.sendBroadcast(intent, PERMISSION_GET_STATUS);
    }

    /**
     * Checks whether the call screen needs to be shown as full screen.
     *
     * @return
     */
    public static boolean needToShowAsFullScreen() {
        // The checks run in a fixed order and the first decisive one wins. isConnectedMirrorLink
        // forces full screen even with an HMT connected, and desktop mode returns false before the
        // launcher, lock and screen checks are reached.
        Context context = InCallApp.getInstance().getApplicationContext();
        if (InCallUISystemDB.isConnectedMirrorLink()) {
            Log.i(LOG_TAG,
                    "needToShowAsFullScreen it needs to show call screen"
                    + " as full screen when MirrorLink is enable",true);
            return true;
        } else if (InCallUISystemDB.isHMTConnected()) {
            Log.i(LOG_TAG, "needToShowAsFullScreen isHMTConnected true",true);
            return false;
        } else if (CallTypeUtils.isVideoCall()){
            Log.i(LOG_TAG,"needToShowAsFullScreen isVideoCall");
            return true;
        } else if (InCallPresenter.getInstance().isActivityStarted()) {
            Log.i(LOG_TAG,"needToShowAsFullScreen isShowingInCallUi");
            return true;
        } else if (InCallUISystemDB.isCarModeOn()) {
            /**
             * It needs to show call screen as full screen when car mode is on.
             */
            Log.i(LOG_TAG,"needToShowAsFullScreen it needs to show call screen as full screen when Car mode is on");
            return true;
        } else if (InCallUISystemDB.isKidsModeCallApp()) {
            /**
             * It needs to show call screen as full screen when
             * kidsmode callapp is on.
             */
            Log.i(LOG_TAG,"needToShowAsFullScreen isKidsModeCallApp");
            return true;
        } else if (InCallUISystemDB.isCarmodeHome()) {
            Log.i(LOG_TAG,"needToShowAsFullScreen isCarmodeHome");
            return true;
        } else if (PhoneModeUtils.isDesktopMode()
                || DesktopModeManager.isDesktopMode()) {
            Log.i(LOG_TAG,"needToShowAsFullScreen isDesktopMode, show popup service");
            return false;
        }

        // When the top activity belongs to the home package, the launcher is in front, so full
        // screen is used. A null from either lookup skips this test.
        String foregroundPackageName = PackageHelpers.getTopActivity();
        String homePackageName = PackageHelpers.getHomeActivity();
        if (foregroundPackageName != null &&
            homePackageName != null &&
            foregroundPackageName.equals(homePackageName)) {
            Log.i(LOG_TAG,"needToShowAsFullScreen Launcher is top");
            return true;
        }
        // The extra home screens and apps count only with
        // dcm_packagename_for_fullscreen_incoming_call, and each is matched by a different
        // PackageHelpers method.
        if (InCallUIFeature.hasFeature("dcm_packagename_for_fullscreen_incoming_call")) {
            if (PackageHelpers.isTopActivityRunning(context, "com.nttdocomo.android.dhome.HomeActivity")){
              Log.i(LOG_TAG,"needToShowAsFullScreen docomo LIVE UX Launcher is top");
              return true;
            } else if (PackageHelpers.isTopActivityRunningEx(context, "com.nttdocomo.android.kidsmode")){
              Log.i(LOG_TAG,"needToShowAsFullScreen docomo kidmode is top");
              return true;
            } else if (PackageHelpers.isTopActivityRunningPackage(context, "com.nttdocomo.android.kids")){
              Log.i(LOG_TAG,"needToShowAsFullScreen docomo kidmode content is top");
              return true;
            } else if (PackageHelpers.isTopActivityRunningEx(context, "com.nttdocomo.android.mediaplayer")){
              Log.i(LOG_TAG,"needToShowAsFullScreen docomo mediaplayer is top");
              return true;
            }
        }
        // Keyguard lock, screen off, a closed cover, bike mode, the knox keyguard and a camera in
        // front each force full screen.
        if (SystemServiceUtils.isKeyguardLocked(context)) {
            Log.i(LOG_TAG,"needToShowAsFullScreen isKeyguardLocked");
            return true;
        } else if (!SystemServiceUtils.isScreenOn()) {
            Log.i(LOG_TAG,"needToShowAsFullScreen !pm.isScreenOn()");
            return true;
        } else if (AccessoryEventHandler.getInstance().isCoverClosed()) {
            Log.i(LOG_TAG,"needToShowAsFullScreen isCoverClosed");
            return true;
        } else if (BikeModeUtils.isBikeModeOn()) {
            Log.i(LOG_TAG, "needToShowAsFullScreen  - Bike mode on. Show as Full.", true);
            return true;
        } else if (SystemServiceUtils.getKnoxKeyguardShowState()) {
            /**
             * It needs to show knox knoxguard as if it is top activity.
             * It is checking whether knox keyguard state using KeyguardManager.
             */
            Log.i(LOG_TAG,"needToShowAsFullScreen KnoxKeyguard is top");
            return true;
        } else if (SystemServiceUtils.isCameraForeground(context)) {
             Log.i(LOG_TAG,"needToShowAsFullScreen isCameraForeground");
             return true;
        }
        // For an incoming call with support_sync_call, rows are read in cursor order.
        // enableSyncCall is set only by a setting_use_synccall row already read, so the show row
        // must come after it for true to be returned. Reaching the show row ends the loop either
        // way, and query failures are logged and fall through to the checks below.
        if (InCallUIFeature.hasFeature("support_sync_call")
                        && CallList.getInstance().hasIncomingCall()) {
                Log.i(LOG_TAG,"needToShowAsFullScreen Searching SyncCall settings...");
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(Uri.parse(SYNCCALL_SETTING_PROVIDER), null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            boolean enableSyncCall = false;
                            do {
                                String key = cursor.getString(1);
                                int enable = cursor.getInt(2);

                                Log.i(LOG_TAG,"key " + key + " value " + enable);
                                if (SYNCCALL_SETTING_USE_SYNCCALL.equals(key) && enable == 1) {
                                    enableSyncCall = true;
                                }
                                if (SYNCCALL_SETTING_USE_INCOING_SHOW.equals(key)){
                                    if (enableSyncCall && enable == 1) {
                                        Log.i(LOG_TAG,"SyncCall 'Display the popup on an incoming call' setting is ON.");
                                        return true;
                                    } else {
                                        Log.i(LOG_TAG,"SyncCall 'Display the popup on an incoming call' setting is OFF.");
                                        break;
                                    }
                                }
                            } while (cursor.moveToNext());
                        }
                    } else {
                        Log.i(LOG_TAG,"Null cursor or no count from kddi evc query.");
                    }
                }
                catch(Throwable t) {
                    Log.i(LOG_TAG,"Problem getting content resolver or performing kddi evc query."+t);
                }
                finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
        }
        // The last checks are emergency mode, daydream, and an FDN dialog still open on the
        // activity; if none applies, false is returned.
        if (PhoneModeUtils.isEmergencyMode()) {
             /**
             * It needs to show call screen as full,
             * if we are in emergency mode for diallerActivity
             */
            Log.i(LOG_TAG,"needToShowAsFullScreen isEmergencyMode");
            return true;
        } else if (SystemServiceUtils.isDreaming()) {
             Log.i(LOG_TAG,"needToShowAsFullScreen daydream isDreaming");
             return true;
        } else {
            InCallActivity mainActivity =
                    InCallPresenter.getInstance().getActivity();
            if (mainActivity != null && !mainActivity.isFDNDialogDismissed()) {
                Log.i(LOG_TAG,"needToShowAsFullScreen FDNDialogDismissed");
                return true;
            }
        }
        Log.i(LOG_TAG,"needToShowAsFullScreen false");
        return false;
    }

    /**
     * Checks whether the custom outgoing animation can be shown.
     *
     * @return
     */
    public static boolean needToShowCustomOutgoingAnimation() {
        Context context = InCallApp.getInstance().getApplicationContext();
        if (CallTypeUtils.isVideoCall()
                || InCallUISystemDB.isCarModeOn()
                || InCallUISystemDB.isMirrorLinkModeOn()
                || InCallUISystemDB.isFlightMode(context)) {
            return false;
        }
        /*According to UX , CALL ANIMATION SHOULD NOT SHOWN WHEN
         * ONE CALL IS ONGOING AND USER ADDING ANOTHER CALL*/
        boolean needToShow = true;
        // The second lookup skips the first call, so any other live or held call, disconnecting
        // ones excluded, suppresses the animation.
        Call activeCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (activeCall != null) {
            final Call heldCall =
                    InCallUtils.getCallToDisplay(CallList.getInstance(), activeCall, true);
            if (heldCall != null) {
                needToShow = false;
            }
        }
        return needToShow;
    }

    /**
     * needToAnimateForOutgoingCall
     *
     * @return : true, if animation is required.
     */
    public static boolean needToAnimateForOutgoingCall() {

        boolean retVal = false;

        // return false if feature is off
        if (InCallUIFeature.hasFeature("support_outgoing_dialer_animation")
                && !(InCallUIFeature.hasFeature("ims_crane") && RcsShareUI.isCrane)) {

            // The animation needs, in order: a call started from the dialer, a dialing or
            // connecting state, a voice call, no second call, no applied theme and, when the
            // activity exists, portrait orientation. Each failure is logged and returns false.
            // Builds with ims_crane skip the animation while RcsShareUI.isCrane is set.
            final Call activeCall = InCallUtils.getCallToDisplay(CallList
                    .getInstance(), null, true);

            // return false if the call was not started from the dialer
            if (!SecCallExtraUtils.getOutgoingFromDialer(activeCall)) {
                Log.d(LOG_TAG, "needToAnimateForOutgoingCall: skip", true);
                return retVal;
            }

            if (activeCall != null
                    && (activeCall.getState() == Call.State.CONNECTING || Call.State.isDialing(activeCall.getState()))) {
                final boolean isVoiceCall = CallTypeUtils.isVoiceCall();
                if (isVoiceCall) {

                    // If held call is alreay there, then it needs not to
                    // animate
                    final Call heldCall = InCallUtils.getCallToDisplay(
                            CallList.getInstance(), activeCall, true);
                    if (heldCall == null) {

                        // Skip when a theme is applied.
                        final Context context =
                                InCallApp.getInstance().getApplicationContext();
                        if (SecOpenThemeUtils.getCurrentTheme(context) == null) {
                            final InCallActivity mainActivity =
                                    UiAdapter.getInstance().getInCallActivity();
                            if (mainActivity != null) {
                                Configuration config =
                                        mainActivity.getResources().
                                        getConfiguration();
                                if (null != config
                                        && config.orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) {
                                    Log.d(LOG_TAG, "needToAnimateForOutgoingCall:"
                                            + " Landscape mode", true);
                                    return retVal;
                                }
                            }
                            retVal = true;
                        } else {
                            Log.d(LOG_TAG, "needToAnimateForOutgoingCall:"
                                    + " theme", true);
                        }
                    } else {
                        Log.d(LOG_TAG, "needToAnimateForOutgoingCall:"
                                + " held call is exist", true);
                    }
                } else {
                    Log.d(LOG_TAG, "needToAnimateForOutgoingCall:" +
                              " video call", true);
                }
            } else {
                Log.d(LOG_TAG, "needToAnimateForOutgoingCall:"
                        + " is not dialing", true);
            }
        }
        return retVal;
    }

    public static boolean needToShowTabLock() {
        boolean result = false;
        // Applies only when the lock screen during call is enabled. Each blocker is then checked
        // in order and logged: audio mode bit 1 clear (logged as not earpiece), call UI not shown,
        // no focus on non-tablet devices, isUniversalSwitchEnable, not off-hook, video call, and
        // isTackBackModeOn.
        if (InCallUISystemDB.needToUseLockScreenDuringCall()) {
            if ((AudioUtils.getAudioMode() & 1) == 0) {
                Log.d(LOG_TAG, "- is not ROUTE_EARPIECE", true);
            } else if (!InCallPresenter.getInstance().isShowingInCallUi()) {
                Log.d(LOG_TAG, "- is not foreground", true);
            } else if (!InCallUIFeature.hasFeature("tablet_device")
                    && !InCallPresenter.getInstance().hasInCallUiFocus()) {
                Log.d(LOG_TAG, "- is not focused", true);
            } else if (InCallUISystemDB.isUniversalSwitchEnable()) {
                Log.d(LOG_TAG, "- is Universal Switch Enable", true);
            } else if (!CallList.getInstance().isOffhook()) {
                Log.d(LOG_TAG, "- is not offhook", true);
            } else if (CallTypeUtils.isVideoCall()) {
                Log.d(LOG_TAG, "- is videocall", true);
            } else if (InCallUISystemDB.isTackBackModeOn()) {
                Log.d(LOG_TAG, "- isTackBackModeOn", true);
            } else {
                result = true;
            }
        }
        return result;
    }

    public static boolean needToShowTwoPhoneToast() {
        boolean result = false;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (context != null) {
            // True on a registered two-phone setup when the foreground user and the displayed call
            // disagree. That means a non-owner user with a call not in two-phone mode, or the
            // owner with a call that is.
            if (InCallUIFeature.hasFeature("support_twophone")
                    && InCallUISystemDB.isTwoPhoneRegistered()
                    && ((getCurrentUserId(context) != 0 && !isActiveTwoPhone())
                            || (getCurrentUserId(context) == 0 && isActiveTwoPhone()))) {
                result = true;
            }
            Log.d(LOG_TAG, "needToShowTwoPhoneToast : " + result);
        }
        return result;
    }

    /**
     * notifyVoiceControlUI
     *
     */
    public static boolean needToShowVoiceControlNotification() {
        boolean required = false;
        Call incomingCall = CallList.getInstance().getIncomingCall();
        // Needs a call still in INCOMING, voice control on, and no vibration requested through
        // TelecomAdapter.
        if ((incomingCall != null)
                && (incomingCall.getState() == Call.State.INCOMING)
                && (InCallUISystemDB.isVoiceControlOn())
                && (!TelecomAdapter.getInstance().shouldVibrate())) {
            required = true;
        }
        return required;
    }

    public static boolean needToUpdateEmerencyCallState(Call call) {
        return SecCallExtraUtils.getUpdateEmergencyCallstate(call);
    }

    /**
     * Passes mode through unchanged as the mode extra, and only with support_tgroupon.
     */
    public static void sendBroadcastToTGroupOn(String mode) {
        if(InCallUIFeature.hasFeature("support_tgroupon")){
            Log.d(LOG_TAG,"sendBroadcastToTGroupOn()..."+mode);
            Intent intent = new Intent("com.skt.tgroupon.action.NOTIFY_CALL_SCREEN");
            intent.putExtra("mode",mode);
            InCallApp.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Added for ECHOLOCATE
     *
     * @param state
     */
    public static void sendEcholocateUIState(int state) {
        Log.v(LOG_TAG, "TMO_ECHOLOCATE_LOGGER setCallState " + Call.State.toString(state));
        // States are grouped so that each group is reported once per run. INCOMING, DIALING and
        // CONNECTING share the RINGING report, so DIALING followed by CONNECTING sends one.
        // Example: ACTIVE, then ONHOLD, then ACTIVE reports CALL_CONNECTED twice, because ONHOLD
        // is stored even though it sends nothing.
        switch (state) {
            case Call.State.ACTIVE:
                if (sOldCallState != Call.State.ACTIVE) { // prevent duplicated
                    TelecomAdapter.getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber(),
                            InCallUIConstants.UICallState.CALL_CONNECTED.ordinal());
                }
            break;
            case Call.State.INCOMING:
            case Call.State.DIALING:
            case Call.State.CONNECTING:
            if (sOldCallState != Call.State.CONNECTING && sOldCallState != Call.State.DIALING && sOldCallState != Call.State.INCOMING) { // prevent duplicated
                TelecomAdapter.getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber(),
                        InCallUIConstants.UICallState.RINGING.ordinal());
            }
            break;
            case Call.State.DISCONNECTING:
            if (sOldCallState != Call.State.DISCONNECTING) { // prevent duplicated
                TelecomAdapter.getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber(),
                        InCallUIConstants.UICallState.END_PRESSED.ordinal());
            }
            break;
        }
        // Stored after the switch so the next call compares against this state.
        sOldCallState = state;
    }

    public static boolean isCapableVideoCall(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean videoCallFlag = false;
        // Needs a displayed call, PS video registration, and either the peer's MMTEL video
        // capability or the call's 268435456 capability bit. On att_volte_ui builds VoLTE must
        // also be available, or the answer stays false.
        if (call != null) {
            boolean isVTReg = ImsCommonUtils.isAvailablePSVT();
            boolean modifyCall = checkIMSCapability(context, Capabilities.FEATURE_MMTEL_VIDEO)
                    || call.can(268435456);

            Log.v(LOG_TAG, "isVTReg: " + isVTReg + "/ modifyCall: "
                    + modifyCall, true);
            if (!InCallUIFeature.hasFeature("att_volte_ui")
                    || ImsCommonUtils.isAvailableVoLTE()) {
                videoCallFlag = (isVTReg == false || modifyCall == false) ? false
                        : true;
            }
        }

        return videoCallFlag;
    }

    public static void sendNotificationToSmartDeviceAgent(Call call, ContactInfoCache.ContactCacheEntry contact) {
        if (call == null) return;

        int state = call.getState();
        // Only INCOMING and CALL_WAITING calls produce the ringing broadcast, which goes to an
        // explicit receiver component.
        if(state == Call.State.INCOMING || state == Call.State.CALL_WAITING) {
            Context context = InCallApp.getInstance().getApplicationContext();
            int presentation = call.getNumberPresentation();
            String callerName = null;
            String callerNumber = null;

            // Without a contact, the number is empty and the name is a placeholder chosen by the
            // presentation value.
            if (contact == null) {
                callerNumber = "";
                callerName = context.getString(StringManager.getInstance().getStringId(context, "unknown"));
                // 2 : restricted, 4 : payphone
                if (presentation == 2) {
                    callerName = context.getString(StringManager.getInstance()
                            .getStringId(context, "private_num"));
                } else if (presentation == 4) {
                    callerName = context.getString(R.string.payphone);
                }
            } else {
                // The original number is preferred over the display number. When both are null,
                // callerNumber stays null and the number extra is left out.
                if (contact.originalNumber != null) {
                    callerNumber = contact.originalNumber;
                    Log.d(LOG_TAG, "SDA originNumber: " + callerNumber);
                } else if (contact.number != null) {
                    callerNumber = contact.number;
                    Log.d(LOG_TAG, "SDA number: " + callerNumber);
                }

                callerName = contact.namePrimary;
            }
            boolean bVTReceived = CallTypeUtils.isVideoCall(call);
            Intent intent = new Intent("com.android.phone.sda.action.RINGING");
            intent.setClassName("com.nttdocomo.android.smartdeviceagent",
                    "com.nttdocomo.android.smartdeviceagent.RingingReceiver");
            // CALL_TYPE is 1 for a video call and 0 otherwise.
            intent.putExtra("com.android.phone.sda.extra.CALL_TYPE", bVTReceived?1:0);
            // Phone Number
            if (callerNumber != null) {
                intent.putExtra("com.android.phone.sda.extra.PHONE_NUMBER", callerNumber);
            }
            // Call name
            intent.putExtra("com.android.phone.sda.extra.NAME", callerName);
            Log.d(LOG_TAG, "SDA Name: " + callerName);
            context.sendBroadcast(intent);
            Log.d(LOG_TAG, "Ringing intent send to Smart Device Agent");
        }
    }

    public static boolean IsTelkomSelIndonesiaOperator() {
        TelephonyManager telephonyManager=(TelephonyManager)InCallApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        boolean result=false;
        if(telephonyManager != null) {
            // Compares the network operator numeric with PLMN_TELKOMSEL_CODE_INDONESIA, and only
            // an exact match counts.
            String operatorNumeric=telephonyManager.getNetworkOperator();
            if(operatorNumeric.equals(PLMN_TELKOMSEL_CODE_INDONESIA)){
                result=true;
            }
        }
        else {
            Log.d(LOG_TAG,"telephonyManager is null");
        }
        return result;
    }

    /**
     * [Function name] isMergeAfterAnswer
     * [Description] get Merge After Answer
     * @return
     */

    public static boolean isMergeAfterAnswer() {
        return sMakeMergeAfterAnswer;
    }

    /**
     * [Function name] setMergeAfterAnswer
     * [Description] set whether to merge after answering
     * @param merge
     */
    public static void setMergeAfterAnswer(boolean merge) {
        // The flag stays set until it is set again or checkAndMakeMergeAfterAnswer clears it,
        // which happens only when that method asks Telecom to merge.
        Log.d(LOG_TAG, "setMergeAfterAnswer - merge : " + merge, true);
        sMakeMergeAfterAnswer = merge;
    }

    /**
     * [Function name] checkAndMakeMergeAfterAnswer
     * [Description] if Merge After Answer is enabled,
     * then make merge with active call
     */
    public static void checkAndMakeMergeAfterAnswer(Call call) {
        Log.d(LOG_TAG, "checkAndMakeMergeAfterAnswer call.getState() "
                + ((call != null) ? call.getState() : "null")
                + " sMakeMergeAfterAnswer : " + sMakeMergeAfterAnswer);

        // CDMA calls on china_cdma_call builds never merge here. Otherwise a merge needs the flag
        // set, the call ACTIVE or INCOMING, and a non-empty list of conferenceable calls from
        // Telecom. An empty list leaves the flag set.
        if (!(InCallUIFeature.hasFeature("china_cdma_call")
                && (call != null)
                && (call.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)) &&
                (sMakeMergeAfterAnswer) &&
                (call != null) &&
                ((call.getState() == Call.State.ACTIVE)
                || (call.getState() == Call.State.INCOMING))) {
            List<android.telecom.Call> conferenceableCalls = call.getTelecomCall().getConferenceableCalls();
            Log.d(LOG_TAG, "checkAndMakeMergeAfterAnswer conferenceableCalls  "
                     +conferenceableCalls);
            if (!conferenceableCalls.isEmpty()) {
                    Log.d(LOG_TAG, "checkAndMakeMergeAfterAnswer " +call);
                    TelecomAdapter.getInstance().merge(call.getId());
                    setMergeAfterAnswer(false);
             }
        }
    }

    /**
     * Shows a notice and returns false when an upgrade to video is not
     * allowed during an emergency call.
     * @return
     */
    public static boolean canUpgradeToVideo() {
        boolean result = true;
        // Only isJpnUX builds block. With a primary emergency call and an in-call activity, an
        // OK-only dialog is shown and false is returned. With no activity, the upgrade is allowed.
        if (VideoCallFeature.isJpnUX()) {
            InCallActivity inCallActivity =
                    InCallPresenter.getInstance().getActivity();
            if (CallTypeUtils.checkPrimaryEmergencyCall() && inCallActivity != null) {
                String message = inCallActivity.getApplicationContext().getResources()
                        .getString(R.string.not_enable_to_video);
                new AlertDialog.Builder(inCallActivity)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .create().show();
                result = false;
            }
        }
        return result;
    }

    /**
     * checkIMSCapability if Capability
     *
     * @param key
     *           a Capability key
     */
    public static boolean checkIMSCapability(Context context, int key) {
        Capabilities cap = null;
        // result starts true, but every path overwrites it. Missing capabilities give false,
        // whether from the feature being off, no call or a null lookup. An unlisted key also gives
        // false, and a listed key gives true only when the feature is both present and available.
        // A NullPointerException during the lookup also yields false.
        boolean result = true;

        Call call = getCallToDisplay(CallList.getInstance(), null, false);
        try {
            if (InCallUIFeature.hasFeature("ims_capability_check_on_call_end")
                    && call != null) {
                    cap = ImsCommonUtils.getIMSCapabilities(context,
                            call.getNumber());
            }
            if (cap != null) {
                switch (key) {
                 case Capabilities.FEATURE_CHAT:
                        if (cap.hasFeature(Capabilities.FEATURE_CHAT)) {
                            Log.d(LOG_TAG, "capabilities has : "
                                    + Capabilities.FEATURE_CHAT);
                            result = cap
                                    .isFeatureAvailable(Capabilities.FEATURE_CHAT);
                            if (result) {
                                Log.d(LOG_TAG, "capabilities available : "
                                        + cap.isFeatureAvailable(Capabilities.FEATURE_CHAT));
                            }
                        } else {
                            result = false;
                        }
                        break;
                 case Capabilities.FEATURE_SESSION_MODE_MSG:
                        if (cap.hasFeature(Capabilities.FEATURE_SESSION_MODE_MSG)) {
                            Log.d(LOG_TAG , "capabilities has : "
                                    + Capabilities.FEATURE_SESSION_MODE_MSG);
                            result = cap.
                                    isFeatureAvailable(Capabilities.FEATURE_SESSION_MODE_MSG);
                            if (result) {
                                Log.d(LOG_TAG ,"capabilities available : "
                                        + cap.isFeatureAvailable
                                        (Capabilities.FEATURE_SESSION_MODE_MSG));
                            }
                        } else {
                            result = false;
                        }
                        break;
                case Capabilities.FEATURE_MMTEL_VIDEO : //Check Video Call Surpport During CallEnd.
                        if (cap.hasFeature(Capabilities.FEATURE_MMTEL_VIDEO)) {
                            Log.d(LOG_TAG , "capabilities has : "
                                    + Capabilities.FEATURE_MMTEL_VIDEO);
                            result = cap.
                                    isFeatureAvailable(Capabilities.FEATURE_MMTEL_VIDEO);
                            if (result) {
                                Log.d(LOG_TAG ,"capabilities available : "
                                        + cap.isFeatureAvailable(
                                                Capabilities.FEATURE_MMTEL_VIDEO));
                            }
                        } else {
                            result = false;
                        }
                        break;
                default:
                  result = false;
                  break;
                }
            } else {
                result = false;
            }
        } catch (NullPointerException ex) {
            result = false;
            Log.e(LOG_TAG,"checkIMSCapability: " + ex, true);
        }
        Log.d(LOG_TAG, "capability : " + result);
        return result;
    }

    /**
     * Checks whether carrier lock plus is enabled
     *
     * @return true if carrier lock plus is enabled
     */
    public static boolean isFindService() {
        boolean isLock = false;
        // A SecurityException from the carrier lock check counts as not enabled.
        try {
           isLock = LockPatternUtilsWrapper.isCarrierLockPlusEnabled(InCallApp.getInstance()
                   .getApplicationContext());
           Log.d(LOG_TAG, "isFindService() : isCarrierLockPlusEnabled = "
                   + isLock);
           } catch (SecurityException se) {
               isLock = false;
               Log.d(LOG_TAG, "isFindService() : SecurityException");
           }
        return isLock;
    }
    /**
     * [Function name] isRestrictedByPolicy
     * [Description] check knox policy by querying the given provider
     * @return boolean
     */
    public static boolean isRestrictedByPolicy(Context context,String cmd, String key) {
        // Queries the given URI with key as the selection and "true" as its argument, then reads
        // the column named key from the first row. The policy restricts only when that value is
        // the string "false". A null context or cursor gives false, and the cursor is closed in
        // finally.
        Uri enterpriseUri = Uri.parse(cmd);
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(enterpriseUri, null, key,
                new String[]{"true"}, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    String value = cursor.getString(cursor.getColumnIndex(key));
                    boolean result = value.equals("false")? true:false;
                    if (result) {
                        return true;
                    }
                } finally {
                cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * [Function name] isVoiceMailCall
     * [Description] return true if it is voicemail call
     * @param call
     * @return boolean
    */
    public static boolean isVoiceMailCall(Call call) {
        boolean isVoiceMail = false;
        // Decided by the contact cache flag for the call; a call that is not in the cache counts
        // as not voicemail.
        if (call != null) {
            Context context = InCallApp.getInstance().getApplicationContext();

            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(context)
                    .getInfo(call.getId());
                if (contactCache != null && contactCache.isVoiceMail) {
                    isVoiceMail = true;
                }
            }
        Log.d(LOG_TAG," isVoiceMailCall = " + isVoiceMail);
        return isVoiceMail;
    }
    /**
     * Maps the Telecom call to this app's Call to compare the two states. A null Telecom call, or
     * one that CallList does not know, is allowed.
     */
    public static boolean canUpdateDetailsChanged(android.telecom.Call call) {
       boolean canUpdate = true;
       if (call != null) {
           Call c = CallList.getInstance()
                     .getCallByTelecomCall(call);
           if (c != null) {
               // An update that would move a disconnecting call back to dialing is refused, and
               // everything else is allowed.
               if ((c.getState() == Call.State.DISCONNECTING)
                       && (call.getState() == android.telecom.Call.STATE_DIALING)) {
                    Log.d(LOG_TAG, "canUpdateDetailsChanged - false : Invalid DISCONNECTING");
                    canUpdate = false;
                }
           }
        }
       return canUpdate;
    }

    /**
     * [Function name] needToDisableForKnox
     * [Description] check whether the item is disabled by knox policy
     * @return boolean
     */
    public static boolean needToDisableForKnox(int items) {
        // Reads the disabled-item mask from the presenter. When all low eight bits are set, every
        // item counts as disabled; otherwise any bit shared with items disables. Example: mask
        // 0x0C (add call and speaker) with DISABLE_MUTE_FOR_KNOX (0x10) gives false, and with
        // DISABLE_SPEAKER_FOR_KNOX (0x08) gives true.
        int disabled_items = InCallPresenter.getInstance()
                .getKnoxCustomDisabledItems();
        if ((disabled_items & 0xff)
                == 0xff) {
            Log.i(LOG_TAG,
                    "needToDisableMenuForKnox: CALL_SCREEN_ALL",
                    true);
        } else if ((disabled_items & items) != 0) {
            Log.i(LOG_TAG,
                    "needToDisableMenuForKnox: " + items, true);
        } else {
            return false;
        }
        return true;
    }

    /**
    * [Function name] isShowContactMenu
    * [Description] whether to show the contact menu
     * return boolean
    */
    public static boolean isShowContactMenu(Context context, ContactInfoCache.ContactCacheEntry contactCache) {
        boolean showMenu = true;
        // Returns false at once for isConnectedMirrorLink, bike mode, a bike-mode outgoing call or
        // an unfinished setup wizard. contactCache is dereferenced after this point, so it must
        // not be null.
        if (InCallUISystemDB.isConnectedMirrorLink()
                || BikeModeUtils.isBikeModeOn()
                || BikeModeUtils.isBikeModeOutgoingCall()
                || !InCallUISystemDB.isSetupWizardComplete()) {
            return false;
        }
        boolean exist = false;
        boolean forTwoPhone = false;
        boolean safetyAssistanceMode = false;
        boolean notShow = false;

        exist = contactCache.contactExists;
        safetyAssistanceMode = PhoneModeUtils.isSafetyAssistanceMode();

        // With two-phone registered, existence comes from canViewContactDetails instead.
        // forTwoPhone marks a mismatch between the foreground user and the call's two-phone mode.
        if (InCallUIFeature.hasFeature("support_twophone")
                && InCallUISystemDB.isTwoPhoneRegistered()) {
            exist = contactCache.canViewContactDetails;
            forTwoPhone = (isTwoPhoneUser(context) && !isActiveTwoPhone())
                    || (!isTwoPhoneUser(context) && isActiveTwoPhone());
        }

        // An existing contact with a nonzero userType also hides the menu.
        boolean showForSem = ((exist) && contactCache.userType != 0);

        boolean isConferenceCall = CallList.getInstance()
                .isConferenceCall();

        // presentation 2 : restricted, 3 : unknown
        notShow = ((contactCache.presentation == 2)
                || (contactCache.presentation == 3)
                || contactCache.isEmergency || contactCache.isVoiceMail
                || TextUtils.isEmpty(contactCache.number) || (safetyAssistanceMode)
                || showForSem || forTwoPhone || CallList.getInstance().isConferenceCall());
        // Any hiding reason applies, except on feature_kor builds during a conference, where the
        // menu is hidden only when IMS conference info is available. In that case other reasons,
        // such as an empty number, are ignored too.
        if (notShow) {
            // Korean conference calls hide the menu only if IMS conference info is available
            if (InCallUIFeature.hasFeature("feature_kor") && isConferenceCall) {
                if (ImsCommonUtils.isAvailableIMSConferenceInfo()) {
                    showMenu = false;
                }
            } else {
                showMenu = false;
            }
        }

        return showMenu;
    }

    /**
     * get user types for sem
     * @param dialerContext
     * @param user_type 1 : work, 2 : knox, 3 : secure folder
     */
    public static int getUserId(Context dialerContext,int user_type) {
        // user_type 0 returns the owner id 0 at once. Otherwise the first matching user is
        // returned: type 2 by SemPersonaManager.isKnoxId, type 3 by isSecureFolderId, and type 1
        // by any nonzero id. With no match, 0 is returned.
        long type = user_type;
        int userid = 0; //Default Owner User id.
        if(type == 0) return userid;

        Context context = dialerContext;
        List<UserInfoWrapper> userList = UserManagerWrapper.getSystemService(context)
                .getUsers(true);
        if (userList != null) {
            for (UserInfoWrapper userInfo : userList) {
                if (userInfo != null) {
                    int id = userInfo.getId();

                    if(type == 2 && SemPersonaManager.isKnoxId(id) ) {
                        userid = id;
                        Log.d(LOG_TAG, "USER_TYPE_KNOX id : " + userid, true);
                        break;
                    }

                    if(type == 3 && SemPersonaManager.isSecureFolderId(id)) {
                        userid = id;
                        Log.d(LOG_TAG, "USER_TYPE_SECURE_FOLDER id : " + userid, true);
                        break;
                    }

                    if(type == 1 && id != 0) {
                        userid = id;
                        Log.d(LOG_TAG, "USER_TYPE_WORK id : " + userid, true);
                        break;
                    }
                }
            }
        }
        return userid;
    }

    /**
     * get user id for TwoPhone for sem
     * @param dialerContext
     */
    public static int getTwoPhoneUserId(Context dialerContext) {
        // Returns the first user with isBMode set and an id other than -1. A null list or no such
        // user gives 0.
        Context context = dialerContext;
        List<UserInfoWrapper> userList = UserManagerWrapper.getSystemService(context)
                .getUsers(true);
        if (userList != null) {
            for (UserInfoWrapper userInfo : userList) {
                if (userInfo != null) {
                    boolean isBMode = userInfo.isBMode();
                    int userid = userInfo.getId();
                    if (isBMode) {
                        Log.d(LOG_TAG, "getTwoPhoneUserId: isBMode = " + isBMode + userid);
                        if (userid != -1) {
                            return userid;
                        }
                    }
                }
            }
        } else {
           Log.d(LOG_TAG, "UserInfo list is null.");
        }
        return 0;
    }

    public static boolean isChecked3GHDVoiceForKT() {
        Context context = InCallApp.getInstance().getApplicationContext();
        boolean isHDVoiceSetting3G = InCallUISystemDB.isHDVoicePrefered();

        // True only with hd_voice_network_prefer, the 3G HD voice preference on, a SIM that
        // isKTSIM accepts and flight mode off. In a roaming area, VoLTE must also be available.
        if (!InCallUIFeature.hasFeature("hd_voice_network_prefer")
                || !isHDVoiceSetting3G || !isKTSIM()
                || InCallUISystemDB.isFlightMode(context)) {
            return false;
        }

        if (isRoamingArea() && !ImsCommonUtils.isAvailableVoLTE()) {
            return false;
        }

        return true;
    }

    /**
    * to check if hold button is to be shown or not
    * By default hold button is always shown.
    * @return
    */
    public static boolean canSupportHoldForVoLTE() {
        // Hold is hidden on every feature_lgt build, whatever the call type.
        if(InCallUIFeature.hasFeature("feature_lgt")) {
            return false ;
        }
        return true;
    }

    public static Locale getVoicetalkLocale() {
        Context context = InCallApp.getInstance().getApplicationContext();
        Locale previousLocale = Locale.getDefault();
        String country = previousLocale.getCountry();
        String voiceLocale;
        // The language comes from voicetalk_language in car mode, or with MirrorLink mode while
        // the car app runs. It is forced to en-US on feature_chn builds in HK or TW, and otherwise
        // is the default language. A null setting falls back to the default language. Known forms
        // are then normalised, and feature_hktw outside car mode turns any zh value into en-US.
        if (InCallUISystemDB.isCarModeOn()
                || (InCallUISystemDB.isMirrorLinkModeOn() && InCallUISystemDB.isCarAppRunning())) {
            voiceLocale = Settings.System.getString(context.getContentResolver(), "voicetalk_language");
        } else if (InCallUIFeature.hasFeature("feature_chn")
                && ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country))) {
            voiceLocale = "en-US";
        } else {
            voiceLocale = previousLocale.getLanguage();
        }
        if (voiceLocale == null) {
            voiceLocale = previousLocale.getLanguage();
        } else if (voiceLocale.equals("v-es-LA")) {
            voiceLocale = "es";
        } else if (InCallUIFeature.hasFeature("feature_chn") && voiceLocale.equals("zh_CN")) {
            voiceLocale = "zh-CN";
        }
        if (voiceLocale.equals("en-gb_GB")) {
            voiceLocale = "en_GB";
        }
        if (InCallUIFeature.hasFeature("feature_hktw") && !InCallUISystemDB.isCarModeOn()
                && voiceLocale.startsWith("zh")) {
            voiceLocale = "en-US";
        }
        // A value with exactly one hyphen becomes language and country, as "en-US" gives
        // Locale("en", "US"). Anything else becomes the language, keeping the current country and
        // variant; "es" with a French default locale gives Locale("es", "FR", "").
        String[] localeParts = voiceLocale.split("-");
        Locale voicetalkLocale;
        if (localeParts.length == 2) {
            voicetalkLocale = new Locale(localeParts[0], localeParts[1]);
        } else {
            voicetalkLocale = new Locale(voiceLocale, previousLocale.getCountry(),
                    previousLocale.getVariant());
        }
        Log.d(LOG_TAG, "getVoicetalkLocale - previousLocale : " + previousLocale
                + " voiceLocale : " + voiceLocale + " voicetalkLocale : " + voicetalkLocale);
        return voicetalkLocale;
    }

    /**
     * Overwrites the locale in the application Resources configuration, which affects later
     * resource lookups made through those Resources. It returns Locale.getDefault() as read before
     * the change, which can be passed back in to restore it.
     */
    public static Locale setConfigurationLocale(Locale locale) {
        Locale previousLocale = Locale.getDefault();
        Resources res = InCallApp.getInstance().getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, null);
        Log.d(LOG_TAG, "setConfigurationLocale - previousLocale : " + previousLocale
                + " locale : " + locale);
        return previousLocale;
    }

    public static Locale setVoicetalkLocale() {
        // Applies getVoicetalkLocale and returns the default locale as it was before.
        return setConfigurationLocale(getVoicetalkLocale());
    }

    public static boolean isFullScreenMode() {
        return sIsFullScreen;
    }

    public static void setFullScreenMode(boolean fullScreen) {
        sIsFullScreen = fullScreen;
    }

    /**
     * True only when the call's phone account is served by the telephony ConnectionService
     * component; missing details or a missing account handle give false.
     */
    public static boolean isPstnComponent(android.telecom.Call call) {
        if (call != null && call.getDetails() != null) {
            PhoneAccountHandle accountHandle = call.getDetails().getAccountHandle();
            if (accountHandle != null) {
                return isPstnComponentName(accountHandle.getComponentName());
            }
        }
        return false;
    }

    public static boolean isPstnComponentName(ComponentName componentName) {
        // A null componentName is not equal to the fixed component, so it gives false.
        return new ComponentName("com.android.phone",
                "com.android.services.telephony.TelephonyConnectionService").equals(componentName);
    }

    /**
     * Opening a stream is the test, and the stream is closed at once. Only FileNotFoundException
     * maps to false; other exceptions, such as a SecurityException, reach the caller.
     */
    public static boolean isUriExist(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = InCallApp.getInstance().getApplicationContext()
                    .getContentResolver().openInputStream(uri);
            return true;
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "isUriExist : FileNotFoundException");
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d(LOG_TAG, "isUriExist : IOException");
                }
            }
        }
    }

    public static boolean isVipModeReject(Context context, String number) {
        Bundle extras = new Bundle();
        Log.d(LOG_TAG, "isVipModeReject number :" + number);
        boolean retData = false;
        Uri firewallUri = Uri.parse("content://com.sec.android.app.firewall");
        extras.putString("number", number);
        try {
            // Calls the provider's should_block method with the number, and only a response entry
            // in the result bundle decides. An unknown provider makes ContentResolver.call throw
            // IllegalArgumentException, which leaves false.
            Bundle result = context.getContentResolver().call(firewallUri, "should_block", "call", extras);
            Log.d(LOG_TAG, "isVipModeReject result :" + result);
            if (result != null && result.containsKey("response")) {
                retData = result.getBoolean("response");
            }
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "IllegalArgumentException : " + e);
        }
        Log.d(LOG_TAG, "isVipModeReject retData :" + retData);
        return retData;
    }

    public static void startActivitySendToReminderWithDelay(Intent intent) {
        // Hands the intent to the presenter, which launches it later; startActivitySendToReminder
        // uses this path in desktop mode.
        InCallPresenter.getInstance().launchReminderActivityWithDelay(intent);
    }

    public static void startActivitySendToReminder(Context context, String type_detail) {
        Log.i(LOG_TAG,"startActivitySendToReminder type_detail : " + type_detail, true);
        String primary_text = null;
        String secondary_text = null;
        Uri thumbnail_uri = null;
        String originalNumber = null;
        Intent dialIntent = null;

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        Context appContext = InCallApp.getInstance().getApplicationContext();

        // The texts come from the displayed call's cache entry. The primary text is the smart call
        // name when present, else namePrimary; the secondary text is the cached number.
        if ((call != null) && (appContext != null)) {
            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(
                    appContext).getInfo(call.getId());
            if (contactCache != null) {
                primary_text = (contactCache.smartCallInfo != null)
                        ? contactCache.smartCallInfo.name : null;
                primary_text = (primary_text != null) ? primary_text : contactCache.namePrimary;
                secondary_text = contactCache.number;
                thumbnail_uri = contactCache.displayPhotoUri;
                if (contactCache.isVoiceMail) {
                    originalNumber = contactCache.originalNumber;
                }
            }
        }

       // The dial action uses the original number for voicemail and the displayed number
       // otherwise.
       if (originalNumber == null) {
           dialIntent = getDialIntent(secondary_text);
       } else {
           dialIntent = getDialIntent(originalNumber);
       }

       // A two-phone mismatch, as needToShowTwoPhoneToast defines it, overrides the type_detail
       // the caller passed.
       if (InCallUtils.needToShowTwoPhoneToast()) {
           type_detail = "rejected_with_two_phone_mode";
           Log.i(LOG_TAG,"startActivitySendToReminder type_detail : " + type_detail, true);
       }

       Intent i = new Intent("com.samsung.android.app.reminder.action.REGISTER");
       i.setClassName("com.samsung.android.app.reminder",
               "com.samsung.android.app.reminder.externalui.ShareViaActivityDummy");
       i.putExtra("type", "call");
       i.putExtra("type_detail", type_detail);
       i.putExtra("primary_text", primary_text);
       i.putExtra("secondary_text", secondary_text);
       i.putExtra("action", dialIntent);
       i.putExtra("thumbnail_uri", thumbnail_uri);
       i.putExtra("primary_time", System.currentTimeMillis());
       // Add caller package name to recreate instance
       // if the same activity instance is already in top of the stack
       i.putExtra("package", context.getPackageName());

       Log.d(LOG_TAG, "start activity send to reminder - extra [primary_text : " + primary_text
               + ", secondary_text : " + secondary_text + "]");

        // In desktop mode the presenter launches the intent after a delay. Otherwise it starts at
        // once, and any failure is logged rather than thrown.
        if (DesktopModeManager.isDesktopMode()) {
            Log.i(LOG_TAG,"startActivitySendToReminder - desktop mode", true);
            startActivitySendToReminderWithDelay(i);
        } else {
            Log.i(LOG_TAG,"startActivitySendToReminder - normal mode", true);
            try {
                context.startActivity(i);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception: " + e.toString());
            }
        }
    }

    private static Intent getDialIntent(String number) {
        Uri numberUri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, numberUri);
        // NEW_TASK with CLEAR_TASK makes the dial activity start in a fresh task when this intent
        // is fired.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * disconnectCause must not be null. The reason text is split on ", ": a single part is used
     * whole, otherwise the second part is mapped by DisconnectCauseWrapper, and a null reason
     * gives -1. Example: "a, b, c" maps "b". A reason made only of separators, such as ", ",
     * splits to an empty array and also gives -1.
     */
    public static int translateDisconnectCause(DisconnectCause disconnectCause) {
        String[] result = null;
        String msg = disconnectCause.getReason();
        String reasonMsg = null;
        int reason = -1;
        if (msg != null) {
            result = msg.split("\\, ");
            if (result.length == 1) {
                reasonMsg = result[0];
            } else if (result.length > 1) {
                reasonMsg = result[1];
            } else {
                Log.d(LOG_TAG, "translateDisconnectCause: result.length is 0");
                return reason;
            }
            if (reasonMsg == null) {
                Log.d(LOG_TAG,"translateDisconnectCause: reason is null");
            } else {
                reason = DisconnectCauseWrapper.disconnectCauseId(reasonMsg);
                Log.d(LOG_TAG, "telephonyDisconnectCause: " + reasonMsg + " -> "
                        + reason);
            }
        }
        return reason;
    }

    public static String getCallerSize(Call call) {
        String callerSize = null;
        // When IMS reports no conference count, participants are counted from the number, where
        // both "$" and "," separate entries. Example: "111$222,333" gives "3". A null or empty
        // number gives null, and a nonzero IMS count is returned as text.
        if(ImsCommonUtils.getIMSConferenceCallCounts(call) == 0){
          String number = call.getNumber();
          if(number != null && !"".equals(number)) {
            number = number.replace("$", ",");
            String[] callerNumbers = number.split(",");
            int count = callerNumbers.length;
            callerSize = String.valueOf(count);
          }
        }else{
            callerSize = String.valueOf(ImsCommonUtils.getIMSConferenceCallCounts(call));
        }
        return callerSize;
    }
}
