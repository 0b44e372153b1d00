/*
 * Turns Volley results for account requests into SsfResult objects and passes each one to the
 * SsfListener held by the base class. On the error path the response object passed on is always
 * null. Cancel, timeout and no-connection errors are reported at once. Other errors go on to read
 * the HTTP body, parse it with Gson as AccountErrorResponse and copy the server code and message.
 * On success the code is SUCCEEDED, and a null body with HTTP 200 is replaced by a placeholder
 * Object.
 */
package com.samsung.android.sdk.ssf.account;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AccountErrorResponse;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;

import java.io.UnsupportedEncodingException;

class AccountResponseListener<T> extends ResponseListener<T> {

    public AccountResponseListener(SsfListener ssfListener) {
        super(ssfListener);
    }

    @Override
    public void onError(int requestType, VolleyError error, Object userParam) {
        AccountErrorResponse error_response = null;
        String reset_hour_str = null;
        Gson gson = new Gson();
        SsfResult ssfResult = null;

        // With no error object, the listener gets a null SsfResult rather than a result with a
        // code, so listeners must handle a null result.
        if (error == null) {
            mSsfListener.onResponse(requestType, null, ssfResult, userParam);
            return;
        }

        ssfResult = new SsfResult();
        if (error instanceof CancelError) {
            ssfResult.resultCode = ResultCode.CANCELED;
            mSsfListener.onResponse(requestType, null, ssfResult, userParam);
            return;
        } else if (error instanceof TimeoutError) {
            ssfResult.resultCode = ResultCode.NETWORK_TIMEOUT;
            mSsfListener.onResponse(requestType, null, ssfResult, userParam);
            return;
        } else if ((error instanceof NoConnectionError) || (error instanceof SocketError)) {
            ssfResult.resultCode = ResultCode.NETWORK_NO_CONNECTION;
            mSsfListener.onResponse(requestType, null, ssfResult, userParam);
            return;
        } else if (error instanceof NetworkError) {
            ssfResult.resultCode = ResultCode.NETWORK_ERROR;
        } else if (error instanceof ServerError) {
            ssfResult.resultCode = ResultCode.SERVER_ERROR;
        }
        NetworkResponse networkResponse = error.networkResponse;
        // The result is replaced by a fresh one marked NETWORK_ERROR, so a SERVER_ERROR set above
        // is discarded when no response is attached.
        if (networkResponse == null) {
            ssfResult = new SsfResult();
            ssfResult.resultCode = ResultCode.NETWORK_ERROR;
            mSsfListener.onResponse(requestType, null, ssfResult, userParam);
            return;
        }
        String errorResponse = null;
        // A missing body or a failed decode leaves errorResponse null, which skips parsing below.
        if (networkResponse.data != null) {
            try {
                errorResponse = new String(networkResponse.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        ssfResult.httpStatusCode = networkResponse.statusCode;

        // Parse failures are swallowed; the listener then gets only the HTTP status and the code
        // chosen from the error type.
        if (!TextUtils.isEmpty(errorResponse)) {
            try {
                error_response = gson.fromJson(errorResponse, AccountErrorResponse.class);
            } catch (Exception e) {
            }
        }

        if (error_response == null) {
            mSsfListener.onResponse(requestType, null, ssfResult, userParam);
            return;
        }

        ssfResult.serverErrorCode = error_response.getRcode();
        ssfResult.serverErrorMsg = error_response.getRmsg();

        // The code derived from the parsed body and the HTTP status replaces the one chosen from
        // the error type. For 20005 or 20006, a reported value of 3 becomes the message "3".
        ssfResult.resultCode = error_response.getStatusCode(ssfResult.httpStatusCode);
        if (ssfResult.resultCode == 20005
            || ssfResult.resultCode == 20006) {
            // the remaining blocking hours are reported in place of the message
            reset_hour_str = String.valueOf(error_response.getLeftBlockingHour());
            ssfResult.serverErrorMsg = reset_hour_str;
        }

        mSsfListener.onResponse(requestType, null, ssfResult, userParam);
    }

    @Override
    public void onResponse(int requestType, Object response, int httpStatusCode,
        Object userParam) {
        SsfResult ssfResult = new SsfResult();

        ssfResult.httpStatusCode = httpStatusCode;
        ssfResult.resultCode = ResultCode.SUCCEEDED;
        // On HTTP 200 with a null body, the listener gets a non-null placeholder. With any other
        // status, the response is passed on as given, even when it is null.
        if (httpStatusCode == 200 && response == null) {
            mSsfListener.onResponse(requestType, new Object(), ssfResult, userParam);
        } else {
            mSsfListener.onResponse(requestType, response, ssfResult, userParam);
        }
    }

}
