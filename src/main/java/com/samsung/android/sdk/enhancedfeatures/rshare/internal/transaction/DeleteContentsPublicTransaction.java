/*
 * Deletes a list of paths from the server one at a time for a group, then reports the deleted
 * paths to the ShareListener. start() checks the input and queries the local group table
 * asynchronously for the group's folder token and region URL. onQueryComplete sends the first
 * delete through FileManager.deleteFile. Each successful response records the path and may restore
 * the cached quota. Before the second delete, the folder token is read again from the database
 * once; after that, later deletes are sent straight through mHandler. When the list is empty,
 * onSuccess is posted. Errors go through stop(), where mStopped lets only the first error reach
 * the listener. pathToBeDeleted and mDeletePathsList are the state shared along this chain.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeleteContentsRequestPublicMode;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;

import java.util.ArrayList;
import java.util.Locale;

public class DeleteContentsPublicTransaction extends Transaction {
    private static final String TAG = DeleteContentsPublicTransaction.class.getSimpleName();
    /**
     * Request id of each delete call; TOKEN_NEXT_PATH_DELETE is a message code for mHandler, not a
     * request id.
     */
    private static final int TOKEN_DELETE_FILE = 1;
    private static final int TOKEN_NEXT_PATH_DELETE = 2;
    /**
     * The two query tokens tell onQueryComplete whether this is the first lookup, which needs both
     * columns and sends a delete directly, or the one-time refresh, which reads only the folder
     * token.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;
    private static final int TOKEN_GET_FOLDER_TOKEN_AGAIN = 103;

    private static final String[] GROUP_PROJECTION = new String[] {
            "folder_token", "ors_region_url" };

    private QueryHandler mQueryHandler;
    /**
     * Path of the delete currently in flight; it is set when removed from the list and read back
     * in onResponse to record it.
     */
    private String pathToBeDeleted;

    private String mGroupID;
    private String mFolderToken;
    private String mOrsRegionUrl;

    /**
     * Paths still to delete; each send removes the head entry, so size() is the number not yet
     * sent.
     */
    protected ArrayList<String> mDeletePathsList;
    /**
     * Created on the first successful delete; if it stays null, no onSuccess is posted.
     */
    protected ArrayList<String> mDeleteReturnPathsList;

    ShareListener mResListener = null;
    private DeleteContentsRequestPublicMode mRequest;
    private int mDeletedCount = 0;
    private String mDeletePath;
    private DeleteContentsRequestPublicMode.PushType mPushType = DeleteContentsRequestPublicMode.PushType.EVERYTIME;
    /**
     * Set by the first stop() call; after that, further errors and later no-connection results are
     * only logged.
     */
    private boolean mStopped = false;
    /**
     * Becomes true after the one refresh query, so later deletes skip the database.
     */
    private boolean isFolderTokenReset = false;

    public DeleteContentsPublicTransaction(Context context,
            DeleteContentsRequestPublicMode request, ShareListener listener) {
        super(context);
        mRequest = request;
        mDeletePathsList = request.getDeletePaths();
        mGroupID = request.getGroupId();
        mResListener = listener;
        mDeletePath = request.getDeletePath();
        // Query results are handled on the application's main looper.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication
                .getContext().getMainLooper());
        mPushType = request.getPushType();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * transaction.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TOKEN_NEXT_PATH_DELETE:
                    // Runs only after onResponse has confirmed the list is not empty.
                    pathToBeDeleted = mDeletePathsList.remove(0);
                    // substring(1) drops the first character of the path, so "/a/b.jpg" is sent as
                    // "a/b.jpg". getPushValue runs after the removal, so its list-empty check sees
                    // the list without this path.
                    FileManager.deleteFile(CommonApplication.getSsfClient(null),
                            TOKEN_DELETE_FILE,
                            0,
                            mSsfListener, null,
                            pathToBeDeleted.substring(1), null,
                            mGroupID, mFolderToken, getPushValue(mPushType), mOrsRegionUrl,
                            mConnectionTimeout);
                    break;
            }
        }
    };

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int reqId, int responseCode, Object user_data) {
            RLog.i("DeleteFile _ onProgress", TAG);
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object user_data) {
            if (result.httpStatusCode != 200) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                int resultCode = -1;

                // Result code 10006 is only logged. stop() is not called, so the listener is not
                // notified and no further delete is sent.
                if (result.resultCode == 0) {
                    stop(401,
                            -1,
                            "Error but VolleyError is null");
                } else if(result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (result.resultCode == 11001) {
                    stop(401,
                            -2,
                            "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        stop(300,
                                -10,
                                "No network connection");
                    }
                } else {
                    // A server error code of 12001 (giving -3) or any negative value overrides the
                    // result-code mapping. For example, result code 11000 with server code 0 ends
                    // as -12.
                    if (result.resultCode == 12000) {
                        resultCode = -11;
                    } else if (result.resultCode == 11000) {
                        resultCode = -12;
                    }

                    if (result.serverErrorCode == 12001L) {
                        resultCode = -3;
                    } else if (result.serverErrorCode < 0) {
                        resultCode = (int)result.serverErrorCode;
                    }

                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : "
                            + result.serverErrorMsg + "]", TAG);
                    stop(401, resultCode,
                            result.serverErrorMsg);
                }
            } else {
                // TOKEN_DELETE_FILE is the only request id this class sends.
                switch (reqId) {
                    case TOKEN_DELETE_FILE:
                        RLog.i("Deleted the path " + pathToBeDeleted + " from server", TAG);
                        mDeletedCount++;
                        // Quota is restored only when the server returned a body and the request
                        // asks for it, using the size from DeleteFileResponse.
                        if (response != null && mRequest.isNeedtoReduceQuota())
                        {
                            restoreQuota(((DeleteFileResponse)response).getSize());
                        }
                        if (mDeleteReturnPathsList == null) {
                            mDeleteReturnPathsList = new ArrayList<String>();
                        }
                        mDeleteReturnPathsList.add(pathToBeDeleted);
                        break;
                }

                // While paths remain, the first pass re-reads the folder token from the database.
                // After isFolderTokenReset is set, the next delete goes straight through mHandler.
                if (mDeletePathsList.size() != 0) {
                    if (isFolderTokenReset) {
                        mHandler.sendEmptyMessage(TOKEN_NEXT_PATH_DELETE);
                    } else {
                        Uri groupIdUri = Uri.withAppendedPath(
                                Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id"), mGroupID);
                        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN_AGAIN,
                                mGroupID,
                                groupIdUri,
                                GROUP_PROJECTION, null, null,
                                null);
                    }
                } else {
                    // Null here means no delete succeeded, so nothing is posted.
                    if (mDeleteReturnPathsList != null) {
                        RLog.i("Total path deleted is  " + mDeletedCount + " and the List is "
                                + mDeleteReturnPathsList.toString(), TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse res = new ShareResponse();
                                // The group ID is returned in the content-token field.
                                res.setContentToken(mGroupID);
                                res.setContentUrls(mDeleteReturnPathsList
                                        .toArray(new String[mDeleteReturnPathsList.size()]));
                                mResListener.onSuccess(res);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * True exactly when every path has been removed from the list.
     */
    private boolean checkContentCount() {
        if (mDeletePathsList.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * NONE gives false and EVERYTIME gives true. Any other type gives true only for the delete
     * that empties the list, that is, the last one.
     */
    private boolean getPushValue(DeleteContentsRequestPublicMode.PushType type) {
        if (type == DeleteContentsRequestPublicMode.PushType.NONE) {
            return false;
        } else if (type == DeleteContentsRequestPublicMode.PushType.EVERYTIME) {
            return true;
        }
        return checkContentCount();
    }

    /**
     * Updates the cached quota: it subtracts size from byte_usage, clamped at 0, and subtracts one
     * from the file count. For example, usage 1000 with size 1500 becomes 0, and a count of 3
     * becomes 2. The updated bundle is written back through the quota DB handler. Nothing happens
     * if RQuota.get() returns null.
     */
    private void restoreQuota(long size)
    {
        Bundle bundle = RQuota.get();
        if (bundle != null) {
            long usage = bundle.getLong("byte_usage");
            int fileCount = bundle.getInt("uploaded_file_count");

            long restoredUsage = usage - size;
            if (restoredUsage <= 0)
                restoredUsage = 0;
            int restoredCount = fileCount - 1;

            bundle.putLong("byte_usage", restoredUsage);
            bundle.putInt("uploaded_file_count", restoredCount);

            RLog.i(String.format(Locale.US, "Restore usage %d -> %d",
                    usage, restoredUsage), TAG);
            RLog.i(String.format(Locale.US, "Restore fileCount %d -> %d",
                    fileCount, restoredCount), TAG);

            RShareApplication.getRQuotaDbHandler().put(bundle);
        }
    }

    /**
     * Only the first call reaches the listener; later calls only log.
     */
    private void stop(int httpStatus, int errorCode, final String msg) {
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
        } else {
            mStopped = true;

            // The group ID is attached so the caller can tell which group failed.
            final EnhancedShareErrorResponse errRes = Utils.getError(errorCode, msg);
            errRes.setContentToken(mGroupID);

            if (mResListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mResListener.onError(errRes);
                    }
                });
            }
            RLog.e(msg, TAG);
        }
    }

    @Override
    public void start() {
        // Needs a group ID and a non-empty path list. Otherwise this only logs, and the listener
        // is never called.
        if (mGroupID != null && mDeletePathsList != null && mDeletePathsList.size() != 0) {
            Uri groupIdUri = Uri.withAppendedPath(
                    Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id"), mGroupID);
            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupID, groupIdUri,
                    GROUP_PROJECTION, null, null,
                    null);
        } else {
            RLog.e("Invalid Input. groupid: " + mGroupID + " mDeletePathList: " + mDeletePathsList,
                    TAG);
        }
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);

            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // Only the first row of the result is used.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor
                                .getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor
                                .getColumnIndexOrThrow("ors_region_url"));
                        // The first send needs both the folder token and the region URL; either
                        // one missing ends with -47.
                        if (mFolderToken == null || mOrsRegionUrl == null) {
                            RLog.e("Folder Token is null for the group ID " + mGroupID, TAG);
                            stop(401,
                                    -47,
                                    "No folderToken in DB");
                        } else {
                            pathToBeDeleted = mDeletePathsList.remove(0);
                            FileManager.deleteFile(CommonApplication
                                            .getSsfClient(null),
                                    TOKEN_DELETE_FILE,
                                    0,
                                    mSsfListener, null,
                                    pathToBeDeleted.substring(1), null,
                                    mGroupID, mFolderToken, getPushValue(mPushType),
                                    mOrsRegionUrl,
                                    mConnectionTimeout);
                        }
                    } else {
                        RLog.e("Cursor is null for groupID " + mGroupID, TAG);
                        stop(401, -48,
                                "No groupID in DB");
                    }
                    break;
                case TOKEN_GET_FOLDER_TOKEN_AGAIN:
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // The flag is set before sending, so the next pass skips the requery. Only
                        // folder_token is reread, and the earlier mOrsRegionUrl is kept.
                        isFolderTokenReset = true;
                        mFolderToken = cursor.getString(cursor
                                .getColumnIndexOrThrow("folder_token"));
                        // The next delete continues through mHandler instead of being sent
                        // directly from here.
                        mHandler.sendEmptyMessage(TOKEN_NEXT_PATH_DELETE);
                    } else {
                        RLog.e("Folder Token is null for the group ID " + mGroupID, TAG);
                        stop(401,
                                -47,
                                "No folderToken in DB");
                    }
                    break;
            }

            // The cursor is closed after either token is handled, including the error paths.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Only TOKEN_DELETE_FILE has a name; the query tokens log as "TOKEN_UNKNOWN (102)" and
     * "TOKEN_UNKNOWN (103)".
     */
    public String token2str(int token) {
        String name;
        switch (token) {
            case TOKEN_DELETE_FILE:
                name = "TOKEN_DELETE_FILE";
                break;

            default:
                name = "TOKEN_UNKNOWN (" + token + ")";
        }

        return name;
    }
}
