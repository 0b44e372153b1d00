/*
 * Keeps one process-wide download entry point that hands each request to a single Downloader built
 * from the application context. Callers get the instance with getInstance, fill a DownloadRequest
 * through its chained setters, and pass it to download, which returns whether the file was
 * written.
 */
package com.velroto.download;

import android.content.Context;

import java.io.File;

/**
 * 
 * @desc 下载类
 */
public class DownloadManager {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile DownloadManager instance;
    private Downloader downloader;
    private Context context;

    /**
     * Setters return the same request so url, directory and name can be chained; only those three
     * values are read by Downloader.
     */
    public static class DownloadRequest {
        private boolean enabled = true;
        private boolean checked = true;
        private int retries = 0;
        private String url;
        private File targetDir;
        private String fileName;

        public DownloadRequest setTargetDir(File targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public DownloadRequest setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getUrl() {
            return this.url;
        }

        public DownloadRequest setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public File getTargetDir() {
            return targetDir;
        }

        public String getFileName() {
            return fileName;
        }

    }

    private DownloadManager(Context ctx) {
        this.context = ctx.getApplicationContext();
        this.downloader = new Downloader(ctx.getApplicationContext());
    }

    /**
     * Only the context of the first call is used; later arguments are ignored.
     */
    public static DownloadManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(ctx);
                }
            }
        }
        return instance;
    }

    public boolean download(DownloadRequest request) {
        return this.downloader.download(request);
    }
}
