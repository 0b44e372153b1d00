/*
 * Callback that receives the drag button whose action has just completed.
 */
package com.android.incallui.view.widget.drageventbutton;

public interface DragEventButtonActionListener<T> {

    void onDragEventButtonClicked(T targetDragEventButton);
}
