/*
 * Handles Bixby action requests for calls: executeAction picks a private handler by the exact
 * action name. That handler reads its arguments from the bundle's "params" entry and hands them to
 * the matching bixbyaction handler, and the string it returns goes to the callback. Params arrive
 * as a map from parameter name to a list of strings, and only the first string of a list is read.
 * Null, empty or incomplete params make a handler throw IllegalArgumentException, which
 * executeAction catches and turns into the failure JSON.
 */
package com.android.incallui.ai.deeplink;

import android.content.Context;
import android.os.Bundle;

import com.android.incallui.Log;
import com.android.incallui.ai.bixbyaction.AcceptCallHandler;
import com.android.incallui.ai.bixbyaction.MakeCallHandler;
import com.android.incallui.ai.bixbyaction.RejectCallHandler;
import com.samsung.android.sdk.bixby2.action.ActionHandler;
import com.samsung.android.sdk.bixby2.action.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * DeepLinkHandler class handles the Bixby deeplink actions
 * for calls.
 */
public class DeepLinkHandler extends ActionHandler {
    private static final String TAG = DeepLinkHandler.class.getSimpleName();

    /**
     * Available deeplink actions
     */
    public static class Actions {
        /**
         * Matched case-sensitively against actionName in executeAction; any other name gets the
         * failure response.
         */
        public static final String BIXBY_MAKE_CALL = "MakeCall";
        public static final String BIXBY_REJECT_CALL = "RejectCall";
        public static final String BIXBY_ACCEPT_CALL = "AcceptCall";
    }
    /**
     * Needs a "speaker" key in params and passes on the first element of its list, e.g.
     * {"speaker": ["a", "b"]} gives "a". Throws IllegalArgumentException when params is null or
     * empty or lacks the key.
     */
    private String handleAcceptCallAction(Context context, Bundle bundle) {
        String speaker = null;
        HashMap<String, List<String>> map =
                (HashMap<String, List<String>>) bundle.getSerializable("params");

        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException("params/type cannot be null or empty.");
        } else {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                if (key.equals("speaker")) {
                    speaker = map.get(key).get(0);
                }
            }

            if (speaker == null ) {
                throw new IllegalArgumentException(
                        "mandatory param(s) missing.");
            }
            return AcceptCallHandler.executeAction(speaker);
        }
    }

    /**
     * "phoneNumber" is mandatory and "callMode" optional; an absent callMode reaches
     * MakeCallHandler as null. Other keys are ignored, and each value read is the first element of
     * its list.
     */
    private String handleMakeCallAction(Context context, Bundle bundle) {
        String phoneNumber = null;
        String callMode = null;
        HashMap<String, List<String>> map =
                (HashMap<String, List<String>>) bundle.getSerializable("params");
        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException("params/type cannot be null or empty.");
        } else {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                if (key.equals("phoneNumber")) {
                    phoneNumber = map.get(key).get(0);
                }
                if (key.equals("callMode")) {
                    callMode = map.get(key).get(0);
                    Log.e(TAG, "callMode is : " + callMode);
                }
            }
            if (phoneNumber == null) {
                throw new IllegalArgumentException("mandatory param(s) missing.");
            }

            return MakeCallHandler.executeAction(context, phoneNumber, callMode);
        }

    }

    /**
     * Reads nothing from the bundle; only the context is handed on.
     */
    private String handleRejectCallAction(Context context, Bundle bundle) {
        return RejectCallHandler.executeAction(context);
    }

    /**
     * Each case catches only IllegalArgumentException, prints its stack trace and leaves action
     * null; exceptions of any other type propagate to the caller.
     */
    @Override
    public void executeAction(Context context, String actionName,
                              Bundle bundle, ResponseCallback callback) {
        String action = null;
        // perform action and get response
        switch (actionName) {
            case Actions.BIXBY_MAKE_CALL:
                try {
                    Log.e(TAG, "Called Bixby_Make_call");
                    action = handleMakeCallAction(context, bundle);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case Actions.BIXBY_REJECT_CALL:
                try {
                    action = handleRejectCallAction(context, bundle);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case Actions.BIXBY_ACCEPT_CALL:
                try {
                    action = handleAcceptCallAction(context, bundle);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            // An unrecognised action name leaves action null, so the failure JSON is sent.
            default:
                break;
        }
        // A null returned by a handler is also reported as the fixed failure JSON, so
        // callback.onComplete is reached on every normally returning path.
        if (action != null) {
            // send response to session
            callback.onComplete(action);
        } else {
            callback.onComplete("{\"result\":false}");
        }
    }
}
