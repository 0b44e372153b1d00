/*
 * Stand-in for the device maker's drag-and-drop list animator base
 * (com.samsung.android.animation.SemAbsDragAndDropAnimator). It keeps the controller and the grab
 * handle settings; the host draws no drag animation, and a finished drag reaches the controller
 * through drop().
 */
package com.samsung.android.animation;

import android.graphics.Rect;

public abstract class SemAbsDragAndDropAnimator {
    public interface DragAndDropController {
        boolean canDrag(int position);

        boolean canDrop(int startPos, int destPos);

        void dropDone(int fromPos, int toPos);
    }

    private DragAndDropController mController;
    protected int mGrabHandleDrawable;
    protected int mGrabHandleGravity;
    protected final Rect mGrabHandlePadding = new Rect();
    private boolean mDraggable;

    public void setDragAndDropController(DragAndDropController controller) {
        mController = controller;
    }

    public void setDragGrabHandleDrawable(int resId) {
        mGrabHandleDrawable = resId;
    }

    public void setDragGrabHandlePositionGravity(int gravity) {
        mGrabHandleGravity = gravity;
    }

    public void setDragGrabHandlePadding(int left, int top, int right, int bottom) {
        mGrabHandlePadding.set(left, top, right, bottom);
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    /** A drag of the item at from released over to: asks the controller, then hands it the drop. */
    public boolean drop(int from, int to) {
        if (!mDraggable || mController == null || !mController.canDrag(from) || !mController.canDrop(from, to)) {
            return false;
        }
        mController.dropDone(from, to);
        return true;
    }
}
