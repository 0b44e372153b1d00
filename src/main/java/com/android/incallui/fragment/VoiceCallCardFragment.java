package com.android.incallui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telecom.DisconnectCause;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.AgifPresenter;
import com.android.incallui.Call;
import com.android.incallui.CallCardPresenter;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallMenu;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.AgifFeature;
import com.android.incallui.agif.induceservice.AgifInduceServiceManager;
import com.android.incallui.agif.view.gifimage.AgifImageManager;
import com.android.incallui.anim.AnimationElement;
import com.android.incallui.anim.AnimationListenerAdapter;
import com.android.incallui.anim.VoiceCallCardElement;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.callerinfocard.CallerInfoCardView;
import com.android.incallui.carriermatching.CarrierMatchingUtils;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.fragment.view.CallCardCallPlusView;
import com.android.incallui.fragment.view.CallCardCallerInfoView;
import com.android.incallui.fragment.view.CallCardChnFeatureView;
import com.android.incallui.fragment.view.CallCardCrbtView;
import com.android.incallui.fragment.view.CallCardJanskyView;
import com.android.incallui.fragment.view.CallCardMcidView;
import com.android.incallui.fragment.view.CallCardMultiSimView;
import com.android.incallui.fragment.view.CallCardSmartCallView;
import com.android.incallui.fragment.view.CallCardSugudenView;
import com.android.incallui.fragment.view.CallCardTwoPhoneView;
import com.android.incallui.fragment.view.CallCardVolteView;
import com.android.incallui.fragment.view.ICallCardViewAdapter;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.operator.dcm.AnswerMemoRecorderManager;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.PhotoringUtil;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SecOpenThemeUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VoWifiStateTracker;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.widget.SecCallTextView;
import com.android.incallui.widget.SecMenuButton;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.view.interpolator.ElasticInterpolator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceCallCardFragment extends CallCardFragment implements CallCardUi {
    private static final String TAG = "VoiceCallCardFragment";
    /**
     * Message code for mHandler; onViewCreated posts it so that a hidden outgoing call card is
     * revealed by animateForShow even if its photo never arrives.
     */
    private static final int ANIMATE_FOR_SHOW = 160;
    /**
     * Delay in milliseconds before that forced reveal, so a card waiting for its contact photo
     * stays hidden for at most half a second.
     */
    private static final int ANIMATE_FOR_SHOW_DELAY = 500;
    /**
     * Codes for arrangeBelowButtonLayout: ANI_HOLD and ANI_ACTIVE toggle the resume button,
     * ANI_END shows the end-call contact button, ANI_MINIMUM_DEX hides both buttons and ANI_NONE
     * falls through to updateBelowButton. ANI_HOLD is also compared with the animation index that
     * the listener registered in addAnimationElement receives.
     */
    private static final int ANI_END = 3;
    private static final int ANI_NONE = 0;
    private static final int ANI_HOLD = 1;
    private static final int ANI_ACTIVE = 2;
    private static final int ANI_MINIMUM_DEX = 4;
    /**
     * Photo edge as a fraction of the smallest screen width in dp, used by getMaxPhotoSize; a
     * phone with a 360 dp smallest width gets 0.30 * 360 = 108 dp, a tablet with 800 dp gets 0.20
     * * 800 = 160 dp.
     */
    private static final float PHOTO_ID_SCALE_PHONE = 0.30f;
    private static final float PHOTO_ID_SCALE_TABLET = 0.20f;
    protected static final float CALLER_INFO_SCALE = 0.45f;
    /**
     * Fraction of display height reserved below the answer controls in
     * getIncomingCallerInfoHeight; on a 2000 px display this adds 60 px.
     */
    protected static final float ANSWER_MARGIN_BOTTOM = 0.03f;
    /**
     * Weights given to the spacer view under the card by arrangeCallCardBelowWeight: 2 during a
     * call, 1 for an incoming call and 2 after the call ends.
     */
    public static final int DURING_CALL_BOTTOM_WEIGHT = 2;
    public static final int DURING_CALL_BOTTOM_WEIGHT_MULTI_WINDOW = 1;
    public static final int DURING_CALL_BOTTOM_WEIGHT_SMART_CALL = 1;
    protected static final int INCOMING_CALL_BOTTOM_WEIGHT = 1;
    protected static final int END_CALL_BOTTOM_WEIGHT = 2;
    /**
     * Sticker views bound in onViewCreated; findViewById yields null when the layout lacks an id,
     * so the sticker methods test these before use.
     */
    protected TextView mAgifName;
    protected TextView mAgifNoIdText;
    protected ImageView mAgifPhoto;
    protected View mAgifPhotoContainer;
    /**
     * Overlay above the sticker for sending a random sticker back; updateAgifRandomContainer gives
     * it the sticker's current width and height.
     */
    protected View mAgifSendContainer;
    protected ImageView mAgifSendImage;
    protected TextView mAgifSendText;
    /**
     * Fade-in of the whole card started by animateForShow; while it runs, further calls to
     * animateForShow return early.
     */
    ObjectAnimator mFadeInAnimator;
    /**
     * Scale and alpha entrance of the sticker container, rebuilt by createAgifPhotoAnimatorSet on
     * each start unless the previous one is still running.
     */
    private AnimatorSet mAgifPhotoAnimatorSet;
    /**
     * Fade-in of the below-button area after a call ends; setCallState and updateBelowButton can
     * end it early when the call leaves the ended state.
     */
    private AnimatorSet mEndAnimatorSet;
    private SecMenuButton mCarrierSwitchBtn;
    private View mCallCardBelowWeight;
    private View mCallCardBelowMarginAgifTray;
    /**
     * Second line under the state label; it is hidden in multi-window and its measured height
     * pushes the sticker down in onSelectAgifContents.
     */
    private View mSecondLineStateLabel;
    private LayoutInflater mInflater;
    /**
     * Banner inflated eagerly from its stub in onViewCreated; the animation element and
     * changeCallCardForAM read it, the latter using its measured height.
     */
    private View mDummyPrimaryCallBanner;
    /**
     * Panel toggled by changeViewForMoveDialpad and hidden again by setCallState once it passes
     * its early returns.
     */
    private View mDimPanel;
    /**
     * Answering-memo status stub, looked up and inflated lazily by setAMView; later calls only
     * toggle its visibility.
     */
    private ViewStub mAMStub = null;
    private ViewStub mCallerInfoCardStub;
    /**
     * Last drawable handed to mPhoto, compared by the photo setters to skip redundant redraws;
     * cleared when the photo is hidden or the view is destroyed so the next show redraws it.
     */
    private Drawable mOldPrimaryImage;
    private View mPrimaryCallCardContainerMain;

    private ViewStub mDummyPrimaryCallBannerStub;
    /**
     * Set only when carrier matching is enabled and the presenter supplies it; a non-null value
     * turns on the carrier checks in setCallState and the switch-SIM click.
     */
    private CarrierMatchingUtils mCarrierMatchingUtils = null;
    /**
     * Movie decoded by the last onSelectAgifContents call; a null result there hides the sticker.
     */
    private Movie movie = null;
    /**
     * Owns the playing sticker; each new content replaces it, and clearAgifImageManager stops,
     * clears and drops it.
     */
    private AgifImageManager mAgifMgr = null;
    /**
     * One-shot flag: displayStickerReceiveToast clears it after its first full pass, so at most
     * one received-sticker toast appears per fragment instance.
     */
    private boolean mIsNeedToShowAgifReceivedToast = true;

    /**
     * Handler bound to the looper of the thread that creates the fragment; it reacts only to
     * ANIMATE_FOR_SHOW and ignores other codes. Pending messages are removed in onDestroyView and
     * in animateForShow, so a queued reveal does not fire after a direct reveal or after teardown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIMATE_FOR_SHOW:
                    Log.d(TAG, "ANIMATE_FOR_SHOW", true);
                    animateForShow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the text that updateCallStateLabelForCallState shows as the state label while the
     * call is disconnecting.
     */
    public void setLastestCallTime(String time) {
        this.mLastestCallTime = time;
    }

    /**
     * Central relayout hook called after most setters. It gives up when there is no call to show,
     * no view, no activity, no cached contact entry for the call, or while the answer animation
     * runs; otherwise it adjusts the name text sizing, lets each adapter lay out its part, toggles
     * the sticker tray spacer and sets the info container's alpha.
     */
    public void arrangePrimaryLayout() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (null != call && null != getView()) {
            Log.i(TAG, "arrangePrimaryLayout: " + Call.State.toString(call.getState()));
            if (getActivity() == null) {
                Log.d(TAG, "activity is null");
                return;
            }

            int callState = call.getState();

            // An auto-answered memo call that has become active gets its answering-memo view
            // restored through AnswerMemoUtils.
            if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                if (AnswerMemoUtils.isAutoAnswered() && callState == Call.State.ACTIVE) {
                    AnswerMemoUtils.setAMView();
                }
            }

            // Nothing is laid out until the contact lookup has produced an entry for this call id.
            if (null == ContactInfoCache.getInstance(getView().getContext()).getInfo(call.getId())) {
                Log.d(TAG, "entry is null");
                return;
            }
            // The flag is set by the animation listener when the answer animation starts and
            // cleared on revert or when setCallState sees a non-incoming state, so the card layout
            // is left alone during that animation.
            if (mIsAnswerProcessing) {
                Log.i(TAG, "arrangePrimaryLayout: mIsAnswerProcessing");
                return;
            }

            // Name sizing depends on whether a photo or sticker is visible, so it runs before the
            // adapters arrange their views.
            relayoutNameNumberTextView();

            for (ICallCardViewAdapter adapter : mViewAdapters) {
                adapter.arrangePrimaryLayout();
            }

            updateBelowMarginAgifTray();
            updateCallInfoContainer();

        }
    }

    /**
     * Disables the end-call contact button only when the two-phone feature is present and
     * registered and the current user's mode disagrees with the active mode: exactly one of
     * isTwoPhoneUser and isActiveTwoPhone true gives false, both equal gives true. Without the
     * feature or registration the button stays enabled.
     */
    private boolean isEnabledEndCallContactButton() {
        boolean enabled = true;

        if (InCallUIFeature.hasFeature("support_twophone")) {
            if (InCallUISystemDB.isTwoPhoneRegistered()) {
                boolean isTwoPhoneUser = InCallUtils.isTwoPhoneUser(getContext());
                boolean isActiveTwoPhone = InCallUtils.isActiveTwoPhone();
                if ((!isTwoPhoneUser && isActiveTwoPhone) || (isTwoPhoneUser && !isActiveTwoPhone)) {
                    return false;
                }
            }
        }

        return enabled;
    }

    /**
     * Reapplies the size-dependent layout for the new configuration: weights first because they
     * read the new orientation, then the cached display size that later height calculations use,
     * then incoming-only heights and the caller info card, and finally priority rows, margins and
     * the second line.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged newConfig: " + newConfig);
        super.onConfigurationChanged(newConfig);
        arrangeCallCardBelowWeight(newConfig);

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        setDisplaySize();

        if (call != null && call.getState() == Call.State.INCOMING) {
            arrangePrimaryCallInfoHeight(call.getState());
            setCallerInfoCardView();
        }

        updateBelowMarginAgifTray();
        setCallCardPriority();
        updateEri();
        arrangePrimaryLayout();
        handleTopMarginForCallCardContainerMain(UiAdapter.getInstance().isInMultiWindowMode());
        handleSecondLineContainerVisibility(UiAdapter.getInstance().isInMultiWindowMode());

        // The sticker is reloaded with a forced update so its size is recomputed from the new
        // display dimensions instead of being skipped as content already shown.
        if (InCallUIFeature.hasFeature("agif_call_service")) {
            if (null != call && null != call.getAgifUri()) {
                onSelectAgifContents(call.getAgifUri(), call.getAgifImageFile(), true);
            }
        }
    }

    /**
     * Opening the dialpad makes the dim panel visible at zero alpha; closing it sets alpha 0.5 and
     * hides the panel.
     */
    @Override
    public void changeViewForMoveDialpad(boolean showDialpad) {
        if (mDimPanel != null) {
            mDimPanel.setAlpha(showDialpad ? 0.0f : 0.5f);
            mDimPanel.setVisibility(showDialpad ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The number text is deselected while the dialpad is shown and selected otherwise; a TextView
     * needs the selected state for marquee scrolling when its ellipsize mode is marquee.
     */
    @Override
    public void animateForMoveDialpad(boolean showDialpad) {
        Log.d(TAG, "animateForMoveDialpad  " + showDialpad, true);
        if (mPhoneNumber != null) {
            mPhoneNumber.setSelected(showDialpad ? false : true);
        }
    }

    /**
     * Fades the below-button area from transparent to opaque over the configured end-call
     * duration. A running animation is left alone, and a fragment not attached to its activity
     * returns before getResources is used.
     */
    private void animateForEndCall() {
        if (mEndAnimatorSet != null && mEndAnimatorSet.isRunning()) {
            Log.d(TAG, "animateForEndCall: running");
            return;
        }

        if (isAdded() == false) {
            return;
        }
        Log.i(TAG, "animateForEndCall...");
        SystemServiceUtils.boostCPU(InCallApp.getInstance());
        mEndAnimatorSet = new AnimatorSet();

        int alphaDuration = getResources().getInteger(R.integer.end_call_alpha_duration);

        if (mBelowButtonLayout != null) {
            mBelowButtonLayout.setAlpha(0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mBelowButtonLayout, View.ALPHA,
                    new float[] {
                            0.f, 1.f
                    });

            alphaAnimator.setDuration(alphaDuration);
            mEndAnimatorSet.play(alphaAnimator);
        }
        mEndAnimatorSet.start();
    }

    /**
     * Relays out for an answering-memo change and then sizes the primary info banner to the dummy
     * banner's last measured height.
     */
    @Override
    public void changeCallCardForAM(int state) {
        arrangePrimaryLayout();
        setPrimaryCallInfoHeight(mDummyPrimaryCallBanner.getMeasuredHeight());
    }

    /**
     * Hides the answering-memo and record-info stubs; either may be null if it was never inflated,
     * so each is checked.
     */
    @Override
    public void clearAMView() {
        Log.i(TAG, "clearAMView");
        if (mAMStub != null) {
            mAMStub.setVisibility(View.GONE);
        }
        if (mRecordInfoStub != null) {
            mRecordInfoStub.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the layout on return to the foreground: weights, adapters, indicator area, cached
     * display size, relayout, priority rows, then the multi-window check.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume ", true);
        super.onResume();
        arrangeCallCardBelowWeight(getResources().getConfiguration());
        for (ICallCardViewAdapter adapter : mViewAdapters) {
            adapter.onResume();
        }
        updateCallCardIndicatorArea();
        setDisplaySize();
        arrangePrimaryLayout();
        setCallCardPriority();
        checkMWandUpdateLayout();
    }

    /**
     * Forwards pause to the VoLTE adapter, which onCreate creates, and to the Crbt adapter when
     * present.
     */
    @Override
    public void onPause() {
        super.onPause();
        mVolteView.onPause(this);
        if (mCrbtView != null) {
            mCrbtView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases what the view held before the base class tears it down: the cached photo reference,
     * the menu, the caller info card contents, the photo drawable, adapter view state, any queued
     * reveal, the playing sticker and this card's element in the activity's animation center.
     */
    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView start : " + this);
        mOldPrimaryImage = null;
        dismissInCallMenu();
        if (mCallerInfoCardView != null) {
            mCallerInfoCardView.clear();
        }
        if (mPhoto != null) {
            mPhoto.setImageDrawable(null);
        }
        for (ICallCardViewAdapter adapter : mViewAdapters) {
            adapter.onDestroyView();
        }
        // A reveal still queued would otherwise call animateForShow after the view is gone.
        if (mHandler.hasMessages(ANIMATE_FOR_SHOW)) {
            mHandler.removeMessages(ANIMATE_FOR_SHOW);
        }
        if (mAgifMgr != null) {
            mAgifMgr.stopAgifAnimate();
            mAgifMgr.clear();
        }
        InCallActivity activity = (InCallActivity) getActivity();
        if (activity != null && activity.getAnimationCenter() != null) {
            activity.getAnimationCenter().remove(2);
        }
        super.onDestroyView();
        Log.i(TAG, "onDestroyView end");
    }

    /**
     * Empties the adapter list that onCreate filled, so a recreated fragment starts with a fresh
     * set, and detaches this fragment as click listener from the two below buttons.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy start : " + this);
        mViewAdapters.clear();
        if (mResumeCallBtn != null) {
            mResumeCallBtn.setOnClickListener(null);
        }
        if (mEndCallContactBtn != null) {
            mEndCallContactBtn.setOnClickListener(null);
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy end");
    }

    /**
     * Dialpad visibility changes the info container alpha and the Crbt caller-info alpha; with the
     * sticker service it also hides or restores the sticker, and a held call hides the sticker
     * container.
     */
    @Override
    public void onDialpadVisibilityChange(boolean isVisible) {
        super.onDialpadVisibilityChange(isVisible);
        Log.v(TAG, "onDialpadVisibilityChange: " + isVisible, true);
        updateCallInfoContainer();
        if (mCrbtView != null) {
            mCrbtView.setAlphaToCallerInfoStub(isVisible);
        }
        if (InCallUIFeature.hasFeature("agif_call_service")) {
            updateAgifImage();
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null && call.getState() == Call.State.ONHOLD) {
                updateAgifContainer(false);
            }
        }
    }

    /**
     * Runs when the activity's content area changes size. It refreshes the cached display size and
     * banner height, then repeats layout and priority work only with the cover open, and refreshes
     * the photo, caller info card and sticker for the displayed call.
     */
    @Override
    public void onContentViewChanged(Point displaySize) {
        Log.d(TAG, "onContentViewChanged : " + displaySize);

        if (isAdded() == false) {
            Log.d(TAG, "onContentViewChanged - fragment is not added so do nothing");
            return;
        }

        setDisplaySize();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null) {
            arrangePrimaryCallInfoHeight(call.getState());
        }
        handleTopMarginForCallCardContainerMain(UiAdapter.getInstance().isInMultiWindowMode());
        handleSecondLineContainerVisibility(UiAdapter.getInstance().isInMultiWindowMode());

        // With the cover closed the card is not shown, so relayout and priority are skipped;
        // priority runs only in non-Crane multi-window or when the photo is visible.
        if (AccessoryEventHandler.getInstance().isCoverClosed() == false) {
            arrangePrimaryLayout();
            if ((UiAdapter.getInstance().isInMultiWindowMode() && RcsShareUI.isCrane == false)
                    || (mPhotoContainer != null && mPhotoContainer.getVisibility() == View.VISIBLE)) {
                setCallCardPriority();
            }
        }

        // The photo is set again so it is sized to the new maximum; an animated contact photo
        // takes precedence over a still one.
        if (call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getView()
                    .getContext()).getInfo(call.getId());

            if (entry != null && entry.gifPhoto != null) {
                setPrimaryGifImage(entry.gifPhoto);
            } else if (entry != null) {
                setPrimaryImage(call, entry, entry.photo, entry.isPersonalPhotoAvailable);
            }

            // An incoming call refreshes its caller info card; an ended call with no other live
            // call shows the end-call contact button.
            if (call.getState() == Call.State.INCOMING) {
                setCallerInfoCardView();
            } else if (call.getState() == Call.State.DISCONNECTED
                    && !CallList.getInstance().hasLiveCallToDisplay()) {
                arrangeBelowButtonLayout(ANI_END);
            }
        }

        if (InCallUIFeature.hasFeature("agif_call_service")) {
            if (null != call && null != call.getAgifUri()) {
                onSelectAgifContents(call.getAgifUri(), call.getAgifImageFile(), true);
            }
        }

    }

    /**
     * Only an opening cover is handled: sizes, margins, photo, layout and priority rows are
     * refreshed because they were skipped while it was closed.
     */
    @Override
    public void onCoverStateChanged(boolean isClosed) {
        Log.d(TAG, "onCoverStateChanged isClosed: " + isClosed, true);

        if (isClosed == false) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            ContactInfoCache.ContactCacheEntry entry = null;
            setDisplaySize();
            if (call == null) {
                return;
            }
            arrangePrimaryCallInfoHeight(call.getState());
            updateBelowMarginAgifTray();
            handleTopMarginForCallCardContainerMain(UiAdapter.getInstance().isInMultiWindowMode());
            handleSecondLineContainerVisibility(UiAdapter.getInstance().isInMultiWindowMode());

            entry = ContactInfoCache.getInstance(getView().getContext()).getInfo(call.getId());
            if (entry != null) {
                setPrimaryImage(call, entry, entry.photo, entry.isPersonalPhotoAvailable);
            }
            arrangePrimaryLayout();
            if (UiAdapter.getInstance().isInMultiWindowMode() && !RcsShareUI.isCrane
                    || mPhotoContainer != null && mPhotoContainer.getVisibility() == View.VISIBLE) {
                setCallCardPriority();
            }

            // The caller info card, end-call button and sticker are refreshed only for one
            // specific cover type value.
            if (AccessoryEventHandler.getInstance().getCoverType() == 8) {
                if (call != null) {
                    if (call.getState() == Call.State.INCOMING) {
                        setCallerInfoCardView();
                    } else if (call.getState() == Call.State.DISCONNECTED
                            && CallList.getInstance().hasLiveCallToDisplay() == false) {
                        arrangeBelowButtonLayout(ANI_END);
                    }
                }
                if (InCallUIFeature.hasFeature("agif_call_service")) {
                    if (null != call && null != call.getAgifUri()) {
                        onSelectAgifContents(call.getAgifUri(), call.getAgifImageFile(), true);
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the sticker when the user toggles call stickers, but only if the displayed
     * call carries a sticker URI.
     */
    @Override
    public void onShowCallStickersChanged(boolean isEnabled) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (null != call && null != call.getAgifUri()) {
            updateAgifContainer(isEnabled);
        }
    }

    /**
     * Creates the feature view adapters once per fragment. Their order in mViewAdapters is the
     * order in which they later receive onViewCreated, setPrimary, setCallState,
     * arrangePrimaryLayout and the other forwarded callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "perf - onCreate : start", true);
        super.onCreate(savedInstanceState);
        mCallerInfoView = new CallCardCallerInfoView(this);
        mViewAdapters.add(mCallerInfoView);
        mVolteView = new CallCardVolteView(this);
        mViewAdapters.add(mVolteView);
        mChnFeatureView = new CallCardChnFeatureView(this);
        mViewAdapters.add(mChnFeatureView);
        mMultiSimView = new CallCardMultiSimView(this);
        mViewAdapters.add(mMultiSimView);
        mMcidView = new CallCardMcidView(this);
        mViewAdapters.add(mMcidView);
        mCallPlusView = new CallCardCallPlusView(this);
        mViewAdapters.add(mCallPlusView);
        mSmartCallView = new CallCardSmartCallView(this);
        mViewAdapters.add(mSmartCallView);
        mTwoPhoneView = new CallCardTwoPhoneView(this);
        mViewAdapters.add(mTwoPhoneView);
        mSugudenView = new CallCardSugudenView(this);
        mViewAdapters.add(mSugudenView);
        mJanskyView = new CallCardJanskyView(this);
        mViewAdapters.add(mJanskyView);
        mCrbtView = new CallCardCrbtView(this);
        mViewAdapters.add(mCrbtView);

        Log.d(TAG, "perf - onCreate : end", true);
    }

    /**
     * Keeps the inflater so displayStickerReceiveToast can inflate its custom toast layout later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "perf - onCreateView : start", true);
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        View view = inflater.inflate(R.layout.sec_voice_call_card_fragment, container, false);

        Log.d(TAG, "perf - onCreateView : end", true);
        return view;
    }

    /**
     * Binds views from the inflated layout into fields shared with the base class. Many later
     * methods dereference these without null checks, so the layout must contain those ids. After
     * binding it registers the animation element, runs a first layout and decides whether an
     * outgoing call card stays hidden until its photo is ready.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.d(TAG, "perf - onViewCreated : start", true);
        Call call;
        super.onViewCreated(view, savedInstanceState);

        mIndicatorArea = (ViewGroup) view.findViewById(R.id.indicator_area);
        updateCallCardIndicatorArea();

        mNavigationBarArea = view.findViewById(R.id.navigation_bar_area);
        updateNavigationBar();

        mOnScreenMenuContainer = view.findViewById(R.id.onScreenMenuContainer);
        mOnScreenMoreMenuContainer = view.findViewById(R.id.onScreenMoreMenuContainer);
        mPrimaryContainer = view.findViewById(R.id.primary_container);
        mPrimaryNameLayout = (ViewGroup) getView().findViewById(R.id.name_layout);
        mPhoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
        if (mPhoneNumber != null) {
            mPhoneNumber.setSelected(true);
        }
        // These two TextViews are never attached to the layout; they only hold the text that
        // dispatchPopulateAccessibilityEvent hands to the screen reader.
        mPhoneNumberForTalkBack = new TextView(getView().getContext());
        mPrimaryName = (TextView) view.findViewById(R.id.name);
        mPrimaryName.setElegantTextHeight(false);
        mPrimaryNameForTalkBack = new TextView(getView().getContext());
        mNumberLabel = (TextView) view.findViewById(R.id.label);
        mPhotoContainer = view.findViewById(R.id.photoContainer);
        mPhoto = (ImageView) view.findViewById(R.id.photo);
        mRttCallIcon = (ImageView) view.findViewById(R.id.rttcall_Icon);
        mRTTCallText = (TextView) view.findViewById(R.id.rtt_calling);
        mAgifName = (TextView) view.findViewById(R.id.agif_name);
        mAgifPhoto = (ImageView) view.findViewById(R.id.agifPhoto);
        mAgifPhotoContainer = view.findViewById(R.id.agifPhotoContainer);
        mAgifNoIdText = (TextView) view.findViewById(R.id.agifNoIdText);
        // The no-id label embeds this application's own label into the formatted string.
        if (mAgifNoIdText != null) {
            String appLabel = getContext().getApplicationInfo()
                    .loadLabel(getContext().getPackageManager()).toString();
            String noIdText = getResources().getString(R.string.agif_receive_no_id, appLabel);
            mAgifNoIdText.setText(noIdText);
        }
        mAgifSendContainer = view.findViewById(R.id.agifSendContainer);
        mAgifSendImage = (ImageView) view.findViewById(R.id.agifSendImage);
        mAgifSendText = (TextView) view.findViewById(R.id.agifSendText);
        // Clicks on these views and on the buttons below are routed to onClick.
        if (mAgifSendImage != null) {
            mAgifSendImage.setOnClickListener(this);
        }
        if (mAgifSendText != null) {
            mAgifSendText.setOnClickListener(this);
        }
        mCallStateIcon = (ImageView) view.findViewById(R.id.callStateIcon);
        mProfileIcon = (ImageView) view.findViewById(R.id.profileIcon);
        mCallStateLabel = (TextView) view.findViewById(R.id.callStateLabel);
        mCallStateLabel.setElegantTextHeight(false);
        mCallNumberAndLabel = view.findViewById(R.id.labelAndNumber);
        mElapsedTimeLayout = view.findViewById(R.id.elapsed_time_layout);
        mElapsedTime = (TextView) view.findViewById(R.id.elapsedTime);
        mOnholdContainer = view.findViewById(R.id.holdContainer);
        mOnholdForwardSlash = (TextView) view.findViewById(R.id.onholdForwardSlash);
        mOnholdText = (TextView) view.findViewById(R.id.onholdText);
        mPrimaryCallCardContainerMain = view.findViewById(R.id.primary_call_info_container_main);

        mPrimaryCallCardContainer = view.findViewById(R.id.primary_call_info_state);
        mPrimaryCallInfoBannerContainer = view.findViewById(R.id.primary_call_info_banner_container);
        mPrimaryCallInfoDummy = view.findViewById(R.id.primary_call_info_dummy);
        mPrimaryCallInfo = (ViewGroup) view.findViewById(R.id.primary_call_banner);
        mCallStateContainer = view.findViewById(R.id.callStateContainer);
        mCallInfoContainer = view.findViewById(R.id.callInfoContainer);
        mPhotoContainerUnderView = view.findViewById(R.id.photoContainerUnderView);
        mBelowButtonLayout = view.findViewById(R.id.below_btn_layout);
        if (mBelowButtonLayout != null) {
            mEndCallContactBtn = (Button) view.findViewById(R.id.endcall_contact_btn);
            if (mEndCallContactBtn != null) {
                mEndCallContactBtn.setOnClickListener(this);
                // A hover popup type is set through a View method obtained by reflection, with a
                // fixed type value.
                ReflectUtil.invoke(mEndCallContactBtn, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 2);
            }

            if (!InCallUIFeature.hasFeature("no_receiver_in_call")) {
                mResumeCallBtn = (Button) view.findViewById(R.id.resumecall_btn);
                if (mResumeCallBtn != null) {
                    mResumeCallBtn.setOnClickListener(this);
                    ReflectUtil.invoke(mResumeCallBtn, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 2);
                }

            }
        }
        mThirdPriorityInfoLayout = view.findViewById(R.id.thirdPriority_layout);
        mForthPriorityInfoLayout = view.findViewById(R.id.ForthPriority_layout);
        mDimPanel = view.findViewById(R.id.dimPanel);
        // Carrier matching shows the switch-SIM button only when a slot id of 0 or more exists and
        // dialing info must be shown; otherwise it is hidden.
        if (InCallPresenter.getInstance() != null
                && CarrierMatchingUtils.isEnableCarrierMatching() == true) {
            mCarrierMatchingUtils = InCallPresenter.getInstance().getCarrierMatchingUtils();
            if (mCarrierMatchingUtils != null) {
                mCarrierSwitchBtn = (SecMenuButton) view
                        .findViewById(R.id.carrier_matching_switch_sim);
                int dualSlotID = mCarrierMatchingUtils.getSlotIdCarrierMatching();
                Log.d(this, "mCarrierMatchingUtils carrierSlot " + dualSlotID);
                if (dualSlotID > -1 && mCarrierMatchingUtils.needShowDialingInfo()) {
                    if (mCarrierSwitchBtn != null) {
                        mCarrierSwitchBtn.setVisibility(View.VISIBLE);
                        mCarrierSwitchBtn.setOnClickListener(this);
                    }
                } else {
                    mCarrierSwitchBtn.setVisibility(View.GONE);
                }
            }
        }
        // Lets the recorder managers push their current recording state into the newly bound
        // views.
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager phoneVoiceRecorderMgr = InCallPresenter.getInstance()
                    .getRecorderMgr();
            if (phoneVoiceRecorderMgr != null) {
                phoneVoiceRecorderMgr.onRecorderStateChanged();
            }

            if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                if (AnswerMemoUtils.isAutoAnswered()) {
                    AnswerMemoRecorderManager ansMemoRecorderMgr = InCallPresenter.getInstance()
                            .getAnsMemoRecorderMgr();
                    if (ansMemoRecorderMgr != null) {
                        ansMemoRecorderMgr.onAMRecorderStateChanged();
                    }
                }
            }
        }

        mMultiTouchDummyStub = (ViewStub) view.findViewById(R.id.multi_touch_stub);
        mDummyPrimaryCallBannerStub = (ViewStub) view.findViewById(R.id.dummy_primary_call_banner_stub);
        // The stub is inflated right away because addAnimationElement and changeCallCardForAM use
        // the banner it produces.
        mDummyPrimaryCallBannerStub.inflate();
        mDummyPrimaryCallBanner = view.findViewById(R.id.dummy_primary_call_banner);
        mCallCardBelowWeight = view.findViewById(R.id.callCardBelowWeight);
        mCallCardBelowMarginAgifTray = view.findViewById(R.id.callcard_below_agif_tray_margin);
        mSecondLineStateLabel = view.findViewById(R.id.secondLineContainer);
        // Reserves space for the navigation bar when one exists, the screen is not in multi-window
        // (Crane excepted) and no mobile keyboard cover is attached.
        if (ScreenControlUtils.hasNavigationBar(getContext())
                && (!UiAdapter.getInstance().isInMultiWindowMode() || RcsShareUI.isCrane)
                && !InCallUtils.isMobileKeyboardCovered()) {
            view.findViewById(R.id.dummy_navigation_bar_area).setVisibility(View.VISIBLE);
        }

        // Adapters bind their own views only after the shared base views above exist.
        for (ICallCardViewAdapter adapter : mViewAdapters) {
            adapter.onViewCreated(view);
        }
        if (mCrbtView != null) {
            mCrbtView.putCallCardContainer(mPrimaryContainer);
        }

        mCallInfoContainerForCrbt = view.findViewById(R.id.crbt_caller_info_view);

        // The profile icon starts from user type 0, the same value setPrimary passes when no
        // contact entry exists.
        setProfileIcon(0L);

        // Must follow all view binding because the element keeps references to the views collected
        // here.
        addAnimationElement();

        call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        Log.d(TAG, "onViewCreated primaryCall - " + call);
        // A view created for an already disconnected call starts the activity's end animation
        // directly.
        if (call != null && call.getState() == Call.State.DISCONNECTED) {
            InCallActivity activity = (InCallActivity) getActivity();
            if (activity != null && activity.getAnimationCenter() != null) {
                activity.getAnimationCenter().animateForEnd();
            }
        }

        arrangePrimaryLayout();

        // An outgoing call whose contact data is not ready keeps the card hidden. The wait applies
        // with no entry, a query still running, or a photo URI whose photo has not loaded; the
        // reveal then comes from setPrimary when that data arrives or from the delayed message
        // after 500 ms, whichever is first.
        if (call != null
                && (call.getState() == Call.State.CONNECTING
                || call.getState() == Call.State.DIALING)) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache
                    .getInstance(getContext()).getInfo(call.getId());
            boolean needToWaitPhoto = false;
            if (entry == null) {
                needToWaitPhoto = true;
                Log.d(TAG, "onViewCreated : entry is null", true);
            } else if (!entry.queryCompleted) {
                needToWaitPhoto = true;
                Log.d(TAG, "onViewCreated : query is not completed", true);
            } else if (entry.displayPhotoUri != null && entry.photo == null) {
                needToWaitPhoto = true;
                Log.d(TAG, "onViewCreated : entry.photo is null", true);
            } else {
                Log.d(TAG, "onViewCreated : visible", true);
            }

            if (needToWaitPhoto) {
                getView().setVisibility(View.INVISIBLE);

                if (mHandler.hasMessages(ANIMATE_FOR_SHOW)) {
                    mHandler.removeMessages(ANIMATE_FOR_SHOW);
                }
                mHandler.sendEmptyMessageDelayed(ANIMATE_FOR_SHOW, ANIMATE_FOR_SHOW_DELAY);
            }
        }

        Log.d(TAG, "perf - onViewCreated : end", true);
    }

    /**
     * Hides the send-random-sticker overlay when the induce service function is on.
     */
    @Override
    public void clearAgifRandomContainer() {
        if (AgifFeature.Function.INDUCE_SERVICE) {
            Log.d(TAG, "clearAgifRandomContainer", true);
            if (mAgifSendContainer != null) {
                mAgifSendContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads and shows a sticker from a file or URI, sized to the space left in the call card. It
     * ignores a URI that differs from the displayed call's, a visible photoring on an incoming
     * call and a held call; without a forced update it also skips content already shown. The
     * previous manager is stopped before the new movie is decoded, and a failed decode hides the
     * sticker.
     */
    @Override
    public void onSelectAgifContents(Uri agifUri, File agifFile, boolean isForceUpdate) {
        Log.d(this, "onSelectAgifContents forceUpdate: " + isForceUpdate + " agifUri: " + agifUri
                + " agifFile: " + agifFile, true);
        if (mAgifPhoto == null || mAgifPhotoContainer == null || getView() == null) {
            return;
        }
        boolean isDummyUri = AgifConstant.AGIF_DUMMY_URI.equals(agifUri);
        // A non-null file takes precedence over the URI when decoding.
        boolean isFile = (agifFile == null) ? false : true;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (null != call && null != call.getAgifUri() && null != agifUri
                && !call.getAgifUri().toString().equals(agifUri.toString())) {
            Log.d(this, "onSelectAgifContents agifUri and call.getAgifUri are different");
            return;
        }

        if (null != call && call.getState() == Call.State.INCOMING && null != mMcidView
                && true == mMcidView.isPhotoringShowing()) {
            Log.d(this, "onSelectAgifContents mcid is showing");
            return;
        }

        if (null != call && call.getState() == Call.State.ONHOLD) {
            return;
        }

        // Duplicate detection compares the URI when the manager holds no file, and the file when
        // it holds one.
        if (mAgifMgr != null) {
            if (!isForceUpdate) {
                if (null != mAgifMgr.getUri() && mAgifMgr.getUri().equals(agifUri)
                        && mAgifMgr.getFile() == null) {
                    Log.d(this, "onSelectAgifContents - same uri is already exist ");
                    return;
                }
                if (null != mAgifMgr.getFile() && mAgifMgr.getFile().equals(agifFile)) {
                    Log.d(this, "onSelectAgifContents - same file is already exist ");
                    return;
                }
            }

            clearAgifImageManager();

            mAgifPhoto.setVisibility(View.GONE);
            mAgifPhotoContainer.setVisibility(View.GONE);
        }

        if (isFile) {
            movie = GifDrawable.getMovie(getView().getContext(), agifFile);
        } else {
            movie = GifDrawable.getMovie(getView().getContext(), agifUri);
        }

        if (null == movie) {
            Log.d(this, "movie is null so updateAgifContainer(false)");
            clearAgifImageManager();
            mAgifPhoto.setVisibility(View.GONE);
            mAgifPhotoContainer.setVisibility(View.GONE);
            updateAgifContainer(false);
        } else {
            mAgifMgr = new AgifImageManager(mAgifPhoto, mAgifPhotoContainer, getView().getContext(),
                    agifUri, agifFile);

            // The banner's layout weight is treated as a percentage of display height. Example:
            // weight 55 on a 2000 px display gives 0.01 * 55 * 2000 = 1100 px of caller info
            // height.
            LinearLayout.LayoutParams callctCardBannerLayoutParam =
                    (LinearLayout.LayoutParams) mPrimaryCallInfoBannerContainer.getLayoutParams();
            float displayHeight = (float) mDisplayHeight;
            double callerInfoMaxHeight = 0.01 * (callctCardBannerLayoutParam.weight * displayHeight);
            int agifIndicatorAreaHeight = (int) (getResources()
                    .getDimension(R.dimen.indicator_area_height));

            // A measure spec of 0 is UNSPECIFIED with size 0, so this yields the container's
            // natural height even before layout.
            mCallStateContainer.measure(0, 0);

            int agifStateHeight = mCallStateContainer.getMeasuredHeight();
            int agifCallInfoTopMargin = (int) (getResources()
                    .getDimension(R.dimen.sec_call_state_layout_margin_top));
            // The sticker may be at most half the display width tall.
            int agifLMaxImageHeight = (int) (mDisplayWidth * 0.5);

            int agifPhotoMargin = (int) (getResources()
                    .getDimension(R.dimen.sec_primary_call_agif_photo_margin_bottom));

            int agifButtonAreaHeight = (int) (getResources()
                    .getDimension(R.dimen.agif_button_anim_bg_size) / 2f);
            int agifSecondStateHight = 0;
            if (mSecondLineStateLabel != null && mSecondLineStateLabel.getVisibility() == View.VISIBLE) {
                agifSecondStateHight = mSecondLineStateLabel.getMeasuredHeight();
            }
            handleTopMarginForAgifPhotoContainerMain(agifSecondStateHight);
            // Image space is what remains after the fixed parts. Continuing the example with top
            // margin 40, indicator 60, state 80, no second line, photo margin 20 counted twice and
            // half-button 50: 1100 - 270 = 830 px; on a 1080 px wide display the cap is 540, so
            // 830 exceeds it and the manager's own size is used.
            double imageAreaHeight = callerInfoMaxHeight
                    - (agifCallInfoTopMargin + agifIndicatorAreaHeight + agifStateHeight
                            + agifSecondStateHight + agifPhotoMargin * 2 + agifButtonAreaHeight);

            Log.d(this, "Agif calc size" + " callerInfoHeight : " + callerInfoMaxHeight
                    + " indicator : " + agifIndicatorAreaHeight + " stateHeight : " + agifStateHeight
                    + " secondstateHight : " + agifSecondStateHight + " minMargin :"
                    + agifPhotoMargin + " agifButtonHeight :"
                    + agifButtonAreaHeight + " remainArea : "
                    + imageAreaHeight, true);

            if (imageAreaHeight <= agifLMaxImageHeight) {
                mAgifMgr.setImagePath(movie, (int) imageAreaHeight);
            } else {
                mAgifMgr.setImagePath(movie);
            }
            GifUtil.setOutline(mAgifPhoto, 2);
            mAgifMgr.setAGifBackground(getView().getContext(), mAgifPhotoContainer);
            mAgifMgr.startAgifAnimate();

            // The no-id label is scaled by the sticker's actual height against the cap; with label
            // height 60, sticker height 400 and cap 540 the integer result is 60 * 400 / 540 = 44.
            // The zero check guards that division.
            if (mAgifNoIdText != null && agifLMaxImageHeight != 0) {

                int lableHeight = (int) (getResources()
                        .getDimension(R.dimen.agif_no_id_text_height));
                int lableHeightResized = lableHeight
                        * mAgifMgr.getHeight() / agifLMaxImageHeight;

                mAgifNoIdText.getLayoutParams().width = mAgifMgr.getWidth();
                mAgifNoIdText.getLayoutParams().height = lableHeightResized;

                // The label is shown only for the dummy URI loaded without a file.
                mAgifNoIdText.setVisibility((!isFile && isDummyUri) ? View.VISIBLE : View.GONE);
            }
            updateAgifContainer(true);

            // While the Suguden answer guide is still due to be shown, its margin is recomputed
            // around the sticker.
            if (InCallUtils.isExistsSuguden()
                    && InCallUtils.getSugudenAnswerSetting(getView().getContext()) == true
                    && Settings.Global.getInt(InCallApp.getInstance().getContentResolver(),
                            "SugudenGuideShowNeverAgain", 0) == 0) {
                mSugudenView.updateSugudenGuideViewMargin(this);
            }

        }
    }

    /**
     * Only the sticker tray spacer depends on the sticker fragment's state here.
     */
    @Override
    public void updateAgifFragmentStateChange() {
        updateBelowMarginAgifTray();
    }

    /**
     * Shows the send-random-sticker overlay on top of a visible sticker, giving it the sticker's
     * current width and height when a manager exists.
     */
    @Override
    public void updateAgifRandomContainer() {
        if (AgifFeature.Function.INDUCE_SERVICE) {
            boolean isDisplayingAgif = isDisplayingAgif();
            Log.d(TAG, "updateAgifRandomContainer: displayingAgif-" + isDisplayingAgif, true);
            if (isDisplayingAgif && mAgifSendContainer != null) {
                mAgifSendContainer.setVisibility(View.VISIBLE);

                if (mAgifMgr != null) {
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mAgifSendContainer
                            .getLayoutParams();
                    param.height = mAgifMgr.getHeight();
                    param.width = mAgifMgr.getWidth();

                    Log.d(TAG,
                            "updateAgifRandomContainer: height-" + param.height + " width-" + param.width,
                            true);

                    mAgifSendContainer.setLayoutParams(param);
                }

                mAgifSendContainer.bringToFront();
            }
        }
    }

    /**
     * A true argument shows the sticker in place of the contact photo when the conditions below
     * hold; false, or a failed condition, hides it and restores the photo and priority rows. A
     * false call while no sticker is displayed returns at once. Both paths end by recomputing
     * weights, the banner height and the tray spacer, because isDisplayingAgif feeds those
     * results.
     */
    @Override
    public void updateAgifContainer(boolean needToGone) {
        Log.d(this, "updateAgifContainer" + " needToGone : " + needToGone, true);
        if (mAgifName == null || mAgifPhoto == null || mAgifPhotoContainer == null
                || mPhotoContainerUnderView == null || mPhotoContainer == null
                || (needToGone == false && isDisplayingAgif() == false)) {
            return;
        }

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (null != call) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(
                    getView().getContext()).getInfo(call.getId());

            if (entry == null) {
                return;
            }

            // The sticker needs a URI on the call and is suppressed in multi-window, desktop mode,
            // with a mobile keyboard cover, in emergency mode or with call stickers turned off.
            if (needToGone && null != call.getAgifUri()
                    && !UiAdapter.getInstance().isInMultiWindowMode()
                    && !DesktopModeManager.isDesktopMode()
                    && !InCallUtils.isMobileKeyboardCovered()
                    && !PhoneModeUtils.isEmergencyMode()
                    && InCallUISystemDB.isShowCallStickersEnabled()) {

                // The sticker name is hidden only for a plain incoming call
                boolean hideAgifName = call.getState() == Call.State.INCOMING
                        && InCallPresenter.getInstance().isFromPopupForAnswer() == false
                        && (InCallUIFeature.hasFeature("automatic_answering_machine") == false
                                || AnswerMemoUtils.isAutoAnswered() == false);
                mAgifName.setVisibility(hideAgifName ? View.GONE : View.VISIBLE);

                mAgifPhoto.setVisibility(View.VISIBLE);
                // Stacking order: sticker first, then the no-id label and the send overlay above
                // it when they are visible.
                mAgifPhoto.bringToFront();
                if (mAgifNoIdText != null && mAgifNoIdText.getVisibility() == View.VISIBLE) {
                    mAgifNoIdText.bringToFront();
                }
                if (mAgifSendContainer != null && mAgifSendContainer.getVisibility() == View.VISIBLE) {
                    mAgifSendContainer.bringToFront();
                }
                // The entrance animation runs only on the transition to visible, not on every
                // refresh.
                if (mAgifPhotoContainer.getVisibility() != View.VISIBLE) {
                    mAgifPhotoContainer.setVisibility(View.VISIBLE);
                    if (mCrbtView != null) {
                        mCrbtView.setViewVisibility(false);
                    }
                    animateScaleForCallerInfo(mAgifPhotoContainer);
                }
                mPhotoContainer.setVisibility(View.GONE);
                mPhotoContainerUnderView.setVisibility(hideAgifName ? View.VISIBLE : View.GONE);

                arrangePrimaryLayout();
                setCallCardPriority();
            } else {

                // The hide path acts only if the sticker container is visible, so repeated hides
                // change nothing.
                if (mAgifPhotoContainer.getVisibility() == View.VISIBLE) {
                    mAgifName.setVisibility(View.GONE);
                    mAgifPhoto.setVisibility(View.GONE);
                    mAgifPhotoContainer.setVisibility(View.GONE);
                    mPhotoContainerUnderView.setVisibility(View.VISIBLE);
                    if (mCrbtView != null) {
                        mCrbtView.setViewVisibility(true);
                    }
                    // Priority rows hidden for lack of space are brought back before
                    // setCallCardPriority measures again; a held call keeps its current rows.
                    if (call.getState() != Call.State.ONHOLD) {

                        if (mThirdPriorityInfoLayout != null
                                && mThirdPriorityInfoLayout.getVisibility() == View.GONE) {
                            mThirdPriorityInfoLayout.setVisibility(View.VISIBLE);
                        }

                        if (mForthPriorityInfoLayout != null
                                && mForthPriorityInfoLayout.getVisibility() == View.GONE) {
                            mForthPriorityInfoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    if (entry.gifPhoto != null) {
                        setPrimaryGifImage(entry.gifPhoto);
                    } else {
                        setPrimaryImage(call, entry, entry.photo, entry.isPersonalPhotoAvailable);
                    }
                    if ((InCallUIFeature.hasFeature("support_smart_call") || InCallUIFeature
                            .hasFeature("support_spam_call")) && null != mSmartCallView) {
                        mSmartCallView.setPrimary(entry);
                    }
                    setCallCardPriority();

                    // Only a call with false informs the sticker UI of the state change.
                    if (needToGone == false) {
                        if (UiAdapter.getInstance().getAgifUi() != null) {
                            UiAdapter.getInstance().getAgifUi().onAgifViewStateChanged(needToGone);
                        }
                    }
                }

            }
            arrangeCallCardBelowWeight();
            arrangePrimaryCallInfoHeight(call.getState());
            updateBelowMarginAgifTray();
        }

    }

    @Override
    public void updateEri() {
        if (mCallerInfoView != null) {
            mCallerInfoView.updateEri();
        }
    }

    @Override
    public void updateCallerInfoOrgView(String company) {
        if (mCallerInfoView != null) {
            mCallerInfoView.updateCallerInfoOrgView(this, company);
        }
    }

    @Override
    public void updateJanskyInfo() {
        if (mJanskyView != null) {
            mJanskyView.updateJanskyInfo();
        }
    }

    @Override
    public void updateVolteView(int cause) {
        if (mVolteView != null) {
            mVolteView.setCallState(cause);
        }
    }

    @Override
    public void updateCrbtView(int mState) {
        if (mCrbtView != null) {
            mCrbtView.setCallState(mState);
        }
    }

    @Override
    public void updateCallButtons() {
    }

    @Override
    public void updatePhotoringState(PhotoringUtil.PhotoringMTState state, int value) {
        if (null != mMcidView) {
            mMcidView.updatePhotoringState(this, state, value);
        }
    }

    /**
     * Spam info needs the cached contact entry; without one nothing is updated.
     */
    @Override
    public void updateSpamCallInfo(Call call) {
        if (mSmartCallView != null && call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache
                    .getInstance(getContext()).getInfo(call.getId());

            if (entry != null) {
                mSmartCallView.updateSpamCallInfo(this, call, entry);
            }
        }
    }

    /**
     * Refreshes smart call info through the adapter, passing the popup flag on, and for an
     * incoming or waiting call also refreshes the caller info card's smart call content.
     */
    @Override
    public void updateSmartCallInfo(Call call, boolean isFromSelfServicePopup) {
        if (mSmartCallView != null) {
            mSmartCallView.updateSmartCallInfo(this, call, isFromSelfServicePopup);
        }

        if (call != null && mCallerInfoCardView != null) {
            if (call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING) {
                mCallerInfoCardView.setSmartCallContent();
            }
        }
    }

    /**
     * Same as the overload above without the popup flag.
     */
    @Override
    public void updateSmartCallInfo(Call call) {
        if (mSmartCallView != null) {
            mSmartCallView.updateSmartCallInfo(this, call);
        }

        if (call != null && mCallerInfoCardView != null) {
            if (call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING) {
                mCallerInfoCardView.setSmartCallContent();
            }
        }
    }

    @Override
    public void updateVideoSessionEvent(int event, Call call) {
        if (mCrbtView != null) {
            mCrbtView.updateVideoSessionEvent(event, call);
        }
    }

    @Override
    public void updateCrbtLayout() {
        if (mCrbtView != null) {
            mCrbtView.setCrbtStubViewLayout();
        }
    }

    /**
     * INVISIBLE marks a sticker hidden only because the dialpad is open, distinct from GONE for a
     * sticker that is off. Opening the dialpad turns VISIBLE into INVISIBLE and closing it turns
     * INVISIBLE back into VISIBLE, so a sticker hidden for other reasons stays hidden.
     */
    @Override
    public void updateAgifImage() {
        if (mAgifPhotoContainer == null || getActivity() == null) {
            return;
        }

        if (((InCallActivity) getActivity()).isDialpadVisible()) {
            if (mAgifPhotoContainer.getVisibility() == View.VISIBLE) {
                mAgifPhotoContainer.setVisibility(View.INVISIBLE);
            }
        } else if (mAgifPhotoContainer.getVisibility() == View.INVISIBLE) {
            mAgifPhotoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A visible sticker name alone also counts, so the sticker is treated as displayed while its
     * name shows even if the container is hidden.
     */
    @Override
    public boolean isDisplayingAgif() {
        boolean isAgif = false;

        if ((mAgifPhotoContainer != null && mAgifPhotoContainer.getVisibility() == View.VISIBLE)
                || (mAgifName != null && mAgifName.getVisibility() == View.VISIBLE)) {
            isAgif = true;
        }
        return isAgif;
    }

    @Override
    public void setupInCallMenuAfterRTT(boolean forDown) {
        super.setupInCallMenuAfterRTT(forDown);
    }

    @Override
    public void updatePeerDimension(int width, int height) {
        if (mCrbtView != null) {
            mCrbtView.onPeerDimensionChanged(width, height);
        }
    }

    /**
     * Builds the spoken text for the card from the state label, the name holder and the number
     * holder, in that order. Events are dropped while an answer is processing and for a video call
     * that is no longer alive. For a window state change with an empty state label on a dialing or
     * connecting call, a dialing string is filled in first.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Log.i(TAG, "dispatchPopulateAccessibilityEvent", true);
        if (mIsAnswerProcessing == true) {
            Log.i(TAG, "dispatchPopulateAccessibilityEvent ignore event during answer action", true);
            return false;
        }
        Call call = getPresenter().getPrimaryCall();
        if (call != null && call.hasVideoState() && !CallList.getInstance().isAlive(call)) {
            Log.i(TAG, "dispatchPopulateAccessibilityEvent ignore event in disconncting videocall", true);
            return false;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (mCallStateLabel != null && TextUtils.isEmpty(mCallStateLabel.getText().toString())) {
                // The alias is the same view, so the dialing text written here also appears on
                // screen.
                TextView stateLabel = mCallStateLabel;
                Call dialcall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (dialcall != null
                        && (dialcall.getState() == Call.State.CONNECTING
                                || dialcall.getState() == Call.State.DIALING)) {
                    if (VoWifiStateTracker.getInstance().isVoWiFiRegistered()) {
                        stateLabel.setText(getView().getContext().getString(
                                R.string.card_title_wifi_dialing));
                    } else {
                        stateLabel.setText(InCallUtils.getCallCardDialingString());
                    }
                }
                dispatchPopulateAccessibilityEvent(event, stateLabel);
            } else {
                dispatchPopulateAccessibilityEvent(event, mCallStateLabel);
            }
            dispatchPopulateAccessibilityEvent(event, mPrimaryNameForTalkBack);
            dispatchPopulateAccessibilityEvent(event, mPhoneNumberForTalkBack);
            // Returning true tells the framework the event's text has been populated.
            return true;
        } else {
            dispatchPopulateAccessibilityEvent(event, mCallStateLabel);
            dispatchPopulateAccessibilityEvent(event, mPrimaryNameForTalkBack);
            dispatchPopulateAccessibilityEvent(event, mPhoneNumberForTalkBack);
            return true;
        }
    }

    /**
     * Adds one view's text to the event. If the view added nothing, a null entry is appended so
     * each of the three views keeps its own slot; with an empty name the list still ends with
     * three entries, null in the middle.
     */
    private void dispatchPopulateAccessibilityEvent(AccessibilityEvent event, View view) {
        if (view == null) {
            return;
        }

        final List<CharSequence> eventText = event.getText();
        int size = eventText.size();
        view.onInitializeAccessibilityEvent(event);
        view.dispatchPopulateAccessibilityEvent(event);
        if (eventText.size() == size) {
            event.getText().add(null);
        }
    }

    /**
     * A single-screen folder device uses its own menu resource.
     */
    @Override
    public int getMenuRes() {
        return InCallUIFeature.hasFeature("support_folder_single_lcd")
                ? R.menu.in_call_voice_menu_for_smart_folder
                : R.menu.in_call_voice_menu;
    }

    /**
     * The menu is created on first request and reused after that.
     */
    @Override
    public InCallMenu getInCallMenu() {
        if (mInCallMenu == null) {
            mInCallMenu = new InCallMenu(getView().getContext());
        }
        return mInCallMenu;
    }

    @Override
    public CallCardCallerInfoView getCallerInfoView() {
        return mCallerInfoView;
    }

    /**
     * Returns the photo's centre in window coordinates when the photo is visible, else the base
     * class pivot. Example: a photo at (100, 400) measuring 300 by 300 gives (250, 550).
     */
    @Override
    public int[] getPivot() {
        int[] pivot;
        if (mPhoto != null && mPhoto.getVisibility() == View.VISIBLE) {
            pivot = new int[2];
            mPhoto.getLocationInWindow(pivot);
            pivot[0] += mPhoto.getMeasuredWidth() / 2;
            pivot[1] += mPhoto.getMeasuredHeight() / 2;
            Log.v(TAG, "getPivot: " + pivot[0] + ", " + pivot[1], true);
        } else {
            pivot = super.getPivot();
        }
        return pivot;
    }

    /**
     * A closed cover forces INVISIBLE even when visibility is requested, keeping the card's space
     * but hiding it.
     */
    @Override
    public void setVisible(boolean on) {
        if (getView() == null) {
            Log.d(TAG, "getView is null");
            return;
        }

        if (on && !AccessoryEventHandler.getInstance().isCoverClosed()) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showMenu(boolean on) {
        super.showMenu(on);

        if (mVolteView != null) {
            mVolteView.showMenu(this, on);
        }
    }

    @Override
    public void showModifyStateInfoBanner(boolean show, String message, int type) {
        if (mVolteView != null) {
            mVolteView.showModifyStateInfoBanner(show, message, type);
        }
    }

    @Override
    public boolean isShowVZWInfoBanner() {
        return mVolteView != null ? mVolteView.isShowVZWInfoBanner() : false;
    }

    /**
     * Handles the card's own buttons and defers other ids to the base class. With no call to
     * display each click, including those meant for the base class, is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d(TAG, "onClick(View " + view + ", id " + id + ")...");
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null) {
            switch (id) {
                case R.id.switchToVideoButton:
                case R.id.videoCallMenuText:
                    // Logs the switch action under fixed logging keys before requesting the
                    // upgrade.
                    AppLogging.insertLog(getView().getContext(),
                            "com.android.incallui",
                            "VOCB",
                            "VOCS");
                    TelecomAdapter.getInstance().setTouchHistory(call, 1);
                    Log.d(TAG, "onClick switch video Button was clicked");
                    switchToVideoCallClicked();

                    // An active recording is stopped when switching to video.
                    if (InCallUIFeature.hasFeature("voice_call_recording")) {
                        InCallPresenter.getInstance().stopRecord();
                    }
                    break;

                case R.id.endcall_contact_btn:
                    // The button's current text decides the action; showEndCallContactBtn set it
                    // to view or add contact. A disabled Contacts app gives a toast instead.
                    if (TextUtils.equals(mEndCallContactBtn.getText().toString(), getResources()
                            .getString(R.string.secOnscreenViewContactText)) == true) {
                        CommonAppLogging.endCall_viewContact(call);
                        if (!PackageHelpers.isContactsApplicationEnabled()) {
                            Toast.makeText(InCallApp.getInstance(), R.string.application_not_found,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            PackageHelpers.viewContactClicked();
                        }
                    } else {
                        CommonAppLogging.endCall_addToContact(call);
                        if (!PackageHelpers.isContactsApplicationEnabled()) {
                            Toast.makeText(InCallApp.getInstance(), R.string.application_not_found,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            PackageHelpers.addToContactClicked();
                        }
                    }
                    break;
                case R.id.resumecall_btn:
                    VoiceCallAppLogging.fullScreen_resumeCall(call);
                    // Resume unholds only a call that is still on hold.
                    if (call.getState() == Call.State.ONHOLD) {
                        TelecomAdapter.getInstance().unholdCall(call.getId());
                    }
                    break;
                case R.id.carrier_matching_switch_sim:
                    Log.d(this, "onClick carrier_matching_switch_sim");
                    // Switching SIM disconnects the outgoing attempt, resets the label to the
                    // dialing text and hides the button.
                    if (mCallStateLabel != null && mCarrierMatchingUtils != null) {
                        mCarrierMatchingUtils.disconnectOutGoingCall();
                        mCallStateLabel.setText(InCallUtils.getCallCardDialingString());
                        mCarrierSwitchBtn.setVisibility(View.GONE);
                    }
                    break;
                case R.id.agifSendImage:
                case R.id.agifSendText:
                    Log.i(TAG, "onClick: send random sticker", true);
                    // The overlay is hidden before a random sticker is sent for the call's current
                    // sticker URI.
                    if (mAgifSendContainer != null) {
                        clearAgifRandomContainer();
                        Uri agifUri = call.getAgifUri();
                        AgifInduceServiceManager.getInstance().sendRandomSticker(agifUri);
                    }
                    break;
                default:
                    Log.i(TAG, "onClick: call super onClick", true);
                    super.onClick(view);
            }
        }
    }

    /**
     * Shows the answering-memo status view as recording or playing. Recording also starts memo
     * record handling, keyed on whether the displayed call is active, and updates the
     * keep-screen-on flag. The caller info card is hidden, and the stub is inflated on first use
     * and only made visible on later calls.
     */
    @Override
    public void setAMView(boolean recording) {
        Log.i(TAG, "setAMView isRecording " + recording);
        if (getView() == null) {
            Log.d(TAG, "setAMView view is null");
            return;
        }

        if (recording) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            manageAnswerMemoRecord(call.getState() == Call.State.ACTIVE ? true : false);
        }

        Context context = getView().getContext();
        if (mCallerInfoCardView != null) {
            mCallerInfoCardView.setVisibility(View.GONE);
        }

        if (mAMStub == null) {
            mAMStub = (ViewStub) getView().findViewById(R.id.amStatusView);
            if (mAMStub != null) {
                mAMStub.inflate();
            }
        } else {
            mAMStub.setVisibility(View.VISIBLE);
        }

        ImageView image = (ImageView) getView().findViewById(R.id.amStatusImageView);
        TextView text = (TextView) getView().findViewById(R.id.amStatusText);

        // The status image is left unchanged in multi-window mode.
        if (image != null && !UiAdapter.getInstance().isInMultiWindowMode()) {
            if (recording) {
                image.setImageResource(R.drawable.answering_memo_rec);
            } else {
                image.setImageResource(R.drawable.answering_memo_play);
            }
        }

        if (text != null) {
            if (recording) {
                text.setText(context.getString(R.string.answering_memo_Recording_text));
                if (getActivity() != null) {
                    ((InCallActivity) getActivity()).updateKeepScreenOnFlag();
                }
            } else {
                text.setText(context.getString(R.string.answering_memo_Playing_text));
            }
        }
    }

    /**
     * Collects the card's text views, containers, icons and buttons into a VoiceCallCardElement
     * and adds it to the activity's animation center. Its listener tracks the answer animation:
     * when index ANI_HOLD starts, mIsAnswerProcessing is set and several adapters are notified;
     * when it reverts, the flag is cleared and the photo and caller info card are restored.
     */
    private void addAnimationElement() {
        VoiceCallCardElement element = new VoiceCallCardElement();

        // Only non-null text views are added, so the element gets whichever of them the layout
        // provides.
        ArrayList<TextView> textList = new ArrayList<TextView>();

        if (mCallStateLabel != null) {
            textList.add(mCallStateLabel);
        }
        if (mElapsedTime != null) {
            textList.add(mElapsedTime);
        }
        if (mPrimaryName != null) {
            textList.add(mPrimaryName);
        }
        if (mPhoneNumber != null) {
            textList.add(mPhoneNumber);
        }
        if (mNumberLabel != null) {
            textList.add(mNumberLabel);
        }
        if (mRTTCallText != null) {
            textList.add(mRTTCallText);
        }
        element.putTextView(textList);
        element.putCardViews(mPrimaryCallInfo, mCallCardBelowWeight, mDummyPrimaryCallBanner);
        element.putContainer(mCallInfoContainer);
        element.putCrbtContainer(mCallInfoContainerForCrbt);
        element.putRttIcon(mRttCallIcon);
        element.putRecordInfo(mRecordText, mRecordTime);
        element.putProfileIcon(mProfileIcon);
        element.putBelowButton(mBelowButtonLayout, mEndCallContactBtn, mResumeCallBtn);
        element.putListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(int index) {
                if (ANI_HOLD == index) {
                    mIsAnswerProcessing = true;
                    mCallerInfoView.updateEri();
                    mMcidView.onAnswerAnimationStart();
                    mSugudenView.onAnswerAnimationStart();
                    mVolteView.onAnswerAnimationStart();
                }
            }

            @Override
            public void onRevert(int index) {
                if (ANI_HOLD == index) {
                    mIsAnswerProcessing = false;
                    revertForAnswer();
                }
            }

        });
        InCallActivity activity = (InCallActivity) getActivity();
        if (activity != null && activity.getAnimationCenter() != null) {
            activity.getAnimationCenter().add(element);
        }
    }

    /**
     * Shows the resume button for ANI_HOLD and hides the below area for ANI_ACTIVE. Nothing
     * changes when the displayed call fails its can(1) check or the device has no receiver.
     */
    private void animateForHoldCall(int animation) {
        final CallList calls = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(calls, null, true);
        if (call != null && !call.can(1)) {
            return;
        }
        if (InCallUIFeature.hasFeature("no_receiver_in_call")) {
            return;
        }
        if (animation == ANI_HOLD) {
            Log.d(TAG, "animateForHoldCall ANI_HOLD", true);
            mBelowButtonLayout.setVisibility(View.VISIBLE);
            if (mResumeCallBtn != null) {
                mResumeCallBtn.setVisibility(View.VISIBLE);
                mResumeCallBtn.setEnabled(true);
            }
        } else if (animation == ANI_ACTIVE) {
            Log.d(TAG, "animateForHoldCall ANI_ACTIVE", true);
            mBelowButtonLayout.setVisibility(View.GONE);
            if (mResumeCallBtn != null) {
                mResumeCallBtn.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Tints a visible photo with the hold colour while held. On a move from hold to active, the
     * tint fades from the hold colour to 0, a fully transparent colour, over the enable-alpha
     * duration; otherwise the tint is removed, except for emergency calls.
     */
    private void animateForHoldPhoto(boolean showHoldColor, Call call, int callstate) {
        if (mPhotoContainer.getVisibility() == View.VISIBLE && mPhoto != null) {
            if (showHoldColor) {
                mPhoto.setColorFilter(getResources().getColor(R.color.incall_call_onhold_photo_bg));
            } else {
                // This relies on mOldCallState still holding the previous state, which
                // setCallState keeps by writing it last.
                if (callstate == Call.State.ACTIVE && mOldCallState == Call.State.ONHOLD) {
                    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources()
                            .getColor(R.color.incall_call_onhold_photo_bg), 0);
                    animator.setDuration(getResources().getInteger(R.integer.enable_alpha_duration));
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (mPhoto != null) {
                                mPhoto.setColorFilter((Integer) animator.getAnimatedValue());
                            }
                        }
                    });
                    animator.start();
                    return;
                }
                if (!CallTypeUtils.checkEmergencyCall(call)) {
                    mPhoto.setColorFilter(null);
                }
            }
        }
    }

    /**
     * Starts the sticker entrance unless one is still running; a null view is ignored.
     */
    private void animateScaleForCallerInfo(View callerInfoView) {
        if (callerInfoView == null) {
            return;
        }
        if (mAgifPhotoAnimatorSet != null && mAgifPhotoAnimatorSet.isRunning()) {
            Log.i(this, "animateScaleForCallerInfo: already running");
            return;
        }

        createAgifPhotoAnimatorSet(callerInfoView);
        Log.i(this, "animateScaleForCallerInfo... ");
        mAgifPhotoAnimatorSet.start();
    }

    /**
     * Reveals a hidden card by fading its alpha from 0 to 1. A queued ANIMATE_FOR_SHOW message is
     * removed first, so a reveal triggered by setPrimary cancels the delayed fallback; a card
     * already visible is left as it is.
     */
    @Override
    public void animateForShow() {
        if (mFadeInAnimator != null && mFadeInAnimator.isRunning()) {
            Log.d(TAG, "animateForShow: running", true);
            return;
        }

        if (mHandler.hasMessages(ANIMATE_FOR_SHOW)) {
            mHandler.removeMessages(ANIMATE_FOR_SHOW);
        }

        if (getView() != null && getView().getVisibility() != View.VISIBLE) {
            Log.d(TAG, "animateForShow", true);
            getView().setVisibility(View.VISIBLE);
            getView().setAlpha(0f);

            mFadeInAnimator = ObjectAnimator.ofFloat(getView(), View.ALPHA, new float[] {
                1.0f
            });
            mFadeInAnimator
                    .setDuration(getResources().getInteger(R.integer.call_card_fade_in_duration));
            mFadeInAnimator.start();
        } else {
            Log.d(TAG, "animateForShow: skip", true);
        }
    }

    /**
     * Routes an animation code to its button handling. During a bike mode call any code becomes
     * ANI_MINIMUM_DEX, which hides both below buttons; codes with no case, such as ANI_NONE, fall
     * back to updateBelowButton.
     */
    private void arrangeBelowButtonLayout(int type) {
        if (BikeModeUtils.isBikeCall()) {
            type = ANI_MINIMUM_DEX;
        }

        Log.i(TAG, "arrangeBelowButtonLayout: " + type);

        switch (type) {
            case ANI_HOLD:
            case ANI_ACTIVE:
                animateForHoldCall(type);
                break;
            case ANI_END:
                showEndCallContactBtn();
                break;

            case ANI_MINIMUM_DEX:
                if (mResumeCallBtn != null) {
                    mResumeCallBtn.setVisibility(View.GONE);
                }
                if (mEndCallContactBtn != null) {
                    mEndCallContactBtn.setVisibility(View.GONE);
                }
                break;

            default:
                updateBelowButton();
                break;
        }
    }

    private void arrangeCallCardBelowWeight() {
        arrangeCallCardBelowWeight(getResources().getConfiguration());
    }

    /**
     * Sets the weight of the spacer under the card, then the banner and dummy weights, from the
     * displayed call's state, multi-window mode and orientation. Example: an incoming call not
     * answered from a popup gives spacer weight 1, a disconnected call 2, any other state 2; a
     * disconnected call in multi-window then takes the expanded pair of weight resources.
     */
    private void arrangeCallCardBelowWeight(Configuration newConfig) {
        if (newConfig == null) {
            return;
        }

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }
        int state = call.getState();

        int cardBelowWeight = DURING_CALL_BOTTOM_WEIGHT;
        // An auto-answered memo call is laid out as incoming.
        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            if (AnswerMemoUtils.isAutoAnswered() == true) {
                state = Call.State.INCOMING;
            }
        }

        if ((state == Call.State.INCOMING || state == Call.State.CALL_WAITING || BikeModeUtils.isBikeCall())
                && !InCallPresenter.getInstance().isFromPopupForAnswer()) {
            cardBelowWeight = INCOMING_CALL_BOTTOM_WEIGHT;
        } else if (state == Call.State.DISCONNECTED) {
            cardBelowWeight = END_CALL_BOTTOM_WEIGHT;
        } else {
            cardBelowWeight = DURING_CALL_BOTTOM_WEIGHT;
        }

        Log.i(TAG, "arrangeCallCardBelowWeight state: " + state + " cardBelowWeight: "
                + cardBelowWeight, true);
        setCallCardBelowWeight(cardBelowWeight);

        // These defaults of 1 are replaced in each branch below.
        int primaryCardWeight = 1;
        int buttonWeight = 1;

        if (true == UiAdapter.getInstance().isShowMultiWindowMode()) {
            if (state == Call.State.DISCONNECTED) {
                primaryCardWeight = getResources().getInteger(
                        R.integer.call_card_area_height_weight_expand);
                buttonWeight = getResources()
                        .getInteger(R.integer.call_button_area_height_weight_expand);
            } else {
                primaryCardWeight = getResources().getInteger(
                        R.integer.call_card_area_height_weight_half);
                buttonWeight = getResources().getInteger(
                        R.integer.call_button_area_height_weight_half);
            }
        } else if (false == UiAdapter.getInstance().isShowMultiWindowMode()
                && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            primaryCardWeight = getResources().getInteger(R.integer.call_card_area_height_weight_land);
            buttonWeight = getResources().getInteger(R.integer.call_button_area_height_weight_land);
        } else {
            primaryCardWeight = getResources().getInteger(R.integer.call_card_area_height_weight);
            buttonWeight = getResources().getInteger(R.integer.call_button_area_height_weight);
        }

        // Both views must exist; the banner then gets the card weight and the dummy the button
        // weight.
        if (mPrimaryCallInfoBannerContainer != null && mPrimaryCallInfoDummy != null) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mPrimaryCallInfoBannerContainer
                    .getLayoutParams();
            param.weight = primaryCardWeight;
            mPrimaryCallInfoBannerContainer.setLayoutParams(param);

            param = (LinearLayout.LayoutParams) mPrimaryCallInfoDummy.getLayoutParams();
            param.weight = buttonWeight;
            mPrimaryCallInfoDummy.setLayoutParams(param);
        }
    }

    /**
     * The new weight takes effect through setLayoutParams, which requests a new layout.
     */
    private void setCallCardBelowWeight(int weight) {
        Log.d(TAG, "setCallCardBelowWeight weight : " + weight);

        if (mCallCardBelowWeight != null) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mCallCardBelowWeight
                    .getLayoutParams();

            param.weight = weight;
            mCallCardBelowWeight.setLayoutParams(param);
        }
    }

    /**
     * Sets the primary info banner height for the given state. It skips when detached, when idle
     * after a rejected or missed incoming call, while disconnecting and with the cover closed. A
     * displayed sticker gets 55% of display height; an incoming call not answered from a popup
     * gets getIncomingCallerInfoHeight, or half the display in non-Crane multi-window; other
     * states keep -1, which is LayoutParams.MATCH_PARENT.
     */
    private void arrangePrimaryCallInfoHeight(int state) {
        if (getActivity() == null) {
            Log.d(TAG, "arrangePrimaryCallInfoHeight - activity is null");
            return;
        }

        if (isAdded() == false) {
            Log.d(TAG, "arrangePrimaryCallInfoHeight - fragment is detached from activity, return",
                    true);
            return;
        }

        if (CallList.getInstance().isOffhook() == false
                && (CallList.getInstance().isIncomingRejectedCall() || CallList.getInstance()
                        .isIncomingMissedCall())) {
            Log.d(TAG, "arrangePrimaryCallInfoHeight - On IDLE, keep the previous bg color");
            return;
        }

        if (state == Call.State.DISCONNECTING) {
            Log.d(TAG, "arrangePrimaryCallInfoHeight - skip", true);
            return;
        }

        if (AccessoryEventHandler.getInstance().isCoverClosed()) {
            Log.d(TAG, "arrangePrimaryCallInfoHeight - cover is closed");
            return;
        }

        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            if (AnswerMemoUtils.isAutoAnswered() == true) {
                state = Call.State.INCOMING;
            }
        }

        boolean forIncoming = (state == Call.State.INCOMING
                || state == Call.State.CALL_WAITING
                || BikeModeUtils.isBikeCall()) ? true : false;

        int height = -1;

        if (isDisplayingAgif()) {
            // Example: a 2000 px display gives 1100 px.
            height = (int) (mDisplayHeight * 0.55);
            Log.d(TAG, "arrangePrimaryCallInfoHeight displayingAgif" + " targetHeight : " + height);
        } else if (forIncoming && !InCallPresenter.getInstance().isFromPopupForAnswer()) {
            height = getIncomingCallerInfoHeight();

            if (UiAdapter.getInstance().isInMultiWindowMode() == true
                    && RcsShareUI.isCrane == false
                    && mDisplayHeight > 0) {

                height = mDisplayHeight / 2;
            }

            Log.d(TAG, "arrangePrimaryCallInfoHeight Incoming" + " targetHeight : " + height);
        }

        // A zero or other negative computed height is ignored so the banner keeps its previous
        // size; -1 passes as MATCH_PARENT.
        if (height > 0 || height == -1) {
            setPrimaryCallInfoHeight(height);
        }
    }

    /**
     * Writing the height back through setLayoutParams is what triggers the relayout.
     */
    private void setPrimaryCallInfoHeight(int height) {
        if (mPrimaryCallInfo != null) {
            Log.d(TAG, "setPrimaryCallInfoHeight height : " + height);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mPrimaryCallInfo
                    .getLayoutParams();
            param.height = height;
            mPrimaryCallInfo.setLayoutParams(param);
        }
    }

    /**
     * Space above the answer controls, as three quarters of what is left after the answer circle,
     * the reject-with-message handle and a bottom margin. Example: circle 200 px and handle 100 px
     * on a 2000 px display give 200 + 100 + 60 = 360 px, then (2000 - 360) * 0.75 = 1230 px.
     */
    private int getIncomingCallerInfoHeight() {
        int answerAreaHeight = (int) getResources().getDimension(R.dimen.incoming_call_tab_circle_size)
                + ((int) getContext().getResources()
                        .getDimension(R.dimen.reject_call_with_message_handler_height)
                + (int) (mDisplayHeight * ANSWER_MARGIN_BOTTOM));
        return (int) ((mDisplayHeight - answerAreaHeight) * 0.75);
    }

    /**
     * Applies only when both the ims_rcs and ims_crane features are present. In multi-window, with
     * a mobile keyboard cover or in desktop mode the banner and dummy heights are set to a fixed
     * 60 px, and the caller info card is told about multi-window and desktop mode; the params are
     * written back in either case.
     */
    void checkMWandUpdateLayout() {
        Log.d(TAG, "checkMWandUpdateLayout : ");
        Log.d(TAG,
                "checkMWandUpdateLayout IMS_RCS: " + InCallUIFeature.hasFeature("ims_rcs"));
        Log.d(TAG, "checkMWandUpdateLayout IMS_CRANE: "
                + InCallUIFeature.hasFeature("ims_crane"));
        Log.d(TAG, "checkMWandUpdateLayout IMS_RCS_BB: "
                + InCallUIFeature.hasFeature("ims_rcs_bb"));

        if (InCallUIFeature.hasFeature("ims_rcs") == true
                && InCallUIFeature.hasFeature("ims_crane") == true) {

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mPrimaryCallInfoDummy
                    .getLayoutParams();
            LinearLayout.LayoutParams bannerParam = (LinearLayout.LayoutParams) mPrimaryCallInfoBannerContainer
                    .getLayoutParams();
            if (UiAdapter.getInstance().isShowMultiWindowMode() == true
                    || InCallUtils.isMobileKeyboardCovered()
                    || DesktopModeManager.getInstance().isDesktopMode()) {
                if (mCallerInfoCardView != null) {
                    mCallerInfoCardView.setonMultiWindowChange(true);
                }

                bannerParam.height = 60;
                param.height = 60;
            } else {
                if (mCallerInfoCardView != null) {
                    mCallerInfoCardView.setonMultiWindowChange(false);
                }
            }

            if (DesktopModeManager.getInstance().isDesktopMode()) {
                if (mCallerInfoCardView != null) {
                    mCallerInfoCardView.setDexModeChange(true);
                }
            } else {
                if (mCallerInfoCardView != null) {
                    mCallerInfoCardView.setDexModeChange(false);
                }
            }

            mPrimaryCallInfoBannerContainer.setLayoutParams(bannerParam);
            mPrimaryCallInfoDummy.setLayoutParams(param);
        }
    }

    /**
     * Inflates the caller info card once; later calls do nothing because the stub field is then
     * set. The new card is also handed to the animation center's element when it is a
     * VoiceCallCardElement, and the multi-window sizes are reapplied.
     */
    public void inflateCallerInfoCardView() {
        if (mCallerInfoCardStub == null) {
            mCallerInfoCardStub = (ViewStub) getView().findViewById(R.id.callerInfoCardStub);
            mCallerInfoCardStub.inflate();
            mCallerInfoCardView = (CallerInfoCardView) getView().findViewById(R.id.caller_info_card_view);
            InCallActivity activity = (InCallActivity) getActivity();
            if (activity != null && activity.getAnimationCenter() != null) {
                AnimationElement element = activity.getAnimationCenter().getElement(2);
                if (element instanceof VoiceCallCardElement) {
                    ((VoiceCallCardElement) element).putInfoViews(mCallerInfoCardView);
                }
            }
            checkMWandUpdateLayout();
        }
    }

    /**
     * Inflates the recording info views once, when the view exists. Each chronometer tick
     * recomputes elapsed time from the chronometer base and updates the spoken description; the
     * divider is hidden when the Chn feature view shows its own elapsed time.
     */
    @Override
    protected void inflateRecordInfo() {
        if (mRecordInfoStub == null && getView() != null) {
            mRecordInfoStub = (ViewStub) getView().findViewById(R.id.record_info_stub);
            if (mRecordInfoStub != null) {
                mRecordInfoStub.inflate();
                mRecordIcon = (ImageView) getView().findViewById(R.id.recordIcon);
                mRecordText = (TextView) getView().findViewById(R.id.recordText);
                mDivider = (TextView) getView().findViewById(R.id.divider);
                mRecordTime = (Chronometer) getView().findViewById(R.id.recordTime);
                mRecordTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        long recordElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
                        setTTS(recordElapsed, mRecordTime);
                    }
                });
                if (mChnFeatureView != null && mChnFeatureView.isElapsedTimeCTCVisible() && mDivider != null) {
                    mDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stops the animation, releases the manager's resources and drops the reference, so a later
     * load starts fresh and the duplicate checks in onSelectAgifContents no longer match.
     */
    private void clearAgifImageManager() {
        Log.d(this, "clearAgifImageManager");
        if (mAgifMgr != null) {
            mAgifMgr.stopAgifAnimate();
            mAgifMgr.clear();
            mAgifMgr = null;
        }
    }

    /**
     * Builds an entrance that scales the view from 0.9 to 1 with an elastic curve and fades it
     * from 0 to 1 with its own duration. The start values are applied immediately, so the view
     * stays small and transparent until the set starts. The end listener pins scale and alpha at
     * 1, and it also runs after a cancel.
     */
    private void createAgifPhotoAnimatorSet(final View objectView) {
        ElasticInterpolator interpolator = new ElasticInterpolator();

        int elasticInDuration = getResources().getInteger(
                R.integer.agif_card_image_elastic_in_animation_duration);
        int alphaInDuration = getResources().getInteger(
                R.integer.agif_card_image_alpha_in_animation_duration);

        mAgifPhotoAnimatorSet = new AnimatorSet();

        objectView.setScaleX(0.9f);
        objectView.setScaleY(0.9f);
        objectView.setAlpha(0f);

        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(objectView, View.SCALE_X,
                new float[] {
                    1f
                });
        scaleXIn.setDuration(elasticInDuration);
        scaleXIn.setInterpolator(interpolator);

        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(objectView, View.SCALE_Y,
                new float[] {
                    1f
                });
        scaleYIn.setDuration(elasticInDuration);
        scaleYIn.setInterpolator(interpolator);

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(objectView, View.ALPHA,
                new float[] {
                    1f
                });
        alphaIn.setDuration(alphaInDuration);

        mAgifPhotoAnimatorSet.play(scaleXIn).with(scaleYIn).with(alphaIn);
        mAgifPhotoAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(this, "createAgifPhotoAnimatorSet... Animation End", true);
                objectView.setScaleX(1.0f);
                objectView.setScaleY(1.0f);
                objectView.setAlpha(1.0f);
            }
        });
    }

    /**
     * Shows a toast announcing a received sticker at most once per fragment, and only while the
     * sticker container is visible. The incoming-sticker count is incremented up to 10, and the
     * induce service manager decides whether the toast is due. With a known content height the
     * custom layout is placed a quarter of the way down; a height of 2000 px gives a 500 px offset
     * from the top.
     */
    @Override
    protected void displayStickerReceiveToast() {
        Context context = getContext();
        if (context == null || null == mAgifPhotoContainer
                || mAgifPhotoContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        if (mIsNeedToShowAgifReceivedToast) {
            if (AgifCallServiceUtils.getIncomingAgifCount() < 10) {
                AgifCallServiceUtils.setIncomingAgifCount();
            }
            if (AgifInduceServiceManager.needToShowIncomingAgifToast()) {
                Point displaySize = UiAdapter.getInstance().getContentViewSize();
                Toast toast = new Toast(context);
                String sticker = getContext().getResources().getString(
                        R.string.agif_receive_toast, mPrimaryName.getText());

                if (null != displaySize && displaySize.y > 0) {
                    int yOffset = (int) (displaySize.y * 0.25);
                    Log.d(TAG, "displayStickerSentToast yOffset = " + yOffset);
                    toast.setGravity(Gravity.TOP, 0, yOffset);

                    View toastView = mInflater.inflate(R.layout.agif_sent_toast, null);
                    TextView tv = (TextView) toastView.findViewById(R.id.toast_message);
                    tv.setText(sticker);

                    toast.setView(toastView);
                } else {
                    toast.setText(sticker);
                }
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
            // The flag is cleared even when the toast was not due, so later calls do nothing.
            mIsNeedToShowAgifReceivedToast = false;
        }
    }

    /**
     * True only with the yellow-page feature, a displayed call and a cached entry flagged as a
     * yellow-page number.
     */
    private boolean checkChnYellowpageOrNot() {
        boolean isYellowPage = false;
        if (InCallUIFeature.hasFeature("yellowpage_callerid_info")) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getView().getContext())
                        .getInfo(call.getId());
                if (entry != null && entry.isYellowPage) {
                    isYellowPage = true;
                }
            }
        }
        return isYellowPage;
    }

    /**
     * Starts from the base class decision and turns the menu off for bike mode calls, while the
     * CDMA multiparty button shows, or before setup is complete.
     */
    @Override
    public boolean needToShowMenu() {
        boolean needToShow = super.needToShowMenu();

        if (BikeModeUtils.isBikeCall()) {
            Log.d(TAG, "Bike mode call is showing, needToShowMenu : false");
            needToShow = false;
        } else {
            if (mChnFeatureView != null && mChnFeatureView.isCdmaMultipartyBtnVisible() == true) {
                Log.d(TAG, "mCdmaMultipartyBtn is showing, needToShowMenu : false");
                needToShow = false;
            }

            if (InCallUISystemDB.isSetupWizardComplete() == false) {
                Log.d(TAG, "isSetupWizardComplete : false");
                needToShow = false;
            }
        }

        return needToShow;
    }

    /**
     * Shrinks a text size in steps of 2 until the measured name fits the display width minus both
     * side paddings, returning the floor value once the size drops below it. Example: a 1000 px
     * width and a name measuring 1200 px at size 40 is retried at 38, 36 and so on. The floor is
     * the photo name dimension divided by display density.
     */
    @Deprecated
    public float setPrimaryNameSize(String name, float size) {
        Paint paint = new Paint();

        paint.setTextSize(size);
        int nameWidth = (int) paint.measureText(name);
        float minTextSize = (getResources().getDimension(R.dimen.sec_call_photo_contact_name_text_size))
                / GraphicResourceUtils.getDensity();
        int paddingWidth = (int) getResources().getDimension(R.dimen.sec_call_banner_side_padding) * 2;
        int width = mDisplayWidth - paddingWidth;

        while (nameWidth > width) {
            size -= 2.0f;
            paint.setTextSize(size);
            nameWidth = (int) paint.measureText(name);

            if (size < minTextSize) {
                return minTextSize;
            }
        }

        return size;

    }

    /**
     * Returns the width available for the name, not a text size: display width minus both side
     * paddings. Example: 1080 - 2 * 48 = 984 px; the padding is truncated to an int before
     * doubling.
     */
    public float getMaxPrimaryNameSize()
    {
        int paddingWidth = (int) getResources().getDimension(R.dimen.sec_call_banner_side_padding) * 2;

        return mDisplayWidth - paddingWidth;
    }

    /*
     * Set primary name of contact
     */
    @Override
    public void setPrimaryName(String name, boolean nameIsNumber) {
        // Writes the name to the card, the sticker name and the off-screen screen reader holder. A
        // number is laid out left to right and described in its TTS form when it has no dashes or
        // the holder is still empty; a dashed number with existing holder text keeps the earlier
        // description. An empty name clears the card and holder but leaves the sticker name as it
        // was.
        if (TextUtils.isEmpty(name)) {
            mPrimaryName.setText(null);
            if (mPrimaryNameForTalkBack != null) {
                mPrimaryNameForTalkBack.setText("");
            }
        } else {
            mPrimaryName.setText(name);
            mAgifName.setText(name);
            int textDirection = View.TEXT_DIRECTION_INHERIT;

            if (nameIsNumber) {
                textDirection = View.TEXT_DIRECTION_LTR;
                if (!name.contains("-")
                        || TextUtils.isEmpty(mPrimaryNameForTalkBack.getText().toString())) {
                    mPrimaryName.setContentDescription(NameNumberUtils.getTtsPhoneNumber(name));
                    mPrimaryNameForTalkBack.setText(NameNumberUtils.getTtsPhoneNumber(name));
                    mAgifName.setContentDescription(NameNumberUtils.getTtsPhoneNumber(name));
                }
            } else {
                mPrimaryName.setContentDescription(name);
                mPrimaryNameForTalkBack.setText(name);
                mAgifName.setContentDescription(name);
            }

            mPrimaryName.setTextDirection(textDirection);
        }
    }

    /*
     * Display a gif large photo of contact on primary call card
     */
    @Override
    public void setPrimaryGifImage(GifDrawable gifImage) {
        // Shows an animated contact photo. It skips multi-party or VoLTE group conference calls, a
        // detached fragment and a visible spam image. The photo is hidden in multi-window, with a
        // keyboard cover, when caller info is hidden, while a photoring or sticker shows, and for
        // a held call while the sticker fragment is due; otherwise the container is sized to
        // getMaxPhotoSize.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            if (MultiCallUtils.needToShowMultiParty()
                    || (ImsCommonUtils.isIMSConferenceCall() && CallTypeUtils
                            .isVolteGroupCall(call))) {
                Log.v(TAG, "setPrimaryGifImage: current state is multi-party call");
                return;
            }

            if (!isAdded()) {
                Log.d(TAG, "fragment is detached from activity, return", true);
                return;
            }

            if (InCallUIFeature.hasFeature("support_spam_call") && mSmartCallView != null
                    && mSmartCallView.isSpamCallImageShowing()) {
                Log.v(TAG, "setPrimaryGifImage: spam call image display");
                return;
            }

            InCallActivity activity = (InCallActivity) getActivity();
            // The activity background is recomputed only for calls without a sticker.
            if (activity != null && call.getAgifUri() == null) {
                activity.updateBackgroundColor();
            }

            boolean changePhoto = true;

            // An equal drawable is not set or played again; a new one becomes the cached image.
            if (mOldPrimaryImage != null && mOldPrimaryImage.equals(gifImage)) {
                Log.d(TAG, "setPrimaryGifImage: duplicated image", true);
                changePhoto = false;
            } else {
                mOldPrimaryImage = gifImage;
                if (CallTypeUtils.checkEmergencyCall(call) && gifImage != null) {
                    mPhotoContainer.setBackgroundResource(android.R.color.transparent);
                }
            }

            boolean needToShowPhoto = (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE);

            int state = call.getState();
            boolean onHoldPhoto = (state == Call.State.ONHOLD) ? true : false;

            boolean isNeedToHidePhoto = UiAdapter.getInstance().isShowMultiWindowMode()
                    || InCallUtils.isMobileKeyboardCovered()
                    || InCallUtils.isHideCallerInfo()
                    || (mMcidView != null && mMcidView.isPhotoringShowing())
                    || isDisplayingAgif();
            needToShowPhoto = !isNeedToHidePhoto;

            if (onHoldPhoto) {
                if (AgifCallServiceUtils.needToShowAgifFragment(getContext())) {
                    needToShowPhoto = false;
                }
            }

            Log.d(TAG, "setPrimaryGifImage: showPhoto - " + needToShowPhoto, true);

            int maxSize = getMaxPhotoSize(call);
            if (needToShowPhoto && maxSize != 0) {
                Log.d(TAG, "setPrimaryGifImage change photo size: " + maxSize, true);
                mPhotoContainer
                        .setLayoutParams(new FrameLayout.LayoutParams(maxSize, maxSize));
            }

            if (changePhoto) {
                setGifDrawableToImageView(mPhoto, gifImage);
            }

            mPhotoContainer.setVisibility(needToShowPhoto ? View.VISIBLE : View.GONE);
            mPhoto.setVisibility(needToShowPhoto ? View.VISIBLE : View.GONE);

            // Relays out because photo visibility changes the name sizing.
            arrangePrimaryLayout();
        }
    }

    /**
     * Shows a still contact photo, with the same skip rules as the animated version. A
     * mobile-terminated conference call gets the group image; a keyboard cover or multi-window
     * mode disables the personal photo. Equal drawables are not set again, and the cached image is
     * cleared whenever the photo is hidden so it is redrawn once shown.
     */
    @Override
    public void setPrimaryImage(Drawable image, boolean isPersonalPhotoAvailable) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }

        if (MultiCallUtils.needToShowMultiParty()
                || (ImsCommonUtils.isIMSConferenceCall() && CallTypeUtils.isVolteGroupCall(call))) {
            Log.v(TAG, "setPrimaryImage: current state is multi-party call");
            return;
        }

        if (!isAdded()) {
            Log.d(TAG, "fragment is detached from activity, return", true);
            return;
        }

        if (InCallUIFeature.hasFeature("support_spam_call") && mSmartCallView != null
                && mSmartCallView.isSpamCallImageShowing()) {
            Log.v(TAG, "setPrimaryImage: spam call image display");
            return;
        }

        InCallActivity activity = (InCallActivity) getActivity();
        // The activity background follows the personal photo only when there is no sticker or
        // stickers are turned off; null is passed when the photo is not personal.
        if (activity != null
                && (call.getAgifUri() == null || !InCallUISystemDB.isShowCallStickersEnabled())) {
            activity.updateBackgroundColor(isPersonalPhotoAvailable ? image : null);
        }

        if (CallTypeUtils.isMtConfCall(call)) {
            image = getResources().getDrawable(R.drawable.voicecall_multiparty_group_img);
            isPersonalPhotoAvailable = true;
        }

        if (InCallUtils.isMobileKeyboardCovered() || UiAdapter.getInstance().isShowMultiWindowMode()) {
            isPersonalPhotoAvailable = false;
        }

        Log.d(TAG, "setPrimaryImage: " + isPersonalPhotoAvailable + ", image: " + image, true);

        boolean changePhoto = true;
        // Unlike the animated version, equality here goes through
        // GraphicResourceUtils.areDrawableEqual.
        if (mOldPrimaryImage != null && GraphicResourceUtils.areDrawableEqual(mOldPrimaryImage, image)) {
            Log.d(TAG, "setPrimaryImage: duplicated image", true);
            changePhoto = false;
        } else {
            mOldPrimaryImage = image;
            if (CallTypeUtils.checkEmergencyCall(call) && image != null) {
                mPhotoContainer.setBackgroundResource(android.R.color.transparent);
            }
        }

        boolean onHoldPhoto = call.getState() == Call.State.ONHOLD;

        boolean needToShowPhoto = isPersonalPhotoAvailable && !InCallUtils.isHideCallerInfo()
                && (mMcidView == null || !mMcidView.isPhotoringShowing())
                && !isDisplayingAgif();

        if (onHoldPhoto && AgifCallServiceUtils.needToShowAgifFragment(getContext())) {
            needToShowPhoto = false;
        }

        int maxSize = getMaxPhotoSize(call);
        if (needToShowPhoto && maxSize != 0) {
            Log.i(TAG, "setPrimaryImage: needToShowPhoto - " + needToShowPhoto
                    + " and change photo size : " + maxSize, true);
            mPhotoContainer.setLayoutParams(new FrameLayout.LayoutParams(maxSize, maxSize));
        } else {
            Log.i(TAG, "setPrimaryImage: unavailable to show photo", true);
            mOldPrimaryImage = null;
        }

        if (changePhoto) {
            // A personal photo is passed through the theme helper at the maximum size; other
            // images are used as they are.
            Drawable photo = isPersonalPhotoAvailable && image != null
                    ? SecOpenThemeUtils.setFullScreenPhotoView(InCallApp.getInstance(), image, maxSize)
                    : image;
            setDrawableToImageView(mPhoto, photo);
        }

        mPhotoContainer.setVisibility(needToShowPhoto ? View.VISIBLE : View.GONE);
        mPhoto.setVisibility(needToShowPhoto ? View.VISIBLE : View.GONE);

        // Hold tinting is skipped for bike mode calls.
        animateForHoldPhoto(!BikeModeUtils.isBikeCall() ? onHoldPhoto : false, call, call.getState());

        arrangePrimaryLayout();
    }

    /**
     * For a caller without a saved contact, a photo from CoreAppsContactManager matching the
     * call's number replaces the given photo and is treated as personal.
     */
    @Override
    public void setPrimaryImage(Call call, ContactInfoCache.ContactCacheEntry entry, Drawable photo,
            boolean isPersonalPhotoAvailable) {
        if (call != null && entry != null && !entry.contactExists) {
            Drawable coreAppsPhoto = getCoreAppsContact(call, entry);
            if (coreAppsPhoto != null) {
                isPersonalPhotoAvailable = true;
                photo = coreAppsPhoto;
            }
        }
        setPrimaryImage(photo, isPersonalPhotoAvailable);
    }

    /**
     * Returns the core apps photo only for a caller without a saved contact whose core apps entry
     * has a drawable; null otherwise.
     */
    private Drawable getCoreAppsContact(Call call, ContactInfoCache.ContactCacheEntry entry) {
        Drawable photo = null;
        if (call != null && entry != null) {
            CoreAppsContact contact = CoreAppsContactManager.getInstance().getCoreAppsContact(call.getNumber());
            if (contact != null && !entry.contactExists && contact.drawable != null) {
                photo = contact.drawable;
            }
        }
        return photo;
    }

    /**
     * An empty label clears and hides the label view; the card is relaid out afterwards in both
     * cases.
     */
    @Override
    public void setPrimaryLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            mNumberLabel.setText(label);
            mNumberLabel.setVisibility(View.VISIBLE);
        } else {
            mNumberLabel.setText(null);
            mNumberLabel.setVisibility(View.GONE);
        }
        arrangePrimaryLayout();
    }

    /**
     * An empty number hides the row. A number is laid out left to right even in right-to-left
     * locales; without dashes it is described in its TTS form, with dashes it is read as written.
     */
    @Override
    public void setPrimaryPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            mPhoneNumber.setText(null);
            mPhoneNumber.setVisibility(View.GONE);
        } else {
            mPhoneNumber.setText(number);
            mPhoneNumber.setVisibility(View.VISIBLE);
            mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
            if (!number.contains("-")) {
                mPhoneNumber.setContentDescription(NameNumberUtils.getTtsPhoneNumber(number));
            } else {
                mPhoneNumber.setContentDescription(number);
            }
        }
    }

    @Override
    public void setPrimaryPhoneNumberLocator(String location) {
        if (mChnFeatureView != null) {
            mChnFeatureView.setPrimaryPhoneNumberLocator(this, location);
        }
    }

    /**
     * Sets the screen reader text for the number: nothing for an empty number, the written form
     * for a dashed number, and otherwise the entry's location joined with its time when present,
     * falling back to the TTS form. Example: location L with time T gives "L, T".
     */
    public void setPrimaryPhoneNumberTTS(String number, ContactInfoCache.ContactCacheEntry entry) {
        if (TextUtils.isEmpty(number)) {
            if (mPrimaryNameForTalkBack != null) {
                mPhoneNumberForTalkBack.setText("");
            }
        } else if (!number.contains("-")) {
            if (entry != null && !TextUtils.isEmpty(entry.location)) {
                String location = entry.location;
                String locationAndTime = !TextUtils.isEmpty(entry.time)
                        ? location + ", " + entry.time : location;
                mPhoneNumberForTalkBack.setText(locationAndTime);
            } else {
                mPhoneNumberForTalkBack.setText(NameNumberUtils.getTtsPhoneNumber(number));
            }
        } else {
            mPhoneNumberForTalkBack.setText(number);
        }
    }

    /**
     * With the call-log memo feature, a non-empty memo replaces the number row's text when the
     * name is only a number or the caller is a yellow-page entry, and the row is forced visible.
     */
    public void setPrimaryCallLogMemo(boolean nameIsNumber, String callLogMemo) {
        Log.d(TAG, "setPrimaryCallLogMemo nameIsNumber :" + nameIsNumber + " + callLogMemo: " + callLogMemo);
        if (InCallUIFeature.hasFeature("show_calllog_memo") && (nameIsNumber || checkChnYellowpageOrNot())
                && !TextUtils.isEmpty(callLogMemo)) {
            mPhoneNumber.setText(callLogMemo);
            mPhoneNumber.setVisibility(View.VISIBLE);
            mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
            mPhoneNumber.setContentDescription(callLogMemo);
            mCallNumberAndLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPrimaryCityId(String cityId) {
        if (mCallerInfoView != null) {
            mCallerInfoView.setPrimaryCityId(this, cityId);
        }
    }

    /**
     * Shows or hides the elapsed time. If the Chn feature view takes over the display, only the
     * divider is hidden. An auto-answered memo call does not show it. The first time it becomes
     * visible a contact call-state broadcast is sent and the state label is hidden, except for
     * bike mode calls, which hide the time instead.
     */
    @Override
    public void setPrimaryCallElapsedTime(boolean show, String callTime) {
        if (mChnFeatureView != null && mChnFeatureView.setPrimaryCallElapsedTime(this, show, callTime)) {
            if (mDivider != null) {
                mDivider.setVisibility(View.GONE);
            }
            return;
        }

        if (InCallUIFeature.hasFeature("automatic_answering_machine") && AnswerMemoUtils.isAutoAnswered()) {
            show = false;
        }

        if (show) {
            mLastestCallTime = callTime;
            if (mElapsedTime.getVisibility() != View.VISIBLE) {
                if (getView() != null && getView().getContext() != null) {
                    InCallUtils.sendBroadcastContactCallState(getView().getContext());
                }
                mElapsedTime.setVisibility(View.VISIBLE);
                if (mCallStateLabel != null && mCallStateLabel.getVisibility() == View.VISIBLE
                        && !BikeModeUtils.isBikeCall()) {
                    mCallStateLabel.setVisibility(View.GONE);
                }
            }
            mElapsedTime.setText(callTime);
            if (BikeModeUtils.isBikeCall()) {
                mElapsedTime.setVisibility(View.GONE);
            }
            // The spoken description is built from the presenter's call time, not from the
            // displayed text.
            setTTS(getPresenter().getCallTime(), mElapsedTime);
        } else {
            mElapsedTime.setVisibility(View.GONE);
            if (mDivider != null) {
                mDivider.setVisibility(View.VISIBLE);
            }
        }

        // The activity's RTT view mirrors the same show flag and text.
        if (getActivity() != null && InCallUIFeature.hasFeature("ims_support_rtt")) {
            ((InCallActivity) getActivity()).setPrimaryCallElapsedTimeForRTT(show, callTime);
        }
    }

    @Override
    public void setProfileContent(String message) {
        Log.i(TAG, "setProfileContent: " + message);
        if (mCallerInfoCardView != null) {
            mCallerInfoCardView.setProfileContent(message);
        }
    }

    @Override
    public void setProfileForwardingContent(String name) {
        String details = getResources().getString(R.string.call_forwarding_from);
        if (mCallerInfoCardView != null) {
            mCallerInfoCardView.setProfileForwardingContent(R.drawable.voicecall_info_ic_call_fowarding,
                    details, name);
        }
    }

    /**
     * Applies a new call state to the card. The label is computed from the raw state, then the
     * state is adjusted: auto-answered memo calls become INCOMING and calls answered from a popup
     * become ACTIVE. A series of early returns leaves the card untouched, and since mOldCallState
     * is written only on the last line, those returns keep the previous state for the next
     * comparison. The remaining path updates bar colours, weights, heights, label, photo, menu,
     * sticker, adapters and below buttons in that order.
     */
    @Override
    public void setCallState(int state, int cause, int secondcallState, DisconnectCause disconnectCause, String connectionLable, Drawable callStateIcon, String gatewayNumber, boolean isWifi, boolean isMergeCall, boolean isVoLTECall) {
        CharSequence callStateLabel = getCallStateLabelFromState(state, cause, secondcallState,
                disconnectCause, connectionLable, !TextUtils.isEmpty(gatewayNumber), isVoLTECall);
        Log.v(TAG, "setCallState " + Call.State.toString(state), true);
        Log.v(TAG, "DisconnectCause " + disconnectCause.toString());
        Log.v(TAG, "gateway " + connectionLable + gatewayNumber);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            if (AnswerMemoUtils.isAutoAnswered() == true) {
                state = Call.State.INCOMING;
            }
        }

        // skip if carrierWait
        if (mCarrierMatchingUtils != null) {
            // While the SIM swap is pending nothing is updated. Once the call leaves dialing or
            // connecting the switch button is hidden, and the carrier state is reset unless
            // another call still waits for an account.
            if (mCarrierMatchingUtils.isWaitingSwapUseSim() == true) {
                Log.i(this, "needToUpdate: Skip update during carrier WaitingSwapUseSim", true);
                return;
            } else if (state != Call.State.DIALING && state != Call.State.CONNECTING) {
                if (mCarrierSwitchBtn != null) {
                    mCarrierSwitchBtn.setVisibility(View.GONE);
                }

                if (CallList.getInstance().getWaitingForAccountCall() == null) {
                    mCarrierMatchingUtils.resetVariable();
                }
            }
        }

        // Leaving the incoming states ends answer processing, which lets arrangePrimaryLayout run
        // again.
        if (state != Call.State.INCOMING && state != Call.State.CALL_WAITING) {
            mIsAnswerProcessing = false;
        }
        if (InCallPresenter.getInstance().isFromPopupForAnswer()) {
            state = Call.State.ACTIVE;
        }

        // For a multi-party call only the record info is hidden and the card name may be managed
        // before returning.
        if (MultiCallUtils.needToShowMultiParty()) {
            Log.v(TAG, "setCallState: current state is multi-party call");
            if (mRecordInfoStub != null) {
                mRecordInfoStub.setVisibility(View.GONE);
            }
            if (InCallUtils.displayCtcSubscriberName() && mChnFeatureView != null) {
                mChnFeatureView.manageCardName(state);
            }
            return;
        }

        if (CallTypeUtils.isIncomingVideoCall()) {
            Log.v(TAG, "setCallState: isIncomingVideoCall ");
            return;
        }

        // The RTT icon is shown for an RTT call that is dialing or connecting and hidden once the
        // state leaves those two.
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if ((state == Call.State.DIALING || state == Call.State.CONNECTING) &&
                    mRttCallIcon != null && mRttCallIcon.getVisibility() != View.VISIBLE &&
                    call != null && RTTUtil.isRTTCall(call)) {
                Log.v(TAG, "update RTT icon", true);
                setRttCallIcon(true);
            } else if (state != Call.State.DIALING && state != Call.State.CONNECTING &&
                    mRttCallIcon != null && mRTTCallText != null) {
                setRttCallIcon(false);
            }
        }

        // The same state with the same label text means nothing changed.
        if (mOldCallState == state && TextUtils.equals(callStateLabel, mCallStateLabel.getText())) {
            return;
        }

        // A video call coming from IDLE finishes the end animation at once.
        if (mEndAnimatorSet != null && mEndAnimatorSet.isRunning() && isVideoState()
                && mOldCallState == Call.State.IDLE) {
            mEndAnimatorSet.end();
        }

        // With a call in the background, an end state is not drawn, keeping the card for the
        // remaining call.
        if (CallList.getInstance().getBackgroundCall() != null
                && (state == Call.State.DISCONNECTED || state == Call.State.DISCONNECTING)) {
            Log.d(TAG, "not update callend in hold status");
            return;
        }

        InCallPresenter.InCallState  inCallState = InCallPresenter.getInstance().getInCallState();

        // No end screen for IDLE outside a pending outgoing call, for rejected or missed incoming
        // calls with no live call left, or for calls accepted or rejected on another device. In
        // lock task mode an IDLE call disables a visible end-call contact button.
        if ((state == Call.State.IDLE && inCallState != InCallPresenter.InCallState.PENDING_OUTGOING)
                || ((CallList.getInstance().isIncomingRejectedCall() || CallList.getInstance().isIncomingMissedCall())
                    && !CallList.getInstance().hasAllLiveCall())
                || CallTypeUtils.isIncomingAcceptOrRejectByOtherDevice(CallList.getInstance().getDisconnectedCall())) {
            Log.d(TAG, "skip setCallState : not update callend in current state");
            if (InCallUtils.isInLockTaskMode() && state == Call.State.IDLE) {
                if (mEndCallContactBtn != null && mEndCallContactBtn.getVisibility() == View.VISIBLE) {
                    mEndCallContactBtn.setEnabled(false);
                }
            }
            return;
        }

        if (InCallPresenter.getInstance().needToSkipUpdateForAnim()) {
            Log.d(TAG, "perf - Skip setCallState when animation is running", true);
            return;
        }

        InCallActivity activity = (InCallActivity) getActivity();
        if (activity != null) {
            // A state transition closes an open in-call menu; bar colours are refreshed even when
            // only the label changed.
            if (mOldCallState != state) {
                activity.dismissInCallMenu();
            }
            activity.updateStatusBarColor(state);
            activity.updateStatusBarWhiteIcon(state);
            activity.updateNavigationBarIconColor(state);
        }

        // Hidden caller info hides the number row. When an incoming call becomes active with a
        // visible number, the presenter refreshes the display info first.
        if (InCallUtils.isHideCallerInfo()) {
            mCallNumberAndLabel.setVisibility(View.GONE);
        } else if (mOldCallState == Call.State.INCOMING && state == Call.State.ACTIVE
                && mPhoneNumber != null && mPhoneNumber.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(mPhoneNumber.getText().toString())) {
            CallCardPresenter presenter =
                    UiAdapter.getInstance().getCallCardPresenter();
            if (presenter != null) {
                presenter.updatePrimaryDisplayInfo();
            }
            mCallNumberAndLabel.setVisibility(View.VISIBLE);
        }

        if (mDimPanel != null) {
            mDimPanel.setVisibility(View.GONE);
        }

        // Order matters: weights and the cached display size feed arrangePrimaryCallInfoHeight,
        // and the photo update below reads mOldCallState, which still holds the previous state.
        arrangeCallCardBelowWeight();

        setDisplaySize();
        updateCallStateLabelForCallState(state, callStateLabel, callStateIcon);
        arrangePrimaryCallInfoHeight(state);
        handleTopMarginForCallCardContainerMain(UiAdapter.getInstance().isInMultiWindowMode());
        handleSecondLineContainerVisibility(UiAdapter.getInstance().isInMultiWindowMode());
        updateBelowMarginAgifTray();
        updatePhotoViewForCallState(state);
        setPrimaryCallMoreMenu();
        manageCallStateFocusable(state);
        showOnHoldText(state);
        updateJanskyInfo();
        updateAgifViewByCallState(state, call);

        if (mOldCallState == Call.State.ACTIVE && state == Call.State.DISCONNECTED &&
                mElapsedTime != null && mElapsedTime.getVisibility() == View.VISIBLE) {
            mElapsedTime.setVisibility(View.GONE);
        }

        boolean isForAnswer = false;
        if (CallList.getInstance().hasIncomingCall() &&
                !InCallPresenter.getInstance().isFromPopupForAnswer()) {
            isForAnswer = true;
        }
        // The dummy below the banner is removed while an incoming call awaits an answer on this
        // card.
        mPrimaryCallInfoDummy.setVisibility(isForAnswer ? View.GONE : View.VISIBLE);

        // The caller info card's visibility follows needToShowCallerInfoCardView, and its content
        // is cleared.
        if (mCallerInfoCardView != null) {
            boolean needToShowCallerInfoCardView = needToShowCallerInfoCardView(state);
            mCallerInfoCardView.setVisibility(needToShowCallerInfoCardView ? View.VISIBLE : View.GONE);
            mCallerInfoCardView.clear();
        }

        for (ICallCardViewAdapter adapter : mViewAdapters) {
            adapter.setCallState(state);
        }

        arrangePrimaryLayout();

        // Example transitions: ACTIVE or DIALING to ONHOLD gives ANI_HOLD, ONHOLD to ACTIVE gives
        // ANI_ACTIVE, a displayed call newly DISCONNECTED with no live call left gives ANI_END,
        // anything else ANI_NONE.
        int animationState = ANI_NONE;
        if ((mOldCallState == Call.State.ACTIVE && state == Call.State.ONHOLD) || (mOldCallState == Call.State.DIALING && state == Call.State.ONHOLD)) {
            animationState = ANI_HOLD;
        } else if (mOldCallState == Call.State.ONHOLD && state == Call.State.ACTIVE) {
            animationState = ANI_ACTIVE;
        } else if (call != null && call.getState() == Call.State.DISCONNECTED
                && mOldCallState != Call.State.DISCONNECTED
                && !CallList.getInstance().hasLiveCallToDisplay()) {
            animationState = ANI_END;
        }
        arrangeBelowButtonLayout(animationState);

        if ((UiAdapter.getInstance().isInMultiWindowMode() == true && RcsShareUI.isCrane == false)
                || (mPhotoContainer != null && mPhotoContainer.getVisibility() == View.VISIBLE)) {
            setCallCardPriority();
        }

        // Dialing and connecting cards are not forced visible here, so a card hidden by
        // onViewCreated waits for animateForShow.
        if (getView() != null && (state != Call.State.CONNECTING && state != Call.State.DIALING)) {
            getView().setVisibility(View.VISIBLE);
        }

        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // In landscape outside multi-window the resume button is hidden once the call ends.
        if ((state == Call.State.DISCONNECTING || state == Call.State.DISCONNECTED) &&
                isLandscape && !UiAdapter.getInstance().isShowMultiWindowMode()) {
            if (mResumeCallBtn != null) {
                mResumeCallBtn.setVisibility(View.GONE);
            }
        }

        // Must stay last, because the helpers above compare against the previous state.
        mOldCallState = state;
    }

    /**
     * Picks the state label. Bike mode and auto-answered calls are labelled as incoming. A
     * connection label counts as present when non-null, even if empty, and is shown only for
     * non-gateway calls. ACTIVE prefers that label, then a session modification state of 2 (error
     * string) or 1 (requesting string), then the Wi-Fi calling text; null means no label. An empty
     * string, returned for dialing with the spr HD icon feature, is also treated as no label by
     * updateCallStateLabelForCallState.
     */
    private CharSequence getCallStateLabelFromState(int state, int cause, int sessionModificationState,
            DisconnectCause disconnectCause, String connectionLabel, boolean isGatewayCall,
            boolean isVoLTECall) {
        if (getView() == null || getView().getContext() == null) {
            Log.v(TAG, "getCallStateLabelFromState getView() or context is empty: ");
            return null;
        }

        Context context = getView().getContext();
        boolean hasConnectionLabel = connectionLabel != null;
        boolean showConnectionLabel = hasConnectionLabel && !isGatewayCall;
        CharSequence callStateLabel = null;

        if (BikeModeUtils.isBikeCall() || AnswerMemoUtils.isAutoAnswered()) {
            state = Call.State.INCOMING;
        }

        switch (state) {
            case Call.State.IDLE:
                return null;
            case Call.State.ACTIVE:
                if (showConnectionLabel) {
                    return connectionLabel;
                }
                if (sessionModificationState == 2) {
                    return context.getString(R.string.card_title_video_call_error);
                }
                if (sessionModificationState == 1) {
                    return context.getString(R.string.card_title_video_call_requesting);
                }
                if (VoWifiStateTracker.getInstance().isVoWiFiRegistered()) {
                    return context.getString(R.string.card_title_wifi_call, connectionLabel);
                }
                break;
            case Call.State.INCOMING:
            case Call.State.CALL_WAITING:
                if (showConnectionLabel) {
                    return context.getString(R.string.incoming_via_template, connectionLabel);
                }
                // A call answered from a popup gets no incoming label and falls through to null.
                if (!InCallPresenter.getInstance().isFromPopupForAnswer()) {
                    callStateLabel = context.getString(R.string.card_title_incoming_call);
                    if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                        Call incomingCall = CallList.getInstance().getIncomingCall();
                        if (incomingCall != null && RTTUtil.isRTTCall(incomingCall)) {
                            return context.getString(R.string.rtt_incoming_call);
                        }
                    }
                    return callStateLabel;
                }
                break;
            case Call.State.DIALING:
            case Call.State.CONNECTING:
                // The via label is overridden by the HD icon feature and by Wi-Fi calling; without
                // a connection label the dialing string is used, possibly rewritten by assisted
                // dialing.
                if (hasConnectionLabel) {
                    callStateLabel = context.getString(R.string.calling_via_template, connectionLabel);
                }
                if (InCallUIFeature.hasFeature("spr_display_hd_icon")) {
                    return "";
                }
                if (VoWifiStateTracker.getInstance().isVoWiFiRegistered()) {
                    return context.getString(R.string.card_title_wifi_dialing, connectionLabel);
                }
                if (!hasConnectionLabel) {
                    callStateLabel = InCallUtils.getCallCardDialingString();
                    if (InCallUIFeature.hasFeature("assisted_dialing_enable")) {
                        callStateLabel = InCallUIExtension.getDialingLabelFromAssistedDialing(context,
                                callStateLabel);
                    }
                }
                return callStateLabel;
            case Call.State.REDIALING:
                if (InCallUIFeature.hasFeature("spr_display_hd_icon")) {
                    return "";
                }
                return context.getString(R.string.card_title_redialing);
            case Call.State.ONHOLD:
                return null;
            case Call.State.DISCONNECTING:
                return null;
            case Call.State.DISCONNECTED:
                // The disconnect cause's own label is used unless Wi-Fi calling applies; an empty
                // one falls back to the generic call-ended text.
                callStateLabel = disconnectCause.getLabel();
                if (VoWifiStateTracker.getInstance().isVoWiFiRegistered()) {
                    return context.getString(R.string.card_title_wifi_call_ended, connectionLabel);
                }
                if (TextUtils.isEmpty(callStateLabel)) {
                    callStateLabel = context.getString(R.string.card_title_call_ended);
                }
                return callStateLabel;
            case Call.State.CONFERENCED:
                return context.getString(R.string.card_title_conf_call);
            default:
                Log.e(TAG, "updateCallStateWidgets: unexpected call: " + state);
                break;
        }
        return null;
    }

    /**
     * A conference the user can manage gets the conference image, otherwise the phone image.
     */
    private Drawable getConferencePhoto(boolean canManageConference) {
        Log.v(TAG, "canManageConferencePhoto: " + canManageConference);
        int photoRes = canManageConference ? R.drawable.img_conference : R.drawable.img_phone;
        return getView().getResources().getDrawable(photoRes);
    }

    /**
     * Returns null when the voice conference feature checked below is present, which makes
     * setPrimaryName clear the name.
     */
    private String getConferenceString(boolean canManageConference) {
        Log.v(TAG, "canManageConferenceString: " + canManageConference);
        if (InCallUIFeature.hasFeature("ims_voice_conference_vzw")) {
            Log.v(TAG, "getConferenceString return null");
            return null;
        }
        return getView().getResources().getString(R.string.card_title_conf_call);
    }

    /**
     * Fills the card for the primary call. Values come from the contact entry when there is one; a
     * conference or SRVCC conference replaces the name and photo, and an SRVCC conference also
     * blanks the number. For a caller without a saved contact, a core apps contact's name replaces
     * the shown name. The setters then run in order, the adapters receive the entry, and the card
     * is revealed once the contact query is done and any photo it names has loaded.
     */
    @Override
    public void setPrimary(String number, String name, boolean nameIsNumber, boolean isConference,
            boolean canManageConference, ContactInfoCache.ContactCacheEntry entry, boolean isSipCall) {
        Log.d(TAG, "setPrimary: start", true);
        Call call = getPresenter().getPrimaryCall();
        if(call == null) {
            return;
        }
        boolean isSrvccConference = CallTypeUtils.isSrvccConference(call.getNumber());

        if (MultiCallUtils.needToShowMultiParty()) {
            Log.v(TAG, "setPrimary: current state is multi-party call");
            return;
        }

        long userType = 0;
        GifDrawable gifPhoto = null;
        String label = null;
        boolean isPersonalPhotoAvailable = false;
        Drawable photo = null;

        if (entry != null) {
            label = entry.label;
            photo = entry.photo;
            gifPhoto = entry.gifPhoto;
            isPersonalPhotoAvailable = entry.isPersonalPhotoAvailable;
            userType = entry.userType;
        }

        if (isConference || isSrvccConference) {
            name = getConferenceString(canManageConference);
            photo = getConferencePhoto(canManageConference);
            // Auto-mirroring flips the conference image in right-to-left layouts.
            photo.setAutoMirrored(true);

            if (isSrvccConference) {
                number = "";
            }
            nameIsNumber = false;
        }

        if (call != null) {
            CoreAppsContact contact = CoreAppsContactManager.getInstance()
                    .getCoreAppsContact(call.getNumber());
            if (contact != null) {
                // Taken apart, the condition requires a non-null entry for a caller without a
                // saved contact and a non-empty core apps name; the number then comes from the
                // entry.
                if ((entry != null && entry.contactExists) == false
                        && !TextUtils.isEmpty(contact.name) && entry != null) {
                    name = contact.name;
                    number = entry.number;
                    nameIsNumber = false;
                }
            }
        }
        setDisplaySize();
        Log.v(TAG, "setPrimary - refresh Primary name to - " + Log.pii(name) + "/" + nameIsNumber, true);
        setPrimaryName(name, nameIsNumber);

        if (InCallUIFeature.hasFeature("ims_support_rtt")
                && null != mRttCallIcon && null != mRTTCallText) {

            if (RTTUtil.isRTTCall(call) || call.getRttCall()) {
                setRttCallIcon(true);
            } else {
                setRttCallIcon(false);
            }
        }

        AgifPresenter.AgifUi ui = UiAdapter.getInstance().getAgifUi();
        if (InCallUIFeature.hasFeature("agif_call_service") && null != ui) {
            ui.updateAgifListSubText(name);
        }

        Log.v(TAG, "setPrimary - show " + Log.pii(number) + "/" + Log.pii(label), true);
        // With neither number nor label the row is made INVISIBLE, keeping its space, rather than
        // GONE.
        if (TextUtils.isEmpty(number) && TextUtils.isEmpty(label)) {
            mCallNumberAndLabel.setVisibility(View.INVISIBLE);
        } else if (InCallUtils.isHideCallerInfo()) {
            mCallNumberAndLabel.setVisibility(View.GONE);
        } else {
            mCallNumberAndLabel.setVisibility(View.VISIBLE);
        }

        setPrimaryPhoneNumber(number);
        setPrimaryPhoneNumberTTS(number, entry);

        if (InCallUIFeature.hasFeature("show_calllog_memo") && null != entry) {
            setPrimaryCallLogMemo(nameIsNumber, entry.callLogMemo);
        }

        // An SRVCC conference keeps whatever label was shown before.
        if (!isSrvccConference) {
            setPrimaryLabel(label);
        }

        setPrimaryCallMoreMenu();

        if (gifPhoto != null) {
            setPrimaryGifImage(gifPhoto);
        } else {
            setPrimaryImage(call, entry, photo, isPersonalPhotoAvailable);
        }

        setCallerInfoCardView();

        setProfileIcon(userType);

        if (InCallUIFeature.hasFeature("tablet_device")) {
            showVolumeButton(needToShowVolumeButton());
        }

        for (ICallCardViewAdapter adapter : mViewAdapters) {
            adapter.setPrimary(entry);
        }

        arrangePrimaryLayout();

        // This mirrors the wait condition in onViewCreated, so a card hidden there is revealed as
        // soon as the data it waited for arrives.
        if (entry != null && entry.queryCompleted
                && (entry.displayPhotoUri == null || entry.photo != null)) {
            animateForShow();
        }

        Log.d(TAG, "setPrimary: end", true);
    }

    /**
     * Returns false only for a null view; a null drawable still clears the image and returns true.
     */
    private boolean setDrawableToImageView(ImageView photo, Drawable img) {
        boolean resultFlag = false;
        if (photo == null) {
            resultFlag = false;
        } else {
            photo.setImageDrawable(img);
            Log.d(TAG, "setDrawableToImageView " + img, true);
            resultFlag = true;
        }
        return resultFlag;
    }

    /**
     * Besides setting the drawable, resets the view outline and starts playback of the animated
     * drawable.
     */
    private boolean setGifDrawableToImageView(ImageView photo, GifDrawable gifImg) {
        boolean resultFlag = false;
        if (photo != null) {
            photo.setImageDrawable(gifImg);
            GifUtil.setOutline(photo, 0);
            GifUtil.playGif(gifImg);
            Log.d(TAG, "setGifDrawableToImageView " + gifImg, true);
            resultFlag = true;
        }
        return resultFlag;
    }

    /**
     * Computes the photo edge in pixels. Example: a phone with a 360 dp smallest width gets 0.30 *
     * 360 = 108 dp, which is 324 px at density 3. Desktop mode uses fixed dp sizes instead.
     */
    private int getMaxPhotoSize(Call call) {
        float widthSize = getResources().getConfiguration().smallestScreenWidthDp;
        float scale = UiAdapter.getInstance().isTabletUX() ?
                PHOTO_ID_SCALE_TABLET : PHOTO_ID_SCALE_PHONE;
        float photoSizeDp = scale * widthSize;

        if (DesktopModeManager.isDesktopMode() == true) {
            if(UiAdapter.getInstance().isTabletUX()) {
                photoSizeDp = 120.0f;
            } else {
                photoSizeDp = 108.00001f;
            }
        }

        int maxSize = (int)GraphicResourceUtils.pxFromDp(getView().getContext(), photoSizeDp);

        Log.v(TAG, "getMaxPhotoSize: Return : " + maxSize);
        return maxSize;
    }

    /**
     * Menu visibility is recomputed from needToShowMenu on each call.
     */
    private void setPrimaryCallMoreMenu() {
        showMenu(needToShowMenu());
    }

    /**
     * After the base class updates the recording info, the card is relaid out and its priority
     * rows recomputed. With the call-time-duration feature the info height is adjusted, and a
     * displayed sticker is reloaded with a forced update when the Chn elapsed time is visible.
     */
    @Override
    public void manageRecordInfo(boolean isRecording, boolean isPaused) {
        Log.d(TAG,
                "manageRecordInfo showRecordInfo: " + isRecording + " isPaused : " + isPaused);
        super.manageRecordInfo(isRecording, isPaused);

        if (isAdded() == false) {
            Log.d(TAG, "fragment is detached from activity, return", true);
            return;
        }

        arrangePrimaryLayout();
        setCallCardPriority();

        if (mChnFeatureView != null) {
            if (InCallUIFeature.hasFeature("ctc_call_time_duration")) {
                handleHeightOfCallInfoState(isRecording, mChnFeatureView.isElapsedTimeCTCVisible());
            }

            if (mChnFeatureView.isElapsedTimeCTCVisible() && isDisplayingAgif() == true) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (null != call && null != call.getAgifUri()) {

                    onSelectAgifContents(call.getAgifUri(), call.getAgifImageFile(), true);
                }
            }
        }
    }

    /**
     * Recording while the Chn elapsed time shows uses the taller height, not recording uses the
     * normal height, and recording without it leaves the height unchanged.
     */
    private void handleHeightOfCallInfoState(boolean isRecording, boolean isElapsedTimeCTCVisible) {
        if (mPrimaryCallCardContainer != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPrimaryCallCardContainer
                    .getLayoutParams();

            if (isRecording == true && isElapsedTimeCTCVisible == true) {

                params.height = (int) getResources().getDimension(
                        R.dimen.sec_primary_call_info_height_for_ctc);
            } else if (isRecording != true) {

                params.height = (int) getResources().getDimension(
                        R.dimen.sec_primary_call_info_height);
            }

            Log.d(TAG, "handleHeightOfCallInfoState showRecordInfo: " + isRecording
                    + " elapsedTimeCTCVisible : " + isElapsedTimeCTCVisible + "height : "
                    + params.height, true);
            mPrimaryCallCardContainer.setLayoutParams(params);
        }
    }

    /**
     * The second line is hidden in multi-window and shown otherwise.
     */
    private void handleSecondLineContainerVisibility(boolean isMultiWindow) {
        if (mSecondLineStateLabel != null) {
            if (isMultiWindow) {
                mSecondLineStateLabel.setVisibility(View.GONE);
            } else {
                mSecondLineStateLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pushes the sticker container down by the second line's height.
     */
    private void handleTopMarginForAgifPhotoContainerMain(int secondStateHeight) {
        if (mAgifPhotoContainer != null) {
            Log.d(TAG, "handleTopMarginForAgifPhotoContainerMain secondstateHight : " + secondStateHeight);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAgifPhotoContainer
                    .getLayoutParams();

            params.topMargin = secondStateHeight;
            mAgifPhotoContainer.setLayoutParams(params);
        }
    }

    /*
     * Handle top margin for call card container main
     */
    private void handleTopMarginForCallCardContainerMain(boolean isMultiWindow) {
        // In multi-window the container gets a negative top margin equal to the state layout's top
        // margin; easy mode with the info banner gets its own margin; anything else resets the
        // margin to 0.
        if (mPrimaryCallCardContainerMain != null) {
            Log.d(TAG, "handleTopMarginForCallCardContainerMain isMultiWindow : " + isMultiWindow);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPrimaryCallCardContainerMain
                    .getLayoutParams();

            if (isMultiWindow == true) {

                params.topMargin = -(int) getResources().getDimension(
                        R.dimen.sec_call_state_layout_margin_top);
            } else if (InCallUtils.isEasyMode() && isShowVZWInfoBanner()) {
                params.topMargin = (int) getResources().
                        getDimension(R.dimen.sec_call_state_layout_margin_top_easymode);
            } else {
                params.topMargin = 0;
            }
            mPrimaryCallCardContainerMain.setLayoutParams(params);
        }
    }

    /**
     * Shows or hides the RTT icon and text, but a show request is turned into hide whenever the
     * displayed call is incoming, active, held, disconnecting or disconnected. While dialing or
     * connecting, a shown text becomes the outgoing RTT string.
     */
    private void setRttCallIcon(boolean status) {

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null
                && (call.getState() == Call.State.INCOMING ||
                    call.getState() == Call.State.ACTIVE || call.getState() == Call.State.ONHOLD ||
                    call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING)) {
            status = false;
        }
        Log.d(TAG, "setRttCallIcon show: " + status, true);
        mRttCallIcon.setVisibility(status ? View.VISIBLE : View.GONE);
        mRTTCallText.setVisibility(status ? View.VISIBLE : View.GONE);

        if (status && call != null &&
                (call.getState() == Call.State.CONNECTING || call.getState() == Call.State.DIALING)) {
            mRTTCallText.setText(getResources().getString(R.string.rtt_outgoing_call));
        }
    }

    /**
     * Updates the state label and icon. The label is stored as the latest state label and the
     * end-call time blink is managed first. While disconnecting, the label becomes the last call
     * time. A non-empty label is not written while the end time blinks, nor for a disconnected
     * call when the in-call service is not bound; an empty label hides both label and icon.
     */
    private void updateCallStateLabelForCallState(int state, CharSequence callStateLabel, Drawable callStateIcon) {
        if (mOldCallState == state && TextUtils.equals(callStateLabel, mCallStateLabel.getText())) {
            return;
        }

        if (isVideoState() && getActivity() != null) {
            mLastestCallTime = ((InCallActivity) getActivity()).getCallElapsedTime();
        }

        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            if (AnswerMemoUtils.isAutoAnswered() == true) {
                state = Call.State.INCOMING;
            }
        }
        if (state == Call.State.DIALING) {
            mLastestCallTime = null;
        }

        mLastestCallStateLabel = callStateLabel;

        manageCallEndTimeBlink(state);
        if (state != Call.State.DISCONNECTED) {
            removeMessageForBlinkTime();
        }
        if (state == Call.State.DISCONNECTING) {
            callStateLabel = mLastestCallTime;
        }

        if (!TextUtils.isEmpty(callStateLabel)) {
            if (isBlinkForEndCall(state)) {
                Log.d(TAG, "not update stateLabel for blink call time");
            } else if (state == Call.State.DISCONNECTED &&
                    !InCallPresenter.getInstance().isServiceBound()) {
                Log.d(TAG, "not update stateLabel because service is not bound");
            } else {
                mCallStateLabel.setText(callStateLabel);
                mCallStateLabel.setContentDescription(callStateLabel);
                mCallStateLabel.setVisibility(View.VISIBLE);
            }

            // The state icon is hidden on multi-SIM devices and when no icon is given.
            if (callStateIcon == null
                    || InCallUIFeature.hasFeature("feature_multisim")) {
                mCallStateIcon.setVisibility(View.GONE);
            } else {
                mCallStateIcon.setVisibility(View.VISIBLE);
                mCallStateIcon.setAlpha(1.0f);
                mCallStateIcon.setImageDrawable(callStateIcon);
            }
        } else {
            if (isBlinkForEndCall(state)) {
                Log.d(TAG, "not update stateLabel for blink call time");
            } else {
                mCallStateLabel.setText(null);
                mCallStateLabel.setVisibility(View.GONE);
            }
            mCallStateIcon.setAlpha(0.0f);
            mCallStateIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the photo for a state change; nothing happens without a call, view, cached entry
     * or actual change. Entering or leaving hold redraws the photo so the hold tint updates. For
     * emergency calls with a photo, an ended call gets the emergency colour filter unless the
     * cover is closed, other states a transparent filter. Leaving INCOMING, becoming ACTIVE or a
     * bike call redraws the photo unless a sticker is displayed.
     */
    private void updatePhotoViewForCallState(int state) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }

        if (getView() == null || getView().getContext() == null) {
            Log.v(TAG, "updatePhotoViewForCallState getView() or context is empty: ");
            return;
        }

        ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getView()
                .getContext()).getInfo(call.getId());
        if (entry == null) {
            return;
        }

        if (mOldCallState == state) {
            return;
        }

        if (!BikeModeUtils.isBikeCall() && (mOldCallState == Call.State.ONHOLD
                || state == Call.State.ONHOLD)) {
            if (entry.gifPhoto != null) {
                setPrimaryGifImage(entry.gifPhoto);
            } else {
                setPrimaryImage(call, entry, entry.photo, entry.isPersonalPhotoAvailable);
            }
        }

        if (CallTypeUtils.checkEmergencyCall(call)) {
            if (entry.photo != null) {
                if (state == Call.State.DISCONNECTED) {
                    if (!AccessoryEventHandler.getInstance().isCoverClosed()) {
                        mPhoto.setColorFilter(getResources().getColor(
                                R.color.sec_photo_emergency_background_color));
                    }
                } else {
                    mPhoto.setColorFilter(getResources().getColor(android.R.color.transparent));
                }
            }
        }

        if (mOldCallState == Call.State.INCOMING || state == Call.State.ACTIVE
                || BikeModeUtils.isBikeCall()) {
            if (!isDisplayingAgif()) {
                if (entry.gifPhoto != null) {
                    setPrimaryGifImage(entry.gifPhoto);
                } else {
                    setPrimaryImage(call, entry, entry.photo, entry.isPersonalPhotoAvailable);
                }
            }
        }
    }

    /**
     * The state label is focusable only while the call is disconnecting or disconnected.
     */
    private void manageCallStateFocusable(int state) {
        if (mCallStateLabel != null) {
            if (state != Call.State.DISCONNECTING && state != Call.State.DISCONNECTED) {
                mCallStateLabel.setFocusable(false);
            } else {
                mCallStateLabel.setFocusable(true);
            }
        }
    }

    /**
     * The on-hold slash and text show only for a held call outside bike mode.
     */
    private void showOnHoldText(int state) {
        if (state == Call.State.ONHOLD && !BikeModeUtils.isBikeCall()) {
            mOnholdForwardSlash.setVisibility(View.VISIBLE);
            mOnholdText.setVisibility(View.VISIBLE);
        } else {
            mOnholdForwardSlash.setVisibility(View.GONE);
            mOnholdText.setVisibility(View.GONE);
        }
    }

    private void switchToVideoCallClicked() {
        ModifyCallUtils.sendSessionModifyRequest(3);
    }

    /**
     * Decides whether the caller info card may show. It returns false during answer processing,
     * while the Suguden guide is due, outside caller info card mode or for a popup answer, with
     * the EPDG notify banner, in ultra power saving mode, and for an entry without a number or
     * with either of the two presentation values tested below. Otherwise it returns true for
     * incoming, waiting or bike mode calls.
     */
    private boolean needToShowCallerInfoCardView(int state) {
        if (mIsAnswerProcessing || getView() == null) {
            return false;
        }

        if (InCallUtils.isExistsSuguden()
                && InCallUtils.getSugudenAnswerSetting(getView().getContext())
                && Settings.Global.getInt(InCallApp.getInstance().getContentResolver(),
                        "SugudenGuideShowNeverAgain", 0) == 0) {
            return false;
        }

        if (!InCallUISystemDB.isCallerInfoCardMode()
                || InCallPresenter.getInstance().isFromPopupForAnswer()) {
            return false;
        }

        if (InCallUIFeature.hasFeature("vzw_volte_ui") && mVolteView != null
                && mVolteView.isShowEpdgNotifyBanner()) {
            return false;
        }

        if (PhoneModeUtils.isUltraPowerSavingMode()) {
            return false;
        }

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getView().getContext())
                    .getInfo(call.getId());
            // Hidden or unknown numbers get no caller info card
            if (entry != null && (entry.number == null || entry.presentation == 2
                    || entry.presentation == 3)) {
                return false;
            }
        }

        return state == Call.State.INCOMING || state == Call.State.CALL_WAITING || BikeModeUtils.isBikeCall();
    }

    /**
     * Chooses the name sizing: a visible photo or sticker gives a fixed large size, a
     * sticker-specific one when the sticker shows, while no image enables auto-resize between the
     * default size and its minimum. The cast requires the name view in the layout to be a
     * SecCallTextView.
     */
    private void relayoutNameNumberTextView() {
        if (mPrimaryName == null) {
            return;
        }

        SecCallTextView nameView = (SecCallTextView) mPrimaryName;
        boolean isAgifPhotoShown = mAgifPhotoContainer != null
                && mAgifPhotoContainer.getVisibility() == View.VISIBLE;
        if ((mPhotoContainer != null && mPhotoContainer.getVisibility() == View.VISIBLE)
                || isAgifPhotoShown) {
            nameView.setAutoResize(false);
            if (isAgifPhotoShown) {
                nameView.setTextSizeLimitSpLarge(R.dimen.sec_call_agif_photo_contact_name_text_size);
            } else {
                nameView.setTextSizeLimitSpLarge(R.dimen.sec_call_photo_contact_name_text_size);
            }
        } else {
            nameView.setAutoResize(true);
            nameView.setTextSizeLimitSpLarge(R.dimen.sec_call_default_name_text_size);
            nameView.setAutoResizeTextMinLimit(R.dimen.sec_call_default_name_text_size_min_limit);
        }
    }

    /**
     * Restores the photo and caller info card after the answer animation is reverted.
     */
    private void revertForAnswer() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null || getView() == null) {
            return;
        }

        Log.i(TAG, "revertForAnswer: " + call.getState());
        ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getView().getContext())
                .getInfo(call.getId());
        if (entry != null) {
            if (entry.gifPhoto != null) {
                setPrimaryGifImage(entry.gifPhoto);
            } else {
                setPrimaryImage(call, entry, entry.photo, entry.isPersonalPhotoAvailable);
            }
        }

        if (mCallerInfoCardView != null) {
            boolean needToShowCallerInfoCardView = needToShowCallerInfoCardView(call.getState());
            mCallerInfoCardView.setVisibility(needToShowCallerInfoCardView ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows, positions or hides the caller info card. Once the contact query has completed, the
     * card is inflated if needed, filled from the entry and any core apps status, and placed below
     * the incoming caller info area. In non-Crane multi-window it is hidden when the answer circle
     * would reach it. Example: display 1000 px, circle margin 100 and circle size 300 leave 600
     * px, so a top margin of 600 or more hides the card. Under Crane the margin is replaced by the
     * enriched call margin.
     */
    private void setCallerInfoCardView() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }

        if (needToShowCallerInfoCardView(call.getState())) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getView().getContext())
                    .getInfo(call.getId());
            if (entry != null && entry.queryCompleted) {
                Log.i(TAG, "- queryCompleted");
                inflateCallerInfoCardView();
                if (mCallerInfoCardView != null) {
                    Log.i(TAG, "setCallerInfoCardView: update");
                    mCallerInfoCardView.update(getView().getContext(), 0, entry, false);
                    String number = call.getNumber();
                    CoreAppsContact contact = CoreAppsContactManager.getInstance().getCoreAppsContact(number);
                    if (contact != null && !TextUtils.isEmpty(contact.status)) {
                        mCallerInfoCardView.setProfileContent(contact.status);
                    }

                    int topMargin = (int) getResources().getDimension(R.dimen.caller_info_card_top_margin);
                    if (mPrimaryCallInfo != null && !BikeModeUtils.isBikeCall()) {
                        // The banner is measured, but the margin comes from
                        // getIncomingCallerInfoHeight; bike mode keeps the dimension resource.
                        mPrimaryCallInfo.measure(0, 0);
                        topMargin = getIncomingCallerInfoHeight();
                    }

                    int circleMarginBottom = (int) getResources()
                            .getDimension(R.dimen.incoming_call_tab_circle_margin_delta_bottom);
                    int circleSize = (int) getResources().getDimension(R.dimen.incoming_call_target_circle_size);
                    if (mDisplayHeight - circleMarginBottom - circleSize <= topMargin
                            && UiAdapter.getInstance().isInMultiWindowMode() && !RcsShareUI.isCrane) {
                        mCallerInfoCardView.setVisibility(View.GONE);
                    } else {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCallerInfoCardView
                                .getLayoutParams();
                        params.topMargin = topMargin;
                        mCallerInfoCardView.setLayoutParams(params);
                        mCallerInfoCardView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (mCallPlusView.isCrane() && mCallerInfoCardView != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCallerInfoCardView
                        .getLayoutParams();
                params.topMargin = (int) getActivity().getResources()
                        .getDimension(R.dimen.enriched_call_content_topmargin);
                mCallerInfoCardView.setLayoutParams(params);
            }
        } else if (mCallerInfoCardView != null) {
            mCallerInfoCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the end-call contact button. The below area is hidden when InCallUtils reports the
     * end-call contacts restriction, in bike mode, for a conference still disconnecting and when
     * the contact menu is not allowed. Otherwise the button reads add-to-contacts for an unknown
     * caller or one identified by call-protect info, and view-contact for a saved contact; with
     * two-phone registered, saved means the details can be viewed.
     */
    private void showEndCallContactBtn() {
        if (mBelowButtonLayout == null || mEndCallContactBtn == null) {
            return;
        }

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ENDCALL_CONTACTS_FOR_KNOX)) {
            mBelowButtonLayout.setVisibility(View.GONE);
            mEndCallContactBtn.setVisibility(View.GONE);
        } else if (BikeModeUtils.isBikeMode()) {
            mBelowButtonLayout.setVisibility(View.GONE);
            mEndCallContactBtn.setVisibility(View.GONE);
        } else if (call != null) {
            if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                Log.d(TAG, "showEndcallContactBtn - hide buttons becauase conference call is under disconnecting");
                mBelowButtonLayout.setVisibility(View.GONE);
                mEndCallContactBtn.setVisibility(View.GONE);
                return;
            }

            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getView().getContext())
                    .getInfo(call.getId());
            if (entry == null) {
                return;
            }

            boolean contactExists = entry.contactExists;
            if (InCallUIFeature.hasFeature("support_twophone") && InCallUISystemDB.isTwoPhoneRegistered()) {
                contactExists = entry.canViewContactDetails;
            }

            if (!InCallUtils.isShowContactMenu(getView().getContext(), entry)) {
                mBelowButtonLayout.setVisibility(View.GONE);
                mEndCallContactBtn.setVisibility(View.GONE);
                return;
            }

            if (!contactExists) {
                mEndCallContactBtn.setText(getResources().getString(R.string.secOnscreenAddToContactsText));
                mEndCallContactBtn.setContentDescription(getResources()
                        .getString(R.string.secOnscreenAddToContactsText));
            } else if (InCallUIFeature.hasFeature("callprotect_enable") && entry.callProtectInfo != null
                    && entry.callProtectInfo.name != null) {
                mEndCallContactBtn.setText(getResources().getString(R.string.secOnscreenAddToContactsText));
                mEndCallContactBtn.setContentDescription(getResources()
                        .getString(R.string.secOnscreenAddToContactsText));
            } else {
                mEndCallContactBtn.setText(getResources().getString(R.string.secOnscreenViewContactText));
                mEndCallContactBtn.setContentDescription(getResources()
                        .getString(R.string.secOnscreenViewContactText));
            }

            if (mResumeCallBtn != null) {
                mResumeCallBtn.setVisibility(View.GONE);
            }
            Log.d(TAG, "showEndCallContactBtn mBelowButtonLayout.setVisibility(View.VISIBLE)");
            mBelowButtonLayout.setVisibility(View.VISIBLE);
            // With IMS conference info available the area stays but the button is hidden;
            // otherwise it is shown and enabled per isEnabledEndCallContactButton.
            if (ImsCommonUtils.isAvailableIMSConferenceInfo()) {
                mEndCallContactBtn.setVisibility(View.GONE);
            } else {
                mEndCallContactBtn.setVisibility(View.VISIBLE);
                mEndCallContactBtn.setEnabled(isEnabledEndCallContactButton());
            }
        }
    }

    /**
     * Keeps the sticker in line with the call state when the sticker service is on. A live, unheld
     * call with a sticker URI shows it, unless it is an IMS conference, where the URI is dropped;
     * an ending call hides the sticker, drops its URI and releases the manager; a held call or no
     * URI just hides it. The forced update is requested only when a popup-answered call becomes
     * active.
     */
    private void updateAgifViewByCallState(int state, Call call) {
        if (!InCallUIFeature.hasFeature("agif_call_service") || call == null) {
            return;
        }

        Uri agifUri = call.getAgifUri();
        Log.i(TAG, "updateAgifViewByCallState: state-" + state + " call-" + call + " agifUri-" + agifUri);
        if (agifUri != null && call.getState() != Call.State.ONHOLD) {
            if (call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED) {
                if (SecCallExtraUtils.getIMSConferenceCall(call)) {
                    updateAgifContainer(false);
                    call.setAgifUri(null);
                } else {
                    Log.d(TAG, "The AGIF View is visible." + agifUri);
                    onSelectAgifContents(agifUri, call.getAgifImageFile(),
                            InCallPresenter.getInstance().isFromPopupForAnswer() && state == Call.State.ACTIVE);
                    updateAgifContainer(true);
                }
            } else {
                updateAgifContainer(false);
                call.setAgifUri(null);
                clearAgifImageManager();
            }
        } else {
            updateAgifContainer(false);
        }

        // After the call ends, the resume button is hidden if core apps reports stickers enabled
        // with the other party.
        if ((state == Call.State.DISCONNECTING || state == Call.State.DISCONNECTED) && CoreAppsManager.getInstance().isAgifEnabledWithOpponent(call)
                && mResumeCallBtn != null) {
            mResumeCallBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Fallback for ANI_NONE. A connecting or connected call finishes any end animation, hides the
     * contact button, and then shows the resume button when held and the call passes can(1), or
     * hides a visible below area otherwise; an IDLE call finishes the end animation and hides the
     * contact button.
     */
    private void updateBelowButton() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return;
        }

        int state = call.getState();
        Log.i(TAG, "updateBelowButton: " + Call.State.toString(state));
        if (Call.State.isConnectingOrConnected(state)) {
            if (mEndAnimatorSet != null && mEndAnimatorSet.isRunning()) {
                mEndAnimatorSet.end();
            }
            if (mEndCallContactBtn != null) {
                mEndCallContactBtn.setVisibility(View.GONE);
            }
            if (state == Call.State.ONHOLD && !InCallUIFeature.hasFeature("no_receiver_in_call")) {
                if (call != null && call.can(1) && mBelowButtonLayout != null
                        && mResumeCallBtn != null && mResumeCallBtn.getVisibility() != View.VISIBLE) {
                    mBelowButtonLayout.setVisibility(View.VISIBLE);
                    mResumeCallBtn.setVisibility(View.VISIBLE);
                    mResumeCallBtn.setEnabled(true);
                }
            } else if (mBelowButtonLayout != null && mResumeCallBtn != null
                    && mBelowButtonLayout.getVisibility() == View.VISIBLE
                    && mResumeCallBtn.getVisibility() == View.VISIBLE) {
                mBelowButtonLayout.setVisibility(View.GONE);
                mResumeCallBtn.setVisibility(View.GONE);
            }
        } else if (state == Call.State.IDLE) {
            if (mEndAnimatorSet != null && mEndAnimatorSet.isRunning()) {
                mEndAnimatorSet.end();
            }
            if (mEndCallContactBtn != null) {
                mEndCallContactBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The spacer above the sticker tray shows exactly when the sticker fragment is due.
     */
    private void updateBelowMarginAgifTray() {
        if (mCallCardBelowMarginAgifTray != null) {
            boolean needToShowAgifFragment = AgifCallServiceUtils.needToShowAgifFragment(getContext());
            Log.i(TAG, "updateBelowMarginAgifTray needToShowAgifFragment: " + needToShowAgifFragment, true);
            if (needToShowAgifFragment) {
                mCallCardBelowMarginAgifTray.setVisibility(View.VISIBLE);
            } else {
                mCallCardBelowMarginAgifTray.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the info container alpha: 0 while the dialpad shows, 0.4 for a held call outside bike
     * mode, 1 otherwise. Rejected or missed incoming calls leave it unchanged.
     */
    private void updateCallInfoContainer() {
        if (CallList.getInstance().isIncomingRejectedCall() || CallList.getInstance().isIncomingMissedCall()) {
            return;
        }

        Call call = InCallUtils.getCallToDisplay();
        if (getActivity() != null && ((InCallActivity) getActivity()).isDialpadVisible()) {
            if (mCallInfoContainer != null) {
                mCallInfoContainer.setAlpha(0.0f);
            }
        } else if (call != null && call.getState() == Call.State.ONHOLD && !BikeModeUtils.isBikeCall()) {
            if (mCallInfoContainer != null) {
                mCallInfoContainer.setAlpha(0.4f);
            }
        } else if (mCallInfoContainer != null) {
            mCallInfoContainer.setAlpha(1.0f);
        }
    }

    /**
     * Decides which information rows fit, in priority order: name, number and label, third row,
     * fourth row. It needs all these views and an open cover, and defers the work to the next
     * global layout so heights are current. Available height is the container height minus the
     * below buttons, the sticker when displayed and the photo.
     */
    @Override
    public void setCallCardPriority() {
        if (mCallStateContainer == null || mPrimaryNameLayout == null || mCallNumberAndLabel == null
                || mThirdPriorityInfoLayout == null || mForthPriorityInfoLayout == null
                || mPhotoContainer == null || mAgifPhotoContainer == null
                || mPrimaryCallCardContainerMain == null
                || AccessoryEventHandler.getInstance().isCoverClosed()) {
            return;
        }

        final ViewTreeObserver observer = mPrimaryCallInfo.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps it to a single pass even when the checks below
                // return early.
                mPrimaryCallInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!observer.isAlive() || !isAdded()
                        || InCallUtils.getCallToDisplay(CallList.getInstance(), null, false) == null) {
                    return;
                }

                mPrimaryCallCardContainerMain.measure(View.MeasureSpec.makeMeasureSpec(
                        mPrimaryCallCardContainerMain.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED);
                mPrimaryNameLayout.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int nameHeight = (int) getResources().getDimension(R.dimen.sec_primary_call_name_margin_top)
                        + mPrimaryNameLayout.getMeasuredHeight();
                int numberHeight = mCallNumberAndLabel.getMeasuredHeight();
                // The third row is measured unspecified, while the fourth row and number row use
                // their last measured heights.
                mThirdPriorityInfoLayout.measure(0, 0);
                int thirdHeight = mThirdPriorityInfoLayout.getMeasuredHeight();
                int forthHeight = mForthPriorityInfoLayout.getMeasuredHeight();
                int photoHeight = 0;
                if (mPhotoContainer.getVisibility() == View.VISIBLE) {
                    photoHeight = mPhotoContainer.getHeight();
                }
                mAgifPhotoContainer.measure(0, 0);
                int agifImageHeight = mAgifPhotoContainer.getMeasuredHeight();
                Log.d(TAG, "setCallCardPriority 1st(" + nameHeight + "), 2nd(" + numberHeight + "), 3rd("
                        + thirdHeight + "), 4th(" + forthHeight + "), photoHeight(" + photoHeight
                        + "), agifImageHeight(" + agifImageHeight + ")", true);

                double containerHeight = mPrimaryCallCardContainerMain.getHeight();
                double belowButtonHeight = 0.0;
                // Visible below buttons reserve 1.8 button heights plus one name margin.
                if ((mEndCallContactBtn != null && mEndCallContactBtn.getVisibility() == View.VISIBLE)
                        || (mResumeCallBtn != null && mResumeCallBtn.getVisibility() == View.VISIBLE)) {
                    belowButtonHeight = (double) (getResources().getDimension(R.dimen.sec_below_btn_height) * 1.8f)
                            + getResources().getDimension(R.dimen.sec_primary_call_name_margin_top);
                }
                // Example: container 1200, buttons 200 and photo 400 with no sticker leave 600;
                // with name 150, number 80, third 100 and fourth 120, all four rows fit, since 600
                // > 150, 450 > 80, 370 > 100 and 270 > 120.
                double availableHeight = containerHeight - belowButtonHeight;
                double remainArea = (isDisplayingAgif() ? availableHeight - agifImageHeight : availableHeight)
                        - photoHeight;
                Log.d(TAG, "setCallCardPriority belowButtonHeight(" + belowButtonHeight
                        + "), primaryCallCardContainerMain(" + containerHeight
                        + "), remainArea(" + remainArea + ")", true);

                // Each lower priority row is shown only if the one above it fits
                if (remainArea > nameHeight) {
                    mPrimaryNameLayout.setVisibility(View.VISIBLE);
                } else {
                    mPrimaryNameLayout.setVisibility(View.GONE);
                }
                remainArea -= nameHeight;

                if (remainArea > numberHeight && mPrimaryNameLayout.getVisibility() == View.VISIBLE) {
                    mCallNumberAndLabel.setVisibility(View.VISIBLE);
                } else {
                    mCallNumberAndLabel.setVisibility(View.GONE);
                }
                remainArea -= numberHeight;

                if (remainArea > thirdHeight && mCallNumberAndLabel.getVisibility() == View.VISIBLE) {
                    mThirdPriorityInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    mThirdPriorityInfoLayout.setVisibility(View.GONE);
                }

                if (remainArea - thirdHeight > forthHeight
                        && mThirdPriorityInfoLayout.getVisibility() == View.VISIBLE) {
                    mForthPriorityInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    mForthPriorityInfoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

} // End of class
