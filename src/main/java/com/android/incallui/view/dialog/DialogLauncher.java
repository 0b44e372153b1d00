package com.android.incallui.view.dialog;

import android.app.Dialog;

/**
 * Defines a callback through which a dialog launcher handles dialog showing.
 */
public interface DialogLauncher {
    /**
     * Shows the dialog by dialog launcher.
     */
    void showDialog(Dialog dialog);

    /**
     * Called when the dialog is dismissed.
     */
    void onDialogDismiss(Dialog dialog);
}
