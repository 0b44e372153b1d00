/*
 * Routes content-provider-style requests, identified by URIs under one authority, to the auth, gld
 * and policy tables of a local SQLite database held by one shared instance. A static UriMatcher
 * turns each URI into a code that picks either a table or an answer built in memory. Insert, query
 * and update tie auth rows to an imsi, taken from the URI's imsi query parameter or else from the
 * SIM. When CommonFeature.LOCAL_DB_ENCRYPTION is set, written values go through DBCipherManager
 * and table reads are passed back through it. Under the same flag the lookup imsi goes through
 * AESCryptoV02 before it is compared, so conditions are built on the stored form. Callers obtain
 * the instance through getInstance, and close releases the database and its helper.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.account.io.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class EasySignUpDBHandler {
    private static final String TAG = "EasySignUpDBHandler";
    /**
     * Assigned once under the class lock in getInstance; volatile so that a thread skipping the
     * lock sees a fully built handler.
     */
    private static volatile EasySignUpDBHandler sInstance = null;
    /**
     * Maps paths under the single authority to the integer codes below; an unregistered path gives
     * NO_MATCH, which every switch sends to its default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private Context mContext;
    /**
     * Writable database opened once in the constructor. Insert, update, delete, applyBatch and the
     * private query helper use it, while the public query's inline lookups use the helper's
     * readable database.
     */
    private SQLiteDatabase mDb;
    private EasySignUpDBHelper mDBHelper;
    /**
     * Created for every instance, but it is only called behind the LOCAL_DB_ENCRYPTION flag.
     */
    private DBCipherManager mDBCipherManager;

    /**
     * Path segments registered in the matcher; PATTERN_IMSI also names the URI query parameter
     * that insert, query and update read.
     */
    public final static String PATTERN_SIDS = "sids";
    public final static String PATTERN_JOIN_SIDS = "join_sids";
    public final static String PATTERN_IMSI = "imsi";
    public final static String PATTERN_IS_AUTH = "is_auth";
    public final static String PATTERN_FEATURES = "features";

    /**
     * Codes the matcher returns; each switch keys on them to choose a table or an in-memory
     * cursor.
     */
    private static final int AUTH = 0;
    private static final int GLD = 1000;
    private static final int GLD_CONTENT_ID = 1001;
    private static final int POLICY = 3000;
    private static final int POLICY_CONTENT_ID = 3001;
    @Deprecated
    private static final int SERVICE = 2000;
    private static final int SERVICE_CONTENT_ID = 2001;
    private static final int IS_AUTH = 100;
    private static final int FEATURES_CONTENT_ID = 201;
    private static final int SIDS = 300;
    private static final int JOIN_SIDS = 400;
    private static final int IMSI = 500;

    static {
        // Each registration pairs a path with a code; "gld/#" and "policy/#" match one numeric
        // segment, such as gld/12.
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "auth", AUTH);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "gld", GLD);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "gld/#", GLD_CONTENT_ID);

        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "policy", POLICY);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", "policy/#", POLICY_CONTENT_ID);

        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_IS_AUTH, IS_AUTH);
        // Matches one numeric segment, for example features/7, whose value query reads back as the
        // sid.
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_FEATURES + "/#", FEATURES_CONTENT_ID);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_SIDS, SIDS);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_JOIN_SIDS, JOIN_SIDS);
        sURIMatcher.addURI("com.samsung.android.coreapps.easysignup", PATTERN_IMSI, IMSI);
    }

    /**
     * Opens the writable database eagerly, so SQLite open or disk-full errors surface here, where
     * getInstance catches them.
     */
    private EasySignUpDBHandler(Context context) {
        mContext = context;
        mDBHelper = EasySignUpDBHelper.getInstance(context);
        mDb = mDBHelper.getWritableDatabase();
        mDBCipherManager = new DBCipherManager();

        // The column list is registered only under the encryption flag, and every use of the
        // cipher manager sits behind the same flag.
        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            mDBCipherManager.addColumnListToNeedCipher(getColumnListToNeedCipher());
        }
    }

    /**
     * Joins two WHERE fragments with AND, each wrapped in parentheses, for example "a=1" and "b=2"
     * give "(a=1) AND (b=2)". A null or empty current fragment yields newSelection as is, which may
     * be null.
     */
    public static String concateSelection(String currSelection, String newSelection) {
        if (currSelection == null || TextUtils.isEmpty(currSelection)) {
            currSelection = newSelection;
        } else {
            if (newSelection != null && !TextUtils.isEmpty(newSelection)) {
                currSelection = "(" + currSelection + ") AND (" + newSelection + ")";
            }
        }
        return currSelection;
    }

    /**
     * Columns handed to the cipher manager. The list includes imsi, and under the same flag query
     * and update encrypt the lookup imsi before comparing it with stored rows.
     */
    private List<String> getColumnListToNeedCipher() {
        ArrayList<String> list = new ArrayList<>();
        list.add("imsi");
        list.add("duid");
        list.add("msisdn");
        list.add("refresh_token");
        list.add("access_token");
        list.add("address");
        return list;
    }

    public static EasySignUpDBHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EasySignUpDBHandler.class) {
                if (sInstance == null) {
                    // Reached only while no instance exists, so once one is built
                    // getInstance(null) still returns it. A null context or a failed open returns
                    // null and leaves sInstance unset, so a later call tries again; the
                    // application context is stored, not the caller's.
                    if (context == null) {
                        return null;
                    }
                    try {
                        sInstance = new EasySignUpDBHandler(context.getApplicationContext());
                    } catch (SQLiteCantOpenDatabaseException e) {
                        ELog.e(e, TAG);
                        return null;
                    } catch (SQLiteFullException e) {
                        ELog.e(e, TAG);
                        return null;
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs the operations in order inside one transaction on mDb; results[i] is whatever operation
     * i's apply returned. If any operation throws, the error is logged, null is returned and
     * endTransaction rolls back the earlier ones, because setTransactionSuccessful was never
     * reached. An empty list yields an empty array.
     */
    public long[] applyBatch(ArrayList<CustomCPO> operations) {
        final long[] results = new long[operations.size()];
        mDb.beginTransaction();
        try {
            int i = 0;
            while (i < operations.size()) {
                results[i] = operations.get(i).apply(mDb);
                i++;
            }
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            ELog.e(ex, TAG);
            return null;
        } finally {
            // Runs after success, failure and the early return alike, and commits only when the
            // transaction was marked successful.
            mDb.endTransaction();
        }
        ELog.i(TAG, "applyBatch end");
        return results;
    }

    /**
     * Closes the database and the helper and clears both references, which every other method
     * dereferences.
     */
    public void close() {
        ELog.d("close.", TAG);
        mDb.close();
        mDb = null;
        mDBHelper.close();
        mDBHelper = null;
    }

    /**
     * Deletes from the table chosen by the URI using only the caller's selection; unlike update,
     * auth rows are not narrowed to the current imsi. An unknown URI returns 0 without touching
     * the database.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ELog.i("delete", TAG);
        int count = 0;

        ELog.d("uri : " + uri, TAG);
        if (selection != null) {
            ELog.d(" selection : " + selection, TAG);
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
                }
            }
        }

        int uri_type = sURIMatcher.match(uri);
        String tableName;
        switch (uri_type) {
            case POLICY:
                tableName = "policy";
                break;
            case GLD:
                tableName = "gld";
                break;
            case AUTH:
                tableName = "auth";
                break;
            default:
                ELog.e("Invalid uri for delete uri = " + uri, TAG);
                return count;
        }

        // With a null second fragment this returns the selection unchanged, except that an empty
        // string becomes null; SQLiteDatabase.delete treats a null where clause as every row.
        String finalSelection = concateSelection(selection, null);
        ELog.d("finalSelection : " + finalSelection, TAG);
        count = mDb.delete(tableName, finalSelection, selectionArgs);
        ELog.i("delete count = " + count, TAG);
        return count;
    }

    public String getType(Uri uri) {
        sURIMatcher.match(uri);
        return "*/*";
    }

    /**
     * Inserts into the table chosen by the URI and returns that table's content URI with the new
     * row id appended; for example, id 5 in auth gives AuthTable.CONTENT_URI followed by "/5".
     * insertOrThrow lets SQLException reach the caller, and an unknown URI returns null.
     */
    public Uri insert(Uri uri, ContentValues values) {
        ELog.i("insert", TAG);
        Uri returnUri = null;
        String imsi;
        long id = 0;

        ELog.d("uri : " + uri + " , values = '" + values.toString() + "'", TAG);

        int uri_type = sURIMatcher.match(uri);

        // The imsi comes from the URI's imsi parameter when present, otherwise from the SIM
        // through SimUtil.
        imsi = uri.getQueryParameter(PATTERN_IMSI);
        if (imsi == null) {
            imsi = SimUtil.getIMSI(mContext);
        }
        ELog.i("query param = " + SDKLog.debugStr(imsi), TAG);

        // Only auth rows receive the imsi column, tying each auth row to a SIM; the put modifies
        // the caller's ContentValues object.
        if (uri_type == AUTH || uri_type == SERVICE || uri_type == SERVICE_CONTENT_ID) {
            values.put("imsi", imsi);
        }

        // Runs after the imsi is added, so the imsi reaches the cipher manager together with the
        // other values.
        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            mDBCipherManager.encryptValues(values);
        }

        switch (uri_type) {
            case POLICY:
                id = mDb.insertOrThrow("policy", null, values);
                returnUri = ContentUris.withAppendedId(EasySignUpDBHelper.PolicyTable.CONTENT_URI, id);
                break;
            case GLD:
                id = mDb.insertOrThrow("gld", null, values);
                returnUri = ContentUris.withAppendedId(EasySignUpDBHelper.GldTable.CONTENT_URI, id);
                break;
            case AUTH:
                id = mDb.insertOrThrow("auth", null, values);
                returnUri = ContentUris.withAppendedId(EasySignUpDBHelper.AuthTable.CONTENT_URI, id);
                break;
            default:
                ELog.e("Invalid uri for insert uri = " + uri, TAG);
                return null;
        }

        if (returnUri != null) {
            ELog.d("returnUri = " + returnUri, TAG);
        }
        ELog.i("insert end", TAG);
        return returnUri;
    }

    /**
     * Builds one gld insert per ServerInfo and applies them together through applyBatch, so either
     * all rows are written or none. An empty address stops the loop before anything is written:
     * shipped builds log it and return null, other builds throw IllegalArgumentException. An empty
     * array gives an empty batch and an empty result array.
     */
    public long[] insertServerInfo(ServerInfo[] serverInfoList) {
        ELog.i(TAG, "insertServerInfo start");
        long[] results = null;

        final ArrayList<CustomCPO> operations = new ArrayList<CustomCPO>();

        for (ServerInfo serverInfo : serverInfoList) {
            final String type = serverInfo.getType();

            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("address", serverInfo.getAddress());
            values.put("scheme", serverInfo.getScheme());
            values.put("port", serverInfo.getPort());

            // Checked after the values are built but before encryption, so the address is tested
            // in its plain form.
            if (TextUtils.isEmpty(serverInfo.getAddress())) {
                if (DeviceUtils.isShipBinary()) {
                    ELog.e("server address is null.", TAG);
                    return results;
                } else {
                    throw new IllegalArgumentException();
                }
            }

            if (CommonFeature.LOCAL_DB_ENCRYPTION) {
                mDBCipherManager.encryptValues(values);
            }

            ELog.d("GLD Data : " + values, TAG);

            operations.add(CustomCPO.newInsert("gld").withValues(values).build());
        }

        ELog.i(TAG, "insertServerInfo end");

        results = applyBatch(operations);

        return results;
    }

    /**
     * Answers reads by URI code. POLICY, GLD and AUTH return table rows through the private
     * helper; IS_AUTH, FEATURES_CONTENT_ID and IMSI return one-column MatrixCursors built here;
     * SIDS and JOIN_SIDS return single-column cursors straight from the builder. Unknown URIs
     * return null.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String imsi;

        ELog.d("query , uri : " + uri, TAG);
        if (selection != null) {
            ELog.d("selection : " + selection, TAG);
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
                }
            }
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        int uri_type = sURIMatcher.match(uri);

        imsi = uri.getQueryParameter(PATTERN_IMSI);

        // IMSI and FEATURES lookups do not filter by SIM, so only the other codes resolve the
        // current imsi. Encrypting it first makes the imsi= conditions below compare against the
        // stored form; if encryption throws, the plain value is kept.
        if (uri_type != IMSI && uri_type != FEATURES_CONTENT_ID) {
            if (imsi == null) {
                imsi = SimUtil.getIMSI(mContext);
            }
            if (CommonFeature.LOCAL_DB_ENCRYPTION) {
                try {
                    imsi = AESCryptoV02.encrypt(imsi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ELog.d("encryptedParam = " + imsi, TAG);
            }
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uri_type) {

            case POLICY:
                queryBuilder.setTables("policy");
                cursor = query(queryBuilder, projection, selection, selectionArgs, sortOrder);
                break;
            case GLD:
                queryBuilder.setTables("gld");
                cursor = query(queryBuilder, projection, selection, selectionArgs, sortOrder);
                break;
            case AUTH:
                queryBuilder.setTables("auth");
                // sqlEscapeString quotes the value, and String.valueOf turns a null imsi into the
                // text "null", so the condition is always a well-formed quoted comparison.
                queryBuilder.appendWhere("imsi=" + DatabaseUtils.sqlEscapeString(String.valueOf(imsi)));
                cursor = query(queryBuilder, projection, selection, selectionArgs, sortOrder);
                break;
            case IS_AUTH:
                // With encryption on, this tests the value after encryption.
                if (TextUtils.isEmpty(imsi)) {
                    return null;
                }
                queryBuilder.setTables("auth");
                queryBuilder.appendWhere("imsi=" + DatabaseUtils.sqlEscapeString(String.valueOf(imsi)));
                String[] column = {"access_token"};
                String token = null;
                try {
                    try (Cursor tokenCursor = queryBuilder.query(db, column, null, null,
                            null, null, sortOrder)) {
                        if (tokenCursor != null && tokenCursor.moveToFirst()) {
                            token = tokenCursor.getString(tokenCursor
                                    .getColumnIndex("access_token"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An auth row with a non-null access_token yields one row with is_auth true. A
                // missing row, a null token or a failed lookup leaves cursor null, so the caller
                // gets null rather than false.
                if (token != null) {
                    column = new String[] { "is_auth" };
                    cursor = new MatrixCursor(column);
                    ((MatrixCursor) cursor).newRow().add(Boolean.valueOf(true));
                }
                break;
            case FEATURES_CONTENT_ID:
                // With no SIM present, the answer is null rather than a cursor.
                if (SimUtil.isSimAbsent(mContext)) {
                    return null;
                }
                String sid = uri.getLastPathSegment();
                String featuresCol = "features";
                column = new String[] { featuresCol };
                cursor = new MatrixCursor(column);

                // sid 4 is always reported as enabled
                if (Integer.valueOf(sid).intValue() == 4) {
                    ((MatrixCursor) cursor).newRow().add(featuresCol,
                            Integer.valueOf(0));
                    break;
                }
                // Any policy row with this sid gives features 0, none gives -1; for example,
                // features/7 with a policy row whose sid is '7' yields 0. The caller's selection
                // and arguments are combined with the sid condition, and if the lookup throws, the
                // cursor comes back with no rows.
                queryBuilder.setTables("policy");
                queryBuilder.appendWhere("sid='" + sid
                        + "'");
                String[] sidCol = { "sid" };
                try {
                    try (Cursor sidCursor = queryBuilder.query(db, sidCol, selection, selectionArgs,
                            null, null, sortOrder)) {
                        if (sidCursor != null && sidCursor.moveToFirst()) {
                            ((MatrixCursor) cursor).newRow().add(featuresCol,
                                    Integer.valueOf(0));
                        } else {
                            ((MatrixCursor) cursor).newRow().add(featuresCol,
                                    Integer.valueOf(-1));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SIDS:
                // Returns the sids column of the current SIM's auth row as stored; unlike the
                // helper path, this cursor is not passed to decryptValues.
                queryBuilder.setTables("auth");
                queryBuilder.appendWhere("imsi=" + DatabaseUtils.sqlEscapeString(String.valueOf(imsi)));
                String[] sidsCol = {"sids"};
                cursor = queryBuilder.query(db, sidsCol, null, null, null, null, sortOrder);
                break;
            case JOIN_SIDS:
                queryBuilder.setTables("auth");
                queryBuilder.appendWhere("imsi=" + DatabaseUtils.sqlEscapeString(String.valueOf(imsi)));
                String[] joinSidsCol = {"join_sids"};
                cursor = queryBuilder.query(db, joinSidsCol, null, null, null, null, sortOrder);
                break;
            // Reads the imsi of the first auth row regardless of SIM and decrypts it under the
            // encryption flag. If no row exists, imsi keeps the URI's imsi parameter, so ?imsi=x
            // with an empty table answers x; with neither, the result is null.
            case IMSI:
                queryBuilder.setTables("auth");
                String[] imsiCol = {"imsi"};
                try {
                    try (Cursor authCursor = queryBuilder.query(db, imsiCol, null, null, null,
                            null, sortOrder)) {
                        if (authCursor != null && authCursor.moveToFirst()) {
                            imsi = authCursor.getString(authCursor.getColumnIndex("imsi"));
                            ELog.d("encryptedParam = " + imsi, TAG);
                            if (CommonFeature.LOCAL_DB_ENCRYPTION) {
                                imsi = AESCryptoV02.decrypt(imsi);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (imsi != null) {
                    imsiCol = new String[] { "imsi" };
                    cursor = new MatrixCursor(imsiCol);
                    ((MatrixCursor) cursor).newRow().add(imsi);
                }
                break;
            default:
                return null;
        }
        ELog.i("query end", TAG);
        return cursor;
    }

    /**
     * Updates rows of the table chosen by the URI with the caller's selection and arguments, and
     * for auth also limits the change to the current imsi. The imsi is resolved and encrypted for
     * every URI but used only for auth. Values pass through the cipher manager before the write,
     * and an unknown URI returns 0.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String tableName = null;
        String imsi;

        ELog.i("update", TAG);
        ELog.d("uri : " + uri + " , values = '" + values.toString() + "'", TAG);

        if (selection != null) {
            ELog.d(" selection : " + selection, TAG);
            if (selectionArgs != null) {
                for (int i = 0; i < selectionArgs.length; i++) {
                    ELog.d("selectionArgs[" + i + "] : " + selectionArgs[i], TAG);
                }
            }
        }

        String imsiSelection = null;
        int uri_type = sURIMatcher.match(uri);

        imsi = uri.getQueryParameter(PATTERN_IMSI);
        if (imsi == null) {
            imsi = SimUtil.getIMSI(mContext);
        }
        ELog.i("query param = " + SDKLog.debugStr(imsi), TAG);

        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            try {
                imsi = AESCryptoV02.encrypt(imsi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (uri_type) {
            case POLICY:
                tableName = "policy";
                break;
            case GLD:
                tableName = "gld";
                break;
            case AUTH:
                // For AUTH the caller's selection is ANDed with the current imsi. For example,
                // "sids=?" becomes "(sids=?) AND (imsi='<encrypted>')", so only this SIM's row
                // changes.
                imsiSelection = "imsi=" + DatabaseUtils.sqlEscapeString(String.valueOf(imsi));
                tableName = "auth";
                break;
            default:
                ELog.e("Invalid uri for insert uri = " + uri, TAG);
                return count;
        }

        // For policy and gld imsiSelection is null, so the caller's selection is used unchanged.
        String finalSelection = concateSelection(selection, imsiSelection);
        ELog.d("finalSelection : " + finalSelection, TAG);

        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            mDBCipherManager.encryptValues(values);
        }

        count = mDb.update(tableName, values, finalSelection, selectionArgs);
        ELog.i("update count = " + count, TAG);
        return count;
    }

    /**
     * Runs the prepared builder on mDb with no grouping. Under the encryption flag the cursor is
     * handed to decryptValues and that result is returned; otherwise the raw cursor is returned.
     */
    private Cursor query(SQLiteQueryBuilder queryBuilder, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = queryBuilder.query(mDb, projection, selection, selectionArgs, null, null,
                sortOrder);

        if (CommonFeature.LOCAL_DB_ENCRYPTION) {
            return mDBCipherManager.decryptValues(cursor);
        } else {
            return cursor;
        }
    }
}
