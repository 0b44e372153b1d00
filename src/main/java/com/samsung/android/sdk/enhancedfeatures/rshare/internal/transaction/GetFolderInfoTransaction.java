/*
 * Lists a group's cloud folder content in two steps and reports it to a CloudListener. First,
 * start runs an asynchronous query through QueryHandler for the group's folder_token and
 * ors_region_url, and the handler is bound to the main looper. Second, onQueryComplete checks both
 * values and calls FileManager.listDirectoryContent with the paging and filter values copied from
 * the FolderInfoRequest. mSsfListener then either posts onSuccess with a CloudResponse or maps the
 * failure to an error type for stopByError. Through the mStopped flag, stopByError lets at most
 * one error reach the listener, and it cancels queued requests under mTag.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.FolderInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.ListDirectoryResponse;

public class GetFolderInfoTransaction extends Transaction {

	private final String TAG = GetFolderInfoTransaction.class.getSimpleName();

	/**
	 * 101 is both the SSF request id of the directory listing and a query token that no query
	 * uses; 102 is the token of the database lookup. token2str names both for the log.
	 */
	private static final int TOKEN_GET_FOLDER_INFO = 101;
	private static final int TOKEN_GET_FOLDER_TOKEN = 102;

	/**
	 * Set once by stopByError and never cleared.
	 */
	private boolean mStopped = false;
	private String mGroupId;
	private Object mTag;
	private long mModifiedAfter;
	/**
	 * Only a default; the constructor always overwrites it from the request.
	 */
	private boolean mDeleted = true;
	private int mContentCount;

	private CloudListener mFolderInfoListener;
	private QueryHandler mQueryHandler;

	private FolderInfoRequest mRequest;
	private String mFolderToken;
	private String mFolderPath;
	private String mFolderName;
	private String mContentStart;
	private int mRevision;

	private String mOrsRegionUrl;

	private ConnectTimeout mConnectionTimeout = new ConnectTimeout(
			30000,
			2,
			2.0F);

	private static final String[] GROUP_PROJECTION = new String[] {
		"folder_token",
		"ors_region_url"
	};

	public GetFolderInfoTransaction(Context context, FolderInfoRequest request,
			CloudListener listener) {
		super(context);
		mRequest = request;
		mGroupId = request.getGroupId();
		// The tag is the creation time in milliseconds, so two transactions created in the same
		// millisecond share it, and a stopByError in either one cancels the requests of both.
		mTag = System.currentTimeMillis();
		mFolderPath = request.getFolderPath();
		mFolderName = request.getFolderorFileName();
		mModifiedAfter = request.getModifiedAfter();
		mContentCount = request.getContentCount();
		mContentStart = request.getContentStart();
		mDeleted = request.isContentDeleted();
		mRevision = request.getRevision();

		mFolderInfoListener = listener;
		// Bound to the main looper, so query results are handled there no matter which thread
		// calls start.
		mQueryHandler = new QueryHandler(context.getContentResolver(),
				CommonApplication.getContext().getMainLooper());
	}

	/**
	 * stop to do this transaction with error
	 * 
	 * @param result
	 *            Error Type
	 * @param serverErrorMsg
	 *            Error Message
	 */
	private void stopByError(final int result, final String serverErrorMsg) {
		// The first error wins and later calls only log. Queued requests under mTag are cancelled
		// before the listener is notified.
		if (mStopped) {
			RLog.i("Already stopped mTag=" + mTag, TAG);
		} else {
			mStopped = true;
			// An IllegalStateException from the request queue is logged and swallowed, so the
			// listener still gets its error.
			try {
				RequestManager.getRequestQueue().cancelAll(mTag);
			} catch (IllegalStateException e) {
				RLog.e("requestManager is null " + Log.getStackTraceString(e),
						TAG);
			}
			if (mFolderInfoListener != null) {
				CommonApplication.post(new Runnable() {

					@Override
					public void run() {
						// The error is built inside the Runnable and carries mGroupId along with
						// the code and message.
						EnhancedShareErrorResponse error = Utils.getError(
								result, serverErrorMsg);
						error.setGroupId(mGroupId);
						mFolderInfoListener.onError(error);
					}
				});
			}
		}
	}

	/**
	 * CANCEL / PAUSE
	 */
	public void cancel(int cache) {
		RLog.i("GetFolderInfoTransaction Cancel ", TAG);
	}

	public void pause(int cache) {
		RLog.i("GetFolderInfoTransaction paused ", TAG);
	}

	/**
	 * Only queues the database lookup, with mGroupId as the cookie; the network call is made later
	 * in onQueryComplete.
	 */
	public void start() {

		Uri groupInfo = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
				"group_id");
		Uri conUri = Uri.withAppendedPath(groupInfo, mGroupId);
		mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, conUri,
				GROUP_PROJECTION, null, null, null);
	}

	public String token2str(int token) {
		String msg = "";
		switch (token) {
		case TOKEN_GET_FOLDER_INFO:
			msg = "TOKEN_GET_FOLDER_INFO";
			break;
		case TOKEN_GET_FOLDER_TOKEN:
			msg = "TOKEN_GET_FOLDER_TOKEN";
			break;
		}
		return msg;
	}

	/*
	 * QUERY HANDLER
	 */
	private class QueryHandler extends RQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		public QueryHandler(ContentResolver cr, Looper looper) {
			super(cr, looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			RLog.i("QueryHandler " + token2str(msg.what), TAG);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			RLog.i("###onQueryComplete " + token2str(token), TAG);
			switch (token) {
			// No query is started with this token, so nothing is done for it.
			case TOKEN_GET_FOLDER_INFO:
				break;
			case TOKEN_GET_FOLDER_TOKEN:
				// A missing row for the group reports -48; the break leaves the switch, and the
				// cursor is closed below.
				if ((cursor == null) || (cursor.getCount() <= 0)) {
					RLog.e("Cursor is null for groupID " + mGroupId, TAG);
					stopByError(-48,
							"Group id doesn't exist in DB");
					break;
				} else {
					// Only the first row is used. Both values must be present: a null folder token
					// or a null region URL reports -47, and no request is sent.
					cursor.moveToFirst();
					mFolderToken = cursor.getString(cursor
							.getColumnIndexOrThrow("folder_token"));
					mOrsRegionUrl = cursor.getString(cursor
							.getColumnIndexOrThrow("ors_region_url"));

					if ((mFolderToken == null) || (mOrsRegionUrl == null)) {
						RLog.e("Folder Token is null for the group ID "
								+ mGroupId, TAG);
						stopByError(-47,
								"folder token is null in DB");
						break;
					}

					// The listing request carries mTag, which is what stopByError cancels by.
					FileManager.listDirectoryContent(CommonApplication
							.getSsfClient(null), TOKEN_GET_FOLDER_INFO,
							mFolderToken, mGroupId, mModifiedAfter, mTag,
							mSsfListener, mFolderPath, mFolderName,
							mContentStart, mContentCount, mRevision, mDeleted,
							mOrsRegionUrl, mConnectionTimeout);

				}
				break;
			}
			// Closes the cursor on every path through the switch, including the error breaks.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
	}

	/*
	 * SSF LISTENER
	 */
	private SsfListener mSsfListener = new SsfListener() {

		@Override
		public void onProgress(int requestId, int progress, Object data) {
		}

		@SuppressWarnings("unchecked")
		public void onResponse(int requestId, Object data, SsfResult ssfResult,
				Object extra) {

			RLog.i("FileInformation " + " response received ", TAG);
			// Result 0 gives -1, 11001 gives -2 with a timeout message, and 11002 gives -10 unless
			// already stopped. 10006 is only logged, with no callback and no stop. Any other
			// result maps 12000 to -11 and 11000 to -12; then a server code of 12001 overrides
			// with -3, and a negative server code passes through. For example, result 12000 with
			// server code 12001 reports -3.
			if (ssfResult.httpStatusCode != 200) {
				RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
				int errorType = -1;
				if (ssfResult.resultCode == 0) {
					stopByError(errorType, "Error but VolleyError is null");
				} else if (ssfResult.resultCode == 10006) {
					RLog.e("consume cancel error, this is just for release thread", TAG);
				} else if (ssfResult.resultCode == 11001) {
					stopByError(-2, "Network timeout occurs.");
				} else if (ssfResult.resultCode == 11002) {
					if (mStopped) {
						RLog.i("NoConnectionError but it has already been paused", TAG);
					} else {
						RLog.e(new Throwable(ssfResult.serverErrorMsg), TAG);
						stopByError(-10, "No network connection");
					}
				} else {
					if (ssfResult.resultCode == 12000) {
						errorType = -11;
					} else if (ssfResult.resultCode == 11000) {
						errorType = -12;
					}
					if (ssfResult.serverErrorCode == 12001L) {
						errorType = -3;
					} else if (ssfResult.serverErrorCode < 0) {
						errorType = (int) ssfResult.serverErrorCode;
					}
					RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : "
							+ ssfResult.serverErrorMsg + "]", TAG);
					stopByError(errorType, ssfResult.serverErrorMsg);
				}
				return;
			}

			// A 200 response becomes a CloudResponse only for TOKEN_GET_FOLDER_INFO. This path
			// does not look at mStopped, and the conversion runs before the listener null check.
			switch (requestId) {
			case TOKEN_GET_FOLDER_INFO:
				ListDirectoryResponse response = (ListDirectoryResponse) data;
				final CloudResponse res = new CloudResponse();
				res.toCasting(response);			
				if (mFolderInfoListener != null) {
					CommonApplication.post(new Runnable() {
						@Override
						public void run() {
							mFolderInfoListener.onSuccess(res);
						}
					});
				}
				break;
			}
		}
	};
}
