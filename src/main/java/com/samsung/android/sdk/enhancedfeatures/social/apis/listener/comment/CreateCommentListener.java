/*
 * Callback for creating a comment: onSuccess receives the CreateCommentResponse, and failures
 * arrive through the onError inherited from SocialListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.CreateCommentResponse;

/** Listener; the callers implement it. */
public interface CreateCommentListener extends SocialListener {
    void onSuccess(CreateCommentResponse response);

}
