/*
 * Handles the "RejectCall" voice action. When this app is the default dialer and a call is
 * ringing, it posts the reject request to the registered listener on the main looper. It then
 * replies with success plus the foreground call's number, display number and display name. Unlike
 * the other two handlers, it never parses the params Bundle or the action type, so any request
 * with a matching name takes this path.
 */
package com.android.incallui.modelimpl.bixby2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.bixby2.RejectCallBixbyActionHandler;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.callerinfo.CallerInfoModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.telecommanager.TelecomManagerModel;
import com.samsung.android.sdk.bixby2.action.ResponseCallback;

import java.util.Objects;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectCallBixbyActionHandlerImpl extends BixbyActionHandler
                                              implements RejectCallBixbyActionHandler {

    private static final String TAG = "RejectCallBixbyActionHandlerImpl";

    /**
     * Reply keys that are used only on success and filled from the foreground call.
     */
    private static final String RESPONSE_KEY_PHONE_NUMBER = "phoneNumber";
    private static final String RESPONSE_KEY_FORMATTED_PHONE_NUMBER = "formattedPhoneNumber";
    private static final String RESPONSE_KEY_NAME = "name";

    private CallDataSource mCallRepository;
    private CallerInfoDataSource mCallerInfoRepository;
    private SystemDataSource mSystemRepository;
    private RejectCallBixbyActionListener mListener;

    Handler mHandler = new Handler(Looper.getMainLooper());

    public RejectCallBixbyActionHandlerImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mCallerInfoRepository = modelsFactory.provideCallerInfoRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
    }

    @Override
    public void setRejectCallBixbyActionListener(RejectCallBixbyActionListener listener) {
        Logger.dbg(TAG, "setRejectCallBixbyActionListener: " + Logger.hashCode(listener));
        this.mListener = listener;
    }

    private boolean isMyAction(String name) {
        return "RejectCall".equalsIgnoreCase(name);
    }

    private boolean isDefaultDialer3rdPartyApp() {
        return mSystemRepository.getTelecomManagerModel()
                .map(TelecomManagerModel::isDefaultDialer3rdPartyApp).orElse(false);
    }

    /**
     * The filter keeps the ringing calls, and noneMatch(nonNull) is then true only if none were
     * kept; an empty call list also gives true.
     */
    private boolean hasNotRingingCall() {
        return mCallRepository.getCallModels().stream()
                .filter(callModel -> isRingingCall(callModel))
                .noneMatch(Objects::nonNull);
    }

    private boolean isRingingCall(CallModel callModel) {
        return callModel.getCallModelState().isRinging();
    }

    /**
     * Returns an empty string when there is no foreground call or it has no number.
     */
    private String getPhoneNumber() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getNumber).orElse("");
    }

    /**
     * Either the foreground call or its caller-info model may be absent; each case falls back to
     * an empty string, as does a null display number.
     */
    private String getDisplayPhoneNumber() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(callModel -> mCallerInfoRepository.getCallerInfoModel(callModel))
                .map(CallerInfoModel::getDisplayNumber).orElse("");
    }

    private String getDisplayName() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(callModel -> mCallerInfoRepository.getCallerInfoModel(callModel))
                .map(CallerInfoModel::getDisplayName).orElse("");
    }

    @Override
    public void executeAction(Context context, String name, Bundle params, ResponseCallback responseCallback) {
        // An unknown name returns without calling responseCallback, so the caller gets no reply.
        if (!isMyAction(name)) {
            Logger.error(TAG, "executeAction: illegal action name");
            return;
        }

        String response = executeAction(mListener);
        Logger.dbg(TAG, "executeAction: " + response);
        Optional.ofNullable(responseCallback).ifPresent(callback -> callback.onComplete(response));
    }

    private String executeAction(RejectCallBixbyActionListener listener) {
        JSONObject result = new JSONObject();
        try {
            // The first matching case decides the reply: a third-party default dialer is checked
            // before the absence of a ringing call.
            if (isDefaultDialer3rdPartyApp()) {
                result.put(RESPONSE_KEY_RESULT, RESPONSE_KEY_FAILURE);
                result.put(RESPONSE_KEY_DESCRIPTION, RESPONSE_VALUE_NOT_SUPPORT_THIRD_PARTY);
            } else if (hasNotRingingCall()) {
                result.put(RESPONSE_KEY_RESULT, RESPONSE_KEY_FAILURE);
                result.put(RESPONSE_KEY_DESCRIPTION, RESPONSE_VALUE_NO_INCOMING_CALL);
            } else {
                // With no listener registered, the reply is the fixed {"result":false} and nothing
                // is posted.
                if (listener == null) {
                    return "{\"result\":false}";
                }
                // Caller details are read before the reject is posted, so they describe the call
                // as it was when the request arrived.
                String phoneNumber = getPhoneNumber();
                String formattedPhoneNumber = getDisplayPhoneNumber();
                String name = getDisplayName();
                // The reject runs later on the main thread, after this reply has been built.
                mHandler.post(listener::onPunchOutRejectCall);
                result.put(RESPONSE_KEY_RESULT, RESPONSE_KEY_SUCCESS);
                result.put(RESPONSE_KEY_PHONE_NUMBER, phoneNumber);
                result.put(RESPONSE_KEY_FORMATTED_PHONE_NUMBER, formattedPhoneNumber);
                // A caller with no stored name, for example, yields "name":"" next to the number
                // fields, since each lookup falls back to an empty string.
                result.put(RESPONSE_KEY_NAME, name);
            }
            return result.toString();

        } catch (JSONException e) {
            Logger.error(TAG, "executeAction: " + e);
            return "{\"result\":false}";
        }
    }
}
