/*
 * Answers SIM and operator questions from the numeric SIM operator code, which holds a 3-digit MCC
 * followed by the MNC. The SIM methods compare a given code with fixed strings, except LGU, which
 * reads system properties itself. getMcc and getMnc split TelephonyManager's SIM operator value.
 * getSimOperatorNumeric picks a per-phone value on multi-SIM devices and a system property
 * otherwise; isNEESupportBlindECT tests that value against a fixed list.
 */
package com.android.incallui;

import android.content.Context;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.incallui.util.InCallUtilsMultiSIM;

public class InCallUIConfig {
    private static final String LOG_TAG = "InCallUIConfig";

    /**
     * Each check that takes a code returns false for null or empty input and true only for an
     * exact string match.
     */
    public static class SIM {
        public static boolean CellC(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && "65507".equals(mnoCode);
        }

        public static boolean EVR(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && ("23430".equals(mnoCode) || "23433".equals(mnoCode));
        }

        /**
         * Either property is enough: simType "3" gives true even when the operator code differs.
         */
        public static boolean LGU() {
            String simOperator = SemSystemProperties.get("gsm.sim.operator.numeric");
            String simType = SemSystemProperties.get("ril.simtype");
            Log.d(InCallUIConfig.LOG_TAG, "sim type: " + simType, true);
            return "3".equals(simType) || "45006".equals(simOperator);
        }

        public static boolean O2U(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && "23410".equals(mnoCode);
        }

        public static boolean SEATEL(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && "45611".equals(mnoCode);
        }

        public static boolean SMART(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && ("45606".equals(mnoCode) || "45602".equals(mnoCode));
        }

        public static boolean TDC(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && ("23801".equals(mnoCode) || "23810".equals(mnoCode));
        }

        public static boolean TMO(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && "26002".equals(mnoCode);
        }

        public static boolean TeliaDK(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && ("23820".equals(mnoCode) || "23830".equals(mnoCode));
        }

        public static boolean TelkomSA(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && "65502".equals(mnoCode);
        }

        public static boolean ThreeUK(String mnoCode) {
            return !TextUtils.isEmpty(mnoCode) && "23420".equals(mnoCode);
        }
    }

    /**
     * "26002" gives "260", and a 3-character value is returned as is. A null value or one shorter
     * than 3 characters gives null.
     */
    public static String getMcc(Context context) {
        String networkOperator = ((TelephonyManager) context.getSystemService("phone")).getSimOperator();
        Log.d(LOG_TAG, "getMcc, networkOperator" + networkOperator);
        if (networkOperator == null || networkOperator.length() < 3) {
            return null;
        }
        return networkOperator.length() == 3 ? networkOperator : networkOperator.substring(0, 3);
    }

    /**
     * Everything after the first three characters: "26002" gives "02", and "260" gives an empty
     * string. A null value or one shorter than 3 characters gives null.
     */
    public static String getMnc(Context context) {
        String networkOperator = ((TelephonyManager) context.getSystemService("phone")).getSimOperator();
        Log.d(LOG_TAG, "getMnc, networkOperator" + networkOperator);
        if (networkOperator == null || networkOperator.length() < 3) {
            return null;
        }
        try {
            return networkOperator.substring(3);
        } catch (IndexOutOfBoundsException e) {
            Log.e(LOG_TAG, "getMnc, e : " + e);
            return null;
        }
    }

    public static String getSimOperatorNumeric() {
        return getSimOperatorNumeric(null);
    }

    /**
     * With multi-SIM, the call's phone id is used when a call is given, and the current network
     * phone id otherwise. Without that feature, call is ignored and the global property is read.
     */
    public static String getSimOperatorNumeric(Call call) {
        String returnValue;
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            int phoneId;
            if (call != null) {
                phoneId = call.getPhoneId();
            } else {
                phoneId = InCallUtilsMultiSIM.getCurrentNetworkPhoneId();
            }
            returnValue = InCallUtilsMultiSIM.getMultiSimNumeric(phoneId);
        } else {
            returnValue = SemSystemProperties.get("gsm.sim.operator.numeric");
        }
        Log.d(LOG_TAG, "getSimOperatorNumeric: " + returnValue, true);
        return returnValue;
    }

    /**
     * False whenever getMcc returns null, so a device with no readable SIM operator counts as not
     * matching.
     */
    public static boolean isChinaSimInserted(Context context) {
        String mcc = getMcc(context);
        if (mcc != null) {
            return mcc.equals("460");
        }
        return false;
    }

    /**
     * Uses the code for the current network phone, since no call is passed, and matches it against
     * six fixed values.
     */
    public static boolean isNEESupportBlindECT() {
        boolean blindECTSupported = false;
        String mnocode = getSimOperatorNumeric();
        if ("23802".equals(mnocode) || "23877".equals(mnocode) || "23801".equals(mnocode) || "23810".equals(mnocode) || "24008".equals(mnocode) || "23806".equals(mnocode)) {
            blindECTSupported = true;
            Log.d(LOG_TAG, "isNEESupportBlindECT");
        }
        return blindECTSupported;
    }

    /**
     * True only when the OMC network code is non-empty and differs from the sales code. An empty
     * network code always gives false.
     */
    public static boolean isTempSimSwap() {
        return (TextUtils.isEmpty(InCallUIFeature.getOmcNWCode()) || InCallUIFeature.getSalesCode().equals(InCallUIFeature.getOmcNWCode())) ? false : true;
    }
}
