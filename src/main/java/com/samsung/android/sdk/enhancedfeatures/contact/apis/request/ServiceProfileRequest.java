package com.samsung.android.sdk.enhancedfeatures.contact.apis.request;

import java.util.List;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ServiceProfileRequest {
    private List<String> msisdnList;

    public List<String> getMsisdnList() {
        return msisdnList;
    }

}
