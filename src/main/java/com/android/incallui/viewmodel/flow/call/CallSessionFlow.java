/*
 * A view model flow that publishes call session data to observers through LiveData.
 */
package com.android.incallui.viewmodel.flow.call;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.flow.ViewModelFlow;

public interface CallSessionFlow extends ViewModelFlow {
    LiveData<CallSessionData> getCallSessionLiveData();
}
