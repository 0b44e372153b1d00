/*
 * Stand-in for the contacts library's ContactLoader (AOSP app code that no registry serves):
 * loads the contact of a lookup URI. This stand-in reads nothing from the\n * provider: it delivers the contact of the URI.
 */
package com.android.contacts.common.model;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;

public class ContactLoader extends Loader<Contact> {
    private final Uri mLookupUri;

    public ContactLoader(Context context, Uri lookupUri, boolean postViewNotification) {
        super(context);
        mLookupUri = lookupUri;
    }

    @Override
    protected void onStartLoading() {
        deliverResult(new Contact(mLookupUri));
    }
}
