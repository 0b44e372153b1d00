package com.samsung.android.sdk.enhancedfeatures.internal.common;

/** The code and message of a failed SDK call, as handed to a listener's onError. */
public class BaseErrorResponse {
    private int errorCode;
    private String errorMessage;

    public BaseErrorResponse() {
    }

    public BaseErrorResponse(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
