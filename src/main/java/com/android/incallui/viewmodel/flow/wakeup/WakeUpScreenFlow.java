package com.android.incallui.viewmodel.flow.wakeup;

import com.android.incallui.viewmodel.flow.ViewModelFlow;

/** WakeUpScreenFlow interface */
public interface WakeUpScreenFlow extends ViewModelFlow {}
