/*
 * Obtains and renews account tokens. It registers a user to get a refresh token, logs in with that
 * refresh token to get an access token, and can force a token to expire. The asynchronous methods
 * validate input, build a GsonRequest with headers from the SsfClient and add it to the shared
 * RequestManager queue, and the SsfListener gets the result. The InSync variants instead build a
 * private priority queue and attach a TokenResponseListener that holds a RequestFuture. They then
 * block on that future and stop the queue afterwards, returning the parsed response or throwing
 * ContactException when the reply is missing or not SUCCEEDED.
 */
package com.samsung.android.sdk.ssf.account;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.ExpireTokenParams;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.LoginResponse;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.CommonBasicNetwork;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.contact.server.ContactException;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class TokenManager {

    /**
     * Registration path, resolved against getServer() only.
     */
    private static final String PATH_UPDATE = "dp/v1/user";

    /**
     * Login path, resolved against the API server URL, falling back to getServer().
     */
    private static final String PATH_AUTH_LOGIN = "auth/v1/login";

    private TokenManager() {
    }

    public static boolean expireToken(SsfClient apiMgr,
            String tokenType, int requestId, SsfListener listener) {
        return expireToken(apiMgr, tokenType, requestId, listener, null);
    }

    /**
     * Posts to the debugtool force-expire endpoint, naming the token kind in the token_type query
     * parameter and putting the duid and the chosen token in the JSON body.
     */
    public static boolean expireToken(SsfClient apiMgr,
            String tokenType, int requestId,
            SsfListener listener, ConnectTimeout timeout) {

        if (apiMgr == null || listener == null || tokenType == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listener =" + listener + " type = " + tokenType);
        }

        String server = apiMgr.getServer();

        if (null == server) {
            return false;
        }

        String url = Uri.parse(server).buildUpon()
                .appendEncodedPath("debugtool/temp/token/force-expire")
                .appendQueryParameter("token_type", tokenType)
                .build().toString();

        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST,
                url, Object.class, requestId, new AccountResponseListener<Object>(
                listener));

        request.addHeader("User-Agent",
                apiMgr.getUserAgent());
        request.addHeader("Authorization",
                apiMgr.getAuthHeader());

        Gson gson = new Gson();
        String duid = apiMgr.getDuid();
        // "access_token" selects the access token; any other string, for example "refresh_token",
        // selects the refresh token, despite the variable's name.
        String refreshToken = "access_token".equals(tokenType) ? apiMgr.getAccessToken() : apiMgr
                .getRefreshToken();
        request.setBody(gson.toJson(new ExpireTokenParams(duid, refreshToken)));
        // The tag lets Volley cancel this request as a group through RequestQueue.cancelAll with
        // the same tag; no other request in this class is tagged.
        request.setTag("EsuRequestManager");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    public static boolean updateAccessToken(SsfClient apiMgr, int requestId,
            SsfListener listener) {
        return updateAccessToken(apiMgr, requestId, listener, null);
    }

    /**
     * Login exchange with no body: the refresh token and duid go in headers, and a LoginResponse
     * is expected back.
     */
    public static boolean updateAccessToken(SsfClient apiMgr, int requestId,
            SsfListener listener, ConnectTimeout timeout) {
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listener =" + listener);
        }

        // Both the refresh token and the duid are required, though the message prints only the
        // refresh token.
        if (apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null) {
            throw new IllegalArgumentException("Input shouldn't be null RefreshToken="
                    + apiMgr.getRefreshToken());
        }

        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader = "
                    + apiMgr.getAuthHeader());
        }
        // A null or empty API server URL falls back to getServer(). For example, "" from
        // getApiServerUrl() with a non-empty server sends the login to the server; only when both
        // are empty does it return false.
        String apiServerUrl = apiMgr.getApiServerUrl();
        if (TextUtils.isEmpty(apiServerUrl)) {
            apiServerUrl = apiMgr.getServer();
        }
        if (TextUtils.isEmpty(apiServerUrl)) {
            return false;
        }
        String url = Uri.parse(apiServerUrl).buildUpon()
                .appendEncodedPath(PATH_AUTH_LOGIN).build().toString();

        GsonRequest<LoginResponse> request = new GsonRequest<LoginResponse>(Request.Method.POST,
                url, LoginResponse.class, requestId, new AccountResponseListener<LoginResponse>(
                listener));

        request.addHeader("User-Agent",
                apiMgr.getUserAgent());
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type",
                "application/json");
        request.addHeader("Accept", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Refresh-Token",
                apiMgr.getRefreshToken());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    public static LoginResponse updateAccessTokenInSync(SsfClient apiMgr) throws ContactException {
        return updateAccessTokenInSync(apiMgr, null);
    }

    /**
     * Same request as updateAccessToken, but it blocks the calling thread and returns the
     * LoginResponse directly instead of notifying a listener.
     */
    public static LoginResponse updateAccessTokenInSync(SsfClient apiMgr, ConnectTimeout timeout)
            throws ContactException {
        if (apiMgr == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr);
        }

        if (apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null) {
            throw new IllegalArgumentException("Input shouldn't be null RefreshToken="
                    + apiMgr.getRefreshToken());
        }

        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader = "
                    + apiMgr.getAuthHeader());
        }
        String apiServerUrl = apiMgr.getApiServerUrl();
        if (TextUtils.isEmpty(apiServerUrl)) {
            apiServerUrl = apiMgr.getServer();
        }
        if (TextUtils.isEmpty(apiServerUrl)) {
            // With no usable URL it returns null rather than throwing, so callers must check for
            // null.
            return null;
        }
        String url = Uri.parse(apiServerUrl).buildUpon()
                .appendEncodedPath(PATH_AUTH_LOGIN).build().toString();

        // The future is handed only to TokenResponseListener, so future.get() below returns only
        // once that listener completes it.
        RequestFuture<LoginResponse> future = RequestFuture.newFuture();
        TokenResponseListener<LoginResponse> responseListener = new TokenResponseListener<LoginResponse>(
                future, LoginResponse.class);
        // -1 is passed because no caller request id exists on this path; the future, not an id,
        // links the reply back.
        GsonRequest<LoginResponse> request = new GsonRequest<LoginResponse>(Request.Method.POST,
                url, LoginResponse.class, -1, responseListener);

        request.addHeader("User-Agent",
                apiMgr.getUserAgent());
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type",
                "application/json");
        request.addHeader("Accept", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Refresh-Token",
                apiMgr.getRefreshToken());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        // Each call builds its own queue, separate from RequestManager.getRequestQueue(), and the
        // finally block stops it however the wait ends.
        RequestQueue queue = RequestManager.newPriorityRequestQueue(
                new CommonBasicNetwork(new HurlStack()), new DiskBasedCache(new File("")));
        queue.add(request);

        LoginResponse response = null;

        try {
            // get() has no time limit of its own; only the request's timeout and retries bound the
            // wait.
            response = future.get();
            // A null reply becomes a NETWORK_ERROR ContactException. A reply whose resultCode is
            // not SUCCEEDED is wrapped in a ContactException built from the response itself.
            if (response == null) {
                throw new ContactException(ResultCode.NETWORK_ERROR,
                        "Internal Sdk Error");
            }
            if (response.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(response);
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to code further up; the
            // method then returns null.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // The failure is printed and not rethrown, so response stays null and null is
            // returned.
            e.printStackTrace();
        } finally {
            queue.stop();
        }

        // Null here means the wait was interrupted or failed; server-side failures have already
        // thrown ContactException.
        return response;
    }

    public static boolean updateRefreshToken(SsfClient apiMgr, JoinReqInfo info, int requestId,
            SsfListener listener) {
        return updateRefreshToken(apiMgr, info, requestId, listener, null);
    }

    /**
     * Registration posts the JoinReqInfo as JSON with only Authorization and User-Agent headers.
     * It uses getServer() with no API-server fallback and sends no duid or token headers.
     */
    public static boolean updateRefreshToken(
            SsfClient apiMgr, JoinReqInfo info, int requestId,
            SsfListener listener, ConnectTimeout timeout) {

        if (apiMgr == null || info == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "info =" + info + "listener =" + listener);
        }
        String server = apiMgr.getServer();

        if (null == server) {
            return false;
        }
        String url = Uri.parse(server).buildUpon().appendEncodedPath(PATH_UPDATE).build()
                .toString();

        GsonRequest<JoinResponse> request = new GsonRequest<JoinResponse>(Request.Method.POST,
                url, JoinResponse.class, requestId, new AccountResponseListener<JoinResponse>(
                        listener));

        request.addHeader("Authorization",
                apiMgr.getAuthHeader());
        request.addHeader("User-Agent",
                apiMgr.getUserAgent());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String jsonInfo = gson.toJson(info);
        request.setBody(jsonInfo);

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    public static JoinResponse updateRefreshTokenInSync(SsfClient apiMgr,
            JoinReqInfo info) throws ContactException {
        return updateRefreshTokenInSync(apiMgr, info, null);
    }

    /**
     * Blocking form of updateRefreshToken, using the same private-queue and future pattern as
     * updateAccessTokenInSync.
     */
    public static JoinResponse updateRefreshTokenInSync(
            SsfClient apiMgr, JoinReqInfo info, ConnectTimeout timeout) throws ContactException {

        if (apiMgr == null || info == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "info =" + info);
        }
        String server = apiMgr.getServer();

        if (null == server) {
            // No server means null is returned, not false and not an exception.
            return null;
        }
        String url = Uri.parse(server).buildUpon().appendEncodedPath(PATH_UPDATE).build()
                .toString();

        RequestFuture<JoinResponse> future = RequestFuture.newFuture();
        TokenResponseListener<JoinResponse> responseListener = new TokenResponseListener<JoinResponse>(
                future, JoinResponse.class);
        // -1 again stands for no caller request id; the future carries the reply back.
        GsonRequest<JoinResponse> request = new GsonRequest<JoinResponse>(Request.Method.POST,
                url, JoinResponse.class, -1, responseListener);

        request.addHeader("Authorization",
                apiMgr.getAuthHeader());
        request.addHeader("User-Agent",
                apiMgr.getUserAgent());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String jsonInfo = gson.toJson(info);
        request.setBody(jsonInfo);

        // A fresh queue is built per call and stopped in the finally block below.
        RequestQueue queue = RequestManager.newPriorityRequestQueue(
                new CommonBasicNetwork(new HurlStack()), new DiskBasedCache(new File("")));
        queue.add(request);

        JoinResponse response = null;

        try {
            // The outcome rules are the same as for login. A null reply or a non-SUCCEEDED result
            // throws ContactException. An interrupt or execution failure is printed, and then null
            // is returned.
            response = future.get();
            if (response == null) {
                throw new ContactException(ResultCode.NETWORK_ERROR,
                        "Internal Sdk Error");
            }
            if (response.resultCode != ResultCode.SUCCEEDED) {
                throw new ContactException(response);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            queue.stop();
        }

        return response;
    }
}
