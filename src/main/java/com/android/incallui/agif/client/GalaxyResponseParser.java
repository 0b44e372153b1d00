/*
 * Turns an XML server reply into an ObjectResponse keyed by slash-separated result paths.
 * createObjectResponseFromXml looks at the request's method name, and only for the stub download
 * method does it query the XML once per path in RESULT_KEY_LIST. Each value is stored under the
 * same path string that was used to find it. This lets callers read fields back with the ResultKey
 * constants. For any other method name, the response comes back empty.
 */
package com.android.incallui.agif.client;

import com.android.incallui.agif.client.model.ObjectResponse;

public class GalaxyResponseParser {

    private static final String TAG = "GalaxyResponseParser";
    /**
     * Holds 38 paths: 16 directly under "result/", 5 under "result/currencyInfo/" and 17 under
     * "result/appInfo/"; only paths listed here are copied into a response.
     */
    private static final String[] RESULT_KEY_LIST = {
            ResultKey.appID,
            ResultKey.resultCode,
            ResultKey.resultMsg,
            ResultKey.downloadURI,
            ResultKey.contentSize,
            ResultKey.deltaDownloadURI,
            ResultKey.deltaContentSize,
            ResultKey.versionCode,
            ResultKey.versionName,
            ResultKey.productId,
            ResultKey.productName,
            ResultKey.signature,
            ResultKey.gSignatureDownloadURL,
            ResultKey.timeInfo,
            ResultKey.cacheInfo,
            ResultKey.serverType,
            ResultKey.CurrencyInfo.currencyUnit,
            ResultKey.CurrencyInfo.currencyUnitPrecedes,
            ResultKey.CurrencyInfo.currencyUnitDivision,
            ResultKey.CurrencyInfo.digitGroupingSymbol,
            ResultKey.CurrencyInfo.currencyUnitHasPenny,
            ResultKey.AppInfo.appID,
            ResultKey.AppInfo.productID,
            ResultKey.AppInfo.productName,
            ResultKey.AppInfo.iconImgURL,
            ResultKey.AppInfo.price,
            ResultKey.AppInfo.discountPrice,
            ResultKey.AppInfo.discountFlag,
            ResultKey.AppInfo.versionName,
            ResultKey.AppInfo.versionCode,
            ResultKey.AppInfo.realContentSize,
            ResultKey.AppInfo.sellerName,
            ResultKey.AppInfo.categoryName,
            ResultKey.AppInfo.regDate,
            ResultKey.AppInfo.description,
            ResultKey.AppInfo.stickerOriginalImgURL,
            ResultKey.AppInfo.stickerAnimatedImgURL,
            ResultKey.AppInfo.averageRating
    };

    /**
     * Each constant is a full path such as "result/appInfo/price"; it is both the lookup passed to
     * Xpath and the key stored in the ObjectResponse.
     */
    public static final class ResultKey {
        public static final String PATH = "result/";

        public static final String appID = PATH + "appId";
        public static final String resultCode = PATH + "resultCode";
        public static final String resultMsg = PATH + "resultMsg";
        public static final String downloadURI = PATH + "downloadURI";
        public static final String contentSize = PATH + "contentSize";
        public static final String deltaDownloadURI = PATH + "deltaDownloadURI";
        public static final String deltaContentSize = PATH + "deltaContentSize";
        public static final String versionCode = PATH + "versionCode";
        public static final String versionName = PATH + "versionName";
        public static final String productId = PATH + "productId";
        public static final String productName = PATH + "productName";
        public static final String signature = PATH + "signature";
        public static final String gSignatureDownloadURL = PATH + "gSignatureDownloadURL";
        public static final String timeInfo = PATH + "timeInfo";
        public static final String cacheInfo = PATH + "cacheInfo";
        public static final String serverType = PATH + "serverType";


        /**
         * Nests its PATH under the outer one, so its keys read "result/currencyInfo/…".
         */
        public static final class CurrencyInfo {
            public static final String PATH = ResultKey.PATH + "currencyInfo/";

            public static final String currencyUnit = PATH + "currencyUnit";
            public static final String currencyUnitPrecedes = PATH
                    + "currencyUnitPrecedes";
            public static final String currencyUnitDivision = PATH
                    + "currencyUnitDivision";
            public static final String digitGroupingSymbol = PATH
                    + "digitGroupingSymbol";
            public static final String currencyUnitHasPenny = PATH
                    + "currencyUnitHasPenny";

        }

        /**
         * appID here differs from ResultKey.appID only by the "appInfo/" segment, so the two never
         * collide in a response.
         */
        public static final class AppInfo {
            public static final String PATH = ResultKey.PATH + "appInfo/";

            public static final String appID = PATH + "appId";
            public static final String productID = PATH + "productID";
            public static final String productName = PATH + "productName";
            public static final String iconImgURL = PATH + "iconImgURL";
            public static final String price = PATH + "price";
            public static final String discountPrice = PATH + "discountPrice";
            public static final String discountFlag = PATH + "discountFlag";
            public static final String versionName = PATH + "versionName";
            public static final String versionCode = PATH + "versionCode";
            public static final String realContentSize = PATH + "realContentSize";
            public static final String sellerName = PATH + "sellerName";
            public static final String categoryName = PATH + "categoryName";
            public static final String regDate = PATH + "regDate";
            public static final String description = PATH + "description";
            public static final String stickerOriginalImgURL = PATH + "stickerOriginalImgURL";
            public static final String stickerAnimatedImgURL = PATH + "stickerAnimatedImgURL";
            public static final String averageRating = PATH + "averageRating";

        }
    }

    /**
     * The url argument is compared with the method name constants (for example
     * "stubDownloadEx.as"), not with a full request URL.
     */
    public static ObjectResponse createObjectResponseFromXml(String xml, String url) {
        ObjectResponse response = new ObjectResponse();
        // Any other method name falls through to default, which returns the response with nothing
        // put into it.
        switch (url) {
            case GalaxyAppsUrlBuilder.Method.STUB_DOWNLOAD_EX:
                for (String key : RESULT_KEY_LIST) {
                    // Each key is looked up in the full XML string, and whatever Xpath returns for
                    // it is stored without checking.
                    String value = Xpath.getResult(xml, key);
                    response.putData(key, value);
                }
                break;
            default:
        }

        return response;
    }

}
