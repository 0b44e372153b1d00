/*
 * Stands in for the sticker centre app's provider (authority
 * com.samsung.android.stickercenter.provider), which holds the sticker packs that the app has
 * installed. A small working replacement: sticker/TypeA/* lists the packs (PKG_NAME,
 * CONTENT_NAME "artist_title", TRAY_ON_IMAGE, TRAY_OFF_IMAGE), sticker/TypeA/PACKAGE/* the
 * stickers of one pack (file_name), and sticker/TypeA/PACKAGE/LG/#FILE_NAME opens a sticker's
 * file. install() keeps a pack as the sticker centre does once it has installed one.
 */
package com.samsung.android.stickercenter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StickerCenterProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.stickercenter.provider";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE packs (PKG_NAME TEXT PRIMARY KEY, CONTENT_NAME TEXT,"
                + " TRAY_ON_IMAGE BLOB, TRAY_OFF_IMAGE BLOB)");
        mDb.execSQL("CREATE TABLE stickers (_id INTEGER PRIMARY KEY AUTOINCREMENT, PKG_NAME TEXT,"
                + " file_name TEXT, _data TEXT)");
        return true;
    }

    /** Keeps an installed pack: its tray icons and its stickers (file name -> GIF), in order. */
    public void install(String packageName, String contentName, byte[] trayOn, byte[] trayOff,
            Map<String, byte[]> stickers) throws IOException {
        ContentValues pack = new ContentValues();
        pack.put("PKG_NAME", packageName);
        pack.put("CONTENT_NAME", contentName);
        pack.put("TRAY_ON_IMAGE", trayOn);
        pack.put("TRAY_OFF_IMAGE", trayOff);
        mDb.replace("packs", null, pack);
        mDb.delete("stickers", "PKG_NAME = ?", new String[] {packageName});
        File dir = new File(getContext().getDir("stickercenter", 0), packageName);
        dir.mkdirs();
        for (Map.Entry<String, byte[]> sticker : stickers.entrySet()) {
            File file = new File(dir, sticker.getKey());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(sticker.getValue());
            }
            ContentValues row = new ContentValues();
            row.put("PKG_NAME", packageName);
            row.put("file_name", sticker.getKey());
            row.put("_data", file.getPath());
            mDb.insert("stickers", null, row);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3) {  // sticker/TypeA/*: the packs
            return mDb.query("packs", projection, selection, args, null, null, sortOrder);
        }
        // sticker/TypeA/PACKAGE/*, or one sticker: sticker/TypeA/PACKAGE/LG/#FILE_NAME
        List<String> whereArgs = new ArrayList<>(List.of(path.get(2)));
        String where = "PKG_NAME = ?";
        if (uri.getFragment() != null) {
            where += " AND file_name = ?";
            whereArgs.add(uri.getFragment());
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            whereArgs.addAll(Arrays.asList(args));
        }
        return mDb.query("stickers", projection, where, whereArgs.toArray(new String[0]), null,
                null, sortOrder != null ? sortOrder : "_id");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the sticker centre installs packs itself");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("the sticker centre deletes packs itself");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the sticker centre updates packs itself");
    }
}
