/*
 * Checks whether a newer release of the in-call UI package is offered. It first queries a store
 * update-check server for an XML reply and, if that finds nothing, scrapes the Play Store details
 * page. checkForUpdates starts a background task whose result, handled on the main thread, either
 * records the store outcome or chains a second task for the Play Store check. The outcome lives in
 * the static mAppUpdate field, which the static isAppUpdateTo queries read and cleanUp resets
 * together with the singleton. Both paths compare minor version numbers through idNeedUpdate.
 */
package com.android.incallui.agif;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIConfig;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.log.InCallUILog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppUpdateChecker {
    private static final String LOG_TAG = "AppUpdateChecker";

    /**
     * Only RESULT_CODE_UPDATE_AVAILABLE is compared against the server's resultCode text; the
     * other codes are kept for callers and the reply format.
     */
    public static final int RESULT_CODE_NOT_AVAILABLE = 0;
    public static final int RESULT_CODE_NOT_NECESSARY_TO_UPDATE = 1;
    public static final int RESULT_CODE_UPDATE_AVAILABLE = 2;
    public static final int RESULT_CODE_NO_NETWORK = 3;
    public static final int RESULT_CODE_NOT_REQUESTED = 4;
    public static final int RESULT_CODE_PARAMETER_MISSING = 1000;

    private static final String MARKET_UPDATE_CHECK_URL =
            "https://play.google.com/store/apps/details?id=" + AgifConstant.INCALLUI_PACKAGE_NAME;
    private static final String STORE_UPDATE_CHECK_URL =
            "http://vas.samsungapps.com/stub/stubUpdateCheck.as";
    private static final String GET_CHINA_URL =
            "http://cn-ms.samsungapps.com/getCNVasURL.as";

    /**
     * The existence of this file, not its contents, decides the pd query parameter sent to the
     * store server.
     */
    private static final String TARGET_PATH_PD_TEST = "/data/local/tmp"
            + File.separator + "go_to_andromeda.test";

    private static final String XML_TAG_APP_ID = "appId";
    private static final String XML_TAG_RESULT_CODE = "resultCode";
    private static final String XML_TAG_RESULT_MSG = "resultMsg";
    private static final String XML_TAG_VERSION_CODE = "versionCode";
    private static final String XML_TAG_VERSION_NAME = "versionName";

    private static AppUpdateChecker sInstance;
    /**
     * Holds one of the UPDATE_ constants and is static, so it outlives the singleton until cleanUp
     * resets it to UPDATE_NONE.
     */
    private static int mAppUpdate = 0;
    private Context mContext;
    /**
     * The installed version name, read once at construction and compared against each offered
     * version in idNeedUpdate.
     */
    private String mAppVerionName = null;

    public static final int UPDATE_NONE = 0;
    public static final int UPDATE_GALAXY_APPS = 1;
    public static final int UPDATE_PLAY_STORE = 2;

    /**
     * Milliseconds, used as connect and read timeout for the default store check, the China server
     * lookup and the connect timeout of the Play Store fetch.
     */
    private static final int CONNECTION_TIMEOUT = 3000;

    // Version to support to update for more(DIY)preset
    private static final int SUPPORT_MORE_PRESET_VERSION = 2;
    // Version to support, download contents feature
    private static final int SUPPORT_DOWNLOAD_CONTENTS_VERSION = 3;

    /**
     * Reads the installed version name eagerly, so the update checks compare against the version
     * known when the singleton was built.
     */
    private AppUpdateChecker(Context context) {
        mContext = context;
        mAppVerionName = InCallApp.getInstance().getAppVerionName();
    }

    /**
     * Lazily creates the single instance; only the first caller's context is kept, and later
     * contexts are ignored until cleanUp clears the instance.
     */
    public static AppUpdateChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppUpdateChecker(context);
        }
        return sInstance;
    }

    /**
     * Clears both the recorded update outcome and the singleton, so the next getInstance rebuilds
     * with a fresh context and version name.
     */
    public static void cleanUp() {
        Log.i(LOG_TAG, "cleanUp()");
        mAppUpdate = 0;
        sInstance = null;
    }

    /**
     * Returns at once; mAppUpdate stays UPDATE_NONE until the background chain finishes, so the
     * isAppUpdateTo queries report false before then.
     */
    public void checkForUpdates() {
        new StoreVersionChecker().execute((Void[]) null);
    }

    /**
     * Background task that checks the Galaxy Apps store for an update,
     * falling back to the Play Store check when none is found.
     */
    class StoreVersionChecker extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(LOG_TAG, "[StoreVersionChecker] - doInBackground");
            // Passes false, so the shorter default timeouts apply to this request.
            return isAvailableStoreUpdate(false);
        }

        /**
         * Runs on the main thread, so the Play Store task is started only after the store check
         * has fully failed or said no update.
         */
        protected void onPostExecute(Boolean result) {
            boolean bSamsungAppsVersionCheck = result;

            if (bSamsungAppsVersionCheck) {
                mAppUpdate = UPDATE_GALAXY_APPS;
            } else {
                // Chaining here means at most one of the two outcomes is recorded for a given
                // check.
                new MarketVersionChecker().execute((Void[]) null);
            }
        }
    }

    class MarketVersionChecker extends AsyncTask<Void, Void, Boolean> {
        protected Boolean doInBackground(Void... params) {
            Log.d(LOG_TAG, "[MarketVersionChecker] -doInBackground");
            return isAvailableMarketUpdate();
        }

        protected void onPostExecute(Boolean result) {
            boolean bPlayStoreVersionCheck = result;

            // A false result leaves mAppUpdate unchanged, so a value left over from an earlier
            // check survives unless cleanUp ran.
            if (bPlayStoreVersionCheck) {
                mAppUpdate = UPDATE_PLAY_STORE;
            }
        }
    }

    /**
     * Builds the request URL, streams the XML reply and collects resultCode and versionName, then
     * asks idNeedUpdate only when the server reports an available update. Any failure, including a
     * null URL from getStoreInfo, network errors or a missing resultCode, is caught by the
     * catch-all and yields false.
     */
    private boolean isAvailableStoreUpdate(boolean fromPushMessage) {
        String newVersion = null;
        String resultCode = null;
        boolean updatable = false;
        InputStream is = null;
        try {
            URL result = new URL(getStoreInfo());
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

            Log.d(LOG_TAG, "getResult = " + result);
            // A push-triggered check waits 10 seconds to connect and 5 to read, while the default
            // path uses CONNECTION_TIMEOUT for both.
            if (fromPushMessage) {
                URLConnection urlConnection = result.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(5000);
                is = urlConnection.getInputStream();
            } else {
                URLConnection urlConnection = result.openConnection();
                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
                is = urlConnection.getInputStream();
            }
            // A null encoding lets the parser detect the charset from the stream.
            parser.setInput(is, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (XML_TAG_APP_ID.equals(name)) {
                        // Each tag's value is taken only when the very next event is text, so an
                        // empty element such as <versionName/> leaves the field unset.
                        if (parser.next() == XmlPullParser.TEXT) {
                            Log.i(LOG_TAG, "appid: " + parser.getText());
                        }
                    } else if (XML_TAG_RESULT_CODE.equals(name)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            resultCode = parser.getText();
                            Log.i(LOG_TAG, "resultCode: " + resultCode);
                        }
                    } else if (XML_TAG_RESULT_MSG.equals(name)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            Log.i(LOG_TAG, "resultMsg: " + parser.getText());
                        }
                    } else if (XML_TAG_VERSION_CODE.equals(name)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            String versionCode = parser.getText();
                            Log.i(LOG_TAG, "versionCode: " + parser.getText());
                        }
                    } else if (XML_TAG_VERSION_NAME.equals(name)) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            Log.i(LOG_TAG, "versionName: " + parser.getText());
                            newVersion = parser.getText();
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
            // If no resultCode tag arrived, resultCode is null and parseInt throws, which the
            // catch below turns into a false result.
            if (RESULT_CODE_UPDATE_AVAILABLE == Integer.parseInt(resultCode)) {
                updatable = idNeedUpdate(newVersion);
            }
        } catch (Throwable th) {
            Log.e(LOG_TAG, th.toString());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, e.toString());
                }
            }
        }
        return updatable;
    }

    /**
     * Builds the update-check query from the package name, installed versionCode, device model,
     * MCC/MNC, sales code, SDK level and the pd flag. It returns null if any part throws, for
     * example when the package is not found.
     */
    private String getStoreInfo() {
        String model = Build.MODEL;
        String appId = AgifConstant.INCALLUI_PACKAGE_NAME;

        String url = null;
        String URL = null;
        if (model.contains("SAMSUNG-")) {
            // Strips the first occurrence of the prefix so deviceId carries the bare model name.
            model = model.replaceFirst("SAMSUNG-", "");
        }
        String mcc = InCallUIConfig.getMcc(mContext);
        String mnc = InCallUIConfig.getMnc(mContext);
        // A missing MCC or MNC is sent as an empty parameter rather than the text "null".
        String initMcc = mcc == null ? "" : mcc;
        String initMnc = mnc == null ? "" : mnc;

        // Use the China store server when a China SIM is inserted and the server is known
        if (InCallUIConfig.isChinaSimInserted(mContext) && (!TextUtils.isEmpty(getChinaURL()))) {
            // getChinaURL makes a fresh network request on each call, so this branch contacts the
            // lookup server twice.
            url = "http://" + getChinaURL() + "/stub/stubUpdateCheck.as";
        } else {
            url = STORE_UPDATE_CHECK_URL;
        }

        try {
            // appId fills both the appId and callerId parameters, since the package checks for its
            // own update.
            URL = String.format("%s?appId=%s&callerId=%s&versionCode=%s&deviceId=%s&mcc=%s&mnc=%s"
                    + "&csc=%s&sdkVer=%s&pd=%s",
                    url,
                    appId,
                    appId,
                    String.valueOf(mContext.getPackageManager().
                            getPackageInfo(AgifConstant.INCALLUI_PACKAGE_NAME, 0)
                            .versionCode),
                    model,
                    initMcc,
                    initMnc,
                    InCallUIFeature.getSalesCode(),
                    String.valueOf(Build.VERSION.SDK_INT),
                    isPdEnabled());

            Log.d(LOG_TAG, URL);
        } catch (Throwable th) {
            Log.e(LOG_TAG, th.toString());
        }

        return URL;
    }

    /**
     * Fetches the lookup reply, joins its lines and parses it as XML, returning the text of the
     * last serverURL tag matched case-insensitively. Any non-200 status or checked exception is
     * logged and gives null, which getStoreInfo treats as no China server.
     */
    private String getChinaURL() {
        String serverURL = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(GET_CHINA_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(CONNECTION_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            if (200 == conn.getResponseCode()) {
                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        Log.d(LOG_TAG, "line: " + line);
                        // Lines are joined with no separator, which is enough for the XML parser
                        // but would merge text split across lines.
                        sb.append(line);
                    }
                }

                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader(sb.toString()));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("serverURL".equalsIgnoreCase(tag)) {
                            serverURL = parser.nextText();
                        }
                        break;
                    }

                    eventType = parser.next();
                }
            } else {
                // Thrown only to reach the shared catch below, which logs it and leaves serverURL
                // null.
                throw new IOException("status code " + conn.getResponseCode() + " != "
                        + HttpURLConnection.HTTP_OK);
            }

            Log.d(LOG_TAG, "getChinaURL: " + serverURL);
        } catch (RuntimeException e) {
            // Runtime errors are passed on to the caller
            throw e;
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return serverURL;
    }

    /**
     * Compares the minor numbers of the installed and offered versions. With installed 1.3.0
     * (minor 3) an offer of 1.4.0 (minor 4) qualifies, being higher and at least 3. With installed
     * 1.1.5 (minor 1) any offer with minor 2 or more qualifies. Installed minor 0, or an empty
     * name on either side, never counts as an update.
     */
    private boolean idNeedUpdate(String newerVersion) {
        boolean isAnUpdate = false;
        if (!TextUtils.isEmpty(newerVersion) && !TextUtils.isEmpty(mAppVerionName)) {
            int minorExistVer = getMinorVersion(mAppVerionName);
            int minorNewerVer = getMinorVersion(newerVersion);
            if (minorExistVer > 1) {
                isAnUpdate = minorNewerVer > minorExistVer
                        && minorNewerVer >= SUPPORT_DOWNLOAD_CONTENTS_VERSION;
            } else if (minorExistVer > 0) {
                isAnUpdate = minorNewerVer >= SUPPORT_MORE_PRESET_VERSION;
            }

        }
        return isAnUpdate;
    }

    /**
     * Returns the second dot-separated number only when there are at least three parts. For
     * example, "1.4.02" gives 4, while "1.4" gives 0. A non-numeric middle part throws
     * NumberFormatException to the caller.
     */
    private int getMinorVersion(final String version) {
        int minorVer = 0;
        String[] version_string = version.split("[.]");
        if (version_string != null && version_string.length > 2) {
            minorVer = Integer.parseInt(version_string[1]);
            Log.i(LOG_TAG, "minorVersion: " + minorVer);
        }
        return minorVer;
    }

    public static boolean isAppUpdateToGalaxyApps() {
        Log.i(LOG_TAG, "isAppUpdateToGalaxyApps : " + mAppUpdate);
        return mAppUpdate == UPDATE_GALAXY_APPS;
    }

    public static boolean isAppUpdateToPlayStore() {
        Log.i(LOG_TAG, "isAppUpdateToPlayStore : " + mAppUpdate);
        return mAppUpdate == UPDATE_PLAY_STORE;
    }

    /**
     * Scrapes the Play Store page for the text after the softwareVersion marker: up to 100
     * characters are taken, cut at the first '<' and trimmed, so 'softwareVersion"> 1.4.02 </div>'
     * yields "1.4.02". If the page lacks the marker, newVersion stays null and the result is
     * false.
     */
    private boolean isAvailableMarketUpdate() {
        String buffer = null;
        String newVersion = null;
        boolean updatable = false;

        try {
            // An IOException leaves buffer null, skipping the parse; a non-200 reply instead
            // returns an empty string, which finds no marker.
            buffer = getMarketInfo(MARKET_UPDATE_CHECK_URL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (null != buffer) {
            Log.d(LOG_TAG, "isAvailableMarketUpdate market : " + buffer.toString());
            int start = buffer.toString().indexOf("softwareVersion\">");
            if (start != -1) {
                String temp = buffer.substring(start + "softwareVersion\">".length(),
                        start + "softwareVersion\">".length() + 100);
                int end = temp.indexOf("<");
                newVersion = temp.substring(0, end).trim();
            }

            if (null == newVersion) {
                Log.d(LOG_TAG, "market version check : null");
            } else {
                Log.d(LOG_TAG, "market version check : " + newVersion);
                updatable = idNeedUpdate(newVersion);
            }
        }

        return updatable;
    }

    /**
     * Returns the whole response body with each line ending in a newline, or an empty string on a
     * non-200 status or malformed URL; other I/O errors propagate to the caller.
     */
    private static String getMarketInfo(final String urlStr) throws IOException {
        Log.d(LOG_TAG, "getMarketInfo() = " + urlStr, true);
        BufferedReader bufferReader = null;
        HttpURLConnection httpURlConnection = null;
        StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL(urlStr);

            httpURlConnection = (HttpURLConnection) url.openConnection();
            if (httpURlConnection == null) {
                return sb.toString();
            }

            httpURlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            // Caching is disabled so each check reads the live page rather than a stored copy.
            httpURlConnection.setUseCaches(false);
            Log.d(LOG_TAG,
                    "getMarketInfo() ResponseCode = " + httpURlConnection.getResponseCode(), true);

            if (httpURlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try {
                    bufferReader = new BufferedReader(new InputStreamReader(
                            httpURlConnection.getInputStream()));

                    if (bufferReader != null) {
                        Log.d(LOG_TAG, "getMarketInfo() bufferReader = " + bufferReader.toString());
                    }
                    String line = "";
                    while ((line = bufferReader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    if (bufferReader != null) {
                        bufferReader.close();
                    }
                }
            }

        } catch (MalformedURLException e) {
            Log.d(LOG_TAG, "MalformedURLException");
        } finally {
            if (httpURlConnection != null) {
                httpURlConnection.disconnect();
            }
        }

        return sb.toString();
    }

    /**
     * Returns the flag as the "1" or "0" string the query expects; a SecurityException while
     * probing counts as absent.
     */
    private String isPdEnabled() {
        File testFile = new File(TARGET_PATH_PD_TEST);
        boolean ret = false;
        try {
            ret = testFile.exists();
        } catch (SecurityException e) {
            InCallUILog.e(LOG_TAG, "SecurityException occurred -" + e.getMessage());
        }
        return (ret) ? "1" : "0";
    }
}
