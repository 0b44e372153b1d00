/*
 * Holder for the footer entry; it keeps only the inflated view and has nothing to bind.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder implementation for dummy item
 */
public class DummyFooterViewHolder extends RecyclerView.ViewHolder {
    public DummyFooterViewHolder(View itemView) {
        super(itemView);
    }
}
