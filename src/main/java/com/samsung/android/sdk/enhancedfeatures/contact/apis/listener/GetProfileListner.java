/*
 * Gets ProfileDetails on success. Its onError is the same method as BaseListener's, so an
 * implementor writes it once.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

/** Listener; the callers implement it. */
public interface GetProfileListner extends BaseListener {
    void onError(ProfileErrorResponse error);

    void onSuccess(ProfileDetails details);

}
