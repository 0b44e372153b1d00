/*
 * Builds and handles the options menu shown during a video call. prepareOptionsMenu walks the
 * inflated menu and, for each anchor item it finds, runs a manage helper that sets visibility,
 * enabled state and titles from the CallList, audio route, feature flags and UI state.
 * optionsItemSelected maps a chosen item id to a clicked helper that logs the action and forwards
 * it to UiAdapter, TelecomAdapter, VideoCallControl or VideoCallUtils. isExistOptionsItem decides
 * whether any option exists and records a lone item's title and id for the getters. Dialogs opened
 * from the menu are kept in fields so dismissDialogs can close them later.
 */
package com.android.incallui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.UserHandle;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.telecom.VideoProfile;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;

import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.operator.usa.jansky.JanskyTransferManager;
import com.android.incallui.operator.usa.softphone.SoftPhoneTransferManager;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CameraEffect;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.samsung.android.knox.SemPersonaManager;

/**
 * Subclass of InCallMenu that overrides its preparation, selection, unique-item queries, dialog
 * dismissal and menu-open hook for video calls.
 */
public class InVideoCallMenu extends InCallMenu{
    private static final String LOG_TAG = "InVideoCallMenu";

    /**
     * Labels of the outgoing-image dialog, rebuilt on each showDialog call; the dialog's click
     * listener reads this field at click time and matches labels by text, not by position.
     */
    private String[] mOutgoingImageList;
    /**
     * Request code that showDialog switches on to build the outgoing-image picker.
     */
    private final int DIALOG_OUTGOING_IMAGE = 100;
    /**
     * Request code that showDialog switches on to build the info dialog with the checkbox.
     */
    private final int DIALOG_SNA_INFO = 200;
    /**
     * Picker built by showDialog; kept so dismissDialogs can close it.
     */
    private AlertDialog mOutgoingImageDialog;
    /**
     * Info dialog; any previous one is dismissed before a new one replaces it.
     */
    private AlertDialog mDialog;
    private AlertDialog mSimulateDialog = null;
    /**
     * Set by the picker: true after a picture or gallery choice, false after a video choice; the
     * info dialog's OK button reads it to choose which picker to reopen.
     */
    private boolean mIsSelectedImage = false;

    /**
     * Title of the only available option, or null when zero or several exist; written by
     * isExistOptionsItem and read through getUniqueMenuItem.
     */
    private String mUniqueMenuItem;
    /**
     * Menu id of the lone option; reset to -1 on each isExistOptionsItem call and set only for the
     * soft phone case.
     */
    private int mUniqueMenuId = -1;

    public InVideoCallMenu(Context context) {
        super(context);

        VideoCallLog.menu("InVideoCallMenu constructor...- this = " + this);
    }

    /**
     * Add call is offered only for a packet-switched video call and only while no MirrorLink
     * connection is active; in that case TelecomAdapter makes the final decision, in every other
     * case the answer is false.
     */
    private boolean canAddCall() {
        if (!InCallUISystemDB.isConnectedMirrorLink() &&
                CallTypeUtils.isPSVideoCall(getCallToDisplay())) {
            return TelecomAdapter.getInstance().canAddCall();
        }
        return false;
    }

    /**
     * True only when the emergency menu feature is on and the call list holds a live call.
     */
    private boolean checkEmergencyCallMenu() {
        return VideoCallFeature.UI.MENU_EMERGENCY
                ? CallList.getInstance().hasLiveCall()
                : false;
    }

    /**
     * Returns false under the USA UX and when there is no active call. With an active call, the
     * option is always offered while the camera is off; while live preview runs, it needs both the
     * camera-allow and camera-enabled checks to pass.
     */
    private boolean checkShowHideMenu() {
        boolean show_hide_menu = false;
        Call activeCall = CallList.getInstance().getActiveCall();
        if (!VideoCallFeature.isUsaUX()) {
            if(activeCall != null) {
                if (InCallSharedData.getInstance().isLivePreview()) {
                    show_hide_menu = (mdmGetAllowCamera() && mdmIsCameraEnabled());
                } else {
                    show_hide_menu = true;
                }
            }
        }
        return show_hide_menu;
    }

    /**
     * The switch-to-device option depends only on an active call existing, whatever the audio
     * route.
     */
    private boolean checkSwitchToDeviceMenu() {
        boolean switch_to_device_menu = false;
        Call activeCall = CallList.getInstance().getActiveCall();
        if(activeCall != null) {
            switch_to_device_menu = true;
        }

        return switch_to_device_menu;
    }

    /**
     * Offered only when VideoCallFeature.CONCEPT_JPN_DCM() holds, the active call's other party is
     * not holding, and the call reports the capability bit passed to can.
     */
    private boolean checkSwitchToVoiceCall() {
        boolean check = false;

        if (VideoCallFeature.CONCEPT_JPN_DCM()) {
            Call call = CallList.getInstance().getActiveCall();
            if (call != null && !call.isTheOtherPartyOnHold()) {
                check = call.can(268435456);
            }
        }

        return check;
    }

