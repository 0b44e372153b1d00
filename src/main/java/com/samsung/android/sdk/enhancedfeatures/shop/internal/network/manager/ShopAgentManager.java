/*
 * Sends shop requests through a shared SSF client and turns the responses into file downloads,
 * install workers and listener callbacks. The public request methods store the caller's listener
 * and content type in fields, tag each request with a token constant and, for file and package
 * requests, a Bundle of extras, then pass the single mSsfListener to ShopManager. That listener
 * first forwards every response to the optional Handler, then switches on the token to a private
 * on...Response method, which checks for HTTP 200 and then downloads to temp files, starts install
 * workers or reports a status code. Two static maps shared by every instance control the work:
 * downloadItemMap holds the item ids whose install may go ahead, and itemListContentTypeMap holds
 * item-list tasks keyed by content type. Category and content-type lookups skip this path and use
 * their own one-off listeners.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.Dimensions;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.CategoryListListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ContentTypesListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ItemListDownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.DownloadItemDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.FileHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.FileInstallWorker;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.InstallWorkerManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.StickerInstallWorker;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.shop.ShopManager;
import com.samsung.android.sdk.ssf.shop.io.Category;
import com.samsung.android.sdk.ssf.shop.io.CategoryList;
import com.samsung.android.sdk.ssf.shop.io.ContentTypes;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.io.ItemList;
import com.samsung.android.sdk.ssf.shop.io.ItemListEntry;
import com.samsung.android.sdk.ssf.shop.io.ItemTitle;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Built only through buildShopManager. Request methods overwrite the listener and content-type
 * fields, so the shared response handler always uses whatever the most recent call stored.
 */
public class ShopAgentManager {

    private static final String TAG = ShopAgentManager.class.getSimpleName();

    /**
     * Bundle keys for the extras sent with a request. The SSF layer hands the Bundle back as
     * extraData, and mSsfListener reads these keys from it to rebuild the request's parameters.
     */
    private static final String EXTRA_CONTENT_TYPE = "extra_content_type";
    private static final String EXTRA_FILE_TYPE = "extra_file_type";
    private static final String EXTRA_DOWNLOAD_PANEL = "extra_download_panel";

    /**
     * Request tokens. Each one is both the Handler message "what" and the case that mSsfListener
     * switches on to choose a response handler.
     */
    public static final int TOKEN_GETITEMLIST = 0;
    public static final int TOKEN_DOWNLOADITEMPACKAGE = 1;
    public static final int TOKEN_DOWNLOADSTICKER = 2;
    public static final int TOKEN_DOWNLOADFILE = 3;
    public static final int TOKEN_DOWNLOADFILEBYFILENAME = 4;

    /**
     * Static map of item ids whose download may still install. The file and package handlers start
     * a worker only when the id is a key here, and cancelItemInstalling removes the id so that a
     * later response for it is skipped.
     */
    public static HashMap<String, Boolean> downloadItemMap = new HashMap<>();

    private SsfClient mSsfClient;
    /**
     * Full screen size in pixels, taken once in the constructor and sent with sticker, panel and
     * item-list requests.
     */
    private Rect mDeviceResolution;
    /**
     * Optional. When it is set, every mSsfListener response is also posted to it as a message.
     */
    private Handler mHandler;
    private Context context;

    /**
     * Written by getItemList, downloadFiles and downloadFilesByFileName. onGetItemListResponse and
     * the by-file-name path read it when a response arrives, not when the request was made.
     */
    private String contentType;
    private final String serviceName;
    /**
     * Single slot shared by all download requests. Each new request replaces it, and every later
     * download response reports to the listener stored here.
     */
    private DownloadListener downloadListener;
    private ItemListDownloadListener itemListListener;

    /**
     * Static map from content type to the InstallPanelTask processing its item list.
     * onGetItemListResponse starts a task only if the current content type already has a key here.
     */
    public static HashMap<String, InstallPanelTask> itemListContentTypeMap = new HashMap<>();

    private ShopAgentManager(Handler mHandler, Context context, String serviceName) {
        this.mHandler = mHandler;
        this.context = context;
        this.serviceName = serviceName;
        // Needs a Context that can return WINDOW_SERVICE; getDeviceResolution casts the result to
        // WindowManager.
        mDeviceResolution = getDeviceResolution(context);
        mSsfClient = CommonApplication.getSsfClient(null);
    }

