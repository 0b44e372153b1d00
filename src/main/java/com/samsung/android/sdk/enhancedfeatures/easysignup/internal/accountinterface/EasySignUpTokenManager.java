/*
 * Wraps TokenManager calls that expire a token, refresh the access token and re-register to obtain
 * a refresh token. Each call logs TokenManager's boolean result and answers through the caller's
 * SsfListener. The client is chosen by IMSI, except in updateRefreshToken, which looks it up by
 * msisdn.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ServerUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.TokenManager;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.PushInfo;

import java.util.ArrayList;

public class EasySignUpTokenManager {

    private static final String TAG = EasySignUpTokenManager.class.getSimpleName();

    /**
     * token is the string sent for expiry, while requestCode is passed through as is.
     */
    public void expireToken(String imsi, int requestCode, String token, SsfListener listener) {
        boolean isSuccess = TokenManager.expireToken(CommonApplication.getSsfClient(imsi), token,
                requestCode,
                listener);
        ELog.i("login:" + isSuccess, TAG);
    }

    public void login(String lastImsi, int requestCode, SsfListener listener) {

        boolean isSuccess = TokenManager.updateAccessToken(CommonApplication.getSsfClient(lastImsi),
                requestCode, listener);
        ELog.i("login:" + isSuccess, TAG);
    }

    /**
     * pushInfos must be non-null because it is copied into an array; an empty list yields a
     * zero-length array. The request is built like a join, with a device id from ServerUtil and
     * this app's package info, and is sent through the client looked up by msisdn.
     */
    public void updateRefreshToken(String cc, String msisdn, String defaultLanguageCode,
                                      ArrayList<PushInfo> pushInfos, int[] tncIds, int requestCode,
                                      SsfListener listener) {

        PushInfo[] pushInfo = pushInfos.toArray(new PushInfo[0]);
        String uniqueDeviceId = ServerUtil.getUniqueDeviceId();

        JoinReqInfo joinReqInfo = new JoinReqInfo(cc, msisdn, defaultLanguageCode, pushInfo,
                tncIds, uniqueDeviceId);

        joinReqInfo.setPkg(CommonApplication.getPackageInfo());

        boolean isSuccess = TokenManager.updateRefreshToken(CommonApplication.getSsfClient(msisdn),
                joinReqInfo, requestCode, listener);
        ELog.i("updateRefreshToken:" + isSuccess, TAG);

    }
}
