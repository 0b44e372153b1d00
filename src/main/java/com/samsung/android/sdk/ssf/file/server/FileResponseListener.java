/*
 * Turns Volley callbacks for file upload, download and delete requests into SsfResult-style
 * results and sends them one of two ways: into a blocking RequestFuture when one was given, or
 * else to an SsfListener. onError first classifies the VolleyError in parseError. parseError picks
 * a client result code from the error's class and a server error code from the rcode in the JSON
 * body. The codes are then copied into either a typed response for the future or a plain SsfResult
 * for the listener. onResponse routes successful replies the same way, and onProgress only
 * forwards to the listener.
 */
package com.samsung.android.sdk.ssf.file.server;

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
import com.samsung.android.sdk.ssf.common.model.FileNotFoundError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;
import com.samsung.android.sdk.ssf.file.io.FileServerError;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;
import com.samsung.android.sdk.ssf.file.util.FileLog;

import java.util.Locale;

public class FileResponseListener<T> extends ResponseListener<T> {
    /**
     * Tracer passed to every FileLog call; only the listener constructor assigns it.
     */
    protected String TAG;
    /**
     * Expected response class, compared by identity to decide which typed response to build for
     * the future; only the future constructor assigns it.
     */
    private Class<T> T;
    /**
     * Status put on every error result whatever the server really returned; the real status
     * survives only inside serverErrorMsg.
     */
    protected int HTTP_STATUS_CODE_ERROR = 400;

    /**
     * Future mode: results are pushed into the future, and type selects which of the three
     * response classes handled below is built.
     */
    public FileResponseListener(RequestFuture<T> future, Class<T> type) {
        super(future);
        this.T = type;
    }

    /**
     * Callback mode: results go to ssfListener and the type field stays unset.
     */
    public FileResponseListener(SsfListener ssfListener) {
        super(ssfListener);
        TAG = FileManager.class.getSimpleName();
    }

    /**
     * Errors reach a future as an ordinary response, not an exception, so a caller blocking on it
     * reads the codes from the returned object. Example: a TimeoutError with no network response
     * gives httpStatusCode 400, resultCode NETWORK_TIMEOUT and serverErrorCode 12000.
     */
    @Override
    public void onError(int requestId, VolleyError volleyError, Object extra) {
        SsfResult result = new SsfResult();
        result.httpStatusCode = HTTP_STATUS_CODE_ERROR;
        parseError(volleyError, result);
        if(mFuture != null) {
            // Each branch copies the same four fields from result into a fresh response of the
            // requested class.
            if( this.T == UploadFileResponse.class) {
                UploadFileResponse response = new UploadFileResponse();
                response.httpStatusCode = result.httpStatusCode;
                response.resultCode = result.resultCode;
                response.serverErrorCode = result.serverErrorCode;
                response.serverErrorMsg = result.serverErrorMsg;
                mFuture.onResponse((T)response);


            } else if (this.T == DownloadFileResponse.class) {
                DownloadFileResponse response = new DownloadFileResponse();
                response.httpStatusCode = result.httpStatusCode;
                response.resultCode = result.resultCode;
                response.serverErrorCode = result.serverErrorCode;
                response.serverErrorMsg = result.serverErrorMsg;
                mFuture.onResponse((T)response);
            } else if(this.T == DeleteFileResponse.class) {
                DeleteFileResponse response = new DeleteFileResponse();
                response.httpStatusCode = result.httpStatusCode;
                response.resultCode = result.resultCode;
                response.serverErrorCode = result.serverErrorCode;
                response.serverErrorMsg = result.serverErrorMsg;
                mFuture.onResponse((T)response);
            }
        }
        else  {
            // Callback mode passes a null body, so the error is carried only by result.
            mSsfListener.onResponse(requestId, null, result, extra);
        }
    }

    @Override
    public void onProgress(int requestId, int percent, Object extra) {
        mSsfListener.onProgress(requestId, percent, extra);
    }

    /**
     * In future mode the type decides what response must be: a NetworkResponse for downloads, or
     * the already parsed UploadFileResponse or DeleteFileResponse, which only gets the status code
     * stamped on it.
     */
    @Override
    public void onResponse(int requestId, Object response, int responseCode, Object extra) {
        SsfResult result = new SsfResult();
        result.httpStatusCode = responseCode;
        // The future path needs both a future and a non-null response; otherwise the raw response
        // and a result holding only the status code go to the listener.
        if(mFuture != null && response != null) {
            if (this.T == DownloadFileResponse.class) {
                DownloadFileResponse future_response = new DownloadFileResponse();
                future_response.resultCode = 0;
                // The raw body bytes are handed over unparsed, with resultCode set to 0.
                future_response.setResponse(((NetworkResponse)response).data);
                mFuture.onResponse((T)future_response);

            } else if (this.T == UploadFileResponse.class) {
                ((UploadFileResponse)response).httpStatusCode = responseCode;
                mFuture.onResponse((T)response);
            } else if (this.T == DeleteFileResponse.class) {
                ((DeleteFileResponse)response).httpStatusCode = responseCode;
                mFuture.onResponse((T)response);
            }
        }
        else {
            mSsfListener.onResponse(requestId, response, result, extra);
        }
    }

