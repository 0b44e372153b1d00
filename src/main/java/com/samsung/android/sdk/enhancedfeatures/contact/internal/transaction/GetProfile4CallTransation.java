/*
 * Fetches the call-screen profile for a number. When the profile carries an image URL, it
 * downloads that image as a second request and reports one DownloadImageResponse to the listener.
 * One SsfListener handles both responses and tells them apart by token. The first response stores
 * name and status in fields, and the second copies them into the response together with the image
 * bytes. With no image URL, name and status are reported right away with no image content.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.ProfileCallScreen;

public class GetProfile4CallTransation {
	private static final String TAG = GetProfile4CallTransation.class
			.getSimpleName();

	private static final int TOKEN_REQ_PROFILE_ORIGINAL_IMAGE = 1;
	private static final int TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD = 2;
	private static final int DOWNLOAD_PROGRESS = 3;
	private static final Integer contentId = new Integer(2);

	private String ccc = null;
	private String msisdn = null;
	private String phone = null;
	private DownloadImageListener listener = null;
	private String name;
	private String status;

	public GetProfile4CallTransation(String ccc, String phone, String msisdn,
			DownloadImageListener listener) {
		super();
		this.ccc = ccc;
		this.phone = phone;
		this.msisdn = msisdn;
		this.listener = listener;
	}

	SsfListener listner = new SsfListener() {
		@Override
		public void onResponse(int token, Object object, SsfResult result,
				Object userData) {
			// A null payload or any status other than 200 reports the server status and error
			// message to the listener for either token.
			if (object != null && result.httpStatusCode == 200) {
				switch (token) {
				case TOKEN_REQ_PROFILE_ORIGINAL_IMAGE:
					if (result.httpStatusCode == 200) {
						CLog.i("Profile details success.", TAG);
						ProfileCallScreen profileCallScreen = null;
						// If the cast fails, profileCallScreen stays null and neither onSuccess
						// nor onError is called for this response.
						try {
							profileCallScreen = (ProfileCallScreen) object;
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
						DownloadImageResponse downloadImageResponse = new DownloadImageResponse();
						if (null != profileCallScreen) {
							name = profileCallScreen.getName();
							status = profileCallScreen.getStatus();
							String imageUrl = profileCallScreen.getImage();
							// TextUtils.isEmpty treats both null and "" as no image, which leads
							// to the name-and-status-only success below.
							if (!TextUtils.isEmpty(imageUrl)) {
								try {
									// No bundle is passed, so the image response arrives with a
									// null userData. If this call throws, the error is logged and
									// reported to the listener.
									ProfileManager.downloadProfileImage(
											CommonApplication
													.getSsfClient(null),
											TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD,
											DOWNLOAD_PROGRESS, contentId,
											listner, null, imageUrl,
											new ConnectTimeout());
								} catch (IllegalArgumentException e) {
									CLog.e(e, TAG);
									if (listener != null) {
										// The failure to start the download is reported with code
										// 30012 and the exception's text.
										listener.onError(new ProfileErrorResponse(30012,
												e.toString()));
									}
								}
							} else {
								downloadImageResponse.setName(name);
								downloadImageResponse.setStatus(status);
								if (listener != null) {
									listener.onSuccess(downloadImageResponse);
								}
							}
						}
					}
					break;
				case TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD:
					if (result.httpStatusCode == 200) {
						CLog.i("Profile details success.", TAG);
						NetworkResponse networkResponse = null;
						try {
							networkResponse = (NetworkResponse) object;
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
						DownloadImageResponse downloadImageResponse = new DownloadImageResponse();
						if (null != networkResponse) {
							byte[] imageBytes = networkResponse.data;
							// The size is logged in kilobytes as a float. For example, 2048 bytes
							// log as 2.0.
							CLog.i(
									"profile image download success, image size is "
											+ ((float) imageBytes.length) / 1024
											+ " Kbyte", TAG);
							downloadImageResponse.setImageContent(imageBytes);
							// The name and status stored from the profile response are attached
							// here. Without a preceding profile response on this instance, they
							// are null.
							downloadImageResponse.setName(name);
							downloadImageResponse.setStatus(status);
							if (listener != null) {
								listener.onSuccess(downloadImageResponse);
							}
						}
					}
					break;
				default:
					break;
				}
			} else {
				if (listener != null) {
					listener.onError(new ProfileErrorResponse(
							result.httpStatusCode, result.serverErrorMsg));

				}
			}
		}

		@Override
		public void onProgress(int token, int progress, Object object) {
		}
	};

	public void start() {
		try {
			ProfileManager.getProfileForCall(
					CommonApplication.getSsfClient(null), ccc,
					msisdn, TOKEN_REQ_PROFILE_ORIGINAL_IMAGE, listner);
		} catch (IllegalArgumentException e) {
			if (listener != null) {
				// The error is posted through CommonApplication instead of being called directly,
				// so onError runs after start has returned rather than inside it.
				CommonApplication.post(new Runnable() {

					@Override
					public void run() {
						listener.onError(new ProfileErrorResponse(30012,
								e.toString()));

					}
				});

			}

		}
	}
}
