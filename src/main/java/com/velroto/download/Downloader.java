/*
 * Fetches one URL with an HTTP GET and streams the body into a file, unwrapping gzip when the
 * server says so. download builds the request with its own 45-second timeouts, checks for status
 * 200, and passes the stream to writeToFile, which creates the target directory and copies the
 * bytes. Every failure is printed and reported as false rather than thrown.
 */
package com.velroto.download;

import android.content.Context;
import android.text.TextUtils;

import com.velroto.http.HttpUtil;
import com.velroto.ivr.io.IoUtils2;
import com.velroto.ivr.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Downloader {
    private HttpClient httpClient = null;

    /**
     * Builds a separate client through HttpUtil.createClient instead of the shared one from
     * getClient, so downloads use their own connection pool.
     */
    public Downloader(Context context) {
        httpClient = HttpUtil.createClient(context);
    }

    /**
     * Logs only the first resolved address; a malformed URL or unknown host is printed and ignored
     * so the download still proceeds.
     */
    private static void logConnectedHost(String urlString) {
        try {
            if (!TextUtils.isEmpty(urlString)) {
                InetAddress[] addresses = InetAddress.getAllByName(new URL(urlString).getHost());
                Logger.errorMessage("VelrotoIVRCommon", "is connecting the IP address = " + addresses[0].getHostAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes both streams in finally, including the input stream it was given, so the caller's own
     * close afterwards is a second close on an already closed stream.
     */
    private boolean writeToFile(InputStream is, File dir, String fileName) {
        if ((is == null) || (TextUtils.isEmpty(fileName))) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            // When dir is null the file name alone forms the path.
            if ((dir != null) && (!dir.exists())) {
                dir.mkdirs();
            }
            fos = new FileOutputStream(new File(dir, fileName));
            IoUtils2.copyStream(is, fos);
            return true;
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            IoUtils2.close(is);
            IoUtils2.close(fos);
        }
        return false;
    }

    public boolean download(DownloadManager.DownloadRequest req) {
        if (req == null) {
            return false;
        }
        Logger.info("VelrotoIVRCommon", "download file url=" + req.getUrl());
        logConnectedHost(req.getUrl());
        HttpGet httpg;
        try {
            httpg = new HttpGet(req.getUrl());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 45000);
        HttpConnectionParams.setSoTimeout(params, 45000);
        httpg.setParams(params);
        try {
            HttpResponse response = httpClient.execute(httpg);
            int statusCode = response.getStatusLine().getStatusCode();
            Logger.info("VelrotoIVRCommon", "server response status code=" + statusCode);
            // Any other code, including 206 or 304, counts as failure; abort releases the
            // connection without reading the body.
            if (statusCode != 200) {
                Logger.errorMessage("VelrotoIVRCommon", "request error:" + statusCode);
                httpg.abort();
                return false;
            }
            boolean writeSuc = false;
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
                Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
                // The header check ignores case, so Content-Encoding: GZIP is unwrapped too.
                if ((contentEncodingHeader != null) && (contentEncodingHeader.getValue().equalsIgnoreCase("gzip"))) {
                    Logger.info("VelrotoIVRCommon", "gzip InputStream in get");
                    is = new GZIPInputStream(is);
                }
                // True only when the whole body was copied; a decompression or write error inside
                // the copy yields false.
                writeSuc = writeToFile(is, req.getTargetDir(), req.getFileName());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return writeSuc;
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        return false;
    }
}
