/*
 * Callback for fetching comments: onSuccess receives the GetCommentResponse, and failures arrive
 * through the onError inherited from SocialListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.GetCommentResponse;

/** Listener; the callers implement it. */
public interface GetCommentListener extends SocialListener {
    void onSuccess(GetCommentResponse response);

}
