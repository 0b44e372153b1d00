/*
 * Callback for fetching notifications: onSuccess receives the GetNotificationResponse, and
 * failures arrive through the onError inherited from SocialListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.notification;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.notification.GetNotificationResponse;

/** Listener; the callers implement it. */
public interface GetNotificationListener extends SocialListener {
    void onSuccess(GetNotificationResponse response);

}
