/*
 * Lays out the incoming-call image widget and the reject-with-message drawer, and turns a trigger
 * on either widget handle into an answer or a decline. Inflation, configuration changes and
 * content-view size changes all run much the same layout sequence: display size, multi-window
 * flag, drawer top offset, side margins and, except on configuration change, the bottom margin.
 * The navigation bar and back key are refreshed on configuration, multi-window and system UI
 * visibility changes. The widget, drawer, handler and display size fields come from
 * AnswerFragment. onDestroyView nulls the widget and drawer, which is why several layout methods
 * first check them for null.
 */
package com.android.incallui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.operator.dcm.AnswerMemoController;
import com.android.incallui.operator.kor.SmartAnswerUtils;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoCallUtils;

public class AnswerImageFragment extends AnswerFragment implements View.OnSystemUiVisibilityChangeListener {
    private static final String LOG_TAG = "AnswerImageFragment";
    /**
     * Width threshold used by updateMultiwindowChanged. The widget gets the multi-window flag only
     * when the shown multi-window mode is on and mDisplayWidth is below this value.
     */
    private static final int DISPLAY_WIDTH = 700;
    /**
     * Fraction of the content height used in the handle's bottom margin: a 2000 px content height
     * gives 60 px.
     */
    protected float ANSWER_MARGIN_BOTTOM = 0.03f;

    @Override
    protected void onFinishInflate(final View parent) {
        super.onFinishInflate(parent);

        if (mIncomingCallImageWidget != null) {
            // Only tablet calls that are neither voice nor QCIF video get the fixed widget height
            // from updateInComingCallLayout.
            if (InCallUIFeature.isTablet() && !CallTypeUtils.isVoiceCall() && !VideoCallUtils.isQCIF()) {
                updateInComingCallLayout();
            }
        }
        // Drawable alpha runs from 0 to 255, so 33 leaves the handler background about 13% opaque.
        mRejectCallWithMsgHandler.getBackground().setAlpha(33);

        // setDisplaySize comes first, ahead of the steps that read mDisplayWidth and
        // mDisplayHeight.
        setDisplaySize();
        updateMultiwindowChanged();
        setDrawerTopOffset();
        setHandlerSideMargin();
        arrangeIncomingHandle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        Log.d(LOG_TAG, "onConfigurationChanged");

        // Unlike onContentViewChanged, this path does not recompute the bottom margin, but it does
        // refresh the navigation bar.
        super.onConfigurationChanged(newConfiguration);
        setDisplaySize();
        updateMultiwindowChanged();
        setDrawerTopOffset();
        setHandlerSideMargin();
        updateNavigationBar();
    }

    @Override
    public void onContentViewChanged(Point contentSize) {
        // The contentSize argument is not read here; arrangeIncomingHandle reads the content size
        // from UiAdapter.
        setDisplaySize();
        updateMultiwindowChanged();
        setDrawerTopOffset();
        setHandlerSideMargin();
        arrangeIncomingHandle();
    }

