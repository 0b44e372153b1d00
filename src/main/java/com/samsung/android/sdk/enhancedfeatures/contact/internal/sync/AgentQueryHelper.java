/*
 * AgentQueryHelper reads and writes the local tables behind CAgentProvider: "profile", "contacts",
 * "sync_raw_contacts" and "sync_data". The profile and contact builders copy columns from a
 * caller's cursor into CustomCPO insert, update or delete operations and return them unapplied, so
 * the caller decides when to run them. The lookup, image-info, presence and clear methods instead
 * open a new CAgentProvider for each call and query or write at once. The image-info methods
 * coordinate through the "sync_data" rows with mimetype 6, keyed by contact_id and the order in
 * data3, where data1, data2, data15 and timestamp are shared between writers and readers. No state
 * is kept between calls.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.ImageFileManager;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.Utils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.PresenceBody;
import com.samsung.android.sdk.ssf.contact.io.PresenceList;
import com.samsung.android.sdk.ssf.contact.io.SvcListInfo;

import java.util.ArrayList;

/**
 * Every member is static, so the class is used only as a namespace for these helpers.
 */
public class AgentQueryHelper extends QueryHelper {

    /**
     * Passed as the second argument to every CLog call in this class.
     */
    private static final String TAG = AgentQueryHelper.class.getSimpleName();

    /**
     * Together with THUMBNAIL_HEIGHT, this is handed to Utils.resizeImage by
     * insertOrUpdateProfileImageInfo before the thumbnail is stored in data15.
     */
    private static final int THUMBNAIL_WIDTH = 96;

    private static final int THUMBNAIL_HEIGHT = 96;

    /**
     * Builds the part of a profile update that does not depend on the row kind. It selects the
     * target row by the cursor's _id and copies data_version, data1 to data11 and data14. It
     * leaves data12, data13 and data15 to the caller, because photo rows treat them differently.
     * The cursor must already be on a row and must carry every column named here.
     */
    private static CustomCPO.Builder updateProfileCommonData(Cursor cursor) {
        CustomCPO.Builder builder = CustomCPO.newUpdate("profile");
        builder.withSelection(
                "_id=?",
                new String[] {
                        cursor.getString(cursor.getColumnIndex("_id"))});

        builder.withValue("data_version",
                cursor.getInt(cursor.getColumnIndex("data_version")));

        builder.withValue("data1",
                cursor.getString(cursor.getColumnIndex("data1")));

        builder.withValue("data2",
                cursor.getString(cursor.getColumnIndex("data2")));

        builder.withValue("data3",
                cursor.getString(cursor.getColumnIndex("data3")));

        builder.withValue("data4",
                cursor.getString(cursor.getColumnIndex("data4")));

        builder.withValue("data5",
                cursor.getString(cursor.getColumnIndex("data5")));

        builder.withValue("data6",
                cursor.getString(cursor.getColumnIndex("data6")));

        builder.withValue("data7",
                cursor.getString(cursor.getColumnIndex("data7")));

        builder.withValue("data8",
                cursor.getString(cursor.getColumnIndex("data8")));

        builder.withValue("data9",
                cursor.getString(cursor.getColumnIndex("data9")));

        builder.withValue("data10",
                cursor.getString(cursor.getColumnIndex("data10")));

        builder.withValue("data11",
                cursor.getString(cursor.getColumnIndex("data11")));

        builder.withValue("data14",
                cursor.getString(cursor.getColumnIndex("data14")));

        return builder;

    }

    /**
     * Returns null for a null cursor. For a non-photo row, data12, data13 and data15 are copied as
     * strings. For a photo row, only data15 is copied, as bytes, so the stored data12 and data13
     * keep their old values.
     */
    public static CustomCPO updateProfileData(Cursor cursor) {

        if (cursor == null) {
            CLog.e("updateProfileData() cursor is null -return", TAG);
            return null;
        }

        CustomCPO.Builder builder = updateProfileCommonData(cursor);

        if (!Utils.isPhotoMimeType(cursor.getString(cursor
                .getColumnIndex("mimetype")))) {

            builder.withValue("data12",
                    cursor.getString(cursor.getColumnIndex("data12")));

            builder.withValue("data13",
                    cursor.getString(cursor.getColumnIndex("data13")));

            builder.withValue("data15",
                    cursor.getString(cursor.getColumnIndex("data15")));

        } else {
            // data15 is read with getBlob here because a photo row holds binary data in it.
            builder.withValue("data15",
                    cursor.getBlob(cursor.getColumnIndex("data15")));
        }

        return builder.build();
    }

    /**
     * Used for a row whose image location is supplied by the caller rather than by the cursor.
     * fileId goes to data12 and imageUrl to data13, whatever the cursor holds in those columns.
     * data15 is always read as a blob, with no mimetype check.
     */
    public static CustomCPO updateProfileDataWithImageUrl(Cursor cursor, String imageUrl,
            String fileId) {

        if (cursor == null) {
            CLog.e("updateProfileDataWithImageUrl() cursor is null -return", TAG);
            return null;
        }

        CustomCPO.Builder builder = updateProfileCommonData(cursor);

        builder.withValue("data12", fileId);
        builder.withValue("data13", imageUrl);
        builder.withValue("data15",
                cursor.getBlob(cursor.getColumnIndex("data15")));

        return builder.build();
    }

