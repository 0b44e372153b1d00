package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The groups an owner made. Plain data for Gson. */
public class GroupInfoResponse {
    public int groups_count;
    public List<GroupInfoDetails> groups;
}
