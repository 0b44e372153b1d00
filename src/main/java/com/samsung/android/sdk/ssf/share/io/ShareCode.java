package com.samsung.android.sdk.ssf.share.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ShareCode {
    public long expired_time;
    public String share_code;

}
