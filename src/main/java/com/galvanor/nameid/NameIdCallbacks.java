/*
 * Wraps a caller-info query listener so that, once the local contact query ends, the call can go
 * through an external lookup service before the result reaches the original listener.
 * onQueryComplete either forwards the CallerInfo at once or starts the service with an Intent from
 * NameIdHelper.createLookupIntent that carries a ResultReceiver. The response code that comes back
 * decides whether to rerun the query, replace the name with a reformatted CNAP name, or forward
 * the info unchanged. The token and the CallerInfo are kept in fields so the later callback can
 * report them.
 */
package com.galvanor.nameid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.CallerInfo;
import com.android.incallui.CallerInfoAsyncQuery;
import com.android.incallui.CallerInfoUtils;
import com.android.incallui.Log;
import com.android.incallui.util.SystemServiceUtils;

public class NameIdCallbacks {
    public static class NameIdFindInfoCallback implements CallerInfoAsyncQuery.OnQueryCompleteListener {
        private CallerInfo callerInfo;
        private Context context;
        private boolean isIncoming;
        private CallerInfoAsyncQuery.OnQueryCompleteListener listener;
        private int queryToken;

        public NameIdFindInfoCallback(Context context, boolean isIncoming, CallerInfoAsyncQuery.OnQueryCompleteListener listener) {
            Log.i(this, "Initialized : NameIDFindInfoCallback");
            this.context = context;
            this.listener = listener;
            this.isIncoming = isIncoming;
        }

        /**
         * Writing the receiver to a Parcel and reading it back, after setDataPosition(0) rewinds
         * to the start, yields a receiver that holds only the original's binder. Results sent to
         * it reach the original's onReceiveResult on its Handler.
         */
        public static ResultReceiver copyResultReceiver(ResultReceiver receiver) {
            Parcel parcel = Parcel.obtain();
            receiver.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return copy;
        }

        /**
         * Marks the info as having no contact, so the CNAP name set afterwards is what gets shown.
         */
        private void resetContactInfo(CallerInfo callerInfo) {
            callerInfo.contactExists = false;
            callerInfo.contactIdOrZero = 0L;
        }

        /**
         * Reports with the token saved by the last onQueryComplete, not with a token of its own.
         */
        private void notifyListener(Object cookie, CallerInfo callerInfo) {
            Log.i(this, "handleQueryComplete called");
            this.listener.onQueryComplete(this.queryToken, cookie, callerInfo);
        }

        public void onQueryComplete(int token, Object cookie, CallerInfo callerInfo) {
            Log.i(this, "CallerInfo.cnapName: " + callerInfo.cnapName);
            this.queryToken = token;
            this.callerInfo = callerInfo;
            // Emergency and voicemail numbers, and any call while the service is unbound, skip the
            // lookup.
            if (callerInfo.isEmergencyNumber() || callerInfo.isVoiceMailNumber() || !NameIdHelper.isBound()) {
                notifyListener(cookie, this.callerInfo);
            } else if (!callerInfo.contactExists || callerInfo.contactIdOrZero != 0L) {
                // The cookie must be a Call. Only its id is captured, so the receiver fetches the
                // current Call from CallList when the reply arrives.
                final String callId = ((Call) cookie).getId();
                // new Handler() binds to the looper of the current thread, so onReceiveResult runs
                // on that thread, and that thread must have a looper.
                ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                    protected void onReceiveResult(int responseCode, Bundle resultData) {
                        super.onReceiveResult(responseCode, resultData);
                        Log.i(this, "Got result from service: " + responseCode);
                        Call call = CallList.getInstance().getCallById(callId);
                        // A call that has left the list is passed on as when the service
                        // cannot be started: the earlier cookie with the info unchanged.
                        if (call == null) {
                            NameIdFindInfoCallback.this.notifyListener(cookie, NameIdFindInfoCallback.this.callerInfo);
                            return;
                        }
                        switch (responseCode) {
                            // Code 2 reruns the caller-info query with the original listener, so
                            // this wrapper sees no further result for that query.
                            case 2:
                                CallerInfoUtils.getCallerInfoForCall(NameIdFindInfoCallback.this.context, call, NameIdFindInfoCallback.this.listener);
                                return;
                            // Code 3 clears the contact, shows the reformatted CNAP name and
                            // formats a non-empty number for the device's country. With no break
                            // it falls into default, which hands the updated info to the listener.
                            case 3:
                                NameIdFindInfoCallback.this.resetContactInfo(NameIdFindInfoCallback.this.callerInfo);
                                NameIdFindInfoCallback.this.callerInfo.cnapName = NameIdHelper.lookupCnapName(call.getCnapName());
                                NameIdFindInfoCallback.this.callerInfo.name = NameIdFindInfoCallback.this.callerInfo.cnapName;
                                if (!TextUtils.isEmpty(NameIdFindInfoCallback.this.callerInfo.phoneNumber)) {
                                    NameIdFindInfoCallback.this.callerInfo.phoneNumber = PhoneNumberUtils.formatNumber(NameIdFindInfoCallback.this.callerInfo.phoneNumber, null, SystemServiceUtils.getCountryIso(NameIdFindInfoCallback.this.context));
                                }
                            // Every other code forwards the stored info unchanged, with the
                            // current Call as the cookie.
                            default:
                                NameIdFindInfoCallback.this.notifyListener(call, NameIdFindInfoCallback.this.callerInfo);
                        }
                    }
                };
                Intent intent = NameIdHelper.createLookupIntent(this.context, callerInfo.phoneNumber, ((Call) cookie).getCnapName(), callerInfo.contactIdOrZero, callerInfo.contactExists, this.isIncoming, copyResultReceiver(resultReceiver));
                try {
                    this.context.startService(intent);
                } catch (SecurityException e) {
                    Log.e(this, "Could not launch lookup service", e);
                    notifyListener(cookie, this.callerInfo);
                }
            } else {
                notifyListener(cookie, this.callerInfo);
            }
        }
    }
}
