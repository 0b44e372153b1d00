/*
 * Callback for reading a comment's meta counter: onSuccess gets a GetCommentMetaCounterResponse,
 * while failures come through SocialListener's inherited onError method.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter.GetCommentMetaCounterResponse;

/** Listener; the callers implement it. */
public interface GetCommentMetaCounterListener extends SocialListener {
    void onSuccess(GetCommentMetaCounterResponse response);

}
