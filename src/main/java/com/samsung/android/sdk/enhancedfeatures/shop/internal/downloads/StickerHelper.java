/*
 * Installs, finds and removes downloaded sticker packages, which are stored as a folder per
 * sticker id under a hidden sticker root. Frame images are matched by underscore-separated tokens
 * in their names, and the second token is the frame index. A package's sticker ids are kept in the
 * sticker_item table, which uninstall reads to find the folders to delete. A panel image per
 * package is stored next to the folders as "<name>.panel". The shortcut lookup builds a thumbnail
 * on demand by renaming one frame file.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads;

import android.content.Context;
import android.database.Cursor;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.DownloadItemDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.StickerDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.IoUtils;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.ZipUtils;
import com.samsung.android.sdk.ssf.shop.io.Children;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class StickerHelper {
    private static final String TAG = StickerHelper.class.getSimpleName();
    private static final String STICKER_ROOT_DIR_NAME = ".sticker";
    private static final String STICKER_PANEL_EXTENSION = ".panel";
    private static final String STICKER_FILE_EXTENSION = ".png";
    private static final String STICKER_TOKENIZER = "_";
    /**
     * Evaluates to ".th.png"; a frame renamed with this suffix marks the package's thumbnail.
     */
    private static final String STICKER_THUMBNAIL_FILE_EXTENSION = ".th" + STICKER_FILE_EXTENSION;
    private static final String STICKER_FIRST_FRAME_FILE_FRAGMENT_NAME = "0";
    /**
     * Token positions after splitting a frame name on "_": index 1 holds the frame index, and
     * index 6 of the first frame's name names the frame used as the thumbnail.
     */
    private static final int STICKER_INDEX_FRAME_COUNT = 1;
    private static final int STICKER_INDEX_THUMBNAIL_INDEX = 6;

    /**
     * Seeded with the current time; only used to name temporary unzip folders.
     */
    private static final Random RANDOM = new Random(System.currentTimeMillis());

    /**
     * Accepts first-frame images, whose second name token is "0".
     */
    private static final FilenameFilter FIRSTFRAMEFILE_FILTER = new FrameFileFilter("0");
    private static final FilenameFilter THUMBNAILFILE_FILTER = new FilenameFilter() {
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".th.png");
        }
    };


    /**
     * Tries, in order, an existing thumbnail, a thumbnail made now by makeShortcutFile, and
     * finally the first frame. Returns null when the sticker is not cached, its path is not a
     * directory, or none of these exists.
     */
    public static File getShortcutStickerFile(Context context, String stickerId) {
        File retVal = null;
        if (isStickerCached(context, stickerId)) {
            File dirFile = getStickerDirectory(context, stickerId);
            if (dirFile.isDirectory()) {
                File[] files = dirFile.listFiles(THUMBNAILFILE_FILTER);
                // No thumbnail yet, so one is made by renaming a frame; later calls then find it
                // through the thumbnail filter.
                if (files == null || files.length == 0) {
                    files = new File[1];
                    try {
                        files[0] = makeShortcutFile(context, stickerId);
                    } catch (IOException e) {
                        ShopLog.e(e, TAG);
                        files = null;
                    }
                }
                // Reached only when making the thumbnail failed, because a successful make leaves
                // a one-element array.
                if ((files == null) || (files.length == 0)) {
                    files = dirFile.listFiles(FIRSTFRAMEFILE_FILTER);
                    if ((files == null) || (files.length == 0)) {
                        files = null;
                    } else {
                        ShopLog.d("AniconId: " + stickerId + ", Can't find thumbnail image using alternative image(first frame image).", TAG);
                    }
                }

                if ((files != null) && (files.length != 0)) {
                    retVal = files[0];
                }
            }
        }
        return retVal;
    }

    public static File getStickerDirectory(Context context, String stickerId) {
        File dir = getStickerRootDirectory(context);
        return new File(dir, stickerId);
    }

    /**
     * Returns the frame only when a file in the sticker folder has exactly this name; otherwise it
     * returns null, including when the sticker is not cached.
     */
    public static File getStickerFrames(Context context, String stickerId, String frameFileName) {
        File retVal = null;
        if (isStickerCached(context, stickerId)) {
            File dirFile = getStickerDirectory(context, stickerId);
            if (!dirFile.isDirectory()) {
                ShopLog.e("getStickerFrames: directory null", TAG);
                return retVal;
            }

            File[] files = dirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().equals(frameFileName)) {
                        return new File(getStickerDirectory(context, stickerId), frameFileName);
                    }
                    retVal = null;
                }
            } else {
                retVal = null;
            }
        }
        return retVal;
    }

    /**
     * The panel image sits beside the sticker folders, for example "<root>/.sticker/abc.panel" for
     * id "abc".
     */
    public static File getStickerPanelFile(Context context, String stickerId) {
        File dir = getStickerRootDirectory(context);

        return new File(dir, stickerId + STICKER_PANEL_EXTENSION);
    }

    /**
     * Creates the root on first use; a failed mkdirs is only logged.
     */
    public static File getStickerRootDirectory(Context context) {
        File downloadFilesDir = IoUtils.getFilesDirectory(context);
        File targetDir = new File(downloadFilesDir, STICKER_ROOT_DIR_NAME);
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            ShopLog.d("target mkdir fail", TAG);
        }
        return targetDir;
    }


    /**
     * Unzips the whole package into the sticker root, so the archive's own entries decide the
     * per-sticker folders. The install row is stored with an empty path, and one sticker_item row
     * is saved for each child item id, which uninstallPackage later uses to find the folders.
     */
    public static synchronized void installPackage(Context context, String packageName, File packageFile, ArrayList<Children> packageItemList, long downloadSize, long downloadTime) throws IOException {
        try {
            File destinationDir = getStickerRootDirectory(context);
            ShopLog.d("download_sticker, installPackage, unzip from : " + packageFile.getPath(), TAG);
            ShopLog.d("download_sticker, installPackage, unzip to : " + destinationDir.getPath(), TAG);
            ZipUtils.unzip(context, packageFile, destinationDir);
            ArrayList<CustomCPO> downloadOps = new ArrayList();
            downloadOps.add(DownloadItemDBHelper.updateInstallItem(ItemType.Sticker,packageName,downloadSize,downloadTime,""));
            ShopProvider shopProvider=new ShopProvider(context);
            shopProvider.applyBatch(downloadOps);

            for (Children packageItem : packageItemList) {
                downloadOps.add(StickerDBHelper.saveStickerItem(packageName, packageItem.itemid));
            }
            new ShopProvider(context).applyBatch(downloadOps);
        }
        catch (IOException e) {
            ShopLog.e(e.getMessage(), TAG);
            throw e;
        }
    }

    /**
     * Returns the sticker's folder. A cached sticker is returned unchanged; otherwise the archive
     * is unzipped into a randomly named folder beside it, which is then renamed to the sticker
     * folder.
     */
    public static synchronized File installSticker(Context context, String stickerId, File stickerPackageFile) throws IOException {
        File targetPackageDir = null;
        File packageDir = null;
        try {
            if (isStickerCached(context, stickerId)) {
                ShopLog.d(stickerId + " is already cached.", TAG);
                packageDir = getStickerDirectory(context, stickerId);
            } else {
                // unzip into a temporary directory next to the package, then move it into place
                targetPackageDir = new File(stickerPackageFile.getParentFile(), String.valueOf(RANDOM.nextInt()));
                ZipUtils.unzip(context, stickerPackageFile, targetPackageDir);
                packageDir = getStickerDirectory(context, stickerId);
                // Renaming a finished folder means the sticker folder only appears once unzipping
                // has succeeded, so isStickerCached does not see a half-written sticker.
                if (!targetPackageDir.renameTo(packageDir)) {
                    throw new IOException("Can't rename directory." + targetPackageDir);
                }
            }
        } catch (IOException e) {
            ShopLog.e(e, TAG);
            if ((packageDir != null) && (packageDir.exists())) {
                IoUtils.deleteDirectory(packageDir);
            }
            throw e;
        } finally {
            if ((targetPackageDir != null) && (targetPackageDir.exists()))
                IoUtils.deleteDirectory(targetPackageDir);
        }
        return packageDir;
    }

    /**
     * Counts a sticker as cached only when its folder exists and holds at least one entry; an
     * empty folder or a plain file does not count.
     */
    public static boolean isStickerCached(Context context, String stickerId) {
        boolean isCached = false;
        File dir = new File(getStickerRootDirectory(context), stickerId);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if ((files != null) && (files.length != 0)) {
                isCached = true;
            }
        }
        return isCached;
    }


    /**
     * Finds the first frame, reads the thumbnail frame index from its seventh name token, then
     * renames the matching frame with a ".th.png" suffix. It throws an IOException when a step
     * finds nothing or the name has fewer than seven tokens.
     */
    public static File makeShortcutFile(Context context, String stickerId) throws IOException {
        File stickerDir = getStickerDirectory(context, stickerId);
        File[] frames = stickerDir.listFiles(FIRSTFRAMEFILE_FILTER);
        if ((frames == null) || (frames.length == 0))
            throw new IOException("Can't find first frame file.");
        String frameName = frames[0].getName();
        // The name is passed through IoUtils.getFileName before splitting, and the split is on
        // "_".
        String[] tokens = IoUtils.getFileName(frameName).split(STICKER_TOKENIZER);
        if (tokens.length <= STICKER_INDEX_THUMBNAIL_INDEX)
            throw new IOException("Can't shortcut index.");
        String shortcutIndex = tokens[STICKER_INDEX_THUMBNAIL_INDEX];
        FilenameFilter stickerFileFilter = new FrameFileFilter(shortcutIndex);
        frames = stickerDir.listFiles(stickerFileFilter);
        if ((frames == null) || frames.length == 0)
            throw new IOException("Can't find target frame file.");
        String shortcutBaseName = frames[0].getName();
        // For example "a_3_b.png" becomes "a_3_b.th.png". The new name still ends in ".png", so
        // FrameFileFilter still matches it.
        String shortcutName = shortcutBaseName.replace(STICKER_FILE_EXTENSION, STICKER_THUMBNAIL_FILE_EXTENSION);

        File shortcutFile = new File(stickerDir, shortcutName);
        if (!frames[0].renameTo(shortcutFile)) {
            throw new IOException("Can't rename shortcut file name.");
        }

        return shortcutFile;
    }

    /**
     * Deletes "<name>.panel" from the sticker root if it exists; a failed delete is only logged.
     */
    public static synchronized void removePackagePanelImage(Context context,String itemName){

        File panelImageDir = new File(getStickerRootDirectory(context), itemName + STICKER_PANEL_EXTENSION);
        boolean deleteExist = false;

        if (panelImageDir.exists()) {
            deleteExist = true;
            if(!panelImageDir.delete())
                ShopLog.d("panelImagedir delete fail", TAG);
        }

        ShopLog.d("download_stickerf, removePackagePanelImage, [deleteExist: " + deleteExist + "], panelImageDir : " + panelImageDir.getPath(), TAG);
    }

    /**
     * Moves the cached panel image to "<name>.panel" in the sticker root and records that path on
     * the package's install row.
     */
    public static synchronized File savePackagePanelImage(Context context,String itemName,File panelImageCache) throws IOException {
        File panelImageDir = new File(getStickerRootDirectory(context), itemName + STICKER_PANEL_EXTENSION);
        boolean rst = panelImageCache.renameTo(panelImageDir);
        ShopLog.d("download_sticker, savePackagePanelImage, rename result : " + rst, TAG);
        ShopLog.d("download_sticker, savePackagePanelImage, from cache : " + panelImageCache.getPath(), TAG);
        ShopLog.d("download_sticker, savePackagePanelImage, to storage : " + panelImageDir.toString(), TAG);
        // A failed rename is still accepted when a panel file is already at the target, and the
        // path is recorded as usual.
        if (!rst && !panelImageDir.exists()) {
            throw new IOException("Can't rename sticker panel file. " + panelImageDir);
        }
        ArrayList<CustomCPO> downloadOps = new ArrayList();
        downloadOps.add(DownloadItemDBHelper.updateInstallItemPanel(ItemType.Sticker,itemName,panelImageDir.getPath()));
        ShopProvider shopProvider=new ShopProvider(context);
        shopProvider.applyBatch(downloadOps);
        return panelImageDir;

    }

    /**
     * Deletes the folder of every sticker listed for the package, then removes the sticker_item
     * rows and resets the install row in one batch. It reports status 7 to the listener when one
     * is given.
     */
    public static synchronized void uninstallPackage(Context context, String packageName,DownloadListener listener) throws IOException {
        ShopLog.d("Uninstall sticker package. " + packageName, TAG);
        Cursor c = null;

        // The panel image is removed only when no listener is passed; with a listener it is kept.
        if(listener==null){
            removePackagePanelImage(context,packageName);
        }

        try {
            ArrayList<CustomCPO> deleteOps = new ArrayList();
            String selection = "item_id=?";
            String[] selectionArgs = { packageName };
            ShopProvider shopProvider=new ShopProvider(context);
            c = shopProvider.query("sticker_item", null, selection, selectionArgs, null);
            // With no cursor it returns before any database change and before the listener is
            // notified, and no sticker folder is deleted.
            if (c == null) {
                ShopLog.e("cursor null while uninstall package", TAG);
                return;
            }
            while (c.moveToNext()) {
                String stickerId = c.getString(c.getColumnIndex("sticker_id"));
                ShopLog.d("Delete sticker. " + stickerId, TAG);
                File file = getStickerDirectory(context, stickerId);
                IoUtils.deleteDirectory(file);
            }

            deleteOps.add(StickerDBHelper.removeStickerItem(packageName));
            ShopLog.d("Sticker package is expired. Delete from sticker database.", TAG);
            deleteOps.add(DownloadItemDBHelper.resetInstall(packageName));
            new ShopProvider(context).applyBatch(deleteOps);
            ShopLog.d("Delete from download_item database.", TAG);

            if(listener!=null){
                ShopLog.d("downloadlistener", TAG);
                listener.updateStatus(packageName,7);
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Same as uninstallPackage, but an IOException is printed and not passed on, so callers get no
     * failure signal.
     */
    public static void uninstallStickerPackage(Context context,String packageName,DownloadListener listener){

        ShopLog.d("uninstallStickerPackage",TAG);
        try {
            uninstallPackage(context,packageName,listener);
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }


    /**
     * Accepts ".png" names whose second "_" token equals the given index, for example "x_0_y.png"
     * for index "0".
     */
    private static class FrameFileFilter implements FilenameFilter {
        private String mFrameIndex;

        private FrameFileFilter(String frameIndex) {
            mFrameIndex = frameIndex;
        }

        public boolean accept(File dir, String filename) {
            if (filename.endsWith(StickerHelper.STICKER_FILE_EXTENSION)) {
                String[] tokens = filename.split(StickerHelper.STICKER_TOKENIZER);
                try {
                    String frameIndex = tokens[StickerHelper.STICKER_INDEX_FRAME_COUNT];
                    return frameIndex.equals(mFrameIndex);
                } catch (IndexOutOfBoundsException e) {
                    ShopLog.e(e, TAG);
                }
            }
            return false;
        }
    }
}
