/*
 * Maps content-provider style requests on rshare URIs onto one SQLite database holding media,
 * content, chunk, address and group info rows. A static UriMatcher turns each URI path into an
 * integer code. Each public method switches on that code to pick a table and to build a where
 * clause from the path segments, which is then ANDed with the caller's selection. Content inserted
 * under a media path is checked against the file on disk and may be split into chunk rows. Media
 * recipients are stored as sorted, semicolon-joined address row ids, and missing address rows are
 * created on the fly. applyBatch runs a whole operation list in one transaction and sets a
 * per-thread flag so that insert does not open its own transaction.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Config;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Instances are created only through open(), and each one keeps the writable database it opened in
 * its constructor until close().
 */
public class RShareDbHandler {
    private static final String TAG = RShareDbHandler.class.getSimpleName();

    public static final String TABLE_MEDIA = "media";

    public static final String TABLE_CONTENT = "content";

    public static final String TABLE_CHUNK = "chunk";

    public static final String TABLE_ADDRESS = "address";
    public static final String TABLE_QUOTA = "quota";
    public static final String TABLE_GROUP_INFO_TABLE = "group_info";
    /**
     * A view queried when content must be filtered by box; the inbox and outbox content queries
     * filter it on both media_id and media_box.
     */
    public static final String VIEW_CONTENTS = "view_contents";

    /**
     * Every path registered in the static block is under this authority, so URIs with any other
     * authority never match.
     */
    private static final String AUTHORITY = "com.samsung.android.coreapps.rshare";

    /**
     * The root code is -1, the value UriMatcher.NO_MATCH uses, so an unregistered URI yields -1
     * and falls into the default branch of every switch.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(-1);
    /**
     * Sorted all media related items.
     */
    private static final int RSHARE_MEDIA_ID = 0;
    private static final int RSHARE_MEDIA_ALL = 1;
    /**
     * These codes only label matcher paths for the switches. The box numbers stored in media_box
     * are written separately in the SQL: 1 for inbox, 2 for outbox, 0 for the plain media path.
     */
    private static final int RSHARE_MEDIA_INBOX = 2;
    private static final int RSHARE_MEDIA_OUTBOX = 3;
    private static final int RSHARE_MEDIA_SENTBOX = 4;
    /**
     * delete is the only method that handles this code, where it removes every chunk of every
     * content row of one media row.
     */
    private static final int RSHARE_MEDIA_CHUNK = 1004;
    private static final int RSHARE_MEDIA_INBOX_ID = 6;
    private static final int RSHARE_MEDIA_OUTBOX_ID = 7;
    private static final int RSHARE_MEDIA_SENTBOX_ID = 8;
    /**
     * Only query handles this code; it joins media to address so one inbox media row comes back
     * with its recipient address.
     */
    private static final int RSHARE_MEDIA_INBOX_WITH_MSISDN = 10;

    private static final int RSHARE_MEDIA_CONTENT_ALL = 1002;
    private static final int RSHARE_MEDIA_CONTENT_INBOX = 1009;
    private static final int RSHARE_MEDIA_CONTENT_OUTBOX = 1010;
    private static final int RSHARE_MEDIA_CONTENT_ID = 1003;
    private static final int RSHARE_MEDIA_CONTENT_INBOX_ID = 1011;
    private static final int RSHARE_MEDIA_CONTENT_OUTBOX_ID = 1012;

    /**
     * Sorted all content related items.
     */
    private static final int RSHARE_CONTENT_ID = 1001;
    private static final int RSHARE_CONTENT_ALL = 1000;
    /**
     * Registered as content/sum; "sum" is not all digits, so it never collides with the content/#
     * path.
     */
    private static final int RSHARE_CONTENT_SIZE_SUM = 999;
    private static final int RSHARE_CONTENT_CHUNK = 2002;

    /**
     * Sorted all chunk related items.
     */
    private static final int RSHARE_CHUNK_ALL = 2000;
    private static final int RSHARE_CHUNK_ID = 2001;
    private static final int RSHARE_ADDRESS_ALL = 3000;
    private static final int RSHARE_ADDRESS_ID = 3001;

    private static final int RSHARE_GROUP_INFO_FOLDER_TOKEN = 40000;
    private static final int RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID = 40001;
    private static final int RSHARE_GROUP_INFO_FOLDER_TOKEN_CONTENTTOKEN = 40002;

    private static final int RSHARE_VIEW_CONTENTS = 10000;
    private static final int RSHARE_VIEW_CONTENTS_ID = 10001;
    /**
     * Only bulkInsert accepts the two test_insert codes; insert, query, update and delete treat
     * them as unknown.
     */
    private static final int RSHARE_TEST_INSERT_MEDIA = 20000;
    private static final int RSHARE_TEST_INSERT_CONTENT = 20001;

    /**
     * Query parameter read in two places. In query, the value "true" makes an empty chunk list get
     * built on demand. In insertInTransaction, "thumbnail" builds a chunk list sized to one chunk,
     * and any other non-null value forces chunking whatever the file size.
     */
    public static final String PARAM_CHUNK_FORCED = "chunk_forced";

    /**
     * Compared against the operation type that getOperationType reads by reflection in applyBatch.
     */
    public static final int TYPE_INSERT = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;

    /**
     * Returned by getType only, for the media and content list and item paths.
     */
    private static final String VND_SEC_RSHARE_MEDIA = "vnd.sec.rshare/media";
    private static final String VND_SEC_RSHARE_CONTENT = "vnd.sec.rshare/content";
    private static final String VND_SEC_RSHARE_DIR_MEDIA = "vnd.sec.rshare-dir/media";
    private static final String VND_SEC_RSHARE_DIR_CONTENT = "vnd.sec.rshare-dir/content";

    /**
     * Both the helper and the database are obtained once, in the constructor, and close() sets
     * them to null; the handler cannot be used after close().
     */
    private DBHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mContext;

    /**
     * Set to true only while applyBatch runs on the current thread. While it is true, insert
     * writes without its own transaction and delete skips its log line. On threads where it was
     * never set, get() returns null, which applyingBatch reads as false.
     */
    private ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<>();

