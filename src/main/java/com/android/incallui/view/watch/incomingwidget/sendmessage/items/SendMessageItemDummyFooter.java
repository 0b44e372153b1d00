/*
 * List entry tagged FOOTER_DUMMY that carries no data and only fills the last slot of the list.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.items;

/**
 * Dummy footer item
 */
public class SendMessageItemDummyFooter extends SendMessageItemBase {
    public SendMessageItemDummyFooter() {
        super(SendMessageItemType.FOOTER_DUMMY);
    }
}
