/*
 * Holds the shared names for the agif sticker feature: content URIs of the agif call provider and
 * the sticker center provider, cursor column indexes, bundle keys, provider call method names,
 * intent actions and extras, and small groups of codes. Every value is a static constant fixed
 * when the class initializes, and the URIs are assembled from string pieces with Uri.parse and
 * Uri.withAppendedPath. AGIF_CALL_PROVIDER and INCALLUI_PACKAGE_NAME are read through
 * AgifFeature.getIncallUIPackageName, so loading this class also loads AgifFeature.
 */
package com.android.incallui.agif;

import android.content.ContentResolver;
import android.net.Uri;

public class AgifConstant {

    /**
     * Read from the floating-feature config when the class loads, so it holds the same package
     * name as INCALLUI_PACKAGE_NAME below.
     */
    public static final String AGIF_CALL_PROVIDER = AgifFeature.getIncallUIPackageName();
    public static final String STICKER_CENTER_PACKAGE_NAME = "com.samsung.android.stickercenter";
    /**
     * Built by concatenation: the sticker center package name followed by ".StickerCenterService",
     * which gives a fully qualified class name inside that package.
     */
    public static final String STICKER_CENTER_SERVICE_CLASS = STICKER_CENTER_PACKAGE_NAME + ".StickerCenterService";
    public static final int RECENT_MAX_COUNT = 6;

    public static final String SAMSUNGAPPS = "samsungapps://";
    public static final String CATEGORYLIST = "CategoryList";
    public static final String CATEGORYCTYPEA = "0000005274";
    /**
     * withAppendedPath adds the id as a new path segment, so the result is the SAMSUNGAPPS scheme
     * prefix, then CategoryList, a slash and the CATEGORYCTYPEA digits.
     */
    public static final Uri SAMSUNGAPPS_URI_CATEGORYCTYPEA = Uri.withAppendedPath(Uri.parse(AgifConstant.SAMSUNGAPPS + AgifConstant.CATEGORYLIST), AgifConstant.CATEGORYCTYPEA);

    public static final String PRODUCTDETAIL = "StickerProductDetail";
    /**
     * Unlike the category URI, no id segment is appended here; the result is just SAMSUNGAPPS
     * followed by StickerProductDetail.
     */
    public static final Uri SAMSUNGAPPS_URI_PRODUCTDETAIL = Uri.parse(AgifConstant.SAMSUNGAPPS + AgifConstant.PRODUCTDETAIL);
    public static final String CATEGORYCONTENT = "0000003953";
    public static final String SELLERCALLAPP = "SELLER_ID_PLACEHOLDER";

    public static final String DASH = "-";

    /**
     * Order matters: AGIF_COLUMN_ID, AGIF_COLUMN_PACKAGE_NAME and AGIF_COLUMN_AGIF_NAME below are
     * positions 0, 1 and 2 of this array ("_ID", "package_name", "agif_name"), so inserting or
     * reordering entries changes what those indexes read from a cursor queried with this
     * projection.
     */
    public static final String[] AGIF_PROJECTION = {"_ID", "package_name", "agif_name", "_data", "category", "artist", "date"};
    public static final int AGIF_COLUMN_ID = 0;
    public static final int AGIF_COLUMN_PACKAGE_NAME = 1;
    public static final int AGIF_COLUMN_AGIF_NAME = 2;
    public static final int AGIF_COLUMN_PRELOAD = 13;

    /**
     * A separate index set from the AGIF_COLUMN_ values; each is a zero-based cursor column
     * position and is only correct for a cursor whose columns come in the matching order.
     */
    public static final int AGIF_PACKAGE_COLUMN_ID = 0;
    public static final int AGIF_PACKAGE_COLUMN_PACKAGE_NAME = 1;
    public static final int AGIF_PACKAGE_COLUMN_TRAY_ICON_ON = 2;
    public static final int AGIF_PACKAGE_COLUMN_TRAY_ICON_OFF = 3;
    public static final int AGIF_PACKAGE_COLUMN_ARTIST = 6;

    public static final int AGIF_RECOMMEND_COLUMN_ID = 0;
    public static final int AGIF_RECOMMEND_COLUMN_PACKAGE_NAME = 1;
    public static final int AGIF_RECOMMEND_COLUMN_NEW = 4;
    public static final int AGIF_RECOMMEND_COLUMN_NAME = 6;
    public static final int AGIF_RECOMMEND_COLUMN_PRICE = 8;
    public static final int AGIF_RECOMMEND_COUNT = 3;
    public static final int AGIF_STUB_APP_COUNT = 5;
    public static final int AGIF_REJECT_COUNT = 6;
    public static final String STICKER_TYPEA = "content://" +
            "com.samsung.android.stickercenter.provider" + "/sticker/TypeA/";
    public static final String STICKER_SIZE_LG = "/LG/#";

