package com.samsung.android.sdk.mobileservice;

/** Outcome of the session's connect checks; the code is what ConnectCallback.onFailure gets. */
public enum ResultCode2 {
    NO_PROBLEM(0),
    CAUSE_AGENT_NOT_INSTALLED(1),
    CAUSE_AGENT_OLD_VERSION(2),
    CAUSE_CONNECT_CANCELED(3),
    CAUSE_CONNECT_TIMEOUT(4),
    CAUSE_AGENT_NOT_AVAILABLE(5),
    CAUSE_AGENT_FORCE_UPDATE_REQUIRED(6),
    CAUSE_SDK_OLD_VERSION(7);

    private final int mCode;

    ResultCode2(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
