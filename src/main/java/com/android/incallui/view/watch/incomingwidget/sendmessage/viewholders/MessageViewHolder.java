/*
 * Holds one message row's text and divider views and stores the round mode and listener that the
 * adapter sets on each bind. A tap on the row is reported along with the text currently shown.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.incallui.view.watch.incomingwidget.sendmessage.listener.SendMessageItemListener;
import com.android.incallui.viewimpl.R;

/**
 * View holder implementation for message item
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTextView;
    private final View mDivider;
    private SendMessageItemListener mSendMessageItemListener;
    private int mRoundMode = 0;

    public MessageViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.send_msg_text);
        mDivider = itemView.findViewById(R.id.send_msg_divider);

        // The handler reads the shown text rather than an item, so it sends whatever setText last
        // gave; taps before a listener is set do nothing.
        itemView.setOnClickListener(view -> {
            if (mSendMessageItemListener != null) {
                mSendMessageItemListener.onItemSelected(mTextView.getText().toString());
            }
        });
    }

    public void setText(final String text) {
        mTextView.setText(text);
    }

    public void setDividerVisibility(final boolean isVisible) {
        // INVISIBLE, unlike GONE, keeps the divider's space, so row heights stay the same whether
        // the divider shows or not.
        mDivider.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSendMessageItemListener(final SendMessageItemListener sendMessageItemListener) {
        mSendMessageItemListener = sendMessageItemListener;
    }

    public void setRoundMode(int roundMode) {
        mRoundMode = roundMode;
    }

    public int getRoundMode() {
        return mRoundMode;
    }
}
