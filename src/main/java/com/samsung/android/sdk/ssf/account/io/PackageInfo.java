/*
 * Holds five strings fixed at construction with no setters, and only the app id and version code
 * have getters, so the version name and OS fields can't be read through this class.
 */
package com.samsung.android.sdk.ssf.account.io;

/** The calling app as the account server records it. */
public class PackageInfo {
    private String appid;
    private String app_version;
    private String app_version_code;
    private String os_name;
    private String os_version;

    public PackageInfo(String appId, String appVersion, String appVersionCode, String osName, String osVersion) {
        this.appid = appId;
        this.app_version = appVersion;
        this.app_version_code = appVersionCode;
        this.os_name = osName;
        this.os_version = osVersion;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppVersionCode() {
        return app_version_code;
    }
}