    public static ShopAgentManager buildShopManager(Handler handler, Context context, String serviceName) {
        return new ShopAgentManager(handler, context, serviceName);
    }

    /**
     * Cancels every running item-list task and empties the map. Returns at once if the map is
     * empty.
     */
    public void cancelGetItemTask() {
        InstallPanelTask task;
        LinkedList<String> keyList = new LinkedList<String>();

        if (itemListContentTypeMap.isEmpty()) {
            return;
        }
        // Keys are gathered here and removed in a second loop, because removing entries from a
        // HashMap while looping over its keySet would throw ConcurrentModificationException.
        // Entries with a null task are still removed.
        for (String key : itemListContentTypeMap.keySet()) {
            task = itemListContentTypeMap.get(key);
            keyList.add(key);
            if (task != null)
                task.cancel(true);
        }

        for (String key : keyList) {
            itemListContentTypeMap.remove(key);
        }
    }

    /**
     * Passes straight to cancelItemInstalling, which acts only on sticker item types.
     */
    public void canelItemDownloadTask(int itemType, int itemId, DownloadListener downloadListener) {
        cancelItemInstalling(itemType, itemId, downloadListener);
    }

    /**
     * The response arrives as TOKEN_DOWNLOADSTICKER and is handled by onDownloadStickerResponse,
     * which reports nothing to any listener.
     */
    public void downloadContent(String contentType, String itemId) {
        ShopManager.downloadSticker(mSsfClient, TOKEN_DOWNLOADSTICKER, itemId, contentType, mSsfListener, mDeviceResolution, serviceName, null);
    }

    /**
     * contentType and fileType are stored in the extras as well as the fields, so the response
     * handler uses the values of this request even if a later call changes the fields.
     */
    public void downloadFiles(String itemId, String contentType, String fileType, DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        this.contentType = contentType;
        Bundle extraData = new Bundle();
        extraData.putString(EXTRA_CONTENT_TYPE, contentType);
        extraData.putString(EXTRA_FILE_TYPE, fileType);
        ShopManager.downloadFile(mSsfClient, TOKEN_DOWNLOADFILE, contentType, fileType, itemId, mSsfListener, serviceName, extraData);
    }

    /**
     * The response goes to the TOKEN_DOWNLOADFILEBYFILENAME case, which checks the local copy,
     * records the item in downloadItemMap and the database, and then falls through to
     * onDownloadFileResponse.
     */
    public void downloadFilesByFileName(String itemId, String contentType, String fileType, DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        this.contentType = contentType;
        Bundle extraData = new Bundle();
        extraData.putString(EXTRA_CONTENT_TYPE, contentType);
        extraData.putString(EXTRA_FILE_TYPE, fileType);
        ShopManager.downloadFileByFileName(mSsfClient, TOKEN_DOWNLOADFILEBYFILENAME, contentType, fileType, itemId, mSsfListener, serviceName, extraData);
    }

    /**
     * Both branches use TOKEN_DOWNLOADITEMPACKAGE. The EXTRA_DOWNLOAD_PANEL flag in the extras is
     * how the response handler tells a panel-image request from a sticker-package request.
     */
    public void downloadPackage(String itemId, String contentType, boolean isDownloadPanel, DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        Bundle extraData = new Bundle();
        extraData.putBoolean(EXTRA_DOWNLOAD_PANEL, isDownloadPanel);
        if (isDownloadPanel) {
            ShopManager.getPanelUrl(mSsfClient, TOKEN_DOWNLOADITEMPACKAGE, itemId, contentType, mSsfListener, mDeviceResolution, serviceName, extraData);
        } else {
            ShopManager.downloadStickerPackage(mSsfClient, TOKEN_DOWNLOADITEMPACKAGE, ShopManager.ItemType.Sticker, itemId, contentType, mSsfListener, mDeviceResolution, serviceName, extraData);
        }
    }

