/*
 * Uploads the files of one stored media entry to a remote file service, one step per asynchronous
 * callback. start() sums the sizes of content rows not in status 8, then reads the media row,
 * charges the quota, marks the media in progress and loads its pending content rows into
 * mSendQueue. Each TOKEN_NEXT_CONTENT message takes one queued content and either uploads it whole
 * or, for large file-scheme files, gets an upload key, reads its chunk rows and sends one request
 * per chunk, then one end request. Each finished content writes its public url, leaves the queue
 * and triggers the next TOKEN_NEXT_CONTENT; an empty queue marks the media complete, deletes its
 * row and reports success. The query handler, the network listener and the message handler share
 * the queue, the progress counters and mStopped, and every failure, pause or cancel goes through
 * stop(), which sets mStopped so later callbacks drop their work.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeleteContentsRequestPublicMode;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadCompletedResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Config;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.MultiPart;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadFile;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadList;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadListResponse;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileRequest;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One instance serves one media id, held by the base class as mMediaId and mMediaUri. Several
 * callbacks and the chunk task check mStopped before doing more work, so a pause, cancel or error
 * stops new requests without having to unwind the ones in flight.
 */
public class UploadContentsPublicModeTransaction extends Transaction {
    private static final String TAG = UploadContentsPublicModeTransaction.class.getSimpleName();

    /**
     * Provider authority for every startApplyBatch call in this class, so all batched row changes
     * go to the tables under RShare.
     */
    private static final String AUTHORITY = "com.samsung.android.coreapps.rshare";

    /**
     * Shared RUtil instance, held for the transaction's lifetime.
     */
    private RUtil sRUtil = RUtil.getInstance();

    /**
     * mPref supplies the tag for the second copy of the summary logs written by stop() and on
     * completion.
     */
    private Pref mPref = Pref.getInstance();

    /**
     * Receives start, progress, per-file, success and error callbacks. Each call in this class is
     * wrapped in CommonApplication.post rather than made directly on the query handler, the
     * message handler or the network listener.
     */
    private UploadContentsListener mListener;

    /**
     * Request tag attached to every FileManager request, so stop() can cancel all of this media's
     * requests with one cancelAll call. The constructor sets it.
     */
    private Object mTag;

    /**
     * Map of busy transactions keyed by media id, owned by the caller. This transaction removes
     * its own entry when it completes, stops, or finds nothing to upload.
     */
    private final TransactionMap mTrBusyMap;

    /**
     * Wake lock owned by the caller; released by stop() or on completion, and in both cases only
     * if it is still held.
     */
    private final PowerManager.WakeLock mWakeLock;

    /**
     * Read from the media row's push column; getPushValue turns it into the push flag sent with
     * folder-sync whole-file and end requests.
     */
    private int mPushType = 2;

    // mupload
    private int mMultiUploadType = 0;

    // Operation tokens
    private static final int TOKEN_GET_MEDIA_TO_UPLOAD = 0;

    /**
     * The token values double as query handler tokens, FileManager request ids and Handler message
     * codes, and the same switch statements read them, so each value must stay distinct. token2str
     * turns them into names for logging.
     */
    private static final int TOKEN_GET_CONTENTS_TO_UPLOAD = 1;

    private static final int TOKEN_GET_OR_CREATE_CHUNKS = 3;

    private static final int TOKEN_DELETE_CHUNK_UPLOADED = 4;

    private static final int TOKEN_UPDATE_CONTENTS_REMOTE_URL = 5;

    private static final int TOKEN_START_MUPLOAD = 7;

    private static final int TOKEN_UPLOAD_CHUNK = 8;

    private static final int TOKEN_END_MUPLOAD = 9;

    private static final int TOKEN_UPDATE_UPLOAD_KEY = 11;

    private static final int TOKEN_NEXT_CONTENT = 12;

    private static final int TOKEN_UPDATE_MEDIA_TO_STOP = 14;

    private static final int TOKEN_GET_QUOTA = 15;

    /**
     * Group folder token lookups. The first runs while the media row is being read; the second
     * runs once, after the first content finishes in folder-sync mode, and sets
     * isFolderTokenReset.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 101;

    private static final int TOKEN_GET_FOLDER_TOKEN_AGAIN = 102;

    /**
     * TOKEN_UPLOAD_FILE is the request id for a whole-file upload; TOKEN_UPLOAD_PROGRESS is the
     * progress id passed with each upload and chunk request.
     */
    private static final int TOKEN_UPLOAD_FILE = 21;

    private static final int TOKEN_UPLOAD_PROGRESS = 22;

    /**
     * Id of the progress batch written from onProgress. onApplyBatchComplete does not store it in
     * mToken, so the stop log keeps the last real step.
     */
    private static final int TOKEN_UPDATE_PROGRESS = 23;

    private static final int TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS = 24;

    private static final int TOKEN_START_MULTI_MUPLOAD = 25;

    private static final int TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY = 26;

    private static final int TOKEN_UPDATE_MEDIA_TO_COMPLETE = 27;

    private static final int TOKEN_END_MUPLOAD_ONLY = 28;

    private static final int TOKEN_CHECK_MEDIA_DIRTY = 29;

    private static final int TOKEN_DELETE_MEDIA = 30;

    /**
     * Column order must match the CONTENT_PROJECTION_COL_* indices below. For example, index 10 is
     * status and index 11 is tag. public_url at index 2 is fetched but has no index constant.
     */
    private final String[] CONTENT_PROJECTION = {
            "_id", "path", "public_url", "upload_key", "file_size", "filename",
            "chunk_size", "chunk_count", "content_type", "progress_real", "status", "tag"
    };

    /**
     * The dirty check reads only each content's size, at index DIRTY_PROJECTION_CONTENT_SIZE.
     */
    private static final String[] DIRTY_PROJECTION = {
            "file_size"
    };

    /**
     * Both columns are read by name with getColumnIndexOrThrow, so their order here does not
     * matter.
     */
    private static final String[] GROUP_PROJECTION = {
        "folder_token",
        "ors_region_url"
    };
    /**
     * Index of file_size in DIRTY_PROJECTION.
     */
    private static int DIRTY_PROJECTION_CONTENT_SIZE  = 0;

    /**
     * Indices into CONTENT_PROJECTION, used when TOKEN_GET_CONTENTS_TO_UPLOAD turns each row into
     * a ContentToSend.
     */
    private static final int CONTENT_PROJECTION_COL_ID = 0;

    private static final int CONTENT_PROJECTION_COL_LOCAL_URI = 1;

    private static final int CONTENT_PROJECTION_COL_UPLOAD_KEY = 3;

    private static final int CONTENT_PROJECTION_COL_FILE_SIZE = 4;

    private static final int CONTENT_PROJECTION_COL_FILE_NAME = 5;

    private static final int CONTENT_PROJECTION_COL_CHUNK_SIZE = 6;

    private static final int CONTENT_PROJECTION_COL_CHUNK_CNT = 7;

    private static final int CONTENT_PROJECTION_COL_CONTENT_TYPE = 8;

    private static final int CONTENT_PROJECTION_COL_PROGRESS_REAL = 9;

    private static final int CONTENT_PROJECTION_COL_STATUS = 10;

    private static final int CONTENT_PROJECTION_COL_TAG = 11;

    /**
     * Chunk
     */
    private final int CHUNK_PROJECTION_COL_INDEX = 0;

    /**
     * Indices into CHUNK_PROJECTION; MultiUploadTask reads index, offset and length from each
     * chunk row.
     */
    private final int CHUNK_PROJECTION_COL_BYTE_OFFSET = 1;

    private final int CHUNK_PROJECTION_COL_BYTE_LENGTH = 2;

    /**
     * Each row the chunk query returns is one chunk still to send. A chunk's row is deleted once
     * the server acknowledges it, so a resumed upload sends only the remaining rows.
     */
    private final static String[] CHUNK_PROJECTION = {
            "chunk_index", "byte_offset", "byte_length"
    };

    /**
     * Column order must match the MEDIA_PROJECTION_COL_* indices. recipient_ids at 0,
     * content_count at 1 and description at 9 are fetched, but 0 and 9 have no constant.
     */
    private final static String[] MEDIA_PROJECTION = {
            "recipient_ids", "content_count",
            "status", "size", "media_progress_real",
            "complete_count", "cid", "error",
            "dir", "description", "to_list",
            "req_token", "share_type", "push", "multi_upload_type",
            "lock_key"
    };

    private static final int MEDIA_PROJECTION_COL_NUM_OF_CONTENT = 1;

    private static final int MEDIA_PROJECTION_COL_UPLOAD_STATUS = 2;

    private static final int MEDIA_PROJECTION_COL_SIZE = 3;

    private static final int MEDIA_PROJECTION_COL_PROGRESS_REAL = 4;

    private static final int MEDIA_PROJECTION_COL_COMPLETE_COUNT = 5;

    private static final int MEDIA_PROJECTION_COL_CID = 6;

    private static final int MEDIA_PROJECTION_COL_ERROR = 7;

    private static final int MEDIA_PROJECTION_COL_DIR = 8;

    private static final int MEDIA_PROJECTION_COL_TO_LIST = 10;

    private static final int MEDIA_PROJECTION_COL_REQ_TOKEN = 11;

    /**
     * Reads share_type. The value 2 selects the folder-sync FileManager calls, which also carry
     * the group id, folder token and region url.
     */
    private static final int MEDIA_PROJECTION_COL_IS_FOLDER_SYNC = 12;

    private static final int MEDIA_PROJECTION_COL_PUSH_TYPE = 13;

    private static final int MEDIA_PROJECTION_COL_MUPLOAD_TYPE = 14;

    private static final int MEDIA_PROJECTION_COL_LOCK_KEY = 15;

    /**
     * Bundle keys for the user data that travels with each request and query cookie. The content
     * id is what lets each callback find its ContentToSend in mSendQueue again.
     */
    private static final String EXTRA_CONTENT_ID = "extra_content_id";

    private static final String EXTRA_FILE_LENGTH = "extra_file_length";

    private static final String EXTRA_CHUNK_SIZE = "extra_chunk_size";

    /**
     * Holds the upload key in the bundles for single-key responses and chunk requests.
     */
    private static final String EXTRA_UPLOAD_KEY = "extra_upload_key";

    /**
     * Set only when a content's last pending chunk is acknowledged, or when its chunk query
     * returns no rows. The end request is sent only for bundles that carry it.
     */
    private static final String EXTRA_UPLOAD_DONE = "extra_upload_done";

    /**
     * From the media row's content_count. It is the total used in progress file counts, not the
     * number of contents queued this run.
     */
    private int mTotalContentCount;

