/*
 * Feeds a ListView with saved RTT messages from a plain List, grouping them as the live chat does.
 * getView reuses rows via a ViewHolder tag, compares each message with the one before it by sender
 * and time, and setMsg shows one of four TextViews. History rows have no contact photo, no
 * real-time bubble styling and no width limit, and the photo view is hidden on every bind.
 */
package com.android.incallui.rtt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatHistoryAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Read and changed directly, with no notifyDataSetChanged call in the mutators, so the caller
     * must make it. getCount and getItem treat a null list as empty.
     */
    private final List<ChatMessage> chatMessages;

    public ChatHistoryAdapter(Activity context, List<ChatMessage> chatMessages) {
        this.context = context;
        this.chatMessages = chatMessages;
    }

    // Returns true when date1 is more than one minute after date2 (full date and time).
    private boolean checkDuration(String date1, String date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // The full date and time count, in whole seconds. Example: 3:02:10 after 3:00:00 on the
        // same day gives a difference of 130, so true.
        Calendar cal = Calendar.getInstance();
        boolean moretthanOneMin = false;
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");

        try {
            cal.setTime(sdf.parse(date1));
            long totalSec1 = cal.getTimeInMillis() / 1000;
            cal.setTime(sdf.parse(date2));
            long totalSec2 = cal.getTimeInMillis() / 1000;
            long diff = totalSec1 - totalSec2;
            // A negative gap, where date1 is earlier, also gives false; an unparseable date is
            // caught below and gives false as well.
            if (diff > 60) {
                moretthanOneMin = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return moretthanOneMin;
    }

    /**
     * Finds the child views once per inflated row; any ID missing from
     * list_item_chat_message_history leaves the matching field null.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.sentTxtMessageFirst = (TextView)v.findViewById(R.id.SentTxtMessageFirst);
        holder.sentTxtMessageSec = (TextView)v.findViewById(R.id.SentTxtMessageSec);
        holder.recTxtMessageFirst = (TextView)v.findViewById(R.id.RecTxtMessageFirst);
        holder.recTxtMessageSec = (TextView)v.findViewById(R.id.RecTxtMessageSec);
        holder.mRecMsgContainer = v.findViewById(R.id.recMsgContainer);
        holder.mSentMsgContainer = v.findViewById(R.id.sentMsgContainer);
        holder.mPhoto = (ImageView)v.findViewById(R.id.photo);
        return holder;
    }

    /**
     * Shows msg in exactly one of the four TextViews, chosen by sender and by isFirst, and hides
     * the other side's container and text views.
     */
    private void setMsg(ViewHolder holder, boolean isme, boolean isFirst, String msg) {
        // Hidden on every bind, so a recycled row never shows a photo.
        holder.mPhoto.setVisibility(View.GONE);
        if (isme) {
            holder.mSentMsgContainer.setVisibility(View.VISIBLE);
            holder.mRecMsgContainer.setVisibility(View.GONE);
            holder.recTxtMessageFirst.setVisibility(View.GONE);
            holder.recTxtMessageSec.setVisibility(View.GONE);
            if (isFirst) {
                holder.sentTxtMessageFirst.setText(msg);
                holder.sentTxtMessageFirst.setVisibility(View.VISIBLE);
                holder.sentTxtMessageSec.setVisibility(View.GONE);
            } else {
                holder.sentTxtMessageSec.setText(msg);
                holder.sentTxtMessageSec.setVisibility(View.VISIBLE);
                holder.sentTxtMessageFirst.setVisibility(View.GONE);
            }
        } else {
            holder.mSentMsgContainer.setVisibility(View.GONE);
            holder.sentTxtMessageFirst.setVisibility(View.GONE);
            holder.sentTxtMessageSec.setVisibility(View.GONE);
            holder.mRecMsgContainer.setVisibility(View.VISIBLE);
            if (isFirst) {
                holder.recTxtMessageFirst.setText(msg);
                holder.recTxtMessageFirst.setVisibility(View.VISIBLE);
                holder.recTxtMessageSec.setVisibility(View.GONE);
            } else {
                holder.recTxtMessageSec.setText(msg);
                holder.recTxtMessageSec.setVisibility(View.VISIBLE);
                holder.recTxtMessageFirst.setVisibility(View.GONE);
            }
        }
    }

    public void add(ChatMessage message) {
        chatMessages.add(message);
    }

    public void add(List<ChatMessage> list) {
        // Appends the messages in list order after the existing ones.
        chatMessages.addAll(list);
    }

    public void clear() {
        chatMessages.clear();
    }

    @Override
    public int getCount() {
        return chatMessages != null ? chatMessages.size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        // position must lie in 0 to getCount() - 1; List.get throws IndexOutOfBoundsException
        // otherwise.
        return chatMessages != null ? chatMessages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when earlier messages are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ChatMessage chatMessageObj = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated with a null parent, so the XML root's layout params are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.list_item_chat_message_history, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (chatMessageObj != null) {
            boolean isme = chatMessageObj.getIsme();
            boolean isFirst = true;
            boolean searchSub = false;
            // A message starts a new group when the sender changes or more than a minute has passed
            if (position > 0 && chatMessageObj != null) {
                // Example: a received message at 3:00:00 followed by another received one at
                // 3:00:50 differs by 50, not over 60, and the sender matches, so the second uses
                // the follow-up TextView.
                ChatMessage preObj = getItem(position - 1);
                if (preObj != null) {
                    boolean isPreMe = preObj.getIsme();
                    String preDate = preObj.getDate();
                    searchSub = checkDuration(chatMessageObj.getDate(), preDate);
                    if (searchSub || (isPreMe != isme)) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }
                    setMsg(holder, isme, isFirst, chatMessageObj.getMessage());
                }
            } else {
                // The first row always opens a group.
                setMsg(holder, isme, isFirst, chatMessageObj.getMessage());
            }
        }

        return convertView;
    }

    public void remove(int index) {
        // Removes by index, so every later message moves down one position.
        chatMessages.remove(index);
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView mPhoto;
        public TextView recTxtMessageFirst;
        public TextView recTxtMessageSec;
        public TextView sentTxtMessageFirst;
        public TextView sentTxtMessageSec;
        private View mRecMsgContainer;
        private View mSentMsgContainer;
    }
}
