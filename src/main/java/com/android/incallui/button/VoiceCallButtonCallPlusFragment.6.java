package com.android.incallui.button;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.button.widget.SecVoiceButton;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.CallAnimationUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SoundEffect;

public class VoiceCallButtonCallPlusFragment extends CallButtonFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener {

    private int PAGE_CALLPLUS = -1;
    private int PAGE_INCALL = 0;
    private int PAGE_EXTRA = 1;

    private InCallViewPager mPager;
    private InCallViewPager mPager_out;
    private View mPagerIndicator;
    private View mPagerIndicatorLeft;
    protected View mPagerIndicatorLeftWrapper;
    private View mPagerIndicatorRight;
    protected View mPagerIndicatorRightWrapper;

    private SecVoiceButton mSwitchCallButton;
    private ToggleButton mSpeakerButton;
    private ToggleButton mMuteButton;
    private Button mDialpadButton;
    private Button mCameraButton;
    private Button mOneWayCameraButton;
    private ToggleButton mExtraVolumeButton;
    private Button mAddCallButton;
    protected AnimatorSet mMoveButtonsAnimatorSetForManager;
    private View mInCallButtons;

    private LinearLayout mapimageLayout;

    /**
     * Sizes the pager indicator from the display height left over after the fixed buttons.
     */
    private void updatePagerIndicatorHeight() {
        Log.d("VoiceCallButtonCall", "updatePagerIndicatorHeight");

        if (mPagerIndicator != null) {
            int incallButtonsHeight = (int) getContext().getResources().getDimension(
                    R.dimen.sec_incall_button_height);
            int endcallButtonHeight = (int) getContext().getResources().getDimension(
                    R.dimen.sec_endcall_button_diameter);
            int captionViewHeight = 0;

            // Returns before any layout change when there is no window manager or display.
            if (getActivity().getWindowManager() == null
                    || getActivity().getWindowManager().getDefaultDisplay() == null) {
                return;
            }

            if (DesktopModeManager.isDesktopMode()) {
                Log.d(this, "isDesktopMode true", true);
                captionViewHeight = (int) getContext().getResources().getDimension(
                        R.dimen.dex_mode_decor_caption_view_height);
            }
            if (UiAdapter.getInstance().isShowMultiWindowMode()) {
                Log.d(this, "isShowMultiWindowMode true", true);
                captionViewHeight = (int) getContext().getResources().getDimension(
                        R.dimen.multi_window_decor_caption_view_height);
            }

            // Multi-window is checked after desktop mode, so its caption height wins when both
            // apply.
            int maxHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()
                    - captionViewHeight;
            // Truncated to int before being held as a float.
            float incallViewHeight = (int) (maxHeight * INCALL_BUTTON_SCALE);

            // Space left after two button rows, the end-call button, 3% of the application height
            // and the bottom margin. Example: 1000 - 400 - 180 - 60 - 40 = 320. A quarter is 80,
            // so the indicator gets 240.
            float remainheight = incallViewHeight
                    - (incallButtonsHeight * 2) - endcallButtonHeight
                    - (int) (UiAdapter.getInstance().getApplicationHeight() * 0.03f)
                    - (int) getContext().getResources().getDimension(R.dimen.callplus_new_bottom_margin);

            float remainheightpage = remainheight / 4.0f;

            ViewGroup.MarginLayoutParams layoutparam = (ViewGroup.MarginLayoutParams) mPagerIndicator
                    .getLayoutParams();
            if (isEasyMode()) {
                layoutparam.height = (int) (remainheightpage * 3.0f);
            } else {
                layoutparam.height = (int) (remainheightpage * 3.0f);
            }
            mPagerIndicator.setLayoutParams(layoutparam);
        }
    }

