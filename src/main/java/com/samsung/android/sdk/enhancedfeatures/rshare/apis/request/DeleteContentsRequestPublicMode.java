package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

/**
 * Delete request for content paths of a group. The group id is mandatory and everything else is
 * optional.
 */
public class DeleteContentsRequestPublicMode {

	private ArrayList<String> mDeletePaths;
	private String mGroupId;
	/**
	 * "/" is only the default of a new instance. build() always overwrites it with the builder's
	 * delete path, which stays null because the builder has no setter for it.
	 */
	private String mDeletePath = "/";
	private PushType mPushType;
	private boolean mNeedToReduceQuota;

	public String getDeletePath() {
		return mDeletePath;
	}

	public ArrayList<String> getDeletePaths() {
		return mDeletePaths;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public PushType getPushType() {
		return mPushType;
	}

	public boolean isNeedtoReduceQuota() {
		return mNeedToReduceQuota;
	}

	public static class Builder {

		private String TAG = "DeleteRequest." + Builder.class.getSimpleName();

		private ArrayList<String> mDeletePaths;
		private String mGroupId;
		private String mDeletePath;
		private PushType mPushType;
		private boolean mNeedToReduceQuota;

		/**
		 * Paths are appended as given, so null and duplicate paths are kept. The list is created
		 * on the first add, so without any add getDeletePaths() returns null.
		 */
		public Builder addDeletePath(String deletePath) {

			if (mDeletePaths == null) {
				mDeletePaths = new ArrayList<String>();
			}
			mDeletePaths.add(deletePath);
			return this;
		}

		/**
		 * Passing a null list makes ArrayList.addAll throw NullPointerException.
		 */
		public Builder addDeletePaths(ArrayList<String> deletePaths) {
			if (mDeletePaths == null) {
				mDeletePaths = new ArrayList<String>();
			}
			mDeletePaths.addAll(deletePaths);
			return this;
		}

		public DeleteContentsRequestPublicMode build() {
			DeleteContentsRequestPublicMode deleteRequest = new DeleteContentsRequestPublicMode();

			// A missing group id throws IllegalArgumentException. The paths list is handed over by
			// reference, not copied.
			if (mGroupId == null) {
				RLog.e("mGroupId is not set", TAG);
				throw new IllegalArgumentException(
						"cannon build request, mGroupId is mandatory");
			} else
				deleteRequest.mDeletePaths = mDeletePaths;
			deleteRequest.mGroupId = mGroupId;
			deleteRequest.mDeletePath = mDeletePath;
			deleteRequest.mPushType = mPushType;
			deleteRequest.mNeedToReduceQuota = mNeedToReduceQuota;

			return deleteRequest;
		}

		public Builder setGroupId(String groupId) {
			this.mGroupId = groupId;
			return this;
		}

		public Builder setPushType(PushType pushType) {
			mPushType = pushType;
			return this;
		}

		public Builder setReduceQuota(boolean reduceQuota) {
			this.mNeedToReduceQuota = reduceQuota;
			return this;
		}

	}

	/**
	 * Push mode for recipients when the shared contents are updated.
	 */
	public static enum PushType {

		/**
		 * Push will not be send to the recipients in the share token
		 */
		NONE("none"),

		/**
		 * push will be send to the recipients only once the first time updating
		 * the content in the shared folder
		 */

		ONLYONE("onlyone"),

		/**
		 * push will be send to the recipients everytime the contents are
		 * updated in the shared folder.
		 */
		EVERYTIME("everytime");

		private String name;

		PushType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public PushType getPushType() {
			return this;
		}

	};

}
