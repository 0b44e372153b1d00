/*
 * Callback for reading a comment's meta data: onSuccess gets a GetCommentMetaDataResponse, while
 * failures come through SocialListener's inherited onError method.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetadata;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetadata.GetCommentMetaDataResponse;

/** Listener; the callers implement it. */
public interface GetCommentMetaDataListener extends SocialListener {
    void onSuccess(GetCommentMetaDataResponse response);

}
