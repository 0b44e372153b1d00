package com.samsung.android.sdk.ssf.account;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.AuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.account.io.Cancel2FAParams;
import com.samsung.android.sdk.ssf.account.io.Cancel2FAResp;
import com.samsung.android.sdk.ssf.account.io.ForceAuthInfo;
import com.samsung.android.sdk.ssf.account.io.ForceAuthResponse;
import com.samsung.android.sdk.ssf.account.io.GetAppReqInfo;
import com.samsung.android.sdk.ssf.account.io.GetAppRespInfo;
import com.samsung.android.sdk.ssf.account.io.IsAuthRequest;
import com.samsung.android.sdk.ssf.account.io.MtAuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthParams;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthResp;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthRespV3;
import com.samsung.android.sdk.ssf.account.io.TwoFAReqInfo;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;

/**
 * This class contains the static methods used for ssf account.
 *
 */
public class AuthManager {

    /**
     * v1, v2 and v3 of reqauth are separate endpoints. Each is paired below with its own params
     * and response class: Object, Req2FAuthResp and Req2FAuthRespV3.
     */
    private static final String PATH_REQ_AUTH = "dp/v1/reqauth";

    private static final String PATH_REQ_2FA_AUTH = "dp/v2/reqauth";

    private static final String PATH_REQ_2FA_AUTH_V3 = "dp/v3/reqauth";

    private static final String PATH_ISREQ_2FA_AUTH = "dp/v1/isreqauth";

    private static final String PATH_CONFIRM_AUTH = "dp/v1/auth";

    private static final String PATH_ISAUTH = "dp/v2/isauth";

    /**
     * This path is outside the "dp/" tree used by the other calls. It is joined to the server URL
     * the same way.
     */
    private static final String PATH_FORCE_AUTH = "debugtool/temp/msisdn/force-auth";

    private static final String PATH_CANCEL_2FA = "dp/v1/cancel";

    private static final String PATH_APP_INFO = "dp/v1/appinfo";

    private static final String PARAM_AUTH_TYPE = "auth_type";

    private static final String AUTH_TYPE_SMS_2FA = "SMS_2FA";

    private static final String AUTH_TYPE_2FA = "2FA";

    private static final String PARAM_SIGNUP_PATH = "signup_path";

    private static final String PARAM_TYPE = "type";

    private static final String PARAM_GEN_DUID_YN = "gen_duid_yn";

    private static final String PARAM_SID = "sid";

    /**
     * All members are static, so instances are never needed.
     */
    private AuthManager() {

    }

    /**
     * This sends the {@link GetAppReqInfo} to back end to get the application
     * information.
     *
     * @param apiMgr API Manager
     * @param params {@link GetAppReqInfo} interface with required attributes
     * @param reqId request id passed in response
     * @param listener instance of {@link SsfListener}
     * @param connTime the instance of ConnectTimeout for reading the application
     * information.
     * @return true, if the request is valid
     */
    public static boolean getAppInfo(SsfClient apiMgr, GetAppReqInfo params, int reqId, SsfListener listener,
            ConnectTimeout connTime) {
        // True means only that the request was queued. The server's answer, or its failure,
        // arrives later through the listener, tagged with reqId.
        boolean result = true;

        if (apiMgr == null || params == null || listener == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null apiMgr=" + apiMgr + "info =" + params + "listener=" + listener);
        }

        String authHeader = apiMgr.getAuthHeader();
        String url = apiMgr.getServer();

        // A missing auth header throws, but a missing server URL only makes the method return
        // false. Callers must handle both outcomes.
        if (authHeader == null) {
            throw new IllegalArgumentException("Input shouldn't be null.. AuthHeader = " + authHeader);
        }

        if (url == null) {
            // No request is queued when the server URL is null, so the listener is never called
            // for this reqId.
            result = false;
        } else {
            // appendEncodedPath keeps the slashes inside the path constants as separators instead
            // of escaping them, so "dp/v1/appinfo" adds three segments under the server path. Only
            // the query values added by appendQueryParameter are percent-encoded.
            final Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_APP_INFO);

            url = builder.build().toString();

            // The listener's type argument must match the response class given to GsonRequest, or
            // parsed responses will not fit the listener.
            AccountResponseListener<GetAppRespInfo> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<GetAppRespInfo> jsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                    GetAppRespInfo.class, reqId, accountListener);
            jsObjRequest.addHeader("Authorization", authHeader);
            // DUID and access token are sent as given. Unlike the auth header, they are not
            // checked for null here.
            jsObjRequest.addHeader("Duid", apiMgr.getDuid());
            jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
            jsObjRequest.addHeader("Content-Type", "application/json");

