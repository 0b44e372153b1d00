/*
 * Overlays smart-call and spam-call details on a voice call card. It looks up the displayed call's
 * contact cache entry and, based on feature flags and on whether the phone is in emergency or
 * ultra power saving mode, replaces the card's primary name, number and photo with a smart-call
 * name, number, icon, category or city line, extra text and a registered image, or shows a spam
 * report line instead. The resume, view-creation, call-state and primary-contact callbacks act
 * only when the owning fragment is a VoiceCallCardFragment, and then forward to private overloads.
 * Views are looked up in onViewCreated, so every update path assumes that has already run.
 * First-time fade, slide and scale animations are gated by static flags shared by all instances.
 */
package com.android.incallui.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.common.GeoUtil;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.anim.CallCardCommonViewElement;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.VoiceCallCardFragment;
import com.android.incallui.operator.chn.SpamCallInfo;
import com.android.incallui.smartcall.SmartCallInfo;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecOpenThemeUtils;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.widget.SecCallTextView;
import com.samsung.android.view.interpolator.SmoothEaseOut;

/**
 * The swap-animation, click and arrange-layout hooks are empty, so only resume, view creation and
 * destruction, call-state and primary-contact callbacks do any work here.
 */
public class CallCardSmartCallView implements View.OnClickListener,
        ICallCardViewAdapter {

    private static final String LOG_TAG = "CallCardSmartCallView";

    /**
     * Owning card fragment, cast to VoiceCallCardFragment by the callbacks; it also supplies the
     * resources read by the spam, filter and unsaved-photo helpers.
     */
    private final CallCardFragment mFragment;
    /**
     * Last state handled by setCallState, used to skip repeats; for example, setCallState(4)
     * followed by setCallState(4) runs the refresh once. Because it starts at 0, a first call with
     * state 0 is also skipped.
     */
    private int previousCallState = 0;
    /**
     * Timeout flag from the most recent three-argument updateSmartCallInfo. It is reused by the
     * two-argument overload, setCallState and setPrimary, and decides whether the searching
     * message is shown.
     */
    private boolean misTimeout = false;

    /**
     * Spam report count line, found only after its stub inflates under the spam feature; null
     * otherwise.
     */
    private TextView mSpamReportScore;
    /**
     * The two stub fields serve as markers that the layouts were inflated: setPrimarySpamInfo
     * returns at once when either is null.
     */
    private ViewStub mSpamReportScoreStub;
    private ViewStub mSmartCallCategoryOrCityStub;
    /**
     * A non-null value gates the end-of-call clearing of the extra text in setSmartCallEndState.
     */
    private ViewStub mSmartCallExtraTextStub;

    /**
     * Group of smart-call views that is registered with the activity's animation center while the
     * view exists; updateSmartCallPhoto adds or removes the photo from it later.
     */
    private CallCardCommonViewElement mAnimationElement;
    private View mSmartCallInfoView;
    private ImageView mSmartCallSafeIcon;
    private SecCallTextView mSmartCallName;
    private SecCallTextView mSmartCallSearchingMessage;
    private SecCallTextView mSmartCallNumber;
    private ImageView mSmartCallPhoto;
    private SecCallTextView mSmartCallCategoryOrCity;
    private SecCallTextView mSmartCallExtraText;
    private ImageView mSmartCallIconImage;
    private View mNameLayout;

    /**
     * Running animator sets are kept so that a repeat request during playback returns early
     * instead of stacking a second animation on the same views.
     */
    private AnimatorSet mSmartCallPhotoAnimatorSet;
    private AnimatorSet mSmartCallTextAnimatorSet;
    /**
     * These static flags are shared by every instance and are only ever set to true here. After a
     * flag is set, the matching photo scale, name slide or text fade is skipped or replaced by a
     * plain visibility change.
     */
    private static boolean hasbeenPhotoUpdate = false;
    private static boolean hasbeenNameUpdate = false;
    private static boolean hasbeenCategoryOrCityUpdate = false;
    private static boolean hasbeenExtraTextUpdate = false;

    public CallCardSmartCallView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void animateForSwap() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void arrangePrimaryLayout() {

    }

    @Override
    public void onResume() {
        // Reapplies smart-call and spam state from the cache for the call chosen by
        // getCallToDisplay; a missing call or cache entry leaves the card unchanged.
        if (mFragment instanceof VoiceCallCardFragment) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                ContactInfoCache.ContactCacheEntry entry = ContactInfoCache
                        .getInstance(((VoiceCallCardFragment) mFragment).getContext())
                        .getInfo(call.getId());
                if (entry != null) {
                    setPrimary((VoiceCallCardFragment) mFragment, entry);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view) {
        if (mFragment instanceof VoiceCallCardFragment) {
            onViewCreated((VoiceCallCardFragment) mFragment, view);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs without the fragment type check, so the element is detached from the animation
        // center whatever the fragment is.
        removeAnimationElement();
    }

    @Override
    public void setCallState(int state) {
        if (mFragment instanceof VoiceCallCardFragment) {
            setCallState((VoiceCallCardFragment) mFragment, state);
        }
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry entry) {
        if (mFragment instanceof VoiceCallCardFragment) {
            setPrimary((VoiceCallCardFragment) mFragment, entry);
        }
    }

    /**
     * Refreshes spam and smart-call views once per distinct state. Spam info is applied even in
     * emergency or ultra power saving mode, while the smart-call refresh is suppressed there.
     */
    private void setCallState(VoiceCallCardFragment voiceCallCardFragment, int state){
        boolean isEmergencyly = PhoneModeUtils.isEmergencyMode() || PhoneModeUtils.isUltraPowerSavingMode();

        // previousCallState is updated only inside this branch, so the comparison always uses the
        // last state that was actually processed.
        if (previousCallState != state) {
            Log.v(LOG_TAG, "setCallState state :  " + state);
            if (InCallUIFeature.hasFeature("support_spam_call")) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (call != null) {
                    ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(voiceCallCardFragment.getContext()).getInfo(call.getId());
                    // A missing cache entry or an emergency call skips the spam update, but the
                    // photo tint logic below still runs.
                    if (entry != null && !CallTypeUtils.checkEmergencyCall(call)) {
                        setPrimarySpamInfo(voiceCallCardFragment, call, entry.spamCallInfo, entry.contactExists, entry.isYellowPage, entry.isVoiceMail);
                    }

                    // Once the spam image is visible, the disconnected state tints it through
                    // setSmartCallPhotoFilter, and dialing or incoming removes any tint left over
                    // from an earlier end state.
                    if (isSpamCallImageShowing() && call.getState() == Call.State.DISCONNECTED) {
                        setSmartCallPhotoFilter(call.getState());
                    } else if (isSpamCallImageShowing() && (call.getState() == Call.State.DIALING || call.getState() == Call.State.INCOMING)) {
                        mSmartCallPhoto.setColorFilter(null);
                    }
                }
            }

            // The smart-call refresh runs before the end-state pass; setSmartCallEndState returns
            // early unless the call is disconnecting or disconnected.
            if (InCallUIFeature.hasFeature("support_smart_call") && !isEmergencyly) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (call != null && !CallTypeUtils.checkEmergencyCall(call)) {
                    updateSmartCallInfo(voiceCallCardFragment, call, misTimeout);
                    setSmartCallEndState(voiceCallCardFragment, call);
                }
            }
            previousCallState = state;
        }
    }

    /**
     * The smart-call part uses the presenter's primary call, while the spam part uses
     * getCallToDisplay. The two can be different calls, and each part only skips itself when its
     * own call is null.
     */
    private void setPrimary(VoiceCallCardFragment voiceCallCardFragment,
            ContactInfoCache.ContactCacheEntry entry){
        Call call = voiceCallCardFragment.getPresenter().getPrimaryCall();
        boolean isEmerg = PhoneModeUtils.isEmergencyMode() || PhoneModeUtils.isUltraPowerSavingMode();

        if (InCallUIFeature.hasFeature("support_smart_call") && !isEmerg &&
                    call != null && !CallTypeUtils.checkEmergencyCall(call)) {
            updateSmartCallInfo(voiceCallCardFragment, call, misTimeout);
            setSmartCallEndState(voiceCallCardFragment, call);
        }

        // Spam decoration additionally requires SmartCallUtil.isSpamEnable(), unlike the spam
        // branch in setCallState.
        if (InCallUIFeature.hasFeature("support_spam_call") && SmartCallUtil.isSpamEnable() && !isEmerg) {
            if(entry != null){
                SpamCallInfo spamCallInfo = entry.spamCallInfo;
                Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

                if( callToDisplay != null) {
                    setPrimarySpamInfo(voiceCallCardFragment, callToDisplay, spamCallInfo, entry.contactExists, entry.isYellowPage, entry.isVoiceMail);

                    // The SIM label is refreshed from the same entry, then arrangePrimaryLayout
                    // lays out the card again after the visibility changes above.
                    if(voiceCallCardFragment.getMultiSimView() != null) {
                        int phoneId = InCallUtilsMultiSIM.getPhoneId(callToDisplay);
                        voiceCallCardFragment.getMultiSimView().setPrimarySimIconLabel(voiceCallCardFragment, phoneId, entry);
                    }
                    voiceCallCardFragment.arrangePrimaryLayout();
                }
            }
        }
    }


    /**
     * Registers the text and icon views under key 128, the same key removeAnimationElement
     * removes. The smart-call photo is not added here; updateSmartCallPhoto adds it only for
     * registered (non-file) images. With no activity or animation center, the element is built but
     * not registered.
     */
    private void addAnimationElement() {
        mAnimationElement = new CallCardCommonViewElement(128);
        mAnimationElement.putTextView(mSmartCallName);
        mAnimationElement.putTextView(mSmartCallNumber);
        mAnimationElement.putTextView(mSmartCallSearchingMessage);
        mAnimationElement.putTextView(mSmartCallCategoryOrCity);
        mAnimationElement.putTextView(mSmartCallExtraText);
        mAnimationElement.putImageView(mSmartCallSafeIcon);
        mAnimationElement.putImageView(mSmartCallIconImage);
        InCallActivity activity =  UiAdapter.getInstance().getInCallActivity();
        if (activity != null && activity.getAnimationCenter() != null) {
            activity.getAnimationCenter().add(mAnimationElement);
        }
    }

    private void removeAnimationElement() {
        if (mAnimationElement != null) {
            // The element is cleared first and then removed from the animation center by key; both
            // steps tolerate a missing element or activity.
            mAnimationElement.clear();
        }
        InCallActivity activity =  UiAdapter.getInstance().getInCallActivity();
        if (activity != null && activity.getAnimationCenter() != null) {
            activity.getAnimationCenter().remove(128);
        }
    }

    /**
     * ViewStub.inflate replaces each stub with its layout, so the inner ids such as
     * spam_report_times are only found after inflating. If neither feature is on, the smart-call
     * fields stay null and every later update path depends on that not happening.
     */
    private void onViewCreated(VoiceCallCardFragment voiceCallCardFragment, View view){
        if (InCallUIFeature.hasFeature("support_spam_call")) {
            mSpamReportScoreStub = (ViewStub) view.findViewById(R.id.spam_report_view_stub);
            if(mSpamReportScoreStub != null) {
                mSpamReportScoreStub.inflate();
                mSpamReportScore = (TextView) view.findViewById(R.id.spam_report_times);
            }
        }

        if (InCallUIFeature.hasFeature("support_smart_call") || InCallUIFeature.hasFeature("support_spam_call")) {
            mNameLayout = view.findViewById(R.id.name_layout);
            mSmartCallName = (SecCallTextView) view.findViewById(R.id.smart_call_name);
            mSmartCallSearchingMessage = (SecCallTextView) view.findViewById(R.id.smart_call_searching_message);
            mSmartCallNumber = (SecCallTextView) view.findViewById(R.id.smart_call_number);
            mSmartCallIconImage = (ImageView) view.findViewById(R.id.smart_call_label);
            mSmartCallPhoto = (ImageView) view.findViewById(R.id.smart_call_photo);
            mSmartCallSafeIcon = (ImageView) view.findViewById(R.id.smart_call_safe_icon);
            mSmartCallInfoView = view.findViewById(R.id.smart_call_info);
            mSmartCallCategoryOrCityStub = (ViewStub) view.findViewById(R.id.smart_call_category_or_city_layout_stub);
            if (mSmartCallCategoryOrCityStub != null) {
                mSmartCallCategoryOrCityStub.inflate();
                mSmartCallCategoryOrCity = (SecCallTextView) view.findViewById(R.id.smart_call_category_or_city);
            }
            mSmartCallExtraTextStub = (ViewStub) view.findViewById(R.id.smart_call_extra_text_stub);
            if (mSmartCallExtraTextStub != null) {
                mSmartCallExtraTextStub.inflate();
                mSmartCallExtraText = (SecCallTextView) view.findViewById(R.id.smart_call_extra_text);
            }
        }
        // Runs whatever the feature flags are, after the lookups, so it may store null views when
        // no feature is enabled.
        addAnimationElement();
    }

    /**
     * Fills the category or city line when smart-call status text is empty. The cached entry's
     * location wins. Otherwise the call's number is geocoded, and smartCall.phoneNumber is tried
     * only when the call has no number. Whenever a location is shown, the primary number is hidden
     * because this line takes its place.
     */
    private void displayLocationInfo(SmartCallInfo smartCall, VoiceCallCardFragment voiceCallcardFragment, Call call, ContactInfoCache.ContactCacheEntry entry) {
        TextView primaryPhoneNumber = voiceCallcardFragment.getPhoneNumber();
        String location = null;

        if (entry != null && !TextUtils.isEmpty(entry.location)) {
            mSmartCallCategoryOrCity.setText(entry.location);
            animateAlphaForSmartCallCategoryOrCity(mSmartCallCategoryOrCity);
            primaryPhoneNumber.setVisibility(View.GONE);
        /* [SMART CALL] search location from GeoUtil */
        } else {
            if (call != null && (call.getNumber() != null)) {
                // When the call has a number, a failed geocode of it does not fall back to the
                // smart-call number; the line is simply cleared and hidden below.
                location = GeoUtil.getGeocodedLocationFor(voiceCallcardFragment.getContext(), call.getNumber());
            } else if (!TextUtils.isEmpty(smartCall.phoneNumber)) {
                location = GeoUtil.getGeocodedLocationFor(voiceCallcardFragment.getContext(), smartCall.phoneNumber);
            }

            if (!TextUtils.isEmpty(location)) {
                mSmartCallCategoryOrCity.setText(location);
                animateAlphaForSmartCallCategoryOrCity(mSmartCallCategoryOrCity);
                primaryPhoneNumber.setVisibility(View.GONE);
            } else {
                // if no location available, clear and hide the text
                mSmartCallCategoryOrCity.setText("");
                mSmartCallCategoryOrCity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the smart-call photo view exists and is VISIBLE; callers use it to decide
     * whether to apply or clear the photo tint.
     */
    public boolean isSpamCallImageShowing() {
        return mSmartCallPhoto != null && mSmartCallPhoto.getVisibility() == View.VISIBLE;
    }

    /**
     * Decides whether the card shows a spam report and what it says. Known contacts, yellow-page
     * entries, voicemail, tag type 1, a null info object, or tag data matching neither report
     * branch all hide the spam views. Otherwise the report line is shown and the registered spam
     * image is displayed.
     */
    private void setPrimarySpamInfo(VoiceCallCardFragment fragment, Call call, SpamCallInfo spamCallInfo, boolean isContactExist, boolean isYellowPage, boolean isVoiceMail) {
        if (mSmartCallCategoryOrCityStub == null || mSpamReportScoreStub == null) {
            return;
        }

        // The container's background is reset to the plain drawable whenever the spam views are
        // hidden, undoing the smart-call background set by setSmartCallPhotoVisible.
        View photoContainer = fragment.getPhotoContainer();

        if (spamCallInfo == null) {
            /* [SPAM CALL] no spam information: hide the spam views */
            Log.v(LOG_TAG, "setPrimarySpamInfo spamCallInfo is null");
            mSmartCallInfoView.setVisibility(View.GONE);
            mSmartCallCategoryOrCity.setVisibility(View.GONE);
            mSpamReportScore.setVisibility(View.GONE);
            mSmartCallPhoto.setVisibility(View.GONE);
            photoContainer.setBackgroundResource(R.drawable.sec_photo_container_background);
            InCallActivity inCallActivity =  (InCallActivity)fragment.getActivity();
            // The activity background is left alone while an animated GIF is shown, here and in
            // the other exits.
            if (inCallActivity != null && !fragment.isDisplayingAgif()) {
                inCallActivity.updateBackgroundColor();
            }
            return;
        }

        String tagName = spamCallInfo.spamTagName;
        String number = spamCallInfo.spamNumber;
        boolean isSpam = spamCallInfo.isSpam;
        int count = spamCallInfo.spamCount;
        int tagType = spamCallInfo.spamTagType;

        Log.v(LOG_TAG, "setPrimarySpamInfo tagName : " + tagName + " isSpam : " + isSpam + " count : " + count + " tagType : " + tagType +
                        " number : " + number + " isContactExist : " + isContactExist + " isYellowPage : " + isYellowPage + " isVoiceMail :" + isVoiceMail);

        // text is filled by one of two report branches. When tagType is above
        // SpamCallUtils.getSpamReportOwn(), the "reported by you" string is formatted with the tag
        // name. Otherwise it is the type-and-count string, for example the tag name with a count
        // of 25. Both branches need isSpam and a non-null tagName.
        String text = null;
        ImageView photoView = fragment.getPhoto();
        // Pixel size used to request the registered spam image below.
        int size = (int) fragment.getResources().getDimension(R.dimen.sec_primary_call_photo_size);

        if (isContactExist || isYellowPage || tagType == 1 || isVoiceMail) {
            /* [SPAM CALL] if number is isContactExist or isYellowPage, set visibility GONE */
            mSmartCallInfoView.setVisibility(View.GONE);
            mSmartCallCategoryOrCity.setVisibility(View.GONE);
            mSpamReportScore.setVisibility(View.GONE);
            mSmartCallPhoto.setVisibility(View.GONE);
            photoContainer.setBackgroundResource(R.drawable.sec_photo_container_background);
            InCallActivity inCallActivity =  (InCallActivity)fragment.getActivity();
            if (inCallActivity != null && !fragment.isDisplayingAgif()) {
                inCallActivity.updateBackgroundColor();
            }
            return;
        } else if (tagType > SpamCallUtils.getSpamReportOwn() && isSpam && tagName != null) {
            /* [SPAM CALL] only own report */
            text = String.format(mFragment.getResources().getString(R.string.spam_call_resported_as_by_you), SpamCallUtils.getSpamCallTagName(tagType));
        } else if (tagType != 1 && isSpam && tagName != null) {
            /* [SPAM CALL] only others report */
            text = String.format(mFragment.getResources().getString(R.string.spam_call_type_and_count), SpamCallUtils.getSpamCallTagName(tagType), count);

        } else {
            /* [SPAM CALL] no usable tag information: hide the spam views */
            mSmartCallInfoView.setVisibility(View.GONE);
            mSmartCallCategoryOrCity.setVisibility(View.GONE);
            mSpamReportScore.setVisibility(View.GONE);
            mSmartCallPhoto.setVisibility(View.GONE);
            photoContainer.setBackgroundResource(R.drawable.sec_photo_container_background);
            return;
        }

        // A spam result replaces any animated GIF: the GIF container is hidden and the call's GIF
        // URI is cleared, so later refreshes do not bring it back.
        if ((isSpam) && fragment.isDisplayingAgif()) {
            fragment.updateAgifContainer(false);
            call.setAgifUri(null);
        }

        // Both the stub and the inflated text view are set VISIBLE; the stub field still points at
        // the stub object after inflation.
        mSmartCallInfoView.setVisibility(View.VISIBLE);
        mSmartCallCategoryOrCity.setText(text);
        mSmartCallCategoryOrCityStub.setVisibility(View.VISIBLE);
        mSmartCallCategoryOrCity.setVisibility(View.VISIBLE);
        // If no registered image is returned, the photo views keep their current state while the
        // text line is still shown.
        Drawable photo = SmartCallUtil.getSmartCallRegisterImage(2, size);
        if (photo != null) {
            setSmartCallPhotoVisible(fragment, photo, true, photoContainer, photoView, call);
        }

        // Clears a tint that a previous disconnected state may have left on the same photo view.
        if (isSpamCallImageShowing() && (call.getState() == Call.State.DIALING || call.getState() == Call.State.INCOMING)) {
            mSmartCallPhoto.setColorFilter(null);
        }

        InCallActivity inCallActivity =  (InCallActivity)fragment.getActivity();
        if (inCallActivity != null && !fragment.isDisplayingAgif()) {
            inCallActivity.updateBackgroundColor();
        }
    }

    /**
     * Shows either the smart-call photo or the default photo, never both. needToShow is forced to
     * false in multi-window mode. It is also forced to false when the call is ON HOLD (held in
     * isDialing) and either the animated-GIF service is available with a smart-call state of 1 or
     * less, or the screen is in landscape.
     */
    private void setSmartCallPhotoVisible(VoiceCallCardFragment voiceCallCardFragment, Drawable drawable, boolean needToShow, View photoContainer, ImageView empImageView, Call call) {
        boolean bIsLandscape = voiceCallCardFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isDialing = call.getState() == Call.State.ONHOLD;
        if (UiAdapter.getInstance().isShowMultiWindowMode()) {
            needToShow = false;
        } else if (isDialing && AgifCallServiceUtils.isAvailableAgifCallService(voiceCallCardFragment.getContext())
                && SmartCallUtil.getSmartCallState(call) <= 1) {
            needToShow = false;
        } else if (bIsLandscape && isDialing && !UiAdapter.getInstance().isShowMultiWindowMode()) {
            needToShow = false;
        }
        Log.d(LOG_TAG, "setSmartCallPhotoVisible needToShow:" + needToShow);
        // The drawable is set even when it stays hidden, so a later visibility change shows the
        // latest image.
        mSmartCallPhoto.setImageDrawable(drawable);
        mSmartCallPhoto.setVisibility(needToShow ? View.VISIBLE : View.GONE);
        empImageView.setVisibility(needToShow ? View.GONE : View.VISIBLE);
        if (photoContainer != null) {
            // the first time the photo container appears, animate it in
            if (photoContainer.getVisibility() == View.GONE && !hasbeenPhotoUpdate) {
                // The flag is static, so only the first reveal across all instances animates. The
                // scale animation is started while the container is still GONE, because
                // animateScaleForSmartCallPhoto only runs for a container that is not visible.
                hasbeenPhotoUpdate = true;
                animateScaleForSmartCallPhoto(needToShow, voiceCallCardFragment);
            }
            photoContainer.setBackgroundResource(R.drawable.sec_photo_container_smart_call_default_background);
            photoContainer.setVisibility(needToShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Scales the photo container from half size and alpha 0 up to full size and opacity. The show
     * argument only appears in the log. A run already in progress makes the call return without
     * restarting.
     */
    private void animateScaleForSmartCallPhoto(final boolean show, VoiceCallCardFragment callCardFragment) {
        final View photoContainer = callCardFragment.getPhotoContainer();
        if (photoContainer != null && (photoContainer == null || photoContainer.getVisibility() != View.VISIBLE)) {
            if (mSmartCallPhotoAnimatorSet != null && mSmartCallPhotoAnimatorSet.isRunning()) {
                Log.i(LOG_TAG, "animateScaleForSmartCallPhoto: already running");
                return;
            }
            Log.i(LOG_TAG, "animateScaleForSmartCallPhoto... show : " + show);
            mSmartCallPhotoAnimatorSet = new AnimatorSet();
            photoContainer.setAlpha(0);
            photoContainer.setScaleX(0.5f);
            photoContainer.setScaleY(0.5f);

            ObjectAnimator animSpamCallPhotoX = ObjectAnimator.ofFloat(photoContainer, View.SCALE_X, 1f);
            ObjectAnimator animSpamCallPhotoY = ObjectAnimator.ofFloat(photoContainer, View.SCALE_Y, 1f);
            ObjectAnimator animSpamCallPhotoAlpha = ObjectAnimator.ofFloat(photoContainer, View.ALPHA, 1f);
            mSmartCallPhotoAnimatorSet.play(animSpamCallPhotoX).with(animSpamCallPhotoY).with(animSpamCallPhotoAlpha);
            // The end listener forces the final scale and alpha, so an animation that is cut short
            // does not leave the container shrunk or translucent.
            mSmartCallPhotoAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    photoContainer.setScaleX(1f);
                    photoContainer.setScaleY(1f);
                    photoContainer.setAlpha(1f);
                }
            });
            // Duration comes from a shared integer resource, so this animation matches the text
            // animations in length.
            int duration = callCardFragment.getResources().getInteger(R.integer.smart_call_animation_duration);
            mSmartCallPhotoAnimatorSet.setDuration(duration);
            mSmartCallPhotoAnimatorSet.setInterpolator(new SmoothEaseOut());
            mSmartCallPhotoAnimatorSet.start();
        }
    }

    /**
     * Reveals a hidden, non-null view by fading it from alpha 0.7 to 1 while sliding it down into
     * place from one name-text height above. For example, a 30px dimension starts the view at
     * translationY -30 and ends at 0. The two animators run independently, not as a set.
     */
    private void animateAlphaMoveForSmartCallText(final View view) {
        if ((view == null || view.getVisibility() != View.VISIBLE)&& view != null) {
            Log.i(LOG_TAG, "animateAlphaMoveForSmartCallText View...");

            view.setVisibility(View.VISIBLE);
            view.setAlpha(0.7f);

            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f);
            animAlpha.addListener(new AnimatorListenerAdapter() {
                                      @Override
                                      public void onAnimationEnd(Animator animation) {
                                          view.setAlpha(1f);
                                      }
            });

            float Y = view.getResources().getDimension(R.dimen.sec_call_photo_contact_name_text_size);
            view.setTranslationY(-Y);
            ObjectAnimator animTValueY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f);

            int duration = view.getResources().getInteger(R.integer.smart_call_animation_duration);
            animAlpha.setDuration(duration);
            animAlpha.setInterpolator(new SmoothEaseOut());
            animAlpha.start();

            animTValueY.setDuration(duration);
            animTValueY.setInterpolator(new SmoothEaseOut());
            animTValueY.start();
        }
    }

    /**
     * Always makes the line visible. Only the first reveal across instances fades in from alpha 0;
     * later reveals keep the view's current alpha.
     */
    private void animateAlphaForSmartCallCategoryOrCity(final TextView textView) {
        if (textView != null && textView.getVisibility() != View.VISIBLE) {
            Log.i(LOG_TAG, "animateAlphaForSmartCallCategoryOrCity TextView... ");

            textView.setVisibility(View.VISIBLE);
            if (!hasbeenCategoryOrCityUpdate) {
                hasbeenCategoryOrCityUpdate = true;
                textView.setAlpha(0);

                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f);
                animAlpha.addListener(new AnimatorListenerAdapter() {
                                          @Override
                                          public void onAnimationEnd(Animator animation) {
                                              textView.setAlpha(1f);
                                          }
                });

                int duration = textView.getResources().getInteger(R.integer.smart_call_animation_duration);
                animAlpha.setDuration(duration);
                animAlpha.setInterpolator(new SmoothEaseOut());
                animAlpha.start();
            }
        }
    }

    /**
     * Same first-time fade as the category line, but gated by its own static flag, so the two
     * lines animate independently.
     */
    private void animateAlphaForSmartCallExtraText(final TextView textView) {
        if (textView != null && textView.getVisibility() != View.VISIBLE) {
            Log.i(LOG_TAG, "animateAlphaForSmartCallCategoryOrCity TextView... ");

            textView.setVisibility(View.VISIBLE);
            if (!hasbeenExtraTextUpdate) {
                hasbeenExtraTextUpdate = true;
                textView.setAlpha(0);

                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f);
                animAlpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        textView.setAlpha(1f);
                    }
                });

                int duration = textView.getResources().getInteger(R.integer.smart_call_animation_duration);
                animAlpha.setDuration(duration);
                animAlpha.setInterpolator(new SmoothEaseOut());
                animAlpha.start();
            }
        }
    }

    /**
     * Swaps the outgoing text, such as the searching message, for the incoming text, such as the
     * number. At the same time the icon fades in and the name layout slides down by one name-text
     * height. If the incoming view is already visible, the outgoing one is just hidden without
     * animation.
     */
    private void animateChangeText(final ImageView imageView, final TextView textViewIn, final TextView textViewOut) {

        if (textViewIn == null || textViewOut == null || imageView == null) {
            return;
        }

        if (textViewIn.getVisibility() == View.VISIBLE) {
            textViewOut.setVisibility(View.GONE);
        } else {
            if (mSmartCallTextAnimatorSet != null && mSmartCallTextAnimatorSet.isRunning()) {
                Log.i(LOG_TAG, "animateChangeText: already running");
                return;
            }
            Log.i(LOG_TAG, "animateChangeText...");

            mSmartCallTextAnimatorSet = new AnimatorSet();
            final int duration = textViewIn.getResources().getInteger(R.integer.smart_call_animation_duration);

            ObjectAnimator textViewOutAlphaSet = ObjectAnimator.ofFloat(textViewOut, View.ALPHA, 0f);
            // The outgoing view is hidden as soon as its fade starts and its alpha is reset to 1
            // at the end, so a later reveal is not left transparent.
            Animator.AnimatorListener textViewOutListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    textViewOut.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    textViewOut.setAlpha(1f);
                }
            };
            textViewOutAlphaSet.addListener(textViewOutListener);

            // The incoming view starts at alpha 0 and only becomes VISIBLE when its animator
            // starts, so it never flashes at full opacity.
            textViewIn.setAlpha(0f);
            ObjectAnimator textViewInAlphaSet = ObjectAnimator.ofFloat(textViewIn, View.ALPHA, 1f);
            Animator.AnimatorListener textViewInlistener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    textViewIn.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    textViewIn.setAlpha(1f);
                }
            };
            textViewInAlphaSet.addListener(textViewInlistener);

            imageView.setAlpha(0.f);
            ObjectAnimator imageViewAlphaSet = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f);
            Animator.AnimatorListener imageViewlistener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    imageView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    imageView.setAlpha(1f);
                }
            };
            // The icon's listener is attached to the incoming text animator, so the icon becomes
            // visible and its alpha is reset when that animator starts and ends.
            textViewInAlphaSet.addListener(imageViewlistener);

            float height = -textViewIn.getResources().getDimension(R.dimen.sec_call_photo_contact_name_text_size);
            // mNameLayout must have been found in onViewCreated; it is moved up by the name text
            // size before sliding back to 0.
            mNameLayout.setTranslationY(height);
            ObjectAnimator textAreaTranslationXValueSet = ObjectAnimator.ofFloat(mNameLayout, View.TRANSLATION_Y, 0f);
            // All four animators play together with one duration and interpolator.
            mSmartCallTextAnimatorSet.play(textViewOutAlphaSet).with(textViewInAlphaSet).with(imageViewAlphaSet).with(textAreaTranslationXValueSet);
            mSmartCallTextAnimatorSet.setDuration(duration);
            mSmartCallTextAnimatorSet.setInterpolator(new SmoothEaseOut());
            mSmartCallTextAnimatorSet.start();
        }
    }

    /**
     * Keeps the timeout value from the last explicit update, so the searching message state does
     * not change.
     */
    public void updateSmartCallInfo(VoiceCallCardFragment voiceCallCardFragment, Call call) {
        updateSmartCallInfo(voiceCallCardFragment, call, misTimeout);
    }

    /**
     * Main smart-call refresh. It returns early on a null call, a missing cache entry, emergency
     * or ultra power saving mode, or a detached fragment. It then takes one of three paths:
     * category only, full name, number and photo, or the searching view. Extra text and layout are
     * refreshed afterwards whichever path ran.
     */
    public void updateSmartCallInfo(VoiceCallCardFragment voiceCallCardFragment, Call call, boolean isTimeout) {
        if (call == null) {
            return;
        }

        ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(voiceCallCardFragment.getContext()).getInfo(call.getId());
        if (entry == null) {
            return;
        }

        boolean isEmergencyMode = PhoneModeUtils.isEmergencyMode();
        boolean isUltraPowerMode = PhoneModeUtils.isUltraPowerSavingMode();

        if (isEmergencyMode || isUltraPowerMode) {
            return;
        }
        Log.d(LOG_TAG, "updateSmartCallInfo ");

        // The timeout is stored before the detached-fragment check, so the value is kept even when
        // the UI is not updated.
        this.misTimeout = isTimeout;
        // The smart-call state is used in several ways: 2 or more removes the animated GIF, 1 with
        // an image file shows the safe icon, and 0 with no name selects the category-only or
        // searching path.
        int errorCode = SmartCallUtil.getSmartCallState(call);

        SmartCallInfo smartCall = entry.smartCallInfo;

        if (smartCall != null) {
            // Any smart info ends searching, so the path checks below see searching as false
            // whenever info exists.
            call.setSmartCallSearching(false);
        }

        if (!voiceCallCardFragment.isAdded()) {
            Log.d(LOG_TAG, "fragment is detached from activity, return");
            return;
        }

        View photoContainer = voiceCallCardFragment.getPhotoContainer();
        // For example, a state of 2 hides an animated GIF even if smart info has not arrived yet.
        boolean isHideAGIFInCaseSmartCallChecked = errorCode >= 2;

        if (isHideAGIFInCaseSmartCallChecked && voiceCallCardFragment.isDisplayingAgif()) {
            voiceCallCardFragment.updateAgifContainer(false);
            call.setAgifUri(null);
        }

        // Category-only path for the USA feature: info exists with an empty name and state 0. Only
        // the category or city line is updated, and any leftover searching message and icon are
        // hidden.
        if (InCallUIFeature.hasFeature("feature_usa") && smartCall != null && TextUtils.isEmpty(smartCall.name) && errorCode == 0 && !call.getSmartCallSearching()) {

            if (call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED) {
                updateSmartCallCategoryOrCity(smartCall, voiceCallCardFragment, call, entry);
            }

            if (mSmartCallSearchingMessage != null && mSmartCallSearchingMessage.getVisibility() == View.VISIBLE) {
                mSmartCallSearchingMessage.setVisibility(View.GONE);
            }
            if (mSmartCallIconImage != null && mSmartCallIconImage.getVisibility() == View.VISIBLE) {
                mSmartCallIconImage.setVisibility(View.GONE);
            }
        } else if (smartCall != null && (!TextUtils.isEmpty(smartCall.name) || errorCode != 0) && !call.getSmartCallSearching()) {
            // Full path, reached when info exists with either a name or a nonzero state. An
            // IllegalStateException from the photo update is logged so that the name and category
            // still update.
            try {
                updateSmartCallPhoto(voiceCallCardFragment, call, smartCall);
            } catch (IllegalStateException e) {
                Log.d("CallCardSmartCallView", "updateSmartCallInfo : Illegal State Exception Occurred" + e, true);
            }
            // Smart-app logging is recorded only while the call is incoming or waiting.
            if (call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING) {
                SmartCallUtil.setSmartAppLogging(errorCode, voiceCallCardFragment.getContext());
            }
            updateSmartCallName(smartCall, errorCode, call, voiceCallCardFragment);

            // The category line is not refreshed once the call is ending; setSmartCallEndState
            // clears it instead.
            if (call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED) {
                updateSmartCallCategoryOrCity(smartCall, voiceCallCardFragment, call, entry);
            }
        } else {
            // Fallback path when there is no smart info or a lookup is still pending. It shows the
            // searching view, hides the safe icon and restores the default photo.
            updateSmartCallSearchingView(call, voiceCallCardFragment, this.misTimeout);

            if (mSmartCallSafeIcon != null && mSmartCallSafeIcon.getVisibility() != View.GONE) {
                mSmartCallSafeIcon.setVisibility(View.GONE);
            }

            // The container is hidden only if the default photo was GONE on entry, so this check
            // has to come before the default photo is made visible.
            if (photoContainer != null && (voiceCallCardFragment.getPhoto().getVisibility() == View.GONE)) {
                photoContainer.setVisibility(View.GONE);
            }

            voiceCallCardFragment.getPhoto().setVisibility(View.VISIBLE);
        }

        // Runs after all three paths, so a null smartCall is also passed through to the extra-text
        // helper.
        updateSmartCallExtraText(smartCall, call);

        voiceCallCardFragment.arrangePrimaryLayout();
    }

    /**
     * Does nothing unless the fragment's name, number and number-label views all exist. While a
     * lookup is pending and the call is not ending, the number is shown in the smart-name slot at
     * default size, with the searching message unless the lookup timed out. Otherwise the primary
     * name is restored. In both cases every smart-call detail view and the photo are hidden.
     */
    private void updateSmartCallSearchingView(Call call, VoiceCallCardFragment voiceCallcardFragment, boolean isTimeout) {
        TextView primaryName = voiceCallcardFragment.getPrimaryName();
        TextView primaryPhoneNumber = voiceCallcardFragment.getPhoneNumber();
        View primaryPhoneNumberAndLabel = voiceCallcardFragment.getCallNumberAndLabel();
        View photoContainer = voiceCallcardFragment.getPhotoContainer();

        if (primaryName != null && primaryPhoneNumber != null && primaryPhoneNumberAndLabel != null) {
            if (call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED && call.getSmartCallSearching()) {
                if (call.getNumber() != null) {
                    if (InCallUIFeature.hasFeature("disable_format_number")) {
                        mSmartCallName.setText(call.getNumber());
                    } else {
                        mSmartCallName.setText(PhoneNumberUtils.formatNumber(call.getNumber(), SystemServiceUtils.getCountryIso(voiceCallcardFragment.getContext())));
                    }
                }
                // Marks the name as revealed, so a later updateSmartCallName shows it directly
                // instead of sliding it in.
                hasbeenNameUpdate = true;
                mSmartCallName.setTextSizeLimitSpLarge(R.dimen.sec_call_default_name_text_size);
                mSmartCallName.setVisibility(View.VISIBLE);
                // After a timeout the number stays in the name slot without the searching message.
                mSmartCallSearchingMessage.setVisibility(isTimeout ? View.GONE : View.VISIBLE);
                mSmartCallNumber.setVisibility(View.GONE);
                mSmartCallIconImage.setVisibility(View.GONE);
                primaryName.setVisibility(View.GONE);
            } else {
                mSmartCallName.setVisibility(View.GONE);
                mSmartCallSearchingMessage.setVisibility(View.GONE);
                mSmartCallNumber.setVisibility(View.GONE);
                mSmartCallIconImage.setVisibility(View.GONE);
                primaryName.setVisibility(View.VISIBLE);
            }

            // Show the primary phone number again if it has text.
            if ((primaryPhoneNumber.getText() != null) && (!TextUtils.isEmpty(primaryPhoneNumber.getText().toString()))) {
                primaryPhoneNumber.setVisibility(View.VISIBLE);
            }
            mSmartCallInfoView.setVisibility(View.GONE);
            mSmartCallCategoryOrCity.setVisibility(View.GONE);
            mSmartCallExtraText.setVisibility(View.GONE);
            mSmartCallPhoto.setVisibility(View.GONE);
            photoContainer.setBackgroundResource(R.drawable.sec_photo_container_background);
        }
    }

    /**
     * Formats the number for the device's country unless formatting is disabled. If the result is
     * empty, the call's own number is used, and this also covers a null smart-call number.
     */
    private String getPhoneNumberForDisplaying(String phoneNumber, Call call, Context context) {
        if(!InCallUIFeature.hasFeature("disable_format_number")) {
            phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, SystemServiceUtils.getCountryIso(context));
        }

        // fall back to the call's own number if formatting left nothing
        if (TextUtils.isEmpty(phoneNumber) && call !=null) {
            phoneNumber = call.getNumber();
        }

        return phoneNumber;
    }

    /**
     * Fills the smart name and number from the lookup, then decides how they appear. The name
     * slides in on its first reveal and simply appears after that. The number replaces a visible
     * searching message with animateChangeText, or appears directly. The primary phone number is
     * hidden in every case.
     */
    private void updateSmartCallName(SmartCallInfo smartCall, int errorCode, Call call, VoiceCallCardFragment voiceCallcardFragment) {
        TextView primaryName = voiceCallcardFragment.getPrimaryName();
        TextView primaryPhoneNumber = voiceCallcardFragment.getPhoneNumber();
        View primaryPhoneNumberAndLabel = voiceCallcardFragment.getCallNumberAndLabel();

        if (mSmartCallName != null) {
            mSmartCallName.setText(SmartCallUtil.getSmartCallName(call));
        }

        if (mSmartCallNumber != null) {
            String displayingPhoneNumber = getPhoneNumberForDisplaying(smartCall.phoneNumber, call, voiceCallcardFragment.getContext());
            mSmartCallNumber.setText(displayingPhoneNumber);
            // A number without dashes gets a spoken content description; for example "12345" does,
            // while "123-45" keeps the default reading.
            if (displayingPhoneNumber != null && !displayingPhoneNumber.contains("-")) {
                mSmartCallNumber.setContentDescription(NameNumberUtils.getTtsPhoneNumber(displayingPhoneNumber));
            }
        }

        // The slide-in needs the primary name visible, non-empty smart name text, a hidden smart
        // name, and no earlier reveal.
        if (primaryName != null && primaryName.getVisibility() == View.VISIBLE &&
                mSmartCallName != null && !TextUtils.isEmpty(mSmartCallName.getText().toString()) && mSmartCallName.getVisibility() == View.GONE &&
                !hasbeenNameUpdate) {
            hasbeenNameUpdate = true;

            // animation require.
            animateAlphaMoveForSmartCallText(mSmartCallName);

            primaryName.setVisibility(View.GONE);
        } else if (primaryName != null && mSmartCallName != null &&
                !TextUtils.isEmpty(mSmartCallName.getText().toString()) && mSmartCallName.getVisibility() == View.GONE) {
            // avoid unnecessary animation.
            hasbeenNameUpdate = true;

            // Later reveals skip the animation but still swap the primary name for the smart name.
            mSmartCallName.setVisibility(View.VISIBLE);
            primaryName.setVisibility(View.GONE);
        }

        // The icon drawable is refreshed on every call, while the branches below decide its
        // visibility.
        if (mSmartCallIconImage != null) {
            mSmartCallIconImage.setImageDrawable(SmartCallUtil.getSmartCallIconImage(smartCall));
        }

        if (mSmartCallSearchingMessage != null && mSmartCallSearchingMessage.getVisibility() == View.VISIBLE &&
                mSmartCallNumber != null && !TextUtils.isEmpty(mSmartCallNumber.getText().toString())) {

            // animation required.
            if (primaryPhoneNumberAndLabel != null) {
                // The number-and-label container has to be visible before the swap animation plays
                // inside it.
                primaryPhoneNumberAndLabel.setVisibility(View.VISIBLE);
            }

            // The searching message is faded out and the number faded in, together with the icon.
            animateChangeText(mSmartCallIconImage, mSmartCallNumber, mSmartCallSearchingMessage);
        } else if ((primaryPhoneNumber != null && primaryPhoneNumber.getVisibility() == View.VISIBLE) ||
                (voiceCallcardFragment.getCallerInfoView() != null && voiceCallcardFragment.getCallerInfoView().isMkCityIdVisible()) ||
                (mSmartCallNumber != null && !TextUtils.isEmpty(mSmartCallNumber.getText().toString()))) {
            // animation not require.
            if (mSmartCallNumber != null) {
                // The number and icon appear directly when the primary number was showing, a city
                // id is visible in the caller info view, or the smart number has text.
                mSmartCallNumber.setVisibility(View.VISIBLE);
            }

            if (mSmartCallIconImage != null) {
                mSmartCallIconImage.setVisibility(View.VISIBLE);
            }

            if (primaryPhoneNumberAndLabel != null) {
                primaryPhoneNumberAndLabel.setVisibility(View.VISIBLE);
            }
        }

        // Hide the primary phone number.
        if (primaryPhoneNumber != null) {
            primaryPhoneNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the category or city line with the smart-call status text, falling back to location
     * lookup when it is empty. The info container's visibility is then decided by keyboard cover
     * and hold state alone.
     */
    private void updateSmartCallCategoryOrCity(SmartCallInfo smartCall, VoiceCallCardFragment voiceCallcardFragment, Call call, ContactInfoCache.ContactCacheEntry entry) {
        TextView primaryPhoneNumber = voiceCallcardFragment.getPhoneNumber();

        // A non-null stub field means the category layout was inflated in onViewCreated, so the
        // text view exists.
        if (mSmartCallCategoryOrCityStub != null) {
            String categoryOrCity = SmartCallUtil.getSmartCallStatusText(smartCall);
            if (TextUtils.isEmpty(categoryOrCity)) {
                displayLocationInfo(smartCall, voiceCallcardFragment, call, entry);
            } else {
                mSmartCallCategoryOrCity.setText(categoryOrCity);
                animateAlphaForSmartCallCategoryOrCity(mSmartCallCategoryOrCity);
                // The primary number is hidden because the category line is shown in its place.
                primaryPhoneNumber.setVisibility(View.GONE);
            }

        }

        // hidden while the mobile keyboard covers the screen or in call state 8
        if (InCallUtils.isMobileKeyboardCovered() || call.getState() == Call.State.ONHOLD) {
            mSmartCallInfoView.setVisibility(View.GONE);
        } else {
            mSmartCallInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows extra text with a first-time fade, or hides the view when there is none. The helper is
     * called twice, and the first result is the text that gets displayed.
     */
    private void updateSmartCallExtraText(SmartCallInfo smartCall, Call call) {
        if (mSmartCallExtraText != null) {

            String extraText = SmartCallUtil.getSmartCallExtraText(smartCall);
            if (!TextUtils.isEmpty(SmartCallUtil.getSmartCallExtraText(smartCall))) {
                mSmartCallExtraText.setText(extraText);
                animateAlphaForSmartCallExtraText(mSmartCallExtraText);
            } else {
                // no extra text available, hide the view
                mSmartCallExtraText.setVisibility(View.GONE);
            }

            // hidden while the mobile keyboard covers the screen or in call state 8
            if (InCallUtils.isMobileKeyboardCovered() || call.getState() == Call.State.ONHOLD) {
                // This hide comes after the fade-in may have started, so keyboard cover or hold
                // state always wins.
                mSmartCallExtraText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only when the mobile keyboard is not covering the screen, or is covering it during an
     * incoming or waiting call; otherwise nothing changes. An image file is decoded and the
     * container sized to it, and the photo is left out of the animation element. Without a file, a
     * registered image is used at the fixed unsaved size and the photo is animated with the other
     * views.
     */
    private void updateSmartCallPhoto(VoiceCallCardFragment voiceCallcardFragment, Call call, SmartCallInfo smartCall) {
        View photoContainer = voiceCallcardFragment.getPhotoContainer();
        ImageView photoView = voiceCallcardFragment.getPhoto();
        int errorCode = SmartCallUtil.getSmartCallState(call);

        if (!InCallUtils.isMobileKeyboardCovered() ||
                (InCallUtils.isMobileKeyboardCovered() &&
                        (call.getState() == Call.State.INCOMING ||
                                call.getState() == Call.State.CALL_WAITING))) {
            Drawable photo;
            if (smartCall.imageUri != null) {
                // The safe icon is shown only for state 1 together with an image file; the
                // registered-image branch always hides it.
                if (errorCode == 1 && mSmartCallSafeIcon != null) {
                    mSmartCallSafeIcon.setVisibility(View.VISIBLE);
                }
                photo = getUnsavedPhotoDrawable(smartCall);

                if (photo != null) {
                    // The container keeps its previous size when the image file cannot be decoded.
                    FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(photo.getIntrinsicWidth(), photo.getIntrinsicHeight());
                    photoContainer.setLayoutParams(parameters);
                }

                mAnimationElement.removeImageView(mSmartCallPhoto);
            } else {
                photo = SmartCallUtil.getSmartCallRegisterImage(smartCall);

                int size = (int) voiceCallcardFragment.getResources().getDimension(R.dimen.sec_primary_call_smart_call_unsaved_size);
                FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(size, size);
                photoContainer.setLayoutParams(parameters);

                mAnimationElement.putImageView(mSmartCallPhoto);

                if (mSmartCallSafeIcon != null) {
                    mSmartCallSafeIcon.setVisibility(View.GONE);
                }
            }

            if (photo != null) {
                setSmartCallPhotoVisible(voiceCallcardFragment, photo, true, photoContainer, photoView, call);
            }

            if (mSmartCallPhoto != null && mSmartCallPhoto.getVisibility() == View.VISIBLE) {
                // The smart name is shrunk to the photo-card text size when the smart photo is
                // showing.
                mSmartCallName.setTextSizeLimitSpLarge(R.dimen.sec_call_photo_contact_name_text_size);
            }
            InCallActivity inCallActivity = (InCallActivity) voiceCallcardFragment.getActivity();

            if (inCallActivity != null && !voiceCallcardFragment.isDisplayingAgif()) {
                inCallActivity.updateBackgroundColor();
            }
        }
    }

    /**
     * Public entry for refreshing spam decoration from an updated cache entry. Unlike setPrimary,
     * it does not check SmartCallUtil.isSpamEnable() or emergency mode, and a null call does
     * nothing.
     */
    public void updateSpamCallInfo(VoiceCallCardFragment fragment, Call call,
                                   ContactInfoCache.ContactCacheEntry entry) {

        if (!InCallUIFeature.hasFeature("support_spam_call")) {
            return;
        }

        if (entry == null) {
            return;
        }

        SpamCallInfo spamCallInfo = entry.spamCallInfo;
        if (call != null) {
            setPrimarySpamInfo(fragment, call, spamCallInfo, entry.contactExists,entry.isYellowPage, entry.isVoiceMail);
            fragment.arrangePrimaryLayout();
        }
    }

    /**
     * Cleans up smart-call views when a call ends. It returns early unless the call is
     * disconnecting or disconnected, and also for a missing entry, spam disabled, saved contacts,
     * voicemail, conference calls, rejected or missed incoming calls, and emergency calls.
     */
    private void setSmartCallEndState(VoiceCallCardFragment voiceCallCardFragment, Call call) {
        if (call == null || (call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED)) {
            return;
        }

        boolean isRejectedOrMissedCall = CallList.getInstance().isIncomingRejectedCall()
                || CallList.getInstance().isIncomingMissedCall();

        ContactInfoCache.ContactCacheEntry entry = ContactInfoCache
                .getInstance(voiceCallCardFragment.getContext())
                .getInfo(call.getId());

        if (entry == null || !SmartCallUtil.isSpamEnable() ||
                entry.contactExists ||
                entry.isVoiceMail ||
                CallList.getInstance().isConferenceCall(call) ||
                isRejectedOrMissedCall ||
                CallTypeUtils.checkEmergencyCall(call)) {
            return;
        }

        View photoContainer = voiceCallCardFragment.getPhotoContainer();
        if (photoContainer != null && photoContainer.getVisibility() == View.VISIBLE) {
            // do nothing.
        } else {
            // The name goes back to default size when no photo container is visible.
            mSmartCallName.setTextSizeLimitSpLarge(R.dimen.sec_call_default_name_text_size);
        }

        SmartCallInfo smartCall = entry.smartCallInfo;

        if (smartCall == null) {
            // hide all smartcall & spam call view
            mSmartCallName.setVisibility(View.GONE);
            mSmartCallNumber.setVisibility(View.GONE);
            mSmartCallIconImage.setVisibility(View.GONE);
            voiceCallCardFragment.getPrimaryName().setVisibility(View.VISIBLE);
            voiceCallCardFragment.getPhoneNumber().setVisibility(View.VISIBLE);
            mSmartCallInfoView.setVisibility(View.GONE);

            mSmartCallCategoryOrCity.setVisibility(View.GONE);
            mSmartCallExtraText.setVisibility(View.GONE);

            mSmartCallPhoto.setVisibility(View.GONE);
            photoContainer.setBackgroundResource(R.drawable.sec_photo_container_background);
        }

        /* [SMART CALL] clear common views */
        if (mSmartCallCategoryOrCityStub != null) {
            // Category and extra text are cleared whether or not smart info exists, so ended calls
            // show neither line.
            mSmartCallCategoryOrCity.setText("");
            mSmartCallCategoryOrCity.setVisibility(View.GONE);
        }

        if (mSmartCallExtraTextStub != null) {
            mSmartCallExtraText.setText("");
            mSmartCallExtraText.setVisibility(View.GONE);
        }

    }

    /**
     * Applies the end-of-call look to the spam photo. setCallState passes the disconnected state
     * here. State 8 dims the photo to 40% opacity, state 10 restores full opacity and tints it
     * with the banner end-text color, and any other state leaves it unchanged.
     */
    private void setSmartCallPhotoFilter(int state) {
        int color = mFragment.getResources().getColor(R.color.sec_incall_call_banner_end_text_color, null);
        if (state == 8) {
            mSmartCallPhoto.setAlpha(0.4f);
        } else if (state == 10) {
            mSmartCallPhoto.setAlpha(1f);
            mSmartCallPhoto.setColorFilter(color);
        }
    }

    /**
     * Loads the smart-call image file at full resolution (sample size 1), resizes it and crops it
     * to a square of the primary photo size, then passes it through the open-theme photo helper.
     * If the file cannot be decoded, the bitmap is null and null is returned.
     */
    private Drawable getUnsavedPhotoDrawable(SmartCallInfo smartCall) {
        Drawable photo = null;
        BitmapDrawable bitmapDrawable = null;

        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
        bitmapFatoryOptions.inSampleSize = 1;
        int size = (int) mFragment.getResources().getDimension(R.dimen.sec_primary_call_photo_size);

        bitmapDrawable = new BitmapDrawable(null, BitmapFactory.decodeFile(smartCall.imageUri, bitmapFatoryOptions));

        if (bitmapDrawable != null) {
            Bitmap bm = bitmapDrawable.getBitmap();

            if (bm != null) {
                // Resizing before cropping fills the square before its edges are trimmed.
                Bitmap scaledPhoto = GraphicResourceUtils.resizeBitmap(bm, size, size);
                Bitmap croppedPhoto = GraphicResourceUtils.cropBitmap(scaledPhoto, size, size);

                photo = SecOpenThemeUtils.setFullScreenPhotoView(mFragment.getContext(),
                        GraphicResourceUtils.getDrawableFromBitmap(croppedPhoto), size);
            }
        }

        return photo;
    }
}
