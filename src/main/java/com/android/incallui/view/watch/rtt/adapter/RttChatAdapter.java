/*
 * Holds copies of the latest chat message and participant lists and turns each message into a
 * single TextView row. updateChatMessageList and updateParticipantList each replace their list and
 * redraw every row. At bind time, the message's call id is matched against the participants to
 * find a name. A long press reports the row's position to the listener, and the adapter itself
 * removes nothing.
 */
package com.android.incallui.view.watch.rtt.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.incallui.view.watch.rtt.listener.OnRttChatMessageListener;
import com.android.incallui.viewmodel.data.RttChatMessageData;
import com.android.incallui.viewmodel.data.RttParticipantData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the RTT conversation: local bubbles at the end, remote ones at the start. With
 * participant names shown, a remote bubble starts with the participant's name or number. A long
 * press asks the listener to delete the bubble.
 */
public class RttChatAdapter extends RecyclerView.Adapter<RttChatAdapter.ViewHolder> {

    private final Context mContext;
    private final boolean mIsShowParticipantName;
    /**
     * These lists are filled by copying from the caller's lists, so later changes to those lists
     * don't reach the adapter until the next update call.
     */
    private final List<RttChatMessageData> mChatMessageList = new ArrayList<>();
    private final List<RttParticipantData> mParticipantList = new ArrayList<>();
    private OnRttChatMessageListener mOnRttChatMessageListener;

    public RttChatAdapter(Context context, boolean isShowParticipantName) {
        mContext = context;
        mIsShowParticipantName = isShowParticipantName;
    }

    public void setOnRttChatMessageListener(OnRttChatMessageListener listener) {
        mOnRttChatMessageListener = listener;
    }

    /**
     * A null list empties the adapter. Every row is rebound, since no per-item change is computed.
     */
    public void updateChatMessageList(List<RttChatMessageData> chatMessageList) {
        mChatMessageList.clear();
        if (chatMessageList != null) {
            mChatMessageList.addAll(chatMessageList);
        }
        notifyDataSetChanged();
    }

    public void updateParticipantList(List<RttParticipantData> participantList) {
        mParticipantList.clear();
        if (participantList != null) {
            mParticipantList.addAll(participantList);
        }
        notifyDataSetChanged();
    }

    /**
     * An index outside 0 to size-1 returns null instead of throwing.
     */
    public RttChatMessageData getRttChatMessageData(int index) {
        return index >= 0 && index < mChatMessageList.size() ? mChatMessageList.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return mChatMessageList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row is a plain TextView built in code, and the view type is ignored because all
        // rows look alike.
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RttChatMessageData message = mChatMessageList.get(position);
        String text = message.getMessage().toString();
        // The name is looked up even for local messages, though only remote messages use it.
        String name = getParticipantName(message.getCallId());
        if (mIsShowParticipantName && message.isRemote() && name != null) {
            // For example, remote text "hi" whose call id matches a participant named "N" becomes
            // "N", a line break, then "hi". Without a matching call id, the text is left
            // unchanged.
            text = name + "\n" + text;
        }
        holder.mTextView.setText(text);
        holder.mTextView.setGravity(message.isRemote() ? Gravity.START : Gravity.END);
        // The listener is set again on every bind and reads the position at press time, so a
        // recycled row reports its current position. The long press is always consumed.
        holder.mTextView.setOnLongClickListener(v -> {
            if (mOnRttChatMessageListener != null) {
                mOnRttChatMessageListener.onRttChatMessageDeleted(holder.getAdapterPosition());
            }
            return true;
        });
    }

    /**
     * Returns the name or number of the first participant with the same call id, or null if none
     * matches.
     */
    private String getParticipantName(int callId) {
        for (RttParticipantData participant : mParticipantList) {
            if (participant.getCallId() == callId) {
                return participant.getNameOrNumber();
            }
        }
        return null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;

        ViewHolder(TextView textView) {
            super(textView);
            mTextView = textView;
        }
    }
}
