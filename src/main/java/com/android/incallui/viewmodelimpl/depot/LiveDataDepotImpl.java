/*
 * Keeps a thread-safe map from LiveDataItemId to LiveData, and tells registered listeners when
 * entries are added or removed. Producers call register and unregister. Readers either fetch the
 * LiveData or read its current value through getValue and getListValue, which fall back to a
 * default or an empty list when anything along the way is missing. Listeners are kept in a
 * copy-on-write list, so notifying them can overlap with adding or removing listeners.
 */
package com.android.incallui.viewmodelimpl.depot;

import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.depot.LiveDataDepot;
import com.android.incallui.viewmodel.depot.LiveDataItem;
import com.android.incallui.viewmodel.depot.LiveDataItemId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LiveDataDepotImpl to storage and manage the LiveData(s).
 *
 * <p>this class may be called by multiple threads.
 * Protect parallel access.
 */
public class LiveDataDepotImpl implements LiveDataDepot {
    private static final String TAG = "LiveDataDepot";

    /**
     * Each id maps to at most one item; registering an id again replaces its item.
     */
    private final Map<LiveDataItemId, LiveDataItem<?>> mLiveDataDepotMap = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets forEach run over a stable snapshot even if a listener adds or removes
     * listeners while being notified.
     */
    private final List<LiveDataListChangeListener> mLiveDataMapChangeListeners =
            new CopyOnWriteArrayList<>();

    public LiveDataDepotImpl() {}

    /** Get a LiveData from the LiveDataDepot. */
    @Override
    public <T> LiveData<T> getLiveData(LiveDataItemId liveDataItemId) {
        LiveDataItem<?> liveDataItem = mLiveDataDepotMap.get(liveDataItemId);
        if (liveDataItem == null) {
            // An id that was never registered, or was unregistered, yields null rather than
            // throwing.
            return null;
        }

        return (LiveData<T>) liveDataItem.get();
    }

    @Override
    public final <T> void register(LiveDataItemId liveDataItemId, LiveData<T> liveData) {
        // Clearing the old entry first means listeners get onLiveDataRemoved and then
        // onLiveDataAdded when an id is registered twice.
        unregister(liveDataItemId);
        Logger.d(TAG, "register - " + liveDataItemId);

        LiveDataItem<T> dataItem = new LiveDataItem<>();
        dataItem.set(liveData);
        mLiveDataDepotMap.put(liveDataItemId, dataItem);

        // Listeners are told after the put, so they can already fetch the new LiveData from this
        // depot.
        mLiveDataMapChangeListeners.forEach(onChangeListener -> onChangeListener
                .onLiveDataAdded(this, liveDataItemId));
    }

    @Override
    public final void unregister(LiveDataItemId liveDataItemId) {
        if (mLiveDataDepotMap.containsKey(liveDataItemId)) {
            Logger.d(TAG, "unregister - " + liveDataItemId);
            // Listeners are notified before the remove, so during onLiveDataRemoved they can still
            // read the outgoing LiveData.
            mLiveDataMapChangeListeners.forEach(onChangeListener -> onChangeListener
                    .onLiveDataRemoved(this, liveDataItemId));
            mLiveDataDepotMap.remove(liveDataItemId);
        }
    }

    @Override
    public void addLiveDataListChangeListener(LiveDataListChangeListener onChangeListener) {
        // Adding the same listener twice has no effect, so it is never notified twice per event.
        if (!mLiveDataMapChangeListeners.contains(onChangeListener)) {
            mLiveDataMapChangeListeners.add(onChangeListener);
        }
    }

    @Override
    public void removeLiveDataListChangeListener(LiveDataListChangeListener onChangeListener) {
        mLiveDataMapChangeListeners.remove(onChangeListener);
    }

    @Override
    public final <T> T getValue(LiveDataItemId liveDataItemId, Class<T> valueTypeClass,
            T defaultValue) {
        // Each step returns empty on null, so a missing item, a null LiveData or a LiveData with
        // no value yet all return defaultValue. A value of another type makes cast throw
        // ClassCastException.
        return Optional.ofNullable(mLiveDataDepotMap.get(liveDataItemId))
                .map(liveDataItem -> (LiveData<T>) liveDataItem.get())
                .map(liveData -> liveData.getValue()).map(value -> valueTypeClass.cast(value))
                .orElse(defaultValue);
    }

    @Override
    public final <T> List<T> getListValue(LiveDataItemId liveDataItemId, Class<T> valueTypeClass) {
        // A missing item, a null LiveData, no value yet, or a value that is not a List all end in
        // an empty list.
        return Optional.ofNullable(mLiveDataDepotMap.get(liveDataItemId))
                .map(liveDataItem -> (LiveData<T>)liveDataItem.get())
                .map(liveData -> liveData.getValue())
                .map(value -> castList(value, valueTypeClass))
                .orElse(new ArrayList<T>());
    }

    /**
     * Copies each element into a new list, so the caller never holds the LiveData's own list. An
     * element of the wrong type throws ClassCastException, and null elements are kept as null.
     */
    private <T> List<T> castList(Object source, Class<T> clazz) {
        if(source instanceof List) {
            List<T> list = new ArrayList<T>();
            for(Object o : (List<?>)source) {
                list.add(clazz.cast(o));
            }
            return list;
        }

        return (new ArrayList<T>());
    }
}
