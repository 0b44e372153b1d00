package com.android.incallui.view.dialog;

/**
 * Defines a managed dialog with functions, which to set launcher, show, dismiss.
 */
public interface DialogViewBase {

    /**
     * Sets a launcher which handles showing the dialog.
     */
    void setDialogLauncher(DialogLauncher dialogLauncher);

    /**
     * Creates a dialog and shows it on screen.
     */
    void show();

    /**
     * Dismisses the dialog if it is showing.
     */
    void dismiss();

    /**
     * @return {@code true} if the dialog is showing.
     */
    boolean isShowing();
}
