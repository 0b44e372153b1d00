/*
 * Fetches the list of shared contents received since a timestamp, optionally filtered by a group
 * id, and reports them with the timestamp to use for the next fetch. start() sends one
 * ShareManager list request tagged TOKEN_GET_SHARED_INFO_LIST. mSsfListener either maps a failed
 * HTTP status to an error code, or turns each returned ContentsTokenMeta into a
 * ReceivedContentTokenMeta and derives the last timestamp from the final entry's contents token.
 * Results and errors reach the ContentsInfoListener through CommonApplication.post. Every error
 * carries the request token taken from the request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentListRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenMeta;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsListResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GetContentsListTransaction extends Transaction {

    protected static final String TAG = GetContentsListTransaction.class.getSimpleName();

    /**
     * Caller's identifier copied from the request. It is set on each error response and is not
     * passed to ShareManager.
     */
    private long requestToken;

    private final ContentListRequest mContentListRequest;
    private long mTimeStamp;
    private String mGroupId;

    /**
     * Tags the list request in start(); onResponse acts on a success only when it carries this
     * token.
     */
    private static final int TOKEN_GET_SHARED_INFO_LIST = 0x0000;

    private final ContentsInfoListener mContentListListener;

    /**
     * Replaced by the server list on each successful response and read only within onResponse.
     */
    private ArrayList<ContentsTokenMeta> mList;

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);

    /**
     * Handles the server answer to the list request. Failures post one error carrying
     * requestToken, and a 200 response posts one success holding the converted list and the
     * derived timestamp.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int token, int current, Object userData) {
        }

        @Override
        public void onResponse(int token, Object response, SsfResult sdkResult,
                Object userData) {
            int result;
            if (sdkResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                result = -1;
                // Result codes 0x0000, 0x2af9 and 0x2afa give errors -1, -2 and -10; the branches
                // are exclusive, so only one error is posted.
                if (sdkResult.resultCode == 0x0000) {
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse error =
                                    Utils.getError(-1, null);
                            error.setRequestToken(requestToken);
                            mContentListListener.onError(error);
                        }
                    });
                } else if (sdkResult.resultCode == 0x2af9) {
                    RLog.e(RShare.result2str(-2), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse error =
                                    Utils.getError(-2,
                                            null);
                            error.setRequestToken(requestToken);
                            mContentListListener.onError(error);
                        }
                    });
                } else if (sdkResult.resultCode == 0x2afa) {
                    RLog.e(new Throwable("no connection or socket error"), TAG);
                    
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse error =
                                    Utils.getError(-10, null);
                            error.setRequestToken(requestToken);
                            mContentListListener.onError(error);
                        }
                    });
                } else {
                    // resultCode 0x2ee0 with serverErrorCode -4 ends as -4, because the negative
                    // server code is checked last and wins. With a non-negative server code other
                    // than 0x2ee1 the result stays -11, and an unlisted resultCode with such a
                    // server code stays -1.
                    if (sdkResult.resultCode == 0x2ee0) {
                        result = -11;
                    } else if (sdkResult.resultCode == 0x2af8) {
                        result = -12;
                    }
         
                    if (sdkResult.serverErrorCode == 0x2ee1) {
                        result = -3;
                    } else if (sdkResult.serverErrorCode < 0) {
                        result = (int) sdkResult.serverErrorCode;
                    }
             
                    RLog.e("HTTP ERROR [" + sdkResult.httpStatusCode + " : "
                            + sdkResult.serverErrorMsg + "]", TAG);
                    // A final copy is needed because result is reassigned above and the Runnable
                    // must capture an effectively final value.
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse error =
                                    Utils.getError(finalResult, null);
                            error.setRequestToken(requestToken);
                            mContentListListener.onError(error);
                        }
                    });

                }
            } else {
                switch (token) {
                    case TOKEN_GET_SHARED_INFO_LIST:
                        GetSharedContentsListResponse listResponse =
                                (GetSharedContentsListResponse) response;
                        // The cast expects a GetSharedContentsListResponse for this token; any
                        // other type throws ClassCastException before anything is posted.
                        mList = listResponse.list;
                        // Declared final and assigned exactly once in each branch so the posted
                        // Runnables can capture it. It is null when the server list is null or
                        // empty.
                        final ArrayList<ReceivedContentTokenMeta> contentsTokenMetaList;
                        String timestamp = null;
                        if (mList != null && mList.size() > 0) {
                            contentsTokenMetaList =
                                    new ArrayList<ReceivedContentTokenMeta>();
                            // Only type, contents_token and expired_time are copied, in the order
                            // of the server list.
                            for (ContentsTokenMeta meta : mList) {
                                ReceivedContentTokenMeta contentTokenMeta =
                                        new ReceivedContentTokenMeta();
                                contentTokenMeta.type = meta.type;
                                contentTokenMeta.contents_token = meta.contents_token;
                                contentTokenMeta.expired_time = meta.expired_time;
                                contentsTokenMetaList.add(contentTokenMeta);
                            }
                            // the last token's leading part (without its 7-char suffix) is the new timestamp
                            String contents_token =
                                    mList.get(mList.size() - 1).contents_token;
                            // A null or empty last token leaves timestamp null. For a 20-character
                            // token, the first 13 characters become the timestamp. A token shorter
                            // than 7 characters throws StringIndexOutOfBoundsException inside
                            // onResponse.
                            if (!TextUtils.isEmpty(contents_token)) {
                                timestamp =
                                        contents_token.substring(0, contents_token.length() - 7);
                                RLog.v("New noti timestamp for fetching list = " + timestamp, TAG);
                            }
                        } else {
                            timestamp = null;
                            contentsTokenMetaList = null;
                        }
                        // A null timestamp is reported as lastTimeStamp 0. With an empty list the
                        // received contents are null; with a non-empty list whose last token is
                        // empty they are the converted list.
                        if (timestamp == null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ContentsInfoResponse contentsInfoResponse = new ContentsInfoResponse();
                                    contentsInfoResponse.setLastTimeStamp((long) 0) ;
                                    contentsInfoResponse.setReceivedContents(contentsTokenMetaList);
                                    mContentListListener.onSuccess(contentsInfoResponse);
                                }
                            });

                        } else {
                            final String finalTimestamp = timestamp;
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ContentsInfoResponse contentsInfoResponse = new ContentsInfoResponse();
                                    // The string is parsed only when the posted task runs, so a
                                    // non-numeric prefix throws NumberFormatException there rather
                                    // than in onResponse.
                                    contentsInfoResponse.setLastTimeStamp(Long.valueOf(finalTimestamp));
                                    contentsInfoResponse.setReceivedContents(contentsTokenMetaList);
                                    mContentListListener.onSuccess(contentsInfoResponse);
                                }
                            });
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Copies the group id, request token and timestamp out of the request; start() and the error
     * callbacks use only these copies.
     */
    public GetContentsListTransaction(Context context, ContentListRequest request,
            ContentsInfoListener listener) {
        super(context);
        mContentListRequest = request;
        mGroupId = mContentListRequest.getGroupId();
        requestToken = mContentListRequest.getRequestToken();
        mContentListListener = listener;
        mTimeStamp = mContentListRequest.getTimestamp();

    }

    @Override
    public void start() {
        RLog.v(" timestamp = " + mTimeStamp, TAG);

        // mTimeStamp and mGroupId are sent as given. A zero timestamp is not replaced here, unlike
        // in the change transaction.
        ShareManager
                .getSharedContentsList(
                        CommonApplication.getSsfClient(null),
                        TOKEN_GET_SHARED_INFO_LIST,
                        mSsfListener,
                        mTimeStamp,
                        mGroupId,
                        mConnectionTimeout);

    }

    /**
     * Maps the single list token to its label; any other value returns the empty string.
     */
    public String token2str(int token) {
        String tokenStr = "";
        switch (token) {
            case TOKEN_GET_SHARED_INFO_LIST:
                tokenStr = "TOKEN_GET_SHARED_INFO_LIST";
                break;
        }
        return tokenStr;
    }
}
