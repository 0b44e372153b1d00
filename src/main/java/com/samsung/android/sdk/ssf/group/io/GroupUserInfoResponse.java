package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The groups a member belongs to. Plain data for Gson. */
public class GroupUserInfoResponse {
    public String id;
    public int groups_count;
    public List<GroupUserInfoDetails> groups;
}
