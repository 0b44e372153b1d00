package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class QuotaInfo {
    private long byteUsage;
    private long timeStamp;
    private long totalQuota;

    public void setByteUsage(long byteUsage) {
        this.byteUsage = byteUsage;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTotalQuota(long totalQuota) {
        this.totalQuota = totalQuota;
    }

}
