/*
 * Gets a DownloadImageResponse on success or a ProfileErrorResponse on failure. Like
 * ContactSyncListener, it does not extend BaseListener.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import android.content.Context;
import android.content.Intent;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.ssf.SsfResult;

/** Listener; the callers implement it. */
public interface DownloadImageListener {
    void onError(ProfileErrorResponse errors);

    void onSuccess(DownloadImageResponse response);

}
