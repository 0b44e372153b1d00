/*
 * Fetches notifications through the SSF social manager and delivers them to a
 * GetNotificationListener. The three-argument start saves the listener and the request id and user
 * data, using -1 and null when no request is given, and then the no-argument start calls
 * SocialManager.getNotification. On HTTP 200, mSsfListener casts the payload to
 * NotificationResponse, copies the total, and converts each NotificationDetails entry into a
 * NotificationInfo, keeping their order. Any other status becomes an ErrorResponse passed to
 * onError.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.notification;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.notification.GetNotificationListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.NotificationInfo;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.notification.GetNotificationResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.NotificationDetails;
import com.samsung.android.sdk.ssf.social.io.NotificationResponse;

import java.util.ArrayList;
import java.util.List;

public class GetNotificationTransaction extends Transaction {
    /**
     * This field is typed as GetNotificationListener so onSuccess can take the notification
     * response; it hides the inherited mListener, which start sets through super.
     */
    private GetNotificationListener mListener;

    public GetNotificationTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // No query arguments are sent beyond the request id and user data, so those fields must be
        // set first, as the three-argument start does.
        SocialManager.getNotification(CommonApplication.getSsfClient(null), mReqId, mUserData, mSsfListener, null);
    }

    public void start(EnhancedSocial socialobj, BaseRequest req, GetNotificationListener listener) {
        super.mListener = listener;
        mListener = listener;
        // A null request falls back to request id -1 and null user data.
        if (req == null) {
            mReqId = -1;
            mUserData = null;
        } else {
            mReqId = req.getReqId();
            mUserData = req.getUserData();
        }
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int reqId, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object responseData, SsfResult ssfResult, Object userData) {
            // Any status but 200 takes the error path, which builds no list.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setUserData(userData);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                mListener.onError(response);
            } else {
                GetNotificationResponse response = new GetNotificationResponse();
                // The success payload must be a NotificationResponse; any other type throws
                // ClassCastException.
                NotificationResponse getNotificationResponse = (NotificationResponse) responseData;
                // The total is copied straight from the reply, not counted from the list below.
                response.setTotal(getNotificationResponse.getTotal());
                // When the list is null or empty, setNotificationList is never called. A reply
                // with three entries yields a three-item list in the same order.
                if (getNotificationResponse.getNotificationList() != null && getNotificationResponse.getNotificationList().size() > 0) {
                    List<NotificationInfo> notificationList = new ArrayList<NotificationInfo>();
                    for (NotificationDetails notificationDetails : getNotificationResponse.getNotificationList()) {
                        // Ten fields are copied one by one, including the seen flag, the group id
                        // and both timestamps.
                        NotificationInfo info = new NotificationInfo();
                        info.setId(notificationDetails.getId());
                        info.setPubId(notificationDetails.getPubId());
                        info.setFrom(notificationDetails.getFrom());
                        info.setEntity(notificationDetails.getEntity());
                        info.setMsg(notificationDetails.getMsg());
                        info.setValue(notificationDetails.getValue());
                        info.setSeen(notificationDetails.isSeen());
                        info.setGroupId(notificationDetails.getGroupId());
                        info.setCreatedTime(notificationDetails.getCreatedTime());
                        info.setUpdatedTime(notificationDetails.getUpdatedTime());
                        notificationList.add(info);
                    }
                    response.setNotificationList(notificationList);
                }
                // The request id and user data come from the callback arguments, as in the error
                // branch.
                response.setReqId(reqId);
                response.setUserData(userData);
                mListener.onSuccess(response);
            }
        }
    };
}
