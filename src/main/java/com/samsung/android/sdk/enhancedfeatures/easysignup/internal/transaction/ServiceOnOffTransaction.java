/*
 * Turns a set of server-side services on or off for a SIM identity in response to a broadcast
 * intent. service() is the entry point. It calls obtainEventMessage, which reads the action, IMSI
 * and service ids into the mImsi and mSidList fields. It then checks authentication and sends the
 * request through EasySignUpServiceManager, with this object as the callback. onResponse stores
 * the returned services for mImsi. Through notifyServiceOnResult or notifyServiceOffResult, it
 * reports success to the listener and a broadcast only if every requested id reached the wanted
 * status.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.ServiceStatus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TokenValue so TOKEN_SERVICE_ON and TOKEN_SERVICE_OFF are usable unqualified; one
 * instance carries its fields from service() through to the later onResponse callback.
 */
public class ServiceOnOffTransaction extends BaseTransaction implements TokenValue {

    private final String TAG = "ServiceOnOffTransaction" ;

    private EnhancedAccountListener mListener;
    /**
     * Set from the "imsi" intent extra on each service() call, falling back to SimUtil.getIMSI()
     * when that extra is absent or empty; onResponse stores the server's services under this
     * value.
     */
    private String mImsi = null;
    /**
     * Ids accumulate across calls on the same instance: nothing here clears the list, and
     * mergeSidList only skips duplicates. The same list is sent in the request and later checked
     * id by id.
     */
    private ArrayList<Integer> mSidList = new ArrayList<Integer>();

    /**
     * Constructor
     */
    public ServiceOnOffTransaction(Context context) {
        super(context);
    }

    /**
     * Merges requested service id(s) to list
     * @param sidList int type service id list to merge into
     * @param intent intent that contains service id(s)
     */
    private void mergeSidList(ArrayList<Integer> sidList, Intent intent) {
        // The "service_id_list" extra takes precedence, and "service_id" is read only when no list
        // extra exists. Example: existing [5] merged with the list [3, 5] gives [5, 3].
        if (intent.hasExtra("service_id_list")) {
            ArrayList<Integer> extraSidList = intent.getIntegerArrayListExtra("service_id_list");
            if (extraSidList == null) {
                ELog.e("invalid extra service id list", TAG);
            } else {
                for (int sid : extraSidList) {
                    if (!sidList.contains(sid))
                        sidList.add(sid);
                }
            }
        } else if (intent.hasExtra("service_id")) {
            // -1 is the default when the extra is missing, so a service id of -1 is never added.
            int sid = intent.getIntExtra("service_id", -1);
            if (-1 != sid && !sidList.contains(sid)) {
                sidList.add(sid);
            }
        }
    }

    /**
     * Retrieves sid(s) of services to request server on or off
     * @param intent intent includes sid list and action(on or off) specified by caller
     * @return token value according to requested action(on or off), -1 if invalid
     */
    private int obtainEventMessage(Intent intent) {
        String intentAction = intent.getAction();
        ELog.i("action = " + intentAction, TAG);

        int token = -1;
        // Read before the action is checked, so mImsi is overwritten even when the action is
        // unknown.
        mImsi = intent.getStringExtra("imsi");

        if ("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON".equals(intentAction)) {
            token = TOKEN_SERVICE_ON;
            mergeSidList(mSidList, intent);
            ELog.i("sid on list : " + mSidList, TAG);
        } else if ("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF".equals(intentAction)) {
            token = TOKEN_SERVICE_OFF;
            mergeSidList(mSidList, intent);
            ELog.i("sid off list : " + mSidList, TAG);
        } else {
            token = -1;
        }

        // Runs after merging, so ids left from an earlier call on this instance can still let an
        // otherwise empty request pass.
        if (mSidList.isEmpty()) {
            token = -1;
            ELog.e("cannot process empty list, ignore", TAG);
        }

        return token;
    }

