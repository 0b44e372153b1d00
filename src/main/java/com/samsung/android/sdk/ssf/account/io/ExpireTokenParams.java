package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/** Asks the server to expire a token of the device. */
public class ExpireTokenParams extends CommonInfo {
    private String duid;
    private String token;

    public ExpireTokenParams(String duid, String token) {
        this.duid = duid;
        this.token = token;
    }
}
