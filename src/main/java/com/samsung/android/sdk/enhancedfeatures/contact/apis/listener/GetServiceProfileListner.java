/*
 * Gets a ServiceProfileResponse on success; errors arrive through the onError it shares with
 * BaseListener.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ServiceProfileResponse;

/** Listener; the callers implement it. */
public interface GetServiceProfileListner extends BaseListener {
    void onError(ProfileErrorResponse error);

    void onSuccess(ServiceProfileResponse response);

}
