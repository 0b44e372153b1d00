package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The body of a group creation: the group's app, owner, name, options, meta data and first members. Plain data for Gson. */
public class GroupInfoRequest {
    public String app_id;
    public String owner_id;
    public String group_name;
    public String optional_id;
    public int option;
    public String meta_data;
    public List<MemberRequest> members;
    public String message;
    public int sid;
    public String type;
}
