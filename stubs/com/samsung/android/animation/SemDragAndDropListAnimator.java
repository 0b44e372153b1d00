/*
 * Stand-in for the device maker's com.samsung.android.animation.SemDragAndDropListAnimator: drag
 * and drop reordering of a ListView's rows (see SemAbsDragAndDropAnimator). Each row shows the
 * grab handle at the set gravity within the set padding; a touch that goes down on it (padding
 * included) drags the row, and where it goes up drops it.
 */
package com.samsung.android.animation;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class SemDragAndDropListAnimator extends SemAbsDragAndDropAnimator {
    private final ListView mListView;
    private int mDragFrom = AdapterView.INVALID_POSITION;

    public SemDragAndDropListAnimator(Context context, ListView listView) {
        mListView = listView;
        listView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View row) {
                if (mGrabHandleDrawable != 0) {
                    addGrabHandle(row, row.getContext().getDrawable(mGrabHandleDrawable));
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View row) {
            }
        });
    }

    public ListView getListView() {
        return mListView;
    }

    private void addGrabHandle(View row, Drawable handle) {
        row.getOverlay().add(handle);
        row.setWillNotDraw(false);  // a row that draws nothing itself skips its overlay too
        row.addOnLayoutChangeListener((v, left, top, right, bottom, l, t, r, b) -> {
            Rect within = new Rect(0, 0, v.getWidth(), v.getHeight());
            within.inset(mGrabHandlePadding);
            Rect bounds = new Rect();
            Gravity.apply(mGrabHandleGravity | Gravity.CENTER_VERTICAL, handle.getIntrinsicWidth(),
                    handle.getIntrinsicHeight(), within, bounds, v.getLayoutDirection());
            handle.setBounds(bounds);
        });
        row.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Rect bounds = handle.getBounds();
                    if (!isDraggable() || event.getX() < bounds.left - mGrabHandlePadding.left
                            || event.getX() > bounds.right + mGrabHandlePadding.right) {
                        return false;  // not on the handle: the row takes the touch
                    }
                    mDragFrom = mListView.getPositionForView(v);
                    mListView.requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mDragFrom == AdapterView.INVALID_POSITION) {
                        return false;
                    }
                    int to = mListView.pointToPosition((int) (v.getLeft() + event.getX()),
                            (int) (v.getTop() + event.getY()));
                    if (to == AdapterView.INVALID_POSITION) {  // beyond the rows: the nearer end
                        to = v.getTop() + event.getY() < 0 ? 0 : mListView.getCount() - 1;
                    }
                    int from = mDragFrom;
                    mDragFrom = AdapterView.INVALID_POSITION;
                    drop(from, to);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    mDragFrom = AdapterView.INVALID_POSITION;
                    return false;
                default:
                    return mDragFrom != AdapterView.INVALID_POSITION;
            }
        });
    }
}
