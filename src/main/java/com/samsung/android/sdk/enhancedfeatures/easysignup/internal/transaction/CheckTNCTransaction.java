/*
 * Sends terms-and-conditions requests for easy sign-up and hands the server reply back to a
 * caller's listener. Both request methods read the IMSI, token, app version and country code from
 * the Intent extras; the create path also reads the MCC and the marketing-consent flag. Each then
 * sets the SA server on the SSF client for that IMSI and passes itself to EasySignUpUserManager as
 * the callback. The listener and token are kept in fields and read later in onResponse, so a
 * second call made before the reply arrives replaces both.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountTNCCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhanceAccountVerifyTNCResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.VerifyTNCForEasySignupResponseVO;

public class CheckTNCTransaction extends BaseTransaction implements TokenValue {
	private static final String TAG = "CheckTNCTransaction";

	/**
	 * Set by whichever request method ran last; onResponse reports to this listener only.
	 */
	EnhancedAccountTNCCheckListener mListener;
	/**
	 * Taken from the "token" extra, or -1 when that extra is absent, and echoed back in the
	 * success response.
	 */
	private int mToken;
	public CheckTNCTransaction(Context context) {
		super(context);
	}

	public void createTNCInfoForEasySignup(Intent intent, EnhancedAccountTNCCheckListener mListener) {
		this.mListener = mListener;
		if (null != intent) {
			String imsi = intent.getStringExtra("imsi");
			mToken = intent.getIntExtra("token", -1);
			String appVersion = intent.getStringExtra("app_version");
			String cc = intent.getStringExtra("country_code");
			String mcc = intent.getStringExtra("mcc");
			boolean agreeMarketing = intent.getBooleanExtra("agreeMarketing",false);

			// Points this IMSI's client at the SA server before the request is built, so the
			// manager's call goes to that server.
			CommonApplication.getSsfClient(imsi).setSAServer(
					ServerInterface.getSAServer());

			new EasySignUpUserManager().createTNCInfoForEasySignup(imsi, mToken, appVersion, cc, mcc, agreeMarketing, this);
		} else {
			ELog.d("Intent was null", TAG);
			// With no Intent there are no parameters, so the listener gets error -1 and no request
			// is sent.
			notifyError(mListener, -1);
		}
	}

	public void getVerifyTNCForEasySignup(Intent intent, EnhancedAccountTNCCheckListener mListener ) {
		this.mListener = mListener;
		if (null != intent) {
			String imsi = intent.getStringExtra("imsi");
			mToken = intent.getIntExtra("token", -1);
			String appVersion = intent.getStringExtra("app_version");
			String cc = intent.getStringExtra("country_code");

			CommonApplication.getSsfClient(imsi).setSAServer(
					ServerInterface.getSAServer());

			new EasySignUpUserManager().getVerifyTNCForEasySignup(imsi, mToken, appVersion, cc, this);
		} else {
			ELog.d("Intent was null", TAG);
			notifyError(mListener, -1);
		}
	}

	@Override
	public void onResponse(int token, Object data, SsfResult result, Object userData) {
		// With no listener the reply is only logged and nobody is told.
		if (mListener == null) {
			ELog.e("Listener was null", TAG);
		} else if (200 == result.httpStatusCode) {
			// The instanceof test also rules out null. An OK status with a missing or differently
			// typed body still counts as success but passes null, so listeners must handle a null
			// response.
			if (data != null && data instanceof VerifyTNCForEasySignupResponseVO) {
				VerifyTNCForEasySignupResponseVO response = (VerifyTNCForEasySignupResponseVO) data;
				// Uses the stored mToken, not the token argument of this callback.
				mListener.onSuccess(new EnhanceAccountVerifyTNCResponse(mToken, response.requiredTNCAccepted,  response.requiredPrivacyAccepted, response.requiredMarketingAgreementAccepted));
			} else {
				ELog.i("get OK but no response", TAG);
				mListener.onSuccess(null);
			}
		} else {
			ELog.logErrorResponse(result, TAG);
			notifyError(mListener, result.resultCode);
		}
	}
}
