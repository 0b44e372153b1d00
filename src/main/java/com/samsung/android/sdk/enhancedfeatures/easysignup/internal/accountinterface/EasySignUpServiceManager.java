/*
 * Forwards push messages, heartbeats, policy reads, service on/off changes and activation changes
 * to ServiceManager, logging each boolean result; only readPolicy returns it. All calls use the
 * SsfClient that CommonApplication returns for a null key, except serviceOnOff, which looks it up
 * by lastIMSI. Every response reaches the caller's SsfListener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.ServiceManager;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;
import com.samsung.android.sdk.ssf.account.io.PushMessageRequest;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

import java.util.ArrayList;
import java.util.List;

public class EasySignUpServiceManager {

    private static final String TAG = EasySignUpServiceManager.class.getSimpleName();
    /**
     * Passed only to sendPushMessage; the other calls use ServiceManager overloads without a retry
     * policy.
     */
    private ConnectTimeout commonRetryPolicy = new ConnectTimeout(20000, 0, 1f);

    public void SendMessage(String msgId, PushMessageRequest pushMessageRequest, int token,
                                     SsfListener listener) {

        boolean isSuccess = ServiceManager.sendPushMessage(CommonApplication.getSsfClient(null),
                msgId, pushMessageRequest, token, listener, commonRetryPolicy);
        ELog.i("sendPushMessage:" + isSuccess, TAG);
    }

    /**
     * Wraps the caller's list in one AliveReqInfo and sends it without a retry policy.
     */
    public void heartBeat(int token, ArrayList<AliveReqInfo.AliveParam> aliveParams,
                             SsfListener listener) {

        AliveReqInfo aliveReqInfo = new AliveReqInfo(aliveParams);
        boolean isSuccess = ServiceManager.updateAlive(CommonApplication.getSsfClient(null),
                aliveReqInfo, token, listener);
        ELog.i("heartBeat:" + isSuccess, TAG);
    }

    /**
     * Writes csc and modelNumber onto the client before the read, so they stay set on that client
     * object for any later call that uses it.
     */
    public boolean readPolicy(String csc, String modelNumber, int requestCode,
                                    SsfListener listener) {
        SsfClient c = CommonApplication.getSsfClient(null);
        c.setSalesCode(csc);
        c.setModelNumber(modelNumber);
        boolean isSuccess = ServiceManager.readPolicy(c, requestCode, listener);
        ELog.i("readPolicy:" + isSuccess, TAG);
        return isSuccess;
    }

    public void serviceOnOff(String lastIMSI, List<Integer> serviceTypeList, boolean accept,
                                     int requestCode, SsfListener listener) {

        boolean isSuccess = ServiceManager.updateService(CommonApplication.getSsfClient(lastIMSI),
                serviceTypeList, accept,
                requestCode, listener);
        ELog.i("serviceOnOff:" + isSuccess, TAG);
    }

    /**
     * active is forwarded unchanged to updateActivate.
     */
    public void setDeactivateUser(boolean active, int requestCode, SsfListener listener) {
        boolean isSuccess = ServiceManager.updateActivate(CommonApplication.getSsfClient(null),
                active, requestCode, listener);
        ELog.i("setActivateUser : " + isSuccess, TAG);
    }
}
