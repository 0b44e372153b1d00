package com.velroto.android.common.db.handler;

import android.database.Cursor;

/**
 * Turns the rows of a query into D.
 */
public interface CursorHandler<D> {
    D handle(Cursor cursor);
}
