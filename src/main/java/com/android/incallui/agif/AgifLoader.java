/*
 * Resolves sticker content URIs against two content providers, the local one at
 * AgifConstant.Uris.CONTENT_URI_AGIF and the sticker center provider, and caches a per-package
 * list of AgifContentInfo entries, each tagged "reject" or "calling". The load methods query a
 * provider, build a new list and put it into the shared ConcurrentHashMap under the package name;
 * getAgifContentsInfoMap hands callers a copy of that map. getAgifContentUri and getAgifUniqueId
 * convert between a sticker's unique id and its content URI in both directions. The remaining
 * methods start AgifCallService with an action, or ask three sticker managers to load their data.
 */
package com.android.incallui.agif;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.agif.model.AgifContentInfo;
import com.android.incallui.agif.recentsticker.RecentStickerManager;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stubapp.StubAppListFactory;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.provider.agifcallprovider.AgifCallService;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgifLoader {
    protected static final String TAG = "AgifLoader";

    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a reference to a partly constructed loader.
     */
    private static volatile AgifLoader sInstance;

    private Context mContext;
    /**
     * Keyed by package name; each value is a CopyOnWriteArrayList built by a load method and
     * replaced as a whole on the next load. tearDown sets this to null.
     */
    private ConcurrentHashMap<String, List<AgifContentInfo>> mAgifContentsInfo;

    public AgifLoader() {
        mContext = InCallApp.getInstance();
        mAgifContentsInfo = new ConcurrentHashMap<>();
    }

    /**
     * A null or empty packageName clears the whole map. Otherwise only that package's list is
     * emptied in place and the key stays mapped to an empty list, so a copy taken earlier from
     * getAgifContentsInfoMap, which shares the same list object, also sees it empty. The null
     * check covers a loader after tearDown.
     */
    private void clearContentsInfo(String packageName) {
        Log.d(TAG, "clearContentsInfo() - " + packageName);
        if (mAgifContentsInfo != null) {
            if (!TextUtils.isEmpty(packageName)) {
                if (mAgifContentsInfo.get(packageName) != null) {
                    mAgifContentsInfo.get(packageName).clear();
                }
            } else {
                mAgifContentsInfo.clear();
            }
        }
    }

    /**
     * The first check skips the lock once an instance exists; the second check inside the lock
     * stops two racing threads from each creating a loader.
     */
    public static AgifLoader getInstance() {
        if (sInstance == null) {
            synchronized (AgifLoader.class) {
                if (sInstance == null) {
                    sInstance = new AgifLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true only for a non-null cursor with at least one row for the package. A null cursor
     * returns false without touching RecommendStickerManager, while zero rows returns false and
     * also marks the package as not installed there.
     */
    private boolean isInstalledPackageOnStickerCenter(String packageName) {
        Uri uri = Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeA/*");
        String selection = "PKG_NAME=?";
        String[] args = { packageName };
        boolean installed = true;

        Cursor cursor = mContext.getContentResolver().query(uri, null, selection, args, null);
        if (cursor == null) {
            InCallUILog.e(TAG, "isInstalledPackageOnStickerCenter packageName-" + packageName + ", cursor is null");
            installed = false;
        } else {
            int count = cursor.getCount();
            // The count is read before the cursor is closed, because it cannot be read afterwards.
            cursor.close();
            if (count <= 0) {
                InCallUILog.e(TAG, "isInstalledPackageOnStickerCenter packageName-" + packageName + " count-" + count);
                installed = false;
                RecommendStickerManager.getInstance().setInstalledStickerByAppID(packageName, installed);
            }
        }
        return installed;
    }

    /**
     * Does nothing unless the agif_enhanced_service feature is present; otherwise it asks
     * AgifCallService to check the list.
     */
    public void checkedRecommededApps() {
        Log.d(TAG, "checkedRecommededApps");

        if (InCallUIFeature.hasFeature("agif_enhanced_service")) {
            Intent intent = new Intent();
            intent.setClass(mContext, AgifCallService.class);
            intent.setAction("com.samsung.android.provider.agifcallprovider.action.ACTION_CHECK_AGIF_LIST");
            mContext.startService(intent);
        }
    }

    public void clear() {
        clearContentsInfo(null);
    }

    /**
     * Returns null when the local provider has no row for the id or its query throws.
     */
    public Uri getAgifContentUri(String agifUniqueId, boolean isPreloadPermitted, String packageName) {
        Uri contentUri = null;
        String agifName = agifUniqueId;

        // With no package name, the provider name is the id's prefix before the first underscore,
        // e.g. "abc_01" gives "abc". An id with no underscore makes substring(0, -1) throw.
        if (TextUtils.isEmpty(packageName)) {
            agifName = agifUniqueId.substring(0, agifUniqueId.indexOf("_"));
        } else {
            agifName = packageName;
        }

        // The local provider is used when the sticker center is unsupported, when preload is
        // permitted, or when the sticker center has no file with this id. Because of
        // short-circuiting, isDownloadContents is queried only when the first two tests are false.
        // Otherwise the URI is built directly, with no query.
        if (!InCallUIFeature.hasFeature("support_sticker_center")
                || isPreloadPermitted
                || !isDownloadContents(agifName, agifUniqueId)) {

            String selection = "(agif_name=?)";
            String[] args = { agifUniqueId };

            Cursor c = null;
            int id = -1;

            Log.d(TAG, "getAgifContentUri() agifUniqueId = " + agifUniqueId);

            try {
                c = mContext.getContentResolver().query(
                        AgifConstant.Uris.CONTENT_URI_AGIF, null, selection, args, null);
                if (c != null) {
                    // Only the first matching row is used, and column 0 is taken as the row id
                    // appended to the URI.
                    if (c.moveToNext()) {
                        Log.d(TAG, "getAgifContentUri() id filed = " + c.getString(0));
                        id = c.getInt(0);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getAgifContentUri query error" + e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (id != -1) {
                contentUri = ContentUris.withAppendedId(AgifConstant.Uris.CONTENT_URI_AGIF, id);
            }
        } else {
            contentUri = Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeA/"
                    + agifName + "/LG/#" + agifUniqueId);
        }
        Log.d(TAG, "getAgifContentUri = " + contentUri);
        return contentUri;
    }

    /**
     * The copy holds the same list objects, so callers can add or remove map keys without
     * affecting the cache, but not change the lists safely.
     */
    public ConcurrentHashMap<String, List<AgifContentInfo>> getAgifContentsInfoMap() {
        return new ConcurrentHashMap<>(mAgifContentsInfo);
    }

    /**
     * Reverses getAgifContentUri. Sticker center URIs carry the id after '#', e.g.
     * ".../LG/#abc_01" gives "abc_01". Any other URI must end in a numeric row id; a non-numeric
     * last segment throws inside the try and null is returned.
     */
    public String getAgifUniqueId(Uri contentUri) {
        String agifUniqueId = null;

        if (contentUri == null) {
            Log.i(TAG, "getAgifUniqueId() contentUri = null", true);
            return null;
        }

        // Despite its name, this holds the whole URI string, not only its scheme.
        String scheme = contentUri.toString();
        if (!scheme.contains("com.samsung.android.stickercenter.provider")) {
            Cursor c = null;
            int id = -1;

            try {
                id = Integer.parseInt(contentUri.getLastPathSegment());
                c = mContext.getContentResolver().query(
                        contentUri, null, "_ID = " + id, null, null);
                if (c != null) {
                    if (c.moveToNext()) {
                        Log.d(TAG, "getAgifUniqueId() agif name filed = "
                                + c.getString(2));
                        // Column 2 of the local provider row holds the unique id, the same column
                        // the preload loader reads as the name.
                        agifUniqueId = c.getString(2);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getAgifUniqueId query error" + e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else {
            int index = scheme.indexOf("#");
            agifUniqueId = contentUri.toString().substring(index + 1, scheme.length());
        }
        Log.d(TAG, "getAgifUniqueId = " + agifUniqueId);
        return agifUniqueId;
    }

    /**
     * True only when the package's sticker center query returns at least one row whose file_name
     * equals the id; a null cursor or an exception yields false.
     */
    public boolean isDownloadContents(String packageName, String agifUniqueId) {
        Cursor c = null;
        boolean isDownload = false;
        String selection = "(file_name=?)";
        String[] args = { agifUniqueId };

        try {
            Uri contentUri = Uri.parse("content://com.samsung.android.stickercenter.provider/"
                    + "sticker/TypeA/" + packageName + "/*");
            c = mContext.getContentResolver().query(
                    contentUri, null, selection, args, null);
            if (c != null) {
                isDownload = (c.getCount() > 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "isDownloadContents query error" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isDownload;
    }

    public boolean isPreload(Uri contentUri) {
        Cursor c = null;
        int id = -1;
        boolean isPreload = false;
        // Parsed outside the try, so a URI whose last segment is not a number throws to the caller
        // instead of returning false.
        id = Integer.parseInt(contentUri.getLastPathSegment());

        try {
            c = mContext.getContentResolver().query(
                    contentUri, null, "_ID = " + id, null, null);
            Log.d(TAG, "isPreload() id = " + id);
            if (c != null) {
                if (c.moveToNext()) {
                    Log.d(TAG, "isPreload() PRELOAD filed = "
                            + c.getString(13));
                    // Column 13 counts as preloaded when its text equals "TRUE" in any letter
                    // case; a missing row leaves the result false.
                    isPreload = "TRUE".equalsIgnoreCase(
                            c.getString(13));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isPreload query error" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.d(TAG, "isPreload = " + isPreload);
        return isPreload;
    }

    /**
     * Loads only after isInstalledPackageOnStickerCenter succeeds; a null cursor here leaves the
     * cached list for the package unchanged.
     */
    public void loadDownloadStickerContents(String packageName) {
        Log.d(TAG, "loadDownloadStickerContents() - " + packageName);

        if (!isInstalledPackageOnStickerCenter(packageName)) {
            InCallUILog.e(TAG, "loadDownloadStickerContents-false packageName-" + packageName);
        } else {
            ContentResolver cr = mContext.getContentResolver();
            Uri contentUri = Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeA/"
                    + packageName + "/*");

            Cursor c = cr.query(contentUri, null, null, null, null);
            if (c != null) {
                int onQueryComplete = c.getCount();
                InCallUILog.i(TAG, "loadDownloadStickerContents: "
                        + contentUri + " onQueryComplete = " + onQueryComplete);

                if (onQueryComplete <= 0) {
                    InCallUILog.e(TAG, "loadDownloadStickerContents packageName-" + packageName + " count-" + onQueryComplete);
                    // An empty result marks the package as not installed, matching the install
                    // check.
                    RecommendStickerManager.getInstance().setInstalledStickerByAppID(packageName, false);
                    c.close();
                } else {
                    List<AgifContentInfo> infos = new CopyOnWriteArrayList<AgifContentInfo>();
                    int cids = 0;

                    // Uses the same URI form that getAgifContentUri builds, so getAgifUniqueId can
                    // recover the file name from the text after '#'.
                    String schemePre = "content://com.samsung.android.stickercenter.provider/"
                            + "sticker/TypeA/" + packageName + "/LG/#";
                    Uri contentPlusName = null;
                    String name = null;

                    while (c.moveToNext()) {
                        try {
                            int column = c.getColumnIndex("file_name");
                            name = c.getString(column);
                            contentPlusName = Uri.parse(schemePre + name);
                            // The last six stickers of a downloaded package are used for rejecting calls
                            boolean reject = (cids >= onQueryComplete - 6);

                            AgifContentInfo contentInfo = new AgifContentInfo()
                                    .setContentUri(contentPlusName)
                                    .setAgifName(name)
                                    .setPackageName(packageName)
                                    .setCategory
                                            (reject ? "reject"
                                                    : "calling");
                            // cids always equals the list size here, so this insert appends.
                            infos.add(cids, contentInfo);
                            cids++;
                        } catch (Exception e) {
                            Log.e(TAG, "loadDownloadStickerContents, onQueryComplete error." + e);
                            e.printStackTrace();
                        }
                    }
                    c.close();
                    // Replaces any earlier list for this package, so stickers no longer in the
                    // provider drop out of the cache.
                    mAgifContentsInfo.put(packageName, infos);
                }
            }
        }
    }

    /**
     * Parses packageName by splitting on '_': the first two parts filter the artist and title
     * columns, e.g. "foo_bar" gives artist "foo" and title "bar". A name with no underscore leaves
     * the selection null, so every row of the local provider is loaded.
     */
    public void loadPreloadStickerContents(String packageName) {
        Log.d(TAG, "loadPreloadStickerContents() - " + packageName);

        String[] selectionArgs = null;
        String selection = null;
        String [] tokens = packageName.split("_");
        if (tokens != null && tokens.length > 1) {
            selectionArgs = new String[2];
            selectionArgs[0] = tokens[0];
            selectionArgs[1] = tokens[1];
            selection = "(artist=? AND title=?)";
        }

        Cursor c = mContext.getContentResolver().query(
                AgifConstant.Uris.CONTENT_URI_AGIF, null, selection, selectionArgs, "date DESC");
        if (c != null) {
            Log.d(TAG, "loadPreloadStickerContents, onQueryComplete = " + c.getCount());

            List<AgifContentInfo> infos = new CopyOnWriteArrayList<AgifContentInfo>();
            int cids = 0;

            try {
                while (c.moveToNext()) {
                    int id = c.getInt(0);
                    Uri contentUri = ContentUris.withAppendedId(AgifConstant.Uris.CONTENT_URI_AGIF, id);

                    String name = c.getString(2);

                    // The first six preloaded stickers are used for rejecting calls
                    boolean reject = (cids < 6);
                    AgifContentInfo info = new AgifContentInfo()
                            .setContentUri(contentUri)
                            .setAgifName(name)
                            .setPackageName(packageName)
                            .setCategory
                                    (reject ? "reject"
                                            : "calling");
                    infos.add(cids, info);
                    cids++;
                }
            } catch (Exception e) {
                Log.d(TAG, "loadPreloadStickerContents, onQueryComplete error." + e);
            } finally {
                c.close();
                // Runs in finally, so if reading a row throws, the entries built so far still
                // replace the previous list.
                mAgifContentsInfo.put(packageName, infos);
            }
        }
    }

    /**
     * Only issues load requests; it does not touch this loader's own map.
     */
    public void loadWholeStickerData() {
        Log.i(TAG, "loadWholeStickerData: ");
        StickerOrderManager.getInstance().requestLoadStickerOrder();
        RecommendStickerManager.getInstance().requestLoadRecommendSticker();
        RecentStickerManager.getInstance().requestLoadRecentSticker();
    }

    public void startSyncServer() {
        // The service is started only when network permission is allowed.
        if (!StubAppListFactory.isNetworkPermissionAllowed()) {
            Log.d(TAG, "startSyncServer, The network permission disallowed.");
        } else {
            // Falls back to the application context when no context is held.
            if (mContext == null) {
                mContext = InCallApp.getInstance().getApplicationContext();
            }

            Log.d(TAG, "startSyncServer");
            Intent intent = new Intent();
            intent.setClass(mContext, AgifCallService.class);
            intent.setAction("com.samsung.android.provider.agifcallprovider.action.ACTION_SYNC_AGIF_LIST_FORCE_UPDATE");
            mContext.startService(intent);
        }
    }

    /**
     * After this, getInstance builds a new loader with an empty map. This object's map is null,
     * which clearContentsInfo checks for.
     */
    public void tearDown() {
        Log.d(TAG, "tearDown()");
        sInstance = null;
        mAgifContentsInfo = null;
    }
}
