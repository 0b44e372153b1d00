package com.android.incallui.service;
import android.content.Context;
import android.telecom.CallAudioState;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.contacts.common.preference.ContactsPreferences;
import com.android.incallui.AudioModeProvider;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactsPreferencesFactory;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentPopup;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.service.ui.CallPlusPopupUI;
import com.android.incallui.service.ui.JanskyPopupUI;
import com.android.incallui.service.ui.SmartCallPopupUI;
import com.android.incallui.service.ui.TwoPhonePopupUI;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.widget.GradientAnimationView;

/**
 * Popup call view. It receives chronometer ticks, reject-message item clicks and answer-memo
 * clicks. Views are bound in init, and fields for feature-gated views stay null when their feature
 * is off.
 */
public class SecCallPopupContainer extends RelativeLayout implements Chronometer.OnChronometerTickListener, BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {

    private SecCallPopupService mSecCallPopupService;

    private RelativeLayout mRootView;
    private RelativeLayout mCallPopupInfo;

    private View mResumeCallPopupButtons;
    private View mRingingCallPopupButtons;
    private View mDuringCallPopupButtons;
    private View mEndCallPopupButtons;
    private View mEndCallPopupButtonsLine;

    private Button mRejectMsgBtn;

    private Button mResumeEndCallBtn;
    private Button mResumeCallBtn;

    private ImageView mPhoto;
    private View mPhotoContainer;
    private TextView mPrimaryPhotoText;
    private LinearLayout mNameLayout;
    private TextView mName;
    private TextView mPhoneNumber;
    private TextView mNumberLabel;
    private TextView mEriInfoText;
    private View mCallNumberAndLabel;
    private TextView mCallStateLabel;
    private Chronometer mCallTime;

    private GradientAnimationView mGradientAnimationView;
    protected ImageView mAgifPhoto;
    protected View mAgifPhotoContainer;

    private View mAcceptRejectBtnContainer;

    private Button mAcceptBtn;
    private Button mRejectBtn;
    private Button mEndCallBtn;

    private ToggleButton mSpeakerBtn;
    private ToggleButton mMuteBtn;
    private ImageButton mFullScreenBtn;
    private Button mVideoCallBtn;
    private Button mVoiceCallBtn;
    private Button mMessageBtn;

    private ViewStub mDuringCallPopupButtonsStub;
    private ViewStub mEndCallPopupButtonsStub;
    private ViewStub mResumeCallPopupButtonsStub;
    private ViewStub mAcceptRejectBtnContainerStub;

    private RelativeLayout mSpeakerLayout;
    private RelativeLayout mMuteLayout;
    private RelativeLayout mEndLayout;
    private RelativeLayout mResumeLayout;
    private RelativeLayout mResumeEndLayout;
    private RelativeLayout mVoiceCallLayout;
    private RelativeLayout mVideoCallLayout;
    private RelativeLayout mMessageLayout;

    private View mRejectMsgBtnContainer;
    public RejectMsgContentPopup mRejectMsgContent;
    private TextView mCallMessage;
    private String mCityInformation = null;

    private TextView mCityId;
    private TextView mPhoneNumberLocator;
    private TextView mCardSubscriber;

    private ImageView mHdWifiIcon;
    private TextView mAttemptingTextSPR;

    private CallPlusPopupUI mCallPlusPopupUI;
    private SmartCallPopupUI mSmartCallPopupUI;
    private TwoPhonePopupUI mTwoPhonePopupUI;
    private JanskyPopupUI mJanskyPopupUI;

    private TextView mHoldCallText;
    private ViewStub mHoldTextStub;

    private TextView mRttCallText;
    private ImageView mRttCallIcon;

    private ViewStub mPhoneNumberLocatorStub;
    private ViewStub mCallMessageStub;
    private ViewStub mCardSubscriberStub;

    private ContactsPreferences mContactsPreferences;

    private  Context mContext;

