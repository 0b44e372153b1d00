/*
 * Holds one sticker-order record (package name, content name, the two tray icons as raw bytes and
 * as decoded bitmaps, a preload flag, an install type, an order and a date) and converts it to and
 * from storage. Static factories build a record from an order-table cursor, a package cursor, a
 * sticker-center cursor or a recommended sticker. createContentValue and createUriInfo write the
 * record back to the sticker-order content URI. Setting either icon's bytes decodes its bitmap at
 * once under that icon's lock and recycles the previous bitmap. The AsBitmap getters decode again
 * only when the cached bitmap is missing or recycled.
 */
package com.android.incallui.agif.stickerorder.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.model.AgifAbstractDataModel;
import com.android.incallui.agif.recommendsticker.model.RecommendSticker;

import java.util.Comparator;

public class AgifOrderInfo extends AgifAbstractDataModel {
    /**
     * Sorts larger order values first: compare(order 3, order 7) returns 7 - 3 = 4, so the record
     * with order 7 comes before the one with order 3.
     */
    public static Comparator ORDER_COMPARATOR = new Comparator<AgifOrderInfo>() {
        @Override
        public int compare(AgifOrderInfo left, AgifOrderInfo right) {
            return right.getOrder() - left.getOrder();
        }
    };

    /**
     * Reads the current row of the order table, looking each column up by name with
     * getColumnIndex.
     */
    public static AgifOrderInfo fromOrderCursor(Cursor cursor) {

        String packageName = getCursorString(cursor, "package_name");

        // entries stored under the in-call UI package are keyed by their content name
        if (AgifConstant.INCALLUI_PACKAGE_NAME.equalsIgnoreCase(packageName)) {
            // For such rows the package name and the content name end up holding the same value.
            packageName = getCursorString(cursor, "content_name");
        }

        String contentName = getCursorString(cursor, "content_name");

        // Each array is a private copy, and the setters in the chain below decode it at once, so
        // building the record also builds both bitmaps.
        byte[] trayIconOn = getCursorBlob(cursor, "tray_icon_on");
        byte[] trayIconOff = getCursorBlob(cursor, "tray_icon_off");

        // Preload is stored as text, so any value other than "TRUE" in any letter case, including
        // null, reads as false.
        boolean isPreload = "TRUE".equalsIgnoreCase(getCursorString(cursor,
                "preloaded"));

        String installType = getCursorString(cursor, "install_type");

        int order = getCursorInt(cursor, "package_order");

        long date = cursor.getLong(cursor.getColumnIndex("date"));

        AgifOrderInfo orderInfo = new AgifOrderInfo().setPackageName(packageName)
                .setContentName(contentName).setTrayIconOn(trayIconOn).setTrayIconOff(trayIconOff)
                .setPreload(isPreload).setInstallType(installType).setOrder(order).setDate(date);

        // The id is set on the inherited field after the chain has finished.
        int id = getCursorInt(cursor, "_ID");

        orderInfo.setId(id);

        return orderInfo;
    }

    /**
     * Builds a record from a package-table row, composing the content name as artist + "_" +
     * title. For example, artist "A" and title "B" give "A_B", and a null part becomes the text
     * "null". The install type is fixed to "PRELOAD", and the order is not read, so it stays 0.
     */
    public static AgifOrderInfo fromPackageCursor(Cursor cursor) {
        String packageName = getCursorString(cursor, "package_name");

        String title = getCursorString(cursor, "title");
        String artist = getCursorString(cursor, "artist");
        String contentName = artist + "_" + title;

        byte[] trayIconOn = getCursorBlob(cursor, "tray_icon_on");
        byte[] trayIconOff = getCursorBlob(cursor, "tray_icon_off");

        boolean isPreload = "TRUE".equalsIgnoreCase(getCursorString(cursor,
                "preloaded"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));

        AgifOrderInfo orderInfo = new AgifOrderInfo().setPackageName(packageName)
                .setContentName(contentName).setTrayIconOn(trayIconOn).setTrayIconOff(trayIconOff)
                .setPreload(isPreload).setInstallType("PRELOAD").setDate(date);

        int id = getCursorInt(cursor, "_ID");

        orderInfo.setId(id);

        return orderInfo;
    }

