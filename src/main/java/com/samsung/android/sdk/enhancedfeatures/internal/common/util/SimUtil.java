/*
 * Answers SIM questions for the rest of the SDK: which subscriber identity to use, the operator
 * codes and phone number tied to it, and whether a SIM is present or ready. Several methods
 * short-circuit first on an anonymous-mode preference, a Wi-Fi-only model or a non-phone device,
 * and otherwise branch between per-slot calls through MultiSimManagerRef and the default
 * TelephonyManager. An IMSI links the paths: getSubIdUsingImsi maps it to a subscription and then
 * to a slot, and getSimOperator and getSimMSISDN read that slot's data. getMCC and getMNC slice
 * the operator string. getIMSI prefers the IMSI stored by sign-up while a slot still holds it.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHandler;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.MultiSimManagerRef;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.SystemPropertiesRef;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads IMSI, MCC/MNC and line numbers. It uses per-slot multi-SIM calls or the single
 * TelephonyManager, depending on DeviceUtils.isMultiSimDevice.
 */
public class SimUtil {
    /**
     * Returned instead of a real IMSI when the account is anonymous, the device is not a phone, or
     * the model is Wi-Fi-only. It is non-empty, so callers that only test for emptiness treat it
     * as an available IMSI.
     */
    public static final String IMSI_SIM_UNSUPPORTED = "0000000000000000";
    /**
     * When this system property has a value, it is used instead of the operator reported by
     * TelephonyManager or the multi-SIM manager; the multi-SIM path indexes it by slot.
     */
    private static final String CTC_CDMA_OPERATOR_PROPERTY = "gsm.sim.cdmaoperator.numeric";
    private static final String MCC_KOREA = "450";
    private static final String MCC_CHINA = "460";
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_DATA = 3;
    private static final String TAG = "SimUtil";

    /**
     * True only when imsi is non-empty and equals the IMSI of some slot. With zero slots reported
     * this is always false.
     */
    public static boolean findAccountImsi(Context context, String imsi) {
        boolean found = false;
        if (!TextUtils.isEmpty(imsi)) {
            int simSlotCount = MultiSimManagerRef.getSimSlotCount(context);
            int i = 0;
            while (i < simSlotCount) {
                if (imsi.equals(getImsiUsingSlotId(context, i))) {
                    return true;
                }
                i++;
            }
        }
        return found;
    }

    /**
     * Returns IMSI_SIM_UNSUPPORTED on Wi-Fi-only models. Otherwise it reads the first column of
     * the first row that the sign-up database handler returns for the imsi URI. The result is null
     * when the handler is missing or the cursor is null or empty.
     */
    public static String getAccountIMSI(Context context) {
        String imsi = null;
        if (ConnectivityUtils.isWifiOnlyModel(context)) {
            imsi = IMSI_SIM_UNSUPPORTED;
        } else {
            Uri build = Uri.parse("content://com.samsung.android.coreapps.easysignup").buildUpon().appendPath("imsi").build();
            EasySignUpDBHandler instance = EasySignUpDBHandler.getInstance(context);
            Cursor query = instance != null ? instance.query(build, null, null, null, null) : null;
            // The finally block closes the cursor even when reading from it throws.
            try {
                if (!(query == null || query.getCount() <= 0 || !query.moveToFirst())) {
                    imsi = query.getString(0);
                }
            } finally {
                CommonUtils.closeSilently(query);
            }
        }
        return imsi;
    }

    public static String getIMSI() {
        return getIMSI(CommonApplication.getContext());
    }

    /**
     * The checks run in a fixed order: anonymous mode and non-phone devices return
     * IMSI_SIM_UNSUPPORTED before any SIM is queried.
     */
    public static String getIMSI(Context context) {
        String subscriberId;
        if (CommonPref.getBoolean("is_anonymous", false)) {
            subscriberId = IMSI_SIM_UNSUPPORTED;
        } else if (!DeviceUtils.isPhoneType(context)) {
            subscriberId = IMSI_SIM_UNSUPPORTED;
        } else if (DeviceUtils.isMultiSimDevice(context)) {
            String accountIMSI = getAccountIMSI(context);
            if (findAccountImsi(context, accountIMSI)) {
                subscriberId = accountIMSI;
            } else {
                subscriberId = getSubscriberId(context, 1);
            }
        } else {
            subscriberId = getSubscriberId(context, 1);
        }
        return subscriberId;
    }

