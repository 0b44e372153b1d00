/*
 * Adapts Volley callbacks for contact requests into SsfResult objects and hands them on. Which
 * target receives them depends on the constructor: a RequestFuture or an SsfListener. Errors go
 * through updateSsfResult, which picks a result code by error type. For network and server errors
 * it also calls praseServerError, which decodes the body as a ContactErrorResponse and copies its
 * codes. Successes are stamped with the success code and the HTTP status: on the future path that
 * status goes on the response itself, while the listener gets the response plus a separate
 * SsfResult holding the status.
 */
package com.samsung.android.sdk.ssf.contact.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.common.util.Compressor;
import com.samsung.android.sdk.ssf.contact.io.ContactErrorResponse;

import java.io.IOException;

/**
 * Deal with the response object and convert the error object into user defined
 * object
 * 
 */
public final class ContactResponseListener<T extends SsfResult> extends ResponseListener<T> {
	private static final String TAG = ContactResponseListener.class.getSimpleName();
	/**
	 * Set only by the future constructor and used to create a fresh T for errors and for empty 200
	 * replies; it is null on the listener path.
	 */
	private Class<T> typeArgumentClass;

	public ContactResponseListener(RequestFuture<T> future, Class<T> typeArgumentClass) {
		super(future);
		this.typeArgumentClass = typeArgumentClass;
	}

	public ContactResponseListener(SsfListener ssfListener) {
		super(ssfListener);
	}

	private void praseServerError(VolleyError volleyError, SsfResult ssfResult) {
		NetworkResponse response = volleyError.networkResponse;
		ContactErrorResponse ssfError = null;
		// With no response the code becomes NETWORK_ERROR even when the caller had set
		// SERVER_ERROR, and nothing else is changed.
		if (response == null) {
			ssfResult.resultCode = ResultCode.NETWORK_ERROR;
		}

		Gson gson = new Gson();
		String json = null;
		try {
			if (response != null) {
				if (response.data != null) {
					if (GsonRequest.isGZiped(response)) {
						byte[] buffer = Compressor.decompress(response.data);
						json = new String(buffer, HttpHeaderParser.parseCharset(response.headers));
					} else {
						json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
					}
				}
				// An empty or missing body leaves ssfError null, so the code chosen from the error
				// type stays in place while the HTTP status is still recorded.
				if (!TextUtils.isEmpty(json))
					ssfError = gson.fromJson(json, ContactErrorResponse.class);
				ssfResult.httpStatusCode = response.statusCode;
				if (ssfError != null) {

					ssfResult.resultCode = ssfError.getStatusCode(ssfResult.httpStatusCode);
					ssfResult.serverErrorCode = ssfError.getRcode();
					ssfResult.serverErrorMsg = ssfError.getRmsg();

				}
			}
		} catch (JsonSyntaxException e) {
			// Malformed JSON ends here before the status line has run, so httpStatusCode is left
			// unset in that case.
			ssfResult.resultCode = 11003;
		} catch (IOException e) {
			ssfResult.resultCode = 11003;
		}
	}

	/**
	 * CancelError and the Volley subclasses are tested before NetworkError because
	 * NoConnectionError extends NetworkError. Types matched by no branch keep the result's default
	 * code.
	 */
	private void updateSsfResult(VolleyError error, SsfResult result) {

		if (error == null) {

			result.resultCode = ResultCode.NETWORK_ERROR;

		} else if (error instanceof CancelError) {

			result.resultCode = ResultCode.CANCELED;

		} else if (error instanceof ParseError) {
			result.resultCode = 11003;
		} else if (error instanceof TimeoutError) {
			result.resultCode = ResultCode.NETWORK_TIMEOUT;
		} else if (error instanceof NoConnectionError || error instanceof SocketError) {
			result.resultCode = ResultCode.NETWORK_NO_CONNECTION;
		} else {
			if (error instanceof NetworkError) {
				result.resultCode = ResultCode.NETWORK_ERROR;
				praseServerError(error, result);
			} else if (error instanceof ServerError) {
				result.resultCode = ResultCode.SERVER_ERROR;
				praseServerError(error, result);
			}
		}
	}

	@Override
	public void onError(int requestId, VolleyError volleyError, Object requestObject) {
		if (this.mFuture != null) {

			T ssfResult = null;
			try {
				// T needs an accessible no-argument constructor; errors are reported in a new T so
				// callers of the future receive the type they expect.
				ssfResult = typeArgumentClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			}

			updateSsfResult(volleyError, ssfResult);
			mFuture.onResponse(ssfResult);
		} else {
			// The listener gets null as the response, and the error is carried only in this plain
			// SsfResult.
			SsfResult ssfResult = new SsfResult();
			updateSsfResult(volleyError, ssfResult);
			mSsfListener.onResponse(requestId, null, ssfResult, requestObject);
		}

	}

	@Override
	public void onResponse(int requestId, T response, int httpStatusCode, Object requestObject) {
		// An empty 200 reply becomes a fresh T on the future path and a plain SsfResult otherwise,
		// so the caller still gets a success object.
		if (response == null && httpStatusCode == 200) {
			try {
				// On the listener path T is erased, so casting a plain SsfResult raises nothing at
				// this point.
				response = typeArgumentClass != null ? typeArgumentClass.newInstance() : (T) new SsfResult();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
				response = (T) new SsfResult();
			}
		}
		if (this.mFuture != null) {
			// Here the response object itself carries SUCCEEDED and the HTTP status.
			if (response != null) {
				response.resultCode = ResultCode.SUCCEEDED;
				response.httpStatusCode = httpStatusCode;
			}
			mFuture.onResponse(response);
		} else {
			// This separate SsfResult holds only the HTTP status; SUCCEEDED is set on the
			// response, so a null response reaches the listener with just the status.
			SsfResult ssfResult = new SsfResult();
			if (response != null)
				response.resultCode = ResultCode.SUCCEEDED;
			ssfResult.httpStatusCode = httpStatusCode;
			mSsfListener.onResponse(requestId, response, ssfResult, requestObject);
		}

	}
}
