/*
 * Optional LiveData for shared UI: the phone account list, the account-selection dialog display,
 * DTMF text and dialpad state. Each getter defaults to Optional.empty().
 */
package com.android.incallui.viewmodel.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.data.PhoneAccountData;
import com.android.incallui.viewmodel.ids.DialpadStateIds;

import java.util.List;
import java.util.Optional;

public interface CommonLiveDataUi {

    /**
     * Throws unless overridden, as in the other live-data interfaces.
     */
    default void setViewModelsManagerForLiveDataUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForLiveDataUi is not implemented");
    }

    /**
     * The account list and the dialog display are separate streams, so list contents and dialog
     * visibility update independently.
     */
    default Optional<LiveData<List<PhoneAccountData>>> getPhoneAccountListLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<DialogDisplayData>> getSelectPhoneAccountDialogDisplayLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<String>> getDtmfTextLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<DialpadStateIds>> getDialpadStateIdsLiveData() {
        return Optional.empty();
    }
}
