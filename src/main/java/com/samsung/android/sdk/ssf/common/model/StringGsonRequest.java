/*
 * Variant of GsonRequest that returns the reply body as a String without building any object from
 * it. It passes a null response class to every parent constructor and overrides only response
 * parsing, so bodies, headers, gzip handling and delivery work as in GsonRequest.
 */
package com.samsung.android.sdk.ssf.common.model;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.common.util.Compressor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class StringGsonRequest extends GsonRequest<String> {
	private static final String TAG = "SSF " + StringGsonRequest.class.getSimpleName();

	public StringGsonRequest(int method, String url, int reqWhat, ResponseListener responseListener) {
		// The null class is never read, because the override below does not call the parent's
		// parseNetworkResponse.
		super(method, url, null, reqWhat, responseListener);
	}

	public StringGsonRequest(int method, String url, int reqWhat, ResponseListener responseListener, int timeoutMs, int retries, float backoffMult) {
		super(method, url, null, reqWhat, responseListener, timeoutMs, retries, backoffMult);
	}

	public StringGsonRequest(int method, String url, int reqWhat, ResponseListener responseListener, Object userData) {
		super(method, url, null, reqWhat, responseListener, userData);		
	}

	public StringGsonRequest(int method, String url, int reqWhat, ResponseListener responseListener, Object userData, int timeoutMs, int retries, float backoffMult) {
		super(method, url, null, reqWhat, responseListener, userData, timeoutMs, retries, backoffMult);		
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> result = null;

		// Failures caught below become a ParseError result, which Volley hands to deliverError
		// instead of deliverResponse.
		try {
			mHttpStatusCode = response.statusCode;

			String json = "";

			// Decoding follows the parent: inflate only when gzip was requested and the reply
			// reports gzip, then decode with the charset from the response headers.
			if (getUseResponseGZip() && isGZiped(response)) {
				byte[] body = Compressor.decompress(response.data);
				json = new String(body, HttpHeaderParser.parseCharset(response.headers));
			} else {
				json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			}

			// A non-empty body is returned word for word, whether or not it is JSON; an empty body
			// gives a successful null result.
			if (!TextUtils.isEmpty(json)) {
				CommonLog.d("Response = " + json, TAG);
				result = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				result = Response.success(null, null);
			}
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		} catch (IOException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}
}
