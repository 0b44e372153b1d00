/*
 * Installs an application package from a Uri through PackageManager.installPackage, using the
 * Context captured by the first getInstance call. The result comes back asynchronously to an
 * observer that only logs the package name and return code, so installPackage itself reports
 * nothing to its caller.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.PackageManagerInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;

public class SdlPackageManagerRef implements PackageManagerInterface {
    private static final String TAG = SdlPackageManagerRef.class.getSimpleName();

    private static Context mContext = null;
    private static SdlPackageManagerRef mSdlPackageManagerRef = null;

    private SdlPackageManagerRef(Context context) {
        mContext = context;
    }

    public static SdlPackageManagerRef getInstance(Context context) {
        if (mSdlPackageManagerRef == null) {
            mSdlPackageManagerRef = new SdlPackageManagerRef(context);
        }

        return mSdlPackageManagerRef;
    }

    @Override
    public void installPackage(Uri packageURI, int flags, String installerPackageName) {
        // A fresh observer is built for each call; the install's return code reaches only the log.
        IPackageInstallObserver observer = new IPackageInstallObserver.Stub() {
            @Override
            public void packageInstalled(String name, int returnCode) {
                SdlLog.i("packageInstalled: " + name + " [returnCode]" + returnCode, TAG);
            }
        };

        PackageManager pm = mContext.getPackageManager();
        // When no PackageManager is available, the install is skipped without any signal to the
        // caller.
        if (pm != null) {
            // Installs with the flags and installer package name given by the caller.
            pm.installPackage(packageURI, observer, flags, installerPackageName);
        }
    }
}
