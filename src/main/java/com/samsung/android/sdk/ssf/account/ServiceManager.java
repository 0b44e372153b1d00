/*
 * Sends device-platform account requests that read policy, report keep-alive, push a message,
 * activate or deactivate, and switch services on or off. Each operation has an overload that
 * passes a null ConnectTimeout. Each operation throws IllegalArgumentException on null required
 * input and returns false with nothing queued when the client has no server URL. Otherwise it
 * builds the URL from getServer(), adds headers taken from the client, optionally applies the
 * timeout and adds a GsonRequest to the shared RequestManager queue. Results arrive asynchronously
 * at the SsfListener through an AccountResponseListener, so true only means the request was
 * queued.
 */
package com.samsung.android.sdk.ssf.account;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;
import com.samsung.android.sdk.ssf.account.io.AliveResponse;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;
import com.samsung.android.sdk.ssf.account.io.PushMessageRequest;
import com.samsung.android.sdk.ssf.account.io.PushMessageResponse;
import com.samsung.android.sdk.ssf.account.io.ServiceStatus;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;

import java.util.List;

public class ServiceManager {

    /**
     * These paths go through appendEncodedPath, so they are inserted as written, without further
     * escaping.
     */
    private static final String PATH_REQ_POLICY = "dp/v3/policy";
    private static final String PATH_REQ_ALIVE = "dp/v1/alive";
    private static final String PATH_SERVICE_ACTIVATE = "dp/v1/activate";
    private static final String PATH_SERVICE_DEACTIVATE = "dp/v1/deactivate";
    private static final String PATH_SERVICE_ON = "dp/v1/on";
    private static final String PATH_SERVICE_OFF = "dp/v1/off";
    private static final String PATH_SEND_MESSAGE = "/dp/v1/message";

    /**
     * Not instantiable; every operation is a static method.
     */
    private ServiceManager() {
    }

    public static boolean readPolicy(SsfClient apiMgr, int requestId, SsfListener listener) {
        return readPolicy(apiMgr, requestId, listener, null);
    }

