/*
 * Keeps an in-memory, ordered list of sticker order records that mirrors the order table behind
 * AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, and fills that table from preload packages, stub
 * apps and downloaded stickers. createStickerOrder writes rows in the order preload, stub,
 * download, then calls requestLoadStickerOrder, which only posts a change on a child URI. The
 * observer registered by setup hears that change and runs loadStickerOrder, which queries
 * asynchronously, starts content loading for each row, sorts the rows and swaps them in before
 * asking AgifManager to refresh the UI. A shared-preferences counter of creation attempts triggers
 * a provider data reset once it passes STICKER_CREATION_TRY_COUNT.
 */
package com.android.incallui.agif.stickerorder;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.AgifFeature;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.stickercenter.StickerCenterManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.android.incallui.agif.stubapp.AgifStubAppManager;
import com.android.incallui.agif.stubapp.StubAppListFactory;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.provider.agifcallprovider.AgifCallProvider;
import com.samsung.android.provider.agifcallprovider.AgifCallService;
import com.samsung.android.provider.agifcallprovider.util.AgifCallUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickerOrderManager {

    private static final String TAG = "StickerOrderManager";
    /**
     * Shared-preferences key holding how many times createStickerOrder has run since the last
     * reset.
     */
    public static final String STICKER_CREATION_TRIED_COUNT = "StickerCreationTriedCount";
    /**
     * Limit for the stored attempt count: the counter is incremented before the check, so a stored
     * 100 becomes 101 and triggers the reset.
     */
    public static final int STICKER_CREATION_TRY_COUNT = 100;

    private static StickerOrderManager sInstance;
    private Context mContext;

    /**
     * Replaced as a whole by loadStickerOrder and setAgifStickerOrderInfo. Copy-on-write lets
     * tearDown or a lookup iterate while onRemoveDownloadSticker removes an entry, without
     * ConcurrentModificationException.
     */
    private List<AgifOrderInfo> mAgifStickerOrderInfo =
            new CopyOnWriteArrayList<AgifOrderInfo>();

    /**
     * Becomes true only after loadStickerOrder completes a full pass, and nothing in this class
     * sets it back to false.
     */
    private boolean mhasBeenLoaded;

    /**
     * unRegisterObserver passes this same instance, so registerObserver has to run first.
     */
    private AgifOrderObserver mOrderObserver;

    private StickerOrderManager() {
        mContext = InCallApp.getInstance();
    }

    /**
     * Checks for null twice, once without the lock and once under the class lock, so two threads
     * that both pass the first check still create only one instance.
     */
    public static StickerOrderManager getInstance() {
        if (sInstance == null) {
            synchronized (StickerOrderManager.class) {
                if (sInstance == null) {
                    sInstance = new StickerOrderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Static nested class, so it holds no manager reference and reaches the singleton through
     * getInstance each time a change arrives.
     */
    private static class AgifOrderObserver extends ContentObserver {

        public AgifOrderObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // requestLoadStickerOrder appends "notify_request_sticker_order" to the order URI, so
            // the last path segment of that notification selects the reload; changes on any other
            // URI under the tree fall to default and are ignored.
            String action = uri.getLastPathSegment();
            Log.d(TAG, "AgifOrderObserver: onChange() selfChange-" + selfChange + " uri-"
                    + uri.toString() + " action-" + action);
            switch (action) {
                case "notify_request_sticker_order":
                    StickerOrderManager.getInstance().loadStickerOrder();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the caller's list object itself rather than a copy, so later edits by the caller, or
     * clearStickerOrderInfo here, act on the same list; AgifManager is notified after the swap.
     */
    public void setAgifStickerOrderInfo(
            CopyOnWriteArrayList<AgifOrderInfo> agifStickerOrderInfo) {
        mAgifStickerOrderInfo = agifStickerOrderInfo;
        AgifManager.getInstance().onAgifDataSetChanged();
    }

    public void registerObserver() {
        // A Handler built without a Looper argument binds to the calling thread's Looper, so this
        // must be called on a thread that has one, and onChange runs there. Passing true for
        // descendants lets the child notify URI reach this observer.
        mOrderObserver = new AgifOrderObserver(new Handler());
        mContext.getContentResolver().
                registerContentObserver(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, true,
                        mOrderObserver);
    }

    public void unRegisterObserver() {
        mContext.getContentResolver().unregisterContentObserver(mOrderObserver);
    }

    /**
     * Dispatches on install type. STUB only marks the recommended sticker as not installed,
     * DOWNLOAD deletes the row and drops it from the list, and PRELOAD or unknown types are only
     * logged. A null install type makes the String switch throw NullPointerException.
     */
    public void onRemoveStickerOrder(AgifOrderInfo agifOrderInfo) {
        String installType = agifOrderInfo.getInstallType();
        switch (installType) {
            case "STUB":
                onRemoveStubSticker(agifOrderInfo);
                break;
            case "DOWNLOAD":
                onRemoveDownloadSticker(agifOrderInfo);
                break;
            case "PRELOAD":
                Log.e(TAG, "onRemoveStickerOrder: PRELOAD cannot be removed. agifOrderInfo-"
                        + agifOrderInfo.getPackageName());
                break;
            default:
                Log.e(TAG, "onRemoveStickerOrder: unknown InstallType-" + installType);
                break;
        }
    }

    /**
     * Does not query here; the change is posted with no specific observer, so every registered
     * observer of the order tree gets onChange, and this manager's own observer runs
     * loadStickerOrder once setup has been called.
     */
    public void requestLoadStickerOrder() {
        final Uri requestUri = Uri
                .withAppendedPath(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER,
                        "notify_request_sticker_order");
        Log.i(TAG, "requestLoadStickerOrder: " + requestUri);
        mContext.getContentResolver().notifyChange(requestUri, null);
    }

    private void loadStickerOrder() {
        // Taken before the query starts, so the logged duration covers both the asynchronous query
        // and the row processing.
        final long startTime = System.currentTimeMillis();
        // AsyncQueryHandler runs the query on a worker thread and delivers onQueryComplete on the
        // thread that created the handler, which here is the observer's handler thread.
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(mContext.getContentResolver()) {

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

                // A null cursor ends the load with the list and the loaded flag unchanged.
                if (cursor != null) {
                    InCallUILog.d(TAG, "loadStickerOrder(): onQueryComplete = " + cursor.getCount());
                } else {
                    return;
                }

                // Checked before any row is read, and getInstalledPackageByType queries
                // synchronously on this thread. With no PRELOAD rows, the provider is asked to
                // create the order and this load is abandoned.
                int packageCountByType = getInstalledPackageByType("PRELOAD");
                if (packageCountByType == 0) {
                    InCallUILog.e(TAG, "there is no preload application request to install.");
                    AgifCallService.startAction(
                            "com.samsung.android.provider.agifcallprovider.action.ACTION_CREATE_STICKER_ORDER");
                    cursor.close();
                    return;
                } else if (StubAppListFactory.canCreateStubStickers() &&
                        RecommendStickerManager.getInstance().checkDateForSyncServer()) {
                    // Reached only when PRELOAD rows exist. If stub stickers can be created and a
                    // server sync is due, the sync is started and this load is dropped without
                    // touching the list.
                    InCallUILog.d(TAG, "checkDateForSyncServer() is true");
                    AgifLoader.getInstance().startSyncServer();
                    cursor.close();
                    return;
                }
                // A fresh list is built rather than the shared one being edited, so readers keep
                // seeing the previous complete list until the swap below.
                CopyOnWriteArrayList<AgifOrderInfo> agifOrderInfoList =
                        new CopyOnWriteArrayList<AgifOrderInfo>();
                try {
                    while (cursor.moveToNext()) {
                        AgifOrderInfo agifOrderInfo = AgifOrderInfo.fromOrderCursor(cursor);
                        InCallUILog.d(TAG, "loadStickerOrder: add order-" + agifOrderInfo.getOrder()
                                + " agifOrderInfo-" + agifOrderInfo);
                        // Every row joins the list; the branches below only choose which loader
                        // call, if any, is made for it.
                        agifOrderInfoList.add(agifOrderInfo);

                        final String packageName = agifOrderInfo.getPackageName();
                        final String installType = agifOrderInfo.getInstallType();
                        final boolean isDownload = "DOWNLOAD".equals(installType);
                        final boolean isStub = "STUB".equals(installType);
                        final boolean isPreload = "PRELOAD".equals(installType);
                        final boolean isInstalledPackage = AgifStubAppManager.getInstance()
                                .isInstalledPackage(agifOrderInfo);

                        // Branch order matters. DOWNLOAD loads only while the sticker-center
                        // feature flag is on, and otherwise falls through to the warning. STUB
                        // loads like a download only when AgifStubAppManager reports the package
                        // installed; for example, an uninstalled STUB row logs a warning but stays
                        // in the list.
                        if (AgifFeature.Function.SUPPORT_STICKER_CENTER && isDownload) {
                            AgifLoader.getInstance()
                                    .loadDownloadStickerContents(
                                            packageName);
                        } else if (isStub && isInstalledPackage) {
                            // install stub sticker is like downloaded sticker.
                            AgifLoader.getInstance()
                                    .loadDownloadStickerContents(
                                            packageName);
                        } else if (isPreload) {
                            AgifLoader.getInstance()
                                    .loadPreloadStickerContents(
                                            packageName);
                        } else {
                            InCallUILog.w(TAG, "loadStickerOrder: cannot load sticker contents-"
                                    + agifOrderInfo);
                        }
                    }
                } catch (Exception e) {
                    // Any exception aborts the whole load: the partial list is discarded, and the
                    // shared list and loaded flag stay as they were. Loader calls already made for
                    // earlier rows are not undone.
                    InCallUILog.e(TAG, "loadStickerOrder, onQueryComplete error." + e);
                    e.printStackTrace();
                    cursor.close();
                    return;
                }
                cursor.close();
                // The query already returned rows ascending by package_order; the list is sorted
                // again with ORDER_COMPARATOR before it is published.
                agifOrderInfoList.sort(AgifOrderInfo.ORDER_COMPARATOR);

                // Locks the old list object, empties it in place so anyone still holding that
                // reference sees it empty, then points the field at the new list; clones from
                // getOrderList are unaffected.
                synchronized (mAgifStickerOrderInfo) {
                    clearStickerOrderInfo();
                    mAgifStickerOrderInfo = agifOrderInfoList;
                }
                // The UI refresh comes after the swap so that AgifManager reads the new list.
                AgifManager.getInstance().updateAGifUI();

                final long endTime = System.currentTimeMillis();
                // Set only after a successful pass; every early return above leaves it unchanged.
                mhasBeenLoaded = true;
                InCallUILog.p(TAG, "loadStickerOrder", startTime, endTime);
            }
        };

        String whereClause = null;
        String[] selectionArgs = null;

        // Token 0 and the null cookie are not read by onQueryComplete; the null selection returns
        // every row of the order table.
        queryHandler.startQuery(0, null, AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, null,
                whereClause,
                selectionArgs,
                "package_order" + " ASC");
    }

    /**
     * The row is deleted through AgifOrderInfo.delete, then the in-memory entry is removed; that
     * removal depends on AgifOrderInfo.equals matching an entry in the list.
     */
    private void onRemoveDownloadSticker(AgifOrderInfo agifOrderInfo) {
        Log.i(TAG, "onRemoveDownloadSticker: " + agifOrderInfo);
        agifOrderInfo.delete(mContext);

        mAgifStickerOrderInfo.remove(agifOrderInfo);
    }

    /**
     * Only flags the package as not installed in RecommendStickerManager; the order row and the
     * in-memory entry are left in place here.
     */
    private void onRemoveStubSticker(AgifOrderInfo agifOrderInfo) {
        Log.i(TAG, "onRemoveStubSticker: " + agifOrderInfo);
        final String packageName = agifOrderInfo.getPackageName();
        RecommendStickerManager.getInstance().setInstalledStickerByAppID(packageName, false);
    }

    /**
     * Sorting descending puts the largest package_order in the first row; for example, orders 1, 2
     * and 5 give 5. On an empty table moveToNext returns false and getInt throws
     * CursorIndexOutOfBoundsException, which is caught and yields 0. A null cursor also gives 0.
     */
    public static int getMaxPackageOrder(ContentResolver cr) {
        int order = 0;
        final String order_by = "package_order" + " DESC";
        final String[] projection = new String[]{"package_order"};

        Cursor cursor = cr.query(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER,
                projection, null, null, order_by);
        if (cursor != null) {
            cursor.moveToNext();
            try {
                order = cursor.getInt(cursor
                        .getColumnIndex("package_order"));
            } catch (CursorIndexOutOfBoundsException ioob) {
                InCallUILog.e(TAG, "CursorIndexOutOfBoundsException occurred.");
                order = 0;
            }

            cursor.close();
            Log.i(TAG, "getMaxPackageOrder: " + order);
        }
        return order;
    }

    /**
     * Hands the package to StickerCenterManager for uninstall; no table row or list entry is
     * changed here.
     */
    private void removeStickerInStickerCenter(AgifOrderInfo agifOrderInfo) {
        Log.i(TAG, "removeStickerInStickerCenter: " + agifOrderInfo);
        String packageName = agifOrderInfo.getPackageName();
        StickerCenterManager.getInstance().uninstallAPK(packageName);
    }

    /**
     * The null selection deletes every row under AgifCallProvider.stickerOrderUri; the in-memory
     * list keeps its entries until a reload.
     */
    public void removeStickerOrder() {
        Log.i(TAG, "removeStickerOrder: ");
        mContext.getContentResolver().delete(AgifCallProvider.stickerOrderUri, null, null);
    }

    /**
     * Only DOWNLOAD and STUB entries are sent for uninstall, PRELOAD is logged as an error and
     * other types are skipped silently. Nothing is deleted from the table or the list directly.
     */
    public void removeStickerOrder(ArrayList<AgifOrderInfo> agifOrderInfoList) {
        for (AgifOrderInfo agifOrderInfo : agifOrderInfoList) {
            String installType = agifOrderInfo.getInstallType();
            switch (installType) {
                case "DOWNLOAD":
                case "STUB":
                    removeStickerInStickerCenter(agifOrderInfo);
                    break;
                case "PRELOAD":
                    Log.e(TAG, "removeStickerOrder: PRELOAD cannot be removed. agifOrderInfo-"
                            + agifOrderInfo.getPackageName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Case-sensitive exact match against the names from createPreloadAppList; a null name or a
     * null array gives false. The caller at createPreloadBasicStickerOrder passes the content
     * name, not the package name.
     */
    private boolean isPreloadSticker(String stickerPackage) {
        boolean result = false;
        if (stickerPackage != null) {
            String[] preloadingApp = StubAppListFactory.getInstance().
                    createPreloadAppList(mContext);
            if (preloadingApp != null) {
                for (String pkg : preloadingApp) {
                    if (pkg.equals(stickerPackage)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Synchronized on the manager, so it cannot interleave with the other synchronized creation or
     * counter methods. When DOWNLOAD rows already exist it writes nothing and returns their count.
     */
    private synchronized int createDownloadStickerOrder(ContentResolver cr) {
        int count = 0;
        int installedPackageByType = getInstalledPackageByType("DOWNLOAD");
        if (installedPackageByType > 0) {
            InCallUILog.i(TAG, "createDownloadStickerOrder: installedPackageByType-"
                    + installedPackageByType + " skip to create DB.");
            return installedPackageByType;
        }
        Uri uri = Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeA/*");
        Cursor cursor = null;
        try {
            // Each sticker-center row becomes a DOWNLOAD record dated with the current time.
            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null) {
                return count;
            }
            int totalCount = cursor.getCount();
            // New orders continue from the table's row count, not from getMaxPackageOrder; for
            // example, with 4 rows present, two new downloads get orders 5 and 6.
            int currentOrder = getCurrentStickerOrderRowCount(cr);
            InCallUILog.d(TAG, "createStickerOrder-download:" + totalCount);

            while (cursor.moveToNext()) {
                AgifOrderInfo agifOrderInfo = AgifOrderInfo.fromStickerCenterCursor(cursor)
                        .setInstallType("DOWNLOAD")
                        .setDate(System.currentTimeMillis());
                final String packageName = agifOrderInfo.getPackageName();

                String where = "package_name" + " = ?";
                String[] selectionArgs = new String[]{packageName};

                Cursor cursorByAppID = cr.query(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, null,
                        where, selectionArgs, null);

                // A row matched by package name keeps its order and only has its date, tray icons
                // and content name refreshed from the sticker-center row.
                final boolean alreadyExist =
                        cursorByAppID != null && cursorByAppID.getCount() > 0;
                InCallUILog.d(TAG, "createDownloadStickerOrder: packageName-" + packageName
                        + " alreadyExist-" + alreadyExist);
                if (alreadyExist) {
                    // update some info if the agifOrderInfo already exists.
                    cursorByAppID.moveToNext();
                    AgifOrderInfo.fromOrderCursor(cursorByAppID)
                            .setDate(agifOrderInfo.getDate())
                            .setTrayIconOn(agifOrderInfo.getTrayIconOn())
                            .setTrayIconOff(agifOrderInfo.getTrayIconOff())
                            .setContentName(agifOrderInfo.getContentName())
                            .update(mContext);
                } else {
                    currentOrder++;
                    agifOrderInfo.setOrder(currentOrder).insert(mContext);
                }
                // Counts updated rows as well as inserted ones.
                count++;
                if (cursorByAppID != null) {
                    cursorByAppID.close();
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop; rows written before it stay, and the returned count
            // covers them. The finally block closes the outer cursor.
            InCallUILog.e(TAG, "createStickerOrder download error -" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    /**
     * Counts all rows, or returns 0 when the query gives no cursor; both creation methods use it
     * as the base for new orders.
     */
    public static int getCurrentStickerOrderRowCount(ContentResolver cr) {
        int result = 0;

        Cursor cursor = cr.query(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, null, null, null,
                null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();

            Log.i(TAG, "getCurrentStickerOrderRowCount: " + result);
        }

        return result;
    }

    /**
     * When PRELOAD rows already exist it writes nothing and returns their count. Otherwise it
     * scans provider packages newest first and inserts only "calling" rows whose content name is a
     * preload name and whose package is absent from the in-memory list. For example, with an empty
     * table and three qualifying packages, orders 1 to 3 are assigned and the newest gets 1.
     */
    private synchronized int createPreloadBasicStickerOrder(ContentResolver cr) {
        int count = 0;
        int installedPackageByType = getInstalledPackageByType("PRELOAD");
        if (installedPackageByType > 0) {
            InCallUILog.i(TAG, "createPreloadBasicStickerOrder: installedPackageByType-"
                    + installedPackageByType + " skip to create DB.");
            return installedPackageByType;
        }
        InCallUILog.i(TAG, "createPreloadBasicStickerOrder");
        Cursor cursor = null;

        int currentOrder = getCurrentStickerOrderRowCount(cr);

        cursor = cr.query(AgifCallProvider.packagesUri, null, null, null,
                "date" + " DESC");
        if (cursor == null) {
            return count;
        }
        // A row that throws is logged and skipped, and the remaining rows are still processed.
        while (cursor.moveToNext()) {
            // a failing row is logged and skipped, the remaining rows are still processed
            try {
                String category = cursor.getString(cursor
                        .getColumnIndex("category"));
                if ("calling".equals(category)) {
                    AgifOrderInfo agifOrderInfo = AgifOrderInfo.fromPackageCursor(cursor);
                    String contentName = agifOrderInfo.getContentName();
                    String packageName = agifOrderInfo.getPackageName();

                    if (isPreloadSticker(contentName)
                            && getAgifOrderInfoByAppID(packageName) == null) {
                        currentOrder++;
                        agifOrderInfo.setOrder(currentOrder);
                        agifOrderInfo.insert(mContext);
                        count++;
                    }
                }
            } catch (Exception e) {
                InCallUILog.e(TAG, "createStickerOrder preload error -" + e);
            }
        }
        cursor.close();

        return count;
    }

    /**
     * Returns a clone, so callers can iterate or change it without touching the shared list. The
     * cast holds because every assignment to the field is a CopyOnWriteArrayList.
     */
    public List<AgifOrderInfo> getOrderList() {
        return (CopyOnWriteArrayList<AgifOrderInfo>) ((CopyOnWriteArrayList<AgifOrderInfo>)
                mAgifStickerOrderInfo).clone();
    }

    /**
     * Case-insensitive package match in list order, so the first match wins; a null appId returns
     * null at once.
     */
    public AgifOrderInfo getAgifOrderInfoByAppID(String appId) {
        if (appId == null) {
            return null;
        }
        if (mAgifStickerOrderInfo != null) {
            for (AgifOrderInfo agifOrderInfo : mAgifStickerOrderInfo) {
                if (appId.equalsIgnoreCase(agifOrderInfo.getPackageName())) {
                    return agifOrderInfo;
                }
            }
        }
        return null;
    }

    /**
     * Sizes a fresh snapshot, so each call copies the list.
     */
    public int getAgifOrderSize() {
        List<AgifOrderInfo> orderList = getOrderList();
        return orderList == null ? 0 : orderList.size();
    }

    public boolean hasBeenLoaded() {
        return mhasBeenLoaded;
    }

    /**
     * Queries the table rather than the in-memory list, so rows written since the last reload
     * count; the package_name match is exact.
     */
    public boolean isInstalledSticker(String packageName) {
        boolean result = false;
        ContentResolver contentResolver = mContext.getContentResolver();
        String where = "package_name" + " = ?";
        String[] selectionArgs = new String[]{packageName};

        Cursor cursor = contentResolver.query(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, null,
                where, selectionArgs, null);

        if (cursor != null) {
            result = cursor != null && cursor.getCount() > 0;
            cursor.close();
        }

        return result;
    }


    /**
     * Empties the shared list in place; any holder of that reference sees the change, while clones
     * from getOrderList do not.
     */
    public void clearStickerOrderInfo() {
        Log.d(TAG, "clearStickerOrderInfo()");
        mAgifStickerOrderInfo.clear();
    }

    /**
     * Counts table rows whose install_type equals the argument; a null cursor gives 0. The
     * creation and load methods use it to decide whether to skip or abort.
     */
    public int getInstalledPackageByType(String installType) {
        int installedCount = 0;

        ContentResolver contentResolver = mContext.getContentResolver();
        String where = "install_type" + " = ?";
        String[] selectionArgs = new String[]{installType};

        Cursor cursor = contentResolver.query(AgifConstant.Uris.CONTENT_URI_STICKER_ORDER, null,
                where, selectionArgs, null);
        if (cursor == null) {
            return installedCount;
        } else {
            installedCount = cursor.getCount();
        }
        cursor.close();
        return installedCount;
    }

    /**
     * Must run before requestLoadStickerOrder for a reload to happen, since only the observer
     * calls loadStickerOrder.
     */
    public void setup() {
        registerObserver();
    }

    /**
     * After unregistering, recycles each tray bitmap the getters return for every entry; the
     * entries themselves stay in the list.
     */
    public void tearDown() {
        unRegisterObserver();
        for (AgifOrderInfo agifOrderInfo : mAgifStickerOrderInfo) {
            Bitmap trayIconOn = agifOrderInfo.getTrayIconOnAsBitmap();
            if (trayIconOn != null) {
                trayIconOn.recycle();
            }
            Bitmap trayIconOff = agifOrderInfo.getTrayIconOffAsBitmap();
            if (trayIconOff != null) {
                trayIconOff.recycle();
            }
        }
    }

    /**
     * Increments the attempt counter first; for example, a stored 100 becomes 101, exceeds the
     * limit, sends the reset action, and the counter goes back to 0 while creation still continues
     * in this call.
     */
    public void createStickerOrder() {
        InCallUILog.i(TAG, "createStickerOrder");
        ContentResolver cr = mContext.getContentResolver();

        if (cr != null) {
            increaseStickerCreationTriedCount();

            // too many creation attempts: ask the provider to rebuild its database
            if (getStickerCreationTriedCount() > STICKER_CREATION_TRY_COUNT) {
                reInstallDataBase();
                resetStickerCreationTriedCount();
            }

            // Preload runs first. A result of 0 means none existed and none were inserted, so
            // preload installation is requested and the stub, download and reload steps are
            // skipped.
            int preLoadCount = createPreloadBasicStickerOrder(cr);
            InCallUILog.i(TAG, "createStickerOrder: preloadPackageCount-" + preLoadCount);
            if (preLoadCount == 0) {
                InCallUILog.i(TAG, "createStickerOrder: There is no preload sticker information. " +
                        "Request to install preload stickers");
                AgifCallService.startAction(
                        "com.samsung.android.incallui.agif.action.REQUEST_INSTALL_PRELOAD_AGIF");
            } else {
                int stubAppCount =
                        AgifStubAppManager.getInstance().createStubAppDbIntoOrderDb(cr);

                InCallUILog.i(TAG, "createStickerOrder: stubAppCount-" + stubAppCount);

                // Download rows are created only when AgifCallUtils reports the sticker center
                // installed.
                if (AgifCallUtils.isStickerCenterInstalled(mContext)) {
                    int downloadPackageCount = createDownloadStickerOrder(cr);

                    InCallUILog.i(TAG, "createStickerOrder: downloadPackageCount-"
                            + downloadPackageCount);
                }

                // The reload is reached only through the change notification, so it needs the
                // observer from setup.
                requestLoadStickerOrder();
            }
        }
    }

    /**
     * Sends the provider's data-cleared action through AgifCallService; this class does not wait
     * for the result.
     */
    private void reInstallDataBase() {
        InCallUILog.i(TAG, "reInstallDataBase: ");
        AgifCallService.startAction(
                "com.samsung.android.provider.agifcallprovider.action.ACTION_DATA_CLEARED");
    }

    /**
     * Returns 0 when the key has never been written.
     */
    private synchronized int getStickerCreationTriedCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int stickerCreationTriedCount = prefs.getInt(STICKER_CREATION_TRIED_COUNT, 0);
        InCallUILog.i(TAG, "getStickerCreationTriedCount: " + stickerCreationTriedCount);
        return stickerCreationTriedCount;
    }

    /**
     * Read, increment and write happen under the manager's lock; apply updates the in-memory value
     * at once, so an immediate read sees the new count, and writes to disk asynchronously.
     */
    private synchronized void increaseStickerCreationTriedCount() {

        Log.i(TAG, "increaseStickerCreationTriedCount");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int stickerCreationTriedCount = prefs.getInt(STICKER_CREATION_TRIED_COUNT, 0);

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt(STICKER_CREATION_TRIED_COUNT, ++stickerCreationTriedCount);
        prefEditor.apply();
    }

    /**
     * Writes 0 rather than removing the key, which reads the same because the getter defaults to
     * 0.
     */
    private synchronized void resetStickerCreationTriedCount() {

        Log.i(TAG, "resetStickerCreationTriedCount");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt(STICKER_CREATION_TRIED_COUNT, 0);
        prefEditor.apply();
    }
}
