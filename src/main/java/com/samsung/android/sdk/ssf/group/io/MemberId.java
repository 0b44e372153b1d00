package com.samsung.android.sdk.ssf.group.io;

/** A member or group named by its id alone. Plain data for Gson. */
public class MemberId {
    public String id;
}
