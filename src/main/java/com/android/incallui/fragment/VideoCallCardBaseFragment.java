/*
 * Drives the card that shows the primary video call's caller name, number, state label, photo and
 * elapsed time, along with the swap, merge, downgrade, keypad, manage and end-of-call contact
 * controls. CallCardPresenter pushes call data in through the CallCardUi setters such as
 * setPrimary, setCallState, setSecondary and setPrimaryCallElapsedTime, and many of these setters
 * also read live state from CallList and ContactInfoCache to pick text, colours and visibility.
 * Layout changes arrive separately through InCallNotifier metrics and video-detail callbacks and
 * InCallSharedData events, which onViewCreated registers and onDestroyView removes. setCallState
 * keeps the last applied state in mOldCallState, and the label, photo and container updaters it
 * runs compare against that previous value. Subclasses fill the empty inflate and layout hooks.
 */
package com.android.incallui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telecom.DisconnectCause;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.InVideoCallMenu;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CameraEffect;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VoWifiStateTracker;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.android.incallui.widget.SecKeypadMenuButton;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.widget.SemHoverPopupWindow;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click and long-click listener for the card's buttons and as the receiver for
 * metrics, video-detail and shared-data notifications; getUi returns this same instance, so the
 * presenter drives the fragment directly.
 */
