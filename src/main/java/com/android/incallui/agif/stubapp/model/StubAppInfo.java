/*
 * Builds a snapshot of one stub app server reply. createFromObjectResponse copies each value found
 * under a "result/" path of an ObjectResponse into a field, and the getters only read those fields
 * back. Nothing changes the fields after the factory returns, so every accessor reflects the
 * single response the object was built from. The two sizes are the only values turned into
 * numbers; all others stay as the raw strings the response gave.
 */
package com.android.incallui.agif.stubapp.model;

import android.text.TextUtils;

import com.android.incallui.agif.client.model.ObjectResponse;

public class StubAppInfo {
    private String appID;
    private String cacheInfo;
    private long contentSize;
    /**
     * Size paired with deltaDownloadURI; 0 when the response carries no value for it.
     */
    private long deltaContentSize;
    private String deltaDownloadURI;
    private String downloadURI;
    private String gSignatureDownloadURL;
    private String productID;
    private String productName;
    private String resultCode;
    private String resultMessage;
    private String serverType;
    private String signature;
    private String timeInfo;
    private String versionCode;
    private String versionName;

    /**
     * Reads sixteen response paths in a fixed mapping, and the keys do not always match the field
     * names: "result/resultMsg" fills resultMessage and "result/appId" fills appID. A malformed
     * size string makes Long.parseLong throw NumberFormatException out of this method, so no
     * partly filled object is returned.
     */
    public static StubAppInfo createFromObjectResponse(ObjectResponse response) {
        StubAppInfo stubAppInfo = new StubAppInfo();
        stubAppInfo.appID = response.getData("result/appId");
        stubAppInfo.resultCode = response.getData("result/resultCode");
        stubAppInfo.resultMessage = response.getData("result/resultMsg");
        stubAppInfo.downloadURI = response.getData("result/downloadURI");
        stubAppInfo.contentSize = parseLong(response.getData("result/contentSize"));
        stubAppInfo.deltaDownloadURI = response.getData("result/deltaDownloadURI");
        stubAppInfo.deltaContentSize = parseLong(response.getData("result/deltaContentSize"));
        stubAppInfo.versionCode = response.getData("result/versionCode");
        stubAppInfo.versionName = response.getData("result/versionName");
        stubAppInfo.productID = response.getData("result/productId");
        stubAppInfo.productName = response.getData("result/productName");
        stubAppInfo.signature = response.getData("result/signature");
        stubAppInfo.gSignatureDownloadURL = response.getData("result/gSignatureDownloadURL");
        stubAppInfo.timeInfo = response.getData("result/timeInfo");
        stubAppInfo.cacheInfo = response.getData("result/cacheInfo");
        stubAppInfo.serverType = response.getData("result/serverType");
        return stubAppInfo;
    }

    /**
     * Maps a null or empty string to 0, so a missing size reads as zero instead of failing. For
     * example "1024" gives 1024, while text such as "12KB" throws NumberFormatException.
     */
    private static long parseLong(String data) {
        return data != null && !TextUtils.isEmpty(data) ? Long.parseLong(data) : 0;
    }

    public String getAppID() {
        return this.appID;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public String getDownloadURI() {
        return this.downloadURI;
    }

    public long getContentSize() {
        return this.contentSize;
    }

    public String getDeltaDownloadURI() {
        return this.deltaDownloadURI;
    }

    public long getDeltaContentSize() {
        return this.deltaContentSize;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getProductID() {
        return this.productID;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getgSignatureDownloadURL() {
        return this.gSignatureDownloadURL;
    }

    public String getTimeInfo() {
        return this.timeInfo;
    }

    public String getCacheInfo() {
        return this.cacheInfo;
    }

    public String getServerType() {
        return this.serverType;
    }
}
