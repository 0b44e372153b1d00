package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * A failed group request: the SDK's result code (-117 when the device is not authenticated), and
 * the code and message the server gave.
 */
public class ErrorResponse extends BaseResponse {
    protected int resultCode;
    protected long serverErrorCode;
    protected String serverErrorMessage;

    public int getResultCode() {
        return resultCode;
    }

    public long getServerErrorCode() {
        return serverErrorCode;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setServerErrorCode(long serverErrorCode) {
        this.serverErrorCode = serverErrorCode;
    }

    public void setServerErrorMessage(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }
}
