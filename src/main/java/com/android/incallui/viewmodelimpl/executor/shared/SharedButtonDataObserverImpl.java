package com.android.incallui.viewmodelimpl.executor.shared;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.constants.ButtonDataIds;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.shared.SharedButtonDataObserver;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * SharedButtonDataObserver implementation.
 *
 * It keeps the {@link ButtonData} data sources as {@link LiveData}
 * and notifies the registered listeners when one of them changes.
 */

public class SharedButtonDataObserverImpl implements SharedButtonDataObserver {

    public static final String TAG = "SharedButtonDataObserverImpl";

    /* Listener */
    private final List <Listener> mSharedButtonDataListeners = new CopyOnWriteArrayList<>();

    /* Button Data LiveData Map */
    private final Map<ButtonDataIds, LiveData<ButtonData>> mButtonLiveDataMap =
        new ConcurrentHashMap<>();

    /* Button Data Live Data Observer Map */
    private final Map<ButtonDataIds, Observer> mButtonLiveDataObserverMap =
            new ConcurrentHashMap<>();

    /**
     * SharedButtonDataObserver implementation.
     */
    public SharedButtonDataObserverImpl() {
        // VIEW_CONTACT button live data observer
        mButtonLiveDataObserverMap.put(ButtonDataIds.VIEW_CONTACT,
                (sharedViewDataChanged) -> mSharedButtonDataListeners.forEach(
                        (listener) -> listener
                                .onSharedButtonDataChanged(ButtonDataIds.VIEW_CONTACT)));

        // DIALPAD button live data observer
        mButtonLiveDataObserverMap.put(ButtonDataIds.DIALPAD,
                (sharedViewDataChanged) -> mSharedButtonDataListeners.forEach(
                        (listener) -> listener
                                .onSharedButtonDataChanged(ButtonDataIds.DIALPAD)));

        // BLUETOOTH button live data observer
        mButtonLiveDataObserverMap.put(ButtonDataIds.BLUETOOTH,
                (sharedViewDataChanged) -> mSharedButtonDataListeners.forEach(
                        (listener) -> listener
                                .onSharedButtonDataChanged(ButtonDataIds.BLUETOOTH)));

        // SPEAKER button live data observer
        mButtonLiveDataObserverMap.put(ButtonDataIds.SPEAKER,
                (sharedViewDataChanged) -> mSharedButtonDataListeners.forEach(
                        (listener) -> listener
                                .onSharedButtonDataChanged(ButtonDataIds.SPEAKER)));

        // HOLD button live data observer
        mButtonLiveDataObserverMap.put(ButtonDataIds.HOLD,
                (sharedViewDataChanged) -> mSharedButtonDataListeners.forEach(
                        (listener) -> listener
                                .onSharedButtonDataChanged(ButtonDataIds.HOLD)));

        mButtonLiveDataObserverMap.put(ButtonDataIds.VOICE_CALL_AGAIN_PRIMARY,
                (sharedViewDataChanged) -> mSharedButtonDataListeners.forEach(
                        (listener) -> listener
                                .onSharedButtonDataChanged(
                                        ButtonDataIds.VOICE_CALL_AGAIN_PRIMARY)));

        mButtonLiveDataObserverMap.put(ButtonDataIds.VIDEO_CALL_AGAIN,
                (sharedViewDataChanged) -> mSharedButtonDataListeners.forEach(
                        (listener) -> listener
                                .onSharedButtonDataChanged(
                                        ButtonDataIds.VIDEO_CALL_AGAIN)));
    }

    /**
     * Returns all valid shared button data.
     *
     * @return the list of live button data.
     */
    @Override
    public List<ButtonData> getSharedButtonDataList() {
        // Reads each source's current value and drops sources that hold no value yet, so the list
        // can be shorter than the number of stored sources. Order follows the map's iteration, not
        // the order in which sources were added.
        return mButtonLiveDataMap.values().stream()
                .map(live -> live.getValue())
                .filter(ob -> Objects.nonNull(ob))
                .collect(Collectors.toList());
    }

    /**
     * Returns the valid button data for the given ids.
     *
     * @return the list of live button data.
     */
    @Override
    public List<ButtonData> getSharedButtonDataList(List<ButtonDataIds> buttonDataIds) {
        // Keeps the order of the requested ids. Unknown ids and sources with no value yet are
        // skipped rather than returned as null, and duplicate ids give duplicate entries.
        return buttonDataIds.stream()
                .map(this::getButtonData)
                .filter(ob -> Objects.nonNull(ob))
                .collect(Collectors.toList());
    }

