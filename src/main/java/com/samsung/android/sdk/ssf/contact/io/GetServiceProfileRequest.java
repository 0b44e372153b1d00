package com.samsung.android.sdk.ssf.contact.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class GetServiceProfileRequest {
    private String msisdnList;

    public void setMsisdnList(String arg0) {
        this.msisdnList = arg0;
    }

}
