/*
 * Gathers the remote-sharing client's fixed settings in one place: HTTP header and request
 * parameter names, content types, connection timeouts and relative server paths. It also holds one
 * message key for the whole process, written by setMsgKey and read by getMsgKey, which returns
 * null until the first write. The service-id helpers map numeric ids 2 and 5 to their app id and
 * cid strings and back. Every unknown input falls back to the id-2 values. getUserAgent builds the
 * User-Agent value from device build fields.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.os.Build;

public class RShareConfig {
    /**
     * The cid for service id 2; getCId also returns it for any id it does not recognise.
     */
    public static final String CID = "YOUR_RS_CID";
    public static final String CONTENT_TYPE_BINARY = "application/octet-stream";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final int HTTP_TIMEOUT_CONNECTION = 30000;
    /**
     * The send-sharing timeout is twice the general connection timeout.
     */
    public static final int HTTP_TIMEOUT_CONNECTION_FOR_SEND_SHARING = 60000;
    /**
     * A few keys are standard HTTP header names (Accept, Authorization, Content-Type, Range,
     * User-Agent), while most others are lowercase parameter names. The strings keep their exact
     * case.
     */
    public static final String KEY_ACCEPT_CONTENT_TYPE = "Accept";
    public static final String KEY_ACCOUNT_TYPE = "account_type";
    public static final String KEY_APPID = "Appid";
    public static final String KEY_APP_SECRET = "app_secret";
    public static final String KEY_AUTHORIZATION = "Authorization";
    public static final String KEY_AUTH_CODE = "authCode";
    public static final String KEY_CC = "cc";
    public static final String KEY_CHUNK_COUNT = "chunk_count";
    public static final String KEY_CID = "cid";
    public static final String KEY_CONTAIN_SHORTEN_URL = "contain_shorten_url";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_COUNT = "count";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DID = "did";
    public static final String KEY_DUID = "Duid";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_FOLDER_NAME = "folder_name";
    public static final String KEY_FOLDER_PATH = "folder_path";
    public static final String KEY_FROM_MSISDN = "from_msisdn";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_LANG = "lang";
    public static final String KEY_MCC = "mcc";
    public static final String KEY_MODEL = "model";
    public static final String KEY_MODIFIED_AFTER = "modified_after";
    public static final String KEY_MSISDN = "msisdn";
    public static final String KEY_MUPLOAD_KEY = "muplaod_key";
    public static final String KEY_ORCA_ACCESS_TOKEN = "Access-token";
    public static final String KEY_ORS_ACCESS_TOKEN = "access_token";
    public static final String KEY_PUBLISH_URL = "publish";
    public static final String KEY_PUSH_TOKEN = "push_token";
    public static final String KEY_PUSH_TYPE = "push_type";
    public static final String KEY_RANGE = "Range";
    public static final String KEY_REQUEST_TYPE = "request_type";
    public static final String KEY_REVISION = "revision";
    public static final String KEY_SEND_PUSH = "send_push";
    public static final String KEY_SHARED_TOKEN = "sharedtoken";
    public static final String KEY_SIZE = "size";
    public static final String KEY_SMS_CCC = "countrycallingcode";
    public static final String KEY_SMS_ENCRYPTEDKEY = "sms-encryptedkey";
    public static final String KEY_SMS_PHONE_NUMBER = "phonenumber";
    public static final String KEY_SMS_PLATFORM = "sms-platform";
    public static final String KEY_SMS_PREFIX = "sms-prefix";
    public static final String KEY_SMS_TOKEN = "sms-token";
    public static final String KEY_SMS_VERSION = "sms-version";
    public static final String KEY_START = "start";
    public static final String KEY_TDK_APIID = "APIID";
    public static final String KEY_TIMEZONE = "Timezone";
    public static final String KEY_TO_MSISDN = "to_msisdn";
    public static final String KEY_TX_KEY = "tx_key";
    public static final String KEY_UID = "uid";
    public static final String KEY_URL = "url";
    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_X_SC_APPID = "x-sc-appId";
    public static final String KEY_X_UPLOAD_CONTENT_TYPE = "x-upload-content-type";
    public static final String ONCIRCLE_APP_ID = "YOUR_ONCIRCLE_APP_ID";
    public static final String ONCIRCLE_CID = "YOUR_ONCIRCLE_CID";
    /**
     * Paths carry no host and no leading slash.
     */
    public static final String PATH_CHATON_SPAM_FILTER = "spamfilter";
    public static final String PATH_FORCE_AUTH = "profiledevonly/temp/devices";
    public static final String PATH_ORS_DOWNLOAD_FILE = "ors/v2/download";
    public static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_CANCEL = "ors/v2/mupload/rm";
    public static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_CHUNK = "ors/v2/mupload/chunk";
    public static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_END = "ors/v2/mupload/end";
    public static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_START = "ors/v2/mupload/start";
    public static final String PATH_ORS_UPLOAD_FILE = "ors/v2/upload";
    public static final String PATH_RS_GET_QUOTA = "user/v2/quota";
    public static final String PATH_RS_REGISTER = "share/v1/register";
    public static final String PATH_RS_SHARED_CONTENTS = "share/v1/contents";
    public static final String PATH_SERVER_INFO = "gld/v3/serverinfo";
    public static final String PATH_SMS_GET_TOKEN = "sms/v2/authtoken";
    public static final String PATH_SMS_SEND_SMS = "sms/v4/send";
    public static final String RS_APP_ID = "YOUR_RS_APP_ID";
    /**
     * Static, so one value is shared by every caller in the process.
     */
    private static String sMsgKey;

    static {
        // Sets the field to null explicitly, which is also the default for a static reference.
        sMsgKey = null;
    }

    /**
     * Overwrites any earlier key, and passing null clears it.
     */
    public static void setMsgKey(String msgKey) {
        sMsgKey = msgKey;
    }

    /**
     * Returns null until setMsgKey has been called with a non-null value.
     */
    public static String getMsgKey() {
        return sMsgKey;
    }

    /**
     * Returns 5 only when cid matches ONCIRCLE_CID, ignoring case, and does not match the RS cid.
     * Any other input gives 2, including null, since equalsIgnoreCase(null) is false. For example,
     * "your_oncircle_cid" gives 5 and "abc" gives 2. If both cids were equal, the first test would
     * make 2 win.
     */
    public static int getServiceId(String cid) {
        if (!"YOUR_RS_CID".equalsIgnoreCase(cid) && "YOUR_ONCIRCLE_CID".equalsIgnoreCase(cid)) {
            return 5;
        }
        return 2;
    }

    /**
     * Same rule as getServiceId but over app ids: a case-insensitive match on ONCIRCLE_APP_ID
     * gives 5, and everything else, null included, gives 2.
     */
    public static int getServiceIdByAppId(String mAppId) {
        if (!"YOUR_RS_APP_ID".equalsIgnoreCase(mAppId) && "YOUR_ONCIRCLE_APP_ID".equalsIgnoreCase(mAppId)) {
            return 5;
        }
        return 2;
    }

    /**
     * Reverses getServiceIdByAppId for ids 2 and 5; any other id, such as 7, keeps the initial RS
     * app id.
     */
    public static String getAppId(int serviceId) {
        String str_appId = "YOUR_RS_APP_ID";
        switch (serviceId) {
            case 2:
                str_appId = "YOUR_RS_APP_ID";
                break;
            case 5:
                str_appId = "YOUR_ONCIRCLE_APP_ID";
                break;
        }
        return str_appId;
    }

    /**
     * Returns a cid even though the local is named str_appId: 5 gives ONCIRCLE_CID, and 2 or any
     * other id gives the RS cid.
     */
    public static String getCId(int serviceId) {
        String str_appId = "YOUR_RS_CID";
        switch (serviceId) {
            case 2:
                str_appId = "YOUR_RS_CID";
                break;
            case 5:
                str_appId = "YOUR_ONCIRCLE_CID";
                break;
        }
        return str_appId;
    }

    /**
     * With model "X" and display "Y" the result is "X; Y; RemoteShare=1.1.0". The version part is
     * a fixed literal, not read from the device.
     */
    public static String getUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append(Build.MODEL).append("; ");
        builder.append(Build.DISPLAY).append("; ");
        builder.append("RemoteShare=").append("1.1.0");
        return builder.toString();
    }
}
