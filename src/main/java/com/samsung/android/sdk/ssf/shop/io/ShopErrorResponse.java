package com.samsung.android.sdk.ssf.shop.io;

/** The error body of a shop reply. */
public class ShopErrorResponse {
    private long rcode;
    private String rmsg;

    public long getRcode() {
        return rcode;
    }

    public String getRmsg() {
        return rmsg;
    }
}
