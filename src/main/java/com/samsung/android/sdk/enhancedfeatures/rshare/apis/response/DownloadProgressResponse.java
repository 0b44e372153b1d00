/*
 * Adds the names of the contents downloaded so far and a caller Bundle to the progress data
 * inherited from ProgressResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

import java.util.ArrayList;

public class DownloadProgressResponse extends ProgressResponse {

    private ArrayList<String> contentsDownloaded;
    private Bundle userData;

    public ArrayList<String> getContentsDownloaded() {
        return contentsDownloaded;
    }

    public Bundle getUserData() {
        return userData;
    }

    /**
     * Stores the caller's list reference without copying it, so the caller and this object share
     * one list.
     */
    public void setContentsDownloaded(ArrayList<String> contentsDownloaded) {
        this.contentsDownloaded = contentsDownloaded;
    }

    public void setUserData(Bundle userData) {
        this.userData = userData;
    }
}
