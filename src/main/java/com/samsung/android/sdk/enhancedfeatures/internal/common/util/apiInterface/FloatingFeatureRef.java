/*
 * Chooses between the Sem and Sdl floating-feature implementations according to
 * ApiInterface.isSemAvailable, on the first call of any query, and forwards feature flags and
 * default package names to the chosen one. When init leaves the instance null, each query answers
 * with a fixed fallback: the contacts or messaging package constant, or false. init sets the flag
 * whether or not an instance was found, so later calls reuse the choice instead of retrying.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.FloatingFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlFloatingFeatureRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemFloatingFeatureRef;

public class FloatingFeatureRef {
    public static final String CONTACT_PACKAGE_NAME = "com.android.contacts";
    private static final String MESSAGE_PACKAGE_NAME = "com.android.mms";
    private static final String TAG = FloatingFeatureRef.class.getSimpleName();
    private static FloatingFeatureInterface sFloatingFeatureInstance = null;
    private static boolean sFloatingFeatureInstanceInited = false;
    /**
     * Holds the messaging package once it has been resolved through the instance. It stays unset
     * while the instance is null, because that branch returns the constant directly.
     */
    private static String sMessagePackageName = null;

    public static String getContactPackageName() {
        if (!sFloatingFeatureInstanceInited) {
            init();
        }
        return sFloatingFeatureInstance == null ? CONTACT_PACKAGE_NAME : sFloatingFeatureInstance.getContactPackageName();
    }

    public static String getMessagePackageName(Context context) {
        if (!sFloatingFeatureInstanceInited) {
            init();
        }
        if (sFloatingFeatureInstance == null) {
            return MESSAGE_PACKAGE_NAME;
        }
        if (!TextUtils.isEmpty(sMessagePackageName)) {
            return sMessagePackageName;
        }
        String messagePackageName = sFloatingFeatureInstance.getMessagePackageName();
        // A package other than the default is kept only if PackageManager finds it installed. For
        // example, a reported package that is not installed is replaced by MESSAGE_PACKAGE_NAME,
        // and that replacement is what gets cached.
        if (!MESSAGE_PACKAGE_NAME.equals(messagePackageName)) {
            try {
                context.getPackageManager().getPackageInfo(messagePackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                messagePackageName = MESSAGE_PACKAGE_NAME;
            }
        }
        sMessagePackageName = messagePackageName;
        return sMessagePackageName;
    }

    private static void init() {
        Log.d("Interface SE-SDL", "FloatingFeature");
        if (ApiInterface.isSemAvailable()) {
            sFloatingFeatureInstance = SemFloatingFeatureRef.getInstance();
        } else {
            sFloatingFeatureInstance = SdlFloatingFeatureRef.getInstance();
        }
        sFloatingFeatureInstanceInited = true;
    }

    public static boolean isShowBtnBgEnabled() {
        if (!sFloatingFeatureInstanceInited) {
            init();
        }
        return sFloatingFeatureInstance == null ? false : sFloatingFeatureInstance.isShowBtnBgEnabled();
    }

    public static boolean isSupportLinkSimContactEnabled() {
        // From API level 23 the answer is true without consulting, or even initialising, the
        // floating-feature instance.
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        if (!sFloatingFeatureInstanceInited) {
            init();
        }
        return sFloatingFeatureInstance == null ? false : sFloatingFeatureInstance.isSupportLinkSimContactEnabled();
    }

    public static boolean isSurveyModeEnabled() {
        if (!sFloatingFeatureInstanceInited) {
            init();
        }
        return sFloatingFeatureInstance == null ? false : sFloatingFeatureInstance.isSurveyModeEnabled();
    }
}
