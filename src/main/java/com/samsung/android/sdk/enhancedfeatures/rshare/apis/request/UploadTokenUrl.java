/*
 * Pairs a tag string with an upload token URL; both are given at construction and can be replaced
 * later through the setters.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public class UploadTokenUrl {

    private String mTag;
    private String mUploadTokenUrl;

    public UploadTokenUrl(String aTag, String mUploadTokenUrl) {
        this.mTag = aTag;
        this.mUploadTokenUrl = mUploadTokenUrl;
    }

    public String getTag() {
        return mTag;
    }

    public String getUploadTokenUrl() {
        return mUploadTokenUrl;
    }

    public void setTag(String aTag) {
        this.mTag = aTag;
    }

    public void setUploadTokenUrl(String aUploadTokenUrl) {
        this.mUploadTokenUrl = aUploadTokenUrl;
    }
}
