/*
 * Supplies the call session LiveData, read from either the external or the regular call flow
 * group. The view model type given at construction decides the group on each call. The result
 * stays empty until setViewModelsManagerForLiveDataUi has stored the groups.
 */
package com.android.incallui.viewmodelimpl.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.flow.ViewModelCallFlowGroup;
import com.android.incallui.viewmodel.flow.call.CallSessionFlow;
import com.android.incallui.viewmodel.ui.FlowLiveDataUi;

import java.util.Optional;

/** Flow LiveData Ui Default Implement. Provides the call flow LiveData on the PhoneScreen. */
public class FlowLiveDataUiImpl implements FlowLiveDataUi {

    private ViewModelType mViewModelType;
    private ViewModelCallFlowGroup mViewModelCallFlowGroup;
    private ViewModelCallFlowGroup mViewModelExternalFlowGroup;

    FlowLiveDataUiImpl(@NonNull ViewModelType viewModelType) {
        mViewModelType = viewModelType;
    }

    /**
     * Only the two external screen types select the external flow group.
     */
    private boolean isExternalType() {
        return mViewModelType == ViewModelType.EXTERNAL_FULL_SCREEN
                || mViewModelType == ViewModelType.EXTERNAL_NOTIFICATION_SCREEN;
    }

    /**
     * Both groups are stored here; which one is read is decided on each getter call.
     */
    @Override
    public void setViewModelsManagerForLiveDataUi(@NonNull ViewModelsManager manager) {
        mViewModelCallFlowGroup = manager.getViewModelCallFlowGroup();
        mViewModelExternalFlowGroup = manager.getViewModelExternalCallFlowGroup();
    }

    public Optional<LiveData<CallSessionData>> getCallSessionLiveData() {
        // External types never fall back: if mViewModelExternalFlowGroup is null, an
        // EXTERNAL_FULL_SCREEN instance gets an empty Optional even when the regular group is set.
        if (isExternalType()) {
            return Optional.ofNullable(mViewModelExternalFlowGroup)
                    .map(ViewModelCallFlowGroup::provideCallSessionFlow)
                    .map(CallSessionFlow::getCallSessionLiveData);
        }
        return Optional.ofNullable(mViewModelCallFlowGroup)
                .map(ViewModelCallFlowGroup::provideCallSessionFlow)
                .map(CallSessionFlow::getCallSessionLiveData);
    }
}
