package com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.PushEntry;

/** Listener of the chat pushes (a new message waits on the message channel); the callers implement it. */
public interface EnhancedChatPushListener {
    void onIncomingMessageNotification(PushEntry pushEntry);
}