    public TextView mCallerNumberForTalkBack;
    public TextView mCallerNameForTalkBack;


    // Looks up the popup's views, wires up their listeners and applies feature-specific layouts.
    void init() {
        // Must be found first: the desktop-mode and width adjustments below modify its layout
        // params.
        mRootView = (RelativeLayout) findViewById(R.id.call_popup);

        mContactsPreferences = ContactsPreferencesFactory.newContactsPreferences(getContext());
        // Refreshes the display-order preference. It is skipped if the factory returns null.
        if (mContactsPreferences != null) {
            mContactsPreferences.refreshValue("android.contacts.DISPLAY_ORDER");
        }

        initVoiceAssistant();

        // In desktop mode the popup is aligned to the parent's end edge instead of being centered.
        // Non-tablet devices instead get the service's default width, and tablets keep the
        // layout's own width.
        if (DesktopModeManager.isDesktopMode()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            mRootView.setLayoutParams(params);
        } else if (!InCallUIFeature.hasFeature("tablet_device")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            params.width = mSecCallPopupService.getPopupUIDefaultWidth();
            mRootView.setLayoutParams(params);
        }

        mCallPopupInfo = findViewById(R.id.call_popup_info);

        mGradientAnimationView = (GradientAnimationView) findViewById(R.id.gradient_animation_view);
        // Must be set up before the first layout, since the layout listener updates the gradient.
        mGradientAnimationView.setUp();
        
        // Runs once, after the first layout pass, when view sizes are known. The listener removes
        // itself first so that later layout passes do not hide and re-animate the popup again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The observer is fetched again here because the one used at registration may no
                // longer be alive. Calling removeOnGlobalLayoutListener on a dead observer throws,
                // hence the isAlive check.
                final ViewTreeObserver vto = getViewTreeObserver();

                if (vto != null && vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(this);
                }

                mSecCallPopupService.hideImmediately();
                updateGradientView();
                // The inflated flag is set before the show animation is requested, and after the
                // popup has been hidden and the gradient updated.
                mSecCallPopupService.setIsViewInflated(true);
                mSecCallPopupService.animateForShowIfNecessary();
            }
        });

        // The helper UIs take this container at construction, so the view must already be
        // inflated.
        mCallPlusPopupUI = new CallPlusPopupUI(this);
        mSmartCallPopupUI = new SmartCallPopupUI(this);
        mTwoPhonePopupUI = new TwoPhonePopupUI(this);
        mJanskyPopupUI = new JanskyPopupUI(this);
        mJanskyPopupUI.updateJanskyinfo();
        
        mRingingCallPopupButtons = findViewById(R.id.ringing_call_popup_buttons);

        mDuringCallPopupButtons = findViewById(R.id.during_call_popup_buttons);
        // With the icon feature, the stub is inflated and the field is pointed at the inflated
        // variant. All later button lookups (speaker, mute, end) then search that variant, not the
        // default layout.
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            mDuringCallPopupButtonsStub = (ViewStub) findViewById(R.id.during_call_popup_buttons_usa_stub);
            mDuringCallPopupButtonsStub.inflate();

            mDuringCallPopupButtons = findViewById(R.id.during_call_popup_buttons_usa);
        }
        mDuringCallPopupButtons.setVisibility(View.GONE);

        mEndCallPopupButtons = findViewById(R.id.end_call_popup_buttons);
        mEndCallPopupButtonsLine = findViewById(R.id.end_call_popup_buttons_line);
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            mEndCallPopupButtonsStub = (ViewStub) findViewById(R.id.end_call_popup_buttons_usa_stub);
            mEndCallPopupButtonsStub.inflate();

            mEndCallPopupButtons = findViewById(R.id.end_call_popup_buttons_usa);
        }
        mEndCallPopupButtons.setVisibility(View.GONE);
        mEndCallPopupButtonsLine.setVisibility(View.GONE);

        mResumeCallPopupButtons = findViewById(R.id.resume_call_popup_buttons);
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            mResumeCallPopupButtonsStub = (ViewStub) findViewById(R.id.end_resume_call_popup_buttons_usa_stub);
            mResumeCallPopupButtonsStub.inflate();

            mResumeCallPopupButtons = findViewById(R.id.resume_call_popup_buttons_usa);
        }
        mResumeCallPopupButtons.setVisibility(View.GONE);

        mPhotoContainer = findViewById(R.id.photoContainer);
        mPhoto = (ImageView) findViewById(R.id.photo);
        mPrimaryPhotoText = (TextView) findViewById(R.id.photoText);
        mCallStateLabel = (TextView) findViewById(R.id.callStateLabel);
        mCallTime = (Chronometer) findViewById(R.id.callTime);
        mNameLayout = (LinearLayout) findViewById(R.id.name_layout);
        mName = (TextView) findViewById(R.id.name);
        mCallNumberAndLabel = findViewById(R.id.labelAndNumber);
        mNumberLabel = (TextView) findViewById(R.id.label);
        mRttCallIcon = (ImageView) findViewById(R.id.rttcall_Icon);
        mPhoneNumber = (TextView) findViewById(R.id.phoneNumber);
        mRttCallText = (TextView) findViewById(R.id.rttcall_text);

        // Created in code and not added to the layout here.
        mCallerNameForTalkBack = new TextView(getContext());
        mCallerNumberForTalkBack = new TextView(getContext());

        mHoldTextStub = (ViewStub) findViewById(R.id.hold_call_text_layout);
        if (mHoldTextStub != null) {
            mHoldTextStub.inflate();
            // Calling setVisibility on a ViewStub after inflating it applies to the inflated view,
            // so the hold text starts hidden.
            mHoldTextStub.setVisibility(View.GONE);

            mHoldCallText = (TextView) findViewById(R.id.holdCallText);
        }

        mEriInfoText = (TextView) findViewById(R.id.eriInfoText);
        mAgifPhoto = (ImageView) findViewById(R.id.agifPhoto);
        mAgifPhotoContainer = findViewById(R.id.agifPhotoContainer);

        mAcceptRejectBtnContainer = findViewById(R.id.ringing_call_popup_accept_reject_button);
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            // The default container is hidden before the field is repointed, because afterwards it
            // can no longer be reached through this field.
            mAcceptRejectBtnContainer.setVisibility(View.GONE);
            mAcceptRejectBtnContainerStub = (ViewStub) findViewById(R.id.ringing_call_popup_accept_reject_button_usa_stub);
            mAcceptRejectBtnContainerStub.inflate();

            mAcceptRejectBtnContainer = findViewById(R.id.ringing_call_popup_accept_reject_button_usa);
        }
        mAcceptRejectBtnContainer.setOnClickListener(mClickListener);

        // RTL uses its own button ids. The lookups are scoped to the chosen container, so the ids
        // resolve in whichever variant is active.
        if (InCallPresenter.isRtl()) {
            mAcceptBtn = (Button) mAcceptRejectBtnContainer.findViewById(R.id.popup_call_accept_rtl);
            mRejectBtn = (Button) mAcceptRejectBtnContainer.findViewById(R.id.popup_call_reject_rtl);
        } else {
            mAcceptBtn = (Button) mAcceptRejectBtnContainer.findViewById(R.id.popup_call_accept);
            mRejectBtn = (Button) mAcceptRejectBtnContainer.findViewById(R.id.popup_call_reject);
        }

        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Call incomingCall = CallList.getInstance().getIncomingCall();
            if (incomingCall != null) {
                boolean isRTTCall = RTTUtil.isRTTCall(incomingCall);
                if (isRTTCall) {
                    Log.d("SecCallPopupContainer", "popup image change");
                    if (InCallPresenter.isRtl()) {
                        // The relative drawable arguments are start, top, end, bottom. The RTL
                        // button takes the icon in the end slot, the LTR button in the start slot.
                        mAcceptBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.voicecall_popup_accept_rtt, 0);
                    } else {
                        mAcceptBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.voicecall_popup_accept_rtt, 0, 0, 0);
                    }
                }
            }
        }

        // Listeners and visibility are set only for buttons found in the chosen variant.
        if (mAcceptBtn != null) {
            mAcceptBtn.setOnClickListener(mClickListener);
            mAcceptBtn.setVisibility(View.VISIBLE);
        }

        if (mRejectBtn != null) {
            mRejectBtn.setOnClickListener(mClickListener);
            mRejectBtn.setVisibility(View.VISIBLE);
        }

        if (DesktopModeManager.isDesktopMode()) {
            int padding = (int)(getResources().getDimension(R.dimen.sec_incoming_call_popup_buttons_padding_in_dex));
            mAcceptBtn.setPadding(padding, mAcceptBtn.getPaddingTop(), padding, mAcceptBtn.getPaddingBottom());
            mRejectBtn.setPadding(padding, mRejectBtn.getPaddingTop(), padding, mRejectBtn.getPaddingBottom());
        }

        mRejectMsgBtnContainer = findViewById(R.id.reject_with_message_button_container);
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            // The reject-with-message button is anchored below the inflated accept/reject
            // container instead of the default one, which is hidden in this case.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRejectMsgBtnContainer.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.ringing_call_popup_accept_reject_button_usa);
            mRejectMsgBtnContainer.setLayoutParams(params);
        }
        mRejectMsgBtnContainer.setOnClickListener(mClickListener);

        mRejectMsgBtn = (Button) findViewById(R.id.reject_with_message_button);
        mRejectMsgBtn.setOnClickListener(mClickListener);

        // The combined content description is only set while TalkBack is enabled.
        if (PhoneModeUtils.isTalkBackEnabled(mContext)) {
            GraphicResourceUtils.setDescriptionToView(mRejectMsgBtnContainer, new int[]{R.string.send_msg, R.string.sec_popup_reject_call_with_msg_content_description_open});
        }
        mRejectMsgBtn.semSetHoverPopupType(0);

        // The fixed button height applies to whichever accept/reject container was chosen above.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAcceptRejectBtnContainer.getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.sec_call_popup_button_height);
        mAcceptRejectBtnContainer.setLayoutParams(params);

        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {

            // These layouts are only looked up with the icon feature. Without it they stay null,
            // so every later use of them is null-checked.
            mSpeakerLayout = (RelativeLayout) mDuringCallPopupButtons.findViewById(R.id.popup_call_speaker_layout);
            mMuteLayout = (RelativeLayout) mDuringCallPopupButtons.findViewById(R.id.popup_call_mute_layout);
            mEndLayout = (RelativeLayout) mDuringCallPopupButtons.findViewById(R.id.popup_call_end_layout);

            mResumeLayout = (RelativeLayout) mResumeCallPopupButtons.findViewById(R.id.popup_call_resume_layout);
            mResumeEndLayout = (RelativeLayout) mResumeCallPopupButtons.findViewById(R.id.popup_call_resume_end_layout);

            mVoiceCallLayout = (RelativeLayout) mEndCallPopupButtons.findViewById(R.id.popup_call_voice_call_layout);
            mVideoCallLayout = (RelativeLayout) mEndCallPopupButtons.findViewById(R.id.popup_call_video_call_layout);
            mMessageLayout = (RelativeLayout) mEndCallPopupButtons.findViewById(R.id.popup_call_message_layout);

            if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                if (mSpeakerLayout != null) {
                    mSpeakerLayout.setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
                }
                if (mMuteLayout != null) {
                    mMuteLayout.setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
                }
                if (mEndLayout != null) {
                    mEndLayout.setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
                }
                if (mResumeLayout != null) {
                    mResumeLayout.setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
                }
                if (mResumeEndLayout != null) {
                    mResumeEndLayout.setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
                }
                if (mVoiceCallLayout != null) {
                    mVoiceCallLayout.setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
                }
                if (mVideoCallLayout != null) {
                    mVideoCallLayout.setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
                }
                if (mMessageLayout != null) {
                    mMessageLayout.setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
                }
            }
        }

        mFullScreenBtn = (ImageButton) findViewById(R.id.popup_call_full_screen);
        if (mFullScreenBtn != null) {
            mFullScreenBtn.setOnClickListener(mClickListener);
        }

        mSpeakerBtn = (ToggleButton) mDuringCallPopupButtons.findViewById(R.id.popup_call_speaker);
        if (mSpeakerBtn != null) {
            mSpeakerBtn.setOnClickListener(mClickListener);
            // Turns off the click sound for this toggle only.
            mSpeakerBtn.setSoundEffectsEnabled(false);
            // Tablets without a receiver hide the speaker toggle and, if present, its layout.
            if (InCallUIFeature.hasFeature("tablet_device") && InCallUIFeature.hasFeature("no_receiver_in_call")) {
                mSpeakerBtn.setVisibility(View.GONE);
                if (mSpeakerLayout != null) {
                    mSpeakerLayout.setVisibility(View.GONE);
                }
            }
            // Audio buttons are refreshed on every checked change, but only while a desktop
            // station is connected.
            mSpeakerBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (DesktopModeManager.isDesktopStationConnected()) {
                        updateAudioButtons();
                    }
                }
            });
        }

        mMuteBtn = (ToggleButton) mDuringCallPopupButtons.findViewById(R.id.popup_call_mute);
        mMuteBtn.setOnClickListener(mClickListener);

        mEndCallBtn = (Button) mDuringCallPopupButtons.findViewById(R.id.popup_call_end);
        mEndCallBtn.setOnClickListener(mClickListener);
        GraphicResourceUtils.setDescriptionToView(mEndCallBtn, new int[]{R.string.secOnscreenEndCallText});
        mEndCallBtn.semSetHoverPopupType(0);

        mResumeEndCallBtn = (Button) mResumeCallPopupButtons.findViewById(R.id.popup_call_resume_end);
        mResumeEndCallBtn.setOnClickListener(mClickListener);
        GraphicResourceUtils.setDescriptionToView(mResumeEndCallBtn, new int[]{R.string.secOnscreenEndCallText});
        mResumeEndCallBtn.semSetHoverPopupType(0);

        mVideoCallBtn = (Button) mEndCallPopupButtons.findViewById(R.id.popup_call_video_call);
        if (mVideoCallBtn != null) {
            mVideoCallBtn.setOnClickListener(mClickListener);
        }

        mVoiceCallBtn = (Button) mEndCallPopupButtons.findViewById(R.id.popup_call_voice_call);
        mVoiceCallBtn.setOnClickListener(mClickListener);

        mMessageBtn = (Button) mEndCallPopupButtons.findViewById(R.id.popup_call_message);
        mMessageBtn.setOnClickListener(mClickListener);

        mResumeCallBtn = (Button) mResumeCallPopupButtons.findViewById(R.id.popup_call_resume);
        mResumeCallBtn.setOnClickListener(mClickListener);

        // The message list starts hidden, and this container receives both its item clicks and its
        // answer-memo clicks.
        mRejectMsgContent = (RejectMsgContentPopup) findViewById(R.id.reject_call_with_message_content);
        if (mRejectMsgContent != null) {
            mRejectMsgContent.setOnItemClickListener(this);
            mRejectMsgContent.setVisibility(View.GONE);
            mRejectMsgContent.setOnAnswerMemoClickListener(this);
        }

        // Without video call support, both the button and its layout are hidden. With the icon
        // feature, the remaining end-call buttons are rearranged to fill the gap.
        if (!VideoCallUtils.isSupportVideoCall()) {
            if (mVideoCallBtn != null) {
                mVideoCallBtn.setVisibility(View.GONE);
            }
            if (mVideoCallLayout != null) {
                mVideoCallLayout.setVisibility(View.GONE);
            }
            if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
                arrangeEndCallButtonsForUsa();
            }
        }

        if ((InCallUIFeature.hasFeature("ecid_enable") && (
                InCallUIFeature.hasFeature("feature_vzw") ||
                InCallUIFeature.hasFeature("feature_spr") ||
                InCallUIFeature.hasFeature("feature_att"))) ||
                InCallUIFeature.hasFeature("callprotect_enable") ||
                (!InCallUIFeature.hasFeature("geo_description_disable") && InCallUIFeature.hasFeature("feature_spr"))) {
            mCityId = (TextView) findViewById(R.id.popup_cityid);
            // Applies any city text stored before this view existed. The field starts as null, so
            // with no earlier value null is passed.
            setCityInfo(mCityInformation);
        }

        if (InCallUIFeature.hasFeature("phone_number_locator") && InCallUISystemDB.isPhoneNumberLocatorOn()) {
            // After inflation a ViewStub removes itself from the hierarchy, so the lookup returns
            // null if it was already inflated. The null check prevents a second inflate.
            mPhoneNumberLocatorStub = (ViewStub) findViewById(R.id.phoneNumberLocator_stub);
            if (mPhoneNumberLocatorStub != null) {
                mPhoneNumberLocatorStub.inflate();
                // As with the hold text, this makes the inflated locator view visible.
                mPhoneNumberLocatorStub.setVisibility(View.VISIBLE);
                mPhoneNumberLocator = (TextView) findViewById(R.id.phoneNumberLocator);
            }
        }
        if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")) {
            mCallMessageStub = (ViewStub) findViewById(R.id.messageView_stub);
            if (mCallMessageStub != null) {
                mCallMessageStub.inflate();
                mCallMessage = (TextView) findViewById(R.id.message);
            }
        }

        // Inflated and shown only when the subscriber name is to be displayed.
        if (InCallUtils.displayCtcSubscriberName()) {
            mCardSubscriberStub = (ViewStub) findViewById(R.id.card_subscriber_stub);
            if (mCardSubscriberStub != null) {
                mCardSubscriberStub.inflate();
                mCardSubscriberStub.setVisibility(View.VISIBLE);
                mCardSubscriber = (TextView) findViewById(R.id.cardSubscriber);
            }
        }

        if (InCallUIFeature.hasFeature("feature_multisim")) {
            inflateCallPopupSimIconLabel();
        }

        mHdWifiIcon = (ImageView) findViewById(R.id.HdWifiIcon);

        if (InCallUIFeature.hasFeature("spr_display_hd_icon")) {
            mAttemptingTextSPR = (TextView) findViewById(R.id.attemptingTextSPR);
        }

        // Only for a call with an empty number. The contact search, button state and
        // reject-message list are started here directly. A null call skips all of it.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null && TextUtils.isEmpty(call.getNumber())) {
            Log.i("SecCallPopupContainer", "private number case", true);
            mSecCallPopupService.startContactInfoSearch(call);
            updateCallButtons(InCallPresenter.getInstance().getInCallState());
            updateRejectMsgContent(call);
        }

        // Accept-button icons are applied in order: RTT earlier, then Bluetooth, then Wi-Fi. Each
        // call replaces the previous drawables, so the last matching condition decides the icon.
        if (AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_BLUETOOTH) {
            mAcceptBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.voicecall_popup_bluetooth, 0, 0, 0);
        }
        if (InCallUIFeature.hasFeature("show_vowifi_incomingcall_button") && CallTypeUtils.isEpdgCall()) {
            if (mAcceptBtn != null) {
                mAcceptBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.delta_play_popup_ic_wifi, 0, 0, 0);
            }
        }
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager pvrm = PhoneVoiceRecorderManager.getInstance();
            // Recorder state is only refreshed when a manager instance exists.
            if (pvrm != null)
            pvrm.updateRecorderState();
        }
    }
}
