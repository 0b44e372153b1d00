/*
 * Builds the reject-with-message panel for an incoming call: a list of quick text replies with a
 * "create message" footer, an optional answering-memo button, an optional sticker (AGIF) pager and
 * a navigation-bar spacer. onFinishInflate wires the child views once and registers a sticker
 * listener, which onDetachedFromWindow removes. configureRejectMsgList refills the reply list each
 * time it is called, and showAgifList decides from call and SIM state whether the sticker section
 * is shown. Which parts exist at all depends on InCallUIFeature flags, so most fields stay null
 * when their feature is off and every use checks for that.
 */
package com.android.incallui;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.IAgifListener;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.view.page.AgifPagerAdapter;
import com.android.incallui.agif.view.page.AgifViewPager;
import com.android.incallui.agif.view.tab.AgifTabIndicator;
import com.android.incallui.agif.view.tray.AgifSlidingTabLayout;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SecCallExtraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen variant of the reject content. Reply list, reminder switch, divider and handler
 * state come from BaseRejectMsgContent, and this class adds the sticker pager and the
 * answering-memo entry.
 */
public class RejectMsgContent extends BaseRejectMsgContent {

    /**
     * Receives the answering-memo button tap and is set through setOnAnswerMemoClickListener.
     * While it is null, taps are only logged.
     */
    protected OnAnswerMemoClickListener mOnAnswerMemoClickListener;
    private LinearLayout mAnsMemoButton = null;
    private ImageView mAnsMemoImg = null;

    /**
     * Non-null only after onFinishInflate has inflated the memo stub, so configureRejectMsgList
     * uses it to tell whether the memo section exists.
     */
    private ViewStub amRejectStub = null;

    /**
     * Callback fired when the user rejects the call by sending it to the answering memo instead of
     * a text.
     */
    public interface OnAnswerMemoClickListener {
        public void rejectWithAnswerMemo();
    }

    private LinearLayout mCreateMessage;

    /**
     * Footer row holding the "create message" entry. It is inflated detached and added to or
     * removed from the reply list as isShowCreateButton changes.
     */
    private View mCreateMessageLayout;
    private View mAgifMessageLayout;
    private View mNavigationBarArea;
    private View mRejectListContainer;

    /* agif ui start */
    protected AgifPagerAdapter mAgifPagerAdapter;
    protected AgifViewPager mAgifViewPager;
    protected AgifSlidingTabLayout mAgifSlidingTabLayout;
    protected AgifTabIndicator mAgifTabIndicator;
    /**
     * Number of sticker pages, taken from the sticker order size. One extra page is counted when
     * the enhanced sticker feature is on.
     */
    protected int mAgifListPage;
    /**
     * Last measured pager width. The pre-draw listener compares against it to detect a width
     * change that calls for the list height to be recomputed.
     */
    protected int mAgifViewPagerWidth;
    /* agif ui end */

    private IAgifListener mAgifListener;

    /**
     * Memo sub-header, shown only while the sticker section is hidden, so that a single section
     * heading is visible at a time.
     */
    private View mAnsMemoSubHeader;

    private final int AGIF_PICKERS_COLUMN_NUM = 3;
    private int AGIF_PICKERS_ROW_NUM = 2;

