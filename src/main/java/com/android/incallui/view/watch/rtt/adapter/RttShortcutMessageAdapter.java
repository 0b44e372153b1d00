/*
 * Shows RTT shortcut replies as plain text rows and keeps at most one row selected, tracked by its
 * position. setMessageList takes the given replies and clears any selection. A tap on a row
 * toggles the selection, redraws every row, and reports the tapped index and the new state to the
 * listener. The listener can then read the reply back through getSelectedMessage with that index.
 */
package com.android.incallui.view.watch.rtt.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.incallui.view.watch.rtt.listener.RttShortcutMessageReadyListener;
import com.android.incallui.viewmodel.watch.data.RttShortcutMessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the RTT shortcut replies. A tap selects a reply, or deselects the selected one, and
 * tells the listener.
 */
public class RttShortcutMessageAdapter
        extends RecyclerView.Adapter<RttShortcutMessageAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The adapter's own list, filled by setMessageList, so later changes to the caller's list
     * object are not seen here.
     */
    private final List<RttShortcutMessageData> mMessageList = new ArrayList<>();
    private RttShortcutMessageReadyListener mRttShortcutMessageReadyListener;
    /**
     * Position of the selected row, or NO_POSITION when none is selected. It is reset whenever the
     * list is replaced, because an old position could point at a different reply.
     */
    private int mSelectedIndex = RecyclerView.NO_POSITION;

    public RttShortcutMessageAdapter(Context context) {
        mContext = context;
    }

    public void setRttShortcutMessageReadyListener(RttShortcutMessageReadyListener listener) {
        mRttShortcutMessageReadyListener = listener;
    }

    public void setMessageList(List<RttShortcutMessageData> messageList) {
        mMessageList.clear();
        if (messageList != null) {
            mMessageList.addAll(messageList);
        }
        mSelectedIndex = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    /**
     * Deselects the selected reply, if any.
     */
    public void initSelectState() {
        mSelectedIndex = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public RttShortcutMessageData getSelectedMessage(int index) {
        // Any out-of-range index, including NO_POSITION (-1), returns null instead of throwing.
        return index >= 0 && index < mMessageList.size() ? mMessageList.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mTextView.setText(mMessageList.get(position).getRttShortcutMessage());
        holder.mTextView.setSelected(position == mSelectedIndex);
        holder.mTextView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // A tap on the row that is already selected gives false and clears the selection, and
            // a tap on any other row selects it. For example, with row 2 selected, tapping row 2
            // stores NO_POSITION and reports (2, false), while tapping row 4 stores 4 and reports
            // (4, true).
            boolean isSelected = index != mSelectedIndex;
            mSelectedIndex = isSelected ? index : RecyclerView.NO_POSITION;
            // Every row is rebound, because the previously selected row must also lose its
            // selected state.
            notifyDataSetChanged();
            if (mRttShortcutMessageReadyListener != null) {
                mRttShortcutMessageReadyListener.onReadyMessage(index, isSelected);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;

        ViewHolder(TextView textView) {
            super(textView);
            mTextView = textView;
        }
    }
}
