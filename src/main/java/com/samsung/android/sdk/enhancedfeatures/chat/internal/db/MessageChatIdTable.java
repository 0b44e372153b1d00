/*
 * Stores pairs of chat id and msisdn in one SQLite table and looks them up in either direction.
 * Every operation except create uses the shared connection from DBHelper.getInstance, so DBHelper
 * owns opening the database and setting up the schema. DBHelper itself calls create while building
 * or upgrading the database. Lookups return ChatUser objects built from the chat_id and msisdn
 * columns. insertOrUpdate adds a pair only when that exact pair is absent, so one chat id can sit
 * beside several numbers and one number beside several chat ids.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.internal.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.model.ChatUser;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.util.FLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageChatIdTable {
    private final static String TAG = MessageChatIdTable.class.getSimpleName();

    public static final String NAME = "chat_sdk_message_msisdn_chatid";

    // Default SQLite limit on bound variables per statement.
    private static final int MAX_SQL_VARIABLES = 999;

    public static class Column {
        public static final String _ID = "_id";
        public static final String CHAT_ID = "chat_id";
        public static final String MSISDN = "msisdn";
    }

    /**
     * A null where clause removes every row but keeps the table.
     */
    public static void clear() {
        DBHelper.getInstance(CommonApplication.getContext()).getDB().delete(NAME, null, null);
    }

    /**
     * IF NOT EXISTS lets this run against a database that already has the table, which is why both
     * onCreate and the upgrade path can call it. A null database is logged and skipped.
     */
    public static void create(SQLiteDatabase db) {
        if (db == null) {
            FLog.e("create. Invalid SQLiteDatabase.", TAG);
            return;
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS " + NAME
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Column.CHAT_ID + " LONG NOT NULL, "
                        + Column.MSISDN + " TEXT NOT NULL);");
    }

    /**
     * Returns the number of rows removed, which is 0 when none match. Returns -1 for a negative id
     * or a missing helper or connection. The numeric id is placed directly in the where clause.
     */
    public static long delete(long chatId) {
        long rows = -1;
        if (chatId < 0) {
            FLog.e("delete. Invalid chatid.", TAG);
            return rows;
        }

        DBHelper dbHelper = DBHelper.getInstance(CommonApplication.getContext());
        if (dbHelper == null) {
            FLog.e("delete. Invalid DBHelper.", TAG);
            return rows;
        }

        SQLiteDatabase db = dbHelper.getDB();
        if (db == null) {
            FLog.e("delete. Invalid SQLiteDatabase.", TAG);
            return rows;
        }

        String selection = Column.CHAT_ID + " = " + chatId;
        rows = db.delete(NAME, selection, null);

        FLog.i("delete. " + rows + " rows are deleted.", TAG);
        return rows;
    }

    /**
     * Returns one ChatUser per matching row, or an empty list for empty input. Returns null if the
     * helper or connection is missing, or if any chunk's cursor is null, in which case rows from
     * earlier chunks are discarded.
     */
    public static ArrayList<ChatUser> getChatidForMsisdn(ArrayList<String> msisdnList) {
        ArrayList<ChatUser> chatIdList = null;

        DBHelper dbHelper = DBHelper.getInstance(CommonApplication.getContext());
        if (dbHelper == null) {
            FLog.e("getKeySet. Invalid DBHelper.", TAG);
            return chatIdList;
        }

        SQLiteDatabase db = dbHelper.getDB();
        if (db == null) {
            FLog.e("getKeySet. Invalid SQLiteDatabase.", TAG);
            return chatIdList;
        }

        chatIdList = new ArrayList<ChatUser>();

        // The numbers are queried in chunks so each statement stays within the variable limit.
        for (int start = 0; start < msisdnList.size(); start += MAX_SQL_VARIABLES) {
            List<String> chunk = msisdnList.subList(start, Math.min(start + MAX_SQL_VARIABLES, msisdnList.size()));
            // Builds one placeholder per number, so three numbers give "?, ?, ?".
            String sql = "";
            int index = 0;
            String[] selectionArgs = new String[chunk.size()];
            for (String msisdn : chunk) {
                if (index == 0) {
                    sql += "?";
                } else {
                    sql += ", ?";
                }

                // Numbers are compared without any plus sign, so "+123" is looked up as "123".
                // insertOrUpdate stores numbers exactly as given.
                selectionArgs[index] = msisdn.replace("+", "");
                index++;
            }
            String selection = Column.MSISDN + " in (" + sql + ")";

            FLog.e("selection: " + selection + ", selectionArgs: " + Arrays.toString(selectionArgs), TAG);

            Cursor cursor = db.query(NAME, new String[] {Column.CHAT_ID, Column.MSISDN}, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                FLog.e("getChatIdList. Invalid Cursor.", TAG);
                return null;
            }

            cursor.moveToFirst();
            // Reads by row count after moveToFirst; an empty cursor has count 0, so no column is
            // read.
            for (int idx = 0; idx < cursor.getCount(); idx++) {
                chatIdList.add(new ChatUser(cursor.getLong(0), cursor.getString(1)));
                cursor.moveToNext();
            }

            cursor.close();
        }

        return chatIdList;
    }

    /**
     * Returns one ChatUser per row whose chat id is in the list, or null if the helper, connection
     * or cursor is missing. The ids are written into the statement as literals rather than bound,
     * so no chunking is applied.
     */
    public static ArrayList<ChatUser> getMsisdnForChatid(ArrayList<Long> chatIdList) {
        ArrayList<ChatUser> msisdnList = null;

        DBHelper dbHelper = DBHelper.getInstance(CommonApplication.getContext());
        if (dbHelper == null) {
            FLog.e("getKeySet. Invalid DBHelper.", TAG);
            return msisdnList;
        }

        SQLiteDatabase db = dbHelper.getDB();
        if (db == null) {
            FLog.e("getKeySet. Invalid SQLiteDatabase.", TAG);
            return msisdnList;
        }

        int index = 0;
        String chatIdString = "";
        for (long chatId : chatIdList) {
            if (index == 0) {
                chatIdString += chatId;
            } else {
                chatIdString += ", " + chatId;
            }

            index++;
        }
        // For example, ids 5 and 7 give "chat_id in (5, 7)".
        String selection = Column.CHAT_ID + " in (" + chatIdString + ")";

        Cursor cursor = db.query(NAME, new String[] {Column.CHAT_ID, Column.MSISDN}, selection, null, null, null, null);
        if (cursor == null) {
            FLog.e("getMsisdnList. Invalid Cursor.", TAG);
            return msisdnList;
        }

        msisdnList = new ArrayList<ChatUser>();

        cursor.moveToFirst();
        for (int idx = 0; idx < cursor.getCount(); idx++) {
            msisdnList.add(new ChatUser(cursor.getLong(0), cursor.getString(1)));
            cursor.moveToNext();
        }

        cursor.close();

        return msisdnList;
    }

    /**
     * For each entry, queries for the exact chat id and msisdn pair and inserts a row only when
     * none matches; existing rows are left as they are. A null or empty list is logged and
     * ignored.
     */
    public static void insertOrUpdate(ArrayList<ChatUser> chaidList) {
        if (chaidList == null || chaidList.size() == 0) {
            FLog.e("insertOrUpdate. Invalid chaidList.", TAG);
            return;
        }

        DBHelper dbHelper = DBHelper.getInstance(CommonApplication.getContext());
        if (dbHelper == null) {
            FLog.e("insertOrUpdate. Invalid DBHelper.", TAG);
            return;
        }

        SQLiteDatabase db = dbHelper.getDB();
        if (db == null) {
            FLog.e("insertOrUpdate. Invalid SQLiteDatabase.", TAG);
            return;
        }

        for (ChatUser chatUser : chaidList) {
            long chatId = chatUser.getChatId();
            String msisdn = chatUser.getMsisdn();

            ContentValues values = new ContentValues();
            values.put(Column.CHAT_ID, chatId);
            values.put(Column.MSISDN, msisdn);

            // The numeric chat id is concatenated into the clause, while the msisdn is bound as an
            // argument.
            String selection = Column.CHAT_ID + " = " + chatId + " AND " + Column.MSISDN + " = ?";
            String[] selectionArgs = {msisdn};
            Cursor cursor = db.query(NAME, new String[] {Column._ID}, selection, selectionArgs, null, null, null);
            // A null cursor counts as no match, so the pair is inserted.
            if (cursor == null || cursor.getCount() == 0) {
                long rowId = db.insert(NAME, null, values);
                FLog.i("insertOrUpdate. row(" + rowId + ") is inserted, msisdn: " + msisdn, TAG);
            } else {
                FLog.e("Already Chat id and msisdn are available: " + msisdn + ", chatid: " + chatId, TAG);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
