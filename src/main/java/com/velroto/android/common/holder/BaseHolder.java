package com.velroto.android.common.holder;

import android.content.Context;
import android.view.View;

/**
 * The view of one list row and what shows T in it; the view carries its holder as its tag, so a
 * recycled row finds it again.
 */
public abstract class BaseHolder<T> {
    protected final Context context;
    private final View view;

    public BaseHolder(Context context) {
        this.context = context;
        view = initView();
        view.setTag(this);
    }

    protected abstract View initView();

    public abstract void renderView(int position, T data);

    public View getView() {
        return view;
    }
}
