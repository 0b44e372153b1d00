/*
 * Base fragment for the in-call control buttons. It implements the button UI contract mostly with
 * empty hooks and null or zero accessors, and adds shared layout math that sizes the margins of
 * two button rows and an end-call container from the content view size, or from the display size
 * when that is missing. onCreate registers the fragment as a content-view-change listener, and
 * also as an emergency-mode listener when that feature is present; onDestroy removes the same
 * listeners. onViewCreated waits for the first global layout pass before telling the presenter the
 * UI is ready. onResume refreshes the navigation-bar spacer. onCreateView inflates nothing itself,
 * so the protected view fields are null unless something else assigns them.
 */
package com.android.incallui.button;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.android.incallui.AnswerUi;
import com.android.incallui.BaseFragment;
import com.android.incallui.Call;
import com.android.incallui.CallButtonPresenter;
import com.android.incallui.CallButtonUi;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ScreenControlUtils;

/**
 * Fragment for call control buttons.
 */
public class CallButtonFragment
        extends BaseFragment<CallButtonPresenter, CallButtonUi>
        implements CallButtonUi, InCallPresenter.ContentViewChangeListener,
        InCallPresenter.EmergencyModeListener {

    private static final String LOG_TAG = "CallButtonFragment";

    /**
     * Spacer for the system navigation bar. updateNavigationBar shows it only in portrait, on
     * devices with a navigation bar, outside multi-window and keyboard-cover modes; while it is
     * null, that method does nothing.
     */
    protected View mNavigationBarArea;

    /**
     * setCallButtonContainerVisibility toggles this together with mEndCallButtonContainer, and
     * only when both are non-null.
     */
    protected View mInCallButtonContainer;
    /**
     * Its checked state mirrors the recorder in updateRecordButton, which returns early while this
     * is null.
     */
    protected ToggleButton mRecordButton;
    protected ToggleButton mExtraVolumeButton;
    protected ToggleButton mMuteButton;
    protected ToggleButton mBluetoothButton;

    protected View mEndCallButtonContainer;
    protected ImageButton mEndCallButton;

    protected ViewStub mRecordButtonStub;

    /**
     * Last dialpad visibility reported to onDialpadVisibilityChange.
     */
    protected boolean mIsDialpadShowing;

    /**
     * Fraction of screen height given to the whole button area in portrait or multi-window; for
     * example, 2000 px of height gives 900 px.
     */
    protected float INCALL_BUTTON_SCALE = (float) 0.45;
    /**
     * Fraction used instead in landscape outside multi-window, so 2000 px gives 960 px.
     */
    protected float INCALL_BUTTON_SCALE_PHONE_LAND = (float) 0.48;
    /**
     * Divisor that turns the leftover vertical space into one margin unit; the row factors below
     * are multiples of that unit.
     */
    protected float INCALL_VERTICAL_MARGIN_SUM = (float) 2.5;

    /**
     * With 0.0 the upper row gets no top margin, and the lower row gets exactly one unit.
     */
    protected float INCALL_MARGIN_UPPER_TOP = (float) 0.0;
    protected float INCALL_MARGIN_UNDER_TOP = (float) 1.0;

    protected float INCALL_MARGIN_ENDCALL_TOP = (float) 1.5;
    /**
     * Bottom-margin fractions of screen height for the end-call container: portrait and
     * multi-window (plus the reject handler height), phone landscape, and tablet landscape.
     */
    protected float INCALL_MARGIN_ENDCALL_BOTTOM = (float) (0.03);
    protected float INCALL_MARGIN_ENDCALL_LAND_BOTTOM = (float) (0.03);
    protected float INCALL_MARGIN_ENDCALL_TABLET_LAND_BOTTOM = (float) (0.05);

    protected float INCALL_HORIZONTAL_MARGIN_SUM = (float) 10.0;
    /**
     * Divisor for the width left over after six multi-window buttons; it spreads that width into
     * one per-button end margin.
     */
    protected float INCALL_HORIZONTAL_MW_MARGIN_SUM = (float) 12.0;
    /**
     * Side-margin fractions of screen width for the button layout: phone portrait, and tablet or
     * landscape.
     */
    protected float INCALL_HORIZONTAL_SIDE_MARGIN = (float) (0.07);
    protected float INCALL_HORIZONTAL_TABLET_SIDE_MARGIN = (float) 0.2;

    protected float ENDCALL_HORIZONTAL_SIDE_MARGIN = (float) (0.03);
    protected float ENDCALL_HORIZONTAL_TABLET_SIDE_MARGIN = (float) 0.2;

    public enum LayoutType {
        NORMAL_VERTICAL,
        MULTI_WINDOW
    }

    /**
     * The lower row's top margin feeds getButtonViewHeight; the upper row's margins are exposed
     * through the getUpperViewMargin getters.
     */
    protected ViewGroup mInCallButtonsUpper;
    protected ViewGroup mInCallButtonsUnder;

    @Deprecated
    protected boolean isDialpadVisible() {
        return getPresenter().isDialpadVisible();
    }

    @Override
    public void queryForSwappedCall() {
    }

    @Override
    public void setupRcsCallButtons() {
    }

    @Override
    public int getEndCallButtonDiameter() {
        Log.d(LOG_TAG, "getEndCallButtonDiameter");
        return 0;
    }

    @Override
    public int[] getEndCallButtonPivot() {
        Log.d(LOG_TAG, "getEndCallButtonPivot");
        return null;
    }

    @Override
    public int getCenterOfButtonsY() {
        return 0;
    }

    /**
     * Gives the height of both button rows plus the lower row's current top margin, so the result
     * depends on updateVerticalMargin having run; for example, 150 px buttons and a 112 px margin
     * give 412 px. It returns 0 while the lower row is null, and it assumes the row's layout
     * params are MarginLayoutParams.
     */
    public int getButtonViewHeight() {
        int height = 0;
        if (mInCallButtonsUnder != null) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mInCallButtonsUnder.getLayoutParams();
            // Two rows of buttons plus the top margin of the lower row
            height = (int) getContext().getResources().getDimension(R.dimen.sec_incall_button_height) * 2 + params.topMargin;
        }
        return height;
    }

    /**
     * Returns 0 when the upper row is absent; otherwise it returns the margin last written by
     * updateVerticalMargin or the layout.
     */
    public int getUpperViewMarginTop() {
        return (mInCallButtonsUpper == null) ? 0 :
                ((ViewGroup.MarginLayoutParams) mInCallButtonsUpper.getLayoutParams()).topMargin;
    }

    public int getUpperViewMarginLeft() {
        return (mInCallButtonsUpper == null) ? 0 :
                ((ViewGroup.MarginLayoutParams) mInCallButtonsUpper.getLayoutParams()).leftMargin;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LOG_TAG, "onActivityCreated");
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void updateVideoRecordButton() {
    }

    /**
     * Sets the visibility of the buttons in the call card.
     * @param isVisible True if the view should be visible.
     */
    @Override
    public void setCallButtonContainerVisibility(boolean isVisible) {
        // Uses INVISIBLE rather than GONE, so both containers keep their space and the computed
        // margins stay valid.
        if (mInCallButtonContainer != null && mEndCallButtonContainer != null) {
            if (isVisible) {
                mInCallButtonContainer.setVisibility(View.VISIBLE);
                mEndCallButtonContainer.setVisibility(View.VISIBLE);
            } else {
                mInCallButtonContainer.setVisibility(View.INVISIBLE);
                mEndCallButtonContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void animateForManager(boolean isOpening, boolean showAfterKeyboard) {
    }

    @Override
    public void returnButtonsForManager(boolean returned) {
    }

    @Override
    public void returnButtonsForDialpad(boolean returned) {
    }

    /**
     * Updates the buttons to reflect what the current modification to the {@link Call} is
     * requesting.
     *
     * @param call The call.
     */
    @Override
    public void updateModifyRequestButtons(Call call) {
    }

    /**
     * Updates the RTT button to reflect call state and taps available.
     *
     * @param call The call.
     */
    @Override
    public void updateRttButton(Call call) {
    }

    /**
     * updates RTT button status based on the present status in
     * call from Phone(CallButtonMenu)
     */
    @Override
    public void updateRttButtonFromMenu() {
    }

    /**
     * Updates the buttons applicable for the UI.
     *
     * @param call The call.
     */
    @Override
    public void updateCallButtons(Call call) {
    }

    @Override
    public void setEnabled(boolean isEnabled) {
    }

    @Override
    public void setVisible(boolean show) {
        if (getView() == null) {
            Log.d(LOG_TAG, "setVisible - - getView() == null");
        } else if (AccessoryEventHandler.getInstance().isCoverClosed() ? false : show) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateCameraEffectLayout() {
    }

    @Override
    public ToggleButton getExtraVolumeButton() {
        return null;
    }

    @Override
    public ToggleButton getBluetoothButton() {
        return null;
    }
 
    /**
     * The fragment is its own UI, so the presenter's UI and this object are the same.
     */
    @Override
    public CallButtonUi getUi() {
        return this;
    }

    @Override
    public Button getAddCallButton() {
        return null;
    }

    @Override
    public Button getShareButton() {
        return null;
    }

    @Override
    public ViewStub getShareButtonStub() {
        return null;
    }

    @Override
    public Button getPromotedButton() {
        return null;
    }

    @Override
    public ViewStub getPromotedButtonStub() {
        return null;
    }
    
    @Override
    public void updateFullscreenMode(boolean isFullscreenMode) {
    }

    @Override
    public void showCameraEffectLayout(boolean visible) {
    }

    @Override
    public void onContentViewChanged(Point contentViewSize) {
    }

    @Override
    public void onWiFiConnected(boolean result) {

    }

    @Override
    public void updateBluetoothButton(boolean isSupported) {

    }

    /**
     * Splits the vertical button area into margins. Example in portrait: height 2000, buttons 150,
     * end-call diameter 200, handler 60 gives an area of 900 and a bottom margin of 60+60=120, so
     * the margin unit is (900-300-200-120)/2.5=112; the lower row gets 112, the upper row 0, and
     * the end-call container gets 120 at the bottom. root serves only as the early-exit check.
     */
    public void updateVerticalMargin(View root, ViewGroup in,
                                     ViewGroup under, View endCallContainer) {
        // isAdded guarantees an attached activity and resources for the getActivity and
        // getResources calls that follow.
        if (!isAdded() || root == null) {
            return;
        }

        boolean isTabletUX = UiAdapter.getInstance().isTabletUX();
        boolean isMultiWindowMode = UiAdapter.getInstance().isShowMultiWindowMode();
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Prefers the content view height; it falls back to the default display height, and stays
        // 0 if neither is available.
        int screenHeight = 0;
        if (UiAdapter.getInstance().getContentViewSize() != null) {
            screenHeight = UiAdapter.getInstance().getContentViewSize().y;
        }
        if (screenHeight <= 0 && getActivity().getWindowManager() != null &&
                getActivity().getWindowManager().getDefaultDisplay() != null) {
            screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        }

        int buttonArea = (int)(screenHeight * INCALL_BUTTON_SCALE);
        int buttonHeight = (int) getContext().getResources().getDimension(R.dimen.sec_incall_button_height);
        int buttonDiameterOfEndCall = (int) getContext().getResources().getDimension(R.dimen.sec_endcall_button_diameter);
        int rejectHandlerHeight = (int) getContext().getResources().getDimension(R.dimen.reject_call_with_message_handler_height);
        // In portrait the end-call button also sits above the reject-with-message handler, so the
        // handler height is added to its bottom margin.
        int endCallButtonMarginBottom = (int) (screenHeight * INCALL_MARGIN_ENDCALL_BOTTOM) + rejectHandlerHeight;

        // Landscape outside multi-window uses the larger area fraction and a bottom margin without
        // the handler, and zeroes the handler height so the overflow branch below subtracts
        // nothing.
        if (isLand && !isMultiWindowMode) {
            buttonArea = (int)(screenHeight * INCALL_BUTTON_SCALE_PHONE_LAND);

            if (isTabletUX || InCallUIFeature.isTablet()) {
                endCallButtonMarginBottom = (int)(screenHeight * INCALL_MARGIN_ENDCALL_TABLET_LAND_BOTTOM);
            } else {
                endCallButtonMarginBottom = (int)(screenHeight * INCALL_MARGIN_ENDCALL_LAND_BOTTOM);
            }
            rejectHandlerHeight = 0;
            Log.d(LOG_TAG, "updateVerticalMargin endCallButtonMarginBottom = "+ endCallButtonMarginBottom);
        }
        float marginHeight =
                (float) (buttonArea - (buttonHeight * 2) - buttonDiameterOfEndCall -
                        endCallButtonMarginBottom) / INCALL_VERTICAL_MARGIN_SUM;

        Log.d(LOG_TAG, "updateVerticalMargin marginHeight = "+ marginHeight);
        // When the buttons do not fit, the margins collapse to 0 and the handler height is taken
        // back out of the bottom margin. Example: height 1000 gives an area of 450 and a bottom
        // margin of 30+60=90, so 450-300-200-90 is negative; the margin becomes 0 and the bottom
        // margin becomes 30.
        if (marginHeight < 0) {
            marginHeight = 0;
            endCallButtonMarginBottom = endCallButtonMarginBottom - rejectHandlerHeight;
        }

        // Update bottom margin of the end-call button container
        if (endCallContainer != null) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) endCallContainer.getLayoutParams();
            // setLayoutParams is needed after changing the params so the view requests a new
            // layout.
            params.bottomMargin = endCallButtonMarginBottom;
            endCallContainer.setLayoutParams(params);
        }

        // Update top margins of the button rows
        if (in != null) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) in.getLayoutParams();
            // The float unit is scaled by each row's factor and truncated to whole pixels.
            params.topMargin = (int)(marginHeight * INCALL_MARGIN_UPPER_TOP);
            in.setLayoutParams(params);
        }

        if (under != null) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) under.getLayoutParams();
            params.topMargin = (int)(marginHeight * INCALL_MARGIN_UNDER_TOP);
            under.setLayoutParams(params);
        }
    }

    /**
     * Sets the horizontal spacing of the button layout. In multi-window or keyboard-cover mode it
     * spaces the visible children individually; otherwise it sets equal left and right margins on
     * the layout itself.
     */
    public void updateHorizontalMargin(ViewGroup layout) {
        if (!isAdded() || layout == null) {
            return;
        }
        Log.i(LOG_TAG, "updateHorizontalMargin");

        boolean isTabletUX = UiAdapter.getInstance().isTabletUX();
        boolean isMultiWindowMode = UiAdapter.getInstance().isShowMultiWindowMode();
        boolean isLand =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = 0;
        if (UiAdapter.getInstance().getContentViewSize() != null) {
            screenWidth = UiAdapter.getInstance().getContentViewSize().x;
        }
        if (screenWidth <= 0 && getActivity().getWindowManager() != null &&
                getActivity().getWindowManager().getDefaultDisplay() != null) {
            screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        }

        int marginWidth = 0;
        if (isMultiWindowMode || InCallUtils.isMobileKeyboardCovered()) {
            int buttonWidth = (int) getContext().getResources()
                    .getDimension(R.dimen.sec_incall_mw_button_width);
            // Spread the space left by six buttons over the margin ratio sum.
            marginWidth = (int) ((screenWidth - (buttonWidth * 6)) / INCALL_HORIZONTAL_MW_MARGIN_SUM);

            View childView = null;

            for (int i = 0; i < layout.getChildCount(); i ++) {
                // Only visible children are touched; hidden children keep whatever margin they
                // had.
                if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                    childView = layout.getChildAt(i);
                    Log.d(LOG_TAG, "updateHorizontalMargin childView = "
                            + childView.toString());
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) childView.getLayoutParams();
                    params.setMarginEnd(marginWidth);
                    childView.setLayoutParams(params);
                }
            }

            // Clear the end margin of the last visible button.
            if (childView != null) {
                Log.d(LOG_TAG, "updateHorizontalMargin last childView = "
                        + childView.toString());
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) childView.getLayoutParams();
                params.setMarginEnd(0);
                childView.setLayoutParams(params);
            }
        } else {
            // Example: width 1080 gives 75 px on each side on a phone in portrait, and 216 px with
            // the tablet or landscape fraction.
            if (isTabletUX || isLand) {
                marginWidth = (int) (screenWidth * INCALL_HORIZONTAL_TABLET_SIDE_MARGIN);
            } else {
                marginWidth = (int) (screenWidth * INCALL_HORIZONTAL_SIDE_MARGIN);
            }
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.rightMargin = marginWidth;
            params.leftMargin = marginWidth;
            layout.setLayoutParams(params);
        }
        Log.d(LOG_TAG, "updateHorizontalMargin marginWidth = " + marginWidth);
    }


    @Override
    public void onDialpadVisibilityChange(boolean isShowing) {
        mIsDialpadShowing = isShowing;
        // Picks the call to show from the global call list and refreshes buttons for it.
        // updateCallButtons is empty in this class, so the refresh takes effect only where that
        // method is overridden.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        updateCallButtons(call);
    }

    @Override
    public void onAudioChanged(int mAudioRoute){

    }

    @Override
    public void onMuteChanged(boolean isMute){

    }

    @Override
    public void onSupportedAudioChanged(int supportedAudioRoute) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature check here must match the one in onDestroy so that every added listener is
        // removed.
        if (InCallUIFeature.hasFeature("support_safetycare")) {
            InCallPresenter.getInstance().addEmergencyModeListener(this);

        }
        InCallPresenter.getInstance().addContentViewChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getView() != null) {
            ViewTreeObserver vto = getView().getViewTreeObserver();

            // Runs after the first layout pass, when the views have real sizes, before the
            // presenter is told the UI is ready.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver observer = null;
                    // Reads the observer again from the current view instead of reusing vto,
                    // because an observer can stop being alive; without a live observer it returns
                    // without notifying.
                    if (getView() != null) {
                        observer = getView().getViewTreeObserver();
                    }

                    if (observer != null && observer.isAlive()) {
                        Log.v(LOG_TAG, "onGlobalLayout...");
                        // Removing the listener first limits the ready callback to one per
                        // listener, even though later layout passes still happen.
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        return;
                    }

                    if (getPresenter() != null) {
                        getPresenter().onCallButtonUiReady();
                    }

                }
            });
        }
    }

    @Override
    public CallButtonPresenter createPresenter() {
        return new CallButtonPresenter();
    }

    @Deprecated
    protected void setAudioMode(int mode) {
        getPresenter().setAudioMode(mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");
        // Lets BaseFragment do its setup, but returns no view, so the layout must be supplied
        // elsewhere.
        super.onCreateView(inflater, container, savedInstanceState);
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation or multi-window state may have changed while paused, so the spacer is
        // re-evaluated on every resume.
        updateNavigationBar();
    }

    @Override
    public void updateRecordButton(boolean enabled) {
        PhoneVoiceRecorderManager recorderMgr =
                InCallPresenter.getInstance().getRecorderMgr();
        if (recorderMgr == null || mRecordButton == null) {
            return;
        }
        // Reflects the recorder's actual state, whatever enabled says.
        mRecordButton.setChecked(recorderMgr.isRecording());
        AnswerUi answerUi = UiAdapter.getInstance().getAnswerUi();
        if (answerUi != null
                && answerUi.isAnswerAnimationRunning()) {
            Log.d(LOG_TAG, "updateRecordButton: answer animation is running");
            // A running answer animation overrides the caller and keeps the button disabled.
            enabled = false;
        }
        mRecordButton.setEnabled(enabled);
    }

    @Override
    public void onEmergencyModeChange(int emergencyMode) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (InCallUIFeature.hasFeature("support_safetycare")) {
            InCallPresenter.getInstance().removeEmergencyModeListener(this);

        }
        InCallPresenter.getInstance().removeContentViewChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void updateNavigationBar() {
        if (mNavigationBarArea != null) {
            if (ScreenControlUtils.hasNavigationBar(getContext())) {
                boolean isMultiWindowOrCoverMode = false;
                if (UiAdapter.getInstance().isInMultiWindowMode() ||
                        InCallUtils.isMobileKeyboardCovered()) {
                    isMultiWindowOrCoverMode = true;
                }
                boolean isLand = (getResources() != null && getResources().getConfiguration()
                        != null &&
                        getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE);
                // GONE removes the spacer's height entirely in landscape or in multi-window or
                // cover mode.
                mNavigationBarArea.setVisibility((isLand ||
                        isMultiWindowOrCoverMode) ? View.GONE : View.VISIBLE);
            } else {
                mNavigationBarArea.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Opens the phone app's IMS conference activity in add-user mode. The voice flag is set only
     * for PS voice calls, the activity is kept out of recents, and a missing activity is logged
     * and otherwise ignored.
     */
    @Override
    public void showAddUserForConferenceCall() {
        Intent intent = new Intent();

        ComponentName componentName = new ComponentName("com.android.phone",
                "com.android.phone.ims.IMSConferenceCallActivity");
        intent.setComponent(componentName);
        if (CallTypeUtils.isPSVoiceCall()) {
            intent.putExtra(CONF_TYPE_VOICE, true);
        }

        intent.putExtra(ADD_USER_TO_CONF, true);
        intent.putExtra(DEL_USER_FRM_CONF, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "startActivity() failed: " + e);
        }
    }

    @Override
    public void onVoWifiStateChanged(boolean isEnabled) {
    }

    @Override
    public void onBackPress() {

    }

    /**
     * Intent extra keys read by the conference activity started in showAddUserForConferenceCall.
     */
    public static final String CONF_TYPE_VOICE = "CONF_TYPE_VOICE";
    public static final String ADD_USER_TO_CONF = "ADD_USER_TO_CONF";
    public static final String DEL_USER_FRM_CONF = "DEL_USER_FRM_CONF";
}