    /**
     * Fills result in two independent steps: the error's class picks resultCode, and when a
     * network response exists, its body's rcode picks serverErrorCode. Example: a ServerError with
     * status 500 and body {"rcode":39116} yields resultCode SERVER_ERROR, serverErrorCode -17
     * (RESULT_EXCEED_CONTENT_LENGTH_LIMIT) and serverErrorMsg HTTP ERROR [500 : {"rcode":39116}].
     */
    private void parseError(VolleyError volleyError, SsfResult result) {
        // default server error code when the server body does not map to a known rcode
        int serverErrorCode = 12000;
        String serverErrorMsg = "";
        // A null error sets only resultCode; serverErrorCode and serverErrorMsg keep whatever
        // result already held.
        if (volleyError == null) {
            result.resultCode = FileServerResultCode.RESULT_ERROR;
            return;
        }

        // Stays RESULT_ERROR for error classes none of the branches below match.
        int resultCode = FileServerResultCode.RESULT_ERROR;

        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be tested
        // before the NetworkError branch or it would map to NETWORK_ERROR.
        if (volleyError instanceof CancelError) {
            FileLog.e("consume cancel error, this is just for release thread", TAG);
            resultCode = ResultCode.CANCELED;
        } else if (volleyError instanceof NoConnectionError || volleyError instanceof SocketError) {
            Throwable cause = volleyError.getCause();
            if(cause != null) {
                FileLog.e( cause, TAG );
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
        } else if (volleyError instanceof FileNotFoundError) {
            FileLog.e("FileNotFound Error", TAG);
            resultCode = FileServerResultCode.RESULT_FILE_NOT_FOUND;
        }

        // Without a network response, serverErrorCode stays 12000 and serverErrorMsg stays empty.
        if (volleyError.networkResponse != null) {
            int statusCode = volleyError.networkResponse.statusCode;
            String resMsg = "";

            if (volleyError.networkResponse.data != null) {
                resMsg = new String(volleyError.networkResponse.data);
            }

            // Gson returns null for an empty body, and malformed JSON throws and is only logged;
            // in both cases, and for any rcode not listed, serverErrorCode keeps 12000.
            try {
                FileServerError serverError = new Gson().fromJson(resMsg, FileServerError.class);
                if (serverError != null) {
                    // Two rcodes share the code 12001; each other listed rcode maps to its own
                    // FileServerResultCode constant.
                    if (serverError.rcode == 19008L || serverError.rcode == 4000400112L) {
                        serverErrorCode = 12001;
                    } else if (serverError.rcode == 20003L) {
                        serverErrorCode = FileServerResultCode.RESULT_OUT_OF_SERVER_STORAGE;
                    } else if (serverError.rcode == 39101L) {
                        serverErrorCode = FileServerResultCode.RESULT_NOT_SUPPORTED_CONTENT_TYPE;
                    } else if (serverError.rcode == 39115L) {
                        serverErrorCode = FileServerResultCode.RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT;
                    } else if (serverError.rcode == 39116L) {
                        serverErrorCode = FileServerResultCode.RESULT_EXCEED_CONTENT_LENGTH_LIMIT;
                    } else if (serverError.rcode == 39119L) {
                        serverErrorCode = FileServerResultCode.RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT;
                    } else if (serverError.rcode == 32008L) {
                        serverErrorCode = FileServerResultCode.RESULT_ORS_CLOSE_CONNECTION;
                    } else if (serverError.rcode == 32002L) {
                        serverErrorCode = FileServerResultCode.RESULT_ORS_FILE_NOT_EXISTS;
                    } else if (serverError.rcode == 39506L) {
                        serverErrorCode = FileServerResultCode.RESULT_EXCEED_UPLOAD_COUNT_LIMIT_PER_MEDIA;
                    } else if (serverError.rcode == 39117L) {
                        serverErrorCode = FileServerResultCode.RESULT_EXCEED_DOWNLOAD_COUNT;
                    } else if (serverError.rcode == 39120L) {
                        serverErrorCode = FileServerResultCode.RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME;
                    } else if (serverError.rcode == 39047L) {
                        serverErrorCode = FileServerResultCode.RESULT_AUTH_CODE_INVALID_VALUE;
                    } else if (serverError.rcode == 32006L) {
                        serverErrorCode = FileServerResultCode.RESULT_RESOURCE_DOESNOT_EXIST;
                    } else if (serverError.rcode == 9900000L) {
                        serverErrorCode = FileServerResultCode.RESULT_OUT_OF_DAILY_SERVER_UPLOAD_SIZE_LIMIT;
                    } else if (serverError.rcode == 39045L) {
                        serverErrorCode = FileServerResultCode.RESULT_PUBLIC_TOKEN_INVALID_VALUE;
                    }
                }
            } catch (Exception e) {
                FileLog.e(e, TAG);
            }

            // gateway timeout is reported as a timeout
            if (statusCode == 504) {
                resultCode = ResultCode.NETWORK_TIMEOUT;
            }
            // Locale.US keeps the status digits ASCII whatever the device locale.
            serverErrorMsg = String.format(Locale.US,"HTTP ERROR [%d : %s]", statusCode, resMsg);
            FileLog.e(serverErrorMsg, TAG);
        }

        result.serverErrorCode = serverErrorCode;
        result.resultCode = resultCode;
        result.serverErrorMsg = serverErrorMsg;

    }
}
