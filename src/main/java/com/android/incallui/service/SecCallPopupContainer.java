package com.android.incallui.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Movie;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.contacts.common.preference.ContactsPreferences;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentPopup;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.agif.view.gifimage.AgifImageManager;
import com.android.incallui.operator.dcm.AnswerMemoController;
import com.android.incallui.operator.kor.SmartAnswerUtils;
import com.android.incallui.service.ui.CallPlusPopupUI;
import com.android.incallui.service.ui.JanskyPopupUI;
import com.android.incallui.service.ui.SmartCallPopupUI;
import com.android.incallui.service.ui.TwoPhonePopupUI;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.widget.GradientAnimationView;
import com.samsung.android.view.interpolator.f;

// Popup container shown for incoming and ongoing calls.
public class SecCallPopupContainer extends RelativeLayout implements Chronometer.OnChronometerTickListener,
        BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {

    protected static final String LOG_TAG = "SecCallPopupContainer";
    protected static final int CALL_END_TIME_BLINK_COUNT_MAX = 2;
    protected static final int CALL_END_TIME_BLINK_COUNT_MAX_DCM = 3;
    protected static final int CALL_END_TIME_BLINK = 3500;
    private static final String ECID_UNKNOWN_NAME = "UNKNOWN NAME";
    private ImageView mHdWifiIcon;
    private ImageView mRttCallIcon;
    private TextView mRttCallText;
    private CharSequence mLatestCallStateLabel;
    protected ImageView mAgifPhoto;
    protected View mAgifPhotoContainer;
    private RelativeLayout mRootView;
    private CallPlusPopupUI mCallPlusPopupUI;
    private RelativeLayout mCallPopupInfo;
    public TextView mCallerNumberForTalkBack;
    public TextView mCallerNameForTalkBack;
    private ImageView mProfileIcon;
    private ViewStub mProfileStub;
    private ImageView mSubIconLabel;
    private ImageView mSubIconLabelStub;
    private ValueAnimator mColorAnimator;
    private View mDuringCallPopupButtons;
    private Button mAcceptBtn;
    private Button mRejectBtn;
    private Button mEndCallBtn;
    private Button mRejectMsgBtn;
    private Button mResumeCallBtn;
    private Button mResumeEndCallBtn;
    private Button mMessageBtn;
    private ToggleButton mMuteBtn;
    private ToggleButton mSpeakerBtn;
    private Button mVideoCallBtn;
    private ViewStub mVideoCallBtnStub;
    private ImageButton mFullScreenBtn;
    private Button mVoiceCallBtn;
    private View mEndCallPopupButtons;
    private RelativeLayout mResumeEndLayout;
    private View mResumeCallPopupButtons;
    private View mRingingCallPopupButtons;
    private View mRejectMsgBtnContainer;
    private View mPhotoContainer;
    public RejectMsgContentPopup mRejectMsgContent;
    private View mEndCallPopupButtonsLine;
    private LinearLayout mNameLayout;
    private RelativeLayout mMessageLayout;
    private RelativeLayout mMuteLayout;
    private RelativeLayout mSpeakerLayout;
    private RelativeLayout mVideoCallLayout;
    private RelativeLayout mVoiceCallLayout;
    private RelativeLayout mEndLayout;
    private RelativeLayout mResumeLayout;
    private TextView mName;
    private ImageView mPhoto;
    private TextView mPhoneNumber;
    private TextView mRecordText;
    private Chronometer mRecordTime;
    private ImageView mRecordIcon;
    private ViewStub mRecordInfoStub;
    private boolean mIsAnswerProcessing = false;
    private ImageView mSimIconLabel;
    private ViewStub mSimIconLabelStub;
    private ImageView mSimIconLabelLarge;
    private ViewStub mSimIconLabelLargeStub;
    private TextView mCardSubscriber;
    private ViewStub mCardSubscriberStub;
    private TextView mDivider;
    private Context mContext;
    private SecCallPopupService mSecCallPopupService;
    private int mEndCallRepeatCount;
    private String mCityInformation = null;
    private TextView mCityId;
    private AgifImageManager mAgifMgr = null;
    private ContactsPreferences mContactsPreferences;
    private boolean mIsRejectMsgContentShowing = false;
    private TextView mCallStateLabel;
    private TextView mAttemptingTextSPR;
    private TextView mCallMessage;
    private ViewStub mCallMessageStub;
    private TextView mEriInfoText;
    private Chronometer mCallTime;
    private TextView mHoldCallText;
    private ViewStub mHoldTextStub;
    private TextView mPhoneNumberLocator;
    private ViewStub mPhoneNumberLocatorStub;
    private TextView mNumberLabel;
    private View mCallNumberAndLabel;
    private View mAcceptRejectBtnContainer;
    private ViewStub mAcceptRejectBtnContainerStub;
    private ViewStub mEndCallPopupButtonsStub;
    private ViewStub mResumeCallPopupButtonsStub;
    private ViewStub mDuringCallPopupButtonsStub;
    private TextView mPrimaryPhotoText;
    private TextView mAmRecordText;
    private ViewStub mAmRecordingInfoStub;
    private AnimatorSet mCallTimeAnimatorSet;
    AnimatorSet mAnswerAnimatorSet;
    private AnimatorSet mRejectMsgAnimatorSet;
    private Chronometer mAmRecordTime;
    private SmartCallPopupUI mSmartCallPopupUI;
    private TwoPhonePopupUI mTwoPhonePopupUI;
    private boolean mIsUsableVoiceAssistant = false;
    private ImageView mAmStatusImage;
    private TextView mAmStatusText;
    private ViewStub mAmStatusStub;
    private GradientAnimationView mGradientAnimationView;
    private JanskyPopupUI mJanskyPopupUI;
    private Movie mMovie = null;
    private AnimatorSet mAgifPhotoAnimatorSet;
    private KnoxCustomAutoAnswerTimer mKnoxCustomAutoAnswerTimer;
    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String createLogPopupIncomingCall = null;

            int id = v.getId();
            log("onClick(View " + v + ", id " + id + ")...",
                    /* force = */true);
            // Resolved once per click and may be null; only the resume and full-screen buttons use
            // it.
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            // Every click first makes the heads-up window focusable, before any button-specific
            // handling.
            mSecCallPopupService.setHeadUpNotificationWindowFocusable();
            switch (id) {
                case R.id.popup_call_accept:
                case R.id.popup_call_accept_rtl:
                    VoiceCallAppLogging.popupIncomingCall_answerVoiceByTap();
                    if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                        AnswerMemoController amController = InCallPresenter.getInstance()
                                .getAnswerMemoController();
                        if (amController != null) {
                            // When the answer memo controller consumes the tap, only the buttons
                            // are refreshed and the call is not answered here.
                            if (amController
                                    .handleUserEvent(1)) {
                                updateCallButtons(InCallPresenter.getInstance().getInCallState());
                                break;
                            }
                        }
                    }
                    // A smart-answer guidance in progress is stopped and its flag cleared before
                    // the normal answer path runs.
                    if (InCallUIFeature.hasFeature("smart_auto_answering")) {
                        if (SmartAnswerUtils.isSmartAnswered()) {
                            SmartAnswerUtils.stopGuidance();
                            SmartAnswerUtils.setSmartAnswered(false);
                        }
                    }
                    // The Knox auto-answer countdown is stopped before answering so its onFinish
                    // cannot answer a second time.
                    knoxCustomStopAutoAnswerTimer();
                    mSecCallPopupService.onAnswerWithWaitingCheck();
                    break;
                case R.id.popup_call_reject:
                case R.id.popup_call_reject_rtl:
                    VoiceCallAppLogging.popupIncomingCall_declineByTap();
                    if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                        AnswerMemoController amController = InCallPresenter.getInstance()
                                .getAnswerMemoController();
                        if (amController != null) {
                            // When the answer memo controller consumes the reject tap, the call is
                            // ended through endCallClicked instead of rejectCallClicked.
                            if (amController
                                    .handleUserEvent(2)) {
                                updateCallButtons(InCallPresenter.getInstance().getInCallState());
                                mSecCallPopupService.endCallClicked();
                                break;
                            }
                        }
                    }
                    if (InCallUIFeature.hasFeature("smart_auto_answering")) {
                        if (SmartAnswerUtils.isSmartAnswered()) {
                            SmartAnswerUtils.stopGuidance();
                            SmartAnswerUtils.setSmartAnswered(false);
                        }
                    }
                    mSecCallPopupService.rejectCallClicked();
                    break;
                case R.id.popup_call_speaker:
                    // With a desktop station connected and SecCallPopupUtils.isAudio(8) true, only
                    // a toast is shown and the speaker is not toggled.
                    if (DesktopModeManager.isDesktopStationConnected()) {
                        if (SecCallPopupUtils.isAudio(8)) {
                            InCallUtils.displayToast(getResources()
                                    .getString(R.string.can_not_use_receiver));
                            break;
                        }
                    }
                    // A ToggleButton flips its checked state before click listeners run, so
                    // isChecked() is the state the user just selected.
                    mSecCallPopupService.toggleSpeaker(mSpeakerBtn.isChecked());
                    break;
                case R.id.popup_call_mute:
                    mSecCallPopupService.toggleMute(mMuteBtn.isChecked());
                    break;
                case R.id.popup_call_end:
                case R.id.popup_call_resume_end:
                    mSecCallPopupService.endCallClicked();
                    break;
                case R.id.popup_call_voice_call:
                    mSecCallPopupService.voiceCallClicked();
                    animateForShowBackground();
                    VoiceCallAppLogging.popupCall_MakeVoiceCall();
                    break;
                case R.id.popup_call_video_call:
                    mSecCallPopupService.videoCallClicked();
                    mSecCallPopupService.animateForHide();
                    VoiceCallAppLogging.popupCall_MakeVideoCall();
                    break;
                case R.id.popup_call_message:
                    mSecCallPopupService.messageClicked();
                    mSecCallPopupService.animateForHide();
                    VoiceCallAppLogging.popupCall_SendMessage();
                    break;
                case R.id.popup_call_resume:
                    // The held call is resumed only when the displayed call is in state 8; any
                    // other state, or no call, ignores the tap.
                    if (call != null && call.getState() == 8) {
                        TelecomAdapter.getInstance().unholdCall(call.getId());
                        VoiceCallAppLogging.popupDuringCall_Resume(call);
                    }
                    break;
                case R.id.reject_with_message_button_container:
                case R.id.reject_with_message_button:
                    toggleRejectMsgContent();
                    break;
                case R.id.popup_call_full_screen:
                    mSecCallPopupService.showInCallUI();
                    if (call != null) {
                        // The app log tag follows the call state: 4 gives PIVO, 13 or 6 gives
                        // POVO, 3 or 8 gives PDVO. Any other state writes no app log, though the
                        // maximize event below is still logged.
                        int currentState = call.getState();
                        if (currentState == 4) {
                            createLogPopupIncomingCall = "PIVO";
                        } else if (currentState == 13 || currentState == 6) {
                            createLogPopupIncomingCall = "POVO";
                        } else if (currentState == 3 || currentState == 8) {
                            createLogPopupIncomingCall = "PDVO";
                        }
                        if (createLogPopupIncomingCall != null) {
                            InCallUIAppLogging.insertLog(getContext(),
                                    createLogPopupIncomingCall,
                                    "Maximize");
                        }
                    }
                    VoiceCallAppLogging.popupIncomingCall_MaximizeToFullScreenButton();
                    break;
                default:
                    break;
            }
        }
    };

    public SecCallPopupContainer(Context context) {
        super(context);
        // The constructor context is kept for later lookups such as the TalkBack check in the
        // reject message animation.
        mContext = context;
    }

    public SecCallPopupContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SecCallPopupContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public SecCallPopupContainer(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Counts down to an automatic answer; the audio mode given at creation is applied as the audio
     * route right after answering.
     */
    private class KnoxCustomAutoAnswerTimer extends CountDownTimer {
        private int mAudioMode;

        private KnoxCustomAutoAnswerTimer(long millisInFuture, long countDownInterval,
                int audioMode) {
            super(millisInFuture, countDownInterval);
            mAudioMode = audioMode;
        }

        @Override
        public void onFinish() {
            // The incoming call may have been answered, rejected or ended during the countdown; in
            // that case the timer does nothing.
            if (CallList.getInstance().getIncomingCall() != null) {
                log("KnoxCustomAutoAnswerTimer onAnswer");
                mSecCallPopupService.onAnswerWithWaitingCheck();
                TelecomAdapter.getInstance()
                        .setAudioRoute(mAudioMode);
            }
        }

        @Override
        public void onTick(long mills) {
            // Ticks only log; nothing is answered before onFinish.
            log("KnoxCustomAutoAnswerTimer onTick: " + mills);
        }
    }

    /**
     * Replaces the root view's bottom margin with the navigation bar height; does nothing before
     * the root view is set.
     */
    private void addBottomMarginAsNaviBar() {
        View v = mRootView;
        if (v != null) {
            int height = ScreenControlUtils.getNavigationBarHeight(
                    InCallApp.getInstance().getApplicationContext());
            // Inside this class LayoutParams resolves to RelativeLayout.LayoutParams, so the root
            // view's parent must supply that type or the cast throws.
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            params.bottomMargin = height;
            // Setting the params back is what makes the new margin take effect.
            v.setLayoutParams(params);
        }
    }

    private void animateAgifPhoto() {
        View agifPhotoContainer = mAgifPhotoContainer;
        if (agifPhotoContainer != null) {
            // A running animation is left alone so a repeated call does not restart the fade from
            // zero alpha.
            if (mAgifPhotoAnimatorSet != null && mAgifPhotoAnimatorSet.isRunning()) {
                Log.i(this, "animateScaleForCallerInfo: already running");
            } else {
                Log.i(this, "animateScaleForCallerInfo... ");
                mAgifPhotoAnimatorSet = new AnimatorSet();
                // Start state is invisible and at 57% height, growing to full size while fading
                // in.
                agifPhotoContainer.setAlpha(0f);
                mAgifPhotoContainer.setScaleY(0.57f);
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(mAgifPhotoContainer,
                        SCALE_Y, 1f);
                ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(mAgifPhotoContainer,
                        ALPHA, 1f);

                mAgifPhotoAnimatorSet.play(objectAnimatorY).with(objectAnimatorAlpha);
                // onAnimationEnd also runs on cancel, so the container always ends fully scaled
                // and opaque.
                mAgifPhotoAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAgifPhotoContainer.setScaleY(1);
                        mAgifPhotoContainer.setAlpha(1f);
                    }
                });
                int duration = getResources().getInteger(
                    R.integer.agif_card_image_fade_in_animation_duration);
                mAgifPhotoAnimatorSet.setDuration(duration);
                mAgifPhotoAnimatorSet.setInterpolator(new f());
                mAgifPhotoAnimatorSet.start();
            }
        }
    }

    private void animateForBlinkCallTime() {
        TextView callStateLabel = mCallStateLabel;
        if (callStateLabel != null) {
            // Alpha is reset at the start of every blink so each run fades out from fully opaque.
            callStateLabel.setAlpha(1.0f);
            // Built once and reused for every blink, so the end listener below is registered only
            // once.
            if (mCallTimeAnimatorSet == null) {
                mCallTimeAnimatorSet = new AnimatorSet();
                int duration = getResources().getInteger(
                        R.integer.popup_call_time_animation_duration);
                ObjectAnimator alphaAnimationsOut = ObjectAnimator
                        .ofFloat(mCallStateLabel, ALPHA, 0f);
                alphaAnimationsOut.setInterpolator(new LinearInterpolator());
                alphaAnimationsOut.setDuration(duration);
                mCallTimeAnimatorSet.play(alphaAnimationsOut);

                ObjectAnimator alphaAnimationsIn = ObjectAnimator
                        .ofFloat(mCallStateLabel, ALPHA, 1f);
                alphaAnimationsIn.setInterpolator(new LinearInterpolator());
                // The fade-in waits one duration, so one blink is a fade-out then a fade-in,
                // lasting twice the configured duration.
                alphaAnimationsIn.setDuration(duration).setStartDelay(duration);
                mCallTimeAnimatorSet.play(alphaAnimationsIn);

                mCallTimeAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // mEndCallRepeatCount is the number of blinks left: 2 gives two blinks
                        // before the label is finalized, and 1 or less gives a single blink.
                        mEndCallRepeatCount--;
                        if (mEndCallRepeatCount > 0) {
                            animateForBlinkCallTime();
                        } else {
                            // After the last blink the latest state label is appended after two
                            // spaces, so "00:42" and "Call ended" become "00:42  Call ended".
                            // TalkBack reads only the latest label.
                            if (!TextUtils.isEmpty(mLatestCallStateLabel)) {
                                String labelText = mCallStateLabel.getText().toString();
                                StringBuilder sb = new StringBuilder();
                                if (!TextUtils.isEmpty(labelText)) {
                                    sb.append(labelText);
                                    sb.append("  ");
                                }
                                sb.append(mLatestCallStateLabel);
                                mCallStateLabel.setText(sb);
                                mCallStateLabel.setContentDescription(mLatestCallStateLabel);
                                mCallStateLabel.setAlpha(1.0f);
                            }
                            // Cleared even when it was empty so a later blink run cannot append a
                            // stale label.
                            mLatestCallStateLabel = null;
                        }
                    }
                });
            }
            mCallTimeAnimatorSet.start();
        }
    }

    /**
     * The background is hidden only at the last call, only when the previous state was not already
     * 10, and only when the next state is 10.
     */
    private void animateForEndCall(int nextState) {
        // do not stop animation when we have multiple call
        // do nothing when the previous state was already the same end state
        if (!CallList.getInstance().hasLiveCallToDisplay()
                        && mSecCallPopupService.mPrevState != 10) {
            // at the last call
            if (nextState == 10) {
                // call was ended
                animateForHideBackground();
            }
         }
    }

    private void animateForToggleRejectMsg(boolean show) {
        // A toggle during a running animation is dropped, not queued.
        if (mRejectMsgAnimatorSet != null && mRejectMsgAnimatorSet.isRunning()) {
            log("animateForToggleRejectMsg isRunning");
            return;
        }

        if (mRejectMsgContent != null) {
            log("animateForToggleRejectMsg show : " + show, /* force = */true);

            int duration = getResources().getInteger(R.integer.popup_reject_msg_animation_duration);
            // Height comes from the current layout; content that has never been laid out reports 0
            // and then only fades.
            float height = mRejectMsgContent.getHeight();
            // Start values are set explicitly: showing starts transparent and shifted up by its
            // own height, hiding starts in place and opaque.
            mRejectMsgContent.setAlpha(show ? 0 : 1);
            mRejectMsgContent.setTranslationY(show ? -height : 0);

            ObjectAnimator translateYAnimation = ObjectAnimator.ofFloat(mRejectMsgContent,
                    TRANSLATION_Y, show ? 0 : -height);
            ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mRejectMsgContent,
                    ALPHA, show ? 1 : 0);

            mRejectMsgAnimatorSet = new AnimatorSet();
            mRejectMsgAnimatorSet.play(translateYAnimation).with(alphaAnimation);
            mRejectMsgAnimatorSet.setDuration(duration)
                    .addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mRejectMsgContent != null) {
                                mRejectMsgContent.setVisibility(mIsRejectMsgContentShowing ? GONE
                                        : VISIBLE);
                                // Translation and alpha are reset after every run so the next
                                // toggle starts from a neutral state.
                                mRejectMsgContent.setTranslationY(0);
                                mRejectMsgContent.setAlpha(1);
                            }

                            // The TalkBack description is set only when TalkBack is on. For spam
                            // calls the button reads the reject/report texts, otherwise the
                            // send-message text, followed by the open or close hint chosen by
                            // mIsRejectMsgContentShowing.
                            if (mRejectMsgBtnContainer != null
                                    && PhoneModeUtils.isTalkBackEnabled(mContext)) {
                                if (InCallUIFeature
                                        .hasFeature("support_spam_call")
                                        && SpamCallUtils.getIsSpam(getContext())) {
                                    String incallSpamRejectButtonText = getResources().getString(
                                            R.string.incall_spam_call_reject);
                                    String incallSpamReportButtonText = getResources().getString(
                                            R.string.incall_spam_call_report);

                                    GraphicResourceUtils
                                            .setDescriptionToView(
                                                    mRejectMsgBtnContainer,
                                                    new String[] {
                                                            incallSpamRejectButtonText + "/"
                                                                    + incallSpamReportButtonText,
                                                            (mIsRejectMsgContentShowing ? getResources()
                                                                    .getString(
                                                                            R.string.sec_popup_reject_call_with_msg_content_description_open)
                                                                    : getResources()
                                                                    .getString(
                                                                            R.string.sec_popup_reject_call_with_msg_content_description_close)) });
                                } else {
                                    GraphicResourceUtils
                                            .setDescriptionToView(
                                                    mRejectMsgBtnContainer,
                                                    new int[]
                                                            {
                                                                    R.string.send_msg,
                                                                    mIsRejectMsgContentShowing ? R.string.sec_popup_reject_call_with_msg_content_description_open
                                                                            : R.string.sec_popup_reject_call_with_msg_content_description_close });
                                }

                            }
                            // The bottom margin follows the message list only in portrait and only
                            // with agif_reject_service.
                            if (InCallUIFeature
                                    .hasFeature("agif_reject_service")) {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    updateBottomMargin(isShowingRejectMsgContent());
                                }
                            }
                            setRootViewElevationForRejectMsg();
                        }
                    });

            // Made visible before starting so that both the show and the hide animation are drawn.
            mRejectMsgContent.setVisibility(View.VISIBLE);
            mRejectMsgAnimatorSet.start();
            // The ringer is silenced on every toggle, whether the list is opening or closing.
            InCallPresenter.getInstance().getTelecomManager().silenceRinger();
        }
    }

}