    /**
     * Set by stop() and cleared by start() and by the dirty-check step. Progress updates, chunk
     * requests and next-content steps are skipped while it is set.
     */
    private boolean mStopped;

    /**
     * The media size from its row. The start step adds it to the quota usage, and restoreQuota
     * takes it off again.
     */
    public long mMediaSize;

    private String mCid;

    /**
     * From share_type; -1 until the media row is read.
     */
    private int mShareType = -1;

    /**
     * Starts from the row's complete_count and rises by one for each finished content. Each
     * finishing batch writes it back, so a resumed upload continues the count.
     */
    private int mCompleteContentCount;

    /**
     * True once onShareStarted has been posted. After that, progress changes are posted as
     * onProgress instead.
     */
    private boolean mStarted;

    /**
     * Media bytes including partial, unacknowledged progress. Whole-file completion sets it to
     * mTotalProgressReal, and a stream refresh takes a content's partial bytes back off it.
     */
    private long mTotalProgressInflight;

    /**
     * Media bytes the server has acknowledged, through chunk responses or whole-file responses. It
     * starts from media_progress_real so a resumed upload keeps its earlier total.
     */
    private long mTotalProgressReal;

    /**
     * Group id from the media row's to_list column. It is used for folder-sync requests and for
     * server-side deletion on cancel.
     */
    private String mGroupId;

    /**
     * Folder token for the group. The TOKEN_GET_FOLDER_TOKEN queries fill it in, and only
     * folder-sync requests use it.
     */
    private String mFolderToken;

    /**
     * Makes restoreQuota subtract this media's size at most once, even though stop paths and error
     * paths can both call it.
     */
    private boolean mRestored;

    /**
     * Last step token seen by a callback. stop() prints it as t= in its failure log.
     */
    private int mToken = -1;

    /**
     * Stream for the whole-file upload currently in flight. It is reset before each new whole-file
     * upload.
     */
    private InputStream mInputStream;

    /**
     * Number of content rows found by the dirty check. When it is zero for a media already at
     * status 200, there is nothing to upload.
     */
    private int mDirtyContentCount;

    /**
     * Sum of file_size over the content rows found by the dirty check.
     */
    private long mMediaSizeOffset;

    /**
     * Responses built by makeResponse for each uploaded file. They are handed to onSuccess, and
     * their paths are what deleteFromServer removes.
     */
    ArrayList<UploadContentsResponse> mResponse = new ArrayList<>();

    /**
     * Added to mMediaSize wherever the media's total size is logged or reported.
     */
    private long mMediaSizeReal;

    /**
     * Added to mTotalContentCount in the start and completion logs.
     */
    private long mContentCountReal;

    /**
     * Request token from the media row, set on every response and error this transaction reports.
     */
    private long mReqToken;

    /**
     * Folder name from the media row's dir column. It is passed to non-folder-sync whole-file
     * uploads and to per-file key requests.
     */
    private String mDirName;

    /**
     * Set after the group's folder token has been read a second time. Later contents in
     * folder-sync mode then move straight to the next content without another lookup.
     */
    private boolean isFolderTokenReset = false;

    /**
     * Lock key from the media row, passed with folder-sync whole-file and end requests.
     */
    private String mLockKey;

    /**
     * Region url read with the folder token and passed to every folder-sync request.
     */
    private String mOrsRegionUrl;

    /**
     * Contents still to upload this run, in content _id order. next() gives the content to work
     * on, with null taken to mean all are done; get(id) looks one up and poll(id) removes one when
     * it finishes.
     */
    private ContentQueue mSendQueue;

    private QueryHandler mQueryHandler;

