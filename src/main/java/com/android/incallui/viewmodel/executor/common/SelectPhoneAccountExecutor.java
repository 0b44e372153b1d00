/*
 * Declares the phone account selection contract: observers read the account list and the dialog
 * display state from LiveData, and the UI reports showing, dismissal and the chosen account back
 * through execute methods.
 */
package com.android.incallui.viewmodel.executor.common;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.data.PhoneAccountData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

import java.util.List;

public interface SelectPhoneAccountExecutor extends ExecutorLifecycle {

    LiveData<List<PhoneAccountData>> getPhoneAccountDataListLiveData();
    LiveData<DialogDisplayData> getSelectPhoneAccountDialogDisplayLiveData();

    void executeShowSelectPhoneAccountDialog();
    void executeSelectPhoneAccountDialogDismissed();

    /**
     * Receives the account picked in the dialog together with the waitPoseBeforeCall flag.
     */
    void executeResultFromSelectPhoneAccountDialog(PhoneAccountData phoneAccountData,
                                                   boolean waitPoseBeforeCall);
}
