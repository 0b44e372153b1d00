/*
 * Describes a share of content or share items to individual recipients or to a group, built
 * through a nested Builder that collects items, recipients and metadata and copies them into a
 * ShareRequest in build(). Recipients arrive either as RecipientInfo objects or as arrays of raw
 * phone numbers; blank entries are dropped and numbers already covered by a listed recipient are
 * skipped. build() requires a group id or at least one recipient and always sets share type 0.
 * Each builder owns one request instance and build() fills and returns that same object, so
 * repeated calls return one shared request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;
import java.util.Iterator;

public class ShareRequest {
    private static final int DEFAULT_MOBILE_DEVICE = 0;
    public static final int REQUEST_TYPE_NEW = 0;
    /**
     * Keeps "remoteshare" unless the builder supplies a non-null app name.
     */
    protected String mAppName = "remoteshare";
    protected ArrayList<ContentItem> mContentItems;
    protected int mContentCount;
    protected String mDescription;
    protected String mDirName;
    /**
     * Stored as text: the builder writes the decimal form of a long, so 3600 becomes "3600"; it
     * stays null when never set.
     */
    protected String mDurationTime;
    protected String mGroupID;
    protected int mMediaSize;
    protected long mShareId;
    protected ArrayList<ShareItem> mShareItems;
    protected boolean mSilencePush = false;
    /**
     * Written only through setShareType, which build() calls with 0.
     */
    private int mShareType;
    protected long requestToken;
    private ArrayList<RecipientInfo> mRecipientList;
    private String mTitle;

    public static class Builder {
        private long requestToken;
        private String TAG = "ShareRequest.Builder";
        private String mAppName = "remoteshare";
        private ArrayList<ContentItem> mContentItems;
        private int mContentCount;
        private String mDescription;
        private String mDirName;
        private String mDurationTime = null;
        private String mGroupID;
        private int mMediaSize;
        private ArrayList<RecipientInfo> mRecipientList;
        private long mShareId;
        private ArrayList<ShareItem> mShareItems;
        private boolean mSilencePush = false;
        /**
         * Created once per builder; every build() call mutates and returns this same object, so
         * two requests from one builder are the same instance.
         */
        protected ShareRequest mRequest = new ShareRequest();
        private String mTitle;

        /**
         * Keeps the caller's list by reference and replaces any earlier list rather than appending
         * to it.
         */
        public Builder addContentItems(ArrayList<ContentItem> contentItems) {
            this.mContentItems = contentItems;
            return this;
        }

        /**
         * Replaces any earlier group id; an empty or null value only counts for build() if
         * recipients were added.
         */
        public Builder addGroupId(String groupId) {
            this.mGroupID = groupId;
            return this;
        }

        /**
         * A null object or one with an empty phone number is logged and ignored rather than
         * thrown, so chaining continues. No duplicate check is made here, unlike addRecipients.
         */
        public Builder addRecipient(RecipientInfo recipientInfo) {
            if (recipientInfo == null) {
                RLog.e("recipientInfo is null", this.TAG);
            } else if (TextUtils.isEmpty(recipientInfo.getPhoneNumber())) {
                RLog.e("phone number is empty in recipientInfo object", this.TAG);
            } else {
                if (this.mRecipientList == null) {
                    this.mRecipientList = new ArrayList();
                }
                this.mRecipientList.add(recipientInfo);
            }
            return this;
        }

        /**
         * A null array only logs. Otherwise the list is created even when every entry turns out
         * blank, so build() can meet an empty non-null list and still throw. Duplicates are found
         * by substring: with "+15551234567" already listed, adding "5551234567" is skipped, but
         * adding "15551234567999" is kept because it is not contained in the listed number.
         */
        public Builder addRecipients(String[] phoneNumberList) {
            if (phoneNumberList == null) {
                RLog.i("phone Numbers are null", this.TAG);
            } else {
                if (this.mRecipientList == null) {
                    this.mRecipientList = new ArrayList();
                }
                for (String phoneNumber : phoneNumberList) {
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // skip numbers already contained in a listed recipient
                        boolean sameNumberFound = false;
                        // Scans every listed recipient, including ones added earlier in this same
                        // loop, so a number repeated within the array is added only once. Listed
                        // numbers are never empty here, because both add methods reject empty
                        // ones.
                        Iterator it = this.mRecipientList.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                if (((RecipientInfo) it.next()).getPhoneNumber().contains(phoneNumber)) {
                                    sameNumberFound = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (sameNumberFound) {
                            RLog.i("contact already added to addition", this.TAG);
                        } else {
                            // The second constructor argument is fixed at 0 for every number added
                            // this way.
                            this.mRecipientList.add(new RecipientInfo(phoneNumber, 0));
                        }
                    }
                }
                RLog.i("added recipients phone number, new size " + this.mRecipientList.size(), this.TAG);
            }
            return this;
        }

        public Builder addShareItems(ArrayList<ShareItem> shareItems) {
            this.mShareItems = shareItems;
            return this;
        }

        /**
         * Succeeds when either a non-empty group id is set or the recipient list holds at least
         * one entry; otherwise it throws. Example: no group and addRecipients(new String[]{""})
         * leaves an empty list, so this throws. All other fields are copied without validation.
         */
        public ShareRequest build() {
            RLog.i("shared id is of type : " + this.mRequest.toString(), this.TAG);
            if (!TextUtils.isEmpty(this.mGroupID) || (this.mRecipientList != null && !this.mRecipientList.isEmpty())) {
                this.mRequest.setShareType(0);
                this.mRequest.mShareItems = this.mShareItems;
                this.mRequest.mContentItems = this.mContentItems;
                this.mRequest.mGroupID = this.mGroupID;
                this.mRequest.requestToken = this.requestToken;
                this.mRequest.mDurationTime = this.mDurationTime;
                this.mRequest.mSilencePush = this.mSilencePush;
                // Copied only when non-null, so setSharingAppName(null) leaves the request's
                // "remoteshare" default in place.
                if (this.mAppName != null) {
                    RLog.i("user has set app value", this.TAG);
                    this.mRequest.mAppName = this.mAppName;
                }
                this.mRequest.mDirName = this.mDirName;
                this.mRequest.mDescription = this.mDescription;
                this.mRequest.mMediaSize = this.mMediaSize;
                this.mRequest.mContentCount = this.mContentCount;
                this.mRequest.mShareId = this.mShareId;
                this.mRequest.mRecipientList = this.mRecipientList;
                this.mRequest.mTitle = this.mTitle;
                RLog.i("request has been built", this.TAG);
                return this.mRequest;
            }
            throw new IllegalArgumentException("groupId or recipient value is mandatory.");
        }

        public Builder setContentCount(int count) {
            this.mContentCount = count;
            return this;
        }

        public Builder setDescription(String description) {
            this.mDescription = description;
            return this;
        }

        /**
         * Converts immediately to text; there is no way to clear it back to null once set.
         */
        public Builder setDurationTime(long time) {
            this.mDurationTime = Long.toString(time);
            return this;
        }

        public Builder setMediaSize(int mediaSize) {
            this.mMediaSize = mediaSize;
            return this;
        }

        public Builder setRequestToken(long requestToken) {
            this.requestToken = requestToken;
            return this;
        }

        public Builder setShareId(long shareId) {
            this.mShareId = shareId;
            return this;
        }

        public Builder setSharingAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        public Builder setSilencePush(boolean silencePush) {
            this.mSilencePush = silencePush;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setUploadDirectory(String directory) {
            this.mDirName = directory;
            return this;
        }
    }

    private static class ContactInfo {
        public Uri contactUri;
        public String phoneNumber;
        public int updateType;

        private ContactInfo() {
        }

        /**
         * Two entries match when their update types agree and either their URIs or their phone
         * numbers are equal. A null field on the other object rules out that comparison rather
         * than matching.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof ContactInfo)) {
                return false;
            }
            ContactInfo contactInfo = (ContactInfo) obj;
            if (this.updateType != contactInfo.updateType) {
                return false;
            }
            if ((contactInfo.contactUri == null || !this.contactUri.equals(contactInfo.contactUri)) && (contactInfo.phoneNumber == null || !this.phoneNumber.equals(contactInfo.phoneNumber))) {
                return false;
            }
            return true;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Private, so the share type can only be set from build().
     */
    private void setShareType(int type) {
        this.mShareType = type;
    }

    public String getAppName() {
        return this.mAppName;
    }

    public int getContentCount() {
        return this.mContentCount;
    }

    public ArrayList<ContentItem> getContentItems() {
        return this.mContentItems;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public String getDurationTime() {
        return this.mDurationTime;
    }

    public String getGroupID() {
        return this.mGroupID;
    }

    public int getMediaSize() {
        return this.mMediaSize;
    }

    public ArrayList<RecipientInfo> getRecipientList() {
        return this.mRecipientList;
    }

    public long getRequestToken() {
        return this.requestToken;
    }

    public long getShareId() {
        return this.mShareId;
    }

    public ArrayList<ShareItem> getShareItems() {
        return this.mShareItems;
    }

    public int getShareType() {
        return this.mShareType;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getUploadDirectory() {
        return this.mDirName;
    }

    public boolean isSilencePush() {
        return this.mSilencePush;
    }
}
