/*
 * Sends a Volley request and turns its XML response into an instance of the given class through
 * GsonXml. The constructor sets up a single 10-second attempt with caching off; callers may set a
 * body and change the timeout before queuing. Volley calls getBody and getBodyContentType to send
 * the request, then parseNetworkResponse to decode the reply. deliverResponse or deliverError then
 * hands the result, the what value and the user data to the ResponseListener.
 */
package com.samsung.android.sdk.ssf.account.io.gsonxml;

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
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.common.model.CommonRequest;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.UnsupportedEncodingException;

public class GsonXmlRequest<T> extends CommonRequest<T> {

    private final Class<T> mClass;

    private final GsonXml mGsonXml;

    private byte[] mBodyBytes;
    /**
     * Starts as text/xml and becomes application/octet-stream after the byte-array setBody; no
     * other call resets it.
     */
    private String mProtocolContentType = "text/xml";

    /* initial volley policies */
    private static final int MAX_RETRIES = 0;
    /**
     * Zero retries with a 10000 ms timeout means one attempt that fails after 10 seconds, so the
     * backoff multiplier never takes effect.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final float BACKOFF_MULT = 0f;


    public GsonXmlRequest(int method, String url, Class<T> clazz, int what, ResponseListener<T> responseListener) {
        super(method, url, what, responseListener);

        mClass = clazz;
        mGsonXml = GsonXmlParser.createGson(true);

        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));
    }

    /**
     * Maps Volley's method constant to its name for toString; any value not listed, such as the
     * deprecated GET-or-POST constant, yields an empty string.
     */
    private String getMethodType() {
        String methodType = "";
        switch (this.getMethod()) {
        case Method.DELETE:
            methodType = "DELETE";
            break;
        case Method.GET:
            methodType = "GET";
            break;
        case Method.HEAD:
            methodType = "HEAD";
            break;
        case Method.OPTIONS:
            methodType = "OPTIONS";
            break;
        case Method.PATCH:
            methodType = "PATCH";
            break;
        case Method.POST:
            methodType = "POST";
            break;
        case Method.PUT:
            methodType = "PUT";
            break;
        case Method.TRACE:
            methodType = "TRACE";
            break;
        }
        return methodType;
    }

    public GsonXmlRequest<T> addHeader(String header, String value) {
        mHeaders.put(header, value);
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

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A body set by any setBody overload takes precedence; otherwise the superclass supplies
        // the body.
        if (mBodyBytes != null) {
            return mBodyBytes;
        }

        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return mProtocolContentType;
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Stored first, so deliverResponse can pass the status code even when the body is
            // empty.
            mHttpStatusCode = response.statusCode;
            // Decoded with the charset named in the Content-Type header; an unknown charset name
            // throws UnsupportedEncodingException, which is returned as a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (!TextUtils.isEmpty(json)) {

                CommonLog.d("ELog", "Response = " + json, TAG);

                // Cache headers from the response are attached; a JsonSyntaxException from parsing
                // becomes a ParseError that reaches deliverError.
                return Response.success(mGsonXml.fromXml(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                CommonLog.e("Response was null", TAG);
                // an empty body is delivered as a successful null response
                return Response.success(null, null);
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    public void setBody(Object body) {
        String bodyString = null;

        // With HTML escaping off, characters such as <, >, & and = stay literal in the JSON
        // instead of becoming Unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        bodyString = gson.toJson(body);

        CommonLog.d("ELog", "body = " + bodyString, TAG);
        mBodyBytes = bodyString.getBytes();
    }

    public void setBody(String strBody) {
        mBodyBytes = strBody.getBytes();
        CommonLog.d("ELog", "body = " + strBody, TAG);
    }

    /**
     * Also switches the content type to application/octet-stream, for this body and every later
     * one.
     */
    public void setBody(byte[] body, String boundaryString) {
        mProtocolContentType = "application/octet-stream";
        mBodyBytes = body;
    }

    /**
     * Replaces the constructor's policy; for example, (5000, 1, 1f) allows one retry, and its
     * timeout doubles to 10000 ms.
     */
    public void setTimeout(int timeoutMs, int retryCnt, float backoffMult) {
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retryCnt, backoffMult));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(getMethodType()).append("]").append(super.toString());
        return builder.toString();
    }

    private static final String TAG = "GsonXmlRequest";
}
