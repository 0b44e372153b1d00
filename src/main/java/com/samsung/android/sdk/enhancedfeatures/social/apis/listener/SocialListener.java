package com.samsung.android.sdk.enhancedfeatures.social.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;

/** The error callback that every social request's listener has; the callers implement it. */
public interface SocialListener {
    void onError(ErrorResponse errorResponse);

}
