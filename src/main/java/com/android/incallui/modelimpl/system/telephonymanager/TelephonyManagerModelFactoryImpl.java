/*
 * Builds telephony models that share the single executor given at construction, so every model
 * this factory creates runs its background lookups on the same thread pool.
 */
package com.android.incallui.modelimpl.system.telephonymanager;

import android.telephony.TelephonyManager;

import com.android.incallui.model.system.countrydetector.CountryDetectorModel;
import com.android.incallui.model.system.telephonymanager.TelephonyManagerModel;
import com.android.incallui.model.system.telephonymanager.TelephonyManagerModelFactory;

import java.util.concurrent.ExecutorService;

/**
 * {@link TelephonyManagerModelFactory} internal implementation
 */
public class TelephonyManagerModelFactoryImpl implements TelephonyManagerModelFactory {

    private ExecutorService mExecutorService;

    public TelephonyManagerModelFactoryImpl(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    @Override
    public TelephonyManagerModel createTelephonyManagerModel(TelephonyManager telephonyManager,
            CountryDetectorModel countryDetectorModel) {
        // Each call returns a new model: the telephony manager and country detector come from the
        // caller, while the executor is reused.
        return new TelephonyManagerModelImpl(telephonyManager, countryDetectorModel, mExecutorService);
    }
}
