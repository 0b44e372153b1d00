package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.database.Cursor;

/**
 * Common base of the contacts-provider and agent-database query helpers.
 */
public class QueryHelper {

    /**
     * Closes the cursor if there is one and it is still open.
     */
    protected static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
