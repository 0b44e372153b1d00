package com.android.incallui.service;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentPopup;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.service.ui.SmartCallPopupUI;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.widget.GradientAnimationView;
import java.util.List;

/**
 * Popup layout for an ongoing or incoming call. It also receives chronometer ticks, reject-message
 * item clicks and answer-memo clicks.
 */
public class SecCallPopupContainer extends RelativeLayout
        implements Chronometer.OnChronometerTickListener,
        BaseRejectMsgContent.OnItemClickListener, RejectMsgContentPopup.OnAnswerMemoClickListener {

    private SecCallPopupService mSecCallPopupService;

    // phone call info
    private ImageView mPhoto;
    private TextView mCallStateLabel;
    private Chronometer mCallTime;
    private TextView mName;

    private TextView mCityId;
    private GradientAnimationView mGradientAnimationView;
    private TextView mNumberLabel;
    private String mCityInformation = null;
    private TextView mPhoneNumber;

    private View mDuringCallPopupButtons;
    private View mCallNumberAndLabel;


    public RejectMsgContentPopup mRejectMsgContent;
    private View mRejectMsgBtnContainer;
    private Button mRejectMsgBtn;
    private ToggleButton mSpeakerBtn;
    private ImageButton mFullScreenBtn;
    private TextView mAttemptingTextSPR;
    private ImageView mHdWifiIcon;
    private RelativeLayout mSpeakerLayout;

    private SmartCallPopupUI mSmartCallPopupUI;

    /**
     * Does nothing if either argument is null. Later steps overwrite earlier ones, so keep the
     * order: call-protect text replaces the city info, the threat-level label replaces the contact
     * label and clears the number, and the text size is computed last.
     */
    public void updatePrimaryDisplayInfo(Call call, ContactInfoCache.ContactCacheEntry contactCache) {

        if (contactCache == null || call == null) {
            return;
        }

        log("updatePrimaryDisplayInfo: " + contactCache);

        // This writes into the shared cache entry, not a copy, so the stored city string becomes
        // the entry's location for every later reader. It happens only when the city string is
        // non-empty.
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
            conferenceCallName = getResources().getString(R.string.secConferenceCallName);
            // Plain text replacement rather than String.format. With 3 child calls, "%d" in the
            // label becomes "3". A label without "%d" is shown unchanged.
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
            if (displayCall != null) {
                CoreAppsContact coreAppsContact = CoreAppsContactManager.getInstance()
                        .getCoreAppsContact(displayCall.getNumber());
                if (coreAppsContact != null && !TextUtils.isEmpty(coreAppsContact.name)) {
                    name = coreAppsContact.name;
                    remoteNumber = contactCache.number;
                }
            }
        }

        // Computed before the suguden substitution below. Putting the number in the name slot
        // there does not count as a number-formatted name.
        boolean isNumberFormattedAsName = (name != null && name.equals(contactCache.number));
        if (InCallUtils.isExistsSuguden()
                && contactCache.contactExists
                && mSecCallPopupService.mContactInfo != null
                && mSecCallPopupService.mContactInfo.hide_status
                && call.getState() == Call.State.INCOMING) {
            // The log says "empty", but the name is actually replaced with the number, not with an
            // empty string.
            log("name is changed empty value because this is suguden concept", true);
            name = contactCache.number;
        }
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            setCallPopupSimIconLabel(InCallUtilsMultiSIM.getPhoneId(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false)));
        }
        setPrimaryName(name, isNumberFormattedAsName);
        setPrimaryPhoneNumber(remoteNumber);

        if (InCallUIFeature.hasFeature("show_calllog_memo") &&
                !contactCache.contactExists) {
            // From here on, remoteNumber may hold the memo result. The phone number view above
            // already got the earlier value, but the city-info checks and setPrimaryLabelAndNumber
            // below use the new one.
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
                String location = contactCache.location;
                setCityInfo(location);

                // Sprint/AT&T variant: city info is always set. The number line is cleared only
                // when the name is the number and the number equals the location, so the same
                // string is not shown twice.
                if (isNumberFormattedAsName && !TextUtils.isEmpty(remoteNumber) &&
                        remoteNumber.equalsIgnoreCase(location)) {
                    setPrimaryPhoneNumber("");
                }
            }
        }

        // Runs after the ecid branch on purpose, so call-protect text wins over any city info set
        // above.
        if (InCallUIFeature.hasFeature("callprotect_enable") &&
                contactCache.callProtectInfo != null && contactCache.callProtectInfo.e != null) {
            setCityInfo(contactCache.callProtectInfo.e);
        }


        // *** Label
        setPrimaryLabel(contactCache.label);

        // Must follow the label set just above. The threat level replaces that label and hides the
        // phone number.
        if (InCallUIFeature.hasFeature("callprotect_enable_phaseii") &&
                contactCache.callProtectInfo != null && contactCache.callProtectInfo.c != null) {
            setPrimaryLabel(getContext().getString(R.string.call_protect_threat_level, contactCache.callProtectInfo.c));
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

        // The geo description is set only when ecid is off, because the ecid branch above already
        // fills the city line.
        if (!InCallUIFeature.hasFeature("ecid_enable")) {
            if (!InCallUIFeature.hasFeature("geo_description_disable") &&
                (InCallUIFeature.hasFeature("feature_spr") || InCallUIFeature.hasFeature("feature_att"))) {
                InCallUIExtension.setPrimaryGeoDescription(mCityId, contactCache);
            }
        }
        if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")) {
            setPrimaryMessage(contactCache.message);
        }

        // Gets the possibly memo-replaced number, not the one shown by setPrimaryPhoneNumber
        // above.
        setPrimaryLabelAndNumber(contactCache, remoteNumber);
        updateLayout(contactCache);

        if (mSmartCallPopupUI != null) {
            mSmartCallPopupUI.updatePrimaryDisplayInfo(call, contactCache);
        }
        if (InCallUIFeature.hasFeature("phone_number_locator")
                && InCallUISystemDB.isPhoneNumberLocatorOn()) {
            managePhoneNumberLocator(call.getState());
        }
        // Kept last because it reads the name text and the visibility of the label/number row set
        // by the steps above.
        updateTextSize();
    }

    /**
     * Returns without changes if the call or any reject-message view is missing. The message list
     * is rebuilt only for INCOMING and CALL_WAITING calls.
     */
    void updateRejectMsgContent(Call call) {
        if (call == null || mRejectMsgContent == null ||
                mRejectMsgBtnContainer == null || mRejectMsgBtn == null) {
            return;
        }

        if (call.getState() == Call.State.INCOMING ||
                call.getState() == Call.State.CALL_WAITING) {

            List<String> messageList;
            // && binds tighter than ||, so there are three independent cases: whitepage with state
            // >= 2, whowho with a name, or spam. Any one of them selects the block/report list
            // instead of the call's own text responses.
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

            // The list is configured even when the button row is then hidden for lack of the
            // respond-via-text capability.
            mRejectMsgContent.configureRejectMsgList(messageList);

            boolean canrejectwithmessage = call.can(android.telecom.Call.Details.CAPABILITY_RESPOND_VIA_TEXT);
            mRejectMsgBtnContainer.setVisibility(canrejectwithmessage ? View.VISIBLE : View.GONE);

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
            // Runs after the button text is set above. When smart-call info exists, its
            // block/report text replaces that text.
            updateSmartCallRejectMsg(call);
        } else {
            // In every other state both the message list and its button row are hidden.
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
            mRejectMsgBtn.setText(getResources().getString(hasWhoWhoInfo ? R.string.smart_call_block_report_number_whowho
                    : R.string.smart_call_block_report_number));
        }
        if (InCallUIFeature.hasFeature("agif_reject_service")
                && (hasWhitepageInfo || hasWhoWhoInfo)) {
            mRejectMsgContent.showAgifList(false);
        }
    }

    /**
     * Acts only while the during-call buttons are visible. Otherwise the speaker button is left as
     * it is.
     */
    void updateSpeakerButton() {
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
                    // While call forwarding is on, the speaker layout becomes INVISIBLE rather
                    // than GONE, so it keeps its place in the layout.
                    int keypadButtonVisibility = View.INVISIBLE;
                    mSpeakerBtn.setVisibility(AudioUtils.isCallForwardingState() ? View.INVISIBLE
                            : View.VISIBLE);
                    if (mSpeakerLayout != null) {
                        mSpeakerLayout.setVisibility(
                                !AudioUtils.isCallForwardingState() ? View.VISIBLE
                                : keypadButtonVisibility);
                    }
                }

                // Enabled unless NSRI secure mode is active. A true result from the Knox check
                // then forces it off regardless.
                boolean speakerButtonEnabled = !InCallUIFeature.hasFeature("support_nsri_secure")
                        || !InCallUISystemDB.isNsriSecureCallMode();
                speakerButtonEnabled = !InCallUtils.needToDisableForKnox(8) ? speakerButtonEnabled : false;

                mSpeakerBtn.setEnabled(speakerButtonEnabled);
            }
        }
    }

    /**
     * Colors follow four cases: connected with background showing (normal colors), a fresh
     * transition to DISCONNECTED with no live call (animated to end colors), a live call still
     * shown (colors untouched), and anything else (end colors set at once). Alpha is handled
     * separately afterwards.
     */
    public void updateTextColor(int state) {

        log("updateTextColor - state : " + Call.State.toString(state), true);
        int textColorDefaultColorId = R.color.sec_popup_call_state_label_text_color;
        int mNumberTextColorId = R.color.sec_popup_call_label_and_number_text_color;
        int disconnectedColorId = R.color.sec_endcall_state_label_color;
        int callStateEndBannerTextColorId = R.color.sec_incall_call_banner_end_text_color;
        int callStateEndBannerSubTextColorId = R.color.sec_incall_call_banner_default_subtext_color;
        int accentDefaultColorId = R.color.sec_incall_accent_default_color;
        int accentColorId = R.color.sec_incall_accent_color;
        final boolean cuSim = InCallUIFeature.hasFeature("support_chn_cu_hd_voice_call") && InCallUtils.isChnCuSIM();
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
                mPhoneNumber.setTextColor(getResources().getColor(mNumberTextColorId, null));
            }
            if (mNumberLabel != null) {
                mNumberLabel.setTextColor(getResources().getColor(mNumberTextColorId, null));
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
            ValueAnimator acolorAnimation = null;
            ValueAnimator bcolorAnimation = null;
            ValueAnimator ccolorAnimation = null;
            ValueAnimator dcolorAnimation = null;

            int duration = getResources().getInteger(R.integer.end_call_color_duration);

            // The four animators start together with the same resource duration. Each one only
            // touches views that are non-null when it ticks.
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
                    getResources().getColor(mNumberTextColorId, null),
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
            // The listener uses the CU-SIM flag computed when this method ran, not a value checked
            // at each frame.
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
            log("updateTextColor : has live call", true);
        } else {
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
        // Comes after the color branches so an INCOMING call always gets the accent tint on the
        // HD/Wi-Fi icon, whatever branch ran.
        if (state == Call.State.INCOMING) {
            log("updateTextColor : for INCOMING", true);
            if (mHdWifiIcon != null && !cuSim) {
                mHdWifiIcon.setColorFilter(getResources().getColor(accentColorId, null));
            }
        }

        // Held calls dim name, number, label and photo to 40%. Going from ONHOLD to ACTIVE fades
        // them back to full. Any other state snaps straight to full opacity.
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
            // Each play() adds an independent animator, so all fades start together. The duration
            // set on the set applies to every child.
            AnimatorSet mFadeIn = new AnimatorSet();

            if (mName != null) {
                mFadeIn.play(ObjectAnimator.ofFloat(mName, View.ALPHA, 1.0f));
            }
            if (mPhoneNumber != null) {
                mFadeIn.play(ObjectAnimator.ofFloat(mPhoneNumber, View.ALPHA, 1.0f));
            }
            if (mNumberLabel != null) {
                mFadeIn.play(ObjectAnimator.ofFloat(mNumberLabel, View.ALPHA, 1.0f));
            }
            if (mPhoto != null) {
                mFadeIn.play(ObjectAnimator.ofFloat(mPhoto, View.ALPHA, 1.0f));
            }
            mFadeIn.setDuration(getResources().getInteger(R.integer.enable_alpha_duration));
            mFadeIn.start();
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

    /**
     * Does nothing unless all four views exist. When the label/number row is GONE, the name uses
     * the unknown-caller size and the label/number size stays 0, which is applied to those hidden
     * views.
     */
    public void updateTextSize() {
        if (mName != null && mCallNumberAndLabel != null && mNumberLabel != null && mPhoneNumber != null) {
            float primaryNameSize = 0.0f;
            float callLabelNubmerSize = 0.0f;
            if (mCallNumberAndLabel.getVisibility() != View.GONE) {
                /* To support bigger font size */
                primaryNameSize = getTextSizeUntilLargeSize(getResources().getDimension(R.dimen.sec_call_popup_primary_name_text_size));
                callLabelNubmerSize = getTextSizeUntilLargeSize(getResources().getDimension(R.dimen.sec_call_popup_call_label_text_size));
            } else {
                primaryNameSize = getTextSizeUntilLargeSize(getResources().getDimension(R.dimen.sec_call_popup_primary_name_unknown_text_size));
            }

            // The name size is adjusted again from the current name text after the resource size
            // is chosen.
            primaryNameSize = setPrimaryNameSize(mName.getText().toString(), primaryNameSize);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryNameSize);
            mNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, callLabelNubmerSize);
            mPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, callLabelNubmerSize);
        }
    }

    /**
     * Only logs when the gradient view is missing, so calling it before the view is bound is
     * harmless.
     */
    public void upgradeGradientColor() {
        if (mGradientAnimationView == null) {
            Log.i("SecCallPopupContainer", "upgradeGradientColor: mGradientAnimationView is null", true);
        } else {
            mGradientAnimationView.updateGradientColor();
        }
    }

    /**
     * Count-down used for Knox auto-answer. Ticks only log. The audio route is fixed when the
     * timer is constructed.
     */
    private class KnoxCustomAutoAnswerTimer extends CountDownTimer {

        private int mAudioMode;

        private KnoxCustomAutoAnswerTimer(long millisInFuture, long countDownInterval, int audioMode) {
            super(millisInFuture, countDownInterval);
            mAudioMode = audioMode;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            log("KnoxCustomAutoAnswerTimer onTick: " + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // If the incoming call has already gone when the timer ends, nothing is answered and
            // the route is left unchanged.
            Call call = CallList.getInstance().getIncomingCall();
            if (call != null) {
                log("KnoxCustomAutoAnswerTimer onAnswer");
                mSecCallPopupService.onAnswerWithWaitingCheck();
                // Set after answering, so the route applies to the call that was just answered.
                TelecomAdapter.getInstance().setAudioRoute(mAudioMode);
            }
        }
    }

}
