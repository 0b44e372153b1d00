/*
 * Turns Volley results for file-share calls into SDK results, delivering them either to a
 * RequestFuture or to an SsfListener depending on which constructor built the instance. Errors
 * pass through parseError, which picks a result code from the Volley error class and a server
 * error code from the rcode in the JSON error body. Successes reach the listener as SUCCEEDED,
 * while the future is completed with a response only for two response types. In the future mode
 * the stored type class lets onError build an empty T to complete the future with.
 */
package com.samsung.android.sdk.ssf.share.server;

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
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.util.FileLog;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsResponse;
import com.samsung.android.sdk.ssf.share.io.FileShareServerError;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import java.util.Locale;

public class ShareFileResponseListener<T> extends ResponseListener<T> {
    /**
     * Set only by the future constructor; onError instantiates it reflectively, so T needs an
     * accessible no-argument constructor.
     */
    private Class<T> typeArgumentClass;
    protected String TAG;
    /**
     * Default status stored in every error result; the listener path replaces it with the real
     * status when a network response exists.
     */
    protected int HTTP_STATUS_CODE_ERROR = 400;

    public ShareFileResponseListener(RequestFuture<T> future, Class<T> t) {
        super(future);
        this.typeArgumentClass = t;
    }

    public ShareFileResponseListener(SsfListener callback) {
        super(callback);
        // TAG is assigned only here, so log lines from a future-built instance carry a null tag.
        this.TAG = FileManager.class.getSimpleName();
    }