    /**
     * One timeout setting shared by every FileManager request this transaction makes.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    /**
     * Receives the asynchronous provider results and turns each one into the next step, keyed by
     * the token the step was started with.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(final ContentResolver cr) {
            super(cr);
        }

        /**
         * Stores the token for the stop log, then handles each query result. A null cursor stops
         * with -4 and returns the quota charge.
         */
        @Override
        protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);
            mToken = token;

            if (cursor == null) {
                stopByError(-4, "Cursor is null");
                restoreQuota();
                return;
            }
            switch (token) {
            // Sums the sizes of content rows whose status is not 8. The finally block starts the
            // media row query whether or not rows were found, so the upload always moves on to
            // read the media.
            case TOKEN_CHECK_MEDIA_DIRTY:
                try {
                    if (!cursor.moveToFirst()) {
                        RLog.i("this media is not dirty, considering as fresh upload", TAG);
                        break;
                    }
                    // moveToFirst has already consumed row 0, so the cursor is put back before it
                    // so that the loop counts every row.
                    cursor.moveToPosition(-1);

                    while (cursor.moveToNext()) {
                        mMediaSizeOffset += cursor.getLong(DIRTY_PROJECTION_CONTENT_SIZE);
                        ++mDirtyContentCount;
                    }
                    RLog.i(String.format(Locale.US, "total %d dirtany contents found, "
                            + "with total of %d in size", mDirtyContentCount, mMediaSizeOffset), TAG);
                } finally {
                    final Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                    mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_UPLOAD, null, uri, MEDIA_PROJECTION, null, null, null);
                    // Cleared here as well as in start(), so the media step begins in the running
                    // state.
                    mStopped = false;
                    cursor.close();
                }
                break;
            // Loads the media row into the fields above, then decides between finishing at once,
            // failing, or marking the media in progress. A missing row stops with -7.
            case TOKEN_GET_MEDIA_TO_UPLOAD:
                try {
                    if (!cursor.moveToFirst()) {
                        stopByError(-7, "This media is invalid, uri = " + mMediaUri);
                        break;
                    }

                    mTotalContentCount = cursor.getInt(MEDIA_PROJECTION_COL_NUM_OF_CONTENT);
                    mMediaSize = cursor.getLong(MEDIA_PROJECTION_COL_SIZE);
                    mCid = cursor.getString(MEDIA_PROJECTION_COL_CID);

                    final int error = cursor.getInt(MEDIA_PROJECTION_COL_ERROR);
                    final int status = cursor.getInt(MEDIA_PROJECTION_COL_UPLOAD_STATUS);
                    mTotalProgressReal = cursor.getLong(MEDIA_PROJECTION_COL_PROGRESS_REAL);
                    mTotalProgressInflight = mTotalProgressReal;
                    mCompleteContentCount = cursor.getInt(MEDIA_PROJECTION_COL_COMPLETE_COUNT);
                    mDirName = cursor.getString(MEDIA_PROJECTION_COL_DIR);
                    mGroupId = cursor.getString(MEDIA_PROJECTION_COL_TO_LIST);
                    mReqToken = cursor.getLong(MEDIA_PROJECTION_COL_REQ_TOKEN);
                    mShareType = cursor.getInt(MEDIA_PROJECTION_COL_IS_FOLDER_SYNC);
                    mPushType = cursor.getInt(MEDIA_PROJECTION_COL_PUSH_TYPE);
                    mMultiUploadType = cursor.getInt(MEDIA_PROJECTION_COL_MUPLOAD_TYPE);
                    mLockKey = cursor.getString(MEDIA_PROJECTION_COL_LOCK_KEY);

                    // Folder-sync mode starts the group lookup here. Its result is stored by the
                    // TOKEN_GET_FOLDER_TOKEN case, and this step carries on without waiting for
                    // it.
                    if (mGroupId != null && mShareType == 2) {
                        Uri uri = RShare.GroupInfo.CONTENT_URI;
                        uri = Uri.withAppendedPath(uri, "group_id");
                        uri = Uri.withAppendedPath(uri, mGroupId);
                        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, uri, GROUP_PROJECTION, null, null, null);
                    }

                    // Status 200 is treated as an existing share being updated. If the dirty check
                    // found no rows, success is posted with whatever responses exist and the media
                    // row is left as it is.
                    if (status == 200) {
                        RLog.i("media is already shared, this transaction is for updating existing share",
                                TAG);
                        if (mDirtyContentCount == 0) {
                            RLog.i("nothing to update", TAG);
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    final UploadCompletedResponse res = new UploadCompletedResponse();
                                    res.setRequestToken(mReqToken);
                                    res.setResponseList(mResponse);
                                    mListener.onSuccess(res);
                                }
                            });
                            mTrBusyMap.remove(mMediaId);
                            return;
                        }
                    }

                    // The start callback is posted here only for a fresh or fully counted media.
                    // For example, size 5000 with progress 0 or 5000 posts it, while progress 2000
                    // leaves mStarted false, so the first progress event posts it instead.
                    if (mTotalProgressReal == 0 || mTotalProgressReal - mMediaSize == 0) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                final ShareResponse res = new ShareResponse();
                                res.initShareStartedResponse(mReqToken, mMediaId);
                                mListener.onShareStarted(res);
                            }
                        });
                        mStarted = true;
                    }

                    RLog.v("file count = " + mTotalContentCount, TAG);
                    RLog.v("media status = " + status, TAG);

                    // A media row with content_count zero stops with -5 and returns the quota
                    // charge.
                    if (mTotalContentCount == 0) {
                        stopByError(-5, "No content to share this media = " + mMediaUri);
                        restoreQuota();
                        break;
                    }

                    // A media already at 201, the status cancel() writes, stops with -8 instead of
                    // restarting.
                    if (status == 201) {
                        stopByError(-8, "Failed to start upload. "
                                + "This media was canceled already, media = " + mMediaId);
                        restoreQuota();
                        break;
                    }

                    RLog.i(String.format(Locale.US, "Media to upload, size = %d progressReal= %d",
                            mMediaSize + mMediaSizeReal, mTotalProgressReal), TAG);

                    // Finishes at once if the acknowledged bytes equal the media size and the
                    // status is 200.
                    if (mMediaSize + mMediaSizeReal == mTotalProgressReal && status == 200) {
                        RLog.i("its already uploaded", TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                final UploadCompletedResponse res = new UploadCompletedResponse();
                                res.setRequestToken(mReqToken);
                                res.setResponseList(mResponse);
                                mListener.onSuccess(res);
                            }
                        });
                        mTrBusyMap.remove(mMediaId);
                        return;
                    }

                    // Charges the media size to the quota up front. && binds tighter than ||, so
                    // the charge applies to status 0, 200, or 401 with error -20. A media found at
                    // 100 or at 300, the status pause() writes, is resumed without being charged
                    // again.
                    final Bundle quota = RQuota.get();
                    if (quota != null) {
                        final long usedByte = quota.getLong("byte_usage");
                        final long totalByte = quota.getLong("quota");
                        final StringBuilder sb = new StringBuilder();
                        sb.append("Start upload, mi=").append(mMediaId).append(" comcnt=")
                                .append(mCompleteContentCount)
                                .append(" realCnt=").append(mContentCountReal + mTotalContentCount)
                                .append(" pr=").append(mTotalProgressReal).append(" topr=")
                                .append(mMediaSize + mMediaSizeReal).append(" uq=").append(usedByte)
                                .append(" tq=").append(totalByte);
                        if (status == 100) {
                            RLog.w("This media is on progress. but coninue to upload. media = "
                                    + mMediaId, TAG);
                        }

                        if (status == 0 || status == 401
                                && error == -20
                                || status == 200) {
                            RQuota.putQuota(mMediaSize + usedByte, null);
                        }
                    }

                    // Marks the media status 100 and saves its progress. When the update
                    // completes, TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS starts the content query.
                    final ContentValues values = new ContentValues();
                    values.put("status", 100);
                    values.put("media_progress", mTotalProgressReal);
                    mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS, null, mMediaUri,
                            values, null, null);
                } finally {
                    cursor.close();
                }
                break;
            // Builds the send queue from the media's content rows in ascending _id order. A media
            // with no content rows stops with -7.
            case TOKEN_GET_CONTENTS_TO_UPLOAD:
                cursor.moveToPosition(-1);

                final int totalContentCount = cursor.getCount();

                if (totalContentCount == 0) {
                    stopByError(-7, "No file in content table");
                    restoreQuota();
                    cursor.close();
                    break;
                }
                while (cursor.moveToNext()) {
                    final int status = cursor.getInt(CONTENT_PROJECTION_COL_STATUS);
                    // Contents at status 3, which this class writes when a content finishes, and
                    // at status 8 are not uploaded again.
                    if (status == 8 || status == 3) {
                        continue;
                    }
                    final ContentQueue.ContentToSend cts = new ContentQueue.ContentToSend();
                    final String localUriStr = cursor
                            .getString(CONTENT_PROJECTION_COL_LOCAL_URI);

                    final Uri localUri = Uri.parse(localUriStr);
                    InputStream in = null;
                    // For a content uri, the stream is opened only to prove the source is readable
                    // and is closed straight away; the size comes from the row. A missing source
                    // or a size of zero or less stops with -6.
                    if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(localUri.getScheme())) {
                        long fileSize = 0;
                        try {
                            final ContentResolver contentResovler = mContext.getContentResolver();
                            in = contentResovler.openInputStream(localUri);
                            fileSize = cursor
                                    .getLong(CONTENT_PROJECTION_COL_FILE_SIZE);
                        } catch (final FileNotFoundException e) {
                            RLog.e(e, TAG);
                            stopByError(-6, "FileNotFoundException "
                                    + e.getCause() + e.getMessage() + " " + localUriStr);
                            cursor.close();
                            return;
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (final IOException e) {
                                    RLog.e("onQueryComplete. close. " + e, TAG);
                                }
                            }
                        }
                        if (fileSize <= 0) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            stopByError(-6, "File not found " + localUriStr);
                            return;
                        }
                    } else if (ContentResolver.SCHEME_FILE
                            .equalsIgnoreCase(localUri.getScheme())) {

                        // For a file uri, the file must exist on disk and have a nonzero length,
                        // or the upload stops with -6.
                        final File file = new File(URI.create(localUriStr));
                        final long fileSize = file.length();
                        if (!file.exists() || fileSize <= 0) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            stopByError(-6, "File not exists " + localUriStr);
                            return;
                        }
                    }
                    // The queued length is the row's file_size, not the on-disk length checked
                    // above. The upload steps later compare the two and stop with -21 if they
                    // differ.
                    final long fileSize = cursor.getLong(CONTENT_PROJECTION_COL_FILE_SIZE);
                    cts.fileUrlStr = localUriStr;
                    cts.filename = cursor.getString(CONTENT_PROJECTION_COL_FILE_NAME);
                    cts.fileLength = fileSize;
                    cts.uploadKey = cursor.getString(CONTENT_PROJECTION_COL_UPLOAD_KEY);
                    cts.chunkSize = cursor.getInt(CONTENT_PROJECTION_COL_CHUNK_SIZE);
                    cts.contentId = cursor.getInt(CONTENT_PROJECTION_COL_ID);
                    cts.chunkCnt = cursor.getInt(CONTENT_PROJECTION_COL_CHUNK_CNT);
                    cts.contentType = cursor.getString(CONTENT_PROJECTION_COL_CONTENT_TYPE);
                    cts.progressReal = cursor.getLong(CONTENT_PROJECTION_COL_PROGRESS_REAL);
                    // In-flight progress starts from the saved real progress, so a resumed content
                    // counts on from where it stopped.
                    cts.progressInflight = cts.progressReal;
                    cts.callEnd = false;
                    cts.tag = cursor.getString(CONTENT_PROJECTION_COL_TAG);
                    mSendQueue.add(cts);
                }
                cursor.close();

                RLog.i(String.format(Locale.US, "%d of %d contents to be uploaded",
                        mSendQueue.size(), totalContentCount), TAG);
                // Starts the per-content loop; each finished content sends this message again.
                mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                break;
            // The cookie is the ContentToSend whose chunk rows were queried. The row count becomes
            // its pending chunk count, which each chunk response lowers by one.
            case TOKEN_GET_OR_CREATE_CHUNKS:
                if (mStopped) {
                    RLog.i("already paused get_or_create_chunks", TAG);
                    break;
                }
                final ContentQueue.ContentToSend cts = (ContentQueue.ContentToSend) cookie;
                cursor.moveToPosition(-1);

                cts.pendingChunkCount = cursor.getCount();
                // No pending rows means every chunk was acknowledged earlier, so the only step
                // left is the end request.
                if (cts.pendingChunkCount == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }

                    // all chunks are already uploaded, only end the upload
                    RLog.i("pending chunk count 0, already uploaded, start end upload again", TAG);
                    final Message msg = mHandler.obtainMessage(TOKEN_END_MUPLOAD_ONLY);
                    final Bundle data = new Bundle();
                    data.putInt(EXTRA_CONTENT_ID, cts.contentId);
                    data.putBoolean(EXTRA_UPLOAD_DONE, true);
                    msg.setData(data);
                    mHandler.sendMessage(msg);

                    return;
                }

                // Only file-scheme contents reach the chunk path, because contents with a content
                // uri are always uploaded whole.
                final File file = new File(URI.create(cts.fileUrlStr));

                if (!file.exists()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    final String errorStr = String.format("File not exists , path = %s", cts.fileUrlStr);
                    stopByError(-6, errorStr);
                    restoreQuota();
                    return;
                }
                // the task reads and closes the cursor
                new MultiUploadTask(cursor, cts, file).execute();
                // Returns instead of breaking, so the cursor-closing check at the end of this
                // method does not close the cursor the task is still reading.
                return;
            // Stores the group's folder token and region url. A missing group row stops with 401
            // and -48.
            case TOKEN_GET_FOLDER_TOKEN:
                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mFolderToken = cursor.getString(cursor
                            .getColumnIndexOrThrow("folder_token"));
                    mOrsRegionUrl = cursor.getString(cursor
                            .getColumnIndexOrThrow("ors_region_url"));
                    cursor.close();
                } else {
                    if(cursor != null) {
                        cursor.close();
                    }
                    RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                    stop(401, -48, "No groupID in DB");
                    break;
                }
                break;
            // Second read of the folder token. With a ContentToSend cookie it queries that
            // content's chunks again with chunk_forced true; with no cookie, as both shown callers
            // send, it goes on to the next content. A missing row stops with 401 and -47.
            case TOKEN_GET_FOLDER_TOKEN_AGAIN:
                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isFolderTokenReset = true;
                    mFolderToken = cursor.getString(cursor
                            .getColumnIndexOrThrow("folder_token"));
                    cursor.close();
                    if(cookie != null) {
                        Uri cUri = RShare.Media.Content.ChunkEntry.getContentChunkUri(((ContentQueue.ContentToSend) cookie).contentId);
                        cUri = cUri.buildUpon()
                                .appendQueryParameter("chunk_forced", "true")
                                .build();
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cookie, cUri, CHUNK_PROJECTION, null, null,
                                null);
                    } else {
                        mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    }
                } else {
                    if(cursor != null) {
                        cursor.close();
                    }
                    RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
                    stop(401, -47, "No folderToken in DB");
                    break;
                }
                break;
            }
            // Closes the cursor on paths that broke out of the switch without closing it.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        /**
         * Handles batch results. Each results index is the position of an operation in the batch
         * that was built, and a count of zero on the media row update is taken to mean the media
         * was removed, which stops with -33.
         */
        @Override
        protected void onApplyBatchComplete(final int token, final Object cookie,
                final ContentProviderResult[] results) {
            super.onApplyBatchComplete(token, cookie, results);

            RLog.i("###onApplyBatchComplete " + token2str(token), TAG);
            if (token != TOKEN_UPDATE_PROGRESS) {
                mToken = token;
            }

            switch (token) {
                // The chunk batch is chunk delete, content update, then media update, so
                // results[2] is the media row. Chunks before the last stop here; the last one,
                // flagged with EXTRA_UPLOAD_DONE, sends the end request.
                case TOKEN_DELETE_CHUNK_UPLOADED:
                    if (results[2].count == 0) {
                        stopByError(-33, "media has been removed");
                        return;
                    }

                    final Bundle data = (Bundle) cookie;
                    final int contentId = data.getInt(EXTRA_CONTENT_ID);

                    final boolean isUploadDone = data.getBoolean(EXTRA_UPLOAD_DONE, false);

                    if (!isUploadDone) {
                        RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] upload done", TAG);
                        break;
                    }
                    final ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
                    if (cts != null) {
                        // callEnd makes sure only one end request goes out per content. Auto end
                        // mode or TOKEN_END_MUPLOAD_ONLY may already have set it.
                        if (cts.callEnd) {
                            RLog.d(
                                    "[TOKEN_DELETE_CHUNK_UPLOADED] Already ended", TAG);
                            break;
                        }

                        cts.callEnd = true;
                        if (mShareType == 2) {
                            FileManager.endMultiPartUploadFolderSync(
                                    CommonApplication.getSsfClient(null),
                                    TOKEN_END_MUPLOAD, mTag, mSsfListener, data, mGroupId,
                                    mFolderToken, cts.uploadKey, true,
                                    getPushValue(mPushType), mOrsRegionUrl, mLockKey,
                                    mConnectionTimeout);
                        } else {
                            FileManager.endMultiPartUpload(
                                    CommonApplication.getSsfClient(null),
                                    TOKEN_END_MUPLOAD, mTag, mSsfListener, data, cts.uploadKey, true,
                                    mConnectionTimeout, mCid);
                        }
                    }
                    break;
                // The progress batch is content update then media update, so results[1] is the
                // media row.
                case TOKEN_UPDATE_PROGRESS:
                    if (results[1].count == 0) {
                        stopByError(-33, "media has been removed");
                        return;
                    }
                    break;
                // The finishing batch is content update then media update. After it lands the
                // content is removed from the queue, which is what lets next() move past it.
                case TOKEN_UPDATE_CONTENTS_REMOTE_URL:
                    if (results[1].count == 0) {
                        stopByError(-33, "media has been removed");
                        return;
                    }

                    final Bundle b = (Bundle) cookie;
                    final int cId = b.getInt(EXTRA_CONTENT_ID);

                    final ContentQueue.ContentToSend toDelete = mSendQueue.poll(cId);
                    if (toDelete == null) {
                        RLog.e("Content is not found, contentid = " + cId, TAG);
                        break;
                    }
                    RLog.i("Remained content num = " + mSendQueue.size(), TAG);

                    // In folder-sync mode the folder token is read once more after the first
                    // finished content; once isFolderTokenReset is set, contents move straight on.
                    if (mShareType == 2) {

                        if(isFolderTokenReset) {
                            mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                        } else {
                            Uri uri = RShare.GroupInfo.CONTENT_URI;
                            uri = Uri.withAppendedPath(uri, "group_id");
                            uri = Uri.withAppendedPath(uri, mGroupId);

                            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN_AGAIN, null, uri, GROUP_PROJECTION, null, null, null);

                        }
                    } else {
                        mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    }
                    break;
                // Runs after all the upload keys from one multi-key response are saved. The
                // content that asked for them must still be queued; then the flow continues to the
                // next content, whose key is now set so it takes the chunk path.
                case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY:
                    final Bundle extra = (Bundle) cookie;
                    final int conId = extra.getInt(EXTRA_CONTENT_ID);

                    final ContentQueue.ContentToSend mContentToSend = mSendQueue.get(conId);
                    if (mContentToSend == null) {
                        break;
                    }
                    if (mShareType == 2) {

                        if(isFolderTokenReset) {
                            mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                        } else {
                            Uri uri = RShare.GroupInfo.CONTENT_URI;
                            uri = Uri.withAppendedPath(uri, "group_id");
                            uri = Uri.withAppendedPath(uri, mGroupId);

                            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN_AGAIN, null, uri, GROUP_PROJECTION, null, null, null);

                        }
                    } else {
                        mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    }
                    break;
            }
        }

        /**
         * Handles single-row update results for moving to in-progress, completing the media, and
         * saving a single upload key.
         */
        @Override
        protected void onUpdateComplete(final int token, final Object cookie, final int result) {

            RLog.i("onUpdateComplete " + token2str(token), TAG);
            mToken = token;
            switch (token) {
                // With the media marked in progress, loads its content rows in _id order.
                case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS:
                    startQuery(TOKEN_GET_CONTENTS_TO_UPLOAD, null,
                            Uri.withAppendedPath(mMediaUri, "content"),
                            CONTENT_PROJECTION, null, null,
                            "_id ASC");
                    break;
                // The media row is deleted only after its status 101 update has been applied.
                case TOKEN_UPDATE_MEDIA_TO_COMPLETE:
                    mQueryHandler.startDelete(TOKEN_DELETE_MEDIA, null, mMediaUri, null, null);
                    break;
                // Copies the saved key onto the queued content and reads its chunk rows with
                // chunk_forced true. The resume path in TOKEN_NEXT_CONTENT passes false.
                case TOKEN_UPDATE_UPLOAD_KEY:
                    final Bundle data = (Bundle) cookie;
                    final String uploadKey = data.getString(EXTRA_UPLOAD_KEY);
                    final int cId = data.getInt(EXTRA_CONTENT_ID);
                    final ContentQueue.ContentToSend cts = mSendQueue.get(cId);
                    if (cts != null) {
                        cts.uploadKey = uploadKey;
                        Uri cUri = RShare.Media.Content.ChunkEntry.getContentChunkUri(cId);
                        cUri = cUri.buildUpon()
                                .appendQueryParameter("chunk_forced", "true")
                                .build();
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, cUri, CHUNK_PROJECTION, null, null,
                                null);
                    }
                    break;
            }
        }
    }


    /**
     * Stops with status 201. Error 5 also deletes from the server the files whose responses were
     * collected, and stop() returns the quota charge for that error.
     */
    @Override
    public void cancel(final int cancelError) {
        stop(201, cancelError, "Canceled");

        if (cancelError == 5) {
            deleteFromServer();
        }

    }

    /**
     * Stops with status 300. The quota charge is kept, and the start step does not charge a media
     * at 300 again.
     */
    @Override
    public void pause(final int pauseError) {
        stop(300, pauseError, "Paused");
    }

    /**
     * Entry point. Begins by querying the media's outbox contents that are not in status 8; all
     * other steps follow from callbacks.
     */
    @Override
    public void start() {
        final Uri outboxContentUri = RShare.Media.Content.getOutboxContentUri(mMediaId);

        final String status = String.valueOf(8);

        mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_DIRTY, null, outboxContentUri, DIRTY_PROJECTION,
                "content_status!=?", new String[] {
                    status
                }, null);
        mStopped = false;
    }

    /**
     * Does its work once per transaction; later calls return at once because mStopped is already
     * set. It cancels requests, frees the busy entry and wake lock, reports the error, and writes
     * status and error to the media row.
     */
    private void stop(final int status, final int error, final String errorDetail) {

        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
            return;
        }

        mStopped = true;

        // Cancels all in-flight requests carrying this media's tag. If the request queue is not
        // available, the IllegalStateException is logged and the stop continues.
        try {
            RequestManager.getRequestQueue().cancelAll(mTag);
        } catch (final IllegalStateException e) {
            RLog.e("requestManager is null " + Log.getStackTraceString(e), TAG);
        }

        final Bundle data = getMediaData();
        if (errorDetail != null) {
            data.putString("extra_error_detail", errorDetail);
        }

        mTrBusyMap.remove(mMediaId);

        if ((mWakeLock != null) && mWakeLock.isHeld()) {

            RLog.i("[WakeLock] release pm lock", TAG);

            mWakeLock.release();
        }

        // Errors 5 and 4 end the transaction without calling onError.
        if (error != 5 && error != 4) {
            final EnhancedShareErrorResponse res = Utils.getError(error, errorDetail);
            res.setRequestToken(mReqToken);
            res.setShareId(mMediaId);
            CommonApplication.post(new Runnable () {
                @Override
                public void run() {
                    mListener.onError(res);
                }
            });
        }

        // Saves the final status and error on the media row, plus the detail text when one is
        // given.
        final ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("error", error);
        if (errorDetail != null) {
            values.put("error_detail", errorDetail);
        }

        final Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_STOP, null, uri, values, null, null);

        final Bundle quota = RQuota.get();
        if (quota != null) {
            final long usedByte = quota.getLong("byte_usage");
            final long totalByte = quota.getLong("quota");

            final StringBuilder sb = new StringBuilder("t=" + mToken);
            if (errorDetail != null) {
                sb.append(" [").append(errorDetail).append(']');
            }

            // Returns the quota charge here only for cancel(5), whose detail is always "Canceled".
            // Other paths that should return it call restoreQuota themselves.
            if (error == 5 && TextUtils.equals(errorDetail, "Canceled")) {
                restoreQuota();
            }

            final StringBuilder log = new StringBuilder();
            log.append("Fail upload, mi=").append(mMediaId).append(" st=").append(status)
                    .append("comCnt=").append(mCompleteContentCount).append(" realCnt=")
                    .append(mTotalContentCount)
                    .append(" pr=").append(mTotalProgressReal).append(" topr=")
                    .append(mMediaSize)
                    .append("q=").append(usedByte).append(" tq=").append(totalByte).append(" r=")
                    .append(error).append(' ').append(sb);
            RLog.i(log.toString(), mPref.getOrcaDuid());
            RLog.i(log.toString(), TAG);
        }
    }

    /**
     * Every error stop writes status 401.
     */
    private void stopByError(final Integer error, final String errorDetail) {
        stop(401, error, errorDetail);
    }

    /**
     * Copies a whole-file upload response into a public response and appends it to mResponse, so
     * it is included in onSuccess and in server-side deletion.
     */
    private UploadContentsResponse makeResponse(final UploadFileResponse uploadFileresponse) {
        final UploadContentsResponse resp = new UploadContentsResponse();
        resp.setOid(uploadFileresponse.getOid());
        resp.setPath(uploadFileresponse.getPath());
        resp.setPublicUrl(uploadFileresponse.getPublicUrl());
        resp.setSize(uploadFileresponse.getSize());
        if (uploadFileresponse.getTimestamp() != null) {
            resp.setTimestamp(uploadFileresponse.getTimestamp());
        }
        resp.setType(uploadFileresponse.getType());
        resp.setRevision(uploadFileresponse.getRevision());
        resp.setAuthCode(uploadFileresponse.getAuthCode());

        mResponse.add(resp);
        return resp;
    }

    /**
     * Builds the public response for an end request, including the one auto end mode creates;
     * unlike the whole-file version it sets no oid.
     */
    private UploadContentsResponse makeResponse(final MultiPartUploadResponse multiPartUpload) {
        final UploadContentsResponse resp = new UploadContentsResponse();
        resp.setPath(multiPartUpload.getPath());
        resp.setPublicUrl(multiPartUpload.getPublicUrl());
        // An auto end mode reply is built with its public url alone and carries no size.
        if (multiPartUpload.getSize() != null) {
            resp.setSize(multiPartUpload.getSize());
        }
        if (multiPartUpload.getTimestamp() != null) {
            resp.setTimestamp(multiPartUpload.getTimestamp());
        }
        resp.setType(multiPartUpload.getType());
        resp.setRevision(multiPartUpload.getRevision());
        resp.setAuthCode(multiPartUpload.getAuthCode());

        mResponse.add(resp);
        return resp;
    }

    /**
     * Base bundle of media id and request token, shared by progress events and stop.
     */
    private Bundle getMediaData() {
        final Bundle data = new Bundle();
        data.putLong("media_id", mMediaId);
        data.putLong("extra_req_token", mReqToken);
        return data;
    }

    /**
     * The caller passes the busy map and wake lock in; this transaction only removes its own entry
     * and releases the lock.
     */
    public UploadContentsPublicModeTransaction(final Context context, final long mediaId,
                final UploadContentsListener listener,
                final Bundle extras, final TransactionMap trCancelMap,
                final PowerManager.WakeLock wakeLock) {

        super(context, mediaId);

        mListener = listener;

        mContext = context;
        mSendQueue = new ContentQueue();
        try {
            // The tag is the digits 700452 followed by the media id; for example, media 15 gives
            // 70045215. If the joined digits do not parse as a long, for instance because they are
            // too long, the bare media id is used instead.
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (final NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }
        RLog.i(String.format(Locale.US, "media id = %d", mMediaId), TAG);

        // The query handler uses the caller's context resolver, and mHandler is bound to the
        // looper of the thread that builds this object.
        mQueryHandler = new QueryHandler(context.getContentResolver());
        mTrBusyMap = trCancelMap;
        mWakeLock = wakeLock;

    }

    /**
     * Used only for logs. Tokens without a case here, such as the folder token and delete media
     * tokens, print as TOKEN_UNKNOWN with their number.
     */
    public String token2str(final int token) {
        String ret;
        switch (token) {
            case TOKEN_GET_MEDIA_TO_UPLOAD:
                ret = "TOKEN_GET_MEDIA_TO_UPLOAD";
                break;
            case TOKEN_GET_CONTENTS_TO_UPLOAD:
                ret = "TOKEN_GET_CONTENTS_TO_UPLOAD";
                break;
            case TOKEN_GET_OR_CREATE_CHUNKS:
                ret = "TOKEN_GET_OR_CREATE_CHUNKS";
                break;
            case TOKEN_DELETE_CHUNK_UPLOADED:
                ret = "TOKEN_DELETE_CHUNK_UPLOADED";
                break;
            case TOKEN_UPDATE_CONTENTS_REMOTE_URL:
                ret = "TOKEN_UPDATE_CONTENTS_REMOTE_URL";
                break;
            case TOKEN_START_MUPLOAD:
                ret = "TOKEN_START_MUPLOAD";
                break;
            case TOKEN_UPLOAD_CHUNK:
                ret = "TOKEN_UPLOAD_CHUNK";
                break;
            case TOKEN_END_MUPLOAD:
                ret = "TOKEN_END_MUPLOAD";
                break;
            case TOKEN_NEXT_CONTENT:
                ret = "TOKEN_NEXT_CONTENT";
                break;
            case TOKEN_UPDATE_MEDIA_TO_STOP:
                ret = "TOKEN_UPDATE_MEDIA_TO_STOP";
                break;
            case TOKEN_UPLOAD_FILE:
                ret = "TOKEN_UPLOAD_FILE";
                break;
            case TOKEN_UPLOAD_PROGRESS:
                ret = "TOKEN_UPLOAD_PROGRESS";
                break;
            case TOKEN_UPDATE_PROGRESS:
                ret = "TOKEN_UPDATE_PROGRESS";
                break;
            case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS:
                ret = "TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS";
                break;
            case TOKEN_START_MULTI_MUPLOAD:
                ret = "TOKEN_START_MULTI_MUPLOAD";
                break;
            case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY:
                ret = "TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY";
                break;
            case TOKEN_GET_QUOTA:
                ret = "TOKEN_GET_QUOTA";
                break;
            case TOKEN_UPDATE_MEDIA_TO_COMPLETE:
                ret = "TOKEN_UPDATE_MEDIA_TO_COMPLETE";
                break;
            case TOKEN_END_MUPLOAD_ONLY:
                ret = "TOKEN_END_MUPLOAD_ONLY";
                break;
            case TOKEN_CHECK_MEDIA_DIRTY:
                ret = "TOKEN_CHECK_MEDIA_DIRTY";
                break;
            default:
                ret = "TOKEN_UNKNOWN (" + token + ")";
                break;

        }
        return ret;
    }

    /**
     * Reports progress after a chunk or whole-file response. The file number is the total minus
     * the queued count plus one; for example, 5 contents with 3 queued reports file 3 of 5.
     * onProgress is posted only when the percentage changes, and the first call posts
     * onShareStarted instead.
     */
    private void postProgress(final ContentQueue.ContentToSend cts) {
        final Bundle data = getMediaData();
        data.putString("extra_progress_file_name", cts.filename);
        data.putLong("extra_progress_byte", cts.progressInflight);
        data.putLong("extra_progress_total_file_length", cts.fileLength);
        data.putLong("extra_progress_media_bytes", mTotalProgressInflight);
        data.putLong("extra_media_size", mMediaSize + mMediaSizeReal);
        final int fileCount = mTotalContentCount - mSendQueue.size() + 1;
        data.putInt("extra_progress_file_count", fileCount);
        data.putInt("extra_progress_total_file_count", mTotalContentCount);
        data.putString("extra_progress_content_data", cts.contentData);

        // Integer percentage of the current file; for example, 300 of 1200 bytes is 25.
        final int percentage = (int) (((float) cts.progressInflight / cts.fileLength) * 100);

        final StringBuilder sb = new StringBuilder();
        sb.append("Progress ").append(cts.filename).append(" (").append(cts.progressInflight)
                .append('/').append(cts.fileLength).append(") ").append(percentage).append(" percent (")
                .append(fileCount).append('/').append(mTotalContentCount)
                .append(") Total progressReal bytes = (")
                .append(mTotalProgressInflight).append('/').append(mMediaSize).append(')');
        RLog.d(sb.toString(), TAG);

        if (mStarted) {
            if (mPercentage != percentage) {
                mPercentage = percentage;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgress(Utils.getShareProgress(data, null));
                    }
                });
            }
        } else {
            mStarted = true;
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    final ShareResponse res = new ShareResponse();
                    res.initShareStartedResponse(mReqToken, mMediaId);
                    mListener.onShareStarted(res);
                }
            });
        }
    }

    /**
     * Takes this media's size back off the quota usage, once per transaction and never below zero.
     * For example, usage 12000 with size 5000 becomes 7000, while usage 3000 becomes 0.
     */
    private void restoreQuota() {

        if (mRestored) {
            return;
        }

        mRestored = true;

        final Bundle quota = RQuota.get();
        if (quota != null) {
            final long currentUsage = quota.getLong("byte_usage");
            long newUsage = currentUsage - mMediaSize;
            if (newUsage <= 0) {
                newUsage = 0;
            }
            RLog.i(String.format(Locale.US, "Restore usage %d -> %d", currentUsage, newUsage), TAG);
            RQuota.putQuota(newUsage, null);
        }
    }

    /**
     * True when the content being sent is the only one left in the queue, since a content stays
     * queued until its finishing batch lands.
     */
    private boolean checkContentCount() {
        return mSendQueue.size() == 1;
    }

    /**
     * Push flag for folder-sync requests: 0 gives false, 2 gives true, and any other value gives
     * true only for the last queued content.
     */
    private boolean getPushValue(final int pushInt) {
        if (pushInt == 0) {
            return false;
        } else if (pushInt == 2) {
            return true;
        } else {
            return checkContentCount();
        }
    }

    /**
     * Issues the chunk requests off the main thread from the pending chunk cursor. The responses
     * come back through mSsfListener.
     */
    private class MultiUploadTask extends AsyncTask<Void, Void, Boolean> {

        private Cursor mCursor;

        private ContentQueue.ContentToSend mCts;

        private File mFile;

        private MultiUploadTask(final Cursor cursor, final ContentQueue.ContentToSend cts, final File file) {
            mCursor = cursor;
            mCts = cts;
            mFile = file;
        }

        /**
         * Stops issuing requests as soon as mStopped is set, and returns false if there is no
         * cursor to read.
         */
        @Override
        protected Boolean doInBackground(final Void... params) {
            RLog.d("MultiUploadTask -> doInBackground", TAG);
            if (mCursor != null) {
                // one request per pending chunk
                while (mCursor.moveToNext()) {
                    if (mStopped) {
                        RLog.d("MultiUploadTask -> doInBackground  stop is true", TAG);
                        break;
                    }
                    final int chunkIndex = mCursor.getInt(CHUNK_PROJECTION_COL_INDEX);
                    final int byteOffset = mCursor.getInt(CHUNK_PROJECTION_COL_BYTE_OFFSET);
                    final int byteLength = mCursor.getInt(CHUNK_PROJECTION_COL_BYTE_LENGTH);

                    // Each chunk carries its own bundle with its length, so its response adds
                    // exactly that many bytes to the content's acknowledged progress.
                    final Bundle data = new Bundle();
                    data.putInt(EXTRA_CONTENT_ID, mCts.contentId);
                    data.putString(EXTRA_UPLOAD_KEY, mCts.uploadKey);
                    data.putLong(EXTRA_CHUNK_SIZE, byteLength);

                    RLog.d("MultiUploadTask -> doInBackground before ssf", TAG);

                    // Folder-sync chunks need the group, folder token and region url; the other
                    // call passes mCid instead.
                    if (mShareType == 2) {
                        FileManager
                                .uploadMultiPartFolderSync(CommonApplication.getSsfClient(null),
                                        TOKEN_UPLOAD_CHUNK, TOKEN_UPLOAD_PROGRESS,
                                        mTag, mSsfListener, data, mFile,
                                        mCts.uploadKey,
                                        chunkIndex, byteOffset, byteLength, mGroupId, mFolderToken,
                                        mOrsRegionUrl, mConnectionTimeout);
                    } else {
                        FileManager.uploadMultiPart(
                                CommonApplication.getSsfClient(null),
                                TOKEN_UPLOAD_CHUNK,
                                TOKEN_UPLOAD_PROGRESS, mTag, mSsfListener, data,
                                mFile,
                                mCts.uploadKey, chunkIndex, byteOffset, byteLength,
                                mConnectionTimeout, mCid);
                    }
                }
            } else {
                RLog.d("MultiUploadTask -> doInBackground Cursor is null", TAG);
                return false;
            }
            return true;
        }

        /**
         * Closes the cursor once the loop has finished issuing requests.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            RLog.d("MultiUploadTask -> onPostExecute " + result, TAG);
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Gives a fresh stream for a folder-sync whole-file upload; the non-folder-sync whole-file
     * request sets no refresher. The content's partial bytes are taken off both counters first, so
     * for example in-flight 400 of a total of 1400 leaves the total at 1000 and the content at 0.
     */
    FetchISListener refreshIsListener = new FetchISListener() {

        @Override
        public InputStream refreshInputStream(final Bundle userData) {
            InputStream in = null;
            final int contentId = userData.getInt(EXTRA_CONTENT_ID);
            final ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
            String localUriStr = "";
            if (cts != null) {
                localUriStr = cts.fileUrlStr;
                mTotalProgressInflight -= cts.progressInflight;
                cts.progressInflight = 0;
            }
            final Uri localUri = Uri.parse(localUriStr);

            try {
                if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(localUri.getScheme())) {
                    final File file = new File(URI.create(cts.fileUrlStr));
                    final long fileSize = file.length();
                    RLog.i("file path: " + cts.fileUrlStr + ", file.length: " + fileSize + ", fileLength: " + cts.fileLength, TAG);
                    // A file-scheme source must still exist, be nonempty and match the queued
                    // length, or the transaction stops.
                    if (!file.exists()) {
                        stopByError(-6, "File not found, path=" + cts.fileUrlStr);
                    }
                    if (fileSize <= 0) {
                        stopByError(-21, "Zero length file, path=" + cts.fileUrlStr);
                    }
                    if (fileSize != cts.fileLength) {
                        stopByError(-21, "File has been modified, path=" + cts.fileUrlStr);
                    }
                    in = new FileInputStream(file);
                } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(localUri.getScheme())) {

                    // A SecurityException on a content uri posts error -46, and the null stream
                    // then also stops with -7.
                    final ContentResolver contentResovler = mContext.getContentResolver();
                    try {
                        in = contentResovler.openInputStream(localUri);
                    } catch (SecurityException e) {
                        RLog.e("Security exception reading file ", TAG);

                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(Utils.getError(-46, "No permission for read file"));
                            }
                        });
                        in = null;
                    }

                }
            } catch (final FileNotFoundException e) {
                stopByError(-6, "File not found, path=" + cts.fileUrlStr);
            } catch (final NullPointerException e) {
                stopByError(-6, "File path not found");
            }
            if (in == null) {
                stopByError(-7, "Bad request");
            }
            return in;
        }
    };

    private SsfListener mSsfListener = new SsfListener() {
        // Treats each progress value as a byte delta for the content named in the bundle. Nothing
        // is posted or saved unless the rounded percentage changes, and the first event posts
        // onShareStarted.
        @Override
        public void onProgress(final int requestId, final int progress2, final Object data) {
            if (mStopped) {
                RLog.i("paused, no need to update progressReal", TAG);
                return;
            }

            final Bundle userData = (Bundle) data;
            final int contentId = userData.getInt(EXTRA_CONTENT_ID);
            final ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
            if (cts != null) {
                cts.progressInflight += progress2;
                mTotalProgressInflight += progress2;
                // Caps the content's in-flight bytes at its length, so progress never shows more
                // than 100 percent of the file.
                if (cts.progressInflight > cts.fileLength) {
                    cts.progressInflight = cts.fileLength;
                }
                final int percentage = (int) (((float) cts.progressInflight / cts.fileLength) * 100);
                // 1: first progress of this share, 2: progress changed
                int status;
                if (mStarted) {
                    // For example, a 1000 byte file moving from 251 to 259 bytes stays at 25
                    // percent, so this event posts nothing and saves nothing.
                    if (mPercentage == percentage) {
                        return;
                    } else {
                        status = 2;
                    }
                } else {
                    mStarted = true;
                    status = 1;
                }

                mPercentage = percentage;
                final Bundle publicData = getMediaData();
                publicData.putString("extra_progress_file_name", cts.filename);
                publicData.putLong("extra_progress_byte", cts.progressInflight);
                publicData.putLong("extra_progress_total_file_length", cts.fileLength);
                publicData.putLong("extra_progress_media_bytes", mTotalProgressInflight);
                publicData.putLong("extra_media_size", mMediaSize + mMediaSizeReal);
                final int fileCount = mTotalContentCount - mSendQueue.size() + 1;
                publicData.putInt("extra_progress_file_count", fileCount);
                publicData.putInt("extra_progress_total_file_count", mTotalContentCount);
                publicData.putString("extra_progress_content_data", cts.contentData);

                if (status == 1) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final ShareResponse res = new ShareResponse();
                            res.initShareStartedResponse(mReqToken, mMediaId);
                            mListener.onShareStarted(res);
                        }
                    });
                } else {
                    final ProgressResponse resp = Utils.getShareProgress(publicData,
                            userData);
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Progress New ").append(resp.getCurrentProgressFileName())
                            .append('(')
                            .append(resp.getCurrentProgressBytes()).append('/')
                            .append(resp.getCurrentProgressTotalBytes())
                            .append(") ")
                            .append(percentage).append("percent (").append(fileCount)
                            .append('/')
                            .append(mTotalContentCount)
                            .append(") Total progressReal bytes = (")
                            .append(resp.getOverallProgressBytes())
                            .append('/').append(resp.getOverallTotalBytes()).append(')');
                    RLog.i(sb.toString(), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProgress(resp);
                        }
                    });
                }

                // Saves the in-flight progress: the content row gets status 2 and its bytes, and
                // the media row gets media_progress. onApplyBatchComplete checks the media row
                // update.
                final Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI,
                        cts.contentId);
                final ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation.Builder opBuilder = ContentProviderOperation
                        .newUpdate(uri);
                opBuilder.withValue("status", 2);
                opBuilder.withValue("progress", cts.progressInflight);
                opList.add(opBuilder.build());

                opBuilder = ContentProviderOperation
                        .newUpdate(
                                ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
                opBuilder.withValue("media_progress", mTotalProgressInflight);
                opList.add(opBuilder.build());
                mQueryHandler.startApplyBatch(TOKEN_UPDATE_PROGRESS,
                        null, AUTHORITY, opList);
            }
        }

        // Any status other than 200 ends in an error path. The cancel result code 10006 is only
        // logged, and a no-connection error after a stop is ignored.
        @Override
        public void onResponse(final int requestId, final Object request,
                final SsfResult ssfResult,
                final Object data) {

            if (ssfResult.httpStatusCode != 200) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
                if (ssfResult.resultCode == 0) {
                    stopByError(-1, "Error but VolleyError is null");
                } else if (ssfResult.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (ssfResult.resultCode == 11001) {
                    stopByError(-2, "Network timeout occurs.");
                } else if (ssfResult.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                        return;
                    }
                    RLog.e(new Throwable(ssfResult.serverErrorMsg), TAG);
                    stop(300, -10, "No network connection");
                } else {
                    // Server Error
                    int errorCode = -1;
                    // The result code sets the error first, then the server code overrides it:
                    // 12001 gives -3, and any negative server code is used as it is. For example,
                    // result code 12000 with server code -25 stops with -25.
                    if (ssfResult.resultCode == 12000) {
                        errorCode = -11;
                    } else if (ssfResult.resultCode == 11000) {
                        errorCode = -12;
                    }
                    if (ssfResult.serverErrorCode == 12001) {
                        errorCode = -3;
                    } else if (ssfResult.serverErrorCode < 0) {
                        errorCode = (int) ssfResult.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]",
                            TAG);
                    stop(401, errorCode, ssfResult.serverErrorMsg);
                }
                return;
            }

            // A successful response is routed by the request id each request was sent with.
            switch (requestId) {
                // A whole-file upload is complete. Its full length is added to the acknowledged
                // total, the content and media rows are updated together, and the finishing batch
                // then removes the content from the queue.
                case TOKEN_UPLOAD_FILE: {
                    final UploadFileResponse uploadFileresponse = (UploadFileResponse) request;
                    final String publicUrl2 = uploadFileresponse.getPublicUrl();
                    final Bundle bd = (Bundle) data;
                    final int cId = bd.getInt(EXTRA_CONTENT_ID);
                    final long fileLength = bd.getLong(EXTRA_FILE_LENGTH);
                    RLog.i("media progressReal=" + mTotalProgressReal + " + fileLength=" + fileLength
                            + " sum = " + (fileLength + mTotalProgressReal), TAG);

                    final ContentQueue.ContentToSend cts = mSendQueue.get(cId);
                    if (cts != null) {
                        mTotalProgressReal = mTotalProgressReal + cts.fileLength;
                        mTotalProgressInflight = mTotalProgressReal;
                        mCompleteContentCount++;
                        cts.progressReal = cts.fileLength;
                        cts.progressInflight = cts.fileLength;

                        postProgress(cts);
                    }

                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final UploadContentsResponse resp = makeResponse(uploadFileresponse);
                            resp.setRequestToken(mReqToken);
                            resp.setTag(cts.tag);
                            mListener.onFileUploaded(resp);
                        }
                    });

                    final ArrayList<ContentProviderOperation> olist = new ArrayList<ContentProviderOperation>();
                    final ContentProviderOperation.Builder opBuilder = ContentProviderOperation
                            .newUpdate(ContentUris.withAppendedId(
                                    RShare.Media.Content.CONTENT_URI, cId));
                    opBuilder.withValue("public_url", publicUrl2);
                    opBuilder.withValue("status", 3);
                    if (cts != null) {
                        opBuilder.withValue("progress_real", cts.fileLength);
                        opBuilder.withValue("progress", cts.fileLength);
                    }
                    olist.add(opBuilder.build());

                    ContentProviderOperation.Builder opBuilder2 = ContentProviderOperation
                            .newUpdate(ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
                    opBuilder2.withValue("complete_count", mCompleteContentCount);
                    opBuilder2.withValue("media_progress", mTotalProgressReal);
                    opBuilder2.withValue("media_progress_real", mTotalProgressInflight);
                    olist.add(opBuilder2.build());

                    mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL,
                            bd, AUTHORITY, olist);
                    break;
                }
                // A chunk was acknowledged. The count of chunks still pending drops by one and its
                // bytes are added to the content and media totals.
                case TOKEN_UPLOAD_CHUNK: // chunk upload response
                    final MultiPart part = (MultiPart) request;
                    final Bundle bundle = (Bundle) data;
                    final int contentId = bundle.getInt(EXTRA_CONTENT_ID);
                    final long chunkLength = bundle.getLong(EXTRA_CHUNK_SIZE);
                    final int chunkIndex = Integer.valueOf(part.chunk_number);
                    // Bundle.getInt returns 0 for a missing key, so an id of zero is treated as a
                    // response without a content.
                    if (contentId == 0) {
                        RLog.w("contentId for this chunk response is null", TAG);
                        break;
                    }
                    final ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
                    if (cts == null) {
                        RLog.w(
                                "ContentToSend for cid(" + contentId + ") is not found in sending queue", TAG);
                        break;
                    }
                    cts.pendingChunkCount--;
                    cts.progressReal += chunkLength;
                    mTotalProgressReal += chunkLength;

                    // Deleting the acknowledged chunk's row is what keeps a resumed upload from
                    // sending it again.
                    final StringBuilder selectionSB = new StringBuilder();
                    selectionSB.append("chunk_index")
                            .append("= ").append(chunkIndex)
                            .append(" AND ").append("content_id")
                            .append(" = ").append(contentId);
                    final ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
                    final ContentProviderOperation.Builder chunkDeleteOpBuilder = ContentProviderOperation
                            .newDelete(RShare.Media.Content.ChunkEntry.CONTENT_URI);
                    chunkDeleteOpBuilder.withSelection(selectionSB.toString(), null);
                    opList.add(chunkDeleteOpBuilder.build());

                    final ContentProviderOperation.Builder contentOpBuilder = ContentProviderOperation
                            .newUpdate(ContentUris.withAppendedId(
                                    RShare.Media.Content.CONTENT_URI, contentId));
                    contentOpBuilder.withValue("progress_real", cts.progressReal);
                    // For example, a 4-chunk content with 1 chunk still pending records 3 complete
                    // chunks.
                    contentOpBuilder.withValue("chunk_complete_count", cts.chunkCnt
                            - cts.pendingChunkCount);

                    opList.add(contentOpBuilder.build());

                    final ContentProviderOperation.Builder opBuilder = ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
                    opBuilder.withValue("media_progress_real", mTotalProgressReal);
                    opList.add(opBuilder.build());

                    // In auto end mode a chunk reply of type mupload already carries the public
                    // url. That reply is turned into an end response through the handler, and
                    // callEnd stops a separate end request from being sent.
                    if (Feature.getEnabledAutoEndMode()) {
                        if (TextUtils.equals(part.type, "mupload")) {
                            RLog.d("auto end mode", TAG);
                            cts.callEnd = true;
                            final MultiPartUploadResponse mPUR = new MultiPartUploadResponse();
                            mPUR.public_url = part.public_url;
                            final Message msg = mHandler.obtainMessage(TOKEN_END_MUPLOAD, mPUR);
                            final Bundle data2 = new Bundle();
                            data2.putInt(EXTRA_CONTENT_ID, contentId);
                            msg.setData(data2);
                            mHandler.sendMessage(msg);
                        }
                    }
                    // Flags the last chunk, so the chunk batch completion sends the end request.
                    if (cts.pendingChunkCount == 0) {
                        bundle.putBoolean(EXTRA_UPLOAD_DONE, true);

                    }

                    mQueryHandler.startApplyBatch(
                            TOKEN_DELETE_CHUNK_UPLOADED, bundle, AUTHORITY, opList);

                    postProgress(cts);
                    break;
                // One upload key arrived. It is saved on the content row, which is reset to status
                // 2 with zero progress; TOKEN_UPDATE_UPLOAD_KEY then copies the key to the queue
                // and reads the chunks.
                case TOKEN_START_MUPLOAD:
                    final MultiPartUploadResponse mur = (MultiPartUploadResponse) request;
                    if (!mSendQueue.isEmpty()) {
                        final Bundle extra = (Bundle) data;
                        final int cId = extra.getInt(EXTRA_CONTENT_ID);
                        extra.putString(EXTRA_UPLOAD_KEY, mur.getMuploadKey());
                        final Uri uri = ContentUris.withAppendedId(
                                RShare.Media.Content.getOutboxContentUri(mMediaId),
                                cId);
                        final ContentValues values = new ContentValues();
                        values.put("upload_key",
                                mur.getMuploadKey());
                        values.put("begin", System.currentTimeMillis());
                        values.put("status", 2);
                        values.put("progress_real", 0);
                        values.put("progress", 0);
                        mQueryHandler.startUpdate(TOKEN_UPDATE_UPLOAD_KEY, extra, uri, values, null,
                                null);
                    }
                    break;
                // Keys for all large files arrived in one list. They are matched to queued
                // contents by position, using the same filter and order as the request. For
                // example, a queue of small, big A and big B gives A the first key and B the
                // second, so the threshold setting must not change between request and response.
                case TOKEN_START_MULTI_MUPLOAD:
                if (mStopped) {
                    RLog.i("already paused token_next_content", TAG);
                    return;
                }
                final MultiPartUploadListResponse muploadListResponse = (MultiPartUploadListResponse) request;
                final Bundle userData = (Bundle) data;
                final ArrayList<ContentProviderOperation> dopList = new ArrayList<ContentProviderOperation>();
                final long multiUploadSize = RSetting.Global.getLong(mContext.getContentResolver(),
                        "multi_upload_size", Config.MULTI_UPLOAD_SIZE);
                int muploadListIndex = 0;
                for (final ContentQueue.ContentToSend mContentToSend : mSendQueue.getList()) {
                    if (mContentToSend == null || mContentToSend.fileLength < multiUploadSize
                            || ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(Uri.parse(mContentToSend.fileUrlStr).getScheme())) {
                        continue;
                    }
                        final MultiPartUploadResponse contentUploadResponse = muploadListResponse.resultList
                                .get(muploadListIndex);
                        final int cId = Integer.valueOf(mContentToSend.contentId);
                        mContentToSend.uploadKey = contentUploadResponse.mupload_key;

                        final ContentProviderOperation.Builder opBuilderUpdateMupload = ContentProviderOperation
                                .newUpdate(
                                        ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI,
                                                cId));
                        opBuilderUpdateMupload.withValue("upload_key",
                                contentUploadResponse.getMuploadKey());
                        opBuilderUpdateMupload.withValue("begin",
                                System.currentTimeMillis());
                        opBuilderUpdateMupload.withValue("status", 2);
                        opBuilderUpdateMupload.withValue("progress_real",
                                0);
                        opBuilderUpdateMupload.withValue("progress", 0);
                        dopList.add(opBuilderUpdateMupload.build());
                        muploadListIndex++;
                }
                // One batch saves every key. Its completion continues the loop, and each content
                // whose key is now set takes the chunk path.
                mQueryHandler.startApplyBatch(TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY,
                        userData, AUTHORITY, dopList);
                break;
                // The end request finished. The content row gets its public url, status 3, full
                // progress and full chunk count, and the media gets the new complete count. The
                // acknowledged byte total is not changed here because the chunk responses already
                // added each chunk's bytes.
                case TOKEN_END_MUPLOAD:
                    final MultiPartUploadResponse muploadResponse = (MultiPartUploadResponse) request;

                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final UploadContentsResponse resp = makeResponse(muploadResponse);
                            resp.setRequestToken(mReqToken);
                            mListener.onFileUploaded(resp);
                        }
                    });

                    final Bundle bd = (Bundle) data;
                    final int cId = bd.getInt(EXTRA_CONTENT_ID);
                    final ContentQueue.ContentToSend ctn = mSendQueue.get(cId);
                    final String publicUrl = muploadResponse.getPublicUrl();
                    // A content missing from the queue still gets its onFileUploaded post above,
                    // but no row changes.
                    if (ctn == null) {
                        RLog.e("cts is null, contentId = " + cId, TAG);
                        break;
                    }

                    mCompleteContentCount++;
                    final StringBuilder sb = new StringBuilder();
                    sb.append("End Mupload, m=").append(mMediaId).append("cnt=")
                            .append(mCompleteContentCount).append("/")
                            .append(mTotalContentCount + mDirtyContentCount).append("sz=")
                            .append(mTotalProgressReal).append(",cz=")
                            .append(mMediaSize + mMediaSizeReal);
                    RLog.d(sb.toString(), TAG);

                    final ArrayList<ContentProviderOperation> olist = new ArrayList<ContentProviderOperation>();
                    final ContentProviderOperation.Builder endOpBuilder = ContentProviderOperation
                            .newUpdate(ContentUris.withAppendedId(
                                    RShare.Media.Content.CONTENT_URI, cId));

                    endOpBuilder
                            .withValue("public_url",
                                    publicUrl);
                    endOpBuilder.withValue("status", 3);
                    endOpBuilder.withValue("end", System.currentTimeMillis());
                    endOpBuilder.withValue("progress_real", ctn.fileLength);
                    endOpBuilder.withValue("progress", ctn.fileLength);
                    endOpBuilder.withValue("chunk_complete_count", ctn.chunkCnt);
                    olist.add(endOpBuilder.build());
                    final ContentProviderOperation.Builder opBuilder2 = ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));

                    opBuilder2.withValue("complete_count", mCompleteContentCount);
                    olist.add(opBuilder2.build());
                    mQueryHandler.startApplyBatch(
                            TOKEN_UPDATE_CONTENTS_REMOTE_URL, bd, AUTHORITY, olist);
                    break;
            }
        }
    };

    /**
     * Asks the server to delete the paths of every response collected so far for this group. The
     * outcome is only logged.
     */
    private void deleteFromServer() {

        final ShareListener listener = new ShareListener() {

            @Override
            public void onError(EnhancedShareErrorResponse response) {
                RLog.e("Unable to delete files from server after cancelling "
                        + response.getErrorCode() + " details " + response.getErrorDetail(), TAG);
            }

            @Override
            public void onSuccess(ShareResponse response) {
                RLog.d("Deleted files from server after cancelling and groupID is"
                        + response.getContentToken(), TAG);
            }
        };
        final DeleteContentsRequestPublicMode.Builder builder = new DeleteContentsRequestPublicMode.Builder()
                .setGroupId(mGroupId);
        for (UploadContentsResponse v : mResponse) {
            builder.addDeletePath(v.getPath());
        }
        final DeleteContentsRequestPublicMode request = builder.build();
        final DeleteContentsPublicTransaction deleteContent = new DeleteContentsPublicTransaction(
                mContext, request, listener);
        deleteContent.start();
    }

    /**
     * Runs the per-content steps on the looper of the thread that built this transaction.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            RLog.i("### handleMessage " + token2str(msg.what), TAG);
            // Progress messages do not replace the step stored for the stop log.
            if (msg.what != TOKEN_UPLOAD_PROGRESS) {
                mToken = msg.what;
            }
            switch (msg.what) {
            // Picks the upload path for the next queued content: whole-file, fetch upload keys, or
            // read the chunks of a content that already has a key. An empty queue finishes the
            // media.
            case TOKEN_NEXT_CONTENT:
                if (mStopped) {

                    RLog.i("already paused token_next_content", TAG);
                    return;
                }
                final ContentQueue.ContentToSend cts = mSendQueue.next();
                if (cts != null) {
                    final Bundle data = new Bundle();
                    data.putInt(EXTRA_CONTENT_ID, cts.contentId);
                    data.putLong(EXTRA_FILE_LENGTH, cts.fileLength);

                    // The multipart threshold is read from global settings, with
                    // Config.MULTI_UPLOAD_SIZE as the default.
                    final long multiUploadSize = RSetting.Global.getLong(mContext
                            .getContentResolver(),
                            "multi_upload_size", Config.MULTI_UPLOAD_SIZE);
                    final Uri cUri = Uri.parse(cts.fileUrlStr);
                    // Files smaller than the threshold, and content uris of any size, go up in one
                    // request. For a threshold T, a file-scheme file of length T goes multipart,
                    // while one of length T-1 goes whole.
                    if (cts.fileLength < multiUploadSize || ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(cUri.getScheme())) {
                        InputStream in = null;
                        mInputStream = null;
                        try {
                            // The file must still exist, be nonempty and match the queued length,
                            // or the upload stops with -6 or -21.
                            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(cUri.getScheme())) {
                                final File file = new File(URI.create(cts.fileUrlStr));
                                final long fileSize = file.length();
                                RLog.i("file path: " + cts.fileUrlStr + ", file.length: " + fileSize + ", fileLength: " + cts.fileLength, TAG);
                                if (!file.exists()) {
                                    stopByError(-6, "File not found, path=" + cts.fileUrlStr);
                                    return;
                                }
                                if (fileSize <= 0) {
                                    stopByError(-21, "Zero length file, path=" + cts.fileUrlStr);
                                    return;
                                }
                                if (fileSize != cts.fileLength) {
                                    stopByError(-21, "File has been modified, path=" + cts.fileUrlStr);
                                    return;
                                }
                                in = new FileInputStream(file);
                            } else if (ContentResolver.SCHEME_CONTENT
                                    .equalsIgnoreCase(cUri.getScheme())) {

                                final ContentResolver contentResovler = mContext.getContentResolver();
                                in = contentResovler.openInputStream(cUri);
                            }
                        } catch (final FileNotFoundException e) {
                            stopByError(-6, "File not found, path=" + cts.fileUrlStr);
                            return;
                        }
                        mInputStream = in;

                        // A uri that is neither file nor content leaves no stream, and the upload
                        // stops with -7.
                        if (mInputStream == null) {
                            stopByError(-7, "Bad request");
                        } else {
                            // Replaces each of the characters * : ? | " < > \ / + with an
                            // underscore; for example a/b:c.jpg becomes a_b_c.jpg.
                            final String fileName = cts.filename.replaceAll("[\\*:?|\"<>\\\\/+]",
                                    "_");
                            final String tag = cts.tag;
                            RLog.i("Uploading via ssf sdk", TAG);
                            // The folder-sync upload passes the group, folder token, lock key,
                            // push flag, region url and stream refresher; the other request passes
                            // the folder name and mCid.
                            if (mShareType == 2) {
                                FileManager.uploadContentsinFolder(CommonApplication.getSsfClient(null), TOKEN_UPLOAD_FILE, TOKEN_UPLOAD_PROGRESS, mFolderToken,
                                        mGroupId, mTag, mSsfListener, data, mInputStream, cts.contentType, null,
                                        fileName, (int)cts.fileLength, true, mLockKey, tag, getPushValue(mPushType), mOrsRegionUrl,
                                        refreshIsListener, mConnectionTimeout);
                            } else {
                                final UploadFileRequest uploadFileRequest = new UploadFileRequest();
                                uploadFileRequest.setSsfClient(CommonApplication.getSsfClient(null));
                                uploadFileRequest.setReqId(TOKEN_UPLOAD_FILE);
                                uploadFileRequest.setProgressWhat(TOKEN_UPLOAD_PROGRESS);
                                uploadFileRequest.setRequestTag(mTag);
                                uploadFileRequest.setListener(mSsfListener);
                                uploadFileRequest.setUserData(data);
                                uploadFileRequest.setInputStream(mInputStream);
                                uploadFileRequest.setContentType(cts.contentType);
                                uploadFileRequest.setFolderName(mDirName);
                                uploadFileRequest.setInsertFolder(false);
                                uploadFileRequest.setFileName(fileName);
                                uploadFileRequest.setFileLength((int) cts.fileLength);
                                uploadFileRequest.setRefreshIsListener(null);
                                uploadFileRequest.setPublishUrl(true);
                                uploadFileRequest.setTimeout(mConnectionTimeout);
                                uploadFileRequest.setCid(mCid);
                                FileManager.uploadFile(uploadFileRequest);
                            }
                        }
                    } else if (cts.uploadKey == null) {
                        // With multi_upload_type 1, the key for this content alone is requested
                        // through the folder-sync call.
                        if (mMultiUploadType == 1) {
                            RLog.i("startMUpload " + mMediaUri + "/content/" + cts.filename,
                                    mPref.getOrcaDuid());
                            FileManager.getMultiPartUploadKeyFolderSync(CommonApplication.getSsfClient(null),
                                    TOKEN_START_MUPLOAD, mTag, mSsfListener, mGroupId, mFolderToken, data,
                                    cts.contentType, mDirName, cts.filename, cts.tag, cts.fileLength,
                                    cts.chunkCnt, mOrsRegionUrl, mConnectionTimeout);
                        } else {
                            // request upload keys for all large files at once
                            final MultiPartUploadList muploadList = new MultiPartUploadList();
                            // Stays true if no queued content passes the large-file filter, in
                            // which case the upload stops with -7.
                            boolean noMultiUploadFile = true;
                            // Uses the same filter as the multi-key response handler, which
                            // matches the keys back to contents by position in the queue.
                            for (final ContentQueue.ContentToSend item : mSendQueue.getList()) {
                                if (item.fileLength >= multiUploadSize && !ContentResolver.SCHEME_CONTENT
                                        .equalsIgnoreCase(Uri.parse(item.fileUrlStr).getScheme())) {
                                    final MultiPartUploadFile muploadFile = new MultiPartUploadFile();
                                    final String itemName = item.filename.replaceAll("[\\*:?|\"<>\\\\/+]", "_");
                                    muploadFile.setChunk_count(item.chunkCnt);
                                    muploadFile.setContent_type(item.contentType);
                                    muploadFile.setSize(item.fileLength);
                                    muploadFile.setPath("/" + itemName);
                                    muploadFile.setTag(item.tag);
                                    muploadList.getMuploadList().add(muploadFile);
                                    noMultiUploadFile = false;
                                }
                            }
                            if (noMultiUploadFile) {
                                stopByError(-7, "Encode error");
                            } else if (mShareType == 2) {
                                FileManager.getMultiPartMultiUploadKeysFolderSync(CommonApplication.getSsfClient(null),
                                        TOKEN_START_MULTI_MUPLOAD, mTag, mSsfListener, data, mGroupId,
                                        mFolderToken, muploadList, mOrsRegionUrl, mConnectionTimeout);
                            } else {
                                FileManager.getMultiPartMultiUploadKeys(CommonApplication.getSsfClient(null),
                                        TOKEN_START_MULTI_MUPLOAD, mTag, mSsfListener, data, muploadList,
                                        mConnectionTimeout, mCid);
                            }
                        }
                    } else {
                        // A content whose key is already known, from an earlier run or from the
                        // multi-key batch, reads its pending chunks with chunk_forced false.
                        final Uri uri = RShare.Media.Content.ChunkEntry.getContentChunkUri(
                                cts.contentId).buildUpon()
                                .appendQueryParameter("chunk_forced", "false").build();
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, uri,
                                CHUNK_PROJECTION, null, null,
                                null);
                    }
                } else {
                    // Queue empty: every content is done, so the media is finished.
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Complete upload, mi=").append(mMediaId)
                            .append(" comCnt=").append(mCompleteContentCount)
                            .append(" realCnt=").append(mTotalContentCount + mContentCountReal)
                            .append(" pr=")
                            .append(mTotalProgressReal)
                            .append(" topr=")
                            .append(mMediaSize + mMediaSizeReal);
                    RLog.i(sb.toString(), mPref.getOrcaDuid());
                    RLog.i(sb.toString(), TAG);
                    final ContentValues values = new ContentValues();
                    values.put("status", 101);

                    // Adds this run's complete count to the quota record's uploaded_file_count.
                    final Bundle quota = RQuota.get();
                    if (quota != null) {
                        quota.putInt("uploaded_file_count", quota.getInt("uploaded_file_count") + mCompleteContentCount);
                        RShareApplication.getRQuotaDbHandler().put(quota);
                    }

                    // Status 101 is written first; when that update completes, the media row is
                    // deleted.
                    mQueryHandler
                            .startUpdate(TOKEN_UPDATE_MEDIA_TO_COMPLETE, null, mMediaUri, values,
                                    null, null);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final UploadCompletedResponse res = new UploadCompletedResponse();
                            res.setRequestToken(mReqToken);
                            res.setResponseList(mResponse);
                            mListener.onSuccess(res);
                        }
                    });
                    // Frees the busy entry and releases the wake lock, as stop() does on the
                    // failure path.
                    mTrBusyMap.remove(mMediaId);

                    if ((mWakeLock != null) && mWakeLock.isHeld()) {
                        RLog.i("[WakeLock] release pm lock", TAG);
                        mWakeLock.release();
                    }
                }
                break;
            // Sent when a content's chunk query finds no pending rows. It sends the end request
            // once, guarded by callEnd.
            case TOKEN_END_MUPLOAD_ONLY:
                final Bundle data = msg.getData();
                final int contentId = data.getInt(EXTRA_CONTENT_ID);
                if (data.getBoolean(EXTRA_UPLOAD_DONE, false)) {
                    final ContentQueue.ContentToSend c = mSendQueue.get(contentId);
                    if (c != null && !c.callEnd) {
                        c.callEnd = true;
                        if (mShareType == 2) {
                            FileManager.endMultiPartUploadFolderSync(
                                    CommonApplication.getSsfClient(null),
                                    TOKEN_END_MUPLOAD, mTag, mSsfListener, data, mGroupId,
                                    mFolderToken, c.uploadKey, true,
                                    getPushValue(mPushType), mOrsRegionUrl, mLockKey,
                                    mConnectionTimeout);
                        } else {
                            FileManager.endMultiPartUpload(
                                    CommonApplication.getSsfClient(null),
                                    TOKEN_END_MUPLOAD, mTag, mSsfListener, data, c.uploadKey, true,
                                    mConnectionTimeout, mCid);
                        }
                    }
                }
                break;
            // The auto end mode reply completes the content as an end request's reply does.
            case TOKEN_END_MUPLOAD:
                // Supplies a 200 result so that onResponse takes its success branch for the reply
                // built from the chunk response.
                final SsfResult autoEndResult = new SsfResult();
                autoEndResult.httpStatusCode = 200;
                mSsfListener.onResponse(TOKEN_END_MUPLOAD, msg.obj, autoEndResult, msg.getData());
                break;
            }
        }
    };

    /**
     * Last percentage posted, shared by postProgress and onProgress. Starting at -1 makes the
     * first computed value count as a change, and it is not reset between contents.
     */
    int mPercentage = -1;
}