    /**
     * Converts the SSF category list into API Category objects and delivers them to the callback.
     * The token passed here is not one of the class constants and does not go through
     * mSsfListener.
     */
    public void getCategoryList(String contentType, String language, final CategoryListListener callback) {
        SsfListener listener = new SsfListener() {
            @Override
            public void onResponse(int token, Object result, SsfResult ssfResult, Object extraData) {
                // Success needs both HTTP 200 and a non-null result. Any other outcome reaches
                // onError with the SSF result code and server message.
                if (ssfResult.httpStatusCode == 200 && result != null) {
                    ArrayList<Category> categories = ((CategoryList) result).categories;
                    ArrayList<com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category> response = new ArrayList<>(categories.size());

                    for (Category category : categories) {
                        com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category categoryResponse = new com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category();
                        categoryResponse.categoryid = category.categoryid;

                        // A category with a null title list keeps its title field unset; each
                        // title present is copied as a language/value pair.
                        if (category.title != null) {
                            ArrayList<com.samsung.android.sdk.enhancedfeatures.shop.apis.response.ItemTitle> titles = new ArrayList<>(category.title.size());
                            for (ItemTitle itemTitle : category.title) {
                                com.samsung.android.sdk.enhancedfeatures.shop.apis.response.ItemTitle itemTitleResponse = new com.samsung.android.sdk.enhancedfeatures.shop.apis.response.ItemTitle();
                                itemTitleResponse.setLanguage(itemTitle.lang);
                                itemTitleResponse.setValue(itemTitle.value);
                                titles.add(itemTitleResponse);
                            }
                            categoryResponse.title = titles;
                        }
                        response.add(categoryResponse);
                    }
                    callback.onSuccess(response);
                } else {
                    ShopLog.e("getCategoryList error", TAG);
                    callback.onError(ssfResult.resultCode, ssfResult.serverErrorMsg);
                }
            }

            @Override
            public void onProgress(int token, int progress, Object userData) {

            }
        };
        ShopManager.getCategoryList(mSsfClient, 10, contentType, language, listener, serviceName, null);
    }

    /**
     * Passes the server's content list straight to the callback. Errors are reported the same way
     * as in getCategoryList.
     */
    public void getContentTypes(final ContentTypesListener callback) {
        SsfListener listener = new SsfListener() {
            @Override
            public void onResponse(int token, Object result, SsfResult ssfResult, Object extraData) {
                if (ssfResult.httpStatusCode == 200 && result != null) {
                    callback.onSuccess(((ContentTypes) result).contents);
                } else {
                    ShopLog.e("getContentTypes error", TAG);
                    callback.onError(ssfResult.resultCode, ssfResult.serverErrorMsg);
                }
            }

            @Override
            public void onProgress(int token, int progress, Object userData) {

            }
        };
        ShopManager.getContentTypes(mSsfClient, 10, listener, null);
    }

