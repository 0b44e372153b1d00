/*
 * Downloads every content of one shared media record into a local directory, chunk by chunk, and
 * records progress in a content provider so the work can resume. start() reads the media row and
 * marks unfinished contents. When a group is set it loads folder credentials, then it fills a
 * queue from the content rows. Contents are fetched one at a time: each chunk row of a content
 * produces a ranged request, each response is written at its offset into a cache file, and the
 * last chunk moves that file to its destination. An empty queue completes the download, and pause,
 * cancel and errors all end in stop(), which acts only once.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RShareDbHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ContentQueue.ContentToSend;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TokenConverter;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.util.FolderSyncCredentials;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

/**
 * Lifecycle of one download: the constructor wires the listener, busy map and wake lock, start()
 * begins the query chain, and pause(), cancel() and stopByError() end it. Provider results arrive
 * in QueryHandler, network results in mSsfListener and queue steps in mHandler. All three read and
 * write the same progress counters, flags and ContentQueue, so a change in one path is seen by the
 * others.
 */
public class DownloadTransaction extends Transaction {
    private final static String TAG = DownloadTransaction.class.getSimpleName();

    /**
     * Tokens route completions: each query, batch or network request carries one, and the matching
     * case in QueryHandler, mHandler or mSsfListener continues the chain. TOKEN_DOWNLOAD_PROGRESS
     * is also the progress parameter handed to FileManager.downloadFile, and onProgress drops
     * callbacks whose request token equals it.
     */
    private static final int TOKEN_GET_CONTENTS_TO_DOWNLOAD = 1;
    private static final int TOKEN_GET_OR_CREATE_CHUNKS = 3;
    private static final int TOKEN_DELETE_CHUNK_COMPLETED = 4;
    private static final int TOKEN_UPDATE_CONTENTS_TO_COMPLETE = 5;
    private static final int TOKEN_DOWNLOAD_CHUNK = 7;
    private static final int TOKEN_NEXT_CONTENT = 8;
    private static final int TOKEN_UPDATE_MEDIA_TO_STOP = 9;
    private static final int TOKEN_GET_MEDIA_TO_DOWNLOAD = 10;
    private static final int TOKEN_UPDATE_MEDIA_STATUS_WHEN_STOP = 11;
    private static final int TOKEN_UPDATE_MEDIA_STATUS = 12;
    private static final int TOKEN_DOWNLOAD_PROGRESS = 13;
    private static final int TOKEN_UPDATE_DOWNLOAD_PROGRESS = 14;
    /**
     * Group credentials are read twice in a row: the first result builds fc, and the second
     * refreshes it and sets isFolderTokenReset before the content rows are loaded.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 101;
    private static final int TOKEN_GET_FOLDER_TOKEN_AGAIN = 102;

    /**
     * Keys of the extras bundle sent with each chunk request and echoed back to the listener. The
     * same bundle then becomes the cookie of the chunk-completion batch, where EXTRA_DOWNLOAD_DONE
     * is read.
     */
    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    private static final String EXTRA_CHUNK_BYTE_START = "extra_chunk_start";
    public static final String EXTRA_CHUNK_SIZE = "extra_chunk_length";
    private static final String EXTRA_REMOTE_URI = "extra_remote_uri";
    private static final String EXTRA_DOWNLOAD_DONE = "extra_download_done";
    /**
     * Columns of the group info row; both folder-token cases read them by name, not by index.
     */
    private static final String[] GROUP_PROJECTION = {
            "folder_token",
            "ors_region_url"
    };
    /**
     * Columns read from the media row at start; the MEDIA_PROJECTION_COL_ constants below index
     * this array, so reordering it needs matching changes there.
     */
    private static final String[] MEDIA_PROJECTION = {
            "status",
            "media_progress_real",
            "dir",
            "size",
            "to_list",
            "description",
            "thumb",
            "req_token"
    };
    private static final int MEDIA_PROJECTION_COL_STATUS = 0;
    private static final int MEDIA_PROJECTION_COL_DIR = 2;
    private static final int MEDIA_PROJECTION_COL_TO_LIST = 4;
    private static final int MEDIA_PROJECTION_COL_THUMB = 6;
    private static final int MEDIA_PROJECTION_COL_REQ_TOKEN = 7;

    /**
     * Set by stop() and cleared only by start(). The chunk, progress and next-content paths check
     * it so that late work after a pause or error is dropped.
     */
    private boolean mStopped = false;
    /**
     * Row count of the content query, including rows skipped as finished or lacking a remote URI;
     * it is the denominator of the file counter in progress reports.
     */
    public int mTotalContentCount;
    /**
     * Optional subset of content ids; when non-null, every content selection gains an _id IN (...)
     * clause built by join().
     */
    private ArrayList<Long> mContentIds = null;
    /**
     * Destination file names in completion order, handed to the listener in onDownloadCompleted;
     * it stays null if no content finished.
     */
    private ArrayList<String> contentNames;
    /**
     * Read from the media row's req_token column and echoed in every response object sent to the
     * listener.
     */
    private long requestToken;
    private Pref mPref = Pref.getInstance();

    /**
     * mDestDir/rshare/<mediaId>; holds one temporary file per content, named by content id, until
     * that content's last chunk arrives.
     */
    private File mCacheDir;
    /**
     * Final directory: the media row's dir column, or Download under external storage when that
     * column is empty.
     */
    private File mDestDir;
    /**
     * to_list column of the media row; a non-null value selects the group download path and the
     * folder-credential queries.
     */
    private String mGroupId;
    private String mFolderToken;
    private String mFolderORSUrl;
    /**
     * Built from the first group-info query and refreshed by the second; passed to group and
     * thumbnail requests only.
     */
    private FolderSyncCredentials fc;
    /**
     * thumb column of the media row. When it is non-null, every content is fetched as a thumbnail
     * request, progress callbacks are ignored, and the saved name gets this value as a suffix.
     */
    private String mThumb;
    /**
     * Supplied by the caller; released on completion and in stop(), each time only if it is still
     * held.
     */
    private final PowerManager.WakeLock mWakeLock;

    /**
     * Remote URIs of contents already moved into place; progress reports carry this list as
     * extra_remote_url.
     */
    private ArrayList<String> mProcessedRemoteUri = null;
    /**
     * False until the start check or the first report. While false, postProgress sends
     * onDownloadStarted instead of a progress update, and onProgress reports unconditionally.
     */
    private boolean mStarted = false;
    private Bundle mUserData;

    /**
     * Overall byte counters. Real counts only bytes of chunks whose response was written;
     * in-flight also adds bytes from progress callbacks and is reset to real after each written
     * chunk.
     */
    private long mTotalProgressReal = 0;
    private long mTotalFileLength = 0;
    /**
     * Contents finished so far, including rows finished before this run; written to the media
     * row's complete_count.
     */
    private int mCompleteContentCount = 0;

    /**
     * Holds the ContentToSend entries built from the content rows; the response and progress paths
     * look entries up by content id.
     */
    private ContentQueue mDownloadQueue;

    /**
     * Shared with the caller; this transaction removes its own media id on completion and in
     * stop().
     */
    private final TransactionMap mTrBusyMap;
    private TokenConverter mTokenConverter;

    /**
     * May be null; then the userData argument is used and overwrite defaults to false.
     */
    private DownloadContentsRequest mRequest;

    /**
     * Receives the started, progress, per-file, completion and error callbacks, each posted
     * through CommonApplication.post.
     */
    private DownloadContentsListener mDownloadContentsListener;

    /**
     * Runs every provider query, update, delete and batch asynchronously; completions land in the
     * QueryHandler callbacks.
     */
    QueryHandler mQueryHandler;

    /**
     * Attached to plain chunk requests so that stop() can cancel them in one call on the request
     * queue.
     */
    private Object mTag;

