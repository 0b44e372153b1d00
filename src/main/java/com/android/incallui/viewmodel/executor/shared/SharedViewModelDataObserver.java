/*
 * Declares a registry of shared LiveData keyed by ViewModelDataIds, whose values are read back by
 * id with an expected type, plus listeners that are notified of changes.
 */
package com.android.incallui.viewmodel.executor.shared;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.constants.ViewModelDataIds;

public interface SharedViewModelDataObserver {

    void addListener(Listener listener);
    void removeListener(Listener listener);

    <T> void addSharedLiveData(ViewModelDataIds id, LiveData<T> liveData);
    void removeSharedLiveData(ViewModelDataIds id);

    <T> T getValue(ViewModelDataIds id, Class<T> clazz);

    /**
     * Only the change callback must be implemented; the connection callback defaults to doing
     * nothing.
     */
    interface Listener {
        default void onSharedViewModelDataConnected(SharedViewModelDataObserver observer) {}
        void onSharedViewModelDataChanged(ViewModelDataIds ids);
    }
}
