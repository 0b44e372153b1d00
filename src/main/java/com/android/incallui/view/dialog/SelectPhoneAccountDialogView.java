/*
 * Adds to DialogViewBase a setter for the ControlUiManager that feeds this dialog.
 */
package com.android.incallui.view.dialog;

import com.android.incallui.viewmodel.ui.ControlUiManager;

public interface SelectPhoneAccountDialogView extends DialogViewBase {
    void setControlUiManager(ControlUiManager controlUiManager);
}
