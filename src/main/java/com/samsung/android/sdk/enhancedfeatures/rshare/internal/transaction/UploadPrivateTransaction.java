/*
 * Uploads the files of one outbox media entry to a remote file service, keeping the local provider
 * rows, the quota record and the caller's listener in step with the upload. The work moves through
 * a chain of asynchronous steps. Provider calls complete in QueryHandler, network replies and
 * progress arrive in mSsfListener, and mHandler picks the next content, so each completion starts
 * the next step and the token constants name the step. start() checks for dirty contents, then
 * loads the media row and marks it in progress. It then loads the contents into mSendQueue and
 * uploads them one after another, either whole in a single request or in chunks through a
 * multipart upload. The three dispatchers share mStopped, mStarted, the progress counters and
 * mToken; stop() sets mStopped so that later callbacks bail out, and once every content is done
 * the media is marked shared, success is reported and the media row is deleted.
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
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
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TokenConverter;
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
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;

/**
 * Extends Transaction, which supplies mContext, mMediaId and mMediaUri used throughout; cancel,
 * pause and start are the entry points, and all three lead either into stop or into the first
 * query of the chain.
 */
public class UploadPrivateTransaction extends Transaction {
    private static final String TAG = UploadPrivateTransaction.class.getSimpleName();

    /**
     * Each token value names one asynchronous step, and the same int serves as the provider token,
     * the network request id or the handler message code that the dispatchers switch on, so every
     * value here must stay distinct from the rest.
     */
    private static final int TOKEN_GET_MEDIA_TO_UPLOAD = 0;
    private static final int TOKEN_GET_CONTENTS_TO_UPLOAD = 1;
    private static final int TOKEN_DELETE_CHUNK_UPLOADED = 4;
    private static final int TOKEN_UPDATE_CONTENTS_REMOTE_URL = 5;
    private static final int TOKEN_UPDATE_MEDIA_TO_STOP = 14;
    private static final int TOKEN_NEXT_CONTENT = 12;
    private static final int TOKEN_GET_QUOTA = 15;
    private static final int TOKEN_END_MUPLOAD_ONLY = 28;
    private static final int TOKEN_CHECK_MEDIA_DIRTY = 29;
    private static final int TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED = 31;
    private static final int TOKEN_DELETE_MEDIA = 32;

    /**
     * These tokens cover the upload steps themselves; TOKEN_END_MUPLOAD is used both as a network
     * request id and as an mHandler message code, and TOKEN_UPLOAD_PROGRESS is the progress id
     * that onProgress and mHandler treat apart from the others.
     */
    private static final int TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS = 24;
    private static final int TOKEN_UPDATE_MEDIA_TO_COMPLETE = 27;
    private static final int TOKEN_UPDATE_UPLOAD_KEY = 11;
    private static final int TOKEN_START_MUPLOAD = 7;
    private static final int TOKEN_END_MUPLOAD = 9;
    private static final int TOKEN_START_MULTI_MUPLOAD = 25;
    private static final int TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY = 26;
    private static final int TOKEN_GET_OR_CREATE_CHUNKS = 3;
    private static final int TOKEN_UPLOAD_FILE = 21;
    private static final int TOKEN_UPLOAD_PROGRESS = 22;
    private static final int TOKEN_UPDATE_PROGRESS = 23;
    private static final int TOKEN_UPLOAD_CHUNK = 8;

    /**
     * Bundle keys for the per-request data that travels as provider cookie, network userData or
     * message data, so each reply can find its ContentToSend again by content id.
     */
    private static final String EXTRA_CONTENT_ID = "extra_content_id";

    /**
     * EXTRA_UPLOAD_DONE is set only once a content's last pending chunk reply arrives, or when the
     * chunk query finds nothing pending, and it gates the end request.
     */
    private static final String EXTRA_CHUNK_SIZE = "extra_chunk_size";
    private static final String EXTRA_FILE_LENGTH = "extra_file_length";
    private static final String EXTRA_UPLOAD_KEY = "extra_upload_key";
    private static final String EXTRA_UPLOAD_DONE = "extra_upload_done";

    /**
     * Dirty rows are only counted and their sizes summed, so file_size is the only column needed.
     */
    private static final String[] DIRTY_PROJECTION = new String[] {
            "file_size"
    };

    /**
     * Each chunk row gives the index, offset and length that MultiUploadTask passes to
     * uploadMultiPart.
     */
    private static final String[] CHUNK_PROJECTION = new String[] {
            "chunk_index",
            "byte_offset",
            "byte_length"
    };

    /**
     * Columns are read back through getColumnIndex by name, so their order here does not matter.
     */
    private static final String[] MEDIA_PROJECTION = new String[] {
            "recipient_ids",
            "content_count",
            "status",
            "size",
            "media_progress_real",
            "complete_count",
            "error",
            "dir",
            "req_token",
            "cid"
    };

    /**
     * Content rows become ContentToSend entries; status filters out finished rows and the path's
     * scheme decides how the file is checked and opened.
     */
    private final String[] CONTENT_PROJECTION = new String[] {
            "_id",
            "path",
            "public_url",
            "upload_key",
            "file_size",
            "filename",
            "chunk_size",
            "chunk_count",
            "content_type",
            "progress_real",
            "status",
            "tag"
    };

    /**
     * Uri schemes are compared case-insensitively; a path with any other scheme is queued without
     * the existence checks in onQueryComplete.
     */
    private static final String STRING_FILE = "file";
    private static final String STRING_CONTENT = "content";

    private UploadContentsListener mListener;
    /**
     * Contents still to upload, looked up by content id when replies arrive; it is filled once
     * from the content query, and poll is called on an entry after that content's completion batch
     * has applied.
     */
    private ContentQueue mSendQueue;
    /**
     * Stream for the current single-request upload; it is reset to null before each attempt, so a
     * failed open leaves it null and triggers the -7 stop.
     */
    private InputStream mInputStream;
    /**
     * Shared map of busy transactions; this media id is removed from it on success and in stop.
     */
    private TransactionMap mTrBusyMap;

    /**
     * The complete count starts from the stored complete_count, so a resumed upload keeps counting
     * from where it left off.
     */
    private int mCompleteContentCount;
    private int mTotalContentCount;

    /**
     * Media size from the media row; it is added to quota usage at start for some statuses and
     * subtracted again by restoreQuota.
     */
    private long mMediaSize = 0;
    /**
     * Last reported percentage; the starting value of -1 makes the first computed percentage, 0 or
     * above, always count as a change.
     */
    private int mPercentage = -1;
    private Pref mPref;
    /**
     * Set by stop and cleared by start; the callbacks that check it drop their work once it is
     * set, so late replies after a pause or cancel change nothing.
     */
    private boolean mStopped;
    /**
     * Makes onShareStarted fire once; a media read back with status 300 counts as already started.
     */
    private boolean mStarted;
    /**
     * May be null; it is released on success and in stop, and only while still held.
     */
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Real progress counts confirmed bytes, while in-flight progress also counts bytes reported by
     * onProgress; in-flight is reset to the real total whenever a whole file completes.
     */
    private long mTotalProgressReal;
    private long mTotalProgressInflight;
    /**
     * Makes restoreQuota run at most once per transaction.
     */
    private boolean mRestored = false;
    /**
     * Last step token handled, written into the failure log by stop; progress tokens never
     * overwrite it.
     */
    private int mToken = -1;
    /**
     * Number of rows found by the dirty check; with a media already shared, zero means there is
     * nothing to update.
     */
    private int mDirtyContentCount = 0;
    private long mMediaSizeOffset = 0; // calculated from dirty contents
    private long mMediaSizeReal = 0;
    private long mContentCountReal = 0; // just informential purpose
    /**
     * Request token from the media row, attached to every response and error sent to the listener.
     */
    private long mReqToken;
    /**
     * Remote folder from the media row: the folder for single uploads and the base path for
     * multipart uploads.
     */
    private String mDirName = null;

    private QueryHandler mQueryHandler;
    /**
     * Value of the cid column, passed with most network requests; the single key request and the
     * TOKEN_END_MUPLOAD_ONLY end request pass null instead.
     */
    private String mCid;
    private TokenConverter mTokenConverter;

    /**
     * Every network request carries this tag, so stop can cancel all of them with one cancelAll
     * call.
     */
    private Object mTag;

    /**
     * One timeout setting shared by every network request this transaction issues.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);

    /**
     * Per-file responses collected by both makeResponse methods and handed over together in the
     * final onSuccess.
     */
    private ArrayList<UploadContentsResponse> mUploadContentsResponses = new ArrayList<>();

