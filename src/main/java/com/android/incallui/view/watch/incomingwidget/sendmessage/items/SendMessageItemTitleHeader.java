/*
 * List entry tagged HEADER_TITLE that carries no data and only fills the first slot of the list.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.items;

/**
 * Title header item
 */
public class SendMessageItemTitleHeader extends SendMessageItemBase {
    public SendMessageItemTitleHeader() {
        super(SendMessageItemType.HEADER_TITLE);
    }
}