    /**
     * Same idea for the important-call layout, where the map image layout shares the space left
     * over.
     */
    private void updatePagerIndicatorHeightForImportantCall() {
        Log.d(this, "updatePagerIndicatorHeightForImportantCall");

        if (mPagerIndicator != null) {
            int importantCallToggleHeight = (int) getContext().getResources().getDimension(
                    R.dimen.importance_call_toggle_height);
            int endcallButtonHeight = (int) getContext().getResources().getDimension(
                    R.dimen.sec_endcall_button_diameter);
            int subjectRCSHeight = (int) getContext().getResources().getDimension(
                    R.dimen.subject_rcs_height);

            int captionViewHeight = 0;

            if (getActivity().getWindowManager() == null
                    || getActivity().getWindowManager().getDefaultDisplay() == null) {
                return;
            }

            if (DesktopModeManager.isDesktopMode()) {
                Log.d(this, "isDesktopMode true", true);
                captionViewHeight = (int) getContext().getResources().getDimension(
                        R.dimen.dex_mode_decor_caption_view_height);
            }
            if (UiAdapter.getInstance().isShowMultiWindowMode()) {
                Log.d(this, "isShowMultiWindowMode true", true);
                captionViewHeight = (int) getContext().getResources().getDimension(
                        R.dimen.multi_window_decor_caption_view_height);
            }

            int maxHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()
                    - captionViewHeight;
            int incallViewHeight = (int) (maxHeight * INCALL_BUTTON_SCALE);

            float applicationHeight = UiAdapter.getInstance().getApplicationHeight();
            // Each percentage of the application height is truncated separately. Example: at 2000
            // px they are 20, 30 and 60.
            float remainheight = incallViewHeight
                    - ((int) (applicationHeight * 0.01f))
                    - importantCallToggleHeight - subjectRCSHeight
                    - ((int) (applicationHeight * 0.015f))
                    - endcallButtonHeight
                    - ((int) (applicationHeight * 0.03f))
                    - (int) getContext().getResources().getDimension(R.dimen.callplus_new_bottom_margin);

            Log.d(this, "marginHeight : " + remainheight);

            int mapimagelayoutHeight = (int) getContext().getResources().getDimension(
                    R.dimen.enriched_call_map_image_layout_height);
            int minimumheightforMapPageIndicatoricon = (int) getContext().getResources().getDimension(
                    R.dimen.minimum_height_for_toggle_button);

            // If the map layout plus the minimum indicator height does not fit, the remaining
            // space is split. The indicator gets a fifth and the map eight tenths. Example: 500
            // gives 100 and 400.
            if ((minimumheightforMapPageIndicatoricon + mapimagelayoutHeight) > remainheight) {
                Log.d(this, "remaining pixel cannot hold the page+map ");

                ViewGroup.MarginLayoutParams layoutparam = (ViewGroup.MarginLayoutParams) mPagerIndicator
                        .getLayoutParams();
                if (isEasyMode()) {
                    layoutparam.height = (int) ((float) remainheight / ((float) 5));
                } else {
                    layoutparam.height = (int) ((float) remainheight / ((float) 5));
                }
                mPagerIndicator.setLayoutParams(layoutparam);

                if (mapimageLayout != null) {
                    ViewGroup.MarginLayoutParams layoutparam1 = (ViewGroup.MarginLayoutParams) mapimageLayout
                            .getLayoutParams();
                    if (isEasyMode()) {
                        layoutparam1.height = (int) ((((float) remainheight) * ((float) 8)) / ((float) 10));
                    } else {
                        layoutparam1.height = (int) ((((float) remainheight) * ((float) 8)) / ((float) 10));
                    }
                    mapimageLayout.setLayoutParams(layoutparam1);
                }
            } else {
                Log.d(this, "ok case ");
                // The map keeps its own height and the indicator takes the rest. Example: 700 -
                // 450 gives 250.
                int pagerremainheight = (int) ((float) remainheight - mapimagelayoutHeight);

                ViewGroup.MarginLayoutParams layoutparam = (ViewGroup.MarginLayoutParams) mPagerIndicator
                        .getLayoutParams();

                if (isEasyMode()) {
                    layoutparam.height = pagerremainheight;
                } else {
                    layoutparam.height = pagerremainheight;
                }
                mPagerIndicator.setLayoutParams(layoutparam);
            }
        }
    }

    private void updatePagerState(final Call call) {
        // A null call leaves the pager and indicator unchanged.
        Log.d(this, "updatePagerState", true);
        if (call == null) {
            return;
        }

        boolean isPagerVisible = false;
        final int state = call.getState();
        InCallPresenter.InCallState callState = InCallPresenter.getInstance().getInCallState();

        // These states or an outgoing presenter state are the only way the pager becomes visible.
        // Every later check can only clear it, so their order does not matter.
        if ((state == 3)
                || (state == 8)
                || (state == 6)
                || (callState == InCallPresenter.InCallState.PENDING_OUTGOING
                        || callState == InCallPresenter.InCallState.OUTGOING)) {
            isPagerVisible = true;
        }
        if (isDialpadVisible()) {
            isPagerVisible = false;
        }
        if (InCallUIFeature.hasFeature("support_safetycare")) {
            if (PhoneModeUtils.isEmergencyMode()) {
                isPagerVisible = false;
            }
        }
        if (InCallUIFeature.hasFeature("emergency_find_lost_phone")) {
            if (InCallUtils.isFindService()) {
                isPagerVisible = false;
            }
        }

        if (InCallUISystemDB.isLostPhoneLock()) {
            isPagerVisible = false;
        }
        if (InCallUISystemDB.isConnectedMirrorLink()) {
            isPagerVisible = false;
        }
        if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            isPagerVisible = false;
        }
        if (InCallUIFeature.hasFeature("not_support_extra_view_page")) {
            isPagerVisible = false;
        }

