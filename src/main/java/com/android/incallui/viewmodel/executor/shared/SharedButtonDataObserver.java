/*
 * Declares a registry that holds button LiveData keyed by ButtonDataIds and lets listeners
 * register. It returns button data for all ids, for a given list of ids, or for a single id.
 */
package com.android.incallui.viewmodel.executor.shared;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.constants.ButtonDataIds;
import com.android.incallui.viewmodel.data.ButtonData;

import java.util.List;

public interface SharedButtonDataObserver {

    void addSharedButtonDataListener(Listener listener);
    void removeSharedButtonDataListener(Listener listener);

    void addButtonDataLiveData(ButtonDataIds id, LiveData<ButtonData> data);
    void removeButtonDataLiveData(ButtonDataIds id);

    List<ButtonData> getSharedButtonDataList();
    List<ButtonData> getSharedButtonDataList(List<ButtonDataIds> ids);
    ButtonData getButtonData(ButtonDataIds id);

    /**
     * Listeners are told when they connect to an observer and when the data for one button id
     * changes.
     */
    interface Listener {
        void onSharedButtonDataConnected(SharedButtonDataObserver observer);
        void onSharedButtonDataChanged(ButtonDataIds ButtonDataIds);
    }
}
