package com.android.incallui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.android.incallui.Call;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VideoTemplate;
import com.android.incallui.vt.VideoCallButtonControl;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.PrivatePolicy;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.android.incallui.wrapper.ViewWrapper;
import com.samsung.android.tsp.SemTspStateManager;

/**
 * Incoming video call answer screen. The fragment's own view is an empty container, and the answer
 * layout is inflated into it at runtime so it can be swapped when orientation, multi-window or
 * video UX mode changes.
 */
public class VideoCallAnswerFragment extends AnswerFragment implements View.OnClickListener,
        InCallNotifier.VideoCallMetricsListener, InCallSharedData.SharedDataListener {

    private static final String LOG_TAG = "VideoCallAnswerFragment";

    private boolean mIsAnsweringState = false;
    private ViewStub mhideShowMeFloatingButtonStub;
    private View mhideShowMeFloatingButtonView;
    private ToggleButton mhideShowMeFloatingButton;
    private boolean mIsDeviceLandScape = false;
    private ViewGroup mContainer;
    private boolean mCanAddView = false;

    private View mIncomingCallImageWidgetBackground;

    protected View mDecorView;
    protected boolean mHasNavigationBar = false;
    protected int mVideoUXMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView...");

        // Must be known before registering, since the visibility listener is only installed when a
        // navigation bar exists.
        mHasNavigationBar = ScreenControlUtils.hasNavigationBar(getContext());
        registerSystemUiVisibilityChangeListener();
        mIsThreeWidget = needToShowThreeWidget();
        mContainer = container;

        // The inflated container is empty. The answer layout is added in onViewCreated through
        // addAnswerFragmentView.
        return inflater.inflate(R.layout.sec_container_fragment, mContainer, false);
    }

    private boolean needToShowThreeWidget() {
        // The three-widget layout is never used at QCIF resolution.
        return VideoCallFeature.Config.INCOMING_THREE_WIDGET && !VideoCallUtils.isQCIF();
    }

    @Override
    public void onDestroyView() {
        removeAnswerFragmentView();
        // The decor view outlives this fragment, and its listener refers back to the fragment.
        if (mDecorView != null) {
            mDecorView.setOnSystemUiVisibilityChangeListener(null);
        }
        super.onDestroyView();
    }
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // From here on, layout rebuilds from configuration or metrics callbacks are allowed.
        mCanAddView = true;
        addAnswerFragmentView();
    }

    protected View inflateAnswerFragmentView() {
        LayoutInflater inflater;
        View root = null;
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(LOG_TAG, "inflateAnswerFragmentView : Activity is null.", true);
            return root;
        }
        if (mContainer == null) {
            Log.i(LOG_TAG, "inflateAnswerFragmentView : View container is null.", true);
            return root;
        }

        inflater = LayoutInflater.from(activity);
        VideoCallMetrics metrics = ((InCallActivity)getActivity()).getVideoCallMetrics();
        // Stored for needToReInflateLayout and onConfigurationChanged, which compare against these
        // values.
        mVideoUXMode = metrics.getVideoUXMode();
        mIsDeviceLandScape = metrics.isLandscapeUX();

        boolean isPortrait = !needToMultiWindowLayout();
        Log.d(LOG_TAG, "inflateAnswerFragmentView " + isPortrait + " " + mIsDeviceLandScape);

        if (isPortrait) {
            // The landscape layout is used only on phones; tablets keep the regular layout in
            // landscape.
            if (mIsDeviceLandScape && !metrics.isTabletUX()) {
                root = inflater.inflate(R.layout.sec_video_call_answer_fragment_land, mContainer, false);
            } else {
                root = inflater.inflate(R.layout.sec_video_call_answer_fragment, mContainer, false);
            }
        } else {
            root = inflater.inflate(R.layout.sec_video_call_answer_multiwindow_fragment, mContainer, false);
        }

        return root;
    }

    public boolean isAnsweringState() {
        return mIsAnsweringState;
    }
    protected boolean needToMultiWindowLayout() {
        boolean isMultiWindowLayout = false;
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(LOG_TAG, "needToMultiWindowLayout : Activity is null.", true);
            return isMultiWindowLayout;
        }

        VideoCallMetrics metrics = ((InCallActivity)activity).getVideoCallMetrics();
        // A covering mobile keyboard also forces the compact multi-window layout.
        isMultiWindowLayout = (metrics != null && metrics.isMultiWindowUX()) || InCallUtils.isMobileKeyboardCovered();

        return isMultiWindowLayout;
    }



    @Override
    public void onCancelWaitingCallPopup() {
        setAnsweringState(false);
        updateHideShowMeFloatingButtonLayout();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Log.d(LOG_TAG, "onClick(View " + v + ", id " + id + ")...");

        switch(id) {
            case R.id.hideShowMeFloatingButton:
                toggleHideShowMeFloatingButton();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        VideoCallMetrics metrics = ((InCallActivity)getActivity()).getVideoCallMetrics();
        boolean isDeviceLandScape = metrics.isLandscapeUX();

        // Only a landscape flip needs a different layout file. Any other change is applied in
        // place.
        if (mIsDeviceLandScape != isDeviceLandScape) {
            Log.d(LOG_TAG, "onConfigurationChanged " + mIsDeviceLandScape + " > " + metrics.isLandscapeUX());
            addAnswerFragmentView();
        } else {
            updateAnswerLayout();
            updateHideShowMeFloatingButtonLayout();
        }

        updateNavigationBar();
    }

    @Override
    public void onContentViewChanged(Point point) {
    }

    @Override
    public void onInCallSharedDataChanged(int type) {
        switch(type) {
            // Type 104 refreshes the floating button's checked and enabled state.
            case 104:
                updateHideShowMeFloatingButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Rebuilds only when the three-widget choice or the video UX mode changed.
        if (needToReInflateLayout()) {
            addAnswerFragmentView();
        }
    }
    @Override
    public void onTrigger(View v, int whichAction) {
        Log.d(LOG_TAG, "onDialTrigger(whichHandle = " + whichAction + ")...", true);
        switch(whichAction) {
            // With the three-widget layout, handle 1 answers as voice and handle 3 answers as
            // video. Otherwise handle 1 is the only answer handle and answers as video.
            case 1:
                if (needToShowThreeWidget()) {
                    Log.i(LOG_TAG, "LEFT_HANDLE: answer as voice!", true);
                    answerAsVoice();
                } else {
                    Log.i(LOG_TAG, "LEFT_HANDLE: answer as video!", true);
                    answerAsVideo();
                }
                break;

            case 2:
                Log.i(LOG_TAG, "RIGHT_HANDLE: reject!", true);
                getPresenter().onDecline(getContext());
                CommonAppLogging.incomingCall_decline();
                break;

            case 3:
                Log.i(LOG_TAG, "LEFT_TOP_HANDLE: answer as video!", true);
                answerAsVideo();
                break;

            default:
                break;
        }
    }

    private void answerAsVideo() {
        // Answering state is set before the layout update because
        // needToShowHideShowMeFloatingButton hides the button while answering.
        // onCancelWaitingCallPopup clears it and shows the button again.
        setAnsweringState(true);
        updateHideShowMeFloatingButtonLayout();
        // On the USA CDMA concept the call is answered directly. Elsewhere the presenter first
        // checks for a waiting call.
        if (VideoCallFeature.CONCEPT_USA_CDMA()) {
            getPresenter().onAnswer(3, getContext());
        } else {
            getPresenter().onAnswerWithWaitingCheck(3);
        }
        VideoCallAppLogging.incomingCall_answerVideo();
    }

    private void answerAsVoice() {
        setAnsweringState(true);
        updateHideShowMeFloatingButtonLayout();
        if (VideoCallFeature.CONCEPT_USA_CDMA()) {
            getPresenter().onAnswer(0, getContext());
        } else {
            getPresenter().onAnswerWithWaitingCheck(0);
        }
        VideoCallAppLogging.incomingCall_answerVoice();
    }

    @Override
    public void onVideoCallMetricsChanged(VideoCallMetrics metrics) {

        // Same rule as onMultiWindowModeChanged. Otherwise only sizes and margins are refreshed.
        if (needToReInflateLayout()) {
            addAnswerFragmentView();
        } else {
            updateAnswerLayout();
            updateHideShowMeFloatingButtonLayout();
        }
    }

    public void registerSystemUiVisibilityChangeListener() {
        if (!mHasNavigationBar) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            Log.i(LOG_TAG, "registerSystemUiVisibilityChangeListener : Activity is null.", true);
            return;
        }

        mDecorView = activity.getWindow().getDecorView();
        if (mDecorView != null) {
            // Reapplies the navigation bar state whenever the system changes UI visibility, for
            // example after the bar is revealed by a swipe.
            mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    Log.i(LOG_TAG, "onSystemUiVisibilityChange : " + VideoCallUtils.toStringSystemUiVisibility(visibility), true);
                    updateNavigationBar();
                }
            });
            Log.i(LOG_TAG, "registerSystemUiVisibilityChangeListener", true);
        } else {
            Log.i(LOG_TAG, "registerSystemUiVisibilityChangeListener : decorView is null.", true);
        }
    }

    /**
     * Runs before onViewCreated only as a no-op, because mCanAddView is still false then.
     * Configuration and metrics callbacks can arrive before the container view exists.
     */
    protected void addAnswerFragmentView() {
        if (!mCanAddView) {
            Log.i(LOG_TAG, "addAnswerFragmentView : AnswerFragment view can not be added.", true);
            return;
        }

        FrameLayout topView = (FrameLayout)getView();
        if (topView != null) {

            // Tears down the previous layout first. onFinishInflate re-registers the metrics and
            // shared-data listeners, so skipping this would leave the widget animations running
            // and register the listeners twice.
            removeAnswerFragmentView();

            View answerView = inflateAnswerFragmentView();
            if (answerView == null) {
                Log.i(LOG_TAG, "addAnswerFragmentView : AnswerFragment view is null.", true);
                return;
            }

            Log.d(LOG_TAG, "addAnswerFragmentView");

            // The view must be attached before onFinishInflate looks up its children and adjusts
            // their layout params. The presenter is only told the UI is ready once the new layout
            // is complete.
            topView.addView(answerView);

            onFinishInflate(answerView);
            setDeadZone();
            getPresenter().onUiReady(this);
            showAnswerUi(true);
        } else {
            Log.i(LOG_TAG, "addAnswerFragmentView : Top view is null.", true);
        }
    }

    protected void removeAnswerFragmentView() {
        // Unregistered even when there is no top view, so this fragment stops receiving callbacks
        // after onDestroyView.
        InCallNotifier.getInstance().removeVideoCallMetricsListener(this);
        InCallSharedData.getInstance().removeListener(this);

        FrameLayout topView = (FrameLayout)getView();
        if (topView != null) {
            if (mHandler != null) { mHandler.removeMessages(102); }

            if (mIncomingCallImageWidget != null) {
                mIncomingCallImageWidget.clearAnimation();
                mIncomingCallImageWidget.enableArrowAnimation(2, false);
                mIncomingCallImageWidget.enableArrowAnimation(1, false);
                mIncomingCallImageWidget.enableArrowAnimation(3, false);
                mIncomingCallImageWidget.clearDrawable();
                mIncomingCallImageWidget = null;
            }
            if (mRejectCallWithMsgDrawer != null) {
                mRejectCallWithMsgDrawer.unregisterDetector();
                mRejectCallWithMsgDrawer = null;
            }
            if (mRejectCallWithMsgContent != null) {
                mRejectCallWithMsgContent = null;
            }
            if (mhideShowMeFloatingButton != null) {
                mhideShowMeFloatingButton.setOnClickListener(null);
            }
            // Cleared so the next inflateHideShowMeFloatingButton inflates the stub of the new
            // layout. A ViewStub can be inflated only once, and the old view belongs to the tree
            // removed below.
            mhideShowMeFloatingButtonView = null;
            mIsAlreadyAnimationProcessing = false;
            mIsAnswerAnimationRunning = false;
            // Answering state resets with every rebuild, so a re-inflated layout shows the
            // floating button again.
            mIsAnsweringState = false;

            Log.d(LOG_TAG, "removeAnswerFragmentView");

            topView.removeAllViews();
            showAnswerUi(false);
            getPresenter().onUiUnready(this);
        } else {
            Log.i(LOG_TAG, "removeAnswerFragmentView : Top view is null.", true);
        }
    }

    public void setAnsweringState(boolean state) {
        mIsAnsweringState = state;
    }

    protected void setDeadZone() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(LOG_TAG, "setDeadZone : Activity is null.", true);
            return;
        }

        Bundle bundle;
        bundle = new Bundle();
        try {
            // A fresh bundle is built on each call and applied only when DEAD_ZONE_V2 is enabled.
            // Rejected arguments are logged, not rethrown.
            if (VideoCallFeature.Config.DEAD_ZONE_V2) {
                Log.i(LOG_TAG, "setDeadZone V2", true);

                bundle.putString("deadzone_v2", "2.22%");
                SemTspStateManager.setDeadZone(activity.getWindow().getDecorView(), bundle);
            } else {
                Log.i(LOG_TAG, "setDeadZone : Feature is not defined.", true);
            }
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "setDeadZone : IllegalArgumentException", true);
        }
    }

    @Override
    protected void onFinishInflate(View view) {
        super.onFinishInflate(view);

        // Must run after super.onFinishInflate, since the drawer and content references it reads
        // are only set there.
        updateNavigationBar();

        mIncomingCallImageWidgetBackground = view.findViewById(R.id.incomingCallImageWidgetBackground);
        mRejectCallWithMsgContentAll = view.findViewById(R.id.reject_call_with_message_content_all);

        // Needs mIncomingCallImageWidgetBackground and mRejectCallWithMsgContentAll, which are
        // looked up just above.
        updateAnswerLayout();
        inflateHideShowMeFloatingButton(view);

        // Listeners are added per inflated layout and removed in removeAnswerFragmentView.
        InCallNotifier.getInstance().addVideoCallMetricsListener(this);
        InCallSharedData.getInstance().addListener(this);
    }

    private void toggleHideShowMeFloatingButton() {
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
            if (!PrivatePolicy.getInstance().isCameraOffButtonClicked()) {
                VideoCallLog.button("Camera off clicked on incoming call");
                PrivatePolicy.getInstance().setCameraButtonStatus(false);
            } else {
                VideoCallLog.button("Camera on clicked on incoming call");
                PrivatePolicy.getInstance().setCameraButtonStatus(true);
            }
        } else {
            // The restriction check applies only when PROHIBIT_CANDID_SHOT is off. The
            // ToggleButton has already flipped its checked state before onClick, so the refresh
            // below restores the real state.
            if (VideoCallUtils.isCameraRestricted()) {
                InCallUtils.displayToast(R.string.camera_security_enter);
                updateHideShowMeFloatingButton();
                return;
            }

            if (mhideShowMeFloatingButton != null) {
                if (InCallSharedData.getInstance().isLivePreview()) {
                    VideoCallLog.button("Hide me clicked on incoming call");
                    VideoCallAppLogging.hideMe(Call.State.INCOMING);
                    VideoCallControl.setPauseImageDefault();
                } else {
                    VideoCallLog.button("Show me clicked on incoming call");
                    VideoCallAppLogging.showMe(Call.State.INCOMING);
                    VideoCallControl.removePauseImage();
                }
            }
        }

        // Always resyncs the checked and enabled state from the shared data or policy rather than
        // trusting the button's own toggle.
        updateHideShowMeFloatingButton();
    }

    private void inflateHideShowMeFloatingButton(View view) {
        // Must use the same feature test as needToShowHideShowMeFloatingButton, or the button
        // could be shown without being inflated.
        if (VideoCallFeature.Function.CAN_USE_SEND_STILL_IMAGE || VideoCallFeature.Function.PROHIBIT_CANDID_SHOT || VideoCallUtils.isQCIF()) {
            mhideShowMeFloatingButtonStub = (ViewStub) view.findViewById(R.id.hideShowMeFloatingButtonStub);
            if (mhideShowMeFloatingButtonStub != null) {
                if (mhideShowMeFloatingButtonView == null) {
                    mhideShowMeFloatingButtonView = mhideShowMeFloatingButtonStub.inflate();
                }

                if (mhideShowMeFloatingButtonView != null) {
                    mhideShowMeFloatingButton = (ToggleButton) mhideShowMeFloatingButtonView.findViewById(R.id.hideShowMeFloatingButton);
                    mhideShowMeFloatingButton.setVisibility(View.VISIBLE);
                    mhideShowMeFloatingButton.setOnClickListener(this);
                }
            }
            updateHideShowMeFloatingButtonLayout();
        }
    }

    public void updateHideShowMeFloatingButton() {
        if (mhideShowMeFloatingButton != null) {
            if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
                mhideShowMeFloatingButton.setEnabled(PrivatePolicy.getInstance().needToEnableCameraButton());
            }
            mhideShowMeFloatingButton.setChecked(VideoCallButtonControl.needToCheckHideShowMeButton());
        }
    }

    /**
     * This has a side effect: it stores the current three-widget flag and UX mode. A second call
     * returns false until one of them changes again, so call it once per event.
     */
    private boolean needToReInflateLayout() {
        VideoCallMetrics metrics = ((InCallActivity)getActivity()).getVideoCallMetrics();
        // mVideoUXMode is first recorded in inflateAnswerFragmentView, so the comparison is
        // against the layout that is actually shown.
        boolean prevIsThreeWidget = mIsThreeWidget;
        int prevVideoUXMode = mVideoUXMode;
        boolean isChanged = false;

        mIsThreeWidget = needToShowThreeWidget();
        mVideoUXMode = metrics.getVideoUXMode();
        if (mIsThreeWidget != prevIsThreeWidget || mVideoUXMode != prevVideoUXMode) {
            isChanged = true;
            if (mIsThreeWidget != prevIsThreeWidget) {
                Log.d(LOG_TAG, "needToReInflateLayout isThreeWidget " + prevIsThreeWidget + " > " + mIsThreeWidget);
            }
            if (mVideoUXMode != prevVideoUXMode) {
                Log.d(LOG_TAG, "needToReInflateLayout VideoUXMode " + prevVideoUXMode + " > " + mVideoUXMode);
            }
        }

        return isChanged;
    }

    @Override
    public void setDrawerTopOffset() {
        if (mRejectCallWithMsgDrawer == null) {
            Log.d(LOG_TAG, "setDrawerTopOffset : mRejectCallWithMsgDrawer is null");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            Log.i(LOG_TAG, "setDrawerTopOffset : Activity is null.", true);
            return;
        }

        VideoCallMetrics metrics = ((InCallActivity)getActivity()).getVideoCallMetrics();
        if (metrics == null) {
            Log.i(LOG_TAG, "setDrawerTopOffset : metrics is null.", true);
            return;
        }

        // The default drawer top is a third of the screen height, for example 800 for 2400 pixels.
        int drawerTopOffset = metrics.heightPixels / 3;
        if (InCallUIFeature.hasFeature("agif_reject_service") && AgifCallServiceUtils.isAvailableAgifCallService(getContext())) {
            int statusBarHeight = ScreenControlUtils.getStatusBarHeight(getContext());
            int rejectMsgContentHeight = mRejectCallWithMsgContent.getRejectMsgContentHeight();
            // The drawer top is placed so the message content fits above the bottom edge. For
            // example, 2400 - 1600 = 800, and minus a 144 navigation bar it is 656.
            drawerTopOffset = metrics.heightPixels - rejectMsgContentHeight;

            // The navigation bar is subtracted only when it sits at the bottom. In left or right
            // hand rotation it is on a side instead.
            if (metrics.hasNavigationBarZone() && !metrics.isLeftHandRotation() && !metrics.isRightHandRotation()) {
                drawerTopOffset -= ScreenControlUtils.getNavigationBarWidth(getContext());
            }

            // Clamped so the drawer never starts above the status bar, and falls back to it when
            // the content height is not yet known (zero or less).
            if (rejectMsgContentHeight <= 0 || drawerTopOffset <= statusBarHeight) {
                drawerTopOffset = statusBarHeight;
            }

            Log.d(LOG_TAG, "setDrawerTopOffset : mRejectCallWithMsgDrawer is " + drawerTopOffset);
        }
        mRejectCallWithMsgDrawer.setTopOffset(drawerTopOffset);
    }

    protected void updateAnswerLayout() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(LOG_TAG, "updateAnswerLayout : Activity is null.", true);
            return;
        }

        VideoCallMetrics metrics = ((InCallActivity)activity).getVideoCallMetrics();
        if (metrics == null) {
            Log.i(LOG_TAG, "updateAnswerLayout : metrics is null.", true);
            return;
        }

        if (mRejectCallWithMsgTextView != null) {
            mRejectCallWithMsgTextView.setTextColor(getResources().getColor(R.color.sec_video_call_reject_with_message_handle_text_color, null));
        }

        if (mRejectCallWithMsgHandle != null) {
            ViewGroup.LayoutParams lp = mRejectCallWithMsgHandle.getLayoutParams();
            lp.width = metrics.button.answer_reject_message_handler_width;
            mRejectCallWithMsgHandle.setLayoutParams(lp);
        }
        if (mRejectCallWithMsgHandler != null) {
            mRejectCallWithMsgHandler.setBackgroundResource(R.drawable.video_call_send_message_handler_background);

            GradientDrawable shape = (GradientDrawable) mRejectCallWithMsgHandler.getBackground();
            // 51 of 255 is about 20 percent opacity. The stroke is 2 pixels wide.
            shape.setAlpha(51);
            shape.setStroke(2, getResources().getColor(R.color.sec_video_call_reject_with_message_handler_stroke_color, null));
        }

        boolean hasNavigationBarZone = metrics.hasNavigationBarZone();
        int navigationBarZoneWidth = ScreenControlUtils.getNavigationBarWidth(getContext());
        // Padding keeps the content clear of a side navigation bar: left padding in left hand
        // rotation, right padding in right hand rotation. It is not touched when there is no
        // navigation bar zone.
        if (mRejectCallWithMsgContentAll != null && hasNavigationBarZone) {
            if (metrics.isLeftHandRotation()) {
                mRejectCallWithMsgContentAll.setPadding(navigationBarZoneWidth, 0, 0, 0);
            } else if (metrics.isRightHandRotation()) {
                mRejectCallWithMsgContentAll.setPadding(0, 0, navigationBarZoneWidth, 0);
            } else {
                mRejectCallWithMsgContentAll.setPadding(0, 0, 0, 0);
            }
        }

        if (mIncomingCallImageWidgetBackground != null) {
            RelativeLayout.LayoutParams imageWidgetBgLp = (RelativeLayout.LayoutParams)mIncomingCallImageWidgetBackground.getLayoutParams();
            imageWidgetBgLp.height = metrics.button.answer_bg_height;
            mIncomingCallImageWidgetBackground.setLayoutParams(imageWidgetBgLp);

            if (metrics.button.transparent_answer_bg) {
                mIncomingCallImageWidgetBackground.setBackgroundColor(getResources().getColor(android.R.color.transparent, null));
                mIncomingCallImageWidgetBackground.setBackground(getResources().getDrawable(R.drawable.gradation_video_button_background, null));
            } else {
                mIncomingCallImageWidgetBackground.setBackgroundColor(getResources().getColor(R.color.sec_video_call_vga_video_bg_color, null));
            }
        }

        if (mIncomingCallImageWidget != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mIncomingCallImageWidget.getLayoutParams();
            lp.bottomMargin = metrics.button.answer_incoming_area_bottom_margin;
            lp.leftMargin = metrics.button.answer_incoming_area_horizontal_margin;
            lp.rightMargin = metrics.button.answer_incoming_area_horizontal_margin;
            mIncomingCallImageWidget.setLayoutParams(lp);
        }
    }

    /**
     * Once the stub is inflated, ViewStub.setVisibility forwards to the inflated view. The
     * explicit call on the button covers the button itself being hidden at inflation.
     */
    public void updateHideShowMeFloatingButtonLayout() {
        if (mhideShowMeFloatingButtonStub != null) {
            boolean needToMultiWindowLayout;
            boolean needToShow = needToShowHideShowMeFloatingButton();

            VideoCallMetrics metrics = ((InCallActivity)getActivity()).getVideoCallMetrics();
            if (metrics == null) {
                Log.i(LOG_TAG, "updateHideShowMeFloatingButtonLayout : metrics is null.", true);
                return;
            }

            // True unless the full-screen landscape layout is used
            needToMultiWindowLayout = this.needToMultiWindowLayout() || !metrics.isLandscapeUX();

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mhideShowMeFloatingButtonStub.getLayoutParams();
            // Centered full-width button with a bottom offset for multi-window, portrait and
            // tablets. Otherwise it is placed beside the big video template.
            if (needToMultiWindowLayout || metrics.isTabletUX()) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.bottomMargin = metrics.button.answer_floating_button_bottom_offset;
                lp.setMarginEnd(0);
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                int offset = (int) getResources().getDimension(R.dimen.sec_incoming_video_call_floating_button_landscape_offset);
                VideoTemplate requestVT = metrics.video.getBigDefaultTemplete();

                // Right gap between the template's right edge (pulled in by offset) and the button
                // area. For example, max_width 1000, template x 200, width 600 and offset 40 give
                // 1000 - 760 = 240. A gap of zero or less leaves the previous margin end
                // unchanged.
                int diff = metrics.button.max_width - ((int) requestVT.getX() + requestVT.getWidth() - offset);
                if (diff > 0) {
                    lp.setMarginEnd(diff);
                }

                // Places the button below the outgoing call card. For example, offset 40 and a
                // card height of 300 give a top margin of 340.
                lp.topMargin = offset + metrics.callcard.getOutgoingCallCardHeight();
            }
            mhideShowMeFloatingButtonStub.setLayoutParams(lp);
            mhideShowMeFloatingButtonStub.setVisibility(needToShow ? View.VISIBLE : View.GONE);
            if (mhideShowMeFloatingButton != null) {
                mhideShowMeFloatingButton.setVisibility(needToShow ? View.VISIBLE : View.GONE);
            }
        }
        // Runs even without a stub; it does nothing while the button is not inflated.
        updateHideShowMeFloatingButton();
    }

    @Override
    public void updateIncomingCallWidgetLayout() {
    }

    @Override
    protected void updateNavigationBar() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(LOG_TAG, "updateNavigationBar : Activity is null.", true);
            return;
        }
        // The multi-window layout leaves the navigation bar as the system set it.
        if (needToMultiWindowLayout()) {
            return;
        }

        // With the reject-with-message drawer open, the bar gets an opaque light style and the
        // back key is shown. Otherwise the bar is transparent and hidden.
        if (mRejectCallWithMsgDrawer != null && mRejectCallWithMsgDrawer.isOpened()) {
            updateNavigationBarColor(activity, false);
            ScreenControlUtils.showNavigationBackKey(activity, true);
            if (mRejectCallWithMsgContent != null) {
                mRejectCallWithMsgContent.updateNavitationArea();
            }
        } else {
            updateNavigationBarColor(activity, true);
            ScreenControlUtils.showNavigationBar(activity, false);
        }
    }

    private void updateNavigationBarColor(Activity activity, boolean isTransparent) {
        if (activity == null) {
            Log.i(LOG_TAG, "updateNavigationBarColor : Activity is null.", true);
            return;
        }

        activity.getWindow().setNavigationBarColor(getResources().getColor(isTransparent ? android.R.color.transparent : R.color.reject_with_message_body_color, null));

        // Only the light navigation bar flag is changed; the other visibility flags are kept.
        // mDecorView is set only on devices with a navigation bar, so elsewhere the flags are left
        // alone.
        if (mDecorView != null) {
            int uiFlags = isTransparent ?
                    mDecorView.getSystemUiVisibility() & ~ViewWrapper.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR :
                    mDecorView.getSystemUiVisibility() | ViewWrapper.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            mDecorView.setSystemUiVisibility(uiFlags);
        }
    }

    private boolean needToShowHideShowMeFloatingButton() {
        boolean bShow = false;
        // With none of these features the button is never shown.
        if (VideoCallFeature.Function.CAN_USE_SEND_STILL_IMAGE || VideoCallFeature.Function.PROHIBIT_CANDID_SHOT || VideoCallUtils.isQCIF()) {
            Activity activity = getActivity();
            if (activity == null) {
                Log.i(LOG_TAG, "needToShowHideShowMeFloatingButton : Activity is null.", true);
                bShow = false;
                return bShow;
            }

            VideoCallMetrics metrics = ((InCallActivity)getActivity()).getVideoCallMetrics();
            if (metrics == null) {
                Log.i(LOG_TAG, "needToShowHideShowMeFloatingButton : metrics is null.", true);
                bShow = false;
                return bShow;
            }

            int floatingButtonHeight = (int) getResources().getDimension(R.dimen.sec_incoming_video_call_floating_button_height);
            int buttonZoneHeight = metrics.button.answer_floating_button_bottom_offset + floatingButtonHeight;
            int outgoingCallCardHeight = metrics.callcard.getOutgoingCallCardHeight();

            // Hidden while answering, or in a multi-window layout when the space under the call
            // card can't hold the button zone. For example, height 700 minus card 500 is 200,
            // which is at most 150 offset plus 96 button height (246), so the button is hidden.
            // With height 900 the space is 400 and the button shows.
            bShow = ((needToMultiWindowLayout() && (metrics.heightPixels - outgoingCallCardHeight) <= buttonZoneHeight) || isAnsweringState()) ? false : true;
        }

        return bShow;

    }
}
