package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A helper class to help make handling asynchronous queries easier.
 */
public abstract class RQueryHandler extends Handler {
    /**
     * The worker thread and every request it runs are shared by all instances in the process, so
     * requests from different handlers run one at a time, in the order they were sent.
     */
    private static final String TAG = RQueryHandler.class.getSimpleName();

    private static final boolean localLOGV = false;

    private static Looper sLooper = null;

    private Handler mWorkerThreadHandler;

    final WeakReference<ContentResolver> mResolver;

    private RShareDbHandler rShareDbHandler;

    /**
     * One instance per request. It carries the inputs to the worker thread and the result back,
     * and handler is where the reply is posted.
     */
    protected static final class WorkerArgs {
        public Handler handler;
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
        public Object result;
        public Object cookie;
        public ContentValues values;
        public ArrayList<ContentProviderOperation> ops;
        public String authority;
        public ContentValues[] valuesList;
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The resolver is only checked for liveness here, because the work itself goes through
            // rShareDbHandler. If the resolver has been collected, the request is dropped and no
            // completion callback is ever posted.
            ContentResolver resolver = mResolver.get();
            if (resolver == null) {
                return;
            }

            WorkerArgs args = (WorkerArgs) msg.obj;

            int token = msg.what;
            int event = msg.arg1;

            // onErrorResponse is called from this switch, so it runs on the worker thread, not on
            // this handler's looper. The matching completion callback still follows with a null
            // result.
            switch (event) {
                case EVENT_ARG_QUERY:
                    Cursor cursor = null;
                    try {
                        cursor = rShareDbHandler.query(args.uri, args.projection, args.selection, args.selectionArgs,
                                                       args.orderBy);
                        // Calling getCount() causes the cursor window to be filled, which will make sure that when it
                        // gets passed back to the UI thread it has already been fetched.
                        if (cursor != null) {
                            cursor.getCount();
                        }
                    } catch (Exception e) {
                        RQueryHandler.this.onErrorResponse(token, e);
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = null;
                    }
                    args.result = cursor;
                    break;

                case EVENT_ARG_INSERT:
                    try {
                        Uri rowUri = rShareDbHandler.insert(args.uri, args.values);
                        args.result = rowUri;
                    } catch (SQLiteConstraintException e) {
                        RQueryHandler.this.onErrorResponse(token, e);
                    }
                    break;

                case EVENT_ARG_UPDATE:
                    try {
                        int rows = rShareDbHandler.update(args.uri, args.values, args.selection, args.selectionArgs);
                        args.result = rows;
                    } catch (SQLiteConstraintException e) {
                        RQueryHandler.this.onErrorResponse(token, e);
                        // Returning here means no reply is posted. If one were, args.result would
                        // still be null and unboxing it for onUpdateComplete(int) would throw.
                        return;
                    }
                    break;

                case EVENT_ARG_DELETE:
                    try {
                        int rows = rShareDbHandler.delete(args.uri, args.selection, args.selectionArgs);
                        args.result = rows;
                    } catch (Exception e) {
                        RQueryHandler.this.onErrorResponse(token, e);
                        // No reply is posted, since a null result cannot be unboxed for onDeleteComplete(int).
                        return;
                    }
                    break;

                // Batch failures are printed and passed to onErrorResponse.
                // onApplyBatchComplete then receives null.
                case EVENT_ARG_APPLY_BATCH:
                    try {
                        ContentProviderResult results[] = rShareDbHandler.applyBatch(args.ops);
                        args.result = results;
                    } catch (Exception e) {
                        e.printStackTrace();
                        RQueryHandler.this.onErrorResponse(token, e);
                        args.result = null;
                    }
                    break;

                case EVENT_ARG_BULK_INSERT:
                    try {
                        int rowCount = rShareDbHandler.bulkInsert(args.uri, args.valuesList);
                        args.result = rowCount;
                    } catch (SQLiteConstraintException e) {
                        // On a constraint failure args.result stays null, and onBulkInsertComplete
                        // takes an Integer, so it receives null.
                        RQueryHandler.this.onErrorResponse(token, e);
                    } catch (SQLiteFullException e) {
                        RQueryHandler.this.onErrorResponse(token, e);
                        // Result code signalling that the database is full
                        args.result = -69;
                    }
                    break;
            }

