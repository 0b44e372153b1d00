/*
 * Stand-in for the contacts library's Contact and ContactLoader (AOSP app code that no registry serves):
 * a contact as its loader delivers it.
 */
package com.android.contacts.common.model;

import android.net.Uri;

public class Contact {
    private final Uri mLookupUri;

    public Contact(Uri lookupUri) {
        mLookupUri = lookupUri;
    }

    public Uri getLookupUri() {
        return mLookupUri;
    }
}
