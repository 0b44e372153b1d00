package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The members the server found among the ids checked. Plain data for Gson. */
public class MemberResponseList {
    public List<Member> members;
}
