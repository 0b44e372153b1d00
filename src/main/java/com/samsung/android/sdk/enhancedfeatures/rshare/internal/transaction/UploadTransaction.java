/*
 * Uploads the files of one outbox media entry and drives it to a shared state through a chain of
 * asynchronous steps, each tagged by a token. Provider queries and batch updates report back in
 * QueryHandler, network replies in mSsfListener, and in-process steps go through mHandler. Each
 * callback looks at its token and starts the next step. start() counts changed contents, reads the
 * media row, marks it in progress, loads unfinished contents into mSendQueue, then sends them one
 * at a time, whole or in chunks, with MultiUploadTask submitting the chunks off the main thread.
 * When the queue runs out, either a ShareTransaction takes over or the shared items go to
 * onSuccess, while fields such as mStopped, mStarted, the progress totals and the queue carry
 * state between callbacks.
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

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Config;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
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

/**
 * Holds the per-media state of one upload run. Every listener callback is posted through
 * CommonApplication.post, except one permission error in refreshIsListener, which is called
 * directly.
 */
public class UploadTransaction extends Transaction {

    private static final String TAG = UploadTransaction.class.getSimpleName();

    /**
     * Token values serve as provider operation tokens, SSF request ids and Handler message codes,
     * and token2str names them for logs, so each must stay distinct. TOKEN_END_MUPLOAD, for one,
     * arrives both as a network reply and as a Handler message.
     */
    private static final int TOKEN_GET_MEDIA_TO_UPLOAD = 0;
    private static final int TOKEN_GET_CONTENTS_TO_UPLOAD = 1;
    private static final int TOKEN_GET_OR_CREATE_CHUNKS = 3;
    private static final int TOKEN_DELETE_CHUNK_UPLOADED = 4;
    private static final int TOKEN_UPDATE_CONTENTS_REMOTE_URL = 5;
    private static final int TOKEN_START_MUPLOAD = 7;
    private static final int TOKEN_UPLOAD_CHUNK = 8;
    private static final int TOKEN_END_MUPLOAD = 9;
    private static final int TOKEN_NEXT_CONTENT = 12;
    private static final int TOKEN_GET_QUOTA = 15;
    private static final int TOKEN_UPLOAD_FILE = 21;
    private static final int TOKEN_UPLOAD_PROGRESS = 22;

    private static final int TOKEN_UPDATE_UPLOAD_KEY = 11;
    private static final int TOKEN_UPDATE_MEDIA_TO_STOP = 14;

    private static final int TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS = 24;
    private static final int TOKEN_START_MULTI_MUPLOAD = 25;
    private static final int TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY = 26;
    private static final int TOKEN_UPDATE_MEDIA_TO_COMPLETE = 27;
    private static final int TOKEN_END_MUPLOAD_ONLY = 28;

    /**
     * Progress batches use this token and are left out of the step log and of mToken, because they
     * fire on every percent change.
     */
    private static final int TOKEN_UPDATE_PROGRESS = 23;

    private static final int TOKEN_CHECK_MEDIA_DIRTY = 29;
    private static final int TOKEN_GET_CONTENTS_LIST = 30;
    private static final int TOKEN_UPDATE_MEDIA_STATUS_TO_SHARED = 31;

    private static final int TOKEN_DELETE_MEDIA = 32;

    /**
     * Keys of the Bundle that rides along each request as cookie or user data, so that a reply can
     * find its ContentToSend by content id.
     */
    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    private static final String EXTRA_CHUNK_SIZE = "extra_chunk_size";
    private static final String EXTRA_FILE_LENGTH = "extra_file_length";

    /**
     * EXTRA_UPLOAD_DONE is set only on the bundle of the chunk reply that brought the pending
     * chunk count to zero, or for a content with no chunk rows left. It tells the later step to
     * end the multi-part upload.
     */
    private static final String EXTRA_UPLOAD_KEY = "extra_upload_key";
    private static final String EXTRA_UPLOAD_DONE = "extra_upload_done";
    /**
     * Only file_size of the changed content rows is read, to count them and add up their sizes.
     */
    private static final String[] DIRTY_PROJECTION = {"file_size"};

    /**
     * The chunk rows still in the chunk table are the chunks left to send. Each uploaded chunk's
     * row is deleted, so the row count is the pending chunk count.
     */
    private static final String[] CHUNK_PROJECTION = new String[]{
            "chunk_index",
            "byte_offset",
            "byte_length"
    };

    /**
     * Columns of the media row read when the upload begins. They are read by column name, so their
     * order here does not matter.
     */
    private static final String[] MEDIA_PROJECTION = new String[]{
            "recipient_ids",
            "content_count",
            "status",
            "size",
            "media_progress_real",
            "complete_count",
            "error",
            "dir",
            "req_token",
    };


    /**
     * Released by stop() and by the shared-status step when held, and handed on to any
     * ShareTransaction created after the upload. This class never acquires it.
     */
    private final PowerManager.WakeLock mWakeLock;

