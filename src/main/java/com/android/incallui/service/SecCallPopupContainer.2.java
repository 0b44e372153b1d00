package com.android.incallui.service;

import android.animation.AnimatorSet;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.contacts.common.preference.ContactsPreferences;
import com.android.contacts.common.util.ContactDisplayUtils;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.CallerInfo;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIConfig;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentPopup;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.sec.ims.options.Capabilities;
import java.util.List;

/**
 * This class encapsulates all the main screen widgets that are associated with call popup.
 * This class is declared as RelativeLayout to easily manage the sepreate the views based on policy of a operator.
 */
public class SecCallPopupContainer extends RelativeLayout
    implements Chronometer.OnChronometerTickListener, BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {
    public RejectMsgContentPopup mRejectMsgContent;
    private SecCallPopupService mSecCallPopupService;
    private AnimatorSet mCallTimeAnimatorSet;
    private boolean mIsUsableVoiceAssistant = false;
    private ViewStub mSimIconLabelStub;
    private ViewStub mSimIconLabelLargeStub;
    private ImageView mSimIconLabel;
    private ImageView mSimIconLabelLarge;
    private TextView mCardSubscriber;
    private TextView mDivider;
    private RelativeLayout mVideoCallLayout;
    private Chronometer mCallTime;
    private class KnoxCustomAutoAnswerTimer extends CountDownTimer {
        private int mAudioMode;
        private KnoxCustomAutoAnswerTimer(long millisInFuture, long countDownInterval, int audioMode) {
            super(millisInFuture, countDownInterval);
            mAudioMode = audioMode;
        }

        @Override
        public void onFinish() {
            // The incoming call is looked up again at expiry. If it was answered or ended during
            // the countdown, nothing is done.
            Call incomingCall = CallList.getInstance().getIncomingCall();

            if(incomingCall != null) {
                log("KnoxCustomAutoAnswerTimer onAnswer");
                mSecCallPopupService.onAnswerWithWaitingCheck();
                // The audio route is set only after the answer request, using the mode captured
                // when the timer was started.
                TelecomAdapter.getInstance().setAudioRoute(mAudioMode);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            log("KnoxCustomAutoAnswerTimer onTick: " + millisUntilFinished);
        }
    };

    private KnoxCustomAutoAnswerTimer mKnoxCustomAutoAnswerTimer;
    private Button mMessageBtn;
    private Button mVoiceCallBtn;
    private Button mVideoCallBtn;
    private TextView mCityId;
    private ViewStub mRecordInfoStub;
    private ImageView mRecordIcon;
    private TextView mRecordText;
    private Chronometer mRecordTime;
    private ContactsPreferences mContactsPreferences;
    private ImageView mSubIconLabel;
    private ImageView mSubIconLabelStub;
    private int mEndCallRepeatCount;

    /**
     * Adjusts the text size and width of the end call buttons depending on
     * whether the video call button is shown.
     */
    private void arrangeEndCallButtonsForUsa() {
        // All three buttons share one width and text size. The three-icon values are used only
        // while the video layout is visible.
        boolean showVideoCallButton = false;
        if (mVideoCallLayout != null
                && mVideoCallLayout.getVisibility() == View.VISIBLE) {
            showVideoCallButton = true;
        }
        Log.v(this,
                "arrangeEndCallButtonsForUsa - showVideoCallButton : "
                        + showVideoCallButton, true);

        int twoIconButtonWidth = (int) getResources().getDimension(
                R.dimen.sec_call_popup_button_two_icon_width);
        int threeIconButtonWidth = (int) getResources().getDimension(
                R.dimen.sec_call_popup_button_three_icon_width_end);

        // getDimension returns pixels, so the sizes are applied with COMPLEX_UNIT_PX to avoid a
        // second scaling.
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
        boolean isIMSReg = SystemServiceUtils.isImsRegistered();
        boolean isIMSCapa = InCallUtils.checkIMSCapability(getContext(), Capabilities.FEATURE_CHAT);
        Log.v(this, "isIMSReg: " + isIMSReg + ", isIMSCapa: " + isIMSCapa, true);
        // All three conditions must hold. Otherwise the current icon and colour are left unchanged
        // rather than reset.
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
        Log.v(this, "changeVideoCallIcon - enabled : " + isEnable, true);
        Drawable mVideoCallIcon;

        // The icon is dimmed unless the button is enabled and the device can make video calls. The
        // text colour below follows the same test.
        mVideoCallIcon = getResources().getDrawable((isEnable && InCallUtils.isCapableVideoCall(getContext())) ?
                R.drawable.sec_popup_end_button_video_icon : R.drawable.sec_popup_end_button_video_icon_dim, null);

        int mVideoCallTextColor;

        mVideoCallTextColor = getResources().getColor(
                (isEnable && InCallUtils.isCapableVideoCall(getContext())) ? R.drawable.sec_popup_voicecall_button_text_color
                        : R.drawable.sec_popup_videocall_button_text_color_dim, null);

        if (mVideoCallBtn != null) {
            mVideoCallBtn.setCompoundDrawablesWithIntrinsicBounds(mVideoCallIcon,
                    null, null, null);
            mVideoCallBtn.setTextColor(mVideoCallTextColor);
        }

    }

    /**
     * Dispatches callback to the accessibility delegate.
     */
    private void dispatchPopulateAccessibilityEvent(AccessibilityEvent event, View view) {
        if (null != view) {
            final List<CharSequence> text = event.getText();
            // The count is taken before the view fills the event, so an unchanged count afterwards
            // means the view added no text of its own.
            int size = text.size();
            view.dispatchPopulateAccessibilityEvent(event);
            // An event with an empty text list may not be announced, so a placeholder entry is
            // added to make sure it is still sent.
            if (size == text.size()) {
                text.add(null); // Force the text event send
            }
        }
    }

    // Return the name to use in the UI for a given ContactInfoCache entry.
    private String getNameForCall(ContactInfoCache.ContactCacheEntry contactInfo) {
        String retval = null;
        if (contactInfo != null) {
            retval = ContactDisplayUtils.getPreferredDisplayName(contactInfo.namePrimary, contactInfo.nameAlternative,
                    mContactsPreferences);

            // With no preferred name, the number is shown, which may itself be null. A non-empty
            // preferred name is still replaced by namePrimary whenever that is set, so the
            // display-order preference only takes effect when namePrimary is null.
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

        // contactInfo is dereferenced without a check, so callers must pass a non-null entry. The
        // result can be null when both the geo description and the location are missing.
        if (TextUtils.isEmpty(contactInfo.namePrimary)) {
            if (InCallUIFeature.hasFeature("geo_description_disable")) {
                retval = contactInfo.location;
            } else {
                retval = CallerInfo.getGeoDescription(getContext(),contactInfo.number);
                if(retval == null){
                    retval = contactInfo.location;
                }
            }
        } else {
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

    private Handler getServicePopupHandler(){
        return mSecCallPopupService.mHandler;
    }

    private float getTextSizeUntilLargeSize(float originalDefaultSize) {
        // The pixel size is divided by density and then multiplied by the returned factor. For
        // example, 48 px at density 3.0 gives 16 before scaling.
        return (originalDefaultSize / GraphicResourceUtils.getDensity())
                * GraphicResourceUtils.setTextSizeUntilLargeSize();
    }

    /**
     * Inflate callpopup sim icon labels.
     */
    private void inflateCallPopupSimIconLabel() {
        // The stubs are cached on the first call, because after inflation they are removed from
        // the layout and findViewById no longer returns them.
        if (mSimIconLabelStub == null) {
            mSimIconLabelStub = (ViewStub) findViewById(R.id.simiconlabel_stub);
        }

        if (mSimIconLabelLargeStub == null) {
            mSimIconLabelLargeStub = (ViewStub) findViewById(R.id.simiconlabellarge_stub);

        }

        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            mSubIconLabel = (ImageView) findViewById(R.id.subiconlabel);
            mSubIconLabelStub = (ImageView) findViewById(R.id.subiconlabel_stub);
        }

        // A ViewStub can be inflated only once. On a repeat call the cached stub throws
        // IllegalStateException, which is logged. The label lookups below are then skipped, so the
        // fields keep the views found on the first call.
        try {
            if (mSimIconLabelStub != null) {
                // Initialize the ViewStub object and get the CallPopup SIM Icon
                mSimIconLabelStub.inflate();
            }

            if (mSimIconLabelLargeStub != null) {
                mSimIconLabelLargeStub.inflate();
            }

            // The two layouts use different ids for the SIM label, so the lookup must match the
            // feature that picked the layout.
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
        // Once the stub is cached, later calls do nothing, so the layout is inflated and the tick
        // listener attached only once. If the stub is not found, the next call tries again.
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
                        // The time elapsed since the chronometer base, in ms, is what setTTS reads
                        // out.
                        long time = SystemClock.elapsedRealtime() - cArg.getBase();
                        setTTS(time, mRecordTime);
                    }

                });
            }
        }
    }

    private void initVoiceAssistant() {
        Log.i("SecCallPopupContainer", "initVoiceAssistant()", true);
        setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host,
                                                              android.view.accessibility.AccessibilityEvent event) {
                // Events are reported under this class name rather than the popup's own.
                event.setClassName("com.android.incallui.InCallActivity");
                Log.i("SecCallPopupContainer", "dispatchPopulateAccessibilityEvent()",true);
                // A message is posted only if none is already pending, so a burst of accessibility
                // events within 500 ms results in a single message.
                if (!mIsUsableVoiceAssistant
                        && !getServicePopupHandler().hasMessages(170)){
                    getServicePopupHandler()
                            .sendMessageDelayed(Message.obtain(getServicePopupHandler(),
                                    170),
                                    500L);
                }
                // Returning true without calling super marks population as done, so the default
                // population of this view and its children is skipped.
                return true;
            }

        });
    }

    private boolean isCheckAddReminder() {
        // The reminder is shown by default, including when there is no reject-message content or
        // no switch. Any one of the three checks below turns it off.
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
        boolean isNeedHideImageForConcept = true;
        // call.getState() is evaluated last, so the call is dereferenced only when the other
        // conditions hold. The result is true only when all four are met.
        if (InCallUtils.isExistsSuguden()
                && mSecCallPopupService.mContactInfo != null
                && mSecCallPopupService.mContactInfo.hide_status
                && call.getState() == 4) {
            Log.d(this, "isNeedHideImageForSugudenConcept - this is Suguden hide case", true);
        } else {
            isNeedHideImageForConcept = false;
        }

        return isNeedHideImageForConcept;
    }

    private void knoxCustomStartAutoAnswerTimer(int delay, int audioMode) {
        // Any running countdown is cancelled first, so only one timer can answer the call.
        knoxCustomStopAutoAnswerTimer();
        // The delay is in seconds and the timer ticks once per second. For example, a delay of 5
        // gives 5000 ms with about five logged ticks.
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
        boolean showVideoCallButton = true;
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            // The preferred voice SIM defaults to 1. A value of 1 uses slot 0, a value of 2 uses
            // slot 1, and any other value accepts either slot. For example, 0 with only slot 1
            // capable still gives true.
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

        String mccMnc = InCallUIConfig.getSimOperatorNumeric(call);

        // The branches are tested in order and the first match decides. The operator UI features
        // therefore override every generic block below, even when those blocks would hide the
        // button.
        if(InCallUIFeature.hasFeature("vzw_volte_ui")){
            // On this UI the call must also allow the 268435456 capability and TTY must be off; PS
            // video support alone is not enough.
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
            showVideoCallButton = isAvailablePSVT;
        }else if(InCallUIFeature.hasFeature("hide_vt_button_during_unsupported")
                && ((!InCallUIFeature.hasFeature("csvt_supprt")) || InCallUIFeature.hasFeature("csvt_rcv_only"))
                && InCallUIFeature.hasFeature("enabled")
                && !isAvailablePSVT){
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
            // With neither CS nor PS video available, the button is always hidden.
            showVideoCallButton = false;
            Log.i("SecCallPopupContainer", "needToShowVideoCallButton : false(5)",true);
        }

        return showVideoCallButton;
    }

    private void removeMessageForBlinkTime() {
        if (getServicePopupHandler().hasMessages(105)) {
            getServicePopupHandler().removeMessages(105);
        }
        if (mCallTimeAnimatorSet != null && mCallTimeAnimatorSet.isRunning()) {
            // The count is reset before end() because end() notifies the set's end listeners at
            // once, and they must already see zero.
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
        long callStart = -1;
        long elapsedTime = 0;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        // A missing call is treated as state 2, so only a call in state 3 gets a start time; every
        // other case hides and stops the timer.
        int state = (call != null) ? call.getState() : 2;
        if (state == 3) {
            callStart = call.getConnectTimeMillis();

            if (InCallUIFeature.hasFeature("ctc_call_time_duration")) {
                // With this feature the earliest CDMA call's connect time takes over, so the shown
                // duration counts from the first call. Without such a call, the displayed call's
                // own time is kept.
                Call cdmaCall = CallList.getInstance().getCdmaEarliestCallForTime();
                if (cdmaCall != null) {
                    callStart = cdmaCall.getConnectTimeMillis();
                }
            }
        }

        // Connect time is wall-clock, but Chronometer counts from elapsedRealtime, so the elapsed
        // span is moved onto that clock. For example, a call connected 90,000 ms ago gives a base
        // 90,000 ms before now, and the timer shows 01:30. When callStart stays -1, the base is
        // computed but not used.
        elapsedTime = System.currentTimeMillis() - callStart;
        long base = (SystemClock.elapsedRealtime() - elapsedTime);

        if (callStart > -1) {
            if (mCallTime != null) {
                mCallTime.setBase(base);
                mCallTime.start();
                mCallTime.setVisibility(View.VISIBLE);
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
        // With no call to display, the label is set to an empty title, which clears the previous
        // SIM name.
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
        if (((InCallUIFeature.hasFeature("ecid_enable") && (
                InCallUIFeature.hasFeature("feature_vzw")
                        || InCallUIFeature.hasFeature("feature_spr")
                        || InCallUIFeature.hasFeature("feature_att")))
                || InCallUIFeature.hasFeature("callprotect_enable")) && mCityId != null) {
            if (!TextUtils.isEmpty(cityName)) {
                mCityId.setText(cityName);
                mCityId.setVisibility(View.VISIBLE);
                updateGradientView();
            } else {
                // An empty city hides the label only for this operator. Elsewhere the previous
                // text and visibility are kept.
                if (InCallUIFeature.hasFeature("feature_vzw")) {
                    mCityId.setText(null);
                    mCityId.setVisibility(View.GONE);
                }
            }
        }
    }

}
