package com.samsung.android.sdk.enhancedfeatures.contact.apis.request;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ServiceProfileRequest {
    private String msisdnList;

    public String getMsisdnList() {
        return msisdnList;
    }

}