    /**
     * Shared by every SSF request this transaction sends.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);

    /**
     * Columns read into each ContentToSend when the send queue is built. The status column decides
     * whether a row is queued at all.
     */
    private final String[] CONTENT_PROJECTION = new String[]{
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
     * Request tag put on every SSF request, so stop() can cancel all of them at once with
     * cancelAll.
     */
    private Object mTag;
    private ShareTransaction share;
    private UploadShareContentsListener mListener;
    /**
     * Unfinished contents of this media. A content is polled out by its id in the batch reply once
     * its finished row has been written, so the queue size is how far the upload still has to go.
     */
    private ContentQueue mSendQueue;
    /**
     * Total size of the media as read from its row. It is added to the quota usage at start and
     * subtracted again by restoreQuota.
     */
    public long mMediaSize = 0;
    /**
     * Last percentage reported to the listener. The starting value of -1 makes the first real
     * value always differ, so repeated callbacks within the same percent are dropped.
     */
    int mPercentage = -1;
    private QueryHandler mQueryHandler;
    /**
     * Busy transactions keyed by media id. This transaction removes its own entry when it stops or
     * when sharing completes.
     */
    private TransactionMap mTrBusyMap;
    private Pref mPref = Pref.getInstance();
    /**
     * mStopped gates most later steps once stop() has run. mStarted records whether onShareStarted
     * was posted; every path that posts it checks the flag first and then sets it.
     */
    private boolean mStopped = false;
    private boolean mStarted = false;

    // progressReal is having the actually sent size of the contents being uploaded.
    private long mTotalProgressReal = 0;
    /**
     * Bytes counted from progress callbacks, including partial bytes of the file in flight. It
     * starts equal to mTotalProgressReal and is reset to it after each whole-file upload, so
     * between those points it can run ahead of confirmed progress.
     */
    private long mTotalProgressInflight;

    /**
     * mCompleteContentCount starts from the media row's complete_count and grows by one per
     * finished content. mTotalContentCount is the row's content_count and feeds the current file
     * number in progress reports.
     */
    private int mCompleteContentCount;
    private int mTotalContentCount;
    /**
     * Keeps restoreQuota from subtracting the media size twice in one run.
     */
    private boolean mRestored = false;
    /**
     * Last token seen, written to the stop log as t= so the log shows which step a failure
     * followed.
     */
    private int mToken = -1;
    /**
     * Number of content rows whose content_status is not 8 when start() runs. A media already in
     * status 200 with zero such rows needs no upload.
     */
    private int mDirtyContentCount = 0;
    private long mMediaSizeOffset = 0L;
    private long mMediaSizeReal = 0L;
    private long mContentCountReal = 0L;
    private String mDirName = null;
    /**
     * Request token from the media row, attached to every response and error sent to the listener.
     */
    private long mReqToken;

    /**
     * Stream of the file being sent whole, handed to the UploadFileRequest.
     */
    private InputStream mInputStream;
    /**
     * When true, pause and cancel go to the ShareTransaction instead of stopping this upload. It
     * only becomes true when the queue is empty and a ShareTransaction was requested.
     */
    private boolean mUploadDone;
    private boolean mCallShareTransaction = false;
    /**
     * Built from the outbox contents list when sharing finishes, then filled in and sent through
     * onSuccess.
     */
    private UploadShareContentsResponse mUploadShareContentsResponse;

    public UploadTransaction(Context context,
                             long mediaId,
                             UploadShareContentsListener listener,
                             Bundle involves,
                             TransactionMap transactionsInSameMediaId,
                             PowerManager.WakeLock wakeLock,
                             boolean callShareTransaction) {
        // Sets up the send queue and the query handler but sends nothing; start() begins the
        // chain.
        super(context, mediaId);
        this.mListener = listener;
        this.mContext = context;
        mSendQueue = new ContentQueue();
        mTrBusyMap = transactionsInSameMediaId;
        mWakeLock = wakeLock;
        try {
            // The tag is a fixed digit prefix followed by the media id, parsed as a long. A media
            // id that makes the number too long for a long, or a negative id, fails to parse, and
            // the bare id is used as the tag instead.
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }
        RLog.i("media id = " + mMediaId, TAG);
        mQueryHandler = new QueryHandler(context.getContentResolver());
        this.mCallShareTransaction = callShareTransaction;
    }

    /**
     * Gives back the quota usage this media added at start. It subtracts mMediaSize from
     * byte_usage, floors the result at zero, and does this at most once per run. For example,
     * usage 1000 with media size 300 stores 700, while usage 200 stores 0. Nothing happens when no
     * quota bundle is cached.
     */
    private void restoreQuota() {
        if (mRestored) {
            return;
        } else {
            mRestored = true;
        }
        Bundle rQuota = RQuota.get();
        if (rQuota != null) {
            long used = rQuota.getLong("byte_usage");
            long restored = used - mMediaSize;
            if (restored <= 0) {
                restored = 0;
            }
            RLog.i("Restore usage " + used + " -> " + restored, TAG);
            RQuota.putQuota(restored, null);
        }
    }

    /**
     * Reports progress after a chunk reply. The first call in a run posts onShareStarted instead
     * of progress and sets mStarted. Later calls post onProgress only when the file's whole-number
     * percentage changes.
     */
    private void postProgress(final ContentQueue.ContentToSend cts) {
        final Bundle userData = getMediaData();
        userData.putString("extra_progress_file_name", cts.filename);
        userData.putLong("extra_progress_byte", cts.progressInflight);
        userData.putLong("extra_progress_total_file_length", cts.fileLength);
        userData.putLong("extra_progress_media_bytes", mTotalProgressInflight);
        userData.putLong("extra_media_size", mMediaSize + mMediaSizeReal);
        // The current file number adds one to the contents already gone from the queue. With 5
        // contents and 3 still queued, this is file 3.
        final int currentFileCount = mTotalContentCount - mSendQueue.size() + 1;
        userData.putInt("extra_progress_file_count", currentFileCount);
        userData.putInt("extra_progress_total_file_count", mTotalContentCount);

        userData.putString("extra_progress_content_data", cts.contentData);
        userData.putLong("extra_req_token", mReqToken);
        userData.putLong("media_id", mMediaId);

        // Float division, then truncation. 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99,
        // because the cast drops the fraction.
        final int percentage = (int) (((float) cts.progressInflight / (float) cts.fileLength) * 100);
        StringBuilder sb = new StringBuilder();
        sb.append("Progress ").append(cts.filename)
                .append(" (").append(cts.progressInflight).append('/').append(cts.fileLength).append(") ")
                .append(percentage)
                .append(" percent (").append(currentFileCount).append('/').append(mTotalContentCount).append(") ")
                .append("Total progressReal bytes = (")
                .append(mTotalProgressInflight).append('/').append(mMediaSize).append(')');
        RLog.d(sb.toString(), TAG);
        if (mStarted) {
            if (mPercentage != percentage) {
                mPercentage = percentage;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgress(Utils.getShareProgress(userData, null));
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
     * @param statusAll     media status to store, e.g. canceled, paused or error
     * @param errorAll      error code to store and report
     * @param errorMessage  error detail, may be null
     */
    private void stop(int statusAll, int errorAll, String errorMessage) {
        // Runs once per run: later calls, including those from replies that fail after cancelAll,
        // only log. start() clears the flag again.
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
            return;
        }
        mStopped = true;
        // Cancels the SSF requests tagged with mTag, which covers every chunk, key and file
        // request of this transaction.
        RequestManager.getRequestQueue().cancelAll(mTag);

        Bundle userData = getMediaData();
        if (errorMessage != null) {
            userData.putString("extra_error_detail", errorMessage);
        }

        mTrBusyMap.remove(mMediaId);

        if (mWakeLock != null && mWakeLock.isHeld()) {
            RLog.i("[WakeLock] release pm lock", TAG);
            mWakeLock.release();
        }

        // Reason codes 5 and 4 are stored on the media row but not reported through onError. Every
        // other code, including pause and cancel reasons, reaches the listener.
        if (errorAll != 5 && errorAll != 4) {
            final EnhancedShareErrorResponse error = Utils.getError(errorAll, errorMessage);
            error.setRequestToken(mReqToken);
            error.setShareId(mMediaId);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error);
                }
            });
        }
        // The media row gets the status and error even when the error is not reported, and the
        // next start() reads both back from this row.
        ContentValues mediaValue = new ContentValues();
        mediaValue.put("status", statusAll);
        mediaValue.put("error", errorAll);
        if (errorMessage != null) {
            mediaValue.put("error_detail", errorMessage);
        }
        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_STOP, null, mediaUri, mediaValue, null, null);

        // The quota bundle is used here only for the failure log. The one exception is a cancel
        // with reason 5 and the Canceled message, which gives back the media's usage.
        Bundle quota = RQuota.get();
        if (quota != null) {
            long used = quota.getLong("byte_usage");
            long quotaValue = quota.getLong("quota");
            StringBuilder errorDetail = new StringBuilder("t=" + mToken);
            if (errorMessage != null) {
                errorDetail.append(" [").append(errorMessage).append(']');
            }
            if (errorAll == 5) {
                if (TextUtils.equals(errorMessage, "Canceled")) {
                    restoreQuota();
                }
            }
            StringBuilder sb = new StringBuilder()
                    .append("Fail upload, mi=").append(mMediaId)
                    .append(" st=").append(statusAll)
                    .append("comCnt=").append(mCompleteContentCount)
                    .append(" realCnt=").append(mTotalContentCount)
                    .append(" pr=").append(mTotalProgressReal)
                    .append(" topr=").append(mMediaSize)
                    .append("q=").append(used)
                    .append(" tq=").append(quotaValue)
                    .append(" r=").append(errorAll).append(' ').append(errorDetail);
            RLog.i(sb.toString(), mPref.getOrcaDuid());
            RLog.i(sb.toString(), TAG);
        }
    }

    private void stopByError(Integer error, String errorMessage) {
        // Every error stop stores media status 401 with the given error code.
        stop(401, error, errorMessage);
    }

    @Override
    public void pause(int reason) {
        // Once the upload is done and a ShareTransaction runs, pausing applies to that
        // transaction. Otherwise the upload stops, storing status 300 and the reason as its error
        // code.
        if (mUploadDone) {
            share.pause(reason);
        } else {
            stop(300, reason, "Paused");
        }
    }

    @Override
    public void cancel(int reason) {
        // As with pause, but a cancel before the ShareTransaction stores status 201, which a later
        // start() refuses with error -8.
        if (mUploadDone) {
            share.cancel(reason);
        } else {
            stop(201, reason, "Canceled");
        }
    }

    @Override
    public void start() {
        // Anyway, Getting dirty content cursor is the first step of UploadTransaction.
        Uri uri = RShare.Media.Content.getOutboxContentUri(mMediaId);
        // Only content rows whose content_status is not 8 count as changed. The reply arrives as
        // TOKEN_CHECK_MEDIA_DIRTY.
        String[] selectionArgs = new String[]{String.valueOf(8)};
        mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_DIRTY, null,
                uri, DIRTY_PROJECTION, "content_status!=?", selectionArgs, null);
        // Clearing mStopped re-arms stop() and the later steps, so a transaction that was stopped
        // can run again. The dirty-count reply clears it once more.
        mStopped = false;
    }

    /**
     * Maps a token to its name for logs. TOKEN_UPDATE_UPLOAD_KEY,
     * TOKEN_UPDATE_MEDIA_STATUS_TO_SHARED and TOKEN_DELETE_MEDIA have no case, so they print as
     * unknown with their number.
     */
    public String token2str(int token) {
        String name;
        switch (token) {
            case TOKEN_GET_MEDIA_TO_UPLOAD:
                name = "TOKEN_GET_MEDIA_TO_UPLOAD";
                break;
            case TOKEN_NEXT_CONTENT:
                name = "TOKEN_NEXT_CONTENT";
                break;
            case TOKEN_GET_CONTENTS_TO_UPLOAD:
                name = "TOKEN_GET_CONTENTS_TO_UPLOAD";
                break;
            case TOKEN_GET_OR_CREATE_CHUNKS:
                name = "TOKEN_GET_OR_CREATE_CHUNKS";
                break;
            case TOKEN_START_MUPLOAD:
                name = "TOKEN_START_MUPLOAD";
                break;
            case TOKEN_START_MULTI_MUPLOAD:
                name = "TOKEN_START_MULTI_MUPLOAD";
                break;
            case TOKEN_END_MUPLOAD:
                name = "TOKEN_END_MUPLOAD";
                break;
            case TOKEN_END_MUPLOAD_ONLY:
                name = "TOKEN_END_MUPLOAD_ONLY";
                break;
            case TOKEN_UPLOAD_CHUNK:
                name = "TOKEN_UPLOAD_CHUNK";
                break;
            case TOKEN_UPLOAD_FILE:
                name = "TOKEN_UPLOAD_FILE";
                break;
            case TOKEN_DELETE_CHUNK_UPLOADED:
                name = "TOKEN_DELETE_CHUNK_UPLOADED";
                break;
            case TOKEN_UPDATE_CONTENTS_REMOTE_URL:
                name = "TOKEN_UPDATE_CONTENTS_REMOTE_URL";
                break;
            case TOKEN_UPDATE_MEDIA_TO_STOP:
                name = "TOKEN_UPDATE_MEDIA_TO_STOP";
                break;
            case TOKEN_GET_QUOTA:
                name = "TOKEN_GET_QUOTA";
                break;
            case TOKEN_UPLOAD_PROGRESS:
                name = "TOKEN_UPLOAD_PROGRESS";
                break;
            case TOKEN_UPDATE_PROGRESS:
                name = "TOKEN_UPDATE_PROGRESS";
                break;
            case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS:
                name = "TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS";
                break;
            case TOKEN_UPDATE_MEDIA_TO_COMPLETE:
                name = "TOKEN_UPDATE_MEDIA_TO_COMPLETE";
                break;
            case TOKEN_CHECK_MEDIA_DIRTY:
                name = "TOKEN_CHECK_MEDIA_DIRTY";
                break;
            case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY:
                name = "TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY";
                break;
            case TOKEN_GET_CONTENTS_LIST:
                name = "TOKEN_GET_CONTENTS_LIST";
                break;
            default:
                name = "TOKEN_UNKNOWN (" + token + ")";
                break;
        }
        return name;
    }

    /**
     * Receives the results of the provider queries, updates and batches started with a token and a
     * cookie, and starts the next step from them. The cookie is a ContentToSend for chunk queries
     * and a Bundle holding the content id for most updates.
     */
    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            RLog.i("onUpdateComplete " + token2str(token), TAG);
            mToken = token;

            switch (token) {
                case TOKEN_UPDATE_UPLOAD_KEY: {
                    // The cookie is the bundle from the TOKEN_START_MUPLOAD reply, which added the
                    // new upload key. The key is copied into the queued content before its chunk
                    // rows are read; a content no longer queued ends the chain here.
                    Bundle bundle = (Bundle) cookie;
                    String uploadKey = bundle.getString(EXTRA_UPLOAD_KEY);
                    int cid = bundle.getInt(EXTRA_CONTENT_ID);
                    ContentQueue.ContentToSend cts = mSendQueue.get(cid);
                    if (cts != null) {
                        cts.uploadKey = uploadKey;
                    } else {
                        break;
                    }
                    // A fresh upload key reads the chunk table with chunk_forced=true, while a
                    // content that already had a key reads it with false. The rows returned are
                    // the chunks MultiUploadTask sends.
                    Uri chunkUri = RShare.Media.Content.ChunkEntry.getContentChunkUri(cid).buildUpon()
                            .appendQueryParameter("chunk_forced", "true").build();
                    mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, chunkUri, CHUNK_PROJECTION,
                            null, null, null);
                    break;
                }
                case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS: {
                    // With the media row now in status 100, the content rows are read in _id
                    // order, which is the order they are added to the send queue.
                    startQuery(TOKEN_GET_CONTENTS_TO_UPLOAD, null,
                            Uri.withAppendedPath(mMediaUri, "content"),
                            CONTENT_PROJECTION, null, null, "_id ASC");
                    break;
                }
                case TOKEN_UPDATE_MEDIA_STATUS_TO_SHARED: {
                    RLog.i("Share Complete m=" + mMediaId, TAG);
                    // The response fields are filled even when stopped. onSuccess, the busy-map
                    // removal, the wake lock release and the media row delete happen only when not
                    // stopped.
                    mUploadShareContentsResponse.setStatus(200);
                    mUploadShareContentsResponse.setRequestToken(mReqToken);
                    mUploadShareContentsResponse.setShareId(mMediaId);
                    if (mStopped) {
                        RLog.e("Already Paused,no need to return response", TAG);
                        break;
                    }
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(mUploadShareContentsResponse);
                        }
                    });
                    mTrBusyMap.remove(mMediaId);
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        RLog.i("[WakeLock] release pm lock", TAG);
                        mWakeLock.release();
                    }
                    // After success the media row is deleted with the cookie passed through; no
                    // case in this class reacts to TOKEN_DELETE_MEDIA.
                    mQueryHandler.startDelete(TOKEN_DELETE_MEDIA, cookie, mMediaUri, null, null);
                    UploadTransaction.this.stop();
                    break;
                }

                default:
                    break;
            }
        }

        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
            // The superclass handler runs first. Progress batches are left out of the step log and
            // mToken because they come once per percent change.
            super.onApplyBatchComplete(token, cookie, results);
            if (token != TOKEN_UPDATE_PROGRESS) {
                RLog.i("###onApplyBatchComplete " + token2str(token), TAG);
                mToken = token;
            }
            switch (token) {

                case TOKEN_UPDATE_PROGRESS:
                    // The second operation of a progress batch updates the media row. A count of
                    // zero means the row is gone, so the upload stops.
                    if (results[1].count == 0) {
                        stopByError(-33, "media has been removed");
                    }
                    break;
                case TOKEN_DELETE_CHUNK_UPLOADED:
                    // A chunk batch holds the chunk delete, the content update and the media
                    // update, so index 2 is the media row. Zero rows there means the media was
                    // removed.
                    if (results[2].count == 0) {
                        stopByError(-33, "media has been removed");
                        break;
                    }
                    Bundle bundle = (Bundle) cookie;
                    int cidChunkUploaded = bundle.getInt(EXTRA_CONTENT_ID);
                    // Only the batch of the chunk that brought the pending count to zero carries
                    // EXTRA_UPLOAD_DONE. Batches of earlier chunks stop here.
                    if (!bundle.getBoolean(EXTRA_UPLOAD_DONE, false)) {
                        RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] upload done", TAG);
                        break;
                    }
                    ContentQueue.ContentToSend cts = mSendQueue.get(cidChunkUploaded);
                    if (cts == null) {
                        break;
                    }
                    // callEnd keeps the multi-part upload from being ended twice, since auto end
                    // mode or the end-only path may already have ended it.
                    if (cts.callEnd) {
                        RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] Already ended", TAG);
                    } else {
                        cts.callEnd = true;
                        FileManager.endMultiPartUpload(CommonApplication.getSsfClient(null),
                                TOKEN_END_MUPLOAD, mTag, mSsfListener, bundle,
                                cts.uploadKey, true,
                                mConnectionTimeout, null);
                    }
                    break;
                case TOKEN_UPDATE_CONTENTS_REMOTE_URL: {
                    // This batch is either the end-of-multipart update or the whole-file update.
                    // Both put the media row update at index 1.
                    if (results[1].count == 0) {
                        stopByError(-33, "media has been removed");
                        break;
                    }
                    Bundle endMuploadOnlyBundle = (Bundle) cookie;
                    int cidRemoteUrl = endMuploadOnlyBundle.getInt(EXTRA_CONTENT_ID);
                    // Removing the finished content here, after its row was written with status 3,
                    // is what moves the queue on. The next message then picks the following
                    // content.
                    ContentQueue.ContentToSend ctsRemoteUrl = mSendQueue.poll(cidRemoteUrl); //remove content
                    if (ctsRemoteUrl == null) {
                        RLog.e("Content is not found, contentid = " + cidRemoteUrl, TAG);
                        break;
                    }
                    RLog.i("Remained content num = " + mSendQueue.size(), TAG);
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                }
                case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY: {
                    Bundle cookieBundle = (Bundle) cookie;
                    // The cookie holds the id of the content whose step asked for the keys, so
                    // only that content's chunks are read now. The other keyed contents take the
                    // resume branch, with chunk_forced=false, when their turn comes.
                    int cid = cookieBundle.getInt(EXTRA_CONTENT_ID);
                    ContentQueue.ContentToSend ctsMultipleuploadKey = mSendQueue.get(cid);
                    if (ctsMultipleuploadKey != null) {
                        Uri chunkUri = RShare.Media.Content.ChunkEntry.getContentChunkUri(cid).buildUpon()
                                .appendQueryParameter("chunk_forced", "true").build();
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, ctsMultipleuploadKey, chunkUri, CHUNK_PROJECTION,
                                null, null, null);
                    }
                    break;
                }
            }
        }

        @Override
        protected void onQueryComplete(final int token, Object cookie, Cursor cursor) {

            RLog.i("###onQueryComplete " + token2str(token), TAG);
            mToken = token;

            // A null cursor from any query stops the upload with error -4 and gives back the quota
            // usage.
            if (cursor == null) {
                stopByError(-4, "Cursor is null");
                restoreQuota();
                return;
            }

            switch (token) {

                case TOKEN_GET_CONTENTS_TO_UPLOAD:
                    cursor.moveToPosition(-1);

                    int contentCount = cursor.getCount();
                    // A media with no content rows at all stops with -7 before anything is queued.
                    if (contentCount == 0) {
                        stopByError(-7, "No file in content table");
                        restoreQuota();
                        cursor.close();
                        return;
                    }

                    while (cursor.moveToNext()) {
                        int status = cursor.getInt(cursor.getColumnIndex("status"));
                        /* Contents already finished are skipped. */
                        if (status != 8 && status != 3) {
                            // Each unfinished row becomes a queue entry only after its source is
                            // checked. A content-scheme path must open and have a positive
                            // file_size; a file-scheme path must exist on disk with a positive
                            // length. Any failing row stops the whole upload.
                            ContentQueue.ContentToSend sendcontent = new ContentQueue.ContentToSend();
                            String path = cursor.getString(cursor.getColumnIndex("path"));

                            Uri fileUri = Uri.parse(path);
                            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
                                ContentResolver cr = mContext.getContentResolver();
                                InputStream is = null;
                                try {
                                    is = cr.openInputStream(fileUri);
                                    // The stream is opened only to prove the content is readable
                                    // and is closed in the finally block. Its size comes from the
                                    // stored file_size.
                                    long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
                                    if (fileSize <= 0) {
                                        stopByError(-6, "File not found " + path);
                                        cursor.close();
                                        return;
                                    }
                                } catch (FileNotFoundException e) {
                                    RLog.e(e, TAG);
                                    stopByError(-6,
                                            "FileNotFoundException " + e.getCause() + e.getMessage() + " " + path);
                                    cursor.close();
                                    return;
                                } catch (SecurityException ex) {
                                    RLog.e("Security exception reading file ", TAG);
                                    stopByError(-46, "No permission for read file");
                                    cursor.close();
                                    return;
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            RLog.e("onQueryComplete. close. " + e, TAG);
                                        }
                                    }
                                }
                            }

                            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme())) {
                                File f = new File(URI.create(path));
                                long fileLength = f.length();
                                if (!f.exists() || fileLength <= 0) {
                                    stopByError(-6, "File not exists " + path);
                                    cursor.close();
                                    return;
                                }
                            }

                            // The stored file_size, not the length on disk, becomes fileLength.
                            // The whole-file path later stops with -21 if the file on disk no
                            // longer has this length.
                            long dbFileLength = cursor.getLong(cursor.getColumnIndex("file_size"));

                            sendcontent.fileUrlStr = path;
                            sendcontent.filename = cursor.getString(cursor.getColumnIndex("filename"));
                            sendcontent.fileLength = dbFileLength;
                            sendcontent.uploadKey = cursor.getString(cursor.getColumnIndex("upload_key"));
                            sendcontent.chunkSize = cursor.getInt(cursor.getColumnIndex("chunk_size"));
                            sendcontent.contentId = cursor.getInt(cursor.getColumnIndex("_id"));
                            sendcontent.chunkCnt = cursor.getInt(cursor.getColumnIndex("chunk_count"));
                            sendcontent.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                            sendcontent.progressReal = cursor.getLong(cursor.getColumnIndex("progress_real"));
                            sendcontent.tag = cursor.getString(cursor.getColumnIndex("tag"));
                            // In-flight progress starts at the stored progress, so a resumed
                            // content keeps counting from what was already confirmed.
                            sendcontent.progressInflight = sendcontent.progressReal;
                            sendcontent.callEnd = false; // when multiupload, callEnd is set as true when mupload is ended.

                            mSendQueue.add(sendcontent);
                        }
                    }

                    cursor.close();
                    RLog.i(mSendQueue.size() + "of " + contentCount + " contents to be uploaded", TAG);
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;

                case TOKEN_GET_OR_CREATE_CHUNKS:
                    // A stop that came while the chunk query ran drops the result. The cursor is
                    // closed here because no task takes it over.
                    if (mStopped) {
                        RLog.i("already paused get_or_create_chunks", TAG);
                        cursor.close();
                        break;
                    }
                    final ContentQueue.ContentToSend c = (ContentQueue.ContentToSend) cookie;

                    cursor.moveToPosition(-1);
                    // Each returned row is a chunk still to send, so the pending count starts at
                    // the row count, not at chunkCnt. A resumed content with 4 of 10 chunks left
                    // starts at 4.
                    c.pendingChunkCount = cursor.getCount();

                    // No chunk rows left means every chunk was sent in an earlier run but the
                    // upload was not ended. The end-only message ends it without sending any data.
                    if (c.pendingChunkCount == 0) {
                        RLog.i("pending chunk count 0, already uploaded, start end upload again", TAG);
                        Message msg = mHandler.obtainMessage(TOKEN_END_MUPLOAD_ONLY);
                        Bundle bundle = new Bundle();
                        bundle.putInt(EXTRA_CONTENT_ID, c.contentId);
                        bundle.putBoolean(EXTRA_UPLOAD_DONE, true);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        cursor.close();
                        break;
                    }

                    // new File(URI) expects a file-scheme URI. The chunked path is only chosen for
                    // paths that are not content-scheme, so the file is read straight from disk.
                    File filec = new File(URI.create(c.fileUrlStr));
                    if (!filec.exists()) {
                        String errorMessage = "File not exists , path = " + c.fileUrlStr;
                        stopByError(-6, errorMessage);
                        restoreQuota();
                        cursor.close();
                        return;
                    }

                    // The task owns the cursor from here: it walks the remaining rows in the
                    // background and closes the cursor when done.
                    new MultiUploadTask(cursor, c, filec).execute();
                    break;

                case TOKEN_GET_MEDIA_TO_UPLOAD:
                    try {
                        // An empty media cursor means the media id matched no row.
                        if (!cursor.moveToFirst()) {
                            stopByError(-7, "This media is invalid, uri = " + mMediaUri);
                            return;
                        }
                        mTotalContentCount = cursor.getInt(cursor.getColumnIndex("content_count"));
                        mMediaSize = cursor.getLong(cursor.getColumnIndex("size"));
                        int error = cursor.getInt(cursor.getColumnIndex("error"));
                        int status = cursor.getInt(cursor.getColumnIndex("status"));
                        // Status 300 is what pause() stores, so a resumed media does not post
                        // onShareStarted again.
                        if (status == 300) {
                            mStarted = true;
                        }
                        // Both progress totals restart from the stored confirmed progress.
                        mTotalProgressReal = cursor.getLong(cursor.getColumnIndex("media_progress_real"));
                        mTotalProgressInflight = mTotalProgressReal;
                        mCompleteContentCount = cursor.getInt(cursor.getColumnIndex("complete_count"));

                        mDirName = cursor.getString(cursor.getColumnIndex("dir"));
                        mReqToken = cursor.getLong(cursor.getColumnIndex("req_token"));

                        // A media in status 200 is only uploaded again when the dirty check found
                        // changed contents. Otherwise it goes straight to the finishing step.
                        if (status == 200) {
                            RLog.i("media is already shared, this transaction is for updating existing share", TAG);
                            if (mDirtyContentCount == 0) {
                                RLog.i("nothing to update", TAG);
                                finishOrsUpload();
                                return;
                            }
                        }
                        RLog.v("file count = " + mTotalContentCount, TAG);
                        RLog.v("media status = " + status, TAG);

                        if (mTotalContentCount == 0) {
                            stopByError(-5, "No content to share this media = " + mMediaUri);
                            restoreQuota();
                            return;
                        }

                        // A media stored with status 201, the status cancel() writes, cannot be
                        // restarted.
                        if (status == 201) {
                            stopByError(-8, "Failed to start upload. This media was canceled already, media = " + mMediaId);
                            restoreQuota();
                            return;
                        }

                        RLog.i("Media to upload, size = " + (mMediaSize + mMediaSizeReal)
                                + " progressReal=" + mTotalProgressReal, TAG);

                        // Everything is uploaded and the media is complete: only the finishing step is left.
                        if (mMediaSize + mMediaSizeReal == mTotalProgressReal && status == 200) {
                            RLog.i("its already uploaded", TAG);
                            finishOrsUpload();
                            break;
                        }

                        // onShareStarted is posted here only for a run with no confirmed bytes, or
                        // one whose confirmed bytes equal the media size. A partly uploaded media
                        // posts it on its first progress report instead.
                        if (!mStarted && (mTotalProgressReal == 0
                                || mTotalProgressReal - mMediaSize == 0)) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareResponse response = new ShareResponse();
                                    response.initShareStartedResponse(mReqToken, mMediaId);
                                    mListener.onShareStarted(response);
                                }
                            });
                            mStarted = true;
                        }

                        // The quota usage is logged, and it grows by the media size for a media in
                        // status 0, one stopped with status 401 and error -20, or one in status
                        // 200. restoreQuota subtracts it again on the failure paths that call it.
                        Bundle rQuota = RQuota.get();
                        if (rQuota != null) {
                            long qU = rQuota.getLong("byte_usage");
                            long qT = rQuota.getLong("quota");

                            StringBuilder sb = new StringBuilder();
                            sb.append("Start upload, mi=").append(mMediaId)
                                    .append(" comcnt=").append(mCompleteContentCount)
                                    .append(" realCnt=").append(mContentCountReal + mTotalContentCount)
                                    .append(" pr=").append(mTotalProgressReal)
                                    .append(" topr=").append(mMediaSize + mMediaSizeReal)
                                    .append(" uq=").append(qU)
                                    .append(" tq=").append(qT);
                            RLog.i(sb.toString(), mPref.getOrcaDuid());
                            RLog.i(sb.toString(), TAG);

                            if (status == 100) {
                                RLog.w("This media is on progress. but coninue to upload. media = " + mMediaId, TAG);
                            }

                            if (status == 0
                                    || status == 401 && error == -20
                                    || status == 200) {
                                RQuota.putQuota(qU + mMediaSize, null);
                            }

                        }

                        // The media is marked status 100 with the confirmed progress before the
                        // content rows are read; the reply to this update starts that read.
                        ContentValues mediaValue = new ContentValues();
                        mediaValue.put("status", 100);
                        mediaValue.put("media_progress", mTotalProgressReal);
                        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS, null,
                                mMediaUri, mediaValue, null, null);

                    } finally {
                        cursor.close();
                    }
                    break;

                case TOKEN_CHECK_MEDIA_DIRTY:
                    try {
                        // No changed rows is treated as a fresh upload. Either way, the media row
                        // query follows.
                        if (!cursor.moveToFirst()) {
                            RLog.i("this media is not dirty, considering as fresh upload", TAG);
                        } else {
                            cursor.moveToPosition(-1);
                            // Each row found adds one to the dirty count and its file_size to
                            // mMediaSizeOffset.
                            while (cursor.moveToNext()) {
                                long mediaSize = cursor.getLong(cursor.getColumnIndex("file_size"));
                                mMediaSizeOffset += mediaSize;
                                mDirtyContentCount++;
                            }
                            RLog.i("total " + mDirtyContentCount + " dirtany contents found, "
                                    + "with total of " + mMediaSizeOffset + " in size", TAG);
                        }
                    } finally {
                        // The finally block makes the media row query run whatever the dirty
                        // count, even if reading the cursor throws.
                        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_UPLOAD, null, mediaUri, MEDIA_PROJECTION, null, null, null);
                        mStopped = false;
                        cursor.close();
                    }
                    break;

                case TOKEN_GET_CONTENTS_LIST: {
                    // No rows in the outbox contents list cancels the transaction with reason -4.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        UploadTransaction.this.cancel(-4);
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex("media_status"));
                    long mediaId = mMediaId;
                    // A media already in status 200 here gets no onSuccess from this path.
                    if (status == 200) {
                        RLog.e("Already shared mid=" + mediaId, TAG);
                        cursor.close();
                        return;
                    }
                    try {
                        mUploadShareContentsResponse = new UploadShareContentsResponse();
                        cursor.moveToPosition(-1);
                        mUploadShareContentsResponse.setItems(new ArrayList<ShareItem>());
                        // Each content row becomes one ShareItem carrying its public URL and tag.
                        while (cursor.moveToNext()) {
                            mUploadShareContentsResponse.getItems().add(getSharedItem(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                    // A stop during the list read skips the status update, so onSuccess is never
                    // posted.
                    if (mStopped) {
                        RLog.e("Already Paused,no need to update db", TAG);
                        break;
                    }
                    ContentValues mediaValue = new ContentValues();
                    mediaValue.put("status", 200);
                    // The status-200 update goes through the Outbox URI, unlike the plain media
                    // URI used elsewhere.
                    Uri mediaUri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI, mMediaId);
                    mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_STATUS_TO_SHARED, null, mediaUri, mediaValue, null, null);

                    break;
                }
            }
        }
    }

    private void finishOrsUpload() {
        // Ends the upload part. With mCallShareTransaction, a ShareTransaction for the same media,
        // listener, busy map and wake lock takes over; otherwise the outbox contents are read to
        // build the success response.
        if (mCallShareTransaction) {
            share = new ShareTransaction(mContext, mMediaId, mListener, mTrBusyMap, mWakeLock, false);
            share.start();
        } else {
            Uri outBoxContentUri = RShare.Media.Content.getOutboxContentUri(mMediaId);
            String[] projection = new String[]{"public_url", "media_status", "tag"};
            mQueryHandler.startQuery(TOKEN_GET_CONTENTS_LIST, null, outBoxContentUri, projection,
                    null, null, null);
        }
    }

    private Bundle getMediaData() {
        // Base bundle for listener reports. Each call builds a new one, so posted runnables never
        // share a bundle.
        Bundle bundle = new Bundle();
        bundle.putLong("media_id", mMediaId);
        bundle.putLong("extra_req_token", mReqToken);
        return bundle;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the transaction, and that thread needs a looper. It handles the in-process steps:
     * picking the next content, ending an upload whose chunks were already sent, and feeding auto
     * end replies back into mSsfListener.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != TOKEN_UPLOAD_PROGRESS) {
                RLog.i("### handleMessage " + token2str(msg.what), TAG);
                mToken = msg.what;
            }
            switch (msg.what) {
                case TOKEN_NEXT_CONTENT: {
                    // A stop keeps the next content from starting, which halts the chain.
                    if (mStopped) {
                        RLog.i("already paused token_next_content", TAG);
                        break;
                    }
                    // The content picked here is polled out of the queue by id in the batch reply,
                    // once its finished row is written.
                    final ContentQueue.ContentToSend cts = mSendQueue.next();

                    if (null == cts) {
                        StringBuilder sb = new StringBuilder()
                                .append("Complete upload, mi=").append(mMediaId)
                                .append(" comCnt=").append(mCompleteContentCount)
                                .append(" realCnt=").append(mTotalContentCount + mContentCountReal)
                                .append(" pr=").append(mTotalProgressReal)
                                .append(" topr=").append(mMediaSize + mMediaSizeReal);
                        RLog.i(sb.toString(), mPref.getOrcaDuid());
                        RLog.i(sb.toString(), TAG);

                        ContentValues values = new ContentValues();
                        values.put("status", 101);

                        Bundle quota = RQuota.get();

                        if (quota != null) {
                            // uploaded_file_count adds every content completed in this media.
                            // Because mCompleteContentCount starts from the row's complete_count,
                            // contents finished before a resume are included.
                            long uploadFileCount = quota.getInt("uploaded_file_count");
                            uploadFileCount += mCompleteContentCount;
                            quota.putInt("uploaded_file_count", (int) uploadFileCount);
                            RShareApplication.getRQuotaDbHandler().put(quota);
                        }
                        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_COMPLETE,
                                null, mMediaUri, values, null, null);

                        // mUploadDone is set before finishOrsUpload creates the ShareTransaction,
                        // so later pause or cancel calls go to it. Without a ShareTransaction it
                        // stays false.
                        mUploadDone = mCallShareTransaction;
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse response = new ShareResponse();
                                response.initUploadCompletedResponse(mReqToken, mMediaId);
                                mListener.onUploadCompleted(response);
                            }
                        });
                        finishOrsUpload();
                        return;
                    }

                    // This bundle rides with the request so the reply can find the content and its
                    // length. It is also the cookie for the key and chunk steps.
                    Bundle endMuploadOnlyBundle = new Bundle();
                    endMuploadOnlyBundle.putInt(EXTRA_CONTENT_ID, cts.contentId);
                    endMuploadOnlyBundle.putLong(EXTRA_FILE_LENGTH, cts.fileLength);

                    // The chunk threshold comes from a global setting, with
                    // Config.MULTI_UPLOAD_SIZE as the default.
                    long size = RSetting.Global.getLong(mContext.getContentResolver(),
                            "multi_upload_size", Config.MULTI_UPLOAD_SIZE);
                    Uri uri = Uri.parse(cts.fileUrlStr);
                    if (cts.fileLength >= size && !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) { // upload by chunk
                        if (cts.uploadKey == null) { // send request key or make chunk
                            // Without multi-start, one upload key is requested for this content
                            // alone, at a unique path under the media directory built from
                            // System.nanoTime().
                            if (!Feature.getEnabledMultiStart()) {
                                RLog.i("startMUpload " + mMediaUri + "/content/" + cts.filename, mPref.getOrcaDuid());
                                FileManager.getMultiPartUploadKey(CommonApplication.getSsfClient(null),
                                        TOKEN_START_MUPLOAD, mTag, mSsfListener, endMuploadOnlyBundle,
                                        cts.contentType,
                                        mDirName + "/"
                                                + String.valueOf(System.nanoTime()),
                                        cts.filename,
                                        cts.fileLength,
                                        cts.chunkCnt,
                                        mConnectionTimeout, null);
                            } else {
                                // With multi-start, keys are requested in one call for every
                                // queued content that meets the chunk rule, not only this one.
                                // Each file is tagged with its content id so the reply can be
                                // matched back to it.
                                MultiPartUploadList uploadList = new MultiPartUploadList();
                                int index = 0;
                                boolean isEmptyList = true;
                                for (ContentQueue.ContentToSend content : mSendQueue.getList()) {
                                    Uri contentUri = Uri.parse(content.fileUrlStr);
                                    if (content.fileLength >= size && !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(contentUri.getScheme())) {
                                        MultiPartUploadFile uploadFile = new MultiPartUploadFile();
                                        // index counts only the chunked contents. The second
                                        // chunked content of directory d, named a:b.jpg, gets
                                        // /d/1/a_b.jpg after the name cleanup.
                                        String path = mDirName + "/" + String.valueOf(index);
                                        String name = content.filename.replaceAll("[\\*:?|\"<>\\\\/+]", "_");
                                        uploadFile.setChunk_count(content.chunkCnt);
                                        uploadFile.setContent_type(content.contentType);
                                        uploadFile.setSize(content.fileLength);

                                        uploadFile.setPath("/" + path + "/" + name);
                                        uploadFile.setTag(Integer.toString(content.contentId));

                                        uploadList.getMuploadList().add(uploadFile);
                                        isEmptyList = false;
                                        index++;
                                    }
                                }

                                // An empty list stops the upload with -7 instead of sending an
                                // empty key request.
                                if (isEmptyList) {
                                    stopByError(-7, "Encode error");
                                    break;
                                }

                                FileManager.getMultiPartMultiUploadKeys(CommonApplication.getSsfClient(null),
                                        TOKEN_START_MULTI_MUPLOAD,
                                        mTag, mSsfListener, endMuploadOnlyBundle,
                                        uploadList,
                                        mConnectionTimeout, null);
                            }
                        } else {
                            // A content that already has an upload key resumes: its chunk rows are
                            // read with chunk_forced=false, and sending goes on from the rows
                            // left.
                            Uri chunkUri = RShare.Media.Content.ChunkEntry.getContentChunkUri(cts.contentId).buildUpon()
                                    .appendQueryParameter("chunk_forced", "false").build();
                            mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, chunkUri, CHUNK_PROJECTION,
                                    null, null, null);
                        }
                        // Chunked contents return here; everything below sends the content whole.
                        return;
                    }

                    // Whole-file path. A file-scheme source must exist, be non-empty and still
                    // match the stored length; a content-scheme source only needs to open. Either
                    // way, a null stream stops the upload with -7.
                    mInputStream = null;

                    try {
                        Uri fileUri = Uri.parse(cts.fileUrlStr);
                        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme())) {
                            File file = new File(URI.create(cts.fileUrlStr));
                            long fileLength = file.length();
                            RLog.i("file path: " + cts.fileUrlStr + ", file.length: " + fileLength + ", fileLength: " + cts.fileLength, TAG);

                            if (!file.exists()) {
                                stopByError(-6, "File not found, path=" + cts.fileUrlStr);
                                return;
                            }

                            if (fileLength <= 0) {
                                stopByError(-21, "Zero length file, path=" + cts.fileUrlStr);
                                return;
                            }

                            // For example, a stored length of 2048 with 2050 bytes on disk means
                            // the file changed after it was queued, so the upload stops with -21.
                            if (fileLength != cts.fileLength) {
                                stopByError(-21, "File has been modified, path=" + cts.fileUrlStr);
                                return;
                            }

                            mInputStream = new FileInputStream(file);
                        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
                            ContentResolver cr = mContext.getContentResolver();
                            try {
                                mInputStream = cr.openInputStream(fileUri);
                            } catch (SecurityException ex) {
                                RLog.e("Security exception reading file ", TAG);
                                final EnhancedShareErrorResponse er = Utils.getError(-46,
                                        "No permission for read file");
                                er.setRequestToken(mReqToken);
                                er.setShareId(mMediaId);
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onError(er);
                                    }
                                });
                            }
                        }
                    } catch (FileNotFoundException e) {
                        stopByError(-6, "File not found, path=" + cts.fileUrlStr);
                        return;
                    }
                    if (mInputStream == null) {
                        stopByError(-7, "Bad request");
                        return;
                    }

                    String filename = cts.filename;
                    // The characters * : ? | < > / +, quotes and backslashes become underscores,
                    // so a?b.txt is sent as a_b.txt.
                    filename = filename.replaceAll("[\\*:?|\"<>\\\\/+]", "_");

                    RLog.i("Uploading via ssf sdk", TAG);
                    // The request carries the content bundle as user data, so TOKEN_UPLOAD_FILE
                    // replies and onProgress calls can find the content. refreshIsListener
                    // supplies a new stream when the upload asks for one.
                    UploadFileRequest uploadFileRequest = new UploadFileRequest();
                    uploadFileRequest.setSsfClient(CommonApplication.getSsfClient(null));
                    uploadFileRequest.setReqId(TOKEN_UPLOAD_FILE);
                    uploadFileRequest.setProgressWhat(TOKEN_UPLOAD_PROGRESS);
                    uploadFileRequest.setRequestTag(mTag);
                    uploadFileRequest.setListener(mSsfListener);
                    uploadFileRequest.setUserData(endMuploadOnlyBundle);
                    uploadFileRequest.setInputStream(mInputStream);
                    uploadFileRequest.setContentType(cts.contentType);
                    uploadFileRequest.setFolderName(mDirName);
                    uploadFileRequest.setInsertFolder(true);
                    uploadFileRequest.setFileName(filename);
                    uploadFileRequest.setFileLength((int) cts.fileLength);
                    uploadFileRequest.setRefreshIsListener(refreshIsListener);
                    uploadFileRequest.setPublishUrl(true);
                    uploadFileRequest.setTimeout(mConnectionTimeout);

                    FileManager.uploadFile(uploadFileRequest);
                    break;
                }
                case TOKEN_END_MUPLOAD_ONLY: {
                    // Ends a multi-part upload whose chunks were all sent earlier. callEnd keeps
                    // it from being ended twice.
                    Bundle data = msg.getData();
                    int cid = data.getInt(EXTRA_CONTENT_ID);
                    if (data.getBoolean(EXTRA_UPLOAD_DONE, false)) {
                        ContentQueue.ContentToSend cts = mSendQueue.get(cid);
                        if (cts != null && !cts.callEnd) {
                            cts.callEnd = true;
                            FileManager.endMultiPartUpload(CommonApplication.getSsfClient(null),
                                    TOKEN_END_MUPLOAD, mTag, mSsfListener, data,
                                    cts.uploadKey, true,
                                    mConnectionTimeout, null);
                        }
                    }
                    break;
                }
                // The auto end mode reply completes the content as an end request's reply does.
                case TOKEN_END_MUPLOAD: {
                    // The message obj is the response built from the last chunk's public URL, and
                    // its data bundle holds the content id, which is what the end reply handler
                    // reads.
                    SsfResult autoEndResult = new SsfResult();
                    autoEndResult.httpStatusCode = 200;
                    mSsfListener.onResponse(TOKEN_END_MUPLOAD, msg.obj, autoEndResult, msg.getData());
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Gives the SSF upload a new stream for the content named in the user data. The content's
     * in-flight bytes are first taken off the media total and set to zero, so progress for that
     * file counts again from the start.
     */
    private FetchISListener refreshIsListener = new FetchISListener() {
        @Override
        public InputStream refreshInputStream(Bundle userdata) {
            InputStream is = null;
            int cid = userdata.getInt(EXTRA_CONTENT_ID);

            ContentQueue.ContentToSend cts = mSendQueue.get(cid);
            // An unknown content id leaves an empty path, which matches neither scheme. No stream
            // is opened and the upload stops with -7.
            String path = "";
            if (cts != null) {
                path = cts.fileUrlStr;
                mTotalProgressInflight -= cts.progressInflight;
                cts.progressInflight = 0;
            }

            Uri fileUri = Uri.parse(path);
            File f = null;
            try {
                if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme())) {
                    f = new File(URI.create(cts.fileUrlStr));
                    long fileLength = f.length();
                    RLog.i("file path: " + cts.fileUrlStr + ", file.length: " + fileLength + ", fileLength: " + cts.fileLength, TAG);
                    if (!f.exists()) {
                        stopByError(-6, "File not found, path=" + cts.fileUrlStr);
                    }
                    if (fileLength <= 0) {
                        stopByError(-21, "Zero length file, path=" + cts.fileUrlStr);
                    }
                    if (fileLength != cts.fileLength) {
                        stopByError(-21, "File has been modified, path=" + cts.fileUrlStr);
                    }

                    is = new FileInputStream(f);
                } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
                    ContentResolver cr = mContext.getContentResolver();
                    try {
                        is = cr.openInputStream(fileUri);
                    } catch (SecurityException ex) {
                        RLog.e("Security exception reading file ", TAG);
                        final EnhancedShareErrorResponse er = Utils.getError(-46,
                                "No permission for read file");
                        er.setRequestToken(mReqToken);
                        er.setShareId(mMediaId);
                        // This listener call is made directly on the calling thread, unlike the
                        // posted error reports elsewhere.
                        mListener.onError(er);
                    }
                }
            } catch (FileNotFoundException e) {
                stopByError(-6, "File not found, path=" + cts.fileUrlStr);
            } catch (NullPointerException e) {
                stopByError(-6, "File path not found");
            }
            // Any failed step leaves the stream null, which stops the upload with -7 before null
            // is returned.
            if (is == null) {
                stopByError(-7, "Bad request");
            }
            return is;
        }
    };

    /**
     * Builds the listener response for a multi-part content, either from the end reply or from the
     * reply made in auto end mode. The timestamp is copied only when present.
     */
    private UploadContentsResponse makeResponse(MultiPartUploadResponse uploadResponse) {
        UploadContentsResponse response = new UploadContentsResponse();
        response.setPath(uploadResponse.getPath());
        response.setPublicUrl(uploadResponse.getPublicUrl());
        // An auto end mode reply is built with its public url alone and carries no size.
        if (uploadResponse.getSize() != null) {
            response.setSize(uploadResponse.getSize());
        }
        if (uploadResponse.getTimestamp() != null) {
            response.setTimestamp(uploadResponse.getTimestamp());
        }
        response.setType(uploadResponse.getType());
        response.setRevision(uploadResponse.getRevision());
        response.setAuthCode(uploadResponse.getAuthCode());
        return response;
    }

    /**
     * Builds the listener response for a content sent whole. Unlike the multi-part form, it also
     * copies the oid and always sets the size.
     */
    private UploadContentsResponse makeResponse(UploadFileResponse uploadResponse) {
        UploadContentsResponse response = new UploadContentsResponse();
        response.setOid(uploadResponse.getOid());
        response.setPath(uploadResponse.getPath());
        response.setPublicUrl(uploadResponse.getPublicUrl());
        response.setSize(uploadResponse.getSize());
        if (uploadResponse.getTimestamp() != null) {
            response.setTimestamp(uploadResponse.getTimestamp());
        }
        response.setType(uploadResponse.getType());
        response.setRevision(uploadResponse.getRevision());
        response.setAuthCode(uploadResponse.getAuthCode());
        return response;
    }

    /**
     * Receives every SSF reply and progress report for this transaction. Non-200 results end in a
     * stop or a log line; 200 results go by request id to the next step.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int req, Object resp, SsfResult ssfResult, Object userData) {
            if (ssfResult.httpStatusCode != 200) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
                String errorMesage = ssfResult.serverErrorMsg;
                // Result code 0 stops with -1, 11001 with -2, and 11002 pauses with status 300 and
                // error -10 unless already stopped; 10006 is only logged. Other codes store status
                // 401 with -11 for 12000, -12 for 11000 and -1 otherwise, but server error 12001
                // gives -3 and any negative server code is passed through. Result 12000 with
                // server code -25 stores -25.
                int errorCode = -1;
                if (ssfResult.resultCode == 0) {
                    stopByError(-1, "Error but VolleyError is null");
                } else if (ssfResult.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (ssfResult.resultCode == 11001) {
                    stopByError(-2, "Network timeout occurs.");
                } else if (ssfResult.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        RLog.e(new Throwable(ssfResult.serverErrorMsg), TAG);
                        stop(300, -10, "No network connection");
                    }
                } else {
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
                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + errorMesage + "]", TAG);
                    stop(401, errorCode, errorMesage);
                }
            } else {
                switch (req) {
                    case TOKEN_START_MUPLOAD: {
                        MultiPartUploadResponse response = (MultiPartUploadResponse) resp;
                        // A reply that arrives after the queue emptied is dropped. Otherwise the
                        // content row gets the key, begin time, status 2 and zero progress, and
                        // the update reply reads its chunks.
                        if (!mSendQueue.isEmpty()) {
                            Bundle bundle = (Bundle) userData;
                            int cid = bundle.getInt(EXTRA_CONTENT_ID);
                            bundle.putString(EXTRA_UPLOAD_KEY, response.getMuploadKey());
                            Uri contentUri = ContentUris.withAppendedId(RShare.Media
                                    .Content.getOutboxContentUri(mMediaId), cid);
                            ContentValues contentValue = new ContentValues();
                            contentValue.put("upload_key", response.getMuploadKey());
                            contentValue.put("begin", System.currentTimeMillis());
                            contentValue.put("status", 2);
                            contentValue.put("progress_real", 0);
                            contentValue.put("progress", 0);
                            mQueryHandler.startUpdate(TOKEN_UPDATE_UPLOAD_KEY, bundle, contentUri,
                                    contentValue, null, null);
                        }
                        break;
                    }

                    case TOKEN_UPLOAD_CHUNK: {
                        MultiPart part = (MultiPart) resp;
                        Bundle bundle = (Bundle) userData;
                        int cid = bundle.getInt(EXTRA_CONTENT_ID);
                        long chunkSize = bundle.getLong(EXTRA_CHUNK_SIZE);
                        int chunkIndex = Integer.valueOf(part.chunk_number);
                        // A bundle without a content id reads as 0, so such a reply is ignored.
                        if (cid == 0) {
                            RLog.w("contentId for this chunk response is null", TAG);
                            return;
                        }
                        ContentQueue.ContentToSend cts = mSendQueue.get(cid);
                        if (cts == null) {
                            RLog.w("ContentToSend for cid(" + cid + ") is not found in sending queue", TAG);
                            return;
                        }
                        // Each chunk reply lowers the pending count by one and adds the chunk's
                        // byte length to both the content's and the media's confirmed progress.
                        --cts.pendingChunkCount;
                        cts.progressReal += chunkSize;
                        mTotalProgressReal += chunkSize;
                        // The delete targets the sent chunk's row, so a later resume reads only
                        // the chunks not yet sent.
                        String selection = "chunk_index= " + chunkIndex + " AND "
                                + "content_id = " + cid;
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(
                                RShare.Media.Content.ChunkEntry.CONTENT_URI);
                        builder.withSelection(selection, null);
                        operations.add(builder.build());

                        Uri contentUri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cid);
                        builder = ContentProviderOperation.newUpdate(contentUri);
                        builder.withValue("progress_real", cts.progressReal);
                        // For example, 10 chunks with 4 pending after a resume: this reply leaves
                        // 3 pending and stores 7 complete.
                        builder.withValue("chunk_complete_count", cts.chunkCnt - cts.pendingChunkCount);
                        operations.add(builder.build());

                        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        builder = ContentProviderOperation.newUpdate(mediaUri);
                        builder.withValue("media_progress_real", mTotalProgressReal);
                        operations.add(builder.build());

                        // In auto end mode, a chunk reply of type mupload already ends the upload.
                        // The content is marked ended so the batch step will not call
                        // endMultiPartUpload, and an end message carrying the reply's public URL
                        // goes to mHandler.
                        if (Feature.getEnabledAutoEndMode()
                                && TextUtils.equals(part.type, "mupload")) {
                            RLog.d("auto end mode", TAG);
                            cts.callEnd = true;
                            MultiPartUploadResponse response = new MultiPartUploadResponse();
                            response.public_url = part.public_url;
                            Message msg = mHandler.obtainMessage(TOKEN_END_MUPLOAD, response);
                            Bundle endBundle = new Bundle();
                            endBundle.putInt(EXTRA_CONTENT_ID, cid);
                            msg.setData(endBundle);
                            mHandler.sendMessage(msg);
                        }
                        // Only the reply that brings the pending count to zero flags the batch
                        // bundle as done.
                        if (cts.pendingChunkCount == 0) {
                            bundle.putBoolean(EXTRA_UPLOAD_DONE, true);
                        }
                        mQueryHandler.startApplyBatch(TOKEN_DELETE_CHUNK_UPLOADED,
                                bundle, "com.samsung.android.coreapps.rshare", operations);
                        // Progress is reported after each chunk, subject to the percent-change
                        // rule of postProgress.
                        postProgress(cts);
                        break;
                    }

                    case TOKEN_END_MUPLOAD: {
                        final MultiPartUploadResponse response = (MultiPartUploadResponse) resp;
                        Bundle bundle = (Bundle) userData;
                        final int cid = bundle.getInt(EXTRA_CONTENT_ID);
                        // A reply for a content no longer queued is dropped before any listener
                        // report.
                        final ContentQueue.ContentToSend cts = mSendQueue.get(cid);
                        final String publicUrl = response.getPublicUrl();
                        if (cts == null) {
                            RLog.e("cts is null, contentId = " + cid, TAG);
                            return;
                        }
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                UploadContentsResponse uploadContentsResponse = makeResponse(response);
                                uploadContentsResponse.setRequestToken(mReqToken);
                                uploadContentsResponse.setTag(cts.tag);
                                mListener.onFileUploaded(uploadContentsResponse);
                            }
                        });
                        // The count is raised before the batch is built, so the complete_count
                        // stored on the media row includes this content.
                        ++mCompleteContentCount;
                        StringBuilder sb = new StringBuilder();
                        sb.append("End Mupload, mi=").append(mMediaId)
                                .append(" comCnt=").append(mCompleteContentCount)
                                .append(" realCnt=").append(mTotalContentCount + mDirtyContentCount)
                                .append(" pr=").append(mTotalProgressReal)
                                .append(" topr=").append(mMediaSize + mMediaSizeReal)
                                .append(" chcnt=").append(cts.chunkCnt)
                                .append(" chsi=").append(cts.chunkSize);

                        RLog.i(sb.toString(), TAG);
                        // The finished content row gets status 3, its public URL and full
                        // progress. The batch reply then removes the content from the queue and
                        // moves on.
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        Uri builderContentUri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cid);
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(builderContentUri);
                        builder.withValue("public_url", publicUrl);
                        builder.withValue("status", 3);
                        builder.withValue("end", System.currentTimeMillis());
                        builder.withValue("progress_real", cts.fileLength);
                        builder.withValue("progress", cts.fileLength);
                        builder.withValue("chunk_complete_count", cts.chunkCnt);
                        operations.add(builder.build());

                        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        builder = ContentProviderOperation.newUpdate(mediaUri);
                        builder.withValue("complete_count", mCompleteContentCount);
                        operations.add(builder.build());
                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, bundle,
                                "com.samsung.android.coreapps.rshare", operations);
                        break;
                    }
                    case TOKEN_START_MULTI_MUPLOAD: {
                        // A stop while keys were being requested drops the reply, so none of the
                        // keys are stored.
                        if (mStopped) {
                            RLog.i("already paused token_next_content", TAG);
                            break;
                        }
                        MultiPartUploadListResponse uploadListResponse = (MultiPartUploadListResponse) resp;
                        Bundle bundle = (Bundle) userData;
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        ContentProviderOperation.Builder builder;
                        for (MultiPartUploadResponse uploadResponse : uploadListResponse.resultList) {
                            // Results are matched to contents by the tag set to each content id.
                            // Empty tags and contents no longer queued are skipped.
                            if (!TextUtils.isEmpty(uploadResponse.tag)) {
                                int cid = Integer.valueOf(uploadResponse.tag);
                                ContentQueue.ContentToSend cts = mSendQueue.get(cid);
                                if (cts != null) {
                                    cts.uploadKey = uploadResponse.mupload_key;
                                } else {
                                    continue;
                                }
                                builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(RShare.Media
                                        .Content.CONTENT_URI, cid));
                                builder.withValue("upload_key", uploadResponse.getMuploadKey());
                                builder.withValue("begin", System.currentTimeMillis());
                                builder.withValue("status", 2);
                                builder.withValue("progress_real", 0);
                                builder.withValue("progress", 0);
                                operations.add(builder.build());
                            }
                        }
                        // All keys are stored in one batch, whose cookie still holds the content
                        // that asked for them.
                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY,
                                bundle,
                                "com.samsung.android.coreapps.rshare",
                                operations);
                        break;
                    }

                    case TOKEN_UPLOAD_FILE: {
                        final UploadFileResponse response = (UploadFileResponse) resp;
                        final String publicUrl = response.getPublicUrl();
                        Bundle bundle = (Bundle) userData;
                        int cid = bundle.getInt(EXTRA_CONTENT_ID);
                        long fileLength = bundle.getLong(EXTRA_FILE_LENGTH);
                        RLog.i("media progressReal=" + mTotalProgressReal + " + fileLength=" + fileLength
                                + " sum = " + (fileLength + mTotalProgressReal), TAG);
                        // The confirmed total grows by the whole stored length, and the in-flight
                        // total is set equal to it, dropping any overcount from progress
                        // callbacks. Confirmed 1000 plus a 500-byte file gives 1500 for both.
                        final ContentQueue.ContentToSend cts = mSendQueue.get(cid);
                        if (cts != null) {
                            mTotalProgressReal += cts.fileLength;
                            mTotalProgressInflight = mTotalProgressReal;
                            ++mCompleteContentCount;
                            cts.progressReal = cts.fileLength;
                            cts.progressInflight = cts.fileLength;
                            postProgress(cts);
                        }
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                UploadContentsResponse uploadContentsResponse = makeResponse(response);
                                uploadContentsResponse.setRequestToken(mReqToken);
                                // A content missing from the queue still reaches the listener,
                                // with a null tag.
                                uploadContentsResponse.setTag(cts != null ? cts.tag : null);
                                uploadContentsResponse.setPublicUrl(publicUrl);
                                mListener.onFileUploaded(uploadContentsResponse);
                            }
                        });

                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                                ContentUris.withAppendedId(RShare.Media
                                        .Content.CONTENT_URI, cid));
                        builder.withValue("public_url", publicUrl);
                        builder.withValue("status", 3);
                        if (cts != null) {
                            builder.withValue("progress_real", cts.fileLength);
                            builder.withValue("progress", cts.fileLength);
                        }

                        operations.add(builder.build());

                        builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(RShare.Media
                                .CONTENT_URI, mMediaId));
                        builder.withValue("complete_count", mCompleteContentCount);
                        // media_progress gets the confirmed total and media_progress_real the
                        // in-flight one; the two are equal at this point.
                        builder.withValue("media_progress", mTotalProgressReal);
                        builder.withValue("media_progress_real", mTotalProgressInflight);

                        operations.add(builder.build());
                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, bundle,
                                "com.samsung.android.coreapps.rshare", operations);
                        break;
                    }

                    default:
                        break;
                }
            }
        }

        @Override
        public void onProgress(int req, int written, Object tag) {
            // Progress after a stop is ignored, so no progress writes follow a stop.
            if (mStopped) {
                RLog.i("paused, no need to update progressReal", TAG);
                return;
            }

            Bundle userData = (Bundle) tag;
            int cid = userData.getInt(EXTRA_CONTENT_ID);
            ContentQueue.ContentToSend contentToSend = mSendQueue.get(cid);
            if (contentToSend != null) {
                // The content's in-flight count is capped at its length, but the media total is
                // not.
                contentToSend.progressInflight += written;
                mTotalProgressInflight += written;
                if (contentToSend.progressInflight > contentToSend.fileLength) {
                    contentToSend.progressInflight = contentToSend.fileLength;
                }
                // 10,000 of 1,000,000 bytes is 1 percent. Further callbacks within that percent
                // return before any report or database write.
                int percentage = (int) (((float) contentToSend.progressInflight / (float) contentToSend.fileLength) * 100);

                int whatProgress = -1;
                // The first callback of a run posts onShareStarted instead of progress. After
                // that, a report and a database write happen once per percent change.
                if (mStarted) {
                    if (mPercentage == percentage) {
                        return;
                    }
                    whatProgress = 2;
                } else {
                    mStarted = true;
                    whatProgress = 1;
                }
                mPercentage = percentage;

                final Bundle progressUserData = getMediaData();
                progressUserData.putString("extra_progress_file_name", contentToSend.filename);
                progressUserData.putLong("extra_progress_byte", contentToSend.progressInflight);
                progressUserData.putLong("extra_progress_total_file_length",
                        contentToSend.fileLength);
                progressUserData.putLong("extra_progress_media_bytes", mTotalProgressInflight);
                progressUserData.putLong("extra_media_size", mMediaSize + mMediaSizeReal);
                // Same current-file number as postProgress: total contents minus queued contents
                // plus one.
                final int currentFileCount = mTotalContentCount - mSendQueue.size() + 1;
                progressUserData.putInt("extra_progress_file_count", currentFileCount);
                progressUserData.putInt("extra_progress_total_file_count", mTotalContentCount);

                if (whatProgress == 1) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse shareResponse = new ShareResponse();
                            shareResponse.initShareStartedResponse(mReqToken, mMediaId);
                            mListener.onShareStarted(shareResponse);
                        }
                    });
                } else if (whatProgress == 2) {
                    // Unlike postProgress, the request's own user data bundle is passed along with
                    // the progress data.
                    final ProgressResponse cb = Utils.getShareProgress(progressUserData, userData);
                    StringBuilder sb = new StringBuilder()
                            .append("Progress New ")
                            .append(cb.getCurrentProgressFileName())
                            .append('(').append(cb.getCurrentProgressBytes())
                            .append('/').append(cb.getCurrentProgressTotalBytes())
                            .append(") ").append(percentage).append("percent ")
                            .append('(').append(currentFileCount)
                            .append('/').append(mTotalContentCount).append(") ")
                            .append("Total progressReal bytes = (")
                            .append(cb.getOverallProgressBytes())
                            .append('/').append(cb.getOverallTotalBytes()).append(')');
                    RLog.i(sb.toString(), TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProgress(cb);
                        }
                    });
                }

                // Stores status 2 and the in-flight bytes on the content row, and the in-flight
                // total on the media row. The batch reply stops the upload if the media row is
                // gone.
                final int cidProgress = contentToSend.contentId;
                Uri contentIdUri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cidProgress);
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(contentIdUri);
                builder.withValue("status", 2);
                builder.withValue("progress", contentToSend.progressInflight);
                operations.add(builder.build());

                contentIdUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                builder = ContentProviderOperation.newUpdate(contentIdUri);
                builder.withValue("media_progress", mTotalProgressInflight);
                operations.add(builder.build());

                mQueryHandler.startApplyBatch(TOKEN_UPDATE_PROGRESS, null,
                        "com.samsung.android.coreapps.rshare", operations);
            }
        }
    };

    /**
     * Reads the public URL and tag of the cursor's current outbox content row into a ShareItem.
     */
    private ShareItem getSharedItem(Cursor c) {
        ShareItem item = new ShareItem();
        item.setWebUrl(c.getString(c.getColumnIndex("public_url")));
        item.setTag(c.getString(c.getColumnIndex("tag")));
        return item;
    }

    /**
     * Submits every remaining chunk of one content from a background thread, one uploadMultiPart
     * request per chunk row, and stops early once mStopped is set. Replies arrive on mSsfListener,
     * and the cursor is closed on the UI thread afterwards.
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
            if (mCursor == null) return false;
            // The caller moved the cursor before its first row, so the loop sees every row. Each
            // bundle carries the content id, upload key and chunk length that the chunk reply
            // needs.
            while (mCursor.moveToNext() && !mStopped) {
                int chunkIndex = mCursor.getInt(mCursor.getColumnIndex("chunk_index"));
                int byteOffset = mCursor.getInt(mCursor.getColumnIndex("byte_offset"));
                int byteLength = mCursor.getInt(mCursor.getColumnIndex("byte_length"));

                Bundle bundle = new Bundle();
                bundle.putInt(EXTRA_CONTENT_ID, mCts.contentId);
                bundle.putString(EXTRA_UPLOAD_KEY, mCts.uploadKey);
                bundle.putLong(EXTRA_CHUNK_SIZE, byteLength);
                FileManager.uploadMultiPart(CommonApplication.getSsfClient(null),
                        TOKEN_UPLOAD_CHUNK, TOKEN_UPLOAD_PROGRESS, mTag, mSsfListener, bundle, mFile,
                        mCts.uploadKey, chunkIndex, byteOffset, byteLength, mConnectionTimeout, null);
            }
            // Returns true whenever the loop ran, even if it ended early on a stop; only a null
            // cursor returns false.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            RLog.d("MultiUploadTask -> onPostExecute " + aBoolean, TAG);
            if (mCursor != null) mCursor.close();
        }
    }
}
