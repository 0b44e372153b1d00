/*
 * Common base for send-message list entries, holding the fixed SendMessageItemType given at
 * construction, which the adapter reads.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.items;

public abstract class SendMessageItemBase {
    private final SendMessageItemType mItemType;

    public SendMessageItemBase(SendMessageItemType itemType) {
        this.mItemType = itemType;
    }

    public SendMessageItemType getItemType() {
        return mItemType;
    }
}
