/*
 * Builds and drives the six-slot voice call button panel with its end call button. onCreate must
 * run first, because it sets the delegate and chooser that onCreateView reads. onCreateView picks
 * a layout type, binds the views, registers an animation element and creates the controllers, then
 * sets isUiReady. updateButtonStates asks the chooser which controller ids fill the slots and
 * binds each controller to its slot. Presenter callbacks reach single controllers through
 * getCallButtonController by id, and most of them do nothing unless isUiReady is true, which holds
 * only from the end of onCreateView until onDestroyView.
 */
package com.android.incallui.button;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.DialpadUi;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.anim.AnimationCenter;
import com.android.incallui.anim.AnimationListenerAdapter;
import com.android.incallui.anim.VoiceCallButtonElement;
import com.android.incallui.button.controller.AddCallButtonController;
import com.android.incallui.button.controller.BluetoothButtonController;
import com.android.incallui.button.controller.CallButtonController;
import com.android.incallui.button.controller.CameraButtonController;
import com.android.incallui.button.controller.DialpadButtonController;
import com.android.incallui.button.controller.ExtraVolumeButtonController;
import com.android.incallui.button.controller.HoldButtonController;
import com.android.incallui.button.controller.MuteButtonController;
import com.android.incallui.button.controller.OneWayCameraButtonController;
import com.android.incallui.button.controller.RcsPromotedButtonController;
import com.android.incallui.button.controller.RcsShareButtonController;
import com.android.incallui.button.controller.RecordButtonController;
import com.android.incallui.button.controller.RttButtonController;
import com.android.incallui.button.controller.SpeakerButtonController;
import com.android.incallui.button.controller.SwitchVideoButtonController;
import com.android.incallui.button.widget.CheckableLabeledButton;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.util.CallAnimationUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VoWifiStateTracker;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.widget.SemHoverPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Slots 0 to 2 form the first row and slots 3 to 5 the second row, as addAnimationElement
 * registers them. Which controller owns a slot can change each time updateButtonStates runs.
 */
public class VoiceCallButtonFragment extends CallButtonFragment {

    /* Fields */
    private static final int BUTTON_COUNT = 6;
    private static final String LOG_TAG = "VoiceCallButtonFragment";
    /**
     * Only its Y position in window coordinates is read, by getCenterOfButtonsY.
     */
    protected View centerOfButtons;
    /**
     * Fills an id list in slot order and returns a placement code; the code is compared with
     * placement to detect a new arrangement.
     */
    protected CallButtonChooser chooser;
    /**
     * Set from getPresenter in onCreate and passed to every controller; it stays null until
     * onCreate has run.
     */
    protected CallButtonUiDelegate delegate;
    protected ImageButton endCallButton;
    protected View firstRowButtons;
    protected View firstRowStaticArea;
    /**
     * Guards every callback that touches views; callbacks can arrive before inflation or after the
     * views are torn down.
     */
    protected boolean isUiReady;
    /**
     * Chosen in onCreateView before anything reads it; the background drawables, fades and focus
     * rules all branch on it.
     */
    protected LayoutType layoutType;
    /**
     * Looked up linearly by id; addButtonControllers clears it before refilling it.
     */
    protected List<CallButtonController> buttonControllers = new ArrayList<>();
    protected CheckableLabeledButton[] buttons = new CheckableLabeledButton[BUTTON_COUNT];
    /**
     * Starts at 0, so a first chooser result of 0 counts as unchanged and the controllers are not
     * detached on that pass.
     */
    protected int placement;
    protected View secondRowButtons;

