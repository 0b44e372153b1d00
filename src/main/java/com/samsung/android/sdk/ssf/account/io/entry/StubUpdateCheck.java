package com.samsung.android.sdk.ssf.account.io.entry;

/** One app of the store's update check: its id and the result code. */
public class StubUpdateCheck extends Entry {
    public String appId;
    public String resultCode;
}
