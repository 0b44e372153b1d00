/*
 * Gets a ProfileBaseResponse on success or a ProfileErrorResponse on failure; it does not extend
 * BaseListener.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

/** Listener; the callers implement it. */
public interface ContactSyncListener {
    void onError(ProfileErrorResponse errors);

    void onSuccess(ProfileBaseResponse response);

}
