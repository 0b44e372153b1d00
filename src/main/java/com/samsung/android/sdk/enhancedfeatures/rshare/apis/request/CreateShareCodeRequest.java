/*
 * Holds an app name, title, description and contents count for a share-code creation request,
 * copied unchanged from the nested Builder on build. No value is checked, so strings may be null
 * and the count defaults to 0 or takes any int, including negatives.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public class CreateShareCodeRequest {

	private String mAppName;
	private int mContentsCount;
	private String mDescription;
	private String mTitle;

	public String getAppName() {
		return mAppName;
	}

	public int getContentsCount() {
		return mContentsCount;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getTitle() {
		return mTitle;
	}

	public static class Builder {

		private String mAppName;
		private int mContentsCount = 0;
		private String mDescription;
		private String mTitle;

		/**
		 * Each call returns a new instance, so one builder can produce several requests, and later
		 * setter calls leave requests already built unchanged.
		 */
		public CreateShareCodeRequest build() {
			CreateShareCodeRequest createShareCodeRequest = new CreateShareCodeRequest();
			createShareCodeRequest.mAppName = mAppName;
			createShareCodeRequest.mContentsCount = mContentsCount;
			createShareCodeRequest.mDescription = mDescription;
			createShareCodeRequest.mTitle = mTitle;
			return createShareCodeRequest;
		}

		public Builder setAppName(String appName) {
			mAppName = appName;
			return this;
		}

		public Builder setContentsCount(int contentsCount) {
			mContentsCount = contentsCount;
			return this;
		}

		public Builder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

	}

}
