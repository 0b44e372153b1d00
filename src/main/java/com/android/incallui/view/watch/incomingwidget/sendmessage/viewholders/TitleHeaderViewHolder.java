/*
 * Holder for the header entry; it keeps only the inflated view and has nothing to bind.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder implementation for title
 */
public class TitleHeaderViewHolder extends RecyclerView.ViewHolder {
    public TitleHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
