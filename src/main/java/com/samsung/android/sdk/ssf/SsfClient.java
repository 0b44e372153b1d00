package com.samsung.android.sdk.ssf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.account.io.ServerInfo;

import java.io.UnsupportedEncodingException;

public class SsfClient {
    private static final String TAG = "SsfClient";
    private static final String TCP = "tcp://";

    private String mDuid;
    private String mAccessToken;
    private String mRefreshToken;
    private String mDeviceId;
    private String apiServerUrl;
    private String fileServerUrl;
    /**
     * Unlike the other URL fields, both proxy fields hold host:port with no scheme, whether they
     * are filled by setServerURL or by the lookup in validateInstance.
     */
    private String primaryMessageProxy;
    private String secondaryMessageProxy;
    private String quotaServerUrl;
    private String mCid;
    private String mAppId; // required
    private String mAppSecret;
    private String countryCode;
    private String salesCode;
    private String mPdid;
    private String mImsi;
    private String server;
    private String mSAServer;
    private String modelNumber;
    private String mUserAgent;

    /**
     * Only the app credentials are set here; every other field stays null until a setter runs, so
     * validateInstance fails on a fresh instance.
     */
    public SsfClient(String appId, String appSecret) {
        mAppId = appId;
        mAppSecret = appSecret;
    }

