/*
 * Dialog control for a screen: RTT deletion and error dialogs, waiting-call selection, answered
 * video state and full-screen launch. Callbacks default to no-ops, and the LiveData getters
 * default to null.
 */
package com.android.incallui.viewmodel.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.data.WaitingCallData;
import com.android.incallui.viewmodel.ids.DialogTypeIds;

import java.util.List;

public interface DialogControlUi {

    /**
     * Throws unless overridden, as the other manager setters do.
     */
    default void setViewModelsManagerForDialogControlUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForDialogControlUi is not implemented");
    }

    /**
     * Reports ViewModelType.NO_SCREEN unless overridden.
     */
    default ViewModelType getViewModelType() {
        return ViewModelType.NO_SCREEN;
    }

    default void onDialogDismissed(DialogTypeIds viewModelType) { /** no-op */ }

    default void onWaitingCallDialogDismissed() { /** no-op */ }

    default void onWaitingCallSelected(WaitingCallData waitingCallData) { /** no-op */ }

    /**
     * Unlike the Optional-based live-data interfaces, these getters return a plain null by
     * default. A caller must null-check before observing.
     */
    default LiveData<DialogTypeIds> getRttChatHistoryDeletionDialogTypeLiveData() {
        return null;
    }

    default LiveData<String> getRttErrorMessageLiveData() {
        return null;
    }

    default void onDeleteRttChatHistory() { /** no-op */ }

    default LiveData<DialogDisplayData> getRttMessageDeletionGuideDialogLiveData() {
        return null;
    }

    /**
     * Receives the position from the deletion dialog and a flag that the implementer uses to
     * distinguish the watch case.
     */
    default void onRttMessageDeletionConfirmed(int rttMessageDeletionOpDialDialogPosition,
            boolean isWatch) {
        /** no-op */
    }

    default LiveData<Integer> getAnsweredVideoStateLiveData() {
        return null;
    }

    default LiveData<ViewModelType> getWaitingCallDialogShowLiveData() {
        return null;
    }

    default LiveData<List<WaitingCallData>> getWaitingCallDataLiveData() {
        return null;
    }

    default void onFullScreenLaunch() { /** no-op */ }
}
