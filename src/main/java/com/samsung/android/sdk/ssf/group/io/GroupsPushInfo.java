package com.samsung.android.sdk.ssf.group.io;

import java.util.List;

/** The group pushes waiting for a member. Plain data for Gson. */
public class GroupsPushInfo {
    public List<PushInfo> push_info;
}
