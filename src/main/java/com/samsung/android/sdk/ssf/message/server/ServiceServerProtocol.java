/*
 * Builds HTTP requests to the messaging service server and queues them. The requests look up chat
 * IDs for phone numbers (msisdn), look up phone numbers for chat IDs, fetch a key set, and read or
 * store public keys. Each method appends a path and query parameters to the client's API server
 * URL and wraps it in a GsonRequest with a TOKEN_REQ_* code. It then adds Duid, Access-token and
 * Content-Type headers from the client and puts the request on the shared RequestManager queue.
 * Nothing is returned; results arrive later at the ServiceServerResponseListener, which switches
 * on the same token code to decode the body.
 */
package com.samsung.android.sdk.ssf.message.server;

import android.net.Uri;

import com.android.volley.Request;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.message.io.GetDuidRequest;
import com.samsung.android.sdk.ssf.message.io.GetDuidResponse;
import com.samsung.android.sdk.ssf.message.io.GetMsisdnRequest;
import com.samsung.android.sdk.ssf.message.io.GetMsisdnResponse;
import com.samsung.android.sdk.ssf.message.io.GetPublicKeyResp;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.util.ArrayList;

public class ServiceServerProtocol {
    /**
     * Each request code travels with its GsonRequest and comes back as reqWhat in
     * ServiceServerResponseListener, so changing a value here changes which branch decodes the
     * response; TOKEN_REQ_GET_KEY is package-private, unlike the others.
     */
    public static final int TOKEN_REQ_GET_DUID = 1;
    public static final int TOKEN_REQ_GET_MSISDN = 2;
    static final int TOKEN_REQ_GET_KEY = 3;
    public static final int TOKEN_REQ_SET_PUBLIC_KEY = 4;
    public static final int TOKEN_REQ_GET_PUBLIC_KEY = 5;

    private static final String TAG = ServiceServerProtocol.class.getSimpleName();

    /**
     * These relative paths go through appendEncodedPath, so they are inserted as written and must
     * already be URL-safe.
     */
    private static final String PATH_GET_DUID = "fmsg/v2/contact/chatid";
    private static final String PATH_REQUEST_MSISDN = "fmsg/v2/contact/msisdn";
    private static final String PATH_PUBLIC_KEY = "fmsg/v1/version/publickey";
    private static final String PATH_KEY = "fmsg/v2/version/key";

    private static final String KEY_SVCID = "svcid";
    private static final String KEY_CHATID = "chatid";

    /**
     * Posts a list of phone numbers and asks for their chat IDs. It throws
     * IllegalArgumentException for a null client, for a client whose validateInstance() returns
     * true, or for a null or empty list; a null element would fail at startsWith.
     */
    public static void getChatId(SsfClient client, String appId, ArrayList<String> msisdnList,
            ServiceServerResponseListener listener, Object tag) {
        if (client == null || client.validateInstance()) {
            throw new IllegalArgumentException("Invalid client.");
        } else if (msisdnList == null || msisdnList.size() == 0) {
            throw new IllegalArgumentException("Invalid msisdnList.");
        }

        Uri uri = Uri.parse(client.getApiServerUrl()).buildUpon().
                appendEncodedPath(PATH_GET_DUID).
                appendQueryParameter("appid", appId).
                build();

        String url = uri.toString();

        MessageLog.d("getChatid. url: " + url, TAG);

        GsonRequest<GetDuidResponse> jsonObjReq = new GsonRequest<GetDuidResponse>(Request.Method.POST,
                url, GetDuidResponse.class, TOKEN_REQ_GET_DUID, listener, tag);

        GetDuidRequest request = new GetDuidRequest();
        for(String msisdn : msisdnList) {
            MessageLog.d("getChatid. msisdn : " + msisdn, TAG);
            // Only a leading plus triggers the strip, but replace then removes every '+' in the
            // string; for example "+123" is sent as "123", while "12+3" is sent unchanged.
            if (msisdn.startsWith("+")) {
                msisdn = msisdn.replace("+", "");
            }
            request.add(msisdn);
        }

        // The body is set only after the loop, so the request carries every number in the order
        // given.
        jsonObjReq.setBody(request);

        jsonObjReq.addHeader("Duid", client.getDuid());
        jsonObjReq.addHeader("Content-Type", "application/json");
        jsonObjReq.addHeader("Access-token", client.getAccessToken());

        // Only the two lookups set this timeout of 15 * 1000 (15000); the key requests keep
        // GsonRequest's default.
        jsonObjReq.setTimeout(15 * 1000);
        MessageLog.d(jsonObjReq.toString(), TAG);
        // Queuing is the last step, because the queue may hand the request to its dispatcher right
        // away, so headers and body have to be in place first.
        RequestManager.getRequestQueue().add(jsonObjReq);
    }

