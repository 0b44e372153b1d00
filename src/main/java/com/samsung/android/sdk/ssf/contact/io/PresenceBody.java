package com.samsung.android.sdk.ssf.contact.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class PresenceBody {
    public String expr_hh;
    public String id;
    public String msg;
    public String val;

}
