/*
 * Sends a notice-list request through NoticeManager on the SSF client from CommonApplication and
 * logs the boolean that NoticeManager returns. The request code and SsfListener are handed on with
 * the request.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.NoticeManager;
import com.samsung.android.sdk.ssf.account.io.NoticeReqInfo;

/**
 * Asks the account server for the notices (terms updates) of an app, country and language.
 */
public class EasySignUpNoticeManager {
    private static final String TAG = EasySignUpNoticeManager.class.getSimpleName();

    public void callNoticeList(int requestCode, SsfListener listener, String country, String appId,
            String language, String packageVersion) {
        // NoticeReqInfo takes the values in a different order from this method (appId,
        // packageVersion, language, country), so keep them matched when editing either signature.
        boolean isSuccess = NoticeManager.noticelist(CommonApplication.getSsfClient((String) null),
                new NoticeReqInfo(appId, packageVersion, language, country), requestCode, listener);
        // A false return is only logged; nothing is reported to the listener here.
        ELog.i("callNoticeList:" + isSuccess, TAG);
    }
}
