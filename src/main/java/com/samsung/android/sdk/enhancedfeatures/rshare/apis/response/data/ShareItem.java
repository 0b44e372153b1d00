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

    public String getWebUrl() {
        return webUrl;
    }

    public void setAuthCode(String arg0) {
        this.authCode = arg0;
    }

    public void setFileName(String arg0) {
        this.fileName = arg0;
    }

    public void setLocalUrl(String arg0) {
        this.localUrl = arg0;
    }

    public void setStatus(int arg0) {
        this.status = arg0;
    }

    public void setTag(String arg0) {
        this.tag = arg0;
    }

    public void setToken(String arg0) {
        this.token = arg0;
    }

    public void setWebUrl(String arg0) {
        this.webUrl = arg0;
    }

}
