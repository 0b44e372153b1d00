/*
 * Receives either the ready channel on success or an error code and message on failure.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.EnhancedChatChannel;

/** Listener of EnhancedChat.getEnhancedChatChannel; the callers implement it. */
public interface GetChatChannelListener {
    void onSuccess(EnhancedChatChannel enhancedChatChannel);

    void onError(int errorCode, String errorMessage);
}
