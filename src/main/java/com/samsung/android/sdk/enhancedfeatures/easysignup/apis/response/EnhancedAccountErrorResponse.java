package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import com.samsung.android.sdk.enhancedfeatures.internal.common.BaseErrorResponse;

/** Why an account call failed: the SDK or server code and its message (may be null). */
public class EnhancedAccountErrorResponse extends BaseErrorResponse {
    public EnhancedAccountErrorResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
