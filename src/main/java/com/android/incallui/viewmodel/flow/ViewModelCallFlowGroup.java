/*
 * A flow that also supplies the call session flow.
 */
package com.android.incallui.viewmodel.flow;

import com.android.incallui.viewmodel.flow.call.CallSessionFlow;

public interface ViewModelCallFlowGroup extends ViewModelFlow {
    CallSessionFlow provideCallSessionFlow();
}
