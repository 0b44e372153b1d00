/*
 * Callbacks for one stub app download, covering the pre-download phase, the start with its size,
 * progress, stop, timeout, failures and completion with the file Uri.
 */
package com.android.incallui.agif.stubapp;

import android.net.Uri;

import com.android.incallui.agif.stubapp.model.StubAppInfo;

public interface IDownloadListener {
    void onComplete(Uri uri, boolean success);
    
    void onException(Exception exception);
    
    void onPreDownload();
    
    void onPreDownloadFailed();
    
    void onProgress(long progress);
    
    void onStartDownload(StubAppInfo stubAppInfo);
    
    void onStop();
    
    void onTimeOut();
}
