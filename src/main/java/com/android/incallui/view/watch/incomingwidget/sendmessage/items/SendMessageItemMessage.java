/*
 * List entry tagged MESSAGE that holds one reply text, which getRejectMessage returns unchanged
 * for display and selection.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.items;

/**
 * Item which contains text message
 */
public class SendMessageItemMessage extends SendMessageItemBase {
    private final String mMessage;
    public SendMessageItemMessage(final String message) {
        super(SendMessageItemType.MESSAGE);
        mMessage = message;
    }

    public String getRejectMessage() {
        return mMessage;
    }
}
