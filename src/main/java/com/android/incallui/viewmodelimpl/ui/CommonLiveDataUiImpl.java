/*
 * Exposes the dialpad's DTMF text and dialpad state LiveData, read from the dialpad executor of
 * the manager's common executors. Each getter returns an Optional that stays empty until
 * setViewModelsManagerForLiveDataUi has run, or when any step of the lookup yields null.
 */
package com.android.incallui.viewmodelimpl.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.executor.CommonExecutors;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.common.DialpadExecutor;
import com.android.incallui.viewmodel.ids.DialpadStateIds;
import com.android.incallui.viewmodel.ui.CommonLiveDataUi;

import java.util.Optional;

/** Common LiveData Ui Default Implement. Provides the common LiveData on the PhoneScreen. */
public class CommonLiveDataUiImpl implements CommonLiveDataUi {

    private ViewModelType mViewModelType;
    private CommonExecutors mCommonExecutors;
    private ExternalCallExecutors mExternalCallExecutors;

    /**
     * Package-private, so instances are created from within this package, as LiveDataUiImpl does
     * with the type it was given.
     */
    CommonLiveDataUiImpl(@NonNull ViewModelType viewModelType) {
        mViewModelType = viewModelType;
    }

    /**
     * True only for EXTERNAL_FULL_SCREEN and EXTERNAL_NOTIFICATION_SCREEN.
     */
    private boolean isExternalType() {
        return mViewModelType == ViewModelType.EXTERNAL_FULL_SCREEN
                || mViewModelType == ViewModelType.EXTERNAL_NOTIFICATION_SCREEN;
    }

    /**
     * Stores both executor groups; the getters below read only mCommonExecutors.
     */
    @Override
    public void setViewModelsManagerForLiveDataUi(@NonNull ViewModelsManager manager) {
        mCommonExecutors = manager.getCommonExecutors();
        mExternalCallExecutors = manager.getExternalCallExecutors();
    }

    /**
     * Provides the dialer text liveData.
     * @return LiveData<String>
     */
    public Optional<LiveData<String>> getDtmfTextLiveData() {
        // Each map step turns a null into an empty Optional, so callers get Optional.empty instead
        // of null when the executors, the dialpad executor or its LiveData are missing.
        return Optional.ofNullable(mCommonExecutors)
                .map(CommonExecutors::provideDialpadExecutor)
                .map(DialpadExecutor::getDtmfTextLiveData);
    }

    /**
     * Provides the dialpad state ids liveData.
     * @return LiveData<DialpadStateIds>
     */
    public Optional<LiveData<DialpadStateIds>> getDialpadStateIdsLiveData() {
        return Optional.ofNullable(mCommonExecutors)
                .map(CommonExecutors::provideDialpadExecutor)
                .map(DialpadExecutor::getDialpadStateIdsLiveData);
    }
}
