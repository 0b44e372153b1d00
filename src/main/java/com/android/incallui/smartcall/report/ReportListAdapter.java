/*
 * Feeds a list view with report category rows: title entries render as plain header text that
 * cannot be clicked, and every other entry renders as a checkable row. The entries come from the
 * list passed in, or an empty list if that is null, and each row id is the entry's key. selectItem
 * only stores a position. The check mark moves only when rows are redrawn through getView, and
 * getSelectedItem returns the entry at that stored position.
 */
package com.android.incallui.smartcall.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.incallui.Log;
import com.android.incallui.R;

import java.util.ArrayList;

public class ReportListAdapter extends BaseAdapter {
    private static final String LOG_TAG = "ReportListAdapter";
    private ArrayList<ReportCategoryInfo> mReportCategoryList;
    /**
     * Starts at 0, so until selectItem is called both the check mark and getSelectedItem refer to
     * the first entry.
     */
    private int mSelectedItemPos = 0;

    public ReportListAdapter(ArrayList<ReportCategoryInfo> list) {
        // A null list is replaced by an empty one so that getCount returns 0 instead of throwing.
        if (list == null) {
            Log.i(LOG_TAG, "list = null");
            mReportCategoryList = new ArrayList<ReportCategoryInfo>();
            return;
        }
        mReportCategoryList = list;
    }

    @Override
    public int getCount() {
        return mReportCategoryList.size();
    }

    @Override
    public Object getItem(int position) {

        return mReportCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's key, not its position.
        return mReportCategoryList.get(position).getKey();
    }

    public ReportCategoryInfo getSelectedItem() {
        return mReportCategoryList.get(mSelectedItemPos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        if (!mReportCategoryList.get(position).isCategoryType()) {
            view = li.inflate(R.layout.smart_call_report_category_item, null);
            CheckedTextView text = (CheckedTextView) view
                    .findViewById(R.id.smart_call_category_list_item);
            // Only the row whose position equals the stored selection is checked; other rows keep
            // the layout's default state.
            if (position == mSelectedItemPos) {
                text.setChecked(true);
            }
            text.setText(mReportCategoryList.get(position).getText());
            // The tag holds the entry itself so code handling the view can read it back.
            text.setTag(mReportCategoryList.get(position));
        } else {
            view = li.inflate(R.layout.preference_category_style_textview, null);
            TextView title = (TextView) view
                    .findViewById(R.id.smart_call_report_category_style_textview);
            title.setText(mReportCategoryList.get(position).getText());
        }
        return view;
    }

    public void selectItem(int position) {
        this.mSelectedItemPos = position;
    }

    /**
     * Override this method to turn off the highlight and onListItemClick if the
     * content is not enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        // Title rows report disabled, which suppresses their highlight and click; other rows use
        // BaseAdapter's answer.
        return mReportCategoryList.get(position).isCategoryType()?false:super.isEnabled(position);
    }

}
