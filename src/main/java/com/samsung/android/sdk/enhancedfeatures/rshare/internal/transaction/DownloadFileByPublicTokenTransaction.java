/*
 * Downloads a file identified by a public token and an auth code, using two SSF calls. start asks
 * for the file information. mSsfListenerGetFileInfo takes the server path from the reply, derives
 * the file name, tells the listener the download started, and issues the download request with
 * mSsfListener as the callback. That listener writes the returned bytes into the configured
 * download folder and reports the saved path. On failure it maps the result to a negative code for
 * stop, which cancels every queued request carrying mTag and posts onError. All listener calls are
 * posted through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.FileInfomationResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFileByPublicTokenTransaction extends Transaction {


    private static final String TAG = DownloadFileByPublicTokenTransaction.class.getSimpleName();
    /**
     * Checked in the no-connection branch to choose which message is logged and reported.
     */
    private boolean mStopped = false;

    private DownloadContentsListener mDownloadContentsListener;
    /**
     * Server path from the file-info reply; mFileName holds its last segment after the final
     * slash.
     */
    private String mPath;
    private String mFileName;

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    private String mPublicToken;
    private String mAuthCode;

    /**
     * Volley tag shared by both requests, so stop can cancel them together with cancelAll.
     */
    private Object mTag;

    /**
     * Ids 100 and 101 are the content and progress ids of the download request, and 102 and 103
     * those of the file-info request; only 100 and 102 are acted on in the callbacks.
     */
    private static final int TOKEN_DOWNLOAD_CONTENT = 100;

    private static final int TOKEN_DOWNLOAD_PROGRESS = 101;

    private static final int TOKEN_GET_FILE_INFO = 102;

    private static final int TOKEN_GET_FILE_INFO_PROGRESS = 103;


    public DownloadFileByPublicTokenTransaction(Context context, String request,
                                                String authCode,
                                                DownloadContentsListener listener) {
        super(context);
        mDownloadContentsListener = listener;
        mPublicToken = request;
        mAuthCode = authCode;

        try {
            // The tag is a Long when the prefix plus the token parses as a long: token "123" gives
            // 700452123. A token such as "ab1", or one too long for a long, throws
            // NumberFormatException, and the tag falls back to the raw token string.
            mTag = Long.valueOf("700452" + mPublicToken);
        } catch (NumberFormatException numberFormatException) {

            RLog.e("number format exception, set tag without prefix" + numberFormatException, TAG);

            mTag = mPublicToken;
        }
    }

    /**
     * cancel and pause only log; the requests are stopped only through stop(int, String) and its
     * cancelAll.
     */
    @Override
    public void cancel(int tokenId) {

        RLog.i("Download cancelled ", TAG);
    }

    @Override
    public void pause(int tokenId) {

        RLog.i("Download paused ",TAG);
    }



    /**
     * Callback for the file-info request; it does not check the HTTP status and acts only on id
     * 102.
     */
    private SsfListener mSsfListenerGetFileInfo = new SsfListener() {

        @Override
        public void onProgress(int requestId, int percent, Object contents) {

        }

        @Override
        public void onResponse(int requestId, Object contents, SsfResult ssfResult, Object userParam) {

            switch (requestId) {

                case TOKEN_GET_FILE_INFO:

                    final FileInfomationResponse fileInfomationResponse= (FileInfomationResponse) contents;

                    // A null reply is treated as an authentication failure and reported as error
                    // -13; the return keeps the download from starting.
                    if(fileInfomationResponse != null) {
                        mPath = fileInfomationResponse.getPath();
                        // getPath must not be null here. For "/share/a/photo.jpg", lastIndexOf
                        // gives 8, so the name is "photo.jpg"; a path with no slash gives -1 + 1 =
                        // 0 and keeps the whole string.
                        mFileName = mPath.substring(mPath.lastIndexOf("/") + 1);
                    }else {

                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {

                                final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse
                                        (-13, "authentication failed", "unable to authenticate user");
                                // A share id of -1 marks that no share is tied to this download.
                                errorResponse.setShareId(-1L);
                                mDownloadContentsListener.onError(errorResponse);

                            }
                        });

                        return;

                    }

                    // onDownloadStarted is posted before the download request is sent, with -1 for
                    // both ids because no share is known here.
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse shareResponse = new ShareResponse();
                            shareResponse.initDownloadStartedResponse(-1L,-1L);
                            mDownloadContentsListener.onDownloadStarted(shareResponse);
                        }
                    });

                    // The 0L offsets and the three nulls go straight to FileManager; the reply
                    // returns to mSsfListener with id 100, and mTag lets stop cancel the request.
                    FileManager.downloadFileUsingPublicToken(CommonApplication.getSsfClient(null), TOKEN_DOWNLOAD_CONTENT, TOKEN_DOWNLOAD_PROGRESS,
                            mTag, 0L, 0L, mSsfListener, mPublicToken, mAuthCode, null, null, null, mConnectionTimeout);
                    break;
            }

        }
    };



    /**
     * Callback for the download request itself; progress is only logged, and only id 100 with
     * status 200 writes a file.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int requestId, int percent, Object contents) {

            RLog.i("Download progress ", TAG);
        }

        @Override
        public void onResponse(int requestId, Object contents, SsfResult result, Object userParam) {

            if (result.httpStatusCode == 200) {

                switch (requestId) {

                    case TOKEN_DOWNLOAD_CONTENT:

                        NetworkResponse networkResponse = (NetworkResponse)contents;
                        // The whole file body is held in memory as one byte array taken from the
                        // Volley NetworkResponse.
                        byte[] responseData = networkResponse.data;

                        // The target folder comes from the global setting
                        // "setting_download_folder".
                        String writePath = RSetting.Global.getString(null,
                                "setting_download_folder");
                        final File downloadFolder = new File(writePath);

                        RLog.i(" the file name is " + mFileName,TAG);
                        // The name is prefixed with the current millisecond clock value, so
                        // downloading "photo.jpg" again lands in a new file instead of overwriting
                        // the earlier one.
                        final File file = new File(downloadFolder, "" + System.currentTimeMillis()
                                + mFileName);
                        // try-with-resources closes the stream on every path, including the
                        // catches below.
                        try (FileOutputStream fos = new FileOutputStream(file)) {

                            fos.write(responseData);
                        } catch (SecurityException securityException) {

                            // A SecurityException is posted to the listener as error -46;
                            // FileNotFoundException and IOException are logged and reported
                            // through stop(int, String).
                            RLog.e("security permission exception ",TAG);
                            RLog.e(" Permission exception",TAG);

                            if(mDownloadContentsListener != null) {
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse
                                                (-46, "Permission error", "Permission error");
                                        errorResponse.setShareId(-1L);
                                        mDownloadContentsListener.onError(errorResponse);
                                    }
                                });

                        }
                            // Each catch ends with break, so the success reporting below runs only
                            // when the write completed.
                            break;

                        } catch (FileNotFoundException fileNotFoundException) {

                            RLog.e("not able to create file ",TAG);
                            fileNotFoundException.printStackTrace();
                            // stop cancels the requests tagged with mTag and posts error -1 with
                            // this message.
                            stop(-1, "not able to create file");
                            break;
                        } catch (IOException ioException) {

                            RLog.e("not able to write to file ",TAG);
                            ioException.printStackTrace();
                            stop(-1, "not able to write to file");
                            break;
                        }



                        RLog.i("File saved successfully " + file.getAbsolutePath(),TAG);

                        // onFileDownloaded, with the token and absolute path, is delivered before
                        // onDownloadCompleted in the same posted Runnable; the completed response
                        // has no fields set here.
                        if (mDownloadContentsListener != null) {

                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {

                                    DownloadContentsResponse downloadContentsResponse = new DownloadContentsResponse();
                                    ShareResponse shareResponse = new ShareResponse();
                                    shareResponse.initFileDownloadedResponse(mPublicToken, file.getAbsolutePath());
                                    mDownloadContentsListener.onFileDownloaded(shareResponse);
                                    mDownloadContentsListener.onDownloadCompleted(downloadContentsResponse);
                                }
                            });
                        }
                        break;
                }
            } else {

                RLog.i("Http status code = " + result.httpStatusCode, TAG);

                // The default code -1 applies when neither a result code nor a server code below
                // changes it.
                int error = -1;

                // Unlike the file-info callback, every non-200 branch here ends in stop, so the
                // caller always receives onError.
                if (result.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    stop(-1, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                    stop(-1, "consume cancel error, this is just for release thread");
                } else if (result.resultCode == 11001) {
                    RLog.e("Network timeout occurs.", TAG);
                    stop(-1, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                        stop(-1, "NoConnectionError but it has already been paused");
                    } else {

                        // The server message is logged as a Throwable before -10 is reported.
                        Throwable cause = new Throwable(result.serverErrorMsg);
                        RLog.e(cause, TAG);

                       stop(-10, "No network connection");
                    }
                } else {

                    // Result codes 12000 and 11000 report -11 and -12 and return at once, so the
                    // server-code checks below apply only to other result codes. For example,
                    // result 13000 with serverErrorCode 12001 gives -3, with -20 gives -20, and
                    // with 5 stays -1.
                    if (result.resultCode == 12000) {

                        stop(-11, "Server error");
                        return;
                    } else if (result.resultCode == 11000) {

                        stop(-12, "Network error");
                        return;
                    }

                    if (result.serverErrorCode == 12001) {
                        error = -3;
                    } else if (result.serverErrorCode < 0) {
                        error = (int) result.serverErrorCode;
                    }


                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);

                    stop(error, result.serverErrorMsg);
                }
            }

        }
    };

    /**
     * Not guarded by mStopped, so each call cancels the tagged requests again and posts a fresh
     * onError with share id -1 and a null third field.
     */
    private void stop(final int error, final String errorMsg) {

        // cancelAll removes every request in the shared queue that carries mTag, which covers both
        // the file-info and download requests.
        RequestManager.getRequestQueue().cancelAll(mTag);

        if (mDownloadContentsListener != null) {

            CommonApplication.post(new Runnable() {
                @Override
                public void run() {

                    final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(error, errorMsg, null);
                    errorResponse.setShareId(-1L);
                    mDownloadContentsListener.onError(errorResponse);
                }
            });
        }
    }

    @Override
    public void start() {


        // First step of the chain; the download request is issued only from
        // mSsfListenerGetFileInfo once this reply arrives.
        FileManager.getFileInfoUsingPublicToken(CommonApplication.getSsfClient(null),
                TOKEN_GET_FILE_INFO, TOKEN_GET_FILE_INFO_PROGRESS,mTag, mSsfListenerGetFileInfo, mPublicToken, mAuthCode, mConnectionTimeout);
    }

    /**
     * Only logs; it does not cancel any request.
     */
    @Override
    protected void stop() {

        RLog.i("Download stopped ",TAG);
    }
}