    /**
     * Stores the listener and content type so that onGetItemListResponse, running later from
     * mSsfListener, can use them.
     */
    public void getItemList(String contentType, Dimensions dimension, ItemListDownloadListener itemListDownloadListener) {

        itemListListener = itemListDownloadListener;
        this.contentType = contentType;

        // Time of the last poll in milliseconds. A missing preference reads as 0, which always
        // triggers a request.
        long lastUpdateTime = CommonPref.getLong("panel_update_polling_time", 0L);

        // Request the list at most once a day
        if (System.currentTimeMillis() > (lastUpdateTime + 86400000L)
                || lastUpdateTime == 0) {
            // Example: with a stored time of 1,000 ms, a request is sent only once the clock
            // passes 86,401,000 ms; before then the cached state counts as current.
            ShopManager.getPackagesInfoList(mSsfClient, TOKEN_GETITEMLIST, ShopManager.ItemType.Sticker, mSsfListener, mDeviceResolution, contentType, dimension, serviceName, null);
        } else {
            // The skipped request still reports success, posted asynchronously through
            // CommonApplication so callers see the same callback order as with a network round
            // trip.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    itemListListener.onSuccess();
                }
            });
        }
    }

    /**
     * Shared by TOKEN_DOWNLOADFILE and TOKEN_DOWNLOADFILEBYFILENAME. On success it installs only
     * ids present in downloadItemMap, and an id that is absent is dropped without any callback.
     */
    private void onDownloadFileResponse(SsfResult ssfResult, DownloadItemEntry result, String contentType, String fileType, DownloadListener downloadListener) {
        if (ssfResult.httpStatusCode == 200 && result != null) {
            if (downloadItemMap.containsKey(String.valueOf(result.item.itemid))) {
                FileInstallWorker fileInstallWorker = new FileInstallWorker(ItemType.Unknown, contentType, fileType, String.valueOf(result.item.itemid), result.item.contenturl, result, downloadListener);
                fileInstallWorker.execute();
            }
        } else if (ssfResult.resultCode == 12003) {
            ShopLog.e("Expired content is requested: Result Code[" + String.valueOf(ssfResult.httpStatusCode) +
                    "], Server Error Code[" + String.valueOf(ssfResult.serverErrorCode) +
                    "], Server Error Message[" + ssfResult.serverErrorMsg + "]", TAG);
            if (result != null && result.item != null) {
                downloadListener.updateStatus(String.valueOf(result.item.itemid), 8);
            } else {
                downloadListener.updateStatus(null, 8);
            }
        } else {
            ShopLog.e("DownloadPackage: Result Code[" + String.valueOf(ssfResult.httpStatusCode) +
                    "], Server Error Code[" + String.valueOf(ssfResult.serverErrorCode) +
                    "], Server Error Message[" + ssfResult.serverErrorMsg + "]", TAG);
            if (result != null && result.item != null) {
                downloadListener.updateStatus(String.valueOf(result.item.itemid), 5);
            } else {
                downloadListener.updateStatus(null, 5);
            }
        }
    }

    /**
     * downloadPanel picks between saving the panel image synchronously on the calling thread and
     * starting a StickerInstallWorker for the package.
     */
    private void onDownloadPackageResponse(SsfResult ssfResult, DownloadItemEntry result, boolean downloadPanel, DownloadListener downloadListener) {

        if (ssfResult.httpStatusCode == 200 && result != null) {
            if (downloadPanel) {
                String itemId = String.valueOf(result.item.itemid);
                File downloadTmpFile = null;
                try {
                    // The temp file is named after the hash of the item id, so "123" gives a file
                    // named 48690. A second download of the same id reuses that path.
                    downloadTmpFile = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()), String.valueOf(itemId.hashCode()));
                    File downloadPackageFile = FileDownloadManager.getInstance().downloadSync(result.item.panelurl, downloadTmpFile, null);
                    StickerHelper.savePackagePanelImage(CommonApplication.getContext(), itemId, downloadPackageFile);
                } catch (IOException | InterruptedException e) {
                    ShopLog.e(e, TAG);
                } finally {
                    // Runs on success and on failure, so the temp download never stays behind. A
                    // failed delete is only logged.
                    if (downloadTmpFile != null && downloadTmpFile.exists()) {
                        if (!downloadTmpFile.delete()) {
                            ShopLog.d("tmpdownfile delete fail", TAG);
                        }
                    }
                }
            } else {
                // As with files, the install starts only when the id is still in downloadItemMap,
                // so a cancelled item is ignored here.
                if (downloadItemMap.containsKey(String.valueOf(result.item.itemid))) {
                    StickerInstallWorker stickerInstallWorker = new StickerInstallWorker(ItemType.Sticker, String.valueOf(result.item.itemid), result.item.contenturl, result, downloadListener);
                    stickerInstallWorker.execute();
                }
            }
        } else {
            ShopLog.e("DownloadPackage: Result Code[" + String.valueOf(ssfResult.httpStatusCode) +
                    "], Server Error Code[" + String.valueOf(ssfResult.serverErrorCode) +
                    "], Server Error Message[" + ssfResult.serverErrorMsg + "]", TAG);
            if (result != null && result.item != null) {
                downloadListener.updateStatus(String.valueOf(result.item.itemid), 5);
            } else {
                downloadListener.updateStatus(null, 5);
            }
        }

    }

    /**
     * Downloads the sticker content synchronously into a temp file named after the hash of the
     * item id and installs it through StickerHelper. Errors are only logged, because this path has
     * no listener.
     */
    private void onDownloadStickerResponse(SsfResult ssfResult, DownloadItemEntry result) {
        File downloadPackageFile = null;
        if (ssfResult.httpStatusCode == 200 && result != null) {
            try {
                String itemId = String.valueOf(result.item.itemid);
                ShopLog.d("sticker url : " + result.item.contenturl, TAG);
                downloadPackageFile = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()), String.valueOf(itemId.hashCode()));
                File downloadFile = FileDownloadManager.getInstance().downloadSync(result.item.contenturl, downloadPackageFile, null);
                StickerHelper.installSticker(CommonApplication.getContext(), itemId, downloadFile);
            } catch (IOException | InterruptedException e) {
                ShopLog.e(e, TAG);
            } finally {
                if (downloadPackageFile != null && downloadPackageFile.exists()) {
                    if (!downloadPackageFile.delete()) {
                        ShopLog.d("tmpdownfile delete fail", TAG);
                    }
                }
            }
        } else {
            ShopLog.e("DownloadSticker: Result Code[" + String.valueOf(ssfResult.httpStatusCode) +
                    "], Server Error Code[" + String.valueOf(ssfResult.serverErrorCode) +
                    "], Server Error Message[" + ssfResult.serverErrorMsg + "]", TAG);
        }
    }

    /**
     * Success starts an InstallPanelTask for the stored contentType field and replaces that type's
     * map entry with the new task, so cancelGetItemTask can reach it.
     */
    private void onGetItemListResponse(SsfResult ssfResult, ItemListEntry result, ItemListDownloadListener itemListDownloadListener) {
        if (ssfResult.httpStatusCode == 200 && result != null) {
            if (itemListContentTypeMap.containsKey(contentType)) {
                InstallPanelTask installPanelTask = new InstallPanelTask(result, context, itemListDownloadListener, contentType);
                installPanelTask.execute();
                itemListContentTypeMap.put(contentType, installPanelTask);
            } else {
                // No map entry for the content type is reported as error 70001 with an
                // account-deregistered message, even when the server answered 200.
                ShopLog.e("getItemList: Account Deregistered. ", TAG);
                itemListDownloadListener.onError(70001, "Account Deregistered");
            }
        } else {
            ShopLog.e("getItemList: Result Code[" + String.valueOf(ssfResult.httpStatusCode) +
                    "], Server Error Code[" + String.valueOf(ssfResult.serverErrorCode) +
                    "], Server Error Message[" + ssfResult.serverErrorMsg + "]", TAG);
            // Unlike the download handlers, this path reports the HTTP status code rather than an
            // SSF result code.
            itemListDownloadListener.onError(ssfResult.httpStatusCode, ssfResult.serverErrorMsg);
        }
    }

    /**
     * Shared response handler for every token constant. Casting result and extraData assumes each
     * token is only used with the DownloadItemEntry/ItemListEntry types and the Bundle extras set
     * up by the matching request method.
     */
    SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int token, Object result, SsfResult ssfResult, Object extraData) {
            // The Handler gets what=token, arg1=HTTP status and obj=result before any processing,
            // so its message can arrive before the install work below starts.
            if (mHandler != null) {
                mHandler.obtainMessage(token, ssfResult.httpStatusCode, 0, result).sendToTarget();
            }
            switch (token) {
                case TOKEN_GETITEMLIST: {
                    ItemListEntry itemList = (ItemListEntry) result;
                    onGetItemListResponse(ssfResult, itemList, itemListListener);
                    break;
                }
                case TOKEN_DOWNLOADSTICKER: {
                    DownloadItemEntry downloadItem = (DownloadItemEntry) result;
                    onDownloadStickerResponse(ssfResult, downloadItem);
                    break;
                }
                // getBoolean returns false for a missing key, so extras without the flag are
                // handled as a sticker-package install.
                case TOKEN_DOWNLOADITEMPACKAGE: {
                    DownloadItemEntry downloadItem = (DownloadItemEntry) result;
                    Bundle bundle = (Bundle) extraData;
                    boolean downloadPanel = bundle.getBoolean(EXTRA_DOWNLOAD_PANEL);
                    onDownloadPackageResponse(ssfResult, downloadItem, downloadPanel, downloadListener);
                    break;
                }
                case TOKEN_DOWNLOADFILE: {
                    DownloadItemEntry downloadItem = (DownloadItemEntry) result;
                    Bundle bundle = (Bundle) extraData;
                    String contentType = bundle.getString(EXTRA_CONTENT_TYPE);
                    String fileType = bundle.getString(EXTRA_FILE_TYPE);
                    onDownloadFileResponse(ssfResult, downloadItem, contentType, fileType, downloadListener);
                    break;
                }
                case TOKEN_DOWNLOADFILEBYFILENAME: {
                    DownloadItemEntry downloadItem = (DownloadItemEntry) result;
                    Bundle bundle = (Bundle) extraData;
                    // Defaults of null and -1 stay in place when the response is not a 200 with an
                    // item. The later steps then skip the database write and leave the error
                    // report to onDownloadFileResponse.
                    Boolean isAvailableFile = false;
                    String itemID = null;
                    long itemVersion = -1;
                    long itemExpiryTime = -1;
                    String itemUrl = null;
                    String fileName = null;
                    if (ssfResult.httpStatusCode == 200 && downloadItem != null) {
                        itemID = String.valueOf(downloadItem.item.itemid);
                        itemVersion = Long.valueOf(downloadItem.item.version);
                        itemExpiryTime = Long.valueOf(downloadItem.item.expirytime);
                        itemUrl = String.valueOf(downloadItem.item.contenturl);
                        // Checks for a stored file that matches both this item id and this exact
                        // version. A different version counts as not downloaded.
                        isAvailableFile = isDownloadedFile(itemID, String.valueOf(itemVersion));
                    }

                    ShopLog.d("is Downloaded - " + isAvailableFile + ", ITEM ID :" + itemID + ", VER: " + itemVersion, TAG);
                    // A local copy that already exists reports status 4 and skips the download
                    // completely.
                    if (isAvailableFile) {
                        ShopLog.d("requested file is already downloaded: " + itemID, TAG);
                        downloadListener.updateStatus(itemID, 4);
                    } else {
                        // Registering the id in downloadItemMap before the call below is what
                        // allows onDownloadFileResponse to start the FileInstallWorker for it.
                        if (!TextUtils.isEmpty(itemID)) {
                            downloadItemMap.put(itemID, true);
                            ShopLog.d("itemid added to map" + itemID, TAG);

                            // The stored file path is built from the content type field and the
                            // last path segment of the content URL.
                            fileName = getFileNameFromContentUrl(itemUrl);

                            ArrayList<CustomCPO> customCPOs = new ArrayList<>();
                            // Saves id, expiry time, version and target path in one batch, so a
                            // later isDownloadedFile call can find the entry once the file exists.
                            customCPOs.add(DownloadItemDBHelper.saveInstallItem(ItemType.Unknown, itemID, itemExpiryTime, itemVersion, FileHelper.getFileDirectory(context, contentType, fileName).getPath()));
                            new ShopProvider(context).applyBatch(customCPOs);
                        }
                        // The extras, not the fields, supply content type and file type here, so
                        // the values are the ones sent with this request.
                        onDownloadFileResponse(ssfResult, downloadItem, bundle.getString(EXTRA_CONTENT_TYPE), bundle.getString(EXTRA_FILE_TYPE), downloadListener);
                    }
                    break;
                }
            }
        }

        @Override
        public void onProgress(int token, int progress, Object userData) {

        }

    };

    /**
     * Acts only on sticker items. If a managed worker exists, it is cancelled. Otherwise the id is
     * removed from downloadItemMap, so a response still on its way does not install.
     * onDownloadCancel is called in every sticker case, even when nothing was pending.
     */
    private void cancelItemInstalling(int itemType, int itemId, DownloadListener downloadListener) {
        if (itemType == ItemType.Sticker.getValue()) {
            StickerInstallWorker worker = (StickerInstallWorker) InstallWorkerManager.getInstance().getManagedWorker(ItemType.Sticker, String.valueOf(itemId));
            if (worker != null) {
                worker.cancel(true);
                downloadListener.onDownloadCancel(String.valueOf(itemId));
            } else {
                // No worker yet means the response has not arrived. Removing the key makes the
                // package handler skip the install when it does.
                if (downloadItemMap.containsKey(String.valueOf(itemId))) {
                    downloadItemMap.remove(String.valueOf(itemId));
                    downloadListener.onDownloadCancel(String.valueOf(itemId));
                } else {
                    ShopLog.e("cancelItemInstalling. No task to cancel. Id : " + itemId, TAG);
                    downloadListener.onDownloadCancel(String.valueOf(itemId));
                }
            }
        }
    }

    /**
     * Returns the default display as Rect(0, 0, width, height), for example Rect(0, 0, 1080, 1920)
     * on a 1080 by 1920 screen.
     */
    private Rect getDeviceResolution(Context context) {
        Display disp = ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        disp.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return new Rect(0, 0, width, height);
    }

    /**
     * Returns null for a null or empty input. Example: "dir/sub/pack.zip?v=2" loses "?v=2" and
     * then keeps the text after the last slash, giving "pack.zip".
     */
    public static String getFileNameFromContentUrl(String itemUrl) {
        String fileName = null;
        if (!TextUtils.isEmpty(itemUrl)) {
            // The query string is removed first, so a slash inside the query cannot affect the
            // name.
            int end = itemUrl.lastIndexOf("?");
            if (end >= 0) {
                itemUrl = itemUrl.substring(0, end);
            }
            // With no slash, lastIndexOf returns -1 and substring(0) returns the whole string.
            int start = itemUrl.lastIndexOf("/");
            fileName = itemUrl.substring(start + 1);
        }
        return fileName;
    }

    /**
     * Downloads and saves the panel image for one item. It does nothing when panelUrl is null, and
     * its temp-file handling matches onDownloadPackageResponse.
     */
    public static void installPackagePanel(ItemList item) {
        String panelUrl = item.panelurl;

        String itemID = String.valueOf(item.itemid);
        File downloadTmpFile = null;
        if (panelUrl != null) {
            try {
                downloadTmpFile = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()), String.valueOf(itemID.hashCode()));
                File downloadPackageFile = FileDownloadManager.getInstance().downloadSync(panelUrl, downloadTmpFile, null);
                StickerHelper.savePackagePanelImage(CommonApplication.getContext(), itemID, downloadPackageFile);
            } catch (IOException | InterruptedException e) {
                ShopLog.e(e, TAG);
            } finally {
                if (downloadTmpFile != null && downloadTmpFile.exists()) {
                    if (!downloadTmpFile.delete()) {
                        ShopLog.d("tmpdownfile delete fail", TAG);
                    }
                }
            }
        }
    }

    /**
     * True only if the contents_list row for this id and version has a non-empty file_path that
     * exists on disk. A row whose file has been deleted counts as not downloaded.
     */
    public boolean isDownloadedFile(String itemID, String itemVersion) {
        Cursor mCursor = null;
        boolean isAvailable = false;

        // Empty or null arguments throw instead of returning false. The by-file-name path only
        // calls this after filling both values from a 200 response.
        if(TextUtils.isEmpty(itemID)) {
            throw new IllegalArgumentException("itemId is empty");
        }
        if(TextUtils.isEmpty(itemVersion)) {
            throw new IllegalArgumentException("version is empty");
        }

        String[] whereArgs = {
                itemID,
                itemVersion
        };
        String[] projection = {
                "file_path",
        };

        // Matches both item_id and local_version. A null cursor leaves the result false.
        mCursor = new ShopProvider(context).query("contents_list", projection, "item_id=? AND local_version=? ", whereArgs, null);

        if (mCursor != null) {
            ShopLog.e("Cursor is not null", TAG);
            ShopLog.e("Cursor count" + mCursor.getCount(), TAG);
            // Only the first matching row is checked, so duplicate rows for the same id and
            // version do not change the result.
            if (mCursor.moveToFirst()) {
                String filePath = mCursor.getString(mCursor.getColumnIndex("file_path"));
                ShopLog.e("file path : " + filePath, TAG);
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    isAvailable = true;
                }
            }
            // The cursor is closed whenever it is non-null, whether or not a row matched.
            mCursor.close();
        }
        return isAvailable;
    }
}
