package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The reply to a member's removal from all groups: the groups it left. Plain data for Gson. */
public class DeleteMemberResponse {
    public int groups_count;
    public List<MemberId> deleted_groups;
}
