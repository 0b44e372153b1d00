/*
 * Two push priorities, each tied to the lowercase string that getPriority returns.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 * GCM priority enum. default value is NORMAL.
 */
public enum GcmType {
    HIGH("high"),
    NORMAL("normal");

    private String priority;

    GcmType(String priority) {
        this.priority = priority;
    }

    /**
     * Returns the constant itself.
     */
    public GcmType getGcmType() {
        return GcmType.this;
    }


    public String getPriority() {
        return priority;
    }
}
