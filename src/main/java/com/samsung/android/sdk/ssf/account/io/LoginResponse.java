package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.SsfResult;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class LoginResponse extends SsfResult {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

}
