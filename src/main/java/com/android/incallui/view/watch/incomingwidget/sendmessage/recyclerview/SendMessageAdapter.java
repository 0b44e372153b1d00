/*
 * Feeds a RecyclerView with a header, the caller's reply messages and a footer, and turns a tap on
 * a message into a SendMessageItemListener callback. setMessageList rebuilds the one backing list
 * and always puts the messages between a new header and a new footer; every other method reads
 * that list by position. getItemViewType maps each entry to a SendMessageItemType ordinal, and
 * onCreateViewHolder inflates the layout and holder for that ordinal. onBindViewHolder then fills
 * only message holders, with text, divider, round mode and listener, and the two seslw methods
 * tell the wearable list which positions are messages.
 */
package com.android.incallui.view.watch.incomingwidget.sendmessage.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.SeslwWearableRecyclerViewItemInterface;

import com.android.incallui.view.watch.incomingwidget.sendmessage.items.SendMessageItemBase;
import com.android.incallui.view.watch.incomingwidget.sendmessage.items.SendMessageItemDummyFooter;
import com.android.incallui.view.watch.incomingwidget.sendmessage.items.SendMessageItemMessage;
import com.android.incallui.view.watch.incomingwidget.sendmessage.items.SendMessageItemTitleHeader;
import com.android.incallui.view.watch.incomingwidget.sendmessage.items.SendMessageItemType;
import com.android.incallui.view.watch.incomingwidget.sendmessage.listener.SendMessageItemListener;
import com.android.incallui.view.watch.incomingwidget.sendmessage.viewholders.DummyFooterViewHolder;
import com.android.incallui.view.watch.incomingwidget.sendmessage.viewholders.MessageViewHolder;
import com.android.incallui.view.watch.incomingwidget.sendmessage.viewholders.TitleHeaderViewHolder;
import com.android.incallui.viewimpl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which provides views of send message items
 */
public class SendMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SeslwWearableRecyclerViewItemInterface {
    private final LayoutInflater mLayoutInflater;
    /**
     * Owned by the adapter and changed only by setMessageList; after that call, position 0 is the
     * header and the last position is the footer.
     */
    private final List<SendMessageItemBase> mMessageItemList;
    private final SendMessageItemListener mSendMessageItemListener;

    public SendMessageAdapter(
            final Context context,
            final SendMessageItemListener sendMessageItemListener) {
        mSendMessageItemListener = sendMessageItemListener;
        mMessageItemList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's class decides the view type, not its stored type field, and an unknown
        // subclass throws.
        final SendMessageItemBase sendMessageItemBase = mMessageItemList.get(position);
        if (sendMessageItemBase instanceof SendMessageItemTitleHeader) {
            return SendMessageItemType.HEADER_TITLE.ordinal();
        } else if (sendMessageItemBase instanceof SendMessageItemMessage) {
            return SendMessageItemType.MESSAGE.ordinal();
        } else if (sendMessageItemBase instanceof SendMessageItemDummyFooter) {
            return SendMessageItemType.FOOTER_DUMMY.ordinal();
        }

        throw new IllegalStateException("Not supported item type");
    }

    /**
     * Reverses getItemViewType by giving each ordinal its own layout and holder, so the two
     * methods must stay in step.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SendMessageItemType.HEADER_TITLE.ordinal()) {
            return new TitleHeaderViewHolder(inflateView(parent, R.layout.send_msg_list_item_header));
        } else if (viewType == SendMessageItemType.MESSAGE.ordinal()) {
            return new MessageViewHolder(inflateView(parent, R.layout.send_msg_list_item_message));
        } else if (viewType == SendMessageItemType.FOOTER_DUMMY.ordinal()) {
            return new DummyFooterViewHolder(inflateView(parent, R.layout.send_msg_list_item_footer));
        }
        throw new IllegalStateException("Not supported view type");
    }

    private View inflateView(ViewGroup parent, int resourceId) {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is passed
        // only to supply layout parameters.
        return mLayoutInflater.inflate(resourceId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders have nothing to bind, so only message holders are filled.
        if (holder instanceof MessageViewHolder) {
            final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            messageViewHolder.setRoundMode(getRoundMode(position));

            final SendMessageItemBase sendMessageItemBase = mMessageItemList.get(position);
            if (sendMessageItemBase instanceof SendMessageItemMessage) {
                final SendMessageItemMessage sendMessageItemMessage =
                        (SendMessageItemMessage) sendMessageItemBase;
                messageViewHolder.setText(sendMessageItemMessage.getRejectMessage());
                // getItemCount() - 2 is the last message, just above the footer; e.g. with 5
                // entries, position 3 hides its divider while positions 1 and 2 show theirs.
                messageViewHolder.setDividerVisibility(position != (getItemCount() - 2));
                // Set on every bind because holders are recycled across positions.
                messageViewHolder.setSendMessageItemListener(mSendMessageItemListener);
            } else {
                throw new IllegalStateException("Item type mismatched");
            }
        }
    }

    // Round mode flags: 3 after the header, 4 | 8 before the footer
    private int getRoundMode(int position) {
        // Both neighbours exist for every message because setMessageList puts the header before
        // the messages and the footer after them. E.g. with messages at positions 1 to 3, position
        // 1 gets 3, position 2 gets 0 and position 3 gets 12; a lone message at position 1 gets 3
        // | 12 = 15.
        int roundMode = 0;
        final int topItem = getItemViewType(position - 1);
        final int bottomItem = getItemViewType(position + 1);
        if (topItem == SendMessageItemType.HEADER_TITLE.ordinal()) {
            roundMode = 3;
        }

        if (bottomItem == SendMessageItemType.FOOTER_DUMMY.ordinal()) {
            roundMode |= 4 | 8;
        }
        return roundMode;
    }

    @Override
    public int getItemCount() {
        return mMessageItemList.size();
    }

    /**
     * Sets the list of message which will be displayed in the screen
     */
    public void setMessageList(final List<? extends SendMessageItemBase> messageList) {
        // Clearing first makes repeated calls replace the list rather than append to it; a null
        // list still yields two entries, the header and the footer.
        mMessageItemList.clear();
        mMessageItemList.add(new SendMessageItemTitleHeader());
        if (messageList != null) {
            mMessageItemList.addAll(messageList);
        }
        mMessageItemList.add(new SendMessageItemDummyFooter());
        // Every position is rebound, since the rounding and dividers depend on neighbours and on
        // the list size.
        notifyDataSetChanged();
    }

    @Override
    public int seslwGetStickyType(int position) {
        final SendMessageItemBase item = mMessageItemList.get(position);
        return item.getItemType() == SendMessageItemType.MESSAGE ? 2 : 0;
    }

    @Override
    public boolean seslwIsResizeEnabled(int position) {
        final SendMessageItemBase item = mMessageItemList.get(position);
        return item.getItemType() == SendMessageItemType.MESSAGE;
    }
}
