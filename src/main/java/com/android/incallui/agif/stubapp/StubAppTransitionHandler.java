/*
 * Downloads stub sticker packages in two stages. startStubAppDownload first runs a REST request
 * for the item's metadata. On success it turns the response into a StubAppInfo and starts a
 * DownloadTask that streams the file into the external cache directory. The running task for each
 * app ID sits in a concurrent map, which isDownloadingStubApp and stopStubAppDownload consult; the
 * metadata request is swapped for the file task when the response arrives. Received StubAppInfo
 * objects are kept, at most one per app ID, for signature lookups. The private on... helpers post
 * listener callbacks to a main-looper Handler.
 */
package com.android.incallui.agif.stubapp;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.agif.client.GalaxyAppsUrlBuilder;
import com.android.incallui.agif.client.GalaxyRestClient;
import com.android.incallui.agif.client.model.ObjectResponse;
import com.android.incallui.agif.stubapp.model.StubAppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubAppTransitionHandler {
    private static final String TAG = "AgifClient-StubAppTransitionHandler";
    private static final int TIMEOUT = 18000;
    /**
     * Volatile so that getInstance's double-checked locking publishes a fully constructed handler.
     */
    private static volatile StubAppTransitionHandler sInstance;
    private Context mContext;
    private Handler mHandler;
    /**
     * Holds the current stage for each app ID: first the metadata request, then the file download.
     * An entry is removed on a metadata failure, on stop, or when a task that was not cancelled
     * finishes.
     */
    private Map<String, AsyncTask> mRunningDownloadTaskList;
    /**
     * Copy-on-write, so the linear scans in getStubAppInfoByAppID can run while another thread
     * adds or removes entries.
     */
    private List<StubAppInfo> mStubAppInfoList;

    private StubAppTransitionHandler() {
        this.mContext = InCallApp.getInstance();
        // Bound to the main looper, so every runnable posted by the on... helpers runs on the UI
        // thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mStubAppInfoList = new CopyOnWriteArrayList<StubAppInfo>();
        this.mRunningDownloadTaskList = new ConcurrentHashMap<String, AsyncTask>();
    }

    public static StubAppTransitionHandler getInstance() {
        if (sInstance == null) {
            synchronized (StubAppTransitionHandler.class) {
                if (sInstance == null) {
                    sInstance = new StubAppTransitionHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Linear scan by app ID; a null ID returns null without scanning.
     */
    private StubAppInfo getStubAppInfoByAppID(String appID) {
        if (appID != null) {
            for (StubAppInfo stubAppInfo : this.mStubAppInfoList) {
                if (!appID.equals(stubAppInfo.getAppID())) continue;
                return stubAppInfo;
            }
            return null;
        }
        return null;
    }

    private void onComplete(final IDownloadListener downloadListener, final Uri outputFile, final boolean success) {
        Log.d(TAG, "onComplete: ");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onComplete(outputFile, success);
            }
        });
    }

    private void onException(final IDownloadListener downloadListener) {
        Log.d(TAG, "onException: ");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onException(null);
            }
        });
    }

    private void onPreDownload(final IDownloadListener downloadListener) {
        Log.d(TAG, "onPreDownload: ");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onPreDownload();
            }
        });
    }

    private void onPreDownloadFailed(final IDownloadListener downloadListener) {
        Log.d(TAG, "onPreDownloadFailed: ");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onPreDownloadFailed();
            }
        });
    }

    /**
     * Called once per chunk written, so a large file posts many runnables, each carrying the
     * running total.
     */
    private void onProgress(final IDownloadListener downloadListener, final long downloadedSize) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onProgress(downloadedSize);
            }
        });
    }

    private void onStartDownload(final IDownloadListener downloadListener, final StubAppInfo stubAppInfo) {
        Log.d(TAG, "onStartDownload: ");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onStartDownload(stubAppInfo);
            }
        });
    }

    private void onStop(final IDownloadListener downloadListener) {
        Log.d(TAG, "onPreDownloadFailed: ");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onStop();
            }
        });
    }

    private void onTimeOut(final IDownloadListener downloadListener) {
        Log.d(TAG, "onTimeOut: ");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onTimeOut();
            }
        });
    }

    /**
     * Uses the thread pool executor so file downloads run in parallel instead of queuing behind
     * other AsyncTasks on the default serial executor.
     */
    private AsyncTask<String, Long, Boolean> requestDownload(IDownloadListener downloadListener, StubAppInfo stubAppInfo) {
        return new DownloadTask(downloadListener, stubAppInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Returns null until a metadata response for this ID has been stored.
     */
    public String getSignatureByAppID(String appID) {
        StubAppInfo stubAppInfo = this.getStubAppInfoByAppID(appID);
        if (stubAppInfo == null) {
            return null;
        }
        return stubAppInfo.getSignature();
    }

    /**
     * True while either stage for the ID is registered, from startStubAppDownload until failure,
     * stop or completion.
     */
    public boolean isDownloadingStubApp(String appID) {
        if (this.mRunningDownloadTaskList.get(appID) != null) {
            return true;
        }
        return false;
    }

    public AsyncTask startStubAppDownload(final String appID, final IDownloadListener downloadListener) {
        // Posted before the metadata request starts, so the listener hears onPreDownload first.
        this.onPreDownload(downloadListener);
        String stickerDownloadUrl = GalaxyAppsUrlBuilder.getStickerDownload(appID, this.mContext);
        AsyncTask<String, Integer, String> asyncTask = new GalaxyRestClient(this.mContext, stickerDownloadUrl, new GalaxyRestClient.OnResponse() {

            @Override
            public void onCancelled() {
                downloadListener.onStop();
            }

            @Override
            public void onResponseFailed(ObjectResponse objectResponse) {
                // Removing the entry makes isDownloadingStubApp report false after a metadata
                // failure.
                StubAppTransitionHandler.this.onPreDownloadFailed(downloadListener);
                StubAppTransitionHandler.this.mRunningDownloadTaskList.remove(appID);
            }

            @Override
            public void onResponseSuccess(ObjectResponse objectResponse) {
                StubAppInfo stubAppInfo = StubAppInfo.createFromObjectResponse(objectResponse);
                // Starts the file stage at once; the new task then takes the map slot that held
                // this metadata request.
                AsyncTask downloadTask = StubAppTransitionHandler.this.requestDownload(downloadListener, stubAppInfo);
                Map map = StubAppTransitionHandler.this.mRunningDownloadTaskList;
                // Holding the map's monitor groups the task swap with replacing any StubAppInfo
                // that has the same app ID, which keeps at most one info per ID.
                synchronized (map) {
                    StubAppTransitionHandler.this.mRunningDownloadTaskList.remove(appID);
                    StubAppTransitionHandler.this.mRunningDownloadTaskList.put(appID, downloadTask);
                    StubAppInfo oldStubAppInfo = StubAppTransitionHandler.this.getStubAppInfoByAppID(stubAppInfo.getAppID());
                    if (oldStubAppInfo != null) {
                        StubAppTransitionHandler.this.mStubAppInfoList.remove(oldStubAppInfo);
                    }
                    StubAppTransitionHandler.this.mStubAppInfoList.add(stubAppInfo);
                    return;
                }
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // Registers the metadata stage so stopStubAppDownload can cancel it before the file stage
        // starts.
        this.mRunningDownloadTaskList.put(appID, asyncTask);
        return asyncTask;
    }

    /**
     * Returns false when nothing is registered for the ID or the task is already cancelled.
     * Otherwise it cancels with interruption and drops the entry, and the task's onCancelled then
     * posts onStop.
     */
    public boolean stopStubAppDownload(String appID) {
        AsyncTask asyncTask = this.mRunningDownloadTaskList.get(appID);
        if (asyncTask == null) {
            Log.e(TAG, "stopStubAppDownload: there's no download task for appID-" + appID);
            return false;
        }
        if (asyncTask.isCancelled()) {
            Log.e(TAG, "stopStubAppDownload: the download task is already canceled appID-" + appID);
            return false;
        }
        asyncTask.cancel(true);
        this.mRunningDownloadTaskList.remove(appID);
        Log.d(TAG, "stopStubAppDownload: downloadTask is canceled for appID-" + appID);
        return true;
    }

    private class DownloadTask
    extends AsyncTask<String, Long, Boolean> {
        private IDownloadListener mDownloadListener;
        private Uri mOutputFileUri;
        private StubAppInfo mStubAppInfo;

        public DownloadTask(IDownloadListener downloadListener, StubAppInfo stubAppInfo) {
            this.mStubAppInfo = stubAppInfo;
            this.mDownloadListener = downloadListener;
        }

        /**
         * Runs on a pool thread and returns true only after a 200 response has been fully copied
         * to the cache file; every other failure path reports to the listener itself.
         */
        protected Boolean doInBackground(String ... params) {
            try {
                String downloadUri = this.mStubAppInfo.getDownloadURI();
                String productId = this.mStubAppInfo.getProductID();
                HttpURLConnection connection = (HttpURLConnection) new URL(downloadUri).openConnection();
                // Both the connect and read timeouts are 18000 ms, i.e. 18 seconds each.
                connection.setConnectTimeout(18000);
                connection.setReadTimeout(TIMEOUT);
                connection.setUseCaches(false);
                // Tags the socket traffic from this thread so TrafficStats can attribute it.
                TrafficStats.setThreadStatsTag(1512423);
                Log.d("AgifClient-StubAppTransitionHandler", "DownloadTask: ResponseCode-" + connection.getResponseCode());
                if (connection.getResponseCode() == 200) {
                    // getExternalCacheDir returns null when shared storage is unavailable; the
                    // resulting exception is caught below and reported through onException.
                    String cachePath = StubAppTransitionHandler.this.mContext.getExternalCacheDir().getPath();
                    Log.d("AgifClient-StubAppTransitionHandler", "DownloadTask: cachePath-" + cachePath + " fileName-" + productId);
                    File cacheDir = new File(cachePath);
                    File file = new File(cacheDir, productId);
                    // Keeps the file inside the cache directory: a product ID such as "../x"
                    // resolves outside it. That raises an IOException, which ends in onException.
                    if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                        connection.disconnect();
                        throw new IOException("DownloadTask: invalid file name-" + productId);
                    }
                    // An existing file is deleted; the FileOutputStream below recreates it empty
                    // either way.
                    if (file.exists()) {
                        file.delete();
                    } else {
                        file.createNewFile();
                    }
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        InputStream inputStream = connection.getInputStream();
                        try {
                            byte[] buffer = new byte[1024];
                            long downloadedSize = 0;
                            // Posted once the response stream is open, before the first chunk is
                            // written.
                            StubAppTransitionHandler.this.onStartDownload(this.mDownloadListener, this.mStubAppInfo);
                            int n;
                            // Stops at end of stream or on cancellation. A cancelled loop leaves a
                            // partial file, but onPostExecute then skips its completion callback.
                            while ((n = inputStream.read(buffer)) > 0 && !this.isCancelled()) {
                                outputStream.write(buffer, 0, n);
                                Long[] progress = new Long[1];
                                // Progress is cumulative: chunks of 1024, 1024 and 300 bytes
                                // publish 1024, 2048 and 2348.
                                progress[0] = downloadedSize += (long) n;
                                this.publishProgress(progress);
                            }
                        } finally {
                            inputStream.close();
                        }
                    } finally {
                        connection.disconnect();
                        outputStream.close();
                    }
                    this.mOutputFileUri = Uri.fromFile(file);
                } else {
                    Log.e("AgifClient-StubAppTransitionHandler", "DownloadTask: conn is not valid.");
                    connection.disconnect();
                    // A non-200 response is reported here with a null Uri, so onPostExecute only
                    // needs to report success.
                    StubAppTransitionHandler.this.onComplete(this.mDownloadListener, null, false);
                    return false;
                }
                connection.disconnect();
            } catch (Exception exception) {
                Log.e("AgifClient-StubAppTransitionHandler", "DownloadTask: Exception occurred", exception);
                StubAppTransitionHandler.this.onException(this.mDownloadListener);
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread instead of onPostExecute when the task was cancelled, and posts
         * onStop.
         */
        protected void onCancelled() {
            StubAppTransitionHandler.this.onStop(this.mDownloadListener);
            super.onCancelled();
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The map entry is removed under the StubAppInfo's own app ID. Cancelled tasks are
            // skipped because stopStubAppDownload already removed them.
            if (!this.isCancelled()) {
                StubAppTransitionHandler.this.mRunningDownloadTaskList.remove(this.mStubAppInfo.getAppID());
                if (success.booleanValue()) {
                    StubAppTransitionHandler.this.onComplete(this.mDownloadListener, this.mOutputFileUri, success);
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread and forwards the running total from doInBackground.
         */
        protected void onProgressUpdate(Long ... values) {
            super.onProgressUpdate(values);
            long downloadedSize = values[0];
            StubAppTransitionHandler.this.onProgress(this.mDownloadListener, downloadedSize);
        }

        /**
         * A null listener is ignored, so the previous listener keeps receiving callbacks.
         */
        public void setDownloadListener(IDownloadListener downloadListener) {
            if (downloadListener != null) {
                this.mDownloadListener = downloadListener;
            }
        }
    }

}
