package com.samsung.android.sdk.ssf.group.io;

import java.util.ArrayList;

/** The body of a member change: the members and a message for them. Plain data for Gson. */
public class GroupListRequest {
    public String message;
    public ArrayList<MemberRequest> members;

    public void setMembersList(ArrayList<MemberRequest> members) {
        this.members = members;
    }
}
