/*
 * Shows up to three recommended sticker packs that are not yet installed, each with its name,
 * price and animated image. The list is a snapshot taken from RecommendStickerManager when the
 * adapter is built and again on every notifyDataSetChanged. getView inflates an item view or
 * reuses one, keeping a ViewHolder and the sticker's app ID as view tags. When a reused view
 * already carries the same app ID, it is returned as it is. A click reads the app ID back from the
 * tag and passes it to the logging and package-launch helpers.
 */
package com.android.incallui.agif.recommendsticker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.recommendsticker.model.CurrencyFormat;
import com.android.incallui.agif.recommendsticker.model.RecommendSticker;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.VoiceCallAppLogging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AgifRecommendImageAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "AgifRecommendImageAdapter";

    /**
     * Upper bound on how many uninstalled stickers the snapshot keeps.
     */
    protected final int AGIF_RECOMMEND_COUNT = 3;
    private Context mContext;

    /**
     * Snapshot of the manager's list; null when the manager returns null, in which case getCount
     * reports 0.
     */
    private List<RecommendSticker> mRecommendList;

    /**
     * Resource ID of the theme's selectableItemBackground, or 0 if the theme does not define it;
     * each bound item uses it as its foreground drawable.
     */
    protected int mBackgroundResource;

    public AgifRecommendImageAdapter(Context context) {
        mContext = context;
        mRecommendList = cloneRecommendStickerList();
        TypedArray typedArray = mContext
                .obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
        mBackgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();

    }

    /**
     * Walks the manager's list in order, skips installed stickers without counting them, and
     * copies the rest into a new CopyOnWriteArrayList until three have been taken. For example, [A
     * installed, B, C, D installed, E, F] yields [B, C, E]. The result has fewer entries when
     * fewer stickers are uninstalled.
     */
    private List<RecommendSticker> cloneRecommendStickerList() {
        List<RecommendSticker> originalList =
                RecommendStickerManager.getInstance().getRecommendStickerList();
        if (originalList == null) {
            return null;
        }
        List<RecommendSticker> clonedList = new CopyOnWriteArrayList<RecommendSticker>();
        int count = 0;
        for (RecommendSticker item : originalList) {
            if (!item.isInstalled()) {
                clonedList.add(item);
                count++;
            }
            // The count is checked after adding, so the loop ends right after the third copy.
            if (count == AGIF_RECOMMEND_COUNT) {
                break;
            }
        }
        return clonedList;
    }

    /**
     * Parses the price string as a double, so a non-numeric price throws NumberFormatException,
     * then formats it with a CurrencyFormat built from the sticker. getView calls this only after
     * ruling out empty and exact zero prices.
     */
    private String getPriceWithCurrencyUnit(RecommendSticker sticker) {
        if (sticker == null) {
            return null;
        }
        String price = sticker.getPrice();
        CurrencyFormat f = new CurrencyFormat(sticker);
        return f.format(Double.parseDouble(price));
    }

    @Override
    public int getCount() {
        return (mRecommendList == null) ? 0 : mRecommendList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        RecommendSticker sticker = null;
        // A position past the end of the snapshot leaves sticker null, and the view is then shown
        // as an invisible placeholder.
        if (mRecommendList.size() > position) {
            sticker = mRecommendList.get(position);
        }
        // Inflates a new view when none is offered for reuse or the offered view has no holder
        // tag.
        if (convertView == null || convertView.getTag(R.id.tag_agif_viewholder) == null) {
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.agif_recommend_item, null);

            viewHolder.contentImage =
                    (ImageView) convertView.findViewById(R.id.agif_recommend_item_image);
            viewHolder.contentTitle =
                    (TextView) convertView.findViewById(R.id.agif_recommend_item_name);
            viewHolder.contentPrice =
                    (TextView) convertView.findViewById(R.id.agif_recommend_item_price);

            convertView.setTag(R.id.tag_agif_viewholder, viewHolder);
        } else if (sticker != null && convertView.getTag(R.id.tag_agif_data) != null
                && convertView.getTag(R.id.tag_agif_data).toString()
                        .equals(sticker.getAppID())) {
            // The reused view already shows this sticker, identified by its app ID tag, so it is
            // returned without rebinding and without changing its visibility.
            return convertView;
        } else {
            // Otherwise the holder of the reused view is rebound to the sticker for this position.
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_agif_viewholder);
            if (viewHolder == null) {
                Log.d(TAG, "The viewHolder is null");
                return convertView;
            }
        }

        Log.d(TAG, "getView = " + position);
        if (sticker != null) {
            Log.d(TAG, "Title [" + sticker.getProductName() + "] - price : " + sticker.getPrice()
                    + ",  contentUri = " + sticker.getContentUri());
            viewHolder.contentTitle.setText(sticker.getProductName());
            // Installed stickers show the downloaded label. An empty price shows blank text. Only
            // the exact strings "0.00" and "0.0" show the free label. Any other value, including
            // "0", goes to the currency formatter, where "0" parses as 0.0.
            if (sticker.isInstalled()) {
                viewHolder.contentPrice.setText(R.string.agif_pickers_downloaded);
            } else {
                if (TextUtils.isEmpty(sticker.getPrice())) {
                    viewHolder.contentPrice.setText("");
                } else if (sticker.getPrice().equals("0.00") || sticker.getPrice().equals("0.0")) {
                    viewHolder.contentPrice.setText(R.string.agif_pickers_recommend_item_price_free);
                } else {
                    String priceWithCurrencyUnit = getPriceWithCurrencyUnit(sticker);
                    viewHolder.contentPrice.setText(priceWithCurrencyUnit);
                }
            }
            String imgURL = sticker.getStickerAnimatedImgURL();
            // Glide loads the animated image URL as a GIF into the item's image view.
            Glide.with(mContext).asGif().load(imgURL).into(viewHolder.contentImage);

            convertView.setForeground(mContext.getDrawable(mBackgroundResource));
            // The same app ID tag drives the reuse shortcut above and the lookup in onClick.
            convertView.setTag(R.id.tag_agif_data, sticker.getAppID());
            convertView.setContentDescription(sticker.getAppID());
            convertView.setOnClickListener(this);
            convertView.setFocusable(true);
        }

        // INVISIBLE rather than GONE, so an empty position still takes up its slot.
        convertView.setVisibility(sticker != null ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is refreshed before the super call, so observers that re-query the adapter
        // read the new list.
        mRecommendList = cloneRecommendStickerList();
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick : " + v);
        // Only views bound to a sticker carry the data tag; an empty app ID is ignored.
        if (v.getTag(R.id.tag_agif_data) != null) {
            String selectedAppID = v.getTag(R.id.tag_agif_data).toString();
            Log.d(TAG, "onClick : getTag = " + selectedAppID);
            if (!TextUtils.isEmpty(selectedAppID)) {
                VoiceCallAppLogging.agifScreen_selectAgifPack(selectedAppID);
                PackageHelpers.launchGalaxyAppsSotreToPackage(selectedAppID);
            }
        }
    }

    /**
     * Caches the child views of an item so a reused view is not searched again.
     */
    private static class ViewHolder {
        ImageView contentImage;
        TextView contentTitle;
        TextView contentPrice;
    }

}
