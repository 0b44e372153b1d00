package com.android.dialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Directory;
import android.provider.ContactsContract.PhoneLookup;

import com.android.contacts.common.ContactsUtils;
import com.android.contacts.common.util.PhoneNumberHelper;
import com.android.dialer.service.CachedNumberLookupService;

/** Utilities related to lookup for a contact. */
public class ContactLookupUtils {

    private static final String TAG = ContactLookupUtils.class.getSimpleName();

    /** Cached number lookup service; never set. */
    private static final CachedNumberLookupService cachedNumberLookupService = null;

    /** Build a phone lookup uri for the given number without a directory id. */
    public static Uri buildPhoneLookupUri(String number) {
        return buildPhoneLookupUri(number, -1L);
    }

    /**
     * Build a phone lookup to perform a lookup of phone number in the user's contacts.
     * A directory id of -1 means no directory.
     */
    public static Uri buildPhoneLookupUri(String number, long directoryId) {
        // The URI and the encoding depend on two settings. With enterprise lookup on, the
        // enterprise URI is used and the number is not encoded. With it off and a real directory,
        // the plain filter URI is used and the number is still not encoded. With it off and no
        // directory (-1), the enterprise URI is kept and the number is encoded.
        Uri phoneLookupUri = PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI;
        if (!ContactsUtils.USE_ENTERPRISE_LOOKUP) {
            if (directoryId != -1L) {
                phoneLookupUri = PhoneLookup.CONTENT_FILTER_URI;
            } else {
                // If we are doing a regular lookup, make sure to encode the number properly because
                // it could contain spaces etc.
                number = Uri.encode(number);
            }
        }

        // The SIP flag is computed from the number as it stands after the encoding step above.
        Uri.Builder builder =
                phoneLookupUri
                        .buildUpon()
                        .appendPath(number)
                        .appendQueryParameter(PhoneLookup.QUERY_PARAMETER_SIP_ADDRESS,
                                String.valueOf(PhoneNumberHelper.isUriNumber(number)));

        // The directory parameter is added only for a real id, so -1 leaves the lookup unscoped.
        if (directoryId != -1L) {
            builder.appendQueryParameter(
                    ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId));
        }

        return builder.build();
    }

    /**
     * Retrieves the {@link Contacts#DISPLAY_NAME} associated with the specified lookup key.
     */
    public static String getDisplayNameFromLookupKey(
            Context context, String lookupKey, long directoryId) {
        String displayName = null;
        Uri lookupUri = null;
        Cursor contactLookupCursor = null;

        // A null key or the LOCAL_INVISIBLE directory skips the query, and the method returns
        // null.
        if (lookupKey != null && directoryId != Directory.LOCAL_INVISIBLE) {
            lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
            try {
                contactLookupCursor =
                        context.getContentResolver()
                                .query(lookupUri, LookupProjection.PROJECTION, null, null, null);
                if (contactLookupCursor != null && contactLookupCursor.moveToFirst()) {
                    // First column of the projection holds the display name
                    displayName = contactLookupCursor.getString(0);
                }
            } catch (IllegalArgumentException e) {
                // Often happens when lookupKey is invalid: To return null in such case is ok
            } finally {
                // The cursor is closed on every path, including after a swallowed
                // IllegalArgumentException.
                if (contactLookupCursor != null) {
                    contactLookupCursor.close();
                }
            }
        }

        return displayName;
    }

}