    public RejectMsgContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the layout with this view as parent. The child views that onFinishInflate looks
        // up come from this inflation.
        inflater.inflate(R.layout.reject_call_with_message_content, this, true);
    }

    @Override
    public void configureRejectMsgList(List<String> texts) {
        Log.d(this, "configureRejectMsgList: " + texts);
        // isShowCreateButton is read once and drives both the reminder switch and the footer
        // below, so the two stay consistent.
        boolean showCreateButton = isShowCreateButton();
        showAddReminderSwitch(showCreateButton);

        if (texts == null) {
            // A null list is replaced by an empty one, so the adapter always has a list and shows
            // no rows rather than failing.
            mTextResponses = new ArrayList<String>();
        } else {
            mTextResponses = texts;
        }
        mTextResponsesAdapter = new RejectMsgContentArrayAdapter(mContext,
                R.layout.reject_call_with_message_item,
                mTextResponses);

        if (mRejectMsgList != null) {
            mRejectMsgList.setAdapter(mTextResponsesAdapter);
            mRejectMsgList.setOnItemClickListener(
                    new RespondViaSmsItemClickListener());
            mRejectMsgList.setVisibility(View.VISIBLE);
            // Any pending message 100 is dropped first, so repeated calls leave only one delayed
            // message, 100 ms out, carrying the current list.
            if (mHandler.hasMessages(100)) {
                mHandler.removeMessages(100);
            }
            Message msg = mHandler.obtainMessage(100);
            msg.obj = mRejectMsgList;
            mHandler.sendMessageDelayed(msg, 100);
        }

        // The footer is added only when the list has none, so calling this method many times never
        // stacks duplicate create rows.
        if (showCreateButton == false) {
            mRejectMsgList.removeFooterView(mCreateMessageLayout);
        } else if (mRejectMsgList.getFooterViewsCount() == 0) {
            mRejectMsgList.addFooterView(mCreateMessageLayout);
        }

        // Memo-button checks follow, and they need the call list. Without it the reply list is
        // still configured but the memo state is left as it is.
        CallList cl = CallList.getInstance();
        if (cl == null) {
            return;
        }
        boolean isVoicePartyCall = false;

        if (InCallUIFeature.hasFeature("feature_kdi")) {
            isVoicePartyCall = SecCallExtraUtils.getIsVoicePartyCall(cl.getIncomingCall());
        }
        // The stub is inflated in onFinishInflate only if no blocking state held then. Here it is
        // hidden when such a state (active, held or video call, emergency mode, all sound off,
        // voice-party call) has arisen since.
        if (InCallUIFeature.hasFeature("automatic_answering_machine") && amRejectStub != null) {
            if (cl.hasActiveCall() || CallTypeUtils.isVideoCall()
                    || PhoneModeUtils.isEmergencyMode() || cl.hasHoldCall()
                    || InCallUISystemDB.isSystemSettingAllSoundOff() || isVoicePartyCall) {
                amRejectStub.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ListView getRejectMsgList() {
        return mRejectMsgList;
    }

    public Switch getReminderSwitch() {
        return mReminderSwitch;
    }

    /* agif notify */
    public void notifyAgifSetChanged() {
        if (mAgifPagerAdapter != null) {
            Log.d(this, "notifyAgifSetChanged()");
            mAgifPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases what onFinishInflate set up: the pager adapter is detached and the field
        // nulled, which also makes the pre-draw listener's null check stop its work. Glide's
        // memory and bitmap caches are cleared and the sticker listener is unregistered.
        super.onDetachedFromWindow();
        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            if (mAgifViewPager != null) {
                mAgifViewPager.setAdapter(null);
                mAgifViewPager = null;
            }
            Glide.get(getContext()).clearMemory();
            Glide.get(getContext()).getBitmapPool().clearMemory();
            AgifManager.getInstance().removeAgifListener(mAgifListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCreateMessageLayout = LayoutInflater.from(mContext).inflate(
                R.layout.sec_reject_call_with_message_create, null, false);

        // The footer is added here once, and configureRejectMsgList later removes or re-adds it.
        mRejectMsgList.addFooterView(mCreateMessageLayout);
        mCreateMessage = (LinearLayout) findViewById(R.id.reject_call_with_message_create);
        mCreateMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null asks the listener to reject with a message the user composes, not
                // one of the listed replies.
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().rejectCallWithMessage(null);
                }
            }
        });
        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            mRejectListContainer = findViewById(R.id.reject_list_container);
            mCategoryDividerText = (TextView) findViewById(R.id.text_subheader_divider);
            if (mCategoryDividerText != null) {
                mCategoryDividerText.setVisibility(View.VISIBLE);
            }

            mAgifMessageLayout = findViewById(R.id.reject_call_with_message_agif);
            if (mAgifMessageLayout != null) {
                mAgifMessageLayout.setVisibility(View.VISIBLE);
            }

            int count = StickerOrderManager.getInstance().getAgifOrderSize();
            // A non-positive order size keeps the field's previous value (0 on first inflate). For
            // example, 4 ordered sticker sets with the enhanced feature on give 5 pages.
            mAgifListPage = (count <= 0) ? mAgifListPage : count;
            if (InCallUIFeature.hasFeature("agif_enhanced_service")) {
                mAgifListPage++;
            }

            mAgifViewPager = (AgifViewPager) findViewById(R.id.agif_list_page);
            mAgifPagerAdapter = new AgifPagerAdapter(getContext(), "reject");
            mAgifSlidingTabLayout = (AgifSlidingTabLayout) findViewById(R.id.agif_list_bottom);
            mAgifTabIndicator = (AgifTabIndicator) findViewById(R.id.agif_list_page_indicator);

            if (mAgifViewPager != null) {
                mAgifViewPager.setAdapter(mAgifPagerAdapter);
                mAgifViewPager.setAgifTabIndicator(mAgifTabIndicator);
                mAgifViewPager.setFocusable(true);

                // Before the first layout pass the measured width is still 0. The first real
                // measurement therefore differs and triggers a list height recalculation.
                mAgifViewPagerWidth = mAgifViewPager.getMeasuredWidth();
                mAgifViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Recomputes the reply list height only when the pager width has actually
                        // changed and the pager has been laid out (width > 0). Returning true
                        // never cancels the draw.
                        if (mAgifViewPager != null && mAgifViewPager.getViewTreeObserver().isAlive()
                                && mAgifViewPagerWidth != mAgifViewPager.getMeasuredWidth()) {
                            if (mAgifViewPager.getWidth() > 0) {
                                mAgifViewPagerWidth = mAgifViewPager.getMeasuredWidth();
                                setListViewHeightBasedOnChildren(mRejectMsgList);
                            }
                        }
                        return true;
                    }
                });

                if (mAgifPagerAdapter != null) {
                    mAgifPagerAdapter.createTabIndicator(mAgifViewPager);
                    mAgifPagerAdapter.notifyDataSetChanged();
                }

                // The first page is shown when there are recent stickers or no sticker pages.
                // Otherwise the pager opens on page 1.
                if (hasAgifRecentContents() || mAgifListPage <= 0) {
                    mAgifViewPager.setCurrentItem(0, true);
                } else {
                    mAgifViewPager.setCurrentItem(1, true);
                }

                if (mAgifSlidingTabLayout != null) {
                    mAgifSlidingTabLayout.setViewPager(mAgifViewPager);
                }
            }

            // Registered for the life of the attachment and removed in onDetachedFromWindow, which
            // keeps the view from outliving its window through AgifManager.
            mAgifListener = getiAgifListener();
            AgifManager.getInstance().addAgifListener(mAgifListener);
        }

        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            CallList cl = CallList.getInstance();
            boolean isVoicePartyCall = false;

            if (InCallUIFeature.hasFeature("feature_kdi")) {
                isVoicePartyCall = SecCallExtraUtils.getIsVoicePartyCall(cl.getIncomingCall());
            }
            // In any of these states the memo stub is never inflated. The navigation-bar and
            // sticker-list setup further down still runs.
            if (!(cl.hasActiveCall() || CallTypeUtils.isVideoCall()
                    || PhoneModeUtils.isEmergencyMode() || cl.hasHoldCall()
                    || InCallUISystemDB.isSystemSettingAllSoundOff() || isVoicePartyCall)) {
                // The stub can be inflated only once, so this happens here in onFinishInflate.
                // configureRejectMsgList can later only hide it.
                amRejectStub = (ViewStub) findViewById(R.id.answering_memo_reject_stub);
                if (amRejectStub != null) {
                    amRejectStub.inflate();
                }
                mAnsMemoButton = (LinearLayout) findViewById(R.id.answering_memo_sliding_button);
                mAnsMemoImg = (ImageView) findViewById(R.id.answering_memo_img);
                if (mAnsMemoImg != null) {
                    mAnsMemoImg.setBackgroundResource(R.drawable.answering_list_ic_new);
                }
                mAnsMemoSubHeader = findViewById(R.id.subheader);
                if (mAnsMemoButton != null) {
                    mAnsMemoButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(this, "AnswerMemo Button clicked");
                            if (mOnAnswerMemoClickListener != null) {
                                mOnAnswerMemoClickListener.rejectWithAnswerMemo();
                            }
                        }
                    });
                }
            }
        }

        // Without a call to display, the navigation-bar spacer and the sticker visibility are left
        // untouched.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }
        if (ScreenControlUtils.hasNavigationBar(getContext())) {
            mNavigationBarArea = findViewById(R.id.navigation_bar_area);
            if (mNavigationBarArea != null) {
                updateNavitationArea();
            }
        }

        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            showAgifList(AgifCallServiceUtils.isAvailableAgifCallService(getContext()));
        }
    }

    @Override
    public void onSelectAgifContents(Uri uri) {
    }

    public void setOnAnswerMemoClickListener(OnAnswerMemoClickListener listener) {
        mOnAnswerMemoClickListener = listener;
    }

    /**
     * The listener only forwards data-set changes to notifyAgifSetChanged and ignores the
     * show-stickers setting.
     */
    private IAgifListener getiAgifListener() {
        return new IAgifListener() {

            @Override
            public void onAgifDataSetChanged() {
                RejectMsgContent.this.notifyAgifSetChanged();
            }

            @Override
            public void onShowCallStickersChanged(boolean value) {
            }
        };
    }

    @Override
    public void showAgifList(boolean bShow) {
        CallList cl = CallList.getInstance();
        boolean hasActive = cl.hasActiveCall();
        Call call = InCallUtils.getCallToDisplay(cl, null, true);
        boolean hasIncoming = call != null && call.getState() == Call.State.INCOMING;

        if (InCallUIFeature.hasFeature("feature_multisim")) {
            // With multiple SIMs, the sticker option is hidden when a call is already active,
            // another is ringing, and the current network phone is not the default data slot.
            if (InCallUtilsMultiSIM.getDefaultDataSlotId() != InCallUtilsMultiSIM.getCurrentNetworkPhoneId()
                    && hasActive && hasIncoming) {
                Log.i(this, "active call + incoming call, Incoming call's "
                        + "slot ID is not the DDS, hide reject with sticker menu. ");
                bShow = false;
            }
        }

        if (InCallUIFeature.hasFeature("multi_number_cmcc") && InCallUtils.isSubNumberCall()) {
            bShow = false;
        }

        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            if (JanskyCallerInfo.isEnableNsdsServiceStatus()) {
                Call incomingCall = CallList.getInstance().getIncomingCall();
                if (incomingCall != null) {
                    // With that service enabled, stickers are hidden when the line MSISDN is
                    // non-empty and the incoming number is not on the native line. An empty MSISDN
                    // leaves bShow unchanged.
                    String msisdn = CallTypeUtils.getLineMSISDN(incomingCall);
                    if (!TextUtils.isEmpty(msisdn)
                            && !JanskyCallerInfo.isNativeLine(msisdn, incomingCall.getNumber())) {
                        bShow = false;
                    }
                }
            }
        }

        Log.i(this, "showAgifList() show = " + bShow);

        if (mAgifMessageLayout != null) {
            mAgifMessageLayout.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
        if (mCategoryDividerText != null) {
            // The sticker divider and the memo sub-header take turns, so one heading is visible
            // whether or not stickers are shown.
            mCategoryDividerText.setVisibility(bShow ? View.VISIBLE : View.GONE);
            if (InCallUIFeature.hasFeature("automatic_answering_machine")
                    && mAnsMemoSubHeader != null) {
                mAnsMemoSubHeader.setVisibility(bShow ? View.GONE : View.VISIBLE);
            }
        }
        if (mReminderDivider != null) {
            // The reminder divider appears only when stickers are hidden and the reminder switch
            // is visible. In every other case it is gone.
            if (!bShow && mReminderSwitch != null
                    && mReminderSwitch.getVisibility() == View.VISIBLE) {
                mReminderDivider.setVisibility(View.VISIBLE);
            } else {
                mReminderDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getRejectMsgContentHeight() {
        int contentHeight;
        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            // requestLayout only schedules a new pass, so the sums below use the heights from the
            // last completed measure.
            mRejectMsgList.requestLayout();
            contentHeight = 0;
            if (mReminderSwitch != null) {
                // The height is the sum of reminder switch, navigation-bar area and list
                // container. For example, 48 + 0 + 300 gives 348 px, and any view that was never
                // found adds 0.
                contentHeight = contentHeight + (mReminderSwitch.getMeasuredHeight());
            }
            if (mNavigationBarArea != null) {
                contentHeight = contentHeight + (mNavigationBarArea.getMeasuredHeight());
            }
            if (mRejectListContainer != null) {
                contentHeight = contentHeight + (mRejectListContainer.getMeasuredHeight());
            }
        } else {
            contentHeight = super.getRejectMsgContentHeight();
        }
        return contentHeight;
    }

    /**
     * The spacer is shown only in portrait, outside multi-window mode and desktop mode, and when
     * the mobile keyboard cover is not on. Any of these hides it.
     */
    public void updateNavitationArea() {
        if (mNavigationBarArea != null) {
            boolean isLandscape = false;
            // Orientation counts as portrait when resources or configuration are missing.
            if (getResources()!=null && getResources().getConfiguration() != null) {
                isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
            boolean show = !UiAdapter.getInstance().isInMultiWindowMode() &&
                    !InCallUtils.isMobileKeyboardCovered() &&
                    !DesktopModeManager.isDesktopMode() &&
                    !isLandscape;
            Log.d(this, "updateNavitationArea: " + show);
            mNavigationBarArea.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
