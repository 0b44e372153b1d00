/*
 * Generic list adapter that counts and returns items from a caller-supplied list and renders each
 * row through a holder made by the subclass's getHolder. A holder found in a recycled view's tag
 * is reused; otherwise a new one is created, and its view is returned.
 */
package com.velroto.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velroto.android.common.holder.BaseHolder;

import java.util.List;

/**
 * 核心Adapter<br>
 */
public abstract class XBaseAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> data;

    public abstract BaseHolder<T> getHolder(Context context);

    /**
     * @param context
     *            上下文
     * @param data
     *            数据集
     */
    public XBaseAdapter(Context context, List<T> data) {
        // Only the application context is kept, and it is what getHolder receives.
        this.context = context.getApplicationContext();
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so no rows are requested from getView.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<T> baseHolder;
        // 判断缓存是否为null
        if (convertView != null && convertView.getTag() instanceof BaseHolder) {
            baseHolder = (BaseHolder<T>) convertView.getTag();
        } else {
            baseHolder = getHolder(context);
        }
        baseHolder.renderView(position, data.get(position));
        return baseHolder.getView();
    }

}
