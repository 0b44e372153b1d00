package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The groups of the members behind one guid, member by member. Plain data for Gson. */
public class GroupGuidInfoResponse {
    public int members_count;
    public List<GroupUserInfoResponse> all_groups;
}
