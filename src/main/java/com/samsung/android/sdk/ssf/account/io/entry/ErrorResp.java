/*
 * Holds an error response's rcode, rmsg and remaining blocking hours, read through getters only;
 * toString prints rcode and rmsg but not left_blocking_hour.
 */
package com.samsung.android.sdk.ssf.account.io.entry;

public class ErrorResp extends Entry {

    protected int left_blocking_hour;
    protected long rcode;

    protected String rmsg;

    public int getLeftBlockingHour() {
        return left_blocking_hour;
    }

    public long getRcode() {
        return rcode;
    }

    public String getRmsg() {
        return rmsg;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Error [rcode=").append(rcode).append(", rmsg=").append(rmsg).append("]");
        return builder.toString();
    }

}
