/*
 * Exposes app and service configuration as two separate LiveData streams, with a single command
 * that takes configuration data to save.
 */
package com.android.incallui.viewmodel.executor.screencontrol;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface SaveConfigurationExecutor extends ExecutorLifecycle {
    LiveData<ConfigurationData> getAppConfigurationLiveData();
    LiveData<ConfigurationData> getServiceConfigurationLiveData();

    void executeSaveConfigurationData(ConfigurationData configurationData);

}