    /**
     * Unlike the update builders, this copies the source _id and mimetype, so the new profile row
     * keeps the same key and kind. imageUrl and fileId are used only when the row is a photo row.
     * For any other mimetype, data12 and data13 come from the cursor and both arguments are
     * ignored.
     */
    public static CustomCPO insertProfileData(Cursor cursor, String imageUrl, String fileId) {

        if (cursor == null) {
            CLog.e("insertProfileData() cursor is null -return", TAG);
            return null;
        }

        CustomCPO.Builder builder = CustomCPO.newInsert("profile");

        builder.withValue("_id",
                cursor.getLong(cursor.getColumnIndex("_id")));

        builder.withValue("data_version",
                cursor.getInt(cursor.getColumnIndex("data_version")));

        builder.withValue("mimetype",
                cursor.getString(cursor.getColumnIndex("mimetype")));

        builder.withValue("data1",
                cursor.getString(cursor.getColumnIndex("data1")));

        builder.withValue("data2",
                cursor.getString(cursor.getColumnIndex("data2")));

        builder.withValue("data3",
                cursor.getString(cursor.getColumnIndex("data3")));

        builder.withValue("data4",
                cursor.getString(cursor.getColumnIndex("data4")));

        builder.withValue("data5",
                cursor.getString(cursor.getColumnIndex("data5")));

        builder.withValue("data6",
                cursor.getString(cursor.getColumnIndex("data6")));

        builder.withValue("data7",
                cursor.getString(cursor.getColumnIndex("data7")));

        builder.withValue("data8",
                cursor.getString(cursor.getColumnIndex("data8")));

        builder.withValue("data9",
                cursor.getString(cursor.getColumnIndex("data9")));

        builder.withValue("data10",
                cursor.getString(cursor.getColumnIndex("data10")));

        builder.withValue("data11",
                cursor.getString(cursor.getColumnIndex("data11")));

        if (!Utils.isPhotoMimeType(cursor.getString(cursor
                .getColumnIndex("mimetype")))) {
            builder.withValue("data12",
                    cursor.getString(cursor.getColumnIndex("data12")));

            builder.withValue("data13",
                    cursor.getString(cursor.getColumnIndex("data13")));

            builder.withValue("data15",
                    cursor.getString(cursor.getColumnIndex("data15")));

        } else {
            // On a photo row, the caller's file id and URL replace the cursor's data12 and data13.
            builder.withValue("data12", fileId);
            builder.withValue("data13", imageUrl);
            builder.withValue("data15",
                    cursor.getBlob(cursor.getColumnIndex("data15")));
        }

        builder.withValue("data14",
                cursor.getString(cursor.getColumnIndex("data14")));

        return builder.build();
    }

    /**
     * Returns a delete for the single profile row whose _id matches the cursor's current row, or
     * null when the cursor is null.
     */
    public static CustomCPO deleteProfileData(Cursor cursor) {
        if (cursor == null) {
            CLog.e("deleteProfileData() cursor is null -return", TAG);
            return null;
        }
        CustomCPO.Builder builder = CustomCPO.newDelete("profile");
        builder.withSelection(
                "_id=?",
                new String[] {
                        cursor.getString(cursor.getColumnIndex("_id"))});
        return builder.build();
    }

    /**
     * Updates a contacts row using two cursors. selfContact is parsed by
     * ContactQueryHelper.extractContactEntry and supplies the number, name, data_version and
     * starred values. coreAppsContact is parsed by this class's extractContactEntry and supplies
     * only the contacts_id used to select the row. The method returns null if either cursor is
     * null or either parse returns null.
     */
    public static CustomCPO updateContact(Context context, Cursor selfContact,
            Cursor coreAppsContact) {

        if (selfContact == null || coreAppsContact == null) {
            CLog.e("updateContact() cursor is null -return", TAG);
            return null;
        }

        CustomCPO.Builder builder = CustomCPO.newUpdate("contacts");

        ContactRequestInfo selfContactRequestInfo = ContactQueryHelper.extractContactEntry(context,
                selfContact);

        // The one-argument overload passes checkPhoneNumber false, so the stored number is not
        // validated here.
        ContactRequestInfo coreAppsContactRequestInfo = extractContactEntry(coreAppsContact);

        if (coreAppsContactRequestInfo == null || selfContactRequestInfo == null) {
            return null;
        }

        builder.withSelection(
                "contacts_id=?",
                new String[] {
                        String.valueOf(coreAppsContactRequestInfo.getId())});

        builder.withValue("conatct_number",
                selfContactRequestInfo.getPhoneNumber());

        // Only when this flag is set, the raw data1 of the self cursor is cut down to its dialable
        // part. For example, "555-0100,12" becomes "5550100", because separators are dropped and
        // the pause character ends the number.
        if (CommonFeature.SUPPORT_NOT_NORMALIZED_NUMBER) {
            builder.withValue(
                    "conatct_display_number",
                    PhoneNumberUtils.extractNetworkPortion(selfContact.getString(selfContact
                            .getColumnIndex("data1"))));
        }

        builder.withValue("contacts_name", selfContactRequestInfo.getName());

        // The self cursor must carry data_version and starred columns, read as ints.
        builder.withValue("contacts_version",
                selfContact.getInt(selfContact.getColumnIndex("data_version")));

        builder.withValue("contacts_starred",
                selfContact.getInt(selfContact.getColumnIndex("starred")));

        return builder.build();
    }

