package com.samsung.android.sdk.ssf.group.io;

import com.google.gson.JsonElement;

import java.util.List;

/** One group as the server returns it after a creation or in a list of groups. Plain data for Gson. */
public class GroupInfoDetails {
    public String id;
    public String app_id;
    public String owner_id;
    public String group_name;
    public int option;
    public int sid;
    public String type;
    public JsonElement meta_data;
    public long created_at;
    public int members_count;
    public List<GroupMembersId> non_members;
}
