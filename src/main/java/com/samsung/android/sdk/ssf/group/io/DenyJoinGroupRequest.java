package com.samsung.android.sdk.ssf.group.io;

/** The body of a refused join request: the member who refuses, the requester and a message. Plain data for Gson. */
public class DenyJoinGroupRequest {
    public String member_id;
    public String requester_id;
    public String message;
}
