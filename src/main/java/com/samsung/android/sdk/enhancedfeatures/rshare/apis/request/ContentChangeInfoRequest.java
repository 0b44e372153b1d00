/*
 * Holds a content token and a timestamp, and the nested Builder is the only way to set them: its
 * build method copies both into a fresh instance. The token is required, and build throws
 * IllegalArgumentException when it was never set. The timestamp defaults to 0.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public final class ContentChangeInfoRequest {

	private String mContentToken;
	private long mTimestamp;

	public String getContentToken() {
		return mContentToken;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public static class Builder {

		private String TAG = "ContentInfoRequest."
				+ Builder.class.getSimpleName();

		private String mContentToken;
		private ContentsInfoListener mContentsInfoListener;
		private long mTimestamp;

		/**
		 * Throws before creating a usable result if no token was set, so every instance returned
		 * here carries a non-null token. An empty string is non-null and still passes the check.
		 */
		public ContentChangeInfoRequest build() {
			ContentChangeInfoRequest contentInfoRequest = new ContentChangeInfoRequest();

			if (mContentToken == null) {
				RLog.i("contentToken or mType is not set", TAG);
				throw new IllegalArgumentException(
						"cannon build request, contentToken is mandatory");
			} else
				contentInfoRequest.mContentToken = mContentToken;

			contentInfoRequest.mTimestamp = mTimestamp;

			return contentInfoRequest;
		}

		public Builder setContentStart(int contentStart) {
			mTimestamp = contentStart;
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
		 * Any long is accepted, including negative values. Without a call, the built request
		 * carries 0.
		 */
		public Builder setTimestamp(long timestamp) {
			mTimestamp = timestamp;
			return this;
		}

	}

}
