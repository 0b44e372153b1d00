package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/** The group's id and member count after the removal. */
public class DeleteGroupMemberResponse extends BaseResponse {
    protected String id;
    protected int count;

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
