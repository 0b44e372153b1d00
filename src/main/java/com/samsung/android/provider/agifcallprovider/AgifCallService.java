/*
 * Runs AGIF sticker maintenance jobs in the background when started with one of a fixed set of
 * intent actions. onStartCommand maps each action either to a handler message (request code in
 * arg1, payload in obj) or to a posted Runnable. All work runs in order on one HandlerThread, so
 * jobs on this service never overlap. After each message the handler calls stopSelfResult with the
 * newest start id, so the service stops only once the last delivered start has been handled.
 * Sticker-package completion notices carry a process number that selects between two paths:
 * recording an install or update in the sticker order, or removing a package's order entry, recent
 * stickers and loaded data.
 */
package com.samsung.android.provider.agifcallprovider;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.incallui.InCallApp;
import com.android.incallui.agif.AgifFeature;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.agif.recentsticker.RecentStickerManager;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.android.incallui.log.InCallUILog;

public class AgifCallService extends Service {

    private static final String INTENT_ACTION_UNINSTALL_PRELOAD_AGIF =
            "com.samsung.android.provider.agifcallprovider.action.ACTION_DATA_CLEARED";
    /**
     * Request codes travel in Message.arg1 and are read by ServiceHandler. None of them is 0, so a
     * message left at the default arg1 falls to the default branch and only stops the service.
     */
    private static final int REQUEST_UNINSTALL_PRELOAD_AGIF = 13;

    /**
     * This action has no request code because onStartCommand posts its work as a Runnable instead
     * of sending a coded message.
     */
    private static final String INTENT_ACTION_INSTALL_PRELOAD_AGIF =
            "com.samsung.android.incallui.agif.action.REQUEST_INSTALL_PRELOAD_AGIF";

    private static final String INTENT_ACTION_CHECK_AGIF_LIST =
            "com.samsung.android.provider.agifcallprovider.action.ACTION_CHECK_AGIF_LIST";
    private static final int REQUEST_CHECK_AGIF_LIST = 11;

    /**
     * Like the preload install action, this one is posted as a Runnable and has no request code.
     */
    private static final String INTENT_ACTION_SYNC_AGIF_LIST_FORCE_UPDATE =
            "com.samsung.android.provider.agifcallprovider.action.ACTION_SYNC_AGIF_LIST_FORCE_UPDATE";

    private static final String INTENT_ACTION_SYNC_AGIF_LIST =
            "com.samsung.android.provider.agifcallprovider.action.ACTION_SYNC_AGIF_LIST";
    private static final int REQUEST_SYNC_AGIF_LIST = 12;

    private static final String INTENT_ACTION_CREATE_STICKER_ORDER =
            "com.samsung.android.provider.agifcallprovider.action.ACTION_CREATE_STICKER_ORDER";
    private static final int REQUEST_CREATE_STICKER_ORDER = 14;

    private static final String INTENT_ACTION_PROCESS_COMPLETE =
            "samsung.stickercenter.intent.PROCESS_COMPLETE";
    private static final int REQUEST_PROCESS_COMPLETE = 15;

    private static final int REQUEST_PACKAGE_UNINSTALLED = 4;

    /**
     * These extras are read from a process-complete intent. EXTRA_PROC_NO selects the handling: 1
     * or 3 means install or update, and 2 means uninstall.
     */
    private static final String EXTRA_PROC_TYPE = "extra_type";
    private static final String EXTRA_PROC_PACK_NAME = "extra_package_name";
    private static final String EXTRA_PROC_VERSION_NAME = "extra_version_name";
    private static final String EXTRA_PROC_VERSION_CODE = "extra_version_code";
    private static final String EXTRA_PROC_NO = "extra_process_no";

    private static final String TAG = "AgifCallService";
    /**
     * Read once when the class loads. It is the payload for the preload and sticker-order requests
     * and is compared against removed or replaced packages.
     */
    public static final String incallUiPackageName = AgifFeature.getIncallUIPackageName();

    private HandlerThread handlerThread;
    private ServiceHandler handler;
    /**
     * Overwritten by every onStartCommand, so the handler always stops with the newest start id.
     * stopSelfResult only stops the service when that id is the most recent one delivered.
     */
    private int startId;

    private RecommendStickerManager recommendStickerManager;

    /**
     * Runs on the handler thread. A missing process number reads as -1 and, like any value other
     * than 1, 2 or 3, leads to nothing beyond the log line. For example, process 3 with package X
     * goes to the install/update path.
     */
    private void handleProcessComplete(Intent intent) {
        int process = intent.getIntExtra(EXTRA_PROC_NO, -1);
        String type = intent.getStringExtra(EXTRA_PROC_TYPE);
        String stickerPackage = intent.getStringExtra(EXTRA_PROC_PACK_NAME);
        intent.getStringExtra(EXTRA_PROC_VERSION_NAME);
        intent.getStringExtra(EXTRA_PROC_VERSION_CODE);
        InCallUILog.i(TAG, "stickerProcessComplete-process:" + process + ", type:" + type + ", package:" + stickerPackage);
        ContentResolver resolver = this.getContentResolver();
        if (resolver == null) {
            InCallUILog.e(TAG, "stickerProcessComplete-return");
            return;
        }
        if (process == 1 || process == 3) {
            onInstallOrUpdateProcessComplete(stickerPackage, resolver);
        } else if (process == 2) {
            onUninstallComplete(stickerPackage);
        }
    }

