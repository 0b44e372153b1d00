/*
 * Receives notice info on success, or an error response whose message is null when
 * BaseTransaction.notifyError builds it from a code alone.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNoticeInfo;

/** Listener; the callers implement it. */
public interface EnhancedAccountNoticeListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(EnhancedAccountNoticeInfo info);

}
