/*
 * Extends BaseResponse with a result code, a server error code and a server error message, so an
 * error also carries the inherited request id and caller data.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response;

public class ErrorResponse extends BaseResponse {
    protected int resultCode;
    /**
     * A long, unlike the int resultCode; both codes read 0 until they are set.
     */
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

    public void setResultCode(final int resultCode) {
        this.resultCode = resultCode;
    }

    public void setServerErrorCode(final long serverErrorCode) {
        this.serverErrorCode = serverErrorCode;
    }

    public void setServerErrorMessage(final String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

}
