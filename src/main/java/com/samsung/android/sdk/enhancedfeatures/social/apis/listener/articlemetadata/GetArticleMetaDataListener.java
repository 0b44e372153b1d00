/*
 * Callback for reading an article's meta data: onSuccess gets a GetArticleMetaDataResponse, while
 * failures come through SocialListener's inherited onError method.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetadata;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetadata.GetArticleMetaDataResponse;

/** Listener; the callers implement it. */
public interface GetArticleMetaDataListener extends SocialListener {
    void onSuccess(GetArticleMetaDataResponse response);

}
