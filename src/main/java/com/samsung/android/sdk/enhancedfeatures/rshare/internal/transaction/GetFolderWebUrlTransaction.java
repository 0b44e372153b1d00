/*
 * Fetches the share URLs and folder token for a content token in a single asynchronous server call
 * and passes them to the listener, without touching the local database. The constructor requires a
 * non-empty app id and stores the app id and access token in fields inherited from Transaction.
 * start sends the request, and mSsfListener either converts the 200 reply into a ShareResponse or
 * maps the failure to an error code. The error mapping matches GetFolderTokenUrlTransaction.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareUrlItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsRequest;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsResponse;
import com.samsung.android.sdk.ssf.share.io.URLDetail;

public class GetFolderWebUrlTransaction extends Transaction {
    protected static final String TAG = GetFolderWebUrlTransaction.class.getSimpleName();
    /**
     * Timeout setting passed with the single request in start.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000,2,2);
    /**
     * Request id checked in onResponse; replies with any other id are ignored.
     */
    protected final static int TOKEN_GET_SHARED_CONTENT = 1;

    private final ShareListener mListener;
    /**
     * Used as the request key and stamped on every error response.
     */
    private String mContentToken;
    private String[] mUrlIds;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int requestId, final Object response, SsfResult ssfResult, Object params) {
            // Failures follow the same mapping as GetFolderTokenUrlTransaction: result codes 0,
            // 11001 and 11002 map to -1, -2 and -10. Otherwise server code 12001 becomes -3, and
            // any negative server code passes through.
            if (ssfResult.httpStatusCode != 200) {
                int result = -1;
                if (ssfResult.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(-1, null);
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);
                        }
                    });
                } else if (ssfResult.resultCode == 11001) {
                    RLog.e(RShare.result2str(-2), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(-2, null);
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);
                        }
                    });
                } else if (ssfResult.resultCode == 11002) {
                    RLog.e(new Throwable("no connection or socket error"), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(-10, null);
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);
                        }
                    });
                } else {
                    //HTTP Error
                    if (ssfResult.resultCode == 12000) {
                        result = -11;
                    } else if (ssfResult.resultCode == 11000) {
                        result = -12;
                    }

                    final int finalResult;
                    if (ssfResult.serverErrorCode == 12001L) {
                        finalResult = -3;
                    } else if (ssfResult.serverErrorCode < 0) {
                        finalResult = (int) ssfResult.serverErrorCode;
                    } else {
                        finalResult = result;
                    }
                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(finalResult, null);
                            errorResponse.setContentToken(mContentToken);
                            mListener.onError(errorResponse);
                        }
                    });
                }
            } else {
                switch (requestId) {
                    case TOKEN_GET_SHARED_CONTENT:
                        CreateFolderShareItemsResponse jsonResponse = (CreateFolderShareItemsResponse) response;

                        ShareUrlItem[] urlList = null;
                        // Copies each URLDetail into a ShareUrlItem at the same index. If urls is
                        // null, the response carries a null array.
                        if (jsonResponse.urls != null) {
                            urlList = new ShareUrlItem[jsonResponse.urls.length];

                            int index = 0;

                            for (URLDetail url : jsonResponse.urls) {
                                ShareUrlItem item = new ShareUrlItem();

                                item.setExpiredTime(url.expired_time);
                                item.setId(url.id);
                                item.setUrl(url.url);

                                urlList[index++] = item;
                            }
                        }

                        // Only the URLs and folder token are set; unlike the token transaction, no
                        // group id or expiry times are added.
                        final ShareResponse shareResponse = new ShareResponse();
                        shareResponse.setUrls(urlList);
                        shareResponse.setFolderToken(jsonResponse.folder_token);
                        // The success callback goes through CommonApplication.post, as the error
                        // callbacks do, rather than being called directly from onResponse.
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onSuccess(shareResponse);
                            }
                        });
                        break;
                }
            }
        }

        @Override
        public void onProgress(int requestId, int percentage, Object params) {
        }
    };

    /**
     * Rejects a null or empty app id with IllegalArgumentException; the access token, content
     * token and URL ids are stored unchecked.
     */
    public GetFolderWebUrlTransaction(Context context, String contenttoken, String[] urlIds, final ShareListener listener, String appid, String accesstoken) {
        super(context);
        if (TextUtils.isEmpty(appid))
            throw new IllegalArgumentException("appid is null or empty");

        // Inherited fields from Transaction; this class sets them but does not read them itself.
        mShareAppid = appid;
        mShareCid = accesstoken;
        mListener = listener;
        mContentToken = contenttoken;
        mUrlIds = urlIds;
    }

    @Override
    public void start() {
        // Unlike GetFolderTokenUrlTransaction, start has no null check on the content token and
        // always sends the request.
        CreateFolderShareItemsRequest requestBody = new CreateFolderShareItemsRequest();
        requestBody.url_ids = mUrlIds;
        // Passes false for the boolean flag, where GetFolderTokenUrlTransaction passes true.
        ShareManager.createFolderShareItem(CommonApplication.getSsfClient(null), TOKEN_GET_SHARED_CONTENT, mSsfListener, mContentToken, false, requestBody, mConnectionTimeout);
        RLog.i("mContentToken  is : " + mContentToken, TAG);
    }

    /**
     * Returns a name only for TOKEN_GET_SHARED_CONTENT and an empty string for any other token.
     */
    public String token2str(int token) {
        String data = "";
        switch (token) {
            case TOKEN_GET_SHARED_CONTENT:
                data = "TOKEN_GET_SHARED_CONTENT";
                break;
        }
        return data;
    }


}
