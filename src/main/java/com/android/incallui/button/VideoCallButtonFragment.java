/*
 * Drives the button bar shown during a video call: it inflates a button layout into an empty
 * container view, sends clicks to the presenter and helper classes, and keeps sizes, colours,
 * visibility and enabled states in step with call, audio, dialpad and screen metrics.
 * onViewCreated calls addButtonFragmentView, which first tears down any earlier layout through
 * removeButtonFragmentView, then inflates it, runs onFinishInflate to look up buttons and register
 * with InCallNotifier and InCallSharedData, and reports the UI ready to the presenter. Metrics and
 * multi-window changes repeat that cycle only when the button UX mode changes. Otherwise
 * updateButtonLayout just resizes the existing views.
 */
package com.android.incallui.button;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.fragment.view.VideoCallModifyButtonView;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoAnimator;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.VideoCallButtonControl;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.tsp.SemTspStateManager;

/**
 * Acts as the click listener for every button it wires and as the listener for metrics, UI,
 * video-session and shared-data events. These registrations hold only from onFinishInflate until
 * removeButtonFragmentView.
 */
public class VideoCallButtonFragment extends CallButtonFragment
        implements View.OnClickListener, InCallNotifier.VideoCallMetricsListener, InCallNotifier.VideoCallUiEventListener,
        InCallNotifier.VideoSessionEventListener, InCallSharedData.SharedDataListener {
    private static final String TAG = "VideoCallButtonFragment";
    /**
     * Presenter kept as the UI delegate. It is refreshed from getPresenter in onCreate and on
     * every isDialpadVisible call, so updateBluetoothButton reads the latest one once either of
     * those has run.
     */
    protected CallButtonUiDelegate delegate;
    protected View mButtonWrapper;
    /**
     * Parent given to onCreateView, kept so later inflations can build layout params against it.
     * inflateButtonFragmentView returns null while it is unset.
     */
    private ViewGroup mContainer;
    protected Button mDialpadButton;
    protected ToggleButton mHideShowMeButton;
    protected View mInCallButtons;
    protected LinearLayout mModifyCallButtonsContainer;
    /**
     * Last audio state handled by onAudioChanged; it starts at 0.
     */
    private int mPrevAudioMode = 0;
    /**
     * Root of the currently inflated button layout. updateButtonLayout switches its background
     * between the dialpad colour and transparent.
     */
    private View mRootView;
    protected ToggleButton mSpeakerButton;
    protected Button mStopRecordingButton;
    protected Button mSwitchCameraButton;
    protected VideoCallModifyButtonView mVideoCallModifyButtonsLayout;
    /**
     * Button UX mode with the landscape bits cleared, as last read from the metrics. Comparing a
     * fresh reading against it decides whether the layout must be inflated again.
     */
    protected int mVideoUXMode = 0;
    /**
     * updateButtonsAsVideoState acts only while this is true; removeButtonFragmentView clears it.
     */
    protected boolean mIsReadyToShowView = false;
    /**
     * Fullscreen state last applied. updateFullscreenMode compares against it to tell the animator
     * whether the mode really changed, and updateButtonLayout reapplies it to the navigation bar.
     */
    protected boolean mIsFullScreenMode = false;
    protected boolean mIsVoWifiEndButton = false;
    /**
     * Read once in onViewCreated from the current context.
     */
    protected boolean mHasNavigationBar = false;

    /**
     * Extra gate on top of setEnabled. The button stays disabled when the InCallUtils Bluetooth
     * disable check is true, in encryption mode, or while call forwarding is active. Nothing is
     * touched when the Bluetooth button is not in use. setEnabled calls this after enabling the
     * button directly, so this check decides the final state.
     */
    private void enableBluetoothButton(boolean enabled) {
        if (isShowBluetoothButton()) {
            boolean canEnable = !InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_BLUETOOTH_FOR_KNOX) && !PhoneModeUtils.isEncryptionMode();
            if (AudioUtils.isCallForwardingState()) {
                canEnable = false;
            }
            if (mBluetoothButton != null) {
                mBluetoothButton.setEnabled(enabled && canEnable);
            }
        }
    }

    // The landscape direction does not change the button layout.
    private int getVideoUXModeForButton() {
        VideoCallMetrics videoCallMetrics = ((InCallActivity) getActivity()).getVideoCallMetrics();
        // With no metrics the mode falls back to PHONE. Otherwise both landscape bits are masked
        // off, so for example PHONE with LANDSCAPE_LEFT set yields plain PHONE, the same value as
        // upright.
        return videoCallMetrics == null ? VideoCallMetrics.VideoUXMode.PHONE : (videoCallMetrics.getVideoUXMode() & (~VideoCallMetrics.VideoUXMode.LANDSCAPE_LEFT)) & (~VideoCallMetrics.VideoUXMode.LANDSCAPE_RIGHT);
    }

    /**
     * Has a side effect: the new reading is stored in mVideoUXMode before the return. A second
     * call with unchanged metrics therefore returns false, and a caller must act on a true result
     * at once or the change is lost.
     */
    private boolean needToReInflateLayout() {
        int oldVideoUXMode = this.mVideoUXMode;
        this.mVideoUXMode = getVideoUXModeForButton();
        if (this.mVideoUXMode != oldVideoUXMode) {
            Log.d("VideoCallButtonFragment", "needToReInflateLayout VideoUXMode " + oldVideoUXMode + " > " + this.mVideoUXMode);
            return true;
        }
        return false;
    }

    /**
     * The container is null for CS video calls because addModifyCallButtonLayout skips them, so
     * this only logs in that case.
     */
    private void showModifyCallButtonsContainer(boolean visible) {
        if (this.mModifyCallButtonsContainer != null) {
            this.mModifyCallButtonsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            Log.i("VideoCallButtonFragment", "showModifyCallButtonsContainer : Container is null", true);
        }
    }

    /**
     * Acts only when the displayed call has far-end recording. After stopping, it refreshes the
     * second button slot so the stop button gives way to switch camera.
     */
    private void stopRecording() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null || !call.getVideoAdapter().isFarEndRecord()) {
            Log.d("VideoCallButtonFragment", "stopRecording - There are no recording Views");
            return;
        }
        call.getVideoAdapter().stopRecord();
        updateVideoRecordButton();
    }

    /**
     * Central resize pass, called on inflate, configuration change, dialpad toggle and metrics
     * change. It makes the navigation bar transparent and recolours its icons for the video call's
     * state. It then sizes the button container and wrapper from VideoCallMetrics and finally
     * reapplies navigation-bar and container visibility. Without metrics only those last two steps
     * run.
     */
    private void updateButtonLayout(boolean isDialpad) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i("VideoCallButtonFragment", "updateButtonLayout : Activity is null.", true);
            return;
        }
        activity.getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent, null));
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call != null) {
            ((InCallActivity) activity).updateNavigationBarIconColor(call.getState());
        }
        VideoCallMetrics metrics = ((InCallActivity) activity).getVideoCallMetrics();
        if (metrics != null) {
            int minHeight;
            boolean needToLand = metrics.button.need_to_landscape_value;
            if (this.mRootView != null) {
                // The whole root gets the dialpad colour only for phone UX with
                // need_to_landscape_value set. In every other dialpad case the colour goes on the
                // button container below, so only one of the two is painted.
                if (isDialpad && metrics.isPhoneUX() && needToLand) {
                    this.mRootView.setBackgroundColor(getResources().getColor(R.color.sec_video_call_dialpad_bg_color, null));
                } else {
                    this.mRootView.setBackgroundColor(getResources().getColor(android.R.color.transparent, null));
                }
            }
            if (this.mInCallButtonContainer != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mInCallButtonContainer.getLayoutParams();
                // Dialpad case: the height is just the button height with offset on a plain
                // colour. Otherwise the height is a per-mille share of max_height taken from an
                // integer resource, using the landscape resource when need_to_landscape_value is
                // set, and it is never allowed below height_with_offset. For example, a resource
                // of 400 with max_height 600 gives 240, and if height_with_offset is 260 the
                // result is 260.
                if (isDialpad && (!metrics.isPhoneUX() || !needToLand)) {
                    minHeight = metrics.button.height_with_offset;
                    this.mInCallButtonContainer.setBackgroundColor(getResources().getColor(R.color.sec_video_call_dialpad_bg_color, null));
                } else {
                    // Integer division truncates, so 333 with max_height 500 gives 166, not 166.5.
                    minHeight = (getResources().getInteger(R.integer.video_button_gradation_background) * metrics.button.max_height) / 1000;
                    if (needToLand) {
                        minHeight = (getResources().getInteger(R.integer.video_button_gradation_background_land) * metrics.button.max_height) / 1000;
                    }
                    if (minHeight < metrics.button.height_with_offset) {
                        minHeight = metrics.button.height_with_offset;
                    }
                    this.mInCallButtonContainer.setBackground(getResources().getDrawable(R.drawable.gradation_video_button_background, null));
                }
                layoutParams.height = minHeight;
                this.mInCallButtonContainer.setLayoutParams(layoutParams);
            }
            if (this.mButtonWrapper != null) {
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.mButtonWrapper.getLayoutParams();
                layoutParams2.width = metrics.button.width;
                // The wrapper takes the metric width, and its height adds the bottom offset to the
                // button height.
                layoutParams2.height = metrics.button.height + metrics.button.bottom_offset;
                this.mButtonWrapper.setLayoutParams(layoutParams2);
            }
            updateModifyButtonLayout(activity, metrics);
        }
        // Runs even without metrics, so the navigation bar and container visibility still follow
        // the current fullscreen and dialpad state.
        updateNavigationBar(this.mIsFullScreenMode);
        updateButtonAreaVisibility(isDialpad);
    }

    /**
     * Rebuilds the button layout inside the fragment's FrameLayout root. removeButtonFragmentView
     * runs first and detaches old views, listeners and the presenter registration, so inflating
     * again does not register twice. onFinishInflate must follow addView so its lookups find the
     * new buttons, and onUiReady comes last so presenter updates reach fully wired views. If
     * inflation returns null, the old layout is already gone and nothing replaces it.
     */
    protected void addButtonFragmentView() {
        FrameLayout view = (FrameLayout) getView();
        if (view != null) {
            removeButtonFragmentView();
            View inflatedView = inflateButtonFragmentView();
            if (inflatedView == null) {
                Log.d("VideoCallButtonFragment", "addButtonFragmentView : ButtonFragment view is null.");
                return;
            }
            Log.d("VideoCallButtonFragment", "addButtonFragmentView");
            view.addView(inflatedView);
            onFinishInflate(inflatedView);
            setDeadZone();
            getPresenter().onUiReady(this);
            return;
        }
        Log.i("VideoCallButtonFragment", "addButtonFragmentView : Top view is null.", true);
    }

    /**
     * Modify-call buttons are set up only for calls that are not CS video calls. For CS video
     * calls neither field is assigned here, and every user null-checks both.
     */
    protected void addModifyCallButtonLayout(View v) {
        if (!CallTypeUtils.isCSVideoCall()) {
            this.mModifyCallButtonsContainer = (LinearLayout) v.findViewById(R.id.modifyCallButtonsContainer);
            this.mVideoCallModifyButtonsLayout = new VideoCallModifyButtonView(getActivity(), this.mModifyCallButtonsContainer);
        }
    }

    /**
     * Enabling is never forced. With enable true, the button stays disabled while a camera switch
     * is in progress and otherwise follows VideoCallButtonControl's verdict. With enable false it
     * is always disabled. Session, shared-data and UI events, setEnabled and updateCallButtons all
     * pass through here, so this rule covers every path.
     */
    public void enableSwitchCamera(boolean enable) {
        if (this.mSwitchCameraButton == null) {
            Log.i("VideoCallButtonFragment", "enableSwitchCamera - Button is null.", true);
            return;
        }
        boolean isEnable = false;
        if (enable) {
            if (InCallSharedData.getInstance().isProgressingSwitchCamera()) {
                Log.i("VideoCallButtonFragment", "enableSwitchCamera - Switch camera is progressing.", true);
                this.mSwitchCameraButton.setEnabled(false);
                return;
            }
            isEnable = VideoCallButtonControl.needToEnableSwitchCameraButton();
            // Logs only when the state actually changes, which keeps frequent calls quiet.
            if (this.mSwitchCameraButton.isEnabled() != isEnable) {
                Log.i("VideoCallButtonFragment", "enableSwitchCamera - state : " + isEnable, true);
            }
            this.mSwitchCameraButton.setEnabled(isEnable);
            return;
        }
        Log.i("VideoCallButtonFragment", "enableSwitchCamera - Button is disabled.", true);
        this.mSwitchCameraButton.setEnabled(false);
    }

    /**
     * Needs both an activity and the container saved in onCreateView, and returns null otherwise.
     * Reading the mode here keeps mVideoUXMode matched to the layout being built, which
     * needToReInflateLayout compares against. Passing false for attach leaves adding the view to
     * addButtonFragmentView.
     */
    protected View inflateButtonFragmentView() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(this, "inflateButtonFragmentView : Activity is null.", true);
            return null;
        }
        if (this.mContainer == null) {
            Log.i(this, "inflateButtonFragmentView : View container is null.", true);
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        this.mVideoUXMode = getVideoUXModeForButton();
        return inflater.inflate(R.layout.sec_video_call_button_fragment, this.mContainer, false);
    }

    /**
     * The hide/show-me button is inflated from its stub only for QCIF, or when neither call type
     * nor camera on/off is placed in the button bar. Once the stub has been inflated its id is no
     * longer found, so the null check skips it and the lookup below still finds the button.
     */
    protected void inflateHideShowMeButtonStub(View v) {
        if (VideoCallUtils.isQCIF() || (!VideoCallFeature.UI.CALL_TYPE_IN_BUTTON && !VideoCallFeature.UI.CAMERA_ON_OFF_IN_BUTTON)) {
            ViewStub hideShowStub = (ViewStub) v.findViewById(R.id.hideShowMeButtonStub);
            if (hideShowStub != null) {
                hideShowStub.inflate();
            }
            this.mHideShowMeButton = (ToggleButton) v.findViewById(R.id.hideShowMeButton);
            if (this.mHideShowMeButton != null) {
                this.mHideShowMeButton.setOnClickListener(this);
                this.mHideShowMeButton.setVisibility(View.VISIBLE);
            }
            updateHideShowMeButton();
        }
    }

    /**
     * Also refreshes delegate from the presenter on every call, and answers false when there is no
     * presenter.
     */
    @Override
    protected boolean isDialpadVisible() {
        boolean dialpadVisible = false;
        this.delegate = getPresenter();
        if (this.delegate != null) {
            dialpadVisible = this.delegate.isDialpadVisible();
        }
        return dialpadVisible;
    }

    /**
     * When this feature is present, the Bluetooth button takes the speaker button's place
     * throughout the class.
     */
    protected boolean isShowBluetoothButton() {
        return InCallUIFeature.hasFeature("no_receiver_in_call");
    }

    protected boolean isVisibleModifyView() {
        return this.mModifyCallButtonsContainer != null && this.mModifyCallButtonsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The speaker stays disabled when there is no video call and while that call is on hold.
     */
    protected boolean needToEnableSpeakerButton() {
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        return call != null && call.getState() != Call.State.ONHOLD;
    }

    /**
     * Multi-window layout is also used when the mobile keyboard covers the screen, even if the
     * metrics report a normal window. Without an activity the answer is false.
     */
    protected boolean needToMultiWindowLayout() {
        if (getActivity() == null) {
            Log.i("VideoCallButtonFragment", "needToMultiWindowLayout - Activity is null.", true);
            return false;
        }
        VideoCallMetrics metrics = ((InCallActivity) getActivity()).getVideoCallMetrics();
        return (metrics != null && metrics.isMultiWindowUX()) || InCallUtils.isMobileKeyboardCovered();
    }

    /**
     * True only for the NA GSM concept with banner type 204, and false even then while the video
     * call is held or the other party is on hold.
     */
    protected boolean needToUpdateModifyCallButtons() {
        boolean needToUpdateButtons = VideoCallFeature.CONCEPT_NA_GSM() && VideoBanner.getVideoBannerType() == 204;
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call == null || !(call.getState() == Call.State.ONHOLD || call.isTheOtherPartyOnHold())) {
            return needToUpdateButtons;
        }
        return false;
    }

    /**
     * Broadcasts instead of changing views directly; this fragment's own onVideoCallUiEvent
     * receives the event and applies the visibility.
     */
    protected void notifyModifyCallButtonVisibilityEvent(boolean visible) {
        InCallNotifier.getInstance().notifyVideoCallUiEvent(visible
                ? VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_VISIBLE
                : VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE);
    }

    /**
     * Refreshes the audio buttons on every call, and remembers the new state whenever it differs
     * from the last one.
     */
    @Override
    public void onAudioChanged(int audioState) {
        updateAudioButtons();
        if (this.mPrevAudioMode != audioState) {
            if (this.mPrevAudioMode != 0) {
                switch (audioState) {
                }
            }
            this.mPrevAudioMode = audioState;
        }
    }

    /**
     * Every click first resets fullscreen mode. callState falls back to 0 for logging when there
     * is no video call, and each case logs before it acts.
     */
    @Override
    public void onClick(View view) {
        VideoCallManager.getInstance().resetFullScreenMode();
        int id = view.getId();
        Log.d("VideoCallButtonFragment", "onClick(" + "View " + view + ", id " + id + ")...");
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        int callState = 0;
        if (call != null) {
            callState = call.getState();
        }
        switch (id) {
            case R.id.bluetoothButton:
                getPresenter().bluetoothClicked();
                break;
            case R.id.dialpadButton:
                VideoCallLog.button("Dialpad Hide Clicked");
                VideoCallAppLogging.duringCallMenu_keypad(callState, isDialpadVisible());
                // The dialpad button only closes the dialpad: dialpadClicked runs only while the
                // dialpad is visible, so a click with it already hidden does nothing beyond
                // logging.
                if (getPresenter().isDialpadVisible()) {
                    getPresenter().dialpadClicked();
                    break;
                }
                break;
            case R.id.endCallButton:
                VideoCallLog.button("EndCall Clicked");
                VideoCallAppLogging.end_call(callState);
                // Runs before the presenter ends the call, so the call count still includes the
                // call being ended when deciding whether to hide the bar.
                onEndCallButtonClicked();
                getPresenter().endCallClicked();
                break;
            case R.id.hideShowMeButton:
                VideoCallButtonControl.hideShowMeButtonClicked();
                break;
            case R.id.muteButton:
                VideoCallLog.button("Mute Clicked");
                // Reads the current mute state and asks for the opposite. The checked state is
                // redrawn later by onMuteChanged.
                boolean isMuted = AudioModeProvider.getInstance().getMute();
                VideoCallAppLogging.duringCall_mute(isMuted);
                getPresenter().muteClicked(!isMuted);
                break;
            case R.id.speakerButton:
                VideoCallLog.button("Speaker Clicked");
                VideoCallAppLogging.clickSpeaker(call, AudioModeProvider.getInstance().getAudioMode());
                getPresenter().speakerClicked();
                // Redrawn at once from the current audio route; onAudioChanged redraws it again
                // when the route change is reported.
                updateSpeakerButton();
                break;
            case R.id.stopRecordingButton:
                VideoCallLog.button("Recording stop Clicked");
                VideoCallAppLogging.duringCallMenu_recordOff();
                stopRecording();
                break;
            case R.id.switchCameraButton:
                switchCameraClicked();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only resizes, using the current dialpad state. A new layout is inflated only through the
        // metrics or multi-window callbacks.
        updateButtonLayout(isDialpadVisible());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.delegate = getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an empty container is returned here; onViewCreated adds the buttons to it. The
        // parent is stored for those later inflations.
        super.onCreateView(inflater, container, savedInstanceState);
        this.mContainer = container;
        return inflater.inflate(R.layout.sec_container_fragment, this.mContainer, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters every listener and tells the presenter the UI is unready as the view goes
        // away.
        removeButtonFragmentView();
    }

    @Override
    public void onDialpadVisibilityChange(boolean isShown) {
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        // Resizes first, then switches the fourth slot between the audio button and the dialpad
        // button.
        updateButtonLayout(isShown);
        updateFourthButtonArea(call);
    }

    /**
     * Hides the button bar early when the call being ended is the only one left and is still a
     * live video call, so the buttons do not stay on screen while it ends. With more than one call
     * the bar stays.
     */
    protected void onEndCallButtonClicked() {
        Call call = getPresenter().getCall();
        if (call == null) {
            Log.i("VideoCallButtonFragment", "onEndCallButtonClicked - Call of presenter is null.", true);
        } else if (CallList.getInstance().getCallCounts() <= 1 && this.mInCallButtonContainer != null && VideoCallUtils.isAliveVideoCall(call)) {
            VideoCallLog.button("EndCall Clicked on last call");
            setCallButtonContainerVisibility(false);
        }
    }

    /**
     * Binds every button in the new layout and makes this fragment its click listener. Speaker and
     * Bluetooth exclude each other: when the Bluetooth button is used, the speaker is hidden and
     * gets no listener. mRootView must be set before updateButtonLayout, which paints it. Listener
     * registration comes last, once the views can take events.
     */
    protected void onFinishInflate(View rootView) {
        this.mInCallButtonContainer = rootView.findViewById(R.id.inCallButtonContainer);
        this.mInCallButtons = rootView.findViewById(R.id.inCallButtons);
        this.mButtonWrapper = rootView.findViewById(R.id.buttonWrapper);
        updateFullscreenMode(InCallPresenter.getInstance().isFullscreen());
        updateEndCallButtonColor();
        this.mSwitchCameraButton = (Button) rootView.findViewById(R.id.switchCameraButton);
        if (this.mSwitchCameraButton != null) {
            this.mSwitchCameraButton.setOnClickListener(this);
        }
        this.mStopRecordingButton = (Button) rootView.findViewById(R.id.stopRecordingButton);
        ReflectUtil.invoke(this.mStopRecordingButton, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 0);
        this.mStopRecordingButton.setOnClickListener(this);
        this.mDialpadButton = (Button) rootView.findViewById(R.id.dialpadButton);
        if (this.mDialpadButton != null) {
            this.mDialpadButton.setOnClickListener(this);
        }
        this.mEndCallButton = (ImageButton) rootView.findViewById(R.id.endCallButton);
        if (this.mEndCallButton != null) {
            this.mEndCallButton.setOnClickListener(this);
        }
        this.mMuteButton = (ToggleButton) rootView.findViewById(R.id.muteButton);
        if (this.mMuteButton != null) {
            this.mMuteButton.setOnClickListener(this);
            updateMuteButton();
        }
        this.mBluetoothButton = (ToggleButton) rootView.findViewById(R.id.bluetoothButton);
        this.mSpeakerButton = (ToggleButton) rootView.findViewById(R.id.speakerButton);
        if (isShowBluetoothButton()) {
            if (this.mSpeakerButton != null) {
                this.mSpeakerButton.setVisibility(View.GONE);
            }
            if (this.mBluetoothButton != null) {
                this.mBluetoothButton.setVisibility(View.VISIBLE);
                this.mBluetoothButton.setOnClickListener(this);
            }
        } else if (this.mSpeakerButton != null) {
            this.mSpeakerButton.setOnClickListener(this);
            this.mSpeakerButton.setSoundEffectsEnabled(false);
            updateSpeakerButton();
        }
        this.mRootView = rootView;
        addModifyCallButtonLayout(this.mRootView);
        updateButtonLayout(isDialpadVisible());
        updateAudioButtons();
        InCallNotifier.getInstance().addVideoCallMetricsListener(this);
        InCallNotifier.getInstance().addVideoCallUiEventListener(this);
        InCallNotifier.getInstance().addVideoSessionEventListener(this);
        InCallSharedData.getInstance().addListener(this);
    }

    /**
     * Event codes are matched as plain numbers. For 1, buttons refresh only when no swap is in
     * progress and a call is displayed. 104 and 105 refresh hide/show-me and allow switch camera
     * unless preview private mode is on. 106 and 108 disable switch camera while a switch or
     * capture notification is running and allow it again afterwards. 108 also records the capture
     * flag on the call's button context.
     */
    @Override
    public void onInCallSharedDataChanged(int event) {
        Call call = CallList.getInstance().getAliveCallToDisplay(null);
        switch (event) {
            case 1:
                if (!InCallSharedData.getInstance().isProgressingSwapCall()) {
                    Log.i("VideoCallButtonFragment", "onInCallSharedDataChanged - SWAP_CALL_STATE", true);
                    if (call != null) {
                        updateCallButtons(call);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Unlike case 1, this passes the call even when it is null; every step of
                // updateCallButtons handles null.
                updateCallButtons(call);
                return;
            case 104:
            case 105:
                updateHideShowMeButton();
                boolean switchCameraEnabled = !InCallSharedData.getInstance().isPreviewPrivateMode();
                enableSwitchCamera(switchCameraEnabled);
                return;
            case 106:
                if (InCallSharedData.getInstance().isProgressingSwitchCamera()) {
                    Log.i("VideoCallButtonFragment", "onInCallSharedDataChanged - START_SWITCH_CAMERA", true);
                    enableSwitchCamera(false);
                    return;
                }
                Log.i("VideoCallButtonFragment", "onInCallSharedDataChanged - END_SWITCH_CAMERA", true);
                enableSwitchCamera(true);
                return;
            case 108:
                if (InCallSharedData.getInstance().isRunningNotificationForCapture()) {
                    Log.i("VideoCallButtonFragment", "onVideoCallUiEvent Start capture display", true);
                    if (call != null) {
                        call.getVideoDetails().getVideoButtonContext().setCapturing(true);
                    }
                    enableSwitchCamera(false);
                    return;
                }
                Log.i("VideoCallButtonFragment", "onVideoCallUiEvent End capture display", true);
                if (call != null) {
                    call.getVideoDetails().getVideoButtonContext().setCapturing(false);
                }
                enableSwitchCamera(true);
                return;
            default:
                return;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean value) {
        super.onMultiWindowModeChanged(value);
        // Inflates again only when the button UX mode really changed; otherwise the existing
        // layout stays.
        if (needToReInflateLayout()) {
            VideoCallLog.button("onMultiWindowModeChanged " + value);
            addButtonFragmentView();
        }
    }

    @Override
    public void onMuteChanged(boolean muted) {
        updateMuteButton();
    }

    @Override
    public void onResume() {
        // Refreshes mute from the presenter before the superclass resume runs.
        if (getPresenter() != null) {
            getPresenter().refreshMuteState();
        }
        super.onResume();
    }

    @Override
    public void onSupportedAudioChanged(int mask) {
        updateSpeakerButton();
    }

    @Override
    public void onVideoCallMetricsChanged(VideoCallMetrics metrics) {
        // Either rebuilds the layout, when the UX mode changed, or just resizes it.
        // needToReInflateLayout has stored the new mode in both cases.
        if (needToReInflateLayout()) {
            addButtonFragmentView();
            return;
        }
        updateButtonLayout(isDialpadVisible());
    }

    @Override
    public void onVideoCallUiEvent(int event) {
        switch (event) {
            // The modify buttons and the main bar take turns. Showing the modify container hides
            // the main one, and hiding it hands the decision back to updateButtonAreaVisibility,
            // which keeps the main bar gone while the modify container is visible.
            case VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_VISIBLE:
                showModifyCallButtonsContainer(true);
                setCallButtonContainerVisibility(false);
                return;
            case VideoCallConstants.UiEvent.MODIFY_CALL_BUTTON_GONE:
                showModifyCallButtonsContainer(false);
                updateButtonAreaVisibility(isDialpadVisible());
                return;
            case VideoCallConstants.UiEvent.CAMERA_ON_OFF_CLICKED:
                // Switch camera turns off on camera on/off; a later session or shared-data event
                // can enable it again.
                enableSwitchCamera(false);
                return;
            default:
                return;
        }
    }

    @Override
    public void onVideoSessionEvent(int event, Call call) {
        if (call != null) {
            switch (event) {
                case 300:
                case 301:
                    enableSwitchCamera(true);
                    return;
                case 302:
                case 303:
                    enableSwitchCamera(false);
                    return;
                case 2003:
                case 2004:
                    VideoCallUtils.showRecordResult();
                    updateVideoRecordButton();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads navigation-bar presence once, then builds the buttons inside the container that
        // onCreateView returned.
        super.onViewCreated(view, savedInstanceState);
        this.mHasNavigationBar = ScreenControlUtils.hasNavigationBar(getContext());
        addButtonFragmentView();
    }

    /**
     * Undoes what onFinishInflate and addButtonFragmentView set up. It clears the capture flag on
     * the video call, unregisters all four listener kinds and detaches click listeners from the
     * old buttons. It then destroys the modify view, resets the view flags, empties the container
     * and tells the presenter the UI is unready. Every button is null-checked, so
     * addButtonFragmentView can call it before anything has been inflated.
     */
    protected void removeButtonFragmentView() {
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call != null) {
            call.getVideoDetails().getVideoButtonContext().setCapturing(false);
        }
        InCallNotifier.getInstance().removeVideoSessionEventListener(this);
        InCallNotifier.getInstance().removeVideoCallMetricsListener(this);
        InCallNotifier.getInstance().removeVideoCallUiEventListener(this);
        InCallSharedData.getInstance().removeListener(this);
        if (this.mSwitchCameraButton != null) {
            this.mSwitchCameraButton.setOnClickListener(null);
        }
        if (this.mDialpadButton != null) {
            this.mDialpadButton.setOnClickListener(null);
        }
        if (this.mEndCallButton != null) {
            this.mEndCallButton.setOnClickListener(null);
        }
        if (this.mMuteButton != null) {
            this.mMuteButton.setOnClickListener(null);
        }
        if (this.mSpeakerButton != null) {
            this.mSpeakerButton.setOnClickListener(null);
            this.mSpeakerButton.setOnCheckedChangeListener(null);
        }
        if (this.mBluetoothButton != null) {
            this.mBluetoothButton.setOnClickListener(null);
        }
        if (this.mHideShowMeButton != null) {
            this.mHideShowMeButton.setOnClickListener(null);
        }
        removeModifyCallButtonView();
        this.mIsReadyToShowView = false;
        this.mIsVoWifiEndButton = false;
        FrameLayout view = (FrameLayout) getView();
        if (view != null) {
            Log.d("VideoCallButtonFragment", "removeButtonFragmentView");
            view.removeAllViews();
        } else {
            Log.i("VideoCallButtonFragment", "removeButtonFragmentView : Top view is null.", true);
        }
        getPresenter().onUiUnready(this);
    }

    /**
     * Destroys and drops the modify view, so the next inflation creates a fresh one.
     */
    protected void removeModifyCallButtonView() {
        if (this.mVideoCallModifyButtonsLayout != null) {
            this.mVideoCallModifyButtonsLayout.destroy();
            this.mVideoCallModifyButtonsLayout = null;
        }
    }

    /**
     * Showing is never forced: true hands the decision to updateButtonAreaVisibility, which may
     * still keep the container gone. False hides it directly.
     */
    @Override
    public void setCallButtonContainerVisibility(boolean isVisible) {
        if (isVisible) {
            updateButtonAreaVisibility(isDialpadVisible());
        } else if (this.mInCallButtonContainer != null) {
            Log.i("VideoCallButtonFragment", "setCallButtonContainerVisibility - Container is gone", true);
            this.mInCallButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only with the DEAD_ZONE_V2 config does it pass a bundle with deadzone_v2 set to "6.67%" for
     * the activity's decor view. An IllegalArgumentException from that call is logged and
     * swallowed, so addButtonFragmentView still goes on to onUiReady.
     */
    protected void setDeadZone() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i("VideoCallButtonFragment", "setDeadZone - Activity is null.", true);
            return;
        }
        Bundle bundle = new Bundle();
        try {
            if (VideoCallFeature.Config.DEAD_ZONE_V2) {
                Log.i("VideoCallButtonFragment", "setDeadZone V2", true);
                bundle.putString("deadzone_v2", "6.67%");
                SemTspStateManager.setDeadZone(activity.getWindow().getDecorView(), bundle);
                return;
            }
            Log.i("VideoCallButtonFragment", "setDeadZone - Feature is not defined.", true);
        } catch (IllegalArgumentException e) {
            Log.e("VideoCallButtonFragment", "setDeadZone - IllegalArgumentException", true);
        }
    }

    /**
     * Most buttons follow isEnabled directly. Mute is also disabled while the video call is
     * connecting, dialing or on hold; with no video call it follows isEnabled alone. Speaker also
     * needs needToEnableSpeakerButton. Switch camera and Bluetooth go through their own checks,
     * and the Bluetooth check at the end can override the plain setEnabled made above.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        boolean existCall = false;
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        boolean isEnabledForSetMuteEnabled = isEnabled;
        if (call != null) {
            int state = call.getState();
            if (!(state == Call.State.CONNECTING || state == Call.State.DIALING || state == Call.State.ONHOLD)) {
                existCall = true;
            }
            isEnabledForSetMuteEnabled = existCall && isEnabled;
        }
        if (this.mDialpadButton != null) {
            this.mDialpadButton.setEnabled(isEnabled);
        }
        if (this.mMuteButton != null) {
            this.mMuteButton.setEnabled(isEnabledForSetMuteEnabled);
        }
        if (this.mBluetoothButton != null) {
            this.mBluetoothButton.setEnabled(isEnabled);
        }
        if (this.mEndCallButton != null) {
            this.mEndCallButton.setEnabled(isEnabled);
        }
        if (this.mSpeakerButton != null) {
            boolean speakerEnabled;
            if (isEnabled && needToEnableSpeakerButton()) {
                speakerEnabled = true;
            } else {
                speakerEnabled = false;
            }
            this.mSpeakerButton.setEnabled(speakerEnabled);
        }
        enableSwitchCamera(isEnabled);
        updateHideShowMeButton();
        enableBluetoothButton(isEnabled);
    }

    /**
     * Forwards to the modify view and does nothing when none exists, as for CS video calls.
     */
    protected void setModifyButtons(int modifyType) {
        if (this.mVideoCallModifyButtonsLayout != null) {
            this.mVideoCallModifyButtonsLayout.setModifyButtons(modifyType);
        }
    }

    /**
     * Disables the button before starting the switch. While isProgressingSwitchCamera is true,
     * enableSwitchCamera keeps it disabled even when asked to enable.
     */
    protected void switchCameraClicked() {
        VideoCallLog.button("Switch Camera Clicked");
        enableSwitchCamera(false);
        InCallSharedData.getInstance().startSwitchCamera();
        VideoCallAppLogging.switchCamera();
    }

    protected void updateAudioButtons() {
        updateBluetoothButton();
        updateSpeakerButton();
    }

    /**
     * Checked means the delegate reports audio mode 2; with no delegate it is unchecked. Does
     * nothing unless the Bluetooth button is in use.
     */
    public void updateBluetoothButton() {
        if (isShowBluetoothButton()) {
            boolean isChecked = false;
            if (this.delegate != null) {
                isChecked = this.delegate.isAudio(2);
            } else {
                Log.i(this, "updateBluetoothButton : presenter is null", true);
            }
            Log.v(this, "updateBluetoothButton : " + isChecked);
            if (this.mBluetoothButton != null) {
                this.mBluetoothButton.setChecked(isChecked);
            }
        }
    }

    /**
     * Hides the main container when any of these hold: the first displayed call is a conference
     * call that is no longer alive, its state is 2, 4, 5, 9 or 10, the modify container is
     * visible, or multi-window layout is in use with the dialpad showing. Otherwise it shows it.
     * No call counts as state 0, so the container can show. Visibility is written as the raw value
     * 0 or 8, and only when it differs, so the log records only changes.
     */
    protected void updateButtonAreaVisibility(boolean isShowingDialpad) {
        if (getActivity() == null) {
            Log.i("VideoCallButtonFragment", "updateButtonAreaVisibility - Activity is null.", true);
            return;
        }
        boolean isGone = false;
        Call call = CallList.getInstance().getFirstCallToDisplay(null);
        if (call != null && !CallList.getInstance().isAlive(call) && call.getCallDetails().isConferencedCall()) {
            Log.i("VideoCallButtonFragment", "updateButtonAreaVisibility - Conferenced Call is not alive." + call.getId(), true);
            isGone = true;
        }
        int callState = call != null ? call.getState() : 0;
        boolean isModifyView = isVisibleModifyView();
        if (callState == 2 || callState == 5 || callState == 4 || callState == 9 || callState == 10) {
            Log.i("VideoCallButtonFragment", "updateButtonAreaVisibility - CallState " + Call.State.toString(callState), true);
            isModifyView = true;
        }
        boolean isModifyViewVisible = isVisibleModifyView();
        if (isModifyViewVisible) {
            Log.i("VideoCallButtonFragment", "updateButtonAreaVisibility - ModifyCallButtonView is visible", true);
        }
        if (isModifyViewVisible || (needToMultiWindowLayout() && isShowingDialpad)) {
            isGone = true;
        }
        if (isGone || isModifyView) {
            isGone = true;
        }
        if (this.mInCallButtonContainer != null) {
            int visibility = 0;
            if (isGone) {
                visibility = 8;
            }
            if (this.mInCallButtonContainer.getVisibility() != visibility) {
                Log.i("VideoCallButtonFragment", "updateButtonAreaVisibility - isGone = " + isGone, true);
                this.mInCallButtonContainer.setVisibility(visibility);
            }
        }
    }

    /**
     * Acts only while mIsReadyToShowView is set. A received modify state selects modify type 4. A
     * requested one selects type 3 when MODIFY_REQUEST_CANCEL is on. Every other state, including
     * a request with that option off, broadcasts that the modify buttons are gone.
     */
    public void updateButtonsAsVideoState(Call call) {
        if (call == null) {
            Log.i("VideoCallButtonFragment", "updateButtonsAsVideoState - Call is null", true);
            return;
        }
        int videoState = call.getSecVideoState();
        if (this.mIsReadyToShowView) {
            Log.d("VideoCallButtonFragment", "updateButtonsAsVideoState: " + SecVideoState.toString(videoState));
            int modifyType = 0;
            if (SecVideoState.isModifyReceive(videoState)) {
                modifyType = 4;
            } else if (SecVideoState.isModifyRequest(videoState) && VideoCallFeature.UI.MODIFY_REQUEST_CANCEL) {
                modifyType = 3;
            } else {
                notifyModifyCallButtonVisibilityEvent(false);
            }
            if (modifyType != 0) {
                setModifyButtons(modifyType);
                return;
            }
            return;
        }
        Log.d("VideoCallButtonFragment", "updateButtonsAsVideoState return  " + SecVideoState.toString(videoState));
    }

    @Override
    public void updateCallButtons(Call call) {
        // Container visibility is recomputed only for active or held calls. The second and fourth
        // slots, switch camera and the modify buttons are refreshed for any call, null included.
        if (call != null && (call.getState() == Call.State.ACTIVE || call.getState() == Call.State.ONHOLD)) {
            updateButtonAreaVisibility(isDialpadVisible());
        }
        updateSecondButtonArea(call);
        updateFourthButtonArea(call);
        enableSwitchCamera(true);
        updateButtonsAsVideoState(call);
    }

    protected void updateEndCallButtonColor() {
        // getResources throws on a fragment that is not attached, hence this check.
        if (!isAdded()) {
            Log.i("VideoCallButtonFragment", "updateEndCallButtonColor - Fragment is not attached to Activity.", true);
        } else if (this.mEndCallButton != null) {
            this.mEndCallButton.setBackgroundResource(R.drawable.sec_endcall_button_background);
            this.mEndCallButton.setImageTintList(getResources().getColorStateList(R.color.sec_end_call_icon_tint, null));
        }
    }

    protected void updateFourthButtonArea(Call call) {
        // The fourth slot shows the dialpad button while the dialpad is visible. The exception is
        // OUTGOING_KEYPAD_BUTTON, which keeps the audio button for a dialing call. Otherwise the
        // slot shows Bluetooth or speaker, whichever isShowBluetoothButton picks. Focus moving up
        // from end call goes to the dialpad's zero key or to the on-screen menu icon to match.
        if (isDialpadVisible() && (!VideoCallFeature.UI.OUTGOING_KEYPAD_BUTTON || call == null || !Call.State.isDialing(call.getState()))) {
            if (isShowBluetoothButton()) {
                if (this.mBluetoothButton != null) {
                    this.mBluetoothButton.setVisibility(View.GONE);
                }
            } else if (this.mSpeakerButton != null) {
                this.mSpeakerButton.setVisibility(View.GONE);
            }
            if (this.mDialpadButton != null) {
                this.mDialpadButton.setVisibility(View.VISIBLE);
            }
            if (this.mEndCallButton != null) {
                this.mEndCallButton.setNextFocusUpId(R.id.zero);
                return;
            }
            return;
        }
        if (isShowBluetoothButton()) {
            if (this.mSpeakerButton != null) {
                this.mSpeakerButton.setVisibility(View.GONE);
            }
            if (this.mBluetoothButton != null) {
                this.mBluetoothButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.mBluetoothButton != null) {
                this.mBluetoothButton.setVisibility(View.GONE);
            }
            if (this.mSpeakerButton != null) {
                this.mSpeakerButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.mDialpadButton != null) {
            this.mDialpadButton.setVisibility(View.GONE);
        }
        if (this.mEndCallButton != null) {
            this.mEndCallButton.setNextFocusUpId(R.id.onScreenMenuIcon);
        }
    }

    @Override
    public void updateFullscreenMode(boolean isFullscreenMode) {
        // The animator is told about a change by comparing with mIsFullScreenMode before it is
        // updated, so the field must be written last.
        Log.d("VideoCallButtonFragment", "updateFullscreenMode " + this.mIsFullScreenMode + " > " + isFullscreenMode);
        Activity activity = getActivity();
        if (activity == null) {
            Log.i("VideoCallButtonFragment", "updateFullscreenMode - Activity is null.", true);
            return;
        }
        VideoCallMetrics videoCallMetrics = ((InCallActivity) activity).getVideoCallMetrics();
        VideoAnimator.setButtonFullScreen(this.mInCallButtonContainer, videoCallMetrics.button.height_with_offset, isFullscreenMode, this.mIsFullScreenMode != isFullscreenMode);
        updateNavigationBar(isFullscreenMode);
        this.mIsFullScreenMode = isFullscreenMode;
    }

    protected void updateHideShowMeButton() {
        // Checked and enabled both come from VideoCallButtonControl. Nothing happens when the stub
        // was never inflated.
        if (this.mHideShowMeButton != null) {
            this.mHideShowMeButton.setChecked(VideoCallButtonControl.needToCheckHideShowMeButton());
            this.mHideShowMeButton.setEnabled(VideoCallButtonControl.needToEnableHideShowMeButton());
        }
    }

    /**
     * Sizes the modify container like the main one, but picks the landscape resource from
     * isLandscapeUX and never in multi-window. As with the main container, a per-mille result
     * below height_with_offset is raised to it. The modify gradient background is applied on every
     * pass.
     */
    protected void updateModifyButtonLayout(Activity activity, VideoCallMetrics metrics) {
        if (metrics != null) {
            if (this.mModifyCallButtonsContainer != null) {
                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) this.mModifyCallButtonsContainer.getLayoutParams();
                int modifyMinHeight = (activity.getResources().getInteger(R.integer.video_button_gradation_background) * metrics.button.max_height) / 1000;
                if (!needToMultiWindowLayout()) {
                    if (metrics.isLandscapeUX()) {
                        modifyMinHeight = (activity.getResources().getInteger(R.integer.video_button_gradation_background_land) * metrics.button.max_height) / 1000;
                    }
                }
                if (modifyMinHeight < metrics.button.height_with_offset) {
                    modifyMinHeight = metrics.button.height_with_offset;
                }
                this.mModifyCallButtonsContainer.setBackground(activity.getResources().getDrawable(R.drawable.gradation_button_background, null));
                buttonLayoutParams.height = modifyMinHeight;
                this.mModifyCallButtonsContainer.setLayoutParams(buttonLayoutParams);
            }
            if (this.mVideoCallModifyButtonsLayout != null) {
                this.mVideoCallModifyButtonsLayout.updateModifyButtonLayout();
            }
        }
    }

    @Override
    public void updateModifyRequestButtons(Call call) {
        Log.d("VideoCallButtonFragment", "updateModifyRequestButtons");
        if (this.mVideoCallModifyButtonsLayout != null) {
            this.mVideoCallModifyButtonsLayout.setModifyButtons(1);
        }
    }

    protected void updateMuteButton() {
        boolean isMuted = AudioModeProvider.getInstance().getMute();
        Log.v("VideoCallButtonFragment", "updateMuteButton - isMuted: " + isMuted);
        if (this.mMuteButton != null) {
            this.mMuteButton.setChecked(isMuted);
        }
    }

    /**
     * Outside multi-window the navigation bar shows exactly when not in fullscreen.
     */
    public void updateNavigationBar(boolean isFullscreenMode) {
        boolean needToMultiWindow = needToMultiWindowLayout();
        Log.d("VideoCallButtonFragment", "updateNavigationBar mw " + needToMultiWindow + " isFullScreen " + isFullscreenMode);
        Activity activity = getActivity();
        if (activity == null) {
            Log.i("VideoCallButtonFragment", "updateNavigationBar - Activity is null.", true);
        } else if (needToMultiWindow) {
            // The navigation bar always stays visible in multi window.
            ScreenControlUtils.showNavigationBar(activity, true);
        } else {
            ScreenControlUtils.showNavigationBar(activity, !isFullscreenMode);
        }
    }

    /**
     * The second slot holds stop recording while the far end is recording, and switch camera
     * otherwise, including when there is no call.
     */
    protected void updateSecondButtonArea(Call call) {
        boolean farEndRecording = true;
        if (call == null || !call.getVideoAdapter().isFarEndRecord()) {
            farEndRecording = false;
        }
        if (farEndRecording) {
            if (this.mStopRecordingButton != null) {
                this.mStopRecordingButton.setVisibility(View.VISIBLE);
            }
            if (this.mSwitchCameraButton != null) {
                this.mSwitchCameraButton.setVisibility(View.GONE);
                return;
            }
            return;
        }
        if (this.mStopRecordingButton != null) {
            this.mStopRecordingButton.setVisibility(View.GONE);
        }
        if (this.mSwitchCameraButton != null) {
            this.mSwitchCameraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checked only for audio route 8; every other route leaves it unchecked.
     */
    protected void updateSpeakerButton() {
        if (this.mSpeakerButton != null) {
            int audioState = AudioUtils.getAudioMode();
            Log.v("VideoCallButtonFragment", "updateSpeakerButton - " + CallAudioState.audioRouteToString(audioState));
            if (audioState == 8) {
                this.mSpeakerButton.setChecked(true);
            } else {
                this.mSpeakerButton.setChecked(false);
            }
        }
    }

    @Override
    public void updateVideoRecordButton() {
        Log.d("VideoCallButtonFragment", "updateRecordButton...");
        updateSecondButtonArea(VideoCallUtils.getCallForVT(CallList.getInstance(), null, false));
    }
}
