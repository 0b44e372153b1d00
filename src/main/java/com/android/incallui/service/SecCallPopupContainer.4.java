package com.android.incallui.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentPopup;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.agif.view.gifimage.AgifImageManager;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.operator.usa.InCallUIExtensionManager;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.service.ui.CallPlusPopupUI;
import com.android.incallui.service.ui.JanskyPopupUI;
import com.android.incallui.service.ui.SmartCallPopupUI;
import com.android.incallui.util.AccessibilityUtil;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.widget.GradientAnimationView;
import com.samsung.android.view.interpolator.e;

/**
 * Floating call popup that switches between ringing and in-call layouts, and also receives
 * chronometer ticks, reject-message item clicks and answer-memo clicks.
 */
public class SecCallPopupContainer extends RelativeLayout implements Chronometer.OnChronometerTickListener,
        BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {
    private View mAcceptRejectBtnContainer;
    private Chronometer mAmRecordTime;
    private ViewStub mAmRecordingInfoStub;
    private ViewStub mAmStatusStub;
    AnimatorSet mAnswerAnimatorSet;
    private TextView mAttemptingTextSPR;
    private View mCallNumberAndLabel;
    private CallPlusPopupUI mCallPlusPopupUI;
    private RelativeLayout mCallPopupInfo;
    private Chronometer mCallTime;
    private View mDuringCallPopupButtons;
    private TextView mEriInfoText;
    private GradientAnimationView mGradientAnimationView;
    private ImageView mHdWifiIcon;
    private TextView mHoldCallText;
    private ViewStub mHoldTextStub;
    private JanskyPopupUI mJanskyPopupUI;
    private TextView mName;
    private LinearLayout mNameLayout;
    private TextView mPhoneNumber;
    private ImageView mPhoto;
    private View mPhotoContainer;
    private Chronometer mRecordTime;
    private Button mRejectMsgBtn;
    private View mRejectMsgBtnContainer;
    public RejectMsgContentPopup mRejectMsgContent;
    private View mRingingCallPopupButtons;
    private RelativeLayout mRootView;
    private SecCallPopupService mSecCallPopupService;
    private ImageView mSimIconLabel;
    private ImageView mSimIconLabelLarge;
    private SmartCallPopupUI mSmartCallPopupUI;
    private boolean mIsAnswerProcessing = false;
    private boolean mIsUsableVoiceAssistant = false;
    private AgifImageManager mAgifMgr = null;
    private Context mContext;

    /**
     * Answers the displayed call, then runs the slide-up animation from ringing buttons to in-call
     * buttons unless the animation is already running or the incoming call was rejected or missed.
     */
    void animateForAnswerCall() {
        boolean isAnimationPlay = mAnswerAnimatorSet != null && mAnswerAnimatorSet.isRunning();
        if (CallList.getInstance().isIncomingRejectedCall() || CallList.getInstance().isIncomingMissedCall()) {
            isAnimationPlay = true;
        }

        // The answer request goes out before the skip check, so a repeated tap still answers even
        // while the animation is running.
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            log("animateForAnswerCall : call is not null");
            TelecomAdapter.getInstance().answerCall(call.getId(), 0);
        }

        if (isAnimationPlay) {
            log("skip animateForAnswerCall");
            return;
        }
        log("animateForAnswerCall...");
        // Stays true until the animator ends; a cancelled AnimatorSet also reaches onAnimationEnd,
        // so the flag is cleared either way.
        mIsAnswerProcessing = true;

        if (mRejectMsgContent != null) {
            mRejectMsgContent.setVisibility(View.GONE);
        }

        mAnswerAnimatorSet = new AnimatorSet();
        // Measured height is used, so this assumes the buttons have been laid out at least once;
        // before that it reads 0.
        int ringingCallPopupButtonsHeight = mRingingCallPopupButtons.getMeasuredHeight();
        int callPopupButtonHeight = (int) getResources().getDimension(R.dimen.sec_call_popup_button_height);
        // Lifts the ringing buttons by their height minus one button row, e.g. 300px - 100px gives
        // -200px, leaving one row of height in place.
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(mRingingCallPopupButtons, View.TRANSLATION_Y,
                -(ringingCallPopupButtonsHeight - callPopupButtonHeight));
        mAnswerAnimatorSet.play(moveUp);

        int duration = getResources().getInteger(R.integer.popup_answer_animation_duration);
        mAnswerAnimatorSet.setDuration(duration);
        mAnswerAnimatorSet.setInterpolator(new e());

        // The in-call buttons are shown before the animation starts and the accept/reject controls
        // are hidden, so the slide reveals the in-call row.
        mDuringCallPopupButtons.setVisibility(View.VISIBLE);
        mAcceptRejectBtnContainer.setVisibility(View.INVISIBLE);
        mRejectMsgBtn.setVisibility(View.INVISIBLE);
        mRejectMsgBtnContainer.setBackgroundResource(R.drawable.sec_call_popup_background);

        // During the animation the root background is cleared and the moving parts are raised to
        // the popup elevation; the end listener undoes both.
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
                // Passing the current state as both old and new makes the service redraw the popup
                // for the answered call once the layout is restored.
                mSecCallPopupService.onStateChange(inCallState, inCallState,
                        CallList.getInstance());
            }
        });

        // The service layout is reset before starting and updated again in the end listener.
        mSecCallPopupService.resetViewLayout();
        mAnswerAnimatorSet.start();
    }

    public void animateForHideBackground() {
        if (mGradientAnimationView == null) {
            log("animateForHideBackground: mGradientAnimationView is null", true);
            return;
        }
        // The background is kept while a live call is still displayed.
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

    /**
     * Restores the number/label row and hides the answering-machine status and recording views.
     */
    void clearAmViews() {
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

    /**
     * After this, getRejectMsgContentPopup returns null and both background animate methods only
     * log, because those fields are cleared; the animated-image manager is kept and only stopped
     * and cleared.
     */
    void clearViews() {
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

        if (mGradientAnimationView != null) {
            mGradientAnimationView.tearDown();
            mGradientAnimationView = null;
        }

        if (mAgifMgr != null) {
            mAgifMgr.stopAgifAnimate();
            mAgifMgr.clear();
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Accessibility services see events from this popup as coming from the in-call activity
        // class.
        event.setClassName("com.android.incallui.InCallActivity");
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    public void changeFocusToCallPopupInfo() {
        Log.i("SecCallPopupContainer", "forceChangeFocusToPopupInfo()...");

        if (mCallPopupInfo != null) {
            // requestFocus has no effect on a view that is not focusable, so focusability is set
            // first.
            mCallPopupInfo.setFocusable(true);
            mCallPopupInfo.setFocusableInTouchMode(true);
            mCallPopupInfo.requestFocus();
        }
    }

    public void changeVoiceAssistantState() {
        Log.i("SecCallPopupContainer", "changeVoiceAssistantState()", true);
        mIsUsableVoiceAssistant = true;

        final AccessibilityEvent localAccessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        // The event is only sent when accessibility is enabled; the voice assistant flag is set
        // either way.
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
        if (!InCallUIFeature.hasFeature("eri_info_label_enable")) {
            return;
        }

        if (mEriInfoText == null) {
            return;
        }

        // The ePDG icon takes priority: when it is shown, the ERI label is hidden even if ERI for
        // VoWiFi is enabled.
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

        // The background is made visible whenever a live call is displayed, whatever the state;
        // the state only chooses between starting and stopping the animation.
        if (CallList.getInstance().hasLiveCallToDisplay()) {
            mGradientAnimationView.show();
        }

        switch(state) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 13:
                startGradientAnimation();
                break;
            default:
                stopGradientAnimation();
                break;
        }
    }

    /**
     * Hold text is shown only when there is a background call, an active call, and the displayed
     * call is not in state 4; with no call to display, visibility is left unchanged.
     */
    private void updateHoldCallText() {
        final CallList callList = CallList.getInstance();
        if (callList != null) {
            final Call activeCall = callList.getActiveCall();
            if (callList.getBgCallToDisplay(null) != null) {
                if (mHoldTextStub != null) {
                    String holdText = String.format(
                            mContext.getResources().getString(R.string.second_screen_hold_text), 1);
                    mHoldCallText.setText(holdText);
                    if (activeCall != null) {
                        final Call firstCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                                false);
                        if (firstCall != null) {
                            if (firstCall.getState() == 4) {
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

    /**
     * With no call to display, the icon and SPR text keep whatever they showed before.
     */
    private void updateIcon(final int callSessionType) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            int capability = InCallUtils.getIconType(call);
            if (mHdWifiIcon != null) {
                // A capability of 0 means no icon, so the view is hidden instead of set.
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

    /**
     * While recording, the chronometer runs from the recorder's elapsed time, or shows a fixed
     * value when paused; when not recording it is stopped and hidden.
     */
    private void updateRecordTime(boolean isPaused) {
        Log.d(this, "updateRecordTime isPaused=" + isPaused);
        PhoneVoiceRecorderManager manager = InCallPresenter.getInstance().getRecorderMgr();
        if (manager == null || !manager.isRecording()) {
            if (mRecordTime != null) {
                mRecordTime.stop();
                mRecordTime.setVisibility(View.GONE);
            }
            return;
        }

        if (mRecordTime != null) {
            long recordTime = manager.getRecordTime();
            if (!isPaused) {
                Log.d(this, "start record time");
                // Backdating the base by the recorded time makes the chronometer continue from it,
                // e.g. 65000 ms recorded starts the display at 65 seconds.
                long base = SystemClock.elapsedRealtime() - recordTime;
                mRecordTime.setBase(base);
                mRecordTime.start();
            } else {
                // Integer division drops the milliseconds, so 65999 ms shows as 65 seconds.
                mRecordTime.setText(PhoneDateUtils.formatElapsedTime(recordTime / 1000));
                mRecordTime.stop();
            }
        }
    }

    /**
     * Reverses the visible changes made by the answer animation so the ringing layout can be shown
     * again.
     */
    private void updateRingingCallButtons() {
        mRingingCallPopupButtons.setTranslationY(0);
        mAcceptRejectBtnContainer.setVisibility(View.VISIBLE);
        mRejectMsgBtn.setVisibility(View.VISIBLE);
        mRejectMsgBtnContainer.setBackgroundResource(R.drawable.sec_call_popup_reject_with_msg_background);
    }
}
