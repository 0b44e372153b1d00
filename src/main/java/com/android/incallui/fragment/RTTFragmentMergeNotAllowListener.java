/*
 * Forwards each dialog click, with the dialog and button index, to
 * RTTFragment.onMergeNotAllowClick. It holds no state, so create returns one shared instance.
 */
package com.android.incallui.fragment;

import android.content.DialogInterface;

final class RTTFragmentMergeNotAllowListener implements DialogInterface.OnClickListener {
    private static final RTTFragmentMergeNotAllowListener instance = new RTTFragmentMergeNotAllowListener();

    private RTTFragmentMergeNotAllowListener() {
    }

    public static DialogInterface.OnClickListener create() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RTTFragment.onMergeNotAllowClick(dialog, which);
    }
}
