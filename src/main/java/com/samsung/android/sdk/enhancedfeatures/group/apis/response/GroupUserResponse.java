package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/** One group of a member, with the member's status in it. */
public class GroupUserResponse extends GroupResponse {
    protected int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
