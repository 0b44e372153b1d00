/*
 * Holds a member count and one GroupsGuidResponse per member, both set through setters with no
 * checks.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** The groups of the members behind a guid, member by member. */
public class GetGroupsByGuidResponse extends BaseResponse {
    /**
     * Not derived from groups; nothing keeps it equal to that list's size.
     */
    protected int member_count;
    protected List<GroupsGuidResponse> groups;

    public int getMemberCount() {
        return member_count;
    }

    public List<GroupsGuidResponse> getGroups() {
        return groups;
    }

    public void setMemberCount(int memberCount) {
        this.member_count = memberCount;
    }

    public void setGroups(List<GroupsGuidResponse> groups) {
        this.groups = groups;
    }
}
