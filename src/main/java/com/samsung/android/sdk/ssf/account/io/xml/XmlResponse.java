/*
 * Holds the outcome of one request: the raw NetworkResponse, a result object, a VolleyError and an
 * HttpResultCode that sums them up. Each constructor covers one case. A bare network response is
 * marked SUCCESS, an error is classified by parseError, and a parsed result is classified from its
 * status code by parseResponse. Callers read the outcome through the getters, and the setters let
 * the classification be replaced afterwards.
 */
package com.samsung.android.sdk.ssf.account.io.xml;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.account.io.HttpResultCode;
import com.samsung.android.sdk.ssf.account.io.entry.ErrorResp;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.UnsupportedEncodingException;

public class XmlResponse {
    public static final String TAG = "XmlResponse";

    private VolleyError error;
    private Object httpResultObject;
    private NetworkResponse networkResponse;
    private HttpResultCode httpResultCode;

    public XmlResponse(NetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
        setHttpResultCode(HttpResultCode.SUCCESS);
    }

    public XmlResponse(VolleyError error) {
        this.error = error;
        // Volley leaves networkResponse null when no reply arrived; parseError then only sets the
        // result code.
        networkResponse = error.networkResponse;

        parseError();
    }

    public XmlResponse(Object httpResultObject, NetworkResponse networkResponse) {
        this.httpResultObject = httpResultObject;
        this.networkResponse = networkResponse;

        parseResponse();
    }

    /**
     * After a failed decode in parseError, this reports the ParseError's message instead of the
     * original error's.
     */
    public String getErrorMessage() {
        return (error != null ? error.getMessage() : null);
    }

    public HttpResultCode getHttpResultCode() {
        return httpResultCode;
    }

    public Object getHttpResultObject() {
        return httpResultObject;
    }

    /**
     * -1 means there is no network response.
     */
    public int getHttpStatusCode() {
        return (networkResponse != null ? networkResponse.statusCode : -1);
    }

    /**
     * A NoConnectionError maps to NO_CONNECTION and any other error to ERROR. When a body came
     * back, it is decoded with Gson as a JSON ErrorResp and stored as the result object. error
     * must be non-null.
     */
    protected final void parseError() {
        CommonLog.e(error.toString(), TAG);

        if (error instanceof NoConnectionError) {
            setHttpResultCode(HttpResultCode.NO_CONNECTION);
        } else {
            setHttpResultCode(HttpResultCode.ERROR);
            if (networkResponse != null) {
                try {
                    String parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    if (!TextUtils.isEmpty(parsed)) {
                        CommonLog.e(parsed, TAG);
                        Gson gson = new Gson();
                        ErrorResp errRsp = gson.fromJson(parsed, ErrorResp.class);
                        setHttpResultObject(errRsp);
                    }
                } catch (UnsupportedEncodingException e) {
                    // On a decode failure the result object stays null and error is replaced, so
                    // the original error is no longer reachable from this object.
                    error = new ParseError(e);
                } catch (JsonSyntaxException e) {
                    error = new ParseError(e);
                }
            }
        }
    }

    /**
     * Status 204 maps to NO_CONTENT and any other status to SUCCESS; with no network response the
     * code is left null.
     */
    protected final void parseResponse() {
        if (networkResponse != null) {
            if (networkResponse.statusCode == 204) {
                httpResultCode = HttpResultCode.NO_CONTENT;
            } else {
                httpResultCode = HttpResultCode.SUCCESS;
            }
        }
    }

    public void setHttpResultCode(HttpResultCode httpResultCode) {
        this.httpResultCode = httpResultCode;
    }

    public void setHttpResultObject(Object httpResultObject) {
        this.httpResultObject = httpResultObject;
    }

}
