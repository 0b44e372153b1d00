/*
 * Callback for fetching an article: onSuccess gets the GetArticleResponse, and errors come through
 * the onError inherited from SocialListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.GetArticleResponse;

/** Listener; the callers implement it. */
public interface GetArticleListener extends SocialListener {
    void onSuccess(GetArticleResponse response);

}
