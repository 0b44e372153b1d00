/*
 * Downloads one file item to a temporary file and installs it through FileHelper, as the two hooks
 * that InstallAsyncWorker.doInBackground calls in order. The item counts as wanted only while
 * ShopAgentManager.downloadItemMap holds its id. onDownloading checks that map before and after
 * the blocking download, and onInstalling removes the id when it ends. Progress reaches the worker
 * through the static F_HANDLER, which unwraps the DownloadWorker carried in each message and calls
 * publishProgress.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.FileHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.FileDownloadManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.ShopAgentManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;

public class FileInstallWorker extends InstallAsyncWorker<Void, File[]> {
	private static final String TAG = FileInstallWorker.class.getSimpleName();

	private String mDownloadUrl;
	private String mContentType;
	private String mFileType;
	private String mItemId;
    private DownloadItemEntry mItemEntry;
	
	private String mDownloadFileName;
	
	/**
	 * Wraps the worker so the static F_HANDLER can reach it. It is passed to downloadSync, and
	 * F_HANDLER casts message.obj back to this type.
	 */
	private static class DownloadWorker {
		FileInstallWorker fileInstallWorker;
		
		public DownloadWorker(FileInstallWorker fileInstallWorker) {
			this.fileInstallWorker = fileInstallWorker;
		}
	}
	
    /**
     * Static, so one handler serves every file worker. Built with the no-argument Handler
     * constructor, it uses the looper of the thread that initializes this class. Only
     * STATUS_DOWNLOADING messages are handled, with arg1 taken as the progress value.
     */
    private static final Handler F_HANDLER = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
            case STATUS_DOWNLOADING:
            	DownloadWorker downloadWorker = (DownloadWorker) message.obj;
                int progress = message.arg1;
                downloadWorker.fileInstallWorker.publishProgress(progress);
                break;
            default:
                break;
            }
        };
    };
	
	public FileInstallWorker(ItemType itemType, String contentType, String fileType, String itemId, 
			String downloadUrl, DownloadItemEntry itemEntry, DownloadListener listener) {
		super(itemType, itemId, listener);
		this.mContentType = contentType;
		this.mFileType = fileType;
		this.mItemId = itemId;
		this.mDownloadUrl = downloadUrl;
        // Needs mDownloadUrl and mFileType assigned first, since getFileNameFromUrl reads both;
        // the result is later handed to FileHelper.installPackage.
        this.mDownloadFileName = getFileNameFromUrl();
        this.mItemEntry = itemEntry;
	}

	/**
	 * Cuts the download url right after the file extension (or keeps the whole url when it has none) and keeps the part
	 * from the last '/' on (the '/' included).
	 * */
	private String getFileNameFromUrl() {
		// For url a/b/c.zip?k=v and file type zip, indexOf(".zip") is 5 and endPosition is 5 + 3 +
		// 1 = 9. The cut gives a/b/c.zip, and the last '/' at index 3 leaves /c.zip. If there is
		// no '/', Math.max keeps the whole cut string. A null url gives null.
		String downloadFileName = null;
		
		if(null != mDownloadUrl) {
			int extPosition = mDownloadUrl.indexOf("." + mFileType);
			int endPosition = extPosition < 0 ? mDownloadUrl.length() : extPosition + mFileType.length() + 1; // a file-type + 1(. file-type)
			String tempFileName = mDownloadUrl.substring(0, endPosition);
			downloadFileName = tempFileName.substring(Math.max(0, tempFileName.lastIndexOf("/")), endPosition);
		}
		
		return downloadFileName;
	}
	
    @Override
    protected File[] onDownloading(Void... params)
            throws InstallException, InterruptedException {
    	super.onDownloading(params);
    	
    	File[] resultFiles = null;
    	File tmpFile = null;    	
    	    	
    	// A missing id means the download was cancelled before it began. Setting STATUS_CANCELLED
    	// makes doInBackground skip onInstalling, and null is returned.
    	if(!ShopAgentManager.downloadItemMap.containsKey(mItemId)) {
    		mInstallStatus = STATUS_CANCELLED;
    		ShopLog.e("onDownloading.. STATUS_CANCELLED. Hence return", TAG);
    	} else {
			try {
				File cacheFile = FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext());
				// The name is the url's hashCode, so the same url maps to the same temp file. A
				// leftover file from an earlier attempt is deleted first; a failed delete is only
				// logged.
				File outFile = new File(cacheFile, String.valueOf(mDownloadUrl.hashCode()));

				boolean hasTmpExists = false;
	            if(outFile.exists()) {
					if(!outFile.delete()) {
	    				ShopLog.d("tmpFile delete fail", TAG);
	    			}
					hasTmpExists = true;
	            }

				tmpFile = outFile;
				ShopLog.d("download_file, onDownloading, 2.[delete exist?: " + hasTmpExists + "], tmpFile : " + tmpFile.getPath(), TAG);
				DownloadWorker downloadWorker = new DownloadWorker(this);
				// Blocks this background thread until the transfer ends, sending progress messages
				// to F_HANDLER with downloadWorker attached.
				FileDownloadManager.getInstance().downloadSync(F_HANDLER, mDownloadUrl, outFile, downloadWorker);

				ShopLog.d("download size :" + outFile.length(), TAG);

				// Exit immediately when download cancelled.
            	if(!ShopAgentManager.downloadItemMap.containsKey(mItemId)) {
            		// The id may have been removed while downloadSync ran. In that case the
            		// downloaded file is discarded, the worker is marked cancelled, and null is
            		// returned.
            		if(null != tmpFile && tmpFile.exists()) {
            			tmpFile.delete();
            		}
            		mInstallStatus = STATUS_CANCELLED;
            		ShopLog.e("STATUS_CANCELLED. Hence return", TAG);
            	} else {
					resultFiles = new File[1];
					// DELETE THIS FILE after copy
					resultFiles[0] = tmpFile;
            	}
            	
				return resultFiles;
			} catch (IOException e) {
				// Both failure paths delete the temp file. An IOException is wrapped in
				// InstallException and an interrupt is rethrown as is; doInBackground turns either
				// one into a false result.
				ShopLog.e(e, TAG);
				if(null != tmpFile && tmpFile.exists()) {
					tmpFile.delete();
				}
				throw InstallAsyncWorker.InstallException.buildInstallException(e);
			} catch (InterruptedException e) {
				ShopLog.e(e.getMessage(), TAG);
				if(null != tmpFile && tmpFile.exists()) {
					tmpFile.delete();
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
    	// Index 0 exists here. doInBackground calls onInstalling only when the worker is not
    	// marked cancelled, and on that path onDownloading returned its one-element array.
    	File downloadFile = unzipfiles[0];

    	boolean needUninstall = false;
		boolean isInstalled = false;

		Cursor existedItemCursor = null;
		try {
			existedItemCursor = new ShopProvider(context)
					.query("contents_list", new String[] {"install", "local_version"}, "item_id=?", new String[] {mItemId}, null);
			if(null != existedItemCursor) {
				if(existedItemCursor.moveToFirst()) {
					int installFlag = existedItemCursor.getInt(existedItemCursor.getColumnIndex("install"));
					int localVersion = existedItemCursor.getInt(existedItemCursor.getColumnIndex("local_version"));
					// Example: install 1, local_version 3 and entry version 4 uninstall the old
					// package before installing. A local_version of 4, or an install flag of 0,
					// goes straight to installPackage.
					if (installFlag > 0 && mItemEntry.item.version > localVersion) {
						needUninstall = true;
					}
				}
				existedItemCursor.close();
			}

			if(needUninstall) {
				FileHelper.uninstallPackage(context, mContentType, mItemId, null);
			}

			FileHelper.installPackage(context, mContentType, mFileType, mDownloadFileName, getItemId(),
					downloadFile, mItemEntry.item.expirytime, mItemEntry.item.version);

			isInstalled = true;
		} catch (IOException e) {
			ShopLog.e(e, TAG);
			throw InstallException.buildInstallException(e);
		} finally {
			if (null != downloadFile && downloadFile.exists()) {
				ShopLog.d("download_file delete temp file (result/filePath) : " + downloadFile.delete() + "/" + downloadFile.getPath(), TAG);
			}
			if(ShopAgentManager.downloadItemMap.containsKey(mItemId)) {
				ShopAgentManager.downloadItemMap.remove(mItemId);
			}
		}
    	
    	return isInstalled;
    }

}
