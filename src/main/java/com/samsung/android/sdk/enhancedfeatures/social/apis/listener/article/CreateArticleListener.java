/*
 * Callback for creating an article: onSuccess receives the CreateArticleResponse, and failures
 * arrive through the onError inherited from SocialListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.CreateArticleResponse;

/** Listener; the callers implement it. */
public interface CreateArticleListener extends SocialListener {
    void onSuccess(CreateArticleResponse response);

}
