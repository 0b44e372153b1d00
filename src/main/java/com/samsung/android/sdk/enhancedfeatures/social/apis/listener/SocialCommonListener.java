package com.samsung.android.sdk.enhancedfeatures.social.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

/** Listener of the requests whose success carries only the request id and user data. */
public interface SocialCommonListener extends SocialListener {
    void onSuccess(BaseResponse response);

}
