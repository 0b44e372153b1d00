/*
 * Optional LiveData for the call session flow. Its single getter defaults to Optional.empty().
 */
package com.android.incallui.viewmodel.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.data.CallSessionData;

import java.util.Optional;

public interface FlowLiveDataUi {

    /**
     * Throws by default, as the other live-data setters do.
     */
    default void setViewModelsManagerForLiveDataUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForLiveDataUi is not implemented");
    }

    default Optional<LiveData<CallSessionData>> getCallSessionLiveData() {
        return Optional.empty();
    }

}