    /**
     * Fills result in place from volleyError; when volleyError is null, result is left untouched.
     */
    private void parseError(VolleyError volleyError, SsfResult result) {
        // Stays -1 when the error matches none of the classes below and no 504 status is seen.
        int resultCode = -1;
        String message = "";
        int serverErrorCode = 12000;//default server error value
        if (volleyError != null) {
            if (volleyError instanceof CancelError) {
                FileLog.e("consume cancel error, this is just for release thread", TAG);
                resultCode = ResultCode.CANCELED;
            } else if ((volleyError instanceof NoConnectionError) || (volleyError instanceof SocketError)) {
                Throwable throwable = volleyError.getCause();
                if (throwable != null) {
                    FileLog.e(throwable, TAG);
                }
                resultCode = ResultCode.NETWORK_NO_CONNECTION;
            } else if (volleyError instanceof TimeoutError) {
                FileLog.e("Timeout Error", TAG);
                resultCode = ResultCode.NETWORK_TIMEOUT;
            } else if (volleyError instanceof ServerError) {
                FileLog.e("Server Error", TAG);
                resultCode = ResultCode.SERVER_ERROR;
            } else if (volleyError instanceof NetworkError) {
                FileLog.e("Network Error", TAG);
                resultCode = ResultCode.NETWORK_ERROR;
            }
            int httpStatusCode;
            // Only a response with a status carries a body to inspect; without one the server code
            // stays 12000 and the message stays empty.
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse != null) {
                httpStatusCode = networkResponse.statusCode;
                // The body is decoded with the platform default charset; a missing body becomes
                // "", which Gson turns into null, so no rcode mapping happens.
                String jsonString = networkResponse.data != null ? new String(networkResponse.data) : "";
                try {
                    FileShareServerError error = new Gson().fromJson(jsonString, FileShareServerError.class);
                    if (error != null) {
                        // Each branch maps one server rcode to an SDK code; for example rcode
                        // 4000201016 yields -41 and 4150201001 yields -18, while any rcode not
                        // listed keeps the 12000 default.
                        if (error.rcode == 19008L || error.rcode == 4000400112L) {
                            serverErrorCode = 12001;
                        } else if (error.rcode == 4000201016L) {
                            serverErrorCode = -41;
                        } else if (error.rcode == 4000201017L) {
                            serverErrorCode = -42;
                        } else if (error.rcode == 4000201018L) {
                            serverErrorCode = -43;
                        } else if (error.rcode == 4000201022L) {
                            serverErrorCode = -44;
                        } else if (error.rcode == 4000201024L) {
                            serverErrorCode = -45;
                        } else if (error.rcode == 4000400112L) {
                            serverErrorCode = -46;
                        } else if (error.rcode == 4000201009L) {
                            serverErrorCode = -47;
                        } else if (error.rcode == 4150201001L) {
                            serverErrorCode = -18;
                        } else if (error.rcode == 4000201021L) {
                            serverErrorCode = -49;
                        } else if (error.rcode == 4000201025L) {
                            serverErrorCode = -50;
                        } else if (error.rcode == 4000201026L) {
                            serverErrorCode = -51;
                        } else if (error.rcode == 4000201031L) {
                            serverErrorCode = -52;
                        } else if (error.rcode == 4000201035L) {
                            serverErrorCode = -53;
                        } else if (error.rcode == 4000201038L) {
                            serverErrorCode = -54;
                        } else if (error.rcode == 4000201003L) {
                            serverErrorCode = -55;
                        } else if (error.rcode == 4000201004L) {
                            serverErrorCode = -56;
                        } else if (error.rcode == 4000201008L) {
                            serverErrorCode = -57;
                        } else if (error.rcode == 4000201019L) {
                            serverErrorCode = -58;
                        } else if (error.rcode == 4000201014L) {
                            serverErrorCode = -59;
                        } else if (error.rcode == 4000201028L) {
                            serverErrorCode = -60;
                        } else if (error.rcode == 4000201033L) {
                            serverErrorCode = -61;
                        } else if (error.rcode == 4000201034L) {
                            serverErrorCode = -62;
                        } else if (error.rcode == 4000201001L) {
                            serverErrorCode = -63;
                        } else if (error.rcode == 4000201002L) {
                            serverErrorCode = -64;
                        } else if (error.rcode == 4000201029L) {
                            serverErrorCode = -65;
                        } else if (error.rcode == 4000201030L) {
                            serverErrorCode = -66;
                        } else if (error.rcode == 4050201001L) {
                            serverErrorCode = -67;
                        } else if (error.rcode == 4000201011L) {
                            serverErrorCode = -68;
                        }
                    }
                } catch (Exception e) {
                    // A body that is not valid JSON is only logged, keeping the default server
                    // code.
                    FileLog.e(e, TAG);
                }
                // A 504 overrides the code chosen from the error class, so a ServerError carrying
                // 504 reports NETWORK_TIMEOUT.
                if (httpStatusCode == 504) {
                    resultCode = ResultCode.NETWORK_TIMEOUT;
                }
                // For example a 500 response gives "HTTP ERROR [500 : <body text>]", with
                // Locale.US keeping the digits ASCII.
                message = String.format(Locale.US, "HTTP ERROR [%d : %s]", httpStatusCode, jsonString);
                FileLog.e(message, TAG);
            }
            // All three values are written together, so a caller always sees a consistent set for
            // this error.
            result.serverErrorCode = serverErrorCode;
            result.resultCode = resultCode;
            result.serverErrorMsg = message;
        }
    }

    @Override
    public void onError(int id, VolleyError volleyError, Object extra) {
        SsfResult result = new SsfResult();
        result.httpStatusCode = HTTP_STATUS_CODE_ERROR;
        NetworkResponse response = volleyError.networkResponse;
        // Future mode completes the future with a freshly built empty T instead of an exception,
        // so a blocking get returns normally; if T cannot be instantiated the method returns and
        // the future is not completed.
        if (mFuture != null) {
            T t;
            try {
                t = typeArgumentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }

            parseError(volleyError, result);
            mFuture.onResponse(t);
        } else {
            // Listener mode replaces the 400 default with the real HTTP status before parseError
            // fills in the codes, and the listener receives a null response object.
            if (response != null) {
                result.httpStatusCode = response.statusCode;
            }
            parseError(volleyError, result);
            mSsfListener.onResponse(id, null, result, extra);
        }
    }

    @Override
    public void onProgress(int id, int progress, Object extra) {
        // Progress is forwarded unchanged to the listener.
        mSsfListener.onProgress(id, progress, extra);
    }

    @Override
    public void onResponse(int id, T t, int httpStatusCode, Object extra) {
        SsfResult result = new SsfResult();
        result.httpStatusCode = httpStatusCode;
        // In future mode a null body completes the future with null and nothing is reported to the
        // listener.
        if (mFuture != null && t == null) {
            mFuture.onResponse(null);
            return;
        }
        // After the check above, this branch is reached only when there is no future, and the
        // listener always gets SUCCEEDED regardless of the status.
        if (mFuture == null || t == null) {
            SsfResult listenerResult = new SsfResult();
            listenerResult.httpStatusCode = httpStatusCode;
            listenerResult.resultCode = ResultCode.SUCCEEDED;
            // A 200 without a body is passed as a bare Object, so the listener gets a non-null
            // payload, unlike the null that onError sends.
            if (httpStatusCode == 200 && t == null) {
                mSsfListener.onResponse(id, new Object(), listenerResult, extra);
            } else {
                mSsfListener.onResponse(id, t, listenerResult, extra);
            }
            return;
        }
        // Only these two response types complete the future from here; for any other T this method
        // gives the future no value.
        if (typeArgumentClass == GetSharedContentsInfoResponse.class) {
            mFuture.onResponse(t);
        }
        if (typeArgumentClass == CreateFolderShareItemsResponse.class) {
            mFuture.onResponse(t);
        }
    }
}
