/*
 * Callback for updating an article: onSuccess gets the UpdateArticleResponse, and errors come
 * through the onError inherited from SocialListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.UpdateArticleResponse;

/** Listener; the callers implement it. */
public interface UpdateArticleListener extends SocialListener {
    void onSuccess(UpdateArticleResponse response);

}
