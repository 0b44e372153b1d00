/*
 * Holds an immutable-looking share request, whose fields are filled only by its nested Builder.
 * Callers chain add/remove/set calls on the Builder and then call build(). build() checks that
 * there are contents and that recipient numbers are valid, applies defaults, and copies the
 * Builder's values into the request. Each content entry carries an updateType of 0 (upload), 1
 * (remove) or 2 (update), which the getContentsTo* filters use. Recipients are flattened into
 * ";"-joined strings for indexes and phone numbers.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.ContactUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class serves the enhanced share request and all the components that are part of the request.
 *
 * @see Builder
 *
 */
public class BasicUploadRequest {

    /**
     * Passed as the second RecipientInfo constructor argument when addRecipients wraps a bare
     * phone number.
     */
    private static final int DEFAULT_MOBILE_DEVICE = 0;
    /**
     * Separator for getIndexList and getPhoneNumberList; getPhoneNumberList strips ";" from each
     * number so that no number can add extra separators.
     */
    private static final String DELIMITER = ";";

    /**
     * These values match the literals the Builder stores in ContentInfo.updateType: 0 in
     * addContent/addContents, 1 in removeContent(s), and 2 in addContentForUpdate.
     */
    public static final int REQUEST_TYPE_NEW = 0;
    public static final int REQUEST_TYPE_DELETE = 1;
    public static final int REQUEST_TYPE_UPDATE = 2;

    protected String mDirName;
    protected String mGroupID;
    protected ArrayList<RecipientInfo> mRecipientList;
    protected ArrayList<ContentInfo> mContents;
    protected boolean mNotifyRecipients = true;
    protected String mShareToken;
    /**
     * Stays "remoteshare" unless the Builder was given a non-null app name.
     */
    protected String mAppName = "remoteshare";
    /**
     * Copied from the Builder, which defaults it to -1 when setRequestToken was never called.
     */
    protected long requestToken;
    // Attributes for all shares path.
    protected String mLockKey;
    protected String mDurationTime;
    /**
     * Not set by Builder.build(); only setShareType changes it, so it stays 0 otherwise.
     */
    private int mShareType;
    protected PushType mPushType;
    protected GcmType mGcmType;
    protected Bundle mUserData;
    protected MuploadType muploadType;
    protected String mDescription;
    protected String mCid;
    protected boolean mSilencePush = false;

    public String getAppName() {
        return mAppName;
    }

    public String getCid() {
        return mCid;
    }

    public ArrayList<ContentInfo> getContents() {
        return mContents;
    }

    /**
     * Returns only entries with updateType 0, in insertion order. It returns null when no content
     * list exists and a new empty list when nothing matches. Removal entries (type 1) appear in
     * neither this list nor the update list.
     */
    public List<ContentInfo> getContentsToAdd() {
        if (mContents == null)
            return null;

        ArrayList<ContentInfo> retlist = new ArrayList<ContentInfo>();
        for (ContentInfo ci : mContents) {
            if (ci.updateType == 0)
                retlist.add(ci);
        }
        return retlist;
    }

    /**
     * Same filtering as getContentsToAdd but for updateType 2, the entries added by
     * addContentForUpdate.
     */
    public List<ContentInfo> getContentsToUpdate() {
        if (mContents == null)
            return null;

        ArrayList<ContentInfo> retlist = new ArrayList<ContentInfo>();
        for (ContentInfo ci : mContents) {
            if (ci.updateType == 2)
                retlist.add(ci);
        }
        return retlist;
    }

