package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class QuotaInfo {
    private long byteUsage;
    private long timeStamp;
    private long totalQuota;

    public void setByteUsage(long arg0) {
        this.byteUsage = arg0;
    }

    public void setTimeStamp(long arg0) {
        this.timeStamp = arg0;
    }

    public void setTotalQuota(long arg0) {
        this.totalQuota = arg0;
    }

}
