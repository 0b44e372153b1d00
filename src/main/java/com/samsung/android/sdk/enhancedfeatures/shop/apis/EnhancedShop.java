package com.samsung.android.sdk.enhancedfeatures.shop.apis;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.CategoryListListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ContentTypesListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ItemListDownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.StickerInfo;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.StickerPackageInfo;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.AnimationBuilder;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.DataBaseHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.StickerDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.FileHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.InstallWorkerManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.FileDownloadManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.ShopAgentManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.common.CommonServerInterface;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.shop.ShopManager;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Class representing Samsung Shop Client
 */

public class EnhancedShop {

    private static final String TAG = EnhancedShop.class.getSimpleName();

    private static EnhancedShop sInstance = null;

    private EnhancedFeatures mEnhancedFeatures;

    private Context mContext = null;

    private SsfClient mSsfClient;

    private Rect mDeviceResolution;

    private String serviceName;

    // Notify registration and deregistration to
    // cancel Item List download and clear local DB
    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {
        @Override
        public void onRegister() {
            // Registration needs no shop work; only deregistration tears state down.
            ShopLog.d("onRegister", TAG);
        }

        @Override
        public void onDeregister() {
            ShopLog.d("onDeregister", TAG);

            // Workers are stopped and the item list request cancelled before clearShopData runs at
            // the end. The local DB is cleared only after in-flight work has been told to stop, so
            // keep clearShopData last.
            InstallWorkerManager.getInstance().stopWorkerAll();

            // Cancel item list download
            ShopAgentManager.buildShopManager(null,
                    mEnhancedFeatures.getContext(), serviceName).cancelGetItemTask();

            // Clear download item map
            ShopAgentManager.downloadItemMap.clear();

            // Clear the polling timestamp on deregistration.
            CommonPref.putLong("panel_update_polling_time", 0L);

            // Delete local DB
            clearShopData(null);

        }

        @Override
        public void onPushReceive(Context context, Intent intent, int stickyId) {
            // Push messages are not handled by the shop
        }
    };

    /**
     * Private constructor
     *
     * @param enhancedFeatures instance of EnhancedFeatures
     */
    private EnhancedShop(EnhancedFeatures enhancedFeatures) {
        // The listener field is initialised before this constructor body runs, so registerFeature
        // receives a non-null listener. Its onDeregister reads mEnhancedFeatures and serviceName
        // from this instance.
        mEnhancedFeatures = enhancedFeatures;
        mContext = mEnhancedFeatures.getContext();

        // Set EnhancedFeatureInterface
        mEnhancedFeatures.registerFeature(3, enhancedFeatureInterface);
    }

    /**
     * Internally used method
     */
    private Rect getDeviceResolution(Context context) {
        // Uses the current metrics of the default display, so width and height swap when the
        // orientation changes.
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);

        int deviceWidth, deviceHeight;

        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;

