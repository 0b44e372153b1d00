/*
 * Issues HTTP GET requests through one lazily built, thread-safe Apache HttpClient and returns the
 * body as text. request takes its client from getClient, which creates it once with createClient,
 * then adds per-request timeouts and headers, decodes gzip, reads the body as UTF-8 and hands it
 * to the optional callback. createClient sets the pool limits and picks its default timeouts from
 * isWifiConnected; isNetworkAvailable is a separate check on the active network.
 */
package com.velroto.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velroto.ivr.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {
    /**
     * Volatile so getClient's double-checked locking publishes a fully built client; it stays null
     * while createClient returns null, so a later call with a context tries again.
     */
    private static volatile HttpClient client;

    /**
     * request calls onContent with the body first and then onHeaders with every response header,
     * only for status 200.
     */
    public static interface Callback {
        public void onHeaders(Header[] headers);

        public void onContent(String content);
    }

    private HttpUtil() {
    }

    /**
     * Returns null for a null request, a missing response or any status other than 200;
     * IOException from execute propagates to the caller.
     */
    public static String request(HttpRequest vo) throws IOException {
        if (vo == null) {
            return null;
        }
        String content = null;
        HttpClient client = getClient(vo.context);

        Logger.info("VelrotoIVRCommon", "get reqVo url=" + vo.url);
        HttpResponse response = null;
        HttpGet httpg = new HttpGet(vo.url);

        BasicHttpParams params = new BasicHttpParams();
        // Zero or negative timeouts leave the client defaults of 20 or 15 seconds set in
        // createClient.
        if (vo.connectTimeout > 0) {
            HttpConnectionParams.setConnectionTimeout(params, vo.connectTimeout);
        }
        if (vo.soTimeout > 0) {
            HttpConnectionParams.setSoTimeout(params, vo.soTimeout);
        }
        httpg.setParams(params);

        // Set before the caller's headers, so a caller entry named Accept-Encoding replaces this
        // one, since setHeader overwrites a header of the same name.
        httpg.setHeader("Accept-Encoding", "gzip");

        if ((vo.headers != null) && (vo.headers.size() > 0)) {
            for (Map.Entry<String, String> header : vo.headers.entrySet()) {
                httpg.setHeader(header.getKey(), header.getValue());
            }
        }

        response = client.execute(httpg);

        if (null == response) {
            Logger.errorMessage("VelrotoIVRCommon", " Server no response ");
            return null;
        }
        int statusCode = response.getStatusLine().getStatusCode();
        Logger.info("VelrotoIVRCommon", "server response status code=" + statusCode);
        if (statusCode != 200) {
            Logger.errorMessage("VelrotoIVRCommon", "request error:" + statusCode);
            // Consuming the entity releases the pooled connection before returning null.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            return null;
        }
        InputStream is = null;
        try {
            is = response.getEntity().getContent();
            Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
            if ((contentEncodingHeader != null) && (contentEncodingHeader.getValue().equalsIgnoreCase("gzip"))) {
                Logger.info("VelrotoIVRCommon", "gzip InputStream in get");
                is = new GZIPInputStream(is);
            }
            // Line breaks are dropped, so a body of "a", newline, "b" comes back as "ab".
            content = readStream(is);
            if (vo.callback != null) {
                vo.callback.onContent(content);
                vo.callback.onHeaders(response.getAllHeaders());
            }
            Logger.info("VelrotoIVRCommon", content);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Decodes as UTF-8 whatever charset the server declares; a read error is printed and the text
     * read so far is returned.
     */
    private static String readStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    protected static HttpClient getClient(Context context) {
        if (client == null) {
            synchronized (HttpUtil.class) {
                if (client == null) {
                    client = createClient(context);
                }
            }
        }
        return client;
    }

    /**
     * Returns null for a null context. The pool waits up to 20 seconds for a free connection and
     * allows 200 connections in total, 20 per route.
     */
    public static HttpClient createClient(Context context) {
        if (context == null) {
            return null;
        }
        HttpClient client = null;
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUserAgent(params, System.getProperty("http.agent"));
        ConnManagerParams.setTimeout(params, 20000L);
        ConnManagerParams.setMaxTotalConnections(params, 200);

        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);

        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

        // Chosen once at creation: 20 seconds on Wi-Fi, 15 seconds otherwise, used for both
        // connect and read; the shared client keeps this value even when the network changes
        // later.
        int connectionTimeOut = 20000;
        if (!isWifiConnected(context)) {
            connectionTimeOut = 15000;
        }

        HttpConnectionParams.setConnectionTimeout(params, connectionTimeOut);
        HttpConnectionParams.setSoTimeout(params, connectionTimeOut);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the http and https schemes are registered, with 80 and 443 as their default ports.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        client = new DefaultHttpClient(cm, params);
        return client;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        // The string is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        // 1 is ConnectivityManager.TYPE_WIFI
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
        // Also true while Wi-Fi is still connecting.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Checks only that the active network reports itself available, which does not require it to
     * be connected; no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            Logger.errorMessage("VelrotoIVRCommon", "context is null");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.isAvailable())) {
            return true;
        }
        return false;
    }
}
