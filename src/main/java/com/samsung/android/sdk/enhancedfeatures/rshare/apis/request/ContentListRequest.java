/*
 * Carries a group id, a request token and a timestamp, which the nested Builder copies on build
 * without any checks. Any value may therefore stay at its default: a null group id, a timestamp of
 * 0 and a request token of -1.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public final class ContentListRequest {

	private long requestToken;
	private long mTimestamp;
	private String to_multi;

	public String getGroupId() {
		return to_multi;
	}

	public long getRequestToken() {
		return requestToken;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public static class Builder {

		private String TAG = ContentListRequest.class.getSimpleName() + "."
				+ Builder.class.getSimpleName();
		/**
		 * -1 is what the built request reports when setRequestToken is never called.
		 */
		private long requestToken = -1;

		private long mTimestamp;
		private String to_multi;

		public ContentListRequest build() {
			ContentListRequest contentListRequest = new ContentListRequest();

			contentListRequest.mTimestamp = mTimestamp;
			contentListRequest.to_multi = to_multi;
			contentListRequest.requestToken = requestToken;

			return contentListRequest;
		}

		public Builder setGroupId(String to_multi) {
			this.to_multi = to_multi;
			return this;
		}

		/**
		 * Returns void, so it cannot be chained with setGroupId or setTimestamp.
		 */
		public void setRequestToken(long requestToken) {
			this.requestToken = requestToken;
		}

		public Builder setTimestamp(long timestamp) {
			mTimestamp = timestamp;
			return this;
		}

	}

}
