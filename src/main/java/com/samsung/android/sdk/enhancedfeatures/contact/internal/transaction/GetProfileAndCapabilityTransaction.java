/*
 * Requests a number's profile together with its app list. It fills one
 * GetProfileAndCapabilityResponse with name, status and app and service ids. When the profile has
 * an image URL, it downloads the image and adds its bytes before reporting success. Both responses
 * arrive on the same SsfListener and are told apart by token. The listener is called without null
 * checks, so one must be supplied.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetProfileAndCapabilityListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.AppSerivceIDDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.GetProfileAndCapabilityResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.AppListInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileCallScreen;

import java.util.ArrayList;

public class GetProfileAndCapabilityTransaction {

	private static final String TAG = "GetProfileAndCapabilityTransaction";
	private static final int TOKEN_REQ_PROFILE_CAPABILITY = 1;
	private static final int TOKEN_REQ_PROFILE_IMAGE_DOWNLOAD = 2;
	private static final int DOWNLOAD_PROGRESS = 3;
	private static final Integer CONTENT_ID = new Integer(2);

	private String ccc = null;
	private String msisdn = null;
	private GetProfileAndCapabilityListener listener = null;

	/**
	 * Created once in the constructor and filled in across both steps. A second start on the same
	 * instance overwrites the fields rather than starting from an empty response.
	 */
	private GetProfileAndCapabilityResponse downloadResponse = null;

	public GetProfileAndCapabilityTransaction(String ccc, String msisdn,
			GetProfileAndCapabilityListener getProfileAndCapabilityListener) {
		super();
		this.ccc = ccc;
		this.msisdn = msisdn;

		listener = getProfileAndCapabilityListener;
		downloadResponse = new GetProfileAndCapabilityResponse();

	}

	private SsfListener ssfListener = new SsfListener() {
		@Override
		public void onResponse(int token, Object object, SsfResult result,
				Object userData) {
			if (object != null && result.httpStatusCode == 200) {
				switch (token) {
				case TOKEN_REQ_PROFILE_CAPABILITY:
					CLog.i("Get profile and Capability success.", TAG);
					// The cast is not guarded: a payload of any other type throws
					// ClassCastException in the callback.
					ProfileCallScreen profileCallScreen = (ProfileCallScreen) object;
					setDownloadResponse(profileCallScreen);
					String imageUrl = profileCallScreen.getImage();
					if (!TextUtils.isEmpty(imageUrl)) {
						try {
							ProfileManager.downloadProfileImage(
									CommonApplication.getSsfClient(null),
									TOKEN_REQ_PROFILE_IMAGE_DOWNLOAD,
									DOWNLOAD_PROGRESS, CONTENT_ID, ssfListener,
									null, imageUrl, new ConnectTimeout());
						} catch (IllegalArgumentException e) {
							// Logged and reported to the listener as an error.
							CLog.e(e, TAG);
							// A download that cannot be started reports code 30012 and the
							// exception's text instead of the profile data already gathered.
							listener.onError(new ProfileErrorResponse(30012, e
									.toString()));
						}
					} else {
						listener.onSuccess(downloadResponse);
					}
					break;

				case TOKEN_REQ_PROFILE_IMAGE_DOWNLOAD:
					CLog.i("profile image download success,", TAG);
					NetworkResponse networkResponse = (NetworkResponse) object;
					// The image bytes are added to the response that the profile step already
					// filled with name, status and app list.
					downloadResponse.setImageContent(networkResponse.data);
					listener.onSuccess(downloadResponse);
					break;
				default:
					break;

				}
			} else {
				listener.onError(new ProfileErrorResponse(
						result.httpStatusCode, result.serverErrorMsg));
			}

		}

		private void setDownloadResponse(
				ProfileCallScreen profileCallScreen) {
			downloadResponse.setName(profileCallScreen.getName());
			downloadResponse.setStatus(profileCallScreen.getStatus());
			ArrayList<AppSerivceIDDetails> appServiceIdList = new ArrayList<AppSerivceIDDetails>();
			// Each AppListInfo becomes one AppSerivceIDDetails, kept in the same order. An empty
			// app list yields an empty appList.
			for (AppListInfo tempAppList : profileCallScreen.getAppList()) {
				AppSerivceIDDetails appSerivceIDDetails = new AppSerivceIDDetails();
				appSerivceIDDetails.setAppId(tempAppList.getAppId());
			    appSerivceIDDetails.setServiceId(tempAppList.getSvcId());
				appServiceIdList.add(appSerivceIDDetails);
			}
			downloadResponse.setAppList(appServiceIdList);
		}

		@Override
		public void onProgress(int token, int progress, Object object) {
		}
	};

	public void start() {
		try {
			ProfileManager.getProfileAndCapability(
					CommonApplication.getSsfClient(null), ccc, msisdn,
					TOKEN_REQ_PROFILE_CAPABILITY, ssfListener, null);

		} catch (IllegalArgumentException e) {
			// The error is posted through CommonApplication, so it reaches the listener after
			// start has returned.
			CommonApplication.post(new Runnable() {

				@Override
				public void run() {
					listener.onError(new ProfileErrorResponse(30012, e
							.toString()));

				}
			});

		}
	}
}
