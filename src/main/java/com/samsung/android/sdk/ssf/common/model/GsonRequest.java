/*
 * Volley request that sends a body set as JSON, text or raw bytes, and turns the reply into an
 * instance of a given class with Gson, or into a Bundle of strings when that class is Bundle.
 * setUseGZip sets both gzip flags. getHeaders then asks for gzip replies and, for POST only,
 * announces a gzip body, while getBody compresses the stored bytes under the same condition.
 * Parsing records the status code first, so deliverResponse can pass it to the listener with the
 * request code and caller data. Parse failures become a ParseError, which reaches deliverError.
 */
package com.samsung.android.sdk.ssf.common.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.common.util.Compressor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class GsonRequest<T> extends CommonRequest<T> {
	private static final String TAG = "SSF " + GsonRequest.class.getSimpleName();

	/**
	 * Default policy when a constructor gets no timing values: a 5000 ms timeout, one retry, and a
	 * backoff multiplier of 1.0, so the timeout does not grow.
	 */
	private static final int MAX_RETRIES = 1;
	private static final float BACKOFF_MULT = 1.0f;
	private static final int TIMEOUT_MS = 5000;

	/**
	 * True only when the headers hold Content-Encoding with the value gzip in any letter case; the
	 * key itself is matched with exact case.
	 */
	public static boolean isGZiped(NetworkResponse response) {
		final Map<String, String> headers = response.headers;

		return headers != null &&
				!headers.isEmpty() &&
				headers.containsKey("Content-Encoding") &&
				headers.get("Content-Encoding").equalsIgnoreCase("gzip");
	}

	private final Gson mGson;
	private final Class<T> mResponseClass;
	/**
	 * Null means no body has been set, so getBody falls back to Volley's default.
	 */
	private byte[] mBodyBytes;
	/**
	 * Reported as the body content type; setBody with a byte array switches it to
	 * application/octet-stream.
	 */
	private String mProtocolContentType = "application/json";

	private boolean mUseRequestGZip = false;
	private boolean mUseResponseGZip = false;

	/**
	 * Make a request and return a parsed object from JSON.
	 *
	 * @param method
	 * @param url URL of the request to make
	 * @param responseClass
	 * @param reqWhat
	 * @param responseListener
	 */
	public GsonRequest(int method, String url, Class<T> responseClass, int reqWhat, ResponseListener<T> responseListener) {
		super(method, url, reqWhat, responseListener);

		this.mResponseClass = responseClass;
		mGson = new Gson();
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
	}

	public GsonRequest(int method, String url, Class<T> responseClass, int reqWhat, ResponseListener<T> responseListener, int timeoutMs, int retries, float backoffMult) {
		super(method, url, reqWhat, responseListener);

		this.mResponseClass = responseClass;
		mGson = new Gson();
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, backoffMult));
	}

	public GsonRequest(int method, String url, Class<T> responseClass, int reqWhat, ResponseListener<T> responseListener, Object userData) {
		super(method, url, reqWhat, responseListener, userData);

		this.mResponseClass = responseClass;
		mGson = new Gson();
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
	}

	public GsonRequest(int method, String url, Class<T> responseClass, int reqWhat, ResponseListener<T> responseListener, Object userData, int timeoutMs, int retries, float backoffMult) {
		super(method, url, reqWhat, responseListener, userData);

		this.mResponseClass = responseClass;
		mGson = new Gson();
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, backoffMult));
	}

	public GsonRequest<T> addHeader(String name, String value) {
		mHeaders.put(name, value);
		return this;
	}


	@Override
	public void deliverError(VolleyError error) {
		mResponseListener.onError(mReqWhat, error, mUserData);
	}

	@Override
	protected void deliverResponse(T response) {
		mResponseListener.onResponse(mReqWhat, response, mHttpStatusCode, mUserData);
	}

	/* (non-Javadoc)
	 * @see com.android.volley.Request#getBody()
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mBodyBytes == null) {
			return super.getBody();
		}

		// The compressed bytes are returned and mBodyBytes stays uncompressed, so each call sends
		// the same body. Volley's getBody can only throw AuthFailureError, so IOException is wrapped in
		// that.
		if (getUseRequestGZip() && getMethod() == Method.POST) {
			try {
				return Compressor.compress(mBodyBytes);
			} catch (IOException exception) {
				throw new AuthFailureError();
			}
		}

		return mBodyBytes;
	}

	/* (non-Javadoc)
	 * @see com.android.volley.Request#getBodyContentType()
	 */
	@Override
	public String getBodyContentType() {
		return mProtocolContentType;
	}

	@Override
	public Map<String, String> getHeaders() {
		CommonLog.d(mHeaders.toString(), TAG);

		// Entries are put on each call rather than when setUseGZip runs, and nothing here removes
		// them once they are put.
		if (getUseResponseGZip()) {
			mHeaders.put("Accept-Encoding", "gzip");
		}

		// Uses the same condition as the compression check in getBody, so for a POST with a body
		// set, this header goes out with the compressed bytes.
		if (getUseRequestGZip() && getMethod() == Method.POST) {
			mHeaders.put("Content-Encoding", "gzip");
		}

		return mHeaders;
	}

	/**
	 * @return the useRequestGZip
	 */
	public boolean getUseRequestGZip() {
		return mUseRequestGZip;
	}

	/**
	 * @return the useResponseGZip
	 */
	public boolean getUseResponseGZip() {
		return mUseResponseGZip;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;

		try {
			mHttpStatusCode = response.statusCode;
			String json = "";

			// The body is inflated only if gzip was requested and the server reports gzip;
			// otherwise the raw bytes are decoded with the charset from the response headers.
			if (getUseResponseGZip() && isGZiped(response)) {
				byte[] body = Compressor.decompress(response.data);
				json = new String(body, HttpHeaderParser.parseCharset(response.headers));
			} else {
				json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			}

			// An empty body gives a successful null result rather than a parse error.
			if (!TextUtils.isEmpty(json)) {
				// Each top-level field becomes a Bundle string through getAsString, so a reply of
				// {"a":1} gives key a with the value "1".
				if (mResponseClass == Bundle.class) {
					final JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

					final Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
					final Bundle bundle = new Bundle();
					for (Map.Entry<String, JsonElement> entry : set) {
						bundle.putString(entry.getKey(), entry.getValue().getAsString());
					}

					CommonLog.d("Response = " + json, TAG);
					// The unchecked cast is needed because this branch builds a Bundle, which is
					// only correct when T is Bundle.
					result = (Response<T>) Response.success(bundle, HttpHeaderParser.parseCacheHeaders(response));
				} else {
					T value = mGson.fromJson(json, mResponseClass);
					CommonLog.d("Response = " + json, TAG);
					result = Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
				}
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

	/**
	 * HTML escaping is off, so characters such as < and = stay literal in the JSON that is sent
	 * instead of becoming unicode escapes.
	 */
	public void setBody(Object body) {
		final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String json = gson.toJson(body);
		CommonLog.d("body = " + json, TAG);
		// The bytes are encoded with the platform's default charset.
		mBodyBytes = json.getBytes();
	}

	public void setBody(String body) {
		CommonLog.d("body = " + body, TAG);
		mBodyBytes = body.getBytes();
	}

	/**
	 * The bytes are sent as given with the octet-stream type; a later setBodyContentType call can
	 * override that type.
	 */
	public void setBody(byte[] body, String fileName) {
		mProtocolContentType = "application/octet-stream";
		mBodyBytes = body;
	}

	public void setBodyContentType(String protocolContentType) {
		mProtocolContentType = protocolContentType;
	}

	/**
	 * Keeps the given timeout but fixes the policy at one retry and a backoff multiplier of 1.0.
	 */
	public void setTimeout(int timeoutMs) {
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0f));
	}

	public void setTimeout(int timeoutMs, int retries, float backoffMult) {
		setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, backoffMult));
	}

	/**
	 * @param useGZip whether to gzip the request body and accept gzipped responses
	 */
	public GsonRequest<T> setUseGZip(boolean useGZip) {
		mUseRequestGZip = useGZip;
		mUseResponseGZip = useGZip;

		return this;
	}
}
