/*
 * Fetches a list of notices for an app and hands them to an EnhancedAccountNoticeListener.
 * callNoticeList reads the app id, version, language and country from intent extras and sends the
 * request through EasySignUpNoticeManager with this object as the callback. onResponse then copies
 * each server NoticeInfo into a NoticeResponseInfo, or reports an error code.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountNoticeListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNoticeInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNoticeInfo.NoticeResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpNoticeManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.NoticeInfo;
import com.samsung.android.sdk.ssf.account.io.NoticeResponse;

import java.util.ArrayList;
import java.util.List;

public class NoticeTransaction extends BaseTransaction {

    private final String TAG = "NoticeTransaction";

    private EnhancedAccountNoticeListener mListener;

    public NoticeTransaction(Context context) {
        super(context);
    }

    /**
     * The intent must not be null, because its extras are read directly. The listener is stored
     * first so that onResponse can reach it.
     */
    public void callNoticeList(EnhancedAccountNoticeListener listener, Intent intent) {

        mListener = listener;

        String app_id = intent.getStringExtra("app_id");
        String pv = intent.getStringExtra("app_version");
        String language = intent.getStringExtra("language");
        String country = intent.getStringExtra("country_code");

        ELog.i("appid : " + app_id + " pv : " + pv + " lang : " + language + " country : " + country, TAG);

        EasySignUpNoticeManager manager = new EasySignUpNoticeManager();
        // Passes this object as the callback, so the result arrives in onResponse.
        manager.callNoticeList(260, this, country, app_id, language, pv);

    }

    @Override
    public void onResponse(int requestId, Object response, SsfResult result, Object extra) {

        if (200 == result.httpStatusCode) {
            if (response != null) {
                if (response instanceof NoticeResponse) {
                    EnhancedAccountNoticeInfo noticeInfo = new EnhancedAccountNoticeInfo();
                    NoticeResponse reallyResponse = (NoticeResponse) response;
                    noticeInfo.setCount(reallyResponse.count);
                    // With a count of 0, no notice list is set on the result. Otherwise each
                    // server notice becomes one entry, so two NoticeInfo objects produce two
                    // NoticeResponseInfo entries with id, start date, title, link URL and level
                    // copied.
                    if (noticeInfo.getCount() != 0) {
                        List<NoticeResponseInfo> responseInfo = new ArrayList<NoticeResponseInfo>();
                        for (NoticeInfo each : reallyResponse.notices) {
                            NoticeResponseInfo info = new NoticeResponseInfo();
                            info.setId(each.id);
                            info.setStartdate(each.startdate);
                            info.setTitle(each.title);
                            info.setLinkUrl(each.linkurl);
                            info.setLevel(each.level);
                            responseInfo.add(info);
                        }

                        noticeInfo.setNotices(responseInfo);
                    }

                    mListener.onSuccess(noticeInfo);

                    return;
                }
            }
            // Reached when HTTP 200 comes with a null response or one that is not a
            // NoticeResponse. The error is reported as 11000.
            ELog.i("get OK but no response", TAG);
            notifyError(mListener, 11000);
        } else {
            ELog.logErrorResponse(result, TAG);
            // For HTTP statuses other than 200, the server's own result code is passed through.
            notifyError(mListener, result.resultCode);
        }
    }
}
