/*
 * Builds a request to delete a share identified by a share code, carrying a GcmType priority
 * alongside it. build requires the share code and throws IllegalArgumentException when it is null.
 * It falls back to GcmType.NORMAL when no priority was set.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public final class DeletePinCodeShareRequest {

	private GcmType mGcmPriority;

	private String mShareCode;

	public GcmType getGcmPriority() {
		return mGcmPriority;
	}

	public String getShareCode() {
		return mShareCode;
	}

	public static class Builder {

		private String TAG = DeletePinCodeShareRequest.class.getSimpleName()
				+ "." + Builder.class.getSimpleName();

		private GcmType mGcmPriority = null;
		private String mShareCode = null;;

		public DeletePinCodeShareRequest build() {

			DeletePinCodeShareRequest deletePinCodeRequest = new DeletePinCodeShareRequest();

			// An empty share code is non-null and so passes this check.
			if (mShareCode != null) {
				deletePinCodeRequest.mShareCode = mShareCode;
				RLog.i("sharecode is set", TAG);
			} else
				throw new IllegalArgumentException(
						"cannon build request, one of (contentstoken and sharecode)  are not null ");

			// Passing null to setGcmPriority after an earlier value also resets the result to
			// NORMAL here, since only null is tested.
			if (mGcmPriority == null) {
				deletePinCodeRequest.mGcmPriority = GcmType.NORMAL;
			} else {
				deletePinCodeRequest.mGcmPriority = mGcmPriority;
			}

			return deletePinCodeRequest;
		}

		public Builder setGcmPriority(GcmType gcmPriority) {
			mGcmPriority = gcmPriority;
			return this;
		}

		public Builder setShareCode(String shareCode) {
			mShareCode = shareCode;
			return this;
		}
	}

}
