package com.android.incallui.model.call;

import java.util.Arrays;

/**
 * Each constant carries its RadioType int, so the enum and the plain int codes stay identical.
 */
public enum CallTechnologyType {
    NONE(CallTechnologyType.RadioType.NONE),
    GSM(CallTechnologyType.RadioType.GSM),
    CDMA(CallTechnologyType.RadioType.CDMA),
    SIP(CallTechnologyType.RadioType.SIP),
    THIRD_PARTY(CallTechnologyType.RadioType.THIRD_PARTY),
    IMS(CallTechnologyType.RadioType.IMS);

    public final int radioType;

    public boolean isNone() {
        return this == NONE;
    }

    public boolean isGsmType() {
        return this == GSM;
    }

    public boolean isCdmaType() {
        return this == CDMA;
    }

    public boolean isImsType() {
        return this == IMS;
    }

    /**
     * True only for GSM and CDMA; SIP, THIRD_PARTY, IMS and NONE return false.
     */
    public boolean isCsType() {
        return isGsmType() || isCdmaType();
    }

    CallTechnologyType(int radioType) {
        this.radioType = radioType;
    }

    /**
     * Codes outside 0 to 5 give NONE, the same result as code 0.
     */
    public static CallTechnologyType findCallTechnologyType(int type) {
        return Arrays.stream(CallTechnologyType.values())
                .filter(t -> t.radioType == type)
                .findFirst().orElse(CallTechnologyType.NONE);
    }

    /**
     * Holds int codes only; the private constructor blocks instances.
     */
    public static class RadioType {
        /**
         * The call radio type is unknown / invalid.
         */
        public static final int NONE = 0;

        /**
         * The call is using GSM radio technology.
         */
        public static final int GSM = 1;

        /**
         * The call is using CDMA radio technology.
         */
        public static final int CDMA = 2;

        /**
         * The call is using SIP.
         */
        public static final int SIP = 3;

        /**
         * The call is managed by a third party calling service.
         */
        public static final int THIRD_PARTY = 4;

        /**
         * The call is using IMS.
         */
        public static final int IMS = 5;

        private RadioType() {
        }
    }
}
