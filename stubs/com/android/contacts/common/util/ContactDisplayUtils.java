/*
 * Stand-in for the contacts library's ContactDisplayUtils (AOSP app code that no registry serves):
 * which form of a contact's name to show.
 */
package com.android.contacts.common.util;

import android.text.TextUtils;

import com.android.contacts.common.preference.ContactsPreferences;

public class ContactDisplayUtils {
    /**
     * The alternative name (e.g. family name first) when the preferences ask for it and it is
     * there, else the primary one.
     */
    public static String getPreferredDisplayName(String nameDisplayPrimary,
            String nameAlternative, ContactsPreferences contactsPreferences) {
        if (contactsPreferences == null) {
            return nameDisplayPrimary != null ? nameDisplayPrimary : nameAlternative;
        }
        if (contactsPreferences.getDisplayOrder() == ContactsPreferences.DISPLAY_ORDER_ALTERNATIVE
                && !TextUtils.isEmpty(nameAlternative)) {
            return nameAlternative;
        }
        return nameDisplayPrimary;
    }
}
