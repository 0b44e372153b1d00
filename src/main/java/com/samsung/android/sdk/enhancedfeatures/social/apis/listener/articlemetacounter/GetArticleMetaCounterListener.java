/*
 * Callback for reading an article's meta counter: onSuccess gets a GetArticleMetaCounterResponse,
 * while failures come through SocialListener's inherited onError method.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.GetArticleMetaCounterResponse;

/** Listener; the callers implement it. */
public interface GetArticleMetaCounterListener extends SocialListener {
    void onSuccess(GetArticleMetaCounterResponse response);

}