    /* Methods */
    protected void addAnimationElement(AnimationCenter animationCenter) {
        // Packs both rows, their slots, the end call button and the layout type into one element,
        // so the animation center can move them together and report numeric states back to this
        // fragment.
        VoiceCallButtonElement element = new VoiceCallButtonElement();
        element.putUpperButtons(this.firstRowButtons, this.buttons[0], this.buttons[1],
                this.buttons[2]);
        element.putUnderButtons(this.secondRowButtons, this.buttons[3], this.buttons[4],
                this.buttons[5]);
        element.putEndCallButton(this.endCallButton);
        element.putLayoutType(this.layoutType);
        // Both callbacks ignore every state while isUiReady is false, because the views they touch
        // belong only to the current inflation.
        element.putListener(new AnimationListenerAdapter() {
            public void onAnimationEnd(int state) {
                if (VoiceCallButtonFragment.this.isUiReady) {
                    switch (state) {
                        // Opening in state 2 fades backgrounds at its start and disallows
                        // controller 16 at its end. State 4 reverses this: it allows controller 16
                        // and shows the first row and the end call button at its start, and
                        // restores backgrounds at its end.
                        case 2:
                            VoiceCallButtonFragment.this.getCallButtonController(16)
                                    .setAllowed(false);
                            return;
                        case 4:
                            VoiceCallButtonFragment.this.onConferenceManagerOpened(false);
                            return;
                        default:
                            return;
                    }
                }
            }

            public void onAnimationStart(int state) {
                if (VoiceCallButtonFragment.this.isUiReady) {
                    switch (state) {
                        case 1:
                            VoiceCallButtonFragment.this.setVisible(true);
                            return;
                        case 2:
                            VoiceCallButtonFragment.this.onConferenceManagerOpened(true);
                            return;
                        case 4:
                            VoiceCallButtonFragment.this.getCallButtonController(16)
                                    .setAllowed(true);
                            VoiceCallButtonFragment.this.setFirstRowButtonsAllowed(true);
                            VoiceCallButtonFragment.this.setEndCallButtonAllowed(true);
                            return;
                        // Restores the first row and the end call button without touching
                        // controller 16.
                        case 16:
                            VoiceCallButtonFragment.this.setFirstRowButtonsAllowed(true);
                            VoiceCallButtonFragment.this.setEndCallButtonAllowed(true);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        // onDestroyView later calls remove(1) on the same animation center.
        animationCenter.add(element);
    }

    protected void addButtonControllers() {
        Log.v(LOG_TAG, "addButtonControllers", true);
        // Clearing first means a second onCreateView does not leave two controllers per id.
        // Otherwise lookups would return the older one, which is bound to views from the old
        // inflation.
        this.buttonControllers.clear();
        // Registers fourteen controllers, all sharing the delegate. getCallButtonController
        // returns the first one whose id matches.
        this.buttonControllers.add(new AddCallButtonController(this.delegate));
        this.buttonControllers.add(new ExtraVolumeButtonController(this.delegate));
        this.buttonControllers.add(new BluetoothButtonController(this.delegate));
        this.buttonControllers.add(new SpeakerButtonController(this.delegate));
        this.buttonControllers.add(new DialpadButtonController(this.delegate));
        this.buttonControllers.add(new MuteButtonController(this.delegate));
        this.buttonControllers.add(new CameraButtonController(this.delegate));
        this.buttonControllers.add(new OneWayCameraButtonController(this.delegate));
        this.buttonControllers.add(new SwitchVideoButtonController(this.delegate));
        this.buttonControllers.add(new RecordButtonController(this.delegate));
        this.buttonControllers.add(new HoldButtonController(this.delegate));
        this.buttonControllers.add(new RttButtonController(this.delegate));
        this.buttonControllers.add(new RcsPromotedButtonController(this.delegate));
        this.buttonControllers.add(new RcsShareButtonController(this.delegate));
        // Binds slots now, before isUiReady is set, so the panel is populated on its first layout.
        updateButtonStates();
    }

    public int getCenterOfButtonsY() {
        // Returns 0 before inflation, or when the layout has no center marker.
        if (this.centerOfButtons != null) {
            int[] centerLocation = new int[2];
            this.centerOfButtons.getLocationInWindow(centerLocation);
            return centerLocation[1];
        }
        return 0;
    }

    public int getEndCallButtonDiameter() {
        // Returns 0 before the view exists. Afterwards it reads the laid-out height, which is also
        // 0 until the first layout pass.
        if (!this.isUiReady) {
            return 0;
        }
        int diameter = this.endCallButton.getHeight();
        Log.v(LOG_TAG, "getEndCallButtonDiameter: " + diameter);
        return diameter;
    }

    public int[] getEndCallButtonPivot() {
        // Pivot = absolute left and top plus half the diameter. For example, left 300, top 1800
        // and height 160 give radius 80 and pivot {380, 1880}. Once the button has been bound but
        // isUiReady is false, the diameter is 0 and the pivot is the top-left corner.
        if (this.endCallButton == null) {
            return null;
        }
        int top = CallAnimationUtils.getAbsolutePositionTop(this.endCallButton);
        int left = CallAnimationUtils.getAbsolutePositionLeft(this.endCallButton);
        int radius = getEndCallButtonDiameter() / 2;
        int[] pivot = new int[]{left + radius, top + radius};
        Log.v(LOG_TAG, "getEndCallButtonPivot: " + pivot[0] + ", " + pivot[1]);
        return pivot;
    }

    public void onAudioChanged(int state) {
        // An audio route change refreshes the controllers with ids 2, 8 and 4.
        if (this.isUiReady) {
            getCallButtonController(2).updateState();
            getCallButtonController(8).updateState();
            getCallButtonController(4).updateState();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(LOG_TAG, "onConfigurationChanged", true);
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields must be set here, because onCreateView reads the delegate and
        // addButtonControllers reads the chooser.
        this.delegate = getPresenter();
        this.chooser = CallButtonChooserFactory.newButtonChooser();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        int layout;
        Log.v(LOG_TAG, "onCreateView", true);
        // Vertical is the default, and the switch below also falls back to the vertical layout for
        // any other value.
        this.layoutType = LayoutType.NORMAL_VERTICAL;
        // A covering mobile keyboard or multi-window mode selects the compact layout, but a
        // visible RTT view keeps the vertical one.
        if (InCallUtils.isMobileKeyboardCovered(true)
                || UiAdapter.getInstance().isShowMultiWindowMode()) {
            if (this.delegate.isRttVisible()) {
                this.layoutType = LayoutType.NORMAL_VERTICAL;
            } else {
                this.layoutType = LayoutType.MULTI_WINDOW;
            }
        }
        switch (this.layoutType) {
            case NORMAL_VERTICAL:
                layout = R.layout.voice_call_button_fragment;
                break;
            case MULTI_WINDOW:
                layout = R.layout.voice_call_button_mw_fragment;
                break;
            default:
                layout = R.layout.voice_call_button_fragment;
                break;
        }
        View view = inflater.inflate(layout, parent, false);
        // All six slots must be bound before updateButtonBackground, which touches every slot, and
        // before any animation element is built.
        this.buttons[0] = (CheckableLabeledButton) view.findViewById(R.id.first_button);
        this.buttons[1] = (CheckableLabeledButton) view.findViewById(R.id.second_button);
        this.buttons[2] = (CheckableLabeledButton) view.findViewById(R.id.third_button);
        this.buttons[3] = (CheckableLabeledButton) view.findViewById(R.id.fourth_button);
        this.buttons[4] = (CheckableLabeledButton) view.findViewById(R.id.fifth_button);
        this.buttons[5] = (CheckableLabeledButton) view.findViewById(R.id.sixth_button);
        // Runs after layoutType is fixed, so it picks the drawable that matches the inflated
        // layout.
        updateButtonBackground();
        this.endCallButton = (ImageButton) view.findViewById(R.id.end_call_button);
        // A click logs the displayed call for app logging first, then hands the end call to the
        // delegate.
        this.endCallButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VoiceCallAppLogging.fullScreen_endCall(InCallUtils.getCallToDisplay());
                VoiceCallButtonFragment.this.delegate.endCallClicked();
            }
        });
        // semGetHoverPopup is looked up by reflection, so a null result is tolerated and the
        // gravity is then left alone.
        SemHoverPopupWindow hoverPopup = (SemHoverPopupWindow) ReflectUtil.invoke(this.endCallButton,
                ReflectUtil.getMethod(View.class, "semGetHoverPopup", boolean.class), true);
        if (hoverPopup != null) {
            hoverPopup.setGravity(20561);
        }
        // Uses an inherited field; the navigation bar is updated only when the chosen layout
        // contains that area.
        this.mNavigationBarArea = view.findViewById(R.id.navigation_bar_area);
        if (this.mNavigationBarArea != null) {
            updateNavigationBar();
        }
        this.firstRowButtons = view.findViewById(R.id.first_row_buttons);
        this.secondRowButtons = view.findViewById(R.id.second_row_buttons);
        this.centerOfButtons = view.findViewById(R.id.center_of_buttons);
        this.firstRowStaticArea = view.findViewById(R.id.first_row_static_area);
        // The static area height is computed once per inflation, from the font scale at that
        // moment.
        updateFirstRowStaticArea();
        InCallActivity activity = this.delegate.getActivity();
        // The animation element is registered only when both the activity and its animation center
        // exist.
        if (!(activity == null || activity.getAnimationCenter() == null)) {
            addAnimationElement(activity.getAnimationCenter());
        }
        addButtonControllers();
        // Set last, so callbacks arriving during setup are ignored until every view and controller
        // is bound.
        this.isUiReady = true;
        return view;
    }

    public void onDestroyView() {
        Log.v(LOG_TAG, "onDestroyView", true);
        super.onDestroyView();
        // Removes entry 1 from the animation center and clears isUiReady, so later presenter
        // callbacks become no-ops even though the fields still hold the old views.
        InCallActivity activity = this.delegate.getActivity();
        if (!(activity == null || activity.getAnimationCenter() == null)) {
            activity.getAnimationCenter().remove(1);
        }
        this.isUiReady = false;
    }

    public void onDialpadVisibilityChange(boolean isVisible) {
        if (this.isUiReady) {
            super.onDialpadVisibilityChange(isVisible);
            int alpha;
            Drawable background;
            // With button backgrounds enabled, a visible dialpad sets the first-row background
            // alpha to 0 and a hidden one restores 255. In multi-window the second row fades too.
            if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                if (this.buttons[0].getBackground() != null) {
                    background = this.buttons[0].getBackground();
                    if (isVisible) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                    }
                    background.setAlpha(alpha);
                }
                if (this.buttons[1].getBackground() != null) {
                    background = this.buttons[1].getBackground();
                    if (isVisible) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                    }
                    background.setAlpha(alpha);
                }
                if (this.buttons[2].getBackground() != null) {
                    background = this.buttons[2].getBackground();
                    if (isVisible) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                    }
                    background.setAlpha(alpha);
                }
                if (this.layoutType == LayoutType.MULTI_WINDOW) {
                    if (this.buttons[3].getBackground() != null) {
                        background = this.buttons[3].getBackground();
                        if (isVisible) {
                            alpha = 0;
                        } else {
                            alpha = 255;
                        }
                        background.setAlpha(alpha);
                    }
                    if (this.buttons[4].getBackground() != null) {
                        background = this.buttons[4].getBackground();
                        if (isVisible) {
                            alpha = 0;
                        } else {
                            alpha = 255;
                        }
                        background.setAlpha(alpha);
                    }
                    if (this.buttons[5].getBackground() != null) {
                        background = this.buttons[5].getBackground();
                        if (isVisible) {
                            alpha = 0;
                        } else {
                            alpha = 255;
                        }
                        background.setAlpha(alpha);
                    }
                }
            }
            // With the dialpad visible in the vertical layout, moving focus up from slot 4 lands
            // on the dialpad zero key. Otherwise -1 (View.NO_ID) restores the default focus
            // search.
            if (!isVisible || this.layoutType != LayoutType.NORMAL_VERTICAL) {
                this.buttons[4].setNextFocusUpId(-1);
            } else {
                DialpadUi dialpadUi = UiAdapter.getInstance().getDialpadUi();
                if (dialpadUi != null && dialpadUi.getView() != null) {
                    View zeroButton = dialpadUi.getView().findViewById(R.id.zero);
                    if (zeroButton != null) {
                        this.buttons[4].setNextFocusUpId(zeroButton.getId());
                    }
                }
            }
            // Re-evaluates first-row visibility last, since it depends on the dialpad state just
            // applied.
            showFirstRowButtons();
        }
    }

    public void onMuteChanged(boolean muted) {
        if (this.isUiReady) {
            // A mute change refreshes the controller with id 32.
            getCallButtonController(32).updateState();
        }
    }

    public void onResume() {
        super.onResume();
        // Refreshes mute on every resume, so the mute state changed while paused is picked up.
        this.delegate.refreshMuteState();
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Deliberately a no-op: supported audio changes reach the controllers through onAudioChanged
     * instead.
     */
    public void onSupportedAudioChanged(int supportedAudio) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v(LOG_TAG, "onViewCreated", true);
        super.onViewCreated(view, savedInstanceState);
    }

    public void onVoWifiStateChanged(boolean show) {
        if (this.isUiReady) {
            // A VoWiFi change refreshes controller 2 and recomputes the end call icon.
            getCallButtonController(2).updateState();
            updateEndCallButton();
        }
    }

    public void onWiFiConnected(boolean connected) {
        // A Wi-Fi change only affects the end call icon.
        if (this.isUiReady) {
            updateEndCallButton();
        }
    }

    public void setCallButtonContainerVisibility(boolean visible) {
        if (this.isUiReady) {
            Log.v(LOG_TAG, "setCallButtonContainerVisibility: " + visible, true);
            if (this.firstRowButtons != null) {
                // INVISIBLE rather than GONE keeps the layout space, so the end call pivot and the
                // center Y stay measurable.
                this.firstRowButtons.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            if (this.secondRowButtons != null) {
                this.secondRowButtons.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
            if (this.endCallButton != null) {
                this.endCallButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void setEnabled(boolean isEnabled) {
        // Only disabling is handled here; passing true does nothing.
        if (this.isUiReady && !isEnabled) {
            Log.v(LOG_TAG, "setEnabled: disable buttons", true);
            for (CallButtonController controller : this.buttonControllers) {
                controller.setEnabled(false);
            }
        }
    }

    protected void setEndCallButtonAllowed(boolean allowed) {
        if (this.isUiReady) {
            Log.v(LOG_TAG, "setEndCallButtonAllowed: " + allowed, true);
            // INVISIBLE keeps the button's space, so the animation pivot stays valid while it is
            // hidden.
            this.endCallButton.setVisibility(allowed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setFirstRowButtonsAllowed(boolean allowed) {
        if (this.isUiReady) {
            Log.v(LOG_TAG, "setFirstRowButtonsAllowed: " + allowed, true);
            this.firstRowButtons.setVisibility(allowed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void showEndCallButton() {
        if (!this.isUiReady) {
            return;
        }
        // Hidden only when the layout is multi-window and the dialpad is visible; shown in every
        // other case.
        setEndCallButtonAllowed(
                LayoutType.MULTI_WINDOW != this.layoutType || !this.delegate.isDialpadVisible());
    }

    protected void showFirstRowButtons() {
        if (this.isUiReady) {
            // The first row is hidden while the dialpad or the conference call manager is showing.
            setFirstRowButtonsAllowed(
                    (this.delegate.isDialpadVisible() || UiAdapter.getInstance()
                            .getConferenceCallManagerShowingState()) ? false : true);
        }
    }

    public void updateBluetoothButton(boolean show) {
        if (this.isUiReady) {
            // Refreshes the controller with id 4.
            getCallButtonController(4).updateState();
        }
    }

    protected void updateButtonBackground() {
        // Called from onCreateView after the slots are bound and layoutType is fixed; it does
        // nothing when backgrounds are disabled.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            Log.v(LOG_TAG, "isEnabledShowButtonBackground", true);
            int res = R.drawable.accessibility_button_background;
            if (this.layoutType == LayoutType.MULTI_WINDOW) {
                res = R.drawable.accessibility_button_background_mw;
            }
            for (int id = 0; id < BUTTON_COUNT; id++) {
                this.buttons[id].setButtonBackground(res);
            }
        }
    }

    protected void updateButtonStates() {
        boolean changed;
        List<Integer> buttonIds = new ArrayList<>();
        // The chooser fills buttonIds in slot order; ids beyond the sixth are never read.
        int buttonPlacement = this.chooser.getButtonPlacement(buttonIds);
        if (this.placement != buttonPlacement) {
            changed = true;
        } else {
            changed = false;
        }
        Log.v(LOG_TAG, "updateButtonStates" + (changed ? ": changed" : "..."), true);
        // On a new placement every controller is detached first, so no controller keeps a slot
        // that another now owns.
        if (changed) {
            this.placement = buttonPlacement;
            for (CallButtonController controller : this.buttonControllers) {
                controller.setButton(null);
            }
        }
        // Slots past the end of the id list are made INVISIBLE; for example, four ids leave slots
        // 4 and 5 hidden. Each listed id must belong to a registered controller, or
        // getCallButtonController fails.
        for (int i = 0; i < BUTTON_COUNT; i++) {
            if (i >= buttonIds.size()) {
                this.buttons[i].setVisibility(View.INVISIBLE);
            } else {
                CallButtonController controller2 = getCallButtonController(
                        buttonIds.get(i).intValue());
                controller2.setButton(this.buttons[i]);
                controller2.updateState();
            }
        }
    }

    public void updateCallButtons(Call call) {
        // update is true when the refresh must be skipped: when the UI is not ready, or when the
        // presenter is holding off updates for an animation.
        boolean update = !this.isUiReady || InCallPresenter.getInstance().needToSkipUpdateForAnim();
        if (!update) {
            showFirstRowButtons();
            showEndCallButton();
            // Runs after the show calls, so an auto-answered call hides the whole container even
            // though the first row was just allowed.
            if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                if (AnswerMemoUtils.isAutoAnswered()) {
                    setCallButtonContainerVisibility(false);
                }
            }
            updateEndCallButton();
            updateButtonStates();
        }
    }

    protected void updateEndCallButton() {
        boolean vowifi = false;
        // The end call icon changes only with this feature. vowifiType records which rule decided
        // the channel and is used only in the log.
        if (InCallUIFeature.hasFeature("show_vowifi_endcall_button")) {
            Call call = InCallUtils.getCallToDisplay();
            // With no call to display the method returns early, which leaves the icon unchanged
            // and skips the SVD log as well.
            if (call == null) {
                return;
            }
            int vowifiType;
            boolean activeChannel = false;
            // For an outgoing call, the spr_vowifi_ui feature needs only VoWiFi availability;
            // without it the call must also be in the PS domain. Any other state checks for an
            // ePDG call or conference.
            if (Call.State.isOutgoing(call.getState())) {
                if (InCallUIFeature.hasFeature("spr_vowifi_ui")) {
                    vowifiType = 1;
                    activeChannel = ImsCommonUtils.isAvailableVoWiFi();
                } else {
                    vowifiType = 2;
                    activeChannel = CallTypeUtils.isPSDomain(call) && ImsCommonUtils
                            .isAvailableVoWiFi();
                }
            } else {
                vowifiType = 3;
                activeChannel = CallTypeUtils.isEpdgCall(call) ||
                        CallTypeUtils.isEpdgConferenceCall(call);
            }
            // With both the att_volte_ui and tablet_device features, an active network overrides
            // the earlier result. Type 1 is ConnectivityManager.TYPE_WIFI, so only Wi-Fi counts;
            // with no active network the earlier result stands.
            if (InCallUIFeature.hasFeature("att_volte_ui")
                    && InCallUIFeature.hasFeature("tablet_device")) {
                NetworkInfo info = ((ConnectivityManager) InCallApp.getInstance()
                        .getApplicationContext()
                        .getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                if (info != null) {
                    vowifiType = 4;
                    if (info.getType() == 1) {
                        vowifi = true;
                    }
                    activeChannel = vowifi;
                }
            }
            int icon;
            Log.v(LOG_TAG, "updateEndCallButton = " + activeChannel + "(" + vowifiType + ")",
                    true);
            // An active VoWiFi channel picks one of two VoWiFi icons: the spr variant under
            // spr_vowifi_ui or when a Kineto VoWiFi client exists, otherwise the att variant.
            if (activeChannel) {
                if (InCallUIFeature.hasFeature("spr_vowifi_ui")) {
                    icon = R.drawable.sec_voicecall_button_endcall_vowifi_icon_spr;
                } else if (VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
                    icon = R.drawable.sec_voicecall_button_endcall_vowifi_icon_spr;
                } else {
                    icon = R.drawable.sec_voicecall_button_endcall_vowifi_icon_att;
                }
            } else {
                icon = R.drawable.sec_voicecall_button_endcall_icon;
            }
            this.endCallButton.setImageResource(icon);
        }
        // SVD support only logs here and changes nothing.
        if (InCallUIFeature.hasFeature("support_spr_svd")) {
            Log.v(LOG_TAG, "updateEndCallButton: SVD", true);
        }
    }

    protected void updateFirstRowStaticArea() {
        if (this.firstRowStaticArea != null) {
            // Height = two label lines + label top margin + icon size. The label dimension is
            // converted back to dp, scaled by the font scale capped at 1.2, and converted to
            // pixels with unit 1 (COMPLEX_UNIT_DIP).
            float density = getResources().getDisplayMetrics().density;
            float fontScale = getResources().getConfiguration().fontScale;
            float MAX_FONT_SCALE = 1.2f;
            if (fontScale > MAX_FONT_SCALE) {
                fontScale = MAX_FONT_SCALE;
            }
            // Worked example: density 3 and a 42px label give 14dp; font scale 1.5 is capped to
            // 1.2, giving 16.8dp, which is 50.4px, cast to 50 and doubled to 100 before the margin
            // and icon are added. The cast happens before the doubling.
            int height = ((int) TypedValue.applyDimension(1,
                    (getResources().getDimension(R.dimen.checkable_labeled_button_label_size)
                            / density) * fontScale,
                    getResources().getDisplayMetrics())) * 2;
            height += getResources().getDimensionPixelSize(
                    R.dimen.checkable_labeled_button_label_margin_top) +
                    getResources()
                            .getDimensionPixelSize(R.dimen.checkable_labeled_button_icon_size);
            ViewGroup.LayoutParams params = this.firstRowStaticArea.getLayoutParams();
            params.height = height;
            this.firstRowStaticArea.setLayoutParams(params);
        }
    }

    public void updateRecordButton(boolean show) {
        if (this.isUiReady) {
            // Refreshes the controller with id 512.
            getCallButtonController(512).updateState();
        }
    }

    public void updateRttButton(Call call) {
        if (this.isUiReady) {
            // Refreshes the controller with id 2048.
            getCallButtonController(2048).updateState();
        }
    }

    private CallButtonController getCallButtonController(int id) {
        // Linear search that returns the first match. An unknown id reaches Assert.fail and then
        // null; the callers here use the result directly, so every id they pass must be
        // registered.
        for (CallButtonController controller : this.buttonControllers) {
            if (controller.getCallButtonId() == id) {
                return controller;
            }
        }
        Assert.fail();
        return null;
    }

    private void onConferenceManagerOpened(boolean open) {
        // Mirrors the dialpad fade for the conference manager: open sets alpha 0 and closed
        // restores 255. The first-row slots are always faded, and more of the second row depending
        // on the layout.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            int alpha;
            Drawable background;
            if (this.buttons[0].getBackground() != null) {
                background = this.buttons[0].getBackground();
                if (open) {
                    alpha = 0;
                } else {
                    alpha = 255;
                }
                background.setAlpha(alpha);
            }
            if (this.buttons[1].getBackground() != null) {
                background = this.buttons[1].getBackground();
                if (open) {
                    alpha = 0;
                } else {
                    alpha = 255;
                }
                background.setAlpha(alpha);
            }
            if (this.buttons[2].getBackground() != null) {
                background = this.buttons[2].getBackground();
                if (open) {
                    alpha = 0;
                } else {
                    alpha = 255;
                }
                background.setAlpha(alpha);
            }
            if (this.layoutType == LayoutType.MULTI_WINDOW) {
                if (this.buttons[3].getBackground() != null) {
                    background = this.buttons[3].getBackground();
                    if (open) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                    }
                    background.setAlpha(alpha);
                }
                if (this.buttons[4].getBackground() != null) {
                    background = this.buttons[4].getBackground();
                    if (open) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                    }
                    background.setAlpha(alpha);
                }
            }
            if (this.buttons[5].getBackground() != null) {
                background = this.buttons[5].getBackground();
                if (open) {
                    alpha = 0;
                } else {
                    alpha = 255;
                }
                background.setAlpha(alpha);
            }
        }
    }
}
