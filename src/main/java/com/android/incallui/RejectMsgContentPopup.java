/*
 * Shows the popup list of canned reject-with-message responses for an incoming call, optionally
 * with an animated sticker (AGIF) pager and an answering-memo button. The constructor picks one of
 * two layouts. onFinishInflate then wires the footer "create" row, the answering-memo stub and the
 * sticker pager, and registers an AgifManager listener, which onDetachedFromWindow removes.
 * configureRejectMsgList fills the list from the response strings and adjusts its height and the
 * memo stub. showAgifList decides whether the sticker section shows, and when it is hidden sizes
 * the list to its full measured content. mRejectMsgList, mReminderSwitch and the divider views are
 * inherited from BaseRejectMsgContent.
 */
package com.android.incallui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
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
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.VoiceCallAppLogging;

import java.util.ArrayList;
import java.util.List;

public class RejectMsgContentPopup extends BaseRejectMsgContent {
    private LinearLayout mAnsMemoButton = null;
    private ImageView mAnsMemoImg = null;
    private ViewStub amRejectStub = null;
    private View mNavigationBarArea;
    private View mRejectListContainer;
    private LinearLayout mCreateMessage;
    private View mCreateMessageLayout;
    protected AgifTabIndicator mAgifTabIndicator;
    protected AgifViewPager mAgifViewPager;
    protected AgifPagerAdapter mAgifPagerAdapter;
    protected AgifSlidingTabLayout mAgifSlidingTabLayout;
    /**
     * Last pager width seen, starting from the value read in onFinishInflate; the pre-draw
     * listener compares against it to detect a real layout width.
     */
    protected int mAgifViewPagerWidth;
    /**
     * Sticker page count: the StickerOrderManager order size when positive, plus one when
     * agif_enhanced_service is on (for example 5 orders with the enhanced feature gives 6).
     */
    protected int mAgifListPage;
    private final int AGIF_PICKERS_COLUMN_NUM = 3;
    private int AGIF_PICKERS_ROW_NUM = 2;
    /**
     * Kept so that the exact instance registered with AgifManager in onFinishInflate can be
     * removed again in onDetachedFromWindow.
     */
    private IAgifListener mAgifListener;
    private View mAgifMessageLayout;
    protected OnAnswerMemoClickListener mOnAnswerMemoClickListener;

