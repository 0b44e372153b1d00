/*
 * Creates a public share folder for a group and reports its folder token to a ShareListener.
 * start() inserts a media row. When that insert completes, QueryHandler sends a share request
 * through ShareManager with mSsfListener as the callback. A 200 reply to that request inserts a
 * group-info row holding group_id, folder_token, contents_token and ors_region_url, the row that
 * CloudContentsInfoTransaction.start later reads by group_id. When that insert completes,
 * onSuccess is called. The steps are chained through tokens 3, 4 and 5, so each runs only after
 * the one before it has succeeded, and the failures handled here end in mListener.onError with a
 * negative code.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreatePublicFolderTokenRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.GenerateShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;

import java.util.ArrayList;
import java.util.TimeZone;

public class CreatePublicFolderTransaction extends Transaction {
    protected static final String TAG = CreatePublicFolderTransaction.class.getSimpleName();
    /**
     * Request id for the share call; on a 200 reply mSsfListener acts only on this id.
     */
    private static final int TOKEN_SEND_SHARE_INFO = 4;
    protected static final int TOKEN_INSERT_MEDIA = 3;
    /**
     * Insert token for the group-info row; token2str has no name for it, so its log line shows an
     * empty name.
     */
    private static final int TOKEN_GROUP_ID_FOLDER_TOKEN = 5;

    private String mTzStr;
    private ShareListener mListener;
    private CreatePublicFolderTokenRequest mRequest;
    private String mGroupId;
    private GcmType mGcmPriority;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);
    private QueryHandler mQueryHandler;

    public CreatePublicFolderTransaction(Context context, CreatePublicFolderTokenRequest request, ShareListener listener) {
        super(context);
        mRequest = request;
        mListener = listener;
        // Passes the application's main looper to RQueryHandler rather than the looper of
        // whichever thread builds the transaction.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
        mGroupId = mRequest.getGroupID();
        mGcmPriority = mRequest.getGCMType();
    }

    @Override
    public void start() {
        // mTzStr is only logged; the share request reads the default time zone again when it is
        // built.
        mTzStr = TimeZone.getDefault().getID();

        RLog.i(String.format("tz = [%s]", mTzStr), TAG);

        ContentValues values = new ContentValues();
        // The current time in milliseconds fills contents_token for this local row; the server's
        // contents token is stored later in the group-info row.
        values.put("contents_token", System.currentTimeMillis());
        values.put("app", "folder");
        values.put("to_list", mGroupId);
        // The group id is passed as the cookie, but the token-3 completion reads mGroupId instead.
        mQueryHandler.startInsert(TOKEN_INSERT_MEDIA, mGroupId, RShare.Media.CONTENT_URI, values);
    }

    /**
     * Names tokens 3 and 4 for logging; any other token, including 5, yields an empty string.
     */
    public String token2str(int token) {
        String ret = "";
        switch (token) {
            case TOKEN_INSERT_MEDIA:
                ret = "TOKEN_INSERT_MEDIA";
                break;
            case TOKEN_SEND_SHARE_INFO:
                ret = "TOKEN_SEND_SHARE_INFO";
                break;
        }
        return ret;
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int reqId, final Object resp, SsfResult result, Object userData) {
            // Each non-200 outcome is posted to mListener.onError through CommonApplication.post:
            // resultCode 0 gives -1, 11001 gives -2 and 11002 gives -10.
            if (result.httpStatusCode != 200) {
                int errorCode = -1;
                if (result.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(-1, null));
                        }
                    });
                } else if (result.resultCode == 11001) {
                    RLog.e(RShare.result2str(-2), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(-2, null));
                        }
                    });
                } else if (result.resultCode == 11002) {
                    RLog.e(new Throwable("no connection or socket error"), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(-10, null));
                        }
                    });
                } else {
                    // resultCode 12000 gives -11 and 11000 gives -12, and the server code can then
                    // override either: 12001 gives -3, and any negative server code is used as is.
                    // So resultCode 12000 with server code 0 yields -11, but with server code -7
                    // it yields -7.
                    if (result.resultCode == 12000) {
                        errorCode = -11;
                    } else if (result.resultCode == 11000) {
                        errorCode = -12;
                    }
                    if (result.serverErrorCode == 12001) {
                        errorCode = -3;
                    } else if (result.serverErrorCode < 0) {
                        errorCode = (int) result.serverErrorCode;
                    }

                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
                    // Copied into a final local so the posted runnable can read it.
                    final int finalResult = errorCode;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalResult, null));
                        }
                    });
                }
            } else {
                // A 200 reply is acted on only for request 4 with a ShareContentsResponse body.
                switch (reqId) {
                    case TOKEN_SEND_SHARE_INFO:
                        if (resp instanceof ShareContentsResponse) {
                            ShareContentsResponse res = (ShareContentsResponse) resp;

                            ContentValues values = new ContentValues();
                            values.put("group_id", mGroupId);
                            values.put("folder_token", res.folder_token);
                            values.put("contents_token", res.contents_token);
                            // Stores the ors URL as it is at this moment;
                            // CloudContentsInfoTransaction reads it back together with the folder
                            // token.
                            values.put("ors_region_url", EasySignUpInterface.getUrl(mContext, "ors"));
                            // The whole response is passed as the cookie so the token-5 completion
                            // can build the ShareResponse from it.
                            mQueryHandler.startInsert(TOKEN_GROUP_ID_FOLDER_TOKEN, res, RShare.GroupInfo.CONTENT_URI, values);
                        }
                        break;
                }
            }
        }

        @Override
        public void onProgress(int reqId, int itemSent, Object userData) {
        }
    };

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            switch (token) {
                case TOKEN_INSERT_MEDIA:
                    // A null uri means the media insert failed, and the share request is then not
                    // sent.
                    if (uri == null) {
                        RLog.e("insert failed", TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(Utils.getError(-1, null));
                            }
                        });
                    } else {
                        ArrayList<ContentForShare> contentList = new ArrayList<>();
                        ContentForShare content;
                        // Only the first requested content is shared, typed image/jpeg. With no
                        // contents, the ors URL is sent as a folderURL entry instead.
                        if( (mRequest.getContents() != null && !mRequest.getContents().isEmpty())) {
                            content = new ContentForShare(mRequest.getContents().get(0).remoteUri, "image/jpeg");
                        } else {
                            content = new ContentForShare(EasySignUpInterface.getUrl(mContext, "ors"), "folderURL");
                        }
                        contentList.add(content);

                        // The group id and the value 2 are passed as given; the other arguments
                        // are null.
                        ShareContentsRequest shareContentRequest = new ShareContentsRequest(null, null, contentList, null, mGroupId,
                                2, null);

                        GenerateShareContentsRequest rq = new GenerateShareContentsRequest();
                        rq.setSsfClient(CommonApplication.getSsfClient(null));
                        // The reply arrives in mSsfListener with reqId 4, the only id it handles.
                        rq.setReqId(TOKEN_SEND_SHARE_INFO);
                        rq.setCallback(mSsfListener);
                        rq.setBody(shareContentRequest);
                        rq.setUserData(null);
                        rq.setTimeZone(TimeZone.getDefault().getID());
                        rq.setSendPush(true);
                        rq.setTag(TOKEN_SEND_SHARE_INFO);
                        // The GCM type taken from the request is sent in its string form.
                        rq.setGcmType(mGcmPriority.toString());
                        rq.setTimeout(mConnectionTimeout);
                        rq.setSilencePush(false);
                        ShareManager.shareContents(rq);
                    }
                    break;

                case TOKEN_GROUP_ID_FOLDER_TOKEN:
                    // The cookie is the ShareContentsResponse passed along with the token-5
                    // insert.
                    ShareContentsResponse res = (ShareContentsResponse) cookie;
                    ShareResponse response = new ShareResponse();
                    // The response is built before the uri check but is delivered only when the
                    // insert succeeded.
                    response.initCreatePublicFolderTokenResponse(res.folder_token, res.getContentToken(), res.expired_time);
                    // Called directly on the handler's thread, not through CommonApplication.post.
                    if (uri == null) {
                        RLog.e("insert failed", TAG);
                        mListener.onError(Utils.getError(-1, null));
                        break;
                    }
                    // onSuccess fires only after the folder token row has been stored, so a later
                    // lookup by this group id has a row to read.
                    mListener.onSuccess(response);

                    RLog.i("Folder token inserted in db", TAG);
                    break;
            }
        }
    }
}
