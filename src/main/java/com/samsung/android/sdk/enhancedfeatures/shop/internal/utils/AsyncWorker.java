/*
 * Runs doInBackground on a caller-supplied ExecutorService and reports progress, the result or
 * cancellation through one static Handler. execute moves the status from PENDING to RUNNING, calls
 * onPreExecute on the calling thread, stores the parameters in the worker callable and submits the
 * FutureTask. When the future completes, its done hook posts a message whose handler calls finish
 * (onPostExecute, then FINISHED) or onCancelled. publishProgress posts its updates through the
 * same handler. Each instance owns one FutureTask, so it can be executed only once.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AsyncWorker<Params, Progress, Result> {
    private static final String TAG = AsyncWorker.class.getSimpleName();
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_POST_CANCEL = 0x3;
    /**
     * Created when the class loads, so it binds to that thread's Looper and every callback below
     * runs on that thread; the no-argument Handler constructor throws if that thread has no
     * Looper.
     */
    private static final InternalHandler HANDLER = new InternalHandler();
    private ExecutorService mExecutor;
    private Status mStatus;
    /**
     * Holds the latest value passed to publishProgress, set on the worker thread before the
     * handler delivers it.
     */
    protected Progress mProgress;
    private WorkerRunnable<Params, Result> mWorkerRunnable = new WorkerRunnable<Params, Result>() {
        public Result call() {
            // Lowers the priority of the executor thread that runs this call, and a reused pool
            // thread keeps that priority for later tasks.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return doInBackground(mParams);
        }
    };

    private FutureTask<Result> mFuture = new FutureTask<Result>(mWorkerRunnable) {
        protected void done() {
            Result result = null;
            try {
                // done runs on the executor thread after call returns, throws, or is cancelled, so
                // this get does not block.
                result = get();
            } catch (InterruptedException e) {
                // After an interrupt the result stays null and is still posted as a normal result.
                ShopLog.e(e, TAG);
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // The data array is null here, and the cancel branch of handleMessage never reads
                // it; finish is not reached, so the status stays RUNNING after cancellation.
                HANDLER.obtainMessage(MESSAGE_POST_CANCEL, new AsyncWorkerResult<Result>(
                        AsyncWorker.this, (Result[])null)).sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing doInBackground()", t);
            }

            // Varargs wraps the single result in a one-element array, read back as mData[0].
            HANDLER.obtainMessage(MESSAGE_POST_RESULT, 
                    new AsyncWorkerResult<Result>(AsyncWorker.this, result)).sendToTarget();
        }
    };

    public AsyncWorker(ExecutorService executor) {
        mExecutor = executor;
        mStatus = Status.PENDING;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {

    }

    protected void onPostExecute(Result result) {

    }

    protected void onProgressUpdate(Progress progress) {

    }

    protected void onCancelled() {

    }

    protected final void publishProgress(Progress... values) {
        // Only the first value is stored and delivered; calling with no values throws
        // ArrayIndexOutOfBoundsException.
        mProgress = values[0];
        HANDLER.obtainMessage(MESSAGE_POST_PROGRESS, 
                new AsyncWorkerResult<Progress>(this, values)).sendToTarget();
    }

    private void finish(Result result) {
        // When the future reports cancelled, onPostExecute receives null.
        if (isCancelled())
            result = null;
        onPostExecute(result);
        // Set after onPostExecute returns, on the handler thread, so getStatus still reads RUNNING
        // while that callback runs.
        mStatus = Status.FINISHED;
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final AsyncWorker<Params, Progress, Result> execute(Params... params) {
        // Any state but PENDING throws, so a second call fails, including after a cancelled run.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task has already been executed "
                        + "(a task can be executed only once)");
            }
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        // The parameters must be in place before submission, since the executor may start call at
        // once.
        mWorkerRunnable.mParams = params;
        mExecutor.execute(mFuture);

        return this;
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        // Blocks up to the timeout; a failure in doInBackground comes back as ExecutionException.
        return mFuture.get(timeout, unit);
    }

    public final Progress getProgress() {
        return mProgress;
    }

    public Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling after completion returns false and changes nothing; a successful cancel makes
        // done post MESSAGE_POST_CANCEL.
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return mFuture.isCancelled();
    }

    private abstract static class WorkerRunnable<Params, Result> implements Callable<Result> {
        protected Params[] mParams;
    }

    private static class InternalHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Raw types let one handler serve the results and progress of workers with any type
            // parameters.
            @SuppressWarnings("rawtypes")
            AsyncWorkerResult result = (AsyncWorkerResult) msg.obj;
            switch (msg.what) {
            case MESSAGE_POST_RESULT:
                result.mTask.finish(result.mData[0]);
                break;
            case MESSAGE_POST_PROGRESS:
                result.mTask.onProgressUpdate(result.mData[0]);
                break;
            case MESSAGE_POST_CANCEL:
                result.mTask.onCancelled();
                break;
            default:
                break;
            }
        }
    }

    private static class AsyncWorkerResult<Data> {
        final AsyncWorker mTask;
        final Data[] mData;

        AsyncWorkerResult(AsyncWorker task, Data... data) {
            mTask = task;
            mData = data;
        }
    }

    /**
     * Indicates the current status of the task. Each status will be set only
     * once during the lifetime of a task.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link AsyncWorker#onPostExecute} has finished.
         */
        FINISHED,
    }
}
