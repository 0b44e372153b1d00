/*
 * Sends a touch request for one stored file. It first reads the group's folder token and region
 * URL from the local group-info table, then calls FileManager.touchObject with them. start only
 * issues the query; onQueryComplete either sends the request or reports -47 or -48. The server
 * answer arrives in mSsfListener, which maps errors to cloud codes through stop and wraps a
 * success in a CloudResponse. The listener receives every reported outcome through
 * CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.TouchObjectRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.TouchObjectResponse;

import java.util.Locale;

public class TouchObjectTransaction extends Transaction {

	private static final String TAG = TouchObjectTransaction.class.getSimpleName();

	/**
	 * Token 101 tags the touch request and is checked in onResponse; 102 tags the local
	 * folder-token query.
	 */
	private static final int TOKEN_TOUCH_OBJECT = 101;
	private static final int TOKEN_GET_FOLDER_TOKEN = 102;
	private TouchObjectRequest mRequest;
	private String mFolderPath;
	private String mFileName;
	private String mLockKey;
	private String mFolderToken;
	private String mGroupId;
	private String mOrsRegionUrl;
	private CloudListener mTouchObjectListener = null;
	/**
	 * When true, a no-connection result is only logged instead of reported to the listener.
	 */
	private boolean mStopped = false;
	private Pref mPref = Pref.getInstance();
	private Object mTag;
	/**
	 * onQueryComplete looks these columns up by name, so their order here does not matter for
	 * reads.
	 */
	private static final String[] GROUP_PROJECTION = new String[] { "folder_token", "ors_region_url" };
	private QueryHandler mQueryHandler;
	private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

	public TouchObjectTransaction(Context context, TouchObjectRequest request, final CloudListener cloudListener) {
		super(context);
		mRequest = request;
		mFolderPath = mRequest.getfolderPath();
		mFileName = mRequest.getfileName();
		mLockKey = mRequest.getlockKey();
		mGroupId = mRequest.getGroupId();
		mTouchObjectListener = cloudListener;
		// The creation time in milliseconds is passed as the request's user-data tag.
		mTag = System.currentTimeMillis();

		mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
	}

	/**
	 * The failure is logged twice, once with the value from Pref.getOrcaDuid() as the tag and once
	 * under TAG.
	 */
	private void stop(int httpCode, int cloudCode, String cloudMsg) {
		String msg = String.format(Locale.US, "Fail extending expiry time, st=%d r=%d ", httpCode, cloudCode);
		final EnhancedShareErrorResponse error = Utils.getError(cloudCode, cloudMsg, msg);
		if (mTouchObjectListener != null) {
			
			CommonApplication.post(new Runnable() {
				
				@Override
				public void run() {
					mTouchObjectListener.onError(error);
				}
			});
		}
		RLog.i(msg, mPref.getOrcaDuid());
		RLog.i(msg, TAG);
	}

	/**
	 * Reports a local or mapped failure with a fixed status of 401 in the message text.
	 */
	private void stopByError(Integer cloudCode, String cloudMsg) {
		stop(400 + 1, cloudCode, cloudMsg);
	}

	@Override
	public void cancel(int httpCode) {
		RLog.i("TouchObjectTransaction Cancel ", TAG);
	}

	@Override
	public void pause(int httpCode) {
		RLog.i("TouchObjectTransaction paused ", TAG);
	}

	@Override
	public void start() {
		// The URI is GroupInfo.CONTENT_URI plus "/group_id/" plus the group id, and the group id
		// is also passed as the query cookie.
		Uri grpinfo_uri = RShare.GroupInfo.CONTENT_URI;
		grpinfo_uri = Uri.withAppendedPath(grpinfo_uri, "group_id");
		grpinfo_uri = Uri.withAppendedPath(grpinfo_uri, mGroupId);
		mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, grpinfo_uri, GROUP_PROJECTION, null, null, null);
	}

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
			case TOKEN_GET_FOLDER_TOKEN:
				// Only the first row is read if several match.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
					mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
					// Both values are passed to touchObject. If either is null the listener gets
					// -47, and an empty or null cursor gives -48.
					if(mFolderToken != null && mOrsRegionUrl != null) {
						
	                    // The file name's first character is dropped before sending, so mFileName
	                    // must be non-null and at least one character long or substring throws.
	                    // The answer comes back tagged with TOKEN_TOUCH_OBJECT.
	                    FileManager.touchObject(CommonApplication.getSsfClient(null), mFolderPath, mFileName.substring(1), mLockKey, mFolderToken, mGroupId,
	                            TOKEN_TOUCH_OBJECT, mTag, mSsfListener, mOrsRegionUrl, mConnectionTimeout);
					} else {
						RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
						stopByError(-47, "folder token is null in DB");
					}
				} else {
					RLog.e("Cursor is null for groupID " + mGroupId, TAG);
					stopByError(-48, "Group id is null in DB");
				}
				break;
			default:
				break;
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	private SsfListener mSsfListener = new SsfListener() {

		@Override
		public void onProgress(int transferId, int percent, Object userData) {

		}

		@Override
		public void onResponse(int token, final Object ret, SsfResult result, Object userData) {
			// Result code 10006 is only logged, so the listener hears nothing. 11002 is reported
			// as -10 unless mStopped is set. The other codes follow the same mapping as a failed
			// share.
			if (result.httpStatusCode != 200) {
				RLog.i("Http status code = " + result.httpStatusCode, TAG);
				int cloudcode = -1;
				if (result.resultCode == 0) {
					stopByError(-1, "Error but VolleyError is null");
				} else if (result.resultCode == 10006) {
					RLog.e("consume cancel error, this is just for release thread", TAG);
				} else if (result.resultCode == 11001) {
					stopByError(-2, "Network timeout occurs.");
				} else if (result.resultCode == 11002) {
					if (mStopped) {
						RLog.i("NoConnectionError but it has already been paused", TAG);
					} else {
						RLog.e(new Throwable(result.serverErrorMsg), TAG);
						stop(300, -10, "No network connection");
					}
				} else {
					// cloudcode starts at -1, becomes -11 for 12000 or -12 for 11000, and a server
					// code of 12001 (giving -3) or any negative server code overrides it. For
					// example, result code 11000 with server code 12001 reports -3.
					if(result.resultCode == 12000)
						cloudcode = -11;
					else if(result.resultCode == 11000)
						cloudcode = -12;
					
					if(result.serverErrorCode == 12001L)
						cloudcode = -3;
					else if(result.serverErrorCode < 0)
						cloudcode = (int) result.serverErrorCode;

					RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
					stop(400 + 1, cloudcode, result.serverErrorMsg);
				}
			} else {
				// A 200 answer is only handled for TOKEN_TOUCH_OBJECT; any other token is ignored
				// and the listener is not called.
				switch (token) {
				case TOKEN_TOUCH_OBJECT:
					final TouchObjectResponse res = (TouchObjectResponse) ret;
					
					CommonApplication.post(new Runnable() {
						
						@Override
						public void run() {
							// The server's result code and message are copied as they are into the
							// CloudResponse.
							final CloudResponse response = new CloudResponse();
							response.setServerCode(res.getRcode());
							response.setServerMsg(res.getRmsg());
							mTouchObjectListener.onSuccess(response);
						}
					});
					
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Names a token for logging; tokens other than 101 and 102 give an empty string.
	 */
	public String token2str(int token) {
		String tmp = "";
		switch (token) {
		case TOKEN_TOUCH_OBJECT:
			tmp = "TOKEN_GET_FOLDER_INFO";
			break;
		case TOKEN_GET_FOLDER_TOKEN:
			tmp = "TOKEN_GET_FOLDER_TOKEN";
        }
        return tmp;
    }
}
