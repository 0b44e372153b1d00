/*
 * Hands out a UI host's live-data, action-command and dialog-control facets. Each getter throws a
 * RuntimeException unless overridden.
 */
package com.android.incallui.viewmodel.ui;

public interface ControlUiManager extends ViewStateUi {

    default LiveDataUi getLiveDataUi() {
        throw new RuntimeException("getLiveDataUi() is not implemented");
    }

    default ActionCommandUi getActionCommandUi() {
        throw new RuntimeException("getActionCommandUi() is not implemented");
    }

    default DialogControlUi getDialogControlUi() {
        throw new RuntimeException("getDialogControlUi() is not implemented");
    }
}
