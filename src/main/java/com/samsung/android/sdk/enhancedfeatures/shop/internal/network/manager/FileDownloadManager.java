/*
 * Downloads a URL into a given file over HttpURLConnection, copying 8 KB chunks and, when a
 * Handler is given, posting each change in whole-number percent. One shared instance comes from
 * getInstance, and getTempDownloadDirectory supplies the cache subfolder that InstallPanelTask
 * uses for temporary files. Any status other than 200 throws IOException before the body is read,
 * and the finally block disconnects the connection on success and on failure alike.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.InstallAsyncWorker;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.IoUtils;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a shop file (package zip, panel image, sticker) with a plain GET into a local file. The
 * call blocks; an interrupted thread stops the transfer with InterruptedException.
 */
public class FileDownloadManager {
    private static final String TAG = FileDownloadManager.class.getSimpleName();
    private static final String TEMP_DIR_NAME = "shop_download";
    private static final int BUFFER_SIZE = 8192;
    private static FileDownloadManager sInstance;

    public static synchronized FileDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadManager();
        }
        return sInstance;
    }

    /**
     * Returns the folder even when mkdirs fails, only logging it, so a later write into it can
     * fail with IOException.
     */
    public static File getTempDownloadDirectory(Context context) {
        File dir = new File(IoUtils.getCacheDirectory(context), TEMP_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            ShopLog.d("temp dir mkdir fail", TAG);
        }
        return dir;
    }

    public File downloadSync(String url, File outFile, Object token) throws IOException, InterruptedException {
        return downloadSync(null, url, outFile, token);
    }

    /**
     * With a handler, the progress in percent goes to it as a STATUS_DOWNLOADING message (arg1 =
     * percent, obj = token) each time it changes.
     */
    public File downloadSync(Handler handler, String url, File outFile, Object token)
            throws IOException, InterruptedException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed: HTTP " + status + " " + url);
            }
            // getContentLengthLong gives -1 when the server sends no length; the total > 0 check
            // below then skips progress messages entirely.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Thread.interrupted clears the flag as it reads it; the partly written file
                    // stays on disk, and the caller has to delete it.
                    if (Thread.interrupted()) {
                        throw new InterruptedException("download interrupted " + url);
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (handler != null && total > 0) {
                        // Example: done 4096 of total 10000 gives 40; the check below sends a
                        // message only when this whole percent differs from the last one sent.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.obtainMessage(InstallAsyncWorker.STATUS_DOWNLOADING, percent, 0, token).sendToTarget();
                        }
                    }
                }
            }
            return outFile;
        } finally {
            connection.disconnect();
        }
    }
}
