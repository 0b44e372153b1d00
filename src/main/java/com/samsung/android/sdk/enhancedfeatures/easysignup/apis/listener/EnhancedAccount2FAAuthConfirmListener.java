/*
 * Receives a two-factor confirm outcome: the confirm info, or an error whose message is null when
 * BaseTransaction.notifyError builds it from a code.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

/** Listener; the callers implement it. */
public interface EnhancedAccount2FAAuthConfirmListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(EnhancedAccount2FAConfirmInfo enhancedAccount2FAConfirmInfo);

}
