package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/** The duid that replaced the number, and in how many groups. */
public class ReplaceMsisdnWithDuidResponse extends BaseResponse {
    protected String duid;
    protected int groups_count;

    public String getDuid() {
        return duid;
    }

    public int getGroupsCount() {
        return groups_count;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public void setGroupsCount(int groupsCount) {
        this.groups_count = groupsCount;
    }
}
