package com.samsung.android.sdk.ssf.group.io;

/** A member as a group request sends it: its id, optional id and permission. Plain data for Gson. */
public class MemberRequest {
    public String id;
    public String optional_id;
    public int permission;
}
