/*
 * Fetches the expiry time of a group's shared content and of its share URLs, and reports it to a
 * ShareListener. start first reads the group's contents_token from the local RShare database on
 * the calling thread, then passes it to ShareManager with mSsfListener as the callback. onResponse
 * either turns a non-200 status into one onError with a mapped error type, or converts the
 * response into a ShareResponse for onSuccess. Every listener call is posted through
 * CommonApplication.post, and no stopped flag or request tag is kept, so each error response posts
 * its own onError.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareUrlItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsExpiredTimeResponse;
import com.samsung.android.sdk.ssf.share.io.URLDetail;

public class GetFolderExpiredTimeTransaction extends Transaction {

	protected static final String TAG = GetFolderExpiredTimeTransaction.class.getSimpleName();

	// SSF request ID
	protected static final int TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME = 1;

	private ShareListener mContentETListener;
	private String mGroupId;

	private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000,2,2.0F);

	private static final String[] CONTENT_TOKEN_PROJECTION = new String[] {
		"contents_token"
	};

	/**
	 * Rejects a null or empty appId with IllegalArgumentException before any field is set; groupid
	 * and mid are not checked. appId and mid are stored in the inherited mShareAppid and
	 * mShareCid.
	 */
	public GetFolderExpiredTimeTransaction(Context context, String groupid, ShareListener listener, String appId, String mid) {
		super(context);
		if(TextUtils.isEmpty(appId)){
			throw new IllegalArgumentException("appid is null or empty");
		}
		mShareAppid = appId;
		mShareCid = mid;
		mContentETListener = listener;
		mGroupId = groupid;
	}

	/*
	 * START
	 */
	public void start() {

		// The lookup URI is the GroupInfo content URI, then a group_id segment, then the group id.
		// The cursor comes back from this call, so the database read happens before start returns.
		Uri groupInfo = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,"group_id");
		Uri conUri = Uri.withAppendedPath(groupInfo, mGroupId);
		Cursor cursor = RShareApplication.getRShareDbHandler().query(conUri, CONTENT_TOKEN_PROJECTION, null, null, null);
		String contentToken = null;
		// If the group has no row, the cursor is closed when present, onError with -48 is posted,
		// and no network request is made.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			RLog.e("CONTENT_TOKEN does not exist in DB GroupID : " + mGroupId, TAG);
			CommonApplication.post(new Runnable() {
				
				@Override
				public void run() {
					mContentETListener.onError(Utils.getError(-48, null));
				}
			});
			return;
		}
		// Only the first row is read. Since the count is above zero here, contentToken is taken
		// from that row; it can still be null if the column holds null. The cursor is closed
		// before the request is sent.
		if (cursor.moveToFirst()) {
			contentToken = cursor.getString(cursor.getColumnIndexOrThrow("contents_token"));
			RLog.i("CONTENT_TOKEN in DB GroupID : " + mGroupId, TAG);
		}
		cursor.close();
		ShareManager.getSharedContentsExpiryTime(CommonApplication.getSsfClient(null),TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME, mSsfListener, contentToken,mConnectionTimeout);
	}

	/*
	 * SSF LISTENER
	 */
	private SsfListener mSsfListener = new SsfListener() {

		@Override
		public void onProgress(int requestId, int progress, Object data) {
		}

		@SuppressWarnings("unchecked")
		public void onResponse(int requestId, Object data, SsfResult ssfResult, Object extra) {
			// Each non-200 response posts exactly one onError and returns, without cancelling
			// anything or keeping state.
			if(ssfResult.httpStatusCode != 200) {
				int errorType = -1;

				// Result 0 gives -1, 11001 gives -2 and 11002 gives -10. Utils.getError gets a
				// null message in every error branch here, so the listener sees only the code.
				if (ssfResult.resultCode == 0) {
					RLog.e("Error but VolleyError is null", TAG);
					CommonApplication.post(new Runnable() {
						
						@Override
						public void run() {
							mContentETListener.onError(Utils.getError(-1, null));
						}
					});
				} else if (ssfResult.resultCode == 11001) {
					RLog.e(RShare.result2str(-2), TAG);
					CommonApplication.post(new Runnable() {
						
						@Override
						public void run() {
							mContentETListener.onError(Utils.getError(-2, null));
						}
					});
				} else if (ssfResult.resultCode == 11002) {
					RLog.e(new Throwable("no connection or socket error"), TAG);
					CommonApplication.post(new Runnable() {
						
						@Override
						public void run() {
							mContentETListener.onError(Utils.getError(-10, null));
						}
					});
				} else {
					// Every other result code lands here, including 10006, which the other
					// transactions only log. 12000 gives -11, 11000 gives -12, and others keep -1.
					// A server code of 12001 then gives -3, and a negative server code is used
					// directly. For example, result 10006 with server code 0 reports -1.
					if (ssfResult.resultCode == 12000) {
						errorType = -11;
					}
					else if (ssfResult.resultCode == 11000) {
						errorType = -12;
					}

					if (ssfResult.serverErrorCode == 12001L) {
						errorType = -3;
					}
					else if (ssfResult.serverErrorCode < 0) {
						errorType =  (int) ssfResult.serverErrorCode;
					}

					RLog.e("HTTP ERROR ["+ssfResult.httpStatusCode+" : "+ssfResult.serverErrorMsg+"]", TAG);
					// errorType is copied to a final local because it is reassigned above, and the
					// anonymous Runnable may only capture effectively final variables.
					final int finalResult = errorType;
					CommonApplication.post(new Runnable() {
						
						@Override
						public void run() {
							mContentETListener.onError(Utils.getError(finalResult, null));
						}
					});
				}
				return;
			}
			switch (requestId) {
			case TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME:
				final GetSharedContentsExpiredTimeResponse resp = (GetSharedContentsExpiredTimeResponse) data;
				// urls stays null when the response has no URL list, and the listener then gets
				// setUrls(null). Otherwise each URLDetail becomes a ShareUrlItem in the same
				// order, so three details give a three-element array.
				ShareUrlItem[] urls = null;

				if (resp.urls != null) {
					urls = new ShareUrlItem[resp.urls.length];
					int index = 0;

					for (URLDetail cur : resp.urls) {
						ShareUrlItem ret = new ShareUrlItem();
						ret.setExpiredTime(cur.expired_time);
						ret.setId(cur.id);
						ret.setUrl(cur.url);

						urls[index++] = ret;
					}
				}
				final ShareUrlItem[] finalUrls = urls;
				CommonApplication.post(new Runnable() {
					
					@Override
					public void run() {
						// The ShareResponse is built inside the posted Runnable, which reads resp
						// there.
						ShareResponse res = new ShareResponse();
						res.setExpiryTime(resp.content_token_expired_time);
						res.setUrls(finalUrls);
						mContentETListener.onSuccess(res);
					}
				});				
				break;
			}
		}
	};

	/**
	 * Names a request id for logging; any id other than TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME gives
	 * an empty string.
	 */
	public String token2str(int token) {
		String msg = "";
		switch (token) {
		case TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME:
			msg = "TOKEN_GET_SHARED_CONTENT_EXPIRY_TIME";
			break;
		}
		return msg;
	}
}
