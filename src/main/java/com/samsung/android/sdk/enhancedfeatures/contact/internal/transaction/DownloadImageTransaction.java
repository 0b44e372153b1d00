/*
 * Downloads every profile image listed in imageMetaInfos through ProfileManager. Each request
 * carries a Bundle with the raw id, profile type and URL, so the shared ssfListener can recover
 * them when the response arrives. On a successful response, a new thread saves the bytes to a file
 * and records them through AgentQueryHelper. When the agent list is set, that thread also maps the
 * raw id to the agent's id, then reports to the DownloadImageListener. Every response, and every
 * request that throws in start, passes through countResponse. The call that brings the count to
 * imageMetaInfos.size() triggers contactSyncComplete, which notifies the sync listener and resets
 * the counter.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.LocalContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.AgentQueryHelper;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.ImageFileManager;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.contact.ProfileManager;

import java.util.ArrayList;

/**
 * Transaction which is responsible for downloading profile images and saving them to the file system.
 *
 */
public class DownloadImageTransaction {
	private static final String TAG = DownloadImageTransaction.class.getSimpleName();

	private static final int DOWNLOAD_PROGRESS = 3;
	/**
	 * onResponse checks this token to recognise an image download, and it is passed as the token
	 * of every request start sends.
	 */
	private static final int TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD = 2;
	private static final String BUNDLE_VALUE_RAW_ID = "raw_id";
	private static final String BUNDLE_VALUE_PROFILE_TYPE = "profile_type";
	private static final String BUNDLE_VALUE_IMAGE_URL = "image_url";

	/**
	 * Counts responses, both successes and failures, against imageMetaInfos.size(). It belongs to
	 * this instance, so each transaction counts only its own responses.
	 */
	private int mImageCnt = 0;
	private static final Integer contentId = new Integer(2);
	private ArrayList<ImageMetaInfo> imageMetaInfos;
	/**
	 * When this list is non-null, the raw id reported to the listener is looked up here by image
	 * URL instead of being taken from the request bundle.
	 */
	private ArrayList<ImageMetaInfo> imageMetaInfosForAgent;
	protected int mServiceId;
	protected Context mContext;
	private DownloadImageListener listener;

	private LocalContactSyncListener syncListener;
	private Bundle changedContactIds;

	/**
	 * @param context
	 *            Associated Context
	 * @param serviceId
	 *            Id of the service
	 * @param imageMetaInfos
	 *            Image meta information values to download
	 * @param listener
	 *            Download Image Listener interface
	 */
	public DownloadImageTransaction(Context context, int serviceId, ArrayList<ImageMetaInfo> imageMetaInfos,
			DownloadImageListener listener) {
		super();
		this.mContext = context;
		this.mServiceId = serviceId;
		this.imageMetaInfos = imageMetaInfos;
		this.listener = listener;
	}

	public DownloadImageTransaction(Context context, int serviceId, ArrayList<ImageMetaInfo> imageMetaInfos,
			ArrayList<ImageMetaInfo> imageMetaInfosForAgent,
			DownloadImageListener listener, LocalContactSyncListener syncListener, Bundle changedContactIds) {
		this(context, serviceId, imageMetaInfos, listener);
		this.imageMetaInfosForAgent = imageMetaInfosForAgent;
		this.syncListener = syncListener;
		this.changedContactIds = changedContactIds;
		mImageCnt = 0;
		
	}

