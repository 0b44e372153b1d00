package com.android.incallui.service;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.telecom.CallAudioState;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentPopup;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.view.gifimage.AgifImageManager;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.multisim.MultiSimManager;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.service.ui.JanskyPopupUI;
import com.android.incallui.service.ui.TwoPhonePopupUI;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.widget.GradientAnimationView;
import com.android.incallui.wrapper.KnoxCustomManagerWrapper;

import java.io.File;
import java.util.List;

public class SecCallPopupContainer extends RelativeLayout implements Chronometer.OnChronometerTickListener,
        BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {
    private Context mContext;
    private String mCityInformation = null;
    private View mCallNumberAndLabel;
    private TextView mCallStateLabel;
    public TextView mCallerNameForTalkBack;
    public TextView mCallerNumberForTalkBack;
    private ViewStub mVideoCallBtnStub;
    private ViewStub mPhoneNumberLocatorStub;
    private ViewStub mSimIconLabelStub;
    private ViewStub mSimIconLabelLargeStub;
    private ViewStub mCardSubscriberStub;
    private ViewStub mCallMessageStub;
    private ViewStub mAmStatusStub;
    private ViewStub mAmRecordingInfoStub;
    private ImageView mAmStatusImage;
    private TextView mAmStatusText;
    private TextView mAmRecordText;
    private Chronometer mAmRecordTime;
    protected View mAgifPhotoContainer;
    private GradientAnimationView mGradientAnimationView;
    private Movie mMovie = null;
    private AgifImageManager mAgifMgr = null;
    private ImageView mPhoto;
    protected ImageView mAgifPhoto;
    private ImageView mSubIconLabelStub;
    private ImageView mSubIconLabel;
    private ImageView mSimIconLabel;
    private ImageView mSimIconLabelLarge;
    private TextView mPhoneNumber;
    private TextView mPrimaryPhotoText;
    private TextView mCardSubscriber;
    private TwoPhonePopupUI mTwoPhonePopupUI;
    private JanskyPopupUI mJanskyPopupUI;
    private SecCallPopupService mSecCallPopupService;
    private boolean mIsUsableVoiceAssistant = false;
    private ViewStub mRecordInfoStub;
    private Chronometer mRecordTime;
    private ImageView mRecordIcon;
    private KnoxCustomAutoAnswerTimer mKnoxCustomAutoAnswerTimer;
    public RejectMsgContentPopup mRejectMsgContent;

    /**
     * False when the gradient view doesn't exist.
     */
    public boolean isBackgroundReadyToShow() {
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

    /**
     * False when the content view was never created.
     */
    boolean isShowingRejectMsgContent() {
        return mRejectMsgContent != null && mRejectMsgContent.getVisibility() == View.VISIBLE;
    }

    public void onSelectAgifContents (Uri agifUri, File file) {
        if (mAgifPhoto == null || mAgifPhotoContainer == null) {
            return;
        }

        // The dummy URI is swapped for its small variant before the equality check below, so a
        // repeated dummy selection is seen as the same URI.
        if (agifUri != null && AgifConstant.AGIF_DUMMY_URI.equals(agifUri)) {
            agifUri = AgifConstant.AGIF_DUMMY_SMALL_URI;
        }
        Log.i(this, "onSelectAgifContents...", true);
        // With an existing manager and a visible container, a repeat of the same URI with no file,
        // or of the same file, keeps the running animation. Otherwise the old manager is stopped
        // and dropped before a new one is built.
        if (mAgifMgr != null) {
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

        // A file, when given, takes precedence over the URI as the GIF source.
        if (file != null) {
            mMovie = GifDrawable.getMovie(getContext(), file);
        } else {
            mMovie = GifDrawable.getMovie(getContext(), agifUri);
        }
        mAgifMgr = new AgifImageManager(mAgifPhoto, mAgifPhotoContainer, getContext(),
                                        agifUri, file);
        mAgifMgr.setImagePath(mMovie);
        GifUtil.setOutline(mAgifPhoto, 3);
        mAgifMgr.setAGifBackground(getContext(), mAgifPhotoContainer);
        mAgifMgr.startAgifAnimate();
        updateAgifContainer(true);
    }

     /**
      * call must be non-null, since its state is read directly. Text size and elevation are
      * updated last, after all visibility changes.
      */
     void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList, Call call) {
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
        // delayed 101 or push the pending one back. The delay is whatever CallList reports for
        // this call.
        if (call.getState() == 10) {
            if (!getServicePopupHandler().hasMessages(101)) {
                int delay = CallList.getInstance().getDelayForDisconnect(call);
                log("onStateChange - delay : " + delay, true);
                getServicePopupHandler().sendEmptyMessageDelayed(101, delay);
            }
        }

        // Hides right away only when no delayed 101 is pending, so a scheduled delayed path isn't
        // cut short here.
        if (call.getState() == 2
                && !getServicePopupHandler().hasMessages(101)) {
            mSecCallPopupService.animateForHide();
        }

        if (InCallUIFeature.hasFeature("phone_number_locator")) {
            if (InCallUISystemDB.isPhoneNumberLocatorOn()) {
                setPrimaryPhoneNumberLocator(call.getPhoneNumberLocator());
                managePhoneNumberLocator(call.getState());
            }
        }

        if (InCallUtils.displayCtcSubscriberName()) {
            manageCardName(call.getState());
        }

        if (InCallUIFeature.hasFeature("feature_multisim")) {
            // The SIM icon follows the call chosen for display, not necessarily the call passed
            // in.
            int phoneId = InCallUtilsMultiSIM.getPhoneId(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
            setCallPopupSimIconLabel(phoneId);
        }

        // Auto-answer runs only when the Knox pickup state reads exactly 1. The incoming number
        // and each list entry are normalized before comparing, and the first matching entry wins.
        if (call.getState() == 4 &&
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
                    // A delay or answer mode of -1 disables auto-answer for this number. Answer
                    // mode 1 routes to speaker, and any other value routes to wired or earpiece.
                    if (delay != -1 && answerMode != -1) {
                        int audioRoute;
                        if (answerMode == 1) {
                            audioRoute = CallAudioState.ROUTE_SPEAKER;
                        } else {
                            audioRoute = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
                        }
                        log("KnoxCustom: auto answering with speaker " +
                                ((audioRoute == CallAudioState.ROUTE_SPEAKER) ? "on" : "off"));
                        // The delay is in seconds, as the log shows. Zero answers at once, and a
                        // positive value starts a timer.
                        if (delay > 0) {
                            log("KnoxCustom: auto answering call in " + delay + " sec");
                            knoxCustomStartAutoAnswerTimer(delay, audioRoute);
                        } else {
                            log("KnoxCustom: auto answering call immediately");
                            // Answers first and sets the audio route afterwards, so the route
                            // applies to the answered call.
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
            if (call.getState() == 4) {
                manageRecordInfo(false, false);
            }
        }

        updateTextSize();
        setRootViewElevationForRejectMsg();
    }

    /**
     * Repeated calls do nothing once the timer is cancelled and the field is null.
     */
    public void knoxCustomStopAutoAnswerTimer() {
        if (mKnoxCustomAutoAnswerTimer != null) {
            mKnoxCustomAutoAnswerTimer.cancel();
            mKnoxCustomAutoAnswerTimer = null;
        }
    }

    /**
     * Shown only for states 4, 5 or dialing, and hidden otherwise. Does nothing if the view is
     * absent.
     */
    void manageCardName(int callState) {
        if (mCardSubscriber != null) {
            if (4 == callState
                    || 5 == callState
                    || Call.State.isDialing(callState)) {
                setCardName();
                mCardSubscriber.setVisibility(View.VISIBLE);
            } else {
                mCardSubscriber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same visibility rule as the card name: states 4, 5 or dialing.
     */
    void managePhoneNumberLocator(int callState) {
        Log.v(this, "managePhoneNumberLocator, state: " + callState);
        if (mPhoneNumberLocatorStub != null) {
            if(4 == callState || 5 == callState
                    || Call.State.isDialing(callState)) {
                mPhoneNumberLocatorStub.setVisibility(View.VISIBLE);
            } else {
                mPhoneNumberLocatorStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Record info shows only when the call is connected and the recorder is recording. Otherwise
     * it is hidden and the chronometer is stopped and reset to now, so it next starts from zero.
     */
    public void manageRecordInfo(boolean isCallConnected, boolean isVoiceRecordingIconOn) {
        PhoneVoiceRecorderManager manager = PhoneVoiceRecorderManager.getInstance();
        if (manager == null) {
            return;
        }

        if (isCallConnected && manager.isRecording()) {
            inflateRecordInfo();
            updateRecordTime(isVoiceRecordingIconOn);
            if (mRecordInfoStub != null) {
                mRecordInfoStub.setVisibility(View.VISIBLE);

                if (mRecordIcon != null) {
                    // With the icon flag on, the background is cleared and the pause image is
                    // shown. With it off, the notification background is shown with no image.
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
            // Elapsed milliseconds since the base. A base set 10 s ago gives 10000.
            long timeElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
            setTTS(timeElapsed);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Drops the cached stub references so lazy paths that test for null, such as setAMView, look
     * the stubs up again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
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
        if (!InCallUIFeature.hasFeature("ecid_enable") ||
                        mSecCallPopupService.mContactInfo == null) {
            return;
        }

        // ATT and USC take the location from the updated contact info and redraw the display. VZW
        // and SPR take a city id and refresh the gradient.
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

    /**
     * Rejects the call chosen for display. The second argument is false when smart call state is
     * at least 2 or the call is spam, and true otherwise.
     */
    @Override
    public void rejectCallWithMessage(String message) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                false);
        Call waitingCall = InCallUtils.getCallToDisplay(CallList.getInstance(), call,
                true);

        Log.d("SecCallPopupContainer", "rejectCallWithMessage secondCall = " + waitingCall, true);

        if (call != null) {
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

        // The popup hides only when no waiting call remains to show.
        if (waitingCall == null) {
            mSecCallPopupService.animateForHide();
        }

        if (InCallUIFeature.hasFeature("ecid_enable") && InCallUIFeature.hasFeature("feature_att")) {
            CallList callList = CallList.getInstance();
            if (callList.getActiveCall() == null) {
                EcidClient.clearAllCalls();
            }
        }

        // A null message counts as a custom message for logging and for the reminder tag.
        if (message == null) {
            VoiceCallAppLogging.popupIncomingCall_sendCustomMessage();
        } else {
            VoiceCallAppLogging.popupIncomingCall_sendMessage(message);
        }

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
        InCallPresenter.getInstance().getAnswerMemoController().answeringMode();
        toggleRejectMsgContent();
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        Log.i("SecCallPopupContainer", "sendAccessibilityEventUnchecked()", true);
        // When the voice assistant is usable, the state label, name and number are added to the
        // event before the normal dispatch.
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
        if (mCallNumberAndLabel != null) {
            mCallNumberAndLabel.setVisibility(View.GONE);
        }

        // The stub reference is kept after inflating, so later calls skip inflation and just look
        // up the inflated views.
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

            // After a ViewStub inflates it leaves the hierarchy, so this lookup returns null on
            // later calls and the null check prevents a second inflate.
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
        // Needs a non-negative phoneId and multi-SIM state, and returns early if any required icon
        // or number view is missing.
        if(phoneId >= 0 && MultiSimManager.getInstance().isMultiSimState()){
            if (mSimIconLabelLarge == null || mSimIconLabel == null || mPhoneNumber == null) {
                return;
            }
            if (InCallUIFeature.hasFeature("feature_chn") || InCallUIFeature.hasFeature("feature_hktw")) {
                // Uses the large icon when the number is hidden and the sub icon stub isn't
                // visible, and the small one when the number is visible and the sub icon isn't. In
                // any other case the icons are left as they are.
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
        int phoneId = 0;
        // phoneId stays 0 unless the SIM icon feature is on. A subId of 0 or less removes the sub
        // image.
        if (InCallUIFeature.hasFeature("feature_multisim_display_sim_icon")) {
            phoneId = InCallUtilsMultiSIM.getPhoneId(call);
        }
        if (subId > 0) {
            setPrimarySubImage(visible, phoneId, subId);
        } else {
            removeSubImage();
        }
    }

    /**
     * A null contactInfo does nothing. Without a call to display, nothing is changed either.
     */
    public void setPrimaryGifImage(ContactInfoCache.ContactCacheEntry contactInfo) {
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
            // A failure in the gradient update is logged so the rest of the image setup still
            // runs.
            try {
                updateGradientView();
            } catch (Exception e) {
                Log.i(this, "setPrimaryGifImage - exception during updateGradientView : " + e, true);
            }
            if (InCallUIFeature.hasFeature("agif_call_service")) {
                // The animated image is used only when the call has an AGIF URI, is not in state
                // 10 or 9, and desktop mode is off. That path returns before the static photo
                // container is shown.
                if (call.getAgifUri() != null && call.getState() != 10 &&
                        call.getState() != 9 &&
                        !DesktopModeManager.isDesktopMode()) {
                    if (mAgifPhoto != null && mAgifPhotoContainer != null) {
                        setPhotoContainerVisibility(false);

                        onSelectAgifContents(call.getAgifUri(), call.getAgifImageFile());

                        // The gradient is derived from the AGIF drawable after the animation has
                        // been set up.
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
            // The photo size dimension, truncated to int, is passed as the circle radius.
            int radius =(int) getResources().getDimension(R.dimen.sec_call_popup_photo_size);

            Drawable circledDrawable = GraphicResourceUtils.getCircledDrawable(drawable,radius);

            setDrawableToImageView(mPhoto, circledDrawable);

        }
    }
}
