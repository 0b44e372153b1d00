/*
 * Maps downloaded shop items onto files under the app's download directory and keeps the database
 * rows that track them in step. Each item type has its own hidden folder, and each item sits in
 * that folder under its id or content type. An item's location is read from the stored file path
 * first, falling back to that layout. Install unpacks a zip or moves a single downloaded file into
 * place, then records the resulting path. Uninstall deletes the files, resets the install row and
 * can notify a listener.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.DownloadItemDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.IoUtils;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.ZipUtils;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileHelper {
    private static final String TAG = FileHelper.class.getSimpleName();
    private static final String FILE_TYPE_ZIP = "zip";

    /**
     * Builds the path only; the type folder may be created as a side effect, but the item folder
     * itself is not.
     */
    public static File getFileDirectory(Context context, String itemType, String guid) {
        File dir = getFileRootDirectory(context, itemType);
        return new File(dir, guid);
    }

    /**
     * Reads the stored file path of the first contents_list row whose item_id matches; returns
     * null when there is no match or the query returns no cursor.
     */
    private static String getFilePath(Context context, String guid) {
        String filePath = null;
        String[] projection = { "file_path" };
        String selection = "item_id=?";
        String[] selectionArgs = { guid };
        ShopProvider shopProvider=new ShopProvider(context);
        Cursor c = shopProvider.query("contents_list", projection, selection, selectionArgs, null);
        if (c != null) {
            if (c.moveToFirst()) {
                filePath = c.getString(c.getColumnIndex("file_path"));
            }
            c.close();
        }
        return filePath;
    }

    /**
     * The folder name is a dot plus the lower-cased type, so "Sticker" becomes ".sticker" inside
     * the files directory; a null type throws a NullPointerException.
     */
    public static File getFileRootDirectory(Context context, String itemType) {
        File downloadFilesDir = IoUtils.getFilesDirectory(context);
        String typeDir = "." + itemType.toLowerCase();
        File targetDir = new File(downloadFilesDir, typeDir);
        // A failed mkdirs is only logged, so callers still get the path and fail later when they
        // use it.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            ShopLog.d("target mkdir fail", TAG);
        }
        return targetDir;
    }

    /**
     * Synchronized on the class, so two installs through this class never run at once. An item
     * that is already cached is skipped and its database row is left unchanged.
     */
    public static synchronized void installPackage(Context context, String catetory, String fileType, String contentType, String guid, File entryFile, long downloadSize, long downloadTime) throws IOException {
        try {
            if (isFileCached(context, catetory, fileType, guid)) {
                ShopLog.d(guid + " is already cached.", TAG);
            } else {
                File destinationFile = null;
                // A zip is unpacked into a folder named after the guid, while any other file type
                // is moved to a path named after the content type.
                if (FILE_TYPE_ZIP.equalsIgnoreCase(fileType)) {
                    destinationFile = getFileDirectory(context, catetory, guid);
                    ShopLog.d("download_file, installPackage, unzip from : " + entryFile.getPath() + "/" + entryFile.getName(), TAG);
                    ShopLog.d("download_file, installPackage, unzip to : " + destinationFile.getPath(), TAG);
                    ZipUtils.unzip(context, entryFile, destinationFile);
                } else {
                    destinationFile = getFileDirectory(context, catetory, contentType);
                    ShopLog.d("download_file, installPackage, rename from : " + entryFile.getPath() + "/" + entryFile.getName(), TAG);
                    ShopLog.d("download_file, installPackage, rename to : " + destinationFile.getPath(), TAG);
                    // When the rename fails but something already exists at the destination,
                    // install carries on and records that path as installed.
                    if (!entryFile.renameTo(destinationFile)) {
                        if (!destinationFile.exists()){
                            throw new IOException("Can't rename file. " + destinationFile);
                        }
                    } else {
                        // The listing below only logs what was moved into place; it does not
                        // change the result.
                        if(destinationFile.isDirectory()){
                            File[] list = destinationFile.listFiles();
                            if( list != null){
                                for(File file:list){
                                    if( file.isFile()){
                                        ShopLog.d("file file : "+file.getPath(), TAG);
                                    } else {
                                        ShopLog.d("file directory : "+file.getPath(), TAG);
                                    }
                                }
                            }
                        }
                        else{
                            ShopLog.d("file file : "+ destinationFile.getPath(), TAG);
                        }
                    }
                }

                // The install row is updated with the final destination path, so later lookups by
                // getFilePath find the files without rebuilding the path.
                ArrayList<CustomCPO> downloadOps = new ArrayList();
                downloadOps.add(DownloadItemDBHelper.updateInstallItem(ItemType.Unknown,guid,downloadSize,downloadTime,destinationFile.getPath()));
                ShopProvider shopProvider=new ShopProvider(context);
                shopProvider.applyBatch(downloadOps);
            }
        } catch (IOException e) {
            ShopLog.e(e.getMessage(), TAG);
            throw e;
        }
    }

    /**
     * Prefers the stored path and otherwise uses the type folder plus the given name. For a zip
     * type the path must also be a directory with at least one entry; any other type counts as
     * cached as soon as the path exists.
     */
    public static boolean isFileCached(Context context, String itemType, String fileType, String filePackageName) {
        boolean isCached = false;
        String path = getFilePath(context, filePackageName);
        File cachedFile = null;

        if (!TextUtils.isEmpty(path)) {
            cachedFile = new File(path);
        } else {
            cachedFile = new File(FileHelper.getFileRootDirectory(context, itemType), filePackageName);
        }
        if (!cachedFile.exists()) {
            isCached = false;
        } else {
            if (FILE_TYPE_ZIP.equalsIgnoreCase(fileType)) {
                // listFiles returns null when the path is not a directory, so a plain file left
                // where a zip folder belongs counts as not cached.
                File[] files = cachedFile.listFiles();
                if (files == null || files.length == 0) {
                    isCached = false;
                    return isCached;
                }
            }
            isCached = true;
        }
        return isCached;
    }

    /**
     * Finds the files the same way isFileCached does, deletes them, resets the install row, then
     * reports status 7 to the listener when one is given.
     */
    public static synchronized void uninstallPackage(Context context, String contentType,String guid, DownloadListener listener) {
        ShopLog.d("Uninstall file package. " + guid, TAG);
        String path = getFilePath(context, guid);
        File cachedFile = null;

        // Falls back to the contentType folder and the guid when no path was stored for this item.
        if (!TextUtils.isEmpty(path)) {
            cachedFile = new File(path);
        } else {
            cachedFile = new File(FileHelper.getFileRootDirectory(context, contentType), guid);
        }

        IoUtils.deleteDirectory(cachedFile);
        
        ArrayList<CustomCPO> deleteOps = new ArrayList();
        deleteOps.add(DownloadItemDBHelper.resetInstall(guid));
        ShopProvider shopProvider=new ShopProvider(context);
        shopProvider.applyBatch(deleteOps);

        ShopLog.d("Delete from download_item database.", TAG);
        if(listener!=null){
            ShopLog.d("downloadlistener", TAG);
            listener.updateStatus(guid,7);
        }

    }
}
