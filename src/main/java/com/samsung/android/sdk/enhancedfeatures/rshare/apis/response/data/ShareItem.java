/*
 * Mutable holder for one shared item's auth code, file name, local and web URLs, status, tag and
 * token, with every field starting at 0 or null.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ShareItem {
    private String authCode;
    private String fileName;
    private String localUrl;
    private int status;
    private String tag;
    private String token;
    private String webUrl;

    /**
     * webUrl is the only field with a getter in this class; the other six fields have setters
     * only.
     */
    public String getWebUrl() {
        return webUrl;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

}