    static {
        // Paths with # match a single all-digit segment and * matches any one segment. Literal
        // segments such as inbox, outbox, sum and test_insert therefore never collide with the
        // numeric patterns beside them.
        sURLMatcher.addURI(AUTHORITY, TABLE_MEDIA, RSHARE_MEDIA_ALL);
        sURLMatcher.addURI(AUTHORITY, "media/inbox", RSHARE_MEDIA_INBOX);
        sURLMatcher.addURI(AUTHORITY, "media/outbox", RSHARE_MEDIA_OUTBOX);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#", RSHARE_MEDIA_INBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#", RSHARE_MEDIA_OUTBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/#", RSHARE_MEDIA_ID);
        sURLMatcher.addURI(AUTHORITY, "content/sum", RSHARE_CONTENT_SIZE_SUM);
        sURLMatcher.addURI(AUTHORITY, TABLE_CONTENT, RSHARE_CONTENT_ALL);
        sURLMatcher.addURI(AUTHORITY, "content/#", RSHARE_CONTENT_ID);
        sURLMatcher.addURI(AUTHORITY, "media/#/content", RSHARE_MEDIA_CONTENT_ALL);
        sURLMatcher.addURI(AUTHORITY, "media/#/content/#", RSHARE_MEDIA_CONTENT_ID);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/content", RSHARE_MEDIA_CONTENT_INBOX);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#/content", RSHARE_MEDIA_CONTENT_OUTBOX);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/content/#", RSHARE_MEDIA_CONTENT_INBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "media/outbox/#/content/#", RSHARE_MEDIA_CONTENT_OUTBOX_ID);
        sURLMatcher.addURI(AUTHORITY, "view_contents", RSHARE_VIEW_CONTENTS);
        sURLMatcher.addURI(AUTHORITY, "view_contents/#", RSHARE_VIEW_CONTENTS_ID);
        sURLMatcher.addURI(AUTHORITY, TABLE_CHUNK, RSHARE_CHUNK_ALL);
        sURLMatcher.addURI(AUTHORITY, "chunk/#", RSHARE_CHUNK_ID);
        sURLMatcher.addURI(AUTHORITY, "content/#/chunk", RSHARE_CONTENT_CHUNK);
        sURLMatcher.addURI(AUTHORITY, "address", RSHARE_ADDRESS_ALL);
        sURLMatcher.addURI(AUTHORITY, "address/#", RSHARE_ADDRESS_ID);
        sURLMatcher.addURI(AUTHORITY, "media/#/chunk", RSHARE_MEDIA_CHUNK);
        sURLMatcher.addURI(AUTHORITY, "media/inbox/#/with_msisdn", RSHARE_MEDIA_INBOX_WITH_MSISDN);
        sURLMatcher.addURI(AUTHORITY, "media/test_insert", RSHARE_TEST_INSERT_MEDIA);
        sURLMatcher.addURI(AUTHORITY, "content/test_insert", RSHARE_TEST_INSERT_CONTENT);
        sURLMatcher.addURI(AUTHORITY, TABLE_GROUP_INFO_TABLE, RSHARE_GROUP_INFO_FOLDER_TOKEN);
        sURLMatcher.addURI(AUTHORITY, TABLE_GROUP_INFO_TABLE + "/group_id/#", RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID);
        sURLMatcher.addURI(AUTHORITY, TABLE_GROUP_INFO_TABLE + "/contents_token/*", RSHARE_GROUP_INFO_FOLDER_TOKEN_CONTENTTOKEN);
    }

    /**
     * Opens the writable database at once, so a failure to open shows up from open() and not from
     * a later call.
     */
    private RShareDbHandler(Context context) {
        mDbHelper = DBHelper.getInstance(context);
        mDb = mDbHelper.getWritableDatabase();
        mContext = context;
    }

    private boolean applyingBatch() {
        // Checks for null first, because unboxing the value of a never-set ThreadLocal would
        // throw.
        return (this.mApplyingBatch.get() != null) && this.mApplyingBatch.get();
    }

    /**
     * Joins two where fragments with AND. When one is empty the other is returned unchanged, so
     * ("a=1", null) gives "a=1" and (null, null) gives null. No parentheses are added, so callers
     * passing a clause that uses OR have to bracket it themselves.
     */
    public static String concatSelections(String selection1, String selection2) {
        if (!TextUtils.isEmpty(selection1)) {
            if (TextUtils.isEmpty(selection2)) {
                return selection1;
            } else {
                return selection1 + " AND " + selection2;
            }
        }
        return selection2;
    }

    /**
     * Same rule as concatSelections; every where clause built inside this class goes through this
     * one.
     */
    public static String concateSelection(String selection1, String selection2) {
        if (!TextUtils.isEmpty(selection1)) {
            if (TextUtils.isEmpty(selection2)) {
                return selection1;
            } else {
                return selection1 + " AND " + selection2;
            }
        }
        return selection2;
    }

    /**
     * Box 0 stands for all media, so no media_box filter is added; any other value restricts rows
     * to that box.
     */
    private void constructQueryForBox(SQLiteQueryBuilder qb, int box) {
        qb.setTables(TABLE_MEDIA);
        if (box != 0) {
            qb.appendWhere("media_box=" + box);
        }
    }

    /**
     * Looks up each address of {@code recipients} in the address table and collects its ID.
     * Addresses that are not found are inserted and the new row IDs are collected instead.
     * A lookup failure stops the scan and the IDs gathered so far are returned.
     *
     * @param recipients the recipients joined by {@code delimeter}
     * @param delimeter  the separator between recipients
     * @return the address ids for these recipients
     */
    private Set<Long> getAddressIds(String recipients, String delimeter) {
        // String.split drops trailing empty strings, so "a;b;" yields two recipients.
        String[] sourceRecipients = recipients.split(delimeter);
        Set<Long> destination = new HashSet<>();
        // When a caller already holds a transaction, such as bulkInsert or update run from
        // applyBatch, this becomes a nested transaction inside it.
        mDb.beginTransaction();
        RLog.i("mDb begin getAddressIds ", TAG);
        try {
            for (String recipient : sourceRecipients) {
                String[] projection = new String[]{"_id"};
                String currentRecipient = recipient;
                // The same recipient is bound twice: once for an exact text match and once for
                // PHONE_NUMBERS_EQUAL, so differently formatted numbers can resolve to the same
                // address row.
                String[] selectionArgs = new String[]{currentRecipient, currentRecipient};
                boolean exists;
                try {
                    Cursor cursor = mDb.query("address", projection,
                            "address=? OR PHONE_NUMBERS_EQUAL(address, ? )", selectionArgs, null,
                            null, null);
                    try {
                        // Only the first matching row's id is collected. The result is a HashSet,
                        // so recipients resolving to the same row collapse into one id.
                        exists = cursor.moveToFirst();
                        if (exists) {
                            destination.add(cursor.getLong(0));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (SQLiteException e) {
                    RLog.e("getAddressIds SQLiteException : " + Log.getStackTraceString(e), TAG);
                    // A failed lookup ends the whole scan. The transaction is still marked
                    // successful below, so address rows inserted before the failure are kept.
                    break;
                }
                if (exists) {
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put("address", currentRecipient);
                // Reached only when no row matched, so each new recipient text gets exactly one
                // new address row and its id is collected.
                long newRowId = mDb.insert("address", "address", values);
                destination.add(newRowId);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            RLog.i("mDb end getAddressIds ", TAG);
        }
        return destination;
    }

    /**
     * Returns the raw recipient_ids text of one media row, or null when no row has that id. The id
     * is concatenated into the SQL, so callers pass the numeric last path segment.
     */
    private String getMediaRecipientIds(String id) {
        String recipientIds = null;
        String[] projection = new String[]{"recipient_ids"};
        String selection = "" + "_id=" + id;
        Cursor cursor = mDb.query(TABLE_MEDIA, projection, selection, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                recipientIds = cursor.getString(0);
                cursor.close();
                RLog.i("Existing recipientIds = " + recipientIds, TAG);
            } else {
                cursor.close();
            }
        }

        return recipientIds;
    }

    /**
     * Reads ContentProviderOperation's private mType field by reflection. If the field is missing
     * or unreadable it returns -1, which matches no case in applyBatch's switch, so that operation
     * is skipped and its result slot stays null.
     */
    private int getOperationType(ContentProviderOperation currentOperation) {
        Field privateStringField;
        try {
            privateStringField = ContentProviderOperation.class.getDeclaredField("mType");
            privateStringField.setAccessible(true);
            return ((Integer) privateStringField.get(currentOperation));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Reads the private mSelection field the same way. Failure returns null, which then adds no
     * extra filter to the update or delete.
     */
    private String getSelection(ContentProviderOperation currentOperation) {
        Field privateStringField;
        try {
            privateStringField = ContentProviderOperation.class.getDeclaredField("mSelection");
            privateStringField.setAccessible(true);
            return (String) privateStringField.get(currentOperation);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins ids with the delimiter and no trailing separator; [3, 7, 12] with ";" gives "3;7;12",
     * and an empty array gives an empty string.
     */
    private String getSeparatedNumbers(long[] ids, String delimeter) {
        int numIds = ids.length;
        StringBuilder spaceSepIds = new StringBuilder();
        for (int i = 0; i < numIds; i++) {
            if (i != 0) {
                spaceSepIds.append(delimeter);
            }
            spaceSepIds.append(ids[i]);
        }
        return spaceSepIds.toString();
    }

    /**
     * Copies the set into an array and sorts it ascending, so a given group of recipients always
     * yields the same joined string, whatever the HashSet's iteration order.
     */
    private long[] getSortedSet(Set<Long> numbers) {
        int size = numbers.size();
        long[] result = new long[size];
        int i = 0;
        for (Long number : numbers) {
            result[i] = number;
            i++;
        }

        if (result.length > 1) {
            Arrays.sort(result);
        }
        return result;
    }

    /**
     * Writes one row and returns its URI, built by appending the row id to the uri argument.
     * insert passes its notify URI here and its request URI as notifyUri, so the media id and the
     * chunk_forced parameter are read from the URI the caller used. bulkInsert passes the request
     * URI in both places. For content under a media path, the new content row may also get its
     * chunk rows.
     */
    private Uri insertInTransaction(SQLiteDatabase db, int uriType, int box, String table,
                                    Uri uri, Uri notifyUri, ContentValues values) {
        if (table.equals(TABLE_MEDIA)) {
            // Media rows always take the box from the matched path and the current time,
            // overriding any media_box or date the caller supplied.
            values.put("media_box", Integer.valueOf(box));
            values.put("date", Long.valueOf(System.currentTimeMillis()));
        }
        long rowId = db.insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure. The null returned here makes applyBatch
        // throw and roll back the batch.
        if (rowId < 0) {
            RLog.d("Null row ID, Values: " + values.toString(), TAG);
            return null;
        }
        Uri resultUri = ContentUris.withAppendedId(uri, rowId);

        // Only content inserted under a media path gets chunk rows; plain content, chunk, address
        // and group info inserts stop here.
        if (uriType == RSHARE_MEDIA_CONTENT_ALL
                || uriType == RSHARE_MEDIA_CONTENT_INBOX
                || uriType == RSHARE_MEDIA_CONTENT_OUTBOX) {

            String mediaId;

            // Segment index example: media/12/content has segments [media, 12, content], so the id
            // is at 1; media/outbox/12/content puts it at 2.
            if (uriType == RSHARE_MEDIA_CONTENT_ALL) {
                mediaId = notifyUri.getPathSegments().get(1);
            } else {
                mediaId = notifyUri.getPathSegments().get(2);
            }
            String chunkForcedValue = notifyUri.getQueryParameter("chunk_forced");

            values.put("media_id", mediaId);
            // Chunking needs the declared file_size. Without it, only an error is logged and the
            // content row is kept with no chunks.
            Integer fileSizeInt = values.getAsInteger("file_size");
            if (fileSizeInt == null) {
                RLog.e("File size is null when create chunks", TAG);
            } else {
                // Both limits come from global settings, with the config values as fallbacks. They
                // are read as long values and cast to int below.
                long chunkSize = RSetting.Global.getLong(mContext.getContentResolver(), "chunk_size", Config.getMaxChunkSize());
                long multiUploadSize = RSetting.Global.getLong(mContext.getContentResolver(), "multi_upload_size", Config.MULTI_UPLOAD_SIZE);
                // Thumbnail case: the size passed in equals the chunk size, so with a chunk size
                // of 100 the list is a single chunk covering bytes 0 to 100, unless the
                // first-small-chunk feature splits it.
                if (chunkForcedValue != null && chunkForcedValue.equalsIgnoreCase("thumbnail")) {
                    RLog.i("chunkForced : " + chunkForcedValue, TAG);
                    createChunkList(db, rowId, (int) chunkSize, (int) chunkSize);
                } else if (chunkForcedValue != null || fileSizeInt >= multiUploadSize) {
                    Integer chunkSizeInt = values.getAsInteger("chunk_size");
                    if (chunkSizeInt == null || chunkSizeInt > chunkSize) {
                        chunkSizeInt = (int) chunkSize;
                    }
                    createChunkList(db, rowId, chunkSizeInt, fileSizeInt);
                }
            }
        }
        return resultUri;
    }

    /**
     * Each call constructs a new handler and opens a writable database through DBHelper.
     */
    public static RShareDbHandler open(Context context) {
        return new RShareDbHandler(context);
    }

    /**
     * Runs every operation against this handler's own insert, update and delete inside one
     * database transaction, and returns one result per operation in order.
     */
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        mDb.beginTransaction();
        ContentProviderResult[] results;
        RLog.i("mDb begin ContentProviderResult ", TAG);
        int numOperations = operations.size();
        Uri[] operationsUri = new Uri[numOperations];
        try {
            // Set inside the try so the finally block always clears it, even when an operation
            // throws.
            this.mApplyingBatch.set(true);
            results = new ContentProviderResult[numOperations];
            ContentProviderOperation currentOperation = null;
            for (int i = 0; i < numOperations; i++) {
                currentOperation = operations.get(i);
                operationsUri[i] = currentOperation.getUri();
                switch (getOperationType(currentOperation)) {
                    case TYPE_INSERT:
                        // Back references let this operation use ids produced by earlier entries
                        // in the results array, for example a content insert that refers to the
                        // media row inserted just before it.
                        ContentValues values = currentOperation.resolveValueBackReferences(results, i);
                        Uri uri = insert(operationsUri[i], values);
                        if (uri == null) {
                            // Throwing here skips setTransactionSuccessful, so endTransaction
                            // rolls back every operation already applied in this batch.
                            throw new OperationApplicationException("insert failed");
                        }
                        results[i] = new ContentProviderResult(uri);
                        break;
                    case TYPE_UPDATE:
                        values = currentOperation.resolveValueBackReferences(results, i);
                        String selection = getSelection(currentOperation);
                        String[] selectionArgs = currentOperation.resolveSelectionArgsBackReferences(results, i);
                        int updated = update(operationsUri[i], values, selection, selectionArgs);
                        results[i] = new ContentProviderResult(updated);
                        break;
                    case TYPE_DELETE:
                        selection = getSelection(currentOperation);
                        selectionArgs = currentOperation.resolveSelectionArgsBackReferences(results, i);
                        int deleted = delete(operationsUri[i], selection, selectionArgs);
                        results[i] = new ContentProviderResult(deleted);
                        break;
                }
            }
            // Reached only when every operation returned without an exception; a SQLiteException
            // thrown by update or delete also skips this line and rolls the batch back.
            mDb.setTransactionSuccessful();
        } catch (OperationApplicationException ex) {
            RLog.e("aborting transaction", TAG);
            throw ex;
        } finally {
            this.mApplyingBatch.set(false);
            mDb.endTransaction();
            RLog.i("mDb end ContentProviderResult ", TAG);
        }
        return results;
    }

    /**
     * Accepts only the two test_insert paths and outbox content; any other uri throws
     * SQLiteException. Each case runs in one transaction. An exception inside it is caught and
     * rolls that transaction back, and the method then returns 0.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // On success the method returns the number of value sets passed in, not the number of rows
        // actually written; a failed case returns 0.
        int noOfRows = values.length;
        int uriType = sURLMatcher.match(uri);
        switch (uriType) {
            case RSHARE_TEST_INSERT_MEDIA:
                try {
                    mDb.beginTransaction();
                    RLog.i("mDb begin RSHARE_TEST_INSERT_MEDIA ", TAG);
                    for (ContentValues value : values) {
                        String recipientString = value.getAsString("recipient_ids");
                        // Value sets without recipient_ids are skipped and produce no media row.
                        if (recipientString != null) {
                            RLog.v("Media recipient is " + recipientString + " uri = " + uri.toString(), TAG);
                            String[] recipients = recipientString.split(";");
                            for (String destination : recipients) {
                                // Rejects empty recipients. Because split drops trailing empties,
                                // "a;;b" and ";a" fail here while "a;b;" passes.
                                if (TextUtils.isEmpty(destination)) {
                                    String error = "Recipient number is invalid [" + destination + "]";
                                    RLog.e(error, TAG);
                                    throw new SQLiteException(error);
                                }
                            }
                            // Resolves or creates the address rows in a nested transaction, then
                            // replaces the recipient text with address row ids.
                            Set<Long> recipientIds = getAddressIds(recipientString, ";");
                            String finalId = "";
                            // A single id is stored as-is. Several are sorted and joined, so
                            // recipients resolving to ids 7 and 3 are stored as "3;7".
                            if (recipientIds.size() == 1) {
                                Iterator<Long> item = recipientIds.iterator();
                                while (item.hasNext()) {
                                    Long currentId = item.next();
                                    finalId = Long.toString(currentId);
                                }
                            } else {
                                long[] sortedSet = getSortedSet(recipientIds);
                                finalId = getSeparatedNumbers(sortedSet, ";");
                            }

                            value.put("recipient_ids", finalId);

                            // insertOrThrow throws on failure, so a bad row falls into the catch
                            // below and rolls back the whole case.
                            long result = mDb.insertOrThrow("media", null, value);
                            if (result < 0) {
                                RLog.e("bulk insert error", TAG);
                            }
                        }

                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    noOfRows = 0;
                } finally {
                    mDb.endTransaction();
                    RLog.i("mDb end RSHARE_TEST_INSERT_MEDIA ", TAG);
                }
                break;
            case RSHARE_TEST_INSERT_CONTENT:
                try {
                    mDb.beginTransaction();
                    RLog.i("mDb begin RSHARE_TEST_INSERT_CONTENT ", TAG);
                    int valuesLength = values.length;
                    for (int i = 0; i < valuesLength; i++) {
                        ContentValues value = values[i];
                        mDb.insertOrThrow("content", null, value);
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    noOfRows = 0;
                } finally {
                    mDb.endTransaction();
                    RLog.i("mDb end RSHARE_TEST_INSERT_CONTENT ", TAG);
                }
                break;
            case RSHARE_MEDIA_CONTENT_OUTBOX:
                try {
                    String table = "content";
                    mDb.beginTransaction();
                    RLog.i("mDb begin RSHARE_MEDIA_CONTENT_OUTBOX ", TAG);
                    for (ContentValues value : values) {
                        // Box 2 has no effect for the content table, since insertInTransaction
                        // uses it only for media rows. The request URI supplies the media id and
                        // any chunk_forced parameter, so chunk rows can be created for each
                        // content row.
                        insertInTransaction(mDb, uriType, 2, table, uri, uri, value);
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    noOfRows = 0;
                } finally {
                    mDb.endTransaction();
                    RLog.i("mDb end RSHARE_MEDIA_CONTENT_OUTBOX ", TAG);
                }
                break;
            default:
                String error = "Unknown uri [" + uri + "]";
                RLog.e(error, TAG);
                throw new SQLiteException(error);
        }
        return noOfRows;
    }

    /**
     * Closes the database and then the helper, and drops both references, so any later call on
     * this handler fails.
     */
    public void close() {
        RLog.d("close.", TAG);
        mDb.close();
        mDb = null;
        mDbHelper.close();
        mDbHelper = null;
    }

    /**
     * Splits a file of the given size into consecutive chunk rows for one content row and returns
     * how many it wrote, or 0 after a SQLite error. Example: chunkSize 1000 and size 2500 give
     * chunks at offsets 0, 1000 and 2000, with lengths 1000, 1000 and 500, and chunk_count 3. A
     * size of 0 still writes one chunk of length 0.
     */
    public int createChunkList(SQLiteDatabase db, long contentId, int chunkSize, int size) {
        RLog.i("Create chunks of content id = " + contentId, TAG);
        int i = 0;
        int currentSize = 0;
        // Often called while an outer transaction is open, making this a nested transaction. If it
        // ends without being marked successful, Android rolls back the outer transaction as well.
        db.beginTransaction();
        RLog.i("mDb begin createChunkList ", TAG);
        try {
            while (true) {
                i++;
                ContentValues values = new ContentValues();
                values.put("content_id", contentId);
                values.put("chunk_index", i);
                values.put("byte_offset", currentSize);
                // Clamps the last chunk to the bytes that remain: with size 2500, currentSize 2000
                // and chunkSize 1000, this gives min(2500, 3000) - 2000 = 500.
                int byteLength = Math.min(size, currentSize + chunkSize) - currentSize;
                // With the feature on, the first chunk is at most 51200 bytes, and the chunks
                // after it start from that shorter offset.
                if ((Feature.getEnabledFirstSmallChunk()) && (i == 1)) {
                    byteLength = Math.min(byteLength, 50 * 1024);
                }
                values.put("byte_length", byteLength);
                db.insert("chunk", null, values);
                currentSize = currentSize + byteLength;
                // Loops until the offsets cover the whole size; only then are the totals written
                // and the transaction marked successful.
                if (currentSize < size) {
                    continue;
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("chunk_count", i);
                // Stores the chunk size passed in, which may differ from the content row's own
                // chunk_size value.
                contentValues.put("chunk_size", chunkSize);
                contentValues.put("begin", System.currentTimeMillis());

                db.update(TABLE_CONTENT, contentValues, "_id=" + contentId, null);
                db.setTransactionSuccessful();
                break;
            }
        } catch (SQLiteException e) {
            // A SQLite error returns 0, and the transaction ends without success, so any chunk
            // rows already written are rolled back.
            i = 0;
        } finally {
            db.endTransaction();
            RLog.i("mDb end createChunkList ", TAG);
        }
        RLog.i("Create chunk done, i = " + i, TAG);

        return i;
    }

    /**
     * Deletes rows chosen by the path, ANDed with the caller's selection, and returns the number
     * of rows removed. Unknown URIs throw SQLiteException.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = null;
        String where = null;
        int count = 0;

        int uriType = sURLMatcher.match(uri);

        switch (uriType) {
            // Item paths delete by the last path segment, so media/inbox/5 deletes media row 5
            // without checking that row's box.
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                table = TABLE_MEDIA;
                where = "_id=" + uri.getLastPathSegment();
                break;

            case RSHARE_MEDIA_INBOX:
                table = TABLE_MEDIA;
                where = "media_box=1";
                break;

            case RSHARE_MEDIA_OUTBOX:
                table = TABLE_MEDIA;
                where = "media_box=2";
                break;

            // The whole-table paths add no filter, so only the caller's selection limits them;
            // with a null selection, every row of the table is removed.
            case RSHARE_MEDIA_ALL:
                table = TABLE_MEDIA;

                break;

            case RSHARE_CONTENT_ID:
                table = TABLE_CONTENT;
                where = "_id=" + uri.getLastPathSegment();
                break;

            case RSHARE_CONTENT_ALL:
                table = TABLE_CONTENT;
                break;

            // The media id sits at segment 1 here and at segment 2 for the inbox and outbox
            // content paths below.
            case RSHARE_MEDIA_CONTENT_ALL:
                table = TABLE_CONTENT;
                where = "media_id=" + uri.getPathSegments().get(1);
                break;

            case RSHARE_MEDIA_CONTENT_INBOX:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
                table = TABLE_CONTENT;
                where = "media_id=" + uri.getPathSegments().get(2);
                break;

            case RSHARE_MEDIA_CONTENT_INBOX_ID:
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                table = TABLE_CONTENT;
                where = "_id=" + uri.getLastPathSegment();
                break;

            // Removes chunks through a subquery covering every content row of the given media row.
            // The caller's selection is ignored, the media and content rows stay, and the method
            // returns 0 whatever was deleted.
            case RSHARE_MEDIA_CHUNK:
                String[] param = new String[]{uri.getPathSegments().get(1)};
                mDb.execSQL("delete from chunk where content_id in (select content._id from media left join content on media._id=content.media_id where media._id=?)", param);
                return 0;

            // Only the bare group_info path deletes; the group_id and contents_token paths are not
            // accepted here.
            case RSHARE_GROUP_INFO_FOLDER_TOKEN:
                table = TABLE_GROUP_INFO_TABLE;
                break;

            case RSHARE_CHUNK_ALL:
                table = TABLE_CHUNK;
                break;

            case RSHARE_CHUNK_ID:
                table = TABLE_CHUNK;
                where = "_id=" + uri.getLastPathSegment();
                break;

            case RSHARE_CONTENT_CHUNK:
                table = TABLE_CHUNK;
                where = "content_id=" + uri.getPathSegments().get(1);
                break;

            case RSHARE_ADDRESS_ALL:
                table = TABLE_ADDRESS;
                break;

            default:
                String error = "Unknown uri [" + uri + "]";
                RLog.e(error, TAG);
                throw new SQLiteException(error);
        }

        // The caller's selection comes first and the path filter is appended with AND; both empty
        // gives null, which deletes all rows of the table.
        String deleteSelection = concateSelection(selection, where);
        count = mDb.delete(table, deleteSelection, selectionArgs);

        // Outside a batch this only logs the URI.
        if (!applyingBatch()) {
            RLog.i("notifyChange, delete : " + uri, TAG);
        }

        return count;
    }

    public String getType(Uri uri) {
        String type = "*/*";

        switch (sURLMatcher.match(uri)) {
            case RSHARE_MEDIA_ALL:
            case RSHARE_MEDIA_INBOX:
            case RSHARE_MEDIA_OUTBOX:
                return VND_SEC_RSHARE_DIR_MEDIA;
            case RSHARE_MEDIA_ID:
                return VND_SEC_RSHARE_MEDIA;
            case RSHARE_CONTENT_ALL:
                return VND_SEC_RSHARE_DIR_CONTENT;
            case RSHARE_CONTENT_ID:
                return VND_SEC_RSHARE_CONTENT;
            default:
                break;
        }

        return type;
    }

    /**
     * Picks the table from the path, validates file content, copies ids from the path into the
     * values and writes the row. Unknown URIs throw SQLiteException. Returns null when the
     * database insert fails.
     */
    public Uri insert(Uri uri, ContentValues values) {
        int box = 0;
        int uriType = sURLMatcher.match(uri);

        String table;
        Uri notifyUri = Uri.EMPTY;
        Uri resultUri = null;

        switch (uriType) {
            // The plain media path stores media_box 0, because insertInTransaction always writes
            // the box for media rows.
            case RSHARE_MEDIA_ALL:
                box = 0;
                table = TABLE_MEDIA;
                notifyUri = RShare.Media.CONTENT_URI;
                break;
            case RSHARE_MEDIA_INBOX:
                box = 1;
                table = TABLE_MEDIA;
                notifyUri = RShare.Media.CONTENT_URI;
                break;
            case RSHARE_MEDIA_OUTBOX:
                box = 2;
                table = TABLE_MEDIA;
                notifyUri = RShare.Media.CONTENT_URI;
                break;
            // For content under a media path the request URI itself is the base of the returned
            // URI, so media/12/content gives media/12/content/<rowId>.
            case RSHARE_MEDIA_CONTENT_ALL:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
            case RSHARE_MEDIA_CONTENT_INBOX:
                table = TABLE_CONTENT;
                notifyUri = uri;
                break;
            case RSHARE_CONTENT_CHUNK:
                table = TABLE_CHUNK;
                notifyUri = RShare.Media.Content.ChunkEntry.CONTENT_URI;
                break;
            // The id in address/# is not used as a filter; the row is inserted into address the
            // same way as for the bare path.
            case RSHARE_ADDRESS_ALL:
            case RSHARE_ADDRESS_ID:
                table = TABLE_ADDRESS;
                notifyUri = RShare.Address.CONTENT_URI;
                break;
            // Likewise, the group id in the path is not copied into the values, so the caller must
            // supply it.
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID:
            case RSHARE_GROUP_INFO_FOLDER_TOKEN:
                table = TABLE_GROUP_INFO_TABLE;
                notifyUri = RShare.GroupInfo.CONTENT_URI;
                break;
            default:
                String error = "Unknown uri [" + uri + "]";
                RLog.e(error, TAG);
                throw new SQLiteException(error);
        }

        //PATH in file should not be empty, not NULL
        if (table.equals(TABLE_CONTENT)) {
            // The file checks run only when a path value is present; content without a path skips
            // them, file_size included.
            String filePath = values.getAsString("path");
            if (filePath != null) {
                if (TextUtils.isEmpty(filePath)) {
                    String error = "File uri is empty [" + uri + "]";
                    RLog.e(error, TAG);
                    throw new SQLiteException(error);
                }
                // URI.create throws IllegalArgumentException on a malformed string, and that is
                // not turned into a SQLiteException.
                URI fileURI = URI.create(filePath);
                if (!TextUtils.equals(fileURI.getScheme(), "content")) { //should be a file, not a content provider
                    File file = new File(fileURI);
                    boolean isValid = file.exists();
                    if (!isValid) {
                        // Retries with the scheme-specific part of a file: URI when the first
                        // lookup finds nothing; other schemes get no second try.
                        if (TextUtils.equals(fileURI.getScheme(), "file")) {
                            file = new File(fileURI.getSchemeSpecificPart());
                            isValid = file.exists();
                        }
                    }
                    if (!isValid) {
                        String error = "File is not exists [" + uri + "]";
                        RLog.e(error, TAG);
                        throw new SQLiteException(error);
                    }

                    // A file that exists but is empty is rejected, as is a declared file_size of
                    // zero or less below.
                    long fileLength = file.length();
                    if (fileLength <= 0) {
                        String error = "File's real length is invalid. real length = [" + fileLength + "] uri = " + filePath;
                        RLog.e(error, TAG);
                        throw new SQLiteException(error);
                    }
                }
                Integer fileSize = values.getAsInteger("file_size");
                if (fileSize != null) {
                    if (fileSize <= 0) {
                        String error = "File length is invalid. size = " + fileSize + " file = " + filePath + " content = " + uri;
                        RLog.e(error, TAG);
                        throw new SQLiteException(error);
                    }
                }
            }
        }
        // Ids come from the path: content/9/chunk sets content_id 9, media/12/content sets
        // media_id 12, and media/inbox/12/content also sets media_id 12, from segment 2. The path
        // values overwrite any the caller supplied.
        if (uriType == RSHARE_CONTENT_CHUNK) {
            String contentId = uri.getPathSegments().get(1);
            values.put("content_id", contentId);
        } else if (uriType == RSHARE_MEDIA_CONTENT_ALL) {
            String contentId = uri.getPathSegments().get(1);
            values.put("media_id", contentId);
        } else if (uriType == RSHARE_MEDIA_CONTENT_INBOX
                || uriType == RSHARE_MEDIA_CONTENT_OUTBOX) {
            String contentId = uri.getPathSegments().get(2);
            values.put("media_id", contentId);
        }

        // Outside a batch the insert, together with any chunk creation, runs in its own
        // transaction; inside applyBatch the batch's transaction already covers it.
        if (!applyingBatch()) {
            mDb.beginTransaction();
            RLog.i("mDb begin applyingBatch ", TAG);
            try {
                resultUri = insertInTransaction(mDb, uriType, box, table, notifyUri, uri, values);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
                RLog.i("mDb end applyingBatch ", TAG);
            }
        } else {
            resultUri = insertInTransaction(mDb, uriType, box, table, notifyUri, uri, values);
        }
        return resultUri;
    }

    /**
     * Builds the query from the path, applying the caller's projection, selection and sort order.
     * Returns a cursor, or null in the chunk-forced case when the content row is missing. Unknown
     * URIs throw SQLiteException.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int uriType = sURLMatcher.match(uri);
        Cursor cursor = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriType) {
            case RSHARE_MEDIA_ALL:
                // Box 0 lists media from every box; 1 and 2 restrict to inbox and outbox.
                constructQueryForBox(qb, 0);
                break;
            case RSHARE_MEDIA_INBOX:
                constructQueryForBox(qb, 1);
                break;
            case RSHARE_MEDIA_OUTBOX:
                constructQueryForBox(qb, 2);
                break;
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                // The id paths filter only on the last segment, so media/inbox/5 also returns row
                // 5 when that row is in another box.
                qb.setTables(TABLE_MEDIA);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            case RSHARE_MEDIA_INBOX_WITH_MSISDN:
                // Joins on recipient_ids equal to an address id, which holds for media with a
                // single recipient, since their recipient_ids is one id.
                qb.setTables("media LEFT JOIN address ON recipient_ids=address._id");
                qb.appendWhere(concateSelection("media_box=1",
                        TABLE_MEDIA + "._id = " + uri.getPathSegments().get(2)));
                break;
            case RSHARE_CONTENT_ALL:
                qb.setTables(TABLE_CONTENT);
                break;
            case RSHARE_CONTENT_ID:
                qb.setTables(TABLE_CONTENT);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_MEDIA_CONTENT_ALL:
                qb.setTables(TABLE_CONTENT);
                String mediaId = uri.getPathSegments().get(1);
                qb.appendWhere("media_id=" + mediaId);
                break;
            case RSHARE_MEDIA_CONTENT_INBOX:
                mediaId = uri.getPathSegments().get(2);
                qb.setTables(VIEW_CONTENTS);
                // The inbox and outbox content paths read the view so both media_id and media_box
                // can be filtered; the plain path reads content and filters only media_id.
                qb.appendWhere(concateSelection("media_id=" + mediaId, "media_box=1"));
                break;
            case RSHARE_MEDIA_CONTENT_OUTBOX:
                mediaId = uri.getPathSegments().get(2);
                qb.setTables(VIEW_CONTENTS);
                qb.appendWhere(concateSelection("media_id=" + mediaId, "media_box=2"));
                break;
            case RSHARE_MEDIA_CONTENT_INBOX_ID:
                mediaId = uri.getPathSegments().get(2);
                qb.setTables(VIEW_CONTENTS);
                qb.appendWhere("media_id=" + mediaId);
                // appendWhere concatenates text as given, so the leading " AND " is required
                // between the three fragments.
                qb.appendWhere(" AND media_box=1");
                qb.appendWhere(" AND _id=" + uri.getLastPathSegment());
                break;
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                qb.setTables(VIEW_CONTENTS);
                qb.appendWhere("media_id=" + uri.getPathSegments().get(2));
                qb.appendWhere(" AND media_box=2");
                qb.appendWhere(" AND _id=" + uri.getLastPathSegment());
                break;
            case RSHARE_VIEW_CONTENTS:
                qb.setTables(VIEW_CONTENTS);
                break;
            case RSHARE_VIEW_CONTENTS_ID:
                qb.setTables(VIEW_CONTENTS);
                qb.appendWhere("media_id=" + uri.getPathSegments().get(1));
                break;
            case RSHARE_CONTENT_SIZE_SUM:
                qb.setTables(TABLE_CONTENT);
                // The caller's projection is replaced, so the cursor holds a single SUM column,
                // and the caller's selection still applies.
                projection = new String[]{"SUM(file_size)"};
                break;
            case RSHARE_CHUNK_ALL:
                qb.setTables(TABLE_CHUNK);
                break;
            case RSHARE_CHUNK_ID:
                qb.setTables(TABLE_CHUNK);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_CONTENT_CHUNK:
                String contentId = uri.getPathSegments().get(1);
                qb.setTables(TABLE_CHUNK);
                qb.appendWhere("content_id=" + contentId);
                // This case returns from inside the switch, and the caller's sort order is not
                // applied to either of its queries.
                cursor = qb.query(mDb, projection, selection, selectionArgs, null, null, null);

                if (cursor != null) {
                    int count = cursor.getCount();
                    String chunkForced = uri.getQueryParameter(PARAM_CHUNK_FORCED);
                    // No chunks yet but the caller forces them: build the chunk list and query again
                    if (count == 0 && chunkForced != null && TextUtils.equals(chunkForced, "true")) {
                        cursor.close();
                        // Only chunk_size and file_size, at positions 1 and 2, are read from this
                        // row.
                        String[] columnNames = {"content.status", "chunk_size", "file_size", "chunk_count"};
                        SQLiteQueryBuilder chunkforcedQb = new SQLiteQueryBuilder();
                        chunkforcedQb.setTables(TABLE_CONTENT);
                        chunkforcedQb.appendWhere("_id=" + contentId);
                        Cursor chunkforcedCursor = chunkforcedQb.query(mDb, columnNames, null, null, null, null, null);
                        if (chunkforcedCursor == null) {
                            return null;
                        } else {
                            if (chunkforcedCursor.moveToFirst()) {
                                int chunkSize = chunkforcedCursor.getInt(1);
                                int fileSize = chunkforcedCursor.getInt(2);
                                chunkforcedCursor.close();
                                // The content id comes from a # segment, so it is all digits and
                                // parses as an integer.
                                createChunkList(mDb, Integer.valueOf(contentId), chunkSize, fileSize);
                            } else {
                                chunkforcedCursor.close();
                                return null;
                            }
                        }
                        // Runs the same chunk query again so the caller sees the chunk rows just
                        // created.
                        return qb.query(mDb, projection, selection, selectionArgs, null, null, null);
                    }
                }
                return cursor;
            case RSHARE_ADDRESS_ALL:
                qb.setTables(TABLE_ADDRESS);
                break;
            case RSHARE_ADDRESS_ID:
                qb.setTables(TABLE_ADDRESS);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID:
                qb.setTables(TABLE_GROUP_INFO_TABLE);
                qb.appendWhere("group_id=" + uri.getLastPathSegment());
                break;
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_CONTENTTOKEN:
                qb.setTables(TABLE_GROUP_INFO_TABLE);
                qb.appendWhere("contents_token=");
                // The token is escaped and quoted as a SQL string literal, unlike the numeric ids
                // elsewhere, which are appended as-is.
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                String error = "Unknown uri [" + uri + "]";
                RLog.e(error, TAG);
                throw new SQLiteException(error);
        }

        // The common path for every case except the content chunk path; a null cursor is only
        // logged and returned to the caller.
        cursor = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor == null) {
            String query = "uri = %s table=%s selection%s";
            String formatQuery = String.format(query, uri, qb.getTables(), selection);
            RLog.e(formatQuery, TAG);
        }
        return cursor;
    }

    /**
     * Updates rows chosen by the path ANDed with the caller's selection and returns the count
     * changed. Unlike the other methods, an unknown URI returns 0 instead of throwing.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String table = null;
        String where = null;
        String id = null;

        int uriType = sURLMatcher.match(uri);

        switch (uriType) {
            case RSHARE_MEDIA_ID:
            case RSHARE_MEDIA_INBOX_ID:
            case RSHARE_MEDIA_OUTBOX_ID:
            case RSHARE_MEDIA_SENTBOX_ID:
                // Only the media item paths set an id. The box list paths leave where null, so
                // only the caller's selection limits which media rows change.
                table = TABLE_MEDIA;
                id = uri.getLastPathSegment();
                break;

            case RSHARE_MEDIA_INBOX:
            case RSHARE_MEDIA_OUTBOX:
            case RSHARE_MEDIA_ALL:
            case RSHARE_MEDIA_SENTBOX:
                table = TABLE_MEDIA;
                break;

            // The where clause for content/# is built further down, from the last path segment.
            case RSHARE_CONTENT_ID:
                table = TABLE_CONTENT;
                break;

            case RSHARE_CONTENT_ALL:
            case RSHARE_MEDIA_CONTENT_ALL:
            case RSHARE_MEDIA_CONTENT_INBOX:
            case RSHARE_MEDIA_CONTENT_OUTBOX:
            case RSHARE_MEDIA_CONTENT_ID:
            case RSHARE_MEDIA_CONTENT_INBOX_ID:
            case RSHARE_MEDIA_CONTENT_OUTBOX_ID:
                table = TABLE_CONTENT;
                break;

            case RSHARE_CHUNK_ALL:
            case RSHARE_CHUNK_ID:
            case RSHARE_CONTENT_CHUNK:
                table = TABLE_CHUNK;
                break;

            case RSHARE_GROUP_INFO_FOLDER_TOKEN_GROUPID:
            case RSHARE_GROUP_INFO_FOLDER_TOKEN_CONTENTTOKEN:
                table = TABLE_GROUP_INFO_TABLE;
                break;

            default:
                RLog.i("Invalid uri for update", TAG);
                return count;
        }

        if (table.equals(TABLE_MEDIA)) {
            if (id != null) {
                where = "_id=" + id;
                // Updating an outbox item with recipient_ids appends address ids, not replacing
                // them. Example: existing "3;7" and new numbers resolving to ids 9 and 4 give
                // "3;7;4;9"; the new part is sorted on its own.
                if (uriType == RSHARE_MEDIA_OUTBOX_ID) {
                    String recipientsMSISDNs = values.getAsString("recipient_ids");
                    if (recipientsMSISDNs != null) {
                        String currentRecipients = getMediaRecipientIds(id);
                        String[] recipientsIds = recipientsMSISDNs.split(";");
                        // Same empty-recipient check as bulkInsert; a failure throws before any
                        // address rows are created.
                        for (String destination : recipientsIds) {
                            if (TextUtils.isEmpty(destination)) {
                                String error = "Recipient number is invalid [" + destination + "]";
                                RLog.e(error, TAG);
                                throw new SQLiteException(error);
                            }
                        }
                        Set<Long> addedRecipients = getAddressIds(recipientsMSISDNs, ";");
                        long[] sortedArray = getSortedSet(addedRecipients);
                        String recipient = getSeparatedNumbers(sortedArray, ";");
                        if (!TextUtils.isEmpty(currentRecipients)) {
                            recipient = currentRecipients + ";" + recipient;
                        }
                        RLog.i("New recipients id", TAG);
                        RLog.d("New recipients id : " + recipient, TAG);
                        values.put("recipient_ids", recipient);
                        RLog.i("Try to add recipient", TAG);
                        RLog.d("current = " + currentRecipients + " new = " + recipientsMSISDNs, TAG);
                    }
                }
            }
        } else if (table.equals(TABLE_CONTENT)) {
            // Item paths filter by the content row id; the media-level paths filter by media_id
            // taken from segment 1 or 2. The bare content path adds no filter.
            if (uriType == RSHARE_CONTENT_ID) {
                where = "_id=" + uri.getLastPathSegment();
            } else if (uriType == RSHARE_MEDIA_CONTENT_ALL) {
                where = "media_id=" + uri.getPathSegments().get(1);
            } else if (uriType == RSHARE_MEDIA_CONTENT_INBOX
                    || uriType == RSHARE_MEDIA_CONTENT_OUTBOX) {
                where = "media_id=" + uri.getPathSegments().get(2);
            } else if (uriType == RSHARE_MEDIA_CONTENT_INBOX_ID
                    || uriType == RSHARE_MEDIA_CONTENT_OUTBOX_ID
                    || uriType == RSHARE_MEDIA_CONTENT_ID) {
                where = "_id=" + uri.getLastPathSegment();
            }
        } else if (table.equals(TABLE_CHUNK)) {
            // chunk/# filters by chunk id and content/#/chunk by content_id; the bare chunk path
            // adds no filter.
            if (uriType == RSHARE_CHUNK_ID) {
                where = "_id=" + uri.getLastPathSegment();
            } else if (uriType == RSHARE_CONTENT_CHUNK) {
                where = "content_id=" + uri.getPathSegments().get(1);
            }
        } else if (table.equals("quota")) {
            where = null;
            selection = null;
            selectionArgs = null;
        } else if (table.equals(TABLE_GROUP_INFO_TABLE)) {
            // Chooses the filter by searching the URI text; the contents token is escaped as a
            // string literal, while the group id is appended as a number.
            if (uri.toString().contains("contents_token")) {
                where = "contents_token=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
            } else if (uri.toString().contains("group_id")) {
                where = "group_id=" + uri.getLastPathSegment();
            }
        } else {
            // Any table with no branch above changes nothing and returns 0.
            return count;
        }
        // Combines the caller's selection with the path filter; when both are empty the update
        // applies to every row of the table.
        selection = concateSelection(selection, where);
        count = mDb.update(table, values, selection, selectionArgs);
        return count;
    }
}
