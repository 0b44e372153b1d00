/*
 * Base for rows kept through a ContentResolver. Each subclass supplies the table Uri and the
 * column values, and insert, update and delete here send them to that Uri. Update and delete
 * target the single row whose _ID equals id, so id must be set, for example from a loaded row,
 * before calling them. Each operation logs and returns 0 or null when the resolver throws
 * IllegalArgumentException.
 */
package com.android.incallui.agif.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.incallui.log.InCallUILog;

public abstract class AgifAbstractDataModel {
    private static final String TAG = "AgifAbstractDataModel";

    protected int id;
    /**
     * Filled while this base class is being constructed, so createUriInfo runs before any subclass
     * field initializers and sees those fields at their default values.
     */
    protected Uri mUri = createUriInfo();

    protected abstract Uri createUriInfo();
    protected abstract ContentValues createContentValue();

    public int delete(Context context) {
        int deleted;
        ContentResolver resolver = context.getContentResolver();
        try {
            deleted = resolver.delete(mUri, "_ID=" + getId(), null);
        } catch (IllegalArgumentException iae) {
            InCallUILog.e(TAG, "DB delete is failed- " + iae.getMessage());
            return 0;
        }
        Log.i(TAG, "delete: deleted-" + deleted + " this-" + this.toString());
        return deleted;
    }

    public int getId() {
        return this.id;
    }

    public Uri insert(Context context) {
        Uri retUri;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = createContentValue();

        try {
            retUri = resolver.insert(mUri, values);
        } catch (IllegalArgumentException iae) {
            InCallUILog.e(TAG, "DB insert is failed- " + iae.getMessage());
            return null;
        }
        Log.i(TAG, "insert: uri-" + retUri + " this-" + this.toString());
        return retUri;
    }

    /**
     * Returns this so the call can be chained with subclass setters.
     */
    public AgifAbstractDataModel setId(int id) {
        this.id = id;
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + " id-" + this.id;
    }

    public int update(Context context) {
        int updated;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = createContentValue();
        try {
            updated = resolver.update(mUri, values, "_ID=" + getId(), null);
        } catch (IllegalArgumentException iae) {
            InCallUILog.e(TAG, "DB update is failed- " + iae.getMessage());
            return 0;
        }
        Log.i(TAG, "update: updated-" + updated + " this-" + this.toString());
        return updated;
    }
}
