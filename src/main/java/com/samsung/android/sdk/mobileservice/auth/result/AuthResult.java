package com.samsung.android.sdk.mobileservice.auth.result;

import com.samsung.android.sdk.mobileservice.auth.AuthAccountInfo;
import com.samsung.android.sdk.mobileservice.model.Status;

/** Status of AuthApi.getAuthInfo and the signed-in account, null when no account is signed in. */
public class AuthResult {
    private final Status mStatus;
    private final AuthAccountInfo mAuthAccountInfo;

    public AuthResult(Status status, AuthAccountInfo authAccountInfo) {
        mStatus = status;
        mAuthAccountInfo = authAccountInfo;
    }

    public Status getStatus() {
        return mStatus;
    }

    public AuthAccountInfo getAuthAccountInfo() {
        return mAuthAccountInfo;
    }
}
