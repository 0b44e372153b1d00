package com.samsung.android.sdk.ssf.account.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class MT2FAuthReqPush {
    public String appid;
    public String auth_code;
    public int auth_status;
    public String auth_type;
    public String device_type;
    public String mn;
    public int number_conflict;

}
