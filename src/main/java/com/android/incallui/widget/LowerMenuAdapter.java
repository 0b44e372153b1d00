package com.android.incallui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velroto.sdk.ivr.model.INode;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the smart IVR menu pager: one line of text for each node of the current menu layer.
 */
public class LowerMenuAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<INode> mList = new ArrayList<INode>();

    public LowerMenuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public List<INode> getList() {
        return mList;
    }

    public void setList(List<INode> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(mList.get(position).getText());
        return view;
    }
}
