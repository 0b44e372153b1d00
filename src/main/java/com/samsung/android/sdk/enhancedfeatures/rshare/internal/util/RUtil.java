/*
 * RUtil is a singleton holding a context for authentication checks, plus a static lookup that
 * turns a file path into a MIME type. getMimeType reads the extension after the last dot of the
 * file name. It first tries a fixed table of extensions, then the platform MimeTypeMap, and
 * finally builds "application/" plus the extension. isUserAuthenticated asks EasySignUpInterface,
 * using the context bound by whichever getInstance ran first.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.SystemPropertiesRef;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareConfig;

import java.util.Locale;

public class RUtil {
    private static final String TAG = RUtil.class.getSimpleName();
    private static RUtil sRUtil = new RUtil();

    /**
     * Shared by both getInstance overloads; the first binding wins and later contexts are ignored.
     */
    private static Context sCtx;
    /**
     * Evaluated once at class load from the country-code system property, compared ignoring case.
     */
    private static final boolean IS_CHINESE = "China".equalsIgnoreCase(SystemPropertiesRef.get("ro.csc.country_code"));
    private static final String[] STACK_LANGUAGES = {"bg", "de", "hu", "it", "ka", "ro", "sk", "tr"};

    private RUtil() {
    }

    public static RUtil getInstance() {
        if (sCtx == null) {
            sRUtil.init(CommonApplication.getContext());
        }
        return sRUtil;
    }

    /**
     * The passed context is used only if no context is bound yet; otherwise it is dropped and the
     * existing one stays.
     */
    public static RUtil getInstance(Context context) {
        if (sCtx == null) {
            sRUtil.init(context);
        }
        return sRUtil;
    }

    /**
     * A null path throws NullPointerException; the context argument is not read.
     */
    public static String getMimeType(Context context, String path) {
        String mime = null;
        int dot = path.lastIndexOf(".");
        // This catches both a missing dot (-1) and a dot inside a directory name. For "/a.b/file",
        // dot 2 is not past slash 4. A leading-dot name such as "/x/.cfg" has dot 3 past slash 2,
        // so "cfg" is its extension.
        if (dot <= path.lastIndexOf("/")) {
            // A file name without an extension is sent as plain binary.
            return RShareConfig.CONTENT_TYPE_BINARY;
        }
        String extension = path.substring(dot + 1);
        RLog.i("path= " + path + ", extension : " + extension, TAG);

        // A path ending in a dot, such as "photo.", yields an empty extension, and the method then
        // returns null.
        if (!TextUtils.isEmpty(extension)) {
            // The table is matched case-sensitively, so "JPG" skips it and reaches the default
            // branch; "jpeg" and "jpg" both map to "image/jpg".
            switch (extension) {
                case "3ga":
                    mime = "audio/3ga";
                    break;
                case "acc":
                    mime = "audio/acc";
                    break;
                case "apk":
                    mime = "application/vnd.android.package-archive";
                    break;
                case "blob":
                    mime = "application/blob";
                    break;
                case "divx":
                    mime = "video/divx";
                    break;
                case "dgg":
                    mime = "audio/dgg";
                    break;
                case "dm":
                    mime = "audio/dm";
                    break;
                case "dot":
                    mime = "application/msword";
                    break;
                case "dotx":
                    mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
                    break;
                case "fl":
                    mime = "audio/fl";
                    break;

                case "gif":
                    mime = "image/gif";
                    break;
                case "gul":
                    mime = "application/gul";
                    break;
                case "gz":
                    mime = "application/x-gzip";
                    break;
                case "hwp":
                    mime = "application/hwp";
                    break;
                case "ics":
                    mime = "text/calendar";
                    break;
                case "json":
                    mime = "application/json";
                    break;
                case "jpeg":
                case "jpg":
                    mime = "image/jpg";
                    break;
                case "log":
                    mime = "text/plain";
                    break;
                case "m3u8":
                    mime = "audio/m3u8";
                    break;
                case "m2t":
                    mime = "video/m2t";
                    break;
                case "m2ts":
                    mime = "video/m2ts";
                    break;
                case "memo":
                    mime = "application/vnd.samsung.android.memo";
                    break;
                case "mts":
                    mime = "video/mts";
                    break;
                case "pps":
                    mime = "application/vnd.ms-powerpoint";
                    break;
                case "pva":
                    mime = "audio/pva";
                    break;
                case "qcp":
                    mime = "audio/qcp";
                    break;
                case "ram":
                    mime = "video/ram";
                    break;
                case "rm":
                    mime = "video/rm";
                    break;
                case "rmvb":
                    mime = "video/rmvb";
                    break;
                case "sasf":
                    mime = "application/x-sasf";
                    break;
                case "scc":
                    mime = "application/scc";
                    break;
                case "sdoc":
                    mime = "application/sdoc";
                    break;
                case "sff":
                    mime = "application/vnd.samsung.scc.storyalbum";
                    break;
                case "smi":
                    mime = "application/smil";
                    break;
                case "snb":
                    mime = "application/snb";
                    break;
                case "spd":
                    mime = "application/spd";
                    break;
                case "tgz":
                    mime = "application/x-compressed";
                    break;
                case "trp":
                    mime = "video/trp";
                    break;
                case "vcf":
                    mime = "text/x-vcard";
                    break;
                case "vts":
                    mime = "text/x-vtodo";
                    break;
                case "webp":
                    mime = "image/webp";
                    break;
                case "wpl":
                    mime = "audio/wpl";
                    break;
                case "xlt":
                    mime = "application/vnd.ms-excel";
                    break;

                default:
                    // Only this lookup lowercases the extension. The fallback below keeps the
                    // original case, so an unknown "XYZ" that the platform cannot map becomes
                    // "application/XYZ".
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));

                    if (TextUtils.isEmpty(mime)) {
                        mime = "application/" + extension;
                    }
                    break;
            }
        }

        return mime;
    }

    private void init(Context context) {
        sCtx = context;
    }

    /**
     * The result comes entirely from EasySignUpInterface.isAuth for the bound context.
     */
    public boolean isUserAuthenticated() {
        return EasySignUpInterface.isAuth(sCtx);
    }
}
