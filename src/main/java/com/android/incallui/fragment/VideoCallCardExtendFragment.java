/*
 * Drives the video call card screen: it inflates one of two card layouts, wires optional widgets
 * held in ViewStubs, and keeps the primary and secondary call banners in step with call state,
 * fullscreen mode, multi-window metrics and feature flags. initializeCallCardView must run on the
 * created view before the update methods. It looks up or inflates the views they touch, and most
 * of them skip work while a view is still null. setPrimaryBanner and setSecondaryBanner are the
 * central refreshes: onResume, setCallState, resetMergeAnimation and fullscreen changes rerun
 * them, and each fans out into per-widget update methods. State shared beyond this fragment
 * includes the zoom flag in InCallSharedData, the static visibility flag in CameraEffect, the
 * fullscreen flag in InCallPresenter and the message held by VideoBanner.
 */
package com.android.incallui.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telecom.DisconnectCause;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CameraEffect;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.android.incallui.widget.SecKeypadMenuButton;
import com.android.incallui.wrapper.ReflectUtil;

/**
 * Most fields written here (stubs, buttons, containers, mCameraEffectLayout, mHandler, the primary
 * and secondary text views) are not declared in this class and come from its superclasses. The
 * fields declared below serve only the on-hold text, the ERI text and the jansky icon.
 */
public class VideoCallCardExtendFragment extends VideoCallCardBaseFragment {
    private static final String TAG = "VideoCallCardExtendFragment";

    /**
     * Intent extra keys put by showAddUserForConferenceCall. Each key string is the same as its
     * constant name, so the receiving activity must read exactly these strings.
     */
    public static final String ADD_USER_TO_CONF = "ADD_USER_TO_CONF";

    public static final String DEL_USER_FRM_CONF = "DEL_USER_FRM_CONF";

    public static final String CONF_TYPE_VOICE = "CONF_TYPE_VOICE";

    /**
     * These views come from optional stubs and stay null unless the matching feature flag made
     * initializeCallCardView inflate them; every user null-checks them before touching them.
     */
    private ViewStub mOnholdStub;
    private TextView mOnholdLayoutForwardSlash;
    private TextView mOnholdLayoutText;
    private ViewStub mEriCallInfoStub;
    private TextView mEriCallInfoText;
    private ImageView mJanskyIcon;

    /**
     * Last fullscreen value seen by updateFullscreenMode, used to skip a full refresh when the
     * mode has not changed. It starts false, so a first call with true refreshes and a first call
     * with false does not.
     */
    boolean mIsFullScreenMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view the superclass returns is discarded; the card layout inflated below is what the
        // fragment shows. attachToRoot is false because the fragment framework adds the returned
        // view to the container itself.
        super.onCreateView(inflater, container, savedInstanceState);

        View view;

        // When InCallUtils.isMobileKeyboardCovered() reports true, the mkeyboard variant of the
        // VGA card layout is used; both variants must contain the ids that initializeCallCardView
        // looks up.
        if (InCallUtils.isMobileKeyboardCovered()) {
            view = inflater.inflate(R.layout.sec_video_call_card_vga_mkeyboard_fragment,
                    container, false);
        } else {
            view = inflater.inflate(R.layout.sec_video_call_card_vga_fragment,
                    container, false);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tears down per-view state so that nothing from this view leaks into the next created
        // view.
        if (mVideoTypeIconImage != null) {
            mVideoTypeIconImage.setImageDrawable(null);
        }
        if (mCameraEffectLayout != null) {
            // Clearing the static CameraEffect flag stops updateCameraEffectLayout and
            // setPrimaryBanner from re-inflating the effect panel on a later view. Nulling the
            // field makes the next showCameraEffectLayout(true) inflate from the new view's stub.
            CameraEffect.setCameraEffectLayoutVisible(false);
            mCameraEffectLayout.hideEffectLayout();
            mCameraEffectLayout = null;
        }
        // Click listeners are removed so the buttons no longer hold a reference to this fragment
        // once its view is destroyed.
        if (mInviteGroupVideoButton != null) {
            mInviteGroupVideoButton.setOnClickListener(null);
        }
        if (mZoomButton != null) {
            mZoomButton.setOnClickListener(null);
        }
        hideStatusbar(false);
    }

    @Override
    public void onClick(View view) {
        // Only the invite and zoom buttons are handled here; every other id, including the
        // downgrade, keypad, manage, merge, swap and secondary panel views wired to this listener,
        // goes to the superclass.
        int id = view.getId();
        VideoCallLog.callcard("onClick(View " + view + ", id " + id + ")...");
        switch (id) {
            case R.id.inviteGroupVideoButton:
                showAddUserForConferenceCall();
                break;
            case R.id.zoomButton:
                // Only flips the shared zoom flag. The button's icon and content description
                // follow the flag the next time updateZoomButtonLayout runs.
                InCallSharedData.getInstance()
                        .setZoomInVideo(!InCallSharedData.getInstance().isZoomInVideo());
                break;
            default:
                Log.i(TAG, "onClick: call super onClick", true);
                super.onClick(view);
                break;
        }
    }

