/*
 * Process-wide registry of install workers, keyed by the item type value joined with the item id,
 * so each item has at most one managed worker. Workers add themselves in onPreExecute through
 * manage and leave through unmanage on success or cancellation. A failed worker stays registered
 * until the next manage call for the same item replaces it. Registered OnInstallWorkerChanged
 * listeners hear additions, removals and extra notifications.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker;

import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.AsyncWorker;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstallWorkerManager {
	private static final String TAG = InstallWorkerManager.class.getSimpleName();
	
	private static InstallWorkerManager sInstance;
	private HashMap<String, InstallAsyncWorker> mWorkerMapper;
	private List<OnInstallWorkerChanged> mListenerList;

	private InstallWorkerManager() {
		mWorkerMapper = new HashMap<String, InstallAsyncWorker>();
		mListenerList = new ArrayList<OnInstallWorkerChanged>();
	}

	public static synchronized InstallWorkerManager getInstance() {
		if (sInstance == null) {
			sInstance = new InstallWorkerManager();
		}

		return sInstance;
	}
	
	public interface OnInstallWorkerChanged {
		void onExtraNotify(InstallAsyncWorker worker);
		void onAddedManagedInstallWorker(InstallAsyncWorker worker);
		void onRemovedManagedInstallWorker(InstallAsyncWorker worker);
	}

	public InstallAsyncWorker getManagedWorker(ItemType itemType, String itemId) {
		// Key combines the item type value and the item id
		String key = itemType != null ? itemType.getValue() + itemId : null;
		return mWorkerMapper.get(key);
	}
	
	public int getManagedWorkerListSize() {
		return mWorkerMapper != null ? mWorkerMapper.size() : 0;
	}
	
	public void manage(InstallAsyncWorker worker) {
		if(null != worker && null != worker.getItemType()) {
			// A finished worker is only logged and never stored.
			if (worker != null && (worker.getStatus() == AsyncWorker.Status.FINISHED)) {
				ShopLog.d("InstallAsyncWorker status(" + worker.getStatus() + ") is invalid.", TAG);
			} else {
				// update worker mapper
				String key = worker.getItemType().getValue() +  worker.getItemId();
				InstallAsyncWorker managedWorker = mWorkerMapper.get(key);

				if (managedWorker == null) {
					mWorkerMapper.put(key,  worker);
				} else {
					if (managedWorker.getInstallStatus() == InstallAsyncWorker.STATUS_INSTALL_FAIL) {
						// Error status for previous worker 
						mWorkerMapper.remove(key);
						mWorkerMapper.put(key,  worker);
					} else {
						// An existing worker that has not failed wins. The new worker is not
						// stored, and listeners are told about the existing one instead.
						worker = mWorkerMapper.get(key); // Pick one worker
					}
				}

				for (OnInstallWorkerChanged li : mListenerList) {
					li.onAddedManagedInstallWorker(worker);
				}
			}
		}
	}
	
	public void notifyExtra(InstallAsyncWorker worker) {
		for (OnInstallWorkerChanged li : mListenerList) {
			li.onExtraNotify(worker);
		}
	}

	public void stopWorkerAll() {
		AsyncWorker<?,?,?> todo = null;
		List<String> itemTypeIdList = new ArrayList<String>();
		
		if(null != mWorkerMapper) {
			for(InstallAsyncWorker iWorker : mWorkerMapper.values()) {
				// Keys are copied into a separate list first, so removing entries does not change
				// the map while its values are iterated. Workers that have not finished are
				// cancelled with interruption allowed.
				itemTypeIdList.add(iWorker.getItemType().getValue() + iWorker.getItemId());
			}
			
			for(String itemTypeId : itemTypeIdList) {
				todo = mWorkerMapper.remove(itemTypeId);
				if (null != todo && todo.getStatus() != AsyncWorker.Status.FINISHED) {
					todo.cancel(true);
				}
			}
		}
	}
	
	/**
	 * Removes by the same composite key. Removing an absent key changes nothing, but listeners are
	 * still notified.
	 */
	public void unmanage(InstallAsyncWorker worker) {
		String key = worker.getItemType().getValue() + worker.getItemId();
		mWorkerMapper.remove(key);
		
		for (OnInstallWorkerChanged li : mListenerList) {
			li.onRemovedManagedInstallWorker(worker);
		}
	}
}
