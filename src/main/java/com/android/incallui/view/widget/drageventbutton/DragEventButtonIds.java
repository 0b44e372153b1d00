/*
 * Identifiers for the drag-driven call buttons, plus an INVALID value.
 */
package com.android.incallui.view.widget.drageventbutton;

public enum DragEventButtonIds {
    INVALID,
    ACCEPT_CALL,
    REJECT_CALL,
    DISCONNECT_CALL,
    VOICE_CALL_AGAIN,
    PULL_CALL
}
