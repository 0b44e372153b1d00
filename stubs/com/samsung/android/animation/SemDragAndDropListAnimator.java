/*
 * Stand-in for the device maker's com.samsung.android.animation.SemDragAndDropListAnimator: drag
 * and drop reordering of a ListView's rows (see SemAbsDragAndDropAnimator).
 */
package com.samsung.android.animation;

import android.content.Context;
import android.widget.ListView;

public class SemDragAndDropListAnimator extends SemAbsDragAndDropAnimator {
    private final ListView mListView;

    public SemDragAndDropListAnimator(Context context, ListView listView) {
        mListView = listView;
    }

    public ListView getListView() {
        return mListView;
    }
}
