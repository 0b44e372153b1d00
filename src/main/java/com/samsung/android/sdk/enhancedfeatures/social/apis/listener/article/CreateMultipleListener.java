/*
 * Callback for a create-multiple article request: onSuccess gets a CreateMultipleResponse, while
 * errors come through SocialListener's inherited onError.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.CreateMultipleResponse;

/** Listener; the callers implement it. */
public interface CreateMultipleListener extends SocialListener {
    void onSuccess(CreateMultipleResponse response);

}
