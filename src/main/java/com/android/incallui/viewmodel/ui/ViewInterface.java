/*
 * A view binds to a ControlUiManager's live data. Unbinding is a no-op by default.
 */
package com.android.incallui.viewmodel.ui;

public interface ViewInterface {

    void bindLiveData(ControlUiManager liveDataUiHost);

    default void unbindLiveDataIfNeeded(ControlUiManager liveDataUiHost) {
        /** no-op */
    }
}
