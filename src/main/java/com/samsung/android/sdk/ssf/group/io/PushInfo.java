package com.samsung.android.sdk.ssf.group.io;

/** One group push waiting for a member: an invitation, a join request or a refusal. Plain data for Gson. */
public class PushInfo {
    public String id;
    public int push_type;
    public String requester_id;
    public String optional_id;
    public String message;
    public String group_name;
    public int device_2fa;
    public long requested_at;
}
