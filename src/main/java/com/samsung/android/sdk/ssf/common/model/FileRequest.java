/*
 * Volley request whose parsed result is the raw NetworkResponse itself, passed unchanged to the
 * listener together with the status code. When an error carries HTTP 302, deliverError builds a
 * low-priority copy aimed at the Location header and adds it to the shared queue from
 * RequestManager instead of reporting the error. The copy carries over the app id and Range
 * headers, the progress code, the tag and the priority. Any other error goes straight to the
 * listener.
 */
package com.samsung.android.sdk.ssf.common.model;

import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.util.Map;

public class FileRequest<T> extends CommonRequest<T> {
	private static final String TAG = "SSF " + FileRequest.class.getSimpleName();

	public FileRequest(int method, String url, int reqWhat, ResponseListener responseListener) {
		super(method, url, reqWhat, responseListener);
		// Caching is turned off in every constructor, because the raw response is handed over
		// as-is.
		setShouldCache(false);
	}

	public FileRequest(int method, String url, int reqWhat, ResponseListener responseListener, Bundle userData, int timeoutMs, int retries, float backoffMult) {
		super(method, url, reqWhat, responseListener, userData);
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, backoffMult));
	}

	public FileRequest(int method, String url, int reqWhat, ResponseListener responseListener, Object userData) {
		super(method, url, reqWhat, responseListener, userData);
		setShouldCache(false);
	}

	/**
	 * Returns true once the copy is queued, and false if reading the headers throws, in which case
	 * deliverError reports the original error.
	 */
	private boolean redirectRequest(String redirectUrl) {

		FileRequest<T> redirectRequest = null;
		boolean isRedirected = false;
		
		// The anonymous subclass fixes the Volley priority at LOW, but compareTo still ranks by
		// the copied integer priority when that is non-null.
		redirectRequest = new FileRequest<T>(getMethod(), redirectUrl, mReqWhat, mResponseListener, mUserData) {
			@Override
			public Priority getPriority() {
				return Priority.LOW;
			}
		};
		try {
			Map<String, String> headers = getHeaders();
			redirectRequest.addHeader("x-sc-appId", headers.get("x-sc-appId"));
			redirectRequest.addHeader("Range", headers.get("Range"));
		} catch (NullPointerException e) {
			return isRedirected;
		}
		
		// The copy gets a 5000 ms timeout with one retry and backoff 1.0, whatever policy the
		// original request had.
		ConnectTimeout connectTimeout = new ConnectTimeout(5000, 1, 1.0f);

		redirectRequest.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
		redirectRequest.setProgressWhat(getProgressWhat());
		redirectRequest.setTag(getTag());
		redirectRequest.setPriorityInt(getPriorityInt());

		redirectRequest.isFolderORS=true;
		RequestManager.getRequestQueue().add(redirectRequest);
		isRedirected = true;
		return isRedirected;
	}

	public FileRequest<T> addHeader(String name, String value) {
		mHeaders.put(name, value);
		return this;
	}

	@Override
	public void deliverError(VolleyError error) {
		// Here true means the error is passed to the listener; the flag becomes false only after a
		// 302 copy has been queued.
		boolean isRedirected = true;
		try {
			final int statusCode = error.networkResponse.statusCode;

			if (statusCode == 302) {
				String redirectUrl = error.networkResponse.headers.get("Location");
				isRedirected = !redirectRequest(redirectUrl);
			}
		} catch (NullPointerException e) {
			// An error without a networkResponse ends up here; the flag stays true, so the error
			// is still reported.
			CommonLog.e("deliverError null point error", TAG);
		}
		if (isRedirected) {
			mResponseListener.onError(mReqWhat, error, mUserData);
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mResponseListener.onResponse(mReqWhat, response, mHttpStatusCode, mUserData);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		mHttpStatusCode = response.statusCode;

		CommonLog.d("Response header = " + response.headers.toString(), TAG);
		CommonLog.d("Response data length = " + response.data.length, TAG);

		// No cache entry is built, so T must be a type the NetworkResponse can be cast to.
		return Response.success((T) response, null);
	}

	public void setTimeout(int timeoutMs, int retries, float backoffMult) {
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, backoffMult));
	}
}
