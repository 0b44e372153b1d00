/*
 * Declines the incoming call for an assistant action and returns a JSON string. It uses the same
 * T-phone and missing-call checks, in the same order, as the accept handler. On success the reply
 * adds the call's raw number plus the formatted number and primary name from ContactInfoCache.
 */
package com.android.incallui.ai.bixbyaction;

import android.content.Context;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.ai.DeepLinkConstants;
import com.android.incallui.util.InCallUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectCallHandler {
    private static final String TAG = RejectCallHandler.class.getSimpleName();

    public static String executeAction(Context context) {
        String response = null;
        try {
            // The call is fetched before declining, so its number and id can still be read from
            // this object after declineIncomingCall runs.
            Call call = getCall();
            JSONObject json = new JSONObject();
            if (checkCall().equalsIgnoreCase(DeepLinkConstants.NOT_SUPPORT_3RD)){
                json.put("result", "failure");
                json.put("description", DeepLinkConstants.NOT_SUPPORT_3RD);
            } else if (checkCall().equalsIgnoreCase(DeepLinkConstants.NO_INCOME_CALL)) {
                json.put("result", "failure");
                json.put("description", DeepLinkConstants.NO_INCOME_CALL);
            } else {
                InCallPresenter.getInstance().declineIncomingCall(InCallApp.getInstance());
                json.put("result", "success");
                // call is non-null here because checkCall found a call to display.
                json.put("phoneNumber", call.getNumber());
                json.put("formattedPhoneNumber",
                         ContactInfoCache.getInstance(context).getInfo(call.getId()).number);
                json.put("name",
                         ContactInfoCache.getInstance(context).getInfo(call.getId()).namePrimary);
            }
            response = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
    
    private static Call getCall() {
        return InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
    }
    
    /**
     * Returns "Normal" when T-phone mode is off and a call is present. Only the two constants are
     * tested by the caller.
     */
    private static String checkCall() {
        String result = "Normal";
        if(InCallUISystemDB.isTPhoneMode()) {
            result = DeepLinkConstants.NOT_SUPPORT_3RD;
        } else if(getCall() == null) {
            result = DeepLinkConstants.NO_INCOME_CALL;
        }
        return result;
    }
}
