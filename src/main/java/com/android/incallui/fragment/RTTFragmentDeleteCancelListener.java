/*
 * Forwards each dialog click, with the dialog and button index, to
 * RTTFragment.onDeleteDialogCancel. It holds no state, so create returns one shared instance.
 */
package com.android.incallui.fragment;

import android.content.DialogInterface;

final class RTTFragmentDeleteCancelListener implements DialogInterface.OnClickListener {
    private static final RTTFragmentDeleteCancelListener instance = new RTTFragmentDeleteCancelListener();

    private RTTFragmentDeleteCancelListener() {
    }

    public static DialogInterface.OnClickListener create() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RTTFragment.onDeleteDialogCancel(dialog, which);
    }
}
