/*
 * Fetches what has changed in one shared content since a timestamp and reports it to a
 * ContentsInfoListener. The constructor copies the content token and timestamp from the request.
 * start() fills in a missing timestamp from the token itself and sends one ShareManager request
 * tagged TOKEN_GET_UPDATED_SHARED_CONTENT. The server answer comes back through mSsfListener. It
 * either maps a failed HTTP status to an error code or converts the response with getResponse, and
 * in both cases hands the result to the listener through CommonApplication.post. Every error sent
 * to the listener carries mContentToken so the caller can match it to its request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.provider.MediaStore;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentChangeInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsChangeResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GetContentsChangeTransaction extends Transaction {

    protected static final String TAG = GetContentsChangeTransaction.class.getSimpleName();

    /**
     * Timestamp sent with the change request. When the request gives zero, start() derives it from
     * mContentToken before sending.
     */
    private long mTimeStamp;

    private ContentChangeInfoRequest mRequest;
    /**
     * Copied once in the constructor. start() sends it, and every error response posted from
     * onResponse is stamped with it.
     */
    private String mContentToken;

    private static final int TOKEN_FETCH_MEDIA_ID = 0x0001;
    protected static final int TOKEN_UPDATE_CONTENTS = 0x0002;
    private static final int TOKEN_UPDATE_MEDIA = 0x0003;
    /**
     * Request token passed to ShareManager in start(). A 200 response reaches onSuccess only when
     * it comes back with this token.
     */
    public static final int TOKEN_GET_UPDATED_SHARED_CONTENT = 0x0004;

    private final String[] MEDIA_PROJECTION = new String[] { MediaStore.Images.ImageColumns._ID };

    private final ContentsInfoListener mContentInfoListener;

    /**
     * Receives the server result for the request sent by start(). A non-200 HTTP status becomes
     * exactly one error posted to onError. A 200 status with TOKEN_GET_UPDATED_SHARED_CONTENT is
     * converted and posted to onSuccess, and a 200 status with any other token produces no
     * listener call.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int token, int current, Object userData) {
        }

        @Override
        public void onResponse(int token, Object response, SsfResult sdkResult,
                Object userData) {
            // result is only read by the last error branch; the three branches before it post
            // fixed codes of their own.
            int result;
            if (sdkResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                result = -1;
                // Result codes 0x0000, 0x2af9 and 0x2afa map straight to errors -1, -2 and -10.
                // The branches are exclusive, so each failed response posts only one error.
                if (sdkResult.resultCode == 0x0000) {
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse error =
                                    Utils.getError(-1, null);
                            error.setContentToken(mContentToken);
                            mContentInfoListener.onError(error);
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
                            mContentInfoListener.onError(error);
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
                            mContentInfoListener.onError(error);
                        }
                    });
                } else {
                    // Codes not matched above start at -1 and are refined in two steps. resultCode
                    // 0x2ee0 gives -11 and 0x2af8 gives -12, then the server error code may
                    // override that. For example, resultCode 0x2ee0 with serverErrorCode 0x2ee1
                    // ends as -3, and with serverErrorCode -7 ends as -7.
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
                    // Copied into a final local because result is reassigned above, and the
                    // anonymous Runnable can only capture effectively final variables.
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse error = Utils.getError(finalResult, null);
                            error.setContentToken(mContentToken);
                            mContentInfoListener.onError(error);
                        }
                    });
                }
            } else {
                switch (token) {
                    case TOKEN_GET_UPDATED_SHARED_CONTENT:
                        // The cast expects a GetSharedContentsChangeResponse for this token. Any
                        // other type throws ClassCastException here, before anything is posted.
                        final GetSharedContentsChangeResponse resp =
                                (GetSharedContentsChangeResponse) response;
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                // getResponse returns null for a null resp, so onSuccess can
                                // receive null.
                                mContentInfoListener.onSuccess(getResponse(resp));

                            }
                        });

                        break;
                    default:
                        break;
                }
            }
        }
    };

    public GetContentsChangeTransaction(Context context, ContentChangeInfoRequest request,
            ContentsInfoListener listener) {
        super(context);
        mRequest = request;
        mContentToken = mRequest.getContentToken();
        mContentInfoListener = listener;
        mTimeStamp = mRequest.getTimestamp();

    }

    /**
     * Copies the server change response field by field into the public ContentsInfoResponse.
     * updated_contents is read with no null check and must be non-null. updated_to_list is
     * optional, and when it is null the updated-to list is left unset. Items are inserted at index
     * i, which keeps server order provided getContentItems() starts empty.
     */
    private ContentsInfoResponse getResponse(
            com.samsung.android.sdk.ssf.share.io.GetSharedContentsChangeResponse response) {
        ContentsInfoResponse contentsInfoResponse = null;
        if (response == null) {
            return contentsInfoResponse;
        }
        contentsInfoResponse = new ContentsInfoResponse();

        for (int i = 0; i < response.updated_contents.size(); i++) {
            ContentItem item = new ContentItem();
            item.setbigThumbnail(response.updated_contents.get(i).big_thumbnaill);
            item.setContentType(response.updated_contents.get(i).content_type);
            item.setName(response.updated_contents.get(i).name);
            item.setOriginal(response.updated_contents.get(i).original);
            item.setSize(response.updated_contents.get(i).size);
            item.setThumbnail(response.updated_contents.get(i).thumbnail);
            item.setUpdateType(response.updated_contents.get(i).update_type);
            contentsInfoResponse.getContentItems().add(i, item);

        }
        contentsInfoResponse.setContentsToken(response.contents_token);
        contentsInfoResponse.setDescription(response.description);
        contentsInfoResponse.setExpiredTime(response.expired_time);
        contentsInfoResponse.setFromMsisdn(response.from_msisdn);
        if (response.updated_to_list != null) {
            ArrayList<ContentsInfoResponse.UpdateList> updatedTolist =
                    new ArrayList<ContentsInfoResponse.UpdateList>();
            for (GetSharedContentsChangeResponse.UpdateList updatedTo : response.updated_to_list) {
                ContentsInfoResponse.UpdateList entry =
                        new ContentsInfoResponse.UpdateList(updatedTo.msisdn, updatedTo.update_type,
                                updatedTo.updateer_msisdn);

                updatedTolist.add(entry);
            }
            contentsInfoResponse.setUpdatedToList(updatedTolist);
        }

        contentsInfoResponse.setType(response.type);
        contentsInfoResponse.setModifiedAfter(response.modified_after);

        return contentsInfoResponse;
    }

    /**
     * For a 20-character token whose first 13 characters are digits, those 13 digits become the
     * timestamp. A token shorter than 7 characters throws StringIndexOutOfBoundsException, and a
     * non-numeric prefix throws NumberFormatException; both happen before any request is sent. The
     * derived value is stored back in mTimeStamp.
     */
    @Override
    public void start() {
        // request server
        if (mTimeStamp == 0) {
            // the content token starts with the timestamp, followed by 7 more characters
            mTimeStamp =
                    Long.valueOf(mContentToken.substring(0, mContentToken.length()
                            - 7));
        }

        RLog.v("New noti timestamp = " + mTimeStamp, TAG);
        // Sends the request on the SSF client from CommonApplication. The answer arrives later in
        // mSsfListener, keyed by the request token given here.
        ShareManager.getSharedContentsChangeInfo(CommonApplication.getSsfClient(null),
                TOKEN_GET_UPDATED_SHARED_CONTENT, mContentToken, mSsfListener,
                mTimeStamp);
    }

    @Override
    public void cancel(int token) {

    }

    /**
     * Maps a request token constant to a fixed label; any value not listed returns the empty
     * string.
     */
    public String token2str(int token) {
        String tokenStr = "";
        switch (token) {
            case TOKEN_FETCH_MEDIA_ID:
                tokenStr = "TOKEN_FETCH_MEDIA_ID";
                break;
            case TOKEN_UPDATE_CONTENTS:
                tokenStr = "TOKEN_INSERT_CONTENTS";
                break;
            case TOKEN_UPDATE_MEDIA:
                tokenStr = "TOKEN_INSERT_MEDIA";
                break;
            case TOKEN_GET_UPDATED_SHARED_CONTENT:
                tokenStr = "TOKEN_GET_UPDATED_SHARED_CONTENT";
                break;
        }
        return tokenStr;
    }

}
