/*
 * Downloads the file described by a DownloadRequest over HTTP GET with the shared HttpClient and
 * writes the body to the request's target directory and file name. download first logs the
 * resolved host address and sets 45-second connect and read timeouts on the request. On a 200
 * reply it unwraps gzip bodies before handing the stream to saveFile. A non-200 status or a
 * protocol or I/O error ends in false; those exceptions are printed rather than rethrown.
 */
package com.velroto.android.common.download;

import android.content.Context;
import android.text.TextUtils;

import com.velroto.android.common.http.NetUtils;
import com.velroto.android.common.io.IOUtils;
import com.velroto.android.common.util.Logger;
import com.velroto.download.DownloadManager;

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
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Fetches a DownloadRequest's URL with HttpClient into targetDir/fileName. Returns true only when the server
 * answers 200 and the whole body was copied.
 */
public class DownloadBiz {
    /**
     * Obtained from NetUtils in the constructor and reused for every download.
     */
    private HttpClient client;
    /**
     * Both timeouts are in milliseconds: 45 * 1000 = 45000 ms, that is 45 seconds.
     */
    public static final int SO_TIMEOUT = 45 * 1000;
    public static final int CONNECTION_TIMEOUT = 45 * 1000;

    public DownloadBiz(Context context) {
        client = NetUtils.getHttpClient(context);
    }

    public boolean download(DownloadManager.DownloadRequest request) {
        if (request == null) {
            return false;
        }
        Logger.i("VelrotoIVRCommon", "download file url=" + request.getUrl());
        // Only resolves and logs the host's address; the request does not use its result, and any
        // failure is swallowed inside.
        getHost(request.getUrl());
        HttpGet get = new HttpGet(request.getUrl());
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
        // These params are attached to this request alone, leaving the shared client's own
        // settings untouched.
        get.setParams(httpParameters);
        try {
            HttpResponse response = client.execute(get);// 获取响应对象
            int code = response.getStatusLine().getStatusCode();// 获取响应代码
            Logger.i("VelrotoIVRCommon", "server response status code=" + code);
            if (code == HttpStatus.SC_OK) {// 响应代码为200时正常
                InputStream is = null;
                try {
                    is = response.getEntity().getContent();// 获取响应流
                    Header header = response.getFirstHeader("Content-Encoding");
                    // A gzip Content-Encoding means the body is compressed, so the stream is
                    // wrapped to decompress on the fly and the saved file holds the decoded bytes.
                    // Other encodings are saved as received.
                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                        Logger.i("VelrotoIVRCommon", "gzip InputStream in get");
                        is = new GZIPInputStream(is);
                    }
                    // saveFile closes the stream itself; the finally below closes it again, and
                    // any exception from that second close is only printed.
                    return saveFile(is, request.getTargetDir(), request.getFileName());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Logger.e("VelrotoIVRCommon", "request error:" + code);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the target directory tree if it is missing, then copies the whole stream into
     * dstFile/fileName, replacing any existing file. Returns false for a null stream or an empty
     * name, or if opening or copying fails. Both streams are closed in finally.
     */
    private boolean saveFile(InputStream is, File dstFile, String fileName) {
        if (is == null || TextUtils.isEmpty(fileName)) {
            return false;
        }
        FileOutputStream fos = null;
        // A null dstFile skips directory creation, and new File(null, fileName) then treats
        // fileName as a path of its own.
        if (dstFile != null && !dstFile.exists()) {
            dstFile.mkdirs();
        }
        try {
            fos = new FileOutputStream(new File(dstFile, fileName));
            IOUtils.copy(is, fos);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }
        return false;
    }

    /**
     * Diagnostic only: resolves the URL's host with a DNS lookup and logs the first address it
     * gets. A malformed URL or a failed lookup is caught and printed.
     */
    private static void getHost(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            URL myUrl = new URL(url);
            String host = myUrl.getHost();
            InetAddress[] addresses = InetAddress.getAllByName(host); // all the
                                                                      // IP addresses
                                                                      // of this
                                                                      // host
            Logger.e("VelrotoIVRCommon", "is connecting the IP address = " + addresses[0].getHostAddress());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
