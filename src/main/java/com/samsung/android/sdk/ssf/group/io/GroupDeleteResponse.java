/*
 * SsfResult that carries a list of deleted groups along with a separate count.
 */
package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class GroupDeleteResponse extends SsfResult {

    protected ArrayList<DeletedGroupInfo> groups;
    /**
     * Stored apart from groups; the two setters are independent, and nothing here keeps this equal
     * to groups.size().
     */
    protected int groups_count;

    public ArrayList<DeletedGroupInfo> getGroups() {
        return this.groups;
    }

    public int getGroups_count() {
        return this.groups_count;
    }

    public void setGroups(ArrayList<DeletedGroupInfo> groups) {
        this.groups = groups;
    }

    public void setGroups_count(int groups_count) {
        this.groups_count = groups_count;
    }

}
