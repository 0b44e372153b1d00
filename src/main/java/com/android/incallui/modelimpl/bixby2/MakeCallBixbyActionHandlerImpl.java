/*
 * Handles the "MakeCall" voice action: it checks the context, name and parameters, places an
 * outgoing call through the telecom model for punch-out requests, and replies with JSON. The
 * call-mode parameter selects a video or speakerphone start option. The request's task id and
 * driving-mode flag are nested in the outgoing-call extras. The reply is built after the call
 * attempt and depends only on whether a Bluetooth headset is connected, not on whether the call
 * was placed.
 */
package com.android.incallui.modelimpl.bixby2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.bixby2.MakeCallBixbyActionHandler;
import com.android.incallui.model.system.SystemDataSource;
import com.samsung.android.sdk.bixby2.action.ResponseCallback;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeCallBixbyActionHandlerImpl extends BixbyActionHandler
                                          implements MakeCallBixbyActionHandler {

    private static final String TAG = "MakeCallBixbyActionHandlerImpl";

    private static final String PARAM_KEY_PHONE_NUMBER = "phoneNumber";
    private static final String PARAM_KEY_CALL_MODE = "callMode";
    /**
     * Call-mode values are compared case-insensitively; any other value adds no start option.
     */
    private static final String PARAM_VALUE_CALL_MODE_VIDEO = "VIDEO";
    private static final String PARAM_VALUE_CALL_MODE_SPEAKER = "SPEAKER";
    private static final String PARAM_KEY_DRIVING_MODE = "drivingMode";

    private final SystemDataSource mSystemRepository;

    public MakeCallBixbyActionHandlerImpl(ModelsFactory modelsFactory) {
        mSystemRepository = modelsFactory.provideSystemRepository();
    }

    private boolean isMyAction(String actionName) {
        return "MakeCall".equalsIgnoreCase(actionName);
    }

    @Override
    public void executeAction(Context context, String name, Bundle params, ResponseCallback responseCallback) {
        // A null context returns before anything else, with no reply.
        if (context == null) {
            Logger.error(TAG, "executeAction: context is null");
            return;
        }

        if (!isMyAction(name)) {
            Logger.error(TAG, "executeAction: illegal action name");
            return;
        }

        if (params != null) {
            initParams(params);
        }

        // Only punch-out requests place a call; other action types go straight to the reply
        // without dialing.
        if (isPunchOut()) {
            if (isParamsEmpty()) {
                Logger.error(TAG, "executeAction: params/type cannot be null or empty");
                return;
            }
            if (!hasPhoneNumberParam()) {
                Logger.error(TAG, "executeAction: mandatory param(s) missing");
                return;
            }
            // A null first phone-number value becomes an empty string; a null call mode adds no
            // start option.
            makeCall(getCallModeParam(), Optional.ofNullable(getPhoneNumberParam()).orElse(""));
        }
        String response = getResult();
        Logger.info(TAG, "getResult: " + response);
        Optional.ofNullable(responseCallback).ifPresent(callback -> callback.onComplete(response));
    }

    private void makeCall(String callMode, String phoneNumber) {
        Logger.info(TAG, "makeCall: callMode(" + callMode + ")"
                + " phoneNumber(" + Logger.makePrivateString(phoneNumber) + ")");
        // With no telecom model available, no call is placed, but the reply below is still sent.
        mSystemRepository.getTelecomManagerModel().ifPresent(telecomManagerModel ->
                        telecomManagerModel.placeCall(getAddressUri(phoneNumber),
                        getIntentExtra(callMode)));
    }

    /**
     * A number such as "5550100" becomes tel:5550100; fromParts encodes it as the opaque part of
     * the URI.
     */
    private Uri getAddressUri(String phoneNumber) {
        return Uri.fromParts(PhoneAccount.SCHEME_TEL, phoneNumber, null);
    }

    private Bundle getIntentExtra(String mode) {
        Bundle intentExtra = new Bundle();
        if (!TextUtils.isEmpty(mode)) {
            if (PARAM_VALUE_CALL_MODE_VIDEO.equalsIgnoreCase(mode)) {
                // Both the transmit and receive bits are set, so the call starts as two-way video.
                intentExtra.putInt(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
                        VideoProfile.STATE_TX_ENABLED | VideoProfile.STATE_RX_ENABLED);
            } else if (PARAM_VALUE_CALL_MODE_SPEAKER.equalsIgnoreCase(mode)) {
                intentExtra.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true);
            }
        }

        // This inner bundle is always attached under EXTRA_OUTGOING_CALL_EXTRAS, even when neither
        // key is added.
        Bundle extras = new Bundle();
        if (hasBixbyClientTaskId()) {
            int bixbyClientTaskId = getBixbyClientTaskId();
            Logger.info(TAG, "BixbyClientTaskId: " + bixbyClientTaskId);
            extras.putInt(BIXBY_CLIENT_TASK_ID, bixbyClientTaskId);
        }

        if (isDrivingMode()) {
            Logger.info(TAG, "getIntentExtra: driving mode");
            extras.putBoolean(BIXBY_CLIENT_DRIVING_MODE, true);
        }

        intentExtra.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extras);

        return intentExtra;
    }

    /**
     * The check runs after makeCall, so a NotAllowedWithBtHeadset failure can follow a call that
     * was already placed.
     */
    private String getResult() {
        JSONObject result = new JSONObject();
        try {
            if (isBluetoothHeadsetConnected()) {
                Logger.info(TAG, "getResult: isBluetoothHeadsetConnected");
                result.put(RESPONSE_KEY_RESULT, RESPONSE_KEY_FAILURE);
                result.put(RESPONSE_KEY_DESCRIPTION, RESPONSE_VALUE_NOT_ALLOWED_WITH_BT_HEADSET);
            } else {
                result.put(RESPONSE_KEY_RESULT, RESPONSE_KEY_SUCCESS);
            }
            return result.toString();

        } catch (JSONException e) {
            Logger.warn(TAG, "getResult: " + e);
            return "{\"result\":false}";
        }
    }

    private boolean hasPhoneNumberParam() {
        return hasParam(PARAM_KEY_PHONE_NUMBER);
    }

    private String getPhoneNumberParam() {
        return getParam(PARAM_KEY_PHONE_NUMBER);
    }

    private String getCallModeParam() {
        return getParam(PARAM_KEY_CALL_MODE);
    }

    private boolean isDrivingMode() {
        return "true".equalsIgnoreCase(getParam(PARAM_KEY_DRIVING_MODE));
    }

    /**
     * False when the device has no adapter or the adapter is off; only the HEADSET profile state
     * is checked.
     */
    private boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null
                && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                    == BluetoothHeadset.STATE_CONNECTED;
    }
}