    /**
     * Returns null if the cursor is null or if ContactQueryHelper.extractContactEntry cannot build
     * an entry from it. Otherwise it inserts a contacts row keyed by the parsed id, with number,
     * name, version and starred taken from the same cursor.
     */
    public static CustomCPO insertContact(Context context, Cursor cursor) {
        if (cursor == null) {
            CLog.e("insertContact() cursor is null -return", TAG);
            return null;
        }

        ContactRequestInfo contactRequestInfo = ContactQueryHelper.extractContactEntry(context,
                cursor);

        if (contactRequestInfo == null) {
            return null;
        }

        CustomCPO.Builder builder = CustomCPO.newInsert("contacts");
        builder.withValue("contacts_id", contactRequestInfo.getId());
        builder.withValue("conatct_number",
                contactRequestInfo.getPhoneNumber());

        if (CommonFeature.SUPPORT_NOT_NORMALIZED_NUMBER) {
            builder.withValue(
                    "conatct_display_number",
                    PhoneNumberUtils.extractNetworkPortion(cursor.getString(cursor
                            .getColumnIndex("data1"))));
        }

        builder.withValue("contacts_name", contactRequestInfo.getName());
        builder.withValue("contacts_version",
                cursor.getInt(cursor.getColumnIndex("data_version")));
        builder.withValue("contacts_starred",
                cursor.getInt(cursor.getColumnIndex("starred")));
        return builder.build();

    }

    /**
     * The cursor must be positioned on a contacts-table row, because the local extractContactEntry
     * reads conatct_number, contacts_id and contacts_name from it. Only the id is then used, to
     * select the row to delete.
     */
    public static CustomCPO deleteContact(Cursor cursor) {

        if (cursor == null) {
            CLog.e("deleteContact() cursor is null -return", TAG);
            return null;
        }

        ContactRequestInfo contactRequestInfo = extractContactEntry(cursor);

        if (contactRequestInfo == null) {
            return null;
        }

        CustomCPO.Builder builder = CustomCPO.newDelete("contacts");
        builder.withSelection(
                "contacts_id=?",
                new String[] {
                        String.valueOf(contactRequestInfo.getId())});

        return builder.build();
    }

    /**
     * Checks whether a number shared by several contacts rows belongs to any contact other than
     * the one with the given id. For example, rows with ids 1, 2 and 3 and an id of "2" pass
     * ["1","3"] to ContactQueryHelper.isContact. If id matches none of the rows, every row's id is
     * passed. Any exception is logged and gives false.
     */
    public static boolean contactExist(Context context, String newNumber, String id) {
        boolean ret = false;

        String[] columns = new String[] {
                "contacts_id"
        };

        try (Cursor cursor = new CAgentProvider(context).query("contacts", columns,
                "conatct_number = ?", new String[] {
                        newNumber},
                null)) {

            // Only runs when more than one row has this number. The list leaves out the row whose
            // contacts_id equals id.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() - 1 > 0) {
                ArrayList<String> ids = new ArrayList<>();

                do {
                    String contactId = cursor.getString(cursor
                            .getColumnIndex("contacts_id"));
                    if (!TextUtils.equals(contactId, id)) {
                        ids.add(contactId);
                        CLog.d("contactExist contacts ID = " + contactId, TAG);
                    }

                } while (cursor.moveToNext());

                // The cursor is closed by try-with-resources after this call, so isContact works
                // on the copied ids only.
                ret = ContactQueryHelper.isContact(context, ids.toArray(new String[0]));
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        }

        return ret;

    }

    /**
     * Removes every profile row of the given mime type and returns the row count that
     * CAgentProvider.delete reports.
     */
    public static int deleteProfileDataByMimeType(Context context, String mimeType) {
        String selection = "mimetype = ?";
        String[] selectionArgs = new String[] {
            mimeType
        };

        return new CAgentProvider(context).delete("profile", selection,
                selectionArgs);
    }

