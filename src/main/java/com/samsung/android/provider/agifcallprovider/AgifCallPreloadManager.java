/*
 * Copies the preset animated GIF call stickers held in another installed package's assets into the
 * sticker content provider, and deletes them again. installAgifs checks under a process-wide lock
 * whether any package row exists and, only when none does, walks every asset folder whose name
 * contains "calling_preset" or "reject_preset". It inserts one GIF row per well-named file plus
 * one package row per folder that carries tray icons, then sends a change notification and asks a
 * service to build the sticker order. uninstallAgifs clears the GIF, package and order tables and
 * sends its own notification.
 */
package com.samsung.android.provider.agifcallprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.agif.AgifConstant;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.provider.agifcallprovider.util.AgifCallUtils;

import java.io.IOException;
import java.io.InputStream;

public class AgifCallPreloadManager {

    private static final String TAG = "AgifCallPreloadManager";

    /**
     * Static, so every instance in the process shares it; installs made through different
     * instances cannot both run the count-then-insert check at once.
     */
    private static Object lock = new Object();

    private final Context context;
    private final String packageName;
    /**
     * Stays null when the package cannot be found, and installAgifs then does nothing; all asset
     * reads go through this context, not the caller's.
     */
    private Context packageContext = null;

    /**
     * Resolving the package context here, once, lets every later asset read use the target
     * package's resources.
     */
    AgifCallPreloadManager(AgifCallService context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        try {
            packageContext = this.context.createPackageContext(this.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            InCallUILog.e(TAG, "Can not create context of package [" + this.packageName + "]");
        }
    }

    /**
     * Counts the rows the packages URI returns; a null cursor counts as 0, so a missing provider
     * reads as "nothing installed" and leads to a fresh install.
     */
    private int countInstalledPackages(Context context) {
        Cursor cursor = context.getContentResolver()
                .query(AgifConstant.Uris.CONTENT_URI_PACKAGES, null, null, null, null);
        int count;
        if (cursor == null) {
            count = 0;
        } else {
            count = cursor.getCount();
            Log.i("AgifCallPreloadManager", "getPreloadStickerInstalledCount: " + count);
            cursor.close();
        }
        return count;
    }

    /**
     * Builds the package row from the GIF row in values, so values must already hold package_name,
     * category, artist, title, date and preloaded, or toString throws. An IOException or
     * SecurityException while reading tray icons skips the insert entirely.
     */
    private void insertStickerPackage(Context context, String presetFolderName, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues stickerValues = new ContentValues();

        /* Bring tray items from presets */
        byte[] iconTrayOns = null;
        byte[] iconTrayOffs = null;
        try {
            AssetManager manager = packageContext.getResources().getAssets();
            String trayFolder = presetFolderName + "/tray";
            String[] trayIcons = manager.list(trayFolder);
            String imagePathOn = trayFolder + "/";
            String imagePathOff = trayFolder + "/";
            // A file whose name contains "off" fills the off icon and any other fills the on icon;
            // when several match, the last one listed wins, and an icon with no file is stored as
            // null.
            for (String image : trayIcons) {
                if (image.contains("off")) {
                    imagePathOff = trayFolder + "/" + image;
                    if (!TextUtils.isEmpty(imagePathOff)) {
                        iconTrayOffs = AgifCallUtils.readStreamBytes(manager.open(imagePathOff));
                    }
                } else {
                    imagePathOn = trayFolder + "/" + image;
                    if (!TextUtils.isEmpty(imagePathOn)) {
                        iconTrayOns = AgifCallUtils.readStreamBytes(manager.open(imagePathOn));
                    }
                }
            }

            /* Write values */
            stickerValues.put("package_name", values.get("package_name").toString());
            stickerValues.put("tray_icon_on", iconTrayOns);
            stickerValues.put("tray_icon_off", iconTrayOffs);
            stickerValues.put("category", values.get("category").toString());
            stickerValues.put("artist", values.get("artist").toString());
            stickerValues.put("title", values.get("title").toString());
            stickerValues.put("date", values.get("date").toString());
            stickerValues.put("preloaded", values.get("preloaded").toString());
            resolver.insert(AgifCallProvider.packagesUri, stickerValues);

        } catch (SecurityException | IOException e) {
            InCallUILog.e(TAG, "insertBasicStickerPackageToDB error -" + e);
        }
    }

    /**
     * Gives each GIF a synthetic date that starts at 100010 and rises by 10 for each row actually
     * inserted. An IOException from listing or opening any asset aborts the rest of the scan and
     * also skips the install notification.
     */
    private void insertBasicAgifs(Context context) {
        try {
            InCallUILog.i(TAG, "insertBasicAGIFToDB");
            AssetManager manager = packageContext.getResources().getAssets();
            String[] fileListInRoot = manager.list("");
            long updateDate = 100010L;

            for (String fileName : fileListInRoot) {
                // Root entries that are empty or do not name a calling or reject preset folder are
                // skipped.
                if (TextUtils.isEmpty(fileName) || !(fileName.contains("calling_preset")
                        || fileName.contains("reject_preset"))) {
                    continue;
                }

                /* Assign paths */
                String presetPath = fileName;
                String agifFolder = presetPath + "/agif";
                String thumbnailFolder = presetPath + "/thumbnail";

                String[] agifFiles = manager.list(agifFolder);
                int packageIndex = 0;
                // Finds the first name that splits into four parts; if none does, the scan stops
                // at the last index. For [a.gif, c_a_t_1.gif, c_a_t_2.gif] it stops at 1, so the
                // package row is built from c_a_t_1.gif. An empty folder leaves it at 0, and the
                // loop below never runs.
                while (packageIndex < agifFiles.length - 1 && agifFiles[packageIndex].split("_").length != 4) {
                    packageIndex++;
                }
                // The list is walked backwards, so the first listed file gets the highest date in
                // its folder. The last valid pass, j == packageIndex, adds the package row exactly
                // once per folder.
                for (int j = agifFiles.length - 1; j >= 0; j--) {
                    /* Extract file format: [category]_[artist]_[title]_[number]*/
                    String fileString = agifFiles[j];
                    // A name such as "fun_bob_hello_01.gif" yields category fun, artist bob, title
                    // hello and number 01; an extra underscore anywhere makes it invalid.
                    String[] categoryTitleDesc = fileString.split("_");

                    /* Do not insert invalid format */
                    if (categoryTitleDesc.length != 4) {
                        InCallUILog.e(TAG, "insertBasicAGIFToDB insertion failed -invalid format[category_artist_title_number.gif]");
                        continue;
                    }

                    /* Write values */
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    String filePath = agifFolder + "/" + fileString;
                    int fileSize = 0;
                    InputStream inputStreamTemp = null;
                    try {
                        inputStreamTemp = manager.open(agifFolder + "/" + fileString);
                        // available() on an asset stream is taken as the file size; the stream is
                        // opened only for this and closed in the finally block.
                        fileSize = inputStreamTemp.available();
                    } finally {
                        if (inputStreamTemp != null) {
                            inputStreamTemp.close();
                        }
                    }

                    if (resolver != null && values != null) {
                        values.put("package_name", packageName);
                        values.put("agif_name", fileString);
                        values.put("image_id", "1232456");
                        values.put("mime_type", "image/gif");
                        values.put("_data", filePath);
                        values.put("_size", fileSize);
                        values.put("category", categoryTitleDesc[0]);
                        values.put("artist", categoryTitleDesc[1]);
                        values.put("title", categoryTitleDesc[2]);
                        values.put("number", categoryTitleDesc[3].replace(".gif", ""));
                        values.put("date", updateDate);
                        values.put("preloaded", "TRUE");

                        // The package row is inserted before this file's GIF row, so it carries
                        // the same date as that file.
                        if (j == packageIndex) {
                            insertStickerPackage(context, presetPath, values);
                        }
                        // The continue skips the date increment, so the next file reuses the date
                        // of the failed row.
                        if (resolver.insert(AgifConstant.Uris.CONTENT_URI_AGIF, values) == null) {
                            InCallUILog.e(TAG, "insertBasicAGIFToDB insertion failed");
                            continue;
                        }
                    }
                    updateDate = updateDate + 10;
                }
            }

            // Sent once after all folders, even when no row was inserted, so observers can tell
            // which package finished installing.
            Uri notifyInstalled = Uri.withAppendedPath(AgifConstant.Uris.CONTENT_URI_AGIF, "notify_install-" + packageName);
            context.getContentResolver().notifyChange(notifyInstalled, null);
        } catch (SecurityException | IOException e) {
            InCallUILog.e(TAG, "insertBasicAGIFToDB error -" + e);
        }
    }

    /**
     * Deletes every row from the GIF, package and order URIs with no selection, so other packages'
     * rows go too; the uninstall notification is sent even when the resolver is null.
     */
    private void removeAgifs(Context context) {
        InCallUILog.i(TAG, "removeAGIFFromDB");
        ContentResolver resolver = context.getContentResolver();
        synchronized (this) {
            if (resolver != null) {
                resolver.delete(AgifCallProvider.agifPackageUri, null, null);
                resolver.delete(AgifCallProvider.packagesUri, null, null);
                resolver.delete(AgifCallProvider.stickerOrderUri, null, null);
            }
            Uri uri = Uri.withAppendedPath(AgifConstant.Uris.CONTENT_URI_AGIF, "notify_uninstall-" + packageName);
            this.context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Setting the package makes the intent explicit, so it reaches only the service in that
     * package.
     */
    private void requestStickerOrder(Context context) {
        /* Ask the service to create the sticker order */
        Intent stickerOrderServiceIntent = new Intent();
        stickerOrderServiceIntent.setPackage(AgifCallService.incallUiPackageName);
        stickerOrderServiceIntent.setAction("com.samsung.android.provider.agifcallprovider.action.ACTION_CREATE_STICKER_ORDER");
        context.startService(stickerOrderServiceIntent);
    }

    /**
     * The count and the inserts run under the static lock, so a second call that waits sees the
     * first call's rows and skips.
     */
    public void installAgifs() {
        InCallUILog.i(TAG, "installAGIFs (" + packageName + ")");
        if (context == null || packageContext == null) {
            return;
        }
        synchronized (lock) {
            // Any existing package row, whichever package it came from, counts as installed.
            final boolean isPreloadStickerInstalled = countInstalledPackages(context) > 0 ? true : false;
            if (isPreloadStickerInstalled) {
                InCallUILog.i(TAG, "installAGIFs: skipped, isPreloadStickerInstalled-" + isPreloadStickerInstalled);
            } else {
                insertBasicAgifs(context);
                requestStickerOrder(context);
            }
        }
    }

    /**
     * Unlike installAgifs, this runs even when the package context is null, because deletion reads
     * no assets.
     */
    public void uninstallAgifs() {
        InCallUILog.i(TAG, "unInstallAGIFs (" + packageName + ")");
        if (context != null) {
            removeAgifs(context);
        }
    }
}
