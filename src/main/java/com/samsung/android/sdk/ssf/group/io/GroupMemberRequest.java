package com.samsung.android.sdk.ssf.group.io;

/** The body of a member id change in all groups of a type. Plain data for Gson. */
public class GroupMemberRequest {
    public String member_id;
    public String type;
}
