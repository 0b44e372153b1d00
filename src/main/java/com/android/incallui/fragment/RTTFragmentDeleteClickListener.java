/*
 * Carries a fragment and a position into a dialog click callback, forwarding both with the dialog
 * and button index to RTTFragment.onDeleteDialogClick. create builds a new listener each time,
 * since each one holds its own position.
 */
package com.android.incallui.fragment;

import android.content.DialogInterface;

final class RTTFragmentDeleteClickListener implements DialogInterface.OnClickListener {
    private final RTTFragment fragment;
    private final int position;

    private RTTFragmentDeleteClickListener(RTTFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static DialogInterface.OnClickListener create(RTTFragment fragment, int position) {
        return new RTTFragmentDeleteClickListener(fragment, position);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RTTFragment.onDeleteDialogClick(fragment, position, dialog, which);
    }
}
