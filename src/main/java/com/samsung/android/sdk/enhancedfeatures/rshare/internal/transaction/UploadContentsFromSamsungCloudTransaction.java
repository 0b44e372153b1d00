package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudContent;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsFromSamsungCloudRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.LinkFileRequest;
import com.samsung.android.sdk.ssf.file.io.LinkFileResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class provides a method to share files using linkfile REST APIs from SSF SDK.
 * Multiple files are loaded in order.
 * The transaction is executed in the following order.
 * - Request to SSF SDK
 * - Response to SSF SDK listener
 * - Again request to Linkfile APIs until all files are uploaded.
 * - Finally the APIs listener will be called for finishing.
 */
public class UploadContentsFromSamsungCloudTransaction extends Transaction {
    private static final String TAG = "UploadContentsFromSamsungCloudTransaction";
    private static final String BUNDLE_SET_CONTENT_TAG_FROM_SDK = "BUNDLE_SET_CONTENT_TAG_FROM_SDK";
    private static final int NO_WRITE_IN_DB = -1;
    private UploadContentsFromSamsungCloudRequest mRequest;
    private UploadShareContentsListener mListener;
    private long mTransactionId;

    private ConnectTimeout mConnectionTimeout;                     // valid connection duration to use from the linkfile request
    /**
     * Fixed at construction from the content list size. Items added to the list afterwards are
     * never requested.
     */
    private int mMaxSize;
    /**
     * mIndex is the position of the file whose request is in flight. It starts at -1 because
     * requestServer() pre-increments it, so the first request uses item 0.
     */
    private int mIndex;
    private List<ShareItem> mShareItems;
    private RUtil mShareUtil;

