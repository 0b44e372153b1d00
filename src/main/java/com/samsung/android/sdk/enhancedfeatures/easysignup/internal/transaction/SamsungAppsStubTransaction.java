/*
 * Asks the server whether the running app has an update and reports the answer to an
 * EnhancedAccountStubCheckListener. stubUpdateCheck stores the listener, reads the query values
 * from intent extras and calls EasySignUpUserManager.stubUpdateCheck with itself as the callback.
 * onResponse then turns an HTTP 200 XML reply into a boolean through checkSelfUpgradeResponse, and
 * any other status into onError. A null intent sends no request, so the listener is never called.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountStubCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.StubUpdateCheckList;
import com.samsung.android.sdk.ssf.account.io.entry.StubUpdateCheck;
import com.samsung.android.sdk.ssf.account.io.xml.XmlResponse;

import java.net.HttpURLConnection;

public class SamsungAppsStubTransaction extends BaseTransaction {
	private static final int TOKEN_STUB_CHECK = 1;
	private static final String TAG = "SamsungAppsStubTransaction";

	private EnhancedAccountStubCheckListener mUpgradeCheckListener;

	public SamsungAppsStubTransaction(Context context) {
		super(context);
	}

	/**
	 * Returns true when any entry, after trimming, has result code "2" and an app id equal to this
	 * app's package name. Example: with package "com.x", an entry with appId " com.x " and
	 * resultCode "2" gives true, and resultCode "1" gives false. A null xml or a null list gives
	 * false.
	 */
	private boolean checkSelfUpgradeResponse(XmlResponse xml) {
		boolean result = false;
		if (xml != null) {
			StubUpdateCheckList stubupl = null;
			stubupl = (StubUpdateCheckList) xml.getHttpResultObject();
			if (stubupl != null && stubupl.appInfo != null) {
				String  myPackageName = PackageUtils.getAppPackageName();
				for (StubUpdateCheck stubUpdateCheck : stubupl.appInfo) {
					// Entries with an empty result code or app id are skipped, not counted as a
					// mismatch.
					if (!TextUtils.isEmpty(stubUpdateCheck.resultCode) &&
						    !TextUtils.isEmpty(stubUpdateCheck.appId)) {
						ELog.i("checkSelfUpgradeResponse " + stubUpdateCheck.appId + " "
								+ stubUpdateCheck.resultCode, TAG);
						String resultCode = stubUpdateCheck.resultCode.trim();
						String appId = stubUpdateCheck.appId.trim();
						if(resultCode != null && resultCode.equals("2")) {
						    if(appId != null && appId.equals(myPackageName)) {
						        result = true;
						    }
						}
					}
				}
			} else {
				ELog.e("some thing wrong in resp", TAG);
			}
		}
		return result;
	}

	@Override
	public void onResponse(int requestId, Object response, SsfResult result, Object
			obj) {
		// Without a listener the reply is dropped.
		if (mUpgradeCheckListener == null) {
			ELog.d("Listener was null", TAG);
			return;
		}

		if (HttpURLConnection.HTTP_OK == result.httpStatusCode) {
			// A 200 reply that is not an XmlResponse is reported as "no update" rather than as an
			// error.
			if (response != null && response instanceof XmlResponse) {
				boolean upgrade = checkSelfUpgradeResponse((XmlResponse)
				    response);

				ELog.d("Need to update: " + upgrade, TAG);

				mUpgradeCheckListener.onSuccess(upgrade);
			} else {
				mUpgradeCheckListener.onSuccess(false);
			}
		} else {
			ELog.logErrorResponse(result, TAG);
			// The error passes on the SsfResult result code and server message.
			EnhancedAccountErrorResponse errorResponse = new EnhancedAccountErrorResponse(result.resultCode,
					result.serverErrorMsg);
			mUpgradeCheckListener.onError(errorResponse);
		}
	}

	public void stubUpdateCheck(Intent intent, EnhancedAccountStubCheckListener listener) {
		mUpgradeCheckListener = listener;

		if (intent != null) {
			String imsiStr = intent.getStringExtra("imsi");
			String appPackage = intent.getStringExtra("app_package");
			String deviceId = intent.getStringExtra("device_id");
			String mcc = intent.getStringExtra("mcc_samsung_apps_api");
			String mnc = intent.getStringExtra("mnc_samsung_apps_api");
			String csc = intent.getStringExtra("csc_samsung_apps_api");
			String pd = intent.getStringExtra("pd_samsung_apps_api");
				// TOKEN_STUB_CHECK is the request id handed back to onResponse; the extras may be
				// null when they are absent from the intent.
				EasySignUpUserManager tAppsAccountManager = new EasySignUpUserManager();
				tAppsAccountManager.stubUpdateCheck(imsiStr, TOKEN_STUB_CHECK, appPackage, deviceId, null,
						mcc, mnc, csc, pd, this);
		}
	}
}
