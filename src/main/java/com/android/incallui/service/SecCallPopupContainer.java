/*
 * Drives the floating call popup view for incoming, outgoing, ongoing and just-ended calls. Once
 * setSecCallPopupService hands over the owning service, init looks up or inflates the child views,
 * attaches one shared click listener and sizes the root for desktop or phone layouts. The service
 * then pushes call changes in through onStateChange, updatePrimaryDisplayInfo and
 * updateCallButtons. These refresh the state label and timer, the caller lines, the photo or
 * animated image, the gradient, the text colors, and which of the ringing, during-call, resume and
 * end-call rows is visible. Button taps go back to the service or to TelecomAdapter, and the reply
 * panel slides in and out through toggleRejectMsgContent. Delayed work such as the end-of-call
 * blink, the disconnect timeout and the voice assistant refresh is posted to the service's
 * handler, and the service's mContactInfo and mPrevState are read here, so that call has to come
 * before anything else.
 */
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
import com.samsung.android.view.interpolator.SmoothEaseOut;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import com.android.contacts.common.util.ContactDisplayUtils;
import com.android.incallui.CallerInfo;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIConfig;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.SystemServiceUtils;
import com.sec.ims.options.Capabilities;
import java.util.List;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.NameNumberUtils;
import android.graphics.Color;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.operator.usa.InCallUIExtensionManager;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.util.AccessibilityUtil;
import com.android.incallui.util.PhoneDateUtils;
import com.samsung.android.view.interpolator.SharpEaseInOut;
import android.telecom.CallAudioState;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import com.android.incallui.AudioModeProvider;
import com.android.incallui.ContactsPreferencesFactory;
import com.android.incallui.util.VideoCallUtils;
import android.telephony.PhoneNumberUtils;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.multisim.MultiSimManager;
import com.android.incallui.wrapper.KnoxCustomManagerWrapper;
import java.io.File;
import android.graphics.Paint;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.operator.dcm.AnswerMemoRecorderManager;
import com.android.incallui.util.SecOpenThemeUtils;
import android.animation.ArgbEvaluator;
import com.android.incallui.StringManager;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.wrapper.ReflectUtil;

