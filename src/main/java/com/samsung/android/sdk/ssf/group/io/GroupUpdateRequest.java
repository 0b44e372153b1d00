package com.samsung.android.sdk.ssf.group.io;

/** The body of a group update: the fields that change. Plain data for Gson. */
public class GroupUpdateRequest {
    public String app_id;
    public String owner_id;
    public String group_name;
    public int option;
    public String meta_data;
}
