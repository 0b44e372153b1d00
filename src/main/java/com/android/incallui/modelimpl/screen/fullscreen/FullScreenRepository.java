/*
 * Keeps the current full-screen model and tells listeners whenever it changes. Setting a model
 * clears the previous one, records a LAUNCH or FINISH startup state, and notifies every registered
 * listener with the new model, or with null. A listener added while a model is present receives
 * that model immediately.
 */
package com.android.incallui.modelimpl.screen.fullscreen;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class FullScreenRepository implements FullScreenDataSource {

    private static final String TAG = "FullScreenRepository";

    private enum AppStartupState {INIT, LAUNCH, FINISH}

    /**
     * Copy-on-write lets a listener add or remove listeners inside its callback without disturbing
     * the forEach in progress, which iterates a snapshot.
     */
    private final List<FullScreenModelListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Starts at INIT, then moves to LAUNCH on a non-null model or to FINISH on null.
     */
    private AppStartupState mFullScreenState = AppStartupState.INIT;
    private FullScreenModel mFullScreenModel;

    @Override
    public FullScreenModel getFullScreenModel() {
        return mFullScreenModel;
    }

    @Override
    public void setFullScreenModel(FullScreenModel model) {
        Logger.dbg(TAG, "setFullScreenModel: " + model);
        // The outgoing model is cleared first, including when the same instance is passed in
        // again.
        Optional.ofNullable(mFullScreenModel).ifPresent(FullScreenModel::clear);
        mFullScreenModel = model;
        if (mFullScreenModel == null) {
            moveAppStartupState(AppStartupState.FINISH);
            notifyOnFullScreenFinished();
        } else {
            moveAppStartupState(AppStartupState.LAUNCH);
            notifyOnFullScreenLaunched(mFullScreenModel);
        }
    }

    private void moveAppStartupState(AppStartupState toState) {
        Logger.dbg(TAG,
                "moveAppStartupState, from: " + mFullScreenState + ", to: " + toState);
        mFullScreenState = toState;
    }

    private void notifyOnFullScreenFinished() {
        Logger.dbg(TAG, "notifyOnFullScreenFinished");
        mListeners.forEach(listener -> listener.onFullScreenModelChanged(null));
    }

    private void notifyOnFullScreenLaunched(FullScreenModel model) {
        Logger.dbg(TAG, "notifyOnFullScreenLaunched: " + model);
        mListeners.forEach(listener -> listener.onFullScreenModelChanged(model));
    }

    @Override
    public void addFullScreenModelListener(FullScreenModelListener listener) {
        // Replays the current model to the new listener before adding it, so the listener gets
        // that model exactly once; nothing is replayed when no model is set.
        if (mFullScreenModel != null) {
            listener.onFullScreenModelChanged(mFullScreenModel);
        }
        mListeners.add(listener);
    }

    @Override
    public void removeFullScreenModelEventListener(FullScreenModelListener listener) {
        mListeners.remove(listener);
    }
}
