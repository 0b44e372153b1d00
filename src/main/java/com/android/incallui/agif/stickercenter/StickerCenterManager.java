/*
 * Installs and removes sticker packages through a remote sticker center service that it binds by
 * explicit component name. When no binder is held, a public request binds the service and stores
 * the work as a strategy that runs in onServiceConnected; otherwise it calls the service directly.
 * The service reports back through one callback stub, which routes on the process code, updates
 * RecommendStickerManager's installed flag, removes the cached install file and then unbinds. So
 * the binder is cleared after each reported result, and the next request binds again. mTempFileMap
 * holds each package's install file Uri from the install call until its result arrives.
 */
package com.android.incallui.agif.stickercenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.stickercenter.IStickerCenterCallback;
import com.samsung.android.stickercenter.IStickerCenterService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StickerCenterManager {

    private static final String TAG = "AgifStub-StickerCenterManager";

    /**
     * Process codes sent back through procedureResult; update results are handled the same way as
     * install results.
     */
    private static final int CALLBACK_INSTALL_PROCESS = 1;

    private static final int CALLBACK_DELETE_PROCESS = 2;

    private static final int CALLBACK_UPDATE_PROCESS = 3;

    /**
     * Fixed type and cost strings passed to every install call, and the type also to delete calls.
     */
    private static final String TYPE_A = "TypeA";

    private static final String COST = "free";

    private IStickerCenterService mIRemoteService;

    private ServiceConnection mConnection;

    /**
     * True from onServiceConnected until unBindStickerService or a disconnect, and unbinding
     * happens only while it is set.
     */
    boolean mBound;

    private IStickerCenterCallback.Stub mCallback;

    private static StickerCenterManager sInstance;

    private Context mContext;

    /**
     * Maps a package name to the file Uri passed to installContent; an entry is removed only when
     * its file still exists at result time.
     */
    private Map<String, Uri> mTempFileMap = new HashMap<String, Uri>();

    private StickerCenterManager() {
        mCallback = new IStickerCenterCallback.Stub() {
            @Override
            public void procedureResult(String packageName, int process, int result) {
                InCallUILog.i(TAG, "procedureResult:packageName-" + packageName + " process-"
                        + process + " result-" + result);

                // Unknown process codes are only logged, but the unbind below still runs for every
                // result.
                switch (process) {
                    case CALLBACK_INSTALL_PROCESS:
                        onInstallProcess(result, packageName);
                        break;
                    case CALLBACK_UPDATE_PROCESS:
                        onInstallProcess(result, packageName);
                        break;
                    case CALLBACK_DELETE_PROCESS:
                        onUninstallProcess(result, packageName);
                        break;
                    default:
                        InCallUILog.e(TAG, "UNKNOWN RESULT TYPE-" + process);
                }
                // Call unbind
                StickerCenterManager.getInstance().unBindStickerService();
            }
        };
        // Application context, so the singleton keeps no reference to an activity.
        mContext = InCallApp.getInstance();
    }

    /**
     * Work that is held back until the service connects, then run once from onServiceConnected.
     */
    interface IStrategy {
        void execute();
    }

    private class StrategyUninstall implements IStrategy {
        private String mPackage;

        public StrategyUninstall(String pkg) {
            mPackage = pkg;
        }

        @Override
        public void execute() {
            tryUninstallStickerPackage(mPackage);
        }
    }

    private class StrategyInstall implements IStrategy {
        private String mTitle;

        private String mPackage;

        private Uri mUri;

        public StrategyInstall(String title, String pkg, Uri uri) {
            mTitle = title;
            mPackage = pkg;
            mUri = uri;
        }

        @Override
        public void execute() {
            tryInstallStickerPackage(mTitle, mPackage, mUri);
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. Each call replaces mConnection,
     * which unBindStickerService later passes to unbindService.
     */
    private void bindStickerService(final IStrategy strategy) {
        Log.d(TAG, "bindStickerService()");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.samsung.android.stickercenter",
                "com.samsung.android.stickercenter.StickerCenterService"));

        mConnection = createServiceConnection(strategy);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * On connect, the binder and mBound are set before the strategy runs, because the strategy
     * calls mIRemoteService. On disconnect, both are cleared and no rebind is attempted.
     */
    private ServiceConnection createServiceConnection(final IStrategy strategy) {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mIRemoteService = IStickerCenterService.Stub.asInterface(service);
                mBound = true;
                if (strategy != null) {
                    strategy.execute();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e(TAG, "Service has unexpectedly disconnected");
                mIRemoteService = null;
                mBound = false;
            }
        };
    }

    /**
     * Created lazily. The class lock with a second null check keeps two threads entering at once
     * from each building an instance.
     */
    public static StickerCenterManager getInstance() {
        if (sInstance == null) {
            synchronized (StickerCenterManager.class) {
                if (sInstance == null)
                    sInstance = new StickerCenterManager();
            }
        }
        return sInstance;
    }

    /**
     * SUCCESS and ERROR_ALREADY_EXISTS both mark the package as installed, and other codes leave
     * the flag unchanged. The cache file is cleaned up for every result.
     */
    private void onInstallProcess(int result, String packageName) {
        switch (result) {
            case RESULT.SUCCESS:
                InCallUILog.i(TAG, "onInstallProcess-" + packageName + " RESULT::SUCCESS");
                RecommendStickerManager.getInstance().setInstalledStickerByAppID(packageName, true);
                break;
            case RESULT.ERROR_ALREADY_EXISTS:
                InCallUILog.i(TAG,
                        "onInstallProcess-" + packageName + " RESULT::ERROR_ALREADY_EXISTS");
                RecommendStickerManager.getInstance().setInstalledStickerByAppID(packageName, true);
                break;
            default:
                break;
        }
        removeCacheFile(packageName);
    }

    /**
     * SUCCESS and ERROR_NOT_EXISTS both mark the package as not installed, and other codes leave
     * the flag unchanged.
     */
    private void onUninstallProcess(int result, String packageName) {
        switch (result) {
            case RESULT.SUCCESS:
                InCallUILog.i(TAG, "onUninstallProcess-" + packageName + " RESULT::SUCCESS");
                RecommendStickerManager.getInstance().setInstalledStickerByAppID(packageName, false);
                break;
            case RESULT.ERROR_NOT_EXISTS:
                InCallUILog.i(TAG, "onUninstallProcess-" + packageName
                        + " RESULT::ERROR_NOT_EXISTS");
                RecommendStickerManager.getInstance().setInstalledStickerByAppID(packageName, false);
                break;
            default:
                break;
        }
        removeCacheFile(packageName);
    }

    /**
     * Treats the stored Uri's path as a local file. If that file is already gone, the map entry
     * stays.
     */
    private void removeCacheFile(String packageName) {
        Uri uri = mTempFileMap.get(packageName);
        if (uri != null) {
            File cacheFile = new File(uri.getPath());
            if (cacheFile != null && cacheFile.exists()) {
                InCallUILog.i(TAG, "removeCacheFile: packageName-" + packageName
                        + " deleteResult-" + cacheFile.delete());
                mTempFileMap.remove(packageName);
            }
        }
    }

    /**
     * The Uri is recorded only after installContent returns without RemoteException, so a failed
     * call leaves no entry behind.
     */
    private void tryInstallStickerPackage(String title, String packageName, Uri appUri) {
        InCallUILog.d(TAG, "installStickerPackage: cost-" + COST + " type-" + TYPE_A + "title-"
                + title + " packageName-" + packageName + " appUri-" + appUri);
        try {
            mIRemoteService.installContent(COST, TYPE_A, title, packageName, appUri, mCallback);
            mTempFileMap.put(packageName, appUri);
        } catch (RemoteException e) {
            Log.e(TAG, "tryInstallStickerPackage: ", e);
        }
    }

    /**
     * Catches any Exception, not only RemoteException, so a failure here is logged and not thrown
     * to the caller.
     */
    private void tryUninstallStickerPackage(String packageName) {
        try {
            InCallUILog.i(TAG, "deleteContent type-" + TYPE_A + " packageName-" + packageName);
            mIRemoteService.deleteContent(TYPE_A, packageName, mCallback);
        } catch (Exception e) {
            Log.e(TAG, "tryUninstallStickerPackage: ", e);
        }
    }

    /**
     * Without a held binder, the install is deferred until the bind completes; otherwise it is
     * sent at once.
     */
    public void installStickerPackage(String title, String packageName, Uri appUri) {
        if (mIRemoteService == null) {
            InCallUILog.e(TAG, "installStickerPackage: mIRemoteService is Null.");
            bindStickerService(new StrategyInstall(title, packageName, appUri));
        } else {
            tryInstallStickerPackage(title, packageName, appUri);
        }
    }

    /**
     * Does nothing unless bound. Clearing the binder makes the next install or uninstall bind
     * again.
     */
    public void unBindStickerService() {
        Log.d(TAG, "unBindStickerService()");
        if (mBound) {
            try {
                mContext.unbindService(mConnection);
            } catch (Exception e) {
                Log.e(TAG, "unBindStickerService: exception ocurred", e);
            }
            mIRemoteService = null;
            mBound = false;
        }
    }

    public void uninstallAPK(String packageName) {
        if (mIRemoteService == null) {
            InCallUILog.e(TAG, "uninstallAPK: mIRemoteService is Null.");
            bindStickerService(new StrategyUninstall(packageName));
        } else {
            tryUninstallStickerPackage(packageName);
        }
    }

    /**
     * Result codes reported by the service. Only SUCCESS, ERROR_ALREADY_EXISTS and
     * ERROR_NOT_EXISTS change state here; the rest are only logged with the callback.
     */
    public final static class RESULT {
        public static final int SUCCESS = 0;

        public static final int ERROR_CONTENT_EXISTS = -1;

        public static final int ERROR_ALREADY_EXISTS = -2;

        public static final int ERROR_CREATE_DIR = -3;

        public static final int ERROR_SET_PERMISSION = -4;

        public static final int ERROR_NOT_EXISTS = -5;

        public static final int ERROR_DELETE_DIR = -6;

        public static final int ERROR_APK_NOT_EXISTS = -10;

        public static final int ERROR_APK_OPEN_FAIL = -11;

        public static final int ERROR_JSON_NOT_EXISTS = -12;

        public static final int ERROR_JSON_PARSE_FAIL = -13;

        public static final int ERROR_JSON_FORMAT_ERROR = -14;

        public static final int ERROR_JSON_SECURITY_ERROR = -15;

        public static final int ERROR_JSON_NPE = -16;

        public static final int ERROR_JSON_JSONEXCEPTION = -17;

        public static final int ERROR_FILE_LIST_MISMATCH = -18;

        public static final int ERROR_FILE_MOVE = -19;

        public static final int ERROR_PATH_EMPTY = -20;

        public static final int ERROR_INSTALL_APK_CREATE_ERROR = -21;

        public static final int ERROR_INSTALL_APK_CREATE_IOEXCEPTION = -22;

        public static final int ERROR_INSTALL_APK_CREATE_FILE_NOT_FOUND = -23;

        public static final int ERROR_CALLBACK_REMOTE_EXCEPTION = -24;

        public static final int ERROR_SECURITY_EXCEPTION = -25;
    }
}
