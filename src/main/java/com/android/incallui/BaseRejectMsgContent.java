package com.android.incallui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.incallui.agif.recentsticker.RecentStickerManager;
import com.android.incallui.util.PhoneModeUtils;

import java.util.List;

/**
 * Common part of the reject-with-message panels (call screen, popup, cover): the quick-reply
 * list, the add-reminder switch and the listener that a chosen message goes to. Each subclass
 * inflates its own layout, which holds the views found in onFinishInflate.
 */
public abstract class BaseRejectMsgContent extends LinearLayout {
    private static final int MSG_UPDATE_LIST_HEIGHT = 100;

    /**
     * Receives the message chosen to reject the call with; null asks to write a new one.
     */
    public interface OnItemClickListener {
        void rejectCallWithMessage(String message);
    }

    protected final Context mContext;
    protected List<String> mTextResponses;
    protected ArrayAdapter<String> mTextResponsesAdapter;
    protected ListView mRejectMsgList;
    protected Switch mReminderSwitch;
    protected View mReminderDivider;
    protected TextView mCategoryDividerText;
    private OnItemClickListener mOnItemClickListener;

    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_LIST_HEIGHT && msg.obj instanceof ListView) {
                setListViewHeightBasedOnChildren((ListView) msg.obj);
            }
        }
    };

    public BaseRejectMsgContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
    }

    public abstract void configureRejectMsgList(List<String> texts);

    public abstract void showAgifList(boolean show);

    public void onSelectAgifContents(Uri uri) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRejectMsgList = (ListView) findViewById(R.id.reject_msg_list);
        mReminderDivider = findViewById(R.id.reminder_divider);
        mReminderSwitch = (Switch) findViewById(R.id.reminder_switch);
        if (mReminderSwitch != null) {
            mReminderSwitch.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            onCheckedReminderSwitch(isChecked);
                        }
                    });
        }
    }

    public ListView getRejectMsgList() {
        return mRejectMsgList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Writing a new message opens the messaging app, which emergency mode does not allow.
     */
    protected boolean isShowCreateButton() {
        return !PhoneModeUtils.isEmergencyMode();
    }

    /**
     * The switch shows only where a reminder can be added; it starts from the saved setting.
     */
    protected void showAddReminderSwitch(boolean show) {
        if (mReminderSwitch == null) {
            return;
        }
        show = show && InCallUIFeature.hasFeature("show_reminder_button");
        mReminderSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mReminderSwitch.setChecked(InCallUISystemDB.getAddReminder());
        }
    }

    protected void onCheckedReminderSwitch(boolean isChecked) {
        InCallUISystemDB.setAddReminder(isChecked);
    }

    protected boolean hasAgifRecentContents() {
        return RecentStickerManager.getInstance().getAgifStickerRecentInfoSize("reject") > 0;
    }

    /**
     * The height of the list and of the reminder switch when it shows.
     */
    public int getRejectMsgContentHeight() {
        int height = 0;
        if (mRejectMsgList != null) {
            height += mRejectMsgList.getMeasuredHeight();
        }
        if (mReminderSwitch != null && mReminderSwitch.getVisibility() == View.VISIBLE) {
            height += mReminderSwitch.getMeasuredHeight();
        }
        return height;
    }

    /**
     * Gives the list the height of all its rows, footer included, so it does not scroll inside
     * the panel.
     */
    protected void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        int totalHeight = 0;
        int count = listView.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View item = listView.getAdapter().getView(i, null, listView);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Hands the tapped message to the listener.
     */
    protected class RespondViaSmsItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            Log.d(BaseRejectMsgContent.this, "RespondViaSmsItemClickListener.onItemClick(" + position + ")");
            if (mOnItemClickListener != null) {
                mOnItemClickListener.rejectCallWithMessage(item instanceof String ? (String) item : null);
            }
        }
    }
}
