/*
 * Exports contacts as vCards. Each contact URI is turned into its lookup key, the vCard for that
 * key is read from the contacts provider's vCard URI, and all vCards are appended to one new cache
 * file.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes the vCards of shared contacts into one .vcf file in the app's cache folder.
 */
public class VcardManager {
    private static final String TAG = VcardManager.class.getSimpleName();

    private final Context mContext;

    public VcardManager(Context context) {
        mContext = context;
    }

    /**
     * Returns the file holding the vCard of each contact URI, in the given order, or null when
     * no contact could be exported.
     */
    public File createVcard(ArrayList<Uri> uris) {
        // A new file name on each call, built from the current time in milliseconds.
        File file = new File(mContext.getCacheDir(), "contact_" + System.currentTimeMillis() + ".vcf");
        // Set to true only once at least one byte has been copied; a contact whose vCard stream is
        // empty leaves it false.
        boolean written = false;
        try (OutputStream out = new FileOutputStream(file)) {
            for (Uri uri : uris) {
                String lookupKey = getLookupKey(uri);
                // A URI with no matching contact, or whose query failed, is skipped, so the file
                // holds only the contacts that resolved.
                if (lookupKey == null) {
                    RLog.e("createVcard : no contact for " + uri, TAG);
                    continue;
                }
                Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                try (AssetFileDescriptor fd = mContext.getContentResolver().openAssetFileDescriptor(vcardUri, "r")) {
                    // A null descriptor also skips that contact.
                    if (fd == null) {
                        continue;
                    }
                    try (InputStream in = fd.createInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                            written = true;
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            RLog.e("createVcard : " + e, TAG);
            // Any I/O or runtime failure, including a null uris list, forces the delete below, so
            // a partially written file is never returned.
            written = false;
        }
        if (!written) {
            file.delete();
            return null;
        }
        return file;
    }

    private String getLookupKey(Uri uri) {
        try (Cursor cursor = mContext.getContentResolver().query(uri,
                new String[] { ContactsContract.Contacts.LOOKUP_KEY }, null, null, null)) {
            // The query can return null, and try-with-resources skips closing a null resource, so
            // this check is all that is needed.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            RLog.e("getLookupKey : " + e, TAG);
        }
        return null;
    }
}
