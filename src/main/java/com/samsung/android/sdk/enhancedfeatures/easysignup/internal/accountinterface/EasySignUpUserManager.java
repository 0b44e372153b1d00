/*
 * Builds and sends UserManager requests for account creation, lookup, update, deletion, validity
 * checks, terms handling, service removal and stub update checks. Every method stores
 * UserManager's boolean in the shared isSuccess field and all but getUserV2 log it. Each method
 * passes the caller's listener through unchanged. Clients come from CommonApplication keyed by
 * IMSI or msisdn, or by null in deleteUser, isValid and deleteService.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ServerUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.UserManager;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.PackageInfo;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.account.io.UpdateReqInfo;

import java.util.List;

public class EasySignUpUserManager {

    private static final String TAG = EasySignUpUserManager.class.getSimpleName();
    /**
     * Overwritten by every method; no method returns it.
     */
    private boolean isSuccess;

    /**
     * Both join overloads build the same base JoinReqInfo: the caller's fields, a device id from
     * ServerUtil, this app's package info and the sales code of the client for msisdn. This
     * overload also sets gmsToken as push_muid.
     */
    public void join(String cc, String msisdn, String defaultLanguageCode, int gmsToken,
                               PushInfo[] pushInfo, int[] tncIds, int requestCode,
                               SsfListener listener) {

        String uniqueDeviceId = ServerUtil.getUniqueDeviceId();

        JoinReqInfo joinReqInfo = new JoinReqInfo(cc, msisdn, defaultLanguageCode, pushInfo,
                tncIds, uniqueDeviceId);

        joinReqInfo.setPkg(CommonApplication.getPackageInfo());
        joinReqInfo.setPush_muid(gmsToken);
        joinReqInfo.setCsc(CommonApplication.getSsfClient(msisdn).getSalesCode());


        isSuccess = UserManager.create(CommonApplication.getSsfClient(msisdn), joinReqInfo,
                requestCode, listener);

        ELog.i("join:" + isSuccess, TAG);
    }

    /**
     * Differs from the other join only in setting saDuid and guid instead of push_muid.
     */
    public void join(String cc, String msisdn, String defaultLanguageCode,
                                PushInfo[] pushInfo, int[] tncIds, int requestCode, String saDuid,
                                String guid, SsfListener listener) {

        String uniqueDeviceId = ServerUtil.getUniqueDeviceId();

        JoinReqInfo joinReqInfo = new JoinReqInfo(cc, msisdn, defaultLanguageCode, pushInfo,
                tncIds, uniqueDeviceId);

        joinReqInfo.setPkg(CommonApplication.getPackageInfo());
        joinReqInfo.setCsc(CommonApplication.getSsfClient(msisdn).getSalesCode());
        joinReqInfo.setSaDuid(saDuid);
        joinReqInfo.setGuid(guid);

        isSuccess = UserManager.create(CommonApplication.getSsfClient(msisdn), joinReqInfo,
                requestCode, listener);

        ELog.i("join:" + isSuccess, TAG);
    }

    /**
     * Unlike the other methods, the result is stored but not logged.
     */
    public void getUserV2(String lastImsi, String userType, int option, int requestCode,
                          SsfListener listener) {
        isSuccess = UserManager.getUserV2(CommonApplication.getSsfClient(lastImsi), userType,
                option, requestCode, listener);
    }

    /**
     * The slot after the client is null.
     */
    public void getUser(String lastImsi, int requestCode, SsfListener listener) {
        isSuccess = UserManager.getUser(CommonApplication.getSsfClient(lastImsi), null,
                requestCode, listener);
        ELog.i("getUser:" + isSuccess, TAG);
    }

    /**
     * The update carries the caller's push list and package info, not the one from
     * CommonApplication.
     */
    public void updateUser(String lastIMSI, PushInfo[] pushInfo, PackageInfo pkg,
                                   int requestCode, SsfListener listener) {

        UpdateReqInfo updateReqInfo = new UpdateReqInfo(pushInfo);
        updateReqInfo.setPkg(pkg);

        isSuccess = UserManager.update(CommonApplication.getSsfClient(lastIMSI),
                updateReqInfo, requestCode,
                listener);
        ELog.i("updateUser:" + isSuccess, TAG);

    }

    /**
     * Sends the whole list of IMSIs in one request through the null-keyed client.
     */
    public void deleteUser(List<String> lastIMSI, int requestCode, SsfListener listener) {

        isSuccess = UserManager.delete(CommonApplication.getSsfClient(null), lastIMSI,
                requestCode, listener);
        ELog.i("deleteUser:" + isSuccess, TAG);

    }

    /**
     * The client comes from the null key while lastIMSI is sent as a request field; the fixed
     * values 1, 1 and -1 are passed unchanged.
     */
    public void isValid(String lastIMSI, int requestCode, SsfListener listener) {

        isSuccess = UserManager.isValid(CommonApplication.getSsfClient(null), lastIMSI, 1, 1, -1,
                requestCode, listener);

        ELog.i("isValid:" + isSuccess, TAG);
    }

    /**
     * lastIMSI both selects the client and is sent as a field, and no request code is passed.
     */
    public void getVerifyTNCForEasySignup(String lastIMSI, int type, String tncId,
                                            String csc, SsfListener listener) {

        isSuccess = UserManager.getVerifyTNCForEasySignup(CommonApplication.
                getSsfClient(lastIMSI), type, tncId, lastIMSI, csc,
                listener);

        ELog.i("getVerifyTNCforEasySignup:" + isSuccess, TAG);
    }

    /**
     * Same lookup pattern as getVerifyTNCForEasySignup; agree goes along with country and language
     * as given.
     */
    public void createTNCInfoForEasySignup(String lastIMSI, int type, String tncId,
                                           String country, String defaultLanguageCode,
                                           boolean agree, SsfListener listener) {

        isSuccess = UserManager.createTNCInfoForEasySignup(CommonApplication.
                getSsfClient(lastIMSI), type, tncId, lastIMSI, country,
                defaultLanguageCode, agree, listener);

        ELog.i("createTNCInfoForEasySignup:" + isSuccess, TAG);
    }

    /**
     * Uses the null-keyed client and passes provider, requestCode and serviceType in signature
     * order.
     */
    public void deleteService(int provider, int requestCode, int serviceType,
                              SsfListener listener) {

        isSuccess = UserManager.deleteService(CommonApplication.getSsfClient(null), provider,
                requestCode, serviceType, listener);

        ELog.i("deleteService:" + isSuccess, TAG);
    }

    /**
     * Version, model, size, csc and language are all passed as plain strings unchanged, with token
     * in the slot right after the client.
     */
    public void stubUpdateCheck(String imsi, int token, String enabler,
                                    String enabler_version, String model, String os_version,
                                String apkSize, String csc, String language, SsfListener listener) {

        isSuccess = UserManager.stubUpdateCheck(CommonApplication.getSsfClient(imsi), token,
                enabler, enabler_version, model, os_version, apkSize, csc, language, listener);

        ELog.i("stubUpdateCheck:" + isSuccess, TAG);
    }
}
