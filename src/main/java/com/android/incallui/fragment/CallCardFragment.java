/*
 * Base call-card fragment for the in-call screen. It implements the CallCardUi callbacks that
 * CallCardPresenter drives, and many of them have empty bodies in this class. It does handle
 * several shared pieces itself: the on-screen menu button and the rules for showing it, the
 * voice-recording indicator and its chronometer, the blinking end-of-call time, profile icons
 * inflated from view stubs, and a tablet-only volume button with a seek bar. Listeners are
 * registered with InCallPresenter, CoreAppsManager and AgifManager in onCreate and removed in
 * onDestroy. onCreateView returns null, so view fields stay null unless a subclass supplies a
 * layout, and most view code null-checks them. The end-call blink state is shared by
 * manageCallEndTimeBlink, the animator listener, removeMessageForBlinkTime and
 * stopCallEndTimeBlink.
 */
package com.android.incallui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.telecom.DisconnectCause;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.AnswerUi;
import com.android.incallui.BaseFragment;
import com.android.incallui.Call;
import com.android.incallui.CallCardPresenter;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallMenu;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.VolumeSeekBar;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.IAgifListener;
import com.android.incallui.callerinfocard.CallerInfoCardView;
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
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.PhotoringUtil;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.widget.SemHoverPopupWindow;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallCardFragment extends BaseFragment<CallCardPresenter, CallCardUi>
        implements View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, CallCardUi,
        InCallPresenter.ContentViewChangeListener, InCallPresenter.EmergencyModeListener,
        IAgifListener, CoreAppsManager.Listener {

    private static final String TAG = "CallCardFragment";

    /**
     * Number of fade-out/fade-in cycles for the end-of-call time; the DCM count is used instead
     * when the "dcm_end_call_time_blink_extension" feature is present.
     */
    protected static final int CALL_END_TIME_BLINK_COUNT_MAX = 2;
    protected static final int CALL_END_TIME_BLINK_COUNT_MAX_DCM = 3;
    /**
     * Filled by setDisplaySize from the content view size, falling back to the default display
     * size; both stay 0 until that method succeeds.
     */
    protected int mDisplayWidth;
    protected int mDisplayHeight;

    /**
     * Created lazily by getInCallMenu; menuButtonClicked does nothing while this is still null.
     */
    protected InCallMenu mInCallMenu;

    protected ViewGroup mPrimaryCallInfo;
    protected View mPrimaryCallCardContainer;
    protected View mPrimaryContainer;
    protected ViewGroup mPrimaryNameLayout;

    protected TextView mPrimaryName;
    protected TextView mPrimaryNameForTalkBack;
    protected TextView mPrimaryUpperName;
    protected TextView mPhoneNumber;
    protected TextView mPhoneNumberForTalkBack;
    protected TextView mNumberLabel;
    protected Button mResumeCallBtn;
    protected Button mEndCallContactBtn;
    protected ImageView mPhoto;
    protected View mOnScreenMenuBtnView;

    protected View mCallNumberAndLabel;
    protected ViewStub mProfileStub;
    protected ImageView mProfileIcon;

    protected ViewStub mSecondaryProfileStub;
    protected ImageView mSecondaryProfileIcon;
    protected ImageView mRttCallIcon;

    protected ViewGroup mIndicatorArea;
    protected TextView mElapsedTime;
    protected View mElapsedTimeLayout;
    protected View mPhotoContainer;
    protected View mPhotoContainerUnderView;

    protected View mForthPriorityInfoLayout;
    protected View mThirdPriorityInfoLayout;

    /**
     * Mirrors the latest onDialpadVisibilityChange value.
     */
    protected boolean mIsDialpadShowing;
    protected boolean mIsAnswerProcessing;

    // base container for onhold view
    protected View mOnholdContainer;
    protected TextView mOnholdText;
    protected TextView mOnholdForwardSlash;
    protected TextView mRTTCallText;

    /**
     * Appended after the end time once blinking stops, and cleared by stopCallEndTimeBlink.
     */
    protected CharSequence mLastestCallStateLabel;
    /**
     * Formatted end-of-call duration shown while blinking; manageCallEndTimeBlink refreshes it
     * from the presenter only when it is already non-null, and stopCallEndTimeBlink resets it to
     * null.
     */
    protected String mLastestCallTime;
    /**
     * Blink cycles still to run; each animation end decrements it. removeMessageForBlinkTime
     * forces it to 0 so that the next decrement goes negative and the blink stops without
     * replaying.
     */
    private int mEndCallRepeatCount;

    protected CallCardCrbtView mCrbtView;

    protected ViewStub mMultiTouchDummyStub;
    private View mMultiTouchDummyView;

    protected View mCallStateContainer;
    protected TextView mCallStateLabel;
    protected TextView mCallTypeLabel;
    protected ImageView mCallStateIcon;
    protected ImageView mRecordIcon;
    protected TextView mRecordText;
    protected Chronometer mRecordTime;
    protected View mCallInfoContainer;
    protected View mCallInfoContainerForCrbt;
    protected View mCallBannerContainer;
    protected View mPrimaryCallInfoBannerContainer;
    protected View mPrimaryCallInfoDummy;
    protected TextView mDivider;
    protected CallCardCallerInfoView mCallerInfoView;
    protected CallerInfoCardView mCallerInfoCardView;
    protected CallCardSugudenView mSugudenView;
    protected CallCardSmartCallView mSmartCallView;
    protected AnimatorSet mCallTimeAnimatorSet;
    protected ValueAnimator mLabelColorAnimator;
    protected ValueAnimator mNumberAndLabelColorAnimator;
    protected ValueAnimator mNameColorAnimator;

    protected CallCardMultiSimView mMultiSimView;
    protected CallCardTwoPhoneView mTwoPhoneView;
    protected CallCardChnFeatureView mChnFeatureView;
    protected CallCardVolteView mVolteView;
    protected CallCardMcidView mMcidView;
    protected CallCardCallPlusView mCallPlusView;
    protected CallCardJanskyView mJanskyView;
    protected Button mVolumeButton;
    protected VolumeSeekBar mVolumeSeekBarLayout;
    protected ViewStub mVolumeButtonStub;
    protected ViewStub mRecordInfoStub;

    /**
     * Copy-on-write list, so iterating the adapters while another path adds or removes one does
     * not throw ConcurrentModificationException.
     */
    protected final List<ICallCardViewAdapter> mViewAdapters = new CopyOnWriteArrayList<>();

    /**
     * True from onActivityCreated until onDestroy; reported through isActivityCreated.
     */
    private boolean mIsActivityCreated = false;
    protected ImageButton mOnScreenMenuIcon;
    protected View mOnScreenMenuContainer;
    protected View mOnScreenMoreMenuContainer;
    protected Button mOnScreenMenuBtn;
    protected View mBelowButtonLayout;
    protected View mMoreButtonContainer;
    protected View mNavigationBarArea;
    protected View mNameContainer;

    /**
     * When both this and the incoming state are DISCONNECTED, manageCallEndTimeBlink returns early
     * so a repeated disconnect does not restart the blink.
     */
    protected int mOldCallState = Call.State.IDLE;
    /**
     * Set when a blink starts and cleared when it stops, so a second DISCONNECTED update cannot
     * start a parallel blink.
     */
    private boolean mIsBlinkForEndCall = false;

    /**
     * Message codes for mHandler, each mapped to the reset or hide method of the same name.
     */
    protected final static int EVENT_RESET_MERGE_ANIM = 102;
    protected final static int EVENT_RESET_SWAP_ANIM = 103;
    protected final static int EVENT_RESET_SPLIT_ANIM = 104;
    protected final static int EVENT_HIDE_TOGGLING_VIEWS = 107;

    /**
     * Delays in milliseconds; setViewStatePostSplit uses EVENT_RESET_ANIM_DELAY for the split
     * reset.
     */
    protected final static int EVENT_RESET_ANIM_DELAY = 5000;
    protected final static int EVENT_RESET_ANIM_DELAY_VZW = 7000;
    protected final static int EVENT_HIDE_TOGGLING_VIEWS_DELAY = 1000;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the fragment. Each known message calls its matching reset hook, and other codes
     * are ignored.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_RESET_MERGE_ANIM:
                    Log.d(TAG, "reset merge animation");
                    resetMergeAnimation();
                    break;
                case EVENT_RESET_SWAP_ANIM:
                    Log.d(TAG, "reset swap animation");
                    resetSwapAnimation();
                    break;
                case EVENT_RESET_SPLIT_ANIM:
                    Log.d(TAG, "reset split animation");
                    resetSplitAnimation();
                    break;
                case EVENT_HIDE_TOGGLING_VIEWS:
                    Log.d(TAG, "hide toggling views");
                    hideVideoTogglingViews();
                    break;
                default:
                    break;
            }
        }
    };

    private void hideVideoTogglingViews() {

    }

    /**
     * Returns false by default; a subclass can override it to report a running merge.
     */
    protected boolean isMergeProcessing() {
        return false;
    }

    /**
     * The text is only logged. The only view effect is making the menu icon focusable while it is
     * visible, and the call expects mOnScreenMenuIcon to be non-null.
     */
    public void setMenuText(String text) {
        Log.d(TAG, "setMenuText: " + text);

        if (mOnScreenMenuIcon.getVisibility() == View.VISIBLE) {
            mOnScreenMenuIcon.setFocusable(true);
        }
    }

    /**
     * Routes the menu icon's click and long click back into this fragment's onClick and
     * onLongClick. It then hands the menu resource and anchor view to the host, which must be an
     * InCallActivity for the casts to succeed.
     */
    private void setupInCallPopupMenu(int menuId) {
        Log.d(TAG, "setupInCallPopupMenu()");
        if (mOnScreenMenuIcon != null) {
            mOnScreenMenuIcon.setOnClickListener(this);
            mOnScreenMenuIcon.setOnLongClickListener(this);
        }

        if (mOnScreenMenuBtnView != null && getActivity() != null) {
            ((InCallActivity)getActivity()).setupInCallMenu(menuId, mOnScreenMenuBtnView);
            ((InCallActivity)getActivity()).setInCallMenuInstance(getInCallMenu());
        } else  {
            Log.d(TAG, "activity is null");
        }
    }

    /**
     * Long-press label for icon buttons. Any hover popup fetched by reflection is dismissed first
     * so it does not overlap the toast, and a custom toast layout shows the view's content
     * description. The default offsets, with TOP|END gravity, are half the view width and the full
     * view height; a 96x96 view gives (48, 96).
     */
    private void showMoreOptionLabelToast(View view) {
        Log.d(TAG, "showMoreOptionLabelToast");
        if (view == null) {
            return;
        }

        SemHoverPopupWindow hoverPopup = (SemHoverPopupWindow) ReflectUtil.invoke(view,
                ReflectUtil.getMethod(View.class, "semGetHoverPopup", boolean.class), true);
        if (hoverPopup != null && hoverPopup.isShowing()) {
            hoverPopup.dismiss();
        }

        View toastLayout = ((LayoutInflater) getView().getContext().getSystemService("layout_inflater"))
                .inflate(R.layout.tw_transient_notification_actionbar, null);
        TextView toastMessage = (TextView) toastLayout.findViewById(R.id.toast_message);
        toastMessage.setText(view.getContentDescription());
        toastMessage.setTextColor(getResources().getColor(R.color.more_menu_label_text_color));

        int xOffset = view.getWidth() / 2;
        int yOffset = view.getHeight();
        // In multi-window mode the toast is placed from the view's screen position instead. The
        // measured size is rescaled from real to window density, so width 120 at real density 3.0
        // and window density 2.0 becomes 80.
        if (UiAdapter.getInstance().isInMultiWindowMode()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            if (location != null && location.length == 2) {
                Display display = ((WindowManager) getView().getContext().getSystemService("window"))
                        .getDefaultDisplay();
                DisplayMetrics realMetrics = new DisplayMetrics();
                display.getRealMetrics(realMetrics);
                float density = getResources().getDisplayMetrics().density;
                float realDensity = realMetrics.density;
                int scaledWidth = (int) (view.getMeasuredWidth() / realDensity * density);
                int scaledHeight = (int) (view.getMeasuredHeight() / realDensity * density);
                // the window density differs from the real display density, so place the toast by screen position
                if (density != realDensity) {
                    // Gravity is END, so x is measured from the right screen edge: with
                    // widthPixels 1440, a left edge at 1200 and scaledWidth 80, the offset is 1440
                    // - 1200 - 40 = 200.
                    xOffset = realMetrics.widthPixels - location[0] - scaledWidth / 2;
                    yOffset = location[1];
                } else {
                    // With matching densities the toast sits just below the view: its screen top
                    // plus its scaled height.
                    yOffset = location[1] + scaledHeight;
                }
            }
        }

        Toast toast = new Toast(getView().getContext());
        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.END, xOffset, yOffset);
        toast.show();
    }

    @Override
    public boolean isManageConferenceVisible() {
        return false;
    }

    @Override
    public boolean isCallSubjectVisible() {
        return false;
    }

    @Override
    public void showManageConferenceCallButton(boolean visible) {

    }

    /**
     * Full-screen mode is allowed by default.
     */
    @Override
    public boolean isAvailableFullScreenMode() {
        return true;
    }

    @Override
    public void updateCallCard(Call call) {

    }

    /**
     * True only while a blink is running and the call is DISCONNECTED.
     */
    protected boolean isBlinkForEndCall(int callState) {
        return mIsBlinkForEndCall && callState == Call.State.DISCONNECTED;
    }

    /**
     * Handles the end-of-call display. For DISCONNECTING and DISCONNECTED it sets the spoken
     * duration, and DISCONNECTING also hides the live timer. On DISCONNECTED it refreshes the
     * stored time and starts the blink, unless that time is empty or a blink is already running.
     */
    protected void manageCallEndTimeBlink(int callState) {
        if (callState == Call.State.DISCONNECTED && mOldCallState == Call.State.DISCONNECTED) {
            Log.d(TAG, "manageCallEndTimeBlink : do not update because the state was not changed");
            return;
        }

        if (mCallStateLabel != null &&
                (callState == Call.State.DISCONNECTED || callState == Call.State.DISCONNECTING)) {
            // setTTS does nothing when mLastestCallTime is null, so the label keeps its previous
            // description.
            setTTS(mLastestCallTime, mCallStateLabel);
        }
        if (mElapsedTime != null && callState == Call.State.DISCONNECTING) {
            mElapsedTime.setVisibility(View.GONE);
        }
        if (mCallStateLabel != null
                && callState == Call.State.DISCONNECTED) {
            // The presenter's call time is in milliseconds and is divided down to whole seconds
            // (83500 becomes 83) before formatting. Video calls keep the stored text.
            if (mLastestCallTime != null && getPresenter().getCallTime() > 0 && !CallTypeUtils.isVideoCall()) {
                mLastestCallTime = PhoneDateUtils.formatElapsedTime(getPresenter().getCallTime() / 1000);
            }

            Log.d(TAG, "manageCallEndTimeBlink");

            if (!TextUtils.isEmpty(mLastestCallTime)
                    && !isBlinkForEndCall(callState)) {
                Log.d(TAG, "startCallEndTimeBlink mLastestCallTime : " + mLastestCallTime);
                mIsBlinkForEndCall = true;
                mCallStateLabel.setText(mLastestCallTime);
                mCallStateLabel.setVisibility(View.VISIBLE);
                // Sets the cycle count before the animation starts, because the end listener reads
                // and decrements it.
                mEndCallRepeatCount = InCallUIFeature.hasFeature("dcm_end_call_time_blink_extension")
                        ? CALL_END_TIME_BLINK_COUNT_MAX_DCM : CALL_END_TIME_BLINK_COUNT_MAX;
                animateForBlinkCallTime();
            }
        }
    }

    /**
     * Builds the fade set once and reuses it for every cycle. The fade-in starts after a delay
     * equal to the fade-out duration, so one cycle lasts twice the resource duration. At each end
     * the counter decides what happens: above 0 replays, exactly 0 calls stopCallEndTimeBlink, and
     * below 0 means removeMessageForBlinkTime cut it short. With a count of 2, the first end
     * leaves 1 and replays, and the second end leaves 0 and stops.
     */
    private void animateForBlinkCallTime() {
        if (mCallStateLabel != null) {
            // Resets alpha so every cycle starts fully visible, even if an earlier cycle ended
            // partway through.
            mCallStateLabel.setAlpha(1.0f);
            if (mCallTimeAnimatorSet == null) {
                mCallTimeAnimatorSet = new AnimatorSet();
                int animationTime = getResources().getInteger(R.integer.call_time_animation_duration);

                ObjectAnimator timeFadeout = ObjectAnimator.ofFloat(mCallStateLabel, View.ALPHA, 0f);
                timeFadeout.setInterpolator(new LinearInterpolator());
                timeFadeout.setDuration(animationTime);
                mCallTimeAnimatorSet.play(timeFadeout);

                ObjectAnimator timeFadein = ObjectAnimator.ofFloat(mCallStateLabel, View.ALPHA, 1f);
                timeFadein.setInterpolator(new LinearInterpolator());
                timeFadein.setDuration(animationTime).setStartDelay(animationTime);
                mCallTimeAnimatorSet.play(timeFadein);

                mCallTimeAnimatorSet.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mEndCallRepeatCount--;

                        if (mEndCallRepeatCount > 0) {
                            animateForBlinkCallTime();
                        } else if (mEndCallRepeatCount == 0) {
                            stopCallEndTimeBlink();
                        } else {
                            // the blink was stopped while running
                            mIsBlinkForEndCall = false;
                        }
                    }

                });
            }
            mCallTimeAnimatorSet.start();
        }
    }

    /**
     * Ends the blink and shows "time  label" with two spaces. The content description is only the
     * state label, and only when both parts are non-empty. All blink state is then cleared so a
     * later disconnect can blink again.
     */
    private void stopCallEndTimeBlink() {
        Log.d(TAG, "stopCallEndTimeBlink");
        removeMessageForBlinkTime();
        if (mCallStateLabel != null && !TextUtils.isEmpty(mLastestCallStateLabel) &&
                !TextUtils.isEmpty(mLastestCallTime)) {
            StringBuilder sb = new StringBuilder();
            sb.append(mLastestCallTime).append("  ").append(mLastestCallStateLabel);
            mCallStateLabel.setText(sb);
            mCallStateLabel.setContentDescription(mLastestCallStateLabel);
            mCallStateLabel.setAlpha(1.0f);
        }

        mIsBlinkForEndCall = false;
        mLastestCallTime = null;
        mLastestCallStateLabel = null;
    }

    /**
     * Shows the menu only for a displayed call that is not INCOMING, DIALING, CONNECTING,
     * DISCONNECTING or DISCONNECTED. Each later check can only turn the answer to false. The
     * checks are Knox policy, lost-phone lock, domestic OTA, options availability, secure mode,
     * auto-answer, an active 911 call, and the CDMA multiparty button.
     */
    @Override
    public boolean needToShowMenu() {
        boolean needToShow;

        // Returns false early when detached, because getInCallMenu and the resource-based checks
        // need the view and the activity.
        if (getActivity() == null || !isAdded()) {
            Log.d(TAG, "needToShowMenu: fragment is detached from activity, return", true);
            return false;
        }

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        needToShow = call != null &&
                       call.getState() != Call.State.INCOMING &&
                       call.getState() != Call.State.DIALING &&
                       call.getState() != Call.State.DISCONNECTING &&
                       call.getState() != Call.State.DISCONNECTED &&
                       call.getState() != Call.State.CONNECTING;

        if (needToShow && InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MENU_FOR_KNOX)) {
            needToShow = false;
        }

        if (needToShow && InCallUISystemDB.isLostPhoneLock()) {
            needToShow = false;
        }

        // Compares against the literal "true", so a missing or empty property leaves the menu
        // enabled.
        if (needToShow && "true".equals(SemSystemProperties.get("ril.domesticOtaStart"))) {
            needToShow = false;
        }

        // Need to check any option is existed.
        // Use incallmenu options menu for showing exist menu item.
        if (needToShow && getInCallMenu() != null
                && !CallTypeUtils.isVideoCall(call)) {
            // Video calls skip this check, so a video call can show the menu without any option
            // items.
            needToShow = getInCallMenu().isExistOptionsItem();
        }

        // This and the following checks run even when needToShow is already false; they can only
        // lower it.
        if (InCallUIFeature.hasFeature("support_nsri_secure") &&
                InCallUISystemDB.isNsriSecureCallMode()) {
            needToShow = false;
        }

        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            Log.d(TAG, "needToShowMenu :  isAutoAnswered " + AnswerMemoUtils.isAutoAnswered());
            if (AnswerMemoUtils.isAutoAnswered()) {
                needToShow = false;
            }
        }

        if (InCallUIFeature.hasFeature("end_call_when_dial_e911")) {
            Call activeCall = CallList.getInstance().getActiveCall();
            // Compares the handle's scheme-specific part, so a handle such as tel:911 matches
            // while other numbers do not.
            if (activeCall != null && activeCall.getHandle() != null
                    && "911".equals(
                            activeCall.getHandle().getSchemeSpecificPart())) {
                needToShow = false;
            }
        }

        if (InCallUIFeature.hasFeature("china_cdma_call")) {
            // The CDMA multiparty button takes the menu's place whenever showCdmaMultipartyBtn
            // reports swap or merge is possible.
            if (showCdmaMultipartyBtn()) {
                needToShow = false;
            }
        }

        Log.d(TAG, "needToShowMenu: " + needToShow);
        return needToShow;
    }

    /**
     * Volume button shows for any displayed call except INCOMING, DISCONNECTING and DISCONNECTED;
     * a null call hides it.
     */
    @Override
    public boolean needToShowVolumeButton() {
        boolean needToShow = false;

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        needToShow = (call != null && call.getState() != Call.State.INCOMING &&
                call.getState() != Call.State.DISCONNECTING &&
                call.getState() != Call.State.DISCONNECTED);

        Log.d(TAG, "needToShowVolumeButton: " + needToShow);
        return needToShow;
    }

    @Override
    public boolean isShowingCameraEffectUi() {
        return false;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the card keeps its layout space while hidden.
     */
    @Override
    public void setCallCardVisible(boolean visible) {
        if (getView() == null) {
            Log.d(TAG, "setVisible - - getView() == null");
        } else if (visible) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    protected void inflateRecordInfo() {
    }

    /**
     * Only acts while the blink animator is running. If cycles remained, the label is restored to
     * the plain time text. The count is then set to 0 before end(), so the end listener decrements
     * it to -1 and only clears the blink flag instead of replaying or appending the state label.
     */
    protected void removeMessageForBlinkTime() {
        if (mCallTimeAnimatorSet != null && mCallTimeAnimatorSet.isRunning()) {
            if (mCallStateLabel != null && mEndCallRepeatCount > 0) {
                mCallStateLabel.setText(mLastestCallTime);
            }

            mEndCallRepeatCount = 0;
            mCallTimeAnimatorSet.end();
        }
    }

    /**
     * Reflects whether the menu icon is visible, not whether the popup menu itself is open.
     */
    @Override
    public boolean isMenuShowing() {
        return mOnScreenMenuIcon != null && mOnScreenMenuIcon.getVisibility() == View.VISIBLE;
    }

    /**
     * False when no call is displayed.
     */
    protected boolean isVideoState() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean isVideo = call != null ? call.hasVideoState() : false;

        return isVideo;
    }

    protected void dismissInCallMenu() {
        UiAdapter.getInstance().dismissInCallMenu();
    }

    protected void resetMergeAnimation() {

    }

    protected void resetSwapAnimation() {

    }

    protected void resetSplitAnimation() {

    }

    /**
     * A pending reset message means a merge, swap or split animation is still waiting to be reset.
     */
    public boolean hasAnimationMsg() {
        return mHandler.hasMessages(EVENT_RESET_SWAP_ANIM) || mHandler.hasMessages(EVENT_RESET_MERGE_ANIM)
                || mHandler.hasMessages(EVENT_RESET_SPLIT_ANIM);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        /*
         * We do not support populating the AccessibilityEvent per Accessibility guidelines.
         * Always return false here.
         */
        return false;
    }

    @Override
    public void sendAccessibilityAnnouncement() {
    }

    @Override
    public void setPrimaryName(String nameForCall, boolean nameIsNumber) {
    }

    @Override
    public void setProgressSpinnerVisible(boolean visible) {
    }

    @Override
    public void setPrimaryImage(Drawable image, boolean showDefaultImage) {
    }

    @Override
    public void setPrimaryImage(Call call, ContactInfoCache.ContactCacheEntry entry, Drawable image,
            boolean showDefaultImage) {

    }

    @Override
    public void setPrimaryGifImage(GifDrawable gif) {

    }

    @Override
    public void setPrimary(String number, String name, boolean nameIsNumber, String label, Drawable photo,
            boolean isConference, boolean isSipCall, boolean isForwarded) {

    }

    @Override
    public void setPrimary(String number, String name, boolean nameIsNumber, boolean isConference,
            boolean isVideoCall, ContactInfoCache.ContactCacheEntry contactCacheEntry, boolean isSpam) {

    }

    /**
     * Converts milliseconds to whole seconds before formatting and passing the result to the
     * string overload.
     */
    @Override
    public void setPrimaryCallElapsedTime(boolean shouldShow, long duration) {
        setPrimaryCallElapsedTime(shouldShow, PhoneDateUtils.formatElapsedTime(duration / 1000));
    }

    @Override
    public void setPrimaryCallElapsedTime(boolean shouldShow, String durationString) {

    }

    /**
     * Shows or hides the recording indicator. The show path needs the fragment attached, an active
     * recording, and no answer animation running.
     */
    @Override
    public void manageRecordInfo(boolean showRecordInfo, boolean isPaused) {
        Log.d(TAG, "manageRecordInfo(showRecordInfo=" + showRecordInfo + ", isPaused=" + isPaused + ")...");

        if (!isAdded()) {
            Log.d(TAG, "fragment is detached from activity, return");
            return;
        }

        AnswerUi answerUi = UiAdapter.getInstance().getAnswerUi();
        if (answerUi != null) {
            Log.i(this, "answer animation is running");
            // Non-short-circuit & on booleans gives the same result as &&: info is shown only if
            // requested and no answer animation is running.
            showRecordInfo = showRecordInfo & !(answerUi.isAnswerAnimationRunning());
        }

        PhoneVoiceRecorderManager recorderMgr = PhoneVoiceRecorderManager.getInstance();
        if (recorderMgr != null) {
            // Inflation must come before updateRecordTime, because the chronometer field is only
            // available once the record info is inflated.
            if (showRecordInfo && recorderMgr.isRecording()) {
                inflateRecordInfo();
                updateRecordTime(isPaused);

                if (mRecordInfoStub != null) {
                    mRecordInfoStub.setVisibility(View.VISIBLE);

                    if (mRecordIcon != null) {
                        // Paused shows the pause image with no background; recording shows the
                        // notification background with no foreground image.
                        mRecordIcon.setBackground(isPaused ? null : getResources().getDrawable(R.drawable.sec_record_noti_icon));
                        mRecordIcon.setImageDrawable(isPaused ? getResources().
                                getDrawable(R.drawable.voicecall_recording_ic_pause) : null);
                    }

                    if (mRecordText != null) {
                        mRecordText.setVisibility(isPaused ? View.GONE : View.VISIBLE);
                    }
                }
            } else {
                // answer memo auto record should not be stopped
                if (!AnswerMemoUtils.isAutoAnswered()) {
                    if (mRecordInfoStub != null) {
                        mRecordInfoStub.setVisibility(View.GONE);
                    }
                    if (mRecordTime != null) {
                        mRecordTime.stop();
                        // Resets the base to now so that a later start counts from zero instead of
                        // the old recording length.
                        mRecordTime.setBase(SystemClock.elapsedRealtime());
                    }
                }
            }
        }
    }

    /**
     * Drives the record chronometer from the recorder's elapsed time. Running sets the base to now
     * minus recordTime, so a recordTime of 42000 ms starts the display at 42 seconds and counts
     * up. Paused shows a fixed formatted value in whole seconds and stops the chronometer. With no
     * recording, it stops and rebases to now.
     */
    @Override
    public void updateRecordTime(boolean isPaused) {
        Log.d(TAG, "updateRecordTime isPaused=" + isPaused);
        PhoneVoiceRecorderManager recorderMgr = InCallPresenter.getInstance().getRecorderMgr();
        if (recorderMgr != null && recorderMgr.isRecording()) {
            if (mRecordTime != null) {
                long recordTime = recorderMgr.getRecordTime();
                if (!isPaused) {
                    Log.d(TAG, "start record time");
                    mRecordTime.setBase(android.os.SystemClock.elapsedRealtime() - recordTime);
                    mRecordTime.start();
                } else {
                    mRecordTime.setText(PhoneDateUtils.formatElapsedTime(recordTime / 1000));
                    mRecordTime.stop();
                }
            }
         } else {
            if (mRecordTime != null) {
                mRecordTime.stop();
            }
            long currentTime = SystemClock.elapsedRealtime();
            if (mRecordTime != null) {
                mRecordTime.setBase(currentTime);
            }
        }
    }

    /**
     * Inflates the profile icon stub on first use, which needs a non-null view. Type 1 shows the
     * work icon, 2 Knox and 3 secure folder. Any other non-zero type shows the icon with whatever
     * image it last had, and 0 hides it.
     */
    protected void setProfileIcon(long type) {
        if (mProfileStub == null) {
            mProfileStub = (ViewStub) getView().findViewById(R.id.profileIcon_stub);

            if (mProfileStub != null) {
                mProfileStub.inflate();
                mProfileIcon = (ImageView) getView().findViewById(R.id.profileIcon);
            }
        }
        if (mProfileStub != null && mProfileIcon != null) {
            if (type != 0) {
                if (type == 1) {
                    /* icon for work call */
                    mProfileIcon.setImageResource(R.drawable.voicecall_info_ic_work);
                } else if (type == 2) {
                    /* icon for knox call */
                    mProfileIcon.setImageResource(R.drawable.voicecall_info_ic_knox);
                } else if (type == 3) {
                    /* icon for secure folder call */
                    mProfileIcon.setImageResource(R.drawable.voicecall_info_ic_secure_folder);
                }

                // After inflation the stub's visibility call is forwarded to the inflated view,
                // and the icon is also set explicitly.
                mProfileStub.setVisibility(View.VISIBLE);
                mProfileIcon.setVisibility(View.VISIBLE);
            } else {
                mProfileStub.setVisibility(View.GONE);
                mProfileIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as setProfileIcon but for the secondary call's icon stub and view, with the same type
     * mapping and lazy inflation.
     */
    protected void setSecondaryProfileIcon(long type) {
        if (mSecondaryProfileStub == null) {
            mSecondaryProfileStub = (ViewStub) getView().findViewById(R.id.secondary_profileIcon_stub);

            if (mSecondaryProfileStub != null) {
                mSecondaryProfileStub.inflate();
                mSecondaryProfileIcon = (ImageView) getView().findViewById(R.id.secondaryProfileIcon);
            }
        }
        if (mSecondaryProfileStub != null && mSecondaryProfileIcon != null) {
            if (type != 0) {
                if (type == 1) {
                    /* icon for work call */
                    mSecondaryProfileIcon.setImageResource(R.drawable.voicecall_info_ic_work);
                } else if (type == 2) {
                    /* icon for knox call */
                    mSecondaryProfileIcon.setImageResource(R.drawable.voicecall_info_ic_knox);
                } else if (type == 3) {
                    /* icon for secure folder call */
                    mSecondaryProfileIcon.setImageResource(R.drawable.voicecall_info_ic_secure_folder);
                }

                mSecondaryProfileStub.setVisibility(View.VISIBLE);
                mSecondaryProfileIcon.setVisibility(View.VISIBLE);
            } else {
                mSecondaryProfileStub.setVisibility(View.GONE);
                mSecondaryProfileIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSecondary(boolean shouldShow, String name, boolean nameIsNumber, String label, Drawable photo,
            boolean isConference, boolean isSpam, ContactInfoCache.ContactCacheEntry contactInfo) {

    }

    @Override
    public void setSecondary(boolean shouldShow, String name, boolean nameIsNumber, String label,
            String providerLabel, boolean isConference, boolean isVideoCall, boolean isFullscreen) {

    }

    @Override
    public boolean isPrimaryVisible() {
        return true;
    }

    /**
     * Same behavior as setCallCardVisible: INVISIBLE keeps the layout space.
     */
    @Override
    public void setVisible(boolean on) {
        if (getView() == null) {
            Log.d(TAG, "setVisible - - getView() == null");
        } else if (on) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showModifyStateInfoBanner(boolean show, String displayName, int viewState) {

    }

    @Override
    public void showRecordingInfo(boolean on) {
    }

    @Override
    public void showForwardIndicator(boolean on) {
    }

    /**
     * Returns the center of the call info container in window coordinates. A container at (100,
     * 400) sized 800x300 gives (500, 550), and a missing container gives (0, 0).
     */
    @Override
    public int[] getPivot() {
        int[] pivot = new int[2];
        if (mCallInfoContainer != null) {
            // it's center of call info container.
            mCallInfoContainer.getLocationInWindow(pivot);
            pivot[0] += mCallInfoContainer.getWidth()/2;
            pivot[1]+= mCallInfoContainer.getHeight()/2;
        }
        Log.v(TAG, "getPivot: " + pivot[0] + ", " + pivot[1], true);

        return pivot;
    }

    /**
     * Dismisses the popup only when the activity's own menu is open. This fragment's mInCallMenu
     * is left in place.
     */
    public void forceDestroyInCallMenu() {
        InCallActivity inCallActivity = (InCallActivity)getActivity();
        InCallMenu inCallMenu = null;
        if (inCallActivity != null) {
            inCallMenu =  inCallActivity.getInCallMenu();
        }
        Log.d(TAG, "CallCardFragment getActivity() != null && inCallMenu != null " +
                (getActivity() != null) + " " + (inCallMenu != null));
        if (getActivity() != null && inCallMenu != null && inCallMenu.isMenuOpen()) {
            Log.d(TAG, "DISMISS Called from CallCardFragment : for menu getInCallMenu() : " + getInCallMenu());
            UiAdapter.getInstance().dismissInCallMenu();
        }
    }

    @Override
    public void showHdAudioIndicator(boolean on) {
    }

    /**
     * Builds the spoken duration from "H:MM:SS" or "MM:SS" text; other part counts are ignored. In
     * two-part text the hour stays null and parses to -1, so hours are omitted. For example,
     * "1:05:09" yields 1, 5 and 9. Unparseable parts become -1 rather than throwing.
     */
    public void setTTS(String timeText, View view) {
        if (timeText != null) {
            String[] timeVal = timeText.split(":");
            String hour = null, min = null, sec = null;
            if (timeVal.length < 2 || timeVal.length > 3) return;
            if (timeVal.length == 3) {
                hour = timeVal[0];
                min = timeVal[1];
                sec = timeVal[2];
            } else {
                min = timeVal[0];
                sec = timeVal[1];
            }

            String findResult = getStringForElapsedTime(parseInt(hour),parseInt(min),parseInt(sec));
            // If getStringForElapsedTime returns null because the fragment is detached, the
            // description is cleared to null.
            view.setContentDescription(findResult);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 gives 1 hour,
     * 125000/60000 = 2 minutes, and 5000/1000 = 5 seconds. Zero or negative input leaves the
     * description unchanged.
     */
    public void setTTS(long time, View view) {
        if (time > 0) {
            String findResult = getStringForElapsedTime( (int) (time/3600000),(int) ((time%3600000)/60000), (int)((time%60000)/1000));
            view.setContentDescription(findResult);
        }
    }

    /**
     * Returns -1 for null or non-numeric text, which callers treat as "no hours".
     */
    private int parseInt(String hour) {
        int ret = -1;
        if(hour != null) {
            try {
                ret = Integer.parseInt(hour);
            }catch (Exception e) {}
        }
        return ret;
    }

    /**
     * Fills the "%d" placeholder in the localized hour, minute and second templates. The hours
     * part is added only when hour > 0. A space is always placed before the minutes, so text
     * without hours begins with a space. Minutes and seconds are always included, even at 0 or -1.
     */
    private String getStringForElapsedTime(int hour, int min, int sec) {
        String ret = null;
        if (!this.isAdded()) {
            Log.d(TAG, "fragment is detached from activity, return");
            return null;
        }
        /*
         * %d is pattern.
         * if %d is found, replace it with second arg.
         */
        String[] arr = {"%d"};
        StringBuffer buf = new StringBuffer();
        try {
            String min_string = String.valueOf(min);
            String[] min_str = {min_string};
            CharSequence minStr = TextUtils.replace(this.getText(R.string.tts_minutes), arr, min_str);

            String sec_string = String.valueOf(sec);
            String[] sec_str = {sec_string};
            CharSequence secStr = TextUtils.replace(this.getText(R.string.tts_seconds), arr, sec_str);

            if (hour > 0) {
                String hour_string =String.valueOf(hour);
                String[] hour_str = {hour_string};
                CharSequence hourStr = TextUtils.replace(this.getText(R.string.tts_hours), arr, hour_str);
                buf.append(hourStr);
            }

            buf.append(" ");
            buf.append(minStr);
            buf.append(" ");
            buf.append(secStr);
        } catch (java.lang.IndexOutOfBoundsException e) {
           Log.e(TAG," getStringForElapsedTime IndexOutOfBoundsException ");
           buf.append(" ");
        }
        ret = buf.toString();

        return ret;
    }

    public void setCallState(int callState, int videoState,
            int sessionModificationState, DisconnectCause disconnectCause,
            String connectionLabel, Drawable callStateIcon, String gatewayNumber) {
    }

    @Override
    public void setCallState(int state, int videoState, int sessionModificationState,
            DisconnectCause disconnectCause, String callStateLabel, Drawable gatewayIcon,
            String connectionLabel, boolean isGatewayCall, boolean isOnHold, boolean isWifiCall) {

    }

    @Override
    public void setCallSubject(String callSubject) {

    }

    @Override
    public void setSecondaryCallElapsedTime(boolean shouldShow, long elapsedTime) {
        setSecondaryCallElapsedTime(shouldShow, PhoneDateUtils.formatElapsedTime(elapsedTime / 1000));
    }

    @Override
    public void setSecondaryCallElapsedTime(boolean shouldShow, String elapsedTime) {

    }

    @Override
    public void setSecondaryImage(Drawable image, boolean showDefaultImage) {

    }

    @Override
    public void setSecondaryInfoVisible(boolean visible) {

    }

    @Override
    public void setCallbackNumber(String number, boolean isEmergencyCalls) {
    }

    @Override
    public void setPrimaryPhoneNumber(String number) {
    }

    @Override
    public void setPrimaryLabel(String label) {

    }

    @Override
    public void setPrimaryPhoneNumberLocator(String locator) {

    }

    @Override
    public void setPrimaryCityId(String city) {

    }

    @Override
    public void setPrimaryVisible(boolean shouldShow) {
    }

    @Override
    public void setPrimaryVisibleByDialpad(boolean shouldShow) {

    }

    /**
     * Registers for emergency-mode changes only when safety care is supported, which matches the
     * conditional removal in onDestroy. The other three listeners are always registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (InCallUIFeature.hasFeature("support_safetycare")) {
            InCallPresenter.getInstance().addEmergencyModeListener(this);
        }
        CoreAppsManager.getInstance().addListener(this);
        InCallPresenter.getInstance().addContentViewChangeListener(this);
        AgifManager.getInstance().addAgifListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Returns null after the base call, so this class alone creates no view; view-dependent
        // methods null-check their fields or require a subclass layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return null;
    }

    /**
     * Clears the activity flag, then removes every listener added in onCreate. It stops the record
     * chronometer and CoreApps media sound, and shows a pending app-update dialog once, clearing
     * the flag so it is not shown again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        mIsActivityCreated = false;

        if (InCallUIFeature.hasFeature("support_safetycare")) {
            InCallPresenter.getInstance().removeEmergencyModeListener(this);
        }

        InCallPresenter.getInstance().removeContentViewChangeListener(this);
        AgifManager.getInstance().removeAgifListener(this);

        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            if (mRecordTime != null) {
                mRecordTime.stop();
            }
        }
        CoreAppsManager.getInstance().stopMediaSound();
        CoreAppsManager.getInstance().removeListener(this);

        /* show the pending app update dialog */
        if (InCallPresenter.getInstance().getIsNeedAppUpdate()) {
            PackageHelpers.showAppUpdateDialogActivity();
            InCallPresenter.getInstance().setIsNeedAppUpdate(false);
        }
    }

    /**
     * Marks the activity as created and initializes the presenter with the first call in CallList,
     * which may be null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        mIsActivityCreated = true;

        Call call = CallList.getInstance().getFirstCall();
        getPresenter().init(getActivity(), call);
    }

    @Override
    public float getSpaceBesideCallCard() {

        return 0f;
    }

    public boolean isAnswerProcessing() {

        return mIsAnswerProcessing;
    }

    @Override
    public boolean isInExceptionArea(int x, int y) {

        return false;
    }

    @Override
    public boolean isActivityCreated() {
        return mIsActivityCreated;
    }

    @Override
    public CallCardUi getUi() {

        return this;
    }

    @Override
    public CallCardPresenter createPresenter() {
        return new CallCardPresenter();
    }

    /**
     * Answer-memo indicator, handled only for an auto-answered call. The info is shown when the
     * call is active and recording. The time is refreshed whenever recording, active or not. Calls
     * that were not auto-answered have the indicator hidden.
     */
    @Override
    public void manageAnswerMemoRecord(boolean isActive) {
        Log.d(TAG, "manageAnswerMemoRecord " + isActive);
        AnswerMemoRecorderManager recorderMgr = InCallPresenter.getInstance().getAnsMemoRecorderMgr();
        Log.d(TAG, "AnswerMemoUtils.isAutoAnswered() " + AnswerMemoUtils.isAutoAnswered());
        if (recorderMgr != null) {
            Log.d(TAG, "recorderMgr.isRecording() " + recorderMgr.isRecording());
            if (AnswerMemoUtils.isAutoAnswered()) {
                if (isActive && recorderMgr.isRecording()) {
                    inflateRecordInfo();
                    if (mRecordInfoStub != null) {
                        mRecordInfoStub.setVisibility(View.VISIBLE);
                    }
                }
                if (recorderMgr.isRecording()) {
                    updateAnswerMemoRecordTime();
                }
            } else if (mRecordInfoStub != null) {
                mRecordInfoStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the chronometer from the memo recorder's elapsed time. With uptime at 500000 and
     * recordTime at 30000, the base is 470000 and the display starts at 30 seconds. A negative
     * base falls back to static text. The spoken duration is set in both cases.
     */
    private void updateAnswerMemoRecordTime() {
        Log.d(TAG, "updateAnswerMemoRecordTime");
        if (!isAdded()) {
            Log.d(TAG, "fragment is detached from activity, return");
            return;
        }

        AnswerMemoRecorderManager recorderMgr = InCallPresenter.getInstance().getAnsMemoRecorderMgr();
        if (recorderMgr != null && recorderMgr.isRecording()) {
            if (mRecordTime != null) {
                long recordTime = recorderMgr.getRecordTime();
                long elapsedTimeForBaseValue = SystemClock.elapsedRealtime() - recordTime;
                if (elapsedTimeForBaseValue > -1) {
                    Log.d(TAG, "start record time");
                    mRecordTime.setBase(elapsedTimeForBaseValue);
                    mRecordTime.start();
                } else {
                    mRecordTime.setText(PhoneDateUtils.formatElapsedTime(recordTime / 1000));
                    mRecordTime.stop();
                }
                setTTS(recordTime, mRecordTime);
            }
         } else {
            if (mRecordTime != null) {
                mRecordTime.stop();
            }
        }
    }

    /**
     * Shows a dummy view that takes clicks through this fragment, but not while TalkBack is
     * enabled. Making the stub visible inflates it the first time, which is why the dummy view is
     * found only after that.
     */
    @Override
    public void manageMultiTouchStub(boolean show) {
        if (mMultiTouchDummyStub == null) {
            return;
        }

        if (show && !PhoneModeUtils.isTalkBackEnabled(getView().getContext())) {
            mMultiTouchDummyStub.setVisibility(View.VISIBLE);
            if (mMultiTouchDummyView == null) {
                mMultiTouchDummyView = getView().findViewById(R.id.multi_touch_dummy_view);
            }
            if (mMultiTouchDummyView != null) {
                mMultiTouchDummyView.setOnClickListener(this);
            }
        } else {
            if (mMultiTouchDummyView != null) {
                mMultiTouchDummyView.setOnClickListener(null);
            }
            mMultiTouchDummyStub.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the menu views on every resume, so the references follow the current view hierarchy.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateNavigationBar();
        setupInCallMenu(getView());
    }

    /**
     * Looks up the menu icon and anchor from the given view, then wires them through
     * setupInCallPopupMenu using the menu resource of getMenuRes.
     */
    public void setupInCallMenu(View view) {
        Log.d(TAG, "setupInCallMenu()", true);
        if (view == null) {
            Log.d(TAG, "setupInCallMenu() view is null !!");
            return;
        }
        mOnScreenMenuIcon = (ImageButton) view.findViewById(R.id.onScreenMenuIcon);
        mOnScreenMenuBtnView = view.findViewById(R.id.onScreenMenuBtnView);

        setupInCallPopupMenu(getMenuRes());
    }

    /**
     * When RTT is supported, any open menu is closed first. The menu is then rebuilt only while
     * still on a call.
     */
    @Override
    public void setupInCallMenuAfterRTT(boolean isOnCall) {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Log.d(TAG, "forceDestroyInCallMenu from setupInCallMenuAfterRTT :");
            forceDestroyInCallMenu();
        }
        if (isOnCall) {
            setupInCallMenu(getView());
        }
    }

    /**
     * Sets up the menu on demand if no icon is held yet. For video calls, only the QCIF case
     * retints the icon. For voice calls, both the menu icon and the volume button text are tinted.
     */
    @Override
    public void showMenu(boolean on) {
        if (!isAdded()) {
            Log.d(TAG, "fragment is detached from activity, return");
            return;
        }
        if (mOnScreenMenuIcon == null) {
            setupInCallMenu(getView());
        }

        Log.i(TAG, "showMenu: " + on);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (mOnScreenMenuIcon != null) {
            mOnScreenMenuIcon.setVisibility(on ? View.VISIBLE : View.GONE);
        }

        if (on && call != null) {
            Resources res = getResources();
            if (CallTypeUtils.isVideoCall()) {
                if (VideoCallUtils.isQCIF(call) && mOnScreenMenuIcon != null) {
                    mOnScreenMenuIcon.setImageTintList(ColorStateList.valueOf(res.getColor(R.color.sec_menu_button_text_color)));
                }
            } else {
                if (mOnScreenMenuIcon != null) {
                    mOnScreenMenuIcon.setImageTintList(ColorStateList.valueOf(res.getColor(R.color.sec_menu_button_text_color)));
                }
                if (mVolumeButton != null) {
                    mVolumeButton.setTextColor(ColorStateList.valueOf(res.getColor(R.color.sec_menu_button_text_color)));
                }
            }
        }
    }

    @Override
    public void enableMenu(boolean enable) {
        if (mOnScreenMenuIcon != null) {
            mOnScreenMenuIcon.setEnabled(enable);
        }
    }

    @Override
    public void enableSwapButton(boolean enable) {

    }

    /**
     * Hiding the button also closes an open seek bar, so it cannot stay up without its anchor.
     */
    @Override
    public void showVolumeButton(boolean show) {
        if (mVolumeButton != null) {
            Log.i(TAG, "showVolumeMenu: " + show);
            mVolumeButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (!show && mVolumeSeekBarLayout != null && mVolumeSeekBarLayout.isOpen()) {
            mVolumeSeekBarLayout.dismiss();
        }
    }

    public ImageButton getOnScreenMenuIcon() {
        return mOnScreenMenuIcon;
    }

    @Override
    public void showCallCardIndicatorArea(boolean on) {
        if (mIndicatorArea != null) {
            mIndicatorArea.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Default voice menu resource; subclasses can override it to supply another menu.
     */
    public int getMenuRes() {
        return R.menu.in_call_voice_menu;
    }

    /**
     * Created on first request, so the first call needs a non-null view for its context.
     */
    @Override
    public InCallMenu getInCallMenu() {
        if (mInCallMenu == null) {
            mInCallMenu = new InCallMenu(getView().getContext());
        }
        return mInCallMenu;
    }

    /**
     * Toggles the popup: closes it if open, otherwise asks UiAdapter to show it. This needs both
     * the activity and an existing mInCallMenu.
     */
    private void menuButtonClicked() {
        if (mOnScreenMenuIcon != null) {
            Log.d(TAG, "menuButtonClicked: ");
            if (UiAdapter.getInstance().getInCallActivity() != null && mInCallMenu != null) {
                if (mInCallMenu.isMenuOpen()) {
                    UiAdapter.getInstance().dismissInCallMenu();
                } else {
                    UiAdapter.getInstance().showInCallMenu();
                }
            } else {
                Log.d(TAG, "activity or mInCallMenu is null");
            }
        }
    }

    @Override
    public void setProfileContent(String number) {
    }

    @Override
    public void setProfileForwardingContent(String number) {
    }

    /**
     * Inflates the volume button stub and creates the seek bar, whose key listener routes volume
     * keys to onKey. A ViewStub can be inflated only once, so this runs once per view, from
     * onViewCreated on tablets.
     */
    protected void initVolumePanelLayout() {
        if (mVolumeButtonStub == null) {
            mVolumeButtonStub = (ViewStub) getView().findViewById(R.id.volume_button_stub);
        }
        if (mVolumeButtonStub != null) {
            mVolumeButtonStub.inflate();
            mVolumeButton = (Button) getView().findViewById(R.id.volumeButtonText);

            mVolumeButton.setOnClickListener(this);
            mVolumeButton.setVisibility(View.VISIBLE);
        }

        mVolumeSeekBarLayout = new VolumeSeekBar(getContext());
        mVolumeSeekBarLayout.getContentView().setFocusableInTouchMode(true);
        mVolumeSeekBarLayout.getContentView().setOnKeyListener(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // The volume panel exists only on tablets; elsewhere mVolumeButton and
        // mVolumeSeekBarLayout stay null.
        if (InCallUIFeature.hasFeature("tablet_device")) {
            initVolumePanelLayout();
        }
    }

    @Override
    public void setCallCardPriority() {

    }

    @Override
    public void updateVideoSessionEvent(int event, Call call) {

    }

    @Override
    public void updatePeerDimension(int width, int height) {

    }

    @Override
    public void setEndCallButtonEnabled(boolean enabled, boolean isVideoCall) {

    }

    /**
     * Hides the indicator area in multi-window and desktop modes and shows it otherwise; does
     * nothing while detached.
     */
    public void updateCallCardIndicatorArea() {
        if (!isAdded()) {
            Log.d(TAG, "fragment is detached from activity, return");
            return;
        }

        boolean isEnable = !UiAdapter.getInstance().isInMultiWindowMode() && !DesktopModeManager.isDesktopMode();
        showCallCardIndicatorArea(isEnable);
    }

    @Override
    public void setContactContextTitle(View bottomLow) {
    }

    @Override
    public void setContactContextContent(ListAdapter listAdapter) {
    }

    @Override
    public void showContactContext(boolean isVisible) {
    }

    @Override
    public void onEnableStateChanged() {
        Log.i(TAG, "onEnableStateChanged()");
    }

    @Override
    public void onCoverStateChanged(boolean isOpen) {
       //do nothing
    }

    @Override
    public void onDialpadVisibilityChange(boolean isDialpadShowing) {
        mIsDialpadShowing = isDialpadShowing;
    }

    /**
     * Recomputes menu visibility, since needToShowMenu can change with secure or emergency state.
     */
    @Override
    public void onEmergencyModeChange(int mode) {
        showMenu(needToShowMenu());
    }

    /**
     * Skipped while the cover is closed. It prefers the content view size and uses the default
     * display size when that size is missing or has a non-positive dimension.
     */
    public void setDisplaySize() {
        if (!AccessoryEventHandler.getInstance().isCoverClosed()) {
            if (UiAdapter.getInstance().getContentViewSize() != null) {
                Point p = UiAdapter.getInstance().getContentViewSize();
                mDisplayWidth = p.x;
                mDisplayHeight = p.y;
            }

            if ((mDisplayWidth <= 0) || (mDisplayHeight <= 0)) {
                Activity activity = getActivity();
                if (activity != null) {
                    WindowManager wm = activity.getWindowManager();
                    Display display = wm.getDefaultDisplay();
                    Point p = new Point();
                    display.getSize(p);
                    mDisplayWidth = p.x;
                    mDisplayHeight = p.y;
                }
            }
        }
    }

    @Override
    public void onContentViewChanged(Point size) {

    }

    @Override
    public void updateSpamCallInfo(Call call) {
        // Void
    }

    @Override
    public void updateVolteView(int callState) {
    }

    @Override
    public void updateEri() {
    }

    @Override
    public void updateJanskyInfo() {
    }

    public int getDisplayWidth() { return mDisplayWidth; }

    public int getDisplayHeight() { return mDisplayHeight; }

    /**
     * True for a displayed call that is ACTIVE, has phone type 2 and is not a conference, when
     * either capability bit 8 (canSwap) or 4 (canMerge) is set.
     */
    public boolean showCdmaMultipartyBtn() {
        boolean showBtn = false;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null
                && call.getState() == Call.State.ACTIVE && call.getPhoneType() == 2
                && !call.isConferenceCall()) {
            boolean canSwap = call.can(8);
            boolean canMerge = call.can(4);
            if (canSwap || canMerge) {
                showBtn = true;
            }
        }
        return showBtn;
    }

    public void setCallState(int state, int videoState, int sessionModificationState,
            DisconnectCause cause, String callStateLabel, Drawable gatewayIcon, String connectionLabel,
            boolean isGatewayCall, boolean isOnHold) {
    }

    protected void displayStickerReceiveToast() {
    }

    /**
     * Anchors the seek bar below the volume button within this fragment's view.
     */
    private void showVolumeSeekBar() {
        if(mVolumeSeekBarLayout != null) {
            mVolumeSeekBarLayout.showBelow(mVolumeButton, getView());
        }
    }

    @Override
    public void updateCameraEffectLayout() {
    }

    @Override
    public void showCameraEffectLayout(boolean show) {

    }

    /**
     * Consumes volume keys only on tablets, while the seek bar is open and no call is incoming.
     * The seek bar is shown again after each step so it stays up while keys are pressed.
     */
    @Override
    public boolean onVolumeKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (InCallUIFeature.hasFeature("tablet_device")
                && mVolumeSeekBarLayout != null && mVolumeSeekBarLayout.isOpen()
                && !CallList.getInstance().hasIncomingCall()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mVolumeSeekBarLayout.increaseVolume();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mVolumeSeekBarLayout.decreaseVolume();
            }

            mVolumeSeekBarLayout.showBelow(mVolumeButton, getView());
            ret = true;
        }

        return ret;
    }

    /**
     * Only ACTION_DOWN events of volume keys are handled. Key-up events and other keys return
     * false and pass through.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN && onVolumeKeyDown(keyCode, event)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * With this RCS feature combination, tells the caller info card whether it is in multi-window
     * or desktop mode after each configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "CallCardFragment onConfigurationChanged()");
        if (InCallUIFeature.hasFeature("ims_rcs")
                && InCallUIFeature.hasFeature("ims_crane")
                && !InCallUIFeature.hasFeature("ims_rcs_bb")) {
            if (UiAdapter.getInstance().isInMultiWindowMode() || DesktopModeManager.getInstance().isDesktopMode()) {
                Log.d(TAG, "CallCardFragmet isInMultiWindowMode()", true);
                if (mCallerInfoCardView != null) {
                    mCallerInfoCardView.setonMultiWindowChange(true);
                }
            } else {
                if (mCallerInfoCardView != null) {
                    mCallerInfoCardView.setonMultiWindowChange(false);
                }
            }
        }
    }


    public TextView getNumberLabel() {
        return mNumberLabel;
    }

    public View getCallInfoContainer() {
        return mCallInfoContainer;
    }

    public View getCallNumberAndLabel() {
        return mCallNumberAndLabel;
    }

    public View getCallStateContainer() {
        return mCallStateContainer;
    }

    public TextView getCallStateLabel() {
        return mCallStateLabel;
    }

    public CallerInfoCardView getCallerInfoCardView() {
        return mCallerInfoCardView;
    }

    public CallCardCallerInfoView getCallerInfoView() {
        return mCallerInfoView;
    }

    public CallCardChnFeatureView getChnFeatureView() {
        return mChnFeatureView;
    }

    public ImageView getIncomingPhoto() {
        return null;
    }

    public CallCardMultiSimView getMultiSimView() {
        return mMultiSimView;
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

    public View getPrimaryCallCardContainer() {
        return mPrimaryCallCardContainer;
    }

    public ViewGroup getPrimaryCallInfo() {
        return mPrimaryCallInfo;
    }

    public TextView getPrimaryName() {
        return mPrimaryName;
    }

    @Override
    public View getPrimaryPhotoView() {
        return mPhoto;
    }

    @Override
    public boolean isDisplayingAgif() {
        return false;
    }

    @Override
    public boolean isShowVZWInfoBanner() {
        return false;
    }

    public boolean isShowingIncomingPhoto() {
        return false;
    }

    @Override
    public boolean isSwapProcessing() {
        return false;
    }

    @Override
    public void setSwapProcessing(boolean isSwapProcessing) {

    }

    /**
     * Changes the navigation bar area only on devices with a navigation bar. The area is hidden in
     * landscape, in multi-window, or when the mobile keyboard covers the screen.
     */
    @Override
    public void updateNavigationBar() {
        if (mNavigationBarArea == null) {
            return;
        }
        if (ScreenControlUtils.hasNavigationBar(getContext())) {
            boolean isMobileKeyboardCovered = UiAdapter.getInstance().isInMultiWindowMode() || InCallUtils.isMobileKeyboardCovered();
            boolean isLandscape = getResources() != null && getResources().getConfiguration() != null &&
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            mNavigationBarArea.setVisibility(isMobileKeyboardCovered || isLandscape ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public String getCurrentSecondaryCallName() {

        return null;
    }

    /**
     * Menu icon clicks are logged for analytics and then toggle the popup; volume button clicks
     * open the seek bar. Other ids are only logged.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d(TAG, "onClick(View " + view + ", id " +  id + ")...", true);

        switch (id) {
            case R.id.onScreenMenuIcon:
                CommonAppLogging.fullScreen_moreOption();
                menuButtonClicked();
                break;

            case R.id.volumeButtonText:
                showVolumeSeekBar();
                break;

            default:
                Log.w(TAG, "onClick: unexpected");
                break;
        }
    }

    /**
     * Menu and switch-to-video buttons show their label toast. True is returned for every id, so
     * no long press falls through to a click.
     */
    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        Log.d(TAG, "onLongClick(View " + view + ", id " + id + ")...", true);

        switch (id) {
            case R.id.onScreenMenuIcon:
            case R.id.switchToVideoButton:
                showMoreOptionLabelToast(view);
                break;

            default:
                Log.w(TAG, "onClick: unexpected");
                break;
        }
        return true;
    }

    /**
     * Applies the received sticker as not self-selected, clears the random container, logs the
     * receipt and then shows the receive toast.
     */
    @Override
    public void onReceiveShareMessage(Uri uri, File stickerFile, Call call) {
        Log.i(TAG, "onReceiveShareMessage : uri = " + uri + ", file =" + stickerFile);
        onSelectAgifContents(uri, stickerFile, false);
        clearAgifRandomContainer();

        VoiceCallAppLogging.agifScreen_receiveAgif();
        displayStickerReceiveToast();
    }

    @Override
    public void onSelectAgifContents(Uri savedUri, File savedFile, boolean isReceived) {

    }

    @Override
    public void onShowCallStickersChanged(boolean show) {

    }

    @Override
    public void animateForHideManager(boolean hide) {

    }

    @Override
    public void animateForMoveDialpad(boolean show) {

    }

    @Override
    public void animateForShow() {

    }

    @Override
    public void changeCallCardForAM(int type) {
    }

    @Override
    public void changeViewForMoveDialpad(boolean show) {

    }

    @Override
    public void clearAMView() {

    }

    @Override
    public void clearAgifRandomContainer() {

    }

    @Override
    public void setAMView(boolean show) {

    }

    @Override
    public void onAgifDataSetChanged() {
    }

    /**
     * Removing any pending split reset first means only one is queued, firing 5000 ms after the
     * most recent split. Voice recording is also stopped when that feature is present.
     */
    @Override
    public void setViewStatePostSplit() {
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_RESET_SPLIT_ANIM);
            mHandler.sendEmptyMessageDelayed(EVENT_RESET_SPLIT_ANIM,
                    EVENT_RESET_ANIM_DELAY);
            if (InCallUIFeature.hasFeature("voice_call_recording")) {
                InCallPresenter.getInstance().stopRecord();
            }
        }
    }

    @Override
    public void updateFullscreenMode(boolean isFullscreenMode) {
    }

    @Override
    public void showConferenceStateInfoBanner(boolean show, String text) {

    }

    @Override
    public void showModifySwitchButtonAM() {

    }

    @Override
    public void showNoteSentToast() {

    }

    @Override
    public void showVideoStateMessageUi(String message) {

    }

    @Override
    public void updateAgifContainer(boolean show) {

    }

    @Override
    public void updateAgifFragmentStateChange() {

    }

    @Override
    public void updateAgifImage() {

    }

    @Override
    public void updateAgifRandomContainer() {

    }

    @Override
    public void updateCallButtons() {

    }

    @Override
    public void updateCallerInfoOrgView(String organization) {

    }

    @Override
    public void updateCrbtLayout() {

    }

    @Override
    public void updateCrbtView(int crbtState) {

    }

    @Override
    public void updateDisplayChildCallChanged() {

    }

    @Override
    public void updateInviteGroupVideoButtonLayout() {

    }

    @Override
    public void updatePhotoringState(PhotoringUtil.PhotoringMTState state, int value) {

    }

    @Override
    public void updateSmartCallImageInfo() {

    }

    @Override
    public void updateSmartCallInfo(Call call) {

    }

    @Override
    public void updateSmartCallInfo(Call call, boolean update) {

    }

    @Override
    public void updateSmartCallProviderImageInfo() {

    }

    /**
     * Dims the name, number and label to 40% opacity while on hold and restores them otherwise.
     * Rejected or missed incoming calls are left unchanged.
     */
    protected void updateTextColor(int callState) {
        if (CallList.getInstance().isIncomingRejectedCall() || CallList.getInstance().isIncomingMissedCall()) {
            return;
        }

        // dim the caller info while the call is on hold
        float alpha = callState == Call.State.ONHOLD ? 0.4f : 1.0f;
        if (mPrimaryName != null) {
            mPrimaryName.setAlpha(alpha);
        }
        if (mPhoneNumber != null) {
            mPhoneNumber.setAlpha(alpha);
        }
        if (mNumberLabel != null) {
            mNumberLabel.setAlpha(alpha);
        }
    }
}