        if (UiAdapter.getInstance().isShowMultiWindowMode()
                || InCallUtils.isMobileKeyboardCovered()) {
            if (InCallUIFeature.hasFeature("ims_rcs") && InCallUIFeature.hasFeature("ims_crane")
                    && !RcsShareUI.isBB) {
                float deviceDefaultHeight = UiAdapter.getInstance().getDeviceDefaultHeight();
                float applicationHeight = UiAdapter.getInstance().getApplicationHeight();
                float remainRatio = applicationHeight / deviceDefaultHeight;

                Log.d(this, "deviceDefaultHeight:" + deviceDefaultHeight
                                        + " applicationHeight:" + applicationHeight
                                        + " ratio:" + remainRatio);

                // Example: default height 2400 and application height 900 give 0.375, so the pager
                // is hidden. At 1200 the ratio is 0.5 and the pager is kept.
                if (remainRatio <= 0.4) {
                    Log.d(this, "updatePagerState isInMultiWindowMode()", true);
                    isPagerVisible = false;
                }
            }
        }

        if (PhoneModeUtils.isKioskMode()) {
            isPagerVisible = false;
        }
        if(InCallUtils.needToDisableForKnox(1)) {
            isPagerVisible = false;
        }

        if (mPagerIndicator != null) {
            int visibility = isPagerVisible ? View.VISIBLE : View.INVISIBLE;

            mPagerIndicator.setVisibility(visibility);

            // State 8 always hides the indicator, but scrolling still follows isPagerVisible.
            if (state == 8) {
                mPagerIndicator.setVisibility(View.INVISIBLE);
            }
        }