    /**
     * Does nothing unless the feature flag is set. OK starts JanskyTransferManager with NEW_TASK,
     * which the platform requires when starting an activity from a context that is not an
     * activity, and with SINGLE_TOP so an instance already on top is reused.
     */
    private void clickedCallTransfer() {
        if(InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            AlertDialog.Builder ab
                = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.incall_video_transfer_downgrade))
                .setCancelable(true)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent jansky = new Intent(mContext, JanskyTransferManager.class);
                        jansky.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK|
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(jansky);
                        dialog.dismiss();
                    }
                });
            ab.create();
            ab.show();
        }
    }

    /**
     * With camera effects supported, opens the effect layout and then refreshes the invite-group
     * button and effect layouts so they reflect the new state.
     */
    private void clickedImageEffect() {
        if (VideoCallFeature.Function.CAMERA_EFFECT) {
            showCameraEffectLayout(true);
            getSecUiAdapter().updateInviteGroupVideoButtonLayout();
            getSecUiAdapter().updateCameraEffectLayout();
        }
    }

    /**
     * The flag is passed to displayDialpad as the visibility to apply; the second argument is
     * always true here.
     */
    private void clickedKeypad(boolean flag) {
        getSecUiAdapter().displayDialpad(flag, true);
    }

    /**
     * A camera restriction only shows a toast. Otherwise it opens the picker, then hides the
     * effect layout and clears any effect on the VT call, so an effect is not left applied to the
     * image that replaces the camera.
     */
    private void clickedOutgoingImage() {
        if (VideoCallUtils.isCameraRestricted()) {
            InCallUtils.displayToast(R.string.knox_feature_disabled_toast);
        } else {
            showDialog(DIALOG_OUTGOING_IMAGE);
            hideCameraEffectLayout();
            Call activeCall = VideoCallUtils.getCallForVT(CallList.getInstance(), null, true);
            if (activeCall != null) {
                activeCall.getVideoAdapter().clearCameraEffect();
            }
        }
    }

    /**
     * flag is the new resized state: viewInOriginalSize passes true and viewInFullScreen passes
     * false; the call is ignored when resizing is not supported.
     */
    private void clickedResizeScreen(boolean flag) {
        if (VideoCallFeature.Function.RESIZE_SCREEN) {
            InCallSharedData.getInstance().setResizedVideo(flag);
        }
    }

    /**
     * For an incoming video call whose VT speaker state may be updated, the choice is only stored
     * as true for ROUTE_SPEAKER and false for any other route, not applied. In every other case
     * the route goes straight to the call button delegate, or is dropped when there is no
     * delegate.
     */
    private void clickedSpeaker(int audioRoute) {
        if (VideoCallUtils.canUpdateVTSpeakerState()
                && CallTypeUtils.isIncomingVideoCall()) {
            if (audioRoute == CallAudioState.ROUTE_SPEAKER) {
                TelecomAdapter.getInstance().storeSpeakerState(true);
            } else {
                TelecomAdapter.getInstance().storeSpeakerState(false);
            }
        } else {
            CallButtonUiDelegate delegate =
                    UiAdapter.getInstance().getCallButtonUiDelegate();
            if (delegate != null) {
                delegate.setAudioMode(audioRoute);
            }
        }
    }

    private void clickedSwitchCamera() {
        InCallSharedData.getInstance().startSwitchCamera();
    }

    /**
     * Logs the downgrade, then asks for the session to change to audio only; whether it happens
     * depends on the session modify request.
     */
    private void clickedSwitchToVoiceCall() {
        VideoCallAppLogging.duringCall_voiceCallDowngrade();
        ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_AUDIO_ONLY);
    }

    private void clickedSwitchVideoDisplay() {
        getSecUiAdapter().switchVideoDisplay();
    }

    private void clickedVideoConfCall() {
        getSecUiAdapter().showAddUserForConferenceCall();
    }

    /**
     * Passing null asks CallList for its first displayable call without excluding any call.
     */
    private Call getCallToDisplay() {
        return CallList.getInstance().getFirstCallToDisplay(null);
    }

    private UiAdapter getSecUiAdapter() {
        return UiAdapter.getInstance();
    }

    /**
     * Returns null without an active call. Over Bluetooth the title offers a switch back to the
     * phone; on any other route it offers a switch to an audio device.
     */
    private String getSwitchToDeviceMenuTitle() {
        String sbtTitle = null;

        Call activeCall = CallList.getInstance().getActiveCall();
        if (activeCall!= null) {
            int audioMode = AudioModeProvider.getInstance().getAudioMode();

            if (audioMode == CallAudioState.ROUTE_BLUETOOTH) {
                sbtTitle = mContext.getString(
                        StringManager.getInstance().getStringId(mContext,
                                        "secOnscreenMenuSwitchToPhoneText"));
            } else {
                sbtTitle = mContext.getString(
                        StringManager.getInstance().getStringId(mContext,
                                        "secOnscreenMenuSwitchToAudioDeviceText"));
            }
        }
        return sbtTitle;
    }

    /**
     * Hides the layout through UiAdapter and also clears CameraEffect's visibility flag, so both
     * agree the effect layout is closed.
     */
    private void hideCameraEffectLayout() {
        if (VideoCallFeature.Function.CAMERA_EFFECT) {
            showCameraEffectLayout(false);
            CameraEffect.setCameraEffectLayoutVisible(false);
        }
    }

    private boolean isDialpadVisible() {
        return getSecUiAdapter().isDialpadVisible();
    }

    /**
     * canAddCall is computed first and then overridden to false under the USA ATT concept, so that
     * concept never shows Add call.
     */
    private void manageAddCallMenu(Menu menu) {
        final MenuItem addCallItem = menu.findItem(R.id.addCall);
        boolean addCallVisible = canAddCall();

        if (VideoCallFeature.CONCEPT_USA_ATT()) {
            addCallVisible = false;
        }

        VideoCallLog.menu("manageAddCallMenu " + addCallVisible);

        addCallItem.setVisible(addCallVisible);
    }

    /**
     * Visibility is changed only when the phase 2 feature flag is set; otherwise the item keeps
     * its state from the menu resource. With the flag, it shows only in the packet-switched domain
     * while no conference call exists.
     */
    private void manageCallTransfer(Menu menu) {
        final CallList calls = CallList.getInstance();
        MenuItem callTransferItem;

        callTransferItem = menu.findItem(R.id.callTransfer);

        if (InCallUIFeature.hasFeature("jansky_phase2_info_for_tmo")) {
            boolean callTransferVisible =
                    CallTypeUtils.isPSDomain() && !calls.hasConferenceCall();
            if (callTransferVisible) {
                callTransferItem.setVisible(true);
            } else {
                callTransferItem.setVisible(false);
            }
        }
    }

    /**
     * Hidden in kiosk mode, during an IMS conference call, or without an active call. It is
     * enabled only once the display is ready, and with candid-shot prohibition on it is also
     * disabled while the peer's video has timed out.
     */
    private void manageCaptureImageMenu(Menu menu) {
        boolean capImageEnabled;
        final Call activeCall = CallList.getInstance().getActiveCall();
        MenuItem captureImageItem = menu.findItem(R.id.captureImage);

        if (PhoneModeUtils.isKioskMode() || ImsCommonUtils.isIMSConferenceCall()) {
            captureImageItem.setVisible(false);
        } else {
            if (null != activeCall) {
                captureImageItem.setVisible(true);
            } else {
                captureImageItem.setVisible(false);
            }
        }

        capImageEnabled = UiAdapter.getInstance().isDisplayReady();
        captureImageItem.setEnabled(capImageEnabled);

        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT
                && null != activeCall) {
            capImageEnabled = capImageEnabled && (false == activeCall.getVideoDetails().isPeerVideoTimeout());
            captureImageItem.setEnabled(capImageEnabled);
        }
    }

    // Emergency Call Menu
    private void manageEmergencyCallMenu(Menu menu) {
        boolean status;
        final MenuItem emergencyCall = menu.findItem(R.id.emergencyCall);

        status = checkEmergencyCallMenu();

        emergencyCall.setVisible(status);
    }

    /**
     * Assumes the menu holds both hideMe and showMe; findItem returns null for a missing id and
     * setVisible would then throw.
     */
    private void manageHideShowMenu(Menu menu) {
        MenuItem hideMeItem = menu.findItem(R.id.hideMe);
        MenuItem showMeItem = menu.findItem(R.id.showMe);

        hideMeItem.setVisible(false);
        showMeItem.setVisible(false);
    }

    /**
     * Picks the call to judge in this order: pending outgoing, then outgoing, then active or
     * background. A circuit-switched video call always hides the item. Otherwise, with no call at
     * all, it returns before touching the item, which keeps its previous state.
     */
    private void manageHoldMenu(Menu menu) {
        CallList calls = CallList.getInstance();
        Call activeCall = null;

        activeCall = calls.getPendingOutgoingCall();
        if (activeCall == null) {
            activeCall = calls.getOutgoingCall();
            if (activeCall == null) {
                activeCall = calls.getActiveOrBackgroundCall();
            }
        }
        final MenuItem holdButton = menu.findItem(R.id.holdButton);
        final boolean enableHold;

        if (CallTypeUtils.isCSVideoCall()) {
            enableHold = false;
        } else {
            if (activeCall == null) {
                return;
            }

            // Visibility follows the call's hold capability bit, passed to can; the title is set
            // whether the item ends up visible or not.
            enableHold = activeCall.can(1);

            // A held call gets the Resume title, any other state the Hold title, so one item
            // serves both actions; optionsItemSelected reads the same state to pick the direction.
            if (activeCall.getState() == Call.State.ONHOLD) {
                holdButton.setTitle(R.string.overflowResumeMenuItemText);
            } else {
                holdButton.setTitle(R.string.onscreenHoldText);
            }
        }

        VideoCallLog.menu("manageHoldMenu: " + enableHold);
        holdButton.setVisible(enableHold);
    }

    /**
     * The item is left untouched when no InCallActivity exists, because the multi-window and DeX
     * checks need its VideoCallMetrics.
     */
    private void manageImageEffectMenu(Menu menu) {
        final Call activeCall = CallList.getInstance().getActiveCall();
        final MenuItem imageEffectMenu = menu.findItem(R.id.imageEffect);

        InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity != null) {
            VideoCallMetrics videoCallMetrics = inCallActivity.getVideoCallMetrics();
            if (VideoCallFeature.Function.CAMERA_EFFECT) {
                // Shown only for an active, non-conference call outside multi-window and DeX.
                // Example: active call, multi-window on, so hidden even while live preview would
                // enable it.
                if (activeCall != null
                        && false == ImsCommonUtils.isIMSConferenceCall()
                        && false == videoCallMetrics.isMultiWindowUX()
                        && false == videoCallMetrics.isDexUX()) {
                    imageEffectMenu.setVisible(true);
                } else {
                    imageEffectMenu.setVisible(false);
                }

                // Enabled only while live preview runs, since effects apply to the camera image.
                if (InCallSharedData.getInstance().isLivePreview()) {
                    imageEffectMenu.setEnabled(true);
                } else {
                    imageEffectMenu.setEnabled(false);
                }
            } else {
                imageEffectMenu.setVisible(false);
            }
        }
    }

    /**
     * Takes the item itself, not the menu; prepareOptionsMenu looks it up.
     */
    private void manageKeypadMenu(MenuItem keypadItem) {

        boolean keypadVisible = CallList.getInstance().getActiveCall() != null &&
                                false == ImsCommonUtils.isIMSConferenceCall();

        // These concepts always hide the keypad, whatever the call state.
        if (VideoCallFeature.CONCEPT_USA_CDMA()
                || VideoCallFeature.CONCEPT_USA_ATT()
                || VideoCallFeature.isJpnUX()) {
            keypadVisible = false;
        }

        if (keypadVisible) {
            keypadItem.setVisible(true);
            // Left visible but disabled while the dialpad is already on screen, so it cannot be
            // opened twice.
            if (isDialpadVisible()) {
                keypadItem.setEnabled(false);
            } else {
                keypadItem.setEnabled(true);
            }
        } else {
            keypadItem.setVisible(false);
            keypadItem.setEnabled(false);
        }
    }

    /**
     * Under the Korean UX the title becomes the settings variant; this matches the title that
     * showDialog gives the picker.
     */
    private void manageOutgoingImageMenu(Menu menu) {
        boolean outgoingImageVisible = false;
        boolean outgoingImageEnabled = true;
        final Call activeCall = CallList.getInstance().getActiveCall();
        final Call incomingCall = CallList.getInstance().getIncomingCall();
        final Call outgoingCall = CallList.getInstance().getOutgoingCall();
        final MenuItem outgoingImage = menu.findItem(R.id.outgoingImage);

        if (VideoCallFeature.isKorUX()) {
            outgoingImage.setTitle(R.string.secOnscreenMenuOutgoingImageSettingText);
        }

        // Needs gallery picking support and at least one of an active, incoming or outgoing call.
        // Example: only an incoming call exists, so the item becomes visible unless a later check
        // clears it.
        if (VideoCallFeature.Function.PICK_GALLERY_IMAGE
                && !(activeCall == null
                        && incomingCall == null
                        && outgoingCall == null)) {
            outgoingImageVisible = true;
        }

        // The checks below can only clear visibility, never set it: a circuit-switched video call,
        // emergency mode or ultra power saving mode each hide the item.
        if (CallTypeUtils.isCSVideoCall()) {
            outgoingImageVisible = false;
        }

        if (PhoneModeUtils.isEmergencyMode()
                || PhoneModeUtils.isUltraPowerSavingMode()) {
            outgoingImageVisible = false;
        }

        if (outgoingImageVisible) {
            outgoingImage.setVisible(true);
        } else {
            outgoingImage.setVisible(false);
        }

        if (VideoCallFeature.isJpnUX()) {
            outgoingImageEnabled = true;
        }

        if (outgoingImageEnabled) {
            outgoingImage.setEnabled(true);
        } else {
            outgoingImage.setEnabled(false);
        }
    }

    /**
     * Shown only when SoftPhoneTransferManager reports a device list; the same check decides the
     * unique item in isExistOptionsItem.
     */
    private void managePushSofPhoneMenu(Menu menu) {
        boolean status = false;

        status = SoftPhoneTransferManager.getInstance().isExistDeviceList();

        final MenuItem softPhoneItem = menu.findItem(R.id.pushSoftPhone);
        softPhoneItem.setVisible(status);
    }

    /**
     * Handles the viewInFullScreen and viewInOriginalSize pair together and assumes both are in
     * the menu.
     */
    private void manageResizeScreenMenu(Menu menu) {
        boolean resizeButtonVisible = false;
        final Call activeCall = CallList.getInstance().getActiveCall();
        final MenuItem viewInFullScreen =
                menu.findItem(R.id.viewInFullScreen);
        final MenuItem viewInOriginalSize =
                menu.findItem(R.id.viewInOriginalSize);
        boolean queuedValue =
                InCallSharedData.getInstance().isVideoResized();
        boolean enabled = UiAdapter.getInstance().isDisplayReady();

        // Without an InCallActivity the metrics cannot be read, so both items stay hidden.
        InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity != null) {
                VideoCallMetrics videoCallMetrics = inCallActivity.getVideoCallMetrics();
                // Shown only for an active, non-conference call at QCIF or VGA resolution outside
                // multi-window and DeX.
                if (VideoCallFeature.Function.RESIZE_SCREEN
                        && null != activeCall
                        && (VideoCallUtils.isQCIF() || VideoCallUtils.isVGA())
                        && false == ImsCommonUtils.isIMSConferenceCall()
                        && false == videoCallMetrics.isMultiWindowUX()
                        && false == videoCallMetrics.isDexUX()) {
                    resizeButtonVisible = true;
                }
        }

        VideoCallLog.menu(
                        "manageResizeScreenMenu resized = " + queuedValue
                        + ", enabled = " + enabled
                        + ", showResizeMenu" + resizeButtonVisible);

        // The resized flag picks which of the pair is shown: resized true shows full screen, false
        // shows original size. Example: resized is false and the display is ready, so original
        // size is visible and enabled; choosing it sets the flag true, and the next preparation
        // shows full screen instead.
        viewInFullScreen.setVisible(resizeButtonVisible && queuedValue);
        viewInFullScreen.setEnabled(resizeButtonVisible && queuedValue && enabled);
        viewInOriginalSize.setVisible(resizeButtonVisible && !queuedValue);
        viewInOriginalSize.setEnabled(resizeButtonVisible && !queuedValue && enabled);
    }

    /**
     * Handles speakerOnButton and speakerOffButton together; at most one of them is visible, and
     * the visible one offers the opposite of the current state.
     */
    private void manageSpeakerMenu(Menu menu) {
        boolean isSpeckerVisible = false;
        boolean isSpeckerEnabled = true;
        final Call activeCall = CallList.getInstance().getIncomingCall();
        final boolean isDeskTopMode = DesktopModeManager.isDesktopMode();
        final MenuItem speakerOnMenu = menu.findItem(R.id.speakerOnButton);
        final MenuItem speakerOffMenu = menu.findItem(R.id.speakerOffButton);

        // Circuit-switched video hides the pair. Under the Korean UX it needs a call and no
        // desktop mode; under the USA UX only the ATT concept shows it. The no-receiver feature
        // below overrides all of these.
        if (CallTypeUtils.isCSVideoCall()) {
            isSpeckerVisible = false;
        } else if (VideoCallFeature.isKorUX()) {
            if (activeCall != null && !isDeskTopMode) {
                isSpeckerVisible = true;
            }
        } else if (VideoCallFeature.isUsaUX()) {
            if (VideoCallFeature.CONCEPT_USA_ATT()) {
                isSpeckerVisible = true;
            }
        }

        if(InCallUIFeature.hasFeature("no_receiver_in_call")){
            isSpeckerVisible = false;
        }

        if (isSpeckerVisible) {
            // With no call held in activeCall, the pair follows the live audio route: on speaker,
            // Speaker off is offered.
            if (activeCall == null) {
                int audioMode = AudioModeProvider.getInstance().getAudioMode();
                if (audioMode == CallAudioState.ROUTE_SPEAKER) {
                    speakerOnMenu.setVisible(false);
                    speakerOffMenu.setVisible(true);
                } else {
                    speakerOnMenu.setVisible(true);
                    speakerOffMenu.setVisible(false);
                }
            } else {
                // Otherwise it follows the speaker state TelecomAdapter last recorded, the same
                // value clickedSpeaker stores, and both items are disabled while that state may
                // not be updated.
                if (TelecomAdapter.getInstance().wasVTSpeakerOn()) {
                    speakerOnMenu.setVisible(false);
                    speakerOffMenu.setVisible(true);
                } else {
                    speakerOnMenu.setVisible(true);
                    speakerOffMenu.setVisible(false);
                }

                if (!VideoCallUtils.canUpdateVTSpeakerState()) {
                    isSpeckerEnabled = false;
                }
            }

            speakerOnMenu.setEnabled(isSpeckerEnabled);
            speakerOffMenu.setEnabled(isSpeckerEnabled);
        } else {
            speakerOnMenu.setVisible(false);
            speakerOffMenu.setVisible(false);
        }
    }

    /**
     * Both titles are set on each pass, before visibility, so whichever item appears has its
     * label. The Bluetooth route shows switch-to-phone, any other route shows switch-to-headset,
     * and both are hidden without an active call or under the no-receiver feature.
     */
    private void manageSwitchToDeviceMenu(Menu menu) {
        final MenuItem headsetMenu = menu.findItem(R.id.switchToHeadsetButton);
        final MenuItem phoneMenu = menu.findItem(R.id.switchToPhoneButton);
        final Call activeCall = CallList.getInstance().getActiveCall();

        headsetMenu.setTitle(StringManager.getInstance().getStringId(mContext,"secOnscreenMenuSwitchToAudioDeviceText"));
        phoneMenu.setTitle(StringManager.getInstance().getStringId(mContext,"secOnscreenMenuSwitchToPhoneText"));

        if (activeCall != null)  {
            if(InCallUIFeature.hasFeature("no_receiver_in_call")) {
                headsetMenu.setVisible(false);
                phoneMenu.setVisible(false);
            } else {
                int audioMode = AudioModeProvider.getInstance().getAudioMode();
                if (audioMode == CallAudioState.ROUTE_BLUETOOTH) {
                    headsetMenu.setVisible(false);
                    phoneMenu.setVisible(true);
                } else {
                    headsetMenu.setVisible(true);
                    phoneMenu.setVisible(false);
                }

            }
        } else {
            headsetMenu.setVisible(false);
            phoneMenu.setVisible(false);
        }
    }

    /**
     * Visibility follows checkSwitchToVoiceCall, so it is hidden everywhere except the concept
     * that method tests.
     */
    private void manageSwitchToVoiceCall(Menu menu) {
        MenuItem switchToVoiceCallItem;

        switchToVoiceCallItem = menu.findItem(R.id.swtichToVoiceCall);

        switchToVoiceCallItem.setVisible(checkSwitchToVoiceCall());
    }

    /**
     * Only makes the item visible under the Japanese UX; in other UXs it keeps its state from the
     * menu resource.
     */
    private void manageSwitchVideoDisplay(Menu menu) {
        MenuItem switchVideoDisplayButton;

        if (VideoCallFeature.isJpnUX()) {
            switchVideoDisplayButton = menu.findItem(R.id.switchVideoDisplay);
            switchVideoDisplayButton.setVisible(true);
        }
    }

    /**
     * Returns at once outside the concept this checks. It also changes nothing unless the active
     * call has the capability bit passed to can; then it shows the item to the owner user only.
     */
    private void manageVideoConfCallMenu(Menu menu) {
        if(!VideoCallFeature.CONCEPT_KOR_LGU()) return;

        Call activeCall = CallList.getInstance().getActiveCall();
        boolean isActive = (activeCall != null)
                               && activeCall.can(134217728);

        if(isActive){
            MenuItem videoConfCallbutton = menu.findItem(R.id.VideoConfCallButton);
            if (UserHandle.myUserId() != UserHandle.USER_OWNER) {
                videoConfCallbutton.setVisible(false);
            } else {
                videoConfCallbutton.setVisible(true);
            }
        }
    }

    private void showCameraEffectLayout(boolean flag) {
        getSecUiAdapter().showCameraEffectLayout(flag);
    }

    /**
     * Korean UX dialogs use the settings title; every other UX uses the plain outgoing-image
     * title.
     */
    private void showDialog(int dialogId) {
        int dialogTitle = R.string.secOnscreenMenuOutgoingImageText;

        if (VideoCallFeature.isKorUX()) {
            dialogTitle = R.string.secOnscreenMenuOutgoingImageSettingText;
        }

        switch (dialogId) {
            case DIALOG_OUTGOING_IMAGE:
                // The label set depends on the domain and UX. Example: packet-switched, Korean UX,
                // not a conference, live preview on, not multi-window, so preset, gallery and take
                // picture are offered. The non-packet-switched branch also offers video.
                if (CallTypeUtils.isPSDomain()) {
                    if (VideoCallFeature.isKorUX()) {

                        if (ImsCommonUtils.isIMSConferenceCall() && CallTypeUtils.isVideoCall()) {
                            mOutgoingImageList = new String[]{
                                    mContext.getString(R.string.pre_img_during_call) };

                        } else {
                            if (UiAdapter.getInstance().isInMultiWindowMode()
                                    || !InCallSharedData.getInstance().isLivePreview()) {
                                mOutgoingImageList = new String[]{
                                        mContext.getString(R.string.pre_img_during_call),
                                        mContext.getString(R.string.select_from_gallery) };
                            } else{
                                mOutgoingImageList = new String[]{
                                        mContext.getString(R.string.pre_img_during_call),
                                        mContext.getString(R.string.select_from_gallery),
                                        mContext.getString(R.string.outgoing_img_take_picture) };
                            }
                        }
                    } else if (VideoCallFeature.isJpnUX()) {
                        if (InCallSharedData.getInstance().isLivePreview()) {
                            mOutgoingImageList = new String[]{
                                    mContext.getString(R.string.outgoing_img_picture),
                                    mContext.getString(R.string.outgoing_img_take_picture) };
                        } else {
                            mOutgoingImageList = new String[]{
                                    mContext.getString(R.string.outgoing_img_picture) };
                        }
                    }
                    else {
                        mOutgoingImageList = new String[]{
                                mContext.getString(R.string.pre_img_during_call),
                                mContext.getString(R.string.outgoing_img_picture) };
                    }
                } else {
                    mOutgoingImageList = new String[]{
                            mContext.getString(R.string.pre_img_during_call),
                            mContext.getString(R.string.outgoing_img_picture),
                            mContext.getString(R.string.outgoing_img_video) };
                }

                mOutgoingImageDialog =
                        new AlertDialog.Builder(mContext).setItems(
                                mOutgoingImageList,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which ) {

                                // Matching by label text lets one handler serve every label set
                                // built above; an unknown label does nothing.
                                if ( mOutgoingImageList[which].equals(mContext.getString(
                                        R.string.pre_img_during_call)) ) {
                                    VideoCallAppLogging.duringCallMenu_outGoingImagePreset();
                                    // Restores the default pause image and refreshes the buttons;
                                    // the call card is refreshed too while a mobile keyboard cover
                                    // is on.
                                    VideoCallControl.setPauseImageDefault();
                                    updateVideoCallButtons();

                                    if (InCallUtils.isMobileKeyboardCovered()) {
                                        updateVideoCallCard();
                                    }

                                } else if ( mOutgoingImageList[which].equals(
                                        mContext.getString(R.string.outgoing_img_picture)) ||
                                        mOutgoingImageList[which].equals(
                                                mContext.getString(R.string.select_from_gallery)) ) {
                                    if ( mOutgoingImageList[which].equals(mContext.getString(
                                            R.string.outgoing_img_picture)) ) {
                                        VideoCallAppLogging.duringCallMenu_OutgoingImageImage();
                                    }
                                    // Marks an image choice for the info dialog's OK button, warns
                                    // with a long toast, then opens the gallery picker.
                                    mIsSelectedImage = true;
                                    InCallUtils.displayToastLong(R.string.msg_for_video_show_never_again);
                                    VideoCallUtils.requestPickImageToGallery();
                                } else if ( mOutgoingImageList[which].equals(
                                        mContext.getString(R.string.outgoing_img_take_picture)) ) {
                                    // Capture runs only for a packet-switched video call, but the
                                    // buttons are refreshed either way.
                                    if (CallTypeUtils.isPSVideoCall()) {
                                        VideoCallUtils.captureImage(true);
                                    }
                                    updateVideoCallButtons();
                                } else if ( mOutgoingImageList[which].equals(
                                        mContext.getString(R.string.outgoing_img_video)) ) {
                                    VideoCallAppLogging.duringCallMenu_OutgoingImageVideo();
                                    // Marks a video choice, so the info dialog's OK button reopens
                                    // the video picker instead of the gallery.
                                    mIsSelectedImage = false;
                                    InCallUtils.displayToastLong(R.string.msg_for_video_show_never_again);
                                    VideoCallUtils.selectVideoFromMyFiles();
                                }
                            }
                        }).create();

                // Tapping outside cancels. Dimming and the title are set after create, when the
                // dialog's window exists, and before show.
                mOutgoingImageDialog.setCanceledOnTouchOutside(true);
                setDialogDimEffect(mOutgoingImageDialog);
                mOutgoingImageDialog.setTitle(dialogTitle);
                mOutgoingImageDialog.show();
                break;

            case DIALOG_SNA_INFO:
                View view = View.inflate(mContext, R.layout.custom_dialog_info_vt, null);
                final View dialogCheckbox = view.findViewById(android.R.id.checkbox);

                // Writes the checkbox state to the system setting on each click, as 1 when checked
                // and 0 when not, so the latest state persists even if the dialog is cancelled.
                dialogCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    Settings.System.putInt(
                            mContext.getContentResolver(),
                            "videoAlertShowNeverAgain",
                            ((Checkable)dialogCheckbox).isChecked()?1:0);
                    }
                });

                AlertDialog.Builder ab
                    = new AlertDialog.Builder(mContext)
                    .setView(view)
                    .setTitle(dialogTitle)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reopens whichever picker the last outgoing-image choice led to, as
                            // recorded in mIsSelectedImage.
                            if (mIsSelectedImage) {
                                VideoCallUtils.requestPickImageToGallery();
                            } else {
                                VideoCallUtils.selectVideoFromMyFiles();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    });

                // Any info dialog already shown is closed first, so only one is open and the field
                // always holds the visible one.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                mDialog = ab.create();
                mDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Refreshes the call buttons for the VT call chosen with the last argument false, the same
     * lookup as holdClicked.
     */
    private void updateVideoCallButtons() {
        Call primaryCall = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        getSecUiAdapter().updateCallButtons(primaryCall);
    }

    private void updateVideoCallCard() {
        Call primaryCall = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        getSecUiAdapter().updateCallCard(primaryCall);
    }

    /**
     * Forwards to the call button delegate; does nothing when UiAdapter has no delegate.
     */
    @Override
    public void addCallClicked() {
        CallButtonUiDelegate delegate =
                UiAdapter.getInstance().getCallButtonUiDelegate();
        if (delegate != null) {
            delegate.addCallClicked();
        }
    }

    public void clickedCaptureImage() {
        InCallUtils.getCallToDisplay(
                CallList.getInstance(), null, false);
        VideoCallUtils.captureImage(false);
    }

    /**
     * Replaces the camera with the pause image, refreshes the buttons, then hides and clears any
     * camera effect so none stays on the VT call.
     */
    public void clickedHideMe() {
        VideoCallControl.setPauseImage();
        updateVideoCallButtons();
        hideCameraEffectLayout();
        Call activeCall = VideoCallUtils.getCallForVT(CallList.getInstance(), null, true);
        if (activeCall != null) {
            activeCall.getVideoAdapter().clearCameraEffect();
        }
    }

    /**
     * A camera restriction keeps the pause image and only shows a toast; otherwise the pause image
     * is removed so the camera is sent again.
     */
    public void clickedShowMe() {
        if (VideoCallUtils.isCameraRestricted()) {
            InCallUtils.displayToast(R.string.camera_security_enter);
        } else {
            VideoCallControl.removePauseImage();
            updateVideoCallButtons();
        }
    }

    /**
     * Both the switch-to-headset and switch-to-phone items end here; the direction depends on what
     * the delegate does with bluetoothClicked.
     */
    public void clickedSwitchToDevice() {
        CallButtonUiDelegate delegate =
                UiAdapter.getInstance().getCallButtonUiDelegate();
        if (delegate != null) {
            delegate.bluetoothClicked();
        }
    }

    /**
     * Each dialog is dismissed and its field cleared, so a second call is a no-op.
     */
    @Override
    public void dismissDialogs() {
        if (mOutgoingImageDialog != null){
            mOutgoingImageDialog.dismiss();
            mOutgoingImageDialog = null;
        }
        if (mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
        if (mSimulateDialog != null) {
            mSimulateDialog.dismiss();
            mSimulateDialog = null;
        }
    }

    /**
     * Returns null without an active call. While live preview runs the title offers to hide the
     * camera, otherwise to show it.
     */
    public String getShowHideMenuTitle() {
        String showMeTitle = null;
        Call activeCall = CallList.getInstance().getActiveCall();

        if(activeCall != null) {
            if (InCallSharedData.getInstance().isLivePreview()) {
                showMeTitle = mContext.getString(R.string.sec_hideme_text);
            } else {
                showMeTitle = mContext.getString(R.string.sec_showme_text);
            }
        }
        return showMeTitle;
    }

    /**
     * Meaningful only after isExistOptionsItem, which resets it to -1 before deciding.
     */
    @Override
    public int getUniqueMenuId() {
        return mUniqueMenuId;
    }

    @Override
    public String getUniqueMenuItem() {
        return mUniqueMenuItem;
    }

    /**
     * checked true holds the VT call and false resumes it; both use the call's id and do nothing
     * when there is no VT call.
     */
    @Override
    public void holdClicked(boolean checked) {
        Call call = VideoCallUtils.getCallForVT (CallList.getInstance(), null, false);
        if (call == null) {
            VideoCallLog.menu("holdClicked - call = null");
            return;
        }
        if (checked) {
            VideoCallLog.menu("Putting the call on hold: " + call);
            TelecomAdapter.getInstance().holdCall(call.getId());
        } else {
            VideoCallLog.menu("Removing the call from hold: " + call);
            TelecomAdapter.getInstance().unholdCall(call.getId());
        }
    }

    /**
     * Answers whether any option exists and, as a side effect, records the single option's title
     * and id; call it before the unique-item getters. Kiosk mode returns before either field is
     * touched.
     */
    @Override
    public boolean isExistOptionsItem() {
        boolean isExistOptionsItem = false;

        /* No options menu in kiosk mode */
        if (SemPersonaManager.isKioskModeEnabled(mContext)) {
            return false;
        }

        mUniqueMenuId = -1;

        if (checkShowHideMenu()) {
            mUniqueMenuItem = getShowHideMenuTitle();
            isExistOptionsItem = true;
        }

        // Both checks need the same active call, so whenever show or hide was offered this one is
        // too, and the method returns here with no unique item. Example: non-USA UX with an active
        // call leads to true and null.
        if (checkSwitchToDeviceMenu()) {
            if (isExistOptionsItem) {
                // More than one item, so there is no unique menu item
                mUniqueMenuItem = null;
                return true;
            }
            // Reached only when show or hide was not offered, as under the USA UX; the switch
            // title becomes the candidate unique item.
            mUniqueMenuItem = getSwitchToDeviceMenuTitle();
            isExistOptionsItem = true;
        }

        // An emergency option sets the flag and clears mUniqueMenuItem. It also
        // hides the soft phone check, which is reached only without an emergency option.
        if (checkEmergencyCallMenu()) {
            mUniqueMenuItem = null;
            isExistOptionsItem = true;
            VideoCallLog.menu("isExistOptionsItem emergency call option present" + isExistOptionsItem);
        } else  if (SoftPhoneTransferManager.getInstance().isExistDeviceList()) {
            if (isExistOptionsItem) {
                mUniqueMenuItem = null;
            } else {
                mUniqueMenuItem = mContext.getResources().getString(R.string.secOnscreenMenuCallTransfer);
                mUniqueMenuId = R.id.pushSoftPhone;
            }
            isExistOptionsItem = true;
        }

        return isExistOptionsItem;
    }

    /**
     * Package-private wrappers around the VideoCallUtils camera checks that checkShowHideMenu
     * combines.
     */
    boolean mdmGetAllowCamera() {
        return VideoCallUtils.getAllowCamera();
    }

    boolean mdmIsCameraEnabled() {
        return VideoCallUtils.isCameraEnabled();
    }

    /**
     * Returns false only when there is no context, true for every id handled below, and defers any
     * other id to InCallMenu.
     */
    @Override
    public boolean optionsItemSelected(MenuItem item) {
        int callState = Call.State.INVALID;

        VideoCallLog.menu("- optionsItemSelected: " + item +
                "  id: " + item.getItemId() +
                "  title: '" + item.getTitle() + "'");

        if (mContext == null) {
            VideoCallLog.menu("optionsItemSelected(" + item + "), but null mContext!");
            return false;
        }

        // The VT call supplies the state passed to the logging calls; it stays INVALID when there
        // is no call.
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call != null) {
            callState = call.getState();
        }
        switch (item.getItemId()) {
            case R.id.holdButton:
                if (call != null) {
                    // The hold item toggles: a held call is resumed and any other state is put on
                    // hold, matching the title manageHoldMenu chose.
                    boolean isOn = call.getState() == Call.State.ONHOLD;
                    VideoCallAppLogging.duringCallMenu_hold(!isOn);
                    holdClicked(!isOn);
                }
                break;
            case R.id.switchToHeadsetButton:
                VideoCallAppLogging.duringCallMenu_bluetoothOn(callState);
                clickedSwitchToDevice();
                break;
            case R.id.switchToPhoneButton:
                VideoCallAppLogging.duringCallMenu_bluetoothOff(callState);
                clickedSwitchToDevice();
                break;
            case R.id.keypadButton:
                VideoCallAppLogging.duringCallMenu_keypad(callState, true);
                clickedKeypad(true);
                break;
            case R.id.addCall:
                addCallClicked();
                VideoCallAppLogging.duringCall_addCall();
                break;
            case R.id.imageEffect:
                clickedImageEffect();
                break;

            case R.id.hideMe:
                VideoCallAppLogging.duringCallMenu_hideMe();
                clickedHideMe();
                break;

            case R.id.showMe:
                VideoCallAppLogging.duringCallMenu_showMe();
                clickedShowMe();
                break;

            case R.id.outgoingImage:
                VideoCallAppLogging.duringCallMenu_outgoingImage(callState);
                clickedOutgoingImage();
                break;
            case R.id.captureImage:
                VideoCallAppLogging.duringCallMenu_captureImage();
                clickedCaptureImage();
                break;
            case R.id.switchCamera:
                clickedSwitchCamera();
                break;
            case R.id.speakerOnButton:
                VideoCallAppLogging.duringCallMenu_speaker(callState);
                clickedSpeaker(CallAudioState.ROUTE_SPEAKER);
                break;

            case R.id.speakerOffButton:
                VideoCallAppLogging.duringCallMenu_speakerOff(callState);
                clickedSpeaker(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                break;

            // The original size item sets the resized flag to true and full screen sets it to
            // false, which swaps the pair on the next preparation.
            case R.id.viewInOriginalSize:
                clickedResizeScreen(true);
                break;
            case R.id.viewInFullScreen:
                clickedResizeScreen(false);
                break;

            case R.id.Bluetooth:
                clickedSwitchToDevice();
                break;

            case R.id.VideoConfCallButton:
                clickedVideoConfCall();
                break;
            case R.id.swtichToVoiceCall:
                clickedSwitchToVoiceCall();
                break;
            case R.id.switchVideoDisplay:
                clickedSwitchVideoDisplay();
                break;
            case R.id.callTransfer:
                clickedCallTransfer();
                break;
            case R.id.pushSoftPhone:
                SoftPhoneTransferManager.getInstance().showDeviceList();
                break;
            default:
                Log.w(LOG_TAG, "optionsItemSelected:  unexpected View ID " + item.getItemId()
                        + " (MenuItem = '" + item + "')");
                return super.optionsItemSelected(item);
        }
        return true;
    }

    /**
     * Only anchor items trigger updates: switchToPhoneButton, showMe, speakerOffButton and
     * viewInFullScreen each run a helper that updates their paired item too. Items with no case
     * here keep their resource state. Always returns true.
     */
    @Override
    public boolean prepareOptionsMenu(Menu menu) {
        VideoCallLog.menu("prepareOptionsMenu()...");

        for (int index = 0; index < menu.size(); index++) {
            switch (menu.getItem(index).getItemId()) {
                case R.id.holdButton:
                    manageHoldMenu(menu);
                    break;
                case R.id.switchToPhoneButton:
                    manageSwitchToDeviceMenu(menu);
                    break;
                case R.id.keypadButton:
                    manageKeypadMenu(menu.findItem(R.id.keypadButton));
                    break;
                case R.id.addCall:
                    manageAddCallMenu(menu);
                    break;
                case R.id.imageEffect:
                    manageImageEffectMenu(menu);
                    break;
                case R.id.showMe:
                    manageHideShowMenu(menu);
                    break;
                case R.id.outgoingImage:
                    manageOutgoingImageMenu(menu);
                    break;
                case R.id.speakerOffButton:
                    manageSpeakerMenu(menu);
                    break;
                case R.id.viewInFullScreen:
                    manageResizeScreenMenu(menu);
                    break;
                case R.id.VideoConfCallButton:
                    manageVideoConfCallMenu(menu);
                    break;
                case R.id.swtichToVoiceCall:
                    manageSwitchToVoiceCall(menu);
                    break;
                case R.id.switchVideoDisplay:
                    manageSwitchVideoDisplay(menu);
                    break;
                case R.id.callTransfer:
                    manageCallTransfer(menu);
                    break;
                case R.id.pushSoftPhone:
                    managePushSofPhoneMenu(menu);
                    break;
                case R.id.emergencyCall:
                    manageEmergencyCallMenu(menu);
                    break;
            }
        }
        return true;
    }

    /**
     * Dims what lies behind the dialog to 30 percent. It needs the dialog's window, so it must run
     * after create.
     */
    public void setDialogDimEffect(AlertDialog alertDialog) {
        WindowManager.LayoutParams lpWindow =
                alertDialog.getWindow().getAttributes();
        lpWindow.dimAmount = 0.3f;
        alertDialog.getWindow().setAttributes(lpWindow);
        alertDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * The parent records the state first; while the menu is open full-screen mode is disabled, and
     * it is reset once the menu closes.
     */
    @Override
    public void setMenuOpen(boolean isOpenOptionMenu) {
        super.setMenuOpen(isOpenOptionMenu);
        if (isOpenOptionMenu) {
            VideoCallManager.getInstance().disableFullScreenMode();
        } else {
            VideoCallManager.getInstance().resetFullScreenMode();
        }
    }

}
