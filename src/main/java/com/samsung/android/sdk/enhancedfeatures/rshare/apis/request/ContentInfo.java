package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ContentInfo {
    public String contentTag;
    public Uri contentUri;
    public String fileName;
    public String remoteUri;
    public int updateType;

}
