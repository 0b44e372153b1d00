/*
 * The four lifecycle states that BaseViewModelContext moves between and reports to observers.
 */
package com.android.incallui.viewmodel.context;

public enum ViewModelState {
    IDLE,
    PREPARE,
    READY,
    UNREADY,
}
