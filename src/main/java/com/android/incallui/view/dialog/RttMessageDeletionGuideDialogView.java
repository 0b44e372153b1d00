/*
 * Adds to DialogViewBase a setter for the DialogControlUi that feeds this dialog.
 */
package com.android.incallui.view.dialog;

import com.android.incallui.viewmodel.ui.DialogControlUi;

public interface RttMessageDeletionGuideDialogView extends DialogViewBase {
    void setDialogControlUi(DialogControlUi dialogControlUi);
}
