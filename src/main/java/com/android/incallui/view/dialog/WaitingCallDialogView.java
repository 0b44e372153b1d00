package com.android.incallui.view.dialog;

import com.android.incallui.viewmodel.ui.DialogControlUi;

/**
 * Dialog for a waiting call, driven by a DialogControlUi.
 */
public interface WaitingCallDialogView extends DialogViewBase {

    void setDialogControlUi(DialogControlUi dialogControlUi);

}