    /**
     * Only voice calls get side margins. The gap is the width left after two tab circles, divided
     * by 6.5. Tablet UX adds 14.5% of the width in landscape and 8% otherwise. Example: width
     * 1080, tab circle 200 and target circle 300 give a gap of (1080-400)/6.5 = 104, so each
     * margin is 104-150+100 = 54. In tablet landscape the gap becomes 104.6+156.6 = 261, so each
     * margin is 211.
     */
    protected void setHandlerSideMargin() {
        if (mIncomingCallImageWidget == null || mRejectCallWithMsgHandler == null) {
            return;
        }

        if (CallTypeUtils.isVoiceCall()) {
            boolean isTabletUX = UiAdapter.getInstance().isTabletUX();
            int handlerOffset = (int) (getResources().getDimension(R.dimen.incoming_call_target_circle_size) / 2);
            int circleSize = (int) getResources().getDimension(R.dimen.incoming_call_tab_circle_size);
            int gapConstGalaxy = (int) ((mDisplayWidth - circleSize * 2) / 6.5);
            if (isTabletUX) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.d(LOG_TAG, "setHandlerSideMargin isTabletUX - ORIENTATION_LANDSCAPE");
                    gapConstGalaxy = (int) ((mDisplayWidth - circleSize * 2) / 6.5 + mDisplayWidth * 14.5 / 100);
                } else {
                    Log.d(LOG_TAG, "setHandlerSideMargin isTabletUX - ORIENTATION_VERTICAL");
                    gapConstGalaxy = (int) ((mDisplayWidth - circleSize * 2) / 6.5 + mDisplayWidth * 8 / 100);
                }
            }
            ViewGroup.MarginLayoutParams scteenLayoutParams = (ViewGroup.MarginLayoutParams) mIncomingCallImageWidget.getLayoutParams();
            // Left and right margins are equal, so the widget stays centred horizontally.
            scteenLayoutParams.leftMargin = gapConstGalaxy - handlerOffset + circleSize / 2;
            scteenLayoutParams.rightMargin = gapConstGalaxy - handlerOffset + circleSize / 2;
            mIncomingCallImageWidget.setLayoutParams(scteenLayoutParams);
        }
    }

    /**
     * The flag is true only in shown multi-window mode with a display narrower than DISPLAY_WIDTH.
     * Every other case clears it, so a wider window resets an earlier true.
     */
    private void updateMultiwindowChanged() {
        if (mIncomingCallImageWidget == null) {
            return;
        }

        if (UiAdapter.getInstance().isShowMultiWindowMode()) {
            if (mDisplayWidth < DISPLAY_WIDTH) {
                mIncomingCallImageWidget.setMultiwindowChanged(true);
            } else {
                mIncomingCallImageWidget.setMultiwindowChanged(false);
            }
        } else {
            mIncomingCallImageWidget.setMultiwindowChanged(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView ...");

        View parent = inflater.inflate(R.layout.sec_answer_image_fragment, container, false);
        // onFinishInflate is called here by hand, right after inflation, so the widget layout is
        // set before the view is returned.
        onFinishInflate(parent);

        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.getWindow().getDecorView();
            if (view != null) {
                // Listens on the decor view so that navigation bar visibility changes reach
                // onSystemUiVisibilityChange. onDestroyView removes this listener.
                view.setOnSystemUiVisibilityChangeListener(this);
            }
        }

        return parent;
    }

    @Override
    public void onDestroyView() {
        Log.d(LOG_TAG, "onDestroyView");

        if (mHandler != null) {
            // Drops queued messages with code 102, so none of them is handled after the view is
            // torn down.
            mHandler.removeMessages(102);
        }
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.clearAnimation();
            // Turns off the arrow animation for both handles (2 and 1) before the widget's
            // drawables are cleared.
            mIncomingCallImageWidget.enableArrowAnimation(2, false);
            mIncomingCallImageWidget.enableArrowAnimation(1, false);
            mIncomingCallImageWidget.clearDrawable();
            mIncomingCallImageWidget = null;
        }
        if (mRejectCallWithMsgDrawer != null) {
            // The drawer's detector is unregistered before the reference is dropped.
            mRejectCallWithMsgDrawer.unregisterDetector();
            mRejectCallWithMsgDrawer = null;
        }
        if (mRejectCallWithMsgContent != null) {
            mRejectCallWithMsgContent = null;
        }
        Activity activity = getActivity();
        if (activity != null) {
            View view = activity.getWindow().getDecorView();
            if (view != null) {
                view.setOnSystemUiVisibilityChangeListener(null);
            }
        }
        // The superclass teardown runs last, after this class has released its own views and
        // listeners.
        super.onDestroyView();
    }

    protected void updateInComingCallLayout() {
        // Assumes the widget sits in a RelativeLayout. The only caller checks the widget for null
        // first.
        RelativeLayout.LayoutParams scteenLayoutParams = (RelativeLayout.LayoutParams) mIncomingCallImageWidget.getLayoutParams();
        scteenLayoutParams.height = (int) getResources().getDimension(R.dimen.sec_incoming_call_Image_Widget_height);
        mIncomingCallImageWidget.setLayoutParams(scteenLayoutParams);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Call call = null;
        call = InCallUtils.getCallToDisplay(CallList.getInstance(), call, false);
        // Reacts only on devices with a navigation bar while the displayed call is incoming. It
        // then refreshes only when the bar is showing and the reject drawer is closed.
        if (ScreenControlUtils.hasNavigationBar(getContext()) && call != null && Call.State.isIncoming(call.getState())) {
            Log.d(LOG_TAG, "onSystemUiVisibilityChange  visibility " + visibility);
            if ((ScreenControlUtils.isShowingNavigationBar(getActivity()) == true)
                    && mRejectCallWithMsgDrawer != null && !mRejectCallWithMsgDrawer.isOpened()) {
                updateNavigationBar();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isMultiWindow) {
        super.onMultiWindowModeChanged(isMultiWindow);
        updateNavigationBar();
    }

    /**
     * Acts only for voice calls. While a call is incoming, the back key is shown only when the
     * reject drawer is open, and the drawer content is told to update its navigation area.
     * Otherwise the full navigation bar is shown only outside a normal window and outside desktop
     * mode.
     */
    @Override
    protected void updateNavigationBar() {
        Call call = null;
        boolean isChanged = false;
        call = InCallUtils.getCallToDisplay(CallList.getInstance(), call, false);

        if (CallTypeUtils.isVoiceCall()) {
            // Computed before the incoming check, but used only in the branch where the call is
            // not incoming.
            isChanged = !(isNormalWindow()) && !DesktopModeManager.isDesktopMode();
            if (call != null && Call.State.isIncoming(call.getState())) {
                if (mRejectCallWithMsgDrawer != null) {
                    if (mRejectCallWithMsgDrawer.isOpened()) {
                        ScreenControlUtils.showNavigationBackKey(getActivity(), true);
                    } else {
                        ScreenControlUtils.showNavigationBackKey(getActivity(), false);
                    }
                } else {
                    ScreenControlUtils.showNavigationBackKey(getActivity(), false);
                }
                if (mRejectCallWithMsgContent != null) {
                    mRejectCallWithMsgContent.updateNavitationArea();
                }
            } else {
                ScreenControlUtils.showNavigationBar(getActivity(), isChanged);
            }
        }
    }

    protected boolean isNormalWindow() {
        // A normal window means neither multi-window mode nor a covering mobile keyboard.
        return (!(UiAdapter.getInstance().isInMultiWindowMode()) && !(InCallUtils.isMobileKeyboardCovered()));
    }

    /**
     * Runs only while the fragment is added. Content height comes from UiAdapter and falls back to
     * the default display height when it is missing or zero. Example: content 2000, handler 100,
     * half tab 100 and half target 150 give 100+60+100-150 = 110. The navigation bar height is
     * then added in a normal window, e.g. +126 gives 236.
     */
    private void arrangeIncomingHandle() {
        if (isAdded()) {
            int contentHeight = 0;
            if (UiAdapter.getInstance().getContentViewSize() != null) {
                contentHeight = UiAdapter.getInstance().getContentViewSize().y;
            }
            if (contentHeight <= 0 && getActivity().getWindowManager() != null
                    && getActivity().getWindowManager().getDefaultDisplay() != null) {
                contentHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            }

            // Add NavigationBar Height and BottomDrawer Margin.
            int HalfTabSize = (int) (getResources().getDimension(R.dimen.incoming_call_tab_circle_size) / 2);
            int HalfTargetSize = (int) (getResources().getDimension(R.dimen.incoming_call_target_circle_size) / 2);
            int handerHeight = (int) getContext().getResources().getDimension(R.dimen.reject_call_with_message_handler_height);
            int BottomMargin = (int) (contentHeight * ANSWER_MARGIN_BOTTOM);
            int newMargin = handerHeight + BottomMargin + HalfTabSize - HalfTargetSize;

            ViewGroup.MarginLayoutParams scteenLayoutParams = (ViewGroup.MarginLayoutParams) mIncomingCallImageWidget
                    .getLayoutParams();
            scteenLayoutParams.bottomMargin = newMargin;
            if (ScreenControlUtils.hasNavigationBar(getContext()) && !(UiAdapter.getInstance().isInMultiWindowMode())
                    && !(InCallUtils.isMobileKeyboardCovered())) {
                int navi_height = ScreenControlUtils.getNavigationBarHeight(getContext());
                scteenLayoutParams.bottomMargin += navi_height;
            }
            mIncomingCallImageWidget.setLayoutParams(scteenLayoutParams);

            Log.d(LOG_TAG, "arrangeIncomingHandle = " + scteenLayoutParams.bottomMargin, true);
        }
    }

    /**
     * Handle 1 answers and handle 2 declines; any other value is ignored. When the answer-memo
     * feature's controller consumes the event, the break skips the logging and presenter call.
     * Smart-answer guidance is stopped and its flag cleared before the bike-mode controller and
     * presenter act.
     */
    @Override
    public void onTrigger(View handle, int whichHandle) {
        AnswerMemoController controller = null;
        Log.d(LOG_TAG, "onDialTrigger(whichHandle = " + whichHandle + ")...", true);

        switch (whichHandle) {
            case 1:
                Log.d(LOG_TAG, "LEFT_HANDLE: answer!", true);
                if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                    controller = InCallPresenter.getInstance().getAnswerMemoController();
                    if (controller != null && controller.handleUserEvent(1)) {
                        break;
                    }
                }
                if (InCallUIFeature.hasFeature("smart_auto_answering") && SmartAnswerUtils.isSmartAnswered()) {
                    SmartAnswerUtils.stopGuidance();
                    SmartAnswerUtils.setSmartAnswered(false);
                }
                InCallPresenter.getInstance().getBikeModeController().onTrigger(this, handle, whichHandle);
                SmartCallUtil.setSmartAnswerAppLogging(getContext());
                CommonAppLogging.incomingCall_answer();
                // onAnswerWithWaitingCheck is reached only if the answer-memo controller did not
                // consume the event.
                getPresenter().onAnswerWithWaitingCheck();
                break;
            case 2:
                Log.d(LOG_TAG, "RIGHT_HANDLE: reject!", true);
                if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                    controller = InCallPresenter.getInstance().getAnswerMemoController();
                    if (controller != null && controller.handleUserEvent(2)) {
                        break;
                    }
                }
                if (InCallUIFeature.hasFeature("smart_auto_answering") && SmartAnswerUtils.isSmartAnswered()) {
                    SmartAnswerUtils.stopGuidance();
                    SmartAnswerUtils.setSmartAnswered(false);
                }
                InCallPresenter.getInstance().getBikeModeController().onTrigger(this, handle, whichHandle);
                CommonAppLogging.incomingCall_decline();
                SmartCallUtil.setSmartRejectAppLogging(getContext());
                getPresenter().onDecline(getContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void onGrabbedStateChange(View handle, int grabbedState) {
    }

    @Override
    public void updateIncomingCallWidgetLayout() {
    }

    /**
     * The default offset is a third of the display height, or half on tablet UX. When the reject
     * service is available, the offset becomes the display height minus the message content
     * height, but never at or above the status bar. Example: height 2000 and content 1500 give
     * 500. Content of 1950 gives 50, which is at most a status bar of 80, so the offset becomes
     * 80.
     */
    @Override
    public void setDrawerTopOffset() {
        if (mRejectCallWithMsgDrawer == null) {
            Log.d(LOG_TAG, "setDrawerTopOffset : mRejectCallWithMsgDrawer is null");
            return;
        }

        int topOffset = mDisplayHeight / 3;
        if (UiAdapter.getInstance().isTabletUX() == true) {
            topOffset = mDisplayHeight / 2;
        }
        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            if (AgifCallServiceUtils.isAvailableAgifCallService(this.getContext())) {
                int statusBarHeight = ScreenControlUtils.getStatusBarHeight(this.getContext());
                // Reads mRejectCallWithMsgContent without a null check; only the drawer is checked
                // above.
                int rejectMsgContentHeight = mRejectCallWithMsgContent.getRejectMsgContentHeight();
                topOffset = mDisplayHeight - rejectMsgContentHeight;
                if (rejectMsgContentHeight <= 0 || topOffset <= statusBarHeight) {
                    topOffset = statusBarHeight;
                }
            }
        }
        Log.d(LOG_TAG, "setDrawerTopOffset : mRejectCallWithMsgDrawer is " + topOffset);
        mRejectCallWithMsgDrawer.setTopOffset(topOffset);
    }
}
