/*
 * Creates telecom wrappers that share the one ExecutorService passed to this factory.
 */
package com.android.incallui.modelimpl.system.telecommanager;

import android.telecom.TelecomManager;

import com.android.incallui.model.system.telecommanager.TelecomManagerModel;
import com.android.incallui.model.system.telecommanager.TelecomManagerModelFactory;

import java.util.concurrent.ExecutorService;

public class TelecomManagerModelFactoryImpl implements TelecomManagerModelFactory {

    private final ExecutorService mExecutorService;

    /**
     * The executor is held for the factory's lifetime and handed to every wrapper it creates,
     * which uses it for background voicemail checks.
     */
    public TelecomManagerModelFactoryImpl(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    @Override
    public TelecomManagerModel createTelecomManagerModel(TelecomManager telecomManager) {
        return new TelecomManagerModelImpl(telecomManager, mExecutorService);
    }
}
