package com.android.incallui.view.watch.rtt.listener;

/**
 * Told when the user deletes a chat bubble from the RTT conversation.
 */
public interface OnRttChatMessageListener {
    void onRttChatMessageDeleted(int index);
}
