package com.android.incallui.service;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentPopup;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SystemServiceUtils;

/**
 * Layout for the call popup. It fills in caller name, number, label and call state, and keeps the
 * TalkBack mirror views in step with what is shown. It also listens for chronometer ticks and for
 * reject-message and answer-memo clicks.
 */
public class SecCallPopupContainer extends RelativeLayout implements Chronometer.OnChronometerTickListener,
        BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {
    private View mCallNumberAndLabel;
    private TextView mCallStateLabel;
    private Chronometer mCallTime;
    public TextView mCallerNameForTalkBack;
    public TextView mCallerNumberForTalkBack;
    private Context mContext;
    private int mEndCallRepeatCount;
    private CharSequence mLatestCallStateLabel;
    private ToggleButton mMuteBtn;
    private TextView mName;
    private TextView mNumberLabel;
    private TextView mPhoneNumber;
    private View mPhotoContainer;
    private ImageView mProfileIcon;
    private ViewStub mProfileStub;
    public RejectMsgContentPopup mRejectMsgContent;
    private ImageView mRttCallIcon;
    private TextView mRttCallText;
    private SecCallPopupService mSecCallPopupService;
    private ImageView mSimIconLabelLarge;
    private ImageView mSubIconLabelStub;
    private ViewStub mVideoCallBtnStub;
    private ImageView mSimIconLabel = null;
    private Button mVoiceCallBtn = null;
    private ImageView mSubIconLabel = null;
    private RelativeLayout mVideoCallLayout = null;
    private Button mVideoCallBtn = null;
    private RelativeLayout mMessageLayout = null;
    private Button mMessageBtn = null;
    private RelativeLayout mRootView = null;
    private boolean mIsRejectMsgContentShowing = false;
    private boolean mIsUsableVoiceAssistant = false;

    /**
     * Unlike the GIF variant below, this also forces the view visible. A null view is ignored.
     */
    private void setDrawableToImageView(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
            view.setVisibility(0);
        }
    }

    private void setEnableMuteButton(boolean enable) {
        Log.v(this, "enableMuteState: " + enable);
        if (this.mMuteBtn != null) {
            this.mMuteBtn.setEnabled(enable);
        }
    }

    /**
     * Does not change visibility, so the view keeps whatever visibility it already had. The
     * outline is set before playback starts.
     */
    private void setGifDrawableToImageView(ImageView view, GifDrawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
            GifUtil.setOutline(view, 0);
            GifUtil.playGif(drawable);
            Log.d("SecCallPopupContainer", "setGifDrawableToImageView " + drawable, true);
        }
    }

    /**
     * With no call to display, nothing is changed, and updateLayout is not run either.
     */
    private void setPhotoContainerVisibility(boolean isVisible) {
        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (primaryCall != null) {
            setPhotoContainerVisibility(isVisible, ContactInfoCache.getInstance(getContext()).getInfo(primaryCall.getId()));
        }
    }

    private void setPhotoContainerVisibility(boolean isVisible, ContactInfoCache.ContactCacheEntry cache) {
        if (this.mPhotoContainer != null) {
            this.mPhotoContainer.setVisibility(isVisible ? 0 : 8);
        }
        updateLayout(cache);
    }

    /**
     * A null or empty label hides the label view instead of showing blank text.
     */
    private void setPrimaryLabel(String label) {
        if (mNumberLabel != null) {
            if (!TextUtils.isEmpty(label)) {
                mNumberLabel.setText(label);
                mNumberLabel.setVisibility(0);
            } else {
                mNumberLabel.setVisibility(8);
            }
        }
    }

    /**
     * Expects a non-null cache. The row is hidden when both the label and the display name are
     * empty. An auto-answered call hides it in every case, overriding the check above.
     */
    private void setPrimaryLabelAndNumber(ContactInfoCache.ContactCacheEntry cache,
            String line1DisplayName) {
        if (mCallNumberAndLabel == null) {
            return;
        }
        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (primaryCall != null) {
            if (TextUtils.isEmpty(cache.label)
                    && TextUtils.isEmpty(line1DisplayName)) {
                mCallNumberAndLabel.setVisibility(8);
            } else {
                mCallNumberAndLabel.setVisibility(0);
            }
            if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                if (AnswerMemoUtils.isAutoAnswered()) {
                    mCallNumberAndLabel.setVisibility(8);
                }
            }
        }
    }

    /**
     * Names that are numbers get a spoken TTS form and left-to-right text direction (3). Other
     * names keep the inherited direction (0) and are read as shown.
     */
    private void setPrimaryName(String name, boolean nameIsNumber) {
        if (mName == null) {
            log("setPrimaryName : mName is null");
        } else {
            if (TextUtils.isEmpty(name)) {
                mName.setText(null);
                if (mCallerNameForTalkBack != null) {
                    mCallerNameForTalkBack.setText("");
                }
            } else {
                mName.setText(name);
                int mPresentation = 0;
                if (nameIsNumber) {
                    mPresentation = 3;
                    // A hyphenated number whose TalkBack view already holds text keeps its
                    // previous description.
                    if (!name.contains("-")
                            || TextUtils.isEmpty(mCallerNameForTalkBack.getText().toString())) {
                        mName.setContentDescription(NameNumberUtils.getTtsPhoneNumber(name));
                        if (mCallerNameForTalkBack != null) {
                            mCallerNameForTalkBack.setText(
                                    NameNumberUtils.getTtsPhoneNumber(name));
                        }
                        if (mIsUsableVoiceAssistant) {
                            // The delegate sends the event to the service and returns true. This
                            // reports the event as populated, so the view's own population is
                            // skipped.
                            mName.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                                @Override
                                public boolean dispatchPopulateAccessibilityEvent(View host,
                                        AccessibilityEvent event) {
                                    mSecCallPopupService.
                                            dispatchPopulateAccessibilityEvent(event);
                                    return true;
                                }
                            });
                        }
                    }
                } else {
                    mName.setContentDescription(name);
                    if (mCallerNameForTalkBack != null) {
                        mCallerNameForTalkBack.setText(name);
                    }
                }
                mName.setTextDirection(mPresentation);
            }
        }
    }

    /**
     * An empty number hides the view and clears the TalkBack mirror. Any shown number is always
     * laid out left to right.
     */
    private void setPrimaryPhoneNumber(String number) {
        if (mPhoneNumber == null) {
            log("setPrimaryPhoneNumber: mPhoneNumber == null");
        } else {
            if (TextUtils.isEmpty(number)) {
                mPhoneNumber.setText(null);
                mPhoneNumber.setVisibility(View.GONE);
                if (mCallerNumberForTalkBack != null) {
                    mCallerNumberForTalkBack.setText("");
                }
            } else {
                mPhoneNumber.setText(number);
                mPhoneNumber.setVisibility(View.VISIBLE);
                mPhoneNumber.setTextDirection(TEXT_DIRECTION_LTR);
                // Only unhyphenated numbers get the spoken TTS form. Hyphenated ones are described
                // exactly as displayed.
                if (!number.contains("-")) {
                    mPhoneNumber.setContentDescription(NameNumberUtils.getTtsPhoneNumber(number));
                    if (mCallerNumberForTalkBack != null) {
                        mCallerNumberForTalkBack.setText(
                                NameNumberUtils.getTtsPhoneNumber(number));
                    }
                    if (mIsUsableVoiceAssistant) {
                        mPhoneNumber.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                            @Override
                            public boolean dispatchPopulateAccessibilityEvent(View host,
                                    AccessibilityEvent event) {
                                mSecCallPopupService.dispatchPopulateAccessibilityEvent(event);
                                return true;
                            }
                        });
                    }
                } else {
                    mPhoneNumber.setContentDescription(number);
                    if (mCallerNumberForTalkBack != null) {
                        mCallerNumberForTalkBack.setText(number);
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the two sub icons is shown, chosen by isVideo. Both SIM icons are always
     * hidden.
     */
    private void setPrimarySubImage(boolean isVideo, int slotId, int call_count) {
        Log.d("SecCallPopupContainer", "setPrimarySubImage");
        if (isVideo) {
            if (mSubIconLabelStub != null) {
                mSubIconLabelStub.setImageResource(InCallUtilsMultiSIM.getSubIdIcon(isVideo, call_count, slotId, true));
                mSubIconLabelStub.setVisibility(View.VISIBLE);
            }
            if (mSubIconLabel != null) {
                mSubIconLabel.setVisibility(View.GONE);
            }
        } else {
            if (mSubIconLabel != null) {
                mSubIconLabel.setImageResource(InCallUtilsMultiSIM.getSubIdIcon(isVideo, call_count, slotId, true));
                mSubIconLabel.setVisibility(View.VISIBLE);
            }
            if (mSubIconLabelStub != null) {
                mSubIconLabelStub.setVisibility(View.GONE);
            }
        }
        if (mSimIconLabelLarge != null) {
            mSimIconLabelLarge.setVisibility(View.GONE);
        }
        if (mSimIconLabel != null) {
            mSimIconLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The stub is inflated only on the first call. After that mProfileStub is non-null, so it is
     * not looked up again.
     */
    private void setProfileIcon(long userType) {
        if (mProfileStub == null) {
            mProfileStub = (ViewStub) findViewById(R.id.profileIcon_stub);
            if (mProfileStub != null) {
                mProfileStub.inflate();
                mProfileIcon = (ImageView) findViewById(R.id.profileIcon);
            }
        }
        if (mProfileStub != null && mProfileIcon != null) {
            Log.w("SecCallPopupContainer", "setProfileIcon: userType is " + userType);
            // 0 hides the icon. 1, 2 and 3 pick an image. Any other nonzero value shows the icon
            // with whatever image it already had.
            if (userType == 0) {
                mProfileStub.setVisibility(View.GONE);
                mProfileIcon.setVisibility(View.GONE);
            } else {
                if (userType == 1) {
                    mProfileIcon.setImageResource(R.drawable.voicecall_info_ic_work);
                } else {
                    if (userType == 2) {
                        mProfileIcon.setImageResource(R.drawable.voicecall_info_ic_knox);
                    } else if (userType == 3) {
                        mProfileIcon.setImageResource(R.drawable.voicecall_info_ic_secure_folder);
                    }
                }
                mProfileStub.setVisibility(View.VISIBLE);
                mProfileIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Elevation changes only when the reject-message content needs its animated variant. Otherwise
     * the current elevation is left as it is.
     */
    private void setRootViewElevationForRejectMsg() {
        if (mRejectMsgContent != null
                && mRejectMsgContent.isNeedtoShowAgifContent()) {
            log("setRootViewElevationForRejectMsg mIsRejectMsgContentShowing = "
                    + mIsRejectMsgContentShowing, true);
            if (isShowingRejectMsgContent()) {
                mRootView.setElevation(getResources().getDimension(
                        R.dimen.sec_call_popup_elevation_with_agif_reject_message));
            } else {
                mRootView.setElevation(getResources().getDimension(
                        R.dimen.sec_call_popup_elevation));
            }
        }
    }

    /**
     * States 3, 8, 9 and 10 force the icon and text hidden whatever the argument says. Outgoing
     * text is set for states 13 and 6, incoming text for 4. Other visible states keep the previous
     * text.
     */
    private void setRttCallIcon(boolean isVisible) {
        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (primaryCall != null && (primaryCall.getState() == 3 || primaryCall.getState() == 8
                || primaryCall.getState() == 10 || primaryCall.getState() == 9)) {
            isVisible = false;
        }
        Log.d("SecCallPopupContainer", "setRttCallIcon show: " + isVisible, true);
        mRttCallIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mRttCallText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible && primaryCall != null) {
            if (primaryCall.getState() == 13 || primaryCall.getState() == 6) {
                mRttCallText.setText(getResources().getString(R.string.rtt_outgoing_call));
            } else if (primaryCall.getState() == 4) {
                mRttCallText.setText(getResources().getString(R.string.rtt_incoming_call));
            }
        }
    }

    // Returns the first non-null memo stored in the call log for the entry's number,
    // or the given default when there is none or the query fails.
    private String setSecMemoForCall(String secMemo, ContactInfoCache.ContactCacheEntry entry) {
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(Uri.parse("content://logs/call"), new String[]{"sec_memo"}, "number=?", new String[]{entry.number}, null);
            if (cursor == null) {
                Log.d(this, "cursor is null");
                return secMemo;
            }
            // Rewinds before the first row so the loop's first moveToNext lands on row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String str = cursor.getString(cursor.getColumnIndex("sec_memo"));
                if (str != null) {
                    Log.d(this, "memo : " + str);
                    return str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return secMemo;
    }

    /**
     * Splits milliseconds into spoken hours, minutes and seconds. Example: 3,725,000 ms gives hr
     * 1, leaving 125,000, which gives min 2, leaving 5,000, which gives sec 5. The hours part is
     * added only when hr is nonzero. Minutes and seconds are always spoken, even when they are 0.
     */
    private void setTTS(long time) {
        if (mCallTime != null) {
            boolean inHour = false;
            int hr = (int) (time / 3600000L);
            time %= 3600000L;
            int min = (int) (time / 60000);
            time %= 60000;
            StringBuilder sb;
            sb = new StringBuilder();
            int sec = (int) (time / 1000);
            if (hr != 0) {
                inHour = true;
            }
            // Replaces the literal "%d" in the resource text rather than formatting it.
            CharSequence minutes = TextUtils.replace(mContext.getText(R.string.tts_minutes), new String[]{"%d"}, new String[]{String.valueOf(min)});
            CharSequence seconds = TextUtils.replace(mContext.getText(R.string.tts_seconds), new String[]{"%d"}, new String[]{String.valueOf(sec)});
            if (inHour) {
                sb.append(TextUtils.replace(mContext.getText(R.string.tts_hours), new String[]{"%d"}, new String[]{String.valueOf(hr)}));
            }
            sb.append(" ").append(minutes).append(" ").append(seconds);
            mCallTime.setContentDescription(sb.toString());
        }
    }

    /**
     * Same breakdown as above, but zero or negative times leave the timer's description unchanged.
     */
    private void setTTS(long time, Chronometer StopWacthTimer) {
        if (time > 0) {
            boolean inHour = false;
            int hr = (int) (time / 3600000L);
            time %= 3600000L;
            int min = (int) (time / 60000);
            time %= 60000;
            StringBuilder sb;
            sb = new StringBuilder();
            int sec = (int) (time / 1000);
            if (hr != 0) {
                inHour = true;
            }
            CharSequence minutes = TextUtils.replace(mContext.getText(R.string.tts_minutes), new String[]{"%d"}, new String[]{String.valueOf(min)});
            CharSequence seconds = TextUtils.replace(mContext.getText(R.string.tts_seconds), new String[]{"%d"}, new String[]{String.valueOf(sec)});
            if (inHour) {
                sb.append(TextUtils.replace(mContext.getText(R.string.tts_hours), new String[]{"%d"}, new String[]{String.valueOf(hr)}));
            }
            sb.append(" ").append(minutes).append(" ").append(seconds);
            StopWacthTimer.setContentDescription(sb.toString());
        }
    }

    /**
     * The stub, its layout and its button always change visibility together.
     */
    private void showVideoCall(boolean isVisible) {
        Log.v(this, "showVideoCall : " + isVisible, true);
        if (mVideoCallBtnStub != null) {
            mVideoCallBtnStub.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (mVideoCallLayout != null) {
            mVideoCallLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (mVideoCallBtn != null) {
            mVideoCallBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            arrangeEndCallButtonsForUsa();
        }
    }

    /**
     * When showing, and only if the popup is at least as tall as the screen, the bottom margin
     * becomes the navigation bar height. In every other case it is reset to the fixed popup
     * padding.
     */
    private void updateBottomMargin(boolean isShow) {
        if (mRootView == null) {
            return;
        }
        Context context = InCallApp.getInstance().getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Without a WindowManager, heightPixels stays 0, so a shown popup always takes the
        // navigation-bar margin.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        int rootViewHeight = mRootView.getHeight();
        int windowRectHeight = metrics.heightPixels;
        int navigationBarHeight = ScreenControlUtils.getNavigationBarHeight(context);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        if (!isShow || rootViewHeight < windowRectHeight) {
            params.bottomMargin = (int) getResources().getDimension(
                    R.dimen.sec_call_popup_bottom_padding);
        } else {
            params.bottomMargin = navigationBarHeight;
        }
        mRootView.setLayoutParams(params);
    }

    private void updateCallStateLabel(InCallPresenter.InCallState state, Call call) {
        int callState;
        if (mCallStateLabel == null || mCallTime == null) {
            return;
        }
        if (call == null) return;
        callState = call.getState();

        // The timer view is hidden first. Each branch below shows only the state label.
        mCallTime.setVisibility(View.GONE);
        // Any state other than 10 cancels a pending end-of-call blink.
        if (callState != 10) {
            removeMessageForBlinkTime();
        }

        if (state == InCallPresenter.InCallState.PENDING_OUTGOING
                || state == InCallPresenter.InCallState.OUTGOING) {
            String secCallCardDialingString = InCallUtils.getCallCardDialingString();
            mCallStateLabel.setText(secCallCardDialingString);
            mCallStateLabel.setVisibility(View.VISIBLE);
            mCallTime.setBase(SystemClock.elapsedRealtime());
        } else if (state == InCallPresenter.InCallState.INCOMING) {
            String incomingCallText;
            if (RTTUtil.isRTTCall(call)) {
                incomingCallText = getResources().getString(R.string.rtt_incoming_call);

                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mCallStateLabel.getLayoutParams();

                if (InCallUtils.isEasyMode()) {
                    params.width = (int) getResources().getDimension(
                            R.dimen.rtt_call_popup_layout_height_easy_mode);
                    Log.d(this, "easy Mode params.height:" + params.height, true);
                } else {
                    params.width = LayoutParams.WRAP_CONTENT;
                }
                mCallStateLabel.setLayoutParams(params);
            } else {
                incomingCallText = getResources().getString(R.string.card_title_incoming_call);
            }
            mCallStateLabel.setText(incomingCallText);
            mCallStateLabel.setVisibility(View.VISIBLE);
            mCallTime.setBase(SystemClock.elapsedRealtime());
        } else if (callState == 9) {
            mCallTime.stop();
            CharSequence secAnimateTimerText = mCallTime.getText();
            mCallStateLabel.setText(secAnimateTimerText);
            mCallStateLabel.setVisibility(View.VISIBLE);
        } else if (callState == 10) {
            CharSequence callEndedString;
            if (call.getDisconnectCause() != null) {
                callEndedString = call.getDisconnectCause().getLabel();
            } else {
                callEndedString = null;
            }
            mLatestCallStateLabel = TextUtils.isEmpty(callEndedString) ? getResources().getString(R.string.card_title_call_ended) : callEndedString;
            // The hasMessages guard stops repeated updates while in state 10 from reposting the
            // 3500 ms message, resetting the repeat count or restarting the blink.
            if (!getServicePopupHandler().hasMessages(105)) {
                if (InCallUIFeature.hasFeature("dcm_end_call_time_blink_extension")) {
                    mEndCallRepeatCount = 3;
                } else {
                    mEndCallRepeatCount = 2;
                }
                getServicePopupHandler().sendEmptyMessageDelayed(105, 3500);
                mCallTime.stop();
                mCallStateLabel.setText(mCallTime.getText());
                mCallStateLabel.setVisibility(View.VISIBLE);
                animateForBlinkCallTime();
            }
        } else if (state == InCallPresenter.InCallState.INCALL) {
            // An auto-answered call returns here, leaving the state label as it was. The timer
            // view stays hidden.
            if (InCallUIFeature.hasFeature("automatic_answering_machine") && AnswerMemoUtils.isAutoAnswered()) {
                return;
            }
            setCallTime();
            mCallStateLabel.setVisibility(View.GONE);
            if (callState == 8) {
                String secAnimateTimerText = getResources().getString(R.string.card_title_on_hold);
                mCallStateLabel.setText(secAnimateTimerText);
                mCallStateLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateDuringCallButtons() {
    }

    /**
     * With no call to display, nothing is changed. If the cache entry is missing, the defaults
     * leave the buttons enabled.
     */
    private void updateEndCallButtons() {
        boolean isEmergencyCall = false;
        boolean isNumberExists = true;
        boolean isButtonEnable;
        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (primaryCall != null) {
            ContactInfoCache.ContactCacheEntry cache = ContactInfoCache.getInstance(getContext()).getInfo(primaryCall.getId());
            if (cache != null) {
                isEmergencyCall = cache.isEmergency;
                // Presentations 2 and 3 count as having no number, even when a number is cached.
                if (!(cache.presentation == 2 || cache.presentation == 3)) {
                    isNumberExists = !TextUtils.isEmpty(cache.number);
                } else {
                    isNumberExists = false;
                }
            }
            Log.v(this, "isEmergency : " + isEmergencyCall, true);
            Log.v(this, "isNumberExists : " + isNumberExists, true);
            // Voice, video and message actions are disabled for emergency calls and for calls
            // without a usable number.
            if (isEmergencyCall || !isNumberExists) {
                isButtonEnable = false;
            } else {
                isButtonEnable = true;
            }

            showVideoCall(needToShowVideoCallButton(primaryCall));
            if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
                changeMessageIcon();
            }
            mVoiceCallBtn.setEnabled(isButtonEnable);
            if (mVideoCallBtn != null) {
                mVideoCallBtn.setEnabled(isButtonEnable);
            }

            // Without SMS support, the message button and its layout are hidden. Its enabled state
            // is still updated below.
            if (!SystemServiceUtils.isSmsCapable(mContext)) {
                if (mMessageBtn != null) {
                    mMessageBtn.setVisibility(View.GONE);
                }
                if (mMessageLayout != null) {
                    mMessageLayout.setVisibility(View.GONE);
                }
            }
            if (mMessageBtn != null) {
                if (InCallUIFeature.hasFeature("show_blue_message_icon")) {
                    mMessageBtn.setTextColor(getResources().getColor(isButtonEnable ? R.color.sec_popup_call_message_text_color_blue : R.color.sec_popup_call_message_dim_text_color_blue, null));
                }
                mMessageBtn.setEnabled(isButtonEnable);
            }
        }
    }
}