public class VideoCallCardBaseFragment extends CallCardFragment implements View.OnClickListener
        , View.OnLongClickListener, CallCardUi, InCallNotifier.VideoCallMetricsListener,
        InCallNotifier.VideoDetailsListener, InCallSharedData.SharedDataListener {

    private static final String TAG = VideoCallCardBaseFragment.class.getSimpleName();

    /**
     * Optional-control stubs and their widgets. None of these stubs or buttons is assigned in this
     * class; every method here that uses them checks for null first, so they stay inert unless a
     * subclass assigns them.
     */
    protected ViewStub mKeypadButtonStub;
    protected ViewStub mManageStub;
    protected ViewStub mDowngradeStub;
    protected ViewStub mInviteGroupVideoButtonViewStub;
    protected ViewStub mZoomButtonViewStub;
    /**
     * Inflated in initializeCallCardView only when IMS conference info is unavailable; otherwise
     * the end-call contact button is not set up here.
     */
    private ViewStub mEndCallButtonStub;
    private ViewStub mKTtwophoneStub;

    /**
     * Business and personal icons for the two-phone feature; they are set only when that feature
     * is on and registered, and updateKTTwoPhoneLayout shows at most one of them.
     */
    private ImageView mKTBusiness;
    private ImageView mKTPersonal;

    protected View mSecondaryCallInfoContainer;

    protected TextView mSecondaryCallName;
    protected TextView mSecondaryElapsedTime;
    protected Button mMergeButton;
    protected Button mSwapButton;
    protected Button mVTManageButton;
    protected ImageButton mDowngradeButton;
    protected ImageButton mInviteGroupVideoButton;
    protected ImageButton mZoomButton;
    protected SecKeypadMenuButton mKeypadButton;
    protected View mCdnipNumberLayout;
    protected View mCnapNameLayout;
    protected TextView mCdnipNumber;
    protected TextView mCnapName;
    protected TextView mCityId;
    protected ImageView mSecondaryIcon;
    protected View mSecondaryPanel;
    protected View mSecondaryDiver;

    /**
     * Copies of the values last written by setPrimary and setSecondary; updateHoldCallBanner reads
     * and may overwrite mCurrentSecondaryCallName.
     */
    protected String mCurrentPrimaryCallNumber;
    protected String mCurrentPrimaryCallNumberLabel;
    protected String mCurrentSecondaryCallName;
    protected String mCurrentPrimaryCallName;
    protected ImageView mProfileIconUpper;

    protected CameraEffect mCameraEffectLayout;
    protected ViewStub mVideoBannerViewStub = null;
    protected View mVideoBannerView = null;
    protected View mVideoBannerContainer = null;
    protected View mVideoBannerDivider = null;
    protected TextView mVideoBannerText;

    /**
     * Returned by isSwapProcessing; this class never assigns it, so it stays at its default unless
     * a subclass sets it.
     */
    protected boolean mIsSwapProcessing;
    /**
     * Loaded once in initializeCallCardView; updateTextColor applies mTextColorOnHold to the
     * labels while the call is on hold.
     */
    protected int mTextColorDefault;
    protected int mTextColorOnHold;
    /**
     * Profile type copied from the contact entry in setPrimary. Any nonzero value makes
     * setCallState and setPrimary switch between the upper and lower profile icons by call state;
     * zero leaves both icons to setProfileIcon, which hides them.
     */
    protected long mUserType = 0;

    protected ViewStub mVideoTypeIconStub;
    protected View mVideoTypeIconLayout;
    protected ImageView mVideoTypeIconImage;

    /**
     * Hold-call banner views, inflated lazily by inflateHoldCallBanner. The stub field stays
     * non-null after the first call, which keeps the stub from being inflated a second time.
     */
    private ViewStub mHoldCallBannerStub = null;
    private View mHoldCallBannerView = null;
    private View mHoldCallBanner = null;
    private TextView mHoldCallBannerText = null;

    /**
     * Last solid background colour written by updateBgColorForCallState; states that use the
     * gradient drawable leave it at its previous value.
     */
    int mPrimaryBannerColor = 0;

    /**
     * Last UX mode taken from the metrics; a changed value triggers onVideoUXModeChagned before
     * the layout updates run.
     */
    protected int mVideoUXMode = VideoCallMetrics.VideoUXMode.PHONE;
    /**
     * Refreshed from onVideoCallMetricsChanged; onResume compares mIsLandscape with the current
     * orientation to catch rotations that happened while the fragment was paused.
     */
    protected boolean mIsLandscape = false;
    protected boolean mIsNavigationBarInLandscape = false;
    protected boolean mIsLeftHandRotation = false;

    @Override
    public void setCallCardVisible(boolean isVisible) {
        // Delegates to setVisible, which uses INVISIBLE rather than GONE, so the card keeps its
        // layout space while hidden.
        setVisible(isVisible);
    }

    @Override
    public CallCardPresenter createPresenter() {
        return new CallCardPresenter();
    }

    @Override
    public CallCardUi getUi() {
        // The fragment itself is the UI object the CallCardPresenter drives.
        return this;
    }

    @Override
    public int getMenuRes() {
        // Video calls use their own menu resource instead of the base card's menu.
        return R.menu.in_call_video_menu;
    }

    @Override
    public void onDestroy() {
        Log.i(this, "onDestroy...");

        super.onDestroy();

        // Detaches this fragment from the end-call contact button so the button no longer calls
        // back into a destroyed fragment.
        if (mEndCallContactBtn != null) {
            mEndCallContactBtn.setOnClickListener(null);
        }

        // Clears FLAG_FULLSCREEN so a status bar hidden by updateStatusBar is not left hidden on
        // the activity after the card is destroyed.
        hideStatusbar(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated so the fields bound by the base class exist before this
        // class inflates its own stubs.
        initializeCallCardView(view);

        // Listeners are registered only after the views are bound, because callbacks such as
        // onVideoCallMetricsChanged can arrive at once and touch those views; each registration is
        // paired with a removal in onDestroyView.
        InCallNotifier.getInstance().addVideoCallMetricsListener(this);
        InCallNotifier.getInstance().addVideoDetailsListener(this);
        InCallSharedData.getInstance().addListener(this);
    }

    protected void initializeCallCardView(View view) {
        // Both colours are read once here and reused by updateTextColor on every state change.
        mTextColorDefault = getResources().getColor(R.color.sec_video_call_banner_text_color);
        mTextColorOnHold = getResources().getColor(R.color.sec_multiparty_video_call_text_color);

        // KT Two Phone Icon
        if (InCallUIFeature.hasFeature("support_twophone")
                && InCallUISystemDB.isTwoPhoneRegistered()) {
            mKTtwophoneStub = (ViewStub) view.findViewById(R.id.kttwophone_stub);
            if (mKTtwophoneStub != null) {
                // ViewStub.inflate swaps the stub out of the hierarchy, so the two icons are then
                // found from the root view rather than from the stub.
                mKTtwophoneStub.inflate();

                mKTBusiness = (ImageView) view.findViewById(R.id.kt_business);
                mKTPersonal = (ImageView) view.findViewById(R.id.kt_personal);
            }
        }

        mProfileIcon = (ImageView) view.findViewById(R.id.profileIcon);
        mProfileIconUpper = (ImageView) view.findViewById(R.id.profileIconUpper);

        mEndCallButtonStub = (ViewStub) view.findViewById(R.id.endCallButtonStub);
        // The end-call contact button is inflated and wired only when IMS conference info is
        // unavailable; when it is available this method leaves mEndCallContactBtn as the base
        // class set it.
        if (mEndCallButtonStub != null && !ImsCommonUtils.isAvailableIMSConferenceInfo()) {
            mEndCallButtonStub.inflate();
            mEndCallContactBtn = (Button) view.findViewById(R.id.endcall_contact_btn);
            if (mEndCallContactBtn != null) {
                mEndCallContactBtn.setOnClickListener(this);
                // Calls semSetHoverPopupType with argument 0 on the button through ReflectUtil by
                // method name; the return value is ignored.
                ReflectUtil.invoke(mEndCallContactBtn, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 0);
            }
        }

        // These TextViews are created here and not attached to the layout by this class; they only
        // hold the text that dispatchPopulateAccessibilityEvent reads out for the name and number.
        mPhoneNumberForTalkBack = new TextView(getView().getContext());
        mPrimaryNameForTalkBack = new TextView(getView().getContext());

        inflateVideoTypeIconLayout(view);
    }

    /**
     * Empty hooks; setCnapName and setCdnipNumber call the first two before writing text, so a
     * subclass that inflates a layout here sees its fields ready when the text arrives.
     */
    protected void inflateCdnipLayout() {
    }

    protected void inflateCnapLayout() {
    }

    protected void inflateInviteGroupVideoButtonLayout() {
    }

    protected void inflateDowngradeButtonLayout() {
    }

    protected void inflateManageLayout() {
    }

    /**
     * Finds the icon layout first, then inflates the stub and binds the icon image. The stub
     * reference is kept in a field because updateVideoTypeIcon later sets its visibility along
     * with the layout's.
     */
    private void inflateVideoTypeIconLayout(View view) {

        mVideoTypeIconLayout = view.findViewById(R.id.video_type_icon_layout);
        if (mVideoTypeIconStub == null) {
            mVideoTypeIconStub = (ViewStub) view.findViewById(R.id.video_type_icon_stub);
        }

        if (mVideoTypeIconStub != null) {
            mVideoTypeIconStub.inflate();
            mVideoTypeIconImage = (ImageView) view.findViewById(R.id.video_type_icon);
        }
    }

    /**
     * Orientation is always re-read, but the UX mode and navigation-bar flags are copied only from
     * non-null metrics, so a null argument keeps their previous values while the status bar,
     * container and padding are still refreshed.
     */
    @Override
    public void onVideoCallMetricsChanged(VideoCallMetrics metrics) {
        VideoCallLog.callcard("onVideoCallMetricsChanged");
        mIsLandscape = VideoCallUtils.isDeviceLandScape();

        if (metrics != null) {
            // onVideoUXModeChagned runs only on an actual mode change, and before the layout
            // updates below so a subclass can adjust views first.
            if (mVideoUXMode != metrics.getVideoUXMode()) {
                mVideoUXMode = metrics.getVideoUXMode();
                onVideoUXModeChagned();
            }
            mIsNavigationBarInLandscape = metrics.isNavigationBarInLandscape();
            mIsLeftHandRotation = metrics.isLeftHandRotation();
        }

        updateStatusBar(metrics);
        updatePrimaryContainerLayout();

        if (needToUpdateMultiWindowLayout()) {
            updateMultiWindowLayout();
        }

        if (mPrimaryCallInfo != null) {
            // Padding is reset to zero first so padding from an earlier rotation does not remain.
            // With the navigation bar in landscape it is then added on the left for a left-hand
            // rotation and on the right otherwise; for example a 48 px bar with left-hand rotation
            // gives padding (48, 0, 0, 0).
            mPrimaryCallInfo.setPadding(0, 0, 0, 0);
            if (mIsNavigationBarInLandscape) {
                int width;
                int navigationBarWidth = ScreenControlUtils.getNavigationBarWidth(getContext());
                if (mIsLeftHandRotation) {
                    width = navigationBarWidth;
                    mPrimaryCallInfo.setPadding(width, 0, 0, 0);
                } else {
                    width = navigationBarWidth;
                    mPrimaryCallInfo.setPadding(0, 0, width, 0);
                }
            }
        }
    }

    protected void onVideoUXModeChagned() {
    }

    /**
     * True in multi-window mode or while the mobile keyboard covers the screen; subclasses may
     * override to widen or narrow when updateMultiWindowLayout runs.
     */
    protected boolean needToUpdateMultiWindowLayout() {
        return UiAdapter.getInstance().isInMultiWindowMode() || InCallUtils
                .isMobileKeyboardCovered();
    }

    /**
     * Toggles FLAG_FULLSCREEN on the activity window. getActivity() is dereferenced directly, so
     * the fragment must be attached when this is called.
     */
    public void hideStatusbar(boolean needToHide) {
        if (needToHide) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Chooses status bar and indicator area visibility. Worked cases: metrics asking to hide the
     * indicator area hides both; no such request while not fullscreen shows both; no such request
     * while fullscreen hides only the status bar. Null metrics count as no request.
     */
    protected void updateStatusBar(VideoCallMetrics metrics) {
        boolean hideStatusbar = metrics != null ? metrics.needToHideIndicatorArea() : false;
        boolean hideIndicatorArea = hideStatusbar;
        if (hideIndicatorArea || !InCallPresenter.getInstance().isFullscreen()) {
            hideStatusbar(hideStatusbar);
            hideIndicatorArea(hideIndicatorArea);
            return;
        }
        // Full screen hides only the status bar and keeps the indicator area
        hideIndicatorArea = false;
        hideStatusbar = true;
        hideStatusbar(hideStatusbar);
        hideIndicatorArea(hideIndicatorArea);
    }

    @Override
    public void onVideoDetailsChanged(Call call) {
        // Only the presenter's primary call updates the quality icon, and only when the
        // VIDEO_QUALITY config is on; getVideoDetails is dereferenced, so the call must carry
        // video details.
        if (call != null && call.equals(getPresenter().getPrimaryCall())
                && VideoCallFeature.Config.VIDEO_QUALITY) {
            updateLowQualityInfo(call.getVideoDetails().getVideoQuality());
        }
    }

    @Override
    public void onInCallSharedDataChanged(final int eventType) {
        switch (eventType) {
            case 1:
                // Event 1 re-enables the swap control once shared data no longer reports a swap in
                // progress.
                enableSwapButton(!InCallSharedData.getInstance().isProgressingSwapCall());
                break;
            case 104:
                // Event 104 acts only while the mobile keyboard covers the screen, recolouring the
                // background for the call VideoCallUtils picks to display; otherwise it is
                // ignored.
                if (InCallUtils.isMobileKeyboardCovered()) {
                    Call primaryCall = VideoCallUtils
                            .getCallToDisplay(CallList.getInstance(), null, false);
                    if (primaryCall != null) {
                        updateBgColorForCallState(primaryCall.getState());
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Uses CallList's first call rather than the presenter's primary call; the swap, merge and
        // camera-text cases below act on this call and skip their call-specific steps when it is
        // null.
        Call call = CallList.getInstance().getFirstCall();

        int id = view.getId();
        VideoCallLog.callcard("onClick(View " + view + ", id " + id + ")...");

        switch (id) {
            case R.id.swapButton :
            case R.id.multipartySecondaryCallPanel :
                VideoCallLog.callcard("SWAP Clicked");
                if (call != null) {
                    // The swap is marked as in progress before the hold request. If shared data
                    // already reports no swap in progress once holdCall returns, the control is
                    // re-enabled here instead of waiting for the shared-data event.
                    setSwapProgressing();
                    if (InCallUIFeature.hasFeature("feature_vzw")) {
                        UiAdapter.getInstance().updateCallButtons(call);
                    }
                    TelecomAdapter.getInstance().holdCall(call.getId());
                    if (!InCallSharedData.getInstance().isProgressingSwapCall()) {
                        enableSwapButton(true);
                    }
                }
                // The dialpad is closed on every swap click, even when there is no call.
                UiAdapter.getInstance().displayDialpad(false, false);
                break;
            case R.id.mergeButton :
                VideoCallLog.callcard("Merge Clicked");
                // The conference manager is closed before merging so it is not left showing over a
                // card that is about to change.
                if (UiAdapter.getInstance().getConferenceCallManagerShowingState()) {
                    hideConferenceCallManager();
                }

                // Under this configuration, a merge with a one-way video call present shows an
                // explanatory dialog and sends no merge request.
                if (VideoCallFeature.CONCEPT_USA_ATT() && CallTypeUtils.hasOneWayVideoCall()) {
                    showMergeNotAllowDialog();
                } else {
                    if (call != null) {
                        TelecomAdapter.getInstance().merge(call.getId());
                        setMergeProgressing(true);
                    }
                    if (InCallUIFeature.hasFeature("canada_bmc_volte_ui")) {
                        Toast.makeText(InCallApp.getInstance(),
                                R.string.conferencing_dialog_Available_for_VoiceCalls, 1).show();
                    }
                    // Posts message 102 on the inherited handler with a 5000 ms delay; it is sent
                    // even when there is no call to merge. The secondary container is then hidden
                    // and the dialpad closed.
                    mHandler.sendEmptyMessageDelayed(102, 5000);
                    showSecondaryContainer(false);
                    setMergeProgressing(true);
                    UiAdapter.getInstance().displayDialpad(false, false);
                }
                return;
            case R.id.downgradeButton :
                VideoCallLog.button("Downgrade Clicked");
                VideoCallAppLogging.duringCall_voiceCallDowngrade();
                // Sends the session-modify request with argument 0; nothing on the card changes
                // here, so any change on screen comes from later call updates.
                ModifyCallUtils.sendSessionModifyRequest(0);
                return;
            case R.id.onScreenMenuBtn :
                menuButtonClicked();
                break;
            case R.id.vt_keypad_button :
                // Passes the opposite of the current dialpad flag, so each click toggles the
                // dialpad.
                clickedKeypadButton(!mIsDialpadShowing);
                break;
            case R.id.vt_conference_manage_button :
                VideoCallLog.callcard("Manage Clicked");
                // Toggles the conference manager; updateCallCardVTConference switches the button
                // label to match the new state.
                if (getConferenceCallManagerShowingState()) {
                    hideConferenceCallManager();
                    updateCallCardVTConference(false);
                    VideoCallAppLogging.multipartyCall_manageConference(true);
                } else {
                    VideoCallAppLogging.multipartyCall_manageConference(false);
                    updateCallCardVTConference(true);
                    animateForManager();
                }
                break;
            case R.id.endcall_contact_btn :
                // The action is chosen by the button's current label, which showEndcallContactBtn
                // sets from whether the contact exists: a label equal to the view-contact string
                // opens the contact, any other label starts adding one. Both paths show a
                // not-found toast when the contacts app is disabled.
                if (mEndCallContactBtn.getText().toString()
                        .equals(getResources().getString(R.string.secOnscreenViewContactText))) {
                    VideoCallAppLogging.endCall_contactAddTo();
                    if (PackageHelpers.isContactsApplicationEnabled()) {
                        PackageHelpers.viewContactClicked();
                    } else {
                        Toast.makeText(InCallApp.getInstance(), R.string.application_not_found, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    VideoCallAppLogging.endCall_contactView();
                    boolean isContactsApplicationEnabled = PackageHelpers.isContactsApplicationEnabled();
                    if (!isContactsApplicationEnabled) {
                        Toast.makeText(InCallApp.getInstance(), R.string.application_not_found, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        PackageHelpers.addToContactClicked();
                    }
                }
                return;
            case R.id.volteCameraText :
                if (call != null) {
                    // A conference call without the feature flag gets banner 301; any other call
                    // first refreshes the modify-request buttons and then gets banner 204.
                    if (call.isConferenceCall()
                            && !InCallUIFeature.hasFeature("att_volte_ui")) {
                        VideoBanner.setVideoBanner(301);
                    } else {
                        UiAdapter.getInstance().updateModifyRequestButtons(call);
                        VideoBanner.setVideoBanner(204);
                    }
                }
                break;
            default :
                Log.i(TAG, "onClick: call super onClick", true);
                // Any id not handled above falls through to the base class click handling.
                super.onClick(view);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The base long-click handler runs for every id first; this method then returns true for
        // all ids, so every long press counts as handled.
        super.onLongClick(view);

        int id = view.getId();
        Log.d(TAG, "onLongClick(View " + view + ", id " + id + ")...", true);

        switch (id) {
            case R.id.inviteGroupVideoButton :
                this.showMoreOptionLabelToast(mInviteGroupVideoButton);
                return true;
            case R.id.downgradeButton :
                this.showMoreOptionLabelToast(mDowngradeButton);
                return true;
            case R.id.zoomButton :
                this.showMoreOptionLabelToast(mZoomButton);
                return true;
            default :
                Log.w(TAG, "onLongClick: unexpected");
        }

        return true;
    }

    @Override
    public void enableSwapButton(boolean blEnable) {
        VideoCallLog.callcard("enableSwapButton : " + blEnable);

        // The feature switch decides which control represents swap: the secondary panel is only
        // enabled or disabled, while the swap button also drops to 40% opacity when disabled.
        if (VideoCallFeature.UI.MULTIPARTY_SECONDARY_PANNEL) {
            if (mSecondaryPanel != null) {
                mSecondaryPanel.setEnabled(blEnable);
            }
        } else {
            if (mSwapButton != null) {
                mSwapButton.setAlpha(blEnable ? 1.0f : 0.4f);
                mSwapButton.setEnabled(blEnable);
            }
        }
    }

    /**
     * Clears any video banner and marks the swap as started in shared data, which the swap click
     * and the shared-data event handler read back.
     */
    public void setSwapProgressing() {

        VideoCallLog.callcard("setSwapProgressing");
        VideoCallAppLogging.multipartyCall_swapCall();
        VideoBanner.clearVideoBanner();
        InCallSharedData.getInstance().startSwapProgressing();
    }

    protected void showSecondaryContainer(boolean show) {
    }

    /**
     * Returns true only for a non-null call that has a video state and is neither disconnecting
     * nor disconnected. As a side effect it shows the primary container for such a call and hides
     * it, with the secondary container, otherwise; a null call returns false and changes no views.
     */
    public boolean canUpdateUI(Call call) {
        boolean canUpdate = false;
        if (call != null) {
            if (call.hasVideoState() && call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED) {
                if (mPrimaryCallCardContainer != null
                        && mPrimaryCallCardContainer.getVisibility() != View.VISIBLE) {
                    mPrimaryCallCardContainer.setVisibility(View.VISIBLE);
                }
                canUpdate = true;
            } else {
                if (mPrimaryCallCardContainer != null) {
                    mPrimaryCallCardContainer.setVisibility(View.GONE);
                }
                showSecondaryContainer(false);
            }
        }
        return canUpdate;
    }

    /**
     * Both dialpad callbacks update state immediately through onDialpadVisibilityChange; this card
     * runs no animation for the move.
     */
    @Override
    public void animateForMoveDialpad(boolean isDialpadShow) {
        onDialpadVisibilityChange(isDialpadShow);
    }

    @Override
    public void changeViewForMoveDialpad(boolean isDialpadShow) {
        onDialpadVisibilityChange(isDialpadShow);
    }

    /**
     * The argument is ignored; the manage button is always reset to its manage label.
     */
    @Override
    public void animateForHideManager(boolean isHideManager) {
        updateCallCardVTConference(false);
    }

    /**
     * Opening the manager is delegated to UiAdapter; hiding goes through the activity in
     * hideConferenceCallManager.
     */
    private void animateForManager() {
        showConferenceCallManager();
    }

    @Override
    public void setCallState(int state, int videoState, int sessionModificationState,
            DisconnectCause disconnectCause, String connectionLabel, Drawable callStateIcon,
            String gatewayNumber, boolean isVolteCall, boolean hasForwardedDestination,
            boolean isGatewayCall) {
        // Work is skipped when neither the state nor the computed label differs from what is
        // shown. IDLE is never applied, and an incoming voice call hides the card. Otherwise the
        // label, background, photo, container, text colour, menu and end-call button are updated
        // in that order, and mOldCallState is written last because several of those updaters
        // compare against the previous state.
        CharSequence callStateLabel = getCallStateLabelFromState(state,
                videoState, sessionModificationState, disconnectCause, connectionLabel,
                isGatewayCall);
        // disconnectCause is dereferenced for logging, so callers must pass a non-null cause even
        // for states that are not disconnected.
        Log.v(TAG, "setCallState[" + callStateLabel + "] DisconnectCause[" + disconnectCause.toString() + "] gateway["
                + connectionLabel + gatewayNumber + "]", true);

        if (mOldCallState != state || !TextUtils.equals(callStateLabel, this.mCallStateLabel.getText())) {
            if (state == Call.State.IDLE) {
                VideoCallLog.callcard("skip setCallState : not update in idle state");
                // In lock task mode a visible end-call contact button is disabled before the idle
                // state is skipped.
                if (InCallUtils.isInLockTaskMode() && mEndCallContactBtn != null
                        && mEndCallContactBtn.getVisibility() == View.VISIBLE) {
                    mEndCallContactBtn.setEnabled(false);
                    return;
                }
                return;
            }

            Call incomingCall = CallList.getInstance().getIncomingCall();
            if (incomingCall != null && CallTypeUtils.isVoiceCall(incomingCall)) {
                VideoCallLog.callcard("skip setCallState : not update in incoming voice call");
                setVisible(false);
                return;
            }

            // A call message is shown in the CNAP field while dialing or connecting. In later
            // states it is cleared only when the entry has no CNAP message, so a CNAP text set by
            // setPrimary is kept.
            if (InCallUIFeature.hasFeature("ims_call_message")) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (call != null) {
                    ContactInfoCache.ContactCacheEntry contact = ContactInfoCache.getInstance(getView().getContext())
                            .getInfo(call.getId());
                    if (contact != null && !TextUtils.isEmpty(contact.callMessage)) {
                        if (Call.State.isDialing(call.getState()) || call.getState() == Call.State.CONNECTING) {
                            setCnapName(contact.callMessage);
                        } else if (contact.message == null) {
                            setCnapName(null);
                        }
                    }
                }
            }

            // The elapsed time is hidden when an active call moves straight to disconnected.
            if (this.mOldCallState == Call.State.ACTIVE && state == Call.State.DISCONNECTED && this.mElapsedTime != null && this.mElapsedTime.getVisibility() == View.VISIBLE) {
                this.mElapsedTime.setVisibility(View.GONE);
            }
            // A nonzero profile type moves the profile icon to its upper position for active or
            // held calls and to the lower one for any other state; setPrimary repeats this for the
            // primary call's current state.
            if (mUserType != 0) {
                if (state == Call.State.ACTIVE || state == Call.State.ONHOLD) {
                    if (mProfileIcon != null) {
                        mProfileIcon.setVisibility(View.GONE);
                    }
                    if (mProfileIconUpper != null) {
                        mProfileIconUpper.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mProfileIconUpper != null) {
                        mProfileIconUpper.setVisibility(View.GONE);
                    }
                    if (mProfileIcon != null) {
                        mProfileIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // These updaters still see the previous state in mOldCallState, which they need for
            // transition checks such as DIALING to DISCONNECTING.
            updateCallStateLabelForCallState(state, callStateLabel, callStateIcon);
            updateBgColorForCallState(state);
            updatePhotoViewForCallState(state);
            updatePrimaryContainerVisibilityForCallState(state);
            updateTextColor(state);
            // showMenu below further suppresses the menu while dialing when the outgoing keypad
            // button config is on.
            showMenu(needToShowMenu());
            if (InCallUIFeature.hasFeature("support_twophone")
                    && InCallUISystemDB.isTwoPhoneRegistered()) {
                updateKTTwoPhoneLayout(state);
            }

            // The in-call menu is closed once the call ends, and the end-call contact button is
            // offered only in ending states.
            if (state == Call.State.DISCONNECTING || state == Call.State.DISCONNECTED) {
                dismissInCallMenu();
                showEndcallContactBtn(true);
            } else {
                showEndcallContactBtn(false);
            }

            // Recorded only after a non-skipped update, so an ignored IDLE or incoming-voice case
            // leaves the earlier state for the next comparison.
            this.mOldCallState = state;
        } else {
            VideoCallLog.callcard(" Nothing to do if the labels are the same");
        }
    }

    /**
     * Clears the merge flag once the merge has completed: a conference exists, the call list is
     * not multiparty, and the primary call is a conference with at least one child while still
     * flagged as merging. Because setMergeProgressing(false) clears the flag, a later pass through
     * here finds it clear and does nothing.
     */
    private void checkAndDisableMergeProcessing() {
        Call primaryCall = getPresenter().getPrimaryCall();
        if (primaryCall != null) {
            boolean isMultipartyCall = CallList.getInstance().isMultipartyCall();

            if (CallList.getInstance().hasConferenceCall() && !isMultipartyCall
                    && primaryCall.isConferenceCall() && primaryCall.getChildCallIds().size() > 0
                    && primaryCall.getVideoDetails().getVideoCardContext().isMergeProcessing()) {
                VideoCallLog.callcard("checkForMergeState - merged");
                setMergeProgressing(false);
                getPresenter().updatePrimaryDisplayInfo();
            }
        }
    }

    /**
     * The argument is the dialpad state being requested. Opening it in landscape hides the call
     * info container, opening it in portrait asks to show it, and closing it always asks to show
     * it; showCallInfoContainer may still hide it for an active or held call.
     */
    private void clickedKeypadButton(boolean isDialpadShowing) {
        boolean showCallInfo = true;
        UiAdapter.getInstance().displayDialpad(isDialpadShowing, true);
        if (isDialpadShowing) {
            if (mIsLandscape) {
                showCallInfo = false;
            }
            showCallInfoContainer(showCallInfo);
            return;
        }
        showCallInfoContainer(true);
    }

    /**
     * A request to show is turned into hide when the primary call is active or on hold, so call
     * info appears only in other states. Visibility is written and logged only when it changes.
     */
    protected void showCallInfoContainer(boolean show) {
        if (show) {
            Call call = getPresenter().getPrimaryCall();
            if (call != null && (call.getState() == Call.State.ACTIVE || call.getState() == Call.State.ONHOLD)) {
                show = false;
            }
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        if (mCallInfoContainer != null && mCallInfoContainer.getVisibility() != visibility) {
            mCallInfoContainer.setVisibility(visibility);
            VideoCallLog.callcard("showCallInfoContainer - " + show);
        }
    }

    private void menuButtonClicked() {
        // Acts when at least one of the menu icon or menu button exists, then toggles the in-call
        // menu open or closed through UiAdapter.
        if (!(mOnScreenMenuIcon == null && mOnScreenMenuBtn == null)) {
            VideoCallLog.callcard("menuButtonClicked");

            if (getInCallActivity() == null || mInCallMenu == null) {
                VideoCallLog.callcard("activity or mInCallMenu is null");
            } else {
                if (mInCallMenu.isMenuOpen()) {
                    UiAdapter.getInstance().dismissInCallMenu();
                } else {
                    UiAdapter.getInstance().showInCallMenu();
                    VideoCallAppLogging.duringCallMenu_more();
                }
            }
        }
    }

    /**
     * Casts the host activity directly, so this fragment must be hosted by InCallActivity; the
     * result is null when detached.
     */
    public InCallActivity getInCallActivity() {
        return (InCallActivity) getActivity();
    }

    @Override
    public InCallMenu getInCallMenu() {
        // The menu is created lazily once the view exists and then reused; before the view is
        // created this returns null.
        if (mInCallMenu == null && getView() != null) {
            mInCallMenu = new InVideoCallMenu(getView().getContext());
        }
        return mInCallMenu;
    }

    protected boolean getConferenceCallManagerShowingState() {
        return UiAdapter.getInstance().getConferenceCallManagerShowingState();
    }

    /**
     * Closes the manager through the activity and does nothing when the fragment is detached.
     */
    protected void hideConferenceCallManager() {
        if (getActivity() != null) {
            ((InCallActivity) getActivity()).showConferenceCallManager(false);
        }
    }

    protected void showConferenceCallManager() {
        UiAdapter.getInstance().showConferenceCallManager();
    }

    private void updateCallCardVTConference(boolean changeToManage) {
        VideoCallLog.callcard("updateCallCardVTConference : " + changeToManage);
        // Runs only while the fragment is added and both the manage stub and button are set. The
        // stub is made visible on every call, and the label reads hide while the manager is open
        // and manage otherwise.
        if (isAdded() && mManageStub != null && mVTManageButton != null) {
            mManageStub.setVisibility(View.VISIBLE);

            if (changeToManage) {
                mVTManageButton.setText(getResources().getString(R.string.secOnscreenKeypadHideText));
            } else {
                mVTManageButton.setText(getResources().getString(R.string.secOnscreenManageText));
            }
        }
    }

    /**
     * The keypad button stub is shown, with the button selected, only while dialing; any other
     * state hides it.
     */
    protected void updateKeypadButtonVisibleForCallState(int callState) {
        if (mKeypadButtonStub != null && mKeypadButton != null) {
            if (Call.State.isDialing(callState)) {
                mKeypadButton.setSelected(true);
                mKeypadButtonStub.setVisibility(View.VISIBLE);
            } else {
                mKeypadButtonStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The CDNIP row shows only for an incoming call with non-empty text; selecting the TextView
     * lets a marquee label scroll.
     */
    protected void updateCdnipVisibleForCallState(int callState) {
        if (mCdnipNumber != null && mCdnipNumberLayout != null) {
            if (callState == Call.State.INCOMING && !TextUtils.isEmpty(mCdnipNumber.getText())) {
                mCdnipNumber.setSelected(true);
                mCdnipNumberLayout.setVisibility(View.VISIBLE);
                return;
            }
            mCdnipNumberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The CNAP row shows for incoming or dialing calls with non-empty text, and is hidden
     * otherwise.
     */
    protected void updateCnapVisibleForCallState(int callState) {
        if (mCnapName != null && mCnapNameLayout != null) {
            if ((callState == Call.State.INCOMING || Call.State.isDialing(callState)) && !TextUtils.isEmpty(mCnapName.getText())) {
                mCnapName.setSelected(true);
                mCnapNameLayout.setVisibility(View.VISIBLE);
                return;
            }
            mCnapNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Down focus from the menu icon goes into the dialpad while it is open and to the mute button
     * otherwise.
     */
    protected void updateMenuBtnFocus() {
        if (mOnScreenMenuIcon != null) {
            mOnScreenMenuIcon.setNextFocusDownId(mIsDialpadShowing ? R.id.three : R.id.muteButton);
        }
    }

    @Override
    protected void dismissInCallMenu() {
        // Besides closing the menu, any dialogs opened from it are dismissed; getInCallMenu may
        // create the menu first if it does not exist yet.
        super.dismissInCallMenu();
        if (getInCallMenu() != null) {
            getInCallMenu().dismissDialogs();
        }
    }

    /**
     * Sets the card background per call state and then lets the activity recolour its status and
     * navigation bars. State 2 skips everything, and ending states are skipped while a background
     * call exists, so the card is not recoloured as ended while another call is still held.
     */
    protected void updateBgColorForCallState(int callState) {
        if (2 != callState) {
            InCallActivity activity = getInCallActivity();
            if (CallList.getInstance().getBackgroundCall() != null) {
                if (callState == Call.State.DISCONNECTED || callState == Call.State.DISCONNECTING) {
                    VideoCallLog.callcard("not update callend in hold status");
                    return;
                }
            }
            switch (callState) {
                case Call.State.ACTIVE:
                case Call.State.ONHOLD:
                    // Active and held calls use the gradient drawable and leave
                    // mPrimaryBannerColor unchanged; the states below use solid colours and record
                    // them in that field.
                    mPrimaryCallCardContainer
                            .setBackground(getResources().getDrawable(R.drawable.gradation_video_callcard_background));
                    break;
                case Call.State.INCOMING:
                case Call.State.DIALING:
                case Call.State.CONNECTING:
                    mPrimaryBannerColor =
                            getResources().getColor(R.color.sec_video_call_banner_incoming_bg_theme);
                    // mPrimaryCallCardContainer is dereferenced without a check here, so the view
                    // must be bound before any state change arrives.
                    mPrimaryCallCardContainer.setBackgroundColor(mPrimaryBannerColor);
                    break;
                case Call.State.DISCONNECTING:
                case Call.State.DISCONNECTED:
                    mPrimaryBannerColor =
                            getResources().getColor(R.color.sec_video_call_main_bg_color);
                    mPrimaryCallCardContainer.setBackgroundColor(mPrimaryBannerColor);
                    break;
                default:
                    mPrimaryCallCardContainer
                            .setBackground(getResources().getDrawable(R.drawable.gradation_video_callcard_background));
                    break;
            }
            // A modify-in-progress banner overrides the state colour with the incoming colour in
            // every state.
            if (VideoBanner.hasModifyProgressingBanner()) {
                mPrimaryBannerColor =
                        getResources().getColor(R.color.sec_video_call_banner_incoming_bg_theme);
                mPrimaryCallCardContainer.setBackgroundColor(mPrimaryBannerColor);
            }
            // Bar colours follow the same call state even when the card colour was overridden by
            // the modify banner.
            if (activity != null) {
                activity.updateStatusBarColor(callState);
                activity.updateStatusBarWhiteIcon(callState);
                activity.updateNavigationBarIconColor(callState);
            }
        }
    }

    @Override
    public void setPrimary(String number, String callerName, boolean nameIsNumber,
            boolean isConference, boolean isGenericConference, ContactInfoCache.ContactCacheEntry contactEntry,
            boolean isEmergencyCall) {
        // Fills the primary name, number, label, photo and profile icons from the contact entry.
        // The presenter's primary call is dereferenced at once, so one must exist. Conference
        // calls replace the name and photo, and non-contacts may take a name and photo from
        // CoreAppsContactManager; merge-dependent fields are then updated only when no merge was
        // in progress on entry.
        Drawable photo = null;
        GifDrawable gifPhoto = null;
        boolean isPersonalPhotoAvailable = false;
        VideoCallLog.callcard("Setting primary call");
        Call primaryCall = getPresenter().getPrimaryCall();

        // Read before checkAndDisableMergeProcessing can clear it, so a call that finishes merging
        // during this pass still skips the CNAP, CDNIP and hold-time updates below until the next
        // setPrimary.
        boolean isMergeProcessing = primaryCall.getVideoDetails().getVideoCardContext().isMergeProcessing();

        String callerInfo = null;
        long userType = 0L;
        if (contactEntry != null) {
            callerInfo = contactEntry.label;
            photo = contactEntry.photo;
            gifPhoto = contactEntry.gifPhoto;
            isPersonalPhotoAvailable = contactEntry.isPersonalPhotoAvailable;
            userType = contactEntry.userType;
        }
        mUserType = userType;

        // Conference calls always show the conference title and image, and the name is never
        // treated as a number; getConferencePhoto must return a drawable since it is used without
        // a check.
        if (isConference) {
            callerName = getConferenceString();
            photo = getConferencePhoto(isGenericConference);
            photo.setAutoMirrored(true);
            nameIsNumber = false;
        } else if (contactEntry != null && !contactEntry.contactExists) {
            CoreAppsContact contact = CoreAppsContactManager.getInstance()
                    .getCoreAppsContact(primaryCall.getNumber());
            if (contact != null) {
                if (!TextUtils.isEmpty(contact.name)) {
                    number = contactEntry.number;
                    callerName = contact.name;
                    nameIsNumber = false;
                }
                if (contact.drawable != null) {
                    photo = contact.drawable;
                    isPersonalPhotoAvailable = true;
                }
            }
        }
        setPrimaryName(callerName, nameIsNumber);
        if (this.mCallNumberAndLabel != null) {
            // Number row rules: when both number and label are empty it shows only if the
            // phone-number locator applies; otherwise the hide-caller-info setting hides it;
            // otherwise it shows.
            if (TextUtils.isEmpty(number) && TextUtils.isEmpty(callerInfo)) {
                if (needToPhoneNumberLocator()) {
                    mCallNumberAndLabel.setVisibility(View.VISIBLE);
                } else {
                    mCallNumberAndLabel.setVisibility(View.GONE);
                }
            } else if (InCallUtils.isHideCallerInfo()) {
                mCallNumberAndLabel.setVisibility(View.GONE);
            } else {
                mCallNumberAndLabel.setVisibility(View.VISIBLE);
            }
        }
        this.mCurrentPrimaryCallName = callerName;

        setPrimaryPhoneNumber(number);
        // The spoken form of the number is set separately from the displayed text, using the
        // entry's location and time when available.
        setPrimaryPhoneNumberTTS(number, contactEntry);

        this.mCurrentPrimaryCallNumber = number;
        if (InCallUIFeature.hasFeature("show_calllog_memo") && contactEntry != null) {
            // Runs after setPrimaryPhoneNumber so a call log memo, when present, overwrites the
            // number text.
            setPrimaryCallLogMemo(nameIsNumber, contactEntry.callLogMemo);
        }

        setPrimaryLabel(callerInfo);
        this.mCurrentPrimaryCallNumberLabel = callerInfo;

        // A GIF photo takes precedence over the static photo; with no contact entry the static
        // image is left as it was.
        if (gifPhoto != null) {
            setPrimaryGifImage(gifPhoto);
        } else {
            if (contactEntry != null) {
                setPrimaryImage(photo, isPersonalPhotoAvailable);
            }
        }

        // Both icons get the same drawable; for type 0 setProfileIcon hides them instead.
        setProfileIcon(userType, mProfileIconUpper);
        setProfileIcon(userType, mProfileIcon);

        if (mUserType != 0) {
            int state = primaryCall.getState();
            if (state == Call.State.ACTIVE || state == Call.State.ONHOLD) {
                if (mProfileIcon != null) {
                    mProfileIcon.setVisibility(View.GONE);
                }
                if (mProfileIconUpper != null) {
                    mProfileIconUpper.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProfileIconUpper != null) {
                    mProfileIconUpper.setVisibility(View.GONE);
                }
                if (mProfileIcon != null) {
                    mProfileIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs after the display fields are set so a finished merge is cleared and a presenter
        // refresh is requested.
        checkAndDisableMergeProcessing();

        // Only tablet builds update the volume button visibility here.
        if (InCallUIFeature.hasFeature("tablet_device")) {
            this.showVolumeButton(needToShowVolumeButton());
        }

        if (isMergeProcessing) {
            VideoCallLog.callcard("setPrimary : do not update - merge is progressing");
        } else {
            // When no merge was in progress on entry, the merge flag is set from whether the call
            // was merged after answering.
            setMergeProgressing(InCallUtils.isMergeAfterAnswer());
            if (InCallUIFeature.hasFeature("cnap_supplementary_service")) {
                if (contactEntry != null) {
                    setCnapName(contactEntry.message);
                }
            }
            if (InCallUIFeature.hasFeature("cdnip_supplementary_service")) {
                if (contactEntry != null) {
                    setCdnipNumber(contactEntry.cdnipNumber);
                }
            }

            // A held primary call shows the on-hold text in the elapsed time area.
            if (primaryCall != null && primaryCall.getState() == Call.State.ONHOLD) {
                updatePrimaryCallElapsedTimeArea(false, null);
            }
        }
    }

    /**
     * Replaces the number text with the call log memo only when the name is itself a number and
     * the memo is non-empty. When the locator applies the memo is followed by it, so memo "M" and
     * locator "L" give "M (L)"; the spoken description is the memo alone.
     */
    public void setPrimaryCallLogMemo(boolean nameIsNumber, String callLogMemo) {
        if (InCallUIFeature.hasFeature("show_calllog_memo")) {
            if (nameIsNumber && !TextUtils.isEmpty(callLogMemo)) {
                VideoCallLog.callcard("setPrimaryCallLogMemo : callLogMemo: " + callLogMemo);
                if (mPhoneNumber != null) {
                    Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                    if (needToPhoneNumberLocator() && call != null) {
                        VideoCallLog.callcard("setPrimaryCallLogMemo - PNL with callLogMemo");
                        mPhoneNumber.setText(callLogMemo + " (" + call.getPhoneNumberLocator() + ")");
                    } else {
                        mPhoneNumber.setText(callLogMemo);
                    }
                    mPhoneNumber.setVisibility(View.VISIBLE);
                    mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
                    mPhoneNumber.setContentDescription(callLogMemo);
                }

                if (mCallNumberAndLabel != null) {
                    mCallNumberAndLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns the label text for a state, or null when the view or context is missing and for
     * IDLE, ACTIVE and DISCONNECTING. The connection label is used for incoming calls only when
     * the call is not a gateway call, but for dialing it is used whenever present.
     */
    private CharSequence getCallStateLabelFromState(int state, int videoState,
            int sessionModificationState, DisconnectCause disconnectCause, String connectionLabel,
            boolean isGatewayCall) {
        CharSequence callStateLabel = null;
        if (getView() == null || getView().getContext() == null) {
            Log.v(this, "getCallStateLabelFromState getView() or context is empty: ");
            return callStateLabel;
        }

        Context context = getView().getContext();
        String astericConnectionLabel =
                (connectionLabel != null && !isGatewayCall) ? connectionLabel : null;
        switch (state) {
            case Call.State.IDLE:
            case Call.State.ACTIVE:
            case Call.State.DISCONNECTING:
                break;
            case Call.State.INCOMING:
                // Incoming
            case Call.State.CALL_WAITING:
                if (astericConnectionLabel != null) {
                    callStateLabel = context.getString(R.string.incoming_via_template,
                            astericConnectionLabel);
                } else {
                    // With the CALL_STATE_LABEL config on, IMS conference calls get the group
                    // video text and other calls the single video text; with it off the no-dot
                    // variant is used.
                    if (VideoCallFeature.Config.CALL_STATE_LABEL) {
                        if (ImsCommonUtils.isIMSConferenceCall()) {
                            callStateLabel = context.getString(R.string.incoming_group_video_call);
                        } else {
                            callStateLabel = context.getString(R.string.incoming_video_call);
                        }
                    } else {
                        callStateLabel = context.getString(R.string.incoming_video_call_no_dot);
                    }
                }
                break;
            case Call.State.DIALING:
            case Call.State.CONNECTING:
                if (connectionLabel != null) {
                    callStateLabel = context.getString(R.string.calling_via_template,
                            connectionLabel);
                } else {
                    if (VideoCallFeature.Config.CALL_STATE_LABEL) {
                        // With the config on, only a video call gets a dialing label; otherwise
                        // the label stays null and updateCallStateLabelForCallState hides it.
                        if (CallTypeUtils.isVideoCall()) {
                            callStateLabel = context.getString(R.string.dialling_video_call);
                        }
                    } else {
                        callStateLabel = InCallUtils.getCallCardDialingString();
                    }
                }
                break;
            case Call.State.REDIALING:
                callStateLabel = context.getString(R.string.card_title_redialing);
                break;
            case Call.State.DISCONNECTED:
                // End call
                callStateLabel = disconnectCause.getLabel();
                boolean isNoAnswerCSCall = CallTypeUtils.isCSVideoCall()
                        && TextUtils.equals("NO_ANSWER", disconnectCause.getReason());

                if (isNoAnswerCSCall) {
                    callStateLabel = context.getString(R.string.network_message_no_answer);
                } else if (TextUtils.isEmpty(callStateLabel)) {
                    callStateLabel = context.getString(R.string.card_title_call_ended);
                }
                break;
            case Call.State.CONFERENCED:
                // Conference
                callStateLabel = context.getString(R.string.card_title_conf_call);
                break;
            default:
                VideoCallLog.callcard("updateCallStateWidgets: unexpected call: " + state);
                break;
        }

        return callStateLabel;
    }

    /**
     * Applies the label computed in setCallState. It repeats the same change check, which passes
     * because mOldCallState has not been updated yet. In video state the activity's elapsed time
     * is saved first so the disconnecting label can show it.
     */
    private void updateCallStateLabelForCallState(int callState, CharSequence callStateLabel,
            Drawable callStateIcon) {
        if (mOldCallState != callState || !TextUtils.equals(callStateLabel, this.mCallStateLabel.getText())) {
            if (isVideoState()) {
                Activity activity = getActivity();
                if (activity != null) {
                    this.mLastestCallTime = ((InCallActivity) activity).getCallElapsedTime();
                }
            }
            this.mLastestCallStateLabel = callStateLabel;
            // End-of-call blinking is managed on every change, and its pending blink messages are
            // removed for any state other than DISCONNECTED.
            this.manageCallEndTimeBlink(callState);
            if (callState != Call.State.DISCONNECTED) {
                this.removeMessageForBlinkTime();
            }
            // While disconnecting, the label becomes the last elapsed time, so a call ending after
            // 01:05 shows 01:05; a call that was still dialing has no time, so the label ends up
            // empty and is hidden below.
            if (callState == Call.State.DISCONNECTING) {
                if (this.mOldCallState == Call.State.DIALING) {
                    this.mLastestCallTime = null;
                } else {
                    callStateLabel = this.mLastestCallTime;
                }
            }
            if (!TextUtils.isEmpty(callStateLabel)) {
                // While the end-call time is blinking, the label text is left alone so the blink
                // is not overwritten.
                if (isBlinkForEndCall(callState)) {
                    VideoCallLog.callcard("not update stateLabel for blink call time");
                } else {
                    mCallStateLabel.setText(callStateLabel);
                    mCallStateLabel.setContentDescription(callStateLabel);
                    mCallStateLabel.setVisibility(View.VISIBLE);
                }
                // The state icon is shown only when one is given and the multisim feature is off.
                if (callStateIcon != null && !InCallUIFeature.hasFeature("feature_multisim")) {
                    mCallStateIcon.setVisibility(View.VISIBLE);
                    mCallStateIcon.setAlpha(1.0f);
                    mCallStateIcon.setImageDrawable(callStateIcon);
                } else {
                    mCallStateIcon.setVisibility(View.GONE);
                }
            } else {
                // With an empty label, the label is cleared and hidden unless the blink is running
                // in an ending state; the icon is always hidden.
                if (isBlinkForEndCall(callState) && (callState == Call.State.DISCONNECTING || callState == Call.State.DISCONNECTED)) {
                    VideoCallLog.callcard("not update stateLabel for blink call time");
                } else {
                    mCallStateLabel.setText(null);
                    mCallStateLabel.setVisibility(View.GONE);
                }
                mCallStateIcon.setAlpha(0.0f);
                mCallStateIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the photo when leaving hold or when entering hold, active or an ending state. A GIF
     * is preferred; if the call is not yet video but a modify is in progress, the static photo is
     * also pushed to the video UI before the GIF is set.
     */
    private void updatePhotoViewForCallState(int callState) {
        if (this.mOldCallState == Call.State.ONHOLD || callState == Call.State.ONHOLD || callState == Call.State.ACTIVE || callState == Call.State.DISCONNECTING || callState == Call.State.DISCONNECTED) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                ContactInfoCache cache = ContactInfoCache.getInstance(getView().getContext());
                ContactInfoCache.ContactCacheEntry entry = cache.getInfo(call.getId());
                if (entry != null) {
                    if (entry.gifPhoto != null) {
                        if (!call.isVideoCall() && call.isModifyProgressing()) {
                            setPrimaryImageForVideo(entry.photo, entry.isPersonalPhotoAvailable);
                        }
                        setPrimaryGifImage(entry.gifPhoto);
                    } else {
                        setPrimaryImage(entry.photo, entry.isPersonalPhotoAvailable);
                    }
                }
            }
        }
    }

    protected void updatePrimaryContainerVisibilityForCallState(int callState) {
        // Moving to ACTIVE from dialing, incoming or disconnected schedules message 107 after 1000
        // ms. States 9 and 10 cancel that pending message and restore the state, banner and info
        // containers at full opacity.
        if ((this.mOldCallState == Call.State.DIALING || this.mOldCallState == Call.State.INCOMING || this.mOldCallState == Call.State.DISCONNECTED) && callState == Call.State.ACTIVE) {
            mHandler.sendEmptyMessageDelayed(107 , 1000);
        } else if (9 == callState || 10 == callState) {
            if (mHandler.hasMessages(107)) {
                mHandler.removeMessages(107);
            }
            if (this.mCallStateContainer != null) {
                this.mCallStateContainer.setAlpha(1.0f);
                this.mCallStateContainer.setVisibility(View.VISIBLE);
            }
            if (this.mCallBannerContainer != null) {
                this.mCallBannerContainer.setAlpha(1.0f);
                this.mCallBannerContainer.setVisibility(View.VISIBLE);
            }
            if (this.mCallInfoContainer != null) {
                this.mCallInfoContainer.setAlpha(1.0f);
                this.mCallInfoContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires all five text views; if any is null nothing is recoloured. Ending states use the
     * end-call colour, hold uses the on-hold colour and leaves the number label unchanged, and
     * every other state uses the banner colours with a subtext colour for the number and label.
     */
    @Override
    protected void updateTextColor(int callState) {
        if (this.mCallStateLabel != null && this.mElapsedTime != null && this.mPrimaryName != null
                && this.mPhoneNumber != null && this.mNumberLabel != null) {
            if (callState == Call.State.DISCONNECTING || callState == Call.State.DISCONNECTED) {
                this.mCallStateLabel.setTextColor(getResources().getColor(R.color.sec_endcall_video_text_color));
                this.mElapsedTime.setTextColor(getResources().getColor(R.color.sec_endcall_video_text_color));
                this.mPrimaryName.setTextColor(getResources().getColor(R.color.sec_endcall_video_text_color));
                this.mPhoneNumber.setTextColor(getResources().getColor(R.color.sec_endcall_video_text_color));
                this.mNumberLabel.setTextColor(getResources().getColor(R.color.sec_endcall_video_text_color));
                return;
            } else if (callState == Call.State.ONHOLD) {
                this.mCallStateLabel.setTextColor(this.mTextColorOnHold);
                this.mElapsedTime.setTextColor(this.mTextColorOnHold);
                this.mPrimaryName.setTextColor(this.mTextColorOnHold);
                this.mPhoneNumber.setTextColor(this.mTextColorOnHold);
                return;
            } else {
                this.mCallStateLabel.setTextColor(getResources().getColor(R.color.sec_incall_call_banner_text_color));
                this.mElapsedTime.setTextColor(getResources().getColor(R.color.sec_incall_call_banner_text_color));
                this.mPrimaryName.setTextColor(getResources().getColor(R.color.sec_incall_call_banner_text_color));
                this.mPhoneNumber.setTextColor(getResources().getColor(R.color.sec_incall_call_banner_default_subtext_color));
                this.mNumberLabel.setTextColor(getResources().getColor(R.color.sec_incall_call_banner_default_subtext_color));
                return;
            }
        }
    }

    @Override
    public void setPrimaryPhoneNumber(String number) {
        if (this.mPhoneNumber != null) {
            // With the phone-number locator in use, an empty number shows the locator alone and a
            // number shows as "number (locator)", for example "5551234 (L)". Without a displayed
            // call the number is shown plain or hidden when empty.
            if (needToPhoneNumberLocator()) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

                if (TextUtils.isEmpty(number)) {
                    if (call != null) {
                        VideoCallLog.callcard("PNL with empty number");
                        this.mPhoneNumber.setText(call.getPhoneNumberLocator());
                        this.mPhoneNumber.setVisibility(View.VISIBLE);
                    } else {
                        this.mPhoneNumber.setText(null);
                        this.mPhoneNumber.setVisibility(View.GONE);
                    }
                } else {
                    if (call != null) {
                        VideoCallLog.callcard("PNL with number");
                        this.mPhoneNumber.setText(number + " (" + call.getPhoneNumberLocator() + ")");
                    } else {
                        this.mPhoneNumber.setText(number);
                    }
                    // A number without a hyphen gets its spoken form from NameNumberUtils; a
                    // hyphenated number is read as written. Only this locator branch also writes
                    // the TalkBack view.
                    if (!number.contains("-")) {
                        this.mPhoneNumber.setContentDescription(NameNumberUtils.getTtsPhoneNumber(number));
                        this.mPhoneNumberForTalkBack.setText(NameNumberUtils.getTtsPhoneNumber(number));
                    } else {
                        mPhoneNumber.setContentDescription(number);
                        mPhoneNumberForTalkBack.setContentDescription(number);
                    }
                    this.mPhoneNumber.setVisibility(View.VISIBLE);
                    this.mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            } else if (TextUtils.isEmpty(number)) {
                this.mPhoneNumber.setText(null);
                this.mPhoneNumber.setVisibility(View.GONE);
            } else {
                this.mPhoneNumber.setText(number);
                this.mPhoneNumber.setVisibility(View.VISIBLE);
                this.mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);

                if (!number.contains("-")) {
                    this.mPhoneNumber.setContentDescription(NameNumberUtils.getTtsPhoneNumber(number));
                } else {
                    mPhoneNumber.setContentDescription(number);
                }
            }
        }
    }

    /**
     * When both caller-ID features are on, the caller ID goes to the city field, which is hidden
     * when empty. With only ecid_enable, a non-empty caller ID replaces the primary number text
     * through setPrimaryPhoneNumber.
     */
    @Override
    public void setPrimaryCityId(String callerId) {
        String city_id = null;
        if (InCallUIFeature.hasFeature("ecid_enable")
                && InCallUIFeature.hasFeature("feature_vzw")) {
            Log.w(this, "SVL_VUX Caller Name ID" + callerId);
            city_id = callerId;
            if (mCityId == null) {
                Log.e(this, "mCityId is null");
            } else {
                if (!TextUtils.isEmpty(city_id)) {
                    mCityId.setText(city_id);
                    mCityId.setVisibility(View.VISIBLE);
                } else {
                    mCityId.setText("");
                    mCityId.setVisibility(View.GONE);
                }
            }
        } else {
            if (!TextUtils.isEmpty(callerId) && InCallUIFeature.hasFeature("ecid_enable")) {
                setPrimaryPhoneNumber(callerId);
            }
        }
    }

    /**
     * Sets the TalkBack number text. An unhyphenated number is spoken as the entry's location,
     * with ", " and the time appended when present, so location "A" and time "B" give "A, B";
     * without a location the spoken form of the number is used. A hyphenated number is spoken as
     * written.
     */
    public void setPrimaryPhoneNumberTTS(String number, ContactInfoCache.ContactCacheEntry contactEntry) {
        if (TextUtils.isEmpty(number)) {
            if (this.mPrimaryNameForTalkBack != null) {
                mPhoneNumberForTalkBack.setText("");
            }
        } else if (!number.contains("-")) {
            if (contactEntry != null && !TextUtils.isEmpty(contactEntry.location)) {
                String ttsNumber = contactEntry.location;
                if (!TextUtils.isEmpty(contactEntry.time)) {
                    ttsNumber = ttsNumber + ", " + contactEntry.time;
                }
                mPhoneNumberForTalkBack.setText(ttsNumber);
            } else {
                mPhoneNumberForTalkBack.setText(NameNumberUtils.getTtsPhoneNumber(number));
            }
        } else {
            mPhoneNumberForTalkBack.setText(number);
        }
    }

    /**
     * Does nothing until inflateHoldCallBanner has run. The banner shows only in full screen, with
     * a secondary call and no video banner showing; its text substitutes the secondary name for
     * "%s", using "Other party" when the adapter has no name.
     */
    protected void updateHoldCallBanner() {

        if (mHoldCallBanner != null) {
            boolean isFullScreen = InCallPresenter.getInstance().isFullscreen();
            Call holdCall = getPresenter().getSecondaryCall();
            if (isFullScreen && holdCall != null && !VideoBanner.isShowingVideoBanner()) {
                mCurrentSecondaryCallName = UiAdapter.getInstance().getCurrentSecondaryCallName();
                if (mCurrentSecondaryCallName == null) {
                    mCurrentSecondaryCallName = "Other party";
                }

                if (mHoldCallBannerText != null) {
                    String holdText = getResources().getString(R.string.usa_vzw_secondary_is_hold);
                    holdText = holdText.replace("%s", mCurrentSecondaryCallName);
                    mHoldCallBannerText.setText(holdText);
                }

                VideoCallLog.callcard("updateHoldCallBanner name : " + mCurrentSecondaryCallName);
                mHoldCallBanner.setVisibility(View.VISIBLE);
            } else {
                mHoldCallBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The stub is looked up and inflated only once; later calls rebind the banner and text views
     * from the inflated view.
     */
    protected void inflateHoldCallBanner() {
        if (mHoldCallBannerStub == null) {
            mHoldCallBannerStub = (ViewStub) getView().findViewById(R.id.holdCallBannerStub);
            if (mHoldCallBannerStub != null) {
                mHoldCallBannerView = mHoldCallBannerStub.inflate();
            }
        }

        if (mHoldCallBannerView != null) {
            mHoldCallBanner = mHoldCallBannerView.findViewById(R.id.holdCallBanner);

            mHoldCallBannerText = (TextView) mHoldCallBannerView
                    .findViewById(R.id.holdCallBannerText);
        }
    }

    private void setPrimaryImageForVideo(Drawable imageDrawable,
            boolean isPersonalPhotoAvailable) {
        // The original drawable goes to UiAdapter's video image before any hold substitution or
        // circle cropping.
        UiAdapter.getInstance().setPrimaryImage(imageDrawable, isPersonalPhotoAvailable);
    }

    /**
     * Sets the photo for the displayed call when the photo container exists. A held call shows the
     * resume image on a button background; other calls get the drawable cropped to a circle.
     * Container visibility then depends on the state and feature checks below.
     */
    @Override
    public void setPrimaryImage(Drawable imageDrawable, boolean isPersonalPhotoAvailable) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null && mPhotoContainer != null) {
            setPrimaryImageForVideo(imageDrawable, isPersonalPhotoAvailable);
            Drawable drawable = imageDrawable;
            if (call.getState() == Call.State.ONHOLD) {
                drawable = getResources().getDrawable(R.drawable.voicecall_onhold_btn_resume);
                isPersonalPhotoAvailable = true;
            }
            if (drawable != null) {
                if (call.getState() == Call.State.ONHOLD) {
                    mPhotoContainer.setBackground(
                            getResources().getDrawable(R.drawable.sec_incall_button_background));
                } else {
                    drawable = GraphicResourceUtils.getCircledDrawable(drawable,
                            (int) getResources().getDimension(R.dimen.sec_primary_call_photo_size));
                    mPhotoContainer.setBackground(getResources()
                            .getDrawable(R.drawable.sec_video_photo_container_background));
                }
                setDrawableToImageView(mPhoto, drawable);
            }

            // Visibility is allowed only in incoming, dialing, connecting and ending states, so
            // the true forced for a held call is cleared here: ONHOLD gives true & false = false,
            // while an INCOMING call with a personal photo keeps true.
            isPersonalPhotoAvailable &= (call.getState() == Call.State.INCOMING
                    || call.getState() == Call.State.DIALING
                    || call.getState() == Call.State.CONNECTING
                    || call.getState() == Call.State.DISCONNECTING
                    || call.getState() == Call.State.DISCONNECTED);
            // Under the isJpnUX configuration with isExistsSuguden, an incoming, rejected-incoming
            // or missed call whose entry has hide_status set keeps the photo hidden.
            if (VideoCallFeature.isJpnUX()
                    && InCallUtils.isExistsSuguden()
                    && (call.getState() == Call.State.INCOMING
                    || CallList.getInstance().isIncomingRejectedCall()
                    || CallList.getInstance().isIncomingMissedCall())) {
                ContactInfoCache cache = ContactInfoCache.getInstance(getView().getContext());
                ContactInfoCache.ContactCacheEntry entry = cache.getInfo(call.getId());
                if (entry != null && entry.hide_status) {
                    isPersonalPhotoAvailable = false;
                }
            }
            // The Korean UX with IMS conference info, and ending calls in multi-window or
            // keyboard-covered layouts, also hide the photo.
            if (VideoCallFeature.isKorUX()
                    && ImsCommonUtils.isAvailableIMSConferenceInfo()) {
                isPersonalPhotoAvailable = false;
            }
            if ((call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING)
                    && needToUpdateMultiWindowLayout()) {
                isPersonalPhotoAvailable = false;
            }
            int visibility = isPersonalPhotoAvailable ? View.VISIBLE : View.GONE;
            if (mPhotoContainer.getVisibility() != visibility) {
                VideoCallLog.callcard("showPhotoContainer : " + isPersonalPhotoAvailable);
                mPhotoContainer.setVisibility(visibility);
            }
        }
    }

    /**
     * Shows a GIF for the displayed call with the same state rules as setPrimaryImage, kept in the
     * int i as 1 or 0. Its multi-window check uses only isInMultiWindowMode, not the keyboard
     * cover, and it sets visibility on both the container and the photo view.
     */
    @Override
    public void setPrimaryGifImage(GifDrawable gifImage) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            InCallActivity activity = (InCallActivity) getActivity();
            if (activity != null) {
                // The activity background is refreshed before the GIF is shown.
                activity.updateBackgroundColor();
            }

            int i = (call.getState() == Call.State.INCOMING || call.getState() == Call.State.DIALING || call.getState() == Call.State.CONNECTING ||
                    call.getState() == Call.State.DISCONNECTING || call.getState() == Call.State.DISCONNECTED ? 1 : 0) & 1;
            if (VideoCallFeature.isJpnUX()
                    && InCallUtils.isExistsSuguden()
                    && (call.getState() == Call.State.INCOMING || CallList.getInstance().isIncomingRejectedCall() ||
                    CallList.getInstance().isIncomingMissedCall())) {
                ContactInfoCache cache = ContactInfoCache.getInstance(getView().getContext());
                ContactInfoCache.ContactCacheEntry entry = cache.getInfo(call.getId());
                if (entry != null && entry.hide_status) {
                    i = 0;
                }
            }
            if (VideoCallFeature.isKorUX()
                    && ImsCommonUtils.isAvailableIMSConferenceInfo()) {
                i = 0;
            }
            if ((call.getState() == Call.State.DISCONNECTED || call.getState() == Call.State.DISCONNECTING) &&
                    UiAdapter.getInstance().isInMultiWindowMode()) {
                i = 0;
            }
            setGifDrawableToImageView(mPhoto, gifImage);
            if (mPhotoContainer != null) {
                mPhotoContainer.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
            }
            if (mPhoto != null) {
                mPhoto.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setDrawableToImageView(ImageView view, Drawable drawable) {
        if (view != null) {
            VideoCallLog.callcard("setDrawableToImageView " + drawable);
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Sets the GIF, applies the outline and starts playback; the result reports whether the view
     * was non-null.
     */
    private boolean setGifDrawableToImageView(ImageView view, GifDrawable drawable) {
        boolean isSet = false;
        if (view != null) {
            VideoCallLog.callcard("setGifDrawableToImageView " + drawable);
            view.setImageDrawable(drawable);
            GifUtil.setOutline(view, 0);
            GifUtil.playGif(drawable);
            isSet = true;
        }
        return isSet;
    }

    /**
     * An empty label hides the view without clearing its old text.
     */
    @Override
    public void setPrimaryLabel(String number) {
        if (this.mNumberLabel != null) {
            if (TextUtils.isEmpty(number)) {
                this.mNumberLabel.setVisibility(View.GONE);
            } else {
                this.mNumberLabel.setText(number);
                this.mNumberLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the name to both name views and its content description. A name that is a number is
     * laid out left to right; its TalkBack text is updated when it has no hyphen or when the
     * TalkBack view is empty, so "555-1234" keeps earlier TalkBack text. An empty name clears the
     * text but leaves direction and TalkBack text unchanged.
     */
    @Override
    public void setPrimaryName(String name, boolean nameIsNumber) {
        if (TextUtils.isEmpty(name)) {
            if (this.mPrimaryName != null) {
                this.mPrimaryName.setText(null);
            }
            if (this.mPrimaryUpperName != null) {
                this.mPrimaryUpperName.setText(null);
            }
        } else {
            if (this.mPrimaryName != null) {
                this.mPrimaryName.setText(name);
            }
            if (this.mPrimaryUpperName != null) {
                this.mPrimaryUpperName.setText(name);
            }
            int direction = View.TEXT_DIRECTION_INHERIT;
            if (nameIsNumber) {
                direction = View.TEXT_DIRECTION_LTR;
                if (!name.contains("-") || TextUtils.isEmpty(this.mPrimaryNameForTalkBack.getText().toString())) {
                    if (this.mPrimaryName != null) {
                        mPrimaryName.setContentDescription(NameNumberUtils.getTtsPhoneNumber(name));
                    }
                    if (this.mPrimaryNameForTalkBack != null) {
                        this.mPrimaryNameForTalkBack.setText(NameNumberUtils.getTtsPhoneNumber(name));
                    }
                }
            } else {
                if (this.mPrimaryName != null) {
                    mPrimaryName.setContentDescription(name);
                }
                if (this.mPrimaryNameForTalkBack != null) {
                    this.mPrimaryNameForTalkBack.setText(name);
                }
            }
            if (this.mPrimaryName != null) {
                this.mPrimaryName.setTextDirection(direction);
            }
            if (this.mPrimaryUpperName != null) {
                this.mPrimaryUpperName.setTextDirection(direction);
            }
        }
    }

    /**
     * Only a non-empty name triggers the inflate hook, so an empty value never creates the CNAP
     * layout and only clears text already present.
     */
    protected void setCnapName(String cnapName) {
        if (TextUtils.isEmpty(cnapName)) {
            if (this.mCnapName != null) {
                this.mCnapName.setText(null);
            }
        } else {
            inflateCnapLayout();
            if (this.mCnapName != null) {
                VideoCallLog.callcard("setCnapName : " + cnapName);
                this.mCnapName.setText(cnapName);
            }
        }
    }

    /**
     * Same pattern as setCnapName: the CDNIP layout is inflated only for a non-empty number.
     */
    protected void setCdnipNumber(String cdnipNumber) {
        if (TextUtils.isEmpty(cdnipNumber)) {
            if (this.mCdnipNumber != null) {
                this.mCdnipNumber.setText(null);
            }
        } else {
            inflateCdnipLayout();
            if (this.mCdnipNumber != null) {
                VideoCallLog.callcard("setCdnipNumber : " + cdnipNumber);
                this.mCdnipNumber.setText(cdnipNumber);
            }
        }
    }

    /**
     * Only the name is used from these arguments; a CoreApps contact name replaces it for a caller
     * not in contacts. The hold banner is refreshed afterwards so it shows the new name.
     */
    @Override
    public void setSecondary(boolean show, String name, boolean nameIsNumber,
            String callStateLabel, Drawable icon, boolean isConference,
            boolean isGenernicConference, ContactInfoCache.ContactCacheEntry contactCacheEntry) {
        VideoCallLog.callcard("Setting secondary call name: " + name + ", nameIsNumber :" + nameIsNumber);

        if (contactCacheEntry != null && !contactCacheEntry.contactExists) {
            CoreAppsContact contact = CoreAppsContactManager.getInstance().getCoreAppsContact(contactCacheEntry.number);
            if (contact != null && !TextUtils.isEmpty(contact.name)) {
                name = contact.name;
            }
        }

        setSecondaryName(name, nameIsNumber);
        this.mCurrentSecondaryCallName = name;
        updateHoldCallBanner();
    }

    @Override
    public String getCurrentSecondaryCallName() {
        return mCurrentSecondaryCallName;
    }

    /**
     * An empty name clears the text and keeps the previous direction; otherwise direction value 3
     * is used for numeric names and 0 for others.
     */
    public void setSecondaryName(String name, boolean nameIsNumber) {
        if (this.mSecondaryCallName != null) {
            if (TextUtils.isEmpty(name)) {
                this.mSecondaryCallName.setText(null);
                return;
            }
            this.mSecondaryCallName.setText(name);
            int direction = 0;
            if (nameIsNumber) {
                direction = 3;
            }
            this.mSecondaryCallName.setTextDirection(direction);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE and only logs when the view does not exist yet.
     */
    @Override
    public void setVisible(boolean isVisible) {
        if (getView() != null) {
            if (isVisible) {
                getView().setVisibility(View.VISIBLE);
            } else {
                getView().setVisibility(View.INVISIBLE);
            }
        } else {
            VideoCallLog.callcard("VideoCallCardBaseFragment - setVisible : getView() == null");
        }
    }

    /**
     * Quality 1 and 2 colour the icon green and yellow and clear the low-quality flag; 3 colours
     * it red, sets the flag, shows a toast and blinks the icon; any other value removes the colour
     * filter and leaves the flag unchanged. The presenter's primary call must exist when one of
     * the first three values arrives.
     */
    protected void updateLowQualityInfo(int state) {
        if (mVideoTypeIconImage != null && mVideoTypeIconLayout != null) {
            Call call = getPresenter().getPrimaryCall();

            VideoCallLog.callcard("updateLowQualityInfo : " + state);
            switch (state) {
                case 1:
                    call.getVideoDetails().getVideoCardContext().setLowQuality(false);
                    mVideoTypeIconImage.setColorFilter(getResources().getColor(R.color.sec_video_quality_green));
                    this.mVideoTypeIconLayout.setAnimation(null);
                    break;
                case 2:
                    call.getVideoDetails().getVideoCardContext().setLowQuality(false);
                    mVideoTypeIconImage.setColorFilter(getResources().getColor(R.color.sec_video_quality_yellow));
                    this.mVideoTypeIconLayout.setAnimation(null);
                    break;
                case 3:
                    Toast.makeText(InCallApp.getInstance(),
                            R.string.video_calls_quality_poor_tmo, Toast.LENGTH_LONG)
                            .show();
                    mVideoTypeIconImage.setColorFilter(getResources().getColor(R.color.sec_video_quality_red));
                    call.getVideoDetails().getVideoCardContext().setLowQuality(true);
                    Animation animation = AnimationUtils.loadAnimation(
                            getView().getContext(), R.anim.sec_text_blinking);
                    this.mVideoTypeIconLayout.setAnimation(animation);
                    break;
                default:
                    mVideoTypeIconImage.setColorFilter(null);
                    break;
            }
        }
    }

    private String getConferenceString() {
        return getView().getResources().getString(R.string.card_title_conf_call);
    }

    /**
     * A generic conference gets the conference image, any other conference the phone image.
     */
    private Drawable getConferencePhoto(boolean isGenericConference) {
        Log.v(TAG, "canManageConferencePhoto: " + isGenericConference);
        int drawableId = isGenericConference ? R.drawable.img_conference : R.drawable.img_phone;
        return getView().getResources().getDrawable(drawableId);
    }

    /**
     * Shows the button's description as a toast anchored at the top end of the screen, first
     * dismissing any hover popup. By default the offsets are half the button width and its height.
     * In multi-window mode the button's screen position is used instead.
     */
    private void showMoreOptionLabelToast(ImageButton button) {
        Log.d(TAG, "showMoreOptionLabelToast");
        if (button != null) {
            int xOffset = button.getWidth() / 2;
            int yOffset = button.getHeight();

            SemHoverPopupWindow hoverPopup = (SemHoverPopupWindow) ReflectUtil.invoke(button,
                ReflectUtil.getMethod(View.class, "semGetHoverPopup", boolean.class), true);
            if (hoverPopup != null && hoverPopup.isShowing()) {
                hoverPopup.dismiss();
            }
            LayoutInflater inflater = (LayoutInflater) getView().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastLayout = inflater.inflate(R.layout.tw_transient_notification_actionbar, null);
            TextView toastMessage = (TextView) toastLayout.findViewById(R.id.toast_message);
            toastMessage.setText(button.getContentDescription());
            toastMessage.setTextColor(getResources().getColor(R.color.more_menu_label_text_color));

            if (UiAdapter.getInstance().isInMultiWindowMode()) {
                int[] locationOnScreen = new int[2];
                button.getLocationOnScreen(locationOnScreen);

                if (locationOnScreen != null && locationOnScreen.length == 2) {
                    WindowManager manager = (WindowManager) getView().getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();

                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getRealMetrics(metrics);

                    float currentDensity = getResources().getDisplayMetrics().density;
                    float realDensity = metrics.density;
                    // Measured size is converted from real to current density, so a 150 px width
                    // at real density 3.0 and current 2.0 becomes 100.
                    int viewWidth = (int) (((float) button.getMeasuredWidth() / realDensity) * currentDensity);
                    int viewHeight = (int) (((float) button.getMeasuredHeight() / realDensity) * currentDensity);
                    // When densities differ, x is measured from the right edge: screen width 1080,
                    // button x 900 and converted width 100 give 1080 - 900 - 50 = 130. When they
                    // match only y moves, to below the button.
                    if (currentDensity != realDensity) {
                        xOffset = metrics.widthPixels - locationOnScreen[0] - (viewWidth / 2);
                        yOffset = locationOnScreen[1];
                    } else {
                        yOffset = locationOnScreen[1] + viewHeight;
                    }
                }
            }

            Toast toast = new Toast(getView().getContext());
            toast.setView(toastLayout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.END, xOffset, yOffset);
            toast.show();
        }
    }

    /**
     * A held primary call always shows the on-hold text, whatever show says. Otherwise show saves
     * the time as the last call time, displays it and sets its spoken form, and hide removes the
     * view; mElapsedTime must be bound for these two branches.
     */
    protected void updatePrimaryCallElapsedTimeArea(boolean show, String callTimeElapsed) {
        Call primaryCall = getPresenter().getPrimaryCall();
        if (primaryCall != null && primaryCall.getState() == Call.State.ONHOLD) {
            if (this.mElapsedTime != null) {
                this.mElapsedTime.setText(getResources().getString(R.string.onHold));
                if (this.mElapsedTime.getVisibility() != View.VISIBLE) {
                    this.mElapsedTime.setVisibility(View.VISIBLE);
                }
            }
        } else if (show) {
            this.mLastestCallTime = callTimeElapsed;
            this.mElapsedTime.setVisibility(View.VISIBLE);
            this.mElapsedTime.setText(callTimeElapsed);
            setTTS(getPresenter().getCallTime(), this.mElapsedTime);
        } else {
            this.mElapsedTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPrimaryCallElapsedTime(boolean show, long callStart) {
        // callStart is in milliseconds and is passed as whole seconds, so 65000 becomes 65 before
        // PhoneDateUtils formats it.
        setPrimaryCallElapsedTime(show, PhoneDateUtils.formatElapsedTime(callStart / 1000));
    }

    @Override
    public void setPrimaryCallElapsedTime(boolean show, String callTimeElapsed) {
        updatePrimaryCallElapsedTimeArea(show, callTimeElapsed);
    }

    /**
     * Types 1, 2 and 3 pick the work, Knox and secure-folder drawables; other nonzero values leave
     * the image as it was. Type 0 hides the view, and this method never makes it visible.
     */
    protected void setProfileIcon(long userType, ImageView imageView) {
        if (imageView != null) {
            if (userType != 0) {
                if (userType == 1) {
                    imageView.setImageResource(R.drawable.voicecall_info_ic_work);
                } else if (userType == 2) {
                    imageView.setImageResource(R.drawable.voicecall_info_ic_knox);
                } else if (userType == 3) {
                    imageView.setImageResource(R.drawable.voicecall_info_ic_secure_folder);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag lives on the primary call's video card context, so the primary call must exist.
     * Full-screen mode is reset only when the value actually changes, which keeps repeated calls
     * with the same value from resetting it.
     */
    public void setMergeProgressing(boolean isMerging) {
        Call call = getPresenter().getPrimaryCall();
        boolean isMergeProgressing = call.getVideoDetails().getVideoCardContext().isMergeProcessing();
        if (isMerging != isMergeProgressing) {
            VideoCallLog.callcard("setMergeProgressing : " + isMerging);
            call.getVideoDetails().getVideoCardContext().setIsMergeProcessing(isMerging);
            VideoCallManager.getInstance().resetFullScreenMode();
        }
    }

    @Override
    public boolean isSwapProcessing() {
        return this.mIsSwapProcessing;
    }

    /**
     * Without the two-phone feature or registration the button is always enabled. Otherwise, since
     * && binds tighter than ||, it is enabled exactly when isTwoPhoneUser and isActiveTwoPhone
     * agree: both true or both false enable it, and a mismatch disables it.
     */
    private boolean isEnabledEndCallContactButton() {
        return !InCallUIFeature.hasFeature("support_twophone")
                || !InCallUISystemDB.isTwoPhoneRegistered()
                || (InCallUtils.isTwoPhoneUser(getContext()) || !InCallUtils.isActiveTwoPhone())
                && (!InCallUtils.isTwoPhoneUser(getContext()) || InCallUtils.isActiveTwoPhone());
    }

    /**
     * Hiding is unconditional. Showing runs through the Knox policy, a displayed call, conference
     * disconnect and contact-menu checks, sets the add or view label from whether the contact
     * exists, and finally decides visibility from the entry's presentation and number; without a
     * cache entry the button is left unchanged.
     */
    public void showEndcallContactBtn(boolean blShow) {
        if (mEndCallContactBtn != null) {
            if (!blShow) {
                mEndCallContactBtn.setVisibility(View.GONE);
            } else {
                Log.v(TAG, "showEndcallContactBtn", true);
                if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ENDCALL_CONTACTS_FOR_KNOX)) {
                    Log.v(TAG, "showEndcallContactBtn - mEndCallContactBtn.setVisibility(View.GONE) for knox", true);
                    mEndCallContactBtn.setVisibility(View.GONE);
                } else {
                    final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                    if (call == null) {
                        Log.v(TAG, "showEndcallContactBtn : call = null", true);
                    } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                        VideoCallLog.callcard("showEndcallContactBtn - hide buttons becauase conference call is under disconnecting");
                        mEndCallContactBtn.setVisibility(View.GONE);
                    } else {
                        ContactInfoCache cache = ContactInfoCache.getInstance(getView().getContext());
                        ContactInfoCache.ContactCacheEntry entry = cache.getInfo(call.getId());
                        if (entry != null) {
                            boolean exists = entry.contactExists;
                            if (InCallUIFeature.hasFeature("support_twophone")
                                    && InCallUISystemDB.isTwoPhoneRegistered()) {
                                // With the two-phone feature registered, the view label depends on
                                // whether contact details can be viewed instead of on contact
                                // existence.
                                exists = entry.canViewContactDetails;
                            }
                            if (InCallUtils.isShowContactMenu(getView().getContext(), entry)) {
                                if (!exists) {
                                    mEndCallContactBtn.setText(getResources()
                                            .getString(R.string.secOnscreenAddToContactsText));
                                    mEndCallContactBtn.setContentDescription(getResources()
                                            .getString(R.string.secOnscreenAddToContactsText));
                                } else {
                                    mEndCallContactBtn.setText(getResources()
                                            .getString(R.string.secOnscreenViewContactText));
                                    mEndCallContactBtn.setContentDescription(getResources()
                                            .getString(R.string.secOnscreenViewContactText));
                                }
                                // Visible only when presentation is neither 2 nor 3 and the number
                                // is non-null and non-empty; otherwise INVISIBLE, which keeps its
                                // space.
                                blShow = entry.presentation != 2 && entry.presentation != 3
                                        && (entry.number != null && (entry.number == null
                                        || entry.number.length() != 0));
                                mEndCallContactBtn.setVisibility(blShow ? View.VISIBLE : View.INVISIBLE);
                                mEndCallContactBtn.setEnabled(isEnabledEndCallContactButton());
                            } else {
                                mEndCallContactBtn.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showMenu(boolean showMenu) {
        // Under this config the menu is suppressed while the primary call is dialing, whatever the
        // caller asked.
        if (VideoCallFeature.UI.OUTGOING_KEYPAD_BUTTON) {
            Call primaryCall = getPresenter().getPrimaryCall();
            if (primaryCall != null && Call.State.isDialing(primaryCall.getState())) {
                showMenu = false;
            }
        }
        super.showMenu(showMenu);
    }

    @Override
    public boolean needToShowMenu() {
        return VideoCallControl.needToShowMenu(getPresenter().getPrimaryCall());
    }

    /**
     * True only when the feature is on, a displayed call exists in an incoming, waiting or dialing
     * state with a non-empty locator, and the system locator setting is on.
     */
    protected boolean needToPhoneNumberLocator() {
        if (!InCallUIFeature.hasFeature("phone_number_locator")) {
            return false;
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            return false;
        }
        boolean needToShow;
        int state = call.getState();
        boolean support = InCallUISystemDB.isPhoneNumberLocatorOn();
        boolean isLocatorCall = Call.State.INCOMING == state || Call.State.CALL_WAITING == state || Call.State.isDialing(state);
        if (isLocatorCall && call.getPhoneNumberLocator() != null
                && !TextUtils.isEmpty(call.getPhoneNumberLocator())) {
            needToShow = true;
        } else {
            needToShow = false;
        }
        Log.v(this, "needToPhoneNumberLocator, needToShow=" + needToShow + ", isPnlOn=" + support);
        return needToShow && support;
    }

    /**
     * A simple dialog whose only button dismisses it; no merge request is sent.
     */
    protected void showMergeNotAllowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.usa_att_volte_merge_not_allow_info));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Switches the keypad label between show and hide text and updates the menu icon's focus
     * target.
     */
    public void onDialpadVisibilityChange() {
        if (mKeypadButton != null) {
            mKeypadButton.setText(
                    mIsDialpadShowing ? getResources()
                            .getString(R.string.description_hidedial_button)
                            : getResources().getString(R.string.secOnscreenKeypadText));
        }
        updateMenuBtnFocus();
    }

    @Override
    public void onDialpadVisibilityChange(boolean isShowing) {
        // Acts only when the state changes, so repeated notifications do not rewrite the label.
        if (this.mIsDialpadShowing != isShowing) {
            this.mIsDialpadShowing = isShowing;
            onDialpadVisibilityChange();
        }
    }

    /**
     * Builds the spoken text from three views in a fixed order: state label, name and number. For
     * event type 32 with an empty label while the displayed call is dialing or connecting, a
     * dialing text is written into the real label view, so it stays on screen afterwards. Always
     * returns true.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Log.i(TAG, "dispatchPopulateAccessibilityEvent", true);
        if (event.getEventType() == 32) {
            if (this.mCallStateLabel != null && TextUtils.isEmpty(this.mCallStateLabel.getText().toString())) {
                TextView callStateTextView = this.mCallStateLabel;
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

                if (call != null && (call.getState() == Call.State.CONNECTING || call.getState() == Call.State.DIALING)) {
                    if (VoWifiStateTracker.getInstance().isVoWiFiRegistered()) {
                        callStateTextView.setText(getView().getContext().getString(R.string.card_title_wifi_dialing));
                    } else {
                        callStateTextView.setText(InCallUtils.getCallCardDialingString());
                    }
                }

                dispatchPopulateAccessibilityEvent(event, callStateTextView);
            } else {
                dispatchPopulateAccessibilityEvent(event, this.mCallStateLabel);
            }
            dispatchPopulateAccessibilityEvent(event, this.mPrimaryNameForTalkBack);
            dispatchPopulateAccessibilityEvent(event, this.mPhoneNumberForTalkBack);
        } else {
            dispatchPopulateAccessibilityEvent(event, this.mCallStateLabel);
            dispatchPopulateAccessibilityEvent(event, this.mPrimaryNameForTalkBack);
            dispatchPopulateAccessibilityEvent(event, this.mPhoneNumberForTalkBack);
        }
        return true;
    }

    /**
     * Pads the event text with null when a view adds nothing, so each view takes one entry; if the
     * name adds nothing, the number is still the third entry.
     */
    private void dispatchPopulateAccessibilityEvent(AccessibilityEvent event, View view) {
        if (view != null) {
            List<CharSequence> text = event.getText();
            int size = text.size();
            view.onInitializeAccessibilityEvent(event);
            view.dispatchPopulateAccessibilityEvent(event);
            // Keep one entry per view even when it adds no text
            if (size == text.size()) {
                text.add(null);
            }
        }
    }

    /**
     * For a non-idle call, sets the video type icon, dims it to 0.4 on hold, and shows it when the
     * call is alive and not QCIF, or always under isJpnUX. When hidden, the state container is
     * padded where the icon would be: by the multi-window dimension, on the right for
     * right-to-left locales, or on the left otherwise.
     */
    protected void updateVideoTypeIcon(Call call) {
        if (call != null && call.getState() != Call.State.IDLE) {
            if (this.mVideoTypeIconLayout != null && this.mVideoTypeIconImage != null) {
                int visibility;
                if (call.getState() == Call.State.ONHOLD) {
                    this.mVideoTypeIconImage.setAlpha(0.4f);
                } else {
                    this.mVideoTypeIconImage.setAlpha(1.0f);
                }
                boolean isVisible = CallList.getInstance().isAlive(call) && !VideoCallUtils.isQCIF();
                if (VideoCallFeature.isJpnUX()) {
                    isVisible = true;
                }
                int resId = VideoCallManager.getInstance().getVideoTypeIcon(call);

                // With no radio tech on this call, the icon comes from the first other displayed
                // call when that call is alive.
                if (call.getCallDetails().getRadioTech() == null) {
                    Call secondScallCall = CallList.getInstance().getFirstCallToDisplay(call);
                    if (CallList.getInstance().isAlive(secondScallCall)) {
                        resId = VideoCallManager.getInstance().getVideoTypeIcon(secondScallCall);
                    }
                }

                if (resId != 0) {
                    this.mVideoTypeIconImage.setImageDrawable(getResources().getDrawable(resId));
                } else {
                    this.mVideoTypeIconImage.setImageDrawable(null);
                }
                if (isVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                boolean isRTL = TextUtils
                        .getLayoutDirectionFromLocale(
                                Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
                if (this.mCallStateContainer != null) {
                    if (!isVisible) {
                        if (needToUpdateMultiWindowLayout()) {
                            mCallStateContainer.setPadding(
                                    (int) getResources().getDimension(
                                            R.dimen.sec_video_call_type_icon_left_margin_multiwindow),
                                    0, 0, 0);
                        } else if (isRTL) {
                            this.mCallStateContainer.setPadding(0, 0,
                                    (int) getResources().getDimension(
                                            R.dimen.sec_video_call_type_icon_left_margin), 0);
                        } else {
                            this.mCallStateContainer.setPadding((int) getResources().getDimension(
                                    R.dimen.sec_video_call_type_icon_left_margin), 0, 0, 0);
                        }
                    } else {
                        // When shown, the icon layout itself takes the multi-window padding and
                        // the state container's padding is cleared.
                        if (needToUpdateMultiWindowLayout()) {
                            mVideoTypeIconLayout.setPadding(
                                    (int) getResources().getDimension(
                                            R.dimen.sec_video_call_type_icon_left_margin_multiwindow),
                                    0, 0, 0);
                        }
                        this.mCallStateContainer.setPadding(0, 0, 0, 0);
                    }
                }
                this.mVideoTypeIconLayout.setVisibility(visibility);
                this.mVideoTypeIconStub.setVisibility(visibility);
            }
        }
    }

    /**
     * Shows one two-phone icon beside the name and indents the name. Ending states hide both icons
     * and clear the indent; user 0 with two-phone active shows business; a nonzero user shows
     * business when active and personal otherwise; user 0 without two-phone active leaves the
     * icons as they were. mPrimaryName must be bound; its margin is applied only when both icons
     * exist.
     */
    protected void updateKTTwoPhoneLayout(int callState) {
        VideoCallLog.callcard("updateKTTwoPhoneLayout");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.mPrimaryName.getLayoutParams();
        params.leftMargin = (int) getResources().getDimension(R.dimen.sec_video_call_banner_kt_two_phone_name_margin_left);
        if (!( this.mKTPersonal == null || this.mKTBusiness == null)) {
            updateTwoPhoneColor(callState);
            if (callState == Call.State.DISCONNECTING || callState == Call.State.DISCONNECTED) {
                this.mKTBusiness.setVisibility(View.GONE);
                this.mKTPersonal.setVisibility(View.GONE);
                params.leftMargin = 0;
            } else if (InCallUtils.getCurrentUserId(getView().getContext()) == 0
                    && InCallUtils.isActiveTwoPhone()) {
                this.mKTBusiness.setVisibility(View.VISIBLE);
                this.mKTPersonal.setVisibility(View.GONE);
            } else if (InCallUtils.getCurrentUserId(getView().getContext()) != 0) {
                if (InCallUtils.isActiveTwoPhone()) {
                    this.mKTBusiness.setVisibility(View.VISIBLE);
                    this.mKTPersonal.setVisibility(View.GONE);
                } else {
                    this.mKTBusiness.setVisibility(View.GONE);
                    this.mKTPersonal.setVisibility(View.VISIBLE);
                }
            }
            this.mPrimaryName.setLayoutParams(params);
        }
    }

    /**
     * Ending states use the default text colour on both icons, every other state the banner text
     * colour.
     */
    protected void updateTwoPhoneColor(int callState) {
        if (!( this.mKTPersonal == null || this.mKTBusiness == null)) {
            if (callState == Call.State.DISCONNECTING || callState == Call.State.DISCONNECTED) {
                this.mKTBusiness.setColorFilter(getResources().getColor(R.color.sec_incall_default_text_color));
                this.mKTPersonal.setColorFilter(getResources().getColor(R.color.sec_incall_default_text_color));
                return;
            }
            this.mKTBusiness.setColorFilter(getResources().getColor(R.color.sec_incall_call_banner_text_color));
            this.mKTPersonal.setColorFilter(getResources().getColor(R.color.sec_incall_call_banner_text_color));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal mirrors the registrations in onViewCreated so no callback reaches this fragment
        // after its views are gone.
        InCallNotifier.getInstance().removeVideoCallMetricsListener(this);
        InCallNotifier.getInstance().removeVideoDetailsListener(this);
        InCallSharedData.getInstance().removeListener(this);

        if (mPhoto != null) {
            // Clearing the photo drops the view's reference to its drawable, including a GIF set
            // by setGifDrawableToImageView.
            mPhoto.setImageDrawable(null);
        }

        this.dismissInCallMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the device rotated while paused, the metrics handler runs once to refresh the layout;
        // a null metrics value still updates orientation-dependent layout.
        if (mIsLandscape != VideoCallUtils.isDeviceLandScape()) {
            onVideoCallMetricsChanged(getVideoCallMetrics());
        }
    }

    /**
     * Returns null while the fragment is not attached to InCallActivity.
     */
    protected VideoCallMetrics getVideoCallMetrics() {
        InCallActivity activity = this.getInCallActivity();
        if (activity != null) {
            return activity.getVideoCallMetrics();
        }
        return null;
    }

    /**
     * Empty hooks run from onVideoCallMetricsChanged: the multi-window one only when
     * needToUpdateMultiWindowLayout is true, the container one on every metrics change.
     */
    protected void updateMultiWindowLayout() {
    }

    protected void updatePrimaryContainerLayout() {
    }

    public void hideIndicatorArea(boolean hide) {
        // Writes visibility only when it changes, so repeated status-bar updates do not log or
        // relayout.
        int visibility = hide ? View.GONE : View.VISIBLE;
        if (mIndicatorArea != null && mIndicatorArea.getVisibility() != visibility) {
            VideoCallLog.callcard("hideIndicatorArea - " + hide);
            mIndicatorArea.setVisibility(visibility);
        }
    }

    @Override
    public boolean isInExceptionArea(int x, int y) {
        // No point on this card is treated as an exception area.
        return false;
    }
}
