package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;

/** Listener; the callers implement it. */
public interface EnhancedAccountPushListener {
    void onAuthConfirm(EnhancedAccount2FAConfirmInfo arg0);

    void onAuthRequest(EnhancedAccount2FARequestInfo arg0);

    void onCancelAuthRequest(EnhancedAccount2FARequestInfo arg0);

    void onDeleteAuth(EnhancedAccount2FARequestInfo enhancedAccount2FARequestInfo);

    void onMessageReceived(EnhancedAccountNewMessage arg0);

}