    /**
     * Neither icon is set, so both icon arrays and bitmaps stay null. The order and id keep their
     * defaults.
     */
    public static AgifOrderInfo fromRecommendSticker(RecommendSticker recommendSticker) {
        String packageName = recommendSticker.getAppID();
        String adTitle = recommendSticker.getProductName();

        AgifOrderInfo orderInfo = new AgifOrderInfo().setPackageName(packageName)
                .setContentName(adTitle).setPreload(false).setInstallType("STUB")
                .setDate(recommendSticker.getDate());

        return orderInfo;
    }

    /**
     * Sticker-center rows use upper-case column names. Install type, order and date are not read,
     * so they stay null, 0 and 0.
     */
    public static AgifOrderInfo fromStickerCenterCursor(Cursor cursor) {
        String packageName = getCursorString(cursor, "PKG_NAME");
        String contentName = getCursorString(cursor, "CONTENT_NAME");

        if (contentName == null) {
            // Only a null content name is replaced; an empty one is kept.
            contentName = "UNKNOWN";
        }
        byte[] trayIconOn = getCursorBlob(cursor, "TRAY_ON_IMAGE");
        byte[] trayIconOff = getCursorBlob(cursor, "TRAY_OFF_IMAGE");

        AgifOrderInfo orderInfo = new AgifOrderInfo().setPackageName(packageName)
                .setContentName(contentName).setTrayIconOn(trayIconOn).setTrayIconOff(trayIconOff)
                .setPreload(false);
        return orderInfo;
    }

    /**
     * Returns a copy of the blob, so the record does not share the array the cursor returned; a
     * null blob stays null.
     */
    private static byte[] getCursorBlob(Cursor cursor, String columnName) {
        byte[] data = cursor.getBlob(cursor.getColumnIndex(columnName));
        if (data != null) {
            data = data.clone();
        }
        return data;
    }

    private static int getCursorInt(Cursor cursor, String columnName) {
        return new Integer(cursor.getInt(cursor.getColumnIndex(columnName)));
    }

    private static String getCursorString(Cursor cursor, String columnName) {
        String res = cursor.getString(cursor.getColumnIndex(columnName));
        if (res != null) {
            res = new String(res);
        }
        return res;
    }

    private String contentName;
    private long date;

    private String installType;

    private boolean isPreload;
    private int order;

    private String packageName;
    private byte[] trayIconOff;
    /**
     * Cached decode of trayIconOff; it is replaced under trayIconOffLock.
     */
    private Bitmap trayIconOffAsBitmap;

    private byte[] trayIconOn;

    private Bitmap trayIconOnAsBitmap;

    /**
     * Each icon has its own lock, so decoding one icon does not wait on the other.
     */
    private Object trayIconOnLock = new Object();

    private Object trayIconOffLock = new Object();

    protected AgifOrderInfo() {
    }

    @Override
    protected ContentValues createContentValue() {

        // Uses the same column names that fromOrderCursor reads. For a row whose package was
        // replaced by its content name, the content name is what gets written back as
        // package_name.
        ContentValues values = new ContentValues();
        values.put("package_name", this.getPackageName());
        values.put("content_name", this.getContentName());
        values.put("tray_icon_on", this.getTrayIconOn());
        values.put("tray_icon_off", this.getTrayIconOff());
        values.put("package_order", this.getOrder());
        values.put("date", this.getDate());

        // Written as text to match the case-insensitive comparison used when reading.
        values.put("preloaded", isPreload() ? "TRUE"
                : "FALSE");
        values.put("install_type", this.getInstallType());
        return values;
    }

    @Override
    protected Uri createUriInfo() {
        return AgifConstant.Uris.CONTENT_URI_STICKER_ORDER;
    }

    public String getContentName() {
        return this.contentName;
    }

    public long getDate() {
        return this.date;
    }

    public String getInstallType() {
        return this.installType;
    }

