/*
 * Declares a store of LiveData instances keyed by LiveDataItemId that can also read their current
 * values, and lets listeners hear of each entry added or removed.
 */
package com.android.incallui.viewmodel.depot;

import androidx.lifecycle.LiveData;

public interface LiveDataDepot extends LiveDataValueGetter {

    <T> LiveData<T> getLiveData(LiveDataItemId id);

    <T> void register(LiveDataItemId id, LiveData<T> liveData);

    void unregister(LiveDataItemId id);

    void addLiveDataListChangeListener(LiveDataListChangeListener listener);

    void removeLiveDataListChangeListener(LiveDataListChangeListener listener);

    interface LiveDataListChangeListener {
        void onLiveDataAdded(LiveDataDepot mediator, LiveDataItemId id);

        void onLiveDataRemoved(LiveDataDepot mediator, LiveDataItemId id);
    }
}
