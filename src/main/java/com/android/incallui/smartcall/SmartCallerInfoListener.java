/*
 * Receives a query cursor, which may be null, along with its call id.
 */
package com.android.incallui.smartcall;

import android.database.Cursor;

public interface SmartCallerInfoListener {
    public void onResult(Cursor cursor, String callId);
}