        // convert the dimensions to a Rect object
        Rect screenRect = new Rect(0, 0, deviceWidth, deviceHeight);
        return screenRect;
    }

    /**
     * Returns the dimension constraints of content and thumbnails. Dimensions are in pixellength.
     */
    public static Dimensions getDimensions() {
        // Returns a snapshot of the current global values, including any set earlier through
        // setDimensions or the hidden getInstance overload.
        Dimensions dimensions = new Dimensions(
                CommonServerInterface.CONTENT_WIDTH_VALUE,
                CommonServerInterface.CONTENT_HEIGHT_VALUE,
                CommonServerInterface.PANEL_WIDTH_VALUE,
                CommonServerInterface.PANEL_HEIGHT_VALUE,
                CommonServerInterface.THUMBNAIL_WIDTH_VALUE,
                CommonServerInterface.THUMBNAIL_HEIGHT_VALUE,
                CommonServerInterface.PREVIEW_WIDTH_VALUE,
                CommonServerInterface.PREVIEW_HEIGHT_VALUE);
        return dimensions;
    }

    /**
     * Returns the paths to the file for each frame given the stickerId of the sticker
     */
    private ArrayList<String> getFramePaths(Context context, String stickerId,
                                            String contentType) {
        File dir = StickerHelper.getStickerDirectory(context, stickerId);
        // A missing directory triggers a blocking download that uses stickerId as the package id,
        // followed by a single re-check. The first lookup uses the context argument; the re-check
        // uses mContext.
        if (dir == null || !dir.exists()) {
            getStickerThumbnails(stickerId, contentType);

            dir = StickerHelper.getStickerDirectory(mContext, stickerId);
            if (dir == null || !dir.exists()) {
                ShopLog.e("getFramePaths. directory null or doesn't exist ", TAG);
                return null;
            }
        }

        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory. An existing but empty
        // directory gives an empty array, and therefore an empty list rather than null.
        if (files == null) {
            ShopLog.e("getFramePaths. directory doesn't contain files ", TAG);
            return null;
        }
        // Frames are ordered by File.compareTo, which compares path strings lexicographically
        // rather than by any number in the name. For example "f10.png" sorts before "f2.png", so
        // frame names must be zero-padded (f02, f10) for the animation to play in numeric order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file1.compareTo(file2);
            }
        });

        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            String frameName = files[i].getName();
            ShopLog.i("getFramePaths. fileNames : " + frameName, TAG);
            // Only the bare file name is collected, not the full path. createStickerDrawable
            // resolves each name again through StickerHelper.getStickerFrames.
            paths.add(frameName);
        }
        return paths;
    }

    /**
     * For getting EnhancedShop instance with the given EnhancedFeatures instance
     *
     * @param enhancedFeatures EnhancedFeatures instance must not be null.
     * @param serviceName      name of the service using the shop
     * @return EnhancedShop instance is returned.
     */
    public static synchronized EnhancedShop getInstance(EnhancedFeatures enhancedFeatures,
                                                        String serviceName) {
        if (enhancedFeatures == null) {
            ShopLog.i("EnhancedFeatures instance null", TAG);
            return null;
        } else {
            if (sInstance == null) {
                sInstance = new EnhancedShop(enhancedFeatures);
            }
            // The instance is a process-wide singleton. Only the first EnhancedFeatures passed in
            // is kept, and later ones are ignored. serviceName, however, is overwritten on every
            // call, so every holder of the instance uses the name from the most recent getInstance
            // call.
            sInstance.serviceName = serviceName;
            return sInstance;
        }
    }

    /**
     * @hide
     */
    public static synchronized EnhancedShop getInstance(EnhancedFeatures enhancedFeatures,
                                                        String serviceName, Dimensions dimensions) {
        if (sInstance == null) {
            sInstance = new EnhancedShop(enhancedFeatures);
        }
        sInstance.serviceName = serviceName;
        // The dimensions are applied to the process-wide values on every call, even when the
        // instance already exists.
        setDimensions(dimensions);
        return sInstance;
    }

    /**
     * Sets the drawable of the panelImage after appropriate download and database operations.
     */
    private void getPanelDrawable(boolean downloadNow, String packageId) {
        // Resolution and client are fetched again on every call, so the request carries the width
        // and height of the current orientation.
        mDeviceResolution = getDeviceResolution(mContext);
        mSsfClient = CommonApplication.getSsfClient(null);

        String panelUrl = "";
        File download = null;

        // (BLOCKING IO CALL )
        String[] args = {packageId};
        ShopProvider obj = new ShopProvider(CommonApplication.getContext());
        Cursor cursor = obj.query("contents_list", null,
                "item_id=?", args, null);

        if (cursor == null) {
            ShopLog.e("getPanelDrawable. cursor is null", TAG);
            return;
        }

        try {
            while (cursor.moveToNext()) {
                // Every matching row overwrites panelUrl, so with several rows the last one wins.
                // With no rows it stays empty, and the server is asked below.
                panelUrl = cursor.getString(cursor
                        .getColumnIndex("panel_url"));
            }
        } finally {
            cursor.close();
        }

        // If the server call throws, the exception is logged and panelUrl keeps its empty value.
        if (TextUtils.isEmpty(panelUrl)) {
            try {
                // (BLOCKING IO CALL)
                panelUrl = ShopManager.getPanelUrlInSync(mSsfClient, 0,
                        "sticker", packageId, mDeviceResolution,
                        serviceName, null).item.contenturl;
            } catch (ExecutionException e) {
                ShopLog.e(e, TAG);
            } catch (InterruptedException e) {
                ShopLog.e(e, TAG);
            } catch (ContactException e) {
                ShopLog.e(e, TAG);
            }
            ShopLog.d("getPanelDrawable. panelUrl= " + panelUrl, TAG);
        }

        // Do panel Download if required (BLOCKING IO CALL)
        if (downloadNow) {
            try {
                // The temp file is named after the hash of packageId; "abc" gives "96354".
                // hashCode can be negative, giving names such as "-12345", and two ids with equal
                // hashes share the same temp name.
                download = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()),
                        String.valueOf(packageId.hashCode()));
                File panelFile = FileDownloadManager.getInstance().downloadSync(panelUrl, download, null);
                StickerHelper.savePackagePanelImage(CommonApplication.getContext(), packageId, panelFile);
            } catch (IOException e) {
                ShopLog.e(e, TAG);
            } catch (InterruptedException e) {
                ShopLog.e(e, TAG);
            } finally {
                // The temp download is removed whether the save succeeded or an exception was
                // logged. A failed delete is only logged.
                if (download != null && download.exists()) {
                    if (download.delete() == false) {
                        ShopLog.d("tmpdownfile delete fail", TAG);
                    }
                }
            }
        }
    }

    /**
     * Downloads or re-downloads the stickers for the packageId given a contentType. This needs to
     * be run on a background thread, but not the main thread.
     */
    private void getStickerThumbnails(String packageId, String contentType) {

        mDeviceResolution = getDeviceResolution(mContext);
        mSsfClient = CommonApplication.getSsfClient(null);

        File download = null;
        // (BLOCKING IO CALL)
        try {
            DownloadItemEntry downloadItemEntry = ShopManager.downloadStickerInSync(mSsfClient,
                    2, contentType, packageId,
                    mDeviceResolution, serviceName, null);
            // The install and the temp file name use the item id returned by the server, not the
            // packageId argument.
            String itemId = String.valueOf(downloadItemEntry.item.itemid);

            ShopLog.d("sticker url : " + downloadItemEntry.item.contenturl, TAG);
            download = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()),
                    String.valueOf(itemId.hashCode()));
            File stickerFile = FileDownloadManager.getInstance().downloadSync(downloadItemEntry.item.contenturl,
                    download, null);
            StickerHelper.installSticker(CommonApplication.getContext(), itemId, stickerFile);

        } catch (ExecutionException e) {
            ShopLog.e(e, TAG);
        } catch (InterruptedException e) {
            ShopLog.e(e, TAG);
        } catch (ContactException e) {
            ShopLog.e(e, TAG);
        } catch (IOException e) {
            ShopLog.e(e, TAG);
        } finally {
            // As with the panel, the temp file is deleted on every path, including after a logged
            // exception.
            if (download != null && download.exists()) {
                if (download.delete() == false) {
                    ShopLog.d("tmpdownfile delete fail", TAG);
                }
            }
        }
    }

    /**
     * Sets the dimensions for the content and thumbnails
     *
     * @param dimension Dimensions object to be set
     */
    public static void setDimensions(Dimensions dimension) {
        // Each global value is replaced only when the new one is positive; zero or a negative
        // value leaves the current value unchanged. dimension must not be null. The values are
        // static, so they apply to every caller in the process and are what getDimensions returns.
        CommonServerInterface.CONTENT_WIDTH_VALUE = (dimension.contentWidth > 0) ? dimension.contentWidth : CommonServerInterface.CONTENT_WIDTH_VALUE;
        CommonServerInterface.CONTENT_HEIGHT_VALUE = (dimension.contentHeight > 0) ? dimension.contentHeight : CommonServerInterface.CONTENT_HEIGHT_VALUE;
        CommonServerInterface.PANEL_WIDTH_VALUE = (dimension.panelWidth > 0) ? dimension.panelWidth : CommonServerInterface.PANEL_WIDTH_VALUE;
        CommonServerInterface.PANEL_HEIGHT_VALUE = (dimension.panelHeight > 0) ? dimension.panelHeight : CommonServerInterface.PANEL_HEIGHT_VALUE;
        CommonServerInterface.THUMBNAIL_WIDTH_VALUE = (dimension.thumbnailWidth > 0) ? dimension.thumbnailWidth : CommonServerInterface.THUMBNAIL_WIDTH_VALUE;
        CommonServerInterface.THUMBNAIL_HEIGHT_VALUE = (dimension.thumbnailHeight > 0) ? dimension.thumbnailHeight : CommonServerInterface.THUMBNAIL_HEIGHT_VALUE;
        CommonServerInterface.PREVIEW_WIDTH_VALUE = (dimension.previewWidth > 0) ? dimension.previewWidth : CommonServerInterface.PREVIEW_WIDTH_VALUE;
        CommonServerInterface.PREVIEW_HEIGHT_VALUE = (dimension.previewHeight > 0) ? dimension.previewHeight : CommonServerInterface.PREVIEW_HEIGHT_VALUE;
    }

    /**
     * Cancels the sticker download for the given itemId.
     *
     * @param itemId   The id of the package we wish to cancel
     * @param listener listener listener to be executed upon when downloading is cancelled
     * @throws IllegalArgumentException when listener is null
     */
    public void cancelStickerDownload(String itemId, DownloadListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // itemId must be a decimal integer. Integer.parseInt throws NumberFormatException for a
        // null or non-numeric id before any cancel is attempted.
        ShopAgentManager.buildShopManager(null,
                mEnhancedFeatures.getContext(), serviceName)
                .canelItemDownloadTask(ItemType.Sticker.getValue(),
                        Integer.parseInt(itemId), listener);
    }

    /**
     * Clears the local database entries across the tables specified in tableList
     *
     * @param tableList ArrayList that contains the names of the tables that need clearing, null clears
     *                  all relevant tables
     */
    public void clearShopData(ArrayList<String> tableList) {

        ShopProvider provider = new ShopProvider(mEnhancedFeatures.getContext());

        // null is turned into an empty list before the provider call, so clearLocalDB never
        // receives null.
        if (tableList == null) {
            tableList = new ArrayList<String>();
        }
        provider.clearLocalDB(mEnhancedFeatures.getContext(), tableList);
    }

    /**
     * Creates the BitmapDrawable headerImage for the packageId
     *
     * @param packageId the id of the package for which we wish to return the panelImage
     * @return Returns a BitmapDrawable object of the panelImage for the package called packageId or null
     * @throws IllegalArgumentException when packageId is null or empty
     * @throws IllegalAccessException   (BLOCKING API) if called from main thread
     */
    public BitmapDrawable createPanelDrawable(String packageId) throws IllegalAccessException {
        ShopLog.d("createPanelDrawable : " + packageId, TAG);
        if (TextUtils.isEmpty(packageId)) {
            throw new IllegalArgumentException("packageId is empty");
        }

        // The check compares threads, so any background thread passes. The main thread is refused
        // because the panel may be downloaded synchronously below.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalAccessException(
                    "This call is blocking API and this thread is main thread");
        }

        InputStream is = null;
        BitmapDrawable headerImage = null;

        try {

            File imagePath = StickerHelper.getStickerPanelFile(mContext,
                    String.valueOf(packageId));
            // When the panel file is missing, one synchronous download is attempted and the file
            // is checked again. A second miss returns null.
            if (imagePath.exists()) {
                is = new FileInputStream(imagePath);
            } else {
                // if the image file isn't available, try re-downloading
                getPanelDrawable(true, packageId);
                imagePath = StickerHelper.getStickerPanelFile(mContext,
                        String.valueOf(packageId));
                if (imagePath.exists()) {
                    is = new FileInputStream(imagePath);
                } else {
                    ShopLog.e("createPanelDrawable. file doesn't exist", TAG);
                    return null;
                }
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // Marking the bitmap as DENSITY_DEFAULT (160 dpi) makes BitmapDrawable scale it to the
            // screen density. For example, a 100 pixel wide panel reports an intrinsic width of
            // 300 on a 480 dpi screen.
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

            headerImage = new BitmapDrawable(mEnhancedFeatures.getContext().getResources(),
                    bitmap);
            headerImage.setAntiAlias(true);

        } catch (FileNotFoundException e) {
            ShopLog.e("FileNotFoundException : " + packageId, TAG, e);
            headerImage = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ShopLog.e("IOException : " + packageId, TAG, e);
                }
            }
        }

        return headerImage;

    }

    /**
     * Creates an AnimationDrawable of a sticker
     *
     * @param stickerid   the id of the sticker for which we want to create this AnimationDrawable
     * @param contentType the type of the sticker
     * @return AnimationDrawable image object that shows the animation if the sticker
     * @throws IllegalArgumentException when stickerid or contentType is null or empty
     * @throws IllegalAccessException   (BLOCKING API) if called from main thread
     */
    public AnimationDrawable createStickerDrawable(String stickerid, String contentType)
            throws IllegalAccessException {
        ShopLog.d("createStickerDrawable stickerId = " + stickerid, TAG);

        if (TextUtils.isEmpty(stickerid)) {
            throw new IllegalArgumentException("stickerId is empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalAccessException(
                    "This call is blocking API and this thread is main thread");
        }

        // HashMap keeps no order, so imgNameList carries the sorted frame order to
        // AnimationBuilder.
        Map<String, InputStream> imageMap = new HashMap<String, InputStream>();
        List<String> imgNameList = new ArrayList<String>();

        ArrayList<String> fileNames = getFramePaths(mContext, stickerid, contentType);
        // If the frames cannot be found, an empty map and an empty list are passed on.
        if (fileNames != null) {
            for (String fileName : fileNames) {
                File imageFile = StickerHelper.getStickerFrames(mContext, stickerid, fileName);
                ShopLog.i("createStickerDrawable. fileNames : " + fileName, TAG);
                if (imageFile != null) {
                    try {
                        // Opened streams are handed to AnimationBuilder through imageMap and are
                        // not closed here.
                        FileInputStream fis = new FileInputStream(imageFile);
                        // A frame name already present in the map is not added a second time.
                        if (!imageMap.containsKey(fileName)) {
                            imageMap.put(fileName, fis);
                            imgNameList.add(fileName);
                        }
                    } catch (FileNotFoundException e) {
                        ShopLog.e(e, TAG);
                    }
                }
            }
        }
        return AnimationBuilder.createImageAnimationDrawable(imageMap, imgNameList);
    }

    /**
     * Creates a BitmapDrawable of a sticker thumbnail
     *
     * @param stickerId   the id of the package for which we want to create this BitmapDrawable
     * @param contentType the type of the sticker
     * @return BitmapDrawable image object
     * @throws IllegalArgumentException when stickerId or contentType is null or empty
     * @throws IllegalAccessException   (BLOCKING API) if called from main thread
     */
    public BitmapDrawable createStickerThumbnail(String stickerId, String contentType)
            throws IllegalAccessException {
        ShopLog.d("createStickerThumbnail. contentType : " + contentType + " / stickerId : "
                + stickerId, TAG);

        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("stickerId is empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalAccessException(
                    "This call is blocking API and this thread is main thread");
        }

        BitmapDrawable headerImage = null;
        InputStream is = null;
        if (stickerId != null) {
            try {

                File imagePath = StickerHelper.getShortcutStickerFile(mContext, stickerId);
                // When the thumbnail is missing, one synchronous sticker download is attempted
                // before checking again. A second miss returns null.
                if (imagePath != null && imagePath.exists()) {
                    is = new FileInputStream(imagePath);
                } else {
                    // if the image file isn't available, try re-downloading
                    getStickerThumbnails(stickerId, contentType);
                    imagePath = StickerHelper.getShortcutStickerFile(mContext, stickerId);
                    if (imagePath != null && imagePath.exists()) {
                        is = new FileInputStream(imagePath);
                    } else {
                        ShopLog.e("createStickerThumbnail. file is null. ", TAG);
                        return null;
                    }
                }
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // As in createPanelDrawable, the thumbnail is treated as a 160 dpi image, so it is
                // scaled up on denser screens; on a 320 dpi screen that is twice its pixel size.
                bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

                headerImage = new BitmapDrawable(mEnhancedFeatures.getContext().getResources(), bitmap);
                headerImage.setAntiAlias(true);

            } catch (FileNotFoundException e) {
                ShopLog.e("FileNotFoundException : " + stickerId, TAG, e);
                headerImage = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        ShopLog.e("IOException : " + stickerId, TAG, e);
                    }
                }
            }
        }

        return headerImage;
    }

    /**
     * Deletes files from the local content providers.
     *
     * @return an integer for each table specifying the number of rows affected. Returns 0 if delete failed
     */
    public int delete(String tableName, String selection, String[] selectionArgs) {
        return DataBaseHelper.getDbInstance(mEnhancedFeatures.getContext()).delete(tableName,
                selection, selectionArgs);
    }

    /**
     * Deletes the files of an item.
     *
     * @param contentType The type of content
     * @param itemId      The id of the item whose files we want to delete
     * @param listener    A listener that executes upon finishing uninstalling the file
     * @throws IllegalArgumentException if any of the arguments are null or empty or listener is null
     */
    public void deleteFiles(String contentType, String itemId, DownloadListener listener) {

        if (TextUtils.isEmpty(itemId)) {
            throw new IllegalArgumentException("itemId is empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        FileHelper.uninstallPackage(mEnhancedFeatures.getContext(), contentType, itemId, listener);

    }

    /**
     * Deletes the stickers of a sticker package, this is only called with the package id
     *
     * @param packageId the sticker package we want to delete
     * @param listener  the callback callback to be called upon completion of the deletion
     */
    public void deletePackage(String packageId, DownloadListener listener) {
        ShopLog.d("deletePackage : " + packageId, TAG);

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        StickerHelper.uninstallStickerPackage(mContext, packageId, listener);
    }

    /**
     * Downloads files given an itemId and an argument on the desired FileType
     *
     * @param contentType The type of content
     * @param fileType    The type of the file we wish to downlaod, e.g. png
     * @param itemId      The id of the sticker we want to download
     * @param listener    A listener that executes upon finishing downloading the file
     * @throws IllegalArgumentException if any of the arguments are null or empty
     */
    public void downloadFiles(String itemId, String contentType, String fileType,
                              DownloadListener listener) {
        if (TextUtils.isEmpty(itemId)) {
            throw new IllegalArgumentException("itemId is empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }

        if (TextUtils.isEmpty(fileType)) {
            throw new IllegalArgumentException("FileType is empty");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // The id is recorded in the shared download map before the request starts. onDeregister
        // clears this map.
        ShopAgentManager.downloadItemMap.put(itemId, true);
        ShopLog.d("itemid added to map" + itemId, TAG);
        ShopAgentManager.buildShopManager(null,
                mEnhancedFeatures.getContext(), serviceName)
                .downloadFiles(itemId, contentType, fileType, listener);

    }

    /**
     * Downloads files given a file name.
     *
     * @param contentType The type of content
     * @param fileType    The type of the file we wish to downlaod, e.g. png, this should be null if there is one
     * @param fileName    The name of the item we are trying to download including the file extension
     * @param listener    A listener that executes upon finishing downloading the file
     * @throws IllegalArgumentException if any of the arguments are null or the filename doesn't include a file extension
     */
    public void downloadFilesByFileName(String fileName, String contentType, String fileType,
                                        DownloadListener listener) {

        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("fileName is empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        if (fileName.lastIndexOf('.') < 0) {
            throw new IllegalArgumentException("fileName must include a file extension");
        }

        // The extension is the text after the last dot: "smile.png" gives "png", "a.tar.gz" gives
        // "gz", and "name." gives an empty extension.
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
        // set default file type if it is not given
        if (TextUtils.isEmpty(fileType)) {
            fileType = ext;
        } else if (!ext.equals(fileType)) {
            throw new IllegalArgumentException("FileType is wrong");
        }

        ShopAgentManager.buildShopManager(null,
                mEnhancedFeatures.getContext(), serviceName)
                .downloadFilesByFileName(fileName, contentType, fileType, listener);

    }

    /**
     * Downloads the sticker given the stickerPackage id. This installs the sticker package on the
     * local device.
     *
     * @param packageId   The sticker package we are trying to install
     * @param contentType sticker, background, etc
     * @param listener    A listener which contains callbacks depending on the outcome of the
     *                    download, pending:success, pending:fail, install, error, revoke
     * @throws IllegalArgumentException if any of the arguments are null or empty
     */
    public void downloadStickers(String packageId, String contentType,
                                 DownloadListener listener) {

        if (TextUtils.isEmpty(packageId)) {
            throw new IllegalArgumentException("packageId is empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // As in downloadFiles, the package id is recorded in the shared download map before the
        // request starts.
        ShopAgentManager.downloadItemMap.put(packageId, true);
        ShopLog.d("itemid added to map" + packageId, TAG);
        ShopAgentManager.buildShopManager(null,
                mEnhancedFeatures.getContext(), serviceName)
                .downloadPackage(contentType, packageId, false, listener);
    }

    /**
     * Gets a category list of content given the contentType
     *
     * @param contentType The type of content
     * @param listener    A listener that receives the arraylist of category objects
     * @throws IllegalArgumentException if contentType is null or empty or if listener is null
     */
    public void getCategoryList(String contentType, CategoryListListener listener) {
        // Delegates with a null category id.
        getCategoryList(contentType, null, listener);
    }

    /**
     * @hide
     */
    public void getCategoryList(String contentType, String catId, CategoryListListener listener) {
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty or null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener passed is null");
        }

        ShopAgentManager.buildShopManager(null,
                mEnhancedFeatures.getContext(), serviceName)
                .getCategoryList(contentType, catId, listener);
    }

    /**
     * Gets an array of installed content types
     *
     * @param listener receives an array of installed content types
     * @throws IllegalArgumentException if listener is null
     */
    public void getContentTypes(ContentTypesListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        ShopAgentManager.buildShopManager(null,
                mEnhancedFeatures.getContext(), serviceName)
                .getContentTypes(listener);
    }

    /**
     * Returns the Context of the instance
     */
    public Context getContext() {
        return mEnhancedFeatures.getContext();
    }

    /**
     * Returns the file of a given itemId (e.g. mp3, gif, etc)
     *
     * @param contentType The type of content
     * @param itemId      The id of the item whose file we look for
     * @return null if no file path is stored for the item or the file doesn't exist
     * @throws IllegalArgumentException if contentType is null or empty or if the itemId is empty
     */
    public File getFile(String contentType, String itemId) {

        File imagePath = null;
        if (TextUtils.isEmpty(itemId)) {
            throw new IllegalArgumentException("itemId is empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }

        String[] projection = {"file_path"};
        String[] args = {itemId};
        ShopProvider obj = new ShopProvider(mContext);
        Cursor cursor = obj.query("contents_list", projection,
                "item_id=?", args, null);
        if (cursor != null) {
            // Only the first matching row is read. null is returned when no row matches, the
            // stored path is empty, or the file no longer exists.
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor
                        .getColumnIndex("file_path"));
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (!file.exists()) {
                        // The cursor is closed on this early return as well as on the normal path
                        // below.
                        cursor.close();
                        return imagePath;
                    }
                    imagePath = file;
                }
            }
            cursor.close();

        }
        return imagePath;

    }

    /**
     * Gets a list of items based on the content type
     *
     * @param contentType The type of content
     * @param listener    A listener that receives an ItemList
     * @throws IllegalArgumentException if contentType is null or empty or if listener is null
     */
    public void getItemList(String contentType, Dimensions dimension,
                            ItemListDownloadListener listener) {
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // Any previous entry for this content type is reset to null before the new request is
        // sent.
        ShopAgentManager.itemListContentTypeMap.put(contentType, null);
        ShopAgentManager.buildShopManager(null,
                mEnhancedFeatures.getContext(), serviceName)
                .getItemList(contentType, dimension, listener);
    }

    /**
     * Gets a list of items based on the content type
     *
     * @param contentType The type of content
     * @param listener    A listener that receives an ItemList
     * @throws IllegalArgumentException if contentType is null or empty or if listener is null
     */
    public void getItemList(String contentType, ItemListDownloadListener listener) {
        // Delegates with null dimensions.
        getItemList(contentType, null, listener);
    }

    /**
     * Gets the stickers that are contained in the specified packageId
     *
     * @param packageId the sticker package id
     * @return the package info with its stickers, or null if the stickers could not be queried
     * @throws IllegalArgumentException if packageId is empty or null
     */
    public StickerPackageInfo getPackageDetails(String packageId) {

        if (TextUtils.isEmpty(packageId)) {
            throw new IllegalArgumentException("packageId is empty");
        }

        ArrayList<StickerInfo> stickers = new ArrayList<StickerInfo>();
        Cursor cursor = StickerDBHelper.getStickersByItemId(mEnhancedFeatures.getContext(), packageId);
        StickerPackageInfo packageInfo = null;

        // null means the query itself failed. A package with no stickers still yields a
        // StickerPackageInfo with an empty list.
        if (cursor == null) {
            ShopLog.e("getPackageDetails. cursor null", TAG);
        } else {
            while (cursor.moveToNext()) {
                String stickerId = cursor.getString(cursor.getColumnIndex("sticker_id"));
                stickers.add(new StickerInfo(packageId, stickerId));
            }
            cursor.close();
            packageInfo = new StickerPackageInfo(packageId, stickers);
        }

        return packageInfo;

    }

    /**
     * Returns an arraylist of full downloaded packageids
     *
     * @return an ArrayList of full downloaded packageids
     */
    public ArrayList<StickerPackageInfo> getPackageList() {

        ShopLog.d("getPackageList", TAG);
        ArrayList<StickerPackageInfo> packs = new ArrayList<StickerPackageInfo>();

        ShopProvider obj = new ShopProvider(mContext);
        Cursor cursor = obj.query("contents_list", null, null, null,
                null);

        if (cursor == null) {
            ShopLog.e("getPackageList. cursor null", TAG);
        } else {
            // id is a running index 0, 1, 2 and so on in cursor order, not a database key.
            int id = 0;
            while (cursor.moveToNext()) {
                String packageId = cursor.getString(cursor
                        .getColumnIndex("item_id"));
                long install = cursor.getLong(cursor
                        .getColumnIndex("install"));
                long expiryTime = cursor.getLong(cursor
                        .getColumnIndex("expirytime"));
                int localVersion = cursor.getInt(cursor
                        .getColumnIndex("local_version"));
                int latestVersion = cursor.getInt(cursor
                        .getColumnIndex("latest_version"));

                boolean isUpdateAvailable;
                // An update is reported only when latest_version is strictly greater; local 3 with
                // latest 4 gives true, and equal versions give false.
                if (latestVersion > localVersion) {
                    isUpdateAvailable = true;
                } else {
                    isUpdateAvailable = false;
                }
                ShopLog.d("getPackageList packageId: " + packageId + "install: " + install, TAG);
                StickerPackageInfo pack = new StickerPackageInfo(id++, packageId, install,
                        isUpdateAvailable);
                pack.title = cursor.getString(cursor
                        .getColumnIndex("title"));
                pack.expiryTime = expiryTime;
                packs.add(pack);
            }
            cursor.close();
            ShopLog.d("getPackageList" + packs, TAG);
            return packs;
        }

        // null signals a failed query, whereas a table with no rows gives an empty list.
        return null;

    }

    /**
     * Gets the header image file of sticker package if it is in the device otherwise download it
     * from the server.
     *
     * @param packageId the id of the package for which we wish to return the panelImage
     * @return Returns a File object of the panelImage for the package called packageId
     */
    public File getPanelFile(String packageId) {
        getPanelDrawable(true, packageId);
        File panelImage = StickerHelper.getStickerPanelFile(mContext, String.valueOf(packageId));
        if (panelImage.exists()) {
            return panelImage;
        } else {
            getPanelDrawable(true, packageId);
            panelImage = StickerHelper.getStickerPanelFile(mContext, String.valueOf(packageId));
            if (panelImage.exists()) {
                return panelImage;
            } else {
                ShopLog.e("getPanelFile. file doesn't exist", TAG);
                panelImage = null;
                return panelImage;
            }
        }
    }

    /**
     * Returns a frame file object given the sticker id and the frame fileName. If the file is not available it
     * downloads the sticker and gets a reference to the file from the downloaded sticker files.
     *
     * @param stickerId the id of particular sticker.
     * @param fileName  the fileName of the desired sticker frame
     * @return Returns a sticker frame file object downloaded from server or from the device
     */
    public File getStickerFrameById(String stickerId, String contentType, String fileName) {
        File dir = StickerHelper.getStickerDirectory(mEnhancedFeatures.getContext(), stickerId);
        // A missing directory triggers one blocking download and one re-check before null is
        // returned.
        if (!dir.exists()) {
            getStickerThumbnails(stickerId, contentType);
            dir = StickerHelper.getStickerDirectory(mContext, stickerId);
            if (!dir.exists()) {
                ShopLog.e("getStickerFrameById. directory null or doesn't exist ", TAG);
                return null;
            }
        }
        return StickerHelper.getStickerFrames(mContext, stickerId, fileName);
    }

    /**
     * Returns a File object array containing all the frames of a particular sticker if stickers are in the device.
     * otherwise it downloads all the frames of the sticker at once
     *
     * @param stickerId   the id of particular sticker
     * @param contentType the type of particular sticker
     * @return Returns a File array containing all the frames of a particular sticker.
     * Returns null if there is no directory of sticker and directory is empty
     */
    public File[] getStickerFramePaths(String stickerId, String contentType) {
        ArrayList<String> fileNames = getFramePaths(
                mEnhancedFeatures.getContext(), stickerId, contentType);
        // Both a missing directory and an empty one yield null; an empty array is never returned.
        if (fileNames != null) {
            if (fileNames.size() > 0) {
                File pathNames[] = new File[fileNames.size()];
                File dir = StickerHelper.getStickerDirectory(mContext, stickerId);
                for (int i = 0; i < pathNames.length; i++) {
                    pathNames[i] = new File(dir, fileNames.get(i));
                }
                return pathNames;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns a file object for a thumbnail of a particular sticker.
     *
     * @param stickerId   the id of particular sticker
     * @param contentType the type of particular sticker
     * @return Returns a File object of particular sticker
     */
    public File getStickerThumbnailFilePath(String stickerId, String contentType) {

        File imageFile = StickerHelper.getShortcutStickerFile(mContext, stickerId);
        // A missing thumbnail triggers one blocking download and one re-check; a second miss
        // returns null.
        if (imageFile == null || !imageFile.exists()) {
            getStickerThumbnails(stickerId, contentType);
            imageFile = StickerHelper.getShortcutStickerFile(mContext, stickerId);
            if (imageFile == null || !imageFile.exists()) {
                ShopLog.e("getStickerThumbnailFilePath. file is null. ", TAG);
                imageFile = null;
                return imageFile;
            }
        }

        return imageFile;
    }

    /**
     * Inserts the rows for the given table name and data to the local content provider
     *
     * @return the result of the database insert
     */
    public int insert(String tableName, String nullColumnHack, ContentValues values) {
        // The insert result is narrowed to int.
        return (int) DataBaseHelper.getDbInstance(mEnhancedFeatures.getContext()).insert(tableName,
                nullColumnHack, values);
    }

    /**
     * @hide
     */
    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        return DataBaseHelper.getDbInstance(mEnhancedFeatures.getContext()).query(tableName, columns,
                selection, selectionArgs, groupBy, having, orderBy, limit);

    }

    /**
     * Updates the rows in a given table name
     */
    public int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        return DataBaseHelper.getDbInstance(mEnhancedFeatures.getContext()).update(tableName, values,
                selection, selectionArgs);
    }

}
