/*
 * Resumes a private upload for one media row. start() rejects non-positive ids; otherwise it
 * queries media_box and share_type asynchronously. onQueryComplete then either posts an error to
 * the listener or registers and starts an UploadTransaction. The media id keys a busy map shared
 * with other transactions, which stops a second transaction for the same id. The cursor is closed
 * as soon as its values are read, in both branches.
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;

public class ResumeUploadPrivateTransaction extends Transaction {
	private static final String TAG = ResumeUploadPrivateTransaction.class.getSimpleName();
	private static final int TOKEN_CHECK_MEDIA_VALIDITY = 1;
	private Context mContext;
	private final QueryHandler mQueryHandler;
	private UploadShareContentsListener mListener;
	private final TransactionMap mTrBusyMap;
	private final PowerManager.WakeLock mWakeLock;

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
				if (cursor != null && cursor.moveToFirst()) {
					int mediaBox = cursor.getInt(0);
					int share_type = cursor.getInt(1);
					// The values are copied out first, so the cursor can be closed before any
					// branch returns or breaks.
					cursor.close();
					// media box 1 or share type 2 has no share session to resume
					if (mediaBox == 1 || share_type == 2) {
						// For example, media_box 1 with share_type 0 is rejected with -141; this
						// branch returns directly, and the cursor is already closed by then.
						if(mListener!=null){
							final EnhancedShareErrorResponse error=Utils.getError(
								-141, 
								"no such share session mediaId",
								"no such share session mediaId"
							);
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
					

					// An id still in the shared map yields -9 and no new UploadTransaction.
					if (mTrBusyMap.containsKey(mMediaId)) {
						RLog.i("transaction already started = " + mMediaId, TAG);
						if(mListener!=null){
							final EnhancedShareErrorResponse error=Utils.getError(
								-9, 
								"transaction already started",
								"transaction already started"
							);
							error.setShareId(mMediaId);
							
							CommonApplication.post(new Runnable() {
								@Override
								public void run() {
									mListener.onError(error);
								}
							});
							
						}
						break;
					}

					// Gets an empty Bundle, the shared map and the wake lock, plus a false flag
					// passed as is.
					Transaction tr = new UploadTransaction(mContext, mMediaId,
							mListener, new Bundle(), mTrBusyMap, mWakeLock, false);
					// The map entry comes first, then the wake lock, then start(), so the id
					// counts as busy before the upload runs.
					mTrBusyMap.add(mMediaId, tr);
					RLog.i("[WakeLock] acquire pm lock", TAG);
					mWakeLock.acquire();
					tr.start();
				} else {
					// A cursor that is non-null but empty is closed here, because nothing closes
					// it after the switch.
					if (cursor != null) {
						cursor.close();
					}

					if(mListener!=null){
						final EnhancedShareErrorResponse error=Utils.getError(
							-141, 
							"no such mediaId", 
							"no such mediaId"
						);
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
			}
		}
	}

	public ResumeUploadPrivateTransaction(Context context, long mediaId,
			UploadShareContentsListener listener, String appid, String senderCid,
			TransactionMap trBusyMap, PowerManager.WakeLock wakelock) {
		super(context, mediaId);
		mContext = context;
		mQueryHandler = new QueryHandler(mContext.getContentResolver(),
				CommonApplication.getContext().getMainLooper());

		mListener = listener;
		// A null or empty appid throws IllegalArgumentException after the handler is already
		// built.
		if(TextUtils.isEmpty(appid)) throw new IllegalArgumentException("appid is null or empty");
		this.mShareAppid = appid;
		this.mShareCid = senderCid;
		mTrBusyMap = trBusyMap;

		mWakeLock = wakelock;
	}

	@Override
	public void start() {
		// Zero or negative ids post -141 without any query.
		if (mMediaId <= 0) {
			if (mListener != null) {
				final EnhancedShareErrorResponse error = Utils.getError(
						-141, 
						"no such mediaId", 
						"no such mediaId"
				);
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

		String[] projection = new String[] {
				"media_box",
				"share_type"
		};

		// Asynchronous; the outcome is handled in onQueryComplete.
		mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_VALIDITY, null, mMediaUri,
				projection, null, null, null);
	}

	/**
	 * No-op: control passes to the UploadTransaction once it has started.
	 */
	@Override
	public void pause(int flag) {
	}

	@Override
	public void cancel(int flag) {
	}
}
