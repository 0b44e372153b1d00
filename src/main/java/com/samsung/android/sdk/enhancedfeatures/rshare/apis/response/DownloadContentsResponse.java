/*
 * Carries the result of a finished download: the download path, the names of the downloaded
 * contents, the request token and a caller Bundle, all set through setters and read back through
 * getters.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

import java.util.ArrayList;

public class DownloadContentsResponse {

    private String downloadPah;
    private ArrayList<String> contentNames;
    private long requestToken;
    private Bundle userData;

    public ArrayList<String> getContentNames() {
        return contentNames;
    }

    public long getRequestToken() {
        return requestToken;
    }

    public Bundle getUserData() {
        return userData;
    }

    /**
     * Reads the same field that setDownloadPah writes.
     */
    public String getdownloadPath (){
        return downloadPah;
    }

    /**
     * Stores the given list reference, so later changes to that list are seen here.
     */
    public void setContentNames(ArrayList<String> contentNames) {
        this.contentNames = contentNames;
    }

    public void setDownloadPah(String downloadPah) {
        this.downloadPah = downloadPah;
    }

    public void setRequestToken(long requestToken) {
        this.requestToken = requestToken;
    }

    public void setUserData(Bundle userData) {
        this.userData = userData;
    }
}
