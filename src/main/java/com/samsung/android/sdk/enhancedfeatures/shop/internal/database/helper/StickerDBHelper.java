/*
 * Reads and builds changes for the sticker_item table, which lists the stickers belonging to an
 * item. Queries go straight through a new ShopProvider, while writes come back as CustomCPO
 * operations for the caller to apply.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;

public class StickerDBHelper {

    /**
     * Returns every column (null projection) of all sticker rows for the item, with no sort order.
     * The caller owns the cursor and must close it.
     */
    public static Cursor getStickersByItemId(Context context, String item_id) {
        final String[] selectionArgs = new String[] { item_id };
        return new ShopProvider(context).query("sticker_item", null,
                "item_id=?", selectionArgs, null);
    }

    /**
     * Deletes every sticker of the item, not just one sticker.
     */
    public static CustomCPO removeStickerItem(String item_id) {
        CustomCPO.Builder builder = CustomCPO.newDelete("sticker_item");
        builder.withSelection("item_id =? ", new String[] { item_id });
        return builder.build();
    }

    /**
     * Leaves file_path NULL and sent_time at 0. A second insert of the same pair hits the UNIQUE
     * constraint.
     */
    public static CustomCPO saveStickerItem(String item_id, long sticker_id) {
        ContentValues value = new ContentValues();
        value.put("item_id", item_id);
        value.put("sticker_id", sticker_id);

        CustomCPO.Builder builder = CustomCPO.newInsert("sticker_item");
        return builder.withValues(value).build();
    }

    /**
     * This builds an update of the existing row with the same (item_id, sticker_id) pair.
     */
    public static CustomCPO updateStickerItem(String item_id, long sticker_id, String file_path) {
        // item_id and sticker_id are rewritten with the same values the selection matches on, so
        // the key stays the same and only file_path really changes.
        ContentValues value = new ContentValues();
        value.put("item_id", item_id);
        value.put("sticker_id", sticker_id);
        value.put("file_path", file_path);

        CustomCPO.Builder builder = CustomCPO.newUpdate("sticker_item");
        // sticker_id is bound as a string. SQLite applies the column's INTEGER affinity to it
        // before comparing, so a value of 42 matches the row stored as 42.
        builder.withSelection("item_id =? AND sticker_id =? ",
                new String[] { item_id, String.valueOf(sticker_id) });
        return builder.withValues(value).build();
    }
}
