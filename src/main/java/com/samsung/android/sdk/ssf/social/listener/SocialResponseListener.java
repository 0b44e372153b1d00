/*
 * Turns Volley success and error callbacks into SsfResult objects and sends them through one of
 * two channels chosen by the constructor: a RequestFuture for blocking callers or an SsfListener
 * for callback callers. For errors, updateSsfResult picks a result code from the error type. For
 * network and server errors, praseServerError then reads the body, decompresses it when gzipped,
 * decodes it with the header charset and parses a SocialErrorResponse whose codes override the
 * coarse one. Successes are stamped SUCCEEDED.
 */
package com.samsung.android.sdk.ssf.social.listener;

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
import com.samsung.android.sdk.ssf.social.io.SocialErrorResponse;

import java.io.IOException;

public class SocialResponseListener<T extends SsfResult> extends ResponseListener<T> {

    private static final String TAG = SocialResponseListener.class.getSimpleName();

    /**
     * Set only by the RequestFuture constructor; the reflective newInstance calls need it to name
     * a class with an accessible no-argument constructor.
     */
    private Class<T> typeArgumentClass;

    public SocialResponseListener(SsfListener ssfListener) {
        super(ssfListener);
    }

    public SocialResponseListener(RequestFuture<T> requestFuture, Class<T> typeArgument) {
        super(requestFuture);
        this.typeArgumentClass = typeArgument;
    }

    private void praseServerError(VolleyError volleyError, SsfResult ssfResult) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        SocialErrorResponse socialErrorResponse = null;
        // With no response there is nothing to parse, so the result stays a plain network error
        // and socialErrorResponse stays null.
        if (networkResponse == null) {
            ssfResult.resultCode = ResultCode.NETWORK_ERROR;
        }
        Gson gson = new Gson();
        String json;
        if (networkResponse != null) {
            try {
                // A null body or an empty string leaves socialErrorResponse null, so only
                // httpStatusCode changes and the caller's resultCode stands.
                json = null;
                if (networkResponse.data != null) {
                    if (GsonRequest.isGZiped(networkResponse)) {
                        byte[] data = Compressor.decompress(networkResponse.data);
                        json = new String(data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    } else {
                        json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    }
                }
                if (!TextUtils.isEmpty(json)) {
                    socialErrorResponse = gson.fromJson(json, SocialErrorResponse.class);
                }
                ssfResult.httpStatusCode = networkResponse.statusCode;
            } catch (JsonSyntaxException | IOException e) {
                ssfResult.resultCode = 11003;
                return;
            }
        }
        if (socialErrorResponse != null) {
            // The status stored above is passed in, so the body and HTTP status together replace
            // the NETWORK_ERROR or SERVER_ERROR code set by updateSsfResult.
            ssfResult.resultCode = socialErrorResponse.getStatusCode(ssfResult.httpStatusCode);
            ssfResult.serverErrorCode = socialErrorResponse.getRcode();
            ssfResult.serverErrorMsg = socialErrorResponse.getRmsg();
        }
    }

    private void updateSsfResult(VolleyError volleyError, SsfResult ssfResult) {
        if (volleyError == null) {
            ssfResult.resultCode = ResultCode.NETWORK_ERROR;
        } else if (volleyError instanceof CancelError) {
            ssfResult.resultCode = ResultCode.CANCELED;
        } else if (volleyError instanceof ParseError) {
            ssfResult.resultCode = 11003;
        } else if (volleyError instanceof TimeoutError) {
            ssfResult.resultCode = ResultCode.NETWORK_TIMEOUT;
        } else if ((volleyError instanceof NoConnectionError) || (volleyError instanceof SocketError)) {
            ssfResult.resultCode = ResultCode.NETWORK_NO_CONNECTION;
        } else if (volleyError instanceof NetworkError) {
            ssfResult.resultCode = ResultCode.NETWORK_ERROR;
            praseServerError(volleyError, ssfResult);
        } else if (volleyError instanceof ServerError) {
            ssfResult.resultCode = ResultCode.SERVER_ERROR;
            praseServerError(volleyError, ssfResult);
        }
    }

    @Override
    public void onError(int requestId, VolleyError volleyError, Object data) {
        if (mFuture != null) {
            T t = null;
            try {
                t = typeArgumentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            // The error goes through the future's onResponse, not onErrorResponse, so a blocking
            // get() returns an object whose resultCode describes the failure instead of throwing.
            updateSsfResult(volleyError, (SsfResult) t);
            ((RequestFuture) mFuture).onResponse(t);
        } else {
            // On the listener path the typed response is null, and all failure details travel in
            // this SsfResult.
            SsfResult result = new SsfResult();
            updateSsfResult(volleyError, result);
            mSsfListener.onResponse(requestId, null, result, data);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(int requestId, T response, int statusCode, Object data) {
        T t;
        // An empty 200 body still yields a non-null success object. With a type argument it is a
        // fresh instance of that type, otherwise a plain SsfResult.
        if (response == null && statusCode == 200) {
            if (typeArgumentClass != null) {
                try {
                    t = typeArgumentClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                    t = (T) new SsfResult();
                }
            } else {
                t = (T) new SsfResult();
            }
        } else {
            t = response;
        }

        // Example: a 204 with no body skips the replacement above, so t is null and the future
        // receives null with no status attached.
        if (mFuture != null) {
            if (t != null) {
                t.resultCode = ResultCode.SUCCEEDED;
                t.httpStatusCode = statusCode;
            }
            mFuture.onResponse(t);
        } else {
            // Here the HTTP status goes into a separate SsfResult while t only gets its
            // resultCode, so callers read the status from the third argument.
            SsfResult ssfResult = new SsfResult();
            if (t != null) {
                t.resultCode = ResultCode.SUCCEEDED;
            }
            ssfResult.httpStatusCode = statusCode;
            mSsfListener.onResponse(requestId, t, ssfResult, data);
        }
    }
}
