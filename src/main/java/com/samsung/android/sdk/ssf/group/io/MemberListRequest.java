package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The body of a membership check: the ids to check. Plain data for Gson. */
public class MemberListRequest {
    public List<MemberId> members;

    public MemberListRequest(List<MemberId> members) {
        this.members = members;
    }
}
