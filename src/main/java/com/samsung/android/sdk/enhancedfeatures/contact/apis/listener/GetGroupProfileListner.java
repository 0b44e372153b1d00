/*
 * Gets a GroupProfileDetails on success. Its onError matches BaseListener's signature, so one
 * method implements both.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.GroupProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

/** Listener; the callers implement it. */
public interface GetGroupProfileListner extends BaseListener {
    void onError(ProfileErrorResponse error);

    void onSuccess(GroupProfileDetails details);

}
