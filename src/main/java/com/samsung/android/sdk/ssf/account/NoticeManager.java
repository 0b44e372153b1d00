/*
 * Builds and queues the notice-list GET request for the account service. The SsfClient supplies
 * the API server URL and the credential headers, NoticeReqInfo supplies both the query values and
 * a JSON body, and the result reaches the SsfListener through an AccountResponseListener once the
 * shared RequestManager queue runs the request.
 */
package com.samsung.android.sdk.ssf.account;

import android.net.Uri;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.NoticeReqInfo;
import com.samsung.android.sdk.ssf.account.io.NoticeResponse;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;

public class NoticeManager {

    /**
     * Relative path appended to getApiServerUrl(), not to getServer().
     */
    private static final String PATH_NOTICE = "tnc/v1/noticelist";

    /**
     * Passes a null ConnectTimeout, so the request keeps the timing it was constructed with.
     */
    public static boolean noticelist(SsfClient apiMgr, NoticeReqInfo info, int requestId,
            SsfListener listener) {
        return noticelist(apiMgr, info, requestId, listener, null);
    }

    public static boolean noticelist(SsfClient apiMgr, NoticeReqInfo info, int requestId,
            SsfListener listener, ConnectTimeout timeout) {
        // Null arguments or credentials throw, but a missing API server URL only returns false and
        // queues nothing.
        if (apiMgr == null || info == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr
                    + "info =" + info + "listener =" + listener);
        }

        if (apiMgr.getDuid() == null || apiMgr.getAccessToken() == null) {
            throw new IllegalArgumentException("Input shouldn't be null duid=" + apiMgr.getDuid()
                    + " AccessToken= " + apiMgr.getAccessToken());
        }
        String apiServerUrl = apiMgr.getApiServerUrl();
        if (null == apiServerUrl) {
            return false;
        }
        // appendQueryParameter percent-encodes each value, so a lang of "en US" is sent as
        // lang=en%20US.
        String url = Uri.parse(apiServerUrl).buildUpon()
                .appendEncodedPath(PATH_NOTICE)
                .appendQueryParameter("appid", info.getAppid())
                .appendQueryParameter("pv", info.getPv())
                .appendQueryParameter("lang", info.getLang())
                .appendQueryParameter("country", info.getCountry())
                .build().toString();

        GsonRequest<NoticeResponse> request = new GsonRequest<NoticeResponse>(Request.Method.GET,
                url, NoticeResponse.class, requestId, new AccountResponseListener<NoticeResponse>(
                listener));

        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token",
                apiMgr.getAccessToken());
        request.addHeader("Authorization",
                apiMgr.getAuthHeader());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
                    timeout.getBackoffMult());
        }
        // The same NoticeReqInfo that fills the query string is also serialized to JSON and set as
        // the body.
        Gson gson = new Gson();
        String jsonInfo = gson.toJson(info);
        request.setBody(jsonInfo);

        // Queuing is asynchronous: true only means the request was added, not that the server
        // answered.
        RequestManager.getRequestQueue().add(request);

        return true;
    }

}
