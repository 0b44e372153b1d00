/*
 * Passes the captured fragment and the dismissed dialog to RTTFragment.onDeleteDialogDismiss.
 * create returns a new listener bound to the given fragment.
 */
package com.android.incallui.fragment;

import android.content.DialogInterface;

final class RTTFragmentDeleteDismissListener implements DialogInterface.OnDismissListener {
    private final RTTFragment fragment;

    private RTTFragmentDeleteDismissListener(RTTFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnDismissListener create(RTTFragment fragment) {
        return new RTTFragmentDeleteDismissListener(fragment);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        RTTFragment.onDeleteDialogDismiss(fragment, dialog);
    }
}
