/*
 * Holds how many groups the member was removed from and their ids, both set through setters with
 * no checks.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** How many groups the member left, and their ids. */
public class DeleteMemberFromAllGroupsResponse extends BaseResponse {
    /**
     * Set apart from deleted_groups; nothing ties it to that list's size.
     */
    protected int groups_count;
    protected List<String> deleted_groups;

    public int getGroupsCount() {
        return groups_count;
    }

    public List<String> getDeletedGroups() {
        return deleted_groups;
    }

    public void setGroupsCount(int groupsCount) {
        this.groups_count = groupsCount;
    }

    public void setDeletedGroups(List<String> deletedGroups) {
        this.deleted_groups = deletedGroups;
    }
}