            // Without a ConnectTimeout, the request keeps whatever timeout and retry policy
            // GsonRequest sets by default.
            if (connTime != null) {
                jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            Gson gson = new Gson();
            // The whole params object becomes the JSON body. Fields left null are dropped by
            // Gson's default settings.
            String postData = gson.toJson(params);

            jsObjRequest.setBody(postData);

            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }

        return result;

    }

    /**
     * This sends the {@link IsAuthRequest} to back end through current information based
     * and provided by developer.
     *
     * @param apiMgr the instance of ApiManager
     * @param params {@link IsAuthRequest} which contains the required attributes
     * @param reqId request id passed in response
     * @param listener instance of {@link SsfListener}
     * @param connTime the instance of ConnectTimeout for checking the
     * authentication.
     * @return true, if the request is valid
     */
    public static boolean isAuthenticated(SsfClient apiMgr, IsAuthRequest params, int reqId, SsfListener listener,
            ConnectTimeout connTime) {
        boolean result = true;

        // params is checked further down with the client values, so a null params throws there,
        // never returning false.
        if (apiMgr == null || listener == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null apiMgr=" + apiMgr + "listener=" + listener);
        }

        final String url = apiMgr.getServer();
        String imsi = apiMgr.getImsi();
        String deviceId = apiMgr.getDeviceId();
        String authHeader = apiMgr.getAuthHeader();
        String pdid = apiMgr.getPdid();

        // These client values are checked before the empty fields of params are filled in. A null
        // IMSI, device id or PDID on the client therefore throws even when params already carries
        // its own value.
        if (params == null || imsi == null || deviceId == null || authHeader == null || pdid == null) {
            throw new IllegalArgumentException("Input shouldn't be null.. deviceID=" + deviceId + " imsi=" + imsi
                    + " AuthHeader=" + authHeader);
        }

        if (url == null) {
            result = false;
        } else {
            final Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_ISAUTH);
            // Required fields
            params.setCsc(apiMgr.getSalesCode());
            params.setMn(apiMgr.getModelNumber());

            // TextUtils.isEmpty treats null and "" alike, so an empty string from the caller is
            // also replaced.
            if (TextUtils.isEmpty(params.getDeviceId())) {
                params.setDeviceId(deviceId);
            }
            if (TextUtils.isEmpty(params.getPdid())) {
                params.setPdid(pdid);
            }
            if (TextUtils.isEmpty(params.getImsi())) {
                params.setImsi(imsi);
            }

            String urlStr = builder.build().toString();

            AccountResponseListener<AuthResponse> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<AuthResponse> jsObjRequest = new GsonRequest<>(Request.Method.POST, urlStr,
                    AuthResponse.class, reqId, accountListener);
            jsObjRequest.addHeader("Authorization", authHeader);
            jsObjRequest.addHeader("User-Agent", apiMgr.getUserAgent());

            if (connTime != null) {
                jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            Gson gson = new Gson();
            String postData = gson.toJson(params);
            jsObjRequest.setBody(postData);
            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }
        return result;
    }

    /**
     * This sends an {@link IsAuthRequest} to back end, using the device id of
     * the client.
     *
     * @param apiMgr the instance of ApiManager
     * @param imsi SIM credentials; must not be null
     * @param moMsgFmtVer version of mo message used during mo configuration
     * @param reqId request id passed in response
     * @param listener instance of {@link SsfListener}
     * @param connTime the instance of ConnectTimeout for checking the
     * authentication.
     * @return true, if the request is valid
     */
    public static boolean isAuthenticated(SsfClient apiMgr, String imsi, Integer moMsgFmtVer, int reqId,
            SsfListener listener, ConnectTimeout connTime) {
        // The ternary keeps a null apiMgr from failing here, so the delegate can report it as an
        // IllegalArgumentException. The type argument is null, so no type field is set on the
        // request body.
        return isAuthenticated(apiMgr, null, imsi, apiMgr != null ? apiMgr.getDeviceId() : null, moMsgFmtVer, reqId,
                listener, connTime);
    }

    /**
     * This sends an {@link IsAuthRequest} to back end.
     *
     * @param apiMgr the instance of ApiManager
     * @param type Authentication type
     * @param imsi SIM credentials; must not be null. The IMSI of the client is
     * the one sent.
     * @param deviceId unique-identifier sent by re-seller for end user's device
     * @param moMsgFmtVer version of mo message used during mo configuration
     * @param reqId request id passed in response
     * @param listener instance of {@link SsfListener}
     * @param connTime the instance of ConnectTimeout for checking the
     * authentication.
     * @return true, if the request is valid
     */
    public static boolean isAuthenticated(SsfClient apiMgr, String type, String imsi, String deviceId,
            Integer moMsgFmtVer, int reqId, SsfListener listener, ConnectTimeout connTime) {
        // This starts false and becomes true only once a server URL exists and the request is
        // built.
        boolean result = false;

        if (apiMgr == null || imsi == null || listener == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null apiMgr=" + apiMgr + "imsi =" + imsi + "listener=" + listener);
        }

        final String url = apiMgr.getServer();
        final String pdid = apiMgr.getPdid();

        // The body is built from the client's IMSI and PDID, so both must be non-null on the
        // client. The imsi argument only has to be non-null.
        if (deviceId == null || (pdid == null | apiMgr.getImsi() == null) || apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null.. deviceID=" + deviceId + " imsi ="
                    + apiMgr.getImsi() + " AuthHeader = " + apiMgr.getAuthHeader() + "pdid=" + apiMgr.getPdid());
        }
        if (url != null) {
            result = true;
            final Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_ISAUTH);
            IsAuthRequest isAuthObj = new IsAuthRequest();
            // Required fields
            isAuthObj.setDeviceId(deviceId);
            // The device id comes from the argument, which the shorter overload fills from the
            // client. PDID and IMSI always come from the client.
            isAuthObj.setPdid(apiMgr.getPdid());
            isAuthObj.setImsi(apiMgr.getImsi());
            isAuthObj.setCsc(apiMgr.getSalesCode());
            isAuthObj.setMn(apiMgr.getModelNumber());
            isAuthObj.setMoMsgFmtVer(moMsgFmtVer);

            // A null or empty type leaves the field unset. Gson skips null fields by default, so
            // the JSON then has no "type" key; the same applies to a null moMsgFmtVer.
            if (!TextUtils.isEmpty(type)) {
                isAuthObj.setType(type);
            }

            String urlStr = builder.build().toString();

            AccountResponseListener<AuthResponse> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<AuthResponse> jsObjRequest = new GsonRequest<>(Request.Method.POST, urlStr,
                    AuthResponse.class, reqId, accountListener);
            jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
            jsObjRequest.addHeader("User-Agent", apiMgr.getUserAgent());

            if (connTime != null) {
                jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            Gson gson = new Gson();
            String postData = gson.toJson(isAuthObj);
            jsObjRequest.setBody(postData);
            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }

        return result;
    }

    /**
     * This delegates with no ConnectTimeout, so the default request policy applies.
     */
    public static boolean confirmAuth(SsfClient authMgr, AuthReqInfo authParams, String signupPath, int reqId,
                                      SsfListener listener) {
        return confirmAuth(authMgr, authParams, signupPath, reqId, listener, null);
    }

    public static boolean confirmAuth(SsfClient authMgr, AuthReqInfo authParams, String signupPath, int reqId,
                                      SsfListener listener, ConnectTimeout timeout) {
        boolean result = true;

        if (authMgr == null || authParams == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + authMgr + "params =" + authParams
                    + "listener=" + listener);
        }
        // IMSI and device id must be present in authParams itself; the client's values are not
        // used to fill them. PDID must be present on the client.
        if (authParams.getImsi() == null || authParams.getDeviceId() == null || authMgr.getPdid() == null) {
            throw new IllegalArgumentException(
                    "AuthReqInfo IMSI or DeviceId cannot be null IMSI = " + authParams.getImsi() + " DeviceID = "
                            + authParams.getDeviceId() + "pdid=" + authMgr.getPdid());
        }
        // The user agent is required here because it is sent as a header. The other methods send
        // it unchecked.
        if (authMgr.getUserAgent() == null) {
            throw new IllegalArgumentException("Input shouldn't be null userAgent=" + authMgr.getUserAgent());
        }

        final String url = authMgr.getServer();

        if (url == null) {
            result = false;
        } else {
            // The client's PDID replaces whatever authParams held and is written into the caller's
            // object. This has to happen before serialization.
            authParams.setPdid(authMgr.getPdid());

            Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_CONFIRM_AUTH);

            // signup_path is added only for a non-empty value. Null and "" both leave the URL as
            // server + "/dp/v1/auth".
            if (!TextUtils.isEmpty(signupPath)) {
                builder = builder.appendQueryParameter(PARAM_SIGNUP_PATH, signupPath);
            }

            String urlStr = builder.build().toString();

            AccountResponseListener<AuthResponse> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<AuthResponse> jsObjRequest = new GsonRequest<>(Request.Method.POST, urlStr,
                    AuthResponse.class, reqId, accountListener);
            // This request also sets an Accept header for JSON, which the other calls here do not.
            jsObjRequest.addHeader("User-Agent", authMgr.getUserAgent());
            jsObjRequest.addHeader("Authorization", authMgr.getAuthHeader());
            jsObjRequest.addHeader("Content-Type", "application/json");
            jsObjRequest.addHeader("Accept", "application/json");

            if (timeout != null) {
                jsObjRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
            }

            Gson gson = new Gson();
            String postData = gson.toJson(authParams);
            jsObjRequest.setBody(postData);
            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }

        return result;
    }

    /**
     * This method constructs the {@link AuthReqInfo} which is required by back end
     * to perform registration.
     *
     * @param apiMgr the instance of ApiManager
     * @param authParams {@link AuthReqInfo} which contains the required
     * attributes to perform Authentication token Registration
     * @param reqId request id passed in response
     * @param listener instance of {@link SsfListener}
     * @return true, if the request is valid
     */
    public static boolean confirmAuth2FA(SsfClient apiMgr, AuthReqInfo authParams, int reqId,
            SsfListener listener) {
        // Defaults: no type parameter, no DUID generation and no ConnectTimeout.
        return confirmAuth2FA(apiMgr, authParams, null, false, reqId, listener, null);
    }

    /**
     * This method constructs the {@link AuthReqInfo} which is required by back end
     * to perform registration.
     *
     * @param apiMgr the instance of ApiManager
     * @param authParams {@link AuthReqInfo} which contains the required
     * attributes to perform Authentication token Registration
     * @param type Authentication method
     * @param genDuid whether the server is asked to generate a DUID
     * @param reqId request id passed in response
     * @param listener instance of {@link SsfListener}
     * @return true, if the request is valid
     */
    public static boolean confirmAuth2FA(SsfClient apiMgr, AuthReqInfo authParams, String type, boolean genDuid,
            int reqId, SsfListener listener) {
        // This delegates with no ConnectTimeout, so the default request policy applies.
        return confirmAuth2FA(apiMgr, authParams, type, genDuid, reqId, listener, null);
    }

    /**
     * This method constructs the {@link AuthReqInfo} which is required by back end
     * to perform registration.
     *
     * @param apiMgr the instance of ApiManager
     * @param authParams {@link AuthReqInfo} which contains the required
     * attributes to perform Authentication token Registration
     * @param type Authentication method
     * @param genDuid whether the server is asked to generate a DUID
     * @param reqId request id passed in response
     * @param listener instance of {@link SsfListener}
     * @param connTime the instance of ConnectTimeout
     * @return true, if the request is valid
     */
    public static boolean confirmAuth2FA(SsfClient apiMgr, AuthReqInfo authParams, String type, boolean genDuid,
            int reqId, SsfListener listener, ConnectTimeout connTime) {
        if (apiMgr == null || authParams == null || listener == null || apiMgr.getPdid() == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr + "params =" + authParams
                    + "listener=" + listener + "pdid=" + (apiMgr != null ? apiMgr.getPdid() : null));
        }
        // A null server throws here, where the other methods return false. Together with the
        // checks above, this method either throws or returns true.
        if (apiMgr.getServer() == null || apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null Server = " + apiMgr.getServer() + " AuthHeader="
                    + apiMgr.getAuthHeader());
        }
        // The extra requirements depend on the auth type. "2FA" needs the client's access token
        // and DUID, because both are sent as headers below. "SMS_2FA" needs device id and IMSI
        // inside authParams. Any other type gets no extra check.
        if (AUTH_TYPE_2FA.equals(authParams.getAuthType())) {
            if (apiMgr.getAccessToken() == null || apiMgr.getDuid() == null) {
                throw new IllegalArgumentException("Input shouldn't be null " + " accesstoken= " + apiMgr.getAccessToken() +
                        "DUID= " + apiMgr.getDuid());
            }
        }
        if (AUTH_TYPE_SMS_2FA.equals(authParams.getAuthType())) {
            if (authParams.getDeviceId() == null || authParams.getImsi() == null) {
                throw new IllegalArgumentException("Input shouldn't be null " + " device_id= " + apiMgr.getDeviceId() +
                        " IMSI= " + apiMgr.getImsi() + " mn= " + apiMgr.getModelNumber());
            }
        }
        final String server = apiMgr.getServer();

        // PDID is always taken from the client and overwrites any value in authParams. It must be
        // set before the toJson call below or it will not reach the body.
        authParams.setPdid(apiMgr.getPdid());

        Uri.Builder uriBuilder = null;
        // Only a null type omits the parameter. An empty string is still appended as "type=".
        if (type != null) {
            uriBuilder = Uri.parse(server).buildUpon()
                    .appendEncodedPath(PATH_CONFIRM_AUTH)
                    .appendQueryParameter(PARAM_TYPE, type);
        } else {
            uriBuilder = Uri.parse(server).buildUpon()
                    .appendEncodedPath(PATH_CONFIRM_AUTH);
        }

        // The parameter is sent only as "1" when true; false omits it entirely. With a type, the
        // result is server + "/dp/v1/auth?type=<type>&gen_duid_yn=1".
        if (genDuid) {
            uriBuilder = uriBuilder.appendQueryParameter(PARAM_GEN_DUID_YN, "1");
        }

        String url = uriBuilder.build()
                .toString();

        AccountResponseListener<AuthResponse> accountListener = new AccountResponseListener<>(listener);

        final GsonRequest<AuthResponse> jsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                AuthResponse.class, reqId, accountListener);
        jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
        // This must use the same auth type test as the validation above, so these headers are
        // never added with unchecked null values.
        if (AUTH_TYPE_2FA.equals(authParams.getAuthType())) {
            jsObjRequest.addHeader("Duid", apiMgr.getDuid());
            jsObjRequest.addHeader("Access-token", apiMgr.getAccessToken());
        }
        jsObjRequest.addHeader("Content-Type", "application/json");
        if (connTime != null) {
            jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
        }

        Gson gson = new Gson();
        String postData = gson.toJson(authParams);
        jsObjRequest.setBody(postData);
        // Add the request to the RequestQueue.
        RequestManager.getRequestQueue().add(jsObjRequest);

        // Every failure path above throws, so reaching this line means the request was queued.
        return true;
    }

    /**
     * This method constructs the {@link ForceAuthInfo} which is required by back end to perform
     * Force
     * Registration.
     *
     * @param apiMgr the instance of ApiManager
     * @param reqId request id passed in response
     * @param fIpreq {@link ForceAuthInfo} which contains the required attributes to perform
     * Authentication token Registration
     * @param listener instance of {@link SsfListener}
     * @return true, if the request is valid
     */
    public static boolean forceAuthenticate(SsfClient apiMgr, int reqId, ForceAuthInfo fIpreq,
            SsfListener listener) {
        // This delegates with no ConnectTimeout, so the default request policy applies.
        return forceAuthenticate(apiMgr, reqId, fIpreq, listener, null);
    }

    /**
     * This method constructs the {@link ForceAuthInfo} which is required by back end to perform
     * Force
     * Registration.
     *
     * @param apiMgr the instance of ApiManager
     * @param reqId request id passed in response
     * @param fIpreq {@link ForceAuthInfo} which contains the required attributes to perform
     * Authentication token Registration
     * @param listener instance of {@link SsfListener}
     * @param connTime the instance of ConnectTimeout for confirm
     * authentication.
     * @return true, if the request is valid
     */
    public static boolean forceAuthenticate(SsfClient apiMgr, int reqId, ForceAuthInfo fIpreq,
            SsfListener listener, ConnectTimeout connTime) {
        // The body is the caller's ForceAuthInfo unchanged. Unlike the other POSTs here, no PDID
        // is added to it.
        boolean result = true;

        if (apiMgr == null || fIpreq == null || listener == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null apiMgr=" + apiMgr + "info =" + fIpreq + "listener=" + listener);
        }

        String deviceId = apiMgr.getDeviceId();
        String url = apiMgr.getServer();

        if (deviceId == null || apiMgr.getAuthHeader() == null) {
            throw new IllegalArgumentException("Input shouldn't be null.. deviceID=" + deviceId + " AuthHeader = "
                    + apiMgr.getAuthHeader());
        }

        if (url == null) {
            result = false;
        } else {
            final Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_FORCE_AUTH);

            url = builder.build().toString();

            AccountResponseListener<ForceAuthResponse> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<ForceAuthResponse> jsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                    ForceAuthResponse.class, reqId, accountListener);
            jsObjRequest.addHeader("User-Agent", apiMgr.getUserAgent());
            jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());

            if (connTime != null) {
                jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            Gson gson = new Gson();
            String postData = gson.toJson(fIpreq);

            jsObjRequest.setBody(postData);

            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }

        return result;
    }

    /**
     * This method is used send the Authentication request to backend through
     * default authentication.
     *
     * @param authMgr is an instance of {@link SsfClient}
     * @param authType auth type string to indicate the type of authentication.
     * @param params {@link Req2FAuthParams} which contains the attributes required
     * to perform authentication through START PUSH mechanism
     * @param reqId request id passed in response for match request and response
     * @param listener {@link SsfListener} instance
     * @return true, if the request is valid
     */
    public static boolean request2FAuth(SsfClient authMgr, String authType, Req2FAuthParams params, int reqId,
            SsfListener listener) {
        // This delegates with no ConnectTimeout, so the default request policy applies.
        return request2FAuth(authMgr, authType, params, reqId, listener, null);
    }

    /**
     * This method is used send the Authentication request to backend through
     * default authentication.
     *
     * @param authMgr is an instance of {@link SsfClient}
     * @param authType auth type string to indicate the type of authentication.
     * @param params {@link Req2FAuthParams} which contains the attributes required
     * to perform authentication through START PUSH mechanism
     * @param reqId request id passed in response for match request and response
     * @param listener {@link SsfListener} instance
     * @param connTime ConnectTimeout
     * @return true, if the request is valid
     */
    public static boolean request2FAuth(SsfClient authMgr, String authType, Req2FAuthParams params, int reqId,
            SsfListener listener, ConnectTimeout connTime) {
        boolean result = true;
        // authType must be non-null but may be empty. An empty value is sent as "auth_type=",
        // whereas requestAuth rejects it.
        if (authMgr == null || params == null || listener == null || authType == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null apiMgr=" + authMgr + " authtype= " + authType + " info =" + params
                            + " listener=" + listener);
        }

        String AuthHeader = authMgr.getAuthHeader();
        if (AuthHeader == null || authMgr.getPdid() == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null.. AuthHeader = " + AuthHeader + "pdid=" + authMgr.getPdid());
        }

        String url = authMgr.getServer();
        if (url == null) {
            result = false;
        } else {

            // The client's PDID overwrites the value in params and stays in the caller's object
            // after the call.
            params.setPdid(authMgr.getPdid());

            final Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_REQ_2FA_AUTH)
                    .appendQueryParameter(PARAM_AUTH_TYPE, authType);

            url = builder.build().toString();

            AccountResponseListener<Req2FAuthResp> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<Req2FAuthResp> jsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                    Req2FAuthResp.class, reqId, accountListener);
            jsObjRequest.addHeader("Authorization", authMgr.getAuthHeader());
            jsObjRequest.addHeader("Content-Type", "application/json");

            if (connTime != null) {
                jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            Gson gson = new Gson();
            String postData = gson.toJson(params);

            jsObjRequest.setBody(postData);

            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }

        return result;
    }

    /**
     * This method is used send the Authentication request to backend through
     * START/PUSH default authentication.
     *
     * @param authMgr the instance of AuthManager
     * @param authType auth type string to indicate the type of authentication.
     * @param sid sid value; it is not added to the request.
     * @param params {@link Req2FAuthParams} which contains the attributes required
     * to perform authentication through START PUSH mechanism
     * @param reqId request id passed in response for match request and response
     * @param listener instance of authlistener
     * @return true, if the request is valid
     */
    public static boolean request2FAuthV3(SsfClient authMgr, String authType, String sid, Req2FAuthParams params,
                                          int reqId, SsfListener listener) {
        // sid is not forwarded into the request; the delegate receives it and does not use it.
        return request2FAuthV3(authMgr, authType, sid, params, reqId, listener, null);
    }

    /**
     * This method is used send the Authentication request to backend through
     * START/PUSH default authentication.
     *
     * @param authMgr the instance of AuthManager
     * @param authType auth type string to indicate the type of authentication.
     * @param sid sid value; it is not added to the request.
     * @param params {@link Req2FAuthParams} which contains the attributes required
     * to perform authentication through START PUSH mechanism
     * @param reqId request id passed in response for match request and response
     * @param listener instance of authlistener
     * @param connTime the instance of ConnectTimeout
     * @return true, if the request is valid
     */
    public static boolean request2FAuthV3(SsfClient authMgr, String authType, String sid, Req2FAuthParams params,
            int reqId, SsfListener listener, ConnectTimeout connTime) {
        boolean result = true;
        if (authMgr == null || params == null || listener == null || authType == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null apiMgr=" + authMgr + " authtype= " + authType + " info =" + params
                            + " listener=" + listener);
        }

        String AuthHeader = authMgr.getAuthHeader();
        if (AuthHeader == null || authMgr.getPdid() == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null.. AuthHeader = " + AuthHeader + "pdid=" + authMgr.getPdid());
        }

        String url = authMgr.getServer();
        if (url == null) {
            result = false;
        } else {

            params.setPdid(authMgr.getPdid());

            // This differs from request2FAuth only in the v3 path and the Req2FAuthRespV3 response
            // class. The body and headers are the same.
            final Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_REQ_2FA_AUTH_V3)
                    .appendQueryParameter(PARAM_AUTH_TYPE, authType);

            url = builder.build().toString();

            AccountResponseListener<Req2FAuthRespV3> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<Req2FAuthRespV3> jsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                    Req2FAuthRespV3.class, reqId, accountListener);
            jsObjRequest.addHeader("Authorization", authMgr.getAuthHeader());
            jsObjRequest.addHeader("Content-Type", "application/json");

            if (connTime != null) {
                jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            Gson gson = new Gson();
            String postData = gson.toJson(params);

            jsObjRequest.setBody(postData);

            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }

        return result;
    }

    /**
     * This method is used send the Authentication request to backend through given
     * authentication type.
     *
     * @param authMgr the instance of AuthManager
     * @param params {@link MtAuthReqInfo} which contains the attributes required to
     * perform authentication through given auth type.
     * @param authType Authentication type for initiating auth request.
     * @param reqId request id passed in response for match request and response
     * @param listener instance of authlistener
     * @return true, if the request is valid
     */
    public static boolean requestAuth(SsfClient authMgr, MtAuthReqInfo params, String authType, int reqId,
            SsfListener listener) {
        // This delegates with no ConnectTimeout, so the default request policy applies.
        return requestAuth(authMgr, params, authType, reqId, listener, null);
    }

    /**
     * This method is used send the Authentication request to backend through
     * default authentication.
     *
     * @param authMgr the instance of AuthManager
     * @param params {@link MtAuthReqInfo} which contains the attributes required to
     * perform authentication through given auth type.
     * @param authType Authentication type for initiating auth request.
     * @param reqId request id passed in response for match request and response
     * @param listener instance of authlistener
     * @param connTime ConnectTimeout.
     * @return true, if the request is valid
     */
    public static boolean requestAuth(SsfClient authMgr, MtAuthReqInfo params, String authType, int reqId,
            SsfListener listener, ConnectTimeout connTime) {
        boolean result = true;

        if (authMgr == null || params == null || authType == null || listener == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null apiMgr=" + authMgr + "info =" + params + "type =" + authType + "listener="
                            + listener);
        }

        String deviceId = authMgr.getDeviceId();

        // Unlike request2FAuth, an empty authType is rejected here together with the missing
        // client values.
        if (deviceId == null || authMgr.getPdid() == null || authMgr.getAuthHeader() == null || authType.isEmpty()) {
            throw new IllegalArgumentException("Input shouldn't be null.. deviceID=" + deviceId + " AuthHeader = "
                    + authMgr.getAuthHeader() + "pdid=" + authMgr.getPdid());
        }

        String url = authMgr.getServer();
        if (url == null) {
            result = false;
        } else {

            // The client's PDID overwrites the value in params before serialization.
            params.setPdid(authMgr.getPdid());

            final Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_REQ_AUTH)
                    .appendQueryParameter(PARAM_AUTH_TYPE, authType);

            url = builder.build().toString();

            // There is no dedicated response class for this endpoint; the response is requested as
            // Object.
            AccountResponseListener<Object> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<Object> jsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                    Object.class, reqId, accountListener);
            jsObjRequest.addHeader("Authorization", authMgr.getAuthHeader());
            jsObjRequest.addHeader("User-Agent", authMgr.getUserAgent());
            jsObjRequest.addHeader("Content-Type", "application/json");

            if (connTime != null) {
                jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            Gson gson = new Gson();
            String postData = gson.toJson(params);

            jsObjRequest.setBody(postData);

            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }

        return result;
    }

    /**
     * This method is used send the Isreq2Fauth request to backend through.
     *
     * @param authMgr the instance of AuthManager
     * @param requestId request id passed in response for match request and response
     * @param listener instance of authlistener
     * @return true, if the request is valid
     */
    public static boolean isReq2FAuth(SsfClient authMgr, int requestId, SsfListener listener) {
        // This delegates with no ConnectTimeout, so the default request policy applies.
        return isReq2FAuth(authMgr, requestId, listener, null);
    }

    /**
     * This method is used send the Isreq2Fauth request to backend.
     *
     * @param authMgr the instance of AuthManager
     * @param requestId request id passed in response for match request and response
     * @param listener instance of authlistener
     * @param connTime the instance of ConnectTmeout
     * @return true, if the request is valid
     */
    public static boolean isReq2FAuth(SsfClient authMgr, int requestId, SsfListener listener,
            ConnectTimeout connTime) {
        // This stays false when the server URL is null, so nothing is sent in that case.
        boolean result = false;

        if (authMgr == null || listener == null) {
            throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + authMgr + "listener=" + listener);
        }

        final String aHeader = authMgr.getAuthHeader();
        if (aHeader == null) {
            throw new IllegalArgumentException("Input shouldn't be null AuthHeader=" + aHeader);
        }

        String url = authMgr.getServer();
        if (url != null) {
            result = true;

            // The auth type is fixed to "2FA". Callers cannot choose another type for this check.
            Uri.Builder builder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_ISREQ_2FA_AUTH)
                    .appendQueryParameter(PARAM_AUTH_TYPE, AUTH_TYPE_2FA);

            url = builder.build().toString();

            AccountResponseListener<TwoFAReqInfo> accountListener = new AccountResponseListener<>(listener);

            // This is a GET with no body, so params are carried only in the query. DUID and access
            // token are sent as headers without the null check that confirmAuth2FA applies.
            GsonRequest<TwoFAReqInfo> req = new GsonRequest<>(Request.Method.GET, url,
                    TwoFAReqInfo.class, requestId, accountListener);
            req.addHeader("Authorization", authMgr.getAuthHeader());
            req.addHeader("Duid", authMgr.getDuid());
            req.addHeader("Access-token", authMgr.getAccessToken());
            req.addHeader("Content-Type", "application/json");
            if (connTime != null) {
                req.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(req);
        }

        return result;
    }

    /**
     * This method is used send the Cancel2FAuth request to backend through.
     *
     * @param apiMgr the instance of AuthManager.
     * @param params {@link Cancel2FAParams} which contains the required parameters
     * to perform cancel authentication.
     * @param reqId request id passed in response for match request and response
     * @param listener instance of authlistener
     * @return true, if the request is valid
     */
    public static boolean cancel2FA(SsfClient apiMgr, Cancel2FAParams params, int reqId, SsfListener listener) {
        // This delegates with no ConnectTimeout, so the default request policy applies.
        return cancel2FA(apiMgr, params, reqId, listener, null);
    }

    /**
     * This method is used send the Cancel2FAuth request to backend.
     *
     * @param apiMgr the instance of AuthManager.
     * @param params {@link Cancel2FAParams} which contains the required parameters
     * to perform cancel authentication.
     * @param reqId request id passed in response for match request and response
     * @param listener instance of authlistener
     * @param connTime the instance of ConnectTimeout
     * @return true, if the request is valid
     */
    public static boolean cancel2FA(SsfClient apiMgr, Cancel2FAParams params, int reqId, SsfListener listener,
            ConnectTimeout connTime) {
        boolean result = true;
        if (apiMgr == null || params == null || listener == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null apiMgr=" + apiMgr + "info =" + params + "listener=" + listener);
        }

        String AuthHeader = apiMgr.getAuthHeader();
        if (AuthHeader == null || apiMgr.getPdid() == null) {
            throw new IllegalArgumentException(
                    "Input shouldn't be null.. AuthHeader = " + AuthHeader + " pdid = " + apiMgr.getPdid());
        }

        String url = apiMgr.getServer();
        if (url == null) {
            result = false;
        } else {
            // The client's PDID overwrites the value in params, which the caller's object keeps.
            params.setPdid(apiMgr.getPdid());

            // Cancel is always sent with auth_type "2FA", whatever the request in progress was.
            final Uri.Builder uriBuilder = Uri.parse(url).buildUpon()
                    .appendEncodedPath(PATH_CANCEL_2FA)
                    .appendQueryParameter(PARAM_AUTH_TYPE, AUTH_TYPE_2FA);

            url = uriBuilder.build().toString();

            AccountResponseListener<Cancel2FAResp> accountListener = new AccountResponseListener<>(listener);

            final GsonRequest<Cancel2FAResp> jsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                    Cancel2FAResp.class, reqId, accountListener);
            jsObjRequest.addHeader("Authorization", apiMgr.getAuthHeader());
            jsObjRequest.addHeader("Content-Type", "application/json");

            if (connTime != null) {
                jsObjRequest.setTimeout(connTime.getTimeout(), connTime.getRetris(), connTime.getBackoffMult());
            }

            Gson gson = new Gson();
            String postData = gson.toJson(params);
            jsObjRequest.setBody(postData);
            // Add the request to the RequestQueue.
            RequestManager.getRequestQueue().add(jsObjRequest);
        }
        return result;
    }

}
