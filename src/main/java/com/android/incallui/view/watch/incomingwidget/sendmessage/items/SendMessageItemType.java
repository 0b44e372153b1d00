/*
 * Kinds of list entries, whose ordinals the adapter uses as view types.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.items;

/**
 * Widget items type
 */
public enum SendMessageItemType {
    HEADER_TITLE,
    MESSAGE,
    FOOTER_DUMMY
}
