/*
 * Pairs a CloudInfo with a tag string; both can be read and replaced through getters and setters.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public class CloudContent {
  private CloudInfo mCloudInfo;
  private String mTag;

  public CloudContent(CloudInfo mCloudInfo, String mTag) {
    this.mCloudInfo = mCloudInfo;
    this.mTag = mTag;
  }

  public CloudInfo getCloudInfo() {
    return mCloudInfo;
  }

  public String getTag() {
    return mTag;
  }

  public void setCloudInfo(CloudInfo mCloudInfo) {
    this.mCloudInfo = mCloudInfo;
  }

  public void setTag(String mTag) {
    this.mTag = mTag;
  }
}
