/*
 * Carries one cloud file or directory entry together with the inherited SsfResult status fields.
 * toCasting fills it from a ListDirectoryResponse and converts nested children recursively into
 * more CloudResponse objects, so one call turns a whole listing into a tree. The extension, server
 * code and message, public token, auth code and public URL fields are not touched by toCasting and
 * change only through their setters. toString prints every field and recurses into the children.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.file.io.ListDirectoryResponse;

import java.util.Arrays;

public class CloudResponse extends SsfResult {

    private String mOid;
    private String mPath;
    private String mRevision;
    private Long mTimestamp;
    private Long mUserExpiryTime;
    private Long mExpiredTime;
    private String mType;
    private String mNext;
    private String mTag;
    private Boolean mDeleted;
    private Long mSize;
    /**
     * Child entries of the same type, so a directory listing nests to any depth.
     */
    private CloudResponse[] mChildren;

    /**
     * This field and those below it, except mLock, keep whatever a setter last stored, because
     * toCasting never writes them.
     */
    private String[] mAllowedExtensions;
    private long mServerCode;
    private String mServerMsg;
    private String mPublicToken;
    private String mAuthCode;
    private boolean mLock;

    private String mPublicUrl;

    /**
     * Returns the stored array reference itself, so changes to its elements are seen by this
     * object.
     */
    public String[] getAllowedExtensions() {
        return mAllowedExtensions;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public CloudResponse[] getChildren() {
        return mChildren;
    }

    public Long getExpiredTime() {
        return mExpiredTime;
    }

    public String getNext() {
        return mNext;
    }

    public String getOid() {
        return mOid;
    }

    public String getPath() {
        return mPath;
    }

    public String getPublicToken() {
        return mPublicToken;
    }

    public String getPublicUrl() {
        return mPublicUrl;
    }

    public String getRevision() {
        return mRevision;
    }

    public long getServerCode() {
        return mServerCode;
    }

    public String getServerMsg() {
        return mServerMsg;
    }

    public Long getSize() {
        return mSize;
    }

    public String getTag() {
        return mTag;
    }

    public Long getTimestamp() {
        return mTimestamp;
    }

    public String getType() {
        return mType;
    }

    public Long getUserExpiryTime() {
        return mUserExpiryTime;
    }

    public boolean isLock() {
        return mLock;
    }

    public void setAllowedExtensions(String[] aAllowedExtensions) {
        this.mAllowedExtensions = aAllowedExtensions;
    }

    public void setAuthCode(String aAuthCode) {
        this.mAuthCode = aAuthCode;
    }

    public void setChildren(CloudResponse[] aChildren) {
        this.mChildren = aChildren;
    }

    public void setExpiredTime(Long aExpiredTime) {
        this.mExpiredTime = aExpiredTime;
    }

    public void setLock(boolean aLock) {
        this.mLock = aLock;
    }

    public void setNext(String aNext) {
        this.mNext = aNext;
    }

    public void setOid(String aOid) {
        this.mOid = aOid;
    }

    public void setPath(String aPath) {
        this.mPath = aPath;
    }

    public void setPublicToken(String aPublicToken) {
        this.mPublicToken = aPublicToken;
    }

    public void setPublicUrl(String aPublicUrl) {
        this.mPublicUrl = aPublicUrl;
    }

    public void setRevision(String aRevision) {
        this.mRevision = aRevision;
    }

    public void setServerCode(long aServerCode) {
        this.mServerCode = aServerCode;
    }

    public void setServerMsg(String aServerMsg) {
        this.mServerMsg = aServerMsg;
    }

    public void setSize(Long aSize) {
        this.mSize = aSize;
    }

    public void setTag(String aTag) {
        this.mTag = aTag;
    }

    public void setTimestamp(Long aTimestamp) {
        this.mTimestamp = aTimestamp;
    }

    public void setType(String aType) {
        this.mType = aType;
    }

    public void setUserExpiryTime(Long aUserExpiryTime) {
        this.mUserExpiryTime = aUserExpiryTime;
    }

    /**
     * Overwrites the listed entry fields and the inherited status fields with the source values,
     * then converts each child recursively. Fields that the source does not cover keep their
     * earlier values. Calling it twice on one object replaces the copied fields again.
     */
    public void toCasting(ListDirectoryResponse aResponse) {
        mOid            = aResponse.oid;
        mPath           = aResponse.path;
        mRevision       = aResponse.revision;
        mTimestamp      = aResponse.timestamp;
        mUserExpiryTime = aResponse.user_expiry_time;
        mExpiredTime    = aResponse.expired_time;
        mType           = aResponse.type;
        mNext           = aResponse.next;
        mTag            = aResponse.tag;
        mDeleted        = aResponse.deleted;
        mSize           = aResponse.size;
        mLock           = aResponse.lock;
        // Copies the inherited SsfResult status and error fields, so the HTTP and server error
        // details of the listing stay readable from this object.
        resultCode      = aResponse.resultCode;
        serverErrorCode = aResponse.serverErrorCode;
        serverErrorMsg  = aResponse.serverErrorMsg;
        httpStatusCode  = aResponse.httpStatusCode;
        httpErrorMsg    = aResponse.httpErrorMsg;
        httpReqTdkId    = aResponse.httpReqTdkId;

        // A null children array leaves mChildren as it was, which is null on a fresh object.
        if (aResponse.children != null) {
            for (int i=0; i < aResponse.children.length; i++) {
                // The array is allocated on the first pass only, sized to the source. For example,
                // 3 source children give a length-3 array that fills as i runs 0 to 2. An empty
                // source array never enters the loop, so mChildren is not replaced.
                if (i == 0) {
                    mChildren = new CloudResponse[aResponse.children.length];
                }
                mChildren[i] = new CloudResponse();
                // Recursion depth follows the nesting depth of the source listing.
                mChildren[i].toCasting(aResponse.children[i]);
            }
        }
    }

    @Override
    public String toString () {
        // Arrays.toString calls toString on each child, so the output nests the whole child tree,
        // and a null array prints as "null".
        return "CloudResponse{" +
                "mOid='" + mOid + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mRevision='" + mRevision + '\'' +
                ", mTimestamp=" + mTimestamp +
                ", mUserExpiryTime=" + mUserExpiryTime +
                ", mExpiredTime=" + mExpiredTime +
                ", mType='" + mType + '\'' +
                ", mNext='" + mNext + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mDeleted=" + mDeleted +
                ", mSize=" + mSize +
                ", mChildren=" + Arrays.toString(mChildren) +
                ", mAllowedExtensions=" + Arrays.toString(mAllowedExtensions) +
                ", mServerCode=" + mServerCode +
                ", mServerMsg='" + mServerMsg + '\'' +
                ", mPublicToken='" + mPublicToken + '\'' +
                ", mAuthCode='" + mAuthCode + '\'' +
                ", mLock=" + mLock +
                ", mPublicUrl='" + mPublicUrl + '\'' +
                '}';
    }

    /**
     * Returns the boxed value, which stays null until toCasting or setDeleted stores one.
     */
    public Boolean isFileDeleted() {
        return mDeleted;
    }


    public void setDeleted(Boolean mDeleted) {
        this.mDeleted = mDeleted;
    }

}
