/*
 * Turns the outcomes of the requests queued by ServiceServerProtocol into SsfResult values and
 * typed payloads for an SsfListener. onError sorts a Volley failure into a result code and copies
 * the HTTP status. For a 400 whose JSON body names a bad access token, it also copies the server's
 * error code and message, and it always reports a null payload. onResponse switches on the request
 * code carried back as reqWhat, casts the decoded body to the type that request asked for, filters
 * or converts it, and forwards it with a result holding only the HTTP status. Callbacks go to
 * mSsfListener, inherited from ResponseListener.
 */
package com.samsung.android.sdk.ssf.message.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.message.io.GetDuidResponse;
import com.samsung.android.sdk.ssf.message.io.GetMsisdnResponse;
import com.samsung.android.sdk.ssf.message.io.GetPublicKeyResp;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;
import com.samsung.android.sdk.ssf.message.io.ServiceServerError;
import com.samsung.android.sdk.ssf.message.io.User;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ServiceServerResponseListener extends ResponseListener {

    private static final String TAG = ServiceServerResponseListener.class.getSimpleName();

    /**
     * The SsfListener is passed to ResponseListener; the callbacks below go through the
     * mSsfListener field inherited from it.
     */
    public ServiceServerResponseListener(SsfListener listener) {
        super(listener);
    }

    @Override
    public void onError(int reqWhat, VolleyError error, Object userParam) {
        MessageLog.i("onError. reqWhat: " + reqWhat, TAG);
        // This stays null when error is null, so the listener then gets a null SsfResult instead
        // of a result with a code.
        SsfResult ssfResult = null;

        if(error == null) {
            MessageLog.e("onError. Invalid error.", TAG);
        } else {
            MessageLog.e("onError. error.cause: " + error.getCause(), TAG);
            ssfResult = new SsfResult();

            // Order matters: Volley's NoConnectionError is a subclass of NetworkError, so it must
            // be tested before the NetworkError branch to map to NETWORK_NO_CONNECTION. Cancel,
            // timeout and no-connection errors never read the response, so their httpStatusCode is
            // not set.
            if(error instanceof CancelError) {
                // Cancelled requests keep the default result code.
            } else if(error instanceof TimeoutError) {
                ssfResult.resultCode = ResultCode.NETWORK_TIMEOUT;
            } else if(error instanceof NoConnectionError || error instanceof SocketError) {
                ssfResult.resultCode = ResultCode.NETWORK_NO_CONNECTION;
            } else {
                // Errors that are neither NetworkError nor ServerError, such as Volley's
                // AuthFailureError or ParseError, keep the default result code but still go
                // through the status and body handling below.
                if(error instanceof NetworkError) {
                    ssfResult.resultCode = ResultCode.NETWORK_ERROR;
                } else if(error instanceof ServerError) {
                    ssfResult.resultCode = ResultCode.SERVER_ERROR;
                }

                NetworkResponse response = error.networkResponse;
                if(response == null) {
                    MessageLog.e("onError. Invalid networkResponse.", TAG);
                } else {
                    ssfResult.httpStatusCode = response.statusCode;

                    String responseData = null;
                    if (response.data != null) {
                        // The body is decoded with the platform default charset; a missing body
                        // leaves responseData null, which TextUtils.isEmpty treats as empty, so no
                        // parse is tried.
                        responseData = new String(response.data);
                    }

                    MessageLog.e("onError. responseData: " + responseData, TAG);

                    Gson gson = new Gson();
                    ServiceServerError serviceServerError = null;
                    if (!TextUtils.isEmpty(responseData)) {
                        // A body that Gson cannot parse as ServiceServerError is ignored;
                        // serviceServerError stays null and only the status code is reported.
                        try {
                            serviceServerError = gson.fromJson(responseData, ServiceServerError.class);
                        } catch (Exception e) {
                        }
                    }

                    // Only status 400 gets further inspection; any other status keeps the code
                    // chosen above. A 400 counts as a bad token if either check matches: an rcode
                    // of 4000400112 with any message, or any rcode with rmsg exactly "Invalid
                    // access_token.".
                    switch(ssfResult.httpStatusCode) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            // Expired or invalid access token
                            if (serviceServerError != null && (serviceServerError.rcode == 4000400112L ||
                                    TextUtils.equals(serviceServerError.rmsg, "Invalid access_token."))) {
                                ssfResult.resultCode = ResultCode.SERVER_BAD_ACCESS_TOKEN;
                                ssfResult.serverErrorCode = serviceServerError.rcode;
                                ssfResult.serverErrorMsg = serviceServerError.rmsg;
                            }

                            break;
                        default:
                            break;
                    }
                }
            }
        }

        MessageLog.e("onError. result: " + ssfResult, TAG);
        // The payload is always null on failure; reqWhat and userParam are passed through so the
        // caller can match the error to its request.
        mSsfListener.onResponse(reqWhat, null, ssfResult, userParam);
    }

    @Override
    public void onResponse(int reqWhat, Object responseObj, int statusCode, Object userParam) {
        MessageLog.i("onResponse. reqWhat: " + reqWhat + ", httpStatusCode: " + statusCode, TAG);
        SsfResult result = new SsfResult();
        result.httpStatusCode = statusCode;
        switch(reqWhat) {
            case ServiceServerProtocol.TOKEN_REQ_GET_DUID:
                // The cast has to match the class given to GsonRequest for TOKEN_REQ_GET_DUID; a
                // null body sends a null list.
                GetDuidResponse response = (GetDuidResponse)responseObj;

                if(response != null) {
                    List<GetDuidResponse.ChatUser> chatidList = response.getChatidList();
                    ArrayList<User> userList = new ArrayList<>();
                    // Entries with an empty msisdn or a chat ID of 0 are dropped, so the returned
                    // list can be shorter than the numbers sent; for example, three entries of
                    // which one has chatid 0 yield two User objects.
                    for(GetDuidResponse.ChatUser chatUser : chatidList) {
                        String msisdn = chatUser.getMsisdn();
                        long chatid = chatUser.getChatid();
                        if (TextUtils.isEmpty(msisdn)) {
                            MessageLog.e("onResponse. Invalid msisdn. Skip it.", TAG);
                            continue;
                        }
                        if (chatid == 0) {
                            MessageLog.e("onResponse. No such user.", TAG);
                            MessageLog.d("onResponse. msisdn: " + msisdn, TAG);
                            continue;
                        }

                        User user = new User(chatid, msisdn);
                        userList.add(user);
                    }
                    mSsfListener.onResponse(reqWhat, userList, result, userParam);
                } else {
                    mSsfListener.onResponse(reqWhat, null, result, userParam);
                }
                break;
            case ServiceServerProtocol.TOKEN_REQ_GET_MSISDN:
                GetMsisdnResponse msisdnResponse = (GetMsisdnResponse)responseObj;
                // The inner list is checked here too, so a body without a list sends null instead
                // of an empty list.
                if(msisdnResponse != null && msisdnResponse.getMsisdnList() != null) {
                    List<GetDuidResponse.ChatUser> msisdnList = msisdnResponse.getMsisdnList();
                    ArrayList<User> userList = new ArrayList<>();

                    for(GetDuidResponse.ChatUser chatUser : msisdnList) {
                        String msisdn = chatUser.getMsisdn();
                        long chatid = chatUser.getChatid();
                        // Same filtering as the chat ID branch, but in the opposite order: a chat
                        // ID of 0 is skipped first, then an empty msisdn, which is logged as no
                        // such user.
                        if (chatid == 0) {
                            MessageLog.e("onResponse. Invalid duid. Skip it.", TAG);
                            continue;
                        }
                        if (TextUtils.isEmpty(msisdn)) {
                            MessageLog.e("onResponse. No such user.", TAG);
                            MessageLog.d("onResponse. duid: " + chatid, TAG);
                            continue;
                        }

                        User user = new User(chatid, msisdn);
                        userList.add(user);
                    }

                    mSsfListener.onResponse(reqWhat, userList, result, userParam);
                } else {
                    mSsfListener.onResponse(reqWhat, null, result, userParam);
                }
                break;
            case ServiceServerProtocol.TOKEN_REQ_GET_KEY:
                KeySet keySet = (KeySet)responseObj;

                // Only the presence of each key is logged, not its value, and the KeySet is
                // forwarded unchanged; a null body would throw here because keySet is not checked.
                MessageLog.i("onResponse. Get ChatId: " + keySet.getChatid(), TAG);

                if(!TextUtils.isEmpty(keySet.getKey())) {
                    MessageLog.i("onResponse. Get Key.", TAG);
                }
                if(!TextUtils.isEmpty(keySet.getGpbauthkey())) {
                    MessageLog.i("onResponse. Get Gpbauthkey.", TAG);
                }
                if(!TextUtils.isEmpty(keySet.getExpiredkey())) {
                    MessageLog.i("onResponse. Get Expiredkey.", TAG);
                }

                mSsfListener.onResponse(reqWhat, keySet, result, userParam);
                break;
            case ServiceServerProtocol.TOKEN_REQ_SET_PUBLIC_KEY:
                // Any decoded body is discarded, and success is reported through the status code
                // alone.
                mSsfListener.onResponse(reqWhat, null, result, userParam);
                break;
            case ServiceServerProtocol.TOKEN_REQ_GET_PUBLIC_KEY:
                if (responseObj != null) {
                    // Each GetPublicKeyResp is copied field by field into a PublicKeySet at the
                    // same index, so the output keeps the length and order of the server's array;
                    // an empty JSON array gives an empty PublicKeySet[].
                    GetPublicKeyResp[] respList = (GetPublicKeyResp[]) responseObj;
                    PublicKeySet[] publicKeySetList = new PublicKeySet[respList.length];
                    for (int i = 0; i < respList.length; i++) {
                        publicKeySetList[i] = new PublicKeySet(respList[i].chatid, respList[i].publickey, respList[i].signkey);
                        if (!TextUtils.isEmpty(publicKeySetList[i].getPublickey())) {
                            MessageLog.i("onResponse. Get public Key: " + publicKeySetList[i].getPublickey(), TAG);
                        }
                        if (!TextUtils.isEmpty(publicKeySetList[i].getSignkey())) {
                            MessageLog.i("onResponse. Get sign key: " + publicKeySetList[i].getSignkey(), TAG);
                        }
                    }

                    mSsfListener.onResponse(reqWhat, publicKeySetList, result, userParam);
                } else {
                    mSsfListener.onResponse(reqWhat, null, result, userParam);
                }
                break;
            default:
                // An unknown request code is only logged; no callback reaches mSsfListener, so the
                // caller gets no reply for it.
                MessageLog.e("onResponse. Unknown response.", TAG);
                break;
        }
    }
}