        if (mPager != null) {
            boolean isDisConnected = (state == 9)
                    || (state == 10);

            // When paging is not allowed, the pager snaps back to PAGE_INCALL without animation.
            // States 9 and 10, or isCrane, keep the current page.
            if (!isDisConnected && !isPagerVisible && !RcsShareUI.isCrane) {
                Log.d(this, "mPager updatePagerState() !isCallPlus mPager.setCurrentItem(PAGE_INCALL, false);");
                mPager.setCurrentItem(PAGE_INCALL, false);
            }
            mPager.setScrollable(isPagerVisible);

            int item = mPager.getCurrentItem();
            updatePagerIndicator(item);
            updatePagerDescription(item);
        }
        // Both pagers drive the same indicator views. When both exist, this one runs last and its
        // page wins.
        if (mPager_out != null) {
            boolean isDisConnected = (state == 9)
                    || (state == 10);

            if (!isDisConnected && !isPagerVisible && !RcsShareUI.isCrane) {
                Log.d(this, "mPager_out updatePagerState() !isCallPlus mPager_out.setCurrentItem(PAGE_INCALL, false);");
                mPager_out.setCurrentItem(PAGE_INCALL, false);
            }
            mPager_out.setScrollable(isPagerVisible);

            int item = mPager_out.getCurrentItem();
            updatePagerIndicator(item);
            updatePagerDescription(item);
        }
    }

    /**
     * Sets the indicator dots for the given page. It also calls the page-change hook for the
     * call-plus and extra pages.
     */
    private void updatePagerIndicator(int item) {
        boolean isoutgoing = false;

        InCallPresenter.InCallState callState = InCallPresenter.getInstance().getInCallState();
        if (callState == InCallPresenter.InCallState.PENDING_OUTGOING
                || callState == InCallPresenter.InCallState.OUTGOING) {
            isoutgoing = true;
        }
        Log.d(this, "updatePagerIndicator: isOutgoing " + isoutgoing, true);
        Log.d(this, "updatePagerIndicator: position " + item, true);

        // The call-plus page shows both dots with the left one on.
        if (item == PAGE_CALLPLUS) {
            Log.d(this, "updatePagerIndicator: PAGE_CALLPLUS " + PAGE_CALLPLUS, true);
            changePageCallPlusToInCall();
            if (mPagerIndicatorLeftWrapper != null) {
                mPagerIndicatorLeftWrapper.setVisibility(View.VISIBLE);
            }
            if (mPagerIndicatorLeft != null) {
                mPagerIndicatorLeft.setVisibility(View.VISIBLE);
            }
            if (mPagerIndicatorLeft != null) {
                mPagerIndicatorLeft.setBackgroundResource(R.drawable.sec_pager_indicator_on);
            }
            if (mPagerIndicatorRightWrapper != null) {
                mPagerIndicatorRightWrapper.setVisibility(View.VISIBLE);
            }
            if (mPagerIndicatorRight != null) {
                mPagerIndicatorRight.setVisibility(View.VISIBLE);
            }
            if (mPagerIndicatorRight != null) {
                mPagerIndicatorRight.setBackgroundResource(R.drawable.sec_pager_indicator_off);
            }
        } else if (item == PAGE_INCALL) {
            Log.d(this, "updatePagerIndicator: PAGE_INCALL " + PAGE_INCALL + "isOutgoing :" + isoutgoing, true);
            // With PAGE_INCALL at 0, all indicator dots and their wrappers are removed.
            if (PAGE_INCALL == 0) {
                if (mPagerIndicatorLeftWrapper != null) {
                    mPagerIndicatorLeftWrapper.setVisibility(View.GONE);
                }
                if (mPagerIndicatorLeft != null) {
                    mPagerIndicatorLeft.setVisibility(View.GONE);
                }
                if (mPagerIndicatorRightWrapper != null) {
                    mPagerIndicatorRightWrapper.setVisibility(View.GONE);
                }
                if (mPagerIndicatorRight != null) {
                    mPagerIndicatorRight.setVisibility(View.GONE);
                }
            } else {
                if (mPagerIndicatorLeftWrapper != null) {
                    mPagerIndicatorLeftWrapper.setVisibility(View.VISIBLE);
                }
                if (mPagerIndicatorLeft != null) {
                    mPagerIndicatorLeft.setVisibility(View.VISIBLE);
                }
                if (mPagerIndicatorLeft != null) {
                    mPagerIndicatorLeft.setBackgroundResource(R.drawable.sec_pager_indicator_off);
                }
                if (mPagerIndicatorRightWrapper != null) {
                    mPagerIndicatorRightWrapper.setVisibility(View.VISIBLE);
                }
                if (mPagerIndicatorRight != null) {
                    mPagerIndicatorRight.setVisibility(View.VISIBLE);
                }
                if (mPagerIndicatorRight != null) {
                    mPagerIndicatorRight.setBackgroundResource(R.drawable.sec_pager_indicator_on);
                }
            }

        } else if (item == PAGE_EXTRA) {
            // Only the left dot is switched off here. Visibility and the right dot keep what they
            // had.
            Log.d(this, "updatePagerIndicator: PAGE_EXTRA changePageExtraToInCall()", true);
            changePageExtraToInCall();
            if (mPagerIndicatorLeft != null) {
                mPagerIndicatorLeft.setBackgroundResource(R.drawable.sec_pager_indicator_off);
            }
        }
    }

    /**
     * Sets only alpha and never touches visibility or enabled state.
     */
    private void updateVideoBtnImage(int volte_setting_enabled) {
        // A setting of 0 gives full opacity. Any other value dims both buttons to 0.3. Both
        // buttons must be non-null; the only caller checks this.
        if (volte_setting_enabled == 0) {
            mCameraButton.setAlpha(1.0f);
            mOneWayCameraButton.setAlpha(1.0f);
        } else {
            mCameraButton.setAlpha(0.3f);
            mOneWayCameraButton.setAlpha(0.3f);
        }
    }

    /**
     * Updates the call chosen by InCallUtils.getCallToDisplay. Nothing changes when there is none.
     */
    private void updateVoiceCallButtons() {
        Log.d(this, "updateVoiceCallButtons() :", true);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        updateVoiceCallButtons(call);
    }

    private void updateVoiceCallButtons(Call call) {
        Log.d(this, "updateVoiceCallButtons(Call call):", true);
        // A null call leaves every button as it was.
        if (call == null) {
            return;
        }
        // Each step refreshes its own buttons. Pager state comes before the call-plus and enable
        // steps.
        updateAudioButtons(getPresenter().getSupportedAudio());
        updateExtraVolumeButton();
        updateDiapadButton();
        updatePagerState(call);
        updateCallPlusButton(call);
        enableVoiceCallButtons(call);
        updateVolteButton(call);
    }

    private void updateVolteButton(Call call) {
        if (call == null) {
            return;
        }
        final int state = call.getState();
        boolean isOnHold = false;
        boolean possibleToShowMenu = false;

        // State 8 counts as on hold and blocks the camera buttons.
        if (state == 8) {
            isOnHold = true;
        }
        boolean mIsConference = call.isConferenceCall();
        boolean swapProcessing = UiAdapter.getInstance().isSwapProcessing();
        int VOLTE_SETTING_ENABLED = ImsCommonUtils.isVoLTESettingsEnabled();

        // Every condition must hold to enable the camera buttons. The buttons stay visible either
        // way, and only their enabled state changes.
        if (!Call.State.isDialing(state)
                && !isOnHold
                && !mIsConference
                && !InCallUISystemDB.getSuppService()
                && !PhoneModeUtils.isEmergencyMode()
                && !PhoneModeUtils.isUltraPowerSavingMode()
                && (CallTypeUtils.isPSDomain() || (VOLTE_SETTING_ENABLED != 0))
                && !swapProcessing
                && InCallUISystemDB.getTtySetting() == 0) {
            possibleToShowMenu = true;
        }

        Log.v(this, "updateVolteButton()"
                + " IsDialing:" + Call.State.isDialing(state)
                + " isOnHold:" + isOnHold
                + " mIsConference:" + mIsConference
                + " InCallUISystemDB.getSuppService():" + InCallUISystemDB.getSuppService()
                + " IsEmergencyMode:" + PhoneModeUtils.isEmergencyMode()
                + " IsUltraPowerSavingMode:" + PhoneModeUtils.isUltraPowerSavingMode()
                + " IsPSDomain:" + CallTypeUtils.isPSDomain()
                + " VOLTE_SETTING_ENABLED:" + 0
                + " swapProcessing:" + swapProcessing
                + " IsTTyOff:" + (InCallUISystemDB.getTtySetting() == 0));

        if (mCameraButton != null && mOneWayCameraButton != null) {
            mCameraButton.setVisibility(View.VISIBLE);
            mOneWayCameraButton.setVisibility(View.VISIBLE);

            mCameraButton.setEnabled(possibleToShowMenu);
            mOneWayCameraButton.setEnabled(possibleToShowMenu);

            // Alpha is updated only when enabling.
            if (possibleToShowMenu) {
                updateVideoBtnImage(VOLTE_SETTING_ENABLED);
            }
        }
    }

    /**
     * Fades, and in the full layout moves, the buttons for the manage view. With showManager false
     * it restores them.
     */
    @Override
    public void animateForManager(boolean showManager, boolean direct) {
        // If any of these views is missing, neither the animation nor the background changes run.
        if (mSpeakerButton == null || mMuteButton == null || mDialpadButton == null
                || mInCallButtonsUpper == null || mEndCallButton == null) {
            return;
        }

        Log.d(this, "animateForManager...showManager:" + showManager + " direct:" + direct);

        // While a set is still running during a conference call, the request is dropped. Otherwise
        // a new set is built and started over the running one.
        if (mMoveButtonsAnimatorSetForManager != null
                && mMoveButtonsAnimatorSetForManager.isRunning()
                && CallList.getInstance().isConferenceCall()) {
            Log.d(this, "animateForManager...isRunning");
            return;
        }

        int mDuration = 0;
        // With direct the duration is 0, so the end values are applied at once.
        if (direct) {
            mDuration = 0;
        } else {
            mDuration = getResources().getInteger(
                    R.integer.move_buttons_for_manage_animation_duration);
        }
        mMoveButtonsAnimatorSetForManager = new AnimatorSet();
        // Multi-window or covered keyboard: buttons and end call only fade, and nothing is moved.
        if (UiAdapter.getInstance().isShowMultiWindowMode() || InCallUtils.isMobileKeyboardCovered()) {
            if (mInCallButtons != null && mEndCallButtonContainer != null) {
                ObjectAnimator upperAnim = ObjectAnimator.ofFloat(mInCallButtons, View.ALPHA,
                        showManager ? 0f : 1f);
                ObjectAnimator endcallAnim = ObjectAnimator.ofFloat(mEndCallButtonContainer,
                        View.ALPHA, showManager ? 0f : 1f);
                mMoveButtonsAnimatorSetForManager.play(upperAnim).with(endcallAnim);
            }
        } else {
            // Distance between the vertical centres of the end-call button and the lower button
            // row. Translating the row by it centres the row on the end-call button. Example: end
            // call top 1500, height 200 gives centre 1600; lower row top 1200, height 120 gives
            // centre 1260; dialpadY is 340. The height halves use integer division.
            float dialpadY = (float) (CallAnimationUtils.getAbsolutePositionTop(mEndCallButton)
                    + mEndCallButton.getHeight() / 2)
                    - (CallAnimationUtils.getAbsolutePositionTop(mInCallButtonsUnder)
                    + mInCallButtonsUnder.getHeight() / 2);

            ObjectAnimator dialpadAnim = ObjectAnimator.ofFloat(mInCallButtonsUnder,
                    View.TRANSLATION_Y, showManager ? dialpadY : 0f);
            ObjectAnimator dialpadAlphaAnim = ObjectAnimator.ofFloat(mDialpadButton, View.ALPHA,
                    showManager ? 0f : 1f);
            ObjectAnimator callAnim = ObjectAnimator.ofFloat(mInCallButtonsUpper, View.ALPHA,
                    showManager ? 0f : 1f);
            mMoveButtonsAnimatorSetForManager.play(dialpadAnim)
                    .with(dialpadAlphaAnim).with(callAnim);
        }
        mMoveButtonsAnimatorSetForManager.setInterpolator(new com.samsung.android.view.a.f());
        mMoveButtonsAnimatorSetForManager.setDuration(mDuration);
        mMoveButtonsAnimatorSetForManager.start();

        // Backgrounds jump to 0 or 255 at once and are not animated with the set.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            mDialpadButton.getBackground().setAlpha(showManager ? 0 : 255);
            if (mCameraButton != null) {
                mCameraButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
            if (mAddCallButton != null) {
                mAddCallButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
            if (mBluetoothButton != null) {
                mBluetoothButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
            // Speaker and mute backgrounds are only cleared in the fade-only layout.
            if (UiAdapter.getInstance().isShowMultiWindowMode()
                    || InCallUtils.isMobileKeyboardCovered()) {
                mSpeakerButton.getBackground().setAlpha(showManager ? 0 : 255);
                mMuteButton.getBackground().setAlpha(showManager ? 0 : 255);
            }

            boolean isShowSwitchIcon = false;
            if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
                isShowSwitchIcon = true;
            } else if (!InCallUIFeature.hasFeature("common_volte_in")
                    && ImsCommonUtils.isAvailablePSVT()) {
                isShowSwitchIcon = true;
            }

            // The switch button background follows only when the feature is on and the icon rule
            // above holds.
            if (InCallUIFeature.hasFeature("show_switch_icon_in_button")
                    && isShowSwitchIcon
                    && mSwitchCallButton != null) {
                mSwitchCallButton.getBackground().setAlpha(showManager ? 0 : 255);
            }
        }
    }

    /**
     * Toggles the extra volume first, then refreshes the button so it shows the new state.
     */
    public void extraVolumeClicked() {
        SoundEffect.toggleExtraVolume();
        updateExtraVolumeButton();
    }

    @Override
    public Button getAddCallButton() {
        return mAddCallButton;
    }

    /**
     * Returns -1 when the call is null or the cache holds no entry for its id.
     */
    public int getCallerLabel(Context context, Call call) {
        int callerLable = -1;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry e = ContactInfoCache.getInstance(context).getInfo(call.getId());
            if (e != null) {
                callerLable = e.labelType;
            }
        }
        return callerLable;
    }

    @Override
    public ToggleButton getBluetoothButton() {
        return mBluetoothButton;
    }

    /**
     * Returns 0 for a null call. Otherwise returns the connect moment on the elapsedRealtime
     * clock.
     */
    public long getCallStartTime(Context context, Call call) {
        if (call == null) {
            return 0L;
        }

        long startTime = 0L;
        long connectTime = call.getConnectTimeMillis();
        long currentTime = System.currentTimeMillis();
        long elapsedRealTime = SystemClock.elapsedRealtime();
        // Converts the wall-clock connect time into the SystemClock.elapsedRealtime() time base,
        // so later wall-clock changes do not shift it. Example: now 1,000,000 ms, connected at
        // 940,000 ms, so the call is 60,000 ms old; with elapsedRealtime 500,000 the result is
        // 440,000.
        startTime = elapsedRealTime - (currentTime - connectTime);
        return startTime;
    }

}
