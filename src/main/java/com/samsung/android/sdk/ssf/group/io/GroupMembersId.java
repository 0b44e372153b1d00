package com.samsung.android.sdk.ssf.group.io;

/** An id the server could not take as a member (non_members of a reply). Plain data for Gson. */
public class GroupMembersId {
    public String id;
}
