/*
 * Callback for updating a comment's meta counter: onSuccess gets an
 * UpdateCommentMetaCounterResponse, while failures come through SocialListener's inherited onError
 * method.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter.UpdateCommentMetaCounterResponse;

/** Listener; the callers implement it. */
public interface UpdateCommentMetaCounterListener extends SocialListener {
    void onSuccess(UpdateCommentMetaCounterResponse response);

}
