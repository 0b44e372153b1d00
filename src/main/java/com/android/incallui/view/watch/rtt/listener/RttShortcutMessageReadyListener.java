package com.android.incallui.view.watch.rtt.listener;

/**
 * Told when a shortcut reply is selected or deselected in the RTT conversation.
 */
public interface RttShortcutMessageReadyListener {
    void onReadyMessage(int index, boolean isSelected);
}
