package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ServiceProfileResponse {
    private ArrayList<ServiceProfileDetails> contactList;

    public void setContactList(ArrayList<ServiceProfileDetails> contactList) {
        this.contactList = contactList;
    }

}
