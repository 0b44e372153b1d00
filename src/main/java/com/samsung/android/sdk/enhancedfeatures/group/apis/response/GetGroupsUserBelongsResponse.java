/*
 * Holds a count and the member's groups as GroupUserResponse entries, stored and returned as set.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** The groups the member belongs to. */
public class GetGroupsUserBelongsResponse extends BaseResponse {
    /**
     * Independent of groups; nothing computes it from that list's size.
     */
    protected int count;
    protected List<GroupUserResponse> groups;

    public int getCount() {
        return count;
    }

    public List<GroupUserResponse> getGroups() {
        return groups;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroups(List<GroupUserResponse> groups) {
        this.groups = groups;
    }
}
