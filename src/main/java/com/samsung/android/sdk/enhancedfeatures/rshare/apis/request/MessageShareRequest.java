package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import java.util.ArrayList;

/**
 * This is a helper class to pass the composed info to the API and generate the request from it.
 */
public class MessageShareRequest {
    private String message;
    private GcmType gcmPriority;
    /**
     * Stored by reference and null until set.
     */
    private ArrayList<MessageShareRecipientData> recipientList;

    /**
     * An unset or null priority is reported as NORMAL, so setGcmPriority(null) restores the
     * default.
     */
    public GcmType getGcmPriority() {
        return gcmPriority != null ? gcmPriority : GcmType.NORMAL;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<MessageShareRecipientData> getRecipientList() {
        return recipientList;
    }

    /**
     * This method sets the GCM priority with the GcmType enum and default value is NORMAL.
     *
     * @param gcmPriority GCM priority
     */
    public void setGcmPriority(GcmType gcmPriority) {
        this.gcmPriority = gcmPriority;
    }

    /**
     * Set the message which is to be shared.
     *
     * @param message message to be shared with the link.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the caller's list itself, so later changes to it are seen by this request.
     */
    public void setRecipientList(ArrayList<MessageShareRecipientData> recipientList) {
        this.recipientList = recipientList;
    }
}