    /**
     * Columns of a content row; the CONTENT_PROJECTION_COL_ constants index this array in the same
     * order.
     */
    private final String[] CONTENT_PROJECTION = {
            "_id",
            "public_url",
            "chunk_size",
            "chunk_count",
            "filename",
            "file_size",
            "progress_real",
            "content_type",
            "status",
    };

    private final int CONTENT_PROJECTION_COL_ID = 0;
    private final int CONTENT_PROJECTION_COL_REMOTE_URI = 1;
    private final int CONTENT_PROJECTION_COL_CHUNK_SIZE = 2;
    private final int CONTENT_PROJECTION_COL_CHUNK_CNT = 3;
    private final int CONTENT_PROJECTION_COL_FILE_NAME = 4;
    private final int CONTENT_PROJECTION_COL_FILE_SIZE = 5;
    private final int CONTENT_PROJECTION_COL_PROGRESS_REAL = 6;
    private final int CONTENT_PROJECTION_COL_CONTENT_TYPE = 7;
    private final int CONTENT_PROJECTION_COL_STATUS = 8;

    /**
     * Each chunk row gives a byte offset and length within the content's file; one download
     * request is sent per row.
     */
    private final String[] CHUNK_PROJECTION = {
            "byte_offset",
            "byte_length",
    };

    private final int CHUNK_PROJECTION_COL_BYTE_OFFSET = 0;
    private final int CHUNK_PROJECTION_COL_BYTE_LENGTH = 1;
    /**
     * False until the second group-info query finishes; while false, the first folder-token result
     * issues that repeat query instead of moving on.
     */
    private boolean isFolderTokenReset = false;

