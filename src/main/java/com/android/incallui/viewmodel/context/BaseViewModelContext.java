/*
 * Holds the shared models factory and live-data depot for view models and runs a four-state
 * lifecycle that notifies registered observers. setViewModelState records the previous and new
 * state, then picks a callback from that pair: prepare, stand-by plus set-up, set-up alone, or
 * tear-down. An observer that joins while the state is READY is brought up at once, so it starts
 * in the same place as those already set up.
 */
package com.android.incallui.viewmodel.context;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodel.depot.LiveDataDepot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseViewModelContext implements ViewModelContext, ViewModelStateOwner {

    private static final String TAG = "ViewModelContext";

    private final ModelsFactory mModelsFactory;
    private final LiveDataDepot mLiveDataDepot;

    /**
     * Previous state, updated only on a real change; the callbacks and logs read it to tell which
     * transition is running.
     */
    private ViewModelState mBeforeViewModelState = ViewModelState.IDLE;
    private ViewModelState mViewModelState = ViewModelState.IDLE;

    /**
     * Copy-on-write, so each dispatch iterates a snapshot and an observer may add or remove
     * observers from inside a callback without disturbing it.
     */
    private final List<ViewModelStateObserver> mViewModelStateObservers =
            new CopyOnWriteArrayList<>();

    public BaseViewModelContext(ModelsFactory modelsFactory) {
        this.mModelsFactory = modelsFactory;
        // Calls the subclass hook from this constructor, before the subclass's own field
        // initializers and constructor body have run, so the override must not depend on them.
        this.mLiveDataDepot = provideLiveDataDepot();
    }

    public abstract LiveDataDepot provideLiveDataDepot();

    @Override
    public final LiveDataDepot getLiveDataDepot() {
        return mLiveDataDepot;
    }

    @Override
    public final ModelsFactory getModelsFactory() {
        return mModelsFactory;
    }

    @Override
    public final ModelDelegate getModelDelegate() {
        return mModelsFactory.provideModelDelegate();
    }

    @Override
    public final ViewModelState getViewModelState() {
        return mViewModelState;
    }

    @Override
    public final ViewModelState getBeforeViewModelState() {
        return mBeforeViewModelState;
    }

    @Override
    public final void setViewModelState(ViewModelState viewModelState) {
        // Setting the current state again does nothing, so no callback fires twice.
        if (viewModelState != mViewModelState) {
            Logger.dbg(TAG, "setViewModelState, " + mViewModelState + " -> " + viewModelState);
            mBeforeViewModelState = mViewModelState;
            mViewModelState = viewModelState;
            // READY always sets up, and coming from UNREADY it stands by first: IDLE, PREPARE,
            // READY gives onPrepare then onSetUp, and READY, UNREADY, READY gives onStandBy then
            // onSetUp. Entering UNREADY fires nothing.
            if (viewModelState == ViewModelState.READY) {
                if (mBeforeViewModelState == ViewModelState.UNREADY) {
                    standBy();
                }
                setUp();
            } else if (mViewModelState == ViewModelState.IDLE) {
                // A move from PREPARE to IDLE skips tear-down, and PREPARE entered from any state
                // but IDLE fires nothing.
                if (mBeforeViewModelState != ViewModelState.PREPARE) {
                    tearDown();
                }
            } else if (mViewModelState == ViewModelState.PREPARE
                    && mBeforeViewModelState == ViewModelState.IDLE) {
                prepare();
            }
        }
    }

    private void prepare() {
        Logger.dbg(TAG, "onPrepare, " + mBeforeViewModelState + " -> " + mViewModelState);
        mViewModelStateObservers.forEach(ViewModelStateObserver::onPrepare);
    }

    private void setUp() {
        Logger.dbg(TAG, "onSetUp, " + mBeforeViewModelState + " -> " + mViewModelState);
        mViewModelStateObservers.forEach(ViewModelStateObserver::onSetUp);
    }

    private void standBy() {
        Logger.dbg(TAG, "onStandBy, " + mBeforeViewModelState + " -> " + mViewModelState);
        mViewModelStateObservers.forEach(ViewModelStateObserver::onStandBy);
    }

    private void tearDown() {
        Logger.dbg(TAG, "onTearDown, " + mBeforeViewModelState + " -> " + mViewModelState);
        mViewModelStateObservers.forEach(ViewModelStateObserver::onTearDown);
    }

    @Override
    public final void addObserver(ViewModelStateObserver observer) {
        // Duplicates, judged by equals, are ignored; a new observer added while READY gets onSetUp
        // then onBringUp right away, the only place onBringUp is sent here.
        if (!mViewModelStateObservers.contains(observer)) {
            mViewModelStateObservers.add(observer);

            if (mViewModelState == ViewModelState.READY) {
                observer.onSetUp();
                observer.onBringUp();
            }
        }
    }

    @Override
    public final void removeObserver(ViewModelStateObserver observer) {
        mViewModelStateObservers.remove(observer);
    }

    @Override
    public final ViewModelStateOwner getViewModelStateOwner() {
        return this;
    }

}