    /**
     * validateInstance requires the duid and the access token to be non-empty; the refresh token
     * is stored but never checked there.
     */
    public void setConfigureInfo(String duid, String accessToken, String refreshToken) {
        mDuid = duid;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    /**
     * Of these three values, validateInstance requires only the device id.
     */
    public void setDeviceInfo(String deviceId, String pdid, String imsi) {
        mDeviceId = deviceId;
        mPdid = pdid;
        mImsi = imsi;
    }

    public void setServerURL(ServerInfo[] serverInfos) {
        if (serverInfos == null) {
            throw new IllegalArgumentException("ServerInfo[] object is null");
        }

        for (ServerInfo server : serverInfos) {
            StringBuffer url = new StringBuffer();
            url.append(server.getScheme()).append("://").append(server.getAddress()).append(":")
                .append(server.getPort());
            if (TextUtils.equals(server.getType(), "orca")) {
                apiServerUrl = url.toString();
            } else if (TextUtils.equals(server.getType(), "ors")) {
                fileServerUrl = url.toString();
            } else if (TextUtils.equals(server.getType(), "quota")) {
                quotaServerUrl = url.toString();
            } else if (TextUtils.equals(server.getType(), "msgproxy-primary")) {
                // The cut assumes the entry's scheme is "tcp"; the stored value is then
                // "host:port".
                primaryMessageProxy = url.toString().substring(TCP.length());
            } else if (TextUtils.equals(server.getType(), "msgproxy-secondary")) {
                secondaryMessageProxy = url.toString().substring(TCP.length());
            }
        }
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setSAServer(String mSAServer) {
        this.mSAServer = mSAServer;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    /**
     * Builds an HTTP Basic value from the UTF-8 bytes of "appId:appSecret", Base64-encoded without
     * line breaks: "a" and "b" give "a:b", then "YTpi", then "Basic YTpi". A null id or secret is
     * concatenated as the text "null". The result is null only if UTF-8 is reported unsupported.
     */
    public String getAuthHeader() {
        String result = mAppId + ":" + mAppSecret;
        try {
            result = Base64.encodeToString(result.getBytes("UTF-8"), Base64.NO_WRAP);
            result = "Basic " + result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Only null throws; an empty string set through setCid is returned as it is, despite the
     * message.
     */
    public String getCid() {
        if (mCid == null) {
            throw new IllegalArgumentException("CID is null or empty");
        } else {
            return mCid;
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDuid() {
        return mDuid;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public String getServer() {
        return server;
    }

    public String getSAServer() {
        return mSAServer;
    }

    public String getImsi() {
        return mImsi;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getPdid() {
        return mPdid;
    }

    public String getPrimaryMessageProxy() {
        return primaryMessageProxy;
    }

    public String getQuotaServerUrl() {
        return quotaServerUrl;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getSalesCode() {
        return salesCode;
    }

    public String getSecondaryMessageProxy() {
        return secondaryMessageProxy;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setApiServerUrl(String apiServerUrl) {
        this.apiServerUrl = apiServerUrl;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAppSecret(String appSecret) {
        mAppSecret = appSecret;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDuid(String duid) {
        mDuid = duid;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public void setImsi(String imsi) {
        mImsi = imsi;
    }

    public void setModelNumber(String mModelNumber) {
        this.modelNumber = mModelNumber;
    }

    public void setPrimaryMessageProxy(String primaryMessageProxy) {
        this.primaryMessageProxy = primaryMessageProxy;
    }

    public void setQuotaServerUrl(String quotaServerUrl) {
        this.quotaServerUrl = quotaServerUrl;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void setSalesCode(String salesCode) {
        this.salesCode = salesCode;
    }

    public void setSecondaryMessageProxy(String secondaryMessageProxy) {
        this.secondaryMessageProxy = secondaryMessageProxy;
    }

    public void setUserAgent(String mUserAgent) {
        this.mUserAgent = mUserAgent;
    }

    /**
     * Returns null without a lookup when CommonApplication has no context; otherwise it returns
     * whatever EasySignUpInterface.getUrl gives for the type key, which the caller still checks
     * for emptiness.
     */
    private String getServerFromDb(String serverType) {
        String url = null;

        Log.i(TAG, "setServerFromDb " + serverType);
        Context context = CommonApplication.getContext();
        if (context == null) {
            Log.e(TAG, "setServerFromDb. cannot get context.");
        } else {
            url = EasySignUpInterface.getUrl(context, serverType);
        }

        return url;
    }

    /**
     * Checks run in a fixed order: app id, device id, access token, duid, server, then the API,
     * file and quota URLs, then the message proxies. The first failure throws and stops the rest.
     * A URL filled from storage is kept in its field, so a later call skips that lookup. A call
     * that passes every check still returns false, so success shows only as the absence of an
     * exception.
     */
    public boolean validateInstance() {
        if (TextUtils.isEmpty(getAppId())) {
            throw new IllegalArgumentException("SsfClient instance is not initialized properly. "
                + "App ID cannot be null or empty");
        }

        if (TextUtils.isEmpty(getDeviceId())) {
            throw new IllegalArgumentException("SsfClient instance is not initialized properly. "
                + "DeviceId value can't be null or empty");
        }

        if (TextUtils.isEmpty(getAccessToken())) {
            throw new IllegalArgumentException("SsfClient instance is not initialized properly. "
                + "Access token cannot be null or empty");
        }

        if (TextUtils.isEmpty(getDuid())) {
            throw new IllegalArgumentException("SsfClient instance is not initialized properly. "
                + "Duid cannot be null or empty");
        }

        // This is the value from setServer, checked on its own; setServerURL never sets it, so it
        // must be supplied separately.
        if (TextUtils.isEmpty(getServer())) {
            throw new IllegalArgumentException(
                "SsfClient instance is not initialized properly. " + "Server urls are not set.");
        }

        // The key "orca" matches the type setServerURL maps to the API URL; the file and quota
        // fallbacks below use "ors" and "quota" in the same way.
        if (TextUtils.isEmpty(getApiServerUrl())) {
            // fall back to the API server URL stored in the DB
            String urlFromDb = getServerFromDb("orca");
            if (!TextUtils.isEmpty(urlFromDb)) {
                setApiServerUrl(urlFromDb);
            } else {
                throw new IllegalArgumentException("SsfClient instance is not initialized properly. "
                    + "API server url is not set.");
            }
        }

        if (TextUtils.isEmpty(getFileServerUrl())) {
            // fall back to the File server URL stored in the DB
            String urlFromDb = getServerFromDb("ors");
            if (!TextUtils.isEmpty(urlFromDb)) {
                setFileServerUrl(urlFromDb);
            } else {
                throw new IllegalArgumentException("SsfClient instance is not initialized properly. "
                    + "File server url is not set.");
            }
        }

        if (TextUtils.isEmpty(getQuotaServerUrl())) {
            // fall back to the Quota server URL stored in the DB
            String urlFromDb = getServerFromDb("quota");
            if (!TextUtils.isEmpty(urlFromDb)) {
                setQuotaServerUrl(urlFromDb);
            } else {
                throw new IllegalArgumentException("SsfClient instance is not initialized properly. "
                    + "Quota server url is not set.");
            }
        }

        if (TextUtils.isEmpty(getPrimaryMessageProxy()) && TextUtils.isEmpty(getSecondaryMessageProxy())) {
            // fall back to the Message Proxy server URLs stored in the DB
            String primaryUrlFromDb = getServerFromDb("msgproxy-primary");
            String secondaryUrlFromDb = getServerFromDb("msgproxy-secondary");

            boolean isNullPrimary = TextUtils.isEmpty(primaryUrlFromDb);
            boolean isNullSecondary = TextUtils.isEmpty(secondaryUrlFromDb);
            if (isNullPrimary && isNullSecondary) {
                throw new IllegalArgumentException("SsfClient instance is not initialized properly. "
                    + "Message proxy server ips are not set.");
            } else {
                if (!isNullPrimary) {
                    setPrimaryMessageProxy(primaryUrlFromDb.substring(TCP.length()));
                }
                if (!isNullSecondary) {
                    setSecondaryMessageProxy(secondaryUrlFromDb.substring(TCP.length()));
                }
            }
        }

        return false;
    }

}
