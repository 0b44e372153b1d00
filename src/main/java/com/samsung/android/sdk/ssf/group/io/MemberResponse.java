package com.samsung.android.sdk.ssf.group.io;

/** The reply to a member id change: the new id and how many groups changed. Plain data for Gson. */
public class MemberResponse {
    public String duid;
    public int groups_count;
}