    /**
     * @return user defined Bundle object
     * @exclude
     */
    public Bundle getData() {
        return mUserData;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDurationTime() {
        return mDurationTime;
    }

    /**
     * @return returns the GcmType
     */
    public GcmType getGCMType() {
        return mGcmType;
    }

    public String getGroupID() {
        return mGroupID;
    }

    /**
     * Joins each recipient's index in list order. For example, two recipients with indexes 3 and 5
     * give "3;5". A null or empty recipient list gives "" rather than null.
     */
    public String getIndexList() {
        if (mRecipientList == null || mRecipientList.size() == 0)
            return "";

        String[] arr = new String[mRecipientList.size()];
        int i = 0;
        for (RecipientInfo info : mRecipientList) {
            arr[i++] = Integer.toString(info.getIndex());
        }

        return TextUtils.join(DELIMITER, arr);
    }

    public String getLockKey() {
        return mLockKey;
    }

    public MuploadType getMuploadType() {
        return muploadType;
    }

    /**
     * Strips semicolons from each number before joining, so recipients "12;34" and "56" give
     * "1234;56". A null or empty list gives "".
     */
    public String getPhoneNumberList() {
        if (mRecipientList == null || mRecipientList.size() == 0)
            return "";

        String[] arr = new String[mRecipientList.size()];
        int i = 0;
        for (RecipientInfo info : mRecipientList) {
            arr[i++] = info.getPhoneNumber().replaceAll(";", "");
        }

        return TextUtils.join(DELIMITER, arr);
    }

    public PushType getPushType() {
        return mPushType;
    }

    public ArrayList<RecipientInfo> getRecipientList() {
        return mRecipientList;
    }

    public long getRequestToken() {
        return requestToken;
    }

    public String getShareToken() {
        return mShareToken;
    }

    /**
     * Return the type of current share request.
     */
    public int getShareType() {
        return mShareType;
    }

    public String getUploadDirectory() {
        return mDirName;
    }

    /**
     * Checks whether current request has any recipient contact
     */
    public boolean isEmptyContact() {
        // Null and empty recipient lists are both treated as having no contact; build() allows
        // both.
        if (mRecipientList == null || mRecipientList.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * @return true if recipients are notified
     */
    public boolean isNotifyRecipientsEnabled() {
        return mNotifyRecipients;
    }

    public boolean isSilencePush() {
        return mSilencePush;
    }

    /**
     * for internal use only
     *
     * @exclude
     */
    protected void setShareType(int val) {
        mShareType = val;
    }

    /**
     * The string for each constant is read through getPriority(); getMuploadType() simply returns
     * the constant itself.
     */
    public enum MuploadType {
        SINGLE("singular"),
        PLURAL("plural");

        private String priority;

        MuploadType(String value) {
            this.priority = value;
        }

        public MuploadType getMuploadType() {
            return this;
        }

        public String getPriority() {
            return priority;
        }
    }

    /**
     * Each constant carries a lowercase string, exposed through getName().
     */
    public enum PushType {
        NONE("none"),
        ONLYONE("onlyone"),
        EVERYTIME("everytime");

        private String name;

        PushType(String value) {
            name = value;
        }

        public String getName() {
            return name;
        }

        public PushType getPushType() {
            return this;
        }
    }

    /**
     * Accepted only by the deprecated Builder(Type) constructor and setType, both of which ignore
     * it.
     */
    public enum Type {
        CREATE("create"),
        UPDATE("update"),
        FOLDER("folder"),
        UPLOAD("upload");

        private String name;

        Type(String val) {
            name = val;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return this;
        }
    }

    public static class Builder {
        private String mAppName;
        private String mDirName;
        private String mLockKey;
        private String mShareToken;
        private ArrayList<ContentInfo> mContents;
        private GcmType mGcmType;
        private PushType mPushType;
        private Bundle mUserData;
        private MuploadType muploadType;
        private String mDescription;
        /**
         * Created once per Builder. Every build() call writes into and returns this same instance,
         * and the content and recipient lists are shared by reference, so later Builder calls that
         * add to those lists are visible through an already built request.
         */
        protected BasicUploadRequest mRequest = new BasicUploadRequest();
        protected String mGroupID;
        protected ArrayList<RecipientInfo> mRecipientList;
        /**
         * Stays null unless setDurationTime is called.
         */
        protected String mDurationTime = null;
        private String TAG = "BasicRequest.Builder";
        private boolean mNotifyRecipients = true;
        private long mRequestToken = -1;
        /**
         * Fallback tag that build() writes into every content entry whose own tag is null.
         */
        private String mContentsTag = null;
        private boolean mSilencePush = false;
        /**
         * Defaults to an empty string, so getCid() on a built request is never null unless
         * setCid(null) was called.
         */
        private String mCid = "";

        public Builder() { }

        /**
         * default constructor
         *
         * @param type the share type
         * @deprecated Use {@link #Builder()} instead.
         */
        @Deprecated
        public Builder(Type type) { }

        public Builder addContent(Uri uri) {
            return addContent(uri, null, null);
        }

        /**
         * adds the supplied files to be shared
         *
         * @param uri screen or file uri
         * @return builder
         */
        public Builder addContent(Uri uri, String tag) {
            return addContent(uri, null, tag);
        }

        /**
         * A null uri is logged and ignored rather than rejected. originName and tag may be null.
         * Entries are marked updateType 0 (new upload), and no duplicate check is made.
         */
        public Builder addContent(Uri uri, String originName, String tag) {
            if (uri == null) {
                RLog.i("supplied uri is null", TAG);
                return this;
            }

            if (mContents == null)
                mContents = new ArrayList<ContentInfo>();

            ContentInfo info = new ContentInfo();
            info.contentUri = uri;
            info.updateType = 0;
            info.contentTag = tag;
            info.fileName = originName;
            mContents.add(info);
            RLog.i("added content for upload, new size " + mContents.size(), TAG);
            return this;
        }

        /**
         * Add a content specified by a URI to the share content to update
         *
         * @param uri the URI of the content to update
         * @exclude
         */
        public Builder addContentForUpdate(Uri uri) {
            // Unlike addContent, no null check is made on uri. Whether a repeated uri counts as a
            // duplicate depends on how ContentInfo defines equals.
            if (mContents == null)
                mContents = new ArrayList<ContentInfo>();

            ContentInfo info = new ContentInfo();
            info.contentUri = uri;
            info.updateType = 2;
            if (mContents.contains(info)) {
                RLog.i("content already added", TAG);
            } else {
                mContents.add(info);
                RLog.i("added content for update, new size " + mContents.size(), TAG);
            }

            return this;
        }

        /**
         * Null array elements are skipped. The entries get no tag or file name, so only
         * setContentsTag can tag them, and only at build time.
         */
        public Builder addContents(Uri[] uri) {
            if (uri == null) {
                RLog.i("supplied uris is null", TAG);
                return this;
            }

            if (mContents == null)
                mContents = new ArrayList<ContentInfo>();

            for (Uri content : uri) {
                if (content != null) {
                    ContentInfo info = new ContentInfo();
                    info.contentUri = content;
                    info.updateType = 0;
                    mContents.add(info);
                }
            }
            RLog.i("added contents for upload, new size " + mContents.size(), TAG);
            return this;
        }

        /**
         * set the group id
         *
         * @param groupID the cloud group ID to share with
         */
        public Builder addGroupId(String groupID) {
            mGroupID = groupID;
            return this;
        }

        /**
         * @param info recipient number
         */
        public Builder addRecipient(RecipientInfo info) {
            // Null infos and infos with an empty phone number are logged and dropped. Unlike
            // addRecipients, no duplicate check is made here.
            if (info == null) {
                RLog.e("recipientInfo is null", TAG);
                return this;
            }

            if (TextUtils.isEmpty(info.getPhoneNumber())) {
                RLog.e("phone number is empty in recipientInfo object", TAG);
                return this;
            }

            if (mRecipientList == null)
                mRecipientList = new ArrayList<>();

            mRecipientList.add(info);
            return this;
        }

        /**
         * adds non-empty phone numbers that are not already added
         *
         * @param phoneNumList the recipient number list to use for request
         */
        public Builder addRecipients(ArrayList<String> phoneNumList) {
            // Empty strings are skipped. A number counts as already present when any stored number
            // contains it as a substring: with "0101234" stored, "1234" is skipped. Numbers added
            // earlier in the same call are checked too.
            if (phoneNumList == null) {
                RLog.i("phone Numbers are null", TAG);
                return this;
            }

            if (mRecipientList == null)
                mRecipientList = new ArrayList<>();

            for (String contactNum : phoneNumList) {
                if (TextUtils.isEmpty(contactNum)) {
                    continue;
                }

                boolean isContained = false;
                for (RecipientInfo ri : mRecipientList) {
                    if (ri.getPhoneNumber().contains(contactNum)) {
                        isContained = true;
                        break;
                    }
                }

                if (isContained) {
                    RLog.i("contact already added to addition", TAG);
                } else {
                    RecipientInfo recipientInfo = new RecipientInfo(contactNum, DEFAULT_MOBILE_DEVICE);
                    mRecipientList.add(recipientInfo);
                }
            }
            RLog.i("added recipients phone number, new size " + mRecipientList.size(), TAG);
            return this;
        }

        /**
         * Defaults to true; the value is copied into the request by build().
         */
        public Builder basetNotifyRecipients(boolean notify) {
            mNotifyRecipients = notify;
            return this;
        }

        /**
         * Build the request object for server.
         */
        public BasicUploadRequest build() {
            // Validates the Builder's state, fills in defaults, and copies every Builder field
            // into mRequest.
            RLog.i("shared id is of type : " + mRequest.toString(), TAG);
            // Removal-only requests pass this check because entries of every updateType count.
            if (mContents == null || mContents.size() == 0) {
                RLog.i("nothing to share", TAG);
                throw new IllegalArgumentException(
                        "cannot build empty contents share request, select some data first to share");
            }
            // No recipients at all is allowed; otherwise every number must pass
            // ContactUtil.isValidateNumber, and the first invalid one aborts the build.
            if (mRecipientList != null) {
                for (RecipientInfo info : mRecipientList) {
                    if (!ContactUtil.isValidateNumber(info.getPhoneNumber()))
                        throw new IllegalArgumentException("The string supplied did not seem to be a phone number.");
                }
            }
            // Only entries without their own tag are changed; explicit tags from addContent keep
            // priority.
            if (mContentsTag != null) {
                for (ContentInfo info : mContents) {
                    if (info.contentTag == null)
                        info.contentTag = mContentsTag;
                }
            }
            mRequest.mRecipientList = mRecipientList;
            mRequest.mContents = mContents;
            mRequest.mNotifyRecipients = mNotifyRecipients;
            mRequest.mShareToken = mShareToken;
            mRequest.mPushType = mPushType;
            mRequest.muploadType = muploadType;
            mRequest.mUserData = mUserData;
            mRequest.mGroupID = mGroupID;
            mRequest.requestToken = mRequestToken;
            mRequest.mLockKey = mLockKey;
            mRequest.mDurationTime = mDurationTime;
            mRequest.mSilencePush = mSilencePush;
            mRequest.mDirName = mDirName;
            mRequest.mDescription = mDescription;
            // A missing GCM type defaults to GcmType.NORMAL.
            mRequest.mGcmType = mGcmType == null ? GcmType.NORMAL : mGcmType;
            mRequest.mCid = mCid;
            // A null app name keeps the request's default "remoteshare".
            if (mAppName != null) {
                RLog.i("user has set app value", TAG);
                mRequest.mAppName = mAppName;
            }
            RLog.i("request has been built", TAG);
            return mRequest;
        }

        /**
         * adds the supplied remote contents to be removed
         */
        public Builder removeContent(String uri) {
            // Unlike addContent, an invalid argument throws instead of being ignored; entries are
            // marked updateType 1 and keep only the remote uri.
            if (uri == null || uri.equals(""))
                throw new IllegalArgumentException("remove uri cannot be empty or null");

            if (mContents == null)
                mContents = new ArrayList<ContentInfo>();

            ContentInfo info = new ContentInfo();
            info.remoteUri = uri;
            info.updateType = 1;
            mContents.add(info);
            RLog.i("marked content for removal, new size " + mContents.size(), TAG);
            return this;
        }

        /**
         * adds the contents to be removed to the audience.
         *
         * @exclude
         */
        public Builder removeContents(String[] remoteUri) {
            if (remoteUri == null)
                throw new IllegalArgumentException("remote uris cannot be null");

            if (mContents == null)
                mContents = new ArrayList<>();

            // An empty element throws partway through the loop. Entries added before it stay in
            // the Builder's list.
            for (String tmpUri : remoteUri) {
                if (TextUtils.isEmpty(tmpUri))
                    throw new IllegalArgumentException("one or multiple supplied" +
                            "remote uris are invalid");

                ContentInfo info = new ContentInfo();
                info.remoteUri = tmpUri;
                info.updateType = 1;
                mContents.add(info);
            }
            RLog.i("marked contents for removal, new size " + mContents.size(), TAG);
            return this;
        }

        public Builder setCid(String cid) {
            this.mCid = cid;
            return this;
        }

        public Builder setContentsTag(String tag) {
            this.mContentsTag = tag;
            return this;
        }

        public Builder setData(Bundle data) {
            mUserData = data;
            return this;
        }

        public Builder setDescription(String notification) {
            mDescription = notification;
            return this;
        }

        /**
         * Sets share duration time.
         *
         * @param duration the duration value
         */
        public Builder setDurationTime(long duration) {
            // Stored as a decimal string; for example, 3600 becomes "3600".
            mDurationTime = Long.toString(duration);
            return this;
        }

        /**
         * set the GCM type.
         *
         * @param val GCM type to use
         */
        public Builder setGcmType(GcmType val) {
            mGcmType = val;
            return this;
        }

        /**
         * Sets lock key.
         *
         * @param key lock key
         */
        public Builder setLockKey(String key) {
            mLockKey = key;
            return this;
        }

        public Builder setMuploadType(MuploadType val) {
            muploadType = val;
            return this;
        }

        /**
         * Sets pushtype.
         *
         * @param pushType type to set
         */
        public Builder setPushType(PushType pushType) {
            mPushType = pushType;
            return this;
        }

        public Builder setRequestToken(long requestToken) {
            mRequestToken = requestToken;
            return this;
        }

        /**
         * Sets the share token.
         *
         * @param token the share token, must not be null or empty
         */
        public Builder setShareToken(String token) {
            // Null and "" are rejected at set time, so a built request's token is either unset
            // (null) or non-empty.
            if (token == null || token.equals(""))
                throw new IllegalArgumentException("share token invalid");
            mShareToken = token;
            return this;
        }

        public Builder setSharingAppName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder setSilencePush(boolean value) {
            mSilencePush = value;
            return this;
        }

        /**
         * Does nothing.
         *
         * @deprecated Use {@link #Builder()} instead.
         */
        @Deprecated
        public Builder setType(Type type) {
            // Kept for compatibility only; the argument has no effect.
            return this;
        }

        /**
         * No validation is made; null clears a previously set directory.
         */
        public Builder setUploadDirectory(String dirName) {
            mDirName = dirName;

            return this;
        }
    }
}
