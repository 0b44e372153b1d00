/*
 * Holds the result of deleting a user's groups: a count and one Group per group with its id and
 * deleted flag, all set through setters without checks.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/** The groups of the user's deletion, and whether each was deleted. */
public class DeleteGroupsMadeByUserResponse extends BaseResponse {
    /**
     * Set on its own; nothing keeps it equal to the size of groups.
     */
    protected int groups_count;
    protected List<Group> groups;

    public int getGroupsCount() {
        return groups_count;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroupsCount(int groupsCount) {
        this.groups_count = groupsCount;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /** One group of the deletion. */
    public static class Group {
        protected String id;
        /**
         * Reads false until setDeleted is called.
         */
        protected boolean deleted;

        public String getId() {
            return id;
        }

        public boolean getDeleted() {
            return deleted;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }
    }
}
