/*
 * Sets the seen state of one notification through the SSF social manager and reports the outcome
 * to a SocialCommonListener. The three-argument start stores the listener and the request, then
 * calls the no-argument start. That method passes the notification id, the seen value, and the
 * request's id and user data to SocialManager.updateNotification. mSsfListener maps HTTP 200 to a
 * BaseResponse for onSuccess and any other status to an ErrorResponse for onError.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.notification;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.notification.UpdateNotificationRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;

public class UpdateNotificationTransaction extends Transaction {
    /**
     * This field hides the inherited listener field, which start sets through super.
     */
    private SocialCommonListener mListener;
    private UpdateNotificationRequest mRequest;

    public UpdateNotificationTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // The request id and user data come from mRequest, which must be set before this runs.
        SocialManager.updateNotification(CommonApplication.getSsfClient(null), mRequest.getNotificationId(), mRequest.getSeen(), mRequest.getReqId(), mRequest.getUserData(), mSsfListener, null);
    }

    /**
     * socialobj is unused, and req is stored without a null check, so start() needs a non-null
     * request.
     */
    public void start(EnhancedSocial socialobj, UpdateNotificationRequest req, SocialCommonListener listener) {
        super.mListener = listener;
        mListener = listener;
        mRequest = req;
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {
        // Progress callbacks are ignored; only the final response is forwarded.
        @Override
        public void onProgress(int reqId, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object responseData, SsfResult ssfResult, Object userData) {
            // Only status 200 is success, and the success response carries just the request id and
            // user data, with no notification data.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setUserData(userData);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                mListener.onError(response);
            } else {
                BaseResponse response = new BaseResponse();
                response.setReqId(reqId);
                response.setUserData(userData);
                mListener.onSuccess(response);
            }
        }
    };
}
