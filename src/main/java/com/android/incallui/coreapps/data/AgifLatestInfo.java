package com.android.incallui.coreapps.data;

/**
 * Information for Agif
 *
 */
public class AgifLatestInfo {
    /**
     * When url is null the received time stays -1; otherwise it starts out equal to the opponent's
     * start time.
     */
    public AgifLatestInfo(long startTime, String url) {
        mStartTime = startTime;
        if (url != null) {
            mUrl = url;
            mImageReceivedTime = mStartTime;
        }
    }

    // startTime which is from our packet that is received from opponent
    // (not startTime at current environment)
    long mStartTime = -1;
    // image URL which is sent from opponent
    String mUrl = null;
    // time, which is image received timestamp
    long mImageReceivedTime = -1;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return mStartTime + " " + mUrl + " " + mImageReceivedTime;
    }
}