    /**
     * Records the URL and timestamp for one profile image, identified by msisdn and
     * profileImageOrder. When the URL differs from the stored data1, including when url is null or
     * no row exists, the row is inserted or updated with the new URL and timestamp. When the URL
     * is unchanged, only the timestamp may be refreshed. Each path runs its operation at once.
     */
    public static void insertProfileImageInfo(Context context, String msisdn,
            int profileImageOrder, String url, long timeStamp) {
        CustomCPO.Builder builder;

        String imageUrl = getProfileImageUrl(context, msisdn, profileImageOrder);
        // A null url never counts as the same, so passing null clears data1 through the update or
        // insert below.
        boolean isUrlSame = url != null && url.equals(imageUrl);
        String order = String.valueOf(profileImageOrder);
        if (!isUrlSame) {

            if (!isDataAvailable(context, msisdn, "mimetype",
                    6,
                    "data3", order)) {
                builder = CustomCPO.newInsert("sync_data").withValue(
                        "contact_id", msisdn);
                builder.withValue("mimetype", 6);
                builder.withValue("data3", profileImageOrder);
            } else {
                // Clearing data2 drops the row from getProfileImage and getProfileImageNumber,
                // which require a non-null data2. It also makes the row match getImageInfoList,
                // which selects rows whose data2 is null.
                builder = getPhotoInfoUpdateBuider(msisdn, profileImageOrder);
                // remove data2 value
                builder.withValue("data2", null);
            }

            builder.withValue("timestamp", timeStamp);

            builder.withValue("data1", url);

            CustomCPO customCPO = builder.build();
            new CAgentProvider(context).execute(customCPO);

        } else {
            long imageTimeStamp = getProfileImagTimeStamp(context, msisdn, profileImageOrder);
            // Only a stored timestamp of exactly 0 is refreshed. A missing row yields -1 from
            // getProfileImagTimeStamp, so nothing is written in that case, and any other stored
            // value is left alone.
            if (imageTimeStamp == 0) {
                builder = getPhotoInfoUpdateBuider(msisdn, profileImageOrder);
                builder.withValue("timestamp", timeStamp);
                CustomCPO customCPO = builder.build();
                new CAgentProvider(context).execute(customCPO);
            }
        }
    }

    /**
     * Counts this DUID's mimetype-6 rows whose data2 is set, which are the rows
     * insertOrUpdateProfileImageInfo has filled. It returns 0 for a null or empty cursor. Query
     * exceptions are not caught and reach the caller.
     */
    public static int getProfileImageNumber(Context context, String DUID) {
        int count = 0;
        Cursor cursor = null;
        String[] column = new String[] {
                "data2"
        };

        String selection = "contact_id = ? AND mimetype = ? AND data2 IS NOT NULL ";
        String[] selectionArgs = new String[] {
                DUID,
                String.valueOf(6)
        };

        try {
            cursor = new CAgentProvider(context).query("sync_data", column, selection,
                    selectionArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } finally {
            closeCursor(cursor);
        }

        return count;
    }

    /**
     * Returns the timestamp of the first row matching contact_id, mimetype 6 and data3 =
     * ImageOrder. Query exceptions are not caught here.
     */
    public static long getProfileImagTimeStamp(Context context, String msisdn, int ImageOrder) {
        String[] column = new String[] {
                "timestamp"
        };

        String selection = "contact_id = ? AND mimetype = ? AND data3 = ? ";
        String[] selectionArgs = new String[] {
                msisdn,
                String.valueOf(6), Integer.toString(ImageOrder)
        };

        // -1 marks "no row or null cursor", which keeps it distinct from the stored 0 that
        // insertProfileImageInfo tests for.
        long timeStamp = -1l;
        Cursor cursor = new CAgentProvider(context).query("sync_data", column, selection,
                selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            }
            cursor.close();
        }

        return timeStamp;
    }

