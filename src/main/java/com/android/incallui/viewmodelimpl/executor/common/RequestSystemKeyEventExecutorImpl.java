/*
 * Asks the system to send the power key and key code 264 to this app while the foreground call is
 * ringing and unanswered, and withdraws the requests otherwise. The power key is requested
 * whenever the call rings. 264 is requested only when the call rings and the hardware back key
 * setting is off. tearDown withdraws both requests.
 */
package com.android.incallui.viewmodelimpl.executor.common;

import android.view.KeyEvent;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.executor.common.RequestSystemKeyEventExecutor;

import java.util.Optional;

public class RequestSystemKeyEventExecutorImpl implements RequestSystemKeyEventExecutor {

    private static final String TAG = "RequestSystemKeyEventExecutorImpl";

    private final CallDataSource mCallRepository;
    private final SystemDataSource mSystemRepository;
    private final SystemGlobalSettingDataSource mSystemGlobalSettingRepository;

    public RequestSystemKeyEventExecutorImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
        mSystemGlobalSettingRepository = modelsFactory.provideSystemGlobalSettingRepository();
    }

    @Override
    public void executeRequestSystemKeyEvent() {
        // The ringing state is read once, so both requests use the same snapshot.
        final boolean isRingingState = isRingingState();

        requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, isRingingState);
        // Sent on every call with true or false, so a request made earlier is withdrawn as soon as
        // ringing stops or the back key setting turns on.
        requestSystemKeyEvent(264, !isHwBackKeyEnable() && isRingingState);
    }

    private void requestSystemKeyEvent(int keyCode, boolean request) {
        Logger.d(TAG, "requestSystemKeyEvent - keyCode :" + keyCode + ", request :" + request);
        mSystemRepository.requestSystemKeyEvent(keyCode, request);
    }

    private boolean isRingingState() {
        // Reads the foreground call through getCallFlow; no call, or a state other than
        // ringing-not-answered, counts as not ringing.
        return Optional.ofNullable(mCallRepository
                        .getCallFlow()
                        .getForegroundCallModel())
                .map(CallModel::getCallModelState)
                .filter(CallModelState::isRingingNotAnswered)
                .isPresent();
    }

    @Override
    public void tearDown() {
        // Both requests are withdrawn without condition, whatever was requested before.
        requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, false);
        requestSystemKeyEvent(264, false);
    }

    private boolean isHwBackKeyEnable() {
        return mSystemGlobalSettingRepository.getHwBackKeySettingValue().isEnabled();
    }
}