            // arg1 is copied so that handleMessage on this side can dispatch on the same event.
            Message reply = args.handler.obtainMessage(token);
            reply.obj = args;
            reply.arg1 = msg.arg1;
            // put log
            Looper handlerLooper = args.handler.getLooper();
            Thread handlerThread = handlerLooper.getThread();
            RLog.d(
                    "WorkerHandler.handleMsg: msg.arg1=" + msg.arg1 + ", reply.what=" + reply.what + ", arg"
                            + args.toString() + ", args.handler.toString()" + args.handler.toString()
                            + ", args.handler.getLooper()" + handlerLooper
                            + ", args.handler.getLooper().getThread().getState()" + handlerThread.getState(), TAG);
            reply.sendToTarget();
        }
    }

    /**
     *
     * @param cr The ContentResolver to use for this query
     */
    public RQueryHandler(ContentResolver cr) {
        // The resolver is held weakly, so a pending request does not keep it alive.
        mResolver = new WeakReference<ContentResolver>(cr);
        // The class lock ensures only one worker thread is started, even when the first instances
        // are constructed concurrently.
        synchronized (RQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncQueryWorker");
                thread.start();
                sLooper = thread.getLooper();
            }
        }
        // createHandler is an overridable call made from the constructor. An override runs before
        // the subclass's own fields are initialized.
        mWorkerThreadHandler = createHandler(sLooper);
        rShareDbHandler = RShareApplication.getRShareDbHandler();
    }

    /**
     * Completion callbacks run on the given looper instead of on the constructing thread's looper.
     */
    public RQueryHandler(ContentResolver cr, Looper UIthreadlooper) {
        super(UIthreadlooper);
        mResolver = new WeakReference<ContentResolver>(cr);
        synchronized (RQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncQueryWorker");
                thread.start();
                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = createHandler(sLooper);
        rShareDbHandler = RShareApplication.getRShareDbHandler();
    }

    /**
     * Subclasses may override this to supply their own worker handler for the shared looper.
     */
    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * These values travel in Message.arg1. The token travels in Message.what, so cancelOperation
     * can match on it.
     */
    protected static final int EVENT_ARG_QUERY = 1;
    protected static final int EVENT_ARG_INSERT = 2;
    protected static final int EVENT_ARG_UPDATE = 3;
    protected static final int EVENT_ARG_DELETE = 4;
    protected static final int EVENT_ARG_APPLY_BATCH = 5;
    protected static final int EVENT_ARG_BULK_INSERT = 6;

    private static final String QUERY = "Query";
    private static final String INSERT = "Insert";
    private static final String UPDATE = "Update";
    private static final String DELETE = "Delete";
    private static final String APPLY_BATCH = "ApplyBatch";
    private static final String BULK_INSERT = "BulkInsert";

    /**
     * Returns an empty string for an event value not listed here.
     */
    protected String event2str(int event) {
        String result = "";
        switch (event) {
            case EVENT_ARG_QUERY:
                result = QUERY;
                break;
            case EVENT_ARG_INSERT:
                result = INSERT;
                break;
            case EVENT_ARG_UPDATE:
                result = UPDATE;
                break;
            case EVENT_ARG_DELETE:
                result = DELETE;
                break;
            case EVENT_ARG_APPLY_BATCH:
                result = APPLY_BATCH;
                break;
            case EVENT_ARG_BULK_INSERT:
                result = BULK_INSERT;
                break;
        }
        return result;
    }

    /**
     * Cancels all messages matching the token.
     *
     * @param token the token to use to group messages that may be cancelled. You can group messages in any way you
     *            want, for example, all queries related to the contacts db could have a token of 1.
     */
    public final void cancelOperation(int token) {
        // This only removes requests the worker has not started yet. A request already running
        // still posts its reply, and replies already queued on this handler are not removed.
        mWorkerThreadHandler.removeMessages(token);
    }

    @Override
    public void handleMessage(Message msg) {
        // An arg1 value that matches no case is ignored and no callback runs.
        WorkerArgs args = (WorkerArgs) msg.obj;

        int token = msg.what;
        int event = msg.arg1;

        switch (event) {
            case EVENT_ARG_QUERY:
                onQueryComplete(token, args.cookie, (Cursor) args.result);
                break;

            case EVENT_ARG_INSERT:
                onInsertComplete(token, args.cookie, (Uri) args.result);
                break;

            case EVENT_ARG_UPDATE:
                // The Integer is unboxed into onUpdateComplete(int), so args.result must not be
                // null here.
                onUpdateComplete(token, args.cookie, (Integer) args.result);
                break;

            case EVENT_ARG_DELETE:
                // The Integer is unboxed into onDeleteComplete(int), so args.result must not be
                // null here.
                onDeleteComplete(token, args.cookie, (Integer) args.result);
                break;

            case EVENT_ARG_APPLY_BATCH:
                onApplyBatchComplete(token, args.cookie, (ContentProviderResult[]) args.result);
                break;

            case EVENT_ARG_BULK_INSERT:
                onBulkInsertComplete(token, args.cookie, (Integer) args.result);
                break;
        }
    }

    /**
     * Called when an asynchronous query is completed.
     *
     * @param token the token to identify the query, passed in from {@link #startQuery}.
     * @param cookie the cookie object that's passed in from {@link #startQuery}.
     * @param cursor The cursor holding the results from the query.
     */
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    /**
     * Called when an asynchronous insert is completed.
     *
     * @param token the token to identify the query, passed in from {@link #startInsert}.
     * @param cookie the cookie object that's passed in from {@link #startInsert}.
     * @param uri the URL of the newly created row, null if insertion failed
     */
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
    }

    /**
     * Called when an asynchronous update is completed.
     *
     * @param token the token to identify the query, passed in from {@link #startUpdate}.
     * @param cookie the cookie object that's passed in from {@link #startUpdate}.
     * @param result the number of rows updated by the update query
     */
    protected void onUpdateComplete(int token, Object cookie, int result) {
    }

    /**
     * Called when an asynchronous delete is completed.
     *
     * @param token the token to identify the query, passed in from {@link #startDelete}.
     * @param cookie the cookie object that's passed in from {@link #startDelete}.
     * @param result the number of rows deleted by the delete query
     */
    protected void onDeleteComplete(int token, Object cookie, int result) {
    }

    /**
     * Called when an exception is thrown while handling an asynchronous request.
     *
     * @param token the token identifying the request.
     * @param error the exception that was thrown.
     */
    protected void onErrorResponse(int token, Exception error) {
        // The default only logs. Overrides run on the worker thread.
        RLog.e("Exception thrown during handling request token ::" + token, error, TAG);
    }

    /**
     * Called when an asynchronous batch started with {@link #startApplyBatch} is completed.
     */
    protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
    }

    /**
     * Called when an asynchronous bulk insert started with {@link #startBulkInsert} is completed.
     */
    protected void onBulkInsertComplete(int token, Object cookie, Integer result) {
    }

    /**
     * Begins an asynchronous query. When the query is done {@link #onQueryComplete} is called.
     *
     * @param token A token passed into {@link #onQueryComplete} to identify the query.
     * @param cookie An object that gets passed into {@link #onQueryComplete}
     * @param uri The URI, using the content:// scheme, for the provider to query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE
     *            itself). Passing null will return all rows for the given URI.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values from selectionArgs, in
     *            order that they appear in the selection. The values will be bound as Strings.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself).
     *            Passing null will use the default sort order, which may be unordered.
     */
    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
                           String[] selectionArgs,
                           String orderBy) {
        // Use the token as what so cancelOperations works properly
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_QUERY;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.uri = uri;
        args.projection = projection;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        args.orderBy = orderBy;
        args.cookie = cookie;
        msg.obj = args;

        // Returns immediately. The result arrives later through handleMessage on this handler's
        // looper.
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Inserts a row asynchronously through the RShare database handler. When the insert is done
     * {@link #onInsertComplete} is called.
     *
     * @param token A token passed into {@link #onInsertComplete} to identify the insert.
     * @param cookie An object that gets passed into {@link #onInsertComplete}.
     * @param uri The URI, using the content:// scheme, for the provider to insert into.
     * @param values A set of column_name/value pairs to add to the database.
     */
    public final void startInsert(int token, Object cookie, Uri uri, ContentValues values) {
        // Use the token as what so cancelOperations works properly
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_INSERT;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.uri = uri;
        args.cookie = cookie;
        args.values = values;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Updates rows asynchronously through the RShare database handler. When the update is done
     * {@link #onUpdateComplete} is called.
     *
     * @param token A token passed into {@link #onUpdateComplete} to identify the update.
     * @param cookie An object that gets passed into {@link #onUpdateComplete}.
     * @param uri The URI, using the content:// scheme, for the provider to update.
     * @param values A set of column_name/value pairs to update in the database.
     * @param selection A filter declaring which rows to update, formatted as an SQL WHERE clause (excluding the WHERE
     *            itself).
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values from selectionArgs, in
     *            order that they appear in the selection. The values will be bound as Strings.
     */
    public final void startUpdate(int token, Object cookie, Uri uri, ContentValues values, String selection,
                                  String[] selectionArgs) {
        // Use the token as what so cancelOperations works properly
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UPDATE;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.uri = uri;
        args.cookie = cookie;
        args.values = values;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Deletes rows asynchronously through the RShare database handler. When the delete is done
     * {@link #onDeleteComplete} is called.
     *
     * @param token A token passed into {@link #onDeleteComplete} to identify the delete.
     * @param cookie An object that gets passed into {@link #onDeleteComplete}.
     * @param uri The URI, using the content:// scheme, for the provider to delete rows from.
     * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE
     *            itself). Passing null will return all rows for the given URI.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values from selectionArgs, in
     *            order that they appear in the selection. The values will be bound as Strings.
     */
    public final void startDelete(int token, Object cookie, Uri uri, String selection, String[] selectionArgs) {
        // Use the token as what so cancelOperations works properly
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_DELETE;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.uri = uri;
        args.cookie = cookie;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Applies a batch of operations asynchronously through the RShare database handler. When the batch is done
     * {@link #onApplyBatchComplete} will be called.
     *
     * @param token A token passed into {@link #onApplyBatchComplete} to identify the batch.
     * @param cookie An object that gets passed into {@link #onApplyBatchComplete}.
     * @param authority the authority stored with this batch.
     * @param operations the operations to apply.
     */
    public final void startApplyBatch(int token, Object cookie, String authority,
                                      ArrayList<ContentProviderOperation> operations) {
        // Use the token as what so cancelOperations works properly
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_APPLY_BATCH;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.ops = operations;
        args.authority = authority;
        args.cookie = cookie;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Inserts a set of rows asynchronously through the RShare database handler. When the insert is done
     * {@link #onBulkInsertComplete} will be called.
     *
     * @param token A token passed into {@link #onBulkInsertComplete} to identify the batch.
     * @param cookie An object that gets passed into {@link #onBulkInsertComplete}.
     * @param uri The URI, using the content:// scheme, for the provider to bulk insert into.
     * @param values the rows to insert.
     */
    public final void startBulkInsert(int token, Object cookie, Uri uri, ContentValues[] values) {
        // Use the token as what so cancelOperations works properly
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_BULK_INSERT;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.uri = uri;
        args.cookie = cookie;
        args.valuesList = values;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }
}
