/*
 * Reads and sets the lifecycle state, keeps the prior state, and registers observers that are
 * notified of transitions.
 */
package com.android.incallui.viewmodel.context;

public interface ViewModelStateOwner {

    ViewModelState getViewModelState();

    ViewModelState getBeforeViewModelState();

    void setViewModelState(ViewModelState viewModelState);

    void addObserver(ViewModelStateObserver observer);

    void removeObserver(ViewModelStateObserver observer);
}
