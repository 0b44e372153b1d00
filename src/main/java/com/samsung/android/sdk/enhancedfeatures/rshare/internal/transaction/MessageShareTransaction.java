/*
 * Sends one text message to a list of phone-number recipients in a single share call and reports
 * the per-recipient push status to a ShareListener. The constructor copies the caller's recipients
 * and message into a ShareMessageRequest that is built once. start() sends it with a fresh
 * timeout. mSsfListener turns the reply into onSuccess with a ShareResponse or onError with an SDK
 * error code, and posts either one through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRecipientData;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareMessagePushStatus;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.PushStatusResponse;
import com.samsung.android.sdk.ssf.share.io.RecipientData;
import com.samsung.android.sdk.ssf.share.io.ShareMessageRequest;
import com.samsung.android.sdk.ssf.share.io.ShareMessageResponse;

import java.util.ArrayList;

public class MessageShareTransaction extends Transaction {
    /**
     * Request id passed to shareMessage.
     */
    private static final int TOKEN_REQ_PUSH = 0;

    private MessageShareRequest mRequest;

    private ShareMessageRequest mShareMessageRequest;

    private ShareMessageRequest.Builder mShareMessageRequestBuilder;

    private ShareListener mListener;

    /**
     * Instance field read from getClass(), so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    public MessageShareTransaction(Context context, MessageShareRequest request,
                                   ShareListener listener) {
        super(context);

        mListener = listener;
        mRequest = request;

        ArrayList<RecipientData> recipients = new ArrayList<RecipientData>();
        // The null check is part of the loop condition, so a null recipient list produces an empty
        // list instead of an exception. Each entry keeps its country code, number and index at the
        // same position.
        for (int i = 0; mRequest.getRecipientList() != null
                && i < mRequest.getRecipientList().size(); i++)
            recipients.add(i, new RecipientData(mRequest
                            .getRecipientList().get(i).getCountryCallingCode(),
                    mRequest.getRecipientList().get(i)
                            .getPhoneNumber(), mRequest
                    .getRecipientList().get(i).getIndex()));

        mShareMessageRequestBuilder = new ShareMessageRequest.Builder();
        mShareMessageRequestBuilder.setMessage(mRequest.getMessage());
        mShareMessageRequestBuilder.setRecipients(recipients);
        // Built once here; every start() call sends this same object.
        mShareMessageRequest = mShareMessageRequestBuilder.build();
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(final int reqWhat, Object response, SsfResult ssfResult, Object userData) {
            if (ssfResult.httpStatusCode != 200) {
                int error_code = -1;

                if (ssfResult.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(-1, null));
                        }
                    });
                    return;
                } else if (ssfResult.resultCode == 11001) {
                    RLog.e(RShare.result2str(-2), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(
                                    -2, null));
                        }
                    });
                    return;
                } else if (ssfResult.resultCode == 11002) {
                    RLog.e(new Throwable("no connection or socket error"), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(-10, null));
                        }
                    });
                    return;
                }

                if (ssfResult.resultCode == 12000) {
                    error_code = -11;
                } else if (ssfResult.resultCode == 11000) {
                    error_code = -12;
                }

                // The server code takes precedence over the base value: 12001 gives -3, and a
                // negative server code is used as it is. For example, resultCode 12000 with
                // serverErrorCode -5 reports -5, but with serverErrorCode 300 it stays -11.
                if (ssfResult.serverErrorCode == 12001L) {
                    error_code = -3;
                 } else if (ssfResult.serverErrorCode < 0) {
                    error_code = (int) ssfResult.serverErrorCode;
                }

                RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : "
                        + ssfResult.serverErrorMsg + "]", TAG);
                final int finalResult = error_code;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(Utils.getError(finalResult, null));
                    }
                });
                return;
            }

            // Copies each push status in order, so entry i of the response matches entry i of the
            // server list.
            ArrayList<PushStatusResponse> push_status = ((ShareMessageResponse) response).getPush_status();
            final ShareResponse mresponse = new ShareResponse();
            mresponse.setPushStatusList(new ArrayList<ShareMessagePushStatus>());
            for (int i = 0; i < push_status.size(); i++) {
                ShareMessagePushStatus eachmessageresponse = new ShareMessagePushStatus();
                eachmessageresponse.setNeedToSms(push_status.get(i).isNeed_to_sms());
                eachmessageresponse.setReceiverMsisdn(push_status.get(i).getTo_msisdn());
                eachmessageresponse.setPushable(push_status.get(i).isPushable());
                eachmessageresponse.setPushFailedReason(push_status.get(i)
                        .getPush_failed_reason());
                mresponse.getPushStatusList().add(i, eachmessageresponse);
            }

            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    // The share type is set to the request id that arrived with the response.
                    mresponse.setShareType(reqWhat);
                    mListener.onSuccess(mresponse);
                }
            });
        }

        @Override
        public void onProgress(int token, int progress, Object userData) {

        }

    };

    @Override
    public void start() {
        RLog.i("start", TAG);
        if (mShareMessageRequest == null) {
            RLog.i("request is null", TAG);
            return;
        }
        // A new timeout object is created on each start() call.
        ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);

        // getGcmPriority() must not return null, because toString() is called on its result.
        ShareManager.shareMessage(CommonApplication.getSsfClient(null), TOKEN_REQ_PUSH,
                "EmoShare", mShareMessageRequest, mSsfListener, mRequest.getGcmPriority().toString(),
                mConnectionTimeout);
    }

}
