package com.samsung.android.sdk.ssf.account.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class Request2FInfo {
    public String auth_code;
    public String device_type_value;
    public String mn;
    public long request_time;

}
