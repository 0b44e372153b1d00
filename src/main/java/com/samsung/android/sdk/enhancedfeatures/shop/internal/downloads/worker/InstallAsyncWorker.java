/*
 * Base class for item installers. doInBackground runs the subclass hook onDownloading and then
 * onInstalling, and the result decides the final status reported to the DownloadListener. A worker
 * moves from STATUS_WAIT to STATUS_DOWNLOADING and STATUS_INSTALLING on the background thread,
 * with each change posted through the static sHandler. It then ends as STATUS_INSTALLED,
 * STATUS_INSTALL_FAIL or STATUS_CANCELLED in onPostExecute or onCancelled. onPreExecute registers
 * the worker with InstallWorkerManager. Success and cancellation unregister it, while failure
 * leaves it registered and calls notifyExtra.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker;

import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.ShopAgentManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.AsyncWorker;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sticker/File Install Worker could use this generic class.
 * onDownloading fetches the item, onInstalling installs the downloaded result.
 */
public class InstallAsyncWorker<Params, DownloadResult> extends AsyncWorker<Params, Integer, Boolean> {
    private static final String TAG = InstallAsyncWorker.class.getSimpleName();

    /**
     * A single-thread executor shared by every worker, so tasks submitted to it run one after
     * another.
     */
    private static final ExecutorService EXCUTERSERVICE = Executors.newSingleThreadExecutor();
	
	private ItemType mItemType;
	private String mItemId;
	
	// Install status values
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_INSTALLING = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_INSTALLED = 4;
    public static final int STATUS_INSTALL_FAIL = 5;
	
	/**
	 * Held per worker, so each worker keeps its own status. The constructor sets it to
	 * STATUS_WAIT.
	 */
	protected volatile int mInstallStatus = STATUS_WAIT;
	
	/**
	 * Built at class initialization with the default Handler constructor, so it posts to the
	 * initializing thread's looper. Each message carries the worker itself as its object.
	 */
	private static InternalHandler sHandler = new InternalHandler();
	
	private DownloadListener listener;
	
    private static class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InstallAsyncWorker data = (InstallAsyncWorker) msg.obj;
            switch (msg.what) {
            case STATUS_DOWNLOADING:
            	data.notifyToHandlerList(STATUS_DOWNLOADING);
                break;
            case STATUS_INSTALLING:
            	data.notifyToHandlerList(STATUS_INSTALLING);
                break;
            default:
                // Ignore
                break;
            }
        }
    }
    
    /**
     * Reports a status code to the listener together with this worker's item id.
     */
    private void notifyToHandlerList(int status) {
    	listener.updateStatus(mItemId, status);
    }
	
	public InstallAsyncWorker(ItemType itemType, String itemId, DownloadListener listener) {
		super(EXCUTERSERVICE);
		mInstallStatus = STATUS_WAIT;
		this.listener = listener;
		this.mProgress = 0;
		this.mItemType = itemType;
		this.mItemId = itemId;
	}
	
	/**
	 * Default hooks that return null and false. Subclasses override both and may set
	 * STATUS_CANCELLED inside onDownloading to stop before installing.
	 */
	protected DownloadResult onDownloading(Params... params) throws InstallException, InterruptedException {
		return null;
	}
	
	protected Boolean onInstalling(DownloadResult downloadResult, Params... params) throws InstallException {
		return false;
	}
	
    @Override
    protected Boolean doInBackground(Params... params) {
    	boolean succeeded = false;
        try {
        	ShopLog.d("InstallAsyncWorker.onDownloading()", TAG);
        	mInstallStatus = STATUS_DOWNLOADING;
        	// This runs on the worker thread, so the listener is notified by posting to sHandler
        	// instead of calling it directly.
        	sHandler.obtainMessage(STATUS_DOWNLOADING, InstallAsyncWorker.this).sendToTarget();
        	DownloadResult downloadResult = onDownloading(params);
        	ShopLog.d("InstallAsyncWorker.onInstalling()", TAG);
        	// A subclass that found its item cancelled during the download ends the task with
        	// false. onPostExecute then sees STATUS_CANCELLED and reports nothing more.
        	if(mInstallStatus == STATUS_CANCELLED) {
        		return succeeded;
        	}
			mInstallStatus = STATUS_INSTALLING;
			sHandler.obtainMessage(STATUS_INSTALLING, InstallAsyncWorker.this).sendToTarget();
        	return onInstalling(downloadResult, params);
        	
        } catch (InterruptedException e) {
            ShopLog.e(e, TAG);
        } catch (InstallException e) {
            ShopLog.e(e, TAG);
        } catch (Exception e) {
            ShopLog.e(e, TAG);
        }
		return succeeded;
    }
    
    public int getInstallStatus() {
    	return mInstallStatus;
    }
    
    public String getItemId() {
    	return mItemId;
    }
    
    public ItemType getItemType() {
    	return this.mItemType;
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    	ShopLog.d("InstallAsyncWorker.onCancelled()", TAG);
		if(ShopAgentManager.downloadItemMap.containsKey(mItemId)) {
			ShopAgentManager.downloadItemMap.remove(mItemId);
		}

        mInstallStatus = STATUS_CANCELLED;
        notifyToHandlerList(STATUS_CANCELLED);
        InstallWorkerManager.getInstance().unmanage(InstallAsyncWorker.this);
    }
     
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    	 ShopLog.d("InstallAsyncWorker.onPostExecute()", TAG);
        // On failure the worker is left registered with STATUS_INSTALL_FAIL. This lets
        // InstallWorkerManager.manage replace it when a new worker for the same item arrives.
        if(mInstallStatus == STATUS_CANCELLED) {
        	return;
        }

        if(result) {
            mInstallStatus = STATUS_INSTALLED;
            notifyToHandlerList(STATUS_INSTALLED);
            InstallWorkerManager.getInstance().unmanage(InstallAsyncWorker.this);
        } else {
            mInstallStatus = STATUS_INSTALL_FAIL;
            notifyToHandlerList(STATUS_INSTALL_FAIL);
            InstallWorkerManager.getInstance().notifyExtra(InstallAsyncWorker.this);
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ShopLog.d("InstallAsyncWorker.onPreExecute()", TAG);
        InstallWorkerManager.getInstance().manage(InstallAsyncWorker.this);
    }
    
    @Override
    protected void onProgressUpdate(Integer values) {
        super.onProgressUpdate(values);
        listener.onProgress(mItemId, values);
    }
    
    /**
     * Wraps a cause; the constructor is private, so instances come only from
     * buildInstallException.
     */
    public static class InstallException extends Exception {

        private static final long serialVersionUID = 2047656867975134146L;
		private InstallException(Throwable cause) {
            super(cause);
        }
        
        public static InstallException buildInstallException(Throwable cause){
        	return new InstallException(cause);
        }
    }
}
