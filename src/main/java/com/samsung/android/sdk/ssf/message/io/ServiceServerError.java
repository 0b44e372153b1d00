package com.samsung.android.sdk.ssf.message.io;

/** The message service server's error body; filled by Gson. */
public class ServiceServerError {
    public long rcode;
    public String rmsg;
}
