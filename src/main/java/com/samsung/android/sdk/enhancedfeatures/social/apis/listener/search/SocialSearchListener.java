/*
 * Callback for a social search: onSuccess receives the SocialSearchResponse, and failures arrive
 * through the onError inherited from SocialListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.listener.search;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.search.SocialSearchResponse;

/** Listener; the callers implement it. */
public interface SocialSearchListener extends SocialListener {
    void onSuccess(SocialSearchResponse response);

}
