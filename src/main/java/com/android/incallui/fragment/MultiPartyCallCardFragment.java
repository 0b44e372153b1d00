/*
 * Draws the voice call card when two calls or a conference exist: a primary panel for the
 * displayed call, a dimmed secondary panel for the background call, and merge, swap and
 * manage-conference buttons. The presenter pushes state and caller data through setCallState,
 * setPrimary and setSecondary, which refresh names, photos, labels and button visibility and keep
 * the shown name, number and label in the mCurrent* fields. Button clicks start AnimatorSets kept
 * in mAnimatorSets, one slot per AniMode. Swap and merge raise mIsSwapProcessing or
 * mIsMergeProcessing, which make most refresh paths skip their work until resetSwapAnimation,
 * resetMergeAnimation, setPrimary or setCallState clear them. Container heights and widths come
 * from the screen size and are recomputed by a one-shot global layout listener, which is re-added
 * after configuration, content-size, keyboard and call-state changes.
 */
package com.android.incallui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telecom.DisconnectCause;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.Call;
import com.android.incallui.CallCardPresenter;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallMenu;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIConfig;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.anim.VoiceCallCardElement;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.fragment.view.CallCardCallerInfoView;
import com.android.incallui.fragment.view.CallCardMultiSimView;
import com.android.incallui.fragment.view.CallCardTwoPhoneView;
import com.android.incallui.fragment.view.CallCardVolteView;
import com.android.incallui.fragment.view.ICallCardViewAdapter;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.SALogging;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SecOpenThemeUtils;
import com.android.incallui.util.VoWifiStateTracker;
import com.android.incallui.util.VoiceCallAppLogging;
import com.samsung.android.view.interpolator.SmoothEaseOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UnknownFormatConversionException;

public class MultiPartyCallCardFragment extends CallCardFragment implements View.OnClickListener, CallCardUi, InCallPresenter.MobileKeyboardListener {

    /**
     * Broadcast action registered in onResume and unregistered in onPause; the receiver below
     * reads the MENU_STRING extra of each matching intent.
     */
    private static final String ACTION_MENU_CHANGE = "com.samsung.android.incalllui.rcsshareui.action.ACTION_MENU_CHANGE";
    private static final String LOG_TAG = "MultiPartyCallCardFragment";
    private static final String NONE = "NONE";
    /**
     * Keys of the single-entry map that setPhotoTag stores as an ImageView tag. The key records
     * which kind of drawable the view shows, so setPrimaryImage and setSecondaryImage can skip
     * redrawing the same picture.
     */
    private static final int TAG_PHOTO_TYPE_CONTACT = 2;
    private static final int TAG_PHOTO_TYPE_DEFAULT = 0;
    private static final int TAG_PHOTO_TYPE_DEFAULT_GROUP = 1;
    private ViewStub mConferenceInfoBanner;
    private TextView mConferenceInfoText;
    /**
     * Cached text of the primary panel, written by setPrimary and updateDisplayChildCallChanged.
     * swapCallerInfoForAnim exchanges these with the secondary fields, and updateCallerInfo
     * redraws the primary views from them.
     */
    protected String mCurrentPrimaryCallName;
    protected String mCurrentPrimaryCallNumber;
    protected String mCurrentPrimaryCallNumberLabel;
    /**
     * Cached text of the secondary panel. setSecondary fills number and label only for contacts
     * that exist in the cache; otherwise they are set to null.
     */
    protected String mCurrentSecondaryCallName;
    protected String mCurrentSecondaryCallNumber;
    protected String mCurrentSecondaryCallNumberLabel;
    protected View mDivideLine;
    /**
     * Raised when the merge or swap animation starts. While either is true,
     * updateMultiPartyCallButtons, updateDisplayChildCallChanged, mergeCallerInfoForAnim,
     * swapCallerInfoForAnim and the menu logic skip their work, and setCallState ignores ONHOLD
     * updates.
     */
    protected boolean mIsMergeProcessing;
    protected boolean mIsSwapProcessing;
    protected Button mManageButton;
    protected Button mMergeButton;
    private ViewStub mModifyStateInfoBanner;
    private TextView mModifyStateInfoText;
    private ViewStub mModifyStatePrimaryInfoBanner;
    private TextView mModifyStatePrimaryInfoText;
    private ViewStub mModifyStateSecondaryInfoBanner;
    private TextView mModifyStateSecondaryInfoText;
    private View mMultipartyCallContainer;
    private View mMultipartyCallView;
    protected View mPrimaryCallInfoContainer;
    protected View mPrimaryContainer;
    private ViewStub mPrimaryMtConfBanner;
    private TextView mPrimaryMtConfText;
    private ImageView mPrimaryMultiLineIcon;
    private TextView mPrimaryMultiLineName;
    private ViewStub mPrimaryMultiLineStub;
    protected View mPrimaryPanel;
    protected TextView mPrimaryPhotoText;
    private View mResumecallMultiWindowMargin;
    protected View mSecondaryCallInfoContainer;
    protected TextView mSecondaryCallName;
    protected View mSecondaryContainer;
    private TextView mSecondaryElapsedTime;
    private View mSecondaryElapsedTimeLayout;
    private ViewStub mSecondaryElapsedTimeStub;
    private TextView mSecondaryForwardSlash;
    private ViewStub mSecondaryMtConfBanner;
    private TextView mSecondaryMtConfText;
    private ImageView mSecondaryMultiLineIcon;
    private TextView mSecondaryMultiLineName;
    private ViewStub mSecondaryMultiLineStub;
    protected View mSecondaryPanel;
    protected ImageView mSecondaryPhoto;
    protected View mSecondaryPhotoContainer;
    protected TextView mSecondaryPhotoText;
    protected Button mSwapButton;
    /**
     * Updates the menu text from the MENU_STRING extra, but only when neither blind-transfer
     * setting is on; an intent without extras is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MultiPartyCallCardFragment", "onReceive called multi", true);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String MenuVaue = extras.getString("MENU_STRING");
                Log.i("MultiPartyCallCardFragment", "menuString : " + MenuVaue, true);
                if (!InCallUIFeature.hasFeature("support_call_transfer_blind_ect") && !InCallUIConfig.isNEESupportBlindECT()) {
                    MultiPartyCallCardFragment.this.setMenuText(MenuVaue);
                }
            }
        }
    };
    /**
     * One-shot listener: it removes itself on the first layout pass, so each caller that needs a
     * fresh layout must add it again. Running after layout means updateContainerLayout measures
     * button visibility and screen size as they are after the change.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (MultiPartyCallCardFragment.this.getView() != null) {
                ViewTreeObserver observer = MultiPartyCallCardFragment.this.getView().getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                    MultiPartyCallCardFragment.this.updateContainerLayout();
                    if (!InCallUIFeature.hasFeature("no_receiver_in_call")) {
                        MultiPartyCallCardFragment.this.arrangeBelowButtonLayout();
                    }
                }
            }
        }
    };
    private final int MAX_CALLERS_IN_CONFERENCE;
    /**
     * Armed by animateForMerge when the conference is below the size limit; showMergeComplete
     * shows the merged banner once and clears it.
     */
    private boolean mShowConferenceBanner;
    /**
     * Calls captured when a merge starts. showMergeComplete compares their later states to decide
     * that the merge has finished.
     */
    private Call mShowConferenceBannerBgCall;
    private Call mShowConferenceBannerFgCall;
    /**
     * Armed by animateForMerge and cleared once showMergeComplete has shown the merged toast.
     */
    private boolean mShowConferenceToast;
    /**
     * Track whether a conference-with banner is currently up for each panel, so
     * showConferenceCallBannerForVZW hides it and restores the contact photo only once.
     */
    private boolean mShowActiveConferenceBanner;
    private boolean mShowBackgroundConferenceBanner;
    /**
     * Id of the displayed call when a swap started. The swap end listener holds that call only if
     * it is still the displayed one.
     */
    private String mTargetedCallIdforSwap;
    /**
     * One slot per animation kind, indexed by AniMode.SHOW, HIDE, SWAP and MERGE. A slot is null
     * until its first animation, and every helper treats a null slot as not running.
     */
    private AnimatorSet[] mAnimatorSets;

    /**
     * Index constants for mAnimatorSets. MAX is the array size, not a mode; toString is used only
     * in log lines.
     */
    private static class AniMode {
        public static final int HIDE = 1;
        public static final int MAX = 4;
        public static final int MERGE = 3;
        public static final int SHOW = 0;
        public static final int SWAP = 2;

