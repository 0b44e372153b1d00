/*
 * Merges several LiveData entries from a LiveDataDepot into one value set, which is published
 * through mValueSetLiveData. setUp subscribes to each wanted item the depot already holds and
 * registers for items the depot adds or removes later. Every change from an observed item leaves
 * at most one pending EVENT_LIVE_DATA_CHANGED message on the main looper. Handling that message
 * asks the subclass builder for a new value set and publishes it only if it differs from the
 * current one. tearDown cancels any pending rebuild and unsubscribes from every observed item.
 */
package com.android.incallui.viewmodel.depot.supplier;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.incallui.common.classdef.ComponentCycle;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.depot.LiveDataDepot;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mockito.Mock;

public abstract class LiveDataDepotSupplier<T>
    implements LiveDataValueSet<T>,
        LiveDataDepot.LiveDataListChangeListener,
        ComponentCycle,
        Observer<Object> {
  /**
   * Message.what value for the single coalesced rebuild request; handleMessage ignores any other
   * value.
   */
  public static final int EVENT_LIVE_DATA_CHANGED = 100;

  private final LiveDataDepot mLiveDataDepot;

  /**
   * Holds the last published value set; it is null before the first build and after clear.
   */
  private final MutableLiveData<T> mValueSetLiveData = new MutableLiveData<>();

  /**
   * Ids actually subscribed to, a subset of mObservableLiveDataItemIds whose LiveData the depot
   * returned non-null; the builder receives this list itself, not a copy.
   */
  private final List<LiveDataItemId> mObservingLiveDataItemIds = new CopyOnWriteArrayList<>();

  private final String TAG = getClass().getSimpleName();

  /**
   * Filled once during construction by the subclass's abstract method, then used to filter the
   * depot's add and remove callbacks.
   */
  private final List<LiveDataItemId> mObservableLiveDataItemIds = getObservableLiveDataItemIds();

  /**
   * Created lazily by getMainThreadHandler, or replaced through mock.
   */
  private Handler mMainThreadHandler;

  public LiveDataDepotSupplier(LiveDataDepot liveDataDepot) {
    mLiveDataDepot = liveDataDepot;
  }

  public abstract List<LiveDataItemId> getObservableLiveDataItemIds();

  public abstract Builder<T> getValueSetBuilder();

  @Override
  public void setUp() {
    Logger.dbg(TAG, "setUp, " + mObservableLiveDataItemIds);
    // Items the depot lacks at this point are skipped by addObserver; the listener registered next
    // picks them up through onLiveDataAdded.
    for (LiveDataItemId itemId : mObservableLiveDataItemIds) {
      addObserver(mLiveDataDepot, itemId);
    }
    mLiveDataDepot.addLiveDataListChangeListener(this);
  }

  @Override
  public void clear() {
    // Publishes null, which is a no-op when nothing has been published yet.
    dispatchValueSet(null);
  }

  @Override
  public void tearDown() {
    // Drops any queued rebuild so that handleLiveDataChange cannot run after teardown.
    getMainThreadHandler().removeMessages(EVENT_LIVE_DATA_CHANGED);
    mLiveDataDepot.removeLiveDataListChangeListener(this);
    Logger.dbg(TAG, "tearDown, " + mObservingLiveDataItemIds);
    // Iterates over a copy because removeObserver removes entries from mObservingLiveDataItemIds.
    for (LiveDataItemId itemId : new ArrayList<>(mObservingLiveDataItemIds)) {
      removeObserver(mLiveDataDepot, itemId);
    }
  }

  @Override
  public LiveData<T> getValueSetLiveData() {
    return mValueSetLiveData;
  }

  private void dispatchValueSet(T value) {
    // Equal values are not re-emitted, so observers see only real changes: if a rebuild yields a
    // value set equal to the current one, setValue is skipped.
    if (!Objects.equals(value, mValueSetLiveData.getValue())) {
      Logger.dbg(TAG, "dispatchValueSet, " + value);
      mValueSetLiveData.setValue(value);
    }
  }

  @Override
  public void onLiveDataAdded(LiveDataDepot liveDataDepot, LiveDataItemId itemId) {
    if (!mObservableLiveDataItemIds.contains(itemId)) {
      return;
    }

    // Prevents a second observeForever and a duplicate id entry for the same item.
    if (!mObservingLiveDataItemIds.contains(itemId)) {
      addObserver(liveDataDepot, itemId);
    }
  }

  @Override
  public void onLiveDataRemoved(LiveDataDepot liveDataDepot, LiveDataItemId itemId) {
    if (!mObservableLiveDataItemIds.contains(itemId)) {
      return;
    }
    if (mObservingLiveDataItemIds.contains(itemId)) {
      removeObserver(liveDataDepot, itemId);
    }
    // When the last observed item goes away, a rebuild is scheduled so that the value set reflects
    // an empty observing list; the null argument is ignored.
    if (mObservingLiveDataItemIds.isEmpty()) {
      onChanged(null);
    }
  }

  private void addObserver(LiveDataDepot liveDataDepot, LiveDataItemId itemId) {
    LiveData liveData = liveDataDepot.getLiveData(itemId);
    // The id is recorded only when the depot actually holds LiveData for it, which keeps the
    // observing list in step with real subscriptions.
    if (liveData != null) {
      mObservingLiveDataItemIds.add(itemId);
      liveData.observeForever(this);
    }
  }

  private void removeObserver(LiveDataDepot liveDataDepot, LiveDataItemId itemId) {
    LiveData liveData = liveDataDepot.getLiveData(itemId);
    if (liveData != null) {
      mObservingLiveDataItemIds.remove(itemId);
      liveData.removeObserver(this);
    }
  }

  @Override
  public void onChanged(Object o) {
    // Coalesces bursts: if three items change before the looper runs, the first call queues the
    // message and the next two see hasMessages true, so only one build happens.
    if (!getMainThreadHandler().hasMessages(EVENT_LIVE_DATA_CHANGED)) {
      getMainThreadHandler().sendEmptyMessage(EVENT_LIVE_DATA_CHANGED);
    }
  }

  private void handleLiveDataChange(LiveDataDepot liveDataDepot) {
    // The builder reads values from the depot for the ids currently observed, and the result goes
    // through the equality check in dispatchValueSet.
    dispatchValueSet(
        getValueSetBuilder()
            .setObservingLiveDataItemIds(mObservingLiveDataItemIds)
            .setLiveDataValueGetter(liveDataDepot)
            .build());
  }

  public Handler getMainThreadHandler() {
    // Creation is lazy and unsynchronized; the handler is bound to the main looper, so setValue
    // runs on the main thread as LiveData requires.
    if (mMainThreadHandler == null) {
      mMainThreadHandler =
          new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
              if (msg.what == EVENT_LIVE_DATA_CHANGED) {
                handleLiveDataChange(mLiveDataDepot);
              }
            }
          };
    }
    return mMainThreadHandler;
  }

  /**
   * Returns the live list itself, so later subscriptions and removals show through it.
   */
  public List<LiveDataItemId> returnObservingLiveDataItemIds() {
    return mObservingLiveDataItemIds;
  }

  /**
   * Replaces the handler, so later rebuild requests and cancellations go to the supplied instance.
   */
  public void mock(@Mock Handler mainThreadHandler) {
    mMainThreadHandler = mainThreadHandler;
  }
}
