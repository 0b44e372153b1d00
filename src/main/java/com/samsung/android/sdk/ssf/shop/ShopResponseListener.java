/*
 * Turns volley success and error callbacks for shop requests into SsfResult outcomes, delivering
 * them either to a RequestFuture or to an SsfListener. Which path runs is decided per call by
 * whether mFuture is non-null, which depends on the constructor used. On error, updateSsfResult
 * first classifies the VolleyError subclass into a ResultCode. For other errors it also records
 * the HTTP status, and on status 400 it parses the body as ShopErrorResponse JSON to spot specific
 * server codes. On success, the future path stamps SUCCEEDED and the status onto the result
 * itself, while the listener path sends a separate SsfResult that carries only the status.
 */
package com.samsung.android.sdk.ssf.shop;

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
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.shop.io.ShopErrorResponse;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

public class ShopResponseListener<T extends SsfResult> extends ResponseListener<T> {
	private final static String TAG = "SSF " + ShopResponseListener.class.getSimpleName();

	/**
	 * Only set by the future constructor; the future path needs it to build a T reflectively,
	 * since an error carries no T to return.
	 */
	private Class<T> typeArgumentClass;

	public ShopResponseListener(RequestFuture<T> future, Class<T> typeArgumentClass) {
        super(future);
        this.typeArgumentClass = typeArgumentClass;
    }

	public ShopResponseListener(SsfListener listener) {
		super(listener);
	}

	@Override
	public void onError(int reqWhat, VolleyError error, Object tag) {
		ShopLog.i("onError. reqWhat: " + reqWhat, TAG);

		if (mFuture != null) {

			T result = null;

			try {
				// T must have an accessible no-arg constructor; if instantiation fails, onError
				// returns without delivering anything to the future.
				result = typeArgumentClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();

				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();

				return;
			}

            updateSsfResult(error, result);

            mFuture.onResponse(result);

		} else {
			// The listener constructor has no class for T, so errors are reported through a plain
			// SsfResult with null response data.
			SsfResult result = new SsfResult();

            updateSsfResult(error, result);

            mSsfListener.onResponse(reqWhat, null, result, tag);
		}
    }

    /**
     * Fills resultCode, httpStatusCode and the server error fields in place; with a null error
     * nothing is changed beyond logging. Cancel, timeout and no-connection cases are classified
     * without reading the network response at all.
     */
    private void updateSsfResult(VolleyError error, SsfResult result) {
        if (error == null) {
            ShopLog.e("onError. Invalid error.", TAG);
        } else {
            ShopLog.e("onError. error.cause: " + error.getCause(), TAG);

            if (error instanceof CancelError) {
                result.resultCode = ResultCode.CANCELED;
            } else if (error instanceof TimeoutError) {
                result.resultCode = ResultCode.NETWORK_TIMEOUT;
            } else if (error instanceof NoConnectionError || error instanceof SocketError) {
                result.resultCode = ResultCode.NETWORK_NO_CONNECTION;
            } else {
                // Any other error type, for example an auth failure, keeps whatever resultCode the
                // result already had but still has its response inspected.
                if (error instanceof NetworkError) {
                    result.resultCode = ResultCode.NETWORK_ERROR;
                } else if (error instanceof ServerError) {
                    result.resultCode = ResultCode.SERVER_ERROR;
                }

                NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse == null) {
                    ShopLog.e("onError. Invalid networkResponse.", TAG);
                } else {
                    result.httpStatusCode = networkResponse.statusCode;

                    ShopLog.e("onError. responseData: " + (networkResponse.data != null ? new String(networkResponse.data) : null), TAG);

                    Gson gson = new Gson();

                    ShopErrorResponse errorResponse = null;

                    // The body is decoded with the platform default charset; a null or empty body
                    // skips parsing, and malformed JSON is swallowed, leaving errorResponse null.
                    if (!TextUtils.isEmpty(networkResponse.data != null ? new String(networkResponse.data) : null)) {
                        try {
                            errorResponse = gson.fromJson(networkResponse.data != null ? new String(networkResponse.data) : null, ShopErrorResponse.class);
                        } catch (Exception e) {
                            errorResponse = null;
                        }
                    }

                    // Only status 400 refines the result; every other status keeps the code chosen
                    // from the error class.
                    switch (result.httpStatusCode) {
                        case 400:
                            if (errorResponse != null) {
                                // Either the numeric rcode or the exact message text is enough to
                                // match. For example, a 400 body with rcode 4000400112 yields
                                // SERVER_BAD_ACCESS_TOKEN and copies rcode and rmsg into the
                                // result.
                                if (errorResponse.getRcode() == 4000400112L || TextUtils.equals(errorResponse.getRmsg(), "Invalid access_token.")) {
                                    result.resultCode = ResultCode.SERVER_BAD_ACCESS_TOKEN;
                                    result.serverErrorCode = errorResponse.getRcode();
                                    result.serverErrorMsg = errorResponse.getRmsg();
                                } else if (errorResponse.getRcode() == 4000301005L || TextUtils.equals(errorResponse.getRmsg(), "Expired content is requested.")) {
                                    // The expired-content pair maps to code 12003; an unmatched
                                    // 400 body leaves the server error fields unset.
                                    result.resultCode = 12003;
                                    result.serverErrorCode = errorResponse.getRcode();
                                    result.serverErrorMsg = errorResponse.getRmsg();
                                }
                            }

                            break;
                    }
                }
            }
        }

        ShopLog.e("onError. result: " + result, TAG);
    }

    @Override
	public void onResponse(int reqWhat, T result, int statusCode, Object tag) {
		if (mFuture != null) {
			// A null result is forwarded to the future unchanged, with no code or status stamped.
			if (result != null) {
				result.resultCode = ResultCode.SUCCEEDED;
                result.httpStatusCode = statusCode;
			}

			mFuture.onResponse(result);

		} else {
			// Here resultCode is left at SsfResult's default; only the HTTP status is filled in.
			SsfResult ssfResult = new SsfResult();
			ssfResult.httpStatusCode = statusCode;

			mSsfListener.onResponse(reqWhat, result, ssfResult, tag);
		}
	}

}