    /**
     * Anonymous mode yields an empty list. Multi-SIM devices give one entry per slot whose IMSI is
     * non-empty, in slot order. A single-SIM device gives at most the getIMSI() result for the
     * application context, which on a non-phone device is IMSI_SIM_UNSUPPORTED.
     */
    public static ArrayList<String> getImsiList(Context context) {
        ArrayList<String> arrayList;
        if (CommonPref.getBoolean("is_anonymous", false)) {
            arrayList = new ArrayList<>();
        } else {
            ArrayList<String> arrayList2 = new ArrayList<>();
            if (DeviceUtils.isMultiSimDevice(context)) {
                int simSlotCount = MultiSimManagerRef.getSimSlotCount(context);
                for (int i = 0; i < simSlotCount; i++) {
                    String imsiUsingSlotId = getImsiUsingSlotId(context, i);
                    if (!TextUtils.isEmpty(imsiUsingSlotId)) {
                        arrayList2.add(imsiUsingSlotId);
                    }
                }
                arrayList = arrayList2;
            } else {
                String imsi = getIMSI();
                if (!TextUtils.isEmpty(imsi)) {
                    arrayList2.add(imsi);
                }
                arrayList = arrayList2;
            }
        }
        return arrayList;
    }

    /**
     * Per-slot lookup used by findAccountImsi and getImsiList. It logs the slot and a debugStr
     * form of the result, then returns the value unchanged.
     */
    public static String getImsiUsingSlotId(Context context, int i) {
        String subscriberId = MultiSimManagerRef.getSubscriberId(context, i);
        SDKLog.i("get x UsingSlotId(" + i + ") : " + SDKLog.debugStr(subscriberId), TAG);
        return subscriberId;
    }

    /**
     * Returns the first three characters of the operator string for imsi, or an empty string when
     * no operator is known. Devices for which CommonFeature.isLduDevice is true skip the SIM: they
     * get MCC_CHINA when the default locale's language is Chinese, and MCC_KOREA otherwise.
     */
    public static String getMCC(Context context, String imsi) {
        String mcc = "";
        if (CommonFeature.isLduDevice(context)) {
            return TextUtils.equals(Locale.CHINESE.getLanguage(), Locale.getDefault().getLanguage()) ? MCC_CHINA : MCC_KOREA;
        } else {
            String simOperator = getSimOperator(context, imsi);
            if (!TextUtils.isEmpty(simOperator)) {
                try {
                    // For an operator such as 12345 this gives 123. A string shorter than three
                    // characters throws here; the exception is logged and mcc stays empty.
                    mcc = simOperator.subSequence(0, 3).toString();
                } catch (IndexOutOfBoundsException e) {
                    SDKLog.e("getMCC error : " + e, TAG);
                }
                SDKLog.i("getMCC(" + SDKLog.debugStr(imsi) + ") : " + mcc, TAG);
                // The check runs after the slice, so it only matches a full three-character code
                // equal to 001.
                if ("001".equals(mcc)) {
                    mcc = MCC_KOREA;
                }
            }
            return mcc;
        }
    }

    /**
     * Returns everything after the first three operator characters. For example, 12345 gives 45, a
     * three-character operator gives an empty string, and a shorter one throws inside the try and
     * leaves the result empty. Unlike getMCC, there is no isLduDevice override.
     */
    public static String getMNC(Context context, String imsi) {
        String mnc = "";
        String simOperator = getSimOperator(context, imsi);
        if (!TextUtils.isEmpty(simOperator)) {
            try {
                mnc = simOperator.substring(3);
            } catch (IndexOutOfBoundsException e) {
                SDKLog.e("getMNC error : " + e, TAG);
            }
            SDKLog.i("getMNC(" + SDKLog.debugStr(imsi) + ") : " + mnc, TAG);
        }
        return mnc;
    }

