package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** The group's id and member count after the addition, and the ids that could not be members. */
public class AddGroupMembersResponse extends BaseResponse {
    protected String id;
    protected int count;
    protected List<String> non_members;

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public List<String> getNonMembers() {
        return non_members;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNonMembers(List<String> nonMembers) {
        this.non_members = nonMembers;
    }
}
