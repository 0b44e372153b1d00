package com.samsung.android.sdk.ssf.group.io;

/** The body of a request to join: who asks whom, for which group type, with a message. Plain data for Gson. */
public class JoinGroupRequest {
    public String member_id;
    public String type;
    public String requester_id;
    public String optional_id;
    public String message;
}
