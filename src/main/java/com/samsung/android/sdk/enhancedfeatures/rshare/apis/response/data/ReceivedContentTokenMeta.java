package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ReceivedContentTokenMeta {
    public String contents_token;
    public long expired_time;
    public String type;

}