    /**
     * The layout is chosen once here, so later changes to the feature, desktop mode or sub-number
     * state do not swap it; the children inflated into this view are the ones onFinishInflate
     * looks up by id.
     */
    public RejectMsgContentPopup(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context,
                R.style.SecCallPopupScreen));

        if (isNeedtoShowAgifContent()) {
            inflater.inflate(R.layout.reject_call_with_message_agif_content_popup, this, true);
        } else {
            inflater.inflate(R.layout.reject_call_with_message_content_popup, this, true);
        }
    }

    /**
     * Sums the unconstrained measured height of every item, each built fresh through getView with
     * no convert view, then adds one divider height per item. For example, 4 items of 100 px with
     * a 2 px divider give 400 + 8 = 408.
     */
    private int calculateListViewHeight(ListView listView) {
        int totalHeight = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        (totalHeight) += listView.getDividerHeight() * listView.getCount();
        return totalHeight;
    }

    public Switch getReminderSwitch() {
        return mReminderSwitch;
    }

    /**
     * All three must hold: the agif_reject_service feature on, not in desktop mode and not a
     * sub-number call.
     */
    public boolean isNeedtoShowAgifContent() {
        return InCallUIFeature.hasFeature("agif_reject_service")
                && !DesktopModeManager.isDesktopMode()
                && !InCallUtils.isSubNumberCall();
    }

    /**
     * Replaces the adapter on every call, so the list always shows exactly the given responses; a
     * null input shows an empty list rather than failing.
     */
    @Override
    public void configureRejectMsgList(List<String> textResponses) {
        Log.d(this, "configureRejectMsgList: " + textResponses);

        // Switch -Add Reminder
        boolean isShowCreateButton = isShowCreateButton();
        // The same flag later decides whether the create footer stays, so the reminder switch and
        // the footer appear or disappear together.
        showAddReminderSwitch(isShowCreateButton);

        if (textResponses == null) {
            mTextResponses = new ArrayList<>();
        } else {
            mTextResponses = textResponses;
        }

        mTextResponsesAdapter = new RejectMsgContentArrayAdapter(
            mContext, R.layout.reject_call_with_message_item, mTextResponses);

        if (mRejectMsgList != null) {
            mRejectMsgList.setAdapter(mTextResponsesAdapter);
            mRejectMsgList.setOnItemClickListener(new RespondViaSmsItemClickListener());
            mRejectMsgList.setVisibility(View.VISIBLE);
            if (!isShowCreateButton) {
                // The footer was added once in onFinishInflate; when creation is not offered it is
                // taken off the list here.
                mRejectMsgList.removeFooterView(mCreateMessageLayout);
            }

            // When the keyboard-covered check below passes, the height it sets replaces the one
            // computed here.
            setListViewHeightBasedOnChildren(mRejectMsgList);

            if(InCallUtils.isMobileKeyboardCovered()){
                // Cap the list height when more than three responses are shown.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRejectMsgList.getLayoutParams();
                if (mTextResponses != null && mTextResponses.size() > 3) {
                    layoutParams.height = (int) getResources().getDimension(R.dimen.sec_call_popup_reject_call_with_message_item_list_maxheight);
                } else {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                mRejectMsgList.setLayoutParams(layoutParams);
            }
        }

        // Without a CallList the answering-memo check below is skipped and the stub keeps its
        // current visibility.
        CallList call = CallList.getInstance();
        if (call == null) {
           return;
        }
        boolean isVoicePartyCall = false;
        if (InCallUIFeature.hasFeature("feature_kdi")) {
            // Voice-party detection only runs under feature_kdi; otherwise the flag stays false
            // and does not hide the memo option.
            isVoicePartyCall = SecCallExtraUtils.getIsVoicePartyCall(call
                    .getIncomingCall());
        }
        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            if (amRejectStub != null) {
                // Any one of these conditions hides the memo option; nothing in this method makes
                // it visible again.
                if (call.hasActiveCall() || CallTypeUtils.isVideoCall() ||
                        PhoneModeUtils.isEmergencyMode() || call.hasHoldCall() ||
                        InCallUISystemDB.isSystemSettingAllSoundOff() || isVoicePartyCall) {
                    // Once a ViewStub has been inflated, setting its visibility applies to the
                    // inflated view, so this hides the memo button inflated in onFinishInflate.
                    amRejectStub.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Forwards data-set changes to the pager adapter; changes to the sticker-visibility setting
     * are ignored by this listener.
     */
    private IAgifListener getiAgifListener() {
        return new IAgifListener() {

            @Override
            public void onAgifDataSetChanged() {
                notifyAgifSetChanged();
            }

            @Override
            public void onShowCallStickersChanged(boolean enabled) {
            }
        };
    }

    public void notifyAgifSetChanged() {
        // The adapter exists only when agif_reject_service was on at inflation, so the listener
        // can fire with nothing to refresh.
        if (mAgifPagerAdapter != null) {
            mAgifPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated without a parent because the ListView takes ownership of it as a footer.
        mCreateMessageLayout = LayoutInflater.from(mContext).inflate(
                R.layout.sec_reject_call_with_message_create, null, false);
        mRejectMsgList.addFooterView(mCreateMessageLayout);
        mCreateMessage = (LinearLayout) findViewById(R.id.reject_call_with_message_create);
        mCreateMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemClickListener() != null) {
                    // Passing null instead of a response text asks the listener to reject the call
                    // without a preset message.
                    getOnItemClickListener().rejectCallWithMessage(null);
                }
            }
        });

        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            amRejectStub = (ViewStub) findViewById(R.id.answering_memo_reject_stub);
            if (amRejectStub != null) {
                // Inflated once here; the later GONE in configureRejectMsgList acts on the
                // inflated view through this stub reference.
                amRejectStub.inflate();
            }
            mAnsMemoButton = (LinearLayout) findViewById(R.id.answering_memo_sliding_button);
            mAnsMemoImg = (ImageView) findViewById(R.id.answering_memo_img);
            if (mAnsMemoImg != null) {
                mAnsMemoImg.setBackgroundResource(R.drawable.answering_list_ic_new);
            }

            if (mAnsMemoButton != null) {
                mAnsMemoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(this, "AnswerMemo Button clicked");
                        if (mOnAnswerMemoClickListener != null) {
                            mOnAnswerMemoClickListener.rejectWithAnswerMemo();
                        }
                    }
                });
            }
        }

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
            // With zero orders, mAgifListPage keeps its current value (0 for a new view) before
            // the optional enhanced page is added.
            int responseSize = StickerOrderManager.getInstance().getAgifOrderSize();
            if (responseSize > 0) {
                mAgifListPage = responseSize;
            }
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
                // Usually 0 before the first layout, which is why the pre-draw listener below
                // re-reads the width.
                mAgifViewPagerWidth = mAgifViewPager.getWidth();

                // Whenever the pager reports a new positive width, the list height is recomputed;
                // returning true never cancels the draw. The null check matters because
                // onDetachedFromWindow clears mAgifViewPager while this listener stays registered.
                mAgifViewPager.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                if (mAgifViewPager != null
                                        && mAgifViewPager.getViewTreeObserver().isAlive()) {
                                    if (mAgifViewPagerWidth != mAgifViewPager.getWidth()) {
                                        if (mAgifViewPager.getWidth() > 0) {
                                            mAgifViewPagerWidth = mAgifViewPager.getWidth();
                                            setListViewHeightBasedOnChildren(mRejectMsgList);
                                        }
                                    }
                                }
                                return true;
                            }
                        });


                if (mAgifPagerAdapter != null) {
                    mAgifPagerAdapter.createTabIndicator(mAgifViewPager);
                    mAgifPagerAdapter.notifyDataSetChanged();
                }

                // With no recent stickers and at least one page, the pager opens on index 1 rather
                // than index 0.
                if (!hasAgifRecentContents()
                        && mAgifListPage > 0) {
                    mAgifViewPager.setCurrentItem(1, true);
                } else {
                    mAgifViewPager.setCurrentItem(0, true);
                }

                if (mAgifSlidingTabLayout != null) {
                    mAgifSlidingTabLayout.setViewPager(mAgifViewPager);
                }
            }

            // Whether the sticker service is available gives the starting visibility, which
            // showAgifList may still narrow to hidden.
            boolean isContacted = AgifCallServiceUtils.isAvailableAgifCallService(this.getContext());
            showAgifList(isContacted);

            mAgifListener = getiAgifListener();
            AgifManager.getInstance().addAgifListener(mAgifListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            if (mAgifViewPager != null) {
                // Dropping the adapter and the pager reference lets the pre-draw listener see null
                // and stop working after detach.
                mAgifViewPager.setAdapter(null);
                mAgifViewPager = null;
            }
            // Both the Glide memory cache and its bitmap pool are cleared, which affects every
            // Glide user in the process, not just this popup.
            Glide.get(this.getContext()).clearMemory();
            Glide.get(this.getContext()).getBitmapPool().clearMemory();
            AgifManager.getInstance().removeAgifListener(mAgifListener);
        }
    }

    @Override
    protected void onCheckedReminderSwitch(boolean isChecked){
        super.onCheckedReminderSwitch(isChecked);
        // Logs the switch state only after the base class has handled the toggle.
        VoiceCallAppLogging.popupIncomingCall_AddReminder(isChecked);
    }

    public interface OnAnswerMemoClickListener {

        /**
         * A callback method you can implement to be notified when the
         * Answer Memo button is clicked.
         * This is used to reject the incoming call with the answering memo.
         **/
        void rejectWithAnswerMemo();
    }

    public void setOnAnswerMemoClickListener(OnAnswerMemoClickListener listener) {
        this.mOnAnswerMemoClickListener = listener;
    }

    /**
     * The requested visibility can only be narrowed here: each feature check below can force it to
     * false, none forces it to true.
     */
    @Override
    public void showAgifList(boolean isShown) {
        CallList call = CallList.getInstance();
        boolean hasActiveCall = call.hasActiveCall();
        Call incomingCall = InCallUtils.getCallToDisplay(call, null, true);
        boolean hasIncomingCall = incomingCall == null ? false :
                (incomingCall.getState() == Call.State.INCOMING);

        // Feature : Multi SIM : Sticker
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            // True when the default data slot is the phone currently on the network.
            boolean currentDDS = InCallUtilsMultiSIM.getDefaultDataSlotId() ==
                InCallUtilsMultiSIM.getCurrentNetworkPhoneId();

            // Hiding needs all three together: the slots differ, a call is active and the
            // displayed call is still INCOMING.
            if (!currentDDS && hasActiveCall && hasIncomingCall) {
                Log.d(this, "active call + incoming call, Incoming call's slot ID is not the DDS, "+
                        "hide reject with sticker menu.");
                isShown = false;
            }
        }
        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            if (InCallUtils.isSubNumberCall()) {
                isShown = false;
            }
        }
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            if (JanskyCallerInfo.isEnableNsdsServiceStatus()) {
                Call callToDisplay = CallList.getInstance().getIncomingCall();
                if (callToDisplay != null) {
                    String lineNumber = CallTypeUtils.getLineMSISDN(callToDisplay);
                    // Only a non-empty line number that isNativeLine rejects hides the stickers;
                    // an empty line number leaves the choice unchanged.
                    if (!TextUtils.isEmpty(lineNumber) && !JanskyCallerInfo.isNativeLine(lineNumber,
                            callToDisplay.getNumber())) {
                        isShown = false;
                    }
                }
            }
        }
        if (mAgifMessageLayout != null) {
            mAgifMessageLayout.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
        Log.i(this, "showAgifList() show = " + isShown);

        if (mCategoryDividerText != null) {
            mCategoryDividerText.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
        // The reminder divider shows only when the stickers are hidden and the reminder switch is
        // visible; in every other case it is gone.
        if (mReminderDivider != null) {
            if (!isShown && mReminderSwitch != null
                    && mReminderSwitch.getVisibility() == View.VISIBLE) {
                mReminderDivider.setVisibility(View.VISIBLE);
            } else {
                mReminderDivider.setVisibility(View.GONE);
            }
        }
        // With stickers hidden the list gets its full measured height from
        // calculateListViewHeight; when they are shown the current height is left as it is.
        if (!isShown) {
            if (mRejectMsgList != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRejectMsgList.getLayoutParams();
                layoutParams.height = calculateListViewHeight(mRejectMsgList);
                mRejectMsgList.setLayoutParams(layoutParams);
            }
        }

    }
}