    /**
     * Reads the line-1 number from the application context's TelephonyManager and turns an empty
     * answer into null, so callers on this path only need to test for null.
     */
    static String getSimMSISDN() {
        String line1Number = ((TelephonyManager) CommonApplication.getContext().getSystemService("phone")).getLine1Number();
        if (line1Number == null || line1Number.isEmpty()) {
            line1Number = null;
        } else {
            SDKLog.i("getSimMSIS.. :" + SDKLog.debugStr(line1Number), TAG);
        }
        return line1Number;
    }

    /**
     * A missing imsi or a single-SIM device falls back to the default line-1 number. Otherwise
     * imsi is mapped to a subscription and then to a slot, and that slot index is the value passed
     * to getLine1Number.
     */
    public static String getSimMSISDN(Context context, String imsi) {
        String line1Number;
        if (TextUtils.isEmpty(imsi) || !DeviceUtils.isMultiSimDevice(context)) {
            line1Number = getSimMSISDN();
        } else {
            line1Number = MultiSimManagerRef.getLine1Number(context, MultiSimManagerRef.getSlotId(context, getSubIdUsingImsi(context, imsi)));
        }
        SDKLog.i("getSimMSIS..(" + SDKLog.debugStr(imsi) + ") :" + SDKLog.debugStr(line1Number), TAG);
        return line1Number;
    }

