package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

/** The share policy values the server returned. */
public class SharePolicyResponse {
    private final Bundle policy;

    public SharePolicyResponse(Bundle policy) {
        this.policy = policy;
    }

    public Bundle getPolicy() {
        return policy;
    }
}
