/*
 * Queues a file-share upload in three asynchronous stages and then starts the matching transfer
 * transaction. doInBackground builds the content list from the request, and onPostExecute writes
 * one outbox row through writeUploadInformation. QueryHandler.onInsertComplete then bulk-inserts
 * one content row per file under the new share id, and onBulkInsertComplete picks a Transaction by
 * request type, registers it in the shared busy map, acquires a fresh wake lock and starts it.
 * Each stage depends on state the previous one stored: mContentList, then mShareUri. Every failure
 * is reported by posting mListener.onError through CommonApplication.post instead of throwing.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.BasicListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.BasicUploadRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsPrivateRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.FileShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.Transaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UploadContentsPublicModeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UploadPrivateTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UploadTransaction;

import java.util.ArrayList;

/**
 * The Integer result carries a status code: 0 means the contents were built, -1 means the creator
 * returned null, and -46 means a permission failure that has already been reported.
 */
public class ContentWorkerTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "ContentWorkerTask";
    private static final String DELIMITER = ";";
    /**
     * The insert tokens tell the outbox insert apart from the content bulk insert in the handler
     * callbacks, and token2Str mirrors these values for logging.
     */
    private static final int TOKEN_INSERT_MEDIA = 0;
    private static final int TOKEN_INSERT_CONTENT = 1;

    private Context mContext;
    private RQueryHandler mEnhancedHandler;
    private BasicUploadRequest mRequest;
    private BasicListener mListener;
    /**
     * The lock passed to the constructor is replaced in onBulkInsertComplete by a newly created
     * one, so the transaction only ever gets that new lock.
     */
    private PowerManager.WakeLock sWakeLock;
    private TransactionMap mTrBusyMap;
    /**
     * Set on the background thread by doInBackground, then read by writeUploadInformation and
     * onInsertComplete; both run only after a result of 0.
     */
    private ArrayList<ContentData> mContentList;
    /**
     * Written by onInsertComplete and read later by onBulkInsertComplete to recover the share id,
     * so the outbox insert must finish before the bulk insert is started.
     */
    private Uri mShareUri;

    public ContentWorkerTask(final Context context, final PowerManager.WakeLock wl, final TransactionMap busyMap,
                final BasicUploadRequest request, final BasicListener callback) {
        this.mContext = context;
        this.sWakeLock = wl;
        this.mTrBusyMap = busyMap;
        // The handler is built on the main looper, so its completion callbacks are set up to run
        // on the main thread, not on this task's worker thread.
        this.mEnhancedHandler = new QueryHandler(mContext.getContentResolver(), Looper.getMainLooper());
        this.mRequest = request;
        this.mListener = callback;
    }

    /**
     * Maps the GCM type to the stored gcm_type flag: HIGH gives 1, and any other value, including
     * null, gives 0.
     */
    private int getGCMValue(final GcmType type) {
        return (type == GcmType.HIGH) ? 1 : 0;
    }

    /**
     * Encodes the push type for the push column: NONE is 0, ONLYONE is 1, and every other value,
     * including null, is 2.
     */
    private int getPushValue(final BasicUploadRequest.PushType type) {
        if (type == BasicUploadRequest.PushType.NONE) {
            return 0;
        }

        return (type == BasicUploadRequest.PushType.ONLYONE) ? 1 : 2;
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(final ContentResolver cr, final Looper looper) {
            super(cr, looper);
        }


        /**
         * Converts a token to a readable name for log lines only; any token other than 0 or 1
         * shows as TOKEN_UNKNOWN.
         */
        private String token2Str(final int token) {
            switch (token) {
                case 0:
                    return "TOKEN_INSERT_MEDIA";
                case 1:
                    return "TOKEN_INSERT_CONTENT";
                default:
                    return "TOKEN_UNKNOWN";
            }
        }

        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
            super.onApplyBatchComplete(token, cookie, result);
            RLog.d("onApplyBatchComplete", TAG);
        }

        @Override
        protected void onBulkInsertComplete(int token, Object cookie, final Integer result) {

            // A result of null or 0 means no content rows were written, for example when
            // mContentList was empty and the array sent was empty. The value -69 gets its own
            // error id and the database-full message, and every other failure becomes error -4.
            if (result == null || result == 0 || result == -69) {
                int errorId = -4;
                String message = "unable to generate share session";
                if (result != null && result == -69) {
                    errorId = -69;
                    message = "An exception that indicates that the SQLite database is full.";
                }
                final EnhancedShareErrorResponse error = Utils.getError(errorId, message, message);
                error.setData(mRequest.getData());
                error.setRequestToken(mRequest.getRequestToken());
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(error);
                    }
                });
                return;
            }

            RLog.i("share session has been generated", TAG);

            // The share id is the last path segment of the outbox row URI, for example 42 from a
            // URI ending in /42.
            final long shareID = Long.valueOf(mShareUri.getLastPathSegment());


            // Guards against starting a second transaction for a share id that is already running;
            // the error carries the share id so the caller can match it.
            if (mTrBusyMap.containsKey(shareID)) {
                RLog.i("transaction already started = " + shareID, TAG);

                final EnhancedShareErrorResponse error = Utils.getError(-9, "transaction already started", "transaction already started");
                if (mRequest.getData() != null) {
                    error.setData(mRequest.getData());
                }
                error.setRequestToken(mRequest.getRequestToken());
                error.setShareId(shareID);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                            mListener.onError(error);
                    }
                });
                return;
            }

            final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            Transaction tr = null;
            final Bundle callbackData = new Bundle();

            // Each request type is paired with a transaction class and a wake-lock tag. Public and
            // private uploads cast mListener to UploadContentsListener, while pin-code and default
            // shares cast it to UploadShareContentsListener. A listener of the wrong type
            // therefore fails here with a ClassCastException.
            if (mRequest instanceof UploadContentsRequest) {
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_public_upload");
                tr = new UploadContentsPublicModeTransaction(mContext, shareID, (UploadContentsListener) mListener, callbackData, mTrBusyMap, sWakeLock);
            } else if (mRequest instanceof UploadPinCodeContentsRequest) {
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_share");
                tr = new UploadTransaction(mContext, shareID, (UploadShareContentsListener) mListener, callbackData, mTrBusyMap, sWakeLock, false);
            } else if (mRequest instanceof UploadContentsPrivateRequest) {
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_private_upload");
                tr = new UploadPrivateTransaction(mContext, shareID, (UploadContentsListener) mListener, callbackData, mTrBusyMap, sWakeLock);
            } else {
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_share");
                tr = new FileShareTransaction(mContext, shareID, (UploadShareContentsListener) mListener, callbackData, mTrBusyMap, sWakeLock);
            }

            // The transaction is registered before it starts, so a later bulk-insert completion
            // for the same id hits the already-started check above.
            mTrBusyMap.add(shareID, tr);

            RLog.i("[WakeLock] acquire pm lock", TAG);
            // The partial wake lock is acquired just before start so the CPU stays awake while the
            // transfer begins; the same lock object was handed to the transaction.
            sWakeLock.acquire();
            tr.start();
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            RLog.d("onDeleteComplete", TAG);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, final Uri uri) {
            RLog.i("onInsertComplete" + token2Str(token), TAG);

            // The URI is stored before the null check so onBulkInsertComplete can read the same
            // share id once the content rows are written.
            mShareUri = uri;

            if (mShareUri == null) {
                final EnhancedShareErrorResponse error = Utils.getError(-4, "unable to generate share session", "unable to generate share session");
                error.setData(mRequest.getData());
                error.setRequestToken(mRequest.getRequestToken());
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(error);
                    }
                });
            } else {
                // Unlike onBulkInsertComplete, this parses the id with ContentUris.parseId. Each
                // content row links back to its share through media_id.
                long shareID = ContentUris.parseId(mShareUri);

                // The array is sized from the list and filled index by index in list order, so
                // every slot is set; three files give slots 0 to 2.
                final ContentValues[] contentArray = new ContentValues[mContentList.size()];
                int size = 0;
                for (final ContentData info : mContentList) {
                    ContentValues contentValues = new ContentValues();

                    contentValues.put("media_id", Long.valueOf(shareID));
                    contentValues.put("path", info.getPath());
                    contentValues.put("content_type", info.getType());
                    contentValues.put("file_size", Long.valueOf(info.getSize()));
                    contentValues.put("filename", info.getName());
                    contentValues.put("tag", info.getContentTag());

                    // When the small-chunk feature is on, each file row asks for a chunk size of
                    // 5120; otherwise the column is left out.
                    if (Feature.uploadSmallChunk()) {
                        contentValues.put("chunk_size", 5120);
                    }

                    contentArray[size] = contentValues;
                    size++;
                }
                final Uri contentUri = RShare.Media.Content.getOutboxContentUri(shareID);
                try {
                    // Only a SQLiteException thrown while starting the insert is caught here; a
                    // failed insert reported later reaches onBulkInsertComplete as its result.
                    mEnhancedHandler.startBulkInsert(TOKEN_INSERT_CONTENT, null, contentUri, contentArray);
                } catch(SQLiteException e) {
                    RLog.i("sql lite exception, storeContent is failed", TAG);
                    RLog.e(e.getMessage(), e, TAG);
                    final EnhancedShareErrorResponse error = Utils.getError(-4, "unable to generate share session", "unable to generate share/update session");
                    error.setData(mRequest.getData());
                    error.setRequestToken(mRequest.getRequestToken());
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                                mListener.onError(error);
                        }
                    });
                }
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            RLog.d("onQueryComplete" + token2Str(token), TAG);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            RLog.d("onUpdateComplete", TAG);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // ContentCreator reads the request's files and may throw SecurityException when a file
            // cannot be read, which is handled below.
            mContentList = ContentCreator.createContents(mContext, mRequest);
            if (mContentList == null) {
                return -1;
            } else {
                return 0;
            }
        } catch (SecurityException e) {
            RLog.e("Security exception", TAG);
            final Bundle extras = new Bundle();
            final String errorStr = "No permission for read file";
            extras.putString("extra_error_message", errorStr);
            final EnhancedShareErrorResponse error = Utils.getError(-46, errorStr);

            // The error is posted here and -46 is returned, so onPostExecute, which skips -46,
            // does not report the same failure twice.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                        mListener.onError(error);
                }
            });
        }
        return -46;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // Runs on the main thread after doInBackground. A result of 0 moves on to the outbox
        // insert, -46 was already reported, and any other code, such as -1 from a null content
        // list, becomes error -138.
        if (result == 0) {
            RLog.i("contents has been processed", TAG);

            // The quota bundle is only logged here and does not block the upload; for example, 100
            // sent and 50 sending bytes log a total of 150.
            Bundle quota = RQuota.get();
            if (quota != null) {
                long sentByte = quota.getLong("byte_usage");
                long sendingByte = quota.getLong("byte_sending");
                long limiByte = quota.getLong("quota");
                RLog.i("sentByte : " + sentByte + " sendingByte : " + sendingByte + " quota : " + limiByte + " totalByte : " + (sentByte + sendingByte), TAG);
            }

            writeUploadInformation();

        } else if (result != -46) {
            RLog.i("error in processing", TAG);
            final EnhancedShareErrorResponse error = Utils.getError(-138, "unexpected error", "unexpected error");
            error.setData(mRequest.getData());
            error.setRequestToken(mRequest.getRequestToken());
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                        mListener.onError(error);
                }
            });
        }
    }

    private void writeUploadInformation() {
        // 아웃박스에 데이터 넣기
        ContentValues values = new ContentValues();
        values.put("content_count", Integer.valueOf(mContentList.size()));
        values.put("description", mRequest.getDescription());

        // Individual recipients are stored only when there is no group id and the contact list is
        // not empty; otherwise the group id goes to to_list, even when it is empty.
        if (TextUtils.isEmpty(mRequest.getGroupID()) && !mRequest.isEmptyContact()) {
            values.put("recipient_ids", mRequest.getPhoneNumberList());
            values.put("recipient_indexes", mRequest.getIndexList());
        } else {
            values.put("to_list", mRequest.getGroupID());
        }

        values.put("share_type", Integer.valueOf(mRequest.getShareType()));
        values.put("duration_time", mRequest.getDurationTime());

        // multi_upload_type is 1 for SINGLE and 2 for PLURAL; any other type leaves the column
        // out.
        if (mRequest.getMuploadType() == BasicUploadRequest.MuploadType.SINGLE) {
            values.put("multi_upload_type", Integer.valueOf(1));
        } else if (mRequest.getMuploadType() == BasicUploadRequest.MuploadType.PLURAL) {
            values.put("multi_upload_type", Integer.valueOf(2));
        }

        values.put("date", Long.valueOf(System.currentTimeMillis()));
        values.put("app", mRequest.getAppName());
        values.put("dir", mRequest.getUploadDirectory());
        values.put("req_token", Long.valueOf(mRequest.getRequestToken()));
        values.put("gcm_type", Integer.valueOf(getGCMValue(mRequest.getGCMType())));

        // Builds the preview by joining each file's content URI with the delimiter while summing
        // file sizes. Two files a (100 bytes) and b (250 bytes) give preview "a;b" and size 350.
        boolean first = true;
        StringBuilder preview = new StringBuilder();
        long totalSize = 0;
        for (ContentData contentInfo : mContentList) {
            if (first) {
                first = false;
            } else {
                preview.append(DELIMITER);
            }
            preview.append(contentInfo.getFileContentUri());
            totalSize += contentInfo.getSize();
        }
        values.put("size", Long.valueOf(totalSize));
        // The preview is stored only when at least one non-empty URI was joined.
        if (!TextUtils.isEmpty(preview.toString())) {
            values.put("preview", preview.toString());
        }

        // The push mode and lock key are written only for share type 2; other types leave both
        // columns out.
        if (mRequest.getShareType() == 2) {
            values.put("push", Integer.valueOf(getPushValue(mRequest.getPushType())));
            if (mRequest.getLockKey() != null) {
                values.put("lock_key", mRequest.getLockKey());
            }
        }
        values.put("cid", mRequest.getCid());

        values.put("silence_push", Integer.valueOf(mRequest.isSilencePush() ? 1 : 0));

        // Starts the first database stage. Its completion, onInsertComplete with
        // TOKEN_INSERT_MEDIA, leads on to the content bulk insert.
        mEnhancedHandler.startInsert(TOKEN_INSERT_MEDIA, null, RShare.Media.Outbox.CONTENT_URI, values);
    }
}