    public int getOrder() {
        return this.order;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public byte[] getTrayIconOff() {
        return trayIconOff;
    }

    public Bitmap getTrayIconOffAsBitmap() {
        // The first check skips the lock when a usable bitmap is cached. The second check, inside
        // the lock, stops a thread from decoding again after another thread has just done so. A
        // bitmap recycled elsewhere is decoded again from trayIconOff.
        if (trayIconOffAsBitmap == null || trayIconOffAsBitmap.isRecycled()) {
            synchronized (trayIconOffLock) {
                if (trayIconOffAsBitmap == null || trayIconOffAsBitmap.isRecycled()) {
                    trayIconOffAsBitmap = BitmapFactory.decodeByteArray(trayIconOff, 0,
                            trayIconOff.length);
                }
            }
        }
        return trayIconOffAsBitmap;
    }

    public byte[] getTrayIconOn() {
        return this.trayIconOn;
    }

    public Bitmap getTrayIconOnAsBitmap() {
        if (trayIconOnAsBitmap == null || trayIconOnAsBitmap.isRecycled()) {
            synchronized (trayIconOnLock) {
                if (trayIconOnAsBitmap == null || trayIconOnAsBitmap.isRecycled()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    trayIconOnAsBitmap = BitmapFactory.decodeByteArray(trayIconOn, 0,
                            trayIconOn.length, opts);
                }
            }
        }
        return trayIconOnAsBitmap;
    }

    public boolean isPreload() {
        return this.isPreload;
    }

    public AgifOrderInfo setContentName(String adTitle) {
        this.contentName = adTitle;
        return this;
    }

    public AgifOrderInfo setDate(long date) {
        this.date = date;
        return this;
    }

    public AgifOrderInfo setInstallType(String installType) {
        this.installType = installType;
        return this;
    }

    public AgifOrderInfo setOrder(int order) {
        this.order = order;
        return this;
    }

    public AgifOrderInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public AgifOrderInfo setPreload(boolean isPreload) {
        this.isPreload = isPreload;
        return this;
    }

    /**
     * When the bytes are null, only the array is cleared and the previously decoded bitmap stays
     * cached.
     */
    public AgifOrderInfo setTrayIconOff(byte[] trayIconOff) {
        this.trayIconOff = trayIconOff;
        if (trayIconOff != null) {
            // decode the new icon, then recycle the previous bitmap
            synchronized (trayIconOffLock) {
                // The old bitmap is recycled only after the new one has been assigned, so the
                // field is never left pointing at a recycled bitmap.
                Bitmap old = this.trayIconOffAsBitmap;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                this.trayIconOffAsBitmap = BitmapFactory.decodeByteArray(trayIconOff, 0,
                        trayIconOff.length, opts);
                if (old != null) {
                    old.recycle();
                }
            }
        }
        return this;
    }

    public AgifOrderInfo setTrayIconOn(byte[] trayIconOn) {
        this.trayIconOn = trayIconOn;
        if (trayIconOn != null) {
            // decode the new icon, then recycle the previous bitmap
            synchronized (trayIconOnLock) {
                Bitmap old = this.trayIconOnAsBitmap;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                this.trayIconOnAsBitmap = BitmapFactory.decodeByteArray(trayIconOn, 0,
                        trayIconOn.length, opts);
                if (old != null) {
                    old.recycle();
                }
            }
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append(super.toString());
        result.append(" packageName-").append(this.packageName);
        result.append(" contentName-").append(this.contentName);
        // Logs only the icon sizes in bytes, not their contents.
        result.append(" trayIconOn-").append(
                (trayIconOn == null) ? "null" : trayIconOn.length);
        result.append(" trayIconOff-").append(
                (trayIconOff == null) ? "null" : trayIconOff.length);
        result.append(" trayIconOnAsBitmap-").append(
                (trayIconOnAsBitmap == null) ? "null" : trayIconOnAsBitmap.getByteCount());
        result.append(" trayIconOffAsBitmap-").append(
                (trayIconOffAsBitmap == null) ? "null" : trayIconOffAsBitmap.getByteCount());
        result.append(" isPreload-").append(this.isPreload);
        result.append(" installType-").append(this.installType);
        result.append(" order-").append(this.order);
        result.append(" date-").append(this.date);

        return result.toString();
    }

    /**
     * Refreshes this record in place from a sticker-center row. Unlike fromStickerCenterCursor, a
     * null content name is stored as null rather than "UNKNOWN". Null icon bytes leave the earlier
     * bitmaps cached, as the setters do.
     */
    public AgifOrderInfo updateFromStickerCenterCursor(Cursor cursor) {
        String packageName = getCursorString(cursor, "PKG_NAME");
        String contentName = getCursorString(cursor, "CONTENT_NAME");
        byte[] trayIconOn = getCursorBlob(cursor, "TRAY_ON_IMAGE");
        byte[] trayIconOff = getCursorBlob(cursor, "TRAY_OFF_IMAGE");

        this.setPackageName(packageName).setContentName(contentName).setTrayIconOn(trayIconOn)
                .setTrayIconOff(trayIconOff).setPreload(false);

        return this;
    }
}