// Popup container shown for incoming and ongoing calls.
public class SecCallPopupContainer extends RelativeLayout implements Chronometer.OnChronometerTickListener,
        BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {

    protected static final String LOG_TAG = "SecCallPopupContainer";
    /**
     * Blink pass counts for the ended-call timer. updateCallStateLabel assigns the same values to
     * mEndCallRepeatCount: two passes normally, and three when the
     * dcm_end_call_time_blink_extension feature is on.
     */
    protected static final int CALL_END_TIME_BLINK_COUNT_MAX = 2;
    protected static final int CALL_END_TIME_BLINK_COUNT_MAX_DCM = 3;
    /**
     * Delay in milliseconds for CALL_END_TIME_BLINK_MSG. updateCallStateLabel posts it to the
     * service handler when the displayed call first reaches DISCONNECTED, and while that message
     * is still pending, later DISCONNECTED updates don't restart the blink.
     */
    protected static final int CALL_END_TIME_BLINK = 3500;
    /**
     * Placeholder caller name that getNameForCall and getNumberForCall compare against, ignoring
     * case, when ecid_enable is on.
     */
    private static final String ECID_UNKNOWN_NAME = "UNKNOWN NAME";
    private ImageView mHdWifiIcon;
    private ImageView mRttCallIcon;
    private TextView mRttCallText;
    /**
     * Disconnect text held back while the call time blinks. The last blink pass appends it after
     * the frozen time, stopCallEndTimeBlink shows it directly, and both paths reset it to null
     * afterwards.
     */
    private CharSequence mLatestCallStateLabel;
    protected ImageView mAgifPhoto;
    protected View mAgifPhotoContainer;
    private RelativeLayout mRootView;
    private CallPlusPopupUI mCallPlusPopupUI;
    private RelativeLayout mCallPopupInfo;
    /**
     * Off-screen TextViews that init creates and never adds to the layout. setPrimaryName and
     * setPrimaryPhoneNumber keep the spoken forms of the caller lines in them. Once the voice
     * assistant is usable, sendAccessibilityEventUnchecked pulls their text into outgoing events.
     */
    public TextView mCallerNumberForTalkBack;
    public TextView mCallerNameForTalkBack;
    private ImageView mProfileIcon;
    private ViewStub mProfileStub;
    private ImageView mSubIconLabel;
    /**
     * Typed as ImageView despite the stub name. It is the video counterpart of mSubIconLabel, and
     * setPrimarySubImage shows exactly one of the two while hiding the other.
     */
    private ImageView mSubIconLabelStub;
    private ValueAnimator mColorAnimator;
    private View mDuringCallPopupButtons;
    /**
     * In RTL layouts these point at the mirrored _rtl buttons, chosen once in init; the click
     * listener treats both ids of each pair alike.
     */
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
    /**
     * Row holding accept/reject and the reject-with-message button. animateForAnswerCall slides it
     * up, and updateRingingCallButtons puts it back at zero translation when ringing controls are
     * shown again.
     */
    private View mRingingCallPopupButtons;
    private View mRejectMsgBtnContainer;
    private View mPhotoContainer;
    /**
     * Quick reply panel under the ringing buttons. clearViews sets this field to null, so methods
     * that may run after teardown check it before use.
     */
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
    /**
     * True from the start of the answer animation until its end listener runs. While it is set,
     * updateCallButtons returns without touching any row, so state updates can't swap rows during
     * the slide.
     */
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
    /**
     * Blink passes left. updateCallStateLabel sets it to two or three, each pass's end listener
     * decrements it, and removeMessageForBlinkTime forces it to zero to end the loop early.
     */
    private int mEndCallRepeatCount;
    /**
     * Location text from the last ECID update. init hands it to setCityInfo, and with feature_usc
     * updatePrimaryDisplayInfo copies it into the contact entry's location before the lines are
     * built.
     */
    private String mCityInformation = null;
    private TextView mCityId;
    /**
     * Manager for the animated image now shown. onSelectAgifContents stops and replaces it, while
     * clearViews stops and clears it but keeps the reference, so a later selection still compares
     * against its URI and file.
     */
    private AgifImageManager mAgifMgr = null;
    private ContactsPreferences mContactsPreferences;
    /**
     * Panel visibility sampled just before each toggle. The toggle animates toward the opposite
     * state, and the end listener hides the panel when this was true and shows it when false.
     */
    private boolean mIsRejectMsgContentShowing = false;
    private TextView mCallStateLabel;
    private TextView mAttemptingTextSPR;
    private TextView mCallMessage;
    private ViewStub mCallMessageStub;
    private TextView mEriInfoText;
    /**
     * Call timer; besides counting, its current text is frozen into the state label when a call is
     * disconnecting or has just ended.
     */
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
    /**
     * Built on the first blink and reused for every later pass, so its single end listener is
     * never attached twice.
     */
    private AnimatorSet mCallTimeAnimatorSet;
    AnimatorSet mAnswerAnimatorSet;
    /**
     * Most recent panel animation. A toggle is ignored while it runs, and while it is still null
     * toggleRejectMsgContent waits for a layout pass before animating.
     */
    private AnimatorSet mRejectMsgAnimatorSet;
    private Chronometer mAmRecordTime;
    private SmartCallPopupUI mSmartCallPopupUI;
    private TwoPhonePopupUI mTwoPhonePopupUI;
    /**
     * Set by changeVoiceAssistantState and never cleared in this class. Once true, it stops the
     * delayed state-change message, makes setPrimaryName and setPrimaryPhoneNumber install
     * forwarding accessibility delegates, and adds label, name and number text to events.
     */
    private boolean mIsUsableVoiceAssistant = false;
    private ImageView mAmStatusImage;
    private TextView mAmStatusText;
    private ViewStub mAmStatusStub;
    /**
     * Gradient behind the caller info. clearViews tears it down and sets this to null, after which
     * every gradient method logs and returns.
     */
    private GradientAnimationView mGradientAnimationView;
    private JanskyPopupUI mJanskyPopupUI;
    private Movie mMovie = null;
    private AnimatorSet mAgifPhotoAnimatorSet;
    /**
     * Pending auto-answer countdown, or null. knoxCustomStartAutoAnswerTimer replaces it and
     * knoxCustomStopAutoAnswerTimer cancels it; the accept button also calls the stop method
     * before answering.
     */
    private KnoxCustomAutoAnswerTimer mKnoxCustomAutoAnswerTimer;
    /**
     * One listener shared by every popup button, dispatching on the view id. Before any action it
     * asks the service to make the heads-up window focusable, and an unknown id does nothing
     * beyond that.
     */
    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Log code for the maximize event, chosen from the call state in the full screen case.
            // Any other state leaves it null, and then no log entry is written.
            String createLogPopupIncomingCall = null;

            int id = v.getId();
            log("onClick(View " + v + ", id " + id + ")...",
                    /* force = */true);
            // Looked up on every click, but only the resume and full screen cases use it; both
            // treat a null call as nothing to act on.
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            mSecCallPopupService.setHeadUpNotificationWindowFocusable();
            switch (id) {
                case R.id.popup_call_accept:
                case R.id.popup_call_accept_rtl:
                    VoiceCallAppLogging.popupIncomingCall_answerVoiceByTap();
                    // When the answer memo controller consumes the user event, the rows are
                    // refreshed from the current presenter state and the plain answer path below
                    // is skipped entirely, including the smart answer reset and the timer cancel.
                    if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                        AnswerMemoController amController = InCallPresenter.getInstance()
                                .getAnswerMemoController();
                        if (amController != null) {
                            if (amController
                                    .handleUserEvent(1)) {
                                updateCallButtons(InCallPresenter.getInstance().getInCallState());
                                break;
                            }
                        }
                    }
                    // A smart auto-answer that is already speaking guidance is stopped and its
                    // flag cleared, so the guidance doesn't carry on after the user has answered
                    // by hand.
                    if (InCallUIFeature.hasFeature("smart_auto_answering")) {
                        if (SmartAnswerUtils.isSmartAnswered()) {
                            SmartAnswerUtils.stopGuidance();
                            SmartAnswerUtils.setSmartAnswered(false);
                        }
                    }
                    // A pending auto-answer countdown is cancelled before answering, so it can't
                    // send a second answer request later.
                    knoxCustomStopAutoAnswerTimer();
                    mSecCallPopupService.onAnswerWithWaitingCheck();
                    break;
                case R.id.popup_call_reject:
                case R.id.popup_call_reject_rtl:
                    VoiceCallAppLogging.popupIncomingCall_declineByTap();
                    // Same memo hand-off as accept, but a consumed event also ends the call
                    // through the service instead of going through the reject path.
                    if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                        AnswerMemoController amController = InCallPresenter.getInstance()
                                .getAnswerMemoController();
                        if (amController != null) {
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
                    // With the desktop station connected and the isAudio(8) check true, the tap
                    // only shows the can_not_use_receiver toast. The ToggleButton has already
                    // flipped itself, and the check change listener set in init then calls
                    // updateAudioButtons, which sets it back from the real route.
                    if (DesktopModeManager.isDesktopStationConnected()) {
                        if (SecCallPopupUtils.isAudio(8)) {
                            InCallUtils.displayToast(getResources()
                                    .getString(R.string.can_not_use_receiver));
                            break;
                        }
                    }
                    // isChecked already holds the new state, since a ToggleButton flips its
                    // checked state before its click listener runs.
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
                    // After the service is asked to place a voice call, the gradient background is
                    // animated back in.
                    animateForShowBackground();
                    VoiceCallAppLogging.popupCall_MakeVoiceCall();
                    break;
                case R.id.popup_call_video_call:
                    mSecCallPopupService.videoCallClicked();
                    // Video call and message both leave this popup, so the service animates it
                    // away right after the request.
                    mSecCallPopupService.animateForHide();
                    VoiceCallAppLogging.popupCall_MakeVideoCall();
                    break;
                case R.id.popup_call_message:
                    mSecCallPopupService.messageClicked();
                    mSecCallPopupService.animateForHide();
                    VoiceCallAppLogging.popupCall_SendMessage();
                    break;
                case R.id.popup_call_resume:
                    // Only an on-hold call is unheld; in any other state, or with no call at all,
                    // the tap does nothing.
                    if (call != null && call.getState() == Call.State.ONHOLD) {
                        TelecomAdapter.getInstance().unholdCall(call.getId());
                        VoiceCallAppLogging.popupDuringCall_Resume(call);
                    }
                    break;
                case R.id.reject_with_message_button_container:
                case R.id.reject_with_message_button:
                    // The button and its container both toggle the same panel, so a tap on either
                    // opens or closes it.
                    toggleRejectMsgContent();
                    break;
                case R.id.popup_call_full_screen:
                    // The full in-call screen is opened first. The log code only records which
                    // phase the call was in: incoming, outgoing (connecting or dialing), or in
                    // progress (active or on hold).
                    mSecCallPopupService.showInCallUI();
                    if (call != null) {
                        int currentState = call.getState();
                        if (currentState == Call.State.INCOMING) {
                            createLogPopupIncomingCall = "PIVO";
                        } else if (currentState == Call.State.CONNECTING || currentState == Call.State.DIALING) {
                            createLogPopupIncomingCall = "POVO";
                        } else if (currentState == Call.State.ACTIVE || currentState == Call.State.ONHOLD) {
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
        // mContext starts as the view's own context in every constructor and is replaced with the
        // service by setSecCallPopupService.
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
     * Countdown that answers the incoming call when it runs out and then switches audio to the
     * route captured at construction; ticks only log the remaining time.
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
            // The call may have been answered, rejected or ended during the countdown; with no
            // incoming call left, finishing does nothing.
            if (CallList.getInstance().getIncomingCall() != null) {
                log("KnoxCustomAutoAnswerTimer onAnswer");
                mSecCallPopupService.onAnswerWithWaitingCheck();
                TelecomAdapter.getInstance()
                        .setAudioRoute(mAudioMode);
            }
        }

        @Override
        public void onTick(long mills) {
            log("KnoxCustomAutoAnswerTimer onTick: " + mills);
        }
    }

    private void addBottomMarginAsNaviBar() {
        // Sets the root's bottom margin to the navigation bar height. toggleRejectMsgContent calls
        // it in portrait with agif_reject_service just before the panel opens, and
        // updateBottomMargin later chooses the final margin once the slide ends.
        View v = mRootView;
        if (v != null) {
            int height = ScreenControlUtils.getNavigationBarHeight(
                    InCallApp.getInstance().getApplicationContext());
            // The root is a direct child of this RelativeLayout, so the inherited LayoutParams
            // name resolves to RelativeLayout.LayoutParams and the cast holds.
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            params.bottomMargin = height;
            v.setLayoutParams(params);
        }
    }

    /**
     * Fades the animated image container in while growing it vertically from 57% to full height. A
     * call while the previous set is still running is ignored, so the start values aren't reset
     * mid-way.
     */
    private void animateAgifPhoto() {
        View agifPhotoContainer = mAgifPhotoContainer;
        if (agifPhotoContainer != null) {
            if (mAgifPhotoAnimatorSet != null && mAgifPhotoAnimatorSet.isRunning()) {
                Log.i(this, "animateScaleForCallerInfo: already running");
            } else {
                Log.i(this, "animateScaleForCallerInfo... ");
                mAgifPhotoAnimatorSet = new AnimatorSet();
                agifPhotoContainer.setAlpha(0f);
                mAgifPhotoContainer.setScaleY(0.57f);
                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(mAgifPhotoContainer,
                        SCALE_Y, 1f);
                ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(mAgifPhotoContainer,
                        ALPHA, 1f);

                mAgifPhotoAnimatorSet.play(objectAnimatorY).with(objectAnimatorAlpha);
                // Pins the final scale and alpha in the end listener, so an animation that was
                // ended early still leaves the container fully shown.
                mAgifPhotoAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAgifPhotoContainer.setScaleY(1);
                        mAgifPhotoContainer.setAlpha(1f);
                    }
                });
                // Duration comes from a resource, and the ease-out interpolator shapes both
                // animators of the set together.
                int duration = getResources().getInteger(
                    R.integer.agif_card_image_fade_in_animation_duration);
                mAgifPhotoAnimatorSet.setDuration(duration);
                mAgifPhotoAnimatorSet.setInterpolator(new SmoothEaseOut());
                mAgifPhotoAnimatorSet.start();
            }
        }
    }

    /**
     * Runs one blink pass: the label is reset to opaque, faded out over duration, then faded in
     * after a start delay of the same duration. A pass therefore takes two durations, e.g. 1000 ms
     * for a 500 ms resource.
     */
    private void animateForBlinkCallTime() {
        TextView callStateLabel = mCallStateLabel;
        if (callStateLabel != null) {
            callStateLabel.setAlpha(1.0f);
            // Built once; later passes restart the same set with its one end listener.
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
                alphaAnimationsIn.setDuration(duration).setStartDelay(duration);
                mCallTimeAnimatorSet.play(alphaAnimationsIn);

                mCallTimeAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Passes are chained through the end listener. With a count of 2, the
                        // first end leaves 1 and starts another pass, and the second end leaves 0
                        // and falls through to the final branch.
                        mEndCallRepeatCount--;
                        if (mEndCallRepeatCount > 0) {
                            animateForBlinkCallTime();
                        } else {
                            // Appends the held text after the frozen time with two spaces, e.g.
                            // "01:05" and "Call ended" give "01:05  Call ended". An empty label
                            // gets the held text alone, and the content description always gets
                            // only the held text.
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
                            // Cleared even when it was empty, so nothing is appended again by
                            // stopCallEndTimeBlink or a later end.
                            mLatestCallStateLabel = null;
                        }
                    }
                });
            }
            mCallTimeAnimatorSet.start();
        }
    }

    /**
     * nextState is the displayed call's state passed in by onStateChange; mPrevState is read from
     * the service rather than kept here.
     */
    private void animateForEndCall(int nextState) {
        // do not stop animation when we have multiple call
        // do nothing when the previous state was already the same end state
        if (!CallList.getInstance().hasLiveCallToDisplay()
                        && mSecCallPopupService.mPrevState != Call.State.DISCONNECTED) {
            // at the last call
            if (nextState == Call.State.DISCONNECTED) {
                // call was ended
                animateForHideBackground();
            }
         }
    }

    private void animateForToggleRejectMsg(boolean show) {
        // A toggle that arrives while the panel is still moving is dropped rather than queued.
        if (mRejectMsgAnimatorSet != null && mRejectMsgAnimatorSet.isRunning()) {
            log("animateForToggleRejectMsg isRunning");
            return;
        }

        if (mRejectMsgContent != null) {
            log("animateForToggleRejectMsg show : " + show, /* force = */true);

            int duration = getResources().getInteger(R.integer.popup_reject_msg_animation_duration);
            // The panel moves by its own measured height. For example, opening a 400 px panel runs
            // translationY from -400 to 0 and alpha from 0 to 1, and closing runs 0 to -400 and 1
            // to 0.
            float height = mRejectMsgContent.getHeight();
            // Start values are set explicitly, so both animators begin from a known position
            // whatever the previous run left.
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
                            // Visibility after either direction comes from the snapshot taken
                            // before the toggle, so a panel that was showing ends GONE and one
                            // that was hidden ends VISIBLE. Translation and alpha are reset for
                            // the next run.
                            if (mRejectMsgContent != null) {
                                mRejectMsgContent.setVisibility(mIsRejectMsgContentShowing ? GONE
                                        : VISIBLE);
                                mRejectMsgContent.setTranslationY(0);
                                mRejectMsgContent.setAlpha(1);
                            }

                            // With TalkBack on, the container's description is rebuilt. Spam calls
                            // use the reject/report text as its first part and others the send_msg
                            // string, and the second part is the _open string when the panel was
                            // showing before this toggle and the _close string otherwise.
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
                            // In portrait with agif_reject_service, updateBottomMargin recomputes
                            // the root's bottom margin for the new panel state.
                            if (InCallUIFeature
                                    .hasFeature("agif_reject_service")) {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    updateBottomMargin(isShowingRejectMsgContent());
                                }
                            }
                            // Elevation follows the panel's final visibility, which has just been
                            // set above.
                            setRootViewElevationForRejectMsg();
                        }
                    });

            // Made visible before starting, so the opening animation is drawn from its first
            // frame; for a close the panel is already visible.
            mRejectMsgContent.setVisibility(View.VISIBLE);
            mRejectMsgAnimatorSet.start();
            // Every toggle that gets this far, opening or closing, silences the ringer through the
            // telecom manager.
            InCallPresenter.getInstance().getTelecomManager().silenceRinger();
        }
    }

    /**
     * Adjusts the text size and width of the end call buttons depending on
     * whether the video call button is shown.
     */
    private void arrangeEndCallButtonsForUsa() {
        // Picks one width and text size pair for all three end-call buttons. A visible video
        // layout selects the three-icon width and icon text size; otherwise the two-icon width and
        // plain text size are used.
        boolean showVideoCallButton = false;
        if (mVideoCallLayout != null
                && mVideoCallLayout.getVisibility() == View.VISIBLE) {
            showVideoCallButton = true;
        }
        Log.v(this,
                "arrangeEndCallButtonsForUsa - showVideoCallButton : "
                        + showVideoCallButton, true);

        // Dimensions are read in pixels, so setTextSize below uses COMPLEX_UNIT_PX to apply them
        // unchanged.
        int twoIconButtonWidth = (int) getResources().getDimension(
                R.dimen.sec_call_popup_button_two_icon_width);
        int threeIconButtonWidth = (int) getResources().getDimension(
                R.dimen.sec_call_popup_button_three_icon_width_end);

        float totalTextSize_3icon = getResources().getDimension(
                R.dimen.sec_call_popup_button_text_size_with_icon);
        float totalTextSize_2icon = getResources().getDimension(
                R.dimen.sec_call_popup_button_text_size);

        // Voice Call Button
        if (mVoiceCallBtn != null) {
            // Adjust Text Size
            mVoiceCallBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    showVideoCallButton ? totalTextSize_3icon
                            : totalTextSize_2icon);

            // Adjust Button Width
            ViewGroup.LayoutParams buttonParam = mVoiceCallBtn.getLayoutParams();
            buttonParam.width = showVideoCallButton ? threeIconButtonWidth :
                twoIconButtonWidth;
            mVoiceCallBtn.setLayoutParams(buttonParam);
        }

        // Video Call Button
        if (mVideoCallBtn != null) {
            // Adjust Text Size
            mVideoCallBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    showVideoCallButton ? totalTextSize_3icon
                            : totalTextSize_2icon);

            // Adjust Button Width
            ViewGroup.LayoutParams buttonParam = mVideoCallBtn.getLayoutParams();
            buttonParam.width = showVideoCallButton ? threeIconButtonWidth :
                twoIconButtonWidth;
            mVideoCallBtn.setLayoutParams(buttonParam);
        }

        // Message Button
        if (mMessageBtn != null) {
            // Adjust Text Size
            mMessageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    !showVideoCallButton ? totalTextSize_2icon
                            : totalTextSize_3icon);

            // Adjust Button Width
            ViewGroup.LayoutParams buttonParam = mMessageBtn.getLayoutParams();
            buttonParam.width =
                    !showVideoCallButton ? twoIconButtonWidth : threeIconButtonWidth;
            mMessageBtn.setLayoutParams(buttonParam);
        }

    }

    private void changeMessageIcon() {
        // The message button changes only under tmo_volte_ui with IMS registered and chat
        // capability; otherwise it keeps its current icon and color. show_blue_message_icon
        // selects the blue variant of both icon and text color.
        boolean isIMSReg = SystemServiceUtils.isImsRegistered();
        boolean isIMSCapa = InCallUtils.checkIMSCapability(getContext(), Capabilities.FEATURE_CHAT);
        Log.v(this, "isIMSReg: " + isIMSReg + ", isIMSCapa: " + isIMSCapa, true);
        if (InCallUIFeature.hasFeature("tmo_volte_ui") && isIMSReg && isIMSCapa) {
            Drawable messageIcon = InCallUIFeature.hasFeature("show_blue_message_icon")
                    ? getResources().getDrawable(R.drawable.sec_popup_end_button_message_icon_rcs_blue, null)
                    : getResources().getDrawable(R.drawable.sec_popup_end_button_message_icon_rcs, null);
            if (mMessageBtn != null) {
                mMessageBtn.setCompoundDrawablesWithIntrinsicBounds(messageIcon,
                        null, null, null);
                if (InCallUIFeature.hasFeature("show_blue_message_icon")) {
                    mMessageBtn.setTextColor(
                            getResources().getColor(R.drawable.sec_popup_message_button_text_color_rcs_blue, null));
                } else {
                    mMessageBtn.setTextColor(
                            getResources().getColor(R.drawable.sec_popup_message_button_text_color_rcs, null));
                }
            }
        }
    }

    private void changeVideoCallIcon(boolean isEnable) {
        // The enabled look needs both isEnable and a video-capable device; if either is false the
        // button gets the dimmed icon and the dimmed text color.
        Log.v(this, "changeVideoCallIcon - enabled : " + isEnable, true);
        Drawable videoCallIcon;

        videoCallIcon = getResources().getDrawable((isEnable && InCallUtils.isCapableVideoCall(getContext())) ?
                R.drawable.sec_popup_end_button_video_icon : R.drawable.sec_popup_end_button_video_icon_dim, null);

        int videoCallTextColor;

        videoCallTextColor = getResources().getColor(
                (isEnable && InCallUtils.isCapableVideoCall(getContext())) ? R.drawable.sec_popup_voicecall_button_text_color
                        : R.drawable.sec_popup_videocall_button_text_color_dim, null);

        if (mVideoCallBtn != null) {
            mVideoCallBtn.setCompoundDrawablesWithIntrinsicBounds(videoCallIcon,
                    null, null, null);
            mVideoCallBtn.setTextColor(videoCallTextColor);
        }

    }

    /**
     * Dispatches callback to the accessibility delegate.
     */
    private void dispatchPopulateAccessibilityEvent(AccessibilityEvent event, View view) {
        // A view that adds no text to the event still gets a null entry appended, so each view
        // passed here contributes at least one slot to the text list. A null view adds nothing.
        if (null != view) {
            final List<CharSequence> text = event.getText();
            int size = text.size();
            view.dispatchPopulateAccessibilityEvent(event);
            if (size == text.size()) {
                text.add(null); // Force the text event send
            }
        }
    }

    // Return the name to use in the UI for a given ContactInfoCache entry.
    private String getNameForCall(ContactInfoCache.ContactCacheEntry contactInfo) {
        // Starts from the preferred display name for the contacts sort setting. An empty result
        // falls back to the number, and a null entry returns null.
        String retval = null;
        if (contactInfo != null) {
            retval = ContactDisplayUtils.getPreferredDisplayName(contactInfo.namePrimary, contactInfo.nameAlternative,
                    mContactsPreferences);

            if (TextUtils.isEmpty(retval)) {
                retval = contactInfo.number;
            } else if (!(InCallUIFeature.hasFeature("ecid_enable")
                    && contactInfo.namePrimary != null
                    && contactInfo.namePrimary.equalsIgnoreCase("UNKNOWN NAME"))
                    && contactInfo.namePrimary != null) {
                // An "UNKNOWN NAME" from ECID keeps the preferred display name
                retval = contactInfo.namePrimary;
            }
        }
        return retval;
    }

    // Return the second line to use in the UI: the location when there is no name,
    // otherwise the phone number (or the location for unidentified ECID names).
    private String getNumberForCall(ContactInfoCache.ContactCacheEntry contactInfo) {
        String retval = "";

        // With no primary name the second line is a location rather than the number.
        if (TextUtils.isEmpty(contactInfo.namePrimary)) {
            if (InCallUIFeature.hasFeature("geo_description_disable")) {
                retval = contactInfo.location;
            } else {
                // CallerInfo's geo description for the number is tried first unless
                // geo_description_disable is on; a null answer falls back to the cached location.
                retval = CallerInfo.getGeoDescription(getContext(),contactInfo.number);
                if(retval == null){
                    retval = contactInfo.location;
                }
            }
        } else {
            // This branch reads the service's own contact entry rather than the argument, so it
            // applies when that entry holds the placeholder name or its name equals its number.
            if (InCallUIFeature.hasFeature("ecid_enable")
                    && InCallUIFeature.hasFeature("feature_att")
                    && mSecCallPopupService.mContactInfo.namePrimary != null && (("UNKNOWN NAME")
                    .equalsIgnoreCase(mSecCallPopupService.mContactInfo.namePrimary)
                    || TextUtils.equals(mSecCallPopupService.mContactInfo.namePrimary, mSecCallPopupService
                    .mContactInfo.number))) {
                retval = mSecCallPopupService.mContactInfo.location;
            } else {
                retval = contactInfo.number;
            }
        }

        return retval;
    }

    /**
     * Delayed work is posted to the service's handler, so pending messages outlive this view's
     * updates and are checked with hasMessages before posting again.
     */
    private Handler getServicePopupHandler(){
        return mSecCallPopupService.mHandler;
    }

    /**
     * Converts a pixel dimension to dp by dividing by density, then scales it by the factor
     * setTextSizeUntilLargeSize returns. For example, 54 px at density 3 is 18, and a factor of
     * 1.2 gives 21.6 for COMPLEX_UNIT_DIP.
     */
    private float getTextSizeUntilLargeSize(float originalDefaultSize) {
        return (originalDefaultSize / GraphicResourceUtils.getDensity())
                * GraphicResourceUtils.setTextSizeUntilLargeSize();
    }

    /**
     * Inflate callpopup sim icon labels.
     */
    private void inflateCallPopupSimIconLabel() {
        // Stub lookups run only while the fields are null; onConfigurationChanged nulls them so
        // the next call searches again.
        if (mSimIconLabelStub == null) {
            mSimIconLabelStub = (ViewStub) findViewById(R.id.simiconlabel_stub);
        }

        if (mSimIconLabelLargeStub == null) {
            mSimIconLabelLargeStub = (ViewStub) findViewById(R.id.simiconlabellarge_stub);

        }

        // With multi_number_cmcc both sub-number icons are looked up directly, since they are
        // plain views rather than stubs.
        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            mSubIconLabel = (ImageView) findViewById(R.id.subiconlabel);
            mSubIconLabelStub = (ImageView) findViewById(R.id.subiconlabel_stub);
        }

        // ViewStub.inflate throws IllegalStateException once the stub has no parent, which is how
        // an already inflated stub behaves; the catch logs it and skips the remaining lookups in
        // this block.
        try {
            if (mSimIconLabelStub != null) {
                // Initialize the ViewStub object and get the CallPopup SIM Icon
                mSimIconLabelStub.inflate();
            }

            if (mSimIconLabelLargeStub != null) {
                mSimIconLabelLargeStub.inflate();
            }

            // feature_chn and feature_hktw use the simIconLabel id, every other build the
            // simIconLabel_global id.
            if (InCallUIFeature.hasFeature("feature_chn") || InCallUIFeature.hasFeature("feature_hktw")) {
                mSimIconLabel = (ImageView) findViewById(R.id.simIconLabel);
            } else {
                mSimIconLabel = (ImageView) findViewById(R.id.simIconLabel_global);
            }

            mSimIconLabelLarge = (ImageView) findViewById(R.id.simIconLabelLarge);
        } catch (IllegalStateException e) {
            Log.e(this, "sim icon IllegalStateException: " + e);
        }
    }

    /**
     * Inflate record info of Voice Note
     */
    private void inflateRecordInfo() {
        // Inflates once and caches the views. Each chronometer tick then rewrites the recording's
        // spoken duration through setTTS.
        if (mRecordInfoStub == null) {
            mRecordInfoStub = (ViewStub) findViewById(R.id.record_info_stub);
            if (mRecordInfoStub != null) {
                mRecordInfoStub.inflate();
                mRecordIcon = (ImageView) findViewById(R.id.recordIcon);
                mRecordText = (TextView) findViewById(R.id.recordText);
                mDivider = (TextView) findViewById(R.id.divider);
                mRecordTime = (Chronometer) findViewById(R.id.recordTime);
                mRecordTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                    @Override
                    public void onChronometerTick(Chronometer cArg) {
                        // Elapsed time is taken from the base, e.g. elapsedRealtime 500 000 and
                        // base 458 000 give 42 000 ms.
                        long time = SystemClock.elapsedRealtime() - cArg.getBase();
                        setTTS(time, mRecordTime);
                    }

                });
            }
        }
    }

    private void initVoiceAssistant() {
        Log.i("SecCallPopupContainer", "initVoiceAssistant()", true);
        // Installs this view's accessibility delegate. Every populated event is tagged with the
        // InCallActivity class name and reported as handled.
        setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host,
                                                              android.view.accessibility.AccessibilityEvent event) {
                event.setClassName("com.android.incallui.InCallActivity");
                Log.i("SecCallPopupContainer", "dispatchPopulateAccessibilityEvent()",true);
                // Until the assistant is marked usable, one EVENT_VOICE_ASSISTANT_STATE_CHANGE
                // message is kept pending; hasMessages stops repeated events from queueing more
                // copies.
                if (!mIsUsableVoiceAssistant
                        && !getServicePopupHandler().hasMessages(SecCallPopupService.EVENT_VOICE_ASSISTANT_STATE_CHANGE)){
                    getServicePopupHandler()
                            .sendMessageDelayed(Message.obtain(getServicePopupHandler(),
                                    SecCallPopupService.EVENT_VOICE_ASSISTANT_STATE_CHANGE),
                                    SecCallPopupService.EVENT_VOICE_ASSISTANT_STATE_CHANGE_DELAY);
                }
                return true;
            }

        });
    }

    private boolean isCheckAddReminder() {
        // Reminder starts allowed, and each check can only turn it off: an unchecked reminder
        // switch, smart call state 2 or above, or a spam call. A missing panel or switch leaves it
        // on.
        boolean isShowReminder = true;

        if ((mRejectMsgContent != null) && (mRejectMsgContent.getReminderSwitch() != null)
                && (!mRejectMsgContent.getReminderSwitch().isChecked())) {
            isShowReminder = false;
        }

        if (InCallUIFeature.hasFeature("support_smart_call") && SmartCallUtil.getSmartCallState() >= 2) {
            log("isCheckAddReminder - this is smart call",true);
            isShowReminder = false;
        }

        if ((InCallUIFeature.hasFeature("support_spam_call") && SpamCallUtils.getIsSpam(getContext()))) {
            log("isCheckAddReminder - this is spam call", true);
            isShowReminder = false;
        }

        log("isCheckAddReminder : " + isShowReminder,true);

        return isShowReminder;
    }

    private boolean isNeedHideImageForSugudenConcept(Call call) {
        // True only when isExistsSuguden holds, the service's contact entry is marked hide_status
        // and the call is still INCOMING; any other case lets the photo show.
        boolean isNeedHideImageForConcept = true;
        if (InCallUtils.isExistsSuguden()
                && mSecCallPopupService.mContactInfo != null
                && mSecCallPopupService.mContactInfo.hide_status
                && call.getState() == Call.State.INCOMING) {
            Log.d(this, "isNeedHideImageForSugudenConcept - this is Suguden hide case", true);
        } else {
            isNeedHideImageForConcept = false;
        }

        return isNeedHideImageForConcept;
    }

    private void knoxCustomStartAutoAnswerTimer(int delay, int audioMode) {
        // Cancels any earlier countdown first, so only one timer can answer. delay is in seconds,
        // e.g. 5 becomes 5000 ms with a tick every 1000 ms.
        knoxCustomStopAutoAnswerTimer();
        mKnoxCustomAutoAnswerTimer = new KnoxCustomAutoAnswerTimer(delay * 1000, 1000, audioMode);
        mKnoxCustomAutoAnswerTimer.start();
    }

    private void log(String msg) {
        Log.i("SecCallPopupContainer", msg);
    }

    private void log(String msg, boolean isForce) {
        Log.i("SecCallPopupContainer", msg, isForce);
    }

    private boolean needToShowVideoCallButton(final Call call) {
        boolean isAvailablePSVT;
        // Starts as shown; the first branch of the chain below whose condition holds decides the
        // result.
        boolean showVideoCallButton = true;
        // With multi-SIM, PS video availability follows the preferred voice slot: setting 1 uses
        // slot 0, setting 2 uses slot 1, and any other value accepts either slot. A missing
        // setting reads as 1.
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            int preferredSim = Settings.System.getInt(getContext().getContentResolver(),
                    "prefered_voice_call", 1);

            isAvailablePSVT = ImsCommonUtils.isAvailablePSVT(0);
            boolean isAvailablePSVT2 = ImsCommonUtils.isAvailablePSVT(1);

            if (preferredSim == 2) {
                isAvailablePSVT = isAvailablePSVT2;
            } else if (preferredSim != 1) {
                // No fixed SIM: either slot supporting PS video is enough
                if (isAvailablePSVT || isAvailablePSVT2) {
                    isAvailablePSVT = true;
                } else {
                    isAvailablePSVT = false;
                }
            }
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : preferredSim["
                    + preferredSim + "] isAvailablePSVT[" + isAvailablePSVT + "]",true);
        } else {
            isAvailablePSVT = ImsCommonUtils.isAvailablePSVT(InCallUtilsMultiSIM.getDefaultVoiceSlotId());
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : isAvailablePSVT["
                    + isAvailablePSVT + "]",true);
        }

        // The operator checks below use the mcc/mnc of the call's SIM.
        String mccMnc = InCallUIConfig.getSimOperatorNumeric(call);

        // With vzw_volte_ui the button needs PS video, the call.can capability check and TTY off
        // (setting 0); all three must hold.
        if(InCallUIFeature.hasFeature("vzw_volte_ui")){
            boolean canModify = call.can(268435456);
            boolean isTtyOff =
                    (InCallUISystemDB.getTtySetting() == 0);

            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : modifyCall["
                    + canModify + "], isTtyOff[" + isTtyOff + "]",true);

            showVideoCallButton = (isAvailablePSVT && canModify && isTtyOff) ?
                    true : false;
        }else if(InCallUIFeature.hasFeature("usa_gsm_volte_ui")){
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : " + isAvailablePSVT
                    + "(usa)",true);
            // With usa_gsm_volte_ui, PS video availability alone decides.
            showVideoCallButton = isAvailablePSVT;
        }else if(InCallUIFeature.hasFeature("hide_vt_button_during_unsupported")
                && ((!InCallUIFeature.hasFeature("csvt_supprt")) || InCallUIFeature.hasFeature("csvt_rcv_only"))
                && InCallUIFeature.hasFeature("enabled")
                && !isAvailablePSVT){
            // Hidden when CS video is missing or receive-only, the enabled flag is on and PS video
            // is unavailable.
            showVideoCallButton = false;
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(1)",true);
        }else if (InCallUIFeature.hasFeature("block_vt_outgoing")) {
            showVideoCallButton = false;
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(2)",true);
        }else if(InCallUIConfig.SIM.SEATEL(mccMnc)){
            showVideoCallButton = false;
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(3)",true);
        }else if(PhoneModeUtils.isSafetyAssistanceMode()){
            showVideoCallButton = false;
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(4)",true);
        }else if(InCallUIFeature.hasFeature("csvt_supprt") || isAvailablePSVT){
            if(CallTypeUtils.isPSDomain()) {
                if (InCallUIFeature.hasFeature("BLOCK_VT_DURING_PS_CALL")) {
                    showVideoCallButton = false;
                    Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(6)",true);
                    return showVideoCallButton;
                }else if(InCallUIConfig.SIM.EVR(mccMnc)){
                    showVideoCallButton = false;
                    Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(7)",true);
                    return showVideoCallButton;
                }else if(InCallUIConfig.SIM.CellC(mccMnc)){
                    showVideoCallButton = false;
                    Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(8)",true);
                    return showVideoCallButton;
                }else if(InCallUIConfig.SIM.O2U(mccMnc)){
                    showVideoCallButton = false;
                    Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(9)",true);
                    return showVideoCallButton;
                }else if(InCallUIConfig.SIM.ThreeUK(mccMnc)){
                    showVideoCallButton = false;
                    Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(10)",true);
                    return showVideoCallButton;
                }else if(InCallUIConfig.SIM.TelkomSA(mccMnc)){
                    showVideoCallButton = false;
                    Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(11)",true);
                    return showVideoCallButton;
                }
            }
            if (InCallUIFeature.hasFeature("multi_number_cmcc")
                    && InCallUtils.isSubNumberCall()) {
                showVideoCallButton = false;
                Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(20)",true);
            } else {
                Log.i("SecCallPopupContainer", "needToShowVideoCallButton : true");
            }
        }else{
            // Neither CS nor PS video is available, so the button is hidden.
            showVideoCallButton = false;
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(5)",true);
        }

        return showVideoCallButton;
    }

    private void removeMessageForBlinkTime() {
        // Cancels the pending blink timeout and, if a pass is running, zeroes the count before
        // end(). The end listener then decrements to -1, doesn't restart, and appends any held
        // label.
        if (getServicePopupHandler().hasMessages(SecCallPopupService.CALL_END_TIME_BLINK_MSG)) {
            getServicePopupHandler().removeMessages(SecCallPopupService.CALL_END_TIME_BLINK_MSG);
        }
        if (mCallTimeAnimatorSet != null && mCallTimeAnimatorSet.isRunning()) {
            mEndCallRepeatCount = 0;
            mCallTimeAnimatorSet.end();
        }
    }

    private void removeSubImage() {
        Log.d("SecCallPopupContainer", "removeSubImage");

        if (mSubIconLabel != null) {
            mSubIconLabel.setVisibility(View.GONE);
        }

        if (mSubIconLabelStub != null) {
            mSubIconLabelStub.setVisibility(View.GONE);
        }
    }

    private void setCallTime() {
        // callStart stays -1 unless the displayed call is ACTIVE; the else branch below then stops
        // and hides the timer.
        long callStart = -1;
        long elapsedTime = 0;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        int state = (call != null) ? call.getState() : 2;
        if (state == Call.State.ACTIVE) {
            callStart = call.getConnectTimeMillis();

            // With ctc_call_time_duration the earliest CDMA call's connect time is used, so the
            // timer counts from the first connected call.
            if (InCallUIFeature.hasFeature("ctc_call_time_duration")) {
                Call cdmaCall = CallList.getInstance().getCdmaEarliestCallForTime();
                if (cdmaCall != null) {
                    callStart = cdmaCall.getConnectTimeMillis();
                }
            }
        }

        // The base is rebuilt from wall-clock connect time as elapsedRealtime − (now − callStart).
        // A call connected 65 000 ms ago with elapsedRealtime 1 000 000 gives base 935 000, and
        // the timer shows 01:05.
        elapsedTime = System.currentTimeMillis() - callStart;
        long base = (SystemClock.elapsedRealtime() - elapsedTime);

        if (callStart > -1) {
            if (mCallTime != null) {
                mCallTime.setBase(base);
                mCallTime.start();
                mCallTime.setVisibility(View.VISIBLE);
                // The tick listener keeps the timer's spoken description current through setTTS.
                mCallTime.setOnChronometerTickListener(SecCallPopupContainer.this);
            }
        } else {
            if (mCallTime != null) {
                mCallTime.stop();
                mCallTime.setVisibility(View.GONE);
            }
        }
    }

    // set card name
    private void setCardName() {
        // Title is the SIM name for the displayed call's phone id; with no call the subscriber
        // text is set to empty.
        String cardTitle = "";
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            cardTitle = InCallUtilsMultiSIM.getSimName(
                    InCallUtilsMultiSIM.getPhoneId(call));
        }

        if (mCardSubscriber != null) {
            mCardSubscriber.setText(cardTitle);
        }
    }
    /**
     * To control the Caller Name ID information based on operator and feature config.
     */
    private void setCityInfo(String cityName) {
        Log.d(this, "Caller Name ID city Information " + cityName, true);
        // Acts only for ECID with feature_vzw, feature_spr or feature_att, or for
        // callprotect_enable, and only once init has found mCityId; other configurations leave the
        // view untouched.
        if (((InCallUIFeature.hasFeature("ecid_enable") && (
                InCallUIFeature.hasFeature("feature_vzw")
                        || InCallUIFeature.hasFeature("feature_spr")
                        || InCallUIFeature.hasFeature("feature_att")))
                || InCallUIFeature.hasFeature("callprotect_enable")) && mCityId != null) {
            if (!TextUtils.isEmpty(cityName)) {
                mCityId.setText(cityName);
                mCityId.setVisibility(View.VISIBLE);
                // A new city line changes the info panel's height, so the gradient is re-measured
                // and recolored.
                updateGradientView();
            } else {
                // An empty city hides the line only for feature_vzw; the other features keep the
                // previous text and visibility.
                if (InCallUIFeature.hasFeature("feature_vzw")) {
                    mCityId.setText(null);
                    mCityId.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setDrawableToImageView(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setEnableMuteButton(boolean enable) {
        Log.v(this, "enableMuteState: " + enable);
        if (this.mMuteBtn != null) {
            this.mMuteBtn.setEnabled(enable);
        }
    }

    private void setGifDrawableToImageView(ImageView view, GifDrawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
            // Uses outline 0 and starts playback at once; unlike setDrawableToImageView this
            // leaves visibility unchanged.
            GifUtil.setOutline(view, 0);
            GifUtil.playGif(drawable);
            Log.d("SecCallPopupContainer", "setGifDrawableToImageView " + drawable, true);
        }
    }

    private void setPhotoContainerVisibility(boolean isVisible) {
        // Looks up the cache entry for the displayed call; with no call, neither the visibility
        // nor the layout changes.
        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (primaryCall != null) {
            setPhotoContainerVisibility(isVisible, ContactInfoCache.getInstance(getContext()).getInfo(primaryCall.getId()));
        }
    }

    private void setPhotoContainerVisibility(boolean isVisible, ContactInfoCache.ContactCacheEntry cache) {
        if (this.mPhotoContainer != null) {
            this.mPhotoContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        // Layout is recomputed after every change, since the label width in updateLayout depends
        // on whether the photo container is visible.
        updateLayout(cache);
    }

    private void setPrimaryLabel(String label) {
        if (mNumberLabel != null) {
            // An empty label hides the view and leaves its old text in place.
            if (!TextUtils.isEmpty(label)) {
                mNumberLabel.setText(label);
                mNumberLabel.setVisibility(View.VISIBLE);
            } else {
                mNumberLabel.setVisibility(View.GONE);
            }
        }
    }

    private void setPrimaryLabelAndNumber(ContactInfoCache.ContactCacheEntry cache,
            String line1DisplayName) {
        // The row is hidden only when both the cache label and the given second-line text are
        // empty, and an auto-answered memo call hides it regardless. With no displayed call
        // nothing changes.
        if (mCallNumberAndLabel == null) {
            return;
        }
        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (primaryCall != null) {
            if (TextUtils.isEmpty(cache.label)
                    && TextUtils.isEmpty(line1DisplayName)) {
                mCallNumberAndLabel.setVisibility(View.GONE);
            } else {
                mCallNumberAndLabel.setVisibility(View.VISIBLE);
            }
            if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                if (AnswerMemoUtils.isAutoAnswered()) {
                    mCallNumberAndLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setPrimaryName(String name, boolean nameIsNumber) {
        if (mName == null) {
            log("setPrimaryName : mName is null");
        } else {
            // An empty name clears both the visible and the spoken text.
            if (TextUtils.isEmpty(name)) {
                mName.setText(null);
                if (mCallerNameForTalkBack != null) {
                    mCallerNameForTalkBack.setText("");
                }
            } else {
                mName.setText(name);
                // presentation goes to setTextDirection: 3 is View.TEXT_DIRECTION_LTR and 0 is
                // TEXT_DIRECTION_INHERIT, so a number shown as the name reads left to right even
                // in RTL locales.
                int presentation = 0;
                if (nameIsNumber) {
                    presentation = 3;
                    // A number name gets the TTS-friendly reading unless it contains a dash and
                    // the spoken copy already has text; in that case the previous description and
                    // spoken copy are kept.
                    if (!name.contains("-")
                            || TextUtils.isEmpty(mCallerNameForTalkBack.getText().toString())) {
                        mName.setContentDescription(NameNumberUtils.getTtsPhoneNumber(name));
                        if (mCallerNameForTalkBack != null) {
                            mCallerNameForTalkBack.setText(
                                    NameNumberUtils.getTtsPhoneNumber(name));
                        }
                        // With the voice assistant usable, the name's accessibility events are
                        // handed to the service instead of being populated here.
                        if (mIsUsableVoiceAssistant) {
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
                mName.setTextDirection(presentation);
            }
        }
    }

    private void setPrimaryPhoneNumber(String number) {
        if (mPhoneNumber == null) {
            log("setPrimaryPhoneNumber: mPhoneNumber == null");
        } else {
            // An empty number hides the line and clears the spoken copy; updateLayout and
            // setCallPopupSimIconLabel then read the hidden line as a missing number.
            if (TextUtils.isEmpty(number)) {
                mPhoneNumber.setText(null);
                mPhoneNumber.setVisibility(View.GONE);
                if (mCallerNumberForTalkBack != null) {
                    mCallerNumberForTalkBack.setText("");
                }
            } else {
                mPhoneNumber.setText(number);
                mPhoneNumber.setVisibility(View.VISIBLE);
                // Numbers are always laid out left to right.
                mPhoneNumber.setTextDirection(TEXT_DIRECTION_LTR);
                // Undashed numbers get the TTS-friendly reading; dashed ones are spoken as
                // written.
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

    private void setPrimarySubImage(boolean isVideo, int slotId, int call_count) {
        Log.d("SecCallPopupContainer", "setPrimarySubImage");
        // Callers pass their visible flag as isVideo and the sub number as call_count. The video
        // flag picks mSubIconLabelStub, otherwise mSubIconLabel, and the other one plus both SIM
        // labels are hidden, so the sub-number icon takes the SIM label's place.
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

    private void setProfileIcon(long userType) {
        // Inflated on the first call; later calls reuse the cached stub and icon.
        if (mProfileStub == null) {
            mProfileStub = (ViewStub) findViewById(R.id.profileIcon_stub);
            if (mProfileStub != null) {
                mProfileStub.inflate();
                mProfileIcon = (ImageView) findViewById(R.id.profileIcon);
            }
        }
        if (mProfileStub != null && mProfileIcon != null) {
            Log.w("SecCallPopupContainer", "setProfileIcon: userType is " + userType);
            // 0 hides the icon; 1, 2 and 3 each pick their own drawable, and any other nonzero
            // value shows the icon with whatever image it last had.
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

    private void setRootViewElevationForRejectMsg() {
        // Acts only when the panel carries animated content: the higher reject-message elevation
        // while the panel is visible, the normal popup elevation otherwise.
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

    private void setRttCallIcon(boolean isVisible) {
        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        // Once the call is active, on hold or ending, the RTT icon and text are hidden whatever
        // isVisible says.
        if (primaryCall != null && (primaryCall.getState() == Call.State.ACTIVE || primaryCall.getState() == Call.State.ONHOLD
                || primaryCall.getState() == Call.State.DISCONNECTED || primaryCall.getState() == Call.State.DISCONNECTING)) {
            isVisible = false;
        }
        Log.d("SecCallPopupContainer", "setRttCallIcon show: " + isVisible, true);
        mRttCallIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mRttCallText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible && primaryCall != null) {
            // Outgoing and incoming each get their own text; other states leave the previous text
            // in place.
            if (primaryCall.getState() == Call.State.CONNECTING || primaryCall.getState() == Call.State.DIALING) {
                mRttCallText.setText(getResources().getString(R.string.rtt_outgoing_call));
            } else if (primaryCall.getState() == Call.State.INCOMING) {
                mRttCallText.setText(getResources().getString(R.string.rtt_incoming_call));
            }
        }
    }

    // Returns the first non-null memo stored in the call log for the entry's number,
    // or the given default when there is none or the query fails.
    private String setSecMemoForCall(String secMemo, ContactInfoCache.ContactCacheEntry entry) {
        Cursor cursor = null;
        try {
            // Looks up sec_memo in call log rows with exactly this number and returns the first
            // non-null one. A null cursor or any exception returns secMemo unchanged, and finally
            // closes the cursor on every path, the early returns included.
            cursor = getContext().getContentResolver().query(Uri.parse("content://logs/call"), new String[]{"sec_memo"}, "number=?", new String[]{entry.number}, null);
            if (cursor == null) {
                Log.d(this, "cursor is null");
                return secMemo;
            }
            // Rewinds to before the first row, so moveToNext visits every row from the start.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String memo = cursor.getString(cursor.getColumnIndex("sec_memo"));
                if (memo != null) {
                    Log.d(this, "memo : " + memo);
                    return memo;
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

    private void setTTS(long time) {
        if (mCallTime != null) {
            boolean inHour = false;
            // Splits milliseconds into parts: 3 725 000 ms gives hr 1, then the two remainders
            // give min 2 and sec 5.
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
            // Each template has its %d replaced. The hours part is added only when hr is nonzero,
            // so 125 000 ms reads as a leading space followed by the minutes and seconds parts.
            CharSequence minutes = TextUtils.replace(mContext.getText(R.string.tts_minutes), new String[]{"%d"}, new String[]{String.valueOf(min)});
            CharSequence seconds = TextUtils.replace(mContext.getText(R.string.tts_seconds), new String[]{"%d"}, new String[]{String.valueOf(sec)});
            if (inHour) {
                sb.append(TextUtils.replace(mContext.getText(R.string.tts_hours), new String[]{"%d"}, new String[]{String.valueOf(hr)}));
            }
            sb.append(" ").append(minutes).append(" ").append(seconds);
            mCallTime.setContentDescription(sb.toString());
        }
    }

    private void setTTS(long time, Chronometer StopWacthTimer) {
        // Same breakdown as setTTS(long) but for any chronometer; zero or negative time leaves the
        // description unchanged.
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

    private void showVideoCall(boolean isVisible) {
        Log.v(this, "showVideoCall : " + isVisible, true);
        // The stub, its layout and the button are all set alike, so whichever of them exists
        // follows isVisible. popup_call_service_has_icon then resizes the end-call row for the new
        // button count.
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

    private void updateBottomMargin(boolean isShow) {
        // Chooses the root's bottom margin: the navigation bar height when the panel is shown and
        // the root is at least as tall as the display, the default popup bottom padding otherwise.
        if (mRootView == null) {
            return;
        }
        Context context = InCallApp.getInstance().getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Without a window manager the metrics stay zero, so a shown panel always takes the
        // navigation bar height. Otherwise, display 2 220 and root 2 220 give the bar height,
        // while root 1 800 gives the default padding.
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
        // Needs both the label and the timer, and a null call also returns before any change.
        if (mCallStateLabel == null || mCallTime == null) {
            return;
        }
        if (call == null) return;
        callState = call.getState();

        // The timer is hidden first, and each branch shows only what it needs.
        mCallTime.setVisibility(View.GONE);
        // Any state other than DISCONNECTED cancels a blink left over from an earlier ended call.
        if (callState != Call.State.DISCONNECTED) {
            removeMessageForBlinkTime();
        }

        // Branches on the presenter state come first, so PENDING_OUTGOING, OUTGOING or INCOMING
        // win over the call's own DISCONNECTING or DISCONNECTED state.
        if (state == InCallPresenter.InCallState.PENDING_OUTGOING
                || state == InCallPresenter.InCallState.OUTGOING) {
            String secCallCardDialingString = InCallUtils.getCallCardDialingString();
            mCallStateLabel.setText(secCallCardDialingString);
            mCallStateLabel.setVisibility(View.VISIBLE);
            // The base is reset to now, so the timer starts from zero if it is shown later in this
            // phase.
            mCallTime.setBase(SystemClock.elapsedRealtime());
        } else if (state == InCallPresenter.InCallState.INCOMING) {
            String incomingCallText;
            if (RTTUtil.isRTTCall(call)) {
                incomingCallText = getResources().getString(R.string.rtt_incoming_call);

                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mCallStateLabel.getLayoutParams();

                // The RTT incoming text gets a fixed width in easy mode and wraps its content
                // otherwise.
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
        } else if (callState == Call.State.DISCONNECTING) {
            // Disconnecting freezes the timer and copies its last text into the label.
            mCallTime.stop();
            CharSequence secAnimateTimerText = mCallTime.getText();
            mCallStateLabel.setText(secAnimateTimerText);
            mCallStateLabel.setVisibility(View.VISIBLE);
        } else if (callState == Call.State.DISCONNECTED) {
            CharSequence callEndedString;
            if (call.getDisconnectCause() != null) {
                callEndedString = call.getDisconnectCause().getLabel();
            } else {
                callEndedString = null;
            }
            // A disconnect cause with an empty label, or no cause at all, falls back to
            // card_title_call_ended.
            mLatestCallStateLabel = TextUtils.isEmpty(callEndedString) ? getResources().getString(R.string.card_title_call_ended) : callEndedString;
            // Only the first DISCONNECTED update starts a blink: it sets the count, posts the
            // timeout, freezes the time into the label and runs the first pass. Later updates
            // while the timeout is pending only replace the held text.
            if (!getServicePopupHandler().hasMessages(SecCallPopupService.CALL_END_TIME_BLINK_MSG)) {
                if (InCallUIFeature.hasFeature("dcm_end_call_time_blink_extension")) {
                    mEndCallRepeatCount = 3;
                } else {
                    mEndCallRepeatCount = 2;
                }
                getServicePopupHandler().sendEmptyMessageDelayed(SecCallPopupService.CALL_END_TIME_BLINK_MSG, CALL_END_TIME_BLINK);
                mCallTime.stop();
                mCallStateLabel.setText(mCallTime.getText());
                mCallStateLabel.setVisibility(View.VISIBLE);
                animateForBlinkCallTime();
            }
        } else if (state == InCallPresenter.InCallState.INCALL) {
            // An auto-answered memo call leaves the label and timer as they are.
            if (InCallUIFeature.hasFeature("automatic_answering_machine") && AnswerMemoUtils.isAutoAnswered()) {
                return;
            }
            setCallTime();
            mCallStateLabel.setVisibility(View.GONE);
            // setCallTime hides the timer for anything but an ACTIVE call, so on hold only the
            // hold text is visible.
            if (callState == Call.State.ONHOLD) {
                String secAnimateTimerText = getResources().getString(R.string.card_title_on_hold);
                mCallStateLabel.setText(secAnimateTimerText);
                mCallStateLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateDuringCallButtons() {
    }

    private void updateEndCallButtons() {
        // Voice, video and message buttons are enabled together, and only when the call is not an
        // emergency call and has a number.
        boolean isEmergencyCall = false;
        boolean isNumberExists = true;
        boolean isButtonEnable;
        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (primaryCall != null) {
            ContactInfoCache.ContactCacheEntry cache = ContactInfoCache.getInstance(getContext()).getInfo(primaryCall.getId());
            if (cache != null) {
                isEmergencyCall = cache.isEmergency;
                // Presentation values 2 and 3 count as no number; any other value depends on
                // whether the cached number is empty, and a missing cache entry keeps the default
                // of true.
                if (!(cache.presentation == 2 || cache.presentation == 3)) {
                    isNumberExists = !TextUtils.isEmpty(cache.number);
                } else {
                    isNumberExists = false;
                }
            }
            Log.v(this, "isEmergency : " + isEmergencyCall, true);
            Log.v(this, "isNumberExists : " + isNumberExists, true);
            if (isEmergencyCall || !isNumberExists) {
                isButtonEnable = false;
            } else {
                isButtonEnable = true;
            }

            // The video button's visibility is settled first, so changeMessageIcon and the
            // enabling below act on the final row.
            showVideoCall(needToShowVideoCallButton(primaryCall));
            if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
                changeMessageIcon();
            }
            mVoiceCallBtn.setEnabled(isButtonEnable);
            if (mVideoCallBtn != null) {
                mVideoCallBtn.setEnabled(isButtonEnable);
            }

            // Without SMS capability the message button and its layout are hidden, but the
            // button's enabled state and color are still set below.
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

    void animateForAnswerCall() {
        // Skipped when an answer slide is already running or the incoming call was rejected or
        // missed.
        boolean isAnimationPlay = mAnswerAnimatorSet != null && mAnswerAnimatorSet.isRunning();
        if (CallList.getInstance().isIncomingRejectedCall() || CallList.getInstance().isIncomingMissedCall()) {
            isAnimationPlay = true;
        }

        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            log("animateForAnswerCall : call is not null");
            // The answer request goes out before the skip check, so a repeated call still asks
            // telecom to answer, only without a second animation.
            TelecomAdapter.getInstance().answerCall(call.getId(), 0);
        }

        if (isAnimationPlay) {
            log("skip animateForAnswerCall");
            return;
        }
        log("animateForAnswerCall...");
        // Blocks updateCallButtons until the end listener runs, so state updates during the slide
        // don't swap rows.
        mIsAnswerProcessing = true;

        if (mRejectMsgContent != null) {
            mRejectMsgContent.setVisibility(View.GONE);
        }

        mAnswerAnimatorSet = new AnimatorSet();
        // The ringing row slides up by its height minus one button height: 360 px measured and 120
        // px per button move it by -240 px.
        int ringingCallPopupButtonsHeight = mRingingCallPopupButtons.getMeasuredHeight();
        int callPopupButtonHeight = (int) getResources().getDimension(R.dimen.sec_call_popup_button_height);
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(mRingingCallPopupButtons, View.TRANSLATION_Y,
                -(ringingCallPopupButtonsHeight - callPopupButtonHeight));
        mAnswerAnimatorSet.play(moveUp);

        int duration = getResources().getInteger(R.integer.popup_answer_animation_duration);
        mAnswerAnimatorSet.setDuration(duration);
        mAnswerAnimatorSet.setInterpolator(new SharpEaseInOut());

        // The during-call row is shown under the sliding row; the accept/reject buttons and the
        // message button turn INVISIBLE, so they keep their space while moving.
        mDuringCallPopupButtons.setVisibility(View.VISIBLE);
        mAcceptRejectBtnContainer.setVisibility(View.INVISIBLE);
        mRejectMsgBtn.setVisibility(View.INVISIBLE);
        mRejectMsgBtnContainer.setBackgroundResource(R.drawable.sec_call_popup_background);

        // The root background is cleared and the three parts raised to the popup elevation for the
        // slide; the end listener drops them to zero and restores the background.
        mRootView.setBackgroundColor(Color.TRANSPARENT);
        mRingingCallPopupButtons.setTranslationZ(getResources().getDimension(R.dimen.sec_call_popup_elevation));
        mCallPopupInfo.setTranslationZ(getResources().getDimension(R.dimen.sec_call_popup_elevation));
        mDuringCallPopupButtons.setTranslationZ(getResources().getDimension(R.dimen.sec_call_popup_elevation));

        mAnswerAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mIsAnswerProcessing = false;

                mSecCallPopupService.updateViewLayout();
                final InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
                mRingingCallPopupButtons.setTranslationZ(0);
                mCallPopupInfo.setTranslationZ(0);
                mDuringCallPopupButtons.setTranslationZ(0);
                mRootView.setBackgroundResource(R.drawable.sec_call_popup_background);
                // Replays the current presenter state to the service, so rows and labels are
                // refreshed now that mIsAnswerProcessing is false.
                mSecCallPopupService.onStateChange(inCallState, inCallState,
                        CallList.getInstance());
            }
        });

        // The service resets the window layout before the slide starts, and the end listener calls
        // updateViewLayout afterwards.
        mSecCallPopupService.resetViewLayout();
        mAnswerAnimatorSet.start();
    }

    public void animateForHideBackground() {
        if (mGradientAnimationView == null) {
            log("animateForHideBackground: mGradientAnimationView is null", true);
            return;
        }
        // The gradient stays while any call is still displayable; only the last call's end hides
        // it.
        if (CallList.getInstance().hasLiveCallToDisplay()) {
            log("animateForHideBackground: hasLiveCallToDisplay", true);
            return;
        }
        mGradientAnimationView.animateForHide(getResources().getInteger(R.integer.background_hide_duration));
    }

    public void animateForShowBackground() {
        if (mGradientAnimationView == null) {
            log("animateForShowBackground: mGradientAnimationView is null", true);
            return;
        }
        mGradientAnimationView.animateForShow(
                getResources().getInteger(R.integer.change_background_color_animation_duration));
    }

    void clearAmViews() {
        // Undoes setAMView: the number row comes back, the memo status and recording views are
        // hidden, and the memo timer is stopped.
        if (mCallNumberAndLabel != null) {
            mCallNumberAndLabel.setVisibility(View.VISIBLE);
        }
        if (mAmStatusStub != null) {
            mAmStatusStub.setVisibility(View.GONE);
        }
        if (mAmRecordTime != null) {
            mAmRecordTime.stop();
        }
        if (mAmRecordingInfoStub != null) {
            mAmRecordingInfoStub.setVisibility(View.GONE);
        }
    }

    void clearViews() {
        // Tears down state tied to the current call: the timer and its tick listener, the reply
        // panel reference, the SIM label images, the gradient view and the animated image.
        if (mCallTime != null) {
            mCallTime.stop();
            mCallTime.setOnChronometerTickListener(null);
        }

        if (mRejectMsgContent != null) {
            mRejectMsgContent.setOnItemClickListener(null);
            mRejectMsgContent.setVisibility(View.GONE);
            mRejectMsgContent = null;
        }

        if (InCallUIFeature.hasFeature("feature_multisim")) {
            if (mSimIconLabel != null) {
                mSimIconLabel.setImageDrawable(null);
            }
            if (mSimIconLabelLarge != null) {
                mSimIconLabelLarge.setImageDrawable(null);
            }
        }

        // After this, every gradient method logs and returns, and both background queries report
        // false.
        if (mGradientAnimationView != null) {
            mGradientAnimationView.tearDown();
            mGradientAnimationView = null;
        }

        if (mAgifMgr != null) {
            // mAgifMgr is stopped and cleared but kept, so onSelectAgifContents can still compare
            // against its URI and file.
            mAgifMgr.stopAgifAnimate();
            mAgifMgr.clear();
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Every event from this view reports InCallActivity as its class name before normal
        // population.
        event.setClassName("com.android.incallui.InCallActivity");
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    public void changeFocusToCallPopupInfo() {
        Log.i("SecCallPopupContainer", "forceChangeFocusToPopupInfo()...");

        if (mCallPopupInfo != null) {
            // Focus needs focusable in both modes, otherwise requestFocus is refused in touch
            // mode.
            mCallPopupInfo.setFocusable(true);
            mCallPopupInfo.setFocusableInTouchMode(true);
            mCallPopupInfo.requestFocus();
        }
    }

    public void changeVoiceAssistantState() {
        Log.i("SecCallPopupContainer", "changeVoiceAssistantState()", true);
        // Marks the assistant usable, which nothing here undoes, then sends one window-state event
        // through sendAccessibilityEventUnchecked so it carries label, name and number text.
        // Nothing is sent while accessibility is off.
        mIsUsableVoiceAssistant = true;

        final AccessibilityEvent localAccessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        if (AccessibilityUtil.isEnabled(getContext())) {
            sendAccessibilityEventUnchecked(localAccessibilityEvent);
        }
    }

    public View getCallNumberAndLabel() {
        return mCallNumberAndLabel;
    }

    public CallPlusPopupUI getCallPlusPopupUI() {
        return mCallPlusPopupUI;
    }

    public JanskyPopupUI getJanskyPopupUI() {
        return mJanskyPopupUI;
    }

    public TextView getName() {
        return mName;
    }

    public LinearLayout getNameLayout() {
        return mNameLayout;
    }

    public TextView getPhoneNumber() {
        return mPhoneNumber;
    }

    public ImageView getPhoto() {
        return mPhoto;
    }

    public View getPhotoContainer() {
        return mPhotoContainer;
    }

    public RejectMsgContentPopup getRejectMsgContentPopup() {
        return mRejectMsgContent;
    }

    public SmartCallPopupUI getSmartCallPopupUI() {
        return mSmartCallPopupUI;
    }

    private void updateEriInfoText() {
        // Shown only with eri_info_label_enable, the view present, no ePDG icon and
        // isShowERI4Vowifi true; the text is the operator's long alpha name.
        if (!InCallUIFeature.hasFeature("eri_info_label_enable")) {
            return;
        }

        if (mEriInfoText == null) {
            return;
        }

        if (InCallUtils.isShowCallDetailsEpdgIcon()) {
            mEriInfoText.setVisibility(View.GONE);
        } else {
            if (InCallUIExtension.isShowERI4Vowifi()) {
                mEriInfoText.setVisibility(View.VISIBLE);
                mEriInfoText.setText(InCallUIExtension.getOperatorAlphaLong());
            } else {
                mEriInfoText.setVisibility(View.GONE);
            }
        }
    }

    private void updateGradientBackground(int state) {
        if (mGradientAnimationView == null) {
            Log.w("SecCallPopupContainer", "updateGradientBackground: mGradientAnimationView is null");
            return;
        }

        // Shown whenever a call is still displayable. The stream animation runs for incoming,
        // waiting, dialing, redialing and connecting, and stops for every other state.
        if (CallList.getInstance().hasLiveCallToDisplay()) {
            mGradientAnimationView.show();
        }

        switch(state) {
            case Call.State.INCOMING:
            case Call.State.CALL_WAITING:
            case Call.State.DIALING:
            case Call.State.REDIALING:
            case Call.State.CONNECTING:
                startGradientAnimation();
                break;
            default:
                stopGradientAnimation();
                break;
        }
    }

    private void updateHoldCallText() {
        final CallList callList = CallList.getInstance();
        if (callList != null) {
            final Call activeCall = callList.getActiveCall();
            // Hold text needs a background call, an active call and a displayed call that is not
            // INCOMING. A background call without an active one hides it, and with no displayed
            // call the visibility is left as it was.
            if (callList.getBgCallToDisplay(null) != null) {
                if (mHoldTextStub != null) {
                    // Formatted with a count of 1 for the second_screen_hold_text template.
                    String holdText = String.format(
                            mContext.getResources().getString(R.string.second_screen_hold_text), 1);
                    mHoldCallText.setText(holdText);
                    if (activeCall != null) {
                        final Call firstCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                                false);
                        if (firstCall != null) {
                            if (firstCall.getState() == Call.State.INCOMING) {
                                mHoldTextStub.setVisibility(View.GONE);
                            } else {
                                mHoldTextStub.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mHoldTextStub.setVisibility(View.GONE);
                    }
                }
            } else {
                if (mHoldTextStub != null) {
                    mHoldTextStub.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateIcon(final int callSessionType) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            // onStateChange passes the call's state as callSessionType. A capability of 0 hides
            // the HD/Wi-Fi icon, and any other value picks the icon through
            // InCallUtils.getIconName.
            int capability = InCallUtils.getIconType(call);
            if (mHdWifiIcon != null) {
                if (capability != 0) {
                    int iconId = InCallUtils.getIconName("", capability);
                    mHdWifiIcon.setImageResource(iconId);
                    mHdWifiIcon.setVisibility(View.VISIBLE);
                } else {
                    mHdWifiIcon.setVisibility(View.GONE);
                }
            }

            if (InCallUIFeature.hasFeature("spr_display_hd_icon") && mAttemptingTextSPR != null) {
                InCallUIExtensionManager.getInstance().updateHDVoiceCallText(getContext(), mAttemptingTextSPR, callSessionType);
            }
        }
    }

    private void updateRecordTime(boolean isPaused) {
        Log.d(this, "updateRecordTime isPaused=" + isPaused);
        PhoneVoiceRecorderManager manager = InCallPresenter.getInstance().getRecorderMgr();
        // With no recorder or no recording, the timer stops and hides and nothing else changes.
        if (manager == null || !manager.isRecording()) {
            if (mRecordTime != null) {
                mRecordTime.stop();
                mRecordTime.setVisibility(View.GONE);
            }
            return;
        }

        if (mRecordTime != null) {
            long recordTime = manager.getRecordTime();
            // Running: base = now − recorded time, so 42 000 ms recorded keeps counting from 42
            // seconds. Paused: the text is set from the whole seconds (42) and the timer stopped
            // so it doesn't advance.
            if (!isPaused) {
                Log.d(this, "start record time");
                long base = SystemClock.elapsedRealtime() - recordTime;
                mRecordTime.setBase(base);
                mRecordTime.start();
            } else {
                mRecordTime.setText(PhoneDateUtils.formatElapsedTime(recordTime / 1000));
                mRecordTime.stop();
            }
        }
    }

    private void updateRingingCallButtons() {
        // Undoes animateForAnswerCall: translation back to zero, buttons visible again and the
        // message container's ringing background restored.
        mRingingCallPopupButtons.setTranslationY(0);
        mAcceptRejectBtnContainer.setVisibility(View.VISIBLE);
        mRejectMsgBtn.setVisibility(View.VISIBLE);
        mRejectMsgBtnContainer.setBackgroundResource(R.drawable.sec_call_popup_reject_with_msg_background);
    }


    // Looks up the popup's views, wires up their listeners and applies feature-specific layouts.
    void init() {
        // Every later lookup and layout change hangs off the root call_popup view.
        mRootView = (RelativeLayout) findViewById(R.id.call_popup);

        // Contact display order is refreshed, so getNameForCall uses the current setting.
        mContactsPreferences = ContactsPreferencesFactory.newContactsPreferences(getContext());
        if (mContactsPreferences != null) {
            mContactsPreferences.refreshValue("android.contacts.DISPLAY_ORDER");
        }

        initVoiceAssistant();

        // Desktop mode pins the popup to the end edge instead of centering it; on non-tablets the
        // width comes from the service's default.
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
        // setUp must run before any gradient call; clearViews later tears it down.
        mGradientAnimationView.setUp();
        
        // One-shot listener: after the first layout the service hides the window, the gradient is
        // sized, the view is marked inflated and the show animation runs if needed. It removes
        // itself on the first callback.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ViewTreeObserver vto = getViewTreeObserver();

                if (vto != null && vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(this);
                }

                mSecCallPopupService.hideImmediately();
                updateGradientView();
                mSecCallPopupService.setIsViewInflated(true);
                mSecCallPopupService.animateForShowIfNecessary();
            }
        });

        // Helper UIs take this container and find their own views inside it.
        mCallPlusPopupUI = new CallPlusPopupUI(this);
        mSmartCallPopupUI = new SmartCallPopupUI(this);
        mTwoPhonePopupUI = new TwoPhonePopupUI(this);
        mJanskyPopupUI = new JanskyPopupUI(this);
        mJanskyPopupUI.updateJanskyinfo();
        
        mRingingCallPopupButtons = findViewById(R.id.ringing_call_popup_buttons);

        mDuringCallPopupButtons = findViewById(R.id.during_call_popup_buttons);
        // With popup_call_service_has_icon, the during, end and resume rows each switch to their
        // inflated icon variant. The fields point at the variant, and the plain row found first is
        // not touched again.
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            mDuringCallPopupButtonsStub = (ViewStub) findViewById(R.id.during_call_popup_buttons_usa_stub);
            mDuringCallPopupButtonsStub.inflate();

            mDuringCallPopupButtons = findViewById(R.id.during_call_popup_buttons_usa);
        }
        // All three rows start hidden; updateCallButtons decides which one to show.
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

        // Detached TextViews that only hold spoken text for accessibility events.
        mCallerNameForTalkBack = new TextView(getContext());
        mCallerNumberForTalkBack = new TextView(getContext());

        mHoldTextStub = (ViewStub) findViewById(R.id.hold_call_text_layout);
        if (mHoldTextStub != null) {
            // After inflate, ViewStub.setVisibility forwards to the inflated layout, which is why
            // this and the other stub fields keep being used to show and hide their parts.
            mHoldTextStub.inflate();
            mHoldTextStub.setVisibility(View.GONE);

            mHoldCallText = (TextView) findViewById(R.id.holdCallText);
        }

        mEriInfoText = (TextView) findViewById(R.id.eriInfoText);
        mAgifPhoto = (ImageView) findViewById(R.id.agifPhoto);
        mAgifPhotoContainer = findViewById(R.id.agifPhotoContainer);

        mAcceptRejectBtnContainer = findViewById(R.id.ringing_call_popup_accept_reject_button);
        // The icon variant replaces the plain accept/reject container, which is hidden.
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            mAcceptRejectBtnContainer.setVisibility(View.GONE);
            mAcceptRejectBtnContainerStub = (ViewStub) findViewById(R.id.ringing_call_popup_accept_reject_button_usa_stub);
            mAcceptRejectBtnContainerStub.inflate();

            mAcceptRejectBtnContainer = findViewById(R.id.ringing_call_popup_accept_reject_button_usa);
        }
        mAcceptRejectBtnContainer.setOnClickListener(mClickListener);

        // RTL layouts use the mirrored accept and reject buttons.
        if (InCallPresenter.isRtl()) {
            mAcceptBtn = (Button) mAcceptRejectBtnContainer.findViewById(R.id.popup_call_accept_rtl);
            mRejectBtn = (Button) mAcceptRejectBtnContainer.findViewById(R.id.popup_call_reject_rtl);
        } else {
            mAcceptBtn = (Button) mAcceptRejectBtnContainer.findViewById(R.id.popup_call_accept);
            mRejectBtn = (Button) mAcceptRejectBtnContainer.findViewById(R.id.popup_call_reject);
        }

        // An incoming RTT call gets the RTT accept icon, on the end side in RTL and on the start
        // side otherwise.
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Call incomingCall = CallList.getInstance().getIncomingCall();
            if (incomingCall != null) {
                boolean isRTTCall = RTTUtil.isRTTCall(incomingCall);
                if (isRTTCall) {
                    Log.d("SecCallPopupContainer", "popup image change");
                    if (InCallPresenter.isRtl()) {
                        mAcceptBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.voicecall_popup_accept_rtt, 0);
                    } else {
                        mAcceptBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.voicecall_popup_accept_rtt, 0, 0, 0);
                    }
                }
            }
        }

        if (mAcceptBtn != null) {
            mAcceptBtn.setOnClickListener(mClickListener);
            mAcceptBtn.setVisibility(View.VISIBLE);
        }

        if (mRejectBtn != null) {
            mRejectBtn.setOnClickListener(mClickListener);
            mRejectBtn.setVisibility(View.VISIBLE);
        }

        // Desktop mode widens the side padding of both buttons.
        if (DesktopModeManager.isDesktopMode()) {
            int padding = (int)(getResources().getDimension(R.dimen.sec_incoming_call_popup_buttons_padding_in_dex));
            mAcceptBtn.setPadding(padding, mAcceptBtn.getPaddingTop(), padding, mAcceptBtn.getPaddingBottom());
            mRejectBtn.setPadding(padding, mRejectBtn.getPaddingTop(), padding, mRejectBtn.getPaddingBottom());
        }

        mRejectMsgBtnContainer = findViewById(R.id.reject_with_message_button_container);
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            // The reject-with-message container sits below the icon variant of the accept/reject
            // row.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRejectMsgBtnContainer.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.ringing_call_popup_accept_reject_button_usa);
            mRejectMsgBtnContainer.setLayoutParams(params);
        }
        mRejectMsgBtnContainer.setOnClickListener(mClickListener);

        mRejectMsgBtn = (Button) findViewById(R.id.reject_with_message_button);
        mRejectMsgBtn.setOnClickListener(mClickListener);

        // TalkBack users hear send_msg plus the _open description on the container.
        if (PhoneModeUtils.isTalkBackEnabled(mContext)) {
            GraphicResourceUtils.setDescriptionToView(mRejectMsgBtnContainer, new int[]{R.string.send_msg, R.string.sec_popup_reject_call_with_msg_content_description_open});
        }
        ReflectUtil.invoke(mRejectMsgBtn, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 0);

        // The accept/reject row is fixed to one button height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAcceptRejectBtnContainer.getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.sec_call_popup_button_height);
        mAcceptRejectBtnContainer.setLayoutParams(params);

        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {

            mSpeakerLayout = (RelativeLayout) mDuringCallPopupButtons.findViewById(R.id.popup_call_speaker_layout);
            mMuteLayout = (RelativeLayout) mDuringCallPopupButtons.findViewById(R.id.popup_call_mute_layout);
            mEndLayout = (RelativeLayout) mDuringCallPopupButtons.findViewById(R.id.popup_call_end_layout);

            mResumeLayout = (RelativeLayout) mResumeCallPopupButtons.findViewById(R.id.popup_call_resume_layout);
            mResumeEndLayout = (RelativeLayout) mResumeCallPopupButtons.findViewById(R.id.popup_call_resume_end_layout);

            mVoiceCallLayout = (RelativeLayout) mEndCallPopupButtons.findViewById(R.id.popup_call_voice_call_layout);
            mVideoCallLayout = (RelativeLayout) mEndCallPopupButtons.findViewById(R.id.popup_call_video_call_layout);
            mMessageLayout = (RelativeLayout) mEndCallPopupButtons.findViewById(R.id.popup_call_message_layout);

            // When the button background setting is on, each icon layout that exists gets the
            // action button background.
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
            // Speaker taps play no click sound, and receiver-less tablets hide the speaker
            // entirely.
            mSpeakerBtn.setSoundEffectsEnabled(false);
            if (InCallUIFeature.hasFeature("tablet_device") && InCallUIFeature.hasFeature("no_receiver_in_call")) {
                mSpeakerBtn.setVisibility(View.GONE);
                if (mSpeakerLayout != null) {
                    mSpeakerLayout.setVisibility(View.GONE);
                }
            }
            // With the desktop station connected, every check change is re-synced from the real
            // audio route through updateAudioButtons.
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
        ReflectUtil.invoke(mEndCallBtn, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 0);

        mResumeEndCallBtn = (Button) mResumeCallPopupButtons.findViewById(R.id.popup_call_resume_end);
        mResumeEndCallBtn.setOnClickListener(mClickListener);
        GraphicResourceUtils.setDescriptionToView(mResumeEndCallBtn, new int[]{R.string.secOnscreenEndCallText});
        ReflectUtil.invoke(mResumeEndCallBtn, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 0);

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

        // Panel item taps and answer memo taps come back to this class, and the panel starts
        // hidden.
        mRejectMsgContent = (RejectMsgContentPopup) findViewById(R.id.reject_call_with_message_content);
        if (mRejectMsgContent != null) {
            mRejectMsgContent.setOnItemClickListener(this);
            mRejectMsgContent.setVisibility(View.GONE);
            mRejectMsgContent.setOnAnswerMemoClickListener(this);
        }

        // Without video call support the video button and layout are hidden, and the icon row is
        // rearranged for two buttons.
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

        // The city line is looked up only for these configurations; elsewhere mCityId stays null
        // and setCityInfo does nothing.
        if ((InCallUIFeature.hasFeature("ecid_enable") && (
                InCallUIFeature.hasFeature("feature_vzw") ||
                InCallUIFeature.hasFeature("feature_spr") ||
                InCallUIFeature.hasFeature("feature_att"))) ||
                InCallUIFeature.hasFeature("callprotect_enable") ||
                (!InCallUIFeature.hasFeature("geo_description_disable") && InCallUIFeature.hasFeature("feature_spr"))) {
            mCityId = (TextView) findViewById(R.id.popup_cityid);
            setCityInfo(mCityInformation);
        }

        // The locator line is inflated only when both the feature and its setting are on.
        if (InCallUIFeature.hasFeature("phone_number_locator") && InCallUISystemDB.isPhoneNumberLocatorOn()) {
            mPhoneNumberLocatorStub = (ViewStub) findViewById(R.id.phoneNumberLocator_stub);
            if (mPhoneNumberLocatorStub != null) {
                mPhoneNumberLocatorStub.inflate();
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

        // A displayed call with an empty number gets its contact search, button rows and reply
        // list started during init instead of waiting for a state update.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null && TextUtils.isEmpty(call.getNumber())) {
            Log.i("SecCallPopupContainer", "private number case", true);
            mSecCallPopupService.startContactInfoSearch(call);
            updateCallButtons(InCallPresenter.getInstance().getInCallState());
            updateRejectMsgContent(call);
        }

        // With Bluetooth as the audio route, the accept button shows a Bluetooth icon; the Wi-Fi
        // check below runs later and wins when both apply.
        if (AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_BLUETOOTH) {
            mAcceptBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.voicecall_popup_bluetooth, 0, 0, 0);
        }
        if (InCallUIFeature.hasFeature("show_vowifi_incomingcall_button") && CallTypeUtils.isEpdgCall()) {
            if (mAcceptBtn != null) {
                mAcceptBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.delta_play_popup_ic_wifi, 0, 0, 0);
            }
        }
        // Recorder state is refreshed so the record info matches an ongoing recording.
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager pvrm = PhoneVoiceRecorderManager.getInstance();
            if (pvrm != null)
            pvrm.updateRecorderState();
        }
    }

    public boolean isBackgroundReadyToShow() {
        // Both background queries report false once clearViews has removed the gradient.
        if (mGradientAnimationView != null) {
            return mGradientAnimationView.isBackgroundColorSet();
        }

        return false;
    }

    public boolean isBackgroundShowing() {
        if (mGradientAnimationView != null) {
            return mGradientAnimationView.isGradientShowing();
        }
        return false;
    }

    boolean isShowingRejectMsgContent() {
        // Visible counts as open, which includes a closing slide until its end listener hides the
        // panel.
        return mRejectMsgContent != null && mRejectMsgContent.getVisibility() == View.VISIBLE;
    }

    public void onSelectAgifContents (Uri agifUri, File file) {
        if (mAgifPhoto == null || mAgifPhotoContainer == null) {
            return;
        }

        // The dummy URI is swapped for its small variant before any comparison.
        if (agifUri != null && AgifConstant.AGIF_DUMMY_URI.equals(agifUri)) {
            agifUri = AgifConstant.AGIF_DUMMY_SMALL_URI;
        }
        Log.i(this, "onSelectAgifContents...", true);
        if (mAgifMgr != null) {
            // With the container already showing, the photo is hidden, and the same URI without a
            // file, or the same file, keeps the running animation. Anything else stops the old
            // manager and hides the container.
            if (mAgifPhotoContainer.getVisibility() == View.VISIBLE) {
                setPhotoContainerVisibility(false);
                if (mAgifMgr.getUri() != null && mAgifMgr.getUri().equals(agifUri) && mAgifMgr.getFile() == null) {
                    Log.d(this, "onSelectAgifContents - same uri is already exist ");
                    return;
                }
                if (mAgifMgr.getFile() != null && mAgifMgr.getFile().equals(file)) {
                    Log.d(this, "onSelectAgifContents - same file is already exist ", true);
                    return;
                }
            }
            mAgifMgr.stopAgifAnimate();
            mAgifMgr = null;
            mAgifPhotoContainer.setVisibility(View.GONE);
        }

        // A file takes precedence over the URI as the movie source.
        if (file != null) {
            mMovie = GifDrawable.getMovie(getContext(), file);
        } else {
            mMovie = GifDrawable.getMovie(getContext(), agifUri);
        }
        mAgifMgr = new AgifImageManager(mAgifPhoto, mAgifPhotoContainer, getContext(),
                                        agifUri, file);
        mAgifMgr.setImagePath(mMovie);
        // Outline 3 for the animated image, compared with 0 for the GIF photo.
        GifUtil.setOutline(mAgifPhoto, 3);
        mAgifMgr.setAGifBackground(getContext(), mAgifPhotoContainer);
        mAgifMgr.startAgifAnimate();
        // updateAgifContainer(true) shows and animates the container when stickers are enabled
        // outside desktop mode, and falls back to the photo otherwise.
        updateAgifContainer(true);
    }

     void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList, Call call) {
        // Needs a non-null call. Refreshes audio, label, end animation, replies, hold text, icon,
        // colors, ERI, gradient and helper UIs in that order, before the timeout and auto-answer
        // handling below.
        updateAudioButtons();

        updateCallStateLabel(newState, call);
        animateForEndCall(call.getState());
        updateRejectMsgContent(call);
        updateHoldCallText();
        updateIcon(call.getState());
        updateTextColor(call.getState());
        updateEriInfoText();
        updateGradientBackground(call.getState());
        mJanskyPopupUI.updateJanskyIcon();
        mTwoPhonePopupUI.onStateChange(oldState, newState, callList, call);

        // Guarded by hasMessages so repeated state updates for this call don't queue a second
        // delayed disconnect timeout or push the pending one back. The delay is whatever CallList
        // reports for this call.
        if (call.getState() == Call.State.DISCONNECTED) {
            if (!getServicePopupHandler().hasMessages(SecCallPopupService.EVENT_DISCONNECTED_TIMEOUT)) {
                int delay = CallList.getInstance().getDelayForDisconnect(call);
                log("onStateChange - delay : " + delay, true);
                getServicePopupHandler().sendEmptyMessageDelayed(SecCallPopupService.EVENT_DISCONNECTED_TIMEOUT, delay);
            }
        }

        // Hides right away only when no delayed disconnect timeout is pending, so a scheduled
        // delayed path isn't cut short here.
        if (call.getState() == Call.State.IDLE
                && !getServicePopupHandler().hasMessages(SecCallPopupService.EVENT_DISCONNECTED_TIMEOUT)) {
            mSecCallPopupService.animateForHide();
        }

        // The locator text and visibility are refreshed only while its setting is on.
        if (InCallUIFeature.hasFeature("phone_number_locator")) {
            if (InCallUISystemDB.isPhoneNumberLocatorOn()) {
                setPrimaryPhoneNumberLocator(call.getPhoneNumberLocator());
                managePhoneNumberLocator(call.getState());
            }
        }

        if (InCallUtils.displayCtcSubscriberName()) {
            manageCardName(call.getState());
        }

        // The SIM label uses the displayed call's phone id, which may belong to a different call
        // than the one passed in.
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            int phoneId = InCallUtilsMultiSIM.getPhoneId(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
            setCallPopupSimIconLabel(phoneId);
        }

        // Auto pickup acts only on INCOMING with the pickup state reading 1. Numbers are
        // normalized on both sides and matched with PhoneNumberUtils.compare, and the first match
        // wins.
        if (call.getState() == Call.State.INCOMING &&
                KnoxCustomManagerWrapper.getAutoCallPickupState(getContext()) == 1) {
            log("KnoxCustom: incoming call number: " + call.getNumber());
            List<String> list = KnoxCustomManagerWrapper.getAutoCallNumberList(getContext());
            if (list != null) {
                String acceptedNumber = null;
                String incomingNumber = PhoneNumberUtils.normalizeNumber(call.getNumber());
                for (String number : list) {
                    if (PhoneNumberUtils.compare(PhoneNumberUtils.normalizeNumber(number),
                                incomingNumber)){
                        acceptedNumber = number;
                        break;
                    }
                }

                if (acceptedNumber != null) {
                    log("KnoxCustom: matched in auto call number list");
                    int delay = KnoxCustomManagerWrapper.getAutoCallNumberDelay(getContext(),
                                    acceptedNumber);
                    int answerMode = KnoxCustomManagerWrapper.getAutoCallNumberAnswerMode(
                                        getContext(), acceptedNumber);
                    // A value of -1 for either delay or answer mode means no auto answer. Mode 1
                    // routes to speaker, and any other mode to wired or earpiece.
                    if (delay != -1 && answerMode != -1) {
                        int audioRoute;
                        if (answerMode == 1) {
                            audioRoute = CallAudioState.ROUTE_SPEAKER;
                        } else {
                            audioRoute = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
                        }
                        log("KnoxCustom: auto answering with speaker " +
                                ((audioRoute == CallAudioState.ROUTE_SPEAKER) ? "on" : "off"));
                        // A positive delay starts a countdown in seconds; any delay of zero or
                        // below, other than -1, answers at once. Each INCOMING update restarts the
                        // countdown, since the start method cancels the previous timer.
                        if (delay > 0) {
                            log("KnoxCustom: auto answering call in " + delay + " sec");
                            knoxCustomStartAutoAnswerTimer(delay, audioRoute);
                        } else {
                            log("KnoxCustom: auto answering call immediately");
                            mSecCallPopupService.onAnswerWithWaitingCheck();

                            TelecomAdapter.getInstance().setAudioRoute(audioRoute);
                        }
                    } else {
                        log("KnoxCustom: can't auto answer, delay = " + delay
                                + " answerMode = " + answerMode);
                    }
                }
            }
        }

        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            if (call.getState() == Call.State.INCOMING) {
                // An incoming call hides the recording info.
                manageRecordInfo(false, false);
            }
        }

        // Text size and elevation run last, after the name and panel state above are settled.
        updateTextSize();
        setRootViewElevationForRejectMsg();
    }

    public void knoxCustomStopAutoAnswerTimer() {
        // With no timer this does nothing; cancel keeps onFinish from answering.
        if (mKnoxCustomAutoAnswerTimer != null) {
            mKnoxCustomAutoAnswerTimer.cancel();
            mKnoxCustomAutoAnswerTimer = null;
        }
    }

    void manageCardName(int callState) {
        if (mCardSubscriber != null) {
            // The subscriber name shows only while ringing, waiting or dialing and is refreshed
            // each time; other states hide it.
            if (Call.State.INCOMING == callState
                    || Call.State.CALL_WAITING == callState
                    || Call.State.isDialing(callState)) {
                setCardName();
                mCardSubscriber.setVisibility(View.VISIBLE);
            } else {
                mCardSubscriber.setVisibility(View.GONE);
            }
        }
    }

    void managePhoneNumberLocator(int callState) {
        Log.v(this, "managePhoneNumberLocator, state: " + callState);
        if (mPhoneNumberLocatorStub != null) {
            // The locator follows the same states as the subscriber name.
            if(Call.State.INCOMING == callState || Call.State.CALL_WAITING == callState
                    || Call.State.isDialing(callState)) {
                mPhoneNumberLocatorStub.setVisibility(View.VISIBLE);
            } else {
                mPhoneNumberLocatorStub.setVisibility(View.GONE);
            }
        }
    }

    public void manageRecordInfo(boolean isCallConnected, boolean isVoiceRecordingIconOn) {
        PhoneVoiceRecorderManager manager = PhoneVoiceRecorderManager.getInstance();
        if (manager == null) {
            return;
        }

        // Shown only for a connected call with an active recording; otherwise the info is hidden
        // and the timer reset to zero.
        if (isCallConnected && manager.isRecording()) {
            inflateRecordInfo();
            // isVoiceRecordingIconOn doubles as the paused flag: on shows the pause image with no
            // background, off shows the record background with no image.
            updateRecordTime(isVoiceRecordingIconOn);
            if (mRecordInfoStub != null) {
                mRecordInfoStub.setVisibility(View.VISIBLE);

                if (mRecordIcon != null) {
                    mRecordIcon.setBackground(isVoiceRecordingIconOn ? null : getResources().getDrawable(R.drawable.sec_record_noti_icon, null));
                    mRecordIcon.setImageDrawable(isVoiceRecordingIconOn ? getResources()
                            .getDrawable(R.drawable.voicecall_recording_ic_pause, null) : null);
                }
            }
        } else {
            if (mRecordInfoStub != null) {
                mRecordInfoStub.setVisibility(View.GONE);
            }

            if (mRecordTime != null) {
                mRecordTime.stop();
                mRecordTime.setBase(SystemClock.elapsedRealtime());
            }
        }
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        if (chronometer != null) {
            // Refreshes the spoken call time on each tick from the time elapsed since the base.
            long timeElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
            setTTS(timeElapsed);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forgets stub references so the next inflate or lookup searches again; the views already
        // found stay cached.
        mVideoCallBtnStub = null;
        mPhoneNumberLocatorStub = null;
        mSimIconLabelStub = null;
        mSimIconLabelLargeStub = null;
        mCardSubscriberStub = null;
        mCallMessageStub = null;
        mRecordInfoStub = null;
        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            mAmStatusStub = null;
            mAmRecordingInfoStub = null;
        }
    }

    void onEcidUpdate(Call call) {
        // Needs ecid_enable and a contact entry on the service. feature_att or feature_usc rebuild
        // the whole display from the updated entry, while feature_vzw or feature_spr update only
        // the city line and gradient. The notification is refreshed in every case past the first
        // check.
        if (!InCallUIFeature.hasFeature("ecid_enable") ||
                        mSecCallPopupService.mContactInfo == null) {
            return;
        }

        if (InCallUIFeature.hasFeature("feature_att") || InCallUIFeature.hasFeature("feature_usc")) {
            EcidClient.updateContactInfo(call, mSecCallPopupService.mContactInfo);
            mCityInformation = mSecCallPopupService.mContactInfo.location;
            updatePrimaryDisplayInfo(call, mSecCallPopupService.mContactInfo);
        } else if (InCallUIFeature.hasFeature("feature_vzw") ||
                        InCallUIFeature.hasFeature("feature_spr")) {
            EcidClient.updateContactInfo(call, mSecCallPopupService.mContactInfo);
            mCityInformation = EcidClient.getCityId(call);

            setCityInfo(mCityInformation);

            updateGradientView(null);
        }

        InCallPresenter.getInstance().updateNotification();
    }

    @Override
    public void rejectCallWithMessage(String message) {
        // The displayed call and a second call other than it; the second decides whether the popup
        // stays up.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                false);
        Call waitingCall = InCallUtils.getCallToDisplay(CallList.getInstance(), call,
                true);

        Log.d("SecCallPopupContainer", "rejectCallWithMessage secondCall = " + waitingCall, true);

        if (call != null) {
            // Smart calls at state 2 or above and spam calls pass false as rejectCall's second
            // argument, and every other call passes true; the message is passed as given.
            if (InCallUIFeature.hasFeature("support_smart_call") &&
                    (SmartCallUtil.getSmartCallState() >= 2)) {
                TelecomAdapter.getInstance().rejectCall(call.getId(),
                        false, message);
            } else if (InCallUIFeature.hasFeature("support_spam_call") &&
                    SpamCallUtils.getIsSpam(getContext())) {
                TelecomAdapter.getInstance().rejectCall(call.getId(),
                        false, message);
            } else {
                TelecomAdapter.getInstance().rejectCall(call.getId(),
                        true, message);
            }
        }

        // The popup hides only when no other call remains.
        if (waitingCall == null) {
            mSecCallPopupService.animateForHide();
        }

        // With ECID on feature_att and no active call, all ECID call data is cleared.
        if (InCallUIFeature.hasFeature("ecid_enable") && InCallUIFeature.hasFeature("feature_att")) {
            CallList callList = CallList.getInstance();
            if (callList.getActiveCall() == null) {
                EcidClient.clearAllCalls();
            }
        }

        // A null message means the custom compose path, which is logged separately from a chosen
        // preset.
        if (message == null) {
            VoiceCallAppLogging.popupIncomingCall_sendCustomMessage();
        } else {
            VoiceCallAppLogging.popupIncomingCall_sendMessage(message);
        }

        // The reminder activity opens only when isCheckAddReminder allows it, with a source tag
        // that tells compose from preset.
        if (isCheckAddReminder()) {
            if (message == null) {
                InCallUtils.startActivitySendToReminder(getContext(), "rejected_compose_message");
            } else {
                InCallUtils.startActivitySendToReminder(getContext(), "rejected_popup");
            }
        }
    }

    @Override
    public void rejectWithAnswerMemo() {
        Log.d(this, "rejectWithAnswerMemo - popup!", true);
        // Switches the memo controller into answering mode, then flips the reply panel's state.
        InCallPresenter.getInstance().getAnswerMemoController().answeringMode();
        toggleRejectMsgContent();
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        Log.i("SecCallPopupContainer", "sendAccessibilityEventUnchecked()", true);
        // Label, name and number text are added before the event is sent, and only while the
        // assistant is usable.
        if (mIsUsableVoiceAssistant) {
            Log.i("SecCallPopupContainer", "sendAccessibilityEventUnchecked() - mIsUsableVoiceAssistant", true);
            dispatchPopulateAccessibilityEvent(event, mCallStateLabel);
            dispatchPopulateAccessibilityEvent(event, mCallerNameForTalkBack);
            dispatchPopulateAccessibilityEvent(event, mCallerNumberForTalkBack);
        }
        super.sendAccessibilityEventUnchecked(event);
    }

    public void setAMView(boolean isRecording) {
        Log.d(this, "setAMView isRecording " + isRecording);
        // Hides the number row for the memo status; the status stub is inflated only on first use.
        if (mCallNumberAndLabel != null) {
            mCallNumberAndLabel.setVisibility(View.GONE);
        }

        if (mAmStatusStub == null) {
            mAmStatusStub = (ViewStub) findViewById(R.id.answer_memo_view);
            if (mAmStatusStub != null) {
                mAmStatusStub.inflate();
            }
        }
        mAmStatusImage = (ImageView) findViewById(R.id.am_status_imageview);
        mAmStatusText = (TextView) findViewById(R.id.am_status_textview);
        mAmStatusImage = (ImageView) findViewById(R.id.am_status_imageview);
        mAmStatusText = (TextView) findViewById(R.id.am_status_textview);

        if (isRecording) {
            if (mAmStatusImage != null) {
                mAmStatusImage.setImageResource(R.drawable.answering_msg_popup_ic_rec);
            }
            if (mAmStatusText != null) {
                mAmStatusText.setText(mContext.getString(R.string.answering_memo_Recording_text));
                mAmStatusText.setAlpha(0.8f);
            }

            // Recording reuses the record_info_stub layout, shrinks its text to 14 sp and starts
            // the memo timer from the recorder's elapsed time.
            mAmRecordingInfoStub = (ViewStub) findViewById(R.id.record_info_stub);
            if (mAmRecordingInfoStub != null) {
                mAmRecordingInfoStub.inflate();
            }
            mAmRecordText = (TextView) findViewById(R.id.recordText);
            mAmRecordTime = (Chronometer) findViewById(R.id.recordTime);
            if (mAmRecordText != null) {
                mAmRecordText.setTextSize(14.0f);
            }
            if (mAmRecordTime != null) {
                mAmRecordTime.setTextSize(14.0f);
            }
            updateAnswerMemoRecordTime();
        } else {
            if (mAmStatusImage != null) {
                mAmStatusImage.setImageResource(R.drawable.answering_msg_popup_ic_playing);
            }
            if (mAmStatusText != null) {
                mAmStatusText.setText(mContext.getString(R.string.answering_memo_Playing_text));
                mAmStatusText.setAlpha(0.8f);
            }
        }
    }

    public void setCallPopupSimIconLabel(int phoneId) {
        // Needs a non-negative phone id, a multi-SIM state, and all three views.
        if(phoneId >= 0 && MultiSimManager.getInstance().isMultiSimState()){
            if (mSimIconLabelLarge == null || mSimIconLabel == null || mPhoneNumber == null) {
                return;
            }
            // feature_chn/hktw: the large SIM icon when the number is hidden and no video sub icon
            // shows, the small icon next to the number when it is visible and no voice sub icon
            // shows. If neither case matches, both icons stay as they are.
            if (InCallUIFeature.hasFeature("feature_chn") || InCallUIFeature.hasFeature("feature_hktw")) {
                if (mPhoneNumber.getVisibility() != View.VISIBLE &&
                        (mSubIconLabelStub == null || mSubIconLabelStub.getVisibility() != View.VISIBLE)) {
                    mSimIconLabelLarge.setImageResource(InCallUtilsMultiSIM.getSimImage(phoneId, 2));
                    mSimIconLabelLarge.setVisibility(View.VISIBLE);
                    mSimIconLabel.setVisibility(View.GONE);
                } else if (mPhoneNumber.getVisibility() == View.VISIBLE &&
                        (mSubIconLabel == null || mSubIconLabel.getVisibility() != View.VISIBLE)) {
                    mSimIconLabel.setImageResource(InCallUtilsMultiSIM.getSimImage(phoneId, 2));
                    mSimIconLabelLarge.setVisibility(View.GONE);
                    if (mCallNumberAndLabel != null) {
                        mCallNumberAndLabel.setVisibility(View.VISIBLE);
                    }
                    mSimIconLabel.setVisibility(View.VISIBLE);
                }
            } else {
                // Other builds always show the small SIM icon and hide the large one.
                mSimIconLabel.setImageResource(InCallUtilsMultiSIM.getSimImage(phoneId, 2));
                if (mSimIconLabelLargeStub != null) {
                    mSimIconLabelLargeStub.setVisibility(View.GONE);
                }
                mSimIconLabelLarge.setVisibility(View.GONE);
                mSimIconLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCallPopupSubIconLabel(boolean visible, int subId, Call call) {
        // phoneId stays 0 unless feature_multisim_display_sim_icon is on. A positive subId shows
        // the sub-number icon, and zero or below removes it.
        int phoneId = 0;
        if (InCallUIFeature.hasFeature("feature_multisim_display_sim_icon")) {
            phoneId = InCallUtilsMultiSIM.getPhoneId(call);
        }
        if (subId > 0) {
            setPrimarySubImage(visible, phoneId, subId);
        } else {
            removeSubImage();
        }
    }

    public void setPrimaryGifImage(ContactInfoCache.ContactCacheEntry contactInfo) {
        // Order: the hidden-photo case, then the GIF, then the gradient refresh, then the animated
        // image branch, which returns early. Only otherwise is the photo container shown and the
        // photo text hidden.
        if (contactInfo != null) {
            Log.i(this, "setPrimaryGifImage", true);
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                    false);
            if (call == null) {
                return;
            }

            if (isNeedHideImageForSugudenConcept(call)) {
                updateGradientView();
                setPhotoContainerVisibility(false, contactInfo);
                return;
            }

            setGifDrawableToImageView(mPhoto, contactInfo.gifPhoto);
            // A failure while refreshing the gradient is logged, so the photo setup still
            // completes.
            try {
                updateGradientView();
            } catch (Exception e) {
                Log.i(this, "setPrimaryGifImage - exception during updateGradientView : " + e, true);
            }
            if (InCallUIFeature.hasFeature("agif_call_service")) {
                if (call.getAgifUri() != null && call.getState() != Call.State.DISCONNECTED &&
                        call.getState() != Call.State.DISCONNECTING &&
                        !DesktopModeManager.isDesktopMode()) {
                    if (mAgifPhoto != null && mAgifPhotoContainer != null) {
                        setPhotoContainerVisibility(false);

                        onSelectAgifContents(call.getAgifUri(), call.getAgifImageFile());

                        updateGradientView(mAgifPhoto.getDrawable());
                    }

                    return;
                }
                if (mAgifPhotoContainer != null) {
                    mAgifPhotoContainer.setVisibility(View.GONE);
                }
            }
            setPhotoContainerVisibility(true, contactInfo);

            if (mPrimaryPhotoText != null) {
                mPrimaryPhotoText.setVisibility(View.GONE);
            }
        }
    }

    public void setPrimaryImage(Drawable drawable) {
        if (mPhoto != null) {
            // The photo size dimension is passed as the circle's radius argument.
            int radius =(int) getResources().getDimension(R.dimen.sec_call_popup_photo_size);

            Drawable circledDrawable = GraphicResourceUtils.getCircledDrawable(drawable,radius);

            setDrawableToImageView(mPhoto, circledDrawable);

        }
    }

    public void setSecCallPopupService(SecCallPopupService secCallPopupService) {
        // The service becomes mContext for later resource and string lookups, and init runs right
        // away, so every later method depends on this call. Each call runs init again.
        this.mSecCallPopupService = secCallPopupService;
        this.mContext = this.mSecCallPopupService;
        init();
    }

    public void showRejectMsgContent(boolean isShow) {
        // Toggles only when the current visibility differs from isShow, so repeated requests for
        // the same state do nothing.
        mIsRejectMsgContentShowing = isShowingRejectMsgContent();
        Log.d("SecCallPopupContainer", "showRejectMsgContent " + mIsRejectMsgContentShowing + " -> " + isShow, true);
        if (mIsRejectMsgContentShowing != isShow) {
            toggleRejectMsgContent();
        }
    }

    public void startGradientAnimation() {
        if (mGradientAnimationView == null) {
            Log.w("SecCallPopupContainer", "animateForStream: mGradientAnimationView is null");
            return;
        }
        // Start and stop each check the running state, so repeated calls neither restart nor
        // double-stop the stream.
        if (mGradientAnimationView.isStreamAnimationRunning() == false) {
            mGradientAnimationView.animateForStream();
        }
    }

    public void stopGradientAnimation() {
        if (mGradientAnimationView == null) {
            Log.w("SecCallPopupContainer", "stopStreamAnimation: mGradientAnimationView is null");
            return;
        }
        if (mGradientAnimationView.isStreamAnimationRunning()) {
            mGradientAnimationView.stopStreamAnimation();
        }
    }

    void toggleRejectMsgContent() {
        // The button stays disabled until the animation has been started, so a second tap can't
        // queue another toggle.
        mRejectMsgBtn.setEnabled(false);
        mIsRejectMsgContentShowing = isShowingRejectMsgContent();
        if (mIsRejectMsgContentShowing) {
            VoiceCallAppLogging.popupIncomingCall_CloseSendMessageByTab();
        } else {
            VoiceCallAppLogging.popupIncomingCall_SendMessageByTab();
        }
        // First toggle: the panel is made visible and the animation waits for the next global
        // layout, so its height is measured. Later toggles animate at once.
        if (mRejectMsgAnimatorSet == null) {
            mRejectMsgContent.setVisibility(VISIBLE);
            mRejectMsgContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewTreeObserver observer = getViewTreeObserver();
                            if (observer != null && observer.isAlive()) {
                                observer.removeOnGlobalLayoutListener(this);
                            }
                            // Opening in portrait with agif_reject_service first lifts the root by
                            // the navigation bar height.
                            if (InCallUIFeature.hasFeature("agif_reject_service") && getResources()
                                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                                    && !mIsRejectMsgContentShowing) {
                                addBottomMarginAsNaviBar();
                            }
                            animateForToggleRejectMsg(!mIsRejectMsgContentShowing);
                            mRejectMsgBtn.setEnabled(true);
                        }
                    });
        } else {
            if (InCallUIFeature.hasFeature("agif_reject_service") && getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT && !mIsRejectMsgContentShowing) {
                addBottomMarginAsNaviBar();
            }
            animateForToggleRejectMsg(!mIsRejectMsgContentShowing);
            mRejectMsgBtn.setEnabled(true);
        }
    }

    public void updateAgifContainer(boolean needToGone) {
        // needToGone true shows and animates the container when stickers are enabled outside
        // desktop mode, hiding the photo. Otherwise the container is hidden and the photo set
        // again from the cache.
        if (mAgifPhoto == null || mAgifPhotoContainer == null) {
            return;
        }
        Log.d(this, "updateAgifContainer needToGone : " + needToGone, true);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }
        ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(getContext()).getInfo(
                call.getId());
        if (contactCache == null) {
            return;
        }
        if (needToGone && (!DesktopModeManager.isDesktopMode()) && InCallUISystemDB.isShowCallStickersEnabled()) {
            mAgifPhotoContainer.setVisibility(VISIBLE);
            animateAgifPhoto();
            setPhotoContainerVisibility(false);
        } else {
            mAgifPhotoContainer.setVisibility(GONE);
            if (contactCache.gifPhoto != null) {
                setPrimaryGifImage(contactCache);
            } else {
                setPrimaryImage(contactCache);
            }
        }
    }

    void stopCallEndTimeBlink() {
        Log.d(this, "stopCallEndTimeBlink");
        // Shows the held disconnect text, cancels the blink timeout and any running pass, then
        // forgets the held text.
        if (mCallStateLabel != null && !TextUtils.isEmpty(mLatestCallStateLabel)) {
            mCallStateLabel.setText(mLatestCallStateLabel);
        }
        removeMessageForBlinkTime();
        mLatestCallStateLabel = null;
    }

    public void setPrimaryImage(ContactInfoCache.ContactCacheEntry entry) {
        // Returns without change when the entry, the photo views or the displayed call are
        // missing.
        if (entry == null || mPhoto == null || mPrimaryPhotoText == null) {
            return;
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }
        CoreAppsContact coreAppsContact = CoreAppsContactManager
                .getInstance().getCoreAppsContact(call.getNumber());
        // ECID configurations refresh the entry from EcidClient before the photo is picked.
        if ((InCallUIFeature.hasFeature("ecid_enable")) &&
                (InCallUIFeature.hasFeature("feature_vzw") || InCallUIFeature.hasFeature("feature_spr") ||
                        InCallUIFeature.hasFeature("feature_att"))) {
            EcidClient.updateContactInfo(call, entry);
        }
        Drawable photo = entry.photo;
        // The photo text is cleared and hidden before any branch.
        mPrimaryPhotoText.setText(null);
        mPrimaryPhotoText.setVisibility(GONE);
        int photoSize = (int) getResources().getDimension(R.dimen.sec_call_popup_photo_size);
        // Source order: hidden-photo case, animated image, conference group image, personal photo,
        // core apps contact image, then none, which hides the container. The gradient is colored
        // from the chosen image or falls back to defaults.
        if (isNeedHideImageForSugudenConcept(call)) {
            updateGradientView();
            setPhotoContainerVisibility(false, entry);
            return;
        }

        if (InCallUIFeature.hasFeature("agif_call_service")) {
            if (call.getAgifUri() != null && call.getState() != Call.State.DISCONNECTED && call.getState() != Call.State.DISCONNECTING &&
                    !DesktopModeManager.isDesktopMode()) {
                if (mAgifPhoto != null && mAgifPhotoContainer != null) {
                    setPhotoContainerVisibility(false);
                    onSelectAgifContents(call.getAgifUri(), call.getAgifImageFile());
                    updateGradientView(mAgifPhoto.getDrawable());
                }
                return;
            } else if (mAgifPhotoContainer != null) {
                mAgifPhotoContainer.setVisibility(GONE);
            }
        }
        if (call.isConferenceCall()) {
            updateGradientView();
            Drawable groupPhoto = getResources().getDrawable(
                    R.drawable.voicecall_popup_group_img, null);
            Drawable groupCallPhoto = SecOpenThemeUtils.setFullScreenPhotoView(
                    InCallApp.getInstance(), groupPhoto, photoSize);
            setDrawableToImageView(mPhoto, groupCallPhoto);
            mPhotoContainer.setBackgroundResource(SecOpenThemeUtils.setPopupBackgroundResource(
                    InCallApp.getInstance()));
            setPhotoContainerVisibility(true, entry);
        } else if (entry.isPersonalPhotoAvailable && photo != null) {
            updateGradientView(photo);
            Drawable personalPhoto = SecOpenThemeUtils.setFullScreenPhotoView(
                    InCallApp.getInstance(), photo, photoSize);
            setDrawableToImageView(mPhoto, personalPhoto);
            mPhotoContainer.setBackgroundResource(SecOpenThemeUtils.setPopupBackgroundResource(
                    InCallApp.getInstance()));
            setPhotoContainerVisibility(true, entry);
        } else if (coreAppsContact != null && coreAppsContact.drawable != null) {
            Log.d(this, "CallerImage From ContactAgent", true);
            Drawable coreAppsPhoto = SecOpenThemeUtils.setFullScreenPhotoView(
                    InCallApp.getInstance(), coreAppsContact.drawable, photoSize);
            setDrawableToImageView(mPhoto, coreAppsPhoto);
            updateGradientView(coreAppsPhoto);
            mPhotoContainer.setBackgroundResource(SecOpenThemeUtils.setPopupBackgroundResource(
                    InCallApp.getInstance()));
            setPhotoContainerVisibility(true, entry);
        } else {
            updateGradientView();
            setPhotoContainerVisibility(false, entry);
        }
    }

    public void setPrimaryMessage(String message) {
        Log.d(this, "setPrimaryMessage - message : " + message);
        // Needs the message stub inflated by init; an empty message hides it.
        if (mCallMessageStub == null || mCallMessage == null) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            mCallMessage.setText(message);
            mCallMessage.setSelected(true);
            mCallMessage.setVisibility(VISIBLE);
            mCallMessageStub.setVisibility(VISIBLE);
        } else {
            mCallMessageStub.setVisibility(GONE);
        }
    }

    public void setPrimaryName(String primaryName) {
        if (mName != null) {
            // Plain variant, without the number formatting or accessibility delegate that
            // setPrimaryName(String, boolean) adds.
            mName.setText(primaryName);
            mName.setContentDescription(primaryName);
        }
    }

    public float setPrimaryNameSize(String primaryName, float textSize) {
        // The name is measured with a bare Paint at textSize, and the layout width is divided by
        // density, so both sides are compared in the same units.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        int primaryNameWidth = (int) paint.measureText(primaryName);
        float minTextSize = getResources().getDimension(
                R.dimen.sec_call_popup_primary_name_unknown_text_size)
                / GraphicResourceUtils.getDensity();
        int screenWidth;
        LayoutParams lp = (LayoutParams) mNameLayout.getLayoutParams();
        // A fixed layout width is used as is. MATCH_PARENT uses the current width, which is 0
        // before the first layout, so any non-empty name then shrinks to the minimum; an empty
        // name measures 0 and keeps textSize.
        if (lp.width != LayoutParams.MATCH_PARENT) {
            screenWidth = lp.width;
        } else {
            screenWidth = mNameLayout.getWidth();
        }
        // shrink the text size until the name fits, but not below the minimum size
        while (true) {
            // Each pass lowers the size by 2 and measures at it; the result never goes below
            // minTextSize. For example, with a start of 30, a minimum of 20 and a name that never
            // fits, the loop ends and returns 20.
            if (primaryNameWidth > screenWidth / GraphicResourceUtils.getDensity()) {
                textSize = textSize - 2.0f;
                paint.setTextSize(textSize);
                primaryNameWidth = (int) paint.measureText(primaryName);
                if (textSize < minTextSize) {
                    textSize = minTextSize;
                    break;
                }
            } else {
                break;
            }
        }
        return textSize;
    }

    public void setPrimaryPhoneNumberLocator(String primaryNumberLocator) {
        // Empty input clears the line instead of hiding it; visibility is left to
        // managePhoneNumberLocator.
        boolean isValidString = !TextUtils.isEmpty(primaryNumberLocator);
        if (isValidString) {
            if (mPhoneNumberLocator != null) {
                mPhoneNumberLocator.setText(primaryNumberLocator);
            }
        } else {
            if (mPhoneNumberLocator != null) {
                mPhoneNumberLocator.setText("");
            }
        }
    }

    public void setReminderChecked(boolean state) {
        // With no panel or no switch, nothing changes.
        if (mRejectMsgContent == null || mRejectMsgContent.getReminderSwitch() == null) {
            return;
        }
        Log.d("SecCallPopupContainer", "setReminderChecked - " + state);
        mRejectMsgContent.getReminderSwitch().setChecked(state);
    }

    public void updateAnswerMemoRecordTime() {
        Log.d(this, "updateAnswerMemoRecordTime");
        AnswerMemoRecorderManager ansMemoRecorderMagr = InCallPresenter.getInstance()
                .getAnsMemoRecorderMgr();
        if (ansMemoRecorderMagr != null) {
            Log.d(this, "updateAnswerMemoRecordTime isRecording = " +
                    ansMemoRecorderMagr.isRecording());
            if (mAmRecordTime != null) {
                // The timer runs from base = now − recorded duration when that base is above -1;
                // otherwise the formatted duration is shown frozen.
                long duration = ansMemoRecorderMagr.getRecordTime();
                long baseTime = SystemClock.elapsedRealtime() - duration;
                Log.d(this, "updateAnswerMemoRecordTime baseTime " + baseTime);
                if (baseTime > -1L) {
                    Log.d(this, "start record time");
                    mAmRecordTime.setBase(baseTime);
                    mAmRecordTime.start();
                } else {
                    CharSequence formatted = PhoneDateUtils
                            .formatElapsedTime(duration / 1000L);
                    mAmRecordTime.setText(formatted);
                    mAmRecordTime.stop();
                }
                // The spoken duration is set only for a positive duration.
                setTTS(duration, mAmRecordTime);
            }
        } else {
            Log.d(this, "updateAnswerMemoRecordTime recordmgr is null or not recording");
            if (mAmRecordTime != null) {
                mAmRecordTime.stop();
            }
        }
    }

    void updateAudioButtons() {
        Log.v(this, "updateAudioButtons()");
        // The speaker toggle mirrors whether the route is speaker, and then the mute toggle is
        // refreshed.
        boolean isSpeakerState = SecCallPopupUtils.isAudio(CallAudioState.ROUTE_SPEAKER);
        Log.v(this, "isSpeakerState: " + isSpeakerState);
        if (mSpeakerBtn != null) {
            // when the desktop station is connected, set speaker button to
            // always on state.
            if (DesktopModeManager.isDesktopStationConnected() &&
                    SecCallPopupUtils.isAudio(CallAudioState.ROUTE_SPEAKER)) {
                mSpeakerBtn.setChecked(true);
            } else {
                mSpeakerBtn.setChecked(isSpeakerState);
            }
        }

        updateMuteButton();
    }

    void updateCallButtons(InCallPresenter.InCallState status) {
        // Returns without change while an answer slide runs, or when any row or the full screen
        // button is missing.
        if (mRingingCallPopupButtons == null || mDuringCallPopupButtons == null ||
                mEndCallPopupButtons == null ||
                mEndCallPopupButtonsLine == null || mFullScreenBtn == null || mIsAnswerProcessing) {
            return;
        }
        // a rejected or missed incoming call means the popup is already ended.
        if (CallList.getInstance().isIncomingRejectedCall() || CallList.getInstance().isIncomingMissedCall()) {
            return;
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }
        boolean isDisconnect = false;
        // isDisconnect selects the end-call row.
        if (call.getState() == Call.State.DISCONNECTED) {
            isDisconnect = true;
        }

        boolean isMuteEnabled;
        boolean isStreamAllowed;

        // allow MUTE for all states except OUTGOING, Pending outgoing and call state 8
        if (status == InCallPresenter.InCallState.PENDING_OUTGOING
                || status == InCallPresenter.InCallState.OUTGOING
                || call.getState() == Call.State.ONHOLD) {
            isMuteEnabled = false;
        } else {
            isMuteEnabled = true;
        }
        // Mute is enabled only when both the state allows it and the call has CAPABILITY_MUTE; the
        // Knox and secure-mode checks below can only turn it off.
        isStreamAllowed = call.can(android.telecom.Call.Details.CAPABILITY_MUTE);

        boolean showRingingControls;
        boolean showDuringCallControls;
        boolean showResumeCallControls;
        // With during-call support the rows follow the state: ringing only for INCOMING, the
        // during row for any state that is neither incoming nor disconnected, and the resume row
        // for an on-hold call alongside it. Without it only the ringing row shows.
        if (mSecCallPopupService.isDuringCallAvailable()) {
            showRingingControls = (status == InCallPresenter.InCallState.INCOMING);
            showDuringCallControls = !isDisconnect && status != InCallPresenter.InCallState.INCOMING;
            showResumeCallControls = call.getState() == Call.State.ONHOLD;
        } else {
            // without during call support only the ringing controls are shown
            isDisconnect = false;
            showDuringCallControls = false;
            showRingingControls = true;
            showResumeCallControls = false;
        }
        // needToDisableForKnox and NSRI secure mode can disable mute, and needToDisableForKnox can
        // also keep the end-call row hidden.
        if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MUTE_FOR_KNOX)) {
            isStreamAllowed = false;
        }
        if (InCallUIFeature.hasFeature("support_nsri_secure")
                && InCallUISystemDB.isNsriSecureCallMode()) {
            isStreamAllowed = false;
        }
        if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ENDCALL_BUTTONS_FOR_KNOX)) {
            isDisconnect = false;
        }

        // Update the buttons state based on the status of the call
        if (showRingingControls) {
            // Row contents are refreshed before visibility is applied.
            updateRingingCallButtons();
        }
        if (showDuringCallControls) {
            updateDuringCallButtons();
        }
        if (isDisconnect) {
            updateEndCallButtons();
        }

        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            Log.v(this, "updateCallButtons : isAutoAnswered - "
                    + AnswerMemoUtils.isAutoAnswered(), true);
            // An auto-answered memo call keeps the ringing row and hides the during row.
            if (AnswerMemoUtils.isAutoAnswered()) {
                showRingingControls = true;
                showDuringCallControls = false;
            }
        }
        // Update visibility value
        mRingingCallPopupButtons.setVisibility(showRingingControls ? View.VISIBLE : View.GONE);
        mDuringCallPopupButtons.setVisibility(showDuringCallControls ? View.VISIBLE : View.GONE);
        mResumeCallPopupButtons.setVisibility(showResumeCallControls ? View.VISIBLE : View.GONE);
        mEndCallPopupButtons.setVisibility(isDisconnect ? View.VISIBLE : View.GONE);
        mEndCallPopupButtonsLine.setVisibility(isDisconnect ? View.VISIBLE : View.GONE);
        if (mSecCallPopupService.isDuringCallAvailable()) {
            // restore FULLSCREEN button
            mFullScreenBtn.setVisibility(View.VISIBLE);
        } else {
            // hide FULLSCREEN button while ringing
            mFullScreenBtn.setVisibility(!showRingingControls ? View.VISIBLE : View.GONE);
        }
        updateSpeakerButton();
        // Mute is enabled only when both the state check and the capability checks allow it.
        setEnableMuteButton(isMuteEnabled && isStreamAllowed);

        //Set flag for turning on screen
        if (showRingingControls) {
            Log.v(this, "set FLAG_TURN_SCREEN_ON", true);
            mSecCallPopupService.getLayoutParams().flags |=
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        } else {
            Log.v(this, "remove FLAG_TURN_SCREEN_ON", true);
            mSecCallPopupService.getLayoutParams().flags &=
                    ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        }
        mSecCallPopupService.updateViewLayout();
    }

    public void updateGradientView() {
        updateGradientView(null);
    }

    public void updateGradientView(Drawable drawable) {
        if (mGradientAnimationView == null) {
            Log.i("SecCallPopupContainer", "updateGradientView: mGradientAnimationView is null", true);
            return;
        }
        // Each call adds a one-shot layout listener that sizes the gradient to the info panel's
        // measured height and shows it while a call is incoming. The color itself changes right
        // away.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver observer = getViewTreeObserver();
                        if (observer != null && observer.isAlive()) {
                            observer.removeOnGlobalLayoutListener(this);
                        }
                        if (mCallPopupInfo == null || mGradientAnimationView == null) {
                            return;
                        }
                        int callPopupInfoHeight = mCallPopupInfo.getMeasuredHeight();
                        Log.i("SecCallPopupContainer", "orientation : "
                                + getResources().getConfiguration().orientation
                                + ", height : " + callPopupInfoHeight, true);
                        ViewGroup.LayoutParams params = mGradientAnimationView.getLayoutParams();
                        params.height = callPopupInfoHeight;
                        mGradientAnimationView.setLayoutParams(params);
                        if (CallList.getInstance().hasIncomingCall()) {
                            mGradientAnimationView.show();
                        }
                    }
                });

        mGradientAnimationView.updateGradientColor(drawable);
        // The service is asked to run its show animation if needed.
        mSecCallPopupService.animateForShowIfNecessary();
    }

    public void updateLayout(ContactInfoCache.ContactCacheEntry cacheEntry) {
        // Needs the photo, name and animated containers and a displayed call.
        if (mPhotoContainer == null || mNameLayout == null || mName == null ||
                mAgifPhotoContainer == null) {
            return;
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) mName.getLayoutParams();
        // Unknown-caller layout: no contact, a hidden number line and not a spam call give the
        // name a taller fixed height; otherwise it wraps its content.
        if (!cacheEntry.contactExists && mPhoneNumber != null &&
                mPhoneNumber.getVisibility() != VISIBLE
                && (!InCallUIFeature.hasFeature("support_spam_call")
                || !SpamCallUtils.getIsSpam(getContext()))) {
            nameParams.height = (int) getResources().getDimension(
                    R.dimen.sec_call_popup_primary_name_unknown_height);
            Log.i("SecCallPopupContainer", "we have to show unknown ui : " + nameParams.height);
        } else {
            nameParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        mName.setLayoutParams(nameParams);

        // check the photo, agif are gone for setting correct width of call
        // number & label in miss call layout
        if (mCallNumberAndLabel != null) {
            LayoutParams callNumLabelParams = (LayoutParams) mCallNumberAndLabel
                    .getLayoutParams();
            // Label width is the max name width next to a visible photo, a narrower width next to
            // the animated image, and full width with neither.
            if (mPhotoContainer.getVisibility() == VISIBLE ||
                    mAgifPhotoContainer.getVisibility() == VISIBLE) {
                callNumLabelParams.width = (int) getResources().getDimension(
                        R.dimen.sec_call_popup_primary_name_max_width);
                if (mAgifPhotoContainer.getVisibility() == VISIBLE) {
                    callNumLabelParams.width = (int) getResources().getDimension(
                            R.dimen.
                                    sec_call_popup_primary_name_max_width_with_agif);
                }
            } else {
                callNumLabelParams.width = LayoutParams.MATCH_PARENT;
            }
            mCallNumberAndLabel.setLayoutParams(callNumLabelParams);
        }
    }

    void updateMuteButton() {
        Log.v(this, "updateMuteButton()...");
        // The mute toggle mirrors the audio mode's mute state.
        boolean isMuteState = AudioModeProvider.getInstance().getMute();
        Log.v(this, "- isMuteState: " + isMuteState);
        if (mMuteBtn != null) {
            mMuteBtn.setChecked(isMuteState);
        }
    }

    public void updatePrimaryDisplayInfo(Call call, ContactInfoCache.ContactCacheEntry contactCache) {

        // With a null call or cache, nothing changes.
        if (contactCache == null || call == null) {
            return;
        }

        log("updatePrimaryDisplayInfo: " + contactCache);

        // With feature_usc the stored ECID city overrides the cache location.
        if (!TextUtils.isEmpty(mCityInformation)
                && InCallUIFeature.hasFeature("feature_usc")) {
            contactCache.location = mCityInformation;
        }

        // *** Remote Party Name
        String name;
        final String conferenceCallName;
        String remoteNumber;

        // Check for conference call first.
        if (call.isConferenceCall()) {
            // Conference: the name is the conference string and the label's %d becomes the child
            // count, so 3 children give that label with 3.
            conferenceCallName = getResources().getString(R.string.secConferenceCallName);
            String labelString = String.valueOf(call.getChildCallIds().size());
            remoteNumber = getResources().getString(
                    StringManager.getInstance().getStringId(getContext(), "secConferenceCallLabel"))
                    .replace("%d", labelString);
            name = conferenceCallName;
        } else {
            name = getNameForCall(contactCache);
            remoteNumber = getNumberForCall(contactCache);

            // A core apps contact name overrides the contact name.
            final Call displayCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            // A core apps contact with a name overrides both lines, and the second line becomes
            // the raw number.
            if (displayCall != null) {
                CoreAppsContact coreAppsContact = CoreAppsContactManager.getInstance()
                        .getCoreAppsContact(displayCall.getNumber());
                if (coreAppsContact != null && !TextUtils.isEmpty(coreAppsContact.name)) {
                    name = coreAppsContact.name;
                    remoteNumber = contactCache.number;
                }
            }
        }

        // Computed before the hidden-photo case below, which may replace the name with the number.
        boolean isNumberFormattedAsName = (name != null && name.equals(contactCache.number));
        // For a hidden contact still ringing, the name line shows the number instead.
        if (InCallUtils.isExistsSuguden()
                && contactCache.contactExists
                && mSecCallPopupService.mContactInfo != null
                && mSecCallPopupService.mContactInfo.hide_status
                && call.getState() == Call.State.INCOMING) {
            log("name is changed empty value because this is suguden concept", true);
            name = contactCache.number;
        }
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            setCallPopupSimIconLabel(InCallUtilsMultiSIM.getPhoneId(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false)));
        }
        setPrimaryName(name, isNumberFormattedAsName);
        setPrimaryPhoneNumber(remoteNumber);

        // The memo replaces remoteNumber only after the number line is set, so it affects the city
        // comparison and setPrimaryLabelAndNumber but not the shown number.
        if (InCallUIFeature.hasFeature("show_calllog_memo") &&
                !contactCache.contactExists) {
            remoteNumber = setSecMemoForCall(remoteNumber, contactCache);
        }

        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            setCallPopupSubIconLabel(isNumberFormattedAsName, contactCache.subNumberNo, call);
        }

        if (InCallUIFeature.hasFeature("ecid_enable")) {
            if (InCallUIFeature.hasFeature("feature_vzw")) {

                String location = contactCache.location;

                if (InCallUIFeature.hasFeature("show_calllog_memo") &&
                        InCallUIFeature.hasFeature("feature_vzw") &&
                        !TextUtils.isEmpty(contactCache.callLogMemo)) {
                    location = contactCache.callLogMemo;
                }
                // City info is shown only when the name is not the number
                // and the number differs from the location; otherwise it is cleared.
                if (!isNumberFormattedAsName && !TextUtils.isEmpty(remoteNumber) &&
                        !remoteNumber.equalsIgnoreCase(location)) {
                    setCityInfo(location);
                } else {
                    setCityInfo("");
                }
            } else if (InCallUIFeature.hasFeature("feature_spr") ||
                    InCallUIFeature.hasFeature("feature_att")) {
                // feature_spr and feature_att always set the city; the number line is cleared when
                // the name is the number and the number equals the location, ignoring case.
                String location = contactCache.location;
                setCityInfo(location);

                if (isNumberFormattedAsName && !TextUtils.isEmpty(remoteNumber) &&
                        remoteNumber.equalsIgnoreCase(location)) {
                    setPrimaryPhoneNumber("");
                }
            }
        }

        // A call protect location overrides any city set above.
        if (InCallUIFeature.hasFeature("callprotect_enable") &&
                contactCache.callProtectInfo != null && contactCache.callProtectInfo.location != null) {
            setCityInfo(contactCache.callProtectInfo.location);
        }


        // *** Label
        setPrimaryLabel(contactCache.label);

        // A threat level replaces the label and clears the number line.
        if (InCallUIFeature.hasFeature("callprotect_enable_phaseii") &&
                contactCache.callProtectInfo != null && contactCache.callProtectInfo.threatLevel != null) {
            setPrimaryLabel(getContext().getString(R.string.call_protect_threat_level, contactCache.callProtectInfo.threatLevel));
            setPrimaryPhoneNumber("");
        }

        // *** Photo
        if (contactCache.gifPhoto != null) {
            setPrimaryGifImage(contactCache);
        } else {
            setPrimaryImage(contactCache);
        }

        // Add personal icon
        setProfileIcon(contactCache.userType);

        // The geo description comes from the extension only when ECID is off.
        if (!InCallUIFeature.hasFeature("ecid_enable")) {
            if (!InCallUIFeature.hasFeature("geo_description_disable") &&
                (InCallUIFeature.hasFeature("feature_spr") || InCallUIFeature.hasFeature("feature_att"))) {
                InCallUIExtension.setPrimaryGeoDescription(mCityId, contactCache);
            }
        }
        if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")) {
            setPrimaryMessage(contactCache.message);
        }

        // Row visibility and layout are recomputed after every line is set, and text size comes
        // last, since it depends on the name and row visibility.
        setPrimaryLabelAndNumber(contactCache, remoteNumber);
        updateLayout(contactCache);

        if (mSmartCallPopupUI != null) {
            mSmartCallPopupUI.updatePrimaryDisplayInfo(call, contactCache);
        }
        if (InCallUIFeature.hasFeature("phone_number_locator")
                && InCallUISystemDB.isPhoneNumberLocatorOn()) {
            managePhoneNumberLocator(call.getState());
        }
        updateTextSize();
    }

    void updateRejectMsgContent(Call call) {
        // Needs a call, the panel, its container and the button.
        if (call == null || mRejectMsgContent == null ||
                mRejectMsgBtnContainer == null || mRejectMsgBtn == null) {
            return;
        }

        if (call.getState() == Call.State.INCOMING ||
                call.getState() == Call.State.CALL_WAITING) {

            List<String> messageList;
            // && binds tighter than ||, so any of three cases picks the block/report list: a
            // whitepage smart call at state 2 or above, a whowho name, or a spam call.
            if (InCallUIFeature.hasFeature("support_smart_call_whitepage") &&
                    SmartCallUtil.getSmartCallState(call) >= 2 ||
                    InCallUIFeature.hasFeature("support_smart_call_whowho") &&
                    SmartCallUtil.getSmartCallName() != null ||
                    (InCallUIFeature.hasFeature("support_spam_call") &&
                    SpamCallUtils.getIsSpam(getContext()))) {
                messageList = SmartCallUtil.getBlockReportMessage();
            } else {
                CallList callList = CallList.getInstance();
                messageList = callList.getTextResponses(call.getId());
            }

            mRejectMsgContent.configureRejectMsgList(messageList);

            // The button container appears only when the call allows responding via text.
            boolean canrejectwithmessage = call.can(android.telecom.Call.Details.CAPABILITY_RESPOND_VIA_TEXT);
            mRejectMsgBtnContainer.setVisibility(canrejectwithmessage ? View.VISIBLE : View.GONE);

            // Spam calls show reject/report text and no animated list; others show send_msg and
            // the animated list when that service is available.
            if (InCallUIFeature.hasFeature("support_spam_call") && SpamCallUtils.getIsSpam(getContext())) {
                StringBuilder reportText = new StringBuilder();
                reportText.append(getResources().getString(R.string.incall_spam_call_reject));
                reportText.append("/");
                reportText.append(getResources().getString(R.string.incall_spam_call_report));
                mRejectMsgBtn.setText(reportText.toString());
                mRejectMsgBtn.setContentDescription(reportText.toString());
                GraphicResourceUtils.setDescriptionToView(mRejectMsgBtnContainer, new String[] { reportText.toString(),
                        getResources().getString(R.string.sec_popup_reject_call_with_msg_content_description_open)});
                if (InCallUIFeature.hasFeature("agif_reject_service")) {
                    mRejectMsgContent.showAgifList(false);
                }
            } else {
                mRejectMsgBtn.setText(getResources().getString(R.string.send_msg));
                GraphicResourceUtils.setDescriptionToView(mRejectMsgBtnContainer,
                        new int[] { R.string.send_msg, R.string.sec_popup_reject_call_with_msg_content_description_open});
                if (InCallUIFeature.hasFeature("agif_reject_service")) {
                    mRejectMsgContent.showAgifList(AgifCallServiceUtils.isAvailableAgifCallService(getContext()));
                }
            }
            // Smart call info can still override the button text set above.
            updateSmartCallRejectMsg(call);
        } else {
            // Any other state hides both the panel and its button.
            mRejectMsgContent.setVisibility(View.GONE);
            mRejectMsgBtnContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the block/report text on the reject message button
     * when smart call info is available.
     */
    public void updateSmartCallRejectMsg(Call call) {
        Log.i("SecCallPopupContainer", "updateSmartCallRejectMsg", true);
        // Nothing changes without whitepage or whowho info.
        boolean hasWhitepageInfo = InCallUIFeature.hasFeature("support_smart_call_whitepage") &&
                SmartCallUtil.getSmartCallState(call) >= 2;
        boolean hasWhoWhoInfo = InCallUIFeature.hasFeature("support_smart_call_whowho") &&
                SmartCallUtil.getSmartCallName() != null;
        if (!hasWhitepageInfo && !hasWhoWhoInfo) {
            // none of whitepage/whowho exist
            return;
        }

        if ((call.getState() == Call.State.INCOMING ||
                call.getState() == Call.State.CALL_WAITING) &&
                mRejectMsgBtn != null) {
            Log.i("SecCallPopupContainer", "updateSmartCallRejectMsg - setText", true);
            // The whowho text wins when both sources exist.
            mRejectMsgBtn.setText(getResources().getString(hasWhoWhoInfo ? R.string.smart_call_block_report_number_whowho
                    : R.string.smart_call_block_report_number));
        }
        if (InCallUIFeature.hasFeature("agif_reject_service")
                && (hasWhitepageInfo || hasWhoWhoInfo)) {
            mRejectMsgContent.showAgifList(false);
        }
    }

    void updateSpeakerButton() {
        // Only acts while the during row is visible.
        if (mDuringCallPopupButtons != null && mDuringCallPopupButtons.getVisibility() == View.VISIBLE) {
            if (mSpeakerBtn != null) {

                if (InCallUIFeature.hasFeature("tablet_device")
                        && InCallUIFeature.hasFeature("no_receiver_in_call")) {
                    // hide speaker button
                    mSpeakerBtn.setVisibility(View.GONE);
                    if (mSpeakerLayout != null) {
                        mSpeakerLayout.setVisibility(View.GONE);
                    }
                } else {
                    // While call forwarding, the speaker button and its layout become INVISIBLE,
                    // keeping their space.
                    int keypadButtonVisibility = View.INVISIBLE;
                    mSpeakerBtn.setVisibility(AudioUtils.isCallForwardingState() ? View.INVISIBLE
                            : View.VISIBLE);
                    if (mSpeakerLayout != null) {
                        mSpeakerLayout.setVisibility(
                                !AudioUtils.isCallForwardingState() ? View.VISIBLE
                                : keypadButtonVisibility);
                    }
                }

                // Enabled unless NSRI secure mode is on or needToDisableForKnox forbids the
                // speaker.
                boolean speakerButtonEnabled = !InCallUIFeature.hasFeature("support_nsri_secure")
                        || !InCallUISystemDB.isNsriSecureCallMode();
                speakerButtonEnabled = !InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_SPEAKER_FOR_KNOX) ? speakerButtonEnabled : false;

                mSpeakerBtn.setEnabled(speakerButtonEnabled);
            }
        }
    }

    public void updateTextColor(int state) {

        log("updateTextColor - state : " + Call.State.toString(state), true);
        // Text colors are chosen from the background and call state, then alpha from the hold
        // state, independently of each other.
        int textColorDefaultColorId = R.color.sec_popup_call_state_label_text_color;
        int numberTextColorId = R.color.sec_popup_call_label_and_number_text_color;
        int disconnectedColorId = R.color.sec_endcall_state_label_color;
        int callStateEndBannerTextColorId = R.color.sec_incall_call_banner_end_text_color;
        int callStateEndBannerSubTextColorId = R.color.sec_incall_call_banner_default_subtext_color;
        int accentDefaultColorId = R.color.sec_incall_accent_default_color;
        int accentColorId = R.color.sec_incall_accent_color;
        final boolean cuSim = InCallUIFeature.hasFeature("support_chn_cu_hd_voice_call") && InCallUtils.isChnCuSIM();
        // Normal colors apply while the gradient shows and the call is connecting, connected or
        // disconnecting.
        if (isBackgroundShowing()
                && (Call.State.isConnectingOrConnected(state) || state == Call.State.DISCONNECTING)) {
            log("updateTextColor : normal text color", true);
            if (mCallStateLabel != null) {
                mCallStateLabel.setTextColor(getResources().getColor(textColorDefaultColorId, null));
            }
            if (mCallTime != null) {
                mCallTime.setTextColor(getResources().getColor(textColorDefaultColorId, null));
            }
            if (mName != null) {
                mName.setTextColor(getResources().getColor(textColorDefaultColorId, null));
            }
            if (mPhoneNumber != null) {
                mPhoneNumber.setTextColor(getResources().getColor(numberTextColorId, null));
            }
            if (mNumberLabel != null) {
                mNumberLabel.setTextColor(getResources().getColor(numberTextColorId, null));
            }

            if (mFullScreenBtn != null) {
                mFullScreenBtn.setImageResource(R.drawable.voicecall_popup_ic_expand);
            }

            if (mHdWifiIcon != null && !cuSim) {
                mHdWifiIcon.setColorFilter(getResources().getColor(accentColorId, null));
            }

            if (mAttemptingTextSPR != null) {
                mAttemptingTextSPR.setTextColor(getResources().getColor(accentColorId, null));
            }
        } else if (state == Call.State.DISCONNECTED &&
                mSecCallPopupService.mPrevState != Call.State.DISCONNECTED &&
                !CallList.getInstance().hasLiveCallToDisplay()) {
            // The first DISCONNECTED update with no other call animates every color from the
            // normal to the end palette over end_call_color_duration. ArgbEvaluator mixes each
            // channel, so halfway each channel is the mean of its endpoints.
            ValueAnimator acolorAnimation = null;
            ValueAnimator bcolorAnimation = null;
            ValueAnimator ccolorAnimation = null;
            ValueAnimator dcolorAnimation = null;

            int duration = getResources().getInteger(R.integer.end_call_color_duration);

            acolorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(textColorDefaultColorId, null),
                    getResources().getColor(disconnectedColorId, null));
            acolorAnimation.setDuration(duration);
            acolorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (mCallStateLabel != null) {
                        mCallStateLabel.setTextColor((Integer) animator.getAnimatedValue());
                    }
                    if (mCallTime != null) {
                        mCallTime.setTextColor((Integer) animator.getAnimatedValue());
                    }
                }
            });
            acolorAnimation.start();

            bcolorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(textColorDefaultColorId, null),
                    getResources().getColor(callStateEndBannerTextColorId, null));
            bcolorAnimation.setDuration(duration);
            bcolorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (mName != null) {
                        mName.setTextColor((Integer) animator.getAnimatedValue());
                    }
                }
            });
            bcolorAnimation.start();

            ccolorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(numberTextColorId, null),
                    getResources().getColor(callStateEndBannerSubTextColorId, null));
            ccolorAnimation.setDuration(duration);
            ccolorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (mPhoneNumber != null) {
                        mPhoneNumber.setTextColor((Integer) animator.getAnimatedValue());
                    }
                    if (mNumberLabel != null) {
                        mNumberLabel.setTextColor((Integer) animator.getAnimatedValue());
                    }
                }
            });
            ccolorAnimation.start();

            if (mFullScreenBtn != null) {
                mFullScreenBtn.setImageResource(R.drawable.voicecall_popup_ic_expand02);
            }

            int duration2 = getResources().getInteger(R.integer.end_call_color_duration);
            dcolorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(accentColorId, null),
                    getResources().getColor(accentDefaultColorId, null));
            dcolorAnimation.setDuration(duration2);
            // cuSim is copied into a final local for the listener; a CU SIM keeps its HD icon
            // tint.
            final boolean isCU = cuSim;
            dcolorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (mHdWifiIcon != null && !isCU) {
                        mHdWifiIcon.setColorFilter((Integer) animator.getAnimatedValue());
                    }
                    if (mAttemptingTextSPR != null) {
                        mAttemptingTextSPR.setTextColor((Integer) animator.getAnimatedValue());
                    }

                }
            });
            dcolorAnimation.start();

        } else if (CallList.getInstance().hasLiveCallToDisplay()) {
            // With another call still displayable, the colors are left alone.
            log("updateTextColor : has live call", true);
        } else {
            // Any other state sets the end palette at once.
            log("updateTextColor : state ==  " + state, true);
            if (mCallStateLabel != null) {
                mCallStateLabel.setTextColor(getResources().getColor(disconnectedColorId, null));
            }
            if (mCallTime != null) {
                mCallTime.setTextColor(getResources().getColor(disconnectedColorId, null));
            }
            if (mName != null) {
                mName.setTextColor(getResources().getColor(callStateEndBannerTextColorId, null));
            }
            if (mPhoneNumber != null) {
                mPhoneNumber.setTextColor(getResources().getColor(callStateEndBannerSubTextColorId, null));
            }
            if (mNumberLabel != null) {
                mNumberLabel.setTextColor(getResources().getColor(callStateEndBannerSubTextColorId, null));
            }
            if (mHdWifiIcon != null && !cuSim) {
                mHdWifiIcon.setColorFilter(getResources().getColor(accentDefaultColorId, null));
            }
            if (mAttemptingTextSPR != null) {
                mAttemptingTextSPR.setTextColor(getResources().getColor(accentDefaultColorId, null));
            }
        }
        // An incoming call always takes the accent tint on the HD icon.
        if (state == Call.State.INCOMING) {
            log("updateTextColor : for INCOMING", true);
            if (mHdWifiIcon != null && !cuSim) {
                mHdWifiIcon.setColorFilter(getResources().getColor(accentColorId, null));
            }
        }

        // On hold dims name, number, label and photo to 40%. Leaving hold for ACTIVE fades them
        // back to full over enable_alpha_duration, and every other state resets them at once.
        if (state == Call.State.ONHOLD) {
            if (mName != null) {
                mName.setAlpha(0.400f);
            }
            if (mPhoneNumber != null) {
                mPhoneNumber.setAlpha(0.400f);
            }
            if (mNumberLabel != null) {
                mNumberLabel.setAlpha(0.400f);
            }
            if (mPhoto != null) {
                mPhoto.setAlpha(0.400f);
            }
        } else if (state == Call.State.ACTIVE && mSecCallPopupService.mPrevState == Call.State.ONHOLD) {
            AnimatorSet fadeIn = new AnimatorSet();

            if (mName != null) {
                fadeIn.play(ObjectAnimator.ofFloat(mName, View.ALPHA, 1.0f));
            }
            if (mPhoneNumber != null) {
                fadeIn.play(ObjectAnimator.ofFloat(mPhoneNumber, View.ALPHA, 1.0f));
            }
            if (mNumberLabel != null) {
                fadeIn.play(ObjectAnimator.ofFloat(mNumberLabel, View.ALPHA, 1.0f));
            }
            if (mPhoto != null) {
                fadeIn.play(ObjectAnimator.ofFloat(mPhoto, View.ALPHA, 1.0f));
            }
            fadeIn.setDuration(getResources().getInteger(R.integer.enable_alpha_duration));
            fadeIn.start();
        } else {
            if (mName != null) {
                mName.setAlpha(1f);
            }
            if (mPhoneNumber != null) {
                mPhoneNumber.setAlpha(1f);
            }
            if (mNumberLabel != null) {
                mNumberLabel.setAlpha(1f);
            }
            if (mPhoto != null) {
                mPhoto.setAlpha(1f);
            }
        }
    }

    public void updateTextSize() {
        // Needs all four views.
        if (mName != null && mCallNumberAndLabel != null && mNumberLabel != null && mPhoneNumber != null) {
            float primaryNameSize = 0.0f;
            float callLabelNubmerSize = 0.0f;
            // With the number row shown, name and row use their normal sizes; with it hidden, the
            // name uses the unknown-caller size and the row's size stays 0.
            if (mCallNumberAndLabel.getVisibility() != View.GONE) {
                /* To support bigger font size */
                primaryNameSize = getTextSizeUntilLargeSize(getResources().getDimension(R.dimen.sec_call_popup_primary_name_text_size));
                callLabelNubmerSize = getTextSizeUntilLargeSize(getResources().getDimension(R.dimen.sec_call_popup_call_label_text_size));
            } else {
                primaryNameSize = getTextSizeUntilLargeSize(getResources().getDimension(R.dimen.sec_call_popup_primary_name_unknown_text_size));
            }

            // The name is shrunk to fit before sizes are applied in dp, the units
            // getTextSizeUntilLargeSize returns.
            primaryNameSize = setPrimaryNameSize(mName.getText().toString(), primaryNameSize);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryNameSize);
            mNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, callLabelNubmerSize);
            mPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, callLabelNubmerSize);
        }
    }

    public void upgradeGradientColor() {
        // Recolors the gradient with no drawable, and only logs once clearViews has removed it.
        if (mGradientAnimationView == null) {
            Log.i("SecCallPopupContainer", "upgradeGradientColor: mGradientAnimationView is null", true);
        } else {
            mGradientAnimationView.updateGradientColor();
        }
    }

}
