/*
 * Builds CustomCPO insert, update and delete operations on the contents_list table, plus JSON
 * helpers for its extras column. Each method only assembles ContentValues and a selection and
 * returns the built operation, leaving the caller to run it. Rows are matched by item_id. The
 * install column marks state: 0 means not installed, and a UTC millisecond timestamp means
 * installed.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper;

import android.content.ContentValues;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.ssf.shop.io.ItemList;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItemDBHelper {
    private static final String TAG = DownloadItemDBHelper.class.getSimpleName();

    /**
     * Holds the values that decodeExtras parses from the extras JSON.
     */
    public static class ItemlistExtras {

        private String thumburl;
        private int count;

        public String getThumnurl() {
            return thumburl;
        }

        public int getCount() {
            return count;
        }

        public void setThumburl(String value) {
            this.thumburl = value;
        }

        public void setCount(int value) {
            this.count = value;
        }
    }

    /**
     * getInt throws JSONException when "count" is missing; a missing "thumbnurl" leaves thumburl
     * null. A null or malformed string also throws.
     */
    public static ItemlistExtras decodeExtras(String extrasStr)
            throws JSONException {
        ItemlistExtras extra = new ItemlistExtras();
        JSONObject extras = new JSONObject(extrasStr);
        extra.setThumburl(extras.optString("thumbnurl", null));
        extra.setCount(extras.getInt("count"));
        return extra;
    }

    /**
     * Writes count and filesize from the item, and saveItemList stores the result as text in the
     * extras column.
     */
    public static JSONObject encodeExtras(ItemList item) throws JSONException {
        JSONObject extras = new JSONObject();
        extras.put("count", item.count);
        extras.put("filesize", item.filesize);
        return extras;
    }

    /**
     * Deletes every contents_list row whose install is 0. These are rows saved by saveItemList and
     * never installed, or rows reset by resetInstall.
     */
    public static CustomCPO removeUninstalledItem() {
        ShopLog.i("removeUninstalledItem. ", TAG);
        final String selection = "install=?";
        String[] selectionArgs = new String[] { "0" };

        CustomCPO.Builder builder = CustomCPO.newDelete("contents_list");
        builder.withSelection(selection, selectionArgs);
        return builder.build();
    }

    /**
     * Returns matching rows to the uninstalled state. install goes to 0 so removeUninstalledItem
     * will delete them, local_version goes back to its default of 1, and file_path becomes empty.
     * Every row with this item_id matches, whatever its content_type.
     */
    public static CustomCPO resetInstall(String item_id) {
        ShopLog.i("resetInstall. ", TAG);

        ContentValues value = new ContentValues();
        CustomCPO.Builder builder = CustomCPO.newUpdate("contents_list");
        value.put("install", 0);
        value.put("local_version", 1);
        value.put("file_path", "");

        final String selection = "item_id=?";
        String[] selectionArgs = new String[] { item_id };
        return builder.withValues(value).withSelection(selection, selectionArgs).build();
    }

    public static CustomCPO saveInstallItem(ItemType type, String item_id, long expirytime,
            long version, String filePath) {
        ShopLog.i("saveItem : " + item_id, TAG);
        ContentValues value = new ContentValues();

        // Epoch milliseconds do not depend on time zone, so this is the current time. It is stored
        // as text in the INTEGER install column, and SQLite's type affinity turns it back into an
        // integer.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // This is a plain insert, so an existing row with the same content_type and item_id would
        // conflict with the UNIQUE constraint. updateInstallItem covers rows that already exist.
        CustomCPO.Builder builder = CustomCPO.newInsert("contents_list");
        value.put("item_id", item_id);
        value.put("content_type", type.getValue());
        value.put("display_startdate", System.currentTimeMillis());
        value.put("install", String.valueOf(cal.getTimeInMillis()));
        value.put("expirytime", expirytime);
        value.put("local_version", version);
        value.put("file_path", filePath);
        return builder.withValues(value).build();
    }

    /**
     * Stores catalog data for an item that is not yet installed. install keeps its default of 0
     * and local_version keeps 1, while latest_version takes the item's version.
     */
    public static CustomCPO saveItemList(ItemList itemList) throws JSONException {
        ShopLog.i("saveItemList. ", TAG);
        ContentValues value = new ContentValues();
        JSONObject extras = null;
        CustomCPO.Builder builder = CustomCPO.newInsert("contents_list");
        value.put("item_id", itemList.itemid);
        // Only the first title entry is kept, and a null or empty list leaves title NULL.
        if (null != itemList.title && !itemList.title.isEmpty()) {
            value.put("title", itemList.title.get(0).value);
        }
        value.put("panel_url", itemList.panelurl);
        value.put("expirytime", itemList.expirytime);
        value.put("display_startdate", System.currentTimeMillis());
        value.put("latest_version", itemList.version);
        extras = encodeExtras(itemList);
        value.put("extras", extras.toString());
        return builder.withValues(value).build();
    }

    /**
     * Marks an existing item as installed. For every row with this item_id it refreshes
     * content_type, sets install to the current UTC milliseconds, and updates the expiry, local
     * version and path.
     */
    public static CustomCPO updateInstallItem(ItemType type, String item_id, long expirytime,
            long localVersion, String file_path) {
        ShopLog.i("updateInstallItem. ", TAG);

        ContentValues value = new ContentValues();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        CustomCPO.Builder builder = CustomCPO.newUpdate("contents_list");
        value.put("content_type", type.getValue());
        value.put("install", String.valueOf(cal.getTimeInMillis()));
        value.put("expirytime", expirytime);
        value.put("local_version", localVersion);
        value.put("file_path", file_path);

        final String selection = "item_id=?";
        String[] selectionArgs = new String[] { item_id };
        return builder.withValues(value).withSelection(selection, selectionArgs).build();
    }

    /**
     * Changes only content_type and file_path, so install state, versions and expiry stay as they
     * are.
     */
    public static CustomCPO updateInstallItemPanel(ItemType type, String item_id, String panelPath) {
        ShopLog.i("updateInstallItemPanel. ", TAG);
        ContentValues value = new ContentValues();
        CustomCPO.Builder builder = CustomCPO.newUpdate("contents_list");
        value.put("content_type", type.getValue());
        value.put("file_path", panelPath);

        String[] selectionArgs = new String[] { item_id };
        return builder.withValues(value).withSelection("item_id=?", selectionArgs).build();
    }
}
