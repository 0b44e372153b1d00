/*
 * Error response for an authentication check that adds an auth type string to the code and message
 * passed to the superclass.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

public class IsAuthenticatedErrorResponse extends EnhancedAccountErrorResponse {
    String mAuthType;

    public IsAuthenticatedErrorResponse(int errorCode, String errorMessage, String authType) {
        super(errorCode, errorMessage);

        setAuthType(authType);
    }

    public String getAuthType() {
        return mAuthType;
    }

    public void setAuthType(String authType) {
        this.mAuthType = authType;
    }
}
