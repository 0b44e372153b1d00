/*
 * Asks the server to create or refresh a folder share for a content token, then records the
 * returned folder token in the local group table before reporting to the listener. start sends an
 * asynchronous request whose listener checks the HTTP status and maps failures to negative error
 * codes. On success, QueryHandler chains a query, then either an update or an insert, keyed by the
 * content token. The server response rides along as the cookie, so each stage can build the final
 * ShareResponse. updateFolderToken does a synchronous version of the same refresh, keyed by group
 * id.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareUrlItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsRequest;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsResponse;
import com.samsung.android.sdk.ssf.share.io.URLDetail;

import java.util.concurrent.ExecutionException;

public class GetFolderTokenUrlTransaction extends Transaction {
    /**
     * One timeout setting shared by the asynchronous request in start and the synchronous one in
     * updateFolderToken.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000,2,2);

    protected static final String TAG = GetFolderTokenUrlTransaction.class.getSimpleName();
    /**
     * Request id for the server call; onResponse only acts on this id and ignores any other.
     */
    protected final static int TOKEN_GET_SHARED_CONTENT = 1;
    protected final static int TOKEN_INSERT_CONTENTS = 2;
    protected final static int TOKEN_INSERT_MEDIA = 3;
    /**
     * Tokens 4 to 6 tag the local database steps, so QueryHandler's completion callbacks can tell
     * which step finished.
     */
    private final static int TOKEN_INSERT_FOLDER = 4;
    private final static int TOKEN_CHECK_FOLDER = 5;
    private final static int TOKEN_UPDATE_FOLDER = 6;

    private final ShareListener mContentInfoListener;
    /**
     * Key for both the server request and the local row lookup; every error response is stamped
     * with it so the caller can match it.
     */
    private String mContentToken;
    /**
     * Set only when an existing group row is found in onQueryComplete; both success paths copy it
     * into the response.
     */
    private String mGroupid;
    private String[] mUrlIds;
    /**
     * Runs the query, update and insert steps that follow a successful server reply.
     */
    private QueryHandler mQueryHandler;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int requestId, final Object response, SsfResult ssfResult, Object userData) {
            // Any status other than 200 counts as failure; resultCode and serverErrorCode then
            // choose the code handed to Utils.getError.
            if (ssfResult.httpStatusCode != 200) {
                int result = -1;
                // Result codes 0, 11001 and 11002 map straight to -1, -2 and -10, without looking
                // at serverErrorCode.
                if (ssfResult.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(-1, null);
                            errorResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errorResponse);
                        }
                    });
                } else if (ssfResult.resultCode == 11001) {
                    RLog.e(RShare.result2str(-2), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(-2, null);
                            errorResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errorResponse);
                        }
                    });
                } else if (ssfResult.resultCode == 11002) {
                    RLog.e(new Throwable("no connection or socket error"), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(-10, null);
                            errorResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errorResponse);
                        }
                    });
                } else {
                    //HTTP Error
                    if (ssfResult.resultCode == 12000) {
                        result = -11;
                    } else if (ssfResult.resultCode == 11000) {
                        result = -12;
                    }

                    // Server code 12001 becomes -3, and any negative server code passes through
                    // unchanged. For example, resultCode 12000 with serverErrorCode -7 gives -7,
                    // and with serverErrorCode 0 gives -11.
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
                            mContentInfoListener.onError(errorResponse);
                        }
                    });
                }
            } else {
                switch (requestId) {
                    case TOKEN_GET_SHARED_CONTENT:
                        final CreateFolderShareItemsResponse shareResponse = (CreateFolderShareItemsResponse) response;
                        // A 200 reply without a folder token is reported as error -101, and
                        // nothing is written locally.
                        if (shareResponse.folder_token == null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    EnhancedShareErrorResponse errorResponse = Utils.getError(-101, "no such ContentToken at server");
                                    errorResponse.setContentToken(mContentToken);
                                    mContentInfoListener.onError(errorResponse);
                                }
                            });
                        } else {
                            // Builds CONTENT_URI/contents_token/<token>, so the query selects rows
                            // by content token. The same path is reused for the update.
                            Uri rshareGroupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "contents_token");
                            Uri updateUri = Uri.withAppendedPath(rshareGroupUri, mContentToken);
                            // Passes the server response as the cookie, because the later stages
                            // need its folder token, URLs and expiry times.
                            mQueryHandler.startQuery(TOKEN_CHECK_FOLDER, shareResponse, updateUri, null, null, null, null);
                        }
                        break;
                }

            }
        }

        @Override
        public void onProgress(int requestId, int percentage, Object response) {

        }
    };

    /**
     * constructor
     */
    public GetFolderTokenUrlTransaction() {
        super(null);
        mContentInfoListener = null;
    }
    /**
     * constructor
     */
    public GetFolderTokenUrlTransaction(Context context, String contenttoken, final ShareListener listener, boolean lastcall,String[] urlList) {
        super(context);
        mContentInfoListener = listener;
        mContentToken = contenttoken;
        mUrlIds = urlList;
        // The resolver comes from the given context, but the looper is the main looper of
        // CommonApplication's context.
        mQueryHandler =  new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
    }

    @Override
    public void start() {
        // With a null token, nothing is sent and the listener is never called.
        if ((mContentToken != null)) {
            CreateFolderShareItemsRequest requestBody = new CreateFolderShareItemsRequest();
            requestBody.url_ids = mUrlIds;
            // Passes true for the boolean flag, whereas GetFolderWebUrlTransaction passes false
            // for the same parameter.
            ShareManager.createFolderShareItem(CommonApplication.getSsfClient(null), TOKEN_GET_SHARED_CONTENT, mSsfListener, mContentToken, true, requestBody, mConnectionTimeout);
            RLog.i("mContentToken  is : " + mContentToken, TAG);
        }
    }

    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("## on onQueryComplete", TAG);

            switch (token) {
                case TOKEN_CHECK_FOLDER:
                    // A matching row means the group already exists: its group_id is kept and its
                    // folder_token is updated. With no row, a new row is inserted.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mGroupid = cursor.getString(cursor.getColumnIndex("group_id"));
                        // The cursor is closed before the next step starts, because only group_id
                        // is needed from it.
                        cursor.close();
                        CreateFolderShareItemsResponse shareResponse1 = (CreateFolderShareItemsResponse) cookie;
                        ContentValues insertValues1 = new ContentValues();
                        insertValues1.put("folder_token", shareResponse1.folder_token);

                        Uri rshareGroupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "contents_token");
                        Uri updateUri = Uri.withAppendedPath(rshareGroupUri, mContentToken);
                        // Forwards the original cookie, so onUpdateComplete still receives the
                        // server response.
                        mQueryHandler.startUpdate(TOKEN_UPDATE_FOLDER, cookie, updateUri, insertValues1, null, null);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        CreateFolderShareItemsResponse shareResponse = (CreateFolderShareItemsResponse) cookie;
                        ContentValues insertValues = new ContentValues();
                        insertValues.put("folder_token", shareResponse.folder_token);

                        // Stores the content token with the folder token, so a later check for
                        // this token finds the row and takes the update path.
                        insertValues.put("contents_token", mContentToken);
                        Uri uri = RShare.GroupInfo.CONTENT_URI;
                        mQueryHandler.startInsert(TOKEN_INSERT_FOLDER, shareResponse, uri, insertValues);
                    }
                    break;
                default:
                    break;
            }
        }
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            switch (token) {
                case TOKEN_UPDATE_FOLDER:
                    // Zero updated rows is reported as error -1; one or more counts as success.
                    if (result > 0) {
                        final CreateFolderShareItemsResponse response1 = (CreateFolderShareItemsResponse) cookie;
                        RLog.i("Update completed Successfully row count: " + response1, TAG);
                        ShareUrlItem[] urlList1 = null;
                        if (response1.urls != null) {
                            // Each URLDetail is copied into a ShareUrlItem at the same index. If
                            // urls is null, the response carries a null URL array instead of an
                            // empty one.
                            urlList1 = new ShareUrlItem[response1.urls.length];

                            int index = 0;

                            for (URLDetail url : response1.urls) {

                                ShareUrlItem item = new ShareUrlItem();

                                item.setExpiredTime(url.expired_time);
                                item.setId(url.id);
                                item.setUrl(url.url);

                                urlList1[index++] = item;
                            }
                        }
                        // A final copy is needed so the anonymous Runnable can capture the array.
                        final ShareUrlItem[] finalUrls1 = urlList1;

                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse response2 = new ShareResponse();
                                response2.setFolderToken(response1.folder_token);
                                response2.setUrls(finalUrls1);
                                response2.setGroupId(mGroupid);
                                response2.setContentTokenExpiryTime(response1.content_token_expired_time);
                                response2.setFolderTokenExpiryTime(response1.folder_token_expired_time);
                                // The listener gets the folder token, URLs, group id and both
                                // expiry times from the server response.
                                mContentInfoListener.onSuccess(response2);
                            }
                        });
                    } else {
                        RLog.i("Couldnot update, total row count :" + result, TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                EnhancedShareErrorResponse errorResponse = Utils.getError(-1, null);
                                errorResponse.setContentToken(mContentToken);
                                mContentInfoListener.onError(errorResponse);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            switch (token) {
                case TOKEN_INSERT_FOLDER:
                    if (uri != null) {
                        final CreateFolderShareItemsResponse response1 = (CreateFolderShareItemsResponse) cookie;
                        RLog.i("Insertion completed Successfully" + response1, TAG);
                        ShareUrlItem[] urlList2 = null;

                        if (response1.urls != null) {
                            urlList2 = new ShareUrlItem[response1.urls.length];

                            int index = 0;

                            for (URLDetail url : response1.urls) {

                                ShareUrlItem item = new ShareUrlItem();

                                item.setExpiredTime(url.expired_time);
                                item.setId(url.id);
                                item.setUrl(url.url);

                                urlList2[index++] = item;
                            }
                        }
                        final ShareUrlItem[] finalUrls2 = urlList2;

                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse response2 = new ShareResponse();
                                response2.setFolderToken(response1.folder_token);
                                response2.setUrls(finalUrls2);
                                // On this path mGroupid is not assigned by the query step, so the
                                // response carries whatever value the field already holds.
                                response2.setGroupId(mGroupid);
                                response2.setContentTokenExpiryTime(response1.content_token_expired_time);
                                response2.setFolderTokenExpiryTime(response1.folder_token_expired_time);
                                mContentInfoListener.onSuccess(response2);
                            }
                        });
                    } else {
                        // A failed insert is reported as error -1, with the content token
                        // attached.
                        RLog.i("Couldn't insert", TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                EnhancedShareErrorResponse errorResponse = Utils.getError(-1, null);
                                errorResponse.setContentToken(mContentToken);
                                mContentInfoListener.onError(errorResponse);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gives a readable name for tokens 1 to 3 and an empty string for any other value, including
     * the database tokens 4 to 6.
     */
    public String token2str(int token) {
        String data = "";
        switch (token) {
            case TOKEN_GET_SHARED_CONTENT:
                data = "TOKEN_GET_SHARED_CONTENT";
                break;
            case TOKEN_INSERT_CONTENTS:
                data = "TOKEN_INSERT_CONTENTS";
                break;
            case TOKEN_INSERT_MEDIA:
                data = "TOKEN_INSERT_MEDIA";
                break;
        }
        return data;
    }

    /**
     * Finds the group row by group id, requests a folder token for its content token through the
     * synchronous ShareManager call, and writes the token back. It returns true whenever the
     * server call returns a response. It returns false when no row or no content token is found,
     * or when the call fails with ExecutionException. InterruptedException propagates to the
     * caller.
     */
    public boolean updateFolderToken(String groupid) throws InterruptedException {
        Uri rshareGroupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        Uri updateUri = Uri.withAppendedPath(rshareGroupUri, groupid);
        // Uses the database handler directly on the calling thread instead of QueryHandler, so the
        // method's result can depend on the lookup.
        Cursor c = RShareApplication.getRShareDbHandler().query(updateUri, null, null, null, null);
        boolean result = false;
        String contenttoken=null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // getColumnIndexOrThrow throws if the column is absent, unlike the getColumnIndex call
            // in onQueryComplete.
            contenttoken = c.getString(c.getColumnIndexOrThrow("contents_token"));
        }
        if (c != null) {
            c.close();
        }
        if (contenttoken != null) {

            CreateFolderShareItemsResponse shareResponse = null;
            try {
                CreateFolderShareItemsRequest requestBody = new CreateFolderShareItemsRequest();
                requestBody.url_ids = mUrlIds;
                shareResponse = ShareManager.createFolderShareItemSync(CommonApplication.getSsfClient(null), TOKEN_GET_SHARED_CONTENT, contenttoken,  true, requestBody, mConnectionTimeout);
            } catch (ExecutionException e1) {
                // The failure is only printed; shareResponse stays null, so the method returns
                // false.
                e1.printStackTrace();
            }

            if (shareResponse != null) {
                // True is set before the folder token is checked, so a response without a folder
                // token still returns true but writes nothing.
                result = true;
                if (shareResponse.folder_token != null) {
                    Uri rshareGroupUri1 = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
                    Uri rupdateUri = Uri.withAppendedPath(rshareGroupUri1, groupid);
                    ContentValues insertValues1 = new ContentValues();
                    insertValues1.put("folder_token", shareResponse.folder_token);
                    RShareApplication.getRShareDbHandler().update(rupdateUri, insertValues1, null, null);
                    // The refresh time is recorded only when a folder token was actually written.
                    EPref.putLong("last_folder_token_refresh_time",System.currentTimeMillis());
                }
            }
        }
        return result;
    }

}
