/*
 * Extends UploadContent with an origin uri, a target cid and a hash. Its Builder copies these
 * values, plus the inherited name, type, tag, state and size, into a new instance without checking
 * them. isEmpty() reports whether the cloud-facing fields are complete, and toCloudInfo() projects
 * the file onto the four fields a CloudInfo holds.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;
import android.text.TextUtils;

public class CloudFile extends UploadContent {
  private Uri mOriginUri;
  private String mTargetCid;
  private String mHash;

  public String getHash() {
    return mHash;
  }

  public Uri getOriginUri() {
    return mOriginUri;
  }

  public String getTargetCid() {
    return mTargetCid;
  }

  /**
   * The file is treated as empty when any of these is missing: target cid, non-zero size, hash or
   * file name. For example, a size of 0 makes it empty even when all strings are set.
   */
  public boolean isEmpty() {
    if (TextUtils.isEmpty(getTargetCid()) || getFileSize() == 0 || TextUtils.isEmpty(getHash())
      || TextUtils.isEmpty(getFileName())) {
      return true;
    }

    return false;
  }

  /**
   * Only target cid, name, hash and size are carried over; the origin uri, content type, tag and
   * state are dropped.
   */
  public CloudInfo toCloudInfo() {
    CloudInfo cloudInfo = new CloudInfo();

    cloudInfo.setTargetCid(mTargetCid);
    cloudInfo.setFilename(mFileName);
    cloudInfo.setHash(mHash);
    cloudInfo.setSize(mFileSize);

    return cloudInfo;
  }

  @Override
  public String toString() {
    return "CloudFile{" +
      "mTargetCid='" + mTargetCid + '\'' +
      ", mHash='" + mHash + '\'' +
      ", mOriginUri=" + mOriginUri +
      '}';
  }

  public static class Builder extends UploadContent.Builder<CloudFile, Builder> {
    private Uri mOriginUri;
    private String mTargetCid;
    private String mHash;

    /**
     * Each call creates a new CloudFile from the Builder's current values, so one Builder can
     * produce several independent instances.
     */
    @Override
    public CloudFile build() {
      CloudFile info = new CloudFile();
      info.mTargetCid = mTargetCid;
      info.mHash = mHash;
      info.mOriginUri = mOriginUri;
      info.mFileName = mFileName;
      info.mContentType = mContentType;
      info.mTag = mTag;
      info.mState = mState;
      info.mFileSize = mFileSize;

      return info;
    }

    public Builder setHash(String hash) {
      mHash = hash;
      return this;
    }

    public Builder setOriginUri(Uri originUri) {
      mOriginUri = originUri;
      return this;
    }

    public Builder setTargetCid(String targetCid) {
      mTargetCid = targetCid;
      return this;
    }
  }
}
