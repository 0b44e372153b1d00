/*
 * Receives a privacy setting outcome: onSuccess with a ProfileBaseResponse, which has no fields,
 * or onError with a code and message.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

/** Listener; the callers implement it. */
public interface SetPrivacyListener extends BaseListener {
    void onError(ProfileErrorResponse error);

    void onSuccess(ProfileBaseResponse response);

}
