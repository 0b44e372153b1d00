/*
 * Resumes a file share for one media row. start() rejects non-positive ids; otherwise it queries
 * media_box and share_type asynchronously. onQueryComplete then either posts an error to the
 * UploadShareContentsListener or registers and starts a FileShareTransaction. The busy map is
 * keyed by media id and shared with other transactions, and it blocks a second live transaction
 * for the same id. Every error here is delivered through CommonApplication.post rather than called
 * inline.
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

public class ResumeShareTransaction extends Transaction {
    private static final String TAG = ResumeShareTransaction.class.getSimpleName();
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
					// Columns follow the projection in start(): 0 is media_box, 1 is share_type.
					int mediaBox = cursor.getInt(0);
					int share_type = cursor.getInt(1);
					// media box 1 or share type 2 has no share session to resume
					if (mediaBox == 1
							|| share_type == 2) {
						// For example, media_box 0 with share_type 2 is rejected with -141, while
						// media_box 3 with share_type 1 moves on to the busy check.
						if (mListener != null) {
							final EnhancedShareErrorResponse error = Utils
									.getError(
											-141,
											"no such share session mediaId",
											"no such share session mediaId");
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

					// A media id still registered in the shared map reports -9 and starts nothing.
					if (mTrBusyMap.containsKey(mMediaId)) {
						RLog.i("transaction already started = " + mMediaId, TAG);
						if (mListener != null) {
							final EnhancedShareErrorResponse error = Utils
									.getError(
											-9,
											"transaction already started",
											"transaction already started");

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

					// A fresh empty Bundle is passed, since this class receives no user data from
					// its caller.
					Transaction tr = new FileShareTransaction(mContext,
							mMediaId, mListener, new Bundle(),
							mTrBusyMap, mWakeLock);
					// The map entry comes first, then the wake lock, then start(), so the id is
					// marked busy before the share runs.
					mTrBusyMap.add(mMediaId, tr);
					RLog.i("[WakeLock] acquire pm lock", TAG);
					mWakeLock.acquire();
					tr.start();
				} else {
					if (mListener != null) {

						final EnhancedShareErrorResponse error = Utils
								.getError(
										-141,
										"no such mediaId",
										"no such mediaId");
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

			// Each break only leaves the switch, so the cursor is closed here whichever branch
			// ran.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public ResumeShareTransaction(Context context, long mediaId,
			UploadShareContentsListener listener, String appid,
			String senderCid, TransactionMap trBusyMap, PowerManager.WakeLock wakelock) {
		super(context, mediaId);
		mContext = context;
		mQueryHandler = new QueryHandler(mContext.getContentResolver(),
				CommonApplication.getContext().getMainLooper());

		mListener = listener;
		// Throws IllegalArgumentException on a null or empty appid, after the handler has already
		// been created.
		if (TextUtils.isEmpty(appid))
			throw new IllegalArgumentException("appid is null or empty");
		this.mShareAppid = appid;
		this.mShareCid = senderCid;
		mTrBusyMap = trBusyMap;

		mWakeLock = wakelock;
	}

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
		// Ids of zero or below fail without touching the database, and the -141 error is posted
		// rather than delivered inline.
		if (mMediaId <= 0) {
			if (mListener != null) {
				final EnhancedShareErrorResponse error = Utils
						.getError(
								-141,
								"no such mediaId",
								"no such mediaId");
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

		String[] projection = new String[] { "media_box",
				"share_type" };

		// Returns immediately; the result comes back in onQueryComplete under
		// TOKEN_CHECK_MEDIA_VALIDITY.
		mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_VALIDITY, null, mMediaUri,
				projection, null, null, null);
	}

	/**
	 * No-op: after the hand-off, the FileShareTransaction in the busy map does the work.
	 */
	@Override
	public void pause(int flag) {
	}

	@Override
	public void cancel(int flag) {
	}
}