    /**
     * Only sets up state; nothing runs until start. The tag is the long parsed from a fixed digit
     * prefix followed by the media id, so media id 12 gives 70045212. If the joined digits do not
     * parse, for example a negative id or a value too large for a long, the plain media id is used
     * instead.
     */
    public UploadPrivateTransaction(Context context, long mediaId, UploadContentsListener listener,
            Bundle mediaData, TransactionMap trBusyMap, PowerManager.WakeLock wakeLock) {
        super(context, mediaId);
        mPref = Pref.getInstance();
        mStopped = false;
        mStarted = false;
        mListener = listener;
        mContext = context;
        this.mSendQueue = new ContentQueue();
        mTrBusyMap = trBusyMap;
        mWakeLock = wakeLock;

        try {
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + Log.getStackTraceString(e), TAG);
            mTag = mMediaId;
        }
        RLog.i("media id = " + mMediaId, TAG);
        mQueryHandler = new QueryHandler(context.getContentResolver());
        mTokenConverter = new TokenConverter(UploadPrivateTransaction.class);
    }

    /**
     * Marks the outbox media row with status 200. The completion of that update reports success
     * and tears the transaction down. It is called once every content is done, or directly when a
     * shared media has nothing left to upload.
     */
    private void finishOrsUpload() {
        ContentValues values = new ContentValues();
        values.put("status", 200);
        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI, mMediaId);
        mQueryHandler.startUpdate(TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED, null, mediaUri, values, null, null);
    }

    /**
     * Receives the completions of the asynchronous provider calls and starts the next step for
     * each, switching on the token that began the call.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Handles the four query steps: dirty check, media row, content rows and chunk rows. A
         * null cursor, whatever the step, stops with -4 and gives the quota back.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);
            mToken = token;

            if (cursor == null) {
                stopByError(-4, "Cursor is null");
                restoreQuota();
                return;
            }

            switch (token) {
                case TOKEN_GET_MEDIA_TO_UPLOAD:
                    int mediaStatus = -1;
                    int mediaError = -1;

                    try {
                        // An empty cursor means the media row cannot be found, and the run stops
                        // with -7.
                        if (!cursor.moveToFirst()) {
                            stopByError(-7, "This media is invalid, uri = "
                                    + mMediaUri);
                            return;
                        }
                        mTotalContentCount = cursor
                                .getInt(cursor.getColumnIndex("content_count"));
                        mMediaSize = cursor.getLong(cursor.getColumnIndex("size"));
                        mediaError = cursor.getInt(cursor.getColumnIndex("error"));
                        mCid = cursor.getString(cursor.getColumnIndex("cid"));

                        mediaStatus = cursor.getInt(cursor.getColumnIndex("status"));
                        // Status 300 is what pause writes, so a paused media that starts again is
                        // treated as already started and gets no second onShareStarted.
                        if (mediaStatus == 300) {
                            mStarted = true;
                        }
                        mTotalProgressReal = cursor.getLong(cursor
                                        .getColumnIndex("media_progress_real"));
                        // In-flight progress starts equal to the stored real progress, so resumed
                        // counters continue from the confirmed bytes.
                        mTotalProgressInflight = mTotalProgressReal;
                        mCompleteContentCount = cursor.getInt(cursor
                                        .getColumnIndex("complete_count"));
                        mDirName = cursor.getString(cursor.getColumnIndex("dir"));
                        mReqToken = cursor.getLong(cursor
                                .getColumnIndex("req_token"));
                    } finally {
                        cursor.close();
                    }


                    // media is already shared, take this transaction as updating
                    // previously uploaded share
                    if (mediaStatus == 200) {
                        RLog.i("media is already shared, this transaction is for updating existing share", TAG);
                        // A shared media with no dirty rows has nothing to send, so it is marked
                        // shared again and success follows from that update; with dirty rows the
                        // upload carries on as usual.
                        if (mDirtyContentCount == 0) {
                            RLog.i("nothing to update", TAG);
                            finishOrsUpload();
                            return;
                        }
                    }

                    RLog.v("file count = " + mTotalContentCount, TAG);
                    RLog.v("media status = " + mediaStatus, TAG);

                    // A media row that lists zero contents stops with -5 and gives back the quota
                    // bytes.
                    if (mTotalContentCount == 0) {
                        stopByError(-5,
                                "No content to share this media = " + mMediaUri);
                        restoreQuota();
                        return;
                    }

                    // Status 201 is what cancel writes, so a canceled media is not restarted and
                    // its quota is given back.
                    if (mediaStatus == 201) {
                        stopByError(-8,
                                "Failed to start upload. This media was canceled already, media = " + mMediaId);
                        restoreQuota();
                        return;
                    }


                    RLog.i("Media to upload, size = " + (mMediaSize+mMediaSizeReal) + " progressReal=" + mTotalProgressReal, TAG);

                    // When confirmed progress already equals the full size and the row is shared,
                    // only the finishing step is left; for example a size of 5000 plus 0, progress
                    // 5000 and status 200 goes straight to finishOrsUpload.
                    if (mMediaSize + mMediaSizeReal == mTotalProgressReal) {
                        if (mediaStatus == 200) {
                            RLog.i("its already uploaded", TAG);
                            finishOrsUpload();
                            return;
                        }
                    }

                    // A fresh start fires onShareStarted: not started yet, and progress either 0
                    // or equal to the media size. With progress 0 on a 5000 byte media the
                    // callback is posted; with progress 2000 it is not, and onProgress or
                    // postProgress sends it later.
                    if (!mStarted && (mTotalProgressReal == 0 || mTotalProgressReal - mMediaSize == 0)) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse shareResponse = new ShareResponse();
                                shareResponse.initShareStartedResponse(mReqToken, mMediaId);
                                mListener.onShareStarted(shareResponse);
                            }
                        });
                        mStarted = true;
                    }

                    // Without a quota record the usage update and the start log are skipped.
                    Bundle quota = RQuota.get();
                    if (quota != null) {
                        long quotaInUse = quota.getLong("byte_usage");
                        long quotaInTotal = quota.getLong("quota");
                        StringBuilder logBuilder = new StringBuilder()
                                .append("Start upload, mi=").append(mMediaId)
                                .append(" comcnt=").append(mCompleteContentCount)
                                .append(" realCnt=").append(mContentCountReal + mTotalContentCount)
                                .append(" pr=").append(mTotalProgressReal)
                                .append(" topr=").append(mMediaSize + mMediaSizeReal)
                                .append(" uq=").append(quotaInUse)
                                .append(" tq=").append(quotaInTotal);
                        RLog.i(logBuilder.toString(), mPref.getOrcaDuid());
                        RLog.i(logBuilder.toString(), TAG);

                        if (mediaStatus == 100) {
                            RLog.w("This media is on progress. but coninue to upload. media = " + mMediaId, TAG);
                        }

                        // Only status 0, status 401 with error -20, or status 200 adds the media
                        // size to quota usage; for example usage 1000 with a 300 byte media writes
                        // 1300. Other statuses such as 100 or 300 leave usage as it is.
                        if (mediaStatus == 0
                                || (mediaStatus == 401 && mediaError == -20)
                                || mediaStatus == 200) {

                            RQuota.putQuota(mMediaSize + quotaInUse, null);
                        }
                    }

                    // Update media status to on progress
                    ContentValues values = new ContentValues();
                    values.put("status", 100);
                    values.put("media_progress", mTotalProgressReal);
                    mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS, null, mMediaUri, values, null, null);

                    break;
                case TOKEN_GET_CONTENTS_TO_UPLOAD:

                    // The row count is read before the cursor moves, so an empty content table
                    // stops with -7; the loop then starts before the first row and uses
                    // moveToNext.
                    int totalContentCount = cursor.getCount();
                    if (totalContentCount == 0) {
                        stopByError(-7, "No file in content table");
                        restoreQuota();
                        cursor.close();
                        return;
                    }

                    while (cursor.moveToNext()) {
                        int contentStatus = cursor.getInt(cursor
                                .getColumnIndex("status"));

                        // do not upload completed content again
                        if (contentStatus == 3
                                || contentStatus == 8) {
                            continue;
                        }

                        ContentQueue.ContentToSend cts = new ContentQueue.ContentToSend();
                        String contentPath = cursor.getString(cursor
                                .getColumnIndex("path"));
                        Uri uri = Uri.parse(contentPath);

                        // 1. verify if file exists
                        if (STRING_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                            InputStream inputStream = null;
                            try {
                                inputStream = mContext.getContentResolver().openInputStream(uri);
                                long file_size = cursor.getLong(cursor
                                        .getColumnIndex("file_size"));
                                if (file_size == 0) {
                                    stopByError(-6, "File not found " + contentPath);
                                    cursor.close();
                                    return;
                                }
                            } catch (FileNotFoundException e) {
                                RLog.e(Log.getStackTraceString(e), TAG);
                                stopByError(-6, "FileNotFoundException "
                                        + e.getCause() + e.getMessage() + " " + contentPath);
                                cursor.close();
                                return;
                            } catch (SecurityException se) {
                                // A read permission error is reported with -46 through stop(),
                                // and no further contents are queued.
                                RLog.e("Security exception reading file ", TAG);
                                stopByError(-46, "No permission for read file");
                                cursor.close();
                                return;
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        RLog.e("onQueryComplete. close. " + e, TAG);
                                    }
                                }
                            }
                        } else if (STRING_FILE.equalsIgnoreCase(uri.getScheme())) {
                            File file = new File(URI.create(contentPath));
                            long length = file.length();

                            if (!file.exists() || length == 0) {
                                stopByError(-6, "File not exists " + contentPath);
                                cursor.close();
                                return;
                            }
                        }

                        long fileLength = cursor.getLong(cursor
                                .getColumnIndex("file_size"));

                        cts.fileUrlStr = contentPath;
                        cts.filename = cursor.getString(cursor
                                .getColumnIndex("filename"));
                        cts.fileLength = fileLength;
                        cts.uploadKey = cursor.getString(cursor
                                .getColumnIndex("upload_key"));
                        cts.chunkSize = cursor.getInt(cursor
                                .getColumnIndex("chunk_size"));
                        cts.contentId = cursor.getInt(cursor
                                .getColumnIndex("_id"));
                        cts.chunkCnt = cursor.getInt(cursor
                                .getColumnIndex("chunk_count"));
                        cts.contentType = cursor.getString(cursor
                                .getColumnIndex("content_type"));
                        cts.progressReal = cursor.getLong(cursor
                                .getColumnIndex("progress_real"));
                        cts.tag = cursor.getString(cursor
                                .getColumnIndex("tag"));
                        // In-flight progress starts at the stored real progress, and callEnd
                        // starts cleared so the end request can be sent once for this content.
                        cts.progressInflight = cts.progressReal;
                        cts.callEnd = false;
                        mSendQueue.add(cts);
                    }
                    cursor.close();

                    // Only after the whole cursor has been read does one TOKEN_NEXT_CONTENT
                    // message start the per-content loop in mHandler.
                    RLog.i(mSendQueue.size() + "of " + totalContentCount + " contents to be uploaded", TAG);
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                case TOKEN_GET_OR_CREATE_CHUNKS:
                    // A chunk query that completes after stop is dropped, though its cursor must
                    // still be closed.
                    if (mStopped) {
                        RLog.i("already paused get_or_create_chunks", TAG);
                        cursor.close();
                        return;
                    }
                    final ContentQueue.ContentToSend cts = (ContentQueue.ContentToSend) cookie;
                    // Chunk rows are deleted as their upload replies arrive, so the rows left are
                    // the pending ones; this count later drives chunk_complete_count.
                    cts.pendingChunkCount = cursor.getCount();
                    // Zero pending chunks means every chunk was already sent, so only the end
                    // request is needed; the message carries the done flag that
                    // TOKEN_END_MUPLOAD_ONLY requires.
                    if (cts.pendingChunkCount == 0) {
                        RLog.i("pending chunk count 0, already uploaded, start end upload again", TAG);

                        // End MUpload
                        Message msg = mHandler.obtainMessage(TOKEN_END_MUPLOAD_ONLY);
                        Bundle data = new Bundle();
                        data.putInt(EXTRA_CONTENT_ID, cts.contentId);
                        data.putBoolean(EXTRA_UPLOAD_DONE, true);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        cursor.close();
                        break;
                    }

                    // Multipart is chosen only for Uris that are not content Uris, so the path
                    // becomes a File directly.
                    File file = new File(URI.create(cts.fileUrlStr));
                    if (!file.exists()) {
                        String message = "File not exists , path = " + cts.fileUrlStr;
                        stopByError(-6, message);
                        restoreQuota();
                        cursor.close();
                        return;
                    } else {

                        // Chunks are sent from a background task, and the task closes this cursor
                        // when it finishes, so the cursor is not closed here.
                        new MultiUploadTask(cursor, cts, file).execute();

                    }
                    break;
                case TOKEN_CHECK_MEDIA_DIRTY:
                    // Zero rows means a fresh upload; either way the finally block moves on to the
                    // media row query.
                    try {
                        if (cursor.getCount() == 0) {
                            RLog.i("this media is not dirty, considering as fresh upload", TAG);
                            break;
                        }

                        while (cursor.moveToNext()) {
                            // Each dirty row adds its size to the offset and one to the count; two
                            // rows of 100 and 250 bytes give 350 and 2.
                            mMediaSizeOffset += cursor.getLong(cursor.getColumnIndex("file_size"));
                            mDirtyContentCount++;
                            RLog.i("total " + mDirtyContentCount + " dirtany contents found, with total of " + mMediaSizeOffset + " in size", TAG);
                        }
                    } finally {
                        // NEXT STEP
                        Uri uriMedia = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        // Running in finally keeps the chain going even if reading the dirty rows
                        // throws; mStopped is cleared again here as well.
                        mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_UPLOAD, null, uriMedia, MEDIA_PROJECTION,
                                null, null, null);

                        mStopped = false;
                        cursor.close();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Handles the single-row updates whose completion starts a next step; the other update
         * tokens need no follow-up.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            RLog.i("onUpdateComplete " + token2str(token), TAG);
            mToken = token;

            switch (token) {
                case TOKEN_UPDATE_UPLOAD_KEY:
                    // The cookie is the request bundle from the key reply, and it carries the new
                    // key and the content id.
                    Bundle data = (Bundle) cookie;
                    String uploadKey = data.getString(EXTRA_UPLOAD_KEY);
                    int contentId = data.getInt(EXTRA_CONTENT_ID);

                    // If the content is no longer queued, the chain ends quietly.
                    ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
                    if (cts != null) {
                        cts.uploadKey = uploadKey;
                    } else {
                        return;
                    }

                    // With a fresh key the chunk table is queried with chunk_forced set to true,
                    // while resuming with an existing key in mHandler uses false.
                    Uri uriChunk = RShare.Media.Content.ChunkEntry.getContentChunkUri(contentId).buildUpon()
                            .appendQueryParameter("chunk_forced", "true").build();
                    mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, uriChunk, CHUNK_PROJECTION,
                            null, null, null);
                    break;
                case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS:
                    // Contents are read from below the media Uri in ascending _id order, which
                    // becomes the upload order.
                    Uri uri = Uri.withAppendedPath(mMediaUri, "content");

                    startQuery(TOKEN_GET_CONTENTS_TO_UPLOAD, null, uri,
                            CONTENT_PROJECTION, null, null, "_id ASC");
                    break;
                case TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED:
                    RLog.i("Share Complete m=" + mMediaId, TAG);

                    // After a pause or cancel no success callback is sent.
                    if (mStopped) {
                        RLog.e("Already Paused,no need to return response", TAG);
                        break;
                    }

                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadCompletedResponse uploadCompletedResponse = new UploadCompletedResponse();
                            uploadCompletedResponse.setRequestToken(mReqToken);
                            uploadCompletedResponse.setResponseList(mUploadContentsResponses);
                            mListener.onSuccess(uploadCompletedResponse);
                        }
                    });

                    // The transaction leaves the busy map and drops the wake lock before the media
                    // row is deleted.
                    mTrBusyMap.remove(mMediaId);
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        RLog.i("[WakeLock] release pm lock", TAG);
                        mWakeLock.release();
                    }

                    // Deletes the media row and passes the same cookie along.
                    mQueryHandler.startDelete(TOKEN_DELETE_MEDIA, cookie, mMediaUri, null, null);

                    stop();
                    break;
            default:
                break;
            }
        }

        /**
         * Handles the completions of batched provider operations. Each of these batches also
         * updates the media row, and a zero count on that result means the media row no longer
         * exists, so the run stops with -33.
         */
        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
            super.onApplyBatchComplete(token, cookie, results);
            RLog.i("###onApplyBatchComplete " + token2str(token), TAG);
            Bundle data = (Bundle) cookie;
            // Progress batches are frequent and leave mToken alone, so the failure log names the
            // last real step.
            if (token != TOKEN_UPDATE_PROGRESS) {
                mToken = token;
            }

            switch (token) {
                case TOKEN_DELETE_CHUNK_UPLOADED:
                    // The third operation of the chunk batch is the media row update.
                    if (results[2].count == 0) {
                        stopByError(-33, "media has been removed");
                        break;
                    }

                    int contentId = data.getInt(EXTRA_CONTENT_ID);
                    boolean uploadDone = data.getBoolean(EXTRA_UPLOAD_DONE, false);
                    // Only the batch for a content's last pending chunk carries the done flag; the
                    // batches for earlier chunks end here.
                    if (!uploadDone) {
                        RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] upload done", TAG);
                        break;
                    }

                    ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
                    if (cts != null) {
                        // callEnd prevents a second end request, for example when auto end mode
                        // has already completed this content.
                        if (cts.callEnd) {
                            RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] Already ended", TAG);
                            break;
                        }
                    } else {
                        break;
                    }

                    // mark that end upload has been requested for this content
                    cts.callEnd = true;
                    FileManager.endMultiPartUpload(CommonApplication.getSsfClient(null), TOKEN_END_MUPLOAD, mTag,
                            mSsfListener, data, cts.uploadKey, true, mConnectionTimeout, mCid);
                    break;
                case TOKEN_UPDATE_CONTENTS_REMOTE_URL:
                    // The second operation of this batch is the media row update.
                    if (results[1].count == 0) {
                        stopByError(-33, "media has been removed");
                        break;
                    }

                    contentId = data.getInt(EXTRA_CONTENT_ID);
                    // The finished content is taken off the queue by id before mHandler is asked
                    // for the next content.
                    ContentQueue.ContentToSend contentToSend = mSendQueue.poll(contentId);

                    if (contentToSend == null) {
                        RLog.e("Content is not found, contentid = " + contentId, TAG);
                        break;
                    }

                    RLog.i("Remained content num = " + mSendQueue.size(), TAG);
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                case TOKEN_UPDATE_PROGRESS:
                    if (results[1].count == 0) {
                        stopByError(-33, "media has been removed");
                        break;
                    }
                    break;
                case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY:
                    // Only the content whose bundle started the multi key request moves on to its
                    // chunks now; the other contents received their keys in memory and take the
                    // existing-key path when mHandler reaches them.
                    contentId = data.getInt(EXTRA_CONTENT_ID);
                    cts = mSendQueue.get(contentId);

                    if (cts != null) {
                        Uri uriChunkForced = RShare.Media.Content.ChunkEntry.getContentChunkUri(contentId).buildUpon()
                                .appendQueryParameter("chunk_forced", "true").build();
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, uriChunkForced, CHUNK_PROJECTION,
                                null, null, null);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Issues one uploadMultiPart request for each pending chunk row off the main thread, then
     * closes the cursor in onPostExecute.
     */
    private class MultiUploadTask extends AsyncTask<Void, Void, Boolean> {
        private Cursor mCursor;
        private ContentQueue.ContentToSend mCts;
        private File mFile;

        private MultiUploadTask(Cursor cursor, ContentQueue.ContentToSend cts, File file) {
            mCursor = cursor;
            mCts = cts;
            mFile = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            RLog.d("MultiUploadTask -> doInBackground", TAG);
            if (mCursor == null) {
                return false;
            }

            // Stops issuing requests once mStopped is set; requests already issued carry mTag,
            // which stop cancels.
            while (mCursor.moveToNext() && !mStopped) {
                int chunkIndex = mCursor.getInt(mCursor
                        .getColumnIndex("chunk_index"));
                int byteOffset = mCursor.getInt(mCursor
                        .getColumnIndex("byte_offset"));
                int byteLength = mCursor.getInt(mCursor
                        .getColumnIndex("byte_length"));

                // Each chunk gets its own bundle, so its reply knows the content, the key and the
                // byte length to add to progress.
                Bundle bundle = new Bundle();
                bundle.putInt(EXTRA_CONTENT_ID, mCts.contentId);
                bundle.putString(EXTRA_UPLOAD_KEY, mCts.uploadKey);
                bundle.putLong(EXTRA_CHUNK_SIZE, byteLength);
                FileManager.uploadMultiPart(CommonApplication.getSsfClient(null),
                        TOKEN_UPLOAD_CHUNK, TOKEN_UPLOAD_PROGRESS, mTag, mSsfListener,
                        bundle,
                        mFile,
                        mCts.uploadKey,
                        chunkIndex,
                        byteOffset,
                        byteLength,
                        mConnectionTimeout, mCid);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            RLog.d("MultiUploadTask -> onPostExecute " + isSuccess, TAG);
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }


    /**
     * Reopens the source stream of a single-request upload when FileManager asks for a new one. It
     * first takes this content's in-flight bytes off the media total and sets them to zero, so
     * bytes sent again are not counted twice; 300 bytes in flight out of a total of 1300 leave
     * 1000. The file checks match those in mHandler, and a null stream stops with -7.
     */
    private FetchISListener refreshIsListener = new FetchISListener() {
        @Override
        public InputStream refreshInputStream(Bundle bundle) {
            final int contentId = bundle.getInt(EXTRA_CONTENT_ID);
            String fileUrl = "";
            ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
            if (cts != null) {
                fileUrl = cts.fileUrlStr;
                mTotalProgressInflight -= cts.progressInflight;
                cts.progressInflight = 0;
            }
            InputStream inputStream = null;
            Uri uri = Uri.parse(fileUrl);
            try {
                if (STRING_FILE.equalsIgnoreCase(uri.getScheme())) {
                    File file = new File(URI.create(cts.fileUrlStr));
                    long length = file.length();
                    RLog.i("file path: " + cts.fileUrlStr + ", file.length: " + length + ", fileLength: "
                            + cts.fileLength, TAG);
                    if (!file.exists()) {
                        stopByError(-6, "File not found, path="
                                + cts.fileUrlStr);
                    }

                    if (length == 0) {
                        stopByError(-21, "Zero length file, path="
                                + cts.fileUrlStr);
                    }

                    if (length != cts.fileLength) {
                        stopByError(-21, "File has been modified, path="
                                + cts.fileUrlStr);
                    }

                    inputStream = new FileInputStream(file);
                } else if (STRING_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                    ContentResolver cr = mContext.getContentResolver();
                    try {
                        inputStream = cr.openInputStream(uri);
                    } catch (SecurityException se) {
                        RLog.e("Security exception reading file ", TAG);
                        EnhancedShareErrorResponse errorResponse = Utils.getError(-46, "No permission for read file");
                        // The permission error goes straight to the listener here; the stream
                        // stays null, and the check below then also stops with -7.
                        errorResponse.setRequestToken(mReqToken);
                        errorResponse.setShareId(mMediaId);
                        mListener.onError(errorResponse);
                    }
                }
            } catch (FileNotFoundException e) {
                stopByError(-6, "File not found, path="
                        + cts.fileUrlStr);
            }
            catch (NullPointerException ne) {
                stopByError(-6, "File path not found");
            }

            if (inputStream == null) {
                stopByError(-7, "Bad request");
            }

            return inputStream;
        }
    };

    /**
     * Receives every network reply and the upload progress. Replies other than HTTP 200 are mapped
     * to an error reason and stop the run, while 200 replies switch on the request id to record a
     * whole file, a chunk, a new upload key, a batch of keys or the end of a multipart upload.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(final int reqId, Object data, SsfResult result, Object userData) {
            final Bundle bundle = (Bundle) userData;
            if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);

                int errorCode = -1;

                // Failed replies are handled by result code: 0 stops with -1, 10006 is ignored,
                // 11001 stops with -2, 11002 pauses with status 300 and reason -10 unless already
                // stopped, and any other code stops with status 401.
                if (result.resultCode == 0) {
                    stopByError(-1, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    // Do nothing.
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (result.resultCode == 11001) {
                    stopByError(-2, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                        return;
                    }

                    RLog.e(new Throwable(result.serverErrorMsg), TAG);
                    stop(300, -10, "No network connection");
                    return;
                } else {
                    // The reason starts at -1 and can be replaced twice: 12000 gives -11 and 11000
                    // gives -12, then a server code of 12001 gives -3 and any negative server code
                    // is used as it is. For example, result 12000 with server code -5 ends as -5.
                    if (result.resultCode == 12000) {
                        errorCode = -11;
                    } else if (result.resultCode == 11000) {
                        errorCode = -12;
                    }

                    if(result.serverErrorCode == 12001L) {
                        errorCode = -3;
                    } else if(result.serverErrorCode < 0) {
                        errorCode = (int) result.serverErrorCode;
                    }

                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
                    stop(401, errorCode, result.serverErrorMsg);
                    return;
                }
            } else {
                switch (reqId) {
                case TOKEN_UPLOAD_FILE:
                    final UploadFileResponse uploadFileResponse = (UploadFileResponse) data;
                    final String publicUrl = uploadFileResponse.getPublicUrl();
                    int contentId = bundle.getInt(EXTRA_CONTENT_ID);
                    long fileLength = bundle.getLong(EXTRA_FILE_LENGTH);

                    RLog.i("media progressReal=" + mTotalProgressReal +" + fileLength=" + fileLength + " sum = " + (fileLength + mTotalProgressReal), TAG);
                    final ContentQueue.ContentToSend uploadContent = mSendQueue.get(contentId);
                    if (uploadContent != null) {
                        // A whole file counts once: real progress grows by its full length, and
                        // in-flight progress is set to match, dropping whatever onProgress had
                        // added.
                        mTotalProgressReal += uploadContent.fileLength;
                        mTotalProgressInflight = mTotalProgressReal;
                        mCompleteContentCount++;

                        uploadContent.progressReal = uploadContent.fileLength;
                        uploadContent.progressInflight = uploadContent.fileLength;
                        postProgress(uploadContent);
                    }
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadContentsResponse uploadContentsResponse = makeResponse(uploadFileResponse);
                            uploadContentsResponse.setRequestToken(mReqToken);
                            uploadContentsResponse.setTag(uploadContent.tag);
                            uploadContentsResponse.setPublicUrl(publicUrl);
                            mListener.onFileUploaded(uploadContentsResponse);
                        }
                    });
                    // One batch marks the content finished with its public url and progress and
                    // updates the media counters; the batch's completion moves the upload on to
                    // the next content.
                    ArrayList<ContentProviderOperation> ops3 = new ArrayList<>();
                    ContentProviderOperation.Builder builder3 = ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(
                                            RShare.Media.Content.CONTENT_URI,
                                            contentId));
                    builder3.withValue("public_url", publicUrl);
                    builder3.withValue("status", 3);

                    if (uploadContent != null) {
                        builder3.withValue("progress_real",
                                uploadContent.fileLength);
                        builder3.withValue("progress",
                                uploadContent.fileLength);
                    }
                    ops3.add(builder3.build());

                    ContentProviderOperation.Builder builder4 = ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(
                                            RShare.Media.CONTENT_URI,
                                            mMediaId));
                    builder4.withValue("complete_count",
                            mCompleteContentCount);
                    // Both media progress columns get the same number here, since in-flight was
                    // just set equal to the real total.
                    builder4.withValue("media_progress",
                            mTotalProgressReal);
                    builder4.withValue("media_progress_real",
                            mTotalProgressInflight);
                    ops3.add(builder4.build());
                    mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, bundle,
                            "com.samsung.android.coreapps.rshare", ops3);
                    break;
                case TOKEN_UPLOAD_CHUNK:
                    MultiPart multiPart = (MultiPart) data;

                    contentId = bundle.getInt(EXTRA_CONTENT_ID);
                    long chunkSize = bundle.getLong(EXTRA_CHUNK_SIZE);

                    // The chunk index comes from the reply's chunk_number and selects which chunk
                    // row to delete.
                    int chunkIndex = Integer.valueOf(multiPart.chunk_number);

                    // content id missing from the request data
                    if (contentId == 0) {
                        RLog.w("contentId for this chunk response is null", TAG);
                        return;
                    }

                    ContentQueue.ContentToSend nextChunk = mSendQueue.get(contentId);

                    if (nextChunk == null) {
                        RLog.w("ContentToSend for cid(" + contentId + ") is not found in sending queue", TAG);
                        return;
                    }

                    // Counters change per reply: with 4 chunks and 2 pending, a reply for 1048576
                    // bytes leaves 1 pending, adds 1048576 to both progress values, and sets
                    // chunk_complete_count to 4 - 1 = 3.
                    nextChunk.pendingChunkCount--;
                    nextChunk.progressReal += chunkSize;
                    mTotalProgressReal += chunkSize;

                    // The selection matches exactly this chunk row of this content.
                    String cvChunkToDelete = "chunk_index"
                            + "= " + chunkIndex + " AND " + "content_id"
                            + " = " + contentId;
                    ArrayList<ContentProviderOperation> ops2 = new ArrayList<>();
                    ContentProviderOperation.Builder builder5 = ContentProviderOperation
                            .newDelete(
                                    RShare.Media.Content.ChunkEntry.CONTENT_URI);
                    builder5.withSelection(cvChunkToDelete, null);
                    ops2.add(builder5.build());

                    ContentProviderOperation.Builder builder6 = ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(
                                            RShare.Media.Content.CONTENT_URI,
                                            contentId));
                    builder6.withValue("progress_real",
                            nextChunk.progressReal);
                    int completed = nextChunk.chunkCnt - nextChunk.pendingChunkCount;
                    builder6.withValue(
                            "chunk_complete_count",
                            completed);
                    ops2.add(builder6.build());

                    ContentProviderOperation.Builder builder7 = ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(
                                            RShare.Media.CONTENT_URI,
                                            mMediaId));
                    builder7.withValue("media_progress_real",
                            mTotalProgressReal);
                    ops2.add(builder7.build());

                    // In auto end mode a reply of type mupload already completes the content, so
                    // instead of sending an end request the code queues to mHandler a built end
                    // response holding the reply's public url.
                    if (Feature.getEnabledAutoEndMode() && TextUtils.equals(multiPart.type, "mupload")) {
                        RLog.d("auto end mode", TAG);

                        // mark that end upload has been requested for this content
                        nextChunk.callEnd = true;

                        MultiPartUploadResponse autoEndResponse = new MultiPartUploadResponse();
                        autoEndResponse.public_url = multiPart.public_url;

                        Message msg = mHandler.obtainMessage(TOKEN_END_MUPLOAD, autoEndResponse);
                        Bundle muploadData = new Bundle();
                        muploadData.putInt(EXTRA_CONTENT_ID, contentId);
                        msg.setData(muploadData);

                        mHandler.sendMessage(msg);
                    }

                    if (nextChunk.pendingChunkCount == 0) {
                        // every chunk of this content has been sent
                        bundle.putBoolean(EXTRA_UPLOAD_DONE, true);
                    }

                    // The chunk row delete, the content progress and the media progress go in one
                    // batch, whose completion sends the end request when the done flag is set.
                    mQueryHandler.startApplyBatch(TOKEN_DELETE_CHUNK_UPLOADED, bundle,
                            "com.samsung.android.coreapps.rshare", ops2);

                    // Progress is posted for every chunk reply, and this also sends onShareStarted
                    // if it has not been sent yet.
                    postProgress(nextChunk);
                    break;
                case TOKEN_START_MUPLOAD:
                    // A key reply that arrives after the queue has emptied is dropped.
                    if (mSendQueue.isEmpty()) {
                        return;
                    }
                    MultiPartUploadResponse muploadResponse = (MultiPartUploadResponse) data;
                    contentId = bundle.getInt(EXTRA_CONTENT_ID);
                    // The new key goes into the request bundle so the update's completion can
                    // store it on the queued content.
                    bundle.putString(EXTRA_UPLOAD_KEY, muploadResponse.getMuploadKey());
                    Uri uri = ContentUris.withAppendedId(RShare.Media.Content.getOutboxContentUri(mMediaId),
                            contentId);
                    // A new key starts the content over: the row gets the key, a begin time,
                    // status 2 and progress set back to 0.
                    ContentValues cv = new ContentValues();
                    cv.put("upload_key",
                            muploadResponse.getMuploadKey());
                    cv.put("begin",
                            System.currentTimeMillis());
                    cv.put("status",
                            2);
                    cv.put("progress_real", 0);
                    cv.put("progress", 0);
                    mQueryHandler.startUpdate(TOKEN_UPDATE_UPLOAD_KEY, bundle, uri, cv, null, null);
                    break;
                case TOKEN_START_MULTI_MUPLOAD:
                    // Keys that arrive after a stop are not stored.
                    if (mStopped) {
                        RLog.i("already paused token_next_content", TAG);
                        return;
                    }
                    MultiPartUploadListResponse list = (MultiPartUploadListResponse) data;
                    ArrayList<ContentProviderOperation> ops5 = new ArrayList<>();
                    for (MultiPartUploadResponse resp : list.resultList) {
                        // Each result is matched back by its tag, the content id written as text
                        // when the list was built; results without a tag, or for contents no
                        // longer queued, are skipped.
                        if (!TextUtils.isEmpty(resp.tag)) {
                            contentId = Integer.valueOf(resp.tag);
                            ContentQueue.ContentToSend ctsForMupload = mSendQueue.get(contentId);

                            if (ctsForMupload != null) {
                                ctsForMupload.uploadKey = resp.mupload_key;
                            } else {
                                continue;
                            }

                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newUpdate(
                                            ContentUris.withAppendedId(
                                                    RShare.Media.Content.CONTENT_URI,
                                                    contentId));
                            builder.withValue("upload_key",
                                    resp.getMuploadKey());
                            builder.withValue("begin",
                                    System.currentTimeMillis());
                            builder.withValue("status",
                                    2);
                            builder.withValue("progress_real", 0);
                            builder.withValue("progress", 0);
                            ops5.add(builder.build());
                        }
                    }
                    // The batch runs even when no result matched, and its completion then starts
                    // the chunks for the bundle's content.
                    mQueryHandler.startApplyBatch(TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY, bundle,
                            "com.samsung.android.coreapps.rshare", ops5);
                    break;
                case TOKEN_END_MUPLOAD: {
                    final MultiPartUploadResponse response = (MultiPartUploadResponse) data;
                    contentId = bundle.getInt(EXTRA_CONTENT_ID);

                    // A content missing from the queue has already finished or was never queued,
                    // so the reply is dropped.
                    ContentQueue.ContentToSend cts2 = mSendQueue.get(contentId);

                    if (cts2 == null) {
                        RLog.e("cts is null, contentId = " + contentId, TAG);
                        return;
                    }

                    final ContentQueue.ContentToSend endUploadContent = cts2;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadContentsResponse uploadContentsResponse = makeResponse(response);
                            uploadContentsResponse.setRequestToken(mReqToken);
                            uploadContentsResponse.setTag(endUploadContent.tag);
                            mListener.onFileUploaded(uploadContentsResponse);
                        }
                    });
                    // The completion batch gives the content status 3, its full length as progress
                    // and all chunks complete, and writes the new complete_count to the media row.
                    mCompleteContentCount++;
                    StringBuilder logBuilder = new StringBuilder()
                            .append("End Mupload, mi=").append(mMediaId)
                            .append(" comCnt=").append(mCompleteContentCount)
                            .append(" realCnt=").append(mTotalContentCount + mDirtyContentCount)
                            .append(" pr=").append(mTotalProgressReal)
                            .append(" topr=").append(mMediaSize + mMediaSizeReal)
                            .append(" chcnt=").append(cts2.chunkCnt)
                            .append(" chsi=").append(cts2.chunkSize);
                    RLog.i(logBuilder.toString(), TAG);
                    ArrayList<ContentProviderOperation> ops4 = new ArrayList<>();
                    ContentProviderOperation.Builder builder8 = ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(
                                            RShare.Media.Content.CONTENT_URI,
                                            contentId));
                    builder8.withValue("public_url",
                            response.getPublicUrl());
                    builder8.withValue("status",
                            3);
                    builder8.withValue("end",
                            System.currentTimeMillis());
                    builder8.withValue("progress_real",
                            cts2.fileLength);
                    builder8.withValue("progress",
                            cts2.fileLength);
                    builder8.withValue(
                            "chunk_complete_count",
                            cts2.chunkCnt);
                    ops4.add(builder8.build());

                    ContentProviderOperation.Builder builder9 = ContentProviderOperation
                            .newUpdate(
                                    ContentUris.withAppendedId(
                                            RShare.Media.CONTENT_URI,
                                            mMediaId));
                    builder9.withValue("complete_count",
                            mCompleteContentCount);
                    ops4.add(builder9.build());
                    mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, bundle,
                            "com.samsung.android.coreapps.rshare", ops4);
                    break;
                }
                default:
                    break;
                }
            }
        }

        // Adds the written bytes to the content's and the media's in-flight totals and reports
        // them. The first call before a share start sends onShareStarted; after that, a report and
        // a provider write happen only when the whole-number percentage changes, so there are at
        // most about a hundred per file.
        @Override
        public void onProgress(int reqId, int bytesWritten, Object userData) {
            if (mStopped) {
                RLog.i("paused, no need to update progressReal", TAG);
                return;
            }

            Bundle bundle = (Bundle) userData;
            int contentId = bundle.getInt(EXTRA_CONTENT_ID);
            ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
            if (cts != null) {
                cts.progressInflight += bytesWritten;
                mTotalProgressInflight += bytesWritten;
                // The per-content value is capped at the file length so its percentage never goes
                // past 100.
                if (cts.progressInflight > cts.fileLength) {
                    cts.progressInflight = cts.fileLength;
                }
                int type = -1;
                // The percentage of this file is cut to a whole number, so 512 of 2048 bytes gives
                // 25.
                int percentage = (int) ((float) cts.progressInflight / cts.fileLength * 100.0F);
                if (!mStarted) {
                    type = 1;
                    mStarted = true;
                } else {
                    if (mPercentage != percentage) {
                        type = 2;
                    } else {
                        return;
                    }
                }

                mPercentage = percentage;

                Bundle data = getMediaData();
                data.putString("extra_progress_file_name", cts.filename);
                data.putLong("extra_progress_byte", cts.progressInflight);
                data.putLong("extra_progress_total_file_length", cts.fileLength);
                data.putLong("extra_progress_media_bytes", mTotalProgressInflight);
                data.putLong("extra_media_size", mMediaSize + mMediaSizeReal);

                // The position of the current file, counting from one: with 5 contents and 3 still
                // queued this gives 3.
                int file_count = mTotalContentCount - mSendQueue.size() + 1;
                data.putInt("extra_progress_file_count", file_count);
                data.putInt("extra_progress_total_file_count", mTotalContentCount);

                if (type == 1) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse shareResponse = new ShareResponse();
                            shareResponse.initShareStartedResponse(mReqToken, mMediaId);
                            mListener.onShareStarted(shareResponse);
                        }
                    });
                } else if (type == 2) {
                    final ProgressResponse cb = Utils.getShareProgress(data, bundle);
                    StringBuilder logBuilder = new StringBuilder().append("Progress New ").append(cb.getCurrentProgressFileName())
                            .append('(').append(cb.getCurrentProgressBytes()).append('/').append(cb.getCurrentProgressTotalBytes())
                            .append(") ").append(percentage).append("percent (")
                            .append(file_count).append('/').append(mTotalContentCount).append(") Total progressReal bytes = (")
                            .append(cb.getOverallProgressBytes()).append('/').append(cb.getOverallTotalBytes())
                            .append(')');
                    RLog.i(logBuilder.toString(), TAG);

                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProgress(cb);
                        }
                    });
                }

                // Writes status 2 and the in-flight progress to the content, and the in-flight
                // total to the media; the completion of this batch only checks that the media row
                // still exists.
                Uri uriContent2 = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI,
                        cts.contentId);
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(uriContent2);
                builder.withValue("status",
                        2);
                builder.withValue("progress",
                        cts.progressInflight);
                ops.add(builder.build());

                ContentProviderOperation.Builder builder2 = ContentProviderOperation
                        .newUpdate(
                                ContentUris.withAppendedId(
                                        RShare.Media.CONTENT_URI,
                                        mMediaId));
                builder2.withValue("media_progress",
                        mTotalProgressInflight);
                ops.add(builder2.build());

                mQueryHandler.startApplyBatch(TOKEN_UPDATE_PROGRESS, null,
                        "com.samsung.android.coreapps.rshare", ops);
            }
        }
    };

    /**
     * Bound to the Looper of the thread that builds the transaction, it runs the steps started by
     * a message rather than by a provider or network completion: picking the next content, sending
     * the end request for a fully chunked content, and replaying an auto end reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress messages are neither logged nor stored in mToken.
            if (msg.what != TOKEN_UPLOAD_PROGRESS) {
                mToken = msg.what;
                RLog.i("### handleMessage " + token2str(msg.what), TAG);
            }

            switch (msg.what) {
            case TOKEN_NEXT_CONTENT:
                if (mStopped) {
                    RLog.i("already paused token_next_content", TAG);
                    return;
                }
                // A null here is taken to mean that every content of the media has been sent.
                ContentQueue.ContentToSend cts = mSendQueue.next();

                // All content in current media has been sent
                if (cts == null) {
                    StringBuilder logBuilder = new StringBuilder()
                            .append("Complete upload, mi=").append(mMediaId)
                            .append(" comCnt=").append(mCompleteContentCount)
                            .append(" realCnt=").append(mTotalContentCount + mContentCountReal)
                            .append(" pr=").append(mTotalProgressReal)
                            .append(" topr=").append(mMediaSize+mMediaSizeReal);
                    RLog.i(logBuilder.toString(), mPref.getOrcaDuid());
                    RLog.i(logBuilder.toString(), TAG);

                    // Completion writes status 101 and then finishOrsUpload writes 200; the two
                    // updates are issued one right after the other.
                    final ContentValues values = new ContentValues();
                    values.put("status", 101);

                    Bundle quota = RQuota.get();
                    if (quota != null) {
                        // The quota record's uploaded file count grows by this run's complete
                        // count, so 10 plus 3 gives 13.
                        int uploadFileCount = quota.getInt("uploaded_file_count");
                        quota.putInt("uploaded_file_count",
                                uploadFileCount + mCompleteContentCount);
                        RShareApplication.getRQuotaDbHandler().put(quota);
                    }
                    mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_COMPLETE, null, mMediaUri, values,
                            null, null);
                    finishOrsUpload();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_CONTENT_ID, cts.contentId);
                    bundle.putLong(EXTRA_FILE_LENGTH, cts.fileLength);

                    // The threshold comes from a global setting with a config default. A file at
                    // or above it that is not a content Uri goes multipart, while smaller files
                    // and any content Uri go as one request; with a threshold of 10485760, a
                    // 20971520 byte file Uri goes multipart.
                    long optimalChunkSize = RSetting.Global.getLong(mContext.getContentResolver(),
                            "multi_upload_size", Config.MULTI_UPLOAD_SIZE);

                    Uri uri = Uri.parse(cts.fileUrlStr);
                    if (cts.fileLength >= optimalChunkSize
                            && !STRING_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                        if (cts.uploadKey == null) { // no upload key yet: request one first
                            // With multi start a single request asks for keys for every queued
                            // content that qualifies for multipart, not only the current one.
                            if (Feature.getEnabledMultiStart()) {
                                MultiPartUploadList list = new MultiPartUploadList();
                                int count = 0;
                                boolean fail = true;

                                for (ContentQueue.ContentToSend encodedCts : mSendQueue.getList()) {
                                    if(encodedCts.fileLength < optimalChunkSize || STRING_CONTENT.equalsIgnoreCase(Uri.parse(encodedCts.fileUrlStr).getScheme())) {
                                        continue;
                                    }

                                    MultiPartUploadFile multiUploadFile = new MultiPartUploadFile();
                                    // Each file gets its own numbered subfolder under mDirName, so
                                    // with mDirName dir the first file a:b?.jpg is sent as
                                    // /dir/0/a_b_.jpg.
                                    String path = mDirName + "/" + String.valueOf(count);
                                    // Always replace illegal char for filename
                                    String filename = encodedCts.filename.replaceAll("[\\*:?|\"<>\\\\/+]", "_");
                                    multiUploadFile.setChunk_count(encodedCts.chunkCnt);
                                    multiUploadFile.setContent_type(encodedCts.contentType);
                                    multiUploadFile.setSize(encodedCts.fileLength);
                                    multiUploadFile.setPath("/" + path + "/" + filename);
                                    multiUploadFile.setTag(Integer.toString(encodedCts.contentId));

                                    list.getMuploadList().add(multiUploadFile);
                                    fail = false;
                                    count++;
                                }

                                // When no queued content qualifies the list stays empty, and the
                                // run stops with -7.
                                if (fail) {
                                    stopByError(-7, "Encode error");
                                    break;
                                }

                                FileManager.getMultiPartMultiUploadKeys(CommonApplication.getSsfClient(null),
                                        TOKEN_START_MULTI_MUPLOAD, mTag, mSsfListener, bundle, list,
                                        mConnectionTimeout, mCid);
                            } else {
                                // Without multi start one key is requested for this content alone,
                                // under a folder named after the current nanoTime.
                                RLog.i("startMUpload " + mMediaUri + "/content/" + cts.filename, mPref.getOrcaDuid());
                                FileManager.getMultiPartUploadKey(CommonApplication.getSsfClient(null),
                                        TOKEN_START_MUPLOAD,
                                        mTag,
                                        mSsfListener,
                                        bundle,
                                        cts.contentType,
                                        mDirName + "/" + String.valueOf(System.nanoTime()), cts.filename, cts.fileLength,
                                        cts.chunkCnt,
                                        mConnectionTimeout, null);
                            }
                        } else {
                            // A content that already has a key resumes, and its remaining chunk
                            // rows are read with chunk_forced set to false.
                            Uri uriChunk = RShare.Media.Content.ChunkEntry.getContentChunkUri(cts.contentId).buildUpon()
                                    .appendQueryParameter("chunk_forced", "false").build();
                            mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, uriChunk, CHUNK_PROJECTION,
                                    null, null, null);
                        }
                    } else {
                        // Small files and content Uris go up as one request reading from an open
                        // stream.
                        mInputStream = null;
                        try {
                            if (STRING_FILE.equalsIgnoreCase(uri.getScheme())) {
                                File file = new File(URI.create(cts.fileUrlStr));
                                long length = file.length();

                                RLog.i("file path: " + cts.fileUrlStr + ", file.length: "
                                        + length + ", fileLength: " + cts.fileLength, TAG);

                                // The file must exist, be non-empty and still have the length
                                // recorded on the content; each failure stops with its own message
                                // and ends the handling of this message.
                                if (!file.exists()) {
                                    stopByError(-6,
                                            "File not found, path=" + cts.fileUrlStr);
                                    break;
                                }

                                if (length == 0) {
                                    stopByError(-21, "Zero length file, path="
                                            + cts.fileUrlStr);
                                    break;
                                }

                                if (length != cts.fileLength) {
                                    stopByError(-21, "File has been modified, path="
                                            + cts.fileUrlStr);
                                    break;
                                }

                                mInputStream = new FileInputStream(file);
                            } else if (STRING_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                                ContentResolver cr = mContext.getContentResolver();
                                try {
                                    mInputStream = cr.openInputStream(uri);
                                } catch (SecurityException se) {
                                    RLog.e("Security exception reading file ", TAG);
                                    CommonApplication.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            EnhancedShareErrorResponse errorResponse = Utils.getError(-46, "No permission for read file");
                                            errorResponse.setRequestToken(mReqToken);
                                            errorResponse.setShareId(mMediaId);
                                            mListener.onError(errorResponse);
                                        }
                                    });
                                }
                            }
                        } catch (FileNotFoundException e) {
                            stopByError(-6, "File not found, path="
                                    + cts.fileUrlStr);
                            break;
                        }

                        if (mInputStream == null) {
                            stopByError(-7, "Bad request");
                            break;
                        }

                        // Always replace illegal char for filename
                        String filename = cts.filename.replaceAll("[\\*:?|\"<>\\\\/+]", "_");
                        RLog.i("Uploading via ssf sdk", TAG);

                        // The request carries the bundle as user data, so the TOKEN_UPLOAD_FILE
                        // reply can find the content; the same listener gets progress under
                        // TOKEN_UPLOAD_PROGRESS, and refreshIsListener supplies a new stream when
                        // one is asked for.
                        UploadFileRequest request = new UploadFileRequest();
                        request.setSsfClient(CommonApplication.getSsfClient(null));
                        request.setReqId(TOKEN_UPLOAD_FILE);
                        request.setProgressWhat(TOKEN_UPLOAD_PROGRESS);
                        request.setRequestTag(mTag);
                        request.setListener(mSsfListener);
                        request.setUserData(bundle);
                        request.setInputStream(mInputStream);
                        request.setContentType(cts.contentType);
                        request.setFolderName(mDirName);
                        request.setInsertFolder(true);
                        request.setFileName(filename);
                        request.setFileLength((int) cts.fileLength);
                        request.setRefreshIsListener(refreshIsListener);
                        request.setPublishUrl(true);
                        request.setTimeout(mConnectionTimeout);
                        request.setCid(mCid);
                        FileManager.uploadFile(request);
                    }
                }
                break;
            // Sends the end request when the chunk query found nothing pending; the done flag and
            // callEnd together allow at most one end request per content.
            case TOKEN_END_MUPLOAD_ONLY:
                Bundle bundle = msg.getData();
                int contentId = bundle.getInt(EXTRA_CONTENT_ID);
                boolean uploadDone = bundle.getBoolean(EXTRA_UPLOAD_DONE, false);

                ContentQueue.ContentToSend cts2 = mSendQueue.get(contentId);

                if (!uploadDone || cts2 == null) {
                    break;
                }

                if (cts2.callEnd) {
                    break;
                } else {
                    // mark that end upload has been requested for this content
                    cts2.callEnd = true;
                }

                FileManager.endMultiPartUpload(CommonApplication.getSsfClient(null), TOKEN_END_MUPLOAD, mTag,
                        mSsfListener, bundle, cts2.uploadKey,
                        true, mConnectionTimeout, null);
                break;
            // The auto end mode reply completes the content as an end request's reply does.
            case TOKEN_END_MUPLOAD:
                // A built 200 result sends the queued auto end response down the normal
                // TOKEN_END_MUPLOAD reply path, with the message bundle as user data.
                SsfResult autoEndResult = new SsfResult();
                autoEndResult.httpStatusCode = HttpURLConnection.HTTP_OK;
                mSsfListener.onResponse(TOKEN_END_MUPLOAD, msg.obj, autoEndResult, msg.getData());
                break;
            default:
                break;
            }
        }
    };

    /**
     * Copies a multipart end reply into a listener response and also appends it to the list handed
     * over in onSuccess.
     */
    private UploadContentsResponse makeResponse(MultiPartUploadResponse response) {
        UploadContentsResponse uploadContentsResponse = new UploadContentsResponse();
        uploadContentsResponse.setPath(response.getPath());
        uploadContentsResponse.setPublicUrl(response.getPublicUrl());
        // An auto end mode reply is built with its public url alone and carries no size.
        if (response.getSize() != null) {
            uploadContentsResponse.setSize(response.getSize());
        }

        // The timestamp is optional and copied only when present.
        if(response.getTimestamp() != null) {
            uploadContentsResponse.setTimestamp(response.getTimestamp());
        }

        uploadContentsResponse.setType(response.getType());
        uploadContentsResponse.setRevision(response.getRevision());
        uploadContentsResponse.setAuthCode(response.getAuthCode());

        mUploadContentsResponses.add(uploadContentsResponse);
        return uploadContentsResponse;
    }

    /**
     * Does the same for a single-request reply, which also carries an oid and always a size.
     */
    private UploadContentsResponse makeResponse(UploadFileResponse response) {
        UploadContentsResponse uploadContentsResponse = new UploadContentsResponse();
        uploadContentsResponse.setOid(response.getOid());
        uploadContentsResponse.setPath(response.getPath());
        uploadContentsResponse.setPublicUrl(response.getPublicUrl());
        uploadContentsResponse.setSize(response.getSize());

        if(response.getTimestamp() != null) {
            uploadContentsResponse.setTimestamp(response.getTimestamp());
        }

        uploadContentsResponse.setType(response.getType());
        uploadContentsResponse.setRevision(response.getRevision());
        uploadContentsResponse.setAuthCode(response.getAuthCode());
        mUploadContentsResponses.add(uploadContentsResponse);
        return uploadContentsResponse;
    }

    /**
     * Reports a content's progress after a whole file or a chunk completes. The first call before
     * a share start sends only onShareStarted; after that, onProgress is posted only when the
     * percentage differs from mPercentage, so a file that reaches 100 after a 99 percent report is
     * still reported.
     */
    private void postProgress(final ContentQueue.ContentToSend cts) {
        Bundle data = getMediaData();
        data.putString("extra_progress_file_name", cts.filename);
        data.putLong("extra_progress_byte", cts.progressInflight);
        data.putLong("extra_progress_total_file_length", cts.fileLength);
        data.putLong("extra_progress_media_bytes", mTotalProgressInflight);
        data.putLong("extra_media_size", mMediaSize + mMediaSizeReal);

        int file_count = mTotalContentCount - mSendQueue.size() + 1;
        data.putInt("extra_progress_file_count", file_count);
        data.putInt("extra_progress_total_file_count", mTotalContentCount);
        data.putString("extra_progress_content_data", cts.contentData);
        data.putLong("extra_req_token", mReqToken);
        data.putLong("media_id", mMediaId);

        int percentage = (int) ((float) cts.progressInflight / cts.fileLength * 100.0F);
        StringBuilder logBuilder = new StringBuilder().append("Progress ").append(cts.filename).append(" (")
                .append(cts.progressInflight).append('/').append(cts.fileLength).append(") ").append(percentage)
                .append(" percent (").append(file_count).append('/').append(mTotalContentCount).append(") Total progressReal bytes = (")
                .append(mTotalProgressInflight).append('/').append(mMediaSize).append(')');
        RLog.d(logBuilder.toString(), TAG);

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
                    ShareResponse shareResponse = new ShareResponse();
                    shareResponse.initShareStartedResponse(mReqToken, mMediaId);
                    mListener.onShareStarted(shareResponse);
                }
            });
        }
    }

    /**
     * Gives the media size back from quota usage, at most once and never going below zero: usage
     * 1000 with a 1500 byte media becomes 0, and usage 5000 becomes 3500.
     */
    private void restoreQuota() {
        if (!mRestored) {
            mRestored = true;
            Bundle quota = RQuota.get();
            if (quota != null) {

                long quotaInUse = quota.getLong("byte_usage");
                long quotaInUseAfterSub = quotaInUse - mMediaSize;
                if (quotaInUseAfterSub < 0) {
                    quotaInUseAfterSub = 0;
                }

                RLog.i("Restore usage " + quotaInUse + " -> " + quotaInUseAfterSub, TAG);

                RQuota.putQuota(quotaInUseAfterSub, null);
            }
        }
    }

    /**
     * A new bundle holding the media id and request token, the base for progress and error data.
     */
    private Bundle getMediaData() {
        Bundle data = new Bundle();
        data.putLong("media_id", mMediaId);
        data.putLong("extra_req_token", mReqToken);
        return data;
    }

    /**
     * Ends the transaction once; later calls only log. It cancels every request with this tag,
     * leaves the busy map, releases the wake lock, reports the error unless the reason is 4 or 5,
     * and writes the status, reason and message to the media row. Quota is given back only for
     * reason 5 with the message Canceled, and only when a quota record exists, which is also when
     * the failure log is written.
     */
    private void stop(int status, int reason, String message) {
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
            return;
        } else {
            mStopped = true;
        }

        // Every request this transaction sends carries mTag, so this one call reaches all of them.
        RequestManager.getRequestQueue().cancelAll(mTag);
        Bundle data = getMediaData();
        if (!TextUtils.isEmpty(message)) {
            data.putString("extra_error_detail", message);
        }

        mTrBusyMap.remove(mMediaId);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            RLog.i("[WakeLock] release pm lock", TAG);
            mWakeLock.release();
        }

        // Reasons 4 and 5 end quietly, without onError.
        if (reason != 5
                && reason != 4) {

            final EnhancedShareErrorResponse errorResponse = Utils.getError(reason, message);
            errorResponse.setRequestToken(mReqToken);
            errorResponse.setShareId(mMediaId);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(errorResponse);
                }
            });
        }

        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("error", reason);
        if (message != null) {
            values.put("error_detail", message);
        }
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_STOP, null, uri, values, null, null);

        Bundle quota = RQuota.get();
        if (quota != null) {
            long quotaInUse = quota.getLong("byte_usage");
            long quotaInTotal = quota.getLong("quota");
            StringBuilder tokenMessage = new StringBuilder().append("t=").append(mToken);
            if (message != null) {
                tokenMessage.append(" [").append(message).append(']');
            }
            if (reason == 5 && TextUtils.equals(message, "Canceled")) {
                restoreQuota();
            }
            StringBuilder logBuilder = new StringBuilder()
                    .append("Fail upload, mi=").append(mMediaId)
                    .append(" st=").append(status).append("comCnt=").append(mCompleteContentCount)
                    .append(" realCnt=").append(mTotalContentCount)
                    .append(" pr=").append(mTotalProgressReal)
                    .append(" topr=").append(mMediaSize)
                    .append("q=").append(quotaInUse)
                    .append(" tq=").append(quotaInTotal)
                    .append(" r=").append(reason).append(' ').append(tokenMessage);
            RLog.i(logBuilder.toString(), mPref.getOrcaDuid());
            RLog.i(logBuilder.toString(), TAG);
        }
    }

    /**
     * A failure stop, written with status 401.
     */
    private void stopByError(Integer reason, String message) {
        stop(401, reason, message);
    }

    /**
     * Gives the log label for a token, used in each dispatcher's trace line.
     */
    private String token2str(int token) {
        return mTokenConverter.token2string(token);
    }

    /**
     * Stops with status 201, which makes the media query refuse to start again; the message
     * Canceled is what lets stop give back the quota when the reason is 5.
     */
    @Override
    public void cancel(int error) {
        stop(201, error, "Canceled");
    }

    /**
     * Stops with status 300, which the media query treats as already started when the media is
     * read again.
     */
    @Override
    public void pause(int error) {
        stop(300, error, "Paused");
    }

    /**
     * Starts the chain with a query for the content rows whose content_status is not 8, counting
     * them as dirty, and its completion reads the media row; mStopped is cleared so that callbacks
     * run again after an earlier pause.
     */
    @Override
    public void start() {
        Uri contentUri = RShare.Media.Content.getOutboxContentUri(mMediaId);
        String selection = "content_status" + "!=?";
        String[] selectionArgs = new String[] {
                String.valueOf(8)
        };
        mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_DIRTY, null, contentUri, DIRTY_PROJECTION, selection, selectionArgs, null);
        mStopped = false;
    }

}
