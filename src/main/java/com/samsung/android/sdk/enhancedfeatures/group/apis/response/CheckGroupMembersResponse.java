package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** The checked ids that are members of the group. */
public class CheckGroupMembersResponse extends BaseResponse {
    protected List<MemberResponse> members;

    public List<MemberResponse> getMembers() {
        return members;
    }

    public void setMembers(List<MemberResponse> members) {
        this.members = members;
    }
}
