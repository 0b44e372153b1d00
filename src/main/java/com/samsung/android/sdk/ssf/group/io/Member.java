package com.samsung.android.sdk.ssf.group.io;

/** A member of a group as the server lists it, with its status in the group. Plain data for Gson. */
public class Member {
    public String id;
    public String optional_id;
    public int permission;
    public int status;
}
