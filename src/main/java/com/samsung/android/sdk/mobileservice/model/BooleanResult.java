package com.samsung.android.sdk.mobileservice.model;

/** A boolean answer of the agent with the status of the call. */
public class BooleanResult {
    private final Status mStatus;
    private final boolean mResult;

    public BooleanResult(Status status, boolean result) {
        mStatus = status;
        mResult = result;
    }

    public boolean getResult() {
        return mResult;
    }

    public Status getStatus() {
        return mStatus;
    }
}