    public static final String CATEGORY = "category";
    public static final String PACKAGE_NAME = "package_name";
    public static final String AGIF_NAME = "agif_name";
    public static final String ARTIST = "artist";
    public static final String FILE_NAME = "file_name";

    public static final String CONTENT_NAME = "content_name";
    public static final String DATA = "data";
    public static final String TITLE = "title";
    public static final String DATE = "date";

    public static final String AGIF_URI = "agif_uri";

    public static final String _ID = "_ID";
    public static final String _DATA = "_data";

    /**
     * Must stay declared above AGIF_DUMMY_URI and AGIF_DUMMY_SMALL_URI: static fields initialize
     * in source order, and if it came after them those builders would append the text "null" as
     * the package.
     */
    public static final String INCALLUI_PACKAGE_NAME = AgifFeature.getIncallUIPackageName();

    // Resource URIs of the dummy drawables (raw resource ids)
    public static final Uri AGIF_DUMMY_URI = Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_ANDROID_RESOURCE).
            append("://").append(INCALLUI_PACKAGE_NAME).append("/").append(2130837745).toString());

    public static final Uri AGIF_DUMMY_SMALL_URI = Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_ANDROID_RESOURCE).
            append("://").append(INCALLUI_PACKAGE_NAME).append("/").append(2130837746).toString());

    /**
     * Holds the same value as the authority that STICKER_TYPEA spells out inline and that Uris
     * keeps private as STICKER_CENTER_PROVIDER_AUTHORITY.
     */
    public static final String STICKER_CENTER_AUTHORITY = "com.samsung.android.stickercenter.provider";

    public static final class InstallType {
        public static final String STUB = "STUB";
        public static final String PRELOAD = "PRELOAD";
        public static final String DOWNLOAD = "DOWNLOAD";
    }

    /**
     * Integer codes numbered from 1, so a default int of 0 matches none of them.
     */
    public static class StickerCenterProcess {
        public static final int PROCESS_INSTALL = 1;
        public static final int PROCESS_UNINSTALL = 2;
        public static final int PROCESS_UPDATE = 3;
    }

    public static class Uris {
        private static final String STICKER_CENTER_PROVIDER_AUTHORITY = "com.samsung.android.stickercenter.provider";
        private static final String AGIF_CALL_PROVIDER_AUTHORITY = "com.samsung.android.provider.agifcallprovider";

        private static final String CONTENT = "content://";

        private static final String AGIFS = "agifs";
        private static final String PACKAGES = "packages";
        private static final String RECOMMENDED = "recommended";
        private static final String STICKER_ORDER = "sticker_order";
        private static final String STICKER_RECENT = "sticker_recent";
        private static final String STICKER_LOG = "sticker_log";

        public static final Uri CONTENT_URI_AGIF = Uri.withAppendedPath(Uri.parse(CONTENT + AGIF_CALL_PROVIDER_AUTHORITY), AGIFS);
        public static final Uri CONTENT_URI_PACKAGES = Uri.withAppendedPath(Uri.parse(CONTENT + AGIF_CALL_PROVIDER_AUTHORITY), PACKAGES);
        public static final Uri CONTENT_URI_RECOMMENDED = Uri.withAppendedPath(Uri.parse(CONTENT + AGIF_CALL_PROVIDER_AUTHORITY), RECOMMENDED);
        public static final Uri CONTENT_URI_STICKER_ORDER = Uri.withAppendedPath(Uri.parse(CONTENT + AGIF_CALL_PROVIDER_AUTHORITY), STICKER_ORDER);
        public static final Uri CONTENT_URI_STICKER_RECENT = Uri.withAppendedPath(Uri.parse(CONTENT + AGIF_CALL_PROVIDER_AUTHORITY), STICKER_RECENT);
        public static final Uri CONTENT_URI_STICKER_LOG = Uri.withAppendedPath(Uri.parse(CONTENT + AGIF_CALL_PROVIDER_AUTHORITY), STICKER_LOG);

        private static final String STICKER = "sticker";
        private static final String TYPE_A = "TypeA";
        public static final Uri CONTENT_URI_STICKER_CENTER_TYPE_A = Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse(CONTENT + STICKER_CENTER_PROVIDER_AUTHORITY), STICKER), TYPE_A);
    }

    public static final String OUTGOING_EXTRA_STICKER_PACKAGE_NAME = "stickerPackageName";
    public static final String OUTGOING_EXTRA_STICKER_URI = "stickerUri";

    /**
     * Consecutive codes 0 to 4 with no gaps.
     */
    public static class PageType {
        public static final int PAGE_RECENT = 0;
        public static final int PAGE_CONTENT = 1;
        public static final int PAGE_ADD = 2;
        public static final int PAGE_SETTING = 3;
        public static final int PAGE_STUB = 4;
    }

    public static class Category {
        public static final String CALLING = "calling";
        public static final String REJECT = "reject";
        public static final String CATEGORY_NONE = "none";
    }

    /**
     * ENHANCED_FEATURE is the bundle key, and FEATURE_RECOMMEND, FEATURE_REJECT and FEATURE_INDUCE
     * are the values that AgifFeature.getSupportEnhancedService compares it against.
     * SUPPORT_ENHANCED_SERVICE and SUPPORT_SERVICE hold the same strings as AgifFeature's private
     * EXTRA_ keys, so both classes address the same bundle entries.
     */
    public static final class Extra {
        public static final String ENHANCED_FEATURE = "extra_enhanced_feature";
        public static final String FEATURE_RECOMMEND = "recommend";
        public static final String FEATURE_REJECT = "reject";
        public static final String FEATURE_INDUCE = "induce";

        public static final String SUPPORT_ENHANCED_SERVICE = "extra_support_enhanced_service";
        public static final String SUPPORT_SERVICE = "extra_support_service";

        public static final String URI = "extra_uri";
        public static final String URI_INTENT = "extra_uri_intent";
    }

    /**
     * Method names for ContentResolver.call. AgifFeature.supportAgifCallService passes
     * FUNC_GET_SUPPORT_SERVICE with CONTENT_URI_AGIF, and both strings equal the names of
     * AgifFeature.getSupportService and getSupportEnhancedService.
     */
    public static class Function {
        public static final String FUNC_GET_SUPPORT_ENHANCED_SERVICE = "getSupportEnhancedService";
        public static final String FUNC_GET_SUPPORT_SERVICE = "getSupportService";
    }

    /**
     * Mixes three kinds of strings: the EXTRA_ keys, short notify_ names, and fully qualified
     * intent action strings in the ACTION_ constants.
     */
    public static class Action {
        public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
        public static final String EXTRA_PROCESS_NO = "extra_process_no";
        public static final String EXTRA_TYPE = "extra_type";

        public static final String NOTIFY_UPDATE = "notify_update";
        public static final String NOTIFY_INSTALL = "notify_install";
        public static final String NOTIFY_UNINSTALL = "notify_uninstall";
        public static final String NOTIFY_RECOMMENDED_LIST = "notify_recommended_list";
        public static final String NOTIFY_REQUEST_STICKER_ORDER = "notify_request_sticker_order";
        public static final String NOTIFY_REQUEST_STICKER_RECENT = "notify_request_sticker_recent";
        public static final String NOTIFY_REQUEST_STICKER_RECOMMEND = "notify_request_sticker_recommend";

        public static final String ACTION_DATA_CLEARED = "com.samsung.android.provider.agifcallprovider.action.ACTION_DATA_CLEARED";
        public static final String ACTION_MY_PACKAGE_REPLACED = "com.samsung.android.intent.action.RESET_DB";
        public static final String ACTION_STICKER_PROCESS_COMPLETE = "samsung.stickercenter.intent.PROCESS_COMPLETE";
        public static final String ACTION_SYNC_UPLOADED_STICKER_LIST_DB = "com.samsung.android.provider.agifcallprovider.action.ACTION_SYNC_AGIF_LIST";
        public static final String ACTION_SYNC_UPLOADED_STICKER_LIST_DB_FORCE_UPDATE = "com.samsung.android.provider.agifcallprovider.action.ACTION_SYNC_AGIF_LIST_FORCE_UPDATE";
        public static final String ACTION_CHECK_AGIF_LIST = "com.samsung.android.provider.agifcallprovider.action.ACTION_CHECK_AGIF_LIST";
        public static final String ACTION_CREATE_STICKER_ORDER = "com.samsung.android.provider.agifcallprovider.action.ACTION_CREATE_STICKER_ORDER";
        public static final String ACTION_REQUEST_INSTALL_PRELOAD_AGIF = "com.samsung.android.incallui.agif.action.REQUEST_INSTALL_PRELOAD_AGIF";
    }
}
