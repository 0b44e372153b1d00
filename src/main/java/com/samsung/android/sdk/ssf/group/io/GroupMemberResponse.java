package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** One page of a group's members. Plain data for Gson. */
public class GroupMemberResponse {
    public String id;
    public int total;
    public int count;
    public int display;
    public int offset;
    public int pages_remain;
    public List<Member> members;
}
