/*
 * Receives each profile push as a ProfilePushInfo, and a ProfileBaseResponse through onRegister.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfilePushInfo;

/** Listener; the callers implement it. */
public interface EnhancedProfilePushListener {
    void onPushReceive(ProfilePushInfo info);

    void onRegister(ProfileBaseResponse response);

}
