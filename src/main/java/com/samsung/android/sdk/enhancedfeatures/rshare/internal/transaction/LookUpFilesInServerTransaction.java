/*
 * Computes a SHA-256 hash for every file or stream in a lookup request on a background task, then
 * sends one upload-token request carrying each file's hash, size and content type, and passes the
 * server's per-file results and quota to the UploadBinaryListener. start() launches hashing, and
 * hashingListener moves back to mHandler's thread. There it rewinds input streams and calls
 * proceedTransactionOnHashingComplete, which builds the request with makeRequest and sends it
 * tagged with mTransactionId. mSsfListener turns the reply into onSuccess or stopByError. Each
 * failure goes through stop(), which runs cancel() to drop the hashing task and the tagged network
 * requests before posting onError.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadBinaryListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LookUpFilesInServerRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadBinaryResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.util.HashUtils;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.IssueUploadTokenRequest;
import com.samsung.android.sdk.ssf.file.io.IssueUploadTokenResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LookUpFilesInServerTransaction extends Transaction {
    private static final String TAG = "LookUpFilesInServerTransaction";

    /**
     * Built in both constructors with the same arguments and passed to issueUploadToken for the
     * single network call.
     */
    private ConnectTimeout mConnectionTimeout;

    private LookUpFilesInServerRequest mRequest;

    private UploadBinaryListener mListener;

    /**
     * Set by start() and cleared by cancel(); cancel(true) stops hashing, and
     * hashingListener.onCancelled then reports nothing.
     */
    private HashUtils.Sha256HashAsyncTask mHashingAsyncTask;

    /**
     * Tag for this transaction's network requests: cancel() removes every queued request whose
     * Long tag equals this value.
     */
    private long mTransactionId;

    /**
     * Taken from the request and filled by makeRequest with one sub-bundle per file; it is passed
     * as the call's user data, and onResponse reads its userData argument as a Bundle.
     */
    private Bundle mUserData;

    /**
     * Request id given to issueUploadToken; onResponse builds a result for a 200 reply only when
     * its requestId equals this.
     */
    private static final int LOOKUP_FILEINSERVER_REQUEST_ID = 1;

    /**
     * Created by new Handler() in initTransaction, so it posts to the Looper of the thread that
     * built the transaction; that thread must have a Looper, or the constructor throws.
     */
    private Handler mHandler;

    /**
     * Variant without an id: passing 0 makes initTransaction derive one from System.nanoTime().
     */
    public LookUpFilesInServerTransaction(Context context, LookUpFilesInServerRequest request, UploadBinaryListener listener) {
        super(context);

        mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);

        initTransaction(request, listener, 0L);
    }

    public LookUpFilesInServerTransaction(Context context, LookUpFilesInServerRequest request, UploadBinaryListener listener, long transactionId) {
        super(context);

        mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);

        initTransaction(request, listener, transactionId);
    }

    private void initTransaction(LookUpFilesInServerRequest request, UploadBinaryListener listener, long transactionId) {
        mRequest = request;
        mListener = listener;
        mUserData = mRequest.getUserData();

        // Zero means no id was supplied, so 0 becomes the current System.nanoTime() value while 42
        // stays 42. cancel() matches on this value, so two transactions given the same non-zero id
        // cancel each other's queued requests.
        mTransactionId = (transactionId == 0) ? System.nanoTime() : transactionId;

        mHandler = new Handler();
    }

    /**
     * Handles the issue-token reply. A non-200 status is mapped to an SDK error code and message
     * and ends the transaction through stopByError; a 200 reply carrying the lookup request id is
     * converted to an UploadBinaryResponse and posted to the listener.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int requestId, Object response, SsfResult ssfResult, Object userData) {

            RLog.i("FileInformation  response received ", TAG);
            if (ssfResult.httpStatusCode != 200) {
                int error = -1;
                // Maps the transport result code: 11001 gives -2 and replaces the message with a
                // timeout text, 12000 gives -11, and any unlisted code falls to default, which
                // uses serverErrorCode cast to int.
                switch (ssfResult.resultCode) {
                    case 0:
                        error = -1;
                        ssfResult.serverErrorMsg = "Error but VolleyError is null";
                        break;

                    case 11001: {
                        error = -2;
                        ssfResult.serverErrorMsg = "Network timeout occurs.";
                        break;
                    }

                    case 11002: {
                        error = -10;
                        // Logs the server's own message before the next line overwrites it.
                        RLog.e(new Throwable(ssfResult.serverErrorMsg), TAG);
                        ssfResult.serverErrorMsg = "No network connection";
                        break;
                    }

                    case 11000:
                        error = -12;
                        break;

                    case 12000:
                        error = -11;
                        break;

                    case 12001:
                        error = -3;
                        break;

                    default:
                        error = (int) ssfResult.serverErrorCode;
                        break;
                }

                RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.resultCode + " : "
                        + ssfResult.serverErrorMsg + " : " + error + "]", TAG);
                // stop() cancels hashing and the tagged requests, then posts onError.
                stopByError(error, ssfResult.serverErrorMsg);
                return;
            }

            if (requestId == LOOKUP_FILEINSERVER_REQUEST_ID) {
                final IssueUploadTokenResponse res = (IssueUploadTokenResponse) response;
                final UploadBinaryResponse res2 = new UploadBinaryResponse();
                // Pairs the server's file list with the per-index bundles that makeRequest stored
                // in the user data.
                res2.setFileList(res.getFileList(), (Bundle) userData);
                res2.setQuota(res.getQuota());
                // A single file with this rcode fails the whole lookup with -11, and onSuccess is
                // not posted.
                for (UploadBinaryResponse.File file : res2.getFileList()) {
                    // 108201: the server does not support this content type
                    if (file.getRcode() == 108201) {
                        RLog.e("unsupported content type : " + file.getContentType(), TAG);
                        stopByError(-11, "unsupported content-type.");
                        return;
                    }
                }
                // The listener call is handed to CommonApplication.post instead of being made
                // directly inside this callback.
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(res2);
                    }
                });
            }
        }

        @Override
        public void onProgress(int id, int persent, Object data) {

        }

    };

    /**
     * Builds the token request and assumes hashValues follows the order of getFileDataList(), so
     * the hash at position i belongs to file i. It also stores a bundle with that file's hash,
     * content type, name, path and size under key String.valueOf(i); the second file, for example,
     * lands under "1". A null list or an empty hash reports -30 and returns null.
     */
    private IssueUploadTokenRequest makeRequest(List<String> hashValues) {
        IssueUploadTokenRequest request = new IssueUploadTokenRequest();
        List<IssueUploadTokenRequest.File> fileList = new ArrayList<IssueUploadTokenRequest.File>();

        List<LookUpFilesInServerRequest.FileData> fileDataList = mRequest.getFileDataList();
        String hash;
        int index = 0;

        try {
            if(hashValues == null) {
                throw new IllegalStateException ("Hash values are not loaded");
            }
            for (LookUpFilesInServerRequest.FileData fileData : fileDataList) {
                hash = hashValues.get(index);
                if(TextUtils.isEmpty(hash)) {
                    throw new IllegalStateException ("Hash value for a file is missing ");
                }
                int fileSize = fileData.getFileSize();
                String contentType = fileData.getContentType();

                IssueUploadTokenRequest.File request_file = new IssueUploadTokenRequest.File();
                request_file.setHash(hash);
                request_file.setSize(fileSize);
                request_file.setContentType(contentType);

                fileList.add(request_file);

                Bundle b = new Bundle();
                b.putString("hash", hash);
                b.putString("contenttype", contentType);
                b.putString("filename", fileData.getFileName());
                // Stream-backed files have no path on disk, so filepath is stored as null for
                // them.
                b.putString("filepath", fileData.isUseInputStream()?null:fileData.getFile().getAbsolutePath());
                b.putInt("size", fileSize);
                mUserData.putBundle(String.valueOf(index), b);
                ++index;
            }
        } catch (IllegalStateException e) {
            RLog.e("makeRequest Error "+e, TAG);
            stopByError(-30, "File hashing failed");
            return null;
        }

        request.setFileList(fileList);
        return request;
    }

    /**
     * Stops local hashing and removes this transaction's queued network requests without notifying
     * the listener; stop() calls it before posting onError.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (mHashingAsyncTask != null) {
            mHashingAsyncTask.cancel(true);
            mHashingAsyncTask = null;
        }

        RequestQueue queue = RequestManager.getRequestQueue();
        // Requests whose tag is not a Long equal to mTransactionId are left in the queue.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Object tag = request.getTag();
                return (tag instanceof Long && mTransactionId == (Long) tag);
            }
        });
    }

    /**
     * Only logs; the id-based cancel and pause stop no work.
     */
    @Override
    public void cancel(int transactionId) {
        RLog.e("LookUpFilesInServerTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int transactionId) {
        RLog.e("LookUpFilesInServerTransaction paused ", TAG);
    }

    /**
     * Hashing results are re-posted to mHandler, so stream resets, request building and error
     * reporting run on the thread that created the transaction.
     */
    private HashUtils.HashingListener hashingListener = new HashUtils.HashingListener() {
        @Override
        public void onHashingComplete(final List<String> hashValues) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (LookUpFilesInServerRequest.FileData fileData : mRequest.getFileDataList()) {
                            if(fileData.isUseInputStream()) {
                                // Hashing read each stream to its end; reset rewinds it so the
                                // data can be read again. A failed reset ends the transaction with
                                // -1.
                                fileData.getInputStream().reset();
                            }
                        }
                        proceedTransactionOnHashingComplete(hashValues);
                    } catch (IOException e) {
                        RLog.e("Error while resetting input stream", TAG);
                        stopByError(-1, "File hashing failed");
                    }

                }
            });
        }

        // Every hashing failure maps to -30; errorMessage itself is not forwarded.
        @Override
        public void onError(final String errorMessage) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopByError(-30, "File hashing failed");
                }
            });
        }

        // Cancellation starts in cancel(), which does not call the listener, so nothing is
        // reported here either.
        @Override
        public void onCancelled() {
            // Do nothing
        }
    };

    /**
     * When makeRequest returns null it has already reported the error, so this method just
     * returns; otherwise it sends one token request covering all files.
     */
    private void proceedTransactionOnHashingComplete(List<String> hashValues) {
        RLog.i("Proceed transaction after file hashing", TAG);
        IssueUploadTokenRequest request = makeRequest(hashValues);
        if (request == null) {
            return;
        }
        FileManager.issueUploadToken(CommonApplication.getSsfClient(null),
                LOOKUP_FILEINSERVER_REQUEST_ID, request, mSsfListener,
                mUserData, mConnectionTimeout, mTransactionId);
    }

    /**
     * Wraps each file or stream in a HashInputStream in list order, so hash i matches file i, and
     * hashes them all in one background task.
     */
    @Override
    public void start() {
        mHashingAsyncTask = new HashUtils.Sha256HashAsyncTask(hashingListener);
        try {
            List<LookUpFilesInServerRequest.FileData> fileDataList = mRequest.getFileDataList();
            HashUtils.HashInputStream[] hashInputStream = new HashUtils.HashInputStream[fileDataList.size()];
            int index = 0;
            for(LookUpFilesInServerRequest.FileData fileData : fileDataList) {
                if(fileData.isUseInputStream()) {
                    InputStream stream = fileData.getInputStream();
                    if(stream != null) {
                        // Rewinds the stream so hashing starts from its beginning.
                        stream.reset();
                        hashInputStream[index++] = new HashUtils.HashInputStream(stream);
                    } else {
                        // A stream-backed file without a stream aborts start with -30 before any
                        // hashing runs.
                        throw  new IOException();
                    }
                } else {
                    hashInputStream[index++] = new HashUtils.HashInputStream(fileData.getFile());
                }
            }
            mHashingAsyncTask.execute(hashInputStream);
        } catch (IOException e) {
            stopByError(-30, "IO Exception while opening file input stream");
        }
    }

    /**
     * Common failure exit: it cancels outstanding work, then builds the error with a summary such
     * as "st=401 r=-30" for stopByError(-30, ...), and posts onError. Locale.US keeps the numbers
     * in ASCII digits whatever the device locale is.
     */
    private void stop(int reason, int err, String message) {
        cancel();

        String finalErrorMsg = String.format(Locale.US,
                "Fail to LookUpFilesInServerTransaction, st=%d r=%d ", reason, err);

        final EnhancedShareErrorResponse error_response = Utils.getError(err, message, finalErrorMsg);

        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(error_response);
            }
        });

        RLog.i(finalErrorMsg, TAG);
    }

    /**
     * Every error path in this class passes reason 401.
     */
    private void stopByError(Integer err, String message) {
        stop(401, err, message);
    }
}
