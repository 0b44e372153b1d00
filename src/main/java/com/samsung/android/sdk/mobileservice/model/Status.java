package com.samsung.android.sdk.mobileservice.model;

/** Result status of an API call: 1 is success, -1 failure. */
public class Status {
    private final int mCode;

    public Status(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
