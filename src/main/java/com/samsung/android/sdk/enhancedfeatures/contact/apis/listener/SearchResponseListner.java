/*
 * Receives a search outcome: the SearchResponse on success, or a ProfileErrorResponse with the
 * error code and message.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.SearchResponse;

/** Listener; the callers implement it. */
public interface SearchResponseListner extends BaseListener {
    void onError(ProfileErrorResponse error);

    void onSuccess(SearchResponse response);

}