    public UploadContentsFromSamsungCloudTransaction(Context context, UploadContentsFromSamsungCloudRequest request, UploadShareContentsListener listener) {
        super(context);
        mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);
        initTransaction(request, listener, 0L);
    }

    public UploadContentsFromSamsungCloudTransaction(Context context, UploadContentsFromSamsungCloudRequest request, UploadShareContentsListener listener, long transid) {
        super(context);
        mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);
        initTransaction(request, listener, transid);
    }

    private void initTransaction(UploadContentsFromSamsungCloudRequest request, UploadShareContentsListener listener, long transaction) {
        mListener = listener;
        mRequest = request;
        mShareUtil = RUtil.getInstance(mContext);
        mShareItems = new ArrayList<ShareItem>();
        mIndex = -1;
        mMaxSize = mRequest.getCloudContentList().size();
        // A transaction id of 0 means none was given, so one is taken from System.nanoTime(). The
        // id tags every linkfile request, and cancel() only drops requests whose tag equals it.
        mTransactionId = (transaction == 0 ? System.nanoTime() : transaction);
    }

     /**
     * Determines if the final request to Linkfile APIs is completed or not.
     * 
     * @return true if the next index is equal to the maximum size, otherwise false
     */
    private boolean isFinalRequest() {
        // Checked after the response for mIndex arrives. With 3 files, responses for index 0 and 1
        // trigger the next request, and the response for index 2 gives 2 + 1 == 3, which ends the
        // run.
        return ((mIndex + 1) == mMaxSize);
    }

     /**
     * Makes UploadContentsResponse with the LinkFileResponse response.
     *
     * @return final response data using the response data from Linkfile REST APIs.
     */
    private UploadContentsResponse makeResponse(int requestToken, Bundle data, LinkFileResponse fileResponse) {
        UploadContentsResponse response = new UploadContentsResponse();
        // The tag was stored under this key by requestServer(), so it belongs to the file this
        // response answers.
        String tag = data.getString(BUNDLE_SET_CONTENT_TAG_FROM_SDK);

        // set data field
        if (null != fileResponse.getTimestamp()) {
            response.setTimestamp(fileResponse.getTimestamp());
        }
        response.setOid(fileResponse.getOid());
        response.setType(fileResponse.getType());
        response.setSize(fileResponse.getSize());
        response.setPath(fileResponse.getPath());
        response.setRevision(fileResponse.getRevision());
        response.setPublicUrl(fileResponse.getPublicUrl());
        response.setAuthCode(fileResponse.getAuthCode());
        response.setRequestToken(requestToken);
        response.setTag(tag);

        // set shareItem field
        ShareItem shareItem = new ShareItem();
        shareItem.setWebUrl(fileResponse.getPublicUrl());
        shareItem.setAuthCode(fileResponse.getAuthCode());
        shareItem.setTag(tag);
        // Also collects the item for onSuccess. This runs inside a posted runnable, which
        // onResponse posts before sendOnSuccess() posts its own.
        mShareItems.add(shareItem);

        return response;
    }

     /** 
     * It requests the Linkfile REST APIs.
     * It is called by the transaction start or continuously in order up to max size until onResponse invoked.
     * It also increases the index.
     */
    private void requestServer() {
        // Posted once for every file, not once per transaction, each time with NO_WRITE_IN_DB.
        CommonApplication.post(new Runnable() {

            @Override
            public void run() {
                ShareResponse response = new ShareResponse();
                response.initShareStartedResponse(mRequest.getRequestToken(), NO_WRITE_IN_DB);

                // on share started
                mListener.onShareStarted(response);
            }
        });

        SsfClient ssfClient = CommonApplication.getSsfClient(null);

        // The index advances before the request is sent. isFinalRequest() in the response callback
        // therefore refers to this file.
        CloudContent data = mRequest.getCloudContentList().get(++mIndex);
        CloudInfo cloudInfo = data.getCloudInfo();

        LinkFileRequest.Body body = new LinkFileRequest.Body();
        String mimeType = RUtil.getMimeType(mContext, cloudInfo.getFilename());

        Bundle bundle = (null == mRequest.getUserData()) ? null : new Bundle(mRequest.getUserData());
        if (null == bundle) {
            bundle = new Bundle();
        }

        // The key is rewritten for every file, so the user data handed back to the listener
        // carries the current file's tag.
        bundle.putString(BUNDLE_SET_CONTENT_TAG_FROM_SDK, data.getTag());

        body.setSize(cloudInfo.getSize());
        body.setHash(cloudInfo.getHash());
        body.setContent_type(mimeType);

        LinkFileRequest linkFileRequest = new LinkFileRequest();
        linkFileRequest.setReqId(mRequest.getRequestToken());
        linkFileRequest.setSsfClient(ssfClient);
        linkFileRequest.setContentType(mimeType);
        linkFileRequest.setFileName(cloudInfo.getFilename());
        linkFileRequest.setPublishUrl(true);
        linkFileRequest.setTargetCid(cloudInfo.getTargetCid());
        linkFileRequest.setTimeout(mConnectionTimeout);
        linkFileRequest.setInsertFolder(true);
        linkFileRequest.setFolderName(mRequest.getUploadDirectory());
        linkFileRequest.setListener(mSsfListener);
        linkFileRequest.setUserData(bundle);
        linkFileRequest.setBody(body);
        // The transaction id as a Long tag is what the RequestFilter in cancel() matches on.
        linkFileRequest.setRequestTag(mTransactionId);
        FileManager.linkFile(linkFileRequest);
    }

    /** 
     * It creates the onSuccess bundle data to pass to APIs onSuccess after receiving the final response.
     * 
     * @param bundle The user data of the request.
     */
    private void sendOnSuccess(Bundle bundle) {
        UploadShareContentsResponse response = new UploadShareContentsResponse();
        response.setItems(mShareItems);
        response.setRequestToken(mRequest.getRequestToken());
        // The user data of the last response, which includes the final file's
        // BUNDLE_SET_CONTENT_TAG_FROM_SDK entry.
        response.setData(bundle);
        CommonApplication.post(new Runnable() {

            @Override
            public void run() {
                mListener.onSuccess(response);
            }
        });
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int totals, int now, Object userdata) {
        }

        @Override
        public void onResponse(int what, Object responseObject, SsfResult errorCode, Object userData) {
            // Any status other than exactly 200 is a failure, including other 2xx codes.
            if (errorCode.httpStatusCode != 200) {
                // These defaults apply to result code 12000, which leaves both unchanged.
                int tmpErrorCode = -11;
                int errStopCode = 401;
                RLog.i("Http status code = " + errorCode.httpStatusCode, TAG);
                // Only 11002 changes the stop code, to 300; every other case stops with 401.
                // Unlisted result codes pass the server's error code through, narrowed to int.
                switch (errorCode.resultCode) {
                case 11002:
                    RLog.e(new Throwable(errorCode.serverErrorMsg), TAG);
                    tmpErrorCode = -10; // disconnected from server ::
                    errStopCode = 300;
                    errorCode.serverErrorMsg = "No network connection";
                    break;
                case 11001:
                    tmpErrorCode = -2; // network time out ::
                    errorCode.serverErrorMsg = "Network timeout occurs.";
                    break;
                case 12001:
                    tmpErrorCode = -3;
                    break;
                case 11000:
                    tmpErrorCode = -12;
                    break;
                case 0:
                    tmpErrorCode = -1; // unknown ::
                    errorCode.serverErrorMsg = "Error but VolleyError is null";
                    break;
                case 12000:
                    break;
                default:
                    tmpErrorCode = (int) errorCode.serverErrorCode;
                    break;
                }

                RLog.e("HTTP ERROR [" + errorCode.httpStatusCode + " : "
                        + errorCode.serverErrorMsg + "]", TAG);
                stop(errStopCode, tmpErrorCode, errorCode.serverErrorMsg);
            } else if (responseObject != null) {
                final LinkFileResponse fileResponse = (LinkFileResponse) responseObject;
                // The same Bundle that requestServer() set as the request's user data.
                final Bundle data = (Bundle) userData;

                CommonApplication.post(new Runnable() {

                    @Override
                    public void run() {
                        // `what` becomes the response's request token.
                        mListener.onFileUploaded(makeResponse(what, data, fileResponse)); // response on file-upload
                    }
                });

                // The next request starts from this callback at once; it does not wait for the
                // posted onFileUploaded runnable to run.
                if (isFinalRequest()) {
                    sendOnSuccess(data);
                } else {
                    requestServer(); // request continuously
                }
            } else {
                 // A 200 status without a response body still ends the transaction with an error.
                 stopByError(-11, "Server Internal error. can not parse to received data."); // Server error
            }
        }

    };

     /**
     * It stops the transaction immediately in case of error response.
     *
     * @param index The status code of the failure.
     * @param errorCode The receive error code.
     * @param message The error message.
     */
    private void stop(final int index, int errorCode, String message) {
        // Cancels first, so no queued linkfile request of this transaction goes on after the error
        // is reported.
        cancel();
        // For example: "Fail to UploadContentsFromSamsungCloudTransaction, st=300 r=-10 ".
        String errorMsg = String.format(Locale.US, "Fail to %s, st=%d r=%d ", TAG, index, errorCode);
        final EnhancedShareErrorResponse errorResponse = Utils.getError(errorCode, message, errorMsg);
        errorResponse.setRequestToken(mRequest.getRequestToken());

        if (mListener != null) {
            CommonApplication.post(new Runnable() {

                @Override
                public void run() {
                    mListener.onError(errorResponse);
                }
            });
        }

        RLog.i(errorMsg, TAG);
    }

    /**
     * Always stops with status 401.
     */
    private void stopByError(Integer errorCode, String err) {
        stop(401, errorCode, err);
    }

    @Override
    /** 
     * It overrides cancel method from Transaction.
     * The transaction ID is filtered and canceled.
     * 
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.Transaction#cancel()
     */
    public void cancel() {
        super.cancel();

        // Drops only queued requests whose tag is a Long equal to mTransactionId. Other
        // transactions' requests and requests with other tag types stay queued.
        RequestManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (request.getTag() instanceof Long) {
                    long tag = (Long) request.getTag();
                    return (mTransactionId == tag);
                }
                return false;
            }
        });
        RLog.d("linkfile canceled", TAG);
    }

    @Override
    /**
     * It starts the request as first step.
     */
    public void start() {
        // Without authentication no request is sent; the error -13 is reported through stop(),
        // which still runs cancel().
        if (!mShareUtil.isUserAuthenticated()) {
            stopByError(-13, "unable to authenticate user");
        } else {
            requestServer();
        }
    }
}
