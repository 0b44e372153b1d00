package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import com.samsung.android.sdk.enhancedfeatures.internal.common.BaseErrorResponse;

/** Why a profile call failed: the SDK or server code and its message. */
public class ProfileErrorResponse extends BaseErrorResponse {
    public ProfileErrorResponse(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
