/*
 * Builds and maintains the bottom button bar of a video call. The fragment's own view is an empty
 * container, and the real button layout is inflated into it. That layout is torn down and rebuilt
 * whenever the multi-window need or the video UX mode from VideoCallMetrics changes. Up to four
 * CheckableLabeledButton slots are bound to CallButtonControllers picked by
 * VideoCallButtonChooser, sized from the metrics, and shown or hidden by call state, dialpad and
 * modify-call buttons. onCreate must set the presenter delegate and chooser before onViewCreated
 * inflates. Listeners and presenter readiness are set in onFinishInflate and cleared in
 * removeButtonFragmentView.
 */
package com.android.incallui.button;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.controller.BluetoothButtonController;
import com.android.incallui.button.controller.CallButtonController;
import com.android.incallui.button.controller.CameraOnOffButtonController;
import com.android.incallui.button.controller.DialpadButtonController;
import com.android.incallui.button.controller.HideShowMeButtonController;
import com.android.incallui.button.controller.StopVideoRecordButtonController;
import com.android.incallui.button.controller.SwitchCameraButtonController;
import com.android.incallui.button.controller.VideoCallAddCallButtonController;
import com.android.incallui.button.controller.VideoCallCallTypeButtonController;
import com.android.incallui.button.controller.VideoCallMuteButtonController;
import com.android.incallui.button.controller.VideoCallSpeakerButtonController;
import com.android.incallui.button.widget.CheckableLabeledButton;
import com.android.incallui.fragment.view.VideoCallModifyButtonView;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoAnimator;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.samsung.android.tsp.SemTspStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides driving the button bar, the fragment acts as the end-call button's click listener and
 * receives metrics, video UI and video session callbacks through InCallNotifier.
 */
