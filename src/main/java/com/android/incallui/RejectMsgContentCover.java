/*
 * Gives a reduced reject-with-message panel for the cover screen: quick text replies in a
 * cover-specific row layout, a "create message" footer and an optional answering-memo button. The
 * sticker (AGIF) section is always hidden. onFinishInflate wires the views once, and
 * configureRejectMsgList later fills the list and hides the memo stub if the call state forbids
 * it.
 */
package com.android.incallui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecCallExtraUtils;

import java.util.List;

/**
 * Cover-screen variant of the reject content, sharing the reply list, reminder switch and handler
 * state of BaseRejectMsgContent.
 */
public class RejectMsgContentCover extends BaseRejectMsgContent {
    protected OnAnswerMemoClickListener mOnAnswerMemoClickListener;
    private View mAgifMessageLayout;
    private LinearLayout mAnsMemoButton = null;
    private ImageView mAnsMemoImg = null;
    private ViewStub amRejectStub = null;
    private LinearLayout mCreateMessage;

    private View mCreateMessageLayout;

    public interface OnAnswerMemoClickListener {
        public void rejectWithAnswerMemo();
    }

    public RejectMsgContentCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the shared reject layout into this view. onFinishInflate looks up its children
        // and hides the sticker part.
        inflater.inflate(R.layout.reject_call_with_message_content, this, true);
    }

    @Override
    public void configureRejectMsgList(List<String> texts) {
        Log.d(this, "configureRejectMsgList: " + texts);

        // A null or empty reply list leaves the panel untouched, including the reminder switch,
        // footer and memo stub, unlike the full-screen variant, which shows an empty list.
        if (texts != null && texts.size() != 0) {
            boolean showCreateButton = isShowCreateButton();
            showAddReminderSwitch(showCreateButton);
            mTextResponsesAdapter = new RejectMsgContentArrayAdapter(mContext,
                    R.layout.reject_call_with_message_item_cover,
                    texts);

            if (mRejectMsgList != null) {
                mRejectMsgList.setAdapter(mTextResponsesAdapter);
                mRejectMsgList.setOnItemClickListener(
                        new RespondViaSmsItemClickListener());
                mRejectMsgList.setVisibility(View.VISIBLE);

                // The list height is set from its rows at once, not through a delayed handler
                // message.
                setListViewHeightBasedOnChildren(mRejectMsgList);

                // The right padding comes from a cover dimension. With the scrollbar drawn inside
                // the padding as an overlay, it does not take extra width from the rows.
                int paddingRight = (int) getResources().getDimension(
                        R.dimen.sec_cover_reject_message_right_padding);
                mRejectMsgList.setPadding(0, 0, paddingRight, 0);
                mRejectMsgList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            }

            if (showCreateButton == false) {
                // The footer is added only when the list has none, so repeated calls never
                // duplicate the create row.
                mRejectMsgList.removeFooterView(mCreateMessageLayout);
            } else if (mRejectMsgList.getFooterViewsCount() == 0) {
                mRejectMsgList.addFooterView(mCreateMessageLayout);
            }

            CallList cl = CallList.getInstance();
            if (cl == null) {
                return;
            }
            boolean isVoicePartyCall = false;

            if (InCallUIFeature.hasFeature("feature_kdi")) {
                isVoicePartyCall = SecCallExtraUtils.getIsVoicePartyCall(cl.getIncomingCall());
            }
            // The stub was inflated unconditionally in onFinishInflate, so this is where the memo
            // entry is hidden for active, held or video calls, emergency mode, all sound off or a
            // voice-party call.
            if (InCallUIFeature.hasFeature("automatic_answering_machine") && amRejectStub != null) {
                if (cl.hasActiveCall() || CallTypeUtils.isVideoCall()
                        || PhoneModeUtils.isEmergencyMode() || cl.hasHoldCall()
                        || InCallUISystemDB.isSystemSettingAllSoundOff() || isVoicePartyCall) {
                    amRejectStub.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCreateMessageLayout = LayoutInflater.from(mContext).inflate(
                R.layout.sec_reject_call_with_message_create, null, false);

        mRejectMsgList.addFooterView(mCreateMessageLayout);
        mCreateMessage = (LinearLayout) findViewById(R.id.reject_call_with_message_create);
        mCreateMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().rejectCallWithMessage(null);
                }
            }
        });

        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            // Unlike the full-screen variant, the stub is inflated whenever the feature is on, and
            // configureRejectMsgList decides visibility later.
            amRejectStub = (ViewStub) findViewById(R.id.answering_memo_reject_stub);
            if (amRejectStub != null) {
                amRejectStub.inflate();
            }
            mAnsMemoButton = (LinearLayout) findViewById(R.id.answering_memo_sliding_button);
            mAnsMemoImg = (ImageView) findViewById(R.id.answering_memo_img);
            if (mAnsMemoImg != null) {
                mAnsMemoImg.setBackgroundResource(R.drawable.answering_list_ic_new);
            }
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

        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            mAgifMessageLayout = findViewById(R.id.reject_call_with_message_agif);
            // The sticker section is hidden as soon as the view is inflated.
            showAgifList(false);
        }
    }

    @Override
    public void showAgifList(boolean bShow) {
        if (mAgifMessageLayout != null) {
            mAgifMessageLayout.setVisibility(View.GONE);
        }
    }

    public void setOnAnswerMemoClickListener(OnAnswerMemoClickListener listener) {
        mOnAnswerMemoClickListener = listener;
    }
}
