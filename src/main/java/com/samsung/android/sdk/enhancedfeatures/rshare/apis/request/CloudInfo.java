/*
 * Holds the four values that identify a cloud file: target cid, integer size, hash and file name.
 * It can be filled through the full constructor or through setters after the empty one.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.text.TextUtils;

public class CloudInfo {
  private String mTargetCid;
  private int mSize;
  private String mHash;
  private String mFilename;

  public CloudInfo() {

  }

  public CloudInfo(String mTargetCid, int mSize, String mHash, String mFilename) {
    this.mTargetCid = mTargetCid;
    this.mSize = mSize;
    this.mHash = mHash;
    this.mFilename = mFilename;
  }

  public String getFilename() {
    return mFilename;
  }

  public String getHash() {
    return mHash;
  }

  public int getSize() {
    return mSize;
  }

  public String getTargetCid() {
    return mTargetCid;
  }

  /**
   * Uses the same completeness rule as CloudFile.isEmpty(). For example, CloudInfo("c", 10, "h",
   * "") is empty because the file name is "". A freshly made CloudInfo() is empty, since its
   * fields start as null and 0.
   */
  public boolean isEmpty() {
    if (TextUtils.isEmpty(getTargetCid()) || getSize() == 0 || TextUtils.isEmpty(getHash())
      || TextUtils.isEmpty(getFilename())) {
      return true;
    }

    return false;
  }

  public void setFilename(String mFilename) {
    this.mFilename = mFilename;
  }

  public void setHash(String mHash) {
    this.mHash = mHash;
  }

  public void setSize(int mSize) {
    this.mSize = mSize;
  }

  public void setTargetCid(String targetCid) {
    this.mTargetCid = targetCid;
  }

  @Override
  public String toString() {
    // Prints all four fields, which makes incomplete instances easy to spot in logs.
    return "CloudInfo{" +
      "mTargetCid='" + mTargetCid + '\'' +
      ", mSize=" + mSize +
      ", mHash='" + mHash + '\'' +
      ", mFilename='" + mFilename + '\'' +
      '}';
  }
}
