/*
 * Base class for the call action handlers; it holds the shared reply vocabulary and the request
 * state parsed from the incoming Bundle. initParams fills this per-instance state and overwrites
 * it on each call; until it runs, the getters return null, false or zero.
 */
package com.android.incallui.modelimpl.bixby2;

import android.os.Bundle;

import com.samsung.android.sdk.bixby2.action.ActionHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class BixbyActionHandler extends ActionHandler {

    static final String RESPONSE_KEY_RESULT = "result";
    static final String RESPONSE_KEY_SUCCESS = "success";
    static final String RESPONSE_KEY_FAILURE = "failure";
    static final String RESPONSE_KEY_DESCRIPTION = "description";

    static final String RESPONSE_VALUE_NOT_SUPPORT_THIRD_PARTY = "NotSupportThirdParty";
    static final String RESPONSE_VALUE_NO_INCOMING_CALL = "NoIncomingCall";
    static final String RESPONSE_VALUE_NOT_ALLOWED_WITH_BT_HEADSET = "NotAllowedWithBtHeadset";

    public static final String BIXBY_CLIENT_TASK_ID = "bixbyClient_taskId";
    public static final String BIXBY_CLIENT_DRIVING_MODE = "bixbyClient_drivingMode";

    /**
     * Maps each parameter name to its list of values; the getters below read only the first value.
     */
    private Map<String, List<String>> mParamMap;
    private String mActionType;
    private boolean mHasBixbyClientTaskId;
    private int mBixbyClientTaskId;

    void initParams(Bundle params) {
        mActionType = params.getString("actionType", null);
        // A missing "params" entry leaves the map null, so isParamsEmpty() is true; a value that
        // is not a HashMap fails the cast with ClassCastException.
        mParamMap = (HashMap<String, List<String>>) params.getSerializable("params");

        // The presence flag is reset on every call, so an id from an earlier request is never
        // reported as present.
        mHasBixbyClientTaskId = params.containsKey(BIXBY_CLIENT_TASK_ID);
        if (mHasBixbyClientTaskId) {
            mBixbyClientTaskId = params.getInt(BIXBY_CLIENT_TASK_ID);
        }
    }

    String getActionType() {
        return mActionType;
    }

    boolean isParamsEmpty() {
        return mParamMap == null || mParamMap.isEmpty();
    }

    /**
     * Returns null when the map or the key is absent, or when the first value is null; an empty
     * value list throws IndexOutOfBoundsException.
     */
    String getParam(String key) {
        return Optional.ofNullable(mParamMap)
                .map(params -> params.get(key))
                .map(list -> list.get(0))
                .orElse(null);
    }

    /**
     * True whenever the key maps to a non-null list, whatever the list holds.
     */
    boolean hasParam(String key) {
        return Optional.ofNullable(mParamMap)
                .map(params -> params.get(key))
                .isPresent();
    }

    /**
     * Case-insensitive; a null action type gives false.
     */
    boolean isPunchOut() {
        return "punchOut".equalsIgnoreCase(getActionType());
    }

    boolean hasBixbyClientTaskId() {
        return mHasBixbyClientTaskId;
    }

    int getBixbyClientTaskId() {
        return mBixbyClientTaskId;
    }
}
