/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: one IMS call's details.
 */
package com.sec.ims.volte2.data;

public class ImsCallInfo {
    private final String mPeerUri;
    private final int mErrorCode;
    private final String mErrorMessage;

    public ImsCallInfo(String peerUri, int errorCode, String errorMessage) {
        mPeerUri = peerUri;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getPeerUri() {
        return mPeerUri;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
