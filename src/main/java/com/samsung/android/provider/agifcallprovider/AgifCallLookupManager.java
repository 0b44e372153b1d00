/*
 * Fetches the list of recommended AGIF call stickers from a store server as XML and stores it
 * through the recommended-sticker content URI. syncWithServerIfDue checks the network and a
 * one-day interval, then runs the synchronized syncWithServer on the lazily created singleton.
 * syncWithServer builds the request URL and parses each appInfo element into a RecommendSticker.
 * On result code "0" it marks install state against the sticker center provider, replaces the
 * stored rows and asks RecommendStickerManager to record the date and reload. Other results are
 * only broadcast as a change notification whose path carries the code and message.
 */
package com.samsung.android.provider.agifcallprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.agif.AgifFeature;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.recommendsticker.model.RecommendSticker;
import com.android.incallui.agif.stubapp.StubAppListFactory;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.provider.agifcallprovider.util.AgifCallUtils;
import com.samsung.android.provider.agifcallprovider.util.PrefHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AgifCallLookupManager {
    private static final String TAG = "AgifCallLookupManager";
    private static final String incallUIPackageName = AgifFeature.getIncallUIPackageName();

    /**
     * 86,400,000 ms; isSyncDue compares elapsed time since the stored date against this.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Created on the first getInstance call; holds the list from the latest sync, which is why
     * syncWithServer is an instance method.
     */
    private static AgifCallLookupManager instance;
    /**
     * Replaced with a fresh list at the start of every syncWithServer call and filled only by its
     * parser.
     */
    private ArrayList<RecommendSticker> recommendedStickers;

    private AgifCallLookupManager() {
    }

    /**
     * The null check is repeated inside the class lock, so two threads arriving together still
     * create only one instance.
     */
    public static AgifCallLookupManager getInstance() {
        if (instance == null) {
            synchronized (AgifCallLookupManager.class) {
                if (instance == null) {
                    instance = new AgifCallLookupManager();
                }
            }
        }

        return instance;
    }

    /**
     * Turns off the new badge on every sticker RecommendStickerManager currently holds and
     * persists each change through RecommendSticker.update. One notification follows for the whole
     * batch, not one per sticker; nothing is sent when no badge was set or the list is null.
     */
    public static void clearNewBadges(Context context) {
        List<RecommendSticker> recommendStickerList = RecommendStickerManager.getInstance()
                .getRecommendStickerList();
        if (recommendStickerList == null) {
            return;
        }
        int count = 0;
        for (RecommendSticker recommendSticker : recommendStickerList) {
            if (recommendSticker.isNewBadge()) {
                recommendSticker.setNewBadge(false);
                recommendSticker.update(context);
                count++;
            }
        }

        if (count > 0) {
            // The count is encoded in the path, e.g. three cleared badges give recommendedUri plus
            // "/notify_update_new_badge-3".
            Uri newUri = Uri.withAppendedPath(AgifCallProvider.recommendedUri,
                    "notify_update_new_badge" + "-" + count);
            context.getContentResolver().notifyChange(newUri, null);
        }
    }

    /**
     * Asks the sticker center provider, once per sticker, whether any row has a PKG_NAME equal to
     * the sticker's app ID, and updates the in-memory sticker only. It runs before
     * saveRecommendedStickers so the stored rows carry these flags.
     */
    private static void updateInstalledState(Context context,
                                             ArrayList<RecommendSticker> recommendedList) {

        for (int index = 0; index < recommendedList.size(); index++) {
            RecommendSticker sticker = recommendedList.get(index);
            String appID = sticker.getAppID();

            Uri uri = Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeA/*");
            Cursor cursor = context.getContentResolver().query(uri,
                    null, "PKG_NAME = ?", new String[] {
                            appID
                    }, null);
            // With a null cursor the sticker keeps the values set while parsing, which are new
            // badge on and installed off.
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();

                Log.d(TAG, "isInstalledPackage: " + "appID-" + appID + " count-" + count);

                // A count of 1 or more means installed and no new badge; a count of 0 means not
                // installed and a new badge.
                boolean installed = count > 0;
                sticker.setInstalled(installed);
                sticker.setNewBadge(!installed);
            }
        }
    }

    /**
     * Being offline returns at once even when force is true; force only overrides the one-day
     * interval.
     */
    public static void syncWithServerIfDue(Context context, boolean force) {
        if (isOnline(context) == false) {
            return;
        }

        if (isSyncDue(context) || force) {
            AgifCallLookupManager.getInstance().syncWithServer(context);
        }
    }

    /**
     * Asks a fixed server for the China store host and returns the text of the first serverURL
     * element, or null if there is none. Any exception during the request or the parse is logged
     * and also yields null.
     */
    public static String fetchCnVasUrl() {
        String cnVasUrl = null;
        URL url = null;
        try {
            url = new URL("http://cn.vas-store.example/getCNVasURL.as");
        } catch (MalformedURLException e) {
            InCallUILog.e(TAG, "getCNVasURL url error : ");
        }
        if (url != null) {
            InputStream inputStream = null;
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                HttpGet httpGet = new HttpGet(url.toString());
                HttpResponse response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                    parser.setInput(inputStream, null);
                }
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tag = parser.getName();
                            if ("serverURL".equals(tag)) {
                                eventType = parser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    cnVasUrl = parser.getText();
                                    // Setting the event to END_DOCUMENT ends the while loop and
                                    // also skips the parser.next() guard below, so parsing stops
                                    // at the first match.
                                    eventType = parser.END_DOCUMENT; // Exit the
                                                                     // loop
                                }
                            }
                        default:
                            break;
                    }
                    if (eventType != parser.END_DOCUMENT) {
                        eventType = parser.next();

                    }

                }

            } catch (Exception e) {
                InCallUILog.e(TAG, "getCNVasURL xml parsing error : " + e);

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        InCallUILog.e(TAG, "IOException closing the inputStream.");
                    }
                }
                client.getConnectionManager().shutdown();
            }
        } else {
            InCallUILog.e(TAG, "url is null. return");
        }

        return cnVasUrl;
    }

    /**
     * The host comes from fetchCnVasUrl when the MCC is Chinese, otherwise from the
     * agif.store.server system property with a default. The query asks for items 1 through 200,
     * ordered by recency, with 512 by 512 images.
     */
    private static URL buildContentCategoryUrl(Context context) {
        String requestUrl = null;
        if (AgifCallUtils.isChinaMcc(context)) {
            requestUrl = "http://"
                    + fetchCnVasUrl() + "/product/getContentCategoryProductListEx.as";
        } else {
            requestUrl = "http://"
                    + System.getProperty("agif.store.server", "vas-store.example")
                    + "/product/getContentCategoryProductListEx.as";
        }
        URL url = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(requestUrl);
            sb.append("?contentCategoryID=0000005274");
            sb.append("&callerId=" + incallUIPackageName);
            sb.append("&deviceId=" + AgifCallUtils.getDeviceModel());
            sb.append("&mcc=" + AgifCallUtils.getMcc(context));
            sb.append("&mnc=" + AgifCallUtils.getMnc(context));
            sb.append("&csc=" + AgifCallUtils.getSalesCode());
            sb.append("&sdkVer=" + AgifCallUtils.getSdkVersion());
            sb.append("&scVersion=01010000");
            sb.append("&alignOrder=recent");
            sb.append("&imgWidth=512");
            sb.append("&imgHeight=512");
            sb.append("&startNum=" + 1);
            sb.append("&endNum=" + 200);

            // The status parameter is 0 when CAN_SHOW_GALAXY_APPS is set and 1 when it is not.
            if (AgifFeature.Function.CAN_SHOW_GALAXY_APPS) {
                sb.append("&status=0");
            } else {
                sb.append("&status=1");
            }
            // The only checked failure is MalformedURLException, which is logged and leaves the
            // method returning null; syncWithServer then throws IllegalStateException.
            url = new URL(sb.toString());

            InCallUILog.d(TAG, "getContentCategoryProductListURL : " + url);
        } catch (MalformedURLException e) {
            InCallUILog.e(TAG, "getContentCategoryProductListURL, MalformedURLException :" + e);
        }

        return url;
    }

    /**
     * An empty list stores false under the galaxy-apps preference and leaves the stored rows
     * unchanged. A non-empty list first updates the stub-app preference, then deletes every
     * recommended row and inserts each sticker through the InCallApp instance rather than the
     * passed context.
     */
    private static void saveRecommendedStickers(Context context,
                                                ArrayList<RecommendSticker> recommendList) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null || recommendList == null) {
            return;
        }

        if (recommendList.size() == 0) {
            PrefHelper.putBoolean(context, "pref_key_support_galaxy_apps", false);
        } else {
            checkSupportingStubApp(context, recommendList);

            try {
                contentResolver.delete(AgifCallProvider.recommendedUri, null, null);
                for (RecommendSticker recommendSticker : recommendList) {
                    recommendSticker.insert(InCallApp.getInstance());
                }
            } catch (SQLiteException e) {
                InCallUILog.e(TAG, "insertRecommendedApp error -" + e);
            }
        }
    }

    /**
     * Stores true under the stub-app preference when at least one sticker's app ID has a stub
     * sticker list, otherwise false.
     */
    private static void checkSupportingStubApp(Context context,
                                               ArrayList<RecommendSticker> recommendedStickers) {
        if (recommendedStickers == null) {
            return;
        }

        boolean hasStubList = false;
        for (RecommendSticker sticker : recommendedStickers) {
            String appID = sticker.getAppID();

            hasStubList |= StubAppListFactory.getInstance().hasStubStickerList(context, appID);
            // The loop stops at the first app ID with a stub list, so later app IDs are never
            // queried.
            if (hasStubList) {
                break;
            }
        }

        Log.d(TAG, "checkSupportingStubApp: " + "hasStubList-" + hasStubList);

        PrefHelper.putBoolean(context, "pref_key_support_stub_app", hasStubList);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is available but not yet connected, or no active network at all, counts
        // as offline.
        boolean isOnline = (networkInfo != null
                && networkInfo.isAvailable()
                && networkInfo.isConnected());
        Log.i(TAG, "isOnline: " + isOnline);

        return isOnline;
    }

    /**
     * A sync is due when more than one day has passed since the stored date; with no stored value
     * the default 0 makes it due at once. For example, a date stored 23 hours ago is not due, one
     * stored 25 hours ago is.
     */
    private static boolean isSyncDue(Context context) {
        long todayDate = PrefHelper.getLong(context, "pref_key_today_date", 0L);
        return Calendar.getInstance().getTimeInMillis() - todayDate > ONE_DAY_MILLIS;
    }

    /**
     * Synchronized on the singleton, so only one sync runs at a time and recommendedStickers is
     * not rebuilt by two threads at once. A null URL throws IllegalStateException to the caller;
     * every other failure inside the try is logged and ends the method with no notification and no
     * database change.
     */
    private synchronized void syncWithServer(Context context) {
        String contentResult = "";
        String contentResultMsg = "";

        recommendedStickers = new ArrayList<RecommendSticker>();
        URL url = buildContentCategoryUrl(context);
        if (url == null) {
            throw new IllegalStateException("URL is null");
        }

        RecommendSticker recommendSticker;
        DefaultHttpClient client = new DefaultHttpClient();
        InputStream inputStream = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

            HttpGet httpGet = new HttpGet(url.toString());

            // Tags socket traffic from this thread so it is counted under that tag in network
            // statistics.
            TrafficStats.setThreadStatsTag(1512423);
            HttpResponse response = client.execute(httpGet);
            if (response == null) {
                throw new IOException("response is null");
            }

            HttpEntity entity = response.getEntity();
            if (entity == null) {
                throw new IOException("entity is null");
            }

            inputStream = entity.getContent();
            if (inputStream == null) {
                throw new IOException("inputStream is null");
            }

            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();

            // One sticker object collects fields until its appInfo end tag, then a clone is stored
            // and a new object started.
            recommendSticker = new RecommendSticker();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The name is read at the start tag, before next() moves the parser to its text,
                // so the text is matched against the enclosing element.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        eventType = parser.next();
                        if (eventType != XmlPullParser.TEXT) {
                            // continue skips the parser.next() at the bottom, so a start tag
                            // followed directly by another start tag has that nested tag processed
                            // on the next pass instead of skipped.
                            continue;
                        }
                        if (eventType == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            if ("resultCode".equals(name)) {
                                contentResult = text;
                                InCallUILog.d(TAG, "syncDBWithServer, result code : " + text);
                                // These result codes throw, which is caught below and ends the
                                // sync without a notification or any database change.
                                if ("1001".equalsIgnoreCase(text) || "1000".equalsIgnoreCase(text)
                                        || "2000".equalsIgnoreCase(text)) {
                                    throw new Exception(contentResult);
                                }
                            } else if ("resultMsg".equals(name)) {
                                contentResultMsg = text;
                                InCallUILog.d(TAG, "syncDBWithServer, result message : " + text);
                            } else if ("iconImgURL".equals(name)) {
                                recommendSticker.setIconImgURL(text);
                            } else if ("appId".equals(name)) {
                                recommendSticker.setAppID(text);
                                InCallUILog.d(TAG, "syncDBWithServer, package name : "
                                        + recommendSticker.getAppID());
                            } else if ("price".equals(name)) {
                                recommendSticker.setPrice(text);
                            } else if ("currencyUnit".equals(name)) {
                                recommendSticker.setCurrencyUnit(text);
                            } else if ("currencyUnitPrecedes".equals(name)) {
                                recommendSticker.setCurrencyUnitPrecedes(text);
                            } else if ("currencyUnitDivision".equals(name)) {
                                // Only the text "1" counts as true here and for
                                // currencyUnitHasPenny; any other value is false.
                                recommendSticker.setCurrencyUnitDivision(("1".equals(text)));
                            } else if ("digitGroupingSymbol".equals(name)) {
                                recommendSticker.setDigitGroupingSymbol(text);
                            } else if ("currencyUnitHasPenny".equals(name)) {
                                recommendSticker.setCurrencyUnitHasPenny("1".equals(text));
                            } else if ("decimalSymbol".equals(name)) {
                                recommendSticker.setDecimalSymbol(text);
                            } else if ("productName".equals(name)) {
                                recommendSticker.setProductName(text);
                            } else if ("sellerName".equals(name)) {
                                recommendSticker.setSellerName(text);
                            } else if ("realContentSize".equals(name)) {
                                // A non-numeric size throws NumberFormatException, which abandons
                                // the whole sync like any other parse error.
                                recommendSticker.setRealContentSize(Integer.parseInt(text));
                            } else if ("stickerOriginalImgURL".equals(name)) {
                                recommendSticker.setStickerOriginalImgURL(text);
                            } else if ("stickerAnimatedImgURL".equals(name)) {
                                recommendSticker.setStickerAnimatedImgURL(text);
                            } else if ("versionCode".equals(name)) {
                                recommendSticker.setVersionCode(text);
                            } else if ("versionName".equals(name)) {
                                recommendSticker.setVersionName(text);
                            } else if ("endNum".equals(name)) {
                                InCallUILog.d(TAG, "syncDBWithServer, endNum : " + text);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Each completed appInfo element yields one sticker marked new and not
                        // installed; updateInstalledState later corrects these flags for installed
                        // app IDs.
                        if ("appInfo".equals(parser.getName())) {
                            recommendSticker.setNewBadge(true);
                            recommendSticker.setInstalled(false);
                            RecommendSticker clonedSticker = recommendSticker.clone();
                            recommendedStickers.add(clonedSticker);
                            recommendSticker = new RecommendSticker();
                            InCallUILog.i(TAG, "syncDBWithServer: " + "Added recommendSticker-"
                                    + clonedSticker);
                        }
                        break;
                    default:
                        break;
                }

                // After the last event next() is not called again, so the loop ends at
                // END_DOCUMENT.
                if (eventType != parser.END_DOCUMENT) {
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            InCallUILog.e(TAG, "fail to parsing xml from server, e : " + e);
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    InCallUILog.e(TAG, "IOException closing the inputStream.");
                }
            }
            client.getConnectionManager().shutdown();
            // This count is logged whether parsing succeeded or failed.
            InCallUILog.d(TAG, "syncDBWithServer, mRecommendedContents : "
                    + recommendedStickers.size());
        }

        // Any result code other than "0" is only reported to listeners
        if (!"0".equals(contentResult)) {
            // The code and message are encoded in the path; if the response had no resultCode,
            // contentResult stays empty and the path ends in "notify_sync_result--".
            Uri newUri = Uri.withAppendedPath(AgifCallProvider.recommendedUri,
                    "notify_sync_result" + "-" + contentResult + "-" + contentResultMsg);
            context.getContentResolver().notifyChange(newUri, null);
        } else {
            // Order matters: install flags are set before the rows are written, and the sync date
            // and reload follow only after the new rows are stored.
            updateInstalledState(context, recommendedStickers);
            saveRecommendedStickers(context, recommendedStickers);
            RecommendStickerManager.getInstance().saveSyncDate();
            RecommendStickerManager.getInstance().requestLoadRecommendSticker();
        }
    }
}
