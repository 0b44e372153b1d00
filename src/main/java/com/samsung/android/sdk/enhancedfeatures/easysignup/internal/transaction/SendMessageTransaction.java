/*
 * Sends a push message to receivers, given by phone number, through EasySignUpServiceManager and
 * maps the reply back for an EnhancedAccountMessageListener. sendMessage first checks
 * authentication against the SIM IMSI and then builds the service request with getSSFPushMessage.
 * A nonzero check code or a null request is reported as an error with no network call. onResponse
 * sends an HTTP 200 PushMessageResponse to sendResult and everything else to notifyError.
 * mListener is replaced on each call, so a second send before the reply changes which listener
 * onResponse uses.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountMessageListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccountMessageRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountMessageResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.PushMessageRequest;
import com.samsung.android.sdk.ssf.account.io.PushMessageResponse;
import com.samsung.android.sdk.ssf.account.io.ReceiverInfo;

import java.net.HttpURLConnection;

public class SendMessageTransaction extends BaseTransaction implements TokenValue {

	private EnhancedAccountMessageListener mListener;
	private final String TAG = "SendMessageTransaction";

	public SendMessageTransaction(Context context) {
		super(context);
	}

	/**
	 * Returns null when the request has no push message or no receivers. Otherwise the type is
	 * fixed to "noti" and the language comes from the device's default locale.
	 */
	public PushMessageRequest getSSFPushMessage(EnhancedAccountMessageRequest request) {
		PushMessageRequest ssfRequest = new PushMessageRequest();

		ssfRequest.setTargetSid(request.getTargetSid());
		ssfRequest.setLanguage(DeviceUtils.getDefaultLocale());

		EnhancedAccountMessageRequest.PushMessage pMsg = request.getPushMessage();
		if (null == pMsg) {
			ssfRequest = null;
		} else {
			ssfRequest.setPushMessage(new PushMessageRequest.PushMessage("noti",
					pMsg.getTitle(), pMsg.getDescription(), pMsg.getPackage(), pMsg.getUrl(),
					pMsg.getOpenType(),
					pMsg.getImageUrl(), pMsg.getExternalFields()));

			EnhancedAccountMessageRequest.ReceiverInfo[] receiver = request.getReciverInformation();
			// Example: a zero-length receiver array makes this return null, and sendMessage then
			// reports error -1.
			if (null == receiver || 0 >= receiver.length) {
				ssfRequest = null;
			} else {
				int size = receiver.length;
				// One ReceiverInfo for each input, in the same order, with only country code and
				// phone number copied.
				ReceiverInfo[] recIn = new ReceiverInfo[size];
				int index = 0;
				for (EnhancedAccountMessageRequest.ReceiverInfo recInfo : receiver) {
					recIn[index] = new ReceiverInfo(recInfo.getCcc(), recInfo
							.getPhoneNumber());
					index++;
				}
				ssfRequest.setReciverInformation(recIn);
			}
		}
		return ssfRequest;
	}

	@Override
	public void onResponse(int requestId, Object response, SsfResult result,
						   Object userData) {
		if (HttpURLConnection.HTTP_OK == result.httpStatusCode) {
			ELog.i("Send message..", TAG);
			if (null == response || !(response instanceof PushMessageResponse)) {
				ELog.i("get OK but no response", TAG);
				// A 200 reply without a PushMessageResponse body is treated as failure code -1.
				notifyError(mListener, -1);
			} else {
				PushMessageResponse msgResp = (PushMessageResponse) response;
				sendResult(msgResp);
			}
		} else {
			ELog.logErrorResponse(result, TAG);
			notifyError(mListener, result.resultCode);
		}
	}

	public void sendMessage(EnhancedAccountMessageRequest request,
							EnhancedAccountMessageListener listener) {
		mListener = listener;
		// Any nonzero code goes to the listener as the error and the send is skipped.
		int error = checkAuthentication(SimUtil.getIMSI());
		if (0 != error) {
			notifyError(mListener, error);
			return;
		}

		PushMessageRequest ssfRequest = getSSFPushMessage(request);
		if (ssfRequest != null) {
			EasySignUpServiceManager manager = new EasySignUpServiceManager();
			// TOKEN_SEND_PUSH_MESSAGE identifies the request, and the reply arrives in onResponse
			// on this object.
			manager.SendMessage("PUSH", ssfRequest, TOKEN_SEND_PUSH_MESSAGE, this);
		} else {
			ELog.d("Message request was null", TAG);
			notifyError(mListener, -1);
		}
	}

	public void sendResult(PushMessageResponse msgResp) {
		EnhancedAccountMessageResponse response = new EnhancedAccountMessageResponse();
		// Each receiver's status st and message rmsg are copied with its number. A missing or
		// empty list still gives onSuccess, just without receiver info.
		ReceiverInfo.ReceiverInfoResp[] recDetailsInfo = msgResp.getReciverInformation();
		if (null != recDetailsInfo && 0 < recDetailsInfo.length) {
			EnhancedAccountMessageResponse.ReceiverInfo[] recOutArr =
					new EnhancedAccountMessageResponse.ReceiverInfo[recDetailsInfo.length];
			int j = 0;
			for (ReceiverInfo.ReceiverInfoResp recInfo : recDetailsInfo) {
				recOutArr[j] = new EnhancedAccountMessageResponse.ReceiverInfo(recInfo.getCcc(),
						recInfo.getPhoneNumber(), recInfo.st, recInfo.rmsg);
				j++;
			}

			response.setReciverInformation(recOutArr);
		}
		else {
			ELog.d("ReceiverInfo in response was null", TAG);
		}

		// The remaining blocking hours are copied whether or not receiver info was present.
		response.setLeftBlockingHour(msgResp.getLeftBlockingHour());
		mListener.onSuccess(response);
	}
}