    /**
     * One timeout setting shared by every download request of this transaction.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30 * 1000, 2, 2.0f);

    /**
     * Receives network results. onProgress adds streamed bytes to the in-flight counters and
     * reports when a content's percentage changes. onResponse maps failed HTTP results to stop
     * codes, or writes a finished chunk and records it.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int requestToken, int bytes, Object extras) {
            // Thumbnail downloads report no progress.
            if (mThumb != null) {
                return;
            }
            if (mStopped) {
                RLog.i("paused, no need to update progressReal", TAG);
                return;
            }
            // Chunk requests are sent with TOKEN_DOWNLOAD_CHUNK, so their callbacks pass this
            // check.
            if (requestToken == TOKEN_DOWNLOAD_PROGRESS) {
                return;
            }
            // The extras bundle is the one built per chunk in TOKEN_GET_OR_CREATE_CHUNKS; a
            // content id no longer found gives null, and the bytes are ignored.
            int contentId = ((Bundle) extras).getInt(EXTRA_CONTENT_ID);
            ContentToSend cts = mDownloadQueue.get(contentId);
            if (cts == null) {
                return;
            }
            // These values are provisional: onResponse overwrites both with the confirmed totals
            // after each chunk is written.
            cts.progressInflight += bytes;
            mTotalProgressInflight += bytes;

            // Truncated percentage of the current content: 2,500,000 of 10,000,000 bytes gives 25.
            // A zero fileLength makes the float division infinite or NaN, which casts to
            // Integer.MAX_VALUE or 0.
            int prevProgress = (int) (cts.progressInflight / ((float) cts.fileLength) * 100f);
            int curProgress = (int) (mTotalProgressInflight
                    / ((float) mTotalFileLength) * 100f);
            // The first callback only sets mStarted and always reports; later ones report only
            // when the percentage changed since the last report from any path.
            if (mStarted) {
                if (mPercentage == prevProgress) {
                    return;
                }
            } else {
                mStarted = true;
            }
            mPercentage = prevProgress;
            final Bundle data = getMediaData();
            data.putString("extra_progress_file_name", cts.filename);
            data.putLong("extra_progress_byte", cts.progressInflight);
            data.putLong("extra_progress_total_file_length", cts.fileLength);
            // Current file number is contents counted, minus entries still queued, plus one; for
            // example, 5 counted with 3 queued reports file 3 of 5.
            data.putInt("extra_progress_file_count", mTotalContentCount - mDownloadQueue.size() + 1);
            data.putInt("extra_progress_total_file_count", mTotalContentCount);
            data.putString("extra_progress_content_data", cts.contentData);
            data.putLong("extra_progress_total_download_length", mTotalFileLength);
            data.putLong("extra_progress_total_download_bytes", mTotalProgressInflight);
            if (mDownloadContentsListener != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Start download, m=")
                        .append(mMediaId)
                        .append(" cnt=")
                        .append(mCompleteContentCount)
                        .append('/')
                        .append(mTotalContentCount)
                        .append(" sz=")
                        .append(mTotalProgressInflight)
                        .append('/')
                        .append(mTotalFileLength);
                RLog.i(sb.toString(), TAG);
                // The listener call is posted rather than run inside the network callback.
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadContentsListener.onProgress(getDownloadProgress(data));
                    }
                });
            }
            // Streaming progress goes to the progress column; progress_real is written only when a
            // chunk is confirmed.
            Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cts.contentId);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            Builder builder = ContentProviderOperation.newUpdate(uri);
            builder.withValue("status", 2);
            builder.withValue("progress", cts.progressInflight);
            ops.add(builder.build());

            builder = ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
            builder.withValue("media_progress", mTotalProgressInflight);
            ops.add(builder.build());
            // TOKEN_UPDATE_DOWNLOAD_PROGRESS has no completion case, so nothing follows this
            // batch.
            mQueryHandler.startApplyBatch(TOKEN_UPDATE_DOWNLOAD_PROGRESS, null,
                    "com.samsung.android.coreapps.rshare", ops);

        }

        @Override
        public void onResponse(int requestToken, Object responseObject, SsfResult result, Object extras) {
            // Both 200 and 206 count as success, since chunk requests ask for a byte range.
            // Anything else becomes a stop or a log line, and the response body is ignored.
            if (result.httpStatusCode != 200
                    && result.httpStatusCode != 206 /* for partial download */) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                // error starts at -1 and changes only in the final branch: server code 12001 gives
                // -3, and a negative server code passes through unchanged, so -45 stays -45. Any
                // other code stops with -1.
                int error = -1;
                if (result.resultCode == 0) {
                    stopByError(-1, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (result.resultCode == 11001) {
                    stopByError(-2, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    // Code 11002 pauses with status 300 and reason -10 unless already stopped, and
                    // 11000 pauses with reason -12. Both use the same status that pause() writes,
                    // not the 401 used by stopByError.
                    if (!mStopped) {
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        stop(300, -10, "No network connection");
                    } else {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    }
                } else if (result.resultCode == 11000) {
                    stop(300, -12, "network error");
                } else {
                    if (result.serverErrorCode == 12001L) {
                        error = -3;
                    } else if (result.serverErrorCode < 0) {
                        error = (int) result.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + result.httpStatusCode
                            + " : " + result.serverErrorMsg + "]", TAG);
                    stopByError(error, result.serverErrorMsg);
                }

                return;
            }

            switch (requestToken) {
                case TOKEN_DOWNLOAD_CHUNK:
                    // For chunk requests, the response object is a Volley NetworkResponse whose
                    // data array is what gets written to the cache file.
                    NetworkResponse networkResponse = (NetworkResponse) responseObject;
                    byte[] response = networkResponse.data;
                    Bundle data = (Bundle) extras;
                    int contentId = data.getInt(EXTRA_CONTENT_ID);
                    // Offset and size come from the request extras, not from the response.
                    // Thumbnail requests put neither key, so both read as 0, and the bytes go to
                    // offset 0 while progress advances by 0.
                    int chunkOffset = data.getInt(EXTRA_CHUNK_BYTE_START);
                    int chunkSize = data.getInt(EXTRA_CHUNK_SIZE);
                    final ContentToSend cts = mDownloadQueue.get(contentId);

                    // Thumbnail names take their extension from the response Content-Type. With
                    // image/jpeg, filename photo.png and thumb value s, the name becomes
                    // photo_s.jpeg. A name without a dot keeps the whole name before the suffix.
                    if (cts != null && (cts.thumb != null)) {
                        String thumbType = networkResponse.headers.get("Content-Type");
                        String[] ext = thumbType.split("/");
                        String fileExtension = "." + ext[1];
                        String fileName = removeFileFormat(cts.filename);
                        if (fileName == null) {
                            fileName = cts.filename;
                        }
                        cts.filename = fileName + "_" + mThumb + fileExtension;
                    }

                    // A content not found by id cannot be written, so the queue is dumped to the
                    // log and the chunk row stays in the DB.
                    if (cts == null) {
                        RLog.i("cts.file is null in downloadtransaction, queSize : " +
                                mDownloadQueue.size(), TAG);
                        RLog.i("contenId = " + contentId, TAG);
                        mDownloadQueue.dump();
                        return;
                    }
                    mFile = cts.file;
                    // Opening in rw mode creates the cache file when it is missing and keeps
                    // earlier chunks, and seeking lets chunks arrive in any order. A write failure
                    // stops with -30.
                    try (RandomAccessFile save = new RandomAccessFile(mFile, "rw")) {
                        save.seek(chunkOffset);
                        save.write(response);
                    } catch (IOException e) {
                        e.printStackTrace();
                        RLog.e(e, TAG);
                        stopByError(-30, "Failed to write file");
                        return;
                    }
                    // Counters advance by the chunk size recorded in the request, and the
                    // in-flight values are resynced to the confirmed ones.
                    cts.pendingChunkCount--;
                    cts.progressReal += chunkSize;
                    cts.progressInflight = cts.progressReal;
                    mTotalProgressReal += chunkSize;
                    mTotalProgressInflight = mTotalProgressReal;

                    // Matches the one chunk row just written; once it is deleted, a later resume
                    // asks only for the chunks still listed.
                    final String selection = "content_id= " + contentId + " AND byte_offset = " + chunkOffset;

                    final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    Builder builder = ContentProviderOperation.newDelete(RShare.Media.Content.ChunkEntry.CONTENT_URI);
                    builder.withSelection(selection, null);
                    ops.add(builder.build());

                    // update content info
                    final Uri cUri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                    builder = ContentProviderOperation.newUpdate(cUri);
                    builder.withValue("status", 2);
                    builder.withValue("progress_real", cts.progressReal);
                    // The completed count is derived from the chunks still pending: 10 chunks with
                    // 3 pending stores 7.
                    builder.withValue("chunk_complete_count", cts.chunkCnt - cts.pendingChunkCount);
                    ops.add(builder.build());

                    // update media info
                    builder = ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
                    // The media row keeps the confirmed overall total in media_progress_real,
                    // which is separate from the streaming media_progress.
                    builder.withValue("media_progress_real", mTotalProgressReal);
                    ops.add(builder.build());

                    // Marking the extras bundle is how the batch completion learns that this was
                    // the content's last chunk.
                    if (cts.pendingChunkCount == 0) {
                        data.putBoolean(EXTRA_DOWNLOAD_DONE, true);
                    }
                    // The batch is queued even when stopped, so a chunk that arrived before a
                    // pause is still recorded for resume.
                    mQueryHandler.startApplyBatch(TOKEN_DELETE_CHUNK_COMPLETED, data,
                            "com.samsung.android.coreapps.rshare", ops);
                    if (mStopped) {
                        RLog.i("download already paused, break", TAG);
                        return;
                    }
                    postProgress(cts);
                    break;
            }
        }
    };

    private File mFile = null;
    private long mTotalProgressInflight = 0;
    private int mToken = -1;

    /**
     * Steps through the queue, and also accepts chunk data and progress as messages. Built with
     * the no-argument Handler constructor, it runs on the looper of the thread that created the
     * transaction.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            RLog.i("handleMessage : DownloadTr" + token2str(msg.what), TAG);
            // Progress messages leave the last recorded token unchanged.
            if (msg.what != TOKEN_DOWNLOAD_PROGRESS) {
                mToken = msg.what;
            }
            switch (msg.what) {
                // Either starts the next content's chunk fetch or, when none is left, finishes the
                // whole media.
                case TOKEN_NEXT_CONTENT:
                    if (mStopped) {
                        RLog.i("Paused. Skip next content", TAG);
                        return;
                    }
                    ContentToSend cts = mDownloadQueue.next();
                    // Queue exhausted: every queued content has gone through its completion batch.
                    if (cts == null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Start download, m=")
                                .append(mMediaId)
                                .append(" cnt=")
                                .append(mCompleteContentCount)
                                .append('/')
                                .append(mTotalContentCount)
                                .append(" sz=")
                                .append(mTotalProgressInflight)
                                .append('/')
                                .append(mTotalFileLength);
                        RLog.i(sb.toString(), TAG);
                        // The media row gets status 101 with both progress columns zeroed, and
                        // every content row of the media is reset by the batch below.
                        ContentValues values = new ContentValues();
                        values.put("status", 101);
                        values.put("media_progress", 0);
                        values.put("media_progress_real", 0);
                        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);

                        // reset the state of all contents of the media
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("status", 0);
                        contentValues.put("chunk_complete_count", 0);
                        contentValues.put("chunk_count", 0);
                        contentValues.put("progress", 0);
                        contentValues.put("progress_real", 0);
                        contentValues.put("begin", 0);
                        contentValues.put("end", 0);
                        Uri contentUri = RShare.Media.Content.getInboxContentUri(mMediaId);

                        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        Builder builder = ContentProviderOperation.newUpdate(uri);
                        builder.withValues(values);
                        ops.add(builder.build());

                        builder = ContentProviderOperation.newUpdate(contentUri);
                        builder.withValues(contentValues);
                        ops.add(builder.build());

                        RLog.i("download completed", TAG);
                        // The response carries the request token, user data, destination directory
                        // and the names collected in contentNames.
                        final DownloadContentsResponse downloadContentsResponse = new DownloadContentsResponse();
                        downloadContentsResponse.setRequestToken(requestToken);
                        downloadContentsResponse.setUserData(mUserData);
                        downloadContentsResponse.setDownloadPah(mDestDir.getPath());
                        downloadContentsResponse.setContentNames(contentNames);
                        if (mDownloadContentsListener != null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDownloadContentsListener.onDownloadCompleted(downloadContentsResponse);
                                }
                            });
                        }
                        // The busy-map entry and wake lock are released here, before the provider
                        // calls are issued.
                        mTrBusyMap.remove(mMediaId);

                        if (null != mWakeLock && mWakeLock.isHeld()) {
                            RLog.i("[WakeLock] release pm lock", TAG);
                            mWakeLock.release();
                        }

                        // Queues the media-row delete, then the reset batch; both run
                        // asynchronously through mQueryHandler.
                        cleanupTransactions(mMediaId);

                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_MEDIA_STATUS_WHEN_STOP, null,
                                "com.samsung.android.coreapps.rshare", ops);
                        return;
                    }
                    // Each content downloads into a cache file named by its content id, inside
                    // mCacheDir.
                    cts.file = new File(mCacheDir, Integer.toString(cts.contentId));
                    Uri uri = RShare.Media.Content.ChunkEntry.getContentChunkUri(cts.contentId);
                    // Status 1 is what the start batch writes to every unfinished content row;
                    // such contents query their chunk rows with chunk_forced=true.
                    if (cts.status == 1) {
                        uri = uri.buildUpon().appendQueryParameter("chunk_forced", "true").build();
                    }
                    // The ContentToSend is the cookie, so TOKEN_GET_OR_CREATE_CHUNKS knows which
                    // content the chunk rows belong to.
                    mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, uri,
                            CHUNK_PROJECTION, null, null, null);
                    break;
                // Chunk bytes delivered as a message: msg.obj is the byte array, and msg.getData()
                // carries the same keys as a chunk request's extras.
                case TOKEN_DOWNLOAD_CHUNK:
                    byte[] response = (byte[]) msg.obj;
                    Bundle data = msg.getData();
                    int contentId = data.getInt(EXTRA_CONTENT_ID);
                    int chunkOffset = data.getInt(EXTRA_CHUNK_BYTE_START);
                    int chunkSize = data.getInt(EXTRA_CHUNK_SIZE);
                    cts = mDownloadQueue.get(contentId);
                    if (cts == null) {
                        RLog.i("cts.file is null in downloadtransaction, queSize : " +
                                mDownloadQueue.size(), TAG);
                        RLog.i("contenId = " + contentId, TAG);
                        mDownloadQueue.dump();
                        return;
                    }
                    // Same write-and-record steps as onResponse, but a write failure only logs and
                    // returns, leaving the chunk pending and the transaction running.
                    mFile = cts.file;
                    try (RandomAccessFile save = new RandomAccessFile(mFile, "rw")) {
                        save.seek(chunkOffset);
                        save.write(response);
                    } catch (IOException e) {
                        e.printStackTrace();
                        RLog.e(e, TAG);
                        return;
                    }
                    cts.pendingChunkCount--;
                    cts.progressReal += chunkSize;
                    cts.progressInflight = cts.progressReal;
                    mTotalProgressReal += chunkSize;
                    mTotalProgressInflight = mTotalProgressReal;
                    RLog.w("Response came for REQ URL for this chunk response " + chunkOffset, TAG);

                    final String selection = "content_id= " + contentId + " AND byte_offset = " + chunkOffset;

                    final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    Builder builder = ContentProviderOperation.newDelete(RShare.Media.Content.ChunkEntry.CONTENT_URI);
                    builder.withSelection(selection, null);
                    ops.add(builder.build());

                    // update content info
                    final Uri cUri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                    builder = ContentProviderOperation.newUpdate(cUri);
                    builder.withValue("status", 2);
                    builder.withValue("progress_real", cts.progressReal);
                    builder.withValue("chunk_complete_count", cts.chunkCnt - cts.pendingChunkCount);
                    ops.add(builder.build());

                    // update media info
                    builder = ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
                    builder.withValue("media_progress_real", mTotalProgressReal);
                    ops.add(builder.build());
                    // As in onResponse, the flag in the bundle tells the batch completion to
                    // finish the content.
                    if (cts.pendingChunkCount == 0) {
                        data.putBoolean(EXTRA_DOWNLOAD_DONE, true);
                    }
                    mQueryHandler.startApplyBatch(TOKEN_DELETE_CHUNK_COMPLETED, data,
                            "com.samsung.android.coreapps.rshare", ops);
                    if (mStopped) {
                        RLog.i("download already paused, break", TAG);
                        return;
                    }
                    postProgress(cts);
                    break;
                // Progress as a message: arg1 is the byte count, and arg2 must be 1 or the message
                // is dropped.
                case TOKEN_DOWNLOAD_PROGRESS: {
                    if (mStopped) {
                        RLog.i("paused, no need to update progressReal", TAG);
                        return;
                    }
                    if (msg.arg2 != 1) {
                        RLog.i("discard uploading progress", TAG);
                        return;
                    }
                    int bytes = msg.arg1;
                    int progressContentId = msg.getData().getInt(EXTRA_CONTENT_ID);
                    ContentToSend progressCts = mDownloadQueue.get(progressContentId);
                    if (progressCts == null) {
                        break;
                    }
                    progressCts.progressInflight += bytes;
                    mTotalProgressInflight += bytes;
                    // Same percentage rule as onProgress: 1,000 of 4,000 bytes gives 25, and an
                    // unchanged value is skipped once started.
                    int percentage = (int) (progressCts.progressInflight / ((float) progressCts.fileLength) * 100f);
                    if (mStarted) {
                        if (mPercentage == percentage) {
                            break;
                        }
                    } else {
                        mStarted = true;
                    }
                    mPercentage = percentage;
                    final Bundle progressData = getMediaData();
                    progressData.putString("extra_progress_file_name", progressCts.filename);
                    progressData.putLong("extra_progress_byte", progressCts.progressInflight);
                    progressData.putLong("extra_progress_total_file_length", progressCts.fileLength);
                    progressData.putInt("extra_progress_file_count",
                            mTotalContentCount - mDownloadQueue.size() + 1);
                    progressData.putInt("extra_progress_total_file_count", mTotalContentCount);
                    progressData.putString("extra_progress_content_data", progressCts.contentData);
                    progressData.putLong("extra_progress_total_download_length", mTotalFileLength);
                    progressData.putLong("extra_progress_total_download_bytes", mTotalProgressInflight);
                    progressData.putStringArrayList("extra_remote_url", mProcessedRemoteUri);
                    if (mDownloadContentsListener != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Start download, m=")
                                .append(mMediaId)
                                .append(" cnt=")
                                .append(mCompleteContentCount)
                                .append('/')
                                .append(mTotalContentCount)
                                .append(" sz=")
                                .append(mTotalProgressInflight)
                                .append('/')
                                .append(mTotalFileLength);
                        RLog.i(sb.toString(), TAG);
                        if (mDownloadContentsListener != null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDownloadContentsListener.onProgress(getDownloadProgress(progressData));
                                }
                            });
                        }
                    }
                    // Persisted the same way as in onProgress: the provisional progress for the
                    // content and media_progress for the media.
                    Uri progressUri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI,
                            progressCts.contentId);
                    ArrayList<ContentProviderOperation> progressOps = new ArrayList<>();
                    Builder progressBuilder = ContentProviderOperation.newUpdate(progressUri);
                    progressBuilder.withValue("status", 2);
                    progressBuilder.withValue("progress", progressCts.progressInflight);
                    progressOps.add(progressBuilder.build());

                    progressBuilder = ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
                    progressBuilder.withValue("media_progress", mTotalProgressInflight);
                    progressOps.add(progressBuilder.build());
                    mQueryHandler.startApplyBatch(TOKEN_UPDATE_DOWNLOAD_PROGRESS, null,
                            "com.samsung.android.coreapps.rshare", progressOps);
                    break;
                }
            }
        }
    };

    /**
     * Last reported percentage and content id, shared by every progress path to suppress duplicate
     * reports.
     */
    int mPercentage = -1;
    int mConentId = -1;

    /**
     * Reports progress after a chunk is written. Before mStarted is set, it sends
     * onDownloadStarted instead. Afterwards, it skips a report only when both the percentage and
     * the content match the last one, so switching to a new content always reports once.
     */
    protected void postProgress(ContentToSend cts) {
        final Bundle data = getMediaData();
        data.putString("extra_progress_file_name", cts.filename);
        data.putLong("extra_progress_byte", cts.progressInflight);
        data.putLong("extra_progress_total_file_length", cts.fileLength);
        data.putInt("extra_progress_file_count",
                mTotalContentCount - mDownloadQueue.size() + 1);
        data.putInt("extra_progress_total_file_count", mTotalContentCount);
        data.putString("extra_progress_content_data", cts.contentData);
        data.putLong("extra_progress_total_download_length", mTotalFileLength);
        data.putLong("extra_progress_total_download_bytes", mTotalProgressInflight);
        data.putStringArrayList("extra_remote_url", mProcessedRemoteUri);
        // Percentage of this content; 3,000,000 of 4,000,000 bytes gives 75.
        int prevProgress = (int) (cts.progressInflight / ((float) cts.fileLength) * 100f);
        int curProgress = (int) (mTotalProgressInflight
                / ((float) mTotalFileLength) * 100f);
        StringBuilder sb = new StringBuilder();
        sb.append("Start download, m=")
                .append(mMediaId)
                .append(" cnt=")
                .append(mCompleteContentCount)
                .append('/')
                .append(mTotalContentCount)
                .append(" sz=")
                .append(mTotalProgressInflight)
                .append('/')
                .append(mTotalFileLength);
        RLog.i(sb.toString(), TAG);
        if (mStarted) {
            if (mPercentage == prevProgress && mConentId == cts.contentId) {
                return;
            }
            mPercentage = prevProgress;
            mConentId = cts.contentId;
            if (mDownloadContentsListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadContentsListener.onProgress(getDownloadProgress(data));
                    }
                });
            }

        } else {
            mStarted = true;
            if (mDownloadContentsListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareResponse shareRequestNotification = new ShareResponse();
                        shareRequestNotification.initDownloadStartedResponse(requestToken, mMediaId);
                        mDownloadContentsListener.onDownloadStarted(shareRequestNotification);
                    }
                });
            }
        }
    }

    /**
     * Error stop: the media row gets status 401 and the given reason, and the listener gets
     * onError unless the reason is 4 or 5.
     */
    public void stopByError(int why, String error) {

        stop(401, why, error);
    }

    /**
     * Copies a progress bundle into a listener response; any key missing from the bundle reads as
     * null or 0.
     */
    private DownloadProgressResponse getDownloadProgress(Bundle b) {
        DownloadProgressResponse progressResponse = new DownloadProgressResponse();
        progressResponse.setUserData(mUserData);
        progressResponse.setCurrentProgressFileName(
                b.getString("extra_progress_file_name"));
        progressResponse.setCurrentFileCount(
                b.getInt("extra_progress_file_count"));
        progressResponse.setTotalFileCount(
                b.getInt("extra_progress_total_file_count"));
        progressResponse.setOverallTotalBytes(
                b.getLong("extra_progress_total_download_length"));
        progressResponse.setOverallProgressBytes(
                b.getLong("extra_progress_total_download_bytes"));
        progressResponse.setCurrentProgressBytes(
                b.getLong("extra_progress_byte"));
        progressResponse.setCurrentProgressTotalBytes(
                b.getLong("extra_progress_total_file_length"));
        progressResponse.setContentsDownloaded(b.getStringArrayList("extra_remote_url"));
        progressResponse.setRequestToken(requestToken);
        return progressResponse;
    }

    /**
     * Uses errorMsg for both text arguments and tags the response with the request token and the
     * media id.
     */
    private EnhancedShareErrorResponse getError(long mediaId, int error, String errorMsg) {
        EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(error, errorMsg, errorMsg);
        errorResponse.setRequestToken(requestToken);
        errorResponse.setShareId(mediaId);
        return errorResponse;
    }

    /**
     * Base bundle for every progress report: the media id plus the remote URIs finished so far.
     */
    private Bundle getMediaData() {
        Bundle data = new Bundle();
        data.putLong("media_id", mMediaId);
        data.putStringArrayList("extra_remote_url", mProcessedRemoteUri);
        return data;
    }

    /**
     * Begins or resumes. It clears mStopped and queries the media row; everything else continues
     * from that query's completion.
     */
    @Override
    public void start() {

        mStopped = false;
        mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_DOWNLOAD,
                null, mMediaUri, MEDIA_PROJECTION, null, null, null);
    }

    /**
     * Ends the run once; a second call only logs. It cancels requests tagged with mTag, frees the
     * busy-map entry and wake lock, reports onError unless the reason is 4 or 5, and writes
     * status, reason and detail to the media row.
     */
    private void stop(final int status, final int reason, String why) {
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
            return;
        }
        mStopped = true;
        // If the request queue is not initialized, this returns after the -70 error. mStopped
        // stays true, and the busy map entry and wake lock are released.
        try {
            RequestManager.getRequestQueue().cancelAll(mTag);
        } catch (IllegalStateException e) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadContentsListener.onError(getError(mMediaId, -70, "request queue not initialized."));
                }
            });
            mTrBusyMap.remove(mMediaId);
            if (null != mWakeLock && mWakeLock.isHeld()) {
                RLog.i("[WakeLock] release pm lock", TAG);
                mWakeLock.release();
            }
            return;
        }
        mTrBusyMap.remove(mMediaId);
        if (null != mWakeLock && mWakeLock.isHeld()) {
            RLog.i("[WakeLock] release pm lock", TAG);
            mWakeLock.release();
        }
        // Reasons 4 and 5 end quietly, with no onError.
        if (reason != 5 && reason != 4) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadContentsListener.onError(getError(mMediaId, reason, why));
                }
            });
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("error", reason);
        // error_detail is written only when a message is given; otherwise the column keeps its
        // prior value.
        if (why != null) {
            values.put("error_detail", why);
        }
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        // TOKEN_UPDATE_MEDIA_TO_STOP has no completion case, so this update ends the chain.
        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_STOP, null, uri,
                values, null, null);
        StringBuilder sb = new StringBuilder("t=" + mToken);
        if (why != null) {
            sb.append(" [")
                    .append(why)
                    .append(']');
        }
        sb = new StringBuilder();
        sb.append("Start download, m=")
                .append(mMediaId)
                .append(" cnt=")
                .append(mCompleteContentCount)
                .append('/')
                .append(mTotalContentCount)
                .append(" sz=")
                .append(mTotalProgressInflight)
                .append('/')
                .append(mTotalFileLength);
        RLog.i(sb.toString(), TAG);
    }

    /**
     * id is the media id passed to Transaction. User data comes from the request when there is
     * one, otherwise from userData.
     */
    public DownloadTransaction(Context context, final DownloadContentsRequest request, long id,
                               DownloadContentsListener downloadContentsListener,
                               Bundle userData,
                               TransactionMap busyMap,
                               PowerManager.WakeLock wakeLock) {
        super(context, id);
        mRequest = request;
        mTrBusyMap = busyMap;
        mWakeLock = wakeLock;
        if (mRequest == null) {
            mUserData = userData;
        } else {
            mUserData = mRequest.getUserData();
        }
        mTokenConverter = new TokenConverter(DownloadTransaction.class);

        mDownloadContentsListener = downloadContentsListener;
        mQueryHandler = new QueryHandler(context.getContentResolver());

        mDownloadQueue = new ContentQueue();
        // The tag is the media id appended to a fixed digit prefix, so id 12 gives 70045212. A
        // negative id, or one long enough to overflow a long, makes the parse fail, and the raw
        // media id becomes the tag.
        try {
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }
        RLog.i(String.format(Locale.US, "media id = %d ", mMediaId), TAG);
    }

    /**
     * Continues the chain from each async provider result, switching on the token that the request
     * was started with.
     */
    class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie,
                                       Cursor cursor) {

            RLog.i("###onQueryComplete " + token2str(token), TAG);
            mToken = token;

            // A null cursor on any query stops with -4.
            if (null == cursor) {
                stopByError(-4, "Cursor is null");
                return;
            }

            switch (token) {
                case TOKEN_GET_CONTENTS_TO_DOWNLOAD: {
                    // Builds the queue. Rows without a remote URI are skipped and add nothing to
                    // the byte totals. Finished rows (status 3) add their full size to both
                    // progress totals and to the complete count. Other rows resume from
                    // progress_real.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String remoteUri = cursor.getString(CONTENT_PROJECTION_COL_REMOTE_URI);
                        if (TextUtils.isEmpty(remoteUri)) {
                            RLog.e("Remote uri is empty", TAG);
                            continue;
                        }

                        final ContentToSend cts = new ContentToSend();
                        cts.fileLength = cursor.getLong(CONTENT_PROJECTION_COL_FILE_SIZE);
                        mTotalFileLength += cts.fileLength;
                        cts.status = cursor.getInt(CONTENT_PROJECTION_COL_STATUS);
                        cts.contentId = cursor.getInt(CONTENT_PROJECTION_COL_ID);
                        if (cts.status == 3) {
                            mTotalProgressReal += cts.fileLength;
                            mTotalProgressInflight += cts.fileLength;
                            mCompleteContentCount++;
                            continue;
                        }
                        // Sizes 100, 200 and 300, with the first finished and 50 bytes of the
                        // second saved, give total 600, progress 150, one complete and two queued.
                        cts.progressReal = cursor.getLong(CONTENT_PROJECTION_COL_PROGRESS_REAL);
                        mTotalProgressReal += cts.progressReal;
                        mTotalProgressInflight += cts.progressReal;
                        cts.progressInflight = cts.progressReal;
                        cts.remoteUri = remoteUri;
                        cts.chunkSize = cursor.getInt(CONTENT_PROJECTION_COL_CHUNK_SIZE);
                        cts.chunkCnt = cursor.getInt(CONTENT_PROJECTION_COL_CHUNK_CNT);
                        cts.contentType = cursor.getString(CONTENT_PROJECTION_COL_CONTENT_TYPE);
                        cts.filename = cursor.getString(CONTENT_PROJECTION_COL_FILE_NAME);
                        // Every content inherits the media's thumbnail value, so a thumbnail media
                        // fetches all of its contents that way.
                        cts.thumb = mThumb;
                        RLog.d("cts = " + cts.toString(), TAG);
                        mDownloadQueue.add(cts);
                    }
                    mTotalContentCount = cursor.getCount();
                    cursor.close();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Start download, m=")
                            .append(mMediaId)
                            .append(" cnt=")
                            .append(mCompleteContentCount)
                            .append('/')
                            .append(mTotalContentCount)
                            .append(" sz=")
                            .append(mTotalProgressInflight)
                            .append('/')
                            .append(mTotalFileLength);
                    RLog.i(sb.toString(), TAG);
                    // The cache directory is created with mkdirs before any chunk is fetched;
                    // failure stops with -30.
                    mCacheDir = new File(mDestDir, "rshare/" + Long.toString(mMediaId));
                    if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
                        final String why = String.format(Locale.US, "Unable to create dir %s",
                                mCacheDir.getAbsolutePath());
                        stopByError(-30, why);
                        return;
                    }
                    // Starts the first content; each later one starts from
                    // TOKEN_UPDATE_CONTENTS_TO_COMPLETE.
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                }
                case TOKEN_GET_OR_CREATE_CHUNKS: {
                    // A pause during the chunk query discards the result; the chunk rows stay in
                    // the DB for resume.
                    if (mStopped) {
                        RLog.e("already paused get_or_create_chunks", TAG);
                        cursor.close();
                        return;
                    }
                    final ContentToSend cts = (ContentToSend) cookie;
                    // Each returned row is one chunk still to fetch. A chunk_count of 0 marks a
                    // fresh start and takes the row count; otherwise it is a resume, so
                    // chunk_count 10 with 4 rows left resumes at 6/10.
                    cts.pendingChunkCount = cursor.getCount();
                    if (cts.chunkCnt == 0) {
                        cts.chunkCnt = cts.pendingChunkCount;
                        RLog.i("Start download content = " + cts.contentId
                                + " (" + (cts.chunkCnt - cts.pendingChunkCount) + "/" + cts.chunkCnt + ")", TAG);
                    } else {
                        RLog.i("Resume download content = " + cts.contentId
                                + " (" + (cts.chunkCnt - cts.pendingChunkCount) + "/" + cts.chunkCnt + ")", TAG);
                    }
                    cursor.moveToPosition(-1);
                    int progressParam = TOKEN_DOWNLOAD_PROGRESS;

                    if (Feature.getEnableDownloadProgress()) {
                        progressParam = TOKEN_DOWNLOAD_PROGRESS;
                    }
                    // Every chunk of the content is requested at once, and responses may come back
                    // in any order, which the offset-based write allows.
                    while (cursor.moveToNext()) {
                        int chunkOffset = cursor.getInt(CHUNK_PROJECTION_COL_BYTE_OFFSET);
                        int chunkSize = cursor.getInt(CHUNK_PROJECTION_COL_BYTE_LENGTH);

                        final Bundle data = new Bundle();
                        data.putInt(EXTRA_CONTENT_ID, cts.contentId);
                        data.putInt(EXTRA_CHUNK_BYTE_START, chunkOffset);
                        data.putInt(EXTRA_CHUNK_SIZE, chunkSize);
                        String remoteUri = cts.remoteUri;
                        data.putString(EXTRA_REMOTE_URI, remoteUri);
                        // remoteUri is never empty here, because empty ones were skipped when the
                        // queue was built.
                        char remoteUriStart = cts.remoteUri.substring(0, 1).charAt(0);
                        if (remoteUriStart == '/') {
                            cts.remoteUri.substring(1);
                        }
                        // There are three request shapes. Thumbnail requests use a separate
                        // bundle, offset 0, length 0 and no tag. Group requests pass the chunk
                        // range and fc. Plain requests pass the range, mTag and the full URI.
                        // Thumbnail and group requests drop the URI's first character, so /a/b
                        // becomes a/b.
                        if (cts.thumb != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_processed_url", cts.remoteUri);
                            bundle.putString("extra_file_name", cts.filename);
                            bundle.putInt(EXTRA_CONTENT_ID, cts.contentId);

                            FileManager.downloadFile(CommonApplication.getSsfClient(null),
                                    TOKEN_DOWNLOAD_CHUNK,
                                    0,
                                    null,
                                    mSsfListener,
                                    bundle,
                                    cts.remoteUri.substring(1),
                                    0L,
                                    0L,
                                    cts.thumb,
                                    fc,
                                    mConnectionTimeout);
                        } else if (mGroupId != null) {
                            // The group path needs both the folder token and the ORS url. When
                            // either is missing, no request is sent and the download stops with -48.
                            if (mFolderToken != null && mFolderORSUrl != null) {
                                FileManager.downloadFile(CommonApplication.getSsfClient(null),
                                        TOKEN_DOWNLOAD_CHUNK,
                                        progressParam,
                                        null,
                                        mSsfListener,
                                        data,
                                        cts.remoteUri.substring(1),
                                        chunkOffset,
                                        chunkSize,
                                        cts.thumb,
                                        fc,
                                        mConnectionTimeout);
                            } else {
                                RLog.e("Folder token is: " + mFolderToken + " mFolderORSUrl is " + mFolderORSUrl, TAG);
                                stopByError(-48, "Folder token or ORS url is null in DB");
                                // This break leaves the chunk loop, so no further chunk of this
                                // content is requested.
                                break;
                            }
                        } else {
                            FileManager.downloadFile(CommonApplication.getSsfClient(null),
                                    TOKEN_DOWNLOAD_CHUNK,
                                    progressParam,
                                    mTag,
                                    mSsfListener,
                                    data,
                                    cts.remoteUri,
                                    chunkOffset,
                                    chunkSize,
                                    null,
                                    null,
                                    mConnectionTimeout);
                        }
                    }
                    cursor.close();
                    break;
                }
                // Reads the media row: status, target dir, group id, thumbnail value and request
                // token.
                case TOKEN_GET_MEDIA_TO_DOWNLOAD: {
                    mTotalProgressReal = 0;
                    if (!cursor.moveToFirst()) {
                        stopByError(-5, "Cursor is empty");
                        cursor.close();
                        return;
                    }
                    int status = cursor.getInt(MEDIA_PROJECTION_COL_STATUS);
                    // A media row already at 300, the status that pause writes, counts as started,
                    // so onDownloadStarted is not sent again.
                    if (status == 300) {
                        mStarted = true;
                    }
                    String dir = cursor.getString(MEDIA_PROJECTION_COL_DIR);
                    mGroupId = cursor.getString(MEDIA_PROJECTION_COL_TO_LIST);
                    mThumb = cursor.getString(MEDIA_PROJECTION_COL_THUMB);
                    requestToken = cursor.getLong(MEDIA_PROJECTION_COL_REQ_TOKEN);
                    if (TextUtils.isEmpty(dir)) {
                        mDestDir = new File(Environment.getExternalStorageDirectory(), "Download");
                    } else {
                        mDestDir = new File(dir);
                    }
                    cursor.close();
                    RLog.v("media status = " + status, TAG);

                    // mTotalProgressReal was just zeroed, so this fires whenever the download was
                    // not already started; mStarted is true after this case either way.
                    if (mTotalProgressReal == 0 && !mStarted) {
                        if (mDownloadContentsListener != null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareResponse shareRequestNotification = new ShareResponse();
                                    shareRequestNotification.initDownloadStartedResponse(requestToken, mMediaId);
                                    mDownloadContentsListener.onDownloadStarted(shareRequestNotification);
                                }
                            });
                        }
                        mStarted = true;
                    }
                    // In one batch, marks every unfinished content of the media (status not 3, and
                    // within mContentIds if set) with status 1, and the media with 100.
                    String selection = "media_id = " + mMediaId;
                    if (mContentIds != null) {
                        selection = RShareDbHandler.concateSelection(selection,
                                "_id IN (" + join(mContentIds) + ")");
                    }
                    selection = RShareDbHandler.concateSelection(selection, "status!=3");

                    final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    Builder builder = ContentProviderOperation.newUpdate(RShare.Media.Content.getInboxContentUri(mMediaId));
                    ops.add(builder.withValue("status", 1)
                            .withSelection(selection, null).build());

                    final Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                    builder = ContentProviderOperation.newUpdate(mediaUri);
                    builder.withValue("status", 100);
                    ops.add(builder.build());

                    // The selection string goes along as the cookie, but the completion builds its
                    // own content selection.
                    mQueryHandler.startApplyBatch(TOKEN_UPDATE_MEDIA_STATUS, selection,
                            "com.samsung.android.coreapps.rshare", ops);
                    break;
                }
                case TOKEN_GET_FOLDER_TOKEN: {
                    if (cursor == null || cursor.getCount() == 0) {
                        RLog.e("Cursor is null for the group ID " + mGroupId, TAG);
                        cursor.close();
                        stopByError(-48, "GroupId is null in DB");
                        return;
                    }
                    // Both values are read by column name; getColumnIndexOrThrow throws if the
                    // projection lacks either column.
                    cursor.moveToFirst();
                    mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                    mFolderORSUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                    cursor.close();

                    fc = new FolderSyncCredentials();
                    fc.setGroupId(mGroupId);
                    fc.setFolderToken(mFolderToken);
                    fc.setFolderORSUrl(mFolderORSUrl);

                    // On the first pass, the same group row is queried again. The repeat sets
                    // isFolderTokenReset, so any later first-pass result goes straight to the next
                    // content.
                    if (isFolderTokenReset) {
                        mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    } else {
                        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id"),
                                mGroupId);
                        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN_AGAIN, null, uri,
                                GROUP_PROJECTION, null, null, null);
                    }

                    RLog.i("Folder token is " + mFolderToken + " and ORS url is " + mFolderORSUrl, TAG);
                    break;
                }
                // Refreshes fc from the latest group row, then loads the content rows as the plain
                // path does. Neither content query filters by status, so finished rows come back
                // and are counted as done.
                case TOKEN_GET_FOLDER_TOKEN_AGAIN: {
                    if (cursor == null || cursor.getCount() == 0) {
                        RLog.e("Cursor is null for the group ID " + mGroupId, TAG);
                        cursor.close();
                        stopByError(-48, "GroupId is null in DB");
                        return;
                    }
                    cursor.moveToFirst();
                    mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                    mFolderORSUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                    RLog.i("Folder token again is " + mFolderToken + " and ORS url is " + mFolderORSUrl, TAG);
                    cursor.close();

                    fc.setGroupId(mGroupId);
                    fc.setFolderToken(mFolderToken);
                    fc.setFolderORSUrl(mFolderORSUrl);
                    isFolderTokenReset = true;

                    String selection = "media_id = " + mMediaId;
                    if (mContentIds != null) {
                        selection = RShareDbHandler.concateSelection(selection,
                                "_id IN (" + join(mContentIds) + ")");
                    }

                    mQueryHandler.startQuery(TOKEN_GET_CONTENTS_TO_DOWNLOAD,
                            null, RShare.Media.Content.CONTENT_URI, CONTENT_PROJECTION, selection, null, null);
                    break;
                }
            }
        }

        /**
         * Continues after batches: a chunk recorded, a content finished, or the media marked as
         * started.
         */
        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
            super.onApplyBatchComplete(token, cookie, results);
            RLog.i("###onApplyBatchComplete " + token2str(token), TAG);
            mToken = token;
            switch (token) {
                case TOKEN_DELETE_CHUNK_COMPLETED:
                    // results[2] is the media-row update; zero rows means the media row is gone,
                    // so the download stops with -33.
                    if (results[2].count == 0) {
                        stopByError(-33,
                                "media has been removed");
                        return;
                    }
                    Bundle b = (Bundle) cookie;
                    boolean downloadDone = b.getBoolean(EXTRA_DOWNLOAD_DONE, false);
                    // Chunks other than a content's last one end here.
                    if (!downloadDone) {
                        return;
                    }
                    // Last chunk of a content: take it out of the queue, count it, and move its
                    // cache file to the destination. The count rises even when the lookup returns
                    // null.
                    int contentId = b.getInt(EXTRA_CONTENT_ID);
                    final ContentToSend cts = mDownloadQueue.poll(contentId);
                    mCompleteContentCount++;
                    if (cts == null) {
                        RLog.e("cts poll return null for content = " + contentId, TAG);
                        return;
                    }
                    // Overwrite comes from the request, and is false without one.
                    boolean overwrite = mRequest != null ? mRequest.getOverwrite() : false;
                    File dest = getDestFile(cts.filename, overwrite);
                    if (dest == null) {
                        stopByError(-30, "Unable to create dest file");
                        return;
                    }
                    if (contentNames == null) {
                        contentNames = new ArrayList<>();
                    }
                    // The name is recorded before the rename, so a failed rename still leaves it
                    // in contentNames.
                    contentNames.add(dest.getName());
                    RLog.i("Dest file " + dest.getAbsolutePath(), TAG);
                    // renameTo moves the cache file into place; failure stops with -30.
                    if (!cts.file.renameTo(dest)) {
                        stopByError(-30, "Failed to rename file");
                        return;
                    }
                    cts.fileUrlStr = dest.getAbsolutePath();
                    String[] scanPath = {dest.getAbsolutePath()};
                    // The media scan runs asynchronously, and its callback only logs.
                    MediaScannerConnection.scanFile(mContext, scanPath, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    RLog.i("Scan done, path : " + path + " total processed request are " +
                                            (mProcessedRemoteUri == null ? 0 : mProcessedRemoteUri.size()), TAG);
                                }
                            });

                    // The content row becomes status 3 with counters cleared and its file URI and
                    // end time set. The media row takes the running counts, so after the third
                    // content complete_count is 3.
                    Uri contentUri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cts.contentId);
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    Builder builder = ContentProviderOperation.newUpdate(contentUri);
                    builder.withValue("status", 3);
                    builder.withValue("chunk_complete_count", 0);
                    builder.withValue("chunk_count", 0);
                    builder.withValue("progress", 0);
                    builder.withValue("progress_real", 0);
                    builder.withValue("path", dest.toURI().toString());
                    builder.withValue("end", System.currentTimeMillis());
                    ops.add(builder.build());

                    builder = ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
                    builder.withValue("complete_count", mCompleteContentCount);
                    builder.withValue("media_progress_real", mTotalProgressReal);
                    builder.withValue("media_progress", mTotalProgressInflight);
                    ops.add(builder.build());
                    // startApplyBatch here is this handler's own method on the same object as
                    // mQueryHandler; the ContentToSend rides along as the cookie.
                    startApplyBatch(TOKEN_UPDATE_CONTENTS_TO_COMPLETE, cts,
                            "com.samsung.android.coreapps.rshare", ops);
                    break;
                // Content finished: remember its remote URI, tell the listener, then start the
                // next content. This keeps contents strictly one after another.
                case TOKEN_UPDATE_CONTENTS_TO_COMPLETE:
                    final ContentToSend cts1 = (ContentToSend) cookie;
                    if (mProcessedRemoteUri == null) {
                        mProcessedRemoteUri = new ArrayList<>();
                    }
                    mProcessedRemoteUri.add(cts1.remoteUri);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse shareRequestNotification = new ShareResponse();
                            shareRequestNotification.initFileDownloadedResponse(cts1.remoteUri, cts1.fileUrlStr);
                            mDownloadContentsListener.onFileDownloaded(shareRequestNotification);
                        }
                    });
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                // After the media is marked, plain downloads query the content rows now; group
                // downloads first fetch folder credentials.
                case TOKEN_UPDATE_MEDIA_STATUS:
                    if (mGroupId == null) {
                        String selection = "media_id = " + mMediaId;
                        if (mContentIds != null) {
                            selection = RShareDbHandler.concateSelection(selection,
                                    "_id IN (" + join(mContentIds) + ")");
                        }
                        mQueryHandler.startQuery(TOKEN_GET_CONTENTS_TO_DOWNLOAD,
                                null, RShare.Media.Content.CONTENT_URI, CONTENT_PROJECTION, selection,
                                null, null);
                    } else if (mGroupId != null) {
                        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id"),
                                mGroupId);
                        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, null, uri,
                                GROUP_PROJECTION, null, null, null);
                    }
                    break;
            }
        }

        /**
         * Only the media-row delete from cleanupTransactions reaches here, with token -1.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            RLog.i("transaction cleanup complete", TAG);
        }
    }

    /**
     * Deletes the media row by id once the whole download has completed; the completion only logs.
     */
    private void cleanupTransactions(long mediaId) {
        final Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
        mQueryHandler.startDelete(-1, null, uri, null, null);
    }

    /**
     * Resets the DB for a fresh start: media status 201 with zero progress, all contents zeroed
     * and every chunk row of the media deleted, then stop() with status 201. The batch is queued
     * even if the transaction was already stopped, since stop() is checked only afterwards.
     */
    @Override
    public void cancel(int why) {
        ContentValues values = new ContentValues();
        values.put("status", 201);
        values.put("error", why);
        values.put("media_progress", 0);
        values.put("media_progress_real", 0);
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Builder builder = ContentProviderOperation.newUpdate(uri);
        builder.withValues(values);
        ops.add(builder.build());

        // reset the state of all contents of the media
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 0);
        contentValues.put("chunk_complete_count", 0);
        contentValues.put("chunk_count", 0);
        contentValues.put("progress", 0);
        contentValues.put("progress_real", 0);
        contentValues.put("begin", 0);
        contentValues.put("end", 0);
        Uri contentUri = RShare.Media.Content.getInboxContentUri(mMediaId);

        builder = ContentProviderOperation.newUpdate(contentUri);
        builder.withValues(contentValues);
        ops.add(builder.build());
        // delete chunk info from the DB
        uri = RShare.Media.Content.ChunkEntry.getMediaChunkUri(mMediaId);
        builder = ContentProviderOperation.newDelete(uri);
        ops.add(builder.build());

        mQueryHandler.startApplyBatch(TOKEN_UPDATE_MEDIA_STATUS_WHEN_STOP, null,
                "com.samsung.android.coreapps.rshare", ops);

        stop(201, why, "Canceled");
    }

    /**
     * Pause keeps chunk rows and progress, so a later start() resumes from them; the media row
     * gets status 300.
     */
    @Override
    public void pause(int error) {
        stop(300, error, "Paused");
    }

    /**
     * Turns a token into its name for the log lines of this class.
     */
    public String token2str(int token) {

        return mTokenConverter.token2string(token);
    }

    /**
     * Quotes each id for an IN clause: [4, 9] gives '4', '9'.
     */
    private String join(ArrayList<Long> list) {

        StringBuilder sb = new StringBuilder();
        String prefix = "";
        for (long id : list) {
            sb.append(prefix).append('\'').append(id).append('\'');
            prefix = ", ";
        }
        return sb.toString();
    }

    /**
     * Strips the last extension: photo.png gives photo, and a.b.c gives a.b. With no dot,
     * lastIndexOf is -1, substring throws IndexOutOfBoundsException, and null is returned.
     */
    private String removeFileFormat(String fileString) {
        String fileName = null;
        try {
            fileName = fileString.substring(0, fileString.lastIndexOf("."));
        } catch (PatternSyntaxException e) {
            RLog.i("removeFileFormat PatternSyntaxException" + fileString, TAG);
        } catch (IndexOutOfBoundsException e) {
            RLog.i("removeFileFormat IndexOutOfBoundsException" + fileString, TAG);
        }
        return fileName;
    }

    /**
     * Picks the destination file inside mDestDir, or returns null. An existing name with overwrite
     * false gets the first free numbered variant.
     */
    protected File getDestFile(String fileName, boolean overwrite) {
        File file = null;
        // mkdir creates only the last directory level, so a missing parent makes it fail and the
        // method returns null.
        if (!mDestDir.exists()) {
            if (!mDestDir.mkdir()) {
                RLog.e("Unable to make dir " + mDestDir.getAbsolutePath(), TAG);
                return file;
            }
        }
        file = new File(mDestDir, fileName);
        // Names such as ../x resolve outside mDestDir and are refused.
        if (!isInsideDir(mDestDir, file)) {
            RLog.e("Dest file is outside of " + mDestDir.getAbsolutePath(), TAG);
            return null;
        }
        if (!file.exists() || overwrite) {
            return file;
        }
        // The extension is split at the last dot, so report.pdf becomes report (1).pdf, then
        // report (2).pdf, until a free name is found. A leading-dot name like .cfg has no
        // extension here and becomes .cfg (1).
        int i = fileName.lastIndexOf('.');
        String extName = "";
        if (i > 0) {
            extName = fileName.substring(i);
            fileName = fileName.substring(0, i);
        }
        int number = 1;
        do {
            file = new File(mDestDir, String.format(Locale.US, "%s (%d)%s", fileName, number, extName));
            number++;
        } while (file.exists());
        // The numbered name is checked for containment again, because it is built from a different
        // string.
        if (!isInsideDir(mDestDir, file)) {
            RLog.e("Dest file is outside of " + mDestDir.getAbsolutePath(), TAG);
            return null;
        }
        RLog.i("Download dest file exists already. Get new name " + file.getName(), TAG);

        return file;
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The added
     * separator stops a sibling such as Download2 from matching base Download. An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
