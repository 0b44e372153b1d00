package com.samsung.android.sdk.ssf.contact.io;

import java.util.List;

/** The contacts sent up to the contact server. */
public class ContactsListRequest {
    private List<ContactRequestInfo> contacts;

    public ContactsListRequest(List<ContactRequestInfo> contacts) {
        this.contacts = contacts;
    }
}