    /**
     * Needs only an authorization header; the duid and tokens are neither checked nor sent on this
     * call.
     */
    public static boolean readPolicy(SsfClient apiMgr, int requestId, SsfListener listener,
            ConnectTimeout timeout) {
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listener =" + listener);
        }

        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader="
                    + apiMgr.getAuthHeader());
        }
        String server = apiMgr.getServer();

        if (null == server) {
            return false;
        }
        Uri.Builder builder = Uri.parse(server).buildUpon()
                .appendEncodedPath(PATH_REQ_POLICY);
        // Sales code and model number are optional: a null or empty value drops the parameter, so
        // with only model "X1" the URL ends in dp/v3/policy?mn=X1.
        if (!TextUtils.isEmpty(apiMgr.getSalesCode())) {
            builder.appendQueryParameter("csc", apiMgr.getSalesCode());
        }
        if (!TextUtils.isEmpty(apiMgr.getModelNumber())) {
            builder.appendQueryParameter("mn", apiMgr.getModelNumber());
        }
        String url = builder.build().toString();

        GsonRequest<PolicyResponse> request = new GsonRequest<PolicyResponse>(Request.Method.GET,
                url, PolicyResponse.class, requestId, new AccountResponseListener<PolicyResponse>(
                listener));

        request.addHeader("Authorization",
                apiMgr.getAuthHeader());
        request.addHeader("User-Agent",
                apiMgr.getUserAgent());

        // A null timeout leaves the request's own settings; otherwise timeout, retry count and
        // backoff multiplier all come from the ConnectTimeout.
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    public static boolean sendPushMessage(
            SsfClient apiMgr,
            String messageType,
            PushMessageRequest req,
            int requestId,
            SsfListener listener) {
        return sendPushMessage(apiMgr, messageType, req, requestId, listener, null);
    }

    /**
     * Only apiMgr and listener are validated; messageType, req and the client's duid and tokens
     * are used as they are. req becomes the JSON body of a POST.
     */
    public static boolean sendPushMessage(
            SsfClient apiMgr,
            String messageType,
            PushMessageRequest req,
            int requestId,
            SsfListener listener,
            ConnectTimeout timeout) {
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listner =" + listener);
        }

        String server = apiMgr.getServer();

        if (null == server) {
            return false;
        }
        Uri.Builder builder = Uri.parse(server).buildUpon().appendEncodedPath(PATH_SEND_MESSAGE);
        // messageType travels in the query string and is percent-encoded by appendQueryParameter.
        builder.appendQueryParameter("message_type", messageType);
        String url = builder.build().toString();

        GsonRequest<PushMessageResponse> request = new GsonRequest<PushMessageResponse>(
                Request.Method.POST,
                url,
                PushMessageResponse.class,
                requestId,
                new AccountResponseListener<PushMessageResponse>(listener));

        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token",
                apiMgr.getAccessToken());
        request.addHeader("Authorization",
                apiMgr.getAuthHeader());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String jsonInfo = gson.toJson(req);
        request.setBody(jsonInfo);

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    public static boolean updateActivate(SsfClient apiMgr, boolean sync, int requestId,
            SsfListener listener) {
        return updateActivate(apiMgr, sync, requestId, listener, null);
    }

    /**
     * The flag picks the endpoint: true posts to dp/v1/deactivate and false to dp/v1/activate. No
     * body is set, because the refresh token and duid travel in headers, which is why both must be
     * non-null.
     */
    public static boolean updateActivate(SsfClient apiMgr, boolean sync, int requestId,
            SsfListener listener, ConnectTimeout timeout) {
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listner =" + listener);
        }

        if (apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader="
                    + apiMgr.getRefreshToken()
                    + "DUID= " + apiMgr.getDuid());
        }
        String server = apiMgr.getServer();

        if (null == server) {
            return false;
        }
        Uri.Builder builder = Uri.parse(server).buildUpon();
        if (sync) {
            builder.appendEncodedPath(PATH_SERVICE_DEACTIVATE);
        } else {
            builder.appendEncodedPath(PATH_SERVICE_ACTIVATE);
        }
        String url = builder.build().toString();

        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST,
                url, Object.class, requestId, new AccountResponseListener<Object>(
                listener));

        // These headers match the login request in TokenManager, with JSON Content-Type and Accept
        // set even though this request carries no body.
        request.addHeader("User-Agent",
                apiMgr.getUserAgent());
        request.addHeader("Authorization",
                apiMgr.getAuthHeader());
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

    public static boolean updateAlive(SsfClient apiMgr, AliveReqInfo param, int requestId,
            SsfListener listener) {
        return updateAlive(apiMgr, param, requestId, listener, null);
    }

    /**
     * Requires the AliveReqInfo and an authorization header; the info is serialized to JSON as the
     * POST body and sent with a JSON content type.
     */
    public static boolean updateAlive(SsfClient apiMgr, AliveReqInfo params, int requestId,
            SsfListener listener, ConnectTimeout timeout) {
        if (apiMgr == null || params == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "params=" + params + "listener =" + listener);
        }

        if (apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader="
                    + apiMgr.getAuthHeader());
        }
        // Uses getServer(); no API server URL is consulted for this endpoint.
        String server = apiMgr.getServer();

        if (null == server) {
            return false;
        }
        String url = Uri.parse(server).buildUpon().appendEncodedPath(PATH_REQ_ALIVE).build()
                .toString();

        GsonRequest<AliveResponse> request = new GsonRequest<AliveResponse>(Request.Method.POST,
                url, AliveResponse.class, requestId, new AccountResponseListener<AliveResponse>(
                listener));

        request.addHeader("Authorization",
                apiMgr.getAuthHeader());
        request.addHeader("User-Agent",
                apiMgr.getUserAgent());
        request.addHeader("Content-Type",
                "application/json");

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        Gson gson = new Gson();
        String jsonInfo = gson.toJson(params);
        request.setBody(jsonInfo);

        RequestManager.getRequestQueue().add(request);

        return true;
    }

    public static boolean updateService(SsfClient apiMgr, List<Integer> serviceIds, boolean sync,
            int requestId, SsfListener listener) {
        return updateService(apiMgr, serviceIds, sync, requestId, listener, null);
    }

    /**
     * The flag picks the endpoint: true posts to dp/v1/on and false to dp/v1/off.
     */
    public static boolean updateService(SsfClient apiMgr, List<Integer> serviceIds, boolean sync,
            int requestId, SsfListener listener, ConnectTimeout timeout) {
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "listener =" + listener);
        }
        String server = apiMgr.getServer();

        if (null == server) {
            return false;
        }
        Uri.Builder builder = Uri.parse(server).buildUpon();
        if (sync) {
            builder.appendEncodedPath(PATH_SERVICE_ON);
        } else {
            builder.appendEncodedPath(PATH_SERVICE_OFF);
        }
        // A null or empty list sends no sid parameter. For ids [3, 7] the join gives "3,7", and
        // appendQueryParameter encodes the comma, so the URL ends in sid=3%2C7.
        if (serviceIds != null && !serviceIds.isEmpty()) {
            String commaseparatedString = TextUtils.join(",", serviceIds.toArray(new Integer[] {}));
            builder.appendQueryParameter("sid", commaseparatedString);
        }

        String url = builder.build().toString();

        GsonRequest<ServiceStatus> request = new GsonRequest<ServiceStatus>(Request.Method.POST,
                url, ServiceStatus.class, requestId, new AccountResponseListener<ServiceStatus>(
                listener));

        // Only the duid and access-token headers are sent, with no authorization header. Neither
        // value is checked for null before use, unlike in updateActivate.
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token",
                apiMgr.getAccessToken());

        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);

        return true;
    }
}
