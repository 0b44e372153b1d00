/*
 * Keeps one TTY mode model in step with the telecom TTY setting and notifies registered listeners
 * when it changes. setUp creates the model, loads the current mode on the io scheduler through a
 * reflective getCurrentTtyMode call, and registers a receiver for the mode-changed broadcast.
 * tearDown clears the listeners, unregisters the receiver and drops the model. setUp does nothing
 * while a model already exists. getTtyModeModel returns null before setUp and after tearDown.
 */
package com.android.incallui.modelimpl.tty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telecom.TelecomManager;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.model.tty.TtyModeDataSource;
import com.android.incallui.model.tty.TtyModeModel;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class TtyModeRepository implements TtyModeDataSource {
    private static final String TAG = "TtyModeRepository";

    private final Context mAppContext;
    private final TtyBroadcastReceiver mTtyBroadcastReceiver = new TtyBroadcastReceiver();

    /**
     * Called in insertion order on each mode broadcast. Duplicates are allowed, and each copy is
     * called.
     */
    private List<TtyModeChangeListener> mListeners = new ArrayList<>();
    private TtyModeModel mTtyModeModel;

    public TtyModeRepository(Context appContext) {
        Objects.requireNonNull(appContext);
        // Only the application context is kept, so registerReceiver and unregisterReceiver act on
        // the same context.
        mAppContext = appContext.getApplicationContext();
    }

    @Override
    public void setUp() {
        Logger.dbg(TAG, "setUp");
        if (mTtyModeModel == null) {
            TelecomManager telecomManager =
                    (TelecomManager) mAppContext.getApplicationContext().getSystemService(
                            Context.TELECOM_SERVICE);

            mTtyModeModel = new TtyModeModelImpl();
            // The background action updates this final local, so a tearDown that nulls
            // mTtyModeModel cannot make the lambda dereference null.
            final TtyModeModel ttyModeModel = mTtyModeModel;
            // The initial mode is set asynchronously with no result handling, so the model reads
            // TTY_MODE_OFF until this finishes or a broadcast arrives.
            Maybe.fromAction(() -> ttyModeModel.setTtyMode(getCurrentTtyMode(telecomManager)))
                    .subscribeOn(Schedulers.io())
                    .subscribe();
            Logger.dbg(TAG, "Create " + mTtyModeModel);
            IntentFilter intentFilter = new IntentFilter(
                    TtyBroadcastReceiver.ACTION_CURRENT_TTY_MODE_CHANGED);
            mAppContext.getApplicationContext().registerReceiver(mTtyBroadcastReceiver, intentFilter);
        }
    }

    private int getCurrentTtyMode(TelecomManager telecomManager) {
        return Optional.ofNullable(ReflectUtil.getMethod(TelecomManager.class, "getCurrentTtyMode"))
                .map(method -> {
                    try {
                        // A null Method, a null TelecomManager or a failed invoke each give
                        // TTY_MODE_OFF.
                        return telecomManager == null ? TelecomManager.TTY_MODE_OFF
                                : (int) method.invoke(telecomManager);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Logger.dbg(TAG, "getCurrentTtyMode reflection fail. " + e);
                    }
                    return TelecomManager.TTY_MODE_OFF;
                }).orElse(TelecomManager.TTY_MODE_OFF);
    }

    @Override
    public void tearDown() {
        Logger.dbg(TAG, "tearDown");
        mListeners.clear();
        try {
            // Unregistering a receiver that is not registered, as in tearDown before setUp or a
            // second tearDown, throws; the exception is only logged.
            mAppContext.getApplicationContext().unregisterReceiver(mTtyBroadcastReceiver);
        } catch (Exception e) {
            Logger.warn(TAG, "close: " + e);
        }
        mTtyModeModel = null;
    }

    @Override
    public TtyModeModel getTtyModeModel() {
        return mTtyModeModel;
    }

    @Override
    public void addTtyModeChangeListener(TtyModeChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean removeTtyModeChangeListener(TtyModeChangeListener listener) {
        return mListeners.remove(listener);
    }

    private final class TtyBroadcastReceiver extends BroadcastReceiver {
        private static final String ACTION_CURRENT_TTY_MODE_CHANGED =
                "android.telecom.action.CURRENT_TTY_MODE_CHANGED";
        private static final String EXTRA_CURRENT_TTY_MODE = "android.telecom.extra.CURRENT_TTY_MODE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action becomes "", so the action check simply fails.
            String action = Optional.ofNullable(intent).map(Intent::getAction).orElse("");
            if (ACTION_CURRENT_TTY_MODE_CHANGED.equals(action)) {
                // Broadcasts that arrive while there is no model, such as after tearDown, are
                // ignored.
                if (mTtyModeModel == null) {
                    Logger.dbg(TAG, "onReceive, but ttyModeModel is null");
                    return;
                }
                // A missing extra is read as TTY_MODE_OFF.
                mTtyModeModel.setTtyMode(
                        intent.getIntExtra(EXTRA_CURRENT_TTY_MODE,
                                TelecomManager.TTY_MODE_OFF));
                Logger.dbg(TAG, "onTtyModeChanged: " + mTtyModeModel);
                // Every listener receives the same live model instance, not a copy.
                mListeners.forEach(listener -> listener.onTtyModeChanged(mTtyModeModel));
            }
        }
    }
}
