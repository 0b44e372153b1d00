/*
 * Combines the latest configuration, display rotation and ambient mode into one
 * FullScreenUiStateData published through LiveData. Each input change rebuilds the data, and a new
 * value is published only when it differs from the current one. tearDown resets the published
 * value and ambient mode but keeps the configuration and rotation. The next bringUp therefore
 * republishes those kept values. LiveData.setValue must run on the main thread, so every entry
 * point here must too.
 */
package com.android.incallui.viewmodelimpl.executor.screencontrol;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.data.FullScreenUiStateData;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenUiStateExecutor;
import com.android.incallui.viewmodel.ids.DisplayRotationIds;

public class FullScreenUiStateExecutorImpl implements FullScreenUiStateExecutor {
    protected static final String TAG = "FullScreenUiStateExecutorImpl";

    /************************ private members ***********************/
    private final MutableLiveData<FullScreenUiStateData> mFullScreenUiStateLiveData = new NonRedundantMutableLiveData<>();

    /**
     * Last configuration received. It is reused for every rebuild until the next
     * handleActivityConfiguration call.
     */
    private ConfigurationData mConfigurationData = new ConfigurationData();

    /**
     * Always taken from the latest configuration. It stays ROTATION_0 until the first
     * configuration arrives.
     */
    private DisplayRotationIds mDisplayRotationId = DisplayRotationIds.ROTATION_0;
    private boolean mIsAmbientMode;

    public FullScreenUiStateExecutorImpl() {
        /** Do not use mutable member here */
        mFullScreenUiStateLiveData.setValue(new FullScreenUiStateData());
    }

    @Override
    public void bringUp() {
        updateFullScreenUiStateLiveData();
    }

    @Override
    public void tearDown() {
        // A fresh default object replaces the old value without going through the equality check.
        mFullScreenUiStateLiveData.setValue(new FullScreenUiStateData());
        mIsAmbientMode = false;
    }

    @Override
    public LiveData<FullScreenUiStateData> getFullScreenUiStateLiveData() {
        return mFullScreenUiStateLiveData;
    }

    @Override
    public void handleActivityConfiguration(ConfigurationData configurationData) {
        mConfigurationData = configurationData;
        // Rotation is copied out of the configuration and applied again when the data is built.
        mDisplayRotationId = mConfigurationData.getDisplayRotationIds();
        updateFullScreenUiStateLiveData();
    }

    @Override
    public void handleAmbientMode(boolean isAmbientMode) {
        // A repeated value is ignored, so there is no rebuild or log.
        if (mIsAmbientMode != isAmbientMode) {
            Logger.dbg(getTag(), "handleAmbientMode - " + isAmbientMode);
            mIsAmbientMode = isAmbientMode;
            updateFullScreenUiStateLiveData();
        }
    }

    private void updateFullScreenUiStateLiveData() {
        FullScreenUiStateData newFullScreenUiStateData = makeNewFullScreenUiStateData();
        // Observers are notified only on a real change, such as a rotation change between two
        // configurations.
        if (!newFullScreenUiStateData.equals(mFullScreenUiStateLiveData.getValue())) {
            Logger.dbg(getTag(), "updateFullScreenUiStateLiveData - "
                    + newFullScreenUiStateData.toFullString());
            mFullScreenUiStateLiveData.setValue(newFullScreenUiStateData);
        }
    }

    private FullScreenUiStateData makeNewFullScreenUiStateData() {
        // Starts from the configuration, then applies rotation and ambient mode on top of it.
        return new FullScreenUiStateData(mConfigurationData)
                .setDisplayRotationIds(mDisplayRotationId)
                .setAmbientMode(mIsAmbientMode);
    }

    protected String getTag() {
        return TAG;
    }
}
