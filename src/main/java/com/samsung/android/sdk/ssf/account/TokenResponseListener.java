/*
 * Turns Volley request outcomes into SsfResult objects and hands them to whichever sink the
 * listener was built with: a RequestFuture for blocking callers or an SsfListener callback.
 * onError maps the error's class to a ResultCode. When the error carries an HTTP response, it also
 * parses the UTF-8 body as a JSON AccountErrorResponse to fill in the server code, the message and
 * a refined result code. onResponse marks results as succeeded and attaches the HTTP status. Both
 * callbacks choose their path by whether mFuture is non-null.
 */
package com.samsung.android.sdk.ssf.account;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AccountErrorResponse;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;

import java.io.UnsupportedEncodingException;

class TokenResponseListener<T extends SsfResult> extends ResponseListener<T> {
	
	/**
	 * Used only on the future path, where onError must create a T reflectively; the SsfListener
	 * constructor leaves it null.
	 */
	private Class<T> typeArgumentClass;

	public TokenResponseListener(RequestFuture<T> future, Class<T> typeArgumentClass) {
		super(future);
		this.typeArgumentClass = typeArgumentClass;
	}

	public TokenResponseListener(SsfListener listener) {
		super(listener);
	}

	/**
	 * Fills t in place. A null error leaves t untouched. Cancel, timeout and no-connection errors
	 * (SocketError included) stop after setting their code. NetworkError and ServerError only set
	 * a provisional code, which later steps can overwrite.
	 */
	private void parseError(SsfResult t, VolleyError error) {

		String errorData = null;
		AccountErrorResponse errorResonpse = null;

		Gson gson = new Gson();

		if (error == null) {
			return;
		}

		if(error instanceof CancelError) {
			t.resultCode = ResultCode.CANCELED;
			return;
		} else if (error instanceof TimeoutError) {
			t.resultCode = ResultCode.NETWORK_TIMEOUT;
			return;
		} else if (error instanceof NoConnectionError || error instanceof SocketError) {
			t.resultCode = ResultCode.NETWORK_NO_CONNECTION;
			return;
		} else if (error instanceof NetworkError) {
			t.resultCode = ResultCode.NETWORK_ERROR;
		} else if (error instanceof ServerError) {
			t.resultCode = ResultCode.SERVER_ERROR;
		}

		// Any error reaching here without an HTTP response ends as NETWORK_ERROR, even one that
		// was first marked SERVER_ERROR.
		NetworkResponse response = error.networkResponse;

		if (response == null) {
			t.resultCode = ResultCode.NETWORK_ERROR;
			return;
		}

		if (response.data != null) {
			try {
				errorData = new String(response.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		t.httpStatusCode = response.statusCode;

		// A body that fails to parse is ignored, keeping the class-based code and the HTTP status
		// already set.
		if (!TextUtils.isEmpty(errorData)) {
			try {
				errorResonpse = gson.fromJson(errorData, AccountErrorResponse.class);
			} catch (Exception e) {
			}
		}

		if (errorResonpse != null) {
			t.serverErrorCode = errorResonpse.getRcode();
			t.serverErrorMsg = errorResonpse.getRmsg();
			// The parsed body decides the final code, with the HTTP status passed in for
			// getStatusCode to use.
			t.resultCode = errorResonpse.getStatusCode(t.httpStatusCode);
			
			// For these two result codes, the blocking hours from the body are appended to the
			// server message.
			if (t.resultCode == 20005 ||
					t.resultCode == 20006) {
				
				    t.serverErrorMsg += "Try again in "+errorResonpse.getLeftBlockingHour()+" Hours";
			}
		}
	}

	@Override
	public void onError(int requestId, VolleyError error, Object userTag) {
		if (mFuture != null) {
			T t;
			try {
				t = typeArgumentClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			}

			parseError(t, error);
			mFuture.onResponse(t);

		} else {
			SsfResult ssfResult = new SsfResult();
			parseError(ssfResult, error);
			mSsfListener.onResponse(requestId, null, ssfResult, userTag);
		}
	}

	@Override
	public void onResponse(int requestId, T responseObj, int statusCode, Object userTag) {
		if (mFuture != null) {

			if (responseObj != null) {
				responseObj.resultCode = ResultCode.SUCCEEDED;
				responseObj.httpStatusCode = statusCode;
			}

			mFuture.onResponse(responseObj);
		} else {
			SsfResult ssfResult = new SsfResult();
			ssfResult.httpStatusCode = statusCode;
			ssfResult.resultCode = ResultCode.SUCCEEDED;

			// A 200 with no parsed body still delivers a non-null placeholder object, unlike the
			// null object that onError sends.
			if (statusCode == 200 && responseObj == null) {
				mSsfListener.onResponse(requestId, new Object(), ssfResult, userTag);
			} else {
				mSsfListener.onResponse(requestId, responseObj, ssfResult, userTag);
			}
		}
	}
}
