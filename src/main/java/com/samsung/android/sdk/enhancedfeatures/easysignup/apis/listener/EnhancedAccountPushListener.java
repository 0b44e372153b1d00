/*
 * Callbacks for pushed account events: a two-factor auth request, its cancel, its delete, a
 * confirm, and a new message. Unlike the other account listeners it has no onError, and all five
 * methods return nothing.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;

/** Listener; the callers implement it. */
public interface EnhancedAccountPushListener {
    void onAuthConfirm(EnhancedAccount2FAConfirmInfo info);

    void onAuthRequest(EnhancedAccount2FARequestInfo info);

    void onCancelAuthRequest(EnhancedAccount2FARequestInfo info);

    void onDeleteAuth(EnhancedAccount2FARequestInfo enhancedAccount2FARequestInfo);

    void onMessageReceived(EnhancedAccountNewMessage message);

}
