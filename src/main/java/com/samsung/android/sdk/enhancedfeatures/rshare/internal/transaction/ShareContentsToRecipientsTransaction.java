/*
 * Shares an already uploaded content token with a list of recipients through one server request.
 * start checks that the user is authenticated, builds a SharedContentsByPostRequest from the
 * request object and sends it; the answer comes back to mSsfListener. Failures are mapped to cloud
 * error codes through stop and stopByError. A successful answer is turned into a ShareResponse
 * with one push status per server entry. Both outcomes reach the listener via
 * CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareContentsToRecipientsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareMessagePushStatus;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.ContactUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;
import com.samsung.android.sdk.ssf.share.io.SharedContentsByPostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ShareContentsToRecipientsTransaction extends Transaction {

	private static final String TAG = ShareContentsToRecipientsTransaction.class.getSimpleName();
	private ShareContentsToRecipientsRequest mRequest;
	private RUtil mShareUtil;
	private ShareListener mListener;
    /**
     * One timeout setting, passed unchanged to the request this transaction sends.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

	public ShareContentsToRecipientsTransaction(Context context, ShareContentsToRecipientsRequest request, final ShareListener listener) {
		super(context);
		mListener = listener;
		mRequest = request;
		mShareUtil = RUtil.getInstance(context);
	}

	/**
	 * httpCode only appears in the formatted log and message text; the listener sees cloudCode as
	 * the error code and cloudMsg as its message. A null listener only skips the callback, and the
	 * failure is still logged.
	 */
	private void stop(int httpCode, int cloudCode, String cloudMsg) {
		String msg = String.format(Locale.US, "Fail to ShareContentsToRecipientsTransaction, st=%d r=%d ", httpCode, cloudCode);
	    final EnhancedShareErrorResponse error = Utils.getError(cloudCode, cloudMsg, msg);
        if (mListener != null) {
		    
            CommonApplication.post(new Runnable() {
                
                @Override
                public void run() {
                    mListener.onError(error);
                }
            });
        }
		RLog.i(msg, TAG);
	}

	/**
	 * Reports a local or mapped failure with a fixed status of 401 in the message text.
	 */
	private void stopByError(Integer cloudCode, String cloudMsg) {
		stop(400 + 1, cloudCode, cloudMsg);
	}
	
	/**
	 * Cancel and pause only log, so a request already sent keeps running and its response is still
	 * delivered.
	 */
	@Override
	public void cancel(int httpCode) {
		RLog.i("ShareContentsToRecipientsTransaction Cancel ", TAG);
	}

	@Override
	public void pause(int httpCode) {
		RLog.i("ShareContentsToRecipientsTransaction paused ", TAG);
	}
	
	@Override
	public void start() {
	    // Without an authenticated user nothing is sent and the listener gets -13.
	    if (!mShareUtil.isUserAuthenticated()) {
            stopByError(-13, "unable to authenticate user");
            return;
	    }
	    
	    // The recipient list is copied into an array sized to the list, then converted by
	    // ContactUtil into the form the request body takes.
	    String[] rcpList = mRequest.getToList().toArray(new String[mRequest.getToList().size()]);
	    
	    SharedContentsByPostRequest.Body body = new SharedContentsByPostRequest.Body(ContactUtil.convertSharingListForServer(rcpList));
	    SharedContentsByPostRequest params = new SharedContentsByPostRequest();
	    
	    // Passing null asks CommonApplication for its client; the time zone sent is the device
	    // default ID.
	    params.setSsfClient(CommonApplication.getSsfClient(null));
	    params.setContentsToken(mRequest.getContentsToken());
	    params.setReqId(mRequest.getReqId());
	    // mSsfListener is set by a field initializer, so it is already assigned when start runs
	    // even though it is declared further down.
	    params.setCallback(mSsfListener);
	    params.setBody(body);
	    params.setTimeZone(TimeZone.getDefault().getID());
	    params.setSendPush(mRequest.isSendPush());
	    params.setGcmType(mRequest.getGcmType().toString());
	    params.setTimeout(mConnectionTimeout);
	    params.setSilencePush(mRequest.isSilencePush());
	    
	    // The call returns before the answer; the result arrives in mSsfListener.onResponse.
	    ShareManager.sharedContentsByPost(params);
	}
	
	private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int transferId, int percent, Object userData) {
            
        }

        // Any status other than 200 is an error. Result code 0 maps to -1, 11001 maps to -2 with a
        // timeout message, and 11002 maps to -10 with a no-connection message. Every other code
        // goes through the mapping in the last branch.
        @Override
        public void onResponse(final int transferId, final Object ret, SsfResult result, Object userData) {
            if (result.httpStatusCode != 200) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                int cloudcode = -1;
                if (result.resultCode == 0) {
                    stopByError(-1, "Error but VolleyError is null");
                } else if (result.resultCode == 11001) {
                    stopByError(-2, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    RLog.e(new Throwable(result.serverErrorMsg), TAG);
                    stop(300, -10, "No network connection");
                } else {
                    // cloudcode starts at -1, becomes -11 for result code 12000 or -12 for 11000,
                    // and a server error code then overrides it: 12001 gives -3 and any negative
                    // value is passed through. For example, result code 12000 with server error
                    // code -5 reports -5, while 12000 with server error code 0 reports -11.
                    if(result.resultCode == 12000)
                        cloudcode = -11;
                    else if(result.resultCode == 11000)
                        cloudcode = -12;
                    
                    if(result.serverErrorCode == 12001L)
                        cloudcode = -3;
                    else if(result.serverErrorCode < 0)
                        cloudcode = (int) result.serverErrorCode;

                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
                    stop(400 + 1, cloudcode, result.serverErrorMsg);
                }
            } else {
                // Casting null succeeds, so the null check that follows still catches an empty
                // body, which is reported as -11.
                final ShareContentsResponse res = (ShareContentsResponse) ret;
                if (ret != null) {
                    
                    
                    CommonApplication.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            ShareResponse response = new ShareResponse();
                            response.setUrl(res.getUrl());
                            response.setContentToken(res.getContentToken());
                            response.setExpiryTime(res.getExpiredTime());
                            // The request token in the response is the transfer id of this call,
                            // not the request's own id.
                            response.setRequestToken(transferId);
                            
                            ArrayList<ShareMessagePushStatus> pushStatusList = new ArrayList<ShareMessagePushStatus>();
                            List<ShareContentsResponse.PushStatus> temp = res.getPushStatus();
                            // Each push status from the server becomes one ShareMessagePushStatus,
                            // and list order is kept.
                            for (ShareContentsResponse.PushStatus p : temp) {
                                ShareMessagePushStatus status = new ShareMessagePushStatus();
                                status.setNeedToSms(p.need_to_sms);
                                status.setPushable(p.pushable);
                                status.setReceiverMsisdn(p.to_msisdn);
                                pushStatusList.add(status);
                            }
                            
                            // User data from the original request is copied back so the caller can
                            // match the response to its request.
                            response.setUserData(mRequest.getUserData());
                            response.setPushStatusList(pushStatusList);
                            mListener.onSuccess(response);
                        }
                    });
                    
                } else {
                    stopByError(-11, "Server Internal error. can not parse to received data.");
                }
            }
        }
	};
}
