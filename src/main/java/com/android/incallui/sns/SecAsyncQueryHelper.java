/*
 * Forwards the result of each asynchronous content query to one listener that is held weakly, and
 * closes the cursor once the listener returns or when no listener is left.
 */
package com.android.incallui.sns;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.android.incallui.Log;

import java.lang.ref.WeakReference;

public class SecAsyncQueryHelper extends AsyncQueryHandler {
	
    /**
     * The cursor passed here is closed as soon as this call returns, so implementations must read
     * it during the call and must not keep it.
     */
    public interface QueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    /**
     * Held weakly so this helper does not keep the listener alive; once it has been collected,
     * later results are dropped and their cursors closed.
     */
    private WeakReference<QueryListener> mListener;

    public SecAsyncQueryHelper(ContentResolver cr) {
        super(cr);
    }

    public void setQueryListener(QueryListener listener) {
        if (listener == null) {
            mListener = null;
        } else {
            mListener = new WeakReference<QueryListener>(listener);
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Log.d(this, "onQueryComplete");
        QueryListener listener = null;
        if (mListener != null) {
            listener = mListener.get();
        }

        if (listener != null) {
            try {
                listener.onQueryComplete(token, cookie, cursor);
            } catch (Exception e) {
                Log.e(this, "error : " + e.toString());
            } finally {
                if (cursor != null) {
                    Log.d(this, "cursor closed", true);
                    cursor.close();
                }
            }
        } else if (cursor != null) {
            Log.d(this, "cursor closed", true);
            cursor.close();
        }
    }
}