    /**
     * Single-SIM path. It returns null unless the default SIM is ready, and otherwise prefers the
     * CDMA operator property over TelephonyManager.getSimOperator.
     */
    private static String getSimOperator() {
        String simOperator = null;
        TelephonyManager telephonyManager = (TelephonyManager) CommonApplication.getContext().getSystemService("phone");
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simOperator = SystemPropertiesRef.get(CTC_CDMA_OPERATOR_PROPERTY);
            if (TextUtils.isEmpty(simOperator)) {
                simOperator = telephonyManager.getSimOperator();
            } else {
                SDKLog.i("CTC carrier case", TAG);
            }
            SDKLog.i("getSimOperator(). simOperator:" + simOperator, TAG);
        } else {
            SDKLog.i("getSimOperator(). sim not ready", TAG);
        }
        return simOperator;
    }

    /**
     * Resolves the operator string for the SIM that holds imsi. Without an imsi, or on a
     * single-SIM device, the default SIM is used. Otherwise the slot found through
     * getSubIdUsingImsi selects an entry of the comma-separated property, and the multi-SIM
     * manager's operator for that slot is the fallback.
     */
    private static String getSimOperator(Context context, String imsi) {
        String simOperator = null;
        if (TextUtils.isEmpty(imsi) || !DeviceUtils.isMultiSimDevice(context)) {
            simOperator = getSimOperator();
        } else {
            String cdmaOperatorProperty = SystemPropertiesRef.get(CTC_CDMA_OPERATOR_PROPERTY);
            int slotId = MultiSimManagerRef.getSlotId(context, getSubIdUsingImsi(context, imsi));
            // A negative slot leaves simOperator null, so getMCC and getMNC then return empty
            // strings.
            if (slotId < 0) {
                SDKLog.i("sim slot id error. slotId = " + slotId, TAG);
            } else {
                // The CDMA operator property holds one comma-separated entry per slot
                String[] cdmaOperators;
                if (cdmaOperatorProperty == null) {
                    cdmaOperators = null;
                } else {
                    cdmaOperators = TextUtils.split(cdmaOperatorProperty, ",");
                }
                if (cdmaOperators == null) {
                    SDKLog.i("sim operator array null", TAG);
                } else if (cdmaOperators.length > slotId) {
                    SDKLog.i("sim operator(" + slotId + ") available", TAG);
                    simOperator = cdmaOperators[slotId];
                } else {
                    SDKLog.i("no sim operator for slotId(" + slotId + ")", TAG);
                }
                // An empty entry at the slot's index also falls through to the manager's per-slot
                // operator.
                if (TextUtils.isEmpty(simOperator)) {
                    simOperator = MultiSimManagerRef.getSimOperator(context, slotId);
                } else {
                    SDKLog.i("CTC carrier case", TAG);
                }
                SDKLog.i("getSimOperator(). simOperator:" + simOperator, TAG);
            }
        }
        return simOperator;
    }

    /**
     * Returns the first active subscription whose slot holds imsi, or -1 when the list is null or
     * nothing matches. TextUtils.equals treats two nulls as equal, so a null imsi can match a slot
     * with no IMSI.
     */
    public static int getSubIdUsingImsi(Context context, String imsi) {
        int[] activeSubIdList = MultiSimManagerRef.getActiveSubIdList(context);
        if (activeSubIdList != null) {
            for (int i : activeSubIdList) {
                // Each subscription id is turned into its slot before the IMSI is read, because
                // the multi-SIM manager reads subscriber ids per slot.
                if (TextUtils.equals(MultiSimManagerRef.getSubscriberId(context, MultiSimManagerRef.getSlotId(context, i)), imsi)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * type is passed to getDefaultSubId; callers here use 1, matching TYPE_VOICE. Returns null when a
     * multi-SIM device has no SIM or a single-SIM device is not ready.
     */
    public static String getSubscriberId(Context context, int type) {
        String subscriberId;
        if (DeviceUtils.isMultiSimDevice(context)) {
            if (!MultiSimManagerRef.isNoSIM(context)) {
                // The default subscription for type is translated into a slot index, because the
                // IMSI read below takes a slot, not a subscription id.
                int defaultSubId = MultiSimManagerRef.getDefaultSubId(context, type);
                int slotId = MultiSimManagerRef.getSlotId(context, defaultSubId);
                subscriberId = MultiSimManagerRef.getSubscriberId(context, slotId);
                SDKLog.i("MultiSimManagerRef.getDefaultSubId(" + type + ") = " + defaultSubId + ", slotId = " + slotId, TAG);
                return subscriberId;
            }
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                subscriberId = telephonyManager.getSubscriberId();
                SDKLog.d("getSubscriberId - immsi = " + SDKLog.debugStr(subscriberId), TAG);
                return subscriberId;
            }
        }
        subscriberId = null;
        return subscriberId;
    }

    /**
     * Non-phone devices count as available without any SIM check. On phones the result needs both
     * a ready SIM and a non-empty getIMSI result. In anonymous mode both hold, because isReady
     * returns true and getIMSI returns IMSI_SIM_UNSUPPORTED.
     */
    public static boolean isImsiAvailable(Context context) {
        boolean available = false;
        if (!DeviceUtils.isPhoneType(context) || (isReady(context) && !TextUtils.isEmpty(getIMSI(context)))) {
            available = true;
        }
        return available;
    }

    /**
     * Anonymous mode is reported as ready without checking any SIM. On multi-SIM devices one ready
     * slot is enough: the loop stops at the first one, and with zero slots the result is false.
     */
    public static boolean isReady(Context context) {
        boolean ready = false;
        if (CommonPref.getBoolean("is_anonymous", false)) {
            return true;
        }
        if (DeviceUtils.isMultiSimDevice(context)) {
            for (int i = 0; i < MultiSimManagerRef.getSimSlotCount(context); i++) {
                if (MultiSimManagerRef.getSimState(context, i) == TelephonyManager.SIM_STATE_READY) {
                    ready = true;
                    break;
                }
            }
        } else if (((TelephonyManager) context.getSystemService("phone")).getSimState() == TelephonyManager.SIM_STATE_READY) {
            ready = true;
        }
        SDKLog.i("isReady - result : " + ready, TAG);
        return ready;
    }

    /**
     * Multi-SIM devices defer to isNoSIM, which is true when no manager exists. On single-SIM
     * devices only SIM_STATE_ABSENT counts, so a SIM that is present but locked or not ready is
     * reported as not absent.
     */
    public static boolean isSimAbsent(Context context) {
        boolean isNoSIM;
        if (DeviceUtils.isMultiSimDevice(context)) {
            isNoSIM = MultiSimManagerRef.isNoSIM(context);
        } else {
            isNoSIM = ((TelephonyManager) context.getSystemService("phone")).getSimState() == TelephonyManager.SIM_STATE_ABSENT;
        }
        SDKLog.d("isSimAbsent result = " + isNoSIM, TAG);
        return isNoSIM;
    }
}
