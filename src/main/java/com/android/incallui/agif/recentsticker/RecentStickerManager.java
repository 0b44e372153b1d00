/*
 * Keeps an in-memory cache of recently used stickers per call-state category, backed by the
 * recent-sticker table of a content provider. Writes go straight to the provider: insert with
 * pruning, date update, and delete by package. Callers then use requestLoadRecentSticker, which
 * posts a change on a child Uri. The registered AgifRecentObserver sees it and starts asynchronous
 * queries for "reject" and "calling", whose results replace the cached lists and refresh the UI.
 * So setup must run before the cache can refresh, and a write shows in the cache only after that
 * reload completes.
 */
package com.android.incallui.agif.recentsticker;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.induceservice.AgifInduceServiceManager;
import com.android.incallui.agif.model.AgifContentInfo;
import com.android.incallui.agif.recentsticker.model.AgifRecentInfo;
import com.android.incallui.log.InCallUILog;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecentStickerManager {
    private static final String TAG = "RecentStickerManager";

    private static RecentStickerManager sInstance;

    /**
     * Context from InCallApp, used for every resolver call made without a caller-supplied context.
     */
    private Context mContext = InCallApp.getInstance();

    /**
     * Maps each category (call state) to its recent entries, each list newest first because the
     * loading query sorts by date DESC; a category is absent until its first load completes.
     */
    private ConcurrentHashMap<String, List<AgifRecentInfo>> mAgifStickerRecentInfo
            = new ConcurrentHashMap<>();

    private List<OnRecentStickerChanged> mListeners = new CopyOnWriteArrayList<>();

    private AgifRecentObserver mAgifRecentObserver;

    private RecentStickerManager() {

    }

    /**
     * Matches names case-insensitively within one category only and returns the first hit; a null
     * name or an unloaded category yields null.
     */
    private AgifRecentInfo getAgifRecentInfoByAgifName(String agifName, String callState) {
        if (agifName == null) {
            return null;
        }
        List<AgifRecentInfo> agifRecentInfos = mAgifStickerRecentInfo.get(callState);
        if (agifRecentInfos == null) {
            return null;
        }
        Log.d(TAG, "getAgifRecentInfoByAgifName: compare with agifName-"
                + agifName + " agifRecentInfos.size-" + agifRecentInfos.size());
        for (AgifRecentInfo info : agifRecentInfos) {
            if (agifName.equalsIgnoreCase(info.getAgifName())) {
                return info;
            }
        }
        return null;
    }

    private List<AgifRecentInfo> getAgifRecentInfoListByPackageName(String callState, String packageName) {
        if (packageName == null) {
            return null;
        }
        List<AgifRecentInfo> agifRecentInfos = mAgifStickerRecentInfo.get(callState);
        if (agifRecentInfos == null) {
            return null;
        }
        List<AgifRecentInfo> agifRecentInfoList = new CopyOnWriteArrayList<>();
        for (AgifRecentInfo info : agifRecentInfos) {
            if (packageName.equals(info.getAgifName())) {
                agifRecentInfoList.add(info);
            }
        }
        return agifRecentInfoList;
    }

    public static RecentStickerManager getInstance() {
        if (sInstance == null) {
            synchronized(RecentStickerManager.class) {
                if (sInstance == null) {
                    sInstance = new RecentStickerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The last element is the oldest because lists are loaded newest first; with 7 entries it
     * returns index 6. The category must already have a non-empty list, otherwise this throws.
     */
    private AgifRecentInfo getOldestAgifRecentInfo(String callState) {
        List<AgifRecentInfo> info = mAgifStickerRecentInfo.get(callState);
        int size = info.size();
        return info.get(--size);
    }

    /**
     * Removes the oldest row from the provider by its id and also from the cached list, so
     * repeated calls in insertStickerRecent move on to newer entries without waiting for a reload.
     */
    private void deleteOldestStickerRecent(String callState) {
        Log.d(TAG, "deleteOldestStickerRecent: ");
        AgifRecentInfo deletedOne = getOldestAgifRecentInfo(callState);
        deletedOne.delete(mContext);
        mAgifStickerRecentInfo.get(callState).remove(deletedOne);
    }

    /**
     * Runs only with the enhanced service feature; otherwise the cache for this category is never
     * filled.
     */
    private void loadRecentContents(final String category) {
        if (InCallUIFeature.hasFeature("agif_enhanced_service")) {
            boolean showRamdomAgif = AgifInduceServiceManager.needToShowRandomAgif();

            // monitor
            final long startTime = System.currentTimeMillis();
            // AsyncQueryHandler delivers onQueryComplete on the Looper of the thread that creates
            // it; requests from AgifRecentObserver come on the main thread because the observer
            // uses a main-Looper handler.
            final AsyncQueryHandler handler = new AsyncQueryHandler(mContext.getContentResolver()) {

                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    // A null cursor leaves the cached list, the random sticker and the UI
                    // untouched.
                    if (cursor != null) {
                        Log.d(TAG, "loadRecentContents, onQueryComplete = " + cursor.getCount()
                                + " = category = " + category);
                        List<AgifRecentInfo> list = new CopyOnWriteArrayList<AgifRecentInfo>();
                        try {
                            int index = 0;
                            while (cursor.moveToNext()) {
                                list.add(index, AgifRecentInfo.readFromRecentCusor(cursor));
                                index++;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "loadRecentContents, onQueryComplete error." + e);
                            // On a read error the method returns before the cache is replaced,
                            // leaving the previous list in place; the finally block still closes
                            // the cursor.
                            return;
                        } finally {
                            cursor.close();
                        }
                        // The whole list for the category is swapped, so entries removed from the
                        // provider elsewhere disappear here only after this reload.
                        synchronized (mAgifStickerRecentInfo) {
                            mAgifStickerRecentInfo.remove(category);
                            mAgifStickerRecentInfo.put(category, list);
                        }
                        if (showRamdomAgif) {
                            AgifInduceServiceManager.showRandomAgif();
                        }
                        AgifManager.getInstance().updateAGifUI();

                        // monitor
                        final long finishTime = System.currentTimeMillis();
                        InCallUILog.p(TAG, "loadRecentContents", startTime, finishTime);
                    }
                }
            };
            handler.startQuery(0, null, AgifConstant.Uris.CONTENT_URI_STICKER_RECENT,
                    null, "(call_state=?)",
                    new String[] {category}, "date DESC");
        }
    }

    /**
     * A null or empty category clears every category; otherwise only that category's list is
     * emptied in place, and its key stays present so size lookups return 0.
     */
    public void clearStickerRecentInfo(String category) {
        if (null != mAgifStickerRecentInfo) {
            if (!TextUtils.isEmpty(category)) {
                if (null != mAgifStickerRecentInfo.get(category)) {
                    mAgifStickerRecentInfo.get(category).clear();
                }
            } else {
                mAgifStickerRecentInfo.clear();
            }
        }
    }

    /**
     * Deletes every provider row of that package across categories, then asks for a reload so the
     * cache drops them; a null name does nothing.
     */
    public void deleteRecentStickerByPackageName(String name) {
        Log.d(TAG, "deleteRecentStickerByPackageName = " + name);
        if (name != null) {
            ContentResolver resolver = mContext.getContentResolver();
            String packageName = "package_name=?";
            resolver.delete(AgifConstant.Uris.CONTENT_URI_STICKER_RECENT, packageName, new String[] {name});
            requestLoadRecentSticker();
        }
    }

    private void onRecentStickerChanged() {
        if (null != mListeners) {
            for (OnRecentStickerChanged listener : mListeners) {
                if (listener != null) {
                    listener.onRecentStickerChanged();
                }
            }
        }
    }

    /**
     * Checks the cache, not the provider, so a row that was inserted but not yet reloaded reports
     * false.
     */
    public boolean existAlreadyStickerRecent(String agifName, String callState) {
        boolean exist = getAgifRecentInfoByAgifName(agifName, callState) != null;
        Log.d(TAG, "existAlreadyStickerRecent: agifName-" + agifName + " callState-" + callState
                + " exist-" + exist);
        return exist;
    }

    /**
     * Converts the cached list for one category in newest-first order. Returns null when the
     * category has no list yet, and the result may contain null items where no content Uri
     * resolves.
     */
    public List<AgifContentInfo> getAgifStickerRecentInfo(String key) {
        if (mAgifStickerRecentInfo == null) {
            return null;
        }

        List<AgifContentInfo> list = new CopyOnWriteArrayList<>();
        List<AgifRecentInfo> agifRecentInfo = mAgifStickerRecentInfo.get(key);
        if (agifRecentInfo == null) {
            return null;
        }
        for (AgifRecentInfo next: agifRecentInfo) {
            list.add(AgifContentInfo.fromAgifRecentInfo(next));
        }
        return list;
    }

    /**
     * Counts cached entries, so it lags the provider until the last reload completes; gives 0 when
     * the category is not loaded.
     */
    public int getAgifStickerRecentInfoSize(String callState) {
        if (mAgifStickerRecentInfo == null) {
            return 0;
        }
        List<AgifRecentInfo> recentInfoList = mAgifStickerRecentInfo.get(callState);
        if (recentInfoList == null) {
            return 0;
        }
        int size = recentInfoList.size();
        Log.d(TAG, "getAgifStickerRecentInfoSize: size-" + size);
        return size;
    }

    /**
     * Prefers an existing recent entry of the category whose content Uri string equals uri,
     * ignoring case. Otherwise it builds a new "calling" entry for uri, names it by the loader's
     * unique id and takes the package from the first matching sticker log row, keeping the in-call
     * UI package when none is found or the query fails.
     */
    public AgifContentInfo getRandomAgifOnRecent(Context context, String category, Uri uri) {
        List<AgifContentInfo> recentInfo = RecentStickerManager.getInstance().getAgifStickerRecentInfo(category);
        String packageName = AgifConstant.INCALLUI_PACKAGE_NAME;
        String agifName = null;

        if (recentInfo == null) {
            return null;
        }
        for (AgifContentInfo info: recentInfo) {
            if (info == null || info.getContentUri() == null) {
                continue;
            }
            String recentName = info.getContentUri().toString();
            if (recentName != null && recentName.equalsIgnoreCase(uri.toString())) {
                return info;
            }
        }

        if (TextUtils.isEmpty(agifName)) {
            agifName = AgifLoader.getInstance().getAgifUniqueId(uri);
        }

        // promised package name from database
        if (context == null) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = resolver.query(
                    AgifConstant.Uris.CONTENT_URI_STICKER_LOG,
                    null,
                    "(agif_name=?)",
                    new String[] { agifName },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                packageName = cursor.getString(cursor
                        .getColumnIndex("package_name"));
            }
        } catch (Exception e) {
            Log.d(TAG, "isAlreadyStickerLog, query error.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new AgifContentInfo()
                .setContentUri(uri)
                .setAgifName(agifName)
                .setPackageName(packageName)
                .setCategory("calling");
    }

    /**
     * Notifies a child of the recent-sticker Uri. AgifRecentObserver is registered with
     * descendants included, so it receives this and reloads both categories; without a registered
     * observer the call changes nothing here.
     */
    public void requestLoadRecentSticker() {
        Log.i(TAG, "requestLoadRecentSticker: ");
        Uri uri = Uri.withAppendedPath(AgifConstant.Uris.CONTENT_URI_STICKER_RECENT,
                "notify_request_sticker_recent");
        ContentResolver resolver = mContext.getContentResolver();
        resolver.notifyChange(uri, null);
    }

    /**
     * Keeps at most 6 cached entries per category. interval is size minus 6, and when it is 0 or
     * more, interval plus one oldest entries are deleted, leaving 5 before the insert. For size 6,
     * interval 0 becomes 1 deletion, 5 remain and the insert makes 6; for size 8, 3 deletions
     * leave 5. The new row reaches the cache only after a reload.
     */
    public void insertStickerRecent(String packageName, String agifName, String categoryName) {
        Log.d(TAG, "insertStickerRecent = " + agifName + ", callState = " + categoryName);
        int interval = getInstance().getAgifStickerRecentInfoSize(categoryName)
                - 6;
        if (interval >= 0) {
            // interval++ = we have to make a free room for new inserted one.
            interval++;
            for (int i = 0; i < interval; i++) {
                deleteOldestStickerRecent(categoryName);
            }
        }

        if (TextUtils.isEmpty(packageName)) {
            packageName = AgifConstant.INCALLUI_PACKAGE_NAME;
        }
        // Insert
        AgifRecentInfo info = new AgifRecentInfo()
                .setAgifName(agifName)
                .setPackageName(packageName)
                .setCallState(categoryName)
                .setDate(System.currentTimeMillis());
        info.insert(mContext);
    }

    /**
     * Entries are keyed by name and category, so reusing a sticker only refreshes its date while a
     * new one is inserted with pruning; the closing reload reorders the cache by date.
     */
    public void onNewRecentSticker(AgifContentInfo contentsInfo) {
        String agifName = contentsInfo.getAgifName();
        String callState = contentsInfo.getCategory();

        if (existAlreadyStickerRecent(agifName, callState)) {
            // update
            updateRecentStickerDateByAgifName(agifName, callState);
        } else {
            // insert
            insertStickerRecent(contentsInfo.getPackageName(), agifName, callState);
        }
        requestLoadRecentSticker();
    }

    /**
     * Uses a main-Looper handler so onChange and the queries it starts run on the main thread;
     * descendants are included so the notify-request child Uri reaches the observer.
     */
    public void registerObserver(Context context) {
        Log.d(TAG, "registerObserver = ");
        if (InCallUIFeature.hasFeature(
                "agif_enhanced_service")) {
            mAgifRecentObserver = new AgifRecentObserver(new Handler(Looper.getMainLooper()));
            context.getContentResolver().registerContentObserver(
                    AgifConstant.Uris.CONTENT_URI_STICKER_RECENT, true, mAgifRecentObserver);
        }
    }

    public void setup() {
        registerObserver(mContext);
    }

    public void tearDown() {
        unregisterObserver(mContext);
    }

    public void unregisterObserver(Context context) {
        Log.d(TAG, "unregisterObserver = " + context);
        if (InCallUIFeature.hasFeature(
                "agif_enhanced_service")) {
            if (mAgifRecentObserver != null) {
                context.getContentResolver().unregisterContentObserver(mAgifRecentObserver);
            }
        }
    }

    /**
     * Changes the date on the cached object and writes that row to the provider by its id; the
     * cached list keeps its old order until the next reload, and an unknown name does nothing.
     */
    public void updateRecentStickerDateByAgifName(String agifName, String callState) {
        AgifRecentInfo agifRecentInfo = getAgifRecentInfoByAgifName(agifName, callState);
        Log.d(TAG, "updateRecentStickerDateByAgifName: agifRecentInfo-" + agifRecentInfo);
        if (agifRecentInfo != null) {
            long now = System.currentTimeMillis();
            agifRecentInfo.setDate(now);
            agifRecentInfo.update(mContext);
            Log.d(TAG, "updateRecentStickerDateByAgifName: agifName-" + agifName + " date-" + now);
        }
    }

    public class AgifRecentObserver extends ContentObserver {

        public AgifRecentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String action = uri.getLastPathSegment();
            Log.d(TAG, "AgifRecentObserver onChange: " + selfChange + ", uri-" + uri + " action-" + action);
            // Only the notify-request segment triggers a reload, of both categories; changes with
            // any other last segment are ignored.
            switch (action) {
                case "notify_request_sticker_recent":
                    loadRecentContents("reject");
                    loadRecentContents("calling");
                    break;

                default:
                    break;
            }
        }
    }

}
