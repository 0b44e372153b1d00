package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.ssf.contact.io.ProfileInfo;

/**
 * Finds how the data rows of the device's own profile differ from the rows recorded in the agent
 * "profile" table, reports each difference to a ProfileChangeAction and returns the profile
 * fields that action builds.
 */
public class ProfileComparator {
    private final static String TAG = ProfileComparator.class.getSimpleName();

    private static final String PHOTO_DELETED_ITEM_TYPE = "vnd.android.cursor.item/photo_deleted";

    /**
     * Callbacks for each difference found. The central cursor is the profile provider, the remote
     * cursor the agent table; both are positioned on the current row and must not be moved.
     */
    public interface ProfileChangeAction {
        void setHavePhotoDeletedMimeType(boolean isExist);
        void onInserted(Cursor centralCursor, Cursor remoteCursor);
        void onChanged(Cursor centralCursor, Cursor remoteCursor);
        void onDeleted(Cursor centralCursor, Cursor remoteCursor);
        void addOffEntry(String remoteItem, boolean offOrOn);
        ProfileInfo getResult();
    }

    /**
     * Items the user does not share are handed to the action as off entries first. Rows only in
     * the provider are inserted, rows only in the agent table deleted, and rows in both with
     * another data_version changed. Returns the action's result, or null if a query fails.
     */
    public static ProfileInfo compareProfile(ProfileChangeAction action) {
        Context context = CommonApplication.getContext();

        try {
            addOffEntryIfDisabled(action, "email_checking", Email.CONTENT_ITEM_TYPE);
            addOffEntryIfDisabled(action, "organisation_checking", Organization.CONTENT_ITEM_TYPE);
            addOffEntryIfDisabled(action, "address_checking", StructuredPostal.CONTENT_ITEM_TYPE);
            addOffEntryIfDisabled(action, "date_checking", Event.CONTENT_ITEM_TYPE);
        } catch (PackageManager.NameNotFoundException e) {
            CLog.e(e, TAG);
        }

        // Same profile rows as ActionProfileChanged.getResult reads.
        Uri profileUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data");
        if (CommonFeature.getIsSamsungDevice()) {
            profileUri = profileUri.buildUpon()
                    .appendQueryParameter(RawContacts.ACCOUNT_NAME, CommonFeature.getProfileAccountName())
                    .appendQueryParameter(RawContacts.ACCOUNT_TYPE, CommonFeature.getProfileAccountType())
                    .build();
        }

        // CursorJoiner walks both cursors in a single pass, so each is sorted on its key column.
        Cursor pCursor = context.getContentResolver().query(profileUri, null, null, null, Data._ID + " ASC");
        Cursor aCursor = new CAgentProvider(context).query("profile", null, null, null, "_id ASC");
        if (pCursor == null || aCursor == null) {
            CLog.e("a cursor is null", TAG);
            if (pCursor != null)
                pCursor.close();
            if (aCursor != null)
                aCursor.close();
            return null;
        }
        CLog.i("pCursor count is : " + pCursor.getCount(), TAG);
        CLog.i("aCursor count is : " + aCursor.getCount(), TAG);

        try {
            boolean havePhotoDeleted = false;
            while (pCursor.moveToNext()) {
                if (PHOTO_DELETED_ITEM_TYPE.equals(pCursor.getString(pCursor.getColumnIndex(Data.MIMETYPE)))) {
                    havePhotoDeleted = true;
                    break;
                }
            }
            pCursor.moveToPosition(-1);
            action.setHavePhotoDeletedMimeType(havePhotoDeleted);

            CursorJoiner cursorJoiner = new CursorJoiner(pCursor, new String[] { Data._ID },
                    aCursor, new String[] { "_id" });
            for (CursorJoiner.Result joinerResult : cursorJoiner) {
                switch (joinerResult) {
                    case LEFT:
                        action.onInserted(pCursor, aCursor);
                        break;
                    case RIGHT:
                        action.onDeleted(pCursor, aCursor);
                        break;
                    case BOTH:
                        if (!TextUtils.equals(pCursor.getString(pCursor.getColumnIndex(Data.DATA_VERSION)),
                                aCursor.getString(aCursor.getColumnIndex("data_version")))) {
                            action.onChanged(pCursor, aCursor);
                        }
                        break;
                }
            }
        } finally {
            pCursor.close();
            aCursor.close();
        }

        return action.getResult();
    }

    private static void addOffEntryIfDisabled(ProfileChangeAction action, String key, String mimeType)
            throws PackageManager.NameNotFoundException {
        if (!CPref.isIndividualItemsEnabled(key)) {
            action.addOffEntry(mimeType, true);
        }
    }
}
