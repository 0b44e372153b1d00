package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The reply to a member change: the group, its member count and the ids it could not take. Plain data for Gson. */
public class GroupAddResponse {
    public String id;
    public int count;
    public List<GroupMembersId> non_members;
}
