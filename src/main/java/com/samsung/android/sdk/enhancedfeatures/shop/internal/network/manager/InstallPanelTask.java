/*
 * Stores one content type's item list on its own single-thread executor. The work queues a removal
 * of uninstalled items, then one save operation per listed item, fetching each item's panel image
 * along the way, and finally applies the batch through ShopProvider and stamps the polling time in
 * CommonPref. onPostExecute removes the content type from ShopAgentManager.itemListContentTypeMap
 * and reports the Boolean result to the listener; onCancelled reports error 70000.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ItemListDownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.DownloadItemDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.AsyncWorker;
import com.samsung.android.sdk.ssf.shop.io.ItemList;
import com.samsung.android.sdk.ssf.shop.io.ItemListEntry;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Stores the shop's item list of one content type: forgets items that were listed but never
 * installed, saves each listed item, fetches its panel image, and records the polling time. The
 * listener hears onSuccess, or onError once the work fails or is cancelled.
 */
public class InstallPanelTask extends AsyncWorker<Void, Integer, Boolean> {
    private static final String TAG = InstallPanelTask.class.getSimpleName();

    private final ItemListEntry mItemListEntry;
    private final Context mContext;
    private final ItemListDownloadListener mListener;
    private final String mContentType;

    public InstallPanelTask(ItemListEntry itemListEntry, Context context, ItemListDownloadListener listener,
            String contentType) {
        super(Executors.newSingleThreadExecutor());
        mItemListEntry = itemListEntry;
        mContext = context;
        mListener = listener;
        mContentType = contentType;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ArrayList<CustomCPO> operations = new ArrayList<>();
        // The removal is queued first, ahead of every save operation in the batch.
        operations.add(DownloadItemDBHelper.removeUninstalledItem());
        if (mItemListEntry.items != null) {
            for (ItemList item : mItemListEntry.items) {
                // A cancel between items returns before the batch is applied, so no row from this
                // list is written, though panel images already saved stay.
                if (isCancelled()) {
                    return false;
                }
                try {
                    operations.add(DownloadItemDBHelper.saveItemList(item));
                } catch (JSONException e) {
                    ShopLog.e(e, TAG);
                    // One item that fails to serialize aborts the whole list, and the false result
                    // becomes error 70000 in onPostExecute.
                    return false;
                }
                savePanel(item);
            }
        }
        // Reached only after every item was queued; a null item list still removes uninstalled
        // items and updates the polling time.
        new ShopProvider(mContext).applyBatch(operations);
        CommonPref.putLong(CommonPref.PREF_SHOP_LATEST_POLLING_TIME, System.currentTimeMillis());
        return true;
    }

    private void savePanel(ItemList item) {
        if (item.panelurl == null) {
            return;
        }
        String itemId = String.valueOf(item.itemid);
        // The temp file is named after the hash of the item id, e.g. item 12 hashes "12" to
        // "1569"; the finally block deletes it whether or not the fetch worked.
        File download = new File(FileDownloadManager.getTempDownloadDirectory(mContext), String.valueOf(itemId.hashCode()));
        try {
            // A failed fetch or panel save is only logged; the item's row is still queued and the
            // task can still succeed.
            File panelFile = FileDownloadManager.getInstance().downloadSync(item.panelurl, download, null);
            StickerHelper.savePackagePanelImage(mContext, itemId, panelFile);
        } catch (IOException | InterruptedException e) {
            ShopLog.e(e, TAG);
        } finally {
            if (download.exists() && !download.delete()) {
                ShopLog.d("tmpdownfile delete fail", TAG);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ShopAgentManager.itemListContentTypeMap.remove(mContentType);
        if (Boolean.TRUE.equals(result)) {
            mListener.onSuccess();
        } else {
            mListener.onError(70000, "Item list not saved");
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task reports through onError with the same code as a failed one, told apart
        // only by the message text.
        mListener.onError(70000, "Cancelled");
    }
}