public class VideoCallButtonOFragment extends CallButtonFragment
        implements View.OnClickListener, InCallNotifier.VideoCallMetricsListener,
        InCallNotifier.VideoCallUiEventListener, InCallNotifier.VideoSessionEventListener {

    private static final String TAG = "VideoCallButtonOFragment";

    /**
     * Size of the buttons array; every loop over the slots runs to this count, so all four slot
     * views must exist once onFinishInflate has run.
     */
    private static final int BUTTON_COUNT = 4;

    /**
     * Parent passed to onCreateView; it is kept only as the layout-params parent for inflation,
     * because the inflated bar is attached to this fragment's FrameLayout, not to this group.
     */
    private ViewGroup mContainer;
    /**
     * Root of the inflated button layout; its background switches between transparent and the
     * dialpad colour in updateButtonLayout.
     */
    private View mRootView;
    protected View mInCallButtons;
    protected View mButtonWrapper;
    protected VideoCallModifyButtonView mVideoCallModifyButtonsLayout;
    protected LinearLayout mModifyCallButtonsContainer;

    /**
     * Rebuilt on every inflation by updateVideoCallButtonControllers; getCallButtonController
     * searches it in insertion order, so the first controller with a matching id wins.
     */
    private List<CallButtonController> buttonControllers = new ArrayList<>();
    /**
     * Filled by view id in onFinishInflate: index 0 is first_button through index 3 fourth_button.
     */
    private CheckableLabeledButton[] buttons = new CheckableLabeledButton[BUTTON_COUNT];

    /**
     * Cached value from the last inflation or check; needToReInflateLayout compares against it to
     * decide whether the layout must be rebuilt.
     */
    protected int mVideoUXMode = 0;
    /**
     * True only from the end of onFinishInflate until removeButtonFragmentView; while false,
     * updateButtonsAsVideoState does nothing.
     */
    protected boolean mIsReadyToShowView = false;
    protected boolean mIsFullScreenMode = false;
    /**
     * Last icon state applied to the end-call button; updateEndCallButton only changes the icon
     * when this flips.
     */
    protected boolean mIsVoWifiEndButton = false;
    protected boolean mHasNavigationBar = false;

    protected boolean mNeedMultiWindowLayout = false;

    /**
     * The presenter, assigned in onCreate; it answers dialpad visibility and is handed to every
     * controller.
     */
    protected CallButtonUiDelegate delegate;
    protected VideoCallButtonChooser chooser;

    /**
     * Linear search by button id. If no controller registered that id, Assert.fail runs and null
     * follows, so callers may only ask for ids that updateVideoCallButtonControllers added.
     */
    private CallButtonController getCallButtonController(final int buttonId) {
        for (CallButtonController controller : buttonControllers) {
            if (controller.getCallButtonId() == buttonId) {
                return controller;
            }
        }
        Assert.fail();
        return null;
    }

    /**
     * Re-reads both layout inputs, stores them, and reports whether either changed. Because the
     * cache is updated here, a second call with no change in between returns false. For example, a
     * UX mode going from 0 to 1 returns true once.
     */
    private boolean needToReInflateLayout() {
        final InCallActivity activity = (InCallActivity) getActivity();
        final VideoCallMetrics videoCallMetrics = activity.getVideoCallMetrics();
        final boolean oldNeedMultiWindowLayout = mNeedMultiWindowLayout;
        final int oldVideoUXMode = mVideoUXMode;

        mNeedMultiWindowLayout = needToMultiWindowLayout();
        mVideoUXMode = videoCallMetrics.getVideoUXMode();

        // Either change is enough, since both pick a different layout shape or size.
        final boolean needReInflateLayout = mNeedMultiWindowLayout != oldNeedMultiWindowLayout
                || mVideoUXMode != oldVideoUXMode;
        if (needReInflateLayout) {
            if (mVideoUXMode != oldVideoUXMode) {
                Log.d(TAG, "needToReInflateLayout VideoUXMode "
                        + oldVideoUXMode + " > " + mVideoUXMode);
            }
            if (mNeedMultiWindowLayout != oldNeedMultiWindowLayout) {
                Log.d(TAG, "needToReInflateLayout needMultiWindowLayout "
                        + oldNeedMultiWindowLayout + " > " + mNeedMultiWindowLayout);
            }
        }
        return needReInflateLayout;
    }

    /**
     * Multi-window layout is used when the metrics report a multi-window UX or when the mobile
     * keyboard cover is present; with no activity it answers false.
     */
    protected boolean needToMultiWindowLayout() {
        if (getActivity() == null) {
            Log.i(TAG, "needToMultiWindowLayout - Activity is null.", true);
            return false;
        }

        final InCallActivity activity = (InCallActivity) getActivity();
        final VideoCallMetrics videoCallMetrics = activity.getVideoCallMetrics();
        return (videoCallMetrics != null && videoCallMetrics.isMultiWindowUX())
                || InCallUtils.isMobileKeyboardCovered();
    }

    @Override
    public void onMultiWindowModeChanged(final boolean isMultiWindow) {
        // Let the base class handle the mode change before deciding whether the bar needs a
        // rebuild.
        super.onMultiWindowModeChanged(isMultiWindow);
        // Rebuilds only when needToReInflateLayout sees a real change, so repeated callbacks with
        // the same mode cost nothing.
        if (needToReInflateLayout()) {
            VideoCallLog.button("onMultiWindowModeChanged " + isMultiWindow);
            addButtonFragmentView();
        }
    }

    /**
     * Returns null when the fragment has no activity or onCreateView has not yet stored a
     * container; addButtonFragmentView then leaves the bar empty.
     */
    protected View inflateButtonFragmentView() {
        final Activity activity = getActivity();
        if (activity == null) {
            Log.i(this, "inflateButtonFragmentView : Activity is null.", true);
            return null;
        }
        if (mContainer == null) {
            Log.i(this, "inflateButtonFragmentView : View container is null.", true);
            return null;
        }
        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Refresh the cache here so later needToReInflateLayout checks compare against the state
        // this layout was built for.
        mNeedMultiWindowLayout = needToMultiWindowLayout();
        mVideoUXMode = ((InCallActivity) activity).getVideoCallMetrics().getVideoUXMode();
        // attachToRoot is false because addButtonFragmentView adds the view to the fragment's
        // FrameLayout itself.
        return layoutInflater.inflate(R.layout.video_call_button_fragment, mContainer, false);
    }

    @Override
    public void onDialpadVisibilityChange(final boolean isShown) {
        // Sizes and visibility go first, then the fourth slot is rebound with the chooser's
        // current choice, then key focus is pointed at the dialpad or menu.
        updateButtonLayout(isShown);
        updateFourthButton();
        updateEndCallFocus();
    }

    @Override
    public void onAudioChanged(final int audioState) {
        updateAudioButtons();
    }

    @Override
    public void onMuteChanged(final boolean muted) {
        updateMuteButton();
    }

    @Override
    public void onSupportedAudioChanged(final int audioRoute) {
        updateSpeakerButton();
    }

    /**
     * Returns only an empty container; the real buttons are added in onViewCreated once getView()
     * can return this container.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
            final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        mContainer = viewGroup;
        return layoutInflater.inflate(R.layout.sec_container_fragment, mContainer, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the bar is inflated.
        mHasNavigationBar = ScreenControlUtils.hasNavigationBar(getContext());
        // Inflates and binds the buttons now that the container view exists.
        addButtonFragmentView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters listeners and tells the presenter the UI is gone after the base class has
        // released the view.
        removeButtonFragmentView();
    }

    @Override
    public void updateFullscreenMode(final boolean isFullScreen) {
        // The log and the animate decision both compare against the old mode, so the field is
        // updated only at the end.
        Log.d(TAG, "updateFullscreenMode " + mIsFullScreenMode + " > " + isFullScreen);

        final Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "updateFullscreenMode - Activity is null.", true);
            return;
        }
        final InCallActivity incallActivity = ((InCallActivity) activity);
        final VideoCallMetrics videoCallMetrics = incallActivity.getVideoCallMetrics();
        final int buttonAreaHeight = videoCallMetrics.button.height_with_offset;
        // Animates only on a real transition; the first call from onFinishInflate animates if the
        // presenter is already fullscreen, since the field starts false.
        final boolean animate = mIsFullScreenMode != isFullScreen;
        // Moves the whole button container by the metrics' height_with_offset so it slides fully
        // in or out.
        VideoAnimator.setButtonFullScreen(mInCallButtonContainer, buttonAreaHeight, isFullScreen,
                animate);

        // The navigation bar follows fullscreen unless the multi-window layout is in use.
        updateNavigationBar(isFullScreen);

        mIsFullScreenMode = isFullScreen;
    }

    // --------------------------------------------------------------------------------------------
    // UI update

    protected void addButtonFragmentView() {
        // Rebuild sequence: clear the old bar, inflate, attach, bind, set the touch dead zone,
        // then tell the presenter the UI is ready. With no top view nothing happens.
        final FrameLayout frameLayout = (FrameLayout) getView();
        if (frameLayout == null) {
            Log.i(TAG, "addButtonFragmentView : Top view is null.", true);
            return;
        }

        // Clearing first unregisters listeners and marks the presenter unready, so a rebuild never
        // registers twice. If inflation then fails, the bar stays empty and unready.
        removeButtonFragmentView();
        final View view = inflateButtonFragmentView();
        if (view == null) {
            Log.d(TAG, "addButtonFragmentView : ButtonFragment view is null.");
            return;
        }
        Log.d(TAG, "addButtonFragmentView");
        frameLayout.addView(view);
        // Bind buttons and controllers before onUiReady so the presenter finds them in place.
        onFinishInflate(view);
        setDeadZone();

        getPresenter().onUiReady(this);
    }

    /**
     * Undoes addButtonFragmentView. Each view step checks for null, so it also runs when nothing
     * was inflated, as on the first call from addButtonFragmentView.
     */
    protected void removeButtonFragmentView() {
        final Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call != null) {
            // Clears the capturing flag on the current video call's button context while the bar
            // is being removed.
            call.getVideoDetails().getVideoButtonContext().setCapturing(false);
        }
        InCallNotifier.getInstance().removeVideoCallMetricsListener(this);
        InCallNotifier.getInstance().removeVideoCallUiEventListener(this);

        if (mEndCallButton != null) {
            // Drop the click listener so the old button no longer calls back into this fragment.
            mEndCallButton.setOnClickListener(null);
        }
        removeModifyCallButtonView();

        // Blocks modify-button updates until the next onFinishInflate finishes.
        mIsReadyToShowView = false;
        // The new layout starts with its default end-call icon, so the VoWifi state is compared
        // from false again.
        mIsVoWifiEndButton = false;

        final FrameLayout frameLayout = (FrameLayout) getView();
        if (frameLayout == null) {
            Log.i(TAG, "removeButtonFragmentView : Top view is null.", true);
        } else {
            Log.d(TAG, "removeButtonFragmentView");
            frameLayout.removeAllViews();
        }

        getPresenter().onUiUnready(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes depend on the metrics, which may differ in the new configuration, so they are
        // reapplied with the current dialpad state.
        updateButtonLayout(delegate.isDialpadVisible());
    }

    /**
     * True only when the modify-call container exists and is VISIBLE; INVISIBLE or GONE count as
     * not shown.
     */
    protected boolean isVisibleModifyView() {
        return mModifyCallButtonsContainer != null
                && mModifyCallButtonsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies navigation bar colour, root background, container height, wrapper size,
     * modify-layout size and ripples from VideoCallMetrics. When the metrics are null, only
     * navigation bar and area visibility are updated.
     */
    private void updateButtonLayout(final boolean isDialpadVisible) {
        final Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "updateButtonLayout : Activity is null.", true);
            return;
        }

        final Resources resources = getResources();
        activity.getWindow().setNavigationBarColor(
                resources.getColor(android.R.color.transparent, null));
        final Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call != null) {
            ((InCallActivity) activity).updateNavigationBarIconColor(call.getState());
        }

        final InCallActivity incallActivity = ((InCallActivity) activity);
        final VideoCallMetrics videoCallMetrics = incallActivity.getVideoCallMetrics();
        if (videoCallMetrics != null) {
            final boolean landscapeUX = videoCallMetrics.button.need_to_landscape_value;

            if (mRootView != null) {
                int backgroundColorId = android.R.color.transparent;
                // The root gets the solid dialpad colour only with the dialpad shown in phone UX
                // with the landscape value set; otherwise it stays transparent.
                if (isDialpadVisible && videoCallMetrics.isPhoneUX() && landscapeUX) {
                    backgroundColorId = R.color.sec_video_call_dialpad_bg_color;
                }
                mRootView.setBackgroundColor(resources.getColor(backgroundColorId, null));
            }
            if (mInCallButtonContainer != null) {
                final RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) mInCallButtonContainer.getLayoutParams();
                // The resource integer is a per-mille factor: with max_height 400 and a value of
                // 350, height is 400 * 350 / 1000 = 140.
                int height = videoCallMetrics.button.max_height
                        * resources.getInteger(R.integer.video_button_gradation_background) / 1000;
                // With the dialpad shown, except in phone UX with landscape, the container takes a
                // fixed height and a solid dialpad colour instead of the gradient.
                if (isDialpadVisible && (!videoCallMetrics.isPhoneUX() || !landscapeUX)) {
                    height = videoCallMetrics.button.height_with_offset;
                    mInCallButtonContainer.setBackgroundColor(
                            resources.getColor(R.color.sec_video_call_dialpad_bg_color, null));
                } else {
                    if (landscapeUX) {
                        height = videoCallMetrics.button.max_height
                                * resources.getInteger(
                                        R.integer.video_button_gradation_background_land) / 1000;
                    }
                    // Never shorter than the buttons plus offset: if the factor gives 140 but
                    // height_with_offset is 180, 180 is used.
                    if (height < videoCallMetrics.button.height_with_offset) {
                        height = videoCallMetrics.button.height_with_offset;
                    }
                    mInCallButtonContainer.setBackground(
                            resources.getDrawable(R.drawable.gradation_video_button_background, null));
                }
                lp.height = height;
                mInCallButtonContainer.setLayoutParams(lp);
            }

            if (mButtonWrapper != null) {
                final LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) mButtonWrapper.getLayoutParams();
                // The wrapper gets the exact button width, and its height adds the bottom offset
                // so the buttons sit above it.
                lp.width = videoCallMetrics.button.width;
                lp.height = videoCallMetrics.button.height + videoCallMetrics.button.bottom_offset;
                mButtonWrapper.setLayoutParams(lp);
            }

            updateModifyButtonLayout(activity, videoCallMetrics);

            // Re-applies ripple backgrounds, which depend on the button height just set.
            updateVideoCallButtonsBackground(activity);
        }
        updateNavigationBar(mIsFullScreenMode);
        // Runs even without metrics, so call state and dialpad still decide whether the bar is
        // shown.
        updateButtonAreaVisibility(isDialpadVisible);
    }

    /**
     * Sizes the modify-call container like the button container, but chooses the landscape factor
     * from isLandscapeUX outside multi-window, and always uses the gradient background.
     */
    protected void updateModifyButtonLayout(final Activity activity,
            final VideoCallMetrics videoCallMetrics) {
        if (videoCallMetrics == null) {
            return;
        }

        if (mModifyCallButtonsContainer != null) {
            final RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) mModifyCallButtonsContainer.getLayoutParams();
            int height = videoCallMetrics.button.max_height
                    * activity.getResources().getInteger(
                            R.integer.video_button_gradation_background) / 1000;
            if (!needToMultiWindowLayout() && videoCallMetrics.isLandscapeUX()) {
                height = videoCallMetrics.button.max_height
                        * activity.getResources().getInteger(
                                R.integer.video_button_gradation_background_land) / 1000;
            }
            // Same lower bound as the button container, so the modify buttons never get less than
            // height_with_offset.
            if (height < videoCallMetrics.button.height_with_offset) {
                height = videoCallMetrics.button.height_with_offset;
            }
            mModifyCallButtonsContainer.setBackground(activity.getResources()
                    .getDrawable(R.drawable.gradation_button_background, null));
            lp.height = height;
            mModifyCallButtonsContainer.setLayoutParams(lp);
        }

        if (mVideoCallModifyButtonsLayout != null) {
            // Lets the modify view re-lay out its own buttons after the container height changes.
            mVideoCallModifyButtonsLayout.updateModifyButtonLayout();
        }
    }

    /**
     * The ripple size needs the button's laid-out size, so the drawable is loaded now and applied
     * after the next global layout pass.
     */
    private void setRippleSizeWithDrawable(final CheckableLabeledButton view,
            final Activity activity, final int buttonBackgroundResourceId, final int rippleSize) {
        final Drawable drawable = activity.getDrawable(buttonBackgroundResourceId);
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ViewTreeObserver currentObserver = view.getViewTreeObserver();
                // A ViewTreeObserver that is no longer alive throws IllegalStateException on
                // removal, so a stale observer is skipped.
                if (!currentObserver.isAlive()) {
                    return;
                }

                // Removes itself first so the ripple is applied once per call, not on every later
                // layout.
                currentObserver.removeOnGlobalLayoutListener(this);
                GraphicResourceUtils.setRippleSizeWithDrawable(view, rippleSize,
                        drawable);
            }
        });
    }

    /**
     * Hides the button container for a dead conference call, an idle, waiting, incoming,
     * disconnecting or disconnected call, a visible modify-call view, or a multi-window layout
     * with the dialpad open. Otherwise it is shown.
     */
    protected void updateButtonAreaVisibility(final boolean isDialpadVisible) {
        final Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "updateButtonAreaVisibility - Activity is null.", true);
            return;
        }
        final Call call = CallList.getInstance().getFirstCallToDisplay(null);

        boolean isNotAliveCall = false;
        // A non-alive call only hides the bar when it is a conferenced call.
        if (!CallList.getInstance().isAlive(call) && call.getCallDetails().isConferencedCall()) {
            isNotAliveCall = true;
            Log.i(TAG, "updateButtonAreaVisibility - Conferenced Call is not alive." + call.getId(),
                    true);
        }
        final int state = call.getState();
        // Starts from the modify-view state; the later assignment ORs every reason together.
        boolean isGone = isVisibleModifyView();
        if (state == Call.State.IDLE
                || state == Call.State.CALL_WAITING
                || state == Call.State.INCOMING
                || state == Call.State.DISCONNECTING
                || state == Call.State.DISCONNECTED) {
            Log.i(TAG, "updateButtonAreaVisibility - CallState "
                    + Call.State.toString(state), true);
            isGone = true;
        }
        if (isVisibleModifyView()) {
            Log.i(TAG, "updateButtonAreaVisibility - ModifyCallButtonView is visible", true);
        }

        isGone = isVisibleModifyView()
                || (mNeedMultiWindowLayout && isDialpadVisible) || isNotAliveCall || isGone;

        if (mInCallButtonContainer != null) {
            final int visibility = isGone ? View.GONE : View.VISIBLE;
            // Only a real change is logged and applied.
            if (mInCallButtonContainer.getVisibility() != visibility) {
                Log.i(TAG, "updateButtonAreaVisibility - isGone = " + isGone, true);
                mInCallButtonContainer.setVisibility(visibility);
                // Ripple backgrounds are re-applied only on the change from hidden to visible.
                if (!isGone) {
                    updateVideoCallButtonsBackground(activity);
                }
            }
        }
    }

    private void updateEndCallFocus() {
        if (mEndCallButton != null) {
            // Focus moving up from end-call goes to the dialpad's zero key while the dialpad is
            // shown, otherwise to the on-screen menu icon.
            if (delegate.isDialpadVisible()) {
                mEndCallButton.setNextFocusUpId(R.id.zero);
            } else {
                mEndCallButton.setNextFocusUpId(R.id.onScreenMenuIcon);
            }
        }
    }

    /**
     * Sets ripple and background on all four slots; requires onFinishInflate to have filled the
     * buttons array.
     */
    private void updateVideoCallButtonsBackground(final Activity activity) {
        final InCallActivity incallActivity = ((InCallActivity) activity);
        final VideoCallMetrics videoCallMetrics = incallActivity.getVideoCallMetrics();

        final Resources resources = getResources();
        int rippleEffectSize = resources.getDimensionPixelSize(
                R.dimen.sec_video_call_button_ripple_effect_size);
        // The ripple is capped at the button height: a 60 px dimension with 48 px buttons yields
        // 48.
        if (rippleEffectSize > videoCallMetrics.button.height) {
            rippleEffectSize = videoCallMetrics.button.height;
        }
        int buttonBackgroundResourceId = R.drawable.sec_video_incall_button_background;
        // The system show-button-background setting swaps in a different background drawable.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            buttonBackgroundResourceId = R.drawable.tw_text_action_video_btn_material_light;
        }
        for (int i = 0; i < BUTTON_COUNT; i++) {
            // Clear the ripple now; the deferred listener applies the real size after layout.
            buttons[i].setRippleSize(0);
            setRippleSizeWithDrawable(buttons[i], activity,
                    buttonBackgroundResourceId, rippleEffectSize);
        }
    }

    /**
     * Binds each slot to the controller for the chooser's id at that index. Slots past the end of
     * the placement list are hidden; a placement of three ids leaves the fourth slot GONE.
     */
    private void updateButtonStates() {
        final List<Integer> placement = chooser.getButtonPlacement();
        for (int i = 0; i < BUTTON_COUNT; i++) {
            if (i >= placement.size()) {
                buttons[i].setVisibility(View.GONE);
            } else {
                final CallButtonController controller = getCallButtonController(placement.get(i));
                // State is refreshed before the controller is bound to the slot.
                controller.updateState();
                controller.setButton(buttons[i]);
            }
        }
    }

    /**
     * Refreshes only the controller's state without binding it to a slot, so it relies on the
     * binding made earlier.
     */
    protected void updateButton(final int buttonId) {
        final CallButtonController controller = getCallButtonController(buttonId);
        controller.updateState();
    }

    // --------------------------------------------------------------------------------------------
    // Button

    @Override
    public void updateModifyRequestButtons(final Call call) {
        // Always requests modify-button type 1, regardless of the call passed in.
        Log.d(TAG, "updateModifyRequestButtons");
        if (mVideoCallModifyButtonsLayout != null) {
            mVideoCallModifyButtonsLayout.setModifyButtons(1);
        }
    }

    @Override
    public void updateCallButtons(final Call call) {
        // In USA UX, safety assistance mode stops the update entirely, before the end-call button
        // is touched.
        if (VideoCallFeature.isUsaUX()) {
            if (PhoneModeUtils.isSafetyAssistanceMode()) {
                Log.i(TAG, "updateCallButtons - Safety assistance mode", true);
                return;
            }
            updateEndCallButton();
        }

        // Area visibility is re-evaluated only for active or held calls; other states leave it as
        // it is.
        if (call != null
                && (call.getState() == Call.State.ACTIVE
                        || call.getState() == Call.State.ONHOLD)) {
            updateButtonAreaVisibility(delegate.isDialpadVisible());
        }

        // The third slot is not refreshed here; only updateButtonStates binds it.
        updateFirstButton();
        updateSecondButton();
        updateFourthButton();

        updateButtonsAsVideoState(call);
    }

    /**
     * Bluetooth gets a button only on devices with the no_receiver_in_call feature.
     */
    protected boolean isShowBluetoothButton() {
        return InCallUIFeature.hasFeature("no_receiver_in_call");
    }

    /**
     * Builds the controller list from feature flags, then binds all slots. One of call type,
     * camera on/off or hide/show-me is first. Add call takes priority over Bluetooth, and neither
     * may be present.
     */
    protected void updateVideoCallButtonControllers() {
        buttonControllers.clear();
        if (VideoCallFeature.UI.CALL_TYPE_IN_BUTTON) {
            buttonControllers.add(new VideoCallCallTypeButtonController(delegate));
        } else if (VideoCallFeature.UI.CAMERA_ON_OFF_IN_BUTTON) {
            buttonControllers.add(new CameraOnOffButtonController(delegate));
        } else {
            buttonControllers.add(new HideShowMeButtonController(delegate));
        }
        buttonControllers.add(new SwitchCameraButtonController(delegate));
        buttonControllers.add(new StopVideoRecordButtonController(delegate));
        buttonControllers.add(new VideoCallMuteButtonController(delegate));
        if (VideoCallFeature.UI.ADD_CALL_IN_BUTTON) {
            buttonControllers.add(new VideoCallAddCallButtonController(delegate));
        } else if (isShowBluetoothButton()) {
            buttonControllers.add(new BluetoothButtonController(delegate));
        }
        buttonControllers.add(new VideoCallSpeakerButtonController(delegate));
        buttonControllers.add(new DialpadButtonController(delegate));
        updateButtonStates();
    }

    /**
     * Rebinds slot 0 to the controller for the chooser's current first id.
     */
    protected void updateFirstButton() {
        final CallButtonController controller = getCallButtonController(chooser.getFirstButton());
        controller.updateState();
        controller.setButton(buttons[0]);
    }

    /**
     * Rebinds slot 1 to the controller for the chooser's current second id.
     */
    protected void updateSecondButton() {
        final CallButtonController controller = getCallButtonController(chooser.getSecondButton());
        controller.updateState();
        controller.setButton(buttons[1]);
    }

    /**
     * Rebinds slot 3; the chooser's fourth choice is re-read each time, for example after the
     * dialpad toggles.
     */
    protected void updateFourthButton() {
        final CallButtonController controller = getCallButtonController(chooser.getFourthButton());
        controller.updateState();
        controller.setButton(buttons[3]);
    }

    /**
     * With SHOW_VOWIFI_ENDCALL_BUTTON, the icon is switched only when the call's Wi-Fi state
     * differs from the last one. An unchanged state returns before the colour update.
     */
    protected void updateEndCallButton() {
        if (VideoCallFeature.UI.SHOW_VOWIFI_ENDCALL_BUTTON) {
            boolean showVoWifiButton = false;
            final Call call = VideoCallUtils.getCallToDisplay(
                    CallList.getInstance(), null, true);
            if (call != null) {
                // An EPDG call counts as a Wi-Fi call; no call to display counts as not Wi-Fi.
                showVoWifiButton = CallTypeUtils.isEpdgCall(call);
            }
            final boolean isVoWifi = showVoWifiButton;
            Log.v(TAG, "updateEndCallButton - " + isVoWifi);
            if (mIsVoWifiEndButton == isVoWifi) {
                return;
            }
            mIsVoWifiEndButton = isVoWifi;
            setEndCallButtonIcon(mIsVoWifiEndButton);
        }
        updateEndCallButtonColor();
    }

    protected void updateEndCallButtonColor() {
        // getResources throws IllegalStateException on a detached fragment, so this returns first.
        if (!isAdded()) {
            Log.i(TAG, "updateEndCallButtonColor - Fragment is not attached to Activity.", true);
            return;
        }
        final Resources resources = getResources();
        if (mEndCallButton != null) {
            mEndCallButton.setBackgroundResource(R.drawable.sec_endcall_button_background);
            mEndCallButton.setImageTintList(
                    resources.getColorStateList(R.color.sec_end_call_icon_tint, null));
        }
    }

    protected void notifyModifyCallButtonVisibilityEvent(final boolean isVisibleModifyView) {
        // The event goes through InCallNotifier, and onVideoCallUiEvent, registered in
        // onFinishInflate, shows or hides the containers.
        InCallNotifier.getInstance().notifyVideoCallUiEvent(isVisibleModifyView
                ? VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_VISIBLE
                : VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE);
    }

    /**
     * Maps the call's video state to a modify-button type, with 0 meaning no change. Non-USA:
     * received request gives 4, own request with MODIFY_REQUEST_CANCEL gives 3, anything else
     * hides the buttons. USA: see the branches below.
     */
    public void updateButtonsAsVideoState(final Call call) {
        if (call == null) {
            Log.i(TAG, "updateButtonsAsVideoState - Call is null", true);
            return;
        }

        final int videoState = call.getSecVideoState();
        // Before onFinishInflate completes there is no modify view to update.
        if (!mIsReadyToShowView) {
            Log.d(TAG, "updateButtonsAsVideoState return "
                    + SecVideoState.toString(videoState));
            return;
        }

        int buttonType = 0;
        if (VideoCallFeature.isUsaUX()) {
            Log.d(TAG, "updateButtonsAsVideoState: " + SecVideoState.toString(videoState)
                    + " modifyCallButtons " + needToUpdateModifyCallButtons());
            // An own request gives type 2 only when toDummy holds; otherwise nothing changes and
            // no hide event is sent.
            if (SecVideoState.isModifyRequest(videoState)) {
                if (SecVideoState.toDummy(videoState)) {
                    buttonType = 2;
                }
            } else if (SecVideoState.isModifyReceive(videoState)) {
                // A received request from voice gives 4 for two-way and 5 otherwise; any other
                // received request gives 6.
                if (SecVideoState.fromVoice(videoState)) {
                    if (SecVideoState.toTwoWay(videoState)) {
                        buttonType = 4;
                    } else {
                        buttonType = 5;
                    }
                } else {
                    buttonType = 6;
                }
            } else if (SecVideoState.isInVideo(videoState)) {
                // In video, type 1 is used when needToUpdateModifyCallButtons allows it; otherwise
                // the modify buttons are hidden.
                if (needToUpdateModifyCallButtons()) {
                    buttonType = 1;
                } else {
                    notifyModifyCallButtonVisibilityEvent(false);
                }
            }
        } else {
            Log.d(TAG, "updateButtonsAsVideoState: " + SecVideoState.toString(videoState));
            if (SecVideoState.isModifyReceive(videoState)) {
                buttonType = 4;
            } else if (SecVideoState.isModifyRequest(videoState)
                    && VideoCallFeature.UI.MODIFY_REQUEST_CANCEL) {
                buttonType = 3;
            } else {
                notifyModifyCallButtonVisibilityEvent(false);
            }
        }

        // Type 0 leaves the modify view as it was.
        if (buttonType != 0) {
            setModifyButtons(buttonType);
        }
    }

    protected void setModifyButtons(final int buttonType) {
        // With no modify view, as for CS video calls, the request is dropped.
        if (mVideoCallModifyButtonsLayout != null) {
            mVideoCallModifyButtonsLayout.setModifyButtons(buttonType);
        }
    }

    /**
     * True only in the NA GSM concept when the banner type is 204. It is forced false when the
     * video call is on hold or the other party holds it.
     */
    protected boolean needToUpdateModifyCallButtons() {
        boolean needModifyButton = false;
        if (VideoCallFeature.CONCEPT_NA_GSM()) {
            final int videoBannerType = VideoBanner.getVideoBannerType();
            if (videoBannerType == 204) {
                needModifyButton = true;
            }
        }

        final Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call != null && (call.getState() == Call.State.ONHOLD
                || call.isTheOtherPartyOnHold())) {
            needModifyButton = false;
        }

        return needModifyButton;
    }

    @Override
    public void updateVideoRecordButton() {
        // Only the second slot is rebound.
        Log.d(TAG, "updateRecordButton");
        updateSecondButton();
    }

    protected void updateMuteButton() {
        // Refreshes the controller registered under this id; an id with no controller trips the
        // assertion in getCallButtonController.
        updateButton(32772);
    }

    protected void updateAudioButtons() {
        updateBluetoothButton();
    }

    /**
     * The guard repeats the condition under which BluetoothButtonController was added, so the
     * lookup cannot fail.
     */
    public void updateBluetoothButton() {
        if (!VideoCallFeature.UI.ADD_CALL_IN_BUTTON && isShowBluetoothButton()) {
            // Same as the mute update, for the controller registered under id 4.
            updateButton(4);
        }
    }

    protected void updateSpeakerButton() {
        // Same as the mute update, for the controller registered under id 32773.
        updateButton(32773);
    }

    public void updateNavigationBar(final boolean isFullScreen) {
        Log.d(TAG, "updateNavigationBar mw " + mNeedMultiWindowLayout + " isFullScreen "
                + isFullScreen);

        final Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "updateNavigationBar - Activity is null.", true);
            return;
        }
        // In the multi-window layout the navigation bar always stays visible; otherwise it is
        // hidden exactly while fullscreen.
        if (mNeedMultiWindowLayout) {
            ScreenControlUtils.showNavigationBar(activity, true);
        } else {
            ScreenControlUtils.showNavigationBar(activity, !isFullScreen);
        }
    }

    /**
     * Default end-call icon unless Wi-Fi; for Wi-Fi the CONCEPT_USA_ATT flag picks a different
     * icon from the general VoWifi one.
     */
    public void setEndCallButtonIcon(final boolean isVoWifi) {
        if (mEndCallButton != null) {
            int iconResourceId = R.drawable.sec_videocall_button_endcall_icon;
            if (isVoWifi) {
                iconResourceId = R.drawable.vowifi_end_call_icon;
                if (VideoCallFeature.CONCEPT_USA_ATT()) {
                    iconResourceId = R.drawable.att_end_btn_wifi;
                }
            }
            mEndCallButton.setImageResource(iconResourceId);
        }
    }

    @Override
    public void onVideoCallUiEvent(final int event) {
        // Modify-call visible hides the regular bar outright; gone recomputes the bar's visibility
        // instead of forcing it on, so call state and dialpad still apply. Other events are
        // ignored.
        switch (event) {
            case VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_VISIBLE:
                showModifyCallButtonsContainer(true);
                setCallButtonContainerVisibility(false);
                break;
            case VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE:
                showModifyCallButtonsContainer(false);
                updateButtonAreaVisibility(delegate.isDialpadVisible());
                break;
        }
    }

    @Override
    public void onClick(final View view) {
        // Any click first leaves fullscreen mode, so the hidden UI returns before the click is
        // handled.
        VideoCallManager.getInstance().resetFullScreenMode();

        final int id = view.getId();
        Log.d(TAG, "onClick(View " + view + ", id " + id + ")...");

        final Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        // With no video call, state 0 is logged.
        final int callState = call != null ? call.getState() : 0;

        switch (id) {
            case R.id.endCallButton:
                VideoCallLog.button("EndCall Clicked");
                VideoCallAppLogging.end_call(callState);

                // The bar is hidden locally before the presenter ends the call.
                onEndCallButtonClicked();

                getPresenter().endCallClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the button container when ending what is the only call and it is a live video call;
     * with more calls the bar stays.
     */
    protected void onEndCallButtonClicked() {
        final Call call = getPresenter().getCall();
        if (call == null) {
            Log.i(TAG, "onEndCallButtonClicked - Call of presenter is null.", true);
            return;
        }

        // A count of 1 or less means this is the last call.
        if (CallList.getInstance().getCallCounts() <= 1
                && mInCallButtonContainer != null
                && VideoCallUtils.isAliveVideoCall(call)) {
            VideoCallLog.button("EndCall Clicked on last call");
            setCallButtonContainerVisibility(false);
        }
    }

    @Override
    public void setEnabled(final boolean isEnabled) {
        // Only the end-call button's enabled flag changes; the other slots are just rebound. Slot
        // 2 is left alone, and the mute button is refreshed through its own id.
        if (mEndCallButton != null) {
            mEndCallButton.setEnabled(isEnabled);
        }
        updateFirstButton();
        updateSecondButton();
        updateMuteButton();
        updateFourthButton();
    }

    @Override
    public void onResume() {
        // The mute state is refreshed before the base resume runs.
        delegate.refreshMuteState();
        super.onResume();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here because onViewCreated, which runs later, inflates and binds buttons using both.
        delegate = getPresenter();
        chooser = new VideoCallButtonChooser(getActivity());
    }

    /**
     * Binding order matters. Containers are found before updateFullscreenMode animates
     * mInCallButtonContainer, and slots are filled before controllers bind to them. The end-call
     * view comes before its icon update, the modify layout before updateButtonLayout sizes it, and
     * the ready flag comes last.
     */
    protected void onFinishInflate(final View rootView) {
        mRootView = rootView;

        mInCallButtonContainer = rootView.findViewById(R.id.inCallButtonContainer);
        mInCallButtons = rootView.findViewById(R.id.inCallButtons);
        mButtonWrapper = rootView.findViewById(R.id.buttonWrapper);

        // Applies the presenter's current fullscreen state to the fresh layout.
        updateFullscreenMode(InCallPresenter.getInstance().isFullscreen());

        buttons[0] = (CheckableLabeledButton) rootView.findViewById(R.id.first_button);
        buttons[1] = (CheckableLabeledButton) rootView.findViewById(R.id.second_button);
        buttons[2] = (CheckableLabeledButton) rootView.findViewById(R.id.third_button);
        buttons[3] = (CheckableLabeledButton) rootView.findViewById(R.id.fourth_button);

        // Rebuilds controllers and binds every slot now that all four views exist.
        updateVideoCallButtonControllers();

        mEndCallButton = (ImageButton) rootView.findViewById(R.id.endCallButton);
        if (mEndCallButton != null) {
            mEndCallButton.setOnClickListener(this);
        }
        // Sets icon and colour for the newly inflated end-call button.
        updateEndCallButton();

        addModifyCallButtonLayout(rootView);

        updateButtonLayout(delegate.isDialpadVisible());
        updateAudioButtons();

        // Registered here and removed in removeButtonFragmentView, so each inflation pairs one add
        // with one remove.
        InCallNotifier.getInstance().addVideoCallMetricsListener(this);
        InCallNotifier.getInstance().addVideoCallUiEventListener(this);

        mIsReadyToShowView = true;
    }

    // --------------------------------------------------------------------------------------------
    // VideoSessionEventListener

    @Override
    public void onVideoSessionEvent(final int event, final Call call) {
        // Events without a call are ignored.
        if (call == null) {
            return;
        }

        switch (event) {
            // These two session event codes show the recording result and refresh the second slot.
            case 2003:
            case 2004:
                VideoCallUtils.showRecordResult();
                updateVideoRecordButton();
                break;
        }
    }

    // --------------------------------------------------------------------------------------------
    // VideoCallMetricsListener

    @Override
    public void onVideoCallMetricsChanged(final VideoCallMetrics videoCallMetrics) {
        // A changed UX mode or multi-window need rebuilds the whole bar; any other metrics change
        // only reapplies sizes.
        if (needToReInflateLayout()) {
            addButtonFragmentView();
        } else {
            updateButtonLayout(delegate.isDialpadVisible());
        }
    }

    // --------------------------------------------------------------------------------------------
    // ModifyCallButtons

    private void showModifyCallButtonsContainer(final boolean visible) {
        // With no container, as for CS video calls, only a log line is written.
        if (mModifyCallButtonsContainer != null) {
            mModifyCallButtonsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            Log.i(TAG, "showModifyCallButtonsContainer : Container is null", true);
        }
    }

    protected void addModifyCallButtonLayout(final View rootView) {
        // The modify-call layout is built only for calls that are not CS video calls. Otherwise
        // mVideoCallModifyButtonsLayout stays null after removeModifyCallButtonView, and its users
        // check for null.
        if (!CallTypeUtils.isCSVideoCall()) {
            mModifyCallButtonsContainer =
                    (LinearLayout) rootView.findViewById(R.id.modifyCallButtonsContainer);
            mVideoCallModifyButtonsLayout = new VideoCallModifyButtonView(getActivity(),
                    mModifyCallButtonsContainer);
        }
    }

    protected void removeModifyCallButtonView() {
        if (mVideoCallModifyButtonsLayout != null) {
            // Destroyed before the reference is dropped; the null lets later updates skip it.
            mVideoCallModifyButtonsLayout.destroy();
            mVideoCallModifyButtonsLayout = null;
        }
    }

    @Override
    public void setCallButtonContainerVisibility(final boolean visible) {
        // Showing recomputes visibility so call state, dialpad and modify view can still keep it
        // hidden; hiding is applied directly.
        if (visible) {
            updateButtonAreaVisibility(delegate.isDialpadVisible());
        } else if (mInCallButtonContainer != null) {
            Log.i(TAG, "setCallButtonContainerVisibility - Container is gone", true);
            mInCallButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a touch dead zone on the window's decor view only when DEAD_ZONE_V2 is on. The bundle
     * carries the deadzone_v2 value as given, and an IllegalArgumentException from the call is
     * logged and swallowed.
     */
    protected void setDeadZone() {
        final Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "setDeadZone - Activity is null.", true);
            return;
        }
        final Bundle argument = new Bundle();
        try {
            if (VideoCallFeature.Config.DEAD_ZONE_V2) {
                Log.i(TAG, "setDeadZone V2", true);
                argument.putString("deadzone_v2", "6.67%");
                SemTspStateManager.setDeadZone(activity.getWindow().getDecorView(), argument);
            } else {
                Log.i(TAG, "setDeadZone - Feature is not defined.", true);
            }
        } catch (final IllegalArgumentException e) {
            Log.e(TAG, "setDeadZone - IllegalArgumentException", true);
        }
    }
}
