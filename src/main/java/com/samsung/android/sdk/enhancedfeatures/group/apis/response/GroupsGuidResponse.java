/*
 * Carries one member's id with a count and a list of GroupUserResponse entries, each a group plus
 * the member's status in it. Count and list are set separately, so nothing here keeps them equal.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** One member behind a guid and its groups. */
public class GroupsGuidResponse extends BaseResponse {
    protected String id;
    protected int count;
    protected List<GroupUserResponse> groups;

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public List<GroupUserResponse> getGroups() {
        return groups;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroups(List<GroupUserResponse> groups) {
        this.groups = groups;
    }
}
