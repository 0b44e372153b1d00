/*
 * Callback pair for a share-policy query: onSuccess gets a SharePolicyResponse wrapping a Bundle
 * of policy values, and onError gets an EnhancedShareErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePolicyResponse;

/** Listener; the callers implement it. */
public interface GetSharePolicyListener {
    void onError(EnhancedShareErrorResponse error);

    void onSuccess(SharePolicyResponse response);

}
