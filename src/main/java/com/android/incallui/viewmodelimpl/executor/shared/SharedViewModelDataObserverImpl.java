/*
 * Keeps one holder per view-model data id for a fixed set of four ids created in the constructor,
 * and lets a producer attach or detach the LiveData source behind each holder. Each attached
 * source is watched by a per-id observer that tells every registered listener which id changed.
 * Readers pull current values by id through getValue. Attaching and detaching go through LiveData
 * observeForever and removeObserver, so these calls belong on the main thread.
 */
package com.android.incallui.viewmodelimpl.executor.shared;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.constants.ViewModelDataIds;
import com.android.incallui.viewmodel.data.SharedLiveData;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodelimpl.data.SharedLiveDataImpl;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SharedViewModelDataObserverImpl implements SharedViewModelDataObserver {

    public static final String TAG = "SharedViewModelDataObserver";

    /* Listener */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Holds only the four ids put in the constructor, and each holder stays in place after its
     * source is detached, so addSharedLiveData ignores any other id.
     */
    private Map<ViewModelDataIds, SharedLiveData> mSharedLiveDataMap =
            new ConcurrentHashMap<>();

    /**
     * Each observer ignores the changed value and only passes its id to the listeners, who must
     * read the value back through getValue; reusing one instance per id lets it be detached from
     * an old source by identity.
     */
    private Map<ViewModelDataIds, Observer> mSharedLiveDataObserverMap =
            new ConcurrentHashMap<>();

    /* Instance constructor */
    public SharedViewModelDataObserverImpl() {
        // PRIMARY_CALLER_INFO
        mSharedLiveDataMap.put(ViewModelDataIds.PRIMARY_CALLER_INFO, new SharedLiveDataImpl<>());
        mSharedLiveDataObserverMap.put(ViewModelDataIds.PRIMARY_CALLER_INFO,
                (shareViewDataChanged) ->
                        mListeners.forEach((listener) ->
                                listener.onSharedViewModelDataChanged(
                                        ViewModelDataIds.PRIMARY_CALLER_INFO)));

        // SECONDARY_CALLER_INFO
        mSharedLiveDataMap.put(ViewModelDataIds.SECONDARY_CALLER_INFO,
                new SharedLiveDataImpl<>());
        mSharedLiveDataObserverMap.put(ViewModelDataIds.SECONDARY_CALLER_INFO,
                (shareViewDataChanged) ->
                        mListeners.forEach((listener) ->
                                listener.onSharedViewModelDataChanged(
                                        ViewModelDataIds.SECONDARY_CALLER_INFO)));

        // RTT_CHAT_SHOWING
        mSharedLiveDataMap.put(ViewModelDataIds.RTT_CHAT_SHOWING, new SharedLiveDataImpl<>());
        mSharedLiveDataObserverMap.put(ViewModelDataIds.RTT_CHAT_SHOWING,
                (shareViewDataChanged) ->
                        mListeners.forEach((listener) ->
                                listener.onSharedViewModelDataChanged(
                                        ViewModelDataIds.RTT_CHAT_SHOWING)));

        // FULL_SCREEN_UI_STATE
        mSharedLiveDataMap.put(ViewModelDataIds.FULL_SCREEN_UI_STATE, new SharedLiveDataImpl<>());
        mSharedLiveDataObserverMap.put(ViewModelDataIds.FULL_SCREEN_UI_STATE,
                (shareViewDataChanged) ->
                        mListeners.forEach((listener) ->
                                listener.onSharedViewModelDataChanged(
                                        ViewModelDataIds.FULL_SCREEN_UI_STATE)));
    }

    /**
     * Set viewModel data live data source.
     */
    @Override
    public <T> void addSharedLiveData(ViewModelDataIds viewModelDataId, LiveData<T> liveData) {
        // Only ids prepared in the constructor can take a source; others are logged and dropped.
        SharedLiveData sharedLiveData = mSharedLiveDataMap.get(viewModelDataId);
        if (sharedLiveData == null) {
            Logger.w(TAG, "addSharedLiveData: no sharedLiveData");
            return;
        }
        // Detach the shared observer from the previous source first, so a stale source cannot keep
        // reporting changes under this id.
        LiveData<?> oldLiveData = sharedLiveData.get();
        Observer oldObserver = mSharedLiveDataObserverMap.get(viewModelDataId);
        if (oldLiveData != null && oldObserver != null) {
            oldLiveData.removeObserver(oldObserver);
        }
        sharedLiveData.set(liveData);

        // Subscribe to changes from the live data source.
        Observer sharedLiveDataObserver = mSharedLiveDataObserverMap.get(viewModelDataId);
        // The source is already stored here, so without an observer getValue still reads it but no
        // change is ever reported.
        if (sharedLiveDataObserver == null) {
            Logger.w(TAG, "addSharedLiveData: no sharedLiveDataObserver");
            return;
        }

        liveData.observeForever(sharedLiveDataObserver);
        // Listeners are also told directly, so they learn of a new source that holds no value yet;
        // when it does hold one they may hear of this id twice.
        mListeners.forEach((listener) -> listener.onSharedViewModelDataChanged(viewModelDataId));
    }

    /**
     * Remove viewModel data live data source.
     */
    @Override
    public void removeSharedLiveData(ViewModelDataIds viewModelDataId) {
        Observer sharedLiveDataObserver = mSharedLiveDataObserverMap.get(viewModelDataId);
        if (sharedLiveDataObserver == null) {
            Logger.w(TAG, "removeSharedLiveData: no sharedLiveDataObserver");
            return;
        }

        // Remove viewModel data live data from observer.
        SharedLiveData sharedLiveData = mSharedLiveDataMap.get(viewModelDataId);
        if (sharedLiveData == null) {
            Logger.w(TAG, "removeSharedLiveData: no sharedLiveData");
            return;
        }

        LiveData<?> liveData = sharedLiveData.get();
        // Remove live data source.
        if (liveData != null) {
            liveData.removeObserver(sharedLiveDataObserver);
        }

        // The holder is kept so the id stays valid for a later add; listeners are not told, and
        // getValue returns null for this id from now on.
        sharedLiveData.set(null);
    }

    /**
     * Get viewModel data.
     *
     * @param viewModelDataId viewModel data id.
     * @param cls             viewModel data class type.
     */
    @Override
    public <T> T getValue(ViewModelDataIds viewModelDataId, Class<T> cls) {
        // A missing holder, source or value yields null; a stored value of another type makes
        // cls::cast throw ClassCastException.
        return Optional.ofNullable(mSharedLiveDataMap.get(viewModelDataId))
                .map(SharedLiveData::get)
                .map(LiveData::getValue)
                .map(cls::cast)
                .orElse(null);
    }

    /**
     * Add listener.
     */
    @Override
    public void addListener(Listener listener) {
        // Duplicates are ignored, so a repeated add neither re-registers nor repeats the
        // callbacks.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);

            listener.onSharedViewModelDataConnected(this);
            // A new listener is replayed a change for each id with a source attached, even one
            // whose value is still null; the order follows the map's unspecified key order.
            for (ViewModelDataIds viewModelDataId : mSharedLiveDataMap.keySet()) {
                if (isSharedLiveDataExist(viewModelDataId)) {
                    listener.onSharedViewModelDataChanged(viewModelDataId);
                }
            }
        }
    }

    /**
     * True once a source is attached, whether or not it has a value yet.
     */
    private boolean isSharedLiveDataExist(ViewModelDataIds viewModelDataId) {
        SharedLiveData sharedLiveData = mSharedLiveDataMap.get(viewModelDataId);
        return sharedLiveData != null && sharedLiveData.get() != null;
    }

    /**
     * Remove listener.
     */
    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }
}
