/*
 * Common actions shared by screens: dialpad show and hide, DTMF entry, end-call and unhold UI
 * events, and touch-history ids. Every method except the manager setter is a no-op by default.
 */
package com.android.incallui.viewmodel.ui;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.ids.TouchHistoryIds;

public interface CommonActionCommandUi {

    default void setViewModelsManagerForActionCommandUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForActionCommandUi is not implemented");
    }

    default void onDialpadHide() { /** no-op */ }

    default void onDialpadClosed() { /** no-op */ }

    default void onDialpadOpened() { /** no-op */ }

    /**
     * Receives one DTMF character per call. onStopDtmfTone is a separate callback.
     */
    default void onProcessDtmf(char dtmf) { /** no-op */ }

    default void onStopDtmfTone() { /** no-op */ }

    default void onSendEndCallButtonUIEvent() { /** no-op */ }

    default void onSetTouchHistoryIds(TouchHistoryIds touchHistoryIds) { /** no-op */ }

    default void onSendUnHoldButtonUIEvent() { /** no-op */ }
}
