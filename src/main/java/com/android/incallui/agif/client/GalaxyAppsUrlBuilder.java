/*
 * Builds the HTTPS request URLs for a remote service: a product-list query, a per-product stub
 * download query, and a fixed URL for looking up the China host. Both request builders pick the
 * host from the SIM country ISO code through getCurrentHost, then add device, network and version
 * fields as query parameters with Uri.Builder. The download URL also carries a GMT request time, a
 * SHA-256 hash over product id, source type and that same time, and a hashed device identifier
 * from getStduk. Every member is static and no state is kept between calls.
 */
package com.android.incallui.agif.client;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.incallui.InCallApp;
import com.android.incallui.agif.AgifFeature;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.provider.agifcallprovider.util.AgifCallUtils;
import com.samsung.android.provider.agifcallprovider.AgifCallLookupManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;

public class GalaxyAppsUrlBuilder {

    private static final String TAG = "AgifClient-GalaxyAppsUrlBuilder";

    private static final String SHA_256 = "SHA-256";
    private static final String GMT = "GMT";
    private static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    private static final String SRCTYPE_STK = "STK";
    private static final String UTF_8 = "UTF-8";

    /**
     * Hosts used as the URL authority: the first is the default for every country, and the second
     * only serves the getCNVasURL lookup.
     */
    private static final class Server {
        private static final String VAS_SAMSUNGAPPS_COM = "vas.samsungapps.com";
        private static final String CN_MS_SAMSUNGAPPS_COM = "cn-ms.samsungapps.com";
    }

    private static final class Country {
        private static final String CHINA = "cn";
    }

    private static final class Scheme {
        private static final String HTTPS = "https";
        private static final String HTTP = "http";
    }

    private static final class Resource {
        private static final String STUB = "stub";
        private static final String PRODUCT = "product";
    }

    /**
     * Public because GalaxyResponseParser compares a method name against these constants to decide
     * how to read a response; there, only STUB_DOWNLOAD_EX leads to any parsing.
     */
    public static final class Method {
        public static final String STUB_DOWNLOAD_EX = "stubDownloadEx.as";
        public static final String GET_CONTENT_CATEGORY_PRODUCT_LIST = "getContentCategoryProductListEx.as";
        public static final String GET_CNVAS_URL = "getCNVasURL.as";
    }

    private static final class ContentCategory {
        private static final String KEY = "contentCategoryID";
        private static final String TYPE_A = "0000005274";
        private static final String TYPE_B1 = "0000005276";
        private static final String TYPE_B2 = "0000005277";
        private static final String TYPE_C = "0000005278";
        private static final String TYPE_D = "0000005279";
    }

    private static final class CallerID {
        private static final String KEY = "callerId";
    }

    private static final class AlignOrder {
        private static final String KEY = "alignOrder";
        private static final String BEST_SELLING = "bestselling";

        private static final String RECENT = "recent";
        private static final String DEFAULT = BEST_SELLING;

        private static final String LOW_PRICE = "lowPrice";
        private static final String HIGH_PRICE = "highPrice";
        private static final String HIGH_RATING = "highRating";
        private static final String ALPHABETICAL_AZ = "alpahbetical";
        private static final String ALPHABETICAL_ZA = "alpahbeticalZA";
    }

    private static final class StartNum {
        private static final String KEY = "startNum";
        private static final String DEFAULT = "1";
    }

    private static final class EndNum {
        private static final String KEY = "EndNum";
        private static final String DEFAULT = "10";
    }

    /**
     * Sent under the query key "status"; the product list only ever sends FREE or ALL.
     */
    private static final class PriceType {
        private static final String KEY = "status";
        private static final String ALL = "0";
        private static final String FREE = "1";
        private static final String PAID = "2";
        private static final String DEFAULT = ALL;
    }

    private static final class ImageWidth {
        private static final String KEY = "imgWidth";
        private static final String SIZE_512 = "512";
        private static final String SIZE_240 = "240";
        private static final String DFEAULT = SIZE_240;
    }

    private static final class ImageHeight {
        private static final String KEY = "imgHeight";
        private static final String SIZE_512 = "512";
        private static final String SIZE_240 = "240";
        private static final String DFEAULT = SIZE_240;
    }

    private static final class StickerCenterVersion {
        private static final String KEY = "scVersion";
        private static final String VER_0101000 = "01010000";
    }