    /**
     * Builds an explicit intent for this service from the app singleton, so any action string can
     * be sent. An action that onStartCommand does not know simply stops the service again.
     */
    public static void startAction(String action) {
        InCallApp context = InCallApp.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, AgifCallService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Does nothing unless a package name was given and the sticker order has already been loaded,
     * since existing entries are looked up in that loaded order. It queries the external sticker
     * provider for rows whose PKG_NAME equals the package. It then either updates the matching
     * order entry or inserts a new DOWNLOAD entry after the current highest order, and finally
     * marks the package installed in the recommended list.
     */
    private void onInstallOrUpdateProcessComplete(String stickerPackage, ContentResolver resolver) {
        if (!TextUtils.isEmpty(stickerPackage)
            && StickerOrderManager.getInstance().hasBeenLoaded()) {
            // A new package goes one past this value; for example, a maximum of 5 gives the new
            // entry order 6.
            int currentMaxStickerOrder = StickerOrderManager.getMaxPackageOrder(resolver);
            InCallUILog.i(TAG, "onInstallOrUpdateProcessComplete: currentMaxStickerOrder-" + currentMaxStickerOrder);
            final String selection = "PKG_NAME = ?";
            final String[] selectionArgs = new String[] {stickerPackage};
            Cursor cursor = null;
            try {
                cursor = resolver.query(Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeA/*"),
                        null, selection, selectionArgs, null);
                if (cursor == null) {
                    InCallUILog.e(TAG, "onInstallOrUpdateProcessComplete: stickerCenterCursor is null.");
                    // Returning here still runs the finally block, so a sticker order reload is
                    // requested even when the query returns no cursor.
                    return;
                }
                InCallUILog.i(TAG, "onInstallOrUpdateProcessComplete: stickerCenterCursor.count-" + cursor.getCount());
                // sticker package insert or update
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("PKG_NAME"));
                    // A row for any other package counts as inconsistent data and ends the loop.
                    // Rows already handled keep their changes, and the finally block still closes
                    // the cursor and reloads.
                    if (stickerPackage.equals(packageName)) {
                        boolean existPackage = false;
                        AgifOrderInfo orderInfo = StickerOrderManager.getInstance()
                                .getAgifOrderInfoByAppID(stickerPackage);
                        if (orderInfo != null) {
                            existPackage = true;
                        }

                        InCallUILog.i(TAG, "onInstallOrUpdateProcessComplete: packageName-" + packageName + " existPackage-" + existPackage);
                        if (existPackage) {
                            // update version
                            orderInfo.updateFromStickerCenterCursor(cursor);
                            orderInfo.update(this);
                        } else {
                            // create new item
                            AgifOrderInfo.fromStickerCenterCursor(cursor)
                                    .setDate(System.currentTimeMillis())
                                    .setPreload(false)
                                    .setInstallType("DOWNLOAD")
                                    .setOrder(currentMaxStickerOrder + 1)
                                    .insert(this);
                        }
                        // check installed
                        recommendStickerManager.setInstalledStickerByAppID(stickerPackage, true);
                    } else {
                        InCallUILog.e(TAG, "onInstallOrUpdateProcessComplete: imformation inconsistent. packageName-" + packageName + " stickerPackage-" + stickerPackage);
                        return;
                    }
                }
            } catch (IllegalStateException e) {
                // Errors are only logged; the finally block still closes the cursor and requests
                // the reload.
                InCallUILog.e(TAG, "stickerProcessComplete DB query error -" + e);
            } catch (Exception e) {
                InCallUILog.e(TAG, "stickerProcessComplete download error -" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The reload runs on every path past the initial check, so the in-memory order
                // picks up whatever was written.
                StickerOrderManager.getInstance().requestLoadStickerOrder();
            }
        }
    }

    /**
     * Acts only when the package has an entry in the loaded sticker order. It removes that entry,
     * deletes the package's recent stickers, then reloads all sticker data.
     */
    private void onUninstallComplete(String stickerPackage) {
        InCallUILog.i(TAG, "onUninstallComplete: stickerPackage-" + stickerPackage);
        AgifOrderInfo orderInfo = StickerOrderManager.getInstance()
                .getAgifOrderInfoByAppID(stickerPackage);
        InCallUILog.i(TAG, "onUninstallComplete: notified AgifOrderInfo-" + orderInfo);
        if (orderInfo != null) {
            StickerOrderManager.getInstance().onRemoveStickerOrder(orderInfo);
            RecentStickerManager.getInstance().deleteRecentStickerByPackageName(stickerPackage);
            AgifLoader.getInstance().loadWholeStickerData();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All request work runs on this single background thread, in the order it was queued.
        handlerThread = new HandlerThread("AgifCallServiceHandler");
        handlerThread.start();
        if (handlerThread.getLooper() != null) {
            handler = new ServiceHandler(handlerThread.getLooper());
        } else {
            InCallUILog.e(TAG, "cannot get thread looper");
        }

        recommendStickerManager = RecommendStickerManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handlerThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops, and
            // drops delayed ones.
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent ends this start at once and asks the system not to restart the service for
        // it.
        if (intent == null) {
            InCallUILog.d(TAG, "onStartCommand(null).");
            stopSelfResult(startId);
            return START_NOT_STICKY;
        } else {
            InCallUILog.d(TAG, "onStartCommand(" + intent.toString() + ")");
        }

        this.startId = startId;

        String action = intent.getAction();

        // The message is obtained before the action is known. Branches that post a Runnable leave
        // arg1 at 0, so this message is still sent. It reaches the default case after the Runnable
        // has run, and that stops the service.
        final Message message = handler.obtainMessage();

        if (Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // The data URI has the form package:<name>, so its scheme-specific part is the package
            // name. Both removal and replacement are routed to preload uninstall, which only
            // happens for the in-call UI package.
            message.obj = intent.getData().getEncodedSchemeSpecificPart();
            message.arg1 = REQUEST_PACKAGE_UNINSTALLED;

        } else if (INTENT_ACTION_INSTALL_PRELOAD_AGIF.equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Holds the class lock, as the uninstall case does. This also excludes any
                    // other code that locks the same class object.
                    synchronized (AgifCallPreloadManager.class) {
                        AgifCallPreloadManager preloadManager =
                                new AgifCallPreloadManager(
                                        AgifCallService.this,
                                        incallUiPackageName);
                        preloadManager.installAgifs();
                    }
                }
            });
        } else if (INTENT_ACTION_CHECK_AGIF_LIST.equals(action)) {
            message.arg1 = REQUEST_CHECK_AGIF_LIST;

        } else if (INTENT_ACTION_SYNC_AGIF_LIST_FORCE_UPDATE.equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AgifCallLookupManager.syncWithServerIfDue(AgifCallService.this, true);
                }
            });

        } else if (INTENT_ACTION_SYNC_AGIF_LIST.equals(action)) {
            message.arg1 = REQUEST_SYNC_AGIF_LIST;

        } else if (INTENT_ACTION_UNINSTALL_PRELOAD_AGIF.equals(action)) {
            message.obj = incallUiPackageName;
            message.arg1 = REQUEST_UNINSTALL_PRELOAD_AGIF;

        } else if (INTENT_ACTION_CREATE_STICKER_ORDER.equals(action)) {
            message.obj = incallUiPackageName;
            message.arg1 = REQUEST_CREATE_STICKER_ORDER;

        } else if (INTENT_ACTION_PROCESS_COMPLETE.equals(action)) {
            message.obj = intent;
            message.arg1 = REQUEST_PROCESS_COMPLETE;
        } else {
            // An unknown action ends this start without sending the message.
            stopSelfResult(this.startId);
            return START_STICKY;
        }

        handler.sendMessage(message);

        return START_STICKY;
    }

