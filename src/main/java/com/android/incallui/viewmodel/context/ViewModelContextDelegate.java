/*
 * Exposes a ViewModelContext from whatever object implements it.
 */
package com.android.incallui.viewmodel.context;

public interface ViewModelContextDelegate {
    ViewModelContext getViewModelContext();
}