    /**
     * Query keys shared by both request builders; some repeat keys defined in the smaller holder
     * classes above.
     */
    private static class PARAMETER {
        private static final String HASHVALUE = "hashValue";
        private static final String PACKAGES = "appId";
        private static final String SDKVER = "sdkVer";
        private static final String CALLERID = "callerId";
        private static final String DEVICE_ID = "deviceId";
        private static final String MCC = "mcc";
        private static final String MNC = "mnc";
        private static final String CSC = "csc";
        private static final String IMAGE_WIDTH = "imgWidth";
        private static final String IMAGE_HEIGHT = "imgHeight";
        private static final String SCVERSION = "scVersion";
        private static final String STDUK = "stduk";
        private static final String SRCTYPE = "srcType";
        private static final String REQTIME = "reqTime";
        private static final String PD = "pd";
    }

    /**
     * Maps a country ISO code to a host; any code other than the China constant keeps the default
     * host.
     */
    private static String getHostByISOCode(String code) {

        String host = Server.VAS_SAMSUNGAPPS_COM;
        switch (code) {

            // The match is case-sensitive, so only the lowercase "cn" takes this branch.
            case Country.CHINA:
                // China uses a separately provided host
                host = AgifCallLookupManager.fetchCnVasUrl();
                break;
        }

        InCallUILog.d(TAG, "getHostByISOCode: code-" + code + " host-" + host);

        return host;

    }

    /**
     * Uses the application instance rather than a caller's Context, so the SIM country is read
     * from the app-wide TelephonyManager.
     */
    private static String getCurrentHost() {
        TelephonyManager manager = (TelephonyManager) InCallApp.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager.getSimCountryIso();
        return getHostByISOCode(iso);
    }

