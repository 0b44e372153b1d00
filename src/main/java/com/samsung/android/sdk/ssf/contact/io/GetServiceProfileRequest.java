package com.samsung.android.sdk.ssf.contact.io;

import java.util.List;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class GetServiceProfileRequest {
    private List<String> msisdnList;

    public void setMsisdnList(List<String> msisdnList) {
        this.msisdnList = msisdnList;
    }

}
