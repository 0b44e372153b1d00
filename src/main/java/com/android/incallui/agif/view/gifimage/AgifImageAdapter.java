/*
 * Supplies up to six animated GIF thumbnails for a list or grid, and keeps only the entries that
 * belong to the page it was built for, either the reject page or the calling page. The constructor
 * filters the incoming list once. getView then loads each entry's URI through Glide into an
 * AgifImageView. It tags that view with its holder and its URI, so a recycled view that already
 * shows the same URI is returned untouched. A tap on the view sends that entry through
 * AgifManager.sendAgifImage.
 */
package com.android.incallui.agif.view.gifimage;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.android.incallui.R;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.model.AgifContentInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AgifImageAdapter extends BaseAdapter {

    protected static final String TAG = "AgifImageAdapter";
    protected Context mContext;
    protected List<AgifContentInfo> mAgifContentInfo;
    protected int mSize;
    /**
     * Upper bound on what getCount reports, however many entries the filtered list holds.
     */
    protected final int AGIF_CONTENT_COUNT = 6;

    protected String mCategory;

    protected boolean mIsRejectPage;

    public AgifImageAdapter(Context context, List<AgifContentInfo> contents, boolean isRejectPage) {

        mContext = context;

        mIsRejectPage = isRejectPage;

        mCategory = mIsRejectPage ? "reject" : "calling";
        // init must run after mIsRejectPage is set, because the filter reads it.
        init(contents);
    }

    static protected class ViewHolder {
        AgifImageView contentImage;
    }

    private View.OnClickListener createImageViewClickListener(final
                                                              AgifContentInfo contentInfo) {
        return new View.OnClickListener() {
            // Held per listener, and getView makes a new listener on every rebind, so the first
            // tap after a rebind is always accepted.
            long lastClickedTime = 0;
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick : " + v);

                if (contentInfo != null) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Example: with taps at 1000 ms and 1300 ms, the second is dropped; a tap at
                    // 1600 ms passes, because only accepted taps update lastClickedTime.
                    if (currentTime - lastClickedTime < 500) { // preventing the fast double tap
                        return;
                    }
                    lastClickedTime = currentTime;

                    AgifManager.getInstance().sendAgifImage(contentInfo);
                }
            }
        };
    }

    private int getContentSize(List<AgifContentInfo> contents) {

        // Takes the smaller of the list size and AGIF_CONTENT_COUNT: 3 entries give 3 and 9
        // entries give 6.
        return (contents.size() < AGIF_CONTENT_COUNT ? contents.size() : AGIF_CONTENT_COUNT);
    }

    private void init(List<AgifContentInfo> items) {

        // A null list leaves mAgifContentInfo null, which getCount reports as zero and getView
        // treats as nothing to bind.
        if (items != null) {
            // mSize is taken from the unfiltered list and here only sets the initial capacity; the
            // filtered list can end up shorter, or longer than six, and getCount caps it.
            mSize = getContentSize(items);
            mAgifContentInfo = new ArrayList<AgifContentInfo>(mSize);
            // Null entries are dropped, and only items whose isRejectContents matches the page
            // type are kept, in their original order.
            for (AgifContentInfo info : items) {
                if (mIsRejectPage) {
                    if (info != null && info.isRejectContents()) {
                        mAgifContentInfo.add(info);
                    }
                } else {
                    if (info != null && !info.isRejectContents()) {
                        mAgifContentInfo.add(info);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Example: nine matching items report 6, so positions 6 to 8 are never requested.
        return (mAgifContentInfo == null ? 0 : getContentSize(mAgifContentInfo));
    }

    @Override
    public Object getItem(int position) {
        return mAgifContentInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String uri = null;

        // With no data, the incoming convertView is returned as it is, and it may be null.
        if (mAgifContentInfo != null && mAgifContentInfo.size() > 0) {
            ViewHolder holder = null;
            AgifContentInfo info = null;
            // A position past the end leaves info null, so uri stays null and the cell is hidden
            // further down.
            if (mAgifContentInfo.size() > position) {
                info = mAgifContentInfo.get(position);
            }

            if (info != null) {
                uri = info.getContentUri().toString();
            }

            // A recycled view already tagged with this URI is returned without reloading, so Glide
            // does not restart for an unchanged cell, and its earlier listener and description
            // stay in place.
            if (convertView != null && convertView.getTag(R.id.tag_agif_viewholder) != null) {
                if (convertView.getTag(R.id.tag_agif_data) != null &&
                        uri != null && convertView.getTag(R.id.tag_agif_data).toString().equals(uri)) {
                    view = convertView;
                    return view;
                }
                holder = (ViewHolder) convertView.getTag(R.id.tag_agif_viewholder);

                if (holder == null) {
                    Log.d(TAG, "The viewHolder is null");
                    return convertView;
                }
                // The cast relies on recycled views being the AgifImageView instances created in
                // the else branch.
                holder.contentImage = (AgifImageView) convertView;
                view = convertView;
            } else {
                holder = new ViewHolder();

                holder.contentImage = new AgifImageView(mContext);

                // This tag is what the branch above checks to treat a view as reusable.
                holder.contentImage.setTag(R.id.tag_agif_viewholder, holder);
                view = holder.contentImage;
            }

            if (uri != null) {
                // fitCenter scales the GIF to fit inside the square view; DiskCacheStrategy.DATA
                // caches the fetched source data rather than transformed output.
                Glide.with(mContext).asGif().load(Uri.parse(uri)).fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.contentImage);
                // Recording the URI lets a later recycle of this view skip the reload.
                holder.contentImage.setTag(R.id.tag_agif_data, uri);

                if (mAgifContentInfo.size() > position && info != null) {
                    holder.contentImage.setContentDescription(info.getAgifName());
                }

                View.OnClickListener clickListener = createImageViewClickListener(info);
                holder.contentImage.setOnClickListener(clickListener);

                holder.contentImage.setVisibility(View.VISIBLE);
            } else {
                // An entry without a URI hides the cell, so it does not show a stale image left on
                // a recycled view.
                holder.contentImage.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
