/*
 * Looks up shared-content info for one content token on the server, stores the returned group id
 * and first content's original URL in the local group-info provider, and reports both to a
 * ShareListener. start() sends the network request, and mSsfListener receives the reply. On
 * failure the listener maps the result to a share error code. On success it starts an async query
 * by contents token, and QueryHandler then updates the matching row or inserts a new one. Every
 * listener callback, success or error, is posted through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import java.util.ArrayList;

public class GetFolderOrsTransaction extends Transaction {
    protected static final String TAG = GetFolderOrsTransaction.class
            .getSimpleName();
    private ShareListener mListener;
    private String mContentToken;
    private  int mContentCount;
    private int mContentStart = 1;
    /**
     * Tokens tag each async request so the completion callbacks can tell which operation finished;
     * the SSF listener and QueryHandler switch on them.
     */
    private static final int TOKEN_CHECK_FOLDER = 5;
    private static final int TOKEN_INSERT_FOLDER = 4;
    protected static final int TOKEN_GET_SHARED_CONTENT = 1;
    protected static final int TOKEN_INSERT_CONTENTS = 2;
    protected static final int TOKEN_INSERT_MEDIA = 3;
    private static final int TOKEN_UPDATE_FOLDER = 6;
    private static final String[] CONTENT_TOKEN_PROJECTION = new String[]{
            "folder_token",
            "group_id",
            "public_url"
    };
    private ArrayList<String> mAppList = new ArrayList<String>();

    /**
     * Timeout settings passed with every getSharedContentsInfo request issued by start().
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(
            30000, 2, 2.0F);
    /**
     * Built in the constructor with the application's main looper; it chains the check query into
     * an update or an insert.
     */
    private QueryHandler mQueryHandler;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int token, int progress, Object userData) {

        }

        @Override
        public void onResponse(int token, Object cookie, SsfResult result, Object userData) {
            // Any status other than 200 is an error, and resultCode picks the category: 0 gives
            // -1, 11001 gives -2, and 11002 gives -10; all other codes fall through to the mapping
            // below.
            if (result.httpStatusCode != 200) {
                int rsCode = -1;
                if (result.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {

                            EnhancedShareErrorResponse resp = Utils.getError(-1, null);
                            resp.setContentToken(mContentToken);
                            mListener.onError(resp);

                        }
                    });
                } else if (result.resultCode == 11001) {
                    RLog.e(RShare.result2str(-2), TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {

                            EnhancedShareErrorResponse resp = Utils
                                    .getError(-2, null);
                            resp.setContentToken(mContentToken);
                            mListener.onError(resp);
                        }
                    });
                } else if (result.resultCode == 11002) {
                    // No connection or socket error
                    RLog.e(new Throwable("no connection or socket error"), TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {

                            EnhancedShareErrorResponse resp = Utils
                                    .getError(-10, null);
                            resp.setContentToken(mContentToken);
                            mListener.onError(resp);
                        }
                    });
                } else {
                    // Map SSF result codes and server error codes to share error codes
                    if (result.resultCode == 12000) {
                        rsCode = -11;
                    } else if (result.resultCode == 11000) {
                        rsCode = -12;
                    }

                    if (result.serverErrorCode == 12001L) {
                        rsCode = -3;
                    } else if (result.serverErrorCode < 0)

                    {
                        rsCode = (int) result.serverErrorCode;
                    }

                    // A final copy is needed so the anonymous Runnable can capture the computed
                    // code.
                    final int finalResult = rsCode;
                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : "
                            + result.serverErrorMsg + "]", TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {

                            EnhancedShareErrorResponse resp = Utils.getError(finalResult, null);
                            resp.setContentToken(mContentToken);
                            mListener.onError(resp);
                        }

                    });
                }

            } else {
                // Only the shared-content reply is handled here; a successful reply with any other
                // token is ignored.
                switch (token) {
                    case TOKEN_GET_SHARED_CONTENT:
                        final GetSharedContentsInfoResponse contents = (GetSharedContentsInfoResponse) cookie;
                        // A reply without to_multi is treated as an unknown content token and
                        // reported as -101; otherwise the local table is checked for an existing
                        // row.
                        if (contents.to_multi != null) {
                            // Builds GroupInfo.CONTENT_URI/contents_token/<token>; the server
                            // response is passed as the query cookie so the later update or insert
                            // can read it.
                            Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                                    "contents_token"), contents.contents_token);
                            mQueryHandler.startQuery(TOKEN_CHECK_FOLDER, contents,
                                    uri, null, null, null, null);
                        } else {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {

                                    EnhancedShareErrorResponse resp =
                                            Utils.getError(-101,
                                                    "No such content token at server");
                                    resp.setContentToken(mContentToken);
                                    mListener.onError(resp);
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
     * callingApp must be non-empty or an IllegalArgumentException is thrown; callingCid and the
     * token are stored without checks.
     */
    public GetFolderOrsTransaction(Context context, String ContentToken,
                                   ShareListener listener, String callingApp, String callingCid) {
        super(context);
        if (TextUtils.isEmpty(callingApp)) {
            throw new IllegalArgumentException("appid is null or empty");
        }
        mShareAppid = callingApp;
        mShareCid = callingCid;
        mListener = listener;
        mContentToken = ContentToken;
        // Uses the caller's ContentResolver but the application context's main looper.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
    }

    @Override
    public void start() {
        // With a null token nothing is sent and the listener is never called.
        if (mContentToken != null) {
            // Requests start at position 1 with mContentCount, which this class never assigns, so
            // it is sent as 0.
            ShareManager.getSharedContentsInfo(CommonApplication.getSsfClient(null),
                    mSsfListener, mContentStart, mContentCount, null, TOKEN_GET_SHARED_CONTENT, mContentToken,
                    null, false, mConnectionTimeout, "app");
            RLog.i("mContentToken  is : " + mContentToken, TAG);
        }
    }

    /**
     * Returns a name for the three network-related tokens and an empty string for any other value,
     * including the folder check, insert and update tokens.
     */
    public String token2str(int token) {
        String op = "";
        switch (token) {

            case TOKEN_GET_SHARED_CONTENT:
                op = "TOKEN_GET_SHARED_CONTENT";
                break;

            case TOKEN_INSERT_CONTENTS:
                op = "TOKEN_INSERT_CONTENTS";
                break;

            case TOKEN_INSERT_MEDIA:
                op = "TOKEN_INSERT_MEDIA";
                break;

            default:
                break;
        }
        return op;
    }

    /**
     * Receives completion callbacks for the provider operations started by this transaction and
     * turns the final one into a success callback.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }


        /**
         * A non-null URI counts as a successful insert; a null URI is only logged, and the
         * listener gets neither success nor error.
         */
        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            switch (token) {
                case TOKEN_INSERT_FOLDER:
                    if (uri != null) {
                        RLog.i("Insertion completed Successfully" + ((GetSharedContentsInfoResponse) cookie)
                                .toString(), TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse shareResposne = new ShareResponse();
                                shareResposne.setGroupId(((GetSharedContentsInfoResponse) cookie).to_multi);
                                // Expects contents to hold at least one entry; the first entry's
                                // original URL is the one reported.
                                shareResposne.setFolderOrsUrl(((GetSharedContentsInfoResponse) cookie).contents.get(0).getOriginal());
                                mListener.onSuccess(shareResposne);
                            }
                        });
                    } else {
                        RLog.i("Couldn't insert", TAG);
                    }
                    break;
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("## on onQueryComplete", TAG);
            switch (token) {
                // If a row already exists for the contents token, only ors_region_url and group_id
                // are updated. Otherwise a new row is inserted that also carries contents_token.
                case TOKEN_CHECK_FOLDER:

                    if (cursor != null && cursor.getCount() > 0) {
                        GetSharedContentsInfoResponse data = (GetSharedContentsInfoResponse) cookie;
                        ContentValues cv = new ContentValues();
                        cv.put("ors_region_url", data.contents.get(0).getOriginal());
                        cv.put("group_id", data.to_multi);
                        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                                "contents_token"), data.contents_token);
                        // The update URI is keyed by contents token, matching the query, and
                        // passes no selection, so the URI alone decides which rows change.
                        mQueryHandler.startUpdate(TOKEN_UPDATE_FOLDER, cookie, uri, cv, null, null);
                    } else {
                        GetSharedContentsInfoResponse resp = ((GetSharedContentsInfoResponse) cookie);
                        ContentValues contentValue = new ContentValues();
                        contentValue.put("group_id", resp.to_multi);
                        contentValue.put("contents_token", resp.contents_token);
                        contentValue.put("ors_region_url", resp.contents.get(0).getOriginal());
                        // Unlike the query and update, the insert URI is keyed by group_id
                        // (to_multi).
                        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                                "group_id"), resp.to_multi);
                        mQueryHandler.startInsert(TOKEN_INSERT_FOLDER, cookie, uri, contentValue);
                    }
                    break;
            }
            // The cursor is closed after every query callback, whatever the token, because nothing
            // keeps it afterwards.
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case TOKEN_UPDATE_FOLDER:
                    // result is the number of rows changed: more than zero reports success, while
                    // zero is only logged and the listener is not called.
                    if (result > 0) {
                        RLog.i("Update completed Successfully row count: " + ((GetSharedContentsInfoResponse) cookie)
                                .toString(), TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                // The response built here has the same shape as the one built
                                // after an insert, so callers cannot tell whether the row was new
                                // or updated.
                                ShareResponse shareListResponse = new ShareResponse();
                                shareListResponse.setGroupId(((GetSharedContentsInfoResponse) cookie).to_multi);
                                shareListResponse.setFolderOrsUrl(((GetSharedContentsInfoResponse) cookie).contents.get(0).getOriginal());
                                mListener.onSuccess(shareListResponse);
                            }
                        });
                    } else {
                        RLog.i("Couldnot update, total row count :" + result, TAG);
                    }
                    break;
            }
        }
    }
}
