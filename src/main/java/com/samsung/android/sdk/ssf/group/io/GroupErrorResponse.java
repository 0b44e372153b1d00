package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.common.model.ResultCode;

/** The error body of a group server reply. */
public class GroupErrorResponse {
    private long rcode;
    private String rmsg;

    public long getRcode() {
        return rcode;
    }

    public String getRmsg() {
        return rmsg;
    }

    /**
     * The result code for this error body: the group server's own code (negative, see
     * GroupException), else 12000.
     */
    public int getStatusCode(int httpStatusCode) {
        if (rcode < 0) {
            return (int) rcode;
        }
        return ResultCode.SERVER_ERROR;
    }
}
