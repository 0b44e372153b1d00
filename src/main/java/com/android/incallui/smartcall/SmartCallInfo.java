/*
 * Holds the lookup result for one phone number as public string fields, and builds one from the
 * first row of a Cursor. Each field starts null and is filled only when the cursor has a column
 * with exactly the field's name, so columns can be present in any subset and order. A null cursor
 * yields null, while an empty cursor yields an object with every field null. Only the first row is
 * read, and the method moves the cursor but does not close it, so the caller keeps ownership.
 */
package com.android.incallui.smartcall;

import android.database.Cursor;
import android.util.Log;

/**
 * Plain data holder with no checks: every field is a nullable String, codes included, and callers
 * read and write the fields directly.
 */
public class SmartCallInfo {
    private static final String TAG = "SmartCallInfo";

    public String phoneNumber;
    public String name;
    public String imageUrl;
    public String imageUri;

    // for Reputation
    public String reputationTypeCode;
    /**
     * Category code kept as the string read from the cursor, not parsed into a number.
     */
    public String reputationCategoryCode;

    public String managerMessage;

    // for contentProvider
    public String contentProviderId;
    public String contentProviderName;
    public String contentProviderUrl;
    public String contentProviderImageUrl;

    // for address
    public String addressCity;
    public String addressState;
    public String addressCountry;
    /**
     * Filled from its own column and not built from the city, state and country fields.
     */
    public String addressDisplayLocation;

    public String reputationCategoryName;

    // hiya
    public String entityType;
    public String businessText;
    public String extraText;
    public String profileTag;

    /**
     * Returns null only for a null cursor; every other input gives a new object, even when no
     * column or row matches.
     */
    public static SmartCallInfo getSmartCallInfo(Cursor cursor) {
        SmartCallInfo info = new SmartCallInfo();
        // Each assignment repeats Java's default for a new object, so every field is null before
        // any column is read.
        info.phoneNumber = null;
        info.name = null;
        info.imageUrl = null;
        info.imageUri = null;

        info.reputationTypeCode = null;
        info.reputationCategoryCode = null;

        info.managerMessage = null;

        info.contentProviderName = null;
        info.contentProviderUrl = null;
        info.contentProviderImageUrl = null;

        info.addressCity = null;
        info.addressState = null;
        info.addressCountry = null;
        info.addressDisplayLocation = null;

        info.reputationCategoryName = null;

        info.entityType = null;
        info.businessText = null;
        info.extraText = null;

        info.contentProviderId = null;
        info.profileTag = null;

        if (cursor != null) {
            int columnIndex;

            // moveToFirst is false for an empty cursor, which leaves all fields null; rows after
            // the first are never visited.
            if (cursor.moveToFirst()) {
                Log.v(TAG, "cursor != null && cursor.moveToFirst()");

                // getColumnIndex gives -1 for a name the cursor lacks, so each check keeps a
                // missing column from being read and leaves the field null.
                columnIndex = cursor.getColumnIndex("phoneNumber");
                if (columnIndex != -1) {
                    // getString may itself return null for a SQL NULL value, so a present column
                    // can still leave the field null.
                    info.phoneNumber = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("name");
                if (columnIndex != -1) {
                    info.name = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("imageUrl");
                if (columnIndex != -1) {
                    info.imageUrl = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("reputationTypeCode");
                if (columnIndex != -1) {
                    info.reputationTypeCode = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("reputationCategoryCode");
                if (columnIndex != -1) {
                    info.reputationCategoryCode = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("managerMessage");
                if (columnIndex != -1) {
                    info.managerMessage = cursor.getString(columnIndex);
                }

                // Content Provider information
                columnIndex = cursor.getColumnIndex("contentProviderId");
                if (columnIndex != -1) {
                    info.contentProviderId = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("contentProviderName");
                if (columnIndex != -1) {
                    info.contentProviderName = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("contentProviderUrl");
                if (columnIndex != -1) {
                    info.contentProviderUrl = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("contentProviderImageUrl");
                if (columnIndex != -1) {
                    info.contentProviderImageUrl = cursor.getString(columnIndex);
                }

                // Address information
                columnIndex = cursor.getColumnIndex("addressCity");
                if (columnIndex != -1) {
                    info.addressCity = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("addressState");
                if (columnIndex != -1) {
                    info.addressState = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("addressCountry");
                if (columnIndex != -1) {
                    info.addressCountry = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("addressDisplayLocation");
                if (columnIndex != -1) {
                    info.addressDisplayLocation = cursor.getString(columnIndex);
                }

                // Category name
                columnIndex = cursor.getColumnIndex("reputationCategoryName");
                if (columnIndex != -1) {
                    info.reputationCategoryName = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("entityType");
                if (columnIndex != -1) {
                    info.entityType = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("businessText");
                if (columnIndex != -1) {
                    info.businessText = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("extraText");
                if (columnIndex != -1) {
                    info.extraText = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("profileTag");
                if (columnIndex != -1) {
                    info.profileTag = cursor.getString(columnIndex);
                }
            }

            // Logged whenever a cursor was given, whether or not it had a row.
            Log.v(TAG, "getSmartCallInfo" + info.toString());
        } else {
            // A null cursor is reported as a null result, so callers must check before reading
            // fields.
            info = null;
        }

        return info;
    }

    @Override
    public String toString() {
        return null;
    }
}
