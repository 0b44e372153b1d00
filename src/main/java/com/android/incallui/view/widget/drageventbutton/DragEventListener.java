/*
 * Callback contract for drag buttons: every method has an empty default body, so an implementer
 * overrides only the events it needs.
 */
package com.android.incallui.view.widget.drageventbutton;

public interface DragEventListener<T> {
    default void onDragging(T id, float ratio) {}
    default void onActionDown(T button_id) {}
    default void onActionUp(T button_id) {}
    default void onOverDragged(T button_id) {}
    default void onClear() {}
}
