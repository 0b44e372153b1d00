/*
 * Callback for updating a comment: onSuccess receives the UpdateCommentResponse, and failures
 * arrive through the onError inherited from SocialListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.UpdateCommentResponse;

/** Listener; the callers implement it. */
public interface UpdateCommentListener extends SocialListener {
    void onSuccess(UpdateCommentResponse response);

}