    /**
     * Produces a 14-digit timestamp in year, month, day, hour, minute, second order.
     */
    private static String getCurrentTime() {

        String dateStr = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(YYYYMMDDHHMMSS);
        // The zero-offset time zone is set on the calendar given to the formatter, so the output
        // is in GMT whatever the device zone is.
        Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, GMT));
        dateFormat.setCalendar(cal);
        dateStr = dateFormat.format(cal.getTime());

        return dateStr;
    }

    /**
     * Returns a URL-encoded Base64 SHA-256 digest of the joined inputs, or an empty string if the
     * digest or charset is unavailable.
     */
    private static String getHashValue(String appId, String reqTime, String srcType) {

        String stringBuilder = "";
        try {
            // Inputs are joined in the order app id, source type, request time, then a fixed
            // suffix; the server side must join them in the same order.
            stringBuilder = appId + srcType + reqTime + "API_HASH_KEY_PLACEHOLDER";

            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            // ISO-8859-1 writes one byte per char, so the string length equals the byte count
            // passed to update.
            mDigest.update(stringBuilder.getBytes("iso-8859-1"), 0, stringBuilder.length());
            byte[] hash = mDigest.digest();
            // Flag 2 is Base64.NO_WRAP, so no line break is added; a 32-byte digest becomes 44
            // characters ending in "=".
            String chksum = Base64.encodeToString(hash, 2);
            // Base64 output can contain "+", "/" and "=", which would break a query string; here
            // they become %2B, %2F and %3D.
            stringBuilder = URLEncoder.encode(chksum, UTF_8);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            stringBuilder = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            stringBuilder = "";
        }

        return stringBuilder;
    }

    /**
     * Returns null for a null Context; otherwise lists up to 20 items (startNum 1 to EndNum 20) in
     * the TYPE_A category, newest first, with 512x512 images.
     */
    public static String getContentCategryProductList(Context context) {
        if (context == null) {
            return null;
        }
        final Uri.Builder builder = new Uri.Builder();

        // When the sales code matches "VZW" in any letter case, the price filter below becomes
        // FREE instead of ALL.
        boolean isVzw = "VZW".equalsIgnoreCase(AgifFeature.getSalesCode());
        final String url = builder.scheme(Scheme.HTTPS)
                .authority(getCurrentHost())
                .appendPath(Resource.PRODUCT)
                .appendPath(Method.GET_CONTENT_CATEGORY_PRODUCT_LIST)
                .appendQueryParameter(ContentCategory.KEY, ContentCategory.TYPE_A)
                .appendQueryParameter(CallerID.KEY, context.getPackageName())
                .appendQueryParameter(PARAMETER.DEVICE_ID, AgifCallUtils.getDeviceModel())
                .appendQueryParameter(PARAMETER.MCC, AgifCallUtils.getMcc(context))
                .appendQueryParameter(PARAMETER.MNC, AgifCallUtils.getMnc(context))
                .appendQueryParameter(PARAMETER.CSC, AgifCallUtils.getSalesCode())
                .appendQueryParameter(PARAMETER.SDKVER, String.valueOf(AgifCallUtils.getSdkVersion()))
                .appendQueryParameter(StickerCenterVersion.KEY, StickerCenterVersion.VER_0101000)
                .appendQueryParameter(AlignOrder.KEY, AlignOrder.RECENT)
                .appendQueryParameter(PriceType.KEY, isVzw ? PriceType.FREE : PriceType.ALL)
                .appendQueryParameter(ImageWidth.KEY, ImageWidth.SIZE_512)
                .appendQueryParameter(ImageHeight.KEY, ImageHeight.SIZE_512)
                .appendQueryParameter(StartNum.KEY, StartNum.DEFAULT)
                .appendQueryParameter(EndNum.KEY, "20").build()
                .toString();

        return url;
    }

    /**
     * Returns null for a null or empty product id; otherwise the product id is sent both as appId
     * and as input to the hash.
     */
    public static String getStickerDownload(String productId, Context context) {
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        final Uri.Builder builder = new Uri.Builder();
        // The same timestamp must feed both the hash and the reqTime parameter, so it is read once
        // here.
        String time = getCurrentTime();

        // encodedQuery must come first: it sets the query to the already-encoded hash pair without
        // encoding it again, and each appendQueryParameter after it adds one encoded pair behind
        // it.
        final String url = builder.scheme(Scheme.HTTPS)
                .authority(getCurrentHost())
                .appendPath(Resource.STUB)
                .appendPath(Method.STUB_DOWNLOAD_EX)
                .encodedQuery(PARAMETER.HASHVALUE + "=" + getHashValue(productId, time, SRCTYPE_STK))
                .appendQueryParameter(PARAMETER.PACKAGES, productId)
                .appendQueryParameter(CallerID.KEY, context.getPackageName())
                .appendQueryParameter(PARAMETER.DEVICE_ID, AgifCallUtils.getDeviceModel())
                .appendQueryParameter(PARAMETER.MCC, AgifCallUtils.getMcc(context))
                .appendQueryParameter(PARAMETER.MNC, AgifCallUtils.getMnc(context))
                .appendQueryParameter(PARAMETER.CSC, AgifCallUtils.getSalesCode())
                .appendQueryParameter(PARAMETER.SDKVER, String.valueOf(AgifCallUtils.getSdkVersion()))
                .appendQueryParameter(PARAMETER.STDUK, getStduk(context))
                .appendQueryParameter(PARAMETER.SRCTYPE, SRCTYPE_STK)
                .appendQueryParameter(PARAMETER.REQTIME, time)
                .appendQueryParameter(StickerCenterVersion.KEY, StickerCenterVersion.VER_0101000)
                .build()
                .toString();

        InCallUILog.d(TAG, "getStickerDownload-" + url);

        return url;
    }

    /**
     * Hashes the device id, or the Android ID when that is null or empty, together with a fixed
     * suffix, into 64 lowercase hex characters; on NoSuchAlgorithmException it returns an empty
     * string.
     */
    private static String getStduk(Context context) {
        String stduk = "";
        try {
            TelephonyManager manager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String stdid = manager.getDeviceId();
            if (stdid == null || stdid.isEmpty()) {
                stdid = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            stdid += "STDUK_SALT_PLACEHOLDER";
            MessageDigest digest = MessageDigest.getInstance(SHA_256);
            byte[] hash = digest.digest(stdid.getBytes());
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Adding 256 forces three hex digits, and substring(1) drops the leading "1" so a
                // zero is kept: byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 511, "1ff",
                // then "ff".
                String hex = Integer.toString((0xff & hash[i]) + 256, 16).substring(1);
                hexString.append(hex);
            }
            stduk = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return stduk;
    }

    /**
     * Gives a fixed host and method path with no query parameters and no per-device fields.
     */
    public static String getCNVasURL() {
        final Uri.Builder builder = new Uri.Builder();

        final String url = builder.scheme(Scheme.HTTPS)
                .authority(Server.CN_MS_SAMSUNGAPPS_COM)
                .appendPath(Method.GET_CNVAS_URL)
                .build()
                .toString();
        return url;
    }
}
