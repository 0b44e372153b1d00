/*
 * Handles the "AcceptCall" voice action: it checks the action name and parameters, decides whether
 * a ringing call can be answered, and replies through the ResponseCallback with a JSON string.
 * Request values are parsed into the BixbyActionHandler state by initParams, and every later
 * parameter getter reads that state, so initParams must run first. The answer itself is not
 * performed here. For a punch-out request the work is posted to the main looper for the registered
 * listener, and in driving mode a request to finish the full screen is posted ahead of it. The
 * reply carries either a failure reason, or success plus whether a Bluetooth audio route exists.
 */
package com.android.incallui.modelimpl.bixby2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.CallAudioState;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.bixby2.AcceptCallBixbyActionHandler;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.telecommanager.TelecomManagerModel;
import com.samsung.android.sdk.bixby2.action.ResponseCallback;

import java.util.Objects;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptCallBixbyActionHandlerImpl extends BixbyActionHandler
                                        implements AcceptCallBixbyActionHandler {

    private static final String TAG = "AcceptCallBixbyActionHandlerImpl";

    /**
     * Added only to a success reply; its value is the string "true" or "false", not a JSON
     * boolean.
     */
    private static final String IS_CONNECT_BT = "isConnectBT";

    private CallDataSource mCallRepository;
    private SystemDataSource mSystemRepository;
    private ScreenDataSource mScreenRepository;
    private AcceptCallBixbyActionListener mListener;

    /**
     * Posted work runs on the main looper in posting order, so requestFinishScreen runs before
     * onPunchOutAcceptCall when both are posted.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    private static final String PARAM_KEY_SPEAKER = "speaker";
    private static final String PARAM_KEY_DRIVING_MODE = "drivingMode";

    public AcceptCallBixbyActionHandlerImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
        mScreenRepository = modelsFactory.provideScreenRepository();
    }

    @Override
    public void setAcceptCallBixbyActionListener(AcceptCallBixbyActionListener listener) {
        Logger.dbg(TAG, "setAcceptCallBixbyActionListener: " + Logger.hashCode(listener));
        mListener = listener;
    }

    /**
     * Only the key's presence is checked, so a speaker value of "false" still satisfies the
     * mandatory-parameter check.
     */
    private boolean hasSpeakerParam() {
        return hasParam(PARAM_KEY_SPEAKER);
    }

    /**
     * Reads only the first value of the speaker list; a missing key or a null map gives false.
     */
    private boolean isSpeakerMode() {
        return "true".equalsIgnoreCase(getParam(PARAM_KEY_SPEAKER));
    }

    private boolean isDrivingMode() {
        return "true".equalsIgnoreCase(getParam(PARAM_KEY_DRIVING_MODE));
    }

    private boolean isMyAction(String name) {
        return "AcceptCall".equalsIgnoreCase(name);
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
     * False when there is no audio controller; otherwise it only asks whether a Bluetooth route is
     * available.
     */
    private boolean isBluetoothConnected() {
        return Optional.ofNullable(mCallRepository.getCallAudioController())
                .map(callAudioController -> callAudioController.hasAudioRoute(CallAudioState.ROUTE_BLUETOOTH))
                .orElse(false);
    }

    @Override
    public void executeAction(Context context, String name, Bundle params, ResponseCallback responseCallback) {
        // An unknown name returns without calling responseCallback, so the caller gets no reply.
        if (!isMyAction(name)) {
            Logger.error(TAG, "executeAction: illegal action name");
            return;
        }

        // With null params, values parsed by an earlier request stay in place and are read below.
        if (params != null) {
            initParams(params);
        }

        // Only punch-out requests must carry parameters and a speaker key; other action types skip
        // these checks and still get a result.
        if (isPunchOut()) {
            if (isParamsEmpty()) {
                Logger.error(TAG, "executeAction: params/type cannot be null or empty");
                return;
            }

            if (!hasSpeakerParam()) {
                Logger.error(TAG, "executeAction: mandatory param(s) missing");
                return;
            }
        }
        // The reply is built synchronously, before any posted listener work has run.
        String response = executeAction(mListener);
        Logger.dbg(TAG, "executeAction: " + response);
        Optional.ofNullable(responseCallback).ifPresent(callback -> callback.onComplete(response));
    }

    private String executeAction(AcceptCallBixbyActionListener listener) {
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
                // With no listener registered, the reply is the fixed {"result":false} instead of
                // a failure description.
                if (listener == null) {
                    return "{\"result\":false}";
                } else if (isPunchOut()) {
                    if (isDrivingMode()) {
                        Logger.info(TAG, "executeAction: driving mode");
                        mHandler.post(() -> requestFinishScreen());
                    }
                    // isSpeakerMode() is evaluated when the runnable runs on the main thread, so
                    // it reads whatever parameters are stored at that moment.
                    mHandler.post(() -> listener.onPunchOutAcceptCall(isSpeakerMode()));
                }
                result.put(RESPONSE_KEY_RESULT, RESPONSE_KEY_SUCCESS);
                // With a Bluetooth route, for example, the reply has "result":"success" and
                // "isConnectBT":"true"; a non-punch-out request with a listener also gets success,
                // though nothing is posted.
                result.put(IS_CONNECT_BT, String.valueOf(isBluetoothConnected()).toLowerCase());
            }
            return result.toString();

        } catch (JSONException e) {
            Logger.error(TAG, "executeAction: " + e);
            return "{\"result\":false}";
        }
    }

    /**
     * Does nothing when no full-screen model exists.
     */
    private void requestFinishScreen() {
        Logger.d(TAG, "requestFinishScreen");

        Optional.ofNullable(mScreenRepository.getFullScreenModel())
                .ifPresent(FullScreenModel::requestFinishActivity);
    }
}
