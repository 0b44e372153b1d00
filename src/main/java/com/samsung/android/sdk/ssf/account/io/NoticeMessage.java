package com.samsung.android.sdk.ssf.account.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class NoticeMessage {
    public String desc;
    public String ext;
    public String img;
    public int ope;
    public String pkg;
    public String ti;
    public String url;

}
