package com.samsung.android.sdk.ssf.group.io;

import com.google.gson.JsonElement;

/** One group of a member, with the member's status in it. Plain data for Gson. */
public class GroupUserInfoDetails {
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
    public int status;
}
