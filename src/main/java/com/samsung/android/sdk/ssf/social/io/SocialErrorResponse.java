package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.common.model.ResultCode;

/** The error body of a social server reply. */
public class SocialErrorResponse {
    private long rcode;
    private String rmsg;

    public long getRcode() {
        return rcode;
    }

    public String getRmsg() {
        return rmsg;
    }

    /**
     * The SDK result code for this error body and the reply's HTTP status: the server's own code
     * when it is one of the SDK's (20000 and up), 12001 for a refused access token, else 12000.
     */
    public int getStatusCode(int httpStatusCode) {
        if (rcode >= 20000 && rcode < 100000) {
            return (int) rcode;
        }
        if (httpStatusCode == 401) {
            return ResultCode.SERVER_BAD_ACCESS_TOKEN;
        }
        return ResultCode.SERVER_ERROR;
    }

}
