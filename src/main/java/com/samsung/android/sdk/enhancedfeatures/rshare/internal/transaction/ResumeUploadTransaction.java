/*
 * Resumes a paused upload for one media row. start rejects a media id of zero or less, and
 * otherwise queries that row's media_box column asynchronously. The query callback either reports
 * an error or hands the work to a new UploadContentsPublicModeTransaction. The shared
 * TransactionMap acts as a busy registry keyed by media id, and the wake lock passed in is
 * acquired only when a new upload is launched. Every error goes to the listener through
 * CommonApplication.post, with the media id set as the share id.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;

public class ResumeUploadTransaction extends Transaction {

	private static final String TAG = ResumeUploadTransaction.class.getSimpleName();
	
	/**
	 * Query token that routes the media_box lookup result to its case in onQueryComplete.
	 */
	private static final int TOKEN_CHECK_MEDIA_VALIDITY = 1;
	
	private Context mContext;
	private final QueryHandler mQueryHandler;
	private UploadContentsListener mListener;
	private final TransactionMap mTrBusyMap;
	private final WakeLock mWakeLock;

	public ResumeUploadTransaction(Context context, long mediaId, final UploadContentsListener listener, String appid, String cid, final TransactionMap busyMap, final WakeLock wakelock) {
		super(context, mediaId);
		mContext = context;
		// The query handler is given the application's main looper rather than the caller's.
		mQueryHandler = new QueryHandler(mContext.getContentResolver(), CommonApplication.getContext().getMainLooper());
		mListener = listener;
        // The check runs after the query handler is built, so an empty or null appid throws
        // IllegalArgumentException from the constructor and no transaction is returned.
        if (TextUtils.isEmpty(appid)) {
            throw new IllegalArgumentException("appid is null or empty");
        }
		mShareAppid = appid;
		mShareCid = cid;
		mTrBusyMap = busyMap;
		mWakeLock = wakelock;
	}

	@Override
	public void start() {
		// A media id of zero or less is reported as -141 and no query is issued. With a null
		// listener the call simply returns.
		if( 0 >= mMediaId ) {
		    if (mListener != null) {
		        final EnhancedShareErrorResponse error = Utils.getError(-141, "no such mediaId", "no such mediaId");
		        error.setShareId(mMediaId);
                CommonApplication.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mListener.onError(error);
                    }
                });
		    }
			return;
		}

		String[] columns = new String[] { "media_box" };

		// Only the media_box column is read; mMediaUri is the media content URI with mMediaId
		// appended by the Transaction constructor.
		mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_VALIDITY, null, mMediaUri, columns, null, null, null);
	}

	/**
	 * Gives a readable name for a query token: for example 1 gives "TOKEN_CHECK_MEDIA_VALIDITY"
	 * and 7 gives "TOKEN_UNKNOWN (7)".
	 */
	public String token2str(int token) {
		String tmp;
		switch (token) {
		case TOKEN_CHECK_MEDIA_VALIDITY:
			tmp = "TOKEN_CHECK_MEDIA_VALIDITY";
			break;
		default:
		    tmp = "TOKEN_UNKNOWN" + " (" + token + ")";
        }
        return tmp;
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            switch (token) {
				case TOKEN_CHECK_MEDIA_VALIDITY:
					// A missing row lands in the outer else and is reported as -141 "no such
					// mediaId".
					if (cursor != null && cursor.moveToFirst()) {
						// A media_box value of 1 is reported as -141 "no such upload session". Any
						// other value goes on to the busy check, where an id already in the busy
						// map yields -9 instead of a second transaction.
						if (cursor.getInt(0) == 1) {
						    
						    if (mListener != null) {
                                final EnhancedShareErrorResponse error = Utils.getError(-141, "no such upload session mediaId", "no such upload session mediaId");
                                error.setShareId(mMediaId);
                                CommonApplication.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        mListener.onError(error);
                                    }
                                });
                            }
						} else if (mTrBusyMap.containsKey(mMediaId)) {
							RLog.i("transaction already started = " + mMediaId, TAG);
							
                            if (mListener != null) {
                                final EnhancedShareErrorResponse error = Utils.getError(-9, "transaction already started", "transaction already started");
                                error.setShareId(mMediaId);
                                CommonApplication.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        mListener.onError(error);
                                    }
                                });
                            }
						} else {
							// The new upload gets an empty Bundle and is passed the same listener,
							// busy map and wake lock.
							Bundle bundle = new Bundle();
							Transaction trRef = new UploadContentsPublicModeTransaction(mContext, mMediaId, mListener, bundle, mTrBusyMap, mWakeLock);
							// Registering before start means a resume for the same id whose query
							// completes later finds it busy and gets -9.
							mTrBusyMap.add(mMediaId, trRef);
							RLog.i("[WakeLock] acquire pm lock", TAG);
							// Acquired just before start; nothing in this class releases the lock.
							mWakeLock.acquire();
							trRef.start();
						}
					} else {
					    if (mListener != null) {
					        final EnhancedShareErrorResponse error = Utils.getError(-141, "no such mediaId", "no such mediaId");
					        error.setShareId(mMediaId);
	                        CommonApplication.post(new Runnable() {
	                            
	                            @Override
	                            public void run() {
	                                mListener.onError(error);
	                            }
	                        });
					    }
					}
					break;
				default:
					break;
			}
			// The cursor is closed for every token, on the error paths too, after its values are
			// read.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

}
