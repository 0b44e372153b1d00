/*
 * A Volley request that turns an XML response body into an Entry of the class given at
 * construction, wraps it in an XmlResponse and hands it, with the caller's token, to a
 * ResponseListener. parseNetworkResponse runs first and stores the HTTP status in mHttpStatusCode,
 * which deliverResponse later passes along. Failures go to deliverError instead, and caching is
 * turned off for every request.
 */
package com.samsung.android.sdk.ssf.account.io.xml;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.account.io.entry.Entry;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParserException;

public class XmlRequest<T> extends Request<XmlResponse> {
    private static final String TAG = "XmlRequest";

    protected int mToken = -1;
    /**
     * Receives both results and errors and must be non-null, since both deliver methods call it
     * directly.
     */
    protected ResponseListener mResponseListener = null;

    private final Class<?> mClass;
    private int mHttpStatusCode = -1;

    public XmlRequest(int method, String url, Class<?> clazz, int token, ResponseListener<T> listener) {
        // No Volley error listener is passed because deliverError is overridden to report through
        // mResponseListener.
        super(method, url, null);
        mResponseListener = listener;
        mClass = clazz;
        mToken = token;
        setShouldCache(false);
    }

    @Override
    public void deliverError(VolleyError error) {
        CommonLog.d("Deliver error", TAG);
        mResponseListener.onError(mToken, error, null);
    }

    @Override
    protected void deliverResponse(XmlResponse response) {
        mResponseListener.onResponse(mToken, response, mHttpStatusCode, null);
    }

    @Override
    protected Response<XmlResponse> parseNetworkResponse(NetworkResponse response) {
        Response<XmlResponse> xmlResponse;
        try {
            mHttpStatusCode = response.statusCode;

            // The body is decoded with the charset declared in the response headers before
            // parsing.
            String output = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (!TextUtils.isEmpty(output)) {
                CommonLog.d("ELog", "Response = " + output, TAG);

                XmlParser parser = new XmlParser();
                Entry entry = parser.parse(output, mClass);
                xmlResponse = Response.success(new XmlResponse(entry, response), HttpHeaderParser
                        .parseCacheHeaders(response));
            } else {
                // An empty body still counts as success but with a null XmlResponse and no cache
                // entry; the status code has already been recorded.
                xmlResponse = Response.success(null, null);
            }
        } catch (UnsupportedEncodingException e) {
            xmlResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            xmlResponse = Response.error(new ParseError(e));
        } catch (XmlPullParserException e) {
            xmlResponse = Response.error(new ParseError(e));
        } catch (Exception e) {
            xmlResponse = Response.error(new ParseError(e));
        }

        return xmlResponse;
    }

    /**
     * For example, setTimeout(10000, 1, 1f) allows one retry, and the timeout grows by the
     * multiplier to 20000 ms for that retry.
     */
    public void setTimeout(int socketTimeout, int maxNumRetries, float backoffMultiplier) {
        setRetryPolicy(new DefaultRetryPolicy(socketTimeout, maxNumRetries, backoffMultiplier));
    }
}
