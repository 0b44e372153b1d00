/*
 * Contract for a drag button that carries an id, sends drag events to registered listeners, and
 * reports completion to an action listener given through a setter.
 */
package com.android.incallui.view.widget.drageventbutton;

public interface DragEventButton {

    DragEventButtonIds getDragEventButtonIds();

    void setDragEventButtonIds(DragEventButtonIds ids);

    void addDragEventListener(DragEventListener<DragEventButton> listener);

    void removeDragEventListener(DragEventListener<DragEventButton> listener);

    void setDragEventButtonActionListener(
            DragEventButtonActionListener<DragEventButton> eventButtonActionListener);
}
