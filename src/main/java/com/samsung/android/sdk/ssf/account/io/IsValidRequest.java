/*
 * Keeps the number and three flag strings exactly as given, with no check for null or format, and
 * offers no way here to change or read them.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/** Asks whether a number is a registered user. */
public class IsValidRequest extends CommonInfo {
    private String msisdn;
    private String flag_value;
    private String app_type;
    private String flag;

    public IsValidRequest(String msisdn, String flagValue, String appType, String flag) {
        this.msisdn = msisdn;
        this.flag_value = flagValue;
        this.app_type = appType;
        this.flag = flag;
    }
}