    /**
     * Returns the button data.
     *
     * @return the valid button data, or null.
     */
    @Override
    public ButtonData getButtonData(ButtonDataIds buttonDataId) {
        // Returns null both when no source is stored for the id and when the stored source has no
        // value yet.
        LiveData<ButtonData> buttonLive = mButtonLiveDataMap.get(buttonDataId);
        return (buttonLive != null && buttonLive.getValue() != null)
                ? buttonLive.getValue() : null;
    }

    /**
     * @param buttonDataIds The button source id.
     * @param liveData      The live data of ButtonData.
     */
    @Override
    public void addButtonDataLiveData(
            ButtonDataIds buttonDataIds, LiveData<ButtonData> liveData) {
        // INVALID is never stored, so getButtonData always returns null for it.
        if (buttonDataIds == ButtonDataIds.INVALID) {
            Logger.w(TAG, "addButtonDataLiveData - failure");
            return;
        }

        // Adding the same id again replaces the stored source and detaches the old one.
        LiveData<ButtonData> oldLiveData = mButtonLiveDataMap.get(buttonDataIds);
        if (oldLiveData != null) {
            Logger.e(TAG, "addButtonDataLiveData - override");
            Observer oldObserver = mButtonLiveDataObserverMap.get(buttonDataIds);
            if (oldObserver != null && oldLiveData != liveData) {
                oldLiveData.removeObserver(oldObserver);
            }
        } else {
            Logger.e(TAG, "addButtonDataLiveData - buttonDataIds : " + buttonDataIds);
        }

        // The source is stored even when the id has no observer, so its value can still be read
        // through getButtonData but its changes are not forwarded.
        mButtonLiveDataMap.put(buttonDataIds, liveData);

        // Subscribe to changes from the button live data.
        Observer buttonLiveDataObserver = mButtonLiveDataObserverMap.get(buttonDataIds);
        // Observers exist only for the ids registered in the constructor.
        if (buttonLiveDataObserver == null) {
            Logger.w(TAG, "addButtonDataLiveData - failure : no observer for "
                    + buttonDataIds);
            return;
        }

        // observeForever has no lifecycle owner, so the observer stays attached until it is
        // removed here or in clearButtonLiveDataMap. If the source already holds a value,
        // listeners are notified right away.
        liveData.observeForever(buttonLiveDataObserver);
    }

    /**
     * @param buttonDataIds The button source id.
     */
    @Override
    public void removeButtonDataLiveData(ButtonDataIds buttonDataIds) {
        if (buttonDataIds == ButtonDataIds.INVALID) {
            Logger.d(TAG, "removeButtonDataLiveData - failure");
            return;
        }

        // Get button live data.
        LiveData<ButtonData> buttonLiveData = mButtonLiveDataMap.get(buttonDataIds);
        // Removing an id with no stored source does nothing.
        if (buttonLiveData == null) {
            return;
        }

        // Remove button data live data from observer.
        Observer buttonLiveDataObserver = mButtonLiveDataObserverMap.get(buttonDataIds);
        // Detach before dropping the map entry, since the source reference is gone after the
        // remove.
        if (buttonLiveDataObserver != null) {
            buttonLiveData.removeObserver(buttonLiveDataObserver);
        }

        // Release button live data map.
        mButtonLiveDataMap.remove(buttonDataIds);
    }

    @Override
    public void addSharedButtonDataListener(Listener cb) {
        // Duplicate adds are ignored, so each change reaches a listener once and
        // onSharedButtonDataConnected runs only on the first add.
        if (!mSharedButtonDataListeners.contains(cb)) {
            mSharedButtonDataListeners.add(cb);
            // The listener is already in the list here, so it can query this object from inside
            // the callback.
            cb.onSharedButtonDataConnected(this);
        }
    }

    @Override
    public void removeSharedButtonDataListener(Listener cb) {
        mSharedButtonDataListeners.remove(cb);
    }

    /**
     * Clears button live data map.
     */
    private void clearButtonLiveDataMap() {
        // Each stored source is detached with the observer for its own id before the maps are
        // emptied.
        mButtonLiveDataMap.forEach((buttonDataId, buttonLiveData) -> {
            Observer buttonLiveDataObserver = mButtonLiveDataObserverMap.get(buttonDataId);
            if (buttonLiveDataObserver != null) {
                buttonLiveData.removeObserver(buttonLiveDataObserver);
            }
        });
        mButtonLiveDataMap.clear();
        // Observers are created only in the constructor, so after this later addButtonDataLiveData
        // calls store sources but never subscribe to them.
        mButtonLiveDataObserverMap.clear();
    }
}
