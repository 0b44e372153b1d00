package com.android.incallui;

import android.content.Context;

import com.android.contacts.common.preference.ContactsPreferences;

/**
 * Makes the contacts preferences (name order) that the call screens read.
 */
public class ContactsPreferencesFactory {

    public static ContactsPreferences newContactsPreferences(Context context) {
        return new ContactsPreferences(context);
    }
}