    /**
     * Notifies service off results to caller and broadcast
     * @param requestIds service ids that were requested to be turned off
     */
    private void notifyServiceOffResult(List<Integer> requestIds) {
        int serviceOffSuccessCount = 0;
        for (int reqId : requestIds) {
            // A status of 0 counts as off, while notifyServiceOnResult counts 1 as on.
            boolean succeeded = (EasySignUpInterface.getServiceStatus(mContext, reqId) == 0);
            if (succeeded) {
                serviceOffSuccessCount++;
            }
            ELog.i("notifyServiceOffResult - sid = " + reqId + " / result = " + succeeded, TAG);
        }

        // All-or-nothing: with 3 ids requested and only 2 now off, the listener gets error -1 and
        // no broadcast is sent.
        if (requestIds.size() != serviceOffSuccessCount) {
            notifyError(mListener, -1);
        } else {
            if (mListener != null)
                mListener.onSuccess(null);
            BroadcasterToCoreapps.sendBroadcastServiceOffResult(mContext, true);
        }
    }

    /**
     * Notifies service on results to caller and broadcast
     * @param requestIds service ids that were requested to be turned on
     */
    private void notifyServiceOnResult(List<Integer> requestIds) {
        int serviceOnSuccessCount = 0;
        for (int reqId : requestIds) {
            boolean succeeded = (EasySignUpInterface.getServiceStatus(mContext, reqId) == 1);
            if (succeeded) {
                serviceOnSuccessCount++;
            }
            ELog.i("notifyServiceOnResult - sid = " + reqId + " / result = " + succeeded, TAG);
        }

        // Same rule as the off case: a single id not at status 1 turns the whole request into
        // error -1.
        if (requestIds.size() != serviceOnSuccessCount) {
            notifyError(mListener, -1);
        } else {
            if (mListener != null)
                mListener.onSuccess(null);
            BroadcasterToCoreapps.sendBroadcastServiceOnResult(mContext, true);
        }
    }

    @Override
    public void onResponse(int reqToken, Object respObj, SsfResult result, Object tag) {
        ELog.d("Request:: " + reqToken, TAG);
        // Only HTTP 200 counts as success; any other status forwards result.resultCode to the
        // listener without storing anything.
        if (HttpURLConnection.HTTP_OK == result.httpStatusCode) {
            // successfully finished service on/off request
            // process response and broadcast result
            ELog.d("Got success response. token: " + reqToken, TAG);

            // A 200 response whose body is not a ServiceStatus is only logged, and the listener
            // then gets neither success nor error.
            if (respObj != null && respObj instanceof ServiceStatus) {
                ServiceStatus ss = (ServiceStatus) respObj;
                AccountDBMgr.setSIDs(mImsi, ss.getServices());
                if (TOKEN_SERVICE_OFF == reqToken) {
                    notifyServiceOffResult(mSidList);
                } else if (TOKEN_SERVICE_ON == reqToken) {
                    notifyServiceOnResult(mSidList);
                } else {
                    ELog.d("Unknown request: " + reqToken, TAG);
                }
            } else {
                ELog.d("response not proper...", TAG);
            }
        } else {
            // failed request
            // do not store any other changes, just notifies error
            ELog.logErrorResponse(result, TAG);
            notifyError(mListener, result.resultCode);
        }
    }

    /**
     * EntryPoint method
     * @param intent : from broadcast receiver
     * @param l : EnhancedAccountListener
     */
    public void service(Intent intent, EnhancedAccountListener l) {
        if (null == intent) {
            notifyError(mListener, -1);
            return;
        }

        mListener = l;

        int token = obtainEventMessage(intent);
        // obtainEventMessage returns -1 for an unknown action or an empty id list, while
        // TOKEN_SERVICE_ON and TOKEN_SERVICE_OFF are both positive.
        if(token <= 0) {
            notifyError(mListener, -1);
            return;
        }

        if (TextUtils.isEmpty(mImsi)) {
            mImsi = SimUtil.getIMSI();
        }

        // Any nonzero result is passed to the listener as the error code, and no request is sent.
        int ret = checkAuthentication(mImsi);
        if (ret != 0) {
            notifyError(mListener, ret);
            return;
        }

        ELog.d("Request Token:: " + token, TAG);

        // sending request to manager
        EasySignUpServiceManager csm = new EasySignUpServiceManager();
        // The boolean is true only for TOKEN_SERVICE_ON; the token is also passed along, matching
        // the reqToken values onResponse compares.
        csm.serviceOnOff(mImsi, mSidList, (TOKEN_SERVICE_ON == token), token, this);
    }
}
