/*
 * Feeds a ListView with RTT chat bubbles held in a ChatMessageList, one row per message. getView
 * reuses rows through a ViewHolder stored as the view's tag. It styles the bubble by sender and by
 * the message's real-time flag, then compares the message with the one before it to decide whether
 * it opens a new group. setMsg then shows either the sent or the received container and either the
 * first-of-group or follow-up TextView, hiding the other text views. The contact photo is cached
 * in a field set by updateContactPhoto and drawn only beside the first received bubble of a group.
 */
package com.android.incallui.rtt;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    /**
     * Supplies resources, display metrics, the layout inflater service and the ContactInfoCache
     * instance.
     */
    private Activity context;
    /**
     * Circled photo of the displayed call's contact, or null; written only by the
     * updateContactPhoto methods and read by setMsg for every received row.
     */
    private Drawable contactPhoto;
    /**
     * Backing store that every list operation of this adapter delegates to. None of the mutators
     * call notifyDataSetChanged, so the caller must do so for the list to refresh.
     */
    private final ChatMessageList chatList;

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * getView call.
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

    public ChatAdapter(Activity context, ChatMessageList chatList) {
        this.context = context;
        this.chatList = chatList;
    }

    // Returns true when date1 is more than one minute after date2.
    private boolean checkDuration(String date1, String date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // The full date and time of both values are compared in seconds. Example: 10:05:30 after
        // 10:04:00 gives 90, so true. A gap of exactly 60 seconds gives false.
        Calendar cal = Calendar.getInstance();
        boolean moretthanOneMin = false;
        // The pattern reads month names and the AM/PM marker in the default locale, so stored
        // dates must be written the same way.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");

        try {
            cal.setTime(sdf.parse(date1));
            long totalSec1 = cal.getTimeInMillis() / 1000;
            cal.setTime(sdf.parse(date2));
            long totalSec2 = cal.getTimeInMillis() / 1000;
            long diff = totalSec1 - totalSec2;
            // Only a positive gap counts: if date1 is earlier than date2 the difference is
            // negative and the result stays false.
            if (diff > 60) {
                moretthanOneMin = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return moretthanOneMin;
    }

    /**
     * Looks up the row's child views once; any ID missing from list_item_chat_message leaves the
     * matching field null.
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
     * Chooses the RTT font size index: the system font index when the RTT system-font setting is
     * on, otherwise the size stored for RTT.
     */
    private int findChatMesgTextSize() {
        if (InCallUISystemDB.isRTTSystemFontOn()) {
            return FontSizeController.getSystemFontSizeIndex(InCallApp.getInstance()
                    .getApplicationContext());
        } else {
            return InCallUISystemDB.getRTTFontSize();
        }
    }

    /**
     * Returns null when there is no entry, no personal photo, or no photo drawable; otherwise a
     * circled copy sized to rtt_msg_photo_size.
     */
    private Drawable getContactPhoto(ContactInfoCache.ContactCacheEntry entry) {
        if (entry == null || !entry.isPersonalPhotoAvailable) {
            Log.d(this, "getContactPhoto entry null");
            return null;
        }
        Drawable image = entry.photo;
        if (image != null) {
            // getDimension returns pixels as a float and the cast truncates, so 40.5 becomes 40.
            int rttPhotoSize = (int) context.getResources().getDimension(
                    R.dimen.rtt_msg_photo_size);
            return GraphicResourceUtils.getCircledDrawable(null, image, rttPhotoSize);
        } else {
            Log.d(this, "image is null");
        }
        return null;
    }

    /**
     * A null photo clears the image; a null ImageView is ignored.
     */
    private void setDrawableToImageView(ImageView iv, Drawable photo) {
        if (iv != null) {
            iv.setImageDrawable(photo);
        }
    }

    /**
     * Puts msg into exactly one of the four bubble TextViews, chosen by sender (isme) and grouping
     * (isFirst), and hides the other side's container and text views.
     */
    private void setMsg(ViewHolder holder, boolean isme, boolean isFirst, String msg) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Bubbles take at most 68% of the screen width; on a 1080-pixel-wide display that is (int)
        // 734.4 = 734 pixels.
        int msgMaxWidth = (int) (metrics.widthPixels * 0.680);
        if (isme) {
            holder.mSentMsgContainer.setVisibility(View.VISIBLE);
            holder.mRecMsgContainer.setVisibility(View.GONE);
            holder.recTxtMessageFirst.setVisibility(View.GONE);
            holder.recTxtMessageSec.setVisibility(View.GONE);
            if (isFirst) {
                holder.sentTxtMessageFirst.setText(msg);
                holder.sentTxtMessageFirst.setVisibility(View.VISIBLE);
                holder.sentTxtMessageFirst.setMaxWidth(msgMaxWidth);
                holder.sentTxtMessageSec.setVisibility(View.GONE);
            } else {
                holder.sentTxtMessageSec.setText(msg);
                holder.sentTxtMessageSec.setVisibility(View.VISIBLE);
                holder.sentTxtMessageSec.setMaxWidth(msgMaxWidth);
                holder.sentTxtMessageFirst.setVisibility(View.GONE);
            }
        } else {
            holder.mSentMsgContainer.setVisibility(View.GONE);
            holder.sentTxtMessageFirst.setVisibility(View.GONE);
            holder.sentTxtMessageSec.setVisibility(View.GONE);
            holder.mRecMsgContainer.setVisibility(View.VISIBLE);
            // Casts the photo's layout params to MarginLayoutParams; only the top margin is
            // changed below, and the other three are kept.
            MarginLayoutParams lp = (MarginLayoutParams) holder.mPhoto.getLayoutParams();
            if (isFirst) {
                // The first received bubble of a group shows the photo with the bubble top margin;
                // without a cached photo the slot is hidden.
                if (contactPhoto != null) {
                    setDrawableToImageView(holder.mPhoto, contactPhoto);
                    int margin = (int) context.getResources().getDimension(
                            R.dimen.rtt_msg_marginTop_bubble);
                    lp.setMargins(lp.leftMargin, margin, lp.rightMargin, lp.bottomMargin);
                    holder.mPhoto.setVisibility(View.VISIBLE);
                } else {
                    holder.mPhoto.setVisibility(View.GONE);
                }
                holder.recTxtMessageFirst.setText(msg);
                holder.recTxtMessageFirst.setVisibility(View.VISIBLE);
                holder.recTxtMessageFirst.setMaxWidth(msgMaxWidth);
                holder.recTxtMessageSec.setVisibility(View.GONE);
            } else {
                // Follow-up bubbles keep the photo view VISIBLE but empty, so it still takes its
                // layout space, and use the shape top margin instead.
                if (contactPhoto != null) {
                    setDrawableToImageView(holder.mPhoto, null);
                    int marginToShapeBg = (int) context.getResources().getDimension(
                            R.dimen.rtt_msg_marginTop_shape);
                    lp.setMargins(lp.leftMargin, marginToShapeBg, lp.rightMargin, lp.bottomMargin);
                    holder.mPhoto.setVisibility(View.VISIBLE);
                } else {
                    holder.mPhoto.setVisibility(View.GONE);
                }
                holder.recTxtMessageSec.setText(msg);
                holder.recTxtMessageSec.setVisibility(View.VISIBLE);
                holder.recTxtMessageSec.setMaxWidth(msgMaxWidth);
                holder.recTxtMessageFirst.setVisibility(View.GONE);
            }
        }
    }

    public void add(ChatMessage message) {
        chatList.add(message);
    }

    public void add(List<ChatMessage> list) {
        chatList.add(list);
    }

    public void clear() {
        chatList.clear();
    }

    public int findMyLastRealTimePosition() {
        return chatList.findMyLastRealTimePosition();
    }

    public int findTheirLastRealTimePosition() {
        return chatList.findTheirLastRealTimePosition();
    }

    @Override
    public int getCount() {
        return chatList.getCount();
    }

    @Override
    public ChatMessage getItem(int position) {
        return chatList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when an earlier message is inserted or
        // removed.
        return position;
    }

    public List<ChatMessage> getMsgs() {
        return chatList.getMsgs();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ChatMessage chatMessage = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Without an inflater no row can be built, and null is returned to the list.
            if (inflater == null)
                return null;
            // Inflated with a null parent, so the XML root's layout params are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.list_item_chat_message, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set on its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        if (chatMessage != null) {
            Log.d(this, "getView() chatMessage.getIsme()=  " + chatMessage.getIsme()
                    + "chatMessage.getRealTime()=  " + chatMessage.getRealTime());
            boolean isme = chatMessage.getIsme();
            // Messages flagged real-time use the sending or receiving shape with the
            // rtt_bubble_sending colour; the others use the sent or received shape with
            // rtt_bubble_sent. Both TextViews of the side are styled because setMsg picks which
            // one shows.
            if (isme) {
                if (chatMessage.getRealTime()) {
                    holder.sentTxtMessageFirst.setBackgroundResource(R.drawable.sending_message_bubble_shape);
                    holder.sentTxtMessageFirst.setTextColor(context.getResources().getColor(
                            R.color.rtt_bubble_sending, null));
                    holder.sentTxtMessageSec.setBackgroundResource(R.drawable.sending_message_bubble_shape);
                    holder.sentTxtMessageSec.setTextColor(context.getResources().getColor(
                            R.color.rtt_bubble_sending, null));
                } else {
                    holder.sentTxtMessageFirst.setBackgroundResource(R.drawable.sent_message_bubble_shape);
                    holder.sentTxtMessageFirst.setTextColor(context.getResources().getColor(
                            R.color.rtt_bubble_sent, null));
                    holder.sentTxtMessageSec.setBackgroundResource(R.drawable.sent_message_bubble_shape);
                    holder.sentTxtMessageSec.setTextColor(context.getResources().getColor(
                            R.color.rtt_bubble_sent, null));
                }
            } else {
                if (chatMessage.getRealTime()) {
                    holder.recTxtMessageFirst.setBackgroundResource(R.drawable.receiving_message_bubble_shape);
                    holder.recTxtMessageFirst.setTextColor(context.getResources().getColor(
                            R.color.rtt_bubble_sending, null));
                    holder.recTxtMessageSec.setBackgroundResource(R.drawable.receiving_message_bubble_shape);
                    holder.recTxtMessageSec.setTextColor(context.getResources().getColor(
                            R.color.rtt_bubble_sending, null));
                } else {
                    holder.recTxtMessageFirst.setBackgroundResource(R.drawable.received_message_bubble_shape);
                    holder.recTxtMessageFirst.setTextColor(context.getResources().getColor(
                            R.color.rtt_bubble_sent, null));
                    holder.recTxtMessageSec.setBackgroundResource(R.drawable.received_message_bubble_shape);
                    holder.recTxtMessageSec.setTextColor(context.getResources().getColor(
                            R.color.rtt_bubble_sent, null));
                }
            }
            boolean isFirst = true;
            boolean searchSub = false;

            // A message starts a new group when the sender changes or more than a minute has passed
            if (position > 0) {
                // Example: the previous message is mine at 10:00:00 and this one is mine at
                // 10:00:45; the gap of 45 is not over 60 and the sender matches, so isFirst is
                // false and the follow-up TextView is used. Had the other side sent it, isFirst
                // would be true.
                ChatMessage preObj = getItem(position - 1);
                if (preObj != null) {
                    boolean isPreMe = preObj.getIsme();
                    String preDate = preObj.getDate();
                    searchSub = checkDuration(chatMessage.getDate(), preDate);
                    if (searchSub || (isPreMe != isme)) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }
                    setMsg(holder, isme, isFirst, chatMessage.getMessage());
                }
            } else {
                // The first row always opens a group.
                setMsg(holder, isme, isFirst, chatMessage.getMessage());
            }
        }
        return convertView;
    }

    public void remove(int index) {
        chatList.remove(index);
    }

    /**
     * Looks up the call currently shown and its ContactInfoCache entry; when there is no such call
     * the cached photo keeps its old value. Rows already bound keep their photo until getView
     * binds them again.
     */
    public void updateContactPhoto() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry entry;
            entry = ContactInfoCache.getInstance(context).getInfo(call.getId());
            contactPhoto = getContactPhoto(entry);
        }
    }

    /**
     * A null entry, or one without a personal photo, sets the cached photo to null so received
     * rows hide the photo slot.
     */
    public void updateContactPhoto(ContactCacheEntry entry) {
        contactPhoto = getContactPhoto(entry);
    }

}