    /**
     * Runs each request on the service thread, then stops the service with the newest start id.
     * Posted Runnables never reach handleMessage, so they stop the service only through the empty
     * message sent after them.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            InCallUILog.i(TAG, "handleMessage-" + msg.arg1);

            switch (msg.arg1) {
                case REQUEST_PACKAGE_UNINSTALLED:
                    String packageName = (String) msg.obj;
                    if (incallUiPackageName.equals(packageName)) {
                        AgifCallPreloadManager preloadManager =
                                new AgifCallPreloadManager(
                                        AgifCallService.this,
                                        packageName);
                        preloadManager.uninstallAgifs();
                    }
                    break;

                case REQUEST_CHECK_AGIF_LIST:
                    AgifCallLookupManager.clearNewBadges(AgifCallService.this);
                    break;

                case REQUEST_SYNC_AGIF_LIST:
                    AgifCallLookupManager.syncWithServerIfDue(AgifCallService.this, false);
                    break;

                case REQUEST_UNINSTALL_PRELOAD_AGIF:
                    // This local shadows the static field of the same name. msg.obj holds that
                    // same value, set in onStartCommand.
                    final String incallUiPackageName = (String) msg.obj;
                    synchronized (AgifCallPreloadManager.class) {
                        AgifCallPreloadManager preloadManager =
                                new AgifCallPreloadManager(
                                        AgifCallService.this,
                                        incallUiPackageName);
                        preloadManager.uninstallAgifs();
                    }
                    break;

                case REQUEST_CREATE_STICKER_ORDER:
                    StickerOrderManager.getInstance().createStickerOrder();
                    break;

                case REQUEST_PROCESS_COMPLETE:
                    // The whole start intent is passed on so its extras can be read here.
                    final Intent intent = (Intent) msg.obj;
                    handleProcessComplete(intent);
                    break;

                default:
                    break;
            }

            AgifCallService.this.stopSelfResult(AgifCallService.this.startId);
        }
    }
}
