/*
 * Keeps the latest app and service configurations in two separate LiveData holders, chosen by the
 * type of each saved ConfigurationData. Both holders start with a default ConfigurationData, so
 * observers always receive a value. A type other than app or service is logged and dropped.
 */
package com.android.incallui.viewmodelimpl.executor.screencontrol;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.executor.screencontrol.SaveConfigurationExecutor;

/**
 * SaveConfigurationExecutorImpl
 */
public class SaveConfigurationExecutorImpl implements SaveConfigurationExecutor {
    private static final String TAG = "SaveConfigurationExecutorImpl";

    /************************* private members ******************************/
    private final MutableLiveData<ConfigurationData> mServiceConfigLiveData = new NonRedundantMutableLiveData<>();
    /**
     * App configuration is kept apart from the service configuration so each can be observed on
     * its own.
     */
    private final MutableLiveData<ConfigurationData> mAppConfigLiveData = new NonRedundantMutableLiveData<>();

    public SaveConfigurationExecutorImpl() {
        /** Do not use mutable member here */
        mServiceConfigLiveData.setValue(new ConfigurationData());
        // setValue here means the constructor must run on the main thread.
        mAppConfigLiveData.setValue(new ConfigurationData());
    }

    @Override
    public LiveData<ConfigurationData> getAppConfigurationLiveData() {
        return mAppConfigLiveData;
    }

    @Override
    public LiveData<ConfigurationData> getServiceConfigurationLiveData() {
        return mServiceConfigLiveData;
    }

    @Override
    public void executeSaveConfigurationData(ConfigurationData configurationData) {
        // A null type would throw NullPointerException at this switch.
        switch (configurationData.getType()) {
            case TYPE_APP:
                mAppConfigLiveData.setValue(configurationData);
                break;
            case TYPE_SERVICE:
                mServiceConfigLiveData.setValue(configurationData);
                break;
            // The configuration is discarded and neither holder changes.
            default:
                Logger.error(TAG, "executeSaveConfigurationData, not supported type");
                break;
        }
    }
}
