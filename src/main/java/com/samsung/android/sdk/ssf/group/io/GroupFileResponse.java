/*
 * SsfResult that adds a server rcode and message, exposed both as public fields and through
 * accessors.
 */
package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class GroupFileResponse extends SsfResult {

    /**
     * Boxed Long, so an rcode that was never set reads as null rather than 0.
     */
    public Long rcode;
    public String rmsg;

    public GroupFileResponse(){

    }

    public Long getRcode() {
        return rcode;
    }

    public String getRmsg() {
        return rmsg;
    }

    public void setRcode(Long rcode) {
        this.rcode = rcode;
    }

    public void setRmsg(String rmsg) {
        this.rmsg = rmsg;
    }

    /**
     * Prints null for unset fields, e.g. GroupFileResponse [rcode=null, rmsg=null]; inherited
     * SsfResult fields are left out.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("GroupFileResponse [");
        sb.append("rcode=").append(this.rcode).append(", ");
        sb.append("rmsg=").append(this.rmsg);
        sb.append("]");

        return sb.toString();
    }
}
