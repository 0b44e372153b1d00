package com.samsung.android.sdk.enhancedfeatures.contact.internal.response;

/** Outcome of a contact sync: 0 on success, a negative or SDK error code otherwise. */
public class ContactSyncResponse {
    private final int resultCode;
    private final String resultMessage;

    public ContactSyncResponse(int resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
