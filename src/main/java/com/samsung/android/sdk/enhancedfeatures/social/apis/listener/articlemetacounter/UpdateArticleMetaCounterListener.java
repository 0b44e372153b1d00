/*
 * Callback for updating an article's meta counter: onSuccess gets an
 * UpdateArticleMetaCounterResponse, while failures come through SocialListener's inherited onError
 * method.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.UpdateArticleMetaCounterResponse;

/** Listener; the callers implement it. */
public interface UpdateArticleMetaCounterListener extends SocialListener {
    void onSuccess(UpdateArticleMetaCounterResponse response);

}
