package com.samsung.android.sdk.ssf.share.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class CreateFolderShareItemsResponse {
    public long content_token_expired_time;
    public String folder_token;
    public long folder_token_expired_time;
    public URLDetail[] urls;

}
