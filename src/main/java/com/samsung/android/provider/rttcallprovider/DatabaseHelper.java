/*
 * Creates and versions a SQLite database holding a logs table and a history table, and inserts
 * rows into them from LogEntry and ChatMessage2 objects. Each insert first calls
 * getWritableDatabase, so the schema in onCreate is built the first time any insert or provider
 * request opens the database.
 */
package com.samsung.android.provider.rttcallprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // The schema version is 1; opening the file with a higher version runs onUpgrade.
        super(context, "rtt_chat_history_db.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE logs (log_id INTEGER PRIMARY KEY, log_time INTEGER )");
        sqLiteDatabase.execSQL("CREATE TABLE history(history_id INTEGER PRIMARY KEY,history_is_me INTEGER,history_msg TEXT, log_history_time INTEGER, history_time TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersoin, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS logs");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS history");
        // Dropping both tables before recreating them means an upgrade discards every stored log
        // and message rather than migrating them.
        onCreate(sqLiteDatabase);
    }

    public void insertMessage(ChatMessage2 message) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Puts the boolean from isMe(), so only a ChatMessage2 whose isMe field is 1 is recorded
        // as true.
        contentValues.put("history_is_me", message.isMe());
        contentValues.put("history_msg", message.getMessage());
        contentValues.put("log_history_time", message.getLogTime());
        contentValues.put("history_time", message.getHistoryTime());
        // The row id returned by insert, or -1 on failure, is ignored; history_id is left for
        // SQLite to assign.
        db.insert("history", null, contentValues);
    }

    public void insertLog(LogEntry logEntry) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("log_time", logEntry.getLogTime());
        db.insert("logs", null, contentValues);
    }

    @Override
    public void close() {
        getWritableDatabase().close();
    }
}