	SsfListener ssfListener = new SsfListener() {

		@Override
		public void onResponse(int token, Object data, SsfResult result, Object object) {
			// The response is counted before its status is checked, so failures also move the
			// count toward completion. The result is captured here because the background thread
			// reads it later.
			final boolean lastResponse = countResponse();
		    // A null payload or any status other than 200 goes to the error branch below.
		    if (data != null && result.httpStatusCode == 200) {
				NetworkResponse networkResponse = (NetworkResponse) data;
				switch (token) {
				case TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD:
					
					if (result.httpStatusCode == 200) {
						final byte[] imgContent = networkResponse.data;
						final Bundle bundle = (Bundle) object;
						// Without a raw id in the bundle, nothing is saved or reported for this
						// response. The thread below is the only place in this branch that calls
						// contactSyncComplete.
						if (bundle != null && bundle.containsKey(BUNDLE_VALUE_RAW_ID)) {
							CLog.d("Image download success. Raw Id: " + bundle.getString(BUNDLE_VALUE_RAW_ID), TAG);
							// Saving the file and updating the database run off the callback
							// thread. listener.onSuccess and contactSyncComplete are therefore
							// also called from this new thread.
							Thread thread = new Thread(new Runnable() {
								
								@Override
								public void run() {
								// The raw id is parsed as a long. A non-numeric id throws
								// NumberFormatException here and ends this thread before the
								// listener or the sync listener is called.
								String imagePath = ImageFileManager.saveUserProfileImage(mContext,
										Long.parseLong(bundle.getString(BUNDLE_VALUE_RAW_ID)),
										bundle.getInt(BUNDLE_VALUE_PROFILE_TYPE), imgContent);
								AgentQueryHelper.insertOrUpdateProfileImageInfo(mContext,
										bundle.getString(BUNDLE_VALUE_RAW_ID), bundle.getInt(BUNDLE_VALUE_PROFILE_TYPE),
										bundle.getString(BUNDLE_VALUE_IMAGE_URL), imagePath, imgContent);

								String phoneRawId = bundle.getString(BUNDLE_VALUE_RAW_ID);
								if (imageMetaInfosForAgent != null) {
									// findAppRawId returns the id of the first agent entry whose
									// URL equals this one. If no entry matches, the listener
									// receives a null raw id.
									phoneRawId = findAppRawId(bundle.getString(BUNDLE_VALUE_IMAGE_URL));
								}

								if (listener != null) {
									listener.onSuccess(new DownloadImageResponse(phoneRawId, bundle
											.getInt(BUNDLE_VALUE_PROFILE_TYPE), bundle.getString(BUNDLE_VALUE_IMAGE_URL), imagePath, imgContent));

								}
								// Only the thread started for the response that made the count
								// reach the total calls contactSyncComplete, and only after its
								// own file is saved.
								if (lastResponse) {
									contactSyncComplete();
								} 
								}
								
								 
							});
							thread.start();
						
						}
						// The toast text counts all requested images. For example, three entries
						// give "complete getting 3 images".
						if (lastResponse) {
							// To show performance
							String message = "complete getting " + imageMetaInfos.size() + " images";
							ToastMsgManager.getInstance().showToastMsg(
									ToastMsgManager.TOAST_TYPE_PERFORMANCE_TEST, message, System.currentTimeMillis());
						}
					}
					break;

				default:
					break;
				}
			} else {
				CLog.e("network error occured token : " + token, TAG);

				ToastMsgManager.getInstance().showToastMsg(ToastMsgManager.TOAST_TYPE_NETWORK_ERROR, null, null);

				// In the error path, the sync listener is told the sync is done before this
				// entry's error reaches the download listener.
				if (lastResponse) {
					contactSyncComplete();
				} 
				if (listener != null) {
					listener.onError(new ProfileErrorResponse(result.httpStatusCode, result.serverErrorMsg));
				}

			}
		}

		@Override
		public void onProgress(int token, int progress, Object object) {
		}
	};

	/**
	 * The counter is reset under the same lock that countResponse holds, so the same instance can
	 * count a later start from zero.
	 */
	private void contactSyncComplete() {
		if (syncListener != null)
			syncListener.localContactSyncDone(changedContactIds);
		synchronized (this) {
			mImageCnt = 0;
		}
	
	}

	/**
	 * With three entries, successive calls return false, false, true. A fourth call returns false
	 * because 4 does not equal 3. With an empty list, start sends nothing and this method is never
	 * called, so completion is never signalled.
	 */
	private synchronized boolean countResponse() {
		mImageCnt++;
		return mImageCnt == imageMetaInfos.size();
	}
	/**
	 * Finds the agent raw id whose image url matches the given one.
	 * 
	 * @param imageUrl
	 * @return the matching raw id, or null if none matches
	 */
	private String findAppRawId(String imageUrl) {
		// Precondition: imageMetaInfosForAgent is non-null. The only caller checks this before
		// calling.
		for (ImageMetaInfo appImageMetaInfo : imageMetaInfosForAgent) {
			if (TextUtils.equals(imageUrl, appImageMetaInfo.getImage())) {
				return appImageMetaInfo.getId();
			}
		}
		return null;
	}

	/**
	 * Start downloading images
	 */
	public void start() {
		CLog.e("on start ", TAG);
		for (ImageMetaInfo imageInfo : imageMetaInfos) {
			CLog.d("Raw id: " + imageInfo.getId() + ", Profile type: " + imageInfo.getNo() + ", Image url: "
					+ imageInfo.getImage(), TAG);

			// A fresh bundle is made for each request because it comes back as that request's
			// response object.
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_VALUE_RAW_ID, imageInfo.getId());
			bundle.putInt(BUNDLE_VALUE_PROFILE_TYPE, imageInfo.getNo());
			bundle.putString(BUNDLE_VALUE_IMAGE_URL, imageInfo.getImage());
			try {
				ProfileManager.downloadProfileImage(CommonApplication.getSsfClient(null),
						TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD, DOWNLOAD_PROGRESS, contentId, ssfListener, bundle,
						imageInfo.getImage(), new ConnectTimeout());
			} catch (Exception ex) {
				// The exception is logged and the loop continues. That entry gets no callback, so
				// it is counted here.
				CLog.e(ex, TAG);
				if (countResponse()) {
					contactSyncComplete();
				}
			}
		}
	}
}
