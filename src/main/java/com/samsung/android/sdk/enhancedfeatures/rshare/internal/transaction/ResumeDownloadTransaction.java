/*
 * Resumes a paused download for one media row. start() rejects non-positive ids; otherwise it
 * queries the row asynchronously, and onQueryComplete either reports an error to the listener or
 * hands off to a new DownloadTransaction. The busy map is keyed by media id and shared with other
 * transactions, so resuming an id that is already registered gets error -9 instead of a second
 * transaction. This class acquires the wake lock and passes it on to the DownloadTransaction.
 * pause and cancel do nothing, because this object only checks the row and launches the download.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;

public class ResumeDownloadTransaction extends Transaction {
    private static final String TAG = ResumeDownloadTransaction.class.getSimpleName();
    /**
     * Token passed to startQuery and matched in onQueryComplete; token2str maps it to a readable
     * name.
     */
    private static final int TOKEN_CHECK_MEDIA_VALIDITY = 1;
    private Context mContext;
    private final QueryHandler mQueryHandler;
    private DownloadContentsListener mListener;
    private final TransactionMap mTrBusyMap;
    private Bundle mUserData;
    private final PowerManager.WakeLock mWakeLock;

    /**
     * Completion side of the validity query; it reads the enclosing transaction's fields, which
     * the constructor has set by the time start() runs a query.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch(token) {
                case TOKEN_CHECK_MEDIA_VALIDITY:
                    // A null or empty cursor means the media URI matched no row, handled by the
                    // else branch with error -141.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column 0 is media_box, the first entry of the projection built in
                        // start().
                        int mediaBox = cursor.getInt(0);
                        // media box 2 has no download session to resume
                        if (mediaBox == 2) {
                            if (mListener != null) {
                                final EnhancedShareErrorResponse error = new EnhancedShareErrorResponse(
                                        -141,
                                        "no such download session mediaId"
                                        ,
                                        "no such download session mediaId"
                                        );
                                error.setShareId(mMediaId);
                                error.setUserData(mUserData);
                                
                                mListener.onError(error);
                            }
                            break;
                        }

                        // The shared map is checked before anything is created, so resuming an id
                        // whose transaction is still registered reports -9 and starts nothing.
                        if (mTrBusyMap.containsKey(mMediaId)) {
                            RLog.i("transaction already started = " + mMediaId, TAG);
                            if (mListener != null) {
                                final EnhancedShareErrorResponse error = new EnhancedShareErrorResponse(
                                        -9,
                                        "transaction already started",
                                        "transaction already started");
                                error.setShareId(mMediaId);
                                error.setUserData(mUserData);
                                
                                mListener.onError(error);
                            }
                            break;
                        }

                        // The listener, user data, busy map and wake lock are passed through
                        // unchanged; from here on the new DownloadTransaction carries out the
                        // download.
                        Transaction tr = new DownloadTransaction(mContext, null, mMediaId, mListener, mUserData, mTrBusyMap, mWakeLock);
                        // Registered before start() so that a resume arriving while this download
                        // runs hits the busy check above.
                        mTrBusyMap.add(mMediaId, tr);
                        RLog.i("[WakeLock] acquire pm lock", TAG);
                        // Acquired before the download begins, so the device stays awake while it
                        // starts.
                        mWakeLock.acquire();
                        tr.start();
                    } else {
                        
                        if (mListener != null) {
                            final EnhancedShareErrorResponse error = new EnhancedShareErrorResponse(
                                    -141,
                                    "no such  mediaId",
                                    "no such  mediaId");
                            error.setShareId(mMediaId);
                            error.setUserData(mUserData);
                            
                            mListener.onError(error);
                        }
                    }
                    break;
            }

            // Each break only leaves the switch, so the cursor is closed here on every path,
            // including the error branches.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public ResumeDownloadTransaction(Context context, long mediaId, DownloadContentsListener listener, String appid,
            String senderCid, TransactionMap trBusyMap, Bundle userData, PowerManager.WakeLock wakelock) {
        super(context, mediaId);
        mContext = context;
        // The handler is given the main looper of the application context from CommonApplication,
        // not the caller's thread.
        mQueryHandler =
                new QueryHandler(mContext.getContentResolver(), CommonApplication.getContext()
                        .getMainLooper());

        mListener = listener;
        // appid is checked after the handler and listener are set; a null or empty value throws
        // IllegalArgumentException.
        if (TextUtils.isEmpty(appid))
            throw new IllegalArgumentException("appid is null or empty");
        this.mShareAppid = appid;
        this.mShareCid = senderCid;
        this.mTrBusyMap = trBusyMap;
        this.mUserData = userData;

        this.mWakeLock = wakelock;
    }

    /**
     * Debug helper: for example, 1 gives TOKEN_CHECK_MEDIA_VALIDITY and 7 gives TOKEN_UNKNOWN (7).
     */
    public String token2str(int token) {
        String name = null;
        switch (token) {
            case TOKEN_CHECK_MEDIA_VALIDITY:
                name = "TOKEN_CHECK_MEDIA_VALIDITY";
                break;
            default:
                name = "TOKEN_UNKNOWN (" + token + ")";
                break;
        }
        return name;
    }

    @Override
    public void start() {
        // Ids of zero or below never reach the database; the -141 error is posted through
        // CommonApplication.post, so the listener is not invoked from inside start().
        if (mMediaId <= 0) {
            if (mListener != null) {
                final EnhancedShareErrorResponse error = new EnhancedShareErrorResponse(
                        -141,
                        "no such  mediaId",
                        "no such  mediaId");
                
                error.setShareId(mMediaId);
                error.setUserData(mUserData);
                
                CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(error);
                        }
                });
            }
            return;
        }

        String[] projection = new String[] {
            "media_box",
            "req_token"
        };

        // Asynchronous: start() returns at once, and the outcome arrives in onQueryComplete under
        // this token.
        mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_VALIDITY, null, mMediaUri, projection,
                null, null, null);
    }

    /**
     * Nothing to pause here; once launched, the DownloadTransaction in the busy map holds control.
     */
    @Override
    public void pause(int flag) {
    }

    @Override
    public void cancel(int flag) {
    }
}
