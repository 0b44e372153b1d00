/*
 * Adds to DialogViewBase a setter for the DialogControlUi that feeds this dialog.
 */
package com.android.incallui.view.dialog;

import com.android.incallui.viewmodel.ui.DialogControlUi;

public interface RttErrorDialogView extends DialogViewBase {

    void setDialogControlUi(DialogControlUi dialogControlUi);

}
