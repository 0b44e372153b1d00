/*
 * Produces the warning shown for an incoming call when answering it will end an existing call, and
 * publishes it as a string LiveData. The foreground call must be RINGING. showAnsweringEndCallText
 * then decides from the first active and first holding calls whether the warning applies. The
 * resource text is formatted with the display name of the active call or, failing that, the
 * holding call. No ringing call, or no rule matched, sets the empty string.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.executor.card.DisplayAnsweringEndCallTextExecutor;
import com.android.incallui.viewmodelimpl.R;

import java.util.Optional;

/**
 * DisplayAnsweringEndCallTextExecutor 在来电时显示接听将结束当前通话的提示文本。
 */
public class DisplayAnsweringEndCallTextExecutorImpl implements
        DisplayAnsweringEndCallTextExecutor {
    private static final String TAG = "DisplayAnsweringEndCallTextExecutorImpl";

    private final CallFlow mCallFlow;
    private final SystemDataSource mSystemRepository;
    private final CallerInfoDataSource mCallerInfoRepository;

    /**
     * Carries the formatted warning, or "" when no warning applies.
     */
    private final MutableLiveData<String> mLiveData = new NonRedundantMutableLiveData<>();

    public DisplayAnsweringEndCallTextExecutorImpl(ModelsFactory modelsFactory) {
        mCallFlow = modelsFactory.provideCallRepository().getCallFlow();
        mSystemRepository = modelsFactory.provideSystemRepository();
        mCallerInfoRepository = modelsFactory.provideCallerInfoRepository();
    }

    @Override
    public void bringUp() {
        executeDisplayAnsweringEndCallText();
    }

    @Override
    public LiveData<String> getLiveData() {
        return mLiveData;
    }

    @Override
    public void executeDisplayAnsweringEndCallText() {
        Logger.dbg(TAG, "executeDisplayAnsweringEndCallText");
        // Only a foreground call in the RINGING state counts as incoming; any other state is
        // treated as no incoming call.
        CallModel ringingCallModel = Optional
                .ofNullable(mCallFlow.getForegroundCallModel())
                .filter(currentCallModel -> currentCallModel.getCallModelState()
                        == CallModelState.RINGING)
                .orElse(null);

        if (ringingCallModel == null) {
            Logger.info(TAG, "executeDisplayAnsweringEndCallText, not incoming call");
            setAnsweringEndCallTextAsEmpty();
            return;
        }

        if (showAnsweringEndCallText(ringingCallModel)) {
            // A missing resource string becomes "", and then neither branch below formats or
            // publishes text.
            String answeringEndCallText = Optional
                    .ofNullable(getString(R.string.card_answering_will_end_call_text))
                    .orElse("");
            // Looked up again here rather than passed in from showAnsweringEndCallText, so both
            // places query CallFlow separately.
            CallModel activeCallModel = getActiveCallModel();
            CallModel holdingCallModel = getHoldingCallModel();
            if (!TextUtils.isEmpty(answeringEndCallText)) {
                if (activeCallModel != null) {
                    // The resource acts as a format string with one argument; the active call's
                    // name takes precedence over the holding call's.
                    answeringEndCallText = String.format(answeringEndCallText,
                            getDisplayName(activeCallModel));
                    setAnsweringEndCallText(answeringEndCallText);
                } else if (holdingCallModel != null) {
                    answeringEndCallText = String.format(answeringEndCallText,
                            getDisplayName(holdingCallModel));
                    setAnsweringEndCallText(answeringEndCallText);
                }
            }
        } else {
            setAnsweringEndCallTextAsEmpty();
        }
    }

    /**
     * Checks rules in a fixed order and returns at the first match, logging which one fired. Rules
     * cover an active plus a holding call, a standalone mismatch with the active or holding call,
     * and the CMC secondary-device cases.
     */
    private boolean showAnsweringEndCallText(CallModel ringingCallModel) {
        CallModel activeCallModel = getActiveCallModel();
        CallModel holdingCallModel = getHoldingCallModel();

        // With both an active and a held call, answering a third call cannot keep both, so the
        // warning always shows.
        boolean isThirdIncomingCall = (activeCallModel != null) && (holdingCallModel != null);
        if (isThirdIncomingCall) {
            Logger.info(TAG, "showAnsweringEndCallText, isThirdIncomingCall");
            return true;
        }
        // != binds tighter than &&, so this reads (active exists) && (standalone(active) !=
        // standalone(ringing)). For example, an active standalone call with a ringing
        // non-standalone call gives true.
        boolean isDifferentActiveCall = (activeCallModel != null)
                && CallModelUtils.isStandaloneConnection(activeCallModel)
                != CallModelUtils.isStandaloneConnection(ringingCallModel);
        if (isDifferentActiveCall) {
            Logger.info(TAG, "showAnsweringEndCallText, isDifferentActiveCall");
            return true;
        }
        boolean isDifferentHoldingCall = (holdingCallModel != null)
                && CallModelUtils.isStandaloneConnection(holdingCallModel)
                != CallModelUtils.isStandaloneConnection(ringingCallModel);
        if (isDifferentHoldingCall) {
            Logger.info(TAG, "showAnsweringEndCallText, isDifferentHoldingCall");
            return true;
        }
        boolean isCmcSecondIncomingCall = (activeCallModel != null)
                && CallModelUtils.isCmcSecondaryDevice(activeCallModel);
        if (isCmcSecondIncomingCall) {
            Logger.info(TAG, "showAnsweringEndCallText, isCmcSecondIncomingCall");
            return true;
        }
        isCmcSecondIncomingCall = (holdingCallModel != null)
                && CallModelUtils.isCmcSecondaryDevice(holdingCallModel);
        if (isCmcSecondIncomingCall) {
            Logger.info(TAG,
                    "showAnsweringEndCallText, isCmcSecondIncomingCall, SD on hold");
            return true;
        }
        // Here the ringing call itself is checked: a CMC secondary-device incoming call while any
        // active or held call exists.
        isCmcSecondIncomingCall = (activeCallModel != null || holdingCallModel != null)
                && CallModelUtils.isCmcSecondaryDevice(ringingCallModel);
        if (isCmcSecondIncomingCall) {
            Logger.info(TAG, "showAnsweringEndCallText, isCmcSecondIncomingCall, SD in normal"
                    + " call and SD answers CMC call");
            return true;
        }
        return false;
    }

    private CallModel getActiveCallModel() {
        // Either ACTIVE or ACTIVE_ON_HOLD qualifies as the active call; the first match in
        // CallFlow's order is used.
        return mCallFlow.findFirstCallModelByCallModelState(CallModelState.ACTIVE,
                CallModelState.ACTIVE_ON_HOLD);
    }

    private CallModel getHoldingCallModel() {
        return mCallFlow.findFirstCallModelByCallModelState(CallModelState.HOLDING);
    }

    /**
     * 设置当前的 LiveData
     *
     * @param text 要设置的当前值
     */
    private void setAnsweringEndCallText(String text) {
        Logger.dbg(TAG, "setAnsweringEndCallText");
        mLiveData.setValue(text);
    }

    /**
     * 将 {@link #mLiveData} 设置为空字符串
     */
    private void setAnsweringEndCallTextAsEmpty() {
        mLiveData.setValue("");
    }

    /**
     * Protected so a subclass can supply strings without the system repository.
     */
    protected String getString(int resId) {
        return mSystemRepository.getString(resId);
    }

    private String getDisplayName(CallModel callModel) {
        // Falls back from display name to display number to raw number, and gives "" when no
        // caller info model is found.
        return Optional.of(callModel)
                .map(mCallerInfoRepository::getCallerInfoModel)
                .map(callerInfoModel -> {
                    if (!TextUtils.isEmpty(callerInfoModel.getDisplayName())) {
                        return callerInfoModel.getDisplayName();
                    }
                    return !TextUtils.isEmpty(callerInfoModel.getDisplayNumber())
                            ? callerInfoModel.getDisplayNumber() : callerInfoModel.getNumber();
                })
                .orElse("");
    }
}
