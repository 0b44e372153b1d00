/*
 * Describes a request tied to a group id that lists content URIs to upload, plus delivery options
 * such as push type, upload type, lock key, description and target directory. Callers fill the
 * nested Builder, which collects ContentInfo entries and skips nulls and duplicates. build then
 * checks that a group id is set, applies the builder-wide content tag to untagged entries and
 * copies the settings into a new instance. The built request is read through getters:
 * getContentsToAdd returns just the entries whose update type is 0, and a transaction flag can
 * still be changed after building.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;
import java.util.List;

public final class CreatePublicFolderTokenRequest {
	/**
	 * One content entry. updateType uses the codes 0, 1 and 2, also exposed as REQUEST_TYPE_NEW,
	 * REQUEST_TYPE_DELETE and REQUEST_TYPE_UPDATE. The builder in this class only ever creates
	 * entries with type 0.
	 */
	public static class ContentInfo {

		public String contentTag;
		public Uri contentUri;
		public String remoteUri;
		public int updateType;

		/**
		 * Two entries match only when their update types agree. Types 0 and 2 then compare local
		 * content URIs, and type 1 compares remote URIs. Any other type never matches, nor does an
		 * entry whose compared URI is null. contentTag is never part of the comparison, so
		 * list.contains treats the same URI with different tags as a duplicate.
		 */
		@Override
		public boolean equals(Object o) {

			boolean result = false;

			if (o instanceof ContentInfo) {

				ContentInfo ci = (ContentInfo) o;

				if (updateType == ci.updateType) {

					// 0 = add, 1 = delete, 2 = edit
					if (updateType == 0
							&& ci.contentUri != null)

						result = contentUri.equals(ci.contentUri);

					else if (updateType == 1
							&& ci.remoteUri != null)

						result = remoteUri.equals(ci.remoteUri);

					else if (updateType == 2
							&& ci.contentUri != null)

						result = contentUri.equals(ci.contentUri);
				}
			}

			return result;
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

	}

	/**
	 * Recipient entry. Two entries are equal when their update types agree and either the other's
	 * contact URI is non-null and equal to this one's, or the other's phone number is non-null and
	 * equal to this one's.
	 */
	private static class ContactInfo {

		public Uri contactUri;
		public String phoneNumber;
		public int updateType;

		@Override
		public boolean equals(Object o) {

			boolean result = false;

			if (o instanceof ContactInfo) {

				ContactInfo ci = (ContactInfo) o;

				if (updateType == ci.updateType) {

					result = (ci.contactUri != null && contactUri
							.equals(ci.contactUri))
							|| (ci.phoneNumber != null && phoneNumber
									.equals(ci.phoneNumber));
				}
			}

			return result;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

	}

	public static class Builder {

		private String TAG = "SharingRequest." + Builder.class.getSimpleName();

		/**
		 * Created lazily on the first non-null add, so it stays null if no content is ever added,
		 * and build passes it on in that state.
		 */
		private ArrayList<ContentInfo> mContents;
		private ArrayList<ContactInfo> mContacts;
		private Bundle mUserData;
		private String mShareToken;
		private String mAppName;
		private PushType mPushType;
		private String mDescription;
		private GcmType mGcmType;
		private String mLockKey;
		private String mGroupID;
		private String mDirName;
		private boolean wifiDontCare;
		private MuploadType muploadType;
		private boolean isWifOnly = false;
		private boolean notifyRecipients = true;
		private long requestToken = -1;
		private String mContentsTag = null;

		/**
		 * Null URIs are logged and ignored. A URI already present with update type 0 is also
		 * skipped, so the first tag given for it is kept. Example: addContent(u, "a") followed by
		 * addContent(u, "b") leaves one entry, tagged "a".
		 */
		public Builder addContent(Uri uri, String contentTag) {
			if (uri == null) {
				RLog.i("supplied uri is null", TAG);
			} else {
				if (mContents == null)
					mContents = new ArrayList<ContentInfo>();

				ContentInfo contentInfo = new ContentInfo();
				contentInfo.contentUri = uri;
				contentInfo.updateType = 0;
				contentInfo.contentTag = contentTag;

				if (mContents.contains(contentInfo)) {
					RLog.i("content already added", TAG);
				} else {
					mContents.add(contentInfo);
					RLog.i("added content for upload, new size "
							+ mContents.size(), TAG);
				}
			}
			return this;
		}

		/**
		 * Returns void, so unlike the tagged overload it cannot be chained. The entry gets no tag
		 * of its own, so at build time it picks up the builder-wide tag if one is set.
		 */
		public void addContent(Uri uri) {
			addContent(uri, null);
		}

		/**
		 * Adds each non-null URI without a tag, skipping duplicates both against earlier adds and
		 * within the array itself. A null array only logs, but an array holding only nulls still
		 * creates the empty list.
		 */
		public Builder addContents(Uri[] uris) {

			if (uris == null) {
				RLog.i("supplied uris is null", TAG);
			} else {

				if (mContents == null)
					mContents = new ArrayList<ContentInfo>();

				for (Uri uri : uris) {
					if (uri != null) {
						ContentInfo contentInfo = new ContentInfo();
						contentInfo.contentUri = uri;
						contentInfo.updateType = 0;

						if (mContents.contains(contentInfo)) {
							RLog.i("content already added", TAG);
						} else {
							mContents.add(contentInfo);
						}

					}
				}

				RLog.i("added contents for upload, new size " + mContents.size(),
						TAG);
			}
			return this;
		}

		public Builder addGroupId(String groupId) {
			mGroupID = groupId;
			return this;
		}

		/**
		 * Turns each non-null phone number into an entry with update type 0, skipping numbers
		 * already collected. A null list only logs.
		 */
		public Builder addRecipients(ArrayList<String> recipients) {

			if (recipients == null) {
				RLog.i("phone Numbers are null", TAG);
			} else {
				if (mContacts == null)
					mContacts = new ArrayList<ContactInfo>();

				for (String phoneNumber : recipients) {
					if (phoneNumber != null) {
						ContactInfo contactInfo = new ContactInfo();
						contactInfo.phoneNumber = phoneNumber;
						contactInfo.updateType = 0;

						if (mContacts.contains(contactInfo)) {
							RLog.i("contact already added to addition", TAG);
						} else {
							mContacts.add(contactInfo);
						}
					}
				}

				RLog.i("added recipients phone number, new size "
						+ mContacts.size(), TAG);
			}

			return this;
		}

		public Builder basetNotifyRecipients(boolean notifyRecipients) {

			this.notifyRecipients = notifyRecipients;
			return this;
		}

		/**
		 * The group id is the only required value: without it, build throws
		 * IllegalArgumentException and checks nothing else. GcmType falls back to NORMAL, and the
		 * app name keeps the request's default unless a non-null one was set.
		 */
		public CreatePublicFolderTokenRequest build() {

			if (mGroupID == null) {
				RLog.i("mGroupID is null", TAG);
				throw new IllegalArgumentException(
						"cannot build request,mGroupID is null");
			} else {
				CreatePublicFolderTokenRequest sharingRequest = new CreatePublicFolderTokenRequest();

				// Fills in the builder-wide tag only for entries that have none, and it does so by
				// changing the ContentInfo objects held in the builder's own list. Example:
				// entries tagged "a" and null, with contents tag "t", end up tagged "a" and "t".
				if (mContentsTag != null && mContents != null) {
					for (ContentInfo ci : mContents) {
						if (ci.contentTag == null)
							ci.contentTag = mContentsTag;
					}
				}

				// The list is handed over by reference, so contents added to this builder after
				// build also appear in the built request.
				sharingRequest.mContents = mContents;
				sharingRequest.notifyRecipients = notifyRecipients;
				sharingRequest.mShareToken = mShareToken;
				sharingRequest.mPushType = mPushType;
				sharingRequest.muploadType = muploadType;

				if (mGcmType == null) {
					sharingRequest.mGcmType = GcmType.NORMAL;
				} else {
					sharingRequest.mGcmType = mGcmType;
				}

				sharingRequest.mUserData = mUserData;
				sharingRequest.mGroupID = mGroupID;
				sharingRequest.requestToken = requestToken;
				sharingRequest.mLockKey = mLockKey;

				if (mAppName != null) {
					RLog.i("user has set app value", TAG);
					sharingRequest.mAppName = mAppName;
				}

				sharingRequest.mDirName = mDirName;
				sharingRequest.description = mDescription;

				RLog.i("request has been built", TAG);

				return sharingRequest;
			}
		}

		public Builder setContentsTag(String contentsTag) {
			mContentsTag = contentsTag;
			return this;
		}

		public Builder setData(Bundle userData) {
			mUserData = userData;
			return this;
		}

		public Builder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public Builder setGcmType(GcmType gcmType) {
			mGcmType = gcmType;
			return this;
		}

		/**
		 * Returns void and so cannot be chained; without a call, the lock key stays null.
		 */
		public void setLockKey(String lockKey) {
			mLockKey = lockKey;
		}

		public Builder setMuploadType(MuploadType muploadType) {
			this.muploadType = muploadType;
			return this;
		}

		public Builder setPushType(PushType pushType) {
			mPushType = pushType;
			return this;
		}

		public Builder setRequestToken(long requestToken) {

			this.requestToken = requestToken;
			return this;
		}

		/**
		 * Rejects null and the empty string with IllegalArgumentException right away rather than
		 * at build time. Otherwise the token is optional, because build never checks it.
		 */
		public Builder setShareToken(String token) {
			if (token == null || token.equals("")) {
				throw new IllegalArgumentException("share token invalid");
			} else
				mShareToken = token;

			return this;
		}

		public Builder setSharingAppName(String appName) {
			mAppName = appName;
			return this;
		}

		public Builder setUploadDirectory(String dirName) {
			mDirName = dirName;
			return this;
		}
	}

	/**
	 * getPriority returns the string the constant was declared with ("singular" or "plural"), and
	 * getMuploadType returns the constant itself.
	 */
	public static enum MuploadType {
		SINGLE("singular"), PLURAL("plural");

		private String priority;

		MuploadType(String priority) {

			this.priority = priority;
		}

		public MuploadType getMuploadType() {
			return this;
		}

		public String getPriority() {
			return priority;
		}
	};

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

		/**
		 * Holds the lowercase string given to each constant, which getName returns; Enum's own
		 * name() still returns the uppercase constant name.
		 */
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

	/**
	 * These are the values of ContentInfo.updateType; getContentsToAdd keeps only entries whose
	 * type equals REQUEST_TYPE_NEW.
	 */
	public static final int REQUEST_TYPE_NEW = 0;
	public static final int REQUEST_TYPE_DELETE = 1;
	public static final int REQUEST_TYPE_UPDATE = 2;

	private ArrayList<ContentInfo> mContents;
	private boolean notifyRecipients = true;
	private Bundle mUserData;
	private String mShareToken;
	/**
	 * This default survives whenever the builder's app name is null, because build only overwrites
	 * the field for a non-null name.
	 */
	private String mAppName = "remoteshare";
	private PushType mPushType;
	private String description;
	private GcmType mGcmType;
	private String mLockKey;
	private String mGroupID;
	private String mDirName;
	private MuploadType muploadType;

	private long requestToken;

	public String getAppName() {
		return mAppName;
	}

	public ArrayList<ContentInfo> getContents() {
		return mContents;
	}

	/**
	 * Returns null, not an empty list, when no contents were ever added. Otherwise it returns a
	 * new list holding only the type-0 entries, which with this builder means every entry.
	 */
	public List<ContentInfo> getContentsToAdd() {

		List<ContentInfo> contentsToAdd = null;

		if (mContents != null) {

			contentsToAdd = new ArrayList<ContentInfo>();

			for (ContentInfo ci : mContents)
				if (ci.updateType == 0) {
					contentsToAdd.add(ci);
				}
		}

		return contentsToAdd;
	}

	public Bundle getData() {
		return mUserData;
	}

	public String getDescription() {
		return description;
	}

	public GcmType getGCMType() {
		return mGcmType;
	}

	public String getGroupID() {
		return mGroupID;
	}

	public String getLockKey() {
		return mLockKey;
	}

	public MuploadType getMuploadType() {
		return muploadType;
	}

	public PushType getPushType() {
		return mPushType;
	}

	public long getRequestToken() {
		return requestToken;
	}

	public String getShareToken() {
		return mShareToken;
	}

	public String getUploadDirectory() {
		return mDirName;
	}

	public boolean isNotifyRecipientsEnabled() {
		return notifyRecipients;
	}

	/**
	 * Reads the one setting that can change on an already built request. It starts false, and the
	 * builder offers no setter for it.
	 */
	public boolean isUseTransactionEnabled() {
		return useTransaction;
	}

	public void setUseTransaction(boolean useTransaction) {
		this.useTransaction = useTransaction;
	}

	private boolean useTransaction = false;

}
