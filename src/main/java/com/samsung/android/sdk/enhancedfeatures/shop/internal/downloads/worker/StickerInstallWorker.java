/*
 * Downloads a sticker package to a temporary file and installs it through StickerHelper, as the
 * hooks InstallAsyncWorker.doInBackground calls in order. The item counts as cancelled whenever
 * its id is missing from ShopAgentManager.downloadItemMap. That map is checked before and after
 * the blocking download, and onInstalling removes the id once it finishes. Progress arrives on the
 * static S_HANDLER, which reaches this worker through the DownloadWorker in each message and
 * publishes the value. Installation also passes the item's children, and the cursor is closed in
 * the finally block.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.FileDownloadManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.ShopAgentManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;

public class StickerInstallWorker extends InstallAsyncWorker<Void, File[]> {
	private static final String TAG = StickerInstallWorker.class.getSimpleName();
	
	private String mDownloadUrl;
	private String mItemId;
    private DownloadItemEntry mItemEntry;
	
	/**
	 * Carries the worker in message.obj so the static S_HANDLER can call publishProgress on it.
	 */
	private static class DownloadWorker {
		StickerInstallWorker stickerInstallWorker;
		
		public DownloadWorker(StickerInstallWorker stickerInstallWorker) {
			this.stickerInstallWorker = stickerInstallWorker;
		}
	}
	
    /**
     * One handler for all sticker workers, on the looper of the thread that initializes this
     * class. Only STATUS_DOWNLOADING messages are handled, with arg1 as the progress.
     */
    private static final Handler S_HANDLER = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
            case STATUS_DOWNLOADING:
            	DownloadWorker downloadWorker = (DownloadWorker) message.obj;
                int progress = message.arg1;
                downloadWorker.stickerInstallWorker.publishProgress(progress);
                break;
            default:
                break;
            }
        };
    };
	
	public StickerInstallWorker(ItemType itemType, String itemId, String downloadUrl, DownloadItemEntry itemEntry, DownloadListener listener) {
		super(itemType, String.valueOf(itemId), listener);
		this.mItemId = itemId;
		this.mDownloadUrl = downloadUrl;
		this.mItemEntry = itemEntry;
	}

    @Override
    protected File[] onDownloading(Void... params)
            throws InstallException, InterruptedException {
    	super.onDownloading(params);

    	File[] resultFiles = null;
    	File tmpPackageZipFile = null;

    	// A missing id means the download was cancelled before it began. The STATUS_CANCELLED set
    	// here makes doInBackground return false without installing.
    	if(!ShopAgentManager.downloadItemMap.containsKey(mItemId)) {
    		mInstallStatus = STATUS_CANCELLED;
    		ShopLog.e("onDownloading.. STATUS_CANCELLED. Hence return", TAG);
    	} else {
    		try {
                File cacheFile = FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext());
				// Named after the url's hashCode, so repeated downloads of one url reuse the same
				// name. A leftover file is deleted first; a failed delete is only logged.
				File outFile = new File(cacheFile, String.valueOf(mDownloadUrl.hashCode()));
				
				boolean hasTmpExists = false;
	            if(outFile.exists()) {
					if(!outFile.delete()) {
	    				ShopLog.d("tmpPackageZipfile delete fail", TAG);
	    			}
					hasTmpExists = true;
	            }

				tmpPackageZipFile = outFile;
				ShopLog.d("download_anicon, onDownloading, 2.[delete exist?: " + hasTmpExists + "], tmpPackageZipFile : " + tmpPackageZipFile.getPath(), TAG);
				DownloadWorker downloadWorker = new DownloadWorker(this);
				// Blocks until the transfer ends, sending progress messages to S_HANDLER with
				// downloadWorker attached.
				FileDownloadManager.getInstance().downloadSync(S_HANDLER, mDownloadUrl, tmpPackageZipFile, downloadWorker);

				ShopLog.d("download size :" + outFile.length(), TAG);

				// Exit immediately when download cancelled.
    			if(!ShopAgentManager.downloadItemMap.containsKey(mItemId)) {
    				// The id may have been removed during the download. Then the file is
    				// discarded, the worker is marked cancelled, and null is returned.
    				if(null != tmpPackageZipFile && tmpPackageZipFile.exists()) {
						tmpPackageZipFile.delete();
					}
    				mInstallStatus = STATUS_CANCELLED;
    				ShopLog.e("STATUS_CANCELLED. Hence return", TAG);
    			} else {
    				// onInstalling takes index 0 from this one-element array and deletes that file
    				// when it ends.
    				resultFiles = new File[1];
    				// DELETE THIS FILE after copy
    				resultFiles[0] = tmpPackageZipFile;
    			}
    			
                return resultFiles;
            } catch (IOException e) {
            	// On either failure the temp file is removed. An IOException is wrapped and an
            	// interrupt is rethrown, and both end doInBackground with false.
            	ShopLog.e(e, TAG);
            	if(null != tmpPackageZipFile && tmpPackageZipFile.exists()) {
					tmpPackageZipFile.delete();
				}
                throw InstallAsyncWorker.InstallException.buildInstallException(e);
            } catch (InterruptedException e) {
                ShopLog.e(e.getMessage(), TAG);
                if(null != tmpPackageZipFile && tmpPackageZipFile.exists()) {
					tmpPackageZipFile.delete();
				}
                throw e;
            }
    	}
    	return resultFiles;
    }
    
    @Override
    protected Boolean onInstalling(File[] unzipfiles, Void... params)
            throws InstallException {
    	super.onInstalling(unzipfiles, params);
    	
    	if(null == mItemEntry) {
            return Boolean.FALSE;
        }

    	Context context = CommonApplication.getContext();
    	// Index 0 exists here. onInstalling runs only when the worker is not cancelled, and on
    	// that path onDownloading returned its one-element array.
    	File downloadFile = unzipfiles[0];

		boolean needUninstall = false;
		boolean isInstalled = false;

		Cursor existedItemCursor = null;
		try {
			// A null projection reads all columns. moveToNext on the fresh cursor moves to its
			// first row, so only that row is examined.
			existedItemCursor = new ShopProvider(context)
					.query("contents_list", null, "item_id=?", new String[]{mItemId}, null);

			if (null != existedItemCursor) {
				if(existedItemCursor.moveToNext()) {
					int installFlag = existedItemCursor.getInt(existedItemCursor.getColumnIndex("install"));
					int localVersion = existedItemCursor.getInt(existedItemCursor.getColumnIndex("local_version"));
					// Example: install 1, local_version 2 and entry version 3 trigger the
					// uninstall. Equal versions, or an install flag of 0, go straight to
					// installPackage.
					if (installFlag > 0 && mItemEntry.item.version > localVersion) {
						needUninstall = true;
					}
				}
			}

			// Installed with an older version: uninstall before installing the new one
			if (needUninstall) {
				StickerHelper.uninstallPackage(context, mItemId, null);
			}

			StickerHelper.installPackage(context, getItemId(), downloadFile, mItemEntry.item.children,
					mItemEntry.item.expirytime, mItemEntry.item.version);
			isInstalled = true;
		} catch (IOException e) {
			ShopLog.e(e, TAG);
			throw InstallException.buildInstallException(e);
		} finally {
			// Runs whether installing succeeded or threw. The temp file is deleted, the id leaves
			// downloadItemMap, and the cursor is closed.
			if (null != downloadFile && downloadFile.exists()) {
				ShopLog.d("download_sticker delete temp file (result/filePath) : " + downloadFile.delete() + "/" + downloadFile.getPath(), TAG);
			}
			if(ShopAgentManager.downloadItemMap.containsKey(mItemId)) {
				ShopAgentManager.downloadItemMap.remove(mItemId);
			}
			if(null != existedItemCursor) {
				existedItemCursor.close();
			}
		}

		return isInstalled;
    }

}
