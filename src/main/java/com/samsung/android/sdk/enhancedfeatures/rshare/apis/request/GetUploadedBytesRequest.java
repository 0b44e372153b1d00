package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.os.Bundle;

/**
 * This class consists of details about the parameters of an uploaded bytes request.
 */

public class GetUploadedBytesRequest {

    /**
     * Both fields stay null until their setters are called; no value is checked.
     */
    private String mUrl;
    private Bundle mUserData;

    /**
     * Returns url.
     *
     * @return url
     */
    public String getUrl() {
        return mUrl;
    }

    public Bundle getUserData() {
        return mUserData;
    }


    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUserData(Bundle userdata) {
        mUserData = userdata;
    }
}
