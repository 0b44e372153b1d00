package com.samsung.android.sdk.enhancedfeatures.social.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.PushEntry;

/** Receives the social pushes; the app sets it with EnhancedSocial.addPushListener. */
public interface EnhancedSocialPushListener {
    void onReceivePushMessage(PushEntry pushEntry);

}
