/*
 * Callback pair for a cloud request: onSuccess receives a CloudResponse and onError an
 * EnhancedShareErrorResponse, so an implementer must handle both outcomes.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;

/** Listener; the callers implement it. */
public interface CloudListener {
    void onError(EnhancedShareErrorResponse error);

    void onSuccess(CloudResponse response);

}