    /**
     * Returns data1, the URL that the image-info writers store, for the first matching row. It
     * returns null when there is no match. Query exceptions reach the caller, but the cursor is
     * still closed.
     */
    public static String getProfileImageUrl(Context context, String DUID, int imageNumber) {
        Cursor cursor = null;
        String[] column = new String[] {
                "data1"
        };

        String selection = "contact_id = ? AND mimetype = ? AND data3 = ? ";
        String[] selectionArgs = new String[] {
                DUID,
                String.valueOf(6), Integer.toString(imageNumber)
        };

        try {
            cursor = new CAgentProvider(context).query("sync_data", column, selection,
                    selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("data1"));
            }

        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns data2 for the given order, but only from a row where data2 is non-null. That is the
     * value insertOrUpdateProfileImageInfo writes from its cid argument. It returns null
     * otherwise.
     */
    public static String getProfileImage(Context context, String msisdn, int ImageOrder) {
        Cursor cursor = null;
        String[] column = new String[] {
                "data2"
        };

        String selection = "contact_id = ? AND mimetype = ? AND data3 = ? AND data2 IS NOT NULL ";
        String[] selectionArgs = new String[] {
                msisdn,
                String.valueOf(6), Integer.toString(ImageOrder)
        };

        try {
            cursor = new CAgentProvider(context).query("sync_data", column, selection,
                    selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("data2"));
            }

        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns an unbuilt builder, so callers can add values before build(). It matches on the same
     * three keys that isDataAvailable is given by the image-info methods.
     */
    private static CustomCPO.Builder getPhotoInfoUpdateBuider(String msisdn, int number) {
        return CustomCPO
                .newUpdate("sync_data")
                .withSelection(
                        "contact_id = ? AND mimetype = ? AND data3 = ?",
                        new String[] {
                                msisdn,
                                String.valueOf(6), String.valueOf(number)});
    }

    /**
     * Stores the cid in data2 and a resized thumbnail in data15 for one image slot, running the
     * operation at once. url is written only when a new row is inserted. An existing row keeps its
     * stored data1 even if url differs. Setting a non-null cid removes the row from
     * getImageInfoList, which lists only rows with a null data2.
     */
    public static void insertOrUpdateProfileImageInfo(Context context, String msisdn,
            int profileImageOrder, String url, String cid, byte[] thumbnail) {
        CustomCPO.Builder builder;

        if (!isDataAvailable(context, msisdn, "mimetype",
                6,
                "data3", String.valueOf(profileImageOrder))) {
            builder = CustomCPO.newInsert("sync_data").withValue(
                    "contact_id", msisdn);
            builder.withValue("mimetype", 6);
            builder.withValue("data1", url);
            builder.withValue("data3", profileImageOrder);
        } else {
            builder = getPhotoInfoUpdateBuider(msisdn, profileImageOrder);
        }

        builder.withValue("data2", cid);
        builder.withValue("data15",
                Utils.resizeImage(thumbnail, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT));

        CustomCPO customCPO = builder.build();
        new CAgentProvider(context).execute(customCPO);
    }

    /**
     * Builds a delete of sync_data rows for one contact_id, where the column named by
     * mimeTypeColumn equals mimetype. The column name is pasted into the selection text, and only
     * the two values are bound as arguments.
     */
    public static CustomCPO buildDataOpForDelete(String contact_id, String mimeTypeColumn,
            int mimetype) {

        String selection = "contact_id = ? AND " + mimeTypeColumn
                + " = ?";
        String[] selectionArgs = new String[] {
                contact_id,
                String.valueOf(mimetype)
        };
        return CustomCPO.newDelete("sync_data")
                .withSelection(selection, selectionArgs).build();
    }

    /**
     * Gathers what the background deletion needs from the profile rows returned by
     * getMyProifleImage. For each row with a non-empty data12 path, it records the path plus
     * either the data14 file id or, when that is empty, the data15 bytes. The three arrays have
     * ten slots, and index counts the rows recorded.
     */
    private static void deleteAllMeProfileImageFromOrsServer(Context context) {

        int index = 0;

        String[] fileIds = new String[10];
        String[] paths = new String[10];
        byte[][] byteToSend = new byte[10][];

        Cursor myProifle = null;
        myProifle = getMyProifleImage(context);

        if (myProifle == null) {
            return;
        }

        try

        {
            while (myProifle.moveToNext()) {
                String path = myProifle.getString(myProifle
                        .getColumnIndex("data12"));

                // Rows without a path are skipped and take no slot, so slot i always refers to a
                // recorded row.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                String fId = myProifle.getString(myProifle
                        .getColumnIndex("data14"));

                // When a file id is present, the blob is not read. The worker makes the same
                // emptiness test, so it calls the URL-based delete for this slot.
                if (!TextUtils.isEmpty(fId)) {
                    fileIds[index] = fId;
                } else {
                    byteToSend[index] = myProifle.getBlob(myProifle
                            .getColumnIndex("data15"));
                }
                paths[index] = path;
                index++;
            }
        } finally {
            if (myProifle != null)
                myProifle.close();
        }

        // The count bounds the worker's loop, so it reads only the filled slots.
        deleteProfileImageFromOrsServer(index, paths, fileIds, byteToSend);

    }

    /**
     * Returns an open cursor over photo and photo_deleted profile rows, in ascending _id order,
     * and the caller must close it. It may be null if the provider returns null.
     */
    public static Cursor getMyProifleImage(Context context) {

        String[] profileProjection = new String[] {
                "_id",
                "mimetype",
                "data12",
                "data13",
                "data14",
                "data15"
        };

        String mimetypePhoto = "vnd.android.cursor.item/photo";
        String mimetypePhotoDeleted = "vnd.android.cursor.item/photo_deleted";
        String profileSelection = "mimetype = ?" + " OR "
                + "mimetype = ? ";

        String[] selectionArgs = new String[] {
                mimetypePhoto, mimetypePhotoDeleted
        };

        Cursor profileCursor = new CAgentProvider(context).query("profile",
                profileProjection, profileSelection, selectionArgs,
                "_id ASC");
        return profileCursor;
    }

    /**
     * Starts an unjoined thread and returns at once. The thread loops over the first imgCount
     * slots and calls ActionProfileChanged.deleteProfileImageUsingUrl when the slot has a file id,
     * otherwise deleteProfileImageUsingByte with the stored bytes. The arrays are read later on
     * that thread, so callers must not reuse or change them after the call.
     */
    private static void deleteProfileImageFromOrsServer(final int imgCount,
            final String[] filePaths,
            final String[] fileIds,
            final byte[][] images) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < imgCount; i++) {
                    if (!TextUtils.isEmpty(fileIds[i])) {
                        ActionProfileChanged.deleteProfileImageUsingUrl(fileIds[i],
                                filePaths[i]);

                    } else {
                        ActionProfileChanged.deleteProfileImageUsingByte(images[i],
                                filePaths[i]);

                    }
                }
            }
        }).start();

    }

    /**
     * Returns true when at least one sync_data row matches contact_id = duid and columnName =
     * type. When img_key_column is non-null, the row must also match img_key_column =
     * img_key_data. For example, ("12", "mimetype", 6, "data3", "0") gives "contact_id = ? AND
     * mimetype = ? AND data3 = ?" with the arguments ["12","6","0"]. Column names are pasted into
     * the text, and query errors are logged and give false.
     */
    public static boolean isDataAvailable(Context context, String duid, String columnName, int type,
            String img_key_column, String img_key_data) {

        boolean ret = false;

        String selection;

        String[] selectionArgs;
        if (img_key_column == null) {
            selection = "contact_id = ? AND " + columnName + " = ?";

            selectionArgs = new String[] {
                    duid,
                    String.valueOf(type)
            };
        } else {
            selection = "contact_id = ? AND " + columnName + " = ? AND "
                    + img_key_column + " = ?";

            selectionArgs = new String[] {
                    duid,
                    String.valueOf(type), img_key_data
            };
        }

        String[] columns = new String[] {
            "_id"
        };

        try (Cursor cursor = new CAgentProvider(context).query("sync_data", columns,
                selection, selectionArgs, null)) {
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        }

        return ret;
    }

    /**
     * Returns the _id of the first sync_raw_contacts row whose raw_contact_number equals msisdn,
     * or null on no match or error. No sort order is given, so which row comes first is up to the
     * provider when several rows match.
     */
    public static String getCoreAppsContactRawIdByMSISDN(Context context, String msisdn) {
        String rawId = null;

        String selection = "raw_contact_number = ?";

        String[] selectionArgs = new String[] {
                msisdn
        };

        String[] columns = new String[] {
            "_id"
        };

        Cursor cursor = null;
        try {

            cursor = new CAgentProvider(context).query("sync_raw_contacts",
                    columns,
                    selection,
                    selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                rawId = cursor.getString(0);
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }
        return rawId;

    }

    /**
     * Unlike getCoreAppsContactRawIdByMSISDN, this returns every matching _id. It returns null,
     * not an empty array, when nothing matches or the query throws.
     */
    public static String[] getCoreAppsContactRawIdsByMSISDN(Context context, String msisdn) {

        String[] rawIDs = null;
        Cursor cursor = null;
        String selection = "raw_contact_number = ?";
        String[] columns = new String[] {
                "_id"
        };
        String selectionArgs[] = new String[] {
            msisdn
        };

        try {

            cursor = new CAgentProvider(context).query("sync_raw_contacts",
                    columns,
                    selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                CLog.d("count: " + count, TAG);

                rawIDs = new String[count];

                // The loop is bounded by getCount and steps with moveToNext, so each row is read
                // exactly once.
                for (int i = 0; i < count; i++) {

                    rawIDs[i] = cursor.getString(cursor
                            .getColumnIndex("_id"));

                    CLog.d("rawID[i] : " + rawIDs[i], TAG);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }
        return rawIDs;
    }

    /**
     * Same lookup as getCoreAppsContactRawIdByMSISDN, but keyed on raw_contact_duid.
     * insertOrUpdatePresenceDetails relies on it to map a presence duid to a raw id.
     */
    public static String getCoreAppsContactRawIdByDUID(Context context, String duid) {

        String rawId = null;

        String selection = "raw_contact_duid = ?";

        String[] selectionArgs = new String[] {
                duid
        };

        String[] columns = new String[] {
            "_id"
        };

        Cursor cursor = null;
        try {

            cursor = new CAgentProvider(context).query("sync_raw_contacts",
                    columns,
                    selection,
                    selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                rawId = cursor.getString(0);
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }
        return rawId;

    }

    /**
     * This is the form used for contacts-table cursors in updateContact and deleteContact, where
     * the number is not validated.
     */
    private static ContactRequestInfo extractContactEntry(Cursor contacts) {
        return extractContactEntry(contacts, false);
    }

    /**
     * Builds an entry from a contacts-table row's id, number and name. With checkPhoneNumber set,
     * the number's dialable part must parse with PhoneNumberUtil and no default region. That needs
     * a leading '+', so "+15550100" passes while "5550100" fails, and a failure returns null. The
     * entry stores the dialable part, not the raw column.
     */
    public static ContactRequestInfo extractContactEntry(Cursor contacts,
            boolean checkPhoneNumber) {
        ContactRequestInfo entry = null;

        String phoneNumber = contacts.getString(contacts.getColumnIndex("conatct_number"));

        if (checkPhoneNumber) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                phoneUtil.parse(PhoneNumberUtils.extractNetworkPortion(phoneNumber), null);
            } catch (NumberParseException e) {
                CLog.e(e, TAG);
                return entry;
            }
        }

        String id = contacts.getString(contacts.getColumnIndex("contacts_id"));

        String name = contacts.getString(contacts.getColumnIndex("contacts_name"));

        entry = new ContactRequestInfo(id, PhoneNumberUtils.extractNetworkPortion(phoneNumber),
                name);

        return entry;
    }

    /**
     * Removes one contact everywhere: contacts rows by number, the sync_raw_contacts row by rawId,
     * and its sync_data rows by contact_id. It returns false for an empty rawId or if applyBatch
     * throws.
     */
    public static boolean deleteCoreAppsContact(Context context, String rawId,
            String contactNumber) {
        if (TextUtils.isEmpty(rawId)) {
            CLog.e("deleteCoreAppsContact() raw id is null - return", TAG);
            return false;
        }

        ArrayList<CustomCPO> dataOperations = new ArrayList<CustomCPO>();

        // delete contact
        dataOperations.add(CustomCPO.newDelete("contacts")
                .withSelection(
                        "conatct_number = ?", new String[] {
                            contactNumber
                        }).build());

        // delete Sync raw contact
        dataOperations.add(CustomCPO
                .newDelete("sync_raw_contacts")
                .withSelection("_id = ?", new String[] {
                    rawId
                })
                .build());

        // delete data
        dataOperations.add(CustomCPO.newDelete("sync_data")
                .withSelection(
                        "contact_id = ?", new String[] {
                            rawId
                        }).build());

        // delete profile image

        ImageFileManager.deleteUserProfile(context, rawId);

        // ImageFileManager.deleteUserProfile has already run before this point, so the profile
        // files are gone even when the batch fails and false is returned.
        try {
            new CAgentProvider(context).applyBatch(dataOperations);
        } catch (Exception e) {
            CLog.e(e, TAG);
            return false;

        }
        return true;

    }

    /**
     * Collects data1 from every sync_data row with mimetype 0 and data6 equal to "1". It returns
     * an empty list, never null, when nothing matches or the query throws.
     */
    public static ArrayList<String> getPhonenumbersForSelectedList(Context context) {

        ArrayList<String> coreappsContactArrayList = new ArrayList<String>();

        Cursor cursor = null;
        String msisdnColumn[] = new String[] {
            "data1"
        };

        String selectionArgs[] = new String[] {
                String.valueOf(0), "1"
        };

        String selection = "mimetype=? AND data6=?";

        try {

            cursor = new CAgentProvider(context).query("sync_data",
                    msisdnColumn,
                    selection,
                    selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    coreappsContactArrayList.add(cursor.getString(0));
                }
            }

        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }
        return coreappsContactArrayList;
    }

    /**
     * Finds the first sync_data row with mimetype 0 whose data4 equals duid, and parses its data2
     * as an int. For example, "12" gives 12, while a missing row, an empty value or "abc" gives
     * -1.
     */
    public static int getSidsByDUID(Context context, String duid) {

        int afterApplySid = -1;
        String selection = "mimetype = ? AND data4 = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(0), duid,
        };
        String[] column = new String[] {
                "data1", "data2", "data4"
        };

        Cursor cursor = null;
        try {
            cursor = new CAgentProvider(context).query("sync_data", column, selection,
                    selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                CLog.i("getSidsByDUID() - find", TAG);
                // Index 1 in the projection is data2.
                String sid = cursor.getString(1);

                if (!TextUtils.isEmpty(sid)) {
                    try {
                        afterApplySid = Integer.valueOf(sid);

                    } catch (NumberFormatException e) {
                        CLog.e(e, TAG);
                        afterApplySid = -1;
                    }
                }
            } else {
                CLog.e("getSidsByDUID() - can't find " + duid, TAG);
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }

        return afterApplySid;
    }

    /**
     * Lists the mimetype-6 rows whose data2 is still null. These are rows that
     * insertProfileImageInfo has written or reset and that insertOrUpdateProfileImageInfo has not
     * yet filled. Each becomes an ImageMetaInfo of contact_id, the data3 order and the data1 URL.
     * The result is never null: an exception is logged, and the entries gathered before it are
     * still returned.
     */
    public static ImageMetaList getImageInfoList(Context context) {

        String[] columns = new String[] {
                "contact_id", "data1",
                "data3"
        };

        String selection = "mimetype = ? AND data2 is NULL ";

        String[] selectionArgs = new String[] {
            String.valueOf(6)
        };

        ImageMetaList imageMetaInfos = new ImageMetaList();

        ArrayList<ImageMetaInfo> imageMetaInfoArrayList = new ArrayList<>();

        try (Cursor c = new CAgentProvider(context).query("sync_data", columns, selection,
                selectionArgs, null)) {

            if (c != null) {
                while (c.moveToNext()) {
                    int imgNo = c.getInt(c
                            .getColumnIndex("data3"));
                    String imgUrl = c.getString(c
                            .getColumnIndex("data1"));
                    String rawId = c.getString(c
                            .getColumnIndex("contact_id"));

                    CLog.e("imgNo = " + imgNo + "imgUrl = " + imgUrl + "rawId = " + rawId, TAG);

                    // Rows without a URL or contact id cannot be used, so they are skipped rather
                    // than added.
                    if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(rawId)) {
                        continue;
                    }

                    imageMetaInfoArrayList.add(new ImageMetaInfo(rawId, imgNo, imgUrl));

                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        }

        CLog.e("imageMetaInfoArrayList.size() = " + imageMetaInfoArrayList.size(), TAG);
        imageMetaInfos.setImageList(imageMetaInfoArrayList);

        return imageMetaInfos;
    }

    /**
     * Replaces the stored presence rows (mimetype 5) for each duid that maps to a raw id. Duids
     * with no raw id are skipped. All deletes and inserts go into a single list applied by one
     * applyBatch at the end, and exceptions from it are not caught here.
     */
    public static void insertOrUpdatePresenceDetails(Context context,
            ArrayList<PresenceList> msisdnPresences) {

        String rawId;
        CustomCPO.Builder builder;
        ArrayList<CustomCPO> operations = new ArrayList<>();
        for (PresenceList presence : msisdnPresences) {
            rawId = getCoreAppsContactRawIdByDUID(context, presence.duid);
            if (TextUtils.isEmpty(rawId)) {
                continue;
            }
            // Delete old data first.
            operations.add(CustomCPO
                    .newDelete("sync_data")
                    .withSelection("contact_id = ? AND mimetype = ?",
                            new String[] {
                                rawId, String.valueOf(5)
                            })
                    .build());
            // Each presence body becomes one row. msg, id, val and expr_hh go to data1 through
            // data4, and the owning service's sid goes to data15.
            for (SvcListInfo service : presence.svcList) {
                for (PresenceBody prsc : service.prsc) {
                    builder = CustomCPO.newInsert("sync_data")
                            .withValue("contact_id", rawId)
                            .withValue("mimetype", Integer.valueOf(5))
                            .withValue("data1", prsc.msg)
                            .withValue("data2", prsc.id)
                            .withValue("data3", prsc.val)
                            .withValue("data4", Integer.valueOf(prsc.expr_hh))
                            .withValue("data15", Integer.valueOf(service.sid));

                    operations.add(builder.build());
                }
            }
        }
        new CAgentProvider(context).applyBatch(operations);
    }

    /**
     * Logs every mimetype-0 sync_data row and notes when the table has none. Errors are logged,
     * not thrown.
     */
    public static void printCoreAppsContacts(Context context) {

        String[] msisdn = new String[] {
                "data1", "data2", "data4"
        };
        String selection = "mimetype = ? ";

        String[] selectionArgs = new String[] {
            String.valueOf(0)
        };

        Cursor cursor = null;

        try {
            cursor = new CAgentProvider(context).query("sync_data", msisdn, selection,
                    selectionArgs, null);
            if (cursor != null) {
                CLog.i("printCoreAppsContacts() - Start print", TAG);
                while (cursor.moveToNext()) {
                    // duid;number;sid
                    CLog.d(cursor.getString(2) + ";" + cursor.getString(0) + ";"
                            + cursor.getString(1), TAG);
                }
                // Checked after the loop, so the start and end markers are logged even when there
                // are no rows.
                if (cursor.getCount() == 0) {
                    CLog.e("printCoreAppsContacts() - no coreApps contact - count is zero", TAG);
                }
                CLog.i("printCoreAppsContacts() - End print", TAG);

            } else {
                CLog.e("printCoreAppsContacts() - no coreApps contact - cursor is null", TAG);
            }

        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Null selection and arguments delete every row in the table.
     */
    public static void clearSyncDataTable(Context context) {
        new CAgentProvider(context).delete("sync_data", null, null);
    }

    /**
     * The background image deletion is started first because it reads the profile rows. The thread
     * works from arrays filled before this delete runs, so removing the rows afterwards does not
     * affect it.
     */
    public static void clearProfileTable(Context context) {
        deleteAllMeProfileImageFromOrsServer(context);

        new CAgentProvider(context).delete("profile", null, null);
    }

    private static void clearContactsTable(Context context) {
        new CAgentProvider(context).delete("contacts", null, null);
    }

    public static void clearSyncRawTable(Context context) {
        new CAgentProvider(context).delete("sync_raw_contacts", null, null);
    }

    /**
     * Empties all four local tables. Through clearProfileTable, this also starts the asynchronous
     * removal of profile images.
     */
    public static void clearLocalDB(Context context) {
        clearContactsTable(context);
        clearProfileTable(context);
        clearSyncRawTable(context);
        clearSyncDataTable(context);
    }

    /**
     * Returns data1 of the first mimetype-0 sync_data row whose data4 equals duid. It returns null
     * when there is no match or the query throws.
     */
    public static String getMsisdnByDUID(Context context, String duid) {

        String selection;
        String[] selectionArgs;
        String[] columns;

        String msisdn = null;

        columns = new String[] {
                "data1", "data2",
                "data4"
        };
        selection = "mimetype = ? AND data4 = ?";

        selectionArgs = new String[] {
                String.valueOf(0), duid,
        };

        Cursor cursor = null;

        try {
            // Reads the local sync_data table through CAgentProvider.
            // Column index 0 is data1.
            cursor = new CAgentProvider(context).query("sync_data", columns,
                    selection,
                    selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {

                CLog.i("getMsisdnByDUID() - find", TAG);
                // Index 0 in the projection is data1, which printCoreAppsContacts also logs as the
                // number.
                msisdn = cursor.getString(0);

            } else {
                CLog.d("getMsisdnByDUID() - can't find " + msisdn, TAG);
            }

        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            closeCursor(cursor);
        }

        return msisdn;
    }
}
