package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/** Asks for the devices of an account; key is encrypted with the access token. */
public class GetAppReqInfo extends CommonInfo {
    private String key;
    private String appid;

    public GetAppReqInfo(String key, String appId) {
        this.key = key;
        this.appid = appId;
    }
}