    /**
     * Posts chat IDs and asks for their phone numbers, with the same argument checks and headers
     * as getChatId; the list is handed to the request object as given, with no per-item
     * processing.
     */
    public static void getMsisdn(SsfClient client, String appId, ArrayList<Long> chatidList,
            ServiceServerResponseListener listener, Object tag) {

        if (client == null || client.validateInstance()) {
            throw new IllegalArgumentException("Invalid client.");
        } else if (chatidList == null || chatidList.size() == 0) {
            throw new IllegalArgumentException("Invalid chatidList.");
        }

        Uri uri = Uri.parse(client.getApiServerUrl()).buildUpon().
                appendEncodedPath(PATH_REQUEST_MSISDN).
                appendQueryParameter("appid", appId).
                build();

        String url = uri.toString();

        GsonRequest<GetMsisdnResponse> jsonObjReq = new GsonRequest<>(Request.Method.POST,
                url, GetMsisdnResponse.class, TOKEN_REQ_GET_MSISDN, listener, tag);

        GetMsisdnRequest request = new GetMsisdnRequest();
        request.setChatidList(chatidList);

        jsonObjReq.setBody(request);

        jsonObjReq.addHeader("Duid", client.getDuid());
        jsonObjReq.addHeader("Access-token", client.getAccessToken());
        jsonObjReq.addHeader("Content-Type", "application/json");

        jsonObjReq.setTimeout(15 * 1000);
        MessageLog.d(jsonObjReq.toString(), TAG);
        RequestManager.getRequestQueue().add(jsonObjReq);
    }

    /**
     * Fetches a KeySet with a GET and no body. There are no argument checks, so a null client
     * fails with NullPointerException at its first use.
     */
    public static void sendGetKeyRequest(SsfClient client, String appId, ServiceServerResponseListener listener, Object tag) {
        Uri uri = Uri.parse(client.getApiServerUrl()).buildUpon().
                appendEncodedPath(PATH_KEY).
                appendQueryParameter("appid", appId).
                build();

        String url = uri.toString();

        GsonRequest<KeySet> jsonObjReq = new GsonRequest<KeySet>(Request.Method.GET,
                url, KeySet.class, TOKEN_REQ_GET_KEY, listener, tag);

        jsonObjReq.addHeader("Duid", client.getDuid());
        jsonObjReq.addHeader("Access-token", client.getAccessToken());
        jsonObjReq.addHeader("Content-Type", "application/json");

        MessageLog.d(jsonObjReq.toString(), TAG);
        RequestManager.getRequestQueue().add(jsonObjReq);
    }

    /**
     * Reads public keys for several chat IDs in one GET by joining the IDs with commas into a
     * single chatid value. For example, [12, 34] builds "12,34," and the substring drops the
     * trailing comma to give "12,34". An empty list makes substring(0, -1) throw
     * StringIndexOutOfBoundsException, and a null list fails in the loop.
     */
    public static void sendGetPublicKeyRequest(SsfClient client, int svcId, ArrayList<Long> chatids, ServiceServerResponseListener listener, Object tag) {
        StringBuilder chatidsBuilder = new StringBuilder();
        for (Long chatid : chatids) {
            chatidsBuilder.append(chatid).append(",");
        }
        String chatidsStr = chatidsBuilder.substring(0, chatidsBuilder.length() - 1);

        // requester_id is System.nanoTime() at call time, so it differs between calls made at
        // different moments; chatidsStr follows as the chatid parameter.
        Uri.Builder builder = Uri.parse(client.getApiServerUrl()).buildUpon().
                appendEncodedPath(PATH_PUBLIC_KEY).
                appendQueryParameter("requester_id", String.valueOf(System.nanoTime())).
                appendQueryParameter(KEY_CHATID, chatidsStr);

        // A negative svcId leaves out the svcid parameter; zero and above are sent, so 0 gives
        // svcid=0.
        if (svcId > -1) {
            builder.appendQueryParameter(KEY_SVCID, String.valueOf(svcId));
        }

        String url = builder.build().toString();

        // The response type is an array, so Gson expects a JSON array and the listener receives a
        // GetPublicKeyResp[].
        GsonRequest<GetPublicKeyResp[]> jsonObjReq = new GsonRequest<>(Request.Method.GET,
                url, GetPublicKeyResp[].class, TOKEN_REQ_GET_PUBLIC_KEY, listener);

        jsonObjReq.addHeader("Duid", client.getDuid());
        jsonObjReq.addHeader("Access-token", client.getAccessToken());
        jsonObjReq.addHeader("Content-Type", "application/json");

        MessageLog.d(jsonObjReq.toString(), TAG);
        RequestManager.getRequestQueue().add(jsonObjReq);
    }

    /**
     * Uploads publicKeySet with a POST to the same path used for reading keys. What sets it apart
     * from sendGetPublicKeyRequest is the method, the body and the absence of a chatid parameter.
     */
    public static void sendSetPublicKeyRequest(SsfClient client, int svcId, PublicKeySet publicKeySet, ServiceServerResponseListener listener, Object tag) {
        Uri.Builder builder = Uri.parse(client.getApiServerUrl()).buildUpon().
                appendEncodedPath(PATH_PUBLIC_KEY).
                appendQueryParameter("requester_id", String.valueOf(System.nanoTime()));

        if (svcId > -1) {
            builder.appendQueryParameter(KEY_SVCID, String.valueOf(svcId));
        }

        String url = builder.build().toString();

        // PublicKeySet.class is the declared response type, but the listener's
        // TOKEN_REQ_SET_PUBLIC_KEY branch ignores the decoded object and reports only the status.
        GsonRequest<PublicKeySet> jsonObjReq = new GsonRequest<PublicKeySet>(Request.Method.POST,
                url, PublicKeySet.class, TOKEN_REQ_SET_PUBLIC_KEY, listener);

        jsonObjReq.setBody(publicKeySet);

        jsonObjReq.addHeader("Duid", client.getDuid());
        jsonObjReq.addHeader("Access-token", client.getAccessToken());
        jsonObjReq.addHeader("Content-Type", "application/json");

        MessageLog.d(jsonObjReq.toString(), TAG);
        RequestManager.getRequestQueue().add(jsonObjReq);
    }
}
