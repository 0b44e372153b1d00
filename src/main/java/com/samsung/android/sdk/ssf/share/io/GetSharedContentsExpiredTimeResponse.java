package com.samsung.android.sdk.ssf.share.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class GetSharedContentsExpiredTimeResponse {
    public long content_token_expired_time;
    public URLDetail[] urls;

}
