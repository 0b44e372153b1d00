package com.android.incallui.view.watch.incomingwidget.sendmessage.listener;

/**
 * Interface for listening to events of send message item
 */
public interface SendMessageItemListener {
    /**
     * Receives the text of the row that was tapped.
     */
    void onItemSelected(final String message);
}
