/*
 * Runs one HTTP GET for a fixed URL on an AsyncTask background thread and reports the outcome
 * through an OnResponse listener. doInBackground calls execute, which builds the request from the
 * URL and opens and configures the connection. On HTTP 200 it hands off to onResult, which reads
 * the body as UTF-8 text, pulls the result code out with Xpath, and builds an ObjectResponse using
 * the method name chosen in the constructor. The success and failure callbacks run on the
 * background thread. Only onCancelled comes through AsyncTask's own cancellation path.
 */
package com.android.incallui.agif.client;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.incallui.Log;
import com.android.incallui.agif.client.model.ObjectRequest;
import com.android.incallui.agif.client.model.ObjectResponse;
import com.android.incallui.log.InCallUILog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GalaxyRestClient extends AsyncTask<String, Integer, String> {

    /**
     * The callbacks get null when there was no body to parse: a bad URL, a connection or I/O
     * error, a non-200 status, or an empty body. They get the parsed response when the server
     * answered with a result code.
     */
    public static interface OnResponse {
        void onCancelled();
        void onResponseFailed(ObjectResponse response);
        void onResponseSuccess(ObjectResponse response);
    }

    /**
     * XPath expressions evaluated from the document node, so the root element must be named result
     * for either one to match.
     */
    public static class ResultKey {
        public static final String RESULT_CODE = "result/resultCode";
        public static final String RESULT_MESSAGE = "result/resultMsg";
    }

    /**
     * The codes are compared as strings against the resultCode text, and any value not listed here
     * takes onResult's generic failure branch.
     */
    public static class ResultValue {
        public static final String APP_NOT_FOUND = "0";
        public static final String SUCCESS = "1";
        public static final String SERVICE_ERROR = "2000"; // service error
        public static final String MANDATORY_PARAMETER_MISSING = "1000";
        public static final String REQUEST_PARSING_FAIL = "1001";
        public static final String HASH_VALUE_MISMATCH = "1102";
        public static final String REQUEST_TIME_MISMATCH = "1103";
    }

    static final String TAG = "AgifClient-GalaxyRestClient";
    /**
     * Milliseconds, used for both the connect and the read limit.
     */
    private static final int TIMEOUT = 15000;
    private static final int CONNECT_TIMEOUT = TIMEOUT;
    private static final int READ_TIMEOUT = TIMEOUT;
    private Context mContext;
    private OnResponse mOnResponse;
    private String mUrl;
    private String mMethod;

    /**
     * The first substring match, in the order below, picks the method name passed to
     * GalaxyResponseParser. A URL matching none of them leaves mMethod null.
     */
    public GalaxyRestClient(Context context, String url, OnResponse response) {
        mContext = context;
        mUrl = url;
        mOnResponse = response;
        if (mUrl.contains("getContentCategoryProductListEx.as")) {
            mMethod = "getContentCategoryProductListEx.as";
        } else if (mUrl.contains("getCNVasURL.as")) {
            mMethod = "getCNVasURL.as";
        } else if (mUrl.contains("stubDownloadEx.as")) {
            mMethod = "stubDownloadEx.as";
        }
    }

    private ObjectResponse createObjectResponse(String body) {
        return GalaxyResponseParser.createObjectResponseFromXml(body, mMethod);
    }

    /**
     * Returns true only when onResult sees the success code. Every other path calls
     * onResponseFailed exactly once, except cancellation, which returns false with no callback
     * here.
     */
    private boolean execute(OnResponse response) {
        boolean result = false;
        ObjectRequest request = onRequest();

        if (request == null) {
            Log.e(TAG, "Request is null!");
            response.onResponseFailed(null);
            return result;
        }

        // The whole URL string becomes the request body. Whether it is actually written depends on
        // hasBody.
        request.setBody(mUrl);

        HttpURLConnection http = null;

        try {
            http = (HttpURLConnection) request.getUrl().openConnection();
        } catch (IOException e) {
            Log.e(TAG, "execute Fail to open connection", e);
            response.onResponseFailed(null);
            return result;
        }

        InCallUILog.i(TAG, ">> Request " + request.getUrl().getPath() + " >>");
        Log.d(TAG, ">> Method " + request.getMethod() + " >>");
        Log.d(TAG, ">> Body " + request.getBody() + " >>");
        Log.d(TAG, ">> Host " + request.getUrl().getHost() + " >>");


        try {
            // The verb is forced to GET here, independent of the method stored on the request.
            http.setRequestMethod(ObjectRequest.HttpMethod.GET.toString());

            http.setConnectTimeout(CONNECT_TIMEOUT);
            http.setReadTimeout(READ_TIMEOUT);
            http.setDoInput(true);

            if (request.hasBody()) {
                sendStream(http, request.getBody());
            } else {
                http.connect();
            }

            // Checked after connecting but before reading the status, so a cancelled task skips
            // the response and its callbacks. The finally block still disconnects.
            if (isCancelled()) {
                return result;
            }

            Log.d(TAG, "<< Response : " + request.getUrl().getPath() + " <<");

            int code = http.getResponseCode();
            Log.d(TAG, "<< Http Code : " + code);

            if (HttpURLConnection.HTTP_OK == http.getResponseCode()) {
                result = onResult(http, response);
            } else {
                Log.w(TAG, "HTTP Response fail");
                response.onResponseFailed(null);
                result = false;
            }

        } catch (IOException e) {
            Log.e(TAG, "execute: Fail to connect", e);
            response.onResponseFailed(null);
        } finally {
            http.disconnect();
        }

        return result;
    }

    /**
     * A malformed URL is logged and turned into null, which onRequest and execute report as a
     * failure with a null response.
     */
    private URL getURI() {
        URL url = null;

        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Fail to get uri", e);
        }

        return url;
    }

    private ObjectRequest onRequest() {
        ObjectRequest req;
        URL url = getURI();

        if (url == null) {
            Log.w(TAG, "URL is null!");
            req = null;
        } else {
            req = new ObjectRequest(url);
            req.setMethod(ObjectRequest.HttpMethod.GET.toString());
        }

        return req;
    }

    /**
     * For example, the body <result><resultCode>1</resultCode></result> yields resultCode "1" and
     * the success callback. The response is parsed before branching so that failure callbacks also
     * receive it. A body without that element yields an empty string, and unparsable XML yields
     * null. Both of those land in the final else.
     */
    private boolean onResult(HttpURLConnection http, OnResponse response) {
        boolean result = true;
        String body = receiveTextStream(http);

        if (TextUtils.isEmpty(body)) {
            Log.w(TAG, "body is empty.");
            if (response != null) {
                response.onResponseFailed(null);
            }
            result = false;
        } else {
            String resultCode = Xpath.getResult(body, ResultKey.RESULT_CODE);
            String resultMsg = Xpath.getResult(body, ResultKey.RESULT_MESSAGE);

            Log.d(TAG, ResultKey.RESULT_CODE + " = " + resultCode);
            Log.d(TAG, ResultKey.RESULT_MESSAGE + " = " + resultMsg);

            ObjectResponse res = createObjectResponse(body);

            if (ResultValue.SUCCESS.equals(resultCode)) {
                if (response != null) {
                    response.onResponseSuccess(res);
                }
            } else if (ResultValue.APP_NOT_FOUND.equals(resultCode)) {
                Log.w(TAG, "app not found");
                if (response != null) {
                    response.onResponseFailed(res);
                }
                result = false;
            } else if (ResultValue.HASH_VALUE_MISMATCH.equals(resultCode)) {
                Log.w(TAG, "hash value mismatch");
                if (response != null) {
                    response.onResponseFailed(res);
                }
                result = false;
            } else if (ResultValue.MANDATORY_PARAMETER_MISSING.equals(resultCode)) {
                Log.w(TAG, "mandatory parameter missing");
                if (response != null) {
                    response.onResponseFailed(res);
                }
                result = false;
            } else if (ResultValue.SERVICE_ERROR.equals(resultCode)) {
                Log.w(TAG, "service error");
                if (response != null) {
                    response.onResponseFailed(res);
                }
                result = false;
            } else if (ResultValue.REQUEST_PARSING_FAIL.equals(resultCode)) {
                Log.w(TAG, "request parsing fail");
                if (response != null) {
                    response.onResponseFailed(res);
                }
                result = false;
            } else if (ResultValue.REQUEST_TIME_MISMATCH.equals(resultCode)) {
                Log.w(TAG, "request time mismatch");
                if (response != null) {
                    response.onResponseFailed(res);
                }
                result = false;
            } else {
                Log.w(TAG, "fail to...");
                if (response != null) {
                    response.onResponseFailed(res);
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns null when no stream can be obtained. If reading fails partway, body stays null, so
     * onResult treats the response as empty.
     */
    private String receiveTextStream(HttpURLConnection http) {
        InputStream inputStream = null;
        BufferedReader br = null;
        String body = null;

        try {
            // execute only calls this after a 200 check, but the error-stream branch still covers
            // other statuses.
            if (HttpURLConnection.HTTP_OK == http.getResponseCode()) {
                inputStream = http.getInputStream();
            } else {
                inputStream = http.getErrorStream();
            }

            if (inputStream == null) {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "receiveTextStream: Fail to receive text stream", e);
            return null;
        }

        try {
            br = new BufferedReader(new InputStreamReader(inputStream,
                    "UTF-8"));

            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line terminators, so "a\nb" is returned as "ab". That is harmless for
            // XML whose line breaks fall between tags.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            Log.d(TAG, "<< Body : " + sb.toString());

            body = sb.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "receiveTextStream: inputStream IOException.", e);
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, "receiveTextStream: reader IOException.", e);
                }
            }
        }

        return body;
    }

    /**
     * Write errors are only logged. execute still goes on to read the response code afterwards.
     */
    private void sendStream(HttpURLConnection http, String body) {
        OutputStream os = null;
        BufferedWriter writer = null;

        // Tags this thread's socket traffic so it is counted under that value in TrafficStats.
        TrafficStats.setThreadStatsTag(1512423);

        try {
            os = http.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "sendStream-outputStream: IOException", e);
            return;
        }

        try {
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException", e);
        } catch (IOException e) {
            Log.e(TAG, "sendStream-writer: IOException", e);
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "outputStream IOException");
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "writer IOException");
                }
            }
        }
    }


    @Override
    protected String doInBackground(String... params) {
        // The params are ignored and execute's boolean is discarded. Results reach the caller only
        // through the listener.
        execute(mOnResponse);
        return null;
    }

    @Override
    protected void onCancelled() {
        // Notifies the listener before AsyncTask's default handling runs.
        mOnResponse.onCancelled();
        super.onCancelled();
    }

}
