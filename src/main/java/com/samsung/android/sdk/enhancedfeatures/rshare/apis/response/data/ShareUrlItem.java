package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/** A shared item's public URL, its id and when the URL expires. */
public class ShareUrlItem {
    private String id;
    private String url;
    private long expiredTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
