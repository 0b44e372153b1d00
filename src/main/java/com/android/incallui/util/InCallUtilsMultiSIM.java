/*
 * Answers multi-SIM questions for the in-call UI: which SIM slot a call uses, whether both slots
 * are usable at once, and which icon, name or per-slot telephony value belongs to a slot. A Call
 * is resolved in three steps. Its phone account handle must carry the SIM-subscription capability,
 * Telecom maps the handle to a subscription id, and a hidden SubscriptionManager method, looked up
 * once by reflection in the static initializer, maps that id to a slot index of 0 or 1. Slot-level
 * answers come from comma-separated system properties, Settings.System keys and a TelephonyManager
 * bound to the slot's active subscription. Every method shares one cached SubscriptionManager and
 * one default TelephonyManager, each created lazily from the application context.
 */
package com.android.incallui.util;

import android.content.Context;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.wrapper.ReflectUtil;
import com.android.incallui.wrapper.TelephonyManagerWrapper;
import com.samsung.android.feature.SemCscFeature;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class InCallUtilsMultiSIM {
    private static final String CLASS_PATH = "android.telephony.SubscriptionManager";
    private static final String LOG_TAG = "InCallUtilsMultiSIM";
    /**
     * Name of the hidden SubscriptionManager method that maps a subscription id to a phone id. The
     * static initializer resolves it with an int parameter, and getSlotId invokes it.
     */
    private static final String PHONEID_METHORD = "getPhoneId";
    /**
     * Holds one comma-separated status entry per slot. isSoftsimEnable reads it through
     * getTelephonyProperty.
     */
    private static final String SOFT_SIM_STATUS_PROPERTY = "persist.sys.softsim.status";
    /**
     * Created on first use by getSubscriptionManager and never reset, so every later call reuses
     * the first application context's manager.
     */
    private static SubscriptionManager sSubscriptionManager;
    private static TelephonyManager sTelephonyManager;
    private static Class baseClass = null;
    /**
     * Stays null if the reflective lookup finds nothing; getSlotId then hits a
     * NullPointerException, catches it in its general catch and returns -1.
     */
    private static Method sGetPhoneId = null;
    /**
     * Every icon table has nine entries, and all tables share one column order. The column index
     * comes from getSimIconIndex: 0 and 1 are the defaults for slot 1 and slot 2, and 2 to 8 are
     * the other user-selectable icons. A new table, or a reordered one, must keep this column
     * alignment, because the index is used without a bounds check.
     */
    static int[] simIconTypeSimTabDuringCall = {R.drawable.sim_icon_gsm_01, R.drawable.sim_icon_gsm_02, R.drawable.sim_icon_call, R.drawable.sim_icon_sms, R.drawable.sim_icon_mms, R.drawable.sim_icon_internet, R.drawable.sim_icon_home, R.drawable.sim_icon_office, R.drawable.sim_icon_heart};
    static int[] simIconTypeCallCard = {R.drawable.call_multisim_01, R.drawable.call_multisim_02, R.drawable.call_multisim_09, R.drawable.call_multisim_07, R.drawable.call_multisim_08, R.drawable.call_multisim_10, R.drawable.call_multisim_04, R.drawable.call_multisim_06, R.drawable.call_multisim_05};
    static int[] simIconTypeCallCardLarge = {R.drawable.sim_icon_gsm_01_l, R.drawable.sim_icon_gsm_02_l, R.drawable.sim_icon_call_l, R.drawable.sim_icon_sms_l, R.drawable.sim_icon_mms_l, R.drawable.sim_icon_internet_l, R.drawable.sim_icon_home_l, R.drawable.sim_icon_office_l, R.drawable.sim_icon_heart_l};
    static int[] simIconTypeDialogSubNumberOne = {R.drawable.dialog_cn_sim_ic_01_32_01, R.drawable.dialog_cn_sim_ic_02_32_01, R.drawable.dialog_cn_sim_ic_call_32_01, R.drawable.dialog_cn_sim_ic_sms_32_01, R.drawable.dialog_cn_sim_ic_mms_32_01, R.drawable.dialog_cn_sim_ic_internet_32_01, R.drawable.dialog_cn_sim_ic_home_32_01, R.drawable.dialog_cn_sim_ic_office_32_01, R.drawable.dialog_cn_sim_ic_heart_32_01};
    static int[] simIconTypeDialogSubNumberThree = {R.drawable.dialog_cn_sim_ic_01_32_03, R.drawable.dialog_cn_sim_ic_02_32_03, R.drawable.dialog_cn_sim_ic_call_32_03, R.drawable.dialog_cn_sim_ic_sms_32_03, R.drawable.dialog_cn_sim_ic_mms_32_03, R.drawable.dialog_cn_sim_ic_internet_32_03, R.drawable.dialog_cn_sim_ic_home_32_03, R.drawable.dialog_cn_sim_ic_office_32_03, R.drawable.dialog_cn_sim_ic_heart_32_03};
    static int[] simIconTypeDialogSubNumberTwo = {R.drawable.dialog_cn_sim_ic_01_32_02, R.drawable.dialog_cn_sim_ic_02_32_02, R.drawable.dialog_cn_sim_ic_call_32_02, R.drawable.dialog_cn_sim_ic_sms_32_02, R.drawable.dialog_cn_sim_ic_mms_32_02, R.drawable.dialog_cn_sim_ic_internet_32_02, R.drawable.dialog_cn_sim_ic_home_32_02, R.drawable.dialog_cn_sim_ic_office_32_02, R.drawable.dialog_cn_sim_ic_heart_32_02};
    static int[] simIconTypeEndCallScreen = {R.drawable.incall_button_multisim_sim01_icon, R.drawable.incall_button_multisim_sim02_icon, R.drawable.incall_button_multisim_call_icon, R.drawable.incall_button_multisim_sms_icon, R.drawable.incall_button_multisim_mms_icon, R.drawable.incall_button_multisim_internet_icon, R.drawable.incall_button_multisim_home_icon, R.drawable.incall_button_multisim_office_icon, R.drawable.incall_button_multisim_heart_icon};
    static int[] simIconTypeEndCallScreenOneHandMode = {R.drawable.incall_button_multisim_onehand_sim01_icon, R.drawable.incall_button_multisim_onehand_sim02_icon, R.drawable.incall_button_multisim_onehand_call_icon, R.drawable.incall_button_multisim_onehand_sms_icon, R.drawable.incall_button_multisim_onehand_mms_icon, R.drawable.incall_button_multisim_onehand_internet_icon, R.drawable.incall_button_multisim_onehand_home_icon, R.drawable.incall_button_multisim_onehand_office_icon, R.drawable.incall_button_multisim_onehand_heart_icon};
    static int[] simIconTypeEndCallSubNumber = {R.drawable.incall_button_multisim_sim01_icon_sub_number, R.drawable.incall_button_multisim_sim02_icon_sub_number, R.drawable.incall_button_multisim_call_icon_sub_number, R.drawable.incall_button_multisim_sms_icon_sub_number, R.drawable.incall_button_multisim_mms_icon_sub_number, R.drawable.incall_button_multisim_internet_icon_sub_number, R.drawable.incall_button_multisim_home_icon_sub_number, R.drawable.incall_button_multisim_office_icon_sub_number, R.drawable.incall_button_multisim_heart_icon_sub_number};
    static int[] simIconTypeMiniCallScreen = {R.drawable.call_sim_ic_01, R.drawable.call_sim_ic_02, R.drawable.call_sim_ic_call, R.drawable.call_sim_ic_sms, R.drawable.call_sim_ic_mms, R.drawable.call_sim_ic_internet, R.drawable.call_sim_ic_home, R.drawable.call_sim_ic_office, R.drawable.call_sim_ic_heart};
    static int[] simIconTypeQuickPanel = {R.drawable.sim_icon_gsm_01_quickpanel, R.drawable.sim_icon_gsm_02_quickpanel, R.drawable.sim_icon_call_quickpanel, R.drawable.sim_icon_sms_quickpanel, R.drawable.sim_icon_mms_quickpanel, R.drawable.sim_icon_internet_quickpanel, R.drawable.sim_icon_home_quickpanel, R.drawable.sim_icon_office_quickpanel, R.drawable.sim_icon_heart_quickpanel};
    static int[] simIconTypeSimSelectPopupMode = {R.drawable.sim_icon_gsm_m_01_v3, R.drawable.sim_icon_gsm_m_02_v3, R.drawable.sim_icon_call_m_v3, R.drawable.sim_icon_sms_m_v3, R.drawable.sim_icon_mms_m_v3, R.drawable.sim_icon_internet_m_v3, R.drawable.sim_icon_home_m_v3, R.drawable.sim_icon_office_m_v3, R.drawable.sim_icon_heart_m_v3};
    static int[] simIconTypeVoWifiCall = {R.drawable.endcall_vowifi_multisim_gsm_01_icon, R.drawable.endcall_vowifi_multisim_gsm_02_icon, R.drawable.endcall_vowifi_multisim_call_icon, R.drawable.endcall_vowifi_multisim_sms_icon, R.drawable.endcall_vowifi_multisim_mms_icon, R.drawable.endcall_vowifi_multisim_internet_icon, R.drawable.endcall_vowifi_multisim_home_icon, R.drawable.endcall_vowifi_multisim_office_icon, R.drawable.endcall_vowifi_multisim_heart_icon};
    /**
     * The Sub tables are read only by getSubIdIcon and the dialog tables only by
     * getDialogSimImage. Each Large/Mini pair shares the same column order.
     */
    static int[] simIconTypeSubOneLarge = {R.drawable.call_cn_sim_ic_01_01, R.drawable.call_cn_sim_ic_02_01, R.drawable.call_cn_sim_ic_call_01, R.drawable.call_cn_sim_ic_sms_01, R.drawable.call_cn_sim_ic_mms_01, R.drawable.call_cn_sim_ic_internet_01, R.drawable.call_cn_sim_ic_home_01, R.drawable.call_cn_sim_ic_office_01, R.drawable.call_cn_sim_ic_heart_01};
    static int[] simIconTypeSubOneMini = {R.drawable.voicecall_cn_mini_multisim_01_01, R.drawable.voicecall_cn_mini_multisim_02_01, R.drawable.voicecall_cn_mini_multisim_call_01, R.drawable.voicecall_cn_mini_multisim_sms_01, R.drawable.voicecall_cn_mini_multisim_mms_01, R.drawable.voicecall_cn_mini_multisim_internet_01, R.drawable.voicecall_cn_mini_multisim_home_01, R.drawable.voicecall_cn_mini_multisim_office_01, R.drawable.voicecall_cn_mini_multisim_heart_01};
    static int[] simIconTypeSubThreeLarge = {R.drawable.call_cn_sim_ic_01_03, R.drawable.call_cn_sim_ic_02_03, R.drawable.call_cn_sim_ic_call_03, R.drawable.call_cn_sim_ic_sms_03, R.drawable.call_cn_sim_ic_mms_03, R.drawable.call_cn_sim_ic_internet_03, R.drawable.call_cn_sim_ic_home_03, R.drawable.call_cn_sim_ic_office_03, R.drawable.call_cn_sim_ic_heart_03};
    static int[] simIconTypeSubThreeMini = {R.drawable.voicecall_cn_mini_multisim_01_03, R.drawable.voicecall_cn_mini_multisim_02_03, R.drawable.voicecall_cn_mini_multisim_call_03, R.drawable.voicecall_cn_mini_multisim_sms_03, R.drawable.voicecall_cn_mini_multisim_mms_03, R.drawable.voicecall_cn_mini_multisim_internet_03, R.drawable.voicecall_cn_mini_multisim_home_03, R.drawable.voicecall_cn_mini_multisim_office_03, R.drawable.voicecall_cn_mini_multisim_heart_03};
    static int[] simIconTypeSubTwoLarge = {R.drawable.call_cn_sim_ic_01_02, R.drawable.call_cn_sim_ic_02_02, R.drawable.call_cn_sim_ic_call_02, R.drawable.call_cn_sim_ic_sms_02, R.drawable.call_cn_sim_ic_mms_02, R.drawable.call_cn_sim_ic_internet_02, R.drawable.call_cn_sim_ic_home_02, R.drawable.call_cn_sim_ic_office_02, R.drawable.call_cn_sim_ic_heart_02};
    static int[] simIconTypeSubTwoMini = {R.drawable.voicecall_cn_mini_multisim_01_02, R.drawable.voicecall_cn_mini_multisim_02_02, R.drawable.voicecall_cn_mini_multisim_call_02, R.drawable.voicecall_cn_mini_multisim_sms_02, R.drawable.voicecall_cn_mini_multisim_mms_02, R.drawable.voicecall_cn_mini_multisim_internet_02, R.drawable.voicecall_cn_mini_multisim_home_02, R.drawable.voicecall_cn_mini_multisim_office_02, R.drawable.voicecall_cn_mini_multisim_heart_02};
    public static final int NETWORK_COMBINATION_TYPE_CDMA_GSM = 1;
    public static final int NETWORK_COMBINATION_TYPE_GSM_CDMA = 2;
    public static final int NETWORK_COMBINATION_TYPE_GSM_GSM = 0;
    /**
     * These are the type codes getSimImage switches on. Only 0 to 4, 20 and 22 to 25 select a
     * table; any other code, such as 21 or 100 to 102, makes getSimImage return 0.
     */
    public static final int SIM_ICON_TYPE_CALL_CARD = 1;
    public static final int SIM_ICON_TYPE_CALL_CARD_LARGE = 4;
    public static final int SIM_ICON_TYPE_CALL_SETTING = 100;
    public static final int SIM_ICON_TYPE_EMERGENCY_DIALER_SCREEN_MULTISIM = 102;
    public static final int SIM_ICON_TYPE_END_CALL_SCREEN_EASY_MODE = 21;
    public static final int SIM_ICON_TYPE_END_CALL_SCREEN_NORMAL = 20;
    public static final int SIM_ICON_TYPE_END_CALL_SCREEN_ONE_HAND_MODE = 22;
    public static final int SIM_ICON_TYPE_END_CALL_SCREEN_SUB_NUMBER = 25;
    public static final int SIM_ICON_TYPE_END_CALL_SCREEN_VOWIFI = 24;
    public static final int SIM_ICON_TYPE_MINI_CALL_SCREEN = 2;
    public static final int SIM_ICON_TYPE_QUICK_PANEL = 3;
    public static final int SIM_ICON_TYPE_SELECT_SIM_POPUP = 23;
    public static final int SIM_ICON_TYPE_SIM_TAB_DURING_CALL = 0;
    public static final int SIM_ICON_TYPE_SIM_TAB_MOBILE_NETWORK = 101;

    static {
        // SubscriptionManager.getPhoneId(int) is hidden, so it is looked up by reflection
        baseClass = ReflectUtil.classForName(CLASS_PATH);
        sGetPhoneId = ReflectUtil.getMethod(baseClass, PHONEID_METHORD, Integer.TYPE);
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private InCallUtilsMultiSIM() {
    }

    /**
     * Returns true only when all of these hold: the feature_multisim flag is set, neither slot
     * runs a soft SIM, and both slots have an active subscription. The card status for each slot
     * must also be 3 in the gsm.sim.currentcardstatus property. For example "3,3" gives true, and
     * "3,1" gives false. If either entry is missing, the fallback check requires two inserted
     * SIMs, both switched on, and both in SIM_STATE_READY.
     */
    public static boolean checkMultiSim() {
        boolean isMultiSimActive = false;
        int subIdSlot0;
        int subIdSlot1;
        int cardStatus1;
        int cardStatus2;
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            Log.i(LOG_TAG, "checkMultiSim...");
            // A soft SIM in either slot makes the result false at once, without reading any
            // subscription or card status.
            if (!hasVirtualSim()) {
                subIdSlot0 = getSubIdUsingPhoneId(0);
                subIdSlot1 = getSubIdUsingPhoneId(1);
                // -1 is what getSubIdUsingPhoneId returns for a slot with no active subscription.
                // One empty slot is therefore enough to report false.
                if (subIdSlot0 == -1 || subIdSlot1 == -1) {
                    Log.i(LOG_TAG, "checkMultiSim: INVALID_SUBSCRIPTION_ID");
                } else {
                    try {
                        // The sentinel "-1000" is returned both for a missing property and for an
                        // empty or out-of-range entry. For "3," the second entry is dropped by
                        // String.split, so cardStatus2 becomes -1000 and the fallback path runs. A
                        // non-numeric entry throws, and the catch below returns false.
                        cardStatus1 = Integer.parseInt(getTelephonyProperty("gsm.sim.currentcardstatus", 0, "-1000"));
                        cardStatus2 = Integer.parseInt(getTelephonyProperty("gsm.sim.currentcardstatus", 1, "-1000"));
                    } catch (NumberFormatException e) {
                        Log.e(LOG_TAG, "checkMultiSim: NumberFormatException");
                        return isMultiSimActive;
                    }
                    // -1000 means the card status property is not available, fall back to SIM states
                    if (cardStatus1 == -1000 || cardStatus2 == -1000) {
                        // State 5 is TelephonyManager.SIM_STATE_READY. All four checks must pass,
                        // so one SIM switched off in Settings gives false even if both cards are
                        // ready.
                        if (getInsertedSimCard() == 2 && getActivatedSimNum() == 2 && getSimState(0) == 5 && getSimState(1) == 5) {
                            isMultiSimActive = true;
                        }
                    } else {
                        Log.i(LOG_TAG, "checkMultiSim: cardStatus1 - " + cardStatus1 + ", cardStatus2 - " + cardStatus2);
                        if (cardStatus1 == 3 && cardStatus2 == 3) {
                            isMultiSimActive = true;
                        }
                    }
                }
            }
        }
        return isMultiSimActive;
    }

    /**
     * Counts slot 0 and slot 1 when each is both inserted and enabled in Settings, giving a result
     * from 0 to 2.
     */
    private static int getActivatedSimNum() {
        int activatedNum = 0;
        if (isSimCardStatusOn(0)) {
            activatedNum = 1;
        }
        if (isSimCardStatusOn(1)) {
            return activatedNum + 1;
        }
        return activatedNum;
    }

    /**
     * Looks up the default voice subscription among the active subscriptions. It returns 1 only
     * when that subscription is active and sits in slot 1. Every other case, including an invalid
     * default id or no active subscription, returns 0.
     */
    public static int getCurrentNetworkPhoneId() {
        int subId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        SubscriptionInfo si = getSubscriptionManager().getActiveSubscriptionInfo(subId);
        return si != null && si.getSimSlotIndex() == 1 ? 1 : 0;
    }

    /**
     * Goes through getSlotId, so the result is 0, 1 or -1, and -1 covers both an unmapped id and a
     * failed reflective call.
     */
    public static int getDefaultDataSlotId() {
        return getSlotId(SubscriptionManager.getDefaultDataSubscriptionId());
    }

    /**
     * The manager is obtained from the "phone" system service and is not bound to any
     * subscription. Per-slot queries go through getTelephonyManager, which derives a bound copy
     * from it.
     */
    private static TelephonyManager getDefaultTelephonyManager() {
        if (sTelephonyManager == null) {
            sTelephonyManager = (TelephonyManager) InCallApp.getInstance().getApplicationContext().getSystemService("phone");
        }
        return sTelephonyManager;
    }

    /**
     * Same mapping as getDefaultDataSlotId, applied to the default voice subscription; the result
     * is 0, 1 or -1.
     */
    public static int getDefaultVoiceSlotId() {
        return getSlotId(SubscriptionManager.getDefaultVoiceSubscriptionId());
    }

    /**
     * The column is the slot's icon index, and subIdNumber 1, 2 or 3 picks the table. For example,
     * if slotId is 0, select_icon_1 is 4 and subIdNumber is 2, the result is
     * simIconTypeDialogSubNumberTwo[4]. Any other subIdNumber ignores the slot and returns column
     * 1 of the first table.
     */
    public static int getDialogSimImage(int slotId, int subIdNumber) {
        int simIconIndex = getSimIconIndex(slotId);
        switch (subIdNumber) {
            case 1:
                return simIconTypeDialogSubNumberOne[simIconIndex];
            case 2:
                return simIconTypeDialogSubNumberTwo[simIconIndex];
            case 3:
                return simIconTypeDialogSubNumberThree[simIconIndex];
            default:
                return simIconTypeDialogSubNumberOne[1];
        }
    }

    /**
     * Counts the slots from 0 up to the phone count whose ICC type property is non-zero.
     * getPhoneCount is re-read on every loop pass. getMultiSimIccType only knows slots 0 and 1, so
     * higher slots always count as empty.
     */
    public static int getInsertedSimCard() {
        int returnValue = 0;
        for (int i = 0; i < getPhoneCount(); i++) {
            if (isSimCardInserted(i)) {
                returnValue++;
            }
        }
        log("getInsertedSimCard: returnValue - " + returnValue);
        return returnValue;
    }

    /**
     * Reads ril.ICC_TYPE0 or ril.ICC_TYPE1 and returns 0 for any other phoneId or for an empty
     * value. A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
     * caught here and reaches the caller.
     */
    private static int getMultiSimIccType(int phoneId) {
        int m_IccType = 0;
        String temp = null;
        if (phoneId == 0) {
            temp = SemSystemProperties.get("ril.ICC_TYPE0");
        } else if (phoneId == 1) {
            temp = SemSystemProperties.get("ril.ICC_TYPE1");
        }
        if (!TextUtils.isEmpty(temp)) {
            m_IccType = Integer.parseInt(temp);
        }
        log("getMultiSimIccType[" + phoneId + "]: " + m_IccType);
        return m_IccType;
    }

    /**
     * Returns the phoneId-th entry of the comma-separated operator numeric property, or "" when
     * the property, the entry or the index is missing. For example, with "A,B", index 1 gives "B",
     * and index -1 or 2 gives "".
     */
    public static String getMultiSimNumeric(int phoneId) {
        String operator = getTelephonyProperty("gsm.sim.operator.numeric", phoneId, "");
        log("SimNumeric = " + operator);
        return operator;
    }

    /**
     * Returns null when the slot has no active subscription, because getTelephonyManager then
     * returns null.
     */
    public static String getNetworkCountryIso(int phoneId) {
        TelephonyManager tm = getTelephonyManager(phoneId);
        return tm == null ? null : tm.getNetworkCountryIso();
    }

    public static int getPhoneCount() {
        return getDefaultTelephonyManager().getPhoneCount();
    }

    /**
     * Returns -1 for a null call or for an account without the SIM-subscription capability, and 0
     * whenever feature_multisim is off. Otherwise the call's subscription id is mapped to a slot.
     * When that slot is outside the phone count and no SIM is inserted, the result falls back to
     * 0, or to 1 for the special emergency case below. When a SIM is inserted but the slot is
     * still invalid, the result is -1.
     */
    public static int getPhoneId(Call call) {
        int phoneId = -1;
        if (call == null) {
            log("getPhoneId - call is null");
        } else if (isSimSubscriptionPhoneAccountHandle(call)) {
            if (InCallUIFeature.hasFeature("feature_multisim")) {
                int subId = getSubId(call);
                phoneId = getSlotId(subId);
                if (!isValidPhoneId(phoneId)) {
                    phoneId = 0;
                    if (getInsertedSimCard() == 0) {
                        // Gives 1 only when all three conditions hold: the call is an emergency
                        // call, the qcom_cross_mapping feature is on, and
                        // persist.radio.multisim.stackid reads exactly "1,0". With the default
                        // "NONE", or any other value, the result is 0.
                        phoneId = (!call.isEmergencyCall() || !InCallUIFeature.hasFeature("qcom_cross_mapping") || !"1,0".equals(SemSystemProperties.get("persist.radio.multisim.stackid", "NONE"))) ? 0 : 1;
                        log("getPhoneId, no sims, set phoneId: " + phoneId);
                    } else {
                        log("getPhoneId phoneId is not valid - phoneId : " + phoneId);
                        phoneId = -1;
                    }
                }
                log("getPhoneId phoneId : " + phoneId + " subId : " + subId);
            } else {
                phoneId = 0;
            }
        } else {
            log("getPhoneId - Call does not have phoneId");
        }
        return phoneId;
    }

    /**
     * Returns -1 for a null call and 0 (PHONE_TYPE_NONE) for a non-SIM account. For a SIM call it
     * uses slot 0 unless feature_multisim is on, in which case the slot comes from the call's
     * subscription id. It then returns the phone type reported by that slot's subscription-bound
     * manager.
     */
    public static int getPhoneType(Call call) {
        TelephonyManager tm;
        int phoneType;
        if (call == null) {
            log("getPhoneType - call is null");
            return -1;
        } else if (!isSimSubscriptionPhoneAccountHandle(call)) {
            log("getPhoneId - Call does not have phoneId");
            return 0;
        } else {
            int phoneId = 0;
            if (InCallUIFeature.hasFeature("feature_multisim")) {
                phoneId = getSlotId(getSubId(call));
            }
            tm = getTelephonyManager(phoneId);
            if (tm == null) {
                // When no manager is bound to the slot, 1 (PHONE_TYPE_GSM) is reported.
                phoneType = 1;
            } else {
                phoneType = tm.getPhoneType();
            }
            log("getPhoneType phoneType : " + phoneType + "; slotId : " + phoneId + "; subId : -1");
            return phoneType;
        }
    }

    /**
     * Same null rule as getNetworkCountryIso, but returns the SIM's country code instead of the
     * network's.
     */
    public static String getSimCountryIso(int phoneId) {
        TelephonyManager tm = getTelephonyManager(phoneId);
        return tm == null ? null : tm.getSimCountryIso();
    }

    /**
     * For an inserted SIM, the index is the user's choice stored in Settings.System: select_icon_1
     * defaults to 0 and select_icon_2 defaults to 1. For any slot whose ICC type is 0, the index
     * is forced to phoneId, so an empty slot 1 shows column 1. For example, inserted slot 1 with
     * select_icon_2 set to 6 gives 6, and empty slot 1 gives 1. It returns -1 only when the
     * application context is null.
     */
    private static int getSimIconIndex(int phoneId) {
        int returnValue = -1;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (context != null) {
            if (phoneId == 1) {
                returnValue = Settings.System.getInt(context.getContentResolver(), "select_icon_2", 1);
            } else if (phoneId == 0) {
                returnValue = Settings.System.getInt(context.getContentResolver(), "select_icon_1", 0);
            }
            // This check runs after the Settings read, so a stored icon choice is ignored while
            // the card is absent. The same holds for a phoneId other than 0 or 1, which then
            // yields phoneId itself.
            if (!isSimCardInserted(phoneId)) {
                returnValue = phoneId;
            }
            log("getSimIconIndex[" + phoneId + "] returnValue: " + returnValue);
        }
        return returnValue;
    }

    /**
     * The type code picks the table, and getSimIconIndex picks the column. For example, phoneId 0
     * with select_icon_1 unset and type 1 gives simIconTypeCallCard[0]. Codes that have no branch
     * return 0. The icon index is computed before the type is checked, so Settings and properties
     * are read even for those codes.
     */
    public static int getSimImage(int phoneId, int type) {
        int res = 0;
        int simIconIndex = getSimIconIndex(phoneId);
        if (type == 0) {
            res = simIconTypeSimTabDuringCall[simIconIndex];
        } else if (type == 1) {
            res = simIconTypeCallCard[simIconIndex];
        } else if (type == 4) {
            res = simIconTypeCallCardLarge[simIconIndex];
        } else if (type == 2) {
            res = simIconTypeMiniCallScreen[simIconIndex];
        } else if (type == 3) {
            res = simIconTypeQuickPanel[simIconIndex];
        } else if (type == 20) {
            res = simIconTypeEndCallScreen[simIconIndex];
        } else if (type == 23) {
            res = simIconTypeSimSelectPopupMode[simIconIndex];
        } else if (type == 22) {
            res = simIconTypeEndCallScreenOneHandMode[simIconIndex];
        } else if (type == 24) {
            res = simIconTypeVoWifiCall[simIconIndex];
        } else if (type == 25) {
            res = simIconTypeEndCallSubNumber[simIconIndex];
        }
        return res;
    }

    /**
     * Starts with the user-set name from select_name_1 or select_name_2. That name is discarded
     * when the slot's card is absent. An absent, null or empty name becomes the name_slot1 string
     * for phoneId 0, and the name_slot2 string for any other phoneId. An empty string is returned
     * only when the application context is null.
     */
    public static String getSimName(int phoneId) {
        String name = null;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (context == null) {
            name = "";
        } else {
            String slot1String = context.getString(R.string.name_slot1);
            String slot2String = context.getString(R.string.name_slot2);
            if (phoneId == 1) {
                name = Settings.System.getString(context.getContentResolver(), "select_name_2");
            } else if (phoneId == 0) {
                name = Settings.System.getString(context.getContentResolver(), "select_name_1");
            }
            if (!isSimCardInserted(phoneId)) {
                name = null;
            }
            if (name == null || name.isEmpty()) {
                if (phoneId == 0) {
                    name = slot1String;
                } else {
                    name = slot2String;
                }
            }
            log("getSimName[" + phoneId + "] returnValue: " + name);
        }
        return name;
    }

    /**
     * The manager is bound to the slot's subscription, yet getSimState still receives the slot
     * number.
     */
    private static int getSimState(int phoneId) {
        TelephonyManager tm = getTelephonyManager(phoneId);
        // A slot without an active subscription reports 0. checkMultiSim treats that as not ready,
        // and setAvailablePhoneAccountHandle treats it as not locked.
        int returnValue = tm == null ? 0 : tm.getSimState(phoneId);
        log("simState: " + returnValue);
        return returnValue;
    }

    /**
     * Invokes the reflected hidden method on the cached SubscriptionManager and keeps only the
     * results 0 and 1. For example, a phone id of 1 gives 1, while a phone id of 2, or any
     * exception during invocation, gives -1. All exceptions are caught here, so callers only ever
     * see a value.
     */
    private static int getSlotId(int subId) {
        int returnValue = -1;
        log("perf - getSlotId: start");
        try {
            // The static Method is invoked with the manager instance as receiver and the
            // subscription id boxed in an argument array; the Integer result is unboxed.
            int match = ((Integer) sGetPhoneId.invoke(getSubscriptionManager(), new Object[]{Integer.valueOf(subId)})).intValue();
            switch (match) {
                case 0:
                    returnValue = 0;
                    break;
                case 1:
                    returnValue = 1;
                    break;
            }
            Log.d(LOG_TAG, "Success sGetPhoneId, Match : " + match);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(LOG_TAG, "Failed to getPeripheralMinorClass invoke : " + e.getMessage());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception occurred, invoking reflection is failed.");
        }
        log("perf - getSlotId(" + subId + "): " + returnValue);
        return returnValue;
    }

    /**
     * Returns -1 for a null call, for a call whose account lacks the SIM-subscription capability,
     * and for a call Telecom cannot resolve. Otherwise the subscription id comes from the call's
     * phone account.
     */
    public static int getSubId(Call call) {
        int returnValue = -1;
        if (call == null) {
            log("getSubId - call is null");
        } else if (!isSimSubscriptionPhoneAccountHandle(call)) {
            log("getSubId - Call does not have subId");
        } else {
            log("perf - getSubId: start");
            if (call.getAccountHandle() != null) {
                returnValue = getSubscriptionIdForPhoneAccount(call.getAccountHandle());
            }
            log("perf - getSubId: " + returnValue);
        }
        return returnValue;
    }

    /**
     * subIdNumber 1, 2 or 3 picks a Large/Mini table pair. necessitateForLarge chooses between
     * them, but forceMini overrides it and always returns the Mini entry. For example, 2 with
     * large true and forceMini true gives simIconTypeSubTwoMini[index]. Any other subIdNumber
     * returns column 1 of simIconTypeSubOneLarge, whatever the slot. The parameter subIdNumber is
     * reused to hold the chosen drawable id.
     */
    public static int getSubIdIcon(boolean necessitateForLarge, int subIdNumber, int slotId, boolean forceMini) {
        Log.d(LOG_TAG, "getSubIdIcon subId =" + subIdNumber);
        int simIconIndex = getSimIconIndex(slotId);
        switch (subIdNumber) {
            case 1:
                if (necessitateForLarge) {
                    subIdNumber = simIconTypeSubOneLarge[simIconIndex];
                } else {
                    subIdNumber = simIconTypeSubOneMini[simIconIndex];
                }
                if (forceMini) {
                    return simIconTypeSubOneMini[simIconIndex];
                }
                return subIdNumber;
            case 2:
                if (necessitateForLarge) {
                    subIdNumber = simIconTypeSubTwoLarge[simIconIndex];
                } else {
                    subIdNumber = simIconTypeSubTwoMini[simIconIndex];
                }
                if (forceMini) {
                    return simIconTypeSubTwoMini[simIconIndex];
                }
                return subIdNumber;
            case 3:
                if (necessitateForLarge) {
                    subIdNumber = simIconTypeSubThreeLarge[simIconIndex];
                } else {
                    subIdNumber = simIconTypeSubThreeMini[simIconIndex];
                }
                if (forceMini) {
                    return simIconTypeSubThreeMini[simIconIndex];
                }
                return subIdNumber;
            default:
                return simIconTypeSubOneLarge[1];
        }
    }

    /**
     * Returns -1 when the slot has no active subscription, including for a slot index the device
     * does not have.
     */
    public static int getSubIdUsingPhoneId(int phoneId) {
        SubscriptionInfo subscriptionInfo = getSubscriptionManager().getActiveSubscriptionInfoForSimSlotIndex(phoneId);
        return subscriptionInfo != null ? subscriptionInfo.getSubscriptionId() : -1;
    }

    /**
     * A fresh TelecomManager is fetched on every call. An account that Telecom does not know, or
     * one without capability 4 (PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION), gives -1. Otherwise the
     * id is taken from the TelephonyManagerWrapper for that account.
     */
    private static int getSubscriptionIdForPhoneAccount(PhoneAccountHandle phoneAccountHandle) {
        Context context = InCallApp.getInstance().getApplicationContext();
        PhoneAccount phoneAccount = ((TelecomManager) context.getSystemService("telecom")).getPhoneAccount(phoneAccountHandle);
        if (phoneAccount == null || !phoneAccount.hasCapabilities(4)) {
            return -1;
        }
        return TelephonyManagerWrapper.getSystemService(context).getSubIdForPhoneAccount(phoneAccount);
    }

    /**
     * Built once with SubscriptionManager.from on the application context and shared by getSlotId,
     * getSubIdUsingPhoneId, getTelephonyManager and getCurrentNetworkPhoneId.
     */
    private static SubscriptionManager getSubscriptionManager() {
        if (sSubscriptionManager == null) {
            sSubscriptionManager = SubscriptionManager.from(InCallApp.getInstance().getApplicationContext());
        }
        return sSubscriptionManager;
    }

    /**
     * Each call derives a new TelephonyManager bound to the slot's active subscription. The result
     * is null when the slot has none, so every caller supplies its own fallback: "" for voicemail,
     * false for roaming, null for the country codes, 0 for SIM state and 1 for phone type.
     */
    private static TelephonyManager getTelephonyManager(int phoneId) {
        SubscriptionInfo si = getSubscriptionManager().getActiveSubscriptionInfoForSimSlotIndex(phoneId);
        if (si != null) {
            return getDefaultTelephonyManager().createForSubscriptionId(si.getSubscriptionId());
        }
        return null;
    }

    /**
     * Splits the property on commas and returns the entry at index when it exists and is
     * non-empty; otherwise it returns defaultVal. For example, with "a,,c", index 0 gives "a",
     * index 1 gives the default because the entry is empty, and index 3 gives the default because
     * it is out of range. String.split drops trailing empty entries, so with "a," index 1 also
     * gives the default.
     */
    public static String getTelephonyProperty(String property, int index, String defaultVal) {
        String propVal = null;
        String prop = SemSystemProperties.get(property);
        if (prop != null && prop.length() > 0) {
            String values[] = prop.split(",");
            if (index >= 0 && index < values.length && !TextUtils.isEmpty(values[index])) {
                propVal = values[index];
            }
        }
        return propVal == null ? defaultVal : propVal;
    }

    /**
     * Returns "" rather than null when the slot has no active subscription; otherwise it returns
     * the number reported by the slot's manager.
     */
    public static String getVoiceMailNumber(int phoneId) {
        TelephonyManager tm = getTelephonyManager(phoneId);
        String voiceMailNumber = tm == null ? "" : tm.getVoiceMailNumber();
        log("voiceMailNumber = " + voiceMailNumber);
        return voiceMailNumber;
    }

    /**
     * Both slots are always checked and logged, and the result is true if either slot reports
     * "activated" or "activating".
     */
    private static boolean hasVirtualSim() {
        boolean ret = isSoftsimEnable(0);
        boolean ret2 = false;
        if (ret) {
            ret2 = true;
        }
        if (isSoftsimEnable(1)) {
            ret2 = true;
        }
        Log.i(LOG_TAG, "hasVirtualSim: " + ret2);
        return ret2;
    }

    /**
     * Matches the slot's operator numeric by a plain substring search of the CSC list string. An
     * empty list, or an empty numeric or a numeric of "0", gives false.
     */
    private static boolean isBoltSIM(int slotId) {
        boolean isBoltSim = false;
        String numeric = getMultiSimNumeric(slotId);
        String psOnlyList = SemCscFeature.getInstance().getString("CscFeature_RIL_ConfigPsOnlyList");
        if (!(TextUtils.isEmpty(psOnlyList) || TextUtils.isEmpty(numeric) || "0".equals(numeric))) {
            isBoltSim = psOnlyList.contains(numeric);
        }
        log("isBoltSIM: " + isBoltSim);
        return isBoltSim;
    }

    /**
     * Reads the operator numeric of the call's slot and compares it with three fixed values. A
     * null call or a non-SIM call gives phone id -1, which getTelephonyProperty turns into "", so
     * the result is false.
     */
    public static boolean isCMCCSIM(Call call) {
        boolean isCMCCSIM = false;
        String simNumberic = getMultiSimNumeric(getPhoneId(call));
        if ("46000".equals(simNumberic) || "46002".equals(simNumberic) || "46007".equals(simNumberic)) {
            isCMCCSIM = true;
        }
        log("isCMCCSIM: " + isCMCCSIM);
        return isCMCCSIM;
    }

    public static boolean isCTCSIM(Call call) {
        // Calls the platform's static TelephonyManager.getTelephonyProperty with default "ETC",
        // and returns true only for an exact "CTC".
        return "CTC".equals(TelephonyManager.getTelephonyProperty(getPhoneId(call), "ril.simoperator", "ETC"));
    }

    /**
     * Same path as isCMCCSIM, matched against four fixed numerics instead of three.
     */
    public static boolean isCUSIM(Call call) {
        boolean isCUSIM = false;
        String simNumberic = getMultiSimNumeric(getPhoneId(call));
        if ("46001".equals(simNumberic) || "46006".equals(simNumberic) || "46009".equals(simNumberic) || "45407".equals(simNumberic)) {
            isCUSIM = true;
        }
        log("isCUSIM: " + isCUSIM);
        return isCUSIM;
    }

    /**
     * Returns false when the slot has no active subscription; otherwise it returns the roaming
     * state of the slot's subscription-bound manager.
     */
    public static boolean isNetworkRoaming(int phoneId) {
        TelephonyManager tm = getTelephonyManager(phoneId);
        boolean isRoaming = tm != null && tm.isNetworkRoaming();
        log("isNWRoaming = " + isRoaming);
        return isRoaming;
    }

    /**
     * A card counts as inserted only when its ICC type property is non-zero, which is possible
     * only for slots 0 and 1.
     */
    private static boolean isSimCardInserted(int phoneId) {
        return getMultiSimIccType(phoneId) != 0;
    }

    /**
     * An inserted card counts as on unless phone1_on or phone2_on holds a value other than 1; a
     * missing setting defaults to 1, meaning on. A null context, an empty slot or any phoneId
     * other than 0 or 1 gives false.
     */
    private static boolean isSimCardStatusOn(int phoneId) {
        Context context = InCallApp.getInstance().getApplicationContext();
        boolean isInsert = false;
        if (context != null) {
            isInsert = isSimCardInserted(phoneId);
            if (isInsert && phoneId == 1) {
                return Settings.System.getInt(context.getContentResolver(), "phone2_on", 1) == 1;
            }
            if (isInsert && phoneId == 0) {
                return Settings.System.getInt(context.getContentResolver(), "phone1_on", 1) == 1;
            }
        }
        return isInsert;
    }

    /**
     * Bit 4 is PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION. A null handle, or a handle Telecom cannot
     * resolve, gives false.
     */
    private static boolean isSimSubscriptionPhoneAccountHandle(PhoneAccountHandle phoneAccountHandle) {
        boolean returnValue = false;
        TelecomManager telecomManager = (TelecomManager) InCallApp.getInstance().getApplicationContext().getSystemService("telecom");
        if (phoneAccountHandle != null) {
            log("perf - isSimSubscriptionPhoneAccountHandle: start");
            PhoneAccount phoneAccount = telecomManager.getPhoneAccount(phoneAccountHandle);
            if (phoneAccount != null) {
                returnValue = (phoneAccount.getCapabilities() & 4) != 0;
            }
            log("perf - isSimSubscriptionPhoneAccountHandle: end");
        }
        return returnValue;
    }

    /**
     * Null-safe entry point used by getPhoneId, getPhoneType and getSubId; it passes the call's
     * account handle to the overload above.
     */
    private static boolean isSimSubscriptionPhoneAccountHandle(Call call) {
        if (call != null) {
            return isSimSubscriptionPhoneAccountHandle(call.getAccountHandle());
        }
        log("isSimSubscriptionPhoneAccountHandle - call is null");
        return false;
    }

    /**
     * Only the exact status strings "activated" and "activating" count. A missing property or a
     * missing entry for the slot reads as "" and gives false.
     */
    private static boolean isSoftsimEnable(int phoneId) {
        boolean softsimEnable = false;
        String status = getTelephonyProperty(SOFT_SIM_STATUS_PROPERTY, phoneId, "");
        if ("activated".equals(status) || "activating".equals(status)) {
            softsimEnable = true;
        }
        Log.i(LOG_TAG, "isSoftsimEnable :  " + softsimEnable + ",softsimStatus=" + status);
        return softsimEnable;
    }

    /**
     * The valid range is 0 up to the phone count, exclusive. With two phones, -1 and 2 are
     * invalid.
     */
    private static boolean isValidPhoneId(int phoneId) {
        return phoneId >= 0 && phoneId < getPhoneCount();
    }

    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    /**
     * Only under feature_hktw, and only when an active call and a background call both exist. The
     * result is true when the two calls resolve to different phone ids. For example, active on
     * slot 0 and held on slot 1 gives true, while both calls resolving to -1 give false.
     */
    public static boolean needToShowSwapButton() {
        boolean result;
        if (InCallUIFeature.hasFeature("feature_hktw")) {
            Log.d(LOG_TAG, "needToShowSwapButton");
            Call call = CallList.getInstance().getActiveCall();
            Call bgCall = CallList.getInstance().getBackgroundCall();
            if (!(call == null || bgCall == null)) {
                int activePhoneId = getPhoneId(call);
                int bgPhoneId = getPhoneId(bgCall);
                Log.d(LOG_TAG, "activePhoneId: " + activePhoneId + ", bgPhoneId: " + bgPhoneId);
                if (activePhoneId != bgPhoneId) {
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        }
        return false;
    }

    /**
     * Acts only when more than one SIM is inserted, and writes into the caller's bundle, which is
     * also returned. It starts from the slot of the default voice subscription and switches to the
     * other slot when that one is locked. The slot index is then used as a position in Telecom's
     * list of call-capable accounts. For example, if slot 0 is in state 3 and the list has one
     * entry, phoneId 1 is out of range and entry 0 is stored.
     */
    public static Bundle setAvailablePhoneAccountHandle(Context context, Bundle bundle) {
        List<PhoneAccountHandle> accountHandles;
        if (getInsertedSimCard() > 1) {
            int networkPhoneId = getCurrentNetworkPhoneId();
            int simStateSlot0 = getSimState(0);
            int simStateSlot1 = getSimState(1);
            int phoneId = networkPhoneId;
            try {
                // Switch to the other slot when the current one is locked (PIN/PUK required)
                if (networkPhoneId == 0) {
                    if (simStateSlot0 == 2 || simStateSlot0 == 3) {
                        phoneId = 1;
                    }
                } else if (networkPhoneId == 1 && (simStateSlot1 == 2 || simStateSlot1 == 3)) {
                    phoneId = 0;
                }
                TelecomManager manager = (TelecomManager) context.getSystemService("telecom");
                // Reading call-capable accounts can throw SecurityException without the needed
                // permission. The catch below only logs it and returns the bundle unchanged.
                accountHandles = manager.getCallCapablePhoneAccounts();
                if (!accountHandles.isEmpty()) {
                    bundle.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", (phoneId < 0 || phoneId >= accountHandles.size()) ? accountHandles.get(0) : accountHandles.get(phoneId));
                }
            } catch (SecurityException e) {
                log("setAvailablePhoneAccountHandle: " + e);
            }
        }
        return bundle;
    }

    /**
     * Returns true, meaning the call should be blocked, only when all of these hold: the
     * disable_call feature is on, the slot's numeric is in the PS-only list, and the network is
     * not roaming. In addition, the waiting call must be a video call without PSVT available on
     * the slot, or a voice call without VoLTE available. Every other combination returns false.
     */
    public static boolean shouldPreventCallForPsOnlySim(int simId) {
        Log.d(LOG_TAG, " CheckPreventCallForPsOnlySim simId " + simId);
        if (!InCallUIFeature.hasFeature("disable_call")) {
            Log.d(LOG_TAG, "DISABLE_CALL not enable ");
            return false;
        } else if (!isBoltSIM(simId)) {
            Log.d(LOG_TAG, " Not Ps Only Sim ");
            return false;
        } else if (isNetworkRoaming(simId)) {
            Log.d(LOG_TAG, " Do not Prevent roaming call  ");
            return false;
        } else {
            // The call checked is CallList's call that is still waiting for an account, not a call
            // passed in; simId only picks the slot whose capability is tested.
            if (CallTypeUtils.isVideoCall(CallList.getInstance().getWaitingForAccountCall())) {
                if (ImsCommonUtils.isAvailablePSVT(simId)) {
                    Log.d(LOG_TAG, " isAvailablePSVT so Can make video call ");
                    return false;
                }
            } else if (ImsCommonUtils.isAvailableVoLTE(simId)) {
                Log.d(LOG_TAG, " isAvailableVoLTE so Can make Voice call ");
                return false;
            }
            return true;
        }
    }
}
