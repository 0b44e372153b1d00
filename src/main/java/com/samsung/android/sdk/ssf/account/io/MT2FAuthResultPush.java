package com.samsung.android.sdk.ssf.account.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class MT2FAuthResultPush {
    public String auth_device;
    public int auth_result;
    public String auth_type;
    public String device_type;

}
