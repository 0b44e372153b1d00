package com.android.incallui.service;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telecom.CallAudioState;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.incallui.AudioModeProvider;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentPopup;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.operator.dcm.AnswerMemoRecorderManager;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.util.SecOpenThemeUtils;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.widget.GradientAnimationView;

public class SecCallPopupContainer extends RelativeLayout implements Chronometer.OnChronometerTickListener,
        BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {

    private SecCallPopupService mSecCallPopupService;
    private Context mContext;

    private Button mRejectMsgBtn;
    private ToggleButton mSpeakerBtn;
    private ToggleButton mMuteBtn;
    private ImageButton mFullScreenBtn;
    protected ImageView mAgifPhoto;
    private ImageView mPhoto;
    protected View mAgifPhotoContainer;
    private View mPhotoContainer;
    private TextView mPrimaryPhotoText;
    private TextView mName;
    private TextView mPhoneNumber;
    private TextView mPhoneNumberLocator;
    private TextView mCallMessage;
    private TextView mCallStateLabel;
    private ViewStub mCallMessageStub;
    private View mCallNumberAndLabel;
    private LinearLayout mNameLayout;
    private RelativeLayout mCallPopupInfo;
    private View mRingingCallPopupButtons;
    private View mDuringCallPopupButtons;
    private View mEndCallPopupButtons;
    private View mEndCallPopupButtonsLine;
    private View mResumeCallPopupButtons;
    private GradientAnimationView mGradientAnimationView;

    private boolean mIsAnswerProcessing = false;
    private boolean mIsRejectMsgContentShowing = false;
    public RejectMsgContentPopup mRejectMsgContent;
    private AnimatorSet mRejectMsgAnimatorSet;
    private Chronometer mAmRecordTime;

    private CharSequence mLatestCallStateLabel;

    public void setSecCallPopupService(SecCallPopupService secCallPopupService) {
        // The service doubles as the Context, so both fields must be set before init() runs.
        this.mSecCallPopupService = secCallPopupService;
        this.mContext = this.mSecCallPopupService;
        init();
    }

    public void showRejectMsgContent(boolean isShow) {
        // The current state is read back from the view, so asking for the state already shown does
        // nothing.
        mIsRejectMsgContentShowing = isShowingRejectMsgContent();
        Log.d("SecCallPopupContainer", "showRejectMsgContent " + mIsRejectMsgContentShowing + " -> " + isShow, true);
        if (mIsRejectMsgContentShowing != isShow) {
            toggleRejectMsgContent();
        }
    }

    public void startGradientAnimation() {
        // Repeated calls are harmless: an animation already running is not restarted.
        if (mGradientAnimationView == null) {
            Log.w("SecCallPopupContainer", "animateForStream: mGradientAnimationView is null");
            return;
        }
        if (mGradientAnimationView.isStreamAnimationRunning() == false) {
            mGradientAnimationView.animateForStream();
        }
    }

    public void stopGradientAnimation() {
        // Stopping when nothing is running does nothing.
        if (mGradientAnimationView == null) {
            Log.w("SecCallPopupContainer", "stopStreamAnimation: mGradientAnimationView is null");
            return;
        }
        if (mGradientAnimationView.isStreamAnimationRunning()) {
            mGradientAnimationView.stopStreamAnimation();
        }
    }

    void toggleRejectMsgContent() {
        // The button stays disabled until the animation starts, so a second tap cannot start a
        // second toggle partway through.
        mRejectMsgBtn.setEnabled(false);
        // The state before this toggle; the animation always goes to its opposite.
        mIsRejectMsgContentShowing = isShowingRejectMsgContent();
        if (mIsRejectMsgContentShowing) {
            VoiceCallAppLogging.popupIncomingCall_CloseSendMessageByTab();
        } else {
            VoiceCallAppLogging.popupIncomingCall_SendMessageByTab();
        }
        // On the first toggle the content has just been made visible and has no measured size yet,
        // so the animation waits for the next layout pass.
        if (mRejectMsgAnimatorSet == null) {
            mRejectMsgContent.setVisibility(VISIBLE);
            mRejectMsgContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewTreeObserver observer = getViewTreeObserver();
                            if (observer != null && observer.isAlive()) {
                                // Removed on its first call so the animation starts once per
                                // toggle, not on every later layout.
                                observer.removeOnGlobalLayoutListener(this);
                            }
                            // The navigation bar margin is added only when opening in portrait,
                            // never when closing.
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
        // The sticker container is shown only when asked, outside desktop mode and with call
        // stickers enabled; otherwise the static or GIF photo is restored.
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
        // The last saved label is put back before it is cleared; if none was saved, the text is
        // left as it is.
        if (mCallStateLabel != null && !TextUtils.isEmpty(mLatestCallStateLabel)) {
            mCallStateLabel.setText(mLatestCallStateLabel);
        }
        removeMessageForBlinkTime();
        mLatestCallStateLabel = null;
    }

    public void setPrimaryImage(ContactInfoCache.ContactCacheEntry entry) {
        if (entry == null || mPhoto == null || mPrimaryPhotoText == null) {
            return;
        }
        // Photo choice, first match wins: hidden by isNeedHideImageForSugudenConcept, animated
        // image, conference image, personal photo, CoreApps contact image, then no photo.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }
        CoreAppsContact coreAppsContact = CoreAppsContactManager
                .getInstance().getCoreAppsContact(call.getNumber());
        if ((InCallUIFeature.hasFeature("ecid_enable")) &&
                (InCallUIFeature.hasFeature("feature_vzw") || InCallUIFeature.hasFeature("feature_spr") ||
                        InCallUIFeature.hasFeature("feature_att"))) {
            EcidClient.updateContactInfo(call, entry);
        }
        Drawable photo = entry.photo;
        mPrimaryPhotoText.setText(null);
        mPrimaryPhotoText.setVisibility(GONE);
        int photoSize = (int) getResources().getDimension(R.dimen.sec_call_popup_photo_size);
        if (isNeedHideImageForSugudenConcept(call)) {
            updateGradientView();
            setPhotoContainerVisibility(false, entry);
            return;
        }

        if (InCallUIFeature.hasFeature("agif_call_service")) {
            // An animated image is not used in call states 10 and 9 or in desktop mode.
            if (call.getAgifUri() != null && call.getState() != 10 && call.getState() != 9 &&
                    !DesktopModeManager.isDesktopMode()) {
                if (mAgifPhoto != null && mAgifPhotoContainer != null) {
                    setPhotoContainerVisibility(false);
                    onSelectAgifContents(call.getAgifUri(), call.getAgifImageFile());
                    updateGradientView(mAgifPhoto.getDrawable());
                }
                // Once the animated image applies, the other photo sources are skipped even if its
                // views are null.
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
            // The gradient is taken from the photo shown; the no-argument form is used when no
            // photo or the group image is shown.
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
        if (mCallMessageStub == null || mCallMessage == null) {
            return;
        }
        // A null or empty message hides the whole stub, not just the text.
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
            mName.setText(primaryName);
            mName.setContentDescription(primaryName);
        }
    }

    public float setPrimaryNameSize(String primaryName, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        int primaryNameWidth = (int) paint.measureText(primaryName);
        // The minimum is divided by density so it is in the same units as textSize.
        float minTextSize = getResources().getDimension(
                R.dimen.sec_call_popup_primary_name_unknown_text_size)
                / GraphicResourceUtils.getDensity();
        int screenWidth;
        // A fixed layout width is used as it is; with MATCH_PARENT the measured width is used,
        // which is 0 before the first layout, so the name then shrinks straight to the minimum.
        LayoutParams lp = (LayoutParams) mNameLayout.getLayoutParams();
        if (lp.width != LayoutParams.MATCH_PARENT) {
            screenWidth = lp.width;
        } else {
            screenWidth = mNameLayout.getWidth();
        }
        // shrink the text size until the name fits, but not below the minimum size
        while (true) {
            // Each pass measures at the current size and then lowers it by 2; the result never
            // goes below minTextSize. For example, with a start of 30, a minimum of 20 and a name
            // that never fits, the loop ends and returns 20.
            if (primaryNameWidth > screenWidth / GraphicResourceUtils.getDensity()) {
                paint.setTextSize(textSize);
                primaryNameWidth = (int) paint.measureText(primaryName);
                textSize = textSize - 2.0f;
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
        // A null or empty locator clears the text rather than keeping the old value.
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
                long duration = ansMemoRecorderMagr.getRecordTime();
                // The chronometer counts from its base, so a base of now minus the recorded
                // duration makes it show that duration and keep counting. With elapsedRealtime
                // 100000 and a duration of 15000 ms, the base is 85000 and the display starts at
                // 0:15.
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
        // While an answer is being processed the buttons are left unchanged.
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
        // Call state 10 shows the end-call row.
        if (call.getState() == 10) {
            isDisconnect = true;
        }

        boolean isMuteEnabled;
        boolean isStreamAllowed;

        // allow MUTE for all states except OUTGOING, Pending outgoing and call state 8
        if (status == InCallPresenter.InCallState.PENDING_OUTGOING
                || status == InCallPresenter.InCallState.OUTGOING
                || call.getState() == 8) {
            isMuteEnabled = false;
        } else {
            isMuteEnabled = true;
        }
        // Mute is enabled only when both the state allows it and call.can(64) holds; the Knox and
        // secure-mode checks below can only turn it off.
        isStreamAllowed = call.can(64);

        boolean showRingingControls;
        boolean showDuringCallControls;
        boolean showResumeCallControls;
        // When during-call controls are supported, the ringing row is shown only for INCOMING and
        // the resume row only for call state 8.
        if (mSecCallPopupService.isDuringCallAvailable()) {
            showRingingControls = (status == InCallPresenter.InCallState.INCOMING);
            showDuringCallControls = !isDisconnect && status != InCallPresenter.InCallState.INCOMING;
            showResumeCallControls = call.getState() == 8;
        } else {
            // without during call support only the ringing controls are shown
            isDisconnect = false;
            showDuringCallControls = false;
            showRingingControls = true;
            showResumeCallControls = false;
        }
        if (InCallUtils.needToDisableForKnox(16)) {
            isStreamAllowed = false;
        }
        if (InCallUIFeature.hasFeature("support_nsri_secure")
                && InCallUISystemDB.isNsriSecureCallMode()) {
            isStreamAllowed = false;
        }
        // This Knox restriction hides the end-call row even for a disconnected call.
        if (InCallUtils.needToDisableForKnox(128)) {
            isDisconnect = false;
        }

        // Update the buttons state based on the status of the call
        if (showRingingControls) {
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
            // An auto-answered call keeps the ringing row visible instead of the during-call row.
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
        // The gradient height is copied from the popup info after the next layout, because its
        // measured height is 0 until then.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver observer = getViewTreeObserver();
                        if (observer != null && observer.isAlive()) {
                            // Removed on the first call so the height is copied once per update.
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
                        // The gradient is shown only while there is an incoming call.
                        if (CallList.getInstance().hasIncomingCall()) {
                            mGradientAnimationView.show();
                        }
                    }
                });

        // The colour and the show animation are applied right away, before the layout listener
        // sets the height.
        mGradientAnimationView.updateGradientColor(drawable);
        mSecCallPopupService.animateForShowIfNecessary();
    }

    public void updateLayout(ContactInfoCache.ContactCacheEntry cacheEntry) {
        if (mPhotoContainer == null || mNameLayout == null || mName == null ||
                mAgifPhotoContainer == null) {
            return;
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }
        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) mName.getLayoutParams();
        // An unknown caller with no number shown, and not flagged as spam when spam support is on,
        // gets the taller unknown-name height.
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
        // The mute button is always set from the current audio mode.
        boolean isMuteState = AudioModeProvider.getInstance().getMute();
        Log.v(this, "- isMuteState: " + isMuteState);
        if (mMuteBtn != null) {
            mMuteBtn.setChecked(isMuteState);
        }
    }
}
