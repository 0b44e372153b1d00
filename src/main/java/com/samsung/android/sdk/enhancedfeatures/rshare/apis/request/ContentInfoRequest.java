/*
 * Describes a content-info lookup keyed either by a content token or by a share code, built
 * through the nested Builder. build picks the key and the request type from whichever key is set,
 * giving the content token priority. It then copies the paging values (start and count), the
 * recipient-list and to-list flags, a request id and optional user data into a fresh instance.
 * Unset builder values fall back to start 1, count 0, both flags true and id -1.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public final class ContentInfoRequest {
	/**
	 * The two request types that build records: APP when a content token keys the request, CLOUD
	 * when a share code does.
	 */
	public static final String REQUEST_TYPE_APP = "app";
	public static final String REQUEST_TYPE_CLOUD = "cloud";
	private String mShareCode;
	private String mContentToken;
	private int mContentStart;
	private int mContentCount;
	private boolean mReceipientListStatus;
	private String mRequestType;

	private int mReqId;
	private boolean mToList;

	public int getContentCount() {
		return mContentCount;
	}

	public int getContentStart() {
		return mContentStart;
	}

	public String getContentToken() {
		return mContentToken;
	}

	/**
	 * Stays null unless the builder was given a Bundle, and build stores that same Bundle object.
	 */
	private Bundle mUserData;

	public int getReqId() {
		return mReqId;
	}

	public String getRequestType() {
		return mRequestType;
	}

	public String getShareCode() {
		return mShareCode;
	}

	public Bundle getUserData() {
		return mUserData;
	}

	public boolean isRecepientListRequired() {
		return mReceipientListStatus;
	}

	public boolean isToList() {
		return mToList;
	}

	public static class Builder {

		private String TAG = ContentInfoRequest.class.getSimpleName() + "."
				+ Builder.class.getSimpleName();

		private String mShareCode = null;
		private String mContentToken = null;;
		private int mContentStart = 1;
		private int mContentCount;
		private boolean mReceipientListStatus = true;
		private String mRequestType = ContentInfoRequest.REQUEST_TYPE_APP;

		private Bundle mUserData = null;
		private boolean mToList = true;
		private int mReqId = -1;

		private ContentsInfoListener mContentsInfoListener;

		/**
		 * Example: with both a token and a share code set, only the token is copied and the type
		 * becomes APP, so getShareCode on the result returns null. With neither set, build throws
		 * IllegalArgumentException and no request is produced.
		 */
		public ContentInfoRequest build() {
			ContentInfoRequest contentInfoRequest = new ContentInfoRequest();

			// either of share_Code/contentToken be set

			if (mContentToken != null) {

				RLog.i("contentToken is set", TAG);
				contentInfoRequest.mContentToken = mContentToken;
				contentInfoRequest.mRequestType = REQUEST_TYPE_APP;

			} else if (mShareCode != null) {

				RLog.i("sharecode is set", TAG);
				contentInfoRequest.mShareCode = mShareCode;
				contentInfoRequest.mRequestType = REQUEST_TYPE_CLOUD;
			} else
				throw new IllegalArgumentException(
						"cannon build request, one of (contentstoken and sharecode)  are not null ");

			// checking for user data
			if (mUserData != null)
				contentInfoRequest.mUserData = mUserData;

			// These values are copied without any range check, so a zero or negative start or
			// count reaches the request unchanged.
			contentInfoRequest.mContentStart = mContentStart;
			contentInfoRequest.mContentCount = mContentCount;
			contentInfoRequest.mReceipientListStatus = mReceipientListStatus;
			contentInfoRequest.mToList = mToList;
			contentInfoRequest.mReqId = mReqId;

			return contentInfoRequest;
		}

		public Builder isRecipientListEnabled(
				boolean isRecipientListShouldBeREturned) {
			mReceipientListStatus = isRecipientListShouldBeREturned;
			return this;
		}

		public Builder setContentCount(int noOfContent) {
			mContentCount = noOfContent;
			return this;
		}

		public Builder setContentStart(int contentStart) {
			mContentStart = contentStart;
			return this;
		}

		public Builder setContentToken(String contentToken) {
			mContentToken = contentToken;
			return this;
		}

		public Builder setListener(ContentsInfoListener contentsInfoListener) {
			mContentsInfoListener = contentsInfoListener;
			return this;
		}

		/**
		 * Returns void, unlike most setters here, so it cannot be chained; call it on the builder
		 * variable before build, or the request keeps id -1.
		 */
		public void setReqId(int reqId) {
			mReqId = reqId;
		}

		@Deprecated
		public Builder setRequestType(String requestType) {
			if (REQUEST_TYPE_APP.equals(requestType)
					|| REQUEST_TYPE_CLOUD.equals(requestType))
				mRequestType = requestType;
			else
				throw new IllegalArgumentException(
						"requestType = "
								+ requestType
								+ ", "
								+ "cannot build request, "
								+ "requestType is selected only ContentInfoRequest.REQUEST_TYPE_APP or ContentInfoRequest.REQUEST_TYPE_CLOUD");
			return this;
		}

		public Builder setShareCode(String shareCode) {
			mShareCode = shareCode;
			return this;
		}

		/**
		 * Also returns void and so cannot sit in a setter chain; without a call, the request
		 * reports true.
		 */
		public void setToList(boolean toList) {
			this.mToList = toList;
		}

		/**
		 * Returns void as well; a null argument leaves the request's user data null.
		 */
		public void setUserData(Bundle userData) {
			this.mUserData = userData;
		}

	}

}
