package com.samsung.android.sdk.ssf.group.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupErrorResponse;
import com.samsung.android.sdk.ssf.group.util.GroupLog;

import java.util.Locale;

/**
 * This class is for Group Service
 */
public class GroupResponseListener<T> extends ResponseListener<T> {
	
	protected String TAG = GroupResponseListener.class.getSimpleName();
	
	/**
	 * Constructs a new GroupResponseListener
	 * 
	 * @param ssfListener Receives the result and the progress of each request.
	 */
	public GroupResponseListener(SsfListener ssfListener) {
		super(ssfListener);
		// This replaces the field initializer, so this listener logs under the GroupManager name.
		TAG = GroupManager.class.getSimpleName();
	}
	
	// maps volley error to SsfResult object
	private void parseError(VolleyError volleyError, SsfResult result) {
		if (volleyError == null) {
			result.resultCode = -1;
			return;
		}
		
		// -1 remains when the error matches none of the types below. serverErrorCode stays 12000
		// unless the body parses.
		int resultCode = -1;
		int serverErrorCode = 12000;
		String errorString = "";
		String errorMsgTemplete = "HTTP ERROR [%d : %s]";
		
		// NoConnectionError must be tested before NetworkError because it is a subclass of it in
		// Volley.
		if (volleyError instanceof CancelError) {
			GroupLog.e("consume cancel error, this is just for release thread", TAG);
			resultCode = ResultCode.CANCELED;
		} else if (volleyError instanceof NoConnectionError
				|| volleyError instanceof SocketError) {
			Throwable err = volleyError.getCause();
			if (err != null) {
				GroupLog.e(err, TAG);
			}
			resultCode = ResultCode.NETWORK_NO_CONNECTION;
			
		} else if (volleyError instanceof TimeoutError) {
			GroupLog.e("Timeout Error", TAG);
			resultCode = ResultCode.NETWORK_TIMEOUT;
		} else if (volleyError instanceof ServerError) {
			GroupLog.e("Server Error", TAG);
			resultCode = ResultCode.SERVER_ERROR;
		} else if (volleyError instanceof NetworkError) {
			GroupLog.e("Network Error", TAG);
			resultCode = ResultCode.NETWORK_ERROR;
		} else if (volleyError instanceof ParseError) {
			resultCode = 11003;
		}
		
		NetworkResponse response = volleyError.networkResponse;
		if (response != null) {
			int statusCode = response.statusCode;
			byte[] errorByte = response.data;
			if (errorByte != null) {
				errorString = new String(errorByte);
			}
			
			try {
				GroupErrorResponse ssfError = null;
				Gson gson = new Gson();
				
				if (!TextUtils.isEmpty(errorString)) {
					ssfError = gson.fromJson(errorString, GroupErrorResponse.class);
				}
				
				if (ssfError != null) {
					serverErrorCode = ssfError.getStatusCode(statusCode);
				}
			} catch (Exception e) {
				GroupLog.e(e, TAG);
			}
			
			// a gateway timeout is reported as a network timeout
			if (statusCode == 504) {
				resultCode = ResultCode.NETWORK_TIMEOUT;
			}
			
			// With status 500 and an empty body, serverErrorMsg becomes "HTTP ERROR [500 : ]".
			// Without a response it stays "".
			errorString = String.format(Locale.US, errorMsgTemplete, statusCode, errorString);
			GroupLog.e(errorString, TAG);
		}
		
		result.serverErrorCode = serverErrorCode;
		result.resultCode = resultCode;
		result.serverErrorMsg = errorString;
	}
	
	@Override
	public void onError(int method, VolleyError networkError, Object userArgs) {
		SsfResult result = new SsfResult();
		// networkError must be non-null. It is dereferenced here, before the null check in
		// parseError.
		NetworkResponse networkRes = networkError.networkResponse;
		if (networkRes != null) {
			result.httpStatusCode = networkRes.statusCode;
		}
		parseError(networkError, result);
		// On error the item is always null, and the caller reads the outcome from result.
		mSsfListener.onResponse(method, null, result, userArgs);
	}
	
	/**
	 * The callback method to send progress status of each item in chunk.
	 * 
	 * @param method The method of request.
	 * @param percent The progress of the request.
	 * @param userArgs The object sent to each reply.
	 */
	@Override
	public void onProgress(int method, int percent, Object userArgs) {
		mSsfListener.onProgress(method, percent, userArgs);
	}
	
	/**
	 * The callback method for successfully response of each request item.
	 * 
	 * 
	 * @param method The method associated with this response.
	 * @param item The object of generic type <T>. It's used to get the response after a request with <T> type
	 * results.
	 * @param httpStatusCode The http status code of the response.
	 * @param userArgs The object sent to each response.
	 */
	@Override
	public void onResponse(int method, T item, int httpStatusCode, Object userArgs) {
		// On success, result carries only the HTTP status code.
		SsfResult result = new SsfResult();
		result.httpStatusCode = httpStatusCode;
		mSsfListener.onResponse(method, item, result, userArgs);
	}
}
