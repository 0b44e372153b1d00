/*
 * Requests the information of one shared content, identified by either a content token or a share
 * code, and reports it to a ContentsInfoListener. The constructor copies the paging range, request
 * type and recipient-list flag from the request. start() picks the identifier and sends one
 * ShareManager call tagged TOKEN_GET_SHARED_CONTENT with a fixed ConnectTimeout. mSsfListener
 * either maps a failed HTTP status to an error code or converts a successful answer with
 * ContentsInfoResponse.convertToResponse, and delivers either result through
 * CommonApplication.post. Errors carry both the content token and the share code taken from the
 * request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GetContentsInformationTransaction extends Transaction {

    protected static final String TAG = GetContentsInformationTransaction.class.getSimpleName();

    private long mLastNotiTimestamp;

    private ContentInfoRequest mRequest;
    private String mContentToken;

    /**
     * Request token used by start(). A 200 response turns into a success callback only when it
     * comes back with this token.
     */
    protected static final int TOKEN_GET_SHARED_CONTENT = 0x0001;
    protected static final int TOKEN_INSERT_CONTENTS = 0x0002;
    protected static final int TOKEN_INSERT_MEDIA = 0x0003;

    private String mShareCode;
    private String mRequestType;
    private ArrayList<String> mAppList;
    private int mContentStart;
    private int mContentCount;
    private boolean mToListReq;

    private final ContentsInfoListener mContentsInfoListener;

    /**
     * Timeout settings passed unchanged to both getSharedContentsInfo calls in start().
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);

    /**
     * Handles the server answer for start(). Three result codes post fixed errors, other failures
     * post a code computed from resultCode and serverErrorCode, and a 200 response with
     * TOKEN_GET_SHARED_CONTENT posts a success.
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
                // Result codes 0x0000, 0x2af9 and 0x2afa give errors -1, -2 and -10, and only the
                // first matching branch posts. When the content token route was used, the share
                // code set on the error may be null.
                if (sdkResult.resultCode == 0x0000) {
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse error =
                                    Utils.getError(-1, null);
                            error.setContentToken(mContentToken);
                            error.setShareCode(mShareCode);
                            mContentsInfoListener.onError(error);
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
                            error.setContentToken(mContentToken);
                            error.setShareCode(mShareCode);
                            mContentsInfoListener.onError(error);
                        }
                    });
                } else if (sdkResult.resultCode == 0x2afa) {
                    RLog.e(new Throwable("no connection or socket error"), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse error =
                                    Utils.getError(-10, null);
                            error.setContentToken(mContentToken);
                            error.setShareCode(mShareCode);
                            mContentsInfoListener.onError(error);
                        }
                    });

                } else {
                    // resultCode 0x2af8 with serverErrorCode 0 ends as -12. The same resultCode
                    // with serverErrorCode 0x2ee1 ends as -3, because the server check runs
                    // afterwards and overrides it. An unlisted resultCode with a non-negative
                    // server code other than 0x2ee1 stays -1.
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
                            error.setContentToken(mContentToken);
                            error.setShareCode(mShareCode);
                            mContentsInfoListener.onError(error);
                        }
                    });

                }
            } else {
                switch (token) {
                    case TOKEN_GET_SHARED_CONTENT:

                        // The cast expects a GetSharedContentsInfoResponse for this token; any
                        // other type throws ClassCastException before anything is posted.
                        final GetSharedContentsInfoResponse resp =
                                (GetSharedContentsInfoResponse) response;
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                // Conversion happens inside the posted task, so it runs when
                                // CommonApplication executes the task, not during onResponse.
                                mContentsInfoListener.onSuccess(
                                        ContentsInfoResponse.convertToResponse(resp));

                            }
                        });

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Reads every value start() needs from the request once, so start() works only from these
     * copies.
     */
    public GetContentsInformationTransaction(Context context, ContentInfoRequest request,
            ContentsInfoListener listener) {
        super(context);
        mRequest = request;
        mRequestType = mRequest.getRequestType();
        mShareCode = mRequest.getShareCode();
        mShareCode = mRequest.getShareCode();
        mContentsInfoListener = listener;
        mContentToken = mRequest.getContentToken();
        mContentStart = mRequest.getContentStart();
        mContentCount = mRequest.getContentCount();
        mToListReq = mRequest.isRecepientListRequired();
        mAppList = new ArrayList<String>();

    }

    /**
     * Only logs the stored notification timestamp, read with a default of 0; the value does not
     * affect the request.
     */
    @Override
    public void start() {
        RLog.v("Last noti timestamp = " + RSetting.Global.getLong(mContext.getContentResolver(),
                "setting_noti_timestamp", 0), TAG);

        // A non-null content token takes precedence, and the share code is then sent as null. The
        // share code is used only when the content token is null.
        if (mContentToken != null) {
            ShareManager.getSharedContentsInfo(CommonApplication.getSsfClient(null),
                    mSsfListener, mContentStart, mContentCount, null, TOKEN_GET_SHARED_CONTENT,
                    mContentToken, null, mToListReq, mConnectionTimeout, mRequestType);
        } else if (mShareCode != null) {
            ShareManager.getSharedContentsInfo(CommonApplication.getSsfClient(null),
                    mSsfListener, mContentStart, mContentCount, null, TOKEN_GET_SHARED_CONTENT,
                    null, mShareCode, mToListReq, mConnectionTimeout, mRequestType);
        } else {
            // Thrown synchronously from start(), so when neither identifier is set no request is
            // sent and no listener callback happens.
            throw new IllegalArgumentException("mContentToken and mShareCode are null both");
        }
    }

    @Override
    public void cancel(int token) {

    }

    /**
     * Maps a request token constant to a fixed label; any unlisted value returns the empty string.
     */
    public String token2str(int token) {
        String tokenStr = "";
        switch (token) {
            case TOKEN_GET_SHARED_CONTENT:
                tokenStr = "TOKEN_GET_SHARED_CONTENT";
                break;
            case TOKEN_INSERT_CONTENTS:
                tokenStr = "TOKEN_INSERT_CONTENTS";
                break;
            case TOKEN_INSERT_MEDIA:
                tokenStr = "TOKEN_INSERT_MEDIA";
                break;
        }
        return tokenStr;
    }
}
