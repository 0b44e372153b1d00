/*
 * Holds a count and the list of groups the user made, each set through its setter and returned
 * unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** The groups the user made. */
public class GetGroupsMadeByUserResponse extends BaseResponse {
    /**
     * Stored apart from groups, not computed from it.
     */
    protected int count;
    protected List<GroupResponse> groups;

    public int getCount() {
        return count;
    }

    public List<GroupResponse> getGroups() {
        return groups;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroups(List<GroupResponse> groups) {
        this.groups = groups;
    }
}
