/*
 * Keeps a process-wide in-memory list of recommended stickers mirrored from the
 * recommended-content provider, and answers lookups by app ID against it. setup registers a
 * main-looper observer on the recommended URI and its descendants. requestLoadRecommendSticker
 * posts a change on a child URI ending in "notify_request_sticker_recommend", and the observer
 * reacts by calling loadRecommendSticker. That method queries asynchronously, swaps in a fresh
 * list, then either resets the sticker order or refreshes the GIF UI. Server sync timing lives in
 * the "pref_key_today_date" preference.
 */
package com.android.incallui.agif.recommendsticker;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.client.GalaxyAppsUrlBuilder;
import com.android.incallui.agif.client.GalaxyRestClient;
import com.android.incallui.agif.client.model.ObjectResponse;
import com.android.incallui.agif.recommendsticker.model.RecommendSticker;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.provider.agifcallprovider.AgifCallProvider;
import com.samsung.android.provider.agifcallprovider.util.PrefHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class RecommendStickerManager {

    /**
     * One day is 86,400,000 ms. checkDateForSyncServer treats a stored time older than this as due
     * for a server sync.
     */
    public static final long DURATION_TO_SYNC_MILLIS =
        TimeUnit.DAYS.toMillis(1);// 1 day
    /**
     * saveSyncDate pushes the stored time forward by a random amount below this fraction of a day,
     * so below 43,200,000 ms (12 hours).
     */
    public static final double RANDOM_BUFFER_RATIO = 0.5;

    private static final String TAG = "RecommendStickerManager";
    private static volatile RecommendStickerManager sInstance;
    private AgifRecommendObserver mAgifRecommendObserver;

    private Context mContext;
    /**
     * Replaced as a whole by each completed load and appended to by server responses. The
     * copy-on-write list lets lookups iterate while another thread adds.
     */
    private CopyOnWriteArrayList<RecommendSticker> mRecommendStickers =
        new CopyOnWriteArrayList<RecommendSticker>();

    private RecommendStickerManager() {
        this.mContext = InCallApp.getInstance();
    }

    /**
     * Double-checked locking on the class. sInstance is volatile, so a thread that sees it
     * non-null also sees the fully constructed object and its context.
     */
    public static RecommendStickerManager getInstance() {
        if (sInstance == null) {
            synchronized (RecommendStickerManager.class) {
                if (sInstance == null) {
                    sInstance = new RecommendStickerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * AsyncQueryHandler delivers onQueryComplete on the looper of the thread that created it; when
     * reached through the observer, that is the main looper. A null cursor leaves the current list
     * and sticker order untouched.
     */
    private void loadRecommendSticker() {
        ContentResolver resolver = mContext.getContentResolver();
        new AsyncQueryHandler(resolver) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                if (cursor != null) {
                    CopyOnWriteArrayList<RecommendSticker> recommendStickers =
                        new CopyOnWriteArrayList<RecommendSticker>();

                    Log.i(TAG, "loadRecommendSticker: cursor.getCount-" + cursor.getCount());
                    try {
                        while (cursor.moveToNext()) {
                            RecommendSticker sticker = RecommendSticker.createFromRecommendCursor(cursor);
                            recommendStickers.add(sticker);
                            Log.i(TAG, "loadRecommendSticker: appID-" + sticker.getAppID() +
                                    " RecommendSticker-" + sticker);
                        }
                    } catch (Exception e) {
                        InCallUILog.e(TAG, "loadStickerOrder, onQueryComplete error." + e);
                        e.printStackTrace();
                        // On any read error the partly built list is dropped and the cursor is
                        // closed; the old list stays in place until a later load completes.
                        cursor.close();
                        return;
                    }

                    // The list is built separately and only published after every row is read, so
                    // readers never see it half filled. A caller already iterating the old list
                    // finishes on the old one.
                    synchronized (mRecommendStickers) {
                        mRecommendStickers = recommendStickers;
                    }
                    InCallUILog.i(TAG, "loadRecommendSticker: " + recommendStickers.size()
                            + " recommendStickers created.");

                    cursor.close();

                    // When no package of type "STUB" is reported installed, the sticker order is
                    // cleared and a reload requested. Otherwise only the UI is refreshed from the
                    // new list.
                    boolean isStubLoaded = StickerOrderManager.getInstance()
                            .getInstalledPackageByType("STUB") > 0;
                    if (!isStubLoaded) {
                        StickerOrderManager.getInstance().removeStickerOrder();
                        StickerOrderManager.getInstance().requestLoadStickerOrder();
                    } else {
                        AgifManager.getInstance().updateAGifUI();
                    }

                }
            }
        }.startQuery(0, null, AgifConstant.Uris.CONTENT_URI_RECOMMENDED, null, null, null,
                null);
    }

    private void registerObserver(Context context) {
        Log.d(TAG, "registerObserver");
        // notifyForDescendants is true, so the child URI used by requestLoadRecommendSticker
        // reaches this observer.
        mAgifRecommendObserver = new AgifRecommendObserver(new Handler(Looper.getMainLooper()));
        context.getContentResolver().registerContentObserver(
                AgifConstant.Uris.CONTENT_URI_RECOMMENDED, true,
                mAgifRecommendObserver);
    }

    private void unregisterObserver(Context context) {
        if (context == null) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            // Any exception from unregistering, such as for an observer never registered because
            // setup was not called, is logged and swallowed.
            try {
                cr.unregisterContentObserver(mAgifRecommendObserver);
            } catch (Exception e) {
                Log.e(TAG, "tearDown: the observer is not registered. -" + e.getMessage());
            }
        }
    }

    public boolean checkDateForSyncServer() {
        // While the preference is unset it reads as 0, so the check reports a sync as due.
        long PrefLastSyncTimeMillis = PrefHelper.getLong(mContext,
                "pref_key_today_date", 0L);
        // need to sync server for every sync cycle
        if (Calendar.getInstance().getTimeInMillis() - PrefLastSyncTimeMillis > DURATION_TO_SYNC_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * Runs the request on the thread-pool executor. On success it appends the single sticker
     * parsed from the response to the in-memory list only; nothing is written to the provider, and
     * a later load replaces the list. Cancellation and failure are ignored.
     */
    public void createRecommendDBFromServer() {
        String contentCategryProductListUrl = GalaxyAppsUrlBuilder
                .getContentCategryProductList(mContext);

        GalaxyRestClient restClient = new GalaxyRestClient(mContext,
                contentCategryProductListUrl, new GalaxyRestClient.OnResponse() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResponseSuccess(ObjectResponse stringResponse) {
                RecommendSticker recommendSticker = RecommendSticker
                        .createFromObjectResponse(stringResponse);
                mRecommendStickers.add(recommendSticker);
            }

            @Override
            public void onResponseFailed(ObjectResponse stringResponse) {
            }
        });

        restClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Each lookup by app ID scans the current list in order and uses the first match; no match
     * gives null.
     */
    public String getAppTitleByAppID(String appID) {
        if (mRecommendStickers != null) {
            for (RecommendSticker recommendSticker : mRecommendStickers) {
                if (recommendSticker.getAppID().equals(appID)) {
                    return recommendSticker.getProductName();
                }
            }
        }
        return null;
    }

    public RecommendSticker getRecommendStickerByAppID(String appID) {
        if (mRecommendStickers != null) {
            for (RecommendSticker recommendSticker : mRecommendStickers) {
                if (recommendSticker.getAppID().equals(appID)) {
                    return recommendSticker;
                }
            }
        }
        return null;
    }

    /**
     * Returns a shallow copy: the caller may change the list without affecting the manager, but
     * the sticker objects are shared.
     */
    public CopyOnWriteArrayList<RecommendSticker> getRecommendStickerList() {
        return mRecommendStickers == null ? null :
                (CopyOnWriteArrayList<RecommendSticker>) mRecommendStickers.clone();
    }

    public String getSellerNameByAppID(String appID) {
        if (mRecommendStickers != null) {
            for (RecommendSticker recommendSticker : mRecommendStickers) {
                if (recommendSticker.getAppID().equals(appID)) {
                    return recommendSticker.getSellerName();
                }
            }
        }
        return null;
    }

    /**
     * Only the first sticker is checked, so the result depends on the order in which the provider
     * returned rows. With the feature off or an empty list, it is false.
     */
    public boolean hasNewRecommendedContents() {
        boolean hasNewRecommended = false;
        if (InCallUIFeature.hasFeature("agif_enhanced_service") && mRecommendStickers != null &&
                mRecommendStickers.size() > 0) {
            RecommendSticker recommendSticker = mRecommendStickers.get(0);
            if (recommendSticker != null) {
                hasNewRecommended = recommendSticker.isNewBadge();
            }
        }
        Log.d(TAG, "hasNewRecommendedContents = " + hasNewRecommended);
        return hasNewRecommended;
    }

    /**
     * An app ID that is not in the list is reported as installed (true); only a known sticker's
     * own flag can give false.
     */
    public boolean isInstalledStickerByAppID(String appID) {
        RecommendSticker recommendSticker = getRecommendStickerByAppID(appID);
        if (recommendSticker == null) {
            return true;
        } else {
            boolean isInstalled = recommendSticker.isInstalled();
            Log.i(TAG, "isInstalledStickerByAppID: appID-" + appID +
                    " installed-" + isInstalled);
            return isInstalled;
        }
    }

    /**
     * Does not load directly. The observer registered in setup picks up this child-URI change and
     * triggers the load, so nothing happens unless setup has run.
     */
    public void requestLoadRecommendSticker() {
        Uri notifyUri = Uri.withAppendedPath(AgifConstant.Uris.CONTENT_URI_RECOMMENDED,
                "notify_request_sticker_recommend");
        Log.i(TAG, "requestLoadRecommendSticker: " + notifyUri);
        mContext.getContentResolver().notifyChange(notifyUri, null);
    }

    public long saveSyncDate() {
        // With a one-day duration this is 43,200,000. nextLong draws from 0 inclusive up to that
        // bound exclusive, and the current time is then added.
        long randomDiffTime = (long) (DURATION_TO_SYNC_MILLIS * RANDOM_BUFFER_RATIO);
        long syncMillis = ThreadLocalRandom.current()
                .nextLong(0, randomDiffTime) + Calendar.getInstance().getTimeInMillis();

        Date synchronizedDate = new Date();
        synchronizedDate.setTime(syncMillis);
        InCallUILog.i(TAG, "saveSyncDate : synchronized time is " + synchronizedDate);
        // The stored value is the future-shifted time, not the moment of sync, which spreads the
        // next due time over 24 to 36 hours after this call.
        PrefHelper.putLong(mContext, "pref_key_today_date", syncMillis);
        return syncMillis;
    }

    public void setInstalledStickerByAppID(String appID, boolean isInstalled) {
        RecommendSticker recommendSticker = getRecommendStickerByAppID(appID);
        if (recommendSticker != null) {
            InCallUILog.i(TAG, "setInstalledStickerByAppID appID-" + appID +
                    " isInstalled-" + isInstalled);
            // Changes the shared in-memory sticker, so any holder of that object or of a list
            // clone sees the new flag. It then calls the sticker's own update with the context.
            recommendSticker.setInstalled(isInstalled).update(mContext);
        }
    }

    public void setup() {
        registerObserver(mContext);
    }

    public void tearDown() {
        unregisterObserver(mContext);
    }

    public void updateDBByRecommendSticker(final RecommendSticker recommendSticker) {
        Log.i(TAG, "updateDBByRecommendSticker-" + recommendSticker.getAppID());
        ContentResolver cr = mContext.getContentResolver();
        if (cr == null) {
            Log.e(TAG, "updateDBByRecommendSticker-return");
        } else {
            // The provider row is matched on its package_name column against the sticker's app ID.
            String whereClause = "package_name = ?";
            String[] whereArgs = new String[] {String.valueOf(recommendSticker.getAppID())};
            ContentValues values = new ContentValues();
            values.put("date", recommendSticker.getDate());
            values.put("price", recommendSticker.getPrice());
            values.put("product_name", recommendSticker.getProductName());
            values.put("currency_unit", recommendSticker.getCurrencyUnit());
            // Booleans are stored as the strings "TRUE" and "FALSE", not as integers.
            values.put("installed", recommendSticker.isInstalled() ? "TRUE" : "FALSE");
            values.put("new", recommendSticker.isNewBadge() ? "TRUE" : "FALSE");
            values.put("seller_name", recommendSticker.getSellerName());
            values.put("real_content_size", recommendSticker.getRealContentSize());
            values.put("sticker_original_img_url", recommendSticker.getStickerOriginalImgURL());
            values.put("sticker_animated_img_url", recommendSticker.getStickerAnimatedImgURL());
            values.put("version_code", recommendSticker.getVersionCode());
            values.put("version_name", recommendSticker.getVersionName());
            int count = cr.update(AgifCallProvider.recommendedUri, values, whereClause, whereArgs);
            if (count <= 0) {
                Log.e(TAG, "updateDBByRecommendSticker-failed");
            }
            // The change is announced even when no row matched; the zero-count case is only
            // logged.
            cr.notifyChange(AgifCallProvider.recommendedUri, null);
        }
    }

    /**
     * Static, so it holds no reference to the manager and reaches it through getInstance. Any last
     * path segment other than the request action is ignored.
     */
    private static class AgifRecommendObserver extends ContentObserver {

        private AgifRecommendObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String action = uri.getLastPathSegment();
            Log.d(TAG, "AgifOrderObserver: onChange() selfChange-" + selfChange
                    + " uri-" + uri.toString() + " action-" + action);
            switch (action) {
                case "notify_request_sticker_recommend":
                    RecommendStickerManager.getInstance().loadRecommendSticker();
                    break;
            }
        }
    }
}