    @Override
    public boolean onVolumeKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports the volume key as not handled by this fragment.
        return false;
    }

    private void updateDowngradeButton(Call call) {
        // The capability is checked only while the call is ACTIVE and the other party has not put
        // it on hold. For example, an ACTIVE call whose remote side is holding gives false
        // whatever its capabilities. The stub and the button must both exist, otherwise nothing
        // changes.
        boolean canDowngrade = (call.getState() == Call.State.ACTIVE
                        && !call.isTheOtherPartyOnHold())
                ? call.can(268435456) : false;
        VideoCallLog.callcard("updateDowngradeButton - " + canDowngrade);

        if (mDowngradeStub != null && mDowngradeButton != null) {
            if (canDowngrade) {
                // After inflation, ViewStub.setVisibility is applied to the inflated view, so
                // toggling the stub shows or hides the inflated downgrade button.
                mDowngradeStub.setVisibility(View.VISIBLE);
            } else {
                mDowngradeStub.setVisibility(View.GONE);
            }
            mDowngradeButton.setEnabled(canDowngrade);
        }
    }

    private void inflateEriCallInfoLayout() {
        // The stub is cached in a field, and inflate() is then called on it. ViewStub.inflate
        // removes the stub from its parent, so this method relies on running once per view, from
        // initializeCallCardView.
        if (mEriCallInfoStub == null) {
            mEriCallInfoStub = (ViewStub) getView().findViewById(R.id.eri_call_info_vzw_stub);
        }
        if (mEriCallInfoStub != null) {
            mEriCallInfoStub.inflate();
            mEriCallInfoText = (TextView) getView().findViewById(R.id.eriCallInfoVzwText);
        }
    }

    private void updateEriCallInfoText(Call call) {
        // The state is read before the null check so that it can decide visibility below. The text
        // stays hidden for any call whose view was never inflated.
        final int state = call.getState();

        if (mEriCallInfoText != null) {
            boolean isMultiWindow = UiAdapter.getInstance().isShowMultiWindowMode();
            boolean isEpdgCall = CallTypeUtils.isEpdgCall(call);
            boolean showERI4Vowifi = InCallUIExtension.isShowERI4Vowifi();
            String operatorName = InCallUIExtension.getOperatorAlphaLong();
            boolean show = false;
            // The text is set and may be shown only for a non-ePDG call outside multi-window mode
            // when InCallUIExtension allows ERI on VoWiFi; even then it is visible only while
            // INCOMING or DIALING. For example, a DIALING ePDG call leaves show false, so the view
            // is hidden and keeps its old text.
            if (!isEpdgCall && !isMultiWindow && showERI4Vowifi) {
                show = state == Call.State.INCOMING || state == Call.State.DIALING;
                // With the enable_operator_name feature, a fixed string resource replaces the
                // network operator's long alpha name.
                if (InCallUIFeature.hasFeature("enable_operator_name")) {
                    mEriCallInfoText.setText(getResources().getString(R.string.ufn_movistar_voice_call_eri_call_info));
                } else {
                    mEriCallInfoText.setText(operatorName);
                }
            }
            mEriCallInfoText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void inflateDowngradeButtonLayout() {
        // The downgrade button starts hidden once inflated; updateDowngradeButton later decides
        // whether it appears. Click and long-click both go to this fragment, whose onClick passes
        // the id on to the superclass.
        if (mDowngradeStub == null) {
            mDowngradeStub = (ViewStub) getView().findViewById(
                    R.id.downgrade_button_Stub);
        }
        if (mDowngradeStub != null) {
            mDowngradeStub.inflate();
            mDowngradeStub.setVisibility(View.GONE);
            mDowngradeButton = (ImageButton)getView().findViewById(
                    R.id.downgradeButton);
            if (mDowngradeButton != null) {
                mDowngradeButton.setOnClickListener(this);
                mDowngradeButton.setOnLongClickListener(this);
            }
        }
    }

    @Override
    protected void inflateCnapLayout() {
        // The stub is looked up fresh on each call and not cached, so the CNAP views are bound
        // only when the stub is still present in the view tree.
        ViewStub cnapNameStub = (ViewStub) getView().findViewById(R.id.cnapNameStub);
        if (cnapNameStub != null) {
            cnapNameStub.inflate();
            mCnapName = (TextView) getView().findViewById(R.id.cnapName);
            mCnapNameLayout = getView().findViewById(R.id.cnapNameLayout);
        }
    }

    @Override
    protected void inflateCdnipLayout() {
        // Same pattern as inflateCnapLayout: the CDNIP number views are bound only if their stub
        // is still found in the current view.
        ViewStub cdnipNumberStub = (ViewStub) getView().findViewById(R.id.cdnipNumberStub);
        if (cdnipNumberStub != null) {
            cdnipNumberStub.inflate();
            mCdnipNumber = (TextView) getView().findViewById(R.id.cdnipNumber);
            mCdnipNumberLayout = getView().findViewById(R.id.cdnipNumberLayout);
        }
    }

    @Override
    protected void inflateInviteGroupVideoButtonLayout() {
        // The button is looked up even when no stub is found, so a button already present in the
        // layout is still wired to this fragment.
        mInviteGroupVideoButtonViewStub = (ViewStub) getView().findViewById(
                R.id.inviteGroupVideoButtonStub);
        if (mInviteGroupVideoButtonViewStub != null) {
            mInviteGroupVideoButtonViewStub.inflate();
        }
        mInviteGroupVideoButton = (ImageButton) getView().findViewById(
                R.id.inviteGroupVideoButton);
        if (mInviteGroupVideoButton != null) {
            mInviteGroupVideoButton.setOnClickListener(this);
            mInviteGroupVideoButton.setOnLongClickListener(this);
            // semSetHoverPopupType is fetched by reflection on View and invoked with 1 on the
            // button, so this line compiles whether or not the running platform's View declares
            // that method.
            ReflectUtil.invoke(mInviteGroupVideoButton, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 1);
        }
    }

    /**
     * The keypad button starts hidden once inflated. If the dialpad is already visible at this
     * point, onDialpadVisibilityChange is called at once so the button matches a dialpad opened
     * before this view existed.
     */
    protected void inflateKeypadButtonLayout() {
        if (mKeypadButtonStub == null) {
            mKeypadButtonStub = (ViewStub) getView().findViewById(R.id.keypad_button_stub);
        }
        if (mKeypadButtonStub != null) {
            mKeypadButtonStub.inflate();
            mKeypadButtonStub.setVisibility(View.GONE);
            mKeypadButton = (SecKeypadMenuButton) getView().findViewById(R.id.vt_keypad_button);
            if (mKeypadButton != null) {
                mKeypadButton.setOnClickListener(this);
            }
            mIsDialpadShowing = UiAdapter.getInstance().isDialpadVisible();
            if (mIsDialpadShowing) {
                onDialpadVisibilityChange();
            }
        }
    }

    @Override
    protected void inflateManageLayout() {
        // The manage button starts hidden; updateVTManageButton and updateVisiblityForFullscreen
        // later toggle the stub, which after inflation forwards visibility to the inflated view.
        if (mManageStub == null) {
            mManageStub = (ViewStub) getView().findViewById(R.id.manage_stub);
        }
        if (mManageStub != null) {
            mManageStub.inflate();
            mManageStub.setVisibility(View.GONE);
            mVTManageButton = (Button) getView().findViewById(R.id.vt_conference_manage_button);
            if (mVTManageButton != null) {
                mVTManageButton.setOnClickListener(this);
            }
        }
    }

    private void inflateVideoBanner() {
        // The stub is inflated only while the field is still null, so repeated calls do not
        // inflate it twice. The banner's child views are looked up again from the inflated root on
        // each call.
        if (mVideoBannerViewStub == null) {
            mVideoBannerViewStub = (ViewStub) getView().findViewById(R.id.video_banner_view_stub);
            if (mVideoBannerViewStub != null) {
                mVideoBannerView = mVideoBannerViewStub.inflate();
            }
        }
        if (mVideoBannerView != null) {
            mVideoBannerContainer = mVideoBannerView.findViewById(R.id.video_banner_container);
            mVideoBannerDivider = mVideoBannerView.findViewById(R.id.video_banner_info_divider);
            mVideoBannerText = (TextView)mVideoBannerView.findViewById(
                    R.id.video_banner_info_text);
        }
    }

    private void inflateVolteOnholdLayout() {
        if (mOnholdStub == null) {
            // Both the forward slash and the on-hold text take the banner text color resource so
            // that they match the rest of the banner.
            mOnholdStub = (ViewStub) getView().findViewById(R.id.onhold_stub);
        }
        if (mOnholdStub != null) {
            mOnholdStub.inflate();
            final int color = getResources().getColor(R.color.sec_video_call_banner_text_color);
            mOnholdLayoutForwardSlash = (TextView) getView().findViewById(
                    R.id.onholdLayoutForwardSlash);
            mOnholdLayoutForwardSlash.setTextColor(color);
            mOnholdLayoutText = (TextView) getView().findViewById(R.id.onholdLayoutText);
            mOnholdLayoutText.setTextColor(color);
        }
    }

    /**
     * True only when the us_show_on_hold feature is on, CallList still reports the call as alive,
     * and the other party has put the call on hold; any other case gives false.
     */
    private boolean isPossibleToShowHoldText(Call call) {
        boolean isHoldTextPossible = false;

        if (InCallUIFeature.hasFeature("us_show_on_hold")
                && CallList.getInstance().isAlive(call) && call.isTheOtherPartyOnHold()) {
            isHoldTextPossible = true;
        }

        return isHoldTextPossible;
    }

    @Override
    public void showCallCardIndicatorArea(boolean show) {
    }

    @Override
    public void onInCallSharedDataChanged(int key) {
        // The superclass handles the key first. Keys 100 and 101 then refresh the zoom button, and
        // key 104 closes the camera effect panel and clears the effect on the primary call; other
        // keys get no extra work here.
        super.onInCallSharedDataChanged(key);
        switch (key) {
            case 100:
            case 101:
                if (VideoCallFeature.Function.ZOOM_IN_VIDEO) {
                    updateZoomButtonLayout();
                }
                break;
            case 104:
                if (VideoCallFeature.Function.CAMERA_EFFECT) {
                    showCameraEffectLayout(false);

                    // The effect is cleared on the call's video adapter as well as hidden, so the
                    // image sent stays consistent with the closed panel.
                    Call primaryCall = getPresenter().getPrimaryCall();
                    if (primaryCall != null) {
                        primaryCall.getVideoAdapter().clearCameraEffect();
                    }
                }
                break;
        }
    }

    @Override
    protected void initializeCallCardView(View currentView) {
        // The superclass sets up first. The lookups below then bind the fields that every later
        // update method reads, so this must finish before any banner refresh.
        super.initializeCallCardView(currentView);

        VideoCallLog.callcard("initializeCallCardView");
        mIndicatorArea = (ViewGroup) currentView.findViewById(R.id.indicator_area);
        mPhoneNumber = (TextView) currentView.findViewById(R.id.phoneNumber);
        mPrimaryName = (TextView) currentView.findViewById(R.id.name);
        // Elegant text height is turned off on the name, upper name and call state label so that
        // tall scripts do not enlarge these lines.
        if (mPrimaryName != null) {
            mPrimaryName.setElegantTextHeight(false);
        }
        mPrimaryUpperName = (TextView) currentView.findViewById(R.id.uppername);
        if (mPrimaryUpperName != null) {
            mPrimaryUpperName.setElegantTextHeight(false);
        }
        mNumberLabel = (TextView) currentView.findViewById(R.id.label);
        mPhotoContainer = currentView.findViewById(R.id.photoContainer);
        mPhoto = (ImageView) currentView.findViewById(R.id.photo);
        mCallStateIcon = (ImageView) currentView.findViewById(R.id.callStateIcon);
        mCallStateLabel = (TextView) currentView.findViewById(R.id.callStateLabel);
        if (mCallStateLabel != null) {
            mCallStateLabel.setElegantTextHeight(false);
        }
        mCallNumberAndLabel = currentView.findViewById(R.id.labelAndNumber);
        mElapsedTime = (TextView) currentView.findViewById(R.id.elapsedTime);
        // In multi-window mode the elapsed time gets an end margin from a dimension resource. The
        // cast needs the elapsed time view to sit in a LinearLayout.
        if (UiAdapter.getInstance().isShowMultiWindowMode()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mElapsedTime.getLayoutParams();
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.sec_video_call_multiwindow_elapsed_time_margin_start), 0);
            mElapsedTime.setLayoutParams(params);
        }
        mPrimaryCallCardContainer = currentView.findViewById(R.id.primary_call_info_container);
        mPrimaryCallInfo = (ViewGroup) currentView.findViewById(R.id.primary_call_banner);
        mCallStateContainer = currentView.findViewById(R.id.callStateContainer);
        mMoreButtonContainer = currentView.findViewById(R.id.moreButtonContainer);
        mCallInfoContainer = currentView.findViewById(R.id.callInfoContainer);
        mNameContainer = currentView.findViewById(R.id.nameContainer);
        mSecondaryDiver = currentView.findViewById(R.id.multipartySecondaryCallDivider);
        mSecondaryIcon = (ImageView) currentView.findViewById(R.id.secondaryIcon);
        mSecondaryPanel = currentView.findViewById(R.id.multipartySecondaryCallPanel);
        // The secondary panel is clickable only when the MULTIPARTY_SECONDARY_PANNEL UI flag is
        // set; its click goes to the superclass through onClick.
        if (VideoCallFeature.UI.MULTIPARTY_SECONDARY_PANNEL && mSecondaryPanel != null) {
            mSecondaryPanel.setOnClickListener(this);
        }
        mSecondaryCallInfoContainer = currentView.findViewById(R.id.multipartySecondaryCallInfo);
        mSecondaryCallName = (TextView) currentView.findViewById(R.id.secondaryName);
        mSecondaryElapsedTime = (TextView) currentView.findViewById(R.id.secondaryElapsedTime);
        // The merge and swap buttons are dereferenced without a null check, so both layout
        // variants must contain them.
        mMergeButton = (Button) currentView.findViewById(R.id.mergeButton);
        mMergeButton.setOnClickListener(this);
        mSwapButton = (Button) currentView.findViewById(R.id.swapButton);
        mSwapButton.setOnClickListener(this);
        if (InCallUIFeature.hasFeature("ecid_enable")
                && InCallUIFeature.hasFeature("feature_vzw")) {
            mCityId = (TextView) currentView.findViewById(R.id.cityid);
        }

        // Feature-gated widgets are inflated only for the configurations that use them. The manage
        // and downgrade buttons, the video banner and the hold call banner below are set up in
        // every configuration.
        if (VideoCallFeature.CONCEPT_USA_VZW()) {
            inflateEriCallInfoLayout();
        }
        if (InCallUIFeature.hasFeature("us_show_on_hold")) {
            inflateVolteOnholdLayout();
        }
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            mJanskyIcon = (ImageView) getView().findViewById(R.id.JanskyIcon);
        }
        if (VideoCallFeature.UI.OUTGOING_KEYPAD_BUTTON) {
            inflateKeypadButtonLayout();
        }
        if (VideoCallFeature.CONCEPT_KOR_COMMON()) {
            inflateInviteGroupVideoButtonLayout();
        }
        inflateManageLayout();
        inflateDowngradeButtonLayout();
        inflateVideoBanner();
        inflateHoldCallBanner();
    }

    @Override
    public void onResume() {
        // Both banners are rebuilt on resume. A video banner message that VideoBanner still holds
        // is shown again, which restores it on a freshly created view.
        super.onResume();

        setPrimaryBanner();
        setSecondaryBanner();
        if (VideoBanner.isShowingVideoBanner()) {
            showVideoStateMessageUi(VideoBanner.getVideoBannerMessage());
        }
    }

    /**
     * Rebuilds the primary call's part of the card. It stops early when canUpdateUI rejects the
     * primary call or the fragment has no activity; otherwise it updates each widget in turn and
     * ends with the hold call banner.
     */
    private void setPrimaryBanner() {
        Call primaryCall = getPresenter().getPrimaryCall();
        VideoCallMetrics metrics = getVideoCallMetrics();

        if (!canUpdateUI(primaryCall)) {
            VideoCallLog.callcard("setPrimaryBanner : cannot update ui - none videostate");
            return;
        }

        if (getActivity() == null) {
            Log.i(TAG, "setPrimaryBanner : Activity is null.", true);
            return;
        }

        if (metrics != null) {
            updateStatusBar(metrics);
        }

        // The upper name and on-hold texts are set first; later steps such as
        // updateVisiblityForFullscreen only adjust other views.
        updatePrimaryContainerForCall(primaryCall);

        // for VT
        updateVideoTypeIcon(primaryCall);
        if (VideoCallFeature.Config.VIDEO_QUALITY) {
            updateLowQualityInfo(primaryCall.getVideoDetails().getVideoQuality());
        }
        if (VideoCallFeature.CONCEPT_USA_VZW()
                || VideoCallFeature.CONCEPT_USA_CCT()
                || VideoCallFeature.CONCEPT_USA_CHA()) {
            updateEriCallInfoText(primaryCall);
        }

        final int state = primaryCall.getState();
        // With the Japanese UX and the suguden check, the number and label row is hidden only when
        // hide_status is set and the call is INCOMING or CallList flags a rejected or missed
        // incoming call. An INCOMING call with hide_status false matches the first branch but
        // fails the inner state check, so its row keeps its current visibility.
        if (VideoCallFeature.isJpnUX() && InCallUtils.isExistsSuguden()) {
            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(getView().getContext())
                    .getInfo(primaryCall.getId());
            if (contactCache != null) {
                if ((state != Call.State.INCOMING
                                && !CallList.getInstance().isIncomingRejectedCall()
                                && !CallList.getInstance().isIncomingMissedCall())
                        || !contactCache.hide_status) {
                    if (state != Call.State.INCOMING) {
                        mCallNumberAndLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCallNumberAndLabel.setVisibility(View.GONE);
                }
            }
        }
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            updateJanskyInfo();
        }
        if (InCallUIFeature.hasFeature("cnap_supplementary_service")) {
            updateCnapVisibleForCallState(state);
        }
        if (InCallUIFeature.hasFeature("cdnip_supplementary_service")) {
            updateCdnipVisibleForCallState(state);
        }
        if (VideoCallFeature.UI.OUTGOING_KEYPAD_BUTTON) {
            updateKeypadButtonVisibleForCallState(state);
        }
        // The downgrade button is refreshed only outside the USA UX and while no call modification
        // is in progress, so during a modification it keeps its previous state.
        if (!VideoCallFeature.isUsaUX() && !CallTypeUtils.isModifyProgressing()) {
            updateDowngradeButton(primaryCall);
        }

        updateVTManageButton(primaryCall);
        updateVisiblityForFullscreen(InCallPresenter.getInstance().isFullscreen());
        // For the Korean concept with the CONFERENCE_ADD_USER config, a non-incoming IMS
        // conference has its camera effect panel hidden and the effect cleared on the call.
        if (VideoCallFeature.CONCEPT_KOR_COMMON()) {
            updateInviteGroupVideoCallButtonVisibility(primaryCall);
            updateInviteGroupVideoButtonLayout();
            if (VideoCallFeature.Config.CONFERENCE_ADD_USER &&
                    ImsCommonUtils.isIMSConferenceCall(primaryCall) && primaryCall.getState() != Call.State.INCOMING) {
                if (mCameraEffectLayout != null) {
                    mCameraEffectLayout.hideEffectLayout();
                }
                if (primaryCall != null) {
                    primaryCall.getVideoAdapter().clearCameraEffect();
                }
            }
        }

        // Re-creates the effect panel when the static flag says it should be visible but this view
        // has none yet, as after the view is recreated. The invite button is then moved, because
        // its offset depends on whether the panel is showing.
        if (VideoCallFeature.Function.CAMERA_EFFECT && CameraEffect.isCameraEffectLayoutVisible()
                && mCameraEffectLayout == null) {
            updateCameraEffectLayout();
            updateInviteGroupVideoButtonLayout();
        }

        if (VideoCallFeature.Function.ZOOM_IN_VIDEO) {
            updateZoomButtonLayout();
        }
        updateBackgroundColorInPrimaryBanner(primaryCall);

        // For an ACTIVE call, message 107 goes to the inherited mHandler after 1000 ms;
        // setPrimaryBanner sends it on every refresh of an active call.
        if (state == Call.State.ACTIVE) {
            mHandler.sendEmptyMessageDelayed(107, 1000L);
        }

        updateHoldCallBanner();
    }

    /**
     * The update argument is the fullscreen flag. It hides the more button, the upper profile icon
     * and the manage button in fullscreen and shows them again otherwise. Nothing changes while
     * the conference manager is showing.
     */
    private void updateVisiblityForFullscreen(boolean update) {
        if (getConferenceCallManagerShowingState()) {
            VideoCallLog.callcard("do not update visiblity fullscreen in case of showing conference manager");
            return;
        }

        Call primaryCall = getPresenter().getPrimaryCall();
        if (mMoreButtonContainer != null) {
            mMoreButtonContainer.setVisibility(update ? View.GONE : View.VISIBLE);
        }

        // The upper profile icon is touched only when mUserType is nonzero and the primary call is
        // ACTIVE or ONHOLD; in other states it keeps its visibility.
        if (mProfileIconUpper != null && mUserType != 0L) {
            if (primaryCall != null && (primaryCall.getState() == Call.State.ACTIVE || primaryCall.getState() == Call.State.ONHOLD)) {
                if(mProfileIconUpper != null) {
                    mProfileIconUpper.setVisibility(update ? View.GONE : View.VISIBLE);
                }
            }
        }

        if (mManageStub != null) {
            boolean canVTConferenceManage = false;
            boolean isVTConference = false;
            if (primaryCall != null) {
                canVTConferenceManage = primaryCall.can(android.telecom.Call.Details.CAPABILITY_MANAGE_CONFERENCE);
                isVTConference = primaryCall.isConferenceCall();
            }
            // The manage button needs a non-fullscreen card, CAPABILITY_MANAGE_CONFERENCE and a
            // conference call. A null primary call hides it.
            int visibility = (!update && canVTConferenceManage && isVTConference) ? View.VISIBLE : View.GONE;
            if (mManageStub.getVisibility() != visibility) {
                VideoCallLog.callcard("updateVisiblityForFullscreen manage button - " + visibility);
            }
            mManageStub.setVisibility(visibility);
        }
    }

    /**
     * Chooses what sits above the primary name. Fullscreen hides the upper name and on-hold texts.
     * With us_show_on_hold, held-by-peer text replaces the upper name. Otherwise states 3 and 8
     * show the upper name, coloured with mTextColorOnHold for 8 and mTextColorDefault for 3. A
     * null call changes nothing.
     */
    private void updatePrimaryContainerForCall(Call call) {
        if (call != null) {
            final int state = call.getState();
            if (InCallPresenter.getInstance().isFullscreen()) {
                if (mOnholdLayoutForwardSlash != null && mOnholdLayoutText != null) {
                    mOnholdLayoutForwardSlash.setVisibility(View.GONE);
                    mOnholdLayoutText.setVisibility(View.GONE);
                }
                if (mPrimaryUpperName != null) {
                    mPrimaryUpperName.setVisibility(View.GONE);
                }
            } else if (InCallUIFeature.hasFeature("us_show_on_hold")) {
                // This branch needs all three views; if any is null, the upper name and hold texts
                // keep their current visibility.
                if (mOnholdLayoutForwardSlash != null && mOnholdLayoutText != null &&
                        mPrimaryUpperName != null) {
                    if (isPossibleToShowHoldText(call)) {
                        mOnholdLayoutForwardSlash.setVisibility(View.VISIBLE);
                        mOnholdLayoutText.setVisibility(View.VISIBLE);
                        mPrimaryUpperName.setVisibility(View.GONE);
                    } else {
                        mOnholdLayoutForwardSlash.setVisibility(View.GONE);
                        mOnholdLayoutText.setVisibility(View.GONE);
                        if (3 == state || 8 == state) {
                            mPrimaryUpperName.setVisibility(View.VISIBLE);
                            if (8 == state) {
                                mPrimaryUpperName.setTextColor(mTextColorOnHold);
                            } else {
                                mPrimaryUpperName.setTextColor(mTextColorDefault);
                            }
                        } else {
                            mPrimaryUpperName.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (mPrimaryUpperName != null) {
                    if (3 == state || 8 == state) {
                        mPrimaryUpperName.setVisibility(View.VISIBLE);
                        if (8 == state) {
                            mPrimaryUpperName.setTextColor(mTextColorOnHold);
                        } else {
                            mPrimaryUpperName.setTextColor(mTextColorDefault);
                        }
                    } else {
                        mPrimaryUpperName.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Sets the visibility of the primary information.
     */
    @Override
    public void setPrimaryVisible(boolean showCallCard) {
        // Besides the call info container, the camera effect panel is re-inflated here when its
        // static flag says it should be visible.
        showCallInfoContainer(showCallCard);
        updateCameraEffectLayout();
    }

    /**
     * Picks the small icon shown on the secondary panel. Video state and HD type come from
     * secondaryCall, while ePDG is read from the presenter's primary call. For example, a video
     * secondary call on a non-ePDG primary outside the ATT tablet case gets
     * video_type_icon_global.
     */
    private void updateSecondaryIcon(Call secondaryCall) {
        if (mSecondaryIcon != null && secondaryCall != null) {
            boolean isHD = InCallUtils.getIconType(secondaryCall) == 1;
            boolean hasVideoState = secondaryCall.hasVideoState();
            boolean isEpdg = CallTypeUtils.isEpdgCall(getPresenter().getPrimaryCall());

            VideoCallLog.callcard("updateSecondaryIcon hasVideoState=" + hasVideoState + ", isHDVoice=" + isHD + " isEPDG=" + isEpdg);

            int resId = 0x0;
            if (hasVideoState) {
                if (isEpdg) {
                    if (VideoCallFeature.CONCEPT_USA_VZW()
                            || VideoCallFeature.CONCEPT_USA_CCT()
                            || VideoCallFeature.CONCEPT_USA_CHA()) {
                        resId = R.drawable.call_hd_icon_wifivideocall_vzw;
                    } else {
                        resId = R.drawable.call_hd_icon_wifivideocall;
                    }
                } else if (VideoCallFeature.CONCEPT_USA_ATT() && InCallUIFeature.isTablet()) {
                    if (SystemServiceUtils.isDeviceOnWiFi()) {
                        resId = R.drawable.call_hd_icon_wifivideocall;
                    } else if (SystemServiceUtils.isDeviceOnLTE()) {
                        resId = R.drawable.video_type_icon_global;
                    }
                } else {
                    resId = R.drawable.video_type_icon_global;
                }
            } else {
                if (isEpdg) {
                    if (VideoCallFeature.CONCEPT_USA_VZW()
                            || VideoCallFeature.CONCEPT_USA_CCT()
                            || VideoCallFeature.CONCEPT_USA_CHA()) {
                        resId = R.drawable.voicecall_wifi_vzw_white;
                    } else {
                        resId = R.drawable.voicecall_wifi_common_white;
                    }
                } else if (VideoCallFeature.CONCEPT_USA_ATT() && InCallUIFeature.isTablet()) {
                    if (SystemServiceUtils.isDeviceOnWiFi()) {
                        resId = R.drawable.voicecall_wifi_common_white;
                    }
                } else if (isHD) {
                    resId = R.drawable.call_hd_voice_square;
                }
            }

            // A resId of 0 means that no branch chose an icon. A chosen icon is drawn at 0.4 alpha
            // so that it appears dimmed on the panel.
            if (resId == 0x0) {
                mSecondaryIcon.setVisibility(View.GONE);
            } else {
                mSecondaryIcon.setAlpha(0.4f);
                mSecondaryIcon.setImageResource(resId);
                mSecondaryIcon.setVisibility(View.VISIBLE);
            }
        } else {
            VideoCallLog.callcard("updateSecondaryIcon secondaryCall is null");
        }
    }

    /**
     * The name's maximum width shrinks when the secondary icon is visible, so this must run after
     * updateSecondaryIcon has set that visibility, as updateSecondaryContainer does.
     */
    private void updateSecondaryCallerNameLayout(Call call) {
        if (mSecondaryCallName != null && mSecondaryIcon != null) {
            int maxWidth = (int) getResources().getDimension(R.dimen.sec_multiparty_secondary_call_name_max_width);
            if (mSecondaryIcon.getVisibility() == View.VISIBLE) {
                maxWidth = (int) getResources().getDimension(R.dimen.sec_multiparty_secondary_call_name_with_icon_max_width);
            }

            mSecondaryCallName.setMaxWidth(maxWidth);
        } else {
            VideoCallLog.callcard("updateSecondaryCallerNameLayout is null");
        }
    }

    /**
     * Receives the primary call from updateSecondaryContainer and decides swap and merge from its
     * capabilities 8 and 4. Merge also needs the support_merge_call feature. It does nothing when
     * the call or the fragment view is null.
     */
    private void updateSecondaryButton(Call call) {
        if (call == null || getView() == null) {
            return;
        }

        boolean canSwap = call.can(8);
        boolean isSwapProgressing = InCallSharedData.getInstance().isProgressingSwapCall();
        boolean canMerge = call.can(4) && InCallUIFeature.hasFeature("support_merge_call");
        boolean hasRttCall = false;

        // With ims_support_rtt and without att_volte_ui, any ongoing RTT call in CallList turns
        // merge off.
        if (InCallUIFeature.hasFeature("ims_support_rtt")
                && !InCallUIFeature.hasFeature("att_volte_ui")) {
            hasRttCall = CallList.getInstance().anyOngoingRttCall();

            if (hasRttCall) {
                canMerge = false;
            }
        }

        VideoCallLog.callcard("updateSecondaryButton - canSwap=" + canSwap + ", isSwapProgressing=" + isSwapProgressing + ", canMerge=" + canMerge + ", hasRttCall=" + hasRttCall);

        // In the USA CDMA concept both buttons are always hidden, and the whole secondary panel
        // becomes the control: it is enabled only when swap is possible and no swap is already in
        // progress.
        if (VideoCallFeature.CONCEPT_USA_CDMA()) {
            if (mSwapButton != null) {
                mSwapButton.setVisibility(View.GONE);
            }
            if (mMergeButton != null) {
                mMergeButton.setVisibility(View.GONE);
            }

            if (mSecondaryPanel != null) {
                mSecondaryPanel.setEnabled((canSwap && !isSwapProgressing) ? true : false);
            }
        } else {
            if (mSwapButton != null) {
                mSwapButton.setVisibility(canSwap ? View.VISIBLE : View.GONE);
            }
            if (mMergeButton != null) {
                mMergeButton.setVisibility(canMerge ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Only the KOR SKT concept shows this button. Capability 134217728 is read from CallList's
     * active call rather than from the call passed in; that call supplies only the video state.
     */
    private void updateInviteGroupVideoCallButtonVisibility(Call call) {
        if (call == null || !VideoCallFeature.CONCEPT_KOR_SKT()) {
            return;
        }
        int videoState = call.getSecVideoState();

        Call activeCall = CallList.getInstance().getActiveCall();
        boolean canMergeCall = activeCall != null ? activeCall.can(134217728) : false;

        // A video modification in progress on the passed call, or a pending multi-window layout,
        // hides the button even when the active call has the capability.
        if (SecVideoState.isModifyProgressing(videoState)) {
            canMergeCall = false;
        } else if (needToUpdateMultiWindowLayout()) {
            canMergeCall = false;
        }

        Log.d(TAG, "updateInviteGroupVideoCallButton - " + canMergeCall);

        if (mInviteGroupVideoButton != null) {
            mInviteGroupVideoButton.setVisibility(canMergeCall ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps the conference manage button in step with the call. A held call closes any open
     * conference manager, and a disconnecting or disconnected call hides the button outright.
     * Otherwise the button is shown for a conference with the manage capability and no dummy
     * modify state, and disabled while a merge runs or the call is on hold.
     */
    private void updateVTManageButton(Call call) {
        if (call == null) {
            return;
        }

        boolean canVTConferenceManage = call.can(android.telecom.Call.Details.CAPABILITY_MANAGE_CONFERENCE);
        boolean isVTConference = call.isConferenceCall();
        int videoState = call.getSecVideoState();
        boolean hasModifyDummyState = SecVideoState.toDummy(videoState);
        boolean isMergeProcessing = call.getVideoDetails().getVideoCardContext().isMergeProcessing();

        Log.d(TAG, "updateVTManageButton - canManageConference=" + canVTConferenceManage
                + " - isConference=" + isVTConference + " - hasModifyDummyState=" + hasModifyDummyState);

        if (mManageStub != null && mVTManageButton != null) {
            if (call.getState() == Call.State.ONHOLD) {
                hideConferenceCallManager();
            }
            if (call.getState() == Call.State.DISCONNECTING || call.getState() == Call.State.DISCONNECTED) {
                mManageStub.setVisibility(View.GONE);
            } else {
                boolean isVisibility = (isVTConference && canVTConferenceManage && !hasModifyDummyState) ? true : false;
                // For example, a held conference with the manage capability and no merge running
                // is visible but disabled, and its text switches to the multiparty color so that
                // it reads as inactive.
                boolean enabled = isMergeProcessing ? false : (call.getState() == Call.State.ONHOLD) ? false : true;
                mManageStub.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
                mVTManageButton.setEnabled(enabled);

                if (!enabled) {
                    mVTManageButton.setTextColor(getResources().getColor(R.color.sec_multiparty_video_call_text_color));
                } else {
                    mVTManageButton.setTextColor(getResources().getColor(R.color.sec_video_call_banner_text_color));
                }
            }
        }
    }

    /**
     * Shows or hides the secondary call container.
     */
    @Override
    public void setSecondaryInfoVisible(boolean showing) {
        // Acts only when the presenter has a secondary call; with none, neither showing nor hiding
        // changes anything here.
        if (getPresenter().getSecondaryCall() != null) {
            showSecondaryContainer(showing);
        }
    }

    /**
     * Shows or hides the elapsed time of the secondary call.
     */
    @Override
    public void setSecondaryCallElapsedTime(boolean show, String callTimeElapsed) {
        if (mSecondaryElapsedTime != null) {
            // The text is the elapsed time, a space and the forward slash string, so a time of
            // 05:12 is shown as that time followed by " /"-style separator from resources.
            if (show) {
                mSecondaryElapsedTime.setVisibility(View.VISIBLE);
                mSecondaryElapsedTime.setText(callTimeElapsed + " " + this.getResources().getString(R.string.forwardSlash));
                this.setTTS(getPresenter().getSecondaryCallTime(), mSecondaryElapsedTime);

                // Reads the content description that setTTS has just set, which must be non-null
                // here. The panel's description then joins the cached secondary name, that
                // duration and the on-hold string.
                String durationText = mSecondaryElapsedTime.getContentDescription().toString();
                String holdText = getResources().getString(R.string.onHold);
                GraphicResourceUtils.setDescriptionToView(mSecondaryPanel, new String[]{ mCurrentSecondaryCallName, durationText, holdText });
            } else {
                mSecondaryElapsedTime.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCallState(int state, int videoState, int sessionModificationState,
            DisconnectCause disconnectCause, String connectionLabel,
            Drawable callStateIcon, String gatewayNumber,
            boolean isWifi, boolean isEpdgForEmergency, boolean isWifiSOS) {
        // The superclass applies the new state to its own views first, and then both banners are
        // rebuilt from the presenter's current calls.
        super.setCallState(state, videoState, sessionModificationState, disconnectCause, connectionLabel,
                callStateIcon, gatewayNumber, isWifi, isEpdgForEmergency, isWifiSOS);

        setPrimaryBanner();
        setSecondaryBanner();
    }

    private void setSecondaryBanner() {
        // The secondary container appears only for a multiparty call, outside fullscreen, with no
        // modification in progress and when MultiCallUtils agrees. Its contents are refreshed only
        // when it is shown.
        boolean showSecondaryContainer = CallList.getInstance().isMultipartyCall()
                && !CallTypeUtils.isModifyProgressing()
                && !InCallPresenter.getInstance().isFullscreen()
                && MultiCallUtils.needToShowMultiParty();

        showSecondaryContainer(showSecondaryContainer);
        if (showSecondaryContainer) {
            updateSecondaryContainer(getPresenter().getPrimaryCall());
        }
    }

    private void updateSecondaryContainer(Call primaryCall) {
        // The secondary call is the first call CallList would display next to the primary. The
        // button step uses the primary call, and the icon must be set before the name layout,
        // which reads the icon's visibility.
        Call secondaryCall = CallList.getInstance().getFirstCallToDisplay(primaryCall);
        updateSecondaryButton(primaryCall);
        updateSecondaryIcon(secondaryCall);
        updateSecondaryCallerNameLayout(secondaryCall);
        updateVideoBannerLayout(secondaryCall);
    }

    /**
     * For any non-null call, the video banner stub is placed below the secondary panel. The rule
     * is only added here and never removed in this method.
     */
    private void updateVideoBannerLayout(Call call) {
        if (call != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoBannerViewStub.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.multipartySecondaryCallPanel);
            mVideoBannerViewStub.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void resetMergeAnimation() {
        // Skipped when the fragment is not added, because the steps below use resources and views.
        if (!isAdded()) {
            return;
        }
        VideoCallLog.callcard("resetMergeAnimation");
        setMergeProgressing(false);

        // The name counts as the same as the number only when both cached values are non-null and
        // equal; for example, a caller with no saved contact whose name equals the number gives
        // true.
        boolean isCallerNameSameAsNumber = mCurrentPrimaryCallName != null && mCurrentPrimaryCallNumber != null &&
                mCurrentPrimaryCallName.equals(mCurrentPrimaryCallNumber);
        setPrimaryName(mCurrentPrimaryCallName, isCallerNameSameAsNumber);
        setPrimaryPhoneNumber(mCurrentPrimaryCallNumber);
        setPrimaryLabel(mCurrentPrimaryCallNumberLabel);
        // Pending message 102 is dropped, and every secondary view gets its alpha back to 1, so no
        // part of the card stays faded after a merge animation ends early.
        if (mHandler != null) {
            mHandler.removeMessages(102);
        }
        if (mSecondaryCallInfoContainer != null) {
            mSecondaryCallInfoContainer.setAlpha(1.0f);
        }
        if (mSecondaryPanel != null) {
            mSecondaryPanel.setAlpha(1.0f);
        }
        if (mMergeButton != null) {
            mMergeButton.setAlpha(1.0f);
        }
        if (mSwapButton != null) {
            mSwapButton.setAlpha(1.0f);
        }
        setPrimaryBanner();
        setSecondaryBanner();
    }

    /**
     * Starts the IMS conference activity in com.android.phone in add-user mode, excluded from
     * recents. CONF_TYPE_VOICE is added only for a PS voice call. If the activity is missing, the
     * failure is logged and the user sees nothing.
     */
    public void showAddUserForConferenceCall() {
        Intent addGroup = new Intent();
        addGroup.setComponent(new ComponentName(
                "com.android.phone",
                "com.android.phone.ims.IMSConferenceCallActivity"));
        if (CallTypeUtils.isPSVoiceCall()) {
            addGroup.putExtra(CONF_TYPE_VOICE, true);
        }
        addGroup.putExtra(ADD_USER_TO_CONF, true);
        addGroup.putExtra(DEL_USER_FRM_CONF, false);
        addGroup.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        try {
            getContext().startActivity(addGroup);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity() failed: " + e);
        }
    }

    @Override
    public boolean isShowingCameraEffectUi() {
        // True only when the CAMERA_EFFECT function is enabled and this view's effect panel exists
        // and reports itself as showing.
        if (!VideoCallFeature.Function.CAMERA_EFFECT) {
            return false;
        }
        if (mCameraEffectLayout != null && mCameraEffectLayout.isShowingEffectLayout()) {
            VideoCallLog.callcard("isShowingCameraEffectUi");
            return true;
        }

        return false;
    }

    @Override
    public void showCameraEffectLayout(boolean show) {
        // Showing inflates the effect stub once per view and reuses the bound layout afterwards.
        // Hiding keeps the layout bound, so a later show does not inflate again. In both cases the
        // small view is refreshed for the primary call.
        if (show) {
            if (mCameraEffectLayout == null && getView() != null) {
                ViewStub cameraEffectStub = (ViewStub) getView().findViewById(R.id.cameraEffectStub);
                if (cameraEffectStub != null) {
                    cameraEffectStub.inflate();
                }
                Log.d(TAG, "inflate camera effect view stub");
                mCameraEffectLayout = (CameraEffect) getView().findViewById(R.id.cameraEffect);
            }

            if (mCameraEffectLayout != null) {
                mCameraEffectLayout.showEffectLayout();
            }
        } else {
            if (mCameraEffectLayout != null) {
                mCameraEffectLayout.hideEffectLayout();
            }
        }

        UiAdapter.getInstance().updateSmallView(getPresenter().getPrimaryCall());
    }

    @Override
    public void updateCameraEffectLayout() {
        // Inflates the effect panel only when the static CameraEffect flag is set and this view
        // has none yet, so calling it repeatedly does nothing extra.
        if (VideoCallFeature.Function.CAMERA_EFFECT) {
            if (CameraEffect.isCameraEffectLayoutVisible() && mCameraEffectLayout == null) {
                showCameraEffectLayout(true);
            }
        }
    }

    /**
     * Positions the invite button vertically as a top margin. It does nothing before the fragment
     * is added or when the button was never bound.
     */
    @Override
    public void updateInviteGroupVideoButtonLayout() {
        if (!isAdded() || mInviteGroupVideoButton == null) {
            return;
        }

        boolean isNavigationBar = ScreenControlUtils.hasNavigationBar(getContext());
        boolean isShowCameraeffectLayout = VideoCallFeature.Function.CAMERA_EFFECT
                && mCameraEffectLayout != null && mCameraEffectLayout.isShowingEffectLayout();

        // bottommargin is the navigation bar height when there is one and 0 otherwise.
        // heightPixels is the status bar height plus the primary call state height from the video
        // call metrics.
        int bottommargin = isNavigationBar ? ScreenControlUtils.getNavigationBarHeight(getContext()) : 0;
        int heightPixels = ScreenControlUtils.getStatusBarHeight(getContext()) + getVideoCallMetrics().callcard.call_state_primary_height;
        int y;

        // QCIF example: with widthPixels 720, 720*144 = 103680, /176 = 589 in integer math, then
        // *2 = 1178. With heightPixels 2000 and a 100 px navigation bar, y = 2000 - 1178 - 100 =
        // 722. When the effect panel shows, y becomes the primary card height plus the effect
        // height instead.
        if (VideoCallUtils.isQCIF()) {
            y = getVideoCallMetrics().heightPixels - (getVideoCallMetrics().widthPixels * 144 / 176 * 2) - bottommargin;
            if (isShowCameraeffectLayout) {
                y = getVideoCallMetrics().callcard.getPrimaryCallCardHeight()
                        + getVideoCallMetrics().callcard.camera_effect_height;
            }
        } else {
            // Outside QCIF the button sits under the status bar and call state area, lowered by
            // the effect panel height while that panel is showing.
            y = isShowCameraeffectLayout
                    ? getVideoCallMetrics().callcard.camera_effect_height + heightPixels : heightPixels;
        }

        // The final margin adds a fixed dimension to y; for example, a y of 260 and a 24 px
        // dimension give a top margin of 284.
        int topMargin = (int) getResources().getDimension(
                R.dimen.sec_video_vga_invite_group_video_button_margin_top) + y;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mInviteGroupVideoButton.getLayoutParams();
        params.topMargin = topMargin;
        mInviteGroupVideoButton.setLayoutParams(params);
    }

    @Override
    public void updateJanskyInfo() {
        // Returns without change unless the jansky_info_for_tmo feature is on, the account is
        // active, a named entry exists and the icon view was bound. The icon is shown only when a
        // drawable can be built, and is never hidden here.
        if (!InCallUIFeature.hasFeature("jansky_info_for_tmo")
                || !JanskyCallerInfo.isActiveJanskyAccount()
                || !hasJanskyInfo() || mJanskyIcon == null) {
            return;
        }
        VideoCallLog.callcard("updateJanskyInfo");

        // The entry is looked up by the current line's MSISDN, and its icon and color build the
        // drawable.
        JanskyCallerInfo.JanskyCallerInfoEntry callInfoEntry = JanskyCallerInfo
                .getInstance(getView().getContext())
                .getJanskyInfo(CallTypeUtils.getLineMSISDN());
        if (callInfoEntry != null) {
            Drawable drawable = GraphicResourceUtils.getJanskyLineIcon(getView().getContext(),
                    callInfoEntry.janskyMultiLineIcon, callInfoEntry.janskyMultiLineColor);
            if (drawable != null) {
                mJanskyIcon.setImageDrawable(drawable);
                mJanskyIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only when the view exists and the entry for the current line has a non-null name; a
     * null view or missing entry gives false.
     */
    private boolean hasJanskyInfo() {
        boolean result = false;

        if (getView() != null) {
            JanskyCallerInfo.JanskyCallerInfoEntry entry = JanskyCallerInfo
                    .getInstance(getView().getContext())
                    .getJanskyInfo(CallTypeUtils.getLineMSISDN());
            if (entry != null && entry.janskyMultiLineName != null) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void updatePrimaryContainerVisibilityForCallState(int state) {
        // After the superclass, states 3 and 8 hide the call info container and states 4 and 6
        // show it; other states leave it as the superclass set it.
        super.updatePrimaryContainerVisibilityForCallState(state);

        if (VideoCallFeature.isUsaUX()) {
            if (state == 3 || state == 8) {
                showCallInfoContainer(false);
            } else if (state == 4 || state == 6) {
                // For USA ATT the container is also forced to full alpha and VISIBLE before
                // showCallInfoContainer, so that it reappears even after being faded out.
                if (VideoCallFeature.CONCEPT_USA_ATT() && mCallInfoContainer != null) {
                    mCallInfoContainer.setAlpha(1.0f);
                    mCallInfoContainer.setVisibility(View.VISIBLE);
                }
                showCallInfoContainer(true);
            }
        } else {
            if (state == 3 || state == 8) {
                showCallInfoContainer(false);
            } else if (state == 4 || state == 6) {
                showCallInfoContainer(true);
            }
        }
    }

    /**
     * Convenience overload that uses the presenter's current primary call.
     */
    private void updateBackgroundColorInPrimaryBanner() {
        updateBackgroundColorInPrimaryBanner(getPresenter().getPrimaryCall());
    }

    /**
     * Decides whether the call state area gets an opaque background or stays transparent. A
     * candidate is an ACTIVE or ONHOLD call in landscape or QCIF and not fullscreen, or else a
     * pending multi-window layout. The candidate needs the video height plus the card to exceed
     * the screen height. A visible video banner forces the background on in all cases.
     */
    private void updateBackgroundColorInPrimaryBanner(Call primaryCall) {
        if (isAdded()) {
            boolean update = false;
            if (mCallStateContainer != null) {
                update = (primaryCall != null && (primaryCall.getState() == Call.State.ACTIVE || primaryCall.getState() == Call.State.ONHOLD));
                if (update) {
                    // Because && binds tighter than ||, this reads as (portrait and not QCIF) or
                    // fullscreen; for example, a landscape card outside fullscreen keeps update
                    // true.
                    if (!mIsLandscape && !VideoCallUtils.isQCIF() || InCallPresenter.getInstance().isFullscreen()) {
                        update = false;
                    } else {
                        update = true;
                    }
                }
                if (!update) {
                    update = needToUpdateMultiWindowLayout();
                }
                if (update) {
                    // Example: widthPixels 720 gives 1178 for the video height; with a 300 px card
                    // that is 1478, and against heightPixels 1400 the check is true, so the
                    // background is drawn.
                    update = (getVideoCallMetrics().widthPixels * 144 / 176 * 2) + getVideoCallMetrics().callcard.getPrimaryCallCardHeight() > getVideoCallMetrics().heightPixels;
                }
                if (!update && (mVideoBannerContainer != null && mVideoBannerContainer.getVisibility() == View.VISIBLE)) {
                    update = true;
                }
            }
            if (update) {
                VideoCallLog.callcard("updateBackgroundColorInPrimaryBanner show background");
                // In QCIF the background uses the VGA video background color; otherwise it uses
                // the banner incoming background theme color.
                if (VideoCallUtils.isQCIF()) {
                    mCallStateContainer.setBackgroundColor(getResources().getColor(R.color.sec_video_call_vga_video_bg_color));
                } else {
                    mCallStateContainer.setBackgroundColor(getResources().getColor(R.color.sec_video_call_banner_incoming_bg_theme));
                }
            } else {
                mCallStateContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    protected void updateMultiWindowLayout() {
        // Adjusts the card for multi-window. It closes in-call menu dialogs and the camera effect
        // panel, and may hide the call info in freeform mode. It also sets both secondary views to
        // the multi-window height and refreshes the invite button's visibility.
        VideoCallMetrics metrics = getVideoCallMetrics();
        Call primaryCall = getPresenter().getPrimaryCall();

        if (metrics == null) {
            VideoCallLog.callcard("updateMultiWindowLayout : VideoCallMetrics is null.");
            return;
        }

        VideoCallLog.callcard("updateMultiWindowLayout");
        if (getInCallMenu() != null) {
            getInCallMenu().dismissDialogs();
        }
        if (VideoCallFeature.Function.CAMERA_EFFECT) {
            if (mCameraEffectLayout != null && mCameraEffectLayout.isShowingEffectLayout()) {
                mCameraEffectLayout.hideEffectLayout();
            }
        }
        // In freeform mode the call info is hidden when the answer area plus the outgoing card is
        // taller than the display. For example, 500 + 700 = 1200 against a 1100 px display hides
        // it, and against a 1300 px display shows it.
        if (metrics.isMultiWindowUXFreeformMode()) {
            if ((metrics.button.answer_incoming_area_height + metrics.callcard.getOutgoingCallCardHeight()) > getResources().getDisplayMetrics().heightPixels) {
                showCallInfoContainer(false);
            } else {
                showCallInfoContainer(true);
            }
        }
        if (mSecondaryPanel != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSecondaryPanel.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.sec_video_call_state_area_height_multiwindow);
            mSecondaryPanel.setLayoutParams(params);
        }
        if (mSecondaryCallInfoContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSecondaryCallInfoContainer.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.sec_video_call_state_area_height_multiwindow);
            mSecondaryCallInfoContainer.setLayoutParams(params);
        }
        if (primaryCall != null) {
            updateInviteGroupVideoCallButtonVisibility(primaryCall);
        }
    }

    @Override
    public void updateFullscreenMode(boolean isFullScreenMode) {
        // The superclass always sees the new mode. The local refresh of the hold banner and both
        // call banners runs only when the mode has actually changed.
        super.updateFullscreenMode(isFullScreenMode);

        if (mIsFullScreenMode != isFullScreenMode) {
            VideoCallLog.callcard("updateFullscreenMode " + isFullScreenMode);
            mIsFullScreenMode = isFullScreenMode;
            updateHoldCallBanner();
            setPrimaryBanner();
            setSecondaryBanner();
        }
    }

    @Override
    protected void updatePrimaryContainerLayout() {
        VideoCallMetrics metrics = getVideoCallMetrics();
        // The call state height is applied only when the metrics give a positive value; otherwise
        // the problem is logged and the container keeps its earlier height.
        if (metrics == null || mCallStateContainer == null) return;

        RelativeLayout.LayoutParams callStateLayoutParams = (RelativeLayout.LayoutParams) mCallStateContainer.getLayoutParams();
        if (metrics.callcard.getPrimaryCallStateHeight() > 0) {
            callStateLayoutParams.height = metrics.callcard.getPrimaryCallStateHeight();
        } else {
            VideoCallLog.callcard("updatePrimaryContainerLayout : callstate height was set wrong value");
        }
        mCallStateContainer.setLayoutParams(callStateLayoutParams);
        // The background is recomputed because its height check uses the primary card height that
        // may just have changed.
        updateBackgroundColorInPrimaryBanner();
    }

    /**
     * Lazily inflates and wires the zoom button, then sets its position, visibility, icon and
     * description. It returns early while the fragment has no view.
     */
    private void updateZoomButtonLayout() {
        if (getView() == null) {
            VideoCallLog.callcard("updateZoomButtonLayout : getView is null.");
            return;
        }
        if (mZoomButtonViewStub == null) {
            mZoomButtonViewStub = (ViewStub) getView().findViewById(R.id.zoomButtonStub);
            mZoomButtonViewStub.inflate();
        }
        if (mZoomButtonViewStub == null) {
            return;
        }
        if (mZoomButton == null) {
            mZoomButton = (ImageButton) getView().findViewById(R.id.zoomButton);
            mZoomButton.setOnClickListener(this);
            mZoomButton.setOnLongClickListener(this);
        }
        if (mZoomButton == null) {
            return;
        }

        Call primaryCall = getPresenter().getPrimaryCall();
        Call secondaryCall = getPresenter().getSecondaryCall();
        boolean isShowBanner = VideoBanner.isShowingVideoBanner();

        // With a secondary call, the button's stub is placed below the secondary panel. The top
        // margin then uses the larger dimension while VideoBanner reports a banner showing.
        if (secondaryCall != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoomButtonViewStub.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.multipartySecondaryCallPanel);
            mZoomButtonViewStub.setLayoutParams(layoutParams);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mZoomButton.getLayoutParams();
        params.topMargin = isShowBanner ?
                (int) getResources().getDimension(R.dimen.sec_video_zoom_btn_margin_top_with_banner) :
                    (int) getResources().getDimension(R.dimen.sec_video_zoom_btn_margin_top);
        mZoomButton.setLayoutParams(params);

        boolean isZoomInVideo = InCallSharedData.getInstance().isZoomInVideo();
        boolean canUseZoom = InCallSharedData.getInstance().canUseZoom();
        VideoCallLog.callcard("updateZoomButtonLayout- canUseZoom=" + canUseZoom + ", isZoomInVideo=" + isZoomInVideo + " isShowingVideoBanner : " + isShowBanner);

        // The button is visible only for an ACTIVE primary call not held by the other party when
        // InCallSharedData allows zoom. With no primary call its visibility stays as it was.
        if (primaryCall != null) {
            boolean visibility = (primaryCall.getState() == Call.State.ACTIVE && !primaryCall.getCallDetails().isTheOtherPartyOnHold()) ? true : false;
            mZoomButton.setVisibility(visibility && canUseZoom ? View.VISIBLE : View.GONE);
        }
        // The icon and description show the action a tap would take: while zoomed in, the minimize
        // icon and zoom-out text; otherwise the expand icon and zoom-in text.
        mZoomButton.setImageDrawable(isZoomInVideo ? getResources().getDrawable(R.drawable.videocall_ic_minimized) : getResources().getDrawable(R.drawable.videocall_ic_expand));
        mZoomButton.setContentDescription(isZoomInVideo ? getResources().getString(R.string.usa_vzw_zoom_out_text) : getResources().getString(R.string.usa_vzw_zoom_in_text));
    }

    @Override
    public void showVideoStateMessageUi(String stateTxtView) {
        boolean updateBackground = false;
        if (stateTxtView != null) {
            VideoCallLog.callcard("VIDEOBANNER - showVideoStateMessageUi, " + stateTxtView);
            if (mVideoBannerText != null) {
                mVideoBannerText.setText(stateTxtView);
            }
            if (mVideoBannerContainer != null) {
                mVideoBannerContainer.setVisibility(View.VISIBLE);
                mVideoBannerContainer.bringToFront();
                updateBackground = true;
                updateBackgroundColorInPrimaryBanner();
            }
            if (mVideoBannerDivider != null) {
                // The divider under the banner is hidden in fullscreen and shown otherwise,
                // whenever a message is set.
                if (InCallPresenter.getInstance().isFullscreen()) {
                    mVideoBannerDivider.setVisibility(View.GONE);
                } else {
                    mVideoBannerDivider.setVisibility(View.VISIBLE);
                }
            }
        } else { // Message has been cleared
            if (mVideoBannerContainer != null) {
                mVideoBannerContainer.setVisibility(View.GONE);
                updateBackground = true;
                updateBackgroundColorInPrimaryBanner();
            }
        }

        // The small view is refreshed only when the banner container exists and its visibility was
        // just set.
        if (updateBackground) {
            UiAdapter.getInstance().updateSmallView(getPresenter().getPrimaryCall());
        }
        // The zoom button is repositioned last because its top margin depends on whether
        // VideoBanner reports a banner showing.
        if (VideoCallFeature.Function.ZOOM_IN_VIDEO) {
            updateZoomButtonLayout();
        }
    }

    @Override
    protected void showSecondaryContainer(boolean show) {
        // Change detection is keyed on the secondary panel alone. If the panel already has the
        // wanted visibility, or is null, the divider and info container are left untouched as
        // well.
        boolean isInvisible = false;
        int visibility = (show ? View.VISIBLE : View.GONE);

        if ((mSecondaryPanel != null && mSecondaryPanel.getVisibility() != visibility)) {
            isInvisible = true;
        }

        if (isInvisible) {
            VideoCallLog.callcard("showSecondaryContainer - visibility : " + visibility);

            if (mSecondaryDiver != null) {
                mSecondaryDiver.setVisibility(visibility);
            }
            if (mSecondaryCallInfoContainer != null) {
                mSecondaryCallInfoContainer.setVisibility(visibility);
            }
            if (mSecondaryPanel != null) {
                mSecondaryPanel.setVisibility(visibility);
            }
        }
    }
}
