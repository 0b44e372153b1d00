/*
 * Marker type for the disconnect cause flow, adding nothing to ViewModelFlow.
 */
package com.android.incallui.viewmodel.flow.disconnectcause;

import com.android.incallui.viewmodel.flow.ViewModelFlow;

public interface DisconnectCauseFlow extends ViewModelFlow {}