        public static String toString(int aniMode) {
            switch (aniMode) {
                case SHOW:
                    return "SHOW";
                case HIDE:
                    return "HIDE";
                case SWAP:
                    return "SWAP";
                case MERGE:
                    return "MERGE";
                case MAX:
                    return "MAX";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * All flags start false and the calls null, so no banner or toast is armed until the first
     * merge.
     */
    public MultiPartyCallCardFragment() {
        this.MAX_CALLERS_IN_CONFERENCE = 5;
        this.mShowConferenceBanner = false;
        this.mShowConferenceBannerBgCall = null;
        this.mShowConferenceBannerFgCall = null;
        this.mShowConferenceToast = false;
        this.mShowActiveConferenceBanner = false;
        this.mShowBackgroundConferenceBanner = false;
        this.mTargetedCallIdforSwap = null;
        this.mAnimatorSets = new AnimatorSet[AniMode.MAX];
    }

    /**
     * Registers the primary text views and the whole multiparty view with the activity's animation
     * center as one element, skipping views that were not found. onViewCreated calls it after all
     * views are looked up, and onDestroy removes the entry again.
     */
    private void addAnimationElement() {
        VoiceCallCardElement voiceCallCardElement = new VoiceCallCardElement();
        ArrayList<TextView> textViews = new ArrayList<>();
        if (this.mPrimaryName != null) {
            textViews.add(this.mPrimaryName);
        }
        if (this.mElapsedTime != null) {
            textViews.add(this.mElapsedTime);
        }
        if (this.mCallStateLabel != null) {
            textViews.add(this.mCallStateLabel);
        }
        if (this.mNumberLabel != null) {
            textViews.add(this.mNumberLabel);
        }
        if (this.mPhoneNumber != null) {
            textViews.add(this.mPhoneNumber);
        }
        voiceCallCardElement.putTextView(textViews);
        voiceCallCardElement.putContainer(this.mMultipartyCallView);
        InCallActivity inCallActivity = (InCallActivity) getActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().add(voiceCallCardElement);
        }
    }

    /**
     * Acts only on the transition into DISCONNECTED, since mOldCallState is compared with the new
     * state, and only when no live call remains. Repeated DISCONNECTED updates therefore do not
     * redraw the end image or the status bar.
     */
    private void animateForEndCall(Call call) {
        if (call != null && !CallList.getInstance().hasLiveCallToDisplay() && this.mOldCallState != Call.State.DISCONNECTED && call.getState() == Call.State.DISCONNECTED) {
            updateEndImage(call);
            updateStatusBar(call);
            if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
                if (this.mConferenceInfoText != null) {
                    this.mConferenceInfoText.setVisibility(View.GONE);
                }
                if (this.mPrimaryMtConfText != null) {
                    this.mPrimaryMtConfText.setVisibility(View.GONE);
                }
                if (this.mSecondaryMtConfText != null) {
                    this.mSecondaryMtConfText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fades the primary panel, and in a multiparty call the secondary panel, info and photo, to
     * alpha 0, then opens the conference manager. A second request while SHOW runs is ignored; a
     * running HIDE is ended first so two opposite fades never drive the same views.
     */
    private void animateForManager() {
        if (isAnimatorSetRunning(0)) {
            Log.d("MultiPartyCallCardFragment", "animateForManager...isRunning", true);
        } else {
            if (endAnimatorSetRunning(1)) {
                Log.d("MultiPartyCallCardFragment", "animateForManager...cancel hide manage animation", true);
            }
            Log.d("MultiPartyCallCardFragment", "animateForManager... : " + AniMode.toString(AniMode.SHOW), true);
            this.mAnimatorSets[AniMode.SHOW] = new AnimatorSet();
            animatorSetAlphaPlay(this.mAnimatorSets[AniMode.SHOW], this.mPrimaryPanel, 0.0f);
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.SHOW], this.mPrimaryMtConfText, 0.0f);
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.SHOW], this.mSecondaryMtConfText, 0.0f);
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.SHOW], this.mModifyStateInfoText, 0.0f);
            }
            if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.SHOW], this.mConferenceInfoText, 0.0f);
            }
            if (CallList.getInstance().isMultipartyCall()) {
                ObjectAnimator alphaSecondaryCallInfoContainerAnimator = ObjectAnimator.ofFloat(this.mSecondaryCallInfoContainer, View.ALPHA, 0.0f);
                ObjectAnimator alphaSecondaryPanelAnimator = ObjectAnimator.ofFloat(this.mSecondaryPanel, View.ALPHA, 0.0f);
                ObjectAnimator alphaSecondaryPhotoContainerAnimator = ObjectAnimator.ofFloat(this.mSecondaryPhotoContainer, View.ALPHA, 0.0f);
                this.mAnimatorSets[AniMode.SHOW].play(alphaSecondaryCallInfoContainerAnimator).with(alphaSecondaryPanelAnimator).with(alphaSecondaryPhotoContainerAnimator);
                // Button backgrounds are set to alpha 0 at once rather than animated, since the
                // set only animates view alpha.
                if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                    if (this.mMergeButton != null) {
                        this.mMergeButton.getBackground().setAlpha(0);
                    }
                    if (this.mSwapButton != null) {
                        this.mSwapButton.getBackground().setAlpha(0);
                    }
                }
            }
            // The divider is forced visible while the manager is opening, even if updateDivideLine
            // last made it invisible.
            if (this.mDivideLine != null) {
                this.mDivideLine.setVisibility(View.VISIBLE);
            }
            this.mAnimatorSets[AniMode.SHOW].setInterpolator(new SmoothEaseOut());
            int duration = getResources().getInteger(R.integer.manage_info_animation_duration);
            // The SHOW end listener redraws the manage button in its hide form and puts the
            // primary panel alpha back to 1, so the panel reappears after the fade finishes.
            this.mAnimatorSets[AniMode.SHOW].setDuration((long) duration).addListener(getAnimatorListener(AniMode.SHOW));
            this.mAnimatorSets[AniMode.SHOW].start();
            // The manager is opened right after the fade starts, not when it ends.
            showConferenceCallManager();
            // Registered here and removed in onDestroyView, so keyboard changes re-run the layout
            // listener while the manager is in use.
            if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
                InCallPresenter.getInstance().addMobileKeyboardListener(this);
            }
        }
    }

    /**
     * Captures the foreground and background calls, arms the merged toast or banner, asks telecom
     * to merge the displayed call, then animates the secondary panel into the primary. A second
     * tap while MERGE runs does nothing.
     */
    private void animateForMerge() {
        if (isAnimatorSetRunning(3)) {
            Log.d("MultiPartyCallCardFragment", "animateForMerge...isRunning", true);
            return;
        }
        // The snapshots are taken before the merge request, so showMergeComplete later compares
        // against the calls as they were before merging.
        this.mShowConferenceToast = true;
        this.mShowConferenceBannerFgCall = CallList.getInstance().getActiveCall();
        this.mShowConferenceBannerBgCall = CallList.getInstance().getBgCallToDisplay(null);
        if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
            // At the limit of five child calls no merged banner is armed; see
            // isMaxCallersInConference.
            if (isMaxCallersInConference()) {
                this.mShowConferenceBanner = false;
                Log.d("MultiPartyCallCardFragment", "animateForMerge, mShowConferenceBanner is false", true);
            } else {
                this.mShowConferenceBanner = true;
                StringBuilder sb = new StringBuilder();
                sb.append("animateForMerge...mShowConferenceBannerFgCall : ");
                sb.append(this.mShowConferenceBannerFgCall);
                Log.d("MultiPartyCallCardFragment", sb.toString());
                Log.d("MultiPartyCallCardFragment", "animateForMerge...mShowConferenceBannerBgCall : " + this.mShowConferenceBannerBgCall);
                Log.d("MultiPartyCallCardFragment", "animateForMerge, mShowConferenceBanner is true", true);
            }
        }
        // The RTT-merged flag is set only when both ims_support_rtt and att_volte_ui are enabled
        // and the secondary call is RTT; without both flags it is cleared.
        if (!InCallUIFeature.hasFeature("ims_support_rtt") || !InCallUIFeature.hasFeature("att_volte_ui")) {
            RTTUtil.setIsRTTCallMerged(false);
        } else if (RTTUtil.isRTTCall(getPresenter().getSecondaryCall())) {
            RTTUtil.setIsRTTCallMerged(true);
        }
        Call activeCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (activeCall != null) {
            TelecomAdapter.getInstance().merge(activeCall.getId());
        }
        Log.d("MultiPartyCallCardFragment", "animateForMerge... : " + AniMode.toString(AniMode.MERGE), true);
        this.mAnimatorSets[AniMode.MERGE] = new AnimatorSet();
        // The primary info jumps to alpha 0 and fades back in, while the secondary info fades out
        // and the secondary photo slides up by one container height onto the primary photo.
        if (this.mPrimaryCallInfoContainer != null) {
            animatorSetAlphaPlay(this.mAnimatorSets[AniMode.MERGE], this.mPrimaryCallInfoContainer, 1.0f);
            this.mPrimaryCallInfoContainer.setAlpha(0.0f);
        }
        animatorSetAlphaPlay(this.mAnimatorSets[AniMode.MERGE], this.mSecondaryCallInfoContainer, 0.0f);
        if (this.mSecondaryPhotoContainer != null) {
            int height = getContainerHeight();
            this.mAnimatorSets[AniMode.MERGE].play(ObjectAnimator.ofFloat(this.mSecondaryPhotoContainer, View.TRANSLATION_Y, new float[]{(float) (-height)}));
        }
        animatorSetAlphaPlay(this.mAnimatorSets[AniMode.MERGE], this.mMergeButton, 0.0f);
        animatorSetAlphaPlay(this.mAnimatorSets[AniMode.MERGE], this.mSwapButton, 0.0f);
        // Must run before mIsMergeProcessing is set below, because it does nothing once the flag
        // is true; it puts the conference name and merging label into the primary panel for the
        // animation.
        mergeCallerInfoForAnim();
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            if (this.mPrimaryMtConfText != null) {
                this.mPrimaryMtConfText.setVisibility(View.GONE);
            }
            if (this.mSecondaryMtConfText != null) {
                this.mSecondaryMtConfText.setVisibility(View.GONE);
            }
        }
        this.mAnimatorSets[AniMode.MERGE].setInterpolator(new SmoothEaseOut());
        int duration = getResources().getInteger(R.integer.merge_animation_duration);
        this.mAnimatorSets[AniMode.MERGE].setDuration((long) duration).addListener(getAnimatorListener(AniMode.MERGE));
        // Raised before start so the menu update below and any presenter callbacks during the
        // animation see a merge in progress.
        this.mIsMergeProcessing = true;
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            InCallPresenter.getInstance().stopRecord();
        }
        this.mAnimatorSets[AniMode.MERGE].start();
        // Runs after the flag is raised, so setPrimaryCallMoreMenu hides the menu for the length
        // of the merge.
        setPrimaryCallMoreMenu();
    }

    /**
     * Records the displayed call id, slides the primary photo down and the secondary photo up by
     * one container height, and fades both info blocks in after a delay with their texts already
     * exchanged. With a container height of 300, the primary photo moves +300 and the secondary
     * photo -300.
     */
    private void animateForSwap() {
        if (isAnimatorSetRunning(2)) {
            Log.d("MultiPartyCallCardFragment", "animateForSwap...isRunning", true);
            return;
        }
        if (InCallUIFeature.hasFeature("feature_multisim_display_sim_icon") || InCallUIFeature.hasFeature("multi_number_cmcc")) {
            // Each view adapter gets its own swap step when multi-SIM icons or multi-number
            // display are enabled.
            for (ICallCardViewAdapter adapter : this.mViewAdapters) {
                adapter.animateForSwap();
            }
        }
        Log.d("MultiPartyCallCardFragment", "animateForSwap... : " + AniMode.toString(AniMode.SWAP), true);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            this.mTargetedCallIdforSwap = call.getId();
        }
        this.mAnimatorSets[AniMode.SWAP] = new AnimatorSet();
        int duration = getResources().getInteger(R.integer.swap_animation_duration);
        int height = getContainerHeight();
        if (this.mPhotoContainer != null) {
            ObjectAnimator photoTranslationYAnimator = ObjectAnimator.ofFloat(this.mPhotoContainer, View.TRANSLATION_Y, new float[]{(float) height});
            photoTranslationYAnimator.setDuration((long) duration);
            this.mAnimatorSets[AniMode.SWAP].play(photoTranslationYAnimator);
        }
        if (this.mSecondaryPhotoContainer != null) {
            ObjectAnimator secondaryPhotoTranslationYAnimator = ObjectAnimator.ofFloat(this.mSecondaryPhotoContainer, View.TRANSLATION_Y, new float[]{(float) (-height)});
            secondaryPhotoTranslationYAnimator.setDuration((long) duration);
            this.mAnimatorSets[AniMode.SWAP].play(secondaryPhotoTranslationYAnimator);
        }
        // Both info blocks are hidden at once so the text exchange below is not seen; the delayed
        // fades bring them back.
        this.mPrimaryCallInfoContainer.setAlpha(0.0f);
        this.mSecondaryCallInfoContainer.setAlpha(0.0f);
        // Runs before mIsSwapProcessing is set below, because it does nothing once the flag is
        // true.
        swapCallerInfoForAnim();
        int duration2 = getResources().getInteger(R.integer.swap_info_animation_duration);
        int delay = getResources().getInteger(R.integer.swap_info_animation_delay);
        ObjectAnimator primaryAlphaAnimator = ObjectAnimator.ofFloat(this.mPrimaryCallInfoContainer, View.ALPHA, 1.0f);
        primaryAlphaAnimator.setDuration((long) duration2).setStartDelay((long) delay);
        ObjectAnimator secondaryAlphaAnimator = ObjectAnimator.ofFloat(this.mSecondaryCallInfoContainer, View.ALPHA, 1.0f);
        secondaryAlphaAnimator.setDuration((long) duration2).setStartDelay((long) delay);
        this.mAnimatorSets[AniMode.SWAP].play(primaryAlphaAnimator);
        this.mAnimatorSets[AniMode.SWAP].play(secondaryAlphaAnimator);
        this.mAnimatorSets[AniMode.SWAP].setInterpolator(new SmoothEaseOut());
        this.mAnimatorSets[AniMode.SWAP].addListener(getAnimatorListener(AniMode.SWAP));
        this.mIsSwapProcessing = true;
        // Call buttons are refreshed for the displayed call before the animation starts.
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            Call newCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (newCall != null) {
                UiAdapter.getInstance().updateCallButtons(newCall);
            }
        }
        this.mAnimatorSets[AniMode.SWAP].start();
        // The menu is hidden, then merge, swap and manage are removed; updateMultiPartyCallButtons
        // brings them back once the swap flag is cleared.
        setPrimaryCallMoreMenu();
        removeMultipartyCallButtons();
    }

    /**
     * Adds an alpha animator only for a non-null view, so banners whose stubs were never inflated
     * are skipped without a check at each call site.
     */
    private void animatorSetAlphaPlay(AnimatorSet animatorSet, View view, float value) {
        if (view != null) {
            animatorSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{value}));
        }
    }

    /**
     * Uses the state of the displayed call; with no displayed call nothing changes.
     */
    private void arrangeBelowButtonLayout() {
        arrangeBelowButtonLayout(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Shows the resume button only when the displayed call is ONHOLD and there is no multiparty
     * call. Visibility is switched only when the layout and button agree: both hidden to show,
     * both visible to hide. Caller info is hidden only while the resume button shows and
     * needToHideCallerInfo holds, and the margin view is visible only in that case.
     */
    private void arrangeBelowButtonLayout(int state) {
        boolean showResumeButton;
        int marginVisibility = View.VISIBLE;
        if (this.mBelowButtonLayout != null && this.mResumeCallBtn != null) {
            boolean isMultiCall = CallList.getInstance().isMultipartyCall();
            if (state == Call.State.ONHOLD && !isMultiCall) {
                showResumeButton = true;
            } else {
                showResumeButton = false;
            }
            if (showResumeButton) {
                if (this.mBelowButtonLayout.getVisibility() != View.VISIBLE && this.mResumeCallBtn.getVisibility() != View.VISIBLE) {
                    this.mBelowButtonLayout.setVisibility(View.VISIBLE);
                    this.mResumeCallBtn.setVisibility(View.VISIBLE);
                    this.mResumeCallBtn.setEnabled(true);
                }
            } else if (this.mBelowButtonLayout.getVisibility() == View.VISIBLE && this.mResumeCallBtn.getVisibility() == View.VISIBLE) {
                this.mBelowButtonLayout.setVisibility(View.GONE);
                this.mResumeCallBtn.setVisibility(View.GONE);
            }
            boolean needToHideCallerInfo = needToHideCallerInfo() && showResumeButton;
            if (this.mPrimaryContainer != null) {
                this.mPrimaryContainer.setVisibility(needToHideCallerInfo ? View.GONE : View.VISIBLE);
            }
            if (this.mPhotoContainer != null) {
                this.mPhotoContainer.setVisibility(needToHideCallerInfo ? View.GONE : View.VISIBLE);
            }
            if (this.mPrimaryPanel != null) {
                this.mPrimaryPanel.setVisibility(needToHideCallerInfo ? View.GONE : View.VISIBLE);
            }
            if (this.mResumecallMultiWindowMargin != null) {
                if (!needToHideCallerInfo) {
                    marginVisibility = View.GONE;
                }
                this.mResumecallMultiWindowMargin.setVisibility(marginVisibility);
            }
        }
    }

    private void arrangeBelowButtonLayout(Call call) {
        if (call != null) {
            arrangeBelowButtonLayout(call.getState());
        }
    }

    /**
     * Resets all animations unless the conference manager is showing and either vzw_volte_ui is
     * on, or ims_voice_conference_vzw is on with an enhanced voice conference call. The reset is
     * not forced, so it still does nothing during a swap or merge.
     */
    private void checkAnimations(Call call) {
        boolean keepAnimations = true;
        boolean isShowingState = getConferenceCallManagerShowingState();
        if (isShowingState) {
            if (!InCallUIFeature.hasFeature("vzw_volte_ui") && (!InCallUIFeature.hasFeature("ims_voice_conference_vzw") || !MultiCallUtils.isEnhancedVoiceConferenceCall(call))) {
                keepAnimations = false;
            }
            isShowingState = keepAnimations;
        }
        if (!isShowingState) {
            resetAllOfAnimation(false);
        }
    }

    /**
     * Acts only when the dialpad is visible. Under ims_crane it also clears the digits and runs
     * the dialpad and end animations before the dialpad is hidden.
     */
    private void closeDialpad() {
        InCallActivity inCallActivity = (InCallActivity) getActivity();
        if (inCallActivity != null && inCallActivity.isDialpadVisible()) {
            Log.d("MultiPartyCallCardFragment", "closeDialpad()", true);
            Log.i(this, "MultiPartyCallCardFragment CRANE FEATURE: " + InCallUIFeature.hasFeature("ims_crane"), true);
            if (InCallUIFeature.hasFeature("ims_crane")) {
                inCallActivity.clearDigits();
                if (inCallActivity.getAnimationCenter() != null) {
                    Log.d("MultiPartyCallCardFragment", "MultiPartyCallCardFragment closeDialpad() without animation", true);
                    inCallActivity.getAnimationCenter().animateForDialpad(false);
                    inCallActivity.getAnimationCenter().animateForEnd();
                }
            }
            inCallActivity.displayDialpad(false, false);
        }
    }

    /**
     * Lets the view add its text to the event and appends a null entry if it added none, so each
     * dispatched view adds exactly one entry. For example, if the number view adds nothing, the
     * list ends with null in its place.
     */
    private void dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent, View view) {
        if (view != null) {
            List<CharSequence> eventText = accessibilityEvent.getText();
            int textCharCnt = eventText.size();
            view.dispatchPopulateAccessibilityEvent(accessibilityEvent);
            if (textCharCnt == eventText.size()) {
                eventText.add(null);
            }
        }
    }

    /**
     * AnimatorSet.end jumps to the final values and runs end listeners at once, so ending SHOW,
     * SWAP or MERGE here also runs their listener work. Returns whether the slot was running
     * before.
     */
    private boolean endAnimatorSetRunning(int aniMode) {
        boolean isRunning = isAnimatorSetRunning(aniMode);
        if (isRunning) {
            this.mAnimatorSets[aniMode].end();
        }
        return isRunning;
    }

    private boolean endAnimatorSetRunning(AnimatorSet animatorSet) {
        boolean isRunning = isAnimatorSetRunning(animatorSet);
        if (isRunning) {
            animatorSet.end();
        }
        return isRunning;
    }

    /**
     * Ends every running slot; null slots are skipped by the helper.
     */
    private void endAnimatorSetsRunning() {
        for (AnimatorSet animatorSet : this.mAnimatorSets) {
            endAnimatorSetRunning(animatorSet);
        }
    }

    /**
     * Listeners exist for the SHOW, SWAP and MERGE slots. Any other index returns null, and
     * animateForHideManager adds no listener to the HIDE slot.
     */
    private Animator.AnimatorListener getAnimatorListener(int aniMode) {
        AnimatorListenerAdapter animatorListenerAdapter = null;
        switch (aniMode) {
            case AniMode.SHOW:
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Log.d("MultiPartyCallCardFragment", "manage animation end...", true);
                        if (MultiPartyCallCardFragment.this.mManageButton != null) {
                            MultiPartyCallCardFragment.this.updateManageConferenceButton(true);
                            if (MultiPartyCallCardFragment.this.mPrimaryPanel != null) {
                                MultiPartyCallCardFragment.this.mPrimaryPanel.setAlpha(1.0f);
                            }
                        }
                    }
                };
                break;
            case AniMode.SWAP:
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // With the multi-SIM swap button, the active call is held and the
                        // background call resumed directly. Otherwise, with no held call nothing
                        // is sent; if the displayed call is still the one recorded when the swap
                        // began it is held, else only the secondary display is refreshed.
                        Log.d("MultiPartyCallCardFragment", "swap animation end...", true);
                        Call activeOrBackgroundCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                        Call activeCall = CallList.getInstance().getActiveCall();
                        Call backCall = CallList.getInstance().getBackgroundCall();
                        if (InCallUtilsMultiSIM.needToShowSwapButton()) {
                            TelecomAdapter.getInstance().holdCall(activeCall.getId());
                            TelecomAdapter.getInstance().unholdCall(backCall.getId());
                        } else if (!CallList.getInstance().hasHoldCall()) {
                            Log.d("MultiPartyCallCardFragment", "there is no hold call", true);
                        } else if (activeOrBackgroundCall == null || MultiPartyCallCardFragment.this.mTargetedCallIdforSwap == null || !MultiPartyCallCardFragment.this.mTargetedCallIdforSwap.equals(activeOrBackgroundCall.getId())) {
                            if (MultiPartyCallCardFragment.this.mTargetedCallIdforSwap != null) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("callid is not same TargetedCallId = ");
                                sb.append(MultiPartyCallCardFragment.this.mTargetedCallIdforSwap);
                                sb.append(", callID = ");
                                sb.append(activeOrBackgroundCall.getId());
                                Log.d("MultiPartyCallCardFragment", sb.toString(), true);
                                CallCardPresenter cardPresenter = UiAdapter.getInstance().getCallCardPresenter();
                                if (cardPresenter != null) {
                                    cardPresenter.updateSecondaryDisplayInfo();
                                }
                            }
                        } else {
                            TelecomAdapter.getInstance().holdCall(activeOrBackgroundCall.getId());
                        }
                        // Both info blocks return to full alpha whichever path was taken, then
                        // message 103 is posted after 5000 ms.
                        if (MultiPartyCallCardFragment.this.mPrimaryCallInfoContainer != null) {
                            MultiPartyCallCardFragment.this.mPrimaryCallInfoContainer.setAlpha(1.0f);
                        }
                        if (MultiPartyCallCardFragment.this.mSecondaryCallInfoContainer != null) {
                            MultiPartyCallCardFragment.this.mSecondaryCallInfoContainer.setAlpha(1.0f);
                        }
                        MultiPartyCallCardFragment.this.mHandler.sendEmptyMessageDelayed(103, 5000L);
                    }
                };
                break;
            case AniMode.MERGE:
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Only the primary alpha is restored here. mIsMergeProcessing stays true
                        // until resetMergeAnimation; message 102 is posted after 7000 ms under
                        // vzw_volte_ui and 5000 ms otherwise, and the secondary panel is hidden.
                        Log.d("MultiPartyCallCardFragment", "merge animation end...", true);
                        if (MultiPartyCallCardFragment.this.mPrimaryCallInfoContainer != null) {
                            MultiPartyCallCardFragment.this.mPrimaryCallInfoContainer.setAlpha(1.0f);
                        }
                        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                            MultiPartyCallCardFragment.this.mHandler.sendEmptyMessageDelayed(102, 7000L);
                        } else {
                            MultiPartyCallCardFragment.this.mHandler.sendEmptyMessageDelayed(102, 5000L);
                        }
                        MultiPartyCallCardFragment.this.showSecondaryContainer(false);
                    }
                };
                break;
        }
        return animatorListenerAdapter;
    }

    /**
     * Takes a share of the screen height from updateCallCardWeight and subtracts the status bar
     * and call-state row. For example, 2000 px at weight 60 with a status bar of 80 and a state
     * row of 120 gives 2000 × 0.6 − 80 − 120 = 1000. Desktop mode uses the display height with no
     * status bar, minus the caption in multi-window. In plain multi-window the caption is
     * subtracted only when the resource density differs from the real display density.
     */
    private int getCallCardHeight() {
        WindowManager wm = (WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int statusBarHeight = ScreenControlUtils.getStatusBarHeight(getContext());
        int callStateHeight = (int) getResources().getDimension(R.dimen.sec_multiparty_call_state_layout_height);
        int captionHeight = (int) getResources().getDimension(R.dimen.dex_mode_decor_caption_view_height);
        // updateCallCardWeight also rewrites the banner and dummy layout weights, so every height
        // query updates those layout params as well.
        double updateWeight = updateCallCardWeight() / 100.0d;
        int callCardHeight = (int) (getResources().getDisplayMetrics().heightPixels * updateWeight - statusBarHeight - callStateHeight);
        if (DesktopModeManager.isDesktopMode()) {
            callCardHeight = UiAdapter.getInstance().isInMultiWindowMode()
                    ? (int) ((display.getHeight() - captionHeight) * updateWeight - callStateHeight)
                    : (int) (display.getHeight() * updateWeight - callStateHeight);
        } else if (UiAdapter.getInstance().isInMultiWindowMode()) {
            callCardHeight = getResources().getDisplayMetrics().density != metrics.density
                    ? (int) ((getResources().getDisplayMetrics().heightPixels - captionHeight) * updateWeight - callStateHeight)
                    : (int) (getResources().getDisplayMetrics().heightPixels * updateWeight - callStateHeight);
        } else if (InCallUtils.isMobileKeyboardCovered()) {
            callCardHeight = (int) (display.getHeight() * updateWeight - statusBarHeight - callStateHeight);
        }
        return callCardHeight;
    }

    /**
     * Only DISCONNECTED produces a label; any other state, or a missing view or context, gives
     * null. When VoWiFi is registered the Wi-Fi ended text replaces the cause label, formatted
     * with the number that setCallState passes as gatewayNumber. An empty cause label falls back
     * to the generic call-ended text.
     */
    private CharSequence getCallStateLabelFromState(int state, DisconnectCause disconnectCause, String primaryNumber) {
        CharSequence callStateLabel = null;
        if (getView() == null || getView().getContext() == null) {
            Log.v("MultiPartyCallCardFragment", "getCallStateLabelFromState getView() or context is empty: ");
        } else {
            Context context = getView().getContext();
            switch (state) {
                case Call.State.DISCONNECTED:
                    callStateLabel = disconnectCause.getLabel();
                    if (VoWifiStateTracker.getInstance().isVoWiFiRegistered()) {
                        callStateLabel = context.getString(R.string.card_title_wifi_call_ended, new Object[]{primaryNumber});
                        break;
                    } else if (TextUtils.isEmpty(callStateLabel)) {
                        callStateLabel = context.getString(R.string.card_title_call_ended);
                        break;
                    }
                    break;
                default:
                    callStateLabel = null;
                    break;
            }
        }
        return callStateLabel;
    }

    /**
     * For an enhanced voice conference with a positive IMS live participant count, that count is
     * used. Otherwise the child call id count is used, so a zero IMS count falls back to the
     * children.
     */
    private int getChildCount(Call call) {
        if (!MultiCallUtils.isEnhancedVoiceConferenceCall(call) || ImsCommonUtils.getIMSConfCallLiveParticipantCount() <= 0) {
            return call.getChildCallIds().size();
        }
        return ImsCommonUtils.getIMSConfCallLiveParticipantCount();
    }

    /**
     * Both arguments are ignored; every conference gets the same display name string.
     */
    private String getConfCallDisplayName(Call call, boolean isSrvccConf) {
        return getResources().getString(R.string.secConferenceCallName);
    }

    private boolean getConferenceCallManagerShowingState() {
        return getSecUiAdapter().getConferenceCallManagerShowingState();
    }

    /**
     * Raw child call id count, 0 for a null call. isMaxCallersInConference compares this with 5.
     */
    private int getConferenceGroupCount(Call call) {
        if (call == null) {
            return 0;
        }
        return call.getChildCallIds().size();
    }

    /**
     * The count is raised to at least 1, so a conference with no child ids still reads as one. The
     * format string is looked up by name through StringManager; a bad format gives an empty
     * string, and only a null call gives null.
     */
    private String getConferenceGroupString(Call call) {
        if (call == null) {
            return null;
        }
        int childCount = getChildCount(call);
        if (childCount < 1) {
            childCount = 1;
        }
        try {
            return String.format(getResources().getString(StringManager.getInstance().getStringId(getView().getContext(), "secConferenceCallLabel")), new Object[]{Integer.valueOf(childCount)});
        } catch (UnknownFormatConversionException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Half the call card height, or half the minimum height when the card is smaller than that
     * minimum. With a minimum of 600, a 1000 px card gives 500 and a 500 px card gives 300.
     */
    private int getContainerHeight() {
        int minimumHeight = (int) getResources().getDimension(R.dimen.sec_multiparty_call_minimum_height);
        int callCardHeight = getCallCardHeight();
        int height = callCardHeight / 2;
        return callCardHeight < minimumHeight ? minimumHeight / 2 : height;
    }

    /**
     * Top margin that centers the photo in a container: (500 − 120) / 2 = 190 for a 500 px
     * container and a 120 px photo. It is negative when the photo is taller than the container.
     */
    private int getPhotoMargin(int containerHeight) {
        return (containerHeight - ((int) getResources().getDimension(R.dimen.sec_multiparty_call_photo_size))) / 2;
    }

    /**
     * Reads the map put by setPhotoTag. It returns null when there is no tag or when the stored
     * entry has a different key, which is how callers detect that a different kind of image is
     * showing.
     */
    private Integer getPhotoTag(View view, int type) {
        if (view == null || view.getTag() == null) {
            return null;
        }
        return (Integer) ((HashMap) view.getTag()).get(Integer.valueOf(type));
    }

    /**
     * Screen width minus the name column, minus the manage button width when that button is
     * visible or the right margin otherwise. Returns 0 before the button is found.
     */
    private int getPrimaryContainerWidth() {
        if (this.mManageButton == null) {
            return 0;
        }
        int leftWidth = (int) getResources().getDimension(R.dimen.sec_multiparty_call_name_left_width);
        int manageWidth = (int) getResources().getDimension(R.dimen.sec_multiparty_call_one_button_container_width);
        int rightMargin = (int) getResources().getDimension(R.dimen.sec_multiparty_button_container_right_margin);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return this.mManageButton.getVisibility() == View.VISIBLE ? (screenWidth - leftWidth) - manageWidth : (screenWidth - leftWidth) - rightMargin;
    }

    private UiAdapter getSecUiAdapter() {
        return UiAdapter.getInstance();
    }

    /**
     * Subtracts the two-button width when both merge and swap show, the one-button width when one
     * shows, else the right margin. For example, 1080 − 200 − 300 = 580 with both buttons. Returns
     * 0 until both buttons are found.
     */
    private int getSecondaryContainerWidth() {
        if (this.mMergeButton == null || this.mSwapButton == null) {
            return 0;
        }
        int leftWidth = (int) getResources().getDimension(R.dimen.sec_multiparty_call_name_left_width);
        int rightMargin = (int) getResources().getDimension(R.dimen.sec_multiparty_button_container_right_margin);
        int twoWidth = (int) getResources().getDimension(R.dimen.sec_multiparty_call_two_button_container_width);
        int oneWidth = (int) getResources().getDimension(R.dimen.sec_multiparty_call_one_button_container_width);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        boolean existButtonVisible = this.mMergeButton.getVisibility() == View.VISIBLE || this.mSwapButton.getVisibility() == View.VISIBLE;
        boolean existTwoButtonVisible = this.mMergeButton.getVisibility() == View.VISIBLE && this.mSwapButton.getVisibility() == View.VISIBLE;
        return existTwoButtonVisible ? (screenWidth - leftWidth) - twoWidth : existButtonVisible ? (screenWidth - leftWidth) - oneWidth : (screenWidth - leftWidth) - rightMargin;
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    private void hideConferenceCallManager() {
        if (getActivity() != null) {
            ((InCallActivity) getActivity()).showConferenceCallManager(false);
        }
    }

    private boolean isAnimatorSetRunning(int aniMode) {
        return isAnimatorSetRunning(this.mAnimatorSets[aniMode]);
    }

    /**
     * A slot that was never filled counts as not running.
     */
    private boolean isAnimatorSetRunning(AnimatorSet animatorSet) {
        return animatorSet != null && animatorSet.isRunning();
    }

    /**
     * True as soon as any slot is running; onClick uses this to drop taps during any animation.
     */
    private boolean isAnimatorSetsRunning() {
        for (AnimatorSet animatorSet : this.mAnimatorSets) {
            if (isAnimatorSetRunning(animatorSet)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMaxCallersInConference() {
        return isMaxCallersInConference(getPresenter().getPrimaryCall(), getPresenter().getSecondaryCall());
    }

    /**
     * True when either call has five or more child call ids; a null call never counts. For
     * example, a primary conference with five children gives true even with no secondary call.
     */
    private boolean isMaxCallersInConference(Call primary, Call secondary) {
        boolean isMaxCallers = false;
        if ((primary != null && getConferenceGroupCount(primary) >= 5) || (secondary != null && getConferenceGroupCount(secondary) >= 5)) {
            isMaxCallers = true;
        }
        Log.d("MultiPartyCallCardFragment", "isMaxCallersInConference : " + isMaxCallers, true);
        return isMaxCallers;
    }

    /**
     * True when either displayed call reports a non-zero TTY type, on top of the global TTY
     * setting checked by callers.
     */
    private boolean isOtherCallTtyValue() {
        Call primary = getPresenter().getPrimaryCall();
        Call secondary = getPresenter().getSecondaryCall();
        boolean isTtyValue = false;
        if (primary != null && SecCallExtraUtils.getTtyType(primary) != 0) {
            Log.d("MultiPartyCallCardFragment", "Primary call's TTY value is ON", true);
            isTtyValue = true;
        }
        if (secondary != null && SecCallExtraUtils.getTtyType(secondary) != 0) {
            Log.d("MultiPartyCallCardFragment", "Secondary call's TTY value is ON", true);
            isTtyValue = true;
        }
        return isTtyValue;
    }

    /**
     * Shows the conference name and the merging label with no number. It does nothing once
     * mIsMergeProcessing is set, so it only works when called before the flag is raised.
     */
    private void mergeCallerInfoForAnim() {
        if (!this.mIsMergeProcessing) {
            setPrimaryName(getConfCallDisplayName(getPresenter().getPrimaryCall(), false), false);
            setPrimaryPhoneNumber(null);
            setPrimaryLabel(getResources().getString(R.string.secConferenceCallMerging));
            if (this.mCallNumberAndLabel != null) {
                this.mCallNumberAndLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only a held conference primary can hide its caller info, and only when the call card is
     * shorter than the resource threshold.
     */
    private boolean needToHideCallerInfo() {
        boolean needToHide = false;
        Call primaryCall = getPresenter().getPrimaryCall();
        if (primaryCall != null && primaryCall.getState() == Call.State.ONHOLD && primaryCall.isConferenceCall()) {
            if (getCallCardHeight() < ((int) getResources().getDimension(R.dimen.sec_multiparty_hide_caller_info_container_height))) {
                needToHide = true;
            } else {
                needToHide = false;
            }
        }
        return needToHide;
    }

    /**
     * Delegates to the call button fragment when the activity and that fragment exist.
     */
    private void queryForSwappedCall() {
        if (getActivity() != null) {
            InCallActivity inCallActivity = (InCallActivity) getActivity();
            if (inCallActivity.getCallButtonFragment() != null) {
                inCallActivity.getCallButtonFragment().queryForSwappedCall();
            }
        }
    }

    /**
     * Hides the three multiparty buttons without touching their alpha; updateMultiPartyCallButtons
     * decides again later whether they show.
     */
    private void removeMultipartyCallButtons() {
        if (this.mSwapButton != null) {
            this.mSwapButton.setVisibility(View.GONE);
        }
        if (this.mMergeButton != null) {
            this.mMergeButton.setVisibility(View.GONE);
        }
        if (this.mManageButton != null) {
            this.mManageButton.setVisibility(View.GONE);
        }
    }

    private void resetAllOfAnimation(boolean forceReset) {
        // Without force, nothing is reset while a swap or merge is in progress, so the animation
        // and its end listener finish undisturbed.
        if (forceReset || (!this.mIsSwapProcessing && !this.mIsMergeProcessing)) {
            Log.d("MultiPartyCallCardFragment", "resetAllOfAnimation...", true);
            if (this.mHandler != null) {
                this.mHandler.removeMessages(103);
                this.mHandler.removeMessages(102);
            }
            // Ending a running swap or merge set runs its end listener, which posts message 103 or
            // 102 again after the removals above. A forced reset removes them once more.
            endAnimatorSetsRunning();
            if (forceReset && this.mHandler != null) {
                this.mHandler.removeMessages(103);
                this.mHandler.removeMessages(102);
            }
            // Buttons and divider are refreshed before the transforms are cleared, restoring what
            // removeMultipartyCallButtons or the fades changed.
            updateMultiPartyCallButtons();
            updateDivideLine();
            // The primary photo keeps its alpha while the dialpad is showing.
            if (this.mPhotoContainer != null && !this.mIsDialpadShowing) {
                this.mPhotoContainer.setAlpha(1.0f);
                this.mPhotoContainer.setTranslationY(0.0f);
            }
            if (this.mSecondaryPhotoContainer != null) {
                this.mSecondaryPhotoContainer.setTranslationY(0.0f);
            }
            if (this.mPrimaryCallInfoContainer != null) {
                this.mPrimaryCallInfoContainer.setTranslationX(0.0f);
                this.mPrimaryCallInfoContainer.setTranslationY(0.0f);
                this.mPrimaryCallInfoContainer.setAlpha(1.0f);
            }
            if (this.mSecondaryCallInfoContainer != null) {
                this.mSecondaryCallInfoContainer.setAlpha(1.0f);
                this.mSecondaryCallInfoContainer.setTranslationY(0.0f);
            }
            if (this.mMergeButton != null) {
                this.mMergeButton.setAlpha(1.0f);
            }
            if (this.mSwapButton != null) {
                this.mSwapButton.setAlpha(1.0f);
            }
        }
    }

    /**
     * A missing view is logged and skipped.
     */
    private void setDrawableToImageView(ImageView imageView, Drawable drawable) {
        if (imageView == null) {
            Log.v("MultiPartyCallCardFragment", "view is null");
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Sets the outline and starts playback after the drawable is set. Returns false only for a
     * missing view; setPrimaryGifImage ignores the result.
     */
    private boolean setGifDrawableToImageView(ImageView imageView, GifDrawable drawable) {
        if (imageView == null) {
            return false;
        }
        imageView.setImageDrawable(drawable);
        GifUtil.setOutline(imageView, 0);
        GifUtil.playGif(drawable);
        Log.d("MultiPartyCallCardFragment", "setGifDrawableToImageView " + drawable, true);
        return true;
    }

    /**
     * The tag is always replaced by a map with a single entry. TAG_PHOTO_TYPE_DEFAULT and
     * TAG_PHOTO_TYPE_DEFAULT_GROUP store 1 as a marker, TAG_PHOTO_TYPE_CONTACT stores the image
     * hash, and any other type leaves the tag cleared.
     */
    private void setPhotoTag(View view, int type, Integer tag) {
        if (view != null) {
            Map<Integer, Integer> map = new HashMap<>();
            view.setTag(null);
            switch (type) {
                case TAG_PHOTO_TYPE_DEFAULT:
                case TAG_PHOTO_TYPE_DEFAULT_GROUP:
                    map.put(Integer.valueOf(type), Integer.valueOf(1));
                    view.setTag(map);
                    return;
                case TAG_PHOTO_TYPE_CONTACT:
                    map.put(Integer.valueOf(type), tag);
                    view.setTag(map);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Nothing changes when there is no displayed call.
     */
    private void setPrimaryCallMoreMenu() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            Log.d("MultiPartyCallCardFragment", "setPrimaryCallMoreMenu state:" + call.getState(), true);
            setPrimaryCallMoreMenu(call.getState());
        }
    }

    /**
     * The menu is hidden for DISCONNECTING or DISCONNECTED and during a swap or merge; otherwise
     * needToShowMenu decides.
     */
    private void setPrimaryCallMoreMenu(int state) {
        boolean visibilityOnPlacecall = needToShowMenu();
        if (state == Call.State.DISCONNECTING || state == Call.State.DISCONNECTED || this.mIsSwapProcessing || this.mIsMergeProcessing) {
            visibilityOnPlacecall = false;
        }
        showMenu(visibilityOnPlacecall);
    }

    /**
     * An empty name clears the text and keeps the previous text direction. Names marked as numbers
     * get text direction 3, others direction 0.
     */
    private void setSecondaryName(String name, boolean nameIsNumber) {
        if (TextUtils.isEmpty(name)) {
            this.mSecondaryCallName.setText(null);
            return;
        }
        this.mSecondaryCallName.setText(name);
        this.mSecondaryCallName.setTextDirection(!nameIsNumber ? 0 : 3);
    }

    /**
     * The manager is hidden when the call is in state 8 or lacks CAPABILITY_MANAGE_CONFERENCE. The new
     * conference UI keeps it open if parent ids exist and it is already showing.
     */
    private boolean shouldHideConferenceCallManager(Call call) {
        boolean canManageConference = call.can(android.telecom.Call.Details.CAPABILITY_MANAGE_CONFERENCE);
        boolean isShowingState = getConferenceCallManagerShowingState();
        boolean shouldHide = false;
        if (call.getState() == Call.State.ONHOLD || !canManageConference) {
            shouldHide = true;
        }
        if (MultiCallUtils.needToDisplayNewConferenceCallUI(call) && call.getConfCall().isParentIdsExists() && !canManageConference && isShowingState) {
            shouldHide = false;
        }
        Log.d("MultiPartyCallCardFragment", "shouldHideConferenceCallManager : " + shouldHide + " / Call : " + call + " / canManageConference : " + canManageConference + " / conferenceCallManagerShowingState : " + isShowingState, true);
        return shouldHide;
    }

    /**
     * Starts from conference plus the manage capability. An enhanced voice conference with more
     * than one participant, or a multiparty call under the new conference UI, turns it on.
     * DISCONNECTING or DISCONNECTED is checked last and turns it off whatever came before.
     */
    private boolean shouldShowManageConferenceButton(Call call) {
        boolean result = false;
        if (call != null) {
            boolean isConference = call.isConferenceCall();
            boolean canManageConference = call.can(android.telecom.Call.Details.CAPABILITY_MANAGE_CONFERENCE);
            result = isConference && canManageConference;
            if (MultiCallUtils.isEnhancedVoiceConferenceCall(call) && TelecomAdapter.getInstance().getParticipantsCount() > 1) {
                result = true;
            }
            if (MultiCallUtils.needToDisplayNewConferenceCallUI(call) && call.getCallDetails().isMultiparty()) {
                result = true;
            }
            if (call.getState() == Call.State.DISCONNECTING || call.getState() == Call.State.DISCONNECTED) {
                result = false;
            }
            Log.d("MultiPartyCallCardFragment", "shouldShowManageConferenceButton : " + result + " / Call : " + call + " / isConference : " + isConference + " / canManageConference : " + canManageConference, true);
        }
        return result;
    }

    /**
     * aniMode is only logged. Outside "vzw_volte_ui" this depends on CAPABILITY_MANAGE_CONFERENCE alone,
     * with no conference or state check.
     */
    private boolean shouldShowManageConferenceButton(Call call, int aniMode) {
        boolean shouldShow = false;
        if (call != null) {
            boolean canManageConference = call.can(android.telecom.Call.Details.CAPABILITY_MANAGE_CONFERENCE);
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                int childCallSize = call.getChildCallIds().size();
                // Under vzw_volte_ui, fewer than two child calls outside the new conference UI
                // leave it false; existing parent ids under the new UI turn it on even without the
                // capability.
                if (childCallSize < 2 && !MultiCallUtils.needToDisplayNewConferenceCallUI(call)) {
                    Log.d("MultiPartyCallCardFragment", "shouldShowManageConferenceButton - childCallSize :" + childCallSize, true);
                } else {
                    shouldShow = canManageConference;
                }
                if (MultiCallUtils.needToDisplayNewConferenceCallUI(call) && call.getConfCall().isParentIdsExists()) {
                    shouldShow = true;
                }
            } else {
                shouldShow = canManageConference;
            }
            Log.d("MultiPartyCallCardFragment", "shouldShowManageConferenceButton : " + shouldShow + " / Call : " + call + " / AniMode : " + AniMode.toString(aniMode) + " / canManageConference : " + canManageConference, true);
        }
        return shouldShow;
    }

    /**
     * show is only logged. The order matters: the DISCONNECTING and DISCONNECTED check overrides
     * the parent-id rule, but the primary-conference rule comes after it and can turn the button
     * back on for a call that is ending.
     */
    private boolean shouldShowManageConferenceButton(Call call, boolean show) {
        boolean result = false;
        if (call != null) {
            boolean isConference = call.isConferenceCall();
            boolean canManageConference = call.can(android.telecom.Call.Details.CAPABILITY_MANAGE_CONFERENCE);
            result = isConference && canManageConference;
            if (MultiCallUtils.needToDisplayNewConferenceCallUI(call) && call.getConfCall().isParentIdsExists()) {
                Log.d(this, "parentId or previousParentId isn't null");
                result = true;
            }
            if (call.getState() == Call.State.DISCONNECTING || call.getState() == Call.State.DISCONNECTED) {
                result = false;
            }
            if (isConference && MultiCallUtils.needToDisplayNewConferenceCallUI(CallList.getInstance().getActiveOrBackgroundCall()) && CallTypeUtils.isPrimaryConferenceCall()) {
                Log.d(this, "isPrimaryConferenceCall, showManageButton is show");
                result = true;
            }
            Log.d("MultiPartyCallCardFragment", "shouldShowManageConferenceButton : " + result + " / Call : " + call + " / visible : " + show + " / isConference : " + isConference + " / canManageConference : " + canManageConference, true);
        }
        return result;
    }

    /**
     * Text is replaced only when showing, so hiding keeps the last message. bringToFront draws the
     * banner above its siblings.
     */
    private void showBanner(TextView text, boolean visible, String message) {
        if (text != null) {
            if (visible) {
                text.setText(message);
            }
            text.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                text.bringToFront();
            }
        }
    }

    /**
     * First checks whether a merge has just finished, then, unless a swap is running, updates the
     * conference-with banner for each panel. An MT conference with a cached name shows the banner
     * and sets group art; a banner shown before is hidden and the contact photo restored. The
     * background banner is hidden in every other case.
     */
    private void showConferenceCallBannerForVZW() {
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        Log.d("MultiPartyCallCardFragment", "mShowConferenceBanner : " + this.mShowConferenceBanner, true);
        showMergeComplete(callToDisplay);
        // Looked up with the same call as callToDisplay above, so both refer to the displayed
        // call.
        Call activeCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        Call bgCallToDisplay = CallList.getInstance().getBgCallToDisplay(null);
        boolean activeCallMtConf = CallTypeUtils.isMtConfCall(activeCall);
        boolean backgroundCallMtConf = CallTypeUtils.isMtConfCall(bgCallToDisplay);
        Log.d("MultiPartyCallCardFragment", "showConferenceCallBannerForVZW activeCallMtConf:" + activeCallMtConf + " backgroundCallMtConf:" + backgroundCallMtConf, true);
        if (this.mIsSwapProcessing) {
            Log.d("MultiPartyCallCardFragment", "showConferenceCallBannerForVZW mIsSwapProcessing", true);
        } else {
            if (activeCall != null) {
                Log.v("MultiPartyCallCardFragment", "activeCall, activeCallMtConf : " + activeCallMtConf + ", mShowActiveConferenceBanner : " + this.mShowActiveConferenceBanner, true);
                if (activeCallMtConf && this.mCurrentPrimaryCallName != null) {
                    String strBanner = String.format(getResources().getString(StringManager.getInstance().getStringId(getView().getContext(), "banner_conferenc_call_with")), new Object[]{this.mCurrentPrimaryCallName});
                    Log.v("MultiPartyCallCardFragment", "Show ActiveConferenceBanner strBanner :" + strBanner);
                    showMtConferenceBanner(true, true, strBanner);
                    this.mShowActiveConferenceBanner = true;
                    updatePrimaryForMtConference(activeCall, true);
                } else if (this.mShowActiveConferenceBanner) {
                    showMtConferenceBanner(false, true);
                    this.mShowActiveConferenceBanner = false;
                    updatePrimaryForMtConference(activeCall, false);
                }
            }
            if (bgCallToDisplay != null) {
                Log.v("MultiPartyCallCardFragment", "backgroundCall, backgroundCallMtConf : " + backgroundCallMtConf + ", mShowBackgroundConferenceBanner : " + this.mShowBackgroundConferenceBanner, true);
                if (backgroundCallMtConf && this.mCurrentSecondaryCallName != null) {
                    String strBanner = String.format(getResources().getString(StringManager.getInstance().getStringId(getView().getContext(), "banner_conferenc_call_with")), new Object[]{this.mCurrentSecondaryCallName});
                    Log.v("MultiPartyCallCardFragment", "Show BackgroundConferenceBanner strBanner :" + strBanner);
                    showMtConferenceBanner(true, false, strBanner);
                    this.mShowBackgroundConferenceBanner = true;
                    updateSecondaryForMtConference(bgCallToDisplay, true);
                } else if (this.mShowBackgroundConferenceBanner) {
                    showMtConferenceBanner(false, false);
                    this.mShowBackgroundConferenceBanner = false;
                    updateSecondaryForMtConference(bgCallToDisplay, false);
                } else {
                    showMtConferenceBanner(false, false);
                }
            } else {
                showMtConferenceBanner(false, false);
            }
        }
    }

    private void showConferenceCallManager() {
        getSecUiAdapter().showConferenceCallManager();
    }

    private void showMergeComplete(Call call) {
        String message = null;
        if (call != null && call.isConferenceCall()) {
            Log.d("MultiPartyCallCardFragment", "showMergeComplete mShowConferenceBannerBgCall: " + this.mShowConferenceBannerBgCall, true);
            Log.d("MultiPartyCallCardFragment", "showMergeComplete mShowConferenceBannerFgCall: " + this.mShowConferenceBannerFgCall, true);
            // A merge counts as finished when the captured background call is CONFERENCED, or when
            // it is ACTIVE while the captured foreground call is CONFERENCED.
            if ((this.mShowConferenceBannerBgCall != null && this.mShowConferenceBannerBgCall.getState() == Call.State.CONFERENCED) || (this.mShowConferenceBannerBgCall != null && this.mShowConferenceBannerFgCall != null && this.mShowConferenceBannerBgCall.getState() == Call.State.ACTIVE && this.mShowConferenceBannerFgCall.getState() == Call.State.CONFERENCED)) {
                // With the info banner feature the merged banner is shown once and disarmed;
                // otherwise a toast is shown when armed by animateForMerge or when an RTT call was
                // merged.
                if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
                    if (this.mShowConferenceBanner) {
                        UiAdapter.getInstance().showConferenceStateMessage(true, getResources().getString(R.string.banner_calls_have_been_merged), false);
                        this.mShowConferenceBanner = false;
                        Log.v("MultiPartyCallCardFragment", "Show Merged banner");
                    }
                } else if (this.mShowConferenceToast || RTTUtil.getIsRTTCallMerged()) {
                    // After an RTT merge the toast also says RTT was stopped, and the RTT-merged
                    // flag is cleared so the note appears once.
                    if (RTTUtil.getIsRTTCallMerged()) {
                        message = getResources().getString(R.string.banner_calls_have_been_merged) + " " + getResources().getString(R.string.rtt_conferenced_stop);
                        RTTUtil.setIsRTTCallMerged(false);
                    } else {
                        message = getResources().getString(R.string.secConferenceCallMerged);
                    }
                    // The toast is shown through the application context wrapped in a fixed
                    // light theme.
                    Toast.makeText(new ContextThemeWrapper(InCallApp.getInstance(), android.R.style.Theme_DeviceDefault_Light), message, Toast.LENGTH_LONG).show();
                    this.mShowConferenceToast = false;
                }
            } else if (RTTUtil.getIsRTTCallMerged()) {
                String rttMergedMessage = getResources().getString(R.string.banner_calls_have_been_merged) + " " + getResources().getString(R.string.rtt_conferenced_stop);
                RTTUtil.setIsRTTCallMerged(false);
                Toast.makeText(new ContextThemeWrapper(InCallApp.getInstance(), android.R.style.Theme_DeviceDefault_Light), rttMergedMessage, Toast.LENGTH_LONG).show();
                this.mShowConferenceToast = false;
            }
        }
    }

    /**
     * Single-button dialog that only dismisses itself; the merge is not started.
     */
    private void showMergeNotAllowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.usa_att_volte_merge_not_allow_info));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * A non-zero voice-from-video message on an ACTIVE call shows the modify-state banner, target
     * 0 for a merge or conference and 1 otherwise, then resets the message to 0 so it shows once.
     * Ending calls hide it. The background call uses target 2, and only while the primary is not a
     * conference and no merge runs.
     */
    private void showMessageVoiceFromVideo(Call call) {
        boolean isMultiCall;
        if (call != null) {
            Call backgroundCall = CallList.getInstance().getBgCallToDisplay(null);
            int isVideoQualityChanged = call.getMessageVoiceFromVideo();
            if (this.mIsMergeProcessing || call.isConferenceCall()) {
                isMultiCall = true;
            } else {
                isMultiCall = false;
            }
            if (isVideoQualityChanged != 0 && call.getState() == Call.State.ACTIVE && this.mModifyStateInfoBanner != null) {
                UiAdapter.getInstance().showVoiceCallModifyStateMessage(true, isVideoQualityChanged, isMultiCall ? 0 : 1);
                call.setMessageVoiceFromVideo(0);
            } else if (call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING) {
                UiAdapter.getInstance().showVoiceCallModifyStateMessage(false, 0, isMultiCall ? 0 : 1);
            }
            if (backgroundCall != null && !call.isConferenceCall() && !this.mIsMergeProcessing) {
                int isVideoQualityChanged2 = backgroundCall.getMessageVoiceFromVideo();
                if (isVideoQualityChanged2 != 0 && backgroundCall.getState() == Call.State.ONHOLD && this.mModifyStateInfoBanner != null) {
                    UiAdapter.getInstance().showVoiceCallModifyStateMessage(true, isVideoQualityChanged2, 2);
                    backgroundCall.setMessageVoiceFromVideo(0);
                } else if (backgroundCall.getState() == Call.State.DISCONNECTED || backgroundCall.getState() == Call.State.DISCONNECTING) {
                    UiAdapter.getInstance().showVoiceCallModifyStateMessage(false, 0, 2);
                }
            }
        }
    }

    /**
     * Visible is always false here, so the placeholder text is never set on a view.
     */
    private void showMtConferenceBanner(boolean visible, boolean isPrimary) {
        showMtConferenceBanner(visible, isPrimary, "NONE");
    }

    private void showMtConferenceBanner(boolean visible, boolean isPrimary, String strBanner) {
        // Does nothing unless both MT conference text views were inflated. During a merge a
        // request to show is turned into a hide.
        if (this.mPrimaryMtConfText != null && this.mSecondaryMtConfText != null) {
            if (visible && !this.mIsMergeProcessing) {
                if (isPrimary) {
                    this.mPrimaryMtConfText.setText(strBanner);
                    this.mPrimaryMtConfText.setVisibility(View.VISIBLE);
                } else {
                    this.mSecondaryMtConfText.setText(strBanner);
                    this.mSecondaryMtConfText.setVisibility(View.VISIBLE);
                }
            } else if (isPrimary) {
                this.mPrimaryMtConfText.setVisibility(View.GONE);
            } else {
                this.mSecondaryMtConfText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hidden when not requested, during a swap, or in any multiparty call; when shown, the
     * blinking animation is reloaded on every call.
     */
    private void showOnHoldText(boolean visible) {
        if (this.mOnholdForwardSlash != null && this.mOnholdText != null) {
            boolean isMultiCall = CallList.getInstance().isMultipartyCall();
            if (!visible || this.mIsSwapProcessing || isMultiCall) {
                this.mOnholdForwardSlash.setVisibility(View.GONE);
                this.mOnholdText.setAnimation(null);
                this.mOnholdText.setVisibility(View.GONE);
                return;
            }
            this.mOnholdForwardSlash.setVisibility(View.VISIBLE);
            this.mOnholdForwardSlash.setAlpha(1.0f);
            this.mOnholdText.setVisibility(View.VISIBLE);
            this.mOnholdText.setAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.sec_text_blinking));
        }
    }

    /**
     * The request is ANDed with the manager not showing, so the secondary panel stays hidden
     * behind the manager. A visible secondary photo is dimmed to 0.4, a hidden one set to 0.
     */
    private void showSecondaryContainer(boolean show) {
        boolean show2 = show & (!getConferenceCallManagerShowingState());
        if (this.mSecondaryCallInfoContainer != null) {
            this.mSecondaryCallInfoContainer.setVisibility(show2 ? View.VISIBLE : View.GONE);
        }
        if (this.mSecondaryPhotoContainer != null) {
            this.mSecondaryPhotoContainer.setVisibility(show2 ? View.VISIBLE : View.GONE);
            this.mSecondaryPhotoContainer.setAlpha(show2 ? 0.4f : 0.0f);
        }
        if (this.mSecondaryPanel != null) {
            this.mSecondaryPanel.setVisibility(show2 ? View.VISIBLE : View.GONE);
            if (!InCallUIFeature.hasFeature("vzw_volte_ui")) {
                // Outside vzw_volte_ui the panel description is the cached secondary name followed
                // by the on-hold text.
                String onHold = InCallApp.getInstance().getApplicationContext().getResources().getString(R.string.onHold);
                GraphicResourceUtils.setDescriptionToView(this.mSecondaryPanel, new String[]{this.mCurrentSecondaryCallName, onHold});
            }
        }
    }

    /**
     * Needs both cached names to be non-empty. It puts the secondary texts into the primary views
     * and the primary name into the secondary view, then exchanges the cached triples. For
     * example, primary A and secondary B end up as primary B and secondary A, in the views and in
     * the fields.
     */
    private void swapCallerInfoForAnim() {
        if (!this.mIsSwapProcessing) {
            if (TextUtils.isEmpty(this.mCurrentPrimaryCallName) || TextUtils.isEmpty(this.mCurrentSecondaryCallName)) {
                Log.d("MultiPartyCallCardFragment", "swapCallerInfoForAnim...name is empty", true);
                return;
            }
            Log.d("MultiPartyCallCardFragment", "swapCallerInfoForAnim...", true);
            // This variable holds the secondary name; a name counts as a number when it equals the
            // cached number.
            String number = this.mCurrentSecondaryCallName;
            String phone = this.mCurrentSecondaryCallNumber;
            String label = this.mCurrentSecondaryCallNumberLabel;
            boolean nameIsNumber = number != null && number.equals(phone);
            setPrimaryName(number, nameIsNumber);
            setPrimaryPhoneNumber(phone);
            setPrimaryLabel(label);
            if (this.mCallNumberAndLabel != null) {
                if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(label)) {
                    this.mCallNumberAndLabel.setVisibility(View.GONE);
                } else {
                    this.mCallNumberAndLabel.setVisibility(View.VISIBLE);
                }
            }
            String secondaryName = this.mCurrentPrimaryCallName;
            nameIsNumber = secondaryName != null && this.mCurrentPrimaryCallNumber != null && secondaryName.equals(this.mCurrentPrimaryCallNumber);
            setSecondaryName(secondaryName, nameIsNumber);
            this.mCurrentSecondaryCallName = this.mCurrentPrimaryCallName;
            this.mCurrentSecondaryCallNumber = this.mCurrentPrimaryCallNumber;
            this.mCurrentSecondaryCallNumberLabel = this.mCurrentPrimaryCallNumberLabel;
            this.mCurrentPrimaryCallName = number;
            this.mCurrentPrimaryCallNumber = phone;
            this.mCurrentPrimaryCallNumberLabel = label;
            // Under vzw_volte_ui a swap disarms the merged banner.
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                this.mShowConferenceBanner = false;
            }
        }
    }

    /**
     * Uses the landscape weights when not in multi-window and the orientation value is 2, the
     * portrait weights otherwise. Both weights are truncated to int and written to the banner
     * container and dummy view, and the fragment weight is returned for the height math.
     */
    private double updateCallCardWeight() {
        double fragmentWeight = (double) getResources().getInteger(R.integer.multiparty_call_card_area_height_weight);
        double buttonWeight = (double) getResources().getInteger(R.integer.call_button_area_height_weight);
        if (!UiAdapter.getInstance().isShowMultiWindowMode() && getResources().getConfiguration().orientation == 2) {
            fragmentWeight = (double) getResources().getInteger(R.integer.call_card_area_height_weight_land);
            buttonWeight = (double) getResources().getInteger(R.integer.call_button_area_height_weight_land);
        }
        if (!(this.mPrimaryCallInfoBannerContainer == null || this.mPrimaryCallInfoDummy == null)) {
            LinearLayout.LayoutParams calllogoParam = (LinearLayout.LayoutParams) this.mPrimaryCallInfoBannerContainer.getLayoutParams();
            calllogoParam.weight = (float) ((int) fragmentWeight);
            this.mPrimaryCallInfoBannerContainer.setLayoutParams(calllogoParam);
            LinearLayout.LayoutParams dummyParam = (LinearLayout.LayoutParams) this.mPrimaryCallInfoDummy.getLayoutParams();
            dummyParam.weight = (float) ((int) buttonWeight);
            this.mPrimaryCallInfoDummy.setLayoutParams(dummyParam);
        }
        return fragmentWeight;
    }

    private void updateCallStateLabelForCallState(int state, CharSequence callStateLabel) {
        // Acts only when the state or the label text changed. While the end-call time is blinking
        // the label view is left as it is.
        if (this.mOldCallState != state || !TextUtils.equals(callStateLabel, this.mCallStateLabel.getText())) {
            this.mLastestCallStateLabel = callStateLabel;
            manageCallEndTimeBlink(state);
            if (state != Call.State.DISCONNECTED) {
                removeMessageForBlinkTime();
            }
            if (TextUtils.isEmpty(callStateLabel)) {
                if (isBlinkForEndCall(state)) {
                    Log.d("MultiPartyCallCardFragment", "not update stateLabel for blink call time");
                    return;
                }
                this.mCallStateLabel.setText(null);
                this.mCallStateLabel.setVisibility(View.GONE);
            } else if (isBlinkForEndCall(state)) {
                Log.d("MultiPartyCallCardFragment", "not update stateLabel for blink call time");
            } else {
                this.mCallStateLabel.setText(callStateLabel);
                this.mCallStateLabel.setContentDescription(callStateLabel);
                this.mCallStateLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The name is marked as a number when it equals the cached number, so numbers get text
     * direction 3.
     */
    private void updateCallerInfo() {
        setPrimaryName(this.mCurrentPrimaryCallName, this.mCurrentPrimaryCallName != null && this.mCurrentPrimaryCallNumber != null && this.mCurrentPrimaryCallName.equals(this.mCurrentPrimaryCallNumber));
        setPrimaryPhoneNumber(this.mCurrentPrimaryCallNumber);
        setPrimaryLabel(this.mCurrentPrimaryCallNumberLabel);
    }

    /**
     * Sets primary, secondary and panel heights to getContainerHeight, centers both photos with
     * getPhotoMargin, and sizes the info blocks from the current button visibility. It uses its
     * views without null checks, so it needs onViewCreated to have run; onViewCreated and the
     * layout listener call it.
     */
    private void updateContainerLayout() {
        int containerHeight = getContainerHeight();
        LinearLayout.LayoutParams primaryParams = (LinearLayout.LayoutParams) this.mPrimaryContainer.getLayoutParams();
        LinearLayout.LayoutParams secondaryParams = (LinearLayout.LayoutParams) this.mSecondaryContainer.getLayoutParams();
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) this.mPrimaryPanel.getLayoutParams();
        primaryParams.height = containerHeight;
        secondaryParams.height = containerHeight;
        panelParams.height = containerHeight;
        this.mPrimaryContainer.setLayoutParams(primaryParams);
        this.mSecondaryContainer.setLayoutParams(secondaryParams);
        this.mPrimaryPanel.setLayoutParams(panelParams);
        int photoMargin = getPhotoMargin(containerHeight);
        RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) this.mPhotoContainer.getLayoutParams();
        RelativeLayout.LayoutParams photoParams2 = (RelativeLayout.LayoutParams) this.mSecondaryPhotoContainer.getLayoutParams();
        photoParams.topMargin = photoMargin;
        photoParams2.topMargin = photoMargin;
        this.mPhotoContainer.setLayoutParams(photoParams);
        this.mSecondaryPhotoContainer.setLayoutParams(photoParams2);
        int primaryWidth = getPrimaryContainerWidth();
        RelativeLayout.LayoutParams primaryInfoParams = (RelativeLayout.LayoutParams) this.mPrimaryCallInfoContainer.getLayoutParams();
        primaryInfoParams.width = primaryWidth;
        this.mPrimaryCallInfoContainer.setLayoutParams(primaryInfoParams);
        int secondaryWidth = getSecondaryContainerWidth();
        RelativeLayout.LayoutParams secondaryInfoParams = (RelativeLayout.LayoutParams) this.mSecondaryCallInfoContainer.getLayoutParams();
        secondaryInfoParams.width = secondaryWidth;
        this.mSecondaryCallInfoContainer.setLayoutParams(secondaryInfoParams);
    }

    /**
     * INVISIBLE rather than GONE keeps the divider's space in the layout when it is not needed.
     */
    private void updateDivideLine() {
        if (this.mDivideLine != null) {
            this.mDivideLine.setVisibility((CallList.getInstance().isMultipartyCall() || getConferenceCallManagerShowingState()) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Needs a contact cache entry. Conferences and MT conferences get the disconnected group art
     * and personal photos the disconnected single art; a letter avatar is recolored to the
     * disconnected color, and with no letter the single art is used.
     */
    private void updateEndImage(Call call) {
        ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(getView().getContext()).getInfo(call.getId());
        if (contactCache != null) {
            this.mPhoto.setBackgroundResource(R.drawable.sec_photo_container_background_multiparty_disconnected);
            Context context = InCallApp.getInstance().getApplicationContext();
            int dimen = (int) getResources().getDimension(R.dimen.sec_multiparty_call_photo_size);
            if (call.isConferenceCall() || CallTypeUtils.isMtConfCall(call) || CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                Drawable mergePhoto = SecOpenThemeUtils.getContactsDefaultImageShape(context, getResources().getDrawable(R.drawable.voicecall_multiparty_group_img_disconnected), dimen);
                setDrawableToImageView(this.mPhoto, mergePhoto);
            } else if (contactCache.isPersonalPhotoAvailable) {
                Drawable mergePhoto = SecOpenThemeUtils.getContactsDefaultImageShape(context, getResources().getDrawable(R.drawable.voicecall_multiparty_single_img_disconnected), dimen);
                setDrawableToImageView(this.mPhoto, mergePhoto);
            } else {
                String photoText = null;
                if (contactCache.contactExists && !TextUtils.isEmpty(contactCache.namePrimary) && Character.isLetter(contactCache.namePrimary.charAt(0))) {
                    photoText = contactCache.namePrimary.substring(0, 1).toUpperCase();
                }
                if (TextUtils.isEmpty(photoText)) {
                    Drawable mergePhoto = SecOpenThemeUtils.getContactsDefaultImageShape(context, getResources().getDrawable(R.drawable.voicecall_multiparty_single_img_disconnected), dimen);
                    setDrawableToImageView(this.mPhoto, mergePhoto);
                } else if (this.mPrimaryPhotoText != null) {
                    this.mPrimaryPhotoText.setTextColor(getResources().getColor(R.color.sec_photo_stroke_background_disconnected_color));
                    this.mPrimaryPhotoText.setBackgroundResource(R.drawable.sec_photo_container_background_multiparty_disconnected);
                }
            }
        }
    }

    /**
     * May close the manager first, then redraws the manage button from
     * shouldShowManageConferenceButton(Call).
     */
    private void updateManageButton(Call call) {
        if (this.mManageButton != null) {
            if (shouldHideConferenceCallManager(call)) {
                hideConferenceCallManager();
            }
            updateManageConferenceButton(shouldShowManageConferenceButton(call));
        }
    }

    /**
     * The icon and description follow the manager state: the hide icon while it shows, the manage
     * icon otherwise. Visibility and enabled state come from the arguments.
     */
    private void updateManageButton(boolean isShowingState, boolean show, boolean enable) {
        if (isShowingState) {
            this.mManageButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.voicecall_multiparty_btn_hide_icon), null, null);
            this.mManageButton.setContentDescription(getResources().getString(R.string.secOnscreenKeypadHideText));
        } else {
            this.mManageButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.voicecall_multiparty_btn_manage_icon), null, null);
            this.mManageButton.setContentDescription(getResources().getString(R.string.secOnscreenManageText));
        }
        this.mManageButton.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mManageButton.setEnabled(enable);
    }

    private void updateManageConferenceButton(boolean show) {
        updateManageConferenceButton(getConferenceCallManagerShowingState(), show);
    }

    private void updateManageConferenceButton(boolean isShowingState, boolean show) {
        boolean selected;
        // Needs an attached fragment because the redraw loads resources.
        if (!isAdded()) {
            Log.d("MultiPartyCallCardFragment", "fragment is detached from activity, return", true);
            return;
        }
        Log.d("MultiPartyCallCardFragment", "updateManageAndHideConferenceCallButton - managerState : " + isShowingState + " / showManageButton : " + show, true);
        // With folder hard keys, swap and merge cannot take focus while the manager is showing.
        if (InCallUIFeature.hasFeature("support_folder_hardkey")) {
            if (this.mSwapButton != null) {
                this.mSwapButton.setFocusable(!isShowingState);
            }
            if (this.mMergeButton != null) {
                this.mMergeButton.setFocusable(!isShowingState);
            }
        }
        Call activeCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        // The button is enabled only when a displayed call exists and is not ONHOLD.
        if (activeCall != null && activeCall.getState() != Call.State.ONHOLD) {
            selected = true;
        } else {
            selected = false;
        }
        updateManageButton(isShowingState, show, selected);
    }

    /**
     * Starts from capability bit 4 of the call and applies vetoes: merge feature off, a SEATEL PS
     * call, an IMS conference participant with the initiator rule, and under vzw_volte_ui a
     * background VoLTE conference or any TTY. The RTT veto runs last and overrides everything
     * before it.
     */
    private void updateMergeCallButton(Call call) {
        boolean canMerge;
        Call backgroundCall = CallList.getInstance().getBgCallToDisplay(null);
        boolean canMerge2 = call.can(4);
        if (!InCallUIFeature.hasFeature("support_merge_call") || (InCallUIConfig.SIM.SEATEL(InCallUIConfig.getSimOperatorNumeric(call)) && CallTypeUtils.isPSDomain(call))) {
            Log.d("MultiPartyCallCardFragment", "updateMultipartyCallButtons Not support merge", true);
            canMerge2 = false;
        }
        if (InCallUIFeature.hasFeature("ims_only_conf_initiator_can_merge") && CallList.getInstance().hasImsConferenceParticipant()) {
            Log.d("MultiPartyCallCardFragment", "updateMultipartyCallButtons Not support merge, has IMS conference participant", true);
            canMerge = false;
        } else {
            canMerge = canMerge2;
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            if (backgroundCall != null && SecCallExtraUtils.getIsVolteConference(backgroundCall)) {
                Log.d("MultiPartyCallCardFragment", "Initiator is not allowed to merge another conference call to the N-way call ", true);
                canMerge = false;
            }
            if (InCallUISystemDB.getTtySetting() != 0 || isOtherCallTtyValue()) {
                Log.d("MultiPartyCallCardFragment", "updateMultipartyCallButtons Not support merge, tty : " + InCallUISystemDB.getTtySetting() + " isOtherCallTtyValue : " + isOtherCallTtyValue(), true);
                canMerge = false;
            }
        }
        // When merging is vetoed but a background call exists, the result becomes
        // isMaxCallersInConference. At the limit the button stays visible, and onClick then shows
        // the maximum-participants toast instead of merging.
        if (InCallUIFeature.hasFeature("show_conference_maximum_participants_toast") && !canMerge && backgroundCall != null) {
            canMerge = isMaxCallersInConference();
        }
        if (InCallUIFeature.hasFeature("ims_support_rtt") && !InCallUIFeature.hasFeature("att_volte_ui") && CallList.getInstance().anyOngoingRttCall()) {
            Log.d("MultiPartyCallCardFragment", "updateMergeCallButton hasRttCall ", true);
            canMerge = false;
        }
        Log.d("MultiPartyCallCardFragment", "updateMultipartyCallButtons canMerge:" + canMerge, true);
        if (this.mMergeButton != null) {
            this.mMergeButton.setVisibility(canMerge ? View.VISIBLE : View.GONE);
            this.mMergeButton.setFocusable(canMerge);
        }
    }

    /**
     * Skipped during a swap or merge and when there is no displayed call. Shows the secondary
     * panel only for a multiparty call, then refreshes swap, merge and manage. With the manager
     * open, the secondary panel and button backgrounds drop to alpha 0, and they return to 1 and
     * 255 when it closes.
     */
    private void updateMultiPartyCallButtons() {
        Log.d("MultiPartyCallCardFragment", "updateMultiPartyCallButtons mIsSwapProcessing : " + this.mIsSwapProcessing + ", mIsMergeProcessing:" + this.mIsMergeProcessing, true);
        if (!this.mIsSwapProcessing && !this.mIsMergeProcessing) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                Log.d("MultiPartyCallCardFragment", "updateMultipartyCallButtons call : " + call, true);
                boolean isMultiCall = CallList.getInstance().isMultipartyCall();
                showSecondaryContainer(isMultiCall);
                updateSwapCallButton(call);
                updateMergeCallButton(call);
                updateManageButton(call);
                if (isMultiCall) {
                    boolean isShowingState = getConferenceCallManagerShowingState();
                    if (this.mSecondaryPanel != null) {
                        this.mSecondaryPanel.setAlpha(isShowingState ? 0.0f : 1.0f);
                    }
                    if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                        if (this.mMergeButton != null) {
                            this.mMergeButton.getBackground().setAlpha(isShowingState ? 0 : 255);
                        }
                        if (this.mSwapButton != null) {
                            this.mSwapButton.getBackground().setAlpha(isShowingState ? 0 : 255);
                        }
                    }
                }
            }
        }
    }

    /**
     * An MT conference clears the primary image so setPrimaryImage picks the group art; otherwise
     * the cached contact photo is put back, and with no cache entry nothing changes.
     */
    private void updatePrimaryForMtConference(Call call, boolean isMtConf) {
        if (call != null) {
            if (isMtConf) {
                setPrimaryImage(null, false);
                return;
            }
            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(getView().getContext()).getInfo(call.getId());
            if (contactCache != null) {
                setPrimaryImage(contactCache.photo, contactCache.isPersonalPhotoAvailable);
            }
        }
    }

    /**
     * Same as the primary version, for the secondary photo.
     */
    private void updateSecondaryForMtConference(Call call, boolean isMtConf) {
        if (call != null) {
            if (isMtConf) {
                setSecondaryImage(null, false);
                return;
            }
            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(getView().getContext()).getInfo(call.getId());
            if (contactCache != null) {
                setSecondaryImage(contactCache.photo, contactCache.isPersonalPhotoAvailable);
            }
        }
    }

    /**
     * Status bar, its icons and the navigation bar icons all follow the given call's state; a
     * missing activity or call skips the update.
     */
    private void updateStatusBar(Call call) {
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && call != null) {
            int callState = call.getState();
            inCallActivity.updateStatusBarColor(callState);
            inCallActivity.updateStatusBarWhiteIcon(callState);
            inCallActivity.updateNavigationBarIconColor(callState);
        }
    }

    /**
     * Visible with capability bit 8 or when the multi-SIM swap button is needed. vzw_volte_ui
     * always hides it; there a tap on the secondary container swaps instead.
     */
    private void updateSwapCallButton(Call call) {
        if (this.mSwapButton != null) {
            boolean canSwap = call.can(8);
            if (InCallUtilsMultiSIM.needToShowSwapButton()) {
                canSwap = true;
            }
            this.mSwapButton.setVisibility(canSwap ? View.VISIBLE : View.GONE);
            this.mSwapButton.setFocusable(canSwap);
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                this.mSwapButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses animateForManager: the photo, the primary panel and, in a multiparty call, the
     * secondary panel fade back in, with the secondary photo at 0.4 as in showSecondaryContainer.
     * A running SHOW is ended first, which runs its end listener. With needToPlayAnimation false,
     * the photo, primary panel and manage button are not touched.
     */
    @Override
    public void animateForHideManager(boolean needToPlayAnimation) {
        if (!isAdded()) {
            Log.d("MultiPartyCallCardFragment", "animateForHideManager : fragment is detached from activity, return", true);
        } else if (isAnimatorSetRunning(1)) {
            Log.d("MultiPartyCallCardFragment", "animateForHideManager...isRunning", true);
        } else {
            if (endAnimatorSetRunning(0)) {
                Log.d("MultiPartyCallCardFragment", "animateForHideManager...cancel manage animation", true);
            }
            Log.d("MultiPartyCallCardFragment", "animateForHideManager... : " + AniMode.toString(AniMode.HIDE), true);
            boolean isMultiCall = CallList.getInstance().isMultipartyCall();
            this.mAnimatorSets[AniMode.HIDE] = new AnimatorSet();
            if (needToPlayAnimation) {
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.HIDE], this.mPhotoContainer, 1.0f);
                if (this.mManageButton != null) {
                    Call activeCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                    if (activeCall != null) {
                        // The HIDE variant of the manage button check is used here.
                        updateManageConferenceButton(shouldShowManageConferenceButton(activeCall, 1));
                    }
                }
                if (this.mPrimaryPanel != null) {
                    this.mPrimaryPanel.setAlpha(0.0f);
                    ObjectAnimator alphaPrimaryPanelAnimator = ObjectAnimator.ofFloat(this.mPrimaryPanel, View.ALPHA, 1.0f);
                    this.mAnimatorSets[AniMode.HIDE].play(alphaPrimaryPanelAnimator);
                }
            }
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.HIDE], this.mPrimaryMtConfText, 1.0f);
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.HIDE], this.mSecondaryMtConfText, 1.0f);
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.HIDE], this.mModifyStateInfoText, 1.0f);
            }
            if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
                animatorSetAlphaPlay(this.mAnimatorSets[AniMode.HIDE], this.mConferenceInfoText, 1.0f);
            }
            if (isMultiCall) {
                showSecondaryContainer(isMultiCall);
                ObjectAnimator alphaSecondaryCallInfoContainerAnimator = ObjectAnimator.ofFloat(this.mSecondaryCallInfoContainer, View.ALPHA, 1.0f);
                ObjectAnimator alphaSecondaryPanelAnimator = ObjectAnimator.ofFloat(this.mSecondaryPanel, View.ALPHA, 1.0f);
                ObjectAnimator alphaSecondaryPhotoContainerAnimator = ObjectAnimator.ofFloat(this.mSecondaryPhotoContainer, View.ALPHA, 0.4f);
                this.mAnimatorSets[AniMode.HIDE].play(alphaSecondaryCallInfoContainerAnimator).with(alphaSecondaryPanelAnimator).with(alphaSecondaryPhotoContainerAnimator);
                if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                    if (this.mMergeButton != null) {
                        this.mMergeButton.getBackground().setAlpha(255);
                    }
                    if (this.mSwapButton != null) {
                        this.mSwapButton.getBackground().setAlpha(255);
                    }
                }
            }
            if (this.mPrimaryCallInfoContainer != null) {
                // Moves the primary info back to its resting horizontal position.
                this.mAnimatorSets[AniMode.HIDE].play(ObjectAnimator.ofFloat(this.mPrimaryCallInfoContainer, View.TRANSLATION_X, new float[]{0.0f}));
            }
            updateDivideLine();
            int duration = getResources().getInteger(R.integer.manage_info_hide_animation_duration);
            this.mAnimatorSets[AniMode.HIDE].setInterpolator(new SmoothEaseOut());
            this.mAnimatorSets[AniMode.HIDE].setDuration((long) duration);
            this.mAnimatorSets[AniMode.HIDE].start();
        }
    }

    /**
     * Event type 32 gets only the primary name and number; every other type also gets the
     * secondary name. Always reports the event as handled.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == 32) {
            dispatchPopulateAccessibilityEvent(event, this.mPrimaryName);
            dispatchPopulateAccessibilityEvent(event, this.mPhoneNumber);
        } else {
            dispatchPopulateAccessibilityEvent(event, this.mPrimaryName);
            dispatchPopulateAccessibilityEvent(event, this.mPhoneNumber);
            dispatchPopulateAccessibilityEvent(event, this.mSecondaryCallName);
        }
        return true;
    }

    /**
     * Created on first use from the view's context and reused after that; returns null while there
     * is no view and no menu exists yet.
     */
    @Override
    public InCallMenu getInCallMenu() {
        if (this.mInCallMenu != null || getView() == null) {
            return this.mInCallMenu;
        }
        this.mInCallMenu = new InCallMenu(getView().getContext());
        return this.mInCallMenu;
    }

    @Override
    public int getMenuRes() {
        if (InCallUIFeature.hasFeature("support_folder_single_lcd")) {
            return R.menu.in_call_voice_menu_for_smart_folder;
        }
        return R.menu.in_call_voice_menu;
    }

    @Override
    protected void inflateRecordInfo() {
        if (getView() != null && this.mRecordInfoStub == null) {
            this.mRecordInfoStub = (ViewStub) getView().findViewById(R.id.record_info_stub);
            if (this.mRecordInfoStub != null) {
                this.mRecordInfoStub.inflate();
                this.mRecordIcon = (ImageView) getView().findViewById(R.id.recordIcon);
                this.mRecordText = (TextView) getView().findViewById(R.id.recordText);
                this.mRecordTime = (Chronometer) getView().findViewById(R.id.recordTime);
            }
        }
    }

    /**
     * Needs onViewCreated to have set mManageButton.
     */
    @Override
    public boolean isManageConferenceVisible() {
        return this.mManageButton.getVisibility() == View.VISIBLE;
    }

    @Override
    protected boolean isMergeProcessing() {
        return this.mIsMergeProcessing;
    }

    @Override
    public boolean isSwapProcessing() {
        return this.mIsSwapProcessing;
    }

    /**
     * The super call always runs, but its result is dropped during a swap or merge.
     */
    @Override
    public boolean needToShowMenu() {
        boolean needToShow = super.needToShowMenu();
        if (this.mIsSwapProcessing || this.mIsMergeProcessing) {
            return false;
        }
        return needToShow;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d("MultiPartyCallCardFragment", "onClick(View " + view + ", id " + id + ")...", true);
        // Taps are dropped while any animation runs or an animation message is pending, so a swap
        // or merge cannot start twice.
        if (isAnimatorSetsRunning() || hasAnimationMsg()) {
            Log.d("MultiPartyCallCardFragment", "onClick : isAnimatorSetRunning or hasAnimationMsg, skip operation", true);
            return;
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        Context context = InCallApp.getInstance().getApplicationContext();
        switch (id) {
            case R.id.swapButton:
                animateForSwap();
                queryForSwappedCall();
                InCallUIAppLogging.insertLog(context, "MPVC", "Swap");
                SALogging.sendSAEventLog(SALogging.getScreenId(0), SALogging.getString(R.string.Swap_call));
                return;
            case R.id.mergeButton:
                // Merge is refused in three cases, checked in order: a dialog when a one-way video
                // call exists, a toast at the conference size limit, and a silent return while an
                // RTT upgrade runs.
                if (InCallUIFeature.hasFeature("att_volte_ui") && CallTypeUtils.hasOneWayVideoCall()) {
                    showMergeNotAllowDialog();
                    return;
                } else if (InCallUIFeature.hasFeature("show_conference_maximum_participants_toast") && isMaxCallersInConference()) {
                    Log.d("MultiPartyCallCardFragment", "rechaed maximum participants toast", true);
                    Toast.makeText(InCallApp.getInstance(), getString(R.string.conference_maximum_participants_reached, new Object[]{Integer.valueOf(6)}), Toast.LENGTH_SHORT).show();
                    return;
                } else if (InCallUIFeature.hasFeature("ims_support_rtt") && RTTUtil.isRttUpgradeProcessing()) {
                    Log.d("MultiPartyCallCardFragment", "RttUpgradeProcessing, merge restricted", true);
                    return;
                } else {
                    animateForMerge();
                    InCallUIAppLogging.insertLog(context, "MPVC", "Merge");
                    SALogging.sendSAEventLog(SALogging.getScreenId(0), SALogging.getString(R.string.Merge_call));
                    return;
                }
            // Ignored while the dialpad is visible; otherwise it toggles the conference manager,
            // hiding it directly or opening it with the SHOW animation.
            case R.id.manageButton:
                InCallActivity inCallActivity = (InCallActivity) getActivity();
                if (inCallActivity != null && inCallActivity.isDialpadVisible()) {
                    Log.d("MultiPartyCallCardFragment", "ignore manageButton", true);
                    return;
                } else if (getConferenceCallManagerShowingState()) {
                    hideConferenceCallManager();
                    if (InCallUIFeature.hasFeature("vzw_volte_ui") && getActivity() != null) {
                        ((InCallActivity) getActivity()).updateCallCardFragment();
                    }
                    InCallUIAppLogging.insertLog(context, "MPVC", "Hide");
                    SALogging.sendSAEventLog(SALogging.getScreenId(0), SALogging.getString(R.string.Manage_conference_Hide), getChildCount(call));
                    return;
                } else {
                    animateForManager();
                    InCallUIAppLogging.insertLog(context, "MPVC", "Manage");
                    SALogging.sendSAEventLog(SALogging.getScreenId(0), SALogging.getString(R.string.Manage_conference_Show), getChildCount(call));
                    return;
                }
            // Only a held displayed call is resumed.
            case R.id.resumecall_btn:
                if (call != null && call.getState() == Call.State.ONHOLD) {
                    VoiceCallAppLogging.fullScreen_resumeCall(call);
                    TelecomAdapter.getInstance().unholdCall(call.getId());
                    return;
                }
                return;
            // The secondary container only has this listener under vzw_volte_ui, and it swaps only
            // when the displayed call has capability bit 8.
            case R.id.secMultipartySecondary:
                boolean hasSwap = false;
                if (call != null && call.can(8)) {
                    hasSwap = true;
                }
                if (InCallUIFeature.hasFeature("vzw_volte_ui") && hasSwap) {
                    animateForSwap();
                    return;
                }
                return;
            case R.id.addCallMenuText:
                Log.d("MultiPartyCallCardFragment", "onClick add call menu", true);
                VoiceCallAppLogging.fullScreen_addCall(call);
                if (getInCallMenu() != null) {
                    getInCallMenu().addCallClicked();
                    return;
                }
                return;
            default:
                super.onClick(view);
                return;
        }
    }

    /**
     * The layout listener is added again because it removes itself after each run; this uses
     * getView without a null check.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.d(this, "onConfigurationChanged");
        super.onConfigurationChanged(configuration);
        setDisplaySize();
        updateEri();
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this.mGlobalLayoutListener);
    }

    /**
     * Same as a configuration change, but the listener is added only when a view exists.
     */
    @Override
    public void onContentViewChanged(Point size) {
        setDisplaySize();
        if (getView() != null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this.mGlobalLayoutListener);
        }
    }

    /**
     * The four view adapters are added in this order, and the lifecycle calls below reach them in
     * the same order. onDestroy clears the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mCallerInfoView = new CallCardCallerInfoView(this);
        this.mViewAdapters.add(this.mCallerInfoView);
        this.mVolteView = new CallCardVolteView(this);
        this.mViewAdapters.add(this.mVolteView);
        this.mMultiSimView = new CallCardMultiSimView(this);
        this.mViewAdapters.add(this.mMultiSimView);
        this.mTwoPhoneView = new CallCardTwoPhoneView(this);
        this.mViewAdapters.add(this.mTwoPhoneView);
    }

    /**
     * The superclass view is not used; this fragment inflates its own layout without attaching it
     * to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.sec_multiparty_call_card_fragment, container, false);
    }

    /**
     * The forced reset ends animations even during a swap or merge, then the adapters are dropped
     * and the element added by addAnimationElement is removed from the animation center.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MultiPartyCallCardFragment", "onDestroy...", true);
        if (this.mResumeCallBtn != null) {
            this.mResumeCallBtn.setOnClickListener(null);
        }
        resetAllOfAnimation(true);
        this.mViewAdapters.clear();
        InCallActivity inCallActivity = (InCallActivity) getActivity();
        if (!(inCallActivity == null || inCallActivity.getAnimationCenter() == null)) {
            Log.d("MultiPartyCallCardFragment", "remove animation", true);
            inCallActivity.getAnimationCenter().remove(2);
        }
    }

    /**
     * Adapters release their views before the superclass tears down the view, and the keyboard
     * listener added in animateForManager is removed.
     */
    @Override
    public void onDestroyView() {
        Log.i(this, "onDestroyView...");
        dismissInCallMenu();
        for (ICallCardViewAdapter adapter : this.mViewAdapters) {
            adapter.onDestroyView();
        }
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().removeMobileKeyboardListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Only alpha changes, so the multiparty layout keeps its size while the dialpad covers it.
     */
    @Override
    public void onDialpadVisibilityChange(boolean isShown) {
        super.onDialpadVisibilityChange(isShown);
        Log.d("MultiPartyCallCardFragment", "onDialpadVisibilityChange isShown : " + isShown, true);
        if (this.mMultipartyCallView != null) {
            this.mMultipartyCallView.setAlpha(isShown ? 0.0f : 1.0f);
        }
    }

    /**
     * Adds the one-shot layout listener so sizes are recomputed after the keyboard change; needs a
     * view.
     */
    @Override
    public void onMobileKeyboardChanged() {
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this.mGlobalLayoutListener);
    }

    /**
     * Pairs with the registration in onResume; unregistering a receiver that was never registered
     * would throw.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(this.receiver);
        super.onPause();
        Log.d("MultiPartyCallCardFragment", "onPause...", true);
        this.mVolteView.onPause(this);
    }

    @Override
    public void onResume() {
        // The receiver is registered before the superclass resume runs.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MENU_CHANGE);
        getActivity().registerReceiver(this.receiver, filter);
        // Under vzw_volte_ui with any TTY active, the buttons are refreshed on resume so the merge
        // button reflects the TTY veto.
        if (InCallUIFeature.hasFeature("vzw_volte_ui") && (InCallUISystemDB.getTtySetting() != 0 || isOtherCallTtyValue())) {
            updateMultiPartyCallButtons();
        }
        updateStatusBar(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
        for (ICallCardViewAdapter adapter : this.mViewAdapters) {
            adapter.onResume();
        }
        updateCallCardIndicatorArea();
        setDisplaySize();
        super.onResume();
        Log.d("MultiPartyCallCardFragment", "onResume...", true);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("MultiPartyCallCardFragment", "onStop...", true);
    }

    /**
     * Views are looked up first because updateContainerLayout, addAnimationElement and the
     * adapters at the end use them. Each ViewStub is inflated before its text view is looked up,
     * since views inside a stub exist only after inflation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mIndicatorArea = (ViewGroup) view.findViewById(R.id.indicator_area);
        updateCallCardIndicatorArea();
        this.mNavigationBarArea = view.findViewById(R.id.navigation_bar_area);
        updateNavigationBar();
        this.mMultipartyCallContainer = view.findViewById(R.id.multipartyCallContainer);
        this.mPrimaryContainer = view.findViewById(R.id.secMultipartyPrimary);
        this.mPrimaryCallInfoContainer = view.findViewById(R.id.multipartyPrimaryCallInfo);
        this.mPhoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
        this.mPrimaryName = (TextView) view.findViewById(R.id.name);
        this.mNumberLabel = (TextView) view.findViewById(R.id.label);
        this.mPhotoContainer = view.findViewById(R.id.photoContainer);
        this.mPhoto = (ImageView) view.findViewById(R.id.photo);
        this.mPrimaryPhotoText = (TextView) view.findViewById(R.id.photoText);
        this.mCallNumberAndLabel = view.findViewById(R.id.labelAndNumber);
        this.mElapsedTime = (TextView) view.findViewById(R.id.elapsedTime);
        this.mOnholdForwardSlash = (TextView) view.findViewById(R.id.onholdForwardSlash);
        this.mOnholdText = (TextView) view.findViewById(R.id.onholdText);
        this.mPrimaryCallCardContainer = view.findViewById(R.id.primary_call_info_container);
        this.mPrimaryCallInfoBannerContainer = view.findViewById(R.id.primary_call_info_banner_container);
        this.mPrimaryCallInfoDummy = view.findViewById(R.id.primary_call_info_dummy);
        this.mPrimaryCallInfo = (ViewGroup) view.findViewById(R.id.primary_call_banner);
        this.mPrimaryPanel = view.findViewById(R.id.multipartyPrimaryCallPanel);
        this.mCallStateContainer = view.findViewById(R.id.callStateContainer);
        this.mCallStateLabel = (TextView) view.findViewById(R.id.callStateLabel);
        this.mMultipartyCallView = view.findViewById(R.id.multipartyCallView);
        this.mSecondaryContainer = view.findViewById(R.id.secMultipartySecondary);
        // Only under vzw_volte_ui can the secondary panel be tapped to swap.
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            this.mSecondaryContainer.setOnClickListener(this);
        }
        this.mSecondaryCallInfoContainer = view.findViewById(R.id.multipartySecondaryCallInfo);
        this.mSecondaryCallName = (TextView) view.findViewById(R.id.secondaryName);
        this.mSecondaryPhotoContainer = view.findViewById(R.id.secondaryPhotoContainer);
        this.mSecondaryPhoto = (ImageView) view.findViewById(R.id.secondaryPhoto);
        this.mSecondaryPhotoText = (TextView) view.findViewById(R.id.secondaryPhotoText);
        this.mSecondaryPanel = view.findViewById(R.id.multipartySecondaryCallPanel);
        this.mMergeButton = (Button) view.findViewById(R.id.mergeButton);
        // Merge, swap and manage all dispatch to onClick.
        this.mMergeButton.setOnClickListener(this);
        this.mSwapButton = (Button) view.findViewById(R.id.swapButton);
        this.mSwapButton.setOnClickListener(this);
        this.mManageButton = (Button) view.findViewById(R.id.manageButton);
        this.mManageButton.setOnClickListener(this);
        this.mDivideLine = view.findViewById(R.id.divideLine);
        this.mResumecallMultiWindowMargin = view.findViewById(R.id.resumecallMultiWindowMargin);
        this.mPrimaryName.setElegantTextHeight(false);
        // The resume button exists only when no_receiver_in_call is off, matching the layout
        // listener's check.
        if (!InCallUIFeature.hasFeature("no_receiver_in_call")) {
            this.mBelowButtonLayout = view.findViewById(R.id.below_btn_layout);
            if (this.mBelowButtonLayout != null) {
                this.mResumeCallBtn = (Button) view.findViewById(R.id.resumecall_btn);
                if (this.mResumeCallBtn != null) {
                    this.mResumeCallBtn.setOnClickListener(this);
                }
            }
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            this.mSecondaryElapsedTimeLayout = view.findViewById(R.id.secondaryElapsedTimeLayout);
            if (this.mSecondaryElapsedTimeStub == null) {
                this.mSecondaryElapsedTimeStub = (ViewStub) view.findViewById(R.id.secondary_elapsed_time_stub);
            }
            if (this.mSecondaryElapsedTimeStub != null) {
                this.mSecondaryElapsedTimeStub.inflate();
                this.mSecondaryElapsedTime = (TextView) view.findViewById(R.id.secondaryElapsedTime);
                this.mSecondaryForwardSlash = (TextView) view.findViewById(R.id.secondaryForwardSlash);
            }
            if (this.mModifyStateInfoBanner == null) {
                this.mModifyStateInfoBanner = (ViewStub) getView().findViewById(R.id.modifyStateInfoBanner);
            }
            if (this.mModifyStateInfoBanner != null) {
                this.mModifyStateInfoBanner.inflate();
                this.mModifyStateInfoText = (TextView) view.findViewById(R.id.modifyStateInfoText);
            }
            if (this.mModifyStatePrimaryInfoBanner == null) {
                this.mModifyStatePrimaryInfoBanner = (ViewStub) getView().findViewById(R.id.primaryModifyStateBanner);
            }
            if (this.mModifyStatePrimaryInfoBanner != null) {
                this.mModifyStatePrimaryInfoBanner.inflate();
                this.mModifyStatePrimaryInfoText = (TextView) view.findViewById(R.id.modifyStatePrimaryInfoText);
            }
            if (this.mModifyStateSecondaryInfoBanner == null) {
                this.mModifyStateSecondaryInfoBanner = (ViewStub) getView().findViewById(R.id.secondaryModifyStateBanner);
            }
            if (this.mModifyStateSecondaryInfoBanner != null) {
                this.mModifyStateSecondaryInfoBanner.inflate();
                this.mModifyStateSecondaryInfoText = (TextView) view.findViewById(R.id.modifyStateSecondaryInfoText);
            }
        }
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager recorderMgr = InCallPresenter.getInstance().getRecorderMgr();
            if (recorderMgr != null) {
                recorderMgr.onRecorderStateChanged();
            }
        }
        // Both multi-line stubs are inflated before their name and icon views are looked up.
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            this.mPrimaryMultiLineStub = (ViewStub) view.findViewById(R.id.primary_multi_line_info_stub);
            if (this.mPrimaryMultiLineStub != null) {
                this.mPrimaryMultiLineStub.inflate();
            }
            this.mSecondaryMultiLineStub = (ViewStub) view.findViewById(R.id.secondary_multi_line_info_stub);
            if (this.mSecondaryMultiLineStub != null) {
                this.mSecondaryMultiLineStub.inflate();
            }
            this.mPrimaryMultiLineName = (TextView) view.findViewById(R.id.primary_line_name);
            this.mPrimaryMultiLineIcon = (ImageView) view.findViewById(R.id.primary_line_icon);
            this.mSecondaryMultiLineName = (TextView) view.findViewById(R.id.secondary_line_name);
            this.mSecondaryMultiLineIcon = (ImageView) view.findViewById(R.id.secondary_line_icon);
        }
        if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
            if (this.mConferenceInfoBanner == null) {
                this.mConferenceInfoBanner = (ViewStub) getView().findViewById(R.id.conferenceInfoBanner);
            }
            if (this.mConferenceInfoBanner != null) {
                this.mConferenceInfoBanner.inflate();
                this.mConferenceInfoText = (TextView) view.findViewById(R.id.conferenceStateInfoText);
            }
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                if (this.mPrimaryMtConfBanner == null) {
                    this.mPrimaryMtConfBanner = (ViewStub) getView().findViewById(R.id.primaryMtConfBanner);
                }
                if (this.mPrimaryMtConfBanner != null) {
                    this.mPrimaryMtConfBanner.inflate();
                    this.mPrimaryMtConfText = (TextView) view.findViewById(R.id.primaryMtConfText);
                }
                if (this.mSecondaryMtConfBanner == null) {
                    this.mSecondaryMtConfBanner = (ViewStub) getView().findViewById(R.id.secondaryMtConfBanner);
                }
                if (this.mSecondaryMtConfBanner != null) {
                    this.mSecondaryMtConfBanner.inflate();
                    this.mSecondaryMtConfText = (TextView) view.findViewById(R.id.secondaryMtConfText);
                }
            }
            // Banner state is checked once as soon as the banners exist.
            showConferenceCallBannerForVZW();
        }
        // Dialpad closed, then layout sized, animation element added and adapters given the view,
        // in that order.
        closeDialpad();
        updateContainerLayout();
        addAnimationElement();
        for (ICallCardViewAdapter adapter : this.mViewAdapters) {
            adapter.onViewCreated(view);
        }
    }

    /**
     * Clears mIsMergeProcessing first, because updateMultiPartyCallButtons and the menu update
     * skip their work while it is set. A conference primary loses its number, the cached primary
     * text is redrawn, pending message 102 is removed, and the transforms changed by
     * animateForMerge are put back.
     */
    @Override
    protected void resetMergeAnimation() {
        Log.d("MultiPartyCallCardFragment", "resetMergeAnimation...", true);
        this.mIsMergeProcessing = false;
        // The number-and-label row hides only when both cached values are empty.
        if (this.mCallNumberAndLabel != null) {
            if (TextUtils.isEmpty(this.mCurrentPrimaryCallNumber) && TextUtils.isEmpty(this.mCurrentPrimaryCallNumberLabel)) {
                this.mCallNumberAndLabel.setVisibility(View.GONE);
            } else {
                this.mCallNumberAndLabel.setVisibility(View.VISIBLE);
            }
        }
        Call primaryCall = getPresenter().getPrimaryCall();
        if (primaryCall != null && primaryCall.isConferenceCall()) {
            setPrimaryPhoneNumber(null);
        }
        updateCallerInfo();
        updateMultiPartyCallButtons();
        updateDivideLine();
        setPrimaryCallMoreMenu();
        showSecondaryContainer(CallList.getInstance().isMultipartyCall());
        if (this.mVolteView != null) {
            this.mVolteView.updateIcon();
        }
        if (this.mHandler != null) {
            this.mHandler.removeMessages(102);
        }
        if (this.mPrimaryCallInfoContainer != null) {
            this.mPrimaryCallInfoContainer.setAlpha(1.0f);
        }
        if (this.mSecondaryCallInfoContainer != null) {
            this.mSecondaryCallInfoContainer.setAlpha(1.0f);
        }
        if (this.mSecondaryPhotoContainer != null) {
            this.mSecondaryPhotoContainer.setTranslationY(0.0f);
        }
        if (this.mMergeButton != null) {
            this.mMergeButton.setAlpha(1.0f);
        }
        if (this.mSwapButton != null) {
            this.mSwapButton.setAlpha(1.0f);
        }
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager recorderMgr = InCallPresenter.getInstance().getRecorderMgr();
            if (recorderMgr != null) {
                recorderMgr.onRecorderStateChanged();
            }
        }
    }

    /**
     * Refreshes buttons, removes pending message 104 and restores the photo and primary info. If
     * the manager is showing it is hidden and reopened through animateForManager.
     */
    @Override
    protected void resetSplitAnimation() {
        Log.d("MultiPartyCallCardFragment", "resetSplitAnimation...", true);
        updateMultiPartyCallButtons();
        if (this.mHandler != null) {
            this.mHandler.removeMessages(104);
        }
        if (this.mPhotoContainer != null) {
            this.mPhotoContainer.setAlpha(1.0f);
        }
        if (this.mPrimaryCallInfoContainer != null) {
            this.mPrimaryCallInfoContainer.setTranslationX(0.0f);
        }
        if (getConferenceCallManagerShowingState()) {
            hideConferenceCallManager();
            animateForManager();
        }
    }

    /**
     * Clears mIsSwapProcessing first, since the button refresh and swapCallerInfoForAnim do
     * nothing while it is set. Then the primary views are redrawn from the cached fields,
     * swapCallerInfoForAnim exchanges the cached primary and secondary fields once more, the menu
     * is updated, message 103 is removed, and all translations and alphas are reset.
     */
    @Override
    protected void resetSwapAnimation() {
        Log.d("MultiPartyCallCardFragment", "resetSwapAnimation...", true);
        this.mIsSwapProcessing = false;
        updateCallerInfo();
        updateMultiPartyCallButtons();
        swapCallerInfoForAnim();
        setPrimaryCallMoreMenu();
        if (this.mVolteView != null) {
            this.mVolteView.updateIcon();
        }
        if (this.mHandler != null) {
            this.mHandler.removeMessages(103);
        }
        if (this.mPhotoContainer != null) {
            this.mPhotoContainer.setTranslationY(0.0f);
        }
        if (this.mSecondaryPhotoContainer != null) {
            this.mSecondaryPhotoContainer.setTranslationY(0.0f);
        }
        if (this.mPrimaryCallInfoContainer != null) {
            this.mPrimaryCallInfoContainer.setAlpha(1.0f);
        }
        if (this.mSecondaryCallInfoContainer != null) {
            this.mSecondaryCallInfoContainer.setAlpha(1.0f);
        }
        if (this.mPrimaryCallInfoContainer != null) {
            this.mPrimaryCallInfoContainer.setTranslationY(0.0f);
        }
        if (this.mSecondaryCallInfoContainer != null) {
            this.mSecondaryCallInfoContainer.setTranslationY(0.0f);
        }
    }

    @Override
    public void setCallState(int state, int state2, int videoState, DisconnectCause cause, String gatewayNumber, Drawable gatewayIcon, String gatewayLabel, boolean isPrimary, boolean isHdAudio, boolean isVolte) {
        StringBuilder sb = new StringBuilder();
        sb.append("setCallState: ");
        sb.append(Call.State.toString(state));
        sb.append(", mIsMergeProcessing : ");
        sb.append(this.mIsMergeProcessing);
        sb.append(", mIsSwapProcessing : ");
        sb.append(this.mIsSwapProcessing);
        Log.d("MultiPartyCallCardFragment", sb.toString(), true);
        boolean isMultiCall = CallList.getInstance().isMultipartyCall();
        Call currentCall = getPresenter().getPrimaryCall();
        boolean isConference = currentCall != null && currentCall.isConferenceCall();
        Log.d("MultiPartyCallCardFragment", "setCallState getPrimaryCall " + currentCall, true);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("isMultipartyCall:");
        sb2.append(isMultiCall);
        sb2.append(", isConference:");
        sb2.append(isConference);
        Log.d("MultiPartyCallCardFragment", sb2.toString(), true);
        // ONHOLD updates are ignored during a merge or swap, so the held state passed through by
        // those operations does not redraw the card.
        if ((this.mIsMergeProcessing || this.mIsSwapProcessing) && state == Call.State.ONHOLD) {
            Log.d("MultiPartyCallCardFragment", "setCallState: current state is ONHOLD and merge is processing", true);
            return;
        }
        Call activeCall = CallList.getInstance().getActiveCall();
        // The dialpad is closed when an active call exists whose number is not voicemail.
        if (activeCall != null && !PhoneNumberUtils.isVoiceMailNumber(activeCall.getNumber())) {
            closeDialpad();
        }
        if (this.mPhoto != null && currentCall != null) {
            // A held primary call has its photo dimmed to 0.4.
            this.mPhoto.setAlpha(currentCall.getState() == Call.State.ONHOLD ? 0.4f : 1.0f);
        }
        // The merge flag is cleared once the primary is a conference and no multiparty call
        // remains, unless the state is CONFERENCED with no child ids. For example, an ACTIVE
        // conference with three children clears it.
        if (isConference && !isMultiCall && (state != Call.State.CONFERENCED || currentCall == null || currentCall.getChildCallIds().size() != 0)) {
            this.mIsMergeProcessing = false;
        }
        // With the info banner feature the banner path runs, which also checks merge completion;
        // without it only showMergeComplete runs.
        if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
            showConferenceCallBannerForVZW();
        } else {
            showMergeComplete(currentCall);
        }
        animateForEndCall(currentCall);
        updateTextColor(state);
        updateStatusBar(currentCall);
        if (this.mIsSwapProcessing) {
            Log.v("MultiPartyCallCardFragment", "setCallState: swap is processing", true);
        } else if (this.mIsMergeProcessing) {
            Log.v("MultiPartyCallCardFragment", "setCallState: merge is processing", true);
        }
        // Runs before mOldCallState is updated below, because both this call and animateForEndCall
        // compare the new state with the previous one.
        updateCallStateLabelForCallState(state, getCallStateLabelFromState(state, cause, gatewayNumber));
        showOnHoldText(state == Call.State.ONHOLD);
        updateDisplayChildCallChanged();
        updateMultiPartyCallButtons();
        setPrimaryCallMoreMenu(state);
        updateEri();
        updateJanskyInfo();
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            showMessageVoiceFromVideo(currentCall);
        }
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this.mGlobalLayoutListener);
        this.mOldCallState = state;
        // When only a disconnected conference is left and multiparty is not needed, the method
        // returns early; under vzw_volte_ui the manager animation is reverted first.
        if (!MultiCallUtils.needToShowMultiParty() && CallList.getInstance().isOnlyExistDisconnectConferenceCall()) {
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                InCallActivity inCallActivity = (InCallActivity) getActivity();
                if (!(inCallActivity == null || inCallActivity.getAnimationCenter() == null)) {
                    inCallActivity.getAnimationCenter().revertForManager(false);
                }
            }
            Log.v("MultiPartyCallCardFragment", "setCallState: current state is not multi-party", true);
            return;
        }
        if (currentCall != null && currentCall.getPhoneType() == 1 && CallList.getInstance().getActiveCall() != null && CallList.getInstance().getSecondActiveCall() != null) {
        }
        // The secondary panel shows only in a multiparty call with no merge and no modify in
        // progress; the divider also stays while the manager is showing.
        boolean showSecondary = isMultiCall && !this.mIsMergeProcessing && !CallTypeUtils.isModifyProgressing();
        showSecondaryContainer(showSecondary);
        if (this.mDivideLine != null) {
            this.mDivideLine.setVisibility((showSecondary || getConferenceCallManagerShowingState()) ? View.VISIBLE : View.INVISIBLE);
        }
        checkAnimations(currentCall);
        // An ending enhanced voice conference closes the manager and refreshes the buttons instead
        // of passing the state to the adapters.
        if (MultiCallUtils.isEnhancedVoiceConferenceCall(currentCall) && (state == Call.State.DISCONNECTING || state == Call.State.DISCONNECTED)) {
            hideConferenceCallManager();
            updateMultiPartyCallButtons();
        } else {
            for (ICallCardViewAdapter adapter : this.mViewAdapters) {
                adapter.setCallState(state);
            }
        }
    }

    /**
     * Clears the swap flag and pending message 104 at entry. A merge in progress returns early,
     * keeping the merging text. A conference, or an SRVCC conference number, gets the fixed name,
     * no number and the child-count label; SRVCC drops the label. A number not in contacts can
     * take its name and photo from CoreAppsContactManager, and that photo is treated as a personal
     * one.
     */
    @Override
    public void setPrimary(String number, String name, boolean nameIsNumber, boolean isConference, boolean isVideo, ContactInfoCache.ContactCacheEntry contactCacheEntry, boolean isMerge) {
        StringBuilder sb = new StringBuilder();
        sb.append("Setting primary call in MultiPartyCallCardFragment isConference:");
        sb.append(isConference);
        Log.d("MultiPartyCallCardFragment", sb.toString(), true);
        this.mIsSwapProcessing = false;
        if (this.mHandler != null && this.mHandler.hasMessages(104)) {
            this.mHandler.removeMessages(104);
        }
        if (MultiCallUtils.needToShowMultiParty() || !CallList.getInstance().isOnlyExistDisconnectConferenceCall()) {
            if (this.mIsSwapProcessing) {
                Log.v("MultiPartyCallCardFragment", "setPrimary: swap is processing", true);
            } else if (this.mIsMergeProcessing) {
                Log.v("MultiPartyCallCardFragment", "setPrimary: merge is processing", true);
                return;
            }
            if (CallList.getInstance().getDisconnectingCall() != null) {
                Log.v("MultiPartyCallCardFragment", "setPrimary: call is disconnecting", true);
            }
            Drawable photo = null;
            GifDrawable gifPhoto = null;
            boolean isRegisteredUser = false;
            long userType = 0;
            String labelToDisplay = null;
            if (contactCacheEntry != null) {
                labelToDisplay = contactCacheEntry.label;
                photo = contactCacheEntry.photo;
                gifPhoto = contactCacheEntry.gifPhoto;
                isRegisteredUser = contactCacheEntry.isPersonalPhotoAvailable;
                userType = contactCacheEntry.userType;
            }
            Call call = getPresenter().getPrimaryCall();
            boolean isSRVCCConf = false;
            if (call != null) {
                isSRVCCConf = CallTypeUtils.isSrvccConference(call.getNumber());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("setPrimary: call state : ");
                sb2.append(Call.State.toString(call.getState()));
                Log.v("MultiPartyCallCardFragment", sb2.toString(), true);
            }
            if (isConference || isSRVCCConf) {
                name = getConfCallDisplayName(call, isSRVCCConf);
                number = null;
                labelToDisplay = getConferenceGroupString(call);
                Log.d("MultiPartyCallCardFragment", "setPrimary for conference: " + labelToDisplay, true);
                if (isSRVCCConf) {
                    labelToDisplay = null;
                }
            } else if (call != null && contactCacheEntry != null && !contactCacheEntry.contactExists) {
                CoreAppsContact coreAppsContact = CoreAppsContactManager.getInstance().getCoreAppsContact(call.getNumber());
                if (coreAppsContact != null) {
                    if (!TextUtils.isEmpty(coreAppsContact.name)) {
                        name = coreAppsContact.name;
                    }
                    if (coreAppsContact.drawable != null) {
                        photo = coreAppsContact.drawable;
                        isRegisteredUser = true;
                    }
                }
            }
            // The cached primary fields take the values actually shown, so later swaps and
            // updateCallerInfo redraw the same text.
            setPrimaryName(name, nameIsNumber);
            this.mCurrentPrimaryCallName = name;
            if (this.mCallNumberAndLabel != null) {
                if (TextUtils.isEmpty(number) && TextUtils.isEmpty(labelToDisplay)) {
                    this.mCallNumberAndLabel.setVisibility(View.GONE);
                } else {
                    this.mCallNumberAndLabel.setVisibility(View.VISIBLE);
                }
            }
            setPrimaryPhoneNumber(number);
            this.mCurrentPrimaryCallNumber = number;
            setPrimaryLabel(labelToDisplay);
            this.mCurrentPrimaryCallNumberLabel = labelToDisplay;
            // An animated GIF photo takes priority over the still photo.
            if (gifPhoto != null) {
                setPrimaryGifImage(gifPhoto);
            } else {
                setPrimaryImage(photo, isRegisteredUser);
            }
            setProfileIcon(userType);
            setDisplaySize();
            if (InCallUIFeature.hasFeature("tablet_device")) {
                showVolumeButton(needToShowVolumeButton());
            }
            checkAnimations(call);
            // A live enhanced voice conference opens the manager when no call is held, refreshes
            // the buttons and returns without calling the adapters.
            if (MultiCallUtils.isEnhancedVoiceConferenceCall(call) && call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED) {
                if (!CallList.getInstance().hasHoldCall()) {
                    animateForManager();
                }
                updateMultiPartyCallButtons();
                return;
            }
            for (ICallCardViewAdapter adapter : this.mViewAdapters) {
                adapter.setPrimary(contactCacheEntry);
            }
            return;
        }
        Log.v("MultiPartyCallCardFragment", "setPrimary: current state is not multi-party", true);
    }

    /**
     * Hides the call-state label the first time the timer becomes visible, and passes the time to
     * the RTT view when RTT is supported.
     */
    @Override
    public void setPrimaryCallElapsedTime(boolean show, String callTimeElapsed) {
        if (show) {
            this.mLastestCallTime = callTimeElapsed;
            if (this.mElapsedTime.getVisibility() != View.VISIBLE) {
                this.mElapsedTime.setVisibility(View.VISIBLE);
                if (this.mCallStateLabel != null && this.mCallStateLabel.getVisibility() == View.VISIBLE) {
                    this.mCallStateLabel.setVisibility(View.GONE);
                }
            }
            this.mElapsedTime.setText(callTimeElapsed);
            setTTS(getPresenter().getCallTime(), this.mElapsedTime);
        } else {
            this.mElapsedTime.setVisibility(View.GONE);
        }
        if (getActivity() != null && InCallUIFeature.hasFeature("ims_support_rtt")) {
            ((InCallActivity) getActivity()).setPrimaryCallElapsedTimeForRTT(show, callTimeElapsed);
        }
    }

    /**
     * Needs a displayed call and an attached fragment. The background color is refreshed, the GIF
     * starts playing, and the letter avatar is hidden.
     */
    @Override
    public void setPrimaryGifImage(GifDrawable gifDrawable) {
        if (InCallUtils.getCallToDisplay(CallList.getInstance(), null, false) != null) {
            if (!isAdded()) {
                Log.d("MultiPartyCallCardFragment", "setPrimaryGifImage : fragment is detached from activity, return", true);
                return;
            }
            InCallActivity activity = (InCallActivity) getActivity();
            if (activity != null) {
                activity.updateBackgroundColor();
            }
            setGifDrawableToImageView(this.mPhoto, gifDrawable);
            if (this.mPhotoContainer != null) {
                this.mPhotoContainer.setVisibility(View.VISIBLE);
            }
            if (this.mPhoto != null) {
                this.mPhoto.setVisibility(View.VISIBLE);
            }
            if (this.mPrimaryPhotoText != null) {
                this.mPrimaryPhotoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a personal photo is passed on as the background image. A non-personal photo first gets
     * the single default art with the DEFAULT tag. Conferences then get group art unless the group
     * tag is present. Personal photos are redrawn only when their hash differs from the stored
     * tag. Otherwise a letter avatar shows the uppercased first letter of the contact name, and a
     * name starting with a digit falls back to the default image.
     */
    @Override
    public synchronized void setPrimaryImage(Drawable image, boolean isPersonalPhoto) {
        Drawable cirlcedDrawable;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            if (!isAdded()) {
                Log.d("MultiPartyCallCardFragment", "setPrimaryImage : fragment is detached from activity, return", true);
                return;
            }
            InCallActivity inCallActivity = (InCallActivity) getActivity();
            if (inCallActivity != null) {
                Drawable backgroundBitmap = null;
                if (isPersonalPhoto) {
                    backgroundBitmap = image;
                }
                inCallActivity.updateBackgroundColor(backgroundBitmap);
            }
            if (this.mPrimaryPhotoText != null) {
                this.mPrimaryPhotoText.setText(null);
                this.mPrimaryPhotoText.setVisibility(View.GONE);
            }
            Context context = InCallApp.getInstance().getApplicationContext();
            int size = (int) getResources().getDimension(R.dimen.sec_multiparty_call_photo_size);
            String photoText = null;
            if (!isPersonalPhoto && this.mPhoto != null) {
                cirlcedDrawable = SecOpenThemeUtils.getContactsDefaultImageShape(context, getResources().getDrawable(R.drawable.voicecall_multiparty_single_img), size);
                setDrawableToImageView(this.mPhoto, cirlcedDrawable);
                // setPhotoTag replaces the whole map, so this DEFAULT tag removes any group tag
                // and the conference branch below draws the group art again.
                setPhotoTag(this.mPhoto, TAG_PHOTO_TYPE_DEFAULT, null);
            }
            Call primaryCall = getPresenter().getPrimaryCall();
            if (call.isConferenceCall() || CallTypeUtils.isMtConfCall(primaryCall)) {
                if (getPhotoTag(this.mPhoto, 1) == null) {
                    cirlcedDrawable = SecOpenThemeUtils.getContactsDefaultImageShape(context, getResources().getDrawable(R.drawable.voicecall_multiparty_group_img), size);
                    setDrawableToImageView(this.mPhoto, cirlcedDrawable);
                    setPhotoTag(this.mPhoto, TAG_PHOTO_TYPE_DEFAULT_GROUP, null);
                }
            } else if (isPersonalPhoto && image != null) {
                int imageResId = image.hashCode();
                Integer photoTag = getPhotoTag(this.mPhoto, 2);
                if (photoTag == null || photoTag.intValue() != imageResId) {
                    setPhotoTag(this.mPhoto, TAG_PHOTO_TYPE_CONTACT, Integer.valueOf(imageResId));
                    Drawable personalCircleImage = SecOpenThemeUtils.getContactsDefaultImageShape(context, image, size);
                    setDrawableToImageView(this.mPhoto, personalCircleImage);
                }
            } else {
                ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(getActivity()).getInfo(call.getId());
                if (contactCache != null && contactCache.contactExists && !TextUtils.isEmpty(contactCache.namePrimary) && Character.isLetter(contactCache.namePrimary.charAt(0))) {
                    photoText = contactCache.namePrimary.substring(0, 1).toUpperCase();
                }
                if (TextUtils.isEmpty(photoText)) {
                    if (getPhotoTag(this.mPhoto, 0) == null) {
                        Drawable defaultImage = SecOpenThemeUtils.getContactsDefaultImage(context, 0);
                        Drawable defaultImageShapeSSRM = SecOpenThemeUtils.getContactsDefaultImageShape(context, defaultImage, size);
                        setDrawableToImageView(this.mPhoto, defaultImageShapeSSRM);
                        setPhotoTag(this.mPhoto, TAG_PHOTO_TYPE_DEFAULT, null);
                    }
                } else {
                    if (this.mPhoto != null) {
                        this.mPhoto.setImageDrawable(null);
                    }
                    if (this.mPrimaryPhotoText != null) {
                        this.mPrimaryPhotoText.setText(photoText);
                        this.mPrimaryPhotoText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * An empty label hides the view but keeps its previous text.
     */
    @Override
    public void setPrimaryLabel(String label) {
        if (this.mNumberLabel != null) {
            if (TextUtils.isEmpty(label)) {
                this.mNumberLabel.setVisibility(View.GONE);
                return;
            }
            this.mNumberLabel.setText(label);
            this.mNumberLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty name clears the text and keeps the previous direction; a number gets direction 3
     * and a name direction 0.
     */
    @Override
    public void setPrimaryName(String name, boolean nameIsNumber) {
        if (TextUtils.isEmpty(name)) {
            this.mPrimaryName.setText(null);
            return;
        }
        this.mPrimaryName.setText(name);
        this.mPrimaryName.setTextDirection(!nameIsNumber ? 0 : 3);
    }

    /**
     * Numbers always use text direction 3; an empty number clears and hides the view.
     */
    @Override
    public void setPrimaryPhoneNumber(String phoneNumber) {
        if (this.mPhoneNumber != null) {
            if (TextUtils.isEmpty(phoneNumber)) {
                this.mPhoneNumber.setText(null);
                this.mPhoneNumber.setVisibility(View.GONE);
                return;
            }
            this.mPhoneNumber.setText(phoneNumber);
            this.mPhoneNumber.setVisibility(View.VISIBLE);
            this.mPhoneNumber.setTextDirection(3);
        }
    }

    @Override
    public void setPrimaryPhoneNumberLocator(String numberLocator) {
    }

    /**
     * Number and label come from the contact cache only for existing contacts; otherwise they are
     * set to null. A conference gets the fixed name, no number and the child-count label when one
     * exists. A number not in contacts can take name and photo from CoreAppsContactManager. The
     * method ends with a non-forced animation reset, which does nothing during a swap or merge.
     */
    @Override
    public void setSecondary(boolean hasSecondary, String name, boolean nameIsNumber, String label, Drawable image, boolean isConference, boolean isVideo, ContactInfoCache.ContactCacheEntry contactCacheEntry) {
        StringBuilder sb = new StringBuilder();
        sb.append("Setting secondary call isConference : ");
        sb.append(isConference);
        Log.d("MultiPartyCallCardFragment", sb.toString(), true);
        long userType = 0;
        boolean isRegisteredUser = false;
        Drawable photo = null;
        if (contactCacheEntry != null) {
            photo = contactCacheEntry.photo;
            isRegisteredUser = contactCacheEntry.isPersonalPhotoAvailable;
            userType = contactCacheEntry.userType;
            if (contactCacheEntry.contactExists) {
                this.mCurrentSecondaryCallNumber = contactCacheEntry.number;
                this.mCurrentSecondaryCallNumberLabel = contactCacheEntry.label;
            } else {
                this.mCurrentSecondaryCallNumber = null;
                this.mCurrentSecondaryCallNumberLabel = null;
            }
        }
        if (isConference) {
            Call secondaryCall = getPresenter().getSecondaryCall();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Setting secondary call secondaryCall:");
            sb2.append(secondaryCall);
            Log.d("MultiPartyCallCardFragment", sb2.toString(), true);
            name = getConfCallDisplayName(secondaryCall, false);
            this.mCurrentSecondaryCallNumber = null;
            String labelToDisplay = getConferenceGroupString(secondaryCall);
            Log.d("MultiPartyCallCardFragment", "setSecondary for conference: " + labelToDisplay, true);
            if (labelToDisplay != null) {
                this.mCurrentSecondaryCallNumberLabel = labelToDisplay;
            }
        } else if (contactCacheEntry != null && !contactCacheEntry.contactExists) {
            CoreAppsContact coreAppsContact = CoreAppsContactManager.getInstance().getCoreAppsContact(contactCacheEntry.number);
            if (coreAppsContact != null) {
                if (!TextUtils.isEmpty(coreAppsContact.name)) {
                    name = coreAppsContact.name;
                }
                if (coreAppsContact.drawable != null) {
                    photo = coreAppsContact.drawable;
                    isRegisteredUser = true;
                }
            }
        }
        setSecondaryName(name, nameIsNumber);
        this.mCurrentSecondaryCallName = name;
        setSecondaryImage(photo, isRegisteredUser);
        setSecondaryProfileIcon(userType);
        if (!InCallUIFeature.hasFeature("vzw_volte_ui")) {
            String onHold = getResources().getString(R.string.onHold);
            GraphicResourceUtils.setDescriptionToView(this.mSecondaryPanel, new String[]{this.mCurrentSecondaryCallName, onHold});
        }
        resetAllOfAnimation(false);
    }

    /**
     * Works only after the vzw_volte_ui stub has been inflated, and hides the time during a swap.
     * The panel description joins the secondary name, the time description set by setTTS and the
     * on-hold text.
     */
    @Override
    public void setSecondaryCallElapsedTime(boolean show, String callTimeElapsed) {
        if (this.mSecondaryElapsedTime != null && this.mSecondaryForwardSlash != null) {
            if (!show || this.mIsSwapProcessing) {
                this.mSecondaryElapsedTimeLayout.setVisibility(View.GONE);
                this.mSecondaryElapsedTime.setVisibility(View.GONE);
                this.mSecondaryForwardSlash.setVisibility(View.GONE);
                return;
            }
            this.mSecondaryElapsedTimeLayout.setVisibility(View.VISIBLE);
            this.mSecondaryElapsedTime.setVisibility(View.VISIBLE);
            this.mSecondaryElapsedTime.setText(callTimeElapsed);
            setTTS(getPresenter().getSecondaryCallTime(), this.mSecondaryElapsedTime);
            String secondaryElapsedTimeDescription = this.mSecondaryElapsedTime.getContentDescription().toString();
            String onHold = getResources().getString(R.string.onHold);
            GraphicResourceUtils.setDescriptionToView(this.mSecondaryPanel, new String[]{this.mCurrentSecondaryCallName, secondaryElapsedTimeDescription, onHold});
            this.mSecondaryForwardSlash.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same choices as setPrimaryImage, but based on the background call, drawn with circled
     * drawables and without changing the background color.
     */
    @Override
    public synchronized void setSecondaryImage(Drawable image, boolean isPersonalPhoto) {
        Drawable cirlcedDrawable;
        Call call = CallList.getInstance().getBgCallToDisplay(null);
        if (call != null) {
            if (this.mSecondaryPhotoText != null) {
                this.mSecondaryPhotoText.setText(null);
                this.mSecondaryPhotoText.setVisibility(View.GONE);
            }
            int size = (int) getResources().getDimension(R.dimen.sec_multiparty_call_photo_size);
            if (!isPersonalPhoto && this.mSecondaryPhoto != null) {
                cirlcedDrawable = GraphicResourceUtils.getCircledDrawable(getResources().getDrawable(R.drawable.voicecall_multiparty_single_img), size);
                setDrawableToImageView(this.mSecondaryPhoto, cirlcedDrawable);
                setPhotoTag(this.mSecondaryPhoto, TAG_PHOTO_TYPE_DEFAULT, null);
            }
            Call nowSecondaryCall = getPresenter().getSecondaryCall();
            if (call.isConferenceCall() || CallTypeUtils.isMtConfCall(nowSecondaryCall)) {
                if (getPhotoTag(this.mSecondaryPhoto, 1) == null) {
                    cirlcedDrawable = GraphicResourceUtils.getCircledDrawable(getResources().getDrawable(R.drawable.voicecall_multiparty_group_img), size);
                    setDrawableToImageView(this.mSecondaryPhoto, cirlcedDrawable);
                    setPhotoTag(this.mSecondaryPhoto, TAG_PHOTO_TYPE_DEFAULT_GROUP, null);
                }
            } else if (isPersonalPhoto && image != null) {
                int imageResId = image.hashCode();
                Integer photoTag = getPhotoTag(this.mSecondaryPhoto, 2);
                if (photoTag == null || photoTag.intValue() != imageResId) {
                    setPhotoTag(this.mSecondaryPhoto, TAG_PHOTO_TYPE_CONTACT, Integer.valueOf(imageResId));
                    Drawable personalCircleImage = GraphicResourceUtils.getCircledDrawable(image, size);
                    setDrawableToImageView(this.mSecondaryPhoto, personalCircleImage);
                }
            } else {
                String label = null;
                ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(getActivity()).getInfo(call.getId());
                if (contactCacheEntry != null && contactCacheEntry.contactExists && !TextUtils.isEmpty(contactCacheEntry.namePrimary) && Character.isLetter(contactCacheEntry.namePrimary.charAt(0))) {
                    label = contactCacheEntry.namePrimary.substring(0, 1).toUpperCase();
                }
                if (TextUtils.isEmpty(label)) {
                    if (getPhotoTag(this.mSecondaryPhoto, 0) == null) {
                        Drawable defaultImage = GraphicResourceUtils.getCircledDrawable(getResources().getDrawable(R.drawable.voicecall_multiparty_single_img), size);
                        setDrawableToImageView(this.mSecondaryPhoto, defaultImage);
                        setPhotoTag(this.mSecondaryPhoto, TAG_PHOTO_TYPE_DEFAULT, null);
                    }
                } else {
                    if (this.mSecondaryPhoto != null) {
                        this.mSecondaryPhoto.setImageDrawable(null);
                    }
                    if (this.mSecondaryPhotoText != null) {
                        this.mSecondaryPhotoText.setText(label);
                        this.mSecondaryPhotoText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void setSwapProcessing(boolean swapProcessing) {
        this.mIsSwapProcessing = swapProcessing;
    }

    @Override
    public void setVisible(boolean on) {
        if (getView() == null) {
            Log.d("MultiPartyCallCardFragment", "setVisible - - getView() == null", true);
        } else {
            // INVISIBLE keeps the fragment's space in the layout.
            getView().setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void showConferenceStateInfoBanner(boolean visible, String message) {
        // Only works when the conference info banner stub was inflated in onViewCreated.
        if (this.mConferenceInfoBanner != null && this.mConferenceInfoText != null) {
            Log.d("MultiPartyCallCardFragment", "showConferenceStateInfoBanner - show : " + visible + " / message : " + message, true);
            showBanner(this.mConferenceInfoText, visible, message);
        }
    }

    @Override
    public void showManageConferenceCallButton(boolean visible) {
        // Ignored during a swap, merge or while the dialpad shows. Under vzw_volte_ui the checks
        // run even for a hide request; elsewhere a hide request simply hides the button.
        if (!this.mIsSwapProcessing && !this.mIsMergeProcessing && !this.mIsDialpadShowing) {
            Log.d("MultiPartyCallCardFragment", "showManageConferenceCallButton visible : " + visible, true);
            if (visible || InCallUIFeature.hasFeature("vzw_volte_ui")) {
                Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (primaryCall != null && this.mManageButton != null) {
                    if (shouldHideConferenceCallManager(primaryCall)) {
                        hideConferenceCallManager();
                    }
                    if (this.mPrimaryPanel != null) {
                        this.mPrimaryPanel.setAlpha(1.0f);
                    }
                    updateManageConferenceButton(shouldShowManageConferenceButton(primaryCall, visible));
                }
            } else {
                this.mManageButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The volte view gets the menu state only while the fragment is attached.
     */
    @Override
    public void showMenu(boolean show) {
        super.showMenu(show);
        if (!isAdded()) {
            Log.d("MultiPartyCallCardFragment", "showMenu : fragment is detached from activity, return", true);
        } else if (this.mVolteView != null) {
            this.mVolteView.showMenu(this, show);
        }
    }

    /**
     * Targets 0, 1 and 2 pick the general, primary and secondary modify-state banners, the same
     * values showMessageVoiceFromVideo passes; other values are ignored.
     */
    @Override
    public void showModifyStateInfoBanner(boolean visible, String message, int state) {
        Log.d("MultiPartyCallCardFragment", "showModifyStateInfoBanner - show : " + visible + " / message : " + message, true);
        switch (state) {
            case 0:
                showBanner(this.mModifyStateInfoText, visible, message);
                return;
            case 1:
                showBanner(this.mModifyStatePrimaryInfoText, visible, message);
                return;
            case 2:
                showBanner(this.mModifyStateSecondaryInfoText, visible, message);
                return;
            default:
                return;
        }
    }

    @Override
    public void updateDisplayChildCallChanged() {
        // Skipped while detached, before the number label exists, and during a swap or merge.
        if (isAdded() && this.mNumberLabel != null && !this.mIsSwapProcessing && !this.mIsMergeProcessing) {
            Call primaryCall = getPresenter().getPrimaryCall();
            // A primary conference with two or more children gets group art, the fixed name and
            // the count label; the label is not applied while the call is DISCONNECTING.
            if (primaryCall != null && primaryCall.isConferenceCall() && primaryCall.getChildCallIds().size() >= 2) {
                setPrimaryImage(null, false);
                String primaryLabel = getConferenceGroupString(primaryCall);
                Log.d("MultiPartyCallCardFragment", "updateDisplayChildCallChanged primary: " + primaryLabel, true);
                String primaryName = getConfCallDisplayName(primaryCall, false);
                setPrimaryName(primaryName, false);
                this.mCurrentPrimaryCallName = primaryName;
                Log.d("MultiPartyCallCardFragment", "updateDisplayChildCallChanged getState: " + primaryCall.getState(), true);
                if (primaryLabel != null && primaryCall.getState() != Call.State.DISCONNECTING) {
                    this.mCurrentPrimaryCallNumberLabel = primaryLabel;
                    setPrimaryLabel(primaryLabel);
                    if (this.mCallNumberAndLabel != null) {
                        this.mCallNumberAndLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
            Call secondaryCall = getPresenter().getSecondaryCall();
            if (secondaryCall != null) {
                // The secondary label is only cached, not drawn, since the secondary panel has no
                // label view; the buttons are refreshed whenever a secondary call exists.
                if (secondaryCall.isConferenceCall() && secondaryCall.getChildCallIds().size() >= 2) {
                    setSecondaryImage(null, false);
                    String secondaryLabel = getConferenceGroupString(secondaryCall);
                    Log.d("MultiPartyCallCardFragment", "updateDisplayChildCallChanged secondary: " + secondaryLabel, true);
                    String secondaryName = getConfCallDisplayName(secondaryCall, false);
                    setSecondaryName(secondaryName, false);
                    this.mCurrentSecondaryCallName = secondaryName;
                    if (secondaryLabel != null) {
                        this.mCurrentSecondaryCallNumberLabel = secondaryLabel;
                    }
                }
                updateMultiPartyCallButtons();
            }
        }
    }

    @Override
    public void updateEri() {
        if (this.mCallerInfoView != null) {
            this.mCallerInfoView.updateEri();
        }
    }

    @Override
    public void updateJanskyInfo() {
        // Line name and icon come from each call's line number. The secondary ones are dimmed to
        // 0.4 like the held panel. Names are shown when found but never hidden here. A
        // disconnected primary call turns the line name to the accent color.
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            Call primaryCall = getPresenter().getPrimaryCall();
            Call secondaryCall = getPresenter().getSecondaryCall();
            JanskyCallerInfo.JanskyCallerInfoEntry primaryMultiline = JanskyCallerInfo.getInstance(getView().getContext()).getJanskyInfo(CallTypeUtils.getLineMSISDN(primaryCall));
            JanskyCallerInfo.JanskyCallerInfoEntry secondaryMultiline = JanskyCallerInfo.getInstance(getView().getContext()).getJanskyInfo(CallTypeUtils.getLineMSISDN(secondaryCall));
            if (!(this.mPrimaryMultiLineName == null || primaryMultiline == null || primaryMultiline.janskyMultiLineName == null)) {
                Log.d(this, "setJanskyMultiLineInfo - primary" + primaryMultiline.janskyMultiLineName);
                this.mPrimaryMultiLineName.setText(primaryMultiline.janskyMultiLineName);
                this.mPrimaryMultiLineName.setVisibility(View.VISIBLE);
            }
            if (!(this.mSecondaryMultiLineName == null || secondaryMultiline == null || secondaryMultiline.janskyMultiLineName == null)) {
                Log.d(this, "setJanskyMultiLineInfo- secondary" + secondaryMultiline.janskyMultiLineName);
                this.mSecondaryMultiLineName.setText(secondaryMultiline.janskyMultiLineName);
                this.mSecondaryMultiLineName.setAlpha(0.4f);
                this.mSecondaryMultiLineName.setVisibility(View.VISIBLE);
            }
            if (!(primaryMultiline == null || this.mPrimaryMultiLineIcon == null)) {
                Drawable jansky_line_icon = GraphicResourceUtils.getJanskyLineIcon(getView().getContext(), primaryMultiline.janskyMultiLineIcon, primaryMultiline.janskyMultiLineColor);
                if (jansky_line_icon != null) {
                    this.mPrimaryMultiLineIcon.setImageDrawable(jansky_line_icon);
                    this.mPrimaryMultiLineIcon.setVisibility(View.VISIBLE);
                } else {
                    this.mPrimaryMultiLineIcon.setVisibility(View.GONE);
                }
            }
            if (!(secondaryMultiline == null || this.mSecondaryMultiLineIcon == null)) {
                Drawable jansky_line_icon2 = GraphicResourceUtils.getJanskyLineIcon(getView().getContext(), secondaryMultiline.janskyMultiLineIcon, secondaryMultiline.janskyMultiLineColor);
                if (jansky_line_icon2 != null) {
                    this.mSecondaryMultiLineIcon.setImageDrawable(jansky_line_icon2);
                    this.mSecondaryMultiLineIcon.setAlpha(0.4f);
                    this.mSecondaryMultiLineIcon.setVisibility(View.VISIBLE);
                } else {
                    this.mSecondaryMultiLineIcon.setVisibility(View.GONE);
                }
            }
            if (primaryCall != null && primaryCall.getState() == Call.State.DISCONNECTED) {
                this.mPrimaryMultiLineName.setTextColor(getResources().getColor(R.color.sec_incall_accent_default_color, null));
            }
        }
    }

    @Override
    public void updateVolteView(int state) {
        // Passes the state to the volte view once onCreate has created it.
        if (this.mVolteView != null) {
            this.mVolteView.setCallState(state);
        }
    }
}
