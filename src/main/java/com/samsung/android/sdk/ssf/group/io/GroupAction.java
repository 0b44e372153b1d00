package com.samsung.android.sdk.ssf.group.io;

/** The body of a member's answer to a group push: the action taken. Plain data for Gson. */
public class GroupAction {
    public int action;
}
