package com.android.dialer.calllog;

import android.provider.ContactsContract.Contacts;

/**
 * Columns read when a contact is looked up by its lookup key: the display name first.
 */
public final class LookupProjection {
    public static final String[] PROJECTION = new String[] {
            Contacts.DISPLAY_NAME,
    };

    private LookupProjection() {
    }
}
