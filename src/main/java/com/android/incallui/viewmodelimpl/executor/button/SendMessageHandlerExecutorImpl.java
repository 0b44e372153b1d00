/*
 * Tracks whether the send-message handler is open as a boolean LiveData. Opening sets the flag and
 * silences the ringer, and closing or standBy sets it back to false.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.telecommanager.TelecomManagerModel;
import com.android.incallui.viewmodel.executor.button.SendMessageHandlerExecutor;

public class SendMessageHandlerExecutorImpl implements SendMessageHandlerExecutor {
    private static final String TAG = "SendMessageHandlerExecutorImpl";

    /**
     * Holds no value until standBy or one of the execute methods sets it.
     */
    private final MutableLiveData<Boolean> mIsOpened = new NonRedundantMutableLiveData<>();

    private final SystemDataSource mSystemRepository;

    public SendMessageHandlerExecutorImpl(ModelsFactory modelsFactory) {
        this.mSystemRepository = modelsFactory.provideSystemRepository();
    }

    @Override
    public void standBy() {
        mIsOpened.setValue(false);
    }

    @Override
    public LiveData<Boolean> isSendMessageHandlerOpened() {
        return mIsOpened;
    }

    @Override
    public void executeOpenSendMessageHandler() {
        Logger.dbg(TAG, "executeOpenSendMessageHandler");
        mIsOpened.setValue(true);
        // The ringer is only silenced when the telecom manager model is present, but the flag is
        // set either way.
        mSystemRepository.getTelecomManagerModel()
                .ifPresent(TelecomManagerModel::silenceRinger);
    }

    @Override
    public void executeCloseSendMessageHandler() {
        Logger.dbg(TAG, "executeCloseSendMessageHandler");
        mIsOpened.setValue(false);
    }
}
